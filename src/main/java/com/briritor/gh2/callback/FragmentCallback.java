/*
 * Listener for two separate events: a support Fragment being attached, and a refresh request.
 */
package com.briritor.gh2.callback;

import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void onFragmentAttached(Fragment fragment);

    void onRefresh();
}
