package com.me.apm.usermanagement.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.mindrot.jbcrypt.BCrypt;

import com.adventnet.appmanager.util.FIPSUtil;

/**
 * Password hashing of the product's own (default) authentication. New passwords are hashed with
 * bcrypt, or with salted SHA-512 when FIPS mode is on (bcrypt is not FIPS-approved). Stored
 * hashes of the other listed algorithms still validate, so they can be migrated at next login.
 * A bcrypt hash carries its own salt; for the digest algorithms the salt is stored apart.
 */
public class DefaultAuthenticationUtil {

    /** Algorithms whose stored hashes can be validated. */
    public static final List<String> HASHING_ALGORITHM = Arrays.asList("bcrypt", "SHA-512", "SHA-256", "MD5");

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The algorithm for new passwords: SHA-512 under FIPS, else bcrypt. */
    public static String getPasswordHashingAlgorithm() {
        // Only an explicit true selects SHA-512; any other result falls back to bcrypt.
        return Boolean.TRUE.equals(FIPSUtil.isFIPSEnabled()) ? "SHA-512" : "bcrypt";
    }

    /** A new salt for the algorithm (bcrypt's own salt string, else 16 random bytes in Base64). */
    public static String generateSalt(String algorithm) {
        if ("bcrypt".equalsIgnoreCase(algorithm)) {
            return BCrypt.gensalt();
        }
        // 16 bytes encode to 24 Base64 characters.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    /**
     * The password's hash: bcrypt with the given salt, or the hex digest of salt + password for
     * SHA-512, SHA-256 and MD5 (a null salt is left out).
     */
    public static String getHashedPassword(String password, String salt, String algorithm) {
        if ("bcrypt".equalsIgnoreCase(algorithm)) {
            // Without a salt, bcrypt makes a fresh one. The hash still verifies, because bcrypt
            // stores its salt inside the hash.
            return BCrypt.hashpw(password, salt != null ? salt : BCrypt.gensalt());
        }
        try {
            // Upper-casing lets "sha-256" resolve. A name the JDK does not know ends up as the
            // IllegalArgumentException below.
            MessageDigest digest = MessageDigest.getInstance(algorithm.toUpperCase());
            if (salt != null) {
                // The Base64 text of the salt goes in, not its decoded bytes. Salt then password
                // is the order stored hashes depend on.
                digest.update(salt.getBytes(StandardCharsets.UTF_8));
            }
            byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Two lowercase hex digits per byte: SHA-512 gives 128 characters, SHA-256 64 and
                // MD5 32.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported password hashing algorithm: " + algorithm, e);
        }
    }

    /** True when the password matches the stored hash of the given salt and algorithm. */
    public static boolean validateUserPassword(String password, String hashedPassword, String salt, String algorithm) {
        // The list lookup is case-sensitive, so "BCRYPT" is refused here even though the checks
        // below ignore case.
        if (password == null || hashedPassword == null || algorithm == null || !HASHING_ALGORITHM.contains(algorithm)) {
            return false;
        }
        if ("bcrypt".equalsIgnoreCase(algorithm)) {
            try {
                return BCrypt.checkpw(password, hashedPassword);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        // The digests are built in lowercase hex, so a stored uppercase hex hash still matches.
        byte[] expected = hashedPassword.toLowerCase().getBytes(StandardCharsets.UTF_8);
        byte[] actual = getHashedPassword(password, salt, algorithm).getBytes(StandardCharsets.UTF_8);
        // MessageDigest.isEqual does not stop at the first differing byte.
        return MessageDigest.isEqual(expected, actual);
    }
}
