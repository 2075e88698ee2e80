package com.briritor.kernel.protocol.codec;

/**
 * Rebuilds frames from a byte stream fed one unsigned byte at a time. A frame is a 20-byte header
 * starting with 0xFE, followed by the payload whose length the header gives. A header whose
 * checksum fails, or a payload whose CRC32 is not the header's message id, is dropped and the
 * bytes after its start marker are searched again.
 */
public class FrameDecoder {
    private static final int HEADER_SIZE = 20;

    private final byte[] header = new byte[HEADER_SIZE];
    private int headerCount;
    private byte[] payload;
    private int payloadCount;
    private Frame frame;

    /**
     * @param b the next byte, 0 to 255
     * @return the frame this byte completes, or null
     */
    public Frame decode(int b) {
        // While a payload is open, every byte goes into it, start markers included.
        if (payload != null) {
            payload[payloadCount++] = (byte) b;
            return payloadCount == payload.length ? finishFrame() : null;
        }
        // Bytes before a 0xFE are skipped.
        if (headerCount == 0 && b != 0xFE) {
            return null;
        }
        header[headerCount++] = (byte) b;
        if (headerCount < HEADER_SIZE) {
            return null;
        }
        // Reset before parsing, so the nested decode calls from resync and finishFrame start a
        // fresh header.
        headerCount = 0;
        frame = new Frame();
        FrameHeader h = frame.getHeader();
        h.setVersion(header[1]);
        // Little-endian fields: bytes 2 and 3 give b2 + b3 * 256, and the sequence from bytes 01
        // 02 03 is 0x030201.
        h.setPacked(u8(2) | u8(3) << 8);
        h.setDeviceId(header[4]);
        h.setSubType(header[5]);
        h.setModuleId(header[6]);
        h.setProductId(header[7]);
        h.setChannel(header[8]);
        h.setSequence(u8(9) | u8(10) << 8 | u8(11) << 16);
        h.setTimestamp(u8(12) | u8(13) << 8);
        h.setCrc(u8(14) | u8(15) << 8);
        // The message id alone is big-endian: bytes 12 34 56 78 give 0x12345678.
        h.setMessageId(u8(16) << 24 | u8(17) << 16 | u8(18) << 8 | u8(19));
        h.fromBytes();
        // A bad header restarts the search at byte 1, so a 0xFE inside it can begin the next
        // frame.
        if (!h.isCrcValid() || h.getLength() < 0) {
            return resync(1);
        }
        // A frame with no payload is finished and checked now, without waiting for another byte.
        if (h.getLength() == 0) {
            return finishFrame();
        }
        payload = new byte[h.getLength()];
        payloadCount = 0;
        return null;
    }

    private Frame finishFrame() {
        Frame done = frame;
        byte[] body = payload;
        // payload is null for an empty frame.
        if (payload != null) {
            done.buffer.writeBytes(payload);
        }
        payload = null;
        frame = null;
        // On a CRC mismatch, header bytes 1 to 19 and then the payload are fed through decode
        // again in arrival order. Only the last frame completed during that replay is returned.
        if (!done.getHeader().isValidFor(done.buffer.crcOfContents())) {
            Frame found = resync(1);
            if (body != null) {
                for (byte x : body) {
                    // x & 0xFF turns the signed byte back into the 0 to 255 that decode expects.
                    Frame f = decode(x & 0xFF);
                    if (f != null) {
                        found = f;
                    }
                }
            }
            return found;
        }
        // Group and command are the first two payload bytes; a shorter payload leaves them unset.
        if (done.buffer.size() >= 2) {
            done.setGroupId(done.buffer.peekFirstByte());
            done.setCommandId(done.buffer.peekSecondByte());
        }
        return done;
    }

    /** Feeds the held header bytes from index from on again, looking for the next start marker. */
    private Frame resync(int from) {
        // Copied first because decode writes into header as it goes.
        byte[] held = header.clone();
        Frame found = null;
        for (int i = from; i < HEADER_SIZE; i++) {
            Frame f = decode(held[i] & 0xFF);
            if (f != null) {
                found = f;
            }
        }
        return found;
    }

    private int u8(int i) {
        // Masks to 0..255 so a byte above 0x7F does not sign-extend when shifted.
        return header[i] & 0xFF;
    }
}
