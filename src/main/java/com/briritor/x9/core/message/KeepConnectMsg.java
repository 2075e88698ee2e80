package com.briritor.x9.core.message;

import com.briritor.kernel.protocol.DataPacket;

/**
 * The drone's keep-connect reply (handshake group, command 9): group, command and type only.
 */
public class KeepConnectMsg extends DataPacket {
}
