/*
 * Holds the data-collection settings for one monitored resource: its host, resource ID, a started
 * flag, a mapping from category names to their parameters, and optional threshold properties.
 * setProperties loads these from a flat Properties set, taking the DCSTARTED, RESOURCEID and HOST
 * keys and keeping every other remaining entry as the category mapping. getProperties writes the
 * category entries and the two numeric values back on top of the superclass properties.
 * createCategoryConfigurations turns each category into a ComponentConfig, using the method,
 * invoke type and object name from the ApplicationConfig registered for this resource's type, and
 * getComponentConfigs returns that table.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMAdvancedResourceConfig extends CollectData {

    /**
     * Maps category name to parameter value; setProperties replaces it with the caller's own
     * Properties object rather than a copy.
     */
    private Properties categoryParamMapping = null;
    private Properties thresholdMapping = null;
    /**
     * Maps category name to ComponentConfig and is filled only by createCategoryConfigurations.
     */
    private Hashtable categoryConfiguration = null;
    private String objectName = null;
    private int dcStarted;
    private int resourceID;

    public AMAdvancedResourceConfig() {

        categoryParamMapping = new Properties();
        categoryConfiguration = new Hashtable();
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String name) {
        objectName = name;
    }

    public void setDcStarted(int started) {
        dcStarted = started;
    }

    public int getDcStarted() {
        return dcStarted;
    }

    public void setResourceID(int id) {
        resourceID = id;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setThresholdProps(Properties props) {
        thresholdMapping = props;
    }

    public Properties getThresholdProps(){
        return thresholdMapping;
    }

    public String getParamsForCategoryName(String name) {

        return categoryParamMapping.getProperty(name);
    }


    public void setParamsForCategoryName(String category,String params) {

       categoryParamMapping.setProperty(category,params);

    }

    private String hostname = "";

    public void setHostName (String hostName) {
        hostname = hostName;
    }

    public String getHostName () {
        return hostname;
    }

    public void createCategoryConfigurations() {
        Enumeration enumer = categoryParamMapping.keys();

        while (enumer.hasMoreElements()) {
            String name = (String)enumer.nextElement();
            Properties params = (Properties)categoryParamMapping.get(name);
            ComponentConfig obj = new ComponentConfig();
            obj.setComponentName(name);

            obj.setMBeanParams(params);
            String applicationName = this.getResourceType();
            ApplicationConfig appConfig = AMDataCollectionHandler.getInstance().getApplicationConfig(applicationName);
            // With no ApplicationConfig registered for the resource type, the method returns
            // before storing this category or any later one.
            if(appConfig==null){
                return;
            }
            String methodName = appConfig.getMethodNameForCategory(name);
            obj.setMethodName(methodName);
            String invokeType = appConfig.getInvokeTypeForCategory(name);
            obj.setInvokeType(invokeType);
            String agentObjectName = appConfig.getObjectNameForCategory(name);
            obj.setObjectName(agentObjectName);
            categoryConfiguration.put(name,obj);
        }
    }

    private final ArrayList getParamsInArrayList( String params) {
        // StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and an empty string yields
        // an empty list, while a null argument throws in the constructor.
        StringTokenizer st = new StringTokenizer(params,",");
        ArrayList resultParams = new ArrayList();
        while (st.hasMoreTokens()){
            resultParams.add(st.nextToken());
        }
        return resultParams;

    }

    private final ArrayList parseCategoryInfo( String params) {
        // Splits the same way as the comma version, but on tabs, the separator getKey also uses.
        StringTokenizer st = new StringTokenizer(params,"\t");
        ArrayList resultParams = new ArrayList();
        while (st.hasMoreTokens()){
            resultParams.add(st.nextToken());
        }
        return resultParams;

    }

    @Override
    public Properties getProperties() {

        Properties props = super.getProperties();

        props.putAll(categoryParamMapping);

        // Both values are stored as decimal strings, so resource ID 42 becomes "42", which
        // setProperties parses back with Integer.parseInt.
        props.setProperty("DCSTARTED",""+dcStarted);
        props.setProperty("RESOURCEID",""+resourceID);
        // the categoryConfiguration hashtable is not set as a property here

        return props;
    }

    @Override
    public void setProperties(Properties props) {
        super.setProperties(props);

        String s = null;
        // remove takes the key out of the caller's map so it is not kept among the category
        // entries, and a non-numeric value throws NumberFormatException before the later keys are
        // read.
        if ((s = (String) props.remove("DCSTARTED")) != null) {
                      dcStarted = Integer.parseInt(s);
        }

        if ((s = (String) props.remove("RESOURCEID")) != null) {
                      resourceID = Integer.parseInt(s);
        }
        if ((s = (String) props.remove("HOST")) != null) {
         setHostName(s);
        }
        // Every entry not removed above, including keys the superclass may have read, becomes the
        // category mapping.
        categoryParamMapping = props;


    }

    @Override
    public String getKey(){
       // Joins the resource and component names with a tab, so "db1" and "JVM" give "db1\tJVM".
       return getResourceName()+"\t"+getComponentName();
    }

    public Hashtable getComponentConfigs() {

        return categoryConfiguration;
    }

}
