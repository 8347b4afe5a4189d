// Stand-in for the Facebook SDK (not served here): the game request dialog, started as the FacebookActivity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode());
    }

    @Override
    protected Intent createIntent(Intent intent, GameRequestContent content) {
        // The action type and filters are never put into the intent, and the content is not
        // checked here, whereas the SDK's dialog rejects a request without a message.
        intent.putExtra(FacebookActivity.EXTRA_ACTION, "game_request").putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle()).putExtra("object_id", content.getObjectId())
                .putExtra("data", content.getData());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
        return intent;
    }

    @Override
    protected Result parseResult(Intent data) {
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
