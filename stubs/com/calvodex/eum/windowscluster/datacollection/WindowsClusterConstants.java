// Stand-in for the maker's EUM library (com.calvodex.eum): constants of the Windows failover cluster collector.
package com.calvodex.eum.windowscluster.datacollection;

public class WindowsClusterConstants {
	/** The inventory script and its command that lists the cluster's nodes. */
	public static final String inventory_script = "WinClusterInventory.ps1";
	public static final String get_nodes = "get_nodes";
	/** Windows NT version numbers of the cluster's servers, and the OS family each belongs to. */
	public static final String version_2008 = "6.0";
	public static final String version_2008R2 = "6.1";
	public static final String version_2012 = "6.2";
	public static final String version_2012R2 = "6.3";
	public static final String version_2016 = "10.0";
	public static final String os_2008 = "Windows Server 2008";
	public static final String os_2012 = "Windows Server 2012";
	public static final String os_2016 = "Windows Server 2016";
}
