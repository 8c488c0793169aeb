/*
 * Configures Amazon Inspector (inspector2) monitoring with JSON responses and custom discovery of
 * finding types. customDiscover passes the account properties to InspectorDiscoveryUtil, and the
 * FindingType key of each discovered object fills the resource name, display name and
 * AmazonInspectorFindingType argument. Static lookup tables link each finding type to the resource
 * types it covers, and each resource type to a pair of table names. They are built once in static
 * blocks, keep their put order, and are wrapped as unmodifiable.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.InspectorDiscoveryUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class AmazonInspectorConstants extends AmazonAPIConstants {

    public static final String MONITOR_ARG_FINDING_TYPE = "AmazonInspectorFindingType";
    public static final String DISCOVERY_KEY_FINDING_TYPE = "FindingType";

    public static final String FINDING_TYPE_PACKAGE_VULNERABILITY = "PACKAGE_VULNERABILITY";
    public static final String FINDING_TYPE_NETWORK_REACHABILITY = "NETWORK_REACHABILITY";
    public static final String FINDING_TYPE_CODE_VULNERABILITY = "CODE_VULNERABILITY";

    /**
     * The order is package, network, then code; each entry is also a key in
     * RESOURCE_TYPES_BY_FINDING_TYPE.
     */
    public static final List<String> FINDING_TYPES = Collections.unmodifiableList(
            Arrays.asList(FINDING_TYPE_PACKAGE_VULNERABILITY, FINDING_TYPE_NETWORK_REACHABILITY, FINDING_TYPE_CODE_VULNERABILITY));

    public static final String RESOURCE_TYPE_EC2 = "AWS_EC2_INSTANCE";
    public static final String RESOURCE_TYPE_ECR_IMAGE = "AWS_ECR_CONTAINER_IMAGE";
    public static final String RESOURCE_TYPE_LAMBDA = "AWS_LAMBDA_FUNCTION";
    public static final String RESOURCE_TYPE_CODE_REPOSITORY = "CODE_REPOSITORY";

    /**
     * Each finding type maps to the resource types it applies to; for example, CODE_VULNERABILITY
     * maps to AWS_LAMBDA_FUNCTION and CODE_REPOSITORY. Every resource type listed here is also a
     * key of TABLES_BY_RESOURCE_TYPE.
     */
    public static final Map<String, List<String>> RESOURCE_TYPES_BY_FINDING_TYPE;

    static {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put(FINDING_TYPE_PACKAGE_VULNERABILITY, Collections.unmodifiableList(
                Arrays.asList(RESOURCE_TYPE_EC2, RESOURCE_TYPE_ECR_IMAGE, RESOURCE_TYPE_LAMBDA)));
        map.put(FINDING_TYPE_NETWORK_REACHABILITY, Collections.unmodifiableList(
                Arrays.asList(RESOURCE_TYPE_EC2)));
        map.put(FINDING_TYPE_CODE_VULNERABILITY, Collections.unmodifiableList(
                Arrays.asList(RESOURCE_TYPE_LAMBDA, RESOURCE_TYPE_CODE_REPOSITORY)));
        // The LinkedHashMap keeps put order, and the unmodifiable wrapper blocks puts and removals
        // through this field.
        RESOURCE_TYPES_BY_FINDING_TYPE = Collections.unmodifiableMap(map);
    }

    public static final String TBL_REGION_DETAILS = "RegionDetails";
    public static final String TBL_EC2_FINDINGS = "EC2Findings";
    public static final String TBL_ECR_FINDINGS = "ECRFindings";
    public static final String TBL_LAMBDA_FINDINGS = "LambdaFindings";
    public static final String TBL_CODEREPO_FINDINGS = "CodeRepoFindings";
    public static final String TBL_TOP_EC2 = "TopEC2Instances";
    public static final String TBL_TOP_LAMBDA = "TopLambdaFunctions";
    public static final String TBL_TOP_IMAGES = "TopContainerImages";
    public static final String TBL_TOP_CODEREPOS = "TopCodeRepositories";
    public static final String DCC_CRITICAL_RESOURCES = "CriticalResources";

    /**
     * Each resource type maps to two table names, its findings table first and its top-resources
     * table second; for example, AWS_EC2_INSTANCE maps to EC2Findings and TopEC2Instances.
     */
    public static final Map<String, String[]> TABLES_BY_RESOURCE_TYPE;

    static {
        Map<String, String[]> map = new LinkedHashMap<>();
        map.put(RESOURCE_TYPE_EC2, new String[]{TBL_EC2_FINDINGS, TBL_TOP_EC2});
        map.put(RESOURCE_TYPE_ECR_IMAGE, new String[]{TBL_ECR_FINDINGS, TBL_TOP_IMAGES});
        map.put(RESOURCE_TYPE_LAMBDA, new String[]{TBL_LAMBDA_FINDINGS, TBL_TOP_LAMBDA});
        map.put(RESOURCE_TYPE_CODE_REPOSITORY, new String[]{TBL_CODEREPO_FINDINGS, TBL_TOP_CODEREPOS});
        TABLES_BY_RESOURCE_TYPE = Collections.unmodifiableMap(map);
    }

    public AmazonInspectorConstants() {
        this.serviceName = "inspector2";
        this.useGlobalRegion = true;
        this.useCustomDiscovery = true;
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{};
        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonInspectorUtil";

        this.monitorCONFHeaders.put("Resource Name", new Object[]{DISCOVERY_KEY_FINDING_TYPE, AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{DISCOVERY_KEY_FINDING_TYPE, AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-" + MONITOR_ARG_FINDING_TYPE, new Object[]{DISCOVERY_KEY_FINDING_TYPE, AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
    }

    @Override
    public List<JSONObject> customDiscover(Properties resProps, String region) {
        // The region argument is not passed on, so discovery depends only on resProps.
        return new InspectorDiscoveryUtil().discoverFindingTypes(resProps);
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties resProps) {
        return AWSUtil.getDefaultRegion(resProps);
    }

    /**
     * Returns the fixed read-only list for a known finding type, and an empty list instead of null
     * for an unknown or null type. For example, NETWORK_REACHABILITY gives only AWS_EC2_INSTANCE,
     * and an unrecognised string gives an empty list.
     */
    public static List<String> getResourceTypes(String findingType)
    {
        List<String> resourceTypes = RESOURCE_TYPES_BY_FINDING_TYPE.get(findingType);
        return resourceTypes != null ? resourceTypes : Collections.emptyList();
    }
}
