/*
 * Supplies the fixed display labels and data keys for a RAID CI type.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODRaid class is a wrapper for RAID fields in SDPOD API
 *
 */
public class SDPODRaid implements SDPODCIField {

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
                "Manufacturer",
                "Product Description",
                "Serial Number"
            };

    /**
     * Parallel to fields by index, with eleven entries each. The first eight keys match the
     * printer list, while the last three use upper-case keys, such as "SERIAL_NO" for "Serial
     * Number".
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
                "MANUFACTURER",
                "PRODUCT_DESC",
                "SERIAL_NO"
            };

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so adding to it throws
     * UnsupportedOperationException.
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
