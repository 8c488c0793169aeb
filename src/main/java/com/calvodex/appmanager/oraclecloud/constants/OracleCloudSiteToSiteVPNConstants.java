/*
 * Configures monitoring of Oracle Cloud site-to-site VPN (IPSec) connections from the iaas API.
 * Connections are listed per compartment and fetched by OCID, AVAILABLE is the expected
 * LifecycleState, and the TunnelState telemetry value passes through setUpDownForBinaryState. Two
 * tabular metrics each make their own list call. Tunnels is keyed on the connection's own OCID and
 * limited to one page, and DrgAttachments is filtered by the compartment and DRG IDs collected as
 * configuration metrics.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudSiteToSiteVPNConstants extends OracleCloudFWConstants {

    public OracleCloudSiteToSiteVPNConstants() {
        // Discovery
        serviceHostPrefix = "iaas.";
        // As in the service gateway type, no serviceHostSuffix is assigned, so the inherited value
        // applies.
        listAPIPath = "/20160918/ipsecConnections?compartmentId={0}";
        getAPIPath = "/20160918/ipsecConnections/{0}";

        // Availability check
        stateMetricValues = new String[] {"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};

        configurationMetrics.put("LifecycleState", new String[] {"$.lifecycleState", ""});
        configurationMetrics.put("CompartmentOCID", new String[] {"$.compartmentId", ""});
        // DrgId and CompartmentOCID are also used as the replace values for the DrgAttachments
        // list URI below, so their metric names must not change on their own.
        configurationMetrics.put("DrgId", new String[] {"$.drgId", ""});
        configurationMetrics.put("CpeId", new String[] {"$.cpeId", ""});
        configurationMetrics.put("TransportType", new String[] {"$.transportType", ""});
        configurationMetrics.put("CpeLocalIdentifier", new String[] {"$.cpeLocalIdentifier", ""});
        configurationMetrics.put("CpeLocalIdentifierType", new String[] {"$.cpeLocalIdentifierType", ""});
        configurationMetrics.put("TimeCreated", new String[] {"$.timeCreated", "parseDate"});

        // Telemetry value transform for the TunnelState metric
        telemetryValueTransforms.put("TunnelState", "setUpDownForBinaryState");

        // Tag replacements
        replaceTagMappings.put("##ipsecConnectionOCID##", "id");
        replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Auto-created monitor params
        monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-OracleCloudSiteToSiteVPNID", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});

        OracleCloudFWTabularConstants tunnelsTable = new OracleCloudFWTabularConstants();
        tunnelsTable.setTableName("Tunnels");
        tunnelsTable.setSource("LIST_API");
        tunnelsTable.setListAPIURI("/20160918/ipsecConnections/{0}/tunnels");
        // SELF_OCID is not among the configuration metric keys here, unlike the replace values of
        // DrgAttachments. Neither list table in this class sets a source node name, unlike the
        // NoSQL Indexes table, which reads items.
        tunnelsTable.setListAPIReplaceValues("SELF_OCID");
        tunnelsTable.setPrimaryColumn("TunnelOCID");
        Map<String, String[]> tunnelCols = new LinkedHashMap<>();
        tunnelCols.put("TunnelOCID", new String[] {"id", ""});
        tunnelCols.put("TunnelName", new String[] {"displayName", ""});
        tunnelCols.put("TunnelStatus", new String[] {"status", ""});
        tunnelCols.put("TunnelLifecycleState", new String[] {"lifecycleState", ""});
        tunnelCols.put("VpnIp", new String[] {"vpnIp", ""});
        tunnelCols.put("CpeIp", new String[] {"cpeIp", ""});
        tunnelCols.put("Routing", new String[] {"routing", ""});
        tunnelCols.put("IkeVersion", new String[] {"ikeVersion", ""});
        tunnelCols.put("TunnelTimeCreated", new String[] {"timeCreated", "parseDate"});
        tunnelCols.put("TimeStatusUpdated", new String[] {"timeStatusUpdated", "parseDate"});
        tunnelsTable.setTableValuesConfig(tunnelCols);
        tunnelsTable.setMaxPaginationPages(1); // Only the first page of tunnels is fetched.
        tabularMetrics.put("Tunnels", tunnelsTable);

        OracleCloudFWTabularConstants drgAttachmentsTable = new OracleCloudFWTabularConstants();
        drgAttachmentsTable.setTableName("DrgAttachments");
        drgAttachmentsTable.setSource("LIST_API");
        drgAttachmentsTable.setListAPIURI("/20160918/drgAttachments?compartmentId={0}&drgId={1}");
        // Replace values are positional: CompartmentOCID fills {0} and DrgId fills {1}, so
        // swapping them would put the DRG OCID into the compartmentId parameter.
        drgAttachmentsTable.setListAPIReplaceValues("CompartmentOCID", "DrgId");
        // Rows are keyed by attachment OCID, and the list covers the attachments of the
        // connection's DRG rather than the connection itself.
        drgAttachmentsTable.setPrimaryColumn("AttachmentOCID");
        Map<String, String[]> drgAttachmentCols = new LinkedHashMap<>();
        drgAttachmentCols.put("AttachmentOCID", new String[] {"id", ""});
        drgAttachmentCols.put("AttachmentName", new String[] {"displayName", ""});
        drgAttachmentCols.put("AttachmentLifecycleState", new String[] {"lifecycleState", ""});
        drgAttachmentCols.put("VcnId", new String[] {"vcnId", ""});
        drgAttachmentCols.put("AttachmentTimeCreated", new String[] {"timeCreated", "parseDate"});
        drgAttachmentsTable.setTableValuesConfig(drgAttachmentCols);
        tabularMetrics.put("DrgAttachments", drgAttachmentsTable);
    }
}
