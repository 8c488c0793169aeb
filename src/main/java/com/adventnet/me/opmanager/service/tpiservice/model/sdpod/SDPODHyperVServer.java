/*
 * Lists ten Hyper-V server CI labels and the ten keys that match them by index, served through
 * SDPODCIField. The two arrays must be edited together so each label keeps its key.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODHyperVServer implements SDPODCIField{

    private final String[] fields = {"Entity Name", "Vendor", "Version", "Hardware Vendor", "Logical Processors", "Number of NICs", "CPU Cores", "CPU Model", "Average CPU Speed(MHZ)", "Power State"};
    public final String[] fieldKeys = {"ENTITYNAME", "VENDORNAME", "VERSION", "HARDWAREVENDOR", "NUMOFLOGICALPROCESSORS", "NUMOFNICS", "CPUCORES", "CPUMODEL", "AVGCPUSPEEDMHZ", "POWERSTATE"};
    private Object parentCategory = new SDPODServer();
    
    @Override
    public List getFieldKeys() {
        List<String> list = Arrays.asList(fieldKeys);
        return list;
    }

    
    @Override
    public List getFields() {
        List<String> list = Arrays.asList(fields);
        return list; 
    }
    
}
