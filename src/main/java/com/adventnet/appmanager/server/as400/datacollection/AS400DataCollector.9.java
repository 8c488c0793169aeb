package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Description : The AS400DataCollector collects data from the AS400 Server and stores it in the database.
 *
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

	Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();

	public Map<String, Object> monOutQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> toinsert = null ;
		List<Map<String,String>> failedToMon = new ArrayList<Map<String,String>>();
		List<Map<String,Object>> monOutQueueList = new ArrayList<Map<String,Object>>();
		int monqueuecount= 0;
		int queuerid = 0;
		new AMThresholdApplier();
		try {
			String hostname = (String)data.get("hostname");
			Integer resid = (Integer)data.get("resourceid");
			toinsert = new ArrayList<String>();
			HashMap<Integer, Map<String,String>> monQueues = new HashMap<Integer, Map<String,String>>();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_OUTQ' and pcm.PARENTID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			Map<String,String> queue ;
			while(rs.next()){
				monqueuecount++;
				queue = new HashMap<String,String>();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", monqueuecount+"");
				monQueues.put(monqueuecount, queue);
			}
			AMConnectionPool.closeStatement(rs);
			String monQueueQuery = "insert into AM_AS400_MONITOREDOUTQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			if(monqueuecount >0 ){
				ps = AMConnectionPool.getPreparedStatement(monQueueQuery);
			}
			for( Map<String,String> monQueue : monQueues.values() ) {
				String[] queueResName = new String[2];
				String queuename = "";
				String libname="";
				String toRemove="-";
				String queue_name = "";
				String disp_name = "";
				queue_name = monQueue.get("RESOURCENAME");
				disp_name = monQueue.get("DISPLAYNAME");
				try{
					String queueMarker = ":OUTQ-";
					String queueSuffix  = ""; 
					// Takes the text after the first ":OUTQ-" marker. If the marker is absent,
					// indexOf gives -1 and the substring starts at index 5, so the name is sliced
					// rather than rejected.
					queueSuffix = queue_name.substring(queue_name.indexOf(queueMarker)+queueMarker.length())+"";
					// The limit of 2 splits only on the first "-", so the library part may itself
					// contain "-". A suffix with no "-" yields a one-element array, so reading [1]
					// below throws outside this try.
					queueResName = queueSuffix.split(toRemove ,2);
				}catch(Exception e){
					// The array is replaced by split, so these defaults only apply when substring
					// or split themselves throw.
					queueResName[0] = "QUEUENAME";
					queueResName[1] = "LIBRARY";
					AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem while getting jobqueue details by splitting the res name for data queue : "+queue_name+" due to error : "+e.getMessage()+".So setting default "+queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt(monQueue.get("RESOURCEID"));
				try {
					// Only queues that exist on the server get a batch row. Missing queues are
					// reported through failedToMon instead and leave the table untouched for this
					// cycle.
					if(AS400Util.isObjectExists(as400,queuename,libname,"OUTQ") ){
						java.util.Map<String,Object> outqMetrics = AS400Util.getOUTQueueAttributes(as400,queuename,libname);
						java.util.Map<String,Object> objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "OUTQ");
						java.util.Map<String,Object> q=  new HashMap<String,Object>();
						// Object attributes are added after the OUTQ attributes, so a key present
						// in both maps takes the object value.
						q.putAll(outqMetrics);
						q.putAll(objMetrics);
						long objSize = -1;
						try{
							// OBJECT_SIZE is stored in KB using integer division, so 2047 bytes
							// becomes 1. A missing or unparsable size is kept as -1, and 0 stays
							// 0.
							objSize = q.containsKey("OBJECT_SIZE") ? Long.parseLong(""+q.get("OBJECT_SIZE")) : -1;
							if(objSize > 0 ){
								objSize = objSize/(1024);
							}
						}catch(Exception ex){
							objSize = -1;
							ex.printStackTrace();
						}

						q.put("OBJECT_SIZE" , objSize);
						monOutQueueList.add(q);
						// ps is non-null here because this loop only runs when monqueuecount > 0,
						// which is the case where the statement was prepared. The parameter order
						// must match the 15 columns of AM_AS400_MONITOREDOUTQUEUES.
						ps.setLong(1,queuerid);
						ps.setString(2,queuename);
						ps.setString(3,libname);
						ps.setString(4,"OUTQ");
						ps.setString(5,(String)q.get("IFSPATH"));
						ps.setString(6 , (String)q.get("SEQUENCE"));
						ps.setString(7, (String)q.get("STATUS") );
						// A missing DAYS_USED or FILES becomes the string "null", which makes
						// parseLong throw. The queue is then dropped from the batch, although it
						// was already added to monOutQueueList.
						ps.setLong(8,Long.parseLong(""+q.get("DAYS_USED")));
						ps.setLong(9,objSize);
						ps.setString(10,(String)q.get("DESCRIPTION"));
						ps.setLong(11,Long.parseLong(""+q.get("FILES")));
						ps.setString(12, (String)q.get("WRITER"));
						ps.setString(13, (String)q.get("WRITER_STATUS"));
						ps.setString(14, (String)q.get("PRINTER"));
						ps.setLong(15, collectionTime1);
						ps.addBatch();
					} else {
						Map<String,String> failedDataQueues = new HashMap<String,String> ();
						AMLog.serverOut("AS400 DataCollector : Monitored OUT QUEUE "+queue_name+" doesn't exixts for host "+hostname + ":"+queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR","Out Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}

				  } catch (Exception qx) {
					  Map<String,String> failedDataQueues = new HashMap<String,String> ();
					  // Only AS400-side failures are reported per queue to the caller. Any other
					  // exception is only printed and logged.
					  if(qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						  failedDataQueues.put("QUEUERID" , String.valueOf(queuerid));
						  failedDataQueues.put("DISPLAYNAME",disp_name);
						  failedDataQueues.put("ERROR", qx.getMessage());
						  failedToMon.add(failedDataQueues);
					  }
					  else  qx.printStackTrace();

					  AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem in collecting OutQueue Details of the Monitored outqueue "+queue_name+" : "+queuerid + "due to Error: "+qx.getMessage());
				}
				toinsert.add(monQueueQuery);

			}
			AMLog.serverOut("AS400DataCollector : monOutQueueDetails : for resource : "+resourcenameWithId+", Monitored OUT QUEUES Count :"+monqueuecount);

			// Results are published only when at least one queue is mapped to this host. With
			// none, the data map gets neither key.
			if(monqueuecount >0){
				data.put("monoutqueuedetails", monOutQueueList);
				if(!failedToMon.isEmpty()){
					data.put("outqueuesfailedtomon",failedToMon);
				}
			}

			try{
				long startTime = System.currentTimeMillis();
				// ps stays null when no queues are mapped, so no batch is run.
				if(ps!=null){
					AMConnectionPool.executeBatch(ps);
				}
				AMLog.serverOut("AS400DataCollector : monOutQueueDetails : for resource : "+resourcenameWithId+"Executed batch Statements - mon out queues for AS400 server in "+(System.currentTimeMillis() - startTime)+"ms");
			}catch(Exception exp){
				AMLog.serverErr("AS400DataCollector : monOutQueueDetails : for resource : "+ resourcenameWithId+", Problem in Executing batch Statements - mon out queues for AS400 server due to error : "+exp.getMessage());
				exp.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			// All AS400 services are disconnected on every path, so callers must reconnect before
			// using this AS400 object again.
			as400.disconnectAllServices();
		}
		
		return data;
	}

	/**
	 * Inserts one configuration row, one alert status row and eight job type rows, then runs the
	 * caller's batched queries. A failure in the job type rows or the caller's batch is logged and
	 * does not stop the other inserts. A failure in the first two inserts skips everything after
	 * it.
	 */
	public void insertquery(Map<String, Object> data,long collectionTime1, List<String> queries, List<List<Object>> params){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		String SqlStringForDbm = null;
		PreparedStatement ps = null;
		try {
			SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
			ps.setLong(1,Long.valueOf(data.get("resourceid")+""));
			ps.setString(2,(String)data.get("NAME"));
			ps.setString(3,(String)data.get("MODEL"));
			ps.setString(4,(String)data.get("VERSION"));
			ps.setString(5,(String)data.get("SERIAL"));
			// These three values must be numeric strings. A null or non-string value throws and
			// aborts the rest of the method.
			ps.setLong(6,Long.valueOf((String)data.get("SECURIY_LEVEL")));
			ps.setLong(7,Long.valueOf((String)data.get("PREVIOUS_SYSTEM_END")));
			ps.setLong(8,Long.valueOf((String)data.get("AUTO_DEVICE_CONFIGURATION")));
			ps.setString(9,(String)data.get("SYSTEM_CONSOLE"));
			ps.setLong(10,Long.valueOf(data.get("JOB_MSGQUEUE_INITIAL_SIZE")+""));
			ps.setLong(11,Long.valueOf(data.get("JOB_MSGQUEUE_MAXIMUM_SIZE")+""));
			ps.setLong(12,Long.valueOf(data.get("SPOOLING_CONTROL_INITIAL_SIZE")+""));
			ps.setLong(13,Long.valueOf(data.get("MAXIMUM_JOBS_ALLOWED")+""));
			ps.setString(14,(String)data.get("PASSWORD_VALID_DAYS"));
			ps.setString(15,(String)data.get("QUERY_PROCESSING_TIME_LIMIT"));
			ps.setLong(16,collectionTime1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);

			SqlStringForDbm = "insert into AM_AS400_ALERTSTATUS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
			ps.setLong(1,Long.valueOf(data.get("resourceid")+""));
			// The counters must already be boxed Longs. An Integer here throws ClassCastException.
			ps.setLong(2,(Long)data.get("clearcnt"));
			ps.setLong(3,(Long)data.get("criticalcnt"));
			ps.setLong(4,(Long)data.get("warningcnt"));
			ps.setLong(5,(Long)data.get("sclearcnt"));
			ps.setLong(6,(Long)data.get("scriticalcnt"));
			ps.setLong(7,(Long)data.get("swarningcnt"));
			// Columns 8 to 13 and 16 are always written as zero by this collector.
			ps.setLong(8,0L);
			ps.setLong(9,0L);
			ps.setLong(10,0L);
			ps.setLong(11,0L);
			ps.setLong(12,0L);
			ps.setLong(13,0L);
			ps.setLong(14,(Long)data.get("actsts"));
			ps.setLong(15,(Long)data.get("inactsts"));
			ps.setLong(16,0);
			ps.setLong(17,collectionTime1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);

			try{   
				SqlStringForDbm ="insert into AM_AS400_JOBTYPES values (?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
				// Columns 1 and 4 are set once and reused for every row added to the batch. Only
				// columns 2 and 3 change per job type.
				ps.setInt(1,(Integer)data.get("resourceid"));
				ps.setLong(4,collectionTime1);
				ps.setString(2,"Batch");
				ps.setInt(3,(Integer)data.get("Batchc"));
				ps.addBatch();
				ps.setString(2,"Interactive");
				ps.setInt(3,(Integer)data.get("Interactivec"));
				ps.addBatch();
				ps.setString(2,"Autostart");
				ps.setInt(3,(Integer)data.get("Autostartc"));
				ps.addBatch();
				ps.setString(2,"Subsystem");
				ps.setInt(3,(Integer)data.get("Subsystemc"));
				ps.addBatch();
				ps.setString(2,"Spooled Reader");
				ps.setInt(3,(Integer)data.get("spoolrdc"));
				ps.addBatch();
				ps.setString(2,"System");
				ps.setInt(3,(Integer)data.get("Systemc"));
				ps.addBatch();
				ps.setString(2,"Spooled Writer");
				ps.setInt(3,(Integer)data.get("splwr"));
				ps.addBatch();
				ps.setString(2,"Source PF System");
				ps.setInt(3,(Integer)data.get("spfsys"));
				ps.addBatch();
				AMConnectionPool.executeBatch(ps);
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				if(queries != null && queries.size() > 0){
					long startTime = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatchPrepared(queries, params,true); 
					AMLog.serverOut("AS400DataCollector : insertquery : for resource : "+resourcenameWithId+", Executed batch Statements in "+(System.currentTimeMillis() - startTime)+"ms");
				}
			}catch(Exception exp){
				AMLog.serverErr("AS400DataCollector : insertquery : for resource : "+ resourcenameWithId+", Problem in Executing batch Statement due to error "+exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : insertquery : for resource : "+ resourcenameWithId+", Problem in Inserting AS400 Details into Database due to error : "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Fills configuredAttributes with thresholds keyed "ID_ATTRIBUTE". The map is never cleared
	 * here, so entries from earlier calls stay unless the same key is overwritten.
	 */
	private void checkthreshold(Map<String,Object> data){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		ResultSet rs = null;
		String thresholdQuery ="";
		try{
			int resid = Integer.parseInt(data.get("resourceid").toString());
			// The child id list is formatted like a list's toString, such as "[12, 13]". It is
			// turned into "5,12, 13" for the IN clause. When the string has no comma, only the
			// parent id is used, so a single child is left out.
			String resourceids = DBUtil.getChildIdsFromParentChildMapper(resid).toString();
			resourceids = resourceids.contains(",") ?
					resid+","+resourceids.substring(1,resourceids.length()-1) : ""+resid;
			thresholdQuery = "select atm.ATTRIBUTE,atm.ID,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG atc, AM_ATTRIBUTETHRESHOLDMAPPER atm, AM_ATTRIBUTES at where atc.ID=atm.THRESHOLDCONFIGURATIONID and at.ATTRIBUTEID=atm.ATTRIBUTE and atm.id in ("+resourceids+") and at.TYPE=0";
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				String entity = rs.getString("ID")+"_"+rs.getString("ATTRIBUTE");
				Properties p = new Properties();
				p.put("criticalcondition",rs.getString("CRITICALTHRESHOLDCONDITION"));
				p.put("criticalvalue",rs.getString("CRITICALTHRESHOLDVALUE"));
				p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
				p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
				p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
				p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
				configuredAttributes.put(entity, p);
			}
			// This second query runs after the first on purpose. Its rows replace plain thresholds
			// with the same key, which matches the existing comment.
			AMConnectionPool.closeStatement(rs);

			// pattern matcher thresholds override the plain ones for the same entity
			thresholdQuery = "select atm.ATTRIBUTE,atm.ID,atc.CRITICALTHRESHOLDCONDITION,ptc.CRITICALTHRESHOLDVALUE,atc.WARNINGTHRESHOLDCONDITION,ptc.WARNINGTHRESHOLDVALUE,atc.INFOTHRESHOLDCONDITION,ptc.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG atc,AM_ATTRIBUTETHRESHOLDMAPPER atm,AM_PATTERNMATCHERCONFIG ptc, AM_ATTRIBUTES at where atc.ID=ptc.ID and ptc.ID=atm.THRESHOLDCONFIGURATIONID and atm.ID in (" + resourceids + ") and atm.ATTRIBUTE = at.ATTRIBUTEID";
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				String entity = rs.getString("ID")+"_"+rs.getString("ATTRIBUTE");
				Properties p = new Properties();
				p.put("criticalcondition",rs.getString("CRITICALTHRESHOLDCONDITION"));
				p.put("criticalvalue",rs.getString("CRITICALTHRESHOLDVALUE"));
				p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
				p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
				p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
				p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
				configuredAttributes.put(entity, p);
			}
		}catch(Exception e){
			AMLog.serverErr("AS400DataCollector : checkthreshold : for resource : "+ resourcenameWithId+", Problem in Check Threshold Details due to error "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public int getresourceID(String name,String type){
		// Backslashes are doubled first and single quotes doubled next, because the value is
		// embedded directly in the SQL literal. Reversing the order would double the backslashes
		// added for quotes. A null name makes findReplace return null, and the query then holds
		// the text "null".
		String idquery= "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='"+findReplace(findReplace(name,"\\","\\\\"),"'","''")+"' and AM_ManagedObject.TYPE='"+findReplace(type,"'","''")+"'";
		int id = -1;
		ResultSet rs = null;
		try{
			AMConnectionPool amacp = AMConnectionPool.getInstance();
			rs = amacp.executeQueryStmt(idquery);
			int rowCount = 0;
			Vector values = new Vector();
			while(rs.next()){
				rowCount++;
				values.add(""+rs.getInt(1));
				// When several rows match, the last one read wins. If none match, -1 is returned,
				// and -1 is also returned on error.
				id = rs.getInt(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return id;
	}

	/**
	 * Replaces every occurrence from left to right, without rescanning replaced text. For example,
	 * "a'b" with ' replaced by '' gives "a''b". Any null argument returns null. An empty find
	 * string loops forever, because contains("") is always true.
	 */
	protected String findReplace(String str, String find, String replace)
	{                      
		if(str != null && find != null && replace !=null) {
			String des= "";
			while(str.contains(find)){

				des += str.substring(0,str.indexOf(find));
				des += replace;
				str = str.substring(str.indexOf(find) + find.length());
			}
			des += str;
			return des;
		}
		return null;
	}

	/**
	 * Generates the debug info url for the AS400 monitor.
	 *
	 * @param content - Content to be added in the debug info
	 * @param hostname - host name of the AS400 Server
	 * @param fileCategory - category of the debug info file
	 * @param title - title shown in the debug info
	 * @param resid - resource id of the AS400 monitor
	 */
	private static String genAS400DebugURL(StringBuffer content,String hostname, String fileCategory, String title, Integer resid) {
		// When debug DB storage is on, the content is wrapped in HTML and stored under the
		// resource id, and hostname and fileCategory are not used. Otherwise a URL for an HTML
		// file is generated instead.
		if(DebugStorageFramework.isDbStorageEnabled()) {
			 StringBuffer debugContent = new StringBuffer();
			 debugContent.append("<table height='65' align='center' class='darkheaderbg' cellpadding='0' width='100%' cellspacing='0'><tr><td><span class='headingboldwhite'>"+title+"</span></td></tr></table><br>");
			 debugContent.append("<table border='0' align='center' class='lrtbdarkborder' cellpadding='7' width='99%' cellspacing='1'>"+content+"</table><br>");
			 return DebugStorageFramework.storeWithType(debugContent.toString(), String.valueOf(resid),"AS400",FormatUtil.getString("am.webclient.as400.debuginfo.link"));
		} else {
			return GenURLForHTML.genURLAS400(content, hostname, "AS400", fileCategory, title);
		}
	}

	/**
	 * Each delete runs as a separate statement. An exception stops the remaining deletes, and
	 * earlier ones are not rolled back here.
	 */
	public void deletequery(Map data){
		String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
		Integer resid = (Integer)data.get("resourceid");
		AMConnectionPool.getInstance();
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID="+resid);
			// Messages are cleared only when this cycle collected a non-empty message queue list,
			// so older messages stay otherwise. A value that is not an ArrayList throws
			// ClassCastException.
			if(data.get("messagequeue") != null && ((ArrayList) data.get("messagequeue")).size() > 0 ) {
				AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID="+resid);
			}
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID="+resid);
			AMConnectionPool.executeUpdateStmt("delete from AM_AS400_HISTORYLOGS where RESOURCEID="+resid);
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : deletequery :  for resource : "+ resourcenameWithId+", Problem in Deleting AS400 Details due to error : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
