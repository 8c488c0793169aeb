/*
 * Provides the static helpers behind self-diagnostics. A lazily built singleton reads the database
 * settings file and opens one JDBC connection, kept in a static field. A timer task runs a small
 * query over that connection every hour. The config methods read AM_DIAGNOSTIC_CONF and
 * AM_DIAG_PROPS rows into Properties and DiagnosticsConf objects over that connection, so
 * getInstance or getConnection must run first. Other helpers validate input, map state codes to
 * images, localized labels and elapsed-time text, and email self-monitoring errors using SMTP
 * settings loaded through the application's pooled connection when the singleton is first built.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements DiagnosticsConstants so that ALL_BUILD_TYPES, ALL_DB_TYPES, CLEARED_STATES and
 * DISCARDED_STATES can be used here without qualification.
 */
public class SelfDiagnosticUtil implements DiagnosticsConstants
{
	private static Logger logger = Logger.getLogger("SelfDiagnosticUtil");
	/**
	 * Filled by loadDBDetails from the database params file; createConnection uses the driver,
	 * user and password from these fields.
	 */
	private static String dbuserName, dbPassword, dbUrl, drivername, dataBasePort, apmDBName, dbType, databasename;
	public static final String USERDIRECTORY = System.getProperty("user.dir");
	private static Vector<DiagnosticsData> diagnosticDataVector = null;
	private static String separator = File.separator;
	public static String dbParamsfile = "conf" + separator + "database_params.conf";
	/**
	 * The single diagnostics connection shared by all static query methods; replaced by
	 * createConnection whenever getInstance finds it null or closed.
	 */
	private static Connection conn = null;
	/**
	 * The same Vector object is handed to the keep-alive task, so connections added or removed
	 * here change what that task pings.
	 */
	private Vector<Connection> conVect = new Vector<Connection>();
	private APMDiagDBConnectionMaintainer connMaintainer = null;
	private static SelfDiagnosticUtil diagUtil = null;
	/**
	 * Mail body template, built once when the singleton is created; reportSelfMonitoringError
	 * copies it and fills in placeholders on each call.
	 */
	private static String htmlMessage = "";
	/**
	 * Stays empty when the mail server is not configured, and reportSelfMonitoringError treats an
	 * empty map as "mail not configured".
	 */
	private static Properties smtpProps = new Properties();
	public static String adminEmailid = null;
	private static String fromAddr = null;
	
	/**
	 * Creates the singleton, its mail settings and its template only once. On every call it checks
	 * the static connection and rebuilds it when it is null, closed, or the check itself throws.
	 */
	public static SelfDiagnosticUtil getInstance()
	{
		if(diagUtil == null)
		{
			diagUtil = new SelfDiagnosticUtil();
			diagUtil.initMailProps();
			htmlMessage = diagUtil.getHTMLMailTpl();
		}
		boolean refreshConnection = false;
		try
		{
			if(conn == null || conn.isClosed())
			{
				refreshConnection = true;
			}
		}
		catch(Exception e)
		{
			refreshConnection = true;
			e.printStackTrace();
		}
		if(refreshConnection)
		{
			// The maintainer and its Timer are created on the first refresh only, and later
			// refreshes reuse the same hourly keep-alive task.
			diagUtil.initConnectionRefresher();
			try
			{
				// Must run before createConnection, which loads the driver class and logs in with
				// the fields set here. A failure is only printed, so createConnection still runs
				// with whatever values those fields hold.
				diagUtil.loadDBDetails();
			}
			catch(Exception e)
			{                            
				e.printStackTrace();
			}
			diagUtil.createConnection();
		}
		return diagUtil;
		
	}
	public void loadDBDetails() throws Exception
	{
		DBParamsParser parser = null;
		try 
		{
			parser = DBParamsParser.getInstance(new File(dbParamsfile));
			drivername = parser.getDriverName();
			dbuserName = parser.getUserName();
			dbPassword = parser.getPassword();
			databasename = parser.getDatabaseName();
			dbUrl = parser.getURL();
			String tempDBURL = dbUrl;
			try
			{
				// Errors in this URL parsing, such as a URL without the ';' or '?' that the cuts
				// expect, are caught below, so dbType is still set afterwards.
				if(dbUrl != null)
				{
					if(databasename.equalsIgnoreCase("MSSQL"))
					{
						if(dbUrl.indexOf("jdbc:jtds:sqlserver") != -1)
						{
							tempDBURL = tempDBURL.substring(0, tempDBURL.indexOf(";"));
							dataBasePort = tempDBURL.substring(tempDBURL.lastIndexOf(":")+1, tempDBURL.lastIndexOf("/"));
							apmDBName = tempDBURL.substring(tempDBURL.lastIndexOf("/")+1);
						}
						else if(dbUrl.indexOf("jdbc:sqlserver") != -1)
						{
							dataBasePort = tempDBURL.substring(tempDBURL.lastIndexOf(":")+1, tempDBURL.indexOf(";"));
							tempDBURL = tempDBURL.substring(tempDBURL.indexOf("databaseName=")+13);
							apmDBName = tempDBURL.substring(0, tempDBURL.indexOf(";"));							
						}
					}
					else 
					{
						if(dbUrl.indexOf("jdbc:postgresql") != -1)
						{
							tempDBURL = tempDBURL.substring(0, tempDBURL.indexOf("?"));
							dataBasePort = tempDBURL.substring(tempDBURL.lastIndexOf(":")+1, tempDBURL.lastIndexOf("/"));
							apmDBName = tempDBURL.substring(tempDBURL.lastIndexOf("/")+1);
						}						
					}
					AMLog.debug("dbUrl : "+dbUrl);
					AMLog.debug("apmDBName : "+apmDBName);

					dbUrl = dbUrl.trim();
					AMLog.debug("dbuserName : "+dbuserName); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AMLog.debug("drivername : "+drivername);
			// dbType comes from the configured database name, not from the URL. A null name throws
			// here, and the outer catch turns that into a DiagnosticsException.
			if(databasename.equalsIgnoreCase("MSSQL"))
			{
				dbType ="MSSQL";
			}
			else if(databasename.equalsIgnoreCase("POSTGRES"))
			{
				dbType ="POSTGRES";
			}
			else
			{
				dbType = "UNKNOWN_DATABASE";
				AMLog.debug("Database Type is parsed as Unknown, no proper database detected from database-params.conf. Please check the connection url given");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DiagnosticsException("DiagonisticUtil: Exception while accessing/processing file : " + dbParamsfile);
		}
	}
	public static String getApmDBName()
	{
		return apmDBName;
	}
	
	/**
	 * Returns the shared connection and rebuilds it through getInstance first when needed. It can
	 * still return null if opening the connection failed.
	 */
	public static Connection getConnection()
	{
		boolean refreshConnection = false;
		try
		{
			if(conn == null || conn.isClosed())
			{
				refreshConnection = true;
			}
		}
		catch(Exception e)
		{
			refreshConnection = true;
			e.printStackTrace();
		}
		
		if(refreshConnection)
		{
			getInstance();
		}
		
		return conn;
	}
	
	/**
	 * Uses the static conn directly, so a connection must already exist. If conn is null, the call
	 * at the debug line throws a NullPointerException that is not an SQLException, so it leaves
	 * this method.
	 */
	public static ArrayList<DiagnosticsConf> getAllDiagConfObjects() throws Exception
	{
		ArrayList<DiagnosticsConf> diagConfList = new ArrayList<DiagnosticsConf>();
		Statement stmt =null;
		ResultSet rs = null;
		try
		{			
			StringBuilder query = new StringBuilder();
			query.append("SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF WHERE ISMANAGED='true' AND ");
			// The filter condition is built by DiagnosticsAPIUtil and appended as SQL text after
			// the ISMANAGED test.
			query.append(DiagnosticsAPIUtil.diagnosticsFilterQueryCondition());
			
			AMLog.debug("[SelfMonitoring]conn isClosed : "+conn.isClosed());
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query.toString());
			while(rs.next())
			{
				String diagConfName = rs.getString("DIAGONISTICNAME"); 
				DiagnosticsConf diagConfObj = getDiagConfObject(diagConfName);
				// Names whose configuration cannot be built come back as null and are left out of
				// the list.
				if(diagConfObj != null)
				{
					diagConfList.add(diagConfObj);
				}
			}
			if(diagConfList.isEmpty())
			{
				AMLog.debug("[Self Monitoring] :: No diagnostics enabled for current server and DB config");
			}
			AMConnectionPool.closeStatement(rs);
		} 
		catch (SQLException e) 
		{
			// On an SQLException the rows collected so far are still returned.
			e.printStackTrace();
		} 
		finally
		{
			try
			{
				// The result set is closed here only when a statement was created, which is always
				// the case once rs is set.
				if(stmt !=null)
				{
					stmt.close();
					if(rs!=null)
					{
						rs.close();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return diagConfList;
	}
	
	/**
	 * Any exception while loading the row or building DiagnosticsConf is printed, and null is
	 * returned.
	 */
	public static DiagnosticsConf getDiagConfObject(String diagName)
	{
		DiagnosticsConf diagConfObj = null;
		try
		{
			Properties diagProps = getPropertiesFromDB(diagName);
			diagConfObj = new DiagnosticsConf(diagProps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return diagConfObj;
	}
	
	/**
	 * This builds a Properties object from one AM_DIAGNOSTIC_CONF row, with keys in lower-case
	 * column names. It returns null when no row matches the name. SERVERTYPES and DBTYPES become
	 * lists, and "ALL" expands to the full constant list. Integer-typed columns are stored as
	 * Integer, and everything else that is not NULL is stored as String.
	 */
	public static Properties getPropertiesFromDB(String diagName) 
	{
		Properties diagProps = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		try 
		{
			String query = "SELECT * FROM AM_DIAGNOSTIC_CONF WHERE DIAGONISTICNAME=?";
			// Also relies on the static conn being open; SQL errors are printed and the method
			// returns whatever diagProps holds by then.
			ps = conn.prepareStatement(query);
			ps.setString(1,diagName);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = null;
			rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			int j,diagnosticID=0;
			// Only the first matching row is read, and diagnosticID stays 0 when no row matches,
			// which also skips the second query.
			if(rs.next())	
			{
				diagnosticID = rs.getInt("DIAGNOSTICID");
				diagProps = new Properties();
				for (j = 1; j <= numberOfColumns; j++) {
					// Keys are lower-cased, so the SERVERTYPES and DBTYPES checks below must
					// compare ignoring case.
					String colName = rsmd.getColumnName(j).toLowerCase();
					String colType = rsmd.getColumnTypeName(j);
					String colValue = rs.getString(j);
					if("SERVERTYPES".equalsIgnoreCase(colName)){
						if(ValidationUtil.isValid(colValue)){
							if(colValue.equalsIgnoreCase("ALL"))
							{
								// Because these values are Lists, Integers and Booleans, not
								// Strings, callers must read them with get();
								// Properties.getProperty returns null for non-String values.
								diagProps.put(colName, Arrays.asList(ALL_BUILD_TYPES));
							}
							else
							{
								// Split on ',' with no trimming, so "A, B" gives "A" and " B".
								String[] buildTypes = colValue.split(",");
								diagProps.put(colName, Arrays.asList(buildTypes));
							}
						}
					}else if("DBTYPES".equalsIgnoreCase(colName)){
						if(ValidationUtil.isValid(colValue)){
							
							if(colValue.equalsIgnoreCase("ALL"))
							{
								diagProps.put(colName, Arrays.asList(ALL_DB_TYPES));
							}
							else
							{
								String[] dbTypes = colValue.split(",");
								diagProps.put(colName, Arrays.asList(dbTypes));
							}
						}
					}else if(colType.equalsIgnoreCase("ISMANAGED")){
						diagProps.put(colName.toLowerCase(), rs.getBoolean(j));
					}else if(colType.equalsIgnoreCase("ISENABLED")){	
						diagProps.put(colName.toLowerCase(), rs.getBoolean(j));
					}else if(colType.toLowerCase().contains("int")){
						diagProps.put(colName.toLowerCase(), rs.getInt(j));
					}else if(colValue != null){
						diagProps.put(colName.toLowerCase(), rs.getString(j));
					}
					
				}
			}
			if(diagnosticID != 0)
			{
				try
				{
					String query1 = "SELECT NAME, VALUE FROM AM_DIAG_PROPS WHERE DIAGNOSTICID=?";
					ps1 = conn.prepareStatement(query1);
					ps1.setInt(1,diagnosticID);
					rs1 = ps1.executeQuery();
					
					Map<String, String> diagnosticProps = new HashMap<String, String>();
					while(rs1.next())	
					{
						// Extra name/value settings for this diagnostic; a repeated NAME keeps the
						// value of the last row read.
						diagnosticProps.put(rs1.getString("NAME"), rs1.getString("VALUE"));
					}
					// The "diagnosticprops" key is added only when at least one extra property
					// exists.
					if(!diagnosticProps.isEmpty())
					{
						diagProps.put("diagnosticprops", diagnosticProps);
					}
					if(rs1!=null)
					{
						AMConnectionPool.closeStatement(rs1);
					}
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (SQLException e1) {
			e1.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				try 
				{
					rs.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			if(ps!=null)
			{
				try 
				{
					ps.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			if(rs1!=null)
			{
				try 
				{
					rs1.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			if(ps1!=null)
			{
				try 
				{
					ps1.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return diagProps;
	}
	
	/**
	 * Returns the fixed string "1" whatever dbType was parsed.
	 */
	public static String getDBType()
	{
		return "1"; 
		
	}
	
	/**
	 * Reads the URL again from the params file under user.dir, closes any previous connection and
	 * removes it from the shared vector, then opens a new connection and adds it so the keep-alive
	 * task pings it. Errors are printed, which leaves conn as it was before the call, or unchanged
	 * if the old one was already closed.
	 */
	private void createConnection()
	{
		try 
		{
	
				AMLog.debug("dbUrl " + dbUrl);
				AMLog.debug("dbuserName " + dbuserName);
				Class.forName(drivername);
				String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
				
				DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
				dbUrl = dbpp.getURL();
				if(conn != null)
				{
					conVect.removeElement(conn);
					try { conn.close(); } catch (SQLException se) { }
				}
				conn = DriverManager.getConnection(dbUrl,dbuserName,dbPassword);
				conVect.addElement(conn);
                
				
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}
	
	/**
	 * Spaces are removed only from the stored name: "Disk Usage" is stored as "DiskUsage", while
	 * parentName falls back to the unchanged "Disk Usage". A null createdTime leaves the object's
	 * default time in place.
	 */
	public static DiagnosticsData constructDiagData(String name,String msg,String desc,int state,Long createdTime, String parentName, String solution) throws Exception
	{
		DiagnosticsData diagData = new DiagnosticsData();
		diagData.setDiagnosticName(name.replace(" ", ""));
		diagData.setDescription(desc);
		diagData.setMessage(msg);
		diagData.setState(state);
		diagData.setSolution(solution);
		if (parentName != null) 
		{
			diagData.setParentName(parentName);
		} 
		else 
		{ 
			diagData.setParentName(name);
		}
		if(createdTime != null)
		{
			diagData.setCreatedTime(createdTime);
		}
		return diagData;
	}
	/**
	 * Each call replaces the static vector with a new one-element vector; vectors returned by
	 * earlier calls keep their own contents.
	 */
	public static Vector<DiagnosticsData> constructDiagDataArray(String diagnosticName, String msg,String desc,int state,Long createdTime, String parentName, String solution) throws Exception
	{
		diagnosticDataVector = new Vector<DiagnosticsData>();
		if(parentName == null)
		{
			parentName = diagnosticName;
		}
		diagnosticDataVector.add(constructDiagData(diagnosticName, msg, desc, state, createdTime, parentName,solution));
		return diagnosticDataVector;
	}
	/**
	 * True only for a parseable long greater than zero: "42" gives true, while "0", "-3", "abc"
	 * and null give false. Parse failures print a stack trace.
	 */
	public static boolean longValidate(String longString)
	{
		boolean toReturn = false;
		try
		{
			long longValue = Long.parseLong(longString);
			toReturn=(longValue>0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 
		return toReturn;
	}
	/**
	 * Accepts only integer text from "1" to "5" inclusive; anything else, including unparseable
	 * text, gives false.
	 */
	public static boolean stateValidate(String state)
	{
		boolean toReturn = false;
		try
		{
			int stateValue = Integer.parseInt(state);
			toReturn = (stateValue>=1 && stateValue<=5);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return toReturn;
	}
	public static boolean stringValidate(String string)
	{
        return (string!=null && !(string.trim().equals("")));
	}
	
	public static boolean isUserPermitted(HttpServletRequest request) throws Exception 
	{
		boolean toret=true;
		
			String isIT360Admin  =  (String)request.getSession().getAttribute("isIT360Admin");
			if(isIT360Admin!=null && "true".equals(isIT360Admin))
			{
				toret=true;
			}
			else
			{
				toret=false;
			}

		return toret;
	}
	
	/**
	 * Only states 1 to 5 can be reported as cleared, because stateValidate runs first; the state
	 * must then appear in CLEARED_STATES.
	 */
	public static boolean isClearedState(int state)
	{
		boolean toReturn = false;
		if(stateValidate(Integer.toString(state)))
		{
			for(int clearedState : CLEARED_STATES)
			{
				if(state == clearedState)
				{
					toReturn = true;
					break;
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Same rule as isClearedState, checked against DISCARDED_STATES.
	 */
	public static boolean isDiscardedState(int state)
	{
		boolean toReturn = false;
		if(stateValidate(Integer.toString(state)))
		{
			for(int clearedState : DISCARDED_STATES)
			{
				if(state == clearedState)
				{
					toReturn = true;
					break;
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns "" for an id that is blank or not a positive long. For "42" the link ends with
	 * "ALERT_ID=42".
	 */
	public static String getAlertDetailUtl(String alertId)
	{
		String toReturn = "";
		if(stringValidate(alertId) && longValidate(alertId))
		{
			toReturn = new StringBuffer("/DiagAlertAction.do?method=getAlertHistory&ALERT_ID=").append(alertId).toString();
		}
		return toReturn;
	}
	/**
	 * 1, 4, 5 and 8 are matched first, so the discarded test can only match 2 or 3, since
	 * isDiscardedState accepts only 1 to 5. Any other code keeps the unknown image.
	 */
	public static String getStatusImage(int status) 
	{
		String stateImage = "/it360/images/diagnostics/diagno-unknown.png";
		if(status == 1)
		{
			stateImage = "/it360/images/diagnostics/diagno-critical.png";
                    
                }
		else if(status == 4)
		{
			stateImage = "/it360/images/diagnostics/diagno-warning.png";
                    
                }
		else if(status == 5)
		{
			stateImage = "/it360/images/diagnostics/diagno-clear.png";
                    
                }
		else if(status == 8)
		{
			stateImage = "/it360/images/diagnostics/annotation-icon.png";
                    
                }
		else if(isDiscardedState(status))
		{
			stateImage = "/it360/images/diagnostics/diagno-discard.png";
                    
                }
		return stateImage;
	}
	/**
	 * Uses the same code-to-state mapping as getStatusImage, but returns localized label text.
	 */
	public static String getStatusDescription(int status) 
	{
		String toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.unknown");
		if(status == 1)
                {
                    toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.error");
                    
                }
		else if(status == 4)
                {
                    toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.warn");
                    
                }
		else if(status == 5)
                {
                    toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.clear");
                    
                }
		else if(status == 8)
                {
                    toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.commented");
                }
		else if(isDiscardedState(status))
                {
                    toReturn =FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.discard");
                }
		return toReturn;
	}
	/**
	 * Turns milliseconds into localized "... ago" text, with level controlling how many finer
	 * units are added. For 90061000 ms at level 3: 90061 s gives 1 day, 1 hour, 1 min and 1 s, so
	 * the result is "1 Day 1 hrs 1 mins ago" with localized words.
	 */
	public static String viewableFormat(long time,int level)	
	{
		if(level<0 || level >3)           
		level=1;
		String format="";
		time=time/1000;
	
		long totalMins=time/60;      	
		long avaSecs=time%60;          	
	
		long totalHours=totalMins/60;      
		long avaMins=totalMins%60;         
	
		long totalDays=totalHours/24;     
		long avaHours=totalHours%24;    
	
		// "Day" is used for 0 and 1 day, and the plural key for 2 or more.
		if(totalDays<2)
		format=totalDays+" "+FormatUtil.getString("Day") ;   
		else
		format=totalDays+" "+FormatUtil.getString("am.webclient.sla.label.days.txt") ;
		if(level>1)
		{
			  format=format+" "+avaHours+" "+FormatUtil.getString("am.webclient.report.hrs") ;         
		   if(level>2)
		   {
		   format=format+" "+avaMins+" "+FormatUtil.getString("am.webclient.report.mins") ;
		 
		 if(level>3)
		 {
		 format=format+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs") ; 
		}
	  }
	
	}
	// Under a day the text restarts from hours; for 125000 ms at level 1 this gives 0 hours, so
	// the text becomes "2 mins".
	if(totalDays==0){
	if(avaHours==0){
		  format=avaMins+" "+FormatUtil.getString("am.webclient.report.mins") ;                  //total hours=0
		   if(level>1)
		   {
		   format=format+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs") ;
		   }
	}
	
		else
		{
		 format=avaHours+" "+FormatUtil.getString("am.webclient.report.hrs") ;             //day=0
		 
		 if(level>1)
		 {
				format=format+" "+avaMins+" "+FormatUtil.getString("am.webclient.report.mins") ;
			 if(level>2)
			 {
				    format=format+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs") ;  
			 }
		}
		}
		
	}
	// Under an hour the text is rebuilt again, showing seconds alone when there are no whole
	// minutes, e.g. 40000 ms gives "40 secs".
	if(totalHours==0)
		{
			
			if(avaMins==0)
			{
				  format=avaSecs+" "+FormatUtil.getString("am.webclient.report.secs") ;       
			}                //total mins=0
			else
			{
			 format=avaMins+" "+FormatUtil.getString("am.webclient.report.mins") ;                         //total hours=0	
			 if(level>1)
			 format=format+" "+avaSecs+" "+FormatUtil.getString("am.webclient.report.secs") ;
			}
	}  
		format=format+" "+FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.ago");
		return format;
	}	
	/**
	 * The path is relative to the process working directory. When the file cannot be read, the
	 * plain-text default is used, and header replacement is not applied to it.
	 */
	private String getHTMLMailTpl()
	{
		try{
			String htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
			htmlTpl = replaceStdHeaders(htmlTpl);
			return htmlTpl;
		}catch(IOException io){
			AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
			return getDefaultMailTpl();
		}
	}
	private String  getDefaultMailTpl()
	{
		String defaultInfo = "\n *************************************************\n " ;
        defaultInfo += "This alert is generated from Applications Manager running at http://~host~:~port~";
        defaultInfo += "\n   Details of entities that invoked the action \n\n";
        defaultInfo += "     Message               : ~message~ \n";
        defaultInfo += "     Root Cause            : ~rootcause~ \n";
        defaultInfo += "     Additional information: ~userinfo~ \n";
		return defaultInfo;
	}
	/**
	 * Replaces each header placeholder in turn, and uses the rebranded product name only when the
	 * OEM flag "isRebranded" is the string "true". ~mytable~ is replaced with a single space.
	 */
	private String replaceStdHeaders(String htmlMess)
	{
		String topheading = null;
		if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			 topheading= FormatUtil.findReplace(htmlMess,"~topheading~",FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text",new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
		}
		else
		{
			 topheading= FormatUtil.findReplace(htmlMess,"~topheading~",FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text",new String[] {OEMUtil.getOEMString("product.name")}));
		}
		String reasonHead = FormatUtil.findReplace(topheading,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		String rcHead = FormatUtil.findReplace(reasonHead,"~msg~",FormatUtil.getString("am.webclient.messages"));
		String addInfoHead = FormatUtil.findReplace(rcHead,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		String reportHead = FormatUtil.findReplace(addInfoHead,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		String myTablehead  = FormatUtil.findReplace(reportHead,"~mytable~"," ");
		String productname = null;
		if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			productname  = FormatUtil.findReplace(myTablehead,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
		}
		else
		{
			productname = FormatUtil.findReplace(myTablehead,"~product name~",OEMUtil.getOEMString("product.name"));
		}
		return productname;
	}
	/**
	 * Runs through AMConnectionPool, not the diagnostics connection. If the mailserverconfigured
	 * flag is missing or not "true" it returns early, leaving smtpProps, adminEmailid and fromAddr
	 * unset; the finally block still closes the result set. If the flag check itself throws,
	 * loading continues.
	 */
	private void initMailProps()
	{
		String checkMailConfig = "select value from AM_GLOBALCONFIG where NAME='mailserverconfigured'";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(checkMailConfig);
			if(rs.next())
			{
				String mailConfigured = rs.getString(1);
				if("true".equalsIgnoreCase(mailConfigured))
				{
					//mail server configured
				}
				else
				{
					AMLog.debug("SelfDiagnosticUtil : Mail server is not configured ");
					return;
				}
			}
			else
			{
				AMLog.debug("SelfDiagnosticUtil : Mail server is not configured ");
				return;
			}
		}
		catch(Exception exc)
		{
			AMLog.fatal("SelfDiagnosticUtil : Unable to check mail server configuration" ,exc);
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		String protocol = "SMTP";
		String authType = "Basic";
		String oAuthProvider = null;
		String connectionURL = null;
		// Reads only the settings row with ID 1; the password column is passed through
		// DBQueryUtil.decodeBytes inside the query.
		String query = "select HOST,PORT,USERNAME,"+ DBQueryUtil.decodeBytes("PASSWORD")+",TLSEnabled ,SSLEnabled,PROTOCOL,AUTHTYPE,CONNECTURL,OAUTH_PROVIDERID from AM_MAILSETTINGS where ID=1";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
                    if(rs.next()){
   			    String serverAddr = rs.getString(1);
			    int serverPort = rs.getInt(2);
			    String username =rs.getString(3);
			    String password =rs.getString(4);
			    boolean tlsAuthEnabled =rs.getBoolean(5);
			    boolean sslAuthEnabled =rs.getBoolean(6);
			    protocol =rs.getString(7);
				authType =rs.getString(8);
				connectionURL =rs.getString(9);
				oAuthProvider =rs.getString(10);
				
				smtpProps.put("protocol", protocol);
				smtpProps.put("authType", authType);
			    
				// For SMTP, host and port are always set, and login settings are added only when
				// both username and password are non-empty; otherwise auth is set to "false".
				// Other protocols store only the connection URL and OAuth provider.
				if("SMTP".equals(protocol))
				{
					if("OAuth".equals(authType))
					{
						smtpProps.put("oAuthProviderID",oAuthProvider);
						smtpProps.put("mail.smtp.tlsauth",Boolean.toString(tlsAuthEnabled));
						smtpProps.put("mail.smtp.starttls.enable", "false");
						smtpProps.put("mail.smtp.sslauth",Boolean.toString(sslAuthEnabled));
					}
					
					smtpProps.put("mail.smtp.host",serverAddr);
					smtpProps.put("mail.smtp.port",""+serverPort);
					
			     if(username!=null && !"".equals(username) && password!=null && !"".equals(password)){
			       smtpProps.put("mail.smtp.username", username);
			       smtpProps.put("mail.smtp.password", password);
			       smtpProps.put("mail.smtp.auth","true");
			       smtpProps.put("mail.smtp.tlsauth",Boolean.toString(tlsAuthEnabled));
			       smtpProps.put("mail.smtp.starttls.enable", "false");
			       smtpProps.put("mail.smtp.sslauth",Boolean.toString(sslAuthEnabled));
		               }
		             else{
			      smtpProps.put("mail.smtp.username", "");
			      smtpProps.put("mail.smtp.password", "");
			      smtpProps.put("mail.smtp.auth","false");
			        }
				}
				else
				{
					smtpProps.put("connectionURL", connectionURL);
					smtpProps.put("oAuthProviderID",oAuthProvider);
				}
		             }
			AMConnectionPool.closeStatement(rs);
		}catch(Exception exc){
			exc.printStackTrace();
		}

		query = "select EMAILID from AM_UserPasswordTable where USERNAME='admin'";
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			String eMailId = null;
			if(rs.next())
			{
				// adminEmailid changes only when the admin row has a non-null address; fromAddr
				// takes the GlobalEMailAddress value as read, which may be null.
				eMailId = rs.getString(1);
				if(eMailId != null)
				{
					adminEmailid = eMailId;
				}
			}
			AMConnectionPool.closeStatement(rs);
			String globalMail = "select VALUE from AM_GLOBALCONFIG where NAME like 'GlobalEMailAddress'";
			rs=AMConnectionPool.executeQueryStmt(globalMail);
			if(rs.next()) 
				fromAddr = rs.getString(1);
				
			}catch(Exception exc){
				exc.printStackTrace();
			AMLog.fatal("RepairFatalError : Exception while trying to get admin Emailid "+exc);
		}finally{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		

	}
	/**
	 * Returns without sending when no mail settings can be loaded, or when no admin address exists
	 * and Constants.EMAIL_ADDRESS is empty. Failures are logged rather than thrown.
	 */
	public static void reportSelfMonitoringError(String subject, String message, String rootcause)
	{
		String portNumber,hostName,htmlMess;
		htmlMess = htmlMessage;
		int mailformat = 0;
		try{
			
			if(smtpProps == null || smtpProps.size() == 0)
			{
				// getInstance may build the singleton, which loads mail settings itself, and
				// initMailProps then runs again here.
				getInstance().initMailProps();
				if(smtpProps == null || smtpProps.size() == 0)
				{
					AMLog.debug("reportSelfMonitoringError : Mail server is not configured ");
					return;
				}
			}
			
			if(adminEmailid == null)
			{
				if("".equals(Constants.EMAIL_ADDRESS)){
					AMLog.fatal("reportSelfMonitoringError : Failed to get the admin email id  ");
					return;
				}
				adminEmailid = Constants.EMAIL_ADDRESS;
			}
			if(fromAddr == null)
			{
				// The sender falls back to Constants.EMAIL_ADDRESS, or to the admin address when
				// that constant is empty.
				if(!"".equals(Constants.EMAIL_ADDRESS))
				{
					fromAddr = Constants.EMAIL_ADDRESS;
				}
				else
				{
				fromAddr = adminEmailid;
				}
			}
			if(htmlMess!=null)
			{   
				portNumber = System.getProperty("webserver.port");
				hostName ="localhost";
				String protocol = "http";
				// A webserver.port of "0" switches the link to https and ssl.port. If
				// webserver.port is unset, the null port throws here, the outer catch logs it, and
				// no mail is sent.
				if(portNumber.equals("0")){
					protocol = "https";
					portNumber = System.getProperty("ssl.port");
				}
				try{
					hostName=InetAddress.getLocalHost().getHostName();
				}catch(Exception e)
				{
					e.printStackTrace();
				}

				// Fills the copied template's placeholders from the message, root cause, host
				// name, protocol and port; the shared template itself is not changed.
				String messagefilled = FormatUtil.findReplace(htmlMess,"~rootcause~",message);
				messagefilled = FormatUtil.findReplace(messagefilled,"~userinfo~",rootcause);
				String hostFilled = FormatUtil.findReplace(messagefilled,"~host~",hostName);
				String protocolFilled = FormatUtil.findReplace(hostFilled,"~protocol~",protocol);
				String portFilled = FormatUtil.findReplace(protocolFilled,"~port~",portNumber);
				htmlMess = portFilled;
			}
			SmtpEMailer mailer = new SmtpEMailer(fromAddr, adminEmailid, "", subject);
			mailer.setModule("Self Monitoring Alert Notification");
			mailer.sendMessage(message, null, true,htmlMess,mailformat,null);
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.fatal("reportSelfMonitoringError : Unable to send mail for fatal error ",exc);
		}
	}
	/**
	 * On the first call the maintainer runs one keep-alive pass on the shared vector right away and
	 * then schedules itself hourly on a new Timer; later calls do nothing. The scheduler reference
	 * sch is not used.
	 */
	private void initConnectionRefresher()
	{
		if(connMaintainer != null)	return;
		String queryStr = "select id from Event where id = 1";
		Scheduler sch = NmsUtil.scheduler;
		connMaintainer = new APMDiagDBConnectionMaintainer(conVect, new Timer(), queryStr);
		connMaintainer.run();
	}
	/**
	 * Matches by substring in the order listed, so JVMMEMORYUSAGE must be tested before
	 * MEMORYUSAGE, which it contains. The match is case-sensitive, and null or unmatched names are
	 * returned unchanged.
	 */
	public static String getDiagnosticName(String diagnosticName)
	{
		String properDiagName=diagnosticName;
		if(diagnosticName!=null && diagnosticName.indexOf("DBSTATUS")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.db.connectivity");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("DBLOGSIZE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.db.logsize");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("DBFILESIZE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.db.filesize");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("CPUUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.server.cpuusage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("DISKIOUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.server.diskiousage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("DISKUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.server.diskusage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("JVMMEMORYUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.jvm.memoryusage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("MEMORYUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.server.memoryusage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("POLLINGSTOPS")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.apm.pollingstops");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("POLLINGDELAY")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.apm.pollingdelay");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("SYNCINGDELAY")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.apm.syncingdelay");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("JVMTHREADBLOCKED")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.jvm.threadblock");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("IDOUTOFRANGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.idoutofrange");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("PORTUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.portusage");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("SYSREQRESOURCE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.sysreqresource");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("DCEXCEEDPOLLINT")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.dcexceedpollint");
		}
		else if(diagnosticName!=null && diagnosticName.indexOf("CHILDMOUSAGE")!=-1)
		{
			properDiagName=FormatUtil.getString("am.webclient.diagnostic.name.childmousage");
		}
		return properDiagName;
	}
	
	/**
	 * Inner TimerTask that keeps the diagnostics connections in use by running a small query on
	 * each of them once per run.
	 */
	class APMDiagDBConnectionMaintainer extends TimerTask
	{
		private Vector<Connection> conVect;
		Timer sch=null;
		/**
		 * One hour in milliseconds; it is both the delay before the first scheduled run and the
		 * period between runs.
		 */
		long refreshInterval=3600000;
		// a TimerTask can be scheduled only once
		private boolean scheduled = false;

		public APMDiagDBConnectionMaintainer(){}

		public APMDiagDBConnectionMaintainer(Vector<Connection> conVect, Timer sch, String queryStr)
		{
			this.conVect	=	conVect;
			this.sch		=	sch;
			sqlstr			=	queryStr;
		}

		/**
		 * When no vector was supplied (no-argument constructor), it returns before scheduling.
		 * Otherwise it pings, then on the first run schedules itself at a fixed rate starting one
		 * interval from now.
		 */
		public void run()
		{
			try 
			{
				if(conVect==null)	return;
				doDummyQuery(conVect);
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(!scheduled)
			{
				scheduled = true;
				Date d =new Date();
				d=new Date(d.getTime()+refreshInterval);
				sch.scheduleAtFixedRate(this, d, refreshInterval);
			}
		}

		/**
		 * Field initializers run before the constructor body, so the query passed to the
		 * three-argument constructor replaces this default.
		 */
		private String sqlstr="select id from Event where id = 1";//take some dummy query for executing

		/**
		 * Each connection gets its own statement; a failing query is printed and the loop moves
		 * on, and the statement is closed in finally.
		 */
		private void doDummyQuery(Vector<Connection> conVect)
		{
			AMLog.debug("doDummyQuery For Refresh conn"+sqlstr);
			Enumeration<Connection> e = conVect.elements();
			while(e.hasMoreElements())
			{
				Statement stmt =null;
				try{
						stmt = (e.nextElement()).createStatement();
						stmt.execute(sqlstr);
				   }   
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
				finally
				{
					try
					{
						if(stmt != null) stmt.close();
					}
					catch(SQLException s)
					{
					}
				}
		   }
	   }
	}
}
