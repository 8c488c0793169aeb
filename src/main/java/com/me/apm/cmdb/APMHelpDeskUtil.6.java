package com.me.apm.cmdb;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.response.record.Record;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

	private static Logger logger = Logger.getLogger("CMDB");
	private static HashMap<String,String> statusMapForHelpDesk = null;
	private static boolean isStatusMapFromHelpDesk = false;
	private static List<String>  serviceNowPreBuiltIncidentFields = new ArrayList<String>(Arrays.asList(new String[]{"category", "subcategory", "urgency", "assignment_group", "assigned_to"}));
	private static List<String>  meSdpInternalFields = null;
	/**
	 * Comparator for drop-down entries stored as Properties, ordered by the given key.
	 */
	static class CustomSort implements Comparator<Properties> {

		private final String key;

		public CustomSort(String key) {
			this.key = key;
		}

		@Override
		public int compare(Properties p1, Properties p2) {

			if((p1==null || p1.getProperty(key)==null) || (p2==null || p2.getProperty(key)==null))
                return 0;

			// The "Choose a Value" placeholder compares equal to everything, and so do entries
			// missing the key. Since Collections.sort is stable and the placeholder is added
			// first, it normally stays at the top. The ordering is not a strict total order, so
			// placement among the other entries is not guaranteed.
			if(FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) || 
					FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))) {
				return 0;
			}
			// Labels are compared after trimming and lower-casing, so "apple" and " Apple" sort as
			// equal.
			return p1.getProperty(key).trim().toLowerCase().compareTo( p2.getProperty(key).trim().toLowerCase() ) ;
		}
	}

	/**
	 * Builds suggestion entries for ServiceNow incident custom fields. Any failure yields an empty
	 * list rather than an exception.
	 */
	private static List<String> getIncidentFieldsForServiceNow()
    {
        
        List<String> fieldsToSuggest = new ArrayList<>();
    	try {
    		String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
    		if (url != null) 
	        {
	            TPISettings settings = null;
	            // A trailing slash is appended to the configured URL before it is handed to the
	            // TPI settings.
	            url = url + "/";
	            settings = new TPISettings("SERVICENOW");
	            settings.setServerURL(url);

	            if(ServiceNowIntegUtil.getInstance().isOAuthModel()) {
	                settings.setApikey(ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId()));
	            } else {
	                Properties creds = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
	                settings.setUserName(creds.getProperty("username"));
	                settings.setPassword(creds.getProperty("password"));
	            }

	            TPIServiceFactoryModel model = new TPIServiceFactoryModel();
	            model.setTpilogerr(Logger.getLogger("CMDB"));
	            model.setTpiSettings(settings);
	            ServiceNowService service = new ServiceNowService(model);

	            boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
	            if(isProxyRequired) {
	            	Properties proxyData = ProxyUtil.getProxyProps(true);
					// The proxy port must be a numeric string. A missing or malformed port throws,
					// and the catch below then returns an empty list.
					ProxyProps proxyProps = new ProxyProps(proxyData.getProperty("host"), Integer.parseInt(proxyData.getProperty("port")), proxyData.getProperty("username"), proxyData.getProperty("password"));
					if (proxyData.getProperty("dontProxyList") != null && !proxyData.getProperty("dontProxyList").isEmpty()) {
						// The dontProxyList is split on ";" into host entries.
						List <String> excludeHost = Arrays.asList(proxyData.getProperty("dontProxyList").split(";"));
						proxyProps.setExcludedHosts(excludeHost);
					}
					service.initializeHTTPClient(proxyProps);
	            }

	            // OAuth mode passes the access token explicitly; basic auth relies on the
	            // credentials in the settings.
	            TPIModelList<TPIRequestCustomFields> fieldsModelList = (ServiceNowIntegUtil.getInstance().isOAuthModel())?service.getIncidentCustomFields(settings.getApikey()):service.getIncidentCustomFields();

	            AMLog.logCiSync("fieldsModelList : "+fieldsModelList.toJSONArray().toString());
	            if (fieldsModelList != null) 
	            {
	                JSONArray fields = fieldsModelList.toJSONArray();
	                for(int i=0;i<fields.length();i++)
	                {
	                    JSONObject field = (JSONObject)fields.getJSONObject(i);
	                    String element = (String) field.getString("element");
	                    // Prebuilt incident fields such as category and urgency are excluded
	                    // because they are handled separately.
	                    if(element!=null && !serviceNowPreBuiltIncidentFields.contains(element))
	                    {
	                        // Each suggestion is a JSON object text built by concatenation. Labels
	                        // or elements containing quotes are not escaped.
	                        fieldsToSuggest.add("{ \"display\": \""+field.getString("column_label")+"\", \"internal\": \""+element+"\" }");
	                    }
	                }
	            }
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return fieldsToSuggest;
    }

	public static ArrayList getAccountNames() {
		AdminOperation operation = APMHDSettingsUtil.isMSPDesk()? AdminOperation.accounts: AdminOperation.account;
		ArrayList<Properties> toReturn = null;
		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(operation);

		// With the V3 API enabled, records stays null, so the result holds only the "Choose a
		// Value" entry.
		if (!SDPIntegConfig.isUseV3Api())  {
			records = getRecords(obj);
		}
                boolean isV3=true;
		// MSP desk: fall back to the V1 accounts API when V3 is restricted
		if(APMHDSettingsUtil.isMSPDesk()&& records != null && records.size()==1 && !records.get(0).isRecordSuccess()){
			String errorMessage = (String) records.get(0).getAttribute("message");
			if(errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/accounts")){
				AMLog.logAddOnIntegration("V3 API not supported for Accounts | Hence proceeding to try V1 API");
                                // The V1 response uses "AccountId"/"AccountName" attribute names
                                // instead of "id"/"name", so this flag picks the keys read in the
                                // loop below.
                                isV3=false;
                                records = getRecords(new AdminOperationObject(AdminOperation.account));
			}else{
				records = null;
			}
		}

		// Capacity is one more than the record count to leave room for the placeholder entry.
		toReturn = new ArrayList<Properties>(records==null ? 1 : records.size()+1);
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {

			for (Record record : records) {
				Properties props = new Properties();
				String id = isV3 ? (String) record.getAttribute("id") : (String) record.getAttribute("AccountId");
				String name = isV3 ? (String) record.getAttribute("name") : (String) record.getAttribute("AccountName");
				props.setProperty("label", FormatUtil.getString(name));
				// A null id throws here, because StringBuilder cannot be built from a null String.
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudCustomerNames(): Fetches the MSP Cloud customer list from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudCustomerNames() {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		try {
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.customers);
			List<Record> records = getRecords(obj);
			
			if (records != null) {
				for (Record record : records) {
					Properties props = new Properties();
					String id = (String) record.getAttribute("id");
					String name = (String) record.getAttribute("name");
					
					// Records lacking an id or a name are skipped instead of failing the whole
					// list.
					if (id != null && name != null) {
						props.setProperty("label", name);
						props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
						toReturn.add(props);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and the list still returns, holding at least the placeholder.
			logger.log(Level.WARNING, "Exception while fetching MSP Cloud customers: {0}", e.getMessage());
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudSiteNames(): Fetches the MSP Cloud site list of a customer from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudSiteNames(String customerId) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		// "Choose a Value" is the placeholder value, so selecting it means no customer and no
		// lookup.
		if (customerId != null && !customerId.equalsIgnoreCase("Choose a Value")) {
			try {
				AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
				obj.setAttribute("CUSTOMERID", customerId);
				List<Record> records = getRecords(obj);
				
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute("id");
						String name = (String) record.getAttribute("name");

						 
						if (id != null && name != null) {
							props.setProperty("label", name);
							props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
							toReturn.add(props);
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while fetching MSP Cloud sites for customer {0}: {1}",
					new Object[]{customerId, e.getMessage()});
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudIncidentTemplates(): Fetches the MSP Cloud incident template list of a customer from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudIncidentTemplates(String customerId) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		if (customerId != null && !customerId.equalsIgnoreCase("Choose a Value")) {
			try {
				AdminOperationObject obj = new AdminOperationObject(AdminOperation.template);
				obj.setAttribute("CUSTOMERID", customerId);
				List<Record> records = getRecords(obj);
				
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute("id");
						String name = (String) record.getAttribute("name");
						
						if (id != null && name != null) {
							props.setProperty("label", name);
							props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
							toReturn.add(props);
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while fetching MSP Cloud incident templates for customer {0}: {1}",
					new Object[]{customerId, e.getMessage()});
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getSiteNames(String accountName) {

		ArrayList<Properties> toReturn = null;
		List<Record> records = null;
		if(accountName != null && !accountName.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
			obj.setAttribute("ACCOUNTID", accountName);
			records = getRecords(obj);
		}
		toReturn = new ArrayList<Properties>(records == null ? 1 : records.size()+1);
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			String id = null;
			String siteName = null;
			for (Record record : records) {
				Properties props = new Properties();

				id = (String) record.getAttribute("id");
				siteName = (String) record.getAttribute("name");
				// Site names may come back prefixed with the account name and a " » " separator;
				// the prefix is stripped so the label shows only the site. For example, account
				// "Acme" with site "Acme » Pune" becomes "Pune". The value is built from the
				// stripped name, not the raw one.
				if(accountName != null && siteName.startsWith(accountName +" \u00bb ")) {
					siteName = siteName.replace(accountName +" \u00bb ", "").trim();
				}
				props.setProperty("label", FormatUtil.getString(siteName));
				props.setProperty("value", new StringBuilder(id).append("_").append(siteName).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getRequestTemplates() {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if(APMHDSettingsUtil.isMSPDesk()) {
			return toReturn;
		}
		final boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		final boolean isSDPV3 = SDPIntegConfig.isUseV3Api();
		final boolean isMsp = APMHDSettingsUtil.isMSPDesk();
		// The MSP check here is always false, because MSP desks returned early above. So the key
		// names depend only on whether SDP OD or V3 is in use.
		final String templateid =  isMsp || isSdpOd|| isSDPV3 ? "id" : "templateid";
		final String templatename =  isMsp || isSdpOd|| isSDPV3 ? "name" : "templatename";
		AdminOperationObject obj = isSdpOd|| isSDPV3 ? new AdminOperationObject(AdminOperation.template) : 
			(isMsp ?  new AdminOperationObject(AdminOperation.request_templates) : new AdminOperationObject(AdminOperation.request_template)) ;
				List<Record> records = getRecords(obj);
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute(templateid);
						String name = (String) record.getAttribute(templatename);
						props.setProperty("label", FormatUtil.getString(name));
						//Template name is appended to the ID in the value
						props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
						toReturn.add(props);
					}
				}
				Collections.sort(toReturn, new CustomSort("label"));
				return toReturn;
	}

	/**
	 * templateId must be non-null, since toString is called on it. The operation and the response
	 * shape both depend on whether a cloud or MSP Cloud desk is configured.
	 */
	public static List<String> getMandatoryFieldsFromTemplate(Long templateId) {
		List<String>  mandatoryFields = new ArrayList<>();
		AdminOperationObject obj = new AdminOperationObject(
                (SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) ? 
                        AdminOperation.mandatory_fields : AdminOperation.sdpop_mandatory_fields);
		obj.setAttribute("REQUEST_TEMPLATE_ID", templateId.toString());
		List<Record> records = getRecords(obj);
		try {
		if(records != null && !records.isEmpty()) {
			if(!(SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())) {
				if(records.get(0).getAttributes().containsKey(AdminOperation.mandatory_fields.toString()))
				mandatoryFields = (List<String>) records.get(0).getAttributes().get(AdminOperation.mandatory_fields.toString());
			}else {
				List<Record> fieldsList = (List<Record>) records.get(0).getAttributes().get(AdminOperation.mandatory_fields.toString());
				if(fieldsList != null && !fieldsList.isEmpty()) {
					for(Record record :fieldsList) {
						String fieldName = (String) (record.getAttribute(AdminOperation.mandatory_fields.toString()));
						if(fieldName != null) {
							// MSP Cloud and cloud desks report custom fields as
							// "udf_fields.<name>"; the first 11 characters ("udf_fields" plus the
							// separator) are dropped to keep the bare name.
							fieldName = fieldName.startsWith("udf_fields") ? fieldName.substring(11) : fieldName;
							mandatoryFields.add(fieldName);
						}
					}
				}
			}
			// Desk-internal fields are removed from whatever list was collected before it is
			// returned. Any exception here is logged and the partial list is returned.
			mandatoryFields.removeAll(meSdpInternalFields);
		}
		} catch(Exception e){
		    e.printStackTrace();
		    AMLog.logAddOnIntegration("Exception in getMandatoryFieldsFromTemplate: "+e.getMessage());
		}
		return mandatoryFields;
	}

	public static ArrayList getSubCategories() {
		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(AdminOperation.subcategory);
		records = getRecords(obj);
		return getArrayList(records);
	}

	public static ArrayList getSubCategories(String categoryId) {
		List<Record> records = null;
		if (categoryId != null && !categoryId.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk()? AdminOperation.subcategories: AdminOperation.subcategory);
			obj.setAttribute("CATEGORYID", categoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);
	}


	public static String getSiteIDForSiteName(String siteName){
		List<Record> records = null;
		// A null or empty name skips the lookup and returns null.
		if(siteName != null && !"".equals(siteName)){
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
			obj.setAttribute("SITENAME", siteName); 
			records = getRecords(obj);
		}
		// Only the first match is used when several sites share the name.
		if(records != null && records.size() > 0) { // returning only the first element
			return (String)records.get(0).getAttribute("id");
		}
		else 
			return null;
	}

	public static ArrayList getItems(String subCategoryId) {
		List<Record> records = null;
		if (subCategoryId != null && !subCategoryId.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk()? AdminOperation.items : AdminOperation.item);
			obj.setAttribute("SUBCATEGORYID", subCategoryId);
			records = getRecords(obj);
		}

		return getArrayList(records);
	}


	public static HashMap<String, String> getStatusListFromHelpDesk() {

		boolean isSDPOD = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
		AMLog.debug("inside statusMapForSDP: static map: "+statusMapForHelpDesk+", isStatusMapFromHelpDesk: "+isStatusMapFromHelpDesk);
		boolean isMspCloud = APMHDSettingsUtil.isMspCloud();
		// The map is cached in static fields and fetched again only while no helpdesk record has
		// filled it. Once one status with both id and name is stored, later calls return the
		// cached map without another fetch, even if the helpdesk setup changes.
		if(statusMapForHelpDesk == null || !isStatusMapFromHelpDesk ) { // fetch status list for statusid if we dont have a status mapping from HelpDesk Service Desk 
			if(isSDPOD||isServiceNow||SDPIntegConfig.isUseV3Api()||APMHDSettingsUtil.isMSPDesk() || isMspCloud) {
				AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.statuses : HelpDeskConstants.AdminOperation.status);
				List<Record> records = getRecords(obj);
				if(records != null && !records.isEmpty()) {
					statusMapForHelpDesk = new HashMap<String, String>();
					for(int i=0;i<records.size();i++) {

						Record record = records.get(i);
						String id = isServiceNow ? (String) (record.getAttribute("value")) : (String) (record.getAttribute("id"));
						// ServiceNow statuses map label to value. V3 prefers "internalname" over
						// "internal_name", and the other APIs prefer "internal_name" over "name".
						// Spaces are removed afterwards, so "On Hold" and "OnHold" end up under
						// the same key.
						String name = isServiceNow ? (String) (record.getAttribute("label")) : SDPIntegConfig.isUseV3Api() ? (String) (record.getAttribute("internalname") != null ? record.getAttribute("internalname") : record.getAttribute("internal_name")) : (String) (record.getAttribute("internal_name") != null ? record.getAttribute("internal_name") : record.getAttribute("name"));//falls back to the next attribute when the internal name is missing

						if(name != null && id != null) {
							name = name.replace(" ", "");
							// Any casing of "onhold" is normalised to the exact key "OnHold",
							// which is the key used by the default map below. Other names keep the
							// casing the helpdesk returned.
							name = (name.equalsIgnoreCase("OnHold")) ? "OnHold" : name;
							statusMapForHelpDesk.put(name, id);
							if(!isStatusMapFromHelpDesk) {
								isStatusMapFromHelpDesk = true;
							}
						}
					}
				}
				AMLog.debug("inside statusMap for SDPOD / ServiceNow / SDPV3: static map: "+statusMapForHelpDesk);
			}
		}

		// This also covers the case where fetched records had no usable id/name pairs. ServiceNow
		// gets numeric state codes; other desks get the status names as their own ids. The
		// defaults do not set isStatusMapFromHelpDesk, so the next call tries the fetch again.
		if(statusMapForHelpDesk == null || (statusMapForHelpDesk != null && statusMapForHelpDesk.isEmpty())) {
			// default status values when none were fetched
			statusMapForHelpDesk = new HashMap<String, String>();

			if(isServiceNow) {
				statusMapForHelpDesk.put("OnHold", "3");
				statusMapForHelpDesk.put("Open", "2");
				statusMapForHelpDesk.put("Closed", "7");
				statusMapForHelpDesk.put("Resolved", "6");
			} else {
				statusMapForHelpDesk.put("OnHold", "OnHold");
				statusMapForHelpDesk.put("Open", "Open");
				statusMapForHelpDesk.put("Closed", "Closed");
				statusMapForHelpDesk.put("Resolved", "Resolved");
			}
		}

		return statusMapForHelpDesk;
	}
}
