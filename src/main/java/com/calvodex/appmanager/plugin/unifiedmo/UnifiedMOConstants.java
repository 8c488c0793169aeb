package com.calvodex.appmanager.plugin.unifiedmo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.adventnet.appmanager.util.Constants;

/**
 * Shared values of the managed object sync with OpManager (unified MO).
 */
public class UnifiedMOConstants {

	/** Resource ids known to be present in OpManager; replaced as a whole by the sync check. */
	public static List<String> mosInOpm = Collections.synchronizedList(new ArrayList<String>());

	/** The server (host) monitor types; they are synced only when am.unifiedmo.sync.server is set. */
	public static final List<String> serverTypes = Collections.unmodifiableList(Arrays.asList(Constants.serverResTypes.split(",")));

	/** Cloud monitor types: sent without a source, since they have no host to resolve. */
	public static final List<String> cloudTypes = Collections.unmodifiableList(Arrays.asList("Amazon", "EC2Instance", "RDSInstance",
			"MicrosoftAzure", "GoogleCloudPlatform", "OracleCloud", "Office365"));

	/** Types whose host is not tracked by AppManagerInetAddress; their host comes from FaultUtil. */
	public static final List<String> typesWithNoAPMInetAddressSupport = Collections.unmodifiableList(Arrays.asList("UrlMonitor",
			"UrlSeq", "RBM", "Script Monitor", "QueryMonitor", "file", "directory", "HAI"));
}
