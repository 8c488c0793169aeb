/*
 * Holds one host's inventory snapshot, covering names, address, operating system and kernel,
 * processor, memory, firmware and hardware identity, boot time and a few other text values, along
 * with the time it was collected. It is a plain mutable bean in which each field has a matching
 * getter and setter. No accessor computes, converts or checks anything, and no value is set at
 * construction, so callers decide what every field holds.
 */
package com.adventnet.appmanager.serveragent.model;

public class InventoryData {
    /**
     * Every String field starts null, so readers must allow for null until the matching setter has
     * run.
     */
    private String hostName;
    private String fqdn;
    private String kernelVersion;
    private String timeZone;
    private String ipaddress;
    /**
     * Reads 0 until set.
     */
    private int cpuCores;
    /**
     * ramSize and ramsizeMb are stored separately; neither setter derives or updates the other, so
     * a caller must fill both to keep them consistent.
     */
    private double ramSize;
    private double ramsizeMb;
    private String cpuProcessor;
    private String domainName;
    private String osArch;
    private String osName;
    private String osVersion;
    private String serialNo;
    private String biosVendor;
    private String model;
    private String biosVersion;
    private String manufacturer;
    /**
     * Kept as a String and never parsed, so whatever format the caller supplies comes back
     * unchanged.
     */
    private String bootTime;
    private String nicc;
    private String dpc;
    /**
     * The underscore carries into the accessor names getDns_ip and setDns_ip.
     */
    private String dns_ip;
    private String path;
    private String user;
    /**
     * A single String, so a caller with several roles must pack them into one value.
     */
    private String serverRoles;
    /**
     * A primitive long that reads 0 until set, unlike AgentErrorLog, which stamps the current time
     * when it is constructed.
     */
    private long collectionTime;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getFqdn() {
        return fqdn;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    /**
     * Stored as free text; no address format is checked.
     */
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public int getCpuCores() {
        return cpuCores;
    }

    /**
     * No range check, so zero or negative counts are stored as given.
     */
    public void setCpuCores(int cpuCores) {
        this.cpuCores = cpuCores;
    }

    public double getRamSize() {
        return ramSize;
    }

    /**
     * Accepts any double, including negative values or NaN, without validation.
     */
    public void setRamSize(double ramSize) {
        this.ramSize = ramSize;
    }

    public double getRamsizeMb() {
        return ramsizeMb;
    }

    public void setRamsizeMb(double ramsizeMb) {
        this.ramsizeMb = ramsizeMb;
    }

    public String getCpuProcessor() {
        return cpuProcessor;
    }

    public void setCpuProcessor(String cpuProcessor) {
        this.cpuProcessor = cpuProcessor;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBiosVendor() {
        return biosVendor;
    }

    public void setBiosVendor(String biosVendor) {
        this.biosVendor = biosVendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBiosVersion() {
        return biosVersion;
    }

    public void setBiosVersion(String biosVersion) {
        this.biosVersion = biosVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBootTime() {
        return bootTime;
    }

    /**
     * Stores the text as given, with no conversion to a time value.
     */
    public void setBootTime(String bootTime) {
        this.bootTime = bootTime;
    }

    public String getNicc() {
        return nicc;
    }

    public void setNicc(String nicc) {
        this.nicc = nicc;
    }

    public String getDpc() {
        return dpc;
    }

    public void setDpc(String dpc) {
        this.dpc = dpc;
    }

    public String getDns_ip() {
        return dns_ip;
    }

    public void setDns_ip(String dns_ip) {
        this.dns_ip = dns_ip;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getServerRoles() {
        return serverRoles;
    }

    public void setServerRoles(String serverRoles) {
        this.serverRoles = serverRoles;
    }


    public long getCollectionTime() {
        return collectionTime;
    }

    /**
     * Overwrites the 0 default; nothing ties this value to bootTime or to any other field.
     */
    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }
}
