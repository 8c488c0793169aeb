/*
 * Turns rows of two CSV files in a discovery folder under the working directory into monitor
 * additions or manage/unmanage requests sent through a shared REST handler. callMain builds the
 * handler and loads a mapping of CSV columns to REST keys; on an admin server it schedules one
 * FileWatcher per file. Each FileWatcher waits for a web server connection, an admin API key and a
 * constants flag, then runs a DiscoveryThread whenever the file's last-modified time changes, and
 * reschedules itself afterwards. A DiscoveryThread parses its CSV in the constructor, so moType
 * has to be passed there, while the log, progress-file and audit setters only need to be called
 * before run. The static handler, connection flag and key mapping are shared by every watcher and
 * thread.
 */
package com.calvodex.appmanager.server.discovery;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.APIRequestHandler;
import com.calvodex.appmanager.server.framework.AAMMonitorAdder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryProcess implements RunProcessInterface{
	/**
	 * Operation codes given to DiscoveryThread; run dispatches only on ADD_MONITOR and
	 * MANAGE_UNMANAGE_MONITOR.
	 */
	public static final int ADD_MONITOR =1;
	public static final int MANAGE_UNMANAGE_MONITOR=2;
	public static final int DELETE_MONITOR=3;
	
	public static final int UNMANAGE=0;
	public static final int MANAGE=1;
	
	/**
	 * Set to true only at the end of callMain, after initialize and any watcher scheduling have
	 * finished.
	 */
	private boolean initialized=false;
	private String path;
	/**
	 * Shared by all watchers and threads; replaced on each initialize call, and built on demand by
	 * discoverMonitors when still null.
	 */
	private static AAMRestRequestHandler handler=null;
	/**
	 * Turned true once checkWebServerConnection succeeds; the shown code never sets it back to
	 * false.
	 */
	private static boolean webServerConnectionEstablished=false;
	/**
	 * Looked up by modifyParamsForRestAPI, first with a type-specific key built from
	 * BULK_KEYS_PREFIX, moType, DOT and the column, then with the bare column name.
	 */
	private static Properties restAPIVsBulkCSVKeys=null;
	/**
	 * For moType "Hyper-V-Server" and column "addvms" the type-specific lookup key is
	 * "am.bulkaddmonitors.Hyper-V-Server.addvms".
	 */
	private static final String BULK_KEYS_PREFIX="am.bulkaddmonitors.";
	private static final String DOT=".";
	private static final String ADDVMS="addvms";
	
	/**
	 * Expects args[0] host, args[1] SSL port and args[2] admin API key; fewer than three elements
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void initialize(String args[]){
		AMLog.debug("DiscoveryProcess::initialize()");
		// The watched CSV files live in this folder; mkdir creates only the last path level.
		path=System.getProperty("user.dir")+File.separator+"discovery";
		File f = new File(path);
		if(f.exists()==false)
		{
		        f.mkdir();
		}
		String aamHost=args[0];
		// Defaults to 8443 when args[1] is not a number; a null args[1] also lands here, because
		// Integer.parseInt(null) throws NumberFormatException.
		int aamSSLPort=8443;
		try
		{
		        aamSSLPort=Integer.parseInt(args[1]);
		}
		catch(NumberFormatException nfe)
		{
		        aamSSLPort=8443;
		}
		String adminAPIKey=args[2];
	    handler= new AAMRestRequestHandler(aamHost,aamSSLPort,adminAPIKey);
	    //Caching Properties file of Rest API vs Bulk CSV Keys.
	    cacheRestAPIVsBulkCSVProps();
	}
	
	/**
	 * Reads the RestAPIVsBulkImport properties and keeps it in memory.
	 */
	private void cacheRestAPIVsBulkCSVProps(){
		// Resolved against the working directory, so the process must start in the folder that
		// holds conf.
		String confFile="."+File.separator+"conf"+File.separator+"RestAPIVsBulkImport.properties";
		// The Properties object is assigned before loading, so a missing or unreadable file leaves
		// an empty mapping rather than null, and CSV column names then pass through unchanged.
		restAPIVsBulkCSVKeys = new Properties();
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(new File(confFile));
			restAPIVsBulkCSVKeys.load(fin);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
		AMLog.debug("Discovery Process : Rest API Vs Bulk CSV Properties : "+restAPIVsBulkCSVKeys);
	}
	
	/**
	 * With exactly one argument the array is rebuilt from the application host name, SSL port and
	 * admin API key; the fourth slot stays null and initialize never reads it. Any other length is
	 * passed through as given.
	 */
	public void callMain(String args[]){
		AMLog.debug("DiscoveryProcess::callMain()");
		if(args.length==1)
		{
			args=new String[4];
			args[0]= Constants.getAppHostName();
			args[1]= AMAutomaticPortChanger.getsslport();
			args[2]= APIRequestHandler.getInstance().getapiKey("admin");
		}
		initialize(args);
		AMLog.debug("DiscoveryProcess::initialize() AdminHostName:"+args[0]+" AdminHostPort:"+args[1]);
		//If Enterprise Managed Server then Watching the Files not needed
		if(EnterpriseUtil.isAdminServer())
		{
			// Two scheduler threads, one for each watched file.
			int threadSize=2;
			String addMonitorFile=path+File.separator+"AddMonitor.csv";
			String maintenanceFile=path+File.separator+"Maintenance.csv";

			// FileWatcher.run fetches the scheduler again by this exact name to reschedule itself,
			// so the two names must stay identical.
			Scheduler fileWatchSchedular=Scheduler.createScheduler("FileWatcherScheduler",threadSize);
			AMLog.debug("DiscoveryProcess::initialize() fileWatchSchedular isAlive:"+fileWatchSchedular.isAlive());
			// Started only when it is not already running, so a repeated callMain does not start
			// it twice.
			if(!fileWatchSchedular.isAlive())
			{
				fileWatchSchedular.start();	
			}
			// An initial time of 0 makes the first poll process any file that already exists;
			// File.lastModified returns 0 for a missing file, so an absent CSV is skipped until it
			// appears.
			fileWatchSchedular.scheduleTask(new FileWatcher(addMonitorFile,0),System.currentTimeMillis()+100);
			fileWatchSchedular.scheduleTask(new FileWatcher(maintenanceFile,0),System.currentTimeMillis()+100);
		}
		
		initialized=true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}
	
	public void shutDown()
	{
		//Do Nothing;
	}
	
	 /**
	  * Polls one file; each instance keeps its own last-seen modification time between runs.
	  */
	 class FileWatcher implements Runnable
	 {
		
		File file;
		/**
		 * In seconds; the next run is scheduled 300 × 1000 = 300000 ms after the current run
		 * finishes.
		 */
		int pollInterval=300;
		/**
		 * Compared with != rather than <, so replacing the file with an older copy also triggers
		 * processing.
		 */
		long initialModifiedTime=0;
		public FileWatcher(String fileName,long initialModifiedTime)
		{
			file=new File(fileName);
			this.initialModifiedTime=initialModifiedTime;
		}
		public void run()
		{
			// Each pass sleeps 5 s, retries the connection check only while it has not yet
			// succeeded, and refreshes the admin key from APIRequestHandler, so the loop ends once
			// both the connection and the key are available. An interrupt is only printed and the
			// wait goes on.
			while(!webServerConnectionEstablished || handler.getAdminAPIKey() == null)

			{
				try
				{
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if(!webServerConnectionEstablished)
					webServerConnectionEstablished = handler.checkWebServerConnection();
				String apiKey=APIRequestHandler.getInstance().getapiKey("admin");
				handler.setAdminAPIKey(apiKey); //Updating API Keys
			}
			// Processing is also held back until the constants flag reports that conf monitors are
			// registered.
			while(!com.adventnet.appmanager.util.Constants.isConfMonitorsAddedInResourceType)
			{
				try
				{
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			AMLog.debug("FileWatcher::run() webServerConnectionEstablished:"+webServerConnectionEstablished);
			long currentModifiedTime=file.lastModified();
			AMLog.debug("FileWatcher::run() fileName:"+file.getName()+
			                " initialModifiedTime:"+initialModifiedTime+
			                "\tcurrentModifiedTime:"+currentModifiedTime);
			// Example: with initialModifiedTime 0 and a file saved at time T, T != 0, so the file
			// is processed and T is stored; the next poll sees T again and does nothing.
			if(currentModifiedTime!=initialModifiedTime)
			{
				Thread th=null;
			    // The thread is chosen by file name; watchers are only created for AddMonitor.csv
			    // and Maintenance.csv.
			    if(file.getName().indexOf("AddMonitor.csv")!=-1)
			    {
			    		//Discover Monitor
			    		th=new Thread(new DiscoveryThread(file,ADD_MONITOR),"AddMonitor_Thread");
	        }
			   else if(file.getName().indexOf("Maintenance.csv")!=-1)
			   {
			   		//Manage/UnManage Monitor
			   		th=new Thread(new DiscoveryThread(file,MANAGE_UNMANAGE_MONITOR),"Maintenance_Thread");
			   }
			   th.start();
			   // Recorded before the join, so a run that times out is not started again for the
			   // same modification time.
			   initialModifiedTime=currentModifiedTime;
			   try{
			   	// Waits at most 60*60*1000 = 3600000 ms (one hour); after that the thread is
			   	// interrupted, which stops it only if it reacts to interruption.
			   	th.join(60*60*1000);
			   	if(th.isAlive()){
			   		AMLog.debug("FileWatcher::run() File watcher thread "+th.getName()+" is terminated as it is taking long time");
			   		Thread.dumpStack();
			   		th.interrupt();
			   	}
			   }catch(Exception e){
			   	AMLog.debug("FileWatcher::run() Error occured while interupting the FileWatcherThread with fileNmae:"+file.getName(),e);
			   }
			     
			}
			//reschedule the file watcher
			Scheduler.getScheduler("FileWatcherScheduler").scheduleTask(this,System.currentTimeMillis()+(pollInterval*1000));
		}
	}

	 /**
	  * Carries out one bulk operation on a parsed CSV; it can be run on its own thread or called
	  * directly through run.
	  */
	 public class DiscoveryThread implements Runnable{
		private File file;
		private int operationType;
		/**
		 * Filled by the constructor; when moType is set, each row is already renamed to REST API
		 * keys.
		 */
		private ArrayList<HashMap<String,String>> list = null;
		/**
		 * Null means rows are kept with their raw CSV column names; setMoType after construction
		 * does not affect the list that was already parsed.
		 */
		private String moType= null;
		private String logfile;
		private String bulkImportProgressJSFile;
		/**
		 * Holds the audit user and host names and the monitortype reported in progress output.
		 */
		private Map<String, String> bulkImportProgressAddtionalProps = null;
		
		  public void setbulkImportProgressJSFile(String bulkImportProgressJSFile){
			  this.bulkImportProgressJSFile = bulkImportProgressJSFile;
		  }
		  
		  public void setBulkImportStatusAdditionalProps(Map<String,String>  bulkImportProgressAddtionalProps ){
			  this.bulkImportProgressAddtionalProps = bulkImportProgressAddtionalProps;
		  }

		  public void setLogfile(String logfile){
			  this.logfile = logfile;
		  }
		  
		  public void setMoType(String moType){
			  this.moType = moType;
		  }
		  
		/**
		 * The CSV is read here, on the caller's thread, before any setter can run; moType must
		 * therefore come through this constructor.
		 */
		public DiscoveryThread(File f,int operationType,String moType){
			this.file = f;
			this.operationType = operationType;
			this.moType = moType;
			list = readFromCSV(file); 
		}
		
		public DiscoveryThread(File f,int operationType){
			this(f,operationType,null);
		}
		
		public ArrayList<HashMap<String,String>> getList(){
			return list;
		}
		/**
		 * Runs the selected operation on the list built at construction; other operation codes do
		 * nothing.
		 */
		public void run(){
			AMLog.debug("DiscoveryThread::run() with operationType:"+operationType);
			// An unset bulkImportProgressAddtionalProps is treated as an empty map.
			if(bulkImportProgressAddtionalProps == null)
				bulkImportProgressAddtionalProps = new HashMap<String, String>();
			// The audit user and host are put into the thread-local only when they are non-blank,
			// so later audit entries on this thread are attributed to them.
			String userName = bulkImportProgressAddtionalProps.get("userNameForAudit");
			String hostName = bulkImportProgressAddtionalProps.get("hostNameForAudit");
			if(hostName != null && hostName.trim().length()!= 0){
				MyThreadLocal.setHostName(hostName);
			}
			if(userName != null && userName.trim().length()!= 0){
				MyThreadLocal.setUserName(userName);
			}
			if(operationType == ADD_MONITOR){
				discoverMonitors(list);
			}else if(operationType== MANAGE_UNMANAGE_MONITOR){
				manageUnmanageMonitors(list);
			}
		}
		
		/**
		 * Returns one map per accepted data row; a missing file yields an empty list. Rows are
		 * read only after a "#header" line has set the column positions.
		 */
		private ArrayList<HashMap<String,String>> readFromCSV(File csvFileObject)
		{
			AMLog.logDiscovery("DiscoveryThread::readFromCSV()");
			ArrayList<HashMap<String,String>> toReturn = new ArrayList<HashMap<String,String>>();
			BufferedReader reader=null;
			try
			{		
				AMLog.logDiscovery("DiscoveryThread::readFromCSV() File exists ::: " +csvFileObject.exists());
				if(csvFileObject.exists()){
					// Conf monitor arguments for moType give the display-name to argument-name and
					// argument-name to type mappings used by changeParamNameForConf.
					Hashtable confmonitors=Constants.getCustomMonitors();
					ArrayList argsList = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(moType);
					Properties argProp=getConfArgNameProperties(argsList);
					Properties argTypeProp=getMappingBwArgNameAndType(argsList);
					
					String line=null;
					HashMap<String,Object> indexMap=null;
					int lineNumber=0;
					// Once a header carries a monitor type this stays true for the rest of the
					// file, including later headers without a type.
					boolean addMonitorFlag=false;
					reader=new BufferedReader(new FileReader(csvFileObject));
					boolean headerCaptured=false;
					/*****************************************
					A header line starts with #header, optionally as #header-<monitor type>:
					followed by the column names.
					*****************************************************/
					while( (line=reader.readLine()) != null )
					{
						lineNumber++;
						line = line.trim();
						HashMap<String,String> monitorInfo = new HashMap<String,String>();
						// Splits on commas that are followed by an even number of double quotes up
						// to the end of the line, so commas inside quotes are kept. Example:
						// a,"b,c",d gives a, "b,c" with its quotes, and d. The limit of -1 keeps
						// trailing empty fields.
						String tokens[]=line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)",-1);
						if(line.equals("")||tokens.length==0)
							continue;
						// Header detection ignores case, so "#HEADER" also starts a new column
						// map.
						if(tokens[0].toLowerCase().startsWith("#header")){
							headerCaptured=true;
							// Each new header clears the previous column map, so one file can hold
							// several sections with different columns.
							if(indexMap==null)
								indexMap=new HashMap<String,Object>();
							else
								indexMap.clear();
							try{
								// Example: "#header-UrlMonitor:Name" has '-' and ':', so
								// monitorType "UrlMonitor" is stored as a String entry and column
								// "Name" is given position 0.
								int startIndex=tokens[0].indexOf("-");
								int endIndex=tokens[0].indexOf(":");
								if(startIndex!=-1 && endIndex !=-1)
								{
									String monitorType=tokens[0].substring(startIndex+1,endIndex).trim();
									if(monitorType!=null)
										indexMap.put("monitorType",monitorType);
									addMonitorFlag=true;
								}
								for( int x=0 ; x<tokens.length ; x++ )
								{
									if(x==0)
									{
										// A header without ':' gets no column positions; with an
										// empty map the size check fails, so every data row is
										// skipped until the next header.
										if(endIndex==-1){
											AMLog.logDiscovery("DiscoveryThread::readFromCSV() ***************the Header line "+lineNumber+
													" is ignored as first token is not defined properly ==========>"+line);
											break;
										}
										indexMap.put( tokens[x].substring(endIndex+1).trim( ) ,x);
									}else{
										indexMap.put( tokens[x].trim( ) ,x);
									}
								
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							continue;
						}
						else if(tokens[0].startsWith("#")||!headerCaptured){
							continue;
						}
						// A row must have one value per header entry, or one fewer when a typed
						// header added the extra monitorType entry. Example: "#header-X:a,b" gives
						// a map of size 3, so the row 1,2 with two values is accepted.
						if( tokens.length != indexMap.size() &&(!addMonitorFlag||tokens.length!=indexMap.size()-1))
						{
							//ignoring the line if both the header size and number of tokens are not same.
							AMLog.logDiscovery("DiscoveryThread::readFromCSV()***************the line "+lineNumber+" is ignored as number of values not matching header==========>"+line);
							continue;
						}
						Iterator<String> itr = indexMap.keySet().iterator();
						while( itr.hasNext() )
						{
							String key = itr.next();
							//The value of the key should be either String or an Integer
							Object obj=indexMap.get(key);
							// Integer entries are column positions; the only String entry is the
							// monitorType taken from the header.
							if(obj instanceof Integer){
								int index =((Integer)obj).intValue();
								String val=tokens[index];
								if(val!=null)
								{
									// A non-numeric PollInterval such as "abc" is stored as "10".
									if(key.equals("PollInterval"))
									{
										int pollintervalinint=10;
										try{
											pollintervalinint=Integer.parseInt(val);
										}catch(NumberFormatException nfe){
											pollintervalinint=10;
										}
										monitorInfo.put("PollInterval", String.valueOf(pollintervalinint) );
									}
									else if(key.equals("MonitorGroup"))
									{
										// Whenever a MonitorGroup column exists, addToGroup is set
										// to "true", even for an empty cell, since split never
										// yields null tokens.
										monitorInfo.put("addToGroup","true");
 										monitorInfo.put(key,val);										
									}
									else
									{
										monitorInfo.put(key,val);
									}	
								}		
							}else if(obj instanceof String){
								String value=(String)obj;
								monitorInfo.put(key,value);
							}
						}
						if(moType!=null)
						{
							if("SYSTEM".equalsIgnoreCase(moType))
							{
								monitorInfo.put("monitorType",monitorInfo.get("OperatingSystem"));
							}
							else if("UrlMonitor".equalsIgnoreCase(moType))
							{
								// Only "post" in any case gives "P"; any other value, or no column
								// at all, gives "G".
								String urlMethod=monitorInfo.get("FormSubmissionMethod");
								if("post".equalsIgnoreCase(urlMethod))
									monitorInfo.put("urlMethod","P");
								else
									monitorInfo.put("urlMethod","G");
								monitorInfo.put("monitorType",moType);
							}
							else if("File System Monitor".equalsIgnoreCase(moType))
							{
								// The monitor type for a file system row comes from its own "type"
								// column.
								monitorInfo.put("monitorType",monitorInfo.get("type"));
								String ccontent=monitorInfo.get("ccontent");
								// Strips the first and last character only when the value is
								// longer than 2, so "\"abc\"" becomes abc while "\"\"" is kept as
								// it is.
								if(ccontent!=null && ccontent.length()>2)
									monitorInfo.put("ccontent",ccontent.substring(1,ccontent.length()-1));
								String filterFiles=monitorInfo.get("filterFiles");
								if(filterFiles!=null && filterFiles.length()>2)
									monitorInfo.put("filterFiles",filterFiles.substring(1,filterFiles.length()-1));
							}
							else if("Script Monitor".equalsIgnoreCase(moType)){
								// string_att, numeric_att, delimiter and opfile are expected as
								// columns of a Script Monitor sheet.
								monitorInfo.put("string_att", removeDoubleQuotesandBrackets(monitorInfo.get("string_att")));
								monitorInfo.put("numeric_att", removeDoubleQuotesandBrackets(monitorInfo.get("numeric_att")));
								monitorInfo.put("delimiter", removeDoubleQuotesandBrackets(monitorInfo.get("delimiter")));
								String opfile=monitorInfo.get("opfile");
								monitorInfo.put("monitorType", "Script Monitor");
								String table_row=monitorInfo.get("table_row")!=null?monitorInfo.get("table_row"):"";
								if(opfile.equalsIgnoreCase("true"))
								{
									try{
										String tableAttributes = removeDoubleQuotesandBrackets(monitorInfo.get("tableattributes"));
										if(tableAttributes != null && !tableAttributes.equals("")){
											JSONArray jsonArr = new JSONArray(tableAttributes);
											// Table entries are produced only when table_row
											// equals the number of JSON objects. Example:
											// table_row "2" with two objects gives table1,
											// stringatt1, numericatt1, cdl1, pcatt1 and the same
											// keys ending in 2.
											if(table_row != null && !table_row.equals("") && Integer.parseInt(table_row)==jsonArr.length()){
												for (int i=0; i< jsonArr.length(); i++){
													JSONObject jsonOb = jsonArr.optJSONObject(i);
													monitorInfo.put("table"+(i+1), jsonOb.optString("tablename"));
													monitorInfo.put("stringatt"+(i+1), jsonOb.optString("stringatt"));
													String stringatt = removeDoubleQuotesandBrackets(jsonOb.optString("stringatt").replaceAll("\"",""));
													String numericatt = removeDoubleQuotesandBrackets(jsonOb.optString("numericatt").replaceAll("\"",""));
													String pcatt = removeDoubleQuotesandBrackets(jsonOb.optString("uniqueatt").replaceAll("\"",""));
													String columnDelimiter = removeDoubleQuotesandBrackets(jsonOb.optString("coldelimiter").replaceAll("\"",""));
													// Replaces the raw stringatt value stored a few
													// lines above with the version that has its quotes
													// and brackets stripped.
													monitorInfo.put("stringatt"+(i+1), stringatt);
													monitorInfo.put("numericatt"+(i+1), numericatt);
													monitorInfo.put("cdl"+(i+1), columnDelimiter);
													monitorInfo.put("pcatt"+(i+1), pcatt);
												}
											} 
										} 
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								// The raw JSON column is always dropped so it is not sent on with
								// the row.
								monitorInfo.remove("tableattributes");
							}
							else{
								monitorInfo.put("monitorType",Constants.getRestAPIVsMonTypeInBulkImport(moType));
							}
							// Only rows parsed with a moType are renamed to REST API keys; without
							// one the raw map is returned.
							toReturn.add(modifyParamsForRestAPI(monitorInfo,confmonitors,argProp,argTypeProp));
						}else{
							toReturn.add(monitorInfo);									
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				try{
					reader.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			return toReturn;
		}
		
		/**
		 * Trims the value and strips one enclosing pair of quotes or brackets; && binds tighter
		 * than ||, so the pair has to match. Example: "[a]" in quotes becomes [a], since only one
		 * layer is removed. A null argument throws NullPointerException.
		 */
		public String removeDoubleQuotesandBrackets(String str)
		{
			str = str.trim();
			if(str.startsWith("\"") && str.endsWith("\"") || str.startsWith("[") && str.endsWith("]")){
				str = str.substring(1, str.length()-1);
			}
			return str;
		}
		
		/**
		 * Maps each argument's English display name to its argument Name, so CSV columns written
		 * with display names can be renamed.
		 */
		private Properties getConfArgNameProperties(ArrayList args)
		{
			Properties prop=new Properties();
			try
			{
				for(Object argObj:args)
				{
					Properties argProp=(Properties)argObj;
					String argDispName=FormatUtil.getStringEn((String)argProp.get("DisplayName"));
					prop.put(argDispName,argProp.get("Name"));	
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Bulk Import :: DiscoveryProcess :: getConfArgNameProperties :: Error getting CONF arg name properties:"+e.getMessage());
				e.printStackTrace();
			}
			return prop;
		}
		
		/**
		 * Maps argument Name to its Type; entries lacking either key are left out.
		 */
		private Properties getMappingBwArgNameAndType(ArrayList args)
		{
			Properties prop=new Properties();
			try
			{
				for(Object argObj:args)
				{
					Properties argProp=(Properties)argObj;
					if(argProp.containsKey("Type") && argProp.containsKey("Name"))
						prop.put(argProp.get("Name"),argProp.get("Type"));	
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Bulk Import :: DiscoveryProcess :: getMappingBwArgNameAndType :: Error getting CONF arg name properties:"+e.getMessage());
				e.printStackTrace();
			}
			return prop;
		}
		
		/**
		 * Conf monitor columns are renamed first, then each column is replaced by its REST key,
		 * type-specific before generic. For Hyper-V-Server the "version" column keeps its name.
		 * When two columns map to the same REST key, the one iterated later wins, and HashMap
		 * order is unspecified.
		 */
		private HashMap<String,String> modifyParamsForRestAPI(HashMap<String,String> monitorInfo,Hashtable confmonitors,Properties argProp,Properties argType){
			//Replace param name in case of CONF monitors.
			if(confmonitors.keySet().contains(moType)){
				changeParamNameForConf(monitorInfo,argProp,argType);
			}
			HashMap<String,String> toReturn = new HashMap<String,String>();
			Iterator<String> keys=monitorInfo.keySet().iterator();
			while(keys.hasNext())
			{
				String key=keys.next();
				String value=monitorInfo.get(key);
				String restApiKey=restAPIVsBulkCSVKeys.getProperty(DiscoveryProcess.BULK_KEYS_PREFIX+moType+DiscoveryProcess.DOT+key);
				if(restApiKey==null)
					restApiKey=restAPIVsBulkCSVKeys.getProperty(key);
				if(restApiKey!=null && !("Hyper-V-Server".equalsIgnoreCase(moType) && "version".equalsIgnoreCase(key)))
					key=restApiKey;
				toReturn.put(key,value);
			}
			modifyCSVvalueForSpecificMonitor(toReturn);
			return toReturn;
		}
		
		
		/**
		 * If value read from CSV should be modified for any monitor , it should be handled here.<p>
		 * For example, Hyper-V monitor-addvms=0/1/2 , so the value should be changed to no/onlyavailability/yes
		 * @param toReturn
		 */
		private void modifyCSVvalueForSpecificMonitor(HashMap<String,String> toReturn){
			try
			{
				if("Hyper-V-Server".equals(moType) && toReturn.containsKey(DiscoveryProcess.ADDVMS))
				{
					// Values other than "0", "1" and "2" are left unchanged.
					if("0".equals(toReturn.get(DiscoveryProcess.ADDVMS)))
						toReturn.put(DiscoveryProcess.ADDVMS,"no");
					else if("1".equals(toReturn.get(DiscoveryProcess.ADDVMS)))
						toReturn.put(DiscoveryProcess.ADDVMS,"onlyavailability");
					else if("2".equals(toReturn.get(DiscoveryProcess.ADDVMS)))
						toReturn.put(DiscoveryProcess.ADDVMS,"yes");
				}
				else if("RESTAPIMonitor".equals(moType))
				{
					// An empty OAuthVal or WEBTOKENVAL is sent as "-1".
					if(toReturn.containsKey("OAuthVal") && "".equals(toReturn.get("OAuthVal"))){
						toReturn.put("OAuthVal", "-1");
					}
					if(toReturn.containsKey("WEBTOKENVAL") && "".equals(toReturn.get("WEBTOKENVAL"))){
						toReturn.put("WEBTOKENVAL", "-1");
					}
				}
				else if("Telnet (EUM)".equals(moType) || "Ping Monitor".equals(moType) || "LDAP Server".equals(moType)||"DNSMonitor".equals(moType) || "ISPLatency".equals(moType))
				{
					if(toReturn.containsKey("runOnServer") && toReturn.get("runOnServer") != null){
						// The comparison is case-sensitive, so only "yes" becomes "true"; "Yes" or
						// any other value becomes "false".
						if("yes".equals(toReturn.get("runOnServer"))){
							toReturn.put("runOnServer", "true");
						}else{
							toReturn.put("runOnServer", "false");
						}
					}
					if(toReturn.containsKey("eumAgents") && toReturn.get("eumAgents") != null){
						// The regex removes at most one leading and one trailing double quote.
						toReturn.put("eumAgents", toReturn.get("eumAgents").replaceAll("^\"|\"$", ""));
					}
				}
				else if("SYSTEM".equals(moType) && toReturn.get("mode")!=null && "SNMP".equals(toReturn.get("mode")))
				{
					toReturn.put("snmpVersionValue","");
					// For Windows hosts the value of snmptelnetport is also copied into snmpPort.
					if(toReturn.get("os")!=null && toReturn.get("os").toLowerCase().contains("windows") && toReturn.get("snmptelnetport")!=null){
						toReturn.put("snmpPort", toReturn.get("snmptelnetport"));
					}
				}else if("OracleCloud".equals(moType)){
					if(toReturn.get("CompartmentsToMonitor")!= null && !toReturn.get("CompartmentsToMonitor").isEmpty())
						toReturn.put("CompartmentsToMonitor", toReturn.get("CompartmentsToMonitor").replaceAll("^\"|\"$", ""));
						
				}
				else if("JBOSS-server".equals(moType)){
					String isDomain = toReturn.get("LaunchType");
					// Only a "false" in any case is rewritten as "False"; other values stay as
					// they are.
					if(isDomain != null && "false".equalsIgnoreCase(isDomain)){
						toReturn.put("LaunchType", "False");
					}
				}else if("SYSTEM".equals(moType)){
					String eventlog_status = "false";
					if(toReturn.get("eventlog_status")!= null && toReturn.get("eventlog_status").equalsIgnoreCase("yes")){
						eventlog_status = "true";
					}
					toReturn.put("eventlog_status", eventlog_status);
				}
			}catch(Exception e){
				AMLog.debug("Bulk Import :: DiscoveryProcess :: modifyCSVvalueForSpecificMonitor :: Error getting value properties:"+e.getMessage());
				e.printStackTrace();
			}
			
		}

		/**
		 * Renames display-name columns to argument names, then removes surrounding quotes from
		 * arguments whose Type is "8". The keys are copied into a list first because the map is
		 * changed during the loop.
		 */
		private void changeParamNameForConf(HashMap<String,String> monitorInfo,Properties prop,Properties typeProp)
		{
			try{
				List<String> header = new ArrayList<String>(monitorInfo.keySet());																															
				int size=monitorInfo.size();
				for( int x=0 ; x<size ; x++ )
				{	try{
						String name=header.get(x);
						// Example: if display name "Host" maps to "hostname", the value moves to
						// "hostname" and "Host" is removed; a mapping to the same name is skipped.
						if(name!=null && prop.containsKey(name) && !prop.get(name).equals(name))
						{
							monitorInfo.put(prop.getProperty(name) , monitorInfo.get(name));
							monitorInfo.remove(name);
							name=prop.getProperty(name);
						}
						if(typeProp.containsKey(name) && typeProp.get(name)!=null){
							String type=(String)typeProp.get(name);
							if(type.equals("8"))
								monitorInfo.put(name, monitorInfo.get(name).replaceAll("^\"|\"$", ""));
						}
					}catch(Exception e){
						AMLog.debug("Bulk Import :: DiscoveryProcess :: changeParamNameForConf inside loop :: Error replacing param name for CONF monitor type:"+moType+"due to "+e.getMessage());
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				AMLog.debug("Bulk Import :: DiscoveryProcess :: changeParamNameForConf :: Error replacing param name for CONF monitor type:"+moType+"due to "+e.getMessage());
				e.printStackTrace();
			}
		}
		
		/**
		 * Fetches managed servers and existing monitors, adds each CSV row that is not already
		 * present while writing progress, and, when the setting allows, deletes managed-server
		 * monitors that the CSV no longer lists.
		 */
		private void discoverMonitors(ArrayList<HashMap<String,String>> monitorListFromCSV)
		{
			ArrayList<HashMap<String,String>> listOfMas=null;
			try
			{
				// Builds the handler from the application host, SSL port and admin key when
				// initialize was never called.
				if(handler==null){
					String host = Constants.getAppHostName();
					int webServerSSLPort = Integer.parseInt(AMAutomaticPortChanger.getsslport());
					String adminAPIKey = APIRequestHandler.getInstance().getapiKey("admin");
					handler= new AAMRestRequestHandler(host,webServerSSLPort,adminAPIKey);
				}
				listOfMas = handler.getManagedServerList();
				// The managed server list also seeds the enterprise monitor count cache before any
				// monitor is added.
				EnterpriseUtil.initializeMonitorCountCache(listOfMas);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.debug("DiscoveryThread::discoverMonitors() Error while getting the list of managed servers.",e);
			}
			AMLog.debug("DiscoveryThread::discoverMonitors() List of Managed Servers :"+listOfMas);
			// Without managed servers nothing is added or deleted.
			if(listOfMas==null || listOfMas.size()==0)
			{
				AMLog.logDiscovery("DiscoveryThread::discoverMonitors() There are no Managed Servers. Add Monitor cannot be performed.");
				return;
			}
			HashMap< String,ArrayList<HashMap<String,String>>> allmonitorListFromDB=null;
			try
			{
				// If this call fails, the map stays null: every row is then treated as new, and
				// the removal list comes out empty.
				allmonitorListFromDB=handler.getMonitorList();
			}
			catch(Exception e)
			{
				AMLog.debug("DiscoveryThread::discoverMonitors() Error while getting the list of monitors from Admin Server.",e);
			}
			AMLog.debug("DiscoveryThread::discoverMonitors() Monitor List from DB :"+allmonitorListFromDB);
			if(monitorListFromCSV==null || monitorListFromCSV.size()==0)
			{
				AMLog.logDiscovery("DiscoveryThread::discoverMonitors() The Monitor List detail obtained from CSV is empty.");
			}
			else
			{
				int monitorListSize=monitorListFromCSV.size();
				AAMMonitorAdder monitorAdder = new AAMMonitorAdder();
				Properties  monitorProp = null;
				Map<String, String> bulkImportProgressProps = new HashMap<String, String>();
				bulkImportProgressProps.put("userNameForAudit", bulkImportProgressAddtionalProps.get("userNameForAudit"));
				bulkImportProgressProps.put("hostNameForAudit", bulkImportProgressAddtionalProps.get("hostNameForAudit"));
				bulkImportProgressProps.put("monitortype", bulkImportProgressAddtionalProps.get("monitortype"));
				bulkImportProgressProps.put("totalMonitors", String.valueOf(monitorListSize));
				// Example: five rows write "maxDataSize = 5;\n" to the progress file before the
				// first row is handled.
				String progressText = "maxDataSize = "+monitorListSize+";\n";
				BulkDiscoveryJob.updateBulkImportProgressStatus(bulkImportProgressJSFile, progressText);
				for(int i=0;i<monitorListSize;i++)
				{
					monitorProp = new Properties();
					HashMap<String,String> monitorInfo=monitorListFromCSV.get(i);
					int existingResID=isMonitorAlreadyExists(allmonitorListFromDB,monitorInfo);
					// Script Monitor rows are added even when a matching monitor was found.
					if( monitorInfo.get("monitorType")!=null &&  monitorInfo.get("monitorType").equalsIgnoreCase("Script Monitor")) {
						existingResID = -1 ;
					}
					AMLog.debug("DiscoveryThread::discoverMonitors() Monitor Exists status:"+existingResID+"monitorInfo::"+monitorInfo);
					if(existingResID==-1)
					{
						try
						{
							Iterator<String> keys=monitorInfo.keySet().iterator();
							monitorProp = new Properties();
							while(keys.hasNext())
							{
								String key =keys.next();
								String value =monitorInfo.get(key);
								monitorProp.put(key,value);
								// Three CSV columns are also copied under the names the monitor
								// adder reads: selectedServer, masGroupName and haid.
								if(key.equals("ManagedServerID"))
									monitorProp.setProperty("selectedServer",value);
								else if(key.equals("ManagedServerGroupName"))
									monitorProp.setProperty("masGroupName",value);
								else if(key.equals("MonitorGroupID"))
									monitorProp.setProperty("haid",value);
							}
							
						      //Adding the ongoing progress message into Bulk Import JS File for front end side.
					           String monitorDisplayName =  monitorProp.getProperty("displayname");
					           String progressStatusText = FormatUtil.getString("am.webclient.admin.bulkimport.progress.process.inprogress.status.text", new String[]{"'" + monitorDisplayName + "'"});
					           BulkDiscoveryJob.updateBulkImportOnGoingProgressStatus(progressStatusText,bulkImportProgressJSFile);
					           ArrayList argumentsList =null;
							// Rows with no ManagedServerID column get masSelectType "0".
							if(!monitorProp.containsKey("selectedServer"))
								monitorProp.setProperty("masSelectType","0");
							String monitorType=monitorProp.getProperty("monitorType");
							if(monitorType == null){
								monitorType=monitorProp.getProperty("type");
							}
							if (monitorType.equalsIgnoreCase("IBM WebSphere MQ")) {
								argumentsList = NewMonitorUtil.getArgsforConfMon(ConfMonitorUtil.getConfMonitorTypeName(monitorType));
								// The fifth element of the argument list is read as a map whose
								// SSLCipherSpec entry lists the allowed cipher specs as keys.
								HashMap keyValuePairs = (HashMap) argumentsList.get(4);
								LinkedHashMap  sslCipherSpecValues = (LinkedHashMap) keyValuePairs.get("SSLCipherSpec");
								// SSLEnabled is expected to be present for IBM WebSphere MQ rows.
								if ((monitorProp.getProperty("SSLEnabled")).equalsIgnoreCase("true")) {
									if (!sslCipherSpecValues.containsKey(monitorProp.getProperty("SSLCipherSpec"))) {
										String message = "Add Monitor status : "+ monitorProp.getProperty("displayname") + " of " + monitorType +" : The mentioned SSLCipherSpec in the URL should contain any one of this values "+ sslCipherSpecValues.values();
										BulkDiscoveryJob.logForBulkImportDiscoveryProcess( monitorProp.getProperty("displayname"), monitorType, 4, logfile, bulkImportProgressJSFile, message, bulkImportProgressProps);
										// An invalid SSLCipherSpec logs this row and skips it.
										// The monitors after it are still processed.
										continue;
									}
								}else if ((monitorProp.getProperty("SSLEnabled")).equalsIgnoreCase("false")) {
									monitorProp.setProperty("SSLCipherSpec", "");
								}
							}
							
							if(monitorType.equalsIgnoreCase("Servers") || "SYSTEM".equals(moType)){
								String privateKey = monitorProp.getProperty("SSHPublicKey");
								String privateKeyAlgorithm = monitorProp.getProperty("SSHKeyAlgorithm");
								String mode = monitorProp.getProperty("mode");
								// Example: algorithm RSA with key body K puts "-----BEGIN RSA
								// PRIVATE KEY-----\nK\n-----END RSA PRIVATE KEY-----" into
								// description and sets sshPKAuth to "true"; the two source columns
								// are removed either way.
								if(privateKey != null && !privateKey.equals("") && privateKeyAlgorithm != null && !privateKeyAlgorithm.equals("") && mode.equalsIgnoreCase("ssh")){
									StringBuffer privBuff=new StringBuffer();
									privBuff.append("-----BEGIN "+privateKeyAlgorithm+" PRIVATE KEY-----\n");
									privBuff.append(privateKey+"\n");
									privBuff.append("-----END "+privateKeyAlgorithm+" PRIVATE KEY-----");
									monitorProp.setProperty("sshPKAuth", "true");
									monitorProp.setProperty("description", privBuff.toString());
								}
								monitorProp.remove("SSHPublicKey");
								monitorProp.remove("SSHKeyAlgorithm");
							}
							// Tells the adder that the duplicate check has already been made here.
							monitorProp.setProperty("DuplicationCheckDone","true");
					      HashMap<String, String> addStatusMap = monitorAdder.addMonitor(monitorProp);
					      BulkDiscoveryJob.logForBulkImportDiscoveryProcessWithStatus(addStatusMap, monitorDisplayName, monitorType, bulkImportProgressJSFile, logfile, bulkImportProgressProps);
					      AMLog.logDiscovery("Add Monitor status :"+addStatusMap.get("message"));
						}
						catch(Exception e)
						{
							AMLog.debug("DiscoveryThread::discoverMonitors() Error while adding monitor with info:"+monitorInfo,e);
						}
					}
					else
					{
						// Writing ResourceId back into the row marks it as existing;
						// compareAndGetRemoveMonitorList relies on this value.
						monitorInfo.put("ResourceId", String.valueOf(existingResID));
						String monitorDisplayName = monitorInfo.get("displayname");
				    	    String message = "Add Monitor status : Monitor " + monitorDisplayName + " of " + monitorInfo.get("monitorType") + " already exist.";
						BulkDiscoveryJob.logForBulkImportDiscoveryProcess( monitorDisplayName, monitorInfo.get("monitorType"), 4, logfile, bulkImportProgressJSFile, message, bulkImportProgressProps);
					}	
				}
			}
			// Deleting monitors missing from the CSV happens only when this setting is on.
			if(!AMAutomaticPortChanger.isDeleteMonitorEnabledOnComparingCSV())
			{
				return;
			}
			AMLog.debug("DiscoveryThread::discoverMonitors() monitorListFromCSV:"+monitorListFromCSV);
			ArrayList<HashMap<String,String>> removeMonitorList=compareAndGetRemoveMonitorList(monitorListFromCSV,allmonitorListFromDB);
			AMLog.debug("DiscoveryThread::discoverMonitors() Remove Monitor List :"+removeMonitorList);
			//Delete the monitors that are not present in the CSV
			int removeMonitorListSize=removeMonitorList.size();
			for(int i=0;i<removeMonitorListSize;i++)
			{
				HashMap<String,String> monitorInfo=removeMonitorList.get(i);
				try
				{
					handler.deleteMonitor(monitorInfo);
				}
				catch(Exception e)
				{
					AMLog.debug("DiscoveryThread::discoverMonitors() Error while deleting the monitor with the info :"+monitorInfo,e);
				}
			}			
		}
		
		/**
		 * Returns the resource id of the first stored monitor that matches the row, or -1. URL
		 * monitors match on URL, non-conf monitors on host and port, and conf monitors on all of
		 * their unique parameters.
		 */
		private int isMonitorAlreadyExists(HashMap< String,ArrayList<HashMap<String,String>>> allmonitorListFromDB,HashMap<String,String> monitorInfo)
		{
			int resourceId=-1;
			String hostName=monitorInfo.get("host");
			String monitorType=monitorInfo.get("monitorType");
			if(monitorType == null){
				monitorType=monitorInfo.get("type");
			}
			String urlAddress=monitorInfo.get("URLAddress");
			if( urlAddress == null )
				urlAddress = monitorInfo.get("url");
			String tempMonType=null;
			tempMonType=ConfMonitorUtil.getConfMonitorTypeName(monitorType);
			// A row without a port is compared as "-1".
			String port=monitorInfo.get("port")!=null? monitorInfo.get("port") : "-1";
			String canonicalHostName=hostName;
			boolean portApplicable=true;
			try
			{
				// Resolving to a canonical name lets "web1" and its fully qualified name match;
				// when lookup fails the raw host name is kept.
				canonicalHostName=InetAddress.getByName(hostName).getCanonicalHostName();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Servers and .Net rows are matched on host alone, ignoring the port.
			if(monitorType.equalsIgnoreCase("Servers") || monitorType.equalsIgnoreCase(".Net"))
				portApplicable=false;
			// Servers rows are looked up under their os value, and an empty type under "Generic
			// WMI".
			if(monitorType.equalsIgnoreCase("Servers"))
				monitorType=monitorInfo.get("os");
			else if(monitorType.equals("Java-Runtime"))
				monitorType="JDK1.5";
			else if(monitorType.equals("JMX-Applications"))
				monitorType="JMX1.2-MX4J-RMI";
			else if(monitorType.equals(""))
				monitorType="Generic WMI";
			else if(tempMonType==null || tempMonType.trim().equals("")){
				try {
					tempMonType = Constants.getRestAPIVsMonTypeInDB(monitorType);
				} catch (Exception e) {
					e.printStackTrace();
					tempMonType = monitorType;
				}
			}
				
			if(allmonitorListFromDB==null)
				return resourceId;
			try
			{
				if(tempMonType == null){
					tempMonType = monitorType;
				}
				// The stored monitors are grouped under lower-cased type names, hence the
				// toLowerCase before the lookup.
				ArrayList<HashMap<String,String>> monitorListFromDB=allmonitorListFromDB.get(tempMonType.toLowerCase())!=null?allmonitorListFromDB.get(tempMonType.toLowerCase()):
																			null;
				if(monitorListFromDB==null)
					return resourceId;
				for(HashMap<String,String> dbMap:monitorListFromDB)
				{
					String hostNameFromDB=dbMap.get("HOSTNAME");
					String ipFromDB=dbMap.get("HOSTIP");
					String resourceName=dbMap.get("RESOURCENAME");
					int resId=Integer.parseInt(dbMap.get("RESOURCEID"));
					String portFromDB=dbMap.get("PORT");
					String canonicalHostFromDB=hostNameFromDB;
					try
					{
						canonicalHostFromDB=InetAddress.getByName(hostNameFromDB).getCanonicalHostName();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					if(monitorType.equals("UrlMonitor"))
					{
						if(resourceName.equals(urlAddress))
						{
							resourceId=resId;
							return resourceId;
						}
						continue;
					}
					//For non-CONF monitors check only for host name and port
					if(ConfMonitorConfiguration.getInstance().isConfMonitor(tempMonType)==false)
					{
						// Example: CSV host "web1", port 8080 and stored HOSTNAME "web1" with PORT
						// "-1" match, because a stored port of -1, "null" or none accepts any
						// port.
						if( ( hostNameFromDB.equals(hostName) || ipFromDB.equals(hostName)|| canonicalHostFromDB.equals(canonicalHostName) ) && ( portApplicable==false || portFromDB==null || portFromDB.equals("null") || portFromDB.equals("-1") || port.equals(portFromDB) ) )
						{
							resourceId=resId;
							return resourceId;
						}
						continue;
					}
					// Conf monitors match only when every unique parameter agrees; with no unique
					// parameters allParamsMatched stays false and the row is never treated as
					// existing.
					HashMap uniqueParamsVsRestAPIKey = ConfMonitorConfiguration.getInstance().getUniqueParamsVsRestAPIKey(tempMonType);
					boolean allParamsMatched = false;
					if(uniqueParamsVsRestAPIKey != null){
						Iterator uniqueParams = uniqueParamsVsRestAPIKey.keySet().iterator();
						Properties credentialProps = null;
						// When a credential id other than "-1" is given, the credential's stored
						// values replace the CSV values for the columns it holds.
						if(monitorInfo.containsKey("credentialID") && !"-1".equals(monitorInfo.get("credentialID"))){
							credentialProps = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong(monitorInfo.get("credentialID")));
						}
						while(uniqueParams.hasNext()){
							// Reset for each parameter and the loop stops at the first mismatch,
							// so a true result means every examined parameter matched.
							allParamsMatched = false;
							// QueryMonitor rows with a JDBC URL are compared on that URL alone.
							if(tempMonType.equals("QueryMonitor") && monitorInfo.get("JDBC Url (Optional)")!=null && !monitorInfo.get("JDBC Url (Optional)").trim().equals("") ){
								String valueFromDB = dbMap.get("JDBC Url (Optional)")!=null?dbMap.get("JDBC Url (Optional)"):null;
								String valueFormCSV = monitorInfo.get("JDBC Url (Optional)")!=null?monitorInfo.get("JDBC Url (Optional)"):null;
								if( valueFromDB!=null && valueFormCSV!=null  && valueFromDB.equals(valueFormCSV) ){
									allParamsMatched = true;
								}
								break;
							}
							String colName = (String) uniqueParams.next();
							String restAPIKey = (String)uniqueParamsVsRestAPIKey.get(colName);
							String valueFromDB = dbMap.get(colName)!=null?dbMap.get(colName):null;
							String valueFormCSV = monitorInfo.get(restAPIKey)!=null?monitorInfo.get(restAPIKey):null;
							if(credentialProps != null && credentialProps.containsKey(colName)){
								valueFormCSV=credentialProps.getProperty(colName);
							}
							if( valueFromDB!=null && valueFormCSV!=null  && valueFromDB.equals(valueFormCSV) ){
								allParamsMatched = true;
							}else if( valueFromDB==null && valueFormCSV==null ){
								allParamsMatched = true;
							}else if( (valueFromDB==null || valueFromDB.trim().equals("") )  && valueFormCSV==null ){
								allParamsMatched = true;
							}else{
								break;
							}
						}
					}
					if(allParamsMatched){
						resourceId=resId;
						return resourceId;
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return resourceId;
		}
		
		/**
		 * Returns one {ResourceId} map for each stored monitor on a managed server, meaning a
		 * non-zero server index, that no CSV row claims. A CSV row without ResourceId, which is
		 * any row not found as existing, matches every stored monitor; so deletions happen only
		 * when all CSV rows were existing monitors.
		 */
		private ArrayList<HashMap<String,String>> compareAndGetRemoveMonitorList(ArrayList<HashMap<String,String>> monitorListFromCSV, HashMap< String,ArrayList<HashMap<String,String>>> allmonitorListFromDB )
		{
			AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList()");
			ArrayList<HashMap<String,String>> toRet = new ArrayList<HashMap<String,String>>();
			if(allmonitorListFromDB == null )
			{
				return toRet;
			}
			
				
			Iterator monitorsListVsType=allmonitorListFromDB.keySet().iterator();
			while(monitorsListVsType.hasNext())
			{
				ArrayList monitorListFromDB=allmonitorListFromDB.get((String)monitorsListVsType.next());
				for(int i=0;i<monitorListFromDB.size();i++)
				{
					boolean isMatched=false;
					HashMap<String,String> mapDB=(HashMap<String,String>)monitorListFromDB.get( i );
					String resourceId=mapDB.get("RESOURCEID");
					int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceId));
					AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList() Resource ID obtained from DB:"+resourceId);
					if(masId !=0) //only monitors belonging to a managed server are compared with the CSV
					{
						for(int j=0;j<monitorListFromCSV.size();j++)
						{
							HashMap<String,String> map=monitorListFromCSV.get(j);
							String tmpResId=map.get("ResourceId");
							AMLog.debug("DiscoveryThread::compareAndGetRemoveMonitorList() map:"+map+"\ttmpRedId="+tmpResId);
							if( tmpResId == null || resourceId.equals(tmpResId) )
							{
								isMatched=true;
								break;
							}
						}
						if(!isMatched)
						{
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("ResourceId",resourceId);
							toRet.add(map);
						}
					}
				}
			}
			
			return toRet;	
		}
		
		
		/**
		 * Sends each row to the handler in file order; a failure is logged for that row and the
		 * remaining rows are still processed.
		 */
		private void manageUnmanageMonitors(ArrayList<HashMap<String,String>> monitorListFromCSV)
		{
			AMLog.debug("DiscoveryThread::manageUnmanageMonitors() monitorListFromCSV:"+monitorListFromCSV);
			if(monitorListFromCSV==null || monitorListFromCSV.size()==0)
			{
				AMLog.debug("DiscoveryThread::manageUnmanageMonitors() Cannot manage/unmanage as the monitor list obtained csv is empty");
				return;
			}	
			int monitorListSize=monitorListFromCSV.size();
			for(int i=0;i<monitorListSize;i++)
			{
				HashMap<String,String> monitorInfo=monitorListFromCSV.get(i);
				try
				{
					handler.manageUnmanageMonitor(monitorInfo);
				}	
				catch(Exception e)
				{
					AMLog.debug("DiscoveryThread::manageUnmanageMonitors() Error while manage/unmanaging the monitor with info :"+monitorInfo,e);
				}
			}		
		}
		
	}
}
