// Stand-in for the maker's utility library (com.adventnet.utilities): salted MD5 digests of passwords.
package com.adventnet.utilities.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encryption {

    /** The MD5 digest of the salt followed by the password, as lower-case hex. */
    public static String encryptPassword(String password, String salt) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(((salt == null ? "" : salt) + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
