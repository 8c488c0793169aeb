package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for AWS GuardDuty monitoring.
 *
 * Reports one finding category (taken from the monitor properties) off a single per-account
 * collection sweep. The sweep holds only aggregates (GroupBy counts per finding type), not finding
 * records, and is cached per JVM, keyed by AWS account, for the monitor's poll interval so that
 * several resources of the same account share one sweep.
 */
public class GuardDutyUtil {

	private static final String LOG_PREFIX = "GuardDutyUtil";

	private static final String RESOURCE_ID_PROP = "resourceid";
	private static final String ACCOUNT_ID_PROP = "AwsAccountId";
	private static final String ACCESS_KEY_PROP = "accessKey";
	private static final String POLL_INTERVAL_MIN_PROP = "pollintervalinmin";

	// Global config keys: the action-type drill-down cap and the opt-in archived-findings collection (default off).
	private static final String DRILLDOWN_CAP_KEY = "am.aws.guardduty.drilldown.cap";
	private static final int DEFAULT_DRILLDOWN_CAP = 200;
	private static final String COLLECT_ARCHIVED_KEY = "am.aws.guardduty.collect.archived";

	// Fallback per-JVM sweep-cache TTL when the poll interval can't be read (ms). 15 minutes.
	private static final long DEFAULT_POLL_INTERVAL_MS = 15L * 60L * 1000L;

	// GuardDuty detector response field names
	private static final String DET_STATUS = "status";
	private static final String DET_PUBLISH_FREQ = "findingPublishingFrequency";
	private static final String DET_FEATURES = "features";
	private static final String DET_DATASOURCES = "dataSources";
	private static final String FEATURE_NAME = "name";
	private static final String FEATURE_STATUS = "status";
	private static final String STATUS_ENABLED = "ENABLED";

	// GuardDuty finding field names (GroupBy item keys + criterion keys)
	private static final String ITEM_SEVERITY = "severity";
	private static final String ITEM_RESOURCE_TYPE = "resourceType";
	private static final String FINDING_SERVICE = "service";
	private static final String SERVICE_ACTION = "action";
	private static final String ACTION_TYPE = "actionType";
	private static final String CRITERION_TYPE = "type";
	private static final String CRITERION_ARCHIVED = "service.archived";

	// Tabular table names
	private static final String TBL_REGION = "RegionBreakdown";
	private static final String TBL_RESOURCE = "ResourceTypeBreakdown";
	private static final String TBL_ACTION = "ActionTypeBreakdown";
	private static final String TBL_DETECTOR = "DetectorConfig";

	private static final String NO_DATA = "-";

	// Row-level availability flag set on the emitted breakdown rows.
	private static final String CUSTOM_ROW_AVAILABILITY = "custom_row_availability";

	/** Per-JVM sweep cache, keyed by AWS account. */
	private static final Map<String, AccountSweep> ACCOUNT_SWEEP_CACHE = new ConcurrentHashMap<>();

	private static final Map<String, Object> ACCOUNT_LOCKS = new ConcurrentHashMap<>();

	private final Map<String, String> configMetrics;
	private final Map<String, String> cwMetrics;
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	private final Map<String, Set<String>> tableHeaders;
	private final ErrorBuilder errorBuilder;
	private final Properties monitorProps;
	private long resourceID;

	public GuardDutyUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics,
			Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders,
			ErrorBuilder errorBuilder, Properties monitorProps) {
		this.configMetrics = configMetrics;
		this.cwMetrics = cwMetrics;
		this.tabularMetrics = tabularMetrics;
		this.tableHeaders = tableHeaders;
		this.errorBuilder = errorBuilder;
		this.monitorProps = monitorProps;
	}

	public String callMain() {
		try {
			// Long.parseLong also throws NumberFormatException for a null property, so a missing
			// resource id exits here without writing anything.
			this.resourceID = Long.parseLong(monitorProps.getProperty(RESOURCE_ID_PROP));
		} catch (NumberFormatException e) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Invalid resourceID::" + e.getMessage());
			return null;
		}

		String category = monitorProps.getProperty("AmazonGuardDutyCategory");
		if (StringUtils.isBlank(category)) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::callMain()::Missing category argument.");
			// Without a category, only the scalars are zeroed. No tables are written on this path.
			writeScalars(0, 0, 0, 0, 0);
			return null;
		}

		AccountSweep sweep = getOrBuildSweep();

		// The sweep could not reach GuardDuty at all, as distinct from a true zero-findings result.
		// Report a collection error instead of zeros; a failed sweep is not cached, so the next cycle retries.
		if (sweep.collectionFailed) {
			// Errors out before any metric or table is written. A failed sweep therefore leaves
			// this cycle with no zeros that could be mistaken for real data.
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error", new String[0]);
			AMLog.logCloudMonitorInfo(LOG_PREFIX + "::" + resourceID + "::callMain()::GuardDuty could not be reached for this account; reporting a collection error rather than zero findings.");
			return null;
		}

		// A category the sweep never saw counts as zero findings, not as an error.
		long currentTotal = sweep.categoryTotals.getOrDefault(category, 0L);

		// A genuine zero-finding category is not an error: emit zeros and empty tables.
		long high = 0;
		long medium = 0;
		long low = 0;
		// Severity and the two breakdown tables issue extra API calls on every run, even when the
		// sweep itself comes from the cache.
		if (currentTotal > 0) {
			long[] severity = computeSeverity(sweep, category);
			high = severity[0];
			medium = severity[1];
			low = severity[2];

			// The breakdown tables need further API calls, so they are only fetched when there are findings.
			buildResourceTypeTable(sweep, category);
			buildActionTypeTable(sweep, category);
		} else {
			// Zero current findings: emit empty breakdown tables.
			putEmptyTable(TBL_RESOURCE);
			putEmptyTable(TBL_ACTION);
		}

		writeScalars(currentTotal, high, medium, low, sweep.activeDetectors);

		// The region and detector tables come from the cached sweep alone and are written even
		// when the category has zero findings. The region table then has no rows.
		buildRegionTable(sweep, category);
		buildDetectorConfigTable(sweep);

		return null;
	}

	/** Write the category's scalar counters and the number of active detectors. */
	private void writeScalars(long total, long high, long medium, long low, int activeDetectors) {
		configMetrics.put("TotalFindings", String.valueOf(total));
		configMetrics.put("HighSeverityFindings", String.valueOf(high));
		configMetrics.put("MediumSeverityFindings", String.valueOf(medium));
		configMetrics.put("LowSeverityFindings", String.valueOf(low));
		configMetrics.put("ActiveDetectors", String.valueOf(activeDetectors));
	}

	// ---------------------------------------------------------------- sweep

	private AccountSweep getOrBuildSweep() {
		String accountKey = resolveAccountKey();
		long ttl = pollIntervalMillis();
		AccountSweep cached = ACCOUNT_SWEEP_CACHE.get(accountKey);
		if (isFresh(cached, ttl)) {
			return cached;
		}
		// Double-checked locking per account. Only one thread per account builds a sweep, and
		// threads that were waiting pick up the sweep the builder just cached. Lock objects stay
		// in the map for the life of the JVM, one per account key seen.
		Object lock = ACCOUNT_LOCKS.computeIfAbsent(accountKey, k -> new Object());
		synchronized (lock) {
			// Read the cache again inside the lock, because another thread may have stored a fresh
			// sweep while this one waited.
			cached = ACCOUNT_SWEEP_CACHE.get(accountKey);
			if (isFresh(cached, ttl)) {
				return cached;
			}
			AccountSweep fresh = buildSweep();
			// A sweep that couldn't reach GuardDuty must not be cached: otherwise every category and cycle in
			// this JVM would return the stale failure for the whole poll window instead of retrying the API.
			if (fresh.collectionFailed) {
				AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::getOrBuildSweep()::Sweep failed; not caching it.");
				return fresh;
			}
			ACCOUNT_SWEEP_CACHE.put(accountKey, fresh);
			return fresh;
		}
	}

	private boolean isFresh(AccountSweep sweep, long ttl) {
		// builtAtMs is set when the AccountSweep is constructed, before any API call. So a sweep's
		// age counts from the start of collection, not from its end. With a 15-minute TTL, a sweep
		// built at 10:00 is reused until just before 10:15.
		return sweep != null && (System.currentTimeMillis() - sweep.builtAtMs) < ttl;
	}

	private AccountSweep buildSweep() {
		AccountSweep sweep = new AccountSweep();
		String[] regions = AWSUtil.getInstance().getAccountBasedRegions(monitorProps);
		if (regions == null || regions.length == 0) {
			// No regions could be resolved for the account. Mark the sweep failed so callMain reports a
			// collection error rather than showing zeros.
			AMLog.logCloudMonitorInfo(LOG_PREFIX + "::" + resourceID + "::buildSweep():: No regions resolved for the account; reporting a collection error rather than zero findings.");
			sweep.collectionFailed = true;
			return sweep;
		}
		// A region counts as answered when listDetectors reports success, even if it has no
		// detectors. An exception thrown later for that region does not undo the count.
		int regionsAnswered = 0;
		for (String region : regions) {
			try {
				List<String> detectorIds = new ArrayList<>();
				// Count the regions whose detector listing succeeded, to tell a total failure apart from an
				// account that is genuinely empty.
				if (GuardDutyApiUtil.listDetectors(monitorProps, region, detectorIds)) {
					regionsAnswered++;
				}
				for (String detectorId : detectorIds) {
					// A failure in one detector is logged and skipped, so the other detectors in
					// the region still contribute. Anything it added to the sweep before failing
					// remains.
					try {
						collectDetector(region, detectorId, sweep);
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
								+ "::buildSweep()::detector " + detectorId + " in " + region + " - " + e.getMessage());
					}
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
						+ "::buildSweep()::region " + region + " - " + e.getMessage());
			}
		}
		// Total failure only when not a single region answered; an account that is genuinely empty still
		// answers in its regions, so it stays false and shows a legitimate all-zero result.
		sweep.collectionFailed = regionsAnswered == 0;
		// Partial coverage is only logged. The sweep stays usable and is cached, and its totals
		// omit the silent regions until the next rebuild.
		if (regionsAnswered < regions.length) {
			AMLog.logCloudMonitorInfo(LOG_PREFIX + "::" + resourceID + "::buildSweep():: "
					+ regionsAnswered + " of " + regions.length + " region(s) answered; totals cover the regions that responded.");
		}
		return sweep;
	}

	/**
	 * For one detector: record its configuration, and if enabled, collect a FINDING_TYPE GroupBy
	 * into per-category sums. No per-finding records are held.
	 */
	private void collectDetector(String region, String detectorId, AccountSweep sweep) {
		// Every detector, enabled or not, so the DetectorConfig table reflects the account's full
		// GuardDuty configuration.
		DetectorInfo info = fetchDetectorInfo(region, detectorId);
		sweep.detectors.add(info);
		// Disabled detectors are still listed in the DetectorConfig table, but they add nothing to
		// activeDetectors or to any finding count.
		if (!STATUS_ENABLED.equalsIgnoreCase(info.state)) {
			return;
		}
		sweep.activeDetectors++;

		// Per-category finding-type counts for this detector and region. Aggregated into the category
		// totals and the region table, and the finding types are kept per detector to build the
		// per-category criteria of the severity and breakdown queries.
		JSONObject currentOnly = new JSONObject().put("criterion", new JSONObject().put(CRITERION_ARCHIVED,
				new JSONObject().put("eq", new JSONArray().put("false"))));
		List<JSONObject> findingTypeStats = GuardDutyApiUtil.getFindingsStatisticsGrouped(monitorProps,
				region, detectorId, "FINDING_TYPE", currentOnly);
		for (JSONObject item : findingTypeStats) {
			String findingType = item.optString("findingType", "");
			String category = toCategory(findingType);
			if (StringUtils.isBlank(category)) {
				continue;
			}
			long count = GuardDutyApiUtil.extractCount(item);
			// Counts are summed across detectors and regions. The same category seen in two
			// regions adds up in categoryTotals and also keeps separate per-region entries.
			sweep.categoryTotals.merge(category, count, Long::sum);
			sweep.categoryRegionCounts.computeIfAbsent(category, k -> new LinkedHashMap<>())
					.merge(region, count, Long::sum);
			// Finding types are recorded per detector, because each detector's later criteria may
			// only name types that detector actually reported.
			sweep.categoryDetectorTypes.computeIfAbsent(category, k -> new LinkedHashMap<>())
					.computeIfAbsent(detectorId, k -> new LinkedHashSet<>())
					.add(findingType);
		}

		// Opt-in: a second FINDING_TYPE GroupBy scoped to archived=true gives per-region ARCHIVED
		// totals, so the region-wise table can show archived findings alongside the current ones. It
		// costs one more request per detector/region, so it runs only when enabled - otherwise the
		// archived column is left as the "-" placeholder and this call is skipped.
		if (!collectArchived()) {
			return;
		}
		JSONObject archivedOnly = new JSONObject().put("criterion", new JSONObject().put(CRITERION_ARCHIVED,
				new JSONObject().put("eq", new JSONArray().put("true"))));
		for (JSONObject item : GuardDutyApiUtil.getFindingsStatisticsGrouped(monitorProps, region, detectorId,
				"FINDING_TYPE", archivedOnly)) {
			String category = toCategory(item.optString("findingType", ""));
			if (StringUtils.isNotBlank(category)) {
				sweep.categoryRegionArchivedCounts.computeIfAbsent(category, k -> new LinkedHashMap<>())
						.merge(region, GuardDutyApiUtil.extractCount(item), Long::sum);
			}
		}
	}

	// ---------------------------------------------------------------- detectors

	/**
	 * Fetch one detector's configuration: its state, finding publishing frequency and (as both data
	 * sources and protection plans) the list of enabled features. When the detector can't be read the
	 * fields keep "-" so the DetectorConfig table still lists the detector.
	 */
	private DetectorInfo fetchDetectorInfo(String region, String detectorId) {
		DetectorInfo info = new DetectorInfo();
		info.detectorId = detectorId;
		info.region = region;
		JSONObject detector = GuardDutyApiUtil.getDetector(monitorProps, region, detectorId);
		if (detector != null) {
			info.state = detector.optString(DET_STATUS, NO_DATA);
			// Known API values are turned into readable text. Unknown values pass through
			// unchanged.
			info.publishingFrequency = friendlyFrequency(detector.optString(DET_PUBLISH_FREQ, NO_DATA));
			String features = summariseEnabledFeatures(detector);
			// The same enabled-feature summary feeds both columns: data sources and protection plans.
			info.dataSources = features;
			info.protectionPlans = features;
		}
		return info;
	}

	// ---------------------------------------------------------------- severity

	/**
	 * Count the category's findings by severity bucket (HIGH/MEDIUM/LOW), grouping only this
	 * category's non-archived finding types per detector. What counts as HIGH/MEDIUM/LOW is decided
	 * by severityBucket().
	 */
	private long[] computeSeverity(AccountSweep sweep, String category) {
		long high = 0;
		long medium = 0;
		long low = 0;
		for (DetectorInfo det : sweep.enabledDetectors()) {
			JSONObject criteria = categoryCriteria(sweep, category, det.detectorId, false);
			if (criteria == null) {
				continue; // this category has no finding types under this detector
			}
			List<JSONObject> stats = GuardDutyApiUtil.getFindingsStatisticsGrouped(monitorProps, det.region,
					det.detectorId, "SEVERITY", criteria);
			for (JSONObject item : stats) {
				long count = GuardDutyApiUtil.extractCount(item);
				// Every item lands in exactly one bucket. Anything severityBucket does not call
				// HIGH or MEDIUM is added to low, so high + medium + low equals the sum of the
				// item counts.
				switch (severityBucket(item.opt(ITEM_SEVERITY))) {
					case "HIGH" -> high += count;
					case "MEDIUM" -> medium += count;
					default -> low += count;
				}
			}
		}
		return new long[] { high, medium, low };
	}

	// ---------------------------------------------------------------- tables

	/**
	 * ResourceTypeBreakdown - one row per resource type. Reads AWS-computed per-resource counts
	 * rather than counting findings locally, so the counts don't depend on the drill-down cap.
	 */
	private void buildResourceTypeTable(AccountSweep sweep, String category) {
		boolean collectArchived = collectArchived();
		Map<String, long[]> byType = new LinkedHashMap<>();
		for (DetectorInfo det : sweep.enabledDetectors()) {
			accumulateResourceCounts(sweep, det, category, false, byType);
			if (collectArchived) {
				accumulateResourceCounts(sweep, det, category, true, byType);
			}
		}

		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		int idx = 0;
		for (Map.Entry<String, long[]> e : byType.entrySet()) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ResourceType", e.getKey());
			row.put("ResourceCurrentFindings", String.valueOf(e.getValue()[0]));
			// Archived findings are collected only when enabled, so "-" flags the column as not collected
			// - disambiguating a true zero (collected, genuinely none) from an absent value.
			row.put("ResourceArchivedFindings", collectArchived ? String.valueOf(e.getValue()[1]) : NO_DATA);
			row.put(CUSTOM_ROW_AVAILABILITY, "1");
			rows.put(String.valueOf(idx++), row);
		}
		putTable(TBL_RESOURCE, rows, "ResourceType", "ResourceCurrentFindings", "ResourceArchivedFindings", CUSTOM_ROW_AVAILABILITY);
	}

	/**
	 * One RESOURCE-grouped GroupBy per detector for the category's `type` criterion of the given
	 * archived flavor, folding the per-resourceType counts into {@code byType}; slot 0 holds current
	 * and slot 1 archived counts.
	 */
	private void accumulateResourceCounts(AccountSweep sweep, DetectorInfo det, String category, boolean archived,
			Map<String, long[]> byType) {
		JSONObject criteria = categoryCriteria(sweep, category, det.detectorId, archived);
		if (criteria == null) {
			return;
		}
		List<JSONObject> stats = GuardDutyApiUtil.getFindingsStatisticsGrouped(monitorProps, det.region,
				det.detectorId, "RESOURCE", criteria);
		for (JSONObject item : stats) {
			String resourceType = item.optString(ITEM_RESOURCE_TYPE, "");
			if (StringUtils.isBlank(resourceType)) {
				continue;
			}
			long count = GuardDutyApiUtil.extractCount(item);
			long[] slot = byType.computeIfAbsent(resourceType, k -> new long[2]);
			// Slot 0 collects current counts and slot 1 archived counts. Both flavours for the
			// same resource type fold into one row.
			slot[archived ? 1 : 0] += count;
		}
	}

	/**
	 * ActionTypeBreakdown - one row per GuardDuty action type. Counts are derived locally from a
	 * drill-down of finding records, bounded per detector by the drill-down cap.
	 */
	private void buildActionTypeTable(AccountSweep sweep, String category) {
		boolean collectArchived = collectArchived();
		int cap = drillDownCap();
		Map<String, long[]> byAction = new LinkedHashMap<>();
		for (DetectorInfo det : sweep.enabledDetectors()) {
			accumulateActionCounts(sweep, det, category, false, cap, byAction);
			if (collectArchived) {
				accumulateActionCounts(sweep, det, category, true, cap, byAction);
			}
		}

		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		int idx = 0;
		for (Map.Entry<String, long[]> e : byAction.entrySet()) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ActionType", e.getKey());
			row.put("ActionCurrentFindings", String.valueOf(e.getValue()[0]));
			// Archived findings are collected only when enabled, so "-" flags the column as not collected
			// - disambiguating a true zero (collected, genuinely none) from an absent value.
			row.put("ActionArchivedFindings", collectArchived ? String.valueOf(e.getValue()[1]) : NO_DATA);
			row.put(CUSTOM_ROW_AVAILABILITY, "1");
			rows.put(String.valueOf(idx++), row);
		}
		putTable(TBL_ACTION, rows, "ActionType", "ActionCurrentFindings", "ActionArchivedFindings", CUSTOM_ROW_AVAILABILITY);
	}

	/** Bounded GetFindings drill-down for one archived flavor, folding actionType counts into byAction. */
	private void accumulateActionCounts(AccountSweep sweep, DetectorInfo det, String category, boolean archived,
			int cap, Map<String, long[]> byAction) {
		JSONObject criteria = categoryCriteria(sweep, category, det.detectorId, archived);
		if (criteria == null) {
			return;
		}
		// The cap bounds finding ids per detector and per flavour. With cap 200, two detectors and
		// archived collection on, up to 800 findings are fetched. Action counts are therefore a
		// sample when a detector has more findings than the cap.
		List<String> findingIds = GuardDutyApiUtil.listFindingIds(monitorProps, det.region,
				det.detectorId, criteria, cap);
		List<JSONObject> findings = GuardDutyApiUtil.getFindings(monitorProps, det.region,
				det.detectorId, findingIds);
		for (JSONObject finding : findings) {
			String action = extractActionType(finding);
			// Findings without service.action.actionType are counted under the "-" row instead of
			// being dropped, so row sums still equal the number of findings fetched.
			byAction.computeIfAbsent(StringUtils.isBlank(action) ? NO_DATA : action, k -> new long[2])[archived ? 1 : 0]++;
		}
	}

	/** RegionBreakdown - the category's findings per region, summed across detectors. The archived
	 * counts come from the sweep's archived FINDING_TYPE sums; when archived collection is off the
	 * archived column shows "-".
	 */
	private void buildRegionTable(AccountSweep sweep, String category) {
		// A category with no findings yields an empty region table. Archived counts exist only for
		// regions that also have current findings of this category.
		Map<String, Long> perRegion = sweep.categoryRegionCounts.getOrDefault(category, new LinkedHashMap<>());
		Map<String, Long> perRegionArchived = sweep.categoryRegionArchivedCounts.getOrDefault(category, new LinkedHashMap<>());
		// Archived findings are collected only when enabled, so "-" flags the column as not collected -
		// disambiguating a true zero (collected, genuinely none) from an absent value.
		boolean collectArchived = collectArchived();

		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		int idx = 0;
		for (Map.Entry<String, Long> e : perRegion.entrySet()) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("FindingRegion", e.getKey());
			row.put("RegionCurrentFindings", String.valueOf(e.getValue()));
			row.put("RegionArchivedFindings", collectArchived
					? String.valueOf(perRegionArchived.getOrDefault(e.getKey(), 0L)) : NO_DATA);
			row.put(CUSTOM_ROW_AVAILABILITY, "1");
			rows.put(String.valueOf(idx++), row);
		}
		putTable(TBL_REGION, rows, "FindingRegion", "RegionCurrentFindings", "RegionArchivedFindings", CUSTOM_ROW_AVAILABILITY);
	}

	/** DetectorConfig - one row per detector: its state, finding publishing frequency, and the data
	 * sources / protection plans that are enabled.
	 */
	private void buildDetectorConfigTable(AccountSweep sweep) {
		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		int idx = 0;
		for (DetectorInfo det : sweep.detectors) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("DetectorId", det.detectorId);
			row.put("DetectorRegion", det.region);
			row.put("DetectorState", StringUtils.defaultIfBlank(det.state, NO_DATA));
			row.put("FindingPublishingFrequency", StringUtils.defaultIfBlank(det.publishingFrequency, NO_DATA));
			row.put("DataSources", StringUtils.defaultIfBlank(det.dataSources, NO_DATA));
			row.put("ProtectionPlans", StringUtils.defaultIfBlank(det.protectionPlans, NO_DATA));
			rows.put(String.valueOf(idx++), row);
		}
		tabularMetrics.put(TBL_DETECTOR, rows);
		tableHeaders.put(TBL_DETECTOR, new LinkedHashSet<>(Arrays.asList("DetectorId", "DetectorRegion", "DetectorState",
				"FindingPublishingFrequency", "DataSources", "ProtectionPlans")));
	}

	private void putTable(String tableName, Map<String, Map<String, String>> rows, String... columns) {
		tabularMetrics.put(tableName, rows);
		tableHeaders.put(tableName, new LinkedHashSet<>(Arrays.asList(columns)));
	}

	/**
	 * Only the rows are replaced here. Headers for the table are not touched.
	 */
	private void putEmptyTable(String tableName) {
		tabularMetrics.put(tableName, new LinkedHashMap<>());
	}

	// ---------------------------------------------------------------- helpers

	/** Build a GetFindings/GroupBy criteria JSONObject for one category's finding types under a detector. */
	private JSONObject categoryCriteria(AccountSweep sweep, String category, String detectorId, boolean archived) {
		// A category or detector absent from the sweep yields null. Callers skip that detector
		// rather than send a query with an empty type list.
		Set<String> types = sweep.categoryDetectorTypes.getOrDefault(category, new LinkedHashMap<>())
				.get(detectorId);
		if (types == null || types.isEmpty()) {
			return null;
		}
		JSONArray typeValues = new JSONArray();
		for (String type : types) {
			typeValues.put(type);
		}
		JSONObject criterion = new JSONObject();
		criterion.put(CRITERION_TYPE, new JSONObject().put("eq", typeValues));
		// The archived flag is sent as the string "true" or "false" in an eq list. Each call
		// therefore asks for exactly one flavour, current or archived, never both.
		criterion.put(CRITERION_ARCHIVED, new JSONObject().put("eq", new JSONArray().put(String.valueOf(archived))));
		return new JSONObject().put("criterion", criterion);
	}

	private String extractActionType(JSONObject finding) {
		JSONObject service = finding.optJSONObject(FINDING_SERVICE);
		JSONObject action = service != null ? service.optJSONObject(SERVICE_ACTION) : null;
		return action != null ? action.optString(ACTION_TYPE, "") : "";
	}

	/**
	 * Buckets a raw GuardDuty SEVERITY value into exactly one of HIGH / MEDIUM / LOW. A label
	 * ("Low"/"Medium"/"High") is upper-cased; a numeric score is bucketed as High >= 7.0,
	 * Medium >= 4.0, otherwise Low. A null, blank, or unparseable severity is treated as LOW
	 * instead of throwing.
	 */
	private String severityBucket(Object severity) {
		if (severity == null) {
			return "LOW";
		}
		String s = severity.toString().trim();
		if (s.equalsIgnoreCase("High") || s.equalsIgnoreCase("Medium") || s.equalsIgnoreCase("Low")) {
			// Labels are returned upper-cased, so "high" and "High" both match the HIGH case in
			// computeSeverity.
			return s.toUpperCase();
		}
		try {
			double value = Double.parseDouble(s);
			// Numeric scores: 8.0 gives HIGH, 7.0 gives HIGH, 5.5 gives MEDIUM, 4.0 gives MEDIUM
			// and 3.9 gives LOW. Negative and very large values fall into LOW and HIGH
			// respectively.
			if (value >= 7.0) {
				return "HIGH";
			} else if (value >= 4.0) {
				return "MEDIUM";
			}
			return "LOW";
		} catch (NumberFormatException e) {
			return "LOW";
		}
	}

	private String friendlyFrequency(String apiValue) {
		if (StringUtils.isBlank(apiValue)) {
			return NO_DATA;
		}
		return switch (apiValue) {
			case "FIFTEEN_MINUTES" -> "15 minutes";
			case "ONE_HOUR" -> "1 hour";
			case "SIX_HOURS" -> "6 hours";
			default -> apiValue;
		};
	}

	/**
	 * Comma-separated names of the detector's enabled features, read from the "features" array or,
	 * when absent, from the "dataSources" object; "-" when none are enabled.
	 */
	private String summariseEnabledFeatures(JSONObject detector) {
		Set<String> enabled = new LinkedHashSet<>();
		// The features array takes precedence. dataSources is read only when features is missing
		// entirely, not when it is present but empty.
		JSONArray features = detector.optJSONArray(DET_FEATURES);
		if (features != null) {
			for (int i = 0; i < features.length(); i++) {
				JSONObject feature = features.optJSONObject(i);
				if (feature != null && STATUS_ENABLED.equalsIgnoreCase(feature.optString(FEATURE_STATUS, ""))) {
					enabled.add(feature.optString(FEATURE_NAME, ""));
				}
			}
		} else {
			JSONObject dataSources = detector.optJSONObject(DET_DATASOURCES);
			if (dataSources != null) {
				for (String key : dataSources.keySet()) {
					JSONObject ds = dataSources.optJSONObject(key);
					if (ds != null && STATUS_ENABLED.equalsIgnoreCase(ds.optString(FEATURE_STATUS, ""))) {
						enabled.add(key);
					}
				}
			}
		}
		// Features without a name were added as ""; removing it stops a blank entry in the joined
		// list.
		enabled.remove("");
		return enabled.isEmpty() ? NO_DATA : String.join(", ", enabled);
	}

	private String toCategory(String findingType) {
		if (StringUtils.isBlank(findingType)) {
			return "";
		}
		int idx = findingType.indexOf(':');
		// The category is the finding type up to the first colon, so
		// "Recon:EC2/PortProbeUnprotectedPort" maps to "Recon". A type with no colon, or with a
		// colon at index 0, is used whole as its own category.
		return idx > 0 ? findingType.substring(0, idx) : findingType;
	}

	private String resolveAccountKey() {
		String accountId = monitorProps.getProperty(ACCOUNT_ID_PROP);
		if (StringUtils.isNotBlank(accountId)) {
			return accountId;
		}
		// Fallback order is account id, then access key, then the literal "default". All monitors
		// that lack both properties share one cache entry and one lock.
		return StringUtils.defaultIfBlank(monitorProps.getProperty(ACCESS_KEY_PROP), "default");
	}

	private long pollIntervalMillis() {
		try {
			String minutes = monitorProps.getProperty(POLL_INTERVAL_MIN_PROP);
			// Equivalent to isBlank: a missing or whitespace-only property uses the default TTL.
			if (!StringUtils.isNotBlank(minutes)) {
				return DEFAULT_POLL_INTERVAL_MS;
			}
			// Minutes to milliseconds, for example 5 gives 300000. Zero or a negative value falls
			// back to the 15-minute default, and so does a non-numeric value, through the catch
			// below.
			long ms = Long.parseLong(minutes.trim()) * 60L * 1000L;
			return ms > 0 ? ms : DEFAULT_POLL_INTERVAL_MS;
		} catch (NumberFormatException e) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::pollIntervalMillis()::" + e.getMessage());
			return DEFAULT_POLL_INTERVAL_MS;
		}
	}

	private int drillDownCap() {
		try {
			int cap = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(DRILLDOWN_CAP_KEY,
					String.valueOf(DEFAULT_DRILLDOWN_CAP)).trim());
			// A non-positive or unparsable cap falls back to 200.
			return cap > 0 ? cap : DEFAULT_DRILLDOWN_CAP;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::drillDownCap()::" + e.getMessage());
			return DEFAULT_DRILLDOWN_CAP;
		}
	}

	/**
	 * Whether to collect archived findings. Read from the global config with a default of
	 * {@code "false"}; only the value {@code "true"} (case-insensitive) turns it on. Current findings
	 * are always collected.
	 */
	private boolean collectArchived() {
		try {
			// Any value other than "true", ignoring case and surrounding spaces, leaves archived
			// collection off. A config read failure also leaves it off.
			return "true".equalsIgnoreCase(DBUtil
					.getGlobalConfigOrUpdateDefaultValueToCache(COLLECT_ARCHIVED_KEY, "false")
					.trim());
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::collectArchived()::" + e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- inner types

	/**
	 * Account-scoped, per-JVM snapshot of one GuardDuty sweep. No per-resource fields and no raw
	 * findings - only small counts and detector configuration.
	 */
	private static final class AccountSweep {
		/**
		 * Used only for the TTL check in isFresh.
		 */
		final long builtAtMs = System.currentTimeMillis();
		/** category -> total non-archived findings (sum of that category's finding-type counts) */
		final Map<String, Long> categoryTotals = new LinkedHashMap<>();
		/** category -> region -> finding count */
		final Map<String, Map<String, Long>> categoryRegionCounts = new LinkedHashMap<>();
		/** category -> region -> ARCHIVED finding count (per-region archived FINDING_TYPE sums) */
		final Map<String, Map<String, Long>> categoryRegionArchivedCounts = new LinkedHashMap<>();
		/** category -> detectorId -> set of that category's finding-type names for the detector */
		final Map<String, Map<String, Set<String>>> categoryDetectorTypes = new LinkedHashMap<>();
		/** all detectors across all regions, enabled and disabled */
		final List<DetectorInfo> detectors = new ArrayList<>();
		/**
		 * Counts only detectors whose state is ENABLED, and is incremented once per detector
		 * during the sweep.
		 */
		int activeDetectors = 0;
		/** true when GuardDuty could not be reached at all; distinct from a genuine zero-findings account */
		boolean collectionFailed = false;

		List<DetectorInfo> enabledDetectors() {
			List<DetectorInfo> enabled = new ArrayList<>();
			for (DetectorInfo det : detectors) {
				// Uses the same case-insensitive ENABLED test as collectDetector, so the set of
				// detectors queried later matches those counted during the sweep. The list is
				// rebuilt on every call.
				if (STATUS_ENABLED.equalsIgnoreCase(det.state)) {
					enabled.add(det);
				}
			}
			return enabled;
		}
	}

	/** A detector's configuration. Defaults of "-" keep every column populated. */
	private static final class DetectorInfo {
		String detectorId;
		String region;
		String state = NO_DATA;
		String publishingFrequency = NO_DATA;
		String dataSources = NO_DATA;
		String protectionPlans = NO_DATA;
	}
}
