/*
 * Holds the request templates, lookup tables and value helpers used when collecting SAP Business
 * One integration data. A static initializer fills two shared collections once, at class load. The
 * first maps four-letter adapter codes to descriptions, and the second is a list of cockpit
 * attribute rows. The helpers turn raw cockpit text into numeric strings, count whole days until a
 * timestamp, and reformat dates to day-month-year. On bad input they log and return an empty
 * string or zero rather than throwing, except where noted below.
 */
package com.me.apm.server.sapb1.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SAPBusinessOneUtil {

		static String urlPath = "/B1iXcellerator/exec/ipo/iFw2.APIs/com.sap.b1i.dev.api/ipo/api2.ipo/api.caller";
		/**
		 * Each api.call template marks its variable parts with #NAME# tokens, such as #TYPE# and
		 * #ID# here, and this class never replaces those tokens itself.
		 */
		static String cockpitrequest = "<api.call method=\"cpit\" mode=\"run\"><request><type>#TYPE#</type><id>#ID#</id></request></api.call>";
		static String transactionrequest = "<api.call method=\"trprtc\" mode=\"getentry\"><request><day>#DAYS#</day><status>#STATUS#</status></request></api.call>";
		static String userListrequest = "<api.call method=\"users\" mode=\"list\"><request><admin>true</admin></request></api.call>";
		static String sldrequest = "<api.call method=\"sld\" mode=\"getlist\"><request><adapter>#ADAPTER#</adapter></request></api.call>";
		static String sldtestcon = "<api.call method=\"sld\" mode=\"tstcon\"><request><sysid>#SYSTEMID#</sysid><adapter>#ADAPTER#</adapter></request></api.call>";
		static final String API_DESCRIPTION = "OK";
		static final String TRANSACTIONDATA_DC = "transactionData";
		static final String SLD_DC = "Sld";
		static final String USERS_DC = "Users";
		static final int EXECUTORSERVICE_TIMEOUT = 60;
		/**
		 * Maps an adapter code to a readable description, for example "JDBC" to "Database SQL
		 * Call". Every caller shares this one instance through getAllAdapters.
		 */
		private static JSONObject adapters = new JSONObject();
		/**
		 * Each row holds four strings in a fixed order: the attribute key, the display label, a
		 * group marker, and the datatype that parseValue expects. The group marker is "cc" for the
		 * first 26 rows and "1" for the last 10. The datatype is "float" for every row except
		 * lastStartofB1iP, which is "string".
		 */
		private static ArrayList<ArrayList<String>> cockpitAttributes = new ArrayList<ArrayList<String>>();
		/**
		 * Two-digit-year pattern. When getDefaultFormatedDate parses with it, SimpleDateFormat
		 * widens the year to four digits for the dd-MM-yyyy output.
		 */
		static final String LASTSTARTFORMAT = "yy-MM-dd";
		private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";
		
		static{
				// Running in the static initializer, both collections are filled before any static
				// member of the class can be reached.
				populateAdapters();
				populateCockpitAttributes();
		}
		
		/**
		 * JSONObject.put replaces an existing key, so calling this again rewrites the same 13
		 * entries without growing the map.
		 */
		public static void populateAdapters(){
			try{
				adapters.put("B1SL", "SAP Business One Service Layer Call");
				adapters.put("CRON", "Timer Trigger");
				adapters.put("FILI", "File Inbound");
				adapters.put("FILO", "File Outbound");
				adapters.put("FTPO", "Store File to FTP Server");
				adapters.put("FTPP", "Get File from FTP Server (Polling)");
				adapters.put("HTTA", "HTTP - Outgoing Call");
				adapters.put("JDBC", "Database SQL Call");
				adapters.put("MAIR", "Receive E-Mail");
				adapters.put("RFCA", "SAP ERP - RFC Call");
				adapters.put("SMTP", "Send Email Outbound");
				adapters.put("WSAN", "Web Service - Outgoing Notification");
				adapters.put("WSAS", "Web Service - Outgoing Solicit/Response Call");
			}catch(Exception ex){
				ex.printStackTrace();
				AMLog.logERPDC("SAPBusinessOneUtil :: populateAdapters :: Exception while populating adapters : ErrorMessage : "+ex.getMessage());
			}
		}
		
		/**
		 * Returns the shared instance itself, so any put or remove by a caller changes what every
		 * later caller sees.
		 */
		public static JSONObject getAllAdapters() throws Exception{
			return adapters;
		}
		
		/**
		 * Returns the same shared list, whose rows are mutable ArrayLists.
		 */
		public static ArrayList<ArrayList<String>> getCockpitAttributes(){
			return cockpitAttributes;
		}
		
		/**
		 * Each call appends another full set of 36 rows, so calling this again after the static
		 * initializer leaves every attribute listed twice.
		 */
		public static void populateCockpitAttributes(){
				cockpitAttributes.add(new ArrayList(Arrays.asList("usedMemory", "Used Memory", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("maximumMemory", "Maximum Memory", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("detectedCPUCores", "Detected CPU Cores", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("schedulerThreads", "Scheduler Threads", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("lastStartofB1iP", "Last Start of B1iP", "cc", "string")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("dBQueues", "DB Queues", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("dBQStreams", "DBQ Streams", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("dBQMessages", "DBQ Messages", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("deployedIPOSteps", "Deployed IPO Steps", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("stoppedStepsDuetoErrors", "Stopped Steps Due to Errors", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("stoppedStepsDuetoRecovery", "Stopped Steps Due to Recovery", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("manuallyStoppedSteps", "Manually Stopped Steps", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("stoppedStepsDuetoDeployment", "Stopped Steps Due to Deployment", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("lastErrorsinIPOSteps", "Last Errors in IPO Steps", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("completedTransactions", "Completed Executions", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("incommitTransactions", "InCommit Executions", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("cancelledTransactions", "Cancelled Executions", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("inRollbackTransactions", "InRollback Executions", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("bizStoreDatasets", "BizStore Datasets", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("bizStoreGroups", "BizStore Groups", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("bizStoreDocuments", "BizStore Documents", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("docCacheAccesses", "Doc Cache Accesses", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("docCacheHitRate", "Doc Cache Hit Rate", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("appInitErrors", "App Init Errors", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("appInitWarnings", "App Init Warnings", "cc", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("deployedb1iApps", "Deployed B1i Apps", "cc", "float")));
				
				cockpitAttributes.add(new ArrayList(Arrays.asList("receiverSystemswithError", "Error Inbox: Receiver Systems with Error", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("technicalErrors", "Error Inbox: Technical Errors", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("blockedQueues", "Blocked Queues", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("scenarioTransactions", "Scenario Transactions", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("totalScenarioPackages", "Scenario Packages (total)", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("activationConflicts", "Activation Conflicts", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("namespaceConflicts", "Namespace Conflicts", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("databaseSize", "Database Size", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("usedMemoryPercent", "Used Memory", "1", "float")));
				cockpitAttributes.add(new ArrayList(Arrays.asList("useCPUs", "Use CPUs", "1", "float")));
		}
		
		/**
		 * Converts one raw cockpit value according to its datatype. Any datatype other than
		 * "float" or "string" yields "". Any exception, such as null data or an unparsable number,
		 * also yields "", and the failure is logged with the attribute name.
		 */
		public static String parseValue(String data, String datatype, String attributeName){
				String actualdata = "";
				try{
						// Strips every '#' and '!' before the type check, so "#45.5 %" becomes
						// "45.5 %".
						data = data.replace("#", "").replace("!", "").trim();
						if("float".equals(datatype)){
								// The placeholder values "none" and "?" are reported as zero
								// instead of being parsed.
								if("none".equals(data) || "?".equals(data)){
										actualdata = "0";
								}else if(data.contains("%")){
										// Continuing the example, "45.5 %" becomes "45.5", which
										// comes back as "45.5". A plain "12" takes the next branch
										// and comes out as "12.0".
										data = data.replace("%","").trim();
										actualdata = String.valueOf(Float.parseFloat(data));
								}else{
										actualdata = String.valueOf(Float.parseFloat(data));
								}
						}else if("string".equals(datatype)){
								// String rows are returned as cleaned text, without any parsing.
								actualdata = data;
						}
				}catch(Exception ex){
						ex.printStackTrace();
						AMLog.logERPDC("SAPBusinessOneUtil :: parseValue :: Attribute :: "+attributeName+" :: Value :: "+data+" :: Exception while parsing cockpit value : ErrorMessage : "+ex.getMessage());
				}
				return actualdata;
		}
		
		/**
		 * Parses a yyyyMMddHHmmss timestamp and returns the whole days from now until it. Only
		 * ParseException is caught, and it yields 0 after logging. A null argument throws out of
		 * the method.
		 */
		public static long calculateDays(String date){
				long daysDiff = 0;
				try{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Date d = sdf.parse(date);
						// toDays truncates toward zero, so a timestamp 36 hours ahead gives 1 and
						// one 20 hours ahead gives 0.
						daysDiff = TimeUnit.MILLISECONDS.toDays(d.getTime() - System.currentTimeMillis());
						// A past timestamp gives a negative difference, which is clamped to 0 so
						// callers never see negative days.
						if(daysDiff < 0){
								daysDiff = 0l;
						}
				}catch(ParseException e){
						e.printStackTrace();
						AMLog.logERPDC("SAPBusinessOneUtil :: calculateDays :: Date :: "+date+" :: Exception while calculating days difference : ErrorMessage : "+e.getMessage());
				}
				return daysDiff;
		}
		
		/**
		 * Parses value with the caller-supplied pattern and prints it as dd-MM-yyyy. A bad
		 * pattern, a null value or unparsable text is caught and logged, and the method returns
		 * "".
		 */
		public static String getDefaultFormatedDate(String value, String currentformat){
				String dateStr = "";
				try {
						// SimpleDateFormat is not thread-safe, so each call builds its own
						// instances instead of sharing one.
						SimpleDateFormat sdf = new SimpleDateFormat(currentformat); 
						Date d = sdf.parse(value.trim()); 
						SimpleDateFormat sdf2 = new SimpleDateFormat(DEFAULT_DATE_FORMAT); 
						dateStr = sdf2.format(d); 
				} catch (Exception e) {
						e.printStackTrace();
						AMLog.logERPDC("SAPBusinessOneUtil :: getDefaultFormatedDate :: Value :: "+value+" :: CurrentFormat :: "+currentformat+" :: Exception while converting date format : ErrorMessage : "+e.getMessage());
				}
				return dateStr;
		}

}
