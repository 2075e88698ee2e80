/*
 * Drives UpgradeStateMachine against the test gimbal and checks the commands it sends, which the
 * gimbal records as step strings, plus the callbacks it makes. The test class is its own
 * UpgradeCallback. Finished, aborted and error calls are added to heard in order, and each test
 * waits until something is heard. upgrade() writes the image to a file, describes it as an
 * UpdateItem and starts the machine. The @After step disposes the machine, so every test must call
 * upgrade().
 */
package com.briritor.gh2.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briritor.gh2.GimbalScreens;
import com.briritor.kernel.upgrade.api.UpdateItem;
import com.briritor.kernel.upgrade.api.UpgradeCallback;
import com.briritor.kernel.upgrade.impl.UpdateItemImpl;
import com.briritor.kernel.upgrade.model.FirmwareInfo;
import com.briritor.standin.GimbalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gimbal's upgrade steps: their order, a lost answer, a refused packet and a lost link. */
public class UpgradeStateMachineTest extends GimbalScreens implements UpgradeCallback {
    /**
     * Progress and stage changes are ignored; only endings and errors are recorded, in the order
     * they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private UpgradeStateMachine machine;

    @Before
    public void link() {
        connectGimbal();
    }

    @After
    public void stop() {
        // The machine is created by upgrade(), which every test calls first.
        machine.dispose();
    }

    @Override
    public void onProgress(long total, long sent) {
    }

    @Override
    public void onFinished(int status, List<UpdateItem> list) {
        heard.add("finished " + status);
    }

    @Override
    public void onStageChanged(int type) {
    }

    @Override
    public void onAborted(String reason, List<UpdateItem> list) {
        heard.add("aborted");
    }

    @Override
    public void onError(String error) {
        heard.add(error);
    }

    /** Upgrades the gimbal (type 3, running version 100) with the image. */
    private void upgrade(byte[] image) throws IOException {
        // Each test rewrites the image into the same file in the app's files folder.
        File file = new File(app.getFilesDir(), "gimbal.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        UpdateItemImpl item = new UpdateItemImpl();
        item.setUpgradeType((byte) 8);
        item.setModel((byte) 1);
        // The running version given here is 100, the version the gimbal keeps unless a whole image
        // is accepted.
        item.setDeviceVersionInfo(new FirmwareInfo(GimbalStandIn.GIMBAL, 5, GimbalStandIn.PACKET_SIZE, 100,
                new byte[4], new byte[4], new byte[4], null));
        item.setFilePath(file.getPath());
        machine = new UpgradeStateMachine(new ArrayList<>(Collections.singletonList(item)), app);
        machine.setCallback(this);
        machine.start();
    }

    private List<String> dataPackets(int from, int to) {
        List<String> steps = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Data packets are logged as 201/ plus the packet number, counting from 1.
            steps.add("201/" + i);
        }
        return steps;
    }

    @Test
    public void stepsGoInOrderAndOnlyTheWholeImageChangesTheVersion() throws Exception {
        upgrade(GimbalStandIn.buildImage(101, 1000));
        waitFor("the end", () -> !heard.isEmpty());
        assertEquals(Collections.singletonList("finished 2"), heard);
        // The expected order is 193, 204/1 and 199, then data packets 1 to 8, then 202, 203 and
        // 204/2.
        List<String> expected = new ArrayList<>(List.of("193", "204/1", "199"));
        expected.addAll(dataPackets(1, 8));
        expected.addAll(List.of("202", "203", "204/2"));
        assertEquals(expected, gimbal.getUpgradeSteps());
        assertEquals(101, gimbal.getVersion(GimbalStandIn.GIMBAL));
    }

    @Test
    public void aPacketWhoseAnswerIsLostIsSentAgain() throws Exception {
        // The answer to packet 3 is dropped, so the packet is sent twice and the upgrade still
        // finishes with status 2.
        gimbal.loseAnswerTo(3);
        upgrade(GimbalStandIn.buildImage(101, 1000));
        waitFor("the end", () -> !heard.isEmpty());
        assertEquals(Collections.singletonList("finished 2"), heard);
        assertEquals(2, Collections.frequency(gimbal.getUpgradeSteps(), "201/3"));
        assertEquals(101, gimbal.getVersion(GimbalStandIn.GIMBAL));
    }

    @Test
    public void aRefusedPacketEndsTheUpgrade() throws Exception {
        gimbal.refusePacket(3);
        upgrade(GimbalStandIn.buildImage(101, 1000));
        // A refused packet reports the error first and then finishes with status 0; 202 is never
        // sent, and the version stays at 100.
        waitFor("the end", () -> heard.contains("finished 0"));
        assertEquals(List.of("C9 has error code", "finished 0"), heard);
        assertFalse(gimbal.getUpgradeSteps().contains("202"));
        assertEquals(100, gimbal.getVersion(GimbalStandIn.GIMBAL));
    }

    @Test
    public void aLostLinkAbortsTheUpgrade() throws Exception {
        // A larger image keeps the transfer going long enough for the link to drop partway
        // through.
        upgrade(GimbalStandIn.buildImage(101, 40000));
        waitFor("the transfer", () -> gimbal.getUpgradeSteps().contains("201/5"));
        ble.powerOff();
        waitFor("the abort", () -> heard.contains("aborted"));
        // Fewer than 300 steps shows that sending stopped after the link was lost.
        assertTrue(gimbal.getUpgradeSteps().size() < 300);
        assertEquals(100, gimbal.getVersion(GimbalStandIn.GIMBAL));
    }
}
