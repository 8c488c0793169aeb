// Stand-in for the maker's EUM library (com.calvodex.eum): symmetric encryption of secrets passed to the EUM agent (JDK javax.crypto).
package com.calvodex.eum.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The algorithm ("AES") is keyed by the SHA-256 of the given key text. The output is Base64 of a
 * random 12-byte IV followed by the AES/GCM cipher text.
 */
public class Encrypter {
	private final SecretKeySpec key;

	public Encrypter(String algorithm, String keyText) {
		if (!"AES".equalsIgnoreCase(algorithm)) {
			throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
		}
		try {
			byte[] k = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(Arrays.copyOf(k, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plain) {
		try {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + ct.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(ct, 0, out, iv.length, ct.length);
		return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String encrypted) {
		try {
		byte[] in = Base64.getDecoder().decode(encrypted.trim());
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
		return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
