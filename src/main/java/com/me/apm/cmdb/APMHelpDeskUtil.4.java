package com.me.apm.cmdb;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APMHelpDeskUtil implements HelpDeskFields,HelpDeskConstants{

	private static Logger logger = Logger.getLogger("CMDB");

	private static ArrayList<String> typesToUseMonitorTypes = new ArrayList<String>(Arrays.asList("SUN","SUN PC","KVMVirtualMachine","HyperVVirtualMachine","XenServerVM","Docker Container","RHEVVirtualMachine","OVMVirtualMachine","FreeBSD"));

	public static boolean isSdpIntegV3CMDB = false;

	/**
	 * Deletes the CIs in the SDPOD (ServiceDesk Plus On-Demand) when they are deleted in APM.
	 *
	 * <p>Processes deletion in batches of 100 CIs with a 2-second pause between batches.
	 * Also removes corresponding relationship records
	 * from {@code AM_CMDB_RELATIONSHIPS} and CI records from {@code AM_CMDB_CI} in a
	 * single cleanup pass after all batches complete.
	 *
	 * <p>CIs with no valid CIID mapping (empty/zero CIs) are cleaned up from the local
	 * database immediately without being sent to SDP OD.
	 *
	 * @param resids List of resource IDs whose corresponding CIs should be deleted in SDP OD.
	 */
	public static void deleteCIsInSDPOD(List<String> resids) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<Long> allCiIds =new ArrayList<Long>();
			List<Long> emptyIds =new ArrayList<Long>();

			// Resource ids are queried 900 at a time to keep each IN list under common
			// bind-parameter limits. With 2000 ids, this gives chunks of 900, 900 and 200.
			List<List<String>> resIdChunks = partitionList(resids, 900);

			for (List<String> chunk : resIdChunks) {
				try {
					ps = AMConnectionPool.getPreparedStatement(
							"SELECT RESOURCEID, CIID FROM AM_CMDB_CI WHERE RESOURCEID " +
									DBQueryUtil.getInPreparedStmt(chunk.size()));
					int i = 1;

					for(String resid : chunk) {
						// Each id must parse as a long. A non-numeric id throws out of the whole
						// method, and nothing further is deleted.
						ps.setLong(i++, Long.parseLong(resid));
					}

					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()) {
						long ciid = rs.getLong("CIID");
						// A CIID of zero or less means the resource was never synced. Such rows
						// are deleted locally and are not sent to the help desk.
						if (ciid > 0) {
							allCiIds.add(ciid);
						} else {
							emptyIds.add(rs.getLong("RESOURCEID"));
						}
					}
				} finally {
					// Statement and result set are closed and nulled per chunk, so the outer
					// finally does not close them a second time.
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					rs = null;
					ps = null;
				}
			}

			// This delete binds all empty ids in one statement, with no 900 chunking.
			if (emptyIds.size() > 0) {
				PreparedStatement psDelete = null;
				try {
					StringBuilder deleteQuery = new StringBuilder("DELETE FROM AM_CMDB_CI WHERE RESOURCEID " +
							DBQueryUtil.getInPreparedStmt(emptyIds.size()));
					psDelete = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
					DBQueryUtil.setLongListInPrepStmt(psDelete, emptyIds, 1);
					AMConnectionPool.executeUpdateStmt(psDelete);
				} catch (SQLException e) {
					logger.log(Level.WARNING, "SQLException occured in deleteCIsInSDPOD for empty CIIDs | Details : {0} ", e);
				} finally {
					AMConnectionPool.closePreparedStatement(psDelete);
				}
			}

			if (allCiIds.isEmpty()) {
				return;
			}

			// The help desk receives at most 100 ids per delete call. With 250 CIs, this gives
			// batches of 100, 100 and 50.
			List<List<Long>> batches = partitionList(allCiIds, 100);
			int totalBatches = batches.size();
			List<Long> deletedCIs = new ArrayList<Long>();

			AMLog.logCiSync("deleteCIsInSDPOD() | Deleting "
					+ allCiIds.size() + " CI(s) in " + totalBatches + " batch(es)");

			for (int b = 0; b < totalBatches; b++) {
				List<Long> batch = batches.get(b);

				StringBuffer ids = new StringBuffer();
				for (Long ciId : batch) {
					ids.append(ciId).append(",");
				}
				// This drops the trailing comma, giving "1,2,3". Batches from partitionList are
				// never empty, so the buffer always has at least one id.
				ids.deleteCharAt(ids.length()-1);

				AMLog.logCiSync("deleteCIsInSDPOD() | Sending batch "
						+ (b + 1) + "/" + totalBatches + " (" + batch.size() + " CIs)");

				ConfigurationItemComposite ciComp = new ConfigurationItemComposite("", Operation.delete);
				ciComp.setAttribute(SDPODCIJsonKeys.ids.toString(), ids.toString());

				HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComp);
				// A 400 can still carry per-record results, so both 200 and 400 are parsed. Only
				// records with status_code 2000 count as deleted. Failed records stay in the local
				// tables and are only logged.
				if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 400) {
					for (Record rec : hdResponse.getRecords()) {
						// The cast assumes status_code comes back as an Integer and id as a
						// String. Any other type throws, and the outer catch then skips the local
						// cleanup for every batch.
						if (((int) rec.getAttribute(SDPODJsonKeys.status_code.toString())) == 2000) {
							deletedCIs.add(Long.parseLong((String) rec.getAttribute(SDPODJsonKeys.id.toString())));
						} else {
							logger.log(java.util.logging.Level.WARNING, "Failed to delete a CI, Detailed response: " + rec.toString());
						}
					}
				}

				// A pause between calls to the help desk, skipped after the last batch. On
				// interrupt the flag is restored and the remaining batches are abandoned, but
				// confirmed deletes are still cleaned up below.
				if (b < totalBatches - 1) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						AMLog.logCiSync("deleteCIsInSDPOD() | Interrupted during batch sleep, aborting remaining batches");
						break;
					}
				}
			}

			// Single deletion loop for SDP OD
			if (deletedCIs.size() > 0) {
				int deletedCIsSize = deletedCIs.size();
				ps =AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize) + "OR DEST_CI_ID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize));
				int i = 1;
				for (long ciId : deletedCIs) {
					// Each CIID is bound twice: at i for the SOURCE_CI_ID list and at i + size for
					// the DEST_CI_ID list. With 3 ids, id #1 goes to parameters 1 and 4, and id #3
					// to parameters 3 and 6. This line has to run before the i++ on the next line.
					ps.setString(i + deletedCIsSize, String.valueOf(ciId));
					ps.setString(i++, String.valueOf(ciId));
				}
				AMConnectionPool.executeUpdateStmt(ps);
				// Only this statement is closed here. The CI delete statement below is closed by
				// the finally.
				AMConnectionPool.closePreparedStatement(ps);

				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_CI WHERE CIID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize));
				i = 1;
				for (long ciId : deletedCIs) {
					ps.setLong(i++, ciId);
				}
				AMConnectionPool.executeUpdateStmt(ps);
			}

			AMLog.logCiSync("deleteCIsInSDPOD() | Completed \u2014 "
					+ deletedCIs.size() + "/" + allCiIds.size() + " CI(s) deleted successfully");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Partitions a list into sub-lists of the given chunk size.
	 */

	public static <T> List<List<T>> partitionList(List<T> list, int chunkSize) {
		List<List<T>> chunks = new ArrayList<List<T>>();
		for (int i = 0; i < list.size(); i += chunkSize) {
			chunks.add(list.subList(i, Math.min(i + chunkSize, list.size())));
		}
		return chunks;
	}


	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @return
	 */

	public static ConfigurationItem getCI(int resourceId){
		// A CIID of -1 is non-zero, so it is set as the CIID attribute. The name passed on is
		// empty.
		int ciid = -1;
		return getCI(resourceId, ciid);
	}

	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @param ciid
	 * @return
	 */

	public static ConfigurationItem getCI(int resourceId, int ciid){
		return getCI(resourceId, ciid, "");
	}

	/**
	 * Creates a ConfigurationItem targeted for deletion based on basic resource information.
	 * The generated CI will include only minimal identifying fields such as CIID, CINAME, MONITORTYPE, and RESOURCEID.
	 * The operation type is set to {@link Operation#delete}.
	 *
	 * @param resourceId The unique resource identifier.
	 * @param ciid The CMDB Configuration Item ID.
	 * @param ciName The name of the Configuration Item.
	 * @param resType The monitor type of the resource.
	 * @return A {@link ConfigurationItem} prepared for deletion operations.
	 */

	public static ConfigurationItem getCIForDeletion(int resourceId, long ciid, String ciName, String resType){

		logger.log(Level.INFO, "getCIForDeletion - resType: " + resType);

		// This assumes the lookup returns a non-null type for every resType it is given.
		ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resType);
		ConfigurationItem ci = new ConfigurationItem(ciName,ciType.getCiType(),HelpDeskConstants.Operation.delete);

		ci.setAttribute("CIID", ciid);
		ci.setAttribute("CINAME", ciName);
		ci.setAttribute("MONITORTYPE", resType);
		ci.setAttribute("RESOURCEID", resourceId);

		return ci;
	}

	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @param ciid
	 * @param ciName
	 * @return
	 */
	public static ConfigurationItem getCI(int resourceId, long ciid, String ciName){

		ConfigurationItem ci = null;
		Map<String, String> mandatoryFields = getCIMandatoryFields(resourceId);

		// A null is returned when the monitor type is not allowed in the CMDB. Callers must handle
		// null.
		if(!CITypeUtil.isMonitorTypeAllowedInCMDB(mandatoryFields.get("MONITORTYPE"))) {
			return ci;
		}
		ci = new ConfigurationItem(mandatoryFields.get("Name"), mandatoryFields.get("CI Type"), HelpDeskConstants.Operation.add);

        // The CMDB-only keys (MONITORTYPE, RESOURCEGROUP, SUBGROUP, HATYPEID) are removed from the
        // map. What remains is sent as mandatory fields at the setMandatoryFields call.
        ci.setAttribute("MONITORTYPE", mandatoryFields.remove("MONITORTYPE"));
        ci.setAttribute("RESOURCEID", resourceId);
        AMLog.debug("inside getCI: resourceId:"+resourceId +" ciid: "+ciid +" ciName:"+ciName);
        // Any non-zero ciid, including -1, marks the CI as already known, so the CIID and name are
        // attached.
        if(ciid!=0)
                {
                    ci.setAttribute("CIID", ciid);
                     ci.setAttribute("CINAME", ciName);
                }

		boolean isHAI = false;
		
		// Resources with a resource group are level 1. All others are level 2.
		if(mandatoryFields.containsKey("RESOURCEGROUP")) {
			ci.setAttribute("RESOURCEGROUP", mandatoryFields.remove("RESOURCEGROUP"));
			ci.setAttribute("LEVEL", "1");
		} else {
			ci.setAttribute("LEVEL", "2");
		}

		if(mandatoryFields.containsKey("SUBGROUP")) {
			// In V3 CMDB mode, the listed types use their own monitor type as the subgroup. The
			// SUBGROUP key is then left in mandatoryFields and is sent as a field.
			if(isSdpIntegV3CMDB && typesToUseMonitorTypes.contains(ci.getAttribute("MONITORTYPE"))) {
                ci.setAttribute("SUBGROUP", ci.getAttribute("MONITORTYPE").toString());
            } else {
                ci.setAttribute("SUBGROUP", mandatoryFields.remove("SUBGROUP"));
            }
		} else {
			if(isSdpIntegV3CMDB && ci.getAttribute("MONITORTYPE") != null ) {
				ci.setAttribute("SUBGROUP", ci.getAttribute("MONITORTYPE").toString());
			}
		}

		if(mandatoryFields.containsKey("HATYPEID")) {
			String haTypeIdStr = mandatoryFields.remove("HATYPEID");
			if(haTypeIdStr != null && !haTypeIdStr.isEmpty()) {
				// A non-empty HA type id marks the CI as an HA instance. This later affects how
				// the display name is applied.
				isHAI = true;
			}
			ci.setAttribute("HATYPEID", haTypeIdStr);
		}
		
		setCIAdditionalFields(resourceId , ci);

		// Custom attributes are added only when the cached CI settings ask for them.
		if( APMHDSettingsUtil.getCiSettingsCache().isCiAttributesToBeSynced() ) {
			setAPMMyFields(ci);
		}
		ci.setMandatoryFields(mandatoryFields);
		ci.setMandatorymultiValuedFields(getCIMandatoryMultiValuedFields(resourceId));
		
		// This must run before setParentType reads PARENTTYPE, and before the IP handling below.
		checkForSettingDispalyNameAsCIName(ci, isHAI);
		setParentType(ci);
		
		String parentType =(String) ci.getAttribute("PARENTTYPE");
		if(parentType != null && !"null".equalsIgnoreCase(parentType)) {


			if("server".equalsIgnoreCase(parentType)) {

				// The IP is taken out of the plain fields and put back either as a field (V3) or
				// under the multi-valued "Network Details" entry. It never ends up in both.
				String ip = (String) ci.getFields().remove("IP Address");
				if(ip != null && !ip.isEmpty()) {
					try {
						// Host names are resolved to an IP address
						if(!AMSecurityUtil.validateIPAddress(ip)) {
							// A name that fails IP validation is resolved. If resolution throws,
							// ip becomes null and the IP is dropped entirely.
							ip = resolveIpAddress(ip, resourceId);
						}
						AMLog.logCiSync("IP Address resolved for resourceId"+resourceId+" | IP Address : "+ ip) ;
					} catch (Exception e) {
						e.printStackTrace();
						logger.log(java.util.logging.Level.WARNING,"Exception occurred while resolving IP Address for resourceId {0} : {1}", new Object[]{resourceId, e.getMessage()});
						ip = null;
					}
				}

				if(ip != null && !ip.isEmpty() && isSdpIntegV3CMDB) {
					ci.getFields().put("IP Address", ip);
				} else if(ip != null && !ip.isEmpty()) {
					Map<String, Map<String, String>> mandatoryMultiValuedFields = ci.getMandatoryMultiValuedFields();
					Map<String, String> ipAddress = new HashMap<String, String>();
					ipAddress.put("IP Address", ip);
					mandatoryMultiValuedFields.put("Network Details",ipAddress);
				}
				/* Set "Monitoring Protocol"  as "WMI" for MSFC Monitor type */
				if("Windows Cluster Server".equalsIgnoreCase(ci.getCiType())){
					Map<String,String> fields = ci.getFields();
					fields.put("Monitoring Protocol","WMI");
				}
			}
		}
		// This replaces any multi-valued fields set earlier. The helper currently returns an empty
		// map.
		ci.setmultiValuedFields(getCIAdditionalMultiValuedFields(resourceId)); //No I18N
		if(isSdpIntegV3CMDB){
			checkForSdpV3CmdbMandateFields(ci);
		}
		return ci;
	}

	/**
	 * Collects mandatory fields values for a resource, like name etc.
	 * @param resourceId
	 * @return
	 */
	public static Map<String, String> getCIMandatoryFields(int resourceId){

		Map<String, String> toReturn = new HashMap<String, String>();

		String query= "select mo.RESOURCEID,mo.RESOURCENAME, cmdb.CINAME, mgt.TYPEID AS HATYPEID,mo.DISPLAYNAME,case mo.TYPE when 'HAI' THEN "
				+ "(CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else "
				+ "(case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE mo.TYPE END as TYPE,"
				+ "case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then "
				+ "COALESCE(mrt.DISPLAYNAME,mo.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE "
				+ "COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,mrt.RESOURCEGROUP,mrt.SUBGROUP "
				+ "from AM_ManagedObject mo left join AM_ManagedResourceType mrt on "
				+ "mrt.RESOURCETYPE=mo.TYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID "
				+ "left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE left join AM_CMDB_CI cmdb on cmdb.resourceid=mo.resourceid where mo.RESOURCEID="+resourceId;

		ResultSet rs = null;


		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// The query filters on a single RESOURCEID, but joins can yield several rows. Later
			// rows overwrite the earlier values. If there are no rows, the map is empty and
			// MONITORTYPE is null.
			while(rs.next()){

				// This value is read and discarded.
				rs.getString ("RESOURCEID") ;
				String resName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString ("RESOURCENAME")) ;
				String dispName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString ("DISPLAYNAME")) ;
				String resourceType = rs.getString("TYPE") ;
				String ciType = rs.getString("CITYPE");
				String resGroup=rs.getString("RESOURCEGROUP");
				String subGrp=rs.getString("SUBGROUP");
				CIManagedObject ciMo= new CIManagedObject(resName, dispName, resourceId, resourceType);

				ciMo.setResTypeDisplayName(ciType);
				// The group keys are added only when both the group and the subgroup are present.
				if(resGroup!=null && subGrp !=null){

					toReturn.put("RESOURCEGROUP", resGroup);                      					
					toReturn.put("SUBGROUP", subGrp);
					ciMo.setResGrp(resGroup);
					ciMo.setResSubGrp(subGrp);
				}                

				/**
				 * If productName is present, add it to the fields
				 */
				if(ciMo.getProductName()!=null)
					toReturn.put("Product Name", ciMo.getProductName());
				
				String ciName = rs.getString("CINAME");
				// An existing CMDB name takes priority over the resource name, so a CI keeps the
				// name it was synced with.
				toReturn.put("Name", ciName != null && !ciName.isEmpty() ? ciName : ciMo.getCIResName());
				toReturn.put("CI Type", ciMo.getCItype());
				toReturn.put("MONITORTYPE", ciMo.getResType());
				if(rs.getString("HATYPEID") != null){
					toReturn.put("HATYPEID", rs.getString("HATYPEID"));
				}
				//make display name a default mandatory field
				toReturn.put("Display Name", dispName);
				
				// Business impact comes from the global config, otherwise defaults to "Low".
				if (DBUtil.hasGlobalConfigValue("am.sdp.cmdb.default.field.businessimpact")) {
					String businessImpact = DBUtil.getGlobalConfigValue("am.sdp.cmdb.default.field.businessimpact");
					if (!("null".equalsIgnoreCase(businessImpact) || "".equalsIgnoreCase(businessImpact))) {
						toReturn.put("Business Impact", businessImpact);
					}
				} else {
					toReturn.put("Business Impact", "Low");
				}
			}
		} catch (SQLException e) {
			logger.log(java.util.logging.Level.WARNING,"Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Collects mandatory,custom and multivalued fields(both mandatory and additional) for a resource
	 * and contructs a ConfigurationItem object
	 * @param resourceId
	 * @return
	 */
	public static ConfigurationItem getCIForSDPOD(long resourceId){

		ConfigurationItem ci = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			//Query being executed to fetch mandatory fields
			ps = SDPODCISyncUtil.getQuery(0l, resourceId);

			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");

				ci = SDPODCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), hdType, resourceId, rs.getLong("CIID"));

				//Maps the resource id to its CI
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put(resourceId, ci);
				
				/**
				 * Adding additional , mandatory ,custom and multivalued fields to the CI object
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return ci;
	}

	/**
	 * Collects multivalued mandatory fields for a resource.
	 * Currently returns empty
	 * @param resourceId
	 * @return
	 */
	private static Map<String, Map<String, String>> getCIMandatoryMultiValuedFields(int resourceId){
		//get the mandatory multi-valued fields
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}
	private static Map<String, Map<String, String>> getCIAdditionalMultiValuedFields(int resourceId){
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}

	/**
	 * Sets other custom fields and multivalued fields(mandatory and additional) to the ci object
	 * @param resourceId
	 * @param ci
	 */

	private static void setCIAdditionalFields(int resourceId, ConfigurationItem ci) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			//Query being executed to fetch mandatory fields
			ps = SDPODCISyncUtil.getQuery(0l, resourceId);

			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");

				//Maps the resource id to its CI
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put((long)resourceId, ci);
				
				/**
				 * Adding additional , mandatory ,custom and multivalued fields to the CI object
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * This method is used to get custom fields data from DB using SingleMyFields.
	 * Custom field data includes custom fields which are associated with a particular resource.
	 * Also adds Display Name to custom fields.
	 * @param resourceId
	 * @return
	 */
	public static List<SingleMyField> getCustomFields(String resourceId) {
		SingleMyField smf;
		List<SingleMyField> toReturn = new ArrayList<SingleMyField>();
		boolean userDefinedFieldsAdded = false;
		List<MyFields> fieldGroups = new ArrayList<MyFields>();
		MyFields eachFieldGroup;
		String[] dataTables = MyFields.myfieldDataTables;
		Vector<String> moList =  new Vector<String>();
		for (int i = 0; i < dataTables.length; i++) {
			eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid(resourceId);
			eachFieldGroup.setDataTable(dataTables[i]);
			boolean fromParent = false;
			// Parent fallback applies to every table except list and text data.
			if (!(dataTables[i].equals("AM_MYFIELDS_LISTDATA"))
					&& !(dataTables[i].equals("AM_MYFIELDS_TEXTDATA"))) {
				fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
			}
			eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);
			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			// The first list or text table is filled with user-defined fields for the resource.
			// Later list or text tables keep their own field lists.
			if (!(dataTables[i].equals("AM_MYFIELDS_LISTDATA")
					|| dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) || userDefinedFieldsAdded) {
				// The label value is joined only when the label table is the first group processed
				// and holds exactly one field. The List.toString brackets are stripped, so [a, b]
				// becomes "a, b".
				if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1) {
					//Label values are joined into a single value
					fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1, (fieldGroups.get(0).getAssociatedLabelList().toString().length() -1)));
				}
			} else {
				eachFieldGroup.getFieldList().addAll(MyFieldUtil.getMyFields(Long.parseLong(resourceId)));
				userDefinedFieldsAdded = true;
			}

			toReturn.addAll(fieldsList);
		}
		// Display Name is always appended with an empty value, even if an earlier group already
		// produced one.
		smf = new SingleMyField();
		smf.setDisplayName("Display Name"); // No I18n
		smf.setValue("");
		toReturn.add(smf);
		return toReturn;
	}

}
