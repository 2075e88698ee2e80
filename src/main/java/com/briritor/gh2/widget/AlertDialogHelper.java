package com.briritor.gh2.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Builders for the gimbal screens' alert dialogs.
 */
public class AlertDialogHelper {

    /**
     * An AlertDialog builder for a question with a confirm and a cancel button. It keeps the last
     * dialog it made, can colour and align the message, and can move the shown dialog.
     */
    public static class ConfirmDialogBuilder extends AlertDialog.Builder {

        private AlertDialog dialog;
        private Integer messageGravity;
        private Integer messageColor;

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            // Kept for getDialog and setLocation; each create replaces the one kept before.
            dialog = super.create();
            // Styled on show because the message view is only there then. The fields are read at
            // that point, so setters called after create but before show still apply.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shown) {
                    TextView message = ((AlertDialog) shown).findViewById(android.R.id.message);
                    // A dialog with no message has no message view to style.
                    if (message == null) {
                        return;
                    }
                    if (messageGravity != null) {
                        message.setGravity(messageGravity);
                    }
                    if (messageColor != null) {
                        message.setTextColor(messageColor);
                    }
                }
            });
            return dialog;
        }

        /**
         * @param cancelable whether the back key and a touch outside close the dialog
         */
        public AlertDialog create(boolean cancelable) {
            // On the builder this covers the back key; a touch outside is set on the made dialog
            // below.
            setCancelable(cancelable);
            AlertDialog created = create();
            created.setCanceledOnTouchOutside(cancelable);
            return created;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public ConfirmDialogBuilder setMessageGravity(int gravity) {
            messageGravity = gravity;
            return this;
        }

        public ConfirmDialogBuilder setMessageColor(int color) {
            messageColor = color;
            return this;
        }

        /**
         * Moves the last made dialog to the gravity, offset by x and y pixels.
         */
        public void setLocation(Context context, int x, int y, int gravity) {
            // create must have run first, or there is no dialog to move. x and y offset the window
            // from the edge that the gravity names.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            params.gravity = gravity;
            window.setAttributes(params);
        }
    }
}
