/*
 * Holds one connection-pool sample for an id: active, waiting, total and leaked connection counts,
 * a pool-state flag and a state text. It converts between these fields and a Properties bag, is
 * keyed by id plus the inherited collection time, and reports a fixed availability id.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSJDBCData extends AMApplnData {

    /**
     * Counts start at -1, so an absent key appears as -1 in getProperties.
     */
    private int    activation_curr_count    = -1;
    private int    waiting_con_curr_count   = -1;
    private int    conn_total_count         = -1;
    private int    poolState                = -1;
    private int    leaked_conn_count        = -1;
    private int    id                       = -1;
    private String state                    = null;
    private int availabilityId = 298; 
 
    /**
     * Tab-joined id and collection time; getKeyName builds the same string.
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
        
        props.setProperty("ActiveConnectionsCurrentCount",      
                String.valueOf(activation_curr_count));
        props.setProperty("WaitingForConnectionCurrentCount",   
                String.valueOf(waiting_con_curr_count));
        props.setProperty("ConnectionsTotalCount",              
                String.valueOf(conn_total_count));
        props.setProperty("PoolState",                          
                String.valueOf(poolState));
        props.setProperty("ConnectionLeakProfileCount",         
                String.valueOf(leaked_conn_count));
        props.setProperty("id",                                 
                String.valueOf(id));
        // state stays null until a "State" key is read. setProperty throws NullPointerException on
        // null, so State is only written once it has been set.
        if (state != null)
            props.setProperty("State",                              
                    state);
        
        return props;
    }

    public void setProperties(Properties props)
    {
        String temp = null;

        // Each key is removed as it is read, so the superclass gets only the rest. A non-numeric
        // count throws NumberFormatException and skips the superclass call.
        if ((temp = (String)props.remove("ActiveConnectionsCurrentCount")) != null)
            activation_curr_count = Integer.parseInt(temp);
        if ((temp = (String)props.remove("WaitingForConnectionCurrentCount")) != null)
            waiting_con_curr_count = Integer.parseInt(temp);
        if ((temp = (String)props.remove("ConnectionsTotalCount")) != null)
            conn_total_count = Integer.parseInt(temp);
        // Only the exact lowercase text "true" maps to 1; "TRUE", "false" or "1" all give 0, and
        // getProperties writes the stored 1 or 0.
        if ((temp = (String)props.remove("PoolState")) != null)
            poolState = "true".equals(temp)?1:0;
        if ((temp = (String)props.remove("ConnectionLeakProfileCount")) != null)
            leaked_conn_count = Integer.parseInt(temp);
        if ((temp = (String)props.remove("id")) != null)
            id = Integer.parseInt(temp);
        if ((temp = (String)props.remove("State")) != null)
            state = temp; 
        
        super.setProperties(props);
    }

    public void setPreparedStatement(PreparedStatement statement)
    {
    }

    public Map getAttributeValueMap()
    {
        return null;
    }
    
	public int getAvailabilityId()
	{		
		// Returns the fixed 298 set in the field initialiser.
		return availabilityId;
	}
}
