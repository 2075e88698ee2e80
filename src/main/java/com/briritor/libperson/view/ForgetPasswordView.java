package com.briritor.libperson.view;

/**
 * The forgotten-password screen as its presenter sees it: the account server's answer to each
 * step, with the server's reason when it refuses.
 */
public interface ForgetPasswordView {

    /**
     * Each callback runs on the main thread; reason may be null.
     */
    void onSendEmailResult(boolean success, String reason);

    void onVerifyCodeResult(boolean success, String reason);

    void onResetPasswordResult(boolean success, String reason);
}
