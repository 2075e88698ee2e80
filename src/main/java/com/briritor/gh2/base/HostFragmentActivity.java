/*
 * Adds a presenter field to BaseGHTwoFragmentActivity and releases it after the base teardown in
 * onDestroy. It also gives setStatusBarColor and initView empty bodies.
 */
package com.briritor.gh2.base;

import android.content.Context;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.utils.DeviceUtils;

/**
 * GH2 FragmentActivity基类
 */
public abstract class HostFragmentActivity<T extends BasePresenter> extends BaseGHTwoFragmentActivity {
    public T basePresenter;

    @Override
    protected void setStatusBarColor() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with DeviceUtils, as BaseGHTwoActivity does; the fragment
        // activity base does not do this itself.
        Context context = DeviceUtils.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.release();
        }
    }


}
