package com.briritor.widget;

import android.content.Context;

import com.briritor.sdk.R;

/**
 * The one loading dialog that neither the back key nor a touch can close; only {@link #dismiss}
 * ends it.
 */
public class CustomLoadManage {

    private static NetworkDialog dialog;

    public static void showNoClick(Context context) {
        // An earlier dialog is closed first, so only one is ever shown.
        dismiss();
        // False: the back key does not close it.
        dialog = new NetworkDialog(context, R.style.network_load_progress_dialog, false);
        dialog.show();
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
