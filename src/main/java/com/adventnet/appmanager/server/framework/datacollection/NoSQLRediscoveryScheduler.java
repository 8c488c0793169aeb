/*
 * Starts periodic rediscovery of MongoDB, Cassandra and Redis monitors from server configuration.
 * For each type whose interval setting is present and non-empty, run() creates a Timer that waits
 * one hour and then, at that interval, calls rediscoverNoSQLMonitors with the type name. That
 * method looks up every managed object of the type and schedules a NoSQLRediscovery for each
 * resource ID. Redis also needs the global flag checked on its condition to be absent. Each call
 * of run() starts new timers, so calling it more than once duplicates the work.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

public class NoSQLRediscoveryScheduler implements Runnable {


    @Override
    public void run() {
        try {
            // All four values are one hour in milliseconds (3,600,000). The delay is shared by
            // every timer, and the periods are defaults that stay in force if the configured value
            // cannot be parsed.
            long delay = 1 * 60 * 60 * 1000;
            long timePeriodForMongoDB = 1 * 60 * 60 * 1000;
            long timePeriodForCassandra = 1 * 60 * 60 * 1000;
            long timePeriodForRedis = 1 * 60 * 60 * 1000;

            String redisIntervalForMongoDB = DBUtil.getServerConfigValue("am.mongodb.rediscover.interval");
            AMLog.debug("NoSQLRediscoveryScheduler :: run() :: MongoDB Redisconver Interval - " + redisIntervalForMongoDB);
            // An absent or empty setting starts no timer for this type. A value that fails to
            // parse still starts one, using the one-hour default.
            if (redisIntervalForMongoDB != null && !"".equals(redisIntervalForMongoDB)) {
                try {
                    int redisInt = Integer.parseInt(redisIntervalForMongoDB);
                    // The setting is read as minutes, so "30" gives 30 * 60 * 1000 = 1,800,000 ms.
                    // The trailing L makes the final multiplication long.
                    timePeriodForMongoDB = redisInt * 60 * 1000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: MongoDB Rediscover Interval final - " + timePeriodForMongoDB);
                // Each type gets its own Timer and therefore its own thread, so one type's
                // rediscovery never waits behind another's.
                Timer time = new Timer();
                time.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        rediscoverNoSQLMonitors("MongoDB");
                    }
                }, delay, timePeriodForMongoDB);
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: MongoDB NoSQLRediscoveryScheduler is initialized at - " + System.currentTimeMillis());
            }

            String redisIntervalForCassandra = DBUtil.getServerConfigValue("am.cassandra.rediscover.interval");
            AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Cassandra Redisconver Interval - " + redisIntervalForCassandra);
            if (redisIntervalForCassandra != null && !"".equals(redisIntervalForCassandra)) {
                try {
                    int redisInt = Integer.parseInt(redisIntervalForCassandra);
                    timePeriodForCassandra = redisInt * 60 * 1000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Cassandra Rediscover Interval final - " + timePeriodForCassandra);
                Timer time = new Timer();
                time.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        rediscoverNoSQLMonitors("Cassandra");
                    }
                }, delay, timePeriodForCassandra);
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Cassandra NoSQLRediscoveryScheduler is initialized at - " + System.currentTimeMillis());
            }

            String redisIntervalForRedis = DBUtil.getServerConfigValue("am.redis.rediscover.interval");
            AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Redis Redisconver Interval - " + redisIntervalForRedis);
            // Redis is skipped whenever the global config value "am.nosql.rediscovery" exists,
            // even if a Redis interval is set.
            if (redisIntervalForRedis != null && !"".equals(redisIntervalForRedis) && !DBUtil.hasGlobalConfigValue("am.nosql.rediscovery")) {
                try {
                    int redisInt = Integer.parseInt(redisIntervalForRedis);
                    timePeriodForRedis = redisInt * 60 * 1000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Redis Rediscover Interval final - " + timePeriodForRedis);
                Timer time = new Timer();
                time.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        rediscoverNoSQLMonitors("Redis");
                    }
                }, delay, timePeriodForRedis);
                AMLog.debug("NoSQLRediscoveryScheduler :: run() :: Redis NoSQLRediscoveryScheduler is initialized at - " + System.currentTimeMillis());
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The type string is placed directly into the SQL. The only callers pass the fixed literals
     * "MongoDB", "Cassandra" and "Redis".
     */
    private void rediscoverNoSQLMonitors(String type) {
        ResultSet rs = null;
        try {
            int resID;
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = '"+type+"'";

            AMLog.debug("NoSQLRediscoveryScheduler :: rediscoverNoSQLMonitors() :: Rediscover query is : "+query);
            rs = AMConnectionPool.executeQueryStmt(query);

            // An exception on any row ends this pass for the remaining rows. The next timer tick
            // queries again from the start.
            while (rs.next()) {
                resID = rs.getInt(1);
                NoSQLRediscovery redisc = new NoSQLRediscovery(resID, type);
                redisc.schedule();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The result set is closed here whether the query and loop succeed or fail, including
            // when rs is still null because the query threw.
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
