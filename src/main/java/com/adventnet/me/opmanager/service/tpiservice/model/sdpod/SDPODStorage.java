/*
 * Names the eleven fields offered for this category as label and key arrays paired by index, such
 * as "HardDisk Size" at index 9 with "hardDiskSize". Unlike the server list, it has no display
 * name or status entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODStorage implements SDPODCIField{
    
        private final String[] fields  = { "IP Address" ,"DNS Name" , "Type", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol", "Service Tag", "Serial Number","HardDisk Size", "RAM Size"};	// NO I18N
	public final String[] fieldKeys = {"ipAddress", "dnsName", "type", "sysDescr","vendorName" ,"dependent", "protocol", "serviceTag", "serialNumber","hardDiskSize", "ramSize"};
        
        @Override
        public List getFields()	{
		return Arrays.asList(fields);
	}
        
        @Override
        public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}
    
}
