/*
 * Moves expired certificates out of a source keystore into a destination keystore.
 * removeExpiredCertificate loads both stores through KeyStoreExpiryUtil.loadKeyStore, which gives
 * an empty store when a file does not exist yet. checkForExpiredCertificate then moves each
 * expired X509 entry into the destination store in memory. Both files are written back only when
 * that scan reports true.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.validation.constraints.NotNull;

/**
 * The four fields are set once by the constructor and are read by both methods, for logging and
 * for the entry password.
 */
public class KeyStoreExpiryHandler {
	File srcFile;
	File destFile;
	String password;
	String keyStoreType;
	public KeyStoreExpiryHandler(@NotNull File srcFile, @NotNull File destFile,
			@NotNull String password, @NotNull String keyStoreType) {
		this.srcFile          = srcFile;
		this.destFile         = destFile;
		this.password         = password;
		this.keyStoreType     = keyStoreType;
	}

	public void removeExpiredCertificate() {
		try {
			StartUtil.printStr("[KeyStoreExpiryHandler][removeExpiredCertificate]Remove expiry certificate is called for the source keyStore file "  + srcFile.getName() + " and the desination fie " + destFile.getName());
			// Both stores are opened with the same password and type, and that password is also
			// used later for the key entries.
			KeyStore srctKeyStore  = KeyStoreExpiryUtil.loadKeyStore(srcFile, password, keyStoreType);
			KeyStore destKeyStore  = KeyStoreExpiryUtil.loadKeyStore(destFile, password, keyStoreType);

			// The scan changes both in-memory stores; nothing reaches disk unless this returns
			// true.
			boolean hasExpiredCertificate = checkForExpiredCertificate(srctKeyStore, destKeyStore);

			if (hasExpiredCertificate) { //This is to avoid overwriting the existing file (I/O)
				// The destination file, with any missing parent folders, is created before the two
				// overwrites. The source is written before the destination, and each write goes
				// through a temporary file.
				KeyStoreExpiryUtil.createDestFile(destFile, password, keyStoreType);
				KeyStoreExpiryUtil.overwriteKeyStoreFile(srctKeyStore, srcFile, password);
				KeyStoreExpiryUtil.overwriteKeyStoreFile(destKeyStore, destFile, password);
				StartUtil.printStr("[KeyStoreExpiryHandler][removeExpiredCertificate] KeyStore file has the expired certificate and both "  + srcFile.getName() + " and " + destFile.getName() + " files are overwritten");
			}
		} catch (Exception e) {
			// Any exception is logged and not rethrown, so the caller never sees a failure and the
			// files are left as they were.
			StartUtil.printErrStr("[KeyStoreExpiryHandler][removeExpiredCertificate] Exception in loading KeyStore from srcFile : " + srcFile.getName() + " and destFile : " + destFile.getName() + "." + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean checkForExpiredCertificate(KeyStore srcKeyStore, KeyStore destKeyStore) {
		boolean hasExpireCertificate = false;
		boolean hasValidCertificate  = false;
		try {
			// A KeyStoreException from aliases() goes to the outer catch with both flags false, so
			// the method returns false.
			Enumeration<String> aliases = Collections.enumeration(Collections.list(srcKeyStore.aliases()));
			while(aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				Certificate certificate = srcKeyStore.getCertificate(alias);
				// Aliases whose certificate is not an X509Certificate, or that have no
				// certificate, count as neither valid nor expired.
				if (certificate instanceof X509Certificate) {
					try {
						((X509Certificate)certificate).checkValidity();
						hasValidCertificate = true;
					} catch (CertificateExpiredException e) {
						StartUtil.printStr("[KeyStoreExpiryHandler][checkForExpiredCertificate]Expired certificate found at " + srcFile.getName() + " with the alias " + alias + "." + e.getMessage());
						e.printStackTrace();
						hasExpireCertificate=true;
						// The expired entry, with its private key if any, is copied into the
						// destination before its alias is deleted from the source, so it is kept
						// even though the source loses it.
						if (srcKeyStore.isKeyEntry(alias)) {
							// The key entry is read and stored under the keystore password, so the
							// key must have been protected with that same password.
							KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password.toCharArray());
							destKeyStore.setEntry(alias, srcKeyStore.getEntry(alias, protection), protection);
						} else {
							destKeyStore.setCertificateEntry(alias, certificate);
						}
						// Deleting while iterating relies on aliases() having been copied into a
						// list up front; a security exception here ends the whole scan,
						// keeping whatever flags were already set.
						srcKeyStore.deleteEntry(alias);
					} catch (CertificateNotYetValidException e) {
						// A certificate that is not yet valid sets neither flag and stays in the
						// source store.
						StartUtil.printStr("[KeyStoreExpiryHandler][checkForExpiredCertificate]" + srcFile.getName() + " file has not yet valid certificate in the alias name " + alias);
					}
				}
			} 
		} catch (GeneralSecurityException e) {
			StartUtil.printErrStr("[KeyStoreExpiryHandler][checkForExpiredCertificate]Exception while loading aliases from the " + srcFile.getName() + " file." + e.getMessage());
			e.printStackTrace();
		}
		// True only when at least one certificate is still valid and at least one had expired.
		// Example: aliases A (valid) and B (expired) give true; a store holding only B gives
		// false, so its removal is never saved.
		return  (hasExpireCertificate && hasValidCertificate);
	}
}
