/*
 * Adds a presenter field to BaseGHTwoActivity and releases it after the base teardown in
 * onDestroy; initParams and setListeners are left empty for subclasses.
 */
package com.briritor.gh2.base;

import com.briritor.kernel.base.BasePresenter;

/**
 * GH2 activity基类
 */
public abstract class HostActivity<T extends BasePresenter> extends BaseGHTwoActivity {
    public T basePresenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.release();
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListeners() {

    }
}
