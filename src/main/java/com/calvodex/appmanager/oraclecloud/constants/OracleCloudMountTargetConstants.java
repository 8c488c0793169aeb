/*
 * Declares the settings that describe one Oracle Cloud File Storage mount target to the shared
 * framework base class. The constructor fills inherited fields with the service host prefix, the
 * list and get request paths, the state metric, the terminal states, the JSON-path configuration
 * metrics, the placeholder-tag and monitor header mappings, and one child table of exports. The
 * exports table is fetched through its own list request whose {0} comes from the ExportSetOCID
 * configuration metric, so the two definitions are tied by that name.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudMountTargetConstants extends OracleCloudFWConstants {

    /**
     * Everything is set up in the constructor, so each new instance carries its own fully
     * populated copy of these inherited maps and arrays.
     */
    public OracleCloudMountTargetConstants() {
        this.serviceHostPrefix = "filestorage.";
        // The list path puts the compartment id into {0} of the query string, while the get path
        // puts a single resource id into {0} of the path.
        this.listAPIPath = "/20171215/mountTargets?compartmentId={0}";
        this.getAPIPath = "/20171215/mountTargets/{0}";
        // The state metric is described by three values: the metric key LifecycleState (defined
        // below), a localized label, and the literal ACTIVE.
        this.stateMetricValues = new String[]{"LifecycleState", FormatUtil.getString("am.aws.fsxfilecache.lifecycle.state"), "ACTIVE"};
        // DELETED is the only state listed here.
        this.terminalStates = Arrays.asList("DELETED");

        // Configuration Metrics
        this.configurationMetrics.put("MountTargetOCID", new String[]{"$.id", ""});
        // Each configuration entry maps a metric name to a two-element array: a JSON path into the
        // resource body, and a transform name that is left empty where no transform is named.
        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState", ""});
        this.configurationMetrics.put("LifecycleDetails", new String[]{"$.lifecycleDetails", ""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId", ""});
        this.configurationMetrics.put("AvailabilityDomain", new String[]{"$.availabilityDomain", ""});
        // Timestamps such as timeCreated are routed through the parseDate transform rather than
        // stored as the raw string.
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated", "parseDate"});
        this.configurationMetrics.put("ExportSetOCID", new String[]{"$.exportSetId", ""});
        this.configurationMetrics.put("SubnetOCID", new String[]{"$.subnetId", ""});
        // Array-valued fields such as privateIpIds use joinList, so several ids end up in one
        // metric value.
        this.configurationMetrics.put("PrivateIPOCIDs", new String[]{"$.privateIpIds", "joinList"});
        this.configurationMetrics.put("MountTargetIPv6OCIDs", new String[]{"$.mountTargetIpv6Ids", "joinList"});
        this.configurationMetrics.put("NetworkSecurityGroups", new String[]{"$.nsgIds", "joinList"});
        this.configurationMetrics.put("IdentityMappingType", new String[]{"$.idmapType", ""});
        // The Kerberos and LDAP entries read fields nested under the kerberos and ldapIdmap
        // objects.
        this.configurationMetrics.put("KerberosEnabled", new String[]{"$.kerberos.isKerberosEnabled", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("KerberosRealm", new String[]{"$.kerberos.kerberosRealm", ""});
        this.configurationMetrics.put("KeytabSecretOCID", new String[]{"$.kerberos.keyTabSecretId", ""});
        this.configurationMetrics.put("CurrentKeytabSecretVersion", new String[]{"$.kerberos.currentKeyTabSecretVersion", ""});
        this.configurationMetrics.put("BackupKeytabSecretVersion", new String[]{"$.kerberos.backupKeyTabSecretVersion", ""});
        this.configurationMetrics.put("LdapSchemaType", new String[]{"$.ldapIdmap.schemaType", ""});
        this.configurationMetrics.put("LdapCacheRefreshInterval", new String[]{"$.ldapIdmap.cacheRefreshIntervalSeconds", ""});
        this.configurationMetrics.put("LdapCacheLifetime", new String[]{"$.ldapIdmap.cacheLifetimeSeconds", ""});
        this.configurationMetrics.put("LdapNegativeCacheLifetime", new String[]{"$.ldapIdmap.negativeCacheLifetimeSeconds", ""});
        this.configurationMetrics.put("LdapUserSearchBase", new String[]{"$.ldapIdmap.userSearchBase", ""});
        this.configurationMetrics.put("LdapGroupSearchBase", new String[]{"$.ldapIdmap.groupSearchBase", ""});
        this.configurationMetrics.put("LdapOutboundConnector1OCID", new String[]{"$.ldapIdmap.outboundConnector1Id", ""});
        this.configurationMetrics.put("LdapOutboundConnector2OCID", new String[]{"$.ldapIdmap.outboundConnector2Id", ""});
        this.configurationMetrics.put("RequestedThroughput", new String[]{"$.requestedThroughput", ""});
        // BilledThroughput is filled from observedThroughput in the response, not from a field of
        // the same name.
        this.configurationMetrics.put("BilledThroughput", new String[]{"$.observedThroughput", ""});
        this.configurationMetrics.put("ReservedStorageCapacity", new String[]{"$.reservedStorageCapacity", ""});
        this.configurationMetrics.put("BillingCycleEnd", new String[]{"$.timeBillingCycleEnd", "parseDate"});
        // ResourceLocks counts every lock, but only indexes 0 and 1 get detail columns: with three
        // locks the count is 3 while only the first two locks are described.
        this.configurationMetrics.put("ResourceLocks", new String[]{"$.locks.length()", ""});
        this.configurationMetrics.put("Lock1Type", new String[]{"$.locks[0].type", ""});
        // Lock messages pass through trimStringToColumnLimit.
        this.configurationMetrics.put("Lock1Message", new String[]{"$.locks[0].message", "trimStringToColumnLimit"});
        this.configurationMetrics.put("Lock1RelatedResourceOCID", new String[]{"$.locks[0].relatedResourceId", ""});
        this.configurationMetrics.put("Lock1CreationDate", new String[]{"$.locks[0].timeCreated", "parseDate"});
        this.configurationMetrics.put("Lock2Type", new String[]{"$.locks[1].type", ""});
        this.configurationMetrics.put("Lock2Message", new String[]{"$.locks[1].message", "trimStringToColumnLimit"});
        this.configurationMetrics.put("Lock2RelatedResourceOCID", new String[]{"$.locks[1].relatedResourceId", ""});
        this.configurationMetrics.put("Lock2CreationDate", new String[]{"$.locks[1].timeCreated", "parseDate"});

        // TAG replacements
        this.replaceTagMappings.put("##mountTargetOCID##", "id");
        // Each ##...## tag is paired with a response field name, for example ##compartmentOCID##
        // with compartmentId.
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Monitor CONF headers
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"id", "JSON_PATH"});
        // Each header value pairs a source with a kind: JSON_PATH entries name a response field,
        // so Resource Name and the mount target ID argument both take id.
        this.monitorCONFHeaders.put("Display Name", new Object[]{"displayName", "JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudMountTargetID", new Object[]{"id", "JSON_PATH"});
        // REGION and COMPARTMENT entries use the kind itself as the source instead of a response
        // field.
        this.monitorCONFHeaders.put("@Argument-Region", new Object[]{"REGION", "REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[]{"COMPARTMENT", "COMPARTMENT"});

        // Tabular metrics for Mount Target
        OracleCloudFWTabularConstants mtExports = new OracleCloudFWTabularConstants();
        mtExports.setTableName("MTExports");
        // LIST_API means rows come from a separate request rather than from the mount target's own
        // get response.
        mtExports.setSource("LIST_API");
        mtExports.setListAPIURI("/20171215/exports?exportSetId={0}");
        // ExportSetOCID names the configuration metric above that reads $.exportSetId; its value
        // is what the {0} of the exports URI refers to.
        mtExports.setListAPIReplaceValues("ExportSetOCID");
        // ExportOCID is the column marked as primary.
        mtExports.setPrimaryColumn("ExportOCID");
        // A LinkedHashMap keeps the columns in the order they are put.
        Map<String, String[]> mtExportsConfig = new LinkedHashMap<>();
        // Column paths are bare field names, without the "$." root used by the configuration
        // metrics.
        mtExportsConfig.put("ExportOCID", new String[]{"id", ""});
        mtExportsConfig.put("ExportPath", new String[]{"path", ""});
        mtExportsConfig.put("ExportFileSystemOCID", new String[]{"fileSystemId", ""});
        mtExportsConfig.put("ExportLifecycleState", new String[]{"lifecycleState", ""});
        mtExportsConfig.put("ExportCreationDate", new String[]{"timeCreated", "parseDate"});
        mtExports.setTableValuesConfig(mtExportsConfig);
        // The tabular map key is the same string as the table name set above.
        this.tabularMetrics.put("MTExports", mtExports);
    }
}
