/*
 * Registers every scheduled task type configured in SYNCHTASKDETAILS on one managed server. Each
 * row names a task type and an implementation class. The class is created by reflection as a
 * SynchScheduledTask and asked to add its task for the server. After that loop, whether or not it
 * succeeded, DowntimeScheduleUtil.handleMASSYNCHDETAILS is called for masid.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ManageScheduledTask
{
	public static boolean synchAllTasktoManagedServer(String serverid,String masid) {
		ResultSet rs=null;
		boolean issynched=false;
		try
		{
			String query ="select TASKTYPE,CCLASS from SYNCHTASKDETAILS order by TASKTYPE";
			rs=AMConnectionPool.executeQueryStmt(query);
			// Keyed by task type as text, so a repeated TASKTYPE keeps only the class of its last
			// row, and tasks run in HashMap order rather than the query's order.
			HashMap <String,String>taskdetails=new HashMap<String,String>();
			while(rs.next())
			{
				taskdetails.put(String.valueOf(rs.getInt("TASKTYPE")), rs.getString("CCLASS"));
			}

			Set<String> implclasses=taskdetails.keySet();
			Iterator<String> it=implclasses.iterator();
			String tasktype="";
			while(it.hasNext()){
				tasktype=it.next();
				// A missing class or one that is not a SynchScheduledTask throws, which skips the
				// remaining tasks and leaves the result false.
				SynchScheduledTask tasks=(SynchScheduledTask)Class.forName(taskdetails.get(tasktype)).newInstance();
				boolean taskadded =tasks.addScheduledTask(serverid,Integer.parseInt(tasktype));
				// A task that is merely not added is only logged and does not change the result.
				if(!taskadded) {
					AMLog.logSyncDebug("ManageScheduledTask : synchAllTasktoManagedServer - Error while adding task for tasktype "+tasktype+" while calling "+taskdetails.get(tasktype));
				}
			}
			
			issynched=true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){AMConnectionPool.closeStatement(rs);}
		}
		try {
			DowntimeScheduleUtil.handleMASSYNCHDETAILS("0", "", masid);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return issynched;
	}
}
