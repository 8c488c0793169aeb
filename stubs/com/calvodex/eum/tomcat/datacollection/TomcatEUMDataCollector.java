// Stand-in for the maker's EUM library (com.calvodex.eum): the Tomcat collector, over the manager application's status and JMX proxy pages (HttpClient 5).
package com.calvodex.eum.tomcat.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/** The manager user ("username"/"password") needs the manager-status and manager-jmx roles; port default 8080. */
public class TomcatEUMDataCollector {
	private static final String STATUS = "/manager/status?XML=true";
	private static final Pattern JDBC = Pattern.compile("jdbc:[a-z0-9]+:(?:.*?//)?\\[?([A-Za-z0-9_.:-]+?)\\]?(?::(\\d+))?[/;?]");

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 8080, STATUS);
	}

	/** The server status XML: JVM memory, and each connector's thread and request figures. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 8080, new String[] { STATUS }, new String[] { "" });
	}

	/** The JDBC data sources of the server ("Tomcat" / "JDBC"): name, url, host and port of each. */
	public Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties props) {
		Map<String, Map<String, List<Map<String, String>>>> out = new LinkedHashMap<String, Map<String, List<Map<String, String>>>>();
		List<Map<String, String>> sources = new ArrayList<Map<String, String>>();
		HTTPResponse r = RestUtil.get(props, 8080, "/manager/jmxproxy/?qry=Catalina:type=DataSource,*");
		if (r.getResponseCode() == 200) {
			String name = null;
			for (String line : r.getResponse().split("\n")) {
				if (line.startsWith("Name: ")) {
					name = line.substring(6).trim();
				} else if (line.startsWith("url: ") && name != null) {
					Map<String, String> s = new LinkedHashMap<String, String>();
					String url = line.substring(5).trim();
					s.put("name", name);
					s.put("url", url);
					Matcher m = JDBC.matcher(url + "/");
					if (m.find()) {
						s.put("host", m.group(1));
						if (m.group(2) != null) s.put("port", m.group(2));
					}
					sources.add(s);
				}
			}
		}
		Map<String, List<Map<String, String>>> kinds = new LinkedHashMap<String, List<Map<String, String>>>();
		kinds.put("JDBC", sources);
		out.put("Tomcat", kinds);
		return out;
	}
}
