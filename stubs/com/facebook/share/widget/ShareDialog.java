// Stand-in for the Facebook SDK (not served here): the share dialog, started as the FacebookActivity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    @Override
    protected Intent createIntent(Intent intent, ShareContent content) {
        return content.putInto(intent.putExtra(FacebookActivity.EXTRA_ACTION, "share"));
    }

    @Override
    protected Sharer.Result parseResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
