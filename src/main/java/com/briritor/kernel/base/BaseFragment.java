package com.briritor.kernel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. onCreateView inflates getContentLayoutId(), then calls
 * bindView(view), initData() and initListeners() in that order. The host is kept in context from
 * onAttach on.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    public abstract int getContentLayoutId();

    protected abstract void bindView(View view);

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity form forwards to the Context form, so context is set whichever form the
        // framework calls.
        onAttach((Context) activity);
    }

    /** Called when the fragment is attached, with its host; subclasses override this form. */
    public void onAttach(Context context) {
        this.context = context;
    }

    /**
     * Returns the host only while attached, and null otherwise. The context field keeps the host
     * from attach time.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container: the fragment manager adds the returned view itself.
        View view = inflater.inflate(getContentLayoutId(), container, false);
        // Views are bound first, so initData and initListeners can use them.
        bindView(view);
        initData();
        initListeners();
        return view;
    }
}
