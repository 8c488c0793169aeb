/*
 * Models a router as an asset record built the same way as the printer, but with more fields. The
 * constructor takes nineteen values; most become labelled parameters through the inherited
 * setParameters, and the IP address is placed in a network-details block through
 * setMultiValuedParameters. Entries of the optional extra map sit in the middle of the parameter
 * list, after Status and before the VLAN, location, contact, support-date, login, OS version and
 * MAC fields. getAllDetailsasProperties exports the stored fields, including the IP address and
 * login details, under camel-case keys; getters hand back stored values unchanged.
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

public class SDPAssetRouter extends SDPAssetRecord {
	
	private String ipAddress;
	private String dnsName;
	private String systemDescription; 
	private String vendor;
	private String noofInterfaces; 
	private String uplinkDependency;
	private String monitoringProtocol; 
	private String serviceTag;
	private String serialNumber;
	/**
	 * Kept as text exactly as passed; nothing here parses it or checks it as a count.
	 */
	private String noofVLAN;
	private String systemLocation;
	private String contactPerson;
	/**
	 * Stored and sent as an unparsed string; no date format is checked anywhere in this class.
	 */
	private String eosDate;
	private String loginDetails;
	private Map<String, String> additionalProp;
	private String manufacturer; 
	private String osVersion;
	private String macaddress;
	private String status;

	
	/**
	 * Nineteen positional arguments, eighteen of them strings, so a swapped pair compiles and
	 * silently lands under the wrong label. Here serviceTag precedes serialNumber, and
	 * manufacturer comes after loginDetails. The map is stored by reference.
	 */
	public SDPAssetRouter(String ipAddress,
			String dnsName, 
			String systemDescription, 
			String vendor, 
			String noofInterfaces, 
			String uplinkDependency, 
			String monitoringProtocol, 
			String serviceTag,
			String serialNumber,
			String noofVLAN,
			String systemLocation,
			String contactPerson,
			String eosDate,
			String loginDetails,
			String manufacturer,
			Map<String, String> additionalProp,
			String osVersion,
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
		this.serviceTag = serviceTag;
		this.serialNumber = serialNumber;
		this.noofVLAN = noofVLAN;
		this.systemLocation = systemLocation;
		this.contactPerson = contactPerson;
		this.eosDate = eosDate;
		this.loginDetails = loginDetails;
		this.manufacturer = manufacturer;
		this.additionalProp = additionalProp;
		this.osVersion = osVersion;
		this.macaddress = macaddress;
		this.status = status;
		// Runs after all assignments because it reads every field.
		setAssetProperties();
		
	}

	private void setAssetProperties() {
		
		// Ten fixed parameters come first, ending with Status; values are taken as they are, nulls
		// included.
		List<SDPRecordParameter> parameterList = new ArrayList<SDPRecordParameter>();
		parameterList.add(new SDPRecordParameter("Vendor", vendor));
		parameterList.add(new SDPRecordParameter("DNS Name", dnsName));
		parameterList.add(new SDPRecordParameter("System Description", systemDescription));
		parameterList.add(new SDPRecordParameter("Uplink Dependency", uplinkDependency));
		parameterList.add(new SDPRecordParameter("Monitoring Protocol", monitoringProtocol));
		parameterList.add(new SDPRecordParameter("No. of. Interfaces", noofInterfaces));
		parameterList.add(new SDPRecordParameter("Service Tag", serviceTag));
		parameterList.add(new SDPRecordParameter("Serial Number", serialNumber));
		parameterList.add(new SDPRecordParameter("Manufacturer", manufacturer));
		parameterList.add(new SDPRecordParameter("Status", status));
		// A null or empty map skips the loop. Otherwise extras go in the map's iteration order,
		// between Status and the remaining fixed fields, and a key matching a fixed label gives a
		// duplicate name.
		if(additionalProp != null && !additionalProp.isEmpty())
		{
			Iterator iter = additionalProp.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry innerIter = (Map.Entry) iter.next();
				parameterList.add(new SDPRecordParameter((String) innerIter.getKey(),(String) innerIter.getValue()));
			}
		}
		// These seven fixed parameters follow any extras. With no extras, "No. of VLANs" is the
		// eleventh parameter; with two extras, it is the thirteenth.
		parameterList.add(new SDPRecordParameter("No. of VLANs", noofVLAN));
		parameterList.add(new SDPRecordParameter("System Location", systemLocation));
		parameterList.add(new SDPRecordParameter("Contact Person", contactPerson));
		parameterList.add(new SDPRecordParameter("End of support date", eosDate));
		parameterList.add(new SDPRecordParameter("Login Details", loginDetails));
		parameterList.add(new SDPRecordParameter("OSVersion", osVersion));
		parameterList.add(new SDPRecordParameter("MAC Address", macaddress));
		
		// Parameters are captured now; the list is not rebuilt if the fields or the map change
		// later.
		setParameters(parameterList);
		
		List<SDPRecordMultiValuedParameter> multiValuedParameters = new ArrayList<SDPRecordMultiValuedParameter>();
		// Same nesting as the printer: one IP parameter inside a record inside a network-details
		// block, which is the sole multi-valued parameter.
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
	 * Builds a new Properties on each call. Unlike the printer and server, it sets no name,
	 * product name or ID, and the OS version key is spelled "OSVersion". Every value, including
	 * the parent's CI type, must be non-null, because setProperty throws NullPointerException on
	 * null.
	 */
	public Properties getAllDetailsasProperties()
	{
		Properties retProp = new Properties();
		retProp.setProperty("ipAddress", ipAddress);
		retProp.setProperty("type", this.getCiType());
		retProp.setProperty("dnsName", dnsName);
		retProp.setProperty("sysDescription", systemDescription);
		retProp.setProperty("vendor", vendor);
		retProp.setProperty("noofInterfaces", noofInterfaces);
		retProp.setProperty("uplinkDependency", uplinkDependency);
		retProp.setProperty("monitoringProtocol", monitoringProtocol);
		retProp.setProperty("serviceTag", serviceTag);
		retProp.setProperty("serialNumber", serialNumber);
		retProp.setProperty("noofVLAN", noofVLAN);
		retProp.setProperty("systemLocation", systemLocation);
		retProp.setProperty("contactPerson", contactPerson);
		retProp.setProperty("eosDate", eosDate);
		retProp.setProperty("loginDetails", loginDetails);
		retProp.setProperty("OSVersion", osVersion);
		retProp.setProperty("macaddress", macaddress);
		retProp.setProperty("status", status);
		return retProp;
	}
	
	/**
	 * @return the additionalProp
	 */
	public Map<String, String> getAdditionalProperties() {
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
	 * @return the noofInterfaces
	 */
	public String getNoofInterfaces() {
		return noofInterfaces;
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
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the noofVLAN
	 */
	public String getNoofVLAN() {
		return noofVLAN;
	}

	/**
	 * @return the systemLocation
	 */
	public String getSystemLocation() {
		return systemLocation;
	}

	/**
	 * @return the contactPerson
	 */
	public String getContactPerson() {
		return contactPerson;
	}

	/**
	 * @return the eosDate
	 */
	public String getEosDate() {
		return eosDate;
	}

	/**
	 * @return the loginDetails
	 */
	public String getLoginDetails() {
		return loginDetails;
	}

	/**
	 * @return the additionalProp
	 */
	public Map<String, String> getAdditionalProp() {
		// Returns the same map as getAdditionalProperties; both expose the caller's map itself,
		// not a copy.
		return additionalProp;
	}

	/**
	 * @return the osVersion
	 */
	public String getOsVersion() {
		return osVersion;
	}
}
