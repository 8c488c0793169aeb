// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoContext): marks the destinations whose calls share one stateful session.
package com.sap.conn.jco;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class JCoContext {
	private static final Set<JCoDestination> STATEFUL = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<JCoDestination, Boolean>()));

	/**
	 * Only records the destination here; JCo also holds one connection for the calling thread
	 * until end.
	 */
	public static void begin(JCoDestination destination) {
		STATEFUL.add(destination);
	}

	public static void end(JCoDestination destination) throws JCoException {
		STATEFUL.remove(destination);
	}
}
