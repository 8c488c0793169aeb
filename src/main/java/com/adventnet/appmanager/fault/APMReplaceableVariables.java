package com.adventnet.appmanager.fault;

import com.adventnet.me.opmanager.service.tpiservice.util.TPIOPMVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The alert's $ variables in the integration service's webhooks and SIEM events: each $KEY of the
 * alert's replacement values (AMActionExecuter's replacevalues, handed on as the alert properties)
 * is replaced by its value, as the program's own actions do (FaultUtil.replaceAllDollarTags).
 */
public class APMReplaceableVariables implements TPIOPMVariables
{
	/**
	 * The client entity's (notification profile's) values come first, the alert's own values
	 * take their place where both name a key. In a JSON body (isAttachment) the values are
	 * escaped for JSON.
	 */
	public String replaceOpmVariables(String value, Properties thirdPartyEntityDetails, Properties clientEntityDetails, boolean isAttachment)
	{
		Map<Object, Object> values = new HashMap<Object, Object>();
		if (clientEntityDetails != null)
		{
			values.putAll(clientEntityDetails);
		}
		if (thirdPartyEntityDetails != null)
		{
			// Added after the client values, so the alert's value wins on a shared key.
			values.putAll(thirdPartyEntityDetails);
		}
		if (isAttachment)
		{
			for (Map.Entry<Object, Object> entry : values.entrySet())
			{
				// Only the copy is escaped, and only the values; keys and the passed Properties
				// stay as they are.
				entry.setValue(StringEscapeUtils.escapeJson(String.valueOf(entry.getValue())));
			}
		}
		return FaultUtil.replaceAllDollarTags(value, values);
	}
}
