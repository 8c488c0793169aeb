package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Properties;

/**
 * CollectData of a Tomcat server: besides the CollectData row, the TomcatCollectData row with the
 * monitor's resource id, the manager user and password and the server version
 * (RelationalTomcatCollectData stores it).
 */
public class TomcatCollectData extends CollectData {

    /**
     * Stays -1 until a RESOURCEID property is read; getProperties still writes it, as "-1".
     */
    private int resourceID = -1;
    private String userName = null;
    private String password = null;
    private String version = null;

    public int getresourceID() {
        return resourceID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public Properties getProperties() {
        Properties p = super.getProperties();
        p.setProperty("RESOURCEID", String.valueOf(resourceID));
        // Properties takes no null values: unset fields are left out.
        if (userName != null) {
            p.setProperty("userName", userName);
        }
        if (password != null) {
            p.setProperty("password", password);
        }
        if (version != null) {
            p.setProperty("VERSION", version);
        }
        return p;
    }

    /**
     * Reads the Tomcat fields, then hands the rest to CollectData (other keys become user
     * properties there).
     */
    @Override
    public void setProperties(Properties p) {
        // A null p leaves both these fields and the CollectData fields as they are.
        if (p == null) {
            return;
        }
        String s = null;
        // The keys are removed from the caller's p, so super.setProperties does not also keep them
        // as user properties.
        if ((s = (String) p.remove("RESOURCEID")) != null) {
            // Surrounding spaces are trimmed. A non-integer throws NumberFormatException before
            // CollectData reads anything.
            resourceID = Integer.parseInt(s.trim());
        }
        if ((s = (String) p.remove("userName")) != null) {
            userName = s;
        }
        if ((s = (String) p.remove("password")) != null) {
            password = s;
        }
        if ((s = (String) p.remove("VERSION")) != null) {
            version = s;
        }
        super.setProperties(p);
    }
}
