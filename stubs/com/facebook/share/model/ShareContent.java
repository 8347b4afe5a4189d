// Stand-in for the Facebook SDK (not served here): what a share dialog shows.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    /** Puts what the share screen needs into its intent. */
    public abstract Intent putInto(Intent intent);
}
