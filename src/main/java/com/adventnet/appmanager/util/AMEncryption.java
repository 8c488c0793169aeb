package com.adventnet.appmanager.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the product's stored secrets. A cipher text is the hex (base 16) form of
 * a random 16-byte IV followed by the encrypted UTF-8 bytes. The keys: the install's data key
 * (Constants.ENCODEKEY, see getAMCryptKey) and, per name ("Framework", "credentials", ...), a data
 * encryption key derived from it (getDEKFromStore).
 */
public class AMEncryption {

	/**
	 * PKCS5 padding makes the encrypted part a multiple of 16 bytes: 0 to 15 plain bytes give 16,
	 * 16 give 32.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * One SecureRandom is shared by every caller; SecureRandom may be used by several threads at
	 * once.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** A value could not be encrypted or decrypted (wrong key, damaged text). */
	public static class EncryptionException extends Exception {
		public EncryptionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The key of this encryptor (encrypt0). */
	private final byte[] key;

	/** An encryptor whose key is the given text itself. */
	public AMEncryption(String key) {
		// The text's UTF-8 bytes; toAESKey decides whether they are used directly or hashed.
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	/** Encrypts with this encryptor's key. */
	public String encrypt0(String plainText) throws EncryptionException {
		return encrypt_AES_CBC_withKey(key, plainText);
	}

	/** The install's data key. */
	public static byte[] getAMCryptKey() {
		return Constants.ENCODEKEY.getBytes(StandardCharsets.UTF_8);
	}

	/** The data encryption key of the name, derived from the install's data key. */
	public static byte[] getDEKFromStore(String keyName) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// HMAC-SHA256 of the name under the data key: always 32 bytes, used directly as an
			// AES-256 key. The same name always gives the same key, and other names give other
			// keys.
			mac.init(new SecretKeySpec(getAMCryptKey(), "HmacSHA256"));
			return mac.doFinal(keyName.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Unchecked, so callers of encrypt/decrypt see it outside EncryptionException.
			throw new IllegalStateException("AMEncryption : cannot derive the key " + keyName, e);
		}
	}

	/** An AES key of 16, 24 or 32 bytes: the given bytes when they have that length, else their SHA-256. */
	private static SecretKeySpec toAESKey(byte[] key) throws Exception {
		// Keys of exactly 16, 24 or 32 bytes are used as they are; any other length is hashed to
		// 32 bytes, e.g. a 20-character text key becomes an AES-256 key.
		if (key.length == 16 || key.length == 24 || key.length == 32) {
			return new SecretKeySpec(key, "AES");
		}
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
	}

	public static String encrypt_AES_CBC_withKey(byte[] key, String plainText) throws EncryptionException {
		try {
			// A new IV per call, so the same text encrypted twice gives two different cipher
			// texts.
			byte[] iv = getRandomBytes(16);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, toAESKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// Layout is IV then encrypted bytes: a 5-byte text gives 16 + 16 = 32 bytes, 64 hex
			// digits.
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return BASE16_ENCODE(out);
		} catch (Exception e) {
			throw new EncryptionException("AMEncryption : encryption failed", e);
		}
	}

	public static String decrypt_AES_CBC_withKey(byte[] key, String cipherText) throws EncryptionException {
		try {
			byte[] in = BASE16_DECODE(cipherText.trim());
			// 32 bytes (64 hex digits) is the least that holds the IV and one block.
			if (in.length < 32) {
				throw new IllegalArgumentException("too short");
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, toAESKey(key), new IvParameterSpec(in, 0, 16));
			// A wrong key usually fails the padding check and ends in EncryptionException; it is
			// not guaranteed to, and may instead give wrong text.
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new EncryptionException("AMEncryption : decryption failed", e);
		}
	}

	/** Encrypts with the data encryption key of the name. */
	public static String encrypt_AES_CBC(String keyName, String plainText) throws EncryptionException {
		return encrypt_AES_CBC_withKey(getDEKFromStore(keyName), plainText);
	}

	public static String decrypt_AES_CBC(String keyName, String cipherText) throws EncryptionException {
		return decrypt_AES_CBC_withKey(getDEKFromStore(keyName), cipherText);
	}

	/** Encrypts with the product's default key. */
	public static String encrypt(String plainText) throws EncryptionException {
		return encrypt_AES_CBC("Default", plainText);
	}

	public static String decrypt(String cipherText) throws EncryptionException {
		return decrypt_AES_CBC("Default", cipherText);
	}

	/** As encrypt; every call uses a Cipher of its own, so callers on several threads share nothing. */
	public static String encryptWithNewCypherInstance(String plainText) throws EncryptionException {
		return encrypt(plainText);
	}

	public static String decryptWithNewCypherInstance(String cipherText) throws EncryptionException {
		return decrypt(cipherText);
	}

	/** Encrypts with the install's data key itself. */
	public static String encryptUsingAMCryptKey(String plainText) throws EncryptionException {
		return encrypt_AES_CBC_withKey(getAMCryptKey(), plainText);
	}

	/** Encrypts with a new random key, returned with the text: "cipherText_key" (both in hex). */
	public static String encryptStringWithTempKey(String plainText) throws EncryptionException {
		byte[] key = getRandomBytes(32);
		// Hex has no '_', so splitting at the underscore separates the cipher text from the key
		// (64 hex digits).
		return encrypt_AES_CBC_withKey(key, plainText) + "_" + BASE16_ENCODE(key);
	}

	public static byte[] getRandomBytes(int size) {
		byte[] bytes = new byte[size];
		random.nextBytes(bytes);
		return bytes;
	}

	public static String BASE16_ENCODE(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lower-case digits per byte, high half first: 0xAB gives "ab".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public static byte[] BASE16_DECODE(String hex) {
		// Decoding accepts upper and lower case; an odd length or any non-hex character throws
		// IllegalArgumentException.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hexadecimal");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
