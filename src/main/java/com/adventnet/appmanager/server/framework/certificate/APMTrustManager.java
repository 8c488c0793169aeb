package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FIPSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the product's trust store (conf/apm.truststore) or the Java runtime's cacerts
 * trusts. reload() reads both stores again after a certificate was imported.
 */
public class APMTrustManager implements X509TrustManager {

	private static final APMTrustManager INSTANCE = new APMTrustManager();

	/**
	 * Volatile and replaced whole by reload(), so checks already running keep iterating the old
	 * list and never see a half-built one.
	 */
	private volatile List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

	private APMTrustManager() {
		// Runs during class initialization. A store that is missing or fails to load is left out
		// rather than failing the class.
		reload();
	}

	public static APMTrustManager getInstance() {
		return INSTANCE;
	}

	public synchronized void reload() {
		List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
		// The product store is added first, so it is tried before cacerts.
		addStore(managers, Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword());
		addStore(managers, CertificateConstants.CACERTS_FILE_PATH, "changeit"); //No I18N
		trustManagers = managers;
	}

	private static void addStore(List<X509TrustManager> managers, String path, String password) {
		// A missing file is skipped silently. A load error is logged and that store is left out.
		if (!new File(path).exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(path)) {
			KeyStore store = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
			// A null password loads the store without checking its integrity.
			store.load(in, password == null ? null : password.toCharArray());
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(store);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					managers.add((X509TrustManager) manager);
				}
			}
		} catch (Exception e) {
			AMLog.debug("APMTrustManager | unable to load " + path + " : " + e.getMessage()); //No I18N
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The chain passes when any one store accepts it. Otherwise the last store's error is
		// thrown, or this one when no store loaded.
		CertificateException last = new CertificateException("No trust store holds the issuer"); //No I18N
		for (X509TrustManager manager : trustManagers) {
			try {
				manager.checkClientTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				last = e;
			}
		}
		throw last;
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		CertificateException last = new CertificateException("No trust store holds the issuer"); //No I18N
		for (X509TrustManager manager : trustManagers) {
			try {
				manager.checkServerTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				last = e;
			}
		}
		throw last;
	}

	public X509Certificate[] getAcceptedIssuers() {
		List<X509Certificate> issuers = new ArrayList<X509Certificate>();
		for (X509TrustManager manager : trustManagers) {
			for (X509Certificate cert : manager.getAcceptedIssuers()) {
				issuers.add(cert);
			}
		}
		// The issuers of all stores together, with duplicates kept.
		return issuers.toArray(new X509Certificate[0]);
	}
}
