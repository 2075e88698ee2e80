/*
 * Parses a camera recording status frame through ByteUtils.bytesToInt32. It reads a four-byte
 * status word from payload offset 3 and the recording time from payload offset 51.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

/**
 * 下传摄像头录制状态
 */
public class CameraStatusMsg extends DataPacket {
    /**
     * 当前录制状态
     */
    public static int recordStatusCurrent=1;
    /**
     * 当前录制状态:0(未录制)
     */
    public static int recordStatusNone=0;
    /**
     * 录制中
     */
    public static int recordStatusStart=1;
    /**
     * Codes 2 and 3 fill out the recording status range 0 to 5 defined here.
     */
    public static int recordStatusPause=2;
    public static int recordStatusStop=3;
    /**
     * 录制异常：录制过程重任何异常
     */
    public static int recordStatusError=4;
    /**
     * 繁忙
     */
    public static int recordStatusBusy=5;
    /**
     * 录制时长
     */
    private int recordingTime;
    @Override
    public void parse() throws Exception {
        super.parse();

        byte [] payload=getPayload();

        if(payload==null)
            return;
        int n=3;
        byte [] values=new byte[4];
        System.arraycopy(payload,n,values,0,values.length);
         // The status is stored in the static recordStatusCurrent, so every instance and every
         // reader sees the latest parsed value.
         recordStatusCurrent=ByteUtils.bytesToInt32(values,0);
         n+=4;
        // n is 7 here, so the time starts at offset 51 and the payload needs at least 55 bytes.
        System.arraycopy(payload,n+44,values,0,values.length);
         recordingTime=ByteUtils.bytesToInt32(values,0);
    }

    public int getRecordingTime() {
        return recordingTime;
    }

    @Override
    public String toString() {
        return "X9CameraStatus{" +

                ", recodingTime=" + recordingTime +
                '}';
    }
}
