package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants{
	
	Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();
	
	public Map<String, Object> prbdisk(Map<String, List<Map<String, String>>> dataSet, long collectionTime, Map<String, Object> data, List<String> queries, List<List<Object>> dataForQueries) {
    	String resourcenameWithId = data.get("hostname")+"_"+data.get("resourceid");
    	AMThresholdApplier apply = new AMThresholdApplier();
    	String hostname = data.get("hostname").toString();
    	Integer resid=(Integer)data.get("resourceid");
    	List<String> toinsert = null;
    	String query = "";
    	String query2 = "";
    	PreparedStatement psQuery = null;
    	ResultSet rs = null;
    	ResultSet rs2 = null;
    	Calendar lastPrb = Calendar.getInstance();
    	Calendar curPrb = Calendar.getInstance();
    	Calendar prbModified = Calendar.getInstance();
    	SimpleDateFormat ft = new SimpleDateFormat ("yyMMdd' 'HHmmss");
    	String problemseverity = "";
    	StringBuffer sbproblemseverity = new StringBuffer();
		long prbSevVal = 0;
		long prbSevCriVal = 0;
		long prbSevWarVal = 0;
		long prbSevClrVal = 0;
    	boolean isCritical = false;
    	boolean isWarning = false;
    	boolean isClear = false;
    	boolean isUnknown = false;
    	try {
	    	try{
				// The status for attribute 2750 is read before any problem is processed. The
				// empty-list and no-data branches use it to decide whether an alert is still open
				// and needs clearing.
				String[] prevProblemSeverityStatus = apply.getStatusForFileMonitor(resid.intValue(),2750);
				String prevProblemSeverity = prevProblemSeverityStatus[0];
		        String title =  FormatUtil.getString("am.webclient.as400.debuginfo.title",new String[]{FormatUtil.formatDT(String.valueOf(collectionTime)),FormatUtil.getString("am.webclient.as400innertabs.Problem"),(String)data.get("hostname")});
				//Problem System
				if (dataSet.containsKey("problem") && dataSet.get("problem") != null) {
					sbproblemseverity.append("<tr class='heading-txt'><td>"+FormatUtil.getString("am.webclient.as400.problemid")+"</td><td >"+FormatUtil.getString("am.webclient.as400.problemseverity")+"</td><td >"+FormatUtil.getString("am.webclient.as400.problemtype")+"</td><td >"+FormatUtil.getString("am.webclient.as400.status")+"</td><td >"+FormatUtil.getString("am.webclient.as400.dateopened")+"</td><td >"+FormatUtil.getString("am.webclient.as400.timeopened")+"</td><td >"+FormatUtil.getString("am.webclient.as400.userprepared")+"</td></tr>");
					List<Map<String, String>> prbList = dataSet.get("problem");
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem details check is empty");
					if (!prbList.isEmpty()) {
						try {
							query = "Select max(DATE_OPENED) as DATE_OPENED from AM_AS400_PROBLEMS where RESOURCEID = "+resid;
							String maxDateOpened = "";
							String maxTimeOpened = "";
							rs = AMConnectionPool.executeQueryStmt(query);
							while(rs.next()){
								maxDateOpened = rs.getString("DATE_OPENED");
							}
							query2= "select max(TIME_OPENED) as TIME_OPENED from AM_AS400_PROBLEMS where DATE_OPENED =? and RESOURCEID = ?";
							psQuery = AMConnectionPool.getPreparedStatement(query2);
							psQuery.setString(1, maxDateOpened);
							psQuery.setLong(2, resid);
							rs2 = AMConnectionPool.executeQuery(psQuery);
							while(rs2.next()){
								maxTimeOpened = rs2.getString("TIME_OPENED");
							}
							// The stored newest problem is found in two steps, first the max
							// DATE_OPENED and then the max TIME_OPENED on that date, because both
							// columns are "yyMMdd" and "HHmmss" strings that compare correctly
							// only within one day. An empty table leaves both strings empty, the
							// parse fails, and the catch below drops to the "000101 000101" floor.
							lastPrb.setTime(ft.parse(maxDateOpened+ " "+ maxTimeOpened));
						}
						catch (Exception e) {
							try {
								// On any lookup or parse failure lastPrb falls back to this early
								// floor, so every problem in the batch counts as newer than the
								// last one.
								lastPrb.setTime(ft.parse("000101 000101"));
							} catch (Exception ex) {
								AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in getting the time of last problem collected  : "+e.getMessage());
								e.printStackTrace();
							}
						}
						finally{
							AMConnectionPool.closePreparedStatement(psQuery);
						}
						String[] prevStatus = apply.getStatusForFileMonitor(resid.intValue(),2750);
						if(prevStatus[0].equals("-1")){
		    				isUnknown = true;
		    			}
						AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", previous status-"+prevStatus[0]+",isUnknown "+isUnknown+"| last prb opened"+lastPrb.getTime() + "| prb mod set to"+prbModified.getTime());
						for(int j = 0;j<prbList.size();j++){
							try{
								Map<String, String> prb = prbList.get(j);
								boolean applyThreshold = false;
								// A problem's effective time is the latest of its opened,
								// analyzed, prepared, sent, answered, verified and closed stamps.
								// Each blank stage falls back to "000101 000101", which can never
								// be after the opened time, so only filled stages move curPrb
								// forward.
								curPrb.setTime(ft.parse((String)prb.get("DATE_OPENED") +" "+ (String)prb.get("TIME_OPENED")));
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", curprb opened at "+curPrb.getTime());
								if(prb.get("DATE_ANALYZED")!=null && !prb.get("DATE_ANALYZED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_ANALYZED") +" "+ (String)prb.get("TIME_ANALYZED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb analyzed at "+curPrb.getTime());
								if(prb.get("DATE_PREPARED")!=null && !prb.get("DATE_PREPARED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_PREPARED") +" "+ (String)prb.get("TIME_PREPARED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+" , prb prepared"+curPrb.getTime());
								if(prb.get("DATE_SEND")!=null && !prb.get("DATE_SEND").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_SEND") +" "+ (String)prb.get("TIME_SEND")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb send"+curPrb.getTime());
								if(prb.get("DATE_ANSWERED")!=null && !prb.get("DATE_ANSWERED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_ANSWERED") +" "+ (String)prb.get("TIME_ANSWERED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb answered"+curPrb.getTime());
								if(prb.get("DATE_VERIFIED")!=null && !prb.get("DATE_VERIFIED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_VERIFIED") +" "+ (String)prb.get("TIME_VERIFIED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb verified"+curPrb.getTime());
								if(prb.get("DATE_CLOSED")!=null && !prb.get("DATE_CLOSED").trim().equals("")){
									prbModified.setTime(ft.parse((String)prb.get("DATE_CLOSED") +" "+ (String)prb.get("TIME_CLOSED")));
								}else{
									prbModified.setTime(ft.parse("000101 000101"));
								}
								if(prbModified.after(curPrb)){curPrb.setTime(prbModified.getTime());}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", prb closed"+curPrb.getTime());

								if(configuredAttributes.containsKey(resid+"_2750")) {
									// A problem raises a threshold only when it changed after the
									// newest stored problem, or when the previous status was
									// unknown ("-1"), so every problem is evaluated again after an
									// unknown state.
									if(isUnknown || curPrb.after(lastPrb)){
										applyThreshold=true;
									}
								}
								AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+" curprb set to "+curPrb.getTime()+" | prb mod "+prbModified.getTime()+" | last prb opened "+lastPrb.getTime()+" for prb:"+(String)prb.get("PROBLEM_ID")+".So applythresholds: "+applyThreshold);
								if(applyThreshold && prb.get("PROBLEM_SEVERITY")!= null){
									// This parse can throw NumberFormatException. The per-problem
									// catch then logs it and skips the row entirely, so that
									// problem is never inserted.
									long prbsev = Long.valueOf((String)prb.get("PROBLEM_SEVERITY"));
									if(configuredAttributes.containsKey(resid+"_2750")) {
										Properties p = configuredAttributes.get(resid+"_2750");
										if(apply.doesThresholdMatch(prbsev, p.getProperty("criticalcondition"),Long.parseLong( p.getProperty("criticalvalue")))) {
											prbSevCriVal = prbsev;
											isCritical = true;
											sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >"+(String)prb.get("PROBLEM_ID")+"</td><td>"+prbsev+"</td><td>"+(String)prb.get("PROBLEM_TYPE")+"</td><td>"+ (String)prb.get("PROBLEM_STATUS")+"</td><td>"+ (String)prb.get("DATE_OPENED")+"</td><td>"+ (String)prb.get("TIME_OPENED")+"</td><td>"+ (String)prb.get("USER_PREPARED")+"</td></tr>");
										}
										else if(apply.doesThresholdMatch(prbsev, p.getProperty("warningcondition"),Long.parseLong( p.getProperty("warningvalue")))) {
											prbSevWarVal = prbsev;
											isWarning = true; 
											sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >"+(String)prb.get("PROBLEM_ID")+"</td><td>"+prbsev+"</td><td>"+(String)prb.get("PROBLEM_TYPE")+"</td><td>"+ (String)prb.get("PROBLEM_STATUS")+"</td><td>"+ (String)prb.get("DATE_OPENED")+"</td><td>"+ (String)prb.get("TIME_OPENED")+"</td><td>"+ (String)prb.get("USER_PREPARED")+"</td></tr>");
										}
										else if(apply.doesThresholdMatch(prbsev, p.getProperty("clearcondition"),Long.parseLong( p.getProperty("clearvalue")))) {
											isClear = true;
											prbSevClrVal = prbsev;
										}
									}
								}
								// The insert is queued for every parsed problem, whether or not it
								// matched a threshold, so the next run's max-date lookup sees it.
								// A parse failure earlier in the loop skips the insert, and the
								// catch moves on to the next problem.
								queries.add("insert into AM_AS400_PROBLEMS values(?,?,?,?,?,?,?,?,?,?)");
								dataForQueries.add(Arrays.asList(new Object[]{resid, Long.parseLong((String)prb.get("PROBLEM_ID")), Long.parseLong((String)prb.get("PROBLEM_SEVERITY")),prb.get("PROBLEM_TYPE"), prb.get("PROBLEM_STATUS"), prb.get("DATE_OPENED"), prb.get("TIME_OPENED"), prb.get("USER_PREPARED"), collectionTime}));

							}catch(Exception e){
								AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Processing AS400/iSeries Problem Data for problem id "+(String)((Map)prbList.get(j)).get("PROBLEM_ID")+" due to error : "+e.getMessage());
							}		
						}
						// One value goes to the threshold, chosen by rank rather than by list
						// order: any critical match wins over any warning, and warning over clear.
						// Within a rank, the last matching problem in the list supplies the value.
						if(isCritical){
							prbSevVal=prbSevCriVal;
						}else if(isWarning){
							prbSevVal=prbSevWarVal;
						}else if(isClear){
							prbSevVal=prbSevClrVal;
						}
						// The debug table and threshold are sent only if at least one problem
						// matched a condition. With no match, the previous status of attribute
						// 2750 is left unchanged.
						if(configuredAttributes.containsKey(resid+"_2750") && (isCritical||isWarning||isClear)){
							problemseverity = AS400DataCollector.genAS400DebugURL(sbproblemseverity,hostname,"MatchedProblems",title,resid);
							apply.applyThreshold(resid.intValue(), 2750, prbSevVal, collectionTime, problemseverity);
						}
					}else{
						// An empty problem list clears the 2750 alert only when a threshold is
						// configured and the previous status is neither "-1" nor "5". Alerts are
						// also left alone while the resource is in a maintenance window with alert
						// suppression.
						if(configuredAttributes.containsKey(resid+"_2750") && !"-1".equals(prevProblemSeverity) && !"5".equals(prevProblemSeverity)){
							if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){
								FaultUtil.clearAlert(resid+"_2750");
							}
						}
					}
				}
				else{
					if(configuredAttributes.containsKey(resid+"_2750") && !"-1".equals(prevProblemSeverity) && !"5".equals(prevProblemSeverity)){
						if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){
							FaultUtil.clearAlert(resid+"_2750");
						}
					}
				}
	    		
			} catch (Exception exp) {
				AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Processing AS400/iSeries Problem Data: "+exp.getMessage());
				exp.printStackTrace();
			}
			toinsert = new ArrayList<String>();
	    	//HDD
	    	long total = 0;
	    	long free = 0;
	    	long usePer = 0;
	    	long freePer = 0;
	        long used = 0;
			if (dataSet.containsKey("disk") && dataSet.get("disk") != null) {
				List diskList = (List)dataSet.get("disk");
				int diskrid = 0;
				for (int j=0;j<diskList.size();j++) {
					Map disk = (Map)diskList.get(j);
					int us =0;
					long brd = 0;
					long bw = 0;
					Integer rid =(Integer)data.get("resourceid");
					String disk_name=(String)disk.get("DISK_ARM_NUMBER");
					disk_name=hostname + ":" + "DiskUtilization-" + disk_name ;
					// Each disk arm becomes its own child resource named
					// "host:DiskUtilization-<arm>". The returned id receives the per-disk
					// thresholds and rows.
					diskrid=DataCollectionDBUtil.CheckandinsertAMMO(disk_name ,"AS400_disk",disk_name,rid.intValue());
					brd=Long.parseLong((String)disk.get("BLOCKS_READ"));
					bw=Long.parseLong((String)disk.get("BLOCKS_WRITE"));
					
					us=Integer.parseInt((String)disk.get("UNIT_STATUS"));
					BigDecimal total1 = new BigDecimal((String)disk.get("DRIVE_CAPACITY"));
					BigDecimal free1 = new BigDecimal((String)disk.get("DRIVE_AVAILABLE_SPACE"));
					
					// The running totals are taken before any divide, so a disk that throws later
					// in this iteration has already been added to total and free.
					total += total1.longValue();
					free += free1.longValue();

					
					// Capacities are divided by 1048576 (2^20) to scale them to the stored MB unit
					// at 2 decimals.
					BigDecimal total1mb = total1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					BigDecimal free1mb = free1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					BigDecimal used1 = total1.subtract(free1);
					BigDecimal used1mb = used1.divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_HALF_UP);
					
					BigDecimal smpl=new BigDecimal((String)disk.get("SAMPLES_TAKEN"));
					BigDecimal ntbsy=new BigDecimal((String)disk.get("TIMES_ARM_NOT_BUSY"));
					// Arm utilization is the share of samples in which the arm was busy, kept to 4
					// decimals before scaling. For example, 200 samples with 50 not busy gives
					// 150/200 = 0.7500, which becomes 75.00 percent. Zero samples makes the divide
					// throw, and the outer catch then stops processing the remaining disks.
					BigDecimal dsutl=(smpl.subtract(ntbsy)).divide(smpl,4,BigDecimal.ROUND_HALF_UP);
					BigDecimal dsutlper= dsutl.multiply(new BigDecimal(100));
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", disk name "+disk_name+" SAMPLES_TAKEN: "+(String)disk.get("SAMPLES_TAKEN")+" TIMES_ARM_NOT_BUSY: "+(String)disk.get("TIMES_ARM_NOT_BUSY")+" arm util: "+dsutl+ " arm per: "+dsutlper);					
					// Used percent is rounded to a whole number, and free percent is 100 minus it
					// so the two always sum to 100. For example, 1000 total and 333 free gives
					// 66.7, rounded to 67 used and 33 free. A zero capacity throws here.
					BigDecimal used1Per = ((total1.subtract(free1)).multiply(new BigDecimal(100))).divide(total1, 0, BigDecimal.ROUND_HALF_UP);
					BigDecimal free1Per = new BigDecimal(100).subtract(used1Per);
					
                     //applying thresholds
					apply.applyThreshold(diskrid,2746,brd,collectionTime);
					apply.applyThreshold(diskrid,2747,bw,collectionTime);
					apply.applyThreshold(diskrid,2748,total1mb.doubleValue(),collectionTime);	
					apply.applyThreshold(diskrid,2755,free1mb.doubleValue(),collectionTime);
					apply.applyThreshold(diskrid,2756,us,collectionTime);	
					apply.applyThreshold(diskrid,2835,dsutlper.doubleValue(),collectionTime); //drive utilization percentage
					apply.applyThreshold(diskrid,2839,free1Per.doubleValue(),collectionTime);// drive free percentage
					apply.applyThreshold(diskrid,2838,used1Per.doubleValue(),collectionTime);// disk utilization percentage
	                
					// Root-cause analysis runs for the disk and then for the parent resource,
					// after the disk's thresholds have been applied.
					new AMRCAnalyser().applyRCA(diskrid,2745,collectionTime);
					new AMRCAnalyser().applyRCA(resid.intValue(),2777,collectionTime);					
					
                	//insert sql for resourceid, used,percentage used,free,percentage free,collected time,total size
	                try {
	                	String SqlStringForDbm="insert into HostDiskUtilDataCollected values "+"("+diskrid+","+used1mb+","+used1Per+","+free1mb+","+free1Per+","+collectionTime+","+total1mb+","+"'')";
	                	toinsert.add(SqlStringForDbm);
	                } catch (Exception ep) {
	                	AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem while inserting disk values "+ep.getMessage());
	                }
	              //inserting into Am_As400_Disk table starts...
	                PreparedStatement ps=null;
	                try{
	                	ps=AMConnectionPool.getPreparedStatement("insert into AM_AS400_DISK values(?,?,?,?,?,?,?,?,?,?,?,?)");
	                	ps.setInt(1,diskrid);
	                	ps.setString(2,(String)disk.get("DISK_DRIVE_TYPE"));
	                	ps.setLong(3,Long.parseLong((String)disk.get("BLOCKS_READ")));
	                	ps.setLong(4,Long.parseLong((String)disk.get("BLOCKS_WRITE")));
	                	ps.setBigDecimal(5,total1mb);
	                	ps.setBigDecimal(6,free1mb);
	                	ps.setBigDecimal(7,used1Per);
	                	ps.setLong(8,Long.parseLong((String)disk.get("ASP_NUMBER")));
	                	ps.setLong(9,Long.parseLong((String)disk.get("UNIT_STATUS")));
	                	ps.setLong(10,Long.parseLong((String)disk.get("DISK_WAIT_TIME")));
	                	ps.setLong(11,collectionTime);
	                	ps.setBigDecimal(12,dsutlper);
	                	AMConnectionPool.executeUpdateStmt(ps);
	                }
	                catch(Exception ex){
	                	ex.printStackTrace();
	                }
	                finally{
	                	AMConnectionPool.closePreparedStatement(ps);
	                }
					//inserting into Am_As400_Disk table Ends...
					
				}
				
				// The aggregate percentages are computed from summed raw bytes, not by averaging
				// the per-disk percentages. When total is 0, every aggregate stays 0 and no divide
				// happens.
				if(total>0){
					usePer = (BigDecimal.valueOf((total-free)*100)).divide(BigDecimal.valueOf(total), 0, BigDecimal.ROUND_HALF_UP).longValue();
					freePer = 100-usePer;
							 
					// Used is computed before total and free are reassigned, because the
					// reassignment overwrites the byte counts with rounded MB values.
					used = (BigDecimal.valueOf(total-free)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();					
					total = (BigDecimal.valueOf(total)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();
					free = (BigDecimal.valueOf(free)).divide(new BigDecimal(1048576), 0, BigDecimal.ROUND_HALF_UP).longValue();
				}

				// The key DB_TOTAL carries the used size, not the total size, which is under
				// DISK_TOTAL_SIZE.
				data.put("DB_TOTAL", used);
				data.put("DB_PERCENTAGE", usePer);
				data.put("DB_FREE", free);
				data.put("DB_FREE_PER", freePer);
				data.put("DISK_TOTAL_SIZE", total);
				
				// The host-level row reuses the parent resource id, so the disk summary shares
				// HostDiskUtilDataCollected with the per-disk rows queued above.
				String totalDiskdata = "insert into HostDiskUtilDataCollected values "+"("+resid+","+data.get("DB_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("DB_FREE")+","+data.get("DB_FREE_PER")+","+collectionTime+","+data.get("DISK_TOTAL_SIZE")+"," + "''" + ")";
				toinsert.add(totalDiskdata);
			}
			else{
				// Without disk data, only DB_PERCENTAGE is set (to 0). The other DB_* keys stay
				// absent from the map.
				data.put("DB_PERCENTAGE", usePer);
			}				
			
			
			try{
				// All HostDiskUtilDataCollected rows run as one batch after the loop.
				// AM_AS400_DISK rows, by contrast, are written immediately, one disk at a time.
				if(toinsert!=null && toinsert.size() > 0){
					long l1=System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.serverOut("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+",Executed batch Statements of disk in "+(System.currentTimeMillis()-l1)+"ms");
				}
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+". Problem in Executing batch Statements of disk due to error : "+exp.getMessage());
				exp.printStackTrace();
			}
		} 
    	catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : prbdisk : for resource : "+resourcenameWithId+", Problem in Problem Disk Details "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs2);
				}catch(Exception exp){exp.printStackTrace();}
		}
	return data;
}
      	
        	

        
}
