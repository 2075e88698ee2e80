package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.protocol.codec.PacketBuffer;
import com.briritor.kernel.utils.ByteUtils;

/**
 * Payload layout from offset 3: 128 data bytes, statusA, statusB, then a two-byte count.
 */
public class CameraDataMsg extends DataPacket {

    private byte[] data = new byte[128];
    private short count;
    private byte statusA;
    private byte statusB;


    @Override
    public void parse() throws Exception {
        super.parse();
        byte[] payload = getPayload();

        if (payload == null)
            return;

        // Reading runs from offset 3 to 134, so the payload needs at least 135 bytes.
        System.arraycopy(payload, 3, data, 0, data.length);
        int n=3+data.length;
        statusA=payload[n++];
        statusB=payload[n++];
        // The two count bytes are swapped into countBytes before conversion, so the wire order is
        // the reverse of what bytesToShort reads.
        byte [] countBytes=new byte[2];
        countBytes[1]=payload[n++];
        countBytes[0]=payload[n++];
        count= ByteUtils.bytesToShort(countBytes,0);
    }
    public byte getStatusB() {
        return statusB;
    }

    public short getCount() {
        return count;
    }

    public byte[] getData() {
        return data;
    }

    public byte getStatusA() {
        return statusA;
    }


    /**
     * readFrom reads source, target and one skipped byte before the same fields as parse.
     */
    public void readFrom(PacketBuffer buf) {

        setSource(buf.readByte());
        setTarget(buf.readByte());
        buf.readByte();
        buf.readBytes(data);
         statusA=buf.readByte();
         statusB=buf.readByte();
         count=buf.readShort();

    }
}
