/*
 * Supplies the display labels and matching data keys for a cluster CI type, and reports that this
 * type has a parent category, held as a new SDPODServer instance.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

/**
 *
 *
 * SDPODNutanixCluster class is a wrapper for Nutanix Cluster fields in SDPOD API
 *
 */
public class SDPODNutanixCluster implements SDPODCIField {

    private final String[] fields
            = new String[]{
                "IP Address",
                "Display Name",
                "Total No Vms",
                "Type",
                "UUID",
                "No Of Disk",
                "No Of StorageContainer",
                "Monitored VMs",
                "AOS Version",
                "NCC Version",
                "Storage Capacity (GB)",
                "No Of Host",
                "Redundancy Factor"
            };

    /**
     * Kept the same length and order as fields, so a new label needs its key at the same index;
     * for example, "Storage Capacity (GB)" pairs with "STORAGECAPACITY".
     */
    public final String[] fieldKeys
            = new String[]{
                "ipAddress",
                "DISPLAYNAME",
                "NoOfVm",
                "type",
                "uuid",
                "NoOfDisk",
                "NoOfStorageContainer",
                "MonitoringVm",
                "AOSVERSION",
                "NCC_VERSION",
                "STORAGECAPACITY",
                "NoOfHost",
                "REDUNDANCYFACTOR"
            };
    /**
     * Each instance creates its own SDPODServer object, and hasParent returns true unconditionally
     * to match.
     */
    private Object parentCategory = new SDPODServer();

    public Object getParentCategory() {
        return parentCategory;
    }

    public boolean hasParent() {
        return true;
    }

    /**
     * The returned list is fixed-size and backed by the array.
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
