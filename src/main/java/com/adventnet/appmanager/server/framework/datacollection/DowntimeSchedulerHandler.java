/*
 * Schedules maintenance windows for downtime tasks on a shared two-thread scheduled executor and
 * applies maintenance state to each task's resources when a window opens and closes.
 * pushDowntimeSchedulerIntoCache builds task details from tasksWithActualTime into a work queue
 * ordered by start time. A once-per-second poller schedules each start job, which runs the
 * maintenance check and passes the task id to startedTaskCache. A second poller schedules the end
 * job from there, and that job asks DowntimeScheduleUtil to schedule the next occurrence. A third
 * poller drains immediateMaintenanceCheck, which the refresh methods fill when groups change, and
 * the pending start and end futures are kept per task id so they can be cancelled.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * This class is responsible for scheduling the maintenance based on the maintenance schedule.
 */
public class DowntimeSchedulerHandler implements Runnable {

  /**
   * Task ids whose start job has run, waiting for the end-time poller to schedule their end job.
   */
  public static LinkedBlockingQueue<String> startedTaskCache = new LinkedBlockingQueue<String>();

  /**
   * Task id to the resource ids to check at once; a null or empty list makes the check fetch the
   * task's own resources.
   */
  public static Map<String, List<Long>> immediateMaintenanceCheck = Collections.synchronizedMap(new HashMap<String, List<Long>>());

  // Details of the started tasks, used when scheduling their end.
  public static ConcurrentHashMap<String, DowntimeTaskDetails> downtimeSchedulerDetails = new ConcurrentHashMap<String, DowntimeTaskDetails>();

  /**
   * Earliest start time first, in system-zone milliseconds; every access synchronizes on the queue
   * itself.
   */
  public static PriorityQueue<DowntimeTaskDetails> processDowntimeWorkQueue = new PriorityQueue<DowntimeTaskDetails>((p1,p2) -> Long.compare(p1.scheduledTime, p2.scheduledTime));

  /**
   * Per task id, the STARTTIME, ENDTIME and TIMEZONE strings read by
   * pushDowntimeSchedulerIntoCache; the times must parse as long milliseconds.
   */
  public static HashMap<String, HashMap<String, String>> tasksWithActualTime = new HashMap<>();

  /**
   * Keys of the inner maps of tasksWithActualTime.
   */
  public static final String START_TIME = "STARTTIME";

  public static final String END_TIME = "ENDTIME";

  public static final String TIME_ZONE = "TIMEZONE";

  public static final String TASK_NAME = "TASK_NAME";

  /**
   * Two threads shared by the three pollers and by every start, end and instant-check job they
   * schedule.
   */
  static ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

  /**
   * Pending start future per task id; a later schedule for the same id replaces it, and it is
   * dropped once the end is scheduled or the task is cancelled.
   */
  private static Map<String, ScheduledFuture<?>> downtimeSchedulerExecutorForStart = new HashMap<String, ScheduledFuture<?>>();

  /**
   * Pending end future per task id, dropped when the end job runs or the task is cancelled.
   */
  private static Map<String, ScheduledFuture<?>> downtimeSchedulerExecutorForEnd = new HashMap<String, ScheduledFuture<?>>();

  /**
   * Task ids whose START alert has gone out; the END alert removes the id so the next occurrence
   * can alert again.
   */
  private static final Set<String> START_ALERT_SENT = Collections.synchronizedSet(new HashSet<>());

  /**
   * This methods will start the process and will de-populate the work queue
   */

  @Override
  public void run() {
    // The pollers start only here, and each submitted job merely registers a fixed-delay loop and
    // returns.
    try{
      //Initiate the task scheduler which will take care rescheduling the future tasks.
      DowntimeScheduleUtil.initiateTaskSchedulingProcess(null);
      executor.submit(() -> {
        scheduleDowntimeProfileUsingEndTime();
      });

      executor.submit(() -> {
        scheduleDowntimeProfileAtStartTime();
      });

      executor.submit(() -> {
        triggerInstantMaintenanceCheck();
      });
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /*
   * Monitors the started tasks and schedules the handling of their end time.
   */
  public static void scheduleDowntimeProfileUsingEndTime(){
    try {
      // The delay counts from the end of the previous pass, so passes never overlap.
      executor.scheduleWithFixedDelay( () ->{
        String taskId = null;
        // Drains every queued id in one pass.
        while((taskId = startedTaskCache.poll()) != null) {
          // The start job stores these details before it adds the id to startedTaskCache, so the
          // lookup finds them.
          DowntimeTaskDetails downtimeData = downtimeSchedulerDetails.get(taskId);
          try {
            // Fires one second after the end time; for example, an end at 10:00:00 seen at
            // 09:59:00 gives 60000 + 1000 = 61000 ms, and a past end gives a non-positive delay
            // that runs at once.
            long delay = downtimeData.getScheduledEndTime() - System.currentTimeMillis() + 1000;
            // Effectively final copy so the lambda can capture it.
            final String taskIdVal = taskId;
            // Read when the end is scheduled, not when it fires; null means no alert is sent.
            Long actionId = DowntimeScheduleUtil.getConfiguredActionId(Long.parseLong(taskIdVal));
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: taskId " +taskId + " with delay " + delay + "(ms) interval");
            ScheduledFuture<?> scheduledTask = executor.schedule(() -> {
              //Invoke the maintenance check and reschedule the task.
                triggerMaintenanceCheckAndTaskRescheduling(taskIdVal, true);
              if(actionId != null){
                // Sending END and clearing the START mark lets the next occurrence send a fresh
                // START alert.
                DowntimeScheduleUtil.generateAlert(taskIdVal, downtimeData.getScheduledTime(), downtimeData.getScheduledEndTime(), "END");
                START_ALERT_SENT.remove(taskIdVal);
                AMLog.logDowntimeScheduler(" DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: Alert generated for TaskId " +taskIdVal);
              }
            },delay,TimeUnit.MILLISECONDS);

            // Record the END scheduled instance so that it can be cancelled while updating/deleting a task.
            downtimeSchedulerExecutorForEnd.put(taskIdVal, scheduledTask);
            // The start job has already run, so only the end future remains to cancel.
            downtimeSchedulerExecutorForStart.remove(taskId);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }, 0, 1, TimeUnit.SECONDS);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /*
   * Monitors work queue and schedules work items to Threads.
   */
  public static void scheduleDowntimeProfileAtStartTime(){
    try {
      executor.scheduleWithFixedDelay( () ->{
        // Polls under the queue lock one item at a time, so pushes from other threads can add
        // items between polls.
        while(true) {
          DowntimeTaskDetails nextProcess;
          synchronized(processDowntimeWorkQueue) {
            nextProcess = processDowntimeWorkQueue.poll();
          }
          if(nextProcess == null) {
            break;
          }
          // One second after the start time, clamped to 100 ms; a start 5 s past gives -4000, so
          // 100 ms, and a start 30 s ahead gives 31000 ms.
          long delay = Math.max(nextProcess.getScheduledTime() - System.currentTimeMillis() + 1000, 100); // At least 100 milliseconds.
          String taskId = nextProcess.getTaskId();
          Long actionId = DowntimeScheduleUtil.getConfiguredActionId(Long.parseLong(taskId));
          AMLog.logDowntimeScheduler(" DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: TaskId " +taskId + " with delay " + delay + "(ms) interval");
          // The start job's order matters: details go into downtimeSchedulerDetails before the id
          // enters startedTaskCache, which the end poller reads.
          ScheduledFuture<?> scheduledTask = executor.schedule(() -> {
            //Code to call maintenance method, the same will generate the maintenance flag for new task.
            //This will call immediately while the scheduled time is reached.
            invokeMaintenanceCheckBasedOnTask(taskId, null);
            //Trigger scheduling task to handle the execution of maintenance while the scheduled END-TIME reached.
            downtimeSchedulerDetails.put(taskId, nextProcess);
            startedTaskCache.add(taskId);

            if(actionId != null){
                // Stops a second START alert for a task whose END alert has not yet been sent.
                if(!START_ALERT_SENT.contains(taskId)){
                    DowntimeScheduleUtil.generateAlert(taskId, nextProcess.getScheduledTime(), nextProcess.getScheduledEndTime(), "START");
                    START_ALERT_SENT.add(taskId);
                    AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: Alert generated for TaskId "+taskId);
                }else {
                    AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: START alert already sent for TaskId "+taskId+", skipping.");
                }
            }

          },delay, TimeUnit.MILLISECONDS);

          //Record the START scheduled instance
          downtimeSchedulerExecutorForStart.put(taskId, scheduledTask);
        }
      }, 0, 1, TimeUnit.SECONDS);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Instant maintenance will call, while the task is created or modified as immediate.
   */
  private static void triggerInstantMaintenanceCheck(){
    try {
      executor.scheduleWithFixedDelay( () ->{
        // Iterating a Collections.synchronizedMap needs its own lock, which also blocks new puts
        // during the drain.
        synchronized(immediateMaintenanceCheck) {
          Iterator<Map.Entry<String, List<Long>>> iterator = immediateMaintenanceCheck.entrySet().iterator();
          while (iterator.hasNext()) {
            Map.Entry<String, List<Long>> entry = iterator.next();
            String taskId = entry.getKey();
            List<Long> value = entry.getValue();
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: triggerInstantMaintenanceCheck TaskId "+taskId);
            // The check runs 300 ms later on the executor, outside this lock, with the captured
            // resource list.
            executor.schedule(() -> invokeMaintenanceCheckBasedOnTask(taskId, value), 300, TimeUnit.MILLISECONDS);
            // Each entry is handled once; a later put of the same id queues it again.
            iterator.remove();
          }
        }
      }, 0, 1, TimeUnit.SECONDS);
    }catch(Exception e){
      e.printStackTrace();
    }
  }


  /**
   * Ids with no entry in tasksWithActualTime are skipped; unparsable time strings throw
   * NumberFormatException out of this method.
   */
  public static void pushDowntimeSchedulerIntoCache(List<String> activeTaskList) {
    for(String taskId : activeTaskList){
    	if(tasksWithActualTime.get(taskId) != null){
    	  AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: pushDowntimeSchedulerIntoCache TaskId "+taskId+" startTime "+tasksWithActualTime.get(taskId).get(START_TIME)+" endTime "+tasksWithActualTime.get(taskId).get(END_TIME)+" timezone "+tasksWithActualTime.get(taskId).get(TIME_ZONE));
    	  DowntimeTaskDetails details = new DowntimeTaskDetails(taskId, tasksWithActualTime.get(taskId).get(START_TIME), tasksWithActualTime.get(taskId).get(END_TIME), tasksWithActualTime.get(taskId).get(TIME_ZONE));
    	  synchronized(processDowntimeWorkQueue) {
    	    processDowntimeWorkQueue.add(details);
    	  }
    	}
    }
  }

  /**
   * Runs the maintenance check for the task and, when remove is set,
   * takes care of rescheduling of next maintenance for same maintenance task.
   */

  public static void triggerMaintenanceCheckAndTaskRescheduling(String taskId, boolean remove) {
    // The end job calls this with remove true, which drops the end future and asks
    // DowntimeScheduleUtil to schedule the task's next occurrence.
    try {
      invokeMaintenanceCheckBasedOnTask(taskId, null);
      if (remove) {
        downtimeSchedulerExecutorForEnd.remove(taskId);
        DowntimeScheduleUtil.initiateTaskSchedulingProcess(taskId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Invoke Maintenance check based on task
   */

  private static void invokeMaintenanceCheckBasedOnTask(String taskId, List<Long> resIds){
    // Exceptions are printed and swallowed, so one failing resource stops the loop for the
    // resources after it.
    try {
      // Fetch the resources of the task when none are given.
      if(resIds == null || resIds.isEmpty()) {
        // Gives the task's mapped resources plus all their descendants, or null if the lookup
        // fails.
        resIds = getResourceIdsForSpecificTask(taskId);
      }
      if(resIds != null && !resIds.isEmpty()) {
        // Invoke maintenance DCUtil.
        for(Long resId : resIds){
          AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: invokeMaintenanceCheckBasedOnTask TaskId " +taskId + " resourceId "+resId);
          // Loaded by name for each resource; underMaintenance(int) decides the state passed to
          // both the MSSQL handler, with -1 as its last argument, and the APM-Insight handler.
          Class<?> summaryClass =Class.forName("com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil");
          Method method = summaryClass.getDeclaredMethod("underMaintenance", int.class);
          boolean isUnderMaintenance = (Boolean) method.invoke(null,resId.intValue());
          method = summaryClass.getDeclaredMethod("handleMSSQLDatabaseMaintenance", String.class, Long.class, boolean.class, int.class);
          method.invoke(null, taskId, resId, isUnderMaintenance,-1);
          //To handle APM-Insight resources 
          handleApmInsightMaintenance(resId, isUnderMaintenance, summaryClass);
        }
      }
    }catch (Exception e) {
      e.printStackTrace();;
    }
  }

  /**
   * Acts only on the two APM-Insight monitor types; any other type, or a null type, returns
   * without change.
   */
  private static void handleApmInsightMaintenance(Long resId, boolean isUnderMaintenance,Class<?> summaryClass){
  	try {
      String monitorType = DBUtil.getMonitorTypeforResourceID(Math.toIntExact(resId));
      if(monitorType == null) {
      	return; // skips if it is null
      }
      boolean isAPMiResource = monitorType.equalsIgnoreCase("APM-Insight-Application") || monitorType.equalsIgnoreCase("APM-Insight-Instance");
      if(isAPMiResource){
      	// 20001 is used for applications and 20005 for instances.
      	int attributeId = monitorType.equalsIgnoreCase("APM-Insight-Application")  ? 20001 : 20005;
        Method method = summaryClass.getDeclaredMethod("underMaintenance", String.class, int.class , long.class);
        // The current time is passed with the attribute id, and a true result stores 0 in the
        // maintenance node record, false stores 1.
        boolean isSuppressMonitoring = (Boolean) method.invoke(null,resId.toString(), attributeId, System.currentTimeMillis()); 
        if(isUnderMaintenance){ // Maintenance start
        	AMLog.logAPMIDebugMsg("Maintenance Called for resource => "+resId +" , stopDC => "+isSuppressMonitoring);
        	DBUtil.setApmMaintanenceNodes(resId, isSuppressMonitoring ? 0 : 1);
        }else { // Maintenance stop
        	// When the resource is not under maintenance its node record is removed.
        	DBUtil.removeApmMaintanenceNode(resId);
         	AMLog.logAPMIDebugMsg("Maintenance stopped or deleted for resource => "+resId);
        }
      }
    }catch(Exception e) {
      AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: Exception occurred in handleApmInsightMaintenance => "+e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Get the resource ids for specified task. This method will return the resource ids which are under particular task.
   */
  public static List<Long> getResourceIdsForSpecificTask(String taskId){
    // Returns null when the query or child lookup throws.
    ResultSet rs = null;
    List<Long> allResIds = null;
    try {
      // The task id is parsed to a number before it is joined into the SQL text.
      rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_TASKIDRESOURCEIDMAPPER where TASKID="+AMSecurityUtil.parseLong(taskId));
      List<Long> parentResIds = new ArrayList<Long>();
      while(rs.next()){
        parentResIds.add(rs.getLong("RESOURCEID"));
      }
      // Result lists the descendants first and then the mapped resources themselves.
      allResIds = getChildResourceIds(parentResIds);
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closeResultSet(rs);
    }
    return allResIds;
  }

  /**
   * Get the resource's scheduled instances for particular task and
   * cancel them.
   */
  public static void cancelScheduledExecutorForSpecificTask(String taskId){
    // cancel(false) lets a job that already started finish; items still waiting in
    // processDowntimeWorkQueue or startedTaskCache are not removed.
    try {
      ScheduledFuture<?> scheduledTask = downtimeSchedulerExecutorForStart.get(taskId);
      if(scheduledTask != null) {
        scheduledTask.cancel(false);
        downtimeSchedulerExecutorForStart.remove(taskId);
      }
      scheduledTask = downtimeSchedulerExecutorForEnd.get(taskId);
      if(scheduledTask != null) {
        scheduledTask.cancel(false);
        downtimeSchedulerExecutorForEnd.remove(taskId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This will fetch the HAI's parent groups and the fetch from which haids we want to refresh.
   * @param haid Fetch parent's from this haid.
   * @return return all the parent with current resourceId
   */

  public static List<Long> getAllLevelParentGroups(long haid) {
    // Walks upward from haid with a recursive query: the first branch finds haid's direct parent
    // rows, and each recursive step climbs from a found parent to its parent, only while that
    // parent's TYPE is HAI.
    List<Long> haids = new ArrayList<Long>();
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      StringBuilder builder = new StringBuilder();
      // MSSQL rejects the RECURSIVE keyword, while the other supported databases require it.
      if(DBQueryUtil.isMssql()){
        builder.append("WITH CHILDRESOURCES_CTE(PARENTID, RESOURCEID) AS ( ");
      }else{
        builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(PARENTID, RESOURCEID) AS ( ");
      }
      builder.append("  SELECT AM_PARENTCHILDMAPPER.PARENTID AS PARENTID, AM_PARENTCHILDMAPPER.CHILDID AS RESOURCEID ");
      builder.append("  FROM AM_ManagedObject ");
      builder.append("  INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID ");
      builder.append("  WHERE AM_PARENTCHILDMAPPER.CHILDID = ? ");
      builder.append("  UNION ALL ");
      builder.append("  SELECT AM_PARENTCHILDMAPPER.PARENTID, CTE.PARENTID as RESOURCEID ");
      builder.append("  FROM AM_PARENTCHILDMAPPER ");
      builder.append("  INNER JOIN AM_ManagedObject parentmo ON AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID ");
      builder.append("  INNER JOIN CHILDRESOURCES_CTE CTE ON CTE.PARENTID = AM_PARENTCHILDMAPPER.CHILDID ");
      builder.append("  WHERE parentmo.TYPE = 'HAI') ");
      builder.append("SELECT PARENTID, RESOURCEID FROM CHILDRESOURCES_CTE ORDER BY RESOURCEID");

      StartUtil.printStr("getAllLevelParentGroups:CTE query to get child resources::::"+builder);
      ps = AMConnectionPool.getPreparedStatement(builder.toString());
      ps.setLong(1,haid);
      rs = AMConnectionPool.executeQuery(ps);
      while(rs.next()) {
        // Rows are ordered by RESOURCEID, so parents come out in that order, and a parent reached
        // twice appears twice.
        haids.add(rs.getLong("PARENTID"));
      }
      // haid goes last so the result always includes the starting group; on an exception this line
      // is skipped and only the parents read so far are returned.
      haids.add(haid);
    } catch (Exception ex) {
      ex.printStackTrace();
    }finally{
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return haids;
  }




  /**
   * Refresh downtime scheduler tasks and trigger the immediate maintenance.
   * This will refresh from the haid level to underline resources.
   * @param triggerOnlyChild true - if we need to trigger maintenance for only child resources, false - trigger maintenance for all the resources which is under parent.
   */
  public static void refreshDowntimeSchedulerTasks(Long haid, List<Long> childIDs, boolean triggerOnlyChild) {
    // A null list is filled with every descendant of haid plus haid itself.
    if(childIDs == null) {
      childIDs = getChildResourceIds(Arrays.asList(haid));
    }
    // Checks tasks mapped to haid, all its ancestor groups and the children.
    refreshDowntimeSchedulerTasks(getAllLevelParentGroups(haid), childIDs, triggerOnlyChild);
  }

  /**
   * Refresh downtime scheduler tasks and trigger the immediate maintenance.
   * This will refresh from the haid level to underline resources.
   * @param parentResId parent resource ids
   * @param childResIds child resource ids, fetched from the parents when null
   */
  public static void refreshDowntimeSchedulerTasks(List<Long> parentResId, List<Long> childResIds, boolean triggerOnlyChild) {
    // Finds the enabled tasks (STATUS=1) mapped to any given parent or child and queues each for
    // an instant check; a pending entry for the same task is replaced.
    ResultSet rs = null;
    List<Long> taskIds = new ArrayList<Long>();
    try {
      if(childResIds == null) {
        childResIds = getChildResourceIds(parentResId);
      }
      // Duplicates between parents and children are harmless inside the IN list.
      List<Long>  resIds = new ArrayList();
      resIds.addAll(parentResId);
      resIds.addAll(childResIds);

      String query = "select distinct AM_MAINTENANCECONFIG.TASKID from AM_TASKIDRESOURCEIDMAPPER , AM_MAINTENANCECONFIG where AM_MAINTENANCECONFIG.TASKID= AM_TASKIDRESOURCEIDMAPPER.TASKID and 	AM_MAINTENANCECONFIG.STATUS=1 and AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN "+DBUtil.getInConditonQueryfromListLong(resIds);
      rs = AMConnectionPool.executeQueryStmt(query);
      while(rs.next()) {
        long taskId = rs.getLong("TASKID");
        taskIds.add(taskId);
      }

      if(!taskIds.isEmpty()) {
        for(Long task : taskIds) {
          List<Long> resIdsList = new ArrayList<Long>();
          // Only the given children are checked, not every resource of the task.
          if(triggerOnlyChild) { // Need to trigger maintenance only child resources.
            resIdsList = childResIds;
          }else {
            resIdsList = getResourceIdsForSpecificTask(String.valueOf(task)); 
          }
          immediateMaintenanceCheck.put(String.valueOf(task), resIdsList);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closeResultSet(rs);
    }
  }

  /**
   * For each parent, collects its descendants depth first, then appends all parents; parents [10]
   * with descendants 11 and 12 give [11, 12, 10].
   */
  private static List<Long> getChildResourceIds(List<Long> parentIds){
    ResultSet rs = null;
    List<Long> childIds = new ArrayList<Long>();
    try {
      for (int i=0; i < parentIds.size(); i++){
        // A fresh vector per parent, so a resource under two parents is listed twice.
        Vector<String> childId = new Vector<String>();
        getAllChildwithParentMonitors(childId, parentIds.get(i).toString());
        List<Long> childIdsLong = childId.stream().map(Long::parseLong)
            .collect(Collectors.toList());
        childIds.addAll(childIdsLong);
      }
      childIds.addAll(parentIds);
    } catch (Exception e) {
      e.printStackTrace();
    }finally{
      AMConnectionPool.closeResultSet(rs);
    }
    return childIds;
  }

  //Collects the child resource ids under the parent recursively.
  public static void getAllChildwithParentMonitors(Vector<String> resids,String parentId){
    ResultSet rs = null;
    PreparedStatement ps = null;
    try{
      // Selects the direct children of parentId whose type has an attribute of TYPE 2 or
      // ATTRIBUTEID 731.
      String query ="select PARENTID ,RESOURCEID , AM_ManagedObject.TYPE,  AM_MANAGEDRESOURCETYPE.RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID left join AM_MANAGEDRESOURCETYPE on AM_ManagedObject.TYPE = AM_MANAGEDRESOURCETYPE.RESOURCETYPE   where AM_PARENTCHILDMAPPER.PARENTID= ? and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
      ps = AMConnectionPool.getPreparedStatement(query);
      ps.setLong(1,Long.parseLong(parentId));
      rs = AMConnectionPool.executeQuery(ps);
      while(rs.next()){
        String resId = rs.getString("RESOURCEID");
        // A child counts if its type is in AM_MANAGEDRESOURCETYPE or is Process or Service, and
        // its id is not null.
        if(((rs.getString("RESOURCETYPE") != null) || (rs.getString("TYPE").equals("Process")) || rs.getString("TYPE").equals("Service")) && ( resId!=null)){
          // The contains check skips ids already collected, which stops repeats from the join and
          // endless recursion on cyclic mappings.
          if (!resids.contains(resId)) {
            resids.add(resId);
            getAllChildwithParentMonitors(resids,resId);
          }
        }
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    }
  }

  /**
   * This pojo to hold the scheduling details.
   */
  public static class DowntimeTaskDetails{
    /**
     * The times are held in system-zone milliseconds after conversion; timeZone keeps the raw zone
     * id.
     */
    String taskId;
    long scheduledTime;
    long scheduledEndTime;
    String timeZone;

    public DowntimeTaskDetails(String name, String scheduledTime, String endTime, String timeZone) {
      this.taskId = name;
      // Both times are converted once here, so the work-queue order and all delays use system
      // time.
      this.scheduledTime = computeSystemTimeforTimeZoneTime(timeZone, Long.parseLong(scheduledTime));
      this.scheduledEndTime = computeSystemTimeforTimeZoneTime(timeZone, Long.parseLong(endTime));
      this.timeZone = timeZone;
    }

    public String getTaskId() {
      return taskId;
    }

    public void setTaskId(String name) {
      this.taskId = name;
    }

    public long getScheduledTime() {
      return scheduledTime;
    }

    public void setScheduledTime(long scheduledTime) {
      this.scheduledTime = scheduledTime;
    }

    public long getScheduledEndTime() {
      return scheduledEndTime;
    }

    public void setScheduledEndTime(long scheduledEndTime) {
      this.scheduledEndTime = scheduledEndTime;
    }

    public static long computeSystemTimeforTimeZoneTime(String timeZone, long timeinMillis){
      // Times are returned unchanged when the zone is null, the text null, or the same id as the
      // default calendar zone.
      if( timeZone == null || timeZone.trim().equalsIgnoreCase("null") || timeZone.equalsIgnoreCase(Calendar.getInstance().getTimeZone().getID())){
        return timeinMillis;
      }
      else{
        // An unknown zone id resolves to GMT in TimeZone.getTimeZone.
        TimeZone sourceTimeZone = TimeZone.getTimeZone(timeZone);
        TimeZone systemTimeZone = TimeZone.getDefault();

        int offsetSource = sourceTimeZone.getOffset(timeinMillis);
        int offsetSystem = systemTimeZone.getOffset(timeinMillis);
        // Shifts by system offset minus source offset at that instant, so daylight saving time
        // counts; a source of UTC+5:30 and a UTC system add 0 - 19800000, moving the time 5.5
        // hours earlier.
        timeinMillis += (offsetSystem - offsetSource);
      }
      return timeinMillis;
    }

  }
}
