// Stand-in for SAP JCo 2 (com.sap.mw.jco.IFunctionTemplate): a function definition that makes function objects.
package com.sap.mw.jco;

public interface IFunctionTemplate {
	JCO.Function getFunction();
}
