// Stand-in for the maker's EUM library (com.calvodex.eum): the Oracle VM virtual machine collector, over Oracle VM Manager's REST API (HttpClient 5).
package com.calvodex.eum.oraclevm.datacollector;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/** Reads /Vm/{VMID}; the DC element carries OSType, VmRunState and script_availability (0 when running). */
public class OVMVirtualMachineEUMDataCollector {
	public HashMap<String, String> startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HashMap<String, String> out = new HashMap<String, String>();
		try {
			OracleVMConnectionHandler h = new OracleVMConnectionHandler();
			if (!Boolean.TRUE.equals(h.connectToOVMManager(props).get("AUTHPASSED"))) {
				throw new Exception("am.webclient.discovery.host.authentication.text");
			}
			Element vm = h.getResponseForURI("/Vm/" + RestUtil.value(props, "VMID", "VmID", "vmId"));
			Document doc = RestUtil.newDocument();
			RestUtil.addXML(doc, OVMServerEUMDataCollector.toText(vm));
			String state = text(vm, "vmRunState");
			Element dc = doc.getDocumentElement();
			dc.setAttribute("OSType", text(vm, "osType"));
			dc.setAttribute("VmRunState", state);
			dc.setAttribute("script_availability", "RUNNING".equalsIgnoreCase(state) ? "0" : "1");
			dc.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
			out.put("xmlResponse", String.valueOf(Util.getReponseInMap(doc, new HashMap()).get("xmlResponse")));
		} catch (Exception ex) {
			out.put("xmlResponse", "<DC script_availability=\"1\" OSType=\"\" script_message=\"" + Util.escapeXML(String.valueOf(ex.getMessage())) + "\"></DC>");
		}
		return out;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}
}
