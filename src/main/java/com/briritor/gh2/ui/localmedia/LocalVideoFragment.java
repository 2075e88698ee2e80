/*
 * Video variant of the local media fragment. It turns photo mode off, uses the same layout as the
 * photo variant and leaves the base hooks empty. closePresenter detaches the presenter's receiver
 * callbacks when a presenter exists.
 */
package com.briritor.gh2.ui.localmedia;

import android.view.View;

import com.briritor.gh2.R;

public class LocalVideoFragment extends LocalMediaFragment {

    @Override
    int getLayoutId() {
        return R.layout.gh2_fragment_local_media;
    }

    @Override
    boolean isPhotoMode() {
        return false;
    }

    public void closePresenter(){
        if(presenter!=null) presenter.unregisterReceiverCallbacks();

    }

    @Override
    protected void bindView(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }
}
