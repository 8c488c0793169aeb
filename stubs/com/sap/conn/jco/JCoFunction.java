// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFunction): a remote function with its parameter lists, run on a destination.
package com.sap.conn.jco;

public interface JCoFunction {
	JCoParameterList getImportParameterList();

	JCoParameterList getExportParameterList();

	JCoParameterList getTableParameterList();

	void execute(JCoDestination destination) throws JCoException;
}
