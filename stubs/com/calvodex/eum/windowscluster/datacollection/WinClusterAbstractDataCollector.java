// Stand-in for the maker's EUM library (com.calvodex.eum): the steps a Windows failover cluster collection hands to the monitor's own code.
package com.calvodex.eum.windowscluster.datacollection;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.google.gson.JsonObject;

public abstract class WinClusterAbstractDataCollector {
	public abstract Hashtable checkAuthentication(Properties props);

	/** Runs a script on the cluster and answers its JSON. */
	public abstract JsonObject executeInCluster(String fileName, Vector<String> args);

	public abstract boolean isClusterAvailable();

	public abstract long getClusterResponseTime();

	protected abstract String getUserName();

	protected abstract String getPassword();

	protected abstract String getOS();

	protected abstract String getClusterVersion();
}
