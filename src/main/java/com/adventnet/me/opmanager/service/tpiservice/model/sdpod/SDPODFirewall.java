/*
 * Pairs thirteen firewall CI labels with thirteen data keys by position through SDPODCIField. A
 * label and its key must stay at the same index when either array changes.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODFirewall implements SDPODCIField{

    private final String[] fields = {"IP Address", "Display Name", "DNS Name", "Type", "System Description", "Vendor", "Uplink Dependency", "Monitoring Protocol", "Service Tag", "Serial Number", "Status", "RAM Size", "HardDisk Size"};
    public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type", "sysDescr", "vendorName", "dependent", "protocol", "serviceTag", "serialNumber", "stringstatus", "ramSize", "hardDiskSize"};

    @Override
    public List getFields() {
        // A fixed-size view over the array. add or remove throws UnsupportedOperationException.
        List<String> list = Arrays.asList(fields);
        return list;
    }
    
    @Override
    public List getFieldKeys() {
        List<String> list = Arrays.asList(fieldKeys);
        return list;
    }
    
}
