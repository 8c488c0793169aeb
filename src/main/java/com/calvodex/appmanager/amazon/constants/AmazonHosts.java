/*
 * Builds the host name for an AWS service endpoint by filling the service prefix, region and DNS
 * suffix into a template. A few services are renamed first, and regions starting with cn- or
 * containing gov are handled specially.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AmazonHosts
{
	public static final String DEFAULT_HOST_FORMAT = "{servicePrefix}.{region}.{dnsSuffix}";
	public static final String HOST_WITHOUT_REGION = "{servicePrefix}.{dnsSuffix}";
	public static final String DEFAULT_GLOBAL_DNS_SUFFIX = "amazonaws.com";
	public static final String DEFAULT_CHINA_DNS_SUFFIX = "amazonaws.com.cn";
	
	private AmazonHosts()
	{}
	
	private static final List<String> GLOBAL_SERVICES = Arrays.asList("sts","cloudfront","route53"); //No I18N

	/**
	 * Region must not be null, because it is dereferenced in the route53 check and in the replace
	 * calls. For example, ecr in us-east-1 gives api.ecr.us-east-1.amazonaws.com, sts in us-east-1
	 * gives sts.amazonaws.com, and sts in cn-north-1 gives sts.cn-north-1.amazonaws.com.cn.
	 */
	public static String getHost(String serviceName,String region)
	{

		if ("route53".equals(serviceName) && region.contains("gov")) { // No I18N
			return "route53.us-gov.amazonaws.com"; // No I18N
		}

		if ("ecr".equals(serviceName)) { //No I18N
			serviceName = "api.ecr"; //No I18N
		} else if ("cloudhsm".equals(serviceName)) { //No I18N
			serviceName = "cloudhsmv2"; //No I18N
		} else if ("ses".equals(serviceName)) { //No I18N
			serviceName = "email"; //No I18N
		} else if ("appstream".equals(serviceName)) { // No I18N
			serviceName = "appstream2"; // No I18N
		}

		boolean isGlobal = StringUtils.isNotBlank(region) && !region.startsWith("cn-") && !region.contains("gov");
		//Global Services
		String hostWithoutSuffix = isGlobal && GLOBAL_SERVICES.stream().anyMatch(serviceName::equalsIgnoreCase) || "route53".equals(serviceName) ? HOST_WITHOUT_REGION : DEFAULT_HOST_FORMAT;
		String hostWithServicePrefix = hostWithoutSuffix.replace("{servicePrefix}", serviceName);
		String hostWithRegion = hostWithServicePrefix.replace("{region}", region);

		// Only the cn- prefix selects the China suffix; gov regions keep amazonaws.com.
		return region.startsWith("cn-") ? hostWithRegion.replace("{dnsSuffix}", DEFAULT_CHINA_DNS_SUFFIX) : hostWithRegion.replace("{dnsSuffix}", DEFAULT_GLOBAL_DNS_SUFFIX); // No I18N
	}
}
