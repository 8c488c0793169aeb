package com.adventnet.nms.commonbe;

import java.io.Serializable;
import java.util.Properties;

/**
 * Container to hold the BEServer properties
 */
public class BEServerContext implements Serializable
{
    private Properties beProperties;

    public BEServerContext()
    {
        beProperties = new Properties();
    }
    /**
     * sets the desired property
     * @param - the property that has to be set
     * @param - the value of the property
     */
    void setProperty(String propName, String propValue)
    {
        // Null names or values are skipped without notice, because Properties rejects nulls with
        // NullPointerException.
        if((propName != null) && (propValue != null))
        {
            beProperties.setProperty(propName, propValue);
        }
    }
    /**
     * Gets the property
     * @param - string
     */
    public String getProperty(String propName)
    {
        return beProperties.getProperty(propName);
    }
    /**
     * Gets the property set
     * @return - Properties - the set of properties
     */
    public Properties getProperties()
    {
        // This returns the backing Properties itself, so changes a caller makes are seen by this
        // context.
        return beProperties;
    }
    
}
