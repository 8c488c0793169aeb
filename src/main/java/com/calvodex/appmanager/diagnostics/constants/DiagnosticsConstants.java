/*
 * Gathers the constants shared across the diagnostics code as interface fields: severity and
 * cleared-state codes, property and request key names, separators, defaults, log levels, and
 * edition and database codes. All of them are implicitly public static final. The log levels and
 * ANNOTATION_CLEAR_MESSAGE are computed by calls when the interface is initialized; the rest are
 * literals.
 */
package com.calvodex.appmanager.diagnostics.constants;

import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsLogLevel;

import java.util.logging.Level;

public interface DiagnosticsConstants {
	// Diagonistic 
	
	
	int CLEAR = 5;
	/**
	 * Severity codes begin with CLEAR = 5 above. These values overlap the cleared-state codes
	 * further down, where CLEARED_WARNING is also 4.
	 */
	int WARNING = 4;
	int CRITICAL = 1;
	int UNKNOWN = -1;

	String SERVICENAME = "SERVICENAME";
	String DIAG_URL = "DIAG_URL";
	String DIAGONISTIC_NAME = "DIAGONISTIC_NAME";
	String DESCRIPTION = "DESCRIPTION";
	String MESSAGE = "MESSAGE";
	String STATE = "STATE";
	String CREATED_TIME = "CREATED_TIME";
	String IS_CLEARED = "IS_CLEARED";
	
	
	String FAULT_HANDLER = "FAULT_HANDLER";
	String DB_TYPE = "DBTYPES";

	String DIAGNOSTIC_TOOL = "DIAGNOSTIC_TOOL";
	String MANAGED = "MANAGED";
	String OFFLINE = "OFFLINE";
	String DIAGONISTIC_PROPERTIES = "DIAGONISTIC_PROPERTIES";

	String DIAG_PROP_SEPERATOR = ";";
	String DIAG_PROP_KEY_VALUE_SEPERATOR = ":";	

	String POLL_INTERVAL = "POLL_INTERVAL";
	String INITIAL_DELAY = "INITIAL_DELAY";

	String FILE_SEARCH_STRING_SEPERATOR = ":";	
	String MULTIPLE_FILE_SEPERATOR = ";";
	String MULTIPLE_SEARCH_STRING_SEPERATOR = ",";

	
	String FILEWITHSEARCHSTRING = "FILEWITHSEARCHSTRING";
	String SEARCHDIRECTORY = "SEARCHDIRECTORY";
	String THRESHOLD = "THRESHOLD";
	
	String AVSCANLIST = "AVSCANLIST";

	// Diagnostics Tool
	String  BUILD_TYPES = "BUILD_TYPES";
	String  BUILD_TYPES_SEPERATOR = ",";
	String DIAGNOSTIC = "DIAGNOSTIC";
	String NAME = "NAME";

	// DBTypes
	String DB_MYSQL = "MYSQL";
	String DB_MSSQL = "MSSQL";
	String DB_POSTGRES = "POSTGRES";
	String UNKNOWN_DATABASE = "UNKNOWN_DATABASE";
	
	// Time Related 
	long DEFAULT_DELAY = 5;
	
	/**
	 * DEFAULT_DELAY, just above, is the default initial delay and poll interval in
	 * DiagnosticsConf, and also the lowest poll interval it accepts.
	 */
	int URL_TIME_OUT = 180000;
	String DEFAULT_FAULT_HANDLER = "com.calvodex.appmanager.diagnostics.fault.GeneralDiagFaultHandler";
	int DEFAULT_TRUNCATE_LENGTH =500;
	String PREVIOUS_EVENT_STATE ="PREVIOUS_EVENT_STATE";
	String PREVIOUS_ALERT_STATE ="PREVIOUS_ALERT_STATE";
	String EVENT_ID ="EVENT_ID";
	String ALERT_ID = "ALERT_ID";
	String NEW_EVENT_ID = "NEW_EVENT_ID";
	String NEW_ALERT_ID = "NEW_ALERT_ID";
	
	String FAULT = "fault";
	String EVENT = "event";
	String ALERT = "alert";
	
	String LOG_LEVEL ="LOG_LEVEL";
	String LOG_MESSAGE  = "LOG_MESSAGE";
	String LOG_ARGUMENTS= "LOG_ARGUMENTS";
	
	/**
	 * These take their values from DiagnosticsLogLevel when the interface is initialized, so they
	 * are not compile-time constants and are read at run time.
	 */
	Level WARN = DiagnosticsLogLevel.WARN;
	Level RESULT = DiagnosticsLogLevel.RESULT;
	Level ERROR = DiagnosticsLogLevel.ERROR;
	Level TEST = DiagnosticsLogLevel.TEST;
	
	// DB & other types
	String PROF_EDITION = "PROF";
    String EE_EDITION = "ENTERPRISE";
    /**
     * The string codes overlap across groups: MSSQL and PROF are both "1", so a code only has
     * meaning together with the group it comes from.
     */
    String MSSQL =  "1";
    String POSTGRES = "2";
    String MYSQL = "3";

    String PROF = "1";
    String EE_AAM = "2";
    String EE_MAS = "3";

    /**
     * The array references are final, but any code can still assign their elements.
     */
    String[] ALL_BUILD_TYPES = {PROF,EE_AAM,EE_MAS};
    String[] ALL_DB_TYPES = {MSSQL,POSTGRES,MYSQL};
    
    String FAULT_ENABLED = "FAULT_ENABLED";
    String DIAGPROPS = "DIAGPROPS";
    String DIAGPROP= "DIAGPROP";
    String KEY= "key";
    String VALUE= "value";
    String DEPENDENTDIAGNOSTIC= "DEPENDENTDIAGNOSTIC";
    String SERVER_TYPES = "SERVERTYPES";
    String CENTRAL = "AAM";
    String PROBE = "MAS";
    
    String LANGUAGE = "LANGUAGE";
    String COUNTRY = "COUNTRY";
    
    String REQ = "req";
    
    String SAVE_FAULT = "SAVE_FAULT";
	public static final String FAULT_PROPS = "FAULT_PROPS";
    
    // DOSTATUS HISTORY  Constants
    String GET_LATEST_ALERT="GET_LATEST_ALERT";
    String GET_ALERTS_LIST="GET_ALERTS_LIST";
    String DURATION="DURATION";
    
    // Diag Alert Clear States
    
    int CLEARED_WARNING = 4;
    int CLEARED_CRITICAL = 6;
	int CLEARED_INFO = 2;
	int ANNOTATION = 8;
	
	/**
	 * CLEARED_STATES is DISCARDED_STATES plus CLEAR (5). CLEARED_WARNING shares the value 4 with
	 * WARNING, so a state of 4 appears in both lists and also equals the active warning code.
	 */
	int []CLEARED_STATES = { CLEAR ,CLEARED_CRITICAL,CLEARED_WARNING,CLEARED_INFO};
	int[] DISCARDED_STATES = {CLEARED_CRITICAL,CLEARED_WARNING,CLEARED_INFO};
	

	// License Validation
	String LICENSEVALIDATION = "LICENSEVALIDATION";

	//DEFAULTS
	String DESCRIPTION_TIME = "DESCRIPTION_TIME";
	String MESSAGE_TIME = "MESSAGE_TIME";
	String LIMIT="LIMIT";
	String COUNT="COUNT";
	String COUNT_QUERY = "COUNT_QUERY";
	
	String STATE_IMAGE = "STATE_IMAGE";
	String SHOW_ALL = "SHOW_ALL";
	
	String MAXRANGE = "MAXRANGE";
	String MINRANGE = "MINRANGE";
	
	String SSLPORT = "SSLPORT";
	String HOST = "HOST";
	String REPORTED_BY= "REPORTED_BY";
	String USER = "USER";
	String ID = "ID";
	/**
	 * Read through FormatUtil.getString once, when the interface is initialized, so it keeps the
	 * text resolved at that moment.
	 */
	String ANNOTATION_CLEAR_MESSAGE = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.warn");
	// Annotation 
	String ANNOTATION_ID = "ANNOTATION_ID";
	
	
	//Diag Annotation Vaules
	String NOTE = "NOTE";
	String PROD_ID = "PROD_ID";
	String ALERT_DETAILS_LINK = "ALERT_DETAILS_LINK";
	/**
	 * Ends with "ALERT_ID=", so the alert id is appended to form the full path.
	 */
	String ALERT_HISTORY_URL = "/DiagAlertAction.do?method=getAlertHistory&ALERT_ID=";
	String STATE_DESCR = "STATE_DESCR";
	String PARENT_NAME = "PARENT_NAME";
	
	String SOLUTION = "SOLUTION";
	String TIME = "TIME";
	String DISPLAYNAME = "DISPLAYNAME";


}
