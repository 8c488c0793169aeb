// Stand-in for the maker's key library (com.zoho.ear.common.util): random key material.
package com.zoho.ear.common.util;

import java.security.SecureRandom;

public class RandomGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new random 256-bit AES key. */
    public static byte[] getAESKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }
}
