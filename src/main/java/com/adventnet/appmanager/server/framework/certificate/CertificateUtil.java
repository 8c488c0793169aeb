/*
 * Provides certificate and keystore helpers. They read X.509 certificates and PEM private keys
 * from files and turn certificate fields into display maps keyed by message-resource names. They
 * also check whether a certificate is self-signed, whether a key matches a certificate, and
 * whether a chain is trusted by the main truststore or the cacerts store. Callers share one
 * instance from getInstance, and the class caches a country map. The main truststore's password
 * lives in an instance configuration file. When a load of that store returns null, callers run
 * regenerateAPMTrustStorePassword and load again. That method re-saves the store under a new
 * password, falls back to the backup file, and as a last resort creates an empty store.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.tools.update.installer.InstanceConfig;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.crypto.interfaces.DHPublicKey;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Responsible for Certificate Operations like Reading/Writing Files/Renaming
 */
public class CertificateUtil {
	/**
	 * Shared instance, created lazily by getInstance and reused by every later call.
	 */
	private static CertificateUtil certificateUtil = null;
	/**
	 * Cache for getISOCountryNameAndCode; it stays null until the first call fills it.
	 */
	private static Map<String, String> countryMap = null;
	
	/**
	 * Private so that the only way to get an instance is getInstance.
	 */
	private CertificateUtil() {
	
	}
	
	/**
	 * The instance is created on the first call, and the same object is returned afterwards.
	 */
	public static CertificateUtil getInstance() {
		if(certificateUtil == null) {
			certificateUtil = new CertificateUtil();
		}
		return certificateUtil;
	}
	
	/**
	 * Fetches the details of the certificate and returns it as Map i.e., name, topic, expiry date,
	 * issuer name, creation date, organization unit name, organization name, key algorithm,
	 * key length and signature algorithm
	 * @param cert the certificate whose details are fetched
	 * @return
	 */
	public Map<String, String> getCertificateDetails(X509Certificate cert) {
		// A null certificate gives null, not an empty map, so callers must test for null before
		// reading keys.
		if (cert == null) {
			return null;
		}
		try {
			// A LinkedHashMap keeps insertion order, so the entries come out in this order: name,
			// topic, expiry, issuer fields, key data, signature algorithm, creation date.
			Map<String, String> certificateDetails = new LinkedHashMap<>();
			Date notAfter = cert.getNotAfter();
			Date notBefore = cert.getNotBefore();
			Principal subjectPrincipal = cert.getSubjectDN();
			String subjectName = subjectPrincipal.getName();
			if (subjectName != null) {
				// Tokens are split on commas and trimmed, so a CN value containing a space is kept
				// whole. Example: "CN=My Server" stores "My Server".
				StringTokenizer tokenizer = new StringTokenizer(subjectName, ",");
				while (tokenizer.hasMoreElements()) {
					try {
						String token = ((String) tokenizer.nextElement()).trim();
						// Splitting on "=" keeps only the text before a second "=". For example,
						// "CN=a=b" stores "a". A token such as "CN=" has no second element, so
						// indexing strArray[1] throws; the inner catch logs it and the loop goes
						// on with the next token.
						String[] strArray = token.split("=");
						
						// If the subject has several CN or UID parts, each later one overwrites
						// the earlier value under the same key.
						if (token.startsWith("CN=")) {
							certificateDetails.put("am.ssl.details.certificate.name", strArray[1]);
						} else if (token.startsWith("UID=")) {
							// i..e, Topic name are displayed in SubjectDN as UID
							certificateDetails.put("Topic", strArray[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in Certificate Name or Topic due to " + e.getMessage());
					}
				}
			}
			
			// The pattern gives abbreviated weekday, time, day, abbreviated month, year and zone.
			// It uses the JVM's default locale and time zone, so the text changes with the host
			// settings.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z");
			if (notAfter != null) {
				certificateDetails.put("am.ssl.details.expiry.date", sdf.format(notAfter));
			}
			 
			X500Principal issuerPrincipal = cert.getIssuerX500Principal();
			// getName() on X500Principal returns the RFC 2253 form, with no spaces after commas.
			// That is why the issuer tokens are not trimmed, unlike the subject tokens above.
			String issuerDistinguishedName = issuerPrincipal.getName();
			if (issuerDistinguishedName != null) {
				String[] strIssuerNameArray = issuerDistinguishedName.split(",");
				for (int issuerNameIndex = 0; issuerNameIndex < strIssuerNameArray.length; issuerNameIndex++) {
					try {
						String issuerName = strIssuerNameArray[issuerNameIndex];
						String[] strArray = issuerName.split("=");
						
						if (issuerName.startsWith("CN=")) {
							certificateDetails.put("am.ssl.details.issuer.name", strArray[1]);
						} else if (issuerName.startsWith("OU=")) {
							certificateDetails.put("am.ssl.details.issuer.organizational.unit.name", strArray[1]);
						} else if (issuerName.startsWith("O=")) {
							certificateDetails.put("am.ssl.details.issuer.organization.name", strArray[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in getting Issuer Name or Issuer Organization Unit Name"
								+ " or Issuer Organization Name due to " + e.getMessage());
					}
				}
			}
			
			// Key algorithm and length are merged in here. If getKeyInformation fails, it returns
			// an empty map and nothing is added.
			certificateDetails.putAll(getKeyInformation(cert));
			certificateDetails.put("am.ssl.details.signature.algorithm", cert.getSigAlgName());
			if (notBefore != null) {
				certificateDetails.put("am.ssl.details.creation.date", sdf.format(notBefore));
			}
			return certificateDetails;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in fetching certificate details due to " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Fetches the Certificate Name from the given Certificate using class X509Certificate
	 * @param certificate
	 * @return value-CN component(Certificate Name) from the given Subject DN
	 */
	public String getCertificateName(X509Certificate certificate) {
		// The DN is split on commas and then on "=", and only the attribute name is trimmed. For
		// example, "O=x, CN=host" yields "host". The first CN wins here, unlike
		// getCertificateDetails. No CN, or a null certificate (NPE caught), gives null.
		String subjectName;
		try {
			subjectName = certificate.getSubjectDN().getName();
			for (String param : subjectName.split(",")) {
				String[] prop = param.split("=");
				if ("CN".equals(prop[0].trim())) {
					return prop[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getCertificateName() | Exception in getting certificate name from the given certificate due to " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Fetches the Expiry date from the given certificate using class X509Certificate
	 * @param cert instance containing the certificate details
	 * @return expiry date
	 */
	public String getExpiryDate(X509Certificate cert) {
		String expiryDate;
		try {
			// Uses the same format as the expiry field in getCertificateDetails, so both show the
			// same text. A null certificate ends in the catch and gives null.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z");
			Date expiryDateFormat = cert.getNotAfter();
			expiryDate = sdf.format(expiryDateFormat);
			return expiryDate;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getExpiryDate() | Exception in getting expiry date from the certificate due to " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Fetches the Certificate from the given path
	 * @param serverCertificateFile
	 * @return Certificate read from the given path
	 */
	public X509Certificate generateCertificateFromFile(String serverCertificateFile) {
		// Reads the whole file into memory, then parses it. readFileContentAsArray returns null
		// for a missing file. The ByteArrayInputStream constructor then throws a
		// NullPointerException, which the generic catch logs, and null is returned.
		String sourceMethod = "generateCertificateFromFile";
		X509Certificate cert = null;
		InputStream in = null;
		try {
			byte[] certificateBytes = readFileContentAsArray(serverCertificateFile);
			// The default X.509 factory accepts DER or Base64 PEM input. generateCertificate
			// returns only the first certificate in the stream.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			in = new ByteArrayInputStream(certificateBytes);
			cert = (X509Certificate) certFactory.generateCertificate(in);
		} catch (CertificateException ex) {
			// Every failure path only logs, so the caller sees a null result and no exception.
			AMLog.debug("CertificateUtil." + sourceMethod + "() | Given certificate is not proper/corrupted.."
					+ "Certificate generation failed due to " + ex.getMessage());
			//Certificate given by user is not proper/corrupted
		} catch (IOException ex) {
			AMLog.debug("CertificateUtil." + sourceMethod + "() | Reading the file:" + serverCertificateFile + " failed due to "
					+ ex.getMessage());
		} catch (Exception ex) {
			AMLog.debug("CertificateUtil." + sourceMethod + "() | Couldn't read the file:" + serverCertificateFile
					+ ".. it may be in use/not accessible.. So Certificate generation failed.. Error:" + ex.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				AMLog.debug("CertificateUtil." + sourceMethod + "() | Exception in closing the stream... it can be ignored");
			}
		}
		return cert;
	}
	
	/**
	 * Reads the content of the file and returns it as an array of bytes
	 * @param fileName file path
	 * @return content of the file
	 * @throws Exception
	 */
	public byte[] readFileContentAsArray(String fileName) throws Exception {
		// A file that does not exist gives null instead of an exception. An IOException while
		// reading is logged and rethrown to the caller.
		FileInputStream fis = null;
		byte[] content = null;
		try {
			if(new File(fileName).exists()) {
				fis = new FileInputStream(fileName);
				// The array is sized from available(), which for a local regular file is its
				// remaining length, and then filled by a single read call.
				content = new byte[fis.available()];
				fis.read(content);
			}
		} catch (IOException e) {
			AMLog.debug("CertificateUtil.readFileContentAsArray() | Exception occurred while reading file due to " + e.getMessage());
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					AMLog.debug("CertificateUtil.readFileContentAsArray() | Exception occurred when closing file output stream...");
					//exception is ignored
				}
			}
		}
		return content;		
	}
	
	/**
	 * Gets the key algorithm and key length of the given certificate
	 * @param cert instance
	 * @return Map contains Key algorithm and Key length
	 */
	private Map<String, String> getKeyInformation(X509Certificate cert) {
		// Initial capacity 2, because at most the algorithm and length entries are added.
		Map<String, String> keyInfo = new HashMap<>(2);
		try {
			PublicKey publicKey = cert.getPublicKey();
			// -1 is kept only when a DSA or DH key has neither a prime p nor a public value y, and
			// the check below shows it as "N/A".
			int len = -1;
			String keyAlgorithm = null;
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsapub = (RSAPublicKey) publicKey;
				// For RSA, the size is the modulus bit length. For example, a 2048-bit modulus
				// gives "2048".
				len = rsapub.getModulus().bitLength();
				keyAlgorithm = "RSA";
			} else if (publicKey instanceof JCEECPublicKey) {
				JCEECPublicKey ecpriv = (JCEECPublicKey) publicKey;
				ECParameterSpec spec = ecpriv.getParameters();
				if (spec != null) {
					len = spec.getN().bitLength();
				} else {
					len = 0;
				}
				keyAlgorithm = "ECC";								
			} else if (publicKey instanceof ECPublicKey) {
				ECPublicKey ecpriv = (ECPublicKey) publicKey;
				java.security.spec.ECParameterSpec spec = ecpriv.getParams();
				if (spec != null) {
					len = spec.getOrder().bitLength();
				} else {
					len = 0;
				}
				keyAlgorithm = "ECC";
			} else if (publicKey instanceof DSAPublicKey) {
				DSAPublicKey dsapub = (DSAPublicKey) publicKey;
				// DSA and DH prefer the bit length of the prime p, and use the public value y only
				// when the parameters are absent.
				if ((dsapub.getParams() != null) && (dsapub.getParams().getP() != null)) {
					len = dsapub.getParams().getP().bitLength();
				} else if (dsapub.getY() != null) {
					len = dsapub.getY().bitLength();
				}
				keyAlgorithm = "DSA";
			} else if (publicKey instanceof DHPublicKey) {
				DHPublicKey dhpub = (DHPublicKey) publicKey;
				if ((dhpub.getParams() != null) && (dhpub.getParams().getP() != null)) {
					len = dhpub.getParams().getP().bitLength();
				} else if (dhpub.getY() != null) {
					len = dhpub.getY().bitLength();
				}
				keyAlgorithm = "DH";
			}
			// A key type not matched above leaves keyAlgorithm null. The map then has no entries,
			// and callers get no algorithm or length key at all.
			if (keyAlgorithm != null) {
				keyInfo.put("am.ssl.details.key.algorithm", keyAlgorithm);
				if (len > 0) {
					keyInfo.put("am.ssl.details.key.length", String.valueOf(len));
				} else {
					keyInfo.put("am.ssl.details.key.length", "N/A");
				}
			}
			return keyInfo;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getKeyInformation() | Exception in getting KeyAlgorithm and KeyLength from given certificate due to " + e.getMessage()
					+ "\n Hence returning empty map");
			// an empty map is returned when an Exception occurs
		}
		// The empty map returned on failure is immutable; getCertificateDetails only reads it
		// through putAll.
		return Collections.emptyMap();
	}

	/**
	 * used to fetch the extensions of the certificate file(ex: Mycertificate.cer)
	 * @param certificateFile
	 * @return file extension
	 */
	public String getExtension(String certificateFile) {
		// Returns the text after the last dot. For example, "server.cer" gives "cer", and a name
		// without a dot gives an empty string.
		return FilenameUtils.getExtension(certificateFile);
	}
	
	/**
	 * Downloads the issuer certificate at the link CertificateAttributeManager finds in the server
	 * certificate. On success it converts the file from DER to PEM; on failure it deletes whatever
	 * is at the target path. downloadFile always puts a Boolean under isSuccess, so the unboxing
	 * here always gets a value.
	 */
	public HashMap downloadIntermediateFromServerCertificate(X509Certificate certificateObj,String toDownloadFilePath){
		HashMap resultMap=this.getInstance().downloadFile(CertificateAttributeManager.getInstance().getIntermediateFileLink(certificateObj),toDownloadFilePath);
		if((Boolean)resultMap.get("isSuccess")){
			// The conversion runs on the path stored under downloadedFile in the result map, not
			// on the path that was requested.
			toDownloadFilePath=(String)resultMap.get("downloadedFile");
			CertificateConversionUtil.getInstance().initiateDERtoPEMConversion(toDownloadFilePath);
		}
		else{
			try{
				this.getInstance().deleteFile(toDownloadFilePath);
			}catch(Exception ex){
				AMLog.debug("CertificateUtil.downloadIntermediateFromServerCertificate() | Deleting the file in the path:" + toDownloadFilePath + " failed due to " + ex.getMessage());
			}
		}
		return resultMap;
	}
	
	/**
	 * Collects the file using the given link and downloads it in the given file path
	 * @param theLink
	 * @param downloadFilePath
	 * @return
	 */
	public HashMap downloadFile(String theLink,String downloadFilePath){
		// If the collector throws, this initial empty map is the one returned, carrying only the
		// status keys added after the try block.
		HashMap map=new HashMap();
		Boolean isSuccess=false;
		try{
			// The global useproxy setting decides whether proxy host, port, user name and password
			// from ProxyUtil are passed to the collector.
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			URLDataCollector url=new URLDataCollector();
			Properties config = new Properties();
			config.put("a", theLink);
			config.put("downloadResponse", "true");
			config.put("downloadPath", downloadFilePath);
			// The extension is the text after the last dot of the link. For example, a link ending
			// "issuer.crt" gives "crt". A link without a dot gives the whole link, since
			// lastIndexOf returns -1 and substring starts at 0.
			config.put("downloadExtension", theLink.substring(theLink.lastIndexOf(".")+1));
			if(isProxyRequired){
				config.put("isProxyRequired",String.valueOf(Boolean.TRUE));
				Properties proxyprop=ProxyUtil.getProxyProps(true);
				config.put("proxyHost", proxyprop.getProperty("host"));
				config.put("proxyPort", proxyprop.getProperty("port"));
				config.put("proxyUsername", proxyprop.getProperty("username"));
				config.put("proxyPassword", proxyprop.getProperty("password"));
			}else{
				config.put("isProxyRequired",String.valueOf(Boolean.FALSE));
			}
			map=url.startDatacollection(config);
			String respCodeStr=(String)map.get("responsecode");
			// A missing responsecode makes parseInt throw, which is caught and counted as failure.
			// Only 200 and 201 count as success; redirects and other codes fail.
			int respCode=Integer.parseInt(respCodeStr);
			if(respCode==200 || respCode==201){
				isSuccess=true;
			}
		}catch(Exception ex){
			AMLog.debug("CertificateUtil.downloadFile() | File download failed due to " + ex.getMessage());
		}
		// downloadLink, isSuccess and downloadStatus are set on every path, so callers can read
		// them without null checks.
		map.put("downloadLink",theLink);
		map.put("isSuccess", isSuccess);
		if(isSuccess){
			// On success, the status copies the collector's httpMessage entry. On failure, it is a
			// fixed message.
			map.put("downloadStatus",map.get("httpMessage"));
		}
		else{
			map.put("downloadStatus","Intermediate certificate files not available");
		}
		return map;
	}
	
	/**
	 * Deletes the file in the given path
	 * @param fileName
	 * @return boolean
	 * @throws Exception
	 */
	public boolean deleteFile(String fileName) throws Exception {
		// Reports failure through the return value. A missing file or a failed delete both give
		// false.
		return new File(fileName).delete();
	}
	
	/**
	 * Deletes depth-first, so each directory is emptied before its own delete. A path that does
	 * not exist skips the loop, and the final delete returns false.
	 */
	public boolean deleteDirectory(String dirPath) throws Exception {
		File path = new File(dirPath);
		if (path.isFile()) {
			return path.delete();
		} else if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i].toString());
				} else {
					files[i].delete();
				}
			}
		}
		// The result covers only the top-level delete. If any child could not be removed, the
		// directory is not empty and this returns false.
		return (path.delete());
	}
	
	/**
	 * Writes the contents in the provided path
	 * @param fileName
	 * @return the file where the contents are written
	 * @throws IOException
	 */
	public synchronized OutputStream writeFile(String fileName) throws IOException {
		// Creates missing parent directories and truncates an existing file. The caller owns the
		// returned stream and must close it; the method holds the instance lock only while opening
		// it.
		OutputStream fos = null;
		try {
			File parentDir = new File(fileName).getParentFile();
			if(parentDir != null && !parentDir.exists()){
				parentDir.mkdirs();
			}
			fos = new FileOutputStream(fileName);
			return fos;
		} catch (IOException e) {
			AMLog.debug("CertificateUtil.writeFile() | Exception occurred while writing file due to " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Used to fetch the name of the file(ex: Mycertificate.cer)
	 * @param serverCertificateFile
	 * @return the file name
	 */
	public String getNameOfTheFile(String serverCertificateFile) {
		// Strips directory parts. For example, "certs/my.cer" gives "my.cer".
		return FilenameUtils.getName(serverCertificateFile);
	}
	
	/**
	 * Reads the contents in the provided path
	 * @param fileName
	 * @return the file from which the contents are read
	 * @throws Exception
	 */
	public synchronized InputStream readFile(String fileName) throws Exception {
		// Returns null when the file does not exist. Otherwise it returns an open stream that the
		// caller must close.
		InputStream fis = null;
		try {
			if(new File(fileName).exists()) {
				fis = new FileInputStream(fileName);
			}
			return fis;
		} catch (Exception e) {
			AMLog.debug("CertificateUtil.readFile() | Exception occurred while reading file due to " + e.getMessage());
			if (fis != null) {
				fis.close();
			}
			throw e;
		}
	}
	
	/**
	 * Generates the X509 certificate from the provided file and returns it if it is a valid certificate.
	 * @param x509CertificateFile
	 * @return
	 * @throws IOException
	 */
	public X509Certificate loadX509CertificateFromFile(File x509CertificateFile) throws IOException, CertificateNotYetValidException, CertificateExpiredException, CertificateException, Exception {
		// The public form always checks the certificate dates against the current time.
		return loadX509CertificateFromFile(x509CertificateFile,Boolean.TRUE);
	}
	
	private X509Certificate loadX509CertificateFromFile(File x509CertificateFile, Boolean performValidation) throws IOException, CertificateNotYetValidException, CertificateExpiredException, CertificateException, Exception {
		X509Certificate x509Certificate = null;
		InputStream in = null;
		try {
			x509CertificateFile.getPath();

			// Existence and readability are checked first, so these cases give a localized
			// IOException instead of a provider error.
			if (!x509CertificateFile.exists()) {
				String message = FormatUtil.getString("am.webclient.certificate.fileNotExist.message", new String[] { x509CertificateFile.getName(), x509CertificateFile.getAbsolutePath() });
				throw new IOException(message);
			}
			if (!x509CertificateFile.canRead()) {
				String message = FormatUtil.getString("am.webclient.certificate.fileNotReadable.message", new String[] { x509CertificateFile.getName() });
				throw new IOException(message);
			}

			CertificateFactory certificateFactory = null;

			try {
				boolean isFIPSEnabled = FIPSUtil.isFIPSEnabled();
				// The BouncyCastle provider name becomes "BCFIPS" in FIPS mode. If that provider
				// is not registered, the exception is wrapped in a RuntimeException with a
				// localized message.
				String provider = "BC";
				if (isFIPSEnabled) {
					provider = "BCFIPS";
				}

				certificateFactory = CertificateFactory.getInstance("X.509", provider);
			} catch (NoSuchProviderException e) {
				throw new RuntimeException(FormatUtil.getString("am.webclient.certificate.providerNotFound.message"), e);
			}

			java.security.cert.Certificate certificate = null;
			// try-with-resources closes the file stream as soon as parsing ends, whether or not it
			// succeeds.
			try (FileInputStream certFile = new FileInputStream(x509CertificateFile)) {
				certificate = certificateFactory.generateCertificate(certFile);
			}

			if (certificate == null) {
				String message = FormatUtil.getString("am.webclient.certificate.emptyX509Cert.message", new String[] { x509CertificateFile.getName() });
				throw new CertificateException(message);
			}
			// Certificates whose type is not "X.509" are rejected before the cast.
			if (!certificate.getType().equalsIgnoreCase("x.509")) {
				String message = FormatUtil.getString("am.webclient.certificate.noX509Cert.message", new String[] { x509CertificateFile.getName() });
				throw new CertificateException(message);
			}
			x509Certificate = (X509Certificate) certificate;
			if(performValidation){
				// checkValidity throws CertificateExpiredException or
				// CertificateNotYetValidException when the current time is outside the
				// notBefore–notAfter range.
				x509Certificate.checkValidity();
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return x509Certificate;
	}
	
	/**
	 * verify if this is a self signed certificate
	 * 
	 * @param cert
	 * @return true, if the certificate is self signed
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public Boolean isCertificateSelfSigned(X509Certificate cert) throws CertificateException, NoSuchAlgorithmException,NoSuchProviderException {

		try {
			// Try to verify certificate signature with its own public key
			PublicKey key = cert.getPublicKey();
			// Verifies the certificate's signature with its own public key; a certificate signed
			// by a different key fails. Only SignatureException and InvalidKeyException are mapped
			// to false. CertificateException, NoSuchAlgorithmException and NoSuchProviderException
			// reach the caller.
			cert.verify(key);
			return true;
		} catch (SignatureException sigEx) {
			// Invalid signature --> not self-signed
			return false;
		} catch (InvalidKeyException keyEx) {
			// Invalid key --> not self-signed
			return false;
		}
	}

	/**
	 * checks whether the certificate and the private key belong together,
	 * i.e. whether their RSA moduli match
	 * 
	 * @param certificate
	 * @param privateKey
	 * @return
	 * @throws IOException
	 */
	public boolean isValidCertificateAndPrivateKey(java.security.cert.Certificate certificate, java.security.PrivateKey privateKey) throws IOException {

		// Both keys are rebuilt as BouncyCastle parameter objects from their encoded forms: X.509
		// SubjectPublicKeyInfo for the certificate and PKCS#8 for the private key.
		AsymmetricKeyParameter keyParameter = PublicKeyFactory.createKey(certificate.getPublicKey().getEncoded());

		// Only RSA pairs are compared. A certificate with any other key type returns false, even
		// if the private key matches it.
		if (keyParameter instanceof RSAKeyParameters) {
			RSAKeyParameters publicKeyParams = (RSAKeyParameters) PublicKeyFactory.createKey(certificate.getPublicKey().getEncoded());
			BigInteger publicKeyModulus = publicKeyParams.getModulus();
			RSAKeyParameters privKeyParams = (RSAKeyParameters) PrivateKeyFactory.createKey(privateKey.getEncoded());
			BigInteger privateKeyModulus = privKeyParams.getModulus();
			// RSA keys belong together when they share the modulus n; the exponents are not
			// compared.
			if (publicKeyModulus.equals(privateKeyModulus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * Verify a Certificate Chain against Trusted Certificates in cacerts file
	 * 
	 * Returns true if the verify succeeded.
	 * 
	 * Loop through the Certificate Chain of the given certificate and verify them Successively one by one
	 * 
	 * 1. First verifies against the apm.keystore file if it fails, 2. verifies
	 * against the cacerts.
	 */
	public Boolean verifyCertificateChainAgainstCACertsFile(List<Certificate> certificateChain) {

		// Returns false at once if either the main truststore file or the cacerts file is missing.
		Boolean isVerified = Boolean.FALSE;

		KeyStore apmkeyStore = null, cacerts = null;
		try {
			if(!(new File(Constants.APM_TRUSTSTORE_PATH).exists() && new File(CertificateConstants.CACERTS_FILE_PATH).exists())){
				return isVerified;
			}
			apmkeyStore = loadAndReturnKeyStore(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword(), FIPSUtil.getKeyStoreType());
			// The cacerts store is opened with a fixed password literal, not the configured
			// truststore password.
			cacerts = loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", FIPSUtil.getKeyStoreType());
			// Each certificate is tried against the main truststore, then against cacerts, and the
			// loop stops at the first certificate that verifies. For example, in a chain [leaf,
			// intermediate], a leaf that fails both stores and an intermediate signed by a root in
			// cacerts gives true. An empty chain gives false.
			for (Certificate certificate : certificateChain) {
				isVerified = verifyCertificateAgainstCACertsFile((X509Certificate) certificate, apmkeyStore);
				if (!isVerified) {
					isVerified = verifyCertificateAgainstCACertsFile((X509Certificate) certificate, cacerts);
				}
				if (isVerified) {
					break;
				}
			}
		} catch (KeyStoreException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | KeyStoreException:" + ex.getMessage());
		} catch (FileNotFoundException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | FileNotFoundException:" + ex.getMessage());
		} catch (IOException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | IOException:" + ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | NoSuchAlgorithmException:" + ex.getMessage());
		} catch (CertificateException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | CertificateException:" + ex.getMessage());
		}

		return isVerified;
	}

	/**
	 * helper function to load a keystore file of the given keystore type
	 */
	private KeyStore loadAndReturnKeyStore(String keyStorePath, String keyStorePass, String storeType) throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException,
			CertificateException, IOException {
		// Every failure (wrong password, missing file, unknown type) is logged and returns null
		// rather than throwing, so each caller checks for null.
		AMLog.debug(" ---  Inside CertificateUtil.loadAndReturnKeyStore()  ---");
		FileInputStream fis = null;
		KeyStore keyStore = null;
		try {
			char[] keyStorePassword = keyStorePass.toCharArray();
			keyStore = KeyStore.getInstance(storeType);
			fis = new FileInputStream(keyStorePath);
			keyStore.load(fis, keyStorePassword);
		} catch (Exception e) {
			AMLog.debug(" Error : CertificateUtil.loadAndReturnKeyStore() : " + e.getMessage());
			keyStore = null;
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					AMLog.debug("CertificateUtil.loadAndReturnKeyStore() | Exception while closing file due to " + ex.getMessage());
				}
			}
		}
		return keyStore;
	}

	/**
	 * verify the certificate against the keystore file
	 */
	private Boolean verifyCertificateAgainstCACertsFile(X509Certificate cert, KeyStore keyStore) throws KeyStoreException {

		Boolean isVerified = Boolean.FALSE;

		X509Certificate storecert = null;

		// A null store means a load failed, and that is reported as an exception rather than as an
		// unverified result.
		if (keyStore == null) {
			throw new KeyStoreException("Keystore not loaded");
		}
		Enumeration aliasNames = keyStore.aliases();

		while (aliasNames.hasMoreElements()) {
			String alias = (String) aliasNames.nextElement();

			// Only trusted-certificate entries act as possible signers; private-key entries are
			// skipped.
			if (!keyStore.isCertificateEntry(alias)) {
				continue;
			} else {
				storecert = (X509Certificate) keyStore.getCertificate(alias);
			}

			try {
				// Only the signature is checked against each stored public key. Dates and names
				// are not compared, and any exception just moves on to the next alias.
				cert.verify(storecert.getPublicKey());
				AMLog.debug("CertificateUtil.verifyCertificateAgainstCACertsFile() | Signature verified on certificate");
				isVerified = Boolean.TRUE;
				break;

			} catch (Exception e) {
				// not signed by this certificate, try the next one
			}
		}
		if (!isVerified) {
			AMLog.debug("CertificateUtil.verifyCertificateAgainstCACertsFile() | FAILED to find a signing certificate in keystore which matches "
					+ "or authenticates the certificate file");
		}
		return isVerified;
	}

	/**
	 * Returns the List of Trusted Certificates which are OEM provided in the truststores
	 * 
	 * APM truststore file - apm.keystore
	 *  
	 * cacerts file
	 * 
	 */
	public List<Certificate> getTrustedRootCACertificatesFromCACerts()
			throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException {

		// The main truststore comes first and cacerts second, so the returned list keeps that
		// order.
		List<KeyStore> keyStores = new ArrayList<KeyStore>();
		KeyStore keystore = null;

		//first APM Truststore file - apm.keystore
		if (new File(Constants.APM_TRUSTSTORE_PATH).exists()) {
			keystore = loadAndReturnKeyStore(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword(), FIPSUtil.getKeyStoreType());
			if (keystore != null) {
				keyStores.add(keystore);
			}
		}
		// keystore is null both when the main file is missing and when its load failed. In either
		// case the password is regenerated and the store is loaded once more.
		if (keystore == null) {
			AMLog.debug("CertificateUtil.getTrustedRootCACertificatesFromCACerts() -> Problem in loading apm.keystore => Regenerating password ");
			regenerateAPMTrustStorePassword();
			keystore = loadAndReturnKeyStore(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword(), FIPSUtil.getKeyStoreType());
			keyStores.add(keystore);
		}
		
		//then cacerts file
		if(new File(CertificateConstants.CACERTS_FILE_PATH).exists()){
			keyStores.add(loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", FIPSUtil.getKeyStoreType()));
		}
			
		return getTrustedRootCACertificatesFromCACerts(keyStores);
	}

	/**
	 * Returns the List of Trusted Certificates which are OEM provided in the truststores in format X509Certificate
	 */
	public List<Certificate> getTrustedRootCACertificatesFromCACerts(List<KeyStore> keyStores)
			throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException {

		List<Certificate> trustedRootCACertificates = new ArrayList<Certificate>();

		for (KeyStore keystore : keyStores) {
			// Empty stores are skipped. PKIXParameters throws InvalidAlgorithmParameterException
			// for a store with no trusted-certificate entries, so a store holding only key entries
			// still makes this method throw.
			if (keystore.size() > 0) {
				PKIXParameters params = new PKIXParameters(keystore);
				// Anchors come from a Set, so their order within one store does not follow alias
				// order.
				for (TrustAnchor ta : params.getTrustAnchors()) {
					X509Certificate cert = ta.getTrustedCert();
					trustedRootCACertificates.add(cert);
				}
			}
		}
		return trustedRootCACertificates;
	}

	/**
	 * Get the root CA certificate from certificate list
	 * 
	 * @param certificates
	 *            the list of certificates to get the rootCA certificate
	 * @return the RootCA certificate
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public Certificate getRootCACertificateFromCertificates(Certificate[] certificates) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
		// Returns the first self-signed certificate in array order, or null if there is none. For
		// example, [leaf, intermediate, root] gives root.
		Certificate rootCACert = null;
		for (Certificate certificate : certificates) {
			X509Certificate x509Certificate = (X509Certificate) certificate;
			if (isCertificateSelfSigned(x509Certificate)) {
				rootCACert = certificate;
				break;
			}
		}
		return rootCACert;
	}
	
	/**
	 * Used for loading the private key from the input stream reader
	 * @param privateKeyFile
	 * @return PrivateKey
	 * @throws Exception
	 */
	public PrivateKey loadPrivateKey(InputStreamReader privateKeyFile) throws Exception {

		PemReader pemReader = null;
		PrivateKey caKey = null;
		try {
			pemReader = new PemReader(privateKeyFile);

			// Only the first PEM object is read, and its decoded body is parsed as PKCS#8. A
			// "PRIVATE KEY" block therefore works, while a PKCS#1 "RSA PRIVATE KEY" body fails in
			// generatePrivate. An input with no PEM object gives null from readPemObject, and the
			// NullPointerException is thrown to the caller.
			PKCS8EncodedKeySpec caKeySpec = new PKCS8EncodedKeySpec(pemReader.readPemObject().getContent());
			// Like the certificate loader, the provider name switches from "BC" to "BCFIPS" in
			// FIPS mode.
			KeyFactory kf = KeyFactory.getInstance("RSA", FIPSUtil.isFIPSEnabled() ? "BCFIPS" : "BC");
			caKey = kf.generatePrivate(caKeySpec);
		} finally {
			// Closing the PemReader also closes the reader passed in, so callers must not reuse
			// it.
			if (pemReader != null) {
				pemReader.close();
			}
		}
		return caKey;
	}


	/**
	 * Load the CA private Key from certificate Private Key file and returns the PrivateKey
	 * 
	 * @param privateKeyFile
	 *            a certificate file object
	 * @return a certificate private key of type PrivateKey
	 * @throws Exception
	 *             When error occurr during loading a certificate
	 */
	public PrivateKey loadPrivateKeyFromFile(File privateKeyFile) throws Exception {

		// FileReader decodes with the platform default charset; the reader is closed by
		// loadPrivateKey.
		FileReader file = new FileReader(privateKeyFile);
		return loadPrivateKey(file);
	}

	
	
	/**
     * Regenerates the password for the truststore(apm.keystore) and stores it in the instance configuration
     * =>Loads the current apm.keystore with old password
     * =>Saves the loaded keystore with the new password
     * =>imports certificates from the current apm.keystore
     * =>taking backup of apm.keystore file
     */
	
	public void regenerateAPMTrustStorePassword() {

		AMLog.debug("---  Inside CertificateUtil.regenerateAPMTrustStorePassword() --- ");

		try {

			String oldPassword = null;

			// The old password comes from the database poll entry until the global flag records
			// that entry as deleted. After that it comes from the configured truststore password.
			if(!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted"))
				oldPassword = AMSecurityUtil.getKeyStorePasswordFromDBPoll();
			else
				oldPassword = AMSecurityUtil.getAPMTrustStorePassword();

			APMKeystore apmTrustStore = null;

			String keyStoreType = FIPSUtil.getKeyStoreType();
			
			boolean keystoreValid = true;

			/**
			 * Before going to take a backup of apm.keystore fetch the details from the apm.keystore
			 * Basically do a validation
			 */
			
			try{
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Loading the current Keystore File... ");
				// Loading with the old password proves the file can be read. Only then is a backup
				// taken, so the backup still holds the store under the old password.
				apmTrustStore = new APMKeystore(Constants.APM_TRUSTSTORE_PATH, oldPassword,keyStoreType);
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Current Keystore File loaded without any issues , hence taking backup of this file , before going to regenerate the password... ");
				backupKeystore();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Exception occurred while loading the keystore file with the old password : " + e.getMessage());
				keystoreValid = false;
			}	
			
			// If the main file cannot be loaded, the backup file is tried with the same old
			// password.
			if(!keystoreValid) {
				File f = new File(Constants.APM_TRUSTSTORE_BACKUP_PATH);
				if(f.exists()) {
					try{
						AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Trying to load the backup file... ");
						apmTrustStore = new APMKeystore(Constants.APM_TRUSTSTORE_BACKUP_PATH, oldPassword,keyStoreType);
						AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Backup file loaded successfully... ");
						keystoreValid = true;
					}catch(Exception e2){
						e2.printStackTrace();
						keystoreValid = false;
						AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Exception occurred while loading the backup file : " + e2.getMessage());
					}
				}
			}
			
			// When neither file loads, the main file is moved aside and a new empty store takes
			// its place. That branch does not copy any entries.
			if(!keystoreValid) {
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> both apm.keystore file and its backup are not valid => creating a new apm.keystore file ");
				renameAndCreateNewTrustStore();

			} else {
				//Generating new password for the keystore and updating it in the instance configuration
				String newPassword = regenerateTrustStorePasswordForAPM();
	
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Updating the keystore file with the new password...");
				// The store loaded under the old password is saved to the main path under the new
				// one, then reopened with the new password to receive the entries.
				apmTrustStore.saveKeystore(Constants.APM_TRUSTSTORE_PATH, newPassword);
				
				APMKeystore latestAPMTrustStore = new APMKeystore(Constants.APM_TRUSTSTORE_PATH, newPassword,keyStoreType);
	
				// The new password is published to the security settings and the certificate
				// manager before the entries are copied.
				AMSecurityUtil.setAPMTrustStorePassword(newPassword);
	
				APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
	
				APMCertificateManager.getInstance().setTrustStorePass(newPassword);
				Enumeration<String> aliases = apmTrustStore.getAliases();
				while (aliases.hasMoreElements()) {
					String aliasName = aliases.nextElement();
	
					if (apmTrustStore.isKeyEntry(aliasName)) {
						try {
							AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Fetching the private Key for alias :" + aliasName);
							Certificate[] certs = apmTrustStore.getCertificateChain(aliasName);
							// Each private key is recovered with the old password and stored again
							// with its chain. A key that cannot be recovered is logged and left
							// out, and the loop continues.
							latestAPMTrustStore.setKeyEntry(aliasName, apmTrustStore.getKey(aliasName, oldPassword), certs);
	
						} catch (UnrecoverableKeyException uke) {
							uke.printStackTrace();
							AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() | UnrecoverableKeyException when updating password for the key with alias:" + aliasName
									+ " :: " + uke.getMessage());
						}
	
					} else if (apmTrustStore.isCertificateEntry(aliasName)) {
						AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Copying the Certificates ");
						Certificate cert = apmTrustStore.getCertificate(aliasName);
						latestAPMTrustStore.setCertificateEntry(aliasName, cert);
					}
				}
				
				// The updated store is saved and then backed up, so the backup now matches the new
				// password.
				latestAPMTrustStore.saveKeystore();
				AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Password updated Successfully.Hence taking backup of the keystore file... ");
				latestAPMTrustStore.backupKeystore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() | Exception in regenerating password for apm.keystore due to " + e.getMessage());
		}
	}
	
	public void backupKeystore(){
		// Copies the file without first checking that it can be loaded.
		backupKeystore(false);
	}
	
	/**
	 * copy the apm.keystore into the backup keystore file
	 * If isFileValidationNeeded , then do a validation on the input Keystore file
	 */
	
	public void backupKeystore(boolean isFileValidationNeeded) {
		OutputStream outStream = null;
		boolean isFileinGoodCondition = true;
		
		// With validation on, the store must load with the current password. If it does not, the
		// copy is skipped and the existing backup is left unchanged.
		if(isFileValidationNeeded){
			InputStream keyStoreStream = null;
			
			try{
				KeyStore keyStore = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
				keyStoreStream = new FileInputStream(Constants.APM_TRUSTSTORE_PATH);
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> Trying to load the Keystore File... ");
				keyStore.load(keyStoreStream, AMSecurityUtil.getAPMTrustStorePassword().toCharArray());
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> The Keystore File loaded sucessfully => proceeding for backup... ");
			}catch(Exception e){
				isFileinGoodCondition = false;
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> Exception while loading the keystore : " + e.getMessage());
				e.printStackTrace();
			}finally{
				if(keyStoreStream != null){
					try{
						keyStoreStream.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		if(isFileinGoodCondition){
			try {
				AMLog.debug("CertificateUtil.backupKeystore() : Taking backup of apm.keystore file ");
				// Opening the stream truncates the backup file before FileUtils.copyFile writes
				// the main truststore's bytes into it.
				outStream = new FileOutputStream(Constants.APM_TRUSTSTORE_BACKUP_PATH);
				FileUtils.copyFile(new File(Constants.APM_TRUSTSTORE_PATH), outStream);
				AMLog.debug("CertificateUtil.backupKeystore() : apm.keystore backup success ");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CertificateUtil.backupKeystore() | Exception during the backup of keystore from " + Constants.APM_TRUSTSTORE_PATH + " due to " + e.getMessage());
			} finally{
				if(outStream != null){
					try{
						outStream.close();
						AMLog.debug("CertificateUtil.backupKeystore() -> finally : OutputStream closed Successfully ");
					}catch(IOException e){
						AMLog.debug("Error : CertificateUtil.backupKeystore() -> Problem closing the OutputStream : " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}else{
			AMLog.debug("CertificateUtil.backupKeystore() -> Exceptions during keystore file validation => skipping Backup ");
		}
	}
	
	/**
	 * Moves the current main truststore to the "old" path when it exists, then writes an empty
	 * store at the main path. Errors are logged and not thrown.
	 */
	public static void renameAndCreateNewTrustStore(){
		
		try{
			File apm_Keystore = new File(Constants.APM_TRUSTSTORE_PATH);
			// The keystore type follows FIPS mode, as in every other load in this class.
			KeyStore keyStore = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
			File newFileName = new File(Constants.APM_TRUSTSTORE_PATH);
			if(apm_Keystore.exists()){
				File corruptedFile = new File(Constants.APM_TRUSTSTORE_OLD_PATH);
				if(apm_Keystore.renameTo(corruptedFile)){
					AMLog.debug("CertificateUtil.renameAndCreateNewTrustStore() -> apm.keystore file is successfully renamed to apm_old.keystore");
				}else{
					AMLog.debug("CertificateUtil.renameAndCreateNewTrustStore() -> Renaming the apm.keystore file failed...");
				}
			}
			
			createNewEmptyKeystore(keyStore,newFileName);
			AMLog.debug("CertificateUtil.renameAndCreateNewTrustStore() :: new Keystore file is successfully created!");
			
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("CertificateUtil.renameAndCreateNewTrustStore() -> Error : " + e.getMessage());
		}
	} 
	
	public static void createNewEmptyKeystore(KeyStore keyStore , File newFileName){
		FileOutputStream fileOutputStream = null;
		try{
			AMLog.debug("CertificateUtil.createNewEmptyKeystore() -> about to create empty keystore!");
			// The new empty store takes the password kept in its file (one is made and kept there on
			// a fresh installation), and that same value is then pushed to the security settings and
			// the certificate manager.
			String newPassword = AMSecurityUtil.getAPMTrustStorePassword();
			
			// A Cert folder under the working directory (default ".") is created if missing before
			// the store is written.
			File certFolder = new File(System.getProperty("user.dir",".") + File.separator + "Cert");
			
			if(!certFolder.exists()){
				certFolder.mkdirs();
			}
			
			// Loading from a null stream is the KeyStore way to start an empty store, which is
			// then written to the file under the password.
			keyStore.load(null, newPassword.toCharArray());
			fileOutputStream = new FileOutputStream(newFileName);
			keyStore.store(fileOutputStream, newPassword.toCharArray());
			
			AMSecurityUtil.setAPMTrustStorePassword(newPassword);
			APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
			APMCertificateManager.getInstance().setTrustStorePass(newPassword);
			AMLog.debug("CertificateUtil.createNewEmptyKeystore() -> new Keystore file created successfully!");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fileOutputStream != null){
				try{
					fileOutputStream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Fetches the common names from the trust stores
     * @param selectedTruststore
     * @return
     * @throws Exception
     */
    public Map<String, String> getCommonNamesFromTruststore(String selectedTruststore) throws Exception {
        List<KeyStore> keyStores = new ArrayList<KeyStore>();        
        KeyStore keystore = null;

        // The selector accepts "apmkeystore", "cacerts" or "all"; any other value gives an empty
        // map.
        if ("apmkeystore".equals(selectedTruststore) || "all".equals(selectedTruststore)) {
            if (new File(Constants.APM_TRUSTSTORE_PATH).exists()) {
                keystore = loadAndReturnKeyStore(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword(), FIPSUtil.getKeyStoreType());
                if (keystore != null) {
                    keyStores.add(keystore);
                }
            }
            // Same recovery as getTrustedRootCACertificatesFromCACerts: a missing or unloadable
            // main store triggers password regeneration and one more load.
            if (keystore == null) {
                AMLog.debug("CertificateUtil.getCommonNamesFromTruststore() -> Problem in loading apm.keystore => Regenerating password ");
                regenerateAPMTrustStorePassword();
                keystore = loadAndReturnKeyStore(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword(), FIPSUtil.getKeyStoreType());
                keyStores.add(keystore);
            }
        }
        if(("cacerts".equals(selectedTruststore) || "all".equals(selectedTruststore)) && new File(CertificateConstants.CACERTS_FILE_PATH).exists()){
            keyStores.add(loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", FIPSUtil.getKeyStoreType()));
        }        
        return getCommonNamesfromTruststore(keyStores);
    }

    /**
     * To get all the common names of the certificate from the trust store
     * @param keystores
     * @return
     * @throws Exception
     */
    private Map<String, String> getCommonNamesfromTruststore(List<KeyStore> keystores) throws Exception{
        AMLog.debug("CertificateUtil.getCommonNamesfromTruststore() -> Size of Keystores List is : " + keystores.size());
        // Maps alias to CN. An alias present in both stores keeps the later store's value, which
        // is the cacerts one.
        Map<String, String>commonNames = new HashMap<String, String>();
        for (KeyStore keystore : keystores) {
            if (keystore.size() > 0) {
                Enumeration<String> enumeration = keystore.aliases();
                while (enumeration.hasMoreElements()) {
                    String alias = enumeration.nextElement();
                    // For key entries, getCertificate returns the first certificate of the chain,
                    // so those aliases are listed too. A certificate with no CN is mapped to null.
                    commonNames.put(alias, getCertificateName((X509Certificate) keystore.getCertificate(alias)));
                }
            }
        }
        return commonNames;
    }


    /**
     * returns all the ISO Countries and their 2 letter codes
     * @return map contains ISO countries and their 2 letter codes
     */
    public Map<String, String> getISOCountryNameAndCode() {
        // The map is built once and the same mutable instance is returned on every later call.
        if(countryMap != null) {
            return countryMap;
        }
        // A TreeMap sorts by display name, in the JVM's default locale at the time of the first
        // call. For example, code "IN" is stored as key "India" with value "IN".
        countryMap = new TreeMap<String, String>();
        String[] countryCodes = Locale.getISOCountries();
        for (String countryCode : countryCodes) {
            Locale obj = new Locale("", countryCode);
            countryMap.put(obj.getDisplayCountry(), obj.getCountry());
        }
        return countryMap;
    }
    
    /**
	 * Adds the private and trusted Certificates from one trust store to another trust store
	 * 
	 * @param srcKeystorePath
	 * @param srcPassword
	 * @param srcType
	 * @param destKeystorePath
	 * @param destPassword
	 * @param destType
	 */
	public void addAllCertsToKeystore(String srcKeystorePath,String srcPassword,String srcType,String destKeystorePath,String destPassword,String destType) {
		
		// Key entries are recovered with the source password and protected in the destination with
		// the destination password. Certificate entries are copied as they are.
		char[] sourcePassword = srcPassword.toCharArray();
		char[] destinationPassword = destPassword.toCharArray();
		FileOutputStream outDestStream = null;
		
		try{
			// A store that fails to load comes back null. The NullPointerException that follows is
			// caught below, so the destination file is left unwritten.
			KeyStore srcKeystore = loadAndReturnKeyStore(srcKeystorePath, srcPassword, srcType);
			KeyStore destKeystore = loadAndReturnKeyStore(destKeystorePath, destPassword, destType);
			
			Enumeration<String> srcAliases = srcKeystore.aliases();
			
			while(srcAliases.hasMoreElements()){
				String alias = srcAliases.nextElement();
				if(srcKeystore.isKeyEntry(alias)){
					PrivateKey key = (PrivateKey)srcKeystore.getKey(alias, sourcePassword);
	                Certificate[] chain=srcKeystore.getCertificateChain(alias);
	                // A destination alias with the same name is replaced by the source entry.
	                destKeystore.setKeyEntry(alias, key, destinationPassword, chain);
				}
				if(srcKeystore.isCertificateEntry(alias)){
					Certificate trustedCertificate=srcKeystore.getCertificate(alias);				 
	                destKeystore.setCertificateEntry(alias, trustedCertificate);
				}
				
			}
			
			// The whole destination store is written back to its own path under the destination
			// password.
			outDestStream = new FileOutputStream(destKeystorePath);
	        destKeystore.store(outDestStream, destinationPassword);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(outDestStream != null){
				try{
					outDestStream.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
	}
    
    /**
     * Writes the alias's certificate in its encoded form (DER for X.509) to the given path. A
     * missing alias makes getEncoded fail on null before the output file is opened, so no file is
     * created.
     */
    public void exportCertificateFromKeystore(String keystorePath , String keyStorePassword , String alias , String certNamePath){
    	FileOutputStream os = null;
    	FileInputStream is = null ;
    	
		try{
			is = new FileInputStream(keystorePath);
			KeyStore keystore = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
			
			keystore.load(is, keyStorePassword.toCharArray());
			
			Certificate cert = keystore.getCertificate(alias);
			File file = new File(certNamePath);
			byte[] buf = cert.getEncoded();
			
			os = new FileOutputStream(file);
			os.write(buf);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(os != null){
					os.close();
				}
				if(is != null){
					is.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
    }
    
    /**
     * Regenerates new truststore password using the default instance configuration path
     * @return new password for keystore
     */
    public static String regenerateTrustStorePasswordForAPM() {
        // Uses the default instance configuration path for the truststore password.
        return regenerateTrustStorePasswordForAPM(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH);
    }
    
    /**
     * Regenerates new password for keystore file
     * @param instanceConfigPath path of the instance configuration file in which the keystore password is stored
     * @return new password for keystore file
     */
    public static String regenerateTrustStorePasswordForAPM(String instanceConfigPath) {
        AMLog.debug("CertificateUtil.regenerateTrustStorePasswordForAPM() -> Going to generate New Password ");
        try {
            // A new InstanceConfig is written to the path before its password is returned, so the
            // stored and returned values match. Any failure gives null.
            return getNewInstanceConfig(instanceConfigPath).getKeyStorePassword();
        } catch (Exception e) {
            AMLog.debug("CertificateUtil.regenerateTrustStorePasswordForAPM() -> Exception occurred while generating a new Password :" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    private static InstanceConfig getNewInstanceConfig(String instanceConfigPath) throws Exception {
        InstanceConfig instanceConfig = InstanceConfig.getNewInstance();
        // The new configuration is written to disk before the method returns it.
        InstanceConfig.write(instanceConfigPath, instanceConfig);
        AMLog.debug("CertificateUtil.getNewInstanceConfig() -> Regenerated new installation configuration Successfully");
        return instanceConfig;
    }
}
