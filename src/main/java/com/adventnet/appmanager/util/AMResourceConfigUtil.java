/*
 * Keeps in-memory caches of per-resource settings from AM_RESOURCECONFIG_EXT, keyed by resource
 * id. loadAMResourceConfigExtDetails fills them in bulk. It then aligns the configured MSSQL
 * diagnostics monitor's encryption and driver settings with a system property and a driver flag,
 * writing changed values to both table and cache. Each getter reads its cache first and on a miss
 * queries one column through getDataFromTable or getBooleanFromTable, then caches what it found,
 * so the caches also fill lazily if the bulk load never ran or failed. The maps are public and
 * shared; Hashtable synchronizes only each single get or put.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.apache.poi.util.StringUtil;

/**
 * This class defines util methods related to am_resourceconfig_ext table 
 */
public final class AMResourceConfigUtil {
    
	/**
	 * Holds only non-null column values, because Hashtable rejects null values.
	 */
	public static Hashtable<Long, String> sslEncryptionVsResID = new Hashtable<Long, String>();
	public static Hashtable<Long, String> authTypeVsResID = new Hashtable<Long, String>();
	public static Hashtable<Long, String> driverForDBConnectionVsResID = new Hashtable<Long, String>();
	/**
	 * The bulk load fills this only for resources of type "MYSQL-DB-server", but
	 * getDiscoverClusterStatus caches a value for any resource it is asked about.
	 */
	public static Hashtable<Long, String> discoverClusterVsResID = new Hashtable<Long, String>();
	public static Hashtable<Long, Boolean> validateServerCertificateVsResID = new Hashtable<Long, Boolean>();
	
	/**
	 * Loads am_resourceconfig_ext table details into Hashtables for firing less SQL's 
	 */
    public static void loadAMResourceConfigExtDetails() { 
       ResultSet rs=null;
         try { 
              // The join with AM_ManagedObject drops config rows whose resource is absent there,
              // and it supplies the TYPE used by the cluster check.
              rs = AMConnectionPool.executeQueryStmt("SELECT MO.RESOURCEID,TYPE,SSLENCRYPTION,AUTHTYPE,DRIVERFORDBCONNECTION,DISCOVERCLUSTER,VALIDATESERVERCERTIFICATE FROM AM_RESOURCECONFIG_EXT RC JOIN AM_ManagedObject MO ON RC.RESOURCEID=MO.RESOURCEID");
              while(rs.next()) {
                  if(rs.getString("SSLENCRYPTION")!=null) { 
                     sslEncryptionVsResID.put(rs.getLong("RESOURCEID"), rs.getString("SSLENCRYPTION"));                       
                  }
                  if(rs.getString("AUTHTYPE")!=null) {
                      authTypeVsResID.put(rs.getLong("RESOURCEID"), rs.getString("AUTHTYPE"));
                  }
                  if(rs.getString("DRIVERFORDBCONNECTION")!=null) {
                     driverForDBConnectionVsResID.put(rs.getLong("RESOURCEID"), rs.getString("DRIVERFORDBCONNECTION"));
                  }
               if(rs.getString("DISCOVERCLUSTER")!=null && "MYSQL-DB-server".equals(rs.getString("TYPE"))) {
                  discoverClusterVsResID.put(rs.getLong("RESOURCEID"), rs.getString("DISCOVERCLUSTER"));
              }
                  if(rs.getString("VALIDATESERVERCERTIFICATE")!=null) {
                      validateServerCertificateVsResID.put(rs.getLong("RESOURCEID"), rs.getBoolean("VALIDATESERVERCERTIFICATE"));
                  }
              }
           AMLog.info("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] sslEncryptionVsResID cache loaded for monitors : " + sslEncryptionVsResID + ", authTypeVsResID cache loaded for monitors : " + authTypeVsResID);
                
         }
         catch(Exception ex) {
                // A failure here leaves the rows already read in the caches, and the second block
                // below still runs.
                AMLog.debug("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] - Problem in loading sslEncryptionVsResID cache due to "+ex.getMessage());
                ex.printStackTrace();
         }
         finally{
            AMConnectionPool.closeResultSet(rs);
         }
         // This pass targets one resource whose id is stored under the global config
         // "am.diagnostics.mssql"; the value "-1" means none and skips both updates.
         try {
        	 String resourceId=DBUtil.getGlobalConfigValue("am.diagnostics.mssql");
             // Lower-cased so the stored value is consistent; without the property the setting
             // defaults to "false".
             String forceEncryption = (System.getProperty("forceencryption") != null) ? System.getProperty("forceencryption").toLowerCase(): "false";
             String driverForDBConnection = "jtdsjdbcdriver";
             if(Constants.useMSJdbcDriver){
            	 driverForDBConnection = "microsoftjdbcdriver";
             }
        	if(!"-1".equals(resourceId)){
             // equalsIgnoreCase against a null cached value is false, so a resource with no cached
             // value is always written. A non-numeric id throws in Long.valueOf and lands in the
             // outer catch.
             if(forceEncryption!=null && !forceEncryption.equalsIgnoreCase(sslEncryptionVsResID.get(Long.valueOf(resourceId))) ) {
                  PreparedStatement ps = null;
                 try {
                      ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=? where RESOURCEID=?");
                      ps.setString(1,forceEncryption);
                      ps.setLong(2,Long.valueOf(resourceId));
                      AMConnectionPool.executeUpdateStmt(ps);
                      // The cache is updated only after executeUpdateStmt returns, so a failed
                      // update keeps the old cached value.
                      sslEncryptionVsResID.put(Long.parseLong(resourceId), forceEncryption);
                      AMLog.info("[MSSQLUtil loadAMResourceConfigExtDetails] Default DB monitor "+resourceId+" 's forceEncryption : "+forceEncryption+" loaded in sslEncryptionVsResID cache");
                 } catch (Exception e) {
                      e.printStackTrace();
                 } finally {
                         AMConnectionPool.closePreparedStatement(ps);
                 }
             }
             if(driverForDBConnection!=null && !driverForDBConnection.equalsIgnoreCase(driverForDBConnectionVsResID.get(Long.valueOf(resourceId))) ) {
                  PreparedStatement ps = null;
                 try {
                      ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG_EXT set DRIVERFORDBCONNECTION=? where RESOURCEID=?");
                      ps.setString(1,driverForDBConnection);
                      ps.setLong(2,Long.valueOf(resourceId));
                      AMConnectionPool.executeUpdateStmt(ps);
                      driverForDBConnectionVsResID.put(Long.parseLong(resourceId), driverForDBConnection);
                      AMLog.info("[MSSQLUtil loadAMResourceConfigExtDetails] Default DB monitor "+resourceId+" 's driverForDBConnection : "+driverForDBConnection+" loaded in driverForDBConnectionVsResID cache");
                 } catch (Exception e) {
                      e.printStackTrace();
                 } finally {
                      AMConnectionPool.closePreparedStatement(ps);
                 }
             }
            }
         }catch(Exception e) {
        	 e.printStackTrace();
         }
    }
 
    /**
     * columnName is concatenated into the SQL, so it must be a fixed column name; every caller
     * here passes a literal. Returns "" when no row exists and null when the column is NULL.
     */
    private static String getDataFromTable(String columnName, Long resID) {
    	String retVal = "";
    	ResultSet rs = null;
    	PreparedStatement ps = null;
        try {
        	ps = AMConnectionPool.getPreparedStatement("SELECT "+columnName+" FROM AM_RESOURCECONFIG_EXT WHERE RESOURCEID = ?");
        	ps.setLong(1, resID);
        	rs = AMConnectionPool.executeQuery(ps);
        	if (rs.next()) {
				retVal = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return retVal;
    }
    
    /**
     * No row and a SQL NULL both give false, because JDBC getBoolean returns false for NULL.
     */
    private static boolean getBooleanFromTable(String columnName, Long resID) {
    	boolean retVal = false;
    	ResultSet rs = null;
    	PreparedStatement ps = null;
        try {
        	ps = AMConnectionPool.getPreparedStatement("SELECT "+columnName+" FROM AM_RESOURCECONFIG_EXT WHERE RESOURCEID = ?");
        	ps.setLong(1, resID);
        	rs = AMConnectionPool.executeQuery(ps);
        	if (rs.next()) {
				retVal = rs.getBoolean(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return retVal;
    }
    
    /**
     * Caches the table result even when it is "", so a missing row is not queried again. A null
     * column value is returned but not cached, since Hashtable rejects null values.
     */
    public static String getSSLEncryptionValue(long resID) {
   		String retVal = "";
   		if (sslEncryptionVsResID != null && sslEncryptionVsResID.get(resID) != null) {
   			retVal = sslEncryptionVsResID.get(resID);
   		} else {
   			retVal = getDataFromTable("SSLENCRYPTION", resID);
   			if (retVal != null) sslEncryptionVsResID.put(resID, retVal);
   		}
    	return retVal;
    }
    
    /**
     * Same cache-then-table lookup as getSSLEncryptionValue, applied to the AUTHTYPE column.
     */
    public static String getAuthTypeValue(long resID) {
    	String retVal = "";
    	if (authTypeVsResID != null && authTypeVsResID.get(resID) != null) {
    		retVal = authTypeVsResID.get(resID);
    	} else {
    		retVal = getDataFromTable("AUTHTYPE", resID);
    		if (retVal != null) authTypeVsResID.put(resID, retVal);
    	}
    	return retVal;
    }
    
    /**
     * Same cache-then-table lookup, applied to the DRIVERFORDBCONNECTION column.
     */
    public static String getDriverType(long resID) {
    	String retVal = "";
    	if (driverForDBConnectionVsResID != null && driverForDBConnectionVsResID.get(resID) != null) {
    		retVal = driverForDBConnectionVsResID.get(resID);
    	} else {
    		retVal = getDataFromTable("DRIVERFORDBCONNECTION", resID);
    		if (retVal != null) driverForDBConnectionVsResID.put(resID, retVal);
    	}
    	return retVal;
    }
    
    public static String getDiscoverClusterStatus(long resID) {
        String retVal = "";
        // Unlike the other getters, a blank cached value counts as a miss. A resource whose stored
        // value is "" therefore queries the table on every call and re-caches "".
        if (discoverClusterVsResID != null && StringUtil.isNotBlank(discoverClusterVsResID.get(resID))) {
            retVal = discoverClusterVsResID.get(resID);
        } else {
            retVal = getDataFromTable("DISCOVERCLUSTER", resID);
            if (retVal != null) discoverClusterVsResID.put(resID, retVal);
        }
        return retVal;
    }

    public static boolean getValidateServerCertificateValue(long resID) {
		// The table result is a primitive boolean and never null, so after one lookup every
		// resource is cached, and one with no row is cached as false.
		if (validateServerCertificateVsResID != null && validateServerCertificateVsResID.get(resID) != null) {
			return validateServerCertificateVsResID.get(resID);
		} else {
			boolean retVal = getBooleanFromTable("VALIDATESERVERCERTIFICATE", resID);
			validateServerCertificateVsResID.put(resID, retVal);
			return retVal;
		}
	}
}
