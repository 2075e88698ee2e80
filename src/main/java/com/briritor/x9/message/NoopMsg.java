/*
 * Parses a frame that carries one status byte at payload offset 3. A payload under four bytes
 * throws during parse.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class NoopMsg extends DataPacket {

    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();

        if(payload==null)
            return;
        int n=3;
        byte status = payload[n++];
    }
}
