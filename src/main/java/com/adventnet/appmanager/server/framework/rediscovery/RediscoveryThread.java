/*
 * Loads discovery records from the database and runs them again, either on a repeating schedule or
 * once at startup for runs left unfinished. initRediscovery first builds a scheduled pool and
 * schedules each qualifying record at a fixed rate from its next due time. It then recomputes each
 * record's stored next schedule time through DiscoveryUtil, and on startup also hands unfinished
 * discoveries to a pool of ten threads. Each task is a ReDiscThread that parses the stored JSON,
 * marks it as a scheduled rediscovery and starts a StartDiscovery. Futures sit in a static map
 * keyed by discovery ID, so scheduleReDiscovery and stopScheduler can replace or cancel a
 * schedule; scheduleReDiscovery needs the pool that initScheduledRediscovery creates.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.StartDiscovery;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RediscoveryThread {

  DiscoveryUtil discUtil = new DiscoveryUtil();
  ADDMVMDiscovery vmDisc = new ADDMVMDiscovery();
  /**
   * One day in seconds (86400); every schedule here uses TimeUnit.SECONDS, so this is the daily
   * period.
   */
  private static final long ONEDAY = 24L * 60L * 60L;
  /**
   * Static, so the pools and the future map are shared by every instance and reassigned each time
   * the init methods run.
   */
  private static ScheduledExecutorService scheduledExecutorService = null;
  private static ExecutorService executorService = null;
  /**
   * Holds at most one future per discovery ID, because put replaces the earlier entry for the same
   * key.
   */
  private static HashMap<String, ScheduledFuture<?>> scheduledFuture = new HashMap<>();
  /**
   * Holds only the task created most recently; each scheduling call overwrites it.
   */
  ReDiscThread reDiscthread = null;
  boolean isStartUp = false;

  public RediscoveryThread(boolean isStartUp) {
    AMLog.logDiscoveryInfo("inside RediscoveryThread constructor");
    this.isStartUp = isStartUp;
  }

  // for schedule rediscovery
  public void initRediscovery() {
    try {
      AMLog.logDiscoveryInfo("Rediscovery : initRediscovery ");
      // Scheduled rediscovery is set up first, and the one-time startup pass runs only when the
      // constructor was given true.
      initScheduledRediscovery();
      if (isStartUp) {
        initDiscovery();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void initScheduledRediscovery() {
    String discoveryID = "";
    String discoveryDetails = "";

    // A non-numeric config value throws here, before the pool exists; initRediscovery catches it,
    // so neither scheduling nor the startup pass happens.
    int threadCount = DBUtil.hasGlobalConfigValue("am.rediscovey.thread.count") ?
            Integer.parseInt(DBUtil.getGlobalConfigValue("am.rediscovey.thread.count")) : 3;
    //for scheduled rediscovery
    scheduledExecutorService = Executors.newScheduledThreadPool(threadCount);

    Map<String, String> discDetailsMapForRediscovery = getScheduledDiscoveryIds();

    for (Map.Entry<String, String> entry : discDetailsMapForRediscovery.entrySet()) {
      discoveryID = entry.getKey();
      AMLog.logDiscoveryInfo("Scheduled Rediscovery happens for :" + discoveryID);
      discoveryDetails = entry.getValue();

      // A bad record is logged and skipped, so the other records are still scheduled.
      try {
        JSONObject networkDetails = new JSONObject(discoveryDetails);
        JSONObject scheduleDetails = (JSONObject) networkDetails.get("scheduleDetails");
        // Seconds until the first run, for example 59400 for a 02:30 daily schedule read at 10:00.
        long delay = getScheduleDelay(scheduleDetails);
        reDiscthread = new ReDiscThread(discoveryDetails, discoveryID);
        scheduledFuture.put(discoveryID, scheduledExecutorService.scheduleAtFixedRate(reDiscthread, delay, getNextScheduleTime((String) scheduleDetails.get("scheduleType")), TimeUnit.SECONDS));
      } catch (Exception e) {
        AMLog.logDiscoveryInfo("Exception in RediscoveryThread:initScheduledRediscovery " + e);
        e.printStackTrace();
      }
    }

    // Gets the same map of scheduled records, so each one has its stored next time recomputed,
    // including records that failed to schedule above.
    updateScheduleTimeForUnscheduledDiscIds(discDetailsMapForRediscovery);
  }

  public void scheduleReDiscovery(JSONObject scheduleDetails, String discoveryID) {
    try {
      // Cancelling any existing schedule first leaves the ID with a single live future after the
      // put below.
      stopScheduler(discoveryID);
      AMLog.logDiscoveryInfo("RediscoveryThread : scheduleReDiscovery : Rediscovery happens for :" + discoveryID);
      long delay = getScheduleDelay(scheduleDetails);
      // Details are re-read from the database; if none come back, the task still runs but only
      // logs.
      String discoveryDetails = getDiscoveryDetails(discoveryID);
      reDiscthread = new ReDiscThread(discoveryDetails, discoveryID);
      // If the scheduled pool was never created, this throws and the catch below only logs it.
      scheduledFuture.put(discoveryID, scheduledExecutorService.scheduleAtFixedRate(reDiscthread, delay, getNextScheduleTime((String) scheduleDetails.get("scheduleType")), TimeUnit.SECONDS));

    } catch (Exception e) {
      AMLog.logDiscoveryInfo("Exception in RediscoveryThread:scheduleReDiscovery " + e);
      e.printStackTrace();
    }
  }

  // for discovery in case of server restarted in the middle of discovery.
  public void initDiscovery() {
    // These runs are one-shot: execute runs each task once, with no repeat period.
    executorService = Executors.newFixedThreadPool(10);
    String discoveryID = "";
    String discoveryDetails = "";
    Map<String, String> discDetailsMapForRediscovery = getIncompletedDiscoveryIds();
    for (Map.Entry<String, String> entry : discDetailsMapForRediscovery.entrySet()) {
      try {
        discoveryID = entry.getKey();
        AMLog.logDiscoveryInfo("RediscoveryThread : initDiscovery : Rediscovery happens for :" + discoveryID);
        discoveryDetails = entry.getValue();
        reDiscthread = new ReDiscThread(discoveryDetails, discoveryID);
        executorService.execute(reDiscthread);
      } catch (Exception e) {
        AMLog.logDiscoveryInfo("Exception in RediscoveryThread:initDiscovery :" + e);
        e.printStackTrace();
      }
    }
  }

  public void stopScheduler(String discoveryID) {
    try {

      ScheduledFuture<?> task = scheduledFuture.get(discoveryID);
      if (task != null) {
        // cancel(false) lets a run already in progress finish; an ID with no future does nothing.
        task.cancel(false);
        AMLog.logDiscoveryInfo("RediscoveryThread : Scheduler stopped for : " + discoveryID);
        scheduledFuture.remove(discoveryID);
      }

    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logDiscoveryInfo("Exception in RediscoveryThread:stopScheduler :" + e);
    }
  }

  /**
   * Period in seconds: "monthly" gives 2592000 (30 days), "weekly" gives 604800 (7 days), and any
   * other value, null included, gives ONEDAY.
   */
  private long getNextScheduleTime(String schType) {
    try {

      if ("monthly".equals(schType)) {
        return 2592000L;
      } else {
        if ("weekly".equals(schType)) {
          return 604800L;
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return ONEDAY;
  }


  /**
   * Returns seconds from now to the next due time. For a daily schedule at hours 2, min 30, read
   * at 10:00, today's 02:30 is already past, so one day is added and the result is 16.5 hours,
   * 59400 seconds.
   */
  public long getScheduleDelay(JSONObject scheduleDetails) {
    Calendar currentTime = Calendar.getInstance();
    Calendar nextTime = Calendar.getInstance();

    try {

      String scheduletype = (String) scheduleDetails.get("scheduleType");

      if ("monthly".equals(scheduletype)) {
        // "date" sets the day of the month; a weekly "day" uses Calendar's DAY_OF_WEEK numbering,
        // where 1 is Sunday, and stays inside the current week.
        nextTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(scheduleDetails.get("date").toString()));
      } else if ("weekly".equals(scheduletype)) {
        nextTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(scheduleDetails.get("day").toString()));
      }

      nextTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(scheduleDetails.get("hours").toString()));
      nextTime.set(Calendar.MINUTE, Integer.parseInt(scheduleDetails.get("min").toString()));
      nextTime.set(Calendar.SECOND, 0);

      // Only one step forward is added: a month, a week or a day, by schedule type.
      if (currentTime.after(nextTime)) {
        if ("monthly".equals(scheduletype)) {
          nextTime.add(Calendar.MONTH, 1);
        } else if ("weekly".equals(scheduletype)) {
          nextTime.add(Calendar.WEEK_OF_YEAR, 1);
        } else {
          nextTime.add(Calendar.DAY_OF_MONTH, 1);
        }
      }
      AMLog.logDiscoveryInfo("GetscheduleDelay :" + (nextTime.getTimeInMillis() - currentTime.getTimeInMillis()) / 1000L);

    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logDiscoveryInfo("RediscoveryThread: Exception in getScheduleDelay : " + e);
    }

    return (nextTime.getTimeInMillis() - currentTime.getTimeInMillis()) / 1000L;
  }

  /**
   * Executors run this through its run method, so the work runs on a pool thread.
   */
  class ReDiscThread extends Thread {
    String discoveryDetails = "";
    String discoveryID = "";

    ReDiscThread(String details, String id) {
      this.discoveryDetails = details;
      this.discoveryID = id;
    }

    @Override
    public void run() {
      AMLog.logDiscoveryInfo("RediscoveryThread : run : " + discoveryID);
      // Null or empty details mean nothing is loaded, so the run only logs.
      if (discoveryDetails != null && !discoveryDetails.isEmpty()) {
        AMLog.logDiscoveryInfo("RediscoveryThread: Start Discovery called");
        try {
          JSONObject networkDetails = null;
          // The JSON is parsed fresh on each run, so the added keys are never written back to the
          // stored string.
          networkDetails = new JSONObject(discoveryDetails);
          networkDetails.put("discoveryCateg", "rediscovery");
          networkDetails.put("rediscoveryType", "scheduled");
          StartDiscovery startDiscovery = new StartDiscovery();
          startDiscovery.networkDetails = networkDetails;
          // A non-numeric ID throws NumberFormatException, which the JSONException handler does
          // not catch; under scheduleAtFixedRate, an exception thrown from a task stops its later
          // runs.
          startDiscovery.discoveryID = Long.parseLong(discoveryID);
          startDiscovery.start();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns null when the ID is not numeric or no row comes back for it.
   */
  public String getDiscoveryDetails(String discoveryID) {
    Map<String, String> discDetailsMapForRediscovery = new HashMap<>();
    // only numeric ids go into the query
    long id;
    try {
      id = Long.parseLong(discoveryID);
    } catch (NumberFormatException e) {
      return null;
    }
    // Only the parsed long reaches the SQL text, but the result is looked up by the caller's
    // string, so "007" becomes 7 in the query and then finds no key "7".
    String query = "select di.DISCOVERYID,di.DISCOVERYDETAILS from DISCOVERYINFO di join DISCOVERYSCANDETAILS scan on di.DISCOVERYID =" + id;
    AMLog.logDiscoveryInfo("Query to get Scheduled discoveryids for rediscover  :" + query);
    discDetailsMapForRediscovery = getDiscoveryIdsFromDB(query);
    return discDetailsMapForRediscovery.get(discoveryID);
  }

  public Map<String, String> getScheduledDiscoveryIds() {
    Map<String, String> discDetailsMapForRediscovery = new HashMap<>();
    // scheduled rediscovery
    String query = "select di.DISCOVERYID,di.DISCOVERYDETAILS from DISCOVERYINFO di join DISCOVERYSCANDETAILS scan on di.DISCOVERYID=scan.DISCOVERYID where scan.SCHEDULETIME > 59999 and scan.SCHEDULETIME!='-1' ";
    AMLog.logDiscoveryInfo("Query to get Scheduled discoveryids for rediscover  :" + query);
    discDetailsMapForRediscovery = getDiscoveryIdsFromDB(query);
    return discDetailsMapForRediscovery;
  }


  public Map<String, String> getIncompletedDiscoveryIds() {
    Map<String, String> discDetailsMapForRediscovery = new HashMap<>();
    // Selects discoveries whose scan still has ENDTIME '-1' and that have at least one device with
    // STATUS 'none'.
    String query = "select DISCOVERYID,DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID in " +
      "(select s.DISCOVERYID from DISCOVEREDDEVICESINFO dev join DISCOVERYSCANDETAILS s on s.DISCOVERYID=dev.DISCOVERYID " +
      "where dev.STATUS='none' and s.ENDTIME='-1')";
    AMLog.logDiscoveryInfo("Query to get incompleted discoveryids for rediscover [startup] :" + query);
    discDetailsMapForRediscovery = getDiscoveryIdsFromDB(query);
    return discDetailsMapForRediscovery;
  }

  /**
   * Keys the map by DISCOVERYID, so a repeated ID keeps the details from its last row. On failure
   * it returns whatever was read so far, possibly an empty map, and the result set is closed in
   * the finally block.
   */
  public Map<String, String> getDiscoveryIdsFromDB(String q) {
    Map<String, String> discDetailsMapForRediscovery = new HashMap<>();
    ResultSet rs = null;
    try {
      rs = AMConnectionPool.executeQueryStmt(q);
      while (rs.next()) {
        discDetailsMapForRediscovery.put(rs.getString("DISCOVERYID"), rs.getString("DISCOVERYDETAILS"));
      }
      AMLog.logDiscoveryInfo("Rediscovery:: DiscoveryIds ::" + discDetailsMapForRediscovery);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSet(rs);
    }
    return discDetailsMapForRediscovery;
  }

  // Unscheduled Discovery IDs
  public Map<String, String> getUnScheduledDiscoveryIds(long startTime) {
    // Selects records whose SCHEDULETIME is below startTime, excluding '-1', and reads them the
    // same way as getDiscoveryIdsFromDB.
    AMLog.logDiscoveryInfo("Getting UnScheduled DiscoveryIds");
    String criteria = "scan.SCHEDULETIME<" + startTime + " and scan.SCHEDULETIME!='-1'";
    String query = "select di.DISCOVERYID,di.DISCOVERYDETAILS from DISCOVERYINFO di join DISCOVERYSCANDETAILS scan on di.DISCOVERYID=scan.DISCOVERYID where " + criteria;
    AMLog.logDiscoveryInfo("getting unscheduled DiscoveryIds " + query);
    Map<String, String> discIDVsScheduleTimeMap = new HashMap<>();
    ResultSet rs = null;
    try {
      rs = AMConnectionPool.executeQueryStmt(query);
      while (rs.next()) {
        discIDVsScheduleTimeMap.put(rs.getString("DISCOVERYID"), rs.getString("DISCOVERYDETAILS"));
      }
      AMLog.logDiscoveryInfo("UnScheduled Discovery:: DiscoveryIds ::" + discIDVsScheduleTimeMap);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSet(rs);
    }

    return discIDVsScheduleTimeMap;
  }


  /**
   * For each record it recomputes the next schedule time through DiscoveryUtil, stores it in the
   * schedule JSON as scheduledTime, then saves both the details and the time.
   */
  public void updateScheduleTimeForUnscheduledDiscIds(Map<String, String> discIDVsScheduleTimeMap) {
    String discoveryID = "";
    String discoveryDetails = "";
    AMLog.logDiscoveryInfo("discIDVsScheduleTimeMap::" + discIDVsScheduleTimeMap);
    for (Map.Entry<String, String> entry : discIDVsScheduleTimeMap.entrySet()) {
      discoveryID = entry.getKey();
      discoveryDetails = entry.getValue();
      try {
        JSONObject discoveryDetailsJson = new JSONObject(discoveryDetails);
        JSONObject scheduleDetailsJSON = discoveryDetailsJson.getJSONObject("scheduleDetails");
        // The ID is added to the schedule JSON before scheduleTimeGeneration receives it.
        scheduleDetailsJSON.put("discoveryID", discoveryID);
        AMLog.logDiscoveryInfo("Update scheduleTime for discoveryId:" + discoveryID);
        long nextScheduleTime = this.discUtil.scheduleTimeGeneration(scheduleDetailsJSON);
        scheduleDetailsJSON.put("scheduledTime", nextScheduleTime);
        // A non-numeric ID throws here, and the catch skips that record before either update is
        // saved.
        this.discUtil.updateScheduleDetails(Long.parseLong(discoveryID), scheduleDetailsJSON);
        this.discUtil.updateScheduleDiscoveryTime(Long.parseLong(discoveryID), nextScheduleTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
