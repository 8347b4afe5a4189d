/*
 * Runs Google sign-in and turns the signed-in account into a PZSocialUser for a
 * PZSocialAuthListener. init must come first: until it builds signInOptions, login reports 46001
 * and logout does nothing. login either answers at once from the last signed-in account, or opens
 * Google's sign-in screen and parks the listener in authListener. In the second case the host
 * activity must pass its onActivityResult through here, which hands the result to that listener
 * once. Failures map to 46002 when the user cancelled and to 46001 otherwise.
 */
package com.dravorio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.utils.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in. One instance per process. Codes: 0 success, 46001 failed, 46002 cancelled.
 */
public class PZGoogleHelper {
    /**
     * Request code that tags the sign-in activity, so onActivityResult can ignore results meant
     * for other screens.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Null until init receives a non-empty server client id; login and logout both test it.
     */
    private GoogleSignInOptions signInOptions;
    /** The listener of the sign-in in progress; a new sign-in replaces it. */
    private PZSocialAuthListener authListener;

    private PZGoogleHelper() {
    }

    public static PZGoogleHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The server client id makes the sign-in hand out an id token. If it is empty, the call only logs a warning
     * and Google stays uninitialized.
     */
    public void init(Context context, String serverClientId) {
        if (TextUtils.isEmpty(serverClientId)) {
            Logger.w("Please config googleServerClientId correctly");
            return;
        }
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
    }

    public boolean isConnected(Activity activity) {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public void logout(Activity activity) {
        if (signInOptions != null) {
            GoogleSignIn.getClient(activity, signInOptions).signOut();
        }
    }

    /**
     * The account signed in last is handed out at once; else the sign-in screen opens and its result arrives
     * through onActivityResult.
     */
    public void login(Activity activity, PZSocialAuthListener listener) {
        if (signInOptions == null) {
            if (listener != null) listener.onAuthFinish(46001, "Google is not initialized !", null);
            return;
        }
        // A cached account skips the sign-in screen entirely, and in that case authListener is
        // left unchanged.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            if (listener != null) listener.onAuthFinish(0, "Google Auth successful !", toUser(account));
            return;
        }
        authListener = listener;
        activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions).getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // The listener is taken and cleared before the result is read, so each stored listener is
        // called at most once. A second result for the same request code finds null and notifies
        // no one.
        PZSocialAuthListener listener = authListener;
        authListener = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            if (listener != null) listener.onAuthFinish(0, "Google Auth successful !", toUser(task.getResult()));
            return;
        }
        // A failure that is not an ApiException counts as SIGN_IN_FAILED, so only an explicit
        // SIGN_IN_CANCELLED status gives 46002. Any other status gives 46001, with the status
        // number in the message.
        int status = task.getException() instanceof ApiException
                ? ((ApiException) task.getException()).getStatusCode() : GoogleSignInStatusCodes.SIGN_IN_FAILED;
        boolean canceled = status == GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
        Logger.w("Google sign in failed, status " + status);
        if (listener != null) {
            listener.onAuthFinish(canceled ? 46002 : 46001,
                    canceled ? "Google sign in canceled !" : "Google sign in failed, status " + status, null);
        }
    }

    /**
     * A null name, email or photo URL becomes an empty string; the id and id token are copied as
     * they are and may be null.
     */
    private static PZSocialUser toUser(GoogleSignInAccount account) {
        PZSocialUser user = new PZSocialUser();
        user.id = account.getId();
        user.name = account.getDisplayName() == null ? "" : account.getDisplayName();
        user.email = account.getEmail() == null ? "" : account.getEmail();
        user.avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        user.token = account.getIdToken();
        return user;
    }

    /**
     * Holds the single instance, which the JVM creates the first time getInstance touches Holder.
     */
    private static final class Holder {
        private static final PZGoogleHelper INSTANCE = new PZGoogleHelper();
    }
}
