package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnterpriseUtil {

    public static int RANGE = 10000000;
	public static boolean isAdminServer = false;
	public static long lastUpdateTimeOfAdminServer = -1;
	public static String adminHealthStatusMessage = "";
	public static Set<Integer> managedServerIDList = new HashSet<Integer>();

	public static void createSyncKeyForMas(String range){
		createSyncKeyForMas(range, null);
	}

	public static void createSyncKeyForMas(String range, String syncKey){
        ResultSet rs = null;
        PreparedStatement psQuery = null; 
        if(isAdminServer()){
            try{

                int serverId = getManagedServerIndex(Integer.parseInt(range));
		        String keyString = AMSecurityUtil.getAlphaNumericValue(32);

                if(syncKey != null){
				    keyString = syncKey;
				    DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted."+serverId, "true");
			    }

                psQuery= AMConnectionPool.getPreparedStatement("update AM_MAS_SERVER set SYNCKEY="+DBQueryUtil.encode("?")+ " where ALLOTED_GLOBAL_RANGE=?");
                psQuery.setString(1, keyString );
                psQuery.setLong(2,Long.parseLong(range));
                psQuery.executeUpdate();

			    Constants.setSyncKeyMap(serverId+"", keyString);


				DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.created."+serverId, "true");

				AMLog.debug("EnterpriseUtil : createSyncKeyForMas : Sync key created for managed server " +
						  range+ " in admin : "+	((keyString != null && keyString.length() > 10) ? (keyString.substring(0, 4)+"****") :  "****"));

            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(psQuery);                }
         }
	}

	public static boolean validateSysAdminEnterprise(String plainTextPassword)
	{
		boolean isValidated = false;
		try
		{
			String userName = "admin";
			Long userId = Long.valueOf(DBUtil.getUserID(userName));
			UserSessionHandler userSessionHandler = UserSessionHandler.getInstance();
			Properties lockOutInfo = userSessionHandler.fetchUserAccountLockoutInfo(userName,userId);
			if(lockOutInfo != null && "Locked".equals(lockOutInfo.getProperty("status", "Available"))) {
				return false;
			}
			
			isValidated = UserCreationUtil.authenticateUserPassword(userName, plainTextPassword);
			
			if(isValidated) {
				userSessionHandler.removeFailureCount(userName);
			}
			else
			{
				if(userSessionHandler.getAccLockEnabledStatus()) {
					int failureCount = userSessionHandler.updateLoginFailure(userName);
					int lockCount = userSessionHandler.getAccLockCountValue();		
					if(lockCount > 0 && failureCount >= lockCount) {
						userSessionHandler.lockAccount(String.valueOf(userId),userName);
					}
				}
			}
		}
		catch (Exception ex){
			AMLog.debug("EnterpriseUtil :: validateSysAdminEnterprise() :: Exception occurred while validating Probe admin user password. Error: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isValidated;
	}
	
	public static String populateSyncKeyCache(){
	    return populateSyncKeyCache(null);
	}

	public static String populateSyncKeyCache(String serverId)
	{
	    String result= null;
		if(isAdminServer())
		{
			ResultSet res = null;
            String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE),"+DBQueryUtil.decodeToString("SYNCKEY")+" AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY'"; 
            if(serverId != null){
                long range = Long.parseLong(serverId)*RANGE;
                masQuery = "select distinct(ALLOTED_GLOBAL_RANGE),"+DBQueryUtil.decodeToString("SYNCKEY")+" AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY' AND ALLOTED_GLOBAL_RANGE="+range; 
            } 
			try
			{
				res  = AMConnectionPool.executeQueryStmt(masQuery);
				while(res.next())
				{
					int allocatedRange = res.getInt("ALLOTED_GLOBAL_RANGE");
					String synckey = res.getString("SYNCKEY");
					Constants.setSyncKeyMap(""+EnterpriseUtil.getManagedServerIndex(allocatedRange), synckey);
				}
				
				AMLog.debug("EnterpriseUtil : synckeyMap populated successfully and its size is: "+Constants.getSyncKeyMap().size());

			}
			catch(Exception e){e.printStackTrace();}
			finally{
				AMConnectionPool.closeResultSet(res);
			}
		}
		return result;
	}
	
	
	public static String addUpdateQueryToFile(String queryWithParam,String[] value, String[] dataType){
	    String result = null;
        try {
            result = FormatQueryToJson(queryWithParam, value, dataType);
            addUpdateQueryToFile(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	    return result;

	}
	
	public static String FormatQueryToJson(String queryWithParam, String[] values, String[] dataType) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        try{
            json.put("queryParam", queryWithParam);           
            json.put("values", new JSONArray(values));
            json.put("dataType",Arrays.toString(dataType));
            
        }catch (Exception e ) {
            e.printStackTrace();
        }
        return json.toString();
    }
	
	public static void executeQueryUsingPreparedStatement(String line) {	
		formQueryFromJSONStringToQueryOrExecuteQuery(line, true);
    }
	
	// Either executes the JSON-encoded parameterised query or inlines its values into the query text
	public static String formQueryFromJSONStringToQueryOrExecuteQuery(String line,boolean isQueryNeedToExecute) {	
		String QueryWithParam ="";
        PreparedStatement ps = null;
        try {
            if(line.endsWith(";")){
                line = line.substring(0,line.length()-1);
            }
            JSONObject json = new JSONObject(line);
            QueryWithParam = json.getString("queryParam");
            String queryValueTemp1 = json.getString("values");
            String queryDataTypeTemp = json.getString("dataType");
            JSONArray queryValues = new JSONArray(queryValueTemp1);
            String[] queryDataType =  queryDataTypeTemp.substring(1,queryDataTypeTemp.length()-1).split(",");
            if (isQueryNeedToExecute) {
                ps = AMConnectionPool.getConnection().prepareStatement(QueryWithParam);
            }
            int index = 1;
            for(int i = 0; i<queryValues.length(); i++) {
            	String type = queryDataType[i].toLowerCase().trim();
            	String value = queryValues.getString(i).trim();
            	
				switch (type) {
				case "long":
					if (isQueryNeedToExecute) {
						ps.setLong(index++, Long.valueOf(value));
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", String.valueOf(Long.valueOf(value)));
					}
					break;
				case "int":
					if (isQueryNeedToExecute) {
						ps.setInt(index++, Integer.valueOf(value));
						
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", String.valueOf(Integer.valueOf(value)));
					}
					break;
				case "boolean":
					if (isQueryNeedToExecute) {
						ps.setBoolean(index++, Boolean.valueOf(value));
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement(toSqlStringLiteral(value)));
					}
					break;
				case "short":
					if (isQueryNeedToExecute) {
						ps.setShort(index++, Short.valueOf(value));
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", String.valueOf(Short.valueOf(value)));
					}
					break;
				case "bytes":
					if (isQueryNeedToExecute) {
						ps.setBytes(index++, value.getBytes());
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", value);
					}
					break;
				default:
					if (isQueryNeedToExecute) {
						ps.setString(index++, value);
					} else {
						QueryWithParam = QueryWithParam.replaceFirst("\\?", Matcher.quoteReplacement(toSqlStringLiteral(value)));
					}
					break;
				}
            	
            	
            }
            if (isQueryNeedToExecute) {
                ps.executeUpdate();
            }
            QueryWithParam+=";";
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebugExt("AAMSynchRP.postRequest(): Exception while processing formQueryFromJSONStringToQueryOrExecuteQuery: line :"+line+
               " isQueryNeedToExecute :"+isQueryNeedToExecute +" Exception "+ e.getMessage());
        }
        finally {
           if (isQueryNeedToExecute) {
               AMConnectionPool.closePreparedStatement(ps);
           }  
        }
		return QueryWithParam;
    }

    private static String toSqlStringLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    public static long getLastUpdateTimeOfAdminServer(){
     try{
            if(lastUpdateTimeOfAdminServer == -1 ){
                String valueFromDB = "";
                    valueFromDB = DBUtil.getGlobalConfigValue("ADMIN_LAST_UPDATE_TIME"); 
                    lastUpdateTimeOfAdminServer=  ( !"".equals(valueFromDB)? Long.parseLong(valueFromDB) : -1);
            }
        }catch (Exception e) {
                e.printStackTrace();
            }
        return lastUpdateTimeOfAdminServer;
    }

    public static void setlastUpdateTimeOfAdminServer(){
        try{
            	long lastUpdateTime = new Date().getTime();
                DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_LAST_UPDATE_TIME", String.valueOf(lastUpdateTime));
                lastUpdateTimeOfAdminServer = lastUpdateTime;
            }
        catch (Exception e) {
                e.printStackTrace();
            }

    }
    

    public static String getAdminHealthStatusMessage(){
       	if(adminHealthStatusMessage == "" ){
       	    adminHealthStatusMessage = DBUtil.getGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE");
       	}
       	return adminHealthStatusMessage;
    }

    public static void setAdminHealthStatusMessage(String adminHealthStatus){
        try{
                DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE",adminHealthStatus);
		        adminHealthStatusMessage = adminHealthStatus;
		        AMLog.logSyncDebugExt("setAdminHealthStatusMessage " + adminHealthStatusMessage);
        }
        catch (Exception e) {
		        e.printStackTrace();
		}
    }

    public static void sendMail(String managedServerHostName, long lastUpdateTime, 
    		int statusOfProbe, int lostDays, int pendingDays, String formattedDate) {
		AMLog.logSyncDebugExt("AdminServerHealthChecker Sending mail for "+ managedServerHostName
				+" constants.EMAIL_ADDRESS "+Constants.EMAIL_ADDRESS+ " Constants.ADMIN_EMAIL_ADDRESS "+ Constants.ADMIN_EMAIL_ADDRESS);
		try{
	
		    if(!SecurityUtil.isValid(Constants.EMAIL_ADDRESS)){
		        Constants.EMAIL_ADDRESS =  DBUtil.getGlobalConfigValue("GlobalEMailAddress");
		    }
		
		    if(!SecurityUtil.isValid(Constants.ADMIN_EMAIL_ADDRESS) )
		    {
		        Constants.initAdminEmailID();
		    }
		
		    if(!"".equals(Constants.EMAIL_ADDRESS) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured"))
		    {
                String toMail = Constants.ADMIN_EMAIL_ADDRESS;
                String contactPerson = Constants.ADMIN_EMAIL_ADDRESS; 
		        if(!SecurityUtil.isValid(toMail)){
		            AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail : admin email id is empty hence setting the mail server mail id as  toMail");
		            toMail = Constants.EMAIL_ADDRESS;
		            contactPerson = Constants.EMAIL_ADDRESS;
		        }
		        String fromMail = Constants.EMAIL_ADDRESS;
		        String mailSubject, mailMessage;
		        switch (statusOfProbe) 
			    {
				case 3 :
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.first.trouble.day",
							new String[] { formattedDate, String.valueOf(pendingDays)});
					mailMessage = constructMailMessage(3, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", 
									new String[] {String.valueOf(pendingDays)}), 
							mailMessage, managedServerHostName, lostDays);
					break;
				case 5 :					
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.trouble.twelve.day",
							new String[] { formattedDate, String.valueOf(pendingDays)});
					mailMessage = constructMailMessage(5, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", 
									new String[] {String.valueOf(pendingDays)}), 
							mailMessage, managedServerHostName, lostDays);
					break;
				default :
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.finalday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.finalday",
							new String[] { String.valueOf(7)});
					mailMessage = constructMailMessage(7, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.critical"), 
							mailMessage, managedServerHostName, lostDays);
			    }

		        SmtpEMailer mailer = null;
				AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail intiated : fromMail "+fromMail+" toMail "+toMail+ " mailSubject "+ mailSubject);
				mailer = new SmtpEMailer(fromMail, toMail, toMail, mailSubject);                       
				mailer.setModule("Probe Server Lost Notification");        
				mailer.sendMessage("", null, true, mailMessage, 0, null); 

		    }	
		}catch(Exception e)
		{
			e.printStackTrace();
		}

    }

    public static void shutDownServer(long days){
		try	{
			AMLog.logSyncDebugExt("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			AuditUtil auditUtil = new AuditUtil();
			String auditMessage = "am.communicationlost.audit.shutdown.message";
			String[] params = new String[] {String.valueOf(days)}; 
			auditUtil.addChangestoAudit(250, 0l, auditMessage, params, System.currentTimeMillis());
			AMErrorPage.writeShutdownInfoAction("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			SystemUtil.cout.println("Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			openErrorHtml();
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
    }
    
    public static void notifyAlerts(int severity, String mailSubject, String mailMessage) {
		Boolean notificationStatus = false;
		List<String> userRoles ;
		InAppNotificationCode notificationCode;
		try{
			 userRoles = new ArrayList<>();
		     String title = mailSubject ;
		     String content = mailMessage ;
		     String url = getAdminServerOriginForCAS();
		     String imagePath = "/images/console_warning.gif";
		     if(severity != 3 ){
		    	 imagePath = "/images/console_cricitical.gif";
		     }
	         userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			 notificationCode = InAppNotificationCode.ADMIN_SERVER_HEALTH_STATUS;
			 InAppNotificationDetails centralHealthStatusNotification = new InAppNotificationDetails();
			 centralHealthStatusNotification.setTitle(title);
		     centralHealthStatusNotification.setContent(content);
		     centralHealthStatusNotification.setUrl(url);
		     centralHealthStatusNotification.setImagePath(imagePath);
			 notificationStatus = InAppNotificationService.notifyAPM(notificationCode, 
					  InAppNotificationUtil.InAppNotificationTemplate.BASIC,InAppNotificationUtil.InAppNotificationCategory.GENERAL, 
					  centralHealthStatusNotification, userRoles, 0l);
		 } catch ( Exception e )
		 {
		 	e.printStackTrace();
		 }
    }

    public static String constructMailMessage(int severity, String mailSubject, String message,  String managedServerHostName,
    		int lostDays){
    	String finalContent = "";
    	String htmlTpl = null;
    	String severityMsg = "Warning";
    	try{
			htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuswarning.html");

			if(severity != 3 )
			{
				severityMsg = "Critical";
				htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuscritical.html");
			}

			String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", 
					FormatUtil.getString("am.communicationlost.mail.table.header.healthstatus", 
							new String[] {"<a href=\""+getAdminServerOriginForCAS() +"\">"+getAdminServerHost()+"</a>", String.valueOf(lostDays)}));

			String probeNameHeader = FormatUtil.findReplace(topheading, "~probeNameHeader~", 
					FormatUtil.getString("am.webclient.managedserver.name"));
			String ProbeName = FormatUtil.findReplace(probeNameHeader, "~ProbeName~", getAMServerProperties().getProperty("am.appmanager.hostname") );

			String probeSubjectHeader = FormatUtil.findReplace(ProbeName, "~probeSubjectHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.alert"));
			String probeSubject = FormatUtil.findReplace(probeSubjectHeader, "~probeSubject~", mailSubject);
			
			String probeSeverityHeader = FormatUtil.findReplace(probeSubject, "~probeSeverityHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.severity"));
			String probeSeverity = FormatUtil.findReplace(probeSeverityHeader, "~probeSeverity~", severityMsg);
			
			String probeMessageHeader = FormatUtil.findReplace(probeSeverity, "~probeMessageHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.message"));
			String probeMessage = FormatUtil.findReplace(probeMessageHeader, "~probeMessage~", message);
			
			String probeMessageTimeHeader = FormatUtil.findReplace(probeMessage, "~probeMessageTimeHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.creationtime"));
			SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			String probeMessageTime = FormatUtil.findReplace(probeMessageTimeHeader, "~probeMessageTime~", 
					df2.format(new Date()));
			
			String automatedMessage = FormatUtil.findReplace(probeMessageTime, "~automatedMessage~", 
					FormatUtil.getString("am.communicationlost.mail.automatedmail.message.probe"));
			
			String probeUrl = FormatUtil.findReplace(automatedMessage, "~probeUrl~", getApmUrl());
			finalContent = FormatUtil.findReplace(probeUrl, "~productName~", managedServerHostName);

	 	} catch ( Exception e ) {
	 		e.printStackTrace();
	 	}
	 	return finalContent;
    }

    public static Set<Integer> getManagedServerIDList() {
    	return managedServerIDList;
    }

    public static void setManagedServerIDList(Set<Integer> managedServerIDList) {
    	EnterpriseUtil.managedServerIDList = managedServerIDList;
    }
   
    public static boolean isAdminHavingManagedServers()
    {
    	if(managedServerIDList.isEmpty())
    	{
    		cacheManagedServerIDList();
    	}
    	return managedServerIDList.size()>0;
    }
    
 	public static void cacheManagedServerIDList(){
 		ResultSet res = null;
         String masCountQuery = "SELECT ID FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'";
         try 
         {
         res = AMConnectionPool.executeQueryStmt(masCountQuery);
         while(res.next()) 
         {
	         managedServerIDList.add(res.getInt("ID"));
         }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         } 
         finally
         {
	         AMConnectionPool.closeResultSet(res);
         }
         AMLog.logSyncDebugExt("cacheManagedServerIDList : "+managedServerIDList.toString());
    }
}
