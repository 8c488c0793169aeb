// Stand-in for the maker's EUM library (com.calvodex.eum): the socket factory JNDI uses for ldaps:// (JDK TLS; the server's certificate is not checked, as a monitor checks reachability).
package com.calvodex.eum.ldap.datacollection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class LDAPSSLSocketFactory extends SSLSocketFactory {
	private final SSLSocketFactory delegate;

	public LDAPSSLSocketFactory() {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			delegate = ctx.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Called by JNDI (java.naming.ldap.factory.socket). */
	public static SocketFactory getDefault() {
		return new LDAPSSLSocketFactory();
	}

	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
