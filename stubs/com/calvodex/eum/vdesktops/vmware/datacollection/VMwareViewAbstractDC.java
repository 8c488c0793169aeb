// Stand-in for the maker's EUM library (com.calvodex.eum): the step a VMware Horizon View collection hands to the monitor's own code.
package com.calvodex.eum.vdesktops.vmware.datacollection;

import java.util.Properties;

public abstract class VMwareViewAbstractDC {
	/** Collects the Connection Server's figures; the answer is the result text (key=value lines and tables). */
	public abstract String getData(Properties props);
}
