/*
 * Parses an OTA update frame. It reads a flag byte at payload offset 3, then a four-byte package
 * length from offsets 4 to 7, decoded by ByteUtils.bytesToInt32.
 */
package com.briritor.x9.message;

import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.utils.ByteUtils;

public class OtaUpdateMsg extends DataPacket {
    byte flag;
    int pkgLen;

    @Override
    public void parse() throws Exception {
        super.parse();

        byte[] payload = getPayload();

        if (payload == null)
            return;
        int n = 3;
        flag = payload[n++];
        byte[] pkgBytes = new byte[4];
        System.arraycopy(payload, n, pkgBytes, 0, pkgBytes.length);
        pkgLen = ByteUtils.bytesToInt32(pkgBytes, 0);
    }

    public byte getFlag() {
        return flag;
    }

    public int getPkgLen() {
        return pkgLen;
    }

    @Override
    public String toString() {
        return "X9OtaUpdate{" +
                "flag=" + flag +
                ", pkgLen=" + pkgLen +
                "}" + "err:" + getType();
    }
}
