package com.briritor.x9.view;

/**
 * The camera settings screen as CameraPresenter sees it: the drone's status arrived, a TF card
 * deletion's result, whether the camera records, and a command that got no reply.
 */
public interface ICameraSettingView {
    void refreshTfDeleteState();

    void onTfCardDeleteResult(boolean isSuccess);

    void onCameraConnected(boolean recording);

    /**
     * group and what identify the command that got no reply.
     */
    void onCommandFailed(int group, int what);
}
