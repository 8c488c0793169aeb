package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Turns an uploaded certificate (a key store, or a certificate file with its key file) into the
 * key, certificate and intermediate chain to import: the subclass validates the upload, opens it
 * and supplies each part; processRequest runs the steps in order and deletes the temporary
 * download folders at the end, whatever happened.
 */
public abstract class CertificateChainBuilder {

	// how many issuers up the chain the automatic download follows at most
	private static final int MAX_CHAIN_DEPTH = 10;

	protected String uploadedCertificateFilePath = null;
	protected Properties userConfigProperties = null;
	protected CertificateUtil certUtil = CertificateUtil.getInstance();
	protected CertificateChainObject certificateResponseObject = new CertificateChainObject();

	public CertificateChainBuilder(String uploadedCertificateFilePath, Properties userConfigProperties) {
		this.uploadedCertificateFilePath = uploadedCertificateFilePath;
		// A null properties argument becomes an empty Properties, so subclasses can read settings
		// without a null check.
		this.userConfigProperties = userConfigProperties == null ? new Properties() : userConfigProperties;
	}

	/**
	 * The uploaded certificate file must exist; subclasses add their format checks.
	 */
	protected void validateUploadedFiles() throws Exception {
		if (uploadedCertificateFilePath == null || !new File(uploadedCertificateFilePath).isFile()) {
			throw new APMCertificateException(80003, FormatUtil.getString("am.webclient.certificate.invalidFormat.message"));
		}
	}

	/**
	 * Opens the upload; false when it cannot be used.
	 */
	protected Boolean initialize() throws Exception {
		return Boolean.TRUE;
	}

	protected abstract PrivateKey obtainPrivateKey() throws Exception;

	protected abstract Certificate obtainServerCertificate() throws Exception;

	/**
	 * The intermediate certificates, null when there are none.
	 */
	protected abstract Certificate[] obtainCertificateChain() throws Exception;

	/**
	 * Follows the issuer links (authority information access) from the server certificate,
	 * downloading each issuer's certificate into the folder, until a self-signed (root)
	 * certificate or a certificate without a downloadable issuer is reached. The root is left out.
	 */
	protected List<Certificate> autoDownloadIntermediateCerts(String downloadFolder) throws Exception {
		List<Certificate> chain = new ArrayList<Certificate>();
		// Creates the folder and any missing parents; a folder that already exists is kept as it
		// is.
		new File(downloadFolder).mkdirs();
		// Reuses the certificate processRequest has already stored and asks the subclass only when
		// none is stored yet.
		Certificate current = certificateResponseObject.getServerCertificate();
		if (current == null) {
			current = obtainServerCertificate();
		}
		// At most MAX_CHAIN_DEPTH issuers are followed. The walk also stops when the current
		// certificate is not X.509, which includes null, so a missing server certificate gives an
		// empty list.
		for (int i = 0; i < MAX_CHAIN_DEPTH && current instanceof X509Certificate; i++) {
			X509Certificate cert = (X509Certificate) current;
			if (certUtil.isCertificateSelfSigned(cert)) {
				break;
			}
			// One file per step: intermediate_0.crt is the server certificate's issuer,
			// intermediate_1.crt is that one's issuer, and so on.
			String target = downloadFolder + File.separator + "intermediate_" + i + ".crt"; //No I18N
			HashMap result = certUtil.downloadIntermediateFromServerCertificate(cert, target);
			if (!Boolean.TRUE.equals(result.get("isSuccess"))) {
				break;
			}
			// The download may report a file name of its own; otherwise the requested target is
			// read.
			String downloaded = result.get("downloadedFile") != null ? (String) result.get("downloadedFile") : target;
			X509Certificate issuer = certUtil.loadX509CertificateFromFile(new File(downloaded));
			// A self-signed issuer is the root, so it stays out of the chain and the walk ends
			// there.
			if (certUtil.isCertificateSelfSigned(issuer)) {
				break;
			}
			chain.add(issuer);
			current = issuer;
		}
		return chain;
	}

	public CertificateChainObject processRequest() throws Exception {
		try {
			validateUploadedFiles();
			// Null from initialize counts as a failure, the same as false.
			if (!Boolean.TRUE.equals(initialize())) {
				throw new APMCertificateException(80015, FormatUtil.getString("am.webclient.certificate.IncorrectPasswordOrFileCorrupted.message"));
			}
			certificateResponseObject.setServerKey(obtainPrivateKey());
			// The server certificate is stored before the chain is asked for, so
			// autoDownloadIntermediateCerts, called from obtainCertificateChain, can reuse it.
			certificateResponseObject.setServerCertificate(obtainServerCertificate());
			certificateResponseObject.setIntermediateCertificate(obtainCertificateChain());
			return certificateResponseObject;
		} finally {
			// Runs on success and on failure alike. A folder that cannot be deleted is only
			// logged, so the result or the original exception still comes through.
			for (String folder : certificateResponseObject.tempFoldersListToDeleteFinally) {
				try {
					certUtil.deleteDirectory(folder);
				} catch (Exception e) {
					AMLog.debug("CertificateChainBuilder.processRequest() | unable to delete " + folder + " : " + e.getMessage()); //No I18N
				}
			}
		}
	}
}
