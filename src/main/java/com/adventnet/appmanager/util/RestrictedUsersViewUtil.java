/*
 * Keeps the table that maps restricted users to the resource IDs they may see, and decides which
 * users count as restricted. isRestrictedRole checks a user's groups and caches true answers in a
 * shared map. The owner-collecting methods walk HAI-type parent and child mapping rows up and down
 * and keep only restricted owners. insertAllResourcesOfOwner runs the union query from
 * getResourceIdentityCondn, which expands owned groups into sub-groups through getChildIDsCondn,
 * then batch-inserts the IDs and can delete stale ones. Most exceptions are printed and swallowed,
 * so callers get partial results rather than errors.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class RestrictedUsersViewUtil{
	
	public static List<String> usersToBeUpdatedInResourcesTable = Collections.synchronizedList(new ArrayList<  >());
	/**
	 * Keyed by user ID string; isRestrictedRole stores only "true" here, and any other stored
	 * value reads back as not restricted.
	 */
	public static ConcurrentHashMap<String,String> userVsIsRoleRestrictedMap = new ConcurrentHashMap<String,String>();
	
	/**
	 * Restricted means membership in OPERATOR or MANAGER, or in ADMIN or ENTERPRISEADMIN with
	 * RESTRICTEDADMIN "0". Rows come sorted by group name and the first matching row ends the
	 * scan; e.g. ADMIN with RESTRICTEDADMIN "1" plus OPERATOR skips the ADMIN row, matches
	 * OPERATOR and returns true. A null userId throws from the map lookup, and a non-numeric one
	 * throws NumberFormatException from the query build, which sits outside the try.
	 */
	public static boolean isRestrictedRole(String userId)
	{
		boolean isRestricted = false;
		ResultSet rs = null;
		if(userVsIsRoleRestrictedMap.containsKey(userId))
		{
			isRestricted = "true".equals(userVsIsRoleRestrictedMap.get(userId));
		}
		else
		{
			String qry = "select ugp.GROUPNAME, upw.RESTRICTEDADMIN from AM_UserGroupTable ugp "+
			 " left join AM_UserPasswordTable upw "+
			 " on upw.USERNAME=ugp.USERNAME  where upw.USERID="+Long.parseLong(userId)+" order by ugp.GROUPNAME";
			try{
				rs = AMConnectionPool.executeQueryStmt(qry); 
				boolean isOperator = false;
				boolean isRestrictedAdmin = false;
				while(rs.next())
				{
					String groupName = rs.getString("GROUPNAME");
					String restrictedAdmin = rs.getString("RESTRICTEDADMIN");
					if("OPERATOR".equals(groupName) || "MANAGER".equals(groupName)){
						isOperator = true;
						break;
					} else if(("ADMIN".equals(groupName) || "ENTERPRISEADMIN".equals(groupName))
							&& "0".equals(restrictedAdmin)) {
						isRestrictedAdmin = true;
						break;
					}
				}
				if(isOperator || isRestrictedAdmin)
				{
					isRestricted = true;
					// Only true results are cached; a false answer or a failed query is queried
					// again on the next call.
					userVsIsRoleRestrictedMap.put(userId, String.valueOf(isRestricted));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return isRestricted;
	}
	
	/**
	 * Relies on the table's column order being user ID then resource ID. Any failure, such as a
	 * rejected row, is only printed, so callers cannot tell whether the row was written.
	 */
	public static void insertIntoAMUserResourcesTable(Long userId, Long resourceId)
	{
		try{
			AMConnectionPool.executeUpdateStmt("insert into AM_USERRESOURCESTABLE  VALUES ("+userId+","+resourceId+")");

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Removes the resource's mapping for every user at once; a non-numeric ID fails inside the try
	 * and is only logged.
	 */
	public static void removeFromAMUserResourcesTable(String resourceId) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USERRESOURCESTABLE WHERE RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resourceId));
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			AMLog.debug("RestrictedUserviewUtil :: removeFromAMUserResourcesTable() :: Exception while removing the monitors mapping for the User. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Clears every resource row for one user, e.g. before insertAllResourcesOfOwner rebuilds them.
	 */
	public static void deleteFromAMUserResourcesTable(String userId){
	 	try
		{
			Long UserID =  AMSecurityUtil.parseLong(userId);
			String delQry = "delete from AM_USERRESOURCESTABLE where USERID="+UserID;
			AMConnectionPool.executeUpdateStmt(delQry);
	  	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Walks upward from resourceid through HAI parents and collects restricted owners into
	 * ownerlist. Every parent row is followed at each level. The walk stops when no HAI
	 * parent is found.
	 */
	public static void getParentMGsOwners(Vector<String> ownerlist, String resourceid)
	{
		
		ResultSet hasChildrenRes = null;
		
		try
		{

			// A parent with several owners yields several rows with the same PARENTID, and an
			// ownerless parent yields one row with a null OWNERID from the left join; both kinds
			// of parent are still followed.
			String qry = " select haidown.OWNERID, parchd.PARENTID from AM_PARENTCHILDMAPPER parchd "
						+ " left join AM_HOLISTICAPPLICATION_OWNERS haidown on haidown.HAID=parchd.PARENTID "
						+ " left join AM_ManagedObject amo on amo.RESOURCEID=parchd.PARENTID where amo.TYPE='HAI' and parchd.CHILDID="+Long.parseLong(resourceid);
			hasChildrenRes = AMConnectionPool.executeQueryStmt(qry);

			Vector<String> parentids = new Vector<String>();
			while(hasChildrenRes.next())
			{
				String ownerId = hasChildrenRes.getString(1);
				String parentid = hasChildrenRes.getString(2);
				// Skipping owners already listed avoids calling isRestrictedRole again for them;
				// the literal "null" check guards against a text value.
				if(ownerId!=null && !ownerId.equalsIgnoreCase("null") && !ownerlist.contains(ownerId))
				{
					if(isRestrictedRole(ownerId))
					{
						ownerlist.add(ownerId);
					}
				}
				if(!parentids.contains(parentid))
				{
					parentids.add(parentid);
				}
			}
			// The result set is released before recursing so open statements do not pile up with
			// tree depth; nulling it keeps the finally block from closing it twice.
			AMConnectionPool.closeStatement(hasChildrenRes);
			hasChildrenRes = null;
			for(String parentid : parentids)
			{
				getParentMGsOwners(ownerlist,parentid);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

		}
		finally
		{
			if(hasChildrenRes != null){
				AMConnectionPool.closeStatement(hasChildrenRes);
			}
		}
		
	}
	
	/**
	 * condn is a comma-separated list of parent IDs. Each call handles one level of HAI children
	 * and then recurses once with all of that level's child IDs. For example, "5" with children 7
	 * and 9 leads to a call with "7,9", and the walk stops at a level with no child rows.
	 */
	public static void getChildMGsOwners(Vector<String> ownerlist, String condn)
	{
		ResultSet rs = null;
		String qry = "select parchd.CHILDID, haidown.OWNERID from AM_PARENTCHILDMAPPER parchd "
					+ "left join AM_HOLISTICAPPLICATION_OWNERS haidown on haidown.HAID=parchd.CHILDID "
					+ " left join AM_ManagedObject amo on amo.RESOURCEID=parchd.CHILDID"
					+ " where  amo.TYPE = 'HAI' and parchd.PARENTID in ("+AMSecurityUtil.getLongArrayasString(condn)+")";
		try
		{
			AMLog.info("RestrictedUsersViewUtil.getChildMGsOwners : "+qry);
			rs = AMConnectionPool.executeQueryStmt(qry);
			// A child with several owners appears once per owner in this list, which only repeats
			// a value in the next IN clause.
			String childIdCondn = "";
			boolean isfirstRow = true;
			while(rs.next())
			{
				if(!isfirstRow){
					childIdCondn+=",";
				}
				childIdCondn+=rs.getString(1);
				isfirstRow = false;
				
				String ownerId = rs.getString(2);
				if(ownerId!=null && !ownerId.equalsIgnoreCase("null") && !ownerlist.contains(ownerId))
				{
					if(isRestrictedRole(ownerId))
						ownerlist.add(ownerId);
				}
			}
			if(!"".equals(childIdCondn)){
				getChildMGsOwners(ownerlist,childIdCondn);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

		}
		finally
		{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
	
	/**
	 * For each group this adds its direct restricted owners, then those of its ancestors, then
	 * those of its descendants. A null or empty array does nothing, and a failure on one ID skips
	 * only that ID.
	 */
	public static void getAllOwnersInMGTree(Vector<String> allHaidsOwners, String[] haids)
	{
		ArrayList<String> tempList = new ArrayList<String>();
		if(haids != null && haids.length > 0)
		{
			for(String haid : haids)
			{
				try
				{
					tempList = DBUtil.getRowsForSingleColumn("select OWNERID from AM_HOLISTICAPPLICATION_OWNERS "
							+ "where HAID="+Long.parseLong(haid));
					for(String owner : tempList)
					{
						if(!allHaidsOwners.contains(owner))
						{
							if(isRestrictedRole(owner))
							{
								allHaidsOwners.add(owner);
							}
						}
					}
					getParentMGsOwners(allHaidsOwners, haid);
					getChildMGsOwners(allHaidsOwners, haid);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * With isUpdate false, existing rows are neither loaded nor deleted; every found ID is just
	 * batched for insert.
	 */
	public static void insertAllResourcesOfOwner(String ownerId) {
		insertAllResourcesOfOwner(ownerId, false);
	}
	
	/**
	 * Null, empty and "-1" owner IDs are rejected up front. A non-numeric ID throws from
	 * Long.valueOf, which sits outside the try.
	 */
	public static void insertAllResourcesOfOwner(String ownerId, boolean isUpdate)
	{
		if(ownerId==null || ownerId.equals("") || ownerId.equals("-1"))
		{
			AMLog.debug("[RUU-insertllResourcesOfOwner] invalid ownerId: "+ownerId);
			return;
		}
		String qry = getResourceIdentityCondn(ownerId);
		AMLog.debug("[RUU-insertAllResourcesOfOwner]ownerId:"+ownerId+", qry: "+qry);
		Long ownId = Long.valueOf(ownerId);
		AMLog.debug("[RUU-insertAllResourcesOfOwner] ownId: "+ownId);
		PreparedStatement psToinsert = null;
		ResultSet rs = null;
		ResultSet userSet = null;
		Vector<Long> resids = new Vector<Long>();
		Vector<Long> v = new Vector<Long>();
		try{
			Vector<Long> addedResids = new Vector<Long>();
			if(isUpdate) {//on update, load the resource ids already stored for the user so only missing ones get inserted
				userSet = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_USERRESOURCESTABLE where USERID = "+ownId);
				while(userSet.next()) {
					addedResids.add(userSet.getLong("RESOURCEID"));
				}
			}
			psToinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_USERRESOURCESTABLE  VALUES (?,?)");
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				Long resId = rs.getLong(1);
				resids.add(resId);
			}
			int size = resids.size();
			// Example with isUpdate: stored {1,2,3} and query rows {2,4,4}. 2 is dropped from
			// addedResids as already stored, 4 is batched once through v, and the leftover {1,3}
			// is deleted below. remove(id) takes a Long, so it removes by value, not by index.
			for(int i=0;i<size;i++){
				Long id = resids.get(i);
				if(isUpdate && addedResids.contains(id)) {
					addedResids.remove(id);
				} else if(!v.contains(id)){// added to remove duplicates
					v.add(id);
					psToinsert.setLong(1,ownId);
					psToinsert.setLong(2,id);
					psToinsert.addBatch();
				}
			}
			if(addedResids.size() > 0) {//remove the stored resource ids that are no longer associated with the user
				try {
					AMConnectionPool.executeUpdateStmt("delete from AM_USERRESOURCESTABLE where USERID="+ownId+" and "+Constants.getCondition("RESOURCEID", addedResids));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			try {
				AMConnectionPool.closeStatement(rs);
				if(userSet!=null) {
					AMConnectionPool.closeStatement(userSet);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try{
				if(psToinsert != null){
					// The batch runs in finally, so IDs batched before an earlier exception are
					// still inserted.
					psToinsert.executeBatch();
					psToinsert.clearBatch();
					psToinsert.close();
				}
			}catch(Exception exp){
				exp.printStackTrace();
				AMLog.debug("[RUU-insertAllResourcesOfOwner] batch execution failed due to "+exp.getMessage()+" so going to insert rows individually.");
				// Fallback when the batch fails: each ID in v is inserted on its own, and each
				// failure is only printed.
				Iterator<Long> it = v.iterator();
				while(it.hasNext()){
					Long resId = it.next();
					try {
						RestrictedUsersViewUtil.insertIntoAMUserResourcesTable(ownId, resId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			
		}
	}
	
	/**
	 * Runs userMGQuery and treats its first column as group IDs. For each group it collects direct
	 * children that are HAI with AM_HOLISTICAPPLICATION.TYPE 1, then passes each child to
	 * DBUtil.getChildIDs with the same vector. The owned groups themselves are not in the result.
	 * It returns "-1" when no such child is found.
	 */
	public static String getChildIDsCondn(String userMGQuery){
		ResultSet parentIdsSet = null;
		boolean isValidIdsFound=false;
        String condn="-1";
        String tempParentId=null;
        Vector toreturn = new Vector();
        try {
            ArrayList<Long> parentIdsList=new ArrayList<Long>();
            ArrayList<Long> childIdsList=new ArrayList<Long>();
            parentIdsSet = AMConnectionPool.executeQueryStmt(userMGQuery);
            while(parentIdsSet.next()){
                parentIdsList.add(parentIdsSet.getLong(1));
            }
            if(!parentIdsList.isEmpty()){
                for(Long tempParentId1:parentIdsList){
                    tempParentId = tempParentId1.toString();
                    ResultSet hasChildrenRes=null;
                    try {
                        hasChildrenRes= AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID="+tempParentId+" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1");
                        while(hasChildrenRes.next()){
                            childIdsList.add(hasChildrenRes.getLong(1));
                        }
                    } finally {
                        AMConnectionPool.closeResultSet(hasChildrenRes);
                    }
                }
            }
            if(!childIdsList.isEmpty()){
                for(Long chResId:childIdsList){
                    if(!toreturn.contains(chResId)){
                        toreturn.add(chResId);
                    }
                    isValidIdsFound=true;
                    DBUtil.getChildIDs(toreturn,chResId.toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(parentIdsSet);
        }
        if(isValidIdsFound){
            // Vector.toString gives e.g. "[7, 9]", and trimming the brackets leaves "7, 9" for use
            // in an IN clause.
            String resStr=toreturn.toString();
            resStr = resStr.substring(1,resStr.length()-1);
            condn=resStr;
        }
        return condn;
    }
	
	
	/**
	 * Returns SQL text, not IDs, or "-1" if building it fails. The union covers non-HAI children
	 * of sub-groups, children of the user's own groups, objects of the listed types found two
	 * mapping levels below the user's groups and sub-groups, and the group IDs themselves. UNION
	 * ALL branches can repeat IDs, which insertAllResourcesOfOwner filters through v.
	 */
	public static String getResourceIdentityCondn(String ownerId)
	{
		String returnStr = "-1";
		try{
		    Long ownerID = AMSecurityUtil.parseLong(ownerId);
		    String userMGQuery = "select HAID from AM_HOLISTICAPPLICATION_OWNERS "+
		    		"inner join AM_UserPasswordTable on AM_UserPasswordTable.USERID=AM_HOLISTICAPPLICATION_OWNERS.OWNERID "+
		    		"where AM_UserPasswordTable.USERID='"+ownerID+"'";
		    String subMGs = AMSecurityUtil.getLongArrayasString(getChildIDsCondn(userMGQuery));
		    //query to get all subgroup objs
		    String subGroupQuery = "select distinct CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID in ("+subMGs+") and  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE !='HAI' UNION ALL ";
		    if("-1".equals(subMGs)){
			//owner has no subgroups, so the subgroup query is skipped
			subGroupQuery = "";
		    }
		    StringBuffer sb = new StringBuffer(subGroupQuery); 
		    //query to get all Objects
		    sb.append(" select CHILDID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable "+
			"WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID "+
			"and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID='"+ownerID+"' ");
		    //objects of the listed types mapped below the user's groups and subgroups
		    sb.append(" UNION ALL (select distinct amPC1.CHILDID from AM_PARENTCHILDMAPPER amPC1 "
				+ "join (select distinct CHILDID from AM_PARENTCHILDMAPPER ampcm join (select distinct RESOURCEID from AM_ManagedObject mob LEFT JOIN AM_HOLISTICAPPLICATION_OWNERS aho on aho.HAID=mob.RESOURCEID LEFT JOIN AM_UserPasswordTable upt on upt.USERID=aho.OWNERID where "
				+ "mob.RESOURCEID in (Select DISTINCT RESOURCEID from AM_ManagedObject where RESOURCEID in ("+subMGs+") ) or upt.USERID='"+ownerID+"') as UserAndSubgroupsHaids on UserAndSubgroupsHaids.RESOURCEID=ampcm.PARENTID) as GroupsAndObjects on GroupsAndObjects.CHILDID=amPC1.PARENTID "
				+ " join AM_ManagedObject amo on amo.RESOURCEID=amPC1.CHILDID where amo.TYPE in ('EC2Instance','HyperVVirtualMachine','RDSInstance','VirtualMachine','ISPLatency','Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','Telnet (EUM)')) "); 
		    sb.append(" UNION ("); 
		    //all HAIDs associated with the user directly and through subgroups
		    sb.append(" select  distinct RESOURCEID from AM_ManagedObject mob LEFT JOIN AM_HOLISTICAPPLICATION_OWNERS aho on aho.HAID=mob.RESOURCEID LEFT JOIN AM_UserPasswordTable upt on upt.USERID=aho.OWNERID where "
					+ " mob.RESOURCEID in ("+subMGs+") or upt.USERID='"+ownerID+"'");	    
		    sb.append(")");

		    returnStr = sb.toString();
	}
	catch(Exception e)
	{
		AMLog.debug(" Unable to form the query to get all the resourceids associated for the owner : "+ownerId);
		returnStr = "-1";
		e.printStackTrace();
	}
	    return returnStr;
	}
	
	/**
	 * Looks up the local user ID by name. An unknown name gives null, which makes Long.valueOf
	 * throw NumberFormatException; that is caught and printed.
	 */
	public static void insertIntoAMUserResourcesTableandsynchtoAAM(String userName,long resourceId){
		try{
			String localOwner=(String)DBUtil.username_userid_mapping.get(userName);
			insertIntoAMUserResourcesTable(Long.valueOf(localOwner), resourceId );

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
}
