package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The data collection settings of one application type (an APPLICATION element of
 * conf/AMDataCollection.xml): how its MBean server is looked up and, for each category, the
 * agent MBean, invoke type and method that collect it.
 */
public class ApplicationConfig {

    private String applicationName = null;
    private MBeanServerLookUp lookUpObject = null;
    // category name -> Properties with OBJECTNAME, INVOKETYPE and METHODNAME
    private Hashtable categories = new Hashtable();

    public ApplicationConfig(String name) {
        applicationName = name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Null until setLookUpObject is called. AMDataCollector calls getThinJarLocation on it.
     */
    public MBeanServerLookUp getLookUpObject() {
        return lookUpObject;
    }

    public void setLookUpObject(MBeanServerLookUp lookUp) {
        lookUpObject = lookUp;
    }

    /**
     * A later category with the same name replaces the earlier one.
     */
    public void setCategory(String name, Properties props) {
        categories.put(name, props);
    }

    private String getCategoryValue(String category, String key) {
        Properties props = (Properties) categories.get(category);
        // An unknown category, or a key the category lacks, gives null.
        return props == null ? null : props.getProperty(key);
    }

    public String getMethodNameForCategory(String category) {
        return getCategoryValue(category, "METHODNAME");
    }

    public String getInvokeTypeForCategory(String category) {
        return getCategoryValue(category, "INVOKETYPE");
    }

    public String getObjectNameForCategory(String category) {
        return getCategoryValue(category, "OBJECTNAME");
    }
}
