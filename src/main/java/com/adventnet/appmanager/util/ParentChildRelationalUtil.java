/*
 * Answers parent/child questions about resources stored as PARENTID–CHILDID rows in
 * AM_PARENTCHILDMAPPER, joined with AM_ManagedObject for each resource's TYPE, by walking up to
 * ancestors or down to descendants. Most methods append into a Vector, map or list the caller
 * passes in, either recursing in Java with one query per node or level, or sending one recursive
 * common table expression whose opening keyword differs between SQL Server and the other
 * databases. Several entry points choose between the recursive-query form and the per-level Java
 * recursion from the database type or edition flags. Many walks pass only through rows whose TYPE
 * is 'HAI', while others follow every mapping row. Failures are mostly printed and swallowed,
 * leaving the output collection with whatever was read before. A few members instead insert rows
 * or build JSON trees with HTML labels for display.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ParentChildRelationalUtil provides lookups on the parent-child
 * relationships between the existing data such as groups and monitors.
 */
public class ParentChildRelationalUtil {

    /**
     * Appends the 'HAI' ancestors of resourceid to molist: each direct parent is added and then
     * climbed before the next parent, so the order is depth-first with a parent listed before its
     * own parents. No visited check is made, so an ancestor reachable along two parent paths is
     * added once per path.
     */
    public static void getParentMGs(Vector<String> molist,String resourceid){
        ResultSet hasChildrenRes = null;
        try {
            // The join with TYPE='HAI' means parents of any other type are neither listed nor
            // climbed from.
            hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID=" +AMSecurityUtil.parseLong(resourceid));
            while (hasChildrenRes.next()) {
                Long chResId = hasChildrenRes.getLong(1);
                molist.add(String.valueOf(chResId));
                // The recursive call runs while this level's result set is still open, so a chain
                // of n ancestors holds n open statements at its deepest point.
                getParentMGs(molist, String.valueOf(chResId));
            }return ;
        } catch (Exception ex) {
            // A failure is only printed; entries added before it stay in molist.
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(hasChildrenRes);
        }
    }
    /**
     * Records each 'HAI' ancestor as a key mapped to the id it was reached from, e.g. child 5
     * under 3 under 1 yields {3=5, 1=3}. When one ancestor is reached from two children, the later
     * put replaces the earlier value, so only the last path's link survives.
     */
    public static void getParentMGs(HashMap<String,String> parentChildMapping,String childId){
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID=" +AMSecurityUtil.parseLong(childId));
            while (rs.next()) {
                // The id goes through getLong and String.valueOf, so keys hold the plain decimal
                // form whatever column type the driver reports.
                String parentId = String.valueOf(rs.getLong(1));
                parentChildMapping.put(parentId, childId);
                getParentMGs(parentChildMapping,parentId);
            }return ;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }	

    /**
     * Same upward walk as the HashMap overload, but the LinkedHashMap keeps first-insertion order
     * and re-putting an existing key does not move it. Iterating the keys therefore yields the
     * first direct parent, then its ancestors, then any further parent paths;
     * getImmediateParentResourceID relies on that order.
     */
    public static void getParentMGs(LinkedHashMap<String,String> parentChildMapping,String childId){
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID=" +AMSecurityUtil.parseLong(childId));
            while (rs.next()) {
                // Unlike the HashMap overload, the key is the driver's string form of PARENTID.
                String parentId = rs.getString(1);
                parentChildMapping.put(parentId, childId);
                getParentMGs(parentChildMapping,parentId);
            }return ;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Builds, for parentId and every 'HAI' node below it, a list of its direct 'HAI' children,
     * e.g. 1 with children 2 and 3, and 2 with child 4, gives {1=[2,3], 2=[4]}. All children of
     * one level are read first, and only then does the method recurse into each of them.
     */
    public static void getChildMGs( HashMap<String,ArrayList<String>> parentChildMapping,String parentId){
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID=" +AMSecurityUtil.parseLong(parentId));
            while (rs.next()) {
                String childId = rs.getString(1);
                ArrayList<String> al = parentChildMapping.get(parentId);
                // The list is created on the first child found, which is why a node without 'HAI'
                // children never gets a key.
                if(al==null){
                    al=new ArrayList<String>();
                    parentChildMapping.put(parentId, al);
                }
                al.add(childId);
            }
            // The recursion reads the list back from the map, so ids the caller had already stored
            // under parentId, or that an earlier visit along another path appended, are recursed
            // into as well; a revisited node has its children appended a second time.
            ArrayList<String> al = parentChildMapping.get(parentId);
            if(al!=null && al.size()>0){
                for (int i = 0; i < al.size(); i++) {
                    String id = al.get(i);
                    getChildMGs(parentChildMapping,id);
                }
            }return ;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The close runs only after all nested calls have returned, since they execute inside
            // this try.
            AMConnectionPool.closeStatement(rs);
        }
    }
    /**
     * Fills parentChildList with parentId followed by every 'HAI' descendant, each id at most
     * once. The list itself serves as the visited set, so a node reachable along two paths is
     * added and expanded once; each contains call scans the whole list, so the cost grows with the
     * square of the result size. Example: empty list, 1 has children 2 and 3, and 2 also has 3,
     * gives [1,2,3] with 3 expanded once.
     */
    public static void getChildMGsWithParentId(ArrayList<String> parentChildList,String parentId){
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID=" +AMSecurityUtil.parseLong(parentId));
            // Holds only the ids first added at this level; ids already in the list are skipped so
            // they are not expanded again.
            ArrayList<String> childList = new ArrayList<String>();
            // The parent is added even when it has no 'HAI' children; if the query above throws,
            // it is not added.
            if(!parentChildList.contains(parentId)){
                parentChildList.add(parentId);
            }
            while (rs.next()) {
                String childId = rs.getString(1);
                if(!parentChildList.contains(childId)){
                    parentChildList.add(childId);
                    childList.add(childId);
                }
            }
            if(childList!=null && childList.size()>0){
                for (int i = 0; i < childList.size(); i++) {
                    String id = childList.get(i);
                    getChildMGsWithParentId(parentChildList,id);
                }
            }return ;                
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    /**
     * Function to get the child resources for the given set of parent resources.
     * @param resids Contains the parent resource IDs. After settting the child resource IDs this list contains the parent and child resource IDs
     */
    public static void getChildwithParentMonitors(Vector resids) {
        ResultSet rs = null;
        try {
            // Every element must be a String holding a long: a ClassCastException or
            // NumberFormatException here is caught below before any query runs, leaving resids
            // unchanged.
            for(int i=0;i<resids.size();i++){
                Long.parseLong((String)resids.get(i));
            }
            // Only direct children are fetched, of any type, and they are appended to the same
            // vector that supplied the parent ids, so afterwards it holds the parents followed by
            // their children, with no duplicate check.
            rs = AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("PARENTID", resids));
            while (rs.next()) {
                resids.add( AMSecurityUtil.parseLongtoStr(rs.getString("CHILDID")));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }finally{
            // rs stays null when validation or the query failed, and then nothing is closed.
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    /**
     * Function to get all the nested child resources for the given parent resource.
     * @param resids After settting the child resource IDs this list contains the nested child resource IDs of the parent
     */
    public static void getAllChildwithParentMonitors(Vector<String> resids,String parentId) {
        // Null or blank parentId returns at once. The single recursive query returns descendants
        // at every depth and of every type, since neither the anchor nor the recursive member
        // filters on TYPE.
        if((parentId == null) || ("".equals(parentId.trim()))){
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps=null;
        StringBuilder query = new StringBuilder();
        if(DBQueryUtil.isMssql()){
			// Sql Server specific query with WITH clause for CTE
			query.append("WITH RecursiveChildMonitors(CHILDID) AS ");
		}else{
			// Other databases need the RECURSIVE clause for CTE
			query.append("WITH RECURSIVE RecursiveChildMonitors(CHILDID) AS ");
		}
        query.append("(");
        query.append(" SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ?");
		// UNION ALL keeps repeated rows, so a node reachable along two parent paths comes back
		// twice; the contains check below drops the repeat, along with ids the caller had already
		// put in resids.
		query.append("    UNION ALL"); // Recursive member
		query.append("    SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm INNER JOIN RecursiveChildMonitors rcm ON pcm.PARENTID = rcm.CHILDID");
		query.append(")");

        query.append("SELECT CHILDID FROM RecursiveChildMonitors");
        String resId=null;
        try {
            Long validatedParentId = AMSecurityUtil.parseLong(parentId, false);
            if(validatedParentId == null) { //not a proper Long value
                return;
            }
            ps=AMConnectionPool.getPreparedStatement(query.toString());
            // The id is bound as a parameter rather than concatenated into the text.
            ps.setLong(1, validatedParentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resId = rs.getString("CHILDID");
                if(resId != null && !resids.contains(resId)){
                    resids.add(resId);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

	/**
	 * @param parentIds List of parent resource IDs to fetch their all children(nested)
	 * @return HashMap of parentId and its childIds in comma separated values
	 */
    public static HashMap<String, String> getAllChildwithParentMonitors(List<String> parentIds) {
        HashMap<String, String> parentChildMap = new HashMap<>();
        // A null or empty list returns the empty map without touching the database. Example: [1,7]
        // where 1 holds 2, 2 holds 3 and 7 is childless gives {"1"="2,3"}; a parent without
        // descendants gets no key.
        if (parentIds == null || parentIds.size() == 0) {
            return parentChildMap;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        StringBuilder query = new StringBuilder();
        if (DBQueryUtil.isMssql()) {
            // Sql Server specific query with WITH clause for CTE
            query.append("WITH RecursiveChildMonitors(PARENTID, CHILDID) AS ");
        } else {
            // Other databases need the RECURSIVE clause for CTE
            query.append("WITH RECURSIVE RecursiveChildMonitors(PARENTID, CHILDID) AS ");
        }
        
        query.append("(");
        // getInPreparedStmt is given the list size, and the binding loop below must set exactly
        // that many parameters in the same order.
        query.append(" SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID ").append(DBQueryUtil.getInPreparedStmt(parentIds.size()));
        query.append("    UNION ALL"); // Recursive member
        // The recursive member copies rcm.PARENTID forward, so every descendant row stays tagged
        // with the starting parent it came from rather than its direct parent.
        query.append("    SELECT rcm.PARENTID, pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm INNER JOIN RecursiveChildMonitors rcm ON pcm.PARENTID = rcm.CHILDID");
        query.append(")");

        query.append(" SELECT PARENTID, CHILDID FROM RecursiveChildMonitors ORDER BY PARENTID");
        String childId = null;
        String parentId = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i = 0; i < parentIds.size(); i++) {
                // A non-numeric id throws NumberFormatException here; it is caught below and the
                // map comes back empty because no row has been read yet.
                ps.setLong(i+1, Long.parseLong(parentIds.get(i)));
            }            
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                parentId = rs.getString("PARENTID");
                childId = rs.getString("CHILDID");
                if (childId == null) {
                    continue;
                }
                // The order of children within one string follows the order the database returns
                // them. A child reached along two paths appears twice in its string, and when one
                // given parent lies below another, its subtree is listed under both keys.
                String existingChildren = parentChildMap.get(parentId);
                if (existingChildren == null || existingChildren.length() == 0) {
                    parentChildMap.put(parentId, childId);
                } else {
                    parentChildMap.put(parentId, existingChildren+","+childId);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("Error in getAllChildwithParentMonitors: "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return parentChildMap;
    }
   
    /**
     * Function to get the parent resources for the given set of child resources.
     * @param molist Contains the parent resource IDs. After settting the parent resource IDs this list contains the parent resource IDs
     */
    public static void getAllParentIds(Vector<String> molist,String resourceid){
        getAllParentIds(molist, resourceid, true);
    }
    
    /**
     * Collects ancestors of every type (the join only requires the parent to exist in
     * AM_ManagedObject), each at most once, since molist doubles as the visited set. With
     * includeancestor false only the direct parents are added. An id the caller already placed in
     * molist is neither re-added nor climbed from.
     */
    public static void getAllParentIds(Vector<String> molist,String resourceid, boolean includeancestor){
        ResultSet hasChildrenRes = null;
        try {
            hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=" +AMSecurityUtil.parseLong(resourceid));
            while (hasChildrenRes.next()) {
                String chResId = AMSecurityUtil.parseLongtoStr(hasChildrenRes.getString(1));
                if (!molist.contains(chResId)) {
                    molist.add(chResId);
                    if(includeancestor){
                        getAllParentIds(molist, chResId,includeancestor);
                    }}
                }
            }catch(Exception ex){
            ex.printStackTrace();
        } finally {
            if(hasChildrenRes != null){
                AMConnectionPool.closeStatement(hasChildrenRes);
            }
        }
    }
    public static void getAllParentIdsWithoutDiscoveryMG(Vector<String> molist,String resourceid, boolean includeancestor,int recursiveCount){
        ResultSet hasChildrenRes = null;
        try {
            // Returns without querying once recursiveCount exceeds 10.
            if(recursiveCount>10){
                return ;
            }
            // Only parents whose TYPE is not 'HAI' are added and climbed from.
            hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.Type!='HAI' and AM_PARENTCHILDMAPPER.CHILDID=" +AMSecurityUtil.parseLong(resourceid));
            while (hasChildrenRes.next()) {
                String chResId = hasChildrenRes.getString(1);
                if (!molist.contains(chResId)) {
                    molist.add(chResId);
                    // When a parent is in AMCacheHandler.dataCollectionResourceId or
                    // DBUtil.isSuppressAlerts reports true for it, it stays in molist but the
                    // whole call returns at once, so neither its ancestors nor the remaining
                    // parents in this result set are visited; the finally block still closes the
                    // result set.
                    if(AMCacheHandler.dataCollectionResourceId.contains(chResId) || DBUtil.isSuppressAlerts(chResId)){
                        return;
                    }
                    if(includeancestor){
                        getAllParentIdsWithoutDiscoveryMG(molist, chResId,includeancestor,recursiveCount++);
                    }}
            } }catch(Exception ex){
                ex.printStackTrace();
            } finally {
                if(hasChildrenRes != null){
                    AMConnectionPool.closeResultSet(hasChildrenRes);
                }
            }
    }
    
    /**
     * Reports whether at least one mapping row links exactly this parent to this child; a failed
     * query also yields false.
     */
    public static boolean checkParentVsChildExists(int parentID, int childID) {
        ResultSet rs = null;
        boolean isExists=false;
        try {
            String q = "select * from AM_PARENTCHILDMAPPER where PARENTID="+parentID+ " and CHILDID="+childID;
            rs = AMConnectionPool.executeQueryStmt(q);
            if(rs.next()) {
                isExists=true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isExists;
    }
	/**
	 * Function to get the parent resources for the given set of child resources.
	 *
	 * @param haids
	 *            Contains List of child gids
	 * @param subGroupLevels
	 *            Contains the number and sublevels to which we have to go to
	 *            get the parents
	 * @return Hashtable of child MG ids and their parent MG ids
	 */
    public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(ArrayList<String> haids, int subGroupLevels) {
        try {
            // Joins the ids with commas, e.g. ["4","9"] becomes "4,9", and hands the string to the
            // String overload. Null comes back only when something here throws, such as for a null
            // list; an empty list passes an empty string on.
            String haidsasString = "";
            for (int i = 0; i < haids.size(); i++) {
                if (i == 0) {
                    haidsasString = haidsasString + AMSecurityUtil.parseLong(haids.get(i));
                } else {
                    haidsasString = haidsasString + "," + AMSecurityUtil.parseLong(haids.get(i));
                }
            }
            return getAllParentMGforChildMG(haidsasString, subGroupLevels);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public static Hashtable<String,ArrayList<String>> getAllChildForParentMGAndChildMG(String parentId) {
    	// Maps each id in the subtree of parentId to its direct children, down to
    	// DBUtil.subGroupLevels levels below parentId and with no TYPE filter; ids without
    	// children are left out.
    	Hashtable<String,ArrayList<String>> toRet = new Hashtable<String, ArrayList<String>>();
    	int subGroupLevels = DBUtil.subGroupLevels;
    	ResultSet rs = null;
        String levelQueryStr = "";
        String joinQueryStr = "";
        // T1 sits in the base SELECT, so the extra self-joins start at T2. With subGroupLevels 3
        // the columns are PARENTID, LEVEL1, LEVEL2, LEVEL3, with T2 joined on T1.CHILDID and T3 on
        // T2.CHILDID; each result row is one downward path, padded with nulls where it ends early.
        for (int i = 2; i <= subGroupLevels; i++) {
            levelQueryStr = levelQueryStr + ", T" + i + ".CHILDID AS LEVEL" + i;
            joinQueryStr = joinQueryStr + " LEFT JOIN AM_PARENTCHILDMAPPER AS T" + i + " ON T" + i + ".PARENTID = T" + (i - 1) + ".CHILDID";
        }
        String query = "SELECT T1.PARENTID,T1.CHILDID AS LEVEL1" + levelQueryStr + " FROM AM_PARENTCHILDMAPPER AS T1 " + joinQueryStr + " WHERE T1.PARENTID IN (" + AMSecurityUtil.parseLong(parentId) + ")";
        AMLog.debug("QUERY IS : "+query);
        // Rows are copied into a DefaultTableModel so the passes below can read cells by row and
        // column after the result set is closed.
        DefaultTableModel tableModel = new DefaultTableModel();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = rs.getMetaData();
            int columnCount = metadata.getColumnCount();
            while (rs.next()) {
                String[] columns = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    columns[i] = rs.getString(i + 1);
                    tableModel.addColumn(columns[i]);
                }
                tableModel.addRow(columns);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
            	AMConnectionPool.closeStatement(rs);
            }
        }
        
        int rowCount = tableModel.getRowCount();
        int columnCount = tableModel.getColumnCount();
        // First pass: every distinct non-null id in any column gets an empty child list.
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                String value = (String) tableModel.getValueAt(row, col);
                if (value != null && !toRet.contains(value)) {
                	toRet.put(value, new ArrayList<String>());
                }
            }
        }
        // Second pass links each non-null cell to the cell on its left. In a chain of LEFT JOINs a
        // level is non-null only when the level before it matched, so the left cell is non-null
        // and already has a list. Example: row (1,2,5,null) adds 2 under 1 and 5 under 2.
        for (int col = 1; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                String previousValue = (String) tableModel.getValueAt(row, col - 1);
                String value = (String) tableModel.getValueAt(row, col);
                if (value != null) {
                	ArrayList<String> list = toRet.get(previousValue);
                	if (!list.contains(value)) {
                	    list.add(value);
                	}
                }
            }
        }
        // Ids whose list stayed empty, the leaves and the nodes at the deepest fetched level, are
        // removed so only ids with at least one child remain.
        Enumeration<String> enu = toRet.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement();
            ArrayList list = toRet.get(key);
            if (list.isEmpty()) {
            	toRet.remove(key);
            }
        }
        return toRet;
    }
    
	/**
	 * Function to get the parent resources for the given set of child resources.
	 *
	 * @param haids
	 *            Contains list of ids in comma separated.
	 * @param subGroupLevels
	 *            Contains the number and sublevels from which we have to get parent
	 *            MGs
	 * @return Hashtable of MG based on its subgroups
	 */
    public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(String haids, int subGroupLevels) {
        System.getProperty("webnms.rootdir");
        ResultSet rs = null; 
        PreparedStatement prepStmt = null;
        // Maps each given child id to its chain of ancestors, topmost first and direct parent
        // last, read from one self-join of AM_PARENTCHILDMAPPER that climbs a fixed number of
        // levels with no TYPE filter.
        Hashtable<String, ArrayList<String>> v = new Hashtable<String, ArrayList<String>>();
        try {
        	haids = AMSecurityUtil.getLongArrayasString(haids);
            String[] haidsArray = haids.split(",");
            // The base query climbs seven levels, lev1 to lev7; t1 is matched on CHILDID, so a
            // child id with no mapping row produces no row and no key.
            String querysubgroup = "SELECT t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5, t6.PARENTID as lev6, t7.PARENTID as lev7 FROM AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID WHERE t1.CHILDID"+DBQueryUtil.getInPreparedStmt(haidsArray.length);
            // Above 6 the query is rebuilt with extra joins t8 up to t(subGroupLevels+1), e.g.
            // subGroupLevels 9 adds t8, t9 and t10 for ten parent columns; at 6 or below the
            // seven-level form is kept, so at least seven levels are climbed.
            if (subGroupLevels > 6) {
                String applev = "";
                String appjoint = "";
                for (int i = 8; i <= subGroupLevels + 1; i++) {
                    applev = applev + ", t" + i + ".PARENTID as lev" + i;
                    appjoint = appjoint + " LEFT JOIN AM_PARENTCHILDMAPPER AS t" + i + " ON t" + i + ".CHILDID = t" + (i - 1) + ".PARENTID";
                }
                querysubgroup = "SELECT  t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5,t6.PARENTID as lev6, t7.PARENTID as lev7 " + applev + " FROM AM_PARENTCHILDMAPPER AS t1 LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID " + appjoint + " WHERE t1.CHILDID"+DBQueryUtil.getInPreparedStmt(haidsArray.length);;
            }
            AMLog.debug("The querysubgroup finally ===>" + querysubgroup);
            {
                {
                    try {
                        prepStmt = AMConnectionPool.getPreparedStatement(querysubgroup);
                        for(int i=0;i<haidsArray.length;i++){
                            // One parameter is bound per id, matching the placeholder count taken
                            // from haidsArray.length.
                            prepStmt.setLong(i+1, AMSecurityUtil.parseLong(haidsArray[i]));
                        }
                        rs = AMConnectionPool.executeQuery(prepStmt);
                        ResultSetMetaData metadata = rs.getMetaData();
                        int columncount = metadata.getColumnCount();
                        while (rs.next()) {
                            ArrayList<String> v1 = new ArrayList<String>();
                            // Reading from the last column down to column 2 skips the trailing
                            // nulls of short chains and puts the topmost ancestor first: row
                            // (9,4,2,null,...) gives "9" = [2,4]. A child with several parents
                            // yields several rows, and the put for a later row replaces the
                            // earlier list.
                            for (int i = columncount; i >= 2; i--) {
                                if (rs.getString(i) != null) {
                                    v1.add(String.valueOf(rs.getLong(i)));
                                }
                            }
                            if (v1.size() > 0) {
                                v.put(String.valueOf(rs.getLong(1)), v1);
                            }
                        }
                        // Returning inside the try still runs the finally, so the statement is
                        // closed before the caller gets the map; the return further down is
                        // reached only after an exception, with whatever was collected.
                        return v;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
    
    /**
     * Function to get all the child resources for the given parent resource.
     * @param resIdVector After settting the all the child resource IDs this list contains the child resource IDs
     */
    public static void getAllChildMOs(Vector<String> resIdVector,String resourceid) {
        // The recursive-query version runs unless Constants.isIt360 is set or the database is
        // MySQL, in which case the per-node Java recursion runs.
        if (!Constants.isIt360 && !DBQueryUtil.isMysql()) {
            getAllChildMOs_2(resIdVector, resourceid);
        } else {
            getAllChildMOs_1(resIdVector, resourceid);
        }
    }
    
    /**
     * Appends descendants depth-first in preorder, one query per visited node. Every returned
     * child is recursed into whatever its type, so a leaf costs one empty query; no duplicate
     * check is made.
     */
    private static void getAllChildMOs_1(Vector<String> resIdVector, String resourceid){
        ResultSet hasChildrenRes = null;
        List<String> childIds = new ArrayList<String>();
        try {
            String query = "select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER " +
                    " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
                    "left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID " +
                    " where AM_PARENTCHILDMAPPER.PARENTID=" + AMSecurityUtil.parseLong(resourceid) +
                    " and AM_ManagedObject.TYPE in ('Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','Telnet (EUM)','ISPLatency','HAI')";
            // With Constants.isIt360 the fixed type list is replaced by an APP_TYPE condition on
            // AM_HOLISTICAPPLICATION_EXT.
            if (Constants.isIt360) {
                query = "select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER " +
                        " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
                        "left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID " +
                        " where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and AM_PARENTCHILDMAPPER.PARENTID in (" + AMSecurityUtil.parseLong(resourceid) + ")";
            }
            hasChildrenRes = AMConnectionPool.executeQueryStmt(query);
            while (hasChildrenRes.next()) {
                // Child ids are copied into a local list so the result set is closed before
                // recursing, keeping one statement open at a time.
                childIds.add(String.valueOf(hasChildrenRes.getLong(1)));
            }
        } catch (Exception ex) {
            // On failure a page path is passed to EnterpriseUtil.sendError; ids read before the
            // failure are still recursed into below.
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(hasChildrenRes);
        }
        for (String chResId : childIds) {
            resIdVector.add(chResId);
            getAllChildMOs_1(resIdVector, chResId);
        }
    }

    private static void getAllChildMOs_2(Vector<String> resIdVector,String resourceid) {
		ResultSet rs = null;
		try {
			// Implemented query using recursive CTEs where able to pass parent resourceid
			// as an argument and get all nested children
			StringBuilder builder = new StringBuilder();
			// The anchor row is the parent itself, present only when it is 'HAI' and has at least
			// one mapping row; the recursive member descends only from rows whose TYPE is 'HAI',
			// so children of monitors are not visited.
			if(DBQueryUtil.isMssql()){
				// Sql Server specific query with WITH clause for CTE
				builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
			}else{
				// Other databases need the RECURSIVE clause for CTE
				builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
			}
			builder.append("(");
			builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(AMSecurityUtil.parseLong(resourceid));
			builder.append(" UNION ALL "); // Recursive member
			builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
			builder.append(")");
			// The outer select keeps the fixed type list and drops the parent itself; DISTINCT
			// removes repeats within the result, but ids already in resIdVector are not checked.
			builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE IN ('Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','Telnet (EUM)','ISPLatency','HAI') AND RESOURCEID!=").append(AMSecurityUtil.parseLong(resourceid));

			StartUtil.printStr("ParentChildRelationalUtil.getAllChildMOs_2():CTE query to get child resources::::" + builder);

			rs = AMConnectionPool.executeQueryStmt(builder.toString());
			while (rs.next()) {
				resIdVector.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
    
	/**
	 * With these defaults only non-'HAI' descendants are returned and failures are swallowed.
	 */
	public static void getAllChildMapper(Vector<String> resids,String resourceid) {
        getAllChildMapper(resids,resourceid, false);
    }

    /**
     * Keeps monitors and swallows errors; includeSubGroup decides whether 'HAI' descendants are
     * listed as well.
     */
    public static void getAllChildMapper(Vector<String> resids,String resourceid, boolean includeSubGroup) {
        getAllChildMapper(resids,resourceid, includeSubGroup, true);
    }

    public static void getAllChildMapper(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors) {
    	getAllChildMapper(resids,resourceid, includeSubGroup, includeMonitors, false);
    }

    /**
     * This method is used to get all the child resource ids for a given parent
     * resource id.
     * For RHEV hosts and OracleVM servers, the resource ids of their virtual
     * machines are added as well.
     * @param resids the vector to obtain all the child resource ids
     * @param resourceid comma-separated parent resource ids
     * @param includeSubGroup true for getting resource ids of sub-groups
     * @param includeMonitors true for getting resource ids of monitors
     * @param throwExceptionOnError true to rethrow a failure as RuntimeException
     */
    public static void getAllChildMapper(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors, boolean throwExceptionOnError) {
        
        ResultSet rs = null;
        ResultSet childSet = null;
        
         // The recursive query runs on SQL Server and PostgreSQL; every other database goes
         // through getAllChildMapper_1, which recurses with one query per group.
         if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) { 
            try {
                // Implemented query using recursive CTEs where able to pass parent resourceid
                // and get all nested children
                StringBuilder builder = new StringBuilder();
                if(DBQueryUtil.isMssql()){
                        // Sql Server specific query with WITH clause for CTE
                        builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
                }else{
                        // PostgreSQL needs the RECURSIVE clause for CTE
                        builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
                }
                builder.append("(");
                // resourceid may hold several comma-separated ids; each that is 'HAI' and has a
                // mapping row becomes an anchor.
                builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID IN (").append(AMSecurityUtil.getLongArrayasString(resourceid)).append(")");
                builder.append(" UNION ALL "); // Recursive member
                // Children of the listed types are dropped in the recursive member itself, so they
                // are neither returned nor descended into.
                builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID AND childmo.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume') INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
                builder.append(")");
                String resId = AMSecurityUtil.getLongArrayasString(resourceid);
                // The two flags choose the outer filter, e.g. includeSubGroup true with
                // includeMonitors false keeps only TYPE 'HAI' descendants. The starting ids
                // themselves are excluded, and with both flags false the method returns before any
                // query.
                if (includeSubGroup && includeMonitors) {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID NOT IN (").append(resId).append(")");
                } else if (includeMonitors) {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE!='HAI' AND RESOURCEID NOT IN (").append(resId).append(")");
                } else if (includeSubGroup) {
                    builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE='HAI' AND RESOURCEID NOT IN (").append(resId).append(")");
                } else {
                    return;
                }
                
                StartUtil.printStr("ParentChildRelationalUtil.getAllChildMapper():CTE query to get child resources::::" + builder);

                rs = AMConnectionPool.executeQueryStmt(builder.toString());
                long resourceidLong = 0l;
                while (rs.next()) {
                    resourceidLong = rs.getLong("RESOURCEID");
                    resids.add(String.valueOf(resourceidLong));
                    // The recursion stops at non-'HAI' rows, so virtual machines under a RHEV Host
                    // or OracleVM Server are reached only through this extra query per hypervisor.
                    // Nothing here checks resids for ids already present.
                    if ("RHEV Host".equals(rs.getString("TYPE"))) {
                        addVMsIDintoList(Long.parseLong(rs.getString("RESOURCEID")), resids, "RHEV Host");
                    } else if ("OracleVM Server".equals(rs.getString("TYPE"))) {
                        addVMsIDintoList(Long.parseLong(rs.getString("RESOURCEID")), resids, "OracleVM Server");
                    }
                                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // With throwExceptionOnError the failure is rethrown wrapped in a
                // RuntimeException, after the finally block has closed the result set; otherwise
                // resids keeps the partial result.
                if (throwExceptionOnError) {
                    throw new RuntimeException("Exception while fetching child Ids for resourceid '" + resourceid + "'", ex);
                }
            } finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closeStatement(childSet);
            }
        } else {
            getAllChildMapper_1(resids, resourceid, includeSubGroup, includeMonitors, throwExceptionOnError);
        }
    
    }
    
    public static void getAllChildMapper(Vector<String> resids, List<Long> groupResourceids) {
        // Splits the ids into slices of 2000, e.g. 4500 ids run as 0-2000, 2000-4000 and
        // 4000-4500, each slice becoming one processBatch call. subList returns a view, so the
        // source list must not change structurally during the loop. A group lying under a group of
        // another slice has its monitors added by both calls.
        int batchSize = 2000;
        for (int i = 0; i < groupResourceids.size(); i += batchSize) {
            int end = Math.min(i + batchSize, groupResourceids.size());
            List<Long> batch = groupResourceids.subList(i, end);
            processBatch(resids, batch);
        }
    }
    
    public static void processBatch(Vector<String> resids, List<Long> groupResourceids) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        // Returns the non-'HAI' descendants of the given groups, excluding the groups themselves,
        // with every id bound as a parameter; no per-level fallback is chosen here for any
        // database.
        try {
            // Implemented query using recursive CTEs where able to pass parent resourceid
            // and get all nested children
            StringBuilder builder = new StringBuilder();
            if(DBQueryUtil.isMssql()){
                    // Sql Server specific query with WITH clause for CTE
                    builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }else{
                    // Other databases need the RECURSIVE clause for CTE
                    builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }
            builder.append("(");
            builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID ").append(DBQueryUtil.getInPreparedStmt(groupResourceids.size()));
            builder.append(" UNION ALL "); // Recursive member
            builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID AND childmo.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume') INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
            builder.append(")");
            builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE TYPE!='HAI' AND RESOURCEID NOT ").append(DBQueryUtil.getInPreparedStmt(groupResourceids.size()));

            StartUtil.printStr("ParentChildRelationalUtil.getAllChildMapper():CTE query to get child resources::::" + builder);

            ps = AMConnectionPool.getPreparedStatement(builder.toString());
            // The list is bound twice in the same order: parameters 1..n fill the anchor's IN list
            // and n+1..2n the outer NOT IN list, matching the order of the two placeholder groups
            // in the text; a slice of 2000 binds 4000 parameters.
            int index = 1;
            for (Long rid : groupResourceids) {
                ps.setLong(index++, rid);
            }
            for (Long rid : groupResourceids) {
                ps.setLong(index++, rid);
            }
            rs = AMConnectionPool.executeQuery(ps);
            long resourceidLong = 0l;
            while (rs.next()) {
                resourceidLong = rs.getLong("RESOURCEID");
                resids.add(String.valueOf(resourceidLong));
                // Hypervisor rows pull in their virtual machines, as in getAllChildMapper.
                if ("RHEV Host".equals(rs.getString("TYPE"))) {
                    addVMsIDintoList(Long.parseLong(rs.getString("RESOURCEID")), resids, "RHEV Host");
                } else if ("OracleVM Server".equals(rs.getString("TYPE"))) {
                    addVMsIDintoList(Long.parseLong(rs.getString("RESOURCEID")), resids, "OracleVM Server");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static void getAllChildMapper_1(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors) {
        // Recursive calls from the five-argument overload come through here, so only the top-level
        // call can rethrow.
        getAllChildMapper_1(resids, resourceid, includeSubGroup, includeMonitors, false);
    }

    public static void getAllChildMapper_1(Vector<String> resids,String resourceid, boolean includeSubGroup, boolean includeMonitors, boolean throwExceptionOnError){
        ResultSet rs=null;
        ResultSet childSet = null;
        List<String> subgroupIds = new ArrayList<String>();
        try{
            // One level per query: 'HAI' children are queued for recursion whatever the flags and
            // listed only with includeSubGroup, while other children are listed only with
            // includeMonitors. resourceid must be a single numeric id here; a comma-separated
            // value makes Long.parseLong throw and is handled by the catch.
            PreparedStatement ps=AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER "+
                                                                       " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=?");
            ps.setLong(1, Long.parseLong(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            String rid;

            while(rs.next()){           
                String type = rs.getString("TYPE");
                rid=String.valueOf(rs.getLong("CHILDID"));
                if(type.equals("HAI")){
                    subgroupIds.add(rid);
                    if(includeSubGroup){
                        resids.add(rid);
                    }
                }else if(includeMonitors){
                    // Monitors are checked against resids before adding, but subgroup ids are not.
                    if(!resids.contains(rid)) {
                    resids.add(rid);
                    if ("RHEV Host".equals(rs.getString("TYPE"))) {
                        addVMsIDintoList(Long.parseLong(rid), resids, "RHEV Host");
                            } else if ("OracleVM Server".equals(rs.getString("TYPE"))) {
                        addVMsIDintoList(Long.parseLong(rid), resids, "OracleVM Server");
                            }
                        }
                    }
                }
        }catch (Exception ex){
            ex.printStackTrace();
            if (throwExceptionOnError) {
                throw new RuntimeException("Exception while fetching child Ids for resourceid '" + resourceid + "'", ex);
            }
        }
        finally{
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closeStatement(childSet);
        }        
        // Recursion runs after the result set is closed; subgroup ids found before a failure are
        // still visited.
        for(String haid:subgroupIds){
            getAllChildMapper_1(resids, haid, includeSubGroup, includeMonitors);
        }
    }

    public static void getUncategorizedMonitors(Vector<String> resids) {        
        ResultSet rs=null;
        try {            
            // Collects monitors of the configured resource types that no mapping row names as a
            // child: the LEFT OUTER JOIN with CHILDID IS NULL keeps only such objects.
            String types = Constants.resourceTypes;
            // With Constants.sqlManager set the list is narrowed to one type; either value must
            // already be a parenthesized list, since it is appended directly after "in".
            if(Constants.sqlManager){
                types = "('MSSQL-DB-server')";
            }
            // Ids from Constants.getEUMChildString are excluded even when they have no parent.
            String eumChildListCond = " mo.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
            String query = "SELECT mo.RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mr on mo.TYPE=mr.RESOURCETYPE left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=mo.RESOURCEID where mr.RESOURCETYPE in "+types+" and"+eumChildListCond+" and AM_PARENTCHILDMAPPER.CHILDID is null";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                resids.add( String.valueOf(rs.getLong("RESOURCEID")));
            }            
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Errors while closing are ignored.
            try {
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }catch (Exception ee) {
               
            }
        }

    }

    public static void getAllSubMG(Vector<String> resids,String resourceid){
        ResultSet rs = null;
        List<String> subgroupIds = new ArrayList<String>();
        // Appends every 'HAI' descendant of the given comma-separated ids, depth-first with one
        // query per node and no duplicate check; each id is trimmed before parsing, and a
        // non-numeric one makes the whole level fail through the catch.
        String[] resourceIds = resourceid.split(",");
        PreparedStatement ps = null;
        try{
            ps=AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER "+
                                                                       " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.PARENTID "+DBQueryUtil.getInPreparedStmt(resourceIds.length));
            for(int i=0;i<resourceIds.length;i++){
                ps.setLong(i+1, Long.parseLong(resourceIds[i].trim()));
            }
            rs = AMConnectionPool.executeQuery(ps);
            String rid;

            while(rs.next()){           
                rs.getString("TYPE");
                rid=rs.getString("CHILDID");
                subgroupIds.add(rid);
                resids.add(rid);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }        
        // The recursion runs after the statement is closed, so one statement is open at a time.
        for(String haid:subgroupIds){
            getAllSubMG(resids, haid);
        }
    }
    
    public static void getMonitorbyTypeinAllSubGroup(String haid,HashSet<String> monitors,ArrayList<String> montypes){
        ResultSet rs=null;
        try {            
            // Get Monitors directly under this Group based on the Monitor Types
            getMonbyTypeinMG(haid,monitors,montypes);
            Vector<String> subgrps = new Vector<String>();
            // Get all nested SubGroups under this Group.
            getAllSubMG(subgrps, haid);
            // For each SubGroup the monitors are fetched
            Iterator<String> mongrplst = subgrps.iterator();
            while(mongrplst.hasNext()){
                String subhaid = mongrplst.next();
                getMonbyTypeinMG(subhaid,monitors,montypes);
            }                
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    public static void getMonbyTypeinMG(String haid,HashSet<String> monitors,ArrayList<String> montypes){
        ResultSet rs=null;
        try {
            // Adds direct children of haid whose TYPE matches montypes, or all non-'HAI' children
            // when montypes is null.
            String qry = "select CHILDID from AM_PARENTCHILDMAPPER ap inner join AM_ManagedObject am on ap.CHILDID=am.RESOURCEID where ap.PARENTID="+AMSecurityUtil.parseLong(haid);
            if(montypes!=null){
                Iterator<String> montypeitr = montypes.iterator();
                StringBuilder montypesbuf = new StringBuilder();
                String indmontype = "";
                while(montypeitr.hasNext()){
                    // Each entry passes through AMSecurityUtil.matchResourceTypeNamePattern before
                    // being quoted into the IN list.
                    indmontype = AMSecurityUtil.matchResourceTypeNamePattern(montypeitr.next());
                    montypesbuf.append("'"+indmontype+"',");
                }
                // The substring drops the trailing comma; with an empty montypes list the buffer
                // is empty, the substring call throws, and the catch leaves monitors unchanged.
                qry = qry + " and am.TYPE in ("+montypesbuf.substring(0,montypesbuf.length()-1)+")";
            }else{
                qry = qry + " and am.TYPE <> 'HAI'";
            }
            rs=AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()){
                monitors.add(rs.getString("CHILDID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

        /**
     * This method is used to check whether the given resource is a Holistic
     * Application or not.
     *
     * @param id the resource ID of the resource.
     * @return true if the resource is a holistic application.
     */
    public static boolean isHAI(String id) {
    	// Try cache first
    	MOCacheProvider cache = MOCacheProvider.getInstance();
    	// Returns whether the cache holds a group for the id; if the cache is not initialized, or
    	// the lookup throws, the database is queried instead.
    	if (cache.isInitialized()) {
    		try {
    			return cache.getGroup(AMSecurityUtil.parseLong(id)) != null;
    		} catch (Exception e) {
    			AMLog.debug("ParentChildRelationalUtil :: isHAI() :: Cache lookup failed, falling back to DB: " + e.getMessage());
    		}
    	}

        boolean isMG = false;
        ResultSet rs=null;
        try {
            // True when AM_ManagedObject has a row of TYPE 'HAI' with this id; a failed query
            // yields false.
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='HAI' and resourceid="+AMSecurityUtil.parseLong(id));
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return isMG;
    }
	
    public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule) {
        // Only resourceid is passed on, with subgroups included and monitors excluded, so toreturn
        // receives the nested 'HAI' descendant ids.
        getAllChildMapper(toreturn, resourceid, true, false);
    }

    public static Vector getResourceGroupOfChildMonitors(Vector subGroupsResId, String parentMonitorGroupId) {
        // Returns the distinct RESOURCEGROUP values found under parentMonitorGroupId in first-seen
        // order, and appends ids to subGroupsResId as a side effect.
        Vector resourceGroups = new Vector();

        // The recursive query runs unless EnterpriseUtil.isIt360MSPEdition is set or the database
        // is MySQL.
        if (! (EnterpriseUtil.isIt360MSPEdition || DBQueryUtil.isMysql())) { 
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                StringBuilder builder1 = new StringBuilder();
                if (DBQueryUtil.isMssql()) {
                    builder1.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP) AS ");
                } else {
                    builder1.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP) AS ");
                }
                builder1.append("(");
                // Every level joins AM_ManagedResourceType, so a child whose type has no row there
                // is dropped together with its subtree, and the root needs one to anchor the
                // query.
                builder1.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME,AM_ManagedResourceType.RESOURCEGROUP FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_PARENTCHILDMAPPER.PARENTID=?");
                builder1.append(" UNION ALL "); // Recursive member
                builder1.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME,AM_ManagedResourceType.RESOURCEGROUP FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=childmo.TYPE INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
                builder1.append(")");
                // The outer select has no filter, so subGroupsResId receives the root and every
                // descendant of any type, and the root's own resource group is counted too.
                builder1.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME,RESOURCEGROUP FROM CHILDRESOURCES_CTE");

                ps = AMConnectionPool.getPreparedStatement(builder1.toString());
                ps.setLong(1, Long.parseLong(parentMonitorGroupId));

                StartUtil.printStr("ParentChildRelationalUtil.getResourceGroupOfChildMonitor():CTE query to get child resources::::" + builder1);

                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String resgroup = rs.getString("RESOURCEGROUP");
                    String resid = rs.getString("RESOURCEID");
                    if (!resourceGroups.contains(resgroup)) {
                                resourceGroups.add(resgroup);
                            }
                    // No contains check is made, so ids already in subGroupsResId may repeat.
                    subGroupsResId.add(resid);
                        }
                } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                    AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);

                    } 
                    }
                    
                    else {
            ResultSet set = null;
            // Here the group itself and its subgroup ids are collected, then the resource groups of
            // each one's direct children are read one query at a time.
            subGroupsResId.add(parentMonitorGroupId);
            getAllChildMapper_1(subGroupsResId, parentMonitorGroupId, true, false);

                    // getAllChildMapper_1 has already filled the vector, so its size stays fixed
                    // while this loop runs.
                    for(int i = 0;i < subGroupsResId.size();i++){
                        String resid = (String)subGroupsResId.get(i);
                        String psQuery = "select DISTINCT AM_ManagedResourceType.RESOURCEGROUP as RESGROUP from AM_ManagedObject ,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE ORDER BY RESOURCEGROUP";
                        PreparedStatement ps = null;
                        try {
                            ps = AMConnectionPool.getPreparedStatement(psQuery);
                            ps.setLong(1, Long.parseLong(resid));
                            set = AMConnectionPool.executeQuery(ps);
                            while (set.next()) {
                            String resgroup = set.getString("RESGROUP");
                            if (!resourceGroups.contains(resgroup)) {
                                        resourceGroups.add(resgroup);
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(set);
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }

        return resourceGroups; 
    }

    public static JSONObject getDetailsAsJSONArray(long resourceID, JSONObject jsonArrayOfGroupDetails){
    // Flattens the subtree of resourceID into jsonArrayOfGroupDetails, keyed by group id as a
    // string, each value an array of that group's direct non-'HAI' children with id, type and
    // name. 'HAI' children are recursed into rather than listed, and a group without other
    // children gets no key. Example: 1 holds monitor 10 and group 2 holding monitor 20 gives
    // {"2":[20's node], "1":[10's node]}.
    String query="select parentid,childid,type as ChildType,displayname as ChildName from AM_PARENTCHILDMAPPER ampc, AM_ManagedObject ammo where ampc.parentid="+resourceID+" and ampc.childid=ammo.resourceid";
    AMLog.debug("Recusive QUERY====>>"+query);
    ResultSet rs=null;
    try {
        rs = AMConnectionPool.executeQueryStmt(query);
        JSONObject nodeDetails = new JSONObject();
        JSONArray groupWithArray = new JSONArray();
        while(rs.next()){
            String childType=rs.getString("ChildType");
            long childID=rs.getLong("childid");
            String childName=rs.getString("ChildName");
            if("HAI".equalsIgnoreCase(childType)){  //Child Monitor group
                // The recursion runs while this result set is open, so nesting depth equals the
                // number of open statements.
                getDetailsAsJSONArray(childID, jsonArrayOfGroupDetails);
                    }else{
                nodeDetails=new JSONObject();
                nodeDetails.put("id", childID);
                nodeDetails.put("type",childType);
                nodeDetails.put("name",childName);
                groupWithArray.put(nodeDetails);
            }
        }
        if(groupWithArray.length()>0){
            jsonArrayOfGroupDetails.put(""+resourceID,groupWithArray);
        }
        return jsonArrayOfGroupDetails;
        } catch (Exception ex) {
        ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    return jsonArrayOfGroupDetails;
    } 
	
    public String getImageForType(String typeOfMonitor ){
        // Returns the IMAGEPATH of the given resource type, or an empty string when the type has
        // no row or the query fails.
        String query="select imagepath from AM_ManagedResourceType where resourcetype =?";
        PreparedStatement ps=null;
        String imagePath="";
        ResultSet rs = null;
        try {
            ps=AMConnectionPool.getPreparedStatement(query);
            ps.setString(1,typeOfMonitor);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                imagePath=rs.getString("IMAGEPATH");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return imagePath;
    } 

    public JSONObject getMGDetailsAsJSONObject(long resourceID){
        // Builds the root node for a tree view: id as a string, type "HAI", a name made of the
        // group icon followed by the numeric id rather than a display name, and the nested
        // children.
        JSONObject parentJsonObject =new JSONObject();
        try {
            parentJsonObject.put("id", ""+resourceID);
            parentJsonObject.put("type", "HAI");
            String parentNameWithImage = "<img src='../images/icon_monitors_mg.gif'> "+resourceID;
            parentJsonObject.put("name", parentNameWithImage);
            parentJsonObject.put("children", getDetailsAsJSONArrayForSpaceTree(resourceID));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parentJsonObject;
    }

    public JSONArray getDetailsAsJSONArrayForSpaceTree(long parentResourceID) {
        // Returns the direct children of parentResourceID as JSON nodes with a string id, type and
        // HTML name built from the display name passed through AMSecurityUtil.encodeHTML. 'HAI'
        // children carry a nested "children" array built recursively; other children carry an
        // "image" path, costing one extra query per child through getImageForType.
        String query="select parentid,childid,type as ChildType,displayname as ChildName from AM_PARENTCHILDMAPPER ampc, AM_ManagedObject ammo where ampc.parentid="+parentResourceID+" and ampc.childid=ammo.resourceid";
        AMLog.debug("Recusive QUERY====>>"+query);
        ResultSet rs = null;
        JSONArray groupWithArray = new JSONArray();
            try {
            rs = AMConnectionPool.executeQueryStmt(query);
            new JSONObject();
            while (rs.next()) {
                JSONObject childDetails = new JSONObject();
                long childID = rs.getLong("childid");
                String childType = rs.getString("ChildType");
                String childName = rs.getString("ChildName");
                childDetails.put("id", "" + childID);
                childDetails.put("type", childType);
                if ("HAI".equalsIgnoreCase(childType)) { //Child Monitor group
                    JSONArray jsonArrayForChildren = getDetailsAsJSONArrayForSpaceTree(childID);
                    childDetails.put("children",jsonArrayForChildren );
                    String nameOfChild="<table><tr><td style=\"color:#1111cc;\"><img src='../images/icon_monitors_mg.gif'> "+AMSecurityUtil.encodeHTML(childName)+"</td></tr></table>";
                    childDetails.put("name", nameOfChild);
                } else {
                    String imgForType = getImageForType(childType);
                    childDetails.put("image", imgForType);
                    String childNameWithImage = "<table><tr><td style=\"color:#1111cc;\"><img src='.." + imgForType + "'> " + AMSecurityUtil.encodeHTML(childName) + "</td></tr></table>";
                    childDetails.put("name", childNameWithImage);
                }
                groupWithArray.put(childDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    return groupWithArray;
    }
    
	/**
	 * This method is used to add to the USEADDM table. It takes the group id
	 * as an argument and adds it as the group id in the USEADDM table.
	 *
	 * @param resourceId
	 *            which holds group id.
	 * @return true if success.
	 */
    public static boolean addToUseAddmTable(long resourceId) {
        // Inserts one USEADDM row for the group. A SQLException is printed and still yields true;
        // only other exception types yield false.
        String query = "insert into USEADDM(GROUPID) values(" + resourceId + ")";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
	/**
	 * This method is used to add to the ADDM connections table. It takes the
	 * top group id and the relationship id.
	 *
	 * @param topLevelId
	 *            group id.
	 * @param relationshipId
	 *            Relationship id.
	 * @param isAutoMapped
	 *            whether the relation is auto mapped.
	 * @return true if success.
	 */
    public static boolean addToAutoManualRelationOfAddmTable(long topLevelId, long relationshipId, boolean isAutoMapped) {
        // isAutoMapped is written as the quoted text 'true' or 'false'. As in addToUseAddmTable, a
        // SQLException still yields true.
        String query = "insert into ADDMGROUPAUTOMANUALCONNECTIONS(TOPGROUPID, RELATIONSHIPID, ISAUTOMAPPED) values(" + topLevelId + ", " + relationshipId + ", '" + isAutoMapped + "')";
        AMLog.logDiscoveryInfo("ParentChildRelationUtil :: ADDMGROUPAUTOMANUALCONNECTIONS :: Query ADDMGROUPAUTOMANUALCONNECTIONS :: " + query);
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public static String getImmediateParentResourceID(String parentId,int childId) {
        // Returns the first 'HAI' ancestor of childId that lies inside parentId's subtree, or
        // parentId when there is none. Example: 1 holds 2, 2 holds 3, and child 50 sits under 3:
        // the ancestors of 50 come in order 3, 2, 1, the 'HAI' descendants of 1 are 2 and 3, so
        // "3" is returned.
        Vector<String> childMGsForParent = new Vector<String>();
        getAllChildMapper(childMGsForParent, parentId, true, false);

        LinkedHashMap<String,String> parentMGsForChild=new LinkedHashMap<String,String>();
        getParentMGs(parentMGsForChild, String.valueOf(childId));

        // Keys follow the LinkedHashMap order: the first direct parent and its whole chain come
        // before a second direct parent, so with several parents a match on the first path wins.
        Set<String> keys = parentMGsForChild.keySet();
        for(String key:keys){
            if(childMGsForParent.contains(key)){
                return key;
            }else{
                continue;
            }
        }
        return parentId;
    }

    public static int getParentResourceID(int resID){
        // Defaults isMonitor to true, so 'HAI' parents are skipped.
        return ParentChildRelationalUtil.getParentResourceID(resID,true);
    }

    /**
     * This method is used to get the healthid of ParentResId
     * @param resId
     * @param childResId
     * @return healtId of parentResId
     */
    public static int getHealthIdOfParentResId(int resId, int childResId) {
        // Returns PARENT_RESOURCEATTRIBUTEMAPPERID for the pair, 0 when no row matches or the
        // query fails; with several rows the last one read wins.
        int healthId = 0;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select PARENT_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID=? and CHILDRESOURCEID=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, resId);
            ps.setInt(2, childResId);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                healthId = rs.getInt("PARENT_RESOURCEATTRIBUTEMAPPERID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return healthId;
    }

	/**
	 * This method is used to get a parent id for the given child id. If monitor =
	 * true, then we will add the condition to only get the parents of the monitors.
	 *
	 * @param resID The id of the resource in which we have to find the parent.
	 * @param isMonitor If true, then we will add the additional condition to jus get the monitor ids
	 * @return the parent id of the resource.
	 */
    @Deprecated
    public static int getParentResourceID(int resID, boolean isMonitor) {
        // isMonitor true filters on the parent's TYPE, keeping only parents that are not 'HAI'.
        // With several parents the first row returned is used, and no ORDER BY decides which; -1
        // means none or a failure. The id is compared as a quoted literal.
        StringBuilder sb = new StringBuilder("SELECT AM_ManagedObject.RESOURCEID AS RESID, AM_ManagedObject.DISPLAYNAME ");
        sb.append("FROM AM_PARENTCHILDMAPPER,AM_ManagedObject");
        sb.append(" where AM_PARENTCHILDMAPPER.CHILDID='").append(resID).append("' AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID");
        if (isMonitor) {
            sb.append(" and AM_ManagedObject.TYPE != 'HAI'");
        }
        String query = sb.toString();	
        ResultSet rs = null;
        int parentID = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                parentID = rs.getInt("RESID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return parentID;
    }

    public static long getParentResourceID(long resID, boolean isMonitor){

        // Same lookup for long ids, with the id written as a plain number.
        StringBuilder sb = new StringBuilder("SELECT AM_ManagedObject.RESOURCEID AS RESID, AM_ManagedObject.DISPLAYNAME ");
        sb.append("FROM AM_PARENTCHILDMAPPER,AM_ManagedObject");
        sb.append(" where AM_PARENTCHILDMAPPER.CHILDID=").append(resID).append(" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID");
        if (isMonitor) {
            sb.append(" and AM_ManagedObject.TYPE != 'HAI'");
        }
        String query = sb.toString();	

        ResultSet rs = null;
        long parentID = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                parentID = rs.getLong("RESID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return parentID;
    }

    public static int getVcenterResIDForESX(String esxID) {
        // Climbs one parent per level, following only the first parent row returned each time,
        // until a parent's DESCRIPTION equals the fixed text, and returns that parent's id.
        // Reaching a node with no parent, or any failure such as an id beyond int range in
        // Integer.parseInt, yields -1.
        boolean isVcenter = false;
        String childId = esxID;
        int vcenterResId = -1;
        ResultSet rs = null;
        try {
            String query = "";
            AMLog.debug("Getting VCenterid for ESXHost:" + esxID);
            while (!isVcenter) {
                try {
                    query = "select RESOURCEID,DESCRIPTION from AM_ManagedObject where RESOURCEID in (select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + AMSecurityUtil.parseLong(childId) + ")";
                    AMLog.debug("Getting vcenterid for esx host query::" + query);
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        String parentId = rs.getString("RESOURCEID");
                        String desc = rs.getString("DESCRIPTION");
                        if ("Virtual Infrastructure Discovered through vCenter".equals(desc)) {
                            AMLog.debug("VcenterID for the ESXHost::" + esxID + " ====>" + parentId);
                            return Integer.parseInt(parentId);
                        } else {
                            childId = parentId;
                        }
                    } else {
                        isVcenter = true;
                    }
                } finally {
                    // Each level's result set is closed before the next query runs.
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vcenterResId;
    }

    public static int getDiscoverVMValue(long vcenterId) {
        ResultSet rs = null;
        // Returns DISCOVERVM as an int only when a row exists for vcenterId and HOSTDCVIAVC parses
        // to a non-zero value; otherwise, or when either value fails to parse, -1.
        int discoverVM = -1;

        try {
            String query = "select HOSTDCVIAVC,DISCOVERVM from AM_VCENTER_ARGS where RESID="+vcenterId;
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next()) {
                int hostDCViaVC = Integer.parseInt(rs.getString("HOSTDCVIAVC"));
                AMLog.debug("ESX host DC happens Via Vcenter===>" + hostDCViaVC);

                if (hostDCViaVC != 0) {
                    discoverVM = Integer.parseInt(rs.getString("DISCOVERVM"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return discoverVM;
    }
    /**
     * Returns the number of HAI parents the Given haid has.
     */
    public static int lengthFromTopParentIdtoGivenHaid(String haid) {
        // Counts the entries getParentMGs adds, so it equals the number of 'HAI' levels above haid
        // only when each level has one 'HAI' parent; an ancestor reached along two paths is
        // counted twice. Example: 5 under 3 under 1 gives 2.
        Vector<String> parentId = new Vector<String>();
        ParentChildRelationalUtil.getParentMGs(parentId,haid);
        int count=parentId.size();
        return count;
    }

    /**
     * Returns the number of HAI levels from the Given haid down to its deepest subgroup.
     */
    public static int lengthFromGivenHaidtoLeafMG(long haid) {

        // Walks downward breadth-first: childIds holds the current level as a comma list, and
        // count starts at 1 for haid itself and rises for each level that returns rows.
        int childid = 0;
        int count = 1;
        ResultSet rs = null;
        StringBuilder childIds = new StringBuilder();
        try {
                childIds.append(haid);
            while (childid != -1) {
                boolean flag = false;
                try {
                    // The filter is on the parent's TYPE only, so children of any type form the
                    // next level; a group holding only monitors gives 2, and the monitor level
                    // then returns nothing and ends the loop. Example: 1 holds groups 2 and 3, 3
                    // holds group 4, 4 holds nothing: levels {1}, {2,3}, {4} give 3.
                    rs = AMConnectionPool.executeQueryStmt("SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND PARENTID IN(" + childIds + ")", true);
                    childIds.setLength(0);
                    while (rs.next()) {
                        flag = true;
                        // isLast decides whether a comma follows, so the list has no trailing
                        // separator.
                        if (rs.isLast()) {
                            childIds.append(rs.getLong("CHILDID"));
                        } else {
                            childIds.append(rs.getLong("CHILDID")).append(",");
                        }
                    }
                    if (flag) {
                        count++;
                        } else {
                                childid = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the loop stops and the levels counted so far are returned.
                    childid = -1;
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                            }
            }
        } catch (Exception e) {
            e.printStackTrace();
                    }
        return count;
    }

    public static ArrayList<String> getListOfChildMonitors(int resourceId, String monitorType){
        // Returns direct children of resourceId whose TYPE equals monitorType exactly; an empty
        // list on no match or failure.
        ArrayList<String> listOfExistingMonitors=new ArrayList<String>();
        ResultSet rs=null;
        PreparedStatement ps=null;
        try{
            String childMonitorsQuery="select RESOURCEID from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and TYPE=?";
            ps=AMConnectionPool.getPreparedStatement(childMonitorsQuery);
            ps.setString(1, monitorType);
            rs=AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                String instanceId =rs.getString("RESOURCEID");
                listOfExistingMonitors.add(instanceId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return listOfExistingMonitors;
    }
    
    public static void addVMsIDintoList(long resourceid, Vector<String> resids, String resourceType) {
        ResultSet childSet = null;
        try {
            // Adds direct children of the hypervisor whose TYPE is the child type that
            // ConfMonitorConfiguration maps resourceType to.
            ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
            PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT CHILDID FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND TYPE=?");
            ps.setLong(1, resourceid);
            ps.setString(2, conf.getChildType(resourceType));
            childSet = ps.executeQuery();
            while (childSet.next()) {
            	// An unmanaged VM is skipped when DBUtil.getAddVMsValueForHypervisor returns 0 or
            	// 1 and added for any other value; that value depends only on resourceType and
            	// resourceid, so every unmanaged VM in one call gets the same decision. Managed
            	// VMs are added without this check.
            	if (DBUtil.isUnManaged(childSet.getString("CHILDID"))) {
            		int typeId=Integer.parseInt(DBUtil.getBaseId(resourceType));
                    int addVMsValue=DBUtil.getAddVMsValueForHypervisor(typeId, Integer.parseInt(String.valueOf(resourceid)));
                    if(addVMsValue==0 || addVMsValue==1){
                    	continue;
                    }
            	}
                resids.add(String.valueOf(childSet.getLong("CHILDID")));
            }
        } catch (Exception e) {
            AMLog.debug("ParentChildRelationalUtil : addVMsIDintoList --> Exception occurred while collecting virtual machines resourceid : "+e.getMessage());
           	e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(childSet);
        }
    }
    /**
    * This method is used to get all the monitor types in given resourceId.
    * @param resourceid
    * @return all the types used in the in given resourceId
    */
    public static String getAllMonitorTypesInMGForCapacityPlanning(String resourceid, boolean isScheduleReports, boolean includeAllCPServers) {
    	ResultSet rs = null;
    	// Returns the server types in scope joined by DBUtil.convertArrayToString, or an empty
    	// string when none is found.
    	ArrayList<String> types = new ArrayList<>();
    	String typesStr = "";
    	String serverList = "";
    	// serverList must be a parenthesized list, since it is appended right after "IN".
    	if (includeAllCPServers) {
    		serverList = Constants.capacityPlanningServerTypes;
    	} else {
    		serverList = Constants.serverTypes;
    	}
    	try {
    		StringBuilder builder = new StringBuilder();
    		// "all" reads types of objects sitting directly under any 'HAI' parent; "nomgs" with
    		// isScheduleReports reads every server type present in AM_ManagedObject; any other
    		// value is taken as one group id whose subtree is searched.
    		if (resourceid.equalsIgnoreCase("all")) {
    			builder.append("SELECT DISTINCT mo1.TYPE FROM AM_ManagedObject mo1 INNER JOIN AM_PARENTCHILDMAPPER pc ON mo1.resourceid = pc.CHILDID INNER JOIN AM_ManagedObject mo2 ON pc.PARENTID = mo2.RESOURCEID WHERE mo2.TYPE = 'HAI' AND mo1.TYPE IN " + serverList);
    			rs = AMConnectionPool.executeQueryStmt(builder.toString());
    			types = getServersListFromResultset(rs, includeAllCPServers);
    		} else if (resourceid.equalsIgnoreCase("nomgs") && isScheduleReports) {
    			builder.append("SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE TYPE IN " + serverList);
    			rs = AMConnectionPool.executeQueryStmt(builder.toString());
    			types = getServersListFromResultset(rs, includeAllCPServers);
    		} else {
    			if (DBQueryUtil.isMysql()) {
    				// temp is seeded with the group and then its nested 'HAI' subgroups, and the
    				// direct children's types of each are read one query at a time and merged
    				// without repeats. This SQL has no serverList filter, so the choice of types
    				// rests on getServersListFromResultset.
    				Vector temp = new Vector<String>();
    				temp.add(resourceid);
    				ResultSet set = null;
    				getAllChildMapper_1(temp, resourceid, true, false);
    				for (int i = 0; i < temp.size(); i++) {
    					String resid = (String) temp.get(i);
    					String psQuery = "select DISTINCT AM_ManagedResourceType.RESOURCETYPE as TYPE from AM_ManagedObject ,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE ORDER BY RESOURCETYPE";
    					PreparedStatement ps = null;
    					try {
    						ps = AMConnectionPool.getPreparedStatement(psQuery);
    						ps.setLong(1, Long.parseLong(resid));
    						set = AMConnectionPool.executeQuery(ps);
    						ArrayList<String> templist = getServersListFromResultset(set, includeAllCPServers);
    						for (String type : templist) {
    							if (!types.contains(type)) {
    								types.add(type);
    							}
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					} finally {
    						AMConnectionPool.closeResultSet(set);
    						AMConnectionPool.closePreparedStatement(ps);
    					}
    				}
    			} else {
    				if (DBQueryUtil.isMssql()) {
    					// Sql Server specific query with WITH clause for CTE
    					builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE) AS ");
    				} else {
    					// Other databases need the RECURSIVE clause for CTE
    					builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE) AS ");
    				}
    				builder.append("(");
    				builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(AMSecurityUtil.parseLong(resourceid));
    				builder.append(" UNION ALL "); // Recursive member
    				builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo ON AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
    				builder.append(")");
    				// The outer select keeps server types and drops the group row itself; the
    				// anchor needs the group to be 'HAI' with at least one mapping row.
    				builder.append(" SELECT DISTINCT TYPE FROM CHILDRESOURCES_CTE WHERE TYPE IN " + serverList + " AND RESOURCEID!=").append(AMSecurityUtil.parseLong(resourceid));
    				rs = AMConnectionPool.executeQueryStmt(builder.toString());
    				types = getServersListFromResultset(rs, includeAllCPServers);
    			}
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	if (!types.isEmpty()) {
    		typesStr = DBUtil.convertArrayToString(types);
    	}
    	return typesStr.toString();
    }

    public static ArrayList<String> getServersListFromResultset(ResultSet rs, boolean includeAllCPServers) {
    	// Reads rs to the end and maps TYPE values by substring matching. With
    	// includeAllCPServers, any type contained case-insensitively in Constants.serverTypes
    	// collapses into one "server" entry, and other types are kept only when contained in
    	// Constants.capacityPlanningServerTypes.
    	ArrayList<String> types = new ArrayList<>();
    	if (includeAllCPServers) {
    		try {
				while (rs.next()) {
					if (Constants.serverTypes.toLowerCase().contains(rs.getString("TYPE").toLowerCase())) {
						if (!types.contains("server")) {
							types.add("server");
						}
					} else if (Constants.capacityPlanningServerTypes.contains(rs.getString("TYPE"))) {
						types.add(rs.getString("TYPE"));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	} else {
    		try {
				while (rs.next()) {
					// Families are collapsed by substring test, e.g. "SUN PC" occurs in "SUN,SUN
					// PC,Sun Solaris" and becomes "Sun Solaris", while unmatched types pass
					// through. This branch has no contains check, so two types of one family add
					// the family name twice.
					if ("HP-UX,HP-TRU64,HP-UX / Tru64".contains(rs.getString("TYPE"))) {
						types.add("HP-UX / Tru64");
					} else if ("SUN,SUN PC,Sun Solaris".contains(rs.getString("TYPE"))) {
						types.add("Sun Solaris");
					} else if ("FreeBSD,OpenBSD,FreeBSD / OpenBSD".contains(rs.getString("TYPE"))) {
						types.add("FreeBSD / OpenBSD");
					} else if (Constants.server_windows.contains(rs.getString("TYPE"))) {
						types.add("Windows");
					} else {
						types.add(rs.getString("TYPE"));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	return types;
    }
}
