// Stand-in for the maker's EUM library (com.calvodex.eum): record look-ups over the Xen API library (com.xensource.xenapi).
package com.calvodex.eum.xen.xenserver.client;

import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.VM;

import java.util.Map;

/** Whole-table reads for one logged-in connection; a failed call is thrown as IllegalStateException. */
public class XenClient {
	private final Connection connection;

	public XenClient(Connection connection) {
		this.connection = connection;
	}

	public Map<Host, Host.Record> getAllHostRecords() {
		try {
			return Host.getAllRecords(connection);
		} catch (Exception e) {
			throw new IllegalStateException("XenServer call Host.get_all_records failed: " + e, e);
		}
	}

	public Map<Pool, Pool.Record> getAllPools() {
		try {
			return Pool.getAllRecords(connection);
		} catch (Exception e) {
			throw new IllegalStateException("XenServer call Pool.get_all_records failed: " + e, e);
		}
	}

	public Map<VM, VM.Record> getAllVMRecords() {
		try {
			return VM.getAllRecords(connection);
		} catch (Exception e) {
			throw new IllegalStateException("XenServer call VM.get_all_records failed: " + e, e);
		}
	}
}
