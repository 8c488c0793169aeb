/*
 * Holds the virsh and shell command strings for the KVM host and its VMs, with helpers that
 * prepare them for batch execution. Each command is wrapped in numbered echo markers, so the
 * output of several commands run together can be split apart again. getCommandsForDC returns a
 * table keyed by the wrapped command, with an empty Vector for the executor to fill. Callers look
 * up results by rebuilding the same key.
 */
package com.calvodex.appmanager.vservers.kvm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * List of KVM Host commands to be executed when DC executes
 *
 */
public class VirshCommands
{
//	KVM Host cmds
	public static final String KVM_CHECK = "kvm-ok";
	public static final String OS_RELEASE = "cat /etc/os-release";
	public static final String HOST_NAME = "virsh hostname";
	public static final String HOST_VERSION = "virsh version";
	public static final String HOST_SYS_INFO = "virsh sysinfo | grep 'uuid' --color=never";
	public static final String HOST_NODE_INFO = "virsh nodeinfo";
	public static final String HOST_CPU_STATS = "virsh nodecpustats --percent";
	public static final String HOST_MEMORY_STATS = "virsh nodememstats";
	public static final String HOST_NETWORKS = "virsh net-list";
	public static final String HOST_STORAGE_POOLS = "virsh pool-list --all";
	public static final String HOST_STORAGE_POOL_INFO = "virsh pool-info";
	public static final String HOST_STORAGE_VOLUMNS = "virsh vol-list --pool";
	public static final String HOST_NETWORK_INTERFACES = "virsh iface-list --all";
	public static final String HOST_NETWORK_INTERFACES_STATS = "ip -s link show";
	public static final String HOST_VM_LIST = "virsh list --all";
	public static final String HOST_PERCPU_STATS = "virsh nodecpustats";
	
	
//	KVM VM cmds
	public static final String VM_INFO = "virsh dominfo";
	public static final String VM_MAC_ADDRESS ="virsh dumpxml";
	public static final String VM_IPADDRESS = "virsh domifaddr";
	public static final String VM_CPU_STATS = "virsh cpu-stats --total";
	public static final String VM_MEMORY_SET_PERIOD = "virsh dommemstat --period 10 --live";
	public static final String VM_MEMORY_STATS = "virsh dommemstat";
	public static final String VM_DISKS = "virsh domblklist --details";
	public static final String VM_DISK_INFO_BLOCK = "virsh domblkinfo";
	public static final String VM_DISK_INFO = "virt-df";
	public static final String VM_DISK_IO_STATS = "virsh domblkstat";
	public static final String VM_INTERFACE_LIST = "virsh domiflist";	
	public static final String VM_INTERFACE_STATS = "virsh domifstat";
	
	
//	KVM VM Control commands
	public static final String VM_START = "virsh start";
	public static final String VM_STOP = "virsh shutdown";
	public static final String VM_RESTART = "virsh reboot";
	
	
	/**
	 * Commands are used exactly as given, with no resource name and no filters appended.
	 */
	public static Hashtable<String, Vector> getCommandsForDC(List<String> cmdsList)
	{
		return getCommandsForDC(cmdsList, null);
	}
	
	public static Hashtable<String, Vector> getCommandsForDC(List<String> cmdsList, String resourceName)
	{
		Hashtable<String, Vector> cmdsTable = new Hashtable();
		for(int i=0;i<cmdsList.size();i++)
		{ 
			String cmd = cmdsList.get(i);
			
			// The resource name goes after the command, followed by any filter. For example,
			// "virsh domifaddr" with UUID u becomes "virsh domifaddr u --source agent | grep
			// ipv4".
			if(resourceName!=null){
				String append = "";
				if(cmd.contains("dumpxml")){ //retrieve the mac address
					append = " " + "| grep \"mac address\"";
				} else 	if(cmd.contains("domifaddr")){ //retrieve the ipv4 address
					append = " " + "--source agent | grep ipv4";
				} else 	if(cmd.contains("domblklist")){ //retrieve the virtual disk
					append = " " + "| grep \"disk\"";
				}
				cmd = cmd + " " + resourceName + append;
			}
			// Wraps the command with its list position, so "virsh version" at index 0 becomes
			// "echo KVM_0_CMD_OP_ST;virsh version;echo KVM_0_CMD_OP_END". Because the index is
			// part of the key, duplicate commands get separate entries.
			cmd = getKVMCmdWithEco(String.valueOf(i),cmd);
			cmdsTable.put(cmd, new Vector());
		}
		return cmdsTable;
	}
	
	/**
	 * Appends each VM name in turn to the same command. The results are not wrapped, so they still
	 * need getKVMCmdWithEco before execution.
	 */
	public static List<String> getCommandForMutipleVMs(List<String> vmNames, String cmd) {
		List<String> cmds = new ArrayList();
		for (int i = 0; i < vmNames.size(); i++) {
			cmds.add(cmd + " " + vmNames.get(i));
		}
		return cmds;
	}
	
	/**
	 * Wraps each command with its position in the list as the marker number, starting from 0.
	 */
	public static List<String> getKVMCmdWithEco(List<String> cmdsList)
	{
		List<String> toReturn = new ArrayList();
		for(int i=0; i<cmdsList.size();i++)
		{
			toReturn.add(getKVMCmdWithEco(String.valueOf(i) ,cmdsList.get(i)));
		}
		return toReturn;
	}
	
	public static String getKVMCmdWithEco(String echoStr, String cmd){
		String echoStart = "echo KVM_" + echoStr + "_CMD_OP_ST;";
		String echoEnd = VirshCommandParser.ECHO_CMD_END+echoStr+"_CMD_OP_END";
		return echoStart+cmd+echoEnd;
	}
	
}
