package com.me.apm.cmdb;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.response.record.Record;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

	private static Logger logger = Logger.getLogger("CMDB");

	private static ArrayList<String> serverTypes = new ArrayList<>();

	
	public static boolean isSdpIntegV3CMDB;
	public static ConcurrentHashMap<String, String> typeVsParentTypeForv3CMDB;

	private static List<String> meSdpPreBuiltIncidentFields;

	private static List<String> meSdpInternalFields;

	private static final Map<RDBConstants.ITOMRelationshipType, List<String>> SERVICENOW_RELATIONSHIP_TYPE_ALIASES;

	/**
	 * Writes the ancestor chain as PARENTTYPE, PARENTTYPE1, PARENTTYPE2 and so on, nearest parent
	 * first. The mapping is loaded lazily on first use, or again when it is empty.
	 */
	private static void setParentType(ConfigurationItem ci) {

		String type = ci.getCiType();
                String resourceGroup = ci.getAttribute("RESOURCEGROUP") != null ? ci.getAttribute("RESOURCEGROUP").toString() : "";
		if (typeVsParentTypeForv3CMDB == null || typeVsParentTypeForv3CMDB.isEmpty()) {
			populateChildTypeVsParentTypeMappingForV3Cmdb();
		} 
		int parentLevel = 0;
		if (!"".equalsIgnoreCase(type)) {
			String parentType = typeVsParentTypeForv3CMDB.get(type);
			while (parentType != null && !parentType.isEmpty()) {
				String attributeKey = "PARENTTYPE" + (parentLevel == 0 ? "" : parentLevel);
				// A parent type of "servers" is stored, and then looked up further, as "Server".
				// The next step of the walk therefore uses the "Server" key.
				if("servers".equalsIgnoreCase(parentType)){
					parentType="Server";
				}
				ci.setAttribute(attributeKey, parentType);
				parentLevel++;
				parentType = typeVsParentTypeForv3CMDB.containsKey(parentType)
						? typeVsParentTypeForv3CMDB.get(parentType)
						: null;
			}
                }
                // HAI resource groups get "Monitor Group" appended after the mapped chain, at the
                // next free level. A Monitor Group CI is not made its own parent.
                if (resourceGroup != null && !resourceGroup.isEmpty() && "HAI".equalsIgnoreCase(resourceGroup) && !type.equalsIgnoreCase("Monitor Group")) {
                        String attributeKey = "PARENTTYPE" + (parentLevel == 0 ? "" : parentLevel);
                        ci.setAttribute(attributeKey, "Monitor Group");
                        parentLevel++;
                        AMLog.debug("Monitor Group parent type set for CI: " + ci.getAttribute("RESOURCEID") + " - " + type);
                }
		if (parentLevel == 0) {
			AMLog.debug("No parent type found for CI: " + ci.getAttribute("RESOURCEID") + " - " + type);
		}
	}

	/**
	 * Prefers the address stored for the resource and falls back to DNS resolution of the given
	 * host or IP. Either result must pass IP validation. Null means neither did, and resolution
	 * failures propagate as exceptions.
	 */
	private static String resolveIpAddress(String ip, long resourceId) throws Exception {
		String resolvedIp = null;
		Properties resolvedIpProps = AppManagerInetAddress.getInstance().getHostDetailsByResourceID(resourceId, true);
		if (resolvedIpProps != null) {
			resolvedIp = resolvedIpProps.getProperty("IPADDRESS");
		}
		if (resolvedIp != null && !resolvedIp.isEmpty() && AMSecurityUtil.validateIPAddress(resolvedIp)) {
			return resolvedIp;
		}
		InetAddress ipAddress = InetAddress.getByName(ip);
		resolvedIp = ipAddress.getHostAddress();
		if (resolvedIp != null && !resolvedIp.isEmpty() && AMSecurityUtil.validateIPAddress(resolvedIp)) {
			return resolvedIp;
		}
		return null;
	}



	/**
	 * This method will check for the existence of mandatory fields for SDP v3 CMDB
	 * and add them with "null" values if they are not present. It also handles
	 * specific cases for UUID, Serial Number and Server Role.
	 *
	 * @param ci - Configuration Item object containing the CI details.
	 */
	private static void checkForSdpV3CmdbMandateFields(ConfigurationItem ci) {
		// Missing mandatory fields are filled with the literal string "null" rather than left out.
		String type = ci.getAttribute("SUBGROUP") != null ? ci.getAttribute("SUBGROUP").toString() : "";
		List<String> mandatoryFieldsList = ci.getManadatoryFieldsList();
		for (String fieldName : mandatoryFieldsList) {
			if (!ci.getFields().containsKey(fieldName) && !ci.getMandatoryFields().containsKey(fieldName)) {
				ci.addField(fieldName, "null");
			}
		}
		if ("XenServerVM".equals(type)
				&& (!ci.getFields().containsKey("UUID") && !ci.getMandatoryFields().containsKey("UUID") || "null".equalsIgnoreCase((String) ci.getFields().get("UUID")))) {
			ci.addField("UUID", ci.getCiName());
		}
		// Server types only need the Serial Number placeholder and return early. The Exchange
		// handling below never applies to them.
		if (serverTypes.contains(type)) {
			if (!ci.getFields().containsKey("Serial Number") && !ci.getMandatoryFields().containsKey("Serial Number")) {
				ci.addField("Serial Number", "null");
			}
			return;
		}
		if ("Exchange-server".equals(type)) {
			Map<String, String> fields = (Map<String, String>)ci.getFields();
			// The first "Server Role..." field holding a real value is copied into "Server Role".
			// Values of false, null or empty are skipped, and if none qualifies the field becomes
			// "null".
			for (String fieldName : fields.keySet()) {
				if (!fieldName.startsWith("Server Role")) {
					continue;
				}
				String fieldValue = fields.get(fieldName);
				if (fieldValue == null || fieldValue.equalsIgnoreCase("false") || fieldValue.equalsIgnoreCase("null") || fieldValue.equalsIgnoreCase("")) {
					continue;
				}
				fields.put("Server Role", fieldValue);
				break;
			}
			if (fields.get("Server Role") == null) {
				fields.put("Server Role", "null");
			}
			AMLog.debug("Server Role field value: " + fields.get("Server Role"));
			return;
		}
	}


	public static List<String> getMeSdpPreBuiltIncidentFields() {
		return meSdpPreBuiltIncidentFields;
	}

	public static List<String> getMeSdpInternalFields() {
		return meSdpInternalFields;
	}

	public static Long getVersionFromSDP() {
		Long buildNumber = null;
		try{
			HelpDeskConnectionSettings helpDeskGlobalSettings = getHelpDeskConnectionSettings();
                        if(helpDeskGlobalSettings == null) {
				AMLog.logAddOnIntegration("APMHelpDeskUtil.getVersionFromSDP() - HelpDeskConnectionSettings is null, skipping version check");
                                return null;
                        }
			Map<String, String> connectionProps = helpDeskGlobalSettings.getConnectionProps();
			String productInfoApi = "/api/v3/app_resources/build_info";
			String technKey = connectionProps.get("REST_API_KEY");
			String protocol = connectionProps.get("PROTOCOL");
			String host=connectionProps.get("HOST_NAME");
			String port=connectionProps.get("PORT_NO");

			Properties proxyprop = null;
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			proxyprop = ProxyUtil.proxyCheck(host);
			if (proxyprop == null || proxyprop.isEmpty())
				isProxyRequired = false;
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - isProxyRequired?: " + isProxyRequired);

			boolean isSslEnabled = protocol != null && (protocol.indexOf("https") != -1);

			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.useHTTPClient5();
			urlUtil.setMonitorType("APMHelpDesk");

			HashMap<String,String> headers=new HashMap<String,String>();
			headers.put("Authtoken",technKey);
			urlUtil.setHeaders(headers);

			// The port must be numeric, or parseInt throws and the method returns null through the
			// catch block.
			HashMap<String,Object> responseMap=urlUtil.getData(host, Integer.parseInt(port), isSslEnabled, "", "", productInfoApi, isProxyRequired, proxyprop);
			int respCode = Integer.parseInt((String)responseMap.get("responsecode"));
			String responseString = (String)responseMap.get("htmlresponse");

			JSONObject responseData=null;
			int respStatusCode = 4000;
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() : SDPV3Config - respCode:"+respCode+" responseString get app_resources/build_info: "+responseString);
			responseData=new JSONObject(responseString);
			JSONObject responseStatusObj = responseData.getJSONObject("response_status");
			respStatusCode =responseStatusObj.getInt("status_code");

			// Both the HTTP code (200) and SDP's own status_code (2000) must indicate success. Any
			// failure, including an unparsable body, yields null.
			if (respCode == 200 && respStatusCode == 2000) {
		 		JSONObject productInfo = responseData.getJSONObject("result");
				buildNumber = Long.parseLong(productInfo.getString("build_number"));
				AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - SDP Version Build Number: " + buildNumber);
			} else {
				AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - SDP Version Build Number not found in response: " + responseString);
			}
		} catch (Exception e) {
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - Exception while getting SDP Version: " + e.getMessage());
			e.printStackTrace();
		}
		return buildNumber;
	}

	/**
       * This method determines whether a CI should be synchronized with the help desk based on its type, level and other conditions.
	 * @param resourceId resource id of the monitor
	 * @return true if the CI may be synchronized
     */

	public static boolean isCISyncAllowed(long resourceId){
		boolean isCISyncAllowed=false;
		try{
			// The check order matters. Missing types and Node never sync. Monitor Groups and MSP
			// cloud setups always sync. Only then are the exclude and include lists consulted.
			Map<String, String> ciMandatoryFields = getCIMandatoryFields((int)resourceId);

			String monitorType = ciMandatoryFields.get("CI Type");
			if(monitorType ==null || "Node".equalsIgnoreCase(monitorType)){
				return isCISyncAllowed;
			}
			if("Monitor Group".equalsIgnoreCase(monitorType)){
				return true;
			}
			if(SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()){
				return true;
			}
			CISettings ciSettings = APMHDSettingsUtil.getCiSettingsCache();
			// First-level monitors sync unless excluded, with a null list meaning none are
			// excluded. Second-level monitors sync only if explicitly included, so a null list
			// means none are included.
			boolean isFirstLevelMO=ciMandatoryFields.containsKey("RESOURCEGROUP");
			if(isFirstLevelMO){
				List<String> excludedFirstLevelMonitorTypes=ciSettings.getExcludeFirstLevelMonitorTypes();
				isCISyncAllowed= excludedFirstLevelMonitorTypes==null || !excludedFirstLevelMonitorTypes.contains(monitorType);
			}else{
				List<String> includedSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();
				isCISyncAllowed=includedSecondLevelMonitorTypes!=null && includedSecondLevelMonitorTypes.contains(monitorType);
			}
		}catch (Exception e){
			logger.log(Level.WARNING, "Exception occured while checking if CI sync is allowed for resourceId: {0} - {1}", new Object[]{resourceId, e.getMessage()});
		}
		return isCISyncAllowed;
	}

	/***This function uses the RDBConstants.ITOMRelationshipType enum to map the relationships.
	 The key is the Applications Manager relationship type and the value is the SDP relationship type **/

	public static Map<String, String> getRelationshipTypeMapping() {
		Map<String, String> relationshipTypeMapping = new HashMap<>();
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		try {
			// The v3 CMDB flag selects association types instead of relationship types as the
			// source of names.
			HelpDeskConstants.AdminOperation operation = DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") ? HelpDeskConstants.AdminOperation.association_types : HelpDeskConstants.AdminOperation.relationship_types;
			AdminOperationObject adminOperationObject = new AdminOperationObject(operation);
			List<Record> records = getRecords(adminOperationObject);
			Set<String> relationshipNames = new HashSet<>();
			// With no records the mapping is empty, not filled with defaults.
			if (records == null || records.isEmpty()) {
				return relationshipTypeMapping;
			}
			for (Record record : records) {
				String name = (String) record.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString());
				relationshipNames.add(name);
				// For SDP OD both relationship names and their inverse names are added
				if(isSdpOd){
					String inverseName = (String) record.getAttribute("inverse_name");
					relationshipNames.add(inverseName);
				}
			}
			for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
				String apmName = type.getDisplayName();
				// A name SDP already knows maps to itself. For SDP OD every name maps to itself.
				// Otherwise the default SDP equivalent is used, such as "Contained by" to "Member
				// of".
				String mappedName = relationshipNames.contains(apmName) ? apmName :(isSdpOd) ?  apmName : getDefaultSDPMapping(apmName);
				relationshipTypeMapping.put(apmName, mappedName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("APMHelpDeskUtil.getRelationshipTypeMapping() - Exception while getting relationship type mapping: " + e.getMessage());
		}
		return relationshipTypeMapping;
	}

	/**
	 * Builds the ServiceNow catalog in two passes over the same records, exact display-name
	 * matches first and aliases second. An alias can therefore only claim a type that no record
	 * matched exactly. On no records or an exception, it returns whatever was gathered up to that
	 * point, possibly empty maps.
	 */
	public static RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog getServiceNowRelationshipTypeCatalog() {
		Map<String, String> sysIdMapping = new HashMap<>();
		Map<String, Boolean> parentRoleCandidates = new HashMap<>();
		Set<String> conflictingRoleNames = new HashSet<>();
		try {
			AdminOperationObject adminOperationObject = new AdminOperationObject(HelpDeskConstants.AdminOperation.relationship_types);
			List<Record> records = getRecords(adminOperationObject);
			if (records == null || records.isEmpty()) {
				return new RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog(sysIdMapping, parentRoleCandidates);
			}
			Set<String> unmatchedDisplayNames = new HashSet<>();
			for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
				unmatchedDisplayNames.add(type.getDisplayName());
			}
			for (Record record : records) {
				String sysId = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				// ServiceNow names look like "parent::child". The parent half is tried first and
				// the child half only if the parent half finds no still-unmatched type. Records
				// without a sys_id or without "::" are ignored.
				if(sysId !=null  && !sysId.isEmpty() && name!=null && name.contains("::")) {
					// The limit of 2 keeps any later "::" inside the child half. For "Depends
					// on::Used by::x" the halves are "Depends on" and "Used by::x".
					String[] halves = name.split("::",2);
					String parentDescriptor = halves[0].trim();
					String childDescriptor = halves.length > 1 ? halves[1].trim() : "";
					// The parent role is recorded for every qualifying record, even when the type
					// was already mapped. This lets later records expose a conflict.
					recordParentRoleCandidate(parentDescriptor, childDescriptor, parentRoleCandidates, conflictingRoleNames);
					RDBConstants.ITOMRelationshipType matched = findUnmatchedRelationshipType(parentDescriptor, unmatchedDisplayNames);
					if (matched == null && !childDescriptor.isEmpty()) {
						matched = findUnmatchedRelationshipType(childDescriptor, unmatchedDisplayNames);
					}
					if (matched != null) {
						mapRelationshipTypeSysId(matched, sysId, sysIdMapping, unmatchedDisplayNames);
					}
				}
			}
			// The alias pass stops as soon as every display name has a sys_id, since nothing is
			// left to match.
			for (Record record : records) {
				if (unmatchedDisplayNames.isEmpty()) {
					break;
				}
				String sysId = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				if (sysId == null || sysId.isEmpty() || name == null || !name.contains("::")) {
					continue;
				}
				String[] halves = name.split("::", 2);
				RDBConstants.ITOMRelationshipType matched = findAliasedRelationshipType(halves[0].trim(), unmatchedDisplayNames);
				if (matched == null && halves.length > 1) {
					matched = findAliasedRelationshipType(halves[1].trim(), unmatchedDisplayNames);
				}
				if (matched != null) {
					mapRelationshipTypeSysId(matched, sysId, sysIdMapping, unmatchedDisplayNames);
				}
			}
			// Conflicts are removed only after both passes. A role is kept only if every record
			// that named its type agreed on the direction.
			parentRoleCandidates.keySet().removeAll(conflictingRoleNames);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("APMHelpDeskUtil.getServiceNowRelationshipTypeCatalog() - Exception while getting ServiceNow relationship type catalog: " + e.getMessage());
		}
		return new RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog(sysIdMapping, parentRoleCandidates);
	}

	private static RDBConstants.ITOMRelationshipType findUnmatchedRelationshipType(String descriptor, Set<String> unmatchedDisplayNames) {
		for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
			if (unmatchedDisplayNames.contains(type.getDisplayName()) && type.getDisplayName().equalsIgnoreCase(descriptor)) {
				return type;
			}
		}
		return null;
	}

	private static RDBConstants.ITOMRelationshipType findAliasedRelationshipType(String descriptor, Set<String> unmatchedDisplayNames) {
		for (Map.Entry<RDBConstants.ITOMRelationshipType, List<String>> entry : SERVICENOW_RELATIONSHIP_TYPE_ALIASES.entrySet()) {
			if (!unmatchedDisplayNames.contains(entry.getKey().getDisplayName())) {
				continue;
			}
			for (String alias : entry.getValue()) {
				if (alias.equalsIgnoreCase(descriptor)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * A type and its inverse share one ServiceNow sys_id, so both display names map to it and both
	 * leave the unmatched set together. A later record can never remap either of them.
	 */
	private static void mapRelationshipTypeSysId(RDBConstants.ITOMRelationshipType matched, String sysId, Map<String, String> sysIdMapping, Set<String> unmatchedDisplayNames) {
		RDBConstants.ITOMRelationshipType inverse = matched.getInverseRelationship();
		sysIdMapping.put(matched.getDisplayName(), sysId);
		sysIdMapping.put(inverse.getDisplayName(), sysId);
		unmatchedDisplayNames.remove(matched.getDisplayName());
		unmatchedDisplayNames.remove(inverse.getDisplayName());
	}

	private static RDBConstants.ITOMRelationshipType findRelationshipTypeByDisplayName(String descriptor) {
		for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
			if (type.getDisplayName().equalsIgnoreCase(descriptor)) {
				return type;
			}
		}
		return null;
	}

	/*** Records whether the APM relationship type and its inverse play the parent role in a ServiceNow relationship name.
	 *   A role is only kept if every one of its type's records agrees on it (tracked via conflicting).**/
	private static void recordParentRoleCandidate(String parentDescriptor, String childDescriptor, Map<String, Boolean> candidates, Set<String> conflicting) {
		RDBConstants.ITOMRelationshipType parentSide = findRelationshipTypeByDisplayName(parentDescriptor);
		boolean matchedOnParentHalf = parentSide != null;
		RDBConstants.ITOMRelationshipType matched = matchedOnParentHalf ? parentSide : findRelationshipTypeByDisplayName(childDescriptor);
		if (matched == null) {
			return;	// No APM relationship type on a scanned name, nothing to record
		}
		RDBConstants.ITOMRelationshipType inverse = matched.getInverseRelationship();
		// When a type is its own inverse, it would get opposite roles from one record and mark
		// itself as conflicting.
		if (inverse == matched) {
			return;	// A self-inverse type has no direction to consider
		}
		// The matched type gets the parent role exactly when it appeared on the parent half, and
		// its inverse gets the opposite role.
		putParentRoleCandidate(matched.getDisplayName(), matchedOnParentHalf, inverse.getDisplayName(), candidates, conflicting);
		putParentRoleCandidate(inverse.getDisplayName(), !matchedOnParentHalf, matched.getDisplayName(), candidates, conflicting);
	}

	private static void putParentRoleCandidate(String displayName, boolean isParentRole, String inverseDisplayName, Map<String, Boolean> candidates, Set<String> conflicting) {
		if (conflicting.contains(displayName)) {
			return;	// Already known to be conflicting
		}
		Boolean existing = candidates.get(displayName);
		// A disagreement marks both the name and its inverse as conflicting. Later records for
		// either are then skipped by the check above.
		if (existing != null && existing != isParentRole) {
			conflicting.add(displayName);
			conflicting.add(inverseDisplayName);
			return;
		}
		candidates.put(displayName, isParentRole);
	}

	private static String getDefaultSDPMapping(String apmName) {
		switch (apmName) {
			case "Contained by":
				return "Member of";
			case "Depended on by":
				return "Used by";
            case "Clusters", "Clustered by":
                return "Connected to";
			default:
				return apmName;
		}
	} 

	private static void checkForSettingDispalyNameAsCIName(ConfigurationItem ci, boolean isHAI) {
		try {
			Map<String, String> fields = ci.getFields() != null ? ci.getFields() : new HashMap<>();
			Map<String, String> mandatoryFields = ci.getMandatoryFields();
			// "Display Name" is moved out of the mandatory fields into the ordinary fields with
			// XML special characters escaped. The raw value is what is used as the name below.
			String displayName = mandatoryFields.remove("Display Name");
			logger.log(Level.INFO, " CI Name addition - displayName: " + displayName);
			fields.put("Display Name", SDPIntegUtil.replaceXMLSpecialChars(displayName));
			// The HAI and non-HAI flags are exclusive through isHAI. Under v3 CMDB the display
			// name replaces the CI name itself, otherwise it goes in a separate field.
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setMGDisplayName") && isHAI) {
				logger.log(Level.INFO, "MGDISPLAYNAME set - {0}", displayName);
				if (isSdpIntegV3CMDB) {
					mandatoryFields.put("Name", displayName);
					ci.setCiName(displayName);
				} else {
					fields.put("MGDISPLAYNAME", displayName);
				}
				AMLog.logAddOnIntegration("APMHelpDeskUtil.checkForSettingDispalyNameAsCIName() - MGDISPLAYNAME set for HAI - " + displayName);
			}
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setDisplayName") && !isHAI) {
				logger.log(Level.INFO, "CIDISPLAYNAME set - {0}", displayName);
				if (isSdpIntegV3CMDB) {
					mandatoryFields.put("Name", displayName);
					ci.setCiName(displayName);
				} else {
					fields.put("CIDISPLAYNAME", displayName);
				}
				AMLog.logAddOnIntegration("APMHelpDeskUtil.checkForSettingDispalyNameAsCIName() - CIDISPLAYNAME set for CI - " + displayName);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while setting display name as CI name: {0}", e);
		}
	}

}
