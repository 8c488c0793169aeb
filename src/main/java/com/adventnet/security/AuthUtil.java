package com.adventnet.security;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.security.authentication.AuthenticationException;

import java.security.MessageDigest;

/**
 * Client side of the challenge/response login: builds the key that AuthenticationAPIImpl.getChallenge
 * expects back for a user, so the password itself never travels.
 */
public class AuthUtil {

	private static final String ENC = "ISO8859_1";

	/**
	 * Returns the response to a challenge: the SHA digest of user, password and challenge (in that
	 * order), written as the server writes it (the decimal value of each byte, one after the other).
	 */
	public static String getChallengeKey(String user, String password, String challenge) throws AuthenticationException {
		// Null input is refused before hashing.
		if (user == null || password == null || challenge == null) {
			throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Error in computing digest"));
		}
		try {
			// The JDK providers take "SHA" as SHA-1.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(getBytes(user));
			digest.update(getBytes(password));
			digest.update(getBytes(challenge));
			byte[] digestBytes = digest.digest();
			StringBuilder s = new StringBuilder();
			for (int k = 0; k < digestBytes.length; k++) {
				// Each byte is written in signed decimal with no separator, so bytes 5 and -12
				// give "5-12". This must match how the server writes the key.
				s.append(Byte.toString(digestBytes[k]));
			}
			return s.toString();
		}
		catch (Exception e) {
			throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Error in computing digest"));
		}
	}

	/**
	 * ISO8859_1 turns each char below 256 into one byte; if the encoding is unavailable, the
	 * platform default is used.
	 */
	private static byte[] getBytes(String s) {
		try {
			return s.getBytes(ENC);
		}
		catch (Exception e) {
			return s.getBytes();
		}
	}
}
