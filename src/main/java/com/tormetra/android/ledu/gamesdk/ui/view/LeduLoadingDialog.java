/*
 * Shows a dialog whose only content is a spinning ProgressBar; touches outside the dialog do not
 * dismiss it.
 */
package com.tormetra.android.ledu.gamesdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A plain progress dialog shown while a request runs.
 */
public class LeduLoadingDialog extends Dialog {

    public LeduLoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCanceledOnTouchOutside(false);
    }
}
