package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.advancedsearch.model.AdditionalFilterContext;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.advancedsearch.service.SearchOperationService;
import com.me.apm.advancedsearch.util.SearchOperationUtil;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.model.Resource;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ChartDataPayload;
import com.me.apm.dashboard.server.model.DrilldownResourceEntry;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.dashboard.server.model.MetricVizWidgetConfig;
import com.me.apm.dashboard.server.model.ThresholdConfig;
import com.me.apm.dashboard.server.model.WidgetConfig;
import com.me.apm.dashboard.server.model.WidgetMetricResponse;
import com.me.apm.metricengine.MetricEngineService;
import com.me.apm.metricengine.dto.series.DataPoint;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricInfo;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.dto.series.ResourceDataEntry;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.dto.series.SeriesMetadata;
import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Per-widget facade for the Metric Visualization widget type (type id 5).
 *
 * <h2>Lifecycle</h2>
 * <pre>
 *   Constructor → getWidget / saveWidget / editWidget / deleteWidget / getEditConfig / fetchDrilldownData
 *     └── fetchWidgetData(config)   → main dashboard render path
 *     └── toEngineRequest(config)   → helper: converts widget config to engine request
 *     └── toConsumerResponse(res, config) → helper: transforms engine response for dashboard JS
 *     └── getEditConfig()           → config for the edit dialog
 *     └── fetchDrilldownData()      → per-resource drilldown data
 * </pre>
 *
 * <h2>Config source</h2>
 * All config data is read from the DB via
 * {@link WidgetDAO#fetchWidgetBuilderConfig(int)}.
 *
 * <h2>Resource resolution</h2>
 * If {@code resourceIds} is non-empty in the config, those explicitly bound resource IDs
 * are used after filtering by user access.  Otherwise, the resources are resolved
 * dynamically from the configured advanced criteria.
 *
 * @see MetricSeriesRequest
 * @see WidgetMetricResponse
 * @see MetricEngineService
 */
public class MetricVizWidget implements IAPMWidget {

    private final int widgetId;
    private final APMUser user;

    // ---------------------------------------------------------------------------
    //  Constants
    // ---------------------------------------------------------------------------

    private static final int METRIC_VIZ_WIDGET_TYPE = 5;
    private static final int RESOURCE_MODULE_ID = 3;
    private static final int TRANSACTION_MODULE_ID = 2;
    private static final String GRAPH_TYPE_INDIVIDUAL = "INDIVIDUAL";
    private static final String GRAPH_TYPE_STACKED = "STACKED";
    private static final String GRAPH_TYPE_CONSOLIDATED = "CONSOLIDATED";

    private static final int MAX_RESOURCES_CONSOLIDATED = 2000;
    private static final int MAX_RESOURCES_STACKED = 100;

    private static final int SQL_IN_CHUNK_SIZE = 1000;

    private static final String[] COLOR_PALETTE = {
            "#27A965", "#13C2C2", "#2f54eb", "#faad14", "#f5222d",
            "#722ed1", "#eb2f96", "#1890ff", "#52c41a", "#fa541c"
    };

    private static final String DEFAULT_DISPLAY_NAME_KEY = "am.mypage.widgettypes.metricviz.text";
    private static final String COUNT_UNIT = "Count";
    private static final int DEFAULT_PERCENTILE = 95;

    // ---------------------------------------------------------------------------
    //  Constructor
    // ---------------------------------------------------------------------------

    /**
     * Creates a new {@code MetricVizWidget} for the given widget ID and owner.
     *
     * @param widgetId  widget identifier
     * @param user      authenticated user context
     */
    public MetricVizWidget(int widgetId, APMUser user) {
        this.widgetId = widgetId;
        this.user = user;
    }

    // ---------------------------------------------------------------------------
    //  IAPMWidget — Core Lifecycle
    // ---------------------------------------------------------------------------

    /**
     * Called when rendering the widget on a dashboard page.
     *
     * <p>Reads the stored builder config + persisted criteria from DB, normalizes
     * them into a {@link MetricVizWidgetConfig}, applies the dashboard time period
     * if set, then delegates to {@link #fetchWidgetData(MetricVizWidgetConfig)} for
     * resolution and metric fetching.</p>
     *
     * @return {@link WidgetMetricResponse} with the widget data
     * @throws WidgetException if reading the config or fetching the data fails
     */
    @Override
    public Object getWidget() throws WidgetException {
        try {
            // The config is read fresh from the database on every call. The dashboard period,
            // applied next, only changes this in-memory copy and is never persisted.
            MetricVizWidgetConfig config = readAndNormalizeConfig(widgetId);
            config.setWidgetId(widgetId);
            applyDashboardTimePeriodIfEnabled(widgetId, config);
            return fetchWidgetData(config);
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "getWidget")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    /**
     * Persists the widget configuration from the UI.
     *
     * @param config MetricViz widget configuration
     */
    @Override
    public void saveWidget(WidgetConfig config) throws WidgetException {
        // This is an unchecked cast. Passing a WidgetConfig of another subtype throws a
        // ClassCastException, not a WidgetException.
        MetricVizWidgetConfig mvConfig = (MetricVizWidgetConfig) config;
        persistMetricVizConfig(widgetId, mvConfig);
    }

    /**
     * Applies config changes from edit-mode to the DB.
     */
    @Override
    public void editWidget(WidgetConfig config) throws WidgetException {
        MetricVizWidgetConfig mvConfig = (MetricVizWidgetConfig) config;
        try {
            updateWidgetConfig(widgetId, mvConfig);
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "editWidget")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    /**
     * Deletes all widget-builder data for this widget ID.
     */
    @Override
    public void deleteWidget() {
        // This only clears the builder data; it does not touch the widget row.
        WidgetDAO.cleanupWidgetBuilderData(widgetId);
    }

    /**
     * Core data fetch path — called via {@link #getWidget()}.
     */
    public WidgetMetricResponse fetchWidgetData(MetricVizWidgetConfig config) throws WidgetException {
        AMLog.logClientWidgetInfo("fetchWidgetData::START widgetId =" + config.getWidgetId());
        try {
            validateConfig(config);

            // 1. Resolve resource IDs:
            //    If resourceIds are explicitly provided in config, they are used after filtering
            //    by user access.
            //    If resourceIds is empty, resources are resolved dynamically from advancedCriteria.
            List<Long> resourceIds;
            // Explicitly bound IDs take precedence. After privilege filtering they may all be
            // removed, and that results in the empty response below instead of a fall-back to the
            // criteria.
            if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
                resourceIds = filterByUserAccess(config.getResourceIds(), config.getResourceType());
                AMLog.logClientWidgetInfo("fetchWidgetData::using " + resourceIds.size() + " client-supplied resourceIds (after privilege filter)");
            } else {
                resourceIds = resolveResourceIds(config.getAdvancedCriteria(), config.getResourceType(), config.getTimePeriod());
            }
            AMLog.logClientWidgetInfo("fetchWidgetData::resolved " + resourceIds.size() + " resources");

            // This returns before any limit check or engine call, so an empty selection never
            // fails on resource limits.
            if (resourceIds.isEmpty()) {
                AMLog.logClientWidgetInfo("fetchWidgetData::No resources resolved, returning empty response for widgetId=" + config.getWidgetId());
                return buildEmptyResponse(config);
            }

            // 2. Validate resource count for CONSOLIDATED/STACKED mode — do NOT truncate silently
            validateResourceLimit(resourceIds.size(), config.getGraphType(), config.getChartType());

            // 3. Handle COUNT aggregation early - no metric engine fetch needed
            if ("COUNT".equalsIgnoreCase(config.getAggregation())) {
                AMLog.logClientWidgetInfo("fetchWidgetData::COUNT aggregation, returning resource count=" + resourceIds.size() + " without MetricEngine call");
                return buildResourceCountResponse(config, resourceIds.size());
            }

            // 4. Build engine request and fetch data (only for non-COUNT aggregations)
            MetricSeriesRequest engineRequest = toEngineRequest(config, resourceIds);
            AMLog.logClientWidgetInfo("fetchWidgetData::engineRequest=" + engineRequest);

            MetricEngineService metricEngineService = new MetricEngineService();
            MetricSeriesResponse engineResponse = metricEngineService.fetchSeries(engineRequest);

            int metricEntries = engineResponse.getData() != null ? engineResponse.getData().size() : 0;
            AMLog.logClientWidgetInfo("fetchWidgetData::engine responded with " + metricEntries + " metric data entries");

            // 5. Transform to consumer response
            WidgetMetricResponse result = toConsumerResponse(engineResponse, config);
            AMLog.logClientWidgetInfo("fetchWidgetData::COMPLETE widgetId=" + result.getWidgetId() + ", mode=" + result.getMode());
            return result;

        } catch (WidgetException e) {
            throw e;
        } catch (MetricEngineException e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_METRIC_PROCESS_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchSeries")
                    .setInfo("engineErrorCode", e.getErrorCode().getErrorCode())
                    .setInfo("reason", e.getMessage()),
                    e);
        } catch (Exception e) {
            AMLog.logClientWidgetErr("fetchWidgetData::Exception for widgetId " + config.getWidgetId() + ": " + e.getMessage());
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchWidgetData")
                    .setInfo("widgetId", config.getWidgetId())
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    // ---------------------------------------------------------------------------
    //  getEditConfig — return config in edit-mode format
    // ---------------------------------------------------------------------------

    /**
     * Returns the config object consumed by the widget edit dialog.
     * This is the same normalized {@link MetricVizWidgetConfig} used by {@link #getWidget()},
     * with the displayName and description added.
     */
    public MetricVizWidgetConfig getEditConfig() throws WidgetException {
        try {
            MetricVizWidgetConfig config = readAndNormalizeConfig(widgetId);
            config.setWidgetId(widgetId);
            Map<String, String> widgetMeta = WidgetDAO.readWidgetMeta(widgetId);
            config.setDisplayName(widgetMeta.getOrDefault("DISPLAYNAME", "Metric Visualization"));
            config.setDescription(widgetMeta.getOrDefault("DESCRIPTION", ""));
            return config;
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "getEditConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    // ---------------------------------------------------------------------------
    //  fetchDrilldownData — per-resource drilldown
    // ---------------------------------------------------------------------------

    /**
     * Fetches per-resource data on demand when the user drills down into the widget.
     *
     * <p>For transactions, the MetricEngine is called with
     * {@link ResourceGrouping#PER_RESOURCE} and {@link FetchMode#AGGREGATED_VALUE},
     * regardless of the widget's configured grouping mode. For other resource types only
     * the resource IDs and names are returned.</p>
     *
     * <p>Two resource-resolution paths are supported:</p>
     * <ol>
     *   <li><b>Explicit resource IDs</b> — if {@code resourceIds} is non-empty in the
     *       config, those IDs are used after filtering by user access.</li>
     *   <li><b>Dynamic resolution</b> — if {@code resourceIds} is empty, resources are
     *       resolved from {@code advancedCriteria} via
     *       {@link #resolveResourceIdsWithNames} and both IDs and display names are
     *       used in the response.  Entries whose metric value is {@code null} are
     *       still included so the UI can show all resources regardless of data
     *       availability.</li>
     * </ol>
     *
     * @param timePeriodOverride optional time window override;
     *                           if {@code null} / empty, the widget's timePeriod is used
     * @return the drilldown response with per-resource entries
     * @throws WidgetException if the config is invalid or the fetch fails
     */
    public DrilldownResponse fetchDrilldownData(String timePeriodOverride) throws WidgetException {
        try {
            MetricVizWidgetConfig config = readAndNormalizeConfig(widgetId);
            config.setWidgetId(widgetId);
            applyDashboardTimePeriodIfEnabled(widgetId, config);

            // The override is applied after the dashboard period, so an explicit drilldown period
            // wins over both the widget's and the page's period.
            if (timePeriodOverride != null && !timePeriodOverride.isEmpty()) {
                config.setTimePeriod(timePeriodOverride);
            }

            validateConfig(config);

            // COUNT drilldown clears the stored IDs so the drilldown lists every resource that
            // currently matches the criteria. This mirrors the COUNT figure that getWidget shows.
            boolean isCountDrilldown = "COUNT".equalsIgnoreCase(config.getAggregation());
            if (isCountDrilldown) {
                // For COUNT drilldown: clear resourceIds to use dynamic resolution from advancedCriteria
                // This ensures we return all MATCHING resources, not just the pre-stored subset
                config.setResourceIds(null);
            }

            // Resolve resources: explicit IDs (with names) or dynamic resolution from criteria
            Map<Long, String> resourceNameMap = new HashMap<>();
            List<Long> resourceIds;
            if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
                // Explicit resource IDs, filtered by user access
                resourceIds = filterByUserAccess(config.getResourceIds(), config.getResourceType());
                resourceNameMap.putAll(DBUtil.getResourceIdsAndDisplayNameForIds(resourceIds));
            } else {
                // Dynamic resolution with names
                resourceIds = resolveResourceIdsWithNames(config.getAdvancedCriteria(), config.getResourceType(),
                    config.getTimePeriod(), resourceNameMap);
            }

            if (resourceIds.isEmpty()) {
                // An invalid time period still throws here, even though there is no data to fetch.
                long[] timeRange = resolveTimeRange(config.getTimePeriod());
                DrilldownResponse empty = new DrilldownResponse();
                empty.setWidgetId(widgetId);
                empty.setWidgetName(config.getDisplayName());
                empty.setResourceType(config.getResourceType());
                empty.setGraphType(config.getGraphType());
                empty.setAggregationType(config.getAggregation());
                empty.setTimePeriod(config.getTimePeriod());
                empty.setStartTimeMs(timeRange[0]);
                empty.setEndTimeMs(timeRange[1]);
                empty.setResources(new ArrayList<>());
                return empty;
            }

            // A dynamically resolved set is checked against the same limits as the main render
            // path. Over the limit, the drilldown fails instead of being truncated.
            validateResourceLimit(resourceIds.size(), config.getGraphType(), config.getChartType());

            // For COUNT drilldown: use AVERAGE aggregation of the response time metric
            // For AVERAGE/MAX/MIN/SUM: use the widget's existing metric
            if (isCountDrilldown) {
                config.setMetricIds(Collections.singletonList(resolveResponseTimeMetricId(config.getResourceType())));
                config.setAggregation("AVERAGE");
            }

            DrilldownResponse response;
            // Only transactions call the engine. For them, PER_RESOURCE grouping and
            // AGGREGATED_VALUE mode override whatever toEngineRequest derived from the chart and
            // graph type.
            if("APM-Insight-Transaction".equals(config.getResourceType())) {
                // Transaction: call MetricEngine with PER_RESOURCE grouping to get per-resource metric values
                MetricSeriesRequest engineRequest = toEngineRequest(config, resourceIds);
                engineRequest.setFetchMode(FetchMode.AGGREGATED_VALUE);
                engineRequest.setResourceGrouping(ResourceGrouping.PER_RESOURCE);
                AMLog.logClientWidgetInfo("fetchDrilldownData::engineRequest=" + engineRequest);

                MetricEngineService metricEngineService = new MetricEngineService();

                MetricSeriesResponse engineResponse = metricEngineService.fetchSeries(engineRequest);
                response = toDrilldownResponse(engineResponse, config, resourceIds, resourceNameMap);

                // The time range is taken from the request actually sent, so it matches the
                // engine's window. Resolving it a second time would shift relative presets.
                response.setStartTimeMs(engineRequest.getStartTime());
                response.setEndTimeMs(engineRequest.getEndTime());
            } else {
                // Other resource types: no MetricEngine call; only resource IDs and names are returned.
                long[] timeRange = resolveTimeRange(config.getTimePeriod());
                response = toDrilldownResponseWithoutMetrics(config, resourceIds, resourceNameMap);
                response.setStartTimeMs(timeRange[0]);
                response.setEndTimeMs(timeRange[1]);
            }

            // Ensure response graphType and aggregationType are set correctly
            if (isCountDrilldown) {
                response.setGraphType(GRAPH_TYPE_STACKED);
                response.setAggregationType("COUNT");
            }

            return response;

        } catch (WidgetException e) {
            throw e;
        } catch (MetricEngineException e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_METRIC_PROCESS_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchDrilldownData")
                    .setInfo("engineErrorCode", e.getErrorCode().getErrorCode())
                    .setInfo("reason", e.getMessage()),
                    e);
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchDrilldownData")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    // ---------------------------------------------------------------------------
    //  Chart type lookup
    // ---------------------------------------------------------------------------

    /**
     * Reads the stored chart type of this widget from the DB.
     *
     * @return the widget's chart type
     * @throws WidgetException if the DB read fails
     */
    public String getChartType() throws WidgetException {
        try {
            return WidgetDAO.getWidgetChartType(widgetId);
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "getChartType")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    // ---------------------------------------------------------------------------
    //  Static utilities
    // ---------------------------------------------------------------------------

    /**
     * Quick check whether the given widget ID maps to a MetricVizWidget.
     *
     * @param widgetId widget ID to check
     * @return {@code true} if the widget type is 5 (MetricViz)
     */
    public static boolean isMetricVizWidget(int widgetId) {
        return WidgetDAO.getWidgetType(widgetId) == METRIC_VIZ_WIDGET_TYPE;
    }

    /**
     * Persists a new MetricViz widget configuration to the database.
     *
     * <ul>
     *   <li>Updates the widget type columns</li>
     *   <li>Stores search criteria via {@link SearchOperationService} (if provided)</li>
     *   <li>Inserts the widget builder config record</li>
     *   <li>Optionally binds resources to the widget</li>
     *   <li>Stores additional options and threshold configuration</li>
     * </ul>
     *
     * @param widgetId    widget ID
     * @param config      the MetricViz widget configuration
     * @throws WidgetException if any required database operation fails
     */
    private static void persistMetricVizConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException {
        // Step 1: Update widget type columns
        try {
            WidgetDAO.updateWidgetTypeColumns(widgetId, config.getResourceType(), config.getTimePeriod());
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "updateWidgetTypeColumns")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }

        // Step 2: Extract metric ID from array (COUNT aggregation doesn't require a metric)
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());
        Long metricId = null;
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            metricId = config.getMetricIds().get(0);
            if (config.getMetricIds().size() > 1) {
                AMLog.logClientWidgetInfo("Multiple metrics selected for widget " + widgetId
                    + ", persisting only the first one: " + metricId);
            }
        }
        if (!isCount && metricId == null) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "metricIds")
                    .setInfo("reason", "MetricViz widget must have at least one metric selected"));
        }

        // Step 3: Persist criteria via SearchOperationService
        Long criteriaId = null;
        FilterRequest advancedCriteria = config.getAdvancedCriteria();

        try {
            long persisted = SearchOperationService.persistCriteria(advancedCriteria);
            if (persisted > 0) {
                criteriaId = persisted;
                AMLog.logClientWidgetInfo("Persisted search criteria " + criteriaId + " for widget " + widgetId);
            }
        } catch (Exception e) {
            // Log and continue without a criteria ID
            AMLog.logClientWidgetErr("Failed to persist criteria for widget " + widgetId + ": " + e.getMessage());
        }

        // Step 4: Insert widget builder config
        try {
            WidgetDAO.insertWidgetBuilderConfig(
                widgetId,
                config.getChartType(),
                config.getResourceType(),
                config.getGraphType(),
                config.getAggregation(),
                config.getTimePeriod(),
                criteriaId,
                metricId != null ? metricId : 0,
                config.getMetricType(),
                config.getFontSize() != null ? config.getFontSize() : 0
            );
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "insertWidgetBuilderConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }

        // Step 5: Bind resources to widget if configured (only for per-resource bindings)
        if (isPerResourceBinding(config) && config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
            try {
                WidgetDAO.persistWidgetMonitors(widgetId, config.getResourceIds());
            } catch (Exception e) {
                throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("operation", "persistWidgetMonitors")
                        .setInfo("widgetId", widgetId)
                        .setInfo("reason", e.getMessage()),
                        e);
            }
        }

        // Step 6: Store optional behavior config values in UTIL_COLUMN_4.
        persistAdditionalOptions(widgetId, config);

        // Step 7: Persist threshold configuration if present
        persistThresholdConfig(widgetId, config);
    }

    /**
     * Updates the widget configuration in DB for edit-mode requests.
     *
     * @param widgetId widget ID
     * @param config   the MetricViz widget configuration from the edit request
     * @throws WidgetException if the update fails
     */
    private static void updateWidgetConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException, Exception {
        AMLog.logClientWidgetInfo("updateWidgetConfig::widgetId=" + widgetId + ", config=" + config);
        // Step 1: Ensure a config already exists for this widget
        MetricVizWidgetConfig existingConfig = readAndNormalizeConfig(widgetId);
        if (existingConfig == null) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", "No config found for widget " + widgetId));
        }
        
        // Step 2: Extract metric ID from array (COUNT aggregation doesn't require a metric)
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());
        Long metricId = null;
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            metricId = config.getMetricIds().get(0);
        }
        if (!isCount && metricId == null) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "metricIds")
                    .setInfo("reason", "At least one metric must be selected"));
        }
        
        // Step 3: Update the widget builder config and the widget row.
        WidgetDAO.updateWidgetBuilderConfig(
            widgetId,
            config.getChartType(),
            config.getResourceType(),
            config.getGraphType(),
            config.getAggregation(),
            config.getTimePeriod(),
            metricId != null ? metricId : 0,
            config.getMetricType(),
            config.getFontSize() != null ? config.getFontSize() : 0
        );

        // A blank display name is replaced with the localized default on edit, so the stored name
        // is never empty.
        String displayName = config.getDisplayName() != null && !config.getDisplayName().isEmpty()
            ? config.getDisplayName()
            : FormatUtil.getString(DEFAULT_DISPLAY_NAME_KEY);
        String description = config.getDescription() != null ? config.getDescription() : "";
        WidgetDAO.updateWidgetRow(widgetId, displayName, description, config.getResourceType(), config.getTimePeriod());

        // Step 4: Persist optional behavior config values in UTIL_COLUMN_4.
        persistAdditionalOptions(widgetId, config);

        // Step 5: Upsert or delete threshold configuration
        upsertThresholdConfig(widgetId, config);

        AMLog.logClientWidgetInfo("updateWidgetConfig::Updated widget " + widgetId + " successfully");
    }

    /**
     * Reads the stored config from DB.
     *
     * <p>This method is the single source of truth for both the main dashboard
     * execution path ({@link #getWidget()}) and edit-dialog retrieval
     * ({@link #getEditConfig()}).</p>
     *
     * <ul>
     *   <li>widget builder config — core display + metric config</li>
     *   <li>bound resource IDs (per-resource bindings only)</li>
     *   <li>search criteria (if {@code criteria_id > 0})</li>
     *   <li>additional options and threshold configuration</li>
     * </ul>
     *
     * @param widgetId widget ID to read
     * @return normalized {@link MetricVizWidgetConfig}
     * @throws Exception if reading the config fails
     */
    private static MetricVizWidgetConfig readAndNormalizeConfig(int widgetId) throws Exception {
        // ----------------------------------------------------------------
        // 1. Read widget builder config
        // ----------------------------------------------------------------
        MetricVizWidgetConfig config = WidgetDAO.fetchWidgetBuilderConfig(widgetId);

        // ----------------------------------------------------------------
        // 2. Load advanced criteria
        // ----------------------------------------------------------------
        long criteriaId = config.getCriteriaId();
        // Criteria with ID 0 or lower count as absent. If loading fails, the widget continues
        // without criteria, and dynamic resolution later throws WIDGET_CRITERIA_REQUIRED.
        if (criteriaId > 0) {
            try {
                FilterRequest filterRequest = SearchOperationService.fetchCriteria(criteriaId);
                // The module ID is forced from the stored resource type. Transactions search
                // module 2 and everything else searches module 3, regardless of what was stored
                // with the criteria.
                if("APM-Insight-Transaction".equals(config.getResourceType())) {
                    filterRequest.setModuleId(TRANSACTION_MODULE_ID);
                } else {
                    filterRequest.setModuleId(RESOURCE_MODULE_ID);
                }
                config.setAdvancedCriteria(filterRequest);
            } catch (Exception e) {
                AMLog.logClientWidgetErr("Failed to load criteria " + criteriaId + " for widget " + widgetId + ": " + e.getMessage());
                // Continue without criteria
            }
        }

        // ----------------------------------------------------------------
        // 3. Load resource IDs
        // ----------------------------------------------------------------
        if (isPerResourceBinding(config)) {
            config.setResourceIds(WidgetDAO.readWidgetMonitors(widgetId));
        }

        // ----------------------------------------------------------------
        // 3.5 Load optional behavior configurations stored in UTIL_COLUMN_4.
        // ----------------------------------------------------------------
        readAdditionalOptions(widgetId, config);

        // ----------------------------------------------------------------
        // 4. Load threshold configuration (if present)
        // ----------------------------------------------------------------
        ThresholdConfig threshold = WidgetDAO.fetchThresholdConfig(widgetId);
        // A missing threshold row keeps the config's own threshold object. Render code calls
        // getThresholdConfig().hasThresholdConfig() without a null check.
        if (threshold != null) {
            config.setThresholdConfig(threshold);
        }

        return config;
    }

    /**
     * If the widget's dashboard page has a time period set that is not WP,
     * replace the widget's own timePeriod with the dashboard's period.
     */
    private static void applyDashboardTimePeriodIfEnabled(int widgetId, MetricVizWidgetConfig config) {
        try {
            int pageId = DashboardDAO.getPageIdByWidgetId(widgetId);
            if (pageId <= 0) {
                return;
            }
            HashMap<String, String> pageDetails = DashboardDAO.getMyPageDetails(pageId);
            String tpJson = pageDetails.get("TIMEPERIOD");
            if (tpJson == null || tpJson.isEmpty()) {
                return;
            }
            HashMap<String, Object> tpConfig = DashboardUtil.getDashboardTimePeriodConfig(tpJson);
            String dashboardPeriod = (String) tpConfig.getOrDefault("period", "");
            // "WP" and an empty period mean the page defers to each widget's own period.
            if (dashboardPeriod.isEmpty() || "WP".equals(dashboardPeriod)) {
                return;
            }
            if ("CR".equals(dashboardPeriod)) {
                String startMs = (String) tpConfig.getOrDefault("customStartTime", "");
                String endMs = (String) tpConfig.getOrDefault("customEndTime", "");
                // A custom page range with a missing bound is ignored, and the widget keeps its
                // own period. It is rebuilt into the CR/<startMs>/<endMs> form that
                // parseCustomRange accepts.
                if (!startMs.isEmpty() && !endMs.isEmpty()) {
                    config.setTimePeriod("CR/" + startMs + "/" + endMs);
                }
            } else {
                config.setTimePeriod(dashboardPeriod);
            }
            AMLog.logClientWidgetInfo("applyDashboardTimePeriodIfEnabled :: widgetId=" + widgetId
                    + ", dashboardTP=" + dashboardPeriod
                    + ", resolvedTP=" + config.getTimePeriod());
        } catch (Exception e) {
            AMLog.logClientWidgetErr("applyDashboardTimePeriodIfEnabled :: Failed for widgetId=" + widgetId + ": " + e.getMessage());
        }
    }

    /**
     * Determines whether this widget binds resources per-resource: INDIVIDUAL graph type,
     * or TEXT chart with STACKED graph type.
     */
    private static boolean isPerResourceBinding(MetricVizWidgetConfig config) {
        String graphType = config.getGraphType();
        // This decides both whether monitors are bound on save and whether they are read back. The
        // two sides must stay consistent, or bound IDs are written but never read, or the other
        // way round.
        if (GRAPH_TYPE_INDIVIDUAL.equalsIgnoreCase(graphType)) {
            return true;
        }
        // TEXT-stacked = per-resource
        if ("TEXT".equalsIgnoreCase(config.getChartType()) && GRAPH_TYPE_STACKED.equalsIgnoreCase(graphType)) {
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------
    //  Validation
    // ---------------------------------------------------------------------------

    /**
     * Validates the required fields of the widget config.
     *
     * @throws WidgetException if a required field is null or empty
     */
    private static void validateConfig(MetricVizWidgetConfig config) {
        if (config == null) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NULL)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("reason", "Widget configuration must not be null"));
        }
        if (config.getChartType() == null || config.getChartType().isEmpty()) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "chartType")
                    .setInfo("reason", "chartType is required"));
        }
        if (config.getResourceType() == null || config.getResourceType().isEmpty()) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "resourceType")
                    .setInfo("reason", "resourceType is required"));
        }
        if (config.getAggregation() == null || config.getAggregation().isEmpty()) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "aggregation")
                    .setInfo("reason", "aggregation is required"));
        }

        // COUNT aggregation doesn't require metricIds, but other aggregations do
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());
        if (!isCount && (config.getMetricIds() == null || config.getMetricIds().isEmpty())) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "metricIds")
                    .setInfo("reason", "At least one metricId is required"));
        }

        // Only COUNT may omit the time period. resolveTimeRange is then called with null in the
        // drilldown empty path, and the result depends on TimePeriod.
        if (!isCount && (config.getTimePeriod() == null || config.getTimePeriod().isEmpty())) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "timePeriod")
                    .setInfo("reason", "timePeriod is required"));
        }
        // graphType is required for all chart types except TEXT
        if (!"TEXT".equalsIgnoreCase(config.getChartType())
                && (config.getGraphType() == null || config.getGraphType().isEmpty())) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "graphType")
                    .setInfo("reason", "graphType is required for chart types (LINE, AREA, BAR)"));
        }

        AMLog.logClientWidgetInfo("validateConfig::passed for config=" + config);
    }

    /**
     * Validates the total number of resolved resources against graph-type limits.
     *
     * <h3>Limits</h3>
     * <ul>
     *   <li>{@code CONSOLIDATED}, or {@code TEXT} with no graphType — max {@value #MAX_RESOURCES_CONSOLIDATED}</li>
     *   <li>{@code STACKED} — max {@value #MAX_RESOURCES_STACKED}</li>
     *   <li>everything else (e.g. {@code INDIVIDUAL}) — no limit here</li>
     * </ul>
     *
     * @throws WidgetException with {@link WidgetErrorCode#WIDGET_RESOURCE_LIMIT_EXCEEDED}
     *                         if {@code resourceCount} exceeds the limit for the given mode
     */
    private static void validateResourceLimit(int resourceCount, String graphType, String chartType) {
        int limit;
        // The condition must match resolveGrouping. A TEXT chart with no graphType is consolidated
        // there as well, so it gets the 2000 cap. For example, 150 resources pass consolidated
        // mode but fail stacked mode, whose cap is 100.
        if (GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(graphType)
                || ("TEXT".equalsIgnoreCase(chartType) && (graphType == null || graphType.isEmpty()))) {
            limit = MAX_RESOURCES_CONSOLIDATED;
        } else if (GRAPH_TYPE_STACKED.equalsIgnoreCase(graphType)) {
            limit = MAX_RESOURCES_STACKED;
        } else {
            return; // INDIVIDUAL — no restriction
        }

        if (resourceCount > limit) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_RESOURCE_LIMIT_EXCEEDED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("graphType", graphType)
                    .setInfo("resourceCount", resourceCount)
                    .setInfo("maxAllowed", limit)
                    .setInfo("reason", "Resolved resource count (" + resourceCount
                            + ") exceeds the maximum (" + limit + ") for graph type '" + graphType + "'"));
        }
    }

    // ---------------------------------------------------------------------------
    //  Resource resolution
    // ---------------------------------------------------------------------------

    /**
     * Resolves resource IDs dynamically by executing the stored search criteria
     * via {@link SearchOperationService#processSearchRequest}.
     *
     * <p>Used when {@code resourceIds} is empty in the config.</p>
     *
     * @param criteria     the persisted search criteria,
     *                     or {@code null} (currently unsupported — throws exception)
     * @param resourceType resource type (e.g. {@code "APM-Insight-Instance"}); determines
     *                     the module ID and is used in log messages
     * @return list of resource IDs, or an empty list if the criteria returns no hits
     * @throws WidgetException if {@code criteria} is null or no user is set
     * @throws Exception       propagated from {@link SearchOperationService} if the search fails
     */
    private List<Long> resolveResourceIds(FilterRequest criteria, String resourceType, String timePeriod) throws Exception {
        Map<Long, String> nameMap = new HashMap<>();
        return resolveResourceIdsWithNames(criteria, resourceType, timePeriod, nameMap);
    }

    /**
     * Same as {@link #resolveResourceIds(FilterRequest, String, String)} but also populates
     * {@code outNameMap} with the resource display name for each resolved ID.
     * Used by the drilldown path to return resource names in the response without a second DB query.
     *
     * @param outNameMap output map — populated with resourceId → displayName; may be {@code null}
     */
    private List<Long> resolveResourceIdsWithNames(FilterRequest criteria, String resourceType,
                                                    String timePeriod, Map<Long, String> outNameMap) throws Exception {
        // "All resources" mode (advancedCriteria null) is not supported.
        if (criteria == null) {
            // A missing criteria is an error, not "all resources". A widget with no bound
            // resources and no loadable criteria therefore fails to render.
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CRITERIA_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("resourceType", resourceType)
                    .setInfo("reason", "advancedCriteria is required; 'all resources' mode not yet supported"));
        }

        if (user == null) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "resolveResourceIds")
                    .setInfo("reason", "APMUser is required for resource resolution"));
        }

        int moduleId = "APM-Insight-Transaction".equals(resourceType)
                ? TRANSACTION_MODULE_ID
                : RESOURCE_MODULE_ID;

        // This mutates the passed-in criteria object. showOnly and the time period remain set on
        // the config's FilterRequest after the call returns.
        criteria.setShowOnly("monitors");

        // Apply the time period onto the criteria's additional filters for this search.
        if (timePeriod != null && !timePeriod.isEmpty()) {
            AdditionalFilterContext ctx = criteria.getAdditionalFilters();
            // When a time period is given, the existing additional filters are reused so that
            // their other settings survive. Only the time period is overwritten.
            if (ctx == null) {
                ctx = new AdditionalFilterContext();
            }
            ctx.setTimePeriod(timePeriod);
            criteria.setAdditionalFilters(ctx);
        }

        SearchOperationService searchService = new SearchOperationService(moduleId);
        Set<?> results = searchService.processSearchRequest(criteria, user);

        if (results == null || results.isEmpty()) {
            AMLog.logClientWidgetInfo(
                    "resolveResourceIds::No resources matched the stored search criteria for resourceType="
                            + resourceType);
            return new ArrayList<>();
        }

        // This is an unchecked cast. It relies on the search service returning Resource elements
        // for the "monitors" view; any other element type would fail with a ClassCastException
        // inside the loop.
        Set<Resource> resourceResults = (Set<Resource>) results;
        List<Long> resourceIds = new ArrayList<>(resourceResults.size());

        for (Resource resource : resourceResults) {
            Long id = resource.getResourceId();
            // Resources without an ID are skipped. A resource with an ID but no display name is
            // still returned, but gets no entry in the name map.
            if (id != null) {
                resourceIds.add(id);
                if (outNameMap != null && resource.getDisplayName() != null) {
                    outNameMap.put(id, resource.getDisplayName());
                }
            }
        }

        if (resourceIds.isEmpty()) {
            AMLog.logClientWidgetInfo(
                    "resolveResourceIds::Search returned results but no valid resource IDs could be extracted for resourceType="
                            + resourceType);
            return new ArrayList<>();
        }

        AMLog.logClientWidgetInfo(
                "resolveResourceIds::Dynamically resolved " + resourceIds.size()
                        + " resources for resourceType=" + resourceType);
        return resourceIds;
    }

    /**
     * Filters a list of resource IDs to include only resources accessible to the current user.
     *
     * <h3>Filtering Logic</h3>
     * <ul>
     *   <li><b>Privileged users:</b> Only resources in the user's accessible identity set are returned.
     *       Uses {@link Constants#getResourceIdentity(String)} to fetch accessible resource IDs.</li>
     *   <li><b>Non-privileged users:</b> All input resource IDs are returned unchanged (no access filtering).</li>
     * </ul>
     *
     * <h3>Transaction Support</h3>
     * <p>For {@code APM-Insight-Transaction} resources, transaction IDs are mapped to their parent
     * application IDs via the {@code apm_keytransactions} table. A transaction is included if its
     * parent application is accessible to the user.</p>
     *
     * @param resourceIds  list of resource IDs to filter
     * @param resourceType resource type string (e.g., "APM-Insight-Instance", "APM-Insight-Transaction")
     * @return filtered list containing only accessible resource IDs, or empty list if no access or on error
     */
    private List<Long> filterByUserAccess(List<Long> resourceIds, String resourceType) {
        try {
            // The privileged check is inverted relative to what the name suggests. Only users
            // reported as privileged are narrowed down to their resource identity set; all other
            // users get the input list back unchanged, and it is the same list instance.
            if (!Constants.isPrivilegedUser(user.getName())) {
                // Non-privileged users: no filtering
                return resourceIds;
            }

            // Privileged user: filter strictly by accessible resource identity set
            Vector accessibleResources = Constants.getResourceIdentity(user.getName());
            // A privileged user with no identities sees nothing at all, instead of everything.
            if (accessibleResources == null || accessibleResources.isEmpty()) {
                return new ArrayList<>();
            }

            // The accessible identities are compared as strings, so each ID is converted with
            // String.valueOf before lookup.
            Set<String> accessibleSet = new HashSet<>(accessibleResources);

            // Special handling for transactions: check if parent application is accessible
            if ("APM-Insight-Transaction".equals(resourceType)) {
                return filterTransactionsByAppAccess(resourceIds, accessibleSet);
            }

            // For other resource types, direct filtering
            List<Long> filtered = resourceIds.stream()
                    .filter(id -> accessibleSet.contains(String.valueOf(id)))
                    .collect(Collectors.toList());

            return filtered;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("filterByUserAccess::Exception while filtering resources for user "
                    + (user != null ? user.getName() : "null") + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Filters transaction IDs by checking if their parent applications are accessible.
     *
     * @param transactionIds   list of transaction IDs to filter
     * @param accessibleSet    set of accessible resource IDs (as String)
     * @return filtered list containing only transactions whose parent apps are accessible
     */
    private List<Long> filterTransactionsByAppAccess(List<Long> transactionIds, Set<String> accessibleSet) {
        try {
            // A transaction is kept only if its parent application ID is in the user's accessible
            // set. A transaction with no row in apm_keytransactions is always dropped.
            Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(transactionIds);

            // Filter: include transaction only if its parent application is accessible
            List<Long> filtered = new ArrayList<>();
            for (Long txnId : transactionIds) {
                Long appId = txnToAppMap.get(txnId);
                if (appId != null && accessibleSet.contains(String.valueOf(appId))) {
                    filtered.add(txnId);
                }
            }

            AMLog.logClientWidgetInfo("filterTransactionsByAppAccess::Filtered "
                    + filtered.size() + " transactions from " + transactionIds.size()
                    + " based on application access");

            return filtered;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("filterTransactionsByAppAccess::Exception: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Fetches the transaction-to-application ID mapping from the apm_keytransactions table.
     *
     * <p>Returns a map of {@code transactionId -> applicationId} for the given transaction IDs.
     * Used by {@link #filterTransactionsByAppAccess} for privilege filtering and for parentIds
     * population in responses.</p>
     *
     * @param txnIds list of transaction IDs to look up
     * @return map of transactionId -> applicationId, or the entries read so far on failure
     */
    private static Map<Long, Long> fetchTxnToAppIdMap(List<Long> txnIds) {
        Map<Long, Long> txnToAppMap = new HashMap<>();

        if (txnIds == null || txnIds.isEmpty()) {
            return txnToAppMap;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The IDs go through a LinkedHashSet to remove duplicates while keeping their order.
            // The IN list is split into chunks of SQL_IN_CHUNK_SIZE (1000) IDs each, so a large
            // selection does not exceed the database's IN-list limit.
            String inCondition = SearchOperationUtil.buildChunkedInCondition(
                    "transaction_id", new LinkedHashSet<>(txnIds), SQL_IN_CHUNK_SIZE);
            String query = "SELECT transaction_id, application_id FROM apm_keytransactions WHERE " + inCondition;

            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            // If a transaction ID appears more than once, the last application_id read wins.
            while (rs.next()) {
                long txnId = rs.getLong("transaction_id");
                long appId = rs.getLong("application_id");
                txnToAppMap.put(txnId, appId);
            }
        } catch (Exception e) {
            AMLog.logClientWidgetErr("fetchTxnToAppIdMap::Exception: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return txnToAppMap;
    }

    /**
     * Populates {@code parentId} on each {@link DrilldownResourceEntry} for transaction resources.
     *
     * <p>Looks up the parent application ID of each transaction and sets it on the entry.
     * Entries whose transaction IDs are not found are skipped.</p>
     *
     * @param entries list of drilldown resource entries to populate
     */
    private static void populateParentIds(List<DrilldownResourceEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }

        List<Long> txnIds = entries.stream()
                .map(DrilldownResourceEntry::getResourceId)
                .collect(Collectors.toList());

        Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(txnIds);

        for (DrilldownResourceEntry entry : entries) {
            // Entries without a mapping keep whatever parentId they already had.
            Long appId = txnToAppMap.get(entry.getResourceId());
            if (appId != null) {
                entry.setParentId(appId);
            }
        }

        AMLog.logClientWidgetInfo("populateParentIds::Mapped " + txnToAppMap.size()
                + " transactions to their parent applications");
    }

    /**
     * Fetches parent application IDs for the given transaction resource IDs.
     *
     * @param txnResourceIds list of transaction resource IDs
     * @return list of parent application IDs in the same order as the input list
     *         (null entries for transactions not found), or {@code null} if the input is null or empty
     */
    private static List<Long> fetchTransactionParentIds(List<Long> txnResourceIds) {
        if (txnResourceIds == null || txnResourceIds.isEmpty()) {
            return null;
        }

        Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(txnResourceIds);

        List<Long> parentIds = new ArrayList<>(txnResourceIds.size());
        for (Long txnId : txnResourceIds) {
            // The output stays the same length and order as the input, with null where no parent
            // exists. This keeps it parallel to resourceIds in the response.
            parentIds.add(txnToAppMap.get(txnId));  // null if not found
        }

        return parentIds;
    }

    // ---------------------------------------------------------------------------
    //  Widget config → engine request
    // ---------------------------------------------------------------------------

    private static MetricSeriesRequest toEngineRequest(MetricVizWidgetConfig config, List<Long> resolvedResourceIds) {
        MetricSeriesRequest request = new MetricSeriesRequest();

        request.setResourceType(config.getResourceType());
        request.setMetricIds(config.getMetricIds());
        request.setResourceIds(resolvedResourceIds);
        // TEXT charts ask for a single aggregated value; every other chart type asks for time
        // series.
        request.setFetchMode(resolveFetchMode(config.getChartType()));
        request.setAggregation(parseAggregation(config.getAggregation()));
        request.setResourceGrouping(resolveGrouping(config.getGraphType(), config.getChartType()));

        // Time range — resolved from timePeriod string; bucketInterval is left null.
        long[] timeRange = resolveTimeRange(config.getTimePeriod());
        request.setStartTime(timeRange[0]);
        request.setEndTime(timeRange[1]);
        // Leaving the bucket interval null leaves bucket sizing to the engine.
        request.setBucketInterval(null);

        AMLog.debug("toEngineRequest::" + request);
        return request;
    }

    /**
     * Resolves fetch mode from chartType.
     * TEXT chartType  → AGGREGATED_VALUE (scalar output)
     * other           → TIME_SERIES (data points for charting)
     */
    private static FetchMode resolveFetchMode(String chartType) {
        if ("TEXT".equalsIgnoreCase(chartType)) {
            return FetchMode.AGGREGATED_VALUE;
        }
        return FetchMode.TIME_SERIES;
    }

    /**
     * Parses the aggregation string into the engine's {@link AggregationType} enum.
     * Expected values: "AVERAGE", "MAXIMUM", "MINIMUM", "SUM", "COUNT".
     */
    private static AggregationType parseAggregation(String aggregation) {
        try {
            // This is case-insensitive, so "average" parses. A null aggregation would throw a
            // NullPointerException here, but validateConfig rejects it first.
            return AggregationType.valueOf(aggregation.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_AGGREGATION)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("aggregation", aggregation)
                    .setInfo("supported", "AVERAGE, MAXIMUM, MINIMUM, SUM, COUNT")
                    .setInfo("reason", "Unsupported aggregation: '" + aggregation
                            + "'. Supported values: AVERAGE, MAXIMUM, MINIMUM, SUM, COUNT"));
        }
    }

    /**
     * Maps UI graphType to engine ResourceGrouping.
     * CONSOLIDATED, or TEXT chart with no graphType → CONSOLIDATED; otherwise PER_RESOURCE.
     */
    private static ResourceGrouping resolveGrouping(String graphType, String chartType) {
        if (GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(graphType)) {
            return ResourceGrouping.CONSOLIDATED;
        }
        if ("TEXT".equalsIgnoreCase(chartType) && (graphType == null || graphType.isEmpty())) {
            return ResourceGrouping.CONSOLIDATED;
        }
        return ResourceGrouping.PER_RESOURCE;
    }

    /**
     * Resolves the response time metric ID based on resource type.
     */
    private static long resolveResponseTimeMetricId(String resourceType) {
        // These are fixed metric IDs for the response-time metric per resource type. Every type
        // other than transaction and instance uses 20003.
        if ("APM-Insight-Transaction".equals(resourceType)) {
            return 20102L;
        }
        if ("APM-Insight-Instance".equals(resourceType)) {
            return 20007L;
        }
        return 20003L;
    }

    /**
     * Computes [startTimeMs, endTimeMs] for the given timePeriod string.
     *
     * <p>Named presets delegate to {@link TimePeriod#getTimeRangeInMillis(String)}.</p>
     *
     * <p>Custom ranges are parsed here. Two formats are accepted:</p>
     * <ul>
     *   <li>{@code CR/<startMs>/<endMs>} — epoch milliseconds</li>
     *   <li>{@code CR/dd.MM.yyyy/HH.mm/dd.MM.yyyy/HH.mm} — local system timezone</li>
     * </ul>
     *
     * @throws WidgetException if timePeriod is invalid
     *                         (unknown preset, bare CR, malformed CR/, endTime &le; startTime)
     */
    private static long[] resolveTimeRange(String timePeriod) {
        // Custom time range
        if (timePeriod != null && timePeriod.startsWith("CR/")) {
            return parseCustomRange(timePeriod);
        }

        if ("CR".equals(timePeriod)) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("timePeriod", "CR")
                    .setInfo("reason", "Custom range must use format CR/<startTimeMs>/<endTimeMs>"));
        }

        try {
            return TimePeriod.getTimeRangeInMillis(timePeriod);
        } catch (IllegalArgumentException e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("timePeriod", timePeriod)
                    .setInfo("reason", e.getMessage()));
        }
    }

    /**
     * Parses a custom range string in either of two formats:
     * <ul>
     *   <li>{@code CR/<startMs>/<endMs>} — epoch milliseconds (2 parts after CR/)</li>
     *   <li>{@code CR/dd.MM.yyyy/HH.mm/dd.MM.yyyy/HH.mm} — date + time (4 parts after CR/), local timezone</li>
     * </ul>
     */
    private static long[] parseCustomRange(String timePeriod) {
        String[] parts = timePeriod.split("/");
        try {
            long startTime;
            long endTime;
            // The split on "/" keeps the "CR" prefix at index 0. Epoch form therefore has 3 parts,
            // and the date form has 5, for example CR/01.02.2024/09.30/01.02.2024/17.00.
            if (parts.length == 3) {
                // Format: CR/<startMs>/<endMs> — epoch milliseconds
                startTime = Long.parseLong(parts[1]);
                endTime = Long.parseLong(parts[2]);
            } else if (parts.length == 5) {
                // Format: CR/dd.MM.yyyy/HH.mm/dd.MM.yyyy/HH.mm — local timezone
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
                // The date form is read in the server's default time zone. The same string
                // therefore maps to different epoch values on servers in different zones.
                ZoneId zone = ZoneId.systemDefault();
                LocalDateTime start = LocalDateTime.parse(parts[1] + " " + parts[2], formatter);
                LocalDateTime end = LocalDateTime.parse(parts[3] + " " + parts[4], formatter);
                startTime = start.atZone(zone).toInstant().toEpochMilli();
                endTime = end.atZone(zone).toInstant().toEpochMilli();
            } else {
                throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("timePeriod", timePeriod)
                        .setInfo("reason", "Invalid custom range format. Expected: CR/<startTimeMs>/<endTimeMs>"));
            }
            // Zero-length and reversed ranges are rejected. For example, CR/5000/5000 fails.
            if (endTime <= startTime) {
                throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("timePeriod", timePeriod)
                        .setInfo("reason", "End time must be after start time"));
            }
            return new long[]{startTime, endTime};
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("timePeriod", timePeriod)
                    .setInfo("reason", "Failed to parse custom range: " + e.getMessage()));
        }
    }

    // ---------------------------------------------------------------------------
    //  Engine response → consumer response transformation
    // ---------------------------------------------------------------------------

    /**
     * Builds an empty consumer response when no resources are resolved.
     *
     * <p>Returns a response with {@code mode="aggregate"} for TEXT charts and
     * {@code mode="timeseries"} otherwise, with empty collections and no chart data.</p>
     *
     * @param config resolved widget config
     * @return empty {@link WidgetMetricResponse}
     */
    private static WidgetMetricResponse buildEmptyResponse(MetricVizWidgetConfig config) {
        WidgetMetricResponse response = new WidgetMetricResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(config.getDisplayName());
        response.setChartType(config.getChartType());
        response.setGraphType(config.getGraphType());
        response.setAggregationType(config.getAggregation());

        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
        response.setMode(isAggregate ? "aggregate" : "timeseries");
        response.setMetaInfo(new HashMap<>());
        response.setLegends(new ArrayList<>());
        // Return ["Count"] when aggregation is COUNT (number of resources), otherwise empty
        if ("COUNT".equalsIgnoreCase(config.getAggregation())) {
            response.setUnits(Collections.singletonList(COUNT_UNIT));
        } else {
            response.setUnits(new ArrayList<>());
        }
        response.setColorCodes(new ArrayList<>());
        response.setChartData(null);
        return response;
    }

    /**
     * Builds a consumer response for COUNT aggregation, using resource count directly
     * instead of fetching from MetricEngineService.
     *
     * <p>COUNT aggregation counts the number of matching resources/transactions without
     * aggregating metric values.</p>
     *
     * @param config resolved widget config
     * @param resourceCount number of matching resources
     * @return consumer {@link WidgetMetricResponse} with aggregatedValue set to resourceCount
     */
    private static WidgetMetricResponse buildResourceCountResponse(MetricVizWidgetConfig config, int resourceCount) {
        WidgetMetricResponse response = new WidgetMetricResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(config.getDisplayName());
        response.setChartType(config.getChartType());
        response.setGraphType(config.getGraphType());
        response.setAggregationType(config.getAggregation());

        response.setMode("aggregate");
        response.setMetaInfo(new HashMap<>());
        response.setLegends(new ArrayList<>());
        response.setUnits(Collections.singletonList(COUNT_UNIT));
        response.setColorCodes(new ArrayList<>());
        response.setChartData(null);

        // Set the resource count as the aggregated value
        response.setAggregatedValue((double) resourceCount);

        // Evaluate threshold against resource count
        if (config.getThresholdConfig().hasThresholdConfig()) {
            String thresholdStatus = evaluateThresholdStatus(resourceCount, config);
            response.setThresholdStatus(thresholdStatus);
            response.setCriticalOperator(config.getThresholdConfig().getCriticalOperator());
            response.setCriticalValue(config.getThresholdConfig().getCriticalValue());
            response.setWarningOperator(config.getThresholdConfig().getWarningOperator());
            response.setWarningValue(config.getThresholdConfig().getWarningValue());
        }

        if (config.getFontSize() != null) {
            response.setFontSize(config.getFontSize());
        }

        return response;
    }

    /**
     * Transforms the engine's {@link MetricSeriesResponse} into the consumer-facing
     * {@link WidgetMetricResponse} used by the dashboard renderer.
     *
     * <p>Dispatch:
     * <ul>
     *   <li>TEXT chartType → mode="aggregate", single aggregatedValue</li>
     *   <li>other chart types → mode="timeseries", time-aligned chart_data pivot</li>
     * </ul>
     *
     * @param engineResponse the raw engine response
     * @param config         the resolved widget config
     * @return consumer-facing {@link WidgetMetricResponse}
     */
    private static WidgetMetricResponse toConsumerResponse(
            MetricSeriesResponse engineResponse, MetricVizWidgetConfig config) {

        WidgetMetricResponse response = new WidgetMetricResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(resolveWidgetName(config, engineResponse));
        response.setChartType(config.getChartType());
        response.setGraphType(config.getGraphType());
        response.setAggregationType(config.getAggregation());

        // An aggregate response carries one scalar, while a timeseries response carries the
        // pivoted chart_data; the two are mutually exclusive.
        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
        response.setMode(isAggregate ? "aggregate" : "timeseries");
        response.setMetaInfo(buildMetricsMeta(engineResponse.getMetadata()));

        if (isAggregate) {
            transformAggregateResponse(engineResponse, config, response);
        } else {
            transformTimeSeriesResponse(engineResponse, config, response);
        }

        // Populate threshold fields
        if (config.getThresholdConfig().hasThresholdConfig()) {
            response.setCriticalOperator(config.getThresholdConfig().getCriticalOperator());
            response.setCriticalValue(config.getThresholdConfig().getCriticalValue());
            response.setWarningOperator(config.getThresholdConfig().getWarningOperator());
            response.setWarningValue(config.getThresholdConfig().getWarningValue());
        }

        // Copy fontSize only for aggregate mode, not for time series
        if (isAggregate && config.getFontSize() != null) {
            response.setFontSize(config.getFontSize());
        }

        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            response.setMetricId(config.getMetricIds().get(0));
        }
        response.setTimePeriod(config.getTimePeriod());
        response.setResourceType(config.getResourceType());

        AMLog.debug("toConsumerResponse::widgetId=" + response.getWidgetId()
                + ", mode=" + response.getMode()
                + ", legends=" + (response.getLegends() != null ? response.getLegends().size() : 0));
        return response;
    }

    /**
     * Transforms TIME_SERIES engine response into consumer format.
     *
     * <p>Each resource series returned by the engine gets its own legend and chart column.
     * Legend label = "ResourceName" (single metric) or "MetricName - ResourceName" (multi-metric).</p>
     *
     * <p>For STACKED graphs with more than one series, the percentile is replaced by a single
     * value computed over all series.</p>
     */
    private static void transformTimeSeriesResponse(
            MetricSeriesResponse engineResponse, MetricVizWidgetConfig config, WidgetMetricResponse response) {

        SeriesMetadata meta = engineResponse.getMetadata();
        List<MetricDataEntry> dataList = engineResponse.getData();

        List<String> legends = new ArrayList<>();
        List<String> units = new ArrayList<>();
        List<String> colorCodes = new ArrayList<>();
        List<Long> seriesResourceIds = new ArrayList<>();

        List<List<double[]>> allSeriesPoints = new ArrayList<>();
        int colorIdx = 0;

        int metricCount = config.getMetricIds() != null ? config.getMetricIds().size() : 0;

        if (dataList != null) {
            for (MetricDataEntry entry : dataList) {
                MetricInfo metricInfo = findMetricInfo(meta, entry.getMetricId());
                String metricName = (metricInfo != null && metricInfo.getDisplayName() != null)
                        ? metricInfo.getDisplayName() : "Metric " + entry.getMetricId();
                String unit = (metricInfo != null && metricInfo.getUnit() != null)
                        ? metricInfo.getUnit() : "";

                // A metric entry with no resources adds no legend or column, so it simply
                // disappears from the chart.
                if (entry.getResources() == null) continue;

                // seriesIdx restarts for each metric entry, while colorIdx runs across all
                // entries. This way colors stay distinct across metrics and cycle after 10 series;
                // the eleventh series reuses "#27A965".
                int seriesIdx = 0;
                for (ResourceDataEntry rde : entry.getResources()) {
                    // Legend label: resource name (single metric), "metricName - resourceName" (multi-metric),
                    // or "Consolidated" when the series has no resource
                    String legendLabel = buildLegendLabel(rde, meta, metricName, metricCount, seriesIdx);
                    legends.add(legendLabel);
                    units.add(unit);
                    colorCodes.add(COLOR_PALETTE[colorIdx % COLOR_PALETTE.length]);
                    // The order of the resource IDs is parallel to legends. It can hold null for a
                    // consolidated series.
                    seriesResourceIds.add(rde.getResourceId());
                    colorIdx++;
                    seriesIdx++;

                    List<double[]> points = toDoubleArrayPoints(rde.getPoints());
                    allSeriesPoints.add(points);
                }
            }
        }

        response.setLegends(legends);
        response.setUnits(units);
        response.setColorCodes(colorCodes);

        // Only include resourceIds/parentIds when graphType != CONSOLIDATED —
        // in consolidated mode there is no per-resource correlation.
        if (!GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(config.getGraphType())) {
            response.setResourceIds(seriesResourceIds);
            if ("APM-Insight-Transaction".equals(config.getResourceType())) {
                // parentIds follows the order of seriesResourceIds and holds null where a
                // transaction has no row in apm_keytransactions.
                response.setParentIds(fetchTransactionParentIds(seriesResourceIds));
            }
        }

        int percentile = resolvePercentile(config);
        // legends.size() is the total column count. It equals allSeriesPoints.size() because both
        // grow in the same loop.
        ChartDataPayload chartData = pivotTimeSeries(allSeriesPoints, legends.size(), percentile);

        // pivotTimeSeries computes per-column percentile. For stacked mode we need an aggregate
        // across all columns, so overwrite the percentile with a single consolidated value.
        if (GRAPH_TYPE_STACKED.equalsIgnoreCase(config.getGraphType()) && legends.size() > 1) {
            List<List<Object>> rows = chartData.getChart_data();
            if (rows != null && !rows.isEmpty()) {
                // Collect every non-null value across all data columns (skip col 0 = epoch)
                List<Double> allValues = new ArrayList<>();
                for (List<Object> row : rows) {
                    // Column 0 holds the epoch timestamp, so it must be skipped, or it would
                    // dominate the pooled values.
                    for (int col = 1; col < row.size(); col++) {
                        Object val = row.get(col);
                        if (val != null) {
                            allValues.add(((Number) val).doubleValue());
                        }
                    }
                }

                if (!allValues.isEmpty()) {
                    double[] pooledArr = allValues.stream().mapToDouble(Double::doubleValue).toArray();
                    org.apache.commons.math3.stat.descriptive.rank.Percentile percentileCalc
                            = new org.apache.commons.math3.stat.descriptive.rank.Percentile();
                    double consolidatedP = roundTwo(percentileCalc.evaluate(pooledArr, percentile));

                    List<Double> consolidated = Collections.singletonList(consolidatedP);
                    // This uses the same percentile-to-field mapping as pivotTimeSeries. Any value
                    // other than 98 or 99 is written to percentile_95, even if it is, say, 90.
                    if (percentile == 98) {
                        chartData.setPercentile_98(consolidated);
                    } else if (percentile == 99) {
                        chartData.setPercentile_99(consolidated);
                    } else {
                        chartData.setPercentile_95(consolidated);
                    }
                }
            }
        }

        response.setChartData(chartData);
        response.setAggregatedValue(null);
    }

    /**
     * Builds the legend label for a time-series series based on resource and metric count.
     * <ul>
     *   <li>no resource → "Consolidated" (single metric) or metric name (multi-metric)</li>
     *   <li>resource + single metric → resource name (e.g. "DEM_Instance")</li>
     *   <li>resource + multi-metric → "metricName - resourceName" (e.g. "Response Time - DEM_Instance")</li>
     * </ul>
     */
    private static String buildLegendLabel(ResourceDataEntry rde, SeriesMetadata meta,
                                            String metricName, int metricCount, int seriesIdx) {
        // Resolve resource name
        Long effectiveResId = rde.getResourceId();
        String resName = null;
        if (effectiveResId != null && meta != null && meta.getResources() != null) {
            ResourceInfo resInfo = findResourceInfo(meta, effectiveResId);
            // A resource missing from the metadata is labelled by its numeric ID. When the
            // metadata or its resource list is null, resName stays null and the label falls back
            // to "Consolidated" or the metric name.
            resName = (resInfo != null) ? resInfo.getName() : String.valueOf(effectiveResId);
        }

        if (resName != null) {
            if (metricCount > 1) {
                return metricName + " - " + resName;
            }
            return resName;
        }

        // Fallback when no resource name is available
        return metricCount > 1 ? metricName : "Consolidated";
    }

    /**
     * Pivots multiple time-series into a single time-keyed array and computes per-column stats
     * (MIN, MAX, AVERAGE, PERCENTILE). Returns an empty payload if there is no data or the
     * series count exceeds the limit.
     */
    private static ChartDataPayload pivotTimeSeries(
            List<List<double[]>> allSeriesPoints, int seriesCount, int percentile) {

        ChartDataPayload payload = new ChartDataPayload();
        // This is a hard cap on column count. Above it, the chart comes back empty instead of
        // raising an error.
        int maxAllowedSeries = 10000;

        // An empty payload still sets an empty list for the selected percentile field only. The 98
        // and 99 values choose their own field; any other value uses the 95 field.
        if (seriesCount <= 0 || seriesCount > maxAllowedSeries || allSeriesPoints.isEmpty()) {
            payload.setChart_data(new ArrayList<>());
            payload.setMin(new ArrayList<>());
            payload.setMax(new ArrayList<>());
            payload.setAverage(new ArrayList<>());
            if (percentile == 98) {
                payload.setPercentile_98(new ArrayList<>());
            } else if (percentile == 99) {
                payload.setPercentile_99(new ArrayList<>());
            } else {
                payload.setPercentile_95(new ArrayList<>());
            }
            return payload;
        }

        // Pivot data by timestamp; columns without a value at a timestamp stay NaN
        TreeMap<Long, double[]> pivotMap = new TreeMap<>();
        // Rows are keyed by timestamp in a TreeMap, so chart_data comes out in ascending time
        // order whatever order the series arrive in. A row is created lazily the first time any
        // series has a point at that timestamp, and it is pre-filled with NaN so that a series
        // with no sample there becomes a null cell instead of a 0. For example, series A at
        // t=10,20 and series B at t=20,30 give three rows: [10,a,null], [20,a,b] and [30,null,b].
        for (int s = 0; s < allSeriesPoints.size(); s++) {
            for (double[] point : allSeriesPoints.get(s)) {
                long ts = (long) point[0];
                if (!pivotMap.containsKey(ts)) {
                    double[] row = new double[seriesCount];
                    Arrays.fill(row, Double.NaN);
                    pivotMap.put(ts, row);
                }
                // The column index is the series' position in allSeriesPoints, which matches the
                // order of legends, units and colorCodes. Callers must build all of those lists in
                // the same loop. If two points of one series share a timestamp, the last one wins.
                pivotMap.get(ts)[s] = point[1];
            }
        }

        List<List<Object>> chartDataRows = new ArrayList<>();
        List<List<Double>> seriesValues = new ArrayList<>();
        for (int i = 0; i < seriesCount; i++) {
            seriesValues.add(new ArrayList<>());
        }

        for (Map.Entry<Long, double[]> entry : pivotMap.entrySet()) {
            List<Object> row = new ArrayList<>();
            row.add(entry.getKey());
            double[] vals = entry.getValue();
            for (int s = 0; s < seriesCount; s++) {
                // NaN marks "no sample", so a genuine NaN value from the engine is also sent as
                // null and is left out of the stats.
                if (Double.isNaN(vals[s])) {
                    row.add(null);
                } else {
                    row.add(roundTwo(vals[s]));
                    // The stats use the unrounded value, while the chart cell shows the value
                    // rounded to two decimals. Because of this, min, max and average can differ
                    // slightly from what is computed over the displayed cells.
                    seriesValues.get(s).add(vals[s]);
                }
            }
            chartDataRows.add(row);
        }

        payload.setChart_data(chartDataRows);

        List<Double> mins = new ArrayList<>();
        List<Double> maxs = new ArrayList<>();
        List<Double> avgs = new ArrayList<>();
        List<Double> pVals = new ArrayList<>();

        for (int s = 0; s < seriesCount; s++) {
            List<Double> vals = seriesValues.get(s);
            // A series with no points at all gets 0.0 for every stat instead of being dropped.
            // This keeps the stat lists the same length as legends.
            if (vals.isEmpty()) {
                mins.add(0.0);
                maxs.add(0.0);
                avgs.add(0.0);
                pVals.add(0.0);
                continue;
            }
            double[] arr = vals.stream().mapToDouble(Double::doubleValue).toArray();
            java.util.DoubleSummaryStatistics stats = java.util.stream.DoubleStream.of(arr).summaryStatistics();
            double min = stats.getMin();
            double max = stats.getMax();
            double avg = stats.getAverage();
            org.apache.commons.math3.stat.descriptive.rank.Percentile percentileCalc =
                    new org.apache.commons.math3.stat.descriptive.rank.Percentile();
            // The Commons Math Percentile evaluates using its default estimation method. For
            // example, with arr={1,2,3,4} and percentile 95 it returns 4.0, since its position is
            // past the last index.
            double pVal = percentileCalc.evaluate(arr, percentile);
            mins.add(roundTwo(min));
            maxs.add(roundTwo(max));
            avgs.add(roundTwo(avg));
            pVals.add(roundTwo(pVal));
        }

        payload.setMin(mins);
        payload.setMax(maxs);
        payload.setAverage(avgs);
        if (percentile == 98) {
            payload.setPercentile_98(pVals);
        } else if (percentile == 99) {
            payload.setPercentile_99(pVals);
        } else {
            payload.setPercentile_95(pVals);
        }
        return payload;
    }

    /**
     * Transforms AGGREGATED_VALUE engine response into consumer format.
     *
     * <p>Extracts a single scalar value from the first metric entry and surfaces it
     * in {@code aggregatedValue}.</p>
     */
    private static void transformAggregateResponse(
            MetricSeriesResponse engineResponse, MetricVizWidgetConfig config, WidgetMetricResponse response) {

        Double aggregatedValue = null;

        // Extract aggregatedValue from the first metric entry of the engine response.
        if (engineResponse.getData() != null && !engineResponse.getData().isEmpty()) {
            MetricDataEntry firstEntry = engineResponse.getData().get(0);
            if (firstEntry.getResources() != null && !firstEntry.getResources().isEmpty()) {
                List<ResourceDataEntry> resources = firstEntry.getResources();
                // Prefer the resource matching the first configured resourceId
                if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
                    Long targetResId = config.getResourceIds().get(0);
                    for (ResourceDataEntry rde : resources) {
                        if (targetResId.equals(rde.getResourceId())) {
                            aggregatedValue = rde.getAggregatedValue();
                            break;
                        }
                    }
                    // If not found by resourceId, use first entry
                    if (aggregatedValue == null) {
                        aggregatedValue = resources.get(0).getAggregatedValue();
                    }
                } else {
                    aggregatedValue = resources.get(0).getAggregatedValue();
                }
            }
        }
        response.setAggregatedValue(aggregatedValue);

        // Evaluate threshold status if threshold config is present
        if (aggregatedValue != null && config.getThresholdConfig().hasThresholdConfig()) {
            String thresholdStatus = evaluateThresholdStatus(aggregatedValue, config);
            response.setThresholdStatus(thresholdStatus);
        }

        // Derive units from engine metadata
        SeriesMetadata meta = engineResponse.getMetadata();
        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo firstMetric = meta.getMetrics().get(0);
            if (firstMetric != null && firstMetric.getUnit() != null) {
                List<String> unitList = new ArrayList<>();
                unitList.add(firstMetric.getUnit());
                response.setUnits(unitList);
            }
        }

        // No legends, color codes, or timeseries data in aggregate mode.
        response.setLegends(null);
        response.setColorCodes(null);
        response.setChartData(null);
    }

    // ---------------------------------------------------------------------------
    //  Drilldown — engine response → drilldown response transformation
    // ---------------------------------------------------------------------------

    /**
     * Transforms a {@link MetricSeriesResponse}
     * into a {@link DrilldownResponse} for the drilldown UI.
     *
     * <p>Each resource gets its own entry.</p>
     *
     * @param engineResponse   the raw engine response in PER_RESOURCE + AGGREGATED_VALUE mode
     * @param config           the resolved widget config
     * @param resolvedResourceIds resolved resource IDs
     * @param resourceNameMap  pre-resolved resource ID → displayName map
     * @return the drilldown response ready for the frontend
     */
    private static DrilldownResponse toDrilldownResponse(
            MetricSeriesResponse engineResponse, MetricVizWidgetConfig config,
            List<Long> resolvedResourceIds, Map<Long, String> resourceNameMap) {

        DrilldownResponse response = new DrilldownResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(resolveWidgetName(config, engineResponse));
        response.setAggregationType(config.getAggregation());
        response.setTimePeriod(config.getTimePeriod());
        response.setResourceType(config.getResourceType());
        response.setGraphType(config.getGraphType());

        SeriesMetadata meta = engineResponse.getMetadata();
        List<MetricDataEntry> dataList = engineResponse.getData();

        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo firstMetric = meta.getMetrics().get(0);
            response.setMetricName(firstMetric.getDisplayName() != null
                    ? firstMetric.getDisplayName() : firstMetric.getName());
            response.setMetricId(firstMetric.getMetricId());
        }

        String unit = "";
        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo mi = meta.getMetrics().get(0);
            if (mi.getUnit() != null) {
                unit = mi.getUnit();
            }
        }

        // Collect engine-returned resource IDs so we can detect missing ones
        java.util.Set<Long> engineReturnedIds = new java.util.HashSet<>();

        // Build per-resource entries from engine data
        List<DrilldownResourceEntry> entries = new ArrayList<>();
        if (dataList != null) {
            for (MetricDataEntry mde : dataList) {
                if (mde.getResources() == null) continue;
                for (ResourceDataEntry rde : mde.getResources()) {
                    Long resId = rde.getResourceId();
                    // A null resource ID from the engine is still added as an entry, and it is
                    // labelled "null".
                    engineReturnedIds.add(resId);
                    String resName = resolveResourceName(resId, meta, resourceNameMap);
                    Double value = rde.getAggregatedValue();
                    if (value != null) {
                        value = roundTwo(value);
                    }
                    entries.add(new DrilldownResourceEntry(resId, resName, value, unit));
                }
            }
        }

        // Add resources resolved but missing from engine response (null value)
        if (resolvedResourceIds != null) {
            // Resources the engine did not return are appended with a null value, so every
            // resolved resource appears once in the drilldown.
            for (Long resId : resolvedResourceIds) {
                if (!engineReturnedIds.contains(resId)) {
                    String resName = resolveResourceName(resId, meta, resourceNameMap);
                    entries.add(new DrilldownResourceEntry(resId, resName, null, unit));
                }
            }
        }

        // Sort: entries with values descending, then null-value entries at the end
        entries.sort((a, b) -> {
            if (a.getValue() == null && b.getValue() == null) return 0;
            if (a.getValue() == null) return 1;
            if (b.getValue() == null) return -1;
            return Double.compare(b.getValue(), a.getValue());
        });

        // Populate parentId for transaction drilldown entries
        if ("APM-Insight-Transaction".equals(config.getResourceType())) {
            populateParentIds(entries);
        }

        response.setResources(entries);

        AMLog.logClientWidgetInfo("toDrilldownResponse::widgetId=" + response.getWidgetId()
                + ", resources=" + entries.size() + " (engine returned " + engineReturnedIds.size()
                + ", resolved " + (resolvedResourceIds != null ? resolvedResourceIds.size() : 0) + ")");
        return response;
    }

    /**
     * Builds a lightweight drilldown response without invoking the MetricEngine.
     *
     * <p>Used for non-transaction resource types — only resource metadata is returned. Each entry
     * carries {@code resourceId} and {@code resourceName}, with a {@code null} value and an
     * empty unit.</p>
     *
     * @param config              the resolved widget config
     * @param resolvedResourceIds resolved resource IDs
     * @param resourceNameMap     pre-resolved resource ID → displayName map
     * @return a {@link DrilldownResponse} with resources populated; no metric values
     */
    private static DrilldownResponse toDrilldownResponseWithoutMetrics(MetricVizWidgetConfig config,
                                                                       List<Long> resolvedResourceIds,
                                                                       Map<Long, String> resourceNameMap) {
        DrilldownResponse response = new DrilldownResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(config.getDisplayName());
        response.setAggregationType(config.getAggregation());
        response.setTimePeriod(config.getTimePeriod());
        response.setResourceType(config.getResourceType());
        response.setGraphType(config.getGraphType());
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            response.setMetricId(config.getMetricIds().get(0));
        }

        List<DrilldownResourceEntry> entries = new ArrayList<>();
        if (resolvedResourceIds != null) {
            for (Long resId : resolvedResourceIds) {
                // Resources without a known name are shown by their numeric ID.
                String resName = (resourceNameMap != null && resourceNameMap.containsKey(resId))
                        ? resourceNameMap.get(resId)
                        : String.valueOf(resId);
                entries.add(new DrilldownResourceEntry(resId, resName, null, ""));
            }
        }
        response.setResources(entries);

        AMLog.logClientWidgetInfo("toDrilldownResponseWithoutMetrics::widgetId=" + response.getWidgetId()
                + ", resources=" + entries.size());
        return response;
    }

    /**
     * Resolves a resource display name from the pre-resolved name map or the engine metadata.
     */
    private static String resolveResourceName(Long resId, SeriesMetadata meta, Map<Long, String> resourceNameMap) {
        // First try the pre-resolved name map
        if (resourceNameMap != null && resourceNameMap.containsKey(resId)) {
            return resourceNameMap.get(resId);
        }
        // Fallback to engine metadata ResourceInfo
        ResourceInfo ri = findResourceInfo(meta, resId);
        if (ri != null && ri.getName() != null) {
            return ri.getName();
        }
        return String.valueOf(resId);
    }

    /**
     * Resolves the widget name from config or metadata.
     */
    private static String resolveWidgetName(MetricVizWidgetConfig config, MetricSeriesResponse engineResponse) {
        if (config.getDisplayName() != null && !config.getDisplayName().isEmpty()) {
            return config.getDisplayName();
        }
        // Fallback to first metric name from metadata
        SeriesMetadata meta = engineResponse.getMetadata();
        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo first = meta.getMetrics().get(0);
            if (first != null && first.getDisplayName() != null) {
                return first.getDisplayName();
            }
            if (first != null && first.getName() != null) {
                return first.getName();
            }
        }
        return "Widget";
    }

    // ---------------------------------------------------------------------------
    //  Helpers
    // ---------------------------------------------------------------------------

    private static MetricInfo findMetricInfo(SeriesMetadata meta, long metricId) {
        // Metric and resource IDs are compared as primitives. A null metadata or list simply means
        // "not found".
        if (meta == null || meta.getMetrics() == null) {
            return null;
        }
        for (MetricInfo mi : meta.getMetrics()) {
            if (mi.getMetricId() == metricId) {
                return mi;
            }
        }
        return null;
    }

    private static ResourceInfo findResourceInfo(SeriesMetadata meta, long resourceId) {
        if (meta == null || meta.getResources() == null) {
            return null;
        }
        for (ResourceInfo ri : meta.getResources()) {
            if (ri.getResourceId() == resourceId) {
                return ri;
            }
        }
        return null;
    }

    /**
     * Builds the metaInfo map containing metric ID, name, display name and unit info.
     */
    private static Map<String, Object> buildMetricsMeta(SeriesMetadata meta) {
        Map<String, Object> metaMap = new HashMap<>();
        List<Map<String, Object>> metricsList = new ArrayList<>();
        if (meta != null && meta.getMetrics() != null) {
            for (MetricInfo mi : meta.getMetrics()) {
                Map<String, Object> metricEntry = new HashMap<>();
                metricEntry.put("metricId", mi.getMetricId());
                metricEntry.put("name", mi.getName());
                metricEntry.put("displayName", mi.getDisplayName());
                metricEntry.put("unit", mi.getUnit());
                metricsList.add(metricEntry);
            }
        }
        metaMap.put("metrics", metricsList);
        return metaMap;
    }

    /**
     * Converts a list of engine DataPoints to {@code List<double[]>} of size 2: [timestamp, value].
     * This format is used internally for time-series chart data.
     */
    private static List<double[]> toDoubleArrayPoints(List<DataPoint> points) {
        if (points == null || points.isEmpty()) {
            return new ArrayList<>();
        }
        List<double[]> result = new ArrayList<>(points.size());
        for (DataPoint dp : points) {
            // DataPoint timestamps are carried as doubles here and cast back to long in the pivot.
            // This is exact only while the epoch values stay below 2^53.
            result.add(new double[]{dp.getTimestamp(), dp.getValue()});
        }
        return result;
    }

    /**
     * Rounds a double to two decimal places.
     */
    private static double roundTwo(double value) {
        // This is half-up rounding at two decimals. For example, 2.345 gives 2.35, but
        // floating-point representation can make 1.005 give 1.0.
        return Math.round(value * 100.0) / 100.0;
    }

    private static int resolvePercentile(MetricVizWidgetConfig config) {
        int percentile = config.getPercentile();
        // A stored percentile of 0 or less falls back to 95.
        return percentile > 0 ? percentile : DEFAULT_PERCENTILE;
    }

    private static void persistAdditionalOptions(int widgetId, MetricVizWidgetConfig config) {
        try {
            HashMap<String, Object> widgetConfigMap = new HashMap<>();
            // The resolved percentile is stored, so an unset value is saved as 95.
            widgetConfigMap.put("percentile", resolvePercentile(config));
            widgetConfigMap.put("displayNameAutoGenerated", config.isDisplayNameAutoGenerated());
            String json = DashboardUtil.setWidgetConfigValues(widgetConfigMap);
            WidgetDAO.updateWidgetUtilColumn4(widgetId, json);
        } catch (Exception e) {
            AMLog.debug("persistAdditionalOptions::Failed for widget " + widgetId + ": " + e.getMessage());
        }
    }

    private static void readAdditionalOptions(int widgetId, MetricVizWidgetConfig config) {
        try {
            String utilColumn4 = WidgetDAO.readWidgetUtilColumn4(widgetId);
            HashMap<String, Object> configMap = DashboardUtil.getWidgetConfigValues(utilColumn4, "5");
            if (configMap.containsKey("percentile")) {
                // This cast assumes the stored percentile was parsed as an Integer. Any other type
                // throws, and the catch block below defaults to 95.
                config.setPercentile((Integer) configMap.get("percentile"));
            } else {
                config.setPercentile(DEFAULT_PERCENTILE); // default when not stored
            }
            if (configMap.containsKey("displayNameAutoGenerated")) {
                config.setDisplayNameAutoGenerated((Boolean) configMap.get("displayNameAutoGenerated"));
            }
        } catch (Exception e) {
            AMLog.debug("readAdditionalOptions::Failed for widget " + widgetId + ", defaulting to " + DEFAULT_PERCENTILE + ": " + e.getMessage());
            config.setPercentile(DEFAULT_PERCENTILE);
        }
    }

    // ---------------------------------------------------------------------------
    //  Threshold Configuration Management
    // ---------------------------------------------------------------------------

    /**
     * Persists the threshold configuration.
     * Inserts only if threshold config is present. Skipped if not present.
     */
    private static void persistThresholdConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException {
        // This runs after the builder config has been inserted. An invalid threshold therefore
        // fails the save with the rest already persisted.
        if (!config.getThresholdConfig().hasThresholdConfig()) {
            return; // No threshold configured
        }
        validateThresholdConfig(config);
        try {
            WidgetDAO.insertThresholdConfig(widgetId, config.getThresholdConfig());
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "insertThresholdConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()),
                    e);
        }
    }

    /**
     * Upserts or deletes the threshold configuration on edit.
     * - If threshold config present: UPSERT (insert or update)
     * - If threshold config absent: DELETE (remove existing threshold)
     */
    private static void upsertThresholdConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException {
        if (config.getThresholdConfig().hasThresholdConfig()) {
            validateThresholdConfig(config);
            try {
                // The existence check and the write are separate statements, not a single atomic
                // upsert.
                if (WidgetDAO.hasThresholdConfig(widgetId)) {
                    WidgetDAO.updateThresholdConfig(widgetId, config.getThresholdConfig());
                } else {
                    WidgetDAO.insertThresholdConfig(widgetId, config.getThresholdConfig());
                }
            } catch (Exception e) {
                throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("operation", "upsertThresholdConfig")
                        .setInfo("widgetId", widgetId)
                        .setInfo("reason", e.getMessage()),
                        e);
            }
        } else {
            // Threshold removed from config — delete existing record
            WidgetDAO.deleteThresholdConfig(widgetId);
        }
    }

    /**
     * Validates threshold configuration consistency.
     *
     * Validation rules:
     * 1. Both criticalOperator and criticalValue must be present together
     * 2. Both warningOperator and warningValue must be present together
     * 3. Numeric values must be finite (not NaN or Infinity)
     * 4. Threshold hierarchy: For breachesThreshold() logic (value >= operator_threshold or value <= operator_threshold):
     *    - When both use same operator ("ge" or "le"):
     *      • "ge" operator: critical value should be >= warning value (both detectable in ascending order)
     *      • "le" operator: critical value should be <= warning value (both detectable in descending order)
     *
     * @throws WidgetException if validation fails
     */
    private static void validateThresholdConfig(MetricVizWidgetConfig config) {
        String critOp = config.getThresholdConfig().getCriticalOperator();
        Double critVal = config.getThresholdConfig().getCriticalValue();
        String warnOp = config.getThresholdConfig().getWarningOperator();
        Double warnVal = config.getThresholdConfig().getWarningValue();

        // Validation 1: Both critical fields must be provided together or both absent
        if (SecurityUtil.isValid(critOp) != (critVal != null)) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "criticalOperator/criticalValue")
                    .setInfo("reason", "criticalOperator and criticalValue must both be provided or both absent"));
        }

        // Validation 2: Both warning fields must be provided together or both absent
        if (SecurityUtil.isValid(warnOp) != (warnVal != null)) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "warningOperator/warningValue")
                    .setInfo("reason", "warningOperator and warningValue must both be provided or both absent"));
        }

        // Validation 3: Numeric values must be finite
        if (critVal != null && (!Double.isFinite(critVal))) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "criticalValue")
                    .setInfo("reason", "criticalValue must be a finite number"));
        }
        if (warnVal != null && (!Double.isFinite(warnVal))) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "warningValue")
                    .setInfo("reason", "warningValue must be a finite number"));
        }

        // Validation 4: Threshold hierarchy
        // For breaches logic: value >= threshold (for "ge") or value <= threshold (for "le")
        // When both use same operator, ensure critical range includes what warning range includes
        if (SecurityUtil.isValid(critOp) && SecurityUtil.isValid(warnOp) && critVal != null && warnVal != null) {
            // The ordering is checked only when both sides use the same operator. Mixed operators
            // such as critical "ge" with warning "le" are accepted with any values.
            if (critOp.equals(warnOp)) {
                // "ge": critical >= warning ensures critical range subsumes warning range in ascending value scale
                // e.g., warn ge 70, critical ge 75 → critical (>= 75) ⊆ warning (>= 70)
                if ("ge".equals(critOp) && critVal < warnVal) {
                    throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                            .setInfo("className", "MetricVizWidget")
                            .setInfo("field", "criticalValue")
                            .setInfo("reason", "For ge operator: criticalValue must be >= warningValue"));
                }
                // "le": critical <= warning ensures critical range subsumes warning range in descending value scale
                // e.g., warn le 20, critical le 10 → critical (<= 10) ⊆ warning (<= 20)
                if ("le".equals(critOp) && critVal > warnVal) {
                    throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE)
                            .setInfo("className", "MetricVizWidget")
                            .setInfo("field", "criticalValue")
                            .setInfo("reason", "For le operator: criticalValue must be <= warningValue"));
                }
            }
        }
    }

    /**
     * Evaluates metric value against threshold configuration.
     * Returns "CRITICAL", "WARNING", or "NORMAL" based on threshold rules.
     *
     * Evaluation order: CRITICAL first, then WARNING, then NORMAL
     *
     * @param metricValue The metric value to evaluate
     * @param config      The widget config containing threshold settings
     * @return "CRITICAL", "WARNING", or "NORMAL"
     */
    private static String evaluateThresholdStatus(double metricValue, MetricVizWidgetConfig config) {
        // Check critical first (higher severity)
        if (SecurityUtil.isValid(config.getThresholdConfig().getCriticalOperator())
                && config.getThresholdConfig().getCriticalValue() != null) {
            if (breachesThreshold(metricValue, config.getThresholdConfig().getCriticalOperator(), config.getThresholdConfig().getCriticalValue())) {
                return "CRITICAL";
            }
        }

        // Then check warning
        if (SecurityUtil.isValid(config.getThresholdConfig().getWarningOperator())
                && config.getThresholdConfig().getWarningValue() != null) {
            if (breachesThreshold(metricValue, config.getThresholdConfig().getWarningOperator(), config.getThresholdConfig().getWarningValue())) {
                return "WARNING";
            }
        }

        return "NORMAL";
    }

    /**
     * Checks if metric value breaches a threshold condition.
     *
     * @param value     The metric value
     * @param operator  "ge" (greater-or-equal) or "le" (less-or-equal)
     * @param threshold The threshold value to compare against
     * @return true if condition is breached, false otherwise
     */
    private static boolean breachesThreshold(double value, String operator, double threshold) {
        if ("ge".equals(operator)) {
            return value >= threshold;
        } else if ("le".equals(operator)) {
            return value <= threshold;
        }
        // Any operator other than "ge" or "le" never breaches, so such a threshold always
        // evaluates to NORMAL.
        return false; // Unknown operator
    }
}
