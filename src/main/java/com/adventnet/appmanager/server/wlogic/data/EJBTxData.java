/*
 * Holds one sample of transaction totals for one EJB (rolled back, timed out and committed) and
 * converts it to and from Properties on top of the AMApplnData properties. setProperties removes
 * its own keys before delegating the remainder to the superclass. Keys are the ejbID and the
 * collection time joined by a tab.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class EJBTxData extends AMApplnData {

    /**
     * A fixed id returned by getAvailabilityId. No method shown here changes it, and it is not
     * written to Properties.
     */
    private int availabilityId = 75904;

    /**
     * Defaults to 0, not -1 as in the other EJB data types, and the transaction counters also
     * start at 0.
     */
    private int ejbID;

    private long transactionsRolledBackTotalCount;

    private long transactionsTimedOutTotalCount;

    private long transactionsCommittedTotalCount;


    public String getKey() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    public String getKeyName() {
        return ejbID + "\t" + this.getCollectionTime();
    }

    public int getID() {
        return ejbID;
    }


    public int getAvailabilityId() {
        return availabilityId;
    }


    public Properties getProperties() {
        Properties props = super.getProperties();
        // Every counter is written, even when it was never set and is still 0.
        props.setProperty("TransactionsRolledBackTotalCount", String.valueOf(transactionsRolledBackTotalCount));
        props.setProperty("TransactionsTimedOutTotalCount", String.valueOf(transactionsTimedOutTotalCount));
        props.setProperty("TransactionsCommittedTotalCount", String.valueOf(transactionsCommittedTotalCount));
        props.setProperty("ejbID", String.valueOf(ejbID));

        return props;
    }

    public void setProperties(Properties props) {
        String temp = null;

        // A malformed number throws before super.setProperties, leaving the superclass unchanged.
        if ((temp = (String) props.remove("TransactionsRolledBackTotalCount")) != null) {
            transactionsRolledBackTotalCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("TransactionsTimedOutTotalCount")) != null) {
            transactionsTimedOutTotalCount = Long.parseLong(temp);
        }
        if ((temp = (String) props.remove("TransactionsCommittedTotalCount")) != null) {
            transactionsCommittedTotalCount = Long.parseLong(temp);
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
