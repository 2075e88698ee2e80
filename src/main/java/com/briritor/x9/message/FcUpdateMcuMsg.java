/*
 * Parses an MCU update progress frame, taking one progress byte from the fixed payload offset 54.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

/**
 * FC 更新MCU的更新进度
 */
public class FcUpdateMcuMsg extends DataPacket {
    byte progress;
    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();

        if(payload==null)
            return;
        // A payload shorter than 55 bytes throws here. The byte is signed, so values above 127
        // read as negative.
        progress = payload[54];

    }

    public byte getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "FcUpdateMcu{" +
                "progress=" + progress +
                '}';
    }
}
