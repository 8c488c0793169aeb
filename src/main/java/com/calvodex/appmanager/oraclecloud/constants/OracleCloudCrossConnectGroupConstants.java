/*
 * Describes cross-connect groups on the iaas. host through settings inherited from
 * OracleCloudFWConstants, set once in the constructor. It covers how groups are listed per
 * compartment and fetched by id, which JSON fields become configuration metrics and tags, what the
 * monitor configuration headers carry, and a table listing the group's cross-connects. Unlike the
 * database classes, it sets no parent type and no terminal states.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudCrossConnectGroupConstants extends OracleCloudFWConstants {
    public OracleCloudCrossConnectGroupConstants() {
        this.serviceHostPrefix="iaas.";
        this.listAPIPath="/20160918/crossConnectGroups?compartmentId={0}";
        this.getAPIPath="/20160918/crossConnectGroups/{0}";
        // The third entry here is PROVISIONED, where the other classes in this package use
        // AVAILABLE.
        this.stateMetricValues=new String[] {"LifecycleState",FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "PROVISIONED"};

        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState",""});
        this.configurationMetrics.put("CrossConnectGroupOCID", new String[]{"$.id",""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId",""});
        this.configurationMetrics.put("CustomerReferenceName", new String[]{"$.customerReferenceName",""});
        this.configurationMetrics.put("OciLogicalDeviceName", new String[]{"$.ociLogicalDeviceName",""});
        this.configurationMetrics.put("OciPhysicalDeviceName", new String[]{"$.ociPhysicalDeviceName",""});
        this.configurationMetrics.put("MinimumLinks", new String[]{"$.minimumLinks",""});
        // isQosEnabled is rendered through setEnabledDisabledForBoolean rather than the yes/no
        // conversion used for other booleans.
        this.configurationMetrics.put("IsQosEnabled", new String[]{"$.isQosEnabled","setEnabledDisabledForBoolean"});
        // The MACsec state is read from inside the nested macsecProperties object.
        this.configurationMetrics.put("MacsecState", new String[]{"$.macsecProperties.state",""});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated","parseDate"});

        this.replaceTagMappings.put("##crossConnectGroupOCID##","id");
        this.replaceTagMappings.put("##compartmentOCID##","compartmentId");

        // Display Name comes from the group's displayName field. Resource Name and the ID argument
        // both come from id.
        this.monitorCONFHeaders.put("Resource Name",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name",new Object[]{"displayName","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudCrossConnectGroupID",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region",new Object[]{"REGION","REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName",new Object[]{"COMPARTMENT","COMPARTMENT"});

        OracleCloudFWTabularConstants crossConnectsTable=new OracleCloudFWTabularConstants();
        crossConnectsTable.setTableName("CrossConnects");
        crossConnectsTable.setSource("LIST_API");
        // Cross-connects are filtered by both compartment and group. The replace values that
        // follow are given in the same order as the indexes: CompartmentOCID beside {0}
        // compartmentId, then CrossConnectGroupOCID beside {1} crossConnectGroupId. Both are
        // configuration metric keys put above.
        crossConnectsTable.setListAPIURI("/20160918/crossConnects?compartmentId={0}&crossConnectGroupId={1}");
        crossConnectsTable.setListAPIReplaceValues("CompartmentOCID","CrossConnectGroupOCID");
        // The primary column is CrossConnectOCID, which is filled from each row's id.
        crossConnectsTable.setPrimaryColumn("CrossConnectOCID");
        Map<String, String[]> crossConnectCols=new LinkedHashMap<>();
        crossConnectCols.put("CrossConnectOCID", new String[]{"id",""});
        crossConnectCols.put("CrossConnectName", new String[]{"displayName",""});
        crossConnectCols.put("CrossConnectLifecycleState", new String[]{"lifecycleState",""});
        crossConnectCols.put("PortName", new String[]{"portName",""});
        crossConnectCols.put("PortSpeedShapeName", new String[]{"portSpeedShapeName",""});
        crossConnectCols.put("LocationName", new String[]{"locationName",""});
        crossConnectCols.put("CrossConnectTimeCreated", new String[]{"timeCreated","parseDate"});
        crossConnectsTable.setTableValuesConfig(crossConnectCols);
        this.tabularMetrics.put("CrossConnects",crossConnectsTable);
    }
}
