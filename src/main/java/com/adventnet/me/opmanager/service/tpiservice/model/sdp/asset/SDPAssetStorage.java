/*
 * Models a storage device as an asset record whose content is only a flat parameter list: the
 * constructor keeps thirteen values and then builds labelled parameters from them through the
 * inherited setParameters. Unlike the other asset types here, the IP address is an ordinary "IP
 * Address" parameter, and no multi-valued or network-details block is set. The class itself has no
 * getters and no properties export.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDPAssetStorage extends SDPAssetRecord{
	
	private String ipAddress;
	private String dnsName;
	private String systemDescription; 
	private String ram;
	private String hardDiskSize; 
	private String vendor; 
	private String uplinkDependency;
	private String monitoringProtocol;
	private String serviceTag;
	private String serialNumber;
	private Map<String, String> additionalProp; //key is Display Name, value is its value
	private String macaddress;
	private String status;

	/**
	 * Serial number follows service tag in this argument order; a swap compiles silently. The map
	 * is stored by reference.
	 */
	public SDPAssetStorage(String ipAddress,
			String dnsName, 
			String systemDescription, 
			String ram, 
			String hardDiskSize,
			String vendor, 
			String uplinkDependency, 
			String monitoringProtocol, 
			String serviceTag,
			String serialNumber,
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
		this.uplinkDependency = uplinkDependency;
		this.monitoringProtocol = monitoringProtocol;
		this.serviceTag = serviceTag;
		this.serialNumber = serialNumber;
		this.additionalProp = additionalProp;
		this.macaddress = macaddress;
		this.status = status;
		// Last step, since it reads every field.
		setAssetProperties();
	}
	
	private void setAssetProperties()
	{
		List<SDPRecordParameter> parameterList = new ArrayList<SDPRecordParameter>();
		parameterList.add(new SDPRecordParameter("Vendor", vendor));
		parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
		parameterList.add(new SDPRecordParameter("System Description", systemDescription));
		parameterList.add(new SDPRecordParameter("RAM size", ram));
		parameterList.add(new SDPRecordParameter("Hard Disk Size", hardDiskSize));
		parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
		parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
		parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
		parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
		// The IP address goes in as a flat parameter, tenth in the list, right after Serial
		// Number.
		parameterList.add(new SDPRecordParameter("IP Address", ipAddress));
		parameterList.add(new SDPRecordParameter("MAC Address", macaddress));
		parameterList.add(new SDPRecordParameter("Status", status));
		// A null or empty map adds nothing. Otherwise entries follow Status in the map's iteration
		// order, so with two extras the list has fourteen parameters.
		if(additionalProp != null && !additionalProp.isEmpty())
		{
			Iterator iter = additionalProp.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry innerIter = (Map.Entry) iter.next();
				parameterList.add(new SDPRecordParameter((String) innerIter.getKey(),(String) innerIter.getValue()));
			}
		}
		// Only setParameters is called here; nothing is passed to setMultiValuedParameters.
		setParameters(parameterList);
	}
}
