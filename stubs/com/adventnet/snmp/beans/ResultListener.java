// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

/** Receives the answers of an SnmpRequestServer's requests. */
public interface ResultListener extends java.util.EventListener {

    void setResult(ResultEvent event);
}
