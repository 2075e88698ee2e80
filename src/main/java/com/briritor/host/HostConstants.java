package com.briritor.host;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ThreadUtils;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the host knows of the devices' firmware: the versions the devices reported (the X9's
 * flight-controller, MCU and system texts, the GH2's gimbal and handle numbers, and each system's
 * LocalFwEntity), and the firmware the firmware server offers. The server's list
 * (ComonStaticURL's base address + firmware/list.json, the UpfirewareDto fields in JSON) is fetched
 * in the background on the first call, and again when the base address changes; each file the phone
 * does not yet have whole (its MD5 is not the list's fileEncode) is downloaded from
 * firmware/files/NAME to PathUtils.getFirmwarePath(NAME). The list reads empty until that is done.
 */
public class HostConstants {
    private static final List<LocalFwEntity> localFwEntitys = new CopyOnWriteArrayList<>();
    private static List<UpfirewareDto> firmwareDetail = new ArrayList<>();
    private static String firmwareServer;
    private static String fcVersion;
    private static String mcuVersion;
    private static String sysVersion;
    private static int cloudVersion;
    private static int handVersion;

    /** Keeps a system's reported firmware, in place of what was kept for the same system. */
    public static void saveLocalFirmware(LocalFwEntity entity) {
        // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop does not
        // throw. Every kept entry with the same type and model is dropped.
        for (LocalFwEntity kept : localFwEntitys) {
            if (kept.getType() == entity.getType() && kept.getModel() == entity.getModel()) {
                localFwEntitys.remove(kept);
            }
        }
        localFwEntitys.add(entity);
    }

    public static List<LocalFwEntity> getLocalFwEntitys() {
        return localFwEntitys;
    }

    public static void clearLocalFwEntitys() {
        localFwEntitys.clear();
    }

    /**
     * Synchronized so the server check and the reset run together. The list returned is empty
     * until the fetch ends. It is then replaced, not filled, so a list a caller already holds
     * stays empty.
     */
    public static synchronized List<UpfirewareDto> getFirmwareDetail() {
        final String server = ComonStaticURL.getBaseUrl();
        // A changed base address starts a new fetch. An older fetch's result is discarded when it
        // ends, because its server no longer matches.
        if (!server.equals(firmwareServer)) {
            firmwareServer = server;
            firmwareDetail = new ArrayList<>();
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchFirmware(server);
                }
            });
        }
        return firmwareDetail;
    }

    private static void fetchFirmware(String server) {
        try {
            // Any IOException, for the list or for one file, leaves the list empty and lets the
            // next call fetch again. Files written before the failure stay on disk.
            String text = new String(download(server + "firmware/list.json"), StandardCharsets.UTF_8);
            List<UpfirewareDto> list = JSON.parseArray(text, UpfirewareDto.class);
            for (UpfirewareDto firmware : list) {
                File file = new File(PathUtils.getFirmwarePath(firmware.getSysName()));
                // A file whose MD5 already matches is not downloaded again. The case of the hex
                // text does not matter.
                if (!firmware.getFileEncode().equalsIgnoreCase(PathUtils.getFileMd5(file))) {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // The whole file is held in memory, then written over whatever was there.
                        out.write(download(server + "firmware/files/" + firmware.getSysName()));
                    }
                }
            }
            // The list is published only after every file is in place, and only if the base
            // address is still the one fetched from.
            synchronized (HostConstants.class) {
                if (server.equals(firmwareServer)) {
                    firmwareDetail = list;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (HostConstants.class) {
                // Asked again on the next call.
                if (server.equals(firmwareServer)) {
                    firmwareServer = null;
                }
            }
        }
    }

    private static byte[] download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each limit is 10000 ms, for the connect and for each read. A timeout comes out as an
        // IOException, which fetchFirmware handles like any other failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    public static String getFcVersion() {
        return fcVersion;
    }

    public static void setFcVersion(String version) {
        fcVersion = version;
    }

    public static String getMcuVersion() {
        return mcuVersion;
    }

    public static void setMcuVersion(String version) {
        mcuVersion = version;
    }

    public static String getSysVersion() {
        return sysVersion;
    }

    public static void setSysVersion(String version) {
        sysVersion = version;
    }

    public static int getCloudVersion() {
        return cloudVersion;
    }

    public static void setCloudVersion(int version) {
        cloudVersion = version;
    }

    public static int getHandVersion() {
        return handVersion;
    }

    public static void setHandVersion(int version) {
        handVersion = version;
    }
}
