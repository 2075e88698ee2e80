/*
 * Base for Blockly programming screens. It registers the activity with the shared SessionManager
 * when created and removes it when destroyed, and it leaves the session callbacks empty for
 * subclasses to override.
 */
package com.briritor.x9.ui.activity;

import android.os.Bundle;

import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseView;
import com.google.blockly.android.AbstractBlocklyActivity;

public abstract class GraphicProgrammingActivity extends AbstractBlocklyActivity implements BaseView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so the manager drops this activity once the screen
        // is gone.
        SessionManager.getInstance().addSessionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeSessionListener(this);
    }

    @Override
    public void onSessionStart(String tag) {
    }

    @Override
    public void onDisconnected(String reason) {
    }

    @Override
    public void onStatusChanged() {
    }

}
