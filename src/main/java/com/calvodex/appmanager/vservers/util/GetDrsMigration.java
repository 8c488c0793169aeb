/*
 * Fetches a cluster's migration history over the vim25 API and turns each entry into one localized
 * report line naming the VM, source host, destination host and time. getMigrationReport loads
 * host, port, user and password for a vCenter resource id from the database. It passes them as a
 * four-element array to fetchMigrationReport, which logs in, finds the cluster by name, builds the
 * lines and logs out. main feeds the same method from command-line arguments. Failures are printed
 * and yield an empty or partial list rather than an exception.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.vmware.vim25.ClusterDrsMigration;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;

public class GetDrsMigration {

  /**
   * Expects host, port, user and password in args[0] to args[3] and the cluster name in args[4];
   * the lines are printed by the fetch and the returned list is discarded.
   */
  public static void main(String[] args) throws Exception {

    fetchMigrationReport(args, args[4]);

  }

  public static ArrayList getMigrationReport(String vcenterResid, String clusterName){
	  
	  System.out.println("########### INSIDE GetDrsMigration : getMigrationReport ################" );
	      	
      	String[] vcenterargs = new String[4];//to hold vcenter server cred details
      	ResultSet resultSet = null;
      
      	// Long.parseLong runs before the try, so a non-numeric resource id throws out of this
      	// method instead of returning an empty list.
      	String detailsQuery = "select HOSTNAME,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD from AM_VCENTER_ARGS where RESID="+Long.parseLong(vcenterResid); //to get the vcenter credentials
      	
      	AMConnectionPool.getInstance();
		
		try
		{
			
			resultSet = AMConnectionPool.executeQueryStmt(detailsQuery);
		
			// With no matching row the array stays all null, the connection attempt in the fetch
			// fails, and an empty list comes back.
			if (resultSet.next())
			{
				vcenterargs[0] = resultSet.getString("HOSTNAME");
				vcenterargs[1] = resultSet.getString("PORT");
				vcenterargs[2] = resultSet.getString("USERNAME");
				// The password column's bytes become text with the platform default charset.
				vcenterargs[3] = new String(resultSet.getBytes("PASSWORD"));
			}
			
			return fetchMigrationReport(vcenterargs, clusterName);
			
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(resultSet);
		}
	  
		// Reached only when the query or reading the row threw an exception.
		return new ArrayList();
  }
  
  private static ArrayList fetchMigrationReport(String[] vcenterargs, String clusterName) {
	  ArrayList retList = new ArrayList();
	  ServiceInstance si = null;
	  try {
	        si = new ServiceInstance(
	                        new URL("https://" + vcenterargs[0] + ":"+vcenterargs[1] + "/sdk"), vcenterargs[2], vcenterargs[3],
	                        false);
	        ClusterComputeResource drsCluster = (ClusterComputeResource) new InventoryNavigator(
	                        si.getRootFolder()).searchManagedEntity("ClusterComputeResource",clusterName);
	     
	        // When no cluster has that name, the session is closed and the empty list is returned.
	        if (drsCluster == null) {
	        	 System.out.println("########### GetDrsMigration : getMigrationReport ################" );
	               System.out.println("There is no cluster called ME_Cluster. Exiting...");
	               si.getServerConnection().logout();
	               return retList;
	        }
	        ClusterDrsMigration[] histories = drsCluster.getMigrationHistory();
	     
	        // A null history only prints a notice; the session is still closed below and the list
	        // comes back empty.
	        if (histories == null) {
	        	System.out.println("########### GetDrsMigration : getMigrationReport ################" );
	               System.out
	                               .println("There is no migration history set. Please check whether it's running in automatic mode!\nExiting...");
	            }
	        else {	   
	        	System.out.println("########### GetDrsMigration : getMigrationReport ################" );
	               System.out.println("There were totally " + histories.length + " migration(s).");
	              
	               for (int i = 0; i < histories.length; i++) {
	               ServerConnection sc = si.getServerConnection();
	               VirtualMachine vm = (VirtualMachine) MorUtil
	                               .createExactManagedEntity(sc, histories[i].getVm());
	               HostSystem srcHost = (HostSystem) MorUtil.createExactManagedEntity(sc,
	                               histories[i].getSource());
	               HostSystem dstHost = (HostSystem) MorUtil.createExactManagedEntity(sc,
	                               histories[i].getDestination());
	  
	               // The four values fill the resource string's placeholders in order: VM name,
	               // source host, destination host, and the migration Calendar converted to a Date
	               // string.
	               String eachLine = FormatUtil.getString("am.webclient.vmcluster.drs.migration.report.content", new String[]{vm.getName(),srcHost.getName(),dstHost.getName(),histories[i].getTime().getTime().toString()});
	               System.out.println(eachLine);
	               retList.add(eachLine);
	              }
	           }
	        
	           // When an exception is thrown earlier, the catch block below logs out instead.
	           si.getServerConnection().logout();
	       } catch (Exception ee) {
	    	   ee.printStackTrace();
	    	   // si is still null when the URL or login failed, so there is no session to close; a
	    	   // logout failure is printed, and the lines gathered so far are still returned.
	    	   if (si != null) {
	    		   try {
	    			   si.getServerConnection().logout();
	    		   } catch (Exception le) {
	    			   le.printStackTrace();
	    		   }
	    	   }
	       }
	       return retList;
  }
}
