package com.me.apm.core.actions.traps.model;

/**
 * A trap action's (or the global trap's) settings: destination, SNMP version v1/v2c/v3, community
 * or v3 security, and the trap's OID, MIB, varbinds and message format.
 */
public class TrapConfig {

    /**
     * Primitive ids and types read 0 until set, so an unset trapId cannot be told from id 0.
     */
    private long trapId;
    private String version;
    /**
     * Exposed as getStatus rather than isStatus; false until set.
     */
    private boolean status;
    private String destinationAddress;
    /**
     * Reads 0 until set, which is not a usable port, so callers must always fill it.
     */
    private int destinationPort;
    /**
     * The community string is used alongside the v3 security fields below; which apply depends on
     * version, a free String not checked here.
     */
    private String community;
    private long genericType;
    private long specificType;
    private String enterprise;
    private String mibName;
    private String varbinds;
    private String objectId;
    /**
     * The getter and setter keep the spelling messagFormat, so bean-property access and any
     * mapping by property name use that exact name.
     */
    private int messagFormat;
    private String snmpTrapOID;
    /**
     * The v3 user, context, engine and security fields stay null until set.
     */
    private String username;
    private String context;
    private String engineId;
    private String securityLevel;
    private String authProtocol;
    /**
     * authPassword and privPassword are plain String fields returned as set.
     */
    private String authPassword;
    private String privProtocol;
    private String privPassword;

    public long getTrapId() { return trapId; }
    public void setTrapId(long trapId) { this.trapId = trapId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public boolean getStatus() { return status; }
    public void setStatus(boolean status) { this.status = status; }
    public String getDestinationAddress() { return destinationAddress; }
    public void setDestinationAddress(String destinationAddress) { this.destinationAddress = destinationAddress; }
    public int getDestinationPort() { return destinationPort; }
    public void setDestinationPort(int destinationPort) { this.destinationPort = destinationPort; }
    public String getCommunity() { return community; }
    public void setCommunity(String community) { this.community = community; }
    public long getGenericType() { return genericType; }
    public void setGenericType(long genericType) { this.genericType = genericType; }
    public long getSpecificType() { return specificType; }
    public void setSpecificType(long specificType) { this.specificType = specificType; }
    public String getEnterprise() { return enterprise; }
    public void setEnterprise(String enterprise) { this.enterprise = enterprise; }
    public String getMibName() { return mibName; }
    public void setMibName(String mibName) { this.mibName = mibName; }
    public String getVarbinds() { return varbinds; }
    public void setVarbinds(String varbinds) { this.varbinds = varbinds; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public int getMessagFormat() { return messagFormat; }
    public void setMessagFormat(int messagFormat) { this.messagFormat = messagFormat; }
    public String getSnmpTrapOID() { return snmpTrapOID; }
    public void setSnmpTrapOID(String snmpTrapOID) { this.snmpTrapOID = snmpTrapOID; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getContext() { return context; }
    public void setContext(String context) { this.context = context; }
    public String getEngineId() { return engineId; }
    public void setEngineId(String engineId) { this.engineId = engineId; }
    public String getSecurityLevel() { return securityLevel; }
    public void setSecurityLevel(String securityLevel) { this.securityLevel = securityLevel; }
    public String getAuthProtocol() { return authProtocol; }
    public void setAuthProtocol(String authProtocol) { this.authProtocol = authProtocol; }
    public String getAuthPassword() { return authPassword; }
    public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
    public String getPrivProtocol() { return privProtocol; }
    public void setPrivProtocol(String privProtocol) { this.privProtocol = privProtocol; }
    public String getPrivPassword() { return privPassword; }
    public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
}
