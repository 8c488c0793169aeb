package com.adventnet.appmanager.cloud.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Values shared by the cloud monitors (Amazon, Azure, Google Cloud, Oracle Cloud): the UTC date
 * formats of the cloud APIs, the content types read as JSON, the kubectl commands run on a
 * Kubernetes cluster and the pods a cluster creates itself.
 */
public class CloudConstants {

    /** ISO-8601 UTC with milliseconds, e.g. 2024-05-01T10:15:30.000Z. */
    public static final DateFormat SIMPLEDATEFORMAT = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /** ISO-8601 UTC without milliseconds, e.g. 2024-05-01T10:15:30Z. */
    public static final DateFormat SDFWITHOUTMILLISEONDS = utc("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /** Content-Type values whose body is parsed as JSON. */
    public static final List<String> JSON_RESPONSE_LIST = Arrays.asList("application/json", "application/x-amz-json-1.0",
            "application/x-amz-json-1.1", "application/json; charset=utf-8", "application/json;charset=UTF-8");

    /**
     * kubectl commands run on a cluster; their JSON output is kept under the command text, which
     * the collectors look up.
     */
    public static final List<String> kubectlCommands = Arrays.asList("version -o json", "get nodes -o json",
            "get namespaces -o json", "get pods -o json --all-namespaces", "get services -o json --all-namespaces",
            "get deployments -o json --all-namespaces", "get persistentvolumes -o json --all-namespaces",
            "get persistentvolumeclaims -o json --all-namespaces", "top pod --all-namespaces", "describe nodes");

    /** Pods the cluster creates itself: pod name part -> its app label. */
    public static final HashMap<String, String> defaultPods = new LinkedHashMap<>();

    private static final HashMap<String, String> AWS_REGIONS = new LinkedHashMap<>();

    static {
        defaultPods.put("coredns", "kube-dns");
        defaultPods.put("metrics-server", "metrics-server");
        defaultPods.put("kube-proxy", "kube-proxy");
        defaultPods.put("konnectivity-agent", "konnectivity-agent");
        defaultPods.put("azure-ip-masq-agent", "azure-ip-masq-agent");
        defaultPods.put("cloud-node-manager", "cloud-node-manager");
        defaultPods.put("csi-azuredisk-node", "csi-azuredisk-node");
        defaultPods.put("csi-azurefile-node", "csi-azurefile-node");

        String[][] regions = {
            {"us-east-1", "US East (N. Virginia)"}, {"us-east-2", "US East (Ohio)"},
            {"us-west-1", "US West (N. California)"}, {"us-west-2", "US West (Oregon)"},
            {"af-south-1", "Africa (Cape Town)"}, {"ap-east-1", "Asia Pacific (Hong Kong)"},
            {"ap-south-1", "Asia Pacific (Mumbai)"}, {"ap-south-2", "Asia Pacific (Hyderabad)"},
            {"ap-southeast-1", "Asia Pacific (Singapore)"}, {"ap-southeast-2", "Asia Pacific (Sydney)"},
            {"ap-southeast-3", "Asia Pacific (Jakarta)"}, {"ap-southeast-4", "Asia Pacific (Melbourne)"},
            {"ap-northeast-1", "Asia Pacific (Tokyo)"}, {"ap-northeast-2", "Asia Pacific (Seoul)"},
            {"ap-northeast-3", "Asia Pacific (Osaka)"}, {"ca-central-1", "Canada (Central)"},
            {"eu-central-1", "Europe (Frankfurt)"}, {"eu-central-2", "Europe (Zurich)"},
            {"eu-west-1", "Europe (Ireland)"}, {"eu-west-2", "Europe (London)"}, {"eu-west-3", "Europe (Paris)"},
            {"eu-south-1", "Europe (Milan)"}, {"eu-south-2", "Europe (Spain)"}, {"eu-north-1", "Europe (Stockholm)"},
            {"il-central-1", "Israel (Tel Aviv)"}, {"me-south-1", "Middle East (Bahrain)"},
            {"me-central-1", "Middle East (UAE)"}, {"sa-east-1", "South America (Sao Paulo)"},
            {"us-gov-east-1", "AWS GovCloud (US-East)"}, {"us-gov-west-1", "AWS GovCloud (US-West)"},
            {"cn-north-1", "China (Beijing)"}, {"cn-northwest-1", "China (Ningxia)"}
        };
        for (String[] region : regions) {
            AWS_REGIONS.put(region[0], region[1]);
        }
    }

    private static DateFormat utc(final String pattern) {
        final ThreadLocal<DateFormat> formats = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format;
            }
        };
        final SimpleDateFormat template = new SimpleDateFormat(pattern);
        template.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new DateFormat() {
            {
                calendar = template.getCalendar();
                numberFormat = template.getNumberFormat();
            }

            @Override
            public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
                return formats.get().format(date, toAppendTo, fieldPosition);
            }

            @Override
            public Date parse(String source, ParsePosition pos) {
                return formats.get().parse(source, pos);
            }
        };
    }

    /** AWS region code -> display name. */
    public static HashMap<String, String> getAwsRegionDisplayNames() {
        return new LinkedHashMap<>(AWS_REGIONS);
    }
}
