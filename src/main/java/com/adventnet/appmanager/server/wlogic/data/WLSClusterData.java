/*
 * Holds one sample of cluster messaging counters (fragments dropped, received and sent, multicast
 * messages lost and resend requests) for a cluster identified by id and an optional name. It
 * converts them to and from Properties on top of the AMApplnData properties. setProperties removes
 * each recognised key before passing the rest to the superclass. Keys join the id and the
 * collection time with a tab, for example "2\t900".
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSClusterData extends AMApplnData {

    /**
     * Uses the property key "id", not "ejbID" as in the EJB data types.
     */
    private int id = -1;

    /**
     * Optional; written to Properties only when it is non-null.
     */
    private String name = null;

    /**
     * All counters are int, start at -1 and are written out as -1 until set.
     */
    private int foreignFragmentsDroppedCount = -1;

    private int fragmentsReceivedCount = -1;

    private int fragmentsSentCount = -1;

    private int multicastMessagesLostCount = -1;

    private int resendRequestsCount = -1;

    public String getKey() {
        return id + "\t" + this.getCollectionTime();
    }

    public String getKeyName() {
        return id + "\t" + this.getCollectionTime();
    }

    public int getID() {
        return id;
    }

    @Override
    public int getAvailabilityId() {
        // Always 0 for this type.
        return 0;
    }


    public Properties getProperties() {
        Properties props = super.getProperties();
        props.setProperty("ForeignFragmentsDroppedCount", String.valueOf(foreignFragmentsDroppedCount));
        props.setProperty("FragmentsReceivedCount", String.valueOf(fragmentsReceivedCount));
        props.setProperty("FragmentsSentCount", String.valueOf(fragmentsSentCount));
        props.setProperty("MulticastMessagesLostCount", String.valueOf(multicastMessagesLostCount));
        props.setProperty("ResendRequestsCount", String.valueOf(resendRequestsCount));
        // Skipped when null, because Properties cannot hold a null value.
        if (name != null) {
            props.setProperty("name", name);
        }
        props.setProperty("id", String.valueOf(id));

        return props;
    }

    public void setProperties(Properties props) {
        String temp = null;

        // Counters parse with Integer.parseInt, so a value above the int range throws
        // NumberFormatException before the superclass sees the rest.
        if ((temp = (String) props.remove("ForeignFragmentsDroppedCount")) != null) {
            foreignFragmentsDroppedCount = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("FragmentsReceivedCount")) != null) {
            fragmentsReceivedCount = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("FragmentsSentCount")) != null) {
            fragmentsSentCount = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("MulticastMessagesLostCount")) != null) {
            multicastMessagesLostCount = Integer.parseInt(temp);
        }
        if ((temp = (String) props.remove("ResendRequestsCount")) != null) {
            resendRequestsCount = Integer.parseInt(temp);
        }
        // Any string is accepted as the name, including an empty one.
        if ((temp = (String) props.remove("name")) != null) {
            name = temp;
        }
        if ((temp = (String) props.remove("id")) != null) {
            id = Integer.parseInt(temp);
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
