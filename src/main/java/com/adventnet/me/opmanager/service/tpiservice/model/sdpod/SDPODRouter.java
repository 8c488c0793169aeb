/*
 * Lists this category's fields as two parallel arrays: fields holds display labels and fieldKeys
 * the matching keys, paired by index, so "Status" at index 9 goes with "stringstatus". Both
 * getters return fixed-size List views backed by the arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODRouter implements SDPODCIField{
    
    public final String[] fields = { "IP Address", "DisplayName", "DNS Name", "System Description", "Vendor", "Type", "Uplink Dependency", "Monitoring Protocol", "Serial Number", "Status", "RAM Size"};
    public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "sysDescr", "vendorName", "type", "dependent", "protocol", "serialNumber", "stringstatus", "ramSize"};

    @Override
    public List getFieldKeys() {
        return Arrays.asList(fieldKeys);
    }

    @Override
    public List getFields() {
        return Arrays.asList(fields);
    }

}
