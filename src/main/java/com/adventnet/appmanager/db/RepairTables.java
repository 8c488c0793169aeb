/*
 * Reads a host's latest CPU, memory and disk utilization from the collected-data tables, matched
 * by resource name or resource id. When an OS is given, it adds the attribute ids of those metrics
 * from AMAttributesCache. The three-argument method does the work; the two-argument form passes -1
 * to match by name, and the one-argument form copies the values under the keys cpuvalue, memvalue
 * and diskvalue.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class RepairTables {   
	
    public static Properties getValuesForHost(String hostname,String hostos)
    {
        return getValuesForHost(hostname, hostos, -1L);
    }
    public static Properties getValuesForHost(String hostname,String hostos,long resourceid)
    {
        // A null hostname returns null even when a resource id is given.
        if(hostname !=null) {
	        try
	        {
	        	Properties props = new Properties();
	        	ResultSet rs = null;
	        	String query = null;
	        	PreparedStatement ps= null;
	            try {
	            	
	            	// By default the match is on name through a bind parameter. A resource id
	            	// other than -1 is written into the SQL instead, and then no parameter is
	            	// bound.
	            	String condition = "AM_ManagedObject.RESOURCENAME=?";
	            	if(resourceid != -1l)
	            	{
	            		condition = "AM_ManagedObject.RESOURCEID="+resourceid;
	            		
	            	}
	            	// Joins CPU/memory and disk rows with the same COLLECTIONTIME and sorts them
	            	// newest first. The first row is therefore the latest sample present in both
	            	// tables.
	            	query = "select CPUUTIL, PHYMEMUTIL,DISKUTIL,AM_ManagedObject.RESOURCEID from HostCpuMemDataCollected,HostDiskUtilDataCollected,AM_ManagedObject where HostCpuMemDataCollected.RESOURCEID=AM_ManagedObject.RESOURCEID and HostDiskUtilDataCollected.RESOURCEID=AM_ManagedObject.RESOURCEID and "+condition+" and HostCpuMemDataCollected.COLLECTIONTIME=HostDiskUtilDataCollected.COLLECTIONTIME order by HostCpuMemDataCollected.COLLECTIONTIME desc";
	            
	            	// Limits the query to its top 1 row.
	            	query = DBQueryUtil.getTopNValues(query, "1");
	            	ps=AMConnectionPool.getPreparedStatement(query);
	            	if(resourceid == -1l)
	            	{
	            		ps.setString(1, hostname);
	            	}
	            	AMLog.debug("Method : getValuesForHost : Hostname :"+hostname+" Hostos :"+hostos+" Query :"+query);
	            	rs = AMConnectionPool.executeQuery(ps);
	            	// If no row matches, the properties stay empty; null columns are left out
	            	// rather than stored.
	            	if (rs.next()) {
	            		if (rs.getString("CPUUTIL") != null)
	            			props.setProperty("CPU Utilization", rs.getString("CPUUTIL"));
	            		if (rs.getString("PHYMEMUTIL") != null)
	            			props.setProperty("Memory Utilization", rs.getString("PHYMEMUTIL"));
	            		if (rs.getString("DISKUTIL") != null)
	            			props.setProperty("Disk Utilization", rs.getString("DISKUTIL"));
	            	}
	            }catch(Exception e){
	            	// A query failure is only printed; the method still adds any attribute ids and
	            	// returns what it has.
	            	e.printStackTrace();
	            }finally{
	            	AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
	            }
	            
	            // Attribute ids are looked up only when an OS is given, and each id that comes
	            // back null is skipped.
	            if(hostos != null) {
		            try{
		                    String cpuid = null;
		                    cpuid = AMAttributesCache.getAttributeId("CPU Utilization", hostos);
		                    String memid = null;
		                    memid = AMAttributesCache.getAttributeId("Physical Memory Utilization", hostos);
		                    String diskid = null;     
		                    diskid = AMAttributesCache.getAttributeId("Total DiskUtilization", hostos);
		                    if(cpuid != null)
		                    	props.setProperty("cpuid", cpuid);
		                    if(memid != null)
		                    	props.setProperty("memid", memid);
		                    if(diskid != null)
		                    	props.setProperty("diskid", diskid);
		            }catch(Exception e){
		            	e.printStackTrace();
		            }
	            }
	            return props;
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        	return null;	
	        }
        }
        return null;
    }
    public static Properties getValuesForHost(String hostname)
    {
        try{
            // When hostname is null, this returns null, so getProperty throws and the catch
            // returns null.
            Properties property = getValuesForHost(hostname,null);
            Properties p1 = new Properties();
            String cpuvalue = property.getProperty("CPU Utilization"); 
            String memvalue = property.getProperty("Memory Utilization");
            String diskvalue = property.getProperty("Disk Utilization");
            if(cpuvalue != null)
                p1.setProperty("cpuvalue", cpuvalue);
            if(memvalue != null)
                p1.setProperty("memvalue", memvalue);
            if(diskvalue != null)
                p1.setProperty("diskvalue", diskvalue);
            return p1;
        }catch(Exception e){
        	e.printStackTrace();
            return null;
        }
    }
}
