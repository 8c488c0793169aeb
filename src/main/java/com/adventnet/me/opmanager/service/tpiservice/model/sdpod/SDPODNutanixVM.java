/*
 * Supplies the display labels and matching data keys for a virtual machine CI type, and names an
 * SDPODServer instance as its parent category.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODNutanixVM class is a wrapper for Nutanix VM fields in SDPOD API
 *
 */
public class SDPODNutanixVM implements SDPODCIField {

    private final String[] fields
            = new String[]{
                "IP Address",
                "Display Name",
                "Entity Name",
                "Is VM Controller",
                "Cluster Name",
                "OS NAME",
                "Host Name",
                "Power State",
                "Disk Capacity (GB)",
                "Memory Reserved capacity",
                "Memory (GB)",
                "vCPUs"
            };

    /**
     * Parallel to fields by index, with twelve entries each; for example, "Power State" pairs with
     * "VM_POWERSTATE".
     */
    public final String[] fieldKeys
            = new String[]{
                "ipAddress",
                "DISPLAYNAME",
                "ENTITYNAME",
                "ISCONTROLLERVM",
                "clusterName",
                "OS_NAME",
                "hostName",
                "VM_POWERSTATE",
                "DISKCAPACITY",
                "MEMRESERVEDCAPACITY",
                "MEMORYCAPACITY",
                "VCPUCOUNT"
            };
    /**
     * A fresh SDPODServer per instance, returned by getParentCategory; hasParent reports true to
     * match.
     */
    private Object parentCategory = new SDPODServer();

    public Object getParentCategory() {
        return parentCategory;
    }

    public boolean hasParent() {
        return true;
    }

    @Override
    public List getFields() {
        List<String> list = Arrays.asList(fields);
        return list;
    }

    /**
     * Arrays.asList gives a fixed-size view of the array, so add or remove throws
     * UnsupportedOperationException.
     */
    @Override
    public List getFieldKeys() {
        List<String> list = Arrays.asList(fieldKeys);
        return list;
    }
}
