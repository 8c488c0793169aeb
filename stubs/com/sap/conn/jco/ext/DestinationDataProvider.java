// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.DestinationDataProvider): the application's source of destination properties.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	boolean supportsEvents();
}
