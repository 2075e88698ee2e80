/*
 * Edits the drone's Wi-Fi name suffix, password and band, and decides when a confirm control owned
 * by a WifiConfirmListener may be enabled. After every edit InputLengthWatcher checks both fields,
 * compares them with the saved values and sets canConfirm. updateConfirmState then enables confirm
 * only when canConfirm or a band change is pending, the handshake is finished and the connection
 * state is connected. initListeners fills the fields from values passed to setSsidOriginal and
 * setPwdOriginal or from preferences, and locks the inputs until the handshake finishes.
 * saveWifiConfig sends the prefixed name, password and selected band to a DronePresenter.
 */
package com.briritor.x9.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.network.WifiBand;
import com.briritor.x9.contract.WifiInfoView;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.presenter.DronePresenter;
import com.briritor.x9.presenter.WifiStatusPresenter;
import com.briritor.x9.view.SwitchWifiDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class WifiSettingFragment. 设置界面的上网设置
 */
public class WifiSettingFragment extends BaseFragment implements View.OnClickListener, WifiInfoView {

	private ImageView ssidClearBtn, pwdClearBtn;
	private EditText pwdEdit, ssidEdit;
	private TextView preTagView, errorMsgView, wifi24Tab, wifi58Tab;

	
	private String ssidHint, pwdHint;
	/**
	 * Values passed to setSsidOriginal and setPwdOriginal; setFlightMode compares the trimmed
	 * inputs with them.
	 */
	private String ssidDefault, pwdDefault;
	/**
	 * Start from those setters, fall back to preferences in initListeners when null or empty, and
	 * are overwritten from the fields in saveWifiConfig.
	 */
	private String ssidValue, pwdValue;
	private WifiConfirmListener confirmListener;
	
    /**
     * Replaced with a new instance on every onResume and unregistered in onStop or stopPresenter.
     */
    WifiStatusPresenter wifiPresenter;

    /**
     * Written by InputLengthWatcher; inputChanged is true when the inputs differ from the stored
     * name and password.
     */
    private boolean pwdValid = false;
    private boolean ssidValid = false;
    private boolean inputChanged = false;

    
	/**
	 * Validates the input and cuts it back when it is longer than maxLength.
	 */
	class InputLengthWatcher implements TextWatcher{
		int selectionStart;
		int selectionEnd;
        /**
         * These defaults are always replaced by the constructor: initViews passes 16 and 8 for the
         * password and 20 and 1 for the suffix.
         */
        int maxLength = 16;
        int minLength = 1;
        EditText editText;
        
        public InputLengthWatcher(EditText editText, int maxLength, int minLength) {
        	this.editText = editText;
        	this.maxLength = maxLength;
        	this.minLength = minLength;
        }
        
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable editable) {
			// The cursor is read before any trimming so the character just typed can be removed
			// further down.
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();

			// Too short marks only the edited field invalid and turns confirm off, for example a
			// 7-digit password against minLength 8.
			if(editable.length() < minLength) {
                if(editText.getId() == R.id.et_pwd) {
                	pwdValid = false;
                }
                else
	            if(editText.getId() == R.id.et_ssdid) {
	            	ssidValid = false;
	            }
                canConfirm = false;
				updateConfirmState();
            }
			else {
	            // Both fields are rechecked on every edit, the password as digits only and the
	            // suffix as letters and digits, so fixing one field can make the pair valid again.
	            if(editText.getId() == R.id.et_pwd) {
	            	pwdValid = matchesPattern("^\\d+$", editable.toString());
	            	ssidValid = matchesPattern("^[A-Za-z0-9]+$", ssidEdit.getText().toString());
	            }
	            if(editText.getId() == R.id.et_ssdid) {
	            	ssidValid = matchesPattern("^[A-Za-z0-9]+$", editable.toString());
	            	pwdValid = matchesPattern("^\\d+$", pwdEdit.getText().toString());
	            }
                // The stored name includes the fixed prefix, so the typed suffix gets the same
                // prefix before the comparison. When both name and password equal the stored ones,
                // confirm stays off even though both are valid.
                String ssidTemp = "MiDroneMini_"+ssidEdit.getText();
                String ssidSaved = AppPreferences.getInstance(PreferenceKeys.shareName).getString(PreferenceKeys.ssidName);
                String pwdEditValue = pwdEdit.getText().toString();
                String pwdSaved = AppPreferences.getInstance(PreferenceKeys.shareName).getString(PreferenceKeys.password);
                if(ssidTemp.toString().equals(ssidSaved) && pwdSaved.equals(pwdEditValue)) {
                    inputChanged = false;
                }
	            else {
	                inputChanged = true;
                }
	            if(pwdValid && ssidValid && inputChanged) {
	            	canConfirm = true;
	                updateConfirmState();
	            }else {
	            	canConfirm = false;
	                updateConfirmState();
	            }
            }
			// When the text is longer than maxLength, the text from just before the cursor to the
			// selection end is deleted. For example, typing a 17th digit at the end of the
			// password removes that digit. Changing the text here runs this watcher again, which
			// checks the shortened text.
			if (editable.length() > maxLength && selectionStart > 0) {
				editable.delete(selectionStart - 1, selectionEnd);
	            int tempSelection = selectionStart;
	            editText.setText(editable);
	            editText.setSelection(tempSelection);
	        }
		}
	}
	

	/**
	 * Acts only when the password is all digits and at least 8 long, the suffix is letters and
	 * digits, and a presenter is given. Example: suffix 'Sky' with password '12345678' on the 2.4G
	 * tab sends WIFI_2_4G, the prefixed name and '12345678'. Failed input is dropped silently.
	 */
	public void saveWifiConfig(DronePresenter dronePresenter) {
	    pwdValue = pwdEdit.getText().toString();
	    ssidValue = ssidEdit.getText().toString();
		if (matchesPattern("^\\d+$", pwdValue) & matchesPattern("^[A-Za-z0-9]+$", ssidValue) ) {

			if (dronePresenter != null && pwdValue.length() >= 8 && ssidValue.length() >= 1) {
			    WifiBand band = wifi58Tab.isSelected() ? WifiBand.WIFI_5_8G : WifiBand.WIFI_2_4G;
				dronePresenter.modifyWifi(band, "MiDroneMini_" + ssidValue, pwdValue);
			}

		}
	}

	
	/**
	 * The pattern is compiled on every call, and matches() needs the whole string to fit, so an
	 * empty string fails both patterns used here because of the '+'.
	 */
	private boolean matchesPattern(String pattern, String value) {
	     Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	     Matcher m = p.matcher(value);
	     return m.matches();
	}
	
	
    @Override
    public void onSessionEnd(String reason) {
    	super.onSessionEnd(reason);
    	// A lost session disables confirm at once, whatever the inputs hold.
    	if(confirmListener != null)
    	confirmListener.setConfirmEnabled(false);
    }
    
    boolean canConfirm, bandChanged;
    /**
     * bandChanged compares the tab selection with HandshakeContext.wifiBand, so a drone on 5.8G
     * with the 2.4G tab selected counts as a pending change. Without a listener the method returns
     * early and leaves bandChanged as it was.
     */
    public void updateConfirmState() {
    	if(confirmListener == null)
    		return;
    	bandChanged = false;
	    if(HandshakeContext.wifiBand == WifiBand.WIFI_5_8G && !wifi58Tab.isSelected()) {
	    	bandChanged = true;
	    }
	    else
	    if(HandshakeContext.wifiBand == WifiBand.WIFI_2_4G && wifi58Tab.isSelected()) {
        	bandChanged = true;
        }	
	    if((bandChanged || canConfirm) && HandshakeContext.isHandshakeFinished() && ConnectionConstants.currentState == ConnectionConstants.stateConnected) {
	    	confirmListener.setConfirmEnabled(true);
	    }
	    else {
	    	confirmListener.setConfirmEnabled(false);
	    }
    }
    
    
    public void stopPresenter() {
    	if(wifiPresenter!=null)
    		wifiPresenter.unregister();
    }
	@Override
	protected void initListeners() {
	    // Cleared here; the watcher sets it again when the fields are filled below.
	    inputChanged = false;
		// A null or empty value falls back to the stored preference, and the hint text depends on
		// whether the handshake has finished.
		if (ssidValue == null || "".equals(ssidValue)) {
			ssidValue = AppPreferences.getInstance(PreferenceKeys.shareName).getString(PreferenceKeys.ssidName);
	        if(!HandshakeContext.isHandshakeFinished()) {
	        	ssidHint = getResources().getString(R.string.wifi_setting_tip);
	        }
	        else {
	        	ssidHint = getResources().getString(R.string.x9_ssid_null);
	        }
	        preTagView.setVisibility(View.GONE);
	        ssidEdit.setHint(ssidHint);
		} 
		if (pwdValue == null || "".equals(pwdValue)) {
			pwdValue = AppPreferences.getInstance(PreferenceKeys.shareName).getString(PreferenceKeys.password);
	        if(!HandshakeContext.isHandshakeFinished()) {
	        	pwdHint = getResources().getString(R.string.x9password_setting_tip);
	        }
	        else {
	        	pwdHint = getResources().getString(R.string.x9_password_null);
	        }
	        pwdEdit.setHint(pwdHint);
		} 
	    // The name is split at underscores: the first part plus '_' becomes the tag and the second
	    // part fills the field. For example 'Net_A1_B' shows tag 'Net_' and field 'A1'. A name
	    // with no underscore leaves field and tag unchanged, but the tag is still made visible.
	    if(ssidValue!=null && !"".equals(ssidValue)) {
			preTagView.setVisibility(View.VISIBLE);
			String ssid[] = ssidValue.trim().split("_");
			if(ssid != null && ssid.length > 1 && ssid[1] != null) {
		        ssidEdit.setText(ssid[1]);
		        ssidEdit.setSelection(ssid[1].length());
		        preTagView.setText(ssid[0]+"_");
			}
		}
		if(pwdValue!=null && !"".equals(pwdValue)) {
			pwdEdit.setText(pwdValue.trim());
			pwdEdit.setTextColor(getContext().getResources().getColor(R.color.white_90));
			// The cursor is moved to the end only when the untrimmed value is at most 16
			// characters, the password's maximum length.
			if(pwdValue != null && pwdValue.length() <= 16){
				pwdEdit.setSelection(pwdValue.length());
			}
		}
		
        // Before the handshake, the inputs and tabs are disabled, and the tabs show the band last
        // stored under switchWifi in dim colors: 0 means 2.4G and any other value means 5.8G.
        // After the handshake, updateBandTabs follows the drone's reported band.
        if(!HandshakeContext.isHandshakeFinished()) {
        	pwdEdit.setEnabled(false);
        	ssidEdit.setEnabled(false);
        	if(AppPreferences.getDefault().getInt(PreferenceKeys.switchWifi, 0) == 0) {
        		wifi24Tab.setSelected(true);
        		wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_40));
        		wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_20));
        		wifi58Tab.setSelected(false);
        	}
        	else {
        		wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_20));
        		wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_40));
        		wifi24Tab.setSelected(false);
        		wifi58Tab.setSelected(true);
        	}
        	wifi24Tab.setEnabled(false);
        	wifi58Tab.setEnabled(false);
        }
        else {
        	updateBandTabs();
        }
	}

	
	public void setConfirmListener(WifiConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	/**
	 * Gets true only when updateConfirmState's conditions hold, and false from onSessionEnd or
	 * whenever they fail.
	 */
	public interface WifiConfirmListener {
		void setConfirmEnabled(boolean enabled);
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.x9_wifi_setting_layout;
	}

	
	@Override
	protected void initViews(View view) {
		TextView ssidTitle = (TextView) view.findViewById(R.id.tv_wifi_name);
		TextView pwdTitle = (TextView) view.findViewById(R.id.tv_wifi_pwd);

	    ssidEdit = (EditText) view.findViewById(R.id.et_ssdid);
		pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
		
		FontUtils.applyFont(getActivity().getAssets(), ssidTitle, pwdTitle, pwdEdit, ssidEdit);

		ssidClearBtn = (ImageView) view.findViewById(R.id.iv_clean_ssid);
		pwdClearBtn = (ImageView) view.findViewById(R.id.iv_pwd_clean);
		pwdClearBtn.setOnClickListener(this);
		ssidClearBtn.setOnClickListener(this);

		// The password needs 8 to 16 characters and the suffix 1 to 20; the watcher enforces both
		// bounds.
		pwdEdit.addTextChangedListener(new InputLengthWatcher(pwdEdit, 16, 8));
		ssidEdit.addTextChangedListener(new InputLengthWatcher(ssidEdit, 20, 1));
	    preTagView = (TextView)view.findViewById(R.id.tv_wifi_preTag);
	    errorMsgView = (TextView)view.findViewById(R.id.tv_error_msg);
	    wifi24Tab = (TextView)view.findViewById(R.id.tv_wifi_2_4);
	    wifi58Tab = (TextView)view.findViewById(R.id.tv_wifi_5_8);
	    wifi24Tab.setOnClickListener(this);
	    wifi58Tab.setOnClickListener(this);
	    
    	FontUtils.applyFont(getActivity().getAssets(), errorMsgView, wifi24Tab, wifi58Tab);

    	View tipText = view.findViewById(R.id.tv_switch_tip);
	    FontUtils.applyFont(getActivity().getAssets(),tipText);
	}
	
	
	@Override
	public void onClick(View v) {
		// Every click is ignored until the handshake finishes, in line with the inputs that
		// initListeners disables.
		if(!HandshakeContext.isHandshakeFinished()) {
			return;
		}
		if (R.id.iv_clean_ssid == v.getId() ) {
			ssidEdit.getText().clear();
		} else if (R.id.iv_pwd_clean == v.getId()) {
			pwdEdit.getText().clear();
		}
		else if(R.id.tv_wifi_2_4 == v.getId()) {
			if(wifi24Tab.isSelected()) {
				return;
			}
    		// Choosing 2.4G applies at once and stores 0; a click on the tab that is already
    		// selected returns above and changes nothing.
    		AppPreferences.getDefault().put(PreferenceKeys.switchWifi, 0);
    		wifi24Tab.setSelected(true);
    		wifi58Tab.setSelected(false);
    		wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
    		wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
    		updateConfirmState();
		}
		else if(R.id.tv_wifi_5_8 == v.getId()) {
			if(wifi58Tab.isSelected()) {
				return;
			}
			// Choosing 5.8G first asks through a dialog that is built once and reused; the tabs
			// change and 1 is stored only in onConfirm, so dismissing the dialog leaves 2.4G
			// selected.
			if(dialog == null) {
	        	dialog = new SwitchWifiDialog(getContext(),R.style.take_off_dialog, new SwitchWifiDialog.SwitchWifiListener() {
					@Override
					public void onConfirm() {
			    		AppPreferences.getDefault().put(PreferenceKeys.switchWifi, 1);
			    		wifi24Tab.setSelected(false);
			    		wifi58Tab.setSelected(true);
			    		wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
			    		wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
			    		updateConfirmState();
					}
				});
			}
			dialog.show();
		}
	}
    private SwitchWifiDialog dialog;

	
    /**
     * If wifiBand is neither 2.4G nor 5.8G, the selection and colors stay as they were, but the
     * tabs are still enabled and confirm is rechecked.
     */
    public void updateBandTabs() {
    	wifi24Tab.setBackgroundResource(R.drawable.x9_switch_wifi_2_4_able);
		wifi58Tab.setBackgroundResource(R.drawable.x9_switch_wifi_5_8_enable);
	    if(HandshakeContext.wifiBand == WifiBand.WIFI_2_4G) {
	    	wifi24Tab.setSelected(true);
	    	wifi58Tab.setSelected(false);
	    	wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
	    	wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
	    }
	    else if(HandshakeContext.wifiBand == WifiBand.WIFI_5_8G) {
	    	wifi24Tab.setSelected(false);
	    	wifi58Tab.setSelected(true);
	    	wifi24Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
	    	wifi58Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
	    }
    	wifi24Tab.setEnabled(true);
    	wifi58Tab.setEnabled(true);
        updateConfirmState();
    }
    
    
    /**
     * Takes effect when initListeners next runs and also becomes the baseline that setFlightMode
     * compares against.
     */
    public void setSsidOriginal(String ssidValue) {
		this.ssidValue = ssidValue;
		ssidDefault = ssidValue;
	}


	public void setPwdOriginal(String pwdValue) {
		this.pwdValue = pwdValue;
		pwdDefault = pwdValue;
	}

	
    @Override
    public void onResume() {
    	super.onResume();
        // The clear buttons are shown only when the handshake has already finished at resume time.
        wifiPresenter = new WifiStatusPresenter(getActivity());
        wifiPresenter.setWifiView(this);
        if(HandshakeContext.isHandshakeFinished()) {
        	pwdClearBtn.setVisibility(View.VISIBLE);
        	ssidClearBtn.setVisibility(View.VISIBLE);
        }
    }
    

    @Override
    public void onStatusChanged() {
        super.onStatusChanged();
        updateBandTabs();
    }


    @Override
	public void setFlightMode(int newState) {
    	// The error text is hidden only in the connected state and shown for every other state.
    	if(newState == ConnectionConstants.stateConnected) {
        	errorMsgView.setVisibility(View.GONE);
    	}else {
        	errorMsgView.setVisibility(View.VISIBLE);
    	}
        // Confirm is rechecked only when a listener exists, both inputs are valid, the handshake
        // is done, the link is connected and the trimmed inputs equal the values from
        // setSsidOriginal and setPwdOriginal.
        if(confirmListener != null
        		&& pwdValid && ssidValid
        		&& HandshakeContext.isHandshakeFinished() 
        		&& ConnectionConstants.currentState == ConnectionConstants.stateConnected) {
        	String pwd = pwdEdit.getText().toString().trim();
        	String ssid = ssidEdit.getText().toString().trim();
        	if(pwd.equals(pwdDefault) && ssid.equals(ssidDefault) ) {
        		updateConfirmState();
    		}
    	}
    }


    @Override
    public void onStop() {
        super.onStop();
        if(wifiPresenter!=null)
        	wifiPresenter.unregister();
    }


	/**
	 * This and the WifiInfoView callbacks that follow have no effect on this page.
	 */
	@Override
	public void setTakeoffEnabled(boolean connected) {
	}


	@Override
	public void onErrorText(String ssid) {
	}


	@Override
	public void onMediaList(List<ErrorEntity> changedErrorList, long existErrorBitset) {
	}


	@Override
	public void onRefresh() {
	}


	/**
	 * Keeps nothing; saveWifiConfig receives its presenter as an argument instead.
	 */
	public void bindDrone(DronePresenter drone) {
	}


	@Override
	public void setBatteryPercent(int statusCode) {
	}


	@Override
	public void onVideoSizeChanged(int conType, int pairStatus) {
	}


	@Override
	public void updateFlipButtons(boolean isSupport) {
	}


	@Override
	public void onWifiSignalChanged(WifiStatusPresenter.SignalLevel level) {
	}


	@Override
	public void onHeadlessModeChanged(boolean statusConnectedWifi) {
	}

}
