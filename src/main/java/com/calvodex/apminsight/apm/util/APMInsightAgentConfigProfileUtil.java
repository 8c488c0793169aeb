/*
 * Stores APM agent configuration profiles in the apm_agentconfig_profile table and links them to
 * monitors through apm_agentconfig_profile_mapping, using pooled JDBC statements. A profile row
 * holds only its name, agent type and default flag. The settings themselves are written through
 * APMInsightUtil and read through APMInsightDBUtil, keyed by profile id, and
 * constructJsonFromProfileRow joins the row and its settings into the JSON returned to callers.
 * Creating a profile inserts the row, looks up its id, then stores the settings; associating a
 * profile writes mapping rows for applications and their instances, then pushes the profile's
 * flattened settings to those applications. Most methods log and swallow errors, returning null,
 * an empty JSON object, an empty list or -1 instead.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

/**
 * A Util Class for managing "APM-Insight" Agent's Configuration Profiles
 */
public class APMInsightAgentConfigProfileUtil {

    // Methods related to "APM-Insight" Agent's Configuration Profiles

    public static List<JSONObject> getAPMAgentConfigurationProfilesList() {
        // Passing null drops the AGENT_TYPE filter, so profiles of every type are returned.
        return getAPMAgentConfigurationProfilesList(null);
    }

    public static JSONObject createNewAPMAgentConfigurationProfile(String profileName, String agentType, Object agentConfig) {
        // Makes sure the type has a default profile before adding the new one; the new profile
        // itself is always inserted with IS_DEFAULT false.
        checkAndCreateDefaultAPMAgentConfigurationProfile(agentType);
        return createAPMAgentConfigurationProfile(profileName, agentType, false, agentConfig);
    }

    public static JSONObject checkAndCreateDefaultAPMAgentConfigurationProfile(String agentType) {
        // The default is created lazily: only when this lookup yields null, which covers both "no
        // default row" and a failed query.
        JSONObject defaultProfile = getDefaultAPMAgentConfigurationProfile(agentType);
        if (defaultProfile == null) {
            return createDefaultAPMAgentConfigurationProfile(agentType);
        }
        return defaultProfile;
    }

    public static JSONObject getDefaultAPMAgentConfigurationProfile(String agentType) {
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        try {
            // The self-monitor profile is also inserted with IS_DEFAULT true by
            // createDefaultSelfMonitorAgentConfigProfile, so its name is excluded to keep it from
            // being taken as the type's default.
            preparedStatement = AMConnectionPool.getPreparedStatement("SELECT * FROM apm_agentconfig_profile WHERE AGENT_TYPE=? AND IS_DEFAULT=? AND PROFILE_NAME <> ?");
            preparedStatement.setString(1, agentType);
            preparedStatement.setBoolean(2, true);
            preparedStatement.setString(3, "SelfMonitor-CustomProfile-JAVA");
            rs = preparedStatement.executeQuery();
            // If several default rows exist for the type, only the first one returned is used.
            if (rs.next()) {
                return constructJsonFromProfileRow(rs);
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getDefaultAPMAgentConfigurationProfile] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getDefaultAPMAgentConfigurationProfile] Exception in getting default APM Agent configuration profile.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
        // Null means either that no default row exists or that the lookup failed; callers cannot
        // tell the two apart.
        return null;
    }

    public static JSONObject getSelfMonitorAgentConfigurationProfile() {
        ResultSet rs = null;
        try {
            Object[] params = {"JAVA", "SelfMonitor-CustomProfile-JAVA"};
            // The query text comes from the named entry get.agent.profile.by.name.and.type, filled
            // with the JAVA type and the self-monitor profile name.
            String sql = SQLQueryAPI.getSQLString("get.agent.profile.by.name.and.type", params);
            // This path runs a plain statement rather than a prepared one, so only the result set
            // is closed in the finally block.
            rs = AMConnectionPool.executeQueryStmt(sql);
            if (rs.next()) {
                return constructJsonFromProfileRow(rs);
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getSelfMonitorAgentConfigurationProfile] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getSelfMonitorAgentConfigurationProfile] Exception in getting Self Monitor Agent configuration profile. Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }

    public static List<JSONObject> getAPMAgentConfigurationProfilesList(String agentType) {
        List<JSONObject> profilesList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuffer query = new StringBuffer("SELECT * FROM apm_agentconfig_profile ");
            // The type filter and its placeholder are appended only for a non-null type, so the
            // parameter is bound only on that branch.
            if (agentType != null) {
                query.append("WHERE AGENT_TYPE=?");
                ps = AMConnectionPool.getPreparedStatement(query.toString());
                ps.setString(1, agentType);
            } else {
                ps = AMConnectionPool.getPreparedStatement(query.toString());
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                // The do-while handles the row already positioned by the first rs.next() before
                // advancing, so no row is skipped.
                do {
                    profilesList.add(constructJsonFromProfileRow(rs));
                } while (rs.next());
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfilesList] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfilesList] Exception in getting APM agent configuration profiles list.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        // An empty list, never null, comes back when there are no rows or the query fails.
        return profilesList;
    }

    public static JSONObject createDefaultAPMAgentConfigurationProfile(String agentType) {
        // agentType must match an InstanceType constant name, because valueOf resolves it
        // directly.
        AgentConfigInfo defaultAgentTypeConfig = getDefaultAgentConfig(InstanceType.valueOf(agentType));
        // Example: JAVA gives the name "Default profile-JAVA", while PHP is named "Default
        // profile-PHP_LINUX" even though AGENT_TYPE stays PHP.
        return createAPMAgentConfigurationProfile("Default profile"+"-"+(agentType.equals("PHP") ? "PHP_LINUX" : agentType), agentType, true, defaultAgentTypeConfig);
    }

    private static boolean isSupportedType(InstanceType iType) {
        // A type outside the core families can still qualify by display name, which is how Ruby
        // and OpenTelemetry agents receive agent_specific_info defaults.
        return isCoreSupportedFamily(iType) || isSupportedDisplayNameType(iType);
    }

    private static boolean isCoreSupportedFamily (InstanceType iType) {
        return iType.isJava() || iType.isNodeJS() || iType.isPhp() || iType.isPython() || iType.isDotnet();
    }

    private static boolean isSupportedDisplayNameType(InstanceType iType) {
        String displayName = iType.getDisplayName();
        // Display names are compared case-insensitively, so "Ruby" and "RUBY" both match.
        return displayName.equalsIgnoreCase("ruby") || displayName.equalsIgnoreCase("OpenTelemetry");
    }

    private static AgentConfigInfo getDefaultAgentConfig(InstanceType iType) {
        Map<String, Object> agentConfigMap = new HashMap<String, Object>();
        // The type's built-in settings form the base map; the puts below override or add keys on
        // top of it.
        agentConfigMap = new AgentConfigInfo(iType).getConfigAsMap();
        try {
            // The trace threshold is stored as a float and the request interval as an integer;
            // both replace whatever the base config held.
            agentConfigMap.put("transaction.trace.threshold", 3f);
            agentConfigMap.put("transaction.tracking.request.interval", 3);

            // An unsupported type keeps the base map with only the two overrides above, and gets
            // neither agent_specific_info nor a cleanup threshold.
            if (isSupportedType(iType)) {
                Map<String, Object> agentSpecificInfoMap = new HashMap<String, Object>();
                agentSpecificInfoMap.put("transaction.skip.listening", "*.css, *.js, *.gif, *.jpg, *.jpeg, *.bmp, *.png, *.ico, *.woff, *.properties.jsf, *.ttf, *.woff2, *.otf, *.svg, *.webp, *.json, *.js.map, *.swf, *.conf, *.properties, *.yml");
                // Flags are added per family. A Python agent, for example, ends up with the skip
                // list, capture.all.traces false and the three capture flags below, but with no
                // JMX or background transaction flags.
                if (iType.isPhp() || iType.isPython()) {
                    agentSpecificInfoMap.put("capture.all.traces", false);
                }
                if (iType.isJava()) {
                    agentSpecificInfoMap.put("capture.jmx.metrics", true);
                }
                // Python is not in this group, so Python profiles get no background transaction
                // flags.
                if (iType.isJava() || iType.isNodeJS() || iType.isPhp() || iType.isDotnet()) {
                    agentSpecificInfoMap.put("bgtransaction.tracking.enabled", true);
                    agentSpecificInfoMap.put("bgtransaction.trace.enabled", true);
                }
                if (iType.isJava() || iType.isPhp() || iType.isPython()) {
                    agentSpecificInfoMap.put("webtransaction.record.cputime.enabled", true);
                    agentSpecificInfoMap.put("webtransaction.record.memory.allocation.enabled", true);
                    agentSpecificInfoMap.put("capture.http.network.bytes", true);
                }
                // Set only for supported types, alongside agent_specific_info.
                agentConfigMap.put("cloud.instance.cleanup.threshold", 3);
                ObjectMapper objectMapper = new ObjectMapper();
                // agent_specific_info is stored as a JSON string rather than a nested map, the
                // same form that formatAgentConfigJson produces.
                agentConfigMap.put("agent_specific_info", objectMapper.writeValueAsString(agentSpecificInfoMap));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getDefaultAgentConfig] Exception in overwritting the default config  .Error Message : " + e.getMessage());
            e.printStackTrace();
        }
        AgentConfigInfo defaultAgentTypeConfig = new AgentConfigInfo(agentConfigMap);
        return defaultAgentTypeConfig;
    }
    
    public static JSONObject createDefaultSelfMonitorAgentConfigProfile(String agentType) {
        // The profile name is fixed, so the name-based lookups in
        // getDefaultAPMAgentConfigurationProfile and getSelfMonitorAgentConfigurationProfile can
        // find or skip it.
        AgentConfigInfo defaultAgentTypeConfig = getSelfMonitorAgentConfig(InstanceType.valueOf(agentType));
        return createAPMAgentConfigurationProfile("SelfMonitor-CustomProfile-JAVA", agentType, true, defaultAgentTypeConfig);
    }
    
	/**
	 * Builds the fixed settings of the self-monitor profile: trace threshold 10, request interval
	 * 20, auto upgrade on, SQL stacktrace threshold 5.0, request parameter and header recording
	 * off, and a list of URL patterns to skip. Unlike getDefaultAgentConfig, it adds the JMX,
	 * background and capture flags without checking the instance type.
	 */
	private static AgentConfigInfo getSelfMonitorAgentConfig(InstanceType iType) {
		Map<String, Object> agentConfigMap = new HashMap<String, Object>();
		agentConfigMap = new AgentConfigInfo(iType).getConfigAsMap();
		agentConfigMap.put("transaction.trace.threshold", 10f);
		agentConfigMap.put("transaction.tracking.request.interval", 20);
		agentConfigMap.put("autoupgrade.enabled", 1);
		agentConfigMap.put("transaction.trace.sql.stacktrace.threshold", 5.0);
		Map<String, Object> agentSpecificInfoMap = new HashMap<String, Object>();
		agentSpecificInfoMap.put("webtransaction.trace.input.params.record", false);
		agentSpecificInfoMap.put("webtransaction.trace.request.headers.record", false);
		agentSpecificInfoMap.put("transaction.skip.patterns", "AppManager/xml/AddMonitor,AppManager/json/AddMonitor,testCredential.do,credentialManager.do,j_security_check,DBaction.do,jsp/LoginValues.jsp,manageConfMons.do,createapplication.do,AppManager/Discovery/startDiscovery,AppManager/Discovery/startRediscovery,newDiscoveryAction.do,AppManager/Discovery");
		agentSpecificInfoMap.put("transaction.skip.listening", "*.css, *.js, *.gif, *.jpg, *.jpeg,*.bmp, *.png, *.ico, *.woff, *.properties.jsf, *.ttf, *.woff2, *.otf, *.svg, *.webp,*.json, *.js.map, *.swf, *.conf, *.properties, *.yml");
		agentSpecificInfoMap.put("capture.jmx.metrics", true);
		agentSpecificInfoMap.put("bgtransaction.tracking.enabled", true);
		agentSpecificInfoMap.put("webtransaction.record.cputime.enabled", true);
		agentSpecificInfoMap.put("webtransaction.record.memory.allocation.enabled", true);
		agentSpecificInfoMap.put("capture.http.network.bytes", true);
		agentConfigMap.put("cloud.instance.cleanup.threshold", 3);
		ObjectMapper objectMapper = new ObjectMapper();
		// If serialization fails, only the log records it; the config is still returned, just
		// without agent_specific_info.
		try {
			agentConfigMap.put("agent_specific_info", objectMapper.writeValueAsString(agentSpecificInfoMap));
		} catch (JsonProcessingException e) {
			AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getSelfMonitorAgentConfig] Exception in parsing agent config  .Error Message : " + e.getMessage());
			e.printStackTrace();
		}
		return new AgentConfigInfo(agentConfigMap);
	}

    public static JSONObject createAPMAgentConfigurationProfile(String profileName, String agentType, Boolean isDefault, Object agentConfiguration) {
        JSONObject profileJson = new JSONObject();
        PreparedStatement psForInsert = null;
        PreparedStatement psForSelect = null;
        ResultSet rs = null;
        try {
            // Only the name, type and default flag go into the row; the settings are stored
            // separately once the generated id is known.
            psForInsert = AMConnectionPool.getPreparedStatement("INSERT INTO apm_agentconfig_profile (PROFILE_NAME,AGENT_TYPE,IS_DEFAULT) VALUES (?,?,?)");
            psForInsert.setString(1, profileName);
            psForInsert.setString(2, agentType);
            psForInsert.setBoolean(3, isDefault);
            int result = psForInsert.executeUpdate();
            if (result > 0) {
                // The new id is found by taking the highest PROFILE_ID with the same name and
                // type, so when that name and type already exist, the most recently inserted row
                // is the one picked.
                psForSelect = AMConnectionPool.getPreparedStatement("SELECT * FROM apm_agentconfig_profile WHERE PROFILE_ID=(select max(PROFILE_ID) from apm_agentconfig_profile WHERE PROFILE_NAME=? and AGENT_TYPE=?)");
                psForSelect.setString(1, profileName);
                psForSelect.setString(2, agentType);
                rs = psForSelect.executeQuery();
                if (rs.next()) {
                    Long profileId = rs.getLong("PROFILE_ID");
                    // The settings must be stored before constructJsonFromProfileRow runs, because
                    // that method reads them back by profile id to fill agent_config and
                    // agent_specific_info.
                    agentConfigFileCreation(agentType, agentConfiguration, profileId);
                    profileJson = constructJsonFromProfileRow(rs);
                } else {
                    AMLog.debug("[APMInsightAgentConfigProfileUtil] : [createAPMAgentConfigurationProfile] Created Profile Select Query ResultSet return empty");
                }
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [createAPMAgentConfigurationProfile] Profile not get created");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [createAPMAgentConfigurationProfile] Exception in creating a new APM Agent Config Profile.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(psForInsert);
            AMConnectionPool.closePreparedStatement(psForSelect);
        }
        // An empty JSON object comes back when the insert affects no row, the lookup finds
        // nothing, or any step throws.
        return profileJson;
    }
    public static void agentConfigFileCreation(String agentType, Object agentConfiguration, Long profileId) throws Exception {
        AgentConfigInfo agentConfig;
        // A ready AgentConfigInfo is used as it is; anything else is cast to JSONObject, so any
        // other type fails the cast. The JSON path changes the passed object, because
        // formatAgentConfigJson removes keys from it.
        if (agentConfiguration instanceof AgentConfigInfo) {
            agentConfig = (AgentConfigInfo) agentConfiguration;
        } else {
            agentConfig = new AgentConfigInfo(formatAgentConfigJson((JSONObject) agentConfiguration));
        }
        // Creation passes false as the last argument, where updateAPMAgentConfigProfile passes
        // true.
        APMInsightUtil.customizeAgentConfigurationOfProfile(profileId, InstanceType.valueOf(agentType), agentConfig.getConfigAsMap(), agentConfig.getAgentSpecificConfig(), false);
    }

    public static JSONObject getAPMAgentConfigurationProfileById(Long apmAgentConfigProfileId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM apm_agentconfig_profile WHERE PROFILE_ID=?");
            ps.setLong(1, apmAgentConfigProfileId);
            rs = ps.executeQuery();
            // Null comes back both when no row has this id and when the query fails, since errors
            // are caught here rather than thrown.
            if (rs.next()) {
                return constructJsonFromProfileRow(rs);
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfileById] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfileById] Exception in getting APM Agent configuration profile by profile Id.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    public static List<JSONObject> getAPMAgentConfigurationProfilesListShort() {
        // Null selects the unfiltered query below, which hides the self-monitor profile and adds
        // the used_by count.
        return getAPMAgentConfigurationProfilesListShort(null);
    }

    public static List<JSONObject> getAPMAgentConfigurationProfilesListShort(String agentType) {
        List<JSONObject> profilesShortList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (agentType != null) {
                ps = AMConnectionPool.getPreparedStatement("SELECT * FROM apm_agentconfig_profile WHERE AGENT_TYPE=?");
                ps.setString(1, agentType);
            } else {
                // With no type filter, the self-monitor profile, whose id is kept in the
                // APMINSIGHT_SELFMONITOR_PROFILE global setting, is left out of the list.
                String defaultAPMIProfId = DBUtil.getGlobalConfigValue("APMINSIGHT_SELFMONITOR_PROFILE");
				// An empty setting becomes -1 so that the NOT IN clause still gets a numeric
				// value. A non-numeric stored value makes Long.valueOf throw, and the method then
				// returns an empty list.
				defaultAPMIProfId = StringUtils.isEmpty(defaultAPMIProfId) ? "-1" : defaultAPMIProfId;
                // USED_BY counts only the mapping rows whose resource is an
                // APM-Insight-Application managed object, so mappings of instances are not
                // counted.
                ps = AMConnectionPool.getPreparedStatement("SELECT PROFILE_ID,PROFILE_NAME,AGENT_TYPE,IS_DEFAULT," +
                        "(SELECT COUNT(*) FROM apm_agentconfig_profile_mapping PM WHERE PM.PROFILE_ID=P.PROFILE_ID AND PM.RESOURCEID IN " +
                        "(SELECT RESOURCEID FROM AM_ManagedObject MO WHERE TYPE='APM-Insight-Application')) " +
                        "AS USED_BY FROM apm_agentconfig_profile P WHERE P.PROFILE_ID NOT IN (?)");
                ps.setLong(1, Long.valueOf(defaultAPMIProfId));
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                do {
                    JSONObject shortJson = new JSONObject();
                    shortJson.put("id", rs.getLong("PROFILE_ID"));
                    shortJson.put("name", rs.getString("PROFILE_NAME"));
                    shortJson.put("type", rs.getString("AGENT_TYPE"));
                    shortJson.put("is_default", rs.getBoolean("IS_DEFAULT"));
                    // used_by is added only when the result has more than four columns; the
                    // unfiltered query selects exactly five, the last being USED_BY.
                    if (rs.getMetaData().getColumnCount() > 4) {
                        shortJson.put("used_by", rs.getString("USED_BY"));
                    }
                    profilesShortList.add(shortJson);
                } while (rs.next());
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfilesListShort] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfilesListShort] Exception in getting APM agent configuration profiles short list.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return profilesShortList;
    }

    public static JSONObject getAPMAgentConfigurationProfileShortById(Long profileId) {
        JSONObject shortJson = new JSONObject();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM apm_agentconfig_profile WHERE PROFILE_ID=?");
            ps.setLong(1, profileId);
            rs = ps.executeQuery();
            // When no row matches, the JSON stays empty: {} comes back rather than the null that
            // getAPMAgentConfigurationProfileById returns.
            if (rs.next()) {
                shortJson.put("id", rs.getLong("PROFILE_ID"));
                shortJson.put("name", rs.getString("PROFILE_NAME"));
                shortJson.put("type", rs.getString("AGENT_TYPE"));
                shortJson.put("is_default", rs.getBoolean("IS_DEFAULT"));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAPMAgentConfigurationProfileShortById] Exception in getting APM agent configuration profile by id.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return shortJson;
    }

    public static JSONObject updateAPMAgentConfigProfile(Long profileId, JSONObject inputJson) throws Exception {
        // Each top-level field is removed from inputJson, so the caller's object is changed.
        // agent_config must be present as a JSON object, because formatAgentConfigJson reads keys
        // from it directly.
        String profileName = (String) inputJson.remove("profile_name");
        String agentType = (String) inputJson.remove("agent_type");
        Boolean isDefault = (Boolean) inputJson.remove("is_default");
        AgentConfigInfo configInfo = new AgentConfigInfo(formatAgentConfigJson((JSONObject)inputJson.remove("agent_config")));
        return updateAPMAgentConfigProfile(profileId, profileName, agentType, isDefault, configInfo);
    }

    public static JSONObject updateAPMAgentConfigProfile(Long profileId, String profileName, String agentType, Boolean isDefault, AgentConfigInfo agentConfig) throws Exception {
        JSONObject profileJson = new JSONObject();
        PreparedStatement ps = null;
        try {
            // Name, type and default flag are all written on every update, so every one of them
            // must be supplied.
            ps = AMConnectionPool.getPreparedStatement("UPDATE apm_agentconfig_profile SET PROFILE_NAME=?,AGENT_TYPE=?,IS_DEFAULT=? WHERE PROFILE_ID=?");
            ps.setString(1, profileName);
            ps.setString(2, agentType);
            ps.setBoolean(3, isDefault);
            ps.setLong(4, profileId);
            int result = ps.executeUpdate();
            if (result > 0) {
                // The returned JSON is read right after the row update, through the same lookup
                // used for a single profile.
                profileJson = getAPMAgentConfigurationProfileById(profileId);
                // A null agentConfig changes only the row's columns and leaves the stored settings
                // as they were.
                if (agentConfig != null) {
                    APMInsightUtil.customizeAgentConfigurationOfProfile(profileId, InstanceType.valueOf(agentType), agentConfig.getConfigAsMap(), agentConfig.getAgentSpecificConfig(), true);
                } else {
                    AMLog.debug("[APMInsightAgentConfigProfileUtil] : [updateAPMAgentConfigProfile] Profile Agent Config not updated");
                }
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [updateAPMAgentConfigProfile] Profile not get updated");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [updateAPMAgentConfigProfile] Exception in updating APM agent configuration profile.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return profileJson;
    }

    /**
     * Turns flat, request-style settings into the stored form. Known keys are removed from json
     * and copied across; flag keys become 1L when true and 0L when false or absent, and every key
     * still left in json goes into the agent_specific_info string. Example: {sql.capture.enabled:
     * true, apdex.threshold: 0.5, foo: 2} gives sql.capture.enabled 1, apdex.threshold 0.5, the
     * other flags 0, show.instance.port.number 1 and agent_specific_info {"foo":2}.
     */
    private static JSONObject formatAgentConfigJson(JSONObject json) {
        JSONObject agentConfigJson = new JSONObject();
        // Stamped with the current time on every conversion, so two conversions of the same input
        // differ in this key.
        agentConfigJson.put("last.modified.time", System.currentTimeMillis());
        // A missing non-flag key is still put, with a null value, so the output always carries the
        // same key set.
        agentConfigJson.put("apdex.threshold", json.remove("apdex.threshold"));
        // The get check comes first, so the remove and the Boolean cast run only when the key
        // holds a value. A present key is removed whether it is true or false, which keeps it out
        // of agent_specific_info.
        agentConfigJson.put("sql.capture.enabled", (json.get("sql.capture.enabled") != null && (Boolean) json.remove("sql.capture.enabled")) ? 1L : 0L);
        agentConfigJson.put("transaction.trace.enabled", (json.get("transaction.trace.enabled") != null && (Boolean) json.remove("transaction.trace.enabled")) ? 1L : 0L);
        agentConfigJson.put("transaction.trace.threshold", json.remove("transaction.trace.threshold"));
        agentConfigJson.put("transaction.trace.sql.parametrize", (json.get("transaction.trace.sql.parametrize") != null && (Boolean) json.remove("transaction.trace.sql.parametrize")) ? 1L : 0L);
        agentConfigJson.put("transaction.trace.sql.stacktrace.threshold", json.remove("transaction.trace.sql.stacktrace.threshold"));
        agentConfigJson.put("autoupgrade.enabled", (json.get("autoupgrade.enabled") != null && (Boolean) json.remove("autoupgrade.enabled")) ? 1L : 0L);
        agentConfigJson.put("transaction.tracking.request.interval", json.remove("transaction.tracking.request.interval"));
        // In this nested ternary a present value maps to 1L or 0L and an absent one to 1L, so port
        // display is on unless it is explicitly set to false.
        agentConfigJson.put("show.instance.port.number", json.get("show.instance.port.number")!= null ? ((Boolean) json.remove("show.instance.port.number")) ? 1L : 0L : 1L);
        agentConfigJson.put("down.alert.enabled", (json.get("down.alert.enabled") != null && (Boolean) json.remove("down.alert.enabled")) ? 1L : 0L);
        // This runs last, after every known key has been removed, so only the leftover keys end up
        // in agent_specific_info.
        agentConfigJson.put("agent_specific_info", json.toJSONString());
        return agentConfigJson;
    }

    /**
     * Reads only the row the cursor is on; callers must have moved it there with rs.next() first.
     */
    private static JSONObject constructJsonFromProfileRow(ResultSet rs) throws SQLException {
        JSONObject profileJson = new JSONObject();
        try {
            Long profileId = rs.getLong("PROFILE_ID");
            profileJson.put("profile_id", profileId);
            profileJson.put("profile_name", rs.getString("PROFILE_NAME"));
            profileJson.put("agent_type", rs.getString("AGENT_TYPE"));
            profileJson.put("is_default", rs.getBoolean("IS_DEFAULT"));
            // The global setting is read once per row; the flag is true only when it equals this
            // profile's id as a string.
            String apmiDefProfileId = DBUtil.getGlobalConfigValue("APMINSIGHT_SELFMONITOR_PROFILE");
            profileJson.put("isDefaultAPMIMonitor", apmiDefProfileId != null && apmiDefProfileId.equals(String.valueOf(profileId)));
            // The settings come from a separate store keyed by profile id. Any failure while
            // loading them is logged, and the JSON is returned with whatever fields were already
            // set.
            AgentConfigInfo agentConfig = APMInsightDBUtil.getAgentConfigForAgentConfigProfileId(profileId);
            profileJson.put("agent_config", agentConfig.getConfigAsMapForAgent());
            profileJson.put("agent_specific_info", agentConfig.getAgentSpecificConfig());
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [constructJsonFromProfileRow] Exception in Profile JSON creation.Error Message : "+e.getMessage());
            e.printStackTrace();
        }
        return profileJson;
    }

    public static List<Long> getAssociatedApplicationsList(Long apmAgentConfigProfileId) {
        List<Long> applicationsList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The LEFT JOIN with the IS NULL test keeps only mapped resource ids that have no row
            // in apm_instances, so mappings of instances are excluded.
            ps = AMConnectionPool.getPreparedStatement("SELECT ap.RESOURCEID FROM apm_agentconfig_profile_mapping ap LEFT JOIN apm_instances ai on ap.RESOURCEID=ai.RESOURCEID WHERE ap.PROFILE_ID=? and ai.RESOURCEID is NULL");
            ps.setLong(1, apmAgentConfigProfileId);
            rs = ps.executeQuery();
            while (rs.next()) {
                applicationsList.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAssociatedApplicationsList] Exception in getting Application Ids associated with an APM Agent Configuration Profile.Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return applicationsList;
    }

    public static JSONObject deleteApmAgentConfigurationProfile(Long profileId) throws Exception {
        JSONObject profileJson = new JSONObject();
        // Deletion is refused while any such non-instance resource is still mapped to the profile;
        // the caller then gets only a localized message.
        List<Long> applicationsList = getAssociatedApplicationsList(profileId);
        if(applicationsList.isEmpty()) {
            PreparedStatement ps = null;
            try {
                // The profile is read before the delete so that its details can still be returned
                // once the row is gone.
                profileJson = getAPMAgentConfigurationProfileById(profileId);
                ps = AMConnectionPool.getPreparedStatement("DELETE FROM apm_agentconfig_profile WHERE PROFILE_ID=?");
                ps.setLong(1, profileId);
                int result = ps.executeUpdate();
                if (result > 0) {
                    // The stored configuration kept under PROFILEID_VS_CONFIG_INFO for this id is
                    // removed only after the row delete has affected a row.
                    InsightUtilApi.deleteAgentConfiguration(profileId.toString(), "PROFILEID_VS_CONFIG_INFO");
                } else {
                    AMLog.debug("[APMInsightAgentConfigProfileUtil] : [deleteApmAgentConfigurationProfile] Profile not get deleted");
                }
            } catch (Exception e) {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [deleteApmAgentConfigurationProfile] Exception in Deleting APM Agent Configuration Profile.Error Message : "+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else {
            profileJson.put("message", FormatUtil.getString("am.admin.config.discoverdc.agentprofile.delete.associate.failure.message"));
        }
        return profileJson;
    }


    public static Long getAssociatedAPMAgentConfigProfileId(Long resId) {
        // -1 marks a monitor with no mapping, and is also what a failed query returns.
        Long profileId = -1L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT PROFILE_ID FROM apm_agentconfig_profile_mapping WHERE RESOURCEID=?");
            ps.setLong(1, resId);
            rs = ps.executeQuery();
            // Only the first mapping row is read.
            if (rs.next()) {
                profileId = rs.getLong("PROFILE_ID");
            } else {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAssociatedAPMAgentConfigProfileId] ResultSet return empty");
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getAssociatedAPMAgentConfigProfileId] Exception while getting APM agent configuration profile id associated with a monitor.Error Message : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return profileId;
    }

    public static void associateConfigProfileWithMonitor(Long profileId, Long appId) throws Exception {
        // A mutable list is built here because the list overload may remove ids from it.
        List<Long> monitorIds = new ArrayList<>();
        monitorIds.add(appId);
        associateConfigProfileWithMonitor(profileId, monitorIds);
    }


    /**
     * Maps the profile to each given application whose type matches, and to all of that
     * application's instances, by updating existing mapping rows or inserting new ones. It then
     * pushes the profile's settings to the applications that were kept. Applications of another
     * type are removed from appIds.
     */
    public static void associateConfigProfileWithMonitor(Long profileId, List<Long> appIds) {
        PreparedStatement psForUpdate = null;
        PreparedStatement psForInsert = null;
        PreparedStatement psForSelect = null;
        ResultSet rs = null;
        try {
            // A null profile id returns early, before any lookup or write.
            if (profileId == null) {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [associateConfigProfileWithMonitor] Requested Profile Id details not found");
                return;
            }
            // If the profile is not found, this gives null and the following get fails, so the
            // call ends in the catch before any mapping row is written.
            JSONObject profileJSON = APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileById(profileId);
            String agentType = (String)profileJSON.get("agent_type");
            // The loop walks a copy because appIds itself shrinks inside it; monitorIds starts
            // with every requested id and then gains the instance ids.
            List<Long> appIdListCopy = new ArrayList<>(appIds);
            List<Long> monitorIds = new ArrayList<> ();
            monitorIds.addAll(appIds);
            for(Long appId : appIdListCopy) {
                ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                // An application is kept only when its first instance's type name equals the
                // profile's agent type. It needs at least one instance, otherwise the index access
                // fails and the whole call ends in the catch.
                if (appInfo.getInstances()[0].getiType().name().equals(agentType)) {
                    monitorIds.addAll(getInstanceResourceIds(appId));
                } else {
                    // appId is a Long, so these calls use remove(Object) and drop that value, not
                    // the element at that index; the caller's list is changed as well.
                    monitorIds.remove(appId);
                    appIds.remove(appId);
                }
            }
            psForInsert = AMConnectionPool.getPreparedStatement("INSERT INTO apm_agentconfig_profile_mapping (PROFILE_ID,RESOURCEID) VALUES  (?,?)");
            psForUpdate = AMConnectionPool.getPreparedStatement("UPDATE apm_agentconfig_profile_mapping SET PROFILE_ID=? WHERE RESOURCEID=?");
            // All mapped resource ids are loaded once, so each target can be routed to an update
            // or an insert without a query per id.
            psForSelect = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM apm_agentconfig_profile_mapping");
            rs = psForSelect.executeQuery();
            List<Long> mappedResIds = new ArrayList<>();
            while (rs.next()) {
                mappedResIds.add(rs.getLong(1));
            }
            for (Long resId : monitorIds) {
                if (mappedResIds.contains(resId)) {
                    psForUpdate.setLong(1, profileId);
                    psForUpdate.setLong(2, resId);
                    psForUpdate.addBatch();
                } else {
                    psForInsert.setLong(1, profileId);
                    psForInsert.setLong(2, resId);
                    psForInsert.addBatch();
                }
            }
            // The insert batch runs before the update batch. Their counts are summed and compared
            // with the number of targets: one application with two instances gives three targets,
            // so any total other than 3 is logged.
            int executeCount = Arrays.stream(psForInsert.executeBatch()).sum() + Arrays.stream(psForUpdate.executeBatch()).sum();
            if (executeCount != monitorIds.size()) {
                AMLog.debug("[APMInsightAgentConfigProfileUtil] : [associateConfigProfileWithMonitor] Some monitor association with profile got failed during batch update");
            }
            JSONObject configJson = new JSONObject();
            // The profile's agent_config map and agent_specific_info object are merged into one
            // flat JSON and passed through formatAgentConfigJson to rebuild the stored form. Only
            // the applications still left in appIds receive it.
            configJson.putAll((Map)profileJSON.get("agent_config"));
            configJson.putAll((JSONObject)profileJSON.get("agent_specific_info"));
            APMInsightUtil.customizeAssociatedMonitorsAgentConfiguration(appIds, profileId, "customize.agentconfig",new AgentConfigInfo(formatAgentConfigJson(configJson)));
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [associateConfigProfileWithMonitor] Exception in associating profile with monitors." + "Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(psForSelect);
            AMConnectionPool.closePreparedStatement(psForInsert);
            AMConnectionPool.closePreparedStatement(psForUpdate);
        }
    }

    public static List<JSONObject> getProfileUsedMOAPMInsightApplications(Long profileId) {
        List<JSONObject> moList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Instance mappings drop out through the TYPE filter, so only application managed
            // objects are listed.
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_ManagedObject WHERE RESOURCEID in (SELECT RESOURCEID FROM apm_agentconfig_profile_mapping WHERE PROFILE_ID=?) AND TYPE = 'APM-Insight-Application'");
            ps.setLong(1, profileId);
            rs = ps.executeQuery();
            if (rs.next()) {
                do {
                    JSONObject modetails = new JSONObject();
                    modetails.put("id", rs.getLong("RESOURCEID"));
                    modetails.put("name", rs.getString("RESOURCENAME"));
                    modetails.put("displayname", rs.getString("DISPLAYNAME"));
                    modetails.put("type", rs.getString("type"));
                    moList.add(modetails);
                } while(rs.next());
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getMOAPMInsightApplications] Exception while getting profile used applications." + "Error Message : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return moList;
    }

    /**
     * Returns each distinct profile id mapped to any of the comma-separated resource ids.
     */
    public static List<Long> getMonitorsAssociatedProfileIdAsList (String resIds) {
        List<Long> profileIdList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Example: "12, 15,,20" becomes [12, 15, 20], and the query gets IN (?,?,?). With no
            // ids the IN list is empty, and any resulting SQL error is only logged.
            List<Long> resourceIds = parseResourceIds(resIds);
            StringBuffer queryForGetAssociatedProfileId = new StringBuffer("SELECT PROFILE_ID FROM apm_agentconfig_profile_mapping WHERE RESOURCEID IN (");
            // GROUP BY makes each profile id appear once, even when several monitors share it.
            queryForGetAssociatedProfileId.append(StringUtils.repeat("?", ",", resourceIds.size())).append(") GROUP BY PROFILE_ID");
            ps = AMConnectionPool.getPreparedStatement(queryForGetAssociatedProfileId.toString());
            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setLong(i + 1, resourceIds.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                profileIdList.add(rs.getLong("PROFILE_ID"));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getMonitorsAssociatedProfileIdAsList] Exception while getting APM agent configuration profile ids associated with monitors." + "Error Message : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return profileIdList;
    }

    public static List<String> getMonitorsAgentTypeAsList (String resIds) {
        List<String> agentTypes = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<Long> resourceIds = parseResourceIds(resIds);
            // DISTINCT gives each instance type once, even when several of the given resources
            // share it.
            StringBuffer queryForGetAssociatedProfileId = new StringBuffer("SELECT DISTINCT(TYPE) FROM apm_instances WHERE RESOURCEID IN (");
            queryForGetAssociatedProfileId.append(StringUtils.repeat("?", ",", resourceIds.size())).append(")");
            ps = AMConnectionPool.getPreparedStatement(queryForGetAssociatedProfileId.toString());
            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setLong(i + 1, resourceIds.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                agentTypes.add(rs.getString("TYPE"));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getMonitorsAgentTypeAsList] Exception while getting monitors agent type." + "Error Message : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return agentTypes;
    }

    /**
     * Splits on commas, trims each part and skips blank parts. A non-numeric part makes
     * Long.valueOf throw, and both callers catch that and return an empty list.
     */
    private static List<Long> parseResourceIds(String resIds) {
        List<Long> ids = new ArrayList<>();
        for (String id : resIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }

    public static List<Long> getInstanceResourceIds(Long appId) {
        List<Long> instanceIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Finds instances by their APPLICATIONID, so the result holds instance resource ids,
            // not the application id itself.
            String instanceIdquery = "SELECT RESOURCEID FROM apm_instances WHERE APPLICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(instanceIdquery);
            ps.setLong(1, appId);
            rs = ps.executeQuery();
            while (rs.next()) {
                instanceIds.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightAgentConfigProfileUtil] : [getInstanceResourceIds] Exception while getting instance Ids. Error Message : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return instanceIds;
	}

	/**
	 * Maps one monitor to the profile and, when the monitor is an instance of an application,
	 * pushes the profile's settings to that application. Null arguments skip all work.
	 */
	public static void associateProfileWithSingleMonitor(Long profileId, Long monitorId) {
		if(profileId == null || monitorId == null) {
			AMLog.debug("[APMInsightAgentConfigProfileUtil] : [associateProfileWithSingleMonitor] Null profileId or monitorId passed. Skipping.");
			return;
		}
		PreparedStatement psSelect = null, psWrite = null;
		ResultSet rs = null;
		try {
			psSelect = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM apm_agentconfig_profile_mapping WHERE RESOURCEID=?");
			psSelect.setLong(1, monitorId);
			rs = psSelect.executeQuery();
			// Acts as an upsert: an existing mapping for this monitor is repointed to the profile,
			// otherwise a new mapping row is added.
			if(rs.next()) {
				psWrite = AMConnectionPool.getPreparedStatement("UPDATE apm_agentconfig_profile_mapping SET PROFILE_ID=? WHERE RESOURCEID=?");
			} else {
				psWrite = AMConnectionPool.getPreparedStatement("INSERT INTO apm_agentconfig_profile_mapping (PROFILE_ID,RESOURCEID) VALUES (?,?)");
			}
			psWrite.setLong(1, profileId);
			psWrite.setLong(2, monitorId);
			psWrite.executeUpdate();
			// A positive id means the monitor is an instance that belongs to an application; only
			// in that case are the settings pushed.
			long appId = APMInsightDBUtil.getAppIdForInsId(monitorId);
			if(appId > 0) {
				JSONObject profileJSON = getAPMAgentConfigurationProfileById(profileId);
				// The mapping is already written by this point; only the settings push is skipped
				// when the profile cannot be read.
				if (profileJSON == null || profileJSON.isEmpty()) {
					return;
				}
				JSONObject configJson = new JSONObject();
				configJson.putAll((Map) profileJSON.get("agent_config"));
				// The same flattening as in the list overload: both parts are merged and
				// reformatted before the push.
				configJson.putAll((JSONObject) profileJSON.get("agent_specific_info"));
				List<Long> appIds = new ArrayList<>();
				appIds.add(appId);
				APMInsightUtil.customizeAssociatedMonitorsAgentConfiguration(appIds, profileId, "customize.agentconfig", new AgentConfigInfo(formatAgentConfigJson(configJson)));
			}
		} catch (Exception e) {
			// Errors are only logged, so a failure after the mapping write leaves that write in
			// place.
			AMLog.debug("[APMInsightAgentConfigProfileUtil] : [associateProfileWithSingleMonitor] Exception associating profileId=" + profileId + " with monitorId=" + monitorId + ". Error: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psSelect);
			AMConnectionPool.closePreparedStatement(psWrite);
		}
	}
}
