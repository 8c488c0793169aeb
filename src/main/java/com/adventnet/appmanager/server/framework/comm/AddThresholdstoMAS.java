/*
 * Queues each threshold profile with ID 10000 or above for creation on one target server. One
 * query joins the base threshold table with the pattern-matcher, float and adaptive tables, taking
 * each severity's value from the table that matches TYPE. Each row becomes a string map of names,
 * poll counts, messages, conditions and adaptive settings, which is posted to the threshold path
 * through MASSyncUtil.addTasktoSync. Two private helpers write the per-severity condition keys
 * into that shared map, one from a compact condition string and one from a JSON expression. The
 * method returns true only when no exception escapes the loop.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddThresholdstoMAS implements SynchScheduledTask {
	@Override
	public boolean addScheduledTask(String serverid,int tasktype) {
		boolean isThresholdsAdded=false;
		ResultSet rs=null;
		try {
			// TYPE 3 takes its three values from AM_PATTERNMATCHERCONFIG and TYPE 4 from
			// AM_FLOAT_THRESHOLDCONFIG, while any other type uses AM_THRESHOLDCONFIG's own
			// columns. The left joins keep a threshold row that has no match in the other tables
			// and leave their columns null.
			String query ="SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,"
					+ "CASE WHEN TYPE = 3  THEN AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE "
					+ "WHEN TYPE = 4  THEN AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE ELSE "
					+ "AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE END as CRITICALTHRESHOLDVALUE,"
					+ "CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,"
					+ "CASE WHEN TYPE = 3  THEN AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE "
					+ "WHEN  TYPE = 4  THEN AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE ELSE "
					+ "AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE END as WARNINGTHRESHOLDVALUE,"
					+ "WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"
					+ "CASE"
					+ "\tWHEN TYPE = 3  THEN AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE "
					+ " WHEN TYPE = 4  THEN AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE "
					+ " ELSE AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE END as INFOTHRESHOLDVALUE, "
					+ "INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,ISDEFAULT,AM_ADAPTIVECONFIG.* "+
					" FROM "
					+ " AM_THRESHOLDCONFIG LEFT OUTER JOIN AM_PATTERNMATCHERCONFIG ON AM_THRESHOLDCONFIG.ID "
					+ " = AM_PATTERNMATCHERCONFIG.ID "
					+ "  LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON AM_THRESHOLDCONFIG.ID "
					+ " = AM_FLOAT_THRESHOLDCONFIG.ID "
					+ "LEFT JOIN AM_ADAPTIVECONFIG ON AM_ADAPTIVECONFIG.ID=AM_THRESHOLDCONFIG.ID "
					+ "WHERE AM_THRESHOLDCONFIG.ID "
					+ " >=  10000";
			// The PostgreSQL and SQL Server variants are the same query, except that every CASE
			// branch is converted to a character type so that all branches of each CASE yield one
			// common type although they come from different tables.
			if(DBQueryUtil.isPgsql()){
				query ="SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,"
						+ "CASE WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE as varchar) "
						+ " WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE as varchar)"
						+ " ELSE cast(AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE as varchar) END as CRITICALTHRESHOLDVALUE,"
						+ "CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,"
						+ "CASE WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE as varchar) "
						+ " WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE as varchar) "
						+ "ELSE cast(AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE as varchar) END as WARNINGTHRESHOLDVALUE,"
						+ "WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"
						+ "CASE"
						+ "        WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE as varchar) "
						+ " WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE as varchar) "
						+ " ELSE cast(AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE as varchar) END as INFOTHRESHOLDVALUE, "
						+ "INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,ISDEFAULT,AM_ADAPTIVECONFIG.* "+
						" FROM "
						+ " AM_THRESHOLDCONFIG LEFT OUTER JOIN AM_PATTERNMATCHERCONFIG ON AM_THRESHOLDCONFIG.ID "
						+ " = AM_PATTERNMATCHERCONFIG.ID "
						+ "  LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON AM_THRESHOLDCONFIG.ID "
						+ " = AM_FLOAT_THRESHOLDCONFIG.ID "
						+ "LEFT JOIN AM_ADAPTIVECONFIG ON AM_ADAPTIVECONFIG.ID=AM_THRESHOLDCONFIG.ID "
						+ "WHERE AM_THRESHOLDCONFIG.ID "
						+ " >=  10000";
			}else if(DBQueryUtil.isMssql()){
				query ="SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,"
						+ "CASE WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE) "
						+ " WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE)"
						+ " ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE) END as CRITICALTHRESHOLDVALUE,"
						+ "CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION "
						+ ",CASE WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE) "
						+ " WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE) "
						+ "ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE) END as WARNINGTHRESHOLDVALUE,"
						+ "WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION "
						+ ",CASE"
						+ "        WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE) "
						+ " WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE) "
						+ " ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE) END as INFOTHRESHOLDVALUE, "
						+ "INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,"
						+ "MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,ISDEFAULT,AM_ADAPTIVECONFIG.* "+
						"FROM "
						+ " AM_THRESHOLDCONFIG LEFT OUTER JOIN AM_PATTERNMATCHERCONFIG ON AM_THRESHOLDCONFIG.ID "
						+ " = AM_PATTERNMATCHERCONFIG.ID "
						+ "  LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON AM_THRESHOLDCONFIG.ID "
						+ " = AM_FLOAT_THRESHOLDCONFIG.ID "
						+ "LEFT JOIN AM_ADAPTIVECONFIG ON AM_ADAPTIVECONFIG.ID=AM_THRESHOLDCONFIG.ID "
						+ "WHERE AM_THRESHOLDCONFIG.ID "
						+ " >=  10000";
			}

			AMLog.logSyncDebug("AddThresholdstoMAS : addScheduledTask - "+ query);
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				HashMap<String, String> parameters = new  HashMap<String, String>();
				// The name gets the suffix " (Central)", so a profile named CPU is queued as CPU
				// (Central).
				parameters.put("thresholdname", rs.getString("NAME")+" (Central)");
				parameters.put("description",rs.getString("DESCRIPTION"));
				parameters.put("thresholdid", rs.getString("ID"));
				// thresholdType starts at 0 and is raised to 1 below only when BASETYPE is 0, 1 or
				// 2.
				parameters.put("thresholdType","0");
				parameters.put("adminAPIRequest","true");
				String type = rs.getString("TYPE");
				parameters.put("type", type);
				parameters.put("criticalpolls",rs.getString("CRITICAL_POLLSTOTRY"));
				parameters.put("min_criticalpolls", rs.getString("MIN_CRITICAL_POLLSTOTRY"));
				parameters.put("criticalmessage",rs.getString("CRITICALTHRESHOLDMESSAGE"));
				parameters.put("warningpolls", rs.getString("WARNING_POLLSTOTRY"));
				parameters.put("min_warningpolls", rs.getString("MIN_WARNING_POLLSTOTRY"));
				parameters.put("warningmessage",rs.getString("WARNINGTHRESHOLDMESSAGE"));
				parameters.put("clearpolls", rs.getString("CLEAR_POLLSTOTRY"));
				parameters.put("min_clearpolls", rs.getString("MIN_CLEAR_POLLSTOTRY"));
				parameters.put("clearmessage",rs.getString("INFOTHRESHOLDMESSAGE"));
				// All three severities go through the same parser; the third call passes clear,
				// which the parser renames to info only for the joiner and secondary keys.
				parseAndAddMultiConditionalParameters(rs.getString("CRITICALTHRESHOLDCONDITION"),rs.getString("CRITICALTHRESHOLDVALUE"),"critical",parameters);
				parseAndAddMultiConditionalParameters(rs.getString("WARNINGTHRESHOLDCONDITION"),rs.getString("WARNINGTHRESHOLDVALUE"),"warning",parameters);
				parseAndAddMultiConditionalParameters(rs.getString("INFOTHRESHOLDCONDITION"),rs.getString("INFOTHRESHOLDVALUE"),"clear",parameters);
				// BASETYPE comes from AM_ADAPTIVECONFIG.*. With no adaptive row it is null,
				// basetype stays -1 and no adaptive keys are added. A non-numeric value makes
				// parseInt throw, which ends the whole run with false.
				int basetype=-1;
				String basetypeStr = rs.getString("BASETYPE");
				if(basetypeStr!=null) {
					basetype=Integer.parseInt(basetypeStr);
				}
				if(basetype==0){
					parameters.put("adaptiveBaseWeek", rs.getString("BASEWEEK"));
					parameters.put("adaptiveHigherPercentage",rs.getString("PERCENTAGE"));
					parameters.put("adaptiveType","1");
					parameters.put("adaptiveBaseformulaType","0");
					parameters.put("thresholdType","1");
					String baselinePercentile=rs.getString("BASELINEPERCENTILE");
					parameters.put("baselinePercentile",baselinePercentile!=null?baselinePercentile:"-1");
				}
				// For basetype 1 the *_CE expressions are parsed after the plain conditions, so
				// any condition and value keys they write replace the ones set above.
				if(basetype==1){
					parameters.put("adaptiveHigherPercentage",rs.getString("PERCENTAGE"));
					parameters.put("adaptiveType","1");
					parameters.put("adaptiveBaseformulaType","1");
					parseCEandAddParameters(rs.getString("CRITICALTHRESHOLDVALUE_CE"),"critical",parameters);
					parseCEandAddParameters(rs.getString("WARNINGTHRESHOLDVALUE_CE"),"warning",parameters);
					parseCEandAddParameters(rs.getString("INFOTHRESHOLDVALUE_CE"),"clear",parameters);
					parameters.put("thresholdType","1");
				}
				if(basetype==2){
					parameters.put("adaptiveHigherPercentage",rs.getString("PERCENTAGE"));
					parameters.put("adaptiveType","0");
					parameters.put("adaptiveBaseformulaType","0");
					parameters.put("thresholdType","1");
				}
				// Any basetype other than -1 gets these two keys. That includes a value such as 3,
				// which matched none of the branches above and so kept thresholdType 0. A null
				// column is sent as -1.
				if(basetype!=-1) {
					String suppressLimit = rs.getString("SUPPRESSLIMIT");
					String staticThreshold = rs.getString("STATICTHRESHOLD");
					parameters.put("suppressLimit", suppressLimit!=null?suppressLimit:"-1");
					parameters.put("staticThreshold", staticThreshold!=null?staticThreshold:"-1");
				}
				parameters.put("isDefault",rs.getString("ISDEFAULT"));
				MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/threshold", serverid, "post", 6, 1);
			}
			isThresholdsAdded=true;
		}catch(Exception ex) {
			ex.printStackTrace();
			return isThresholdsAdded;
		}finally {
			if(rs!=null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return isThresholdsAdded;
	}

	/**
	 * Writes the condition and value keys for one severity into the shared map. A string with two
	 * conditions joined by OR or AND is split through AMRegexUtil.getThresholdGroups, and list
	 * entries 0, 1, 4, 5 and 6 are used as first condition, first value, joiner, second condition
	 * and second value. Anything else is stored unchanged along with the value passed in. For
	 * GT10ORLT5 under clear, the keys written are clearcondition and clearvalue, then
	 * infoconditionjoiner, secondaryinfoexist set to true, secondaryinfothresholdcondition and
	 * secondaryinfothresholdvalue.
	 */
	private void parseAndAddMultiConditionalParameters(String conditionStr,String value,String severity,HashMap<String, String> parameters){
		try{
			// Two conditions joined by OR/AND, e.g. GT10ORLT5
			if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",conditionStr)){
				List<String> matchingGroups = AMRegexUtil.getThresholdGroups(conditionStr);
				String condition1=matchingGroups.get(0), threshold1=matchingGroups.get(1),conditionmatcher=matchingGroups.get(4),condition2=matchingGroups.get(5), threshold2=matchingGroups.get(6);
				parameters.put(severity+"condition", condition1);
				parameters.put(severity+"value",threshold1);
				if("clear".equals(severity)){
					severity="info";
				}
				parameters.put(severity+"conditionjoiner", conditionmatcher);
				parameters.put("secondary"+severity+"exist", "true");
				parameters.put("secondary"+severity+"thresholdcondition", condition2);
				parameters.put("secondary"+severity+"thresholdvalue", threshold2);
			}else{
				parameters.put(severity+"condition", conditionStr);
				parameters.put(severity+"value",value);
			}
		}catch(Exception e){
			// Failures are logged and swallowed, so a bad condition can leave this severity's keys
			// partly or wholly unset, but the row is still queued.
			AMLog.debug("AddThresholdstoMAS :: parseAndAddMultiConditionalParameters :: Exception while parsing threshold values : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same per-severity keys as the string parser, but from a JSON object holding
	 * CONDITION_1 and VALUE_1, plus CONDITION_2 and VALUE_2 when JOINER is present. For warning
	 * with {"CONDITION_1":"GT","VALUE_1":"80","JOINER":"OR","CONDITION_2":"LT","VALUE_2":"20"}, it
	 * sets warningcondition GT, warningvalue 80, warningconditionjoiner OR, secondarywarningexist
	 * true, secondarywarningthresholdcondition LT and secondarywarningthresholdvalue 20.
	 */
	private void parseCEandAddParameters(String conditionStr,String severity,HashMap<String, String> parameters){
		try{
			JSONObject jsonObj = new JSONObject(conditionStr);
			if(jsonObj.has("JOINER")){
				parameters.put(severity+"condition",jsonObj.getString("CONDITION_1"));
				parameters.put(severity+"value", jsonObj.getString("VALUE_1"));
				if("clear".equals(severity)){
					severity="info";
				}
				parameters.put(severity+"conditionjoiner", jsonObj.getString("JOINER"));
				parameters.put("secondary"+severity+"exist", "true");
				parameters.put("secondary"+severity+"thresholdcondition", jsonObj.getString("CONDITION_2"));
				parameters.put("secondary"+severity+"thresholdvalue", jsonObj.getString("VALUE_2"));
			}else{
				parameters.put(severity+"condition",jsonObj.getString("CONDITION_1"));
				parameters.put(severity+"value", jsonObj.getString("VALUE_1"));
			}
		}catch(Exception e){
			// A null or malformed expression, or a missing key, ends up here; after logging, the
			// row is still queued with whatever keys the map already held.
			AMLog.debug("AddThresholdstoMAS :: parseCEandAddParameters :: Exception while parsing threshold values : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
