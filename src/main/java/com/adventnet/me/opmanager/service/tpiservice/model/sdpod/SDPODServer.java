/*
 * Names the thirteen fields offered for this category. fields holds display labels and fieldKeys
 * the matching keys at the same index, for example "Manufacturer" at index 5 with
 * "HW_MANUFACTURER". The getters wrap the arrays in fixed-size List views.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODServer implements SDPODCIField{
    
    private final String[] fields  = { "IP Address", "DisplayName", "DNS Name", "Type", "System Description", "Manufacturer", "Uplink Dependency", "Monitoring Protocol", "Service Tag", "Serial Number", "Status", "HardDisk Size", "RAM Size"};	// NO I18N
    public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type", "sysDescr", "HW_MANUFACTURER", "dependent", "protocol", "serviceTag", "serialNumber", "stringstatus", "hardDiskSize", "ramSize"};
    
    @Override
    public List getFields()	{
        return Arrays.asList(fields);
    }
    
    @Override
    public List getFieldKeys() {
        return Arrays.asList(fieldKeys);
    }
    
}
