/*
 * Runs the first-launch guide as a full-screen pager of eight guide fragments, with a row of
 * indicator buttons that follows the selected page. initData builds the fragment list, hands it to
 * the pager adapter and the indicator, and wires the page listener and the skip text. Skipping
 * marks the guide as shown and lets every fragment release its resources. It then either just
 * closes, when the revisit flag is set, or opens the main screen, and in both cases it clears the
 * revisit flag.
 */
package com.briritor.x9.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SimpleFragmentAdapter;
import com.briritor.x9.beginnerguide.BaseGuideFragment;
import com.briritor.x9.beginnerguide.GuideEightFragment;
import com.briritor.x9.beginnerguide.GuideFiveFragment;
import com.briritor.x9.beginnerguide.GuideFourFragment;
import com.briritor.x9.beginnerguide.GuideOneFragment;
import com.briritor.x9.beginnerguide.GuideSevenFragment;
import com.briritor.x9.beginnerguide.GuideSixFragment;
import com.briritor.x9.beginnerguide.GuideThreeFragment;
import com.briritor.x9.beginnerguide.GuideTwoFragment;
import com.briritor.x9.view.X9SelectButtonView;

import java.util.ArrayList;
import java.util.List;

public class X9BeginnerGuideActivity extends X9BaseActivity {

    private SimpleFragmentAdapter guideAdapter;
    private ViewPager viewPager;
    List<Fragment> fragments;
    private X9SelectButtonView selectButtonView;
    private TextView skipText;

    /**
     * Looks the pager up once and caches it, so all of initData's calls reach the same view; it
     * returns null only if the layout lacks the id.
     */
    public ViewPager getViewPager() {
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }
        return viewPager;
    }

    /**
     * API 12 through 18 take the first branch. API 19 and up hide the navigation and status bars
     * with the sticky immersive flag, so a swipe shows them only briefly. API 11 and below are
     * left unchanged.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Every entry in fragments must be a BaseGuideFragment, because the cast throws on any other
     * Fragment. The list must also exist, so this only works after initData has run.
     */
    public void notifyPagesFinished() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseGuideFragment fra = (BaseGuideFragment) fragments.get(i);
            fra.releaseResources();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_beginner_guide;
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    @Override
    public void initData() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
        // The order of the adds is the page order: index 0 is GuideOneFragment and index 7 is
        // GuideEightFragment.
        fragments = new ArrayList<>();
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideTwoFragment());
        fragments.add(new GuideThreeFragment());
        fragments.add(new GuideFourFragment());
        fragments.add(new GuideFiveFragment());
        fragments.add(new GuideSixFragment());
        fragments.add(new GuideSevenFragment());
        fragments.add(new GuideEightFragment());
        selectButtonView = findViewById(R.id.select_btn_view);
        // The indicator gets one button per page, eight here, and starts on position 0 to match
        // setCurrentItem(0) below.
        selectButtonView.setButtonCount(fragments.size());
        selectButtonView.setProductPositon(0);
        guideAdapter = new SimpleFragmentAdapter(getSupportFragmentManager(), fragments);
        getViewPager().setAdapter(guideAdapter);
        //set the overscroll mode to never
        getViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getViewPager().setCurrentItem(0);
        getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.log("X9BeginnerGuideActivity", "onPageSelected:" + position);
                // Keeps the indicator in step with swipes; selecting page 3 highlights indicator
                // position 3.
                selectButtonView.setProductPositon(position);

            }

            @Override
            public void onPageScrollStateChanged(int position) {
                LogUtil.log("X9BeginnerGuideActivity", "position:" + position);

            }
        });
        skipText = findViewById(R.id.tv_newhand_skip);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the navigation branch, so the guide counts as shown whichever path
                // is taken.
                AppPreferences.getInstance().putBoolean(FeatureSwitch.BEGINNER_GUIDE_SHOWN, true);
                notifyPagesFinished();
                // With the revisit flag set the screen just closes. Without it, the main screen is
                // started with a fade in and fade out before this one finishes.
                if (AppPreferences.getInstance().getBoolean(FeatureSwitch.KEY_GUIDE_REVISIT)) {
                    finish();
                } else {
                    Intent intent = new Intent(mContext, X9MainActivity.class);
                    mContext.startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                // Runs after either branch because finish() does not return early, so the revisit
                // flag lasts for one pass through the guide only.
                AppPreferences.getInstance().remove(FeatureSwitch.KEY_GUIDE_REVISIT);
            }
        });
        // Applied last so the font reaches every view inflated and looked up above.
        FontUtils.applyFont(getAssets(), getWindow().getDecorView());
    }

    @Override
    public void doTrans() {

    }

}
