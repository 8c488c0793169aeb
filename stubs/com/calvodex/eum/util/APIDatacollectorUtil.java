// Stand-in for the maker's EUM library (com.calvodex.eum): fetches the body of a URL given in the URL monitor's table form.
package com.calvodex.eum.util;

import java.util.HashMap;
import java.util.Hashtable;

import com.calvodex.eum.url.datacollection.URLDataCollector;

public class APIDatacollectorUtil {
	/** The body the URL ("a") answers with, or "" when the request got no answer. */
	public static String getRestAPIResult(Hashtable<String, Object> config) {
		HashMap<String, Object> result = new URLDataCollector().startDatacollection(config);
		Object body = result.get("htmlresponse");
		return body == null ? "" : String.valueOf(body);
	}
}
