/*
 * Shows a full-screen, untitled dialog that holds a calibration view and a text label, and passes
 * touches and back presses to a listener. The constructor calls init, which shows the dialog and
 * then sizes its window to the screen width and height and installs the inflated layout. Callers
 * reach the views through the getters and set the listener afterwards.
 */
package com.briritor.x9.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.DensityUtils;
import com.briritor.x9.R;
import com.briritor.x9.ui.CalibrationView;

public class GravityDialog extends AlertDialog {
    private RelativeLayout gravityLayout;
    private CalibrationView gravityView;
    private GravityDialogListener listener;
    private TextView gravityText;

    public TextView getGravityText() {
        return gravityText;
    }

    public CalibrationView getGravityView() {
        return gravityView;
    }

    public GravityDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void init(Context context){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        // The dialog is shown before its window attributes and content are set, so it is already
        // visible when the constructor returns.
        this.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.getScreenWidth(context);
        params.height = DensityUtils.getScreenHeight(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.x9_layout_gravity, null);
        this.gravityLayout = (RelativeLayout)layout.findViewById(R.id.drone_gravity_pr);
        this.gravityText = (TextView)layout.findViewById(R.id.drone_gravity_tv);
        this.gravityView = (CalibrationView)layout.findViewById(R.id.drone_gravity_view);
        window.setContentView(layout);
        window.setAttributes(params);
        // A touch on the root layout closes the dialog only when a listener is set, and it calls
        // onDismiss before dismiss; without a listener, touches do nothing here. Returning false
        // does not consume the event.
        gravityLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null){
                    listener.onDismiss();
                    dismiss();
                }
                return false;
            }
        });
        this.setOnKeyListener(new OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 reports only the first back-key event and skips the
                // auto-repeats while the key is held. The listener is told, but this handler does
                // not close the dialog.
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){//表示按返回键 时的操作
                    if(listener != null){
                        listener.onBack();
                    }
                }
                return false;//false，才是源生的按键处理方法
            }
        });
    }

    public void setListener(GravityDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onDismiss fires on a touch of the layout, just before the dialog closes; onBack fires on the
     * first back-key event.
     */
    public interface GravityDialogListener{
        void onDismiss();
        void onBack();
    }
}
