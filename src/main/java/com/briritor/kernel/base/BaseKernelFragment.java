package com.briritor.kernel.base;

import android.view.View;

/**
 * A BaseFragment whose layout is getLayoutId() and whose views are looked up in initViews(view).
 */
public abstract class BaseKernelFragment extends BaseFragment {

    public abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public int getContentLayoutId() {
        // Only renames the base's layout hook.
        return getLayoutId();
    }

    @Override
    protected void bindView(View view) {
        // Only renames the base's view-binding hook.
        initViews(view);
    }
}
