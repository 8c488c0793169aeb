/*
 * Caches one JFreeChart minute-resolution TimeSeries per column name. getTimeSeriesObject creates
 * a series labelled with the given display name on the first request for a column and returns that
 * same instance afterwards, so display names passed on later calls for that column have no effect.
 */
package com.adventnet.appmanager.server.confmonitor;

import java.util.HashMap;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

class GetTimeSeriesClass {   
    public HashMap<String,TimeSeries> timeSeriesObjectMap = null;
    String resourceType = null;

    GetTimeSeriesClass(String resourceType) 
    {
        this.resourceType = resourceType;
        timeSeriesObjectMap = new HashMap<String,TimeSeries>();
    }

    public TimeSeries getTimeSeriesObject(String colName, String displayName) {
        if(timeSeriesObjectMap.get(colName) == null) {
            TimeSeries timeseries = null;           
            timeseries = new TimeSeries(displayName,Minute.class);
            timeSeriesObjectMap.put(colName,timeseries);
        }         
        return timeSeriesObjectMap.get(colName);
    }
    
    public HashMap gettimeSeriesObjectMap(){
        return timeSeriesObjectMap;
    }
}
