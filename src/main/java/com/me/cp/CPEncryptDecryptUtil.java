package com.me.cp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credential provider's secrets (PAM settings, auth token, account passwords) for the
 * database with AES-256-GCM. The key is the 32-character CP_32BIT_KEY of the CPKeys table; a new
 * one is generated and stored on first use. Cipher text is Base64 of IV + encrypted data.
 */
public class CPEncryptDecryptUtil {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * 62 characters, so a 32-character key holds about 32 × 5.95 ≈ 190 bits.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static CPEncryptDecryptUtil instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private CPEncryptDecryptUtil(String key32) {
        // Every KEY_CHARS character is one byte in UTF-8, so a 32-character key gives 32 bytes,
        // which is AES-256.
        this.key = new SecretKeySpec(key32.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /**
     * Synchronized so that two first callers cannot each generate and store a different key.
     */
    public static synchronized CPEncryptDecryptUtil getInstance() {
        if (instance == null) {
            CPNMSDBHandler db = new CPNMSDBHandler();
            String key32 = db.getCP32BitKey();
            // A stored key of any other length is replaced, and text encrypted under the old key
            // then no longer decrypts.
            if (key32 == null || key32.length() != 32) {
                SecureRandom random = new SecureRandom();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 32; i++) {
                    sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
                }
                key32 = sb.toString();
                // Failing here keeps secrets from being encrypted under a key that would not
                // outlive a restart.
                if (!db.saveCP32BitKey(key32)) {
                    throw new IllegalStateException("The credential provider key could not be stored");
                }
            }
            instance = new CPEncryptDecryptUtil(key32);
        }
        return instance;
    }

    public String encrypt(String plainText) {
        // Null passes through unchanged, both here and in decrypt.
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call; GCM must never reuse an IV under the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For 5 bytes of text: 12 IV + 5 data + 16 tag = 33 bytes, which is 44 Base64
            // characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first IV_LENGTH bytes are the IV that encrypt put in front.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            // The tag is checked here. Altered text, or text made under another key, throws and
            // comes out as IllegalStateException.
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }
}
