// Stand-in for the maker's EUM library (com.calvodex.eum): constants of the SAP HANA collectors.
package com.calvodex.eum.hana.datacollection;

import java.util.Arrays;
import java.util.List;

public class SapHanaConstants {
	/** The attributes a discovery filter may name for tenant databases. */
	public static final List<String> CHILD_DISCOVERY_ATTRIBUTES = Arrays.asList("TENANT_DBNAME", "TENANT_PORT");
}
