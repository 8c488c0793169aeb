/*
 * Names the twelve fields offered for this category as label and key arrays paired by index. The
 * first eight keys are camelCase and the last four upper-case, such as "Product Description" at
 * index 10 paired with "PRODUCT_DESC". Both getters return fixed-size List views.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODTapeLibrary implements SDPODCIField{
    
        private final String[] fields  = {   "IP Address"  , "DNS Name" , "Type", "System Description", "Vendor",
                                    "Uplink Dependency", "Monitoring Protocol",
                                    "Service Tag", "Manufacturer","Model","Product Description",  "Serial Number"};	// NO I18N
	public final String[] fieldKeys = {"ipAddress", "dnsName",  "type", "sysDescr","vendorName" ,
                                    "dependent", "protocol", "serviceTag", "MANUFACTURER", "MODEL", "PRODUCT_DESC", "SERIAL_NO"};
        
        @Override
        public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}

	@Override
	public List getFields()	{
		return Arrays.asList(fields);
	}
    
}
