/*
 * Holds the public virtual IP settings for high availability, read from a Properties object by
 * initialize and then exposed through plain getters. initialize must be called before the getters
 * return configured values. pollInterval and pollFailureRetryCount are never assigned here, so
 * they keep their default of 0.
 */
package com.adventnet.appmanager.util;

import java.util.Properties;

/**
 * HAConfig
 * 
 * Holds the HA public VIP configuration parsed from the given properties.
 * 
 */
public class HAConfig {

	private int pollInterval;

	private int pollFailureRetryCount;

	// Signifies whether the Public VIP feature is enabled or not
	private boolean publicIPEnabled;

	// Public VIP address with the name of the network interface it is assigned to
	// and its netmask.
	private String publicIP = "";
	private String publicIPIfName;
	private String publicIPNetMask;

	private int ipCheckIntervalInSecs; // Time interval between two ip check attempts
	private int ipCheckRetryCount; // Number of tries

	private String previousPublicIP = "";
	private String previousPublicIPIfName;

	/**
	 * Absent keys fall back to disabled, a 30-second interval and 3 retries. A non-numeric
	 * interval or count throws NumberFormatException out of this method. On Windows the interface
	 * name is read directly; on other systems it goes through IPHandler.getValue, like the
	 * address. An absent previous address replaces the "" default with null.
	 */
	public void initialize(Properties props) throws Exception {
		publicIPEnabled = Boolean.valueOf(props.getProperty("publicIP.enabled", "false"));

		publicIP = IPHandler.getValue(props, "publicIP.ipaddr");
		publicIPIfName = (IPHandler.isWindows() ? props.getProperty("publicIP.Ifname") : IPHandler.getValue(props, "publicIP.Ifname"));
		publicIPNetMask = props.getProperty("publicIP.netmask");

		ipCheckIntervalInSecs = Integer.parseInt(props.getProperty("publicIP.retryinterval", "30"));
		ipCheckRetryCount = Integer.parseInt(props.getProperty("publicIP.retryCount", "3"));

		previousPublicIP = props.getProperty("publicIP.previousipaddr");
		previousPublicIPIfName = props.getProperty("publicIP.PreviousIfname");
	}

	public int pollFailureRetryCount() {
		return pollFailureRetryCount;
	}

	public boolean publicIPEnabled() {
		return publicIPEnabled;
	}

	public String publicIP() {
		return publicIP;
	}

	public String publicIPIfName() {
		return publicIPIfName;
	}

	public String publicIPNetMask() {
		return publicIPNetMask;
	}

	public int ipCheckIntervalInSecs() {
		return ipCheckIntervalInSecs;
	}

	public int ipCheckRetryCount() {
		return ipCheckRetryCount;
	}

	public String previousPublicIP() {
		return previousPublicIP;
	}

	public String previousPublicIPIfName() {
		return previousPublicIPIfName;
	}

	@Override
	public String toString() {

		// Each value is wrapped in brackets, so an empty string prints as [] and an unset one as
		// [null].
		StringBuffer buff = new StringBuffer();
		buff.append("\n************VIP CONFIGURATION************\n");
		buff.append("pollInterval\t:[" + pollInterval + "] \n");
		buff.append("pollFailureRetryCount\t:[" + pollFailureRetryCount + "] \n");
		buff.append("publicIPEnabled :[" + publicIPEnabled + "] \n");
		buff.append("publicIP :[" + publicIP + "] \n");
		buff.append("publicIPIfName :[" + publicIPIfName + "] \n");
		buff.append("publicIPNetMask :[" + publicIPNetMask + "] \n");

		buff.append("ipCheckIntervalInSecs :[" + ipCheckIntervalInSecs + "] \n");
		buff.append("ipCheckRetryCount :[" + ipCheckRetryCount + "] \n");

		buff.append("previousPublicIP :[" + previousPublicIP + "] \n");
		buff.append("previousPublicIPIfName :[" + previousPublicIPIfName + "] \n");

		return buff.toString();
	}
}
