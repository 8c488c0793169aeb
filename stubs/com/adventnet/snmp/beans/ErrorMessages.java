// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import org.snmp4j.PDU;

/** Text of the SNMP error-status codes (0-18) and of the v2 exceptions (128-130). */
public class ErrorMessages {

    public static String getErrorString(int code) {
        switch (code) {
            case 0: return "No Error";
            case 128: return "noSuchObject";
            case 129: return "noSuchInstance";
            case 130: return "endOfMibView";
            default: return PDU.toErrorStatusText(code);
        }
    }
}
