/*
 * Holds one collected sample of cache counters for one EJB and converts it to and from Properties,
 * layered on the properties of AMApplnData. Numeric fields start at -1 until setProperties
 * supplies a value. setProperties removes each key it recognises before handing the rest to the
 * superclass, so the superclass sees only the remaining keys.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class EJBCacheData extends AMApplnData {

    private int ejbID = -1;

    private long cacheHitCount = -1;

    private long activation_count = -1;

    private long cacheAccessCount = -1;

    private long passivation_count = -1;

    private int cached_beans_current_count = -1;

    public int getID() {
        return ejbID;
    }

    @Override
    public int getAvailabilityId() {
        // Always 0 for this type, whereas EJBTxData returns a fixed nonzero id.
        return 0;
    }


    public Properties getProperties() {
        Properties props = super.getProperties();
        props.setProperty("ActivationCount", String.valueOf(activation_count));
        props.setProperty("CacheAccessCount", String.valueOf(cacheAccessCount));
        props.setProperty("CacheHitCount", String.valueOf(cacheHitCount));
        // A negative current count is clamped to 0 and stored back in the field, so after the
        // first call the field no longer holds -1. The other counters are written as-is, including
        // -1.
        if (cached_beans_current_count < 0) {
            cached_beans_current_count = 0;
        }
        props.setProperty("CachedBeansCurrentCount", String.valueOf(cached_beans_current_count));
        props.setProperty("PassivationCount", String.valueOf(passivation_count));
        props.setProperty("ejbID", String.valueOf(ejbID));
        return props;
    }

    public void setProperties(Properties props) {
        String temp = null;

        // Each key is consumed with remove. A non-numeric value throws NumberFormatException
        // before super.setProperties runs.
        if ((temp = (String) props.remove("ActivationCount")) != null) {
            activation_count = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("CacheAccessCount")) != null) {
            cacheAccessCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("CacheHitCount")) != null) {
            cacheHitCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("CachedBeansCurrentCount")) != null) {
            cached_beans_current_count = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("PassivationCount")) != null) {
            passivation_count = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("ejbID")) != null) {
            ejbID = Integer.parseInt(temp);
        }
        super.setProperties(props);
    }

    /**
     * The ejbID and the collection time joined by a tab; for example, id 7 and time 1000 give
     * "7\t1000". getKeyName returns the same string.
     */
    public String getKey() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    public String getKeyName() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    /**
     * Returns null, so callers get no attribute map from this type.
     */
    public Map getAttributeValueMap() {
        return null;
    }

    /**
     * Intentionally empty; this type binds nothing to the statement.
     */
    public void setPreparedStatement(PreparedStatement ps) {
    }

}
