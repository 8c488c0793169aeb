package com.adventnet.appmanager.updatemanager;

import com.adventnet.appmanager.util.KeystoreIntegrityUtil;
import com.adventnet.tools.update.installer.InstanceConfig;
import com.adventnet.tools.update.installer.UpdateManager;
import com.zoho.tools.CertificateUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper that launches the update manager.
 */
class UpgradeManagerWrapper {

    private static final Logger LOG = Logger.getLogger(UpgradeManagerWrapper.class.getName());

    // Cache AMServer.properties so it is read from disk only once per JVM
    // lifetime, regardless of how many times getAmServerProperties() is called.
    // volatile ensures memory visibility across threads.
    // No synchronized required — worst case on a race is two threads both read
    // the file and both assign the same result, which is harmless.
    private static volatile Properties amServerProperties = null;

    public static void main(String[] args) {
        boolean console = true;
        // An absent os.name defaults to "", which counts as non-Windows.
        boolean os = System.getProperty("os.name", "").toLowerCase().contains("windows");//No I18N

        // "-c" selects console mode for UpdateManager, so here console set to true means the GUI
        // was requested.
        if (args.length != 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-c")) {//No I18N
                    console = false;
                    break;
                }
            }
        }

        final String homeDir = System.getProperty("user.dir", ".");//No I18N
        Properties props = getAmServerProperties(homeDir);

        // Validation runs unless the property is set to a value other than exactly "true"; for
        // example "TRUE" disables it because the check is case-sensitive.
        String performValidation = String.valueOf(props.getOrDefault("um.startup.keystore.validation", "true"));//NO I18N
        LOG.log(Level.INFO, "UpgradeManagerWrapper.main()::Perform Keystore Integrity :: " + sanitizeForLog(performValidation));//NO I18N

        // validate the keystore integrity
        if ("true".equals(performValidation)) {
            // Runs before UpdateManager starts so that any renamed keystore and config files are
            // recreated by it.
            checkKeystoreIntegrity(homeDir);
        }

        new UpdateManager();
        try {
            // The headless fallback applies only off Windows and only when "-c" was not given; it
            // passes the original arguments with "-c" appended.
            if (!os && console && GraphicsEnvironment.isHeadless()) {
                //First check for X DISPLAY is available or not?

                System.out.println("****************************************************************");//No I18N
                System.out.println("WARNING! It seems that display is not supported in your system.");//No I18N
                System.out.println("Hence the upgradation of Application Manager is switching over to console mode. ");//No I18N
                System.out.println("****************************************************************");//No I18N
                // For example args {"-x"} become {"-x","-c"}.
                String[] headlessArgs = new String[args.length + 1];
                for (int i = 0; i < args.length; i++) {
                    headlessArgs[i] = args[i];
                }
                headlessArgs[args.length] = "-c";
                UpdateManager.main(headlessArgs);
            }
            else {
                UpdateManager.main(args);
            }
        } 
        catch (Exception exc)
        {
	        System.out.println(exc.getClass().getName() + ":");//No I18N
	        System.out.println("Exception occured while upgrading  Application Manager");//No I18N
	    }
	}
	
	/**
	 * Validates the integrity of the keystore and renames corrupted/missing files if needed.
	 *
	 * @param homeDir the absolute path to the server home directory, resolved once at startup
	 */
	private static void checkKeystoreIntegrity(String homeDir) {
	    KeystoreIntegrityUtil.KeystoreStatus status = KeystoreIntegrityUtil.validate(homeDir);
	    LOG.log(Level.INFO, "UpgradeManagerWrapper.checkKeystoreIntegrity()::Status: " + status);//No I18N
		if (status != KeystoreIntegrityUtil.KeystoreStatus.VALID) {
			LOG.log(Level.WARNING, "UpgradeManagerWrapper.checkKeystoreIntegrity()::Renaming calvodex.keystore and um_instance.config so UpdateManager can recreate them.");//No I18N
			KeystoreIntegrityUtil.renameCorruptedFiles(homeDir);
		}
	}

	/**
	 * Imports the certificate into the keystore if it is not already present.
	 * Certificate file location is resolved in the following order:
	 * 1. Default: latest.crt in working directory
	 * 2. If latest.crt not found: value of um.keystore.certificate.name in AMServer.properties
	 *
	 * @param homeDir The absolute path to the server home directory.
	 * @param keyStoreFile The keystore file to check/import the certificate into.
	 * @param instanceConfig The loaded instance configuration.
	 * @return true if the certificate was imported or was already present, false otherwise.
	 */
	private static boolean importCertificateIntoKeystore(String homeDir, File keyStoreFile, InstanceConfig instanceConfig) {
		// Default: check latest.crt first
		File certFile = new File(homeDir + File.separator + "working" + File.separator + "latest.crt");

		// If latest.crt not found, fall back to AMServer.properties entry
		if (!certFile.exists()) {
			LOG.log(Level.INFO, "UpgradeManagerWrapper.importCertificateIntoKeystore()::latest.crt not found, checking AMServer.properties for configured certificate name.");//No I18N
			String configuredName = getAmServerProperties(homeDir).getProperty("um.keystore.certificate.name");//No I18N

			if (configuredName != null && !configuredName.trim().isEmpty()) {
				String safeName = configuredName.trim();
				// Path traversal safety: reject filenames containing path separators
				// so the certificate is always resolved within the working directory
				if (!safeName.contains("..") && !safeName.contains("/") && !safeName.contains("\\")) {//No I18N
					certFile = new File(homeDir + File.separator + "working" + File.separator + safeName);//No I18N
					LOG.log(Level.INFO, "UpgradeManagerWrapper.importCertificateIntoKeystore()::Using certificate name from AMServer.properties: " + sanitizeForLog(certFile.getName()));//No I18N
				} else {
					LOG.log(Level.WARNING, "UpgradeManagerWrapper.importCertificateIntoKeystore()::Rejected certificate name from AMServer.properties — path traversal detected: " + sanitizeForLog(safeName));//No I18N
				}
			}
		}

		if (!certFile.exists()) {
			LOG.log(Level.WARNING, "UpgradeManagerWrapper.importCertificateIntoKeystore()::Certificate not found at: " + certFile.getAbsolutePath());//No I18N
			return false;
		}

		// Only logging: a parse failure here is logged and the import still goes ahead.
		logCertificateDetails(certFile);

		// A missing keystore skips the duplicate check and goes straight to import.
		if (keyStoreFile.exists() && isCertificateInKeystore(certFile, keyStoreFile, instanceConfig.getKeyStorePassword())) {
			LOG.log(Level.INFO, "UpgradeManagerWrapper.importCertificateIntoKeystore()::Certificate already present in keystore, skipping import: " + sanitizeForLog(certFile.getName()));//No I18N
			return true;
		}

		try {
			// Any import exception is reported as false rather than thrown.
			CertificateUtil.importCertificate(certFile.getAbsolutePath(), keyStoreFile.getAbsolutePath(), instanceConfig.getKeyStorePassword());
			LOG.log(Level.INFO, "UpgradeManagerWrapper.importCertificateIntoKeystore()::New certificate imported successfully from: " + sanitizeForLog(certFile.getAbsolutePath()));//No I18N
			return true;
		} catch (Exception e) {
			LOG.log(Level.WARNING, "UpgradeManagerWrapper.importCertificateIntoKeystore()::Failed to import certificate.", e);//No I18N
			return false;
		}
	}

	/**
	 * Logs key certificate details including subject, issuer, serial number,
	 * validity period, and signature algorithm.
	 *
	 * @param certFile The certificate file to log details for.
	 */
	private static void logCertificateDetails(File certFile) {
		try (FileInputStream fis = new FileInputStream(certFile)) {
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(fis);//No I18N
			if (cert instanceof X509Certificate) {
				X509Certificate x509 = (X509Certificate) cert;
				LOG.log(Level.INFO, "UpgradeManagerWrapper.logCertificateDetails()::Certificate [ File=" + sanitizeForLog(certFile.getName())
						+ " | Subject=" + x509.getSubjectX500Principal().getName()
						+ " | Issuer=" + x509.getIssuerX500Principal().getName()
						+ " | Serial=" + x509.getSerialNumber().toString(16).toUpperCase()
						+ " | ValidFrom=" + x509.getNotBefore()
						+ " | ValidTo=" + x509.getNotAfter()
						+ " | Algorithm=" + x509.getSigAlgName()
						+ " ]");//No I18N
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "UpgradeManagerWrapper.logCertificateDetails()::Failed to read certificate details.", e);//No I18N
		}
	}

	/**
	 * Checks whether the given certificate is already present in the keystore by comparing
	 * against all existing certificates. The certificate alias is not used in the comparison;
	 * certificates are compared with equals().
	 *
	 * @param certFile The certificate file to check.
	 * @param keyStoreFile The keystore file to check against.
	 * @param password The keystore password.
	 * @return true if the certificate exists in the keystore, false otherwise.
	 */
	private static boolean isCertificateInKeystore(File certFile, File keyStoreFile, String password) {
		try (FileInputStream certFis = new FileInputStream(certFile);
		     FileInputStream ksFis = new FileInputStream(keyStoreFile)) {

			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certFis);//No I18N
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Uses the platform default keystore type; a wrong password or type lands in the catch
			// and yields false, which means the caller attempts an import.
			ks.load(ksFis, password.toCharArray());

			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				Certificate ksCert = ks.getCertificate(aliases.nextElement());
				// Aliases are ignored; only the certificate contents are compared.
				if (ksCert != null && ksCert.equals(cert)) {
					return true;
				}
			}
            LOG.log(Level.WARNING, "UpgradeManagerWrapper.isCertificateInKeystore() ::No existing certificate matches...");//No I18N

		} catch (Exception e) {
			LOG.log(Level.WARNING, "UpgradeManagerWrapper.isCertificateInKeystore()::Error checking keystore contents.", e);//No I18N
		}
		return false;
	}

	/**
	 * Loads and caches the AMServer.properties file.
	 * The first call reads the file from disk; all subsequent calls in the same JVM
	 * return the cached instance. Thread-safe via volatile — no synchronized block needed.
	 *
	 * @param homeDir the absolute path to the server home directory
	 * @return the loaded Properties object, never null
	 */
	private static Properties getAmServerProperties(String homeDir) {
		// If two threads race, both may load the file and the last assignment wins; the results
		// are equal.
		if (amServerProperties == null) {
			Properties props = new Properties();
			File propsFile = new File(homeDir + File.separator + "conf" + File.separator + "AMServer.properties");//No I18N
			if (propsFile.exists()) {
				try (FileInputStream fis = new FileInputStream(propsFile)) {
					props.load(fis);
					LOG.log(Level.INFO, "UpgradeManagerWrapper.getAmServerProperties()::AMServer.properties loaded.");//No I18N
				} catch (Exception e) {
					LOG.log(Level.WARNING, "UpgradeManagerWrapper.getAmServerProperties()::Failed to load AMServer.properties.", e);//No I18N
				}
			} else {
				LOG.log(Level.INFO, "UpgradeManagerWrapper.getAmServerProperties()::AMServer.properties not found, using defaults.");//No I18N
			}
			// Cached even when the file is missing or fails to load, so later calls return that
			// empty or partly loaded set without retrying.
			amServerProperties = props;
		}
		return amServerProperties;
	}
	private static String sanitizeForLog(String value) {
	    if (value == null) {
	        return "null";
	    }
	    // Escapes CR and LF so that values taken from files cannot split one log record into
	    // several lines.
	    return value.replace("\r", "\\r").replace("\n", "\\n");
	}
}
