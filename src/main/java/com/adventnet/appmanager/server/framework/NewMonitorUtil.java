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

}
