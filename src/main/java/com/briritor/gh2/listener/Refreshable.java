/*
 * One-method interface for anything that can be asked to refresh.
 */
package com.briritor.gh2.listener;

public interface Refreshable {
    void refresh();
}
