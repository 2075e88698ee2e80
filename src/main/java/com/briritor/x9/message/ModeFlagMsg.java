/*
 * Parses a mode flag frame. It stores the unsigned byte at payload offset 2 in the static
 * ConnectionConstants.modeFlag, which is shared app-wide.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class ModeFlagMsg extends DataPacket {
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        ConnectionConstants.modeFlag=payload[2]&0xff;

    }
}
