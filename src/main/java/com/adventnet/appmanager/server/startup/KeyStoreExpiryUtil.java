package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/* Helpers to load, create and overwrite the keystore files used when
 * moving expired certificates out of a keystore.
 */
class KeyStoreExpiryUtil {
	/**
	 * Returns an empty keystore when the file does not exist, and null when the type is unknown or
	 * loading fails; callers then fail on first use.
	 */
	public static KeyStore loadKeyStore(File srcKeyStore, String password, String keyStoreType){
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(keyStoreType);
			if (!srcKeyStore.exists()) {
				keyStore.load(null,null); //Initializing an empty keyStore.
			} else {
				try(FileInputStream fileInputStream = new FileInputStream(srcKeyStore)) {
					keyStore.load(fileInputStream, password.toCharArray());
				} /* END OF FILE INPUT STREAM */
			}
		} catch (KeyStoreException | IOException | CertificateException 
				| NoSuchAlgorithmException e) {
			StartUtil.printErrStr("[keyStoreExpiryHandler][loadKeyStore] Exception in loading keystore from the file "
					+ srcKeyStore.getName() + " .\n ErrorMessage :" + e.getMessage());
			e.printStackTrace();
		}
		return keyStore;
	}


	/*
	 * Creates an empty keystore file when it does not exist yet.
	 * Always returns true, even when creating the file failed.
	 */ 
	public static boolean createDestFile(File destKeyStore, String password, String keyStoreType) {
		if (!destKeyStore.exists()) {
			if (!destKeyStore.getParentFile().exists()){
				destKeyStore.getParentFile().mkdirs();
			}
			try {
				KeyStore ks = KeyStore.getInstance(keyStoreType);
				// Loading a null stream initialises an empty keystore of the given type so it can
				// be stored as a valid empty file.
				ks.load(null,password.toCharArray()); //Initializing an empty keyStore.
				try (FileOutputStream fos = new FileOutputStream(destKeyStore);){	
					ks.store(fos, password.toCharArray());	
				}
				catch(IOException e){
					StartUtil.printErrStr("[keyStoreExpiryHandler][createDestFile] Failed to write content in a file " 
							+ destKeyStore.getName() + ".\n ErrorMessage:" + e.getMessage());
					e.printStackTrace();
				}
				return true;
			}
			catch(Exception e){
				StartUtil.printErrStr("[keyStoreExpiryHandler][createDestFile] Exception creating destination keystore file " 
						+ destKeyStore.getName() + ".\n ErrorMessage:" + e.getMessage());
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

	/**
	 * Stores into a temporary file first and replaces the target only after a complete store.
	 */
	public static void overwriteKeyStoreFile(KeyStore srcKeyStore, File keyStoreFile, String password) {
		File tempFile = new File(keyStoreFile.getPath() + ".tmp");
		try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile);) {
			srcKeyStore.store(fileOutputStream, password.toCharArray());
			fileOutputStream.close();
			Files.move(tempFile.toPath(), keyStoreFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

		} catch (Exception e) {
			tempFile.delete();
			StartUtil.printErrStr("[KeyStoreExpiryHandler][overwriteKeyStoreFile] Exception in overwriting the keyStore file "
					+ keyStoreFile.getName() + ".\nErrorMessage :" + e.getMessage());
			e.printStackTrace();
		}
	}
}
