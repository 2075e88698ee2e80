/*
 * Shows the wrapped view only while none of three independent lock flags is set. Each synchronized
 * setter stores its flag and recomputes visibility. For example, clearing the menu lock leaves the
 * view hidden while the panel or busy lock is still set.
 */
package com.briritor.x9.presenter;

import android.view.View;

public class VisibilityController {
    private View view;
    private boolean menuLocked;
    private boolean panelLocked;
    private boolean busyLocked;

    public VisibilityController(View view) {
        this.view = view;
    }

    private void updateVisibility() {
        if (menuLocked || panelLocked || busyLocked) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public synchronized void setPanelLocked(boolean locked) {
        this.panelLocked = locked;
        updateVisibility();
    }

    public synchronized void setMenuLocked(boolean locked) {
        this.menuLocked = locked;
        updateVisibility();
    }

    public synchronized void setBusyLocked(boolean blocked) {
        this.busyLocked = blocked;
        updateVisibility();
    }
}
