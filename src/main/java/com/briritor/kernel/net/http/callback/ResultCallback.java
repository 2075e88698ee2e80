package com.briritor.kernel.net.http.callback;

/**
 * Told the outcome of one HTTP request: the reply's body, or why there is none.
 */
public interface ResultCallback {
    void onSuccess(Object result);

    /**
     * A status-and-body String or an Exception, depending on how the request failed.
     */
    void onFailure(Object error);
}
