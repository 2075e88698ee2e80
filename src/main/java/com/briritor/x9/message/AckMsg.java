/*
 * Parses an acknowledgement frame. After DataPacket's own parse, it reads a status byte at payload
 * offset 3 and a value byte at offset 4.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class AckMsg extends DataPacket {

    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();

        if(payload==null)
            return;
        int n=3;
        byte status = payload[n++];
        byte value = payload[n++];

    }
}
