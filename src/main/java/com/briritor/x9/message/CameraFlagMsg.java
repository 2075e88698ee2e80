/*
 * Parses a camera flag frame. It takes an unsigned level byte from payload offset 2 and marks the
 * message ready when that level is zero.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class CameraFlagMsg extends DataPacket {
    private int level;
    private boolean ready;
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=2;
        // Masking with 0xff turns a raw byte of -1 into level 255. A nonzero level leaves ready as
        // it was.
        int level = payload[n++]&0xff;
        setLevel(level);
        if(level==0){
            ready=true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
