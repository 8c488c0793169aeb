// Stand-in for the maker's SNMP library (com.adventnet.snmp): the applet relay (SAS) client, which has no relay server here.
package com.adventnet.snmp.snmp2;

/** Client of the relay server that carried an applet's SNMP traffic; no such server runs here. */
public class SASClient {

    public byte[] userSyncSend(int port, byte[] data) throws SnmpException {
        throw new SnmpException("No applet relay server (SAS) is available on port " + port);
    }
}
