package com.adventnet.appmanager.server.framework.certificate;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * What a CertificateChainBuilder makes of an upload: the server's private key and certificate and
 * the intermediate certificates (null when there are none), plus the temporary folders to delete
 * once the chain is built.
 */
public class CertificateChainObject {

	private PrivateKey serverKey;
	private Certificate serverCertificate;
	private Certificate[] intermediateCertificate;
	/**
	 * Package-visible so that builders in this package can add their download folders. Never null;
	 * processRequest deletes each folder once the chain is built.
	 */
	List<String> tempFoldersListToDeleteFinally = new ArrayList<String>();

	public PrivateKey getServerKey() {
		return serverKey;
	}

	public void setServerKey(PrivateKey serverKey) {
		this.serverKey = serverKey;
	}

	public Certificate getServerCertificate() {
		return serverCertificate;
	}

	public void setServerCertificate(Certificate serverCertificate) {
		this.serverCertificate = serverCertificate;
	}

	public Certificate[] getIntermediateCertificate() {
		return intermediateCertificate;
	}

	public void setIntermediateCertificate(Certificate[] intermediateCertificate) {
		// The array is stored exactly as given; null means there are no intermediates.
		this.intermediateCertificate = intermediateCertificate;
	}
}
