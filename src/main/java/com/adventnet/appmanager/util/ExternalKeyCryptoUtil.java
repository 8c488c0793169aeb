/*
 * Wraps configuration values as APM(<ciphertext>_<hex key>): each value is AES-CBC encrypted
 * through AMEncryption under its own fresh 32-byte random key, and that key is carried hex-encoded
 * inside the same string. decryptBootstrapValue passes unwrapped values through unchanged, so a
 * file may mix wrapped and plain entries.
 */
package com.adventnet.appmanager.util;

/**
 * Utility for external key-management parameters in bootstrap configuration files.
 */
public final class ExternalKeyCryptoUtil {

    private static final String ENCRYPTED_PREFIX = "APM(";
    private static final String ENCRYPTED_SUFFIX = ")";
    private static final int BOOTSTRAP_KEY_SIZE = 32;

    private ExternalKeyCryptoUtil() {
    }

    /**
     * Leading and trailing whitespace is ignored; a null value throws NullPointerException from
     * trim.
     */
    public static boolean isEncryptedBootstrapValue(String value) {
        String trimmedValue = value.trim();
        return trimmedValue.startsWith(ENCRYPTED_PREFIX) && trimmedValue.endsWith(ENCRYPTED_SUFFIX);
    }

    public static String decryptBootstrapValue(String value) throws Exception {
        if (!isEncryptedBootstrapValue(value)) {
            return value;
        }
        // parsed[0] holds the ciphertext and parsed[1] the hex key.
        String[] parsed = parseEncryptedBootstrapValue(value);
        byte[] keyBytes = AMEncryption.BASE16_DECODE(parsed[1]);
        return AMEncryption.decrypt_AES_CBC_withKey(keyBytes, parsed[0]);
    }

    public static String encryptBootstrapValue(String plainText) throws Exception {
        if (plainText == null) {
            throw new IllegalArgumentException("plainText is null");
        }
        byte[] keyBytes = AMEncryption.getRandomBytes(BOOTSTRAP_KEY_SIZE);
        String encryptedText = AMEncryption.encrypt_AES_CBC_withKey(keyBytes, plainText);
        return ENCRYPTED_PREFIX + encryptedText + "_" + AMEncryption.BASE16_ENCODE(keyBytes) + ENCRYPTED_SUFFIX;
    }

    private static String[] parseEncryptedBootstrapValue(String value) {
        String trimmedValue = value.trim();
        String payload = trimmedValue.substring(ENCRYPTED_PREFIX.length(), trimmedValue.length() - ENCRYPTED_SUFFIX.length());
        // The last underscore is taken because hex digits never include one, so any underscore
        // earlier in the ciphertext stays part of it.
        int separatorIndex = payload.lastIndexOf('_');
        // Rejects a payload with no underscore, an empty ciphertext (index 0) or an empty key
        // (underscore in last place).
        if (separatorIndex <= 0 || separatorIndex >= payload.length() - 1) {
            throw new IllegalArgumentException("Invalid encrypted bootstrap value format");
        }
        String encryptedText = payload.substring(0, separatorIndex);
        String keyHex = payload.substring(separatorIndex + 1);
        // A 32-byte key must be exactly 64 hex characters.
        if (keyHex.length() != BOOTSTRAP_KEY_SIZE * 2) {
            throw new IllegalArgumentException("Invalid encrypted bootstrap key length");
        }
        return new String[] { encryptedText, keyHex };
    }
}
