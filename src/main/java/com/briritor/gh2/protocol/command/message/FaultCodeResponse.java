/*
 * Decodes a fault report: after the inherited header read by readFrom come a 16-bit fault bitmask
 * and one packed byte, which unpackHeader splits into four fields. getFaultCategory maps the mask
 * to a category number by testing bits in a fixed priority order, hasFault reports whether any bit
 * is set, and getFaultBitsText renders the mask bit by bit. An instance filled through the setters
 * instead of readBody keeps default derived fields until unpackHeader is called.
 */
package com.briritor.gh2.protocol.command.message;

import com.briritor.kernel.protocol.StatusPacket;
import com.briritor.kernel.protocol.codec.PacketBuffer;

@SuppressWarnings("all")
public class FaultCodeResponse extends StatusPacket {
    private byte packedHeader;
    private short faultBits;

    private boolean rptFlag;
    private int typeCode;
    private int model;
    private boolean bit5Flag;
    {
        typeCode = 0x00;
    }

    @Override
    public void readBody(PacketBuffer buffer) {
        readFrom(buffer);
        setFaultBits(buffer.readShort());
        setPackedHeader(buffer.readByte());

        // Must come after setPackedHeader, because unpackHeader works only from the stored byte.
        unpackHeader();
    }

    /**
     * Bit 0 gives rptFlag, bits 1-3 model, bit 5 bit5Flag and bits 6-7 typeCode, while bit 4 is
     * ignored. For 0xA3 (1010 0011) this gives rpt true, model 1, bit5 true and typeCode 2. The &
     * 0xFF before the typeCode shift makes it unsigned; without it the sign-extended -93 >> 6
     * would give -2.
     */
    public void unpackHeader() {
        rptFlag = (packedHeader & 0x01) == 0x01;
        typeCode = (packedHeader & 0xFF) >> 6;
        model = packedHeader >> 1 & 0x07;
        bit5Flag = (packedHeader >> 5 & 0x01) == 1;
    }

    public void setFaultBits(short faultBits) {
        this.faultBits = faultBits;
    }

    public void setPackedHeader(byte packedHeader) {
        this.packedHeader = packedHeader;
    }

    public short getFaultBits() {
        return faultBits;
    }

    /**
     * Emits bit 0 first, 16 entries each followed by a dash, so 0x0005 yields "1-0-1-" followed by
     * thirteen "0-" entries, trailing dash included.
     */
    public String getFaultBitsText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            stringBuilder.append(faultBits >> i & 0x01).append("-");
        }

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        // Labels the inherited mode, level, status and count values as rpt, version, cmdId and
        // commanType.
        return "FaultCodeResponse{"+
            "rpt=" + getMode() +
            ", version=" + getLevel() +
            ", cmdId=" + getStatus() +
            ", commanType=" + getCount() +
            ", faultCode=" + faultBits +" "+ getFaultBitsText()+
            " model "+ model+
            '}';
    }

    /**
     *  故障信息的逻辑处理
     */
    public int getFaultCategory() {
        // Bits are checked in the order 1, 9, 4, 2, 3, 0, 6, 11, 12, mapping to categories 1 to 9,
        // and the first set bit wins. For example, 0x0210 (bits 4 and 9) gives 2, because bit 9 is
        // tested before bit 4. Bits 5, 7, 8, 10 and 13-15 never affect the result. A zero mask
        // also returns 1, so only hasFault separates "no fault" from a bit-1 fault.
        int faultCategory = 0x01;
        int lsbLocator;

        lsbLocator = faultBits >> 1 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x01;
            return faultCategory;
        }

        lsbLocator = faultBits >> 9 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x02;
            return faultCategory;
        }

        lsbLocator = faultBits >> 4 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x03;
            return faultCategory;
        }

        lsbLocator = faultBits >> 2 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x04;
            return faultCategory;
        }

        lsbLocator = faultBits >> 3 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x05;
            return faultCategory;
        }

        lsbLocator = faultBits >> 0 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x06;
            return faultCategory;
        }

        lsbLocator = faultBits >> 6 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x07;
            return faultCategory;
        }

        lsbLocator = faultBits >> 11 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x08;
            return faultCategory;
        }

        lsbLocator = faultBits >> 12 & 0x01;
        if (lsbLocator == 0x01) {
            faultCategory = 0x09;
            return faultCategory;
        }

        return faultCategory;
    }

    public int getModel() {
        return model;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * True if any of the 16 mask bits is set, regardless of which category it maps to.
     */
    public boolean hasFault() {
        return faultBits != 0x00;
    }

    public boolean isBit5Flag() {
        return bit5Flag;
    }

    public boolean isRptFlag() {
        return rptFlag;
    }
}
