// Stand-in for the pre-standard JMX open MBean API (javax.jmx.openmbean.CompositeData): one row of named values, with the change (created, modified, deleted, nochanges) a manager asks for.
package javax.jmx.openmbean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompositeData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> items = new LinkedHashMap<String, Object>();
	private final Set<String> modified = new HashSet<String>();
	private String operationType = "nochanges";

	public CompositeData(String name, String[] names, Object[] values) {
		for (int i = 0; i < names.length; i++) {
			items.put(names[i], values[i]);
		}
	}

	public Object getDataItem(String itemName) {
		return items.get(itemName);
	}

	/** Sets an item's value and marks it modified. */
	public void setDataItem(String itemName, Object value) {
		items.put(itemName, value);
		modified.add(itemName);
	}

	public boolean isModified(String itemName) {
		return modified.contains(itemName);
	}

	/** The item names, in the order the row was built. */
	public Enumeration enumerate() {
		return Collections.enumeration(items.keySet());
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
		if ("nochanges".equals(operationType)) {
			modified.clear();
		}
	}
}
