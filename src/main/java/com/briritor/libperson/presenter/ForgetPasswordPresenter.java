/*
 * Each public step builds a JSON body from its inputs and hands it to post, together with the view
 * method that should receive the result. post runs the request on the shared ThreadUtils pool and
 * sends the result back through a main-looper Handler. The steps share no state beyond the view
 * and context, so the screen decides their order. A failed request also ends in a view callback,
 * with a localized network-error text as the reason.
 */
package com.briritor.libperson.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.libperson.R;
import com.briritor.libperson.view.ForgetPasswordView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Resets a forgotten password with the account server in three steps: the server e-mails a code
 * to the account's address, checks the code, then sets the new password. Requests run off the
 * main thread; each answer goes back to the view on the main thread.
 */
public class ForgetPasswordPresenter {
    private final ForgetPasswordView view;
    private final Context context;
    /**
     * Bound to the main looper so the view is called on the UI thread, whichever pool thread made
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ForgetPasswordPresenter(ForgetPasswordView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /** Asks the server to e-mail a verification code to the address. */
    public void sendEmail(String email) {
        JSONObject body = new JSONObject();
        body.put("email", email);
        // The anonymous Answer decides which view method receives this step's result; post itself
        // doesn't know which step it is running.
        post(ComonStaticURL.getSendCodeUrl(), body, new Answer() {
            @Override
            public void deliver(boolean success, String reason) {
                view.onSendEmailResult(success, reason);
            }
        });
    }

    /** Asks the server whether the code is the one it e-mailed to the address. */
    public void verifyCode(String email, String code) {
        JSONObject body = new JSONObject();
        body.put("email", email);
        body.put("code", code);
        post(ComonStaticURL.getVerifyCodeUrl(), body, new Answer() {
            @Override
            public void deliver(boolean success, String reason) {
                view.onVerifyCodeResult(success, reason);
            }
        });
    }

    /** Sets the account's new password; the server checks the code again. */
    public void resetPassword(String email, String code, String password, String passwordAgain) {
        JSONObject body = new JSONObject();
        body.put("email", email);
        body.put("code", code);
        body.put("password", password);
        body.put("confirmPassword", passwordAgain);
        post(ComonStaticURL.getResetPasswordUrl(), body, new Answer() {
            @Override
            public void deliver(boolean success, String reason) {
                view.onResetPasswordResult(success, reason);
            }
        });
    }

    /**
     * Returns at once; the view is called later on the main thread, never from inside this call.
     */
    private void post(final String url, final JSONObject body, final Answer answer) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                String reason;
                try {
                    // Any reply that doesn't parse as JSON, or a read that fails, lands in the
                    // catch below. A missing success field reads as false and a missing reason as
                    // null, so {"success":false,"reason":"code expired"} reaches the view as
                    // (false, "code expired").
                    JSONObject reply = JSON.parseObject(request(url, body.toJSONString()));
                    success = reply.getBooleanValue("success");
                    reason = reply.getString("reason");
                } catch (IOException | RuntimeException e) {
                    success = false;
                    // Connection, timeout and parse failures all give the view the same localized
                    // text instead of the exception message.
                    reason = context.getString(R.string.login_network_error);
                }
                // success and reason are assigned on two paths, so they aren't effectively final;
                // these copies let the Runnable below capture them.
                final boolean result = success;
                final String why = reason;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.deliver(result, why);
                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread while connecting, writing and reading; post only calls it from the
     * pool.
     */
    private static String request(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 s to connect and 10 s for each read, so a stalled server ends in an
            // IOException and the network-error answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The try-with-resources closes the request stream before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more is read from the error stream, so a refusal body is still
            // parsed for its reason. If that stream is null, the read throws and post reports a
            // network error.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, and the loop stops on any count that isn't
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Runs whether the exchange succeeded or threw, so the connection isn't left open.
            connection.disconnect();
        }
    }

    /**
     * A one-method callback, so post can deliver to a different view method for each step.
     */
    private interface Answer {
        void deliver(boolean success, String reason);
    }
}
