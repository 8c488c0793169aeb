// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

/** Receives the responses of a session's asynchronous requests. */
public interface SnmpClient {

    boolean authenticate(SnmpPDU pdu, String community);

    boolean callback(SnmpSession session, SnmpPDU pdu, int requestId);

    void debugPrint(String message);
}
