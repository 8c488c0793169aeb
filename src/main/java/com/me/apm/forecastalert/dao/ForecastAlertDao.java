/*
 * Reads and writes forecast alert data over JDBC: the alert settings with their rules, the rules
 * themselves, archived metric history used as training data, and the generated alert messages.
 * Every method is static, borrows a statement or result set from AMConnectionPool and closes it in
 * finally, so no state survives between calls. Id-filtered reads add a WHERE clause only when
 * SecurityUtil.isValid accepts the id list; otherwise they return every row. Loader loops catch
 * failures per row, log them and skip the row, so a bad row shortens the result instead of failing
 * the call. Rules from getActiveForecastAlertRuleMonitors are the ones carrying a resource id and
 * archive table, which getTrainingDataForForecasting needs.
 */
package com.me.apm.forecastalert.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.constants.ForecastAlertConstants;
import com.me.apm.forecastalert.model.ForecastAlert;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastAlertDao {
	
	/**
	 * Takes the first row of the unfiltered alert query, or null when the table is empty or every
	 * row failed to load; the query has no ORDER BY, so which row comes first is left to the
	 * database.
	 */
	public static ForecastAlert getDefaultForecastAlert() throws Exception {
	    List<ForecastAlert> forecastAlerts = getForecastAlert();
	    return forecastAlerts.isEmpty() ? null : forecastAlerts.get(0);
	}
    
    public static List<ForecastAlert> getForecastAlert() throws Exception {
        return getForecastAlert(null);
    }

    /**
     * Builds one ForecastAlert per AM_FORECAST_ALERT row, optionally limited to the given ids; SQL
     * errors outside the row loop propagate to the caller after the finally block closes the
     * statement.
     */
    public static List<ForecastAlert> getForecastAlert(List<Long> forecastAlertIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<ForecastAlert> forecastAlerts = new ArrayList<>();
        try {
            boolean isValidIds = SecurityUtil.isValid(forecastAlertIds);
            StringBuilder query = new StringBuilder();
            query.append("SELECT ID,Status,StartTime,EndTime,SchedulerTime,OverRideThreshold,EscalateHealth FROM AM_FORECAST_ALERT");
            if (isValidIds) {
                // The placeholder clause is sized to the list, and the loop below binds one id per
                // placeholder in list order starting at index 1, so the clause size and bind count
                // always match.
                query.append(" WHERE ID").append(DBQueryUtil.getInPreparedStmt(forecastAlertIds.size()));
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (isValidIds) {
                for (int i = 0; i < forecastAlertIds.size(); i++) {
                    ps.setLong(i + 1, forecastAlertIds.get(i));
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) 
            {
                try {
                    ForecastAlert forecastAlert = new ForecastAlert();
                    forecastAlert.setId(rs.getLong("ID"));
                    forecastAlert.setStatus(rs.getString("Status"));
                    // Keeps the first eight characters, the hh:mm:ss part, so a value such as
                    // 09:30:00.0000000 becomes 09:30:00, the form Time.valueOf in
                    // updateForecastAlertDetails accepts; a null or shorter column value throws
                    // here and the row is dropped by the catch below.
                    forecastAlert.setBusinessHoursStartTime(rs.getString("StartTime").substring(0, 8));
                    forecastAlert.setBusinessHoursEndTime(rs.getString("EndTime").substring(0, 8));
                    forecastAlert.setSchedulerTime(rs.getString("SchedulerTime").substring(0, 8));
                    forecastAlert.setOverRideThreshold(rs.getBoolean("OverRideThreshold"));
                    forecastAlert.setEscalateHealth(rs.getBoolean("EscalateHealth"));

					//Adds List of Forecast Alert Rule
                    forecastAlert.setAlertRuleList(getForecastAlertRule());
					
                    forecastAlerts.add(forecastAlert);
                } catch(Exception e) {
                	AMLog.logForecastAlert("ForecastAlertDao :: getForecastAlert() :: Error processing forecast Alert record. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return forecastAlerts;
    }
	
	public static List<ForecastAlertRule> getForecastAlertRule() throws Exception 
	{
		return getForecastAlertRule(null);
	}
	
	/**
	 * Loads rules, optionally limited to the given RuleIds; because both joins are inner joins, a
	 * rule whose attribute id or monitor type has no match in AM_ATTRIBUTES or
	 * AM_ManagedResourceType is not returned.
	 */
	public static List<ForecastAlertRule> getForecastAlertRule(List<Long> forecastAlertRuleIds) throws Exception 
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<ForecastAlertRule> forecastAlertRules = new ArrayList<>();
	    try {
	    	boolean isValidRuleIds = SecurityUtil.isValid(forecastAlertRuleIds);

	        StringBuilder query = new StringBuilder();
	        query.append("SELECT FAR.*, ATT.ATTRIBUTE, ATT.DISPLAYNAME, MRT.DISPLAYNAME AS MONITORTYPEDISPLAYNAME FROM AM_FORECAST_ALERT_RULE FAR JOIN AM_ATTRIBUTES ATT ON FAR.ATTRIBUTEID = ATT.ATTRIBUTEID JOIN AM_ManagedResourceType MRT ON MRT.RESOURCETYPE = FAR.MONITORTYPE");
	        if (isValidRuleIds) {
	            query.append(" WHERE RuleId").append(DBQueryUtil.getInPreparedStmt(forecastAlertRuleIds.size()));
	        }
	        ps = AMConnectionPool.getPreparedStatement(query.toString());
	        if (isValidRuleIds) {
	            for (int i = 0; i < forecastAlertRuleIds.size(); i++) {
	                ps.setLong(i + 1, forecastAlertRuleIds.get(i));
	            }
	        }
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	        	try {
		        	ForecastAlertRule forecastAlertRule = new ForecastAlertRule();
					// Resource id and archived table are not set here; only
					// getActiveForecastAlertRuleMonitors fills them.
					forecastAlertRule.setRuleId(rs.getLong("RuleId"));
					forecastAlertRule.setRuleName(FormatUtil.getString(rs.getString("RuleName")));
					forecastAlertRule.setStatus(rs.getString("Status"));
					forecastAlertRule.setMonitorType(rs.getString("MonitorType"));
					forecastAlertRule.setMonitorTypeDisplayName(FormatUtil.getString(rs.getString("MONITORTYPEDISPLAYNAME")));
					forecastAlertRule.setAttributeId(rs.getLong("AttributeId"));
					forecastAlertRule.setAttributeName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
					forecastAlertRule.setAlgorithm(rs.getString("Algorithm"));
					forecastAlertRule.setThresholdValue(rs.getLong("ThresholdValue"));
					forecastAlertRule.setAggregationType(rs.getString("AggregationType"));
					forecastAlertRule.setMinimumDataPoints(rs.getLong("MinimumDataPoints"));
					forecastAlertRule.setMaximumDataPoints(rs.getLong("MaximumDataPoints"));
					forecastAlertRule.setCriticalThresholdDays(rs.getLong("CriticalThreshold"));
					forecastAlertRule.setWarningThresholdDays(rs.getLong("WarningThreshold"));
					forecastAlertRule.setClearThresholdDays(rs.getLong("ClearThreshold"));
					forecastAlertRule.setArchivedDataDuration(rs.getString("ArchivedDataDuration"));
					
					forecastAlertRules.add(forecastAlertRule);
	        	} 
		        catch(Exception e) {
		        	AMLog.logForecastAlert("ForecastAlertDao :: getForecastAlertRule() :: Error processing Forecast Alert Rule record. Error Message: " + e.getMessage());
		            e.printStackTrace();
		        }
			}
        } 
	    finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return forecastAlertRules;
	}
	
	/**
	 * Maps RuleId to RuleName, for the given ids or for every rule when the list is not valid; any
	 * exception is logged and whatever was read so far is returned, possibly an empty map, instead
	 * of being thrown.
	 */
	public static Map<Long, String> getForecastAlertRuleNames(List<Long> forecastAlertRuleIds) {
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    Map<Long, String> ruleNames = new HashMap<>();
	    try {
	        boolean isValidRuleIds = SecurityUtil.isValid(forecastAlertRuleIds);
	        StringBuilder query = new StringBuilder();
	        query.append("SELECT RuleId, RuleName FROM AM_FORECAST_ALERT_RULE");
	        if (isValidRuleIds) {
	            query.append(" WHERE RuleId").append(DBQueryUtil.getInPreparedStmt(forecastAlertRuleIds.size()));
	        }
	        ps = AMConnectionPool.getPreparedStatement(query.toString());
	        if (isValidRuleIds) {
	            for (int i = 0; i < forecastAlertRuleIds.size(); i++) {
	                ps.setLong(i + 1, forecastAlertRuleIds.get(i));
	            }
	        }
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            ruleNames.put(rs.getLong("RuleId"), rs.getString("RuleName"));
	        }
	    }
	    catch(Exception ex){
	    	AMLog.logForecastAlert("ForecastAlertDao :: getForecastAlertRuleNames() :: Exception occurred while fetching Rule Names. Error Message: " + ex.getMessage());
	    	ex.printStackTrace();
	    }
	    finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return ruleNames;
	}
	
	/**
	 * Lists every RuleId with a plain statement; on failure the ids collected before the error are
	 * returned and only the result set is closed.
	 */
	public static ArrayList<Long> getAvailableAlertRuleIds() {
    	ResultSet rs = null;
    	ArrayList<Long> alertRuleIds = new ArrayList<>();
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT RuleId FROM AM_FORECAST_ALERT_RULE");
			while(rs.next())
			{
				alertRuleIds.add(rs.getLong("RuleId"));
			}
		}
		catch(Exception ex){
			AMLog.logForecastAlert("ForecastAlertDao :: getAvailableAlertRuleIds() :: Exception occurred while fetching the Alert Rule Ids List. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
        }
        return alertRuleIds;
	}
	
	/**
	 * Inserts all given rules in one batch using the caller's RuleId values, as no id is generated
	 * here; returns false for a null or empty list or on any exception, true once the batch has
	 * run.
	 */
	public static boolean insertForecastAlertRule(List<ForecastAlertRule> forecastAlertRules) {
		PreparedStatement ps = null;
	    try {
	        if (forecastAlertRules == null || forecastAlertRules.isEmpty()) {
	        	AMLog.logForecastAlert("ForecastAlertDao :: insertForecastAlertRule() :: No forecast alert rules to insert.");
	        	return false;
	        }
	        
	        String query = "INSERT INTO AM_FORECAST_ALERT_RULE (RuleId, RuleName, Status, MonitorType, AttributeId, Algorithm, ThresholdValue," +
					       " AggregationType, MinimumDataPoints, MaximumDataPoints, CriticalThreshold, WarningThreshold, ClearThreshold," +
						   " ArchivedDataDuration) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        // The same fourteen parameters are overwritten for each rule and captured by addBatch,
	        // so every rule must supply all of them.
	        for (ForecastAlertRule forecastAlertRule : forecastAlertRules) {
	            ps.setLong(1, forecastAlertRule.getRuleId());
	            ps.setString(2, forecastAlertRule.getRuleName());
	            ps.setString(3, forecastAlertRule.getStatus());
	            ps.setString(4, forecastAlertRule.getMonitorType());
	            ps.setLong(5, forecastAlertRule.getAttributeId());
	            ps.setString(6, forecastAlertRule.getAlgorithm());
	            ps.setLong(7, forecastAlertRule.getThresholdValue());
	            ps.setString(8, forecastAlertRule.getAggregationType());
	            ps.setLong(9, forecastAlertRule.getMinimumDataPoints());
	            ps.setLong(10, forecastAlertRule.getMaximumDataPoints());
	            ps.setLong(11, forecastAlertRule.getCriticalThresholdDays());
	            ps.setLong(12, forecastAlertRule.getWarningThresholdDays());
	            ps.setLong(13, forecastAlertRule.getClearThresholdDays());
	            ps.setString(14, forecastAlertRule.getArchivedDataDuration());
	            
	            ps.addBatch();
	        }
	        AMConnectionPool.executeBatch(ps);
	    }
	    catch(Exception ex){
	    	AMLog.logForecastAlert("ForecastAlertDao :: insertForecastAlertRule() :: Exception occurred while inserting the Alert Rules. Error Message: " + ex.getMessage());
	    	ex.printStackTrace();
	    	return false;
	    }
	    finally {
	    	AMConnectionPool.closePreparedStatement(ps);
	    }
	    return true;
	}
	
	/**
	 * Passes id 0, which leaves out the WHERE clause, so the status is written to every row of
	 * AM_FORECAST_ALERT.
	 */
	public static boolean updateForecastAlertStatus(String status) throws Exception {
        return updateForecastAlertStatus(0L, status, false);
    }
	
	/**
	 * isAlertRule chooses both the table and its key column (RuleId or ID); an id of zero or less
	 * updates every row of that table, and a null id throws when unboxed in the comparison.
	 * Returns true if at least one row changed.
	 */
	public static boolean updateForecastAlertStatus(Long forecastAlertId, String status, boolean isAlertRule) throws Exception {
	    PreparedStatement ps = null;
	    try 
	    {
	        StringBuilder query = new StringBuilder();
	        query.append("UPDATE ").append(isAlertRule ? "AM_FORECAST_ALERT_RULE" : "AM_FORECAST_ALERT").append(" SET Status=?");
	        if (forecastAlertId > 0) {
	            query.append(" WHERE ").append(isAlertRule ? "RuleId" : "ID").append("=?");
	        }

	        ps = AMConnectionPool.getPreparedStatement(query.toString());
	        ps.setString(1, status);
	        // Parameter 2 exists only when the WHERE clause was appended, so this check must stay
	        // in step with the one above.
	        if (forecastAlertId > 0) {
	            ps.setLong(2, forecastAlertId);
	        }
	        return AMConnectionPool.executeUpdateStmt(ps) > 0;
	    }
	    finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	}
	
	/**
	 * Writes the business hours and the two flags for one alert; Time.valueOf needs hh:mm:ss
	 * strings and throws IllegalArgumentException otherwise, and Status and SchedulerTime are left
	 * untouched. Returns false when no row has that ID.
	 */
	public static boolean updateForecastAlertDetails(ForecastAlert forecastAlert) throws Exception {
	    PreparedStatement ps = null;
	    try 
	    {
	        String query = "UPDATE AM_FORECAST_ALERT SET StartTime=?, EndTime=?, OverRideThreshold=?, EscalateHealth=? WHERE ID=?";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        ps.setTime(1, Time.valueOf(forecastAlert.getBusinessHoursStartTime()));
	        ps.setTime(2, Time.valueOf(forecastAlert.getBusinessHoursEndTime()));
	        ps.setBoolean(3, forecastAlert.getOverRideThreshold());
	        ps.setBoolean(4, forecastAlert.getEscalateHealth());
	        ps.setLong(5, forecastAlert.getId());
	        return AMConnectionPool.executeUpdateStmt(ps) > 0;
	    }
	    finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	}
	
	/**
	 * Changes only the aggregation type, maximum data points and the three day thresholds of one
	 * rule; name, status, monitor type, attribute, algorithm and minimum data points keep their
	 * stored values.
	 */
	public static boolean updateForecastAlertRuleDetails(ForecastAlertRule forecastAlertRule) throws Exception {
	    PreparedStatement ps = null;
	    try {
	    	String query = "UPDATE AM_FORECAST_ALERT_RULE SET AggregationType=?, MaximumDataPoints=?, CriticalThreshold=?, WarningThreshold=?, ClearThreshold=? WHERE RuleId=?";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        
	        ps.setString(1, forecastAlertRule.getAggregationType());
	        ps.setLong(2, forecastAlertRule.getMaximumDataPoints());
	        ps.setLong(3, forecastAlertRule.getCriticalThresholdDays());
	        ps.setLong(4, forecastAlertRule.getWarningThresholdDays());
	        ps.setLong(5, forecastAlertRule.getClearThresholdDays());
	        ps.setLong(6, forecastAlertRule.getRuleId());
	        return AMConnectionPool.executeUpdateStmt(ps) > 0;
	    }
	    finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	}
	
	/**
	 * Joins enabled rules to managed objects by monitor type, so one rule yields one entry per
	 * matching resource: a rule on a type with three monitors returns three objects with the same
	 * RuleId and different resource ids. Rows are further limited to REPORTS_ENABLED=1 and
	 * ISARCHIVEING=1.
	 */
	public static List<ForecastAlertRule> getActiveForecastAlertRuleMonitors() throws Exception {
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    List<ForecastAlertRule> forecastAlertRules = new ArrayList<>();
	    try {
	        ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT MO.RESOURCEID, FAR.*, ATT.ATTRIBUTE, ATT.DISPLAYNAME, ATTEXT.ARCHIVEDDATA_TABLENAME FROM AM_FORECAST_ALERT_RULE FAR JOIN AM_MANAGEDOBJECT MO ON MO.TYPE = FAR.MonitorType INNER JOIN AM_ATTRIBUTES_EXT ATTEXT ON FAR.ATTRIBUTEID = ATTEXT.ATTRIBUTEID INNER JOIN AM_ATTRIBUTES ATT ON FAR.ATTRIBUTEID = ATT.ATTRIBUTEID WHERE FAR.STATUS = ? AND REPORTS_ENABLED=1 AND ISARCHIVEING=1");
	        ps.setString(1, "Enabled");
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            try {
	            	ForecastAlertRule forecastAlertRule = new ForecastAlertRule();
	                forecastAlertRule.setRuleId(rs.getLong("RuleId"));
	                forecastAlertRule.setRuleName(FormatUtil.getString(rs.getString("RuleName")));
	                forecastAlertRule.setStatus(rs.getString("Status"));
	                forecastAlertRule.setMonitorType(rs.getString("MonitorType"));
	                forecastAlertRule.setAttributeId(rs.getLong("AttributeId"));
	                forecastAlertRule.setAttributeName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
	                forecastAlertRule.setAlgorithm(rs.getString("Algorithm"));
	                forecastAlertRule.setThresholdValue(rs.getLong("ThresholdValue"));
	                forecastAlertRule.setAggregationType(rs.getString("AggregationType"));
	                forecastAlertRule.setMinimumDataPoints(rs.getLong("MinimumDataPoints"));
	                forecastAlertRule.setMaximumDataPoints(rs.getLong("MaximumDataPoints"));
	                forecastAlertRule.setCriticalThresholdDays(rs.getLong("CriticalThreshold"));
	                forecastAlertRule.setWarningThresholdDays(rs.getLong("WarningThreshold"));
	                forecastAlertRule.setClearThresholdDays(rs.getLong("ClearThreshold"));
	                // Resource id and archived table name are what getTrainingDataForForecasting
	                // uses to find the history for this rule and monitor.
	                forecastAlertRule.setResourceId(rs.getLong("RESOURCEID"));
	                forecastAlertRule.setArchivedTable(rs.getString("ARCHIVEDDATA_TABLENAME"));
	                forecastAlertRule.setArchivedDataDuration(rs.getString("ArchivedDataDuration"));
	                forecastAlertRules.add(forecastAlertRule);
	            }
	            catch(Exception e) {
	            	AMLog.logForecastAlert("ForecastAlertDao :: getActiveForecastAlertRuleMonitors() :: Error processing Forecast Alert Rule record. Error Message: " + e.getMessage());
	                e.printStackTrace();
	            }
	        }
	    }
	    finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return forecastAlertRules;
	}
	
	/**
	 * Fills the two caller-owned lists in parallel with at most MaximumDataPoints archived values,
	 * oldest first; the lists should be empty on entry, because the reversal below also reverses
	 * anything already in them.
	 */
	public static void getTrainingDataForForecasting(ForecastAlertRule forecastAlertRule, ArrayList<Long> archivedDataTimestamps, ArrayList<Double> archivedDataValues) throws Exception {
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    try {
	    	// The table name is concatenated into the SQL because table names cannot be bound
	    	// parameters, so it is checked through AMSecurityUtil first; if the result is not
	    	// valid the method logs and returns with the lists unchanged.
	    	String archivedTableName = AMSecurityUtil.matchTableNamePattern(forecastAlertRule.getArchivedTable());
	        Long attributeId = forecastAlertRule.getAttributeId();
	        Long resourceId = forecastAlertRule.getResourceId();
	        String aggregationType = forecastAlertRule.getAggregationType();
	        Long maximumDataPoints = forecastAlertRule.getMaximumDataPoints();
	        
	        if (!SecurityUtil.isValid(archivedTableName)) {
	        	AMLog.logForecastAlert("ForecastAlertDao :: getTrainingDataForForecasting() :: Archived table name is not available in ForecastAlertRule.");
	        	return;
	        }
	        
	        StringBuilder query = new StringBuilder();
	        // AVG reads the stored total divided by the count, rounded to two places (a total of
	        // 250 over 4 samples gives 62.5); MAX reads MAXVALUE; any other aggregation type, null
	        // included, falls through to MINVALUE.
	        String valueColumn = "AVG".equalsIgnoreCase(aggregationType) ? "ROUND((TOTAL / TOTALCOUNT), 2)" : "MAX".equalsIgnoreCase(aggregationType) ? "MAXVALUE" : "MINVALUE";
	        // The rule's archived-duration text is mapped to the numeric DURATION value stored in
	        // the archive table.
	        int archivedDataDuration = ForecastAlertConstants.getArchiveDurationValue(forecastAlertRule.getArchivedDataDuration());
	        
	        // Newest rows come first so that stopping after MaximumDataPoints rows keeps the most
	        // recent history.
	        query.append("SELECT ARCHIVEDTIME, ").append(valueColumn).append(" as VALUE FROM ").append(archivedTableName).append(" WHERE ATTRIBUTEID = ? AND RESID = ? AND DURATION = ? ORDER BY ARCHIVEDTIME DESC");
	        
	        ps = AMConnectionPool.getPreparedStatement(query.toString());
	        ps.setLong(1, attributeId);
	        ps.setLong(2, resourceId);
	        ps.setInt(3, archivedDataDuration);
	        
	        rs = AMConnectionPool.executeQuery(ps);
	        
	        int recordCount = 0;
	        // With a maximum of 100 and 250 matching rows, the 100 newest are kept; a maximum of
	        // zero or less keeps nothing.
	        while (rs.next() && recordCount < maximumDataPoints) {
	            Long timestamp = rs.getLong("ARCHIVEDTIME");
	            Double value = rs.getDouble("VALUE");
	            
	            archivedDataTimestamps.add(timestamp);
	            archivedDataValues.add(value);
	            recordCount++;
	        }

	        // Both lists are reversed together so each timestamp stays paired with its value and
	        // the series runs in ascending time order.
	        Collections.reverse(archivedDataTimestamps);
	        Collections.reverse(archivedDataValues);
	        
	        if (!archivedDataTimestamps.isEmpty() && !archivedDataValues.isEmpty()) {
	            AMLog.logForecastAlert("ForecastAlertDao :: getTrainingDataForForecasting() :: Successfully retrieved " + archivedDataTimestamps.size() + " data points (max " + maximumDataPoints + ") for ResourceID: " + resourceId + " :: AttributeID: " + attributeId + " :: ArchivedTable: " + archivedTableName + " :: AggregationType: " + aggregationType);
	        } else {
	            AMLog.logForecastAlert("ForecastAlertDao :: getTrainingDataForForecasting() :: No training data found for ResourceID: " + resourceId + " :: AttributeID: " + attributeId + " :: ArchivedTable: " + archivedTableName + " :: AggregationType: " + aggregationType);
	        }
	        
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	}
	
	/**
	 * Inserts the results as message rows in one batch, assigning ids here; returns false for a
	 * null or empty list or on any exception, true after the batch runs.
	 */
	public static boolean insertForecastAlertMessages(List<ForecastResult> forecastResults) {
	    PreparedStatement ps = null;
	    try
	    {
	        if (forecastResults == null || forecastResults.isEmpty()) {
	            AMLog.logForecastAlert("ForecastAlertDao :: insertForecastAlertMessages() :: No forecast results to insert.");
	            return false;
	        }
	        
	        // Starting values below 10000 are replaced by a base of 10000 on the admin server, or
	        // on other servers by SECONDARY_MO_RESOURCEID_RANGE times the managed server index.
	        long forecastAlertId = DBQueryUtil.getLongIncrementedID("AM_FORECAST_ALERT_MESSAGE", "ID");
	        if (forecastAlertId < 10000) {
	            forecastAlertId = EnterpriseUtil.isAdminServer() ? 10000 : (AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE.longValue() * EnterpriseUtil.getManagedServerIndex());
	        }
	        
	        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_FORECAST_ALERT_MESSAGE (ID, SOURCE, ATTRIBUTEID, SEVERITY, MONITORTYPE, TIMETAKEN, MMESSAGE, CREATEDTIME) VALUES (?,?,?,?,?,?,?,?)");
	        
	        for (ForecastResult forecastResult : forecastResults) {
	            // The id is incremented before use, so the first row gets base plus one: with base
	            // 10000 three results receive 10001, 10002 and 10003.
	            ps.setLong(1, ++forecastAlertId);
	            ps.setLong(2, forecastResult.getResourceId());
	            ps.setLong(3, forecastResult.getAttributeId());
	            ps.setInt(4, forecastResult.getSeverity());
	            ps.setString(5, forecastResult.getMonitorType());
	            ps.setInt(6, forecastResult.getTimeTaken());
	            ps.setString(7, forecastResult.getMessage());
	            ps.setLong(8, forecastResult.getAlertCreatedTime());
	            
	            ps.addBatch();
	        }
	        
	        AMConnectionPool.executeBatch(ps);
	    }
	    catch(Exception ex) {
	        AMLog.logForecastAlert("ForecastAlertDao :: insertForecastAlertMessages() :: Exception occurred while inserting forecast alert messages. Error Message: " + ex.getMessage());
	        ex.printStackTrace();
	        return false;
	    }
	    finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	    return true;
	}
	
	/**
	 * Deletes every stored forecast alert message and logs the row count; returns false on any
	 * exception, true otherwise.
	 */
	public static boolean deleteForecastAlertMessages() {
	    try {
	        int affectedRows = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_FORECAST_ALERT_MESSAGE");
	        AMLog.logForecastAlert("ForecastAlertDao :: deleteForecastAlertMessages() :: Successfully deleted " + affectedRows + " forecast alert messages.");
	    }
	    catch(Exception ex) {
	        AMLog.logForecastAlert("ForecastAlertDao :: deleteForecastAlertMessages() :: Exception occurred while deleting forecast alert messages. Error Message: " + ex.getMessage());
	        ex.printStackTrace();
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Reads every stored message together with its attribute's TYPE; the inner join leaves out
	 * messages whose attribute id is missing from AM_ATTRIBUTES, and the message ID column is not
	 * read.
	 */
	public static List<ForecastResult> getForecastAlertMessages() {
	    ResultSet rs = null;
	    List<ForecastResult> forecastResults = new ArrayList<>();
	    try
	    {
	        rs = AMConnectionPool.executeQueryStmt("SELECT FAM.SOURCE, FAM.ATTRIBUTEID, FAM.SEVERITY, FAM.MONITORTYPE, FAM.TIMETAKEN, FAM.MMESSAGE, FAM.CREATEDTIME, ATT.TYPE FROM AM_FORECAST_ALERT_MESSAGE FAM JOIN AM_ATTRIBUTES ATT ON FAM.ATTRIBUTEID = ATT.ATTRIBUTEID");
	        while (rs.next()) {
	            try {
	                ForecastResult forecastResult = new ForecastResult();
	                forecastResult.setResourceId(rs.getLong("SOURCE"));
	                forecastResult.setAttributeId(rs.getLong("ATTRIBUTEID"));
	                forecastResult.setSeverity(rs.getInt("SEVERITY"));
	                forecastResult.setMonitorType(rs.getString("MONITORTYPE"));
	                forecastResult.setTimeTaken(rs.getInt("TIMETAKEN"));
	                forecastResult.setMessage(rs.getString("MMESSAGE"));
	                forecastResult.setAlertCreatedTime(rs.getLong("CREATEDTIME"));
	                forecastResult.setAttributeType(rs.getInt("TYPE"));

	                forecastResults.add(forecastResult);
	            }
	            catch(Exception e) {
	                AMLog.logForecastAlert("ForecastAlertDao :: getForecastAlertMessages() :: Error processing forecast alert message record. Error Message: " + e.getMessage());
	                e.printStackTrace();
	            }
	        }
	    }
	    catch(Exception ex) {
	        AMLog.logForecastAlert("ForecastAlertDao :: getForecastAlertMessages() :: Exception occurred while fetching forecast alert messages. Error Message: " + ex.getMessage());
	        ex.printStackTrace();
	    }
	    finally {
	        AMConnectionPool.closeResultSet(rs);
	    }
	    return forecastResults;
	}
}
