// Stand-in for the maker's EUM library (com.calvodex.eum): runs a VMware Horizon View collection through its executor and times it.
package com.calvodex.eum.vdesktops.vmware.datacollection;

import java.util.HashMap;
import java.util.Properties;

public class VMwareViewEUMDataCollector {
	private VMwareViewAbstractDC executor;

	public void setDataCollectionExecutor(VMwareViewAbstractDC executor) {
		this.executor = executor;
	}

	/** "xmlResponse": the executor's result text followed by script_responsetime (the time it took). */
	public HashMap<String, String> startDatacollection(Properties props) {
		HashMap<String, String> out = new HashMap<String, String>();
		long start = System.currentTimeMillis();
		String data;
		try {
			data = executor.getData(props);
		} catch (RuntimeException e) {
			data = "script_availability=1\nscript_message=" + e.getMessage() + "\n";
		}
		out.put("xmlResponse", data + (data.endsWith("\n") ? "" : "\n") + "script_responsetime=" + (System.currentTimeMillis() - start) + "\n");
		return out;
	}
}
