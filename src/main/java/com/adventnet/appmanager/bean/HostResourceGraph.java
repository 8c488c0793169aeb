package com.adventnet.appmanager.bean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Shared steps of the server monitor chart beans: one time series per charted column of the rows read, named
 * by the column's display name.
 */
public class HostResourceGraph {

    /**
     * Adds the row's value of column (a negative or null value is no data) at date to the column's series,
     * creating the series on first use, and counts it in separateSize. True when a point was added.
     */
    public static boolean updateTimeSeries(ResultSet rs, Date date, String column, Map<String, String> entityMap,
            Map<String, Integer> separateSize, Map<String, TimeSeries> timeSeriesMap) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull is what tells no data apart from a real 0.
        long value = rs.getLong(column);
        if (rs.wasNull() || value < 0) {
            return false;
        }
        TimeSeries series = timeSeriesMap.get(column);
        if (series == null) {
            // The series name is whatever entityMap holds for the column.
            series = new TimeSeries(entityMap.get(column));
            timeSeriesMap.put(column, series);
        }
        // addOrUpdate replaces a point already at the same millisecond instead of throwing.
        // separateSize still counts that row.
        series.addOrUpdate(new Millisecond(date), value);
        separateSize.merge(column, 1, Integer::sum);
        return true;
    }

    /** The dataset to chart; with checkEmpty, null (no data) when no point was added. */
    public static Object updateSubSeriesDataset(boolean checkEmpty, int overallSize, TimeSeriesCollection col) {
        // Without checkEmpty the collection is returned even when it has no points.
        if (checkEmpty && overallSize == 0) {
            return null;
        }
        return col;
    }
}
