/*
 * Static handshake state shared by the connection code: the current HandshakeState, an in-progress
 * flag, the Wi-Fi band, the RSA helper handed over by HandshakeController and a version tail byte.
 * isConnected() is true in every state but IDLE, and reset() puts all of it back to idle,
 * including the link state.
 */
package com.briritor.x9.core;

import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.network.WifiBand;
import com.briritor.x9.sdkkernel.hand.HandshakeState;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import java.util.Random;

/**
 *  握手上下文参数
 *  握手相关的状态字段可以把他写在这里面
 *  Define the fields for the handshake step.
 */

public class HandshakeContext {

    public static WifiBand wifiBand = WifiBand.WIFI_5_8G;

    public static HandshakeState handshakeState = HandshakeState.IDLE;

    public static boolean inProgress = false;

    public static boolean isHandshakeFinished() {
        return handshakeState == HandshakeState.FINISHTYPE;
    }

    /** A drone is connected from the start of the handshake until reset(). */
    public static boolean isConnected() {
        return handshakeState != HandshakeState.IDLE;
    }

    public static RsaEncrypt rsaEncrypt;

    public static byte versionTail;

    /**
     * Picked once per process when the class loads, in the range 0 to 0xFFFF, and never changed
     * afterwards.
     */
    public static final int sessionId =  new Random().nextInt(0x10000);;

    public static void resetHandshake(){
        reset();
    }

    /**
     * Also clears DroneCommand.hitPending, so a hit not yet sent is dropped.
     */
    public static void reset(){
        DroneCommand.hitPending = false;
        handshakeState = HandshakeState.IDLE;
        inProgress = false;
        wifiBand = WifiBand.WIFI_5_8G;
        ConnectionConstants.setLinkState(ConnectionConstants.stateIdle);
    }

    /**
     * Keeps the number after the last dot as a byte, so "1.2.34" gives 34 and "200" gives -56
     * after the cast; bad input leaves the old value.
     */
    public static void parseVersionTail(String toTail){
        try {
            int index = toTail.lastIndexOf(".");
            int tailInt = Integer.parseInt(toTail.substring(index + 1, toTail.length()));
            HandshakeContext.versionTail = (byte) tailInt;

        }catch (Exception e){}

    }
}
