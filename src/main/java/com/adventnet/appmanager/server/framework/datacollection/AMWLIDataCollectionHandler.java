/*
 * Pulls three groups of statistics from an agent MBean: business processes, application
 * integration views and message broker channels. Each group arrives as a list of Properties, one
 * per child resource. Each entry is matched by name to a child of the parent resource; an unknown
 * name only creates the managed object and its mapping, while a known one goes to that group's
 * insert method. That method finds the child's latest earlier row, writes a row with raw counters
 * and per-minute differences, and then applies thresholds to some of those differences. The
 * MBeanServer and parent id are fixed at construction and shared by every method.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AppManagerUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Handler for retrieval of WebLogic Integration Statistics 
 * Gets statistics based on the BusinessProcessStatistics
 * ApplicationIntegrationStatistics,MessageBrokerStatistics MBeans
 * stores values to database and invoke Thresholds.
 */
class AMWLIDataCollectionHandler {
	/**
	 * Target of every invoke call in this handler; taken from the cache by resource name or passed
	 * in directly.
	 */
	private MBeanServer mbeanServer;
	/**
	 * Id of the parent resource; child lookups filter AM_PARENTCHILDMAPPER.PARENTID by it and new
	 * children are mapped under it.
	 */
	private int resourceId;
	/**
	 * One adder shared by every child created through this handler.
	 */
	private AMAttributesDependencyAdder attributesAdder = null;
	
	AMWLIDataCollectionHandler (String resourceName,int resourceId){
		this.mbeanServer = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
		this.resourceId = resourceId;
		attributesAdder = new AMAttributesDependencyAdder();
	}
	
	AMWLIDataCollectionHandler(MBeanServer mbeanServer,int resourceId){
		this.mbeanServer = mbeanServer;
		this.resourceId = resourceId;
		attributesAdder = new AMAttributesDependencyAdder();
	}
	
	/**
	 * Runs the three collections in a fixed order; each catches its own exceptions, so a failure
	 * in one group does not stop the next.
	 */
	public void collectWLIStatistics(long dcTime,int pollInterval){
		collectBusinessProcessStatistics(dcTime,pollInterval);
		collectAIStatistics(dcTime,pollInterval);
		collectMessageBrokerStatistics(dcTime, pollInterval);
	}
	
	public void collectBusinessProcessStatistics(long dcTime,int pollInterval){
		try{
			ObjectName businessProcObj=new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			// Invoked with no arguments; the result is cast to a list whose elements are cast to
			// Properties, and a failed invoke or cast ends this whole group through the outer
			// catch.
			ArrayList businessProcInfo = (ArrayList)mbeanServer.invoke(businessProcObj, "getBusinessProcessStatistics", null, null);	
			for(int i=0;i<businessProcInfo.size();i++){
				Properties businessProcProp = (Properties)businessProcInfo.get(i);
				String resourceName=businessProcProp.getProperty("ProcessName");
				// The name is quote-escaped before it goes inside the SQL literal; only CHILDID
				// from the first matching row is used.
				String businessProcQuery="SELECT apc.CHILDID,amo.RESOURCENAME,amo.TYPE FROM AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo WHERE amo.RESOURCEID=apc.CHILDID and apc.PARENTID="+resourceId+" and amo.RESOURCENAME='"+escapeQuotes(resourceName)+"'";
				AMConnectionPool conPool=AMConnectionPool.getInstance();
				ResultSet set=null;
				try{
					set=conPool.executeQueryStmt(businessProcQuery);
					int id =-1;
					String bpmInsert=null;
					// A process seen for the first time is only registered; its first row is
					// written on a later poll once the lookup finds it.
					if(!(set.next())){
						id = checkAndCreateWLIManagedObject(resourceId,"BusinessProcess",resourceName);
					}else{
						id=set.getInt(1);
						// Parse errors inside the insert method surface here and are caught per
						// entry, so one bad entry does not stop the rest of the list.
						insertCurrentPollStatsInDB(id,dcTime,pollInterval,businessProcProp);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					closeResultSet(set);
				}
			}//for
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	/**
	 * Here resourceId is the child process id, shadowing the field. Integer division turns a 300
	 * second poll into 5 minutes and 90 seconds into 1.
	 */
	private void insertCurrentPollStatsInDB(int resourceId,long collectionTime,int pollInterval,Properties businessProcProp){
		long prevdcTime=0;
		int pollIntervalInMin = pollInterval/60;
		ResultSet set=null;
		String resourceIdStr=" and PROCESSID="+resourceId;
		// Returns 0 when this process has no earlier row, which selects the raw-value branch
		// below.
		prevdcTime = getMaxCollectionTime("AM_WLI_BPM",collectionTime,resourceIdStr);
		AMConnectionPool conPool=AMConnectionPool.getInstance();
	    String resourceName=businessProcProp.getProperty("ProcessName");
	    // The average arrives as a decimal string and is truncated, so "12.7" becomes 12; the
	    // counters must be plain integers or parseInt throws.
	    int avgExecTime=(int)Float.parseFloat(businessProcProp.getProperty("Avg Exec Time"));
	    int totalInstance=Integer.parseInt(businessProcProp.getProperty("Total Instances"));
	    int completed=Integer.parseInt(businessProcProp.getProperty("Completed"));
	    int slaExceeded=Integer.parseInt(businessProcProp.getProperty("Exceed SLA"));
	    int running=Integer.parseInt(businessProcProp.getProperty("Running"));
	    int aborted=Integer.parseInt(businessProcProp.getProperty("Aborted"));
	    int frozen=Integer.parseInt(businessProcProp.getProperty("Frozen"));
	    int suspended=Integer.parseInt(businessProcProp.getProperty("Suspended"));
	    int terminated=Integer.parseInt(businessProcProp.getProperty("Terminated"));
	    String applicationName=businessProcProp.getProperty("ApplicationName");
	    String ejbModuleName=businessProcProp.getProperty("EJBModuleName");
	    String webAppName=businessProcProp.getProperty("WebAppName");
	    int runningState = Integer.parseInt(businessProcProp.getProperty("isStateless"));
    	int isSlaSet = Integer.parseInt(businessProcProp.getProperty("isSLASet"));
    	
	    // Total time is rebuilt from the truncated average: average 12 over 50 instances gives
	    // 600.
	    int totalExecTime = avgExecTime*totalInstance;
	    // Default row with each counter written twice, once raw and once in its difference column.
	    // The VALUES list has no column names, so its order must match the AM_WLI_BPM columns.
	    String bpmInsert="INSERT INTO AM_WLI_BPM VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+totalExecTime+","+avgExecTime+","+totalInstance+","+totalInstance+","+completed+","+completed+","+slaExceeded+","+slaExceeded+","+running+","+running+","+aborted+","+aborted+","+terminated+","+terminated+","+frozen+","+frozen+",'"+escapeQuotes(applicationName)+"','"+escapeQuotes(webAppName)+"',"+collectionTime+","+runningState+","+isSlaSet+")";
	    if(prevdcTime!=0){
	    	String prevCollectionValuesQry = "select * from AM_WLI_BPM where PROCESSID="+resourceId+" and COLLECTIONTIME="+prevdcTime;
	    	try{
	    		set= conPool.executeQueryStmt(prevCollectionValuesQry);
	    		if(set.next()){
	    			int prevExecTime = set.getInt("TOTALEXECTIME");
	    			int prevTotalInstances = set.getInt("TOTALINSTANCE");
	    			int prevCompleted = set.getInt("COMPLETED");
	    			int prevSlaExceeded = set.getInt("SLAEXCEEDED");
	    			int prevRunning = set.getInt("RUNNING");
	    			int prevAborted = set.getInt("ABORTED");
	    			int prevTerminated = set.getInt("TERMINATEDPR");
	    			int prevFrozen = set.getInt("FROZENPR");
	    			
	    			// The instance difference stays a raw count, not a per-minute rate, because it
	    			// divides the execution-time delta below.
	    			float totalInstanceDiff = totalInstance-prevTotalInstances;
	    			// Per-minute rate: 30 more completed over a 5 minute interval gives 6.0.
	    			float completedDiff = (completed-prevCompleted)/(float)pollIntervalInMin;
	    			float slaExceedDiff = (slaExceeded-prevSlaExceeded)/(float)pollIntervalInMin;
	    			float runningDiff = (running-prevRunning)/(float)pollIntervalInMin;
	    			float abortedDiff = (aborted-prevAborted)/(float)pollIntervalInMin;
	    			float terminatedDiff = (terminated-prevTerminated)/(float)pollIntervalInMin;
	    			float frozenDiff = (frozen-prevFrozen)/(float)pollIntervalInMin;
	    			float execTimeDiff=0;
	    			// With no new instances the time difference stays 0. Otherwise, total 600
	    			// against 400 and instances 50 against 40 give 200 / 10 = 20.
	    			if(totalInstanceDiff>0){
	    				execTimeDiff = (totalExecTime-prevExecTime)/totalInstanceDiff ;
	    			}
	    			// A negative rate means a counter is lower than in the previous row; the raw
	    			// row is stored and no thresholds are applied for this poll.
	    			if(runningDiff<0 ||slaExceedDiff<0||abortedDiff<0||terminatedDiff<0||completedDiff<0){
	    				conPool.executeUpdateStmt(bpmInsert);
	    			}else{
	    				// Same column order as the default row, but with the computed differences
	    				// in the difference slots.
	    				bpmInsert="INSERT INTO AM_WLI_BPM VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+totalExecTime+","+execTimeDiff+","+totalInstance+","+totalInstanceDiff+","+completed+","+completedDiff+","+slaExceeded+","+slaExceedDiff+","+running+","+runningDiff+","+aborted+","+abortedDiff+","+terminated+","+terminatedDiff+","+frozen+","+frozenDiff+",'"+escapeQuotes(applicationName)+"','"+escapeQuotes(webAppName)+"',"+collectionTime+","+runningState+","+isSlaSet+")";
	    				conPool.executeUpdateStmt(bpmInsert);
	    				// Ids and values pair by index; each value is truncated to int, so a rate
	    				// of 6.8 is checked as 6.
	    				int [] attributeIds={6112,6113,6114,6115,6116};
	    				int [] attributeValues={(int)execTimeDiff,(int)slaExceedDiff,(int)abortedDiff,(int)terminatedDiff,(int)frozenDiff};
	    				applyThresholdForBpm(resourceId, attributeIds, attributeValues,collectionTime);
	    			}
	    		}
	    	}catch(Exception exc){
	    		exc.printStackTrace();
	    	}finally{
	    		closeResultSet(set);
	    	}
	    }else{
	    	try{
	    		conPool.executeUpdateStmt(bpmInsert);
	    	}catch(Exception exc){
	    		exc.printStackTrace();
	    	}
	    }
	}
	
	public void collectAIStatistics(long dcTime,int pollInterval){
		try{
			ObjectName appViewObj=new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			// Same agent MBean as the business process pass, different operation.
			ArrayList appViewInfo = (ArrayList)mbeanServer.invoke(appViewObj, "getAIStatistics", null, null);
			for(int i=0;i<appViewInfo.size();i++){
				Properties appViewProp = (Properties)appViewInfo.get(i);
				String appViewName=appViewProp.getProperty("ApplicationViewName");
				appViewProp.getProperty("EventCount");
				appViewProp.getProperty("EventErrorCount");
				// These parses happen before the inner try, so a malformed value ends the whole
				// group through the outer catch rather than only skipping this entry.
				int avgElapsedTime=(int)Float.parseFloat(appViewProp.getProperty("AvgServiceElapsedTime"));
				int asyncSrvcCount=Integer.parseInt(appViewProp.getProperty("AsyncServiceCount"));
				int asyncSrvcErrCount=Integer.parseInt(appViewProp.getProperty("AsyncServiceErrorCount"));
				int syncSrvcCount=Integer.parseInt(appViewProp.getProperty("SyncServiceCount"));
				int syncSrvcErrCount=Integer.parseInt(appViewProp.getProperty("SyncServiceErrorCount"));
				String applicationName=appViewProp.getProperty("ApplicationName");
		
				// Views are matched by ApplicationViewName under the same parent.
				String businessProcQuery="SELECT apc.CHILDID,amo.RESOURCENAME,amo.TYPE FROM AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo WHERE amo.RESOURCEID=apc.CHILDID and apc.PARENTID="+resourceId+" and amo.RESOURCENAME='"+escapeQuotes(appViewName)+"'";
				AMConnectionPool conPool=AMConnectionPool.getInstance();
				ResultSet set=null;
				try{
					set=conPool.executeQueryStmt(businessProcQuery);
					int id =-1;
					String bpmInsert=null;
					// An unknown view is registered as type ApplicationIntegration, and its stats
					// start on a later poll.
					if(!(set.next())){
						int totalSvcCount=asyncSrvcCount+syncSrvcCount;
					    int totalSvcErrCount= asyncSrvcErrCount+syncSrvcErrCount;
					    int totalElapsedTime=avgElapsedTime*(totalSvcCount+totalSvcErrCount);
					    id=checkAndCreateWLIManagedObject(resourceId,"ApplicationIntegration",appViewName);
					}else{
						id=set.getInt(1);
						// The raw Properties are passed on and parsed again inside the insert
						// method.
						insertAICurrentPollStatsInDB(id,dcTime,pollInterval,appViewProp);
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}finally{
					closeResultSet(set);
				}
		
			}//for
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	/**
	 * Here resourceId is the application view id. Sync and async counts are summed into one
	 * service count and one error count.
	 */
	private void insertAICurrentPollStatsInDB(int resourceId,long collectionTime,int pollInterval,Properties appViewProp){
		long prevdcTime=0;
		ResultSet set=null;
	    
	    String  resourceName=appViewProp.getProperty("ApplicationViewName");
	    int eventCount=Integer.parseInt(appViewProp.getProperty("EventCount"));
	    int eventErrorCount=Integer.parseInt(appViewProp.getProperty("EventErrorCount"));
	    int avgElapsedTime=(int)Float.parseFloat(appViewProp.getProperty("AvgServiceElapsedTime"));
	    int asyncServiceCount=Integer.parseInt(appViewProp.getProperty("AsyncServiceCount"));
	    int asyncServiceErrCount=Integer.parseInt(appViewProp.getProperty("AsyncServiceErrorCount"));
	    int syncServiceCount=Integer.parseInt(appViewProp.getProperty("SyncServiceCount"));
	    int syncServiceErrCount=Integer.parseInt(appViewProp.getProperty("SyncServiceErrorCount"));
	    String applicationName=appViewProp.getProperty("ApplicationName");
	    int serviceCount=asyncServiceCount+syncServiceCount;
	    int serviceErrCount=asyncServiceErrCount+syncServiceErrCount;
	    // Total time is the average times all calls, errors included: average 40 with 12 services
	    // and 1 error gives 40 * 13 = 520.
	    int totalElapsedTime=avgElapsedTime*(serviceCount+serviceErrCount);
	    AMConnectionPool conPool=AMConnectionPool.getInstance();
	    String resourceIdStr=" and APPVIEWID="+resourceId;
	    // 0 means no earlier row exists for this view.
	    prevdcTime = getMaxCollectionTime("AM_WLI_AI",collectionTime,resourceIdStr);
	    // Default row with raw values in the difference columns; its order must match the
	    // AM_WLI_AI columns.
	    String bpmInsert="INSERT INTO AM_WLI_AI VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+eventCount+","+eventCount+","+eventErrorCount+","+eventErrorCount+","+totalElapsedTime+","+avgElapsedTime+","+serviceCount+","+serviceCount+","+serviceErrCount+","+serviceErrCount+",'"+escapeQuotes(applicationName)+"',"+collectionTime+")";
	    if(prevdcTime!=0){
	    	String prevCollectionValuesQry = "select * from AM_WLI_AI where APPVIEWID="+resourceId+" and COLLECTIONTIME="+prevdcTime;
	     	try{
	     		set= conPool.executeQueryStmt(prevCollectionValuesQry);
	     		if(set.next()){
	     			int preveventCount=set.getInt("EVENTCOUNT");
	     			int preveventErrorCount=set.getInt("EVENTERRORCOUNT");
	     			int prevtotalElapsedTime=set.getInt("TOTALSERVICETIME");
	     			int prevServiceCount=set.getInt("SERVICECOUNT");
	     			int prevServiceErrCount=set.getInt("SERVICEERRORCOUNT");
	    			
	     			float eventCountDiff=eventCount-preveventCount;
	     			float eventErrorCountDiff=eventErrorCount-preveventErrorCount;
	     			float serviceCountDiff=serviceCount-prevServiceCount;
	     			float serviceErrCountDiff=serviceErrCount-prevServiceErrCount;
	     			float avgElapsedTimeDiff=0;
	     			// The average time per new call uses raw count differences, before they are
	     			// turned into rates: 520 against 400 with 2 new calls gives 60.
	     			if((serviceCountDiff+serviceErrCountDiff)>0){
	     				avgElapsedTimeDiff = (totalElapsedTime-prevtotalElapsedTime)/(serviceCountDiff+serviceErrCountDiff) ;
	     			}
	     			// The division is integer before the float assignment, so 90 seconds gives
	     			// 1.0.
	     			float pollIntervalInMin = pollInterval/60;
	     			serviceCountDiff=serviceCountDiff/pollIntervalInMin;
	     			serviceErrCountDiff=serviceErrCountDiff/pollIntervalInMin;
	     			eventCountDiff=eventCountDiff/pollIntervalInMin;
	     			eventErrorCountDiff=eventErrorCountDiff/pollIntervalInMin;
	     			
	     			// Only the four count rates are checked for a drop; a drop stores the raw row
	     			// and skips thresholds.
	     			if(serviceCountDiff<0||serviceErrCountDiff<0||eventCountDiff<0||eventErrorCountDiff<0){
	     				conPool.executeUpdateStmt(bpmInsert);
	    			}else{
	    				bpmInsert="INSERT INTO AM_WLI_AI VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+eventCount+","+eventCountDiff+","+eventErrorCount+","+eventErrorCountDiff+","+totalElapsedTime+","+avgElapsedTimeDiff+","+serviceCount+","+serviceCountDiff+","+serviceErrCount+","+serviceErrCountDiff+",'"+escapeQuotes(applicationName)+"',"+collectionTime+")";
	    				conPool.executeUpdateStmt(bpmInsert);
	    				// Error-event rate, average time per new call and service-error rate are
	    				// the three values checked, paired by index.
	    				int [] attributeIds={6132,6133,6134};
	    				int [] attributeValues={(int)eventErrorCountDiff,(int)avgElapsedTimeDiff,(int)serviceErrCountDiff};
	    				applyThresholdForBpm(resourceId, attributeIds, attributeValues,collectionTime);
	    			}
	     		}
	     	}catch(Exception exc){
	     		exc.printStackTrace();
	     	}finally{
	     		closeResultSet(set);
	     	}
	    }else{
		    try{
		    	conPool.executeUpdateStmt(bpmInsert);
		    }catch(Exception exc){
		    	exc.printStackTrace();
		    }
	    }
	}
	
	public void collectMessageBrokerStatistics(long dcTime,int pollInterval){
		try{
			ObjectName msgBrokerObj=new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			// Same agent MBean, message broker operation; the list holds one Properties per
			// channel.
			ArrayList msgBrokerInfo = (ArrayList)mbeanServer.invoke(msgBrokerObj, "getMessageBrokerStatistics", null, null);	
			for(int i=0;i<msgBrokerInfo.size();i++){
				Properties msgBrokerProp = (Properties)msgBrokerInfo.get(i);
				String channelName=msgBrokerProp.getProperty("ChannelName");
				msgBrokerProp.getProperty("MessageCount");
				msgBrokerProp.getProperty("DeadMessageCount");
				msgBrokerProp.getProperty("SubscriptionCount");
				// Channels are matched by ChannelName under the same parent.
				String msgBrokerQuery="SELECT apc.CHILDID,amo.RESOURCENAME,amo.TYPE FROM AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo WHERE amo.RESOURCEID=apc.CHILDID and apc.PARENTID="+resourceId+" and amo.RESOURCENAME='"+escapeQuotes(channelName)+"'";
				AMConnectionPool conPool=AMConnectionPool.getInstance();
				ResultSet set=null;
				try{
					set=conPool.executeQueryStmt(msgBrokerQuery);
					int id =-1;
					String bpmInsert=null;
					if(!(set.next())){
						// An unknown channel is registered as type MessageBroker, with no row
						// written this poll.
						id = checkAndCreateWLIManagedObject(resourceId,"MessageBroker",channelName);
						
					}else{
						id=set.getInt(1);
						insertMBCurrentPollStatsInDB(id,dcTime,pollInterval,msgBrokerProp);
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}finally{
					closeResultSet(set);
				}
		
			}//for
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	/**
	 * Here resourceId is the channel id. The interval is integer-divided before becoming a float,
	 * so 300 seconds gives 5.0.
	 */
	private void insertMBCurrentPollStatsInDB(int resourceId,long collectionTime,int pollInterval,Properties msgBrokerProp){
		long prevdcTime=0;
		ResultSet set=null;
	    float pollIntervalInMin = pollInterval/60;
	    String resourceName=msgBrokerProp.getProperty("ChannelName");
	    // Message and subscription counts are parsed as decimals and truncated; the dead message
	    // count must be a plain integer.
	    int messageCount=(int)Float.parseFloat(msgBrokerProp.getProperty("MessageCount"));
	    int deadMessageCount=Integer.parseInt(msgBrokerProp.getProperty("DeadMessageCount"));
	    int subscriptionCount=(int)Float.parseFloat(msgBrokerProp.getProperty("SubscriptionCount"));
	    AMConnectionPool conPool=AMConnectionPool.getInstance();
	    String resourceIdStr=" and MSGBROKERID="+resourceId;
	    prevdcTime = getMaxCollectionTime("AM_WLI_MB",collectionTime,resourceIdStr);
	    // Default row with raw counts in the difference columns; its order must match the
	    // AM_WLI_MB columns.
	    String mbInsert="INSERT INTO AM_WLI_MB VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+messageCount+","+messageCount+","+deadMessageCount+","+deadMessageCount+","+subscriptionCount+","+subscriptionCount+","+collectionTime+")";
		if(prevdcTime!=0){
	    	String prevCollectionValuesQry = "select * from AM_WLI_MB where MSGBROKERID="+resourceId+" and COLLECTIONTIME="+prevdcTime;
	     	try{
	     		set= conPool.executeQueryStmt(prevCollectionValuesQry);
	     		if(set.next()){
	     			int prevmessageCount=set.getInt("MESSAGECOUNT");
	     			int prevdeadMessageCount=set.getInt("DEADMESSAGECOUNT");
	     			int prevsubscriptionCount=set.getInt("SUBSCRIPTIONCOUNT");
	     			
	     			// Differences are taken against the previous row, then scaled: 1200 against
	     			// 900 over 5 minutes gives 60 per minute.
	     			float messageCountDiff=messageCount-prevmessageCount;
	     			float deadMessageCountDiff=deadMessageCount-prevdeadMessageCount;
	     			float subscriptionCountDiff=subscriptionCount-prevsubscriptionCount;
	     			
	     			messageCountDiff = messageCountDiff/pollIntervalInMin;
	    			deadMessageCountDiff=deadMessageCountDiff/pollIntervalInMin;
	    			subscriptionCountDiff=subscriptionCountDiff/pollIntervalInMin;
	    			
	     			// Any negative rate stores the raw row instead and skips thresholds.
	     			if(messageCountDiff<0||subscriptionCountDiff<0||deadMessageCountDiff<0){
	     				conPool.executeUpdateStmt(mbInsert);
	    			}else{
	    				mbInsert="INSERT INTO AM_WLI_MB VALUES("+resourceId+",'"+escapeQuotes(resourceName)+"',"+messageCount+","+messageCountDiff+","+deadMessageCount+","+deadMessageCountDiff+","+subscriptionCount+","+subscriptionCountDiff+","+collectionTime+")";
	    				conPool.executeUpdateStmt(mbInsert);
	    				// Only the message and dead-message rates are checked, truncated to int
	    				// and paired by index.
	    				int [] attributeIds={6142,6143};
	    				int [] attributeValues={(int)messageCountDiff,(int)deadMessageCountDiff};
	    				applyThresholdForBpm(resourceId, attributeIds, attributeValues,collectionTime);
	    			}
	     		}
	     	}catch(Exception exc){
	     		exc.printStackTrace();
	     	}finally{
	     		closeResultSet(set);
	     	}
	    }else{
		    try{
		    	conPool.executeUpdateStmt(mbInsert);
		    }catch(Exception exc){
		    	exc.printStackTrace();
		    }
	    }
	}
	
	/**
	 * Accepts null for when the query threw before assigning; errors on close are ignored so
	 * cleanup never hides the earlier result.
	 */
	private void closeResultSet(ResultSet set){
		if(set!=null){
			try{
				set.close();		
			}catch(Exception e){}
		}
	}
	
	/**
	 * Doubles single quotes so a value can be placed inside an SQL string literal.
	 */
	private static String escapeQuotes(String value){
		// Each single quote becomes two, so a'b becomes a''b; null is returned unchanged and then
		// joins the SQL text as null.
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * Creates the WLI resource in the AM_ManagedObject table
	 * and maps it as a child of the given parent resource.
	 * @param resourceId the id of the parent resource
	 * @param wliType
	 * @param resourceName
	 * @return id the unique id of the created resource, or -1 on failure.
	 */
	private int checkAndCreateWLIManagedObject(int resourceId,String wliType,String resourceName){
		// Stays -1 only if creation throws before the id is read. A failure after that returns the
		// created id even though the mapping or attributes may be missing.
		int id=-1;
		try{
			AMConnectionPool conPool=AMConnectionPool.getInstance();
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(resourceName);
			ammo.setType(wliType);
			ammo.setDISPLAYNAME(resourceName);
			ammo.setDESCRIPTION("Application added in database");
			// The resource id is read from the object after create and used for the mapping row.
			dao.create(ammo);
			id=ammo.getRESOURCEID();
			// The mapping makes the child visible to the parent-filtered name lookups on later
			// polls.
			conPool.executeUpdateStmt("insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID)  values("+resourceId+","+id+")");
			AppManagerUtil.logChildMOAddition(Integer.toString(id), Integer.toString(resourceId));

			// Dependent attributes link the parent and the new child; interdependent ones belong
			// to the child alone.
			attributesAdder.addDependentAttributes(resourceId,id);
			attributesAdder.addInterDependentAttributes(id);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return id;
	}
	
	 /**
	 * get the latest collection time in database that is earlier than the given one.
	 * @param tableName 
	 * @param collectionTime the current collection time.
	 * @param resourceIdStr the condition on the resource id, appended to the query
	 * @return prevdcTime the previous collection time, or 0 if none was found.
	 */
	private long getMaxCollectionTime(String tableName,long collectionTime,String resourceIdStr){
		long prevdcTime=0;
		// resourceIdStr must begin with " and " because it is appended right after the time
		// condition. Strictly earlier rows only, so the current poll's row is never taken as the
		// previous one.
		String collectionTimeQuery = "select MAX(COLLECTIONTIME) from "+tableName+" where COLLECTIONTIME < "+collectionTime+" "+resourceIdStr;
		AMConnectionPool conPool=AMConnectionPool.getInstance();
		ResultSet set = null;
        	try{
			set = conPool.executeQueryStmt(collectionTimeQuery);
            // With no earlier rows MAX yields SQL NULL, and getLong returns 0 for it, so 0 means
            // none was found.
            if(set.next()){
                prevdcTime = set.getLong(1);
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
        	closeResultSet(set);
        }
        return prevdcTime;
	}
	
	 /**
	 * applyThreshold for each of the given attributes of the resource.
	 * @param processId
	 * @param attributeIds
	 * @param attributeValues
	 * @param collectionTime
	 */
	private void applyThresholdForBpm(int processId,int [] attributeIds,int [] attributeValues,long collectionTime){
		// A new applier is made for each call. attributeValues must be at least as long as
		// attributeIds, since both are read with the same index.
		AMThresholdApplier threshold = new AMThresholdApplier();
		for(int i=0;i<attributeIds.length;i++){
			threshold.applyThreshold(processId,attributeIds[i],attributeValues[i],collectionTime);
		}
	}
}
