package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

public class DeviceInfoMsg extends DataPacket  {
    /**
     * Request timestamps shared by all instances; both start at -1.
     */
    public static int infoRequestTimestamp=-1;
    public static int wifiChangeRequestTimestamp=-1;
    /**
     * State stays -1 until a payload has been parsed.
     */
    private byte state=-1;
    private byte band;
    private String ssid;
    private String password;
    /**
     * The reply frame's timestamp, which the drone echoes from the request; buildModifyRequest keeps
     * the request's in infoRequestTimestamp (info) or wifiChangeRequestTimestamp (Wi-Fi change).
     */
    private int requestTimestamp;
    @Override
    public void parse() throws Exception {
        super.parse();
        // Exceptions such as a payload that is too short are printed and swallowed, which can
        // leave some fields set and others unset.
        try {
            byte []payload=getPayload();
            if(payload==null)
                return;
            // Layout from offset 2: state, band, 40 ssid bytes and 20 password bytes, so the
            // payload needs at least 64 bytes.
            int n=2;
            state=payload[n++];
            band=payload[n++];
            byte [] data1=new byte[40];
            System.arraycopy(payload,n,data1,0,data1.length);//Wi-Fi 名称
            n+=data1.length;
            byte []data2=new byte[20];
            System.arraycopy(payload,n,data2,0,data2.length);//Wi-Fi 密码
            password= ByteUtils.bytesToString(data2);
            ssid = ByteUtils.bytesToString(data1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public byte getBand() {
        return band;
    }

    public String getPassword() {
        return password;
    }

    public byte getState() {
        return state;
    }

    public int getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(int requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getSsid() {
        return ssid;
    }
}
