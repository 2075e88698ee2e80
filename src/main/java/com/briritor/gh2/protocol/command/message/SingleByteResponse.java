/*
 * Reads the body after super.readBody and the inherited header: two bytes are skipped and the
 * third becomes status2, the only value this class exposes.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.PacketBuffer;

@SuppressWarnings("all")
public class SingleByteResponse extends StatusPacket {
    private byte status2;

    @Override
    public void readBody(PacketBuffer buffer) {
        super.readBody(buffer);
        readFrom(buffer);
        buffer.readByte();
        buffer.readByte();
        status2 = buffer.readByte();
    }

    public byte getStatus2() {
        return status2;
    }
}
