/*
 * Sets up monitoring of dynamic routing gateways on the iaas. host, all in the constructor on
 * settings inherited from OracleCloudFWConstants. Gateways are listed per compartment and fetched
 * by id, and their JSON fills configuration metrics, tags and monitor configuration headers. Three
 * LIST_API tables hang off each gateway: attachments, route tables and route distributions. The
 * gateway's DrgOCID metric supplies the id for all three list URIs, and the attachments URI also
 * uses CompartmentOCID.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudDynamicRoutingGatewayConstants extends OracleCloudFWConstants {

    public OracleCloudDynamicRoutingGatewayConstants() {
        this.serviceHostPrefix="iaas.";
        this.listAPIPath="/20160918/drgs?compartmentId={0}";
        this.getAPIPath="/20160918/drgs/{0}";
        // The state triple is the LifecycleState metric, a FormatUtil label and AVAILABLE. No
        // terminal states are set for this type.
        this.stateMetricValues=new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};

        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState",""});
        this.configurationMetrics.put("DrgOCID", new String[]{"$.id",""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId",""});
        // defaultDrgRouteTables holds one default route table id per attachment kind: ipsecTunnel,
        // vcn, virtualCircuit and remotePeeringConnection. Each is read into its own metric.
        this.configurationMetrics.put("IpsecDefaultRouteTable", new String[]{"$.defaultDrgRouteTables.ipsecTunnel",""});
        this.configurationMetrics.put("VcnDefaultRouteTable", new String[]{"$.defaultDrgRouteTables.vcn",""});
        this.configurationMetrics.put("VirtualCircuitDefaultRouteTable", new String[]{"$.defaultDrgRouteTables.virtualCircuit",""});
        this.configurationMetrics.put("RemotePeeringConnectionDefaultRouteTable", new String[]{"$.defaultDrgRouteTables.remotePeeringConnection",""});
        // This metric holds the id of the default export route distribution. The attachments table
        // reads the same kind of id for each attachment.
        this.configurationMetrics.put("DefaultExportRouteDistributionId", new String[]{"$.defaultExportDrgRouteDistributionId",""});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated","parseDate"});

        // ##drgOCID## resolves to the gateway's own id field, and ##compartmentOCID## to its
        // compartmentId.
        this.replaceTagMappings.put("##drgOCID##","id");
        this.replaceTagMappings.put("##compartmentOCID##","compartmentId");


        // Header values use JSON_PATH for id and displayName. REGION and COMPARTMENT repeat their
        // token as both value and source.
        this.monitorCONFHeaders.put("Resource Name",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name",new Object[]{"displayName","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudDynamicRoutingGatewayID",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region",new Object[]{"REGION","REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName",new Object[]{"COMPARTMENT","COMPARTMENT"});

        // Attachments are filtered by compartment and gateway. CompartmentOCID stands beside {0}
        // compartmentId and DrgOCID beside {1} drgId, both configuration metrics put above.
        OracleCloudFWTabularConstants attachmentsTable=new OracleCloudFWTabularConstants();
        attachmentsTable.setTableName("Attachments");
        attachmentsTable.setSource("LIST_API");
        attachmentsTable.setListAPIURI("/20160918/drgAttachments?compartmentId={0}&drgId={1}");
        attachmentsTable.setListAPIReplaceValues("CompartmentOCID","DrgOCID");
        attachmentsTable.setPrimaryColumn("AttachmentOCID");
        Map<String, String[]> attachmentCols=new LinkedHashMap<>();
        attachmentCols.put("AttachmentOCID", new String[]{"id",""});
        attachmentCols.put("AttachmentName", new String[]{"displayName",""});
        attachmentCols.put("AttachmentLifecycleState", new String[]{"lifecycleState",""});
        // VcnId holds the attached VCN's id from vcnId. No OCID suffix is added, unlike the
        // primary column names.
        attachmentCols.put("VcnId", new String[]{"vcnId",""});
        attachmentCols.put("DrgRouteTableId", new String[]{"drgRouteTableId",""});
        attachmentCols.put("ExportRouteDistributionId", new String[]{"exportDrgRouteDistributionId",""});
        attachmentCols.put("AttachmentTimeCreated", new String[]{"timeCreated","parseDate"});
        attachmentsTable.setTableValuesConfig(attachmentCols);
        this.tabularMetrics.put("Attachments",attachmentsTable);

        // Route tables are filtered only by drgId. A single replace value, DrgOCID, stands beside
        // {0}.
        OracleCloudFWTabularConstants routeTablesTable=new OracleCloudFWTabularConstants();
        routeTablesTable.setTableName("RouteTables");
        routeTablesTable.setSource("LIST_API");
        routeTablesTable.setListAPIURI("/20160918/drgRouteTables?drgId={0}");
        routeTablesTable.setListAPIReplaceValues("DrgOCID");
        routeTablesTable.setPrimaryColumn("RouteTableOCID");
        Map<String, String[]> routeTableCols=new LinkedHashMap<>();
        routeTableCols.put("RouteTableOCID", new String[]{"id",""});
        routeTableCols.put("RouteTableName", new String[]{"displayName",""});
        routeTableCols.put("RouteTableLifecycleState", new String[]{"lifecycleState",""});
        routeTableCols.put("ImportRouteDistributionId", new String[]{"importDrgRouteDistributionId",""});
        // isEcmpEnabled is shown through setYesNoForBoolean.
        routeTableCols.put("EcmpEnabled", new String[]{"isEcmpEnabled","setYesNoForBoolean"});
        routeTableCols.put("RouteTableTimeCreated", new String[]{"timeCreated","parseDate"});
        routeTablesTable.setTableValuesConfig(routeTableCols);
        this.tabularMetrics.put("RouteTables",routeTablesTable);

        // Route distributions use the same single drgId filter as route tables, with DrgOCID
        // beside {0}.
        OracleCloudFWTabularConstants routeDistributionsTable=new OracleCloudFWTabularConstants();
        routeDistributionsTable.setTableName("RouteDistributions");
        routeDistributionsTable.setSource("LIST_API");
        routeDistributionsTable.setListAPIURI("/20160918/drgRouteDistributions?drgId={0}");
        routeDistributionsTable.setListAPIReplaceValues("DrgOCID");
        routeDistributionsTable.setPrimaryColumn("RouteDistributionOCID");
        Map<String, String[]> routeDistributionCols=new LinkedHashMap<>();
        routeDistributionCols.put("RouteDistributionOCID", new String[]{"id",""});
        routeDistributionCols.put("RouteDistributionName", new String[]{"displayName",""});
        routeDistributionCols.put("RouteDistributionLifecycleState", new String[]{"lifecycleState",""});
        // distributionType is copied with no conversion named.
        routeDistributionCols.put("DistributionType", new String[]{"distributionType",""});
        routeDistributionCols.put("RouteDistributionTimeCreated", new String[]{"timeCreated","parseDate"});
        routeDistributionsTable.setTableValuesConfig(routeDistributionCols);
        this.tabularMetrics.put("RouteDistributions",routeDistributionsTable);

    }
}
