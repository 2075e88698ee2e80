/*
 * Checks which incoming byte arrays a BleSession passes on as replies, and how it rewrites and
 * then times out a command that gets no answer. The session's writer callback records every
 * outgoing array in written. The test registers itself with the MessageDispatcher singleton and
 * turns each reply (notifyTarget) or timeout (notifyPacket) into a line of text in heard. Each
 * test enqueues a start command, feeds encoded frames through onReceive, then calls settle so that
 * timed and posted work has run before anything is asserted.
 */
package com.briritor.kernel.comm.session;

import static org.junit.Assert.assertEquals;

import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.gh2.sdkkernel.connect.PacketDispatcher;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.protocol.codec.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which of the gimbal's replies the Bluetooth session takes, and what it does when none comes. */
@RunWith(RobolectricTestRunner.class)
public class BleSessionTest implements BaseFragmentView {
    /**
     * A synchronized list, so the writer callback can add to it from whatever thread the session
     * writes on while the test reads its size.
     */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds entries of the form "reply group/command" or "timeout group/command", in the order the
     * dispatcher delivered them.
     */
    private final List<String> heard = new ArrayList<>();
    private BleSession session;

    @Before
    public void setUp() {
        session = new BleSession((type, cmdId, bytes, duration) -> written.add(bytes), new PacketDispatcher());
        // The listener is registered before startSession so that nothing dispatched early is
        // missed. Because the dispatcher is a singleton, tearDown must remove it again, or later
        // tests would still report into this instance.
        MessageDispatcher.getInstance().addListener(this);
        session.startSession();
    }

    @After
    public void tearDown() {
        session.release();
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void notifyTarget(int group, int command, BasePacket packet) {
        heard.add("reply " + group + "/" + command);
    }

    @Override
    public void notifyPacket(int group, int command, BaseResponse response) {
        heard.add("timeout " + group + "/" + command);
    }

    /**
     * Builds the wire bytes of a group 9, message 50 reply whose frame header carries the given
     * sequence, so a test can choose whether it matches a waiting command.
     */
    private static byte[] stateReply(int sequence) {
        Frame frame = new Frame();
        frame.getHeader().setSequence(sequence);
        GhScenarioMessage message = new GhScenarioMessage();
        message.setGroupId(9);
        message.setMsgId(50);
        message.setSubCommand((byte) 0);
        message.setOperation((byte) 1);
        message.fillPacket(frame);
        return frame.encode();
    }

    /**
     * The real sleep lets the session's timers run, and idling the paused Robolectric main looper
     * then runs whatever they posted to the main thread.
     */
    private void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aReplyIsTakenOnceWhenItAnswersAWaitingCommandOrIsAReport() throws Exception {
        BaseResponse query = new CommandFactory().buildStart();
        query.setTimeout(300);
        session.enqueue(query);
        settle(100);
        // After 100 ms the query has been written exactly once and is still within its 300 ms
        // timeout.
        assertEquals(1, written.size());

        // Traced against query sequence s: s+5 answers nothing and is not a report, so it is
        // dropped. The first s+1 is expected to answer the query. The second s+1 finds no waiting
        // command and is dropped. Sequence 0 is taken as a report, which gives the two "reply
        // 9/50" entries.
        session.onReceive(stateReply(query.getSequence() + 5));
        session.onReceive(stateReply(query.getSequence() + 1));
        session.onReceive(stateReply(query.getSequence() + 1));
        session.onReceive(stateReply(0));
        settle(500);
        assertEquals(Collections.nCopies(2, "reply 9/50"), heard);
        // The answered query is not written again, even though settle(500) runs past its 300 ms
        // timeout.
        assertEquals(1, written.size());
    }

    @Test
    public void anUnansweredCommandIsWrittenAgainWhileItHasRetriesThenTimesOut() throws Exception {
        BaseResponse query = new CommandFactory().buildStart();
        // With a 50 ms timeout and 2 retries, the expected count is one first write plus two
        // rewrites, which is 3. After that comes a single timeout notice, and 600 ms leaves ample
        // margin.
        query.setTimeout(50);
        query.setRetryCount(2);
        session.enqueue(query);
        settle(600);
        assertEquals(3, written.size());
        assertEquals(Collections.singletonList("timeout 9/50"), heard);
    }
}
