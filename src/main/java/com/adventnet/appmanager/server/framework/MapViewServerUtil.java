/*
 * Removes the map views mapped to given group IDs. The array overload looks up each mapped view
 * name and confirms it still exists. It then deletes that view's rows by ID and the shortcuts that
 * point to it by name, and finally blanks the URL of the widget that displayed it. Each helper
 * opens and closes its own pooled statement. Every method prints and swallows its exceptions, so
 * callers get no failure signal. A separate helper appends the direct child IDs of a resource to a
 * caller's vector.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
* Utility methods for deleting map views and clearing the widgets that refer to them.
*/
public class MapViewServerUtil {
	
	public static void deleteMapView(String[] haids) {
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			// A null or empty array does nothing, though finally still closes the null statement
			// and result set.
			if(haids != null && haids.length > 0){
				String haid = Constants.convertArrayToCSV(haids);
				// The IDs are joined into CSV and passed through getLongArrayasString before being
				// inlined into the IN clause, because this query has no bind parameters.
				String mapViewNamesQuery = "select MAPVIEWNAME from MAPVIEW,MAPVIEWMAPPING where MAPVIEWMAPPING.BSGID in ("+AMSecurityUtil.getLongArrayasString(haid)+") and MAPVIEWMAPPING.MAPVIEWID=MAPVIEW.MAPVIEWID";
				ps=AMConnectionPool.getPreparedStatement(mapViewNamesQuery);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					String mvName = rs.getString("MAPVIEWNAME");
					// Names with no MAPVIEW row are skipped, which also covers a view already
					// deleted through an earlier row.
					if(isMapViewExists(mvName)){
						deleteMapView(mvName);
						updateWidgets(mvName);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
	}
	
	public static void deleteMapView(String mapViewName) {
        // MAPVIEW is deleted last, after the tables that carry its MAPVIEWID.
        String[] mapViewTables = {"MAPVIEWSHORTCUT", "MAPVIEWLINK", "MAPVIEWDEVICE", "MAPVIEWMAPPING", "MAPVIEW"};
        // An unknown name yields ID 0, so the deletes then run against MAPVIEWID 0.
        int mapViewID = getMapViewID(mapViewName);
        PreparedStatement ps = null;
        try {
            String deleteQuery = null;
            String deleteString = null;
            int mapViewTablesCount = mapViewTables.length;
            for (int i = 0; i < mapViewTablesCount; i++) {
                deleteString = "delete from " + mapViewTables[i] + " where MAPVIEWID=?";
                ps = AMConnectionPool.getPreparedStatement(deleteString);
                ps.setInt(1, mapViewID);
                ps.executeUpdate();
                // Each statement is closed inside the loop because ps is reassigned. The finally
                // block only closes the last one.
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Also removes shortcuts in other maps that link to this view as a submap, matched by
            // name.
            deleteQuery = "delete from MAPVIEWSHORTCUT where SUBMAP=?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, mapViewName);
            ps.executeUpdate();
            AMLog.debug("Deleted the mapview '" + mapViewName + "' successfully");
        } 
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
	
	public static int getMapViewID(String mapViewName) {
        // Returns 0 when no row matches. If several rows match, the last one read wins.
        int mapViewID = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectQuery = "select MAPVIEWID from MAPVIEW where MAPVIEWNAME=?";
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setString(1, mapViewName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                mapViewID = rs.getInt("MAPVIEWID");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mapViewID;
    }
	
	public static boolean isMapViewExists(String mapViewName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Null or empty names return false without a query.
            if (mapViewName == null || mapViewName.equals("")) {
                return false;
            }
            String mapViewExists = "select * from MAPVIEW where MAPVIEWNAME=?";
            ps = AMConnectionPool.getPreparedStatement(mapViewExists);
            ps.setString(1, mapViewName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }
	
	/**
	 * Adds only direct children, as strings, and keeps whatever the vector already holds. The left
	 * outer join still returns children with no managed-object row. A non-numeric resourceid
	 * throws inside the try, so the vector is left unchanged.
	 */
	public static void getChildResourceIDs(Vector toreturn, String resourceid) {
        PreparedStatement hasChildrenPs = null;
        ResultSet hasChildrenRes = null;
        try {
            hasChildrenPs = AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=?");
            hasChildrenPs.setLong(1, Long.parseLong(resourceid));
            hasChildrenRes = AMConnectionPool.executeQuery(hasChildrenPs);
            String chResId;
            while (hasChildrenRes.next()) {
                chResId = hasChildrenRes.getString(1);
                toreturn.add(chResId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(hasChildrenRes, hasChildrenPs);
        }
    }
	
	public static void updateWidgets(String mapName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "select WIDGETID from AM_MYPAGE_WIDGETS where widgeturl=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            // Only widgets whose URL matches this exact string are found, so a URL with other
            // parameters or another order is not cleared.
            ps.setString(1, "/mapViewAction.do?method=showMap&mapViewName="+mapName+"&admin=true&oldtab=0&type=view");
            rs = AMConnectionPool.executeQuery(ps);
            String widgetid = "";
            // Only the first matching widget is updated.
            if (rs.next()) {
                widgetid = rs.getString("WIDGETID");
            }
            if (widgetid != null && !widgetid.equals("")) {
                // The select statement is closed before ps is reused. The result set stays open
                // until finally closes it together with the update statement.
                AMConnectionPool.closePreparedStatement(ps);
                // The widget row is kept, with its URL set to an empty string.
                String query1 = "update AM_MYPAGE_WIDGETS set WIDGETURL='' where WIDGETID=?";
                ps = AMConnectionPool.getPreparedStatement(query1);
                ps.setInt(1, Integer.parseInt(widgetid));
                ps.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
	}

}
