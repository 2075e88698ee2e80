/*
 * Parses the system version frame. The 81 bytes from payload offset 3 become a string through
 * ByteUtils.bytesToString, which is stored via setSysVersion.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

public class SysVersionMsg extends DataPacket {

    private   String sysVersion;
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=3;
        // The payload must hold at least 84 bytes. Otherwise System.arraycopy throws, and
        // sysVersion keeps its earlier value.
        byte [] data=new byte[81];
        System.arraycopy(payload,n,data,0,data.length);
        String str= ByteUtils.bytesToString(data);
        setSysVersion(str);
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    @Override
    public String toString() {
        return "X9SysVersion{" +
                "sysVersion='" + sysVersion + '\'' +
                '}';
    }
}
