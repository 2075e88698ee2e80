/*
 * Stages of the key exchange, set by HandProcess as replies arrive.
 */
package com.briritor.x9.sdkkernel.hand;

public enum HandshakeState {
    IDLE,
    PUBTYPE,
    AESTYPE,
    FINISHTYPE
}
