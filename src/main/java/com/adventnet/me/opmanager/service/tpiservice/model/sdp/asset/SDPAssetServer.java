/*
 * Models a server as an asset record: the constructor keeps fifteen values, then turns them into
 * labelled parameters and a network-details entry through the inherited setters. Thirteen fixed
 * fields, including RAM and disk size, come first in the parameter list, followed by every entry
 * of the optional extra map. The IP address is held apart as the only multi-valued parameter.
 * getAllDetailsasProperties exports the parent's type, name, product name and ID together with the
 * stored fields, the IP address and manufacturer included. Getters return values as passed in.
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
import java.util.Properties;

public class SDPAssetServer extends SDPAssetRecord{
	
	private String ipAddress;
	private String dnsName;
	private String systemDescription; 
	/**
	 * Held as an unparsed string; no unit or number format is checked before it becomes the "RAM
	 * size" parameter.
	 */
	private String ram;
	private String hardDiskSize; 
	private String vendor; 
	private String noofInterfaces;
	private String uplinkDependency;
	private String monitoringProtocol;
	private String manufacturer;
	private String serviceTag;
	private String serialNumber;
	private Map<String, String> additionalProp; //key is Display Name, value is its value
	private String macaddress;
	private String status;

	/**
	 * The positional string arguments run manufacturer, serialNumber, serviceTag here, which
	 * differs from the printer and router. A call copied from those would compile yet swap labels.
	 * The map is kept by reference.
	 */
	public SDPAssetServer(String ipAddress,
			String dnsName, 
			String systemDescription, 
			String ram, 
			String hardDiskSize,
			String vendor, 
			String noofInterfaces, 
			String uplinkDependency, 
			String monitoringProtocol, 
			String manufacturer,
			String serialNumber,
			String serviceTag,
			Map<String, String> additionalProp,
			String macaddress,
			String status)
	{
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
		this.serialNumber = serialNumber;
		this.serviceTag = serviceTag;
		this.additionalProp = additionalProp;
		this.macaddress = macaddress;
		this.status = status;
		// Called last so that every field it reads is already assigned.
		setAssetProperties();
	}
	
	private void setAssetProperties()
	{
		// Fixed parameters are appended in display order, each value used as given, null included.
		// With no extras the list holds thirteen entries, with Status last.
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
		parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
		parameterList.add(new SDPRecordParameter("MAC Address", macaddress));
		parameterList.add(new SDPRecordParameter("Status", status));
		// A null or empty map adds nothing. Otherwise entries follow Status in the map's iteration
		// order, and a key equal to a fixed label such as "RAM size" adds a second parameter with
		// that name.
		if(additionalProp != null && !additionalProp.isEmpty())
		{
			Iterator iter = additionalProp.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry innerIter = (Map.Entry) iter.next();
				parameterList.add(new SDPRecordParameter((String) innerIter.getKey(),(String) innerIter.getValue()));
			}
		}
		
		setParameters(parameterList);
		
		List<SDPRecordMultiValuedParameter> multiValuedParameters = new ArrayList<SDPRecordMultiValuedParameter>();
		// The IP address is not a plain parameter: it is wrapped in a one-parameter record inside
		// a network-details block, which becomes the sole multi-valued parameter.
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
	
	/**
	 * Returns a new Properties on each call. All eighteen values must be non-null, since
	 * setProperty throws NullPointerException on null. The extra map is not exported.
	 */
	public Properties getAllDetailsasProperties()
	{
		Properties prop = new Properties();
		prop.setProperty("type", this.getCiType());
		prop.setProperty("name", this.getCiName());
		prop.setProperty("productName", this.getProductName());
		prop.setProperty("vendor", vendor);
		prop.setProperty("dnsName", dnsName);
		prop.setProperty("sysDescription", systemDescription);
		prop.setProperty("ram", ram);
		prop.setProperty("ipAddress", ipAddress);
		prop.setProperty("manufacturer", manufacturer);
		prop.setProperty("hardDiskSize", hardDiskSize);
		prop.setProperty("uplinkDependency", uplinkDependency);
		prop.setProperty("monitoringProtocol", monitoringProtocol);
		prop.setProperty("noofInterfaces", noofInterfaces);
		prop.setProperty("serviceTag", serviceTag);
		prop.setProperty("serialNumber", serialNumber);
		prop.setProperty("macaddress", macaddress);
		prop.setProperty("ciId", this.getCiId());
		prop.setProperty("status", status);
		return prop;
	}
	
	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	/**
	 * @return the dnsName
	 */
	public String getDnsName() {
		return dnsName;
	}
	/**
	 * @return the systemDescription
	 */
	public String getSystemDescription() {
		return systemDescription;
	}
	/**
	 * @return the ram
	 */
	public String getRam() {
		return ram;
	}
	/**
	 * @return the hardDiskSize
	 */
	public String getHardDiskSize() {
		return hardDiskSize;
	}
	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}
	
	/**
	 * @return the additionalProp
	 */
	public Map<String, String> getAdditionalProperties() {
		// Returns the caller's map itself; later edits to it show here but not in the parameters
		// already built.
		return additionalProp;
	}

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * @return the noofInterfaces
	 */
	public String getNoofInterfaces() {
		return noofInterfaces;
	}

	/**
	 * @return the monitoringProtocol
	 */
	public String getMonitoringProtocol() {
		return monitoringProtocol;
	}

	/**
	 * @return the serviceTag
	 */
	public String getServiceTag() {
		return serviceTag;
	}

	/**
	 * @return the uplinkDependency
	 */
	public String getUplinkDependency() {
		return uplinkDependency;
	}

}
