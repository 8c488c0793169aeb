// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoRecord): named values held in memory; a value that was never set reads as empty (null, "" or 0).
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JCoRecord {
	private final String name;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	JCoRecord(String name) {
		this.name = name;
	}

	Map<String, Object> fields() {
		return values;
	}

	public String getName() {
		return name;
	}

	public int getFieldCount() {
		return fields().size();
	}

	public JCoFieldIterator getFieldIterator() {
		final Iterator<String> names = new ArrayList<String>(fields().keySet()).iterator();
		return new JCoFieldIterator() {
			public boolean hasNextField() {
				return names.hasNext();
			}

			public JCoField nextField() {
				return new JCoField(JCoRecord.this, names.next());
			}
		};
	}

	/**
	 * An unset field gives null here; JCo throws a JCoRuntimeException for a name its metadata
	 * lacks.
	 */
	public Object getValue(String field) {
		return fields().get(field);
	}

	public String getString(String field) {
		Object v = getValue(field);
		return v == null ? "" : v.toString();
	}

	public String getString(int index) {
		return getString(new ArrayList<String>(fields().keySet()).get(index));
	}

	public int getInt(String field) {
		Object v = getValue(field);
		if (v instanceof Number) return ((Number) v).intValue();
		String s = v == null ? "" : v.toString().trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	public double getDouble(String field) {
		Object v = getValue(field);
		if (v instanceof Number) return ((Number) v).doubleValue();
		String s = v == null ? "" : v.toString().trim();
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	public Date getDate(String field) {
		Object v = getValue(field);
		return v instanceof Date ? (Date) v : null;
	}

	public Date getTime(String field) {
		return getDate(field);
	}

	public void setValue(String field, Object value) {
		fields().put(field, value);
	}

	public void clear() {
		fields().clear();
	}
}
