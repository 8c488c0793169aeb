package com.adventnet.nms.util;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes the trust store named by the javax.net.ssl.trustStore system property the default for
 * HTTPS connections of this JVM.
 */
public class SSLUtil
{
	public static void loadSSLUtil() throws Exception
	{
		// The trust store property must be set before the call; without it, opening the file
		// throws. With no password, the store loads without an integrity check.
		String trustStore = System.getProperty("javax.net.ssl.trustStore"); // NO I18N
		String password = System.getProperty("javax.net.ssl.trustStorePassword"); // NO I18N
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream in = new FileInputStream(trustStore);
		try
		{
			ks.load(in, password == null ? null : password.toCharArray());
		}
		finally
		{
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS"); // NO I18N
		// No key managers are given, so this context presents no client certificate.
		ctx.init(null, tmf.getTrustManagers(), null);
		// Replaces the JVM-wide defaults. HTTPS connections made after this call trust only the
		// anchors in this store.
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}
}
