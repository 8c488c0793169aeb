/*
 * Records the usage of one named memory pool before and after GC for an id; setProperties divides
 * the raw usage values twice by 1024. Values come in through setProperties and go out through
 * getProperties and the five-parameter insert. Records are keyed by id and the inherited
 * collection time, and no attribute map is produced.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSGCImpact extends AMApplnData {

    private int    id                   = -1;
    private String memPoolName          = "";
    /**
     * -1 marks a usage that was never parsed.
     */
    private long   usageBeforeGC        = -1;
    private long   usageAfterGC         = -1;
    private String insertStatement      = "INSERT INTO AM_WLS_GCImpactData VALUES (?, ?, ?, ?, ?)";    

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
        
        props.setProperty("id",             String.valueOf(id));
        // memPoolName starts empty and is only replaced by non-null text, so it never hands
        // setProperty a null.
        props.setProperty("MemPoolName",    memPoolName);
        props.setProperty("UsageBeforeGC",  String.valueOf(usageBeforeGC));
        props.setProperty("UsageAfterGC",   String.valueOf(usageAfterGC));

        return props;
    }

    public void setProperties(Properties props)
    {
        String temp = null;

        if ((temp = (String)props.remove("id")) != null)
            id = Integer.parseInt(temp);
        if ((temp = valueOrNull(props.remove("MemPoolName"))) != null)
            memPoolName = temp;
        if ((temp = valueOrNull(props.remove("UsageBeforeGC"))) != null)
        {
            // A value that does not parse is ignored, leaving the field at its previous value (-1
            // at first) instead of aborting the keys that follow.
            try
            {
                usageBeforeGC = Long.parseLong(temp);
                // Integer division twice by 1024: 5242880 becomes 5, and anything below 1048576
                // becomes 0.
                usageBeforeGC = usageBeforeGC/1024/1024;
            }
            catch (Exception e)
            {
            }
        }
        if ((temp = valueOrNull(props.remove("UsageAfterGC"))) != null)
        {
            try
            {
                usageAfterGC = Long.parseLong(temp);
                usageAfterGC = usageAfterGC/1024/1024;
            }
            catch (Exception e)
            {
            }
        }
        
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
                // Positions 1 to 5 match the placeholders of insertStatement, with collection time
                // last.
                statement.setInt(1, id);
                statement.setString(2, memPoolName);
                statement.setLong(3, usageBeforeGC);
                statement.setLong(4, usageAfterGC);
                statement.setLong(5, getCollectionTime());
            }
        }
        catch (Exception exception)
        {
        	exception.printStackTrace();
        }
    }

    public Map getAttributeValueMap()
    {
        // Returns null rather than an empty map, so callers get no attributes for this record.
        return null;
    }

    public String getInsertStatement()
    {
        return insertStatement;
    }
    
    public int getAvailabilityId()
    {
        return 0;
    }
}
