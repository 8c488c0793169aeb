package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Properties;

/**
 * CollectData of a monitor that logs in to its target (database servers, SAP, .NET, Apache, ...):
 * the AM_RESOURCECONFIG row (RESOURCEID, USERNAME, PASSWORD, DATABASENAME, ERRORMSG, DCSTARTED)
 * besides the CollectData row. RelationalResourceConfig stores it.
 */
public class ResourceConfig extends CollectData {

    /**
     * Stays -1 until set, so getProperties writes RESOURCEID as "-1" for a config that has no
     * resource id.
     */
    private int resourceID = -1;
    private String userName = null;
    private String password = null;
    private String databaseName = null;
    private String errorMsg = null;
    private String hostName = null;
    /**
     * Defaults to 0 and is written as "0" unless set.
     */
    private int dcStarted;

    public ResourceConfig() {
    }

    public int getresourceID() {
        return resourceID;
    }

    public void setresourceID(int id) {
        resourceID = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pwd) {
        password = pwd;
    }

    /**
     * The password as stored in the PASSWORD column; null when no password is set.
     */
    public byte[] getPasswordasBytes() {
        // getBytes uses the platform default charset, so the bytes of a non-ASCII password depend
        // on the JVM's encoding.
        return password == null ? null : password.getBytes();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String name) {
        databaseName = name;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String host) {
        hostName = host;
    }

    public int getDcStarted() {
        return dcStarted;
    }

    public void setDcStarted(int started) {
        dcStarted = started;
    }

    @Override
    public Properties getProperties() {
        Properties props = super.getProperties();
        // The decimal text written here is what setProperties reads back with Integer.parseInt.
        props.setProperty("RESOURCEID", "" + resourceID);
        props.setProperty("DCSTARTED", "" + dcStarted);
        // Properties, a Hashtable, takes no null values: unset fields are left out.
        if (userName != null) {
            props.setProperty("USERNAME", userName);
        }
        if (password != null) {
            props.setProperty("PASSWORD", password);
        }
        if (databaseName != null) {
            props.setProperty("DATABASENAME", databaseName);
        }
        if (errorMsg != null) {
            props.setProperty("ERRORMSG", errorMsg);
        }
        if (hostName != null) {
            // The key is HOST, not HOSTNAME; setProperties reads the same key.
            props.setProperty("HOST", hostName);
        }
        return props;
    }

    @Override
    public void setProperties(Properties props) {
        super.setProperties(props);
        String s = null;
        // The keys are read, not removed: PortConfig reads RESOURCEID again after this call. A
        // missing key keeps the current value.
        if ((s = props.getProperty("RESOURCEID")) != null) {
            // A non-numeric RESOURCEID throws NumberFormatException before any field of this class
            // is set, though super.setProperties has already run.
            resourceID = Integer.parseInt(s);
        }
        if ((s = props.getProperty("USERNAME")) != null) {
            userName = s;
        }
        if ((s = props.getProperty("PASSWORD")) != null) {
            password = s;
        }
        if ((s = props.getProperty("DATABASENAME")) != null) {
            databaseName = s;
        }
        if ((s = props.getProperty("ERRORMSG")) != null) {
            errorMsg = s;
        }
        if ((s = props.getProperty("HOST")) != null) {
            hostName = s;
        }
        if ((s = props.getProperty("DCSTARTED")) != null) {
            // A non-numeric DCSTARTED throws only after all the other fields have been set.
            dcStarted = Integer.parseInt(s);
        }
    }
}
