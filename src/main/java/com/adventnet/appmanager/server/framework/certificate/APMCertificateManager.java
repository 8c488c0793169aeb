/*
 * Manages the server's SSL key material and truststores. It builds certificate signing requests
 * and self-signed certificates with Bouncy Castle, fetches a remote server's certificates over
 * HTTPS, adds certificates and key pairs to truststores, and imports an uploaded certificate chain
 * as the server's key entry. A lazily created shared instance reads the keystore path, password
 * and type, plus the SSL alias, from the server's Connector configuration, while getLatestInstance
 * builds a separate instance for given paths. The truststore path, password and type fields are
 * mutable, and trustCertificates swaps them for the length of its calls and then restores them.
 * Keystore writes follow one order: open, add entries, save, then reload APMTrustManager when
 * anything new was added.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public class APMCertificateManager {
	/**
	 * Shared instance built on first getInstance; destroyObject clears it so the next getInstance
	 * reads the server configuration again.
	 */
	private static APMCertificateManager apmCertManager=null;
	private String trustStorePath=null;
	private String trustStorePass=null;
	private String keyStorePath=null;
	private String keyStorePass=null;
	/**
	 * Type handed to callers through getKeyStoreType and swapped by trustCertificates; the server
	 * keystore itself is opened with getActualKeystoreType instead.
	 */
	private String keyStoreType=null;
	/**
	 * Static, so it is shared by every instance, and each constructor overwrites it with the
	 * Connector keyAlias or the fallback alias.
	 */
	private static String sslAlias = null;
	/**
	 * Serialises the URL fetch methods, because each of them changes the JVM-wide https.protocols
	 * system property and must restore it before another fetch changes it.
	 */
	private static final Object PROTOCOL_LOCK = new Object();

	public static final String FS = File.separator;

	public static void setSslAlias(String aliasName) {
		sslAlias = aliasName;
	}

	public static String getSslAlias() {
		return sslAlias;
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still end up with a
	 * single instance.
	 */
	public static synchronized APMCertificateManager getInstance() {
		if(apmCertManager == null) {
			apmCertManager = new APMCertificateManager();
		}
		return apmCertManager;
	}

	/**
	 * Returns a new instance on every call and leaves the shared one untouched, but its
	 * constructor still resets the static sslAlias.
	 */
	public static synchronized APMCertificateManager getLatestInstance(String keyStorePath, String trustStorePath) {
		return new APMCertificateManager(keyStorePath, trustStorePath);
	}

	/**
	 * Keystore location and alias come from the Connector element of the server configuration;
	 * passwords come from AMSecurityUtil, and the truststore path is a fixed constant.
	 */
	private APMCertificateManager() {
		keyStorePath = AMSecurityUtil.getAttributeValueFromServerxml("Connector","keystoreFile");
		keyStorePass = AMSecurityUtil.getAppmanagerKeyStorePassword();
		trustStorePath=Constants.APM_TRUSTSTORE_PATH;
		trustStorePass = AMSecurityUtil.getAPMTrustStorePassword();
		keyStoreType=FIPSUtil.getKeyStoreType();
		String keyAlias = AMSecurityUtil.getAttributeValueFromServerxml("Connector","keyAlias");
		// When the Connector has no keyAlias attribute, the fallback alias is used so later
		// lookups by alias still have a name.
		sslAlias = keyAlias != null ? keyAlias : "bessl";
	}

	private APMCertificateManager(String keyStorePath,String trustStorePath) {
		this.keyStorePath = keyStorePath;
		this.keyStorePass = AMSecurityUtil.getAppmanagerKeyStorePassword();
		this.trustStorePath=trustStorePath;
		this.trustStorePass = AMSecurityUtil.getAPMTrustStorePassword();
		this.keyStoreType=FIPSUtil.getKeyStoreType();
		String keyAlias = AMSecurityUtil.getAttributeValueFromServerxml("Connector","keyAlias");
		APMCertificateManager.sslAlias = keyAlias != null ? keyAlias : "bessl";
	}

	/**
	 * A valid keystoreType on the Connector wins over the FIPS default. For example, a Connector
	 * that names PKCS12 makes the keystore open as PKCS12 whatever FIPSUtil reports; an absent or
	 * invalid attribute keeps the FIPS type.
	 */
	private String getActualKeystoreType() {
		String keyStoreType = FIPSUtil.getKeyStoreType();
		String existingKeyStoreType = AMSecurityUtil.getAttributeValueFromServerxml("Connector","keystoreType");
		if(SecurityUtil.isValid(existingKeyStoreType)) {
			keyStoreType = existingKeyStoreType;
		}
		return keyStoreType;
	}

	/**
	 * Only key entries give details. An alias that is missing, or that holds only a trusted
	 * certificate, is logged and yields null, so callers must handle a null map.
	 */
	public Map<String, String> getSSLCertificateDetails(String alias) throws Exception {
		APMKeystore apmKeystore = new APMKeystore(getKeyStorePath(), getKeyStorePass(), getActualKeystoreType());

		if(apmKeystore.isKeyEntry(alias)) {
			AMLog.debug("APMCertificateManager.getSSLCertificateDetails() | Key entry found for the alias: "+alias);
			X509Certificate cert = (X509Certificate)apmKeystore.getCertificate(alias);

			return CertificateUtil.getInstance().getCertificateDetails(cert);
		}
		else {
			AMLog.debug("APMCertificateManager.getSSLCertificateDetails() | Key entry not found for the alias: "+alias);
		}

		return null;
	}

	/**
	 * Reads keySize, CN, country, Organization, OrganizationUnit, State, City and an optional
	 * comma-separated SAN from the map. A keySize that is missing or not a number throws
	 * NumberFormatException before anything is written.
	 */
	public PKCS10CertificationRequest generateCertificateSigningRequest(Map<String, String> cerParams) throws OperatorCreationException, CertificateException, IOException, NoSuchAlgorithmException {
		KeyPair keyPair=generateKeyPair(Integer.parseInt(cerParams.get("keySize")));
		X500NameBuilder nb=new X500NameBuilder(BCStyle.INSTANCE);
		nb.addRDN(BCStyle.CN,cerParams.get("CN")).addRDN(BCStyle.C,cerParams.get("country"))
			.addRDN(BCStyle.O,cerParams.get("Organization"))
			.addRDN(BCStyle.OU,cerParams.get("OrganizationUnit"))
			.addRDN(BCStyle.ST,cerParams.get("State"))
			.addRDN(BCStyle.L,cerParams.get("City"));
		X500Name dnName= nb.build();
		// The signature algorithm must match the RSA key pair that generateKeyPair produces.
		String signatureAlgorithm="SHA256WithRSA";
		ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate());

		PKCS10CertificationRequestBuilder certRequestBuilder = new PKCS10CertificationRequestBuilder(dnName, SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(keyPair.getPublic().getEncoded())));
		String[] sanInRequest=null;
		// SAN values are split on commas and not trimmed, so "a.example.com, b.example.com" gives
		// a second name with a leading space; a null or empty value adds no extra names.
		String sansRequested=cerParams.get("SAN");
		if(sansRequested!=null &&  !sansRequested.isEmpty()){
			sanInRequest=sansRequested.split(",");
		}
		// The CN is always the first alternative name, so the request carries it as a DNS name
		// even when no SAN was supplied.
		GeneralName[] subjectAlternateNames = getSAN(cerParams.get("CN"),sanInRequest);
		ExtensionsGenerator extGen = new ExtensionsGenerator();
		extGen.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(subjectAlternateNames));
		extGen.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic()));
		// The extensions travel inside the PKCS#9 extensionRequest attribute, which is where a
		// signing authority reads requested extensions from a PKCS#10 request.
		certRequestBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extGen.generate());
		PKCS10CertificationRequest csr=certRequestBuilder.build(contentSigner);
		PemObject csrPem=new PemObject("CERTIFICATE REQUEST",csr.getEncoded());
		// The request is written as PEM to Cert/AppManager.csr under the webnms.rootdir directory,
		// replacing any earlier file with that name.
		PemWriter csrWriter=new PemWriter(new FileWriter(new File(System.getProperty("webnms.rootdir") + File.separator +"Cert" + File.separator + "AppManager.csr")));
		csrWriter.writeObject(csrPem);
		csrWriter.close();
		// The private key matching the request is written beside it as PEM; the certificate signed
		// for this request can only be used together with this key.
		PemWriter privateKeyWriter=new PemWriter(new FileWriter(new File(System.getProperty("webnms.rootdir") + File.separator +"Cert" + File.separator + "AppManager_server.key")));
		privateKeyWriter.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
		privateKeyWriter.close();
		return csr;
	}
	/**
	 * Delegates with isAPMTrustStore set to false, so the file is opened as an ordinary keystore
	 * with the given password.
	 */
	public List<Map<String,String>> getAllAliasFromKeystore(String keystoreFile, String password,boolean keyEntries) throws Exception{
		return getAllAliasFromKeystore(keystoreFile, password, keyEntries,false);
	}

	/**
	 * Lists entries as maps holding alias, commonName, expiryDate and expiryTimeStamp. When the
	 * file name contains "cacerts", the aliases that ship with the JVM are left out, and
	 * keyEntries limits the list to private-key entries.
	 */
	public List<Map<String,String>> getAllAliasFromKeystore(String keystoreFile, String password,boolean keyEntries, boolean isAPMTrustStore) throws Exception {
		AMLog.debug(" ---  Inside APMCertificateManager.getAllAliasFromKeystore()  --- ");
		APMKeystore keystore = null;
		List<String> excludeAliasList = new ArrayList<>();
		// The cacerts check uses only the file name. The exclusion list is loaded only on the
		// ordinary-keystore path, so for the APM trust store it stays empty.
		boolean fromCacerts = new File(keystoreFile).getName().contains("cacerts");
		if (isAPMTrustStore) {
			keystore = APMKeystore.openAPMTrustStoreFile();
		} else {
			keystore = APMKeystore.openKeystoreFile(keystoreFile, password);
			if (fromCacerts) {
				excludeAliasList = getDefaultAliasFromCacerts();
			}
		}
		// A keystore that fails to open returns null, except for the APM trust store. For that one
		// the password is regenerated and the file reopened once, and a second failure also
		// returns null.
		if(keystore == null) {
			if(!isAPMTrustStore) {
				AMLog.debug("APMCertificateManager.getAllAliasFromKeystore() -> Keystore was tampered with, or password is incorrect! ");
				return null;
			}
			AMLog.debug("APMCertificateManager.getAllAliasFromKeystore() -> Exception occured while loading apm.keystore => Regenerating password & loading the keystore");
			CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
			keystore = APMKeystore.openAPMTrustStoreFile();
			if(keystore == null) {
				AMLog.debug("APMCertificateManager.getAllAliasFromKeystore() -> Keystore is still null as error occurred while loading the keystore file! ");
				return null;
			}
		}
		Enumeration<String> aliases = keystore.getAliases();
		// Entries keep the order in which the keystore enumerates its aliases.
		List<Map<String,String>> aliasList=new LinkedList();

		while(aliases.hasMoreElements()){
			String alias = aliases.nextElement();
                        /* Skip non-key entries when only key entries are requested,
                         and the default aliases shipped in cacerts
                        */
			if((keyEntries && !keystore.isKeyEntry(alias)) || (fromCacerts && excludeAliasList.contains(alias))) {
				continue;
			}
		CertificateUtil certUtil = CertificateUtil.getInstance();
		X509Certificate certificate =(X509Certificate)keystore.getCertificate(alias);
		Map<String,String> aliasEntry=new HashMap(2);
		aliasEntry.put("alias", alias);
		aliasEntry.put("commonName", certUtil.getCertificateName(certificate));
		aliasEntry.put("expiryDate", certUtil.getExpiryDate(certificate));
		// The timestamp is derived by parsing the formatted expiry date again with
		// dateToTimestamp, so a date in any other format is stored as 0.
		aliasEntry.put("expiryTimeStamp", String.valueOf(dateToTimestamp(aliasEntry.get("expiryDate"))));
		aliasList.add(aliasEntry);
		}
		return aliasList;
	}

	public Map<String,String> getCertificateDetailsFromURL(String url, String sslProtocol) throws Exception {
		if (!url.startsWith("https")) {
			return Collections.singletonMap("message", FormatUtil.getString("am.webclient.certificate.httpsURL.message"));
		}
		String oldProtocols = null;
		HttpsURLConnection httpsURLConnection = null;
		synchronized (PROTOCOL_LOCK) {
		try {
			// "Auto" expands to a fixed protocol list; any other value, such as "TLSv1.2", is
			// passed through unchanged as the https.protocols value.
			sslProtocol = "Auto".equals(sslProtocol) ? "TLSv1,TLSv1.1,TLSv1.2,SSLv3" : sslProtocol;
			// setProperty returns the previous value, which the finally block puts back, or clears
			// when there was none.
			oldProtocols = System.setProperty("https.protocols", sslProtocol);

			URL urltoTrust = new URL(url);
			// Proxy settings are switched on only for hosts that ProxyUtil says need one.
			if(ProxyUtil.isProxyRequired(urltoTrust.getHost())) {
				DBUtil.enableProxySettings();
			}
			httpsURLConnection = (HttpsURLConnection) urltoTrust.openConnection();
			// Waits 60 seconds to connect and 30 seconds for reads before the connection fails
			// with an exception.
			httpsURLConnection.setConnectTimeout(60000);
			httpsURLConnection.setReadTimeout(30000);
			// Installs a per-connection context whose checks accept any chain, so the handshake
			// completes and the server's certificates can be read even when no local truststore
			// holds them.
			makeConnectionTrustAll(httpsURLConnection);
			httpsURLConnection.connect();
	
			AMLog.debug("APMCertificateManager.getCertificateDetailsFromURL() -> Fetching Certificate details from the provided url : "+url);
			
			// The peer's own certificate comes first in getServerCertificates, so only the server
			// certificate is described, not its issuers.
			Map<String,String> certInfo = CertificateUtil.getInstance().getCertificateDetails((X509Certificate) httpsURLConnection.getServerCertificates()[0]);
	
			return certInfo;
		} finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			// Runs even when the connection fails, so a failed fetch does not leave the altered
			// protocol list in force for other HTTPS clients in the JVM.
			if (oldProtocols != null) {
				System.setProperty("https.protocols", oldProtocols);
			} else {
				System.clearProperty("https.protocols");
			}
		}
		}
	}

	/**
	 * Same connection steps as getCertificateDetailsFromURL, but without the https prefix check,
	 * and it returns the whole chain the server presented, server certificate first.
	 */
	public Certificate[] getCertificatesFromURL(String url, String sslProtocol) throws Exception {
		String oldProtocols = null;
		HttpsURLConnection httpsURLConnection = null;
		AMLog.debug(" --- Inside APMCertificateManager.getCertificatesFromURL ---");
		synchronized (PROTOCOL_LOCK) {
		try {
			sslProtocol = "Auto".equals(sslProtocol) ? "TLSv1,TLSv1.1,TLSv1.2,SSLv3" : sslProtocol;
			oldProtocols = System.setProperty("https.protocols", sslProtocol);

			URL urltoTrust = new URL(url);
			if(ProxyUtil.isProxyRequired(urltoTrust.getHost())) {
				DBUtil.enableProxySettings();
			}
			httpsURLConnection = (HttpsURLConnection) urltoTrust.openConnection();
			httpsURLConnection.setConnectTimeout(60000);
			httpsURLConnection.setReadTimeout(30000);
			makeConnectionTrustAll(httpsURLConnection);
			httpsURLConnection.connect();

			AMLog.debug("APMCertificateManager.getCertificatesFromURL() -> Fetching Certificates from the provided url : "+url);
			Certificate[] certificates = httpsURLConnection.getServerCertificates();

			return certificates;
		} finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			if (oldProtocols != null) {
				System.setProperty("https.protocols", oldProtocols);
			} else {
				System.clearProperty("https.protocols");
			}
		}
		}
	}

	/**
	 * Selects the target by name: "cacerts" writes to the JVM truststore, "apmkeystore" to the APM
	 * trust store, and "all" to both in that order. Any other value writes nothing. The finally
	 * block puts back the path, password and type even when a write throws.
	 */
	public void trustCertificates(String truststore, HashMap<String,HashMap<Key,Certificate[]>> keyPairMap, List<Certificate> certificates) throws Exception {
		String oldTrustStorePath = getTrustStorePath();
		String oldTrustStorePass = getTrustStorePass();
		String oldKeyStoreType = getKeyStoreType();
		try {
			if("all".equals(truststore) || "cacerts".equals(truststore)){
				// These fields must be set before addTrustedCertificates runs, because that method
				// opens whatever truststore path and password the instance currently holds.
				setTrustStorePath(FIPSUtil.getJVMsTruststorePath());
				setTrustStorePass(FIPSUtil.getJVMsTruststorePassword());
				setKeyStoreType(FIPSUtil.getKeyStoreType());
				addTrustedCertificates(keyPairMap, certificates);
			}
			if("all".equals(truststore) || "apmkeystore".equals(truststore)){
				setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
				setTrustStorePass(AMSecurityUtil.getAPMTrustStorePassword());
				setKeyStoreType(FIPSUtil.getKeyStoreType());
				addTrustedCertificatesToAPMTrustStore(keyPairMap, certificates);
			}
		} finally {
			setTrustStorePath(oldTrustStorePath);
			setTrustStorePass(oldTrustStorePass);
			setKeyStoreType(oldKeyStoreType);
		}
	}

	/**
	 * Opens the store at the current trustStorePath and returns false only when it cannot be
	 * opened. A backup is taken before changes and again after the save.
	 */
	public boolean addTrustedCertificates(HashMap<String,HashMap<Key,Certificate[]>> keyPairMap, List<Certificate> certificates) throws Exception {
		APMKeystore apmKeystore = null;
		apmKeystore = APMKeystore.openKeystoreFile(getTrustStorePath(), getTrustStorePass());
		if (apmKeystore == null) {
			return false;
		}
		
		apmKeystore.backupKeystore();
		boolean newCertAdded = false;
		AuditUtil au = new AuditUtil();

		for (Certificate cert : certificates) {
			if (cert != null) {
				X509Certificate x509Cert = (X509Certificate) cert;
				// Certificates already in the store are skipped. A new one is stored under its
				// certificate name, or under a random UUID when no name can be derived, and each
				// addition is audited.
				if(!apmKeystore.contains(cert)){
					String alias= CertificateUtil.getInstance().getCertificateName((X509Certificate) cert);
					alias = (alias != null ? alias : UUID.randomUUID().toString());
					apmKeystore.setCertificateEntry(alias, x509Cert);
					newCertAdded = true;
					au.addChangestoAudit(171, 0L, "am.webclient.certificate.audit.certTrusted.message", new String[] {alias,getTrustStorePath()}, System.currentTimeMillis());
				}
			}
		}

		// Each outer key is the alias for one key entry, and only the first private key and chain
		// pair in its inner map is stored. An empty inner map adds nothing for that alias.
		if(keyPairMap!=null) {
			Iterator it = keyPairMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry mapElement = (Map.Entry)it.next();						
				HashMap<Key,Certificate[]> keypair = (HashMap<Key,Certificate[]>)mapElement.getValue();
				Iterator itr = keypair.entrySet().iterator();
				if(itr.hasNext()) {
					Map.Entry pair = (Map.Entry)itr.next();
					String alias=(String)mapElement.getKey();
					alias = (alias != null ? alias : UUID.randomUUID().toString());
					// The key in each inner map must be a PrivateKey; any other Key type fails
					// this cast with ClassCastException.
					apmKeystore.setKeyEntry(alias, (PrivateKey)pair.getKey(), (Certificate[])pair.getValue());
					newCertAdded = true;
					au.addChangestoAudit(171, 0L, "am.webclient.certificate.audit.certTrusted.message", new String[] {alias, getTrustStorePath()}, System.currentTimeMillis());
				}
			}	 
		}	

		// The store is saved even when nothing changed, but the trust manager reloads only when an
		// entry was added.
		apmKeystore.saveKeystore();

		if (newCertAdded) {
			APMTrustManager.getInstance().reload();
		}
		apmKeystore.backupKeystore();
		return true;
	}

	/**
	 * Adds to the fixed APM trust store. Unlike addTrustedCertificates, a failed open triggers a
	 * password regeneration and one reopen, and the pre-change backup is taken only when the first
	 * open succeeds.
	 */
	public boolean addTrustedCertificatesToAPMTrustStore(HashMap<String,HashMap<Key,Certificate[]>> keyPairMap, List<Certificate> certificates) throws Exception {
		APMKeystore apmKeystore = null;
		apmKeystore = APMKeystore.openAPMTrustStoreFile();
		if(apmKeystore != null) {
			apmKeystore.backupKeystore();
		}
		else {
			AMLog.debug("APMCertificateManager.addTrustedCertificatesToAPMTrustStore -> Regenerating password & loading the keystore");
			CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
			apmKeystore = APMKeystore.openAPMTrustStoreFile();
		}
		boolean newCertAdded = false;
		AuditUtil au = new AuditUtil();
		// Same skip-if-present and alias rules as addTrustedCertificates: the certificate name is
		// used, or a random UUID when there is none.
		for (Certificate cert : certificates) {
			if (cert != null) {
				X509Certificate x509Cert = (X509Certificate) cert;
				if (!apmKeystore.contains(cert)) {
					String alias = CertificateUtil.getInstance().getCertificateName((X509Certificate) cert);
					alias = (alias != null ? alias : UUID.randomUUID().toString());
					apmKeystore.setCertificateEntry(alias,x509Cert);
					newCertAdded = true;
					au.addChangestoAudit(171, 0L, "am.webclient.certificate.audit.certTrusted.message", new String[] { alias, getTrustStorePath() }, System.currentTimeMillis());
				}
			}
		}
		// Same key-entry handling as addTrustedCertificates: only the first pair in each inner map
		// is stored, under the outer map's alias.
		if (keyPairMap != null) {
			Iterator it = keyPairMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry mapElement = (Map.Entry) it.next();
				HashMap<Key, Certificate[]> keypair = (HashMap<Key, Certificate[]>) mapElement.getValue();
				Iterator itr = keypair.entrySet().iterator();
				if (itr.hasNext()) {
					Map.Entry pair = (Map.Entry) itr.next();
					String alias = (String) mapElement.getKey();
					alias = (alias != null ? alias : UUID.randomUUID().toString());
					apmKeystore.setKeyEntry(alias,(PrivateKey) pair.getKey(),(Certificate[]) pair.getValue());
					newCertAdded = true;
					au.addChangestoAudit(171, 0L, "am.webclient.certificate.audit.certTrusted.message", new String[] { alias, getTrustStorePath() }, System.currentTimeMillis());
				}
			}
		}
		apmKeystore.saveKeystore();
		if (newCertAdded) {
			APMTrustManager.getInstance().reload();
		}
		// The backup goes through CertificateUtil here instead of the keystore's own
		// backupKeystore.
		CertificateUtil.getInstance().backupKeystore(true);
		return true;
	}
	
	/**
	 * Takes the server certificate from the "theFile" key and the private key file from
	 * "serverKey". It removes both from uploadedFiles, so every remaining value is treated as an
	 * uploaded intermediate certificate. Both the uploadedFiles map and userconfig are modified.
	 */
	public CertificateChainObject processSSLCertificate(Properties userconfig,Map<String,String> uploadedFiles,String uploadType) throws Exception {
		String serverCertPath=uploadedFiles.remove("theFile");
		String certKeyFile=uploadedFiles.remove("serverKey");
		List<String> uploadedIntermediateCertificates=new ArrayList(uploadedFiles.values());
		String password=userconfig.getProperty("keystorePass");
		Boolean intermediateManualUpload=false;

		// Manually uploaded intermediates turn off automatic intermediate download, and the flag
		// is recorded in userconfig for the chain builder to read.
		if(uploadedIntermediateCertificates!=null && !uploadedIntermediateCertificates.isEmpty()){
			intermediateManualUpload=true;
			userconfig.setProperty("isAutoDownloadIntermediateCerts",String.valueOf(false));
		}

		userconfig.setProperty("pfxIntermediateManualUplaod",Boolean.toString(intermediateManualUpload));
		CertificateChainBuilder certImportHandler=null;

		// "certificateStore" means a PFX bundle opened with keystorePass, and "certificateFile"
		// means a certificate file paired with a separate key file. Each builder gets the
		// intermediate list only when intermediates were uploaded.
		if("certificateStore".equals(uploadType)) {
			if(intermediateManualUpload){
				certImportHandler=new PFXCertificateChainBuilder(serverCertPath,password,uploadedIntermediateCertificates,userconfig);
			}
			else{
				certImportHandler=new PFXCertificateChainBuilder(serverCertPath,password,userconfig);
			}
		}
		else if("certificateFile".equals(uploadType)){
			if(intermediateManualUpload){
				certImportHandler=new DEROrCRTCertificateChainBuilder(serverCertPath,certKeyFile,uploadedIntermediateCertificates,userconfig);
			}
			else{
				certImportHandler=new DEROrCRTCertificateChainBuilder(serverCertPath,certKeyFile,userconfig);
			}
		}

		CertificateChainObject certData = certImportHandler.processRequest();
		return certData;
	}
	private void makeConnectionTrustAll(HttpsURLConnection httpsURLConnection) throws NoSuchAlgorithmException, KeyManagementException {
		TrustManager[] trustAllCerts = new TrustManager[]{
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] certs, String authType) {
					}
				}
		};

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		// The context is set only on this connection's socket factory, so the JVM default SSL
		// settings are left unchanged.
		sc.init(null, trustAllCerts, new java.security.SecureRandom());
		httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		// Install the all-trusting host verifier
		httpsURLConnection.setHostnameVerifier(allHostsValid);
	}

	/**
	 * Creates a fresh RSA pair of the requested size on each call, seeded by a new SecureRandom;
	 * callers choose the size, such as 2048.
	 */
	public KeyPair generateKeyPair(int keySize) throws NoSuchAlgorithmException {
		KeyPairGenerator keyGen=KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(keySize,new SecureRandom());
		KeyPair keypair=keyGen.generateKeyPair();
		return keypair;
	}

	/**
	 * Puts the common name first, then each requested name, all as DNS-name entries, with no
	 * duplicate removal. For example, CN "host.example.com" with requested names
	 * "host.example.com" and "alt.example.com" gives three entries.
	 */
	private GeneralName[] getSAN(String commonName, String[] sanInRequest) {
		List<String> sanList=new ArrayList<>();
		sanList.add(commonName);
		if(sanInRequest!=null && sanInRequest.length>0){
			for(String san:sanInRequest){
				sanList.add(san);
			}
		}
		GeneralName[] subjectAlternateNames=new GeneralName[sanList.size()];
		int i=0;
		for(String SAN:sanList){
			subjectAlternateNames[i++]=new GeneralName(GeneralName.dNSName,SAN);
		}
		return subjectAlternateNames;
	}

	/**
	 * Builds the chain with the server certificate at index 0 and the intermediates after it. With
	 * two intermediates, the array grows from length 1 to 3 and the intermediates fill slots 1 and
	 * 2.
	 */
	public boolean importProcessedCertificate(CertificateChainObject certificateChainObject, String alias) throws Exception {
		Certificate[] certChain={certificateChainObject.getServerCertificate()};
		if(certificateChainObject.getIntermediateCertificate()!=null){
			certChain = Arrays.copyOf(certChain,certChain.length+certificateChainObject.getIntermediateCertificate().length);
			System.arraycopy(certificateChainObject.getIntermediateCertificate(),0,certChain,1,certificateChainObject.getIntermediateCertificate().length);
		}

		// The server keystore is backed up before the key entry under alias is replaced, and only
		// after the save is the chain copied into the truststores.
		APMKeystore apmKeystore = new APMKeystore(getKeyStorePath(), getKeyStorePass(), getActualKeystoreType());
		apmKeystore.backupKeystore();
		apmKeystore.setKeyEntry(alias,certificateChainObject.getServerKey(),certChain);
		apmKeystore.saveKeystore();
		saveCertificateChainToTruststore(alias,certChain);
		return true;
	}

	/**
	 * Writes the chain to the plugin truststore and to the JVM cacerts under the same aliases. The
	 * server certificate goes under alias and each following certificate under alias_chain_i; for
	 * example, alias "bessl" with two intermediates gives bessl, bessl_chain_1 and bessl_chain_2.
	 */
	private void saveCertificateChainToTruststore(String alias, Certificate...serverCertificates) throws Exception {
		APMKeystore pluginTruststore = new APMKeystore(Constants.PLUGIN_TRUSTSTORE_PATH, "appmanager", FIPSUtil.getKeyStoreType());
		
		APMKeystore cacerts = new APMKeystore(CertificateConstants.CACERTS_FILE_PATH, "changeit", FIPSUtil.getKeyStoreType());
		// With an empty chain no entries are written, but both stores are still saved and the
		// trust manager still reloads.
		if(serverCertificates.length > 0) {
			pluginTruststore.setCertificateEntry(alias, serverCertificates[0]);
			cacerts.setCertificateEntry(alias, serverCertificates[0]);
		}
		
		if(serverCertificates.length>1){
			for (int i = 1; i < serverCertificates.length; i++) {
				pluginTruststore.setCertificateEntry(alias + "_chain_"+i, serverCertificates[i]);
				cacerts.setCertificateEntry(alias + "_chain_"+i, serverCertificates[i]);
			}
		}
		pluginTruststore.saveKeystore();
		cacerts.saveKeystore();
		APMTrustManager.getInstance().reload();
	}

	/**
	 * Adds certificates to the plugin truststore. A certificate already present is first removed
	 * from every alias that holds an equal certificate, so it is written afresh under its current
	 * name, and the trust manager reloads whenever a certificate was written.
	 */
	public void addTrustedCertificates(Certificate... certificates) throws Exception{
		APMKeystore apmKeystore = new APMKeystore(Constants.PLUGIN_TRUSTSTORE_PATH,"appmanager", FIPSUtil.getKeyStoreType());
		boolean newCertAdded=false;
		for (Certificate cert : certificates) {
			if (cert != null) {
				X509Certificate x509Cert = (X509Certificate) cert;
				String alias= CertificateUtil.getInstance().getCertificateName(x509Cert);
				if(apmKeystore.contains(cert)){
					for (String existingAlias : Collections.list(apmKeystore.getAliases())) {
						if (cert.equals(apmKeystore.getCertificate(existingAlias))) {
							apmKeystore.deleteEntry(existingAlias);
						}
					}
				}
				if(!apmKeystore.contains(cert)){
					// The certificate name is used as the alias when it is free. When that alias
					// is taken, the name plus "-" plus a random UUID is used; when there is no
					// name, the UUID alone is used. For example, a taken "api.example.com" becomes
					// "api.example.com-" followed by a UUID.
					apmKeystore.setCertificateEntry((alias!=null && !apmKeystore.containsAlias(alias)? alias : (alias == null?"":alias+"-")+UUID.randomUUID().toString()),x509Cert);
					newCertAdded=true;
				}
				// For a certificate named slack.com, its notAfter time in epoch milliseconds is
				// also stored in the global configuration.
				if("slack.com".equals(alias)){
					Date expiryDate=x509Cert.getNotAfter();
					DBUtil.insertOrUpdateGlobalConfigValue("am.slack.ssl.expirydate",String.valueOf(expiryDate.getTime()));
				}
			}
		}
		// The save happens even when no certificate was written; only the reload depends on
		// newCertAdded.
		apmKeystore.saveKeystore();
		if(newCertAdded) {
			APMTrustManager.getInstance().reload();
		}
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public String getTrustStorePass() {
		return trustStorePass;
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public String getKeyStorePass() {
		return keyStorePass;
	}

	public void setTrustStorePath(String truststorePath) {
		this.trustStorePath=truststorePath;
	}

	public void setTrustStorePass(String truststorePass) {
		this.trustStorePass=truststorePass;
	}
	public String getKeyStoreType() {
		return keyStoreType;
	}
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}
	/**
	 * Issues a certificate signed by keyPair's own private key, with the same name as subject and
	 * issuer, valid for validity months from now, marked for server authentication. Missing name
	 * fields fall back to defaults, and the CN defaults to the local host name.
	 */
	public Certificate generateSelfSignedCertificate(KeyPair keyPair, int validity ,Properties certParams) throws OperatorCreationException, CertificateException, IOException, NoSuchAlgorithmException {
		long now = System.currentTimeMillis();
		Date startDate = new Date(now);

		X500NameBuilder nb=new X500NameBuilder(BCStyle.INSTANCE);
		nb.addRDN(BCStyle.CN, certParams.getProperty("CN",InetAddress.getLocalHost().getHostName()))
				.addRDN(BCStyle.C, certParams.getProperty("Country","US"))
				.addRDN(BCStyle.ST, certParams.getProperty("State","ExampleState"))
				.addRDN(BCStyle.L, certParams.getProperty("City","Exampleville"))
				.addRDN(BCStyle.O, certParams.getProperty("Organization","ExampleCorp"))
				.addRDN(BCStyle.OU, certParams.getProperty("OrganizationUnit","ApplicationsManager"));
		X500Name dnName= nb.build();

		BigInteger certSerialNumber = new BigInteger(Long.toString(now)); // <-- Using the current timestamp as the certificate serial number
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(startDate);
		// Validity is counted in calendar months, so 24 gives an end date two years after the
		// start; a value of 0 makes the certificate expire at the moment it starts.
		calendar.add(Calendar.MONTH, validity);
		Date endDate=calendar.getTime();

		String signatureAlgorithm = "SHA256WithRSA"; //-- <-- Use appropriate signature algorithm based on your keyPair algorithm.

		ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate());
		JcaX509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(dnName, certSerialNumber, startDate, endDate, dnName, keyPair.getPublic());
		certBuilder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic()));
		String[] sansInParams=null;
		// Comma-separated and not trimmed, as in the request path; when the property is absent,
		// only the CN becomes an alternative name.
		if(certParams.containsKey("SubjectAlternateNames")){
			sansInParams=certParams.getProperty("SubjectAlternateNames").split(",");
		}
		// The same CN default is worked out again here, so the first alternative name matches the
		// subject CN.
		GeneralName[] subjectAlternateNames = getSAN(certParams.getProperty("CN",InetAddress.getLocalHost().getHostName()),sansInParams);
		certBuilder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(subjectAlternateNames));
		certBuilder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

		return new JcaX509CertificateConverter().getCertificate(certBuilder.build(contentSigner));
	}
	/**
	 * Drops the shared instance without touching the static sslAlias; the next getInstance builds
	 * a new instance, which resets the alias from configuration.
	 */
	public static void destroyObject(){
		apmCertManager = null;
	}

	/**
	 * Reads the comma-separated "aliases" property from the default-alias file. A missing file, a
	 * failed read or an invalid value all fall through to the built-in list below, so the result
	 * is never empty.
	 */
	public List<String> getDefaultAliasFromCacerts() {
		List<String> excludeAliasList = new ArrayList<>();
		FileInputStream fis = null;
		try {
                File file = new File(Constants.CACERT_ALIASES_LIST_PATH);if (file.exists()) {
                    fis = new FileInputStream(file);
                    Properties props = new Properties();
                    props.load(fis);
                    String value = props.getProperty("aliases");if (SecurityUtil.isValid(value)) {
                        // Arrays.asList gives a fixed-size list, so callers can check it with
                        // contains but cannot add to or remove from it.
                        excludeAliasList = Arrays.asList(value.split(","));
                    }} else {
                    AMLog.debug("APMCertificateManager.getDefaultAliasFromCacerts() :: Default alias list file 'cacert_default_aliases.txt' not found under 'working/conf'. Falling back to hardcoded default values.");
                }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		// Reached when the file gave no usable aliases; the built-in names are the entries that
		// ship with the JVM cacerts, which getAllAliasFromKeystore hides.
		if (excludeAliasList.isEmpty()) {
			excludeAliasList = new ArrayList<>(Arrays.asList(
			    "actalisauthenticationrootca [jdk]",
			    "affirmtrustcommercialca [jdk]",
			    "affirmtrustnetworkingca [jdk]",
			    "affirmtrustpremiumca [jdk]",
			    "affirmtrustpremiumeccca [jdk]",
			    "amazonrootca1 [jdk]",
			    "amazonrootca2 [jdk]",
			    "amazonrootca3 [jdk]",
			    "amazonrootca4 [jdk]",
			    "baltimorecybertrustca [jdk]",
			    "buypassclass2ca [jdk]",
			    "buypassclass3ca [jdk]",
			    "camerfirmachambersca [jdk]",
			    "camerfirmachamberscommerceca [jdk]",
			    "camerfirmachambersignca [jdk]",
			    "cert_100_trustwave_global_ecc_p256_certification_authority100",
			    "cert_101_trustwave_global_ecc_p384_certification_authority101",
			    "cert_102_naver_global_root_certification_authority102",
			    "cert_103_ac_raiz_fnmt_rcm_servidores_seguros103",
			    "cert_106_anf_secure_server_root_ca106",
			    "cert_107_certum_ec_384_ca107",
			    "cert_108_certum_trusted_root_ca108",
			    "cert_109_tuntrust_root_ca109",
			    "cert_110_harica_tls_rsa_root_ca_2021110",
			    "cert_111_harica_tls_ecc_root_ca_2021111",
			    "cert_112_autoridad_de_certificacion_firmaprofesional_cif_a62634068112",
			    "cert_113_vtrus_ecc_root_ca113",
			    "cert_114_vtrus_root_ca114",
			    "cert_116_hipki_root_ca___g1116",
			    "cert_117_globalsign_ecc_root_ca___r4117",
			    "cert_123_d_trust_br_root_ca_1_2020123",
			    "cert_124_d_trust_ev_root_ca_1_2020124",
			    "cert_129_security_communication_rootca3129",
			    "cert_130_security_communication_ecc_rootca1130",
			    "cert_131_bjca_global_root_ca1131",
			    "cert_132_bjca_global_root_ca2132",
			    "cert_133_sectigo_public_server_authentication_root_e46133",
			    "cert_134_sectigo_public_server_authentication_root_r46134",
			    "cert_135_ssl_com_tls_rsa_root_ca_2022135",
			    "cert_136_ssl_com_tls_ecc_root_ca_2022136",
			    "cert_137_atos_trustedroot_root_ca_ecc_tls_2021137",
			    "cert_138_atos_trustedroot_root_ca_rsa_tls_2021138",
			    "cert_139_trustasia_global_root_ca_g3139",
			    "cert_140_trustasia_global_root_ca_g4140",
			    "cert_141_commscope_public_trust_ecc_root_01141",
			    "cert_142_commscope_public_trust_ecc_root_02142",
			    "cert_143_commscope_public_trust_rsa_root_01143",
			    "cert_144_commscope_public_trust_rsa_root_02144",
			    "cert_145_telekom_security_tls_ecc_root_2020145",
			    "cert_146_telekom_security_tls_rsa_root_2023146",
			    "cert_17_secure_global_ca17",
			    "cert_18_comodo_certification_authority18",
			    "cert_22_certsign_root_ca22",
			    "cert_23_netlock_arany__class_gold__f__tan__s__tv__ny23",
			    "cert_24_securesign_rootca1124",
			    "cert_25_microsec_e_szigno_root_ca_200925",
			    "cert_27_izenpe_com27",
			    "cert_36_twca_root_certification_authority36",
			    "cert_44_ca_disig_root_r244",
			    "cert_45_accvraiz145",
			    "cert_49_atos_trustedroot_201149",
			    "cert_66_cfca_ev_root66",
			    "cert_67_oiste_wisekey_global_root_gb_ca67",
			    "cert_68_szafir_root_ca268",
			    "cert_69_certum_trusted_network_ca_269",
			    "cert_73_ac_raiz_fnmt_rcm73",
			    "cert_78_tubitak_kamu_sm_ssl_kok_sertifikasi___surum_178",
			    "cert_79_gdca_trustauth_r5_root79",
			    "cert_83_ssl_com_ev_root_certification_authority_ecc83",
			    "cert_85_oiste_wisekey_global_root_gc_ca85",
			    "cert_86_uca_global_g2_root86",
			    "cert_87_uca_extended_validation_root87",
			    "cert_91_emsign_root_ca___c191",
			    "cert_92_emsign_ecc_root_ca___c392",
			    "cert_93_hongkong_post_root_ca_393",
			    "cert_97_e_szigno_root_ca_201797",
			    "cert_98_certsign_root_ca_g298",
			    "cert_99_trustwave_global_certification_authority99",
			    "certainlyroote1 [jdk]",
			    "certainlyrootr1 [jdk]",
			    "certignaca [jdk]",
			    "certignarootca [jdk]",
			    "certumca [jdk]",
			    "certumtrustednetworkca [jdk]",
			    "chunghwaepkirootca [jdk]",
			    "comodoaaaca [jdk]",
			    "comodoeccca [jdk]",
			    "comodorsaca [jdk]",
			    "digicertassuredidg2 [jdk]",
			    "digicertassuredidg3 [jdk]",
			    "digicertassuredidrootca [jdk]",
			    "digicertcseccrootg5 [jdk]",
			    "digicertcsrsarootg5 [jdk]",
			    "digicertglobalrootca [jdk]",
			    "digicertglobalrootg2 [jdk]",
			    "digicertglobalrootg3 [jdk]",
			    "digicerthighassuranceevrootca [jdk]",
			    "digicerttlseccrootg5 [jdk]",
			    "digicerttlsrsarootg5 [jdk]",
			    "digicerttrustedrootg4 [jdk]",
			    "dtrustclass3ca2 [jdk]",
			    "dtrustclass3ca2ev [jdk]",
			    "emsigneccrootcag3 [jdk]",
			    "emsignrootcag1 [jdk]",
			    "emsignrootcag2 [jdk]",
			    "entrust2048ca [jdk]",
			    "entrustevca [jdk]",
			    "entrustrootcaec1 [jdk]",
			    "entrustrootcag2 [jdk]",
			    "entrustrootcag4 [jdk]",
			    "geotrustglobalca [jdk]",
			    "geotrustprimaryca [jdk]",
			    "geotrustprimarycag2 [jdk]",
			    "geotrustprimarycag3 [jdk]",
			    "geotrustuniversalca [jdk]",
			    "globalsignca [jdk]",
			    "globalsigne46 [jdk]",
			    "globalsigneccrootcar4 [jdk]",
			    "globalsigneccrootcar5 [jdk]",
			    "globalsignr3ca [jdk]",
			    "globalsignr46 [jdk]",
			    "globalsignrootcar6 [jdk]",
			    "godaddyclass2ca [jdk]",
			    "godaddyrootg2ca [jdk]",
			    "gtsrootcar1 [jdk]",
			    "gtsrootcar2 [jdk]",
			    "gtsrootecccar3 [jdk]",
			    "gtsrootecccar4 [jdk]",
			    "haricaeccrootca2015 [jdk]",
			    "haricarootca2015 [jdk]",
			    "identrustcommercial [jdk]",
			    "identrustpublicca [jdk]",
			    "letsencryptisrgx1 [jdk]",
			    "letsencryptisrgx2 [jdk]",
			    "luxtrustglobalroot2ca [jdk]",
			    "microsoftecc2017 [jdk]",
			    "microsoftrsa2017 [jdk]",
			    "quovadisrootca1g3 [jdk]",
			    "quovadisrootca2 [jdk]",
			    "quovadisrootca2g3 [jdk]",
			    "quovadisrootca3 [jdk]",
			    "quovadisrootca3g3 [jdk]",
			    "secomscrootca2 [jdk]",
			    "securetrustca [jdk]",
			    "sslrooteccca [jdk]",
			    "sslrootevrsaca [jdk]",
			    "sslrootrsaca [jdk]",
			    "starfieldclass2ca [jdk]",
			    "starfieldrootg2ca [jdk]",
			    "starfieldservicesrootg2ca [jdk]",
			    "swisssigngoldg2ca [jdk]",
			    "swisssignplatinumg2ca [jdk]",
			    "swisssignsilverg2ca [jdk]",
			    "teliarootcav2 [jdk]",
			    "teliasonerarootcav1 [jdk]",
			    "thawteprimaryrootca [jdk]",
			    "thawteprimaryrootcag2 [jdk]",
			    "thawteprimaryrootcag3 [jdk]",
			    "ttelesecglobalrootclass2ca [jdk]",
			    "ttelesecglobalrootclass3ca [jdk]",
			    "twcaglobalrootca [jdk]",
			    "usertrusteccca [jdk]",
			    "usertrustrsaca [jdk]",
			    "verisignclass3g3ca [jdk]",
			    "verisignclass3g4ca [jdk]",
			    "verisignclass3g5ca [jdk]",
			    "verisignuniversalrootca [jdk]",
			    "xrampglobalca [jdk]"
			));
		}
		return excludeAliasList;
	}
	/**
	 * Parses the format CertificateUtil uses for expiry dates: day-of-week name, comma, time, day
	 * of month, month name, year and zone name, using English names. Any text that does not parse
	 * is printed and gives 0.
	 */
	public long dateToTimestamp(String dateStr) {
		long timestamp = 0;
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, HH:mm:ss d MMM yyyy z", Locale.ENGLISH);
			ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr, formatter);
			timestamp = zonedDateTime.toInstant().toEpochMilli();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}

}
