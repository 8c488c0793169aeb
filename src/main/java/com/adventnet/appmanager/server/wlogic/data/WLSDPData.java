/*
 * Holds one sampled deployment record and moves it between three forms. The record has an id,
 * name, type, ordering and timeout values, path, health state, targets and partition name.
 * getProperties and setProperties convert it to and from a Properties bag, setPreparedStatement
 * binds it to the eleven parameters of the insert statement, and getAttributeValueMap carries only
 * the health state. A sample is keyed by its id plus the collection time from the superclass, so
 * one id collected at two times gives two keys. setProperties has to run before binding; otherwise
 * the fields still hold their -1 and empty-string defaults.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WLSDPData extends AMApplnData {

    /**
     * Numeric fields start at -1 and text fields at an empty string, so a field whose key never
     * arrived still serialises and binds as a value rather than null.
     */
    private int    id                  = -1;
    private String name                = "";
    private String type                 = "";
    private long   deploymentorder      = -1;
    private long   deploymenttimeout    = -1;
    private long   loadorder            = -1;
    private String path                 = "";    
    private String healthstate          = "";
    private String targets              = "";
    private String partitionname        = "";
    private final String dpAvailability          = "75920";
    private final String healthstateAttribute	= "75926";
    private String insertStatement      = "INSERT INTO AM_WLS_DEPLOYMENTDATA VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";    

    /**
     * Joins id and collection time with a tab; for example, id 7 collected at 1000 gives
     * "7\t1000". getKeyName builds the identical string.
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
        // Starts from the superclass bag and adds this record's fields under the same key names
        // setProperties reads, so the output can be fed back in.
        Properties props = super.getProperties();
        
        props.setProperty("id",                 String.valueOf(id));
        props.setProperty("Name",               String.valueOf(name));
        props.setProperty("Type",               String.valueOf(type));
        props.setProperty("DeploymentOrder",    String.valueOf(deploymentorder));
        props.setProperty("DeploymentTimeout",  String.valueOf(deploymenttimeout));
        props.setProperty("LoadOrder",          String.valueOf(loadorder));
        props.setProperty("Path",               String.valueOf(path));        
        props.setProperty("HealthState",        String.valueOf(healthstate));
        props.setProperty("Targets",            String.valueOf(targets));
        props.setProperty("PartitionName",      String.valueOf(partitionname));

        return props;
    }

    public void setProperties(Properties props)
    {
        String temp = null;

        // Each recognised key is removed as it is read, so the superclass sees only the leftover
        // keys. A non-numeric id or order value throws NumberFormatException out of this method,
        // which leaves earlier fields assigned and skips the superclass call.
        if ((temp = (String)props.remove("id")) != null)
            id = Integer.parseInt(temp);
        if ((temp = (String)props.remove("Name")) != null)
            name = temp;
        if ((temp = (String)props.remove("Type")) != null)
            type = temp;
        if ((temp = (String)props.remove("DeploymentOrder")) != null)
            deploymentorder = Long.parseLong(temp);
        if ((temp = (String)props.remove("DeploymentTimeout")) != null)
            deploymenttimeout = Long.parseLong(temp);
        if ((temp = (String)props.remove("LoadOrder")) != null)
            loadorder = Long.parseLong(temp);
        if ((temp = (String)props.remove("Path")) != null)
            path = temp;        
        if ((temp = (String)props.remove("HealthState")) != null)
            healthstate = temp;                
        if ((temp = (String)props.remove("Targets")) != null)
            targets = temp;
        if ((temp = (String)props.remove("PartitionName")) != null)
            partitionname = temp;
        
        super.setProperties(props);
    }

    public void setPreparedStatement(PreparedStatement statement)
    {
        try
        {
            if (statement != null)
            {
                // Positions must line up with the eleven placeholders of insertStatement: id, then
                // collection time, then the remaining fields in declaration order from name to
                // partition name. Reordering either side shifts every later column.
                statement.setInt(1, id);
                statement.setLong(2, getCollectionTime());
                statement.setString(3, name);
                statement.setString(4, type);
                statement.setLong(5, deploymentorder);
                statement.setLong(6, deploymenttimeout);
                statement.setLong(7, loadorder);
                statement.setString(8, path);
                statement.setString(9, healthstate);
                statement.setString(10, targets);
                statement.setString(11, partitionname);
            }
        }
        catch (Exception exception)
        {
        	// A failed bind is printed, not rethrown, so parameters bound before it stay set and
        	// the caller carries on.
        	exception.printStackTrace();
        }
    }

    public Map getAttributeValueMap()
    {
        Map attributeValueMap = new HashMap();
        // Only the health state is reported here, under its attribute id; the deployment
        // availability id is exposed separately through getAvailabilityId.
        attributeValueMap.put(healthstateAttribute,      				String.valueOf(healthstate));
        
        return attributeValueMap;
    }

    public String getInsertStatement()
    {
        return insertStatement;
    }
    
    public int getAvailabilityId()
    {
        // Parses the constant string on each call, so it yields the same integer every time.
        return Integer.parseInt(dpAvailability);
    }
}
