/*
 * Supplies the fixed display labels and matching data keys for a load balancer CI type.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODLoadBalancer class is a wrapper for Load Balancer fields in SDPOD API
 *
 */
public class SDPODLoadBalancer implements SDPODCIField {

    private final String[] fields
            = new String[]{
                "IP Address",
                "DNS Name",
                "Type",
                "System Description",
                "Vendor",
                "Uplink Dependency",
                "Monitoring Protocol"
            };

    /**
     * Same length and order as fields, so fields[i] labels fieldKeys[i]; for example, "Uplink
     * Dependency" pairs with "dependent".
     */
    private final String[] fieldKeys
            = new String[]{
                "ipAddress",
                "dnsName",
                "type",
                "sysDescr",
                "vendorName",
                "dependent",
                "protocol"
            };

    /**
     * Arrays.asList wraps the array without copying, so the list is fixed-size and set() writes
     * through to the array.
     */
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
