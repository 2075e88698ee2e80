/*
 * Represents a camera photo-parameter message. Its parse hands everything to DataPacket, and its
 * toString renders sensor, size, quality, file type and ISO for logs.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

/**
 * 下传摄像头拍照参数状态
 */
public class CameraPhotoParamsMsg extends DataPacket {
    private byte sensorId;
    private short width;
    private short height;
    private byte quality;
    private byte fileType;
    private byte iso;
    @Override
    public void parse() throws Exception {
        super.parse();
    }

    @Override
    public String toString() {
        // Log lines carry this label rather than the class name, so log searches must use the
        // label.
        return "X9CameraTakePhotoParamters{" +
                "sensorId=" + sensorId +
                ", width=" + width +
                ", height=" + height +
                ", quality=" + quality +
                ", fileType=" + fileType +
                ", iso=" + iso +
                '}';
    }
}
