package com.calvodex.appmanager.vservers.hyperv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.adventnet.appmanager.vserver.VMWareUtil;

/**
 * Starts, stops or restarts the virtual machines of Hyper-V servers (the VM actions 201, 202 and
 * 203): PowerShell on this server runs Start-VM, Stop-VM or Restart-VM on each Hyper-V host through
 * Invoke-Command with the host's monitor credentials. A VM is named by its id (the monitor's
 * resource name) or, failing that, by its name.
 */
public class HyperVExecuteActionUtil {

	/**
	 * Per VM action: 300 s, five minutes.
	 */
	private static final int ACTION_TIMEOUT_SECONDS = 300;

	/**
	 * @param hyperVServerDetails host resource id -> { login details (hostname, userName, password),
	 *        VMs (resource id -> resource name, resource id + "Displayname" -> display name) }
	 * @return VM display name -> { status, message }
	 */
	public static HashMap<String, String[]> takeAction(HashMap<String, Object[]> hyperVServerDetails, Integer vmActionType) {
		HashMap<String, String[]> results = new HashMap<String, String[]>();
		String cmdlet;
		String successKey;
		if (VMUtil.HYPERSTOP.equals(vmActionType)) {
			cmdlet = "Stop-VM -Force";
			successKey = "am.vm.stopaction.success";
		} else if (VMUtil.HYPERRESTART.equals(vmActionType)) {
			cmdlet = "Restart-VM -Force";
			successKey = "am.vm.restartaction.success";
		} else {
			cmdlet = "Start-VM";
			successKey = "am.vm.startaction.success";
		}
		for (Map.Entry<String, Object[]> host : hyperVServerDetails.entrySet()) {
			Object[] values = host.getValue();
			// A host without its login or VM map is skipped and gets no entry in the results.
			if (values == null || values[0] == null || values[1] == null) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Map<String, String> login = (Map<String, String>) values[0];
			@SuppressWarnings("unchecked")
			Map<String, String> vms = (Map<String, String>) values[1];
			for (Map.Entry<String, String> vm : vms.entrySet()) {
				// Display names share the map with the VMs ("123" -> VM, "123Displayname" -> its
				// display name), so only the VM entries are acted on.
				if (vm.getKey().endsWith("Displayname")) {
					continue;
				}
				String displayName = vms.get(vm.getKey() + "Displayname");
				if (displayName == null) {
					// Without a display name, the resource name is reported.
					displayName = vm.getValue();
				}
				String error = runAction(login.get("hostname"), login.get("userName"), login.get("password"), vm.getValue(), cmdlet);
				if (error == null) {
					// Keyed by display name, so two VMs with the same display name keep only the
					// later result.
					results.put(displayName, new String[] { VMWareUtil.VM_CHANGEACTION_SUCCESS, FormatUtil.getString(successKey) });
				} else {
					AMLog.debug("HyperVExecuteActionUtil :: takeAction :: " + cmdlet + " failed for " + displayName + " on "
							+ login.get("hostname") + " :: " + error);
					results.put(displayName, new String[] { VMWareUtil.VM_CHANGEACTION_FAIL, FormatUtil.getString("am.vm.action.unabletocomplete") });
				}
			}
		}
		return results;
	}

	/** Runs the cmdlet on the VM; null when it succeeded, else the error text. */
	private static String runAction(String hostname, String userName, String password, String vm, String cmdlet) {
		// The user, password, host and VM reach the script as environment variables read through
		// $env:. Quotes or semicolons in them do not change the script text.
		Map<String, String> env = new HashMap<String, String>();
		env.put("APM_HYPERV_USER", userName != null ? userName : "");
		env.put("APM_HYPERV_PASSWORD", password != null ? password : "");
		env.put("APM_HYPERV_HOST", hostname != null ? hostname : "");
		env.put("APM_HYPERV_VM", vm != null ? vm : "");
		// 'Stop' turns cmdlet errors into terminating ones, so a failure gives a nonzero exit. A
		// VM value shaped like a GUID is looked up by id, any other by name.
		String script = "$ErrorActionPreference='Stop';"
				+ "$cred=New-Object System.Management.Automation.PSCredential($env:APM_HYPERV_USER,(ConvertTo-SecureString $env:APM_HYPERV_PASSWORD -AsPlainText -Force));"
				+ "Invoke-Command -ComputerName $env:APM_HYPERV_HOST -Credential $cred -ArgumentList $env:APM_HYPERV_VM -ScriptBlock {param($n)"
				+ " if($n -match '^[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}$'){$v=Get-VM -Id $n}else{$v=Get-VM -Name $n};"
				+ " $v | " + cmdlet + "}";
		List<String> args = new ArrayList<String>();
		args.add("-NoLogo");
		args.add("-NonInteractive");
		args.add("-NoProfile");
		args.add("-Command");
		args.add(script);
		ProcessBuilderUtil pbu = new ProcessBuilderUtil("powershell.exe", args, env, ACTION_TIMEOUT_SECONDS);
		pbu.setIsPowershell(true);
		pbu.setHost(hostname);
		// The process could not run, or it ran past the timeout: its error message is returned.
		if (!pbu.runProcess()) {
			return pbu.getErrorMsg();
		}
		if (pbu.getExitValue() != 0) {
			String err = pbu.getErrorBuff() != null ? pbu.getErrorBuff().toString().trim() : "";
			// A nonzero exit with empty stderr still counts as a failure, as "exit value N".
			return err.isEmpty() ? "exit value " + pbu.getExitValue() : err;
		}
		return null;
	}
}
