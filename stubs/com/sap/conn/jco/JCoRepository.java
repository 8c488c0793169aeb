// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoRepository): function definitions looked up on the SAP system.
package com.sap.conn.jco;

public interface JCoRepository {
	JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException;
}
