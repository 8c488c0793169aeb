/*
 * Default label and key set, held in public static arrays shared by every instance and open to
 * direct reads by other code. FIELDS and FIELDKEYS are parallel, seventeen entries each, paired by
 * index.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODGeneral implements SDPODCIField {

    public static final String[] FIELDS = {"MAC Address", "Vendor", "Operating System", "Model", "IP Address", "DisplayName", "DNS Name", "Type", "System Description", "Manufacturer", "Uplink Dependency","Monitoring Protocol", "Service Tag", "Serial Number", "Status", "HardDisk Size", "RAM Size"};
    public static final String[] FIELDKEYS = {"macaddress", "vendorName", "HW_OS", "HW_MODEL", "ipAddress", "displayName", "dnsName", "type", "sysDescr", "HW_MANUFACTURER", "dependent", "protocol", "HW_SERVICETAG", "HW_SERIALNUMBER", "stringstatus", "hardDiskSize", "ramSize"};
            
    @Override
    public List getFieldKeys() {
        // The list is backed by the shared static array, so a set() on it changes the keys seen by
        // every instance.
        return Arrays.asList(FIELDKEYS);
    }

    @Override
    public List getFields() {
        return Arrays.asList(FIELDS);
    }
}
