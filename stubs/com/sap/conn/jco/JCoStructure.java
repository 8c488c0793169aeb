// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoStructure): a structure of named values held in memory.
package com.sap.conn.jco;

public class JCoStructure extends JCoRecord {
	JCoStructure(String name) {
		super(name);
	}
}
