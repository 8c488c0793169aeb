/*
 * Supports "OraclePDB" monitors on top of OracleMonitoring. The static block loads the OraclePDB
 * collection configuration from an XML under NmsUtil.AIM_ROOT once, when the class loads.
 * initializeDataCollection repeats that setup and also parses a caller-given XML. getData
 * delegates collection to a fresh OracleMonitoring. collectData flags resources in a table shared
 * by all instances.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class OraclePDBMonitoring {

    public static Hashtable collectstaticdata = new Hashtable();
    private Hashtable<String,Properties> lastPolledValues = new Hashtable<String,Properties>();

    static {
        String xmlName = NmsUtil.AIM_ROOT + "conf/application/OraclePDBDataCollection.xml";
        OracleMonitoring.initializeDataCollection(xmlName, "OraclePDB");
    }
    public static void initializeDataCollection(String xmlName) {
        OracleMonitoring.initializeDataCollection(xmlName, "OraclePDB");
        OracleMonitoring.parseAndLoadData(xmlName,"OraclePDB");
    }

    public Map<String, Object> getData(Properties props) {
        AMLog.info("[OraclePDBMonitoring getData] Started collecting data for the instance : " + props.getProperty("instance") + ", host : " + props.getProperty("host")+ ", user : " + props.getProperty("username") + ", port : " + props.getProperty("port"));
        OracleMonitoring oracleMon = new OracleMonitoring();
        // No PDB-specific collection happens here; the data comes from the same OracleMonitoring
        // path as single instances.
        return oracleMon.getData(props);
    }

    public void collectData(String resourcename) {
        // Marks the resource, under its int resource id as getData looks it up, with the string
        // "true" in a static table shared by all instances.
        String resourceid = DBUtil.getResourceIdForResourceName(resourcename);
        // An unknown resource name gives a null id, so nothing is recorded.
        if (resourceid != null) {
            // Integer.valueOf throws NumberFormatException if the stored id is not numeric.
            collectstaticdata.put(Integer.valueOf(resourceid), "true");
        }
    }
}
