/*
 * Holds one sample of bean-pool counters for one EJB and converts it to and from Properties on top
 * of the AMApplnData properties. setProperties removes each key it recognises before passing the
 * rest to the superclass. Keys are the ejbID and the collection time joined by a tab, for example
 * "3\t500".
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class EJBPoolData extends AMApplnData {

    public String getKey() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    public String getKeyName() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    /**
     * -1 until set, as are the two bean counts; the timeout and waiter totals default to 0
     * instead.
     */
    private int ejbID = -1;

    private int beans_in_use_count = -1;

    private int idle_beans_count = -1;

    private long timeoutTotalCount;

    private long waiterTotalCount;

    public int getID() {
        return ejbID;
    }

    @Override
    public int getAvailabilityId() {
        // Always 0 for this type.
        return 0;
    }


    public Properties getProperties() {
        Properties props = super.getProperties();

        // All five values are written unconditionally, including any -1 defaults, with no
        // clamping.
        props.setProperty("TimeoutTotalCount", String.valueOf(timeoutTotalCount));
        props.setProperty("WaiterTotalCount", String.valueOf(waiterTotalCount));
        props.setProperty("BeansInUseCount", String.valueOf(beans_in_use_count));
        props.setProperty("IdleBeansCount", String.valueOf(idle_beans_count));
        props.setProperty("ejbID", String.valueOf(ejbID));
        return props;
    }

    public void setProperties(Properties props) {
        String temp = null;

        // Removing each key keeps it out of the superclass's properties. The bean counts use
        // Integer.parseInt, so values outside int range throw NumberFormatException.
        if ((temp = (String) props.remove("WaiterTotalCount")) != null) {
            waiterTotalCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("TimeoutTotalCount")) != null) {
            timeoutTotalCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("BeansInUseCount")) != null) {
            beans_in_use_count = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("IdleBeansCount")) != null) {
            idle_beans_count = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("ejbID")) != null) {
            ejbID = Integer.parseInt(temp);
        }
        super.setProperties(props);
    }

    /**
     * Returns null; no attribute map is provided.
     */
    public Map getAttributeValueMap() {
        return null;
    }

    /**
     * Intentionally empty; nothing is bound.
     */
    public void setPreparedStatement(PreparedStatement ps) {
    }
}
