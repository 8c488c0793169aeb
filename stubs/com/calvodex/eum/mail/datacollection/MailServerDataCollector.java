// Stand-in for the maker's EUM library (com.calvodex.eum): the mail server check: SMTP connect/login, then a POP3/IMAP mailbox login (Jakarta Mail).
package com.calvodex.eum.mail.datacollection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Settings as the monitor keeps them: HostName, port, userName, password, authRequired,
 * sslEnabled, tlsEnabled, Timeout or timeout (seconds); fetchEnabled, fetchType ("1" POP3, "2" IMAP), fsHost,
 * fsport, fsSSLEnabled, fsTLSEnabled, fsUserName, fsPassword. The result: script_availability
 * (0 up), script_responsetime, SMTPResponseTime, and FetchResponseTime with MessageCount when a
 * mailbox is checked; a failure gives script_message.
 */
public class MailServerDataCollector implements DataCollectorInterface {

	private static String get(Hashtable c, String key, String def) {
		Object v = c.get(key);
		return v == null || String.valueOf(v).trim().isEmpty() ? def : String.valueOf(v).trim();
	}

	private static boolean yes(Hashtable c, String key) {
		String v = get(c, key, "false");
		return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = new HashMap();
		int timeout = 30000;
		try {
			timeout = Integer.parseInt(get(config, "Timeout", get(config, "timeout", "30"))) * 1000;
		} catch (NumberFormatException e) {
			// default
		}
		long start = System.currentTimeMillis();
		String stage = "SMTP";
		try {
			String host = get(config, "HostName", get(config, "host", null));
			int port = Integer.parseInt(get(config, "port", "25"));
			boolean ssl = yes(config, "sslEnabled");
			String protocol = ssl ? "smtps" : "smtp";
			Properties p = new Properties();
			p.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(timeout));
			p.setProperty("mail." + protocol + ".timeout", String.valueOf(timeout));
			p.setProperty("mail." + protocol + ".ssl.trust", "*");
			if (yes(config, "tlsEnabled")) {
				p.setProperty("mail." + protocol + ".starttls.enable", "true");
			}
			boolean auth = yes(config, "authRequired");
			p.setProperty("mail." + protocol + ".auth", String.valueOf(auth));
			Transport t = Session.getInstance(p).getTransport(protocol);
			t.connect(host, port, auth ? get(config, "userName", null) : null, auth ? get(config, "password", null) : null);
			t.close();
			long smtp = System.currentTimeMillis() - start;
			result.put("SMTPResponseTime", String.valueOf(smtp));

			if (yes(config, "fetchEnabled")) {
				stage = "1".equals(get(config, "fetchType", "1")) ? "POP" : "IMAP";
				long fetchStart = System.currentTimeMillis();
				boolean fsSsl = yes(config, "fsSSLEnabled");
				int fsPort = Integer.parseInt(get(config, "fsport", "-1"));
				Session session;
				Store store;
				Folder folder;
				if ("POP".equals(stage)) {
					POP3Client c = new POP3Client();
					c.setPopHost(get(config, "fsHost", host));
					c.setPopS(fsSsl);
					c.setPopPort(fsPort);
					c.setTLS(yes(config, "fsTLSEnabled"));
					c.setConnectionTimeout(timeout);
					c.setUserName(get(config, "fsUserName", null));
					c.setPassword(get(config, "fsPassword", null));
					session = c.getSession();
					store = c.getStore(session);
					folder = c.getFolder(store);
				} else {
					IMAPClient c = new IMAPClient();
					c.setImapHost(get(config, "fsHost", host));
					c.setImapS(fsSsl);
					c.setImapPort(fsPort);
					c.setTLS(yes(config, "fsTLSEnabled"));
					c.setConnectionTimeout(timeout);
					c.setUserName(get(config, "fsUserName", null));
					c.setPassword(get(config, "fsPassword", null));
					session = c.getSession();
					store = c.getStore(session);
					folder = c.getFolder(store);
				}
				try {
					result.put("MessageCount", String.valueOf(folder.getMessageCount()));
				} finally {
					store.close();
				}
				result.put("FetchResponseTime", String.valueOf(System.currentTimeMillis() - fetchStart));
			}
			result.put("script_availability", "0");
		} catch (Exception e) {
			String trace = Util.getStackTrace(e);
			int code = trace.contains("AuthenticationFailedException") ? 5502
					: trace.contains("Unsupported or unrecognized SSL message") ? 5515
					: trace.contains("Connection refused") || trace.contains("Could not connect") ? 5309 : Util.getErrorCode(e);
			result.put("script_availability", "1");
			result.put("script_message", code == 5309 ? "eum.dc.errorcode.mail.5309" : Util.getApmErrKey(code));
			if (code == 5309) {
				// the refusing server's protocol, as the add check fills the key
				result.put("script_message_args", stage);
			}
			EUMLog.log("MailServerDataCollector : " + stage + " check failed : " + e);
		}
		result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		return result;
	}
}
