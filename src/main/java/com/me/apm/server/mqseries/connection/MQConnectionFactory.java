/*
 * Builds, checks and closes IBM MQ queue manager connections for an object pool. createObject
 * reads connection settings from the pool key's Properties and copies them into the Hashtable of
 * MQ connection properties. It can also add a TLS socket factory, cipher suite, peer name, MQCSP
 * credentials, CCSID and client transport, and then connects by constructing MQQueueManager.
 * validateObject probes a pooled manager with a cheap attribute read, and closeObject disconnects
 * it.
 */
package com.me.apm.server.mqseries.connection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.APMCertificateManager;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.me.apm.server.mqseries.constants.MQConstants;
import com.me.apm.server.mqseries.ssl.WebsphereSSLCipherSpecEnum;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.pool2.PooledObject;

public class MQConnectionFactory implements AMObjectFactory {

	@Override
	public Object createObject(AMObjectKey poolableKey) throws Exception {
		try {

			Properties poolKey = poolableKey.getProps();
			Hashtable<String, Object> props = new Hashtable<String, Object>();
			props.put(MQConstants.HOST_NAME_PROPERTY, poolKey.getProperty("Host Name"));
			props.put(MQConstants.CHANNEL_PROPERTY, poolKey.getProperty("Server Connection Channel"));
			// The port defaults to 1414 when absent; a non-numeric value throws
			// NumberFormatException, which the outer catch prints and rethrows.
			props.put(MQConstants.PORT_PROPERTY, Integer.parseInt(poolKey.getProperty("Listener Port", "1414")));
			// SSL setup runs only for the exact lowercase value "true", unlike AuthEnabled below,
			// which ignores case.
			if (poolKey.getProperty("SSLEnabled", "false").equals("true")) {
				try {
					String workingDir = System.getProperty("user.dir");
					// Cuts at the first "/classes", so a working directory of /opt/app/classes
					// gives /opt/app.
					if (workingDir.endsWith("/classes")) {
						workingDir = workingDir.substring(0, workingDir.indexOf("/classes"));
					}
					String keyStore = workingDir + File.separator + "Cert" + File.separator + "apm.keystore";
					String keyStorePassword = "";
					// The certificate manager's trust store replaces the working-directory path
					// unless isFromDebug holds something other than "false"; the password comes
					// from the same source either way.
					if ("false".equalsIgnoreCase(poolKey.getProperty("isFromDebug", "false"))) {
						keyStore = APMCertificateManager.getInstance().getTrustStorePath();
					}
					keyStorePassword = AMSecurityUtil.getAPMTrustStorePassword();
					KeyStore ks = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
					ks.load(new FileInputStream(keyStore), keyStorePassword.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory
							.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, keyStorePassword.toCharArray());
					// The same store file is loaded a second time to feed the trust managers, so
					// it must hold both the client key and the certificates used to trust the
					// server.
					KeyStore ts = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
					ts.load(new FileInputStream(keyStore), keyStorePassword.toCharArray());
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init(ts);
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
					props.put(MQConstants.SSL_SOCKET_FACTORY_PROPERTY, sslContext.getSocketFactory());

					// The configured cipher spec name is mapped through WebsphereSSLCipherSpecEnum
					// to the cipher suite name; a missing or empty value leaves the suite unset.
					if (poolKey.get("SSLCipherSpec") != null && !"".equals(poolKey.getProperty("SSLCipherSpec"))) {
						if (poolKey.getProperty("isFromDebug") != null) {
							AMLog.info(
									"PoolableIBMMqConnectionFactory :: createMqConnection :: SSL Cipher Suite"
											+ WebsphereSSLCipherSpecEnum
													.getEnum(poolKey.getProperty("SSLCipherSpec")).getCipherSuite());
						}
						props.put(MQConstants.SSL_CIPHER_SUITE_PROPERTY, WebsphereSSLCipherSpecEnum
								.getEnum(poolKey.getProperty("SSLCipherSpec")).getCipherSuite());
					}
					if (poolKey.get("SSLPeerName") != null && !"".equals(poolKey.getProperty("SSLPeerName"))) {
						props.put(MQConstants.SSL_PEER_NAME_PROPERTY, poolKey.getProperty("SSLPeerName"));
					}

					// This system property is JVM-wide, so it affects every MQ connection in the
					// process; it is set before the MQQueueManager constructor below runs.
					System.setProperty("com.ibm.mq.cfg.useIBMCipherMappings", "false");
				} catch (Exception e) {
					if (poolKey.getProperty("isFromDebug") != null) {
						AMLog.debug(
								"PoolableIBMMqConnectionFactory :: createMqConnection :: error Occurred whil creating SSL Connection : " + e.getMessage());
					}
					e.printStackTrace();
					throw e;
				}
			} else {
				// Without SSL the three SSL keys are still filled, with empty strings, rather than
				// left out.
				props.put(MQConstants.SSL_PEER_NAME_PROPERTY, "");
				props.put(MQConstants.SSL_CIPHER_SUITE_PROPERTY, "");
				props.put(MQConstants.SSL_SOCKET_FACTORY_PROPERTY, "");
			}
			if (poolKey.getProperty("AuthEnabled", "false").equalsIgnoreCase("true")) {
				props.put(MQConstants.USE_MQCSP_AUTHENTICATION_PROPERTY, "true");
				props.put(MQConstants.USER_ID_PROPERTY, poolKey.getProperty("username"));
				props.put(MQConstants.PASSWORD_PROPERTY, poolKey.getProperty("password"));
			}
			// CCSID precedence: a non-empty pool-key value wins, then the global Constants.mqccsid
			// unless it is "-1", else 0, which leaves the property unset. Example: key CCSID empty
			// and mqccsid "1208" gives 1208.
			int ccsid = 0;
			if (poolKey.getProperty(MQConstants.CCSID_PROPERTY) != null
					&& !"".equals(poolKey.getProperty(MQConstants.CCSID_PROPERTY))) {
				ccsid = Integer.parseInt(poolKey.getProperty(MQConstants.CCSID_PROPERTY));
			} else if (Constants.mqccsid != null && !Constants.mqccsid.equals("-1")) {
				ccsid = Integer.parseInt(Constants.mqccsid);
			}
			if (ccsid != 0) {
				props.put("CCSID", ccsid);
			}
			// Read from the database on every connection creation; when true it forces the client
			// transport.
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ibm.enable.ssl.fixes")) {
				props.put(MQConstants.MQSERIES_TRANSPORT, MQConstants.MQSERIES_CLIENT);
			}
			// Constructing MQQueueManager opens the connection, so connect or TLS handshake
			// failures surface here and are rethrown.
			MQQueueManager qmanager = new MQQueueManager(poolKey.getProperty("Queue Manager"), props);
			return qmanager;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean validateObject(AMObjectKey poolableKey, PooledObject<Object> pooledObject) {
		try {
			Object obj = pooledObject.getObject();
			MQQueueManager qmanager = (MQQueueManager) obj;
			// Reading the command input queue name needs a live connection; any failure, including
			// a failed cast, marks the object invalid instead of throwing.
			qmanager.getCommandInputQueueName();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void closeObject(AMObjectKey poolableKey, PooledObject<Object> pooledObject) throws MQException {
		Object obj = pooledObject.getObject();
		MQQueueManager qmanager = (MQQueueManager) obj;
		// An MQException from disconnect propagates to the pool.
		qmanager.disconnect();
	}

}
