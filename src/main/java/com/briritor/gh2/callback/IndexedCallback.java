/*
 * Listener given an item index together with that item's new selected state.
 */
package com.briritor.gh2.callback;

public interface IndexedCallback {
    void onItemChanged(int index, boolean selected);
}
