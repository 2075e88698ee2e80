package com.briritor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the web servers the app reaches (pages, firmware, statistics, account): one small
 * HTTP server on loopback. Each service adds its own handler under a path; the server keeps every
 * request body it received so a run can read back what the app sent.
 */
public class WebStandIn {
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public WebStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** The address to give the app, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers requests under path with the handler; the request body is read first and kept as
     * the exchange's "body" attribute. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            String body = readBody(exchange);
            exchange.setAttribute("body", body);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            handler.handle(exchange);
        });
    }

    /** Serves fixed content, as a plain web server serves a file. */
    public void serve(String path, String contentType, byte[] content) {
        handle(path, exchange -> reply(exchange, 200, contentType, content));
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
