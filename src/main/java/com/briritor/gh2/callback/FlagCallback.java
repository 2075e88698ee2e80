/*
 * One-method listener that is told the new enabled state whenever it is reported.
 */
package com.briritor.gh2.callback;

public interface FlagCallback {
    void onEnabledChanged(boolean enabled);
}
