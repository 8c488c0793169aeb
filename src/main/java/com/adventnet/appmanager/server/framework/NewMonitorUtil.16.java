package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * Helpers for detecting duplicate monitors and for inspecting the per-type AM_ARGS_<typeid>
 * argument tables.
 */
public class NewMonitorUtil {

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
}
