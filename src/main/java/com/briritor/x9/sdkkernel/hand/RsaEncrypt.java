/*
 * Holds the RSA and AES key material for the handshake and calls the native encrypt helper for all
 * cryptography. initData generates an RSA key pair, signs the public key, and packs both into a
 * 1028-byte blob split into 128-byte pieces. HandProcess sends those pieces one by one, driven by
 * p_index. rsaVerify checks the drone's signed key, and rsaDecrypt turns the drone's encrypted AES
 * key into the static key used by aesEncrypt and aesDecrypt. Helper results carry a 4-byte header
 * whose bytes 2 and 3 hold the payload length.
 */
package com.briritor.x9.sdkkernel.hand;

import com.briritor.kernel.utils.ByteUtils;
import com.briritor.x9.encrypt;

import java.nio.ByteBuffer;

public class RsaEncrypt {
    public static final byte pubType = 1;
    public static final byte aesType = 2;
    public static final byte finishType = 3;


    /**
     * Shared by every instance and by the static AES methods; set only by rsaDecrypt.
     */
    public static int uavAesKey_len_v;
    public static byte[] uavAesKey_v;


    /**
     * Static but reassigned by each constructor, so the static methods use the helper of the most
     * recently created instance.
     */
    private static encrypt encryptor;
    byte p_index = 0;
    private Object[] dataArray;
    byte keyData[];

    private byte[] mRsaPubKey;
    private byte[] mRsaPriKey;
    private byte[] mRsaSignKey;
    private int mRsaPriKey_len;
    private byte[] mPub_len = new byte[2];
    private byte[] mSign_len = new byte[2];

    private byte[] aesKey;
    private int aesKey_len;

    private final String signKey = "YOUR_SIGN_KEY";

    public RsaEncrypt() {
        encryptor = new encrypt();
    }

    public static byte[] aesDecrypt(byte[] recieveData) {
        byte[] key1 = new byte[16];
        // The key is split into two 16-byte halves, so it must be at least 32 bytes long. Unlike
        // aesEncrypt, there is no null check here, so calling this before rsaDecrypt throws
        // NullPointerException.
        System.arraycopy(uavAesKey_v, 0, key1, 0, 16);
        byte[] key2 = new byte[16];
        System.arraycopy(uavAesKey_v, 16, key2, 0, 16);
        byte[] revice_data = encryptor.aesDecrypt(recieveData, recieveData.length, key1, 16, key2, 16);
        if (revice_data == null)
            return null;
        // Header bytes 2 and 3 give the payload length, and the payload follows the 4-byte header.
        short senderId = getShort(new byte[]{revice_data[1], revice_data[0]});
        short dataLen = getShort(new byte[]{revice_data[3], revice_data[2]});
        byte[] data = new byte[dataLen];
        System.arraycopy(revice_data, 4, data, 0, dataLen);
        return data;
    }

    public static byte[] aesEncrypt(byte[] copy) {
        byte[] aes_data = null;
        if (uavAesKey_v == null)
            return null;
        byte[] key1 = new byte[16];
        System.arraycopy(uavAesKey_v, 0, key1, 0, 16);
        byte[] key2 = new byte[16];
        System.arraycopy(uavAesKey_v, 16, key2, 0, 16);

        aes_data = encryptor.aesEncrypt(copy, copy.length, key1, 16, key2, 16);

        byte[] data = null;
        if (aes_data != null) {
            short senderId = getShort(new byte[]{aes_data[1], aes_data[0]});
            short dataLen = getShort(new byte[]{aes_data[3], aes_data[2]});
            data = new byte[dataLen];
            System.arraycopy(aes_data, 4, data, 0, dataLen);
        }
        return data;
    }

    /**
     * 生成AES Key
     */
    private void getAESKey() {
        aesKey = encryptor.getUavAesKey();
        aesKey_len = getShort(new byte[]{aesKey[3], aesKey[2]});
        byte[] key = new byte[aesKey_len];
        System.arraycopy(aesKey, 4, key, 0, aesKey_len);
        aesKey = key;
    }

    /**
     * 生成RSA密钥
     */
    private void getRsaKey() {
        byte[] rsa_data = encryptor.genRsaKey();

        byte[] data = new byte[2];
        data[0] = rsa_data[3];
        data[1] = rsa_data[2];

        // The private key length comes from header bytes 2 and 3; for example, 0x02, 0x58 gives
        // 600.
        mRsaPriKey_len = getShort(data);

        mRsaPriKey = new byte[mRsaPriKey_len];
        System.arraycopy(rsa_data, 4, mRsaPriKey, 0, mRsaPriKey_len);

        // The public key length sits right after the private key. With a 600-byte private key it
        // is read from offsets 604 and 605, and the key starts at 606.
        int pos = 4 + mRsaPriKey_len;

        byte[] data2 = new byte[2];
        data2[0] = rsa_data[pos + 1];
        data2[1] = rsa_data[pos + 0];

        // Stored with its bytes swapped, so the sent blob carries the length low byte first, the
        // order in which HandProcess.lastPubKeyData reads the drone's lengths.
        mPub_len = data2;

        pos += 2;

        int pub_len = getShort(data2);

        mRsaPubKey = new byte[pub_len];
        System.arraycopy(rsa_data, pos, mRsaPubKey, 0, pub_len);
    }

    private void getRsaSignKey() {
        byte[] sign_data = encryptor.rsaSignature(mRsaPubKey, mRsaPubKey.length, mRsaPriKey, mRsaPriKey.length, signKey);

        byte[] data = new byte[2];
        data[0] = sign_data[3];
        data[1] = sign_data[2];

        // Kept in the same swapped order as mPub_len.
        mSign_len = data;

        int sign_len = getShort(data);
        mRsaSignKey = new byte[sign_len];

        System.arraycopy(sign_data, 4, mRsaSignKey, 0, sign_len);
    }

    private byte[] getSendKey() {
        ByteBuffer key_buffer = ByteBuffer.allocate(514);
        byte[] pubkey_data = new byte[512];
        // The key and the signature are each zero-padded to 512 bytes; either one longer than 512
        // makes arraycopy throw.
        System.arraycopy(mRsaPubKey, 0, pubkey_data, 0, mRsaPubKey.length);
        key_buffer.put(pubkey_data);
        key_buffer.put(mPub_len);

        ByteBuffer sign_key_buffer = ByteBuffer.allocate(514);
        byte[] signkey_data = new byte[512];
        System.arraycopy(mRsaSignKey, 0, signkey_data, 0, mRsaSignKey.length);
        sign_key_buffer.put(signkey_data);
        sign_key_buffer.put(mSign_len);

        byte[] pub_data = key_buffer.array();
        byte[] sign_data = sign_key_buffer.array();

        // The layout is 512 + 2 + 512 + 2 = 1028 bytes, the same size HandProcess expects for the
        // drone's blob.
        ByteBuffer send_buffer = ByteBuffer.allocate(1028);
        send_buffer.put(pub_data);
        send_buffer.put(sign_data);
        return send_buffer.array();
    }

    /**
     * 用RSA私钥解密无人机下发的AES密钥
     */
    public byte[] rsaDecrypt(byte[] data, int b2) {
        // Uses the private key from getRsaKey, so initData must have run first.
        byte[] key = encryptor.rsaDecrypt(data, b2, mRsaPriKey, mRsaPriKey_len);

        byte[] rsa_data = new byte[2];
        rsa_data[0] = key[3];
        rsa_data[1] = key[2];

        uavAesKey_len_v = getShort(rsa_data);

        uavAesKey_v = new byte[uavAesKey_len_v];
        System.arraycopy(key, 4, uavAesKey_v, 0, uavAesKey_v.length);
        return RsaEncrypt.uavAesKey_v;
    }

    private static short getShort(byte[] b) {
        // Combines b[1] as the high byte and b[0] as the low byte; callers pass {x[3], x[2]}, so
        // header byte 2 is high. Lengths of 0x8000 or more come out negative, and the array
        // allocation that follows then throws.
        return (short) (((b[1] << 8) | b[0] & 0XFF));
    }

    public int getPosition() {
        return p_index;
    }

    public byte[] getSendData() {
        return (byte[]) dataArray[p_index];
    }

    public boolean hasKeyData() {
        return keyData != null;
    }

    public void incPosition() {
        p_index++;
    }

    public void initData() {
        getRsaKey();
        getRsaSignKey();
        keyData = getSendKey();
        // Pieces are cut from keyData in 128-byte steps, and getSendData returns the piece at
        // p_index.
        dataArray = ByteUtils.splitByLength(keyData, 128);
    }

    public boolean isLastIndexKeyData() {
        // True one step past the last piece, where getSendData would index beyond the array.
        return p_index == dataArray.length;
    }

    public void resetPosition() {
        p_index = 0;
    }


    public boolean rsaVerify(byte[] uavPubKey, int pubKey_len, byte[] sign_key, int signKey_len) {
        // The helper reports success as 0, and any other value counts as failure.
        return encryptor.rsaVerify(uavPubKey, pubKey_len, sign_key, signKey_len, signKey) == 0;
    }
}
