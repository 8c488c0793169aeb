/*
 * Holds the port-check settings of one resource: its id, an optional command to send and a search
 * string. It converts them to and from a Properties map, on top of the fields the parent class
 * handles.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;

import java.util.Properties;

public class PortConfig extends ResourceConfig {

    /**
     * -1 means no id has been set. It is still written out as "-1".
     */
    private int resourceID=-1;
    private String command;
    private String search;
    
    @Override
    public int getresourceID() {
        return resourceID;
    }

    @Override
    public void setresourceID(int id) {
        this.resourceID = id;
    }
    
    public String getcommand() {
        return command;
    }

    public void setcommand(String command) {
        this.command = command;
    }

    public String getsearch() {
        return search;
    }

    public void setsearch(String search) {
        this.search = search;
    }
    
    @Override
    public Properties getProperties() {
        // command and search are added only when non-null, but RESOURCEID is always written.
        Properties p = super.getProperties();
        if (command != null) {
            p.put("command", command);
        }
        if (search != null) {
            p.put("search", search);
        }
        p.put("RESOURCEID", String.valueOf(resourceID));
        return p;
    }

    @Override
    public void setProperties(Properties p) {
        // The keys read here are removed from the caller's Properties. A non-numeric RESOURCEID
        // throws NumberFormatException after search and command have already been set.
        super.setProperties(p);
        String s = null;
        if ((s=(String)p.remove("search")) != null) {
            this.search = s;
        }
        if ((s = (String) p.remove("command")) != null) {
            this.command = s;
        }
        if ((s = (String) p.remove("RESOURCEID")) != null) {
            this.resourceID = Integer.parseInt(s);
        }
    }
}
