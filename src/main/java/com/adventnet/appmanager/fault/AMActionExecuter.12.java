package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.sms.SMSUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import com.me.apm.fault.actions.util.ActionsUtil;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

/**
 * Runs the SMS notification actions, through an HTTP gateway or a connected modem, and records one
 * triggered-action entry per attempt.
 */
public class AMActionExecuter
{
    
    /**
     * Sends an alert message through the configured SMS gateway. Success or failure goes into
     * result under "success" and "message", and every recipient's outcome is recorded against the
     * action history.
     */
    private static Hashtable<String,String> sendGateWaySMS(int actionID,String shortmsg,Hashtable result,int alertId, Properties actionExecution)
    {
    	// The passed properties become defaults, not copied entries, so setProperty here never
    	// changes the caller's object while lookups still fall back to it.
    	Properties actionExecutionDetails = new Properties(actionExecution);
        final HashMap smsGateWaySettings = new HashMap();
        final List<Properties> actionDetails = new ArrayList<Properties>();
        new SMSUtil();
        long id=0;
        String mobileNo = "";
        String message = " ";
        String method="GET";
        String url = "";
        String params = "";
        String requestHeader = ""; 
        String sslEnabled = "true";
        String payLoadType = "F";
        int timeout = 300;
        String isEncode="F";
        String authType = "NA";
        String userName = "", passWord = "", successRes = "", failureRes = "";
        String oauthProvider = "", provider = "";
        boolean isIndividualAPI = false;
        ResultSet res = null;
        ResultSet res1 = null;
        PreparedStatement ps = null;
        String columnType = "text";
        boolean appendmessage = true;
        if(DBQueryUtil.isMssql()){
        	columnType = "NVARCHAR";
        }
        final String query = "SELECT MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE FROM AM_SMSGATEWAYACTION WHERE ID="+actionID;
        try{
           res1 = AMConnectionPool.executeQueryStmt(query);
           if(res1.next())
           {
                mobileNo = res1.getString(1);
                message = res1.getString(2);
                provider = res1.getString(3);
                // Only the value 1 enables appending. When no row matches, appending stays on.
                appendmessage = res1.getInt(4) == 1;
           }
           actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
   		   actionExecutionDetails.setProperty("MESSAGE", message);
   		   actionExecutionDetails.setProperty("FROMADDRESS", "");
           // This entry sits at index 0 of actionDetails, and the multi-recipient branch below
           // relies on that.
           actionDetails.add(actionExecutionDetails);
        }
        catch(final Exception ee)
        {
            ee.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(res1);
        }
        
        final String query1 = "SELECT METHOD,"+DBQueryUtil.decodeToString("URL", columnType)+" AS URL,"+DBQueryUtil.decodeToString("PARAMS", columnType)+" AS PARAMS," +DBQueryUtil.decodeToString("REQUESTHEADER")+" AS REQUESTHEADER,"
        		+ "SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,USERNAME,"+DBQueryUtil.decode("PASSWORD")+"AS PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER,INDIVIDUALAPICALL from AM_SMSGATEWAY WHERE PROVIDER = ?";

        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, provider);
            res = ps.executeQuery();
            if(res.next())
            {
                method=res.getString("METHOD");
                url=res.getString("URL");
                params=res.getString("PARAMS");
                requestHeader = res.getString("REQUESTHEADER");
                sslEnabled = res.getString("SSLENABLED");
                payLoadType = res.getString("PAYLOADTYPE");
                timeout = res.getInt("TIMEOUT");
                isEncode = res.getString("ISENCODE");
                authType = res.getString("AUTHTYPE");
                userName= res.getString("USERNAME");              
                passWord= res.getString("PASSWORD"); 
                successRes = res.getString("SUCCESSRES");
                failureRes = res.getString("FAILURERES");
                oauthProvider = res.getString("OAUTHPROVIDER"); 
                isIndividualAPI = res.getBoolean("INDIVIDUALAPICALL");
            }
        }
        catch(final Exception ee)
        {
            ee.printStackTrace();
            AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
            result.put("success", "failed");
            result.put("message", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
            actionExecutionDetails.setProperty("STATUS", "false");
    		actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
            return result;
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(res, ps);
        }
       
        // Keeps the timeout within 1..300. Zero, negative or larger values all become 300.
        if(timeout <= 0 || timeout > 300){
        	timeout = 300;
        }
        final HashMap headersMap = new HashMap();
        final HashMap paramsMap = new HashMap();
        if(result.get("replacevalues") != null)
        {
            // Dollar tags are replaced before shortmsg is prepended, so tags inside shortmsg stay
            // as written.
            message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
        }
        if(shortmsg != null && appendmessage){
            message = shortmsg+"\n"+message;
        }
        // Only POST with payload type J gets JSON escaping, so the message can sit inside a string
        // literal of the template.
        if("POST".equals(method) && "J".equals(payLoadType))
        {
        	message = StringEscapeUtils.escapeJson(message);
        }
        message = StringEscapeUtils.unescapeHtml4(message);
        String urlPath = "";
        // Drops one trailing "_DEL_" (5 characters): "A:1_DEL_B:2_DEL_" becomes "A:1_DEL_B:2".
        if(requestHeader.endsWith("_DEL_"))
        {
          requestHeader = requestHeader.substring(0,requestHeader.length()-5);
        }
        if(!"NA".equalsIgnoreCase(requestHeader)){
           for (final String pair : requestHeader.split("_DEL_")) {
           try{
               // Each header is split on ':' into name and next token. "X:a:b" gives value "a". A
               // pair with no value throws, is logged and skipped.
               final StringTokenizer st1 = new StringTokenizer(pair,":");
               final String name = (String)st1.nextElement();
               final String value = (String)st1.nextElement();
               headersMap.put(name, value);
           }
             catch (final Exception e)
            {
              e.printStackTrace(); 
            }
       }
       AMLog.info("GATEWAY Header::::"+headersMap);
       }
      else{
           // "NA" means no headers, and the executor receives this single placeholder entry
           // instead.
           headersMap.put("NA","NA");
      }
      if("X".equalsIgnoreCase(payLoadType)){
      	// For payload type X the message is HTML-encoded before it goes into the template.
      	params = params.replace("~message~",AMSecurityUtil.encodeHTML(message));
      }
      else{
    	params = params.replace("~message~",message);
      }
      smsGateWaySettings.put("requestHeader", headersMap);
      smsGateWaySettings.put("method", method);
      smsGateWaySettings.put("sslEnabled", sslEnabled);
      smsGateWaySettings.put("mobileNo", mobileNo);
      smsGateWaySettings.put("payLoadType", payLoadType);
      smsGateWaySettings.put("timeout", timeout);
      smsGateWaySettings.put("authType", authType);
      smsGateWaySettings.put("userName", userName);
      smsGateWaySettings.put("passWord", passWord);
      smsGateWaySettings.put("successRes", successRes);
      smsGateWaySettings.put("failureRes", failureRes);
      smsGateWaySettings.put("oauthID", oauthProvider);
      smsGateWaySettings.put("provider", provider);         
      // ~timestamp~ is epoch milliseconds. ~time~ uses the local pattern yyyy-MM-dd'T'HH:mm:ss.
      params = params.replace("~alertid~",alertId + "");
      params = params.replace("~timestamp~", System.currentTimeMillis() + "");
      Timestamp time = new Timestamp(System.currentTimeMillis());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
      Date date = new Date(time.getTime());
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      StringBuffer sb = new StringBuffer(sdf.format(date));
      params = params.replace("~time~", sb + "");
      url = url.replace("~message~",message);
      actionExecutionDetails.setProperty("MESSAGE", message);
      final SMSGateWayExecutor smsGateWayExectuor = SMSGateWayExecutor.getInstance();
      HashMap urlPathAndParamsMap = new HashMap();
      // A custom provider with individual API calls sends one request per comma-separated number.
      // URL and params are filled per number.
      if("custom".equals(provider) && isIndividualAPI)
      {
      	StringTokenizer st = new StringTokenizer(mobileNo,",");
      	String tempParams = params;
      	while( st.hasMoreElements() )
    	{
    		String tempURL = url;
    		String number = st.nextToken();
    		// params is reset to tempParams after each send, so every number substitutes into the
    		// untouched template.
    		params = params.replace("~mobileno~",number);
    		tempURL = tempURL.replace("~mobileno~",number);
    		smsGateWaySettings.put("url", tempURL);
    		if(DBUtil.getGlobalConfigValueasBoolean("am.log.smsgateway.response")) {				
    			String tempParam = maskParamValues(params);
    			AMLog.writeToSMSGateway("SMS_Action::Request_Params::"+tempParam);
    		}
    		actionExecutionDetails.setProperty("TOADDRESS", number);
    		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
    		if("failed".equals(urlPathAndParamsMap.get("success"))){
    			result.put("success", "failed");
    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			actionExecutionDetails.setProperty("STATUS", "false");
    			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    			return result;
    		}
    		else {
    			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
    			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
    		}
    		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
    		params = tempParams;
            // When the executor's result has no "success" key, the status is recorded as "true".
            actionExecutionDetails.setProperty("STATUS", (String)result.getOrDefault("success", "true"));
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    	} 
      }else{
    	smsGateWaySettings.put("url", url);
    	if("CLICKATELL".equals(provider)){
    		// "111,222" becomes 111","222, so a template like ["~mobileno~"] yields a list of
    		// quoted numbers.
    		mobileNo = mobileNo.replace(",","\",\"");
    	}
        // Twilio also gets one request per number, but all of them go to the one URL set above.
        if("TWILIO".equals(provider)){        	 
        	StringTokenizer st = new StringTokenizer(mobileNo,",");
        	String tempParams = params;
        	while( st.hasMoreElements() )
        	{
        		String number = st.nextToken();
        		params = params.replace("~mobileno~",number);
        		actionExecutionDetails.setProperty("TOADDRESS", number);
        		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
        		if("failed".equals(urlPathAndParamsMap.get("success"))){
        			result.put("success", "failed");
        			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
        			actionExecutionDetails.setProperty("STATUS", "false");
        			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
        			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        			return result;
        		}
        		else {
        			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
        			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
        		}
        		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
        		params = tempParams;
                actionExecutionDetails.setProperty("STATUS", (String)result.getOrDefault("success", "true"));
        		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        	}
        }
       	else{
    		// All other providers get the whole comma-separated list in a single request.
    		params = params.replace("~mobileno~",mobileNo);
    		if(DBUtil.getGlobalConfigValueasBoolean("am.log.smsgateway.response")) {				
    			String tempParam = maskParamValues(params);
    			AMLog.writeToSMSGateway("SMS_Action::Request_Params::"+tempParam);
    		}
    		actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
    		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
    		// Each recipient gets its own history entry. Entries after index 0 take
    		// actionExecutionDetails as defaults, so the STATUS and STATUSMESSAGE set after the
    		// send show through in every one.
    		final String[] toAddress = actionExecutionDetails.getProperty("TOADDRESS").split(",");
    		actionDetails.get(0).setProperty("TOADDRESS", toAddress[0]);
    		    		
    		for(int i = 1; i < toAddress.length; i++)
    		{
    			actionDetails.add(new Properties(actionExecutionDetails));
    			actionDetails.get(i).setProperty("TOADDRESS", toAddress[i]);
    			
    		}
    		if("failed".equals(urlPathAndParamsMap.get("success"))){
    			result.put("success", "failed");
    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			actionExecutionDetails.setProperty("STATUS", "false");
    			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    			return result;
    		}
    		else {
    			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
    			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
    		}
    		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
    		if("failed".equals(result.get("success")))
    		{
    		  actionExecutionDetails.setProperty("STATUS", "false");
    		}
    		else
    		{
    		  actionExecutionDetails.setProperty("STATUS", "true");
    		}
    		if((String)result.get("message") != null)
    		{
    			actionExecutionDetails.setProperty("STATUSMESSAGE", (String)result.get("message"));
    		}
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
       }
    }
    return result;
    }
    
   /**
    * Masks the first <sfx:password> element for logging. 14 is the length of "<sfx:password>", so
    * "<sfx:password>abc</sfx:password>" becomes "<sfx:password>******</sfx:password>". Input
    * without both tags is returned unchanged.
    */
   private static String maskParamValues(String param) {
	String temp = param;
	if (param.contains("<sfx:password>") && param.contains("</sfx:password>")) {
		temp = param.substring(0, param.indexOf("<sfx:password>") + 14) + "******"
				+ param.substring(param.indexOf("</sfx:password>"), param.length());
	}
	return temp;
}

/**
 * Builds the parameter map and query string from a filled template. POST with payload type X, T or
 * J sends the whole template as the single "data" entry. Other combinations split it into
 * key=value pairs. urlPath is a local copy, so each call starts from the caller's value. paramsMap
 * is the caller's map and keeps keys from earlier calls.
 */
private static HashMap geturlPathAndParamsMap(String method, String payLoadType, HashMap paramsMap, String params, String urlPath, String isEncode) {
		HashMap urlPathAndParamsMap = new HashMap();
		if("POST".equals(method) && ("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType))){
			paramsMap.put("data", params);	
	    }
		else{
    	String delimiter = "&";
    	// Pair separators: POST with F uses "_DEL_", GET uses "&", any other method uses a
    	// newline.
    	if("POST".equals(method) && "F".equals(payLoadType))delimiter = "_DEL_";
    	else if(!"GET".equals(method))delimiter = "\n";
    	try {
    	  for(final String requestParameter : params.split(delimiter))
    	  {
    		// Pieces without '=' are skipped.
    		if(requestParameter.contains("="))
    		{
    		  // Splits at the first '=': "to=1=2" gives key "to" and value "1=2".
    		  String key = requestParameter.substring(0,requestParameter.indexOf('='));
    		  String value = requestParameter.substring(requestParameter.indexOf('=')+1);
    		  paramsMap.put(key,value);
    		  // Only the query string is URL-encoded. paramsMap keeps the raw value.
    		  if("T".equals(isEncode)){
    			  value = URLEncoder.encode(value);
    		  }
    		  // Every pair ends with '&', so "a=1&b=2" yields "a=1&b=2&".
    		  urlPath += key + "=" + value + "&";
    		}
    	  }
    	} catch (Exception e) {
		  AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax::"+params);
		  // A parse failure still returns whatever urlPath and paramsMap were built so far, along
		  // with the failure flag.
		  urlPathAndParamsMap.put("success", "failed");
		}
		}
		urlPathAndParamsMap.put("urlPath", urlPath);
		urlPathAndParamsMap.put("params", paramsMap);
		return urlPathAndParamsMap;
	}

	/**
	 * Parses the configured modem action and sends the message string to each
	 * recipient through the connected modem.
	 */
	
    private static Hashtable sendModemSMS(int actionID, String shortmsg,
			Hashtable result, Properties actionExecutionDetails) throws Exception{
		// These single spaces are the defaults used when no action row matches.
		String mobileNo = " ";
		String message = " ";
	    actionExecutionDetails.setProperty("FROMADDRESS", "");
	    actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
	    actionExecutionDetails.setProperty("MESSAGE", message);
	    List<Properties> actionDetails = new ArrayList<Properties>();
	    actionDetails.add(actionExecutionDetails);
		boolean res = false;
		boolean appendmessage = true;
		final String query = "select ID,MOBILENO,MESSAGE,APPENDMESSAGE from AM_SMSMODEMACTION where ID="+actionID;
		ResultSet res1 = null;
		try{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next())
			{
				mobileNo = res1.getString("MOBILENO");
				message = res1.getString("MESSAGE");
				appendmessage = res1.getInt("APPENDMESSAGE") == 1;
			}
			res1.close();
			if(shortmsg != null && appendmessage){
					// Unlike the gateway path, shortmsg is appended after the message and before
					// dollar tags are replaced, so tags inside shortmsg are also filled.
					message = message +"\n"+shortmsg;
			}
			if(result.get("replacevalues") != null)
			{
			message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
			}
		    message = StringEscapeUtils.unescapeHtml4(message);
			actionExecutionDetails.setProperty("MESSAGE", message);
		} 
		catch(final Exception e)
		{
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}
		try{
			final StringTokenizer toToken = new StringTokenizer(mobileNo,",");
				
			  // One queued message per comma-separated number, all sharing the same details object
			  // and history list.
			  while(toToken.hasMoreTokens())
			  {	
				  String toNumb = toToken.nextToken();
				  actionExecutionDetails.setProperty("TOADDRESS", toNumb);
				  res =  sendsmsNotify(toNumb, message);	
				if(res)
				{
					// "success" is overwritten per recipient, so the last number decides it. A
					// failure "message" from an earlier number stays.
					result.put("success","true");
					actionExecutionDetails.setProperty("STATUS", "true");
				}
				else
				{
					result.put("success","false");
					result.put("message", FormatUtil.getString("smsaction.failure.message"));
					 actionExecutionDetails.setProperty("STATUS", "false");
					 actionExecutionDetails.setProperty("STATUSMESSAGE", FormatUtil.getString("smsaction.failure.message"));
				}
				 ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
			  }
		}
		catch(Exception ex)
		{
			AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message", ex.getMessage());
			actionExecutionDetails.setProperty("STATUS", "false");
	        actionExecutionDetails.setProperty("STATUSMESSAGE", ex.getMessage());
			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
		}
		return result;
	}
    
    /**
	 * Checks if the modem is connected and queues an outbound message for it.
	 * @param recipient
	 * @param text
	 * @return boolean
	 */
	
    public static boolean sendsmsNotify(final String recipient, final String text) {
         try
         {
             CMainThread mainThread = null;
             final SMSServer jsms;
             jsms = SMSServer.getInstance();
             mainThread = jsms.getMainThread();
             final CService srv = mainThread.getService();
             if(srv.getConnected()){
                 text.length();
                 PreparedStatement ps = null;
                 try{
                     // The row ID is computed and placed into the SQL text before the statement is
                     // prepared.
                     ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("+(DBQueryUtil.getIncrementedID("ID","SMS_OUT"))+",?,?,?,?,?,?,?,?,?);");
                     ps.setString(1, recipient);
                     ps.setString(2, text);
                     ps.setObject(3, null,java.sql.Types.BIGINT);
                     ps.setInt(4, 0);
                     ps.setInt(5, 0);
                     ps.setInt(6, -1);
                     ps.setInt(7, -1);
                     ps.setInt(8, -1);
                     ps.setLong(9, System.currentTimeMillis());
       
                     ps.executeUpdate();
                     return true;
                 }
                 catch(final Exception e){
                     e.printStackTrace();
                     return false;
                 }
                 finally
                 {
               	  ps.close();
                 }
             }
             else{
                 AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
                 AMLog.logActionInfo("The alert :"+text);
                 return false;
             }
      }
      catch(final Exception ex){
            AMLog.logActionInfo("Exception in connecting the modem");
            ex.printStackTrace();
            return false;
      }
    }
	
	/**
	 * Returns the ID of the first Alert row for the entity, or -1 when none matches or the query
	 * fails.
	 */
	public static int getAlertId(String entity)
    {
        int alertId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select ID from Alert where ENTITY = ?");
            ps.setString(1, entity);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                alertId = rs.getInt("ID");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return alertId;
    }
}
