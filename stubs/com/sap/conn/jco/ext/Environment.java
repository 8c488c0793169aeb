// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.Environment): holds the one destination data provider of the process.
package com.sap.conn.jco.ext;

public class Environment {
	private static DestinationDataProvider provider;

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider p) {
		if (provider != null) {
			throw new IllegalStateException("A DestinationDataProvider is already registered");
		}
		provider = p;
		if (p.supportsEvents()) {
			// destinations are read afresh from the provider on each lookup, so changes need no action
			p.setDestinationDataEventListener(new DestinationDataEventListener() {
				public void updated(String destinationName) {
				}

				public void deleted(String destinationName) {
				}
			});
		}
	}

	public static synchronized boolean isDestinationDataProviderRegistered() {
		return provider != null;
	}

	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return provider;
	}
}
