package com.briritor.x9.command;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.x9.model.PreferenceKeys;

public class DroneCommand extends BaseResponse {
    public Frame frame;

    public static byte typeA = (byte) 0x5;
    public static byte typeB = (byte) 0x8;
    public static byte typeC = (byte) 0x7;
    public static byte typeD = (byte) 0x12;
    public static byte typeE = (byte) 0x11;
    public static byte typeF = (byte) 0x1;
    public static byte typeG = (byte) 0x00;
    public static byte typeH = (byte) 0x00;
    public static byte FLIGHT_TAKE_OFF = (byte) 0x1;
    public static byte FLIGHT_HAND_TAKE_OFF = (byte) 0x3;
    public static byte FLIGHT_LAND = (byte) 0x2;


    public static byte groupHandshake = (byte) 0x1;
    public static byte groupData = (byte) 0x2;
    public static byte groupControl = (byte) 0x4;

    public static byte subTypeS = (byte)0x01;
    public static byte subTypeT = (byte)0x02;
    public static byte subTypeU = (byte)0x03;

    public static byte subTypeV = (byte)0x01;
    public static byte subTypeW = (byte)0x02;
    public static byte subTypeX = (byte)0x03;
    public static byte subTypeY = (byte)0x04;

    public static byte typeZ = (byte)0x0D;

    /**
     * The camera's commands in the data group, by the message the drone answers each with (see
     * PacketDispatcher): start-up (the camera's first reply), recording start and end, preview,
     * photo and video parameters, photo and the camera status with the recording time.
     */
    public static byte setIdInit = subTypeV;
    public static byte setIdRecordStart = subTypeX;
    public static byte setIdRecordEnd = subTypeY;
    public static byte setIdPreviewParams = typeZ;
    public static byte setIdPhotoParams = typeB;
    public static byte setIdTakeVideo = typeC;
    public static byte setIdTakePhoto = typeA;
    public static byte setIdStatus = typeD;
    public static byte typeTakePhoto = setIdTakePhoto;
    public static byte typeStartRecord = setIdRecordStart;
    public static byte typeStopRecord = setIdRecordEnd;
    public static byte commandCameraParams = setIdPreviewParams;

    /** A reply's type: 0 done; the camera answers typeRecording while it records. */
    public static byte resultOk = 0;
    public static byte resultSuccess = resultOk;
    public static byte typeRecording = 3;

    /**
     * Read once, when the class loads, from preferences with a default of 2; later preference
     * changes are not seen until the process restarts.
     */
    public static short sensitivity = (short) AppPreferences.getPrefs(PreferenceKeys.shareName).getInt(PreferenceKeys.sensitivity, 2);

    public static short heightLimit = 25;
    public static byte remoteMode = 0;


    /**
     * Process-wide flags shared by every command instance.
     */
    public static boolean headlessRequested = false;
    public static boolean hitPending = false;
    public static boolean flipAllowed = false;
    public static boolean headlessActive = false;

    /**
     * Every command goes out on channel 4 with encryption and ack required, retry 0, priority 1
     * and header version 7; only the device id and sequence vary.
     */
    public DroneCommand(byte deviceId, int sequence) {
        frame = new Frame();
        frame.getHeader().setVersion((byte) 7);
        frame.getHeader().setDeviceId(deviceId);
        frame.getHeader().setTypeFlags((byte) 1);
        frame.getHeader().setAckFlags((byte) 1);
        frame.getHeader().setModuleId((byte) 0);
        frame.getHeader().setProductId((byte) 1);
        frame.getHeader().setChannel((byte) 4);
        frame.getHeader().setTimestamp(0);
        // The sequence is set on both the frame header and the response so ack matching can use
        // either.
        frame.getHeader().setSequence(sequence);
        setSequence(sequence);
    }

    @Override
    public void setFrame(Frame value) {
        super.setFrame(value);
    }

}
