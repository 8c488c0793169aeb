// Stand-in for the maker's EUM library (com.calvodex.eum): the Oracle VM server collector, over Oracle VM Manager's REST API (HttpClient 5).
package com.calvodex.eum.oraclevm.datacollector;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/** Reads /Server/{ServerID} (or every server without an id) through the manager named by the settings. */
public class OVMServerEUMDataCollector {
	public HashMap<String, String> startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HashMap<String, String> out = new HashMap<String, String>();
		try {
			OracleVMConnectionHandler h = new OracleVMConnectionHandler();
			if (!Boolean.TRUE.equals(h.connectToOVMManager(props).get("AUTHPASSED"))) {
				throw new Exception("am.webclient.discovery.host.authentication.text");
			}
			String id = RestUtil.value(props, "ServerID", "SERVERID", "serverId");
			Element e = h.getResponseForURI(id == null ? "/Server" : "/Server/" + id);
			Document doc = RestUtil.newDocument();
			RestUtil.addXML(doc, toText(e));
			doc.getDocumentElement().setAttribute("script_availability", "0");
			doc.getDocumentElement().setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
			out.put("xmlResponse", String.valueOf(Util.getReponseInMap(doc, new HashMap()).get("xmlResponse")));
		} catch (Exception ex) {
			out.put("xmlResponse", "<DC script_availability=\"1\" script_message=\"" + Util.escapeXML(String.valueOf(ex.getMessage())) + "\"></DC>");
		}
		return out;
	}

	static String toText(Element e) throws Exception {
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		java.io.StringWriter sw = new java.io.StringWriter();
		t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(sw));
		return sw.toString();
	}
}
