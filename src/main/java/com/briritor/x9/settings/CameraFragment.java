/*
 * Camera-media page of the album. It picks the camera presenter and its own layout, resumes the
 * presenter on each onResume, and lets the host leave edit mode, close an open delete dialog or
 * reload the camera list.
 */
package com.briritor.x9.settings;

import android.view.View;

import com.briritor.x9.R;

public class CameraFragment extends BaseMediaFragment {

    @Override
    int getMediaLayoutId() {
        return R.layout.x9_fragment_camera;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter already exists here, because onCreateView runs before onResume.
        presenter.resume();
    }

    @Override
    protected void initData() {

    }

    public void dismissDialogs() {
        bottomBar.setVisibility(View.GONE);
        presenter.setEditMode(false);

        if (dialogManager != null && dialogManager.getDialog() != null && dialogManager.getDialog().isShowing())
            dialogManager.getDialog().dismiss();
    }

    public void reloadMedia() {
        this.presenter.reloadData();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    boolean usesCameraPresenter() {
        return true;
    }
}
