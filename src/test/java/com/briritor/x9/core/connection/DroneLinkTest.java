package com.briritor.x9.core.connection;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.RemoteEndpoint;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.udp.UdpChannel;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.DroneStandIn;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.message.SystemInfoMsg;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    /**
     * Shared by all tests; sessionEndsWhenTheDroneStops stops it and stores a newly started one
     * here, so stopDrone acts on the running instance.
     */
    private static DroneStandIn drone;

    /**
     * Copy-on-write so that tests can stream over the list and clear it while the listener may
     * still be adding reports.
     */
    private final List<SystemInfoMsg> reports = new CopyOnWriteArrayList<>();
    /**
     * Never reset between tests; it is only checked to be above zero.
     */
    private int statusChanges;
    private int sessionEnds;

    private final BaseFragmentView messages = new BaseFragmentView() {
        @Override
        public void notifyTarget(int group, int command, BasePacket packet) {
            if (packet instanceof SystemInfoMsg) {
                reports.add((SystemInfoMsg) packet);
            }
        }

        @Override
        public void notifyPacket(int group, int command, BaseResponse response) {
        }
    };

    private final BaseView session = new BaseView() {
        @Override
        public void onSessionStart(String tag) {
        }

        @Override
        public void onSessionEnd(String reason) {
            sessionEnds++;
        }

        @Override
        public void onStatusChanged() {
            statusChanges++;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(String reason) {
        }
    };

    @BeforeClass
    public static void startDrone() throws Exception {
        drone = DroneStandIn.start();
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
    }

    /** Connects as the main screen does: the key first, then the link on the drone's Wi-Fi. */
    @Before
    public void connect() {
        SessionManager.getInstance().addSessionListener(session);
        MessageDispatcher.getInstance().addListener(messages);
        DroneConnection.connect(RuntimeEnvironment.getApplication(), drone);
        // Reset after connecting, so only session ends that follow this test's connection are
        // counted.
        sessionEnds = 0;
    }

    @After
    public void disconnect() {
        DroneConnection.disconnect();
        SessionManager.getInstance().removeSessionListener(session);
        MessageDispatcher.getInstance().removeListener(messages);
    }

    @Test
    public void handshakeCompletesAndSessionReportsConnected() {
        assertTrue(SessionManager.getInstance().isConnected());
        assertTrue(statusChanges > 0);
        // The connection must also bring at least one status report through the dispatcher.
        waitFor(() -> !reports.isEmpty());
    }

    @Test
    public void takeOffAndLandChangeTheModeTheDroneReports() {
        SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_TAKE_OFF));
        waitFor(() -> ConnectionConstants.currentMode == ConnectionConstants.MODE_HOVER && !reports.isEmpty());
        SessionManager.getInstance().sendPacket(new CommandBuilder().buildFlightActionCommand(DroneCommand.FLIGHT_LAND));
        // Cleared only after landing is sent, and then two fresh reports are awaited, so the mode
        // is read after more than one report has been handled since the clear.
        reports.clear();
        waitFor(() -> reports.size() > 1);
        assertEquals(ConnectionConstants.MODE_GROUND, ConnectionConstants.currentMode);
    }

    @Test
    public void frameWithBadCrcIsDropped() throws Exception {
        // Bytes 15 and 16 hold 0xD2 and 0x04, which read little-endian give 0x04D2 = 1234, so a
        // battery value of 1234 marks a report decoded from this frame.
        byte[] payload = new byte[67];
        payload[0] = DroneCommand.groupControl;
        payload[1] = 2;
        payload[15] = (byte) 0xD2;
        payload[16] = 0x04;
        Frame frame = new Frame();
        frame.buffer.writeBytes(payload);
        byte[] good = frame.encode();
        byte[] bad = good.clone();
        // Flipping one bit of an encoded byte must make the frame fail its check, so the bad copy
        // yields no report.
        bad[14] ^= 0x01;
        PacketDispatcher dispatcher = new PacketDispatcher();

        dispatcher.onReceive(bad);
        // Runs queued main-thread work, so a report from the bad frame would already have reached
        // the listener before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.stream().noneMatch(report -> report.getBatteryPercent() == 1234));
        // The unchanged frame then goes to the same dispatcher, to show that the payload itself
        // does decode to battery 1234.
        dispatcher.onReceive(good);
        waitFor(() -> reports.stream().anyMatch(report -> report.getBatteryPercent() == 1234));
    }

    @Test
    public void stoppingAnOlderChannelLeavesTheNewerOnesSocketOpen() throws Exception {
        RemoteEndpoint endpoint = new RemoteEndpoint();
        endpoint.setHost("127.0.0.1");
        DatagramSocket newer = new DatagramSocket();
        // Both channels share one endpoint; only the older one is stopped, and the newer one's
        // socket must stay open.
        UdpChannel older = new UdpChannel(new DatagramSocket(), endpoint, new PacketDispatcher());
        new UdpChannel(newer, endpoint, new PacketDispatcher());
        older.stop();
        assertFalse(newer.isClosed());
        // Closed here because the newer channel is never stopped.
        newer.close();
    }

    @Test
    public void sessionEndsWhenTheDroneStops() throws Exception {
        drone.stop();
        try {
            waitFor(() -> sessionEnds > 0);
        } finally {
            // Started again in finally, even if the wait fails, so later tests and stopDrone have
            // a running drone.
            drone = DroneStandIn.start();
        }
    }
}
