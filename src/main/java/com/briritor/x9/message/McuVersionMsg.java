/*
 * Parses the MCU version frame. The 81 bytes from payload offset 3 become a string through
 * ByteUtils.bytesToString, which is stored via setMcuVersion.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

/**
 * 下传MCU版本信息
 */
public class McuVersionMsg extends DataPacket {

    private String mcuVersion;
    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();

        if(payload==null)
            return;
        int n=3;
        // The payload must hold at least 84 bytes. Otherwise System.arraycopy throws, and
        // mcuVersion keeps its earlier value.
        byte [] data=new byte[81];
        System.arraycopy(payload,n,data,0,data.length);
        String str= ByteUtils.bytesToString(data);
        setMcuVersion(str);
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    @Override
    public String toString() {
        return "X9McuVersion{" +
                "mcuVersion='" + mcuVersion + '\'' +
                '}';
    }
}
