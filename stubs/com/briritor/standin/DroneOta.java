package com.briritor.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in for the X9 drone's firmware upgrade (part of DroneStandIn), the handshake group's
 * command 9: step 1 announces the image's length; the image then comes over the file link, each
 * piece acknowledged with the count received so far (flag 2); step 3 carries the image's MD5 (or
 * "force-ota"); step 4 ("ota-sys" or "ota-mcu") installs it. The drone installs only an image that
 * came whole, matched its MD5 and is made for the part named; it then takes the image's version,
 * and the MCU reports its flashing progress (control 15) on the way. An image is a header line
 * "X9-FW PART VERSION" followed by its body.
 */
class DroneOta {
    private static final int HANDSHAKE = 1;
    private static final int CONTROL = 4;
    private static final int OTA = 9;

    private final DroneStandIn drone;
    private int expectedLength = -1;
    private boolean checked;

    DroneOta(DroneStandIn drone) {
        this.drone = drone;
    }

    /** An image the drone installs as the given part (sys or mcu) and version, size bytes long. */
    static byte[] image(String part, String version, int size) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.writeBytes(("X9-FW " + part + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
        byte[] body = new byte[size - image.size()];
        new Random(version.hashCode()).nextBytes(body);
        image.writeBytes(body);
        return image.toByteArray();
    }

    void step(DroneStandIn.Request request) throws Exception {
        int type = request.u8(3);
        int value = ByteBuffer.wrap(request.payload, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String text = new String(request.payload, 8, request.payload.length - 8, StandardCharsets.UTF_8).trim();
        byte[] image = drone.getReceivedFile();
        if (type == 1) {
            expectedLength = value;
            checked = false;
            drone.reply(request, HANDSHAKE, OTA, 0, reply(1, 0));
        } else if (type == 3) {
            checked = image.length == expectedLength
                    && (text.equals(FirmwareServer.md5(image)) || "force-ota".equals(text));
            drone.reply(request, HANDSHAKE, OTA, checked ? 0 : 1, reply(3, image.length));
        } else if (type == 4) {
            String version = checked ? versionFor(image, text.replace("ota-", "")) : null;
            expectedLength = -1;
            drone.reply(request, HANDSHAKE, OTA, version != null ? 0 : 1, reply(4, image.length));
            if (version != null && text.equals("ota-sys")) {
                drone.state.sysVersion = version;
            } else if (version != null) {
                drone.push(CONTROL, 15, 0, flashProgress(50));
                drone.state.mcuVersion = version;
                drone.push(CONTROL, 15, 0, flashProgress(100));
            }
        }
    }

    /** The file link got more of the image: the count so far is acknowledged. */
    void received(int length) throws Exception {
        if (expectedLength >= 0) {
            drone.push(HANDSHAKE, OTA, 0, reply(2, length));
        }
    }

    /** The version in the image's header, when the image is made for the part. */
    private static String versionFor(byte[] image, String part) {
        String[] header = new String(image, 0, Math.min(64, image.length), StandardCharsets.UTF_8).split("\n")[0].split(" ");
        return header.length == 3 && header[0].equals("X9-FW") && header[1].equals(part) ? header[2] : null;
    }

    /** Flag, then the length, low byte first, as OtaUpdateMsg reads. */
    private static byte[] reply(int flag, int length) {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) flag).putInt(length).array();
    }

    /** The progress 51 bytes into the body, as FcUpdateMcuMsg reads. */
    private static byte[] flashProgress(int percent) {
        byte[] body = new byte[52];
        body[51] = (byte) percent;
        return body;
    }
}
