/*
 * Shows toasts whose view is a custom layout holding one text view. One static Toast is shared:
 * showToast creates a new one each call and stores it, showCustomToast reuses the stored one when
 * present, and cancelToast cancels whichever is stored. showCustomToast makes the toast fill the
 * screen and places the text box itself, near the bottom in portrait or rotated by -90 degrees and
 * pushed right in landscape.
 */
package com.briritor.gh2.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.DensityUtils;

public class ToastUtil {
    /**
     * Holds only the last toast stored, so cancelToast reaches that one and no earlier toast.
     */
    private static Toast toast;

    public static void cancelToast() {
        if (toast != null) toast.cancel();
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param text 文字
     * @param duration Toast显示时间
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast_view, null);
        TextView txToast = (TextView) view.findViewById(R.id.tx_toast);
        PercentRelativeLayout prlToast = (PercentRelativeLayout) view.findViewById(R.id.prl_toast);
        // Replacing the stored toast leaves any earlier one still showing and out of reach of
        // cancelToast.
        toast = new Toast(context);
        toast.setDuration(duration);
        txToast.setText(text);
        toast.setView(view);
        toast.show();
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param resId 文字的资源id
     * @param duration Toast显示时间
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) return;
        showToast(context, context.getString(resId), duration);
    }

    public static void showCustomToast(Context context, String text, int duration, boolean isHorizontalScreen) {
        if (context == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast_view, null);
        TextView txToast = (TextView) view.findViewById(R.id.tx_toast);
        RelativeLayout.LayoutParams layoutParams;
        PercentRelativeLayout prlToast = (PercentRelativeLayout) view.findViewById(R.id.prl_toast);


        // The reused toast may have been created with another context; its duration, gravity and
        // view are set again below.
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setDuration(duration);
        if (isHorizontalScreen) {
            // The box is as wide as the screen height and 0.08055555555 of it tall, truncated: on
            // a 1080 px high screen that is 1080 by 86 px, which the rotation turns upright.
            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.getScreenHeight(context), (int) ((DensityUtils.getScreenHeight(context)) * 0.08055555555));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(10, 0, 10, 0);
            // On a 1920 px wide screen the margin is 1920 * 0.57679 * 0.875 = 969 px; wider
            // screens drop the 0.875 factor.
            if(DensityUtils.getScreenWidth(context)>1920){
                layoutParams.leftMargin = (int) (DensityUtils.getScreenWidth(context) * 0.57679);
            }else{
                layoutParams.leftMargin = (int) (DensityUtils.getScreenWidth(context) * 0.57679*0.875);
            }
            prlToast.setLayoutParams(layoutParams);
            // Rotation turns about the view's centre, so the margins place the unrotated box and
            // the rotation happens in place.
            prlToast.setRotation(-90);

        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) ((DensityUtils.getScreenHeight(context)) * 0.08055555555));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(10, 0, 10, 0);
            // On a 1080 px high screen the top margin is 986 px, which puts the box near the
            // bottom.
            layoutParams.topMargin = (int) (DensityUtils.getScreenHeight(context) * 0.9137037037037);
            prlToast.setLayoutParams(layoutParams);
            prlToast.setRotation(0);
        }

        // FILL stretches the toast over the screen so the layout params above decide where the box
        // appears; the full-screen flag lets it lay out as if the status bar were hidden.
        toast.setGravity(Gravity.FILL, 0, 0);
        txToast.setText(text);
        toast.setView(view);
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        toast.show();
    }


    /**
     * Shows nothing while isRecording is true.
     */
    public static void showCustomToastUnless(Context context, boolean isRecording, String text, int duration, boolean isHorizontalScreen) {
        if (!isRecording) {
            ToastUtil.showCustomToast(context, text, duration, isHorizontalScreen);
        }
    }
}
