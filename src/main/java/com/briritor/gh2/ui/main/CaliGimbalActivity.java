package com.briritor.gh2.ui.main;

import android.support.v4.app.Fragment;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.callback.FragmentCallback;
import com.briritor.gh2.ui.calibration.CaliMainFragment;

/**
 * Gimbal calibration: shows the calibration pages, starting with the start page, and switches to
 * the page each one asks for; a page's back closes the screen.
 */
public class CaliGimbalActivity extends HostFragmentActivity implements FragmentCallback {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.gh2_activity_cali_gimbal;
    }

    @Override
    public void initData() {
    }

    @Override
    public void doTrans() {
        // The start page comes first; every later page arrives through onFragmentAttached.
        onFragmentAttached(CaliMainFragment.newInstance());
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // A finishing screen takes no new page. Allowing state loss lets a switch after the state
        // is saved go through instead of throwing.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_cali_page, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh() {
        // A page's refresh request closes the whole calibration screen.
        finish();
    }
}
