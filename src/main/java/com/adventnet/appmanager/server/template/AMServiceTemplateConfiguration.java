/*
 * Builds the server choices for a service template: Windows, AIX and Linux hosts plus VMware and
 * Xen virtual machines, filtered by the requesting user's privileges. It also reports the server
 * types and monitor groups a stored template uses. getAllServerList composes its SQL from the
 * privilege mode and from the inherited templateid and monitor chooser, so callers set those first
 * when editing a template. It then groups the rows by resource type and keeps only rows with a
 * cached fault event. Attribute details are loaded once into a static map shared by every
 * instance.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AMServiceTemplateConfiguration extends AMTemplateConfiguration {
	/**
	 * Filled by the first getAttributeDetails call on any instance and never cleared.
	 */
	private static Map attributeDetails = null;

	/**
	 * The superclass returns a non-null map even when its query fails, so an empty or partial
	 * result is cached and returned from then on.
	 */
	public Map getAttributeDetails() {
		if (attributeDetails != null) {
			return attributeDetails;
		}
		attributeDetails = super.getAttributeDetails(SERVICE_TEMPLATE);
		return attributeDetails;
	}
	
	/**
	 * Passes true for onlyUpServers, so only servers whose cached severity is "5" or null are
	 * listed.
	 */
	public List getAllAvailableServerList(String resourcetype) {
		return getAllAvailableServerList(resourcetype, null);
	}
	
	public List getAllAvailableServerList(String resourcetype, HttpServletRequest request) {
		return getAllServerList(resourcetype, request, true);
	}
	
	/**
	 * Passes false for onlyUpServers, so any server with a cached event is listed whatever its
	 * severity.
	 */
	public List getAllServerList(String resourcetype) {
		return getAllServerList(resourcetype, null);
	}
	
	public List getAllServerList(String resourcetype, HttpServletRequest request) {
		return getAllServerList(resourcetype, request, false);
	}
	
	/**
	 * Returns two maps: index 0 is available servers keyed by resource type, and index 1 is the
	 * template's selected servers. Each value is a Properties of resource id to display name. On
	 * any exception the list comes back holding whatever was filled so far.
	 */
	public List getAllServerList(String resourcetype, HttpServletRequest request, boolean onlyUpServers) {
			
		List returnlist = new ArrayList();
		ResultSet serverResult = null;
		Map<String, Properties> availableserverlist = new LinkedHashMap<String, Properties>();
		Map<String, Properties> selectedserverlist = new LinkedHashMap<String, Properties>();
		// Both maps are added before any query runs, so callers always get a two-element list.
		returnlist.add(availableserverlist);
		returnlist.add(selectedserverlist);
		Properties allserverlist = new java.util.Properties(); // No I18N
		// Put first so the LinkedHashMap yields the "All-Monitors" aggregate before the per-type
		// entries.
		availableserverlist.put("All-Monitors", allserverlist);
		
		try {
			String privilegeCondition = "";
			boolean isUserResourceEnabled = false;
			String loginUserid = null;
			// Privileged users are filtered either by joining their rows in AM_USERRESOURCESTABLE
			// or by an appended RESOURCEID condition. Other users get no filter.
			if (Constants.isPrivilegedUser(request)) {
				if (Constants.isUserResourceEnabled()) {
					isUserResourceEnabled = true;
					loginUserid = Constants.getLoginUserid(request);
				}
				else {
					Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
					privilegeCondition = " and " + EnterpriseUtil.getCondition("amo.RESOURCEID", resids);
				}
			}
			// Base query: hosts in the Windows, AIX or Linux subgroups, minus two excluded types
			// and minus AIX or Linux hosts in SNMP mode.
			String allserverquery = "select RESOURCETYPE,ami.RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo, AM_ManagedResourceType amrt,AM_HOSTINFO ami"+ // No I18N
			" where ami.RESOURCEID=amo.RESOURCEID and amo.TYPE=amrt.RESOURCETYPE and (amrt.SUBGROUP='Windows' OR amrt.SUBGROUP='AIX' OR amrt.SUBGROUP='Linux') "
									+" and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') AND ami.RESOURCEID NOT IN(select mo.RESOURCEID from AM_ManagedObject mo JOIN "+
									" AM_HOSTINFO hostinfo ON mo.RESOURCEID=hostinfo.RESOURCEID AND hostinfo.MODE='SNMP' AND mo.TYPE in ('AIX','Linux'))"+privilegeCondition; // No I18N
		
			if (isUserResourceEnabled) {
				// Replaces the base query in user-resource mode. Rows are limited to the login
				// user's resources, and this variant carries no SNMP-mode exclusion.
				allserverquery = "select RESOURCETYPE,ami.RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_USERRESOURCESTABLE, AM_ManagedObject amo, AM_ManagedResourceType amrt,AM_HOSTINFO ami"+ // No I18N
						" where AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid+" and ami.RESOURCEID=amo.RESOURCEID and amo.TYPE=amrt.RESOURCETYPE and (amrt.SUBGROUP='Windows' OR amrt.SUBGROUP='AIX' OR amrt.SUBGROUP='Linux') "+
						" and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server')"; // No I18N
			}
			
			if(isUserResourceEnabled){
				// The UNION adds virtual machines matched to CollectData by resource name. Their
				// group key is CollectData's RESOURCETYPE, and the ORDER BY sorts the combined
				// result.
				allserverquery="("+allserverquery+")"+" UNION "+"(select CD.RESOURCETYPE as RESOURCETYPE,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,amo.TYPE as RESTYPE  from AM_USERRESOURCESTABLE, CollectData as CD, AM_ManagedObject as amo,AM_HOSTINFO as hi where AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid+" and hi.RESOURCEID=amo.RESOURCEID and amo.RESOURCENAME=CD.RESOURCENAME and "+ //No I18N
		 								"  amo.TYPE IN ('VirtualMachine', 'XenServerVM') ) order by DISPNAME"; // No I18N			
			}else{
				// Same UNION, with the privilege condition applied inside the virtual machine
				// branch as well.
				allserverquery="("+allserverquery+")"+" UNION "+"(select CD.RESOURCETYPE as RESOURCETYPE,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,amo.TYPE as RESTYPE  from CollectData as CD, AM_ManagedObject as amo,AM_HOSTINFO as hi where hi.RESOURCEID=amo.RESOURCEID and amo.RESOURCENAME=CD.RESOURCENAME and "+ //No I18N
				 								"  amo.TYPE IN ('VirtualMachine', 'XenServerVM') "+privilegeCondition+") order by DISPNAME"; // No I18N			
			}
			
		   
			
		   // Editing an existing template in monitor-list mode replaces the query with one that
		   // keeps the privilege filter. The outer join with MONITORID IS NULL keeps only servers not
		   // yet associated with this template.
		   if(templateid != -1 && getMonitorChooser() == MONITOR_LIST) {
			   allserverquery ="select DISTINCT RESOURCETYPE,amo.RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo "+ // No I18N
			   "LEFT OUTER JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atm on atm.MONITORID=amo.RESOURCEID and templateid="+templateid+" "+ // No I18N
			   "JOIN  AM_ManagedResourceType amrt ON amo.TYPE=amrt.RESOURCETYPE and (amrt.SUBGROUP='Windows' OR amrt.SUBGROUP='AIX' OR amrt.SUBGROUP='Linux') "+ // No I18N
			   " and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and atm.MONITORID IS NULL "+ // No I18N
			   "JOIN AM_HOSTINFO ami ON ami.RESOURCEID=amo.RESOURCEID"+(isUserResourceEnabled ? " JOIN AM_USERRESOURCESTABLE ON AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid : "")+privilegeCondition; // No I18N
			   
			   // Virtual machine branch of the edit query, using the same outer join so that VMs
			   // already tied to this template are dropped.
			   allserverquery ="("+allserverquery+")"+" UNION "+ // No I18N
		   		"(select CD.RESOURCETYPE as RESOURCETYPE,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,amo.TYPE as RESTYPE  from CollectData as CD join AM_ManagedObject as amo"+ // No I18N
			 								" on amo.RESOURCENAME=CD.RESOURCENAME JOIN AM_HOSTINFO as ami ON ami.RESOURCEID=amo.RESOURCEID LEFT OUTER JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atm "+ // No I18N
			 								"on atm.MONITORID=amo.RESOURCEID and templateid="+templateid+
			 								(isUserResourceEnabled ? " JOIN AM_USERRESOURCESTABLE ON AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid : "")+ // No I18N
		   									" where  amo.TYPE IN ('VirtualMachine', 'XenServerVM') and atm.MONITORID is NULL"+privilegeCondition+") order by DISPNAME"; // No I18N
	   
			   
		   }
			
			serverResult = AMConnectionPool.executeQueryStmt(allserverquery);
			while(serverResult.next()){
					String subgroup = serverResult.getString("RESOURCETYPE"); // No I18N
					String resid = serverResult.getString("RESOURCEID"); // No I18N
					String displayname = serverResult.getString("DISPNAME"); // No I18N
					String restype = serverResult.getString("RESTYPE"); //No I18N
					// Rows are grouped by the RESOURCETYPE column, not by the monitor's own TYPE.
					Properties serverdetail = availableserverlist.get(subgroup);
					
					String availId = AMAttributesCache.getAvailabilityId(restype); //No I18N
					// The cache key joins the resource id and the type's availability id, e.g.
					// resource "10001" with id "700" gives "10001_700".
					HashMap eventInfo = FaultUtil.getEventFromCache(resid + "_" + availId); //No I18N
					// A row with no cached event is skipped entirely, even when onlyUpServers is
					// false.
					if(eventInfo != null){
						String severity = (String)eventInfo.get("SEVERITY"); // No I18N
						// A null severity is kept. Any other value than "5" is dropped only in
						// up-servers mode.
						if(onlyUpServers && (severity != null && !severity.equals("5"))){ //No I18N
							continue;
						}
						// Each kept server goes into the aggregate and into its type's entry,
						// which is created on first use.
						allserverlist.setProperty(resid, displayname);
						if(serverdetail != null) {
							serverdetail.setProperty(resid, displayname);				
						}
						else {
							serverdetail = new java.util.Properties();						
							serverdetail.setProperty(resid, displayname);				
							availableserverlist.put(subgroup, serverdetail);
						}
					}
			}
		    // The aggregate is dropped when nothing was kept or when running on the admin server.
		    if(allserverlist.isEmpty() || EnterpriseUtil.isAdminServer()) {
		    	availableserverlist.remove("All-Monitors"); // No I18N
		    }
			
		   	if(templateid != -1 && getMonitorChooser() == MONITOR_LIST) {
		   		Properties selectedservers = new java.util.Properties();
		   		String selectedtypequery = "select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where templateid="+templateid; // No I18N
		   		ResultSet selectedtypeset = null;
		   		String selectedtype = "";
		   		try {
		   			selectedtypeset = AMConnectionPool.executeQueryStmt(selectedtypequery);
		   			// Only the first SERVERTYPE row is used. With no row, the selected map is
		   			// keyed by the empty string.
		   			if(selectedtypeset.next()) {
		   				selectedtype = selectedtypeset.getString(1);
		   			}
		   			// The Properties is stored now and filled by the loop below through the same
		   			// reference.
		   			selectedserverlist.put(selectedtype, selectedservers);
		   			// Gives the available side an entry for the selected type, even an empty one,
		   			// so both maps share that key.
		   			if(availableserverlist.get(selectedtype)==null) {
		   				availableserverlist.put(selectedtype, new java.util.Properties());
		   			}
		   		}catch (Exception exc) {
		   			exc.printStackTrace();
		   		}finally {
		   			AMConnectionPool.closeStatement(selectedtypeset);
		   		}
		   		
			   	String selectedserverquery = 
			   		"select DISTINCT MONITORID,amo.DISPLAYNAME,RESOURCETYPE from AM_TEMPLATE_MONITOR_ASSOCIATION atm " + // No I18N
			   		",AM_ManagedObject amo, AM_ManagedResourceType amrt where amrt.RESOURCETYPE=amo.TYPE and atm.MONITORID=amo.RESOURCEID and TEMPLATEID="+templateid;  
			 
			 
			   // The virtual machine branch here matches only TYPE 'VirtualMachine'.
			   selectedserverquery = "(" + selectedserverquery + ") UNION " +"(select amo.RESOURCEID as MONITORID,amo.DISPLAYNAME as DISPLAYNAME,CD.RESOURCETYPE as RESOURCETYPE from CollectData as CD, AM_ManagedObject as amo,AM_TEMPLATE_MONITOR_ASSOCIATION as atm where amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE='VirtualMachine' "+"and atm.MONITORID=amo.RESOURCEID and atm.TEMPLATEID="+templateid+")"; // No I18N	 
			   
			   ResultSet selectedserverset = null;
			   try {
				selectedserverset = AMConnectionPool.executeQueryStmt(selectedserverquery);
			   	while(selectedserverset.next()) {
			   		// Column 1 is MONITORID and column 2 is the display name, for both UNION
			   		// branches.
			   		selectedservers.put(selectedserverset.getString(1), selectedserverset.getString(2));
			   		String servertype = selectedserverset.getString(3);
			   		// If the template's type is "All-Monitors", associated servers are added back
			   		// under their own type on the available side. Otherwise they go into the
			   		// "All-Monitors" entry when it is present.
			   		if(selectedtype.equalsIgnoreCase("All-Monitors")) // No I18N
			   		{
				   			Properties availabledetails = availableserverlist.get(servertype);
				   			if(availabledetails == null) {
				   				availabledetails = new java.util.Properties();
				   				availableserverlist.put(servertype, availabledetails);
				   			}
				   			availabledetails.setProperty(selectedserverset.getString(1),selectedserverset.getString(2));
			   		}else {
			   			Properties allmonitorprops = availableserverlist.get("All-Monitors"); // No I18N
			   			// If the aggregate was removed earlier, associated servers are not added
			   			// back to the available side here.
			   			if(allmonitorprops != null) allmonitorprops.setProperty(selectedserverset.getString(1),selectedserverset.getString(2));
			   			
			   		}
			   	
			   	}
			   }catch (Exception exc) {
				   	exc.printStackTrace();
			   }finally {
				   AMConnectionPool.closeStatement(selectedserverset);
			   }
		   	}
			
		}catch (Exception exc) {
			// Nested query failures are caught inside, so only the main query or row reads reach
			// here. The finally block still closes its statement.
			exc.printStackTrace();
			return returnlist;
		}finally {
			AMConnectionPool.closeStatement(serverResult);
		}
		
		return returnlist;
		
	}

	/**
	 * Maps each server type's display name to null. When editing a type-mode template, the value
	 * is the associated SERVERTYPE, or null for unassociated types. A repeated display name keeps
	 * its last value in the LinkedHashMap.
	 */
	public HashMap getAllServerTypeList() {
		
		HashMap servertypemap = new LinkedHashMap();
		String servertypeqry = "select DISPLAYNAME, NULL from AM_ManagedResourceType where (SUBGROUP='Windows' OR SUBGROUP='AIX' OR SUBGROUP='Linux') and RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') order by DISPLAYNAME"; // No I18N
		if(templateid != -1 && getMonitorChooser() == MONITOR_TYPE) {
		   servertypeqry = "select DISTINCT DISPLAYNAME,SERVERTYPE,RESOURCETYPE from AM_ManagedResourceType amt "+ // No I18N
		   				"LEFT OUTER JOIN AM_TEMPLATE_SERVERTYPE_ASSOCIATION ats on amt.DISPLAYNAME=ats.SERVERTYPE "+ // No I18N
		   				"and TEMPLATEID="+templateid+" where (SUBGROUP='Windows' OR SUBGROUP='AIX' OR SUBGROUP='Linux') and amt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') order by DISPLAYNAME"; // No I18N
		}
		ResultSet servertypeset = null;
		try {
		   servertypeset = AMConnectionPool.executeQueryStmt(servertypeqry);
		   
		   while(servertypeset.next()) {
		   	String availabletype = servertypeset.getString(1); 
		   	String selectedtype = servertypeset.getString(2); 
		   	servertypemap.put(availabletype, selectedtype);
		   }
		}catch (Exception exc) {
			exc.printStackTrace();
			return servertypemap;
		}finally {
			AMConnectionPool.closeStatement(servertypeset);
		}
		return servertypemap;
		
    }	
	
	/**
	 * Each Properties holds "label" as the group's resource name and "value" as its resource id.
	 * Exceptions are swallowed without logging, and the list read so far is returned.
	 */
	public List<Properties> getSelectedGroups() {
		List selectedgrouplist = new ArrayList();
		String mgselectedquery = "select RESOURCEID,RESOURCENAME from AM_ManagedObject"+
								" , AM_TEMPLATE_MG_ASSOCIATION where RESOURCEID=MONITORID and TEMPLATEID="+templateid; // No I18N
		ResultSet mgselectedset = null;
		try {
			mgselectedset = AMConnectionPool.executeQueryStmt(mgselectedquery);
			while(mgselectedset.next()) {
				Properties mgnameidprop = new java.util.Properties();
				mgnameidprop.setProperty("label", mgselectedset.getString(2)); // No I18N
				mgnameidprop.setProperty("value", mgselectedset.getString(1)); // No I18N
				selectedgrouplist.add(mgnameidprop);
			}
		}catch (Exception e) {
			return selectedgrouplist;
		}finally {
			AMConnectionPool.closeStatement(mgselectedset);
		}
		return selectedgrouplist;		
	}
}
