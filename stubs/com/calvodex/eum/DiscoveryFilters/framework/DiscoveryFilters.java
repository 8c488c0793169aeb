// Stand-in for the maker's EUM library (com.calvodex.eum): the discovery filter that decides which child resources a monitor adds.
package com.calvodex.eum.DiscoveryFilters.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.calvodex.eum.agent.util.FormatUtil;

/**
 * The filter text is a list of conditions joined by "&&", each "ATTRIBUTE=regex", for example
 * {@code VIRTUALMACHINE_NAME=^prod-.*&&VIRTUALMACHINE_STATE=running}. ATTRIBUTE is one of the
 * names the monitor allows ("TYPE_FIELD"). A resource of type TYPE is kept when every condition
 * on TYPE's attributes matches its whole value; conditions on other types do not apply to it.
 */
public class DiscoveryFilters {
	private final String filter;
	private final List<String> allowedAttributes;
	private final List<String[]> conditions = new ArrayList<String[]>();
	private final List<Pattern> patterns = new ArrayList<Pattern>();

	public DiscoveryFilters(String filter, List<String> allowedAttributes) {
		this.filter = filter == null ? "" : filter.trim();
		this.allowedAttributes = allowedAttributes;
	}

	/** "Status" is "passed" or "failed"; a failure carries "ErrorMessage" (a resource key). */
	public Properties isValidRegexPattern() {
		Properties p = new Properties();
		conditions.clear();
		patterns.clear();
		if (filter.isEmpty()) {
			p.setProperty("Status", "failed");
			p.setProperty("ErrorMessage", FormatUtil.getString("am.webclient.discovery.filter.empty.regex"));
			return p;
		}
		try {
			for (String part : filter.split("&&")) {
				int eq = part.indexOf('=');
				String attr = eq > 0 ? part.substring(0, eq).trim() : "";
				if (eq <= 0 || (allowedAttributes != null && !allowedAttributes.contains(attr))) {
					p.setProperty("Status", "failed");
					p.setProperty("ErrorMessage", FormatUtil.getString("am.webclient.discovery.filter.invalid.regex.pattern"));
					return p;
				}
				String regex = part.substring(eq + 1).trim();
				patterns.add(Pattern.compile(regex));
				conditions.add(new String[] { attr, regex });
			}
			p.setProperty("Status", "passed");
		} catch (PatternSyntaxException e) {
			conditions.clear();
			patterns.clear();
			p.setProperty("Status", "failed");
			p.setProperty("ErrorMessage", FormatUtil.getString("am.webclient.discovery.filter.invalid.regex.pattern"));
		}
		return p;
	}

	/** Whether the resource of type moType with these attribute values passes the filter. */
	public boolean doesDiscoveryPatternMatches(String moType, Map<String, String> attributeValues) {
		if (patterns.isEmpty() && !filter.isEmpty()) {
			isValidRegexPattern();
		}
		for (int i = 0; i < conditions.size(); i++) {
			String attr = conditions.get(i)[0];
			if (!attr.startsWith(moType + "_")) {
				continue;
			}
			String value = attributeValues == null ? null : attributeValues.get(attr);
			if (value == null || !patterns.get(i).matcher(value).matches()) {
				return false;
			}
		}
		return true;
	}
}
