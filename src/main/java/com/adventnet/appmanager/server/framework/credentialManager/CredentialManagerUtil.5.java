package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CredentialManagerUtil{

	public static void updateArgumentsforResource(HttpServletRequest request, ArrayList args, int resourceid,String montype,Properties credProps){
		boolean fromShowCredPage = (request == null)? true: false;
		ArrayList args_name = (ArrayList)args.get(0);
		ArrayList args_type = (ArrayList)args.get(1);
		String toset="",tosetinAdmin="";
		int baseid=-1;
		String adminDBType = DBQueryUtil.getAdminDBType();
		boolean isAdminMssql = DBQueryUtil.isMssql();
		boolean isAdminMysql = DBQueryUtil.isMysql();
		boolean queryMonitor = false;
		AMLog.debug("CredentialManagerUtil::updateArgumentsforResource"
				+" AAM:"+EnterpriseUtil.isAdminServer()+", MAS:"+EnterpriseUtil.isManagedServer()
				+", AAM dbType:"+adminDBType+", dbType:"+DBQueryUtil.getDBType()
				+", montype:"+montype+", resourceid:"+resourceid+", fromShowCredPage:"+fromShowCredPage);
		ArrayList<String> data = new ArrayList<String>();
		baseid = NewMonitorUtil.getBaseId(montype);

		if(Constants.CREDENTIAL_DB_TYPES.contains(montype)) {
			String type = DBUtil.getResourceType(String.valueOf(resourceid));
			if(!montype.equals(type) && ("QueryMonitor").equals(type)) {
				baseid = NewMonitorUtil.getBaseId("QueryMonitor");
				queryMonitor = true;
			}
		}

		for(int i=0; i<args_name.size(); i++) {
			String argumentName = (String)args_name.get(i); //Can be case-sensitive
			if(!credProps.containsKey(argumentName)){
				continue;
			}
			if(queryMonitor && ("authType".equals(argumentName) || "timeout".equals(argumentName))) {
				continue;
			}
			String caseSensitiveColumnName = wrapCaseSensitiveColumn(argumentName, DBQueryUtil.getDBType());
			if(args_type.get(i).toString().equals("7")) {
				String actualPwdFromReq = "";
				if(fromShowCredPage) {
					data.add(credProps.getProperty(argumentName));
				}else {
					actualPwdFromReq = request != null ? request.getParameter(argumentName) : "";
					if(actualPwdFromReq == null || actualPwdFromReq.equals("")) continue;
					actualPwdFromReq = FormatUtil.decodeSplCharacters(actualPwdFromReq);
					data.add(actualPwdFromReq);
				}
				toset = toset+caseSensitiveColumnName+" = "+DBQueryUtil.encode("?")+" ,";
			} else {
				String temp = "";
				if("cmValue".equalsIgnoreCase(argumentName)) {
					if(!fromShowCredPage && request.getParameter(argumentName) == null) { //No value in the request: use the selected credential ID
						temp = request.getParameter("credentialID");
					} else if(!fromShowCredPage && request.getParameter(argumentName) != null) {
						temp = request.getParameter(argumentName);
						temp = FormatUtil.decodeSplCharacters(temp);
					} else {
						temp = credProps.getProperty(argumentName, "");
					}
				} else if(fromShowCredPage) {
						temp = credProps.getProperty(argumentName, "");
				} else {
					temp = request.getParameter(argumentName) != null ? request.getParameter(argumentName) : "";
					temp = FormatUtil.decodeSplCharacters(temp); //Decode special characters
				}
				toset = toset+caseSensitiveColumnName+"= ? ,";
				data.add(temp);
				String tempInAdmin = temp;
				tempInAdmin = (adminDBType.equals("mssql")) ? StrUtil.findReplace(tempInAdmin , "\\", "\\\\") : tempInAdmin;
				if(tempInAdmin.indexOf("'") != -1){
					tempInAdmin = DBQueryUtil.addEscapeSequence(tempInAdmin);
				}
				tosetinAdmin = tosetinAdmin +wrapCaseSensitiveColumn(argumentName, adminDBType)+ " = '"+tempInAdmin+"',";
			}
		}
		toset = toset.substring(0, toset.length()-1);
		tosetinAdmin = tosetinAdmin.substring(0, tosetinAdmin.length()-1);

		PreparedStatement ps = null;
		try {
			String query = "update AM_ARGS_"+baseid+" set "+toset+" where resourceid= ?";
			if(queryMonitor) {
				query = replaceColumnNames(query);
			}
			
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Query] ==> " + FormatUtil.hideSensitiveData(query));
			ps = AMConnectionPool.getPreparedStatement(query);
			int n = 0;
			for (n = 0; n < data.size(); n++) {
				String value = data.get(n);
				ps.setString(n+1, value);
			}
			ps.setInt(data.size()+1, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
			
			String admin_query = "update AM_ARGS_"+baseid+" set "+tosetinAdmin+" where resourceid="+resourceid;
			if(queryMonitor) {
				 admin_query = replaceColumnNames(admin_query);
			}
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Admin Query] ==> " + FormatUtil.hideSensitiveData(admin_query));
			if(EnterpriseUtil.isManagedServer()){						
				EnterpriseUtil.addUpdateQueryToFile(admin_query);				
			}
		}catch (Exception exc) {
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Error] ==> " + exc.getMessage());
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static String replaceColumnNames(String query) {
		query = query.replaceAll("(?i)\\busername\\b", "Username");
		query = query.replaceAll("(?i)\\bpassword\\b", "Password");
		query = query.replaceAll("(?i)\\buseSSL\\b", "SSLEnabled");
		query = query.replaceAll("(?i)\\bencryption\\b", "SSLEnabled");
		query = query.replaceAll("(?i)\\bDatabase\\b", "Database Name");
		query = query.replaceAll("(?i)\\bDBname\\b", "Database Name");
		query = query.replaceAll("(?i)\\bdbUser\\b", "Username");
		query = query.replaceAll("(?i)\\bdbPassword\\b", "Password");
		query = query.replaceAll("(?i)\\binstance\\b", "Database Name");
	    query = query.replaceAll("(?i)\\bhost\\b", "HostName");
	    query = query.replaceAll("(?i)\\bport\\b", "Port");
	    
		return query;
	}
	
	public static String wrapCaseSensitiveColumn(String coulumnName,String dbType) {
			coulumnName = AMSecurityUtil.matchColumnNamePattern(coulumnName); //To prevent sql injection
			if(dbType.equalsIgnoreCase("mysql")) {
				coulumnName = "`"+coulumnName+"`";
			}
			else if(dbType.equalsIgnoreCase("mssql")) {
				coulumnName = "["+coulumnName+"]";
			}
			else {
				coulumnName = "\""+coulumnName+"\"";
			}
			return coulumnName;
	}

	public HashMap populateClassMap(){
		HashMap populateClassMap = new HashMap();

		populateClassMap.put("MYSQLDB:3306", "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection");
		populateClassMap.put("SYBASEDB:5000","com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection"); 
		populateClassMap.put("DB2:50000","com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection");
		populateClassMap.put("MSSQLDB:1433","com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection");
		populateClassMap.put("ORACLEDB:1521","com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection");
		populateClassMap.put("APACHE:80", "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection");

		populateClassMap.put("JBoss:8080", "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
		populateClassMap.put("WEBLOGIC:7001","com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
		populateClassMap.put("JDK1.5:1099","com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection");
		populateClassMap.put(".Net:9080","com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection");

		return populateClassMap;
	}

	public Properties getHostProperties(String resoureID,long credentialID) {
		Properties prop = new Properties();
		ResultSet rs=null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select *,HostDetails.username as CLIUserName,"+DBQueryUtil.decode("HostDetails.password")+"as HOST_PASSWORD" +
					", AM_HOSTINFO.username as SNMPUserName,AM_HOSTEVENTLOGSTATUS.status as EventLogStatus,"+
					"AM_HOSTINFO.TIMEOUT AS TIMEOUT,"+DBQueryUtil.decodeToString("AM_HOSTINFO.SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, "+
					DBQueryUtil.decodeBytes("AM_HOSTINFO.AUTHPASSWORD")+" AS AUTHPASSWORDSTRING, "+DBQueryUtil.decodeBytes("AM_HOSTINFO.PRIVPASSWORD")+" AS PRIVPASSWORDSTRING, AM_HOSTINFO.ISKERBEROS AS KERBEROS_STATUS "+
					" from AM_ManagedObject left join HostDetails on AM_ManagedObject.resourcename=HostDetails.resourcename left join AM_HOSTINFO on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid "
					+"left join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename"
					+" left join AM_HOSTEVENTLOGSTATUS on AM_HOSTINFO.resourceid=AM_HOSTEVENTLOGSTATUS.RESOURCEID"
					+" where AM_ManagedObject.resourceid=?");
			ps.setLong(1, Long.parseLong(resoureID));
			rs = ps.executeQuery();
			if(rs.next()){
				String displayName  = rs.getString("DISPLAYNAME");
				String hostName = rs.getString("RESOURCENAME");
				String password = rs.getString("HOST_PASSWORD");
				String mode = rs.getString("MODE") != null?rs.getString("MODE").trim():"NoMode";
				String type = rs.getString("TYPE");
				int pollInterval = rs.getInt("POLLINTERVAL");
				int telnetSSHPort = rs.getInt("TELNETPORT");
				String timeout = rs.getString("TIMEOUT");
				boolean isAgentMonitoring = rs.getInt("ISAGENT") ==1?true:false;

				prop.setProperty("DisplayName",displayName);
				prop.setProperty("DISPLAYNAME",displayName);
				prop.setProperty("pollinterval",""+pollInterval/60);
				prop.setProperty("host",hostName);
				prop.setProperty("os",type);
				prop.setProperty("mode",mode);
				prop.setProperty("MODE",mode);
				prop.setProperty("id",resoureID);
				prop.setProperty("password",password);
				prop.setProperty("server_agent",String.valueOf(isAgentMonitoring));

				if("TELNET".equalsIgnoreCase(mode)){

					if(credentialID != -1 ){
						String cmValue = credentialID+"";
						prop.setProperty("TelnetCredentialDetails","cmTelnet");
						prop.setProperty("cmTelnetValue",cmValue);
					}
					else {

						String cliUserName = rs.getString("CLIUserName"); 
						String commandPrompt = rs.getString("PROMPT");  

						prop.setProperty("TelnetCredentialDetails","nocmTelnet");
						prop.setProperty("username",cliUserName);
						prop.setProperty("prompt",commandPrompt);
					}

					prop.setProperty("snmptelnetport", ""+telnetSSHPort);
					prop.setProperty("TELNETPORT", ""+telnetSSHPort);

					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "40";
					}
					prop.setProperty("timeout",timeout);


				}
				else if("WMI".equalsIgnoreCase(mode)){
					int eventLogStatus = rs.getInt("EventLogStatus");
					boolean kerberosStatusValue = rs.getBoolean("KERBEROS_STATUS");
					String eventLogStatusValue = (eventLogStatus == 1) ? "true" : "false";

					if(credentialID != -1 ){
						prop.setProperty("WMICredentialDetails","cmWMI");
						prop.setProperty("cmWMIValue",credentialID+"");
					}
					else {
						String wmiUserName = rs.getString("CLIUserName");
						prop.setProperty("WMICredentialDetails","nocmWMI");
						prop.setProperty("username",wmiUserName);
					}

					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "300";
					}
					prop.setProperty("timeout",timeout);
					prop.setProperty("eventlog_status",eventLogStatusValue);
					prop.setProperty("kerberos_status", kerberosStatusValue+"");
				}
				else if("SSH".equalsIgnoreCase(mode)){
					if(credentialID != -1 ){
						prop.setProperty("SSHCredentialDetails","cmSSH");
						prop.setProperty("cmSSHValue",credentialID+"");
					}
					else {
						String cliUserName = rs.getString("CLIUserName"); 
						String commandPrompt = rs.getString("PROMPT");

						prop.setProperty("SSHCredentialDetails","nocmSSH");
						prop.setProperty("username",cliUserName);
						prop.setProperty("prompt",commandPrompt);

						String pkAuth = rs.getString("SNMPCOMMUNITYSTRING");

						if("keyBasedAuth".equalsIgnoreCase(pkAuth)){
							prop.setProperty("sshPKAuth","Yes");
							prop.setProperty("description","");
						}
					}
					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "40";
					}
					prop.setProperty("timeout",timeout);
					prop.setProperty("snmptelnetport", ""+telnetSSHPort);
					prop.setProperty("TELNETPORT", ""+telnetSSHPort);

				}

				else if("SNMP".equalsIgnoreCase(mode)){
					prop.setProperty("snmpPort",""+rs.getInt("SNMPPORT"));

					if(credentialID == -1 ){			//monitor with no credential mgr
						prop.setProperty("SNMPCredentialDetails","nocmSNMP");

						String version = rs.getString("SNMPVERSION");
						if(!version.equalsIgnoreCase("v3")){ 
							prop.setProperty("snmpVersionValue","v1v2");
							prop.setProperty("snmpCommunityString",rs.getString("SNMPCOMMUNITYSTRING"));
						}else{
							prop.setProperty("snmpVersionValue","v3");
							prop.setProperty("snmpUserName",rs.getString("SNMPUserName"));
							prop.setProperty("snmpContextName",rs.getString("CONTEXTNAME"));

							String snmpSecurityLevel = rs.getString("SECURITYLEVEL");
							prop.setProperty("snmpSecurityLevel",snmpSecurityLevel);
							if("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel) || "AUTHNOPRIV".equalsIgnoreCase(snmpSecurityLevel)){
								prop.setProperty("snmpAuthProtocol",rs.getString("AUTHPROTOCOL"));
															
								if(DBQueryUtil.isPgsql()) {
									if(rs.getBytes("AUTHPASSWORDSTRING") != null) {
										prop.setProperty("snmpAuthPassword",new String(rs.getBytes("AUTHPASSWORDSTRING")));
									}
								}else {
									prop.setProperty("snmpAuthPassword",rs.getString("AUTHPASSWORDSTRING"));
								}
							}
							if("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel)){
								try{
									prop.setProperty("snmpPrivProtocol", rs.getString("PRIVPROTOCOL"));
								}catch(Exception e){
									e.printStackTrace();
								}
								if(DBQueryUtil.isPgsql()) {
									if(rs.getBytes("PRIVPASSWORDSTRING") != null) {
										prop.setProperty("snmpPrivPassword",new String(rs.getBytes("PRIVPASSWORDSTRING")));
									}
								}else {
									prop.setProperty("snmpPrivPassword",rs.getString("PRIVPASSWORDSTRING"));
								}
							}
						}
						if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") ||  timeout.trim().equals("-1")){
							timeout = "5";
						}
						prop.setProperty("timeout",timeout);
					}
					else{
						prop.setProperty("SNMPCredentialDetails","cmSNMP");
						prop.setProperty("cmSNMPValue",credentialID+"");
						prop.setProperty("timeout",timeout);
					}
				}

				else if(mode.equalsIgnoreCase("nomode")){
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return prop;
	}
	public String getCredentialTypeFromCredentialID(String credentialID) {
		String credentialType = "";
		ResultSet rs =null;
		PreparedStatement preparedStatement=null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement("select TYPE from CREDENTIALMANAGER where CREDENTIALID=?");
			preparedStatement.setLong(1, Long.parseLong(credentialID));
			rs = preparedStatement.executeQuery();
			if(rs.next()){
				credentialType =  rs.getString("TYPE");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return credentialType;
	}	
	public Properties getDetailsForACredential(String credentialID) {
		ResultSet rs=null;
		Properties prop = new Properties();
		long credID = Long.parseLong(credentialID);
		String credentialName = "";
		String credentialType ="";
		boolean isFromOPM = false;
		try{
			String query = "select * from CREDENTIALMANAGER where credentialid="+credID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				credentialName = rs.getString("name");
				credentialType = rs.getString("type");
				isFromOPM = rs.getBoolean("ISFROMOPM");
			}
			prop.setProperty("credentialName",credentialName);
			prop.setProperty("credentialType",credentialType);
			prop.setProperty("isFromOPM",String.valueOf(isFromOPM));
			prop.setProperty("credentialTypeToDisplay",FormatUtil.getString(credentialType));
		}catch(Exception ex){ex.printStackTrace();}finally{AMConnectionPool.closeStatement(rs);}
		return prop;
	}


}
