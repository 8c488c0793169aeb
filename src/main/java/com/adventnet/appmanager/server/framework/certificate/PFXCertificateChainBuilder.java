/*
 * Builds a server certificate chain from an uploaded keystore file (pfx, jks, keystore or
 * truststore) opened with a password. initialize opens the store through APMKeystore and checks
 * that the keyAlias property names a key entry. It sets the keystore and alias fields that
 * obtainPrivateKey, obtainServerCertificate and obtainCertificateChain then read, so those calls
 * depend on a successful initialize. Intermediates come from the stored chain after its first
 * entry. If there are none, they are downloaded automatically or read from uploaded files, as the
 * pfxIntermediateManualUplaod property decides.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PFXCertificateChainBuilder extends CertificateChainBuilder{

	/**
	 * Null until initialize opens the file.
	 */
	KeyStore keystore = null;
	String pfxPassword = null;
	String certAliasInPFX = null;

	/**
	 * Ends with a separator and differs from the folder the DER/CRT builder uses.
	 */
	String baseDownloadFolder = System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "downloaded_cert_files" + File.separator;
	List<String> uploadedIntermediateCertificateFiles = null;

	
	/**
	 * Leaves the intermediate list null, so the manual-upload branch can run only when the
	 * property selecting it stays false or the store already holds a chain.
	 */
	public PFXCertificateChainBuilder(String uploadedCertificateFilePath, String pfxPassword, Properties userConfigProperties) {
		super(uploadedCertificateFilePath, userConfigProperties);
		this.pfxPassword = pfxPassword;
		
	}
	
	public PFXCertificateChainBuilder(String uploadedCertificateFilePath, String pfxPassword, List<String> uploadedIntermediateCertificatesFiles, Properties userConfigProperties) {
		super(uploadedCertificateFilePath, userConfigProperties);
		this.pfxPassword = pfxPassword;
		this.uploadedIntermediateCertificateFiles = uploadedIntermediateCertificatesFiles;
	}
	

	@Override
	protected Boolean initialize() throws Exception{

		// Only EOFException (code 80016) and other IOExceptions (code 80015) are thrown to the
		// caller. Keystore-format, provider, algorithm, certificate and all other failures are
		// logged, and the method returns FALSE.
		Boolean isInitialized = Boolean.FALSE;
		// The EOFException catch must stay ahead of the IOException catch, because an EOFException
		// is also an IOException.
		try {

			APMKeystore apmKeystore = APMKeystore.
					openSynchronizedKeystoreFile(uploadedCertificateFilePath, pfxPassword); // checks with the keystore password		
			keystore = apmKeystore.getKeyStore();
			certAliasInPFX = userConfigProperties.getProperty("keyAlias");
			// A missing alias or a non-key entry throws a plain Exception. The final catch handles
			// it, so the caller sees FALSE instead of the localized message.
			if (!keystore.containsAlias(certAliasInPFX)) {
				throw new Exception(FormatUtil.getString("am.webclient.certificate.aliasMissing.message"));
			}
			if (!keystore.isKeyEntry(certAliasInPFX)) { 
				throw new Exception(FormatUtil.getString("am.webclient.certificate.notKeyEntry.message"));
			}
			isInitialized = Boolean.TRUE;
		} catch(EOFException ex) { 
			throw new APMCertificateException(80016, FormatUtil.getString("am.webclient.certificate.storeCorrupted.message"), ex);
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
			AMLog.debug("PFXCertificateChainBuilder.initialize() | Uploaded keystore file is in invalid format"); //No I18N			
		} catch (NoSuchProviderException ex) {
			ex.printStackTrace();
			AMLog.debug("PFXCertificateChainBuilder.initialize() | BC Provider not supported Error:" + ex.getMessage()); //No I18N
		} catch (IOException ex) {
			throw new APMCertificateException(80015, FormatUtil.getString("am.webclient.certificate.IncorrectPasswordOrFileCorrupted.message"), ex);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			AMLog.debug("PFXCertificateChainBuilder.initialize() | Algorithm used was not supported.. Error:" + ex.getMessage()); //No I18N
		} catch (CertificateException ex) {
			ex.printStackTrace();
			AMLog.debug("PFXCertificateChainBuilder.initialize() | Certificate failed to initialize.. Error:" + ex.getMessage()); //No I18N
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("PFXCertificateChainBuilder.initialize() | Exception in handling the file.. Error:" + ex.getMessage()); //No I18N
		}
		return isInitialized;

	}

	@Override
	protected PrivateKey obtainPrivateKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException  {
		
		try {
			// The entry is unlocked with the same password that opened the store. If that fails,
			// the UnrecoverableKeyException is rethrown with the localized password-mismatch text.
			PrivateKey privateKey = (PrivateKey) keystore.getKey(certAliasInPFX, pfxPassword.toCharArray());
			return privateKey;
		}
		catch(java.security.UnrecoverableKeyException e) {

			throw new UnrecoverableKeyException(FormatUtil.getString("am.webclient.certificate.passwordMismatch.message"));
		}
	}

	@Override
	protected Certificate obtainServerCertificate() throws KeyStoreException, CertificateExpiredException, CertificateNotYetValidException {
		
		// The cast assumes the entry holds an X.509 certificate; checkValidity then tests it
		// against the current time.
		Certificate certificate = keystore.getCertificate(certAliasInPFX);
		X509Certificate x509certificate = (X509Certificate) certificate;


		x509certificate.checkValidity(); // throws exception and hence catches whether the certificate is valid or not
		return certificate;	
	}

	@Override
	protected Certificate[] obtainCertificateChain() throws KeyStoreException, 
	NoSuchProviderException, IOException, 
	NoSuchAlgorithmException, 
	CertificateNotYetValidException, 
	CertificateExpiredException, 
	CertificateException, 
	Exception {


		// The key is spelled as shown. Its absence means false, which selects automatic download.
		Boolean pfxIntermediateManualUpload = Boolean.valueOf(userConfigProperties.getProperty("pfxIntermediateManualUplaod", Boolean.FALSE.toString()));
		Certificate[] certChain =  keystore.getCertificateChain(certAliasInPFX);
		Certificate[] newCertChain = null;
		if (certChain != null) {
			// The stored chain starts with the server certificate itself, so index 0 is dropped.
			// For example, [leaf, intermediate, root] yields [intermediate, root]. A chain holding
			// only the leaf yields an empty array and goes to the download path.
			newCertChain = Arrays.copyOfRange(certChain, 1, certChain.length);
		}

		if (newCertChain == null || newCertChain.length == 0) { //chain not found in the pfx file. Hence do the AIA download operations	
			
			List<Certificate> certificateChainList = new ArrayList<Certificate>();
			if(!pfxIntermediateManualUpload) { // if it is not manual then download automatically 
				certificateResponseObject.tempFoldersListToDeleteFinally.add(baseDownloadFolder);
				certificateChainList = autoDownloadIntermediateCerts(baseDownloadFolder); //method defined in parent class
			} 
			else { 
				for(String currentIntermediateFileName: uploadedIntermediateCertificateFiles){
					java.security.cert.Certificate intermediateCertFromFile = CertificateUtil.getInstance().loadX509CertificateFromFile(new File(currentIntermediateFileName));
					certificateChainList.add(intermediateCertFromFile);
				}
			}

			if(certificateChainList.isEmpty()) { // if there is no intermediate certificate, return null
				return null;
			}

			// The size-1 target array is filled in place for a single certificate and replaced by
			// a correctly sized array for more. The empty case was already answered above.
			return certificateChainList.toArray(new Certificate[1]);  //converting to array
		}

		// The remaining stored chain is returned as kept in the file, including a root if one was
		// stored.
		return newCertChain;
	}

	@Override
	protected void validateUploadedFiles() throws Exception {
		super.validateUploadedFiles();
		String certExtension = certUtil.getExtension(uploadedCertificateFilePath);
		// Extensions are compared ignoring case; any other extension gets code 80003 after the
		// parent checks pass.
		if (!("jks".equalsIgnoreCase(certExtension) || "pfx".equalsIgnoreCase(certExtension) || "keystore".equalsIgnoreCase(certExtension) || "truststore".equalsIgnoreCase(certExtension))) {			
			throw new APMCertificateException(80003,FormatUtil.getString("am.webclient.certificate.invalidFormat.message"));			
		}		
	}
}
