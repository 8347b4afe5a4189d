// Stand-in for Twitter Kit's TweetComposer (not served here): builds the share intent for the Twitter app.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * This always targets the Twitter app, while Twitter Kit falls back to a web tweet intent
         * when that app is not installed.
         */
        public Intent createIntent() {
            StringBuilder tweet = new StringBuilder(text == null ? "" : text);
            if (url != null) tweet.append(tweet.length() > 0 ? " " : "").append(url);
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, tweet.toString());
            if (imageUri != null) {
                intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, imageUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
