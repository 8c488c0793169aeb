// Stand-in for the maker's EUM library (com.calvodex.eum): XenServer VM data over the Xen API library (com.xensource.xenapi).
package com.calvodex.eum.xen.xenserver.datacollector;

import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.VMGuestMetrics;
import com.xensource.xenapi.VMMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the VM whose uuid is resourcename through its host (HostName, Port, UserName, Password) and
 * returns {"xmlResponse": "<DC .../>"} with script_availability (0 when running, else 1), Name,
 * UUID, POWER_STATE, OSName (from the guest tools, when reported), VCPUCount and memory figures;
 * a failure gives availability 1 and custom_dc_error_message.
 */
public class XenServerVMAgentDataCollector {

	public HashMap startDatacollection(Properties properties) {
		HashMap result = new HashMap();
		XenConnection xen = null;
		StringBuilder xml = new StringBuilder();
		try {
			xen = new XenConnection(properties.getProperty("HostName"), Integer.parseInt(properties.getProperty("Port", "443")),
					properties.getProperty("UserName"), properties.getProperty("Password"));
			Connection conn = xen.getConnection();
			VM vm = VM.getByUuid(conn, properties.getProperty("resourcename"));
			VM.Record record = vm.getRecord(conn);
			boolean running = record.powerState == Types.VmPowerState.RUNNING;
			xml.append("<DC");
			XenServerHostAgentDataCollector.attr(xml, "script_availability", running ? "0" : "1");
			XenServerHostAgentDataCollector.attr(xml, "Name", record.nameLabel);
			XenServerHostAgentDataCollector.attr(xml, "UUID", record.uuid);
			XenServerHostAgentDataCollector.attr(xml, "POWER_STATE", String.valueOf(record.powerState));
			XenServerHostAgentDataCollector.attr(xml, "VCPUCount", String.valueOf(record.VCPUsAtStartup));
			XenServerHostAgentDataCollector.attr(xml, "MemoryStaticMax", String.valueOf(record.memoryStaticMax));
			if (!running) {
				XenServerHostAgentDataCollector.attr(xml, "custom_dc_error_message", "VM power state is " + record.powerState);
			} else {
				VMMetrics.Record metrics = record.metrics == null ? null : record.metrics.getRecord(conn);
				if (metrics != null) {
					XenServerHostAgentDataCollector.attr(xml, "MemoryActual", String.valueOf(metrics.memoryActual));
				}
				try {
					VMGuestMetrics.Record guest = record.guestMetrics.getRecord(conn);
					Map<String, String> os = guest.osVersion;
					if (os != null && os.get("name") != null) {
						XenServerHostAgentDataCollector.attr(xml, "OSName", os.get("name").split("\\|")[0]);
					}
				} catch (Exception e) {
					// no guest tools: the OS name stays unknown
				}
			}
			xml.append("/>");
		} catch (Exception e) {
			xml.setLength(0);
			xml.append("<DC");
			XenServerHostAgentDataCollector.attr(xml, "script_availability", "1");
			XenServerHostAgentDataCollector.attr(xml, "custom_dc_error_message", String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			xml.append("/>");
		} finally {
			if (xen != null) {
				xen.close();
			}
		}
		result.put("xmlResponse", xml.toString());
		return result;
	}
}
