/*
 * Parses a link signal frame. It reads the mode at payload offset 2 and the signal level at offset
 * 3, then two little-endian 16-bit rates: uplink at offset 4 and downlink at offset 6.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class SignalStatusMsg extends DataPacket {

    private  int signalLevel;
    private  int uplinkRate;
    private  int downlinkRate;
    private  int mode;
    @Override
    public void parse() throws Exception {
        super.parse();
        byte [] payload=getPayload();
        if(payload==null)
            return;
        int n=2;
        setMode(payload[n++]&0xff);
        switch (mode){

        }
        signalLevel=payload[n++]&0xff;//信号强度
        uplinkRate=readUint16(payload,n); n+=2;// 上传每秒数据量 Byte/s
        // A payload under eight bytes makes System.arraycopy throw here.
        downlinkRate=readUint16(payload,n);// 下传每秒数据量 Byte
    }
    /**
     * Reads the low byte first, so bytes 0x34, 0x12 give 0x1234, which is 4660. The result is
     * unsigned, from 0 to 65535.
     */
    private  int readUint16(byte [] payload,int offset){
        byte [] value=new byte[2];
        System.arraycopy(payload,offset,value,0,2);
        return (value[0]&0xff)|(value[1]&0xff)<<8;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getUplinkRate() {
        return uplinkRate;
    }

    public int getDownlinkRate() {
        return downlinkRate;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
