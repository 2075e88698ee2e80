package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.protocol.codec.PacketBuffer;
import com.briritor.kernel.utils.ByteUtils;

/**
 * Payload layout from offset 3: 128 data bytes, step, pieceIndex, then a two-byte dataLength.
 */
public class CameraDataMsg extends DataPacket {

    private byte[] data = new byte[128];
    private short dataLength;
    private byte step;
    private byte pieceIndex;


    @Override
    public void parse() throws Exception {
        super.parse();
        byte[] payload = getPayload();

        if (payload == null)
            return;

        // Reading runs from offset 3 to 134, so the payload needs at least 135 bytes.
        System.arraycopy(payload, 3, data, 0, data.length);
        int n=3+data.length;
        step=payload[n++];
        pieceIndex=payload[n++];
        // The two length bytes are swapped into lengthBytes before conversion, so the wire order
        // is the reverse of what bytesToShort reads.
        byte [] lengthBytes=new byte[2];
        lengthBytes[1]=payload[n++];
        lengthBytes[0]=payload[n++];
        dataLength= ByteUtils.bytesToShort(lengthBytes,0);
    }
    public byte getPieceIndex() {
        return pieceIndex;
    }

    public short getDataLength() {
        return dataLength;
    }

    public byte[] getData() {
        return data;
    }

    public byte getStep() {
        return step;
    }


    /**
     * readFrom reads group id, command id and one skipped byte before the same fields as parse.
     */
    public void readFrom(PacketBuffer buf) {

        setGroupId(buf.readByte());
        setCommandId(buf.readByte());
        buf.readByte();
        buf.readBytes(data);
         step=buf.readByte();
         pieceIndex=buf.readByte();
         dataLength=buf.readShort();

    }
}
