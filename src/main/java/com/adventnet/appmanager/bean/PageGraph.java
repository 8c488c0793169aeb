/*
 * Builds a JFreeChart time-series dataset of one resource's host paging figures over the last six
 * hours, and reads the newest paging sample for a summary view. The id set through setResourceId
 * drives every query. produceDataset passes each row and column to
 * HostResourceGraph.updateTimeSeries, then hands the collection to updateSubSeriesDataset.
 * getLastPagePolledData first calls getMaxCollectionTime to find the newest collection time, and
 * the two share the rs field. Agent resources get only pages input and output; other resources
 * also get reads, writes and total pages.
 */
package com.adventnet.appmanager.bean;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class PageGraph implements DatasetProducer, Serializable {

    /**
     * Must hold a numeric id before a query runs; with the initial text, Long.parseLong in the
     * lookup methods throws, and they catch and log it.
     */
    private String resourceId = "default";
    private AMConnectionPool pool;
    private ResultSet rs;
    /**
     * Last value read by getMaxCollectionTime, kept between calls, so a failed lookup returns the
     * previous result, or 0 before any success.
     */
    private long maxcollectiontime=0;

    @Override
    public Object produceDataset(Map params) throws DatasetProduceException {

        // Window start: 21,600,000 ms is 6 hours, so a call at 12:00 reads rows collected from
        // 06:00 on.
        long startTime = System.currentTimeMillis() - 21600000;
        TimeSeriesCollection col = new TimeSeriesCollection();
        Map<String, String>entityMap = new HashMap<>();
        // One counter per charted column, started at zero below; overallSize adds up every
        // updateTimeSeries call that returns true.
        Map<String, Integer> separateSize = new HashMap<>();
        Map<String,TimeSeries> timeSeriesMap = new HashMap<String, TimeSeries>();
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        int overallSize = 0;

        entityMap.put("PAGESINPUT", FormatUtil.getString("am.webclient.server.page.usage.pages.input"));
        entityMap.put("PAGESOUTPUT", FormatUtil.getString("am.webclient.server.page.usage.pages.output"));
        // Agents report only pages in and out, so the other three columns get no series and no
        // counter.
        if (!DBUtil.isAgent(resourceId)) {
            entityMap.put("PAGEREADS", FormatUtil.getString("am.webclient.server.page.usage.page.reads"));
            entityMap.put("PAGEWRITES", FormatUtil.getString("am.webclient.server.page.usage.page.writes"));
            entityMap.put("PAGES", FormatUtil.getString("am.webclient.server.page.usage.pages"));
        }
        entityMap.forEach((key, value) -> separateSize.put(key, 0));

        String query = "SELECT PAGESINPUT ,PAGESOUTPUT, COLLECTIONTIME ,PAGEREADS ,PAGEWRITES ,PAGES FROM AM_HostPgMemDataCollected WHERE RESOURCEID=? AND COLLECTIONTIME>=?";
        try {
            psQuery = AMConnectionPool.getPreparedStatement(query);
            psQuery.setLong(1, AMSecurityUtil.parseLong(resourceId));
            psQuery.setLong(2, startTime);
            rs = AMConnectionPool.executeQuery(psQuery);
            // Every row is offered to each chosen column; columns left out of entityMap are still
            // selected but never charted.
            while (rs.next()) {
                long time = rs.getLong("COLLECTIONTIME");
                Date date = new Date(time);
                for (String column: entityMap.keySet()) {
                    if (HostResourceGraph.updateTimeSeries(rs, date, column, entityMap, separateSize, timeSeriesMap)) {
                        overallSize++;
                    }
                }
            }
            // Series reach the collection only after all rows are read, so an error mid-loop
            // leaves it empty while overallSize keeps its count so far.
            timeSeriesMap.values().forEach(ts -> col.addSeries(ts));
        } catch (Exception e) {
            AMLog.fatal("HostResource | PageGraph : Error in fetching data for produceDataset in PageGraph bean.", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }
        // Runs after a failure too, so callers get the result of updateSubSeriesDataset rather
        // than the caught exception.
        return HostResourceGraph.updateSubSeriesDataset(true, overallSize, col);
    }

    /**
     * Reports every dataset as expired, so a caller that honours this flag rebuilds it each time.
     */
    public boolean hasExpired(Map params, Date since) {
        return true;
    }

    public String getProducerId() {
        return "PageGraph";
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resource) {
        this.resourceId = resource;
    }

    /**
     * Stores the newest COLLECTIONTIME in maxcollectiontime; with no rows, MAX yields SQL NULL,
     * which getLong turns into 0.
     */
    public long getMaxCollectionTime() {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) FROM AM_HostPgMemDataCollected WHERE RESOURCEID=?");
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                maxcollectiontime = rs.getLong(1);
            }
        } catch (Exception e) {
            AMLog.fatal("HostResource | PageGraph : Problem in getting the max(COLLECTIONTIME) from AM_HostPgMemDataCollected table in getmaxcollectiontime() in PageGraph bean." + "ResID = " + resourceId, e);
            e.printStackTrace();
        } finally {
             // Closes the shared rs field; getLastPagePolledData calls this before it assigns rs,
             // so its own result set is not affected.
             AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return maxcollectiontime;
    }

    /**
     * Maps resource keys to the newest sample's values in insertion order, with reads, writes and
     * pages ahead of input and output for non-agents. If several rows share the newest time, the
     * last one wins; on error the map keeps what was put before it.
     */
    public LinkedHashMap getLastPagePolledData() {
        PreparedStatement ps = null;
        LinkedHashMap lastpolleddata = new LinkedHashMap();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT PAGESINPUT, PAGESOUTPUT, PAGEREADS, PAGEWRITES, PAGES FROM AM_HostPgMemDataCollected WHERE RESOURCEID=? AND COLLECTIONTIME=?");
            ps.setLong(1, Long.parseLong(resourceId));
            ps.setLong(2, getMaxCollectionTime());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                if (!(DBUtil.isAgent(resourceId))) {
                    lastpolleddata.put("am.webclient.server.page.usage.page.reads", rs.getString(3));
                    lastpolleddata.put("am.webclient.server.page.usage.page.writes", rs.getString(4));
                    lastpolleddata.put("am.webclient.server.page.usage.pages", rs.getString(5));
                }
                // Pages input goes in as a Long and the other values as Strings, so readers cannot
                // cast every value the same way.
                lastpolleddata.put("am.webclient.server.page.usage.pages.input", rs.getLong(1));
                lastpolleddata.put("am.webclient.server.page.usage.pages.output", rs.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("HostResource | PageGraph : Error in Fetching the getLastPagePolledData for Paging in PageGraph bean." + "ResId = " + resourceId, e);
            return lastpolleddata;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return lastpolleddata;
    }
}
