/*
 * Parses a camera level frame the same way as the flag frame: level from offset 2, and ready when
 * the level is zero. It then copies 81 bytes starting at offset 3.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class CameraLevelMsg extends DataPacket {
    private int level;
    private boolean ready;
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=2;
        int level = payload[n++]&0xff;
        setLevel(level);
        if(level==0){
            ready=true;
        }
        // The copy needs a payload of at least 84 bytes. A shorter one makes System.arraycopy
        // throw IndexOutOfBoundsException out of parse.
        byte [] data=new byte[81];
        System.arraycopy(payload,3,data,0,data.length);
    }

    public boolean isReady() {
        return ready;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
