package com.adventnet.appmanager.server.framework.certificate;

import java.io.File;

/**
 * Constants of the certificate handling.
 */
public class CertificateConstants {

	/**
	 * The Java runtime's store of trusted root certificates.
	 */
	public static final String CACERTS_FILE_PATH = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"; //No I18N
}
