/*
 * Photo variant of the local media fragment. It turns photo mode on, uses the shared local-media
 * layout and leaves the base fragment hooks empty. closePresenter detaches the presenter's
 * receiver callbacks when a presenter exists.
 */
package com.briritor.gh2.ui.localmedia;

import android.view.View;

import com.briritor.gh2.R;

public class LocalPhotoFragment extends LocalMediaFragment {
    @Override
    boolean isPhotoMode() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.gh2_fragment_local_media;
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
