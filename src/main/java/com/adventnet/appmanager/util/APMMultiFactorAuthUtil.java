package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Multi-factor authentication helpers: time-based one-time passwords (RFC 6238, HMAC-SHA1) over a
 * text secret such as an API key, QR code images of the TOTP app's otpauth URI, PNG/Base64
 * encoding of images, and whether a user has configured the TOTP app (AM_USER_TOTP_CONFIG).
 */
public class APMMultiFactorAuthUtil {

    public enum TFA_TYPE {
        TOTP, EMAIL
    }

    private static final int DEFAULT_DIGITS = 6;

    private APMMultiFactorAuthUtil() {
    }

    /** The TOTP of the current time step of periodSeconds, with six digits. */
    public static String generateTOTP(String secretKey, long periodSeconds) {
        return generateTOTP(secretKey, timeStep(System.currentTimeMillis(), periodSeconds), DEFAULT_DIGITS);
    }

    /**
     * True if token is the TOTP of the current step or of the step before it (so that a token
     * issued just before a step boundary stays valid for at least one whole period).
     */
    public static boolean validateTOTP(String token, String secretKey, long periodSeconds, int digits) {
        if (token == null || secretKey == null) {
            return false;
        }
        long step = timeStep(System.currentTimeMillis(), periodSeconds);
        // Only the token is trimmed; the secret is used exactly as given.
        byte[] given = token.trim().getBytes(StandardCharsets.UTF_8);
        // Tries the current step, then the one before it, so at most two codes are computed. A
        // code of the next step, from a client clock running ahead, is refused.
        for (long s = step; s >= step - 1; s--) {
            byte[] expected = generateTOTP(secretKey, s, digits).getBytes(StandardCharsets.UTF_8);
            // isEqual does not stop at the first differing byte, so the time taken does not depend
            // on how much of the token matches.
            if (MessageDigest.isEqual(expected, given)) {
                return true;
            }
        }
        return false;
    }

    /** PNG encoding of the image as Base64 text, or null if it cannot be written. */
    public static String getImageBase64(BufferedImage image) {
        if (image == null) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static long timeStep(long timeMillis, long periodSeconds) {
        // Whole seconds are divided by the period and rounded down: at 1,700,000,059,000 ms with a
        // 30 s period the step is 56,666,668. A period of 0 throws ArithmeticException.
        return (timeMillis / 1000L) / periodSeconds;
    }

    // RFC 6238 / RFC 4226: HMAC-SHA1 of the big-endian 8-byte step, dynamic truncation, last digits.
    static String generateTOTP(String secretKey, long step, int digits) {
        try {
            byte[] data = new byte[8];
            long value = step;
            // Big-endian: i runs from 7 down to 0 and each pass shifts the next byte down, so step
            // 1 becomes 00 00 00 00 00 00 00 01.
            for (int i = 8; i-- > 0; value >>>= 8) {
                data[i] = (byte) value;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the secret's UTF-8 bytes as they are, with no Base32 decoding, so an
            // authenticator app must be given these same bytes.
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(data);
            // The low four bits of the last byte pick an offset from 0 to 15. SHA-1 gives 20
            // bytes, so offset+3 is at most 18 and stays in range.
            int offset = hash[hash.length - 1] & 0xF;
            // Masking the first byte with 0x7F clears the sign bit, so binary is a non-negative
            // 31-bit number.
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            // mod is 10 to the power of digits, 1,000,000 for six; being a long, it does not
            // overflow up to 18 digits.
            long mod = 1;
            for (int i = 0; i < digits; i++) {
                mod *= 10;
            }
            StringBuilder otp = new StringBuilder(Long.toString(binary % mod));
            // Leading zeros are restored: 42,317 with six digits becomes "042317".
            while (otp.length() < digits) {
                otp.insert(0, '0');
            }
            return otp.toString();
        } catch (GeneralSecurityException ex) {
            // Every Java platform must offer HmacSHA1, so its absence is raised as an unchecked
            // error rather than returned to the caller.
            throw new IllegalStateException("HmacSHA1 is not available", ex);
        }
    }

    /** A black-on-white QR code of text, width x height pixels. */
    public static BufferedImage getQRImage(String text, int width, int height) throws WriterException {
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height));
    }

    /** Stores whether the user has configured the TOTP app; false if it could not be stored. */
    public static boolean updateTOTPAppConfiguration(boolean appConfigured, Long userId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_USER_TOTP_CONFIG SET APP_CONFIGURED=? WHERE USERID=?");
            ps.setBoolean(1, appConfigured);
            // setLong unboxes userId, so a null id throws here and the method returns false.
            ps.setLong(2, userId);
            // No row updated means the user has no row yet. The update statement is closed before
            // ps is reused for the insert, and finally closes whichever statement is current.
            if (AMConnectionPool.executeUpdateStmt(ps) == 0) {
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_USER_TOTP_CONFIG (USERID, APP_CONFIGURED) VALUES (?, ?)");
                ps.setLong(1, userId);
                ps.setBoolean(2, appConfigured);
                AMConnectionPool.executeUpdateStmt(ps);
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("APMMultiFactorAuthUtil.updateTOTPAppConfiguration :: user " + userId + " :: " + ex.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
