/*
 * Callback for strings that MessageDispatcher's handler delivers for MSG_TEXT messages, on that
 * handler's thread.
 */
package com.briritor.kernel.dispatch;

public interface TextCallback {
    void onText(String text);
}
