package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.QueryMonitor.QueryUtil;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.util.RUMUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.confmonitor.ConfTablesImpl;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.SQLException;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ReportUtil;
import java.util.Arrays;
import java.util.List;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.utilities.stringutils.StrUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.fault.FaultUtil;
import java.util.StringTokenizer;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.ServletContext;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.BatchUpdateException;
import java.sql.Date;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import java.util.Set;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;
import java.io.File;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import java.net.InetAddress;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.calvodex.appmanager.server.heartbeat.datacollection.HeartBeatStatusCheck;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.server.audit.AuditUtil;
import java.math.BigDecimal;
import java.sql.Types;
import org.joor.Reflect;

public class NewMonitorUtil {
    static TypeConversion typeConversion;
    protected static final String TYPECHANGE_FROM = "TYPECHANGE_FROM";
    protected static final String TYPECHANGE_TO = "TYPECHANGE_TO";
    protected static final String CONFIG_STRING = "5";
    protected static final String CONFIG_NUMERIC = "6";
    protected static final String PERF_STRING = "3";
    protected static final String PERF_NUMERIC = "0";

    /**
     * The four ways an attribute can switch between config and performance kinds, string or
     * numeric, plus no switch.
     */
    public enum TypeConversion{

        CONFIGSTRING_TO_PERFSTRING,
        CONFIGNUMERIC_TO_PERFNUMERIC,
        PERFSTRING_TO_CONFIGSTRING,
        PERFNUMERIC_TO_CONFIGNUMERIC,
        NO_CHANGE;
    }
    
    private static boolean isArgInsertedForResource = false;
    public static boolean shouldNotifyMonitorStatus = false;

    public static ArrayList getArgsforConfMon(String type )
    {
 	// A null request skips the edit-page filtering and the privileged-user credential filtering.
 	return getArgsforConfMon(type,null);
    }
    /**
     * Only the MSSQLDB:1433 and QueryMonitor types can hide the driver option.
     */
    public static boolean isMSSQLDriverOptionHidden(String type,HttpServletRequest request)
    {
    	return ("MSSQLDB:1433".equals(type) || "QueryMonitor".equals(type))&&MSSQLUtil.isDriverOptionHidden();
    }
    public static ArrayList getArgsforConfMon(String type,HttpServletRequest request)
    {
	ArrayList fulllist = new ArrayList();
	
  	ArrayList args_list = new ArrayList();
  	ArrayList args_displist = new ArrayList();
  	ArrayList args_type = new ArrayList();
  	ArrayList args_dim = new ArrayList();
  	ArrayList args_man = new ArrayList();
	HashMap<String,String> args_default = new HashMap();
  	ArrayList args_tooltip = new ArrayList();
	ArrayList args_ShowOnCondition = new ArrayList();
	ArrayList args_colspan = new ArrayList();
	ArrayList args_SidenoteString=new ArrayList();
	ArrayList args_visibility = new ArrayList();
	HashMap args_onChangeMap = new HashMap();
	HashMap<String,String>args_restKey = new HashMap(); 
	HashMap<String, String> args_regex = new HashMap<String, String>();
	HashMap<String, String> args_length = new HashMap<String, String>();
	HashMap<String, String> args_datatype = new HashMap<String, String>();
	HashMap<String, String> dropDownPlaceHolder = new HashMap<String, String>();

	String testCredentialStyle = "display:table-row";

	HashMap hm = new HashMap();
	HashMap showArgsMap = new HashMap();
	HashMap hideArgsMap = new HashMap();
	HashMap onChangeMethod = new HashMap();

	ConfMonitorXMLParser confXMLParser = new ConfMonitorXMLParser();

	try
	{
		// CSS value returned at index 14; hides the test-credential row for types that do not need
		// it.
		if(!ConfMonitorConfiguration.getInstance().isTestCredentialRequired(type))   {testCredentialStyle = "display:none";}
		ArrayList argslist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
		if(argslist != null)
		{
			for (int i=0;i<argslist.size();i++)
			{
				Properties argmap = (Properties)argslist.get(i);
				String nameOfTheArgDetails = (String)argmap.get("Name");
				// server_agent is kept only with no request or on the
				// editPreConfMonitor/editMonitor pages; isAgentMode below is kept only with no
				// request or on editMonitor.
				if(!"server_agent".equals(nameOfTheArgDetails) || request==null || "editPreConfMonitor".equalsIgnoreCase(request.getParameter("method")) || "editMonitor".equalsIgnoreCase(request.getParameter("method")))
				{
					if(!"isAgentMode".equals(nameOfTheArgDetails) || request==null||"editMonitor".equalsIgnoreCase(request.getParameter("method")) )
					{
	                    // Each accepted argument adds one entry to every list from here to
	                    // args_visibility, so the lists stay aligned by index with args_list.
	                    args_list.add(nameOfTheArgDetails);
						args_displist.add(argmap.get("DisplayName"));
						String argumenttype = (String)argmap.get("Type");
						args_type.add(argumenttype);
						args_dim.add(argmap.get("Dimension"));
						args_man.add(argmap.get("Mandatory"));
						args_tooltip.add(argmap.get("Tooltip"));
						String showOnCondition = (String)argmap.get("Show-On-Condition");
						// When the MSSQL driver option is hidden, driverType's condition is forced
						// to "YES".
						if("driverType".equals(nameOfTheArgDetails) && isMSSQLDriverOptionHidden(type,request))
	            		{
							showOnCondition="YES";//so that it will be shown based on oncondition YES
	            		}
						args_ShowOnCondition.add(showOnCondition);
						args_colspan.add(argmap.get("ColSpan"));
						// The server_agent sidenote is replaced by the disabled message when agent
						// monitoring is off in the server config.
						if("server_agent".equals(nameOfTheArgDetails)&& (!DBUtil.getServerConfigValueasBoolean("am.enable.agent.monitoring")||((request!=null && !("editPreConfMonitor".equalsIgnoreCase(request.getParameter("method")) || "editMonitor".equalsIgnoreCase(request.getParameter("method")))))))
						{
							args_SidenoteString.add(FormatUtil.getString("am.webclient.agent.serverMonitor.disabled"));
						}
						else
						{
							args_SidenoteString.add(argmap.get("sidenote"));
						}
						
						args_onChangeMap.put(nameOfTheArgDetails, argmap.get("onChangeArgs"));
						
						args_visibility.add(argmap.get("Visibility"));
						
						args_restKey.put(nameOfTheArgDetails,(String)argmap.get("RestKey"));
						if("hostname".equals(nameOfTheArgDetails.toLowerCase()) ||"host name".equals(nameOfTheArgDetails.toLowerCase()) || "host".equals(nameOfTheArgDetails.toLowerCase()))
						{
							args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\\\]\\.\\_\\\\[\\:]{1,1024}$");
							args_length.put(nameOfTheArgDetails, "2000");
						}else if(nameOfTheArgDetails.toLowerCase().contains("username")||nameOfTheArgDetails.toLowerCase().contains("user name")){
							args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\`\\~\\!\\@\\#\\$\\%\\\\/\\^\\&\\*\\(\\)\\_\\=\\+\\ \\{\\\\[\\}\\\\]\\|\\:\\;\\&quot;\\'\\\\\\\\<;\\,\\>\\.\\?]{1,1024}$");
							args_length.put(nameOfTheArgDetails, "250");
						}else if(("netmask").equals(nameOfTheArgDetails)){
							// Four dot-separated octets, each 0 to 255.
							args_regex.put(nameOfTheArgDetails, "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
						}else if(nameOfTheArgDetails.toLowerCase().contains("port"))
						{
							// Accepts 0 to 65535; any one to four digits pass, so "0080" is
							// accepted.
							args_regex.put(nameOfTheArgDetails, "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$");
						}
						// Precedence for length and regex: name-based defaults first, then type
						// "7" forces 500, then explicit Regex/MaxLength in the config win. For
						// example, a type "7" "username" argument with no MaxLength ends with 500,
						// not 250.
						if("7".equals(argumenttype)){
							args_length.put(nameOfTheArgDetails, "500");
						}
						if(argmap.containsKey("Regex") && !"".equals(argmap.getProperty("Regex").trim())){
							args_regex.put(nameOfTheArgDetails, argmap.getProperty("Regex"));
						}
						if(argmap.containsKey("MaxLength") && !"".equals(argmap.getProperty("MaxLength").trim())){
							args_length.put(nameOfTheArgDetails, argmap.getProperty("MaxLength"));
						}
						if(argmap.containsKey("DataType") && !"".equals(argmap.getProperty("DataType").trim())){
							args_datatype.put(nameOfTheArgDetails, argmap.getProperty("DataType"));
						}
						LinkedHashMap restKeyMap = (LinkedHashMap)argmap.get("RestKeyList");//restkeys added for dropdowns
						if(restKeyMap != null) {
							Iterator itr  = restKeyMap.keySet().iterator();
							while(itr.hasNext()) { 
								String key = (String)itr.next();
								// Extra rest keys for dropdown options go into the same map as
								// argument rest keys; an equal key overwrites the earlier value.
								args_restKey.put(key,(String)restKeyMap.get(key));}
						}
						// Only types "1" and "6" with isQuery "YES" treat DefaultValue as a query
						// and store its result; those two types must carry isQuery, since it is
						// read without a null check.
						if(!(argumenttype.equals("1")||argumenttype.equals("6")) || !argmap.get("isQuery").equals("YES")) {
							args_default.put(nameOfTheArgDetails, argmap.getProperty("DefaultValue"));
						}
						else {
							String defaultValueTakenFromQry = getQueryValue((String)argmap.get("DefaultValue"));
							args_default.put(nameOfTheArgDetails, defaultValueTakenFromQry);
						}
						
						if(argumenttype.equals("9") || argumenttype.equals("2") || argumenttype.equals("4") || argumenttype.equals("5") || argumenttype.equals("8"))
						{
							// Absent onChangeMethod is stored as "" so the map holds an entry for
							// every dropdown-style argument.
							String onChangeMethodName = (String)((argmap.get("onChangeMethod")!=null)?argmap.get("onChangeMethod"):"");
							onChangeMethod.put(nameOfTheArgDetails, onChangeMethodName);
							LinkedHashMap defaults_list = new LinkedHashMap();
							if("QueryMonitor".equalsIgnoreCase(type) && ("ExistingDatabaseDetail".equals(argmap.get("Name"))) && request!=null)
							{
								String databaseName = AMSecurityUtil.matchDatabaseNamesInQuerymonitor(request.getParameter("databaseName"));
								// "select" means no database has been chosen; the option map then
								// stays empty.
								if(databaseName!=null && !"select".equals(databaseName)){
									defaults_list = QueryUtil.getexistinghostdetailsForDBQMonitor(databaseName,request);
								}
							}
							else {							
								defaults_list = (LinkedHashMap)argmap.get("ArgumentTypeList");
							}
							
							String argName = ((String)argmap.get("Name")).trim();
							if(("RUM".equalsIgnoreCase(type) || "MobileAPM".equalsIgnoreCase(type))&& "rumAgent".equalsIgnoreCase(argName))
							{
								String queryToExecute = "select AGENTID,DISPLAYNAME from AM_RUMAGENTDATA";
								defaults_list  = RUMUtil.getRUMAgentsListAsLinkedHashMap(queryToExecute);
							}
							
							if("cmValue".equalsIgnoreCase(argName) || "cmWMIValue".equalsIgnoreCase(argName) || "cmSNMPValue".equalsIgnoreCase(argName) || "cmTelnetValue".equalsIgnoreCase(argName) || "cmSSHValue".equalsIgnoreCase(argName) || "OAuthVal".equalsIgnoreCase(argName)||"WebTokenVal".equalsIgnoreCase(argName))
							{
								// For credential-style arguments the "$Query$" entry of the
								// configured options holds the SQL whose results replace the
								// options.
								String queryToExecute = (String)defaults_list.get("$Query$");
								
								if("QueryMonitor".equalsIgnoreCase(type) && request!=null)
								{
                                    String databaseName = AMSecurityUtil.matchDatabaseNamesInQuerymonitor(request.getParameter("databaseName"));
									if(databaseName!=null && !"select".equals(databaseName)){
										queryToExecute = "select CredentialID,Name from CREDENTIALMANAGER where type= '"+Constants.DATABASE_CREDENTIAL_MAP.get(databaseName)+"'";
									}
									AMLog.debug("NewMonitorUtil :: getArgsforConfMon : Final Query For CredentialManager(QueryMonitor) :: queryToExecute :"+queryToExecute);
								}
								
								if(!"OAuthVal".equalsIgnoreCase(argName)&&!"WebTokenVal".equalsIgnoreCase(argName)){
									// NOTE: User filtering for privileged users in Add/Edit monitor page.
									if(request!=null){
										boolean isPrivileged = Constants.isPrivilegedUser(request);
										if(isPrivileged)
										{
											Vector<Long>credIdList = DBUtil.getCredentialIdsForUser(request);
											// The configured credential query gets " and "
											// appended, so it must already hold a WHERE clause;
											// the web-token and OAuth queries below get " where ",
											// so theirs must not.
											queryToExecute = queryToExecute + " and " +DBUtil.getCondition("CredentialID",credIdList);
										}
									}
								}
								else if("WebTokenVal".equalsIgnoreCase(argName)){
									// A null request counts as not privileged, so request is never
									// read in the branch below.
									boolean isPrivileged = (request==null?false:Constants.isPrivilegedUser(request)) ;
									if(isPrivileged)
									{
										Vector<Long>webTokenList = WebTokenUtil.getWebTokenIDsForDelegatedAdmin(request,"editMonitor".equalsIgnoreCase(request.getParameter("method")));
										queryToExecute = queryToExecute + " where " +DBUtil.getCondition("TOKENID",webTokenList);
									}
								}
								else if("OAuthVal".equalsIgnoreCase(argName)){
									boolean isPrivileged = (request==null?false:Constants.isPrivilegedUser(request)) ;
									if(isPrivileged)
									{
										Vector<Long>oauthList = OAuthProviderUtil.getOAuthIDsForDelegatedAdmin(request,"editMonitor".equalsIgnoreCase(request.getParameter("method")));
										queryToExecute = queryToExecute + " where " +DBUtil.getCondition("PROVIDERID",oauthList);
									}
								}
								
								AMLog.debug("NewMonitorUtil :: getArgsforConfMon : Final Query For CredentialManager :: queryToExecute :"+queryToExecute);
								
								defaults_list = confXMLParser.getQueryValuesAsLinkedHashMap(queryToExecute);//runs the configured select query through ConfMonitorXMLParser
							}
							hm.put(argmap.get("Name"), defaults_list);
						}
				
						// Only types "5" and "8" carry lists of arguments to show or hide.
						if(argumenttype.equals("5") || argumenttype.equals("8"))
						{
							ArrayList showArgslist = (ArrayList)argmap.get("showArgumentsList");
							ArrayList hideArgslist = (ArrayList)argmap.get("hideArgumentsList");
							showArgsMap.put(argmap.get("Name"), showArgslist);
							hideArgsMap.put(argmap.get("Name"), hideArgslist);
						}

						if("9".equals(argumenttype)){
							// A missing PlaceHolder becomes the string "null" before lookup.
							dropDownPlaceHolder.put(nameOfTheArgDetails,FormatUtil.getString(String.valueOf(argmap.get("PlaceHolder"))));
						}
						
						if(argumenttype.equals("4"))
						{
							LinkedHashMap map = (LinkedHashMap)argmap.get("ArgumentTypeList");
						}
					}
				}
			}
		}
	}
	catch (Exception exc){
		exc.printStackTrace();
	}
	// Callers read this list by position, so keep the order: 0 names, 1 types, 2 dimensions, 3
	// mandatory flags, 4 option maps, 5 display names, 6 defaults, 7 tooltips, 8
	// show-on-condition, 9 show maps, 10 colspans, 11 on-change methods, 12 hide maps, 13
	// sidenotes, 14 test-credential CSS string, 15 on-change args, 16 visibility, 17 rest keys, 18
	// regexes, 19 max lengths, 20 data types, 21 placeholders.
	fulllist.add(args_list);
	fulllist.add(args_type);
	fulllist.add(args_dim);
	fulllist.add(args_man);
	fulllist.add(hm);
	fulllist.add(args_displist);
	fulllist.add(args_default);
	fulllist.add(args_tooltip);
	fulllist.add(args_ShowOnCondition);
	fulllist.add(showArgsMap);
	fulllist.add(args_colspan);
	fulllist.add(onChangeMethod);
	fulllist.add(hideArgsMap);
	fulllist.add(args_SidenoteString);
	fulllist.add(testCredentialStyle);
	fulllist.add(args_onChangeMap);
	fulllist.add(args_visibility);
	fulllist.add(args_restKey);
	fulllist.add(args_regex);
	fulllist.add(args_length);
	fulllist.add(args_datatype);
	fulllist.add(dropDownPlaceHolder);
	return fulllist;
    }

    public static String getDelimiterforType(int baseid)
    {
	// "=" is returned when no row matches or the query fails; a null column value is returned as
	// null.
	String toreturn = "=";
	ResultSet rs = null;
	try
	{
		String qry = "select opdelimiter from AM_MONITOR_TYPES where TYPEID="+baseid;
		rs = AMConnectionPool.executeQueryStmt(qry);
		if(rs.next())
		{
			toreturn = rs.getString(1);
		}
	}
	catch (Exception exc) 
	{
	    exc.printStackTrace();
	}
	finally{
	    AMConnectionPool.closeResultSet(rs);
	}
	return toreturn;
    }
    public static void enableReports(ArrayList reports_list,boolean tabular)
    {
		String attrs = "";
		try
		{
			String qry1 = "";
			String qry = "";
			if(reports_list.size()>0){
				int attrId=0;
				AMConnectionPool.getInstance();
				Statement toinsert = AMConnectionPool.getConnection().createStatement();
				for(int j=0;j<reports_list.size();j++)
				{
					try
					{
						// Ids that do not parse are logged and skipped; each valid id adds one
						// insert and one update to the batch.
						attrId=Integer.parseInt(String.valueOf(reports_list.get(j)));
						if(!tabular)
						{
							qry = "insert into AM_ArchiverConfig values ('AM_Script_Numeric_Data','VALUE','RESOURCEID'"+","+attrId+")";
							qry1="update AM_Script_Resource_Attributes_Mapper set REPORTS='1' where attributeid="+attrId;
						}
						else
						{
							qry = "insert into AM_ArchiverConfig values ('AM_SCRIPT_TABULAR_NUMERIC_DATA','VALUE','RESID'"+","+attrId+")";
							qry1="update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE=1 where ATTRIBUTEID="+attrId;
						}
						// Builds the id list for the IN clause below, e.g. ["12","15"] gives
						// "12,15".
						if(j==0){
							attrs=String.valueOf(attrId);
						}
						else{
							attrs=attrs+","+attrId;
						}
						toinsert.addBatch(qry);
						toinsert.addBatch(qry1);
					}
					catch (Exception e) {AMLog.debug("NewMonitorUtil : enableReports : invalid attributeid given "+reports_list.get(j));}
				}
				toinsert.executeBatch();
				toinsert.close();
			}
		}
		catch (Exception exc) 
		{
		    exc.printStackTrace();
		}
		// Runs in its own try, so it still runs when the batch above fails.
		try{
			if(attrs!="")
			{
				String qry2 = "update AM_ATTRIBUTES_EXT set isarchiveing=1,REPORTS_ENABLED=1 where attributeid in ("+attrs+")";
				AMConnectionPool.executeUpdateStmt(qry2);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AMLog.debug("Exception occur in updating reports for attributes : "+attrs+" -->  "+exc.getMessage());
		}
    }
    public static int getScriptTableID(int resourceid, String tablename)
    {
    	// -1 when no row matches, the value is null or the text "NULL", or the query fails.
    	int tableid=-1;
	PreparedStatement ps = null;
	ResultSet rs = null;
    	try 
    	{
    		String qry = "select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and tablename=?";
    		ps = AMConnectionPool.getPreparedStatement(qry);
    		ps.setInt(1,resourceid);
			ps.setString(2,tablename);
			rs = AMConnectionPool.executeQuery(ps);
		    if(rs.next())
		    {
		    	String val = rs.getString(1);
		    	if((val!=null)&&!(val.equals("NULL"))){tableid = Integer.parseInt(val);}
		    }
		} 
		catch (Exception exc) 
		{
		   exc.printStackTrace();
		}
		finally{
		    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return tableid;
    }
    public static int getScriptTableID()
    {
    	int tableid=-1;
    	AMConnectionPool.getInstance();
    	ResultSet rs = null;
    	try 
    	{
    		// max() yields null on an empty table, so -1 is returned then.
    		String qry = "select max(TABLEID) from AM_SCRIPT_TABLES";
			rs = AMConnectionPool.executeQueryStmt(qry);
		    if(rs.next())
		    {
		    	String val = rs.getString(1);
		    	if((val!=null)&&!(val.equals("NULL"))){tableid = Integer.parseInt(val);}
		    }
		} 
		catch (Exception exc) 
		{
		   exc.printStackTrace();
		}
		finally{
		    AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
    }
	
	/**
	 * Method to call mocreate with dcStarted as 1.
	 */
	public static int mocreate(String displayname, String resourcename, String type) {
		return mocreate(displayname, resourcename, type, -1, 1);
	}

    /**
     * Same as above with the caller's parentid; dcStarted stays 1.
     */
    public static int mocreate(String displayname, String resourcename, String type, int parentid) {
	return mocreate(displayname, resourcename, type, parentid, 1);
    }


    public static int mocreate(String displayname, String resourcename, String type, int parentid, int dcStarted) {
        // Stays -1 if creation fails, and callers see -1 as the result.
        int resourceid = -1;
        AMLog.debug("Creating MO for " + (type == null ? "Script Monitor" : type) + " monitor with Resourcename: " + resourcename + " and Displayname : " + displayname);
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourcename);
            if (type == null) {
                ammo.setType("Script Monitor");
            } else {
                ammo.setType(type);
            }
            ammo.setDISPLAYNAME(displayname);

            /* Setting the Description for ManagedObject starts */
            if (resourcename.startsWith("/")) {
                int index = resourcename.lastIndexOf("/");
                // Keeps only the last path segment for the description, e.g. "/opt/mon/check.sh"
                // becomes "check.sh". The managed object already holds the full name.
                resourcename = resourcename.substring(index + 1);
            } else {
                // With no backslash, lastIndexOf gives -1 and substring(0) keeps the whole name.
                int index = resourcename.lastIndexOf("\\");
                resourcename = resourcename.substring(index + 1);
            }
            // The plugin text applies only in plugin mode to SSLCertificateMonitor names
            // containing " - Plugin".
            if (PluginUtil.isPlugin() && "SSLCertificateMonitor".equals(type) && displayname.contains(" - Plugin")) {
                ammo.setDESCRIPTION(type + " Monitoring: for " + resourcename + "-Plugin added from the OPM server.");
            } else if (type != null) {
                ammo.setDESCRIPTION(type + " Monitoring: for " + resourcename);
            } else {
                ammo.setDESCRIPTION("Script Monitoring: for " + resourcename);
            }
            /* Setting the Description for ManagedObject ends */
            ammo.setDCSTARTED(dcStarted);
            dao.create(ammo);

            /* Getting the resourceid of the newly created ManagedObject STARTS */
            resourceid = ammo.getRESOURCEID();
            /* Getting the resourceid of the newly created ManagedObject ENDS */

            /* Adding the dependency between AttributeId 6 or
             * AttributeId 10000003 and the newly created ManagedObject STARTS */
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            // SAP-CCMS always links to 10000003 and ignores parentid. Other types link to the
            // parent only when it is not -1.
            if ("SAP-CCMS".equals(type)) {
                adder.addDependentAttributes(10000003, resourceid);
            } else if (parentid != -1) {
                adder.addDependentAttributes(parentid, resourceid);
            }
            // Attribute 6 is added for every type, in addition to any parent link above.
            adder.addDependentAttributes(6, resourceid);
            /* Adding the dependency between Availability AttributeId  and the newly created
             * ManagedObject ENDS */
        } catch (SQLException exc) {
            exc.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Runs even when creation threw, so the resourceid check is what skips it after a failure.
        // Raw data tables are built only for the first monitor of a conf type.
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(type) && !ConfMonitorConfiguration.isRawDataTableCreatedForType(type) && resourceid != -1) {
            AMLog.logCleanupInfo("NewMonitorUtil.mocreate :: Raw data table not found new monitor or first time monitor addition from that type. Proceeding to create tables for monitor type: " + type);
            ConfTablesImpl.checkRawDataTablesStatus(type, true);
        }
        return resourceid;
    }

    public static String getMonitorType(int resourceid) {
        String toreturn = "";
        ResultSet rs = null;
        try {
            // Only rows with AMCREATED 'YES' match. Returns "" when nothing matches or the query
            // fails.
            String qry = "select typename from AM_MONITOR_TYPES WHERE TYPEID=" + resourceid + " and AMCREATED='" + "YES" + "'";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()) {
                toreturn = rs.getString(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    public static String getKeyValue(String monType, String tableName) {
        // A null or empty table gives the type alone. Otherwise ("X", "T") gives "X#T".
        if(tableName == null || tableName.equals("")){
            return monType;
        }else
            return monType+"#"+tableName;
    }

    public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable) {
        // Delegates with isMigrationNeeded set to false.
        return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, false);
    }

    public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded) {
        // Delegates with an empty final argument.
        return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, isMigrationNeeded, "");
    }


   public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded, String parentTableName){

		   ArrayList sattributes = (ArrayList)tableAttributes.get(0);				// get the String Attributes
		   ArrayList nattributes = (ArrayList)tableAttributes.get(1);				// get the Numeric Attributes
		   ArrayList pattributes = (ArrayList)tableAttributes.get(2);				// get the Primary Columns
		   ArrayList<String> qList = new ArrayList<String>();
		   ArrayList sattributes_ids = null;
		   ArrayList nattributes_ids = null;
           tablename = tablename.trim();
           monType = monType.trim();
           if(tableAttributes.size()>4)
           {
           	sattributes_ids = (ArrayList)tableAttributes.get(3);
           	nattributes_ids = (ArrayList)tableAttributes.get(4);
           }
           Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);
           Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monType);
           ArrayList al_tableList = getExistingArchivalTableList(monType+"#"+tablename);
           int archivalTableCount = (al_tableList != null && !al_tableList.isEmpty() ? al_tableList.size()+1 : 1);
           ArrayList nattDisplay = null;
           ArrayList sattDisplay = null;
           ArrayList nattUnits = null;
           ArrayList sattUnits = null;
           ArrayList nshortNames = null;
           ArrayList sshortNames = null;
           ArrayList configids = ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
           if(tableAttributes.size()>6){
        	   nattDisplay = (ArrayList)tableAttributes.get(5);
               sattDisplay = (ArrayList)tableAttributes.get(6);
               nattUnits = (ArrayList)tableAttributes.get(7);
               sattUnits = (ArrayList)tableAttributes.get(8);
               nshortNames = (ArrayList)tableAttributes.get(9);
               sshortNames = (ArrayList)tableAttributes.get(10);
           }
           ArrayList<String> existingTableAttrList = new ArrayList<String>();
           if(isMigrationNeeded){
        	   existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+Long.parseLong(t_hthId));
           }
           String primary_column="";
           if((sattributes.size()==0) && (nattributes.size()==0))		//Since Both the String and Numeric Attributes Size is 0
           {
           	AMLog.debug("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
				return false;
           }

           for(int i=0;i<pattributes.size();i++)
           {
           	primary_column+=pattributes.get(i);
           	if(i!=(pattributes.size()-1))
           		primary_column+="#";
           }
           int att_type = 3;
           AMConnectionPool.getInstance();
           String type = "Script Monitor";
           boolean isSame = true;
           if(toappend!=null && !toappend.equals(""))
        	   try{
        		   if(toappend.startsWith("_")){
        			   int toappend_id = Integer.parseInt(toappend.substring(1));
        			   if(toappend_id!=resourceid){
        				   isSame = false;
        			   }
        		   }
        	   }catch(Exception exc){
        		   exc.printStackTrace();
        	   }
           
           ArrayList<String> toinsert = null;
           ArrayList<String> depList = null;
           PreparedStatement ps = null;
           try{
        	   toinsert = new ArrayList<String>();
        	   depList = new ArrayList<String>();
				String key = monType;
				key = getKeyValue(monType,tablename);
				String error_message = "";
				int tableid = getNextTableId("AM_SCRIPT_TABLES","TABLEID");
				if(tableid==-1)					//Table ID retrival failed. So do not enter the table.Return from here
				{
					return false;
				}

				String createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tablename) ? "YES" : "NO";
				String table_insert = "insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR,CREATEMO_FOR_ROWS,PARENT_TABLENAME) values(?,?,?,?,?,?,?,?)";
				ps=AMConnectionPool.getPreparedStatement(table_insert);
				
				ps.setInt(1,resourceid);
				ps.setString(2,tablename);
				ps.setInt(3,tableid);
				ps.setString(4,primary_column);
				ps.setString(5,delimiter);
				ps.setString(6,error_message);
				ps.setString(7,createNewMO);
				ps.setString(8, parentTableName);
				ps.executeUpdate();
				// The table's data tables are named by its id (MonitorUtil.getTabularTablePrefix).
				HashMap tableIds = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
				if (tableIds == null) {
					tableIds = new HashMap();
					ConfMonitorConfiguration.getInstance().setTableidMap(monType, tableIds);
				}
				tableIds.put(tablename, String.valueOf(tableid));
				//Preparing the queries for entry into the AM_ATTRIBUTES and AM_CAM_DC_ATTRIBUTES tables
				String am_attributes_entry="";
				String am_cam_attributes_entry="";
				int displaytype = 0;
				String expression = "";
				int graphtype = 0;

				int temp_attid=getAttributeId();			//get a new attribute id reference
				long idToUpdateCache = temp_attid;
				int availabilityid = temp_attid;
				if(t_availId!=null){
					availabilityid = Integer.parseInt(t_availId);
				}
				temp_attid++;
				int healthid = temp_attid;
				if(t_hthId!=null){
					healthid = Integer.parseInt(t_hthId);
				}
				int attributeLevel = 2;
				if(healthid==mon_healthid){
					attributeLevel =1 ;
				}else if(parentTableName!=null && !"".equals(parentTableName)){
					attributeLevel = 3;			//for child table availability and health
				}
				String rowresourcetype = "SCRIPT_ROW";
				if(monType!=null && monType.equals("QueryMonitor")){
					rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
				}else if(monType!=null && monType.equals("Script Monitor")){
					rowresourcetype = "SCRIPT_"+tablename+"_ROW";
				}else{
					rowresourcetype = (attributeLevel==2 || attributeLevel == 3 ? monType+"_"+tablename+"_ROW" : monType);
				}
				Constants.addNewTypeinSet(rowresourcetype);
				String table_avail = "Custom_Row_Availability";
				table_avail = "Availability";
				boolean createTable = true;
				if(ConfMonitorConfiguration.getInstance().isConfMonitor(monType)){
					if("NO".equals(createNewMO)){
						createTable = false;
					}
				}
				String arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
				if(archivalTable!=null){
					arch_tname = archivalTable;
				}
				if(archivalTable!=null && archivalTable.equals("usebaseidandtableid")){
					arch_tname = "AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";
				}
				arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
				if(arch_tname==null){
					arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
				}
				int cleanUpId = getNextTableId("AM_DataCleanupInfo","ID");
				if(monType!=null && !monType.equals("QueryMonitor") && !monType.equals("Script Monitor") && !monType.equals("ApplogQueryMonitor") && createTable){

					String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+key+"','"+arch_tname+"')";
					toinsert.add(archivalMappingQry);

					String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
					String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId+++",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
					String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId+++",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
					// the type's tables share its archive table (AM_<type id>_MinMaxAvgData, which
					// createDataTables or the type's first table made): it is made once
					if(!DBUtil.isTableExists(arch_tname)){
						toinsert.add(archival_table);
					}
					toinsert.add(archival_table_cl_dur1);
					toinsert.add(archival_table_cl_dur2);
				}
				temp_attid++;
				boolean isConfMonitor = false;
				int period = 1;
				Properties amProps = getClass(monType);
				if(amProps!=null && (amProps.getProperty("amcreated")).equals("YES") && 
						((!monType.equals("QueryMonitor") && !monType.equals("ApplogQueryMonitor")))){
					isConfMonitor = true;
					if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)){
						period = 2;
					}
				}
				if(attributeLevel==2 || attributeLevel == 3){
					int parentTableHealthID = -1;
					if(isConfMonitor && createNewMO.equals("YES") && attributeLevel == 3){
						String parentTable = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
						if(!"".equals(parentTable)){
							parentTableHealthID =  Integer.parseInt(AMAttributesCache.getHealthId(monType+"_"+parentTable+"_ROW"));
						}
					}
					ArrayList availAndHealthInsertQueries = getInsertQueriesForHealthAndAvailability(availabilityid, healthid, rowresourcetype, resourceid, tableid, mon_healthid,isMigrationNeeded,parentTableHealthID);
					qList.addAll(availAndHealthInsertQueries);
				}
				ArrayList al=getResourceIds(monType);
				for(int i=0;i<sattributes.size();i++)
				{
					String attributename=(String)sattributes.get(i);
					String displayName =attributename;
					if(sattDisplay!=null){
						displayName = (String)sattDisplay.get(i);
					}
					String unit = null;
					String shortName = null;
					if(sattUnits!=null){
						unit = (String)sattUnits.get(i);
					}
					if(unit==null || unit.trim().equals("-")){
						unit = "";
					}
					if(sshortNames!=null){
						shortName = (String)sshortNames.get(i);
						if(shortName!=null && shortName.equals("")){
							shortName = attributename;
						}
					}
					if(sattributes_ids!=null){
						temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
					}
					att_name_id_mapper.setProperty(attributename, temp_attid+"");
					String residCol = "ROWID";
					String attidCol = "ATTRIBUTEID";
					String valCol = "VALUE";
					if(isConfMonitor){
						residCol = "RESOURCEID";
						if(configids!=null && configids.contains(""+temp_attid)){
							att_type = 5;
							valCol = "CONFVALUE";
						}else{
							attidCol = "-1";
							valCol = attributename;
							att_type = 3;
						}
					}

					String enableThreshold = "0";
					if(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(temp_attid+"")){
						enableThreshold = "1";
					}
					String dataTable = "";
					if(att_type ==5){
						dataTable = "AM_CONFIGURATION_INFO";
					}else{
						dataTable = "AM_CAM_COLUMNAR_DATA"+toappend;
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
								dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
							}else{
								dataTable = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period);
							}
						}
					}

					am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+escapeSqlLiteral(rowresourcetype)+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
					String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) " +
							"VALUES ("+temp_attid+",'"+escapeSqlLiteral(dataTable)+"','"+escapeSqlLiteral(residCol)+"','"+escapeSqlLiteral(attidCol)+"','"+escapeSqlLiteral(valCol)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(shortName)+"','','"+enableThreshold+"')";

					am_cam_attributes_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
					String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";

					String am_attributes_arch_entry = null;
					if(isConfMonitor){
						if(attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+""))){
							am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) " +
									"VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename)+"',"+period+")";
							qList.add(am_attributes_arch_entry);
						}
					}

					if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
						am_attributes_entry = "update AM_ATTRIBUTES set RESOURCETYPE='"+escapeSqlLiteral(rowresourcetype)+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid;
						String[] extDetails = DBUtil.getAttributeExtDetails(temp_attid+"");
						if(extDetails!=null && extDetails.length > 0){
							am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+escapeSqlLiteral(arch_tname)+"',DATATABLE='"+escapeSqlLiteral(dataTable)+"',RESID_COL='"+escapeSqlLiteral(residCol)+"',ATTID_COL='"+escapeSqlLiteral(attidCol)+"',VALUE_COL='"+escapeSqlLiteral(valCol)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(shortName)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
						}
					}

					qList.add(am_attributes_entry);
					qList.add(am_cam_attributes_entry);
					qList.add(am_attributes_ext_entry);
					qList.add(att_tab_entry);
					if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
						String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
						depList.add(qry);
					}
					if(isConfMonitor){
						if(createNewMO.equals("NO")){
							for(int j=0; j<al.size() ; j++){
								String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
								qList.add(rcamapperentry_att);
							}
						}
					}
					temp_attid++;
				}		//end of for(inserting string attributes)
				//inserting the Numeric Attributes
				if(nattributes.size()!=0) //if the numeric attributes size is not 0
				{
					att_type = 0;
					for(int i=0 ; i < nattributes.size(); i++)
					{
						String attributename=(String)nattributes.get(i);
						String displayName = attributename;
						if(nattDisplay!=null){
							displayName = (String)nattDisplay.get(i);
						}
						String unit = null;
						String shortName = null;
						if(nattUnits!=null){
							unit = (String)nattUnits.get(i);
						}
						if(unit==null || unit.trim().equals("-")){
							unit = "";
						}
						if(nshortNames!= null){
							shortName = (String)nshortNames.get(i);
							if(shortName!=null && shortName.equals("")){
								shortName = attributename;
							}
						}
						if(nattributes_ids!=null)
						{
							temp_attid = Integer.parseInt((String)nattributes_ids.get(i));
							HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
							ArrayList tabularrawattlist = null;
							if(dataMap!=null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")){
				   				tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
				   			}
							if(tabularrawattlist != null && tabularrawattlist.contains(""+temp_attid)){
								att_type = 8;
							}else{
								att_type = 0;
							}
						}
						att_name_id_mapper.setProperty(attributename, temp_attid+"");
						String dataTable = "AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend;
						String resid = "RESID";
						String attId = "ATTRIBUTEID";
						String value = "VALUE";
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
								dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
							}else{
								dataTable = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period);
							}
							resid = "RESOURCEID";
							attId = "-1";
							value = attributename;
						}
						if(configids!=null && configids.contains(""+temp_attid)){
							att_type = 6;
							resid = "RESOURCEID";
							attId = "ATTRIBUTEID";
							value = "CONFVALUE";
							dataTable="AM_CONFIGURATION_INFO";
						}
						String temp_ArchivalTable = arch_tname;

						String enableThreshold = "0";
						if(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(temp_attid+"")){
							enableThreshold = "1";
						}

						if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)).trim().equals("")){
							if(!arch_tname.equals(attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)))){
								temp_ArchivalTable = attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid));
								if(!al_tableList.contains(temp_ArchivalTable)){
									cleanUpId = getArchivalTableEntries(monType+"#"+tablename+"#"+archivalTableCount++,temp_ArchivalTable,qList,cleanUpId);
									al_tableList.add(temp_ArchivalTable);
								}
							}
						}

						am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+escapeSqlLiteral(rowresourcetype)+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
						am_cam_attributes_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
						String am_attributes_ext_entry ="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) " +
								"VALUES ("+temp_attid+",'"+escapeSqlLiteral(dataTable)+"','"+escapeSqlLiteral(resid)+"','"+escapeSqlLiteral(attId)+"','"+escapeSqlLiteral(value)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(temp_ArchivalTable)+"','"+escapeSqlLiteral(attributename)+"','','"+enableThreshold+"')";

						String am_attributes_arch_entry = null;
						String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
						if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
							am_attributes_entry = "update AM_ATTRIBUTES set RESOURCETYPE='"+escapeSqlLiteral(rowresourcetype)+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid;
							String[] extDetails = DBUtil.getAttributeExtDetails(temp_attid+"");
							if(extDetails!=null && extDetails.length > 0){
								am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+escapeSqlLiteral(temp_ArchivalTable)+"',DATATABLE='"+escapeSqlLiteral(dataTable)+"',RESID_COL='"+escapeSqlLiteral(resid)+"',ATTID_COL='"+escapeSqlLiteral(attId)+"',VALUE_COL='"+escapeSqlLiteral(value)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(attributename)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
							}
						}
						qList.add(am_attributes_entry);
						qList.add(am_cam_attributes_entry);
						qList.add(am_attributes_ext_entry);
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+""))){
								am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) " +
										"VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename)+"',"+period+")";
								qList.add(am_attributes_arch_entry);
							}
						}

						
						qList.add(att_tab_entry);
						if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
							String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
							depList.add(qry);
						}
						if(isConfMonitor){
							if(createNewMO.equals("NO")){
								for(int j=0; j < al.size() ; j++){
									String rcamapperentry_att="insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
									qList.add(rcamapperentry_att);
								}
							}
						}

						temp_attid++;
					}		//end of for
				}		//end of if block(if the numeric attributes size is not 0)
			
				AMBatchStmtExecutor.executeBatch(toinsert);
				AMBatchStmtExecutor.executeBatch(qList);
				AMBatchStmtExecutor.executeBatch(depList);
				if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
					AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				return true;
			}
			finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
			return true;
   }

   	public static int getNextTableId(String tablename, String columnName)				//get a new Table ID
	{
		int tableid=-1;
		ResultSet rs = null;
		try
		{
		String qry="select max("+columnName+")+1 as tableid from "+tablename;
		rs = AMConnectionPool.executeQueryStmt(qry);		//get the Maximum Tableid and add 1 to it to get new tableid
		if(rs.next())
		{
			String val=rs.getString(1);
			if(val!=null && !(val.equals("NULL"))){
				tableid = Integer.parseInt(val);
			}
			else{
				tableid = 1;
			}

		}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return tableid;
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}		// end of function
	public static int getCleanUpId()				//get a new cleanup ID
	{
		int tableid=-1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
		String qry="select max(ID)+1 as tableid from AM_DataCleanupInfo";
		rs = AMConnectionPool.executeQueryStmt(qry);		//get the Maximum ID and add 1 to it to get new ID
		if(rs.next())
		{
			String val=rs.getString(1);
			if(val!=null && !(val.equals("NULL")))
				tableid = Integer.parseInt(val);
			else
				tableid = 1;

		}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		return tableid;
	}		// end of function
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	 public static synchronized boolean insertQMTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable){
		 return insertQMTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable,-1);
	 }

    
	/**
	 * Synchronized so concurrent callers do not draw the same attribute IDs. tableAttributes holds
	 * string, numeric and primary names at 0, 1 and 2. When it has five entries, 3 and 4 hold ID
	 * strings parallel to 0 and 1. att_name_id_mapper is filled with each cleaned attribute name
	 * mapped to its ID.
	 */
	public static synchronized boolean insertQMTableAttributes(ArrayList tableAttributes,String tablename,int resourceid,String delimiter,int mon_healthid,String toappend, Properties att_name_id_mapper , String t_availId, String t_hthId, String monType, String archivalTable, int existingtableId )
	{
		ArrayList sattributes=(ArrayList)tableAttributes.get(0);
		ArrayList nattributes=(ArrayList)tableAttributes.get(1);
		ArrayList pattributes=(ArrayList)tableAttributes.get(2);
		ArrayList sattributes_ids = null;
		ArrayList nattributes_ids = null;
		tablename = tablename.trim();
        monType = monType.trim();
	
		// The ID lists are read only when exactly five entries are present; otherwise IDs are
		// assigned in sequence.
		if(tableAttributes.size() == 5)
		{
			sattributes_ids=(ArrayList)tableAttributes.get(3);
			nattributes_ids=(ArrayList)tableAttributes.get(4);
		}
		
		String primary_column="";
		// The empty check applies only when creating a table. An existing table may be refreshed
		// with no string or numeric attributes.
		if(existingtableId == -1 && sattributes.size()==0 && nattributes.size()==0)
		{
			System.out.println("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}

		// Primary names are joined with '#', so ["NAME","PORT"] gives "NAME#PORT". An empty list
		// gives "".
		for(int i=0;i<pattributes.size();i++)
		{
			primary_column+=pattributes.get(i);
			if (i!=(pattributes.size()-1))
				primary_column+="#";

		}
		int att_type=3; //for String attributes the type is 3
		AMConnectionPool.getInstance();
        Statement toinsert=null,depinsert=null;
        PreparedStatement attrInsert = null;
        PreparedStatement pstmt = null;    
		try {
			String toExecute = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES(?,?,?,?,?)";
            attrInsert = AMConnectionPool.getPreparedStatement(toExecute);
			toinsert = AMConnectionPool.getInstance().getConnection().createStatement();
			depinsert = AMConnectionPool.getInstance().getConnection().createStatement();
			
			String key = getKeyValue(monType, tablename);
			
			int tableid=-1;
			String error_message="";
			if(existingtableId!=-1)
			{
				tableid = existingtableId;			
				/**
				* When the table already exists in the database, only its primary column is
				* updated according to the user input.
				*/
                PreparedStatement ps = null;
				ResultSet rst = null;
				String existingPrimaryColumn = "";
				try
				{
					ps = AMConnectionPool.getPreparedStatement("SELECT PRIMARY_COLUMN FROM AM_SCRIPT_TABLES WHERE TABLEID=?");				
					ps.setInt(1, existingtableId);				
					rst = AMConnectionPool.executeQuery(ps);
					if(rst.next())
					{
						existingPrimaryColumn = rst.getString("PRIMARY_COLUMN");
					}
					AMConnectionPool.closePreparedStatement(ps);

					// The stored primary column changes only when a new one is given and differs
					// ignoring case.
					if(!"".equals(primary_column) && !existingPrimaryColumn.equalsIgnoreCase(primary_column))
					{
						String scriptStmt = "UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = ? WHERE TABLEID=?";
						ps = AMConnectionPool.getPreparedStatement(scriptStmt);
						ps.setString(1, primary_column);
						ps.setInt(2, existingtableId);				
						AMConnectionPool.executeUpdateStmt(ps);
					}
					
					if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
						AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Existing table found with TABLEID : " + existingtableId + " and PRIMARY_COLUMN : " + existingPrimaryColumn + ". Updated with new PRIMARY_COLUMN : " + primary_column + "resourceid : " + resourceid + "tablename : " + tablename);
						AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Existing table found with TABLEID : " + existingtableId + " and PRIMARY_COLUMN : " + existingPrimaryColumn + ". Updated with new PRIMARY_COLUMN : " + primary_column + "resourceid : " + resourceid + "tablename : " + tablename);
					}
				}
				catch(Exception e)
				{	
					AMLog.debug("NewMonitorUtil :: insertQMTableAttributes :: Error occured while updating primary column : " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rst, ps);
				}			
			}
			else
			{
				tableid=getNextTableId("AM_SCRIPT_TABLES","TABLEID");
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
					AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: No existing table found. Generated new TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename);
					AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: No existing table found. Generated new TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename);
				}
				
				// A failed table ID lookup stops before any attribute rows are written.
				if(tableid==-1)
				{
					return false;
				}			
				PreparedStatement psq = AMConnectionPool.getPreparedStatement("insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR) values(?,?,?,?,?,?)");
				PreparedStatement ps = null;
				ResultSet rs_checkRows = null;
				try{
					ps = AMConnectionPool.getPreparedStatement("SELECT SCRIPTID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
					ps.setInt(1, resourceid);
					ps.setString(2, tablename);
					rs_checkRows = AMConnectionPool.executeQuery(ps);
						// A table row is inserted only if this script has none with the same name.
						// If one exists, the newly generated tableid is still used for the
						// attribute rows below.
						if(!rs_checkRows.next())
						{
							psq.setInt(1,resourceid);
							psq.setString(2,tablename);
							psq.setInt(3,tableid);
							psq.setString(4,primary_column);
							psq.setString(5,delimiter);
							psq.setString(6,error_message);
							AMConnectionPool.executeUpdateStmt(psq);
							if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
								AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Inserted new record in AM_SCRIPT_TABLES with TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename + " and PRIMARY_COLUMN : " + primary_column);
								AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Inserted new record in AM_SCRIPT_TABLES with TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename + " and PRIMARY_COLUMN : " + primary_column);
							}
						}
					}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs_checkRows, ps);
					AMConnectionPool.closePreparedStatement(psq);
				}
			}
			int displaytype=0,graphtype=0;
			String expression="";
			
			// IDs come from one fetched value. For a new table with none supplied, if it returns
			// 100 then Availability is 100, Health is 101 and the first attribute is 102. For an
			// existing table nothing is reserved here, so attributes start at 100.
			int temp_attid=getAttributeId();
			long idToUpdateCache = temp_attid;
			int availabilityid = temp_attid;
			if(t_availId != null)
			{
				availabilityid = Integer.parseInt(t_availId);
			}
			// Leftover rows at the Availability ID are removed before it is reused. temp_attid
			// moves past it so Health takes the next value.
			if(existingtableId == -1)
			{
				deleteAttributes(availabilityid);
				temp_attid++;
			}
			int healthid = temp_attid;
			if(t_hthId != null)
			{
				healthid = Integer.parseInt(t_hthId);
			}
			// Old dependencies for this table's Health ID are cleared before new ones are added.
			if(existingtableId == -1)
			{
				deleteDependency(tableid, healthid);
			}
			
			String rowresourcetype="SCRIPT_ROW";
			// The row resource type embeds the table name, e.g. "QueryMonitor" with table "T1"
			// gives "QueryMonitor_T1_ROW". Any other type gives "<monType>_T1_ROW".
			if(monType != null && monType.equals("QueryMonitor"))
			{
				rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
			}
			else if(monType != null && monType.equals("Script Monitor"))
			{
				rowresourcetype = "SCRIPT_"+tablename+"_ROW";
			}
			else
			{
				rowresourcetype = monType+"_"+tablename+"_ROW";
			}
			Constants.addNewTypeinSet(rowresourcetype);
			
			ArrayList<String> insertQueryList = new ArrayList<String>();
			ArrayList<String> insertQueryListEntry = new ArrayList<String>();
			List<List<Object>> insertQueryParams = new ArrayList<List<Object>>();
			List<List<Object>> insertQueryParamsEntry = new ArrayList<List<Object>>();
			String table_avail="Custom_Row_Availability";
			table_avail="Availability";
			// The default archive table is per resource, e.g. AM_5_MinMaxAvgData for resource 5.
			String arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
			if(archivalTable!=null)
			{
				arch_tname = archivalTable;
			}
			// This marker value makes the archive per table, e.g. resource 5 and table 7 give
			// AM_5_7_MinMaxAvgData.
			if(archivalTable!=null && archivalTable.equals("usebaseidandtableid")){		
				arch_tname = "AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";				
			}
			arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
			// A name rejected by the pattern check falls back to the per-resource default.
			if(arch_tname == null ) 
			{
			    arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
			}
            // Only other monitor types get their own archival table. They also get two cleanup
            // entries, DURATION=1 on the hourly interval and DURATION=2 on the daily one, plus a
            // mapping under key.
            if (monType != null && !monType.equals("QueryMonitor") && !monType.equals("Script Monitor") && !monType.equals("ApplogQueryMonitor")) {
                String query = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)";
                pstmt = AMConnectionPool.getPreparedStatement(query);
                pstmt.setString(1, key);
                pstmt.setString(2, arch_tname);
                String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
                toinsert.addBatch(archival_table);
                toinsert.addBatch(archival_table_cl_dur1);
                toinsert.addBatch(archival_table_cl_dur2);
            }
               // Availability and Health rows are created only for a new table. Health depends on
               // Availability, and both are listed under the table.
               if(existingtableId == -1 )
               {
                    attrInsert.setInt(1, availabilityid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, "Availability");
                    attrInsert.setInt(4, 1);
                    attrInsert.setString(5, "Availability");
                    attrInsert.addBatch();
                    String attr_avail_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
                    String am_table_avail="insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+availabilityid+",'Availability','Availability',1,"+tableid+",-1,'-1',-1)";
                    AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid,rowresourcetype);
                    attrInsert.setInt(1, healthid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, "Health");
                    attrInsert.setInt(4, 2);
                    attrInsert.setString(5, "Health");
                    attrInsert.addBatch();
                    String attr_health_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
                    String am_table_health="insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+healthid+",'Health','Health',2,"+tableid+",-1,'-1',-1)";
                    AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid,rowresourcetype);
                    String health_avail_qry =  "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+availabilityid+")";
                    String att_tab_entry_avail="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+availabilityid+")";
                    String att_tab_entry_hth="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+healthid+")";
                    // This skips past the Health ID so string attributes start after it.
                    temp_attid++;  
                    
                    toinsert.addBatch(attr_avail_ext); 
                    toinsert.addBatch(am_table_avail);
                    toinsert.addBatch(attr_health_ext);
                    toinsert.addBatch(am_table_health);
                    toinsert.addBatch(health_avail_qry);
                    toinsert.addBatch(att_tab_entry_avail);
                    toinsert.addBatch(att_tab_entry_hth);
                }
                
                // String attributes use type 3. Each is listed under the table and made a
                // dependency of the row Health.
                for(int i=0;i<sattributes.size();i++)
                {
                    // Rows at the computed ID are cleared before it is used.
                    deleteAttributes(temp_attid);
                    String attributename = (String)sattributes.get(i);
                    // Single quotes are removed, so "it's" is stored and mapped as "its".
                    if(attributename.trim().contains("'"))
                    {
                    	attributename = attributename.replaceAll("'", "");
                    } 
                    
                    if(sattributes_ids != null)
                    {
                    	// A supplied ID replaces the counter. The increment at the end continues
                    	// from it.
                    	temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
                    }
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    
                    attrInsert.setInt(1, temp_attid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, attributename);
                    attrInsert.setInt(4, att_type);
                    attrInsert.setString(5, attributename);
                    attrInsert.addBatch();
                    
                    String am_attributes_ext_entry="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?)"; 
                    insertQueryListEntry.add(am_attributes_ext_entry); //add to AM_ATTRIBUTES_EXT
                    insertQueryParamsEntry.add(Arrays.asList(new Object[] { temp_attid, "AM_CAM_COLUMNAR_DATA"+toappend, "ROWID", "ATTRIBUTEID", "VALUE",
                    									"COLLECTIONTIME", 2, "", "Health", "" }));
                    
                    insertQueryList.add("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?, ?, ?, ?, ?, ?, ?, ?)");
					insertQueryParams.add(Arrays.asList(new Object[] { temp_attid, attributename ,attributename, att_type, tableid, displaytype,expression, graphtype}));
					
                    String att_tab_entry="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
                    toinsert.addBatch(att_tab_entry);
                                    
                    String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
                    
                    depinsert.addBatch(qry);
                    temp_attid++;  
                }
                // Numeric attributes use type 0.
                att_type=0;
                for(int i=0;i<nattributes.size();i++)
                {
                    deleteAttributes(temp_attid);
                    String attributename = (String)nattributes.get(i);
                    if(attributename.trim().contains("'"))
                    {
                    	attributename = attributename.replaceAll("'", "");
                    } 
                    
                    if(nattributes_ids != null)
                    {
                    	temp_attid = Integer.parseInt((String)nattributes_ids.get(i));
                    }
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    
                    attrInsert.setInt(1, temp_attid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, attributename);
                    attrInsert.setInt(4, att_type);
                    attrInsert.setString(5, attributename);
                    attrInsert.addBatch();
                    insertQueryList.add("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?, ?, ?, ?, ?, ?, ?, ?)");
					insertQueryParams.add(Arrays.asList(new Object[] { temp_attid, attributename ,attributename, att_type, tableid, displaytype,expression, graphtype}));
                    
					String hql_attr_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?)"; 
					insertQueryListEntry.add(hql_attr_ext);
					// Numeric attributes keep the archive table name so their min/max/avg data can
					// be found.
					insertQueryParamsEntry.add(Arrays.asList(new Object[] { temp_attid, "AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend, "RESID","ATTRIBUTEID", "VALUE", 
														"COLLECTIONTIME", 2, "", ""+arch_tname, ""+attributename, "" }));
					
                    String att_tab_entry="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
                    toinsert.addBatch(att_tab_entry);
                                    
                    String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
                    depinsert.addBatch(qry);
                    temp_attid++;  
                }
                
                // Plain statements run first, so the archival table exists before anything refers
                // to it. Then come AM_ATTRIBUTES, AM_CAM_DC_ATTRIBUTES and AM_ATTRIBUTES_EXT. A
                // failure here is printed, and the dependencies below are still written.
                try
                {
                    toinsert.executeBatch();
                    toinsert.clearBatch();             
                    attrInsert.executeBatch();
	                attrInsert.clearBatch();
	                AMBatchStmtExecutor.executeBatchPrepared(insertQueryList, insertQueryParams);
	                AMBatchStmtExecutor.executeBatchPrepared(insertQueryListEntry, insertQueryParamsEntry);
					// The mapping insert runs only after the batch above has tried to create the
					// archival table it names.
					if(pstmt != null) {
						AMConnectionPool.executeQuery(pstmt);
					}
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // A new table's Health is made a dependency of the monitor's Health, linking rows
                // into the monitor's status.
                if(existingtableId == -1 )
                {
                    depinsert.addBatch("insert into AM_ATTRIBUTESDEPENDENCY VALUES("+mon_healthid+","+healthid+")");
                }
                
				// This batch runs outside the inner catch, so its failure goes to the outer catch.
				depinsert.executeBatch();
				depinsert.clearBatch();
				
				// The cache is refreshed from the first fetched ID, not from any supplied ones.
				AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
				return true;
				
		} 
		catch (Exception exc){
			exc.printStackTrace();
			// Any failure reaching this catch still reports true. Only the empty-attribute check
			// and a failed table ID lookup return false.
			return true;
		}
		finally{
			// Statements are closed whether or not the inserts succeeded.
			if(pstmt != null) {
				AMConnectionPool.closePreparedStatement(pstmt);
			}
			AMConnectionPool.closePreparedStatement(attrInsert);
			try
			{
				toinsert.close();
				depinsert.close();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}


/*
 * Database helpers that clean up and register attribute, dependency and
 * discovery records for monitors, along with overloads that build argument
 * properties for a monitor.
 */

	/**
	 * Removes the attributes, dependencies and table attributes of a table group, but only when
	 * the group has at least one row in AM_CAM_DC_ATTRIBUTES. Otherwise an empty batch is
	 * executed. Errors are printed, not thrown.
	 */
	public static void deleteDependency(int tableid, int healthid){
		Statement todelete = null;
		String checkAttrib = "select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where GROUPID="+ tableid +"";
		ResultSet rs = null;
		try{
			todelete = AMConnectionPool.getInstance().getConnection().createStatement();
			rs = AMConnectionPool.executeQueryStmt(checkAttrib);
			if(rs.next()){
				String am_table_avail = "delete from AM_CAM_DC_ATTRIBUTES where GROUPID="+ tableid +"";
				todelete.addBatch(am_table_avail);
				// Dependencies are removed by parent health id, not by table id, so every child
				// linked under healthid is dropped.
				String attr_dep = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+ healthid +"";
				todelete.addBatch(attr_dep);
				String table_attr = "delete from AM_TABLE_ATTRIBUTES where TABLEID="+ tableid +"";
				todelete.addBatch(table_attr);
			}
			todelete.executeBatch();
			todelete.clearBatch();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeResultSet(rs);
				todelete.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the attribute and its extension row only when AM_ATTRIBUTES holds the id. An
	 * extension row with no base row is left in place.
	 */
	public static void deleteAttributes(int temp_attid){
		String checkAttrib = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID="+ temp_attid +"";
		Statement todelete = null;
		ResultSet rs = null;
		try{
			todelete = AMConnectionPool.getInstance().getConnection().createStatement();
			rs = AMConnectionPool.executeQueryStmt(checkAttrib);
			if(rs.next()){
				String delAttr = "delete from AM_ATTRIBUTES where ATTRIBUTEID="+ temp_attid +"";
				todelete.addBatch(delAttr);
				String delAttrExt = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+ temp_attid +"";
				todelete.addBatch(delAttrExt);
			}
			todelete.executeBatch();
			todelete.clearBatch();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeResultSet(rs);
				todelete.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Returns one more than the highest ATTRIBUTEID across the three attribute tables, but never
	 * less than the distributed start id plus one. With a start id of 30 and table maxima 12, 40
	 * and 25, the result is 41. A missing maximum reads as 0 and so never raises the result.
	 */
	public static int getAttributeId(){
		ResultSet rs = null;
		String query = "select max(ATTRIBUTEID) from AM_ATTRIBUTES union select max(ATTRIBUTEID) from AM_ATTRIBUTES_EXT union select max(ATTRIBUTEID) from AM_CAM_DC_ATTRIBUTES";
		int temp_attid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				if(temp_attid<rs.getInt(1)){
					temp_attid = rs.getInt(1);
				}
			}
			temp_attid++;
		}catch(SQLException sqlexc) {
			// On a query failure the id is still incremented, so the caller gets the start id, or
			// the highest value read so far, plus one.
			temp_attid++;
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return temp_attid;
	}
	/**
	 * Registers the availability, health and response-time attributes of a monitor type, with
	 * their extension rows, views and dependency links. Failures are logged and swallowed.
	 */
	public static void healthAvailabilityEntry(String type,int availabilityid,int healthid,int responsetimeid,String grouptype){
		ArrayList<String> toinsertList = null;
        // A null or unrecognised grouptype keeps these defaults, which match "CAM".
        int group_avail = 7050,group_health = 7051;
		if(grouptype != null){
            if(grouptype.equals("APP")){
                group_avail = 7000;
                group_health = 7001;
            }
            else if(grouptype.equals("MS")){
                group_avail = 7070;
                group_health = 7071;
            }
            else if(grouptype.equals("DBS")){
                group_avail = 7010;
                group_health = 7011;
            }
            else if(grouptype.equals("WEB")){
                group_avail = 7040;
                group_health = 7041;
            }
            else if(grouptype.equals("SER")){
                group_avail = 7030;
                group_health = 7031;
            }
            else if(grouptype.equals("SYS")){
                group_avail = 7020;
                group_health = 7021;
            }
            else if(grouptype.equals("CAM")){
                group_avail = 7050;
                group_health = 7051;
            }
            else if(grouptype.equals("ERP")){
                group_avail = 3700;
                group_health = 3701;
            }
            else if(grouptype.equals("MOM")){
                group_avail = 7052;
                group_health = 7053;
            }
			else if(grouptype.equals("VIR")){
			    group_avail = 9500;
			    group_health = 9501;
			}			
			else if(grouptype.equals("CLD")){
				group_avail = 9630;
				group_health = 9631;
			}
			else if(grouptype.equals("CIF")){
				group_avail = 78777;
				group_health = 78778;
			}
		}
		PreparedStatement attrInsert = null; 
		PreparedStatement attrResp = null;
		try{
			attrInsert = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (?,?,?,?,?)");
			attrResp = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)");
			toinsertList = new ArrayList<String>();

			// FETCH PROPER TABLENAME and DISPLAY NAME FOR RESPONSE TIME
			String responseTimeArchivalTable = ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(type);
			// Blank or missing configuration falls back to the default archival table and display
			// name.
			if(responseTimeArchivalTable == null || responseTimeArchivalTable.trim().equals("")){
				responseTimeArchivalTable = "AM_RESPONSETIME_MinMaxAvgData";
			}
			String responseTimeDisplayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(type,"RESPONSETIMEID");
			if(responseTimeDisplayName == null || "".equals(responseTimeDisplayName.trim())){
				responseTimeDisplayName = "Response Time";
			}

			// TYPE is 1 for availability, 2 for health and 0 for response time.
			attrInsert.setInt(1,availabilityid);
			attrInsert.setString(2,type);
			attrInsert.setString(3,"Availability");
			attrInsert.setInt(4,1);
			attrInsert.setString(5,"Availability");
			attrInsert.addBatch();

			attrInsert.setInt(1,healthid);
			attrInsert.setString(2,type);
			attrInsert.setString(3,"Health");
			attrInsert.setInt(4,2);
			attrInsert.setString(5,"Health");
			attrInsert.addBatch();

			attrResp.setInt(1,responsetimeid);
			attrResp.setString(2,type);
			attrResp.setString(3,"ResponseTime");
			attrResp.setInt(4,0);
			attrResp.setString(5,responseTimeDisplayName);
			attrResp.setString(6,"ms");
			int enableThresholdForResponseTimeAttribute = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(responsetimeid)) ? 1 : 0;
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+responsetimeid+",'AM_ManagedObjectData','RESID','-1','RESPONSETIME','COLLECTIONTIME','1','',1,1,'"+responseTimeArchivalTable+"','ResponseTime','',"+enableThresholdForResponseTimeAttribute+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+responsetimeid+")");
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')");
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')");
			toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+availabilityid+",'NO','0','RAW')");
			toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+healthid+",'NO','0','RAW')");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_avail+","+availabilityid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_health+","+healthid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(17,"+availabilityid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(18,"+healthid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+availabilityid+")");
			toinsertList.add("insert into AM_ArchiverConfig values ('AM_ManagedObjectData','RESPONSETIME','RESID',"+responsetimeid+")");
			// The AM_ATTRIBUTES rows are written before the extension and dependency rows that
			// refer to the same ids.
			attrInsert.executeBatch();
			attrInsert.clearBatch();
			AMConnectionPool.executeUpdateStmt(attrResp);
			AMBatchStmtExecutor.executeBatch(toinsertList);
			// The attribute cache is refreshed only for types that are not configuration-defined
			// monitors.
			if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type))
			{
				AttributesGlobalCache.updateAttributesDetailsinCache(availabilityid+","+healthid+","+responsetimeid);
			}
		}catch(Exception e){
			AMLog.debug("Exception while Executing the batch for the montior type essential attributes entry");
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(attrResp);
			AMConnectionPool.closePreparedStatement(attrInsert);
			try{
				// Runs even when the inserts fail, so the listener's list is refreshed either way.
				AMAvailabilityEventListener.updateAttributesList(String.valueOf(availabilityid));
			}catch(Exception exc){
				exc.printStackTrace();
			}	
		}
	}

	/**
	 * Returns the resource ids as strings. A query failure gives an empty list rather than an
	 * exception.
	 */
	public static ArrayList getResourceIds(String type){
		ArrayList al = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject where type=?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				al.add(String.valueOf(rs.getLong(1)));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return al;
	}

	/**
	 * Maps the attribute name (Health, Availability or ResponseTime) to its id as a string. Other
	 * attributes are ignored, and a later row with the same name overwrites an earlier one.
	 */
	public static Properties getAttributeProps(String type){
		Properties p = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE =?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				if(rs.getString(2).equals("Health") ||  rs.getString(2).equals("Availability") || rs.getString(2).equals("ResponseTime")){
					p.setProperty(rs.getString(2),rs.getString(1));
				}
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return p;
	}

	/**
	 * Method to check whether the discovery polling has to be called based upon the interval
	 * @param monType,type of the monitor which has to be checked for discovery
	 * @param resId,resourceid of the parent monitor which has to be checked for discovery
	 * @param discoverInterval,Interval at which discovery has to be polled
	 * @return allowDiscovery, true if discovery has to be called, false if discovery need not be called
	 */
	public static boolean checkforDiscoveryStatus(String monType,String resId,int discoverInterval){
		PreparedStatement ps = null,ps1 =null;
		ResultSet rs = null;
		boolean allowDiscovery = false;
		try{
			ps = AMConnectionPool.getPreparedStatement("Select DISCOVEREDTIME from AM_MONITOR_DISCOVER_INFO where LATEST = 1 and RESOURCETYPE = ? and RESOURCEID=?");
			ps.setString(1,monType);
			ps.setLong(2,Long.parseLong(resId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long lastDiscoveredTime = rs.getLong(1);
				// A time of 0, which is also what a NULL DISCOVEREDTIME reads as, means discovery
				// has never run, so it is due.
				if(lastDiscoveredTime == 0 || (((System.currentTimeMillis() - lastDiscoveredTime) > (discoverInterval*60*1000)))){
					allowDiscovery = true;
				}
			}else{
				// The first check for a resource stores a LATEST row with no time and allows
				// discovery, so the next check again reads 0 until a time is recorded. A resId
				// that does not parse lands in the catch block and returns false.
				ps1 = AMConnectionPool.getPreparedStatement("Insert into AM_MONITOR_DISCOVER_INFO(RESOURCEID,RESOURCETYPE,LATEST) VALUES (?,?,?)");
				ps1.setLong(1,Long.parseLong(resId));
				ps1.setString(2,monType);
				ps1.setLong(3,1L);
				AMConnectionPool.executeUpdateStmt(ps1);
				allowDiscovery = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		return allowDiscovery;
	}

	/**
	 * @param monType,type of the monitor which has to be inserted with discovery info
	 * @param resId, resourceid of the parent monitor which has to be inserted with discovery infon
	 * @param discoveredTime, timestamp at which discovery has done,to be updated in the table
	 */
	public static void insertorupdateDiscoveryStatus(String monType, long resId, long discoveredTime){
		AMLog.debug("NewMonitorUtil :: insertorupdateDiscoveryStatus : Method invoke to update the latest status of child monitor discovery for the parent monitor with resourceid "+resId);
		PreparedStatement ps = null,ps1=null;
		ResultSet rs = null;
		try{
			try{
				ps = AMConnectionPool.getPreparedStatement("Select DISCOVEREDTIME from AM_MONITOR_DISCOVER_INFO where LATEST = 1 and RESOURCETYPE = ? and RESOURCEID=?");
				ps.setString(1,monType);
				ps.setLong(2,resId);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					// This clears LATEST on rows of every resource type for this resource id, not
					// just monType.
					AMConnectionPool.executeUpdateStmt("Update AM_MONITOR_DISCOVER_INFO set LATEST=0 where LATEST=1 and RESOURCEID="+resId);
				}
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
			// The insert runs whether or not an earlier row existed.
			try{
				ps1 = AMConnectionPool.getPreparedStatement("Insert into AM_MONITOR_DISCOVER_INFO(RESOURCEID,RESOURCETYPE,DISCOVEREDTIME,LATEST) VALUES (?,?,?,?)");
				ps1.setLong(1,resId);
				ps1.setString(2,monType);
				ps1.setLong(3,discoveredTime);
				ps1.setInt(4,1);
				AMConnectionPool.executeUpdateStmt(ps1);
			}finally{
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as the three-argument form with showInDetailsPage false.
	 */
	public static Properties getArgsasProps(String type ,String resourceid){
		return getArgsasProps(type,resourceid,false);
	}

	public static Properties getArgsasProps(String type ,String resourceid, boolean showInDetailsPage){
		// The fourth argument is always false from this overload.
		return getArgsasProps(type,resourceid,showInDetailsPage,false);
	}


    /**
	 * returns  the properties of arguments of the given resourceid.
	 * For conf monitors, they are looked up in the AM_ARGS_+typeid table;
	 * for other monitor types empty properties are returned.
	 * For conf monitors that have a parent monitor, the arguments would be
	 * of parent monitor, followed by the child monitor's own arguments
	 * unless returnParentArgsAlone is set.
	 */
    public static Properties getArgsasProps (String type,String resourceid, boolean showInDetailsPage, boolean returnParentArgsAlone)
    {
    	// Lookups run in this order: parse the id, resolve the parent, read the parent's (or own)
    	// arguments, then overlay the child's own arguments. A resourceid that is not a number, or
    	// a type that is not a conf monitor, yields empty properties.
    	Properties p = new Properties();
    	long typeid=-1;
		long childid = -1;
		long childtypeid=-1;
		String childType = type;
		String parenttype = null;
		long resId = -1;

		ResultSet rs=null;
		ResultSet rs1=null;
		boolean isMonitorAddedByPrometheus = false;

		try {
			resId = Long.parseLong(resourceid);
		}
		catch (Exception e) {
			AMLog.debug("NewMonitorUtil : getArgsasProps : Invalid resourceid is given "+resourceid);
			return p;
		}
		
    	if((ConfMonitorConfiguration.getInstance()).isConfMonitor(type)){
				PreparedStatement ps=null;
			try{
				parenttype = (ConfMonitorConfiguration.getInstance()).getParentType(type);
				typeid = Long.parseLong(Constants.getTypeId(type));
				p.setProperty("RESOURCETYPE",type);
				// A type with no parent keeps typeid and resId as given, and its own AM_ARGS table
				// is read below.
				if(parenttype!=null && !parenttype.trim().equals("")){
					childtypeid = typeid;
					String parentqry = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID=? and TYPE=?";
					ps = AMConnectionPool.getPreparedStatement(parentqry);
					ps.setLong(1, resId);
					ps.setString(2, parenttype);
					rs1 = AMConnectionPool.executeQuery(ps);
					// When a parent row exists, resId now points at the parent and childid keeps
					// the requested id. With no row, childid stays -1.
					if(rs1.next()){
						childid = resId;
						resId = rs1.getLong("PARENTID");
						
						// For these parent types, p is replaced by the result of the two-argument
						// lookup for the parent, so anything set on p before this point is
						// dropped.
						if( ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(parenttype)){
							
							p = getArgsasProps(parenttype, String.valueOf(resId));
						}
						p.setProperty("PARENTRESID",String.valueOf(resId));
						p.setProperty("PARENTRESOURCETYPE",parenttype);
					}
					else if( returnParentArgsAlone ){
						AMLog.debug("The parentid is not present in DB, returning the properties as empty for Child "
								+ "resourceid :: "+ resourceid + " Monitor Type :: "+ type );
						return p;
					}
					// Type and typeid switch to the parent only when a parent was found, so the
					// next block reads the parent's AM_ARGS table.
					if(childid != -1){
						typeid = Long.parseLong(Constants.getTypeId(parenttype));
						type = parenttype;
					}
				}
				AMLog.debug("NewMonitorUtil :: getArgsasProps : CONFEXT "+type+" "+resId+" "+typeid + " returnParentArgsAlone "+returnParentArgsAlone);
			}catch(Exception exc){exc.printStackTrace();

			}finally{
				// Closed here because rs1 is reused for the argument query below.
				AMConnectionPool.closeResultSetandPrepStmt(rs1,ps);
			}
			try{

			ArrayList<String> skipList = new ArrayList<String>();
				skipList.add("DNSMonitor");
				
	 		HashMap<String,Integer> al = ConfMonitorConfiguration.getInstance().getArgumentsType(type);
			if(al!=null && al.size() > 0){  //NO I18N
					
					String pwdColumninQuery= getPasswordColumnforQuery(type);
					
					String includeDiscoverInterval = "";
					if(ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(type)){  //NO I18N
						// Both tables have a resourceid column, so the WHERE clause below
						// qualifies it with the AM_ARGS table name.
						includeDiscoverInterval = "JOIN AM_ScriptArgs s on AM_ARGS_"+typeid+".resourceid=s.resourceid";  //NO I18N
					}
					
 					
 					String q1 = "select * from AM_ARGS_"+typeid+" "+includeDiscoverInterval+ " where AM_ARGS_"+typeid+".resourceid="+resId;  //NO I18N
 
 					// Adds decoded "<column>_PWD" aliases for secret columns; these are read in
 					// place of the stored values.
 					if(!"".equals(pwdColumninQuery))
 					{
 						q1 = "select *,"+pwdColumninQuery+" from AM_ARGS_"+typeid+" "+includeDiscoverInterval+ " where AM_ARGS_"+typeid+".resourceid="+resId;  //NO I18N
 					}
 					
 					AMLog.debug("NewMonitorUtil : getArgsasProps : Query to fetch parent monitor arguments :: "+ FormatUtil.hideSensitiveData(q1) );
 					rs1 = AMConnectionPool.executeQueryStmt(q1);
 					
				 // Here we are getting the host column name so that we can assign the host property.
 					
 					Properties tempProps = ConfMonitorConfiguration.getInstance().getHostDetails(type);
 					String hostNameColName = tempProps != null ? tempProps.getProperty("Name") : "";
 					List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType(type);
					if(rs1.next()){
						for (Map.Entry<String, Integer> args : al.entrySet()) {
							String temp = rs1.getString(args.getKey());
							String argument = args.getKey();
							
							if (temp != null) {		
								if (temp.indexOf("\\\\") != -1 ) {
									if (argument.equalsIgnoreCase("UserName")) { 
										temp = StrUtil.findReplace(temp, "\\\\", "\\");
									}
								}
								p.setProperty(argument, temp);
								if(hostNameColName!=null && hostNameColName.equals(argument)){
								p.setProperty("host", temp);//NO I18N
								
								// The host value is also set as 'a', except for the monitor types in skipList.
								if(!skipList.contains(type)){
								
									p.setProperty("a", temp);//NO I18N
								}
								}
								
								if("port".equalsIgnoreCase(argument) || "port no".equalsIgnoreCase(argument)) {  //NO I18N
									p.setProperty("port", temp);
								}
								
							}
							else if(temp==null && showInDetailsPage){
								
								p.setProperty(argument,"");
							}
							
							isMonitorAddedByPrometheus = "PrometheusSupported".equals(argument) && "true".equals(temp);
							// This removal runs before the secret handling below; both checks may
							// act on the same argument.
							if( args.getValue() == 6 && showInDetailsPage && !isMonitorAddedByPrometheus ) {  // clientCert values to be deleted for non-prom mon.
								p.remove(argument);
							}
							
							// Type 7 arguments, and type 6 arguments listed as encrypted, are
							// dropped for the details page. Otherwise they take the decoded _PWD
							// value, or "" when the stored or decoded value is blank.
							if( args.getValue() == 7 ||
								( args.getValue() == 6 && encryptColumns.contains( argument ) )	)
							{
								if(showInDetailsPage){
									p.remove(argument);
									continue;
								}
								if(!StringUtils.isBlank(temp) && !StringUtils.isBlank(rs1.getString(argument+"_PWD")))  // No I18N  
								{
									p.setProperty(argument,rs1.getString(argument+"_PWD"));  // No I18N	
								}
								else{
									p.setProperty(argument,"");
								}
							}
						}
						// A Prometheus-added Tomcat monitor shows "-" for host and port on the
						// details page.
						if(showInDetailsPage && isMonitorAddedByPrometheus &&
								"Tomcat-server".equals(type)){
							p.setProperty("host", "-");
							p.setProperty("port", "-");
						}
						
						// Set currentDCMode to PROMETHEUS if the monitor was added using Prometheus integration
						if (isMonitorAddedByPrometheus) {
							p.setProperty("currentDCMode", "PROMETHEUS"); // No I18N
							try {
								PrometheusMonitor promMon = CoreAPIFactory.getPrometheusManagerAPI().getMonitor(resId);
								if (promMon != null) {
									p.setProperty("promIntegrationId", String.valueOf(promMon.getPrometheusId())); // No I18N
									p.setProperty("promJob", promMon.getJob() != null ? promMon.getJob() : ""); // No I18N
									p.setProperty("promInstance", promMon.getInstance() != null ? promMon.getInstance() : ""); // No I18N
									p.setProperty("promEndpoint", promMon.getEndpoint() != null ? promMon.getEndpoint() : ""); // No I18N
								}
							} catch (Exception ex) {
								AMLog.debug("NewMonitorUtil : getArgsasProps : Exception retrieving Prometheus monitor details for resourceId="+resId+" : "+ex.getMessage());
							}
						} else {
							p.setProperty("currentDCMode", "NORMAL"); // No I18N
						}
					}
	 			}
			}catch(Exception exc){exc.printStackTrace();}
			finally{
				AMConnectionPool.closeResultSet(rs1);
			}
			
			if(showInDetailsPage) AMLog.debug("NewMonitorUtil : getArgsasProps : Parent monitor properties "+p.toString());

			try{
				// The child's own arguments are written over the parent's, so on a shared key the
				// child value wins. Not done when returnParentArgsAlone is set.
				if(!returnParentArgsAlone && parenttype!=null && !parenttype.trim().equals("")){
					HashMap<String,Integer> al = (ConfMonitorConfiguration.getInstance()).getArgumentsType(childType);
						if(al!=null && al.size() > 0){  //No I18N
										
										String pwdColumninQuery = getPasswordColumnforQuery(childType);
										
										
										String includeDiscoverInterval = "";
										if(ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(childType) 
												&& (ConfMonitorConfiguration.getInstance()).isChildMonitorDiscoverySupported(childType)){
											includeDiscoverInterval = "JOIN AM_ScriptArgs s on AM_ARGS_"+childtypeid+".resourceid=s.resourceid";  //No I18N
										}
										String queryChildTable = "select * from AM_ARGS_"+childtypeid+" "+includeDiscoverInterval+" where AM_ARGS_"+childtypeid+".resourceid="+childid;  //NO I18N
										if(!"".equals(pwdColumninQuery))
										{
											queryChildTable = "select *,"+pwdColumninQuery+" from AM_ARGS_"+childtypeid+" "+includeDiscoverInterval+" where AM_ARGS_"+childtypeid+".resourceid="+childid;  //NO I18N
										}
										rs = AMConnectionPool.executeQueryStmt(queryChildTable);
										
										AMLog.debug("NewMonitorUtil : getArgsasProps : Query to get monitor properties "+queryChildTable);
													if(rs.next())
													{
														for (Map.Entry<String, Integer> args : al.entrySet()) { 
															
															String argument = args.getKey();
															// discoverInterval is taken from the child only for
															// the second-level parent types.
															if(("discoverInterval".equalsIgnoreCase(argument)) && !ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(childType))
															{
																continue;
															}
															
															String temp = rs.getString(argument);
															if(temp!=null)
															{	
																if (temp.indexOf("\\\\") != -1 ) {
																	if (argument.equalsIgnoreCase("UserName")) { //NO I18N
																		temp = StrUtil.findReplace(temp, "\\\\", "\\");
																	}
																}
																// For WebSphere-server and JBOSS-server, empty
																// values and type 7 values are not written, so the
																// parent's values for those keys stay in place.
																if(("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) && !temp.isEmpty() && args.getValue() != 7) {  // To get monitor specific clientcert table values.
																	p.setProperty(argument, temp);		
																}
																if (!("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) ) { // Skipping clientcert specific monitors to avoid unwanted values.
																	p.setProperty(argument, temp);		
																}
																
															}
															else if(temp==null && showInDetailsPage) {
																p.setProperty(argument,"");
																
															}
															
															
															if(args.getValue() == 6 && showInDetailsPage) {
																p.remove(argument);
															}
															// Password fields (7) are skipped here for the clientcert specific monitors.
															if(args.getValue() == 7 && ("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType))) {
																continue;
															}
															if( args.getValue() == 7 ) 
															{
																if(showInDetailsPage) 		// No I18N
																{
																	p.remove(argument);
																	continue;
																}
															}
															
															// Reached only when not on the details page; the
															// value comes from the decoded alias, the same way
															// as for the parent.
															if( args.getValue() == 7 ) 
															{
																if(!StringUtils.isBlank(temp) && !StringUtils.isBlank(rs.getString(argument+"_PWD")))  // No I18N  
																{
																	p.setProperty(argument,rs.getString(argument+"_PWD"));  // No I18N	
																}
															else{
																p.setProperty(argument,"");
																
															}	
															}
														}
														if(showInDetailsPage) AMLog.debug("NewMonitorUtil : getArgsasProps : Final props with child monitor details "+p.toString());
													}
					}
				}
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
	    	// By this point type holds the parent type if a parent was found. rumAgent defaults to
	    	// "-1" when no argument supplied it.
	    	if("RUM".equalsIgnoreCase(type)) {
	    		p.setProperty("rumAgent", p.getProperty("rumAgent", "-1"));
	    	}
	}
	
	return p;
    }
    
    /**
     * Builds the extra SELECT list of decoded secret columns, comma-separated. With Password (7)
     * and Key (6, encrypted) it gives "<decode Password> as Password_PWD,<decode Key> as Key_PWD".
     * It returns "" when there are none. Callers check the argument map is non-empty first.
     */
    private static String getPasswordColumnforQuery (String monType)
	{
		String toReturn = "";
		HashMap<String,Integer> argsTypes = ConfMonitorConfiguration.getInstance().getArgumentsType(monType);

		List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType(monType);
		for(Map.Entry<String,Integer> types:argsTypes.entrySet())
		{
			String pwdColumn = types.getKey();

			if( ( types.getValue() == 7 ) || 
				( types.getValue() == 6 && encryptColumns.contains( pwdColumn ) ) ) // NO I18N
			{
				String pwdColumnAlias = types.getKey()+"_PWD";  // No I18N
				// On PostgreSQL the column name is escaped before decoding; the alias keeps the
				// raw name.
				if(DBQueryUtil.isPgsql()){

					pwdColumn = DBQueryUtil.escapeDBColumn(pwdColumn);

				}
				
				if("".equals(toReturn)){
					toReturn = DBQueryUtil.decode(pwdColumn)+" as "+pwdColumnAlias;
				}else{
					toReturn += ","+DBQueryUtil.decode(pwdColumn)+" as "+pwdColumnAlias;  // No I18N
				}
			}
		}
		
		return toReturn;
	}
    
    /**
     * Returns the highest groupid stored for the given typeid. It returns 0 when no row exists,
     * when the max is NULL or the text "null", or when the query fails.
     */
    private static int getExistingGroupID(int resourceid) 
    {
		String q1;
		int count = 0;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try {
			q1 = "select max(groupid) from AM_CUSTOM_MONITOR_GROUPS_CAPTION where typeid=" + resourceid;
			rs = AMConnectionPool.executeQueryStmt(q1);
			if ((rs.next()) && (rs.getString(1) != null)&& (!rs.getString(1).equalsIgnoreCase("null"))) {
				count = rs.getInt(1);
			}

		} catch (Exception exc) {
			
			exc.printStackTrace();
		} finally {
			
			AMConnectionPool.closeResultSet(rs);
		}
		return count;
	}
	
	/**
	 * The three entry points differ only in the last two flags: update passes TRUE, FALSE; insert
	 * passes FALSE, FALSE; migrate passes FALSE, TRUE.
	 */
	public static int updateAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.TRUE, Boolean.FALSE);
	}
	
	public static int insertAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable)
	{
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.FALSE, Boolean.FALSE);
	}
	public static int migrateAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.FALSE, Boolean.TRUE);
	}


    public static int updateOrInsertAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList, ArrayList num_id_list, ArrayList str_id_list, String archivalTable, boolean isUpdate, boolean isMigration) {
        int temp_attid = getAttributeId();
        long idToUpdateCache = temp_attid;
        boolean insertResourcesAgain = false;

        if (type != null && !type.equals("Script Monitor")) {
            insertResourcesAgain = true;
        }

        int healthid = Integer.parseInt((String) idList.get(1));
        ArrayList stringattributes = (ArrayList) num_str.get(0);
        ArrayList numericattributes = (ArrayList) num_str.get(1);
        ArrayList stringattributes_disp = new ArrayList();
        ArrayList configattributes = new ArrayList();
        ArrayList numericattributes_disp = new ArrayList();
        ArrayList numericattributes_units = new ArrayList();
        Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(type);
        Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(type);
        int cleanUpId = getNextTableId("AM_DataCleanupInfo", "ID");
        ArrayList archivalTablesList = getExistingArchivalTableList(type);
        int archivalTableCount = (archivalTablesList != null && !archivalTablesList.isEmpty())?(archivalTablesList.size() + 1):1;

        ArrayList numericattributes_shortname = new ArrayList();
        ArrayList stringattributes_shortname = new ArrayList();

        if (num_str.size() == 8) {
            stringattributes_disp = (ArrayList) num_str.get(2);
            numericattributes_disp = (ArrayList) num_str.get(3);
            numericattributes_units = (ArrayList) num_str.get(4);
            configattributes = (ArrayList) num_str.get(5);
            stringattributes_shortname = (ArrayList) num_str.get(6);
            numericattributes_shortname = (ArrayList) num_str.get(7);
        } else {
            stringattributes_disp = (ArrayList) num_str.get(0);
            numericattributes_disp = (ArrayList) num_str.get(1);
            for (int i = 0; i < numericattributes_disp.size(); i++) {
                numericattributes_units.add("");
            }
            stringattributes_shortname = stringattributes_disp;
            numericattributes_shortname = numericattributes_disp;
        }

        int period = 1;
        if (ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type)) {
            period = 2;
            //For daily monitors period = 2
        }

        try {
            ArrayList toinsertList = new ArrayList();
            int att_type = 3;
            if (type == null) {
                type = "Script Monitor";
            }
            for (int i = 0; i < stringattributes.size(); i++) {
                try {
                    att_type = 3;
                    String attributename = (String) stringattributes.get(i);
                    if ("".equals(attributename.trim())) {
                        continue;
                    }
                    String displayname = (String) stringattributes_disp.get(i);
                    String shortname = (String) stringattributes_shortname.get(i);
                    if (shortname.equals("")) {
                        shortname = attributename;
                    }

                    if (str_id_list != null) {
                        temp_attid = Integer.parseInt((String) str_id_list.get(i));
                    }
                    if (configattributes != null && configattributes.contains("" + temp_attid)) {
                        att_type = 5;
                    }

                    String dataTable = null;
                    String residCol = "RESOURCEID";
                    String attidCol = "ATTRIBUTEID";
                    String validCol = "VALUE";

                    boolean isConfMonitor = false;
                    if (amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        isConfMonitor = true;
                    }

                    if (!isConfMonitor) {
                        dataTable = "AM_Script_String_Data" + toappend;
                    } else if (isConfMonitor && att_type != 5) {
                        if (attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid)) {
                            dataTable = attWithNoUnlimitedDataVsDTable.getProperty("" + temp_attid);
                        } else {
                            dataTable = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
                        }
                        residCol = "RESOURCEID";
                        attidCol = "-1";
                        validCol = attributename;
                    } else {
                        residCol = "RESOURCEID";
                        attidCol = "ATTRIBUTEID";
                        validCol = "CONFVALUE";
                        dataTable = "AM_CONFIGURATION_INFO";
                    }

                    String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    String am_attribtues_entry = "INSERT INTO AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(" + temp_attid + ",'" + type + "','" + attributename + "'," + att_type + ",'" + displayname + "')";
                    String attributesdependency = "INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + temp_attid + ")";
                    String resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    String am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','" + residCol + "','" + attidCol + "','" + validCol + "','COLLECTIONTIME','1','','" + shortname + "','','" + enableThreshold + "')";

                    if(isMigration ||!isUpdate){
                        resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                        toinsertList.add(resource_attribute_mapper);
                    }
                    if (isUpdate || isMigration) {
                        am_attribtues_entry = "UPDATE AM_ATTRIBUTES SET RESOURCETYPE='" + type + "',ATTRIBUTE='" + attributename + "',TYPE=" + att_type + ",DISPLAYNAME='" + displayname + "' WHERE ATTRIBUTEID=" + temp_attid;
                        attributesdependency = "UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID=" + healthid + " WHERE CHILDID=" + temp_attid;
                        am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='" + archivalTable + "',DATATABLE='" + dataTable + "',RESID_COL='" + residCol + "',ATTID_COL='" + attidCol + "',VALUE_COL='" + validCol + "',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL=1,EXPRESSION='',ATTRIBUTE_SHORTNAME='" + shortname + "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID=" + temp_attid;
                    }
                    toinsertList.add(am_attribtues_entry);
                    toinsertList.add(attributesdependency);
                    toinsertList.add(am_att_ext_entry);

                    if (amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        if (attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) {
                            String am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (" + temp_attid + ",'" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "'," + period + ")";
                            if (isUpdate) {
                                am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "',PERIODICITY=" + period + " WHERE ATTRIBUTEID=" + temp_attid;
                            }
                            toinsertList.add(am_attributes_arch_entry);
                        }
                    }

                    resource_attribute_mapper = "replace into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";

                    AMLog.audit("NewMonitorUtil :: InsertAttributes : admindbserver in NewMonitorUtil--------->" + DBQueryUtil.getAdminDBType());
                    if (EnterpriseUtil.isManagedServer() && !DBQueryUtil.isAdminMysql()) {
                        resource_attribute_mapper = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID=" + resourceid + " and ATTRIBUTEID=" + temp_attid;
                        EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
                        resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    }
                    EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);

                    //insert rca mapper entry 
                    if (FaultUtil.isRCAEnabled() && !isUpdate) {
                        String rcamapperentry_att = "insert into AM_RCAMAPPER values (" + resourceid + "," + healthid + "," + resourceid + "," + temp_attid + ")";
                        toinsertList.add(rcamapperentry_att);
                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("insertAttributes" + exc.getMessage());
                }
                if (str_id_list == null) {
                    temp_attid++;
                }
            }
            att_type = 0;
            String dataTable = "";
            String arch_table = "AM" + toappend + "_MinMaxAvgData";
            if (archivalTable != null) {
                arch_table = archivalTable;
            }

            int groupcount = 0;
            if (amcreated.equals("NO")) {
                groupcount = getExistingGroupID(resourceid);
            }

            for (int i = 0; i < numericattributes.size(); i++) {
                try {
                    String attributename = (String) numericattributes.get(i);
                    if ("".equals(attributename.trim())) {
                        continue;
                    }
                    String displayname = (String) numericattributes_disp.get(i);
                    String shortName = (String) numericattributes_shortname.get(i);
                    if (shortName.equals("")) {
                        shortName = attributename;
                    }

                    String unit = (String) numericattributes_units.get(i);
                    if (unit == null || unit.trim().equals("-")) {
                        unit = "";
                    }

                    if (num_id_list != null) {
                        temp_attid = Integer.parseInt((String) num_id_list.get(i));
                        HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(type);
                        ArrayList scalarrawattlist = null;
                        if (dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
                            scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
                        }
                        if (scalarrawattlist != null && scalarrawattlist.contains("" + temp_attid)) {
                            att_type = 8;
                        } else {
                            att_type = 0;
                        }

                        if (configattributes != null && configattributes.contains("" + temp_attid)) {
                            att_type = 6;
                        }
                    }

                    dataTable = (att_type != 6) ? ((amcreated.equals("YES") && !type.equals("QueryMonitor")) 
                            ? (((attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) 
                                ? attWithNoUnlimitedDataVsDTable.getProperty("" + temp_attid) 
                                : ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period)) 
                            : "AM_Script_Numeric_Data" + toappend) : 
                            ("AM_CONFIGURATION_INFO");

                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));

                    String am_attribtues_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(" + temp_attid + ",'" + type + "','" + attributename + "'," + att_type + ",'" + displayname + "','" + unit + "')";
                    String resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    String attributesdependency = "insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + temp_attid + ")";
                    String am_att_ext_entry = null;

                    String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";

                    String am_attributes_arch_entry = null;
                    String attdidCol = "-1";

                    String temp_ArchivalTable = arch_table;
                    if (amcreated != null && amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        if (att_type == 6) {
                            attdidCol = "ATTRIBUTEID";
                            attributename = "CONFVALUE";
                        }
                        try {
                            if (attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty("" + temp_attid).trim().equals("") && !(arch_table.equals(attIdVsArchivalTableName.getProperty("" + temp_attid)))) {
                                temp_ArchivalTable = attIdVsArchivalTableName.getProperty("" + temp_attid);
                                if (!archivalTablesList.contains(temp_ArchivalTable)) {
                                    cleanUpId = getArchivalTableEntries(type + "#" + (archivalTableCount++), temp_ArchivalTable, toinsertList, cleanUpId);
                                    archivalTablesList.add(temp_ArchivalTable);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','RESOURCEID','" + attdidCol + "','" + attributename + "','COLLECTIONTIME','1','','" + temp_ArchivalTable + "','" + shortName + "','','" + enableThreshold + "')";
                        if (attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) {
                            am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (" + temp_attid + ",'" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "'," + period + ")";
                            if (isUpdate) {
                                am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "',PERIODICITY=" + period + " WHERE ATTRIBUTEID=" + temp_attid;
                            }
                            toinsertList.add(am_attributes_arch_entry);
                        }
                    } else {
                        am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','RESOURCEID','ATTRIBUTEID','VALUE','COLLECTIONTIME','1','','" + arch_table + "','" + attributename + "','','" + enableThreshold + "')";
                    }

                    if(isMigration ||!isUpdate){
                        resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                        toinsertList.add(resource_attribute_mapper);
                    }
                    if (isUpdate || isMigration) {

                        am_attribtues_entry = "UPDATE AM_ATTRIBUTES SET RESOURCETYPE='" + type + "',ATTRIBUTE='" + attributename + "',TYPE=" + att_type + ",DISPLAYNAME='" + displayname + "',UNITS='" + unit + "' WHERE ATTRIBUTEID=" + temp_attid;
                        attributesdependency = "UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID=" + healthid + " WHERE CHILDID=" + temp_attid;
                        am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='" + temp_ArchivalTable + "',DATATABLE='" + dataTable + "',RESID_COL='RESOURCEID',ATTID_COL='" + attdidCol + "',VALUE_COL='" + attributename + "',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL=1,EXPRESSION='',ATTRIBUTE_SHORTNAME='" + shortName + "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID=" + temp_attid;
                    }

                    toinsertList.add(am_attribtues_entry);
                    toinsertList.add(attributesdependency);
                    toinsertList.add(am_att_ext_entry);

                    if (amcreated != null && amcreated.equals("NO") && !isUpdate) {
                        String ui_q1 = "insert into AM_CUSTOM_MONITOR_GROUPS_CAPTION values(" + resourceid + "," + (groupcount + 1) + ",'" + displayname + "',2,'')";
                        String ui_q2 = "insert into AM_CUSTOM_MONITOR_GROUPS_DEFINITION values(" + resourceid + "," + (groupcount + 1) + "," + temp_attid + ",1)";
                        toinsertList.add(ui_q1);
                        toinsertList.add(ui_q2);
                        groupcount++;
                    }

                    resource_attribute_mapper = "replace into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    if (!isUpdate && EnterpriseUtil.isManagedServer() && !DBQueryUtil.isAdminMysql()) {
                        resource_attribute_mapper = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID=" + resourceid + " and ATTRIBUTEID=" + temp_attid;
                        EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
                        resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    }
                    EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);

                    //insert rca mapper entry 
                    if (FaultUtil.isRCAEnabled() && !isUpdate) {
                        String rcamapperentry_att = "insert into AM_RCAMAPPER values (" + resourceid + "," + healthid + "," + resourceid + "," + temp_attid + ")";
                        toinsertList.add(rcamapperentry_att);
                    }
                } catch (Exception exc) {
                    AMLog.debug("insertAttributes" + exc.getMessage());
                    exc.printStackTrace();
                }
                if (num_id_list == null) {
                    temp_attid++;
                }
            }
            try {
                AMBatchStmtExecutor.executeBatch(toinsertList);

                //Add rca mapper entries for the existing resources of this type
                if(insertResourcesAgain && !isMigration && !isUpdate){
                    ArrayList attr_list = new ArrayList();
                    if(str_id_list != null){
                        attr_list.addAll(str_id_list);
                    }
                    if(num_id_list != null){
                        attr_list.addAll(num_id_list);
                    }
                    if(attr_list.size()>0){
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes(type);
                        DBUtil.addEntriesInRCAMapper(resIds, attr_list, healthid);
                    }       
                }

                if (!ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
                    //Refresh the attribute details in the cache
                    AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
                }

            } catch (Exception e) {
                AMLog.debug("Problem in executing the queries in the Batch statement");
                e.printStackTrace();
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in the Insert Queries for the attributes");
            exc.printStackTrace();
        }
        return healthid;
    }



    /**
     * Builds and runs the DDL for one monitor type's raw and archive tables, then registers the
     * tables for data cleanup. It returns false only when the archive table name fails the pattern
     * check or an error escapes before the statement loop. Each statement's own failure is only
     * logged, and the method still returns true.
     */
    public static boolean createDataTables(int typeid,String resourcetype,String archivalTable)
	{
		boolean tablescreated=false;
		// With no archival table given, typeid 5 gives "AM_5_MinMaxAvgData".
		String arch_table="AM_"+typeid+"_MinMaxAvgData";
		if(archivalTable != null)
		{
			arch_table = archivalTable;
		}

		// Only the validated name goes into the DDL. A null result stops the method before
		// anything is built or run.
		String validTableName = AMSecurityUtil.matchTableNamePattern(arch_table);
		if (validTableName == null){
			com.adventnet.appmanager.logging.AMLog.debug("NewMonitorUtil : createDataTables : Invalid table name pattern for archival table "+arch_table);
			return false;
		}

		String largeDataType =  ConfMonitorConfiguration.getInstance().getLargeDataType(resourcetype);
		// This stays 5 when the server config value is missing or not an integer.
		int rawDataCleanupTime = 5;
		try {
			rawDataCleanupTime = Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		try
		{
			boolean isConfMonitor = false;
		
			String tab_num="",tab_str="",scal_num="",scal_str="",archival_table="";
			String tab_num_cl="",tab_str_cl="",scal_num_cl="",scal_str_cl="",archival_table_cl_dur1="",archival_table_cl_dur2="";
			// One id is read here and then incremented once per cleanup insert that is built, so
			// six consecutive ids are used. For example, 100 gives 100 to 105. The ids are used
			// even for rows that are never queued.
			int cleanUpId = getNextTableId("AM_DataCleanupInfo","ID"); 
			// MSSQL stores numbers as numeric(38,2) and long strings as VARCHAR(max). Other
			// databases use float(53) and TEXT.
			if(DBQueryUtil.getDBType().equals("mssql"))
			{
				tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID bigint not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
				tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID BIGINT,COLLECTIONTIME BIGINT,VALUE VARCHAR(max),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
				scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";

				if(largeDataType != null && largeDataType.trim().equalsIgnoreCase("YES")){
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				} else {
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				}

				archival_table="create table "+validTableName+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
			
				tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_CAM_COLUMNAR_DATA_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_Numeric_Data_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_String_Data_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				// Cleanup rows for the archive always name AM_<typeid>_MinMaxAvgData, even when a
				// different archival table was passed in.
				archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_" + typeid + "_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')";
				archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_" + typeid + "_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')";
			}
			else
			{
				tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID bigint not null,ATTRIBUTEID int not null,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
				tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID BIGINT,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";

				scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";

				if(largeDataType != null && largeDataType.trim().equalsIgnoreCase("YES")){
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				} else {
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				}

				// isConfMonitor is set only in this non-MSSQL branch. On MSSQL it stays false, so
				// the raw-data cleanup rows are always queued there.
				Properties amProps = getClass(resourcetype);
				// If the properties lack "amcreated", this throws. Control then goes to the outer
				// catch before any statement runs, and the method returns false.
				if((amProps != null) && (amProps.getProperty("amcreated").equals("YES"))) {
					if(!resourcetype.equals("QueryMonitor") && !resourcetype.equals("ApplogQueryMonitor")){
						isConfMonitor = true;
					}
				}
			
				archival_table="create table " + validTableName + " (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";												
			
				tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
				tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_"+typeid+"_MinMaxAvgData"+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
				archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_"+typeid+"_MinMaxAvgData"+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
			}

			ArrayList<String> qList = new ArrayList<String>();
			qList.add(tab_num);
			qList.add(tab_str);
			qList.add(scal_num);
			qList.add(scal_str);

			// The two shared archive tables are never created here. Their names are only
			// registered for cleanup.
			if((!validTableName.equalsIgnoreCase("am_responsetime_minmaxavgdata")) && (!validTableName.equalsIgnoreCase("am_minmaxavgdata"))) {
				qList.add(archival_table);
			}

			// Monitors flagged as configuration monitors get no raw-data cleanup rows. The two
			// archive cleanup rows below are always queued.
			if(!isConfMonitor) {
				qList.add(tab_num_cl);
				qList.add(tab_str_cl);
				qList.add(scal_num_cl);
				qList.add(scal_str_cl);		
			}

			qList.add(archival_table_cl_dur1);
			qList.add(archival_table_cl_dur2);

			com.adventnet.appmanager.db.AMConnectionPool.getInstance();
			// Each statement runs on its own, in list order: creates first, then cleanup inserts.
			// One failure, such as an existing table, does not stop the rest.
			for(int i=0;i<qList.size();i++)
			{
				try{
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(qList.get(i));
				}catch(Exception e){
					com.adventnet.appmanager.logging.AMLog.debug("#### creation of datatables failed===>"+qList.get(i));
					e.printStackTrace();
				}
			}			
			tablescreated=true;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return tablescreated;
    }


	/**
	 * Inserts the AM_MONITOR_TYPES row positionally, with the fixed 'NO','','' values between the
	 * fifth and sixth parameters. It then maps the type, and its sub group if that differs, to the
	 * scheduler group res_group. Any failure is logged and not rethrown.
	 */
	public static void typeMapping(int typeid,String resourcetype,String baseType,String res_group,String delimiter,String version)
	{
    	PreparedStatement ps = null;
		try
		{
			int masid = EnterpriseUtil.getManagedServerIndex();
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_TYPES values(?,?,?,?,?,'NO','','',?,?)");
			ps.setInt(1,typeid);
			ps.setString(2,resourcetype);
			ps.setString(3,baseType);
			ps.setInt(4,masid);
			ps.setString(5,delimiter);
			ps.setString(6,version);
			String parenttype = ConfMonitorConfiguration.getInstance().getParentType(resourcetype);
			// A missing parent type is stored as SQL NULL rather than skipped, so the column count
			// still matches.
			if(parenttype != null){
				ps.setString(7,parenttype);
			}else{
				ps.setNull(7,java.sql.Types.VARCHAR);
			}
			ps.executeUpdate();
			// This is reached only when the type row was inserted. If that insert throws, no
			// scheduler mapping is made.
			addScheduleResTypeMapping(resourcetype, res_group);
			
			String subGroup =  ConfMonitorConfiguration.getInstance().getSubGroup(resourcetype);
			com.adventnet.appmanager.logging.AMLog.debug("NewMonitorUtil.typeMapping ::: resourcetype::"+resourcetype+ " subGroup::"+subGroup);
			if(subGroup!=null && !resourcetype.equals(subGroup))
			{
				addScheduleResTypeMapping(subGroup, res_group);
			}
			
		}
		catch(Exception exc)
		{
			com.adventnet.appmanager.logging.AMLog.debug("Some pbm in mapping typeid and baseType or making an entry in the Reports table");
			exc.printStackTrace();
		}
		finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
    }
	

	/**
	 * Static synchronized, so within this JVM the check, the max(ID) read and the insert cannot
	 * interleave between callers. Two callers therefore cannot compute the same id here.
	 */
	private static synchronized void addScheduleResTypeMapping(String resourcetype, String res_group){

		boolean isScheduleNotMapped = checkScheduleResTypemapping(resourcetype);

		if(isScheduleNotMapped){
			
			ResultSet rs = null;
			PreparedStatement ps = null;
			try{
				String qry = "select max(ID) from AM_SCHEDULER_RESOURCETYPE";
				com.adventnet.appmanager.db.AMConnectionPool.getInstance();
				rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(qry);
				// On an empty table, max(ID) returns one row holding NULL. getInt reads that as 0,
				// so the first id is 1.
				if(rs.next()){					

					int id = rs.getInt(1);
					id++;

					ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("insert into AM_SCHEDULER_RESOURCETYPE (ID,RESOURCETYPE,RESOURCEVALUE) values(?,?,?)");

					ps.setInt(1,id);
					ps.setString(2,resourcetype);
					ps.setString(3,res_group);
					ps.executeUpdate();
				}
			}catch(Exception e){	
				e.printStackTrace();
			}finally{
				com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
			
		}
	}

	/**
	 * Returns true only when the query succeeds and finds no row for resType. A query error
	 * returns false, so the caller skips the insert.
	 */
	public static boolean checkScheduleResTypemapping(String resType){

		boolean isScheduleNotMapped = true;

		com.adventnet.appmanager.db.AMConnectionPool.getInstance();
		ResultSet rs =null;
		PreparedStatement ps = null;
		try{			
			String qry = "select ID  from AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE=?";

			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1,resType);
			
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
			if(rs.next()){

				isScheduleNotMapped = false;
			}
		}catch(Exception e)	{
			e.printStackTrace();
			isScheduleNotMapped = false;
		}finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return isScheduleNotMapped;
	}
	
    /**
     * Deletes the attribute from every table that references it. Each delete is both batched here
     * and passed to EnterpriseUtil.addUpdateQueryToFile. The RCA mapper delete is added only when
     * RCA is enabled.
     */
    public static void deleteAttribute(int att_id)
	{
		try
		{
			com.adventnet.appmanager.db.AMConnectionPool.getInstance();
			Statement todelete=com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
			todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);  

			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
			if(com.adventnet.appmanager.fault.FaultUtil.isRCAEnabled()) {
				todelete.addBatch("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
			}
			// The batch runs only after all file entries are written, so those entries exist even
			// if this batch fails.
			todelete.executeBatch();
			todelete.clearBatch();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		// The attribute cache is reloaded and the entry removed even when the deletes above
		// failed.
		try{
			ReportUtil.loadAllAttributeDetails();
			com.adventnet.appmanager.util.AttributesGlobalCache.removeAttributesFromCache(String.valueOf(att_id));
		}
		catch (Exception ee){
			ee.printStackTrace();
		}
    }

	
	/**
	 * Returns the first attributeid with type 2 in the given group. It returns -1 when there is
	 * none or the query fails.
	 */
	public static int getHealthforTable(int tableid)
	{
		int toret=-1;
		com.adventnet.appmanager.db.AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			rs=com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt("select attributeid from AM_CAM_DC_ATTRIBUTES where groupid="+tableid+" and type=2");
			if(rs.next())
			{
	    		toret=rs.getInt(1);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return toret;
	}
	
	/**
	 * Passes null for both trailing arguments of the full overload.
	 */
	public static void addAttribute(String name,String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor)
	{
		addAttribute(name,att_type,tableid,attributeId,archivalTable,resourceType,displayName,isConfMonitor,null,null);
	}

	/**
	 * Passes null only for the ninth argument and forwards newAttrList.
	 */
	public static void addAttribute(String name,String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor, ArrayList<Integer> newAttrList)
	{
		addAttribute(name,att_type,tableid,attributeId,archivalTable,resourceType,displayName,isConfMonitor,null,newAttrList);
	}


	public static void addAttribute(String name, String att_type, int tableid, String attributeId, String archivalTable, String resourceType, String displayName, boolean isConfMonitor, Properties attIdDetails, ArrayList<Integer> newAttrList){
		
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		try {
			// A fresh id is taken from getAttributeId() even when attributeId is given. An
			// attributeId that does not parse as an int aborts the call before anything is
			// written.
			int temp_attid = getAttributeId();
			if(attributeId != null) {
				try {
					temp_attid = Integer.parseInt(attributeId);
				}
				catch(Exception exc) {
					exc.printStackTrace();
					return;
				}
				
			}
			
			String expression = "";
			int healthid = getHealthforTable(tableid) ;
			
			String residCol = "ROWID";
			String attidCol = "ATTRIBUTEID";
			String valCol = "VALUE";
			String tableName = "AM_CAM_COLUMNAR_DATA";
			int attributeLevel = 2;
			
			// Single quotes are removed from the name and display name before either is stored;
			// for non-type-5/6 conf attributes the name also becomes the value column.
			if(name.trim().contains("'")){name = name.replaceAll("'","");}
			if(displayName != null && displayName.trim().contains("'")){displayName = displayName.replaceAll("'","");}
			
			if(isConfMonitor) {
				// resourceType must hold at least two "_"-separated tokens, e.g. "A_B" gives
				// monType "A" and tname "B". With fewer, nextToken throws, the outer catch takes
				// it, and nothing is inserted.
				StringTokenizer rowType = new StringTokenizer(resourceType,"_");
				String monType = rowType.nextToken();
				String tname = rowType.nextToken();
				
				// Level 1 means the conf type creates no per-row MO. The attribute then hangs off
				// the type's TYPE=2 attribute if one exists, and otherwise keeps the table's
				// health id.
				attributeLevel =  ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tname) == false? 1: attributeLevel;
				if(attributeLevel == 1) { // if there is no row-wise info, then set health attribute to the whole conf type
					ResultSet rs = null;
					try {
						ps= AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=2");
				        ps.setString(1, monType);
				        rs = AMConnectionPool.executeQuery(ps);
				        if(rs.next()) {
				        	healthid = rs.getInt("ATTRIBUTEID");
				        }
					}catch(Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
						
					}		
				}
					
				// Level 1 attributes are stored under the bare monType instead of the full
				// "type_table" resource type.
				resourceType = (attributeLevel == 2) ? resourceType: monType;
				
				// Period 2 marks daily types and 1 all others. The same value picks the data table
				// and is stored as PERIODICITY.
				int period = 1;
				if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)) {
					period = 2; //if type is daily;
				}
				tableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tname, period);
				residCol = "RESOURCEID";
				// Types 5 and 6 read CONFVALUE from AM_CONFIGURATION_INFO by ATTRIBUTEID. Other
				// types read a column named after the attribute, so the attribute-id column is
				// "-1".
				if(att_type.equals("5") || att_type.equals("6")) {
					valCol = "CONFVALUE";
					tableName = "AM_CONFIGURATION_INFO"; // fetch all the details from CONFIGURATION_INFO
				}else {
					attidCol = "-1";
					valCol =name;
				}
				
				// This is only prepared here; it runs after the other inserts.
				ps3 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)");
				ps3.setInt(1, temp_attid);
				ps3.setString(2, ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tname));
				ps3.setInt(3, period);
		        
			}
				
			int enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? 1: 0;
			
			ps= AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(?,?,?,?,?,?)");
	        ps.setInt(1, temp_attid);
	        ps.setString(2,  resourceType);
	        ps.setString(3, name);
	        ps.setInt(4, Integer.parseInt(att_type));
	        ps.setString(5, displayName);
	        // attIdDetails must not be null, since UNITS is read from it here.
	        ps.setString(6, attIdDetails.getProperty("UNITS"));
		          
	        
	        String temp_archivalTable = archivalTable;
	        
	        // Size above 1 means the archival keys are present as well as UNITS. The
	        // ATTIDVSARCHIVALTABLE map needs an entry for this id, because a missing entry makes
	        // trim() throw.
	        if(attIdDetails!=null && attIdDetails.size()>1){
        		Properties attIdVsArchivalTableName = (Properties)attIdDetails.get("ATTIDVSARCHIVALTABLE");
        		ArrayList archivalTablesList = (ArrayList)attIdDetails.get("ARCHIVALTABLES");
        		int archivalTableCount = ((Integer)attIdDetails.get("COUNT")).intValue();
            	int cleanUpId = ((Integer)attIdDetails.get("CLEANUPID")).intValue();
            	String type = (String)attIdDetails.get("TYPE");
            	if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(""+temp_attid).trim().equals("") && !archivalTable.equals(attIdVsArchivalTableName.getProperty(""+temp_attid))){
            		temp_archivalTable = attIdVsArchivalTableName.getProperty(""+temp_attid);
        			if(!archivalTablesList.contains(temp_archivalTable)){	
        				// The count is used and then incremented, e.g. TYPE "X" with COUNT 3
        				// registers "X#3" and stores COUNT 4. Writing both values back lets the
        				// next call on the same Properties continue the sequence.
        				cleanUpId = getArchivalTableEntries(type+"#"+archivalTableCount++,temp_archivalTable,null,cleanUpId,true);
        				archivalTablesList.add(temp_archivalTable);
        				attIdDetails.put("CLEANUPID", new Integer(cleanUpId));
        				attIdDetails.put("COUNT", new Integer(archivalTableCount));
        			}	
            	}
        	}
	        
	        ps1= AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION"+
	        		",ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (?,?,?,?,?,'COLLECTIONTIME',?,'',?,?,'',?)");
			ps1.setInt(1, temp_attid);
			ps1.setString(2, tableName);
			ps1.setString(3, residCol);
			ps1.setString(4, attidCol);
			ps1.setString(5, valCol);
			ps1.setInt(6, attributeLevel);
			ps1.setString(7, temp_archivalTable);
			ps1.setString(8, name);
			ps1.setInt(9, enableThreshold);
	        
	        ps2 = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE)" +
					" values(?,?,?,?,?,0,?,0)");
			ps2.setInt(1, temp_attid);
			ps2.setString(2, name);
			ps2.setString(3,displayName);
	        ps2.setInt(4, Integer.parseInt(att_type));
	        ps2.setInt(5, tableid);
	        ps2.setString(6, expression);
			
			// Order of writes: dependency, AM_ATTRIBUTES, AM_ATTRIBUTES_EXT, AM_CAM_DC_ATTRIBUTES,
			// then archival for conf monitors.
			AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")");
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.executeUpdateStmt(ps1);
			AMConnectionPool.executeUpdateStmt(ps2);
			if(ps3 != null && isConfMonitor) {
				AMConnectionPool.executeUpdateStmt(ps3);
			}
			// The id is reported only when every insert call was reached without an exception.
			if(newAttrList!= null) {
				newAttrList.add(temp_attid);
			}
		}catch(Exception exc){
			// Failures are only printed; the caller gets no signal.
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
		}	 
	}
	    
	/**
	 * Splits on newlines, trims, and drops blank lines, e.g. "a\n \n b" gives [a, b]. Null gives
	 * an empty list.
	 */
	public static ArrayList getAttributes(String attribute){
	    	ArrayList al = new ArrayList();
	    	if(attribute != null){
	    		StringTokenizer newliner = new StringTokenizer(attribute, "\n");
	    		while(newliner.hasMoreTokens()){
	    			String att = newliner.nextToken();
	    			if(att != null && !att.trim().equals("")){
	    				al.add(att.trim());
	    			}
	    		}
	    	}
	    	return al;
	    }
	    
	 /**
	  * tname, stratts, numatts and uncol must be non-null.
	  */
	 public static void updateTable(Properties props){
		 HashMap targetmap = new HashMap(props);
		 String tname = props.getProperty("tname").trim();
		    
		 String stratts = props.getProperty("stratts");
		 String numatts = props.getProperty("numatts");
		 String coldelimiter = props.getProperty("coldelimiter");
		 String pr_col = props.getProperty("uncol");
		    
		 String tableid = props.getProperty("tableid");
		 String tnum_id = props.getProperty("tnum_id");
		 String tstr_id = props.getProperty("tstr_id");
		 String t_num_arc_list = props.getProperty("tarch");
		 String archivalTable = props.getProperty("archivalTable");
		 String  monitorname = props.getProperty("monitorname");
		 ArrayList stringattributes_table = new ArrayList();
		 ArrayList numericattributes_table = new ArrayList();
		 ArrayList primaryattributes_table = new ArrayList();
		 ArrayList tstr_id_list = new ArrayList();
		 ArrayList tnum_id_list = new ArrayList();
		 ArrayList t_num_arcid_list = new ArrayList(); 
		
		 if(!stratts.equals("")){
			 stringattributes_table = getAttributes(stratts);
		 }
		 targetmap.put("stratts", stringattributes_table);
		 if(!numatts.equals("")){
			 numericattributes_table = getAttributes(numatts);
		 }
		 targetmap.put("numatts", numericattributes_table);
		 if(!pr_col.equals("")){
			 primaryattributes_table = getAttributes(pr_col);
		 }
		 targetmap.put("uncol", primaryattributes_table);
		 // The lists go under "tnumid" and "tarc_id", not the input keys "tnum_id" and "tarch",
		 // which keep their raw strings in the map.
		 if(tnum_id!=null && !tnum_id.equals("")){
			 tnum_id_list = getAttributes(tnum_id);
		 }
		 targetmap.put("tnumid", tnum_id_list);
		 if(tstr_id!=null && !tstr_id.equals("")){
			 tstr_id_list = getAttributes(tstr_id);
		 }
		 targetmap.put("tstr_id", tstr_id_list);
		            
		 if(t_num_arc_list!=null && !t_num_arc_list.equals("")){
			 t_num_arcid_list = getAttributes(t_num_arc_list);
		 }
		 targetmap.put("tarc_id", t_num_arcid_list);
		 updateTable(targetmap);
	}


    /**
     * Applies an edited table definition held in props. It recomputes the primary column, deletes
     * row children when that changes, updates the table row, then reconciles attributes: deletes,
     * threshold and type changes, unit and display updates, and additions. tname, tableid, uncol,
     * stratts and numatts must be present. Any exception is printed and the method returns,
     * leaving earlier steps applied.
     */
    public static void updateTable(java.util.HashMap props)
    {
        com.adventnet.appmanager.db.AMConnectionPool.getInstance();
        PreparedStatement delTables = null;
        try
        {
            String tablename=((String)props.get("tname")).trim();
            String col_del=(String)props.get("coldelimiter");
            int tableid=Integer.parseInt(String.valueOf(props.get("tableid")));
            String archivalTable = (String)props.get("archivalTable");
            String monType = (String)props.get("monitorname");
            // Only the string "true" counts. A Boolean TRUE stored under this key is treated as
            // false.
            boolean isConfMonitor = (props.get("confmonitor") != null)?props.get("confmonitor").equals("true"):false;
            // A delimiter sent as the two characters backslash-t is stored as "t".
            if(col_del !=null && col_del.equals("\\t"))
            {
                col_del="t"; // No I18N
            }

            ArrayList stringattributes_table=(ArrayList)props.get("stratts");
            ArrayList numericattributes_table=(ArrayList)props.get("numatts");
            ArrayList primaryattributes_table=(ArrayList)props.get("uncol");
            ArrayList tstr_id_list = (ArrayList)props.get("tstr_id");
            ArrayList tnum_id_list = (ArrayList)props.get("tnum_id");
            ArrayList config_id_list = (ArrayList)props.get("config_id");
            ArrayList tstr_Dis_list = (ArrayList)props.get("strattsDisplay");
            ArrayList tnum_Dis_list = (ArrayList)props.get("numattsDisplay");
            ArrayList strUnits = (ArrayList)props.get("strUnits");
            ArrayList numUnits = (ArrayList)props.get("numUnits");
            ArrayList attr_with_reports = props.containsKey("attrWithReports") ? (ArrayList)props.get("attrWithReports") :  new ArrayList();
            boolean changeInNoMO = false;
            if(isConfMonitor && props.containsKey("changeinNoMO")){
                // The value must be a Boolean. A null under this key throws on unboxing.
                changeInNoMO = (Boolean)props.get("changeinNoMO");
            }

            // The stored row is read before the update so its old primary column can be compared.
            // A missing row, or a failure here, leaves old_pc as "".
            String pc_qry="select * from AM_SCRIPT_TABLES where tableid="+tableid;
            String old_pc="";
            String old_name="";
            ArrayList typeids=new ArrayList();
            ResultSet rs = null;
            try {
                rs=AMConnectionPool.executeQueryStmt(pc_qry);
                if(rs.next()){
                    old_pc=rs.getString("PRIMARY_COLUMN");
                    old_name=rs.getString("TABLENAME");
                    if(!typeids.contains(rs.getString("SCRIPTID"))){
                        typeids.add(rs.getString("SCRIPTID"));
                    }
                }
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
            finally{
                AMConnectionPool.closeResultSet(rs);
            }
            // Unique columns are joined with "#": [host, port] gives "host#port", a single column
            // gives no separator, and an empty list gives "".
            String primary_column="";
            for(int i=0;i<primaryattributes_table.size();i++)
            {
                primary_column=primary_column+primaryattributes_table.get(i);
                if(i!=primaryattributes_table.size()-1)
                    primary_column=primary_column+"#"; //NO 18N
            }

            // Row resource type, for table "disks": QueryMonitor gives "QueryMonitor_disks_ROW",
            // Script Monitor gives "SCRIPT_disks_ROW", and any other monType gives
            // "<monType>_disks_ROW".
            String rowresourcetype="SCRIPT_ROW";
            if(monType !=null && monType.equals("QueryMonitor"))
            {
                rowresourcetype="QueryMonitor_"+tablename+"_ROW"; //NO 18N
            }
            else if(monType !=null && monType.equals("Script Monitor"))
            {
                rowresourcetype="SCRIPT_"+tablename+"_ROW"; //NO 18N
            }
            else
            {
                rowresourcetype=monType+"_"+tablename+"_ROW"; //NO 18N
            }


            //changes done for cascading deletion of rows if primary Column changes
            Statement todeleteres = null;
            try{
                AMConnectionPool.getInstance();
                todeleteres = AMConnectionPool.getConnection().createStatement();
                // Changing the primary column changes how rows are identified, so every existing
                // row child of this table is deleted first. If the stored row was not found,
                // old_pc is still "", and any non-empty primary column triggers this.
                if(!old_pc.equals(primary_column)){
                    ArrayList scriptidL=new ArrayList();
                    String id_qry="select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES where tableid="+tableid+" and resourcetypeid=scriptid and RESOURCETYPE=type";
                    ResultSet scr_rs = null; 
                    try {
                        scr_rs = AMConnectionPool.executeQueryStmt(id_qry);
                        int scriptid=-1;
                        ArrayList<Long> deletedResIds = new ArrayList<Long>();
                        while (scr_rs.next()) {
                            scriptid = scr_rs.getInt(1);
                            String tablename1= scr_rs.getString("tablename");
                            // Table names go through matchTableNamePattern unless listed in
                            // SKIP_VALIDATION_TABLES.
                            if(!ConfMonitorConstants.SKIP_VALIDATION_TABLES.contains(tablename1)){
                                tablename1 = AMSecurityUtil.matchTableNamePattern(tablename1);
                            }
                            String res_qry="select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid=? and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like ?"; //NO I18N
                            PreparedStatement ps1 = null;
                            ResultSet rs1 = null; 
                            try {
                                ps1 = AMConnectionPool.getPreparedStatement(res_qry);
                                ps1.setLong(1, scriptid);
                                // Children are matched by name prefix. A table "disks" matches any
                                // child named "disks…". LIKE wildcards inside the table name, such
                                // as "_", also match.
                                ps1.setString(2, tablename1 + "%");
                                rs1 = AMConnectionPool.executeQuery(ps1);
                                while(rs1.next()){
                                    Long res_id=rs1.getLong(1);
                                    deletedResIds.add(res_id);
                                    // Every delete queued here is also written through
                                    // addUpdateQueryToFile below. Keep the two lists in step when
                                    // one changes.
                                    todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                }
                            }
                            finally
                            {
                                AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                            }
                        }
                        // The batch runs once, after every parent has been scanned, and the cache
                        // is told about the removed ids only after it succeeds. If it throws, the
                        // cache is left untouched and the outer catch returns before
                        // AM_SCRIPT_TABLES is updated. The next call then still sees the old
                        // primary column and repeats the cascade.
                        todeleteres.executeBatch();
                        MOCacheProvider.safeOnResourcesDeletedFromNumbers(deletedResIds);
                        todeleteres.clearBatch();
                    } 
                    finally{
                        AMConnectionPool.closeResultSet(scr_rs);
                    }
                }
            }
            finally{
                AMConnectionPool.closeStatement(todeleteres);
            }
            // end of changes for cascading dletion of rows if pC changes

            delTables=AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set PRIMARY_COLUMN=?,COL_DELIMITER=?,TABLENAME=? WHERE TABLEID=?"); //NO I18N
            delTables.setString(1,primary_column);
            delTables.setString(2, col_del);
            delTables.setString(3,tablename);
            delTables.setInt(4,tableid);
            AMConnectionPool.executeUpdateStmt(delTables) ;
           
            if(!isConfMonitor) {
                // quotes are doubled so that the logged query stays a single valid statement
                EnterpriseUtil.addUpdateQueryToFile("update AM_SCRIPT_TABLES set PRIMARY_COLUMN='"+primary_column.replace("'", "''")+"',COL_DELIMITER='"+(col_del != null ? col_del.replace("'", "''") : null)+"',TABLENAME='"+tablename.replace("'", "''")+"' WHERE TABLEID="+tableid);  // No I18N
            }
            //Set the old attributes
            ArrayList old_string=new ArrayList();
            HashMap old_string_Dis = new HashMap(); 
            ArrayList old_num=new ArrayList();
            HashMap old_num_Dis = new HashMap(); 
            HashMap old_Att_Units= new HashMap();
            ArrayList old_calatt_list=new ArrayList();
            ArrayList todel_atts=new ArrayList();
            ArrayList toadd_str_atts=new ArrayList();
            ArrayList toadd_num_atts=new ArrayList();
            ArrayList enableThresholdList=new ArrayList();
            ArrayList disableThresholdList=new ArrayList();
            HashMap<String,Properties> attrVsTypeChangeProps= new HashMap<String,Properties>();
            Properties typeChanges= new Properties();

            // By default, attributes of type 1 and 2 are excluded. When changeinNoMO is set, the
            // archival table is dropped and all types are read.
            String qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+tableid+" and AM_CAM_DC_ATTRIBUTES.type <> 2 and AM_CAM_DC_ATTRIBUTES.type <> 1 order by AM_CAM_DC_ATTRIBUTES.type"; // NO I18N
            if(changeInNoMO){
                ConfMonitorUtil.dropTable(archivalTable);
                qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+tableid +" order by AM_CAM_DC_ATTRIBUTES.type"; // NO I18N
            }
            rs=AMConnectionPool.executeQueryStmt(qry,true);
            try{
                while(rs.next())
                {
                    String attType = rs.getString("TYPE");
                    long oldAttId = rs.getLong("ATTRIBUTEID");
                    String oldAttIdAsString= String.valueOf(oldAttId);
                    String attribuetName = rs.getString("ATTRIBUTENAME");
                    // Type codes pair up as 3↔5 for strings and 0↔6 for numbers. An attribute
                    // becomes 5 or 6 only while its id is in config_id_list, and drops back to 3
                    // or 0 once it leaves. Ids are compared as strings, so config_id_list must
                    // hold strings like "10023", not numbers.
                    if((attType.equals("5") || attType.equals("6")) && ( config_id_list == null || !config_id_list.contains(oldAttIdAsString)))
                    {
                        Properties typeChangeProps=new Properties();
                        String typeChangeFrom =attType.equals("5")?"5":"6";
                        String typeChangeto =attType.equals("5")?"3":"0" ;
                        typeChangeProps.setProperty("TYPECHANGE_FROM",typeChangeFrom);
                        typeChangeProps.setProperty("TYPECHANGE_TO",typeChangeto);
                        typeChanges.setProperty(oldAttIdAsString,typeChangeto);
                        attrVsTypeChangeProps.put(oldAttIdAsString,typeChangeProps);
                    }
                    if((attType.equals("0") || attType.equals("3")) && config_id_list != null && config_id_list.contains(oldAttIdAsString)){ // NO I18N
                        Properties typeChangeProps=new Properties();
                        String typeChangeFrom =attType.equals("3")?"3":"0";
                        String typeChangeto =attType.equals("3")?"5":"6" ;
                        typeChangeProps.setProperty("TYPECHANGE_FROM",typeChangeFrom); // NO I18N
                        typeChangeProps.setProperty("TYPECHANGE_TO",typeChangeto); // NO I18N
                        typeChanges.setProperty(oldAttIdAsString,typeChangeto);
                        attrVsTypeChangeProps.put(oldAttIdAsString,typeChangeProps);
                    }
                    // Types 3 and 5 count as string attributes, 0 and 6 as numeric, and 8 as both.
                    if(attType.equals("3")||(attType.equals("5")) || (attType.equals("8"))){
                        old_string.add(attribuetName);
                        old_string_Dis.put(oldAttIdAsString,rs.getString("DISPLAYNAME"));
                    }
                    if(attType.equals("0")||(attType.equals("6")) || (attType.equals("8"))){
                        old_num.add(attribuetName);
                        old_num_Dis.put(oldAttIdAsString,rs.getString("DISPLAYNAME"));
                    }

                    old_Att_Units.put(oldAttIdAsString,rs.getString("UNITS"));

                    String oldThresholdStatus = rs.getString("ENABLE_THRESHOLD");
                    // Only attributes whose stored threshold flag differs from the configuration
                    // are listed. The configured value is always "1" or "0".
                    String newThresholdStatus = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute((oldAttIdAsString))?"1":"0";

                    if((newThresholdStatus != null && oldThresholdStatus != null)&&(!oldThresholdStatus.equals(newThresholdStatus))){
                        if(newThresholdStatus.equals("1")) // NO I18N
                            enableThresholdList.add(oldAttId);
                        else
                            disableThresholdList.add(oldAttId);
                    }
                }
                // The second pass rewinds the same result set. beforeFirst only works on a result
                // set that can be scrolled back, so the query above must keep returning one.
                rs.beforeFirst();
                Statement updateTypes = null;
                try{
                    AMConnectionPool.getInstance();
                    updateTypes = AMConnectionPool.getConnection().createStatement();
                    //for deleting removed attributes.
                    while(rs.next()){
                        String attrname = rs.getString("ATTRIBUTENAME");
                        String attrid = rs.getString("ATTRIBUTEID");

                        // An attribute is kept if its name is in the numeric or string list, or
                        // its id is in config_id_list. Names and ids are compared in different
                        // lists. If all three lists are null, every attribute of the table is
                        // deleted.
                        if(!((numericattributes_table != null && numericattributes_table.contains(attrname)) || (stringattributes_table != null && stringattributes_table.contains(attrname))|| (config_id_list != null && config_id_list.contains(attrid)))){
                            deleteAttribute(Integer.parseInt(attrid));
                        }
                    }
                    updateTypes.executeBatch();
                    updateTypes.clearBatch();
                }
                finally{
                    AMConnectionPool.closeStatement(updateTypes);
                }
                //for changing threshold status for attributes
                changeThresholdStatus(enableThresholdList, disableThresholdList);
                
                //for changing type
                if(!attrVsTypeChangeProps.isEmpty()){
                    changeAttributeType(attrVsTypeChangeProps,typeChanges,monType,tablename);
                }

                if(todel_atts != null && !todel_atts.isEmpty()){
                    ConfMonitorUtil.dropTabularTableColumns(monType, tablename, todel_atts);
                }
                String attId = null;
                String attType = null;
                ArrayList<Integer> newAttrList = new ArrayList<Integer>();
                ArrayList attr_toenablereports=new ArrayList();
                // The string lists run in parallel by index: stratts, tstr_id, strattsDisplay and
                // strUnits. A missing or short tstr_id list leaves attId null, so addAttribute
                // gets a null id. The catch absorbs the IndexOutOfBounds or NullPointerException
                // this causes.
                for(int i=0;i<stringattributes_table.size();i++){
                    attId = null;
                    attType = null;
                    try{
                        attId = (String)tstr_id_list.get(i);
                    }
                    catch(Exception exc){
                        AMLog.debug("String AttributeId Null in tableId :"+tableid+", so new Id will be generaterd while updating table attributes"); //NO I18N
                    } 

                    // Whether an attribute already exists is decided by name, but its old display
                    // name and units are looked up by id. With a null attId, neither is updated.
                    if(old_string.contains(stringattributes_table.get(i))){
                        boolean updateUnitCol = false;
                        String unit = (String)old_Att_Units.get(attId);
                        // A unit of null or "-" clears the stored unit to "".
                        if(attId != null && (strUnits != null && !strUnits.isEmpty()&& !((String)strUnits.get(i)).equals(unit))){
                            updateUnitCol = true;
                            unit =(String)strUnits.get(i);
                            if(unit == null || unit.trim().equals("-")){
                                unit = "";
                            }
                        }

                        // When attId is set, strattsDisplay must be non-null here, since isEmpty
                        // is called on it.
                        if(((attId != null && !tstr_Dis_list.isEmpty())&&(!((String)tstr_Dis_list.get(i)).equals((String)old_string_Dis.get(attId)))) || (updateUnitCol)){
                            updateAttDisplayName((String)tstr_Dis_list.get(i), attId,unit); // NO I18N
                        }
                    } 
                    else{
                        Properties unitProps=new Properties();
                        if(strUnits != null && !strUnits.isEmpty()){
                            String unit = String.valueOf(strUnits.get(i));
                            // String.valueOf turns a null element into the text "null", hence that
                            // comparison. Null, "-", blank and "null" all store an empty unit.
                            if(unit != null && !"null".equals(unit) && !"-".equals(unit) && !"".equals(unit.trim())){
                                unitProps.setProperty("UNITS", unit);
                            }
                            else{
                                unitProps.setProperty("UNITS", "");
                            }
                        }
                        // A new attribute is type 5 if its id is in config_id_list, otherwise 3.
                        // Only type 3 columns are queued for altering the tabular data tables.
                        attType = ((config_id_list != null && config_id_list.contains(attId))?"5":"3");
                        if(attType.equals("3"))
                            toadd_str_atts.add((String)stringattributes_table.get(i));
                        if(tstr_Dis_list !=null && tstr_Dis_list.get(i)!=null) {
                            addAttribute((String) stringattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) tstr_Dis_list.get(i), isConfMonitor, unitProps, newAttrList);
                        }
                        else {
                            addAttribute((String) stringattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) stringattributes_table.get(i), isConfMonitor, unitProps, newAttrList);
                        }
                    }
                }

                for(int i=0;i<numericattributes_table.size();i++)
                {
                    attId = null;
                    attType = null;
                    // Archival details are rebuilt for every numeric attribute, including existing
                    // ones. COUNT is the number of existing archival tables plus one: 2 existing
                    // gives 3, none gives 1. A fresh cleanup id is fetched on each pass.
                    Properties attIdVsArchivalTableName= ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);          //To get the exisiting attribute Id vs archivalTable PRorperties
                    ArrayList archivalTablesList=getExistingArchivalTableList(monType+"#"+tablename);
                    int archivalTableCount=(archivalTablesList!=null && !archivalTablesList.isEmpty())?(archivalTablesList.size()+1):1;                   //If exisiting Arryalist is Empty set the count to 1
                    int cleanUpId=getNextTableId("AM_DataCleanupInfo","ID");                                                                             //Generates the next cleanup id
                    Properties archivalTableDetails=new Properties();
                    if(attIdVsArchivalTableName!=null && !attIdVsArchivalTableName.isEmpty())
                        archivalTableDetails.put("ATTIDVSARCHIVALTABLE",attIdVsArchivalTableName);                          //Add the existing attribute id vs archival table mapping, if any
                    archivalTableDetails.put("COUNT",archivalTableCount);
                    archivalTableDetails.put("CLEANUPID",cleanUpId);
                    archivalTableDetails.put("ARCHIVALTABLES",archivalTablesList);
                    archivalTableDetails.put("TYPE",monType+"#"+tablename);
                    try{
                        attId = (String)tnum_id_list.get(i);
                    }
                    catch(Exception exc){
                        AMLog.debug("Numeric AttributeId Null in tableId :"+tableid+", so new Id will be generaterd while updating table attributes"); //NO I18N
                    }

                    if(old_num.contains(numericattributes_table.get(i))){
                        boolean updateUnitCol = false;
                        String unit = (String)old_Att_Units.get(attId);

                        if(attr_with_reports.size()>0 && attr_with_reports.contains(attId))//Check if attr has reports if it has then enable reports
                                attr_toenablereports.add(attId);

                        if(attId != null && (numUnits != null && !numUnits.isEmpty()&& !((String)numUnits.get(i)).equals(unit))){
                            updateUnitCol = true;
                            unit =(String)numUnits.get(i);
                            if(unit == null || unit.trim().equals("-")){
                                unit = "";
                            }
                        }

                        if(((attId != null && !tnum_Dis_list.isEmpty())&&(!((String)tnum_Dis_list.get(i)).equals((String)old_num_Dis.get(attId)))) || updateUnitCol){
                            updateAttDisplayName((String)tnum_Dis_list.get(i), attId,unit); // NO I18N
                        }
                    } 
                    else{
                        if(numUnits != null && !numUnits.isEmpty()){
                            String unit = String.valueOf(numUnits.get(i));
                            if(unit != null && !"null".equals(unit) && !"-".equals(unit) && !"".equals(unit.trim())){
                                archivalTableDetails.setProperty("UNITS", unit);
                            }
                            else{
                                archivalTableDetails.setProperty("UNITS", "");
                            }
                        }
                        // A new numeric attribute is type 6 if its id is in config_id_list,
                        // otherwise 0. Only type 0 is queued for column changes.
                        attType = ((config_id_list != null && config_id_list.contains(attId))?"6":"0");
                        if(attType.equals("0"))
                            toadd_num_atts.add((String)numericattributes_table.get(i));
                        if(tnum_Dis_list !=null && tnum_Dis_list.get(i)!=null)
                        {
                            addAttribute((String) numericattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) tnum_Dis_list.get(i), isConfMonitor, archivalTableDetails, newAttrList);
                        }
                        else{
                            addAttribute((String) numericattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) numericattributes_table.get(i), isConfMonitor, archivalTableDetails, newAttrList);
                        }
                    }
                }
                //alter the tabular data tables for newly added non-buffered attributes
                if(isConfMonitor && ((toadd_num_atts != null && !toadd_num_atts.isEmpty())||(toadd_str_atts != null && !toadd_str_atts.isEmpty()))){
                    ConfMonitorUtil.alterTabularDataTables(monType, tablename, toadd_str_atts, toadd_num_atts);
                }

                if(newAttrList.size()>0){
                    // With changeinNoMO, the RCA entries go to resources of monType itself.
                    // healthID must then be a numeric string, or the parse throws after the
                    // attributes were already added. Otherwise they go to resources of type
                    // monType_tablename_ROW.
                    if(changeInNoMO){
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes(monType);
                        String healthID = (String)props.get("healthID");
                        DBUtil.addEntriesInRCAMapper(resIds, newAttrList,Integer.parseInt(healthID));
                    }
                    else{
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes((monType+"_"+tablename+"_ROW"));
                        DBUtil.addEntriesInRCAMapper(resIds, newAttrList,getHealthforTable(tableid));
                    }
                    // Reports are enabled only inside this branch. Attributes queued earlier in
                    // the numeric loop are only acted on when at least one new attribute was
                    // added.
                    if(attr_with_reports.size()>0)//Enable Reports if they have reports(Here for this case only the newly added attrs are added)
                    {
                        ArrayList temp=new ArrayList(newAttrList);
                        for(int i=0;i<temp.size();i++)
                        {
                            // newAttrList holds Integers while attrWithReports holds strings, so
                            // the id is converted before the lookup.
                            if(attr_with_reports.contains(String.valueOf(temp.get(i))))
                                attr_toenablereports.add(temp.get(i));
                        }
                        enableReports(attr_toenablereports,true);
                    }
                }
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
            return;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(delTables);
        }
    }


    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, Properties typeChanges, String type) {
        changeAttributeType( attrVsTypeChangeProps, typeChanges, type, "");
    }
    
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, Properties typeChanges, String type, String tableName){

        try{
            Iterator<String> attrIdItr = attrVsTypeChangeProps.keySet().iterator();
            ArrayList stringattributes=new ArrayList();
            ArrayList numericattributes=new ArrayList();
            
            while(attrIdItr.hasNext()) {
                String attrId = attrIdItr.next();
                Properties oldVsNewTypeProps = attrVsTypeChangeProps.get(attrId);
                String oldType = oldVsNewTypeProps.getProperty("TYPECHANGE_FROM");
                String newType = oldVsNewTypeProps.getProperty("TYPECHANGE_TO");
                
                // Type codes are paired as the enum names read: 5 to 3 is config string to perf
                // string, 6 to 0 is config numeric to perf numeric, and the reverse pairs go the
                // other way. Any other pair is NO_CHANGE. A missing TYPECHANGE_FROM or
                // TYPECHANGE_TO throws here, and the outer catch then skips every table and type
                // update.
                if(oldType.equals("5") && newType.equals("3")){
                	typeConversion=TypeConversion.CONFIGSTRING_TO_PERFSTRING;
                } else if(oldType.equals("6") && newType.equals("0")){
                	typeConversion=TypeConversion.CONFIGNUMERIC_TO_PERFNUMERIC;
                } else if(oldType.equals("3") && newType.equals("5")){
                	typeConversion=TypeConversion.PERFSTRING_TO_CONFIGSTRING;
                } else if(oldType.equals("0") && newType.equals("6")){
                    typeConversion=TypeConversion.PERFNUMERIC_TO_CONFIGNUMERIC;
                } else {
                	typeConversion=TypeConversion.NO_CHANGE;
                }
                
           
               // Only the two config-to-perf cases collect column names for table alteration and
               // register the attribute id. The perf-to-config cases only log, so no data table is
               // altered for them.
               switch (typeConversion) {
                case CONFIGSTRING_TO_PERFSTRING:
                    stringattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type,attrId));
                    ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                	break;
                case PERFSTRING_TO_CONFIGSTRING:
                    AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFSTRING_TO_CONFIGSTRING called");
                	break;
                case CONFIGNUMERIC_TO_PERFNUMERIC:
                    numericattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type,attrId));
                    ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                	break;
                case PERFNUMERIC_TO_CONFIGNUMERIC:
                    AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFNUMERIC_TO_CONFIGNUMERIC called");
                	break;
                default:
                	// No Action
                };
            }

            // A blank tableName means scalar data tables. parentList must keep the string columns
            // at index 0 and the numeric columns at index 1.
            if (!stringattributes.isEmpty() || !numericattributes.isEmpty()) {
            	if(tableName.trim().equals("")) {
            		ArrayList parentList=new ArrayList();
            		parentList.add(stringattributes);
            		parentList.add(numericattributes);
            		AMLog.debug("Change Attribute type from CONFIGSTRING_TO_PERFSTRING with parentList : "+parentList);
            		ConfMonitorUtil.alterDataTables(type, parentList);
            		
            	} else {
	              AMLog.debug("Change Attribute type CONFIGSTRING_TO_PERFSTRING with stringattributes : "+stringattributes+"\n numberic Attributes: "+numericattributes);
            	  ConfMonitorUtil.alterTabularDataTables(type, tableName, stringattributes, numericattributes);
              }
            }
            
            // Keys of typeChanges are attribute ids and values are new type codes; both are parsed
            // as int. A non-numeric entry throws inside the loop, so no batch is executed and no
            // type row changes.
            Enumeration enu = typeChanges.propertyNames();
            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(type);
			
			//Update type of attributes evenif it is config to config
            PreparedStatement changeTypes = null,changeCAMTypes=null,changeEXTTypes=null;
			// Runs after the column alteration above, for every entry in typeChanges, including
			// config-to-config changes.
			try {
                changeTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeCAMTypes = AMConnectionPool.getPreparedStatement("update AM_CAM_DC_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeEXTTypes=AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT SET DATATABLE=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=?");
                while (enu.hasMoreElements()) {
                    String ele = (String) enu.nextElement();

                    String colName = ConfMonitorConfiguration.getInstance().getAttributeName(type,ele);
                    // Period 2 is used for types in the daily list and 1 otherwise. It only
                    // selects which current data table name is looked up.
                    int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type) ? 2 : 1;
                    String dataTableName = null;
                    if("".equals(tableName.trim())) {
                        dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type,period);
                    }else{		
                        dataTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type,tableName,period);
                    }
                    // Attribute column "-1" is used for tables where the attribute is its own
                    // column. Config ids are redirected to AM_CONFIGURATION_INFO, keyed by
                    // ATTRIBUTEID with the value in CONFVALUE.
                    String attributeColumn = "-1";
                    String valueColumn = colName;
                    if ((config_id_list != null) && (config_id_list.contains(ele))) {
                        dataTableName="AM_CONFIGURATION_INFO";
                        attributeColumn="ATTRIBUTEID";
                        valueColumn="CONFVALUE";
                    }
                    int attributeType = Integer.parseInt(typeChanges.getProperty(ele));

                    changeTypes.setInt(1, attributeType);
                    changeTypes.setInt(2, Integer.parseInt(ele));
                    changeTypes.addBatch();
                    
                    changeEXTTypes.setString(1,dataTableName);
                    changeEXTTypes.setString(2,attributeColumn);
                    changeEXTTypes.setString(3,valueColumn);
                    changeEXTTypes.setInt(4, Integer.parseInt(ele));
                    changeEXTTypes.addBatch();

                    changeCAMTypes.setInt(1, attributeType);
                    changeCAMTypes.setInt(2, Integer.parseInt(ele));
                    changeCAMTypes.addBatch();
                }
                // Batches run in this order: AM_ATTRIBUTES, AM_ATTRIBUTES_EXT,
                // AM_CAM_DC_ATTRIBUTES. A failure stops the later ones, and no rollback is done
                // here.
                changeTypes.executeBatch();
				changeTypes.clearBatch();
                AMConnectionPool.executeBatch(changeEXTTypes);
				changeEXTTypes.clearBatch();
                AMConnectionPool.executeBatch(changeCAMTypes);
				changeCAMTypes.clearBatch();
            }catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	AMConnectionPool.closePreparedStatement(changeTypes);
            	AMConnectionPool.closePreparedStatement(changeEXTTypes);
            	AMConnectionPool.closePreparedStatement(changeCAMTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ConfMonitors : Something went wrong while adding columns : " + e.getMessage());
        }
    }

    public static void updateAttDisplayName(String displayname, String attributeid){
        updateAttDisplayName(displayname, attributeid, "");
    }

    /**
     * A blank unit leaves UNITS unchanged. A null unit throws and is caught, so nothing is
     * updated.
     */
    public static void updateAttDisplayName(String displayname, String attributeid, String unit){
        PreparedStatement ps = null, ps1=null;
        try {
            String updateAttQry = "update AM_ATTRIBUTES set DISPLAYNAME=?";
            if (!unit.trim().equals("")) {
                updateAttQry += ",UNITS=?";
            }
            // The id is parsed to int before concatenation, so a non-numeric id fails before any
            // statement is prepared.
            updateAttQry += " WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            String updateCamQry = "update AM_CAM_DC_ATTRIBUTES set DISPLAYNAME=? WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            ps = AMConnectionPool.getPreparedStatement(updateAttQry);
            ps.setString(1, displayname);
            if (!unit.trim().equals("")) {
                ps.setString(2, unit);
            }
            ps1 = AMConnectionPool.getPreparedStatement(updateCamQry);
            ps1.setString(1, displayname);
            // AM_CAM_DC_ATTRIBUTES only gets the display name, never the unit.
            ps.executeUpdate();
            ps1.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Matches on either the type name or the display name and returns the first row's id. Returns
     * -1 when nothing matches or on error.
     */
    public static int getResourceTypeId(String resourcetype,String displayname){

        String qry_typecheck="select RESOURCETYPEID,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=? or RESOURCETYPE=?";
        ResultSet rs=null;
        PreparedStatement ps=null;
        try {

            ps=AMConnectionPool.getPreparedStatement(qry_typecheck);
            ps.setString(1, resourcetype);
            ps.setString(2, displayname);
            rs=ps.executeQuery();
            if(rs.next()){
                return rs.getInt("RESOURCETYPEID");
            }
            return -1;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image){
        return createNewType(resourcetype,resourcegroup,baseType,displayname,sct,shortname,description,image,null,null);
    }

    public static int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image,ArrayList idList,String subgroup){
        return createNewType(resourcetype,resourcegroup,baseType,displayname,sct,shortname,description,image,idList,subgroup,false);
    }
    
    /**
     * Synchronized so that concurrent calls of this method cannot both pass the existence check
     * and insert the same type. Returns the existing id, -2 on failure, or the new resource id.
     * skipTypeCheck bypasses the existence check.
     */
    public static synchronized int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image,ArrayList idList,String subgroup, boolean skipTypeCheck){
        if(!skipTypeCheck) {

	    int typeid=getResourceTypeId(resourcetype,displayname);
	    if(typeid!=-1){
                AMLog.debug("Already the MonitorType is present");
	        return typeid;
	    }
        }
        int resourceid=0;
        PreparedStatement ps = null;
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            // The "<type>-TEMPLATE" managed object is created first because its RESOURCEID is
            // reused as the RESOURCETYPEID below.
            ammo.setRESOURCENAME(resourcetype+"-TEMPLATE");
            ammo.setType(resourcetype+"-TEMPLATE");
            ammo.setDISPLAYNAME(resourcetype+"-TEMPLATE");
            ammo.setDESCRIPTION("Dummy Monitor for "+resourcetype+"-TEMPLATE");
            dao.create(ammo);
            resourceid=ammo.getRESOURCEID();

            String  qry ="insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (?,?,?,?,?,?,?,?)";

            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resourceid);
            ps.setString(2, resourcetype);
            ps.setString(3, resourcegroup);
            // SUBGROUP falls back to the resource type when it is null or equal to it.
            if(subgroup != null && !subgroup.equals(resourcetype)){

                ps.setString(4, subgroup);
            }else{
                ps.setString(4, resourcetype);
            }
            ps.setString(5, displayname);
            ps.setString(6, description);
            ps.setString(7, image);
            ps.setString(8, shortname);
            ps.executeUpdate();
            // With no servlet context, the in-memory display name table is not updated. The
            // "motypedisplaynames" attribute must exist, or this throws and the method returns -2
            // after the row was inserted.
            if(sct!=null){
                Hashtable moTypes =(Hashtable) sct.getAttribute("motypedisplaynames");
                moTypes.put(resourcetype, displayname);
            }
            createHealthAndAvailIds(resourceid, resourcetype, resourcegroup, sct,idList);
            Constants.addNewTypeinSet(resourcetype);
        } catch (Exception exc) {
            AMLog.debug("Exception while trying to create the ResourceType.So contact AppManager Support");
            exc.printStackTrace();
            return -2;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceid;
    }

    public static int getBaseId(String monType){
        // A non-numeric base id from DBUtil throws NumberFormatException to the caller.
        int baseId=Integer.parseInt(DBUtil.getBaseId(monType));
        return baseId;
    }

    /**
     * Returns an empty string when no row matches or the query fails.
     */
    public static String getSchedulerClass(int baseid){
        AMConnectionPool.getInstance();
	String schedulerClass ="";
        try{

	    String qry = "select SCHEDULECLASS from AM_MONITOR_TYPES WHERE TYPEID="+baseid;
            ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()){
	    schedulerClass = rs.getString("SCHEDULECLASS");
                }
             rs.close();
            }
          catch(Exception exc){
          exc.printStackTrace();
          }
       return schedulerClass;
       }

    /**
     * The three ids are consecutive from getAttributeId. For example, 5000 gives availability
     * 5000, health 5001 and response time 5002. The 2200 to 2202 starting values are always
     * overwritten.
     */
    public static void createHealthAndAvailIds(int resourceid,String type,String grouptype,ServletContext sct,ArrayList idList){
        int temp_attid =getAttributeId();
        int availabilityid=2200;
        int healthid=2201;
	int responsetimeid=2202;
        availabilityid=temp_attid;
        healthid=availabilityid+1;
        responsetimeid=healthid+1;
        // An id list of exactly three entries overrides the generated ids
        if(idList!=null && idList.size()==3){
            availabilityid=Integer.parseInt((String)idList.get(0));
            healthid=Integer.parseInt((String)idList.get(1));
            responsetimeid=Integer.parseInt((String)idList.get(2));
        }
        NewMonitorUtil.healthAvailabilityEntry(type, availabilityid, healthid,responsetimeid,grouptype);
        try{
            // The context tables map the type name to the id as a String. A missing attribute
            // throws here, but that is caught so the fault setup below still runs.
            if(sct!=null){
                Hashtable availabilitykeys =(Hashtable)sct.getAttribute("availabilitykeys");
                availabilitykeys.put(type, String.valueOf(availabilityid));
                Hashtable healthkeys =(Hashtable)sct.getAttribute("healthkeys");
                healthkeys.put(type, String.valueOf(healthid));
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        FaultUtil.singleHealthandAvailId(String.valueOf(availabilityid), String.valueOf(healthid));
        try
        {
            AMConnectionPool.getInstance();
            Statement toinsert = AMConnectionPool.getConnection().createStatement();
            String rulesmapperentry ="insert into AM_RCARULESMAPPER values ("+resourceid+","+healthid+",1)";
            // Rule mapper rows are only prepared for "Script Monitor". The RCA mapper rows link
            // the health id to both the availability id and the response time id, and are added
            // only when RCA is enabled.
            if(type!=null && type.equals("Script Monitor")){
                toinsert.addBatch(rulesmapperentry);
                if(FaultUtil.isRCAEnabled()){
                    String rcamapperentry_avail="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+availabilityid+")";
                    String rcamapperentry_health="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+responsetimeid+")";
                    toinsert.addBatch(rcamapperentry_avail);
                    toinsert.addBatch(rcamapperentry_health);
                }
            }
       }
       catch (Exception exc)
       {
            exc.printStackTrace();
       }
    }

   /**
    * For each entry whose Type is "Argument", reads the column named by Identity from
    * AM_ARGS_<baseid> and stores the first row's value under Parameter. Entries of other types are
    * skipped, and an empty table leaves the key absent. A query error is logged and the loop
    * continues.
    */
   public static HashMap getArgumentValues(int baseid,int resourceid,ArrayList argumentlist){
	HashMap argvaluemap= new HashMap();
        for (int i=0; i < argumentlist.size(); i++)
        {
         HashMap argumentdetail=(HashMap)argumentlist.get(i);
         String argumenttype=(String)argumentdetail.get("Type");
         String identity=(String)argumentdetail.get("Identity");
	 String parameter=(String)argumentdetail.get("Parameter");
         if((argumenttype!=null)&&(argumenttype.equals("Argument")))
         {
          String argvalueqry="select "+identity+" from AM_ARGS_"+baseid;
              ResultSet argvalueset = null;
              try{
                  argvalueset=AMConnectionPool.executeQueryStmt(argvalueqry);
                  if(argvalueset.next()){
                      String argvalue=argvalueset.getString(identity);
                      argvaluemap.put(parameter,argvalue);
                  }
              }
              catch(Exception exc){
                  exc.printStackTrace();
              } finally {
                  AMConnectionPool.closeStatement(argvalueset);
              }
         }
        }
        return argvaluemap;
   }

    /**
     * Makes a value fit to sit inside single quotes in SQL text sent to the admin server. Single
     * quotes are always doubled, and backslashes are doubled only when the admin DB is mysql. For
     * example, O'Brien becomes O''Brien, and on mysql a\b becomes a\\b.
     */
    private static String escapeForAdminQuery(String value) throws Exception
    {
        String escaped = value;
        if ("mysql".equals(com.adventnet.appmanager.db.DBQueryUtil.getAdminDBType()))
        {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    public static boolean insertChildArgument(int typeid,String type,int resourceid, HashMap<String, String> argvalues)
	{
		boolean isChildArgInserted = true;
		java.sql.PreparedStatement ps = null;
		try
		{
			String dbServerType = com.adventnet.appmanager.db.DBQueryUtil.getDBType();
			// Identifier quoting depends on the local DB: brackets for mssql, double quotes for
			// pgsql, backticks otherwise. The separator closes one name and opens the next.
			String dbSpecificStartingStr = "mssql".equals(dbServerType) ? "[" : "pgsql".equals(dbServerType) ? "\"" : "`";
			String dbSpecificString = "mssql".equals(dbServerType) ? "],[" : "pgsql".equals(dbServerType) ? "\",\"" : "`,`";
			// No argument definition for the type counts as success. Element 0 holds the argument
			// names and element 1 their type codes, index-aligned.
			ArrayList al = NewMonitorUtil.getArgsforConfMon(type);
            if(al==null)
            {
                return isChildArgInserted;
            }
			StringBuilder fullargs = new StringBuilder(dbSpecificStartingStr);
			ArrayList args_name = (ArrayList) al.get(0);
			ArrayList args_type = (ArrayList) al.get(1);
			List<String> values = new ArrayList<>();   
			List<String> placeholderList = new ArrayList<>();
			
			if (args_name == null || args_name.isEmpty()) {
				AMLog.debug("NewMonitorUtil :: insertChildArgument :: No argument names configured for type :: " + type);
				return false;
			}

			if (args_type == null || args_type.size() != args_name.size()) {
				AMLog.debug("NewMonitorUtil :: insertChildArgument :: Argument type mismatch for type :: " + type);
				return false;
			}

			for (int i = 0; i < args_name.size(); i++)
			{
				// discoverInterval has no column in the AM_ARGS table, so it is never inserted.
				if ("discoverInterval".equals(args_name.get(i)))
				{
					continue;
				}
				
				// Validate column name before adding to query
				String validatedArgs = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
				// Skipping here drops both the column and its value, so the two lists stay the
				// same length.
				if (validatedArgs == null) {
					AMLog.debug("NewMonitorUtil :: insertChildArgument :: Invalid argument name detected :: " + args_name.get(i).toString());
					continue; // Skip this argument
				}
				
				fullargs.append(validatedArgs).append(dbSpecificString);	
				
				// Arguments with type code "7" get an encoded placeholder, except when the value
				// is blank on a non-pgsql DB, where a plain "?" is used.
				if("7".equals(args_type.get(i).toString()))
				{
					String password = (argvalues.get((String)args_name.get(i)) != null) ? argvalues.get((String)args_name.get(i)) : "";
					
					if(password.trim().equals("") && !com.adventnet.appmanager.db.DBQueryUtil.isPgsql())
					{
						values.add(password);
						placeholderList.add("?");
					}
					else
					{
						values.add(password);
						placeholderList.add(com.adventnet.appmanager.db.DBQueryUtil.encode("?"));
					}
				}
				else
				{
					String temp = (argvalues.get((String)args_name.get(i))) != null ? argvalues.get((String)args_name.get(i)) : "";
					// An unset am.dbserver.type is treated the same as mysql.
					if( System.getProperty("am.dbserver.type")==null || "mysql".equals(System.getProperty("am.dbserver.type")))
					{
							temp = com.adventnet.utilities.stringutils.StrUtil.findReplace(temp, "\\", "\\\\");
							temp = com.adventnet.utilities.stringutils.StrUtil.findReplace(temp, "'", "\\'");
					}
					else
					{
							temp = temp.replaceAll("'", "''");
					}
					values.add(temp);	
					placeholderList.add("?");
				}
			}

			// These are the same strings bound to the prepared statement, escaped again here for
			// the literal SQL copy. A null becomes an unquoted NULL.
			StringBuilder adminArgValues = new StringBuilder();
			for (String v : values) {
				if (v == null) {
					adminArgValues.append("NULL,");
					continue;
				}
				String escaped = escapeForAdminQuery(v);
				adminArgValues.append("'").append(escaped).append("',");
			}
			String adminValueStr = (adminArgValues.length() > 0) ? adminArgValues.substring(0, adminArgValues.length() - 1) : "";
			int maxAllowedArgs = (args_name != null) ? args_name.size() : 0;
			if (values.size() > maxAllowedArgs) {
				throw new IllegalStateException("Argument count exceeds configured arguments for monitor type: " + type);
			}
			// Trims the trailing separator but keeps its closing quote. With backticks,
			// "`A`,`B`,`" becomes "`A`,`B`". If every name was skipped, only the opening quote is
			// left, the substring call throws, and the outer catch returns false.
			final String fullargsStr = fullargs.substring(0, fullargs.length() - 2);
				
			String placeholders = String.join(",", placeholderList);
			
			java.lang.Long safeTypeId = AMSecurityUtil.parseToLong(typeid);
			if (safeTypeId == null || safeTypeId <= 0) {
				throw new IllegalArgumentException("Invalid typeid for table name");
			}
	
			// Placeholder 1 is RESOURCEID. The values follow in the same order as the columns,
			// because each loop pass appended a column and its value together.
			String insertQuery = "INSERT INTO AM_ARGS_" + safeTypeId + "(RESOURCEID," + fullargsStr + ") VALUES (?, " + placeholders + ")";
			if( args_name.size() > 0 ){
				try 
				{
					ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(insertQuery);
					ps.setInt(1, resourceid);
					int index = 2;
					for (String v : values) {
						ps.setString(index++, v);
					}
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(ps);
				}        
				catch(Exception exc)
				{
					// A failed local insert is only logged. The result stays true unless a later
					// step throws.
					exc.printStackTrace();
					AMLog.debug("NewMonitorUtil :: Inserting Child Monitors :: Query :: " + insertQuery+ " :: exception :: "+exc.getMessage());
				}
				// The query text is only rebuilt with literal values and admin-side quoting when
				// the admin DB type differs from the local one. Otherwise insertQuery is written
				// to the file unchanged.
				if(EnterpriseUtil.isManagedServer())
				{
					try
					{
						String enterpriseAdmindbServer=com.adventnet.appmanager.db.DBQueryUtil.getAdminDBType();
						String dbserverType = com.adventnet.appmanager.db.DBQueryUtil.getDBType();
						if(! dbserverType.equals(enterpriseAdmindbServer)){
							String charToAppendInAdminServer = enterpriseAdmindbServer.equals("mysql")?"`":"\"";
							String charToAppend=NewMonitorUtil.getSpecialCharToAppend();
							// Swaps the local identifier quote for the admin one: a backtick for
							// mysql, a double quote otherwise.
							String columnNamesInAdmin = fullargsStr.replaceAll(charToAppend, charToAppendInAdminServer);
							insertQuery = "insert into AM_ARGS_" + safeTypeId + " (RESOURCEID," +columnNamesInAdmin+") values("+resourceid+","+adminValueStr+")";
						}
						
					}
					catch(Exception e)
					{
						isChildArgInserted = false;
						e.printStackTrace();
					}
					EnterpriseUtil.addUpdateQueryToFile(insertQuery);
				}
				if (ConfMonitorConfiguration.getInstance().isHostAvailable(type))
				{
					String column = ConfMonitorConfiguration.getInstance().getHostArgNameForConfType(type);
					String hostname = argvalues.get(column);
					// Host resolving starts only for a host value that passes
					// SecurityUtil.isValid.
					if(SecurityUtil.isValid(hostname))
					{
					AMLog.debug("NewMonitorUtil : insertChildArgument : Resolving host called for monitor "+type+" with resourceid "+resourceid+" and host "+hostname);
					AppManagerInetAddress.getInstance().initHostResolving(hostname,resourceid,true);
					}
				}
				else 
                                {
					AMLog.debug("NewMonitorUtil : insertChildArgument : Host not available for monitor "+type+" with resourceid "+resourceid);
                                }
			}
		}
		catch(Exception e)
		{
			isChildArgInserted = false;
			e.printStackTrace();
			AMLog.debug("NewMonitorUtil : exception occured while inserting arguments for Child ResourceType :: Exception :"+ e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isChildArgInserted;
	}
    

	/**
	 * Each property is stored through its own insertConfigurationDetails call, with a fresh map
	 * and timestamp.
	 */
	public static void insertChildAttributes(Properties prop, int resourceid)
	{
		Enumeration e=prop.propertyNames();
		AMConnectionPool.getInstance();
		HashMap configMap= null;
		while(e.hasMoreElements())
		{
			String attributeId=(String)e.nextElement();
			String value=prop.getProperty(attributeId);
			long collectiontime= System.currentTimeMillis();
			configMap=new HashMap();
			if( attributeId!= null )
			{
				configMap.put(attributeId,value);
				NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
			}
		}
	}
	
	/**
	 * get associated agents for the child monitors of the given type under the given resourceid
	 * @param resourceid
	 * 		parent resourceid
	 * @param type
	 * 		child monitor type
	 * @return
	 * 		HashMap with the associated agents and a boolean telling whether any child is associated to the local agent;
	 * 		empty if the lookup fails
	 */
	public static HashMap getAssociatedAgents(String resourceid, String type)
	{
		// Keys are "isAssociatedtoLocal" (Boolean) and "associatedAgents" (list of agent ids). The
		// local agent sets the flag instead of being listed.
		HashMap associationMap = new HashMap();
		ArrayList<String> associatedAgents = new ArrayList<String>();
		
		String selQuery1="select AGENTID from AM_RESOURCE_AGENT_MAPPING where resourceid in(select CHILDID  from AM_PARENTCHILDMAPPER "+
			"PMO ,AM_ManagedObject MO WHERE PMO.PARENTID=? AND MO.RESOURCEID=PMO.CHILDID  AND MO.TYPE=?)";
		
		java.sql.ResultSet rs1 = null;
		java.sql.PreparedStatement ps = null;
		boolean isAssociatedtoLocal = false;
		String localId = EnterpriseUtil.getDistributedStartResourceId();
		try
		{
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(selQuery1);
			ps.setLong(1, Long.parseLong(resourceid));
			ps.setString(2, type);
			rs1 = com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
			while(rs1.next())
			{
				if(!rs1.getString("AGENTID").equals(localId))
				{
					associatedAgents.add(rs1.getString("AGENTID"));
					continue;
				}
				isAssociatedtoLocal = true;
			}
			associationMap.put("isAssociatedtoLocal",isAssociatedtoLocal);
			associationMap.put("associatedAgents",associatedAgents);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return associationMap;
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
		return associationMap;
	}
	
	/**
	 * get agent Names for the given agentIds
	 * @param selectedAgents
	 * 		Array of AgentIds
	 * @param agentCount
	 * 		number of agentids to read from the array
	 * @return
	 * 		HashMap key - agentId , value - agentName
	 * @throws Exception
	 */
	public static HashMap getAgentNames(String[] selectedAgents,int agentCount) throws Exception
	{	
		// Joins the first agentCount ids with commas; for example, {"3","5"} with a count of 2
		// gives "3,5".
		String agentIds ="";
		HashMap displayNamesMap = new HashMap(); 
		for(int k=0;k<(agentCount);k++)
		{
			try
			{
				if(agentIds.equals(""))
				{
					agentIds+=selectedAgents[k];
				}
				else
				{
					agentIds+=","+selectedAgents[k];
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Invalid agentId is given : "+selectedAgents[k]);
			}
		}
		if(agentIds!="")
		{
			String getAgentName = "select AGENTID,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID in("+AMSecurityUtil.getLongArrayasString(agentIds)+")";
			java.sql.ResultSet rs= null;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(getAgentName);
				while(rs.next())
				{
					displayNamesMap.put(rs.getString("AGENTID"), rs.getString("DISPLAYNAME"));	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
		}
		return displayNamesMap;
	}
	
	/**
	 * Returns null when the type has no row or the lookup fails.
	 */
	public static Properties getClass(String type)
	{
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs=null;
		Properties p = null;
		
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED,DCTYPE,DCCLASS,BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				p = new Properties();
				p.setProperty("amcreated",rs.getString("AMCREATED"));
				p.setProperty("dcclass",rs.getString("DCCLASS"));
				p.setProperty("dctype",rs.getString("DCTYPE"));
				p.setProperty("basetype",rs.getString("BASETYPE"));

			}
		}
		catch(Exception exc)
		{
			AMLog.debug("NewMonitorUtil : getclass :  Exception occur in getting class details of monitor type : "+type+" --> "+exc.getMessage() );
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}
	
	public static void updateEUMChildDisplayNames(long id,String displayname,String poll_interval,String displayNameUpdated)
	{
		updateEUMChildDetails(id,displayname,poll_interval,displayNameUpdated,false);
	}
	
	/**
	 * displayNameUpdated picks the lookup. "Resource" maps each child id to its agent name, and
	 * "Agent" maps each child id to a name from the parent join. Any other value leaves the map
	 * empty and nothing is updated.
	 */
	public static void updateEUMChildDetails(long id,String displayname,String poll_interval,String displayNameUpdated,boolean updateDCStarted)
	{
		HashMap displayNamesMap = new HashMap();
		if(displayNameUpdated.equals("Resource"))
		{
			NewMonitorUtil.getEUMAgentsDisplayNames(displayNamesMap,id);
		}else if(displayNameUpdated.equals("Agent"))
		{
			NewMonitorUtil.getEUMParentsDisplayNames(displayNamesMap,id);
		}	
		if(!displayNamesMap.isEmpty())
		{
			Long pollInterval = AMSecurityUtil.parseLong(poll_interval);
			java.util.Set dataset = displayNamesMap.keySet();
			java.util.Iterator it = dataset.iterator();
			String updateArgsInAgent2 = "";
			String updateArgsInAgent1 = "";
			String childId = "";
			String name = "";
			AM_KeyValueDataCollector amkvdc;
			StringBuilder childResIds = new StringBuilder();
			while(it.hasNext())
			{
				StringBuffer query = new StringBuffer();
				StringBuffer queryToInclude = new StringBuffer();
				try
				{
					childId = (String)it.next();
					Long child_id = Long.parseLong(childId);
					childResIds.append(child_id).append(",");
					if( displayname != null && !displayname.trim().equals("") ) 
					{
						if(displayNameUpdated.equals("Resource"))
						{
							// For example, displayname "Shop" with agent "Local" gives
							// "Shop-Local". The "Agent" branch puts the looked-up name first
							// instead.
							name = displayname+"-"+ (String)displayNamesMap.get(childId);
						}else
						{
							name=(String)displayNamesMap.get(childId)+"-"+displayname;
						}
						// quotes escaped for the SQL text replicated to the admin server
						String escapedName = escapeForAdminQuery(name);
						// This literal form only goes to the enterprise update file. The local
						// update binds the unescaped name.
						updateArgsInAgent2 = "update AM_ManagedObject set displayname='"+escapedName+"' where resourceid="+child_id;
						java.sql.PreparedStatement ps=null;
						try
						{
							ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid=?");
							ps.setString(1,name);
							ps.setLong(2, child_id);
							ps.executeUpdate();
							query.append("displayname='"+escapedName+"'");
							queryToInclude.append("displayname=?");
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent2);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						finally{
							com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// pollInterval is parsed once before the loop and reused for every child.
					if(poll_interval!=null && !poll_interval.trim().equals(""))
					{
						if( query.length() > 0 ) { query.append(","); queryToInclude.append(","); }
						query.append("pollinterval="+pollInterval);
						queryToInclude.append("pollinterval=?");
					}
					if (query.length() > 0)
					{
						
						updateArgsInAgent1="update AM_ScriptArgs set "+query.toString()+" where resourceid="+child_id;
						String updateQuery = "update AM_ScriptArgs set "+queryToInclude.toString()+" where resourceid=?";
						PreparedStatement ps=null;
						try
						{
							ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(updateQuery);
							// Parameter positions follow the SET clause that was built. Both parts
							// give name, interval, id; only the display name gives name, id; only
							// the interval gives interval, id.
							if(updateQuery.contains("displayname=?") && updateQuery.contains("pollinterval=?"))
							{
								ps.setString(1,name);
								ps.setLong(2, pollInterval);
								ps.setLong(3, child_id);
							}	
							else if(!updateQuery.contains("pollinterval=?"))
							{
								ps.setString(1,name);
								ps.setLong(2, child_id);
							}	
							else
							{
								ps.setLong(1, pollInterval);
								ps.setLong(2, child_id);
							}	
							ps.executeUpdate();
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent1);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						finally{
							com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
						}

						
					}

					if(updateDCStarted)
					{
						// resid_instance is keyed by the child id as a string.
						amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(childId));

						if(amkvdc!=null)
							amkvdc.setDCStarted(2);
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			if(updateDCStarted)
			{
				// Strips the trailing comma left by the loop, so "12,15," becomes "12,15".
				String q2 = "UPDATE AM_ManagedObject SET DCSTARTED='2' where RESOURCEID IN ("+childResIds.substring(0,childResIds.length()-1)+")";
				try
				{
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(q2);
					EnterpriseUtil.addUpdateQueryToFile(q2);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void getEUMAgentsDisplayNames(HashMap displayNamesMap,long resourceid)
	{
		// Rows are ordered by resourceid and dcstarted, so when a child has several rows, the last
		// one read sets its map value.
		String getChildIds = "select AM_ManagedObject.resourceid as resourceid,resourcename, AM_ManagedObject.Displayname as Displayname," +
		"dcstarted,AM_RBMAGENTDATA.Displayname as agentName,AM_RBMAGENTDATA.AGENTID from AM_ManagedObject join AM_PARENTCHILDMAPPER" +
		" on AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.parentid="+resourceid+
		" join AM_RESOURCE_AGENT_MAPPING on AM_PARENTCHILDMAPPER.childid=AM_RESOURCE_AGENT_MAPPING.RESOURCEID" +
		" left outer join AM_RBMAGENTDATA on AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID order by resourceid,dcstarted";
		AMLog.debug("EditAssociatedResourceNames getChildIds::"+getChildIds);
		
		java.sql.ResultSet rs1 = null;
		try
		{
			rs1 = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(getChildIds);
			while(rs1.next())
			{
				// The local agent is shown as "Local" rather than by its agent name.
				if(rs1.getString("AGENTID").equals(EnterpriseUtil.getDistributedStartResourceId()))
				{
					displayNamesMap.put(rs1.getString("resourceid"), "Local");
					continue;
				}
				displayNamesMap.put(rs1.getString("resourceid"), rs1.getString("agentName"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}finally {
			try {
				rs1.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void getEUMParentsDisplayNames(HashMap displayNamesMap,long agentId)
	{
		String getChildNames ="select CHILDID,DISPLAYNAME,PARENTID,mo.RESOURCEID from AM_RESOURCE_AGENT_MAPPING res join "
				+ "AM_EUM_PARENTCHILD_MAPPING eum on res.RESOURCEID=eum.CHILDID and res.AGENTID="+agentId+" join AM_ManagedObject "
				+ "mo on mo.RESOURCEID=eum.PARENTID";
		java.sql.ResultSet rs=null;
		AMLog.debug("EditAssociatedResourceNames getChildNames query "+getChildNames);
		try
		{
			 rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(getChildNames);
			 while(rs.next())
			 {
				 // Keyed by CHILDID. A child with several parent rows keeps the last one read.
				 displayNamesMap.put(rs.getString("CHILDID"),rs.getString("DISPLAYNAME"));
			 }
		}catch(Exception e)
		{
			AMLog.debug("Could'nt get the child-agent display Names");
			e.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeStatement(rs);
		}
	}


// Static helpers that create applications and parent-child mappings, delete applications
// and dashboards, and build archival table entries.

        /**
	 * This API is used for creating a new Application.The return value is the holistic application created
	 * @param applicationname - The application name.
	 * @param displayName - Application's Display Name.
	 * @param description - Any description about the application.
	 * @param owner - The owner of the application.
	 * @param isSubGroup - Whether the application is a sub group.
	 * @param groupType - The group type stored for the application.
	 * @return the AMManagedObject, or null if creation fails with a non-SQL error.
	 * @throws Exception
	 */

	public static AMManagedObject createManagedApplication(String applicationname,String displayName,String description,String owner,String [] resources,String [] j2eeapps, boolean isSubGroup, int groupType)throws Exception
	{
                AMConnectionPool.getInstance();
                try
                {
                    AMManagedObject ammo = new AMManagedObject();
                    String appname = applicationname;
                    ammo.setRESOURCENAME(appname);
                    ammo.setType("HAI");
                    ammo.setDISPLAYNAME(displayName);
                    ammo.setDESCRIPTION(description);
                    AMManagedObjectDao managedObjectDao = AMManagedObjectDao.getAMManagedObjectDao();
                    // The DAO create must come first: every insert below uses the RESOURCEID it
                    // leaves on ammo as HAID or RESID.
                    managedObjectDao.create(ammo);
                    new Date(System.currentTimeMillis()).toString();
                    String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0," + groupType + ")";
                    // TYPE is 0 for an application and 1 for a sub group. Creation and modified
                    // times come from separate clock reads and can differ by a millisecond.
                    if(isSubGroup) {
                        haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1," + groupType + ")";
                    }
                    PreparedStatement haidps = null;
                    try {
                        haidps = AMConnectionPool.getPreparedStatement(haidinsert);
                        // String.valueOf turns a null owner into the text "null".
                        haidps.setString(1, String.valueOf(owner));
                        AMConnectionPool.executeUpdateStmt(haidps);
                    } finally {
                        AMConnectionPool.closePreparedStatement(haidps);
                    }
                    // This insert gives values by position, so it depends on the column order of
                    // AM_ManagedObjectData.
                    String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
                    AMConnectionPool.executeUpdateStmt(ammodatainsert);
                    //add default rules
                    try {
                        // A failed rule insert is only logged, and the application is still
                        // returned with its rows in place.
                        if(!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup)) {
                            AMLog.debug("Inserting Default Rules Fails");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return ammo;
                }
                catch(SQLException se){
					throw se;
                }
				catch(Exception e)
				{
                    e.printStackTrace();
                    return null;
				}

	}

       /**
    * This API is used for insert the given parent and its children Mapper.
    * @param associatedMonitorList - this Hash Table contains the Parent name and its child's properties like said below
    * HashTable<String parent(name of the Parent ,ArrayList<HashMap>>>
    *	<br>	HashMap - properties refer to the child
    *	<br>			key - Name
    *	<br>			value - name of the child
    * @param nameVsResourceIDMapper - maps resource names to resource ids.
    */
	public static void insertParentChildMapper(Hashtable<String, ArrayList<HashMap<String,String>>> associatedMonitorList,Properties nameVsResourceIDMapper )
	{
            AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
            // A null or empty map does nothing. Otherwise nameVsResourceIDMapper must be non-null.
            if(associatedMonitorList != null && !associatedMonitorList.isEmpty())
            {
                final Enumeration<String> enu = associatedMonitorList.keys();
                while(enu.hasMoreElements()){
                    final String parentResName = enu.nextElement();
                    final String parentIdStr = nameVsResourceIDMapper.getProperty(parentResName);
                    final ArrayList<HashMap<String,String>> list = associatedMonitorList.get(parentResName);
                    // Hashtable holds no null values, so list is never null here.
                    for(final HashMap<String,String> map : list){
                        final String childResName = map.get("Name");
                        final String childIdStr = nameVsResourceIDMapper.getProperty(childResName);
                        // A pair whose parent or child name has no id is skipped silently.
                        if(parentIdStr != null && childIdStr != null){
                                // A non-numeric id throws out of the method. Pairs handled before
                                // it stay inserted.
                                final int parentID = Integer.parseInt(parentIdStr);
                                final int childID = Integer.parseInt(childIdStr);
                                DBUtil.insertParentChildMapper(parentID, childID);
                                // The parent-child row is inserted before the dependent attributes
                                // are added for the pair.
                                attributesAdder.addDependentAttributes(parentID, childID);
                            
                        }
                    }
                }
            }
	}

    public static void deleteAssociatedMonitorList(Hashtable<String, ArrayList<HashMap<String,String>>> deleteAssociatedMonitor){}

	/**
	 * This API is used for deleting a managed application in the database.
	 * @param applications - Application to be deleted.
	 * @return int 1 on success, otherwise an error code.
	 */
	
	public static int deleteApplications(String [] applications)throws Exception
	{
        Statement ps = null;
        long appId = -1;

		try {
            ps = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            // A null array skips the loop, executes an empty batch and still returns 1.
            for (int i = 0; applications != null && i < applications.length; i++) {
                try {
                    // Ids are trimmed before parsing. Entries that fail to parse are skipped, and
                    // the rest are still deleted.
                    appId = Long.parseLong(applications[i].trim());
                } catch (Exception e) {
                    AMLog.debug("Delete Application: Error occured while parsing application id:" + applications[i]);
                    e.printStackTrace();
                    continue;
                }
                // These deletes are only queued until executeBatch at the end of the method, so
                // the GROUPTYPE lookup below still finds the AM_HOLISTICAPPLICATION row.
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + appId);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + appId);
                ps.addBatch("delete from Alert where  SOURCE=" + appId);
                ps.addBatch("delete from Event where SOURCE=" + appId);
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + appId);
                ps.addBatch("delete from AM_ManagedObjectData where RESID=" + appId);
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + appId);
                ps.addBatch("delete from AM_UnManagedNodes where resid="+appId);
                ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + appId + " or CHILDID=" + appId);
                ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID="+appId);
                ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID="+appId);
                ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID="+appId);
				ps.addBatch("delete from AM_GMapCountryResourceRel where ID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_LABELDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_TEXTDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_LISTDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_TABUSERMAPPING where TABID="+appId);
                //Archival Table Entry Deletion
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if(list != null){
                    for(String tableName : list){
                        ps.addBatch("delete from "+tableName+" where RESID="+appId);
                    }
                }
                //Admin server only: update the sync details.
                try {
                    if (EnterpriseUtil.isAdminServer()) {
                        // The sync update, dashboard removal and event-cache removal run right
                        // away, not in the batch. They stay done even if the batch later fails.
                        DowntimeScheduleUtil.updateMASSYNCHDETAILS(applications[i], "edit");
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    deleteMGDashboard(applications[i]);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                FaultUtil.deleteEventFromCache(applications[i]);

                ResultSet rs = null;
                try {
                    // Only these group types get extra cleanup, and their deletes join the same
                    // pending batch.
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + appId + "  and GROUPTYPE in (3,1009,1010,1012,1013,5,1017)";
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
					if (rs.next()) {
						int groupType = rs.getInt("GROUPTYPE");
						if (groupType == 1010 || groupType == 1012) {
							String rawTable = (groupType == 1010) ? "AM_VMWARECLUSTER_METRICS" : "AM_VMWARERESOURCEPOOL_METRICS";
							ps.addBatch("delete from " + rawTable + " where RESOURCEID=" + appId);
							ps.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + appId);
							ps.addBatch("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where RESOURCEID=" + appId);
							ps.addBatch("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=" + appId);
						}
						if (groupType == 1013) {
							ps.addBatch("DELETE FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID=" + appId);
							ps.addBatch("DELETE FROM AM_RESOURCEPOOL_METRICS WHERE RESOURCEID=" + appId);
						}
						if (groupType == 3  || groupType == 1013) {
							// The collector is looked up by the raw id string, not by the parsed
							// appId.
							AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(applications[i]));
							Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
							if (amkv != null) {
								schedular.removeTask(amkv);
								amkv.setEnabled(false);
							}
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
			}
            // All queued deletes for every application go out in one batch. On a
            // BatchUpdateException the driver's error code is returned, and MOCacheProvider is
            // notified only after a successful batch.
            ps.executeBatch();
            // This gets the raw array, including entries skipped above because they did not parse
            // as numbers.
            MOCacheProvider.safeOnResourcesDeleted(applications);
			return 1;
		}
		catch(BatchUpdateException bex)
		{
            // The update counts are only logged; the return value is the error code alone.
            int[] updateCounts = bex.getUpdateCounts();
            AMLog.debug("Managed Application :BatchUpdateException: updateCounts =======>" + Arrays.toString(updateCounts));
            return bex.getErrorCode();
		}
		catch(SQLException se)
		{
            se.printStackTrace();
            return se.getErrorCode();
		}
		catch(Exception e)
		{
            e.printStackTrace();
            return -404;
		}finally{
            try{
                // Only the statement is closed here; the pooled connection is left open.
                if(ps != null) ps.close();
            }catch(Exception ee){ee.printStackTrace();}
        }
    
    }

	public static void deleteMGDashboard(String mgID)
	{
            new AMConnectionPool();
            ResultSet rs = null;
            Statement stmt = null;
            try{
                // mgID is parsed without trimming. A parse failure is caught below, and no
                // dashboard rows are deleted.
                String dashboardQuery = "select PAGEID from AM_MYPAGE_TEMPLATE_MGS where RESOURCEID="+Integer.parseInt(mgID);
                stmt = AMConnectionPool.getConnection().createStatement();
                rs = AMConnectionPool.executeQueryStmt(dashboardQuery);
                String associatedResTypeDelQuery = null;
				String widgetDeleteQuery = null;
				String widgetAttributesQuery = null;
				String widgetMonitorsQuery = null;
				String deletefromwidgetmapping = null;
				String layoutDeleteQuery = null;
				String deletefromDashBoards = null;
				String pagekeysdeleteQuery = null;
				String templatemgDeletQuery = null;
				String pageDeleteQuery = null;
				String dashboardLayoutDeleteQuery = null;

				// The result set is read to the end before the queued deletes run. With no
				// dashboards, an empty batch is executed.
				while(rs.next()){
                    int pageid = rs.getInt("PAGEID");
					associatedResTypeDelQuery = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID='"+pageid+"' AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
					// This multi-table "delete T from A,B" form is not standard SQL, so it runs
					// only where the database accepts it.
					widgetDeleteQuery = "delete AM_MYPAGE_WIDGETS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					widgetAttributesQuery = "delete AM_MYPAGE_WIDGET_ATTRIBUTES from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_ATTRIBUTES where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_ATTRIBUTES.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					widgetMonitorsQuery = "delete AM_MYPAGE_WIDGET_MONITORS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_MONITORS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_MONITORS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					// The mapping row is queued after the four widget deletes because those
					// deletes find their rows by joining through AM_WIDGET_MAPPING. Queued
					// earlier, it would leave their widget rows behind.
					deletefromwidgetmapping = "delete from AM_MYPAGE_WIDGET_MAPPING where PAGEID="+pageid;
					layoutDeleteQuery = "delete from AM_MYPAGE_LAYOUT where PAGEID="+pageid;
					deletefromDashBoards = "delete from AM_DASHBOARDS where PAGEID="+pageid;
					pagekeysdeleteQuery = "delete from AM_MYPAGE_PUBLISHKEYS where PAGEID="+pageid;
					templatemgDeletQuery = "delete from  AM_MYPAGE_TEMPLATE_MGS where PAGEID="+pageid;
					pageDeleteQuery = "delete from AM_MYPAGES where PAGEID="+pageid;
					dashboardLayoutDeleteQuery = "delete from AM_MYPAGE_WIDGETS_POSITION where PAGEID="+pageid;

                    stmt.addBatch(associatedResTypeDelQuery);
                    stmt.addBatch(widgetDeleteQuery);
                    stmt.addBatch(widgetAttributesQuery);
                    stmt.addBatch(widgetMonitorsQuery);
                    stmt.addBatch(layoutDeleteQuery);
                    stmt.addBatch(deletefromDashBoards);
                    stmt.addBatch(deletefromwidgetmapping);
                    stmt.addBatch(pagekeysdeleteQuery);
                    stmt.addBatch(templatemgDeletQuery);
                    stmt.addBatch(pageDeleteQuery);
                    stmt.addBatch(dashboardLayoutDeleteQuery);

                }
                stmt.executeBatch();
                stmt.clearBatch();
			}catch(Exception ex){ex.printStackTrace();}
            finally{
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closeStatement(stmt);
            }
    }


	public static String getSpecialCharToAppend()
	{
		String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
		return specialChar;
	}

    public static String getQueryValue(String query)
    {
        // Returns "" when there is no row or the query fails, and null when the first column is
        // SQL NULL. The query runs exactly as given.
        String toreturn = "";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toreturn = rs.getString(1);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
            AMConnectionPool.closeStatement(rs);
        }
		return toreturn;
    }

	public static boolean isEUMParent(String resId,String type)
	{
		int baseId = NewMonitorUtil.getBaseId(type);
		boolean isEumParent = false;
		// When getBaseId returns -1, no query runs and the result is false.
		if(baseId !=  -1)
		{
			String charToappend = NewMonitorUtil.getSpecialCharToAppend();
			String query = "select "+charToappend+"isParent"+charToappend+" from AM_ARGS_"+baseId+" where RESOURCEID=?";
			ResultSet rs = null;
            PreparedStatement ps = null;
			try{
                // A non-numeric resId is caught below and yields false.
                Long resourceId = Long.parseLong(resId);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceId);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next())
				{
					String isparent = rs.getString("isParent");
					// Only the exact text "true" counts, and any matching row is enough. A null
					// value throws here, and the catch returns the value found so far.
					if(isparent.equals("true"))
					{
						isEumParent=true;
					}
				}
			}catch(Exception e){
                e.printStackTrace();
                
            }
			finally{
				AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
    			
			}
		}
		return isEumParent;
	}

        public static int getArchivalTableEntries(String type,String archivalTable, ArrayList toinsertList,int cleanUpId)
        {
            // With toAddAttr false and a null list, nothing is written, though cleanUpId still
            // comes back advanced by two.
            return getArchivalTableEntries(type, archivalTable, toinsertList, cleanUpId, false);
        }

        public static int getArchivalTableEntries(String type,String archivalTable, ArrayList toinsertList,int cleanUpId,boolean toAddAttr)
        {
			if(toinsertList != null){
				// In list mode the name is checked here. A rejected name returns cleanUpId
				// unchanged and adds nothing.
				archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
				if(archivalTable == null){
					return cleanUpId;
				}
			}
			String archival_table =  "create table "+archivalTable+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
			// These strings are built, and cleanUpId advanced by two, before either branch is
			// chosen, so the IDs move even when nothing is inserted. With cleanUpId 10, these rows
			// use 10 and 11; list mode and the no-op path return 12, and the direct path uses 12
			// and 13 and returns 14.
			String archival_table_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) " +
					"values ("+cleanUpId++ +",'"+archivalTable+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
			String archival_table_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) " +
					"values ("+cleanUpId++ +",'"+archivalTable+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
			// Single quotes in type are doubled for the literal, and a null type is stored as the
			// text 'null'.
			String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+(type == null ? null : type.replace("'", "''"))+"','"+archivalTable+"')";
			if(toinsertList != null){
				// The caller receives these statements in execution order: create table, the
				// hourly and daily cleanup rows, then the mapping row.
				toinsertList.add(archival_table);
				toinsertList.add(archival_table_dur1);
				toinsertList.add(archival_table_dur2);
                toinsertList.add(archivalMappingQry);
			}else if(toAddAttr){
                PreparedStatement ps = null, ps1=null, ps2=null;
                try {
                    archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
                    if(archivalTable == null){
                        return cleanUpId;
                    }
                    // The table is created at once, before the inserts. If an insert then fails,
                    // the table remains, the error is only printed, and the advanced cleanUpId is
                    // still returned.
                    ps = AMConnectionPool.getPreparedStatement("create table "+archivalTable+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))");
                    AMConnectionPool.executeUpdateStmt(ps);

                    ps1 = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) "
                            + "values (?,?,'ARCHIVEDTIME','0','NotExecuted',3,1,?,?)");
                    ps1.setInt(1, cleanUpId++);
                    ps1.setString(2, archivalTable);
                    // DURATION=1 rows use the hourly interval and DURATION=2 rows the daily one,
                    // matching the list-mode statements.
                    ps1.setLong(3, ReportUtil.checkHourlyScheduleInterval());
                    ps1.setString(4, "DURATION=1");
                    ps1.addBatch();

                    ps1.setInt(1, cleanUpId++);
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3,ReportUtil.checkDailyScheduleInterval());
                    ps1.setString(4, "DURATION=2");
                    ps1.addBatch();

                    ps2 = AMConnectionPool.getPreparedStatement("insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)");
                    ps2.setString(1, type);
                    ps2.setString(2, archivalTable);
                    ps2.addBatch();

                    AMConnectionPool.executeBatchandClose(ps1);
                    AMConnectionPool.executeBatchandClose(ps2);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                    AMConnectionPool.closePreparedStatement(ps2);
       			}
            }
			return cleanUpId;
        }

    /**
     * This method is used to get the list of already existing archival table names from AM_Custom_Archival_Mapping
     * for the given resource type.
     *
     * @param mappingName - monitype name of resourceType
     */
    public static ArrayList getExistingArchivalTableList(String mappingName) {
        ArrayList archivalTablesList = new ArrayList();
        PreparedStatement ps = null;
        ResultSet set = null;
        String query = "select distinct(tablename) tableName from AM_Custom_Archival_Mapping where name like (?) or name like (?)";//NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, mappingName + "#_");
            ps.setString(2, mappingName + "#__");
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String name = set.getString(1);
                archivalTablesList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return archivalTablesList;
    }

    public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent) {
        isArgInsertedForResource = false;
        Properties dummy = new Properties();
        ArrayList args_name = (ArrayList) args.get(0);
        ArrayList args_type = (ArrayList) args.get(1);
        String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
        String dbServerType = DBQueryUtil.getDBType();
        String dbSpecificStartingStr = dbServerType.equals("mssql") ? "[" : dbServerType.equals("pgsql") ? "\"" : "`";//NO I18N
        String adminDBSpecificStartingStr = enterpriseAdmindbServer.equals("mssql") ? "[" : enterpriseAdmindbServer.equals("pgsql") ? "\"" : "`";//NO I18N
        StringBuffer fullargs = new StringBuffer(dbSpecificStartingStr);
        String adminArgs = adminDBSpecificStartingStr;
        String adminArg_Values = "";
        String dbSpecificString = dbServerType.equals("mssql") ? "],[" : dbServerType.equals("pgsql") ? "\",\"" : "`,`";
        String adminDBSpecificString = enterpriseAdmindbServer.equals("mssql") ? "],[" : enterpriseAdmindbServer.equals("pgsql") ? "\",\"" : "`,`";//NO I18N
        PreparedStatement ps = null;
        String password = "";
        StringBuffer valueQuery = new StringBuffer("?,");//NO I18N
        List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType((String) argsprops.get("montype"));//NO I18N
        argsprops.put("description", "");//NO I18N
        try {
            if (args_name.size() > 0) {
                for (int i = 0; i < args_name.size(); i++) {
                    if (!"discoverInterval".equals(args_name.get(i))) {
                        String validatedArgs = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
                        if (validatedArgs == null) {
                            if (!"QueryMonitor".equals(argsprops.get("montype")) || !"JDBC Url (Optional)".equals(args_name.get(i))) {
                                AMLog.debug("NewMonitorUtil :: insertArgumentsforResource :: Invalid column name pattern for argument name : " + args_name.get(i).toString());
                                continue;
                            } else {
                                validatedArgs = "JDBC Url (Optional)";
                            }
                        }
                        fullargs = fullargs.append(validatedArgs).append(dbSpecificString);
                        if (args_type.get(i).toString().equals("7") || (args_type.get(i).toString().equals("6") && encryptColumns.contains((String) args_name.get(i)))) {//NO I18N
                            if (argsprops.get("montype").equals("QueryMonitor") && argsprops.getProperty("HostType").equals("false") && argsprops.getProperty("CredentialDetails").equals("cm")) { //NO I18N
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : ((argsprops.getProperty(((String) args_name.get(i)).toLowerCase())) != null ? argsprops.getProperty(((String) args_name.get(i)).toLowerCase()) : "");
                            } else {
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            if (password.trim().equals("") && !DBQueryUtil.isPgsql()) {//NO I18N
                                valueQuery.append("?,");
                            } else {
                                valueQuery.append(DBQueryUtil.encode(("?")) + ",");
                            }
                        } else {
                            valueQuery.append("?,");
                        }
                    }
                }

                valueQuery.deleteCharAt(valueQuery.length() - 1);
                String qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID," + fullargs.substring(0, fullargs.length() - 2) + ") values(" + valueQuery.toString() + ")"; //NO I18N
                ps = AMConnectionPool.getPreparedStatement(qry);
                ps.setInt(1, resourceid);
                int psIndex = 2;

                for (int i = 0; i < args_name.size(); i++) {
                    if (!"discoverInterval".equals(args_name.get(i))) {
                        String adminColumn = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
                        if (adminColumn == null) {
                            if (!"QueryMonitor".equals(argsprops.get("montype")) || !"JDBC Url (Optional)".equals(args_name.get(i))) {
                                continue;
                            } else {
                                adminColumn = "JDBC Url (Optional)";
                            }
                        }
                        adminArgs = adminArgs + (args_type.get(i).toString().equals("7") ? "" : (adminColumn + adminDBSpecificString));//NO I18N
                        if (args_type.get(i).toString().equals("7")) {//NO I18N
                            if (argsprops.get("montype").equals("QueryMonitor") && argsprops.getProperty("HostType").equals("false") && argsprops.getProperty("CredentialDetails").equals("cm")) { //NO I18N
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : ((argsprops.getProperty(((String) args_name.get(i)).toLowerCase())) != null ? argsprops.getProperty(((String) args_name.get(i)).toLowerCase()) : "");
                            } else {
                                password = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            ps.setString(psIndex, password);
                        } else if (((String) args_name.get(i)).equalsIgnoreCase("isParent")) {//NO I18N
                            if (isParent) {
                                ps.setString(psIndex, "true");//NO I18N
                                adminArg_Values = adminArg_Values + "'" + "true" + "',";//"NO I18N"
                            } else {
                                ps.setString(psIndex, "false");//NO I18N
                                adminArg_Values = adminArg_Values + "'" + "false" + "',";//"NO I18N"
                            }
                        } else {
                            String temp = "";
                            if ("QueryMonitor".equals(argsprops.get("montype"))) { //NO I18N
                                if ("false".equals(argsprops.getProperty("HostType"))) { //NO I18N
                                    if (("Postgres".equals(argsprops.getProperty("Database")) || "Kingbase".equals(argsprops.getProperty("Database")) || "DamengDB".equals(argsprops.getProperty("Database"))) && "Username".equals(args_name.get(i)) && (argsprops.getProperty("CredentialDetails").equals("cm"))) { //NO I18N
                                        temp = argsprops.getProperty("UserName", ""); //NO I18N
                                    } else {
                                        temp = argsprops.getProperty((String) args_name.get(i), argsprops.getProperty(((String) args_name.get(i)).toLowerCase(), "")); //NO I18N
                                    }
                                } else {
                                    temp = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                                }
                            } else {
                                temp = argsprops.getProperty((String) args_name.get(i)) != null ? argsprops.getProperty((String) args_name.get(i)) : "";
                            }
                            String adminValueTemp = temp;
                            if (enterpriseAdmindbServer.equals("mysql")) {
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "\\", "\\\\");//NO I18N
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");//NO I18N
                            } else {
                                adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");//NO I18N
                            }
                            ps.setString(psIndex, temp);
                            adminArg_Values = adminArg_Values + "'" + adminValueTemp + "',";//"NO I18N"
                        }
                        psIndex++;
                    }
                }

                adminArgs = adminArgs.substring(0, adminArgs.length() - 2);
                adminArg_Values = adminArg_Values.substring(0, adminArg_Values.length() - 1);
                ps.executeUpdate();
                String adminQry = "insert into AM_ARGS_" + baseid + " (RESOURCEID," + adminArgs + ") values(" + resourceid + "," + adminArg_Values + ")";//"NO I18N"
                EnterpriseUtil.addUpdateQueryToFile(adminQry);

                String montype = getMonitorType(baseid);
                if (ConfMonitorConfiguration.getInstance().isHostAvailable(montype)) {
                    String column = ConfMonitorConfiguration.getInstance().getHostArgNameForConfType(montype);
                    String hostname = argsprops.getProperty(column);
                    if ("VMWare ESX/ESXi".equals(montype)&& "true".equals(argsprops.getProperty("FromVCenterDiscovery"))) {
                        hostname = argsprops.getProperty("ESXHost"); //NO I18N
                    }
                    if(SecurityUtil.isValid(hostname)) {
                        AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Resolving host called for monitor " + montype + " with resourceid " + resourceid + " and host " + hostname);
                        AppManagerInetAddress.getInstance().initHostResolving(hostname, resourceid, true);
                    }
                } else {
                    AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Host not available for monitor " + montype + " with resourceid " + resourceid);
                }
            }
            isArgInsertedForResource = true;
        } catch (Exception exc) {
            AMLog.debug("NewMonitorUtil : Insert into Args Table : Monitor data insertion in AM_ARGS table for resourceid " + resourceid + " failed : " + exc.getMessage());
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            DBUtil.updateCIUsingScheduler(resourceid);
        }
    }

    public static String getHealthSeverity(int resourceId, String resourceType) {
        String healthSeverity = "";
        try {
            String healthid =  resourceId + "_" + AMAttributesCache.getHealthId(resourceType);

            HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
            if (healthEntitys != null) {
                healthSeverity = healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return healthSeverity;
    }

    public static void updateDCStarted(int dcStarted, int resourceId) {
        String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' WHERE RESOURCEID='"+resourceId+"'";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDCStarted(int dcStarted,Vector<String> resIDList) {
        try {
            String resIds=resIDList.toString();
            String condition = AMSecurityUtil.getLongArrayasString(resIds.substring(1, resIds.length()-1));
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' WHERE RESOURCEID in ("+condition+")";
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled) {
        insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled,new AMThresholdApplier(),null);
     }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled,AMThresholdApplier amThresholdobj) {
            insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled,amThresholdobj,null);
    }

    public static void insertConfigurationDetails(Map configMap, long resourceid,long collectiontime, boolean isPolled,AMThresholdApplier amThresholdobj,String resourcetype) {
        HashMap configAttsChangedVsActionMsg = new HashMap();
        DBUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, isPolled, configAttsChangedVsActionMsg);
        if(configAttsChangedVsActionMsg != null && !configAttsChangedVsActionMsg.isEmpty()){
            executeActionOnConfigurationValChange(configAttsChangedVsActionMsg, resourceid, collectiontime, amThresholdobj);
            if (resourcetype != null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype)){
                DifferentialPollingUtil.updateUIElementsStatusForId(resourceid+"",resourcetype,new Vector(configAttsChangedVsActionMsg.keySet()),"ATTRIBUTE");
            }
        }
    }

   public static void executeActionOnConfigurationValChange(HashMap configAttsChangedVsActionMsg, long resourceId, long collectiontime,AMThresholdApplier amThresholdobj){
        if(configAttsChangedVsActionMsg != null && !configAttsChangedVsActionMsg.isEmpty()){
            try{
                Vector attWithoutThresholds = new Vector();
                Set<String> attributeIds = configAttsChangedVsActionMsg.keySet();
                HashMap confValues = DBUtil.configdetailsCache.get(resourceId+"");// No I18N
                for (String attributeId : attributeIds){
                    if (!(Constants.isThresholdPresent(attributeId, resourceId + "")) && AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId) == null) {
                        attWithoutThresholds.add(attributeId);
                        continue;
                    }
                        int attId = Integer.parseInt(attributeId);
                        String attType = DBUtil.getAttributeDetails(attId)[0] + "";//NO I18N
                        if (attType.equals("5")){
                            String value = (String) confValues.get(attributeId);
                            amThresholdobj.applyPatternMatcher(resourceId, attId, value, collectiontime, "");
                            continue;
                       }
                    try {
                         long value = (long) Double.parseDouble((String) confValues.get(attributeId + ""));//NO I18N
                         amThresholdobj.applyThreshold(resourceId, attId, value, collectiontime);
                    } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }

                if (!attWithoutThresholds.isEmpty()) {
                    ArrayList<String> attWithActions = DBUtil.getAttributesWithActions(attWithoutThresholds, resourceId);
                    if (attWithActions != null && !attWithActions.isEmpty()) {
                        for (String attributeId : attWithActions) {
                            try {
                                int attId = Integer.parseInt(attributeId);
                                FormatUtil.getString(DBUtil.getAttributeDetails(attId)[1]);
                                String message = (String) configAttsChangedVsActionMsg.get(attributeId);
                                if (message != null){
                                    AMActionExecuter.executeAction(resourceId, attId, 1, message);
                                }
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

  public static void changeThresholdStatus(ArrayList enableThresholdList, ArrayList disableThresholdList) {
        Statement changeQuery = null;
        try {
            changeQuery = AMConnectionPool.getInstance().getConnection().createStatement();
            if (enableThresholdList != null && !enableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='1' where " + DBUtil.getCondition("ATTRIBUTEID", new Vector(enableThresholdList)));
            }
            if (disableThresholdList != null && !disableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='0' where " + DBUtil.getCondition("ATTRIBUTEID", new Vector(disableThresholdList)));
            }
            changeQuery.executeBatch();
            changeQuery.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (changeQuery != null) {
                    changeQuery.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid ,int healthid,String type ,int scriptId, int tableid,int mon_healthid) {
        return getInsertQueriesForHealthAndAvailability(availabilityid ,healthid,type,scriptId, tableid,mon_healthid , false);
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid ,int healthid,String type ,int scriptId, int tableid,int mon_healthid, boolean isMigrationNeeded) {
        return getInsertQueriesForHealthAndAvailability(availabilityid ,healthid,type,scriptId, tableid,mon_healthid , isMigrationNeeded,-1);
    }


	/**
	 * Builds the SQL statements that register the Availability and Health attributes of a table.
	 * It runs none of them; the caller must run the list in the order returned.
	 */
	public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid,
			String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded,
			int parentTableHealthID) {
		ArrayList qlist = new ArrayList<>();
		String avail_attributes_entry, avail_attributes_ext_entry, avail_cam_dc_entry, health_attributes_entry,
				health_attributes_ext_entry, health_cam_dc_entry;
		String matchedResourceType = AMSecurityUtil.matchResourceTypeNamePattern(resourceType);
		if (matchedResourceType == null) {
			AMLog.debug(
					"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
							+ resourceType);
		}
		avail_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
				+ availabilityid + ",'" + matchedResourceType + "','Availability',1,'Availability')";
		avail_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
				+ availabilityid
				+ ",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
		avail_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
				+ availabilityid + ",'Availability','Availability',1," + tableid + ",-1,'-1',-1)";
		// Both attribute caches are updated here, before any of the returned statements has run.
		AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid, resourceType);

		health_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
				+ healthid + ",'" + matchedResourceType + "','Health',2,'Health')";
		health_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
				+ healthid
				+ ",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
		health_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
				+ healthid + ",'Health','Health',2," + tableid + ",-1,'-1',-1)";
		AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid, resourceType);

		// In migration mode, links are added only for ids not yet under mon_healthid. Ids already
		// present have their attribute rows rewritten by UPDATE, so rerunning does not duplicate
		// them.
		if (isMigrationNeeded) {
			// Attributes already linked to the monitor's health are updated instead of inserted.
			ArrayList<String> existingTableAttrList = new ArrayList<>();
			existingTableAttrList = DBUtil
					.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES where "
							+ "ATTRIBUTEID=CHILDID and (ATTRIBUTE='Availability' or ATTRIBUTE='Health') and PARENTID="
							+ mon_healthid);

			// The query returns column values as strings, so the ids are compared as text. For
			// example, healthid 5 is looked up as "5".
			if (existingTableAttrList.contains(String.valueOf(healthid))) {
				if (matchedResourceType != null) {
				 health_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='" + matchedResourceType
				   + "', ATTRIBUTE='Health',TYPE=2,DISPLAYNAME='Health' where ATTRIBUTEID=" + healthid;
				} else {
					AMLog.debug(
							"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
									+ resourceType);
				}
			

				health_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='HEALTH',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Health',CONDITIONS='' where ATTRIBUTEID="
						+ healthid;

			} else {
				// Health hangs under the parent table's health when one is given. -1 means there
				// is none, so it hangs under the monitor's health.
				qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
				if(parentTableHealthID !=-1){
					qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
				}else{
					qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
				}
			}

			if (existingTableAttrList.contains(String.valueOf(availabilityid))) {
				if (matchedResourceType != null) {
				avail_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='" + matchedResourceType
				   + "', ATTRIBUTE='Availability',TYPE=1,DISPLAYNAME='Availability' where ATTRIBUTEID="
				   + availabilityid;
				} else {
					AMLog.debug(
							"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
									+ resourceType);
				}
				avail_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='AVAILABILITY',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Availability',CONDITIONS='' where ATTRIBUTEID="
						+ availabilityid;
			} else {
				qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid
						+ ")");
				// Availability is always linked as a child of this table's Health, never directly
				// of the monitor.
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
			}

		} else {
			qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
			qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");
			qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
			if(parentTableHealthID !=-1){
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
			}else{
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
			}
		}

		// Attribute rows come after the link rows. Availability comes before Health on each of the
		// three tables.
		qlist.add(avail_attributes_entry);
		qlist.add(avail_attributes_ext_entry);
		qlist.add(avail_cam_dc_entry);

		qlist.add(health_attributes_entry);
		qlist.add(health_attributes_ext_entry);
		qlist.add(health_cam_dc_entry);

		return qlist;

	}

	/**
	 * Only WebsphereMQ has a pool factory. Any other type leaves factoryClass empty and does
	 * nothing.
	 */
	public static void closePooledConnection(String resid, String type) {
		try {
			String factoryClass = "";
			if (type.equals("WebsphereMQ")) {
			 factoryClass = "com.me.apm.server.mqseries.connection.MQConnectionFactory";
			}

			if (!factoryClass.equals("")){
				AMObjectFactory factory = (AMObjectFactory)Class.forName(factoryClass).newInstance();
			// The pool key is the resource id plus the script name. For example, resid "10001"
			// with script "mq" gives "10001/mq" where the separator is '/'.
			String uniqueKey = resid + File.separator
			  + DBUtil.getSingleDataFromDB("select scriptname from AM_ScriptArgs where resourceid ="
			    + AMSecurityUtil.parseLong(resid));
			AMObjectKey poolableKey = new AMObjectKey(uniqueKey, factory);
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeAllObject(poolableKey);
			}
		} catch (Exception e) {
			AMLog.debug("Exception Occured while closing the connection from connection pool for resource id = " + resid
					+ " and type = " + type + " Message: " + e.getMessage());
		}
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType) {
		// The overloads default to not REST, not child creation, no parent (-1) and not an update.
		return checkIfMonitorAlreadyExists(argsprops, monitorType, false, false, -1, false);
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType,
			boolean calledFromRESTAPI) {
		return checkIfMonitorAlreadyExists(argsprops, monitorType, calledFromRESTAPI, false, -1, false);
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType,
			boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor) {
		// The trailing false is passed as a fixed default that none of these overloads exposes.
		return checkIfMonitorAlreadyExists(argsprops, monitorType, calledFromRESTAPI, calledFromChildMoCreation,
				parentID, isUpdateMonitor, false);
	}


/*
 * Helpers for detecting duplicate monitors and for inspecting the per-type AM_ARGS_<typeid>
 * argument tables.
 */

    /**
     * Returns true when a monitor matching argsprops already exists, and stores its id in
     * argsprops as "EXISTING-RESID". Configurable monitor types are matched on their unique params
     * in AM_ARGS_<baseid>; all other types are matched by address and resource name in
     * AM_ManagedObject.
     */
    public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI,boolean calledFromChildMoCreation,int parentID, boolean isUpdateMonitor, boolean isADDM){
        boolean monitorAlreadyExists = false;
        String confMonitorType=ConfMonitorUtil.getConfMonitorTypeName(monitorType);
        PreparedStatement ps = null;
        ArrayList<String> hostColumnValue = null;
        String actualHostValue = null;
        if(ConfMonitorConfiguration.getInstance().isConfMonitor(confMonitorType)){
            int baseid = getBaseId(confMonitorType);
            HashMap uniqueParamsVsRestAPIKeys=ConfMonitorConfiguration.getInstance().getUniqueParamsVsRestAPIKey(confMonitorType);
            ArrayList argsforConfMon = getArgsforConfMon(confMonitorType);
            ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(confMonitorType);
            // With no unique params there is nothing to match on, so the result is never a
            // duplicate.
            if(uniqueParams==null || uniqueParams.isEmpty()){ // nothing to compare against
                return monitorAlreadyExists;
            }
            if("WebSphere-server".equalsIgnoreCase(monitorType) && argsprops.getProperty("version")!=null){
                if(argsprops.getProperty("version").startsWith("9")){
                    // Version 9 WebSphere servers are compared without the port; other versions
                    // except 5 use a separate check unless updating.
                    uniqueParams.remove("port");
                }else if(!argsprops.getProperty("version").startsWith("5") && !isUpdateMonitor){
                    return checkWASMonitorExists(argsprops);
                }
            }
            try {
                String valueFromURL="";
                Iterator paramsList = uniqueParams.iterator();
                HashMap<String, Integer> argsType=new HashMap<String, Integer>();
                Properties credentialProps=null;
                StringBuffer query = new StringBuffer();
                String hostColumn=null;
				LinkedHashMap<String,String> paramValue=new LinkedHashMap<String,String>();
                Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(confMonitorType);
                if(hostAvailability != null && hostAvailability.getProperty("Value").equals("YES")){
                    hostColumn = hostAvailability.getProperty("Name");
                }
				// A credentialID of "-1" means no stored credential; otherwise its values override
				// the submitted ones.
				if(argsprops.containsKey("credentialID") && !"-1".equals(argsprops.get("credentialID"))) {
							credentialProps = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong((String)argsprops.get("credentialID")));
	            }
				// Only for WebSphere/JBoss child creation is argsType filled; then params whose
				// argument type is not 6 are left out of the match.
				if(calledFromChildMoCreation && (monitorType.equalsIgnoreCase("WebSphere-server") || monitorType.equalsIgnoreCase("JBOSS-server")) ){
					argsType = ConfMonitorConfiguration.getInstance().getArgumentsType(monitorType);
				}
                while (paramsList.hasNext()) {
                	String paramName=(String)paramsList.next();
                	if(argsType!=null && argsType.size()>0 && argsType.containsKey(paramName) && argsType.get(paramName).intValue()!=6){
                		continue;
                	}
                    AMLog.info("MonitorType : "+ monitorType+" Unique Params used to check monitor : "+paramName);
					// A QueryMonitor with a non-blank JDBC URL is matched on URL and Queries
					// alone. The break leaves query empty, so this statement is the one executed
					// below.
					if(confMonitorType.equals("QueryMonitor") && argsprops.get("JDBC Url (Optional)") != null && !((String)argsprops.get("JDBC Url (Optional)")).trim().equals("")){
							ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_" + baseid + " where "+DBQueryUtil.escapeDBColumn("JDBC Url (Optional)")+"= ? and "+DBQueryUtil.escapeDBColumn("Queries")+"=?");
							ps.setString(1, String.valueOf(argsprops.get("JDBC Url (Optional)")));
							ps.setString(2, String.valueOf(argsprops.get("Queries")));
						break;
					}
                    if (confMonitorType.equals("QueryMonitor") && "Queries".equals(paramName)) {
                        // Single quotes are doubled before the value is bound, so it's 'x' is
                        // compared as it''s ''x''. A missing Queries value throws here and the
                        // check reports no duplicate.
                        valueFromURL = ((String) argsprops.get(paramName)).replace("'","''");
                    } else {
                        valueFromURL =(String)argsprops.get(paramName);
                    }

                    // REST API callers may submit a param under a different key, so the value is
                    // read again under that key.
                    if(calledFromRESTAPI) {
                    	String restAPIKey=uniqueParamsVsRestAPIKeys.containsKey(paramName)?(String)uniqueParamsVsRestAPIKeys.get(paramName):paramName;
						valueFromURL = (String)argsprops.get(restAPIKey);                    	
                    }
					// Credential values take precedence over both form and REST values.
					if(credentialProps != null && credentialProps.containsKey(paramName)) {
						valueFromURL = credentialProps.getProperty(paramName);
                    }
                    // In ADDM only host and port fall back to the generic keys; any other missing
                    // param is skipped and does not constrain the match. Elsewhere the configured
                    // default is used.
                    if(valueFromURL == null) {
                    	if(isADDM && hostColumn!=null && hostColumn.equals(paramName)) {
                    		valueFromURL = (String) argsprops.get("host");
                    	}else if(isADDM && "port".equalsIgnoreCase(paramName)) {
                    		valueFromURL = (String) argsprops.get("port");
                    	}else if(isADDM) {
                    		continue;
                    	}else {
							valueFromURL = getDefaultValueForArgs(paramName,argsforConfMon);
						}
					}
					// A value still missing is compared as an empty string.
					valueFromURL = valueFromURL == null? "":valueFromURL;
                    // The first param starts the select; later ones are joined with "and". The
                    // host column is wrapped in LOWER because all host forms bound below are
                    // lowercased.
                    if(query.length() == 0 ) {
                		if(hostColumn != null && hostColumn.equals(paramName) ) {
                    			query.append("select RESOURCEID from AM_ARGS_"+baseid+" where LOWER(").append(DBQueryUtil.escapeDBColumn(paramName)).append(")");
                    		}else {
                    			query.append("select RESOURCEID from AM_ARGS_"+baseid+" where ").append(DBQueryUtil.escapeDBColumn(paramName));
                    			
                    		}
                    	}else {
                    		if(hostColumn != null && hostColumn.equals(paramName) ) {
                    			query.append(" and LOWER(").append(DBQueryUtil.escapeDBColumn(paramName)).append(")");
                    		}else {
                    			query.append(" and ").append(DBQueryUtil.escapeDBColumn(paramName));
                    		}
                    	}
                        // The host is matched in every form it may have been stored in: as given,
                        // its IP, its short name (text before the first dot) and, except for SSL
                        // certificate monitors, its canonical name. The number of placeholders
                        // must equal the size of hostColumnValue.
                        if(!valueFromURL.trim().equals("") && hostColumn != null && hostColumn.equals(paramName) ) {
							try {
								String hostIp = InetAddress.getByName(valueFromURL).getHostAddress();
								String hostName = InetAddress.getByName(valueFromURL).getHostName();
								hostName=hostName.indexOf(".") != -1 ? hostName.substring(0, hostName.indexOf(".",0)) : hostName;
								hostColumnValue = new ArrayList<>();
								hostColumnValue.add(valueFromURL.toLowerCase());
								hostColumnValue.add(hostIp.toLowerCase());
								hostColumnValue.add(hostName.toLowerCase());
                                if ("SSLCertificateMonitor".equals(confMonitorType)) {
                                    query.append(" in (?,?,?)");
                                } else {
                                    String canonicalHostName = InetAddress.getByName(valueFromURL).getCanonicalHostName();
                                    hostColumnValue.add(canonicalHostName.toLowerCase());
                                    query.append(" in (?,?,?,?)");
                                }
								// The entry keeps the host's position in the LinkedHashMap so the
								// binding loop binds hostColumnValue at the right placeholder.
								paramValue.put(paramName, ""); // host values are bound from hostColumnValue
							} catch(Exception e) {
								e.printStackTrace();
								query.append("=?");
								paramValue.put(paramName, valueFromURL.toLowerCase());
								actualHostValue = valueFromURL;
							}
                        }else {
    						query.append("=?"); 
    						paramValue.put(paramName, valueFromURL);
                    	}
                    }
					// parentID is an int, so appending it directly cannot change the statement's
					// shape.
					if(calledFromChildMoCreation && parentID != -1){
						query.append(" and RESOURCEID in (select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentID+")");
					}
                    // query is empty when the JDBC URL branch broke out or every param was
                    // skipped; ps then stays as prepared above, or null.
                    if(query.length() > 0){
    					AMLog.debug("NewMonitorUtil : checkIfMonitorAlreadyExists : Query to find duplicate monitor : "+query.toString());
                    	ps = AMConnectionPool.getPreparedStatement(query.toString());
                    	int i=1;
						// Parameters are bound in insertion order, which matches the order
						// placeholders were appended.
						for (String key : paramValue.keySet()) {
							if(hostColumn != null && hostColumn.equals(key) && hostColumnValue!=null && !hostColumnValue.isEmpty()) {
								for(int j=0;j<hostColumnValue.size();j++) {
									ps.setString(i++, hostColumnValue.get(j));
								}
							}else {
								ps.setString(i++, paramValue.get(key));
							}
						}
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
        	boolean isServerMonitor=false;
	        try {
	            String monTypeInRestAPI = Constants.getRESTAPITypeFromMonTypeInUI(monitorType);
	            // For server monitors the actual type comes from the "os" argument;
	            // "toselectValue" for a Windows monitor falls back to the monitor type.
	            if(monTypeInRestAPI.equalsIgnoreCase("servers")) {
	            	monTypeInRestAPI = (String)argsprops.get("os");
	            	if(monTypeInRestAPI.equalsIgnoreCase("toselectValue") && monitorType.equalsIgnoreCase("windows")) {
	            		monTypeInRestAPI = monitorType;
	            	}
	            	isServerMonitor=true;
	            }
	            String monitorTypeInDB = Constants.getRestAPIVsMonTypeInDB(monTypeInRestAPI);
	            String hostAddress = (String) argsprops.get("host");
	            String canonicalHostNameWithPort = (String) argsprops.get("host");
	            // -1 marks a missing port. A non-numeric port throws, leaves ps null and the check
	            // reports no duplicate.
	            int port = (argsprops.get("port") != null ? Integer.parseInt(argsprops.getProperty("port")) : -1);
	            // Resource names are matched by suffix: a canonical name of a.example.com, DB type
	            // T and port 8080 gives "%a.example.com_T_8080". Server monitors use the canonical
	            // name alone and ".net" omits the port. If resolution fails the raw host is used
	            // without suffixes.
	            try {
					hostAddress= InetAddress.getByName(hostAddress).getHostAddress();
					canonicalHostNameWithPort=InetAddress.getByName(canonicalHostNameWithPort).getCanonicalHostName();
					canonicalHostNameWithPort=isServerMonitor ? canonicalHostNameWithPort : canonicalHostNameWithPort + "_" + monitorTypeInDB;
					if(!isServerMonitor && !monitorTypeInDB.equalsIgnoreCase(".net") && port != -1){
						canonicalHostNameWithPort = canonicalHostNameWithPort + "_" + port;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	            if (monitorTypeInDB.equalsIgnoreCase("jmx1.2-mx4j-rmi")) {
	                String jndiName =(String) argsprops.get("jndiurl");
	                String jmxUrl =(String) argsprops.get("jmxurl");
	                ps= AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_MX4J_EXT_INFO, AM_ManagedObject, InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and LOWER(AM_ManagedObject.TYPE)=LOWER('jmx1.2-mx4j-rmi') and InetService.TARGETADDRESS=? and LOWER(InetService.NAME) like LOWER(?) and LOWER(JNDIURL)=LOWER(?) and LOWER(JMXURL)=LOWER(?)");
	                ps.setString(1, hostAddress);
	                ps.setString(2, "%" + canonicalHostNameWithPort);
	                ps.setString(3, jndiName);
	                ps.setString(4, jmxUrl);
	            } 
	            else if (monitorTypeInDB.equalsIgnoreCase("Generic WMI")) {
	                ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where LOWER(AM_ManagedObject.type)=LOWER('Generic WMI') and RESOURCENAME=?");
	                ps.setString(1, String.valueOf(argsprops.getProperty("displayname")));
	            }
	            else if (monitorTypeInDB.equalsIgnoreCase("SNMP") || monitorTypeInDB.equalsIgnoreCase("WEB-server")) {
	                ps =AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join InetService on InetService.NAME=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and TARGETADDRESS=? and Lower(InetService.NAME) like Lower(?)");
	                ps.setString(1, monitorTypeInDB);
	                ps.setString(2, hostAddress);
	                ps.setString(3, "%" + canonicalHostNameWithPort);
	            }
				else {
					// Windows types are matched by substring on the type; with a port the
					// statement is rebuilt to also match APPLNDISCPORT.
					if (monitorTypeInDB.toLowerCase().indexOf("windows") != -1) {
						ps =AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
						ps.setString(1, hostAddress);
						ps.setString(2, "%" + canonicalHostNameWithPort);
						if (port != -1) {
							// The first statement is closed before being replaced, since only the
							// final ps is closed in the finally block.
							AMConnectionPool.closePreparedStatement(ps);
							ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
							ps.setString(1, hostAddress);
							ps.setString(2, "%" + canonicalHostNameWithPort);
							ps.setInt(3, port);
						}
					}
					else {
						ps =AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
						ps.setString(1, monitorTypeInDB);
						ps.setString(2, hostAddress);
						ps.setString(3, "%" + canonicalHostNameWithPort);
						if (port != -1) {
							AMConnectionPool.closePreparedStatement(ps);
							ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
							ps.setString(1, monitorTypeInDB);
							ps.setString(2, hostAddress);
							ps.setString(3, "%" + canonicalHostNameWithPort);
							ps.setInt(4, port);
						}
					}
				}
	        }
			catch (Exception e) {
	            e.printStackTrace();
	        }
        }
		// A null ps means no lookup could be built, and the result stays false.
		if (ps != null) {
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQuery(ps);
				int resIdfromDB = -1;
				// Only the first matching row is reported.
				if (rs.next()) {
					resIdfromDB = rs.getInt("RESOURCEID");
					argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
					monitorAlreadyExists = true;
				} else if("VMWare ESX/ESXi".equalsIgnoreCase(confMonitorType)){
                    // The first result set is closed before rs is reused, so the finally block
                    // closes the second.
                    AMConnectionPool.closeResultSet(rs);
                    rs = null;
                    PreparedStatement ps1 = null;
                    try {
                        if (hostColumnValue != null && hostColumnValue.size() > 0) {
                            ps1 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='VMWare ESX/ESXi' and RESOURCENAME in (?,?,?,?)");
                            for (int i = 0; i < hostColumnValue.size(); i++) {
                                ps1.setString(i + 1, hostColumnValue.get(i));
                            }
                        } else if (actualHostValue != null) {
                            ps1 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='VMWare ESX/ESXi' and RESOURCENAME = ?");
                            ps1.setString(1, actualHostValue);
                        }
                        if (ps1 != null) {
                            rs = AMConnectionPool.executeQuery(ps1);
                            if (rs.next()) {
                                resIdfromDB = rs.getInt("RESOURCEID");
                                argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
                                monitorAlreadyExists = true;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }if(isUpdateMonitor){
                    int resIdinProps = argsprops.containsKey("resourceid") ? Integer.parseInt(argsprops.getProperty("resourceid")) : -1;
                    if(resIdfromDB != -1 && resIdinProps != -1 && resIdfromDB == resIdinProps){
                    	monitorAlreadyExists = false;
                    }
                }
			} catch (Exception ex) {
                ex.printStackTrace();
				// For WebSphere a failed lookup is treated as an existing monitor.
				if ("WebSphere-server".equalsIgnoreCase(monitorType))
					monitorAlreadyExists = true;
				// On MSSQL, comparing text columns with varchar fails; text columns are converted
				// and the check is retried only if the conversion succeeded.
				if(ex.getMessage().indexOf("The data types text and varchar are incompatible in the equal to operator.")>0 && DBQueryUtil.isMssql() && ConfMonitorConfiguration.getInstance().isConfMonitor(confMonitorType)){
					boolean altered = checkAndAlterArgsTable(confMonitorType);
					if(altered){
                        monitorAlreadyExists = checkIfMonitorAlreadyExists(argsprops,  monitorType,  calledFromRESTAPI, calledFromChildMoCreation, parentID,isUpdateMonitor,isADDM);
                    }
				}
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
        return monitorAlreadyExists;
    }

    /**
     * Converts every text column of the type's args table to varchar(max). Returns true even when
     * no column needed converting, and false on any error, possibly after some columns were
     * already altered.
     */
    public static boolean checkAndAlterArgsTable(String monType){
        boolean isSuccess = false;
        ResultSet rs = null;
        try{
            // Long.parseLong rejects a non-numeric type id before it is concatenated into SQL.
            String tableName = "am_args_"+Long.parseLong(Constants.getTypeId(monType));
            rs = AMConnectionPool.executeQueryStmt("Select column_name, data_type from information_schema.columns where lower(table_name)='"+tableName+"' and lower(data_type)='text'");
            while(rs.next()) {
                String column_Name = rs.getString(1);
                // This column name is passed through as is; all others must match the allowed
                // column pattern or are skipped.
                if ("QueryMonitor".equals(monType) && "JDBC Url (Optional)".equals(column_Name)) {
                    column_Name = "JDBC Url (Optional)";
                } else {
                    column_Name = AMSecurityUtil.matchColumnNamePattern(rs.getString(1));
                }
                if (column_Name != null) {
                    String query = "ALTER TABLE " + tableName + " ALTER COLUMN \"" + column_Name + "\" varchar(max)";
                    AMConnectionPool.executeUpdateStmt(query);
                } else {
                    AMLog.debug("NewMonitorUtil :: checkAndAlterArgsTable : Column name pattern is null for column : " + rs.getString(1) + " in table : " + tableName);
                }
            }
            isSuccess = true;
        }catch (Exception ex){
            AMLog.debug("NewMonitorUtil :: checkAndAlterArgsTable : Altering args table column failed with error "+ex.getMessage());
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return  isSuccess;
    }

    /**
     * A column counts as a password when its name contains "password" or its configured argument
     * type is "7".
     */
    public static boolean isPasswordColumn(String argsTableName,String columnName){
        boolean isPasswordCol = false;
        try{
            if(columnName.toLowerCase().indexOf("password")!=-1){
                isPasswordCol =true;
            }else {
                String[] splitTablename = argsTableName.split("_");
                // Expects AM_ARGS_<typeid>; a name with fewer than three segments throws and the
                // result is false.
                String typeId = splitTablename[2];
                List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
                String monType = "";
                for (String monitorType : confMonitorsList) {
                    if (Constants.getTypeId(monitorType).equals(typeId)) {
                        monType = monitorType;
                        break;
                    }
                }
                if (!monType.trim().equals("")) {
                    ArrayList argsList = getArgsforConfMon(monType);
                    if (argsList != null) {
                        // Index 0 holds argument names and index 1 their types, aligned by
                        // position.
                        ArrayList<String> argType = (ArrayList<String>) argsList.get(1);
                        ArrayList<String> argNames = (ArrayList<String>) argsList.get(0);
                        int ct =0;
                        for(String argsName:argNames){
                            if(argsName.toLowerCase().equals(columnName.toLowerCase())){
                                if(argType.get(ct).equals("7")){
                                    isPasswordCol = true;
                                }
                                break;
                            }
                            ct++;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isPasswordCol;
    }

    /**
     * Returns "" when the type has no arguments or the lookup fails.
     */
    public static String getArgsTableName(String monitorType){
        String argsTableName = "";
        try{
			ArrayList argsList = getArgsforConfMon(monitorType);
            if(argsList!= null) {
				ArrayList<String> args = (ArrayList<String>) argsList.get(0);
                if (args != null && !args.isEmpty()) {
                    String typeid = Constants.getTypeId(monitorType);
                    argsTableName = "AM_ARGS_" + typeid;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  argsTableName;
    }

	
	/**
	 * Index 0 of argsDetailsList holds the argument names and index 6 maps each name to its
	 * default. An unknown name gives "".
	 */
	public static  String getDefaultValueForArgs(String paramName,ArrayList argsDetailsList){
		String defaultValue="";
		ArrayList<String> argsNameList=(ArrayList)argsDetailsList.get(0);
		HashMap<String,String> defaultValueList=(HashMap)argsDetailsList.get(6);
				
		int i=0;
		for(String argName:argsNameList){
			if(paramName.equals(argName)){
				defaultValue=defaultValueList.get(argName);
				break;
			}
			i++;
		}
		return defaultValue;
	}
	
	public static String getPortNameForConfType(String resourceType) {
		
		ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
		if(resourceTypeProps != null) {
			
			for(Properties props: resourceTypeProps) {
				String name = props.getProperty("Name");
				// The name is matched case-insensitively against "port" or "port no", and returned
				// in its configured spelling. A property set without Name throws here.
				if("port".equals(name.toLowerCase()) || "port no".equalsIgnoreCase(name.toLowerCase())) {
					return name;
				}
			}
		}
		
		return null;
	}
	
	public static ArrayList getListOfTablesToAlter(String monitorType,String tName){
		ArrayList tablesList=new ArrayList();
		try{
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
			// Daily monitor types get time units 0 to 7 with periodicity 2. Other types get 0 to 1
			// with periodicity 1. Because the loop bound is inclusive, that gives 8 or 2 table
			// names.
			int dcTablePeriod = (monTypesDaily !=null && monTypesDaily.contains(monitorType)) ? 7 : 1;
			int periodicity = (monTypesDaily !=null && monTypesDaily.contains(monitorType)) ? 2 : 1; 
			for(long timeunit=0;timeunit<=dcTablePeriod;timeunit++){
				String tableName="";
				// A blank or null table name selects the scalar tables.
				if(tName!=null && !tName.trim().equals("")){
					tableName=ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName,periodicity);
				}
				else{
					tableName=ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType,periodicity);
				}
				tablesList.add(tableName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}
	
	/**
	 * Returns -1 when no row matches or the query fails. Only the first matching row is read.
	 */
	public static int  getResourceIdforResourceName(String type,String resourcename){
		PreparedStatement ps=null;
		ResultSet rs = null;
		int resourceid=-1;
		try{
			String qry="select resourceid from AM_ManagedObject where type=? and resourcename=?";
			ps=AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, type);
			ps.setString(2,resourcename );
			rs =AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				resourceid=rs.getInt(1);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return resourceid;
	}
	
	/**
	 * Attributes present in oldAtts but missing from oldAtts_list are sorted into lists. TYPE 0 or
	 * 6 goes to the numeric lists, any other TYPE to the string lists. TYPE 5 or 6 also goes to
	 * the config ids. REPORTS equal to "1" adds the attribute to the archival list whether it is
	 * new or not.
	 */
	public static void updateAttributesTables(String type,ArrayList oldAtts_list,Hashtable oldAtts){
		try{			
			Enumeration en_new=oldAtts.keys();
			ArrayList str_list=new ArrayList();
			ArrayList num_list=new ArrayList();
			ArrayList str_id_list=new ArrayList();
			ArrayList num_id_list=new ArrayList();
			ArrayList str_list_disp=new ArrayList();
			ArrayList num_list_disp=new ArrayList();
			ArrayList config_id_list=new ArrayList();
			ArrayList num_units=new ArrayList();
			ArrayList monTypes = new ArrayList();
			ArrayList str_list_shortname=new ArrayList();
			ArrayList num_list_shortname=new ArrayList();
			ArrayList addArchival=new ArrayList();
			ArrayList alterAndAddStringAttributes=new ArrayList();
			ArrayList alterAndAddNumericAttributes=new ArrayList();
			while(en_new.hasMoreElements()){
				// Errors are caught per attribute, so one bad entry does not stop the others.
				try{
					String element=(String)en_new.nextElement();
					Properties props=(Properties)oldAtts.get(element);
					if(!oldAtts_list.contains(element)){
						if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")){
							num_list.add(element);
							num_list_disp.add(props.getProperty("DISPLAYNAME"));
							num_units.add(props.getProperty("UNITS"));
							num_id_list.add(props.getProperty("ATTRIBUTEID"));
							num_list_shortname.add(props.getProperty("SHORTNAME"));
							if(props.getProperty("TYPE").equals("0")){
								alterAndAddNumericAttributes.add(element);
							}
					    }
						else{
							str_list.add(element);
							str_list_disp.add(props.getProperty("DISPLAYNAME"));
							str_id_list.add(props.getProperty("ATTRIBUTEID"));
							str_list_shortname.add(props.getProperty("SHORTNAME"));
							if(props.getProperty("TYPE").equals("3")){
								alterAndAddStringAttributes.add(element);
							}
						}
						if(props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6")){
							config_id_list.add(props.getProperty("ATTRIBUTEID"));
						}
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
							
	                    }
					}
					else{						
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element); //If attribute already exists and new attribute is set for report_enabled the add archival table
	                    }				
					}
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();}
	}

	
	/**
	 * Result is in milliseconds, so the default of 300 seconds becomes 300000.
	 */
	public static long getPollingInterval(String resourceid){		
		int pi=300;
		try{
			
			pi = getPollingIntervalInSec(resourceid);
		}
		
		catch(Exception exc){
			exc.printStackTrace();
		}
		return pi*1000;
		
	}
	
	
	
	/**
	 * Falls back to 300 seconds when no row exists or the id does not parse as a long.
	 */
	public static int getPollingIntervalInSec(String resourceid){
		int pi=300;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
		String poll_interval_qry="select pollinterval from AM_ScriptArgs where resourceid=?";
		ps=AMConnectionPool.getPreparedStatement(poll_interval_qry);
		ps.setLong(1, Long.parseLong(resourceid));
		rs  =AMConnectionPool.executeQuery(ps);
		if(rs.next()){
			pi=rs.getInt(1);
		}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return pi;
		
	}
	/**
	 * Reads the interval stored for the parent of the given child resource. Only the first
	 * matching row is used.
	 */
	public static int getMonitorPollingIntervalInSec(String resourceid){
		int pi=300;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
		String poll_interval_qry="select pollinterval from AM_ScriptArgs s join AM_PARENTCHILDMAPPER p on s.resourceid=p.PARENTID and p.CHILDID=?";
		ps=AMConnectionPool.getPreparedStatement(poll_interval_qry);
		ps.setLong(1, Long.parseLong(resourceid));
		rs  =AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi=rs.getInt(1);
		}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return pi;
		
	}
	
	
	public static void updateDataType(String monitorType){
		ConfMonitorUtil.updateDataType(monitorType);
	}	
	
	/**
	 * Removes alarms of attributes not supported by the current configuration,
	 * for the monitor and for the resources of its child types.
	 * @param argsProps Properties
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps){
		doActivitiesWhenConfigurationChanged(argsProps, false);
	}
	
	/**
	 * Handles the monitor first, then every resource of each comma-separated child type that has
	 * REMOVE_ALARM enabled. Any Throwable ends the processing.
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps,boolean fromEditMonitorPage){
		try{
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			boolean isRemoveAlarmEnabled = isRemoveAlarmsForNotSupportedAttrbEnabled(resourceType);
			
			AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+resourceId+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
			
			
			  if(isRemoveAlarmEnabled){
				  removeAlarmsForNotSupportedAttrb(argsProps,fromEditMonitorPage);
			  }
			  if(ConfMonitorConfiguration.getInstance().getChildType(resourceType) !=null){
				  AMLog.debug("Child Types : "+ConfMonitorConfiguration.getInstance().getChildType(resourceType));
				  StringTokenizer st = new StringTokenizer(ConfMonitorConfiguration.getInstance().getChildType(resourceType),",");
				  String childType = "";
				  Properties childProps = null;
				  while(st.hasMoreTokens()){
					  childType = st.nextToken();
					  isRemoveAlarmEnabled = isRemoveAlarmsForNotSupportedAttrbEnabled(childType);
					  AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():  isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
					  if(isRemoveAlarmEnabled){
						  // One childProps object is reused, and its values are overwritten for
						  // each child resource. The same argsProps is passed to every call, so
						  // values merged into it for one child remain for the next.
						  childProps = new Properties();
						  ArrayList <String> childResIds = getResourceIds(childType);
						  AMLog.debug("Child resoureids : "+childResIds);
						  for(int i=0;i<childResIds.size();i++){						  
						  	  AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+childResIds.get(i)+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
						  	childProps.setProperty("childType", childType);
						  	childProps.setProperty("childId", childResIds.get(i));
						  	removeAlarmsForNotSupportedAttrb(argsProps,fromEditMonitorPage, childProps);
						  	
						  }
					  }	  
				  }		  
			  }
			
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	/**
	 * This method will remove alarms for not supported attributes
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps,boolean fromEditMonitorPage) {
		removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, null);
	}
	
	/**
	 * Collects the entities for the unsupported attributes, deletes their alerts and then reruns
	 * RCA on the health attribute. RCA runs only after the deletions, so it sees the cleared
	 * state. Any failure is caught, including a non-numeric resource id, and stops the rest of the
	 * work.
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps,boolean fromEditMonitorPage, Properties childProps){
		try{

			boolean applyRCA = true;
			ArrayList entitysList = new ArrayList();
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			if(childProps !=null && !childProps.isEmpty()){
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId"); 
			}
			String healthAttrbId = AMAttributesCache.getHealthId(resourceType);
			HashMap notSupportedAttrbList = getNotSupportedAttributesList(argsProps,fromEditMonitorPage, childProps);
			
			if(notSupportedAttrbList == null || notSupportedAttrbList.size() == 0){
				return;
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   notSupportedAttrbList::::"+notSupportedAttrbList);
			
			// Only the exact value "false" turns RCA off. A missing property keeps it on.
			if(argsProps.getProperty("applyRCA") != null && argsProps.getProperty("applyRCA").equals("false")){
				applyRCA = false;
			}
			
			ArrayList al = new ArrayList();
			HashMap typeVsResourceId = new HashMap();
			al.add(resourceId);
			// The monitor's own id always serves the SCALAR type. Resource ids of the other types
			// are looked up only when more than one type is listed.
			typeVsResourceId.put("SCALAR",al);
			
			if(notSupportedAttrbList.size() > 1){
				
				String[] moTypes =(String[]) notSupportedAttrbList.keySet().toArray(new String[0]);
				HashMap h1 = AppManagerUtil.getResourceIdsForMoTypes(resourceType,moTypes);
				typeVsResourceId.putAll(h1);
				
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   typeVsResourceId::::"+typeVsResourceId);
			
			
			
			Iterator itr1 = notSupportedAttrbList.keySet().iterator();
			while(itr1.hasNext()){
				
				String moType = (String)itr1.next();
				ArrayList attributeList = (ArrayList)notSupportedAttrbList.get(moType);
				ArrayList resourceIdList = (ArrayList)typeVsResourceId.get(moType);
							
				formEntityToClearAlarm(resourceIdList,attributeList, entitysList);
				
			}
			
					   
			if(entitysList == null || entitysList.size() == 0){
				return;
			}
		
			for(int i =0;i <entitysList.size();i++){
				
				String  entity = (String)entitysList.get(i);
				FaultUtil.deleteAlertsForEntity(entity);
				
			}
			
			
			if(applyRCA){
				  new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId),Integer.parseInt(healthAttrbId),System.currentTimeMillis());
			  }
			
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	public static HashMap getNotSupportedAttributesList(Properties argsProps,boolean fromEditMonitorPage){
		return getNotSupportedAttributesList(argsProps, fromEditMonitorPage, null);
	}
    /**
     * Returns a map from type to the attribute ids to clear. It is empty when the type has no
     * mapping configuration, and may be partial after an error. Child properties, when given,
     * replace the monitor type and id.
     */
    public static HashMap getNotSupportedAttributesList(Properties argsProps,boolean fromEditMonitorPage, Properties childProps){
    	
		HashMap attributeList = new HashMap();
    
		try{
			
		String resourceType = argsProps.getProperty("montype");
		String resourceId = argsProps.getProperty("resourceid");
		if(childProps !=null && !childProps.isEmpty()){
			resourceType = childProps.getProperty("childType");
			resourceId = childProps.getProperty("childId"); 
		}
		
		Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);	
		
		if(mappingDetails == null || mappingDetails.size() == 0){
			return attributeList;
		}
		
		String action = (String)mappingDetails.get("Action");
		String delimiter = (String)mappingDetails.get("Delimiter");
		  
		HashMap notSupportedAttrbDetails = ConfMonitorConfiguration.getInstance().getArgumentVsNotSupportedAttrbMapping(resourceType);
		 
		if(notSupportedAttrbDetails == null || notSupportedAttrbDetails.size() == 0 ){
			return attributeList;
		}
		
		Properties configProps = getArgsasProps(resourceType,resourceId,false); //NO I18N
		
		// Outside the edit page, the stored configuration is merged into the caller's argsProps,
		// which changes that object. On the edit page argsProps keeps the submitted values, so
		// they can be compared with the stored ones.
		if(!fromEditMonitorPage){
			argsProps.putAll(configProps);
		}
		
		Iterator argsItr = notSupportedAttrbDetails.keySet().iterator();  
		while(argsItr.hasNext()){
			
			String mappingArguments = (String)argsItr.next();
			AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   mappingArguments::::"+mappingArguments);
			// On the edit page, an argument group whose values did not change is skipped. This
			// keeps alarms of unchanged arguments in place.
			if(fromEditMonitorPage){
				boolean updated = checkIfArgumentsUpdated(resourceType, resourceId, mappingArguments,delimiter, argsProps, configProps);
				if(!updated){
					continue;
				}
			}
			ArrayList tagNameUsedList = new ArrayList();
			StringTokenizer tokens = new StringTokenizer(mappingArguments,delimiter);
			
			while(tokens.hasMoreTokens()){
				
				String argumentName = tokens.nextToken();
				String argumentValue = argsProps.getProperty(argumentName);
				// Each argument in the group adds one level to the combined tag keys. These keys
				// are then looked up in this group's attribute details.
				tagNameUsedList = formTagNameUsed(tagNameUsedList,argumentValue,delimiter);
				
			}
			
			HashMap attrbDetailsForThisArgs = (HashMap)notSupportedAttrbDetails.get(mappingArguments);			
			if(attrbDetailsForThisArgs == null || attrbDetailsForThisArgs.size() == 0){
				continue;
			}
			
			for(int j=0;j<tagNameUsedList.size();j++){
				
				String tagNameUsed = (String)tagNameUsedList.get(j);
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   tagNameUsed::::"+tagNameUsed);
					
				HashMap result = (HashMap)attrbDetailsForThisArgs.get(tagNameUsed);
				if(result == null || result.size() == 0){
					continue;
				}
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   result::::"+result);
				Iterator itr = result.keySet().iterator();
				while(itr.hasNext()){
										
					String type = (String)itr.next();
					
					ArrayList al = (ArrayList)result.get(type);
					ArrayList existsList = (ArrayList)attributeList.get(type);
					
					if(existsList != null && existsList.size() > 0){
										
						existsList.addAll(al);
						existsList = removeDuplicatesAttribute(existsList);
						
					}
					else{
						
						existsList = al;
						
					}
					
					attributeList.put(type, existsList);
					
					
				}
							
			}
				
		}
	
		}catch(Throwable t){
			t.printStackTrace();
		}
		return attributeList;
	}
	
	/**
	 * Appends one entity per resource and attribute pair to the shared entitysList. For example,
	 * ["101","102"] with ["7"] adds "101_7" and "102_7". A null or empty resource list adds
	 * nothing.
	 */
	private static void formEntityToClearAlarm(ArrayList resourceIdList,ArrayList attributeList,ArrayList entitysList){
		
		try{
			if(resourceIdList == null || resourceIdList.size() == 0){
				return;
			}
			
			for(int i=0;i<resourceIdList.size();i++){
		
				String resId = (String)resourceIdList.get(i);
				for(int j=0;j<attributeList.size();j++){
					
					String attrbId = (String)attributeList.get(j);
					entitysList.add(resId+"_"+attrbId);
					
				}
				
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same substring test as the remove-alarm check, here for LIST_SUPPORTED_ATTRIBUTES.
	 */
	public static boolean isListingOnlySupportedAttrbEnabled(String resourceType){
	
		try{
			
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){
				return false;
			}
			
			String action = (String)mappingDetails.get("Action");
			
			if(action == null || action.indexOf("LIST_SUPPORTED_ATTRIBUTES") == -1){
				return false;
			}
			
			return true;
					
		
		}catch(Throwable t){
			
			t.printStackTrace();
					
		}
		
		return false;
	}
	
	/**
	 * Action is matched as a substring. One Action value can therefore enable both this check and
	 * LIST_SUPPORTED_ATTRIBUTES. A missing configuration or any error gives false.
	 */
	public static boolean isRemoveAlarmsForNotSupportedAttrbEnabled(String resourceType){
		
		try{
			
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){
				return false;
			}
			
			String action = (String)mappingDetails.get("Action");
			
			if(action == null || action.indexOf("REMOVE_ALARM") == -1){
				return false;
			}
			
			return true;
					
		
		}catch(Throwable t){
			
			t.printStackTrace();
					
		}
		
		return false;
		
	}


	

	/**
	 * Keeps the first occurrence of each id, in the original order. If the result comes out empty,
	 * the list passed in is returned instead. That happens for empty input or an error on the
	 * first element.
	 */
	private static ArrayList removeDuplicatesAttribute(ArrayList list){
		
		ArrayList resultList = new ArrayList();
		try{
			
		for(int i =0;i <list.size();i++){
			String attrbId = (String)list.get(i);
			if(!resultList.contains(attrbId)){
				resultList.add(attrbId);
			}
			
		}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(resultList.size() == 0){
			return list;
		}
		return resultList;
		
	}
	
	/**
	 * Expands tag combinations one argument at a time. The first call splits the value on commas,
	 * so "a,b" gives [a, b]. Each later call pairs every existing tag with every comma token,
	 * joined by the mapping delimiter. With "|" as delimiter, [a, b] and "x" give [a|x, b|x]. A
	 * null value or an error returns whatever was collected so far. An empty earlier result makes
	 * the next argument start over as if it were first.
	 */
	private static ArrayList formTagNameUsed(ArrayList tagNameUsedList,String argumentValue,String delimiter){
		
		ArrayList resultList = new ArrayList();
		try{
			
			if(tagNameUsedList.size() == 0){
				StringTokenizer tokenObj = new StringTokenizer(argumentValue,",");
				while(tokenObj.hasMoreTokens()){
					resultList.add(tokenObj.nextToken());
				}
				return resultList;
			}
			
			for(int i=0;i<tagNameUsedList.size();i++){
				String eachTag = (String)tagNameUsedList.get(i);
				

				StringTokenizer tokenObj = new StringTokenizer(argumentValue,",");
				while(tokenObj.hasMoreTokens()){
					
					String value = tokenObj.nextToken();
					resultList.add(eachTag+delimiter+value);
				}
				
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultList;
		
	}
	
	/**
	 * Builds one string per side by joining the mapped argument values, each followed by the
	 * delimiter, and compares the two strings. A value missing on both sides is appended as "null"
	 * on both, so it counts as unchanged. Any exception leaves the result true, so the arguments
	 * are treated as updated.
	 */
	private static boolean checkIfArgumentsUpdated(String resourceType,String resourceId,String mappingArguments,String delimiter,Properties currProps,Properties prevProps){
		boolean updated = true;
		try{
		
		StringBuilder prevConfiguarion = new StringBuilder();
		StringBuilder currConfiguarion = new StringBuilder();
		
		StringTokenizer tokens = new StringTokenizer(mappingArguments,delimiter);
		
		while(tokens.hasMoreTokens()){
			
			String argName = tokens.nextToken();
			String prevValue = prevProps.getProperty(argName);
			String currValue = currProps.getProperty(argName);
			
			prevConfiguarion.append(prevValue).append(delimiter);
			currConfiguarion.append(currValue).append(delimiter);
			
		} 
		
		
		AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   prevConfiguarion::::"+prevConfiguarion+"   currConfiguarion::::"+currConfiguarion);
		if(prevConfiguarion.toString().equals(currConfiguarion.toString())) 
			updated = false;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return updated;
		
	}

    public static void doArgAttrbMappingActionsWhenUpgrade(String monitorType) {
        // One try covers the whole loop, so an error for one resource skips all resources after
        // it.
        try {
            if (!isRemoveAlarmsForNotSupportedAttrbEnabled(monitorType)) {
                return;
            }
            Vector resourceIds = DBUtil.getResIdsOfGivenResTypes(monitorType);
            for (int i = 0; i < resourceIds.size(); i++) {
                String resId = (String) resourceIds.get(i);
                Properties argsProps = new Properties();
                argsProps.setProperty("montype", monitorType);
                argsProps.setProperty("resourceid", resId);
                // Each resource gets a fresh Properties, and RCA is not applied while alarms are
                // removed.
                argsProps.setProperty("applyRCA", "false");                

                removeAlarmsForNotSupportedAttrb(argsProps, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the WebSphere data collector whether a monitor with the same
     * arguments already exists. Returns false if the check fails.
     */
    private static boolean checkWASMonitorExists(Properties argsprops) {
        boolean isExists = false;
        try {
            // Called by class name through reflection. If the class is absent, the call fails or
            // it returns null, the exception is caught and the result stays false.
            isExists = (Boolean) Reflect.on("com.me.apm.server.websphere.datacollection.WASDataCollector").call("isMonitorAlreadyExisting", new Object[]{argsprops}).get();
        } catch (Exception ex) {
            AMLog.debug("Error while invoking WASDataCollector.isMonitorAlreadyExisting()");
        }
        return isExists;
    }

    public static void updateAMArgumentsTable(String monitorType, String columnName, String value, long resourceId) {

        String tableName = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
        PreparedStatement ps = null;
        try {
            // The value and id are bound, and the column name goes through escapeDBColumn. Errors
            // are logged and not rethrown.
            ps = AMConnectionPool.getPreparedStatement("UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn(columnName) + "=? WHERE RESOURCEID=?");
            ps.setString(1, value);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);

            // Runs only after a successful update, marking argument UI elements of this resource
            // for refresh.
            DifferentialPollingUtil.updateUIElementsStatusForId(String.valueOf(resourceId), monitorType, null,
                    "ARGUMENT");

        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil[" + resourceId + "]::updateAMArgumentsTable()::Error while updating the column value for table ::" + tableName + ":: Reason ::" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Update the value of a column for the Resource Table
     *
     * @param resIds
     * @param columnName
     * @param valueToUpdate
     * @param isStringDataType - If the databse colum is of type to have
     * string(char/varchar/nvarchar etc) then pass this value as true. To
     * set the obtained value as a string<br>
     * The query updated will be like :
     * "update AM_ARGS_136 set "DOMAINNAME" = 'testDomainName' where RESOURCEID in(125,126,127)"
     * if put as false for the above example then the query will be
     * "update AM_ARGS_136 set "DOMAINNAME" = testDomainName where RESOURCEID in(125,126,127)"
     */
    public static void updateValueofArgsTableColumn(List<Long> resIds, String columnName, String valueToUpdate, boolean isStringDataType) {
        // Ids are grouped by resource type because each type has its own AM_ARGS_<baseId> table,
        // so one UPDATE runs per type. An empty list runs no query.
        Map<String, String> resTypevsIdMapping = new HashMap<String, String>();
        PreparedStatement ps = null;
        try {

            //Get the resource Types of the resource Ids to be updated
            for (Long resId : resIds) {
                String resType = DBUtil.getResourceType(resId.toString());
                StringBuilder resIdList = new StringBuilder();

                //Store the resIds as a comma seperate string for each res Type.
                if (!resTypevsIdMapping.isEmpty() && resTypevsIdMapping.containsKey(resType)) {
                    resIdList = new StringBuilder(resTypevsIdMapping.get(resType));
                }
                resIdList.append(resId).append(",");
                resTypevsIdMapping.put(resType, resIdList.toString());
            }
            for (Map.Entry<String, String> entity : resTypevsIdMapping.entrySet()) {
                String resType = entity.getKey();
                String resIdList = entity.getValue();
                // Every id was appended with a trailing comma, so the last one is always stripped
                // here.
                resIdList = resIdList.endsWith(",") ? resIdList.substring(0, resIdList.length() - 1) : resIdList;
                int resTypeId = getBaseId(resType);
                String[] resIdsArray = resIdList.split(",");
                String query = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn(columnName) + " = ? where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdsArray.length);
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    if (isStringDataType) {
                        ps.setString(1, String.valueOf(valueToUpdate));
                    } else {
                        setUnquotedValue(ps, 1, valueToUpdate);
                    }
                    for (int i = 0; i < resIdsArray.length; i++) {
                        // Parameter 1 is the value, so the ids are bound from index 2 onward.
                        ps.setLong((i + 2), Long.parseLong(resIdsArray[i].trim()));
                    }
                    ps.executeUpdate(); //Update the value of the column for the resIds which belong to the specific resType
                    AMLog.info("Updated the \"" + columnName + "\" value for " + resType + " for the resIds= " + resIdList);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    // Cleared so the outer finally does not close a statement that was already
                    // closed. A failure for one type still skips all later types.
                    ps = null;
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error while updating the column value for the resource. Column name= " + columnName + " . resIds= " + Arrays.toString(resIds.toArray()));
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static void setUnquotedValue(PreparedStatement ps, int index, String value) throws SQLException {
        // A null value and the text "null" in any case both bind SQL NULL. "true"/"false" bind a
        // boolean, "42" binds a long and "12.5" binds a BigDecimal.
        String v = value == null ? "null" : value.trim();
        if ("null".equalsIgnoreCase(v)) {
            ps.setNull(index, Types.NULL);
        } else if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
            ps.setBoolean(index, Boolean.parseBoolean(v));
        } else {
            try {
                ps.setLong(index, Long.parseLong(v));
            } catch (NumberFormatException e) {
                // Text that is not numeric makes BigDecimal throw NumberFormatException. That
                // escapes to the caller and stops the remaining resource types from being updated.
                ps.setBigDecimal(index, new BigDecimal(v));
            }
        }
    }

    public static int getValidAndLimitedPollInterval(int pollInterval)
    {
        int poll_interval = pollInterval;
        if (poll_interval > 0) {
            try {
                String pollIntervalInDays = DBUtil.getServerConfigValue("am.pollinterval.days.limit");
                if (pollIntervalInDays != null && !"".equals(pollIntervalInDays.trim())) {
                    pollIntervalInDays = pollIntervalInDays.trim();
                } else {
                    pollIntervalInDays = "3";
                }
                int pollLimitInDays = Integer.parseInt(pollIntervalInDays);
                // The limit is in seconds. With the default of 3 days a value above 259200 throws
                // here and is caught below, so an over-limit value falls back to 300 rather than
                // being clamped to the limit.
                if (poll_interval > (pollLimitInDays * 24 * 60 * 60)) {
                    throw new Exception("Poll value should not be more than " + pollIntervalInDays + " day(s) or " + (pollLimitInDays * 24 * 60) + " minutes.");
                }
            } catch (Exception e) {
                // A non-numeric config value also ends here and gives 300.
                AMLog.debug("Exception ouccurred: " + e.getMessage());
                poll_interval = 300;
            }
        } else {
            // Zero or negative intervals become 300 without reading the config.
            poll_interval = 300;
        }
        return poll_interval;
    }

    public static boolean isArgInsertedForResource() {
        return isArgInsertedForResource;
    }

    public static void updatePollIntervalToChildMonitors(HttpServletRequest request, String parentType, long pollInterval) {
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(parentType) && ConfMonitorConfiguration.getInstance().getChildType(parentType) != null) {
            ResultSet rs = null;
            PreparedStatement toUpdate = null, toGetResourceIds = null;
            String updateQuery = "", childMonQuery = "";
            try {

                ArrayList<String> childTypes = new ArrayList<>();
                // Child types are comma-separated in the configuration. The removals below are
                // exact, case-sensitive matches.
                childTypes.addAll(Arrays.asList(ConfMonitorConfiguration.getInstance().getChildType(parentType).split(",")));
                // These child types are left out of the poll interval update
                childTypes.remove("AzureDNSZone");
                childTypes.remove("AzurePrivateDNSZone");
                childTypes.remove("AmazonKeyManagementService");
                childTypes.remove("AmazonSecretsManager");
                childTypes.remove("AmazonVPC");
                childTypes.remove("AmazonElasticBlockStore");
                childTypes.remove("AWSHealthEvents");
                childTypes.remove("AWSTrustedAdvisor");
                childTypes.remove("AmazonECRPublicRepository");
                childTypes.remove("AmazonSecretsManagerRegional");
                childTypes.remove("AmazonCognitoIdentityPool");
                childMonQuery = "SELECT TYPE,RESOURCEID,DISPLAYNAME FROM  AM_ManagedObject WHERE TYPE " + DBQueryUtil.getInPreparedStmt(childTypes.size());
                toGetResourceIds = AMConnectionPool.getPreparedStatement(childMonQuery);
                for (int i = 0; i < childTypes.size(); i++) {
                    toGetResourceIds.setString(i + 1, childTypes.get(i));
                }
                rs = toGetResourceIds.executeQuery();
                StringBuffer resids = new StringBuffer();
                StringBuffer auditChild = new StringBuffer();
                while (rs.next()) {
                    String type = rs.getString("TYPE");
                    int resourceId = rs.getInt("RESOURCEID");
                    String displayName = rs.getString("DISPLAYNAME");
                    // Child types whose arguments include "allowEdit" keep their own poll interval
                    // and are neither updated nor audited.
                    if (!ConfMonitorConfiguration.getInstance().getArgumentNames(type).contains("allowEdit")) {
                        resids.append(resourceId).append(",");
                        auditChild.append(displayName + " (" + type + ", " + resourceId + ")" + ", ");
                    }
                }
                if (resids.length() > 0) {
                    // Built as literal text, not bound, because the same query string is passed to
                    // EnterpriseUtil.addUpdateQueryToFile. deleteCharAt drops the trailing comma,
                    // so ids 5 and 7 give "in (5,7)".
                    updateQuery = "UPDATE AM_ScriptArgs SET pollinterval=" + pollInterval + " WHERE resourceid in (" + resids.deleteCharAt(resids.length() - 1) + ")";
                    toUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
                    AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: UpdateQuery = " + updateQuery);
                    toUpdate.executeUpdate();
                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                    if (request != null && auditChild.length() > 0) {
                        AuditUtil auditUtil = new AuditUtil();
                        // Removes the comma of the trailing ", " and leaves the space, so "db1 (T,
                        // 5), " becomes "db1 (T, 5) ". This only runs when request is non-null, so
                        // calls without a request update but never audit.
                        auditUtil.addChangestoAudit(182, 0L, "am.auditlog.operation.update.pollinterval.child_Monitors", new String[]{auditChild.deleteCharAt(auditChild.length() - 2).toString()}, System.currentTimeMillis());
                    }
                } else {
                    AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: There is no child monitors present for this parent monitor :: " + parentType);
                }
            } catch (Exception e) {
                AMLog.debug("Exception occured: NewMonitorConf.updatePollIntervalToChildMonitors() -> Query: " + childMonQuery);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, toGetResourceIds);
                AMConnectionPool.closePreparedStatement(toUpdate);
            }
        }
    }

    public static boolean getShouldNotifyMonitorStatus() {
        return shouldNotifyMonitorStatus;
    }

    public static void setShouldNotifyMonitorStatus(boolean flag) {
        shouldNotifyMonitorStatus = flag;
    }

    /**
     * The global default, or "5" when none is set, is overridden by the fixed values below for the
     * listed types. Later checks win, but the types do not overlap.
     */
    public static String getValueForPollinterval_append(String type) {
        String pollinterval_append = null;
        if (DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            pollinterval_append = DBUtil.getGlobalConfigValue("am.default.pollinterval");
        } else {
            pollinterval_append = "5";
        }
        if ("WebsiteDefacementMonitor".equals(type)) {
            pollinterval_append = "60";
        }
        if ("WebpageAnalyzer".equals(type)) {
            pollinterval_append = "30";
        }
        if ("SSLCertificateMonitor".equals(type)) {
            pollinterval_append = "30";
        }
        if ("RESTAPISequence".equals(type)) {
            pollinterval_append = "15";
        }
        if ("BrandReputation".equals(type) || "RUM".equals(type) || "Heartbeat".equals(type)) {
            pollinterval_append = "1440";
        }
        return pollinterval_append;
    }

    /**
     * Returns the MAS id kept in the request when adding a windows related
     * monitor failed on the OS check, else an empty string.
     */
    public static String getMASIdIfOSCheckFailure(HttpServletRequest request, String resourceid, boolean isWindowsMonitorType) {
        String windowsAdditionFailedMAS = "";
        if (isWindowsMonitorType && "".equals(resourceid)) //only for a new windows related monitor
        {
            ArrayList discoverystatus = (ArrayList) request.getAttribute("discoverystatus");
            // Only a status list of exactly four entries whose second entry is "Failed" is
            // checked. The message is matched by containment of the localized text.
            if (discoverystatus != null && discoverystatus.size() == 4 && discoverystatus.get(1).equals("Failed")) {
                String discoveryMessage = (String) discoverystatus.get(2);
                if (discoveryMessage.contains(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"))) {
                    // Returns null, not an empty string, when the request has no
                    // addMonitorPerformedMASId attribute.
                    windowsAdditionFailedMAS = (String) request.getAttribute("addMonitorPerformedMASId");
                }
            }
        }
        return windowsAdditionFailedMAS;
    }

    /**
     * The method is used to check if the informix jar is present.
     *
     * @return true if the driver is loaded successfully.
     */
    public static boolean isInformixJarAvailable() {
        try {
            // Class.forName also initializes the driver class. Only Exception is caught, so
            // linkage errors still propagate.
            Class.forName("com.informix.jdbc.IfxDriver");
            return true;
        } catch (Exception e) {
            AMLog.info("AdminActions.isInformixJarAvailable() : Failed to load Informix JDBC driver.");
            e.printStackTrace();
            return false;
        }
    }

    public static void handleArgPropsForCredentialManager(Properties argProps) {
        if (argProps != null && argProps.size() > 0) {
            long credentialID = -1;
            try {
                if ("cm".equalsIgnoreCase(argProps.getProperty("CredentialDetails"))) {
                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = argProps.getProperty("cmValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        // A non-numeric id throws NumberFormatException, which is only logged, and
                        // argProps stay unchanged. A missing id leaves credentialID at -1.
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmTelnet".equalsIgnoreCase(argProps.getProperty("TelnetCredentialDetails"))) {

                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = argProps.getProperty("cmTelnetValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmSSH".equalsIgnoreCase(argProps.getProperty("SSHCredentialDetails")) && (StringUtils.isBlank(argProps.getProperty("cmWMIValue")) || "-1".equals(argProps.getProperty("cmWMIValue")))) {					
                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmSSHValue = argProps.getProperty("cmSSHValue");
                    if (cmSSHValue != null && !cmSSHValue.equals("")) {
                        credentialID = new Long(cmSSHValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    Properties credentialSelectedNameProperties = credUtil.getDetailsForACredential(cmSSHValue);
                    credentialSelectedNameProperties.getProperty("credentialName");
                    // For key-based SSH auth the private key is fetched and added, so it reaches
                    // argProps like any other credential field.
                    if (credentialSelectedProperties.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
                        credentialSelectedProperties.setProperty("privateKey", SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(credentialID));
                        credentialSelectedProperties.setProperty("sshPKAuthChecked", "checked");
                    }
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmWMI".equalsIgnoreCase(argProps.getProperty("WMICredentialDetails"))) {

                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = argProps.getProperty("cmWMIValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only keys already present in argsProps are overwritten, matched case-insensitively.
     * Credential keys with no matching argument are never added. stringPropertyNames returns a
     * snapshot, so setting values while looping over it is fine.
     */
    public static void convertCredArugumentsToConfXMLFormat(Properties credentialProps, Properties argsProps) {
        try {
            for (String argkey : argsProps.stringPropertyNames()) {
                for (String credentialKey : credentialProps.stringPropertyNames()) {
                    if (argkey.toLowerCase().equalsIgnoreCase(credentialKey)) {
                        argsProps.setProperty(argkey, credentialProps.getProperty(credentialKey));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller binds placeholder 1 to RESOURCEGROUP and the next lenOfResourceTypesArray
     * placeholders to the resource types, in that order. A null categoryLink throws
     * NullPointerException.
     */
    public static String getQueryForAddMonitorDropDown(int lenOfResourceTypesArray, String categoryLink) {

        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP,IMAGEPATH FROM AM_ManagedResourceType where RESOURCEGROUP=? and RESOURCETYPE");
        queryBuf.append(DBQueryUtil.getInPreparedStmt(lenOfResourceTypesArray));

        if (categoryLink.equals("APP")) {
            queryBuf.append(" and DISPLAYNAME NOT IN ('WebLogic Clusters')");
        } else if (categoryLink.equals("SER")) {
            queryBuf.append(" and RESOURCETYPE<>'RMI'");
        } else if (categoryLink.equals("CAM")) {
            queryBuf.append(" and RESOURCETYPE != 'directory'");
        }

        if (EnterpriseUtil.isAdminServer()) {
            // On the admin server, types whose AMCREATED is 'NO' are left out of the drop-down.
            queryBuf.append(" and RESOURCETYPE not in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO')");
        }
        queryBuf.append(" ORDER BY UPPER(" + "DISPLAYNAME" + ")");

        return queryBuf.toString();
    }

    /**
     * Adds only the keys missing from targetProps. Existing target values are never overwritten.
     */
    public static void compareAndAppendProps(Properties sourceProps, Properties targetProps) {
        try {
            for (String argkey : sourceProps.stringPropertyNames()) {
                if (!targetProps.containsKey(argkey)) {
                    targetProps.setProperty(argkey, sourceProps.getProperty(argkey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postAddHbmMonitorHandler(boolean generatekey, int resourceid) {

        try {
            // The new 32-character key is stored before the properties map is refreshed, so the
            // map picks up the stored key. The status-check thread is added whether or not a key
            // was generated.
            if (generatekey) {
                String monitorKey = AMSecurityUtil.getAlphaNumericValue(32);
                DBUtil.updateARGSColumnValue("Heartbeat", "authKey", monitorKey, resourceid, true);
                HeartbeatMonitorUtil.updateMonitorPropertiesMap(resourceid);
            }
            new HeartBeatStatusCheck().addHBMThread(resourceid);
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil :: postAddHbmMonitorHandler() :: Exception occurred while performing post action :: "
                    + resourceid + " :: Error message :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * The method is used to validate the input arguments.
     *
     * @param monType             - The monitor type.
     * @param argsasprops         - The arguments holding the database/instance name.
     * @return - The Properties object which specifies the error code and the error message.
     */
    public static Properties validateDBArgumentsForTestCredential(String monType, Properties argsasprops) {
        Properties authResult = new Properties();
        // The type is matched by lower-cased substring, and postgres/kingbase is checked first.
        // Any other type gets no regex and always passes.
        String type = monType.toLowerCase();
        String value = argsasprops.getProperty("instance");
        String regex = null;
        if (type.indexOf("postgres") != -1 || type.indexOf("kingbase") != -1) {
            // letters, digits, space and the listed printable special chars only
            value = argsasprops.getProperty("DBname");
            regex = "^[\\p{L}\\p{N}\\-\\.?,:'/\\\\+&<>%$#_\\[\\] \\^\\{\\}\\(\\)@!~*]{0,256}$";
        } else if (type.indexOf("sybase") != -1) {
            // starts with a letter or one of _@#, followed by letters, digits or _$@#
            regex = "^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$";
        } else if (type.indexOf("oracle") != -1) {
            // either 1 to 20 alphanumeric chars, or a letter followed by up to 256 of letters, digits or _$#.
            regex = "^([a-zA-Z0-9]{1,20}|[a-zA-Z][a-zA-Z0-9_$#.]{0,256})$";
        }
        // A null or empty name skips validation. An empty result means the arguments passed.
        if (regex != null && value != null && !value.isEmpty() && !SecurityUtil.matchPattern(value, regex)) {
            AMLog.debug("NewMonitorUtil :: validateDBArgumentsForTestCredential() :: Invalid database/instance name " + value + " for the monitor type " + monType);
            authResult.setProperty("authentication", "failed");
            authResult.setProperty("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.dbname"));
            return authResult;
        }
        return authResult;
    }

}
