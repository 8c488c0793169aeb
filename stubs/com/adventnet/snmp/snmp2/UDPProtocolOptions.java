// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;

/** The UDP peer of a PDU: the agent it goes to, or the host it came from. */
public class UDPProtocolOptions implements java.io.Serializable {

    private String remoteHost;
    private InetAddress remoteAddress;
    private int remotePort = 161;

    public UDPProtocolOptions() {
    }

    public UDPProtocolOptions(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public String getRemoteHost() {
        if (remoteHost == null && remoteAddress != null) {
            return remoteAddress.getHostAddress();
        }
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
        this.remoteAddress = null;
    }

    public void setRemoteAddress(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
        this.remoteHost = null;
    }

    public InetAddress getRemoteAddress() throws java.net.UnknownHostException {
        return remoteAddress != null ? remoteAddress : InetAddress.getByName(remoteHost);
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }
}
