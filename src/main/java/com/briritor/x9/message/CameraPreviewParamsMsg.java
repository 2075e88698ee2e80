/*
 * Represents a camera preview-parameter message. Its parse hands everything to DataPacket, and its
 * toString renders sensor, size, frame rate, preview type and bit rate for logs.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

/**
 * 下传摄像头预览参数状态
 */
public class CameraPreviewParamsMsg  extends DataPacket {
    private byte sensorId;
    private short width;
    private short height;
    private byte frameRate;
    private byte previewType;
    private short bitRate;
    @Override
    public void parse() throws Exception {
        super.parse();
    }

    @Override
    public String toString() {
        // Log lines carry this label rather than the class name, so log searches must use the
        // label.
        return "X9CameraPreviewParameters{" +
                "sensorId=" + sensorId +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", previewType=" + previewType +
                ", bitRate=" + bitRate +
                '}';
    }
}
