// Stand-in for the client of the Site24x7 cloud service (an outside service, not rebuilt): it contacts nothing and collects no data.
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;

/**
 * The data collection of one Site24x7 account (Site24x7IntegrationThread). The stand-in fetches
 * nothing and reports that no data was fetched.
 */
public class Site24x7Integration {

	/**
	 * Collects the monitors of the account prodID (all of them when importAll); prop holds isOAuth
	 * and providerId or authToken. Returns whether data was fetched: always false here.
	 */
	public boolean startDataCollection(int prodID, boolean importAll, Properties prop) {
		// Nothing in prop is read, and importAll is ignored; the account id is logged so each run
		// still leaves a trace.
		AMLog.debug("Site24x7Integration : the Site24x7 service is not available in this build, no data collected for account " + prodID); //No I18N
		// false tells the caller that no data was fetched for this account.
		return false;
	}
}
