/*
 * Models a monitored device from one of several device families as an asset record whose
 * attributes travel as a list of label/value parameters. Each of the eight constructors copies its
 * arguments into the fields its family uses, then calls setAssetProperties with a category string.
 * That method picks a fixed label layout for the category, appends any extra map entries after it,
 * and passes the list to the inherited setParameters. Only the category chooses the layout, so a
 * constructor paired with a category it does not match emits null values for fields it never set.
 * getAllDetailsasProperties gives a separate flat view of the generic fields.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Holds, as strings, the union of every family's attributes. An instance has values only in the
 * fields its constructor assigned; the rest stay null. These fields are private and have no
 * setters, so they never change after construction.
 */
public class SDPAssetOthers extends SDPAssetRecord {
    private String ipAddress;
    private String dnsName;
    private String systemDescription;
    private String ram;
    private String hardDiskSize;
    private String vendor;
    private String noofInterfaces;
    private String uplinkDependency;
    private String monitoringProtocol;
    private String manufacturer;
    private String serviceTag;
    private String serialNumber;
    /**
     * Extra label/value pairs, appended after the fixed parameters of whichever layout is chosen.
     * The reference passed to a constructor is stored as is and returned by
     * getAdditionalProperties. Later changes to that map do not reach the parameter list, which is
     * built once during construction.
     */
    private Map<String, String> additionalProp;

    /**
     * Assigned by the generic constructor, which copies systemDescription into it, and by the RAID
     * constructor from its own argument. No layout in setAssetProperties reads it.
     */
    private String productDescription;
    private String displayName;
    private String status;
    private String macAddress;
    //WLC
    private String hardwareVersion;
    /**
     * Like the other wireless controller fields, it is assigned only by the wireless controller
     * constructor and emitted only in the "WirelessLANController" layout.
     */
    private String softwareVersion;
    private String maxAPs;
    private String maxClients;
    private String ssids;
    private String aps;
    private String rogueSSIDs;
    private String clients;
    //Wireless Access Point
    private String channels;
    /**
     * Emitted under the label "WLC" only in the "WirelessAccessPoint" layout.
     */
    private String wlc;
    //SDN
    private String fabric;
    /**
     * Emitted under the label "Tenants" in the "SDN" layout.
     */
    private String tenats;
    private String endpointGroups;
    //UCS
    private String ethernetPorts;
    private String fex;
    /**
     * Emitted under the label "Chassis Server" in the "UCS" layout.
     */
    private String chasisServer;
    private String rakMountServers;
    private String processorUnit;
    private String adaptorUnit;
    private String ioModule;
    private String serviceProfile;
    private String chasis;
    private String fanModules;
    private String fabricInterconnects;
    //RAID
    private String firmwareVersion;
    private String systemCapacity;
    private String configuredCapacity;
    private String usedCapacity;
    private String freeCapacity;
    private String driveCount;
    /**
     * Assigned only by the constructor that takes orgId, and read only by the "MerakiController"
     * layout as "Org ID".
     */
    private String orgID;

    /**
     * Assigns exactly the eleven fields read by the "FCSwitch" and "TapeLibrary" layouts. It
     * leaves ram, hardDiskSize and noofInterfaces null, so with category "Unknown" or an unmatched
     * category those three parameters carry null. It is a 13-argument overload, like the wireless
     * access point and orgId constructors. The three differ only in where the Map argument sits,
     * so moving that argument binds a call to another overload without a compile error.
     */
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription, String vendor,
                          String uplinkDependency, String monitoringProtocol, String manufacturer, String serialNumber,
                          String serviceTag, Map<String, String> additionalProp,
                          String status,String macAddress) {
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.vendor = vendor;
        this.uplinkDependency = uplinkDependency;
        this.monitoringProtocol = monitoringProtocol;
        this.manufacturer = manufacturer;
        this.serialNumber = serialNumber;
        this.serviceTag = serviceTag;
        this.productDescription = systemDescription;
        this.additionalProp = additionalProp;
        this.status=status;
        this.macAddress=macAddress;
        // Must come after every assignment, because setAssetProperties reads the fields to build
        // the parameters. Moving it earlier would record nulls. Every constructor keeps it as its
        // last step for the same reason.
        setAssetProperties(category);
    }

    //UCS
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String vendor,
                          String monitoringProtocol,
                          String status, String ethernetPorts, String fex, String chasisServer, String rakMountServers,
                          String processorUnit, String adaptorUnit, String ioModule, String serviceProfile,
                          String chasis, String fanModules, String fabricInterconnects,
                          Map<String, String> additionalProp, String serialNumber, String macAddress) {
        // Assigns the fields read by the "UCS" layout. systemDescription, uplinkDependency,
        // manufacturer and serviceTag stay null, so this instance gives null for those in getters,
        // and getAllDetailsasProperties omits them.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.vendor = vendor;
        this.monitoringProtocol = monitoringProtocol;
        this.status = status;
        this.ethernetPorts = ethernetPorts;
        this.fex = fex;
        this.chasisServer = chasisServer;
        this.rakMountServers = rakMountServers;
        this.processorUnit = processorUnit;
        this.adaptorUnit = adaptorUnit;
        this.ioModule = ioModule;
        this.serviceProfile = serviceProfile;
        this.chasis = chasis;
        this.fanModules = fanModules;
        this.fabricInterconnects = fabricInterconnects;
        this.additionalProp = additionalProp;
        this.serialNumber=serialNumber;
        this.macAddress=macAddress;
        setAssetProperties(category);
    }

    //WirelessController
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription,
                          String vendor,
                          String uplinkDependency, String monitoringProtocol, String serialNumber,
                          String status, String macAddress,
                          String hardwareVersion, String softwareVersion, String maxAPs, String maxClients,
                          String ssids, String aps, String rogueSSIDs, String clients,
                          Map<String, String> additionalProp) {
        // Fills the fields read by the layout chosen for category "WirelessLANController". That
        // exact, case-sensitive string is required. Any other value, such as "WirelessController",
        // falls to a different branch and drops every controller-specific value.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.vendor = vendor;
        this.uplinkDependency = uplinkDependency;
        this.monitoringProtocol = monitoringProtocol;
        this.serialNumber = serialNumber;
        this.status = status;
        this.macAddress = macAddress;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.maxAPs = maxAPs;
        this.maxClients = maxClients;
        this.ssids = ssids;
        this.aps = aps;
        this.rogueSSIDs = rogueSSIDs;
        this.clients = clients;
        this.additionalProp = additionalProp;
        setAssetProperties(category);
    }

    //WirelessAccessPoint
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription,
                          String vendor,
                          String uplinkDependency, String monitoringProtocol, String status,
                          String macAddress, String channels, String wlc, Map<String, String> additionalProp,
                          String serialNumber) {
        // Fills the fields for the "WirelessAccessPoint" layout. serialNumber is the last argument
        // here, after the Map, unlike most other overloads.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.vendor = vendor;
        this.uplinkDependency = uplinkDependency;
        this.monitoringProtocol = monitoringProtocol;
        this.status = status;
        this.macAddress = macAddress;
        this.channels = channels;
        this.wlc = wlc;
        this.additionalProp = additionalProp;
        this.serialNumber = serialNumber;
        setAssetProperties(category);
    }

    //SDN
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription,
                          String vendor,
                          String uplinkDependency, String monitoringProtocol, String status,
                          String fabric, String tenats, String endpointGroups, String apicCount,
                          Map<String, String> additionalProp, String serialNumber, String macAddress) {
        // Fills the fields for the "SDN" layout. Only the listed fields are stored, and no layout
        // has a parameter for the apicCount argument.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.vendor = vendor;
        this.uplinkDependency = uplinkDependency;
        this.monitoringProtocol = monitoringProtocol;
        this.status = status;
        this.fabric = fabric;
        this.tenats = tenats;
        this.endpointGroups = endpointGroups;
        this.additionalProp = additionalProp;
        this.serialNumber = serialNumber;
        this.macAddress = macAddress;
        setAssetProperties(category);
    }

    //RAID
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String vendor, String manufacturer,
                          String serialNumber, String status, String firmwareVersion, String systemCapacity,
                          String configuredCapacity, String usedCapacity, String freeCapacity,
                          String driveCount,
                          String productDescription, Map<String, String> additionalProp, String macAddress) {

        // Has 16 arguments, the same as the "Unknown" constructor, which takes ram, hardDiskSize
        // and noofInterfaces instead. The two are told apart only by argument position: the Map is
        // 15th here and 14th there. Strings passed in the wrong slots still compile and land in
        // unrelated fields.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.vendor = vendor;
        this.manufacturer = manufacturer;
        this.serialNumber = serialNumber;
        this.status = status;
        this.firmwareVersion = firmwareVersion;
        this.systemCapacity = systemCapacity;
        this.usedCapacity = usedCapacity;
        this.configuredCapacity = configuredCapacity;
        this.freeCapacity = freeCapacity;
        this.driveCount = driveCount;
        this.additionalProp = additionalProp;
        this.productDescription = productDescription;
        this.macAddress=macAddress;
        setAssetProperties(category);
    }

    // Meraki
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription,
                          String vendor,
                          String monitoringProtocol, String manufacturer, String serialNumber, String serviceTag,
                          Map<String, String> additionalProp,
                          String orgId, String status, String macAddress) {

        // Fills the fields for the "MerakiController" layout, including orgID. uplinkDependency is
        // not taken, and that layout has no label for it.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.vendor = vendor;
        this.monitoringProtocol = monitoringProtocol;
        this.manufacturer = manufacturer;
        this.serialNumber = serialNumber;
        this.serviceTag = serviceTag;
        this.additionalProp = additionalProp;
        this.orgID = orgId;
        this.status=status;
        this.macAddress=macAddress;
        setAssetProperties(category);
    }

    //Unknown
    public SDPAssetOthers(String category, String ipAddress, String dnsName, String systemDescription,
                          String ram, String hardDiskSize, String vendor,
                          String noofInterfaces, String uplinkDependency, String monitoringProtocol,
                          String manufacturer, String serialNumber, String serviceTag,
                          Map<String, String> additionalProp,
                          String status, String macAddress) {

        // The only constructor that assigns ram, hardDiskSize and noofInterfaces. It therefore
        // pairs with the "Unknown" layout and with the fallback branch, which both read those
        // fields.
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.systemDescription = systemDescription;
        this.ram = ram;
        this.hardDiskSize = hardDiskSize;
        this.vendor = vendor;
        this.noofInterfaces = noofInterfaces;
        this.uplinkDependency = uplinkDependency;
        this.monitoringProtocol = monitoringProtocol;
        this.manufacturer = manufacturer;
        this.serialNumber = serialNumber;
        this.serviceTag = serviceTag;
        this.additionalProp = additionalProp;
        this.status=status;
        this.macAddress=macAddress;
        setAssetProperties(category);
    }

    private void setAssetProperties(String category) {
        // A fresh list is built on each call. The fixed labels come first in a set order, then the
        // extra properties.
        List<SDPRecordParameter> parameterList = new ArrayList<SDPRecordParameter>();
        // equals is called on category, so a null category throws NullPointerException before any
        // parameter is added. Matching is exact and case-sensitive. A string matching no branch,
        // for example "Router", takes the final else layout.
        if (category.equals("FCSwitch")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
        } else if (category.equals("RAID")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("Firmware Version", firmwareVersion));
            parameterList.add(new SDPRecordParameter("System capacity", systemCapacity));
            parameterList.add(new SDPRecordParameter("Configured Capacity", configuredCapacity));
            parameterList.add(new SDPRecordParameter("Used Capacity", usedCapacity));
            parameterList.add(new SDPRecordParameter("Free Capacity", freeCapacity));
            parameterList.add(new SDPRecordParameter("Drive Count", driveCount));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
        } else if (category.equals("TapeLibrary")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
        } else if (category.equals("UCS")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("Ethernet ports", ethernetPorts));
            parameterList.add(new SDPRecordParameter("FEX", fex));
            parameterList.add(new SDPRecordParameter("Chassis Server", chasisServer));
            parameterList.add(new SDPRecordParameter("Rack Mount Servers", rakMountServers));
            parameterList.add(new SDPRecordParameter("Processor Unit", processorUnit));
            parameterList.add(new SDPRecordParameter("Adaptor Unit", adaptorUnit));
            parameterList.add(new SDPRecordParameter("IO Module", ioModule));
            parameterList.add(new SDPRecordParameter("Service Profile", serviceProfile));
            parameterList.add(new SDPRecordParameter("Chassis", chasis));
            parameterList.add(new SDPRecordParameter("Fan Modules", fanModules));
            parameterList.add(new SDPRecordParameter("Fabric Interconnects", fabricInterconnects));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
            parameterList.add(new SDPRecordParameter("Serial Number",serialNumber));
        } else if (category.equals("WirelessLANController")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
            parameterList.add(new SDPRecordParameter("Hardware version", hardwareVersion));
            parameterList.add(new SDPRecordParameter("Software version", softwareVersion));
            parameterList.add(new SDPRecordParameter("Max AP", maxAPs));
            parameterList.add(new SDPRecordParameter("SSIDs", ssids));
            parameterList.add(new SDPRecordParameter("MAX Clients", maxClients));
            parameterList.add(new SDPRecordParameter("Access Points", aps));
            parameterList.add(new SDPRecordParameter("Rogue SSIDs", rogueSSIDs));
            parameterList.add(new SDPRecordParameter("Clients", clients));
        } else if (category.equals("WirelessAccessPoint")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address", macAddress));
            parameterList.add(new SDPRecordParameter("Channels", channels));
            parameterList.add(new SDPRecordParameter("WLC", wlc));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
        } else if (category.equals("SDN")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("Fabric", fabric));
            parameterList.add(new SDPRecordParameter("Tenants", tenats));
            parameterList.add(new SDPRecordParameter("Endpoint Groups", endpointGroups));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("MAC Address", macAddress));
        } else if (category.equals("Unknown")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("RAM size", ram));
            parameterList.add(new SDPRecordParameter("Hard Disk Size", hardDiskSize));
            parameterList.add(new SDPRecordParameter("No. of. Interfaces", noofInterfaces));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address", macAddress));
        } else if (category.equals("MerakiController")) {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("Org ID", orgID));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address", macAddress));
        } else {
            parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
            parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
            parameterList.add(new SDPRecordParameter("Vendor", vendor));
            parameterList.add(new SDPRecordParameter("System Description", systemDescription));
            parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
            parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
            parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
            parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
            parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
            parameterList.add(new SDPRecordParameter("RAM size", ram));
            parameterList.add(new SDPRecordParameter("Hard Disk Size", hardDiskSize));
            parameterList.add(new SDPRecordParameter("No. of. Interfaces", noofInterfaces));
            parameterList.add(new SDPRecordParameter("Status", status));
            parameterList.add(new SDPRecordParameter("MAC Address",macAddress));
        }
        // A null or empty map adds nothing. Otherwise each entry becomes one more parameter.
        if (additionalProp != null && !additionalProp.isEmpty()) {
            Iterator iter = additionalProp.entrySet().iterator();
            while (iter.hasNext()) {
                // Entries follow the map's own iteration order. A key equal to a fixed label, such
                // as "Status", adds a second parameter with that label, because the list does not
                // check for duplicates.
                Map.Entry innerIter = (Map.Entry) iter.next();
                parameterList.add(new SDPRecordParameter((String) innerIter.getKey(), (String) innerIter.getValue()));
            }
        }
        // Hands the finished list to the base record. This happens once, at the end of
        // construction, and the list is not kept in this class.
        setParameters(parameterList);
    }

    /**
     * Flat view of the generic fields plus base record identity. Properties extends Hashtable, so
     * setProperty throws NullPointerException on a null value. Fields that a constructor may leave
     * null, such as ram, noofInterfaces, serviceTag and uplinkDependency, are therefore omitted
     * when unset. Family-specific fields such as the UCS, RAID and wireless
     * values are not included.
     */
    public Properties getAllDetailsasProperties() {
        Properties prop = new Properties();
        // The four base-record values come from inherited getters. Together with vendor, dnsName,
        // ipAddress and serialNumber, they are set without a null check. Every constructor assigns
        // those four fields from its arguments, so passing null for any of them makes this method
        // throw.
        prop.setProperty("type", getCiType());
        prop.setProperty("name", getCiName());
        prop.setProperty("productName", getProductName());
        prop.setProperty("vendor", vendor);
        prop.setProperty("dnsName",dnsName);
        // The key here is "sysDescription", which differs from the parameter label and the field
        // name. Readers of this Properties must use this key.
        setIfPresent(prop, "sysDescription",systemDescription);
        setIfPresent(prop, "ram",ram);
        prop.setProperty("ipAddress",ipAddress);
        setIfPresent(prop, "manufacturer",manufacturer);
        setIfPresent(prop, "uplinkDependency",uplinkDependency);
        setIfPresent(prop, "monitoringProtocol",monitoringProtocol);
        setIfPresent(prop, "noofInterfaces",noofInterfaces);
        setIfPresent(prop, "serviceTag",serviceTag);
        prop.setProperty("serialNumber",serialNumber);
        // ciId comes from the base record. It is set last, but key order has no effect in a
        // Properties table.
        prop.setProperty("ciId",getCiId());
        return prop;
    }

    /**
     * Skips only null. An empty string is still stored as a key with an empty value.
     */
    private static void setIfPresent(Properties prop, String key, String value) {
        if (value != null) {
            prop.setProperty(key, value);
        }
    }


    /**
     * Null for instances built by the UCS, RAID and orgId constructors, which never assign it.
     */
    public String getUplinkDependency() {
        return uplinkDependency;
    }

    /**
     * Assigned by every constructor, so it holds whatever the caller passed, including null.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Like ipAddress, assigned by every constructor directly from its argument.
     */
    public String getDnsName() {
        return dnsName;
    }

    /**
     * Null for instances from the UCS and RAID constructors, which take no system description.
     */
    public String getSystemDescription() {
        return systemDescription;
    }

    /**
     * Non-null only when the "Unknown" constructor supplied a value. Every other constructor
     * leaves it null.
     */
    public String getRam() {
        return ram;
    }

    /**
     * Set only by the "Unknown" constructor. getAllDetailsasProperties does not include it.
     */
    public String getHardDiskSize() {
        return hardDiskSize;
    }

    /**
     * Assigned by every constructor, and written to the Properties view without a null check.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Set only by the "Unknown" constructor. Elsewhere it is null, and the Properties view leaves
     * it out.
     */
    public String getNoofInterfaces() {
        return noofInterfaces;
    }

    /**
     * Assigned by every constructor except the RAID one.
     */
    public String getMonitoringProtocol() {
        return monitoringProtocol;
    }

    /**
     * Assigned only by the generic, RAID, orgId and "Unknown" constructors.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Assigned only by the generic, orgId and "Unknown" constructors.
     */
    public String getServiceTag() {
        return serviceTag;
    }

    /**
     * Assigned by every constructor, and written to the Properties view without a null check.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the same map object the constructor received, or null if none was given. Entries
     * added to it now do not change the parameters already built.
     */
    public Map<String, String> getAdditionalProperties() {
        return additionalProp;
    }
}
