// Stand-in for Google Sign-In (not served here): the sign-in screen's intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(SignInHubActivity.EXTRA_EMAIL, options.isEmailRequested());
    }

    /**
     * The task here is already finished, unlike Google Sign-In, whose sign-out completes
     * asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return new Task<>(null, null);
    }
}
