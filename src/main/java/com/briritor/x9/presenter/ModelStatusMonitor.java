/*
 * Watches for a USB error and shows an error dialog while it lasts. A Handler message with what 1
 * polls FlightErrorMonitor every 100 ms, showing the dialog when the error is present and
 * dismissing it otherwise; polling continues until stopMonitor removes the pending message. Once
 * the user presses a dialog button, or the dialog is dismissed while the error persists,
 * dismissMode becomes MODE_SHOWN. The dialog is then not shown again until
 * setDismissMode(MODE_NONE).
 */
package com.briritor.x9.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.core.HandshakeContext;

public class ModelStatusMonitor {
    Context context;
    Handler handler;
    DialogManager dialog;
    /**
     * Left at the default 0, which canShowDialog treats as permission to show the dialog.
     */
    public static int MODE_NONE;
    public static int MODE_SHOWN = 1;
    private int dismissMode;

    public ModelStatusMonitor(Context c){
        // new Handler() binds to the Looper of the constructing thread, so the monitor must be
        // built on a thread that has one; the polls and dialog calls then run on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    if(FlightErrorMonitor.getInstance(context).isUsbError()){
                        showDialog(R.string.x9_main_headless_model_title,R.string.usb_error,R.string.ensure);
                    }else{
                        dismissDialog();
                    }
                    handler.sendEmptyMessageDelayed(1,100);
                }
            }
        };
        // context is set before the first message is sent, because handleMessage reads it.
        context = c;
        dismissMode =  MODE_NONE;
        handler.sendEmptyMessage(1);
    }


    public void dismissDialog(){
        if(dialog != null) {
            // Dropping the reference lets the next showDialog create a fresh dialog.
            dialog.getDialog().dismiss();
            dialog = null;
        }
    }


    public void stopMonitor(){
        handler.removeMessages(1);
    }

    public void setDismissMode(int mode){
        this.dismissMode = mode;
    }


    public void showDialog( int titleId, int errorId, int ensureId){
        // A dialog already showing, a recorded dismissal or an unfinished handshake each make this
        // return without changing anything.
        if(dialog != null && dialog.getDialog().isShowing()){
            return ;
        }
        if(!canShowDialog()){
            return;
        }
        if (!HandshakeContext.isHandshakeFinished())
            return;
        dialog = new DialogManager(context, context.getString(titleId),context.getString(errorId),context.getString(ensureId));
        dialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {
                dismissMode = MODE_SHOWN;
            }
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {
                dismissMode = MODE_SHOWN;
            }
        }).setOnDissmissListener(new DialogManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(FlightErrorMonitor.getInstance(context).isUsbError()){
                    setDismissMode(MODE_SHOWN);
                }
            }
        });
        // context must be an Activity because it is cast here; if that Activity is finishing,
        // nothing is shown, although the new object is still kept in dialog.
        if(!((Activity)context).isFinishing()){
            dialog.showDialog();
        }
    }


    public boolean canShowDialog() {
        return  dismissMode == MODE_NONE;
    }
}
