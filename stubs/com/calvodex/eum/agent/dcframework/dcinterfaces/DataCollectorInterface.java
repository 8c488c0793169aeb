// Stand-in for the maker's EUM library (com.calvodex.eum): the interface of a collector that takes its settings as a table.
package com.calvodex.eum.agent.dcframework.dcinterfaces;

import java.util.HashMap;
import java.util.Hashtable;

public interface DataCollectorInterface {
	/** Collects once; the answer is a flat map of result keys, or "xmlResponse" with a DC document. */
	HashMap startDatacollection(Hashtable config);
}
