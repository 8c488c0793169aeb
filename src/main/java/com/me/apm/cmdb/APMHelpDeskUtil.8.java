package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants
{

	/** When set, CIs in relationships are identified by resource id instead of resource name. */
	public static boolean isSdpIntegV3CMDB;

	private static Logger logger = Logger.getLogger("CMDB");

	public static void deleteDependentMonitorGroupCIRelationShips(
			int childResId)
	{

		// Removal runs only when help desk integration is on and the SDP OD setting is off.
		if ((isHDEnabled()) && (!APMHDSettingsUtil.isSDPOD()))
		{
			StringBuilder parentID = new StringBuilder();
			parentID.append("(-1,");
			ResultSet rs = null;
			CIRelationShip relationShip = null;
			String query = "select DEPENDENTGROUPID from AM_MG_DEPENDENTGROUPS where HAID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					parentID.append(rs.getString("DEPENDENTGROUPID"));
					parentID.append(",");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}

			// This drops the trailing comma, giving "(-1,12,15)", or "(-1)" when there are no
			// rows. The -1 placeholder keeps the list non-empty. If there are no rows, only the
			// child can match, so no relationship is built.
			parentID.deleteCharAt(parentID.length() - 1).append(")");
			relationShip = getRelationshipObject(childResId, parentID,
					"Depends on",
					"delete");

			try
			{
				if (relationShip != null)
				{
					HelpDeskConfParser.getHelpDesk()
							.deleteCIRelationShip(relationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			catch (Exception e)
			{
				AMLog.debug("Exceptions(Other than HelpDeskException)"
						+ e.getMessage());
				e.printStackTrace();
			}

		}
	}

	public static CIRelationShip getDependentMonitorGroupCIRelationShipObject(
			int childResId)
	{
		CIRelationShip relationShip = null;
		// Nothing is built unless CI sync is enabled, and the method then returns null.
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select DEPENDENTGROUPID from AM_MG_DEPENDENTGROUPS where HAID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					// The builder is created only on the first row. With no dependents it stays
					// null and no relationship is built.
					if (parentID == null)
					{
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("DEPENDENTGROUPID"));
					parentID.append(",");
				}

				if (parentID != null)
				{
					parentID.deleteCharAt(parentID.length() - 1);
					parentID.append(")");
					relationShip = getRelationshipObject(childResId, parentID,
							"Depends on",
							"add");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	private static CIRelationShip getRelationshipObject(long childResId,
			StringBuilder parentID, String relationShipType, String operation)
	{

		CIRelationShip relationShip = null;
		Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String, String>>();
		ResultSet nrs1 = null;
		RelatedCIs rci = null;
		PreparedStatement ps = null;
		try
		{
			// Callers wrap the id list in parentheses, and these two deletes strip them. Given
			// "(12,15)", the split yields ["12","15"]. An unwrapped list would lose its first and
			// last digits.
			parentID.deleteCharAt(0);
			parentID.deleteCharAt(parentID.length() - 1);
			String[] parentIdArray = parentID.toString().split(",");
			int parentIdCount = parentIdArray.length;

			ps = AMConnectionPool
					.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME, cmdb.CIID, cmdb.CINAME,mo.DISPLAYNAME,"
							+ "case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then"
							+ " ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)"
							+ "else mgt.TYPE END) ELSE mo.TYPE END as TYPE, case mo.TYPE when 'HAI' THEN (CASE ha.TYPE"
							+ " when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE)"
							+ " else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE"
							+ ",mrt.RESOURCEGROUP,mrt.SUBGROUP"
							+ " from AM_ManagedObject mo left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE"
							+ " left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on"
							+ " mgt.TYPEID=ha.GROUPTYPE join AM_CMDB_CI cmdb ON cmdb.RESOURCEID=mo.RESOURCEID and cmdb.CIID > 0"
							+ " where mo.RESOURCEID= ? or mo.RESOURCEID "
							+ DBQueryUtil.getInPreparedStmt(parentIdCount));
			ps.setLong(1, childResId);
			for (int i = 1; i <= parentIdCount; i++)
			{
				// Parameter 1 is the child id, and parent ids fill parameters 2 to
				// parentIdCount+1. For parents "12,15", 12 goes to parameter 2 and 15 to parameter
				// 3.
				ps.setLong(i + 1, Long.parseLong(parentIdArray[i - 1]));
			}
			nrs1 = AMConnectionPool.executeQuery(ps);
			while (nrs1.next())
			{
				Map<String, String> resourceInfo = new HashMap<String, String>();
				String resName = nrs1.getString("CINAME");
				String resDispName = nrs1.getString("DISPLAYNAME");
				String resId = nrs1.getString("RESOURCEID");
				String resourceType = nrs1.getString("TYPE");
				String resGroup = nrs1.getString("RESOURCEGROUP");
				String confItemType = nrs1.getString("CITYPE");
				CIManagedObject ciMo = new CIManagedObject(resName,
						resDispName, Integer.parseInt(resId), resourceType);
				ciMo.setResTypeDisplayName(confItemType);
				ciMo.setResGrp(resGroup);
				ciMo.setResSubGrp(nrs1.getString("SUBGROUP"));
				// The CI type is read back after the display name and groups are set on ciMo, and
				// it replaces the raw CITYPE column value.
				confItemType = ciMo.getCItype();
				resourceInfo.put("RESOURCENAME", resName);
				resourceInfo.put("RESOURCEID", resId);
				resourceInfo.put("TYPE", resourceType);
				resourceInfo.put("RESOURCEGROUP", resGroup);
				resourceInfo.put("SUBGROUP", nrs1.getString("SUBGROUP"));
				resourceInfo.put("CITYPE", confItemType);
				resourceInfo.put("CIID",String.valueOf(nrs1.getLong("CIID")));
				// Rows are keyed by resource id, so a repeated id keeps only its last row.
				resourceDetails.put(nrs1.getLong("RESOURCEID"), resourceInfo);
			}
			// A relationship needs the child row plus at least one parent row. If only one row
			// matches, the method returns null.
			if (resourceDetails != null && resourceDetails.size() > 1)
			{
				Map<String, String> childMap = resourceDetails.get(childResId);
				resourceDetails.remove(childResId);
				if (operation.equalsIgnoreCase("delete"))
				{
					// In V3 mode the child is identified by its resource id, and otherwise by its
					// CI name.
					relationShip = new CIRelationShip(
							isSdpIntegV3CMDB ? String.valueOf(childResId)
									: childMap.get("RESOURCENAME"),
							relationShipType,
							HelpDeskConstants.Operation.delete);
				}
				else
				{
					relationShip = new CIRelationShip(
							isSdpIntegV3CMDB ? String.valueOf(childResId)
									: childMap.get("RESOURCENAME"),
							relationShipType, HelpDeskConstants.Operation.add);
				}
				// The child CI id and resource id ride along so the help desk side can map the CI
				// back to this resource.
				relationShip.setCiID(childMap.get("CIID"));
				relationShip.setResourceID(AMSecurityUtil.parseLong(childMap
						.get("RESOURCEID")));
				for (Map<String, String> parentDetails : resourceDetails.values())
				{
					// on delete, relationships not created by APM only lose their DB reference
					if ("delete".equalsIgnoreCase(operation))
					{
						String parentCIID = parentDetails.get("CIID");
						String childCIID = childMap.get("CIID");
						if ( parentCIID != null && childCIID != null)
						{
							boolean isRelationshipCreatedByAPM = isRelationshipCreatedByAPM(parentCIID, childCIID);
							if (!isRelationshipCreatedByAPM)
							{
								try {
									HelpDeskConfParser
												.getHelpDesk()
												.getHelpDeskFactory()
												.getConsoleCMDBDAO()
												.deleteRelationship(parentCIID,childCIID);
								} catch (Exception e) {
									logger.log(Level.WARNING, "APMHelpDeskUtil.getRelationshipObject | Exception occured while deleting the relationship reference from DB",e);
								} finally {
									// A continue inside finally always runs, so an externally
									// created relationship is never added to the related CIs. Only
									// its local DB reference is removed, and it is not sent for
									// deletion.
									continue;
								}
							}
						}
					}
					String ciType = parentDetails.get("CITYPE");
					// Parents are grouped by CI type, and one RelatedCIs is created per type on
					// first use.
					rci = relationShip.getRelatedCIs(ciType);
					if (rci == null)
					{
						rci = new RelatedCIs(ciType);
						relationShip.setRelatedCIs(ciType, rci);
					}
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put("CIID", parentDetails.get("CIID"));
					attributes.put("RESOURCEID", parentDetails.get("RESOURCEID"));
					// Each parent is keyed the same way as the child: by resource id in V3 mode,
					// and by name otherwise.
					rci.addRelatedCI(isSdpIntegV3CMDB ? parentDetails
							.get("RESOURCEID") : parentDetails
							.get("RESOURCENAME"), attributes);
				}

			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		finally
		{
			AMConnectionPool.closeResultSet(nrs1);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return relationShip;

	}
	
	private static boolean isRelationshipCreatedByAPM(String parentCIID, String childCIID)
	{	
		boolean isCreatedByAPM = false;
		PreparedStatement ps = null;
	       ResultSet rs = null;
		try
		{
			// Both directions are checked, so a pair stored as parent-to-child or child-to-parent
			// is found either way.
			String query = "SELECT CREATED_BY_APM FROM AM_CMDB_RELATIONSHIPS WHERE (SOURCE_CI_ID = ? AND DEST_CI_ID = ?) OR (SOURCE_CI_ID = ? AND DEST_CI_ID = ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, parentCIID);
            ps.setString(2, childCIID);
            ps.setString(3, childCIID);
            ps.setString(4, parentCIID);
            rs = AMConnectionPool.executeQuery(ps);
            // If no row is found, the result is false, so the relationship is treated as not
            // created by APM.
            if (rs.next())
            {
                isCreatedByAPM = rs.getBoolean("CREATED_BY_APM");
            }
		}
		catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception occured while checking if relationship is created by APM {0}", e);
            // On any failure this also reports false. The caller then takes the reference-only
            // delete path.
            return isCreatedByAPM;
        }
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return isCreatedByAPM;
	}

		
	public static CIRelationShip getDependentDeviceCIRelationShipObject(
			int childResId)
	{
		CIRelationShip relationShip = null;
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					if (parentID == null)
					{
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
				if (parentID != null)
				{
					parentID.deleteCharAt(parentID.length() - 1);
					parentID.append(")");
					relationShip = getRelationshipObject(childResId, parentID,
							"Depends on",
							"add");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	public static void addDependentDeviceCIRelationShips(int childResId)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			try
			{
				CIRelationShip ciRelationShip = getDependentDeviceCIRelationShipObject(childResId);
				if (ciRelationShip != null)
				{
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(
							ciRelationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	public static void addDependentMonitorGroupCIRelationShips(int childResId)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			try
			{
				CIRelationShip ciRelationShip = getDependentMonitorGroupCIRelationShipObject(childResId);
				if (ciRelationShip != null)
				{
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(
							ciRelationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Calls are serialized on the class lock, so one CI's server delete and local row cleanup
	 * finish before another starts.
	 */
	public static synchronized void deleteCI(ConfigurationItem ci)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()
				&& APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted())
		{
			ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
					(String) ci.getMandatoryFields().get("CI Type"),
					HelpDeskConstants.Operation.delete);
			ciComposite.setAttribute("MONITORTYPE",
					ci.getAttribute("MONITORTYPE"));
			// Product Side CIName should override CIName from Server.
			try
			{
				String ciNameInProduct = (String) (ci.getAttribute("CINAME") == null ? ""
						: ci.getAttribute("CINAME"));
				if (!"".equals(ciNameInProduct))
				{
					ci.setCiName(ciNameInProduct);
					ci.addMandatoryField("Name", ciNameInProduct);
				}
				AMLog.debug("inside deleteCI for ConfigurationItem - " + ci
						+ " and CIComposite - " + ciComposite);
				ciComposite.add(ci);
				HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(
						ciComposite);
				boolean isV3RequestSuccess=false;
				// In V3 mode, success is judged by the "status" inside "response_status" of the
				// first returned record, not by the HTTP status.
				if (isSdpIntegV3CMDB && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0)
				{
					Record r = (Record) hdResponse
							.getRecords().get(0);
					Record responseStatus = null;
					responseStatus = (Record) r
							.getAttribute("response_status");
					if (responseStatus != null && "success"
							.equalsIgnoreCase(responseStatus
									.getAttribute("status").toString())) {
						isV3RequestSuccess = true;
					}
				}
				// Local rows are removed only after the server confirms the delete and the CI
				// carries a RESOURCEID.
				if (((isV3RequestSuccess)||(hdResponse.getStatusCode() == 200 && hdResponse
						.getRecords() != null && hdResponse.getRecords().size() > 0))
						&& ci.getAttribute("RESOURCEID") != null)
				{
					String resourceId = String.valueOf((Object) ci
							.getAttribute("RESOURCEID"));
					// An empty RESOURCEID string skips local cleanup.
					if (!"".equals(resourceId))
					{
						String subQuery = new StringBuilder("SELECT CAST(CIID AS VARCHAR) FROM AM_CMDB_CI WHERE RESOURCEID=")
								.append(AMSecurityUtil.parseLong(resourceId)).toString();
						String query = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(AMSecurityUtil.parseLong(resourceId)).toString();
						try
						{
							// Relationship rows go first because the subquery reads CIIDs from
							// AM_CMDB_CI, which the next statement empties for this resource.
							AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE "
									+ "DEST_CI_ID IN ("+subQuery+") OR SOURCE_CI_ID IN ("+subQuery+")");
							AMConnectionPool.executeUpdateStmt(query);
						}
						catch (SQLException e)
						{
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
					}
				}
			}
			catch(HelpDeskException e1)
			{
			    e1.printStackTrace();    
			}
		}
	}

	/**
	 * Returns HashMap with entries pertaining to the latest event.If there is no
	 * event available for the given resource-id, this returns null.
	 * 
	 * @return subject field mapped to the latest subject assigned to the
	 *         resource passed along with event message mapped to MESSAGE field
	 *         other properties of the latest event associated with the passed
	 *         resource id are also set into this map. Null if there are no
	 *         events against the resource is returned.
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(
			String entity, String reqTemplateId)
	{
		return getLatestEventPropsToShowInRATFormInternal(entity, reqTemplateId);
	}

	/**
	 * Returns HashMap with entries pertaining to the latest event.If there is no
	 * event available for the given resource-id, this returns null.
	 * 
	 * @return subject field mapped to the latest subject assigned to the
	 *         resource passed along with event message mapped to MESSAGE field
	 *         other properties of the latest event associated with the passed
	 *         resource id are also set into this map. Null if there are no
	 *         events against the resource is returned.
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(
			String entity, HttpServletRequest request)
	{
		String reqTemplateId = request != null ? request
				.getParameter("reqTemplateId") : null;
		return getLatestEventPropsToShowInRATFormInternal(entity,
				reqTemplateId);
	}

	private static Map<String, String> getLatestEventPropsToShowInRATFormInternal(
			String entity, String reqTemplateId)
	{
		// A null event map passes straight through, so callers get null when the resource has no
		// event.
		Map<String, String> eventMap = getLatestAlertDetails(entity);
		if (eventMap != null)
		{
			// ATTRIBUTETYPE and SEVERITY must hold integer text, or parseInt throws here, outside
			// the try below.
			String shortMessage = AMActionExecuter.getShortMessage(
					eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
					Integer.parseInt(eventMap.get("ATTRIBUTETYPE")),
					Integer.parseInt(eventMap.get("SEVERITY")));
			String description = eventMap.get("MESSAGE");

			try
			{
				description = AMActionExecuter.getMessage(
						FaultUtil.getDefaultMailTemplate(),
						String.valueOf(eventMap.get("RESOURCENAME")),
						eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
						AMActionExecuter.replaceBr(description), 1);
				// The monitor URL placeholder is removed from the ticket text.
				description = FormatUtil.findReplace(description,
						"-> ~monitorurlvalue~", "");
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}

			String templateSubject = "";
			String templateDescription = "";
			// Only the part before the first underscore is used as the template id. "34_abc" looks
			// up template "34", and an id without an underscore is ignored.
			if (reqTemplateId != null && reqTemplateId.indexOf("_") != -1)
			{
				StringTokenizer strtoken = new StringTokenizer(reqTemplateId,
						"_");
				Record record = getRequestTemplateInformation(strtoken
						.nextToken());
				if (record != null)
				{
					// A missing or "undefined" subject or description is treated as empty.
					if (record.getAttribute("Subject") == null
							|| "undefined".equalsIgnoreCase(record.getAttribute(
									"Subject").toString()))
					{
						record.setAttribute("Subject", "");
					}
					if (record.getAttribute("Description") == null
							|| "undefined".equalsIgnoreCase(record.getAttribute(
									"Description")
									.toString()))
					{
						record.setAttribute("Description", "");
					}
					templateSubject = record.getAttribute(
							"Subject").toString();
					templateDescription = record.getAttribute(
							"Description").toString();
				}
			}

			// If the template gives no subject, the product alert text is used. A rebranded name
			// is used when the product is rebranded.
			if ("".equals(templateSubject))
			{
				if ((com.adventnet.appmanager.util.Constants.isIt360)
						&& (OEMUtil.getOEMString("isRebranded") != null)
						&& (OEMUtil.getOEMString("isRebranded").equals("true")))
				{
					templateSubject = FormatUtil
							.getString(
									"am.webclient.managermail.bsm.alertfrommessage.text",
									new String[] { OEMUtil
											.getOEMString("rebrand.product.name") });
				}
				else
				{
					templateSubject = FormatUtil
							.getString(
									"am.webclient.managermail.bsm.alertfrommessage.text",
									new String[] { OEMUtil
											.getOEMString("product.name") });
				}
			}
			String subject = new StringBuilder(templateSubject).append(" - ")
					.append(shortMessage).toString();
			// The ~userinfo~ token in the mail text is replaced by the template description, which
			// is empty if there is no template.
			description = FormatUtil.findReplace(description, "~userinfo~",
					templateDescription);

			int titleLimit = 0;
			ServiceNowIntegConfig serviceNowIntegConfig = ServiceNowIntegConfig
					.getInstance();
			// The title limit comes from the ServiceNow setting when ServiceNow is configured, and
			// from the SDP setting otherwise.
			if (serviceNowIntegConfig.isServiceNowConfigured())
			{
				titleLimit = Integer.parseInt(DBUtil
						.getGlobalConfigValue("am.ticketaction.servicenowticket.title.limit"));
			}
			else
			{
				titleLimit = Integer.parseInt(DBUtil
						.getGlobalConfigValue("am.ticketaction.sdpticket.title.limit"));
			}
			// For example, with a limit of 100 a 130-character subject keeps its first 100
			// characters. Shorter subjects are unchanged.
			subject = subject.length() > titleLimit ? subject.substring(0,
					titleLimit) : subject;

			eventMap.put("SUBJECT", subject);
			eventMap.put("MESSAGE", description);
		}
		return eventMap;
	}

}
