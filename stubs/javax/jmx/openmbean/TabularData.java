// Stand-in for the pre-standard JMX open MBean API (javax.jmx.openmbean.TabularData): rows of CompositeData keyed by the values of the index columns.
package javax.jmx.openmbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class TabularData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TabularParameterInfo info;
	private final List<Object[]> keys = new ArrayList<Object[]>();
	private final List<CompositeData> rows = new ArrayList<CompositeData>();

	/** Null rows are left out. Without index names a row's key is its position. */
	public TabularData(TabularParameterInfo info, CompositeData[] rowValues) {
		this.info = info;
		String[] index = info == null ? null : info.getIndexNames();
		if (rowValues == null) {
			return;
		}
		for (int i = 0; i < rowValues.length; i++) {
			CompositeData row = rowValues[i];
			if (row == null) {
				continue;
			}
			Object[] key;
			if (index == null) {
				key = new Object[] { Integer.valueOf(i) };
			} else {
				key = new Object[index.length];
				for (int j = 0; j < index.length; j++) {
					key[j] = row.getDataItem(index[j]);
				}
			}
			keys.add(key);
			rows.add(row);
		}
	}

	public TabularParameterInfo getTabularParameterInfo() {
		return info;
	}

	/** The keys (Object[] of index values) of the rows. */
	public Enumeration enumerate() {
		return Collections.enumeration(new ArrayList<Object[]>(keys));
	}

	public CompositeData getRow(Object[] key) {
		for (int i = 0; i < keys.size(); i++) {
			if (Arrays.equals(keys.get(i), key)) {
				return rows.get(i);
			}
		}
		return null;
	}
}
