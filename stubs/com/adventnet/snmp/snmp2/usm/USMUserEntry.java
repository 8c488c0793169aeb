// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2.usm;

/** A v3 user with keys already localised to one engine. Security level bits: 1 auth, 2 priv. */
public class USMUserEntry {

    final byte[] userName;
    final byte[] engineID;
    int authProtocol = 20;
    int privProtocol;
    byte[] authKey;
    byte[] privKey;
    byte securityLevel;

    public USMUserEntry(byte[] userName, byte[] engineID) {
        this.userName = userName;
        this.engineID = engineID;
    }

    public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
    public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
    public void setAuthKey(byte[] authKey) { this.authKey = authKey; }
    public void setPrivKey(byte[] privKey) { this.privKey = privKey; }
    public void setSecurityLevel(byte securityLevel) { this.securityLevel = securityLevel; }
    public byte getSecurityLevel() { return securityLevel; }
    public byte[] getUserName() { return userName; }
}
