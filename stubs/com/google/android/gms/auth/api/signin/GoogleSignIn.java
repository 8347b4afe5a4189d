// Stand-in for Google Sign-In (not served here): the client, the last signed-in account (in memory) and the screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The context is ignored and the account lives only in memory, so it is gone after a process
     * restart, unlike Google Sign-In, which stores it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra("status", GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return new Task<>(null, new ApiException(new Status(code)));
        }
        String photo = data.getStringExtra("photo");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("email"), photo == null ? null : Uri.parse(photo), data.getStringExtra("id_token"));
        lastSignedIn = account;
        return new Task<>(account, null);
    }
}
