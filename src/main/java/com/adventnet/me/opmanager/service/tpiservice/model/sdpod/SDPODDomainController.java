/*
 * Supplies the display labels and matching data keys for domain controller CIs through
 * SDPODCIField. The two arrays are parallel: label i names the value found under key i, so any
 * edit must keep both in the same order.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODDomainController implements SDPODCIField{

    private final String[] fields = {"IP Address", "DisplayName", "DNS Name", "Type", "System Description", "Vendor", "Uplink Dependency", "Status", "Monitoring Protocol", "HardDisk Size", "RAM"};
    private final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type", "sysDescr", "vendorName", "dependent", "stringstatus", "protocol", "hardDiskSize", "ramSize"};
    
    @Override
    public List getFields() {
        List<String> list = Arrays.asList(fields);
        return list;
    }
    
    
    @Override
    public List getFieldKeys() {
        List<String> list = Arrays.asList(fieldKeys);
        return list;
    }
    
}
