/*
 * Names the ten fields offered for this category, with display labels in fields and keys in
 * fieldKeys paired by index, so "Status" at index 8 maps to "stringstatus". The getters return
 * fixed-size views of the arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODSwitch implements SDPODCIField{
    
    private final String[] fields = { "IP Address", "Display Name","DNS Name","Type", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol", "Status", "Serial Number"};
    public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type",  "sysDescr", "vendorName", "dependent", "protocol", "stringstatus", "serialNumber"};
    
    @Override
    public List getFieldKeys() {
        return Arrays.asList(fieldKeys);
    }
    
    @Override
    public List getFields() {
        return Arrays.asList(fields);
    }
    
}
