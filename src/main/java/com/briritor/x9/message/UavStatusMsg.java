/*
 * Parses a UAV status frame into battery, calibration, temperature, boot time, SD card and load
 * fields, and renders them for display and logs. Fields are read in sequence from payload offset
 * 3. The four load values are taken from inside the revision block.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

import java.io.Serializable;
import java.util.Arrays;

public class UavStatusMsg extends DataPacket implements Serializable {

    private byte cfgValue;
    private byte battTemp;
    private byte battCapacity;
    private byte magCalibStage;
    private byte flightMode;
    private byte[] sysTemp = new byte[17];
    private byte[] timeBoot = new byte[8];
    private byte sdcardSpeed;
    private byte[] sdcardRemainSpace = new byte[2];
    private byte[] revision = new byte[20];
    private byte usrLoad;
    private byte sysLoad;
    private byte nicValue;
    private byte idleLoad;
    private byte[] encryptData;// 加密数据

    @Override
    public void parse() throws Exception {
        super.parse();

        byte[] payload = getPayload();
        if (payload == null)
            return;
        // Layout: 3 battTemp, 4 battCapacity, 5 magCalibStage, 6 to 22 sysTemp, 23 to 30 timeBoot,
        // 31 sdcardSpeed, 32 to 33 sdcardRemainSpace, 34 to 53 revision. The payload therefore
        // needs at least 54 bytes.
        int n = 3;
        battTemp = payload[n++];
        battCapacity = payload[n++];
        magCalibStage = payload[n++];
        System.arraycopy(payload, n, sysTemp, 0, sysTemp.length);
        n += (sysTemp.length);
        System.arraycopy(payload, n, timeBoot, 0, timeBoot.length);
        n += (timeBoot.length);
        sdcardSpeed = payload[n++];
        System.arraycopy(payload, n, sdcardRemainSpace, 0, sdcardRemainSpace.length);
        n += (sdcardRemainSpace.length);
        System.arraycopy(payload, n, revision, 0, revision.length);
        // The loads come from revision indexes 1 to 4, which are payload offsets 35 to 38. n is
        // not advanced past revision.
        usrLoad = revision[1];
        sysLoad = revision[2];
        nicValue = revision[3];
        idleLoad = revision[4];
    }


    public byte getBattCapacity() {
        return battCapacity;
    }


    /**
     * Builds a four-line text with one load per line, each byte printed as a signed decimal.
     */
    public String getLoadText() {
        return "usr负荷:" + usrLoad + "\n" + "sys负荷:" + sysLoad + "\n" + "nic值" + nicValue + "\n" + "idle负荷:" + idleLoad;
    }

    @Override
    public String toString() {
        return "UAVStatusMsg{" +
                "cfg_val=" + cfgValue +
                ", batt_temp=" + battTemp +
                ", batt_capacity=" + battCapacity +
                ", mag_calib_stage=" + magCalibStage +
                ", flight_mode=" + flightMode +
                ", sys_temp=" + Arrays.toString(sysTemp) +
                ", time_boot=" + Arrays.toString(timeBoot) +
                ", sdcard_speed=" + sdcardSpeed +
                ", sdcard_ramain_space=" + Arrays.toString(sdcardRemainSpace) +
                ", rev=" + Arrays.toString(revision) +
                ", usr=" + usrLoad +
                ", sys=" + sysLoad +
                ", nic=" + nicValue +
                ", idle=" + idleLoad +
                ", encryptData=" + Arrays.toString(encryptData) +
                '}';
    }


}
