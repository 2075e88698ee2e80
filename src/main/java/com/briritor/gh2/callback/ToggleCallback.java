/*
 * One-method listener that receives the new checked state of a toggle.
 */
package com.briritor.gh2.callback;

public interface ToggleCallback {
    void onCheckedChanged(boolean checked);
}
