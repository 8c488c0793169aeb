package com.adventnet.nms.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * The host name check of the HTTPS calls between a primary and a standby server: they reach each
 * other by the address in the BEFailOver table, which their certificates need not name, so the
 * name is accepted when it is the host the connection was made to.
 */
public class SSLHostnameVerifier implements HostnameVerifier
{
	/**
	 * A single shared instance, since the verifier keeps no state.
	 */
	private static SSLHostnameVerifier verifier = new SSLHostnameVerifier();

	public static HostnameVerifier getHostnameVerifier()
	{
		return verifier;
	}

	public boolean verify(String hostname, SSLSession session)
	{
		// Null arguments, or a session with no peer host, are rejected.
		return hostname != null && session != null && hostname.equalsIgnoreCase(session.getPeerHost());
	}
}
