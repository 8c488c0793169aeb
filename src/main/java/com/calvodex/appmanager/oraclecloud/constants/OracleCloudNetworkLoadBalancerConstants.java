/*
 * Describes an Oracle Cloud network load balancer to the shared framework base class. The
 * constructor sets the host prefix and suffix, the list and get paths, the state metric, the
 * configuration metrics, one data-collection component group, the tag and monitor header mappings,
 * and two tables. Both tables are filled through separate list requests whose {0} path segment
 * refers to the NetworkLoadBalancerOCID configuration metric, and both take their rows from the
 * items node of those responses.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudNetworkLoadBalancerConstants extends OracleCloudFWConstants {

    /**
     * This constant is the only component group name added to dcComponentGroupNames in this class.
     */
    public static final String DCC_VTAP_STATISTICS = "OracleCloudNLBVTAPStatistics";

    public OracleCloudNetworkLoadBalancerConstants() {
        this.serviceHostPrefix = "network-load-balancer-api.";
        // This suffix differs from the one in the MySQL settings.
        this.serviceHostSuffix = ".oci.oraclecloud.com";
        this.listAPIPath = "/20200501/networkLoadBalancers?compartmentId={0}";
        this.getAPIPath = "/20200501/networkLoadBalancers/{0}";
        this.stateMetricValues = new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE"};

        // Configuration Metrics
        this.configurationMetrics.put("NetworkLoadBalancerOCID", new String[]{"$.id", ""});
        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState", ""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId", ""});
        // Boolean flags here use setYesNoForBoolean, while the backend set table below uses
        // setEnabledDisabledForBoolean.
        this.configurationMetrics.put("IsPrivate", new String[]{"$.isPrivate", "setYesNoForBoolean"});
        this.configurationMetrics.put("IsPreserveSourceDestination", new String[]{"$.isPreserveSourceDestination", "setYesNoForBoolean"});
        this.configurationMetrics.put("IsSymmetricHashEnabled", new String[]{"$.isSymmetricHashEnabled", "setYesNoForBoolean"});
        this.configurationMetrics.put("NlbIpVersion", new String[]{"$.nlbIpVersion", ""});
        // The [*] wildcard collects ipAddress from every element of ipAddresses, and joinList
        // joins the results, so two addresses produce one combined value.
        this.configurationMetrics.put("IPAddresses", new String[]{"$.ipAddresses[*].ipAddress", "joinList"});
        this.configurationMetrics.put("SubnetId", new String[]{"$.subnetId", ""});
        this.configurationMetrics.put("NetworkSecurityGroupIds", new String[]{"$.networkSecurityGroupIds", "joinList"});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated", "parseDate"});

        // Add the VTAP DCC component name
        this.dcComponentGroupNames.add(DCC_VTAP_STATISTICS);

        // TAG replacements
        this.replaceTagMappings.put("##networkLoadBalancerOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Monitor CONF headers
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"displayName", "JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudNetworkLoadBalancerID", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region", new Object[]{"REGION", "REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[]{"COMPARTMENT", "COMPARTMENT"});

        // Tabular metrics on NLB Listeners
        OracleCloudFWTabularConstants nlbListeners = new OracleCloudFWTabularConstants();
        nlbListeners.setTableName("NLBListeners");
        // This table lists listeners through its own request instead of reading them from the get
        // response.
        nlbListeners.setSource("LIST_API");
        nlbListeners.setListAPIURI("/20200501/networkLoadBalancers/{0}/listeners");
        // The {0} in the listener path is tied by name to the NetworkLoadBalancerOCID
        // configuration metric.
        nlbListeners.setListAPIReplaceValues("NetworkLoadBalancerOCID");
        // Rows are read from the items node of the listener list response.
        nlbListeners.setSourceNodeName("items");
        // Listener rows are keyed by the name field, exposed as ListenerName.
        nlbListeners.setPrimaryColumn("ListenerName");
        Map<String, String[]> nlbListenersConfig = new LinkedHashMap<>();
        nlbListenersConfig.put("ListenerName", new String[]{"name", ""});
        nlbListenersConfig.put("ListenerPort", new String[]{"port", ""});
        nlbListenersConfig.put("ListenerProtocol", new String[]{"protocol", ""});
        nlbListenersConfig.put("ListenerDefaultBackendSet", new String[]{"defaultBackendSetName", ""});
        nlbListenersConfig.put("ListenerIPVersion", new String[]{"ipVersion", ""});
        nlbListeners.setTableValuesConfig(nlbListenersConfig);
        this.tabularMetrics.put("NLBListeners", nlbListeners);

        // Tabular metrics on NLB Backend Sets
        OracleCloudFWTabularConstants nlbBackendSets = new OracleCloudFWTabularConstants();
        nlbBackendSets.setTableName("NLBBackendSets");
        // Backend sets use the same LIST_API pattern as listeners, with their own path, the same
        // replace metric and the same items node.
        nlbBackendSets.setSource("LIST_API");
        nlbBackendSets.setListAPIURI("/20200501/networkLoadBalancers/{0}/backendSets");
        nlbBackendSets.setListAPIReplaceValues("NetworkLoadBalancerOCID");
        nlbBackendSets.setSourceNodeName("items");
        // Backend set rows are keyed by name, exposed as BackendSetName.
        nlbBackendSets.setPrimaryColumn("BackendSetName");
        Map<String, String[]> nlbBackendSetsConfig = new LinkedHashMap<>();
        nlbBackendSetsConfig.put("BackendSetName", new String[]{"name", ""});
        nlbBackendSetsConfig.put("BackendSetPolicy", new String[]{"policy", ""});
        // isPreserveSource and isFailOpen are shown as enabled or disabled, not as yes or no.
        nlbBackendSetsConfig.put("BackendSetPreserveSource", new String[]{"isPreserveSource", "setEnabledDisabledForBoolean"});
        nlbBackendSetsConfig.put("BackendSetFailOpen", new String[]{"isFailOpen", "setEnabledDisabledForBoolean"});
        nlbBackendSetsConfig.put("BackendSetIPVersion", new String[]{"ipVersion", ""});
        nlbBackendSets.setTableValuesConfig(nlbBackendSetsConfig);
        // Each table is stored under the same string as its table name.
        this.tabularMetrics.put("NLBBackendSets", nlbBackendSets);
    }
}
