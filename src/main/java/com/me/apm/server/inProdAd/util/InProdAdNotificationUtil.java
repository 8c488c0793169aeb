/*
 * Evaluates in-product announcement conditions and fetches announcement report JSON over HTTP.
 * getConditionDataType maps a condition key to a data type. checkBooleanCondition then splits a
 * condition value on || or && and hands each part to isConditionMatched, which routes it to the
 * string or long comparator. readFormJSON builds a report path from a global configuration flag,
 * appends a product or criteria filter, and returns the parsed response or null. The remaining
 * helpers parse timestamps and test for empty strings, and the only state the class keeps is its
 * lazily built singleton.
 */
package com.me.apm.server.inProdAd.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InProdAdNotificationUtil {
	
	/**
	 * Lazily created by getInstance and null until the first call.
	 */
	private static InProdAdNotificationUtil adNotificationUtil = null;
	private static final String CREATOR_HOST = "creator.zoho.in";
	/**
	 * Both report paths end in the privatelink query parameter, so a publish key appended directly
	 * supplies its value, and readFormJSON then adds further &-parameters after it.
	 */
	private static final String CREATOR_INPRODAD_REPORT_API = "/publishapi/v2/zohointranet/apm/report/Inprod_Ad_Report?privatelink=";
	private static final String CREATOR_INPRODAD_QA_REPORT_API = "/publishapi/v2/zohointranet/apm/report/Inprod_Ad_QA_Report?privatelink=";
	private static final String CREATOR_INPRODAD_REPORT_PUBLISHKEY = "YOUR_REPORT_PUBLISH_KEY";
	private static final String CREATOR_INPRODAD_QA_REPORT_PUBLISHKEY = "YOUR_QA_REPORT_PUBLISH_KEY";
	/**
	 * Returns the Singleton Instance of the InProdAdNotificationUtil class
	 * @return the Singleton Instance of the InProdAdNotificationUtil class
	 */
	public static synchronized InProdAdNotificationUtil getInstance(){
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if(adNotificationUtil == null){
			adNotificationUtil = new InProdAdNotificationUtil();
		}
		return adNotificationUtil;
	}
	
	
	public static String getCreatorInprodadReportPublishkey() {
		return CREATOR_INPRODAD_REPORT_PUBLISHKEY;
	}


	public static String getCreatorInprodadQaReportPublishkey() {
		return CREATOR_INPRODAD_QA_REPORT_PUBLISHKEY;
	}


	/**
	 * Unknown keys yield "notDefined", which isConditionMatched treats as a non-match, so
	 * conditions on unlisted keys never pass.
	 */
	public String getConditionDataType(String conditionKey){
		String conditionDataType="";
		switch(conditionKey){
		case "BuildNumber":
		case "EvaluationRemainingDays":
		case "APMAddedMonitorsCount":
		case "APMMonitorsUnderLicenseCount":
		case "APMTotalLicensedMonitorsCount":
			conditionDataType = "Long";
			break;
		case "LicenseType":
		case "AMS":
		case "ProductEdition":
		case "AddOn":
		case "Type":
		case "Language":
			conditionDataType = "String";
			break;
		default:
			conditionDataType = "notDefined";
		}
		return conditionDataType;
	}
	public boolean checkBooleanCondition(String comparator,String conditionDataType,String conditionValue,String queriedValue){
		// OR values: the first trimmed part that matches returns true. For example, "en || fr"
		// compared with equals against "FR" fails on "en" and matches on "fr".
		if(conditionValue.contains("||")){
			String [] orValues = conditionValue.split("\\|\\|");
			for(int i=0;i<orValues.length;i++){
				boolean conditionCheck = isConditionMatched(comparator,conditionDataType,orValues[i].trim(),queriedValue);
				if(conditionCheck){
					return Boolean.TRUE;
				}
			}
		}
		// AND values: every trimmed part must match, and the first failing part returns false.
		if(conditionValue.contains("&&")){
			String [] andValues = conditionValue.split("\\&\\&");
			for(int i=0;i<andValues.length;i++){
				boolean conditionCheck = isConditionMatched(comparator,conditionDataType,andValues[i].trim(),queriedValue);
				if(!conditionCheck){
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		}	 
		return Boolean.FALSE;	
	}
	public boolean isConditionMatched(String comparator,String conditionDataType,String conditionValue,String queriedValue){
		switch(conditionDataType){
		case "String":
			return compareStringValues(comparator,conditionValue,queriedValue); //No I18N
		case "Long":
			return compareLongValues(comparator,conditionValue,queriedValue);//No I18N
		default:
			return Boolean.FALSE;
		}
	}
	public boolean compareLongValues(String comparator,String conditionValue,String queriedValue){
		// Both values must be numeric, or Long.parseLong throws NumberFormatException, which this
		// method does not catch. The queried value sits on the left of each comparison, so
		// greaterthan with condition 30 and queried 45 checks 45 > 30 and returns true.
		long condnValue = Long.parseLong(conditionValue);
		long queryValue = Long.parseLong(queriedValue);
		switch(comparator){
		case "equal": return (condnValue==queryValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		case "greaterthan": return (queryValue>condnValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		case "greaterthanequal": return (queryValue>=condnValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		case "lessthan": return (queryValue<condnValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		case "lessthanequal": return (queryValue<=condnValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		case "notequal": return (condnValue!=queryValue)?Boolean.TRUE:Boolean.FALSE;//No I18N
		default: return Boolean.FALSE;
		}
	}
	public boolean compareStringValues(String comparator,String conditionValue,String queriedValue){
		switch(comparator){
		// Comparisons here ignore case, and equals and expired behave identically. For example,
		// startswith with condition "Pro" and queried "professional" lowercases both sides and
		// returns true.
		case "equals": return (conditionValue.equalsIgnoreCase(queriedValue))?Boolean.TRUE:Boolean.FALSE; //No I18N
		case "startswith": return (queriedValue.toLowerCase().startsWith(conditionValue.toLowerCase()))?Boolean.TRUE:Boolean.FALSE; //No I18N
		case "endswith": return (queriedValue.toLowerCase().endsWith(conditionValue.toLowerCase()))?Boolean.TRUE:Boolean.FALSE; //No I18N
		case "contains": return (queriedValue.toLowerCase().contains(conditionValue.toLowerCase()))?Boolean.TRUE:Boolean.FALSE; //No I18N
		case "notequals": return (conditionValue.equalsIgnoreCase(queriedValue) ? Boolean.FALSE:Boolean.TRUE); //No I18N
		case "expired": return (conditionValue.equalsIgnoreCase(queriedValue))?Boolean.TRUE:Boolean.FALSE; //No I18N
		// enabled and disabled ignore the condition value and require the queried value to be
		// exactly that lowercase word.
		case "enabled" : return (queriedValue.equals("enabled")) ? Boolean.TRUE:Boolean.FALSE; //No I18N
		case "disabled" : return (queriedValue.equals("disabled")) ? Boolean.TRUE:Boolean.FALSE; //No I18N
		default: return Boolean.FALSE;
		}
	}
	
	public JSONObject readFormJSON(String inputAPIUrl,String productName){
		// A null URL is replaced by the QA or regular report path plus its publish key. The choice
		// comes from the same global flag that then picks the fetch method below.
		if(inputAPIUrl==null){
			inputAPIUrl = DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.qaForm")?
					CREATOR_INPRODAD_QA_REPORT_API + CREATOR_INPRODAD_QA_REPORT_PUBLISHKEY:
					CREATOR_INPRODAD_REPORT_API + CREATOR_INPRODAD_REPORT_PUBLISHKEY;
		}
		if(DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.qaForm")){
			return readFormJSON_Test(inputAPIUrl,productName,null);
		}
		// Passing null as conditionKey means only the product filter can be added.
		return readFormJSON(inputAPIUrl,productName,null);
	}
	
	// Reads the report JSON from Creator, filtered by product name or condition key
	public JSONObject readFormJSON(String inputAPIUrl,String productName,String conditionKey){
		URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
		urlDC.useHTTPClient5();
		urlDC.setMonitorType("InProdAd");		// No I18N
		Map<String, Object> responseMap = new HashMap();
		Map<String, String> headers = new HashMap();
		int responseCode = 0;
		JSONObject json = null;
		try{
			String criteria = "";
			// A product name takes precedence, and the criteria filter is used only when
			// productName is null.
			if(productName != null){
				criteria = "&Product="+productName;
			}
			else if(conditionKey != null){
				criteria = "&Criteria="+conditionKey;
			}
			inputAPIUrl += criteria;
			urlDC.setFormSubmissionData("G");	//No I18N
			urlDC.setResponseType("J");			//No I18N
			// Marks the privatelink parameter as sensitive for the collector, and the log line
			// below also masks its value with a regex before printing.
			urlDC.setSensitiveParamNames(new String[]{"privatelink"});	//No I18N
			responseMap = urlDC.getData(CREATOR_HOST, -1, true,null, null, inputAPIUrl, ProxyUtil.isProxyRequired(CREATOR_HOST), ProxyUtil.getProxyProps(true));
			// A missing responsecode entry makes parseInt throw, which the catch turns into a null
			// result.
			responseCode = Integer.parseInt((String) responseMap.get("responsecode"));
			AMLog.info("InProdAdNotificationUtil :: readFormJSON() :: Downloading url: " + CREATOR_HOST + "urlParams: "+ inputAPIUrl.replaceAll("privatelink=[^&]*", "privatelink=****"));
			// Only a 200 response with a body is parsed. Any other outcome, including malformed
			// JSON caught below, leaves json null, so callers must handle null.
			if(responseCode == 200 && responseMap.get("htmlresponse") != null){
				json = new JSONObject((String) responseMap.get("htmlresponse"));
			}else{
				AMLog.debug("InProdAdNotificationUtil :: readFormJSON() :: Response Code is: " + responseCode);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("InProdAdNotificationUtil :: readFormJSON() :: Exception in reading JSON from creator:::::::::" + ex.getMessage());
		}
		return json;
	}
	
	
	/**
	 * Follows the same request flow as the three-argument readFormJSON but logs under its own
	 * method name. The two-argument readFormJSON routes here when the QA flag is on.
	 */
	public JSONObject readFormJSON_Test(String inputAPIUrl,String productName,String conditionKey){
		URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
		urlDC.useHTTPClient5();
		urlDC.setMonitorType("InProdAd");		// No I18N
		Map<String, Object> responseMap = new HashMap();
		Map<String, String> headers = new HashMap();
		int responseCode = 0;
		JSONObject json = null;
		try{
			String criteria = "";
			if(productName != null){
				criteria = "&Product="+productName;
			}
			else if(conditionKey != null){
				criteria = "&Criteria="+conditionKey;
			}
			inputAPIUrl += criteria;
			urlDC.setFormSubmissionData("G");
			urlDC.setResponseType("J");
			urlDC.setSensitiveParamNames(new String[]{"privatelink"});	//No I18N
			responseMap = urlDC.getData(CREATOR_HOST, -1, true,null, null, inputAPIUrl, ProxyUtil.isProxyRequired(CREATOR_HOST), ProxyUtil.getProxyProps(true));
			responseCode = Integer.parseInt((String) responseMap.get("responsecode"));
			AMLog.info("InProdAdNotificationUtil :: readFormJSON_Test() :: Downloading url: " + CREATOR_HOST + "urlParams: "+ inputAPIUrl.replaceAll("privatelink=[^&]*", "privatelink=****"));
			if(responseCode == 200 && responseMap.get("htmlresponse") != null){
				json = new JSONObject((String) responseMap.get("htmlresponse"));
			}else{
				AMLog.debug("InProdAdNotificationUtil :: readFormJSON_Test() :: Response Code is: " + responseCode);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("InProdAdNotificationUtil :: readFormJSON_Test() :: Exception in reading JSON from creator:::::::::" + ex.getMessage());
		}
		return json;
	}
	
	public long getTimeInMillis(String inputTime){
		long modifiedTimeInMillis = 0;
		try{
			if(inputTime!=null){
				// Month abbreviations are parsed in English, and the time is read in the JVM
				// default time zone. A new formatter is built per call because SimpleDateFormat is
				// not thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.ENGLISH);	//No I18N
				Date modifiedTime = sdf.parse(inputTime);	

				// Returns 0 for null input or any parse failure, so callers cannot tell those
				// cases apart from the epoch.
				modifiedTimeInMillis = modifiedTime.getTime();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("InProdAdNotificationUtil :: getTimeInMillis() :: Parsing Exception in showing input time into dateFormat dd-MMM-yyyy HH:mm:ss: "+ex.getMessage());
		}
		return modifiedTimeInMillis;

	}
	public boolean isEmpty(String input){
		// Whitespace-only strings count as non-empty.
		if(input == null || "".equals(input)){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

}
