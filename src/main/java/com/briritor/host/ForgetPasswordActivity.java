/*
 * Hosts the forgotten-password fragment in the content container and turns back presses into steps
 * back through its stages.
 */
package com.briritor.host;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.briritor.libperson.ui.me.login.ForgetPasswordFragment;

/**
 * Shows the account module's forgotten-password form; back steps back through the form's stages
 * before leaving, and a confirmed reset closes the screen.
 */
public class ForgetPasswordActivity extends FragmentActivity implements ForgetPasswordFragment.ResetCallback {
    private ForgetPasswordFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment into the content
        // container, so it is looked up first and added only when absent, which avoids a second
        // copy.
        fragment = (ForgetPasswordFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new ForgetPasswordFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onPasswordReset() {
        Toast.makeText(this, R.string.login_reset_password_success, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only at the e-mail stage; at any later stage it returns one
        // stage.
        if (fragment.getStage() == ForgetPasswordFragment.Stage.EMAIL) {
            super.onBackPressed();
        } else {
            fragment.goBackStage();
        }
    }
}
