package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loading dialog: a spinning progress wheel and nothing else.
 */
public class NetworkDialog extends Dialog {

    /**
     * @param cancelable whether the back key closes it
     */
    public NetworkDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
        // A touch outside never closes it here. NetworkLoadManage.outCancel can change that
        // afterwards.
        setCanceledOnTouchOutside(false);
    }
}
