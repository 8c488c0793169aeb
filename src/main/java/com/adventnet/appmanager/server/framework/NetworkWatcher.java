/*
 * A periodic housekeeping task. It counts managed objects whose type is in
 * Constants.resourceTypes, compares that count with the edition limits read from
 * FreeEditionDetails when the instance was built, and stops network discovery when the limit is
 * exceeded. It then runs a chain of RepairFatalErrors cleanups, each in its own try block so that
 * one failure does not skip the rest. Finally it reschedules itself ten minutes ahead.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

class NetworkWatcher implements Runnable {
        int monitors = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
        String type = FreeEditionDetails.getFreeEditionDetails().getUserType();

	public void run() {
		String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes;
		// The count stays -1 when the query fails or returns no row, which never exceeds either
		// limit, so discovery is left running.
		int count = -1;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) { 
				count = rs.getInt(1);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// User type T is capped at 20 objects. Type R uses the permitted count, where -1 means no
		// cap and only the AMS properties cache is refreshed. Any other type skips the check.
		if (type.equals("T")) {
			if (count > 20) {
				stopNetworkDiscovery();
			}
		} else if (type.equals("R")) {
			if (monitors!=-1) {

				if (count > monitors) {
					if(OEMUtil.isOEM()){
						// For OEM builds the over-limit case is also recorded through
						// FreeEditionDetails.setCheckMonitor before discovery is stopped.
						FreeEditionDetails.setCheckMonitor(true);
					}
					stopNetworkDiscovery();
				} 
			}
			else {
				try {
					AMCacheHandler amcache = new AMCacheHandler();
					amcache.cacheAMSProps();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		
		
		try{
			AMLog.logCleanupInfo("NetworkWatcher :: cleanup Debug-Info folder : STARTS");//No I18N
			RepairFatalErrors.deleteOldFiles();
			AMLog.logCleanupInfo("NetworkWatcher :: cleanup Debug-Info folder : END");//No I18N
	} 
		catch(Exception e){                    
			e.printStackTrace();
		}
		try{
		RepairFatalErrors.deleteOldHTMLDataFiles();
	} 
		catch(Exception e){
			e.printStackTrace();
		}
		// removing tomcat logs on weekend evenings
		try {
                        Calendar currentCal = Calendar.getInstance();
                        int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
			int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
			// Saturday or Sunday; the check holds only from 21:00 onward.
			if (    (currentDay==Calendar.SATURDAY || currentDay==Calendar.SUNDAY) &&  currenthour > 20 ) {
		        	RepairFatalErrors.deleteTomcatLogs();
		        	RepairFatalErrors.deleteTruststoreBackups();
                		RepairFatalErrors.deleteAgentLogs();
                	} 
               } catch (Exception e) {
                       e.printStackTrace();
               }
	try{
        	RepairFatalErrors.deleteOldImages();
        }
        catch(Exception ee){
                ee.printStackTrace();
        }
		try {
			AMLog.logCleanupInfo("NetworkWatcher :: cleanup working\temp folder - ExtProdSync files: STARTS");//No I18N
			RepairFatalErrors.deleteOldExtProdSyncFiles();//cleanup of ExtProdSync files in working temp folder
			AMLog.logCleanupInfo("NetworkWatcher :: cleanup working\temp folder - ExtProdSync files: END");//No I18N
		} catch (Exception e) {
			e.printStackTrace();
		}
                finally{
                        // This finally belongs to the last cleanup block. Every earlier step
                        // catches its own exceptions, so control reaches the reschedule after a
                        // pass whenever the scheduler is non-null.
                        if(AMServerFramework.schedular!=null){
                                long time = System.currentTimeMillis()+10*60*1000;
                                AMServerFramework.schedular.scheduleTask(this,time);
                                AMLog.logCleanupInfo("NetworkWatcher : The scheduler again scheduled  at : "+FormatUtil.formatDT(Long.valueOf(time).toString()));
                        }
                }

	}

	/*
	 *   Stops the Network Discovery for the Networks in the AM Topology
	 */
        public void stopNetworkDiscovery() {
            String query = "select NAME , DISCOVERYSTATUS from Network";
            try {
                 TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                 ArrayList resultVec = DBUtil.getRows(query);
		 for (int i = 0; i < resultVec.size(); i++) {
			 ArrayList singleRow = (ArrayList) resultVec.get(i);
			 String name = (String)singleRow.get(0);
			 int status = Integer.parseInt((String)singleRow.get(1));
			 // Only networks with discovery status 1 or 2 are switched off; any other status, or a
			 // null TopoAPI, leaves the network unchanged.
			 if(status == 2 || status ==1) {
			   if(tapi != null ){
                             tapi.setDiscover(name, false);
			     System.out.println("The Discovery for the network "+ name +" is stopped.");
                           }
                       }
		}
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
}
