/*
 * Holds the fixed settings for monitoring an Azure network interface: a REST path template and its
 * API version query string, a table that maps each configuration attribute to a JSONPath
 * expression over the interface's JSON, one framework metric group with its time grain and poll
 * settings, and the attribute and expected value that describe the resource's state. Every member
 * is static. The version string begins with its own '?' separator, so it can be appended straight
 * after the filled path. The map builders return a new map on each call, while the list getters
 * return the shared static lists themselves.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureNetworkInterfaceConstants {
    public static final String API_VERSION = "?api-version=2023-05-01";
    /**
     * Three numbered placeholders, named by the path segments they sit in: {0} is the
     * subscription, {1} the resource group and {2} the interface name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/networkInterfaces/{2}";

    public static String getAPIVersion(){
        return AzureNetworkInterfaceConstants.API_VERSION;
    }

    public static String getAPI(){
        return AzureNetworkInterfaceConstants.GET_API;
    }
    /**
     * Builds a fresh map on each call, so a caller may change it without affecting later results.
     * Keys are attribute names and values are JSONPath expressions against the interface GET
     * response. Entries filtered with [?(@.properties.primary == true)] read only the IP
     * configuration flagged primary. For an interface with two configurations, one of them
     * primary, they yield the primary one's name, address and subnet.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesIPConfigurationName", "$.properties.ipConfigurations[?(@.properties.primary == true)].name");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesPrivateIPAddress", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAddress");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesPrivateIPAllocationMethod", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAllocationMethod");
        // Reads the same subnet id path as the AzureNetworkInterfacesSubnet entry below, so both
        // attributes receive one value.
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesVirutalNetwork", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.subnet.id");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesNICType", "$.properties.nicType");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesPrivateIPAddressVersion", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAddressVersion");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesInterfaceType", "$.kind");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesMACAddress", "$.properties.macAddress");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesAcceleratedNetworking", "$.properties.enableAcceleratedNetworking");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesAttachedNSG", "$.properties.networkSecurityGroup.id");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesPublicIPAddressResourceName", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.publicIPAddress.id");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesIsPrimaryInterface", "$.properties.primary");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesSubnet", "$.properties.ipConfigurations[?(@.properties.primary == true)].properties.subnet.id");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesAttachedVM", "$.properties.virtualMachine.id");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("AzureNetworkInterfacesAttachedLB", "$.properties.gatewayLoadBalancer");
        // length() counts array elements rather than reading a field, so an interface with three
        // ipConfigurations gives 3.
        CONFIG_METRIC_MAPPING.put("NoOfIPConfigurations", "$.properties.ipConfigurations.length()");
        CONFIG_METRIC_MAPPING.put("NoOfDNSServers", "$.properties.dnsSettings.dnsServers.length()");
        CONFIG_METRIC_MAPPING.put("NoOfAppliedDNSServers", "$.properties.dnsSettings.appliedDnsServers.length()");
        return CONFIG_METRIC_MAPPING;
    }
    
    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureNetworkInterfacesPlatformMetrics1"
    );
    
    /**
     * Same key as the provisioning state entry in the config mapping, which ties this attribute to
     * $.properties.provisioningState.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureNetworkInterfacesProvisioningState";

    public static List<String> getFrameworkGroupNames(){
        return FRAMEWORK_GROUP_NAMES;
    }
    public static String getPerfAttributeName(){
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * Resolved once, at class initialization, through FormatUtil from the given message key, not
     * on each getter call.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    /**
     * Expected value for the provisioning state attribute; a resource reading Succeeded matches
     * it.
     */
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName(){
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue(){
        return STATE_METRIC_VALUE;
    }

    /**
     * Returns a new map on each call, keyed by framework group name. The single entry's inner map
     * sets TimeInterval to PT1M, an ISO-8601 one-minute grain, and PollInterval to 2.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, String> timeGrainMap = new HashMap<>();
        timeGrainMap.put("TimeInterval", "PT1M");
        timeGrainMap.put("PollInterval", "2");
        final Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureNetworkInterfacesPlatformMetrics1", timeGrainMap);
        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Empty mutable list shared by every caller. The getter hands out this same instance, so
     * anything one caller adds is seen by all later callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
