/*
 * Describes Hyper-V VM CIs with eleven labels and eleven index-matched keys. Each instance also
 * holds its own SDPODServer as a parent category, exposed through getParentCategory, and hasParent
 * reports that link.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODHyperVVM implements SDPODCIField {

    private final String[] fields = {"Entity Name", "Host Name", "OS Name", "Power State", "No of CPU", "No of VDisks", "No Of NIC", "Memory", "Memory reservation(MB)", "CPU Limit(MHz)", "CPU Reservation(MHz)"};
    public final String[] fieldKeys = {"ENTITYNAME", "HOSTNAME", "OSNAME", "POWERSTATE", "NUMOFVCPUS", "NUMOFVDISKS", "NUMOFNICS", "MEMCAPACITYMB", "MEMRESERVATIONMB", "CPULIMITMHZ", "CPURESERVATIONMHZ"};
    private Object parentCategory = new SDPODServer();

    public Object getParentCategory() {
        return parentCategory;
    }

    
    /**
     * Returns a constant true; this class does not check whether the parent is set.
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
