package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

public class DeviceInfoMsg extends DataPacket  {
    /**
     * Static codes shared by all instances; both start at -1.
     */
    public static int defaultCodeA=-1;
    public static int defaultCodeB=-1;
    /**
     * State stays -1 until a payload has been parsed.
     */
    private byte state=-1;
    private byte type2;
    private String deviceName;
    private String serialNumber;
    /**
     * The reply frame's timestamp, which the drone echoes from the request; buildModifyRequest keeps
     * the request's in defaultCodeA (info) or defaultCodeB (Wi-Fi change).
     */
    private int codeType;
    @Override
    public void parse() throws Exception {
        super.parse();
        // Exceptions such as a payload that is too short are printed and swallowed, which can
        // leave some fields set and others unset.
        try {
            byte []payload=getPayload();
            if(payload==null)
                return;
            // Layout from offset 2: state, type2, 40 name bytes and 20 serial bytes, so the
            // payload needs at least 64 bytes.
            int n=2;
            state=payload[n++];
            type2=payload[n++];
            byte [] data1=new byte[40];
            System.arraycopy(payload,n,data1,0,data1.length);//产品名称
            n+=data1.length;
            byte []data2=new byte[20];
            System.arraycopy(payload,n,data2,0,data2.length);//SN
            serialNumber= ByteUtils.bytesToString(data2);
            deviceName = ByteUtils.bytesToString(data1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public byte getType2() {
        return type2;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte getState() {
        return state;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
