/*
 * Turns one collection's command outputs for a host into attribute maps, each keyed either by the
 * resource id or by a managed-object id, and writes them all in one batch with the collection
 * time. The update method reads the resource type, name, id, collection time and mode from the
 * properties, then runs the section collectors in a fixed order, each adding to the shared
 * infosToDB map. Scalar sections (system, OS, memory, firmware, page space, volume group, and
 * processors on AIX) merge into the single map stored under the resource id, so a later section
 * overwrites any same-named key from an earlier one. List sections (processors elsewhere, network
 * adapters, printers, physical and logical volume groups) resolve one managed object per parsed
 * row through HostUtil, store the row under that object's id, then call deleteMODetails with the
 * id list fetched before the loop. Each collector catches its own exceptions, so a failing section
 * does not stop the ones after it.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The attribute-name arrays (sysAttrbs, osAttrbs, procAttrbs, netInterAttrbs, prntAttrbs and the
 * volume group arrays) and the hyphen placeholder are not declared here, so they come from the
 * inherited type.
 */
public class HostConfInfoUpdate extends HostConfInfoGeneric{
	
	public HostConfInfoUpdate(){
		
	}
	
	/**
	 * The properties must carry a numeric dcTime. A missing or non-numeric value prints a stack
	 * trace and returns before anything is logged or stored. A null or empty cmdOutputs also
	 * returns without any database write.
	 */
	public void update(Properties hostProps, HashMap cmdOutputs){
		String resourceType = hostProps.getProperty("resourceType");
		String resourceName = hostProps.getProperty("resourceName");
		String resourceId	= hostProps.getProperty("resourceId");
		String dcTime		= hostProps.getProperty("dcTime");
		String mode			= hostProps.getProperty("MODE");
		long colltime = 0;
		try{
			colltime = Long.parseLong(dcTime);
		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}
		AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId +"    command outputs: "+cmdOutputs);
		if(cmdOutputs==null||cmdOutputs.size()==0){
			return;
		}
		// Keys are either the resource id or a managed-object id turned into a string. Values are
		// attribute-name to value maps, and the whole map goes to the database in one call.
		HashMap<String, HashMap<String,String>> infosToDB = new HashMap<String, HashMap<String,String>>();
		
		// The order matters for the shared resource-id map: a key set by an earlier section is
		// replaced if a later one, such as memory's putAll, writes the same key.
		getSystemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getOSInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getProcInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
		getNetAdapInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
		getPrinterInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
		getMemInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getFirmwareInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getPageSpaceInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getVolumeGroupInfo(resourceType, resourceId, mode, cmdOutputs, infosToDB);
		getPhysicalVolumeGroupInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);
		getLogicalVolumeGroupInfo(resourceType, resourceName, resourceId, mode, cmdOutputs, infosToDB);

		// The database write happens only here, once, after every collector has run, using the
		// parsed collection time for all rows.
		DBUtil.insertHostConfigurationDetails(infosToDB, colltime);
	}

	/**
	 * The resource-id map is created only for AIX here, whereas the page space and firmware
	 * collectors create it for every type even when nothing gets parsed.
	 */
	private void getVolumeGroupInfo(String resourceType, String resourceId, String mode, HashMap cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB) {
		try{
			if("AIX".equalsIgnoreCase(resourceType)){
				HostConfSysInfoParser volumeGroupInfoParser = new HostConfSysInfoParser();
				HashMap<String,String> volumeGroupInfos = infosToDB.get(resourceId);
				if(volumeGroupInfos==null){
					volumeGroupInfos = new HashMap<String, String>();
					infosToDB.put(resourceId, volumeGroupInfos);
				}
				volumeGroupInfoParser.parseAIXVolumeGroupInfo(resourceType, mode, cmdOutputs, volumeGroupInfos);
				AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    volume group Info: "+volumeGroupInfos);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * For types other than AIX this only makes sure the resource-id map exists and logs its
	 * current contents.
	 */
	private void getPageSpaceInfo(String resourceType, String resourceId, String mode, HashMap cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB) {
		try{
			HostConfSysInfoParser pagespaceInfoParser = new HostConfSysInfoParser();
			HashMap<String,String> pagespaceInfos = infosToDB.get(resourceId);
			if(pagespaceInfos==null){
				pagespaceInfos = new HashMap<String, String>();
				infosToDB.put(resourceId, pagespaceInfos);
			}
			if("AIX".equalsIgnoreCase(resourceType)){
				pagespaceInfoParser.parseAIXPagespaceInfo(resourceType, mode, cmdOutputs, pagespaceInfos);
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Page Space Info: "+pagespaceInfos);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as page space: only AIX output is parsed, into the shared resource-id map.
	 */
	public void getFirmwareInfo(String resourceType, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB) {
		try{
			HostConfSysInfoParser firmareInfoParser = new HostConfSysInfoParser();
			HashMap<String,String> firmwareInfos = infosToDB.get(resourceId);
			if(firmwareInfos==null){
				firmwareInfos = new HashMap<String, String>();
				infosToDB.put(resourceId, firmwareInfos);
			}
			if("AIX".equalsIgnoreCase(resourceType)){
				firmareInfoParser.parseAIXFirmwareInfo(resourceType, mode, cmdOutputs, firmwareInfos);
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Firmware Info: "+firmwareInfos);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * AIX, and SUN when the mode is not SNMP, have dedicated parsers that fill the map directly.
	 * Every other type builds a positional array whose slot i pairs with sysAttrbs[i].
	 */
	public void getSystemInfo(String resourceType, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB) {
        String[] parsedValues;
		try{
			HostConfSysInfoParser sysInfoParser = new HostConfSysInfoParser();
			HashMap<String,String> sysInfos = infosToDB.get(resourceId);
			if(sysInfos==null){
				sysInfos = new HashMap<String, String>();
				infosToDB.put(resourceId, sysInfos);
			}
			if("AIX".equalsIgnoreCase(resourceType)){
				sysInfoParser.parseAIXSystemInfo(resourceType, mode, cmdOutputs, sysInfos);
			}else if("SUN".equalsIgnoreCase(resourceType) && !"SNMP".equalsIgnoreCase(mode)){
				sysInfoParser.parseSUNSystemInfo(resourceType, mode, cmdOutputs, sysInfos);
			}else{
				// Slots 1, 2, 4, 7 and 8 (manufacturer, model, BIOS version, uptime, serial
				// number) use type-aware parsers. The other filled slots use the generic
				// index-based lookup. Slots 9 to 13 are null and are therefore never stored.
				parsedValues = new String[]{sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 0),
						sysInfoParser.parseSysManufacValue(resourceType, mode, cmdOutputs),
						sysInfoParser.parseSysModelValue(resourceType, mode, cmdOutputs),
						sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 3),
						sysInfoParser.parseSysBiosVersion(resourceType, mode, cmdOutputs),
						sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 5),
						sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 6),
						sysInfoParser.parseUptimeValue(resourceType, mode, cmdOutputs),
						sysInfoParser.parseSerialNumberValue(resourceType, mode, cmdOutputs),
						null, null, null, null, null,
					sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 14),
					sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 15),
					sysInfoParser.parseAttributeValue(sysAttrbs, cmdOutputs, 16)
				};
				
				// Discard serial number output that is only an error message
				if(parsedValues[8] != null && !parsedValues[8].equals(hyphen) && "Linux".equalsIgnoreCase(resourceType)){
					// The match is case-insensitive because the value is lowercased first. Setting
					// the slot to hyphen makes the copy loop below skip it, so no serial number
					// key is written.
					String lowerSN = parsedValues[8].toLowerCase();
					if(lowerSN.contains("permission denied") || lowerSN.contains("command not found")){
						parsedValues[8] = hyphen;
					}
				}
				// A slot is stored only if its index exists in sysAttrbs and it is neither null
				// nor hyphen. For example, if sysAttrbs held 15 names, slots 15 and 16 would be
				// dropped.
				for(int i=0;i<parsedValues.length;i++){
					if(i<sysAttrbs.length&&parsedValues[i]!=null&&!parsedValues[i].equals(hyphen)){
						sysInfos.put(sysAttrbs[i], parsedValues[i]);
					}
				}
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    System Info: "+sysInfos);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The non-AIX, non-SUN path parses nine values first and then stores each one under
	 * osAttrbs[0] to osAttrbs[8] in that order. Hyphen marks a value as absent, so it is not
	 * stored.
	 */
	public void getOSInfo(String resourceType,String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfOSInfoParser parser = new HostConfOSInfoParser();
			HashMap<String,String> osInfos = infosToDB.get(resourceId);
			if(osInfos==null){
				osInfos = new HashMap<String,String>();
				infosToDB.put(resourceId, osInfos);
			}
			if("AIX".equalsIgnoreCase(resourceType)){
				parser.parseAIXOSInfo(resourceType, mode, cmdOutputs, osInfos);
			}else if("SUN".equalsIgnoreCase(resourceType) && !"SNMP".equalsIgnoreCase(mode)){
				parser.parseSUNOSInfo(resourceType, mode, cmdOutputs, osInfos);
			}else{
				String osName = parser.parseOSNameValue(resourceType, mode, cmdOutputs);
				String osVer = parser.parseOSVerValue(resourceType, mode, cmdOutputs);
				String osRel = parser.parseOSRelValue(resourceType, mode, cmdOutputs);
				String osManu = parser.parseOSManuValue(resourceType, mode, cmdOutputs);
				String osInsDate = parser.parseOSInsDateValue(resourceType, mode, cmdOutputs);
				String regUser = parser.parseRegUserValue(resourceType, mode, cmdOutputs);
				String winDir = parser.parseWinDirValue(resourceType, mode, cmdOutputs);
				String osLang = parser.parseOsLangValue(resourceType, mode, cmdOutputs);
				String proID = parser.parseProIDValue(resourceType, mode, cmdOutputs);
				if(!osName.equals(hyphen)){
					osInfos.put(osAttrbs[0],osName);
				}
				if(!osVer.equals(hyphen)){
					osInfos.put(osAttrbs[1],osVer);
				}
				if(!osRel.equals(hyphen)){
					osInfos.put(osAttrbs[2],osRel);
				}
				if(!osManu.equals(hyphen)){
					osInfos.put(osAttrbs[3],osManu);
				}
				if(!osInsDate.equals(hyphen)){
					osInfos.put(osAttrbs[4],osInsDate);
				}
				if(!regUser.equals(hyphen)){
					osInfos.put(osAttrbs[5],regUser);
				}
				if(!winDir.equals(hyphen)){
					osInfos.put(osAttrbs[6],winDir);
				}
				if(!osLang.equals(hyphen)){
					osInfos.put(osAttrbs[7],osLang);
				}
				if(!proID.equals(hyphen)){
					osInfos.put(osAttrbs[8],proID);
				}
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    OS Info: "+osInfos);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * On AIX the processor data is merged into the resource-id map and the method returns,
	 * skipping logging and managed-object handling. Other types get one managed object per CPU
	 * row.
	 */
	public void getProcInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfProcInfoParser parser = new HostConfProcInfoParser();
			HashMap<String, String> aixProcInfos = infosToDB.get(resourceId);
			if("AIX".equalsIgnoreCase(resourceType)){
				if(aixProcInfos==null){
					aixProcInfos = new HashMap<String, String>();
					infosToDB.put(resourceId, aixProcInfos);
				}
				parser.parseAIXProcInfo(resourceType, mode, cmdOutputs, aixProcInfos);
				return;
			}
			ArrayList<HashMap<String,String>> cpuInfos = parser.parseCPUInfo(resourceType, mode, cmdOutputs);
			if(cpuInfos==null||cpuInfos.size()==0){
				return;
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Processor Infos: "+cpuInfos);
			// textdispIdx is the position of the marker that separates the numerically ordered
			// CPUs from the text-named ones. It stays -1 when no text names exist or no order was
			// built.
			int textdispIdx = -1;
			String moType = "HOST_CONF_PROC";
			ArrayList<String> displayOrder = getCpuDisplayId(cpuInfos);
			if(displayOrder != null && displayOrder.size() > 0){
				textdispIdx = displayOrder.indexOf("###TextDispStart###");
			}
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    displayOrder: "+displayOrder);
			ArrayList procMOIds = HostUtil.getMODetails(resourceName, moType);
			for(int i=0;i<cpuInfos.size();i++){
				HashMap<String,String> hmap = cpuInfos.get(i);
				String moName = hmap.get(procAttrbs[0]);
				String displayName = null;
				if(displayOrder != null && displayOrder.size() > 0){
					int idx = displayOrder.indexOf(moName);
					// Only names found at or before the marker are renamed to their position. For
					// example, with numeric ids 3 and 7 the order is [CPU<sep>3, CPU<sep>7], so
					// the row named CPU<sep>7 becomes CPU<sep>1. Text-named rows sit after the
					// marker and keep their names.
					if((textdispIdx == -1 || idx <= textdispIdx) && idx != -1){
						displayName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+idx;
					}
				}
				if(displayName != null){
					hmap.put(procAttrbs[0], displayName);
				}
				// The original name and the display name both go to getMOId. The row, which may
				// now hold the display name, is stored under the returned id.
				int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, procMOIds, displayName ,false);
				infosToDB.put(moId+"", hmap);
			}
			// Runs after every row has been resolved, using the list fetched before the loop.
			HostUtil.deleteMODetails(resourceId, procMOIds, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * One managed object per parsed adapter, named by the netInterAttrbs[0] value. An empty parse
	 * returns before the existing objects are fetched or passed to deleteMODetails.
	 */
	public void getNetAdapInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfNetAdapInfoParser parser = new HostConfNetAdapInfoParser();
			ArrayList<HashMap<String,String>> netInfos = parser.parseNetAdapInfo(resourceType, mode, cmdOutputs);
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Network Interface Info: "+netInfos);
			if(netInfos==null||netInfos.size()==0){
				return;
			}
			String moType = "HOST_CONF_NET";
			ArrayList netAdapMOIds = HostUtil.getMODetails(resourceName, moType);
			
			for(int i=0;i<netInfos.size();i++){
				HashMap<String,String> hmap = netInfos.get(i);
				String moName = hmap.get(netInterAttrbs[0]);
				int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, netAdapMOIds, false);
				infosToDB.put(moId+"", hmap);
			}
			HostUtil.deleteMODetails(resourceId, netAdapMOIds, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same flow as network adapters, keyed by the prntAttrbs[0] value of each printer row.
	 */
	public void getPrinterInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfPrinterInfoParser parser = new HostConfPrinterInfoParser();
			ArrayList<HashMap<String,String>> prntInfos = parser.parsePrinterInfo(resourceType, mode, cmdOutputs);
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Printer Information: "+prntInfos);
			if(prntInfos==null||prntInfos.size()==0){
				return;
			}
			String moType = "HOST_CONF_PRNT";
			ArrayList printerMOIds = HostUtil.getMODetails(resourceName, moType);
			
			for(int i=0;i<prntInfos.size();i++){
				HashMap<String,String> hmap = prntInfos.get(i);
				String moName = hmap.get(prntAttrbs[0]);
				int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, printerMOIds, false);
				infosToDB.put(moId+"", hmap);
			}
			HostUtil.deleteMODetails(resourceId, printerMOIds, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The parsed memory map is merged with putAll into the shared resource-id map, replacing any
	 * same-named keys set by earlier sections.
	 */
	public void getMemInfo(String resourceType, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfMemInfoParser memInfoParser = new HostConfMemInfoParser();
			HashMap<String,String> memOutputs = memInfoParser.parseMemInfo(resourceType, mode, cmdOutputs);
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Memory Information: "+memOutputs);
			HashMap<String,String> memInfos = infosToDB.get(resourceId);	
			if(memInfos==null){
				memInfos = new HashMap<String,String>();
				infosToDB.put(resourceId, memInfos);
			}
			memInfos.putAll(memOutputs);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the display order for CPUs. The text after the last separator is parsed as an int; if
	 * there is no separator, lastIndexOf gives -1 and the whole id is parsed. Numeric ids are
	 * deduplicated, sorted and rebuilt as CPU<sep>n, so CPU<sep>07 turns into CPU<sep>7. Ids that
	 * are not numeric keep their full text and are sorted case-insensitively after the marker. For
	 * example, ids ending 2, 0 and x give [CPU<sep>0, CPU<sep>2, marker, the id ending x].
	 */
	private static ArrayList<String> getCpuDisplayId(ArrayList<HashMap<String,String>> cpuInfos){
		TreeSet<Integer> sortedCoreCpuId = new TreeSet<Integer>(); 
		TreeSet<String> cpuWithText = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER); 
		for(int i=0;i<cpuInfos.size();i++){
			HashMap<String,String> hmap = cpuInfos.get(i);
			String cpuId = hmap.get("CONF_CPU_ID");
			String strId = cpuId.substring(cpuId.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1);
			try{
				int id = Integer.parseInt(strId);
				sortedCoreCpuId.add(new Integer(id));
			}catch(Exception ex){
				// Non-numeric ids are listed after the numeric ones
				cpuWithText.add(cpuId);
			}
		}
		ArrayList<String> returnList = new ArrayList<String>();
		Iterator<Integer> itr = sortedCoreCpuId.iterator();
		while(itr.hasNext()){
			String coreName = "CPU"+HostAttrbOutputParser.cpuCoreSeparator+itr.next();
			returnList.add(coreName);
		}
		// The marker is added only when text ids exist, which is why getProcInfo treats a -1
		// marker index as all-numeric.
		if(cpuWithText.size() > 0){
			returnList.add("###TextDispStart###");
			returnList.addAll(cpuWithText);
		}
		sortedCoreCpuId = null;
		return returnList;
	}

	/**
	 * One managed object per physical volume group row, named by the physicalVolumeGrpAttrbs[0]
	 * value. An empty parse leaves existing objects untouched.
	 */
	public void getPhysicalVolumeGroupInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfSysInfoParser parser = new HostConfSysInfoParser();
			ArrayList<HashMap<String,String>> physicalVolumeGroupInfos = parser.parsePhysicalVolumeGroupInfo(resourceType, mode, cmdOutputs);
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Physical Volume Group Information: "+physicalVolumeGroupInfos);
			if(physicalVolumeGroupInfos==null||physicalVolumeGroupInfos.size()==0){
				return;
			}

			String moType = "HOST_CONF_PHYSICAL_VOLUME_GROUP";
			ArrayList phyVolumeMOIds = HostUtil.getMODetails(resourceName, moType);
			for(int i=0;i<physicalVolumeGroupInfos.size();i++) {
				HashMap<String,String> hmap = physicalVolumeGroupInfos.get(i);
				String moName = hmap.get(physicalVolumeGrpAttrbs[0]);
				int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, phyVolumeMOIds, false);
				infosToDB.put(moId+"", hmap);
			}
			HostUtil.deleteMODetails(resourceId, phyVolumeMOIds, false);


		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Same flow for logical volume groups, named by the logicalVolumeGrpAttrbs[0] value of each
	 * row.
	 */
	public void getLogicalVolumeGroupInfo(String resourceType, String resourceName, String resourceId, String mode, HashMap<String,Vector<String>> cmdOutputs, HashMap<String,HashMap<String,String>> infosToDB){
		try{
			HostConfSysInfoParser parser = new HostConfSysInfoParser();
			ArrayList<HashMap<String,String>> logicalVolumeGroupInfos = parser.parseLogicalVolumeGroupInfo(resourceType, mode, cmdOutputs);
			AMLog.serverOut("Server Configuration Info: Resource Id: "+ resourceId + "    Physical Volume Group Information: "+logicalVolumeGroupInfos);
			if(logicalVolumeGroupInfos==null||logicalVolumeGroupInfos.size()==0){
				return;
			}

			String moType = "HOST_CONF_LOGICAL_VOLUME_GROUP";
			ArrayList logicalVolumeMOIds = HostUtil.getMODetails(resourceName, moType);
			for(int i=0;i<logicalVolumeGroupInfos.size();i++) {
				HashMap<String,String> hmap = logicalVolumeGroupInfos.get(i);
				String moName = hmap.get(logicalVolumeGrpAttrbs[0]);
				int moId = HostUtil.getMOId(resourceId, resourceName, moType, moName, logicalVolumeMOIds, false);
				infosToDB.put(moId+"", hmap);
			}
			HostUtil.deleteMODetails(resourceId, logicalVolumeMOIds, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
