/*
 * Represents a camera video-parameter message. Its parse hands everything to DataPacket, and its
 * toString renders sensor, resolution, profile, encoder, bit rate and the EIS flag.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

/**
 * 下传摄像头录像参数状态
 */
public class CameraVideoParamsMsg extends DataPacket {
    private byte sensorId;
    private byte resolution;
    private byte profile;
    private byte encoder;
    private byte bitrate;
    private byte eisOn;

    @Override
    public void parse() throws Exception {
        super.parse();
    }

    @Override
    public String toString() {
        // Log lines carry this label rather than the class name, so log searches must use the
        // label.
        return "X9CameraSetVideoParamter{" +
                "sensorId=" + sensorId +
                ", resolution=" + resolution +
                ", profile=" + profile +
                ", encoder=" + encoder +
                ", bitrate=" + bitrate +
                ", eisOn=" + eisOn +
                '}';
    }
}
