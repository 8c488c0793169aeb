package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects MySQL/MariaDB session and costly-query data, stores it per resource, and feeds the
 * per-collection maximum of each metric into threshold checks.
 */
public class MySqlDataCollector implements ApplnDataCollectionInf {
	/**
	 * Stores one collection's sessions and applies thresholds to the largest memory, CPU time and
	 * lock latency seen. Every missing value is written as SQL NULL but replaced by "NA" in the
	 * row map itself, so the caller's list is changed and later report generation shows "NA" for
	 * those cells.
	 */
	private void insertSessionDetails(ResourceConfig obj, List mysqlsessiondetails, long collectionTime, boolean isMariaDB) {
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		StringBuffer memsbcriticalmessagen = new StringBuffer();
		String memcriticalmessagen = "";
		StringBuffer cpuTimesbcriticalmessagen = new StringBuffer();
		String cpuTimecriticalmessagen = "";
		StringBuffer lockLatencysbcriticalmessagen = new StringBuffer();
		String lockLatencycriticalmessagen = "";
		float cpuTime = 0;
		float lockLatency = 0;
		float memUsage = 0;
		float maxcpuTime = 0;
		float maxlockLatency = 0;
		float maxmemUsage = 0;
		try {
			// Each resource has its own session table, named by appending the resource id; the
			// table must already exist or the whole method falls to the outer catch.
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQLSESSIONDETAILS_"+obj.getresourceID()+" (RESOURCEID,THD_ID,PID,STATUS,SES_USER,PROGRAM,MEMUSAGE,CPUTIME,DBNAME,COMMAND,QUERYTEXT,LOCK_LATENCY,LAST_QUERY,LAST_QUERY_CPUTIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int j=0; j<mysqlsessiondetails.size();j++){
				Map row = new HashMap();
				row= (HashMap) mysqlsessiondetails.get(j);
				pst.setInt(1,Integer.valueOf(obj.getresourceID()));
				pst.setLong(2, (Long)row.get("THD_ID"));
				// A pid of -1 means no process id; the cast assumes the key is always present as
				// an Integer, otherwise this throws and nothing is stored.
				if (((Integer)row.get("am.webclient.mysql.sessionDetail.pid")).intValue() != -1){
					pst.setInt(3,(Integer)row.get("am.webclient.mysql.sessionDetail.pid"));
				}else{
					pst.setNull(3,java.sql.Types.INTEGER);
					row.put("am.webclient.mysql.sessionDetail.pid","NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.status") != null) {
					pst.setString(4,(String)row.get("am.webclient.mysql.sessionDetail.status"));
				} else{
					pst.setNull(4,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.status", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.user") != null) {
					pst.setString(5,(String)row.get("am.webclient.mysql.sessionDetail.user"));
				} else{
					pst.setNull(5,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.user", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.program") != null) {
					pst.setString(6,(String)row.get("am.webclient.mysql.sessionDetail.program"));
				} else{
					pst.setNull(6,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.program", "NA");
				}
				// The maxima start at 0, so negative values never raise them and an empty list or
				// all-null column leaves the threshold value at 0.
				if (row.get("am.webclient.mysql.sessionDetail.memoryusage") != null) {
					memUsage = (Float)row.get("am.webclient.mysql.sessionDetail.memoryusage");
					pst.setFloat(7,memUsage);
					if(memUsage > maxmemUsage){
						maxmemUsage = memUsage;
					}
				} else{
					pst.setNull(7,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.memoryusage", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.cputime") != null) {
					cpuTime = (Float)row.get("am.webclient.mysql.sessionDetail.cputime");
					pst.setFloat(8,cpuTime);
					if(cpuTime > maxcpuTime){
						maxcpuTime = cpuTime;
					}
				} else{
					pst.setNull(8,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.cputime", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.databasename") != null) {
					pst.setString(9, (String)row.get("am.webclient.mysql.costlyquerybycpu.databasename"));
				}else {
					pst.setNull(9, java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.costlyquerybycpu.databasename", "NA");
				}
				if (row.get("COMMAND") != null) {
					pst.setString(10, (String)row.get("COMMAND"));
				} else{
					pst.setNull(10,java.sql.Types.VARCHAR);
					row.put("COMMAND", "NA");
				}
				if (row.get("QUERYTEXT") != null) {
					pst.setString(11, (String)row.get("QUERYTEXT"));
				} else{
					pst.setNull(11,java.sql.Types.VARCHAR);
					row.put("QUERYTEXT", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.locklatency") != null) {
					lockLatency = (Float)row.get("am.webclient.mysql.sessionDetail.locklatency");
					pst.setFloat(12,lockLatency);
					if(lockLatency > maxlockLatency){
						maxlockLatency = lockLatency;
					}
				} else{
					pst.setNull(12,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.locklatency", "NA");
				}
				if (row.get("LAST_QUERY") != null) {
					pst.setString(13,(String)row.get("LAST_QUERY"));
				} else{
					pst.setNull(13,java.sql.Types.VARCHAR);
					row.put("LAST_QUERY", "NA");
				}
				if (row.get("LAST_QUERY_CPUTIME") != null) {
					pst.setFloat(14,(Float)row.get("LAST_QUERY_CPUTIME"));
				} else{
					pst.setNull(14,java.sql.Types.FLOAT);
					row.put("LAST_QUERY_CPUTIME", "NA");
				}
				pst.setLong(15,collectionTime);	
				// Rows are only batched here; nothing reaches the table until the truncate below
				// has run.
				pst.addBatch();
			}
			try{	
				// The table holds only the latest snapshot: it is emptied just before the new
				// batch is written. If the batch then fails, the table stays empty until the next
				// collection.
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_MYSQLSESSIONDETAILS_"+obj.getresourceID());
				pst.executeBatch();
				pst.clearBatch();
			}catch (BatchUpdateException be){ 
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to cause : "+be.getCause()+" message : " +be.getMessage());
				be.printStackTrace();
			}catch (Exception exp) {
		           AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : "+exp.getMessage() );
		           exp.printStackTrace();
		     }finally{
		    	 // Closes only the statement; the pooled connection is left open for reuse.
		    	 pst.close();
		     }
			// Columns shown in the threshold report. The measured column goes at index 6, and the
			// call is told that index, so the six fixed columns must stay in this order.
			ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.pid");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.status");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.user");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.dbname");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.program");
			columnsListForPDFReport.add("COMMAND");
			// MariaDB sessions carry no memory usage, so that threshold is skipped for them.
			if(!isMariaDB){
				columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.memoryusage");
				// The maximum is cut to a whole number before comparing, e.g. 12.9 becomes "12",
				// so a fractional peak can fall just below a threshold that the raw float would
				// reach.
				memsbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxmemUsage), "5198",columnsListForPDFReport,6);
				if(memsbcriticalmessagen.length()>0)
				{	
					memcriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(memsbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","Memory Usage");
				} 
				apply.applyThreshold(obj.getresourceID(), 5198, maxmemUsage ,collectionTime,memcriticalmessagen);
				// Drops the memory column so the CPU time column added next lands at the same
				// index 6.
				columnsListForPDFReport.remove(6);
			}
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.cputime");
			cpuTimesbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxcpuTime), "5256",columnsListForPDFReport,6);
			columnsListForPDFReport.remove(6);
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.locklatency");
			lockLatencysbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxlockLatency), "5271",columnsListForPDFReport,6);
			// A link is built only when some row crossed a level; otherwise an empty message is
			// passed and the threshold is still applied to the maximum.
			if(cpuTimesbcriticalmessagen.length()>0)
			{	
				cpuTimecriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(cpuTimesbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","CPU Time");
			} 
			apply.applyThreshold(obj.getresourceID(), 5256, maxcpuTime ,collectionTime,cpuTimecriticalmessagen);
			if(lockLatencysbcriticalmessagen.length()>0)
			{	
				lockLatencycriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(lockLatencysbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","Lock latency");
			} 
			apply.applyThreshold(obj.getresourceID(), 5271, maxlockLatency ,collectionTime,lockLatencycriticalmessagen);
		}catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : "+e.getMessage() );
			e.printStackTrace();
		}
	}	

	/**
	 * Stores the top queries by CPU into a shared table keyed by resource id and applies
	 * thresholds to the largest average, total and max CPU. As with sessions, missing values
	 * become "NA" in the caller's row maps.
	 */
	private void insertTopQueryCPU(ResourceConfig obj, List querybycpu,long collectionTime) {
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		long maxvalueAvgCPU = 0;
		long valueForValidation = 0;
		String avgCPUmessage = "";
		StringBuffer avgCPUsbmessage = new StringBuffer();
		long maxvalueTotalCPU = 0;
		long valueForValidationn = 0;
		String totalCPUmessage = "";
		StringBuffer totalCPUsbmessage = new StringBuffer();
		long maxCPUmaxvalue = 0;
		long maxCPUvalueForValidation = 0;
		String maxCPUmessage = "";
		StringBuffer maxCPUsbmessage = new StringBuffer();
		try {
			// Unlike the session table, this table is shared and never truncated here, so rows
			// from every collection accumulate.
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQL_QUERY_BY_CPU (RESOURCEID,AVGCPU,TOTALCPU,MAXCPU,QUERY,DATABASENAME,LAST_EXECUTION_TIME,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?)");
			for(int j=0; j<querybycpu.size();j++){
				Map row = new HashMap();
				row= (HashMap) querybycpu.get(j);
				pst.setInt(1,Integer.valueOf(obj.getresourceID()));
				if (row.get("am.webclient.mysql.costlyquerybycpu.averagecpu") != null) {
					valueForValidation = (Long)row.get("am.webclient.mysql.costlyquerybycpu.averagecpu");
					pst.setLong(2,valueForValidation);
					if(valueForValidation > maxvalueAvgCPU){
						maxvalueAvgCPU = valueForValidation;
					}
				} else{
					// NULL is typed FLOAT while present values are set as long; the column accepts
					// both.
					pst.setNull(2,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.averagecpu", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.totalcpu") != null) {
					valueForValidationn  = (Long)row.get("am.webclient.mysql.costlyquerybycpu.totalcpu");
					pst.setLong(3,valueForValidationn);
					if(valueForValidationn > maxvalueTotalCPU){
						maxvalueTotalCPU = valueForValidationn;
					}
				}else {
					pst.setNull(3,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.totalcpu", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.maxcpu") != null) {
					maxCPUvalueForValidation  = (Long)row.get("am.webclient.mysql.costlyquerybycpu.maxcpu");
					pst.setLong(4,maxCPUvalueForValidation);
					if(maxCPUvalueForValidation > maxCPUmaxvalue){
						maxCPUmaxvalue = maxCPUvalueForValidation;
					}
				} else{
					pst.setNull(4,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.maxcpu", "NA");
				}
				if (row.get("am.webclient.mysqldetails.query") != null) {
					pst.setString(5,(String)row.get("am.webclient.mysqldetails.query"));
				} else{
					pst.setNull(5,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysqldetails.query", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.databasename") != null) {
					pst.setString(6, (String)row.get("am.webclient.mysql.costlyquerybycpu.databasename"));
				}else {
					pst.setNull(6, java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.costlyquerybycpu.databasename", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.lastexetime") != null) {
					pst.setLong(7,(Long)row.get("am.webclient.mysql.costlyquerybycpu.lastexetime"));
					// The raw timestamp is stored first, then the map entry is replaced by a
					// formatted date for the report; reversing these steps would make the Long
					// cast fail.
					row.put("am.webclient.mysql.costlyquerybycpu.lastexetime", DBServersCommonUtil.formatDate((Long)row.get("am.webclient.mysql.costlyquerybycpu.lastexetime")));
				}else{
					pst.setNull(7, java.sql.Types.BIGINT);
					row.put("am.webclient.mysql.costlyquerybycpu.lastexetime", "NA");
				}
				pst.setLong(8,collectionTime);
				pst.addBatch();
			}
			try{
				pst.executeBatch();
				pst.clearBatch();
			}catch (java.sql.BatchUpdateException b){
				b.printStackTrace();
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error - SQLState: "+ b.getSQLState() + ", Message: "+ b.getMessage());
				// Drivers often put the real cause of a batch failure in the chained exception, so
				// it is logged too.
				if(b.getNextException()!=null){
					AMLog.debug("MYSQL DataCollector : b.getNextException().getMessage() : " + b.getNextException().getMessage());
					b.getNextException().printStackTrace();
				}
			}catch (Exception exp) {
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : "+exp.getMessage() );
				exp.printStackTrace();
			}finally{
		           pst.close();
		     }
			// The measured column sits at index 1 for all three checks; each later step removes it
			// and inserts the next metric at the same index so the other columns keep their
			// places.
			ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.databasename");
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.averagecpu");
			columnsListForPDFReport.add("am.webclient.mysqldetails.query");
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.lastexetime");
			avgCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf((long)maxvalueAvgCPU), "5272",columnsListForPDFReport,1);
			columnsListForPDFReport.remove(1);
			columnsListForPDFReport.add(1,"am.webclient.mysql.costlyquerybycpu.totalcpu");
			totalCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf((long)maxvalueTotalCPU), "5273",columnsListForPDFReport,1);
			columnsListForPDFReport.remove(1);
			columnsListForPDFReport.add(1,"am.webclient.mysql.costlyquerybycpu.maxcpu");
			maxCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf((long)maxCPUmaxvalue), "5274",columnsListForPDFReport,1);
			if(avgCPUsbmessage.length()>0)
			{	
				avgCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(avgCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Avg CPU");
			}			 
			apply.applyThreshold(obj.getresourceID(), 5272, maxvalueAvgCPU ,collectionTime,avgCPUmessage);
			if(totalCPUsbmessage.length()>0)
			{	
				totalCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(totalCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Total CPU");
			} 			 
			apply.applyThreshold(obj.getresourceID(), 5273, maxvalueTotalCPU ,collectionTime,totalCPUmessage);
			if(maxCPUsbmessage.length()>0)
			{	
				maxCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(maxCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Max CPU");
			} 			 
			apply.applyThreshold(obj.getresourceID(), 5274, maxCPUmaxvalue ,collectionTime,maxCPUmessage);   

		}catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : "+e.getMessage() );
			e.printStackTrace();
		}
	}	
	
	/**
	 * Turns replication error messages into a severity and HTML message. No errors gives severity
	 * 5 with the "running, no errors" text.
	 */
	private HashMap getSeverityAndMessage(ArrayList errors) {
		HashMap map = new HashMap();
		StringBuffer fullMessage = new StringBuffer();
		int returnValue = 0;
		int severity = 0;
		boolean isCritical = false;
		boolean isWarning = false;
		if (errors.size() == 0) {
			fullMessage.append(FormatUtil.getString("am.mysql.slave.io.running")).append("<br>");
			fullMessage.append(FormatUtil.getString("am.mysql.slave.sql.running")).append("<br>");			
			fullMessage.append(FormatUtil.getString("am.mysql.slave.noerrors")).append("<br>");
			map.put("SEVERITY", String.valueOf(5));
			map.put("MESSAGE", fullMessage.toString());

		}
		else {
			int size = errors.size();
			for (int i = 0; i < size; i++) {
				String message = (String)errors.get(i);
				// A message with "connecting" only raises a warning unless another message marks
				// the slave "not running", which always wins as critical.
				if (message.indexOf("connecting") != -1) {
					isWarning = true;
				}
				else if (message.indexOf("not running") != -1) {
					isCritical = true;
				}
				// The "replication failed" heading goes only before the first message; later ones
				// are separated by line breaks.
				if (i == 0) {
					fullMessage.append(FormatUtil.getString("am.mysql.replication.failed")+".<br>").append(message);
				}
				else {
					fullMessage.append("<br>").append(message);
				}
			}

			// When errors exist but none match either phrase, no SEVERITY key is set at all, so
			// callers must handle a map with only MESSAGE.
			if (isCritical) {
				map.put("SEVERITY", String.valueOf(1));
			}
			else if (isWarning) {
				map.put("SEVERITY", String.valueOf(4));
			}

			map.put("MESSAGE", fullMessage.toString());

		}
		return map;

	}


}
