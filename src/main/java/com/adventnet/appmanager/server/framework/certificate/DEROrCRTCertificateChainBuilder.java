/*
 * Builds a server certificate chain from a separately uploaded certificate file (crt, cer or der)
 * and a key file. validateUploadedFiles runs the parent checks, then checks both extensions. It
 * then loads both files and confirms that the key matches the certificate, using the FIPS check
 * when FIPSUtil reports FIPS mode. obtainPrivateKey and obtainServerCertificate reload the same
 * files from disk. obtainCertificateChain takes its intermediates either from an automatic
 * download or from the uploaded intermediate files, as userConfigProperties decides.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DEROrCRTCertificateChainBuilder extends CertificateChainBuilder {
	
	/**
	 * Built from the webnms.rootdir system property; if the property is unset, the path starts
	 * with the text "null".
	 */
	String baseDownloadFolder = System.getProperty("webnms.rootdir")+File.separator+"Cert"+File.separator+"downloaded_intermediate_cert";
	String uploadedCertificateKeyFile = null;
	/**
	 * Read only by the manual-upload branch of obtainCertificateChain.
	 */
	List<String> uploadedIntermediateCertificateFiles = null;

	
	public DEROrCRTCertificateChainBuilder(String uploadedCertificateFilePath, String uploadedCertificateKeyFile, List<String> uploadedIntermediateCertificatesFiles, Properties userConfigProperties) {
		super(uploadedCertificateFilePath, userConfigProperties);
		this.uploadedCertificateKeyFile = uploadedCertificateKeyFile;
		this.uploadedIntermediateCertificateFiles = uploadedIntermediateCertificatesFiles;
	}
	
	/**
	 * Leaves the intermediate list null, so this builder fits only when
	 * isAutoDownloadIntermediateCerts stays enabled; the manual branch iterates that list.
	 */
	public DEROrCRTCertificateChainBuilder(String uploadedCertificateFilePath, String uploadedCertificateKeyFile, Properties userConfigProperties) {
		super(uploadedCertificateFilePath, userConfigProperties);
		this.uploadedCertificateKeyFile = uploadedCertificateKeyFile;
		this.uploadedIntermediateCertificateFiles = null;
	}

	@Override
	protected void validateUploadedFiles() throws Exception {
		super.validateUploadedFiles();
		// The comparison ignores case, so "server.CRT" passes and "server.pem" is rejected with
		// code 80012.
		String certExtension = certUtil.getExtension(uploadedCertificateFilePath);
		if (!("crt".equalsIgnoreCase(certExtension) 
				|| "cer".equalsIgnoreCase(certExtension)|| "der".equalsIgnoreCase(certExtension))){			
			throw new APMCertificateException(80012,FormatUtil.getString("am.webclient.certificate.invalidCertFormat.message"));			
		}		
		
		if(! certUtil.getExtension(uploadedCertificateKeyFile).equalsIgnoreCase("key"))
		{
			throw new APMCertificateException(80013,FormatUtil.getString("am.webclient.certificate.invalidKeyFormat.message"));				
		}
		
		// Stays false unless the chosen check reports a match, which leads to code 80011 below.
		Boolean isVerified = false;
		// Errors are mapped by type. An IOException while loading or checking becomes code 80019,
		// shown as an encrypted key. Any other exception becomes 80017. A check that runs cleanly
		// but returns false falls through to the mismatch test.
		try
		{
			// FIPS mode uses the BCFIPS PEM round-trip check; otherwise CertificateUtil's own
			// check decides.
			if(FIPSUtil.isFIPSEnabled()){
				isVerified = CertificateUtilFIPS.isValidCertificateAndPrivateKey(CertificateUtil.getInstance().loadX509CertificateFromFile(new File(uploadedCertificateFilePath)), CertificateUtil.getInstance().loadPrivateKeyFromFile(new File(uploadedCertificateKeyFile)));
			}
			else {
				isVerified = CertificateUtil.getInstance().isValidCertificateAndPrivateKey(CertificateUtil.getInstance().loadX509CertificateFromFile(new File(uploadedCertificateFilePath)), CertificateUtil.getInstance().loadPrivateKeyFromFile(new File(uploadedCertificateKeyFile)));
			}
		}catch(IOException e){
			throw new APMCertificateException(80019,FormatUtil.getString("am.webclient.certificate.encryptedKey.message"));				
		}catch(Exception e){
			throw new APMCertificateException(80017,FormatUtil.getString("am.webclient.certificate.verifyingCertFailed.message"));				
		}
		
		if(! isVerified)
		{
			throw new APMCertificateException(80011,FormatUtil.getString("am.webclient.certificate.certKeyMisMatch.message"));	
		}
		
	}
	
	@Override
	protected PrivateKey obtainPrivateKey() throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, Exception{
		// The key file is read again on every call instead of being cached from validation.
		PrivateKey privateKey = CertificateUtil.getInstance().loadPrivateKeyFromFile(new File(uploadedCertificateKeyFile));
		return privateKey;
	}
	
	@Override
	protected java.security.cert.Certificate obtainServerCertificate() throws IOException,
	CertificateNotYetValidException, CertificateExpiredException,
	CertificateException, Exception {
		return CertificateUtil.getInstance().loadX509CertificateFromFile(new File(uploadedCertificateFilePath));
	}
	
	@Override
	protected java.security.cert.Certificate[] obtainCertificateChain() throws IOException,
	CertificateNotYetValidException, CertificateExpiredException,
	CertificateException, Exception {
		
		List<java.security.cert.Certificate> certificateChainList = new ArrayList<java.security.cert.Certificate>();
		// Defaults to true when the property is absent. Boolean.valueOf treats any value other
		// than "true" (in any case) as false, which selects manual upload.
		Boolean isAutoDownloadIntermediateCerts = Boolean.valueOf(userConfigProperties.getProperty("isAutoDownloadIntermediateCerts", Boolean.TRUE.toString()));

		if(isAutoDownloadIntermediateCerts) {
			// The download folder is recorded in the response object's
			// tempFoldersListToDeleteFinally before anything is downloaded into it.
			certificateResponseObject.tempFoldersListToDeleteFinally.add(baseDownloadFolder);
			certificateChainList = autoDownloadIntermediateCerts(baseDownloadFolder);
		}
		else { // manual upload
			for(String currentIntermediateFileName: uploadedIntermediateCertificateFiles){
			java.security.cert.Certificate certificate = CertificateUtil.getInstance().loadX509CertificateFromFile(new File(currentIntermediateFileName));
				certificateChainList.add(certificate);
			}
		}
		
		// An empty result is reported as null instead of an empty array.
		if(certificateChainList.isEmpty()) return null; // no intermediate certificates

		// With one certificate, the size-1 array is filled and returned. With three, a new array
		// of length 3 is allocated. An empty list would come back as a one-slot array holding
		// null, which is why the check above returns first.
		return certificateChainList.toArray(new java.security.cert.Certificate[1]);
	}

}
