// Stand-in for the maker's EUM library (com.calvodex.eum): the SSL certificate check: TLS handshake, chain, trust, host name and expiry (JDK TLS).
package com.calvodex.eum.sslceritificate.datacollection;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Settings: "domain", "port" (443), "Timeout" seconds, "ssl_protocol", "ignoreHostNameError",
 * "ksfile"/"kspass"/"kstype" (the trust store; the JDK's when absent), "proxyHost"/"proxyPort".
 * The result: "availability" (Integer 1 reached, 0 not), "errorcode" (Integer: 5301/5401/... for
 * connection failures, 6005 for a certificate problem), "isHostNameMatched" (Boolean),
 * "certChain" (JSON array, leaf first) and "xmlResponse" (a DC element ending in "</DC>" with
 * script_availability, script_responsetime, DaysLeft, ExpiryDate, IssuerCN, SubjectCN).
 * Certificate error codes: 6002 host name mismatch, 6003 expired, 6004 not yet valid, 6005 not trusted.
 */
public class SSLCertificateDataCollector implements DataCollectorInterface {
	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

	private static String get(Hashtable c, String key, String def) {
		Object v = c.get(key);
		return v == null || String.valueOf(v).trim().isEmpty() ? def : String.valueOf(v).trim();
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = new HashMap();
		long start = System.currentTimeMillis();
		String domain = get(config, "domain", get(config, "HostName", null));
		int port = Integer.parseInt(get(config, "port", get(config, "Port", "443")));
		int timeout = Integer.parseInt(get(config, "Timeout", "30")) * 1000;
		X509Certificate[][] seen = new X509Certificate[1][];
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
					seen[0] = chain;
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			Socket plain;
			String proxyHost = get(config, "proxyHost", null);
			if (proxyHost != null) {
				plain = new Socket(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(get(config, "proxyPort", "80")))));
			} else {
				plain = new Socket();
			}
			plain.connect(new InetSocketAddress(domain, port), timeout);
			try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(plain, domain, port, true)) {
				s.setSoTimeout(timeout);
				String protocol = get(config, "ssl_protocol", null);
				if (protocol != null) {
					s.setEnabledProtocols(protocol.split("\\s*,\\s*"));
				}
				s.startHandshake();
			}
		} catch (Exception e) {
			if (seen[0] == null) {
				int code = Util.getErrorCode(e);
				result.put("availability", Integer.valueOf(0));
				result.put("errorcode", Integer.valueOf(code == 5000 ? 5401 : code));
				result.put("certChain", "[]");
				result.put("xmlResponse", "<DC script_availability=\"1\" script_message=\"" + Util.getApmErrKey(code) + "\" script_responsetime=\""
						+ (System.currentTimeMillis() - start) + "\"></DC>");
				EUMLog.log("SSLCertificateDataCollector : " + domain + ":" + port + " : " + e);
				return result;
			}
		}
		X509Certificate[] chain = seen[0];
		List<Integer> leafErrors = new ArrayList<Integer>();
		boolean hostMatches = "true".equalsIgnoreCase(get(config, "ignoreHostNameError", "false")) || matchesHost(chain[0], domain);
		if (!hostMatches) {
			leafErrors.add(6002);
		}
		if (!trusted(chain, config)) {
			leafErrors.add(6005);
		}
		JSONArray json = new JSONArray();
		long now = System.currentTimeMillis();
		for (int i = 0; i < chain.length; i++) {
			X509Certificate c = chain[i];
			List<Integer> errors = new ArrayList<Integer>(i == 0 ? leafErrors : new ArrayList<Integer>());
			if (c.getNotAfter().getTime() < now) errors.add(6003);
			if (c.getNotBefore().getTime() > now) errors.add(6004);
			JSONObject o = new JSONObject();
			int daysLeft = (int) Math.floor((c.getNotAfter().getTime() - now) / 86400000.0);
			o.put("chainOrder", String.valueOf(i + 1));
			o.put("certThumbPrint", thumbprint(c));
			o.put("certIssuedDate", format(c.getNotBefore()));
			o.put("certExpiryDate", format(c.getNotAfter()));
			o.put("certIssuerCN", rdn(c.getIssuerX500Principal().getName(), "CN"));
			o.put("certIssuerO", rdn(c.getIssuerX500Principal().getName(), "O"));
			o.put("certIssuerOU", rdn(c.getIssuerX500Principal().getName(), "OU"));
			o.put("certGetterCN", rdn(c.getSubjectX500Principal().getName(), "CN"));
			o.put("certGetterO", rdn(c.getSubjectX500Principal().getName(), "O"));
			o.put("certGetterOU", rdn(c.getSubjectX500Principal().getName(), "OU"));
			o.put("certDaysLeft", daysLeft);
			o.put("certExpiringStatus", daysLeft < 0 ? "Expired" : "Valid");
			o.put("certGetterSAN", dnsNames(c).isEmpty() ? "-" : String.join(",", dnsNames(c)));
			o.put("certSignAlg", c.getSigAlgName());
			o.put("health", errors.isEmpty() ? 1 : 0);
			o.put("errorMessage", new JSONArray(errors));
			json.put(o);
			if (i == 0) {
				leafErrors = errors;
			}
		}
		X509Certificate leaf = chain[0];
		result.put("availability", Integer.valueOf(1));
		if (!leafErrors.isEmpty()) {
			result.put("errorcode", Integer.valueOf(leafErrors.contains(6005) ? 6005 : leafErrors.get(0)));
		}
		result.put("isHostNameMatched", Boolean.valueOf(hostMatches));
		result.put("certChain", json.toString());
		result.put("xmlResponse", "<DC script_availability=\"0\" script_responsetime=\"" + (System.currentTimeMillis() - start)
				+ "\" DaysLeft=\"" + json.getJSONObject(0).getInt("certDaysLeft") + "\" ExpiryDate=\"" + format(leaf.getNotAfter())
				+ "\" IssuerCN=\"" + Util.escapeXML(rdn(leaf.getIssuerX500Principal().getName(), "CN"))
				+ "\" SubjectCN=\"" + Util.escapeXML(rdn(leaf.getSubjectX500Principal().getName(), "CN")) + "\"></DC>");
		return result;
	}

	private static boolean trusted(X509Certificate[] chain, Hashtable config) {
		try {
			KeyStore ks = null;
			String file = get(config, "ksfile", null);
			if (file != null) {
				ks = KeyStore.getInstance(get(config, "kstype", KeyStore.getDefaultType()));
				try (InputStream in = new FileInputStream(file)) {
					ks.load(in, get(config, "kspass", "").toCharArray());
				}
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					((X509TrustManager) tm).checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm().equals("EC") ? "ECDHE_ECDSA" : "ECDHE_RSA");
					return true;
				}
			}
		} catch (Exception e) {
			EUMLog.log("SSLCertificateDataCollector : chain not trusted : " + e.getMessage());
		}
		return false;
	}

	private static List<String> dnsNames(X509Certificate c) {
		List<String> names = new ArrayList<String>();
		try {
			Collection<List<?>> sans = c.getSubjectAlternativeNames();
			if (sans != null) {
				for (List<?> san : sans) {
					if (((Integer) san.get(0)).intValue() == 2 || ((Integer) san.get(0)).intValue() == 7) {
						names.add(String.valueOf(san.get(1)));
					}
				}
			}
		} catch (Exception e) {
			// no alternative names
		}
		return names;
	}

	private static boolean matchesHost(X509Certificate c, String host) {
		List<String> names = dnsNames(c);
		if (names.isEmpty()) {
			names.add(rdn(c.getSubjectX500Principal().getName(), "CN"));
		}
		String h = host.toLowerCase(Locale.ROOT);
		for (String n : names) {
			String name = n.toLowerCase(Locale.ROOT);
			if (name.equals(h)) return true;
			if (name.startsWith("*.") && h.endsWith(name.substring(1)) && h.indexOf('.') == h.length() - name.length() + 1) return true;
		}
		return false;
	}

	private static String rdn(String dn, String type) {
		try {
			for (Rdn r : new LdapName(dn).getRdns()) {
				if (r.getType().equalsIgnoreCase(type)) {
					return String.valueOf(r.getValue());
				}
			}
		} catch (Exception e) {
			// not a distinguished name
		}
		return "-";
	}

	private static String thumbprint(X509Certificate c) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(c.getEncoded())) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "-";
		}
	}

	private static synchronized String format(Date d) {
		return DATE.format(d);
	}
}
