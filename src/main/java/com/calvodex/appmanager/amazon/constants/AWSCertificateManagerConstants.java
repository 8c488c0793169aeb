/*
 * Sets up AWS Certificate Manager monitoring: discovery pages through ListCertificates results,
 * and each certificate's metrics come from DescribeCertificate fields under $.Certificate. Every
 * request is a POST to "/" using the JSON 1.1 protocol, and the x-amz-target header selects the
 * operation. An additional GetCertificate call, built from the monitor's ARN property, collects
 * the PEM certificate and chain. A domain validation table is filled from the same describe
 * response. A global configuration value can restrict discovery to chosen certificate statuses.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AWSCertificateManagerConstants extends AmazonAPIConstants {

    public AWSCertificateManagerConstants()
    {
        this.serviceName = "acm";
        this.useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        // The single ARN argument becomes index 0 of the array that getAPIRequestObjectForGetAPI
        // reads.
        this.getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName = "$.CertificateSummaryList[*]";
        this.responseType="application/x-amz-json-1.1";
        // The state metric pair ties the CertificateStatus metric to the value ISSUED.
        this.stateMetricValues=new String[]{"CertificateStatus", "ISSUED"};
        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSCertificateManagerUtil";
        this.configurationMetrics.put("CertificateStatus", new String[]{"$.Certificate.Status","" });
        this.configurationMetrics.put("DomainName", new String[]{"$.Certificate.DomainName","" });
        this.configurationMetrics.put("CertificateType", new String[]{"$.Certificate.Type","" });
        this.configurationMetrics.put("RenewalEligibility", new String[]{"$.Certificate.RenewalEligibility","" });
        this.configurationMetrics.put("CertificateUsage", new String[]{"$.Certificate.InUseBy","getCertificateUsageStatus" });
        this.configurationMetrics.put("KeyAlgorithm", new String[]{"$.Certificate.KeyAlgorithm","" });
        this.configurationMetrics.put("SignatureAlgorithm", new String[]{"$.Certificate.SignatureAlgorithm","" });
        this.configurationMetrics.put("SerialNumber", new String[]{"$.Certificate.Serial","" });
        this.configurationMetrics.put("Issuer", new String[]{"$.Certificate.Issuer","" });
        this.configurationMetrics.put("SubjectAlternativeNames", new String[]{"$.Certificate.SubjectAlternativeNames", "listToCommaSeparatedString" });
        this.configurationMetrics.put("FailureReason", new String[]{"$.Certificate.FailureReason","" });
        this.configurationMetrics.put("RenewalStatus", new String[]{"$.Certificate.RenewalSummary.RenewalStatus", "" });
        this.configurationMetrics.put("RenewalStatusReason", new String[]{"$.Certificate.RenewalSummary.RenewalStatusReason", "" });
        this.configurationMetrics.put("CreatedAt", new String[]{"$.Certificate.CreatedAt","convertJsTimestampToDate" });
        this.configurationMetrics.put("IssuedAt", new String[]{"$.Certificate.IssuedAt","convertJsTimestampToDate" });
        this.configurationMetrics.put("ImportedAt", new String[]{"$.Certificate.ImportedAt","convertJsTimestampToDate" });
        this.configurationMetrics.put("NotBefore", new String[]{"$.Certificate.NotBefore","convertJsTimestampToDate" });
        this.configurationMetrics.put("NotAfter", new String[]{"$.Certificate.NotAfter","convertJsTimestampToDate" });
        this.configurationMetrics.put("RevokedAt", new String[]{"$.Certificate.RevokedAt","convertJsTimestampToDate" });
        this.configurationMetrics.put("RevocationReason", new String[]{"$.Certificate.RevocationReason","" });

        // CreatedAt and NotAfter are read a second time under different metric names, each with
        // its own processing step name.
        this.configurationMetrics.put("CertificateAge", new String[]{"$.Certificate.CreatedAt","calculateDaysFromJsTimestamp"});
        this.configurationMetrics.put("DaysUntilExpiry", new String[]{"$.Certificate.NotAfter","calculateDaysUntilFromJsTimestamp"});


        this.monitorCONFHeaders.put("Resource Name", new Object[]{"CertificateArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"DomainName", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSCertificateManagerARN", new Object[]{"CertificateArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // ACM uses a capitalised NextToken both in the response path and as the continuation key.
        this.paginationDetails.put("NextToken", "$.NextToken");

        this.additionalScalarAPIs.add(getCertificateAPI());
        this.tabularMetrics.put("DomainValidation", getDomainValidationTabularData());
    }

    private AmazonScalarAPIConstants getCertificateAPI() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "CertificateManager.GetCertificate");
        // The payload is built per monitor from its AWSCertificateManagerARN property; if the
        // property is missing, org.json's put with a null value leaves CertificateArn out of the
        // body.
        BiFunction<Map<String,String>, Properties, Object> biFunction = (config, monitorTypeProperties) -> {
            JSONObject params = new JSONObject();
            params.put("CertificateArn", monitorTypeProperties.getProperty("AWSCertificateManagerARN"));
            return params;
        };
        // A HashMap is used here, so these two metrics carry no fixed order.
        Map<String,String[]> conf = new HashMap<>();
        conf.put("__ServerCertificatePEM",new String[]{"$.Certificate",""});
        conf.put("__CertificateChainPEM",new String[]{"$.CertificateChain",""});
        AmazonScalarAPIConstants amazonScalarAPIConst=new AmazonScalarAPIConstants();
        amazonScalarAPIConst.setServiceName("acm");
        amazonScalarAPIConst.setApiURI("/");
        amazonScalarAPIConst.setHttpMethod("POST");
        amazonScalarAPIConst.setApiHeaders(headers);
        amazonScalarAPIConst.setPayloadBiFunction(biFunction);
        amazonScalarAPIConst.setMetricsConfig(conf);
        return amazonScalarAPIConst;
    }

    /**
     * Rows come from each DomainValidationOptions element of the describe response. The headers
     * are copied from the config keys, so column names and value rules always match in insertion
     * order.
     */
    private AmazonTabularAPIConstants getDomainValidationTabularData() {
        Map<String,String[]> tabularData=new LinkedHashMap<>();
        tabularData.put("ValidationDomain",new String[]{"$.DomainName",""});
        tabularData.put("ValidationStatus",new String[]{"$.ValidationStatus",""});
        tabularData.put("ValidationMethod",new String[]{"$.ValidationMethod",""});

        Set<String> headers = new LinkedHashSet<>(tabularData.keySet());

        AmazonTabularAPIConstants consts = new AmazonTabularAPIConstants();
        consts.setSource(AmazonCustomTypes.GET_API);
        consts.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        consts.setSourceNodeName("$.Certificate.DomainValidationOptions[*]");
        consts.setTableValuesConfig(tabularData);
        consts.setTableHeaders(headers);
        // A domain name identifies each row, so validation entries are keyed per domain.
        consts.setPrimaryColumn("ValidationDomain");

        return consts;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String regionType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProperties) {
        return null;
    }


    public APIRequests getAPIRequestObjectForListAPI(){
        APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getListApiUri(), getMonitorHeaders("ListCertificates"), this.queryParameters, this.getListApiUri());
        apiRequests.setResponseType(this.getResponseType());
        // The default is ALL, which sends no filter. Any other value is split on commas with no
        // trimming, so "ISSUED,EXPIRED" sends two statuses while "ISSUED, EXPIRED" sends "
        // EXPIRED" with its leading space.
        String gcValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.acm.certificate.statuses", "ALL");
        JSONObject requestPayload = new JSONObject();
        if (StringUtils.isNotBlank(gcValue) && !gcValue.equalsIgnoreCase("ALL")) {
            requestPayload.put("CertificateStatuses", Arrays.asList(gcValue.split(",")));
        }
        // MaxItems caps each discovery page at 100 summaries; later pages follow through
        // NextToken.
        requestPayload.put("MaxItems", 100);
        apiRequests.setPayload(requestPayload);
        return apiRequests;

    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParamsArray){

        APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(), getMonitorHeaders("DescribeCertificate"), this.queryParameters,this.getGetApiUri());
        apiRequests.setResponseType(this.getResponseType());

        JSONObject requestPayload=new JSONObject();
        // The array must be non-null and hold at least one element, since index 0 is read without
        // a guard.
        requestPayload.put("CertificateArn", getAPIParamsArray[0]);
        apiRequests.setPayload(requestPayload);
        return apiRequests;

    }

    /**
     * The action name is appended to the CertificateManager prefix, so "ListCertificates" becomes
     * the target CertificateManager.ListCertificates.
     */
    private static SortedMap<String,String> getMonitorHeaders(String actionName){
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type","application/x-amz-json-1.1");
        headers.put("x-amz-target","CertificateManager." + actionName);
        return headers;
    }


}
