/*
 * Decides the critical (1), warning (4) or clear (5) severity of each collected attribute value
 * and records changes as fault events. Numeric and availability readings pass through the
 * applyThreshold overloads into one seven-argument evaluator, and string and decimal readings pass
 * through applyPatternMatcher; either may first defer to an anomaly model or an adaptive profile.
 * Each severity is gated by updateAndCheckIfPollsMatched, which counts matching polls, and is
 * compared with the latest stored event so that events follow changes. The field textToAppend
 * carries extra event text from an overload into one evaluation, and static helpers build report
 * rows and yes/no checks.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.apm.anomaly.AnomalyErrorCode;
import com.calvodex.apm.anomaly.AnomalyRuntimeException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMThresholdApplier {

    /**
     * Extra text appended to event messages of the current evaluation. Overloads that take
     * textToAppendArg set it just before delegating, the message builders read it, and the main
     * paths reset it to "" before returning, so it belongs to a single call on this instance.
     * applyPatternMatcher and createEventforConfErrorAttr use a parameter of the same name
     * instead.
     */
    private String textToAppend = "";
    /**
     * When true, applyThreshold and applyPatternMatcher return -1 at once without evaluating
     * anything. Only the setter below changes it, so the choice lasts for the life of the
     * instance.
     */
    private boolean skipThresholdForOldData = false;

    public void setSkipThresholdForOldData(boolean skipThresholdForOldData)
    {
        this.skipThresholdForOldData = skipThresholdForOldData;
    }
    /**
     * Handle suppressLimit and staticThreshold logic
     * @return severity if handled (1=critical, 5=clear), or -1 if no adaptive overrides applied
     */
    private int evaluateSuppressAndStatic(long resourceID, int attributeID, long valueForValidation,
            long dataCollectionTime, Double acutalValue, String attributeString, String thresholdName,
            String displayName, String resourceTypeOfMO, int constant, long suppressLimit, long staticThreshold)
    {
        // Reads the latest stored event first. An event is added below only when the new severity
        // differs from it, while the returned severity is the same either way. With no stored
        // event the helper yields "-1", which differs from both 1 and 5, so the first breach
        // always raises an event.
        String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
        int previousSeverity = Integer.parseInt(prevStatusDetails[0]);

        String sourceString;
        String resourceType;
        // When the caller supplied neither display name nor resource type, both are read in one
        // query from the managed-object table. If either was supplied, the given pair is used
        // unchanged.
        if (displayName == null && resourceTypeOfMO == null) {
            String[] displayNameAndType = getMODisplayNameAndType(resourceID);
            sourceString = displayNameAndType[0];
            resourceType = displayNameAndType[1];
        } else {
            sourceString = displayName;
            resourceType = resourceTypeOfMO;
        }
        // The display name is filtered for HTML before it is embedded in the resource-string
        // message, as the other message builders here do.
        sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

        // The suppress limit is tested before the static threshold, so a value meeting both is
        // reported as clear rather than critical. Both limits arrive as -1 when the adaptive
        // configuration lacks them; what -1 means is decided inside AMAdaptiveThresholdApplier.
        if (AMAdaptiveThresholdApplier.isBelowSuppressLimit(valueForValidation, suppressLimit)) {
            if (5 != previousSeverity) {
                String suppressMessage = FaultUtil.getString("am.fault.threshold.suppress.clear.message",
                        new String[]{attributeString, sourceString, String.valueOf(valueForValidation),
                                String.valueOf(suppressLimit),
                                AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)),
                                String.valueOf(suppressLimit), String.valueOf(staticThreshold)});
                // The unrounded reading, when the caller kept one, is preferred as the event's
                // recorded value. This clear event passes generateEvent true to addEvent, whereas
                // the static critical event below uses the shorter overload, which passes false.
                if (acutalValue != null) {
                    addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime),
                            String.valueOf(5), suppressMessage, String.valueOf(acutalValue), true);
                } else {
                    addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime),
                            String.valueOf(5), suppressMessage, String.valueOf(valueForValidation), true);
                }
                AMLog.debug("FAULT : Suppress limit triggered for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+") value="+valueForValidation+" suppressLimit="+suppressLimit);
            }
            // Returning here bypasses the reset at the end of the main evaluator, so the appended
            // text is cleared now to keep it from reaching the next call.
            textToAppend = "";
            return 5;
        }

        if (AMAdaptiveThresholdApplier.isAboveStaticThreshold(valueForValidation, staticThreshold)) {
            if (1 != previousSeverity) {
                String staticMessage = FaultUtil.getString("am.fault.threshold.static.critical.message",
                        new String[]{attributeString, sourceString, String.valueOf(valueForValidation),
                                String.valueOf(staticThreshold),
                                AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)),
                                String.valueOf(suppressLimit), String.valueOf(staticThreshold)});
                if (acutalValue != null) {
                    addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime),
                            String.valueOf(1), staticMessage, String.valueOf(acutalValue));
                } else {
                    addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime),
                            String.valueOf(1), staticMessage, String.valueOf(valueForValidation));
                }
                AMLog.debug("FAULT : Static threshold triggered for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+") value="+valueForValidation+" staticThreshold="+staticThreshold);
            }
            textToAppend = "";
            return 1;
        }

        // -1 signals that neither limit applied, and the caller continues with the normal adaptive
        // evaluation.
        return -1;
    }

    /**
     * The value is truncated to a long for threshold comparison while the original double is kept
     * for the event: 97.8 is checked as 97 but recorded as 97.8.
     */
    public int applyThreshold(long resourceID, int attributeID, double valueForValidation, long dataCollectionTime) {
        return applyThreshold(resourceID, attributeID, (long) valueForValidation, Double.valueOf(valueForValidation), dataCollectionTime);
    }

    /**
     * Stores the extra text in the instance field before delegating, since the downstream
     * overloads take no text parameter.
     */
    public int applyThreshold(long resourceID, int attributeID, double valueForValidation, long dataCollectionTime, String textToAppendArg) {
        textToAppend = textToAppendArg;
        return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
    }

    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg) {

        textToAppend = textToAppendArg;

        return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
    }

    /**
     * Like the overload above, but the caller also supplies the display name and resource type,
     * which spares the managed-object lookup when an event is built.
     */
    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg, String sourceString, String resourceType) {

        textToAppend = textToAppendArg;

        return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime, sourceString, resourceType);
    }

    /**
     * A long reading has no unrounded form, so null is passed and events record valueForValidation
     * itself.
     */
    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, long dataCollectionTime) {

        return applyThreshold(resourceID, attributeID, valueForValidation, null, dataCollectionTime);

    }

    /**
     * Pre-screen run before the main evaluator. It returns -1 early for old data, unreadable
     * attribute metadata, maintenance suppression, and numeric attributes that have neither a
     * threshold configuration nor an anomaly model. Any exception during the screen is printed and
     * ignored, and evaluation proceeds.
     */
    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, Double actualValue, long dataCollectionTime) {

        int valToReturn = -1;
		if (skipThresholdForOldData) {
			return valToReturn;
		}
		try {
			// The metadata array is read by index: 0 is the attribute type, 1 the display string,
			// 2 the units and 3 the internal name. Only 0, 1 and 3 must be present; units may be
			// null.
			String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			if (Arrays.stream(new int[] { 0, 1, 3 }).anyMatch(i -> attributeDetails[i] == null)) {
				AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "
						+ resourceID + " " + "attributeID : " + attributeID);
				return valToReturn;
			}
			// For an availability attribute (type 1) of a resource whose alerts are suppressed
			// during maintenance, the polled duration is added to downtime before the suppression
			// return below, so downtime keeps accruing while no alert is raised. Both
			// configuration flags must be off for this to happen.
			if (Integer.parseInt(attributeDetails[0]) == 1
					&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))
					&& !DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance") && !DBUtil.getServerConfigValueasBoolean("am.exclude.restart.alert.during.suppress.alarm")) {
				// adding availability duration to downtime if attr is availability
				FaultUtil.updateProperDowntime(resourceID, valueForValidation);
			}
			// Under maintenance suppression the call ends here. Attributes in the datastore list
			// are exempt, and so is availability when availability.up.under.maintenance is set;
			// those are still evaluated.
			if (!(Constants.vmwareDatastoreESXAttrib.contains(attributeID))
					&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))
					&& !(Integer.parseInt(attributeDetails[0]) == 1
							&& DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance"))) {
				return valToReturn;
			}
			int attributeType = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String attributeName = attributeDetails[3];
			// Key used throughout for threshold configuration, latest-event lookups and event
			// entities; resource 1001 with attribute 42 gives "1001_42".
			String entity = resourceID + "_" + attributeID;
			// Attributes with non-constant type of events (eg: EventLogRuleMatched) are not cached
			if (attributeName.equalsIgnoreCase("EventLogRuleMatched")
					|| (attributeID < EnterpriseUtil.RANGE && (attributeName.equalsIgnoreCase("SAPSystemErrors")
							|| attributeName.equalsIgnoreCase("thresholdAttribWDM")
							|| attributeName.equalsIgnoreCase("ReplicationStatus")
							|| attributeName.equalsIgnoreCase("Job Skip") || attributeName.equalsIgnoreCase("Error") || attributeID == 6050 || attributeName.equalsIgnoreCase("severitycontrol")))) {
				// Nothing is screened for these attributes. They go straight on to the main
				// evaluator, which treats them as carrying their severity in the value.
				AMLog.info("attribute " + attributeString
						+ " is not cached, hence it is eliminated from checking cache thresholds.");
			} else if (0 == attributeType
					&& AMCacheHandler.getThresholdConfiguration(entity) == null) {
				// If custom Threshold is not set and ML is also not applied, we don't need to do anything.
				boolean isMLApplied = AnomalyAPIImpl.getInstance().isModelExistForResource(resourceID, (long) attributeID,
						false);
				// A numeric attribute (type 0) with no threshold configuration is only worth
				// evaluating when an anomaly model exists for it. Otherwise -1 tells the caller
				// that no severity was decided.
				if (!isMLApplied) {
					return -1;
				}
			}

		} catch (Exception e) {
			// Failures in the pre-screen, including an anomaly-model lookup error, do not stop
			// evaluation; the main evaluator still runs.
			e.printStackTrace();
		}

        // Null display name and type make the evaluator resolve them itself when an event has to
        // be built.
        return applyThreshold(resourceID, attributeID, valueForValidation, actualValue, dataCollectionTime,null,null);

    }

    /**
     * Returns {display name, resource type} for the resource, or null when no row exists or the
     * query fails. The result set and statement are closed in every case.
     */
    private String [] getMODisplayNameAndType(long resourceID)
    {
        String[] toRet = null;
        ResultSet moDispResult = null;
        PreparedStatement ps = null;
        // The table name depends on the resource ID through AMSecondaryManagedObjectUtil, so it is
        // concatenated into the query while the ID itself is bound as a parameter.
        String query = "SELECT DISPLAYNAME, TYPE FROM "+ AMSecondaryManagedObjectUtil.getMOTableName(resourceID) +" WHERE RESOURCEID=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            moDispResult = AMConnectionPool.executeQuery(ps);
            if (moDispResult.next()) {
                toRet = new String[2];
                toRet[0] = moDispResult.getString(1);
                toRet[1] = moDispResult.getString(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return toRet;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(moDispResult, ps);
        }
       return toRet;
    }

    /**
     * Raises an event whose severity is the given value itself, with sourceString plus the
     * instance's appended text as its message. The event is added only when that severity differs
     * from the latest stored one. The value is returned as the severity, or -1 under maintenance
     * suppression or on error.
     */
    public int applyThresholdForAnomaly(long resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String sourceString) {
        int valToReturn = -1;
		if (!(Constants.vmwareDatastoreESXAttrib.contains(attributeID))
				&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))) {
			return valToReturn;
		}
		try {
			String resourceType = DBUtil.getResourceType(String.valueOf(resourceID));
			String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			int attributeType = Integer.parseInt(attributeDetails[0]);
			String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
			int previousSeverity = 0;
			// No stored event yields "-1", which is treated as severity 0 here.
			if (!prevStatusDetails[0].equals("-1")) {
				previousSeverity = Integer.parseInt(prevStatusDetails[0]);
			}
			Properties eventProp = new Properties();
			Event event = new Event();
			eventProp.put("node", "");
			eventProp.put("source", "" + resourceID);
			eventProp.put("category", "" + attributeID);
			eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, attributeType));
			eventProp.put("entity", resourceID + "_" + attributeID);
			eventProp.put("time", String.valueOf(dataCollectionTime));
			eventProp.put("severity", String.valueOf(valueForValidation));
			eventProp.put("text", sourceString + textToAppend);
			event.setProperties(eventProp);
			// A repeated severity adds nothing, so a steady state produces a single event.
			if (previousSeverity != valueForValidation) {
				FaultUtil.addEvent(event, attributeType, resourceType);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return valToReturn;
		}
        return (int) valueForValidation;
    }
    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String sourceString, String resourceType) {
        return applyThreshold(resourceID,attributeID,valueForValidation,null,dataCollectionTime,sourceString,resourceType);
    }
    
    /**
     * Main evaluator. It honours the skip flag and maintenance suppression, defers to an anomaly
     * model when one exists, and passes severity-valued attributes straight through. It then loads
     * fixed availability conditions or the cached threshold profile, with business hours and
     * polls-to-try, and applies adaptive suppress, static and baseline or custom checks. Finally
     * it tests critical, then warning, then clear, and the first match wins. It returns the
     * severity decided, or -1 when nothing applied.
     */
    public int applyThreshold(long resourceID, int attributeID, long valueForValidation, Double acutalValue, long dataCollectionTime, String displayName, String resourceTypeOfMO) {
        AMLog.debug("AMThreshold :" +acutalValue +" ->"+resourceID + " --> " + attributeID+"-->" + valueForValidation + "-->" + dataCollectionTime+"-->"+displayName+"-->"+resourceTypeOfMO);
        int valToReturn = -1;

		if (skipThresholdForOldData) {
			return valToReturn;
		}
		// Metadata is read outside the try blocks because both later stages need it. A missing
		// type, display string or internal name ends the call.
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
		if (Arrays.stream(new int[] { 0, 1, 3 }).anyMatch(i -> attributeDetails[i] == null)) {
			AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "
					+ resourceID + "attributeID:" + attributeID);
			return valToReturn;
		}
		try {
			// Same downtime accounting as in the pre-screen overload. It is repeated because this
			// evaluator can also be reached without the pre-screen, through the display-name
			// overloads.
			if (Integer.parseInt(attributeDetails[0]) == 1
					&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))
					&& !DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance") && !DBUtil.getServerConfigValueasBoolean("am.exclude.restart.alert.during.suppress.alarm")) {
				// adding availability duration to downtime if attr is availability
				FaultUtil.updateProperDowntime(resourceID, valueForValidation);
			}
			// Same maintenance exit as in the pre-screen: suppressed resources return -1 unless
			// the attribute is in the datastore list or is availability kept up during
			// maintenance.
			if (!(Constants.vmwareDatastoreESXAttrib.contains(attributeID))
					&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))
					&& !(Integer.parseInt(attributeDetails[0]) == 1
							&& DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance"))) {
				return valToReturn;
			}
			// When an anomaly model exists for this resource and attribute, it replaces the static
			// threshold evaluation below. The third argument is false here and in every other
			// model lookup in this class.
			boolean isMLApplied = AnomalyAPIImpl.getInstance().isModelExistForResource(resourceID, (long) attributeID,
					false);
			if (isMLApplied) {
				AMLog.info("[applyThreshold] mlbased isMLApplied :" + isMLApplied + " resourceID:" + resourceID + " "
						+ "attributeID:" + attributeID + "");
				String[] dispNameAndType = getMODisplayNameAndType(resourceID);
				// Without a display name and type the model cannot be given a monitor name, so the
				// call ends with -1.
				if (dispNameAndType == null) {
					AMLog.info("[applyThreshold] dispNameAndType is null for resourceID: " + resourceID);
					return valToReturn;
				}
				// Suppress limit and static threshold of adaptive profiles apply before the ML threshold
				String entityForML = resourceID + "_" + attributeID;
				// An adaptive profile attached to the same entity still contributes its suppress
				// limit and static threshold ahead of the model. Any other profile is ignored on
				// this path.
				HashMap<String, String> thresholdInfoForML = AMCacheHandler.getThresholdConfiguration(entityForML);
				if (thresholdInfoForML != null) {
					Integer thresholdIDForML = AMSecurityUtil.parseInt(thresholdInfoForML.get("ID"), true);
					if (thresholdIDForML != null && AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdIDForML)) {
						HashMap<String, String> adaptiveConfigML = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdIDForML);
						// A profile marked adaptive but missing from the adaptive cache ends the
						// evaluation with -1 instead of falling back to the model.
						if (adaptiveConfigML == null) return valToReturn;
						// Missing limits default to -1 before parsing, so Long.parseLong sees a
						// number either way.
						long suppressLimitML = Long.parseLong(adaptiveConfigML.getOrDefault("SUPPRESSLIMIT", String.valueOf(-1L)));
						long staticThresholdML = Long.parseLong(adaptiveConfigML.getOrDefault("STATICTHRESHOLD", String.valueOf(-1L)));
						int result = evaluateSuppressAndStatic(resourceID, attributeID, valueForValidation,
								dataCollectionTime, acutalValue, attributeDetails[1], thresholdInfoForML.get("NAME"),
								AMSecurityUtil.filterHTMLcontent(dispNameAndType[0]), dispNameAndType[1],
								Integer.parseInt(attributeDetails[0]), suppressLimitML, staticThresholdML);
						// A result of 1 or 5 means a limit decided the severity, and the model is
						// not consulted.
						if (result != -1) return result;
					}
				}
				// Context handed to the anomaly API: the filtered monitor name, the collection
				// time and the monitor type. The API's return value becomes this method's result.
				HashMap<String, Object> resourceInfo = new HashMap<>();
				resourceInfo.put("MONITORNAME", AMSecurityUtil.filterHTMLcontent(dispNameAndType[0]));
				resourceInfo.put("DATACOLLECTIONTIME", dataCollectionTime);
				resourceInfo.put("MONITORTYPE", dispNameAndType[1]);
				return AnomalyAPIImpl.getInstance().applyThreshold(Long.valueOf(resourceID), Long.valueOf(attributeID),
						Long.valueOf(valueForValidation), resourceInfo);
			}
		} catch (AnomalyRuntimeException e) {
			// A model that no longer exists is expected and not printed; other model errors are
			// printed. Either way, execution continues to the static evaluation below.
			AnomalyErrorCode errorCode = (AnomalyErrorCode) e.getErrorCode();
			if (errorCode != AnomalyErrorCode.MODEL_DOES_NOT_EXISTS) {
				e.printStackTrace();
			}
		}

        try
        {
            // Text naming the profile and its three conditions, appended to messages. It stays
            // empty for availability, which has no profile.
            String matchedThresholdDetails = "";

            // constant is the attribute type and selects the path below. Type 1 uses fixed
            // availability conditions; types 0, 8 and 6 use the cached profile; any other type
            // leaves the conditions null, so the method returns -1.
            int constant = Integer.parseInt(attributeDetails[0]);
            String attributeString = attributeDetails[1];
            String unitsString = attributeDetails[2];
            String attributeName = attributeDetails[3];
            String entity = resourceID + "_" + attributeID;
            // For this attribute the units label is swapped for the minutes string when the global
            // flag asks for uptime alarms in minutes.
            if ( attributeID == 10008 && DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")){
                unitsString = FormatUtil.getString("am.webclient.report.mins");
            }
            // Attributes with non-constant type of events (eg: EventLogRuleMatched) raise the event with the given severity directly
            if (attributeName.equalsIgnoreCase("EventLogRuleMatched") || (attributeID < EnterpriseUtil.RANGE && (attributeID == 6016 || attributeID == 6023 || attributeID == 6050 || attributeID == 19604 || attributeID == 79600 || attributeID == 7885 || attributeID == 7938|| attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("TRFCSTATE") || attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("Job Skip") || attributeName.equalsIgnoreCase("Error") || attributeName.equalsIgnoreCase("severitycontrol") || attributeName.equalsIgnoreCase("Hw_Fan_Status") || attributeName.equalsIgnoreCase("Hw_PowerSupply_Status") || attributeName.equalsIgnoreCase("Hw_Temperature_Status") || attributeName.equalsIgnoreCase("Hw_Cpu_Status") || attributeName.equalsIgnoreCase("Hw_Disk_Status") || attributeName.equalsIgnoreCase("Hw_Array_Status") || attributeName.equalsIgnoreCase("Hw_Chassis_Status") || attributeName.equalsIgnoreCase("UPTIME") || ((attributeName.equalsIgnoreCase("STATUS"))&& attributeID==2842) || attributeName.equalsIgnoreCase("Hw_Memorydevice_Status") || attributeName.equalsIgnoreCase("Hw_Voltage_Status") || attributeName.equalsIgnoreCase("Hw_Battery_Status") || attributeName.equalsIgnoreCase("thresholdAttribWDM") || attributeID == 71046 || attributeID == 71048 || attributeID == 45553 || attributeID == 63217 || attributeID == 638 || attributeID == 639 || attributeID == 640))) {
                // No threshold profile or polls-to-try count is consulted on this path. The event
                // text is only the appended text, and the latest stored event decides whether
                // anything is added.
                String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
                String resourceType = resourceTypeOfMO == null ? DBUtil.getResourceType(String.valueOf(resourceID)) : resourceTypeOfMO;
                int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                
            Properties eventProp = new Properties();
            Event event = new Event();
            eventProp.put("node", "");
            eventProp.put("source", "" + resourceID);
            eventProp.put("category", "" + attributeID);
            eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
            eventProp.put("entity", resourceID + "_" + attributeID);
            eventProp.put("time",String.valueOf(dataCollectionTime));
            eventProp.put("severity",String.valueOf(valueForValidation));
            // The event text here is only the caller's appended text; no threshold message is
            // built.
            eventProp.put("text",textToAppend);
            
            event.setProperties(eventProp);

            String prevStatusMessage = prevStatusDetails[1];
            ArrayList<Integer> aListAttrbIds = FaultUtil.getAttrbIdsToCallAddEventWhenSameState();
            // Attributes in FaultUtil's same-state list may raise a fresh event without a severity
            // change when the message text changes.
            boolean addEventWhenSameSeverity = (aListAttrbIds != null && aListAttrbIds.contains(attributeID));
            // A severity change always adds an event. A repeated severity adds one only when all
            // of these hold: the attribute is listed, the severity is not clear (5) unless the
            // attribute is 6016 or 71046, and the trimmed, case-insensitive text differs from the
            // stored message.
            if (previousSeverity != valueForValidation) {
                FaultUtil.addEvent(event,constant, resourceType);

            } else if (addEventWhenSameSeverity && previousSeverity==valueForValidation &&
                (valueForValidation != 5 || attributeID == 6016 || attributeID == 71046)) {

                if (prevStatusMessage != null && (textToAppend != null && !prevStatusMessage.trim().toLowerCase().equals(textToAppend.trim().toLowerCase()))) {
                    FaultUtil.addEvent(event, constant, resourceType);
                }
            }
            try{
                // Repeat actions run on every poll of this path with the previous severity,
                // whether or not an event was added. A failure is logged and does not change the
                // result.
                FaultUtil.repeatActions(resourceID,attributeID,previousSeverity,constant,textToAppend,String.valueOf(valueForValidation));
            }
            catch(Exception ee)
            {
               AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
               ee.printStackTrace();
            }
            // Cleared before the direct return so the text does not carry over to the next call.
            textToAppend="";
            return (int)valueForValidation;
        }

            // State filled by the availability or profile branch below and read by the adaptive
            // step and the three severity tests. Conditions left null mean no threshold applies.
            String message = "";
            String criticalCondition=null;
            Integer thresholdID = 0;
            boolean isAdaptive = false;
            boolean isCustomAdaptive = false;
            boolean criticalAdaptivePasses = false;
            boolean warningAdaptivePasses = false;
            boolean clearAdaptivePasses = false;
            String archivedDataString = null;
            long criticalThreshold=0;
            String warningCondition=null;
           long warningThreshold=0;

            String clearCondition=null;
           String thresholdName=null;
            long clearThreshold=0;

            String clearmessage=null;
            String warningmessage=null;
            String criticalmessage=null;
            HashMap<String, String> adaptiveDetailsList = new HashMap<>();

            // Global polls-to-try defaults per severity (1, 4, 5), overridden below by
            // per-resource retries or profile values. The minimum counts start from the same keys
            // and are switched to the min_ keys only when a profile stores -1.
            int criticalRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(1);
            int warningRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(4);
            int clearRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(5);
            int mincriticalRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(1);
            int minwarningRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(4);
            int minclearRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity(5);

            // Polls-to-try counts per severity, passed to updateAndCheckIfPollsMatched so it can
            // tell whether a leftover consecutive-polls row should be deleted.
            HashMap<String, Integer> pollsToTryDetails = new HashMap<String, Integer>();

            // Availability (type 1) uses fixed conditions: a reading of 0 is critical, 3 is
            // warning and 1 is clear. The messages start empty and may be filled by the host check
            // or dependent-device data below.
            if (constant == 1)
            {
                message = "";

                criticalCondition = "EQ";
                criticalThreshold = 0;

                warningCondition = "EQ";
                warningThreshold = 3;

                clearCondition = "EQ";
                clearThreshold = 1;

                criticalmessage = "";
                warningmessage = "";
                clearmessage = "";
                // This attribute keeps the global defaults. All others may override the critical
                // and clear retries from AM_RETRIES_CONFIG.
                if(attributeID!=3151){
                ResultSet rres=null;
                try{
                   // Checking in Availability Retries
                   rres=AMConnectionPool.executeQueryStmt("select CRITICAL_RETRIES,CLEAR_RETRIES from AM_RETRIES_CONFIG where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
                   if(rres.next()){
                   // A stored -1 leaves the default in place. For example, CRITICAL_RETRIES 3 with
                   // CLEAR_RETRIES -1 gives 3 for critical and the global default for clear.
                   if(rres.getInt(1)!=-1){criticalRetriesVal=rres.getInt(1);}
                   if(rres.getInt(2)!=-1){clearRetriesVal=rres.getInt(2);}
                  }
                  // Only critical and clear counts are recorded for availability, since no warning
                  // retries are read here. The map is filled even when no row exists.
                  pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
                  pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
                }
                catch(SQLException sqe){
                    sqe.printStackTrace();
                }
                finally
                {
                   AMConnectionPool.closeResultSet(rres);
                }
                }

                // A down reading. Before it can become critical, the gateway, the host of a
                // service monitor and any dependent device are checked; each may change the
                // outcome or the message.
                if(valueForValidation==0)
                {
                    int gatewayPingStatus = -1;
                    String resourceType = resourceTypeOfMO == null ? DBUtil.getResourceType(String.valueOf(resourceID)) : resourceTypeOfMO;
                    // Gateway checking applies only when it is enabled globally and only to
                    // monitor-level resource types; otherwise the status stays -1.
                    if(FaultUtil.GATEWAY_CHECK_ENABLED){
                            AMLog.debug("AMThresholdApplier: Checking Gateway Status for ResourceType :"+resourceType+" and ResourceID :"+resourceID+", so skipping availability down alert.");
                            if(FaultUtil.isMonitorLevelResource(resourceType))
                                    gatewayPingStatus = FaultUtil.updateAndProvideGatewayStatus(false);
                    }
                    // A gateway status of 1 ends the call with 1 without adding any event or
                    // touching the polls counters.
                    if(gatewayPingStatus == 1)
                    {
                            return 1;
                    }
                    // For a fixed list of service resource types, the host named in InetService is
                    // pinged. When the host itself is down, the critical message becomes the
                    // host-down resource string.
                    if ( "Tomcat-server".equals(resourceType) || "MYSQL-DB-server".equals(resourceType) || "WEBLOGIC-server".equals(resourceType) || "JBOSS-server".equals(resourceType) || "WEB-server".equals(resourceType) || "Apache-server".equals(resourceType) || "PHP".equals(resourceType) || "IIS-server".equals(resourceType) || "SMTP-server".equals(resourceType) || "POP-server".equals(resourceType) || "MAIL-server".equals(resourceType) || "ORACLE-DB-server".equals(resourceType) || "SNMP".equals(resourceType) || "RMI".equals(resourceType) || "MSSQL-DB-server".equals(resourceType) || "SYBASE-DB-server".equals(resourceType) || "DB2-server".equals(resourceType) || "WEBLOGIC-Integration".equals(resourceType) ){
                        int systemStatus = isSystemUp(resourceID);
                        // isSystemUp returns 5 for up, 1 for down, and -1 when no host row exists
                        // or an error occurs, so only a definite down host changes the message.
                        if(systemStatus!=-1 && systemStatus == 1)
                            criticalmessage=FaultUtil.getString("am.fault.threshold.monitordownduetohostdown.message");
                     }

                // Dependent-device information may either suppress the down alert entirely or add
                // its own message to the critical text.
                HashMap<String,String> dependentDeviceInfo = DependentDeviceUtil.getInstance().getDependentDeviceInfo(String.valueOf(resourceID),String.valueOf(attributeID));
                 if (dependentDeviceInfo != null) {
                        boolean isSuppressAlert = Boolean.parseBoolean(dependentDeviceInfo.get("isSuppressAlert"));
                        String eventMsg = dependentDeviceInfo.get("message");
                        if (isSuppressAlert) {
                            // Suppression re-enters the evaluator with an up reading of 1 and the
                            // dependent-device clear text, so this down poll is handled as clear.
                            // The re-entry passes through the pre-screen overload again.
                            return applyThreshold(resourceID,attributeID,1L,dataCollectionTime, FormatUtil.getString("am.webclient.dependentDeviceo.clear.alert"));
                        }
                            if (eventMsg != null) {
                                // The dependent-device text goes into the critical message, and
                                // the caller's appended text is dropped so it does not appear as
                                // well.
                                criticalmessage += eventMsg;
                                textToAppend = "";
                            } 
                    }
                }


            }
            else
            {
                // Numeric types 0, 8 and 6 read their conditions, messages and polls from the
                // cached threshold profile. Without a profile nothing applies, and -1 is returned.
                if(constant == 0 || constant == 8 || constant == 6)
                {
                    HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
                    if(thresholdInfo == null)
                    {
                        return -1;
                    } else {

                        message = "";

                        // BUSINESSHOURS_ID 0 means the profile applies at all times. Any other ID
                        // limits it to a business-hour window, whose sense depends on
                        // BUSINESSHOURS_TYPE.
                        thresholdID = Integer.parseInt(thresholdInfo.get("ID"));
                        long businessHourID=Long.parseLong(thresholdInfo.get("BUSINESSHOURS_ID"));
                        int bhexecutiontype=Integer.parseInt(thresholdInfo.get("BUSINESSHOURS_TYPE"));
                        if(businessHourID!=0)
                        {
                            boolean isBHActive=checkforBussinessHour(businessHourID, bhexecutiontype);
                            if(!isBHActive)
                            {
                                // outside the business hour, clear an existing critical/warning alarm if configured
                                if(DBUtil.getGlobalConfigValueasBoolean("clearAfterBHforThreshold") && checkLastSeverityforAttribute(resourceID, attributeID))
                                {
                                    // Outside business hours, an open critical or warning alarm is
                                    // cleared with a fixed message when clearAfterBHforThreshold
                                    // is set. This clear bypasses polls counting and returns 5.
                                    valToReturn = 5;
                                    String clearMessageAfterBH = FormatUtil.getString("am.threshold.attributerca.clear.afterBHends", new Object[]{attributeString});
                                    String resourceType = resourceTypeOfMO == null ? DBUtil.getResourceType(String.valueOf(resourceID)) : resourceTypeOfMO;
                                    if (acutalValue != null) {
                                        addEvent(""+resourceID, ""+attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, String.valueOf(acutalValue));
                                    }
                                    else
                                    {
                                        addEvent(""+resourceID, ""+attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, String.valueOf(valueForValidation));
                                    }

                                    return valToReturn;
                                }
                                else
                                {
                                    // Otherwise the reading is ignored outside business hours, and
                                    // any existing alarm stays as it is.
                                    valToReturn = -1;
                                    return valToReturn;
                                }

                            }
                        }
                        // Profile values are stored as strings. A threshold value that does not
                        // parse as a long throws, and the evaluation ends in the outer catch with
                        // -1.
                        thresholdName = thresholdInfo.get("NAME");
                        criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
                        criticalThreshold = Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
                        criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");

                        warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
                        warningThreshold = Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
                        warningmessage = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");

                        clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
                        clearThreshold = Long.parseLong(thresholdInfo.get("INFOTHRESHOLDVALUE"));
                        clearmessage = thresholdInfo.get("INFOTHRESHOLDMESSAGE");

                        // The polls-to-try keys are required. A stored -1 in any of them means the
                        // global default resolved just below is used.
                        criticalRetriesVal = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
                        warningRetriesVal = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
                        clearRetriesVal = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));

                        // The minimum counts are optional keys; when they are absent, the earlier
                        // defaults stay.
                        if (thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY") != null) {
                            mincriticalRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY"));
                        }
                        if (thresholdInfo.get("MIN_WARNING_POLLSTOTRY") != null) {
                            minwarningRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_WARNING_POLLSTOTRY"));
                        }
                        if (thresholdInfo.get("MIN_CLEAR_POLLSTOTRY") != null) {
                            minclearRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));
                        }

                        if (criticalRetriesVal == -1) {
                            criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
                        }
                        if (warningRetriesVal == -1) {
                            warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
                        }
                        if (clearRetriesVal == -1) {
                            clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
                        }
                        if (mincriticalRetriesVal == -1) {
                            // Minimum defaults use the min_ keys, not the full-count keys used
                            // just above.
                            mincriticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
                        }
                        if (minwarningRetriesVal == -1) {
                            minwarningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
                        }
                        if (minclearRetriesVal == -1) {
                            minclearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");
                        }

                        // All six counts go into the map so that the polls check can see the
                        // configured counts of the other severities too.
                        pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
                        pollsToTryDetails.put("pollsAllowed_Warning", warningRetriesVal);
                        pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
                        pollsToTryDetails.put("minPollsAllowed_Critical", mincriticalRetriesVal);
                        pollsToTryDetails.put("minPollsAllowed_Warning", minwarningRetriesVal);
                        pollsToTryDetails.put("minPollsAllowed_Clear", minclearRetriesVal);

                        // Builds a [condition, value] display pair for each severity. For a
                        // combined condition such as GT80ORLT10, the pair callers read becomes
                        // [readable combined condition, ""].
                        HashMap<String,ArrayList<String>> conditionvalues=getConditionValuesforRCA(criticalCondition, warningCondition, clearCondition, criticalThreshold, warningThreshold, clearThreshold);
                        matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                new Object[]{FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)), conditionvalues.get("criticalvalues").get(0), conditionvalues.get("criticalvalues").get(1), conditionvalues.get("warningvalues").get(0), conditionvalues.get("warningvalues").get(1), conditionvalues.get("clearvalues").get(0), conditionvalues.get("clearvalues").get(1)});
                    }
                }
            }


        // Adaptive status is checked on every path, including availability, where thresholdID is
        // still 0.
        isAdaptive = AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID);
        isCustomAdaptive =AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID);

        if(isAdaptive){ 
        	adaptiveDetailsList = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
		// Missing adaptive details end the evaluation with -1 rather than falling back to fixed
		// values.
		if (adaptiveDetailsList == null)
			return valToReturn;
		long suppressLimit = Long.parseLong(adaptiveDetailsList.getOrDefault("SUPPRESSLIMIT",
				String.valueOf(-1L)));
		long staticThreshold = Long.parseLong(adaptiveDetailsList.getOrDefault("STATICTHRESHOLD",
				String.valueOf(-1L)));
		// The suppress limit and static threshold decide first: 1 or 5 returns at once, and -1
		// continues to the custom or baseline checks.
		int suppressStaticResult = evaluateSuppressAndStatic(resourceID, attributeID, valueForValidation,
				dataCollectionTime, acutalValue, attributeString, thresholdName, displayName, resourceTypeOfMO,
				constant, suppressLimit, staticThreshold);
		if (suppressStaticResult != -1)
			return suppressStaticResult;

		// Set by the baseline check below and used only to choose the wording of the archived-data
		// text.
		boolean usedPercentileBaseline = false;
		// Custom expression profiles store one expression per severity under critical, warning and
		// info. They are tried in that order, and the first that passes stops the chain, so at
		// most one pass flag ends up true.
		if(isCustomAdaptive){
			    String criticalThresholdDetails = adaptiveDetailsList.get("critical");
			    String  warningThresholdDetails = adaptiveDetailsList.get("warning");
			    String  infoThresholdDetails = adaptiveDetailsList.get("info");

				criticalAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation, resourceID, attributeID, criticalThresholdDetails);                 
                if (!criticalAdaptivePasses)
                {
                    warningAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation, resourceID, attributeID, warningThresholdDetails);
                    if(!warningAdaptivePasses)
                    {
                        clearAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation, resourceID, attributeID, infoThresholdDetails);

                    }
                }

                 // For custom profiles, the detail text shows each raw expression instead of the
                 // condition/value pairs built earlier.
                 matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                new Object[]{FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)), "", criticalThresholdDetails, "", warningThresholdDetails, infoThresholdDetails, ""});

			}
                else {
					// Baseline profiles compare the reading with the profile's conditions through
					// AMAdaptiveThresholdApplier. The map identifies the profile and entity for
					// the check and also carries back the usedPercentileBaseline flag.
					HashMap<String, Long> applyThresholdDetails = new HashMap<String, Long>();
					applyThresholdDetails.put("thresholdID", thresholdID.longValue());
					applyThresholdDetails.put("resourceID", resourceID);
					applyThresholdDetails.put("attributeID", (long) attributeID);
					criticalAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(
							applyThresholdDetails, valueForValidation, criticalCondition, criticalThreshold);
                if (!criticalAdaptivePasses) {
							warningAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(
									applyThresholdDetails, valueForValidation, warningCondition, warningThreshold);
                    if (!warningAdaptivePasses) {
								clearAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(
										applyThresholdDetails, valueForValidation, clearCondition, clearThreshold);
							}
						}
						// The flag is read back from the map after the checks and defaults to 0
						// when it was not set.
						usedPercentileBaseline = applyThresholdDetails
								.getOrDefault("usedPercentileBaseline", (long) 0) == 1;
					}

				// Percentile wording is used only for baseline profiles that reported a percentile
				// baseline. The value appended in both cases is the static archivedData field of
				// AMAdaptiveThresholdApplier.
				if (!isCustomAdaptive && usedPercentileBaseline) {
					archivedDataString = FormatUtil.getString("am.webclient.adaptive.archived.data.percentile")
							+ AMAdaptiveThresholdApplier.archivedData;
				} else {
					archivedDataString = FormatUtil.getString("am.webclient.adaptive.archived.data")
							+ AMAdaptiveThresholdApplier.archivedData;
				}
                AMLog.debug("Adaptive threshold matched and its criticalAdaptivePasses :"+criticalAdaptivePasses+" ,  warningAdaptivePasses: "+warningAdaptivePasses+" , clearAdaptivePasses: "+ clearAdaptivePasses);
            }

            // A null critical condition means no threshold applies to this attribute type, and the
            // result is -1.
            if (criticalCondition != null)
            {
                // Formats the adaptive comparison value with at most two decimals in the default
                // locale, so 123.456 shows as 123.46.
                DecimalFormat df = new DecimalFormat(".##");
                // Critical is tested first, then warning, then clear. Adaptive profiles use the
                // pass flags computed above; other profiles compare directly with
                // doesThresholdMatch.
                if ( (isAdaptive && criticalAdaptivePasses) || (!isAdaptive && (doesThresholdMatch(valueForValidation, criticalCondition, criticalThreshold))) ) {
                    // The previous severity is read before any event is added in this branch, so
                    // the new-critical block and the still-critical block below never both run in
                    // one call.
                    String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];
                    String sourceString = null;
                    String resourceType = null;

                    if (displayName == null && resourceTypeOfMO == null) {
                        String[] dispnameAndType = getMODisplayNameAndType(resourceID);
                        sourceString = dispnameAndType[0];
                        resourceType = dispnameAndType[1];
                    } else {
                        sourceString = displayName;
                        resourceType = resourceTypeOfMO;
                    }
                    sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

                    // The polls check runs before the severity comparison so the consecutive-poll
                    // counter advances on every matching reading, even while the alarm is already
                    // critical. An event is raised only once the count is met and the severity
                    // actually changes.
                    if (updateAndCheckIfPollsMatched(resourceID, attributeID, 1, criticalRetriesVal, resourceType, mincriticalRetriesVal, criticalCondition, String.valueOf(criticalThreshold), constant, dataCollectionTime, thresholdID , pollsToTryDetails) && 1 != previousSeverity) {
                            AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                            // Availability uses its own message, built from the monitor name and
                            // any host-down or dependent-device text.
                            if (constant == 1) {
                                message = FaultUtil.getString("am.fault.threshold.availability.critical.message",
                                        new Object[]{sourceString, criticalmessage});
                            } else {
                                // The profile's user message is localized and wrapped only when it
                                // is non-blank; otherwise an empty string goes into the message.
                                String thresholdMessage = FormatUtil.getString(criticalmessage);

                                if (!thresholdMessage.trim().equals("")) {
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[]{thresholdMessage});
                                }
                                // A combined condition such as GT80ORLT10 has no single operator
                                // and value. The readable combined form therefore fills the
                                // condition slot, and a blank fills the value slot.
                                if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition))
                                {
                                    String conditionMsg=getConditionMessage(criticalCondition);
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(), " ", unitsString, matchedThresholdDetails, thresholdMessage});
                                    // Adaptive combined conditions recompute both threshold values
                                    // from archived data. PERCENTAGE 1 means the configured values
                                    // are percentages of the archived value.
                                    if(isAdaptive){
                                        int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
                                        String conditionMsgAdaptive=checkAndUpdateArchivedValueforMessage(criticalCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
                                        message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgAdaptive, " ", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                    } 

                                }
                                else {
                                    // Simple conditions show the operator symbol from
                                    // conditionNumericRepHash and the configured value, for
                                    // example GT with 90.
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold + "", unitsString, matchedThresholdDetails, thresholdMessage});
                                    if(isAdaptive){

                                        if(isCustomAdaptive)
                                        {
                                            String criticalThresholdDetails = adaptiveDetailsList.get("critical");
                                            // Custom profiles describe the matched expression
                                            // using the value that caused the violation, taken
                                            // from the static dataUsedForViolation field.
                                            String conditionMsgCustom=constructRCAForCustom(criticalThresholdDetails, AMAdaptiveThresholdApplier.dataUsedForViolation);
                                            message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgCustom, " ", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                        }
                                        else {
                                            // Baseline profiles show the computed comparison value
                                            // in place of the configured one, formatted with two
                                            // decimals.
                                            message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(criticalCondition), df.format(AMAdaptiveThresholdApplier.dataUsedForViolation) + "", unitsString,  archivedDataString, matchedThresholdDetails, thresholdMessage});
                                        }
                                    }
                                }

                            }

                            // The event carries the message plus any appended text, and the
                            // unrounded reading when the caller kept one.
                            if (acutalValue != null) {
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "1", message + textToAppend, String.valueOf(acutalValue));
                            } else {
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "1", message + textToAppend, String.valueOf(valueForValidation));
                            }
                            // Set only when a new critical event was added; the still-critical
                            // block below sets it as well.
                            valToReturn = 1;

                    }

                    // Still critical from before, so there is no new event by default.
                    // Availability re-raises when its root-cause text changes, print-queue
                    // attributes of Windows servers re-raise on any message change, and repeat
                    // actions run.
                    if (1 == previousSeverity) {
                            boolean checkForRepeatActions = true; //repeat actions check
                            String valueForValidationStr = acutalValue != null ? String.valueOf(acutalValue) : String.valueOf(valueForValidation);
                            if (constant == 1) {
                                String newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",
                                        new Object[]{sourceString, criticalmessage});
                                // The availability message is rebuilt so it can be compared with
                                // the message of the latest stored event.
                                newMessage = newMessage + textToAppend;
                                HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
                                String oldMsg = lastEvent.get("MESSAGE");
                                String newMessagetoCheck=newMessage;
                                try {
                                    // When the ping statement is present, the ping lines are
                                    // dropped from both messages before comparing. A failure here
                                    // leaves the full messages to be compared.
                                    if(newMessagetoCheck.indexOf(FormatUtil.getString("am.applythreshold.rca.check.ping.statement"))!=-1){
                                        newMessagetoCheck=removeTimestampsFromRCA(newMessage);
                                        oldMsg=removeTimestampsFromRCA(oldMsg);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Only the part before the first <span></span> marker is compared,
                                // so changes after the marker do not re-raise the alarm.
                                String[] node1 = oldMsg.split("<span></span>");

                                String[] node2 = newMessagetoCheck.split("<span></span>");

                                boolean check = true;
                                if (node1[0].equals(node2[0]))
                                    check = false;
                                else
                                    check = true;

                                // Both the whole messages (after ping lines are dropped) and their
                                // leading parts must differ. A change confined to the ping lines
                                // or to the text after the marker raises nothing.
                                if (!oldMsg.equals(newMessagetoCheck) && check) { // RCA of the availability critical alarm changed
                                    newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",
                                            new Object[]{sourceString, criticalmessage});
                                    if (acutalValue != null) {
                                        addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "1", newMessage + textToAppend, String.valueOf(acutalValue));
                                    } else {
                                        addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "1", newMessage + textToAppend, String.valueOf(valueForValidation));
                                    }
                                    valToReturn = 1;
                                }
                            }
                            else if (Constants.server_windows.contains(resourceType) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName)) {
                                // Print-queue attributes on Windows server types re-raise the
                                // critical event whenever the rebuilt message differs from the
                                // stored one. In that case the profile's actions run immediately
                                // instead of repeat actions.
                                String thresholdMessage = FormatUtil.getString(criticalmessage);
                                if (!thresholdMessage.trim().equals("")) {
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",
                                            new Object[]{thresholdMessage});
                                }
                                if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition) ) {
                                    String conditionMsg = getConditionMessage(criticalCondition);
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(), " ", unitsString,matchedThresholdDetails,thresholdMessage});
                                } else {
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold + "", unitsString,matchedThresholdDetails,thresholdMessage});
                                }

                                // The latest event is compared by its full message, including
                                // appended text, with no ping-line stripping.
                                HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
                                String oldMsg = lastEvent.get("MESSAGE");
                                String newMsg = message + textToAppend;
                                try {
                                    if (!oldMsg.equals(newMsg)) {
                                        /**
                                         * Add event for "New Printjobs" detection.
                                         */
                                        addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "1", newMsg, valueForValidationStr);

                                        /**
                                         * Execute threshold actions for the event.
                                         */
                                        AMActionExecuter.executeAction(resourceID, attributeID, 1, newMsg, -1L, null, -1, false, valueForValidationStr);
                                        checkForRepeatActions = false; // no need to check again
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("FAULT : Exception when event generation and actions for PrintQueue attribute => " + resourceID + " " + attributeID);
                                    e.printStackTrace();
                                }
                            }


                            // Staying critical still returns 1, even when no new event was added.
                            valToReturn = 1;
                            try {
                                boolean attachRBMScreenshotsInRepeatAction = DBUtil.getGlobalConfigValueasBoolean("am.rbm.attach.screenshots.in.repeatAction");
                                // For attribute 8110 on a resource for which isEUMParent is false,
                                // and only with the global screenshot setting on, repeat actions
                                // also receive the collection time.
                                if (attributeID == 8110 && !DBUtil.isEUMParent(String.valueOf(resourceID))&& checkForRepeatActions && attachRBMScreenshotsInRepeatAction) {
                                    Properties configData = new Properties();
                                    configData.setProperty("collectionTime", String.valueOf(dataCollectionTime));
                                    FaultUtil.repeatActions(resourceID, attributeID, 1, constant, messageForAction, valueForValidationStr, configData);
                                } else if (checkForRepeatActions) {
                                    FaultUtil.repeatActions(resourceID, attributeID, 1, constant, messageForAction, valueForValidationStr);
                                }
                            } catch (Exception ee) {
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                    }
                } else if ( (isAdaptive && warningAdaptivePasses) || (!isAdaptive && (doesThresholdMatch(valueForValidation, warningCondition, warningThreshold))) ) {
                    // Warning mirrors the critical branch: polls are counted first, an event is
                    // raised only on a change to 4, and repeat actions run while it stays 4.
                    String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];
                    String sourceString = null;
                    String resourceType = null;

                    if (displayName == null && resourceTypeOfMO == null) {
                        String[] dispnameAndType = getMODisplayNameAndType(resourceID);
                        sourceString = dispnameAndType[0];
                        resourceType = dispnameAndType[1];
                    } else {
                        sourceString = displayName;
                        resourceType = resourceTypeOfMO;
                    }
                    sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

                    // The polls counter now counts severity 4, so a change from counting critical
                    // resets it in the counter scheme.
                    if (updateAndCheckIfPollsMatched(resourceID, attributeID, 4, warningRetriesVal, resourceType, minwarningRetriesVal, warningCondition, String.valueOf(warningThreshold), constant, dataCollectionTime, thresholdID , pollsToTryDetails) && 4 != previousSeverity) {
                            AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                            String thresholdMessage = FormatUtil.getString(warningmessage);
                            if (!thresholdMessage.trim().equals("")) {
                                thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",
                                        new Object[]{thresholdMessage});
                            }
                            if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition) ) {
                                String conditionMsg = getConditionMessage(warningCondition);
                                message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(), " ", unitsString, matchedThresholdDetails, thresholdMessage});
                                if(isAdaptive){
                                    int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
                                    String conditionMsgAdaptive=checkAndUpdateArchivedValueforMessage(warningCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
                                    message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgAdaptive, " ", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                } 
                            }
                            else {
                                message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold + "", unitsString,matchedThresholdDetails,thresholdMessage});
                                if(isAdaptive){

                                    if(isCustomAdaptive)
                                    {
                                        String warningThresholdDetails = adaptiveDetailsList.get("warning");
                                        String conditionMsgCustom=constructRCAForCustom(warningThresholdDetails, AMAdaptiveThresholdApplier.dataUsedForViolation);
                                        message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgCustom, " ", unitsString, archivedDataString,matchedThresholdDetails,thresholdMessage});
                                    }
                                    else {
                                        message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(warningCondition), df.format(AMAdaptiveThresholdApplier.dataUsedForViolation) + "", unitsString,  archivedDataString, matchedThresholdDetails, thresholdMessage});
                                    }
                                }
                            }
                            if (acutalValue != null) {
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "4", message + textToAppend, String.valueOf(acutalValue));
                            } else {
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "4", message + textToAppend, String.valueOf(valueForValidation));
                            }
                            valToReturn = 4;
                    }
                    // While warning persists, only print-queue attributes on Windows servers can
                    // re-raise on a message change; everything else just runs repeat actions.
                    if (4 == previousSeverity) {
                            boolean checkForRepeatActions = true; //repeat actions check
                            String valueForValidationStr = acutalValue != null ? String.valueOf(acutalValue) : String.valueOf(valueForValidation);
                            if (Constants.server_windows.contains(resourceType) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName)) {
                                String thresholdMessage = FormatUtil.getString(warningmessage);
                                if (!thresholdMessage.trim().equals("")) {
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",
                                            new Object[]{thresholdMessage});
                                }
                                if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition) ) {
                                    String conditionMsg = getConditionMessage(warningCondition);
                                    message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(), " ", unitsString,matchedThresholdDetails,thresholdMessage});
                                } else {
                                    message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold + "", unitsString,matchedThresholdDetails,thresholdMessage});
                                }

                                HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
                                String oldMsg = lastEvent.get("MESSAGE");
                                String newMsg = message + textToAppend;
                                try {
                                    if (!oldMsg.equals(newMsg)) {
                                        /**
                                         * Add event for "New Printjobs" detection.
                                         */
                                        addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "4", newMsg, valueForValidationStr);

                                        /**
                                         * Execute threshold actions for the event.
                                         */
                                        AMActionExecuter.executeAction(resourceID, attributeID, 4, newMsg, -1L, null, -1, false, valueForValidationStr);
                                        checkForRepeatActions = false; // no need to check again
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("FAULT : Exception when event generation and actions for PrintQueue attribute =>" + resourceID + " " + attributeID);
                                    e.printStackTrace();
                                }
                            }


                            // Staying in warning returns 4 whether or not an event was added.
                            valToReturn = 4;
                            try {
                                if (checkForRepeatActions) {
                                    FaultUtil.repeatActions(resourceID, attributeID, 4, constant, messageForAction, valueForValidationStr);
                                }
                            } catch (Exception ee) {
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                    }
                } else if ( (isAdaptive && clearAdaptivePasses) || (!isAdaptive && (doesThresholdMatch(valueForValidation, clearCondition, clearThreshold))) ) {

                    // Clear follows the same pattern, but the previous message and repeat actions
                    // are not used.
                    String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);

                    String sourceString = null;
                    String resourceType = null;

                    if (displayName == null && resourceTypeOfMO == null) {
                        String[] dispnameAndType = getMODisplayNameAndType(resourceID);
                        sourceString = dispnameAndType[0];
                        resourceType = dispnameAndType[1];
                    } else {
                        sourceString = displayName;
                        resourceType = resourceTypeOfMO;
                    }
                    sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

                    if (updateAndCheckIfPollsMatched(resourceID, attributeID, 5, clearRetriesVal, resourceType, minclearRetriesVal, clearCondition, String.valueOf(clearThreshold), constant, dataCollectionTime, thresholdID , pollsToTryDetails) && 5 != previousSeverity) {
                            AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                            if (constant == 1) {
                                message = FaultUtil.getString("am.fault.threshold.availability.clear.message", new Object[]{sourceString, clearmessage});
                                // resetting action count for availability monitor
                                DBUtil.updateActionCount(resourceID,attributeID,previousSeverity,0,true);
                            } else {
                                String thresholdMessage = FormatUtil.getString(clearmessage);
                                if (!thresholdMessage.trim().equals("")) {
                                    // A clear message stored as the literal text null is shown as
                                    // a fixed default text instead.
                                    if( thresholdMessage.trim().equals("null")){
                                        thresholdMessage= "Clear Alert Message" ;
                                    }
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[]{thresholdMessage});
                                }
                                if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition) ) {
                                    String conditionMsg = getConditionMessage(clearCondition);
                                    message = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(),  " ", unitsString, matchedThresholdDetails, thresholdMessage});
                                    if(isAdaptive){
                                        int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
                                        String conditionMsgAdaptive=checkAndUpdateArchivedValueforMessage(clearCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
                                        message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgAdaptive, " ", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                    } 
                                }
                                else {
                                    message = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold + "", unitsString, matchedThresholdDetails, thresholdMessage});
                                    if(isAdaptive){
                                        if(isCustomAdaptive)
                                        {
                                            String infoThresholdDetails = adaptiveDetailsList.get("info");
                                            String conditionMsgCustom=constructRCAForCustom(infoThresholdDetails, AMAdaptiveThresholdApplier.dataUsedForViolation);
                                            message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsgCustom, " ", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                        }
                                        else {
                                            message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation + "", FaultUtil.conditionNumericRepHash.get(clearCondition), df.format(AMAdaptiveThresholdApplier.dataUsedForViolation) + "", unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
                                        }
                                    }  
                                }

                            }

                            if (acutalValue != null) {
                                // Clear events pass generateEvent true, unlike the critical and
                                // warning events of this method.
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "5", message + textToAppend, String.valueOf(acutalValue), true);
                            } else {
                                addEvent("" + resourceID, "" + attributeID, resourceType, constant, String.valueOf(dataCollectionTime), "5", message + textToAppend, String.valueOf(valueForValidation), true);
                            }
                            valToReturn = 5;
                    }
                    // An entity that is already clear returns 5 on every such poll, even though no
                    // event is added.
                    if (5 == previousSeverity) {
                            valToReturn = 5;
                    }
                }
            }
            else
            {
                valToReturn = -1;
            }
        }
        catch(Exception e){
            // Any failure, such as a missing profile key or an unparsable value, is logged as
            // fatal, and the severity decided so far (often -1) is returned. The appended text is
            // still cleared below.
            AMLog.fatal("FAULT : Exception in Threshold Applier -->  ", e);
            e.printStackTrace();
        }

        textToAppend="";
        return valToReturn;
    }

    /**
     * True when the latest stored event for the entity is critical (1) or warning (4), meaning
     * there is an alarm to clear. A missing event or a parse failure gives false.
     */
    private boolean checkLastSeverityforAttribute(long resourceID, int attributeID)
    {
        boolean needtoclear = false;
        String entity = resourceID + "_" + attributeID;
        try {
            HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(entity);
            if (latestEventDetails != null && (Integer.parseInt(latestEventDetails.get("SEVERITY")) == 1 || Integer.parseInt(latestEventDetails.get("SEVERITY")) == 4)) {
                needtoclear = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return needtoclear;
    }
    
    /**
     * Constructs RCA message for Custom Adaptive Thresholds. based on what are exact conditions which have been true
     * @param thresholdDetails Current Threshold details based on which threshold violation alert is raised
     * @param dataUsedForViolation Latest data which is used for threshold check
     */
    private static String constructRCAForCustom(String thresholdDetails,double dataUsedForViolation){
        StringBuilder toReturn=new StringBuilder();
        String joiner=null;
        // Rounds the violating value to at most two decimals with a fixed '.' separator, so
        // Double.valueOf can parse it back in any locale; 12.3456 becomes 12.35.
        DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        dataUsedForViolation = Double.valueOf(df.format(dataUsedForViolation));
        // AMAdaptiveThresholdApplier splits the expression into operators and an optional joiner.
        // With a joiner, the value is printed once after each of the two operators, as in "op1
        // 12.35<joiner>op2 12.35"; otherwise it is printed once after the single operator.
        HashMap<String,ArrayList<String>> expmap = AMAdaptiveThresholdApplier.getExpressions(thresholdDetails);
        ArrayList<String> expOperator = expmap.get("operators");
		if (expmap.get("joiner") != null) {
			joiner = expmap.get("joiner").get(0);
		}
		if (joiner != null) {
			toReturn.append((AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0)) + " "
					+ dataUsedForViolation + joiner
					+ AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1)) + " " + dataUsedForViolation));
		} else {
			toReturn.append(AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0)) + " "
					+ dataUsedForViolation);
		}
        return toReturn.toString();
    }
    /*
    * Function will check whether contain percentage condition and get calculated value for archived data
	 * @param  condition value in either  Percentage or in highest archived data
	 * @param  archived data
	 * return archived data value based on  percentage or highest archived data 
	*/
  private static String checkAndUpdateArchivedValueforMessage(String condition,double archivedData,int percentageEnabled){
      // Rebuilds a combined adaptive condition for display, with both configured values turned
      // into actual comparison values from the archived data. Returns null when the condition does
      // not split into at least seven groups.
      String toreturn=null;
      List<String> conditionlist =AMRegexUtil.getThresholdGroups(condition, true);
				// Indices 0, 1, 4, 5 and 6 hold the first operator, first value, joiner, second
				// operator and second value. The operators are compared with symbols such as > in
				// getCalculatedArchivedData.
				if (conditionlist != null && conditionlist.size() > 6) {

					String primaryCondition = conditionlist.get(0);
					String primaryThValue = conditionlist.get(1);
					// Threshold values may carry decimals, such as "10.5".
					double primaryvalue = Double.parseDouble(primaryThValue);
					primaryvalue = getCalculatedArchivedData(primaryCondition, primaryvalue, archivedData, percentageEnabled);

					String conditionjoiner = conditionlist.get(4);

					String secCondition = conditionlist.get(5);
					String secThValue = conditionlist.get(6);
					double secvalue = Double.parseDouble(secThValue);
					secvalue = getCalculatedArchivedData(secCondition, secvalue, archivedData, percentageEnabled);

					// With archived data 200, percentage on and the condition > 10 AND < 5, the
					// result is "> 220.0 AND < 190.0".
					toreturn = primaryCondition + " " + primaryvalue + " " + conditionjoiner +  " " + secCondition + " " + secvalue;
				}
				return toreturn;
  } 
  /*
   * @param  condition value in either  Percentage or in highest archived data
   * @param  threshold value entered
   * return percentage value if it is enabled
   */
  private  static double getCalculatedArchivedData (String condition, double thValue, double archivedData,int percentageEnabled){
      // Turns a configured offset into the comparison value shown to the user. With
      // percentageEnabled 1, the offset is first taken as a percentage of the archived value and
      // rounded to two decimals. > and >= add it to the archived value, < and <= subtract it, =
      // and != use the archived value alone, and any other operator yields 0.0. For example,
      // archived 200 with 10% gives 220.0 for > and 180.0 for <.
      double calculatedValue=0.0;
      DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
      if(percentageEnabled==1){ 
      thValue = archivedData * (thValue) / 100 ; //CONVERT TO PERCENTAGE SIGN  
      thValue = Double.valueOf(df.format(thValue));
      }
      if( condition.equals(">") || condition.equals(">="))
      calculatedValue=archivedData+thValue;
      if (condition.equals("<") || condition.equals("<="))
      calculatedValue=archivedData-thValue;
      if (condition.equals("=") || condition.equals("!="))
      calculatedValue=archivedData;
      return calculatedValue;
      
  }
  /**
   * Renders a combined condition for messages as first operator, first value, joiner in lower
   * case, second operator and second value, so OR appears as "or". A condition that does not split
   * into at least seven groups gives an empty string.
   */
  private static String getConditionMessage(String clearCondition){
      List<String> conditionlist = AMRegexUtil.getThresholdGroups(clearCondition,true);
      StringBuilder conditionMSg=new StringBuilder();
      if(conditionlist!=null && conditionlist.size()>6){


                        String primaryCondition = conditionlist.get(0);
                        String primaryThValue = conditionlist.get(1);



                        String conditionjoiner = conditionlist.get(4);

                        String secCondition = conditionlist.get(5);
                        String secThValue = conditionlist.get(6);

                        conditionMSg.append(primaryCondition).append(" ").append(primaryThValue).append(" ").append(conditionjoiner.toLowerCase()).append(" ").append(secCondition).append(" ").append(secThValue);
       }
        return conditionMSg.toString();

  }

    /**
     * The shorter overloads pass no recorded value and generateEvent false.
     */
    public void addEvent(String resourceID, String attributeID, String resourceType, int constant, String dataCollectionTime, String severity, String text)
    {
        addEvent(resourceID, attributeID, resourceType, constant, dataCollectionTime, severity, text, null);
    }
    public void addEvent(String resourceID, String attributeID, String resourceType, int constant, String dataCollectionTime, String severity, String text, String valueForValidation)
    {
        addEvent(resourceID, attributeID, resourceType, constant, dataCollectionTime, severity, text, valueForValidation, false);
    }
    
    /**
     * Builds the fault event for the entity resourceID_attributeID, the same key later read back
     * by getLatestEvent, and hands it to FaultUtil with generateEvent. A failure is printed and
     * swallowed, so callers cannot tell whether the event was stored.
     */
    public void addEvent(String resourceID, String attributeID, String resourceType, int constant, String dataCollectionTime, String severity, String text, String valueForValidation, boolean generateEvent)
    {
        Properties eventProp = new Properties();
        Event event = new Event();
        eventProp.put("node", "");
        eventProp.put("source", "" + resourceID);
        eventProp.put("category", "" + attributeID);
        eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
        eventProp.put("entity", resourceID + "_" + attributeID);
        eventProp.put("time",String.valueOf(dataCollectionTime));
        eventProp.put("severity", severity);
        eventProp.put("text",text);

        event.setProperties(eventProp);
        // Events of attribute 8110 also carry the collection time as DC_TIME.
        if(dataCollectionTime != null && (String.valueOf(8110).equals(attributeID))) {
            event.setUserProperty("DC_TIME",dataCollectionTime);
        }
        // The reading shown with the event; null leaves the property unset.
        if(valueForValidation!=null){
            event.setUserProperty("CURRENT_ATTRIBUTE_VALUE",valueForValidation);
        }
        try {
            FaultUtil.addEvent(event, constant,resourceType,false, generateEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The long overload widens both values to double so that both share one comparison.
     */
    public boolean doesThresholdMatch(long valueForValidation, String criticalCondition, long criticalThreshold) {
        return doesThresholdMatch((double)valueForValidation, criticalCondition, (double)criticalThreshold);
    }

    /**
     * Supported operators are EQ, NE, GT, LT, LE and GE against a single value, or two of them
     * joined by OR or AND, as in GT80ORLT10. An unknown or malformed condition returns false. For
     * example, 5 with GT80ORLT10 fails GT80 but passes LT10, so the result is true; 15 with
     * GE10ANDLE20 is true, and 25 is false.
     */
    public boolean doesThresholdMatch(double valueForValidation, String criticalCondition, double criticalThreshold) {
        // EQ and NE compare doubles exactly, so 10.0 equals a threshold of 10 but 9.999 does not.
        if (criticalCondition.equals("EQ")) {
            if (valueForValidation == criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("NE")) {
            if (valueForValidation != criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("GT")) {
            if (valueForValidation > criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("LT")) {
            if (valueForValidation < criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("LE")) {
            if (valueForValidation <= criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("GE")) {
            if (valueForValidation >= criticalThreshold) {
                return true;
            }
        }
        else if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition)){

            // Indices 0 and 1 hold the first operator and value, 4 the joiner, and 5 and 6 the
            // second operator and value. Each side is evaluated recursively as a simple condition;
            // OR skips the second test when the first passes, and AND skips it when the first
            // fails.
            List<String> matchingGroups = AMRegexUtil.getThresholdGroups(criticalCondition);
            if (matchingGroups.size() > 6) {

                String condition1 = matchingGroups.get(0);
                double threshold1 = Double.valueOf(matchingGroups.get(1));
                String conditionmatcher= matchingGroups.get(4);
                String condition2 = matchingGroups.get(5);
                double threshold2 = Double.valueOf(matchingGroups.get(6));
                if ("OR".equalsIgnoreCase(conditionmatcher))
                    return (doesThresholdMatch(valueForValidation, condition1, threshold1) ? true : doesThresholdMatch(valueForValidation, condition2, threshold2));
                else if ("AND".equalsIgnoreCase(conditionmatcher)) {
                    return (doesThresholdMatch(valueForValidation, condition1, threshold1) ? doesThresholdMatch(valueForValidation, condition2, threshold2) : false);
                }
            }
        }
            return false;
    }

    /**
     * Decides whether enough polls have matched for latestSeverity to be raised. For
     * non-availability attributes whose full count exceeds a set minimum, it counts matches among
     * the most recent stored readings and succeeds once minPollsAllowed is reached. Otherwise it
     * keeps a consecutive-polls counter in AM_CONSECUTIVE_POLLSDATA and succeeds once pollsAllowed
     * consecutive readings share the severity. Database errors in the counter scheme yield false.
     */
    public boolean updateAndCheckIfPollsMatched(long resourceID, int attributeID, int latestSeverity, int pollsAllowed, String resourceType, int minPollsAllowed, String thresholdCondition,String thresholdValue,int attributeType, long dcTime,Integer thresholdID,HashMap<String, Integer> pollsToTryDetails) throws Exception{
        // Resource types containing this marker, and the attribute IDs below, skip polls counting
        // and raise on the first match.
        if(resourceType.indexOf("OpManager") != -1)
        {
            return true;
        }
        if( attributeID == 3158 || attributeID == 3159 || attributeID == 3160 || attributeID == 8040 || attributeID == 8037 ) {
            return true;
        }

        // Minimum-of-recent scheme, used only when the attribute is not availability, a minimum is
        // set and the full count exceeds it. For example, pollsAllowed 5 with minPollsAllowed 3
        // means 3 of the last 5 readings must match.
        if((attributeType != 1 && minPollsAllowed != -1) &&  pollsAllowed > minPollsAllowed  ) {
            String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
            int previousSeverity = Integer.parseInt(prevStatusDetails[0]);

            // A severity change discards any consecutive-polls row, so a later switch to the
            // counter scheme starts fresh. A failed delete is only logged.
            if(previousSeverity != latestSeverity) {
                try {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                    AMLog.debug("AMThresholdApplier :: updateAndCheckIfPollsMatched :: Severity changed from "+previousSeverity+" to  "+latestSeverity+", delete success for AM_CONSECUTIVE_POLLSDATA for RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                }
                catch(Exception e){
                    AMLog.debug("AMThresholdApplier :: updateAndCheckIfPollsMatched :: Severity changed from "+previousSeverity+" to  "+latestSeverity+", delete failed for AM_CONSECUTIVE_POLLSDATA for RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID+" :: Msg:"+e.getMessage());
                }

            }
            //PollsToTry logic start
            int thresholdBreached=1;
            // The current reading has already matched, so the count starts at 1, and a minimum of
            // 1 succeeds at once.
            if(thresholdBreached==minPollsAllowed) {
                //required condition is already met, current moment data matched threshold.
                AMLog.info("AMThresholdApplier : updateAndCheckIfPollsMatched :: thresholdBreached " + thresholdBreached + " equals minPollsAllowed " + minPollsAllowed + " returning here ");
                return true;
            }
            // Without attribute metadata the stored history cannot be located, so the severity is
            // not raised yet.
            if (!AttributesGlobalCache.isValidAttributeId((long) attributeID)) {
                return false;
            }
            String datatable = AttributesGlobalCache.getDataTable((long) attributeID);
            String resid_column = AttributesGlobalCache.getAttributeExtDetails((long) attributeID).get("RESID_COL");
            String value_column = AttributesGlobalCache.getAttributeExtDetails((long) attributeID).get("VALUE_COL");
            String coltime = AttributesGlobalCache.getAttributeExtDetails((long) attributeID).get("COLTIME_VAL");
            // Table and column names come from the attribute cache and are checked against name
            // patterns before being concatenated into SQL. A failed table check throws to the
            // caller.
            datatable= AMSecurityUtil.matchTableNamePattern(datatable);
            resid_column=AMSecurityUtil.matchColumnNamePattern(resid_column);
            value_column=AMSecurityUtil.matchColumnNamePattern(value_column);
            coltime=AMSecurityUtil.matchColumnNamePattern(coltime);
            if (datatable==null){
                throw new IllegalArgumentException("Table Name Regex Failed");
            }
            ResultSet rs = null;
            ArrayList<String> valueList = new ArrayList<String>();
            boolean isLatestData = false;
            try{
                String query = "";
                // Several data tables have fixed layouts and get a hand-written query. Any other
                // table uses the value, resource and time columns from the attribute metadata.
                if("AM_CAM_DC_ATTRIBUTES".equals(datatable.toUpperCase())){
                    query = getQueryForCAMAttributes(resourceID, attributeID, resourceType);
                }
                else if("AM_CONFIGURATION_INFO".equals(datatable.toUpperCase())){
                    query = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
                }
                else if("AM_CAM_NUMERIC_DATA".equalsIgnoreCase(datatable) || "AM_CAM_STRING_DATA".equalsIgnoreCase(datatable)){
                    query = "select VALUE,COLLECTIONTIME from "+datatable+" where ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
                }
                else if(datatable.indexOf("AM_CAM_COLUMNAR_DATA")!=-1){
                    query = "select VALUE,COLLECTIONTIME from "+datatable+" where ROWID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
                }
                else if(datatable.indexOf("AM_SCRIPT_TABULAR_NUMERIC_DATA")!=-1){
                    query = "select VALUE,COLLECTIONTIME from "+datatable+" where RESID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
                }
                else if(datatable.indexOf("AM_Script_String_Data")!=-1 || datatable.indexOf("AM_Script_Numeric_Data")!=-1){
                    query = "select VALUE,COLLECTIONTIME from "+datatable+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
                }
                else {
                    if( value_column==null || resid_column==null || coltime==null ){
                        throw new IllegalArgumentException("Column Name Regex Failed");
                    }
                    query="select "+ DBQueryUtil.escapeColumn(value_column,""+attributeID)+","+coltime+" from "+datatable+" where "+resid_column+
                            "="+resourceID+" order by "+coltime+" desc";
                }
                // Limits the query to the newest pollsAllowed rows, newest first.
                query = DBQueryUtil.getTopNValues(query,pollsAllowed);
                AMLog.info("Query to Get threshold Values: "+query);
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next())
                {
                    long collectTime=rs.getLong(2);
                    // The row of the current poll is skipped, since thresholdBreached already
                    // counts it; only its presence is noted.
                    if(dcTime==collectTime)
                    {
                        isLatestData=true;
                        continue;
                    }
                    valueList.add(rs.getString(1));
                }
            } catch(Exception ex){
                AMLog.debug("AMThresholdApplier : updateAndCheckIfPollsMatched :: Exception while trying run the query - "+ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            int size=valueList.size();
            // Worked example with pollsAllowed 5 and minPollsAllowed 3. If the current row was
            // stored, 4 older readings come back and 2 of them must match. If it was not, 5 older
            // rows come back, the oldest is dropped, and again 4 are checked.
            if(!isLatestData) {
                --size ; // to check threshold on remaining data rather than altering configured polls to try (irrespective of we have taken the latest dc data or not) 
            }
            for(int i=0;i<size;i++)
            {
                String value=valueList.get(i);
                // Empty readings neither count nor stop the scan.
                if(value==null || "".equals(value.trim()))
                {
                    continue;
                }
                boolean thresholdMatched = false;
                // Numeric types parse both the threshold and the reading as longs, truncating
                // decimal text, so "10.7" becomes 10.
                if (attributeType == 0 || attributeType == 8 || attributeType == 6) {
                    Long longValue=1L;
                    try {
                        longValue = Long.valueOf(thresholdValue);
                    }catch (NumberFormatException num) {
                        longValue = (long)Double.parseDouble(thresholdValue);
                    }
                    Long valueForValidation=1L;
                    try {
                        valueForValidation = Long.valueOf(value);
                    }catch (NumberFormatException num) {
                        valueForValidation = (long)Double.parseDouble(value);
                    }

                    // Adaptive profiles judge each historic reading the same way as the live one:
                    // custom profiles against the expression stored for this severity, and
                    // baseline profiles with the baseline check.
                    if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID)){
                        if(AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID)){
                            HashMap<String,String> adaptiveCustomDetails = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);

                            // The value variable is reused to hold the custom expression for
                            // latestSeverity, since the reading was already parsed above.
                            if(1 == latestSeverity)
                                        value = adaptiveCustomDetails.get("critical");   
                                    else if(4 == latestSeverity)
                                        value = adaptiveCustomDetails.get("warning");
                                    else if(5 == latestSeverity)
                                        value = adaptiveCustomDetails.get("info");

                            thresholdMatched=AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation, resourceID, attributeID, value);
                        }
                        else{
                            HashMap<String, Long> applyThresholdDetails = new HashMap<String, Long>();
                            applyThresholdDetails.put("thresholdID", (long) thresholdID.intValue());
                            applyThresholdDetails.put("resourceID", resourceID);
                            applyThresholdDetails.put("attributeID", (long) attributeID);
                            thresholdMatched = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails, valueForValidation, thresholdCondition, longValue);
                        }
                    }
                    else{
                        thresholdMatched = doesThresholdMatch(valueForValidation.longValue(), thresholdCondition, longValue.longValue());
                    }
                 AMLog.info("AMThresholdApplier.updateAndCheckIfPolls: valueForValidation::::"+valueForValidation+"  thresholdCondition::::"+thresholdCondition+"   longValue::::"+longValue+"  thresholdMatched::::"+thresholdMatched);
                }
                else if (attributeType == 3 || attributeType == 5) {
                    // String types pass if any comma-separated pattern matches, or only if all
                    // match for DC and NQ, as checkForMatch decides.
                    HashMap result = checkForMatch(value, thresholdCondition, thresholdValue);
                    thresholdMatched = (Boolean) result.get("isMatched");
                }
                else if (attributeType == 7) {
                    // Decimal type 7 compares as doubles, without truncation.
                    thresholdMatched = doesThresholdMatch(Double.valueOf(value).doubleValue(), thresholdCondition, Double.valueOf(thresholdValue).doubleValue());
                }
                if(thresholdMatched)
                {
                    thresholdBreached++;
                }
                // Stops as soon as the minimum is reached. If the history runs out first, the
                // method falls through to false.
                if(thresholdBreached==minPollsAllowed)
                {
                    //required condition is already met.
                    return true;
                }

            }
        } else {
            // Counter scheme with a count of 1: the severity is raised immediately, but a leftover
            // counter row from a multi-poll configuration is deleted first so that later counting
            // starts clean.
            if(pollsAllowed == 1){
                HashMap<String,String> prevStatusDetails = FaultUtil.getLatestEvent(resourceID + "_" + attributeID,true);
                if(prevStatusDetails!=null) {
                    int prevSeverity = Integer.parseInt(prevStatusDetails.get("SEVERITY"));
                    boolean toDelete = false;

                    // The row counts as leftover when the previous event's severity is configured
                    // with more than one poll, or when any severity uses more than one poll and a
                    // row exists.
                    if(prevSeverity == 1 && pollsToTryDetails.get("pollsAllowed_Critical") != null && pollsToTryDetails.get("pollsAllowed_Critical") > 1){
                        toDelete = true;
                        AMLog.debug("deletion trigger from critical part");
                    }
                    else if(prevSeverity == 4 && pollsToTryDetails.get("pollsAllowed_Warning") != null && pollsToTryDetails.get("pollsAllowed_Warning") > 1){
                        toDelete = true;
                        AMLog.debug("deletion trigger from warning part");
                    }
                    else if(prevSeverity == 5 && pollsToTryDetails.get("pollsAllowed_Clear") != null && pollsToTryDetails.get("pollsAllowed_Clear") > 1){
                        toDelete = true;
                        AMLog.debug("deletion trigger from clear part");
                    }
                    else if( ( pollsToTryDetails.get("pollsAllowed_Critical") != null && pollsToTryDetails.get("pollsAllowed_Critical") > 1 ) ||
                        ( pollsToTryDetails.get("pollsAllowed_Warning") != null && pollsToTryDetails.get("pollsAllowed_Warning") > 1) ||
                        ( pollsToTryDetails.get("pollsAllowed_Clear") != null && pollsToTryDetails.get("pollsAllowed_Clear") > 1 ) )
                    {
                        ResultSet res = null;
                        try{
                            res = AMConnectionPool.executeQueryStmt("SELECT POLLSCOMPLETED FROM AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                            if (res.next()) {
                                toDelete = true;
                                AMLog.debug("deletion trigger from querying AM_CONSECUTIVE_POLLSDATA");
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            AMConnectionPool.closeResultSet(res);
                        }
                    }
                    if(toDelete){
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                        AMLog.debug("AMThresholdApplier 1122 : -- Query getting executed -- DELETE FROM AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                    }
                }
                // A count of 1 always succeeds, whether or not a row was deleted.
                return true;
            }
            ResultSet pollsSet = null ;
            try{
                // Counter scheme: one row per entity holds the severity being counted and how many
                // consecutive polls have shown it. With pollsAllowed 3, the first matching poll
                // inserts 1 and returns false, the second updates to 2 and returns false, and the
                // third updates to 3 and returns true. Later polls at 3 keep returning true until
                // the severity changes.
                pollsSet = AMConnectionPool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="
                        +resourceID+" AND ATTRIBUTEID="+attributeID);
                if(pollsSet.next()){
                    int severityInDB=pollsSet.getInt("SEVERITY");
                    int pollsCompleted=pollsSet.getInt("POLLSCOMPLETED");
                    if(severityInDB==latestSeverity)
                    {
                        //means the request is for the same severity hence we need to check whether it already reached its polls allowed
                        if(pollsCompleted<pollsAllowed)
                        {
                            //Now allow the request to create an event,may be after incrementing the pollcompleted column by 1
                            int currentPollNumber=pollsCompleted+1;
                            String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
                            // The row is updated on every poll. Only reaching the full count
                            // returns true at once; otherwise control falls through to the final
                            // false.
                            if( currentPollNumber == pollsAllowed ) {
                                AMConnectionPool.executeUpdateStmt(qq);
                                return true;
                            }
                            else{
                                AMConnectionPool.executeUpdateStmt(qq);
                            }


                        }
                        else
                        {
                            //Already reached its polls allowed, so allow creating an event
                            return true;
                        }
                    }
                    else
                    {
                        //This time status has changed, lets update the table
                        AMConnectionPool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY="+latestSeverity+" where RESOURCEID="
                                +resourceID+" and ATTRIBUTEID="+attributeID);
                    }
                }
                else
                {
                    //First poll for this severity, so insert a row and return false, because no event is created yet
                    AMConnectionPool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+
                            resourceID+","+attributeID+","+latestSeverity+",1)"
                    );
                }
            }
            catch(SQLException sqe){
                // A database error leaves the severity unraised for this poll.
                sqe.printStackTrace();
                return false;
            }
            finally {
                //Close all the resouces which are opened in this context
                AMConnectionPool.closeResultSet(pollsSet);
            }
        }
        return false;
    }
    
    /**
     * Update the polls data table and finally create the event.
     * @param resourceID
     * @param attributeID
     */
    public void clearAlertandUpdatePollMatched(long resourceID, int attributeID, String  resourceType, long collectiontime, String rcaMessage){
        // Clear-only form of the counter scheme, for callers that raise their own clear with an
        // RCA message. Nothing happens when the entity is already clear (5). Otherwise the clear
        // count comes from the profile only when both clear keys exist, -1 values fall back to
        // global defaults, and the clear event is added once the counter reaches the count.
        ResultSet rs = null;
        boolean createEvent = false;
        try{
            String prevStatusDetails[] = getPreviousSeverityAndMessage(resourceID, attributeID);
            int previousSeverity = Integer.parseInt(prevStatusDetails[0]);

            if (previousSeverity != 5) {
                int attrType = AttributesGlobalCache.getAttributeType(attributeID);
                HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceID+"_"+attributeID);
                int pollsAllowed=-1;
                int minPollsAllowed=-1;
                if( thresholdInfo!=null && thresholdInfo.containsKey("CLEAR_POLLSTOTRY") && thresholdInfo.containsKey("MIN_CLEAR_POLLSTOTRY")){
                    pollsAllowed = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
                    minPollsAllowed = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));
                }
                if(pollsAllowed==-1){
                    pollsAllowed = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
                }
                if(minPollsAllowed==-1){
                    minPollsAllowed = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");
                }
                // If either count is still -1 after the defaults, counting is skipped and the
                // clear is raised at once.
                if( minPollsAllowed != -1 && pollsAllowed != -1 ) {
                    // A count of 1 raises the clear immediately without touching the counter
                    // table.
                    if( pollsAllowed == 1){
                        createEvent = true;
                    } else{
                        rs =  AMConnectionPool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
                        if( rs.next() ){
                            int severityInDB = rs.getInt("SEVERITY");
                            // A row already counting clears is incremented, so with 3 polls the
                            // third consecutive call raises the clear. A row counting another
                            // severity is reset to clear with 1.
                            if( severityInDB == 5 ){
                                int pollsCompleted = rs.getInt("POLLSCOMPLETED");

                                if( pollsCompleted < pollsAllowed ){

                                    int currentPollNumber = pollsCompleted+1;
                                    String updatePollStatus = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
                                    if( currentPollNumber == pollsAllowed ){
                                        AMConnectionPool.executeUpdateStmt(updatePollStatus);
                                        createEvent = true;
                                    } else{
                                        AMConnectionPool.executeUpdateStmt(updatePollStatus);
                                    }
                                } else {
                                    createEvent = true;
                                }
                            }
                            else{
                                AMConnectionPool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY=5 where RESOURCEID="
                                        +resourceID+" and ATTRIBUTEID="+attributeID);
                            }
                        }
                        else{
                            // No row exists yet, so this call is the first clear poll.
                            AMConnectionPool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+",5,1)");
                        }
                    }
                } else {
                    createEvent = true;
                }
                if (createEvent) {    // RCA
                    // The clear uses the attribute type from the global cache and the caller's RCA
                    // text, with no recorded value.
                    addEvent(String.valueOf(resourceID), String.valueOf(attributeID), resourceType, attrType, String.valueOf(collectiontime), String.valueOf(5), rcaMessage);
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if( rs != null )
                AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Builds the history query for attributes stored in the custom-attribute tables. By default,
     * rows come from the columnar table filtered by ROWID. For two specific resource types, an
     * attribute that is not mapped to a table column is read from the numeric (TYPE 0) or string
     * (TYPE 1) table instead, filtered by attribute only.
     */
    private String getQueryForCAMAttributes(long resourceID,int attributeID, String resourcetype){
        StringBuilder query=new StringBuilder();
        ResultSet rs1=null;
        try{
            String dataTable="AM_CAM_COLUMNAR_DATA";
            if(resourcetype.equals("JMX1.2-MX4J-RMI") || resourcetype.equals("SNMP")){
                String attrDetailsQuery="select TYPE ,AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID from AM_CAM_DC_ATTRIBUTES left outer join AM_CAM_TABLE_COLUMN_MAPPER on "+
                        "AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID =AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID="+attributeID;
                try {
                    rs1=AMConnectionPool.executeQueryStmt(attrDetailsQuery);
                    // A non-null COLUMNATTRIBUTEID from the outer join means the attribute is a
                    // table column, so the columnar table stays.
                    if(rs1.next() && rs1.getString("COLUMNATTRIBUTEID")==null){
                        int attribType=rs1.getInt("TYPE");
                        if(attribType==0){
                            dataTable="AM_CAM_NUMERIC_DATA";
                        }  else if(attribType==1){
                            dataTable="AM_CAM_STRING_DATA";
                        }
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs1);
                }
            }
            query=query.append("select VALUE,COLLECTIONTIME from ").append(dataTable).append(" where ATTRIBUTEID=").append(attributeID);
            // Only the columnar table holds rows for many resources per attribute, so only it is
            // narrowed by ROWID.
            if("AM_CAM_COLUMNAR_DATA".equals(dataTable)){
                query=query.append(" and ROWID=").append(resourceID);
            }
            query=query.append(" order by COLLECTIONTIME desc ");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return  query.toString();
    }

    /**
     * Pings the host behind a service monitor, found by joining the resource name to InetService.
     * Returns 5 when the ping reports up, 1 when it reports down, and -1 when no host row exists
     * or anything fails.
     */
    private int isSystemUp(long resourceIDOfService){
      int toReturn=-1;
      ResultSet rs=null;
        try{
            rs= AMConnectionPool.executeQueryStmt("select InetService.TARGETNAME from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceIDOfService+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
            if(rs.next()){
                String hostToPing=rs.getString(1);
                Properties result=AppManagerPing.ping(hostToPing,PingTestConstants.PING_RETRIES);
                // The ping result is read from the string property result; a missing property
                // parses as false and counts as down.
                boolean up=Boolean.valueOf(result.getProperty("result")).booleanValue(); 
                if(up){
                    toReturn=5;
                } else {
                    toReturn=1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
      return toReturn;
    }

    /**
     * Tests a string reading against a comma-separated list of patterns and returns isMatched and
     * matchedString, with each matched pattern prefixed by a comma. Quoted patterns may contain
     * commas: "a,b",c yields the patterns a,b and c. For DC and NQ every pattern must pass, and
     * any failure gives false with an empty matchedString; for other conditions one passing
     * pattern suffices. An empty list gives false.
     */
    public HashMap checkForMatch(String valueForValidation, String condition, String thresholdValue){
        StringTokenizer st = new StringTokenizer(thresholdValue,",");
        boolean matched = false;
        String matchedString = "";
        String tokenValueWithComma = "";
        HashMap result = new HashMap();
        int i=0;
        while (st.hasMoreTokens()){
            String tokenValue = st.nextToken();
            // A token holding a quote starts or ends a quoted pattern; tokens are re-joined with
            // commas until the second quoted token arrives.
            if(tokenValue.indexOf("\"")!=-1){
                tokenValueWithComma = tokenValueWithComma + tokenValue+",";
                ++i;
                if (i!=2)
                    continue;
            }
            i=0;
            if(!tokenValueWithComma.trim().equals("")){
                // Drops the leading quote and the trailing quote plus comma, so "a,b", becomes
                // a,b.
                tokenValue = tokenValueWithComma.substring(1,tokenValueWithComma.length()-2);
            }
            if (condition.equals("DC") || condition.equals("NQ")) {
                if (!doesPatternMatch(valueForValidation, condition, tokenValue)) {
                    matchedString = "";
                    matched = false;
                    break;
                } else {
                    matchedString = matchedString + "," + tokenValue;
                    matched = true;
                }
            }
            else if (doesPatternMatch(valueForValidation, condition, tokenValue)) {
                matchedString = matchedString + "," + tokenValue;
                matched = true;
            }
            tokenValueWithComma = "";
        }
        result.put("isMatched",matched);
        result.put("matchedString",matchedString);
        return result;

    }

    /**
     * Shorthand that keeps the reading in the messages (appendOutput true).
     */
    public int applyPatternMatcher(long resourceID, int attributeID, String valueForValidation, long dataCollectionTime, String textToAppend)
    {
        return applyPatternMatcher(resourceID, attributeID, valueForValidation, dataCollectionTime, textToAppend, true);
    }

    /**
     * Evaluates string attributes (types 3 and 5) and decimal attributes (type 7) against their
     * cached profile and raises events; for type 7, an existing anomaly model takes precedence.
     * Critical, warning and clear are checked in that order. The first matched severity ends the
     * call, returning that severity, or typically -1 while its polls count is not yet met.
     * appendOutput false hides the reading from messages and events.
     */
    public int applyPatternMatcher(long resourceID, int attributeID, String valueForValidation, long dataCollectionTime, String textToAppend, boolean appendOutput)
    {
        int valToReturn = -1;

        if(skipThresholdForOldData)
            return valToReturn;

		// Only attributes in the datastore list are evaluated while the resource's alerts are
		// suppressed for maintenance.
		if (!(Constants.vmwareDatastoreESXAttrib.contains(attributeID))
				&& AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(resourceID))) {
			return valToReturn;
		}
		String matchedThresholdDetails = "";

		// Types other than 3, 5 and 7 find no conditions below and return -1.
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
		int attributeType = Integer.parseInt(attributeDetails[0]);
		String attributeString = attributeDetails[1];
		String unitsString = attributeDetails[2];
		String attributeName = attributeDetails[3];

		try {
			// For decimal attributes, an existing anomaly model decides the severity from the
			// reading parsed as a double. A missing model is silent, other model errors are
			// printed, and the profile is then evaluated.
			if (attributeType == 7) {

				try {
					boolean isMLApplied = AnomalyAPIImpl.getInstance().isModelExistForResource(resourceID, (long) attributeID,
							false);
					if (isMLApplied) {
						AMLog.info("[applyPatternMatcher] mlbased isMLApplied :" + isMLApplied + " resourceID:"
								+ resourceID + " " + "attributeID:" + attributeID + "");
						String[] dispNameAndType = getMODisplayNameAndType(resourceID);
						HashMap<String, Object> resourceInfo = new HashMap<>();
						resourceInfo.put("MONITORNAME", AMSecurityUtil.filterHTMLcontent(dispNameAndType[0]));
						resourceInfo.put("DATACOLLECTIONTIME", dataCollectionTime);
						resourceInfo.put("MONITORTYPE", dispNameAndType[1]);
						return AnomalyAPIImpl.getInstance().applyThreshold(Long.valueOf(resourceID),
								Long.valueOf(attributeID), Double.valueOf(valueForValidation), resourceInfo);
					}
				} catch (AnomalyRuntimeException e) {
					AnomalyErrorCode errorCode = (AnomalyErrorCode) e.getErrorCode();
					if (errorCode != AnomalyErrorCode.MODEL_DOES_NOT_EXISTS) {
						e.printStackTrace();
					}
				}
			}

            String current = "";
            String message = "";
            String criticalCondition = null;
            String criticalThreshold = "";

            String warningCondition = null;
            String warningThreshold = "";

            String clearCondition = null;
            String clearThreshold = "";

            String clearmessage = null;
            String warningmessage = null;
            String criticalmessage = null;
			String thresholdName = null;
			long businessHourID = 0;
			int bhExecutionType = 0;

			// Global defaults, replaced by the profile's values below; here the min_ keys are used
			// from the start.
			int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

                int min_criticalRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
                int min_warningRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
                int min_clearRetriesVal=FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");

           HashMap<String, Integer> pollsToTryDetails =  new HashMap<String, Integer>();

			// All three types read the profile; without one the call returns -1.
			if (attributeType == 3 || attributeType == 7
					|| attributeType == 5) {
				String entity = resourceID + "_" + attributeID;
				HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
				if (thresholdInfo == null) {
				return -1;
			}

			message = "";

			thresholdName = thresholdInfo.get("NAME");
			criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
			criticalThreshold = thresholdInfo.get("CRITICALTHRESHOLDVALUE");
			criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");

			warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
			warningThreshold = thresholdInfo.get("WARNINGTHRESHOLDVALUE");
			warningmessage = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");

			clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
			clearThreshold = thresholdInfo.get("INFOTHRESHOLDVALUE");
			clearmessage = thresholdInfo.get("INFOTHRESHOLDMESSAGE");

			criticalRetriesVal = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
			warningRetriesVal = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
			clearRetriesVal = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));

                    // The minimum keys are parsed directly, so a profile lacking them throws and
                    // the outer catch returns -1.
                    min_criticalRetriesVal=Integer.parseInt(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY"));
                    min_warningRetriesVal=Integer.parseInt(thresholdInfo.get("MIN_WARNING_POLLSTOTRY"));
                    min_clearRetriesVal=Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));

			// Business hours are read only for these types. For any other type the ID stays 0, and
			// no window applies.
			businessHourID = Long.parseLong(thresholdInfo.get("BUSINESSHOURS_ID"));
			bhExecutionType = Integer.parseInt(thresholdInfo.get("BUSINESSHOURS_TYPE"));

			if (criticalRetriesVal == -1) {
				criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			}
			if (warningRetriesVal == -1) {
				warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			}
			if (clearRetriesVal == -1) {
				clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
			}
			if (min_criticalRetriesVal == -1) {
				min_criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
			}
			if (min_warningRetriesVal == -1) {
				min_warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
			}
			if (min_clearRetriesVal == -1) {
				min_clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");
			}

			pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
			pollsToTryDetails.put("pollsAllowed_Warning", warningRetriesVal);
			pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
			pollsToTryDetails.put("minPollsAllowed_Critical", min_criticalRetriesVal);
			pollsToTryDetails.put("minPollsAllowed_Warning", min_warningRetriesVal);
			pollsToTryDetails.put("minPollsAllowed_Clear", min_clearRetriesVal);

				// String types list the raw conditions and values in the detail text. Decimal
				// thresholds are rescaled first, below.
				if (attributeType != 7) {
					matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
							new Object[] { FaultUtil.eventTextSplitterEnd,
									AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)),
									FaultUtil.conditionNumericRepHash.get(criticalCondition),
									criticalThreshold + "",
									FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold + "",
									FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold + "" });
				}

				// Decimal thresholds are shown with as many decimals as the reading, between 1 and
				// 10, and with 2 when the reading has no point. Reading 12.345 turns 80 into
				// 80.000, reading 12 gives 80.00, and reading 12. gives 80.0; rounding is half-up.
				if (attributeType == 7) {
					int numberOfDecimalPoints = 2;
					int maxNumberOfDecimalPoints = 10;
					BigDecimal criticalVal = new BigDecimal(criticalThreshold);
					BigDecimal warningVal = new BigDecimal(warningThreshold);
					BigDecimal infoVal = new BigDecimal(clearThreshold);
				try {
					if (valueForValidation != null) {
						int decimalIndex = valueForValidation.indexOf(".");
						if (decimalIndex >= 0) {
							numberOfDecimalPoints = valueForValidation.length() - decimalIndex - 1;
						}
						if (numberOfDecimalPoints < 1) {
							numberOfDecimalPoints = 1;
						}
						if (numberOfDecimalPoints > maxNumberOfDecimalPoints) {
							numberOfDecimalPoints = maxNumberOfDecimalPoints;
						}
					}
					criticalThreshold = criticalVal.setScale(numberOfDecimalPoints, BigDecimal.ROUND_HALF_UP)
							.toString();
					warningThreshold = warningVal.setScale(numberOfDecimalPoints, BigDecimal.ROUND_HALF_UP).toString();
					clearThreshold = infoVal.setScale(numberOfDecimalPoints, BigDecimal.ROUND_HALF_UP).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The rescaled strings are parsed back to doubles for the display pairs, so the
				// detail text shows 80.000 as 80.0, while the messages below still use the
				// rescaled string.
				HashMap<String, ArrayList<String>> conditionvalues = getConditionValuesforRCA(criticalCondition,
						warningCondition, clearCondition, Double.valueOf(criticalThreshold),
						Double.valueOf(warningThreshold), Double.valueOf(clearThreshold));
				matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
						new Object[] { FaultUtil.eventTextSplitterEnd,
								AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)),
								conditionvalues.get("criticalvalues").get(0),
								conditionvalues.get("criticalvalues").get(1),
								conditionvalues.get("warningvalues").get(0), conditionvalues.get("warningvalues").get(1),
								conditionvalues.get("clearvalues").get(0), conditionvalues.get("clearvalues").get(1) });
				}
			}
			// Outside the business-hour window, an open critical or warning alarm is cleared with
			// a fixed message if clearAfterBHforThreshold is set; otherwise the reading is ignored
			// with -1.
			if (businessHourID != 0) {
				boolean isActiveBH = checkforBussinessHour(businessHourID, bhExecutionType);
				if (!isActiveBH) {
					if (checkLastSeverityforAttribute(resourceID, attributeID)
							&& DBUtil.getGlobalConfigValueasBoolean("clearAfterBHforThreshold")) {
						valToReturn = 5;
						String clearMessageAfterBH = FormatUtil.getString("am.threshold.attributerca.clear.afterBHends",
                                    new Object[]{attributeString});
                            String resourceType = DBUtil.getResourceType(String.valueOf(resourceID));
                            addEvent("" + resourceID, "" + attributeID, resourceType, attributeType, String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, valueForValidation);
                            return valToReturn;
                        }
                        else {
                            valToReturn = -1;
                            return valToReturn;
                        }
                    }
                }

				if (criticalCondition != null) {
					boolean criticalMatched = false;
					boolean warningMatched = false;
					boolean clearMatched = false;

                    HashMap criticalHash = null;
                    HashMap warningHash = null;
                    HashMap clearHash = null;

					// String types evaluate all three severities independently. The order of the
					// blocks below still lets critical win over warning, and warning over clear.
					if ((attributeType == 3)
							|| (attributeType == 5)) {
						criticalHash = checkForMatch(valueForValidation, criticalCondition, criticalThreshold);
						warningHash = checkForMatch(valueForValidation, warningCondition, warningThreshold);
						clearHash = checkForMatch(valueForValidation, clearCondition, clearThreshold);
					} else if (attributeType == 7) {
						// Decimal readings stop at the first matching severity, so at most one map
						// is created. The placeholder matchedString is not read later in this
						// method.
						if (doesThresholdMatch(Double.valueOf(valueForValidation).doubleValue(), criticalCondition,
								Double.valueOf(criticalThreshold).doubleValue())) {
							criticalHash = new HashMap();
							criticalHash.put("isMatched", true);
							criticalHash.put("matchedString", "  ");
						} else if (doesThresholdMatch(Double.valueOf(valueForValidation).doubleValue(), warningCondition,
								Double.valueOf(warningThreshold).doubleValue())) {
							warningHash = new HashMap();
							warningHash.put("isMatched", true);
							warningHash.put("matchedString", "  ");
						} else if (doesThresholdMatch(Double.valueOf(valueForValidation).doubleValue(), clearCondition,
								Double.valueOf(clearThreshold).doubleValue())) {
							clearHash = new HashMap();
							clearHash.put("isMatched", true);
							clearHash.put("matchedString", "  ");
						}
					}

					if (criticalHash != null && (Boolean) criticalHash.get("isMatched")) {
						criticalMatched = (Boolean) criticalHash.get("isMatched");
					}
					if (warningHash != null && (Boolean) warningHash.get("isMatched")) {
						warningMatched = (Boolean) warningHash.get("isMatched");
					}
					if (clearHash != null && (Boolean) clearHash.get("isMatched")) {
						clearMatched = (Boolean) clearHash.get("isMatched");
					}

                    // Without appendOutput, the reading is blanked, so messages and events carry
                    // no value. Before blanking, attribute 3507 gets a web-service URL built from
                    // the reading appended to its text, for critical and warning only.
                    if (!appendOutput)
                    {
                        if ((criticalMatched || warningMatched) && attributeID == 3507)
                        {
                            textToAppend = textToAppend + GenURLForHTML.getURLWebService(valueForValidation, String.valueOf(resourceID));
                        }

                        valueForValidation = "";
                    }

                    boolean eventGenerationOnMsgChange = false;
  
                    // The method returns after this block whether or not the count was met, so a
                    // pending critical is never downgraded to warning or clear on the same poll.
                    if (criticalMatched) {
                        String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
                        int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                        String prevStatusMessage = prevStatusDetails[1];

                        String[] dispnameAndType = getMODisplayNameAndType(resourceID);
                        String sourceString = dispnameAndType[0];
                        String resourceType = dispnameAndType[1];
                        sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

						// The threshold ID passed is -1 here and 0 for warning and clear below. It
						// is used only by the adaptive checks of the minimum-of-recent scheme.
						if (updateAndCheckIfPollsMatched(resourceID, attributeID, 1, criticalRetriesVal,
								resourceType, min_criticalRetriesVal, criticalCondition, String.valueOf(criticalThreshold),
								attributeType, dataCollectionTime, -1, pollsToTryDetails)) {
							AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> "
									+ attributeString + "(" + resourceID + "_" + attributeID + ")");
							String thresholdMessage = FormatUtil.getString(criticalmessage);
							if( !thresholdMessage.trim().equals("") ) {
								thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[]{thresholdMessage});
							}
							// Messages for attribute 3200 omit the reading, and a match always
							// produces an event, with no comparison to the previous severity.
							if (attributeID == 3200) {
								message = FaultUtil.getString("am.fault.threshold.critical.message",
										new Object[] { attributeString, sourceString, FaultUtil.eventTextSplitterString,
										"", FaultUtil.conditionNumericRepHash.get(criticalCondition),
										criticalThreshold, unitsString, matchedThresholdDetails, thresholdMessage });
                            } else {
                                if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition)) {
                                    String conditionMsg = getConditionMessage(criticalCondition);
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString,
                                            FaultUtil.eventTextSplitterString, valueForValidation + "", conditionMsg.toString(), " ",unitsString, matchedThresholdDetails, thresholdMessage});
                                }
                                else {
                                    message = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                            valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold, unitsString, matchedThresholdDetails, thresholdMessage});
                                }
							}

							// The stored message is the threshold message, a period and the
							// appended text; this exact string is compared with the previous
							// message below.
							current = message + ". " + textToAppend;
							valToReturn = 1;

							if (attributeID == 3200) {
								AMLog.debug("FAULT : Critical severity matched for trap " + sourceString + " --> "
										+ attributeString + "(" + resourceID + "_" + attributeID + ")");

								addEvent("" + resourceID, "" + attributeID, resourceType, attributeType,
										String.valueOf(dataCollectionTime), "1", current, valueForValidation);

								return valToReturn;
                            } else {
                                boolean checkForRepeatActions = true; //repeat actions check

                                // A change to critical raises an event and skips repeat actions
                                // for this poll. Staying critical re-raises only for print-queue
                                // attributes on Windows servers whose message changed.
                                if (1 != previousSeverity) {
                                    AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                                    addEvent("" + resourceID, "" + attributeID, resourceType, attributeType, String.valueOf(dataCollectionTime), "1", current, valueForValidation);
                                    checkForRepeatActions = false;
                                } else {
                                    eventGenerationOnMsgChange = Constants.server_windows.contains(resourceType) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName);
                                    if (!current.equals(prevStatusMessage) && eventGenerationOnMsgChange) {
                                        AMLog.debug("FAULT : Critical severity matched & message changed for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                                        addEvent("" + resourceID, "" + attributeID, resourceType, attributeType, String.valueOf(dataCollectionTime), "1", current, valueForValidation);
                                        // When FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES is false,
                                        // the actions for the re-raised event run now and repeat
                                        // actions are skipped; when it is true, the repeat actions
                                        // below handle them.
                                        if (!FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) {
                                            AMActionExecuter.executeAction(resourceID, attributeID, 1, current, -1L, null, -1, false, valueForValidation);
                                            checkForRepeatActions = false; // actions were just executed
                                        }
                                    }
                                }

                                // Repeat actions run with the previous stored message while the
                                // alarm persists.
                                if (checkForRepeatActions) {
                                    try {
                                        FaultUtil.repeatActions(resourceID, attributeID, 1, attributeType, prevStatusMessage, valueForValidation);
                                    } catch (Exception ee) {
                                        AMLog.debug("FAULT : Exception when executing repetitive actions");
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        }

                        return valToReturn;
					}

                    // Warning mirrors critical. It is reached only when critical did not match,
                    // with the same handling for 3200, print queues and repeat actions, using
                    // severity 4.
                    if (warningMatched) {
						String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
						int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
						String prevStatusMessage = prevStatusDetails[1];

						String[] dispnameAndType = getMODisplayNameAndType(resourceID);
						String sourceString = dispnameAndType[0];
						String resourceType = dispnameAndType[1];
						sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

						if (updateAndCheckIfPollsMatched(resourceID, attributeID, 4, warningRetriesVal,
								resourceType, min_warningRetriesVal, warningCondition, String.valueOf(warningThreshold),
								attributeType, dataCollectionTime, 0, pollsToTryDetails)) {
							AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> "
									+ attributeString + "(" + resourceID + "_" + attributeID + ")");
								String thresholdMessage = FormatUtil.getString(warningmessage);
								if( !thresholdMessage.trim().equals("") ) {
									thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[]{thresholdMessage});
								}
							if (attributeID == 3200) {
								message = FaultUtil.getString("am.fault.threshold.warning.message",
										new Object[] { attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                                "", FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold, unitsString, matchedThresholdDetails, thresholdMessage });
                            } else {
                                if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", warningCondition)) {
                                    String conditionMsg = getConditionMessage(warningCondition);
                                    message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                            valueForValidation + "", conditionMsg.toString(), " ", unitsString, matchedThresholdDetails, thresholdMessage});
                                } else {
                                    message = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                            valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold, unitsString, matchedThresholdDetails, thresholdMessage});

                                }
                            }

							current = message + ". " + textToAppend;
							valToReturn = 4;

							if (attributeID == 3200) {
								AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> "
										+ attributeString + "(" + resourceID + "_" + attributeID + ")");

								addEvent("" + resourceID, "" + attributeID, resourceType, attributeType,
										String.valueOf(dataCollectionTime), "4", current, valueForValidation);
								return valToReturn;
                            } else {
                                boolean checkForRepeatActions = true; //repeat actions check
                                eventGenerationOnMsgChange = Constants.server_windows.contains(resourceType) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName);

                                if (4 != previousSeverity) {
                                    AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                                    addEvent("" + resourceID, "" + attributeID, resourceType, attributeType, String.valueOf(dataCollectionTime), "4", current, valueForValidation);
                                    checkForRepeatActions = false;
                                } else if (!current.equals(prevStatusMessage) && eventGenerationOnMsgChange) {
                                    AMLog.debug("FAULT : Warning severity matched & message changed for " + sourceString + " --> " + attributeString + "(" + resourceID + "_" + attributeID + ")");
                                    addEvent("" + resourceID, "" + attributeID, resourceType, attributeType, String.valueOf(dataCollectionTime), "4", current, valueForValidation);
                                    if (!FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) {
                                        AMActionExecuter.executeAction(resourceID, attributeID, 4, current, -1L, null, -1, false, valueForValidation);
                                        checkForRepeatActions = false; // actions were just executed
                                    }
                                }

                                if (checkForRepeatActions) {
                                    try {
                                        FaultUtil.repeatActions(resourceID, attributeID, 4, attributeType, prevStatusMessage, valueForValidation);
                                    } catch (Exception ee) {
                                        AMLog.debug("FAULT : Exception when executing repetitive actions");
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        }

						return valToReturn;
					}

                    // Clear raises an event only on a change from another severity, or always for
                    // attribute 3200. No repeat actions or message-change events apply.
                    if (clearMatched) {
                        boolean addEventWhenDiffSeverity = false; //To add event after crossing the polls allowed

                        String prevStatusDetails[] = getPreviousSeverityAndMessage(resourceID, attributeID);
                        int previousSeverity = Integer.parseInt(prevStatusDetails[0]);

                        String[] dispnameAndType = getMODisplayNameAndType(resourceID);
                        String sourceString = dispnameAndType[0];
                        String resourceType = dispnameAndType[1];
                        sourceString = AMSecurityUtil.filterHTMLcontent(sourceString);

						if (updateAndCheckIfPollsMatched(resourceID, attributeID, 5, clearRetriesVal,
								resourceType, min_clearRetriesVal, clearCondition, String.valueOf(clearThreshold),
								attributeType, dataCollectionTime, 0, pollsToTryDetails)) {
							AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> " + attributeString
									+ "(" + resourceID + "_" + attributeID + ")");

								String thresholdMessage = FormatUtil.getString(clearmessage);
								if( !thresholdMessage.trim().equals("") ) {
									thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[]{thresholdMessage});
								}
							if (attributeID == 3200) {
								message = FaultUtil.getString("am.fault.threshold.clear.message",
										new Object[] { attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                                "", FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString, matchedThresholdDetails, thresholdMessage });
                            } else {
                                if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", clearCondition)) {
                                    String conditionMsg = getConditionMessage(clearCondition);
                                    message = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                            valueForValidation + "", conditionMsg.toString(), " ", unitsString, matchedThresholdDetails, thresholdMessage});
                                } else {
                                    message = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{attributeString, sourceString, FaultUtil.eventTextSplitterString,
                                            valueForValidation, FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString, matchedThresholdDetails, thresholdMessage});

                                }
                            }

							current = message + ". " + textToAppend;

							if (attributeID != 3200) {
								addEventWhenDiffSeverity = !(5 == previousSeverity);
							}

							if (attributeID == 3200 || addEventWhenDiffSeverity) {
								AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> "
										+ attributeString + "(" + resourceID + "_" + attributeID + ")");
								addEvent("" + resourceID, "" + attributeID, resourceType, attributeType,
										String.valueOf(dataCollectionTime), "5", current, valueForValidation);
								valToReturn = 5;
							}
						}

						// An entity that is already clear returns 5 even when the polls count was
						// not met this time.
						if (5 == previousSeverity) {
							valToReturn = 5;
						}
					}

					// Reached after the clear block or when nothing matched; the result is -1 or
					// 5.
					return valToReturn;
				} else {
					valToReturn = -1;
				}
		}       
        catch (Exception e) {
            // Failures, including a profile missing required keys or a non-numeric decimal
            // reading, are logged as fatal, and the current result is returned.
            AMLog.fatal("FAULT : Exception in Threshold Applier -->  ", e);
            e.printStackTrace();
        }

        return valToReturn;
    }

    /**
     * Method to get the pattern defined in threshold and create an event if changed
     * @param resourceID -- MonitorID
     * @param attributeID -- AttributeID
     * @param severity -- Severity
     * @param dataCollectionTime -- Current Collection time
     * @param textToAppend -- Event Message
     * @return the current severity
     */

    public int createEventforConfErrorAttr(long resourceID, int attributeID, String severity, long dataCollectionTime, String textToAppend, String resourceType)
    {
        // Raises a configuration-error event with a severity chosen by the caller, always under
        // attribute type 3. An event is added on a severity change, or on a repeated non-clear
        // severity whose trimmed, case-insensitive text differs from the stored message. Repeat
        // actions then run with the previous severity. The requested severity is returned in every
        // case, even when adding fails.
        String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);

        int constant = 3;
        int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
        int currentSeverity = Integer.parseInt(severity);

        Properties eventProp = new Properties();
        Event event = new Event();
        eventProp.put("node", "");
        eventProp.put("source", "" + resourceID);
        eventProp.put("category", "" + attributeID);
        eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
        eventProp.put("entity", resourceID + "_" + attributeID);
        eventProp.put("time",String.valueOf(dataCollectionTime));
        eventProp.put("severity",severity);
        eventProp.put("text",textToAppend);

        event.setProperties(eventProp);
        try {
            String prevStatusMessage = prevStatusDetails[1];
            if (previousSeverity != currentSeverity) {
                FaultUtil.addEvent(event,constant, resourceType);

            } else if (previousSeverity==currentSeverity && currentSeverity != 5){
                if (prevStatusMessage != null && (textToAppend != null && !prevStatusMessage.trim().toLowerCase().equals(textToAppend.trim().toLowerCase())))
                {
                      FaultUtil.addEvent(event, constant, resourceType);
                }
            }
            FaultUtil.repeatActions(resourceID, attributeID, previousSeverity, constant, textToAppend);
        }
        catch(Exception ee)
        {
           AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
           ee.printStackTrace();
        }

        textToAppend="";

        return currentSeverity;
    }

    /**
     * Pattern conditions: CT means contains, DC does not contain, QL equals, NQ differs, SW starts
     * with and EW ends with; unknown conditions give false. Only the pattern is trimmed for CT,
     * DC, SW and EW, while QL and NQ trim both sides. So the reading " abc" does not start with
     * "abc" but does equal "abc".
     */
    public boolean doesPatternMatch(String valueForValidation, String condition, String patternToCheck) {
        boolean toReturn = false;
        if (condition.equals("CT")) {
            if (valueForValidation.indexOf(patternToCheck.trim()) != -1) {
                toReturn = true;
            }
        } 
        else if (condition.equals("DC")) {
            if (valueForValidation.indexOf(patternToCheck.trim()) == -1) {
                toReturn = true;
            }
        } 
        else if (condition.equals("QL")) {
            if (valueForValidation.trim().equals(patternToCheck.trim())) {
                toReturn = true;
            }
        } 
        else if (condition.equals("NQ")) {
            if (!(valueForValidation.trim().equals(patternToCheck.trim()))) {
                toReturn = true;
            }
        } 
        else if (condition.equals("SW")) {
            if (valueForValidation.startsWith(patternToCheck.trim())) {
                toReturn = true;
            }
        } 
        else if (condition.equals("EW")) {
            if (valueForValidation.endsWith(patternToCheck.trim())) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * Returns the same {severity, message} pair as getPreviousSeverityAndMessage.
     */
    public String[] getStatusForFileMonitor(long resourceID, int attributeID)
    {
        String[] status = getPreviousSeverityAndMessage(resourceID, attributeID);
        return status;
    }

    /**
     * Returns the {severity, message} of the latest stored event as strings, or {"-1", ""} when
     * none exists. Callers parse index 0 as an int, so -1 marks no previous event.
     */
    public String[] getPreviousSeverityAndMessage(long resourceID, int attributeID)
    {
        String[] forReturn = {"-1",""};

        HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
        if(latestEvent != null && !latestEvent.isEmpty()){
           forReturn[0]=latestEvent.get("SEVERITY");
           forReturn[1]=latestEvent.get("MESSAGE");
        }

        return forReturn;
    }

    /**
     * Decides whether a threshold profile is active now. The current weekday name must appear in
     * selectedDays. Type 1 is then active when AMActionExecuter.checkTimeWithinBusinessHour
     * reports the time inside the window, and any other type when it reports outside. With Monday
     * selected and 09:00-18:00, at 10:00 type 1 is active and type 2 is not, and at 20:00 the
     * reverse holds. On an unselected day both are inactive, and missing cached details give
     * false.
     */
    public static boolean checkforBussinessHour(long businessHourID,int bhexecutiontype)
    {
        boolean isBHActive=false;
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        c.setTime(d);
        // Calendar weekdays run from 1 (Sunday) to 7, hence the -1 index into the names.
        int dayOfWeek=c.get(Calendar.DAY_OF_WEEK);
        String[] daysNameCaseSensitive = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
        HashMap<String, String> timedetails=AMCacheHandler.getBusinessHourDetails(businessHourID);
        if(timedetails==null) {
            AMLog.debug("No cache data available for BusinessHour details with ID ==> "+businessHourID);
            return false;

        }
        int startHour=Integer.parseInt(timedetails.get("startHour"));
        int endHour=Integer.parseInt(timedetails.get("endHour"));
        int startMinute=Integer.parseInt(timedetails.get("startMinute"));
        int endMinute=Integer.parseInt(timedetails.get("endMinute"));
        String tempSelectedStr=timedetails.get("selectedDays");
        // A substring search, so selectedDays can be any text containing the full English day
        // names.
        if (tempSelectedStr.indexOf(daysNameCaseSensitive[dayOfWeek - 1]) != -1)
        {
            boolean isValidBH = AMActionExecuter.checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);

            if(1==bhexecutiontype && isValidBH)
            {
                isBHActive=true;
            }
            else if(1!=bhexecutiontype && !isValidBH)
            {
                isBHActive=true;
            }else
            {
                isBHActive=false;
            }
        }
        return isBHActive;

    }
    /**
     * Returns a width attribute only when the columns at that percentage fit within 100%: 5
     * columns at 15% give " width='15%'", and 7 columns (105%) give an empty string.
     */
    private static String colWidthAttr(int columnCount, int legacyPercent) {
        return (columnCount * legacyPercent > 100) ? "" : " width='" + legacyPercent + "%'";
    }

    /**
     * Builds HTML table rows for a report: a header row of localized column names, then every data
     * row whose own value breaches the same severity as the attribute's current maximum value.
     * Rows are produced only when that maximum is critical or warning and differs from the latest
     * stored severity. Otherwise an empty buffer, without the header, is returned.
     */
    public static StringBuffer checkThresholdAttributeLevelAndGenReportData(long resourceid,List data,String attributeCurrentMaxValue,String attributeID,List columnsListForPDFReport, int indexOfAttributeInColumnsList){
        StringBuffer pdfReportmessage=null;
        AMThresholdApplier apply=new AMThresholdApplier();
        boolean iscritical = false;
        boolean iswarning = false;
        pdfReportmessage = new StringBuffer();
        int previousSeverity=-1;
        HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_" + attributeID);
        if(latestEvent != null && !latestEvent.isEmpty()){
           previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
       }
        pdfReportmessage.append("<tr>");
        for (int j = 0; j < columnsListForPDFReport.size(); j++) {
          pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 15) + " class='process-util'>" + FormatUtil.getString((String) columnsListForPDFReport.get(j)) + "</td>");
        }
        pdfReportmessage.append("</tr>");
        String entity = AMCacheHandler.getThresholdId(String.valueOf(resourceid), attributeID);
        HashMap<String, String> p = null;
		if (entity != null) {
			p = AMCacheHandler.getThresholdProfile(entity);
		}
		String attributeDetails[] = DBUtil.getAttributeDetails(attributeID);
        // Type 3 is compared as text patterns, so row building passes to the string overload with
        // the header already written.
        if (attributeDetails[0].equals("3")){
            pdfReportmessage= AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(resourceid,pdfReportmessage,data,columnsListForPDFReport,attributeCurrentMaxValue,indexOfAttributeInColumnsList,attributeID,p,previousSeverity);
             return pdfReportmessage;
        }
        // Critical takes precedence, and warning is tested only when critical does not match.
        // Without a profile the severity stays clear (5), which produces no rows.
        if(p != null){
            if (apply.doesThresholdMatch(Long.parseLong(attributeCurrentMaxValue), p.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(p.get("CRITICALTHRESHOLDVALUE"))))
            {
                iscritical = true;
            }
            else {
                if (!iscritical && apply.doesThresholdMatch(Long.parseLong(attributeCurrentMaxValue),p.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(p.get("WARNINGTHRESHOLDVALUE"))))
                {
                    iswarning = true;
                }
            }
        }
        int currentSeverity = iscritical? 1 : iswarning? 4 : 5;
        boolean addTableRow = true; // to deal with false in loop
        if ((iscritical || iswarning) && previousSeverity != currentSeverity) {   // Generate only if violated with a new severity.
                for (int entry = 0; entry < data.size(); entry++){
                    Map p1 = (HashMap) data.get(entry);
                    String keyName = columnsListForPDFReport.get(indexOfAttributeInColumnsList).toString();
                    // For these two attributes, rows whose attribute value is -1 or -2 are left
                    // out, and columns 3 and 5 show localized text in place of the special values.
                    if("71086".equals(attributeID) || "71087".equals(attributeID)){
                        String value = String.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)));
                        addTableRow = !("-1".equals(value) || "-2".equals(value));
                    }
                    if (addTableRow){
                        if (iscritical && p1.containsKey(keyName) && p1.get(keyName).toString().length() > 0){
                            // A row is listed only if its own value, parsed as a decimal and
                            // truncated to a long, breaches the critical condition; NA and -
                            // values are skipped.
                            if (!(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).equals("NA")) && !(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).equals("-")) && apply.doesThresholdMatch(Double.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString()).longValue(), p.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))){
                                pdfReportmessage.append("<tr>");
                                for (int j = 0; j < columnsListForPDFReport.size(); j++) {
                                    String value = String.valueOf(p1.get(columnsListForPDFReport.get(j)));
                                    if("71086".equals(attributeID) || "71087".equals(attributeID)){
                                        if(j==3){
                                            value = "0".equals(value)? FormatUtil.getString("am.webclient.geronimo.WEBAPP.Expired") : "-1".equals(value)? FormatUtil.getString("am.webclient.mssql.neverexpires.text") : "-2".equals(value)? FormatUtil.getString("am.webclient.hometab.notapplicable.text") : value;
                                        }
                                        else if(j==5){
                                            value = "-2".equals(value)? FormatUtil.getString("am.webclient.hometab.notapplicable.text") : value;
                                        }
                                    }
                                    pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 15) + " class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(value) + "</td>");
                                }
                                pdfReportmessage.append("</tr>");
                            }
                        }
                        else if (iswarning && p1.containsKey(keyName) && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length() > 0) {
                            if (!(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).equals("NA"))  && !(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).equals("-")) && apply.doesThresholdMatch(Double.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString()).longValue(),p.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(p.get("WARNINGTHRESHOLDVALUE")))) {
                                pdfReportmessage.append("<tr>");
                                for (int j = 0; j < columnsListForPDFReport.size(); j++){
                                    pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 15) + " class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(p1.get(columnsListForPDFReport.get(j)))) + "</td>");
                                }
                                   pdfReportmessage.append("</tr>");
                            }
                        }

                    }
                }
        }
        else
            pdfReportmessage = new StringBuffer();

        return pdfReportmessage;
    }

    /**
     * String-pattern version of the report rows. The attribute value picks critical or warning
     * through checkForMatch. Rows are appended to the given buffer only when that severity differs
     * from previousSeverity; otherwise a new empty buffer replaces it, dropping the header. For
     * attribute 3860, the two columns after the attribute column are tested first, and a match in
     * either lists the row.
     */
    public static StringBuffer checkThresholdAttributeLevelAndGenReportData(long resourceid,StringBuffer pdfReportmessage,List data,List columnsListForPDFReport,String attributeValue,int indexOfAttributeInColumnsList,String attributeId,HashMap<String, String> p,int previousSeverity){

        AMThresholdApplier apply=new AMThresholdApplier();
        boolean iscritical = false;
        boolean iswarning = false;
        HashMap criticalMatch=null;
        HashMap warningMatch=null;
        if(p != null){
            criticalMatch=apply.checkForMatch(attributeValue,p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE"));
            warningMatch=apply.checkForMatch(attributeValue,p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE"));
             if(criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())){
                 iscritical = true;
             } else if(!iscritical && warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())){
                 iswarning = true;
             }
        }

        int currentSeverity = iscritical? 1 : iswarning? 4 : 5;
        if ((iscritical || iswarning) && previousSeverity != currentSeverity) {
                for (int entry = 0; entry < data.size(); entry++){
                    Map p1 = (HashMap) data.get(entry);
                    boolean hasOtherColumns = false;
                    if ((attributeId.equals("3860")) &&(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString().length() > 0
                            || p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString().length() > 0
                    )) {
                        if(iscritical){
                            criticalMatch=apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString(),p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE"));
                            if(criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())){
                                hasOtherColumns = true;
                            }
                            else{
                                criticalMatch=apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString(),p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE"));
                                if(criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())){
                                    hasOtherColumns = true;
                                }
                            }
                        }
                        else if(iswarning){
                            warningMatch=apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString(),p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE"));
                            if(warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())){
                                hasOtherColumns = true;
                            }
                            else{
                                warningMatch=apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString(),p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE"));
                                if(warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())){
                                    hasOtherColumns = true;
                                }
                            }

                        }
                    }
                    if(hasOtherColumns){
                        pdfReportmessage.append("<tr>");
                        for (int j = 0; j < columnsListForPDFReport.size(); j++) {
                            pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 10) + " class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(p1.get(columnsListForPDFReport.get(j)))) + "</td>");
                        }
                        pdfReportmessage.append("</tr>");
                    } else {
                        // Otherwise, a row is listed when its attribute column itself matches the
                        // chosen severity's patterns.
                        if (iscritical && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length() > 0) {
                            criticalMatch = apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString(), p.get("CRITICALTHRESHOLDCONDITION"), p.get("CRITICALTHRESHOLDVALUE"));
                            if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                pdfReportmessage.append("<tr>");
                                for (int j = 0; j < columnsListForPDFReport.size(); j++) {
                                    pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 10) + " class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(p1.get(columnsListForPDFReport.get(j)))) + "</td>");
                                }
                                pdfReportmessage.append("</tr>");
                            }
                        } 
                        else if (iswarning && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length() > 0) {
                                warningMatch = apply.checkForMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString(), p.get("WARNINGTHRESHOLDCONDITION"), p.get("WARNINGTHRESHOLDVALUE"));
                            if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                pdfReportmessage.append("<tr>");
                                for (int j = 0; j < columnsListForPDFReport.size(); j++) {
                                    pdfReportmessage.append("<td" + colWidthAttr(columnsListForPDFReport.size(), 10) + " class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(p1.get(columnsListForPDFReport.get(j)))) + "</td>");
                                }
                                pdfReportmessage.append("</tr>");
                            }
                        }
                    }
                }
        }
        else
            pdfReportmessage=new StringBuffer();

        return pdfReportmessage;


    }

    /**
     * Removes the ping statement line and each ping-retry line from an RCA message; each runs from
     * its marker to the next <br>, and the text before, between and after is kept.
     * A[ping]x<br>B[retry]y<br>C becomes ABC. A message without the ping statement is returned
     * unchanged, and on failure the part built so far is returned.
     */
    private String removeTimestampsFromRCA(String rcaMessage){

            StringBuffer toReturn = new StringBuffer();
            String tempString=null;
            try {
             String patterntoFind=FormatUtil.getString("am.applythreshold.rca.check.ping.statement");
             int startIndex=rcaMessage.indexOf(patterntoFind);
            if (startIndex != -1) {

                toReturn.append(rcaMessage.substring(0, startIndex));
                tempString=rcaMessage.substring(startIndex);
                startIndex=tempString.indexOf("<br>");
                tempString=tempString.substring(startIndex+4);
                patterntoFind=FormatUtil.getString("am.applythreshold.rca.check.ping.retry.statement");
                // Each further retry line is cut the same way until none remains.
                while(tempString.indexOf(patterntoFind)!=-1){
                    startIndex=tempString.indexOf(patterntoFind);
                    toReturn.append(tempString.substring(0,startIndex));
                    tempString=tempString.substring(startIndex);
                    startIndex=tempString.indexOf("<br>");
                    tempString=tempString.substring(startIndex+4);
                }
                toReturn.append(tempString);

            }
            else{
                toReturn.append(rcaMessage);
            }
            }catch (Exception e){
            e.printStackTrace();
            }
            return toReturn.toString();

    }

    /**
     * Returns a display pair [operator symbol, value] for each severity, under criticalvalues,
     * warningvalues and clearvalues. Values print as doubles, so 80 shows as 80.0. For a combined
     * condition such as GT80ORLT10, the readable combined form and an empty string are inserted in
     * front, so indices 0 and 1, which callers read, hold those instead.
     */
    private HashMap<String,ArrayList<String>> getConditionValuesforRCA(String criticalCondition, String warningCondition,String clearCondition,double criticalThreshold,double warningThreshold,double clearThreshold){

        HashMap<String,ArrayList<String>> toReturn=new HashMap<>();
        ArrayList<String> criticalList=new ArrayList<>();
        criticalList.add( FaultUtil.conditionNumericRepHash.get(criticalCondition)); criticalList.add(criticalThreshold+"");
        if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition) ){
            criticalList.add(0, getConditionMessage(criticalCondition));
            criticalList.add(1, "");
        }
        toReturn.put("criticalvalues",criticalList);

        ArrayList<String> warningList=new ArrayList<>();
        warningList.add( FaultUtil.conditionNumericRepHash.get(warningCondition)); warningList.add(warningThreshold+"");
        if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", warningCondition) ){
            warningList.add(0, getConditionMessage(warningCondition));
            warningList.add(1, "");
        }
        toReturn.put("warningvalues",warningList);

        ArrayList<String> clearList=new ArrayList<>();
        clearList.add( FaultUtil.conditionNumericRepHash.get(clearCondition)); clearList.add(clearThreshold+"");
        if( AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", clearCondition) ){
            clearList.add(0, getConditionMessage(clearCondition));
            clearList.add(1, "");
        }
        toReturn.put("clearvalues",clearList);

        return toReturn;
    }


/**
 * Create a HashMap and add values which are used as input for applyThreshold.
 * Used for batch operations.
 * @param resourceid
 * @param attributeid
 * @param value
 * @param type
 */
public HashMap<String, String> addToApplyThresholdList(String resourceid, String attributeid, String value, String type){
    // The keys match those read by applyThresholdForMultipleAttrs; type "0" selects numeric
    // evaluation, and anything else selects pattern matching.
    HashMap<String, String> thresAttrs =  new HashMap<String, String>();
            thresAttrs.put("resourceid", resourceid);
            thresAttrs.put("attributeid", attributeid);
            thresAttrs.put("value", value);
            thresAttrs.put("type", type);
        return thresAttrs;
}

/**
 * Applies threshold for a batch of attributes.
 * @param thresAttrsList
 * @param colTime - time of collection
 */
public void applyThresholdForMultipleAttrs(ArrayList<HashMap<String, String>> thresAttrsList, long colTime)
{
    try
    {
        // Each entry is evaluated on its own; a failure in one is printed and the rest continue.
        // Type "0" values are parsed as doubles and go through the numeric overload. All others go
        // through applyPatternMatcher with the optional message, or "" when it is absent.
        for(HashMap<String,String> attrs : thresAttrsList)
        {
            try
            {
                if("0".equals(attrs.get("type")))
                    applyThreshold(AMSecurityUtil.parseLong(attrs.get("resourceid")).longValue(), Integer.parseInt(attrs.get("attributeid")), Double.parseDouble(attrs.get("value")), colTime);
                else
                    applyPatternMatcher(AMSecurityUtil.parseLong(attrs.get("resourceid")).longValue(), Integer.parseInt(attrs.get("attributeid")), attrs.get("value"), colTime,attrs.getOrDefault("message", ""));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
}

/**
 * Create a HashMap and add values which are used as input for applyThreshold.
 * Used for batch operations.
 * @param resourceid
 * @param attributeid
 * @param value
 * @param type
 * @param message
 */
public HashMap<String, String> addToApplyThresholdList(String resourceid, String attributeid, String value, String type, String message){
    // Same as above plus a message, which becomes the appended text of the pattern evaluation.
    HashMap<String, String> thresAttrs =  new HashMap<String, String>();
            thresAttrs.put("resourceid", resourceid);
            thresAttrs.put("attributeid", attributeid);
            thresAttrs.put("value", value);
            thresAttrs.put("type", type);
            thresAttrs.put("message", message);
        return thresAttrs;
}

   
   /**
    * Numeric form: the value is compared with doesThresholdMatch.
    */
   public static boolean checkThresholdAttributeLevel(int resourceID,String attributeID, long attributeValue){
       return checkThresholdAttributeLevelInternal(resourceID,attributeID,attributeValue,null);
    }

    /**
     * String form: each condition is a single pattern tested with doesPatternMatch, not a
     * comma-separated list.
     */
    public static boolean checkStringThresholdAttributeLevel(int resourceID,String attributeID, String attributeValue){
        return checkThresholdAttributeLevelInternal(resourceID,attributeID,null,attributeValue);
     }
    /**
     * Yes/no check that raises no events. It is true when the value breaches the critical or
     * warning condition of the attribute's profile and that severity differs from the latest
     * stored one. With latest severity 4, a warning breach gives false and a critical breach gives
     * true.
     */
    private static boolean checkThresholdAttributeLevelInternal(int resourceID,String attributeID, Long numericAttrVal,String stringAttrVal){

        AMThresholdApplier apply=new AMThresholdApplier();
        boolean iscritical = false;
        boolean iswarning = false;
        
        int previousSeverity=-1;
        HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
        if(latestEvent != null && !latestEvent.isEmpty()){
           previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
       }
        // The profile is found through the threshold ID cached for the resource and attribute; no
        // ID or no profile means no breach, and the result is false.
        String entity = AMCacheHandler.getThresholdId(String.valueOf(resourceID), attributeID);
        HashMap<String, String> p = null;
		if (entity != null) {
			p = AMCacheHandler.getThresholdProfile(entity);
		}
		if (p != null) {
			if (numericAttrVal != null) {
				if (apply.doesThresholdMatch(numericAttrVal.longValue(), p.get("CRITICALTHRESHOLDCONDITION"),
						Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))) {
					iscritical = true;
				} else if (!iscritical && apply.doesThresholdMatch(numericAttrVal.longValue(),
						p.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(p.get("WARNINGTHRESHOLDVALUE")))) {
					iswarning = true;
				}
			} else if (stringAttrVal != null) {
				if (apply.doesPatternMatch(stringAttrVal, p.get("CRITICALTHRESHOLDCONDITION"), p.get("CRITICALTHRESHOLDVALUE"))) {
					iscritical = true;
				} else if (!iscritical && apply.doesPatternMatch(stringAttrVal, p.get("WARNINGTHRESHOLDCONDITION"), p.get("WARNINGTHRESHOLDVALUE"))) {
					iswarning = true;
				}
			}
        }

        int currentSeverity = iscritical? 1 : iswarning? 4 : 5;
        if (iscritical || iswarning) {
            if (previousSeverity != currentSeverity){
               return true;
            }

           }

        return false;
    }
}
