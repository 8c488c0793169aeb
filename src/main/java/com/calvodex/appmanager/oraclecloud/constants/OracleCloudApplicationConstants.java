/*
 * Describes how to monitor one OCI Functions application by filling the inherited fields of
 * OracleCloudFWConstants in the constructor. It sets the functions host prefix and paths,
 * configuration mappings, monitor headers, tags and a Functions table loaded by a list call keyed
 * on the application id.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudApplicationConstants extends OracleCloudFWConstants{
    
    /**
     * Unlike the gateway classes, this constructor assigns no host suffix and no terminal states,
     * so those fields keep whatever the base class gives them.
     */
    public OracleCloudApplicationConstants() {
        this.serviceHostPrefix = "functions.";
        this.listAPIPath = "/20181201/applications?compartmentId={0}";
        this.getAPIPath = "/20181201/applications/{0}";
        this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE" };        
        
        // ApplicationOCID must stay registered here, because the Functions table below names it as
        // the value for its URI placeholder.
        configurationMetrics.put("ApplicationOCID", new String[] { "$.id", "" });
        configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
        configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
        // subnetIds and networkSecurityGroupIds are arrays, hence joinList.
        configurationMetrics.put("SubnetOCIds", new String[] { "$.subnetIds", "joinList"});
        configurationMetrics.put("NetworkSecurityGroupOCIds", new String[] { "$.networkSecurityGroupIds", "joinList"});
        configurationMetrics.put("Shape", new String[] { "$.shape", ""});
        // Both policy flags are shown as enabled or disabled rather than yes or no.
        configurationMetrics.put("SignatureVerification", new String[] { "$.imagePolicyConfig.isPolicyEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("TraceDomain", new String[] { "$.traceConfig.isEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] { "$.timeUpdated", "parseDate"});
        
        // Resource Name and the application ID argument both read the id field.
        monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
        monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
        monitorCONFHeaders.put("@Argument-OracleCloudApplicationID", new Object[] { "id", "JSON_PATH" });
        monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });
        
        this.replaceTagMappings.put("##applicationOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
        
        // No source node name is set for this table, unlike the Deployments table, which reads
        // from items.
        OracleCloudFWTabularConstants functionsTable = new OracleCloudFWTabularConstants();
        functionsTable.setTableName("Functions");
        functionsTable.setSource("LIST_API");
        functionsTable.setListAPIURI("/20181201/functions?applicationId={0}");
        // The single value fills the {0} in applicationId={0}, so every function listed belongs to
        // this application.
        functionsTable.setListAPIReplaceValues("ApplicationOCID");        
        functionsTable.setPrimaryColumn("FunctionOCID");
        
        
        // Columns keep insertion order, and FunctionOCID serves as the primary column.
        Map<String, String[]> funcCols = new LinkedHashMap<>();
        funcCols.put("FunctionOCID", new String [] {"id", ""});
        funcCols.put("FunctionName", new String [] {"displayName", ""});
        funcCols.put("MemoryInMBs", new String [] {"memoryInMBs", ""});
        funcCols.put("TimeCreated", new String [] {"timeCreated", "parseDate"});
        funcCols.put("LifecycleState", new String [] {"lifecycleState", ""});        
        functionsTable.setTableValuesConfig(funcCols);
        
        tabularMetrics.put("Functions", functionsTable);
    }
}
