/*
 * The three submit methods differ only in the path appended to the statistics base address. post
 * opens one HttpURLConnection per batch, writes the whole list as fastjson output, and reads the
 * reply whatever its status. The work blocks the caller, so it must run off Android's main thread.
 * An IOException goes to callback.onError; any completed exchange, error statuses included, goes
 * to callback.onResponse.
 */
package com.briritor.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.net.http.callback.RequestCallbackWrapper;
import com.briritor.network.entity.DataStatistics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Uploads usage records to the statistics server (ComonStaticURL.getStatisticsUrl()): each batch
 * is POSTed as a JSON array to the path of its kind, on the calling thread, and the reply goes to
 * the given callback.
 */
public class DataStatisticsManager {

    /**
     * The context isn't kept, and the instance holds no state between uploads.
     */
    public DataStatisticsManager(Context context) {
    }

    public void submitX9flyTime(List<DataStatistics> records, RequestCallbackWrapper callback) {
        post("x9/flyTime", records, callback);
    }

    public void submitX9UseRecord(List<DataStatistics> records, RequestCallbackWrapper callback) {
        post("x9/useRecord", records, callback);
    }

    public void submitGh2UseRecord(List<DataStatistics> records, RequestCallbackWrapper callback) {
        post("gh2/useRecord", records, callback);
    }

    /**
     * status and body are set only inside the try. onResponse therefore runs after the connection
     * is closed and outside the catch, so onError and onResponse are never both called for one
     * upload.
     */
    private void post(String path, List<DataStatistics> records, RequestCallbackWrapper callback) {
        int status;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ComonStaticURL.getStatisticsUrl() + path).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // An empty list is sent as [].
                    out.write(JSON.toJSONString(records).getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                // A status of 400 or more is not treated as a failure here: its body comes from
                // the error stream and goes to onResponse with the status, for the caller to
                // judge.
                body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onResponse(status, body);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the server sends no body; that case gives an empty
        // string instead of failing.
        if (in == null) {
            return "";
        }
        // Closes the stream the caller passed in once it has been drained.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end of the stream, which stops the loop.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
