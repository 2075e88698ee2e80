package com.briritor.standin;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the X9 drone, which can't be had: a small server on a loopback address that speaks
 * the drone's side of the app's protocol, from its own state (DroneState).
 * <ul>
 * <li>UDP port 7088: the project's frames (Frame, FrameDecoder, CRC). A payload is group, command,
 * type, then the body. A reply carries in its header the sequence number of the command it
 * answers; frames the drone sends on its own carry PUSH_SEQUENCE, which no command has (the app
 * numbers them below 0x5000). Payloads go plain (header encrypt flag 0) until the key exchange
 * (DroneHandshake, handshake group, command 11, always plain) has finished, and AES-encrypted
 * (flag 1) after it. A type other than 0 in a key-exchange reply refuses the app.</li>
 * <li>Once the app subscribes (handshake group, command 16) the drone reports its system info
 * (mode, battery, flags) and its signal every 200 ms. Versions, flight state and camera status
 * answer the app's requests. Take-off and land change the mode; settings are kept (the
 * settings screens' ones in DroneSettings). The flight screen's commands act on the drone: flips
 * and headless flight in the air, the camera's set-up, photos and recordings (files on its card),
 * the stick mode and the infrared shooting game.</li>
 * <li>TCP port 7089: the file link; the bytes the app sends on a connection are kept as the file
 * received, piece by piece, and a firmware upgrade (DroneOta) hears of each piece.</li>
 * <li>TCP port 8080: the memory card's media server (DroneCard); the delete command (data group,
 * command 0x11) removes a file from the card, the erase (handshake group, command 12) every
 * file.</li>
 * </ul>
 * Start with {@link #start()}, point the app's DroneAddress.host at {@link #getHost()}, and
 * {@link #stop()} when done.
 */
public class DroneStandIn {
    public static final int CONTROL_PORT = 7088;
    public static final int FILE_PORT = 7089;
    public static final int PUSH_SEQUENCE = 0xFFFFFF;
    static final int HANDSHAKE = 1;
    static final int DATA = 2;
    static final int CONTROL = 4;

    /** Acts on one command: the request's body starts at offset 3 of its payload. */
    interface CommandHandler {
        void handle(Request request) throws Exception;
    }

    /** One command received from the app. */
    static class Request {
        final int sequence;
        final byte[] payload;
        final SocketAddress from;

        Request(int sequence, byte[] payload, SocketAddress from) {
            this.sequence = sequence;
            this.payload = payload;
            this.from = from;
        }

        int u8(int offset) {
            return offset < payload.length ? payload[offset] & 0xFF : 0;
        }
    }

    public final DroneState state = new DroneState();
    public final DroneSettings settings = new DroneSettings(this);
    private final DroneOta ota = new DroneOta(this);
    public final DroneCard card;
    private final Map<Integer, CommandHandler> handlers = new HashMap<>();
    private final FrameDecoder decoder = new FrameDecoder();
    private final KeyPair keys;
    private final String host;
    private final DatagramSocket control;
    private final ServerSocket fileServer;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private DroneHandshake handshake;
    private SocketAddress client;
    private boolean subscribed;
    private int bytesIn;
    private int bytesOut;
    private byte[] receivedFile = new byte[0];
    private volatile boolean running = true;
    private int lastFlipSequence = -1;

    private DroneStandIn(String host, DatagramSocket control, ServerSocket fileServer) throws Exception {
        this.host = host;
        this.control = control;
        this.fileServer = fileServer;
        this.card = new DroneCard(host);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        registerHandlers();
    }

    /**
     * Starts a drone on the first loopback address (127.0.0.1, then 127.0.0.2, ...) whose control
     * and file ports are free, so that several runs on one machine do not meet.
     */
    public static DroneStandIn start() throws Exception {
        for (int last = 1; last < 255; last++) {
            String host = "127.0.0." + last;
            DatagramSocket control = null;
            ServerSocket fileServer = new ServerSocket();
            try {
                control = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), CONTROL_PORT));
                fileServer.bind(new InetSocketAddress(InetAddress.getByName(host), FILE_PORT));
                DroneStandIn drone = new DroneStandIn(host, control, fileServer);
                drone.run();
                return drone;
            } catch (IOException busy) {
                fileServer.close();
                if (control != null) {
                    control.close();
                }
            }
        }
        throw new IOException("no free loopback address for the drone stand-in");
    }

    public String getHost() {
        return host;
    }

    public synchronized byte[] getReceivedFile() {
        return receivedFile;
    }

    public void stop() {
        running = false;
        card.stop();
        clock.shutdownNow();
        control.close();
        try {
            fileServer.close();
        } catch (IOException ignored) {
        }
    }

    private void run() {
        thread("drone-control", this::receiveCommands);
        thread("drone-files", this::acceptFiles);
        clock.scheduleAtFixedRate(this::report, 200, 200, TimeUnit.MILLISECONDS);
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void receiveCommands() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                control.receive(packet);
            } catch (IOException closed) {
                return;
            }
            synchronized (this) {
                bytesIn += packet.getLength();
                for (int i = 0; i < packet.getLength(); i++) {
                    Frame frame = decoder.decode(buffer[i] & 0xFF);
                    if (frame != null) {
                        onFrame(frame, packet.getSocketAddress());
                    }
                }
            }
        }
    }

    private void onFrame(Frame frame, SocketAddress from) {
        byte[] payload = frame.buffer.toByteArray();
        byte[] plain = handshake == null ? null : handshake.decrypt(payload);
        Request request = new Request(frame.getHeader().getSequence(), plain == null ? payload : plain, from);
        if (request.payload.length < 3) {
            return;
        }
        CommandHandler handler = handlers.get(request.u8(0) << 8 | request.u8(1));
        if (handler == null) {
            return;
        }
        client = from;
        try {
            handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The drone's answers, by group and command. */
    private void registerHandlers() {
        on(HANDSHAKE, 11, this::exchangeKeys);
        on(HANDSHAKE, 16, request -> subscribed = true);
        on(HANDSHAKE, 6, request -> reply(request, HANDSHAKE, 6, 0));
        on(HANDSHAKE, 8, request -> reply(request, HANDSHAKE, 8, 0, uavStatus()));
        on(HANDSHAKE, 9, ota::step);
        on(HANDSHAKE, 18, request -> reply(request, HANDSHAKE, 18, 0, text(state.sysVersion)));
        on(CONTROL, 16, request -> reply(request, CONTROL, 16, 0, text(state.mcuVersion)));
        on(CONTROL, 19, request -> reply(request, CONTROL, 19, 0, text(state.fcVersion)));
        on(CONTROL, 1, this::steerAndConfigure);
        on(CONTROL, 8, this::flightAction);
        on(CONTROL, 12, request -> {
            state.byteSettings.put(12, request.u8(3));
            reply(request, CONTROL, 12, 0);
        });
        on(CONTROL, 17, this::remoteMode);
        on(CONTROL, 22, this::floatSetting);
        on(CONTROL, 9, this::flip);
        on(DATA, 0x12, request -> reply(request, DATA, 0x12, 0, cameraStatus()));
        registerFlightHandlers();
        settings.register();
        on(DATA, 0x11, request -> reply(request, DATA, 0x11, card.delete(new String(request.payload, 3,
                request.payload.length - 3, StandardCharsets.UTF_8)) ? 0 : 1, new byte[81]));
        on(HANDSHAKE, 12, this::eraseCard);
    }

    /** The card's erase (handshake group, command 12): every file goes; type 0 tells it is done. */
    private void eraseCard(Request request) throws Exception {
        state.cardFiles.clear();
        card.clear();
        reply(request, HANDSHAKE, 12, 0);
    }

    /**
     * The flight screen's commands: the shooting game, and the camera (start-up, photo, recording
     * start and end; its preview, photo and video parameters are in DroneSettings).
     */
    private void registerFlightHandlers() {
        on(CONTROL, 20, this::fireInfrared);
        on(HANDSHAKE, 19, request -> {
            state.shootMode = request.u8(3) == 1;
            state.playerId = request.u8(4) | request.u8(5) << 8;
            reply(request, HANDSHAKE, 19, 0);
        });
        on(DATA, 1, request -> {
            if (state.recordStatus == DroneState.CAMERA_STARTING) {
                state.recordStatus = DroneState.CAMERA_NO_PREVIEW;
            }
            reply(request, DATA, 1, 0, (byte) 0);
        });
        on(DATA, 5, request -> {
            boolean ready = state.recordStatus == DroneState.CAMERA_READY;
            if (ready) {
                card.addPhoto(state.takePhoto(), System.currentTimeMillis());
            }
            reply(request, DATA, 5, ready ? 0 : 1, (byte) 0, (byte) 0);
        });
        on(DATA, 3, request -> reply(request, DATA, 3, state.startRecording() ? 0 : 1, (byte) 0));
        on(DATA, 4, request -> {
            String video = state.stopRecording();
            if (video != null) {
                // The video's bytes: 4 KB a second recorded, 4 KB at least.
                card.addVideo(video, 4096 * Math.max(1, state.recordingSeconds), System.currentTimeMillis());
            }
            reply(request, DATA, 4, video != null ? 0 : 1, (byte) 0);
        });
    }

    /**
     * The control frame: the sticks, then the settings word (height limit in the low byte, bit 0
     * of the high byte asks for headless flight, which the drone flies only in the air) and the
     * sensitivity.
     */
    void steerAndConfigure(Request request) throws Exception {
        steer(request);
        int settings = ByteBuffer.wrap(request.payload, 3 + 12, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        state.headless = state.isFlying() && (settings & 0x100) != 0;
    }

    /** The stick mode: 0xFF asks for the kept one, any other value sets it. */
    private void remoteMode(Request request) throws Exception {
        if (request.u8(3) != 0xFF) {
            state.byteSettings.put(17, request.u8(3));
        }
        reply(request, CONTROL, 17, 0, (byte) (int) state.byteSettings.getOrDefault(17, 0));
    }

    /** An infrared shot, carrying the shooter's id; answered, like the sticks, with the signal. */
    private void fireInfrared(Request request) throws Exception {
        if (state.shootMode) {
            state.shots++;
        }
        reply(request, CONTROL, 20, 0, signal());
    }

    void on(int group, int command, CommandHandler handler) {
        handlers.put(group << 8 | command, handler);
    }

    /**
     * Key exchange step by step: the body is 128 data bytes, the step (1 public key, 2 session
     * key, 3 finish) and the piece's index. Each step is answered with the same step.
     */
    private void exchangeKeys(Request request) throws Exception {
        byte[] data = Arrays.copyOfRange(request.payload, 3, 3 + DroneHandshake.PIECE_SIZE);
        int step = request.u8(131);
        int index = request.u8(132);
        if (step == 1) {
            if (index == 0) {
                handshake = new DroneHandshake(keys);
                subscribed = false;
            }
            handshake.takeAppPiece(index, data);
            byte[] piece = handshake.ownPiece(index);
            reply(request, HANDSHAKE, 11, 0, keyExchangeBody(piece, step, index));
        } else if (step == 2 && handshake != null) {
            byte[] sealed = handshake.sealSessionKey();
            if (sealed == null) {
                reply(request, HANDSHAKE, 11, 1, keyExchangeBody(new byte[0], step, 0));
            } else {
                reply(request, HANDSHAKE, 11, 0, keyExchangeBody(sealed, step, 0));
            }
        } else if (step == 3 && handshake != null && handshake.hasSessionKey()) {
            reply(request, HANDSHAKE, 11, 0, keyExchangeBody(new byte[0], step, 0));
            handshake.finish();
        }
    }

    /** 128 data bytes, step, index, then the data's length, low byte first. */
    private static byte[] keyExchangeBody(byte[] data, int step, int index) {
        ByteBuffer body = ByteBuffer.allocate(DroneHandshake.PIECE_SIZE + 4).order(ByteOrder.LITTLE_ENDIAN);
        body.put(data).position(DroneHandshake.PIECE_SIZE);
        body.put((byte) step).put((byte) index).putShort((short) data.length);
        return body.array();
    }

    /** Stick positions: kept, and answered with the signal report. */
    void steer(Request request) throws Exception {
        ByteBuffer body = ByteBuffer.wrap(request.payload, 3, 10).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < state.sticks.length; i++) {
            state.sticks[i] = body.getShort();
        }
        reply(request, CONTROL, 20, 0, signal());
    }

    /** 1 take-off, 2 land, 3 take-off from the hand; the reply's byte is 0 when done. */
    private void flightAction(Request request) throws Exception {
        int action = request.u8(3);
        boolean done = action == 2 ? state.land() : (action == 1 || action == 3) && state.takeOff();
        reply(request, CONTROL, 8, 0, (byte) (done ? 0 : 1));
    }

    /**
     * A float setting (id, then the value): kept. Ids 1 to 5 are moves of the graphic programs
     * (see DroneState.move), made in the air; the system info reports one under way.
     */
    private void floatSetting(Request request) throws Exception {
        ByteBuffer body = ByteBuffer.wrap(request.payload, 3, 6).order(ByteOrder.LITTLE_ENDIAN);
        int settingId = body.getShort() & 0x7FFF;
        float value = body.getFloat();
        state.floatSettings.put(settingId, value);
        if (settingId >= 1 && settingId <= 5) {
            state.move(settingId, value);
        }
        reply(request, CONTROL, 22, 0);
    }

    /** A flip (1 to 4, see DroneState.flip); a command sent again under its sequence flips once. */
    private void flip(Request request) throws Exception {
        boolean flipped = true;
        if (request.sequence != lastFlipSequence) {
            lastFlipSequence = request.sequence;
            flipped = state.flip(request.u8(3));
        }
        reply(request, CONTROL, 9, 0, (byte) (flipped ? 0 : 1));
    }

    /** Every 200 ms: time passes, and a subscribed app hears the system info and the signal. */
    private synchronized void report() {
        state.elapse(200);
        settings.tick();
        if (!subscribed || client == null || handshake == null || !handshake.isFinished()) {
            return;
        }
        try {
            send(client, PUSH_SEQUENCE, payload(CONTROL, 2, 0, systemInfo()));
            send(client, PUSH_SEQUENCE, payload(CONTROL, 20, 0, signal()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bytesIn = 0;
        bytesOut = 0;
    }

    /**
     * Eight unused bytes, then words of four bytes, low byte first, as SystemInfoMsg reads: the
     * battery percentage, the error flags, the settings word, and at 40 the aircraft state. The
     * words at 32 and 36 are the shooting game's hit report, which the flight screen reads: the
     * player id of a drone that hit this one (DroneState.hitBy) once, else 0.
     */
    private byte[] systemInfo() {
        ByteBuffer body = ByteBuffer.allocate(8 + 56).order(ByteOrder.LITTLE_ENDIAN);
        body.position(8 + 4);
        body.putInt(state.battery);
        body.putInt((int) state.errorWord());
        body.putInt(state.settingsWord());
        body.position(8 + 32).putInt(state.hitBy);
        state.hitBy = 0;
        body.position(8 + 40).putInt(state.aircraftState());
        settings.putCalibration(body);
        body.position(8 + 52).putInt(state.isMoving() ? 1 : 0);
        return body.array();
    }

    /** Signal level, then the bytes a second received and sent, as SignalStatusMsg reads. */
    private byte[] signal() {
        ByteBuffer body = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        body.put((byte) state.signalLevel).putShort((short) (bytesIn * 5)).putShort((short) (bytesOut * 5));
        return body.array();
    }

    /** Battery temperature and percentage first, as UavStatusMsg reads. */
    private byte[] uavStatus() {
        ByteBuffer body = ByteBuffer.allocate(52);
        body.put((byte) state.temperature).put((byte) state.battery);
        return body.array();
    }

    /** Recording status, then the recording time 44 bytes on, as CameraStatusMsg reads. */
    private byte[] cameraStatus() {
        ByteBuffer body = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(state.recordStatus).position(48);
        body.putInt(state.recordingSeconds);
        return body.array();
    }

    /** A version text in its 81-byte field. */
    private static byte[] text(String value) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), 81);
    }

    private static byte[] payload(int group, int command, int type, byte... body) {
        byte[] payload = new byte[3 + body.length];
        payload[0] = (byte) group;
        payload[1] = (byte) command;
        payload[2] = (byte) type;
        System.arraycopy(body, 0, payload, 3, body.length);
        return payload;
    }

    void reply(Request request, int group, int command, int type, byte... body) throws Exception {
        send(request.from, request.sequence, payload(group, command, type, body));
    }

    /** A frame the drone sends on its own to the app. */
    synchronized void push(int group, int command, int type, byte... body) throws Exception {
        if (client != null) {
            send(client, PUSH_SEQUENCE, payload(group, command, type, body));
        }
    }

    private void send(SocketAddress to, int sequence, byte[] payload) throws Exception {
        boolean encrypted = handshake != null && handshake.isFinished();
        Frame frame = new Frame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setDeviceId(payload[0]);
        frame.getHeader().setChannel((byte) 4);
        frame.getHeader().setSequence(sequence);
        frame.getHeader().setTypeFlags(encrypted ? 1 : 0);
        frame.buffer.writeBytes(encrypted ? handshake.encrypt(payload) : payload);
        byte[] bytes = frame.encode();
        bytesOut += bytes.length;
        control.send(new DatagramPacket(bytes, bytes.length, to));
    }

    private void acceptFiles() {
        while (running) {
            try {
                Socket socket = fileServer.accept();
                thread("drone-file", () -> receiveFile(socket));
            } catch (IOException closed) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void receiveFile(Socket socket) {
        try (Socket open = socket; InputStream in = open.getInputStream()) {
            synchronized (this) {
                receivedFile = new byte[0];
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (this) {
                    byte[] file = Arrays.copyOf(receivedFile, receivedFile.length + n);
                    System.arraycopy(buffer, 0, file, receivedFile.length, n);
                    receivedFile = file;
                    ota.received(file.length);
                }
            }
        } catch (Exception closed) {
            if (running) {
                closed.printStackTrace();
            }
        }
    }
}
