package com.briritor.x9;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native "encrypt" library, which can't be had: the same calls, doing the real
 * RSA (1024-bit, PKCS#1 padding, SHA256withRSA signatures) and AES (CBC, PKCS#5 padding) work in
 * Java. Every result comes back as the native side framed it: two unused bytes, a big-endian
 * two-byte length, then the data. genRsaKey gives the private key (PKCS#8) framed that way, then
 * the public key (X.509) with its own two-byte length. A public key is checked against the
 * signature it was sent with. Failures give null, or -1 from rsaVerify.
 */
public final class encrypt {

    public byte[] genRsaKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            byte[] pri = frame(pair.getPrivate().getEncoded());
            byte[] pub = pair.getPublic().getEncoded();
            byte[] out = Arrays.copyOf(pri, pri.length + 2 + pub.length);
            out[pri.length] = (byte) (pub.length >> 8);
            out[pri.length + 1] = (byte) pub.length;
            System.arraycopy(pub, 0, out, pri.length + 2, pub.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] rsaSignature(byte[] sign, int len, byte[] key, int keyen, String pading) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey(key, keyen));
            signature.update(sign, 0, len);
            return frame(signature.sign());
        } catch (Exception e) {
            return null;
        }
    }

    public int rsaVerify(byte[] data, int data_len, byte[] sign, int sign_len, String pading) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey(data, data_len));
            signature.update(data, 0, data_len);
            return signature.verify(sign, 0, sign_len) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] rsaDecrypt(byte[] data, int len, byte[] key, int key_len) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey(key, key_len));
            return frame(cipher.doFinal(data, 0, len));
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getUavAesKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return frame(key);
    }

    public byte[] aesEncrypt(byte[] content, int len, byte[] key, int key_len, byte[] iv, int iv_len) {
        return aes(Cipher.ENCRYPT_MODE, content, len, key, key_len, iv, iv_len);
    }

    public byte[] aesDecrypt(byte[] context, int len, byte[] key, int key_len, byte[] iv, int iv_len) {
        return aes(Cipher.DECRYPT_MODE, context, len, key, key_len, iv, iv_len);
    }

    private static byte[] aes(int mode, byte[] data, int len, byte[] key, int key_len, byte[] iv, int iv_len) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, key_len, "AES"), new IvParameterSpec(iv, 0, iv_len));
            return frame(cipher.doFinal(data, 0, len));
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey privateKey(byte[] key, int len) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(key, len)));
    }

    private static PublicKey publicKey(byte[] key, int len) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Arrays.copyOf(key, len)));
    }

    private static byte[] frame(byte[] data) {
        byte[] out = new byte[4 + data.length];
        out[2] = (byte) (data.length >> 8);
        out[3] = (byte) data.length;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }
}
