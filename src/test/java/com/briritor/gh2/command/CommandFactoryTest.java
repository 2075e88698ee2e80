/*
 * Builds a zoom command and feeds its payload one byte at a time into FrameDecoder, keeping the
 * last frame the decoder completes. It then checks that frame's ids and reads its body back as a
 * GhScenarioMessage.
 */
package com.briritor.gh2.command;

import static org.junit.Assert.assertEquals;

import com.briritor.gh2.protocol.command.message.GhScenarioMessage;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;

import org.junit.Test;

public class CommandFactoryTest {

    @Test
    public void zoomCommandParsesBackIntoScenarioMessage() {
        BaseResponse command = new CommandFactory().buildZoom(2.5f);

        FrameDecoder decoder = new FrameDecoder();
        Frame frame = null;
        // Masking with 0xFF turns the signed byte into 0..255; byte -1 becomes 255.
        for (byte b : command.getPayload()) {
            Frame f = decoder.decode(b & 0xFF);
            // The decoder returns null until a frame is complete.
            if (f != null) {
                frame = f;
            }
        }
        assertEquals(9, frame.getGroupId());
        assertEquals(50, frame.getCommandId());

        GhScenarioMessage message = new GhScenarioMessage();
        message.readBody(frame.buffer);
        assertEquals(12, message.getStatus());
        assertEquals(2, message.getCount());
        // 2.5 is exact in a float, so the delta is 0.
        assertEquals(2.5f, message.getCalibration(), 0f);
    }
}
