/*
 * Plain progress bar forced into indeterminate mode, so it spins without any progress value.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner an H5 view may show until its page has loaded.
 */
public class FPLoading extends ProgressBar {
    public FPLoading(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
