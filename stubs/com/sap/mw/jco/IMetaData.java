// Stand-in for SAP JCo 2 (com.sap.mw.jco.IMetaData): the definition of a structure, as a repository gives it.
package com.sap.mw.jco;

public interface IMetaData {
}
