/*
 * Reports progress as an int, then a final success flag with error text.
 */
package com.briritor.x9.c.callback;

public interface ResultListener {
    void onProgress(int progress);
    void onResult(boolean result,String error);
}
