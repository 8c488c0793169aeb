/*
 * Gathers Amazon Inspector finding counts and top-resource rankings for one monitored account and
 * writes them into maps the caller owns. callMain reads the resource id and finding type from the
 * monitor properties and resolves the account's regions. It then runs collectAggregatesAndRegions,
 * which fills the summary totals and the RegionDetails table. Only when the CriticalResources
 * component is enabled does it go on to build, for each resource type of the finding type, a
 * per-region split table and a pooled top-resource table. Every collector reads resourceID and
 * findingType, so callMain must set them before any other method runs.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.AmazonInspectorConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one collection run: the output maps are passed in, filled in place, and
 * nothing is returned.
 */
public class AmazonInspectorUtil {

    private static final String LOG_PREFIX = "AmazonInspectorUtil";

    /** Number of resources shown in each top-resource table. */
    private static final int TOP_N = 10;

    /** Caps the finding fetch per region x resource type; hitting the cap is logged. */
    private static final int FINDINGS_CAP_PER_REGION = 200;

    // ---- Inspector response fields read by the collector ----
    private static final String AGG_SEVERITY_COUNTS = "severityCounts";
    /**
     * Keys read from each aggregation object; a missing key counts as zero, so a partial response
     * lowers totals rather than failing.
     */
    private static final String AGG_ALL = "all";
    private static final String AGG_CRITICAL = "critical";
    private static final String AGG_HIGH = "high";
    private static final String AGG_MEDIUM = "medium";
    private static final String AGG_EXPLOIT_AVAILABLE_COUNT = "exploitAvailableCount";
    private static final String AGG_FIX_AVAILABLE_COUNT = "fixAvailableCount";
    private static final String AGG_ACCOUNT_ID = "accountId";

    /**
     * Keys read from each finding by ResourceRollup.merge when a resource is ranked.
     */
    private static final String FND_INSPECTOR_SCORE = "inspectorScore";
    private static final String FND_SEVERITY = "severity";
    private static final String FND_EXPLOIT_AVAILABLE = "exploitAvailable";
    private static final String FND_FIX_AVAILABLE = "fixAvailable";
    private static final String FND_RESOURCES = "resources";

    /**
     * The resource id is the pooling key, so findings on the same id in different regions merge
     * into one rollup.
     */
    private static final String RES_ID = "id";
    private static final String RES_REGION = "region";
    private static final String RES_DETAILS = "details";

    /**
     * Keys of the nested object under a resource's details that readDetails picks from, one per
     * resource type.
     */
    private static final String DET_EC2 = "awsEc2Instance";
    private static final String DET_ECR = "awsEcrContainerImage";
    private static final String DET_LAMBDA = "awsLambdaFunction";
    private static final String DET_CODEREPO = "codeRepository";

    /** Resource-detail fields shown in the top-resource tables. */
    private static final String EC2_VPC_ID = "vpcId";
    private static final String ECR_REPOSITORY_NAME = "repositoryName";
    private static final String ECR_IMAGE_TAGS = "imageTags";
    private static final String LAMBDA_FUNCTION_NAME = "functionName";
    private static final String LAMBDA_RUNTIME = "runtime";
    private static final String CODEREPO_PROJECT_NAME = "projectName";
    private static final String CODEREPO_PROVIDER_TYPE = "providerType";

    /**
     * Display values written by toRow for the exploit and fix columns.
     */
    private static final String YES = "Yes";
    private static final String NO = "No";
    private static final String API_YES = "YES"; // value of exploitAvailable/fixAvailable that counts as available

    /**
     * Higher numbers win in merge, so a resource shows its worst known severity; for example
     * MEDIUM (4) followed by HIGH (5) leaves HIGH. A severity string not in this map ranks 0 and
     * can never replace another. The rank only chooses what is displayed and is not a sort key.
     */
    private static final Map<String, Integer> SEVERITY_RANK;
    static {
        Map<String, Integer> rank = new HashMap<>();
        rank.put("CRITICAL", 6);
        rank.put("HIGH", 5);
        rank.put("MEDIUM", 4);
        rank.put("LOW", 3);
        rank.put("INFORMATIONAL", 2);
        rank.put("UNTRIAGED", 1);
        SEVERITY_RANK = Collections.unmodifiableMap(rank);
    }

    /**
     * The output maps are the caller's references, stored without copying; writes here are what
     * the caller sees.
     */
    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    /**
     * Table name, then row key (region or resource id), then column name to value.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    /**
     * Column headers per table, kept in insertion order by publishTable.
     */
    private final Map<String, java.util.Set<String>> tableHeaders;
    /**
     * Receives a collection error when no region returns aggregation data.
     */
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;

    /**
     * Parsed from the resourceid property, or -1 when that is missing or not a number; used in log
     * lines and the component check.
     */
    private long resourceID;
    /**
     * Set by callMain; every collector passes it to the Inspector calls.
     */
    private String findingType;

    /**
     * Stores the references exactly as given; nothing is collected until callMain runs.
     */
    public AmazonInspectorUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, java.util.Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    /**
     * Returns null on every path; results travel only through the maps. Any exception is caught
     * and logged, so tables already written before the failure stay in the maps.
     */
    public String callMain() {
        try {
            // For example, " 42 " parses to 42, while a null property becomes -1.
            resourceID = AMSecurityUtilSafeParse(monitorProps.getProperty("resourceid"));
            findingType = monitorProps.getProperty("AmazonInspectorFindingType");
            // A blank finding type stops the run before any region lookup or API call.
            if (StringUtils.isBlank(findingType)) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::" + resourceID + ":: Finding type argument is missing; nothing to collect.");
                return null;
            }

            String[] regions = AWSUtil.getInstance().getAccountBasedRegions(monitorProps);
            if (regions == null || regions.length == 0) {
                AMLog.logCloudMonitorInfo(LOG_PREFIX + "::callMain()::" + resourceID + ":: No regions resolved for the account.");
                return null;
            }

            // Summary totals are collected whatever the component setting; only the per-resource
            // tables depend on it.
            collectAggregatesAndRegions(regions);

            // The per-resource tables are collected only when the CriticalResources component is enabled.
            if (AWSUtil.isDcComponentEnabled(monitorProps, "CriticalResources", (int) resourceID)) {
                collectCriticalResources(regions);
            } else {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::" + resourceID + ":: CriticalResources is disabled; skipping the resource-type and top-resource tables.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::" + resourceID + ":: Error collecting Inspector data - " + e.getMessage());
        }
        return null;
    }

    /**
     * Summary totals and the per-region breakdown. No resource-type filter is applied here: the totals and the
     * region table both reflect the whole finding type across regions. When a region's call fails its row is
     * omitted rather than published as zeros; if no region answers at all, a collection error is reported instead
     * of implying the account has no such findings.
     */
    private void collectAggregatesAndRegions(String[] regions) {
        // Account-wide accumulators, summed from each region's totals after the region is
        // processed.
        long findings = 0, critical = 0, high = 0, medium = 0, exploits = 0, fixes = 0;
        int regionsAnswered = 0;
        Map<String, Map<String, String>> regionRows = new LinkedHashMap<String, Map<String, String>>();

        for (String region : regions) {
            List<JSONObject> aggregations = new ArrayList<JSONObject>();
            // The null argument means no resource-type filter. Only an ERROR result skips the
            // region; any other result proceeds with whatever the list holds, which can be empty.
            if (InspectorApiUtil.getFindingTypeAggregations(monitorProps, region, findingType, null, aggregations) == InspectorApiUtil.Existence.ERROR) {
                // Omit the region row rather than publish zeros.
                continue;
            }
            // A region counts as answered even with no aggregations, in which case its row shows
            // zeros.
            regionsAnswered++;

            long rFindings = 0, rCritical = 0, rHigh = 0, rMedium = 0, rExploits = 0, rFixes = 0;
            // Each aggregation adds to the region totals; two aggregations reporting all=3 and
            // all=5 give rFindings 8.
            for (JSONObject aggregation : aggregations) {
                JSONObject severityCounts = aggregation.optJSONObject(AGG_SEVERITY_COUNTS);
                if (severityCounts != null) {
                    rFindings += severityCounts.optLong(AGG_ALL, 0);
                    rCritical += severityCounts.optLong(AGG_CRITICAL, 0);
                    rHigh += severityCounts.optLong(AGG_HIGH, 0);
                    rMedium += severityCounts.optLong(AGG_MEDIUM, 0);
                }
                rExploits += aggregation.optLong(AGG_EXPLOIT_AVAILABLE_COUNT, 0);
                rFixes += aggregation.optLong(AGG_FIX_AVAILABLE_COUNT, 0);

                // Checked for every aggregation, so a mismatch can be logged more than once per
                // region; it never stops the loop.
                verifyAccountScope(aggregation, region);
            }
            // Only answering regions reach this point, so skipped regions add nothing to the
            // account totals.
            findings += rFindings; critical += rCritical; high += rHigh; medium += rMedium;
            exploits += rExploits; fixes += rFixes;

            // Rows are keyed by region name and, being in a LinkedHashMap, keep the order of the
            // regions array.
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("RegionFindings", String.valueOf(rFindings));
            row.put("RegionCriticalFindings", String.valueOf(rCritical));
            row.put("RegionHighFindings", String.valueOf(rHigh));
            row.put("RegionMediumFindings", String.valueOf(rMedium));
            row.put("RegionExploitsAvailable", String.valueOf(rExploits));
            row.put("RegionFixesAvailable", String.valueOf(rFixes));
            row.put("RegionName", region);
            regionRows.put(region, row);
        }

        // With no answering region the totals and RegionDetails are left unwritten, so the maps
        // keep no zero values that would read as a clean account.
        if (regionsAnswered == 0) {
            errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error", new String[0]);
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::collectAggregatesAndRegions()::" + resourceID + ":: No region returned aggregation data for " + findingType + "; reporting a collection error rather than zero findings.");
            return;
        }

        // For example, two answering regions with 4 and 6 findings publish Findings as "10".
        configMetrics.put("Findings", String.valueOf(findings));
        configMetrics.put("CriticalFindings", String.valueOf(critical));
        configMetrics.put("HighFindings", String.valueOf(high));
        configMetrics.put("MediumFindings", String.valueOf(medium));
        configMetrics.put("ExploitsAvailable", String.valueOf(exploits));
        configMetrics.put("FixesAvailable", String.valueOf(fixes));

        // Column order here sets the header order and matches the row keys built above.
        publishTable("RegionDetails", regionRows,
                "RegionFindings", "RegionCriticalFindings", "RegionHighFindings", "RegionMediumFindings",
                "RegionExploitsAvailable", "RegionFixesAvailable", "RegionName");

        // Logs a partial answer; the published totals still cover only the regions that responded.
        if (regionsAnswered < regions.length) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::collectAggregatesAndRegions()::" + resourceID + ":: " + regionsAnswered + " of " + regions.length + " region(s) answered for " + findingType + "; totals cover the regions that responded.");
        }
    }

    /**
     * Each resource type needs an entry with at least two table names: the first for the split
     * table, the second for the top-resource table. Types with no entry are skipped.
     */
    private void collectCriticalResources(String[] regions) {
        for (String resourceType : AmazonInspectorConstants.getResourceTypes(findingType)) {
            String[] tables = AmazonInspectorConstants.TABLES_BY_RESOURCE_TYPE.get(resourceType);
            if (tables == null) {
                continue; // no tables defined for this resource type
            }
            // The split and ranking calls query every region separately, so each enabled resource
            // type costs two API rounds per region.
            collectResourceTypeSplit(regions, resourceType, tables[0]);
            collectTopResources(regions, resourceType, tables[1]);
        }
    }

    /** Per-region aggregates for one resource type of the finding type. */
    private void collectResourceTypeSplit(String[] regions, String resourceType, String tableName) {
        // The prefix keeps columns of different resource types apart, for example EC2Findings
        // against LambdaFindings.
        String prefix = columnPrefix(resourceType);
        Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();

        for (String region : regions) {
            List<JSONObject> aggregations = new ArrayList<JSONObject>();
            // Unlike the summary, failing regions here raise no error; if all fail, the table is
            // still published with no rows. No account check runs on these aggregations.
            if (InspectorApiUtil.getFindingTypeAggregations(monitorProps, region, findingType, resourceType, aggregations) == InspectorApiUtil.Existence.ERROR) {
                continue; // omit the row rather than publish zeros
            }
            long all = 0, critical = 0, high = 0, medium = 0, exploits = 0, fixes = 0;
            for (JSONObject aggregation : aggregations) {
                JSONObject severityCounts = aggregation.optJSONObject(AGG_SEVERITY_COUNTS);
                if (severityCounts != null) {
                    all += severityCounts.optLong(AGG_ALL, 0);
                    critical += severityCounts.optLong(AGG_CRITICAL, 0);
                    high += severityCounts.optLong(AGG_HIGH, 0);
                    medium += severityCounts.optLong(AGG_MEDIUM, 0);
                }
                exploits += aggregation.optLong(AGG_EXPLOIT_AVAILABLE_COUNT, 0);
                fixes += aggregation.optLong(AGG_FIX_AVAILABLE_COUNT, 0);
            }

            Map<String, String> row = new LinkedHashMap<String, String>();
            // Same six counts as the region table, under prefixed column names.
            row.put(prefix + "Findings", String.valueOf(all));
            row.put(prefix + "CriticalFindings", String.valueOf(critical));
            row.put(prefix + "HighFindings", String.valueOf(high));
            row.put(prefix + "MediumFindings", String.valueOf(medium));
            row.put(prefix + "ExploitsAvailable", String.valueOf(exploits));
            row.put(prefix + "FixesAvailable", String.valueOf(fixes));
            // The region column is the last one, matching the header order passed to publishTable.
            row.put(prefix + "Region", region);
            rows.put(region, row);
        }

        // Published even when empty, so the table always replaces any earlier value under this
        // name.
        publishTable(tableName, rows,
                prefix + "Findings", prefix + "CriticalFindings", prefix + "HighFindings", prefix + "MediumFindings",
                prefix + "ExploitsAvailable", prefix + "FixesAvailable", prefix + "Region");
    }

    /**
     * Pooled top-{@value #TOP_N} resources. Findings are pooled across regions, grouped by resource id, then sorted
     * and trimmed to the first {@link #TOP_N}.
     */
    private void collectTopResources(String[] regions, String resourceType, String tableName) {
        // Pools findings from all regions by resource id; insertion order is the order in which
        // ids are first seen.
        Map<String, ResourceRollup> pooled = new LinkedHashMap<String, ResourceRollup>();

        for (String region : regions) {
            // At most FINDINGS_CAP_PER_REGION findings come back per region and resource type.
            List<JSONObject> findings = InspectorApiUtil.listFindings(monitorProps, region, findingType, resourceType, FINDINGS_CAP_PER_REGION);
            // A list of exactly the cap size also triggers this log, since it cannot be told apart
            // from a truncated one.
            if (findings.size() >= FINDINGS_CAP_PER_REGION) {
                AMLog.logCloudMonitorInfo(LOG_PREFIX + "::collectTopResources()::" + resourceID + ":: Reached the " + FINDINGS_CAP_PER_REGION + " finding cap for " + resourceType + " in region " + region + "; the ranking for this region is based on the highest-severity findings only.");
            }
            for (JSONObject finding : findings) {
                // Only the first resource of each finding is ranked; any further resources are
                // ignored.
                JSONObject resource = firstResource(finding);
                if (resource == null) {
                    continue;
                }
                // A missing id reads as "" and is skipped by the blank check below.
                String resourceId = resource.optString(RES_ID, "");
                if (StringUtils.isBlank(resourceId)) {
                    continue; // nothing meaningful to rank without an identifier
                }
                ResourceRollup rollup = pooled.get(resourceId);
                if (rollup == null) {
                    // The rollup takes the resource's own region field, or the loop's region when
                    // that is absent; later findings on the same id never change it.
                    rollup = new ResourceRollup(resourceId, resource.optString(RES_REGION, region));
                    pooled.put(resourceId, rollup);
                }
                rollup.merge(finding, resource, resourceType);
            }
        }

        // Exploitable first, then fixable, then highest score; the head of the list is kept.
        List<ResourceRollup> ranked = new ArrayList<ResourceRollup>(pooled.values());
        // Each key compares b against a, so true and higher values come first. For example, A
        // (exploit yes, score 5.0) ranks above B (exploit no, score 9.8). Collections.sort is
        // stable, so full ties keep first-seen order.
        Collections.sort(ranked, new Comparator<ResourceRollup>() {
            @Override
            public int compare(ResourceRollup a, ResourceRollup b) {
                int byExploit = Boolean.compare(b.exploitAvailable, a.exploitAvailable);
                if (byExploit != 0) {
                    return byExploit;
                }
                int byFix = Boolean.compare(b.fixAvailable, a.fixAvailable);
                if (byFix != 0) {
                    return byFix;
                }
                return Double.compare(b.score, a.score);
            }
        });

        String prefix = topColumnPrefix(resourceType);
        Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
        // Keeps at most TOP_N rows; with fewer resources every one is shown.
        for (int i = 0; i < ranked.size() && i < TOP_N; i++) {
            // Rows are keyed by resource id, so the ranked order is preserved by the
            // LinkedHashMap.
            rows.put(ranked.get(i).resourceId, ranked.get(i).toRow(resourceType, prefix));
        }
        if (ranked.size() > TOP_N) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::collectTopResources()::" + resourceID + ":: " + ranked.size() + " " + resourceType + " resources found; showing the top " + TOP_N + ".");
        }

        // The header must list the same columns that toRow builds for this resource type.
        publishTable(tableName, rows, topColumns(resourceType, prefix));
    }

    /** Publishes a table together with its header set. */
    private void publishTable(String tableName, Map<String, Map<String, String>> rows, String... columns) {
        // Replaces any table already published under the same name.
        tabularMetrics.put(tableName, rows);
        // The LinkedHashSet keeps the column order given and drops repeated names.
        tableHeaders.put(tableName, new LinkedHashSet<String>(Arrays.asList(columns)));
    }

    /**
     * Any type other than the first three, including null, falls through to CodeRepo.
     */
    private static String columnPrefix(String resourceType) {
        if ("AWS_EC2_INSTANCE".equals(resourceType)) {
            return "EC2";
        } else if ("AWS_ECR_CONTAINER_IMAGE".equals(resourceType)) {
            return "ECR";
        } else if ("AWS_LAMBDA_FUNCTION".equals(resourceType)) {
            return "Lambda";
        }
        return "CodeRepo";
    }

    /**
     * Same mapping as columnPrefix with a Top prefix; unknown types again fall to TopCodeRepo.
     */
    private static String topColumnPrefix(String resourceType) {
        if ("AWS_EC2_INSTANCE".equals(resourceType)) {
            return "TopEC2";
        } else if ("AWS_ECR_CONTAINER_IMAGE".equals(resourceType)) {
            return "TopImage";
        } else if ("AWS_LAMBDA_FUNCTION".equals(resourceType)) {
            return "TopLambda";
        }
        return "TopCodeRepo";
    }

    /**
     * The score column carries no prefix, unlike the rest; these names must stay in step with
     * toRow.
     */
    private static String[] topColumns(String resourceType, String prefix) {
        if ("AWS_EC2_INSTANCE".equals(resourceType)) {
            return new String[] {"EC2InspectorScore", prefix + "InstanceId", prefix + "Region", prefix + "VpcId",
                    prefix + "Severity", prefix + "ExploitAvailable", prefix + "FixAvailable"};
        } else if ("AWS_ECR_CONTAINER_IMAGE".equals(resourceType)) {
            return new String[] {"ImageInspectorScore", prefix + "ResourceId", prefix + "Name", prefix + "Region",
                    prefix + "Tags", prefix + "Severity", prefix + "ExploitAvailable", prefix + "FixAvailable"};
        } else if ("AWS_LAMBDA_FUNCTION".equals(resourceType)) {
            return new String[] {"LambdaInspectorScore", prefix + "ResourceId", prefix + "FunctionName",
                    prefix + "Region", prefix + "Runtime", prefix + "Severity", prefix + "ExploitAvailable",
                    prefix + "FixAvailable"};
        }
        return new String[] {"CodeRepoInspectorScore", prefix + "ResourceId", prefix + "ProjectName",
                prefix + "Region", prefix + "ProviderType", prefix + "Severity", prefix + "ExploitAvailable",
                prefix + "FixAvailable"};
    }

    /**
     * Returns the first resource of a finding, or null when the finding carries no resource.
     */
    private static JSONObject firstResource(JSONObject finding) {
        // A null finding or a missing resources array yields null.
        JSONArray resources = finding != null ? finding.optJSONArray(FND_RESOURCES) : null;
        // An empty array, or a first element that is not an object, also yields null, and the
        // caller skips the finding.
        return resources != null && !resources.isEmpty() ? resources.optJSONObject(0) : null;
    }

    /**
     * Logs when an aggregation reports a different account than the one the monitor targets. Never fails the
     * collection.
     */
    private void verifyAccountScope(JSONObject aggregation, String region) {
        // The check runs only when both ids are present; the expected id is trimmed but the
        // reported one is compared as is.
        String expected = monitorProps.getProperty("AwsAccountId");
        String actual = aggregation.optString(AGG_ACCOUNT_ID, "");
        if (StringUtils.isNotBlank(expected) && StringUtils.isNotBlank(actual) && !expected.trim().equals(actual)) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::verifyAccountScope()::" + resourceID + ":: Aggregation in region " + region + " reported a different account than the monitored one; check whether this credential is a delegated administrator.");
        }
    }

    /**
     * Trims first, so null becomes "" and fails to parse; any parse failure returns -1.
     */
    private static long AMSecurityUtilSafeParse(String value) {
        try {
            return Long.parseLong(StringUtils.trimToEmpty(value));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Accumulates a pooled resource's finding-level fields across findings and regions for ranking and display. */
    private static final class ResourceRollup {
        /**
         * Fixed at creation: the pooling key and the region shown in the table.
         */
        private final String resourceId;
        private final String region;
        /**
         * Largest inspectorScore seen; starts at 0, so a resource whose findings carry no score
         * shows 0.0.
         */
        private double score;
        /**
         * Stays 0 until a severity from SEVERITY_RANK is seen, which keeps severity "" in that
         * case.
         */
        private int severityRank;
        private String severity = "";
        /**
         * Both flags only ever turn on: one finding marked YES is enough for the resource.
         */
        private boolean exploitAvailable;
        private boolean fixAvailable;
        /** First non-empty resource-detail fields, shown in the top-resource tables. */
        private String detailOne = "";
        /**
         * EC2 resources never set this field; for the other types it holds tags, runtime or
         * provider type.
         */
        private String detailTwo = "";

        /**
         * Starts with no findings; merge must be called to fill score, severity and flags.
         */
        private ResourceRollup(String resourceId, String region) {
            this.resourceId = resourceId;
            this.region = region;
        }

        /**
         * Folds one finding into the rollup: max score, highest-ranked severity, OR of both flags.
         * For example, findings scored 7.5 HIGH and 9.1 MEDIUM give score 9.1 with severity HIGH.
         */
        private void merge(JSONObject finding, JSONObject resource, String resourceType) {
            // A finding without a score counts as 0 and cannot raise the maximum.
            score = Math.max(score, finding.optDouble(FND_INSPECTOR_SCORE, 0));
            String findingSeverity = finding.optString(FND_SEVERITY, "");
            Integer rank = SEVERITY_RANK.get(findingSeverity);
            int resolved = rank != null ? rank : 0;
            // Strictly greater, so an equal rank keeps the severity seen first.
            if (resolved > severityRank) {
                severityRank = resolved;
                severity = findingSeverity; // track the severity of the highest-ranked finding
            }
            // The comparison ignores case, so "yes" and "YES" both count.
            exploitAvailable |= API_YES.equalsIgnoreCase(finding.optString(FND_EXPLOIT_AVAILABLE, ""));
            fixAvailable |= API_YES.equalsIgnoreCase(finding.optString(FND_FIX_AVAILABLE, ""));

            // Details are read again only while both fields are blank; once either is filled,
            // later findings are not consulted.
            if (StringUtils.isBlank(detailOne) && StringUtils.isBlank(detailTwo)) {
                readDetails(resource, resourceType);
            }
        }

        /**
         * Fills the two display fields from the nested object that matches the resource type;
         * without a details object nothing changes.
         */
        private void readDetails(JSONObject resource, String resourceType) {
            JSONObject details = resource.optJSONObject(RES_DETAILS);
            if (details == null) {
                return;
            }
            if ("AWS_EC2_INSTANCE".equals(resourceType)) {
                JSONObject ec2 = details.optJSONObject(DET_EC2);
                // EC2 sets detailOne even when the nested object is absent, so it becomes "" and
                // later findings can try again.
                detailOne = ec2 != null ? ec2.optString(EC2_VPC_ID, "") : "";
            } else if ("AWS_ECR_CONTAINER_IMAGE".equals(resourceType)) {
                JSONObject ecr = details.optJSONObject(DET_ECR);
                if (ecr != null) {
                    detailOne = ecr.optString(ECR_REPOSITORY_NAME, "");
                    detailTwo = joinArray(ecr.optJSONArray(ECR_IMAGE_TAGS));
                }
            } else if ("AWS_LAMBDA_FUNCTION".equals(resourceType)) {
                JSONObject lambda = details.optJSONObject(DET_LAMBDA);
                if (lambda != null) {
                    detailOne = lambda.optString(LAMBDA_FUNCTION_NAME, "");
                    detailTwo = lambda.optString(LAMBDA_RUNTIME, "");
                }
            } else {
                JSONObject repo = details.optJSONObject(DET_CODEREPO);
                if (repo != null) {
                    detailOne = repo.optString(CODEREPO_PROJECT_NAME, "");
                    detailTwo = repo.optString(CODEREPO_PROVIDER_TYPE, "");
                }
            }
        }

        /**
         * Builds one table row; the keys must match topColumns for the same type and prefix. The
         * name columns fall back to the resource id when no detail was found.
         */
        private Map<String, String> toRow(String resourceType, String prefix) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            if ("AWS_EC2_INSTANCE".equals(resourceType)) {
                row.put("EC2InspectorScore", String.valueOf(score));
                row.put(prefix + "InstanceId", resourceId);
                row.put(prefix + "Region", region);
                row.put(prefix + "VpcId", detailOne);
            } else if ("AWS_ECR_CONTAINER_IMAGE".equals(resourceType)) {
                row.put("ImageInspectorScore", String.valueOf(score));
                row.put(prefix + "ResourceId", resourceId);
                // An image without a repository name is shown under its resource id.
                row.put(prefix + "Name", StringUtils.isNotBlank(detailOne) ? detailOne : resourceId);
                row.put(prefix + "Region", region);
                row.put(prefix + "Tags", detailTwo);
            } else if ("AWS_LAMBDA_FUNCTION".equals(resourceType)) {
                row.put("LambdaInspectorScore", String.valueOf(score));
                row.put(prefix + "ResourceId", resourceId);
                row.put(prefix + "FunctionName", StringUtils.isNotBlank(detailOne) ? detailOne : resourceId);
                row.put(prefix + "Region", region);
                row.put(prefix + "Runtime", detailTwo);
            } else {
                row.put("CodeRepoInspectorScore", String.valueOf(score));
                row.put(prefix + "ResourceId", resourceId);
                row.put(prefix + "ProjectName", StringUtils.isNotBlank(detailOne) ? detailOne : resourceId);
                row.put(prefix + "Region", region);
                row.put(prefix + "ProviderType", detailTwo);
            }
            // Empty when none of the merged findings had a known severity.
            row.put(prefix + "Severity", severity);
            row.put(prefix + "ExploitAvailable", exploitAvailable ? YES : NO);
            row.put(prefix + "FixAvailable", fixAvailable ? YES : NO);
            return row;
        }

        /**
         * Joins elements with ", "; for example ["latest","v2"] gives "latest, v2", and a null or
         * empty array gives "".
         */
        private static String joinArray(JSONArray array) {
            if (array == null || array.isEmpty()) {
                return "";
            }
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(array.optString(i, ""));
            }
            return joined.toString();
        }
    }
}
