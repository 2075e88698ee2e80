package com.briritor.x9.core.message;

import com.briritor.x9.message.OtaUpdateMsg;

/**
 * The drone's reply in the handshake group, command 9: the answer to each OTA step the app sends
 * under that command (CommandBuilder.buildDataCommand), read as an OtaUpdateMsg.
 */
public class KeepConnectMsg extends OtaUpdateMsg {
}
