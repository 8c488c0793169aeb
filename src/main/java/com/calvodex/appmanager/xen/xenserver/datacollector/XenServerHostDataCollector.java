/*
 * Checks credentials for a XenServer host and runs each poll of it. CheckAuthentication opens a
 * XenConnection, optionally validates a discovery-filter regex on VM names, and turns connection
 * failures into localized messages behind a passed/failed flag. callMain hands collection to
 * XenServerHostAgentDataCollector and parses its XML reply for availability, pool and master
 * details and a ChildResource table of key/value pairs. When availability is 0 it may register the
 * resource pool and then starts VM motion handling. It returns a key-value result string, filtered
 * by the regex when one is set. discoverResourcePool acts only for the pool master: it either
 * creates a pool monitor, its argument row and a scheduled key-value collection, or fills empty
 * master details of an existing pool and links this host to it.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector;
import com.xensource.xenapi.Types;

import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * collect the Xen Host data
 */
public class XenServerHostDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Single filter attribute name. It is passed as the argument list to every DiscoveryFilters
     * built here, and callMain joins it with commas into the filter attribute parameter.
     */
    private static final String[] XENSERVERVM_FILTER_ARGS = {"VIRTUALMACHINE_NAME"};
    /**
     * Passed unchanged as the column index parameter when the collected result is filtered in
     * callMain.
     */
    private static final String UUID_INDEX_IN_XML_OUTPUT = "1";

    /**
     * Discover a XenSever Host
     *
     * @param properties key-value paired data
     * @return properties {the result of checking authentication }
     */

    @Override
    public Properties discover(Properties properties) {
        // Discovery does nothing beyond the credential check, so its result holds only the
        // authentication outcome and an optional error.
        return CheckAuthentication(properties);
    }

    /**
     * Check whether UserName,Password and Port for Xen server
     *
     * @param properties key-value paired data
     * @return properties {status and errMsg}
     */


    @Override
    public Properties CheckAuthentication(Properties properties) {
        Properties returnProps = new Properties();
        boolean flag = false;
        String errMsg = "";
        XenConnection connection = null;
        String host = properties.getProperty("HostName");
        // Port defaults to 443. This parse sits outside the try, so a non-numeric port throws out
        // of the method instead of becoming a failed result.
        int port = Integer.parseInt(properties.getProperty("Port", "443"));
        String userName = properties.getProperty("UserName");
        String password = properties.getProperty("Password");
        AMLog.debug("[XenServerHostDataCollector]::checkAuthentication() HostName:" + host + "\tport:" + port + "\tUserName:" + userName);
        try {
            // Opening the connection is the login. If the constructor returns without throwing,
            // authentication counts as passed, subject to the filter check below.
            connection = new XenConnection(host, port, userName, password);
            flag = true;
            AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " authenticated Successfully...");

            // The regex is checked only after a successful login, and blank or whitespace-only
            // values skip it. An invalid pattern turns the result to failed and carries the
            // validator's message, even though the credentials worked.
            String discoveryFilterRegex = properties.getProperty("DiscoveryFilterRegex", "");
            if (!discoveryFilterRegex.trim().isEmpty()) {
                DiscoveryFilters discoveryFilters = new DiscoveryFilters(discoveryFilterRegex, Arrays.asList(XENSERVERVM_FILTER_ARGS));

                Properties validateRegexPatternResult = discoveryFilters.isValidRegexPattern();
                final String status = validateRegexPatternResult.getProperty("Status");

                AMLog.debug("XenServerHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: " + validateRegexPatternResult);
                
                if("failed".equalsIgnoreCase(status)) {
                	errMsg = validateRegexPatternResult.getProperty("ErrorMessage");
                	flag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A host that is a pool member rather than the master still counts as authenticated,
            // with no error message. The connection was never assigned in this case, so there is
            // nothing to close.
            if (e instanceof Types.HostIsSlave) {
                flag = true;
                AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " given is a slave and authenticated Successfully...");
            } else if (e instanceof Types.SessionAuthenticationFailed) {
                flag = false;
                errMsg = FormatUtil.getString("am.webclient.xen.host.discovery.userPassInvalid.errormsg");
            } else {
                flag = false;
                String exp = e.getMessage();
                // With a null exception message, errMsg stays empty, so the result is failed with
                // no error property.
                if (exp != null) {

                    // The checks run in order and the first substring match picks the message. For
                    // example, a message containing "Connection refused" gives the
                    // connection_refused text filled with the host and port, such as host and 443.
                    if (((e instanceof UnknownHostException)) || ((exp.contains("No route to host"))) || ((exp.contains("Connection reset"))) || (exp.contains("Connection timed out"))) {
                        errMsg = FormatUtil.getString("am.citrix.error.host_unrechable", new String[]{host});
                    } else if (exp.contains("Connection refused")) {
                        errMsg = FormatUtil.getString("am.citrix.error.connection_refused", new String[]{host, String.valueOf(port)});
                    } else if (exp.toLowerCase().contains("unrecognized ssl message")) {
                        errMsg = FormatUtil.getString("am.citrix.error.unsupported_port_type", new String[]{String.valueOf(port)});
                    } else if (exp.contains("server selected protocol version")) {
                        // Protocol-version failures are shown as raw exception text with only the
                        // leading response-read prefix removed.
                        errMsg = exp.replace("Failed to read servers response: ", "");
                    } else if ((exp.contains("Failed to create input stream")) || (exp.contains("Failed to read servers response")) || (exp.contains("Failed to parse servers response"))) {
                        errMsg = FormatUtil.getString("am.citrix.error.invalid_connection", new String[]{host});
                    } else {
                        errMsg = FormatUtil.getString("am.webclient.xen.host.discovery.errormsg");
                    }
                }
            }
            AMLog.debug("[XenServerHostDataCollector] Exception occurred with message : " + e.getMessage() + ", Check Auth Message : " + errMsg);
        } finally {
            // Closing in finally releases the session even when filter validation has already
            // marked the result failed.
            if (connection != null) {
                connection.close();
            }
        }

        // The "authentication" key is always set; "error" is added only when a non-empty message
        // was built.
        returnProps.setProperty("authentication", flag ? "passed" : "failed");
        if ((errMsg != null) && (!errMsg.equals(""))) {
            returnProps.setProperty("error", errMsg);
        }

        AMLog.debug("[XenServerHostDataCollector] HostName:" + host + " the properties returned after CheckAuthentication is : " + returnProps);
        return returnProps;
    }

    /**
     * collect the data from Xen server
     *
     * @param properties key-value paired data
     * @return String resultStr
     */


    @Override
    public String callMain(Properties properties) {
        // Root stays null when the agent returned no XML, which skips attribute parsing and the
        // ChildResource scan below.
        Element root = null;
        DiscoveryFilters discoveryFilters = null;
        int availabilityStatus = 0;

        String resourceid = properties.getProperty("resourceid");
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] inside callMain method");

        String host = properties.getProperty("HostName");
        int port = Integer.parseInt(properties.getProperty("Port", "443"));
        String userName = properties.getProperty("UserName", "");
        String userPassword = properties.getProperty("Password", "");
        String discoveryFilterRegex = properties.getProperty("DiscoveryFilterRegex", "");

        // Any non-empty value, even whitespace, is validated here. An invalid pattern ends the
        // poll with an error result before any data is collected.
        if (!discoveryFilterRegex.isEmpty()) {
            discoveryFilters = new DiscoveryFilters(discoveryFilterRegex, Arrays.asList(XENSERVERVM_FILTER_ARGS));

            Properties validateRegexPatternResult = discoveryFilters.isValidRegexPattern();
            final String status = validateRegexPatternResult.getProperty("Status");

            if ("failed".equalsIgnoreCase(status)) {
                AMLog.debug("XenServerHostDataCollector :: callMain :: Discovery filter regex pattern validation result: " + validateRegexPatternResult);

                StringBuffer sb = new StringBuffer();
                sb.append("custom_dc_error_message=" + validateRegexPatternResult.getProperty("ErrorMessage") + "\n");
                sb.append("custom_dc_error_code=error\n");
                return sb.toString();
            }
        }
        // When this resource's cached configuration holds a non-empty value under key 15019, that
        // value overwrites the UUID property handed to the agent collector.
        HashMap configDetails = DBUtil.configdetailsCache.get(resourceid);
        if (configDetails != null) {
            String poolName = (String) configDetails.get("15019");
            if ((poolName != null) && (!poolName.equals(""))) {
                properties.setProperty("UUID", poolName);
            }
        }
        // dcstarted defaults to 1. Collection runs only when it is exactly 2 and both user name
        // and password are non-empty; anything else returns the not-configured message with
        // script_availability still 0.
        int dcStarted = Integer.parseInt(String.valueOf(properties.getProperty("dcstarted", "1")));
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] hostName=" + host + "\tuserName:" + userName + "\tport:" + port + "\tdcStarted:" + dcStarted);
        XenServerHostAgentDataCollector xenServerHostAgentCollector = new XenServerHostAgentDataCollector();
        boolean isResourcePoolDiscoveryEnabled = AMAutomaticPortChanger.isResourcePoolDiscoveryEnabled();
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] RESOURCE POOL DISCOVERY ENABLED :::: " + isResourcePoolDiscoveryEnabled);
        String resultStr;
        if ((dcStarted != 2) || ("".equals(userName)) || ("".equals(userPassword))) {
            StringBuffer sb = new StringBuffer();
            sb.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.mg.vi.xennotconf.text") + "\n");
            sb.append("script_availability=" + availabilityStatus + "\n");
            resultStr = sb.toString();
        } else {

            List dataList = null;
            Element childResourceElement = null;
            Element tabularSection = null;
            HashMap<String, String> vmHostPoolAssociationHash = new HashMap<String, String>();
            try {
                String poolName = "";
                String poolUuid = "";
                String masterIP = "";
                String masterUuid = "";
                String hostUuid = "";
                // The agent's map carries the XML under "xmlResponse". The same map, not the
                // parsed XML, is later turned into the returned string.
                HashMap dataCollectorResult = xenServerHostAgentCollector.startDatacollection(properties);
                String xmlResult = (String) dataCollectorResult.get("xmlResponse");
                if ((xmlResult != null) && (!xmlResult.equals(""))) {
                    Document xmlDoc = XmlUtil.parseXml(xmlResult);
                    root = xmlDoc.getRootElement();
                    dataList = xmlDoc.getRootElement().elements("TABULAR");
                }
                if (root != null) {
                    try {
                        // A missing attribute makes parseInt(null) throw NumberFormatException,
                        // which is caught here, so availability stays 0.
                        availabilityStatus = Integer.parseInt(root.attributeValue("script_availability"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    poolName = root.attributeValue("PoolName");
                    poolUuid = root.attributeValue("PoolUuid");
                    masterIP = root.attributeValue("MasterIpAddress");
                    masterUuid = root.attributeValue("MasterUuid");
                    hostUuid = root.attributeValue("UUID");
                    String errMsgAttr = root.attributeValue("custom_dc_error_message");

                    // When the host is reported available (0) but the error message contains
                    // "6104", the agent result is returned as is. Pool discovery, VM motion and
                    // filtering are all skipped.
                    if ((availabilityStatus == 0) && (errMsgAttr != null) && (errMsgAttr.indexOf("6104") != -1)) {
                        resultStr = AgentUtil.getInstance().getResultString(dataCollectorResult);
                        return resultStr;
                    }
                    AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] errMsg:" + errMsgAttr + " availability:" + availabilityStatus + " poolName:" + poolName + " poolUuid:" + poolUuid);
                }
                if (dataList != null) {
                    // Only the first TABULAR element whose Type is ChildResource is used; later
                    // ones are ignored.
                    for (Object aDataList : dataList) {
                        Element tabularElement = (Element) aDataList;
                        String dataType = tabularElement.attributeValue("Type");
                        if (dataType.equals("ChildResource")) {
                            tabularSection = tabularElement;
                            break;
                        }
                    }
                }
                if (tabularSection != null) {
                    childResourceElement = tabularSection;
                    List rowsList = childResourceElement.elements("Row");
                    if (rowsList != null) {
                        int actualRowsCount = rowsList.size();
                        // Index 0 is skipped, so the first Row is never mapped; for example, four
                        // rows give at most three entries. In each row the first Value becomes the
                        // key and the second the value, and a repeated key keeps the last pair. A
                        // row with only one Value throws, and the whole poll falls into the error
                        // result.
                        for (int ds = 1; ds < actualRowsCount; ds++) {
                            Element rowElement = (Element) rowsList.get(ds);
                            if (rowElement != null) {
                                List valueList = rowElement.elements("Value");
                                if ((valueList != null) && (!valueList.isEmpty())) {
                                    vmHostPoolAssociationHash.put(((Element) valueList.get(0)).getTextTrim(), ((Element) valueList.get(1)).getTextTrim());
                                }
                            }
                        }
                    }
                }
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] isResourcePoolDiscoveryEnabled:" + isResourcePoolDiscoveryEnabled);
                // Pool discovery needs both availability 0 and the global resource-pool discovery
                // setting to be on.
                if ((availabilityStatus == 0) && (isResourcePoolDiscoveryEnabled)) {
                    discoverResourcePool(poolName, poolUuid, masterIP, masterUuid, hostUuid, resourceid);
                }
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] Calling VM Motion if there are any vm's to be moved to this Host. The Availability of the Host is :" + availabilityStatus);

                if (availabilityStatus == 0) {
                    // VM motion receives the pairs built from the ChildResource rows, which may be
                    // an empty map.
                    XenMotionHandler.handleVMMotion(resourceid, vmHostPoolAssociationHash);
                }

                // A blank or whitespace-only regex gives the unfiltered result. Otherwise the
                // filter built above is applied with the type, attribute and column index
                // parameters.
                if (discoveryFilterRegex.trim().isEmpty()) {
                    resultStr = AgentUtil.getInstance().getResultString(dataCollectorResult);
                } else {
                    HashMap filterParameters = new HashMap();
                    filterParameters.put("XenServerVM_Filter_Type", "VIRTUALMACHINE");
                    filterParameters.put("XenServerVM_Filter_Attributes", String.join(",", XENSERVERVM_FILTER_ARGS));
                    filterParameters.put("XenServerVM_Filter_Column_Index", UUID_INDEX_IN_XML_OUTPUT);
                    resultStr = AgentUtil.getInstance().getResultString(dataCollectorResult, discoveryFilters, filterParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing, scanning rows, discovering or moving VMs discards
                // the agent data and reports availability 1 with the host-down message.
                availabilityStatus = 1;
                StringBuffer sb = new StringBuffer();
                sb.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.xenserverhost.down.errormsg") + "\n");
                sb.append("script_availability=" + availabilityStatus + "\n");
                resultStr = sb.toString();
            }
        }
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] the collected data : " + resultStr);
        return resultStr;
    }


    /**
     * Discoverd the Resroucepool of that Host
     *
     * @param poolName   {poolName}
     * @param poolUuid   {poolUuid}
     * @param masteripaddress {masteripaddress}
     * @param masteruuid {masteruuid}
     * @param resourcepoolUuid {uuid of this host}
     * @param resourceid {resourceid}
     * @return void
     */


    private void discoverResourcePool(String poolName, String poolUuid, String masteripaddress, String masteruuid, String resourcepoolUuid, String resourceid) {
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] inside discoverResourcePool");
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] poolName:" + poolName + "\tpoolUuid:" + poolUuid + "\thostUuid:" + resourcepoolUuid + "\tmasterUuid:" + masteruuid);
        // Only the pool master registers the pool. It proceeds only when the pool name is
        // non-empty and this host's UUID equals the master UUID; for example, host UUID "a" with
        // master "b" returns at once. This check sits outside the try, so a null argument throws
        // into callMain.
        if ((poolName.equals("")) || (!resourcepoolUuid.equals(masteruuid))) {
            return;
        }
        // The master IP and UUID are spliced into SQL string literals below, so a value containing
        // a single quote or backslash stops discovery here. Null values pass this check.
        if (!isQuotableLiteral(masteripaddress) || !isQuotableLiteral(masteruuid)) {
            AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] invalid master details received, masterIPAddress:" + masteripaddress + "\tmasterUuid:" + masteruuid);
            return;
        }
        boolean poolExists = false;
        ResultSet rs = null;
        try {
            AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "]  Getting connection to get the pool details.");

            AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "]  poolName=" + poolName + "\tpoolUuid:" + poolUuid);
            String resourceType = "ResourcePool";
            // A resource whose name equals the pool UUID means the pool is already registered.
            String existingResourcePoolId = DBUtil.getResourceIdForResourceName(poolUuid);
            if (existingResourcePoolId != null) {
                poolExists = true;
            }
            AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "]  poolAlreadyExists=" + poolExists);

            Vector host_resourceIDs = new Vector();
            host_resourceIDs.add(resourceid);
            if (!poolExists) {
                // Stored in the new pool's argument row as its poll interval.
                int poolPollInterval = 300;
                // Creates the pool as a managed application named from the pool name and UUID, and
                // logs its addition as a system operation.
                int resource_pool_resource_id = MGUtil.createManagedApplication(poolName, poolUuid, "The resources used by Xen Resource Pool", "", null, null, false, 1013).getRESOURCEID();
                AppManagerUtil.logMonitorAdditon(String.valueOf(resource_pool_resource_id), "System Operation");

                // Links this host as a child of the new pool.
                MGUtil.associateMonitor(resource_pool_resource_id, host_resourceIDs, false, true);
                String resActionResourcePools = "INSERT INTO AM_RESOURCEPOOL_ARGS(RESOURCEID, MASTER_IPADDRESS, MASTER_UUID, POLLINTERVAL) VALUES('"
                        + resource_pool_resource_id + "','" + masteripaddress + "','" + masteruuid + "','" + poolPollInterval + "')";
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] RESOURCE POOL inserting query :" + resActionResourcePools);
                AMConnectionPool.executeUpdateStmt(resActionResourcePools);
                // The same insert statement is also handed to EnterpriseUtil after running
                // locally.
                EnterpriseUtil.addUpdateQueryToFile(resActionResourcePools);
                AM_KeyValueDataCollector monitor = new AM_KeyValueDataCollector(String.valueOf(resource_pool_resource_id), poolUuid, resourceType);
                if (monitor != null) {
                    // The first key-value collection for the pool is scheduled 60000 ms, one
                    // minute, after now on the KeyValue_Monitor scheduler.
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(monitor, System.currentTimeMillis() + 60000L);
                }
            } else if (existingResourcePoolId != null) {
                // Reads the master details stored for the existing pool.
                String tablequery = "SELECT MASTER_IPADDRESS,MASTER_UUID FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID='" + existingResourcePoolId + "'";
                String dbMasterIP = null;
                String dbMasterUuid = null;
                rs = AMConnectionPool.executeQueryStmt(tablequery);
                if (rs.next()) {
                    dbMasterIP = rs.getString(1);
                    dbMasterUuid = rs.getString(2);
                }
                // This first result set is closed here because rs is reused at the
                // PARENTCHILDMAPPER query; the finally block closes only the last one assigned.
                AMConnectionPool.closeStatement(rs);
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] tmpMasterIpAddr=" + dbMasterIP + "\ttmpMasterUuid:" + dbMasterUuid);
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceid + "] masterIPAddress:" + masteripaddress + "\tmasterUuid:" + masteruuid);
                // The stored master is replaced only when both fields are empty strings. A null
                // (no argument row) or any non-empty stored value leaves the row and the host
                // association untouched.
                if ((dbMasterIP != null) && (dbMasterIP.equals("")) && (dbMasterUuid != null) && (dbMasterUuid.equals(""))) {
                    String resourcepoolquery = "UPDATE AM_RESOURCEPOOL_ARGS SET MASTER_IPADDRESS='" + masteripaddress + "', MASTER_UUID='" + masteruuid + "' WHERE RESOURCEID='" + existingResourcePoolId + "'";
                    AMConnectionPool.executeUpdateStmt(resourcepoolquery);
                    EnterpriseUtil.addUpdateQueryToFile(resourcepoolquery);
                    // Both ids are parsed as longs, so a non-numeric id throws and is caught
                    // below. The host is associated only when no parent-child row already exists,
                    // which prevents a duplicate link.
                    rs = AMConnectionPool.executeQueryStmt("SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=" + Long.parseLong(existingResourcePoolId) + " AND CHILDID=" + Long.parseLong(resourceid));
                    if (!rs.next()) {
                        MGUtil.associateMonitor(Integer.parseInt(existingResourcePoolId), host_resourceIDs, true, true);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callMain continues to VM motion handling.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);

        }
    }

    private static boolean isQuotableLiteral(String value) {
        return (value == null) || ((value.indexOf('\'') == -1) && (value.indexOf('\\') == -1));
    }
}
