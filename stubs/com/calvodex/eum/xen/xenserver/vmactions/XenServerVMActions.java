// Stand-in for the maker's EUM library (com.calvodex.eum): VM power actions over the Xen API library (com.xensource.xenapi).
package com.calvodex.eum.xen.xenserver.vmactions;

import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;

import java.util.Properties;

/**
 * Each action returns NAME (the VM's name label) when the VM is found, and ERROR on failure: a
 * "xenserver.*" resource key for the known cases, otherwise the exception text.
 */
public class XenServerVMActions {

	public static Properties startVM(XenConnection connection, String vmUuid) {
		return perform(connection, vmUuid, 1);
	}

	public static Properties stopVM(XenConnection connection, String vmUuid) {
		return perform(connection, vmUuid, 2);
	}

	public static Properties restartVM(XenConnection connection, String vmUuid) {
		return perform(connection, vmUuid, 3);
	}

	private static Properties perform(XenConnection xenConnection, String vmUuid, int action) {
		Properties result = new Properties();
		Connection connection = xenConnection.getConnection();
		try {
			VM vm = VM.getByUuid(connection, vmUuid);
			result.setProperty("NAME", vm.getNameLabel(connection));
			Types.VmPowerState state = vm.getPowerState(connection);
			switch (action) {
				case 1:
					if (state == Types.VmPowerState.RUNNING) {
						result.setProperty("ERROR", "xenserver.vmaction.alreadyrunning");
					} else if (state == Types.VmPowerState.PAUSED) {
						vm.unpause(connection);
					} else if (state == Types.VmPowerState.SUSPENDED) {
						vm.resume(connection, false, false);
					} else {
						vm.start(connection, false, false);
					}
					break;
				case 2:
					if (state == Types.VmPowerState.HALTED) {
						result.setProperty("ERROR", "xenserver.vmaction.alreadystopped");
					} else {
						vm.cleanShutdown(connection);
					}
					break;
				case 3:
					if (state != Types.VmPowerState.RUNNING) {
						result.setProperty("ERROR", "xenserver.vmaction.notrunning");
					} else {
						vm.cleanReboot(connection);
					}
					break;
				default:
					break;
			}
		} catch (Types.UuidInvalid e) {
			result.setProperty("ERROR", "xenserver.vmaction.vmnotfound");
		} catch (Types.XenAPIException e) {
			result.setProperty("ERROR", e.shortDescription != null ? e.shortDescription : String.valueOf(e));
		} catch (Exception e) {
			result.setProperty("ERROR", String.valueOf(e.getMessage()));
		}
		return result;
	}
}
