/*
 * Adds and polls a Docker host monitor. CheckAuthentication first validates the add-monitor form
 * options and then asks DockerEUMDataCollector to authenticate, resolving any message key it
 * returns. callMain collects data and then, when advanced settings ask for it, unmanages or
 * deletes child container monitors that the host no longer reports. It finds them by comparing the
 * quoted name list the collector returns with the container children stored in the database.
 * discover only runs a port check on the host.
 */
package com.adventnet.appmanager.server.framework.docker;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.docker.datacollection.DockerEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.me.apm.server.audit.AuditUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DockerDataCollector implements CustomDCInf, DiscoveryInterface
{

	DockerEUMDataCollector dcInf = null;

	@Override
	public Properties CheckAuthentication(Properties props)
	{
		// Validation only runs when no resourceid is present, that is, while a new monitor is
		// being added rather than polled.
		if (props.getProperty("resourceid") == null) {
			boolean isMonitorAdditionFailed = false;
			String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
			String advancedSettings = props.getProperty("AdvancedSettings");

			// DeletedResourceAction is only checked when AdvancedSettings is absent or a valid
			// true/false value, so at most one of these two errors is raised.
			if (advancedSettings != null && !("true".equalsIgnoreCase(advancedSettings)) && !("false".equalsIgnoreCase(advancedSettings))) {
				isMonitorAdditionFailed = true;
				availmess = FormatUtil.getString("am.docker.advanced.settings.error.msg");
			} else {
				String deletedResourceAction = props.getProperty("DeletedResourceAction");
				if (deletedResourceAction != null && !("Unmanage".equals(deletedResourceAction)) && !("Delete".equals(deletedResourceAction))) {
					isMonitorAdditionFailed = true;
					availmess = FormatUtil.getString("am.docker.deleted.resource.action.error.msg");
				}
			}
			String monitorContainerStatus = props.getProperty("AddContainers");
			// Later checks overwrite availmess, so the last failing check decides the message. For
			// example, AdvancedSettings "yes" with AddContainers "5" reports the container
			// discovery error.
			if ((monitorContainerStatus  != null && !("0".equalsIgnoreCase(monitorContainerStatus)) && !("2".equalsIgnoreCase(monitorContainerStatus)) && !("3".equalsIgnoreCase(monitorContainerStatus)))) {
				isMonitorAdditionFailed = true;
				availmess = FormatUtil.getString("am.docker.container.discovery.error.msg");
			} else if ("3".equalsIgnoreCase(monitorContainerStatus)) {
				String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
				// The literal string "null" counts as an empty regex, the same as a missing value.
				if (discoveryFilterRegex == null || "".equals(discoveryFilterRegex) || "null".equals(discoveryFilterRegex)) {
					isMonitorAdditionFailed = true;
					availmess = FormatUtil.getString("am.webclient.discovery.filter.empty.regex");
				}
			}
			if (isMonitorAdditionFailed) {
				Properties authresult = new Properties();
				authresult.setProperty("authentication", "failed");
				authresult.setProperty("error", availmess);
				return authresult;
			}
		}
		// The proxy is set up for the host before the collector contacts it. A missing HostName
		// becomes the text "null".
		ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
		this.dcInf = new DockerEUMDataCollector();
		Properties returnProps = this.dcInf.CheckAuthentication(props);
		String errorMessageString = returnProps.getProperty("error");
		// The collector may return a message key with a {0} placeholder, which is filled with the
		// HostName from the returned props.
		if (SecurityUtil.isValid(errorMessageString) && !errorMessageString.isEmpty()) {
			if(errorMessageString.contains("{0}")) {
				errorMessageString = FormatUtil.getString(errorMessageString, new String[] { returnProps.getProperty("HostName") });
			}
			returnProps.setProperty("error", errorMessageString);
		}
		Properties toReturn = new Properties();
		toReturn.putAll(returnProps);
		return toReturn;
	}

	@Override
	public String callMain(Properties props)
	{
		this.dcInf = new DockerEUMDataCollector();
		ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
		HashMap hm = this.dcInf.startDatacollection(props);

		// Must run before formatting, because it removes availableChildResourceName from the map
		// so it does not appear in the result string.
		manageDeletedResources(props, hm);

		String tableData = AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

	private void manageDeletedResources(Properties props, HashMap response) {

		// Parsed outside the try, so a missing or non-numeric resourceid propagates to callMain
		// instead of being logged.
		long resourceId = Long.parseLong(props.getProperty("resourceid"));
		String monitorDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));

		try {
			boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
			String deletedResourceAction = props.getProperty("DeletedResourceAction");

			// Matches the action case-insensitively here, while CheckAuthentication accepts only
			// the exact "Unmanage" or "Delete".
			if(advancedSettings && (("Unmanage".equalsIgnoreCase(deletedResourceAction)) || ("Delete".equalsIgnoreCase(deletedResourceAction)))) {
				if (response.containsKey("availableChildResourceName")) {
					String availableChildResourceName = (String) response.get("availableChildResourceName");
					response.remove("availableChildResourceName");
					ArrayList<String> deletedResourceIdList = getDeletedChildResourceIds(resourceId, availableChildResourceName );
					String deletedMonitorDetails = DBQueryUtil.getDisplayNameFromIds(String.join(", ", deletedResourceIdList));

					if( deletedResourceIdList != null && deletedResourceIdList.size() > 0 ){
						String[] deletedResources = deletedResourceIdList.toArray(new String[deletedResourceIdList.size()]);
						// Unmanage keeps the child monitors but stops them, and Delete removes
						// them as "Docker Container" monitors. Each action is audited against the
						// parent with codes 140 and 139 respectively.
						if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
							DataCollectionControllerUtil.updateUnManageMonitors(deletedResources,null);
							AMLog.debug("DockerDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Unmanaging the following resources : " + Arrays.toString(deletedResources));
							AuditUtil auditUtil = new AuditUtil();
							auditUtil.addChangestoAudit(140, resourceId, "am.docker.container.audit.onUnmanaged", new String[] {
									monitorDetails, deletedMonitorDetails }, System.currentTimeMillis());
						} else {
							Properties p = new Properties();
							DataCollectionDBUtil.deleteMonitor(deletedResources, p, "Docker Container");
							AMLog.debug("DockerDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Deleted the following resources : " + Arrays.toString(deletedResources));
							AuditUtil auditUtil = new AuditUtil();
							auditUtil.addChangestoAudit(139, resourceId, "am.docker.container.audit.onDeletion", new String[] {
									monitorDetails, deletedMonitorDetails }, System.currentTimeMillis());
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so callMain still returns the collected data.
			AMLog.debug(
					"DockerDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Exception while performing Delete / UnMange the deleted resource. Error Message : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ids of this host's Docker Container children whose names are not in the
	 * available list. For example, with children web and db and the list "'web'", only db's id is
	 * returned.
	 */
	private ArrayList<String> getDeletedChildResourceIds(long resourceId, String availableContainers ){

		ArrayList<String> toReturn = new ArrayList<>();
		ResultSet rs = null;
		try{
			Set<String> availableNames = parseNameList(availableContainers);
			// If the list parses to no names, nothing is treated as deleted, so an empty report
			// cannot remove every child.
			if (availableNames.isEmpty()) {
				return toReturn;
			}
			StringBuffer query = new StringBuffer();
			query.append("SELECT MO.RESOURCEID AS RESOURCEID, MO.RESOURCENAME AS RESOURCENAME FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PCM ON MO.RESOURCEID = PCM.CHILDID WHERE MO.TYPE = 'Docker Container' AND PCM.PARENTID = ");
			// resourceId is a long, so only digits are added to the query text.
			query.append(resourceId);
			rs = AMConnectionPool.executeQueryStmt(query.toString());

			while (rs.next()) {
				String resourceName = rs.getString("RESOURCENAME");
				if (resourceName != null && !availableNames.contains(resourceName)) {
					toReturn.add(rs.getString("RESOURCEID"));
				}
			}
		}catch (Exception ex){
			AMLog.debug("DockerDataCollector :: getDeletedChildResourceIds() :: ResourceID : " + resourceId + " :: Exception while fetching the deleted child resourceids. Error Message : " + ex.getMessage());
			ex.printStackTrace();
		}finally {
		// Runs on every path, including the early return and any exception.
		AMConnectionPool.closeResultSet(rs);
	}
		return toReturn;
	}

	/**
	 * Collects the names enclosed in single quotes and ignores characters outside the quotes. A
	 * doubled quote inside a name stands for one quote, and an unterminated last name is dropped.
	 * For example, "'a', 'it''s'" gives {a, it's}.
	 */
	private Set<String> parseNameList(String list) {
		Set<String> names = new HashSet<>();
		if (list == null) {
			return names;
		}
		StringBuilder current = null;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (current == null) {
				if (c == '\'') {
					current = new StringBuilder();
				}
			} else if (c == '\'') {
				if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
					current.append(c);
					i++;
				} else {
					names.add(current.toString());
					current = null;
				}
			} else {
				current.append(c);
			}
		}
		return names;
	}
	@Override
	public Properties discover(Properties props)
	{
		// Discovery is only a port reachability check through PortDataCollector.
		HashMap discoveryResult = new PortDataCollector().discover(props);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}
}
