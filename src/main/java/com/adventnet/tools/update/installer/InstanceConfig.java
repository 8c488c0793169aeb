package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * The installation's instance configuration (conf/um_instance.config): the password of the
 * installation's key store, made at random for a new instance. It is kept as a properties file
 * readable by its owner only.
 */
public class InstanceConfig
{
	private static final String KEYSTORE_PASSWORD = "keystore.password";
	private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int PASSWORD_LENGTH = 24;

	private String keyStorePassword;

	private InstanceConfig(String keyStorePassword)
	{
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * A new instance configuration with a fresh random key store password.
	 */
	public static InstanceConfig getNewInstance()
	{
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++)
		{
			// Each character is drawn uniformly from the 62 in PASSWORD_CHARS; 24 of them give
			// about 24 × 5.95 ≈ 143 bits.
			sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		return new InstanceConfig(sb.toString());
	}

	/**
	 * Reads the instance configuration kept in the given file. Throws IOException when the file
	 * can't be read or holds no key store password.
	 */
	public static InstanceConfig read(String path) throws IOException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			props.load(in);
		}
		String password = props.getProperty(KEYSTORE_PASSWORD);
		// A present but empty value counts as missing, so a read instance never has an empty
		// password.
		if (password == null || password.length() == 0)
		{
			throw new IOException("no key store password in " + path);
		}
		return new InstanceConfig(password);
	}

	/**
	 * Writes the instance configuration into the given file, readable by its owner only.
	 */
	public static void write(String path, InstanceConfig config) throws IOException
	{
		Properties props = new Properties();
		props.setProperty(KEYSTORE_PASSWORD, config.getKeyStorePassword());
		File file = new File(path);
		// Overwrites any existing file; Properties.store adds the comment line and a timestamp
		// header.
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "instance configuration");
		}
		// Clears read permission for everyone, then grants it to the owner alone; write permission
		// is handled the same way after.
		file.setReadable(false, false);
		file.setReadable(true, true);
		file.setWritable(false, false);
		file.setWritable(true, true);
	}

	public String getKeyStorePassword()
	{
		return keyStorePassword;
	}
}
