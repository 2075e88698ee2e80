package com.briritor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account server's password reset (sign-in itself is not rebuilt): on a
 * WebStandIn it e-mails a six-digit code to an address (the mail is kept here, to be read back
 * with {@link #mailedCode}), checks a code against the one it issued, and sets the new password
 * when the code is right and the two entries match.
 */
public class AccountStandIn {
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Answers the account paths of ComonStaticURL on the server. */
    public static AccountStandIn register(WebStandIn web) {
        AccountStandIn account = new AccountStandIn();
        web.handle("/account/password/sendcode", exchange -> account.answer(exchange, "sendcode"));
        web.handle("/account/password/verifycode", exchange -> account.answer(exchange, "verifycode"));
        web.handle("/account/password/reset", exchange -> account.answer(exchange, "reset"));
        return account;
    }

    /** The code last e-mailed to the address, as its owner reads it; null when none was sent. */
    public synchronized String mailedCode(String email) {
        return codes.get(email);
    }

    /** The address's password, null until one is set. */
    public synchronized String password(String email) {
        return passwords.get(email);
    }

    private void answer(HttpExchange exchange, String step) throws IOException {
        JSONObject request = JSON.parseObject((String) exchange.getAttribute("body"));
        String refusal = act(step, request.getString("email"), request.getString("code"),
                request.getString("password"), request.getString("confirmPassword"));
        JSONObject reply = new JSONObject();
        reply.put("success", refusal == null);
        reply.put("reason", refusal);
        WebStandIn.reply(exchange, 200, "application/json",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Carries out the step; returns why it was refused, or null. */
    private synchronized String act(String step, String email, String code, String password, String again) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Not an e-mail address";
        }
        email = email.trim();
        if (step.equals("sendcode")) {
            codes.put(email, String.format("%06d", random.nextInt(1000000)));
            return null;
        }
        if (code == null || !code.equals(codes.get(email))) {
            return "The verification code is wrong";
        }
        if (step.equals("verifycode")) {
            return null;
        }
        if (password == null || password.length() < 8 || !password.equals(again)) {
            return "The passwords must match and have at least 8 characters";
        }
        passwords.put(email, password);
        codes.remove(email);
        return null;
    }
}
