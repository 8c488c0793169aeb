/*
 * Sends a global SNMP trap for an alert only when the alert passes the rules of the filter stored
 * as "globalTrapAction". The placeholder values for the trap come from a database lookup of the
 * resource and attribute, plus the monitor name, host name and host IP. The trap version is chosen
 * from the enable flags cached in Constants, which GlobalTrapManagerAPIImpl keeps in sync when the
 * configuration is saved. Failures while building or sending are printed rather than thrown to the
 * caller.
 */
package com.me.apm.core.actions.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.filters.common.FilterAPI;
import com.me.apm.core.filters.common.model.Filter;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class GlobalTrapActionExecuter {

	/**
	 * Filtered-out alerts return before any database query runs. Matching alerts are always sent
	 * with TrapConstants.GLOBAL_TRAP_ID as the action ID.
	 */
	public static void executeGlobalTrap(int severity, long attributeId, long resourceId, String message, long alertModTime) {

		FilterAPI filterAPI = CoreAPIFactory.getFilterAPI();
		// The filter name here must match the one GlobalTrapManagerAPIImpl reads and saves, or
		// edits to the filter would not affect sending.
		Filter trapFilter = filterAPI.getFilter("globalTrapAction");

		if(!filterAPI.isRulesApplicable(trapFilter, severity, attributeId, resourceId)) {
			return;
		}
		
		// The table can be partial or empty when the lookups fail or find no row, and it is still
		// passed to the sender.
		Hashtable resultGlobalHash = constructTrapActionInput(resourceId, attributeId, message, severity, alertModTime);
		
		try {

			// Only the first enabled trap version is sent
			if(Constants.getGlobalV1Trap().equals("enable")){
				AMActionExecuter.sendV1Trap(TrapConstants.GLOBAL_TRAP_ID, resultGlobalHash);
			} else if(Constants.getGlobalV2Trap().equals("enable")){
				AMActionExecuter.sendV2Trap(TrapConstants.GLOBAL_TRAP_ID, resultGlobalHash);				
			} else if(Constants.getGlobalV3Trap().equals("enable")){			
				AMActionExecuter.sendV3Trap(TrapConstants.GLOBAL_TRAP_ID, resultGlobalHash);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * constructTrapActionInput method constructs the hashtable which is used in
	 * the action executers to replace the special characters with actual values
	 * and send traps and messages, if these hashtables if goes blank means
	 * there will not be any traps or messages.(This is important for sending
	 * Global traps)
	 * 
	 * @param resID
	 * @param attributeID
	 * @param message
	 * @param severity
	 * @param alertModTime
	 * @return the trap input values
	 */
	private static Hashtable constructTrapActionInput(long resID, long attributeID, String message, int severity, long alertModTime) {
		// Hashtable rejects null values. A null column value therefore throws at its put, and the
		// outer catch keeps only the keys already stored.
		Hashtable resultGlobalHash = new Hashtable();

		String queryGlobal = "";
		String gbltype = "";
		queryGlobal = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME "
				+ "resdispname,AM_ManagedObject.TYPE as type, AM_ATTRIBUTES.DISPLAYNAME attrdispname,AM_ATTRIBUTES.TYPE attrtype "
				+ "from AM_ManagedObject,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID='"
				+ resID + "' and AM_ATTRIBUTES.ATTRIBUTEID='" + attributeID + "'";

		ResultSet resultGlobal = null;
		try {

			resultGlobal = AMConnectionPool.executeQueryStmt(queryGlobal);
			// Only the first row is read. With no row, every key in this block is skipped, but the
			// host name and IP lookup below still runs.
			if (resultGlobal.next()) {
				resultGlobalHash.put("messageGTrap", message);
				resultGlobalHash.put("monNameGTrap", resultGlobal.getString("resdispname"));
				// Starts as the resource name, and is replaced by the domain for SSL certificate
				// monitors.
				resultGlobalHash.put("hostGTrap", resultGlobal.getString("resname"));
				gbltype = resultGlobal.getString("type");
				// HAI resources get a localized label and are also kept out of the parent-type
				// prefix below.
				if ("HAI".equalsIgnoreCase(gbltype)) {
					gbltype = FormatUtil.getString("am.webclient.mg.type");
				} else if ("SSLCertificateMonitor".equalsIgnoreCase(gbltype)) {
					ResultSet rs = null;
					try {
						// The argument table is named by the monitor type's ID and supplies the
						// certificate's domain for the same resource.
						rs = AMConnectionPool
								.executeQueryStmt("select * from AM_ARGS_"
										+ Constants.getTypeId(gbltype)
										+ " where RESOURCEID=" + resID);
						if (rs.next()) {
							resultGlobalHash.put("hostGTrap", rs.getString("domain"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						// The inner result set is closed here, independently of the outer one
						// closed in the outer finally.
						AMConnectionPool.closeResultSet(rs);
					}
				} else {
					gbltype = resultGlobal.getString("type");
				}
				
				MonitorManagerAPI monitorManagerAPI = CoreAPIFactory.getMonitorManagerAPI();
				boolean isParentResource = monitorManagerAPI.isMonitorLevelResource(gbltype);
				
				if((!isParentResource) && (!"HAI".equalsIgnoreCase(gbltype))) {//not a monitor-level resource: prefix the parent monitor's type
					Monitor parentMonitor = monitorManagerAPI.getParentMonitor(resID);
					if(parentMonitor != null) {
						// For example, a child of type C under a parent of type P yields "P -->
						// C"; without a parent, the type stays C.
						gbltype = parentMonitor.getType()+" --> "+gbltype;
					}
				}
				
				resultGlobalHash.put("typeGTrap", gbltype);
				Date dGtrap = new Date(alertModTime);
				// Uses the default locale and time zone with a day-first pattern, independent of
				// the ISO format used by the API utilities.
				SimpleDateFormat sdfGTrap = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				resultGlobalHash.put("alertTimeGTrap", sdfGTrap.format(dGtrap));
				// Severity 1 gives Down when the attribute type is "1", else Critical. 4 gives
				// Warning. 5 gives Up or Clear by the same test. Any other severity stays as its
				// number, so 3 gives "3".
				String alarmStatus = severity + "";
				if (severity == 1) {
					if (resultGlobal.getString("attrtype").equals("1")) {
						alarmStatus="Down";
					}else{
						alarmStatus="Critical";
					}
				} else if (severity == 4) {
					alarmStatus="Warning";
				} else if (severity == 5) {
					if (resultGlobal.getString("attrtype").equals("1")) {
						alarmStatus="Up";
					}else{
						alarmStatus="Clear";
					}
				}
				resultGlobalHash.put("severityGTrap", alarmStatus);
				// The attribute display name is treated as a resource key and localized before
				// storing.
				resultGlobalHash.put("attributedispGTrap", FormatUtil.getString(resultGlobal.getString("attrdispname")));
			}
			
			// A separate try, so a failure here leaves the values already put in place.
			try {
				ArrayList tempList = new ArrayList();
				tempList.add(String.valueOf(resID));
				Properties tempProp = FaultUtil.getMonitorName(tempList, true);
				// The lookup result is keyed by the resource ID string. Its value must be a Map
				// holding the monitor name under that same ID, and optionally HOSTNAME and HOSTIP.
				if (tempProp.get((String) tempList.get(0)) != null && tempProp.get((String) tempList.get(0)) instanceof Map) {
					Map hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
					String monitorName = (String) hostNameIpProp.get((String) tempList.get(0));
					String dollarHostName = (String) hostNameIpProp.get("HOSTNAME");
					String dollarHostIp = (String) hostNameIpProp.get("HOSTIP");
					// Each is stored only when present, since Hashtable would throw on a null
					// value.
					if (dollarHostName != null) {
						resultGlobalHash.put("HOSTNAME", dollarHostName);
					}
					if (dollarHostIp != null) {
						resultGlobalHash.put("HOSTIP", dollarHostIp);
					}
					resultGlobalHash.put("MONITORNAME", monitorName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception exx) {
			exx.printStackTrace();
		}finally {
			// Runs on every path, including when the query throws.
			AMConnectionPool.closeResultSet(resultGlobal);
		}

		return resultGlobalHash;
	}
}
