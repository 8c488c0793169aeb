/*
 * Supplies the display labels and matching data keys for a server CI type, and names an
 * SDPODServer instance as its parent category.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODNutanixServer class is a wrapper for Nutanix Server fields in SDPOD API
 *
 */
public class SDPODNutanixServer implements SDPODCIField {

    private final String[] fields
            = new String[]{
                "IP Address",
                "Display Name",
                "Hypervisor",
                "Cluster Name",
                "Disk Capacity (GB)",
                "Total VMs",
                "Memory (GB)",
                "CPU Model",
                "CPU Cores",
                "UUID",
                "Total Disks"
            };

    /**
     * Parallel to fields by index; for example, "CPU Cores" at index 8 pairs with "NUMCPUCORES".
     * The array is public, so callers can read it directly as well as through getFieldKeys.
     */
    public final String[] fieldKeys
            = new String[]{
                "ipAddress",
                "DISPLAYNAME",
                "HYPERVISORDETAIL",
                "clusterName",
                "DISKCAPACITY",
                "TotalVms",
                "MEMORYCAPACITY",
                "CPUMODEL",
                "NUMCPUCORES",
                "uuid",
                "TotalDisks"
            };
    private Object parentCategory = new SDPODServer();

    public Object getParentCategory() {
        return parentCategory;
    }

    /**
     * Always true; getParentCategory never returns null, since the field is set at construction.
     */
    public boolean hasParent() {
        return true;
    }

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
