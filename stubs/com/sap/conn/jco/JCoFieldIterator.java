// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFieldIterator): walks the fields of a record.
package com.sap.conn.jco;

public interface JCoFieldIterator {
	boolean hasNextField();

	JCoField nextField();
}
