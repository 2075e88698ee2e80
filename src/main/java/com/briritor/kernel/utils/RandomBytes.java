/*
 * Fills any byte array in place from one SecureRandom kept for the object's life.
 */
package com.briritor.kernel.utils;

import java.security.SecureRandom;

/**
 * Fills arrays with random bytes.
 */
public class RandomBytes {
    private final SecureRandom random = new SecureRandom();

    public void fill(byte[] bytes) {
        random.nextBytes(bytes);
    }
}
