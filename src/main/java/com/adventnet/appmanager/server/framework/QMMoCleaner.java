/*
 * Looks up the type id of QueryMonitor, then reads each query monitor's newline-separated Queries
 * and its RESOURCEID from AM_ARGS_<typeid>. For every query it finds the managed objects named
 * Execution Time_<query>_<resourceid>. When more than one object has that name, all but the lowest
 * RESOURCEID are passed to ScheduleScriptDataCollection.deleteScriptRow. One prepared statement is
 * reused for every lookup and is closed in finally.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

/**
 *	Deletes duplicate query monitors in event of a duplicate entry in the database
 * 
 *
 */
class QMMoCleaner implements Runnable {

	public void run() {
		String typeQry = "select TYPEID from AM_MONITOR_TYPES where TYPENAME='QueryMonitor'"; // NO I18N
		ResultSet rsType = null;
		ResultSet rsQueries = null;
		ResultSet rs = null;
		String typeid = "";
		PreparedStatement ps = null;
		StringBuffer todel = new StringBuffer();;
		int rowCount = 0;
		try{
			rsType = AMConnectionPool.executeQueryStmt(typeQry);
			if(rsType.next()){
				typeid = rsType.getString("TYPEID");
			}
			AMConnectionPool.closeStatement(rsType);
			System.out.println("QM : Typeid:"+typeid);
			// An empty id means no QueryMonitor type row was found, and nothing is cleaned.
			if(!typeid.trim().equals("")){
				String qry = "select Queries,RESOURCEID from AM_ARGS_"+AMSecurityUtil.parseLong(typeid);
				rsQueries = AMConnectionPool.executeQueryStmt(qry);
				ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? order by RESOURCEID");	// NO I18N
				while(rsQueries.next()){
					String  queries = rsQueries.getString("Queries");
					StringTokenizer st = new StringTokenizer(queries,"\n");
					String resID = rsQueries.getString("RESOURCEID");
					System.out.println("QM : Checking unwanted entries for the RESOURCEID:"+resID);
					while(st.hasMoreTokens()){
						String query = st.nextToken();
						String resName = "Execution Time_"+query.trim()+"_"+resID;
						// Names longer than 255 characters are cut to their first 255, so a long
						// query is matched on that prefix alone.
						if(resName.length()>255){
							resName = resName.substring(0,255);
						}
						System.out.println("QM : resName:"+resName);
						ps.setString(1,resName);
						rs = ps.executeQuery();
						rowCount =0;
						// Ordered by RESOURCEID, so the lowest id comes first; every id after the
						// first is collected as 'a','b',... without outer quotes.
						while(rs.next()){	// traversing for the same query having multiple rows
							rowCount=rowCount+1;
							String resid = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID"));
							if(rowCount>2){
								todel.append("','"+resid);
								continue;
							}else if(rowCount==2){
								todel.append(resid);
							}
						}
						AMConnectionPool.closeResultSet(rs);
						System.out.println("QM :  unwanted row count for the query "+query+":"+rowCount);
						// For example, matches 101, 205 and 310 keep 101 and pass 205','310;
						// rowCount is 3, and the printed count includes the kept row.
						if(todel!=null && rowCount>1){
							System.out.println("***************QM Cleanup****************");
							// Integer.parseInt of a non-numeric RESOURCEID throws, and the single
							// outer catch then ends the whole scan.
							ScheduleScriptDataCollection.deleteScriptRow(todel.toString(),true,typeid,"QueryMonitor","",Integer.parseInt(resID));
						}
						// The buffer is cleared after each query, so ids never carry over to the
						// next lookup.
						todel.delete(0, todel.length());
					}
				}
				AMConnectionPool.closeStatement(rsQueries);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(ps!=null){
				try{ps.close();}catch(Exception e){}
			}
		}
    }
}
