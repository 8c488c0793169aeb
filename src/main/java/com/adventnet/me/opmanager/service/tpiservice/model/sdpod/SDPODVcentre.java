/*
 * Names seven fields as label and key arrays paired by index, matching the first seven pairs of
 * the VM field list, such as "Power State" at index 4 with "VM_POWERSTATE". The getters return
 * fixed-size List views of the arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODVcentre implements SDPODCIField{

    private final String[] fields  = { "Entity Name" ,"UUID", "Host", "vCenter Server",
                                            "Power State", "Connection State", "CPU speed"
                                           }; 	// NO I18N
	public final String[] fieldKeys = {"ENTITYNAME", "UUID","HOSTNAME", "VCENTERNAME",
                                            "VM_POWERSTATE", "VM_CONNECTIONSTATE", "MAX_CPU_MHZ"};
    private Object parentCategory = new SDPODServer();
    
    @Override
    public List getFields()	{
		return Arrays.asList(fields);
	}
        
        @Override
        public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}
    
}
