// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoField): one field of a record, read through its record.
package com.sap.conn.jco;

public class JCoField {
	private final JCoRecord record;
	private final String name;

	JCoField(JCoRecord record, String name) {
		this.record = record;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return record.getValue(name);
	}

	public String getString() {
		return record.getString(name);
	}
}
