/*
 * Static holder for the firmware level, set by PacketDispatcher from the system version reply, and
 * a run mode that starts as Online and that isFactory() tests.
 */
package com.briritor.x9.core;

/**
 *  运行模式与固件等级
 */
public class RunMode {
    public static int level;
    public static int CALIBRATE_ACCELEROMETER = 3;
    public static int CALIBRATE_SIX_DIRECTIONS = 1;
    public static int getLevel(){
        return level;
    }

    public static void setLevel(int toLevel) {
        level = toLevel;
    }

    public enum Mode{
        Online,
        Factory
    }
    static Mode mode = Mode.Online;

    public static boolean isFactory(){
        return mode.equals(Mode.Factory);
    }

}
