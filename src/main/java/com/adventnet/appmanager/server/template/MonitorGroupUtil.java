/*
 * Builds monitor group listings from a single joined query over AM_HOLISTICAPPLICATION,
 * AM_PARENTCHILDMAPPER and AM_ManagedObject, optionally limited to the resources a privileged user
 * may see. The result is a map whose "grouplist" holds one row per group and whose "childlist"
 * maps each group id to its ordered member rows. When a search string is given, the matched group
 * ids are expanded through that member tree to their descendant and ancestor groups, and both
 * structures are then pruned in place to that set. The class also maps dashboard view names to
 * display keys and looks up the parent groups of given resource ids.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * MonitorGroupUtil is used to return details about Monitor Groups.
 * 
 */
public class MonitorGroupUtil {
	
	/** Instance of DBUtil **/
	private static DBUtil dbUtil = new DBUtil();
	
	/**
     * Method Returns the Monitor Group and Child Monitor details Without Matching a User's Privilege
     * @return Map - Map Contains List of Monitor Group, List of Monitor Group Elements
     */
	public static Map getMGDetails() {
		// Passes a null request, so the privilege check in the full overload is skipped and groups
		// are not filtered by user.
		return getMGDetails(null);
	}

	/**
     * Method Returns the Monitor Group and Child Monitor details
     * @param request - HttpServletRequest
     * @return Map - Map Contains List of Monitor Group, List of Monitor Group Elements
     */
	public static Map getMGDetails(HttpServletRequest request) {
		
		// Fetches every visible group with no admin-server id limit and no search filtering.
		return getMGDetails(request, false, null);
	}

	/**
     * Method Returns the Monitor Group and Child Monitor details
     * @param request - HttpServletRequest
     * @param onlyShowGroupsCreatedInAAM - If true fetches Monitor Group created in AAM 
     * @return Map - Map Contains List of Monitor Group, List of Monitor Group Elements
     */
	public static Map getMGDetails(HttpServletRequest request, boolean onlyShowGroupsCreatedInAAM) {

		return getMGDetails(request, onlyShowGroupsCreatedInAAM, null);
	}

	/**
     * Method Returns the Monitor Group and Child Monitor details
     * @param request - HttpServletRequest
     * @param onlyShowGroupsCreatedInAAM - If true fetches Monitor Group created in AAM
     * @param searchStr - Returns Monitor Groups matching the given search String
     * @return Map - Map Contains List of Monitor Group, List of Monitor Group Elements
     */
	public static Map getMGDetails(	HttpServletRequest request, boolean onlyShowGroupsCreatedInAAM, String searchStr) {
		
		// listofGroups gets one 10-element row per group (group id at index 6), childMOsforMG maps
		// a group id to its sub-group member rows (type HAI), and childMOs maps it to its other
		// member rows; each member row holds id, name, type, image path, short name, unmanaged
		// marker and action status.
		ArrayList listofGroups = new ArrayList();
	    Hashtable childMOs = new Hashtable();
	    Hashtable childMOsforMG = new Hashtable();
	    Map returnlist = new HashMap();
	    ArrayList MonitorsinMGs = new ArrayList();
	    ArrayList list = null;
	    // Stays null until the first group row is built, so when the query returns no rows the
	    // search step further down is skipped.
	    ArrayList<String> searchStrMatchedGrps = null;
		try {
			String privilegeCondition = "";
			boolean isUserResourceEnabled = false;
			String loginUserid = null;
			// Filtering applies only to privileged-user requests: with user resources enabled the
			// query joins AM_USERRESOURCESTABLE on the login user id, otherwise A1.RESOURCEID is
			// limited to the user's resource ids through an EnterpriseUtil condition.
			if (request != null && Constants.isPrivilegedUser(request)) {
				if(Constants.isUserResourceEnabled())
				{					
					isUserResourceEnabled = true;
					loginUserid = Constants.getLoginUserid(request);
				}
				else
				{
					Vector resourceids = Constants.getResourceIdentity(request
							.getRemoteUser());
					privilegeCondition = " and "+ EnterpriseUtil.getCondition("A1.RESOURCEID", resourceids);
				}
			}
			StringBuilder queryBuilder= new StringBuilder();
			if(isUserResourceEnabled) {
				// Yields one row per (group, member) pair; the left outer joins keep groups that
				// have no members, with null member columns, and columns 3 to 5 are literal '-1'
				// values later read as owner, creation date and modified date.
				queryBuilder.append("SELECT A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE ")
								   .append("from ")
								   .append(" AM_USERRESOURCESTABLE,")
								   .append("AM_ManagedObject as A1,")
								   .append("AM_HOLISTICAPPLICATION ")
								   .append("left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID ")
								   .append(" left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID ")
								   .append("left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID ")
								   .append("left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID ")
								   .append("left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE ")
								   .append("where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID ")
								   .append("and AM_USERRESOURCESTABLE.RESOURCEID=A1.RESOURCEID ")
								   .append("and AM_USERRESOURCESTABLE.USERID=").append(loginUserid).append(" ");
			}else {
				queryBuilder.append("SELECT A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE ")
								   .append("from ")
								   .append("AM_ManagedObject as A1,")
								   .append("AM_HOLISTICAPPLICATION ")
								   .append("left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID ")
								   .append(" left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID ")
								   .append("left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID ")
								   .append("left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID ")
								   .append("left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE ")
								   .append("where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID ")
							       .append(privilegeCondition);
			}
			// On the admin server with the flag set, keeps only groups whose HAID is below the
			// distributed start resource id.
			if (EnterpriseUtil.isAdminServer() && onlyShowGroupsCreatedInAAM) {
				queryBuilder.append(" AND AM_HOLISTICAPPLICATION.HAID < ")
					.append(AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			}
			// Sorting by group name then member name keeps each group's rows together and fixes
			// the order of grouplist and of members within each kind.
			queryBuilder.append(" ORDER BY A1.DISPLAYNAME,child.DISPLAYNAME");
			
			AMLog.debug("getMGDetails::::queryBuilder::::"+queryBuilder);
			list = dbUtil.getRows(queryBuilder.toString());
			for (int j = 0; j < list.size(); j++) {
				ArrayList singlerow = (ArrayList) list.get(j);
				String resourcename = (String) singlerow.get(0);
				String displayname = (String) singlerow.get(1);
				String childactionstatus = (String) singlerow.get(2);
				String owner = (String) singlerow.get(3);
				String CREATIONDATE = (String) singlerow.get(4);
				String MODIFIEDDATE = (String) singlerow.get(5);
				String MGresourceid = (String) singlerow.get(6);
				// On the admin server, ids above EnterpriseUtil.RANGE get "_" plus the managed
				// server name with port appended, so a group named Web becomes Web_ followed by
				// that server name; member names get the same treatment below.
				if(MGresourceid != null) {
					int residint = Integer.parseInt(MGresourceid);
					if(EnterpriseUtil.isAdminServer() && residint > EnterpriseUtil.RANGE) {
						String serverName = CommDBUtil.getManagedServerNameWithPort(MGresourceid);
						displayname = displayname+"_"+serverName;
					}
				}
				String unmanagednodes = (String)singlerow.get(7);
				String childid = (String) singlerow.get(8);
				String childname = (String) singlerow.get(9);
				if(childid != null) {
					int residint = Integer.parseInt(childid);
					if(EnterpriseUtil.isAdminServer() && residint > EnterpriseUtil.RANGE) {
						String serverName = CommDBUtil.getManagedServerNameWithPort(childid);
						childname =  childname+"_"+serverName;
					}
				}
				String childtype = (String) singlerow.get(10);
				String MGactionstatus = (String) singlerow.get(11);
				
				String imagepath = (String) singlerow.get(12);
				String shortname = (String)singlerow.get(13);
				String unmanageChildmos = (String)singlerow.get(14);
				String MGType = (String)singlerow.get(15);
				MonitorsinMGs.add(childid);
				// A group id found in neither map marks the group's first row: the maps are seeded
				// with its first member and the group's own row is built; every later row for that
				// group takes the else branch.
				if ((!childMOs.containsKey(MGresourceid))
						&& (!childMOsforMG.containsKey(MGresourceid))) {
					ArrayList childmo = new ArrayList();
					ArrayList singrow = new ArrayList();
					// A null member id (or the text "null") means the group has no members; an
					// empty list is still stored in childMOs so later rows for the group are
					// treated as already seen.
					if (childid != null && !childid.equalsIgnoreCase("null") && childtype != null) {
						singrow.add(childid);
						singrow.add(childname);
						singrow.add(childtype);

						singrow.add(imagepath);
						singrow.add(shortname);
						singrow.add(unmanageChildmos);
						singrow.add(childactionstatus);
						childmo.add(singrow);
						if (childtype.equals("HAI")) {
							childMOsforMG.put(MGresourceid, childmo);
						} else {
							childMOs.put(MGresourceid, childmo);
						}
					} else {
						ArrayList dummylist = new ArrayList();
						childMOs.put(MGresourceid, dummylist);
					}
					if(searchStrMatchedGrps == null){
						searchStrMatchedGrps = new ArrayList<String>();
					}
					ArrayList singlemonitorgroup = new ArrayList();
					singlemonitorgroup.add(resourcename);
					singlemonitorgroup.add(displayname);
					singlemonitorgroup.add(MGType);
					singlemonitorgroup.add(owner);
					singlemonitorgroup.add(CREATIONDATE);
					singlemonitorgroup.add(MODIFIEDDATE);
					singlemonitorgroup.add(MGresourceid);
					// Index 7 is always "HAI" for group rows, and index 6 (the group id) is the
					// key used to merge members and to prune during search.
					singlemonitorgroup.add("HAI");
					singlemonitorgroup.add(unmanagednodes);
					singlemonitorgroup.add(MGactionstatus);
					
					// Case-insensitive substring match on the display name, which already includes
					// any server-name suffix added above.
					if(searchStr != null && searchStr.length() > 0 && 
							(displayname.toLowerCase().indexOf(searchStr.toLowerCase()) != -1)){
						searchStrMatchedGrps.add(MGresourceid);										
					}
					listofGroups.add(singlemonitorgroup);
					
				}else {
					// For a group already seen, the member is appended to the sub-group or monitor
					// list by its type, creating that list the first time that kind appears; rows
					// with a null member type are skipped.
					ArrayList childmo = null;
					if(childtype != null) {
						if (childtype.equals("HAI")) {
							if(childMOsforMG.get(MGresourceid) != null){
					        	childmo = (ArrayList) childMOsforMG.get(MGresourceid);
					        }else{
					        	 childmo = new ArrayList();
					        	 childMOsforMG.put(MGresourceid, childmo);
					        }
					}else{
						if(childMOs.get(MGresourceid) != null){
				        	childmo = (ArrayList) childMOs.get(MGresourceid);
				        }else{
				        	 childmo = new ArrayList();
				        	 childMOs.put(MGresourceid, childmo);
				        }
					}
					ArrayList singrow = new ArrayList();
					if(childid != null && !childid.equalsIgnoreCase("null") && childmo != null)
					{
						singrow.add(childid);
						singrow.add(childname);
						singrow.add(childtype);
						
						singrow.add(imagepath);
						singrow.add(shortname);
						singrow.add(unmanageChildmos);
						singrow.add(childactionstatus);
						childmo.add(singrow);
					} }
				}
			}
			// Merges each group's members so sub-groups come first and other monitors follow,
			// regardless of name order; mosinOrder is the same list held in childMOsforMG, so
			// appending monitors also extends that list, and groups with no members get no entry.
			Hashtable childlist = new Hashtable();
			try
			{
				for(int k=0; k< listofGroups.size(); k++)
				{
					ArrayList singlerow = (ArrayList)listofGroups.get(k);
					String tempid = (String)singlerow.get(6);
					ArrayList mosinOrder = new ArrayList();
					
					if(childMOsforMG.get(tempid) != null)
					{
						mosinOrder = (ArrayList)childMOsforMG.get(tempid);
						
					}
					if(childMOs.get(tempid)!=null)
					{
						ArrayList monitors = (ArrayList)childMOs.get(tempid);
						for(int w=0; w<monitors.size(); w++)
						{
							mosinOrder.add(monitors.get(w));
						}
					}
					if(mosinOrder != null && mosinOrder.size() > 0)
					{
						childlist.put(tempid, mosinOrder);
					}
					
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Pruning runs only if at least one group matched; a search string that matches
			// nothing leaves the full lists in place.
			if(searchStrMatchedGrps != null && searchStrMatchedGrps.size() > 0){
				searchForMonitorGroups(searchStrMatchedGrps, listofGroups, childlist);
			}
			
			// Callers read the results under the keys "grouplist" and "childlist".
			returnlist.put("grouplist", listofGroups);
			returnlist.put("childlist", childlist);
			
		} catch (Exception exc) {
			// Because both entries are put only at the end, an exception before that point makes
			// the method return an empty map.
			exc.printStackTrace();
		}
		return returnlist;
	}
	
	/**
	 * Finds All Parents and All Childs of the
	 * searched Monitor Group Id. These are collected and sent for
	 * the final return
	 * 
	 * @param searchStrMatchedGrps
	 * 			- List of Id's of Groups matching the searchString
	 * @param listofGroups
	 * 			- List of Monitor Groups
	 * @param mgroupTreeList
	 * 			- Tree Structure of Matched Groups
	 */
	private static void searchForMonitorGroups( ArrayList<String> searchStrMatchedGrps,ArrayList<ArrayList<String>> listofGroups, 
			Hashtable<String, ArrayList<ArrayList<String>>> mgroupTreeList){
		
		// The matched-id set and the filtered tree are stored in one HashMap under two keys so the
		// recursive helpers can share and fill them.
		try{
			HashSet<String> filteredMGroupsIdList = null;
			Hashtable<String, ArrayList<ArrayList<String>>> filteredMGroupTreeList = null;
			filteredMGroupsIdList = new HashSet<String>();
			filteredMGroupTreeList = new Hashtable<String, ArrayList<ArrayList<String>>>();
			HashMap<String,Object> searchMatchedGroups = new HashMap<String,Object>();
			searchMatchedGroups.put("MATCHED_CHILDS_LIST", filteredMGroupsIdList);
			searchMatchedGroups.put("MATCHED_CHILDS_TREE_LIST", filteredMGroupTreeList);
			
			// Each matched group pulls in all its descendant groups first and then every ancestor
			// chain above it.
			for(int i=0;i<searchStrMatchedGrps.size();i++){
				String id = searchStrMatchedGrps.get(i);
				getAllChilds(id, mgroupTreeList, searchMatchedGroups);
				getAllParents(id, mgroupTreeList, searchMatchedGroups);
			}
			// Rows whose group id was not collected are removed; k-- offsets the shift caused by
			// remove so the next row is not skipped.
			for(int k=0; k< listofGroups.size(); k++)
			{
				ArrayList<String> singlerow = listofGroups.get(k);
				String tempid = singlerow.get(6);
				
				if(!filteredMGroupsIdList.contains(tempid)){
					listofGroups.remove(k);	
					k--;
				}
			}
			// The caller's childlist is cleared and refilled rather than replaced, so the
			// reference held in getMGDetails sees the filtered tree.
			mgroupTreeList.clear();
			mgroupTreeList.putAll(filteredMGroupTreeList);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Method used to find the child of Monitor Group
	 * 
	 * @param subGroupId
	 * 			- Matched Group Id
	 * @param mgroupTreeList
	 * 			- Tree Structure of Matched Groups
	 * @param searchMatchedGroups
	 * 			- Data Structure where we hold Child & its Parent details, retuned to callee
	 * @throws Exception
	 */
	
	private static void getAllChilds(String subGroupId, Hashtable<String, ArrayList<ArrayList<String>>> mgroupTreeList,
			HashMap<String,Object> searchMatchedGroups)throws Exception{
		
		// Adds the group to the set even when it has no members, then copies its full member list
		// into the filtered tree and recurses into members whose row contains "HAI", which holds
		// for sub-group rows through their type field. Example: if 10 lists [11,"Sub","HAI",...]
		// and 11 lists a Disk monitor 12, the set becomes {10, 11} and both get tree entries,
		// while 12 is not added to the set.
		HashSet<String> set = (HashSet<String>)searchMatchedGroups.get("MATCHED_CHILDS_LIST");
		Hashtable<String, ArrayList<ArrayList<String>>> filteredTreeList = (Hashtable<String, ArrayList<ArrayList<String>>>)searchMatchedGroups.get("MATCHED_CHILDS_TREE_LIST");
		
		ArrayList<ArrayList<String>> innerList = mgroupTreeList.get(subGroupId);
		set.add(subGroupId);
		if(innerList == null){
			return;
		}
		
		filteredTreeList.put(subGroupId, innerList);
		
		for(int i=0;i<innerList.size();i++){
			ArrayList<String> eachMemDetails = innerList.get(i);
			String id1 = eachMemDetails.get(0);
			if(eachMemDetails.contains("HAI")){
				set.add(id1);
				getAllChilds(id1, mgroupTreeList, searchMatchedGroups);
			}
		}
			
	}
	
	/**
	 * Method used to find top level Parent of Monitor Group
	 * 
	 * @param subGroupId
	 * 			- Matched Group Id
	 * @param mgroupTreeList
	 * 			- Tree Structure of Matched Groups
	 * @param searchMatchedGroups
	 * 			- Data Structure where we hold Child & its Parent details, retuned to callee
	 */
	private static void getAllParents(String subGroupId, Hashtable<String, ArrayList<ArrayList<String>>> mgroupTreeList,
			HashMap<String,Object> searchMatchedGroups){
		
		// Scans every group in the full tree; a group counts as a parent when any of its member
		// rows contains subGroupId as an element.
		HashSet<String> set = (HashSet<String>)searchMatchedGroups.get("MATCHED_CHILDS_LIST");
		Hashtable<String, ArrayList<ArrayList<String>>> filteredTreeList = (Hashtable<String, ArrayList<ArrayList<String>>>)searchMatchedGroups.get("MATCHED_CHILDS_TREE_LIST");
			
		Iterator<String> itr1 = mgroupTreeList.keySet().iterator();
		
		while(itr1.hasNext()){
			
			String parentGroupId = itr1.next();
			ArrayList<ArrayList<String>> subGroupDetails = mgroupTreeList.get(parentGroupId);
			if(subGroupDetails == null ||(subGroupDetails.size() == 0)){
				continue ;
			}
			boolean isSubGrpMatched = false;
			
			for(int i=0;i<subGroupDetails.size();i++){
				ArrayList<String> innerList1 = subGroupDetails.get(i);
				if(innerList1.contains(subGroupId)){
					// The parent gets only the member row leading to the matched group, unless an
					// equal row is already in its filtered list (for example when getAllChilds
					// stored its full list), so ancestors show just the path. Example: searching
					// matches 11 and 10 lists 11, so 10 is kept with only that row, and the search
					// repeats upward from 10.
					set.add(parentGroupId);
					
					ArrayList<ArrayList<String>> subGroupDetails1 = filteredTreeList.get(parentGroupId);
					if(subGroupDetails1 == null){
						subGroupDetails1 = new ArrayList<ArrayList<String>>();
						filteredTreeList.put(parentGroupId, subGroupDetails1);
					}
					if(!subGroupDetails1.contains(innerList1)){
						subGroupDetails1.add(innerList1);
					}
					isSubGrpMatched = true;
					// One matching row per parent is enough, so the loop stops at it.
					break;
				}
			}
			if(isSubGrpMatched){
				getAllParents(parentGroupId,mgroupTreeList,searchMatchedGroups);
			}
			
		}
		
	}
	
	
	
	/**
	 * Method used to get the DisplayKey For a ViewName
	 * 
	 * @param viewName
	 * 			- Name of the Dashboard view
	 * @return the display key of the view
	 */
	public static String getViewDisplayKeyForViewName(String viewName) {
		// The null check is needed because a switch on a null String throws NullPointerException;
		// null and unknown names both fall back to the summary tab key.
		if (viewName != null) {
			switch (viewName) {
			case "detailview":
				return "am.webclient.mg.detailview";
			case "flashview":
				return "am.webclient.flashview.displayname";
			case "mypageview":
				return "am.mypage.dashboards.text";
			}
		}
		return "am.webclient.dasboard.summarytab.title";
	}
	/**
	 * Function to return Monitor group details for the given list of Resource Id's
	 * 
	 * @param resIdList -Resource id List 
	 * @return the Group DisplayName and GroupId List for the Particular Resource Id's
	 */
	public static HashMap<String,List<Map<String,String>>> getMGsOfResource(Object resIdList[]) {
		
		ResultSet mgRs = null;
		PreparedStatement mgPs = null;
		List<Map<String,String>> exisitingIds = null;
		HashMap<String,List<Map<String,String>>> mgIdVsDispName = new HashMap<String,List<Map<String,String>>>();
		try{
			// Each id is rendered with String.valueOf, trimmed, parsed as a long and written back,
			// then joined by commas, so [" 5", 7L] becomes "5,7"; a non-numeric id throws
			// NumberFormatException, which is caught and leaves the map empty.
			String resList = Arrays.stream(resIdList).map(id -> String.valueOf(Long.parseLong(String.valueOf(id).trim()))).collect(Collectors.joining(","));
			// Joins on PARENTID=RESOURCEID with TYPE='HAI', so DISPLAYNAME is the parent group's
			// name and only parents that are monitor groups are returned.
			String query = "select PARENTID,CHILDID,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE PARENTID=RESOURCEID and TYPE='HAI' and CHILDID IN ("+resList+")";
			mgRs = AMConnectionPool.executeQueryStmt(query);
			Map<String,String> displayNameList = null;
			
			// The map is keyed by CHILDID, with one DISPLAYNAME/PARENTID map per parent group; a
			// resource in groups 3 and 4 yields two entries, listed in result-set order since the
			// query has no ORDER BY.
			while(mgRs.next()){
				String resourceId = mgRs.getString("CHILDID");
				
				if(mgIdVsDispName.containsKey(resourceId)){
					exisitingIds = mgIdVsDispName.get(resourceId);
					Map<String,String> tempMap = new HashMap<String,String>();
					tempMap.put("DISPLAYNAME",mgRs.getString("DISPLAYNAME"));
					tempMap.put("PARENTID",mgRs.getString("PARENTID"));
					exisitingIds.add(tempMap);
					mgIdVsDispName.put(resourceId, exisitingIds);					
				}else{
					displayNameList = new HashMap<String,String>();
					exisitingIds = new ArrayList<Map<String,String>>();						
					displayNameList.put("DISPLAYNAME", mgRs.getString("DISPLAYNAME"));
					displayNameList.put("PARENTID",mgRs.getString("PARENTID"));
					exisitingIds.add(displayNameList);
					mgIdVsDispName.put(resourceId, exisitingIds);
				}			
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Runs in finally so the result set is closed whether or not the query or the row loop
			// failed.
			AMConnectionPool.closeResultSetandPrepStmt(mgRs, mgPs);				
		}
		
		return mgIdVsDispName;
	}
}
