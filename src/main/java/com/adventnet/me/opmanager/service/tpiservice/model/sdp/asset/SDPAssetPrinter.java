/*
 * Models a printer as an asset record: the constructor stores thirteen values and then builds the
 * record's content from them through the inherited setters. Eleven fixed fields and every entry of
 * the optional extra map become name/value parameters with display labels. The IP address goes
 * separately into a network-details block among the multi-valued parameters.
 * getAllDetailsasProperties reads the stored fields back out under camel-case keys, together with
 * the type, name, product name and ID taken from the parent record's getters. Getters return the
 * stored values as given, with no checks or conversion.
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

public class SDPAssetPrinter extends SDPAssetRecord {
	
	private String ipAddress;
	private String dnsName;
	private String systemDescription; 
	private String vendor;
	private String noofInterfaces; 
	private String uplinkDependency;
	private String monitoringProtocol; 
	private String serialNumber;
	private String serviceTag; 
	private String manufacturer; 
	private Map<String, String> additionalProp; //key is Display Name, value is its value
	private String macaddress;
	private String status;

	/**
	 * All arguments are positional strings except the map, so swapping two compiles silently and
	 * puts a value under the wrong label; here serialNumber comes before serviceTag. The map is
	 * stored by reference, not copied.
	 */
	public SDPAssetPrinter(String ipAddress,
			String dnsName, 
			String systemDescription, 
			String vendor, 
			String noofInterfaces, 
			String uplinkDependency, 
			String monitoringProtocol, 
			String serialNumber, 
			String serviceTag,
			String manufacturer,
			Map<String, String> additionalProp,
			String macaddress,
			String status)
	{
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
		this.systemDescription = systemDescription;
		this.vendor = vendor;
		this.noofInterfaces = noofInterfaces;
		this.uplinkDependency = uplinkDependency;
		this.monitoringProtocol = monitoringProtocol;
		this.serialNumber = serialNumber;
		this.serviceTag = serviceTag;
		this.manufacturer = manufacturer;
		this.additionalProp = additionalProp;
		this.macaddress = macaddress;
		this.status = status;
		// Must stay last, because setAssetProperties reads every field and would record null for
		// any field not yet assigned.
		setAssetProperties();
	}
	
	private void setAssetProperties()
	{
		// Fixed parameters are added in a set order, each pairing a display label with the stored
		// value; no value is checked, so nulls go in as they are.
		List<SDPRecordParameter> parameterList = new ArrayList<SDPRecordParameter>();
		parameterList.add(new SDPRecordParameter("Vendor", vendor));
		parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
		parameterList.add(new SDPRecordParameter("System Description", systemDescription));
		parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
		parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
		parameterList.add(new SDPRecordParameter("No. of. Interfaces", noofInterfaces));
		parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
		parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
		parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
		parameterList.add(new SDPRecordParameter("MAC Address", macaddress));
		parameterList.add(new SDPRecordParameter("Status", status));
		// A null or empty map adds nothing. Otherwise each entry is appended after Status in the
		// map's own iteration order, and a key equal to a fixed label such as "Vendor" yields a
		// second parameter of that name, since the list keeps duplicates.
		if(additionalProp != null && !additionalProp.isEmpty())
		{
			Iterator iter = additionalProp.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry innerIter = (Map.Entry) iter.next();
				parameterList.add(new SDPRecordParameter((String) innerIter.getKey(),(String) innerIter.getValue()));
			}
		}
		
		// The parameters are captured once here, so later changes to the caller's map add nothing
		// to this list.
		setParameters(parameterList);
		
		List<SDPRecordMultiValuedParameter> multiValuedParameters = new ArrayList<SDPRecordMultiValuedParameter>();
		// The IP address is nested rather than flat: one parameter in a one-element list, wrapped
		// in a record, put in a one-element record list, wrapped in network details, and added as
		// the only multi-valued parameter.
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
	 * Builds a fresh Properties on each call. Properties rejects null values, so the parent's
	 * type, name, product name and ID and every field read here must be non-null, or setProperty
	 * throws NullPointerException. Manufacturer, the IP address and the extra map are not
	 * included.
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
		prop.setProperty("uplinkDependency", uplinkDependency);
		prop.setProperty("monitoringProtocol", monitoringProtocol);
		prop.setProperty("noofInterfaces", noofInterfaces);
		prop.setProperty("serviceTag", serviceTag);
		prop.setProperty("serialNumber", serialNumber);
		prop.setProperty("ciId", getCiId());
		prop.setProperty("macaddress", macaddress);
		prop.setProperty("status", status);
		return prop;
	}
	
	/**
	 * @return the additionalProp
	 */
	public Map<String, String> getAdditionalProperties() {
		// Returns the caller's map itself, so edits through it are visible to other holders but do
		// not alter parameters already built.
		return additionalProp;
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
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return the uplinkDependency
	 */
	public String getUplinkDependency() {
		return uplinkDependency;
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
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the serviceTag
	 */
	public String getServiceTag() {
		return serviceTag;
	}

	/**
	 * @return the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}
}
