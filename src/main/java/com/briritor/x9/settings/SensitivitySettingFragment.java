/*
 * Lets the user pick one of three sensitivity levels, kept as 1, 2 or 3 in the shared static
 * DroneCommand.sensitivity. A click on a row writes the level there, hands it to the hosting
 * IndexSettingActivity, stores it under PreferenceKeys.sensitivity, and redraws the rows so only
 * the chosen one is highlighted. The rows are dimmed while the handshake is not finished or after
 * a session ends, and clicks are ignored until HandshakeContext reports the handshake finished.
 * initViews must run before initListeners, which wires the rows and paints the current level.
 */
package com.briritor.x9.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.ui.activity.IndexSettingActivity;

public class SensitivitySettingFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout hightLayout;
    private RelativeLayout middleLayout;
    private RelativeLayout lowLayout;
    private TextView hightText;
    private TextView middleText;
    private TextView lowText;
    private TextView hightDescText;
    private TextView middleDescText;
    private TextView lowDescText;
    private TextView hightSubText;
    private TextView middleSubText;
    private TextView lowSubText;
    private ImageView hightCheck;
    private ImageView middleCheck;
    private ImageView lowCheck;

    
    /**
     * true gives opacity 1.0, false gives 0.3; this only changes how the three rows look, not
     * whether their clicks are handled.
     */
    private void setLayoutsAlpha(boolean alpha) {
    	float v = 1.0f;
    	if(!alpha) {
    		v = 0.3f;
    	}
    	hightLayout.setAlpha(v);
    	middleLayout.setAlpha(v);
    	lowLayout.setAlpha(v);
	}
	@Override
    protected void initListeners() {
    	hightLayout.setOnClickListener(this);
    	middleLayout.setOnClickListener(this);
    	lowLayout.setOnClickListener(this);
    	// Shows the current value of DroneCommand.sensitivity as soon as the listeners are
    	// attached.
    	updateSelection(DroneCommand.sensitivity);
    }

    
    /**
     * Both calls read the value onClick has just written; the cast throws ClassCastException if
     * the fragment sits in any other activity.
     */
    private void saveSensitivity() {
    	((IndexSettingActivity)getActivity()).setSensitivity(DroneCommand.sensitivity);
    	AppPreferences.getInstance(PreferenceKeys.shareName).put(PreferenceKeys.sensitivity, DroneCommand.sensitivity);
	}
    
    
	@Override
    public void onStatusChanged() {
    	// Only opacity changes here; the highlighted row is left as updateSelection last drew it.
    	setLayoutsAlpha(true);
    }
	
    /**
     * A dropped link dims the rows; onStatusChanged restores full opacity.
     */
    @Override
	public void onSessionEnd(String ssid) {
    	setLayoutsAlpha(false);
    }

    
	@Override
    public int getLayoutId() {
        return R.layout.x9_sensitity_setting_layout;
    }

    
    @Override
    protected void initViews(View view) {
    	
    	hightLayout = (RelativeLayout) view.findViewById(R.id.hight_layout);
    	middleLayout = (RelativeLayout) view.findViewById(R.id.middle_layout);
    	lowLayout = (RelativeLayout) view.findViewById(R.id.low_layout);
    	
    	hightText = (TextView) view.findViewById(R.id.tv_hight);
    	middleText = (TextView) view.findViewById(R.id.tv_middle);
    	lowText = (TextView) view.findViewById(R.id.tv_low);
    	
    	hightDescText = (TextView) view.findViewById(R.id.tv_hight_des);
    	middleDescText = (TextView) view.findViewById(R.id.tv_middle_des);
    	lowDescText = (TextView) view.findViewById(R.id.tv_low_des);

    	// These ids are the same as the desc lookups above, so each sub field refers to the same
    	// view as its desc field; the font call covers each row's title and description.
    	hightSubText = (TextView)view.findViewById(R.id.tv_hight_des);
        middleSubText = (TextView)view.findViewById(R.id.tv_middle_des);
        lowSubText = (TextView)view.findViewById(R.id.tv_low_des);
    	FontUtils.applyFont(getActivity().getAssets(),hightText,hightSubText,middleText,middleSubText,lowText,lowSubText);

    	hightCheck = (ImageView) view.findViewById(R.id.iv_hight_check);
    	middleCheck = (ImageView) view.findViewById(R.id.iv_middle_check);
    	lowCheck = (ImageView) view.findViewById(R.id.iv_low_check);

        // The starting opacity follows the handshake state at the moment the views are built.
        if(HandshakeContext.isHandshakeFinished()) {
	    	setLayoutsAlpha(true);
        }
        else {
        	setLayoutsAlpha(false);
        }
    }

    
	@Override
	public void onClick(View v) {
		// Before the handshake finishes a click changes nothing, neither the stored value nor the
		// highlight.
		if(!HandshakeContext.isHandshakeFinished()) {
			return;
		}
		// 1 is high, 2 is middle and 3 is low. Any other id leaves sensitivity unchanged, but it
		// is still saved and redrawn.
		int id = v.getId();
		if (id == R.id.hight_layout || id == R.id.iv_hight_check) {
			DroneCommand.sensitivity = (short)1;
		} else if (id == R.id.middle_layout || id == R.id.iv_middle_check) {
			DroneCommand.sensitivity = (short)2;
		} else if (id == R.id.low_layout || id == R.id.iv_low_check) {
			DroneCommand.sensitivity = (short)3;
		}
		// Example: tapping the middle row sets 2, passes and stores 2, then updateSelection(2)
		// shows only the middle check.
		saveSensitivity();
		updateSelection(DroneCommand.sensitivity);
	}
	
	/**
	 * First resets all three rows to white with title alpha 0.9, description alpha 0.5 and no
	 * check, then gives the matching row the accent color, title alpha 1.0 and a visible check,
	 * while its description keeps alpha 0.5.
	 */
	void updateSelection(short selection) {
		hightCheck.setVisibility(View.GONE);
		middleCheck.setVisibility(View.GONE);
		lowCheck.setVisibility(View.GONE);

		hightText.setTextColor(getResources().getColor(R.color.white_100));
		middleText.setTextColor(getResources().getColor(R.color.white_100));
		lowText.setTextColor(getResources().getColor(R.color.white_100));
		hightText.setAlpha(0.9f);
		middleText.setAlpha(0.9f);
		lowText.setAlpha(0.9f);
		
		hightDescText.setTextColor(getResources().getColor(R.color.white_100));
		middleDescText.setTextColor(getResources().getColor(R.color.white_100));
		lowDescText.setTextColor(getResources().getColor(R.color.white_100));
		hightDescText.setAlpha(0.5f);
		middleDescText.setAlpha(0.5f);
		lowDescText.setAlpha(0.5f);

		// Any value other than 1, 2 or 3, such as 0, matches no branch and leaves every row in the
		// plain state.
		if(selection == 1) {
			hightCheck.setVisibility(View.VISIBLE);
			hightText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
			hightText.setAlpha(1.0f);
			hightDescText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
		}else if(selection == 2) {
			middleCheck.setVisibility(View.VISIBLE);
			middleText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
			middleText.setAlpha(1.0f);
			middleDescText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
		}else if(selection == 3) {
			lowCheck.setVisibility(View.VISIBLE);
			lowText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
			lowText.setAlpha(1.0f);
			lowDescText.setTextColor(getResources().getColor(R.color.mi_color_ff4c31));
		}
	}

}
