// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFunctionTemplate): a function definition that makes function objects.
package com.sap.conn.jco;

public interface JCoFunctionTemplate {
	JCoFunction getFunction();
}
