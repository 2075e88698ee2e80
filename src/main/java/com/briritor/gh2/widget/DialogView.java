/*
 * Custom dialog view that inflates one layout and exposes setters for its title, message, two side
 * buttons or a single button, info icon, rotation and background style. Callers build it, then set
 * text, colors and listeners through the setters. setSignalBtn picks whether the two-button bar or
 * the single-button bar is visible, and setLyoautBgColor switches both bars between an opaque and
 * a translucent look. A default pressed-state text color list is built once in initView and reused
 * by setBtnSecondColor, while setColoredMessage replaces the message with spans colored per
 * FaultItem.
 */
package com.briritor.gh2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.FaultItem;

import java.util.List;

public class DialogView extends RelativeLayout {


	private View rootView,dialogLayout,bottomLayout,signalBottomLayout;
	private Context context;
	private TextView msgTitleTv,msgTv;
	private Button leftBtn,rightBtn,signalBtn;
	private ImageView infoImageView;
	/**
	 * Caller-assigned id that is stored and returned as-is; nothing in this class reads it.
	 */
	private int rootId;
	/**
	 * Default text colors for the side buttons: white_100 when not pressed, white_50 when pressed.
	 */
	ColorStateList textColors;

	public DialogView(Context context) {
		super(context);
		initView(context);
	}
	
	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Shared by both constructors so every child view exists before any setter runs.
	 */
	private void initView(Context context){
		this.context=context;
		LayoutInflater inflate=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout root's own layout_ attributes are dropped; the
		// MATCH_PARENT params set below make it fill this view instead.
		rootView=inflate.inflate(R.layout.vertical_screen_dialog_layout, null);
		dialogLayout=rootView.findViewById(R.id.dialog_layout);
		signalBottomLayout=rootView.findViewById(R.id.signal_bottom_layout);
		bottomLayout=rootView.findViewById(R.id.bottom_layout);
		infoImageView=(ImageView) rootView.findViewById(R.id.info_icon);
		msgTitleTv=(TextView) rootView.findViewById(R.id.msg_title);
		msgTv=(TextView) rootView.findViewById(R.id.msg_tv);
		leftBtn=(Button) rootView.findViewById(R.id.left_btn);
		rightBtn=(Button) rootView.findViewById(R.id.right_btn);
		signalBtn=(Button) rootView.findViewById(R.id.signal_btn);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.END_OF);
		rootView.setLayoutParams(params);
		addView(rootView);
		// A negated attribute matches when that state is absent, and ColorStateList takes the
		// first matching set, so index 0 covers not pressed and index 1 covers pressed.
		int[][] colors = new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{android.R.attr.state_pressed}};
		int[] colorInts = new int[]{this.context.getResources().getColor(R.color.white_100),this.context.getResources().getColor(R.color.white_50)};
		textColors = new ColorStateList(colors, colorInts);
	}
	
	// 设置对话框左右翻转
	public void setDialogRotated(boolean isRotated){
		if (isRotated) {
			// A negative rotation turns only the dialog body 90 degrees counterclockwise about its
			// pivot; the root and its outside area stay unrotated.
			dialogLayout.setRotation(-90);
		}else {
			dialogLayout.setRotation(0);
		}
	}
	// 设置左按钮文字内容
	public void setLeftButtonText(String text, int color){
		leftBtn.setText(text);
		leftBtn.setTextColor(color);
	}
	
	// 设置中间文字内容
	public void setMessageText(String text,int color){
		msgTv.setText(text);
		msgTv.setTextColor(color);
	}

	// 设置彩色字体内容
	public void setColoredMessage(List<FaultItem> list, Context mContext){
		// A null or empty list leaves the current message text untouched.
		if(list != null && list.size() > 0){
			SpannableStringBuilder mBuilder = new SpannableStringBuilder();
			for(int i = 0; i< list.size(); i++){
				FaultItem item = list.get(i);
				String str = item.getText();
				int colorId = item.getColor();
				// Each item's text becomes its own span colored through mContext, since getColor
				// returns a color resource id; for example items "Err" and "12" give "Err12" with
				// spans 0-3 and 3-5, appended in list order.
				SpannableStringBuilder mBuilder1 = new SpannableStringBuilder(str);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(colorId));
				mBuilder1.setSpan(redSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBuilder.append(mBuilder1);
			}
			msgTv.setText(mBuilder);
		}
	}

	// 设置标题文字内容
	public void setTitleText(String text,int color) {
		msgTitleTv.setText(text);
		msgTitleTv.setTextColor(color);
		// The title becomes visible only once text is set here; nothing in this class hides it
		// again.
		msgTitleTv.setVisibility(View.VISIBLE);
	}
	
	// 设置右按钮文字内容
	public void setRightButtonText(String text,int color){
		rightBtn.setText(text);
		rightBtn.setTextColor(color);
	}
	
	public int getRoot_Id(){
		return rootId;
	}
	
	// 设置单按钮文字内容
	public void setSignalButtonText(String text,int color){
		signalBtn.setText(text);
		signalBtn.setTextColor(color);
	}
	
	// 设置textColor
	// 设置单按钮文字内容
	public void setSignalButtonColors(String text,int[] color){
		signalBtn.setText(text);
		if (color!=null) {
			int[][] colors = new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{android.R.attr.state_pressed}};
			ColorStateList colorStateList = new ColorStateList(colors, color);
			signalBtn.setTextColor(colorStateList);
		}
	}
	
	
	// 设置info icon显示隐藏
	public void setInfoIconVisible(boolean isVisible){
		if (isVisible) {
			infoImageView.setVisibility(View.VISIBLE);
		}else {
			infoImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only a null argument has an effect: both side buttons go back to the textColors list built
	 * in initView.
	 */
	public void setBtnSecondColor(ColorStateList color){
		if (color==null) {
			leftBtn.setTextColor(textColors);
			rightBtn.setTextColor(textColors);
		}
	}
	
	public void setLeftButtonClickListern(View.OnClickListener onClickListern){
		leftBtn.setOnClickListener(onClickListern);
	}
	
	/**
	 * The suppression is needed because getColorStateList is given a drawable-type resource id
	 * below.
	 */
	@SuppressLint("ResourceType")
	public void setLyoautBgColor(boolean isBg){
		if (dialogLayout!=null) {
			if (isBg) {
				dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_inset));
				leftBtn.setBackground(context.getResources().getDrawable(R.drawable.btn_dialog_left_selector));
				rightBtn.setBackground(context.getResources().getDrawable(R.drawable.btn_dialog_right_selector));
				dialogLayout.setAlpha(1.0f);
			}else{
				leftBtn.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				rightBtn.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				leftBtn.setBackground(context.getResources().getDrawable(R.drawable.left_shape_selector));
				rightBtn.setBackground(context.getResources().getDrawable(R.drawable.right_shape_selector));
				dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_circular_bead_bg));
				dialogLayout.setAlpha(0.85f);
			}
		}
		if (signalBottomLayout!=null) {
			if (isBg) {
				signalBottomLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_inset));
				signalBtn.setBackground(context.getResources().getDrawable(R.drawable.white_signal_shape_selector));
				signalBottomLayout.setAlpha(1.0f);
			}else{
				signalBtn.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				signalBtn.setBackground(context.getResources().getDrawable(R.drawable.signal_shape_selector));
				signalBottomLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_circular_bead_bg));
				signalBottomLayout.setAlpha(0.85f);
			}
		}
	}
	
	public void setOutSideClick(View.OnClickListener onClickListener){
		// The root fills this view, so taps that no child consumes, such as those outside the
		// dialog body, reach this listener.
		rootView.setOnClickListener(onClickListener);
	}
	
	public void setRightButtonClickListern(View.OnClickListener onClickListern){
		rightBtn.setOnClickListener(onClickListern);
	}
	
	public void setRoot_Id(int rootId){
		this.rootId=rootId;
	}
	
	/**
	 * Exactly one bottom bar is visible after this call: the single-button bar when true, the
	 * two-button bar when false.
	 */
	public void setSignalBtn(boolean isSignal){
		if (isSignal) {
			signalBottomLayout.setVisibility(VISIBLE);
			bottomLayout.setVisibility(GONE);
		}else{
			signalBottomLayout.setVisibility(GONE);
			bottomLayout.setVisibility(VISIBLE);
		}
	}
	
	public void setSignalButtonClickListern(View.OnClickListener onClickListern){
		signalBtn.setOnClickListener(onClickListern);
	}
}
