/*
 * Static helpers for SAP CCMS data collection that share no mutable state. getCCMSQueryHandler
 * picks a JCo-based query handler based on which SAP jar is in the lib folder.
 * getSAPConnectErrorMessage later turns that handler's error code and text into a localized HTML
 * message, using getErrorMessage to find unreachable-partner text. Other methods reshape
 * multi-instance CCMS values into per-host maps, build SQL IN lists and delete statements, and
 * read per-resource settings from AM_SAP_DataConfig. The rest convert SAP date, time, status and
 * flag fields for storage and display, while the int and String constants hold attribute ids and
 * monitor names.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAPUtil {

    /**
     * Root directory comes from the webnms.rootdir system property and falls back to "" . "" (the
     * process working directory) when unset; the lib jar lookups and the trace folder path are
     * resolved against it.
     */
    public static final String APM_ROOTDIR = System.getProperty("webnms.rootdir", ".");
    /**
     * Trace folder path, computed once at class load from the root directory.
     */
    public static final String SAP_TRACE_FILES = APM_ROOTDIR+File.separator+"SAP_JobsTrace";

    //Special Monitors in SAPCCMS
    public static final String UPDATE[] = {"AbapErrorInUpdate"};
    /**
     * Names that ALARMFILTER pairs with the "-R3Abap" suffix, as UPDATE's name gets "-Update" and
     * R3SYSLOG's get "-R3Syslog".
     */
    public static final String R3ABAP[] = {"Shortdumps","Shortdumps Frequency"};
    public static final String R3SYSLOG[] = {"Applications","Background","BasisSystem","BatchInput","CCMS","Communication","Customer","Database","Miscellaneous","Security","Spool","SyslogFreq","TransportSystem"};
    
    /**
     * Entries follow "<monitor>-<group>": each of the 13 R3SYSLOG names with "-R3Syslog", the
     * UPDATE name with "-Update", both R3ABAP names with "-R3Abap", plus plain "AbortedJobs", 17
     * in all.
     */
    public static final String[] ALARMFILTER = {"BasisSystem-R3Syslog", "Database-R3Syslog", "CCMS-R3Syslog", "Background-R3Syslog", "Communication-R3Syslog", "Spool-R3Syslog", "Security-R3Syslog", "TransportSystem-R3Syslog", "BatchInput-R3Syslog", "Applications-R3Syslog", "Customer-R3Syslog", "Miscellaneous-R3Syslog", "SyslogFreq-R3Syslog", "AbapErrorInUpdate-Update", "Shortdumps-R3Abap", "Shortdumps Frequency-R3Abap", "AbortedJobs"};

    public static final int ALARM_STRING_THRESHOLD_ATTRIBUTEID = 8090;
    // Alarm Monitor Details for SAP CCMS
    public static final int TOTALALARMS_ATTRIBUTEID = 85108;
    public static final int R3SYSLOGCOUNT_ATTRIBUTEID = 85109;
    public static final int UPDATECOUNT_ATTRIBUTEID = 85110;
    public static final int R3ABAPCOUNT_ATTRIBUTEID = 85111;
    public static final int OTHERCOUNT_ATTRIBUTEID = 85112;
    /**
     * The NEW ids 85113 to 85117 run parallel to the count ids 85108 to 85112, one per alarm
     * category in the same order.
     */
    public static final int NEWTOTALALARMS_ATTRIBUTEID = 85113;
    public static final int NEWR3SYSLOGCOUNT_ATTRIBUTEID = 85114;
    public static final int NEWUPDATECOUNT_ATTRIBUTEID = 85115;
    public static final int NEWR3ABAPCOUNT_ATTRIBUTEID = 85116;
    public static final int NEWOTHERCOUNT_ATTRIBUTEID = 85117;

    // Lock details for SAP
    public static final int SHAREDLOCKS_ATTRIBUTEID = 4013;
    public static final int OPTIMISTICLOCKS_ATTRIBUTEID = 4014;
    public static final int EXCLUSIVELOCKS_ATTRIBUTEID = 4015;
    public static final int NONCUMUALATIVELOCKS_ATTRIBUTEID = 4016;
    public static final int TOTALLOCKS_ATTRIBUTEID = 4017;
    public static final int LOCKARGUMENT_ATTRIBUTEID = 4018;
    public static final int LOCKMODE_ATTRIBUTEID = 4019;
    public static final int LOCKTABLENAME_ATTRIBUTEID = 4020;
    public static final int LOCKTCODE_ATTRIBUTEID = 4021;

    //Locks per user
    public static final int USER_SHAREDLOCKS_ATTRIBUTEID = 85101;
    public static final int USER_OPTIMISTICLOCKS_ATTRIBUTEID = 85102;
    public static final int USER_EXCLUSIVELOCKS_ATTRIBUTEID = 85103;
    public static final int USER_NONCUMUALATIVELOCKS_ATTRIBUTEID = 85104;
    public static final int USER_TOTALLOCKS_ATTRIBUTEID = 85105;
    public static final int USERLOCKS_AVAIL_ATTRIBUTEID = 85106;
    public static final int LOCKS_RCA_LIMIT = 10;
    /**
     * Used by getSAPUsers as the NAME key when reading AM_SAP_DataConfig.
     */
    public static final String LOCKSTYPENAME = "SAP_LOCKS";
    
    // Process Chain Details for SAP
    public static final int PROCESSCHAINS_CHAIN_ID_ATTRIBUTEID = 4022;
    public static final int PROCESSCHAINS_LOG_ID_ATTRIBUTEID = 4023;
    public static final int PROCESSCHAINS_DRAW_TYPE_ATTRIBUTEID = 4026;
    public static final int PROCESSCHAINS_ANALYZED_STATUS_ATTRIBUTEID = 4028;
    public static final int PROCESSCHAINS_REPORTED_STATUS_ATTRIBUTEID = 4030;

    //Get the handler matching the SAP JCo library present in lib
    public static CCMSQueryHandlerInf getCCMSQueryHandler(Properties prop) {
        // Stays null when neither jar is present or when loading the class or constructing the
        // handler throws, so callers get null rather than an exception.
        CCMSQueryHandlerInf CCMSQueryHandler = null;
        try {
            // sapjco3.jar is checked first, so it wins when both jars are present; the older
            // handler is tried only when it is absent.
            if (new File(APM_ROOTDIR + File.separator + "lib" + File.separator + "sapjco3.jar").exists()) {
                // Confirms the JCo class can actually be loaded before the handler is built; a
                // ClassNotFoundException lands in the catch below.
                Class.forName("com.sap.conn.jco.JCo");  //No I18N
                CCMSQueryHandler = new CCMSQueryHandlerforjco3(prop);
            } else if (new File(APM_ROOTDIR + File.separator + "lib" + File.separator + "sapjco.jar").exists()) {
                Class.forName("com.sap.mw.jco.JCO");  //No I18N
                CCMSQueryHandler = new CCMSQueryHandler(prop);
            }
        } catch (Exception exp) {
            AMLog.logERPDC("SAPUtil :: getCCMSQueryHandler() :: Exception while initializing CCMSQueryHandler :: ErrorMessage: " + exp.getMessage());
            exp.printStackTrace();
        }

        return CCMSQueryHandler;
    }

    //Convert multiinstance CCMS data to hierarchial structure
    public static void putValue(HashMap toret, String mtmcname, String objectname, String shortname, double value) {
        // A name with no underscore is treated as single-instance and its value stored flat in
        // toret under shortname.
        if (mtmcname.indexOf("_") != -1) {  //No I18N
            String hostname = "";
            // Removing every non-underscore character leaves one character per underscore, so this
            // counts them; with three or more, the host is the text before the second-to-last
            // underscore, otherwise the text before the first. E.g. "host_a_SID_00" has
            // underscores at 4, 6 and 10, so lastIndexOf("_", 9) is 6 and the host is "host_a";
            // "host_SID_00" gives "host".
            if (mtmcname.replaceAll("[^_]", "").length() > 2) {
                hostname = mtmcname.substring(0, mtmcname.lastIndexOf("_", (mtmcname.lastIndexOf("_") - 1)));
            } else {
                hostname = mtmcname.substring(0, mtmcname.indexOf("_"));  //No I18N
            }
            // Builds toret[host][objectname][shortname] = value, creating each inner map on first
            // use so values from the same host and object collect in one map.
            HashMap hostdata = (HashMap) toret.get(hostname);
            if (hostdata == null) {
                hostdata = new HashMap();
                toret.put(hostname, hostdata);
            }
            HashMap data = (HashMap) hostdata.get(objectname);
            if (data == null) {
                data = new HashMap();
                hostdata.put(objectname, data);
            }
            // The double is autoboxed to Double; a repeated shortname for the same host and object
            // overwrites the earlier value.
            data.put(shortname, value);
        } else {
            toret.put(shortname, value);
        }
    }

    public static long calculateDate(Date day, Date time) {
        // Calendar.getInstance starts at the current time in the default zone, so when either
        // argument is null the untouched date calendar yields the current time.
        Calendar cday = Calendar.getInstance();
        Calendar ctime = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        try {
            if (day != null && time != null) {
                cday.setTime(day);
                ctime.setTime(time);

                // Year, month and day come from day, and hour through millisecond from time; e.g.
                // a time of 14:05:30.250 combined with any day gives that calendar day at
                // 14:05:30.250 local time.
                date.set(Calendar.YEAR, cday.get(Calendar.YEAR));
                date.set(Calendar.MONTH, cday.get(Calendar.MONTH));
                date.set(Calendar.DATE, cday.get(Calendar.DATE));

                date.set(Calendar.HOUR_OF_DAY, ctime.get(Calendar.HOUR_OF_DAY));
                date.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
                date.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
                date.set(Calendar.MILLISECOND, ctime.get(Calendar.MILLISECOND));
            }
        } catch (Exception exp) {
            AMLog.logERPDC("SAPUtil :: calculateDate() :: Error occured while calculating the date :: ErrorMessage: " + exp.getMessage());
            exp.printStackTrace();
        }
        return date.getTimeInMillis();
    }

    public static void printMap(String title, HashMap map) {
        // Keys are logged in HashMap iteration order, not insertion order.
        AMLog.logERPDC("\n" + title);  //No I18N
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object value = map.get(key);
            AMLog.logERPDC(key + " : " + value);
        }

    }

    public static boolean deleteTableContent(String tablename, String condition) {
        // Returns false only when the statement throws; the exception is printed, not logged.
        boolean result = true;
        // Table name and condition are placed into the SQL text as given; a null condition leaves
        // no WHERE clause, so every row of the table is deleted.
        String query = "delete from " + tablename;
        if (condition != null) {
            query = query + " where " + condition;
        }
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }
        return result;
    }

    public static String getCondition(String field, String[] functionList) {
        StringBuffer Condition = new StringBuffer(field + " IN (");  //No I18N
        // A null or empty list yields "field IN () " with a trailing space.
        if (functionList == null) {
            return field + " IN () ";  //No I18N
        }
        if (functionList != null && functionList.length == 0) {
            return field + " IN () ";  //No I18N
        }
        // Values are single-quoted and comma-separated; e.g. field "NAME" with {"a","b'c"} gives
        // "NAME IN ('a','b''c')". A null element becomes the text 'null'.
        for (int i = 0; i < functionList.length; i++) {
            if (i > 0) {
                Condition.append(",");
            }
            // Quotes inside a value are doubled so they stay within the SQL literal
            Condition.append("'").append(String.valueOf(functionList[i]).replace("'", "''")).append("'");
        }
        Condition.append(")");
        return Condition.toString();
    }

    public static String getTimeStamp(Date date, Date time) {

        // New formatters are created on each call because SimpleDateFormat instances are not safe
        // to share across threads.
        SimpleDateFormat sdateformat = new SimpleDateFormat("dd/MM/yyyy");  //No I18N
        SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");  //No I18N
        try {
            // The date part comes from date and the time of day from time, giving "dd/MM/yyyy
            // HH:mm:ss" in the default zone; a null argument throws inside format, so the method
            // returns null.
            String timeStamp = sdateformat.format(date) + " " + stimeformat.format(time);
            return timeStamp;
        } catch (Exception ex) {
            AMLog.logERPDC("SAPUtil :: getTimeStamp() :: Error while formatting timestamp :: ErrorMessage: " + ex.getMessage());
            ex.printStackTrace();
        }

        return null;
    }

    public static String getErrorMessage(String sysLogError){  //No I18N
        String errMsg = "";  //No I18N
        // Lazily captures the text between "ERROR" and the next "TIME", with whitespace separating
        // it from each keyword.
        Pattern pattern = Pattern.compile("ERROR\\s+(.*?)\\s+TIME");
        Matcher matcher = pattern.matcher(sysLogError);

        // Only the first match is examined.
        if (matcher.find()) {
            String errorValue = matcher.group(1);  

            // Any text without "not reached" is dropped, so the result is either that text or "".
            // E.g. "ERROR partner 'h:3300' not reached TIME x" yields "partner 'h:3300' not
            // reached".
            if (errorValue.contains("not reached")) {
                errMsg = errorValue;
            }
        }

        return errMsg;
    }
    
    public static String getLogonFailureExceptionMessage(String error_message) {
    	// Only these two known texts gain a localized prefix; any other message is returned
    	// unchanged, and the result is logged in every case.
    	if(error_message.contains("Problem retrieving JCoFunction object"))
    	{
    		error_message = FormatUtil.getString("am.webclient.sap.disc.logonfailure.auth") + error_message; 
    	}
    	else if(error_message.contains("No RFC authorization for function module BAPI_XMI_LOGON"))
    	{
    		error_message = FormatUtil.getString("am.webclient.sap.disc.logonfailure.rfc") + error_message;
    	}
    	AMLog.logERPDC("SAPUtil :: getLogonFailureExceptionMessage() :: ErrorReturned: " + error_message);
    	return error_message;
    }
    
    public static String getSAPConnectErrorMessage(CCMSQueryHandlerInf CCMSQueryHandler, String client) {
    	
    	// Code 1 is handled as a communication failure and code 2 as a logon failure below; any
    	// other code returns the HTML-encoded message without a prefix.
    	int error = CCMSQueryHandler.getError();						
		// The message is HTML-encoded before any matching, so the contains checks below run on the
		// encoded text, while the log line uses the raw text.
		String error_message = AMSecurityUtil.encodeHTML(CCMSQueryHandler.getErrorMessage());	
		
		AMLog.logERPDC("SAPUtil ::  getCommunicationErrorMessage: client : " + client + " : Error returned :: " + CCMSQueryHandler.getError() + " ErrorMessage :: " + CCMSQueryHandler.getErrorMessage());
    	
		if(error == 1) 
		{
			// The parsed text is either a "not reached" fragment or "", so this check chooses
			// between the port-block message and the generic one.
			String errMsgFromTrace = getErrorMessage(error_message);
			
			if(errMsgFromTrace.contains("not reached"))
			{
				error_message = FormatUtil.getString("am.webclient.sap.disc.port.block.error") + errMsgFromTrace;						
			}
			else
			{
				// The generic branches place the encoded message after a localized heading with
				// <br> breaks, so the result is meant for HTML display.
				error_message = FormatUtil.getString("am.webclient.sap.disc.error2") + " <br>" + FormatUtil.getString("Error Message") + " : <br> " + error_message;		 
			}
		}
		else if(error == 2)
		{
			if(error_message.contains("No RFC authorization for function module RFCPING"))
			{
				error_message = FormatUtil.getString("am.webclient.sap.disc.logonfailure") + error_message;							
			}
			else if(error_message.contains("Client " + client + " is not available in this system"))
			{
				error_message = FormatUtil.getString("am.webclient.sap.disc.client.error") + error_message;
			}
			else
			{
				error_message = FormatUtil.getString("am.webclient.sap.disc.error3") + " <br>" + FormatUtil.getString("Error Message") + " : <br> " + error_message;							
			}
		}
    	return error_message;
    }
    
    public static String getDataConfigValue(long resid, String name)
    {
    	PreparedStatement ps = null;
		ResultSet rs = null;
		// Returns "" when no row matches or the query fails; a SQL NULL in VALUE comes back as
		// null from getString.
		String selectedUsers = "";
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_SAP_DataConfig where RESOURCEID = ? and NAME = ?");
			ps.setLong(1, resid);
			ps.setString(2, name);
			rs = AMConnectionPool.executeQuery(ps);

			// If several rows share the same resource and name, only the first is read.
			if (rs.next()) {
				selectedUsers = rs.getString("VALUE");
			}
    	}
    	catch(Exception e)
    	{
    		AMLog.logERPDC("SAPUtil :: getDataConfigValue() :: RESOURCEID: " + resid + " :: name: " + name + " :: Error occurred while retrieving dataconfigvalue :: ErrorMessage: " + e.getMessage());
    		e.printStackTrace();
    	}
        finally
        {
        	// Closes the result set and statement on every path, including failures.
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    	
		return selectedUsers;
    }
    
    public static String getSAPUsers(long resid)
    {
    	// Reads the config row whose NAME is LOCKSTYPENAME for this resource.
    	return getDataConfigValue(resid, LOCKSTYPENAME);
    }

    /**
     * Parses SAP DATUM (date) and ZEIT (time) fields into milliseconds.
     * DATUM format: YYYYMMDD (8 characters)
     * ZEIT format: HHMMSS (6 characters)
     * If either DATUM or ZEIT is null, empty or "-", 0 is returned.
     * @param datum The date string in YYYYMMDD format
     * @param zeit The time string in HHMMSS format
     * @return The timestamp in milliseconds, or 0 if a value is missing or cannot be parsed
     */
    public static long parseSAPDateTime(String datum, String zeit) {
        long dateMillis = 0;
        try {
            if (datum == null || datum.isEmpty() || datum.equals("-") || zeit == null || zeit.isEmpty() || zeit.equals("-")) {
                return 0;
            }
            // The two strings are joined and parsed as one 14-character yyyyMMddHHmmss value, so a
            // date not 8 long or a time not 6 long fails to parse and yields 0.
            String dateTimeStr = datum + zeit;

            // Parse using LocalDateTime and convert to milliseconds
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            LocalDateTime localDateTime = LocalDateTime.parse(dateTimeStr, formatter);
            // Interpreted in the server's default time zone, so the same SAP values give different
            // millis on servers set to different zones.
            dateMillis = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception ex) {
            // Parse failures are logged only at debug level and return 0.
            AMLog.debug("SAPUtil :: parseSAPDateTime() :: " +"Error parsing DATUM/ZEIT - DATUM: " + datum + ", ZEIT: " + zeit +" :: ErrorMessage: " + ex.getMessage());
        }
        return dateMillis;
    }

    /**
     * Parses SAP timestamp string in YYYYMMDDHHMMSS format to milliseconds.
     * If the timestamp is empty or invalid, 0 is returned.
     * @param sapTimestamp The timestamp string in YYYYMMDDHHMMSS format (14 characters)
     * @return The timestamp in milliseconds, or 0 if invalid
     */
    public static long parseSAPTimestampToMillis(String sapTimestamp) {
        long dateMillis = 0;
        try {
            if (sapTimestamp == null || sapTimestamp.isEmpty() || sapTimestamp.equals("-")) {
                return dateMillis;
            }
            // Any length other than 14 returns 0 before parsing, without logging.
            if (sapTimestamp.length() != 14) {
                return dateMillis;
            }
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            LocalDateTime localDateTime = LocalDateTime.parse(sapTimestamp, formatter);
            // Uses the same default-zone conversion as parseSAPDateTime.
            dateMillis = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception ex) {
            AMLog.debug("SAPUtil :: parseSAPTimestampToMillis() :: Error parsing timestamp: " + sapTimestamp + " :: ErrorMessage: " + ex.getMessage());
            ex.printStackTrace();
        }
        return dateMillis;
    }

    /**
     * Maps SAP job status codes to human-readable strings.
     * @param statusCode The single character status code from SAP
     * @return Human readable status, or "-" if empty/invalid
     */
    public static String mapStatusCode(String statusCode) {
        if (statusCode == null || statusCode.isEmpty() || statusCode.equals("-")) {
            return "-";
        }
        // Matching uses the trimmed code, but an unknown code is returned as given and untrimmed;
        // e.g. "Z" returns "Z" and " " returns " ".
        switch (statusCode.trim()) {
            case "R":  return "Ended with errors";
            case "G":  return "Successfully completed";
            case "F":  return "Completed";
            case "A":  return "Active";
            case "X":  return "Canceled";
            case "P":  return "Planned";
            case "S":  return "Skipped at restart";
            case "Q":  return "Released";
            case "Y":  return "Ready";
            case "J":  return "Ended with Error";
            default:   return statusCode;
        }
    }

    /**
     * Maps SAP boolean indicator fields to database boolean values.
     * In SAP, 'X' means true; any other value or empty means false.
     * @param value The SAP field value
     * @return true if 'X', false otherwise
     */
    public static boolean mapBooleanToDb(String value) {
        if (value == null || value.isEmpty() || value.equals("-")) {
            return false;
        }
        // Only an uppercase X, after trimming, counts as true; "x" or "Y" give false.
        return value.trim().equals("X");
    }

    /**
     * Converts boolean string to True/False for display.
     * Recognizes 1, t, T first char as True; 0, f, F first char as False.
     * @param value The boolean string value
     * @return "True", "False", "-" if empty, or the value itself otherwise
     */
    public static String convertBooleanForDisplay(String value) {
        if (value == null || value.isEmpty()) {
            return "-";
        }
        // Only the first character matters, compared without regard to case and without trimming:
        // "10" and "True" give "True", "false" gives "False", while " true" or "yes" come back
        // unchanged.
        char firstChar = Character.toLowerCase(value.charAt(0));
        if (firstChar == '1' || firstChar == 't') {
            return "True";
        } else if (firstChar == '0' || firstChar == 'f') {
            return "False";
        }
        return value;
    }
    
}
