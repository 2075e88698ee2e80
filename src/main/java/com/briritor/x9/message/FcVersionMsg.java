/*
 * Parses the FC version frame. The 81 bytes from payload offset 3 become a string through
 * ByteUtils.bytesToString, which is stored via setFcVersion.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

/**
 * 下传FC版本信息
 */
public class FcVersionMsg extends DataPacket{
    private  String fcVersion;
    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=3;
        // The payload must hold at least 84 bytes. Otherwise System.arraycopy throws, and
        // fcVersion keeps its earlier value.
        byte [] data=new byte[81];
        System.arraycopy(payload,n,data,0,data.length);
        String str= ByteUtils.bytesToString(data);
        setFcVersion(str);
    }

    public String getFcVersion() {
        return fcVersion;
    }

    public void setFcVersion(String fcVersion) {
        this.fcVersion = fcVersion;
    }

    @Override
    public String toString() {
        return "X9FcVersion{" +
                "fcVersion='" + fcVersion + '\'' +
                '}';
    }
}
