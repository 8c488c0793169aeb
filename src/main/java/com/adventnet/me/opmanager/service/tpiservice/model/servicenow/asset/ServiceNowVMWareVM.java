/*
 * Holds the attributes of a virtual machine as strings and turns them into two outputs for
 * ServiceNow, a JSON object and a Properties map. Both output methods start from what the parent
 * asset model produces and then add one key per populated field, so these keys sit on top of the
 * parent's. The constructor fills eight fields. The vCenter reference and instance id stay null
 * until their setters run, and until then neither output carries them.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowVMWareVM extends ServiceNowAssetModel{

	/**
	 * All values are kept as strings, counts and memory size included, and are passed through
	 * unchanged. Nothing here parses or checks them.
	 */
	private String ipAddress;
	private String dnsName;
	private String memoryInMB;
	private String cpuCount;
	private String disksCount;
	private String networkAdapterCount;
	private String vmInstanceUUID;
	private String imagePath;
	private String vCenterReference;
	private String vmInstanceId;
	
	/**
	 * Any argument may be null or empty. toJSONObject later omits such fields.
	 */
	public ServiceNowVMWareVM(String ipAddress, String dnsName,
			String memoryInMB, String cpuCount, String disksCount,
			String networkAdapterCount, String vmInstanceUUID, String imagePath) {
		super();
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
		this.memoryInMB = memoryInMB;
		this.cpuCount = cpuCount;
		this.disksCount = disksCount;
		this.networkAdapterCount = networkAdapterCount;
		this.vmInstanceUUID = vmInstanceUUID;
		this.imagePath = imagePath;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getDnsName() {
		return dnsName;
	}
	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}
	public String getMemoryInMB() {
		return memoryInMB;
	}
	public void setMemoryInMB(String memoryInMB) {
		this.memoryInMB = memoryInMB;
	}
	public String getCpuCount() {
		return cpuCount;
	}
	public void setCpuCount(String cpuCount) {
		this.cpuCount = cpuCount;
	}
	public String getDisksCount() {
		return disksCount;
	}
	public void setDisksCount(String disksCount) {
		this.disksCount = disksCount;
	}
	public String getNetworkAdapterCount() {
		return networkAdapterCount;
	}
	public void setNetworkAdapterCount(String networkAdapterCount) {
		this.networkAdapterCount = networkAdapterCount;
	}
	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}
	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public String getvCenterReference() {
		return vCenterReference;
	}
	public void setvCenterReference(String vCenterReference) {
		this.vCenterReference = vCenterReference;
	}
	public String getVmInstanceId() {
		return vmInstanceId;
	}
	public void setVmInstanceId(String vmInstanceId) {
		this.vmInstanceId = vmInstanceId;
	}
	/**
	 * A field is added only when it is neither null nor empty, so an empty string never reaches
	 * the JSON. Example: ipAddress "" and cpuCount "4" give a "cpus" entry of "4" and no
	 * "ip_address" key. The puts run after the parent call, so they replace any same-named key the
	 * parent already wrote.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject object = super.toJSONObject();
		if(ipAddress!=null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if(dnsName!=null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if(memoryInMB!=null && !memoryInMB.isEmpty()) {
			// Key names differ from field names: memoryInMB goes out as memory and
			// networkAdapterCount as nics. getAllProps uses the same key for each field.
			object.put("memory",memoryInMB );
		}
		if(cpuCount!=null && !cpuCount.isEmpty()) {
			object.put("cpus", cpuCount);
		}
		if(disksCount!=null && !disksCount.isEmpty()) {
			object.put("disks",disksCount );
		}
		if(imagePath!=null && !imagePath.isEmpty()) {
			object.put("image_path", imagePath);
		}
		if(networkAdapterCount!=null && !networkAdapterCount.isEmpty()) {
			object.put("nics", networkAdapterCount);
		}
		if(vmInstanceUUID!=null && !vmInstanceUUID.isEmpty()) {
			object.put("vm_instance_uuid", vmInstanceUUID);
		}
		if(vCenterReference!=null && !vCenterReference.isEmpty()) {
			object.put("vcenter_ref", vCenterReference);
		}
		if(vmInstanceId!=null && !vmInstanceId.isEmpty()) {
			object.put("vm_inst_id",vmInstanceId);
		}
		return object;
	}
	
	/**
	 * Unlike toJSONObject, this skips only null, so an empty string is stored as an empty
	 * property. With ipAddress "" the result holds ip_address mapped to "". The null check is
	 * needed because Properties.setProperty throws NullPointerException on a null value.
	 */
	@Override
	public Properties getAllProps() {
		Properties prop = super.getAllProps();
		if(ipAddress != null) {
			prop.setProperty("ip_address", ipAddress);
		}
		if(dnsName != null) {
			prop.setProperty("dns_domain", dnsName);
		}
		if(memoryInMB != null) {
			prop.setProperty("memory", memoryInMB);
		}
		if(cpuCount != null) {
			prop.setProperty("cpus",cpuCount);
		}
		if(disksCount != null) {
			prop.setProperty("disks",disksCount);
		}
		if(imagePath != null) {
			prop.setProperty("image_path",imagePath );
		}
		if(networkAdapterCount != null) {
			prop.setProperty("nics",networkAdapterCount);
		}
		if(vmInstanceUUID != null) {
			prop.setProperty("vm_instance_uuid",vmInstanceUUID);
		}
		if(vCenterReference != null) {
			prop.setProperty("vcenter_ref",vCenterReference);
		}
		if(vmInstanceId != null) {
			prop.setProperty("vm_inst_id",vmInstanceId);
		}
		
		return prop;
		
	}

}
