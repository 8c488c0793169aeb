/*
 * Turns a domain controller's string attributes into an asset record. The constructor stores every
 * value and then calls setAssetProperties, which fills the inherited parameter list and
 * multi-valued parameter list. Plain attributes become label/value parameters, and any extra map
 * entries are appended after them. The IP address alone goes into a separate network-details
 * block. The lists are built only during construction, so the setters below change fields without
 * rebuilding them.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordMultiValuedParameter;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordNetworkDetails;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDPDomainController extends SDPAssetRecord {
	private String ipAddress;
	private String dnsName;
	private String systemDescription;
	private String ram;
	private String hardDiskSize;
	private String vendor;
	private String noofInterfaces;
	private String uplinkDependency;
	private String monitoringProtocol;
	private String manufacturer;
	private String serviceTag;
	/**
	 * Extra label/value pairs, added as parameters after the fixed ones; null or empty adds
	 * nothing.
	 */
	private Map<String, String> additionalProp;
	private String status;
	private String macAddress;
	private String serialNumber;

	public SDPDomainController(String ipAddress, String dnsName, String systemDescription, String ram,
			String hardDiskSize, String vendor, String noofInterfaces, String uplinkDependency,
			String monitoringProtocol,
			String manufacturer, String serviceTag, Map<String, String> additionalProp, String status,
			String macAddress, String serialNumber) {
		super();
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
		this.systemDescription = systemDescription;
		this.ram = ram;
		this.hardDiskSize = hardDiskSize;
		this.vendor = vendor;
		this.noofInterfaces = noofInterfaces;
		this.uplinkDependency = uplinkDependency;
		this.monitoringProtocol = monitoringProtocol;
		this.manufacturer = manufacturer;
		this.serviceTag = serviceTag;
		this.additionalProp = additionalProp;
		this.status = status;
		this.macAddress = macAddress;
		this.serialNumber = serialNumber;
		// Must run after every field is assigned, because it reads them all to build the record's
		// lists.
		setAssetProperties();
	}

	/**
	 * Builds thirteen fixed parameters in a set order, with null values passed through unchanged.
	 * IP Address is not among them; it is carried only in the network-details block.
	 */
	private void setAssetProperties() {
		List<SDPRecordParameter> parameterList = new ArrayList<SDPRecordParameter>();
		parameterList.add(new SDPRecordParameter("Vendor", vendor));
		parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
		parameterList.add(new SDPRecordParameter("System Description", systemDescription));
		parameterList.add(new SDPRecordParameter("RAM size", ram));
		parameterList.add(new SDPRecordParameter("Hard Disk Size", hardDiskSize));
		parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
		parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
		parameterList.add(new SDPRecordParameter("No. of. Interfaces", noofInterfaces));
		parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
		parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
		parameterList.add(new SDPRecordParameter("Status", status));
		parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
		parameterList.add(new SDPRecordParameter("MAC Address", macAddress));
		// Each map entry becomes one more parameter, in the map's iteration order. For example, a
		// map with two entries gives 15 parameters in total.
		if (additionalProp != null && !additionalProp.isEmpty()) {
			Iterator iter = additionalProp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry innerIter = (Map.Entry) iter.next();
				// The raw iterator yields Objects, so key and value are cast to String to build
				// the parameter.
				parameterList.add(new SDPRecordParameter((String) innerIter.getKey(), (String) innerIter.getValue()));
			}
		}
		// Hands the finished flat list to the superclass before the multi-valued part is built.
		setParameters(parameterList);
		List<SDPRecordMultiValuedParameter> multiValuedParameters = new ArrayList<SDPRecordMultiValuedParameter>();
		// The IP address is wrapped in a one-parameter record, inside a one-record list, inside
		// the network-details parameter.
		SDPRecordParameter ipParameter = new SDPRecordParameter("IP Address", ipAddress);
		List<SDPRecordParameter> ipParameterList = new ArrayList<SDPRecordParameter>();
		ipParameterList.add(ipParameter);
		SDPRecord ipRecord = new SDPRecord(ipParameterList);
		List<SDPRecord> ipRecordList = new ArrayList<SDPRecord>();
		ipRecordList.add(ipRecord);
		SDPRecordNetworkDetails networkDetails = new SDPRecordNetworkDetails(ipRecordList);
		multiValuedParameters.add(networkDetails);
		setMultiValuedParameters(multiValuedParameters);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Only updates the field; setAssetProperties is not called again, so the record's lists keep
	 * the value given to the constructor.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getSystemDescription() {
		return systemDescription;
	}

	public void setSystemDescription(String systemDescription) {
		this.systemDescription = systemDescription;
	}

	public String getRam() {
		return ram;
	}

	public void setRam(String ram) {
		this.ram = ram;
	}

	public String getHardDiskSize() {
		return hardDiskSize;
	}

	public void setHardDiskSize(String hardDiskSize) {
		this.hardDiskSize = hardDiskSize;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getNoofInterfaces() {
		return noofInterfaces;
	}

	public void setNoofInterfaces(String noofInterfaces) {
		this.noofInterfaces = noofInterfaces;
	}

	public String getUplinkDependency() {
		return uplinkDependency;
	}

	public void setUplinkDependency(String uplinkDependency) {
		this.uplinkDependency = uplinkDependency;
	}

	public String getMonitoringProtocol() {
		return monitoringProtocol;
	}

	public void setMonitoringProtocol(String monitoringProtocol) {
		this.monitoringProtocol = monitoringProtocol;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getServiceTag() {
		return serviceTag;
	}

	public void setServiceTag(String serviceTag) {
		this.serviceTag = serviceTag;
	}

	public Map<String, String> getAdditionalProp() {
		return additionalProp;
	}

	/**
	 * Replacing the map here does not add or remove parameters already built from the earlier map.
	 */
	public void setAdditionalProp(Map<String, String> additionalProp) {
		this.additionalProp = additionalProp;
	}

}
