/*
 * Holds one asset record and converts it to and from JSON with org.json. The two static parsers
 * read the text of an OpManagerResponse. responseToObject takes a single record, either from an
 * object or from the first element of an array, while responseToObjectList builds one asset per
 * array element. toJSONObject goes the other way and writes only the fields that are set. Parse
 * failures are logged along with the raw response and rethrown as a TPIException, while
 * serialisation failures are only logged.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceNow Asset wrapper class.
 * This class has getter and setter functionalities and helper methods to construct from json/response object.
 * It implements {@link TPIModelInterface}
 * @see TPIModelInterface
 */
public class ServiceNowAsset implements TPIModelInterface{
	
	/**
	 * String fields stay null until a setter or parser fills them, and toJSONObject skips null
	 * ones, so an unset field is absent from the output rather than written as null.
	 */
	private String name;
	private String sys_id;
	private String category;
	/**
	 * Defaults to false and, unlike monitor, is always written by toJSONObject, so an asset that
	 * was never filled still sends unverified=false.
	 */
	private boolean unverified;
	/**
	 * Filled only by responseToObjectList; responseToObject and toJSONObject never touch it, so it
	 * stays 0 after a single-record parse.
	 */
	private int sys_mod_count;
	/**
	 * Written to JSON only when true; a false value is left out rather than sent.
	 */
	private boolean monitor;
	private String serial_number;
	private String ip_address;
	private String model_number;
	private String mac_address;
	private String po_number;
	/**
	 * Set and read only through its accessors: no parser fills it and toJSONObject does not write
	 * it.
	 */
	private long moid;
	private String sys_class_name;
	private String subcategory;
	private String short_description;
	private String assignment_group;
	private String managed_by;
	private String dns_domain;
	private String install_status;
	private String sys_created_by;
	private String asset_tag;
	private String vendor;
	private String ram;
	private String disk_space;
	
	/**
	 * Like moid, carried only through its accessors and absent from both JSON conversions.
	 */
	private boolean deleted;
	
	public String getRam() {
		return ram;
	}
	public void setRam(String ram) {
		this.ram = ram;
	}
	public String getDisk_space() {
		return disk_space;
	}
	public void setDisk_space(String disk_space) {
		this.disk_space = disk_space;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSys_id() {
		return sys_id;
	}
	public void setSys_id(String sys_id) {
		this.sys_id = sys_id;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public boolean isUnverified() {
		return unverified;
	}
	public void setUnverified(boolean unverified) {
		this.unverified = unverified;
	}
	public int getSys_mod_count() {
		return sys_mod_count;
	}
	public void setSys_mod_count(int sys_mod_count) {
		this.sys_mod_count = sys_mod_count;
	}
	public boolean isMonitor() {
		return monitor;
	}
	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}
	public String getSerial_number() {
		return serial_number;
	}
	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}
	public String getIp_address() {
		return ip_address;
	}
	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}
	public String getModel_number() {
		return model_number;
	}
	public void setModel_number(String model_number) {
		this.model_number = model_number;
	}
	public String getMac_address() {
		return mac_address;
	}
	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}
	public String getPo_number() {
		return po_number;
	}
	public void setPo_number(String po_number) {
		this.po_number = po_number;
	}
	public long getMoid() {
		return moid;
	}
	public void setMoid(long moid) {
		this.moid = moid;
	}
	public String getSys_class_name() {
		return sys_class_name;
	}
	public void setSys_class_name(String sys_class_name) {
		this.sys_class_name = sys_class_name;
	}
	public String getSubcategory() {
		return subcategory;
	}
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
	public String getShort_description() {
		return short_description;
	}
	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}
	public String getAssignment_group() {
		return assignment_group;
	}
	public void setAssignment_group(String assignment_group) {
		this.assignment_group = assignment_group;
	}
	public String getManaged_by() {
		return managed_by;
	}
	public void setManaged_by(String managed_by) {
		this.managed_by = managed_by;
	}
	public String getDns_domain() {
		return dns_domain;
	}
	public void setDns_domain(String dns_domain) {
		this.dns_domain = dns_domain;
	}
	public String getInstall_status() {
		return install_status;
	}
	public void setInstall_status(String install_status) {
		this.install_status = install_status;
	}
	public String getSys_created_by() {
		return sys_created_by;
	}
	public void setSys_created_by(String sys_created_by) {
		this.sys_created_by = sys_created_by;
	}
	public String getAsset_tag() {
		return asset_tag;
	}
	public void setAsset_tag(String asset_tag) {
		this.asset_tag = asset_tag;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	@Override
	public JSONObject toJSONObject() {
		
		// A fresh object is built on each call, so changing the result does not change the asset's
		// fields.
		final JSONObject object = new JSONObject();
		try {
			// Each put is guarded by a null check, so only set fields appear. For example, an
			// asset with only name and sys_id set yields the keys name, sys_id and unverified
			// (false).
			if(name != null) {
				object.put("name", name);
			}
			if(ip_address != null) {
				object.put("ip_address", ip_address);
			}
			if(dns_domain != null) {
				object.put("dns_domain", dns_domain);
			}
			if(vendor != null) {
				object.put("vendor", vendor);
			}
			if(category != null) {
				object.put("category", category);
			}
			if(ram != null) {
				object.put("ram", ram);
			}
			if(disk_space != null) {
				object.put("disk_space", disk_space);
			}
			if(sys_id != null) {
				object.put("sys_id", sys_id);
			}
			// Written in both branches, so the key is present in every result.
			if(unverified) {
				object.put("unverified", true);
			}else{
				object.put("unverified", false);
			}
			// There is no else branch, so false leaves the key out.
			if(monitor) {
				object.put("monitor", true);
			}
			if(serial_number != null) {
				object.put("serial_number", serial_number);
			}
			if(model_number != null) {
				object.put("model_number", model_number);
			}
			if(mac_address != null) {
				object.put("mac_address", mac_address);
			}
			if(po_number != null) {
				object.put("po_number", po_number);
			}
			if(sys_class_name != null) {
				object.put("sys_class_name", sys_class_name);
			}
			if(subcategory != null) {
				object.put("subcategory", subcategory);
			}
			if(short_description != null) {
				object.put("short_description", short_description);
			}
			if(assignment_group != null) {
				object.put("assignment_group", assignment_group);
			}
			if(managed_by != null) {
				object.put("managed_by", managed_by);
			}
			// Same key with the same value as above; put replaces the earlier entry, so the output
			// holds a single dns_domain.
			if(dns_domain != null) {
				object.put("dns_domain", dns_domain);
			}
			if(install_status != null) {
				object.put("install_status", install_status);
			}
			if(sys_created_by != null) {
				object.put("sys_created_by", sys_created_by);
			}
			if(asset_tag != null) {
				object.put("asset_tag", asset_tag);
			}
		}catch(Exception e) {
			// Any exception is logged and the object built so far is returned, so callers get a
			// partial object rather than an error.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
		}
		return object;
	}
	/**
	 * Helper method to return a single object of the response string
	 */
	public static ServiceNowAsset responseToObject(final OpManagerResponse response) throws TPIException {
		
		// Stays null only when parsing throws, and then the method throws instead; every normal
		// return is non-null.
		ServiceNowAsset newAsset = null;
		try{
			// Throws JSONException if the content is not a JSON object, and the catch below turns
			// that into a TPIException.
			final JSONObject object = new JSONObject(response.getContent());
			JSONObject record = null;
			// Without a result member, record stays null and the method returns an asset with
			// every field at its default.
			if(object.has("result")) {
				final Object innerObj = object.get("result");
				// Array case: only element 0 is used. A result of three records yields the first,
				// and an empty array yields a default asset.
				if (innerObj instanceof JSONArray) {			
					if(((JSONArray)innerObj).length() > 0) {
						record = ((JSONArray)innerObj).getJSONObject(0);
					}			
				}else {
					// Any result that is not an array is treated as a single record.
					record = (JSONObject)innerObj;
				}
			}			
			// Created even when no record was found, so a missing record shows up as an asset
			// whose sys_id is null.
			newAsset = new ServiceNowAsset();
			if(record != null) {
				if(record.has("name")) {
					// get(...).toString() stores the value's text: a JSON null becomes the string
					// "null", a number becomes its digits, and a nested object becomes its JSON
					// text.
					newAsset.setName(record.get("name").toString());
				}
				if(record.has("sys_id")) {
					newAsset.setSys_id(record.get("sys_id").toString());
				}
				if(record.has("category")) {
					newAsset.setCategory(record.get("category").toString());
				}
				if(record.has("unverified")) {
					// getBoolean accepts a JSON boolean or the strings "true" or "false" in any
					// case; any other value throws JSONException and aborts the whole parse.
					newAsset.setUnverified(record.getBoolean("unverified"));
				}				
				if(record.has("monitor")) {
					newAsset.setMonitor(record.getBoolean("monitor"));
				}
				if(record.has("serial_number")) {
					newAsset.setSerial_number(record.get("serial_number").toString());
				}
				if(record.has("ip_address")) {
					newAsset.setIp_address(record.get("ip_address").toString());
				}
				if(record.has("model_number")) {
					newAsset.setModel_number(record.get("model_number").toString());
				}
				if(record.has("mac_address")) {
					newAsset.setMac_address(record.get("mac_address").toString());
				}
				if(record.has("po_number")) {
					newAsset.setPo_number(record.get("po_number").toString());
				}
				if(record.has("sys_class_name")) {
					newAsset.setSys_class_name(record.get("sys_class_name").toString());
				}
				if(record.has("subcategory")) {
					newAsset.setSubcategory(record.get("subcategory").toString());
				}
				if(record.has("short_description")) {
					newAsset.setShort_description(record.get("short_description").toString());
				}
				if(record.has("assignment_group")) {
					newAsset.setAssignment_group(record.get("assignment_group").toString());
				}
				if(record.has("managed_by")) {
					newAsset.setManaged_by(record.get("managed_by").toString());
				}
				if(record.has("dns_domain")) {
					newAsset.setDns_domain(record.get("dns_domain").toString());
				}
				if(record.has("install_status")) {
					newAsset.setInstall_status(record.get("install_status").toString());
				}
				if(record.has("sys_created_by")) {
					newAsset.setSys_created_by(record.get("sys_created_by").toString());
				}
				if(record.has("asset_tag")) {
					newAsset.setAsset_tag(record.get("asset_tag").toString());
				}
				if(record.has("vendor")) {
					newAsset.setVendor(record.get("vendor").toString());
				}
				if(record.has("ram")) {
					newAsset.setRam(record.get("ram").toString());
				}
				if(record.has("disk_space")) {
					newAsset.setDisk_space(record.get("disk_space").toString());
				}
				
			}
		}catch(JSONException jsonexe) {
			// Logs the parser's message and the full response text, then replaces the exception
			// with a TPIException carrying the unexpected-error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}		
		return newAsset;
	}
	/**
	 * Helper method to return a list of objects of the response string
	 */
	public static ArrayList<ServiceNowAsset> responseToObjectList(final OpManagerResponse response) throws TPIException {
		
		
		// Returned empty, never null, when result is missing, is an object rather than an array,
		// or is an empty array.
		final ArrayList<ServiceNowAsset> responseAssetList = new ArrayList<ServiceNowAsset>();
		ServiceNowAsset newAsset =  null;
		try{
			
			final JSONObject responseObject = new JSONObject(response.getContent());
			JSONObject record = null;
			if(responseObject.has("result")) {
				final Object innerObj = responseObject.get("result");
				// A single-object result is skipped here, although responseToObject would accept
				// it.
				if ((innerObj instanceof JSONArray) && ((JSONArray)innerObj).length() > 0) {
					for (int i = 0; i < ((JSONArray)innerObj).length(); i++) {
						// A new asset is created per element, so the list follows the array order.
						newAsset = new ServiceNowAsset();
						// getJSONObject throws JSONException if an element is not an object, so
						// one bad element fails the whole list.
						record = ((JSONArray)innerObj).getJSONObject(i);
						if(record != null) {
							if(record.has("name")) {
								newAsset.setName(record.get("name").toString());
							}
							if(record.has("sys_id")) {
								newAsset.setSys_id(record.get("sys_id").toString());
							}
							if(record.has("category")) {
								newAsset.setCategory(record.get("category").toString());
							}
							if(record.has("unverified")) {
								newAsset.setUnverified(record.getBoolean("unverified"));
							}
							if(record.has("sys_mod_count")) {
								// Only this parser reads sys_mod_count; getInt throws
								// JSONException for a value that is not numeric.
								newAsset.setSys_mod_count(record.getInt("sys_mod_count"));
							}
							if(record.has("monitor")) {
								newAsset.setMonitor(record.getBoolean("monitor"));
							}
							if(record.has("serial_number")) {
								newAsset.setSerial_number(record.get("serial_number").toString());
							}
							if(record.has("ip_address")) {
								newAsset.setIp_address(record.get("ip_address").toString());
							}
							if(record.has("model_number")) {
								newAsset.setModel_number(record.get("model_number").toString());
							}
							if(record.has("mac_address")) {
								newAsset.setMac_address(record.get("mac_address").toString());
							}
							if(record.has("po_number")) {
								newAsset.setPo_number(record.get("po_number").toString());
							}
							if(record.has("sys_class_name")) {
								newAsset.setSys_class_name(record.get("sys_class_name").toString());
							}
							if(record.has("subcategory")) {
								newAsset.setSubcategory(record.get("subcategory").toString());
							}
							if(record.has("short_description")) {
								newAsset.setShort_description(record.get("short_description").toString());
							}
							if(record.has("assignment_group")) {
								newAsset.setAssignment_group(record.get("assignment_group").toString());
							}
							if(record.has("managed_by")) {
								newAsset.setManaged_by(record.get("managed_by").toString());
							}
							if(record.has("dns_domain")) {
								newAsset.setDns_domain(record.get("dns_domain").toString());
							}
							if(record.has("install_status")) {
								newAsset.setInstall_status(record.get("install_status").toString());
							}
							if(record.has("sys_created_by")) {
								newAsset.setSys_created_by(record.get("sys_created_by").toString());
							}
							if(record.has("asset_tag")) {
								newAsset.setAsset_tag(record.get("asset_tag").toString());
							}
							if(record.has("vendor")) {
								newAsset.setVendor(record.get("vendor").toString());
							}
							if(record.has("ram")) {
								newAsset.setRam(record.get("ram").toString());
							}
							if(record.has("disk_space")) {
								newAsset.setDisk_space(record.get("disk_space").toString());
							}
						}
						// Added whether or not any key matched, so an element with none of the
						// known keys contributes a default asset.
						responseAssetList.add(newAsset);
					}				
				}
			}			
		}catch(JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// No partial list is returned on failure: assets parsed before the bad element are
			// dropped along with the exception.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return responseAssetList;
	}
}
