// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpPDU;

/** The answer to one asynchronous request, or its failure (a timeout). */
public class ResultEvent extends java.util.EventObject {

    private final int requestID;
    private final SnmpPDU response;
    private final boolean success;
    private final String errorString;

    public ResultEvent(Object source, int requestID, SnmpPDU response, boolean success, String errorString) {
        super(source);
        this.requestID = requestID;
        this.response = response;
        this.success = success;
        this.errorString = errorString;
    }

    public int getRequestID() { return requestID; }
    /** The response PDU (an SnmpPDU), or null. */
    public Object getResponse() { return response; }
    public boolean isSuccess() { return success; }
    public String getErrorString() { return errorString; }
}
