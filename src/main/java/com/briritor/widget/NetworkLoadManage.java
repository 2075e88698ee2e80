package com.briritor.widget;

import android.content.Context;

import com.briritor.sdk.R;

/**
 * The one loading dialog shown while a request to the drone is under way; the back key closes it.
 */
public class NetworkLoadManage {

    private static NetworkDialog dialog;

    public static void show(Context context) {
        // The earlier dialog is closed first, so only one is shown.
        dismiss();
        dialog = new NetworkDialog(context, R.style.network_load_progress_dialog, true);
        dialog.show();
    }

    /**
     * Whether a touch outside the dialog closes it.
     */
    public static void outCancel(boolean cancel) {
        // Does nothing when no dialog is shown. The next show() builds a new dialog, which ignores
        // this setting.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
