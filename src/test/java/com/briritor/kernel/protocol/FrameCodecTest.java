/*
 * Round-trips Frame objects through encode and a FrameDecoder that takes one byte at a time, and
 * returns a Frame only when one is complete. The decode helper feeds every byte of an array and
 * collects the frames that come out. Because the decoder keeps its state between calls, one
 * instance can be fed several arrays in turn, which is how the corruption and split-read tests use
 * it. The cases cover leading junk, corrupted frames, a cut-off frame followed by whole ones, and
 * one frame spread over two reads.
 */
package com.briritor.kernel.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameCodecTest {

    /**
     * Every frame built here has type flags 1 and the given sequence. The payload bytes go
     * straight into the frame's buffer.
     */
    private static Frame frame(int sequence, byte... payload) {
        Frame frame = new Frame();
        frame.getHeader().setSequence(sequence);
        frame.getHeader().setTypeFlags(1);
        frame.buffer.writeBytes(payload);
        return frame;
    }

    private static List<Frame> decode(FrameDecoder decoder, byte[] bytes) {
        List<Frame> frames = new ArrayList<>();
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so a byte of 0xF0 reaches the
            // decoder as 240 rather than -16.
            Frame f = decoder.decode(b & 0xFF);
            if (f != null) {
                frames.add(f);
            }
        }
        return frames;
    }

    @Test
    public void encodedFrameDecodesToSameHeaderAndPayload() {
        // The payload is 4, 9, 0, 7. The header length is expected to equal its byte count, 4, and
        // the first two payload bytes are expected to read back as group id 4 and command id 9.
        byte[] wire = frame(0x12345, (byte) 4, (byte) 9, (byte) 0, (byte) 7).encode();

        // Stale zeros before the frame are skipped, as after a short datagram.
        byte[] stream = new byte[wire.length + 5];
        // Copying the frame in at offset 5 leaves indexes 0 to 4 as zeros, which the decoder must
        // pass over without producing a frame.
        System.arraycopy(wire, 0, stream, 5, wire.length);
        List<Frame> frames = decode(new FrameDecoder(), stream);

        assertEquals(1, frames.size());
        Frame got = frames.get(0);
        assertEquals(0x12345, got.getHeader().getSequence());
        assertEquals(4, got.getHeader().getLength());
        assertEquals(1, got.getHeader().getTypeFlags());
        assertArrayEquals(new byte[]{4, 9, 0, 7}, got.buffer.toByteArray());
        assertEquals(4, got.getGroupId());
        assertEquals(9, got.getCommandId());
    }

    @Test
    public void corruptedHeaderOrPayloadIsDroppedAndNextFrameStillDecodes() {
        byte[] good = frame(1, (byte) 1, (byte) 2, (byte) 3).encode();
        byte[] badHeader = frame(2, (byte) 1, (byte) 2, (byte) 3).encode();
        // The test relies on index 9 falling inside the encoded header and on index 21 falling
        // inside the 3-byte payload. Each single flipped bit must make the decoder reject that
        // frame.
        badHeader[9] ^= 0x40;
        byte[] badPayload = frame(3, (byte) 1, (byte) 2, (byte) 3).encode();
        badPayload[21] ^= 0x01;

        // One decoder is shared across all three arrays, so rejecting the bad frames must leave it
        // ready to find the good frame that follows.
        FrameDecoder decoder = new FrameDecoder();
        assertEquals(0, decode(decoder, badHeader).size());
        assertEquals(0, decode(decoder, badPayload).size());
        List<Frame> frames = decode(decoder, good);
        assertEquals(1, frames.size());
        assertEquals(1, frames.get(0).getHeader().getSequence());
    }

    @Test
    public void framesAfterACutOffFrameAreStillFound() {
        // Only the first 30 bytes of a frame with a 40-byte payload are written. The decoder must
        // then find frames 2 to 4 rather than take their bytes as the rest of frame 1.
        byte[] cut = frame(1, new byte[40]).encode();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(cut, 0, 30);
        for (int sequence = 2; sequence <= 4; sequence++) {
            byte[] wire = frame(sequence, (byte) 1, (byte) 2, (byte) 3).encode();
            stream.write(wire, 0, wire.length);
        }
        List<Integer> sequences = new ArrayList<>();
        for (Frame f : decode(new FrameDecoder(), stream.toByteArray())) {
            sequences.add(f.getHeader().getSequence());
        }
        assertEquals(Arrays.asList(2, 3, 4), sequences);
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() {
        // The 600-byte payload is split at byte 300. The first part alone yields nothing, and the
        // rest completes the frame with all 600 payload bytes.
        byte[] wire = frame(7, new byte[600]).encode();
        FrameDecoder decoder = new FrameDecoder();
        byte[] first = new byte[300];
        byte[] rest = new byte[wire.length - 300];
        System.arraycopy(wire, 0, first, 0, 300);
        System.arraycopy(wire, 300, rest, 0, rest.length);
        assertEquals(0, decode(decoder, first).size());
        List<Frame> frames = decode(decoder, rest);
        assertEquals(1, frames.size());
        assertEquals(600, frames.get(0).buffer.size());
        // A lone zero byte fed after a completed frame yields no frame.
        assertNull(decoder.decode(0));
        assertNotNull(frames.get(0).getHeader());
    }
}
