/*
 * Parses a sensor status frame with a status byte at payload offset 2 and a value byte at offset
 * 3; only the value is kept.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class SensorStatusMsg extends DataPacket {
     private byte value;
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=2;
        byte status =payload[n++];
        value =payload[n++];

    }

    public byte getValue() {
        return value;
    }
}
