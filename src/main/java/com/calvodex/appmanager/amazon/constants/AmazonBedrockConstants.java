/*
 * Configures Amazon Bedrock monitoring for one region. The constructor sets the service fields and
 * the monitor configuration headers, then registers five tabular metric definitions built by the
 * static factory methods. Three of the tables come from paged list API calls, with their record
 * caps read from global config through getMaxTableRecords. The other two get their row keys from a
 * custom source method and fetch CloudWatch data, and they are skipped when their data collection
 * component is disabled for the resource. hasResourcesInRegion probes a region with a CloudWatch
 * ListMetrics call for the AWS/Bedrock namespace, and checkIfBedrockRegionIsEmpty runs the same
 * emptiness test on raw response text.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AmazonBedrockConstants extends AmazonAPIConstants {

    public AmazonBedrockConstants() {
        this.serviceName = "bedrock";
        // Each region is monitored on its own, and regionMonitorDisplayNamePrefix supplies the
        // localized Bedrock name used to label those per-region monitors.
        this.useGlobalRegion = false;
        this.isRegionBasedMonitor=true;
        this.regionMonitorDisplayNamePrefix= FormatUtil.getString("am.aws.bedrock.fullname");
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonBedrockName"};
        this.listAPIParsingType=AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName = "";
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{"",""};

        // The first three headers have an empty path, so no value is read from a response for
        // them; only the REGION argument is filled from the region itself.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonBedrockName", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonBedrockUtil";
        // Each key matches the table name set inside its factory, except for the two CUSTOM
        // tables, which set no table name of their own.
        this.tabularMetrics.put("AgentDetails",getAgentDetailsTabularData());
        this.tabularMetrics.put("KnowledgeBaseDetails",getKnowledgeBaseDetailsTabularData());
        this.tabularMetrics.put("BedrockModels",getBedrockModelsTabularData());
        this.tabularMetrics.put("GuardrailDetails",getGuardrailDetailsTabularData());
        this.tabularMetrics.put("GuardrailPerformance",getGuardrailPerformanceTabularData());
    }

    private static AmazonTabularAPIConstants getAgentDetailsTabularData(){

        // The cap defaults to 1000, and a config value outside 100..5000 falls back to 1000; for
        // example, 50 becomes 1000 and 300 stays 300.
        int maxRecords = getMaxTableRecords("am.aws.bedrock.agentdetails.maxrecords",
                1000,100,5000);
        // The page size is never more than 1000. With maxRecords 300 one request asks for 300;
        // with 5000 each page asks for 1000 and the rest comes through nextToken pagination.
        int maxResults = (maxRecords < 1000) ? maxRecords : 1000;

        // Each entry maps a column name to {JSON path relative to one agent summary, formatter
        // name or empty for the raw value}. The LinkedHashMap keeps the column order.
        Map<String, String[]> headerValues = new LinkedHashMap<>();
        headerValues.put("AgentId",new String[]{"agentId",""});
        headerValues.put("AgentName",new String[]{"agentName",""});
        headerValues.put("AgentDescription",new String[]{"description","trimStringToColumnLimit"});
        headerValues.put("LatestAgentVersion",new String[]{"latestAgentVersion",""});
        headerValues.put("LastUpdationTime",new String[]{"updatedAt","convertZuluToLocalDate"});
        headerValues.put("GuardrailIdentifier",new String[]{"guardrailConfiguration.guardrailIdentifier",""});
        headerValues.put("GuardrailVersion",new String[]{"guardrailConfiguration.guardrailVersion",""});
        headerValues.put("AgentStatus",new String[]{"agentStatus",""});
        // The headers are copied from the keys, so they follow the same insertion order as the
        // value config.
        Set<String> headers = new LinkedHashSet<>(headerValues.keySet());

        //list api to fetch agents

        AmazonTabularAPIConstants agentData = new AmazonTabularAPIConstants();
        agentData.setSource(AmazonCustomTypes.LIST_API);
        agentData.setListAPIServiceName("bedrock-agent");
        agentData.setSigningServiceName("bedrock");
        agentData.setListAPIMethodName("POST");
        agentData.setListAPIURI("/agents/");
        // The POST sends an empty JSON object as its body, and maxResults travels as a query
        // parameter instead.
        agentData.setPayload(new JSONObject().toString());
        agentData.setListAPIResponseType("application/json");
        agentData.getHeadersForListAPI().put("content-type","application/json");
        agentData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        // This JSONPath turns each element of agentSummaries into one table row.
        agentData.setSourceNodeName("$.agentSummaries[*]");
        agentData.setTableName("AgentDetails");
        agentData.setTableValuesConfig(headerValues);
        agentData.setTableHeaders(headers);
        agentData.setPrimaryColumn("AgentId");
        agentData.fetchCloudWatchData(false);
        // The nextToken value read from each response at $.nextToken is put back into the request
        // for the next page until the token is absent or maxRecords is reached.
        agentData.setPaginationParamName("nextToken");
        agentData.setPaginationValueXPath("$.nextToken");
        agentData.setPaginationDetails("ReplaceInPayload");
        agentData.setMaxTableRecords(maxRecords);

        SortedMap<String,String> queryParams = new TreeMap<>();
        queryParams.put("maxResults",String.valueOf(maxResults));

        agentData.setQueryParamsForListAPI(queryParams);

        return agentData;

    }

    private static AmazonTabularAPIConstants getKnowledgeBaseDetailsTabularData(){

        // Because the lower bound equals the default, any configured value from 100 to 999 is
        // rejected; for example, 500 becomes 1000. maxRecords is therefore at least 1000, and
        // maxResults below is always 1000.
        int maxRecords = getMaxTableRecords("am.aws.bedrock.kbdetails.maxrecords",
                1000,1000,5000);
        int maxResults = (maxRecords < 1000) ? maxRecords : 1000;

        Map<String, String[]> headerValues = new LinkedHashMap<>();
        headerValues.put("KnowledgeBaseId",new String[]{"knowledgeBaseId",""});
        headerValues.put("KBName",new String[]{"name",""});
        headerValues.put("KBDescription",new String[]{"description","trimStringToColumnLimit"});
        headerValues.put("KBLastUpdationTime",new String[]{"updatedAt","convertZuluToLocalDate"});
        headerValues.put("KBStatus",new String[]{"status",""});
        Set<String> headers = new LinkedHashSet<>(headerValues.keySet());

        //list api to fetch knowledge bases

        AmazonTabularAPIConstants kbData = new AmazonTabularAPIConstants();
        kbData.setSource(AmazonCustomTypes.LIST_API);
        kbData.setListAPIServiceName("bedrock-agent");
        kbData.setSigningServiceName("bedrock");
        kbData.setListAPIMethodName("POST");
        kbData.setListAPIURI("/knowledgebases/");
        kbData.setPayload(new JSONObject().toString());
        kbData.setListAPIResponseType("application/json");
        kbData.getHeadersForListAPI().put("content-type","application/json");
        kbData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        kbData.setSourceNodeName("$.knowledgeBaseSummaries[*]");
        kbData.setTableName("KnowledgeBaseDetails");
        kbData.setTableValuesConfig(headerValues);
        kbData.setTableHeaders(headers);
        kbData.setPrimaryColumn("KnowledgeBaseId");
        kbData.setPaginationParamName("nextToken");
        kbData.setPaginationValueXPath("$.nextToken");
        kbData.setPaginationDetails("ReplaceInPayload");
        kbData.setMaxTableRecords(maxRecords);

        SortedMap<String,String> queryParams = new TreeMap<>();
        queryParams.put("maxResults",String.valueOf(maxResults));

        kbData.setQueryParamsForListAPI(queryParams);

        return kbData;

    }

    private static AmazonTabularAPIConstants getBedrockModelsTabularData(){

        // There is no list API here, so only the overall record cap applies and no maxResults page
        // size is computed.
        int maxRecords = getMaxTableRecords("am.aws.bedrock.models.maxrecords",
                1000,1000,5000);

        Map<String, String[]> headerValues = new LinkedHashMap<>();
        // ModelId is the only column with a value config; the headers added below have no entry in
        // headerValues.
        headerValues.put("ModelId",new String[]{"MO",""});
        Set<String> headers = new LinkedHashSet<>(headerValues.keySet());

        headers.add("ModelRequests");
        headers.add("ModelRequestLatency");
        headers.add("ModelClientErrors");
        headers.add("ModelServerErrors");
        headers.add("ModelThrottledRequests");
        headers.add("ModelInputTokens");
        headers.add("ModelOutputTokens");
        headers.add("ModelLegacyInvocations");
        headers.add("ModelOutputImages");
        headers.add("ModelTimeToFirstToken");
        headers.add("ModelEstimatedTPMQuota");

        AmazonTabularAPIConstants modelData = new AmazonTabularAPIConstants();
        // Rows come from the custom method named here rather than from an HTTP list call, and
        // fetchCloudWatchData(true) makes CloudWatch data part of this table.
        modelData.setSource(AmazonCustomTypes.CUSTOM);
        modelData.setSourceCustomMethodName("getBedrockModelIds");
        modelData.setTableValuesConfig(headerValues);
        modelData.setTableHeaders(headers);
        modelData.setMaxTableRecords(maxRecords);
        modelData.setPrimaryColumn("ModelId");
        modelData.fetchCloudWatchData(true);
        // The predicate expects {?, monitor Properties} and returns true, meaning skip, when the
        // BedrockModels component is disabled for the monitor's resourceid. A null or wrong-length
        // array, a non-Properties second element or any other exception returns false, so
        // collection goes ahead.
        modelData.setSkipTabularAPIData(objects -> {
            try {
                if(objects==null || objects.length!=2){
                  return false;
                }
                Properties monitorProps = (Properties) objects[1];
                 return !AWSUtil.isDcComponentEnabled(monitorProps,"BedrockModels", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"),false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonBedrockConstants::skipTabularAPIData::Error"+e.getMessage());
            }
            return false;
        });
        return modelData;

    }

    private static AmazonTabularAPIConstants getGuardrailDetailsTabularData(){

        int maxRecords = getMaxTableRecords("am.aws.bedrock.guardrails.maxrecords",
                1000,1000,5000);
        // The bounds match the knowledge base table, so maxResults here is also always 1000.
        int maxResults = (maxRecords < 1000) ? maxRecords : 1000;

        Map<String, String[]> headerValues = new LinkedHashMap<>();
        headerValues.put("GuardrailId",new String[]{"id",""});
        headerValues.put("GuardrailName",new String[]{"name",""});
        headerValues.put("GuardrailDescription",new String[]{"description","trimStringToColumnLimit"});
        headerValues.put("GuardrailVersion",new String[]{"version",""});
        headerValues.put("CreationTime",new String[]{"createdAt","convertZuluToLocalDate"});
        headerValues.put("GRLastUpdationTime",new String[]{"updatedAt","convertZuluToLocalDate"});
        // CrossRegionProfileId is filled from crossRegionDetails.region in each guardrail summary.
        headerValues.put("CrossRegionProfileId",new String[]{"crossRegionDetails.region",""});
        headerValues.put("GuardrailStatus",new String[]{"status",""});
        Set<String> headers = new LinkedHashSet<>(headerValues.keySet());

        // List API to fetch guardrail details
        AmazonTabularAPIConstants guardrailData = new AmazonTabularAPIConstants();
        // Unlike the agent and knowledge base tables, this one sets no HTTP method, signing
        // service or payload, so those keep whatever AmazonTabularAPIConstants holds by default.
        guardrailData.setSource(AmazonCustomTypes.LIST_API);
        guardrailData.setListAPIServiceName("bedrock");
        guardrailData.setListAPIURI("/guardrails");
        guardrailData.setListAPIResponseType("application/json");
        guardrailData.getHeadersForListAPI().put("content-type","application/json");
        guardrailData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        guardrailData.setSourceNodeName("$.guardrails[*]");
        guardrailData.setTableName("GuardrailDetails");
        guardrailData.setTableValuesConfig(headerValues);
        guardrailData.setTableHeaders(headers);
        guardrailData.setPrimaryColumn("GuardrailId");
        guardrailData.fetchCloudWatchData(false);
        guardrailData.setPaginationParamName("nextToken");
        guardrailData.setPaginationValueXPath("$.nextToken");
        guardrailData.setPaginationDetails("ReplaceInPayload");
        guardrailData.setMaxTableRecords(maxRecords);

        SortedMap<String,String> queryParams = new TreeMap<>();
        queryParams.put("maxResults",String.valueOf(maxResults));
        guardrailData.setQueryParamsForListAPI(queryParams);

        return guardrailData;

    }

    private static AmazonTabularAPIConstants getGuardrailPerformanceTabularData(){

        Map<String, String[]> headerValues = new LinkedHashMap<>();
        headerValues.put("GuardrailPerfId",new String[]{"MO",""});
        // These two columns name methods rather than JSON paths as their value source, and
        // GuardrailPerfId uses the same source marker as ModelId.
        headerValues.put("GROperation",new String[]{"getBedrockGuardrailOperation",""});
        headerValues.put("GRContentSource",new String[]{"getBedrockGuardrailContentSource",""});
        Set<String> headers = new LinkedHashSet<>(headerValues.keySet());

        headers.add("GRRequests");
        headers.add("GRRequestLatency");
        headers.add("GRClientErrors");
        headers.add("GRServerErrors");
        headers.add("GRThrottledRequests");
        headers.add("GRIntervenedRequests");
        headers.add("GRTextUnits");

        AmazonTabularAPIConstants guardrailPerfData = new AmazonTabularAPIConstants();
        guardrailPerfData.setSource(AmazonCustomTypes.CUSTOM);
        guardrailPerfData.setSourceCustomMethodName("getBedrockGuardrailPerfKeys");
        guardrailPerfData.setTableValuesConfig(headerValues);
        guardrailPerfData.setTableHeaders(headers);
        guardrailPerfData.setPrimaryColumn("GuardrailPerfId");
        guardrailPerfData.fetchCloudWatchData(true);
        // This uses the same skip rule as the models table, but it checks the GuardrailPerformance
        // component.
        guardrailPerfData.setSkipTabularAPIData(objects -> {
            try {
                if(objects==null || objects.length!=2){
                    return false;
                }
                Properties monitorProps = (Properties) objects[1];
                return !AWSUtil.isDcComponentEnabled(monitorProps,"GuardrailPerformance", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"),false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonBedrockConstants::skipTabularAPIData::Error"+e.getMessage());
            }
            return false;
        });
        return guardrailPerfData;

    }

    /**
     * Bedrock is offered for every account type.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * There is no fixed default region, because monitors are created per region.
     */
    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    /**
     * Returns true only for a ListMetrics request in the AWS/Bedrock namespace whose XML response
     * has an empty Metrics element, written with or without the space before the slash. Null
     * inputs and every other request return false.
     */
    public static boolean checkIfBedrockRegionIsEmpty(SortedMap<String, String> queryParams, String response){

        if ((queryParams == null) || (response == null)){
            return false;
        }

        //listmetrics api with namespace of bedrock service

        if( "ListMetrics".equals(queryParams.get("Action"))
                && "AWS/Bedrock".equals(queryParams.get("Namespace"))
        ){
            return response.contains("<Metrics/>") || response.contains("<Metrics />");

        }

        return false;

    }

    @Override
    public boolean hasResourcesInRegion(String region, String service, Properties props,Set<String> accessDeniedServices) {
        // resourceId is used only in the log message if the probe fails.
        String resourceId = props.getProperty("resourceid");
        try{
            SortedMap<String, String> filtersMap = new TreeMap<>();
            filtersMap.put("Namespace", "AWS/Bedrock");

            CloudWatchListMetrics listMetricsObject=new CloudWatchListMetrics();
            APIRequests apiReq = listMetricsObject.getAPIRequestForListMetrics(filtersMap);
            // A result without a "response" key means the call failed. An AccessDenied code also
            // adds the service to the caller-supplied set, so the caller can tell a permission
            // failure from an empty region.
            Properties apiResponseAsProperty=AWSUtil.getResponseForAPI(apiReq,region,props);

            if(!apiResponseAsProperty.containsKey("response")){
                if("AccessDenied".equals(apiResponseAsProperty.get("Code"))){
                    accessDeniedServices.add(service);
                }
                return false;
            }

            String response=apiResponseAsProperty.getProperty("response");
            Document document = APIRequests.getResponseAsXML(response);
            if (document == null) {
                return false;
            }

            // A single metric member under the Bedrock namespace is enough to count the region as
            // having resources.
            NodeList metricsList = (NodeList) AWSUtil.getValueForXMLPath(document, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);

            return metricsList != null && metricsList.getLength() > 0;
        } catch (Exception e) {
            // Any failure, including a parse or XPath error, is logged and treated as no
            // resources.
            AMLog.logCloudMonitorDebug("AmazonBedrockConstants::hasResourcesInRegion()::ResourceID:" + resourceId + "::Exception while checking region " + region + " for Bedrock resources. Message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the global config value, with defaultLimit passed as the fallback. A non-numeric value
     * throws inside the try and keeps the default, and a number outside lowerbound..upperbound is
     * replaced by the default. For example, with bounds 100..5000, "7000" gives 1000 and "abc"
     * also gives 1000.
     */
    private static Integer getMaxTableRecords(String gcKey,int defaultLimit,int lowerbound,int upperbound){
        Integer maxRecords = defaultLimit;
        try {
            maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
            //check maxrecords value is within the limits
            maxRecords = (maxRecords >= lowerbound) && (maxRecords <= upperbound) ? maxRecords : defaultLimit;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonBedrockConstants::getMaxTableRecords()::Invalid max records value in global config for key "+gcKey+". Using default value: "+defaultLimit);
        }
        return maxRecords;
    }

}
