package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briritor.gh2.widget.DialogView;
import com.briritor.sdk.R;

/**
 * The app's confirm and tip dialog: a title (hidden when null or empty), a message and either one
 * button or a left and a right button, drawn by {@link DialogView}. A button press reports to the
 * {@link OnDialogListener} and then closes the dialog.
 */
public class DialogManager {

    private final Dialog dialog;
    private final DialogView dialogView;
    private OnDialogListener listener;
    private OnDismissListener dismissListener;

    /**
     * A dialog with a single button; pressing it calls dialogBtnRightOrSingleListener.
     */
    public DialogManager(Context context, String title, String message, String single) {
        // The two-button layout is built first, with no left text. The lines below then switch it
        // to one button.
        this(context, title, message, single, null);
        dialogView.setSignalBtn(true);
        // The single button shares the right button's listener, so it reports BUTTON_POSITIVE.
        dialogView.setSignalButtonText(single, Color.WHITE);
    }

    /**
     * A dialog with two buttons: the first text is the right button's, which callers give the
     * confirming action, the second the left one's.
     */
    public DialogManager(Context context, String title, String message, String right, String left) {
        dialog = new Dialog(context, R.style.fimisdk_custom_dialog);
        dialogView = new DialogView(context);
        // With no title set, DialogView's title stays as its layout has it.
        if (!TextUtils.isEmpty(title)) {
            dialogView.setTitleText(title, Color.WHITE);
        }
        dialogView.setMessageText(message, Color.WHITE);
        dialogView.setLeftButtonText(left, Color.WHITE);
        dialogView.setRightButtonText(right, Color.WHITE);
        dialogView.setSignalBtn(false);
        dialogView.setLeftButtonClickListern(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dialogBtnLeftListener(v, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                // The dialog closes after the listener runs. Dialog.dismiss does nothing once the
                // dialog is closed, so a listener may close it too.
                dialog.dismiss();
            }
        });
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dialogBtnRightOrSingleListener(v, dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        };
        dialogView.setRightButtonClickListern(rightListener);
        // Single and right buttons both go to dialogBtnRightOrSingleListener.
        dialogView.setSignalButtonClickListern(rightListener);
        dialog.setContentView(dialogView);
        // A transparent window, so only DialogView's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // The listener is read when the dialog closes, so it may be set after construction. It
        // fires on every close, not only on button presses.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Returns this so the setters can be chained.
     */
    public DialogManager setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogManager setOnDissmissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Whether a touch outside the dialog closes it; off by default.
     */
    public void setClickOutIsCancle(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * msg_title is the title's view inside DialogView.
     */
    public void setTitleColor(int color) {
        ((TextView) dialogView.findViewById(R.id.msg_title)).setTextColor(color);
    }

    /**
     * True turns the dialog a quarter turn, for a screen held upright while the activity stays
     * in landscape.
     */
    public void setVerticalScreen(boolean verticalScreen) {
        dialogView.setDialogRotated(verticalScreen);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public interface OnDialogListener {
        void dialogBtnLeftListener(View view, DialogInterface dialog, int which);

        void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
