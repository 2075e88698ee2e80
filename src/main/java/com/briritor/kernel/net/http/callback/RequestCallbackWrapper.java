package com.briritor.kernel.net.http.callback;

/**
 * Turns the outcome of one HTTP request into a ResultCallback's: a reply with a 2xx status hands
 * its body to onSuccess; any other status, or a request that got no reply, goes to onFailure.
 */
public class RequestCallbackWrapper {
    private final ResultCallback callback;

    public RequestCallbackWrapper(ResultCallback callback) {
        this.callback = callback;
    }

    public void onResponse(int status, String body) {
        // Only 200 to 299 count as success, so a 3xx reply is a failure.
        if (status >= 200 && status < 300) {
            callback.onSuccess(body);
        } else {
            // A failure from a status carries this String; one from onError carries the Exception
            // itself.
            callback.onFailure("HTTP " + status + ": " + body);
        }
    }

    public void onError(Exception error) {
        callback.onFailure(error);
    }
}
