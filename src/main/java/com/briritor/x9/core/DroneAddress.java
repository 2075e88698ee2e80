package com.briritor.x9.core;

/**
 * Where the drone is reached: its address on its own Wi-Fi, for the control link, the file link
 * and the live video. Runs away from the drone set it to where a stand-in listens.
 */
public class DroneAddress {
    /**
     * Not final, so a run away from the drone can point every link at another host before
     * connecting.
     */
    public static String host = "192.168.40.1";
}
