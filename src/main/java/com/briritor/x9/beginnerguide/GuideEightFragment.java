/*
 * Final page of the beginner guide: it styles its texts and wires a completion button that marks
 * the guide as shown and then either closes the guide or opens the main screen. The choice depends
 * on a stored revisit flag. The flag is read first and cleared afterwards, so it decides only this
 * one completion. Font and spacing follow the same pattern as the other guide pages.
 */
package com.briritor.x9.beginnerguide;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.DeviceUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;
import com.briritor.x9.ui.activity.X9BeginnerGuideActivity;
import com.briritor.x9.ui.activity.X9MainActivity;

/**
 * Beginner guide page 8.
 */


public class GuideEightFragment extends BaseGuideFragment {
    /**
     * Completion button bound in initViews; initListeners dereferences it, so it stays null and
     * unusable until initViews has run.
     */
    private Button mComplete;

    @Override
    protected void initListeners() {
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((X9BeginnerGuideActivity) getActivity()).notifyPagesFinished();
                AppPreferences.getInstance().putBoolean(FeatureSwitch.BEGINNER_GUIDE_SHOWN, true);
                // When the revisit flag is set, the guide activity just finishes instead of
                // starting X9MainActivity, so no new main screen is pushed.
                if (AppPreferences.getInstance().getBoolean(FeatureSwitch.KEY_GUIDE_REVISIT)) {
                    getActivity().finish();
                } else {
                    Intent intentMain = new Intent(context, X9MainActivity.class);
                    context.startActivity(intentMain);
                    ((X9BeginnerGuideActivity) context).finish();
                }
                // Removed after either branch so a later completion, without a fresh flag, takes
                // the path to the main screen.
                AppPreferences.getInstance().remove(FeatureSwitch.KEY_GUIDE_REVISIT);
            }
        });
    }

    @Override
    public void releaseResources() {
        // Nothing to release on this page.
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_eight;
    }

    @Override
    protected void initViews(View view) {
        mComplete = (Button) view.findViewById(R.id.btn_complete);
        TextView tv_guide_eight = (TextView) view.findViewById(R.id.tv_guide_eight);
        TextView pageBottom = (TextView) view.findViewById(R.id.tv_guide_all);
        TextView tv_eight_title = (TextView) view.findViewById(R.id.tv_guide_eight_title);
        LetterSpacingTextView tv_eight_text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_eight_text1);
        // Extra spacing only on devices DeviceUtils flags: letter spacing 1 and 4 dp of added line
        // spacing converted to pixels, with multiplier 1.
        if (DeviceUtils.needsTextSpacing()) {
            tv_eight_text1.setSpacing(1);
            tv_eight_text1.setLineSpacing(dpToPx(getContext(),4),1);
        }
        FontUtils.applyFont(context.getAssets(),tv_guide_eight,pageBottom);
        FontUtils.applyFont(context.getAssets(),tv_eight_text1,mComplete);
        FontUtils.applyFont(context.getAssets(),tv_eight_title);

    }


}
