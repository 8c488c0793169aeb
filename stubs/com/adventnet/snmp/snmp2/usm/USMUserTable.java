// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpAPI;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** The process-wide v3 users, held by SNMP4J's user-based security model. */
public class USMUserTable {

    private boolean v3DatabaseFlag;

    /** The users are held in memory whatever the flag says. */
    public void setV3DatabaseFlag(boolean flag) {
        this.v3DatabaseFlag = flag;
    }

    /** Adds the user to the engine it is localised to, and to the process-wide store that receivers use. */
    public void addEntry(USMUserEntry entry, String host) {
        boolean auth = (entry.securityLevel & 1) != 0;
        boolean priv = (entry.securityLevel & 2) != 0;
        OctetString name = new OctetString(entry.userName);
        OID authProtocol = auth ? USMUtils.authProtocol(entry.authProtocol) : null;
        OID privProtocol = priv ? USMUtils.privProtocol(entry.privProtocol) : null;
        try {
            SnmpAPI.getUSM(entry.engineID).addLocalizedUser(entry.engineID, name, authProtocol,
                    auth ? entry.authKey : null, privProtocol, priv ? entry.privKey : null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot open SNMP engine: " + e.getMessage());
        }
        SnmpAPI.getUSM().addLocalizedUser(entry.engineID, name, authProtocol,
                auth ? entry.authKey : null, privProtocol, priv ? entry.privKey : null);
    }
}
