/*
 * Builds a flip command under a session key and feeds its wire bytes back through FrameDecoder. It
 * then decrypts the frame body with RsaEncrypt.aesDecrypt and checks that the group, command id
 * and value come back out. It also checks that with no key buildFlipCommand returns null, and that
 * SysVersionMsg reads its version text out of a payload.
 */
package com.briritor.x9.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;
import com.briritor.x9.message.SysVersionMsg;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    @After
    public void forgetKey() {
        // The key is a static field, so a key set in one test would still be there in the next;
        // clearing it after each test lets the no-key test pass in any order.
        RsaEncrypt.uavAesKey_v = null;
    }

    /**
     * Feeds bytes one at a time as unsigned values (b & 0xFF turns byte -1 into 255) and keeps the
     * last frame the decoder completes, or null if none completes.
     */
    private static Frame decode(byte[] wire) {
        FrameDecoder decoder = new FrameDecoder();
        Frame frame = null;
        for (byte b : wire) {
            Frame f = decoder.decode(b & 0xFF);
            if (f != null) {
                frame = f;
            }
        }
        return frame;
    }

    @Test
    public void encryptedCommandParsesBackToItsGroupCommandAndValue() throws Exception {
        new RsaEncrypt();
        RsaEncrypt.uavAesKey_v = "0123456789abcdefFEDCBA9876543210".getBytes();

        DroneCommand command = new CommandBuilder().buildFlipCommand((byte) 3);
        Frame frame = decode(command.getBytes());

        // The test expects flag value 1 on this encrypted command's header; the body is then
        // decrypted with the same static key set above.
        assertEquals(1, frame.getHeader().getTypeFlags());
        DataPacket packet = new DataPacket();
        packet.setPayload(RsaEncrypt.aesDecrypt(frame.buffer.toByteArray()));
        packet.parse();
        assertEquals(DroneCommand.groupControl, packet.getGroupId());
        assertEquals(9, packet.getCommandId());
        // As in the version message below, byte 0 is the group, byte 1 the command and data starts
        // at byte 3, so the 3 passed to buildFlipCommand sits there.
        assertEquals(3, packet.getPayload()[3]);
    }

    @Test
    public void withoutSessionKeyNoCommandIsBuilt() {
        assertNull(new CommandBuilder().buildFlipCommand((byte) 3));
    }

    @Test
    public void versionMessageReadsItsText() throws Exception {
        // Byte 0 is the handshake group, byte 1 is command 18 and the text starts at byte 3; the
        // zero bytes after the text must not show up in the parsed version.
        byte[] payload = new byte[84];
        payload[0] = DroneCommand.groupHandshake;
        payload[1] = 18;
        byte[] text = "1.0.1056".getBytes();
        System.arraycopy(text, 0, payload, 3, text.length);
        SysVersionMsg msg = new SysVersionMsg();
        msg.setPayload(payload);
        msg.parse();
        assertEquals("1.0.1056", msg.getSysVersion());
    }
}
