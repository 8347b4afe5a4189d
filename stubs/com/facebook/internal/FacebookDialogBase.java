// Stand-in for the Facebook SDK (not served here): a dialog is the FacebookActivity started for a result.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The FacebookActivity action and the content's extras. */
    protected abstract Intent createIntent(Intent intent, CONTENT content);

    protected abstract RESULT parseResult(Intent data);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
            } else {
                callback.onSuccess(parseResult(data));
            }
            return true;
        });
    }

    public void show(CONTENT content) {
        // Always starts FacebookActivity; the SDK picks a handler for the content, such as the
        // Facebook app or a web dialog.
        activity.startActivityForResult(createIntent(new Intent(activity, FacebookActivity.class), content), requestCode);
    }
}
