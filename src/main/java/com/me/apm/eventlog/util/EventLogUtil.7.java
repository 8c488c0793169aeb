package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.WMIUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventLogUtil {

	public List getEventsAsList(Properties hostProps, long intervalinsec, HashMap<String, ArrayList> mappedRules) {
		List rows = new ArrayList();

		try {
			String username = "", password=""; //No I18N
			String osType = "";//No I18N
			Vector toReturn=new Vector();
			String host = hostProps.getProperty("targetAddress");
			String resourcetype=hostProps.getProperty("resourceType");
			WMIDataCollector wdc = new WMIDataCollector();
			// Credentials are sent only for remote hosts. A local host keeps the empty username
			// and password.
			if (!wdc.isResourceLocalHost(host)) {
				username = hostProps.getProperty("userName");
				password = hostProps.getProperty("password");
				
			}
			int timeout = 180;
			int numberOfEvents = 500;
			boolean powerShellEnabled = false;
			try { 
				// TIMEOUT must be stored as an Integer object. A missing value or a String fails
				// the cast or unboxing, which is logged, and the 180 second default is kept.
				timeout = (Integer)hostProps.get("TIMEOUT"); // get the timeout specified for the resource  
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// A missing or non-numeric setting leaves 500 events per poll without logging
			// anything.
			try {
				numberOfEvents = Integer.parseInt(DBUtil.getGlobalConfigValue("am.windows.eventlogs.count.per.polling"));
			} catch (Exception e) {
			}
			try {
				powerShellEnabled = DBUtil.getGlobalConfigValueasBoolean("am.windows.eventlogs.enable.powershell");
			} catch (Exception e) {
			}
			String scriptfile="event.vbs";

			// The PowerShell script is used only when it is enabled globally and the resource type
			// is not in Constants.psnotspported. Otherwise the VBScript runs.
			if(powerShellEnabled && !Constants.psnotspported.contains(resourcetype)){
				scriptfile="event.ps1";
			}

			Vector attrcolumns = new Vector();
			Vector args = new Vector();
			// The script reads its arguments by position: the interval in seconds, the quoted log
			// file list, the event count, then kerberos_status only when that property is set.
			args.add(String.valueOf(intervalinsec));

			Set<String> logfiles = mappedRules.keySet();
			Iterator<String> logfileitr = logfiles.iterator(); 
			StringBuffer logfilelist=new StringBuffer();
			while (logfileitr .hasNext()) { 
				logfilelist.append(logfileitr.next()+",");
			}
			// The joined list drops its trailing comma and is wrapped in quotes so the script gets
			// it as one argument. For example, keys Application and System give
			// "Application,System". The order follows the map's key iteration. mappedRules must
			// hold at least one log file; with none, substring(0, -1) throws and the outer catch
			// returns null.
			args.add("\""+logfilelist.substring(0, logfilelist.length()-1) +"\"");
			args.add(String.valueOf(numberOfEvents));
			if (hostProps.getProperty("kerberos_status") != null) {
            	String kerberosStatus=hostProps.getProperty("kerberos_status");
            	args.add(kerberosStatus);
            }
			WMIUtil wmiUtil=new WMIUtil();
			rows = wmiUtil.getOutputAsCSV(host, username, password, args, timeout, scriptfile);
			if(rows != null && rows.size() > 0){
				rows = filterAndDetectErrors(rows, wmiUtil, host);
			}
			if (wmiUtil.errorMessage != null && !wmiUtil.errorMessage.isEmpty()) {
				AMLog.serverOut("EventLogUtil:getEventsAsList:: Error while collecting event logs for host: "
						+ host + " :: Error is: " + wmiUtil.errorMessage);
				if(rows == null){
					rows = new ArrayList();
				}
				// The error entry is put at index 0 so callers see it before any rows. rows may
				// already be empty here, because filterAndDetectErrors discards everything once it
				// finds an error line.
				rows.add(0, "EventLogError#"+wmiUtil.errorMessage);
			}
			return rows;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Only the first five rows are checked for a leading "Error #" value. When one is found, its
	 * text goes into wmiUtil.errorMessage and an empty list is returned. Rows must be String[];
	 * any other element type is caught and the rows are returned unchanged.
	 */
	private List filterAndDetectErrors(List rows, WMIUtil wmiUtil, String host) {
		
		if(rows == null || rows.size() == 0){
			return rows;
		}
		try {
			for (int i = 0; i < Math.min(5, rows.size()); i++) {
				String[] row = (String[]) rows.get(i);
				if(row == null || row.length == 0){
					continue;
				}
				String firstColumn = String.valueOf(row[0]).trim();
				if (firstColumn.startsWith("Error #")) 
				{
					wmiUtil.errorMessage = firstColumn;
					return new ArrayList();
				}

			}
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;

	}


	/**
	 * Splits on "val:" into at least seven fields. For example, "System val:7036 val:src val:cat
	 * val:usr val:4 val:t val:msg" gives an 8-element vector whose first element is "system".
	 * Fewer than seven fields make the indexing throw, and null is returned. If the description
	 * itself contains "val:", only the part before it is kept.
	 */
	public Vector toVector(String event){
		try{
			Vector toreturn=new Vector();
			String[] arr=event.split("val:");//No I18N

			String logFileName=arr[0].trim();

			// change the logfile name to lowercase.
			logFileName = logFileName.toLowerCase();

			String eventID=arr[1].trim();
			String source = arr[2].trim();
			String category = arr[3].trim();
			String user = arr[4].trim();
			String eventType=(arr[5]).trim();

			String collectiontime=arr[6].trim();
			StringBuffer Description=new StringBuffer();
			try{
				if(arr.length > 7){
					Description=Description.append(arr[7].trim());
				}
				else{
					Description=Description.append("");
				}

			}catch(Exception ex){
				Description=Description.append(" ");
			}

			toreturn.add(logFileName);
			toreturn.add(eventID);
			toreturn.add(source);
			toreturn.add(category);
			toreturn.add(user);
			toreturn.add(eventType);
			toreturn.add(collectiontime);
			toreturn.add(Description.toString());
			return toreturn;
		}
		catch(Exception ex){
			AMLog.debug("Error in converting to vector" +event);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Groups rules as {log type, event id} string pairs, for example
	 * [["1","5"],["1","7"],["2","3"]] gives {1=[5,7], 2=[3]}. Null or empty input returns null. A
	 * non-numeric entry stops the loop and returns the groups built so far.
	 */
	public static HashMap<Integer, ArrayList<Integer>> groupEventsByLogType(ArrayList allConfiguredRules) {

		HashMap<Integer, ArrayList<Integer>> events = null;

		if (allConfiguredRules == null || allConfiguredRules.size() == 0) {
			return events;
		}
		try {
			events = new HashMap<Integer, ArrayList<Integer>>();

			for (int i = 0; i < allConfiguredRules.size(); i++) {

				ArrayList al = (ArrayList)allConfiguredRules.get(i);
				if (al == null || al.size() == 0) 
					continue;

				int logFileType = Integer.parseInt((String)al.get(0));

				ArrayList<Integer> alist = events.get(logFileType);
				if (alist == null) {
					alist = new ArrayList<Integer>();
					events.put(logFileType, alist);
				}
				alist.add(Integer.parseInt((String)al.get(1)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return events;
	}
	public static void mapScalarandTabularattributes(String wmifile,String montype,boolean createeventlogs) 
	throws Exception
	{

		// These monitor types never create event log rules, whatever the caller passes.
		if(montype.equals("LyncServer") || montype.equals("BizTalkServer")||montype.equals("ActiveDirectory")||montype.equals("NetworkPolicyServer")){
			createeventlogs=false;
		}
		HashMap WMIQueryClassDetails = new HashMap();
		HashMap<String, HashMap<String, String>> propValueConversion = new HashMap<String, HashMap<String, String>>();
		HashMap classConds = new HashMap();
		HashMap classProp = new HashMap();
		// The path is relative to the working directory. If the file is missing, nothing is cached
		// and no error is raised.
		String fileName="."+File.separator+"conf"+File.separator+"WMIConfigurations"+File.separator+wmifile;// No i18n
		String servicetable=null;
		HashMap<String,ArrayList> eventlogs= new HashMap<String, ArrayList>();
		HashMap rulenames= new HashMap();
		StringBuffer xmlerror= new StringBuffer();
		HashMap<String,StringBuilder> versionclassmap = new HashMap<String, StringBuilder>();
		try { 
			DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false,false,false,false);
			File file = new File(fileName);	  
			if(file.exists()) 
			{
				Document doc = db.parse(file);
				Element rootElement = doc.getDocumentElement();
				NodeList nameSpaceList = rootElement.getElementsByTagName("NAMESPACE");
				int nameSpaceLength = nameSpaceList.getLength();
				for(int i=0;i<nameSpaceLength;i++)
				{
					Element currentNamespace = (Element)nameSpaceList.item(i);
					String path = currentNamespace.getAttribute("PATH");
					NodeList classNode = currentNamespace.getElementsByTagName("CLASS");
					for(int j = 0; j < classNode.getLength(); j++)
					{
						Element currentClass = (Element)classNode.item(j);
						String classId = currentClass.getAttribute("ID");
						String className = currentClass.getAttribute("NAME");
						HashMap classDetails = new HashMap();
						classDetails.put("Namespace",path);
						classDetails.put("Version",currentClass.getAttribute("APPVERSION"));
						classDetails.put("Group",currentClass.getAttribute("GROUP"));	  
						classDetails.put("ClassId",classId);	  
						classDetails.put("Classname",className);	  
						classDetails.put("AltClassname",currentClass.getAttribute("ALTERNATECLASS"));
						NodeList classProperty = currentClass.getElementsByTagName("PROPERTY");
						ArrayList<String> columns= new ArrayList<String>();
						ArrayList<String> wmiClassProperty = new ArrayList<String>();
						int classPropLength = classProperty.getLength();
						for(int k=0;k<classPropLength;k++)
						{
							Element childNode = (Element)classProperty.item(k);
							String name = childNode.getAttribute("NAME");
							String mappingName = childNode.getAttribute("MAPPINGNAME");
							columns.add(mappingName);
							wmiClassProperty.add(name);
							NodeList propertyValueConverison = childNode.getElementsByTagName("VALUE");
							if(propertyValueConverison.getLength() > 0)
							{
								HashMap<String, String> actvsdes = new HashMap<String, String>();
								for(int p=0; p<propertyValueConverison.getLength(); p++){
									Element valueNode = (Element)propertyValueConverison.item(p);
									String actualValue = valueNode.getAttribute("ACTUALVALUE");
									String desiredValue = valueNode.getAttribute("DESIREDVALUE");
									actvsdes.put(actualValue, desiredValue);
								}
								// Conversion maps are keyed by class ID and mapping name, for
								// example "5_Status".
								propValueConversion.put((classId+"_"+mappingName), actvsdes);
							}
						}
						NodeList classConditions=currentClass.getElementsByTagName("CONDITION");
						if(classConditions != null && classConditions.getLength()>0)
						{
							// Only the first CONDITION element of a class is used. Conditions are
							// keyed by class name, not by ID.
							Element condition = (Element)classConditions.item(0);
							String value = condition.getAttribute("VALUE");
							classConds.put(className, value);
						}
						// Columns are cached per monitor type and class ID, in the same order as
						// the PROPERTY elements.
						AMAttributesCache.setWMIClassAttributes(montype+"_"+classId,columns);
						classDetails.put("Classproperty",wmiClassProperty.toString());
						WMIQueryClassDetails.put(classId,classDetails);
					}            
				}            
				AMAttributesCache.setWMIQueryClassDetails(montype,WMIQueryClassDetails);
				AMAttributesCache.setWMIPropValueConversion(montype,propValueConversion);
				AMAttributesCache.setWMIClassConditions(montype,classConds);

				rootElement.normalize();
				NodeList classlist = doc.getElementsByTagName("CLASS");
				int length = classlist.getLength();
				HashSet<String> scalartables = new HashSet<String>();
				HashSet<String> tabulartables = new HashSet<String>();
				for(int i=0;i<length;i++)
				{
					Node node = classlist.item(i);
					NamedNodeMap attributes = node.getAttributes();
					Node group = attributes.getNamedItem("GROUP");
					String tableid = attributes.getNamedItem("ID").getNodeValue();
					Node version=attributes.getNamedItem("VERSION");
					if(version !=null){
						// VERSION is comma separated. Each version collects class IDs with a
						// trailing comma; VERSION="a,b" on class 5 maps both a and b to "5,".
						String[] versionstoapply = version.getNodeValue().split(",");
						for(String vers : versionstoapply){
							if(versionclassmap.containsKey(vers)){
								StringBuilder classids   =  versionclassmap.get(vers);
								classids.append(tableid+",");
							}else{
								StringBuilder classids   =  new StringBuilder();
								classids.append(tableid+",");
								versionclassmap.put(vers, classids);
							}
						}
					}
					if(group != null)
					{
						scalartables.add(tableid);
					}
					else
					{
						tabulartables.add(tableid);
						ArrayList<String> wmiattributes = new ArrayList<String>();
						NodeList propertylist = node.getChildNodes();
						for(int j=0; j<propertylist.getLength(); j++)
						{
							Node property = propertylist.item(j);
							if(property != null && property.toString().trim().length()>0)
							{
								NamedNodeMap propattributes = property.getAttributes();
								Node mappingname = propattributes.getNamedItem("MAPPINGNAME");
								if(mappingname != null)
								{
									String mappedcolumn = mappingname.getNodeValue();
									wmiattributes.add(mappedcolumn);
								}	
							}
						}
					}	  
				}
				NodeList servicelist = rootElement.getElementsByTagName("SERVICES");//getting id for service table if services exists
				if(servicelist != null && servicelist.getLength()> 0)
				{
					Node servicenode = servicelist.item(0);
					NamedNodeMap attrs = servicenode.getAttributes();
					servicetable=attrs.getNamedItem("ID").getNodeValue();
				}
				if(createeventlogs){	
					HashMap<String, String> eventidmap = new HashMap<String, String>();
					NodeList eventLogslist = rootElement.getElementsByTagName("EVENTLOGS");
					int eventlogssize=eventLogslist.getLength();
					if(eventlogssize >0 ){
						for(int i=0;i<eventLogslist.getLength();i++)
						{


							Element eventLog = (Element)eventLogslist.item(i);
							// A missing LogFile is recorded as an error. Its rules would otherwise
							// be grouped under an empty log file name.
							String logfile=(eventLog.getAttributes().getNamedItem("LogFile")!=null)?eventLog.getAttributes().getNamedItem("LogFile").getNodeValue():"";
							if(logfile==null || logfile.trim().length() ==0){
								xmlerror.append(" logfile Missing in EVENTLOGS Tag |");
							}
							if(eventLog !=null){
								NodeList eventlist = eventLog.getElementsByTagName("EVENT");
								for(int k=0;k<eventlist.getLength();k++)
								{

									Element eventnode = (Element)eventlist.item(k);

									Hashtable<String, String> eventLogRuleDetails = getEventLogRuleDetails(eventnode);
									if(eventLogRuleDetails == null || eventLogRuleDetails.size()==0){
										xmlerror.append(" Event Log Rule Details are missing");
									}	

									String rulename=eventLogRuleDetails.get("RULENAME");
									if("-1".equals(rulename) || rulename==null){
										xmlerror.append(" RULENAME Tag is missing for an Event |");
									}
									String eventid=eventLogRuleDetails.get("EVENTID");
									if("-1".equals(eventid) || eventid==null){
										xmlerror.append(" EVENTID Tag is missing for an Event |");
									}

									ArrayList logdetails = new ArrayList();
									String source=eventLogRuleDetails.get("SOURCE");
									String category=eventLogRuleDetails.get("CATEGORY");
									String username=eventLogRuleDetails.get("USERNAME");
									String eventtype=eventLogRuleDetails.get("EVENTTYPE");//0 or 1,2,3
									String discription=eventLogRuleDetails.get("DISCRIPTION");
									String severity=eventLogRuleDetails.get("SEVERITY");

									// Validating the SOURCE, CATEGORY, USERNAME, EVENTTYPE, DESCRIPTION, SEVERITY attribute values  in  EVENT Tag
									if(!isValid(source)){
										source="-1";
									}
									if(!isValid(category)){
										category="-1";
									}
									if(!isValid(username)){
										username="-1";
									}
									if(!isValid(eventtype)){
										eventtype="0";
									}
									if(!isValid(discription)){
										discription="-1";
									}
									if(!isValid(severity)){
										severity="1";
									}

									// forming ruleDetails arraylist for each rule(event) of each Event Logs file
									String matchcount=eventLogRuleDetails.get("MATCHCOUNT");
									String clearevent=eventLogRuleDetails.get("CLEAREVENT");
									String clearType=eventLogRuleDetails.get("CLEARTYPE");
									String isMsgRegex=eventLogRuleDetails.get("ISMESSAGEREGEX");
									String matchRules=eventLogRuleDetails.get("MATCHRULES");
									String logTime=eventLogRuleDetails.get("LOGTIME");
									String logEndTime=eventLogRuleDetails.get("LOG_ENDTIME");
									String cleareventsource=eventLogRuleDetails.get("CLEAREVENTSOURCE");
									String cleareventcategory=eventLogRuleDetails.get("CLEAREVENTCATEGORY");
									String cleareventusername=eventLogRuleDetails.get("CLEAREVENTUSERNAME");
									String pollstoretry=eventLogRuleDetails.get("ALARMCOUNT");
									String clearpollscount =eventLogRuleDetails.get("CLEARCOUNT");
									
									// Validating the MATCHCOUNT, CLEAREVENT, CLEARTYPE, MATCHRULES, ISMESSAGEREGEX attribute values  in  EVENT Tag
									if(!isValid(matchcount)){// default value if matchcount is empty
										matchcount="1";
									}
									// This check runs on the raw values, before the defaults below
									// fill both fields in.
									if(isValid(clearevent) && isValid(clearpollscount)){
										xmlerror.append("| EVENT TAG Attributes cannot contain both CLEAREVENT Attribute and CLEARCOUNT Attribute");
									}
									if(!isValid(clearevent)){// default value if clearevent is empty
										clearevent="-1";
									}
									if(!isValid(clearType)){// default value CLEARTYPE is empty
										clearType="0";
									}
									if(!isValid(isMsgRegex)){// default value of ISMESSAGEREGEX is empty
										isMsgRegex="0";
									}
									if(!isValid(matchRules)){// default value MATCHRULES is empty
										matchRules="1";
									}
									if(!isValid(logTime)){
										logTime="";
									}
									if(!isValid(logEndTime)){
										logEndTime="";
									}
									if(!isValid(clearpollscount)){//default value for CLEARCOUNT is empty
										clearpollscount="1";
									}
									if(!isValid(pollstoretry)){// default value for retry intrval is empty
										pollstoretry="1";
									}

									// logdetails is positional and has 25 entries. Index 8 (ETYPE)
									// holds "-1" here and is replaced by the rule type in
									// createEventLogRules, so this order must not change.
									logdetails.add(rulename);// RULENAME
									logdetails.add(eventid);
									logdetails.add(source);
									logdetails.add(category);
									logdetails.add(username);
									logdetails.add(eventtype);
									logdetails.add(discription);
									logdetails.add(severity);
									logdetails.add("-1");// ETYPE
									logdetails.add("1");// ENABLED
									logdetails.add("WindowsEventLogs");// SUBTYPE
									logdetails.add("1");// THRESHOLD
									logdetails.add(clearType);
									logdetails.add(clearpollscount);// CLEAR THRESHOLD
									logdetails.add(matchcount);
									logdetails.add(pollstoretry);
									logdetails.add("-1");// ALARMMESSAGE
									logdetails.add(clearevent);
									logdetails.add(isMsgRegex);
									logdetails.add(matchRules);
									logdetails.add(logTime);
									logdetails.add(logEndTime);
									logdetails.add(cleareventsource);
									logdetails.add(cleareventcategory);
									logdetails.add(cleareventusername);
									
									// adding the rule details into hash map corresponding to its log file
									if(eventlogs.containsKey(logfile)){
										ArrayList events=eventlogs.get(logfile);
										events.add(logdetails);
									}
									else{
										ArrayList events= new ArrayList();
										events.add(logdetails);
										eventlogs.put(logfile,events);
									}
								}	
							}
						}
					}
					else{
						// A file without EVENTLOGS disables the WMI configuration rows of this
						// monitor type.
						AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set ENABLED='NO' where MONTYPE='"+montype+"'");// No I18N
					}
					// All EVENT problems are collected first, so a single bad entry stops rule
					// creation for the whole file. The exception is caught below and only printed.
					if(xmlerror.toString().length()>0){
						throw new Exception("Error while parsing configuration file " +fileName+" :\n Error is "+xmlerror);
					}
					/**
					 * creates event log rules for each log file
					 */
					createEventLogRules(montype,eventlogs);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first child of the first matching tag, or "-1" when the tag is
	 * absent, has no children, or lookup fails.
	 */
	public static String getTagvalue(Element element,String tagname){
		try{
			NodeList rulename = element.getElementsByTagName(tagname);
			if(rulename != null && rulename.getLength()>0){
				NodeList subList = rulename.item(0).getChildNodes();
				if(subList != null && subList.getLength() >0){
					return subList.item(0).getNodeValue();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "-1";
	}
	/**
	 * One rule type is created per log file and stamped into every rule of that file. A rule is
	 * added only when checkforRuleName accepts its name. Each added rule is then linked to the
	 * monitor type's health ID.
	 */
	public static void createEventLogRules(String montype,HashMap<String, ArrayList> eventlogs ){

		ResultSet rs=null;
		try{
			String healthid= AMAttributesCache.getHealthId(montype);
			Set<String> keys = eventlogs.keySet();
			Iterator<String> it = keys.iterator();
			String logFilename="";
			int ruletype=-1;
			while(it.hasNext()){
				logFilename = it.next();
				int[] returnval=createRuleType("EventLogs", logFilename);// No I18N
				ruletype=returnval[1];
				ArrayList logs=eventlogs.get(logFilename);
				Iterator eventlogit = logs.iterator();
				while(eventlogit.hasNext()){
					ArrayList logdetails = (ArrayList)eventlogit.next();
					if(checkforRuleName((String)logdetails.get(0))){
						logdetails.set(8, String.valueOf(ruletype));
						HashMap logprops=new HashMap();
						int ruleid=addlogRule(logdetails,logprops);
						logprops.put("ruleid", String.valueOf(ruleid));
						logprops.put("status", "1");// No i18n
						logprops.put("rulename", logdetails.get(0)); // No I18N
						insertResourceGroups(healthid, logprops);// No I18N
					}
				}
			}
			// This runs only after every log file is processed, so an exception earlier leaves
			// LOGSCREATED unchanged.
			AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set LOGSCREATED='true' where MONTYPE='"+montype+"'");// No I18N
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}
}
