/*
 * Asks the user to confirm a takeoff, where type selects normal takeoff (0) or hand takeoff (1).
 * When the dialog is created, the type sets the icon, title and tip text. It also picks which
 * presenter command the right button sends; the left button only closes the dialog.
 */
package com.briritor.x9.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.presenter.DronePresenter;

public class TakeoffDialog extends Dialog{

    ImageView iconView;
    TextView titleText;
    TextView tipText;


    Button leftButton;
    private Button rightButton;

    Context context;

    /**
     * 0 means normal takeoff and 1 means hand takeoff. Any other value keeps the layout's own icon
     * and texts and makes the right button only close the dialog.
     */
    private int type;
    DronePresenter presenter;

    public TakeoffDialog(@NonNull Context context, int themeResId,DronePresenter presenter, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        this.presenter = presenter;
    }

    private void bindListeners(){
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no presenter, the right button still closes the dialog but sends no
                // command.
                if (presenter != null){
                    if (type == 0){
                        presenter.sendTakeOff();
                    }else if(type == 1){
                        presenter.sendHandTakeOff();
                    }
                }
                dismiss();
            }
        });
    }

    private void initViews(){
        titleText = (TextView) findViewById(R.id.tv_takeoff);
        // Fake bold makes the paint draw the title text thicker without a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        iconView = (ImageView) findViewById(R.id.tv_takeoff2);
        tipText = (TextView) findViewById(R.id.tv_hand_takeoff);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        if (type == 0){
            iconView.setImageResource(R.drawable.x9_takeoff_btn_normal);
            titleText.setText(context.getString(R.string.x9_takeoff_now));
            tipText.setText(context.getString(R.string.takeMsg));
        }else if(type == 1){
            iconView.setImageResource(R.drawable.x9_hand_takeoff_btn_normal);
            titleText.setText(context.getString(R.string.x9_takeoff_hand));
            tipText.setText(context.getString(R.string.handTakeOffMsg));
        }

        FontUtils.applyFont(getContext().getAssets(), leftButton,rightButton,titleText,tipText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since initViews and bindListeners look up views in it.
        setContentView(R.layout.x9_takeoff_dialog);
        initViews();
        bindListeners();
    }
}
