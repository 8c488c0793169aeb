/*
 * Builds maps from resource ID strings to web UI link paths for external devices, joining
 * AM_AssociatedExtDevices to AM_ManagedObject, and deletes such devices from the monitoring
 * tables. Each lookup gets a statement through AMConnectionPool, walks the rows into a new HashMap
 * and closes its resources in finally. Exceptions are caught inside the method, so callers get an
 * empty or partly filled map, never an exception. Most lookups share one link rule: the stored
 * DEVICELINK plus an EXTDEVICEMASID parameter, replaced by the network snapshot page when TYPE
 * contains a fixed substring. deleteExtDevice queues deletes for all IDs in one JDBC batch, then
 * updates caches and anomaly data.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class IntegProdDBUtil
{
    /**
     * Returns links for external devices that are children of the group haid through
     * AM_PARENTCHILDMAPPER. A non-numeric or null haid makes Long.parseLong throw
     * NumberFormatException, which the catch absorbs, so the caller gets an empty map.
     */
    public static HashMap getExtDevicesLink(String haid) {
        final HashMap extDeviceLinks = new HashMap();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_PARENTCHILDMAPPER,AM_AssociatedExtDevices,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID");
            ps.setLong(1, Long.parseLong(haid));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                final String linkTag = rs.getString("DEVICELINK");
                String deviceTag = linkTag;
                String masId = rs.getString("MASID");
                // The MASID is appended as a query parameter to the stored link: for DEVICELINK
                // "/dev.do?id=5" and MASID "2" the value becomes "/dev.do?id=5&EXTDEVICEMASID=2".
                // A null MASID is concatenated as the text null.
                deviceTag += "&EXTDEVICEMASID=" + masId;
                final String deviceType = rs.getString("TYPE");
                // When TYPE contains the tested substring, the stored link is discarded and
                // replaced by the snapshot page for that resource. For example, resource 10001
                // maps to "/showNetworkResource.do?method=showNWDSnapshot&resId=10001".
                if (deviceType.indexOf("OpManager") != -1) {
                    deviceTag = "/showNetworkResource.do?method=showNWDSnapshot&resId=" + rs.getLong("RESOURCEID");
                }
                // Keys are the resource ID as a decimal string, so a resource that appears in
                // several rows keeps only the link from the last row read.
                extDeviceLinks.put(String.valueOf(rs.getLong("RESOURCEID")), deviceTag);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closes both the result set and the prepared statement on the error path too; rs can
            // still be null here if preparing or running the query failed.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return extDeviceLinks;
    }
    
    /**
     * Defaults to leaving out resources whose type matches the interface pattern (see the boolean
     * overload).
     */
    public static HashMap getExtAllDevicesLink() {
    	return getExtAllDevicesLink(true);
    }
    
    /**
     * Unlike the other lookups, every row maps to the snapshot page whatever its TYPE, so the
     * query reads DEVICELINK and MASID but the value does not use them.
     */
    public static HashMap getExtAllDevicesLink(boolean groups) {
        final HashMap extDeviceLinks = new HashMap();
        ResultSet rs = null;
        try {
            String query = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID, AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID";
            if(groups){
            	// With groups set, resources whose TYPE matches the LIKE pattern are left out;
            	// with groups false, every associated external device is returned.
            	query += " and AM_ManagedObject.TYPE not like 'OpManager-Interface%'";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                final String deviceTag = "/showNetworkResource.do?method=showNWDSnapshot&resId=" + rs.getLong("RESOURCEID");
                extDeviceLinks.put(String.valueOf(rs.getLong("RESOURCEID")), deviceTag);
            }
            rs.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.debug("Returned getExtAllDevicesLink size " + extDeviceLinks.size());
        return extDeviceLinks;
    }
    
    /**
     * Single-resource form of the link lookup. It applies the same link rules as getExtDevicesLink
     * but filters on RESOURCEID instead of a parent group, so the map holds at most the rows for
     * that one ID. Parse or SQL errors are logged as warnings and yield an empty map.
     */
    public static HashMap getExtAllDevicesLink(String resId){
    	HashMap extDeviceLinks = new HashMap();
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		String query = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=?";
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setLong(1, Long.parseLong(resId));
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			final String linkTag = rs.getString("DEVICELINK");
    			String deviceTag = linkTag;
    			String masId = rs.getString("MASID");
    			deviceTag += "&EXTDEVICEMASID=" + masId;
    			final String deviceType = rs.getString("TYPE");
    			if(deviceType.indexOf("OpManager") != -1)
    			{
    				deviceTag = "/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID");
    			}
    			// The key comes from getString here, so it is the database's string form of
    			// RESOURCEID, not the Long-formatted key that getExtDevicesLink builds.
    			extDeviceLinks.put(rs.getString("RESOURCEID"), deviceTag);
    		}
    		rs.close();
    	}catch(Exception e){
    		AMLog.warning("Exception in getExtAllDevicesLink(String)", e);
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	AMLog.debug("Returned getExtAllDevicesLink(String) size "+extDeviceLinks.size());
    	return extDeviceLinks;
    }
    
    /**
     * Runs the same query and link rules as getExtAllDevicesLink(String). It differs only in its
     * log messages and in closing the result set and statement with separate calls.
     */
    public static HashMap getExtDeviceLinkForResourceId(String resId){
    	HashMap extDeviceLinks = new HashMap();
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		String query = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID = ?";
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setLong(1, Long.parseLong(resId));
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			final String linkTag = rs.getString("DEVICELINK");
    			String deviceTag = linkTag;
    			String masId = rs.getString("MASID");
    			deviceTag += "&EXTDEVICEMASID=" + masId;
    			final String deviceType = rs.getString("TYPE");
    			if(deviceType.indexOf("OpManager") != -1)
    			{
    				deviceTag = "/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID");
    			}
    			extDeviceLinks.put(rs.getString("RESOURCEID"), deviceTag);
    		}
    	}catch(Exception e){
    		AMLog.warning("Error while get getExtDeviceLinkForResourceId",e);
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	AMLog.debug("Returned getExtDeviceLinkForResourceId size "+extDeviceLinks.size());
    	return extDeviceLinks;
    }
    
    /**
     * resrcIDCondition is spliced verbatim after "and" in the WHERE clause, so it must be a
     * complete SQL predicate over the joined tables, e.g. "AM_ManagedObject.RESOURCEID in
     * (10001,10002)". A malformed condition makes the query fail, and an empty map is returned.
     */
    public static HashMap getFilteredExtDevicesLink(final String resrcIDCondition) {
        final HashMap extDeviceLinks = new HashMap();
        ResultSet rs = null;
        try {
            final String query = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and " + resrcIDCondition;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                final String linkTag = rs.getString("DEVICELINK");
                String deviceTag = linkTag;
                String masId = rs.getString("MASID");
                deviceTag += "&EXTDEVICEMASID=" + masId;
                final String deviceType = rs.getString("TYPE");
                if (deviceType.indexOf("OpManager") != -1) {
                    deviceTag = "/showNetworkResource.do?method=showNWDSnapshot&resId=" + rs.getString("RESOURCEID");
                }
                extDeviceLinks.put(rs.getString("RESOURCEID"), deviceTag);
            }
            rs.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return extDeviceLinks;
    }
    
     /**
      * Maps resource IDs to ALARMLINK by matching ExternalDeviceDetails.NAME against the resource
      * name rather than an ID. Two resources with the same name both get that device's link, and a
      * name that matches several detail rows keeps the last one read.
      */
     public static HashMap getExtDevicesAlarmLink() {
        final HashMap extDeviceLinks = new HashMap();
        ResultSet rs = null;
        try {
            final String query = "select RESOURCEID,ALARMLINK from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                final String alarmTag = rs.getString("ALARMLINK");
                extDeviceLinks.put(rs.getString("RESOURCEID"), alarmTag);
            }
            rs.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return extDeviceLinks;
    }
    
    /**
     * Removes each listed resource from the monitoring tables with one JDBC batch, then updates
     * caches and anomaly data. The loop only queues deletes; nothing reaches the database until
     * executeBatch runs after every ID has been handled.
     */
    public static void deleteExtDevice(final String[] resIds) {
        try {
            AMConnectionPool.getInstance();
            Statement stmt = null;
            try {
                stmt = AMConnectionPool.getConnection().createStatement();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            for (final String resourceid : resIds) {
                System.out.println("Integration DDDDDDDDDDDDDDDD : Going to delete ResourceId " + resourceid);
                // A non-numeric ID throws here and jumps to the outer catch, so no batch runs for
                // any ID. Earlier IDs have already passed through the enterprise and
                // threshold-cache calls at the end of the loop body.
                final long resId = Long.parseLong(resourceid);
                String deleteQuery = "delete from AM_UnManagedNodes where resid=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from Alert where SOURCE=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from Event where SOURCE=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_RCAMAPPER where PARENTRESOURCEID='" + resId + "' OR CHILDRESOURCEID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_RCARULESMAPPER where RESOURCEID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_ManagedObject where RESOURCEID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_ManagedObjectData where RESID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_ManagedObjectHistoryData where RESID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_MinMaxAvgData where RESID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_MO_DowntimeData where RESID=" + resId;
                stmt.addBatch(deleteQuery);
                // Both directions of the parent-child mapping are deleted, so the resource is
                // removed both as a parent and as a child.
                deleteQuery = "delete from AM_PARENTCHILDMAPPER where PARENTID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_PARENTCHILDMAPPER where CHILDID=" + resId;
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_AssociatedExtDevices where RESID=" + resId;
                // Fifteen statements are queued per resource, so deleting two IDs sends thirty
                // statements in the single executeBatch call.
                stmt.addBatch(deleteQuery);
                deleteQuery = "delete from AM_AssociatedExtDevices where RESID=" + resId;
                // These per-ID calls run while the batch is being queued, before it executes, so
                // they take effect even if executeBatch later fails.
                EnterpriseUtil.addBAsForDelete(resourceid);
                AMCacheHandler.removeThresholdConfigurationForResourceId(resourceid);
            }
            try {
                stmt.executeBatch();
                stmt.clearBatch();
                stmt.close();
                // Cache notification and anomaly removal run only after executeBatch returns
                // without throwing; if the batch fails, the catch below skips both.
                MOCacheProvider.safeOnResourcesDeleted(resIds);
                for (final String resourceID : resIds) {
				AnomalyAPIImpl.getInstance().deleteAnomaly((Long.valueOf(Long.parseLong(resourceID))));
				}
            }
            catch (Exception ex) {
                System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
                ex.printStackTrace();
            }
            finally {
                // Closes the statement again on every path, which covers the case where
                // executeBatch threw before the close above.
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
