/*
 * Names the twelve fields offered for this category as label and upper-case key arrays paired by
 * index. For example, "CPU speed" at index 6 goes with "MAX_CPU_MHZ" and "Memory" at index 8 with
 * "MAX_MEMORY_MB". Both getters return fixed-size List views backed by the arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODVMwareVM implements SDPODCIField{


        
        private final String[] fields  = {   "Entity Name" ,"UUID", "Host", "vCenter Server",
                                            "Power State", "Connection State", "CPU speed",
                                            "Memory Overhead", "Memory", "CPU", "Operating System", "OS Version" };	// NO I18N

	public final String[] fieldKeys = {"ENTITYNAME", "UUID","HOSTNAME", "VCENTERNAME",
                                            "VM_POWERSTATE", "VM_CONNECTIONSTATE", "MAX_CPU_MHZ",
                                            "MEM_OVERHEAD_MB", "MAX_MEMORY_MB",  "NUM_VCPU", "HW_OS", "HW_OSVERSION"};
	        @Override
        public List getFields()	{
		return Arrays.asList(fields);
	}
        
        @Override
        public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}

    
}
