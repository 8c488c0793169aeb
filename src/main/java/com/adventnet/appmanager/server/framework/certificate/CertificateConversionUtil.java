package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * Converts downloaded certificate files between encodings.
 */
public class CertificateConversionUtil {

	private static final CertificateConversionUtil INSTANCE = new CertificateConversionUtil();

	private CertificateConversionUtil() {
	}

	public static CertificateConversionUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Rewrites a binary (DER) certificate file as PEM text in place; a file that already is PEM
	 * is left as it is.
	 */
	public boolean initiateDERtoPEMConversion(String filePath) {
		try {
			File file = new File(filePath);
			byte[] content = Files.readAllBytes(file.toPath());
			// Only the first 64 bytes, or fewer for a shorter file, are searched for the PEM
			// marker. Anything without the marker is parsed as DER.
			if (new String(content, 0, Math.min(content.length, 64), StandardCharsets.US_ASCII).contains("-----BEGIN")) { //No I18N
				return true;
			}
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(content)); //No I18N
			// Base64 in lines of 64 characters separated by "\n", the line length PEM uses.
			String pem = "-----BEGIN CERTIFICATE-----\n" //No I18N
					+ Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
					+ "\n-----END CERTIFICATE-----\n"; //No I18N
			// Overwrites the original file. This happens only after parsing has succeeded, so a
			// file that fails to parse is left untouched.
			Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
			return true;
		} catch (Exception e) {
			AMLog.debug("CertificateConversionUtil.initiateDERtoPEMConversion() | " + filePath + " : " + e.getMessage()); //No I18N
			return false;
		}
	}
}
