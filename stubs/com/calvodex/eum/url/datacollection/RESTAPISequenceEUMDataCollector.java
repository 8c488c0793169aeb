// Stand-in for the maker's EUM library (com.calvodex.eum): runs the steps of a REST API sequence in order (over URLDataCollector / HttpClient 5).
package com.calvodex.eum.url.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvodex.eum.util.Util;

/**
 * "mid" is the sequence, "childAPIDetails" its steps: tables in the URL monitor's key form plus
 * "mid" (the step), "stepName", "stopOnError" and "upStatusCodes" (comma list; default 2xx).
 * Steps share cookies. The answer maps the sequence's id to script_availability (0 all steps
 * up), script_responsetime (average), TransactionTime (sum) and custom_dc_error_message, and
 * each step's id to stepName, responsecode, step_response_time (Long), dnstime,
 * connectiontime, firstbytetime, lastbytetime, downloadtime, headcontentlength, availability.
 */
public class RESTAPISequenceEUMDataCollector {

	public Map<String, HashMap> startDatacollection(Hashtable details) {
		Map<String, HashMap> out = new LinkedHashMap<String, HashMap>();
		String id = String.valueOf(details.get("mid"));
		String context = id + "-" + System.nanoTime();
		List steps = details.get("childAPIDetails") instanceof List ? (List) details.get("childAPIDetails") : new ArrayList();
		long total = 0;
		int run = 0;
		String error = null;
		try {
			for (Object o : steps) {
				Hashtable step = new Hashtable((Map) o);
				step.put("context", context);
				HashMap<String, Object> r = new URLDataCollector().startDatacollection(step);
				int code = Integer.parseInt(String.valueOf(r.get("responsecode")));
				boolean up = isUp(code, step.get("upStatusCodes"));
				long time = Long.parseLong(String.valueOf(r.get("responsetime")));
				HashMap data = new HashMap(r);
				data.put("stepName", step.get("stepName"));
				data.put("step_response_time", Long.valueOf(time));
				data.put("availability", up ? "1" : "0");
				if (!data.containsKey("headcontentlength")) {
					data.put("headcontentlength", "0");
				}
				out.put(String.valueOf(step.get("mid")), data);
				total += time;
				run++;
				if (!up && error == null) {
					error = r.get("error_code") != null && !"0".equals(r.get("error_code"))
							? Util.getApmErrKey(Integer.parseInt(String.valueOf(r.get("error_code")))) : "HTTP " + code + " : " + step.get("stepName");
				}
				if (!up && Boolean.parseBoolean(String.valueOf(step.get("stopOnError")))) {
					break;
				}
			}
		} finally {
			URLDataCollector.shutdown(context);
		}
		HashMap parent = new HashMap();
		parent.put("script_availability", error == null ? "0" : "1");
		parent.put("script_responsetime", String.valueOf(run == 0 ? 0 : total / run));
		parent.put("TransactionTime", String.valueOf(total));
		if (error != null) {
			parent.put("custom_dc_error_message", error);
		}
		out.put(id, parent);
		return out;
	}

	private static boolean isUp(int code, Object upCodes) {
		String codes = upCodes == null ? "" : String.valueOf(upCodes).trim();
		if (codes.isEmpty()) {
			return code >= 200 && code < 300;
		}
		for (String c : codes.split("\\s*,\\s*")) {
			if (c.equals(String.valueOf(code))) {
				return true;
			}
		}
		return false;
	}
}
