/*
 * Local-media page of the album. It selects the local presenter and layout, and refreshMedia
 * reloads the list once the presenter exists.
 */
package com.briritor.x9.settings;

import android.view.View;

import com.briritor.x9.R;

public class LocalMediaFragment extends BaseMediaFragment {
    @Override
    int getMediaLayoutId() {
        return R.layout.x9_fragment_local_media;
    }

    public void refreshMedia() {
        if (presenter != null) {
            this.presenter.reloadData();
        }
    }


    @Override
    boolean usesCameraPresenter() {
        return false;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the base class inflates getMediaLayoutId itself.
        return 0;
    }
}
