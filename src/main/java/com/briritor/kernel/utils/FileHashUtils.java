/*
 * Hashes a file's content with MD5, reading it in 8 KB chunks, and returns the hex digits in lower
 * case.
 */
package com.briritor.kernel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Checksums of files.
 */
public class FileHashUtils {

    /** The MD5 of the file's content as 32 lower-case hex digits. */
    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Turns a missing algorithm into an IOException, so callers handle one checked
            // exception; PathUtils.getFileMd5 maps either failure to null.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // ByteUtils.toHex writes upper-case digits, so they are lowered; the 16-byte digest gives
        // 32 characters.
        return ByteUtils.toHex(digest.digest()).toLowerCase(Locale.US);
    }
}
