package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.discovery.AzureFrameworkDataCollection;

import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This util class is dedicated to azure configuration properties' custom formatter methods.
 */
public class AzureConfigurationMetricsFormatterUtil {

	/**
	 * Mutable: chained formatters overwrite it so the next step works on the earlier result.
	 */
	private String value;
	/**
	 * Shared buffer that the caller owns; formatters may append extra "name=value" lines to it.
	 */
	private StringBuilder output;

	public AzureConfigurationMetricsFormatterUtil(String value, StringBuilder output){
		this.value = value;
		this.output = output;
	}

	/**
	 * This method converts Azure resource region to regional display name if Azure key data is available in properties file.
	 * Example: eastus to East US
	 * @return regional display name for region
	 */
	public String convertToRegionalDisplayName() {
		return AzureResourcesUtil.getAzureRegionalDisplayName(value);
	}

	/**
	 * This method converts Azure date from Zulu to local date.
	 * The value is kept unchanged if it cannot be converted.
	 * @return local date as string
	 */
	public String convertZuluToLocalDate() {
		Date convertedDate = CloudUtility.convertZuluToLocalDate(value);
		// If conversion returns null, the raw Zulu string is kept and returned unchanged.
		value = Objects.nonNull(convertedDate) ? convertedDate.toString() : value;
		return value;
	}

	/**
	 * This method appends the difference in days between the Zulu date and now to output as ConnectionDuration,
	 * then converts the date from Zulu to local date.
	 * @return local date as string
	 */
	public String calculateDifferenceInDaysAndConvertZuluToLocalDate() {
		// Must run before convertZuluToLocalDate, which overwrites value with the local form the
		// day calculation could not use.
		output.append("ConnectionDuration").append("=").append(CloudUtility.calculateDifferenceInDaysForZuluDate(value)).append("\n");
		return convertZuluToLocalDate();
	}

	/**
	 * This method returns substring of the value present after the last forward slash.
	 *
	 * @return substring of the value present after the last forward slash (service name)
	 */
	public String getLastIndexOfForwardSlash() {
		// Returns the whole value when there is no slash, since lastIndexOf gives -1 and -1 + 1 =
		// 0. A trailing slash gives an empty string.
		return this.value.substring(this.value.lastIndexOf('/') + 1);
	}

	/**
	 * This method parses the value as a JSONArray and returns its first entry as a string.
	 *
	 * @return First entry of JSONArray, or N.D if it is empty or cannot be parsed.
	 */
	public String removeSquareBracketsAndQuotes() {
		try {
			JSONArray jsonArray = new JSONArray(this.value);
			// Only the first element is used; ["a","b"] gives "a".
			return (jsonArray.length() > 0) ? jsonArray.get(0).toString() : "N.D";
		} catch (JSONException e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureConfigurationMetricsFormatterUtil::removeSquareBracketsAndQuotes()::Error removing square double brackets and quotes::Error - " + e.getMessage());
		}
		return "N.D";
	}

	/**
	 * This method strips all the characters from the string leaving the last name characters (Basically, Parsing it).
	 * Example: ["/subscriptions/xx-xxxx-xxx-xxx-xx/resourceGroups/disaster-recovery-rg/providers/Microsoft.Network/virtualNetworks/disaster-recovery-vnet/subnets/appsubnet"] to appsubnet
	 *
	 * @return Last name characters under the string
	 */
	public String stripBracketQuoteAndParseLastName() {
		// When parsing fails, value becomes "N.D", which has no slash, so "N.D" is returned.
		this.value = removeSquareBracketsAndQuotes();
		return getLastIndexOfForwardSlash();
	}

	/**
	 * This method strips all the characters from the string leaving the Virtual Network Name (Basically, Parsing it).
	 * Example: ["/subscriptions/xx-xxxx-xxx-xxx-xx/resourceGroups/disaster-recovery-rg/providers/Microsoft.Network/virtualNetworks/disaster-recovery-vnet/subnets/appsubnet"] to disaster-recovery-vnet
	 *
	 * @return Virtual Network Name
	 */
	public String stripBracketQuoteAndParseVNetName() {
		this.value = removeSquareBracketsAndQuotes();
		return extractVNetNameFromResourceID();
	}

	/**
	 * Uses regular expression to extract virtual network name from resourceId
	 * eg. /subscriptions/xx-xxxx-xxx-xxx-xx/resourceGroups/vnet-rg/providers/Microsoft.Network/virtualNetworks/vnet-temp/subnets/default to vnet-temp
	 * @return virtualNetworkName, or N.D if not found
	 */
	public String extractVNetNameFromResourceID() {
		// The lazy group stops at the first "/subnets/". An id without a subnets segment yields
		// "N.D".
		Pattern pattern = Pattern.compile("/virtualNetworks/(.*?)/subnets/");
		Matcher matcher = pattern.matcher(this.value);
		if (matcher.find()) {
			this.value = matcher.group(1);
		} else {
			this.value = "N.D";
		}
		return this.value;
	}

	/**
	 * This method returns Enabled for metrics which are present.
	 * @return Enabled
	 */
	public String setEnabledIfMetricPresent() {
		return FormatUtil.getString("Enabled");
	}

	public String mapTrueToEnabledFalseToDisabled() {
		// Anything other than case-insensitive "true", including null, maps to Disabled.
		return "true".equalsIgnoreCase(this.value) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
	}

	public String mapTrueToDisabledFalseToEnabled() {
		// The inverse of the method above: any value that is not "true" maps to Enabled.
		return "true".equalsIgnoreCase(this.value) ? FormatUtil.getString("Disabled") : FormatUtil.getString("Enabled");
	}

	public String mapTrueToYesFalseToNo() {
		return "true".equalsIgnoreCase(this.value) ? FormatUtil.getString("am.extprod.yes") : FormatUtil.getString("am.extprod.no");
	}

	public String mapTrueToLinuxFalseToWindows() {
		return "true".equalsIgnoreCase(this.value) ? FormatUtil.getString("Linux") : FormatUtil.getString("Windows");
	}

	/**
	 * This method takes the first entry of the value and looks up its Public IP address.
	 * @return Public IP
	 */
	public String stripBracketQuoteAndParsePublicIP() {
		this.value = removeSquareBracketsAndQuotes();
		AzureFrameworkDataCollection azureFrameworkDataCollection = new AzureFrameworkDataCollection();
		return azureFrameworkDataCollection.getPublicIPAddressValue(this.value);
	}

	public String getArrayValuesSum() {
		try {
			// Every entry must parse as a number, otherwise the whole result is "N.D". For [1,2.5]
			// the result is "3.5".
			double sumOfEntries = 0;
			JSONArray jsonArray = new JSONArray(this.value);
			if (jsonArray.length() > 0) {
				for (int i=0;i<jsonArray.length();i++) {
					sumOfEntries += Double.parseDouble(jsonArray.get(i).toString());
				}
				// An empty array falls through and returns "N.D" instead of 0.
				return String.valueOf(sumOfEntries);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::getArrayValuesSum()::Error summing array values::Error - " + e.getMessage());
		}
		return "N.D";
	}

	public String changeFirstLetterToUpperCase() {
		return StringUtils.capitalize(this.value);
	}

	/**
	 * Using ResourceId gets the parent service name for it
	 * @return serviceName
	 */
	public String getParentServiceNameFromAzureResourceID() {
		return AzureResourcesUtil.getParentServiceNameFromAzureResourceID(this.value);
	}

	public String convertToOnlineAndOffline() {
		// Only exactly 1 is Online; any other integer is Offline. A non-numeric or null value
		// throws NumberFormatException out of this method.
		this.value = Integer.parseInt(this.value) == 1 ? FormatUtil.getString("Online") : FormatUtil.getString("Offline");
		return this.value;
	}

}
