// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
