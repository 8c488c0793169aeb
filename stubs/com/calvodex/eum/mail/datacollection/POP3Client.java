// Stand-in for the maker's EUM library (com.calvodex.eum): a POP3 mailbox login check (Jakarta Mail).
package com.calvodex.eum.mail.datacollection;

import java.util.Properties;

import jakarta.mail.Folder;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

/** getStore logs in; getFolder opens INBOX read-only. Timeouts are in milliseconds. */
public class POP3Client {
	private String host;
	private int port = -1;
	private boolean secure;
	private boolean tls;
	private int timeout = 30000;
	private String userName;
	private String password;

	public void setPopHost(String host) {
		this.host = host;
	}

	public void setPopPort(int port) {
		this.port = port;
	}

	/** true for POP3 over TLS from the first byte (pop3s). */
	public void setPopS(boolean secure) {
		this.secure = secure;
	}

	/** true to upgrade a plain connection with STARTTLS. */
	public void setTLS(boolean tls) {
		this.tls = tls;
	}

	public void setConnectionTimeout(int millis) {
		this.timeout = millis;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private String protocol() {
		return secure ? "pop3s" : "pop3";
	}

	public Session getSession() {
		String p = "mail." + protocol() + ".";
		Properties props = new Properties();
		props.setProperty(p + "host", host);
		if (port > 0) {
			props.setProperty(p + "port", String.valueOf(port));
		}
		props.setProperty(p + "connectiontimeout", String.valueOf(timeout));
		props.setProperty(p + "timeout", String.valueOf(timeout));
		if (tls) {
			props.setProperty(p + "starttls.enable", "true");
		}
		if (secure || tls) {
			props.setProperty(p + "ssl.trust", "*");
		}
		return Session.getInstance(props);
	}

	public Store getStore(Session session) throws MessagingException {
		Store store = session.getStore(protocol());
		store.connect(host, port, userName, password);
		return store;
	}

	public Folder getFolder(Store store) throws MessagingException {
		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		return folder;
	}

	public void disconnectStore(Store store) throws MessagingException {
		if (store != null && store.isConnected()) {
			store.close();
		}
	}
}
