/*
 * Holds one GC sample for an id: collection count, cumulative collection time, last collection
 * start, end and duration, and a thread count. setProperties parses these from a Properties bag
 * and divides the collection time by 1000. setPreparedStatement binds them into the
 * eight-placeholder insert. getAttributeValueMap reports four of them, plus a fixed availability
 * value of "1", under numeric attribute ids. The key is the id and the inherited collection time,
 * separated by a tab.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WLSGCData extends AMApplnData {

    /**
     * Every metric starts at -1, so a key missing from the bag is stored, bound and reported as
     * -1.
     */
    private int    id                       = -1;
    private long   collectionCount          = -1;
    private long   gcCollectionTime         = -1;
    private long   lastCollectionStartTime  = -1;
    private long   lastCollectionEndTime    = -1;
    private long   lastGCDurationTime       = -1;
    private long   totalThreadCount         = -1;

    /**
     * Attribute ids used as keys in getAttributeValueMap; gcAvailability appears only as such a
     * key, since getAvailabilityId returns 0.
     */
    private final String gcAvailability     = "294";
    private final String gcCollectionCountAttribute = "284";
    private final String gcCollectionTimeAttribute  = "285";
    private final String lastGcDurationAttribute    = "286";
    private final String totalThreadCountAttribute  = "287";


    private String insertStatement          = "INSERT INTO AM_WLS_GCData VALUES (?, ?, ?, ?, ?, ?, ?, ?)";       

    /**
     * Id and collection time joined by a tab, for example "3\t1000"; getKeyName is identical.
     */
    public String getKey()              
    {
        return id + "\t" + getCollectionTime();
    }

    public String getKeyName()
    {
        return id + "\t" + getCollectionTime();
    }

    public int getID()
    {
        return id;
    }

    public Properties getProperties()
    {
        Properties props = super.getProperties();
        
        props.setProperty("id",                         String.valueOf(id));
        props.setProperty("CollectionCount",            String.valueOf(collectionCount));
        props.setProperty("GCCollectionTime",           String.valueOf(gcCollectionTime));
        props.setProperty("LastCollectionEndTime",      String.valueOf(lastCollectionEndTime));
        props.setProperty("LastCollectionStartTime",    String.valueOf(lastCollectionStartTime));
        props.setProperty("LastGCDuration",             String.valueOf(lastGCDurationTime));
        props.setProperty("TotalThreadCount",           String.valueOf(totalThreadCount));

        return props;
    }

    public void setProperties(Properties props)
    {
        String temp = null;

        // The id is cast, so a non-String value under that key throws ClassCastException; the
        // other keys go through valueOrNull and accept any object type.
        if ((temp = (String)props.remove("id")) != null)
            id = Integer.parseInt(temp);
        if ((temp = valueOrNull(props.remove("CollectionCount"))) != null)
            collectionCount = Long.parseLong(temp);
        if ((temp = valueOrNull(props.remove("GCCollectionTime"))) != null){
            gcCollectionTime = Long.parseLong(temp);
            // Integer division truncates, so a raw value of 2500 becomes 2 and 999 becomes 0.
            gcCollectionTime=gcCollectionTime/1000;
        }
        if ((temp = valueOrNull(props.remove("LastCollectionEndTime"))) != null)
            lastCollectionEndTime = Long.parseLong(temp);
        if ((temp = valueOrNull(props.remove("LastCollectionStartTime"))) != null)
            lastCollectionStartTime = Long.parseLong(temp);
        if ((temp = valueOrNull(props.remove("LastGCDuration"))) != null)
            lastGCDurationTime = Long.parseLong(temp);
        if ((temp = valueOrNull(props.remove("TotalThreadCount"))) != null)
            totalThreadCount = Long.parseLong(temp);
        
        super.setProperties(props);
    }

    // Missing properties stay null instead of becoming the text "null"
    private static String valueOrNull(Object value)
    {
        return value == null ? null : String.valueOf(value);
    }

    public void setPreparedStatement(PreparedStatement statement)
    {
        try
        {
            if (statement != null)
            {
                // Positions must line up with the eight placeholders of insertStatement. Here
                // collection time is bound last, at position 8, and end time is bound before start
                // time.
                statement.setInt(1, id);
                statement.setLong(2, collectionCount);
                statement.setLong(3, gcCollectionTime);
                statement.setLong(4, lastCollectionEndTime);
                statement.setLong(5, lastCollectionStartTime);
                statement.setLong(6, lastGCDurationTime);
                statement.setLong(7, totalThreadCount);
                statement.setLong(8, getCollectionTime());
            }
        }
        catch (Exception exception)
        {
        	// Bind failures are printed, not rethrown, so parameters bound before the failure stay
        	// set.
        	exception.printStackTrace();
        }
    }

    public Map getAttributeValueMap()
    {
        Map attributeValueMap = new HashMap();
        // Availability is reported as the constant "1" whenever a map is built, whatever the
        // metric values; the start and end times are not included in the map.
        attributeValueMap.put(gcAvailability,                           "1");
        attributeValueMap.put(gcCollectionCountAttribute,               String.valueOf(collectionCount));
        attributeValueMap.put(gcCollectionTimeAttribute,                String.valueOf(gcCollectionTime));
        attributeValueMap.put(lastGcDurationAttribute,                  String.valueOf(lastGCDurationTime));
        attributeValueMap.put(totalThreadCountAttribute,                String.valueOf(totalThreadCount));

        return attributeValueMap;
    }

    public String getInsertStatement()
    {
        return insertStatement;
    }
    
    public int getAvailabilityId()
    {
        // Returns 0; the gcAvailability id reaches callers only through getAttributeValueMap.
        return 0;
    }
}
