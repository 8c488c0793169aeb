// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.DestinationDataEventListener): told when a destination's properties change or go.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
	void updated(String destinationName);

	void deleted(String destinationName);
}
