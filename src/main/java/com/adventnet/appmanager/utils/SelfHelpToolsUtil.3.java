package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.IISServerDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.server.activedirectory.datacollection.ADDataCollector;

import jakarta.mail.MessagingException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.json.CDL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Self-help diagnostic helpers that run WMI, port, authentication and script checks and turn
// their raw output into reports or lists.
public class SelfHelpToolsUtil {

	private static HashMap<String, String> argsPassed = new HashMap<>();
	public static JSONObject getQueryOutput(Properties resourceProperties, String namespace, String query) {


		JSONObject nameSpaceTypeJsonObj = new JSONObject();

		WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl(); 
		Vector args = new Vector();

		String isKerberosEnabled = resourceProperties.getProperty("kerberos_status", "false");
		// The flag is added only when true, so the script gets namespace and query either as the
		// first two arguments or shifted by one.
		if ("true".equalsIgnoreCase(isKerberosEnabled)) {
			args.add(isKerberosEnabled);
		}

		args.add(namespace);

		args.add(query);	

		Date startDate = new Date();

		String targetAddress = resourceProperties.getProperty("targetAddress");

		// TIMEOUT must be stored as an Integer object, not a string. A missing value fails on
		// unboxing and a string value fails the cast, both before the script runs.
		int timeOut = ((Integer) resourceProperties.get("TIMEOUT")).intValue();
		String output = wpdcifc.execute(targetAddress,resourceProperties.getProperty("userName"),resourceProperties.getProperty("password"),"SelfHelpWMIQuery.vbs",args,timeOut);

		Date endDate = new Date();

		StringTokenizer st = new StringTokenizer(output, "\n");

		while (st.hasMoreTokens()) {
			String lineFromOutput = st.nextToken().trim();
			if (!("".equals(lineFromOutput)) && 
					!lineFromOutput.startsWith("Microsoft (R) Windows Script") &&
					!lineFromOutput.startsWith("Copyright (C) Microsoft")) {

				// Every non-blank line except the Windows Script Host banner overwrites output, so
				// only the last such line survives and is parsed below. If all lines are blank or
				// banner, output keeps the full raw text.
				output = lineFromOutput;

			}
		}

		try {
			if(output.contains("Error #")) {
				nameSpaceTypeJsonObj.put("Result","Failed");
				// Drops the first eight characters of the line that contains "Error #". This
				// assumes the marker starts the line, so a marker appearing later in the line
				// gives a misaligned message.
				nameSpaceTypeJsonObj.put("Output", output.substring(8));

				AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: User query execution failed :: HostName - "+targetAddress+" :: Namespace - "+namespace+" :: Query - "+query);

			} else {
				try {
					// The surviving line must be a JSON array. Any other text lands in the catch
					// below and is reported as Failed with the parser message.
					JSONArray jsonArray = new JSONArray(output);
					nameSpaceTypeJsonObj.put("Output", jsonArray);
					nameSpaceTypeJsonObj.put("Result","Passed");

				} catch (Exception e) {

					e.printStackTrace();
					nameSpaceTypeJsonObj.put("Output", e.getMessage());
					nameSpaceTypeJsonObj.put("Result","Failed");

					AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: Exception occured while parsing the User query output :: HostName - "+targetAddress+" :: Namespace - "+namespace+" :: Query - "+query+" :: Output - "+output+" :: Error - "+e.getMessage());

				}
			}

			// Dates are added as Date objects and serialised by the JSON library, not as
			// preformatted strings.
			nameSpaceTypeJsonObj.put("StartDate", startDate);
			nameSpaceTypeJsonObj.put("EndDate", endDate); 
			// The duration covers only the remote script run, because endDate is taken right after
			// execute returns. For example, a start of 1000 ms and an end of 1350 ms gives "350
			// ms".
			nameSpaceTypeJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms"); 

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: JSONException occured while setting the user query output :: Error - "+e.getMessage());

			e.printStackTrace();
		}
		return nameSpaceTypeJsonObj;
	}


	/**
	 * Wraps a single port check in the same array-shaped Port/Result structure used for reports,
	 * so each array holds exactly one entry.
	 */
	public static JSONObject getOverallPortResult(String hostFQDN, int port, int timeout) {

		JSONObject portJsonObj = new JSONObject();
		JSONArray portsArr = new JSONArray();
		JSONArray resultsArr = new JSONArray();

		Date startDate = new Date();

		try {
			portsArr.put(port);
			resultsArr.put(getPortResult(hostFQDN, port, timeout));

			portJsonObj.put("Port", portsArr);

			Date endDate = new Date();

			portJsonObj.put("Result", resultsArr);
			portJsonObj.put("StartDate", startDate);
			portJsonObj.put("EndDate", endDate);
			portJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: getOverallPortResult :: JSONException occured while setting the port result :: HostName - "+hostFQDN+" :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return portJsonObj;
	}


	public static String getPortResult(String hostFQDN, int port, int timeout) {

		Properties hostProperties = new Properties();
		hostProperties.setProperty("host", hostFQDN);
		hostProperties.setProperty("port", (port+""));
		hostProperties.setProperty("timeout", (timeout+""));

		try {
			// The port monitor is loaded by name and reached only through CustomDCInf. If loading
			// or the check throws, hostProperties keeps only the input keys and the result below
			// is Failed.
			CustomDCInf amdc = (CustomDCInf)Class.forName("com.adventnet.appmanager.server.portmonitoring.datacollection.PortMonitor").newInstance();
			hostProperties = amdc.CheckAuthentication(hostProperties);
		} catch (Exception e1) {
			AMLog.debug("SelfHelpToolsUtil :: getPortResult :: Exception occured while getting the port result :: HostName - "+hostFQDN+" :: Port - "+port+" :: Error - "+e1.getMessage());
			e1.printStackTrace();
		}

		String portResult = "Failed";
		String result = hostProperties.getProperty("authentication");

		// Only the exact lowercase "passed" counts as success. Anything else, including a missing
		// key, is Failed.
		if ("passed".equals(result)) {
			portResult = "Passed";
		}

		return portResult;
	}


	/**
	 * Picks the authentication test by resourceType. The returned Properties always carries a
	 * "Command" entry so the UI can show how to reproduce the test.
	 */
	public static Properties checkAuthentication(Properties resourceProperties) {

		Properties authProperties = null; 

		String resourceType = resourceProperties.getProperty("resourceType");
		String host = resourceProperties.getProperty("targetAddress");
		String username = resourceProperties.getProperty("userName");
		String password = resourceProperties.getProperty("password");
		
		if ( "Active Directory".equals(resourceType) || "Microsoft Dynamics CRM / 365 (On-Premise)".equals(resourceType) || "Microsoft Dynamics AX".equals(resourceType) || "Microsoft BizTalk".equals(resourceType) || "Microsoft Skype for Business".equals(resourceType) || "Network Policy Server".equals(resourceType)) {

			Properties props = new Properties();
			props.put("HostName", host);
			props.put("UserName", username);
			props.put("Password", password);
			String kerberos = resourceProperties.getProperty("kerberos_status");

			if (kerberos != null && "true".equals(kerberos)) {
				props.put("kerberos", kerberos);
			}

			WmiConfDataCollector wmiConfDC = new WmiConfDataCollector();
			authProperties = wmiConfDC.CheckAuthentication(props);
			// The command string is built from the fixed processor query, not from any user query.
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "wmicheckauthentication.vbs", "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'"));

		} else if ( "Exchange Server Mailbox Role".equals(resourceType) || "Exchange Server Edge Role".equals(resourceType) || "MS Office SharePoint".equals(resourceType) || "IIS Server".equals(resourceType) || "Microsoft MQ (MSMQ)".equals(resourceType)) {
			
			// Starts optimistic: any failure from the script that is not an exception must come
			// back as an ErrorMsg entry to flip it to failed. An exception leaves the result as
			// passed.
			String availmess = FormatUtil.getString("Authentication Passed");
			String authentication = FormatUtil.getString("passed");
				
			try {
				String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
				WMIDataCollector wl = new WMIDataCollector();
				Properties output = wl.getData(host,username,password,wmiquery, new Vector(),"wmiget.vbs");

				if(output.get("ErrorMsg") != null) {
					authentication = "failed";
					availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg",new String[]{(String)output.get("ErrorMsg")});
				}

			} catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("SelfHelpToolsUtil :: checkAuthentication :: Exception occurred while performing basic connectivity test for "+resourceType+" :: Error : "+ex.getMessage());
			}

			authProperties = new Properties(); 
			authProperties.setProperty("authentication", authentication);
			authProperties.setProperty("error", availmess);
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "wmiget.vbs", "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'"));

		} else {

			// This mutates the caller's Properties by adding os, HOST and username keys that the
			// host collector reads.
			resourceProperties.put("os", "Windows");
			resourceProperties.put("HOST", host);
			resourceProperties.put("username", username);

			ScheduleHostDataCollection schedHostDCObj = new ScheduleHostDataCollection();
			authProperties = schedHostDCObj.CheckAuthentication(resourceProperties);
			// The empty query means the command is shown with just the script name.
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "conf-os-info.vbs", ""));

		}
		
		return authProperties;
		
	}
	

	public static File generateCSVFile(JSONArray responseArr, String fileName) {


		// The file name is used as given inside the temp screenshot folder, and an existing file
		// is overwritten. The File is returned even if writing failed, so it may not exist.
		File file = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName + ".csv");

		try {

			// CDL takes its column names from the keys of the first object in the array.
			String csv = CDL.toString(responseArr);
			FileUtils.writeStringToFile(file, csv);

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: JSONException occured while writing the Query response to CSV file :: Error - "+e.getMessage());

			e.printStackTrace();

		} catch (IOException e) {

			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: IOException occured while writing the Query response to CSV file :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return file;
	}


	public static File generatePDFFile(JSONObject responseObj, String fileName) {

		GeneratePDF genPdf = new GeneratePDF();
		Map map = new HashMap();
		map.put("data", responseObj);
		map.put("ReportName", fileName);

		File reportFile = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName + ".pdf");

		try {
			byte[] reportByte=null;
			// The CLI tool report uses a different report template id, 38, from the default, 35. A
			// null name falls through to 35.
			if(fileName!=null && fileName.contains("SelfHelpCLIToolReport_")) {
				reportByte = genPdf.getReportByteArray(38, map);
			}
			else {
				reportByte = genPdf.getReportByteArray(35, map);
			}
			FileUtils.writeByteArrayToFile(reportFile, reportByte);

		} catch (Exception e) {

			AMLog.debug("SelfHelpToolsUtil :: generatePDFFile :: IOException occured while writing the Query response to PDF file :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return reportFile;
	}

	public static String sendReportToSupport(String subject, String message, List<String> attachmentFiles) {
		Map<String, String> supportEmailAddressesAccordingToUserType = new HashMap<>();
		// Japanese free-edition installations with an expired licence get the English support
		// addresses instead of the localized ones.
		Boolean isJapaneseInstallationFreeEdition=FormatUtil.isJapanInstallation() && FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
        supportEmailAddressesAccordingToUserType.put("F", isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.talkback.mailid"):FormatUtil.getString("itom.talkback.mailid"));
        supportEmailAddressesAccordingToUserType.put("T", isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.talkback.mailid"):FormatUtil.getString("itom.talkback.mailid"));
        supportEmailAddressesAccordingToUserType.put("R", AppManagerUtil.isEBSCustomer()?(isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.ebs.talkback.mailid"):FormatUtil.getString("itom.ebs.talkback.mailid")):(isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("product.talkback.mailid"):FormatUtil.getString("product.talkback.mailid")));
        String userType=FreeEditionDetails.getFreeEditionDetails().getUserType();
        String from="";
        String to="";
        String sub=subject;
        String cc="";
		String messageFromMailer = "MS";
        // Without a user type no mail is sent and the attachments are kept. When a type is
        // present, the attachments are deleted from the temp folder whether or not sending worked.
        if(userType!=null) {
		from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            // Only user types F, T and R map to an address. Any other type leaves "to" as null.
            to=supportEmailAddressesAccordingToUserType.get(userType);
        try{
			SmtpEMailer mailer = new SmtpEMailer(from,to,cc,sub);
			// "MS" is passed in as the starting status and stays the return value unless the
			// mailer replaces it or an exception sets "Sending Failed!".
			messageFromMailer = mailer.sendMessage(message,messageFromMailer,false,message,0, null,(ArrayList)attachmentFiles);
		} catch(IOException | MessagingException e ){
			messageFromMailer = "Sending Failed!";
			AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Sending message failed "+e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			messageFromMailer = "Sending Failed!";
			AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Something interrupted on sending message "+ex.getMessage());
			ex.printStackTrace();

		}
		finally {
            DashboardUtil.deleteFileList(attachmentFiles, AMSecurityUtil.AMFolders.TEMP_SS_FOLDER, true);
		}
        }
        else
        {
            AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> User type not present : "+userType);
            messageFromMailer="NOUSERTYPE";
        }
        AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Message From Mailer : "+messageFromMailer);
		return messageFromMailer;
	}
	
	/**
	 * Returns a Vector of display lines, with an error message as the single line on failure.
	 * Unknown script names, or a null result from the wmiQueryExecuter branch, fall through to one
	 * "no output" line.
	 */
	public static Object getScriptOuptut(Properties hostProp, String wmiQuery, String scriptName, String typeOfData)  {

		Vector<String> vectorOuput = new Vector<>();
		
		try {
			String hostName = hostProp.getProperty("targetAddress");
			String userName = hostProp.getProperty("userName");
			String password = hostProp.getProperty("password");
			
			if ("wmiget.vbs".equals(scriptName) || "cookwmiget.vbs".equals(scriptName)) {
				WMIDataCollector wmiDC = new WMIDataCollector();
				
				// The tabular path reads a Hashtable from getIISData, while other types use the
				// Properties path with the extra true flag.
				if(typeOfData != null && "tabular".equals(typeOfData)) {
					Hashtable scriptOut = wmiDC.getIISData(hostName, userName, password, wmiQuery, new Vector<>(), scriptName);
					if (scriptOut.get("ErrorMsg") != null) {
						vectorOuput.add((String) scriptOut.get("ErrorMsg"));
					} else {
						vectorOuput = convertTabularDataToVector(scriptOut);
					}
				} else {
					Properties scriptOut = wmiDC.getData(hostName, userName, password, wmiQuery, new Vector(), scriptName, true);
					if (scriptOut.getProperty("ErrorMsg") != null) {
						vectorOuput.add(scriptOut.getProperty("ErrorMsg"));
					} else {
						vectorOuput = convertStringPropsToVector(scriptOut);
					}
				}
				
				AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: WMI Query : "+wmiQuery+" :: Full output after parsing : "+vectorOuput.toString());
				
				return vectorOuput;
	
			} else  if("wmiQueryExecuter.vbs".equals(scriptName) || "ADReplicationData.vbs".equals(scriptName)) {
								
				Properties props = new Properties();
				props.put("HostName", hostName);
				props.put("UserName", userName);
				props.put("Password", password);
				String kerberos = hostProp.getProperty("kerberos_status");
				if(kerberos != null && "true".equals(kerberos)) {
					props.put("kerberos_status", kerberos);
				}
				
				 if("ADReplicationData.vbs".equals(scriptName)) {
					
					ADDataCollector addc = new ADDataCollector();
					// Resource id 0 marks this as an ad-hoc run not tied to a stored monitor.
					props.setProperty("resourceid", "0");
					String scriptOutput = addc.getADReplicationStatus(props);
					
					vectorOuput = convertConfDataToVector(scriptOutput);
					
					AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Full output after parsing : "+vectorOuput.toString());
					
					return vectorOuput;
				}
				 
				if ("wmiQueryExecuter.vbs".equals(scriptName)) {
					props.put("monitorType", wmiQuery);
					JSONObject jsonOutput =  new JSONObject();
					WMIconfUtil wmiUtil = new WMIconfUtil();
					
					// AX SQL Server attribute mappings are loaded from their XML on first use,
					// when the cache has no class details for that type.
					if("AXSqlServer".equals(wmiQuery) &&  AMAttributesCache.getWMIQueryClassDetails(wmiQuery) == null) {
						EventLogUtil.mapScalarandTabularattributes("AXSqlServer.xml", wmiQuery, false);
					}
										
					HashMap<String, String> wmiOutputData = wmiUtil.collectWMIData(props);
					
					String args = props.getProperty("Arguments passed");
					
					// Only the first argument string seen per monitor type is kept, for the life
					// of the class. The map is static and not synchronized.
					if(args != null && !argsPassed.containsKey(wmiQuery)) {
						argsPassed.put(wmiQuery, args);
					}
						
					if(wmiOutputData != null) {
						if(wmiOutputData.containsKey("ErrorMsg")) {
							vectorOuput.add(wmiOutputData.get("ErrorMsg"));
						} else {
							String wmiData = wmiOutputData.get("Output");
							try {
								if(wmiData != null){
									jsonOutput = new JSONObject(wmiData);
									// Output that does not parse as JSON is only printed, so the
									// caller sees an empty vector with no "no output" line.
									vectorOuput = convertJsonDataToVector(jsonOutput, wmiQuery);
								}
							} catch (JSONException jse) {				
								jse.printStackTrace();				
							}
						}
					}
					
					AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Monitor Type : "+wmiQuery+" :: Full output after parsing : "+vectorOuput.toString());
					
					return vectorOuput;
				}
				
			} else if ("iisAppPoolList.vbs".equals(scriptName)) {

				IISServerDataCollector iisDC = new IISServerDataCollector();
				JSONObject vbsJson = iisDC.fetchIISVbsScriptData(hostName, userName, password);
				String scriptOutput = iisDC.fetchIISApplicationPoolData(vbsJson);
				
				vectorOuput = convertConfDataToVector(scriptOutput);
				
				AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Full output after parsing : "+vectorOuput.toString());
				
				return vectorOuput;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			AMLog.debug("SelfHelpToolsUtil :: getScriptOuptut :: Exception occurred while fetching the data for "+scriptName+" and "+wmiQuery+" :: Error : "+e.getMessage());
		}
		
		vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.output"));
				
		return vectorOuput;
	}
	

	/**
	 * Each entry becomes "key = value\n", and the order follows the Properties enumeration, which
	 * is not sorted.
	 */
	public static Vector<String> convertStringPropsToVector(Properties outputAsProps) {

		Vector<String> toReturn = new Vector<>();

		try {
			Enumeration<?> e = outputAsProps.propertyNames();
			while( e.hasMoreElements()) {
				String key = (String)e.nextElement();
				toReturn.add(key + " = " + outputAsProps.getProperty(key) + "\n");
			}

		} catch (Exception e) {
			e.printStackTrace();

			AMLog.debug("SelfHelpToolsUtil :: convertStringPropsToVector :: Exception occurred while converting String data to vector :: Raw data : "+outputAsProps.toString()+" :: Error : "+e.getMessage());
			
		}

		return toReturn;
	}	
	
}
