/*
 * Shows a one-button dialog with a title and a message, and calls the listener's onConfirm after
 * the button closes it. onCreate sets the layout before it looks up, spaces and styles the views,
 * so the view fields are filled only once the dialog has been created.
 */
package com.briritor.x9.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.kernel.utils.DeviceUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class SwitchWifiDialog extends Dialog {

    private SwitchWifiListener listener;

    TextView titleView;
    LetterSpacingTextView contentView;
    Button singleButton;

    public SwitchWifiDialog(@NonNull Context context, int themeResId, SwitchWifiListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    /**
     * The button closes the dialog whether or not a listener was given; onConfirm runs after
     * dismiss and only when the listener is not null.
     */
    private void bindListeners(){
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null){
                    listener.onConfirm();
                }
            }
        });
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (LetterSpacingTextView) findViewById(R.id.tv_content);
        // Extra letter spacing of 1 is applied only on devices that DeviceUtils reports as needing
        // it.
        if (DeviceUtils.needsTextSpacing()){
            contentView.setSpacing(1);
        }
        singleButton = (Button) findViewById(R.id.btn_single);
        FontUtils.applyFont(getContext().getAssets(), singleButton, titleView,
                contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x9_switch_wifi_dialog);
        initViews();
        bindListeners();
    }

    public interface SwitchWifiListener{
        void onConfirm();
    }

}
