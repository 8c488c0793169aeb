// Stand-in for the maker's SNMP library (com.adventnet.snmp.sas): a datagram received on a local port.
package com.adventnet.snmp.sas;

/** The bytes of one datagram, the host and port it came from and the local port it arrived on. */
public class ProtocolDataUnit implements java.io.Serializable {

    private final byte[] data;
    private final String remoteHost;
    private final int remotePort;
    private final int localPort;

    public ProtocolDataUnit(byte[] data, String remoteHost, int remotePort, int localPort) {
        this.data = data;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localPort = localPort;
    }

    public byte[] getData() { return data; }
    public String getRemoteHost() { return remoteHost; }
    public int getRemotePort() { return remotePort; }
    public int getLocalPort() { return localPort; }
}
