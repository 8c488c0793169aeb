/*
 * Supplies metadata for Azure Machine Learning workspaces: the workspace path and API query
 * string, a JSONPath mapping for configuration metrics, framework group names, the
 * provisioning-state descriptor and the DCC component group names. Unlike the Logic App classes,
 * every config key carries an AzureMachineLearning prefix and the DCC list is populated.
 * getConfigMetricMapping and getStateMetricValueDetails build new objects on each call, and the
 * other getters hand out shared static lists.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants for Azure Machine Learning Workspaces monitoring and integration.
 * Contains API versions, metric mappings, and framework group definitions.
 */
public class AzureMachineLearningConstants {
    /**
     * Starts with '?', so it attaches directly to GET_API, which carries no query of its own.
     */
    public static final String API_VERSION = "?api-version=2026-05-01";
    /**
     * MessageFormat-style {0}..{2} slots: subscription, resource group and workspace name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.MachineLearningServices/workspaces/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        // A new HashMap per call keeps callers' edits local, and its iteration order is unrelated
        // to the put order below.
        Map<String, String[]> configMetricMapping = new HashMap<>();

        // Each value is a JSONPath, a converter name and a flag. This key is also the first
        // element of getStateMetricValueDetails, so keep the two in step when renaming.
        configMetricMapping.put("AzureMachineLearningProvisioningState", new String[]{"$.properties.provisioningState", "", "false"}); /* NO I18n */
        // Location is read from the top-level $.location rather than from properties, and it goes
        // through convertToRegionalDisplayName.
        configMetricMapping.put("AzureMachineLearningLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        configMetricMapping.put("AzureMachineLearningSKUName", new String[]{"$.sku.name", "", "false"});
        configMetricMapping.put("AzureMachineLearningKind", new String[]{"$.kind", "", "false"});
        configMetricMapping.put("AzureMachineLearningPublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "", "false"});
        configMetricMapping.put("AzureMachineLearningSystemDatastoresAuthMode", new String[]{"$.properties.systemDatastoresAuthMode", "", "false"});
        // Every boolean workspace flag from here down to provisionNetworkNow is shown through
        // mapTrueToEnabledFalseToDisabled instead of as raw true or false.
        configMetricMapping.put("AzureMachineLearningHbiWorkspace", new String[]{"$.properties.hbiWorkspace", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningAllowRoleAssignmentOnRG", new String[]{"$.properties.allowRoleAssignmentOnRG", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningSoftDeleteEnabled", new String[]{"$.properties.softDeleteEnabled", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningStorageHnsEnabled", new String[]{"$.properties.storageHnsEnabled", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningV1LegacyMode", new String[]{"$.properties.v1LegacyMode", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningEnableSoftwareBillOfMaterials", new String[]{"$.properties.EnableSoftwareBillOfMaterials", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningEnableDataIsolation", new String[]{"$.properties.enableDataIsolation", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningEnableServiceSideCMKEncryption", new String[]{"$.properties.enableServiceSideCMKEncryption", "mapTrueToEnabledFalseToDisabled", "false"});
        configMetricMapping.put("AzureMachineLearningProvisionNetworkNow", new String[]{"$.properties.provisionNetworkNow", "mapTrueToEnabledFalseToDisabled", "false"});
        // Timestamps from systemData go through convertZuluToLocalDate, while the creator and
        // modifier identity fields beside them carry an empty converter name.
        configMetricMapping.put("AzureMachineLearningCreatedAt", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
        configMetricMapping.put("AzureMachineLearningCreatedBy", new String[]{"$.systemData.createdBy", "", "false"});
        configMetricMapping.put("AzureMachineLearningCreatedByType", new String[]{"$.systemData.createdByType", "", "false"});
        configMetricMapping.put("AzureMachineLearningLastModifiedAt", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate", "false"});
        configMetricMapping.put("AzureMachineLearningLastModifiedBy", new String[]{"$.systemData.lastModifiedBy", "", "false"});
        configMetricMapping.put("AzureMachineLearningLastModifiedByType", new String[]{"$.systemData.lastModifiedByType", "", "false"});

        return configMetricMapping;
    }

    /**
     * Fixed-size list of five groups: the platform metrics group plus four whose names are the DCC
     * component names below with a trailing 1. For example, AzureMachineLearningRuns1 pairs with
     * AzureMachineLearningRuns.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureMachineLearningPlatformMetrics1","AzureMachineLearningRuns1","AzureMachineLearningNodesAndCores1","AzureMachineLearningNetworkAndModels1","AzureMachineLearningAgentAI1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Returns a new array on each call: the provisioning-state key from getConfigMetricMapping, a
     * label fetched through FormatUtil, and the literal Succeeded.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureMachineLearningProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    /**
     * Copied into an ArrayList, so this shared list is mutable, and anything added to it is seen
     * by every caller. It has four entries, none of them for platform metrics.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList("AzureMachineLearningRuns","AzureMachineLearningNodesAndCores","AzureMachineLearningNetworkAndModels","AzureMachineLearningAgentAI"));

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
