/*
 * Collects Apache Spark master metrics through an external data collector and, for each monitored
 * master, creates child monitors for its worker nodes. callMain runs the collection, localizes the
 * HTTP error placeholder, and uses the shared static list resourcesDontNeedDiscovery to decide
 * whether addWorkerNodes should run. addWorkerNodes reuses the collector instance that callMain
 * just created, filters out workers already monitored and creates the rest through CreateNewMo
 * with an audit entry each. CheckAuthentication validates the port and delegates the connection
 * test to the collector, localizing its error key, while discover does a port check and fills
 * default form values.
 */
package com.adventnet.appmanager.server.framework.spark;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.apachespark.datacollection.ApacheSparkMasterEUMDatacollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/*
 * Collects data from an Apache Spark master and discovers its worker nodes
 */

public class ApacheSparkMasterDatacollector implements CustomDCInf, DiscoveryInterface {
    /**
     * Replaced with a new instance in callMain and in CheckAuthentication; addWorkerNodes relies
     * on the one set by the callMain that invokes it.
     */
    ApacheSparkMasterEUMDatacollector sparkEUMDC = null;
    /**
     * Static, so shared by every instance: holds the resource ids for which worker discovery has
     * already run while their results contain script_availability=0.
     */
    public static List<String> resourcesDontNeedDiscovery = new ArrayList<String>();

    @Override
    public String callMain(Properties props) {
        sparkEUMDC = new ApacheSparkMasterEUMDatacollector();
        ProxyUtil.setProxyDetails(props);
        HashMap hm = sparkEUMDC.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        // When the collector reports a response code, the untranslated message key in the result
        // text is replaced by its localized form with that code filled in.
        if(hm.containsKey("responsecode")) {
            tableData = tableData.replaceAll("am.webclient.apache.spark.common.http.errormsg", FormatUtil.getString("am.webclient.apache.spark.common.http.errormsg",new String[]{String.valueOf(hm.get("responsecode"))}));
        }
        String resId = props.getProperty("resourceid");
        // A result without script_availability=0 removes the id, so discovery can run again the
        // next time such a result appears. A result with it runs discovery once and records the
        // id, so later polls skip it. Workers are added only when DiscoverAllNodes is Yes, but the
        // id is recorded either way.
        if(tableData != null && tableData.indexOf("script_availability=0") == -1){
            resourcesDontNeedDiscovery.remove(resId);
        }
        else if (!resourcesDontNeedDiscovery.contains(resId)){
            if(props.get("DiscoverAllNodes").toString().equalsIgnoreCase("Yes")) {
                addWorkerNodes(props);
            }
            resourcesDontNeedDiscovery.add(resId);
        }
        return tableData;
    }

    /**
     * Fetches the worker nodes of the master and adds the ones not yet
     * monitored as Apache Spark Worker monitors under this resource.
     *
     * @param props
     */
    private void addWorkerNodes(Properties props) {
        // Worker data comes back as three parallel lists under workerHosts, workerPorts and
        // workerDisplayNames, removed from the returned Properties; entries at the same position
        // describe one worker.
        Properties workerNodes = new Properties();
        List<String> hosts = new ArrayList<String>();
        List<String> ports = new ArrayList<String>();
        List<String> displayNames = new ArrayList<String>();
        List<String> workerHosts = new ArrayList<String>();
        List<String> workerPorts = new ArrayList<String>();
        List<String> workerDisplayNames = new ArrayList<String>();
        try {
            workerNodes = sparkEUMDC.getWorkerNodes(props);
            workerHosts = (List) workerNodes.remove("workerHosts");
            workerPorts = (List) workerNodes.remove("workerPorts");
            workerDisplayNames = (List) workerNodes.remove("workerDisplayNames");
            try {
                // Nothing is added when workerHosts is missing; the three iterators advance in
                // step, so the port and name lists must be at least as long as the host list.
                if (workerHosts != null) {
                    Iterator it1 = workerHosts.iterator();
                    Iterator it2 = workerPorts.iterator();
                    Iterator it3 = workerDisplayNames.iterator();
                    int resTypeId = NewMonitorUtil.getBaseId("ApacheSparkWorker");
                    while (it1.hasNext()) {
                        String hh = "";
                        String pp = "";
                        String dn = "";
                        try {
                            hh = (String) it1.next();
                            pp = (String) it2.next();
                            dn = (String) it3.next();
                            // Workers already monitored with the same host, port and
                            // ApacheSparkWorker type are skipped, so repeated discovery does not
                            // create duplicates.
                            boolean isExists = DBUtil.checkIfAlreadyExist(hh, pp, resTypeId);
                            if (!isExists) {
                                hosts.add(hh);
                                ports.add(pp);
                                displayNames.add(dn);
                            }
                        } catch (Exception ex) {
                            // A failure on one worker is logged, and only that worker is left out.
                            AMLog.debug("ApacheSparkMasterDataCollector: addWorkerNodes() : Error in node =" + hh + ":" + pp);
                            ex.printStackTrace();
                        }
                    }
                    if (hosts != null && !hosts.isEmpty()) {
                        AMLog.info("ApacheSpark Worker discovery : hosts of resource :" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/\n" + hosts);
                        it1 = hosts.iterator();
                        it2 = ports.iterator();
                        it3 = displayNames.iterator();
                        CreateNewMo inf = new CreateNewMo();
                        String montype = "ApacheSparkWorker";
                        String dcclass = "com.adventnet.appmanager.server.framework.spark.ApacheSparkWorkerDatacollector";
                        String basetype = "Script Monitor";
                        String amcreated = "YES";
                        String dctype = "JAVACLASS";
                        // Each worker monitor is created with the master's credentials.
                        String UserName = props.getProperty("UserName");
                        String Password = props.getProperty("Password");
                        String resourceid = props.getProperty("resourceid");

                        String poll_int = props.getProperty("pollintervalinmin");
                        // Converts the poll interval from minutes to seconds, e.g. 5 becomes
                        // "300"; a missing or non-numeric value throws into the catch below, so no
                        // worker is created.
                        poll_int = "" + Integer.parseInt(poll_int) * 60;
                        String addtoapplication = "";
                        String[] selMonitorGroups = null;
                        int baseid = NewMonitorUtil.getBaseId(montype);
                        boolean dcsuccess = true;

                        while (it1.hasNext()) {
                            Properties authres = new Properties();
                            Properties childargs = new Properties();
                            String hh = (String) it1.next();
                            String pp = (String) it2.next();
                            String dispName = (String) it3.next();
                            childargs.put("displayname", dispName);
                            childargs.put("montype", montype);
                            childargs.put("HostName", hh);
                            childargs.put("Port", pp);
                            childargs.put("host", hh);
                            childargs.put("port", pp);
                            childargs.put("pollinterval", String.valueOf(poll_int));
                            childargs.put("baseid", String.valueOf(baseid));
                            childargs.put("basetype", basetype);
                            childargs.put("amcreated", amcreated);
                            childargs.put("dcclass", dcclass);
                            childargs.put("dctype", dctype);
                            childargs.put("UserName", UserName);
                            childargs.put("Password", Password);
                            childargs.put("dcsuccess", String.valueOf(dcsuccess));
                            childargs.put("isParent", String.valueOf(false));
                            // parentId ties each worker to this master's resource id, with
                            // isParent set to false.
                            childargs.put("parentId", String.valueOf(resourceid));
                            childargs.put("agentId", String.valueOf(-1));
                            childargs.put("dcstarted", String.valueOf(2));
                            if (addtoapplication != null) {
                                childargs.put("addtoapplication", addtoapplication);
                            }
                            if (selMonitorGroups != null) {
                                childargs.put("selectedMonitorGroupsId", selMonitorGroups);
                            }
                            authres.put("authentication", "passed");
                            if (authres != null) {
                                childargs.put("authresult", authres);
                            }
                            // createMo returns the new resource id; -1 is taken as failure and not
                            // audited.
                            int resId = inf.createMo(childargs);
                            AMLog.debug("Apache Spark Worker resId="+resourceid+"Node:"+ hh + ":" + pp + "/  resId = "+ resId);

                            if (resId != -1) {
                                AuditUtil audit = new AuditUtil();
                                // The audit entry for an added monitor names the master's
                                // RESOURCETYPE, the worker type and the new id.
                                audit.addChangestoAudit(182, Long.valueOf(resId).longValue(), "am.audit.addmonitor.desc", new String[] {" " + props.get("RESOURCETYPE") + " (" + montype + ", " + resId + ")"}, System.currentTimeMillis());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AMLog.debug("ApacheSparkMasterDataCollector: addWorkerNodes() : Master details:" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "  hosts=" + hosts + " ports=" + ports);
                ex.printStackTrace();
                // Failures mark the caller's props as failed with the generic host authentication
                // message; the text that callMain returns is not affected.
                props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
            }
        } catch (Exception e) {
            AMLog.debug("ApacheSparkMasterDataCollector: addWorkerNodes() : Master details:" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "  hosts=" + hosts + " ports=" + ports);
            e.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
        }
    }

    /**
     * A non-numeric Port marks props as failed but does not stop the method: the collector's
     * discover still runs, and the Properties it returns become the result. When that result
     * reports failure, its error value is a message key: the Spark HTTP error key is formatted
     * with responsecode when one is present, and any other key is localized on its own. Any
     * exception sets the generic host authentication error instead.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        try {
            Integer.parseInt((String) props.get("Port"));
        } catch (NumberFormatException exc) {
            exc.printStackTrace();
            AMLog.debug(
                    "ApacheSparkMasterDataCollector: CheckAuthentication() ...  authentication failed Host:port = " +
                            props.get("HostName") + ":" + props.get("Port"));
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("Port")}));
        }
        try {
            sparkEUMDC = new ApacheSparkMasterEUMDatacollector();
            ProxyUtil.setProxyDetails(props);
            props = sparkEUMDC.discover(props);
            if (props.get("authentication") != null && props.get("authentication").equals("failed")) {
                String errorStr = (String) props.get("error");
                String responseCode = (String) props.get("responsecode");
                if (("am.webclient.apache.spark.common.http.errormsg".equals(errorStr)) && StringUtils.isNotEmpty(responseCode)) {
                    props.put("error", FormatUtil.getString(errorStr, new String[]{responseCode}));
                } else {
                    props.put("error", FormatUtil.getString(errorStr));
                }
            }
        } catch (Exception e) {
            AMLog.debug(
                    "ApacheSparkMasterDataCollector: CheckAuthentication() There is a connection error while discovering resource. host=" + props.get("HostName") + " Port=" + props.get("Port"));
            e.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
        }
        return props;
    }

    /**
     * When the port check reports availability 1, defaults for the create form are filled in:
     * authentication off, discover all nodes on, SSL off.
     */
    @Override
    public Properties discover(Properties config) {
        //Override the discovery to disable username and password parameters in create/edit monitor page
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        if (toreturn.getProperty("availability").equals("1")) {
            toreturn.setProperty("authEnabled", "False");
            toreturn.setProperty("DiscoverAllNodes", "Yes");
            toreturn.setProperty("ssl", "False");
        }
        return toreturn;
    }
}
