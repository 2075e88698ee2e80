/*
 * A message type with no fields of its own; all parsing is done by DataPacket.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;

public class EmptyMsg extends DataPacket {

    @Override
    public void parse() throws Exception {
        super.parse();
    }
}
