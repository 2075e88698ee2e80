/*
 * Parses the periodic system information frame, spreading its fields over this object and over
 * shared static state. It skips eight reserved bytes at payload offset 3, copies the rest into
 * data, and reads 32-bit words at fixed offsets in that array. It also pushes state and mode into
 * the AircraftState singleton, calibration codes and extra status into ConnectionConstants, init
 * flags into FlightErrorMonitor, and the headless and flip flags into DroneCommand. Each parse
 * overwrites all of these shared values.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.state.AircraftState;

public class SystemInfoMsg extends DataPacket {

    private int batteryPercent;
    private long errorFlags;
    private int accelCalibrationCode;
    private int sixDirectionCalibrationCode;
    private int hitPlayerId;
    private int hitReportWord2;
    private int aircraftState;
    private int settings;
    byte [] reserved=new byte[8];
    /**
     * Copies dst.length bytes from offset into dst and decodes them with ByteUtils.bytesToInt,
     * cast to int.
     */
    private int readInt32Into(byte [] payload,byte [] dst,int offset){
        System.arraycopy(payload, offset, dst, 0, dst.length);
         return (int) ByteUtils.bytesToInt(dst, 0);
    }
    /**
     * Chooses the decoder by RunMode level: bytesToInt below 1055, otherwise bytesToLong, applied
     * to the dst.length bytes copied.
     */
    private long readInt64Into(byte [] payload,byte [] dst,int offset){
        System.arraycopy(payload, offset, dst, 0, dst.length);
        if(RunMode.getLevel()<1055)
        return ByteUtils.bytesToInt(dst, 0);
        else
        return  ByteUtils.bytesToLong(dst,0);
    }

    private int readInt32(byte [] payload,int offset){
        byte [] dst=new byte[4];
        System.arraycopy(payload, offset, dst, 0, dst.length);
        return (int) ByteUtils.bytesToInt(dst, 0);

    }
    @Override
    public void parse() throws Exception {
        super.parse();

        byte[] payload = getPayload();
        if (payload == null)
            return;
        int n = 3;
        System.arraycopy(payload,n,reserved,0,reserved.length);
        n+=reserved.length;
        // Offsets in data are 11 less than payload offsets, so data offset 40 is payload offset
        // 51.
        byte [] data=new byte [payload.length - n];
        System.arraycopy(payload, n , data, 0, data.length);
        // The battery percentage is at data offset 4 and the error flags at offset 8.
        int offset=4;

        byte[] dst = new byte[4];
        // Battery is at data offset 4, error flags at 8 and settings at 12. Each step advances
        // offset by four.
        this.batteryPercent=readInt32Into(data,dst,offset);offset+=dst.length;
        byte [] dst2=new byte[4];
        this.errorFlags=readInt64Into(data,dst,offset);offset+=dst2.length;
        this.settings=readInt32Into(data,dst,offset);

        // The remaining fields sit at fixed data offsets 16 to 52, so data needs at least 56
        // bytes, which means a payload of at least 67.
        FlightErrorMonitor.initStatusFlags =readInt32(data,16);
        sixDirectionCalibrationCode = ConnectionConstants.sixDirectionCalibrationCode=readInt32(data,24);
        accelCalibrationCode =ConnectionConstants.accelCalibrationCode= readInt32(data,28);
        hitPlayerId =readInt32(data,32);
        hitReportWord2 =readInt32(data, 36);
        aircraftState = readInt32(data, 40);
        ConnectionConstants.extraStatus  =readInt32(data, 52);
        // The low byte of aircraftState becomes the aircraft state (also read by the calibration
        // screens as droneState), and the low byte of settings becomes the mode.
        AircraftState.getInstance().setState(ConnectionConstants.droneState = this.aircraftState &0xff);
        AircraftState.getInstance().setMode(this.settings &0xff);
        // Example with settings 0x3205: mode is 0x05. Bits 8 to 11 give 2, so headlessActive is
        // true. Bits 12 to 15 give 3, so flipAllowed is true.
        ConnectionConstants.currentMode=this.settings &0xff;
        // Bits 8 to 11 of settings set headlessActive: 0x0300 makes it true, while 0x0000 makes
        // it false.
        if (((settings >> 8) & 0x0F)==0) {
            DroneCommand.headlessActive = false;
        }else {
            DroneCommand.headlessActive = true;
        }
        // Bits 12 to 15 of settings set flipAllowed in the same way.
        if (((settings >> 12) & 0x0F)==0) {
            DroneCommand.flipAllowed = false;
        } else {
            DroneCommand.flipAllowed = true;
        }
    }


    /**
     * The int percentage is widened to float.
     */
    public float getBatteryPercent() {
        return batteryPercent;
    }

    public int getAccelCalibrationCode() {
        return accelCalibrationCode;
    }

    public int getSixDirectionCalibrationCode() {
        return sixDirectionCalibrationCode;
    }

    public long getErrorFlags() {
        return errorFlags;
    }

    public int getHitPlayerId() {
        return hitPlayerId;
    }

    public int getHitReportWord2() {
        return hitReportWord2;
    }


}
