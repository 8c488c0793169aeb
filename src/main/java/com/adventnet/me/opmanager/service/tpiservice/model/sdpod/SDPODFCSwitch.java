/*
 * Gives FC switch CIs eleven display labels and eleven keys in matching order, so a label and its
 * source key share an index. Adding a field means appending to both arrays at the same position.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODFCSwitch implements SDPODCIField{

    private final String[] fields = {"IP Address", "DNS Name", "Type", "System Description", "Vendor", "Uplink Dependency", "Monitoring Protocol", "Service Tag", "Manufacturer", "Product Description", "Serial Number"};
    public final String[] fieldKeys = {"ipAddress", "dnsName", "type", "sysDescr", "vendorName", "dependent", "protocol", "serviceTag", "MANUFACTURER", "PRODUCT_DESC", "SERIAL_NO"};
    
    
    @Override
    public List getFieldKeys() {
        // Arrays.asList returns a fixed-size view backed by the array, so set() through it changes
        // this instance's keys.
        List<String> list = Arrays.asList(fieldKeys);
        return list;
    }
    
    @Override
    public List getFields() {
        List<String> list = Arrays.asList(fields);
        return list;
    }
    
}
