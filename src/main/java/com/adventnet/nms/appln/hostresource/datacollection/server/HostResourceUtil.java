/*
 * Loads a per-region XML definition of host monitoring, grouped by operating system, and serves
 * the commands, parse rules and protocol handlers built from it. getInstance keeps one object per
 * region ID in a static table. Building an object picks the XML path and calls initialize, which
 * parses the file and walks it through initializeAllRequiredList into lookup tables keyed by OS,
 * or by OS plus a category or process ID. The public getters read only those tables, and
 * reInitializeWithUpdatedXml rebuilds them from the file. getRemoteHostProperties is a separate
 * static helper that reads one host's connection details from the database.
 */
package com.adventnet.nms.appln.hostresource.datacollection.server;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.htmlparser.util.Translate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

public class HostResourceUtil {
	/**
	 * Default definition path; the region constructor may replace it before initialize reads it,
	 * and getProtocolNewInstance passes the same path on to each protocol handler.
	 */
	String xmlName = NmsUtil.AIM_ROOT+ File.separator+ "conf"+File.separator+"application"+File.separator+"HostResource.xml";
	private Document rootDoc = null;
	/**
	 * OS ID to a Properties of category ID to the shell command to run, with marker echoes added
	 * where appendParseIndex asks for them.
	 */
	private Hashtable osVsCatCmd = null;
	/**
	 * Key is OS ID plus "-" plus process ID, for example "Linux-P1"; the value is the Vector of
	 * SearchObjects built from that PROCESS element's children.
	 */
	private Hashtable osProVsSearchObjects = null;
	private Properties osVsProtocolClassName=null;
	private Properties osVsInitialCmd = null;
	private Properties osVsMaxSessions = null;
	/**
	 * Read by getProtocolClass before it creates a handler.
	 */
	private Hashtable protocolVsClassObj=null;
	/**
	 * Key is OS ID plus "-" plus category ID; the value is the Vector of EntityObjects parsed from
	 * that category element.
	 */
	private Hashtable entityObjects = null;
	/**
	 * Region ID to its instance, shared by every caller in the JVM, so each region's XML is parsed
	 * once unless reInitializeWithUpdatedXml is called.
	 */
	private static Hashtable instancesHt = new Hashtable();
	/**
	 * Replaces the XML command for the "Disk Utilization" category of the OS whose ID is "AIX"
	 * when the global setting am.aix.ignore.nfs.disks is on; it drops mounts whose type matches
	 * the awk pattern and runs df only on the rest.
	 */
	private static final String AIX_NFS_IGNORE_DISK_CMD = "mount | tail -n +3 | awk '$3 !~ /(procfs|smbfs|cifs|udf|nfs*|mvfs|zfs|cdrfs|iso9660)/' | awk {'print $1'} | xargs  df -Ik" ;
	/**
	 * Static map from category ID to the marker prefix wrapped around that category's command
	 * output; every instance's initialize writes the same pairs into it again.
	 */
	public static HashMap parseIdxForCatId=new HashMap();
	
	
	private HostResourceUtil()
	{
		initialize();
	}
	/**
	 * "Standalone" and a non-distributed setup both use the application conf path; otherwise each
	 * region reads its own file under conf/probe/<regionID>.
	 */
	private HostResourceUtil(String regionID)
	{
		if(regionID != null && regionID.equals("Standalone"))
		{
			xmlName = NmsUtil.AIM_ROOT+ File.separator+ "conf"+File.separator+"application"+File.separator+"HostResource.xml";
			
		}
		else if(!NmsWrapperUtil.isDistributed())
		{
	    		xmlName = NmsUtil.AIM_ROOT+ File.separator+ "conf"+File.separator+"application"+File.separator+"HostResource.xml";
	    	}
                else
                {	
	   		 xmlName = NmsUtil.AIM_ROOT+ File.separator+ "conf"+File.separator+"probe"+File.separator+regionID+File.separator+"conf"+File.separator+"application"+File.separator+"HostResource.xml";
		}
		initialize();
	}
	/**
	 * Creates and caches the instance on first use for a region ID; later calls return the same
	 * object, and the put simply stores it again.
	 */
	public static HostResourceUtil getInstance(String regionID)
	{
		HostResourceUtil hrUtil = (HostResourceUtil)instancesHt.get(regionID);
		if(hrUtil == null)
		{
			hrUtil = new HostResourceUtil(regionID);
		}
		instancesHt.put(regionID, hrUtil);
		return hrUtil;
	}
	public void reInitializeWithUpdatedXml(){
	    initialize();
	}
	
	/**
	 * Rebuilds every per-instance table from the XML file; the static marker map is refilled first
	 * so that appendParseIndex lookups made during the walk can find their prefixes.
	 */
	private void initialize() {
	    FileInputStream stream=null;
		try {
			parseIdxForCatId.put("CPU Utilization","CPUUTIL");
			parseIdxForCatId.put("CPU Core Utilization", "CPUCORE");
			parseIdxForCatId.put("Memory Utilization","MEMUTIL");
			parseIdxForCatId.put("Memory Utilization-MB","MEMUTIL");
			parseIdxForCatId.put("Disk Utilization","DISKUTIL");
			parseIdxForCatId.put("Disk Utilization NFS Ignored","DISKUTIL");
			parseIdxForCatId.put("Disk IO Stats","DISKIO");
			parseIdxForCatId.put("Process","PROC");
			parseIdxForCatId.put("Services","SERVICE");
			parseIdxForCatId.put("Services List","SERVICE");
			parseIdxForCatId.put("System Uptime","UPTIME");
			parseIdxForCatId.put("Inode Usage","INOUSA");
			parseIdxForCatId.put("Inode Usage NFS Ignored","INOUSA");
			parseIdxForCatId.put("System Load","SYSLOAD");
			parseIdxForCatId.put("Page Size","PAGESIZE");
			parseIdxForCatId.put("Page SizeKc","PAGESIZEKC");
			parseIdxForCatId.put("Physical Memory","PHYSMEM1");
			parseIdxForCatId.put("Physical Memory 2","PHYSMEM2");
			parseIdxForCatId.put("LPAR","LPAR");
			parseIdxForCatId.put("Page Space","PAGESPACE");
			parseIdxForCatId.put("Buffer Usage","BUFFUSAGE");
			parseIdxForCatId.put("Zone Server Utilization","ZONESERVUTIL");
			parseIdxForCatId.put("ThreadCount","THREADCOUNT");
			parseIdxForCatId.put("LinuxProcessCount","LINUXPROCESSCOUNT");
			parseIdxForCatId.put("LinuxZombieProcessCount","LINUXZOMBIEPROCESSCOUNT");
			parseIdxForCatId.put("Memory Utilization Extended","MEMUTILEXT");
			parseIdxForCatId.put("NTP Status","NTP");
			parseIdxForCatId.put("NTP Status-Chrony","NTP");
			parseIdxForCatId.put("NTP Sources-Chrony","NTPSOURCES");
			parseIdxForCatId.put("GPU Stats", "GPUSTATS");
			parseIdxForCatId.put("Current DateTime", "CURRDATETIME");
			parseIdxForCatId.put("Network State", "NETWORKSTATE");
			parseIdxForCatId.put("Kernel Statistics", "KERNELSTAT");
			parseIdxForCatId.put("Network Interface Utilization", "NETWORKINTUTIL");
			parseIdxForCatId.put("Virtual Machine Stats", "VIRTUALSTAT");
			parseIdxForCatId.put("AIXZombieProcessCount", "AIXZOMBIECOUNT");
			parseIdxForCatId.put("Network Interface Linux Json","NETWORKINTERFACEJSON");
			parseIdxForCatId.put("Network Interface Linux Text","NETWORKINTERFACETEXT");
			parseIdxForCatId.put("CPU Entitlement Usage","AIXCPUENTITLEMENT");
			parseIdxForCatId.put("vCPU Ent Capacity","VCPUENTITLEMENTCAPACITY");
			parseIdxForCatId.put("CPU Core Count","CPUCORECOUNT");
			parseIdxForCatId.put("Fibre Channel Status","FIBRECHANNELSTATUS");
			parseIdxForCatId.put("Errpt Log Monitoring", "ERRPTLOGMONITORING");
			parseIdxForCatId.put("Memory Utilization 1","MEMUTIL_1");
			parseIdxForCatId.put("Memory Utilization-MB 1","MEMUTIL_MB_1");
			parseIdxForCatId.put("AixProcessCount","AIXPROCESSCOUNT");
			parseIdxForCatId.put("Disk Errors","DISKERRORS");
			parseIdxForCatId.put("IP Address Status","IPADDRSTATUS");
			parseIdxForCatId.put("IPMP group status","IPMPGRPSTATUS");
			parseIdxForCatId.put("HBA Port Status","HBAPORTSTATUS");
			parseIdxForCatId.put("Multipathing Status","MULTIPATHINGSTATUS");
			parseIdxForCatId.put("Zpool Status","ZPOOLSTATUS");
			parseIdxForCatId.put("Memory Utilization Ext","MEMUTILEXT");
			parseIdxForCatId.put("Service Fault status","SVCSFAULT");
			parseIdxForCatId.put("System Fault status","SYSFAULT");
			parseIdxForCatId.put("Chassis status","CHASSISSTAT");
			parseIdxForCatId.put("Sensor status","SENSORSTATUS");
			parseIdxForCatId.put("Mailq Length","MAILQ");
			parseIdxForCatId.put("Disk Mirroring Status","DISKMIRROREDSTATUS");
			parseIdxForCatId.put("Disk Multipathing Status","DISKMULTIPATHSTATUS");

			// Fresh tables on each call, so a reload drops entries for OSes or categories that
			// were removed from the file.
			osVsProtocolClassName = new Properties();
		    protocolVsClassObj = new Hashtable();
		    osVsInitialCmd = new Properties();
		    osVsMaxSessions = new Properties();
		    entityObjects = new Hashtable();
		    osVsProtocolClassName=new Properties();
		    osVsCatCmd=new Hashtable();
		    osProVsSearchObjects=new Hashtable();
		    allCategory = new Hashtable();
		    
			File file = new File(xmlName);
			
			stream = new FileInputStream(file);
			InputSource input = new InputSource(stream);
			// The system ID gives the parser the file's own URL as the base for resolving any
			// relative references inside the document.
			input.setSystemId(file.toURL().toString());
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			
			ErrorHandler eh = new SAXErrorHandler();
            docBuilder.setErrorHandler(eh);
            
			// The document must be parsed before initializeAllRequiredList runs, because that
			// method reads rootDoc.
			rootDoc = docBuilder.parse(input);
			initializeAllRequiredList();
			AMLog.serverOut("HostResourceUtil :: initialize :: parseIdxForCatId = "+parseIdxForCatId);       
		} catch (Exception e) {
			AMLog.serverErr("HostResourceUtil :: initialize :: Problem in initializing HostResourceUtil");
		}
		finally{
			try{
				if(stream!=null) stream.close();
			}catch (Exception e) {
				
			}
		}
	}
	/**
	 * Same as getInstance("Standalone"), so both calls share one cached object.
	 */
	public static HostResourceUtil getInstance()
	{
		HostResourceUtil hrUtil = (HostResourceUtil)instancesHt.get("Standalone");
		if(hrUtil == null)
		{
			hrUtil = new HostResourceUtil("Standalone");
		}
		instancesHt.put("Standalone", hrUtil);
		return hrUtil;
	}
	private String getProtocolClassName(String os)
	{
		return osVsProtocolClassName.getProperty(os);
	}
	
	
	/**
	 * This method is for intialising the categorys for all available OS types. 
	 */
	private void initializeAllRequiredList() {
		// normalize merges adjacent text nodes; the loops below skip every non-element node, so
		// whitespace between tags is ignored.
		Element root = rootDoc.getDocumentElement();
		root.normalize();
		NodeList osTypes = root.getChildNodes();
		String osName = null;
		String protocolClass = null;
		String initialCmd = null;
		String maxSessions=null;
		Element osElement = null;
		// Each element child of the root is one OS entry, and its ID attribute is the key in every
		// per-OS table.
		for (int i = 0; i < osTypes.getLength(); i++) {
			Node osNode = osTypes.item(i);
			if (osNode.getNodeType() == Node.ELEMENT_NODE) {
				Properties catVsCmd = new Properties();
				osElement = (Element) osNode;
				// DOM getAttribute returns an empty string for an absent attribute, never null, so
				// an OS without initialCommand or maxSessions is still stored, with an empty
				// value.
				osName = osElement.getAttribute("ID");
				protocolClass = osElement.getAttribute("protocolClass");
				initialCmd= osElement.getAttribute("initialCommand");
				maxSessions= osElement.getAttribute("maxSessions");
				NodeList thisOSParams = osElement.getChildNodes();
				Hashtable hashCatId = new Hashtable();
				for (int k = 0; k < thisOSParams.getLength(); k++) {
					Node collectData = thisOSParams.item(k);
					if (collectData.getNodeType() == Node.ELEMENT_NODE) {

						Element categoryElement = (Element) collectData;
						// PROCESS elements feed the search-object tables, and all other elements
						// feed the category description table; both kinds then pass through the
						// command block below unless the tag is MONITOR-LOG.
						if(categoryElement.getTagName().equals("PROCESS"))
						{
							initializeProcessParams(categoryElement, osName,hashCatId);
						}else{

							formAllCategorys(categoryElement,osName,hashCatId);
						}
						if(!categoryElement.getTagName().equals("MONITOR-LOG")){
							String command = categoryElement.getAttribute("command");
							String categoryId = categoryElement.getAttribute("ID");
							String appendParseIndex = categoryElement.getAttribute("appendParseIndex");
							if(osName.equalsIgnoreCase("AIX") && categoryId.equalsIgnoreCase("Disk Utilization") && DBUtil.getGlobalConfigValueasBoolean("am.aix.ignore.nfs.disks")){
								command=AIX_NFS_IGNORE_DISK_CMD;
							}
							// A missing, blank or "false" value becomes "no"; the wrapping below
							// happens only for "yes" or "true", in any letter case.
							if(appendParseIndex == null || appendParseIndex.trim().length() == 0 || appendParseIndex.trim().equalsIgnoreCase("false")){
								appendParseIndex = "no";
							}
							// Example: category "CPU Utilization" with command C becomes "echo
							// CPUUTIL_CMD_OP_ST;C;echo CPUUTIL_CMD_OP_END", so its output can be
							// cut out of a combined run. A category ID with no marker keeps its
							// command unchanged.
							if(appendParseIndex.trim().equalsIgnoreCase("yes") || appendParseIndex.trim().equalsIgnoreCase("true"))
							{
								String parseIdx = (String)parseIdxForCatId.get(categoryId);
								if(parseIdx != null && parseIdx.length() > 0)
								{
									StringBuffer buff = new StringBuffer();
									buff.append("echo").append(" ");
									buff.append(parseIdx).append("_CMD_OP_ST").append(";");
									buff.append(command).append(";");
									buff.append("echo").append(" ");
									buff.append(parseIdx).append("_CMD_OP_END");			
									command = buff.toString();
								}
							}
							// A later element with the same ID under the same OS overwrites the
							// earlier command.
							catVsCmd.setProperty(categoryId, command);
							formEntityObjectWithThisCategory(categoryElement,osName);
						}


					}
				}
				// If two OS elements share an ID, the later one replaces the earlier one's entries
				// in this table and the tables below.
				allCategory.put(osName,hashCatId);
				osVsProtocolClassName.setProperty(osName, protocolClass);
				if(initialCmd!=null){
					osVsInitialCmd.setProperty(osName, initialCmd);
					initialCmd = null;
				}
				if(maxSessions!=null){
					osVsMaxSessions.setProperty(osName, maxSessions);
					maxSessions = null;
				}
				osVsCatCmd.put(osName, catVsCmd);
			}
		}
	}

	/**
	 * This method is for process related parse entities to the corresponding processObjects.
	 * 
	 * @param processTag - xml node which is representing processObject.
	 * @param osName - OS type.
	 * @param catHash 
	 */
	private void initializeProcessParams(Element processTag, String osName, Hashtable catHash) {
		// Every search element under this process shares the process ID, command and ignoreLines
		// value.
		String processId = processTag.getAttribute("ID");
		Vector searchObjectVector = new Vector();
		int ignoreLines = 0;
		String processCmd = processTag.getAttribute("command");
		try
		{
			if(processTag.getAttribute("ignoreLines") != null)
			{
				// An absent attribute gives an empty string, and parseInt then throws, so a
				// missing or non-numeric ignoreLines ends up as 1, not 0.
				ignoreLines = Integer.parseInt(processTag.getAttribute("ignoreLines"));
			}
		}catch(NumberFormatException nfe)
		{
			AMLog.serverErr("Number format Exception occured. Setting default value as 1 for ignoreLines attribute.");
			ignoreLines = 1;
		}
		Properties processProps = new Properties();
		String description = processTag.getAttribute("description");
		// Search IDs are stored in the same Properties as "description", so a search element with
		// the ID "description" would replace the process description.
		processProps.setProperty("description", description);
		NodeList searchList = processTag.getChildNodes();
		for (int i = 0; i < searchList.getLength(); i++) {
			Node searchNode = searchList.item(i);
			if (searchNode.getNodeType() == Node.ELEMENT_NODE) {
				Element searchElement = (Element) searchNode;
				SearchObject so = new SearchObject();
				so.setProcessId(processId);
				so.setIgnoreLines(ignoreLines);
				so.setCommand(processCmd);
				so.setSearchId(searchElement.getAttribute("ID"));
				so.setDescription(searchElement.getAttribute("description"));
				processProps.setProperty(so.getSearchId(), so
						.getDescription());
				try
				{
					if(searchElement.getAttribute("token") != null)
					{
						// As with ignoreLines, a missing or non-numeric token falls back to 1.
						so.setToken(Integer.parseInt(searchElement
								.getAttribute("token")));
					}
				}catch(NumberFormatException nfe)
				{
					AMLog.serverErr("Number format Exception occured. Setting default value as 1 for token attribute.");
					so.setToken(1);
				}
				String genEvent = searchElement.getAttribute("generateEvent");
				boolean isGenerate = false;
				if(genEvent != null)
				{
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// value leaves generateEvent false.
					isGenerate = Boolean.valueOf(genEvent).booleanValue();
					so.setGenerateEvent(isGenerate);
				}
				String severity = searchElement.getAttribute("severity");
				if(severity != null)
				{
					// A name the severity info does not know gives -1. The severity is then set
					// only when the search generates events, using the level the iterator reports
					// just before the highest.
					int sev = NmsWrapperUtil.getSeverityInfo().getValue(severity);
					if(sev != -1)
					{	
						so.setSeverity(sev);
					}
					else if(isGenerate)
					{
						SeverityIterator iter = NmsWrapperUtil.getSeverityInfo().getIterator();
						iter.moveToHighest();
						int sevty = iter.getPreviousCriticality();
						AMLog.serverOut("Severity not found. setting default severity : "+NmsWrapperUtil.getSeverityInfo().getName(sevty));
						so.setSeverity(sevty);
					}
				}
				String matchCriteria = searchElement.getAttribute("matchCriteria");
				if(matchCriteria != null)
				{
					// Match codes: equals 0, contains 1, startsWith 2, endsWith 3,
					// equalsIgnoreCase 4. Any other value, including an empty one, leaves the
					// SearchObject's own default.
					if(matchCriteria.equals("equals")) {
						so.setMatchCriteria(0);
					}
					else if(matchCriteria.equals("startsWith"))
					{
						so.setMatchCriteria(2);
					}
					else if(matchCriteria.equals("endsWith"))
					{
						so.setMatchCriteria(3);
					}
					else if(matchCriteria.equals("equalsIgnoreCase"))
					{
						so.setMatchCriteria(4);
					}
					else if(matchCriteria.equals("contains"))
					{
						so.setMatchCriteria(1);
					}
				}
				so.setMatchValue(searchElement.getAttribute("matchValue"));
				searchObjectVector.add(so);
			}
		}
		// The "Process:" prefix keeps process entries apart from category IDs in the same per-OS
		// description table.
		catHash.put("Process:"+processId, processProps);
		osProVsSearchObjects.put(osName+"-"+processId, searchObjectVector);
		// Process IDs are collected across all OSes, so isProcessId reports a match for an ID
		// defined under any OS.
		processIds.add(processId);
	}
	
	private Vector processIds=new Vector();
	
	/**
	 * This method is for getting search objects from the given list of {osName, processId} and search Ids List.
	 * 
	 * @param osName
	 * @param processId
	 * @param processList
	 * @return
	 */
	public Vector getSearchObjects(String osName, String processId, Vector processList)
	{
		Vector allProcess = (Vector)osProVsSearchObjects.get(osName+"-"+processId);
		Vector searchList = new Vector();
		for (Enumeration en = allProcess.elements(); en.hasMoreElements();)
		{
			SearchObject so = (SearchObject) en.nextElement();
			if(processList.contains(so.getSearchId()))
			{
				searchList.add(so);
			}
		}
		return searchList;
	}
	
	public boolean isProcessId(String  processId){
		return processIds.contains(processId);
	}
	
	
	/**
	 * This method is for forming entity objects for a given category under the given os. 
	 * 
	 * @param catElement
	 * @param osId
	 */
	private void formEntityObjectWithThisCategory(Element catElement,String osId){
		// Builds one EntityObject per element child of the category. The category-level parseAll
		// and ignoreLines values are copied into each one.
		String categoryId = catElement.getAttribute("ID");
		// parseAll is true only when the attribute reads "true" in any letter case.
		boolean parseAll = Boolean.valueOf(catElement.getAttribute("parseAll")).booleanValue();
		int linesToSkip =0;
		try
		{
			String tmpLinesToSkip = catElement.getAttribute("ignoreLines");
			if(tmpLinesToSkip != null && tmpLinesToSkip !="")
			{
				// A value that fails to parse is only printed, and linesToSkip stays 0.
				linesToSkip = Integer.parseInt(catElement.getAttribute("ignoreLines"));
			}
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		NodeList entityList = catElement.getChildNodes();
		Vector entityObjectsList = new Vector();
		for(int i=0; i<entityList.getLength();i++){
			Node entityNode = entityList.item(i);
			if (entityNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entityElement = (Element) entityNode;
				String entityId = entityElement.getAttribute("ID");
				EntityObject entityObj =null;
				if(entityId != null){
					// getAttribute never returns null, so an entity element with no ID attribute
					// still becomes an EntityObject with an empty ID.
					entityObj = new EntityObject(entityId,categoryId,parseAll);
					entityObj.setLinesToSkip(linesToSkip);
					String storeValue = entityElement.getAttribute("storeValue");
					if (storeValue != null) {
						entityObj.setStoreValue(storeValue);
					}

					String units = entityElement.getAttribute("units");
					if (units != null) {
						entityObj.setUnits(units);
					}

					String threshold = entityElement.getAttribute("threshold");
					if (threshold != null) {
						entityObj.setThresholdName(threshold);
					}

					String applyThresholdOver = entityElement.getAttribute("applyThresholdOver");
					if (applyThresholdOver != null) {
						entityObj.setApplyThresholdOver(applyThresholdOver);
					}
					
					// The severity name goes through the same lookup as search severities; if the
					// lookup throws, the error is logged and the entity keeps its default
					// severity.
					String severity = entityElement.getAttribute("severity");
					if (severity != null) {
						try
						{
							entityObj.setSeverity(NmsWrapperUtil.getSeverityInfo().getValue(severity));
						}catch(Exception e)
						{
							AMLog.serverErr("Exception in getting sevinfo"+e.getMessage());
						}
					} else {
						entityObj.setSeverity(NmsWrapperUtil.getSeverityInfo().getUnknown());
					}

					String comparePreValue = entityElement.getAttribute("comparePreValue");
					if (comparePreValue != null) {
						entityObj.setComparePreValue(Boolean.valueOf(comparePreValue).booleanValue());
					}

					String storeHistory = entityElement.getAttribute("storeHistory");
					if (storeHistory != null) {
						entityObj.setStoreHistory(Boolean.valueOf(storeHistory).booleanValue());
					}
					String description = entityElement.getAttribute("description");
					if(description != null)
					{
						entityObj.setDescription(description);
					}

					NodeList parseNodeList = entityElement.getChildNodes();

					// Each element child of an entity is a parse rule that names a value and gives
					// its line and token position in the command output.
					for (int j = 0; j < parseNodeList.getLength(); j++) {
						Node parseNode = parseNodeList.item(j);
						if (parseNode.getNodeType() == Node.ELEMENT_NODE) {
							Element parseElement = (Element) parseNode;
							String parseName = parseElement.getAttribute("name");
							boolean isEntityName = Boolean.valueOf(parseElement.getAttribute("isEntityName")).booleanValue();
							String lineStr = parseElement.getAttribute("line");
							String tokenStr=parseElement.getAttribute("token");
							if (parseName != null) {
								int line=-1;
								int token=-1;
								try
								{
									if(lineStr != null && lineStr !="")
									{
										line = Integer.parseInt(lineStr);
									}
									if(tokenStr != null && tokenStr != "")
									{
										token=Integer.parseInt(tokenStr);
									}
								}catch(NumberFormatException nfe)
								{
									AMLog.serverErr("Invalid Number for token or line in HostResourceUtil");
								}
								entityObj.addToAllLists(parseName,line,token);
								// Only the first rule marked isEntityName sets the entity name and
								// token; later ones are logged and ignored.
								if(isEntityName){
									if(entityObj.getEntityName() != null)
									{
										AMLog.serverOut("Already the entity name is setted. Existing name : "+entityObj.getEntityName()+" Current trying name is : "+parseName);
									}
									else
									{
										entityObj.setEntityName(parseName);
										entityObj.setEntityToken(token);
									}
								}
    							}
							// Child elements of a rule attach options to that rule's name:
							// expression, ignoreCharsFrom, or both.
							NodeList optionNodeList = parseElement.getChildNodes();
							for (int k = 0; k < optionNodeList.getLength(); k++) {
								Node optionNode = optionNodeList.item(k);
								if (optionNode.getNodeType() == Node.ELEMENT_NODE) {
									Element optionElement = (Element) optionNode;
									String expression = optionElement.getAttribute("expression");
									String ignoreCharsFrom = optionElement.getAttribute("ignoreCharsFrom");
									if(expression != null && expression !="")
									{
										entityObj.setParseOption(parseName, "expression", expression);
									}
									if(ignoreCharsFrom != null && ignoreCharsFrom !="")
									{
										entityObj.setParseOption(parseName, "ignoreCharsFrom", ignoreCharsFrom);
									}
								}
							}
						}
					}
					entityObjectsList.add(entityObj);	
				}
			}
		}
		// A category ID repeated under the same OS replaces the earlier entity list.
		entityObjects.put(osId+"-"+categoryId, entityObjectsList);
	}
	
	/**
	 * This method is for forming hashtable which is categorys(ex:cpuutil,process,service...etc) for 
	 * common for all operatingsystems. 
	 */
	private Hashtable allCategory=new Hashtable();
	/**
	 * Adds one entry to the OS's description table, keyed by category ID, with only the category's
	 * description in it.
	 */
	private void formAllCategorys(Element catEle, String osName,Hashtable osHash){
		
		Properties props=new Properties();
		props.setProperty("description", catEle.getAttribute("description"));
		osHash.put(catEle.getAttribute("ID"), props);
		
	}
	/**
	 * This method is giving all category objects
	 * @return
	 */
	public Hashtable getCategorys(){
		// Returns the live table, keyed by OS ID, of category and process descriptions; callers
		// that change it change this instance's data.
		return allCategory;	
	}
	public String getUnitForEntity(String os,String category, String entityId)
	{
		// The OS and category pair must have been loaded, or entityList is null and the loop
		// throws.
		Vector entityList = (Vector)entityObjects.get(os+"-"+category);
		for (Enumeration en = entityList.elements(); en.hasMoreElements();)
		{
			EntityObject entity = (EntityObject)en.nextElement();
			// Prefix match, first in XML order: an entityId of "Disk1" matches an entity whose ID
			// is "Disk". An entity with an empty ID matches every input.
			if(entityId.startsWith(entity.getEntityId()))
			{
				return entity.getUnits();
			}
		}
		return null;
	}
	
	/**
	 * This is for getting all the commands mapped with the corresponding categoryId's. 
	 * 
	 * @param os
	 * @return
	 */
	public Properties getCategoryIdVsCmdForOs(String os)
	{
		// Returns the stored Properties object itself, or null for an OS that was not loaded.
		return (Properties)osVsCatCmd.get(os);
	}
	/**
	 * This is for getting all the commands mapped with the corresponding categoryId's, for every OS. 
	 * 
	 * @return
	 */
	public Hashtable getCategoryIdVsCmd()
	{
		return osVsCatCmd;
	}
	
	/**
	 * This is for getting entity objects list which are belong to a particular OS and CategoryId.
	 * 
	 * @param os
	 * @param categoryId
	 * @return
	 */
	public Vector getEntitiyObjectsForOsAndCategory(String os,String categoryId)
	{
		return (Vector)entityObjects.get(os+"-"+categoryId);
	}
	
	
	/**
         * 
         * This is for getting the initialcommand
         *
         * @param os
         * @return string
         */
	public String getInitialCommand(String os)
        {
                return osVsInitialCmd.getProperty(os);
        }
	/*
         * 
         * This is for getting the max sessions
         *
         * @param os
         * @return string
         */
	public String getMaxSessions(String os)
	{
		return osVsMaxSessions.getProperty(os);
	}
	/**
	 * This method is for getting java class which is used for collecting info from remote machine. 
	 * 
	 * @param os
	 * @return
	 */
	public PerformDataCollectionIfc getProtocolClass(String os){
		// Null for an OS with no loaded entry. An OS entry without a protocolClass attribute holds
		// an empty string, and creating a class from that name fails inside
		// getProtocolNewInstance.
		String className=getProtocolClassName(os);
		if(className==null) return null;
		// Looks in protocolVsClassObj first and creates a new handler only when the class name is
		// not found there.
		PerformDataCollectionIfc pdc=(PerformDataCollectionIfc)protocolVsClassObj.get(className);
		if(pdc!=null){
			return pdc;
		}else{			
			return getProtocolNewInstance(className);
		}
	}
	
	
	/**
	 * This method is for creating new class instance and initialise it by giving xml file. 
	 * 
	 * @param className
	 * @return
	 */
	private PerformDataCollectionIfc getProtocolNewInstance(String className){
		PerformDataCollectionIfc pfdc=null;
		try{
        	// The class must have a public no-argument constructor and implement
        	// PerformDataCollectionIfc. The handler is then given this instance's XML path under
        	// the key "XmlFile".
        	pfdc = (PerformDataCollectionIfc) (Class.forName(className)).newInstance();
            Properties props=new Properties();
            props.setProperty("XmlFile", xmlName);
            pfdc.initialize(props);
        }catch(Exception e){
        	// If loading or creating the class fails, null is returned. If only initialize throws,
        	// the handler already created is still returned, uninitialized.
        	e.printStackTrace();
        }
        return pfdc;
    }
	
	/**
	 * Reads the host row for one resource ID. Any exception is logged at debug level, and whatever
	 * properties were gathered by then are returned, possibly none.
	 */
	public static Properties getRemoteHostProperties(long resourceId){
			Properties hostProps = new Properties();
			
			ResultSet rs=null;
			String targetAddress="";
			String userName="";
			String password="";
			String privateKey="";
			String passphrase="";
			String prompt="";
			String port="";
			String mode="";
			String monitorType="";
			String monitoringmode="";
			try{
				String snmpCommunity="";
				// Joins the host's credentials, its managed-object name and type, and its
				// host-info settings. PASSWORD and SNMPCOMMUNITY are read through the DBQueryUtil
				// expressions.
				String hostdetails="select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT,"+DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY")+" as SNMPCOMMUNITY,m.TYPE,LOGINPROMPT,PASSWORDPROMPT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID="+resourceId;
				rs = AMConnectionPool.executeQueryStmt(hostdetails);
                // Only the first matching row is used; with no row the properties stay empty and
                // the key-based branch below is skipped, because snmpCommunity is still empty.
                if(rs.next()) {
                     targetAddress = rs.getString("RESOURCENAME");
                     hostProps.put("targetAddress", targetAddress);
                    userName = rs.getString("USERNAME");
                    hostProps.put("userName", userName);
                    password = rs.getString("PASSWORD");
                     hostProps.put("password", password);
                    mode = rs.getString("MODE");
                    hostProps.put("MODE", mode);
                    snmpCommunity=rs.getString("SNMPCOMMUNITY");
				 // The prompt is HTML-entity decoded only when SecurityUtil accepts it; otherwise
				 // an empty prompt is stored.
				 if(SecurityUtil.isValid(rs.getString("PROMPT"))){
				    prompt = Translate.decode(rs.getString("PROMPT"));
				 }
				    hostProps.put("prompt", prompt);
				    port = rs.getString("TELNETPORT");
				    hostProps.put("port", port);
				    monitorType = rs.getString("TYPE");
				    hostProps.put("monitorType", monitorType);
				}
			 	// key based SSH: the stored password is the key's passphrase
			 	if((snmpCommunity.isEmpty() == false) && ("keyBasedAuth".equals(snmpCommunity)))  {
			 		monitoringmode="SSH_KEY";
			        hostProps.put("SNMPCOMMUNITY", snmpCommunity);
			        passphrase=password;
					// The private key is looked up by the same resource ID and stored next to the
					// passphrase.
					privateKey =  SSHKeyHandlerUtil.getSSHkeyForScriptHostID(resourceId);
				 	hostProps.put("privateKey", privateKey);
			    	hostProps.put("password", passphrase);
			        }
			   
		}catch(Exception exc){
			AMLog.debug("SSHKeyHandlerUtil : getRemoteHostProperties : Exception while fetching the remote host properties for resourceid : "+resourceId+" with error "+exc.getMessage());	
		}finally
		{
			// Runs on success and on failure, so the result set is always handed back to the pool.
			AMConnectionPool.closeResultSet(rs);
		}
		return hostProps;
	}	
}
