// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoParameterList): import, export or table parameters of a function, held in memory.
package com.sap.conn.jco;

public class JCoParameterList extends JCoRecord {
	JCoParameterList(String name) {
		super(name);
	}

	public JCoStructure getStructure(String field) {
		Object v = getValue(field);
		if (!(v instanceof JCoStructure)) {
			v = new JCoStructure(field);
			setValue(field, v);
		}
		return (JCoStructure) v;
	}

	public JCoTable getTable(String field) {
		Object v = getValue(field);
		if (!(v instanceof JCoTable)) {
			v = new JCoTable(field);
			setValue(field, v);
		}
		return (JCoTable) v;
	}
}
