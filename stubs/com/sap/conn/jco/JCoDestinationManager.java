// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoDestinationManager): gives destinations from the registered destination data provider.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager {
	public static JCoDestination getDestination(String name) throws JCoException {
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		if (provider == null) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
					"No DestinationDataProvider is registered");
		}
		Properties props = provider.getDestinationProperties(name);
		if (props == null) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
					"Destination " + name + " does not exist");
		}
		return new JCoDestination(name, props);
	}
}
