package com.briritor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the X9 drone's memory card and the media server the drone runs on it (part of
 * DroneStandIn), on the drone's address, port 8080 (the app's SelectionManager.CARD_PORT):
 * <ul>
 * <li>GET /DCIM lists the card, one line a file: name, size, thumbnail size, time taken in
 * milliseconds, separated by tabs.</li>
 * <li>GET /DCIM/name sends the file; a "Range: bytes=N-" request gets the bytes from N on (206).
 * GET /THUMB/name sends the thumbnail of the file (a video's under its name with .jpg).</li>
 * <li>The delete command (data group, command 0x11, the file's name) removes a file
 * (DroneStandIn).</li>
 * </ul>
 * Photos are small pictures of one colour; videos are bytes only.
 */
public class DroneCard {
    public static final int PORT = 8080;

    /** One file on the card. */
    private static class CardFile {
        final byte[] content;
        final byte[] thumbnail;
        final long time;

        CardFile(byte[] content, byte[] thumbnail, long time) {
            this.content = content;
            this.thumbnail = thumbnail;
            this.time = time;
        }
    }

    private final Map<String, CardFile> files = new LinkedHashMap<>();
    private final HttpServer server;

    DroneCard(String host) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
        server.createContext("/DCIM", this::serveCard);
        server.createContext("/THUMB/", this::serveThumbnail);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /** A photo taken at the given time: a picture of one colour, the thumbnail a smaller one. */
    public synchronized void addPhoto(String name, long time) {
        files.put(name, new CardFile(picture(320, 180, time), picture(64, 36, time), time));
    }

    /** A video of the given length in bytes, with its thumbnail picture. */
    public synchronized void addVideo(String name, int size, long time) {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        files.put(name, new CardFile(content, picture(64, 36, time), time));
    }

    public synchronized byte[] getFile(String name) {
        CardFile file = files.get(name);
        return file == null ? null : file.content;
    }

    synchronized void clear() {
        files.clear();
    }

    public synchronized boolean delete(String name) {
        return files.remove(name) != null;
    }

    private static byte[] picture(int width, int height, long seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int colour = (int) (seed * 2654435761L) & 0xFFFFFF;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serveCard(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/DCIM") || path.equals("/DCIM/")) {
            StringBuilder list = new StringBuilder();
            synchronized (this) {
                for (Map.Entry<String, CardFile> entry : files.entrySet()) {
                    CardFile file = entry.getValue();
                    list.append(entry.getKey()).append('\t').append(file.content.length).append('\t')
                            .append(file.thumbnail.length).append('\t').append(file.time).append('\n');
                }
            }
            send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8), 0);
            return;
        }
        byte[] content = getFile(path.substring("/DCIM/".length()));
        if (content == null) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            long start = Long.parseLong(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
            send(exchange, 206, content, (int) start);
        } else {
            send(exchange, 200, content, 0);
        }
    }

    private void serveThumbnail(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/THUMB/".length());
        byte[] thumbnail = null;
        synchronized (this) {
            for (Map.Entry<String, CardFile> entry : files.entrySet()) {
                if (entry.getKey().replace(".mp4", ".jpg").equals(name)) {
                    thumbnail = entry.getValue().thumbnail;
                }
            }
        }
        send(exchange, thumbnail == null ? 404 : 200, thumbnail == null ? new byte[0] : thumbnail, 0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, int from) throws IOException {
        exchange.sendResponseHeaders(status, body.length - from == 0 ? -1 : body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }
}
