/*
 * Deletes a web service monitor and everything recorded under it. deleteDataCollection reads the
 * monitor's child instance ids from AM_PARENTCHILDMAPPER and hands them to
 * deleteInstanceOperations, which removes each child's rows, archive rows, attributes and cached
 * events. It then batch-deletes the parent's own rows, unschedules its collector and drops it from
 * WSMProcess.datacollectorMap. The map and the scheduler name are the state it shares with
 * WSMProcess.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class DeleteWSMMonitor implements AMDCInf {

	/**
	 * Returns true without scheduling anything; collectors are started from WSMProcess.
	 */
	public boolean ScheduleDataCollection(Properties p) {
		return true;
	}

	public boolean deleteDataCollection(int resourceid, Properties p) {
		String resid = resourceid + "";
		// Holds the parent id first, then every child id, and is passed to deleteMO at the end.
		Vector v = new Vector();
		v.add(resid);

		ArrayList arr = new ArrayList();
		ResultSet rs = null;
		try {
			String query = "select host,port from AM_WSM_Config where resourceid=" + resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			String prefix = "";
			if (rs.next()) {
				prefix = rs.getString("host") + "_" + rs.getString("port") + "_" + resid;
			}
			// Child ids must be read now, because deleteInstanceOperations removes the mapper rows
			// that link them to this parent.
			query = "select childid from AM_PARENTCHILDMAPPER where parentid=" + resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				v.addElement(rs.getString("childid"));
				arr.add(rs.getString("childid"));
			}
			deleteInstanceOperations(arr);

			Statement s = AMConnectionPool.getConnection().createStatement();
			// Deletes that find rows through AM_PARENTCHILDMAPPER are queued before the parent's
			// mapper rows are deleted at 52, so their subqueries still see the links when they
			// run.
			s.addBatch("delete  from AM_WSM_OperationData where INSTANCEID in (select a.id from AM_WSM_Instance a , AM_PARENTCHILDMAPPER b where b.CHILDID=a.ID and b.PARENTID=" + resid + ")");
			s.addBatch("delete from AM_WSM_Instance where ID in (select id from  AM_WSM_Instance ami , AM_PARENTCHILDMAPPER pcm where ami.ID=pcm.CHILDID  and pcm.PARENTID=" + resid + ")");
			s.addBatch("delete from AM_WSM_Operation where ID in  (select ID from AM_WSM_Operation amo , AM_WSM_OperationWSDLMap ab where amo.id=ab.operationid and ab.resourceid=" + resid + ")");
			s.addBatch("delete from AM_ManagedObject where resourceid in (select a.id from AM_WSM_Instance a , AM_PARENTCHILDMAPPER b where b.CHILDID=a.ID and b.PARENTID=" + resid + ")");
			s.addBatch("delete from AM_PARENTCHILDMAPPER where parentid=" + resid);
			s.addBatch("delete from AM_WSM_Config where resourceid=" + resid);
			s.addBatch("delete from AM_WSM_OperationWSDLMap where resourceid=" + resid);
			s.addBatch("delete from AM_WSM_WebServiceData where resourceid=" + resid);
			s.addBatch("delete from AM_ManagedObject where resourceid=" + resid);
			s.addBatch("delete from AM_RESOURCECONFIG where RESOURCEID=" + resid);
			// A batch failure is only printed, so the scheduler and map cleanup below still run.
			try{
				s.executeBatch();
				s.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			Scheduler sch = Scheduler.getScheduler("WebService_Monitor");
			// The map was filled with autoboxed int keys, so parseInt's int boxes to an equal
			// Integer here; for resid "42", get(42) finds the collector put under 42.
			sch.removeTask((WSMDataCollector) WSMProcess.datacollectorMap.get(Integer.parseInt(resid)));
			WSMProcess.datacollectorMap.remove(Integer.parseInt(resid));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// Runs even if an earlier step threw, with the parent id and whichever child ids were
		// already read.
		return DataCollectionControllerUtil.deleteMO(resid, v, true);
	}

	/**
	 * Takes resource ids as strings that must parse as long; a bad id throws to the outer catch
	 * before anything is executed. A null list does nothing. Most deletes are queued and run in
	 * one batch after the loop, but attributes and cached events are removed at once.
	 */
	public static void deleteInstanceOperations(ArrayList instances) {
		try {
			Statement s = AMConnectionPool.getConnection().createStatement();
			if (instances != null) {
				ResultSet delAttr = null;
				int len = instances.size();
				for (int i = 0; i < len; i++) {
					long instance = Long.parseLong((String) instances.get(i));
					s.addBatch("delete from AM_ManagedObject where RESOURCEID=" + instance);
					s.addBatch("delete from AM_WSM_OperationData where instanceid=" + instance);
					s.addBatch("delete from AM_WSM_Instance where id=" + instance);
					// SOURCE is compared as text, so the id is quoted here, unlike the numeric
					// columns.
					s.addBatch("delete from Alert where SOURCE='" + instance + "'");
					s.addBatch("delete from Event where SOURCE='" + instance + "'");
					s.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID=" + instance);
					s.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID=" + instance);

					ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(String.valueOf(instance));
					if(list!=null)
					{
						for(String tableName : list)
						{
							// Each archive table name goes through
							// AMSecurityUtil.matchTableNamePattern before it is put into the
							// statement.
							s.addBatch("delete from "+AMSecurityUtil.matchTableNamePattern(tableName)+" where RESID="+instance);
						}
					}
					try
					{
						// Picks attributes whose every mapper row belongs to this instance. This
						// runs while those rows still exist, because their delete is only queued
						// at 115.
						delAttr = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID not in (select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID!="+instance+")");
						while(delAttr.next())
						{
							NewMonitorUtil.deleteAttribute(delAttr.getInt("ATTRIBUTEID"));
						}
					}
					catch(Exception e)
					{
					    e.printStackTrace();
				    }
					finally
				    {
						AMConnectionPool.closeResultSet(delAttr);
				    }
					s.addBatch("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID="+instance);
					s.addBatch("delete from AM_CAM_DC_GROUPS where GROUPID="+instance);
					// The cache entry is cleared now, before the queued deletes are executed.
					FaultUtil.deleteEventFromCache(String.valueOf(instance));
				}
				try
				{
					s.executeBatch();
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				finally
				{
					try{s.close();}catch(Exception ex){ex.printStackTrace();}
				}
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

	/**
	 * Reports "passed" without looking at p.
	 */
	public Properties CheckAuthentication(Properties p) {
		Properties prop = new Properties();
		prop.setProperty("authentication", "passed");
		return prop;
	}
}
