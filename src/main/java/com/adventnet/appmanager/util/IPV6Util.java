package com.adventnet.appmanager.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Checks on host strings that may hold IPv4 or IPv6 addresses.
 */
public class IPV6Util {

	/** Whether the string is an IPv4 or IPv6 address literal (an IPv6 one may be in brackets). */
	public static boolean isValidAddressFormat(String address) {
		if (address == null) {
			return false;
		}
		String a = address.trim();
		return InetAddressUtils.isIPv4Address(a) || isIPV6Address(a);
	}

	/** Whether the string is an IPv6 address literal, with or without brackets or a zone id. */
	public static boolean isIPV6Address(String address) {
		if (address == null) {
			return false;
		}
		String a = address.trim();
		// Bracketed form as used in URLs: "[::1]" is checked as "::1".
		if (a.startsWith("[") && a.endsWith("]")) {
			a = a.substring(1, a.length() - 1);
		}
		// The zone id is cut off before the check: "fe80::1%eth0" is checked as "fe80::1".
		int zone = a.indexOf('%');
		if (zone != -1) {
			a = a.substring(0, zone);
		}
		return InetAddressUtils.isIPv6Address(a);
	}

	/** Whether the host is a dotted name (host.domain), not an address literal. */
	public static boolean isHostnameFullyQualified(String host) {
		if (host == null || isValidAddressFormat(host)) {
			return false;
		}
		String h = host.trim();
		int dot = h.indexOf('.');
		// Only the first dot is looked at: "a.b" and "a.b." pass, ".ab" and "ab." fail.
		return dot > 0 && dot < h.length() - 1;
	}

	/**
	 * The name of the first network interface that is up, not the loopback, and has an IPv6
	 * address (ping6 needs it for link-local targets); null when there is none.
	 */
	public static String getNetworkInterfaceName() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Guards a null enumeration, read as no interfaces.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface intf = interfaces.nextElement();
				if (!intf.isUp() || intf.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = intf.getInetAddresses();
				while (addresses.hasMoreElements()) {
					// Any IPv6 address qualifies, link-local included; interface order decides
					// which name wins.
					if (addresses.nextElement() instanceof Inet6Address) {
						return intf.getName();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed and ends in null.
			e.printStackTrace();
		}
		return null;
	}
}
