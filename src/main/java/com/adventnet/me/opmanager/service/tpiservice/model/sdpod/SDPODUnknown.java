/*
 * Names nine fields as label and key arrays paired by index, such as "Uplink Dependency" at index
 * 6 with "dependent". The getters return fixed-size List views backed by the arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODUnknown implements SDPODCIField{
    
    private final String[] fields = { "IP Address", "Display Name","DNS Name","Type", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol", "Status"};
    public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type",  "sysDescr", "vendorName", "dependent", "protocol", "stringstatus"};

    @Override
    public List getFieldKeys() {
      return Arrays.asList(fieldKeys);
    }

    @Override
    public List getFields() {
    return Arrays.asList(fields);
    }
    
}
