/*
 * Supplies the fixed display labels and their data keys for a printer CI type.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODPrinter class is a wrapper for Printer fields in SDPOD API
 *
 */
public class SDPODPrinter implements SDPODCIField {

    private final String[] fields
            = new String[]{
                "IP Address",
                "DNS Name",
                "Type",
                "System Description",
                "Vendor",
                "Uplink Dependency",
                "Monitoring Protocol",
                "Service Tag",
                "Serial Number"
            };

    /**
     * Parallel to fields by index, with nine entries each. The last two, serviceTag and
     * serialNumber, follow the seven keys shared with the load balancer list.
     */
    public final String[] fieldKeys
            = new String[]{
                "ipAddress",
                "dnsName",
                "type",
                "sysDescr",
                "vendorName",
                "dependent",
                "protocol",
                "serviceTag",
                "serialNumber"
            };

    /**
     * A fixed-size view of the array; a write through set() changes the array itself.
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
