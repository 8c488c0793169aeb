// Stand-in for the maker's EUM library (com.calvodex.eum): XenServer host data over the Xen API library (com.xensource.xenapi).
package com.calvodex.eum.xen.xenserver.datacollector;

import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.HostMetrics;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.VM;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads one host (HostName, Port, UserName, Password; UUID picks the host, otherwise the host whose
 * address is HostName, otherwise the pool master) and returns {"xmlResponse": "<DC .../>"}: the DC
 * attributes script_availability (0 up, 1 down), custom_dc_error_message, UUID, Name, PoolName,
 * PoolUuid, MasterIpAddress, MasterUuid, CPU and memory figures, and a ChildResource table
 * "XenServerVM" whose first row is the header (UUID, VIRTUALMACHINE_NAME, POWER_STATE) followed by
 * one row per VM of the host (templates and control domains left out).
 */
public class XenServerHostAgentDataCollector {

	public HashMap startDatacollection(Properties properties) {
		HashMap result = new HashMap();
		XenConnection xen = null;
		StringBuilder xml = new StringBuilder();
		try {
			xen = new XenConnection(properties.getProperty("HostName"), Integer.parseInt(properties.getProperty("Port", "443")),
					properties.getProperty("UserName"), properties.getProperty("Password"));
			Connection conn = xen.getConnection();
			Map<Host, Host.Record> hosts = xen.getClient().getAllHostRecords();
			Map<Pool, Pool.Record> pools = xen.getClient().getAllPools();
			Pool.Record pool = pools.isEmpty() ? null : pools.values().iterator().next();
			Host.Record master = pool == null ? null : hosts.get(pool.master);
			String uuid = properties.getProperty("UUID");
			Host host = null;
			Host.Record record = null;
			for (Map.Entry<Host, Host.Record> e : hosts.entrySet()) {
				if ((uuid != null && !uuid.isEmpty()) ? uuid.equals(e.getValue().uuid)
						: properties.getProperty("HostName").equals(e.getValue().address)) {
					host = e.getKey();
					record = e.getValue();
				}
			}
			if (record == null && (uuid == null || uuid.isEmpty()) && pool != null) {
				host = pool.master;
				record = master;
			}
			if (record == null) {
				throw new IllegalStateException("XenServer host " + (uuid != null ? uuid : properties.getProperty("HostName")) + " not found");
			}
			xml.append("<DC");
			attr(xml, "script_availability", "0");
			attr(xml, "UUID", record.uuid);
			attr(xml, "Name", record.nameLabel);
			attr(xml, "PoolName", pool == null ? "" : pool.nameLabel);
			attr(xml, "PoolUuid", pool == null ? "" : pool.uuid);
			attr(xml, "MasterIpAddress", master == null ? "" : master.address);
			attr(xml, "MasterUuid", master == null ? "" : master.uuid);
			attr(xml, "CPUCount", String.valueOf(record.hostCPUs == null ? 0 : record.hostCPUs.size()));
			HostMetrics.Record metrics = record.metrics == null ? null : record.metrics.getRecord(conn);
			if (metrics != null) {
				attr(xml, "TotalMemory", String.valueOf(metrics.memoryTotal));
				attr(xml, "FreeMemory", String.valueOf(metrics.memoryFree));
			}
			xml.append("><TABULAR Type=\"ChildResource\" tableName=\"XenServerVM\">");
			row(xml, "UUID", "VIRTUALMACHINE_NAME", "POWER_STATE");
			for (Map.Entry<VM, VM.Record> e : xen.getClient().getAllVMRecords().entrySet()) {
				VM.Record vm = e.getValue();
				boolean onHost = host.equals(vm.residentOn) || ((vm.residentOn == null || "OpaqueRef:NULL".equals(vm.residentOn.toWireString())) && host.equals(vm.affinity));
				if (!vm.isATemplate && !vm.isControlDomain && onHost) {
					row(xml, vm.uuid, vm.nameLabel, String.valueOf(vm.powerState));
				}
			}
			xml.append("</TABULAR></DC>");
		} catch (Exception e) {
			xml.setLength(0);
			xml.append("<DC");
			attr(xml, "script_availability", "1");
			attr(xml, "custom_dc_error_message", String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			xml.append("/>");
		} finally {
			if (xen != null) {
				xen.close();
			}
		}
		result.put("xmlResponse", xml.toString());
		return result;
	}

	static void attr(StringBuilder xml, String name, String value) {
		xml.append(' ').append(name).append("=\"").append(clean(value)).append('"');
	}

	static void row(StringBuilder xml, String... values) {
		xml.append("<Row>");
		for (String v : values) {
			xml.append("<Value>").append(clean(v)).append("</Value>");
		}
		xml.append("</Row>");
	}

	/** Drops XML markup characters: the result is parsed as-is by some callers and &-escaped by others. */
	static String clean(String value) {
		return value == null ? "" : value.replaceAll("[&<>\"]", " ");
	}
}
