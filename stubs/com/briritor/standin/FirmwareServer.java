package com.briritor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the firmware server, one service of the WebStandIn: firmware/list.json lists the
 * firmware it offers (the fields the app's UpfirewareDto reads, with the file's MD5 as fileEncode)
 * and firmware/files/NAME serves each file.
 */
public class FirmwareServer {
    private final List<JSONObject> offers = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public FirmwareServer(WebStandIn web) {
        web.handle("/firmware/list.json", exchange -> WebStandIn.reply(exchange, 200, "application/json", list()));
        web.handle("/firmware/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring("/firmware/files/".length()));
            WebStandIn.reply(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        });
    }

    /** A server offering the X9 system and MCU images one step newer than the stand-in drone's. */
    public static FirmwareServer withX9Updates(WebStandIn web) throws Exception {
        FirmwareServer server = new FirmwareServer(web);
        server.offer("X9-MCU", 13, 0, 14, "Steadier hovering", DroneOta.image("mcu", "1.0.14", 20000));
        server.offer("X9-SYS", 0, 4, 1060, "Sharper photos", DroneOta.image("sys", "1.0.1060", 20000));
        return server;
    }

    public synchronized void offer(String sysName, int type, int model, int logicVersion, String updateContent, byte[] file)
            throws Exception {
        JSONObject offer = new JSONObject();
        offer.put("sysName", sysName);
        offer.put("type", type);
        offer.put("model", model);
        offer.put("logicVersion", logicVersion);
        offer.put("updateContent", updateContent);
        offer.put("fileEncode", md5(file));
        offer.put("fileSize", file.length);
        offer.put("forceSign", "0");
        offer.put("forceOta", "0");
        offers.add(offer);
        files.put(sysName, file);
    }

    /** From now on serves the file with its last byte changed, as a broken upload would leave it. */
    public void damage(String sysName) {
        byte[] file = files.get(sysName).clone();
        file[file.length - 1] ^= 1;
        files.put(sysName, file);
    }

    /** The file served under the name. */
    public byte[] file(String sysName) {
        return files.get(sysName);
    }

    private synchronized byte[] list() {
        return JSON.toJSONString(offers).getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
