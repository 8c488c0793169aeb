/*
 * Reads and writes forecast-alert recommendations, their templates and their rule mappings in the
 * AM_RECOMMENDATION tables. getForecastAlertRecommendations first narrows the requested resource
 * and monitor-group IDs to what the user may see. It then builds a parameterized query whose
 * placeholder order must match the order in which values are bound, and maps each row to a
 * response. The insert, delete and ID-list methods each run one statement and report failure as
 * false or an empty list. Template lookups create a Recommendation implementation by reflection,
 * limited to an allow-list of class names.
 */
package com.me.apm.recommendation.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.recommendation.implementations.Recommendation;
import com.me.apm.recommendation.model.ForecastAlertRecommendationRequest;
import com.me.apm.recommendation.model.ForecastAlertRecommendationResponse;
import com.me.apm.recommendation.model.RecommendationDetails;
import com.me.apm.recommendation.model.RecommendationTemplate;
import com.me.apm.recommendation.util.RecommendationUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecommendationDao {
    /**
     * Class names read from AM_RECOMMENDATION_TEMPLATE must appear here.
     * buildRecommendationTemplate throws for any other name before Class.forName runs, so no other
     * class is loaded or invoked.
     */
    private static final Set<String> ALLOWED_RECOMMENDATION_CLASSES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    "com.me.apm.recommendation.implementations.DefaultRecommendation",
                    "com.me.apm.recommendation.implementations.DiskUtilizationRecommendation")));

    /**
     * Returns the newest forecast-alert recommendations, at most getTopCount of them, filtered by
     * severity, resource, monitor type and monitor group. For each ID filter, null means
     * unrestricted and an empty list means nothing may match. Query or binding failures propagate
     * after the statement is closed. A row that fails to map is logged and skipped.
     */
    public static List<ForecastAlertRecommendationResponse> getForecastAlertRecommendations(ForecastAlertRecommendationRequest requestParams, APMUser apmUser) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ForecastAlertRecommendationResponse> recommendations = new ArrayList<>();
        try {
            // The same filter lists drive both the placeholder count in the query text and the
            // values bound below, so they are computed once and passed to both.
            List<Long> resourceIdFilter = getResourceIdFilter(requestParams, apmUser);
            List<Long> monitorGroupIdFilter = getMonitorGroupIdFilter(requestParams, apmUser);
            String query = buildForecastAlertRecommendationsQuery(requestParams, resourceIdFilter, monitorGroupIdFilter);
            ps = AMConnectionPool.getPreparedStatement(query);
            // Binding order must mirror the clause order in
            // buildForecastAlertRecommendationsQuery: pattern, severities, resource IDs, monitor
            // types, group IDs. Example: two severities, three resources, no types and a null
            // group filter bind index 1, then 2–3, then 4–6.
            int index = 1;
            // The trailing % makes LIKE match any message that starts with this prefix, so only
            // forecast alerts are returned.
            ps.setString(index++, "Forecast Alert : %");
            // The builder calls getSeverityValues on the same list. Both calls must yield the same
            // count, or the indexes shift. An empty result adds no clause and binds nothing.
            for (Integer severity : RecommendationUtil.getSeverityValues(requestParams.getSeverityList())) {
                ps.setInt(index++, severity);
            }
            // An empty list made the builder emit "AND 1=0" with no placeholders, so nothing is
            // bound in that case.
            if (resourceIdFilter != null && !resourceIdFilter.isEmpty()) {
                for (Long resourceId : resourceIdFilter) {
                    ps.setLong(index++, resourceId);
                }
            }
            // Bound unconditionally: an empty list binds nothing, matching the builder, which then
            // adds no clause. The list is assumed non-null.
            for (String monitorType : requestParams.getMonitorTypeList()) {
                ps.setString(index++, monitorType);
            }
            if (monitorGroupIdFilter != null && !monitorGroupIdFilter.isEmpty()) {
                for (Long monitorGroupId : monitorGroupIdFilter) {
                    ps.setLong(index++, monitorGroupId);
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Errors are caught per row so that one bad row does not drop the rest of the
                // result set.
                try {
                    ForecastAlertRecommendationResponse recommendation = new ForecastAlertRecommendationResponse();
                    recommendation.setId(rs.getLong("RecommendationID"));
                    recommendation.setTitle(FormatUtil.getString(rs.getString("Title")));
                    String alertMessage = rs.getString("AlertMessage");
                    // Removes every occurrence of the prefix matched by the LIKE pattern, leaving
                    // only the alert text.
                    alertMessage = alertMessage.replace("Forecast Alert : ", "");
                    recommendation.setAlertMessage(alertMessage);
                    recommendation.setImpactMessage(RecommendationUtil.getFormattedMessage(rs.getString("ImpactMessage"), rs.getString("ImpactMessageParams")));
                    recommendation.setRecommendationMessage(RecommendationUtil.getFormattedMessage(rs.getString("RecommendationMessage"), rs.getString("RecommendationMessageParams")));
                    recommendation.setResourceId(rs.getLong("ResourceId"));
                    recommendation.setMonitorName(rs.getString("MonitorName"));
                    recommendation.setMonitorType(rs.getString("MonitorType"));
                    recommendation.setMonitorTypeDisplayName(FormatUtil.getString(rs.getString("MonitorTypeDisplayName")));
                    recommendation.setAlertEntity(rs.getString("AlertEntity"));
                    recommendation.setSeverity(rs.getInt("Severity"));
                    recommendation.setSeverityText(RecommendationUtil.getSeverityText(rs.getInt("Severity")));
                    recommendation.setAlertTime(MathUtil.convertMillisecondToDateFormat(rs.getLong("AlertTime")));
                    recommendation.setAttributeId(rs.getLong("AttributeId"));
                    // The attribute columns come from a LEFT JOIN and may be empty. A valid unit
                    // is appended, e.g. name "Disk Used" with unit "%" becomes "Disk Used (%)".
                    String attributeName = FormatUtil.getString(rs.getString("AttributeDisplayName"));
                    String attributeUnit = rs.getString("AttributeUnit");
                    if (SecurityUtil.isValid(attributeUnit)) {
                        attributeName = attributeName + " (" + attributeUnit + ")";
                    }
                    recommendation.setAttributeName(attributeName);
                    recommendations.add(recommendation);
                } catch (Exception ex) {
                    AMLog.debug("RecommendationDao :: getForecastAlertRecommendations() :: Exception occurred while building the Forecast Alert Recommendation for Recommendation Id: " + rs.getLong("RecommendationID") + ". Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } finally {
            // Runs on success and on any exception, so the statement and result set are released
            // in both cases.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return recommendations;
    }

    /**
     * Builds the SQL text only. Every "?" it adds must be bound in the same order by
     * getForecastAlertRecommendations.
     */
    private static String buildForecastAlertRecommendationsQuery(ForecastAlertRecommendationRequest requestParams, List<Long> resourceIdFilter, List<Long> monitorGroupIdFilter) {
        StringBuilder coreQuery = new StringBuilder();
        coreQuery.append("SELECT R.AlertSource AS ResourceId, R.AlertEntity AS AlertEntity, MO.DISPLAYNAME AS MonitorName, MO.TYPE AS MonitorType, COALESCE(MRT.DISPLAYNAME, MO.TYPE) AS MonitorTypeDisplayName, ");
        coreQuery.append("A.SEVERITY AS Severity, A.MMESSAGE AS AlertMessage, R.ID AS RecommendationID, R.Title AS Title, R.ImpactMessage AS ImpactMessage, R.ImpactMessageParams AS ImpactMessageParams, ");
        coreQuery.append("R.RecommendationMessage AS RecommendationMessage, R.RecommendationMessageParams AS RecommendationMessageParams, A.MODTIME AS AlertTime, ATT.ATTRIBUTEID AS AttributeId, ATT.DISPLAYNAME AS AttributeDisplayName, ATT.UNITS AS AttributeUnit FROM AM_RECOMMENDATION R INNER JOIN Alert A ON A.ENTITY = R.AlertEntity AND A.SOURCE = R.AlertSource ");
        // Unions primary and secondary managed objects so an alert source is resolved in whichever
        // table holds it.
        coreQuery.append("INNER JOIN (SELECT RESOURCEID, DISPLAYNAME, TYPE FROM AM_ManagedObject UNION ALL SELECT RESOURCEID, DISPLAYNAME, TYPE FROM AM_Secondary_ManagedObject) MO ON MO.RESOURCEID = R.AlertSource ");
        // The attribute join matches entities of the form source_attributeId, e.g. source 12345
        // and attribute 708 give "12345_708". "WHERE 1=1" lets every optional filter below start
        // with AND.
        coreQuery.append("LEFT JOIN AM_ManagedResourceType MRT ON MRT.RESOURCETYPE = MO.TYPE LEFT JOIN AM_ATTRIBUTES ATT ON ATT.RESOURCETYPE = MO.TYPE AND R.AlertEntity = CONCAT(R.AlertSource, '_', ATT.ATTRIBUTEID) WHERE 1=1 ");
        coreQuery.append("AND A.MMESSAGE LIKE ? ");
        List<Integer> severities = RecommendationUtil.getSeverityValues(requestParams.getSeverityList());
        List<String> monitorTypes = requestParams.getMonitorTypeList();
        // The IN clause is added only for a non-empty list; its placeholder count equals the list
        // size the caller binds.
        if (!severities.isEmpty()) {
            coreQuery.append("AND A.SEVERITY ").append(DBQueryUtil.getInPreparedStmt(severities.size())).append(" ");
        }
        // A null filter adds nothing, so resources are unrestricted. An empty filter adds "AND
        // 1=0", so the query returns no rows instead of all rows.
        if (resourceIdFilter != null) {
            if (resourceIdFilter.isEmpty()) {
                coreQuery.append("AND 1=0 ");
            } else {
                coreQuery.append("AND R.AlertSource ").append(DBQueryUtil.getInPreparedStmt(resourceIdFilter.size())).append(" ");
            }
        }
        if (!monitorTypes.isEmpty()) {
            coreQuery.append("AND MO.TYPE ").append(DBQueryUtil.getInPreparedStmt(monitorTypes.size())).append(" ");
        }
        if (monitorGroupIdFilter != null) {
            if (monitorGroupIdFilter.isEmpty()) {
                coreQuery.append("AND 1=0 ");
            } else {
                // Keeps a recommendation only if its alert source is mapped as a child of one of
                // the given group IDs in AM_PARENTCHILDMAPPER.
                coreQuery.append("AND EXISTS (SELECT 1 FROM AM_PARENTCHILDMAPPER PCM WHERE PCM.CHILDID = R.AlertSource AND PCM.PARENTID ").append(DBQueryUtil.getInPreparedStmt(monitorGroupIdFilter.size())).append(") ");
            }
        }
        // Sorting newest first before the row limit makes the top N the latest alerts.
        coreQuery.append("ORDER BY A.MODTIME DESC ");
        // PostgreSQL gets its limit through DBQueryUtil.addLimit; other databases get OFFSET/FETCH
        // syntax, with getTopCount appended as a literal.
        if (DBQueryUtil.isPgsql()) {
            return DBQueryUtil.addLimit(coreQuery.toString(), 0, requestParams.getTopCount(), "", true);
        }
        return coreQuery.append("OFFSET 0 ROWS FETCH NEXT ").append(requestParams.getTopCount()).append(" ROWS ONLY").toString();
    }

    /**
     * Returns null (no restriction) or the list of resource IDs to allow. If the user is not
     * access-limited, it returns the requested IDs, or null when none were requested. If the user
     * is limited and requested none, all accessible IDs are returned. Otherwise the result is the
     * requested IDs that are accessible, in request order. Example: requested [5, 7] with
     * accessible [7, 9] gives [7]; requested [5] with accessible [7] gives [], which matches
     * nothing.
     */
    private static List<Long> getResourceIdFilter(ForecastAlertRecommendationRequest requestParams, APMUser apmUser) {
        List<Long> requestedResourceIds = requestParams.getResourceIdList();
        List<Long> accessibleMonitorIds = getAccessibleMonitorIds(apmUser);
        if (accessibleMonitorIds == null) {
            return requestedResourceIds.isEmpty() ? null : requestedResourceIds;
        }
        if (requestedResourceIds.isEmpty()) {
            return accessibleMonitorIds;
        }
        // A set gives constant-time membership checks in the loop below.
        Set<Long> accessibleMonitorIdSet = new HashSet<>(accessibleMonitorIds);
        List<Long> resourceIdFilter = new ArrayList<>();
        for (Long requestedResourceId : requestedResourceIds) {
            if (accessibleMonitorIdSet.contains(requestedResourceId)) {
                resourceIdFilter.add(requestedResourceId);
            }
        }
        return resourceIdFilter;
    }

    /**
     * With no requested groups, it returns null so groups are unrestricted. For an access-limited
     * user, only group IDs found in the user's accessible ID list are kept. Example: requested
     * [40, 41] with accessible [41] gives [41]; an empty result makes the query match nothing.
     */
    private static List<Long> getMonitorGroupIdFilter(ForecastAlertRecommendationRequest requestParams, APMUser apmUser) {
        List<Long> requestedMonitorGroupIds = requestParams.getMonitorGroupIdList();
        if (requestedMonitorGroupIds.isEmpty()) {
            return null;
        }
        List<Long> accessibleMonitorIds = getAccessibleMonitorIds(apmUser);
        if (accessibleMonitorIds == null) {
            return requestedMonitorGroupIds;
        }
        Set<Long> accessibleMonitorIdSet = new HashSet<>(accessibleMonitorIds);
        List<Long> monitorGroupIdFilter = new ArrayList<>();
        for (Long requestedMonitorGroupId : requestedMonitorGroupIds) {
            if (accessibleMonitorIdSet.contains(requestedMonitorGroupId)) {
                monitorGroupIdFilter.add(requestedMonitorGroupId);
            }
        }
        return monitorGroupIdFilter;
    }

    /**
     * Returns null when there is no user or Constants.isPrivilegedUserV3API is false, which
     * callers treat as no restriction. Otherwise it returns the IDs the user may access, possibly
     * empty. An empty list combined with no requested resources makes the query return nothing.
     */
    private static List<Long> getAccessibleMonitorIds(APMUser apmUser) {
        if (apmUser == null || !Constants.isPrivilegedUserV3API(apmUser.getName(), apmUser.getRole())) {
            return null;
        }
        List<Long> accessibleMonitorIds = new ArrayList<>();
        MOCacheProvider moCache = MOCacheProvider.getInstance();
        // The cache is keyed by user name. The database fallback is keyed by user ID and parses
        // each ID with Long.parseLong, which throws on non-numeric text.
        if (moCache.isInitialized()) {
            long[] resourceIdentity = moCache.getResourceIdentity(apmUser.getName());
            if (resourceIdentity != null) {
                for (long resourceId : resourceIdentity) {
                    accessibleMonitorIds.add(resourceId);
                }
            }
        } else {
            AMLog.debug("RecommendationDao :: getAccessibleMonitorIds() :: MO Cache not initialized; falling back to DB lookup for user: " + apmUser.getName());
            for (String resourceId : DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(apmUser.getUserID()))) {
                accessibleMonitorIds.add(Long.parseLong(resourceId));
            }
        }
        return accessibleMonitorIds;
    }

    /**
     * Inserts all recommendations in one batch with sequential new IDs. Returns false for a null
     * or empty list or on any exception, which is logged; returns true after the batch runs.
     */
    public static boolean insertRecommendations(List<RecommendationDetails> recommendations) {
        PreparedStatement ps = null;
        try {
            if (recommendations == null || recommendations.isEmpty()) {
                AMLog.debug("RecommendationDao :: insertRecommendations() :: No recommendations to insert.");
                return false;
            }
            long recommendationId = DBQueryUtil.getLongIncrementedID("AM_RECOMMENDATION", "ID");
            // Values below 10000 are replaced with a per-server base: 10000 on the admin server,
            // otherwise SECONDARY_MO_RESOURCEID_RANGE times the managed server index.
            if (recommendationId < 10000L) {
                recommendationId = EnterpriseUtil.isAdminServer() ? 10000L : (AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE.longValue() * EnterpriseUtil.getManagedServerIndex());
            }
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RECOMMENDATION (ID, Title, ImpactMessage, ImpactMessageParams, RecommendationMessage, RecommendationMessageParams, AlertSource, AlertEntity) VALUES (?,?,?,?,?,?,?,?)");
            for (RecommendationDetails recommendation : recommendations) {
                // Pre-increment means the first row gets base + 1. Example: base 10000 and three
                // recommendations give IDs 10001, 10002 and 10003.
                ps.setLong(1, ++recommendationId);
                ps.setString(2, recommendation.getTitle());
                ps.setString(3, recommendation.getImpactMessage());
                ps.setString(4, recommendation.getImpactMessageParams());
                ps.setString(5, recommendation.getRecommendationMessage());
                ps.setString(6, recommendation.getRecommendationMessageParams());
                ps.setLong(7, recommendation.getAlertSource());
                ps.setString(8, recommendation.getAlertEntity());
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
            return true;
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: insertRecommendations() :: Exception occurred while inserting recommendations. Error Message: " + ex.getMessage());
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Removes every recommendation row with no filter. Returns true whatever the row count,
     * including zero, and false only on an exception.
     */
    public static boolean deleteRecommendations() {
        try {
            int affectedRows = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RECOMMENDATION");
            AMLog.debug("RecommendationDao :: deleteRecommendations() :: Successfully deleted " + affectedRows + " recommendations.");
            return true;
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: deleteRecommendations() :: Exception occurred while deleting recommendations. Error Message: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Inserts templates with the IDs supplied on each template rather than generated ones. Returns
     * false for a null or empty list or on any exception.
     */
    public static boolean insertRecommendationTemplates(List<RecommendationTemplate> recommendationTemplates) {
        PreparedStatement ps = null;
        try {
            if (recommendationTemplates == null || recommendationTemplates.isEmpty()) {
                AMLog.debug("RecommendationDao :: insertRecommendationTemplates() :: No recommendation templates to insert.");
                return false;
            }
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RECOMMENDATION_TEMPLATE (ID, Title, ClassName, ImpactMessage, RecommendationMessage, ForecastRecommendationMessage) VALUES (?,?,?,?,?,?)");
            for (RecommendationTemplate recommendationTemplate : recommendationTemplates) {
                ps.setLong(1, recommendationTemplate.getId());
                ps.setString(2, recommendationTemplate.getTitle());
                ps.setString(3, recommendationTemplate.getClassName());
                ps.setString(4, recommendationTemplate.getImpactMessage());
                ps.setString(5, recommendationTemplate.getRecommendationMessage());
                ps.setString(6, recommendationTemplate.getForecastRecommendationMessage());
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
            return true;
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: insertRecommendationTemplates() :: Exception occurred while inserting the Recommendation Templates. Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Each entry must be a three-element array [ID, RecommendationId, ForecastRuleId]. Null or
     * wrong-length entries are logged and skipped.
     */
    public static boolean insertRecommendationMappings(List<long[]> recommendationMappings) {
        PreparedStatement ps = null;
        try {
            if (recommendationMappings == null || recommendationMappings.isEmpty()) {
                AMLog.debug("RecommendationDao :: insertRecommendationMappings() :: No recommendation mappings to insert.");
                return false;
            }
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RECOMMENDATION_Mapper (ID, RecommendationId, ForecastRuleId) VALUES (?,?,?)");
            for (long[] recommendationMapping : recommendationMappings) {
                if (recommendationMapping != null && recommendationMapping.length == 3) {
                    ps.setLong(1, recommendationMapping[0]);
                    ps.setLong(2, recommendationMapping[1]);
                    ps.setLong(3, recommendationMapping[2]);
                    ps.addBatch();
                    continue;
                }
                AMLog.debug("RecommendationDao :: insertRecommendationMappings() :: Skipping invalid mapping entry; expected [ID, RecommendationId, ForecastRuleId]. Actual length: "
                        + (recommendationMapping == null ? "null" : recommendationMapping.length));
            }
            // Runs even when every entry was skipped, and still returns true in that case.
            AMConnectionPool.executeBatch(ps);
            return true;
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: insertRecommendationMappings() :: Exception occurred while inserting the Recommendation Mappings. Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * On failure the error is logged and the rows read so far are returned, so an error cannot be
     * told apart from a table with fewer or no rows.
     */
    public static ArrayList<Long> getAvailableRecommendationTemplateIds() {
        ResultSet rs = null;
        ArrayList<Long> recommendationTemplateIds = new ArrayList<Long>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_RECOMMENDATION_TEMPLATE");
            while (rs.next()) {
                recommendationTemplateIds.add(rs.getLong("ID"));
            }
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: getAvailableRecommendationTemplateIds() :: Exception occurred while fetching the Recommendation Template Ids List. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return recommendationTemplateIds;
    }

    public static ArrayList<Long> getAvailableRecommendationMappingIds() {
        ResultSet rs = null;
        ArrayList<Long> recommendationMappingIds = new ArrayList<Long>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_RECOMMENDATION_Mapper");
            while (rs.next()) {
                recommendationMappingIds.add(rs.getLong("ID"));
            }
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: getAvailableRecommendationMappingIds() :: Exception occurred while fetching the Recommendation Mapping Ids List. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return recommendationMappingIds;
    }

    /**
     * Maps each forecast rule ID to its template. If a rule ID appears on several rows, the last
     * row read wins. Rows whose template cannot be built, including disallowed class names, are
     * logged and left out.
     */
    public static Map<Long, RecommendationTemplate> getForecastRulesVsRecommendations() {
        ResultSet rs = null;
        Map<Long, RecommendationTemplate> recommendationTemplates = new HashMap<>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT M.ForecastRuleId AS ForecastRuleId, T.ID, T.Title, T.ClassName, T.ImpactMessage, T.RecommendationMessage, T.ForecastRecommendationMessage FROM AM_RECOMMENDATION_MAPPER M INNER JOIN AM_RECOMMENDATION_TEMPLATE T ON M.RecommendationId = T.ID");
            while (rs.next()) {
                try {
                    recommendationTemplates.put(rs.getLong("ForecastRuleId"), buildRecommendationTemplate(rs));
                } catch (Exception ex) {
                    AMLog.debug("RecommendationDao :: getForecastRulesVsRecommendations() :: Exception occurred while building the Recommendation Template for Forecast Rule Id: " + rs.getLong("ForecastRuleId") + ". Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: getForecastRulesVsRecommendations() :: Exception occurred while fetching the Recommendation Templates. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return recommendationTemplates;
    }

    /**
     * Looks up the template for one forecast rule ID. Returns null when the ID fails
     * SecurityUtil.isValid, when no mapping exists, or on any error. If several rows match, only
     * the first is used.
     */
    public static RecommendationTemplate getForecastRulesVsRecommendations(Long forecastRuleId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if (!SecurityUtil.isValid(forecastRuleId)) {
                AMLog.debug("RecommendationDao :: getRecommendationTemplate() :: forecastRuleId is null.");
                return null;
            }
            ps = AMConnectionPool.getPreparedStatement("SELECT M.ForecastRuleId AS ForecastRuleId, T.ID, T.Title, T.ClassName, T.ImpactMessage, T.RecommendationMessage, T.ForecastRecommendationMessage FROM AM_RECOMMENDATION_MAPPER M INNER JOIN AM_RECOMMENDATION_TEMPLATE T ON M.RecommendationId = T.ID WHERE M.ForecastRuleId = ?");
            ps.setLong(1, forecastRuleId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return buildRecommendationTemplate(rs);
        } catch (Exception ex) {
            AMLog.debug("RecommendationDao :: getRecommendationTemplate() :: Exception occurred while fetching the Recommendation Template for Forecast Rule Id: " + forecastRuleId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Reads the current row, which must include the ID, Title, ClassName, ImpactMessage,
     * RecommendationMessage and ForecastRecommendationMessage columns that both callers select.
     * Fields are set before the allow-list check, but a rejected class throws, so the partial
     * template never reaches a caller.
     */
    private static RecommendationTemplate buildRecommendationTemplate(ResultSet rs) throws Exception {
        RecommendationTemplate recommendationTemplate = new RecommendationTemplate();
        recommendationTemplate.setId(rs.getLong("ID"));
        recommendationTemplate.setTitle(rs.getString("Title"));
        String className = rs.getString("ClassName");
        recommendationTemplate.setClassName(className);
        recommendationTemplate.setImpactMessage(rs.getString("ImpactMessage"));
        recommendationTemplate.setRecommendationMessage(rs.getString("RecommendationMessage"));
        recommendationTemplate.setForecastRecommendationMessage(rs.getString("ForecastRecommendationMessage"));
        if (!ALLOWED_RECOMMENDATION_CLASSES.contains(className)) {
            throw new IllegalArgumentException("Unrecognized Recommendation implementation class configured in AM_RECOMMENDATION_TEMPLATE: " + className);
        }
        // The static getInstance method is invoked with a null receiver, and its result is cast to
        // Recommendation. A missing method or a failed cast throws to the caller.
        Method method = Class.forName(className).getDeclaredMethod("getInstance");
        Recommendation object = (Recommendation) method.invoke(null);
        recommendationTemplate.setRecommendationObject(object);
        return recommendationTemplate;
    }
}
