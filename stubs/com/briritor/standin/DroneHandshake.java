package com.briritor.standin;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the drone's side of the X9 key exchange (part of DroneStandIn), one per session.
 * Both sides own an RSA-1024 key pair and a 1028-byte key block: 512 bytes holding the X.509
 * public key and its two-byte length (low byte first), then 512 bytes holding the SHA256withRSA
 * signature of that key, made with its own private key, and the signature's length. The blocks
 * cross in 128-byte pieces; the drone checks the app's signature, then hands over a 32-byte
 * session key sealed with the app's public key (RSA, PKCS#1). The session key's first half is the
 * AES key and its second half the IV of the AES-CBC (PKCS#5) that covers every payload afterwards.
 */
public class DroneHandshake {
    public static final int BLOCK_SIZE = 1028;
    public static final int PIECE_SIZE = 128;

    private final byte[] ownBlock;
    private final byte[] appBlock = new byte[BLOCK_SIZE];
    private PublicKey appKey;
    private byte[] sessionKey;
    private boolean finished;

    public DroneHandshake(KeyPair keys) throws Exception {
        byte[] pub = keys.getPublic().getEncoded();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(pub);
        byte[] sign = signature.sign();
        ownBlock = new byte[BLOCK_SIZE];
        System.arraycopy(pub, 0, ownBlock, 0, pub.length);
        ownBlock[512] = (byte) pub.length;
        ownBlock[513] = (byte) (pub.length >> 8);
        System.arraycopy(sign, 0, ownBlock, 514, sign.length);
        ownBlock[1026] = (byte) sign.length;
        ownBlock[1027] = (byte) (sign.length >> 8);
    }

    public static int pieceCount() {
        return (BLOCK_SIZE + PIECE_SIZE - 1) / PIECE_SIZE;
    }

    /** The drone's piece of its key block at index, as long as it is (the last has 4 bytes). */
    public byte[] ownPiece(int index) {
        int from = index * PIECE_SIZE;
        return Arrays.copyOfRange(ownBlock, from, Math.min(BLOCK_SIZE, from + PIECE_SIZE));
    }

    /** Keeps the app's piece; the last piece completes the block, whose signature is checked. */
    public void takeAppPiece(int index, byte[] data) {
        int from = index * PIECE_SIZE;
        if (from >= BLOCK_SIZE) {
            return;
        }
        System.arraycopy(data, 0, appBlock, from, Math.min(PIECE_SIZE, BLOCK_SIZE - from));
        if (index == pieceCount() - 1) {
            appKey = verifiedKey();
        }
    }

    private PublicKey verifiedKey() {
        int pubLength = (appBlock[512] & 0xFF) | (appBlock[513] & 0xFF) << 8;
        int signLength = (appBlock[1026] & 0xFF) | (appBlock[1027] & 0xFF) << 8;
        if (pubLength > 512 || signLength > 512) {
            return null;
        }
        try {
            byte[] pub = Arrays.copyOf(appBlock, pubLength);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(pub);
            return signature.verify(appBlock, 514, signLength) ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A fresh session key sealed with the app's checked public key, or null without one. */
    public byte[] sealSessionKey() throws Exception {
        if (appKey == null) {
            return null;
        }
        sessionKey = new byte[32];
        new SecureRandom().nextBytes(sessionKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, appKey);
        return cipher.doFinal(sessionKey);
    }

    public boolean hasSessionKey() {
        return sessionKey != null;
    }

    public void finish() {
        finished = true;
    }

    /** Payloads are encrypted once the exchange has finished. */
    public boolean isFinished() {
        return finished;
    }

    public byte[] encrypt(byte[] plain) throws Exception {
        return aes(Cipher.ENCRYPT_MODE).doFinal(plain);
    }

    /** The plain payload, or null when it is not a payload sealed with the session key. */
    public byte[] decrypt(byte[] payload) {
        if (sessionKey == null || payload.length % 16 != 0) {
            return null;
        }
        try {
            return aes(Cipher.DECRYPT_MODE).doFinal(payload);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher aes(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sessionKey, 0, 16, "AES"), new IvParameterSpec(sessionKey, 16, 16));
        return cipher;
    }
}
