// Stand-in for Twitter Kit's composer screen (not served here): takes the tweet for the session it is given and closes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
    static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.i("TweetComposer", "tweet by " + intent.getLongExtra(EXTRA_USER_ID, 0) + ": "
                + intent.getStringExtra(EXTRA_TEXT) + " " + intent.getParcelableExtra(EXTRA_IMAGE_URI));
        // This closes without showing a composer or posting anything, while Twitter Kit's screen
        // lets the user edit and posts the tweet.
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) throw new IllegalArgumentException("TwitterSession must not be null");
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) throw new IllegalStateException("Must set a TwitterSession");
            return new Intent(context, ComposerActivity.class).putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text).putExtra(EXTRA_IMAGE_URI, imageUri);
        }
    }
}
