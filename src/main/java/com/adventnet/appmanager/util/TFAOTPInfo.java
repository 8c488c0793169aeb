/*
 * Holds one user's second-factor state: either a base32 TOTP secret, checked against six-digit
 * HMAC-SHA1 codes over a window of time steps, or an emailed code, checked against an expiry
 * timestamp. isValidOTP refuses while the otpAttempts lock is active and rejects non-numeric
 * input. It then branches on the TFA type, but it never records failures itself; callers do that
 * through recordOTPAttempt. A separate lock manager counts mail resends. For the mail path,
 * setValidity must be called before isValidOTP or sendOTPInMail so that the expiry exists.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil.TFA_TYPE;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.apm.usermanagement.util.SAMLUtil;

import java.awt.image.BufferedImage;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * This class provides utility to validate TOTP and mail OTP and for providing
 * hit based lock for the user.
 */
public class TFAOTPInfo {
    private static final int MAX_FAILURE_ATTEMPTS = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; the int product fits before widening to long.
     */
    private static final long OTP_FAILURE_LOCK_PERIOD = 5 * 60 * 1000;
    /**
     * Seconds per TOTP step, also written as the period into the QR-code URI, so the app and the
     * server step alike.
     */
    private static final long TOTP_APP_TIME_PERIOD = 30L;
    /**
     * Steps checked on each side of now: 13 counters in all, covering 6 * 30 = 180 seconds either
     * way.
     */
    private static final int TOTP_WINDOW_SIZE = 6;
    private static final int QR_DIMENSION = 130;

    private TFA_TYPE userTFAType;
    private String secret;
    private boolean isAppConfigured = false;
    /**
     * Epoch milliseconds at which the mail OTP expires; stays null until setValidity is called.
     */
    private Long validity;
    private String userMailId = null;
    /**
     * Codes already accepted; lookup is by String.equals, so "012345" and "12345" count as
     * different entries.
     */
    private ArrayList<String> completedTOTPs = new ArrayList<>();
    private AttemptLockManager resendMailOTPAttempts = new AttemptLockManager(MAX_FAILURE_ATTEMPTS,
            OTP_FAILURE_LOCK_PERIOD);
    private AttemptLockManager otpAttempts = new AttemptLockManager(MAX_FAILURE_ATTEMPTS,
            OTP_FAILURE_LOCK_PERIOD);

    public TFAOTPInfo(TFA_TYPE tfaType, String secret) {
        this.userTFAType = tfaType;
        this.secret = secret;
    }

    public TFAOTPInfo(TFA_TYPE tfaType, String secret, boolean isAppConfigured) {
        this.userTFAType = tfaType;
        this.secret = secret;
        this.isAppConfigured = isAppConfigured;
    }

    public boolean isAppConfigured() {
        return this.isAppConfigured;
    }

    /**
     * The store is updated first, and the field changes only when that update reports true, so the
     * in-memory flag never runs ahead of the stored one; no call is made when the value is
     * unchanged.
     */
    public void setAppConfigured(boolean setAppConfigureStatus, Long user_id) {
        if (this.isAppConfigured != setAppConfigureStatus) {
            if (APMMultiFactorAuthUtil.updateTOTPAppConfiguration(setAppConfigureStatus, user_id)) {
                this.isAppConfigured = setAppConfigureStatus;
            }
        }
    }

    public String getSecret() {
        return this.secret;
    }

    public boolean isValidOTP(String two_factor_password) throws Exception {
        AMLog.debug("TFAOTPInfo.isValidOTP:: Validating OTP.");
        // Any positive value from isLocked counts as locked.
        if (isOTPAttemptLocked() > 0) {
            AMLog.debug("TFAOTPInfo.isValidOTP:: OTP attempt locked.");
            return false;
        }
        // Guards the parseLong below. Anything Long.parseLong accepts passes, including signed
        // values; null and "12a" are rejected.
        if (!isValidNumber(two_factor_password)) {
            AMLog.debug("TFAOTPInfo.isValidOTP:: Invalid OTP number.");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (userTFAType.equals(TFA_TYPE.TOTP)) {
            long tfa_otp = Long.parseLong(two_factor_password);
            byte[] decodedKey = new Base32().decode(secret);
            // Counter from epoch seconds: currentTime 1000000000000 ms gives 1000000000 s, and
            // 1000000000 / 30 = 33333333.
            long t = (currentTime / 1000L) / TOTP_APP_TIME_PERIOD;

            // The comparison is numeric, so leading zeros in the input don't matter: "012345"
            // matches a generated 12345.
            for (int i = -TOTP_WINDOW_SIZE; i <= TOTP_WINDOW_SIZE; ++i) {
                long hash = generateHashCode(decodedKey, t + i);
                if (hash == tfa_otp) {
                    return true;
                }
            }
        } else if (userTFAType.equals(TFA_TYPE.EMAIL)) {
            // Throws on unboxing if validity was never set; an expired code returns false even
            // when it matches.
            if (currentTime < validity) {
                // The mail code is compared as an exact string, unlike the numeric TOTP compare.
                boolean isSecretValid = this.secret.equals(two_factor_password);
                AMLog.debug("TFAOTPInfo.isValidOTP:: isSecretValid:" + isSecretValid);
                return isSecretValid;
            } else {
                AMLog.debug("TFAOTPInfo.isValidOTP:: Mail OTP expired.");
            }
        }
        return false;
    }

    // Generates TOTP for the given secret key and time.
    private int generateHashCode(byte[] key, long t)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // Builds the counter as 8 big-endian bytes: the loop fills from index 7 down, shifting
        // right 8 each time, so counter 1 becomes seven zero bytes and then 0x01.
        byte[] data = new byte[8];
        long value = t;
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte) value;
        }
        SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signKey);
        byte[] hash = mac.doFinal(data);
        // HMAC-SHA1 gives 20 bytes. The low nibble of the last byte picks an offset from 0 to 15,
        // so offset + 3 is at most 18 and stays in range.
        int offset = hash[20 - 1] & 0xF;
        long truncatedHash = 0;
        for (int i = 0; i < 4; ++i) {
            truncatedHash <<= 8;
            truncatedHash |= (hash[offset + i] & 0xFF);
        }

        // Clearing the sign bit leaves a 31-bit value, and mod 1000000 gives the six-digit code;
        // for example, 0x50EF7F19 = 1357872921 becomes 872921.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= 1000000;

        return (int) truncatedHash;
    }

    // Generate QR-code image for user configuration of TOTP to GA app
    public String generateTOTPQRCodeImage(String userName) {
        String bufferedImageString = null;
        try {
            String productName = OEMUtil.getOEMString("product.name");
            // Key URI read by authenticator apps; the label and issuer are URL-encoded, and the
            // base32 secret goes in as it is.
            String uri = "otpauth://totp/%s?secret=%s&period=%s&issuer=%s";
            String label = getTOTPLabel(userName);
            String frmStr = String.format(uri, IAMEncoder.encodeURL(label, false), secret,
                    TOTP_APP_TIME_PERIOD, IAMEncoder.encodeURL(productName, false));
            BufferedImage bufferedImage = APMMultiFactorAuthUtil.getQRImage(frmStr, QR_DIMENSION,
                    QR_DIMENSION);
            bufferedImageString = APMMultiFactorAuthUtil.getImageBase64(bufferedImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bufferedImageString;
    }

    public String getTOTPLabel(String userName) {
        String productName = OEMUtil.getOEMString("product.name");
        String label = productName + ":" + userName;
        return label;
    }

    private long getOTPValidityInMinutes() {
        if (validity == null) {
            return 0L;
        }

        long remaining = validity - System.currentTimeMillis();
        // Rounds to the nearest minute: 150000 ms remaining is 2.5, which rounds to 3. When
        // expired or unset, it returns 0.
        return remaining > 0 ? Math.round(remaining / 60000D) : 0L;
    }

    private String getOTPExpiryTime() {
        if (validity == null) {
            return "";
        }
        try {
            Date expiresAt = new Date(validity);
            String clockTime = new SimpleDateFormat("HH:mm z", Locale.ENGLISH)
                    .format(expiresAt);
            String offset = new SimpleDateFormat("XXX", Locale.ENGLISH)
                    .format(expiresAt);
            // The "XXX" pattern prints "Z" for a zero offset; it is rewritten so the text reads
            // like "12:00 UTC (GMT+00:00)".
            if ("Z".equals(offset)) {
                offset = "+00:00";
            }
            return clockTime + " (GMT" + offset + ")";
        } catch (Exception e) {
            AMLog.debug("TFAOTPInfo :: getOTPExpiryTime() :: Could not format OTP expiry time : "
                    + e.getMessage());
            return "";
        }
    }

    public boolean sendOTPInMail(Long userId, String userName, String smtpMailId, String toMailId) {
        try {
            // Stored before sending, so the address is kept even if the mail fails.
            this.userMailId = toMailId;
            String product_name = OEMUtil.getOEMString("product.name");
            // Position matters: each element fills the matching placeholder in both the HTML and
            // text templates.
            String[] mailParams = { userName, this.secret, product_name,
                    getOTPExpiryTime(), String.valueOf(getOTPValidityInMinutes()),
                    SAMLUtil.getServerURL() };
            String mailSubject = FormatUtil.getString("webclient.usermgmt.tfa.mail.subject",
                    new String[] { product_name });

            String mailContent = FormatUtil.getString("webclient.usermgmt.tfa.mail.body.html",
                    mailParams);
            String mailContentText = FormatUtil.getString("webclient.usermgmt.tfa.mail.body.text",
                    mailParams);

            SmtpEMailer mailer = new SmtpEMailer(smtpMailId, toMailId, "", mailSubject);
            mailer.setModule("Two-Factor Authentication OTP Delivery");
            mailer.setModuleName(userName);
            String status = mailer.sendMessage(mailContentText, null, true, mailContent, 0, null);
            AMLog.debug(
                    "TFAOTPInfo.sendOTPInMail::Status of sending mail-  To mail id: "
                            + AMSecurityUtil.getMaskedString(toMailId, 0, 3) + ", smtpMail Id: "
                            + AMSecurityUtil.getMaskedString(smtpMailId, 0, 3) + ",Message : "
                            + status);
            // A null status means the mail was sent; any non-null status is treated as failure.
            if (status != null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            AMLog.debug("TFAOTPInfo.sendOTPInMail::Exception while sending mail-  To mail id: "
                    + AMSecurityUtil.getMaskedString(toMailId, 0, 3) + ", smtpMail Id: "
                    + AMSecurityUtil.getMaskedString(smtpMailId, 0, 3));
            ex.printStackTrace();
        }
        return false;
    }

    public void addToCompletedTOTPList(String totp_password) {
        this.completedTOTPs.add(totp_password);
    }

    public boolean isCompletedTOTP(String totp_password) {
        return this.completedTOTPs.contains(totp_password);
    }

    private boolean isValidNumber(String otp) {
        try {
            if (otp == null) {
                return false;
            }
            // The parsed value is discarded; only whether parsing succeeds matters.
            Long.parseLong(otp);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void setValidity(long mil_secs) {
        this.validity = mil_secs;
    }

    public String getUserMailId() {
        return this.userMailId;
    }

    /**
     * Counts one mail sent against a manager built with a limit of 5 and a five-minute period;
     * callers must call it for each send.
     */
    public void recordMailOTPSentAttempt() {
        resendMailOTPAttempts.recordAttempt();
    }

    public long isResendMailOTPAttemptLocked() {
        return resendMailOTPAttempts.isLocked();
    }

    // Call when resend mail OTP-sent count needs to be reset
    public void clearMailResendOTPAttempts() {
        resendMailOTPAttempts.unlock();
    }

    public long isOTPAttemptLocked() {
        return otpAttempts.isLocked();
    }

    public void clearOTPAttempts() {
        otpAttempts.unlock();
    }

    public void recordOTPAttempt() {
        otpAttempts.recordAttempt();
    }

    /**
     * Sets only the resend counter; the OTP attempt counter is left untouched.
     */
    public void setCompletedCount(int completedCount) {
        resendMailOTPAttempts.setCompletedCount(completedCount);
    }

    public int getTOTPAttemptCount() {
        return this.otpAttempts.getCompletedAttempts();
    }

    public int getResendAttemptCount() {
        return this.resendMailOTPAttempts.getCompletedAttempts();
    }

    public TFA_TYPE getUserTFAType() {
        return userTFAType;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

}
