/*
 * Discovers and maintains WebLogic admin servers, clusters and managed servers as monitored
 * resources, and turns connection failures into localized error messages. A domain poll passes its
 * cluster and server beans to insertClusterData or insertNonClusteredServerData. Those create or
 * refresh cluster rows, create managed-server monitors through the topology and discovery APIs,
 * link each child to its parent, and apply availability and health thresholds. The
 * AM_WEBLOGIC_ARGS table holds the discovery option and admin flag for each server, and the
 * discover option read from it decides whether children are created, created unmanaged, or left
 * alone. All database helpers print and swallow their exceptions, so callers see a default value
 * or -1 rather than an error.
 */
package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.utils.CommonUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

public class WeblogicUtil {

    public static final String WEBLOGIC_MANAGED_SERVER_TYPE = "WEBLOGIC-server";
    public static final String WEBLOGIC_CLUSTER_TYPE = "WLS-Cluster";
    /**
     * Attribute id that carries cluster availability: 1 is written while the domain reports the
     * cluster and 0 once it no longer does.
     */
    private static final int CLUSTER_AVAILABILITY_ID = 250;
    /**
     * Attribute id for cluster health. It is derived through RCA and is also the parent attribute
     * that managed servers under a cluster depend on.
     */
    private static final int CLUSTER_HEALTH_ID = 251;
    /**
     * Attribute id for WebLogic server health. A child server's health depends on its parent's
     * attribute, and for an admin parent that attribute is this same id.
     */
    private static final int WEBLOGIC_HEALTH_ID = 218;
    /**
     * Attribute id for WebLogic server availability. It is set to 1 right after a managed-server
     * monitor is created.
     */
    private static final int WEBLOGIC_AVAILABILITY_ID = 217;
    public static final int AGENT_VERSION = 2;

    /**
     * Error keys returned by getWLS12ConnectionError and resolved to display text by
     * getWLS12ErrorMessage. Both methods compare against these constants, so renaming a value
     * changes both sides together.
     */
    public static final String WLS12_ERR_AUTH_FAILED = "wls12.auth.failed";
    public static final String WLS12_ERR_PERMISSION_DENIED = "wls12.permission.denied";
    public static final String WLS12_ERR_SSL_HANDSHAKE = "wls12.ssl.handshake";
    public static final String WLS12_ERR_SSL_ERROR = "wls12.ssl.error";
    public static final String WLS12_ERR_RMI_CONNECT_FAILURE = "wls12.rmi.connect.failure";
    public static final String WLS12_ERR_NO_ROUTE_TO_HOST = "wls12.noroute.tohost";
    public static final String WLS12_ERR_UNKNOWN_HOST = "wls12.unknown.host";
    public static final String WLS12_ERR_SOCKET_TIMEOUT = "wls12.socket.timeout";
    public static final String WLS12_ERR_CONNECT_REFUSED = "wls12.connect.refused";
    public static final String WLS12_ERR_COMMUNICATION_FAILURE = "wls12.communication.failure";
    public static final String WLS12_ERR_CONNECTION_INTERRUPTED = "wls12.connection.interrupted";
    public static final String WLS12_ERR_CLASSLOADING_ERROR = "wls12.classloading.error";
    public static final String WLS12_ERR_SSL_PROTOCOL_MISMATCH = "wls12.ssl.protocol.mismatch";

    /**
     * Returns the WLS 12 error key based on the cause chain of the thrown
     * exception (up to 10 levels), matched in priority order:
     *
     * 1. AuthenticationException -> auth.failed<br>
     * 2. NoPermissionException / SecurityException -> permission.denied<br>
     * 3. SSLHandshakeException -> ssl.handshake<br>
     * 4. SSLException (other) -> ssl.error<br>
     * 5. ConnectException / ConnectIOException -> rmi.connect.failure<br>
     * 6. NoRouteToHostException -> noroute.tohost<br>
     * 7. UnknownHostException -> unknown.host<br>
     * 8. SocketTimeoutException -> socket.timeout<br>
     * 9. CommunicationException (only used when no more specific class is found)<br>
     * 10. EOFException -> connection.interrupted<br>
     * 11. ClassNotFoundException / LinkageError -> classloading.error<br>
     * 12. java.net.ConnectException -> auth / permission / unknownhost from the
     *     message, otherwise connect.refused or communication.failure.
     *     Messages containing ClientRuntimeException are treated as
     *     communication.failure unless they explicitly indicate a refused
     *     connection.
     *
     * @param t the thrown exception
     * @param sslEnabled when true and a communication failure was found, maps to ssl.protocol.mismatch
     * @return the error key, or null if nothing matched
     */
    public static String getWLS12ConnectionError(Throwable t, boolean sslEnabled) {
        // Walks at most ten links of the cause chain. A typed match returns at once, even when it
        // sits below a link that already set a flag. For example, a CommunicationException
        // wrapping a SocketTimeoutException yields socket.timeout.
        int depth = 0;
        Throwable throwable = t;
        // Two flags defer the decision on generic failures until the whole chain is seen. If both
        // are set and SSL is off, connect.refused wins. For example, CommunicationException ->
        // ConnectException("Connection refused") sets both flags and returns connect.refused, or
        // ssl.protocol.mismatch when sslEnabled is true.
        boolean connectionRefused = false, connectionFailure = false;
        while (throwable != null && depth < 10) {
            if (throwable instanceof javax.naming.AuthenticationException) {
                return WLS12_ERR_AUTH_FAILED;
            }
            if (throwable instanceof javax.naming.NoPermissionException
                    || throwable instanceof SecurityException) {
                return WLS12_ERR_PERMISSION_DENIED;
            }
            // SSLHandshakeException is a subclass of SSLException, so it must be tested first or
            // it would be reported as the general ssl.error.
            if (throwable instanceof javax.net.ssl.SSLHandshakeException) {
                return WLS12_ERR_SSL_HANDSHAKE;
            }
            if (throwable instanceof javax.net.ssl.SSLException) {
                return WLS12_ERR_SSL_ERROR;
            }
            // These are the RMI connect exceptions, not java.net.ConnectException. The
            // socket-level ConnectException is handled further down by inspecting its message.
            if (throwable instanceof java.rmi.ConnectException
                    || throwable instanceof java.rmi.ConnectIOException) {
                return WLS12_ERR_RMI_CONNECT_FAILURE;
            }
            if (throwable instanceof java.net.NoRouteToHostException) {
                return WLS12_ERR_NO_ROUTE_TO_HOST;
            }
            if (throwable instanceof java.net.UnknownHostException) {
                return WLS12_ERR_UNKNOWN_HOST;
            }
            if (throwable instanceof java.net.SocketTimeoutException) {
                return WLS12_ERR_SOCKET_TIMEOUT;
            }
            // Only fall back to the generic communication failure when nothing more specific has matched.
            if (throwable instanceof javax.naming.CommunicationException) {
                connectionFailure = true;
            } else if (throwable instanceof java.io.EOFException) {
                return WLS12_ERR_CONNECTION_INTERRUPTED;
            } else if (throwable instanceof ClassNotFoundException
                    || throwable instanceof LinkageError) {
                return WLS12_ERR_CLASSLOADING_ERROR;
            } else if (throwable instanceof java.net.ConnectException) {
                // A null message becomes an empty string, so none of the text checks match and the
                // link falls through to a communication failure.
                String msg = throwable.getMessage();
                String lowerMsg = msg == null ? "" : msg.toLowerCase();
                boolean isClientRuntimeWrapper = lowerMsg.indexOf("clientruntimeexception") != -1; // NO I18N
                if (lowerMsg.indexOf("failed to be authenticated") != -1 // NO I18N
                        || lowerMsg.indexOf("securityexception") != -1) { // NO I18N
                    return WLS12_ERR_AUTH_FAILED;
                }
                if (lowerMsg.indexOf("nopermissionexception") != -1 // NO I18N
                        || lowerMsg.indexOf("does not have permission") != -1) { // NO I18N
                    return WLS12_ERR_PERMISSION_DENIED;
                }
                if (lowerMsg.indexOf("unknownhostexception") != -1 // NO I18N
                        || lowerMsg.indexOf("unknown host") != -1) { // NO I18N
                    return WLS12_ERR_UNKNOWN_HOST;
                }
                // A refused connection inside a ClientRuntimeException wrapper counts as a communication failure.
                if (lowerMsg.indexOf("connection refused") != -1 // NO I18N
                        && !isClientRuntimeWrapper) {
                    connectionRefused = true;
                } else {
                    connectionFailure = true;
                }
            }
            // The cause is read after the checks, so the outermost exception is examined first and
            // takes priority over deeper links of equal rank.
            throwable = throwable.getCause();
            depth++;
        }
        // Neither flag being set means no link matched any known type, and the caller gets null.
        // getWLS12ErrorMessage also returns null for that.
        if (!connectionFailure && !connectionRefused) {
            return null;
        }
        // With SSL enabled, any generic communication failure is treated as an SSL protocol
        // mismatch, even when a refused connection was also seen.
        if (sslEnabled && connectionFailure) {
            return WLS12_ERR_SSL_PROTOCOL_MISMATCH;
        }
        return connectionRefused ? WLS12_ERR_CONNECT_REFUSED : WLS12_ERR_COMMUNICATION_FAILURE;
    }

    /**
     * Returns true when the WLS resource property map has SSL enabled.
     *
     * @param properties resource configuration property map
     * @return true when sslenabled equals "true" (case-insensitive)
     */
    public static boolean isSslEnabled(Map<?, ?> properties) {
        // A missing key reaches String.valueOf as null and becomes the text "null", so an absent
        // sslenabled entry also yields false.
        if (properties == null) {
            return false;
        }
        return "true".equalsIgnoreCase(String.valueOf(properties.get("sslenabled"))); // NO I18N
    }

    /**
     * Resolves a WLS 12 error key to a localized message with host/port/user
     * substitution where applicable.
     *
     * @param weblogicErr error key returned by getWLS12ConnectionError
     * @param host        WLS host
     * @param port        WLS port
     * @param username    WLS username (may be null for non-auth errors)
     * @return formatted message, or null if weblogicErr is unknown
     */
    public static String getWLS12ErrorMessage(String weblogicErr, String host, String port, String username) {
        // Each known key selects its own resource string, and the placeholders differ by key: host
        // and port for most network errors, host only for unknown host, username and host for auth
        // failures, and username only for permission denied.
        if (weblogicErr == null) {
            return null;
        }
        if (WLS12_ERR_CLASSLOADING_ERROR.equals(weblogicErr)) {
            // The classloading key ignores host, port and user and reports the expected class
            // directory instead.
            return getWLS12JarMissingMessage();
        }
        if (WLS12_ERR_CONNECT_REFUSED.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.connectrefused.text", new String[]{host, port});
        }
        if (WLS12_ERR_UNKNOWN_HOST.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.unknownhost.text", new String[]{host});
        }
        if (WLS12_ERR_NO_ROUTE_TO_HOST.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.noroutetohost.text", new String[]{host, port});
        }
        if (WLS12_ERR_SOCKET_TIMEOUT.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.sockettimeout.text", new String[]{host, port});
        }
        if (WLS12_ERR_SSL_PROTOCOL_MISMATCH.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.sslprotocolmismatch.text", new String[]{host, port});
        }
        if (WLS12_ERR_COMMUNICATION_FAILURE.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.communicationfailure.text", new String[]{host, port});
        }
        if (WLS12_ERR_RMI_CONNECT_FAILURE.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.rmiconnectfailure.text", new String[]{host, port});
        }
        if (WLS12_ERR_CONNECTION_INTERRUPTED.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.connectioninterrupted.text", new String[]{host, port});
        }
        if (WLS12_ERR_AUTH_FAILED.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.authfailed.text", new String[]{username, host});
        }
        if (WLS12_ERR_PERMISSION_DENIED.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.permissiondenied.text", new String[]{username});
        }
        if (WLS12_ERR_SSL_HANDSHAKE.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.sslhandshake.text", new String[]{host, port});
        }
        if (WLS12_ERR_SSL_ERROR.equals(weblogicErr)) {
            return FormatUtil.getString("am.webclient.weblogic12.sslerror.text", new String[]{host, port});
        }
        return null;
    }

    /**
     * Returns a UI message explaining that the WLS 12 classes could not be loaded,
     * with the expected location of the version12 class directory.
     *
     * @return formatted message containing the expected location
     */
    public static String getWLS12JarMissingMessage() {
        String fs = File.separator;
        // The location is built next to the parent of the product root. For a root of
        // <dir>/<root>, the message names <dir>/working/classes/weblogic/version12 with the
        // platform's separator.
        String workingdir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
        String location = workingdir + fs + "working" + fs + "classes" + fs + "weblogic" + fs + "version12";
        return FormatUtil.getString("am.webclient.weblogic12.classloadingerror.text", new String[]{location});
    }

    /**
     * Discovery option stored as an integer in AM_WEBLOGIC_ARGS.DISCOVEROPTION and in the
     * monitor's discoverOption property. It decides whether clusters and managed servers found
     * under an admin server are skipped, added and then unmanaged, or added and monitored.
     */
    public enum WLS_DISCOVER_OPTION {
        DO_NOT_DISCOVER(0), DISOVER_AND_UNMANAGE(1), DISCOVER_AND_MONITOR(2);
        private final int value;
        /**
         * Reverse index from stored integer to constant, filled once when the enum loads. get
         * returns null for any integer outside 0 to 2.
         */
        private static Map<Integer, WLS_DISCOVER_OPTION> lookup = new HashMap<Integer, WLS_DISCOVER_OPTION>();

        static {
            for(WLS_DISCOVER_OPTION option : WLS_DISCOVER_OPTION.values())
                lookup.put(option.getValue(), option);
        }

        private WLS_DISCOVER_OPTION(int val){
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        public static WLS_DISCOVER_OPTION get(int option){
            return lookup.get(new Integer(option));
        }
    };

    /**
     * Maps WebLogic health codes to readable constant names. getStateString("2") returns
     * "HEALTH_CRITICAL", and an unknown code returns null. LOW_MEMORY_REASON keys the literal
     * reason text rather than a number.
     */
    public enum WLS_HEALTH_STATE {

        HEALTH_CRITICAL("2"), HEALTH_FAILED("3"), HEALTH_OK("0"), HEALTH_OVERLOADED("4"), HEALTH_WARN("1"), LOW_MEMORY_REASON("server is low on memory");

        private String state;
        /**
         * Keyed by the state value, with the constant's name as the map value, so lookups go from
         * the raw value to the name and not the other way.
         */
        private static Map<String, String> stateMap = new HashMap<String, String>();

        static {
            for(WLS_HEALTH_STATE state : WLS_HEALTH_STATE.values())
                stateMap.put(state.getState(), state.toString());
        }

        private WLS_HEALTH_STATE(String state){
            this.state = state;
        }

        public String getState() {
            return this.state;
        }

        public static String getStateString(String state){
            return stateMap.get(state);
        }
    };

    public static void insertWeblogicDiscArgs(long resourceid, WLS_DISCOVER_OPTION discovery_option, boolean isAdmin, String serverName) {
        // Positional insert: the four values must match the table's column order of resource id,
        // discover option, admin flag and server name.
        String query = "INSERT INTO AM_WEBLOGIC_ARGS VALUES (?, ?, ?, ? )";
        // A null server name is stored as an empty string, so the row is still inserted.
        // getManagedServerNamesWithResourceId would then key that server under the empty string.
        if(serverName == null) {
            serverName = "";
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            ps.setInt(2, discovery_option.getValue());
            ps.setBoolean(3, isAdmin);
            ps.setString(4, serverName);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void updateWeblogicDiscArgs(long resourceid, WLS_DISCOVER_OPTION discovery_option, boolean isAdmin, String serverName) {
        String query = "UPDATE AM_WEBLOGIC_ARGS SET DISCOVEROPTION=?, ISADMIN=?, SERVERNAME=? WHERE RESOURCEID = ?";
        // With no server name, the update leaves the stored SERVERNAME untouched. The resource id
        // then moves from the fourth to the third parameter, which is why the binding below
        // branches the same way.
        if(serverName == null) {
            query = "UPDATE AM_WEBLOGIC_ARGS SET DISCOVEROPTION=?, ISADMIN=? WHERE RESOURCEID = ?";
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, discovery_option.getValue());
            ps.setBoolean(2, isAdmin);
            if(serverName == null) {
                ps.setLong(3, resourceid);
            } else {
                ps.setString(3, serverName);
                ps.setLong(4, resourceid);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

     /**
      * Propagates a new discover option to every managed server under the given admin. That covers
      * servers mapped directly under it and servers one level down under its clusters. Servers
      * nested any deeper are not collected.
      */
     public static void updateWeblogicDiscArgsForChildMonitors(long resourceid, WLS_DISCOVER_OPTION discovery_option) {
        Vector<String> childManagedServers = DBUtil.getChildMonitorsMatchingType(""+resourceid, WEBLOGIC_MANAGED_SERVER_TYPE);
        Vector<String> childClusters = DBUtil.getChildMonitorsMatchingType(""+resourceid, WEBLOGIC_CLUSTER_TYPE);
        for(String clusterId : childClusters) {
            childManagedServers.addAll(DBUtil.getChildMonitorsMatchingType(clusterId, WEBLOGIC_MANAGED_SERVER_TYPE));
        }
        if(childManagedServers.size() > 0) {
            // The IN list comes from the Vector's text form with its brackets stripped. For
            // example, [101, 102] becomes "101, 102". The option value is appended as a number
            // because it comes from the enum.
            String query = "UPDATE AM_WEBLOGIC_ARGS SET DISCOVEROPTION= "+discovery_option.getValue() +" WHERE RESOURCEID IN ("+childManagedServers.toString().substring(1, childManagedServers.toString().length()-1)+")";
            try {
                AMConnectionPool.executeUpdateStmt(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a monitor and parent link for each server bean that is not already a child of the
     * given parent. childMOmap is keyed by display name, and managed-server display names have the
     * form serverName_parentDisplayName, so the containsKey test uses that form.
     */
    public static void insertManagedServer(long resourceid, String parentDisplayName, List<WeblogicServerBean> serverList, WLS_DISCOVER_OPTION discovery_option, String parentType, long adminServerResourceId){
        Map<String, Long> childMOmap = DBUtil.getChildMODsiplayNamesWithResourceId(resourceid, WEBLOGIC_MANAGED_SERVER_TYPE);
        for(WeblogicServerBean server : serverList) {
            if(!childMOmap.containsKey(server.getName()+"_"+parentDisplayName)) { // server is not yet mapped under this parent, so create MO
                // check already present resource or not
                try {
                    // A lookup that resolves to the parent's own resource id means the bean
                    // describes the parent itself, so no child monitor or dependency is created
                    // for it.
                    if(resourceid == checkAndGetWeblogicResourceId(server, parentDisplayName)) {
                        // no need to create mo if it is self monitor
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An exception during lookup abandons the rest of the server list for this
                    // parent, not just the current bean.
                    return;
                }
                // adminServerResourceId is passed on so new monitors copy their credentials, poll
                // interval and version from the admin server even when the direct parent is a
                // cluster.
                checkAndCreateWeblogicManagedServerMO(resourceid, parentDisplayName, server, discovery_option, parentType, adminServerResourceId);
            }
         }
    }

    public static void insertNonClusteredServerData(long resourceid, String parentDisplayName, List<WeblogicServerBean> serverList, WLS_DISCOVER_OPTION discovery_option) {
        if(discovery_option != WLS_DISCOVER_OPTION.DO_NOT_DISCOVER) {
            // For servers outside any cluster, the domain resource is both the parent and the
            // admin source. The parent type WEBLOGIC-server makes each child's health depend on
            // the admin's health, attribute 218.
            insertManagedServer(resourceid, parentDisplayName, serverList, discovery_option, WEBLOGIC_MANAGED_SERVER_TYPE, resourceid);
        }
    }

    /**
     * Reconciles the domain's reported clusters with the existing cluster monitors. Clusters
     * already known have their configuration refreshed, and new ones are created when discovery is
     * allowed. Each cluster present gets availability 1 and a health RCA, and its servers are
     * handled in turn. Known clusters missing from the report are marked down.
     */
    public static void insertClusterData(long resourceid, String parentDisplayName, List<WeblogicClusterBean> clustersList, long collectiontime, WLS_DISCOVER_OPTION discovery_option, Map<String, Long> childMOmap) {

        AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        long clusterResId = -1;
        // Works on a copy so that removing matched entries does not alter the caller's map.
        // Whatever remains after the loop is exactly the set of known clusters that this poll did
        // not report.
        Map<String, Long> clusterMapCopy = childMOmap.entrySet()
                                                      .stream()
                                                      .collect(
                                                             Collectors.toMap(
                                                                       e -> e.getKey(),
                                                                       e -> new Long(e.getValue().longValue()))
                                                              );
        for(WeblogicClusterBean cluster : clustersList) {
            // Cluster monitors are keyed as clusterName_domainResourceId. createMO builds resource
            // names in that same form.
            if(clusterMapCopy.containsKey(cluster.getClusterName()+"_"+resourceid)) { // check if cluster mo is already present
                // update the cluster config data if the cluster is not in unmanaged state 
                clusterResId = clusterMapCopy.get(cluster.getClusterName()+"_"+resourceid);
                // Unmanaged clusters keep their stored configuration. Their entry is still removed
                // from the copy, so they are not marked down later.
                if(!DBUtil.isUnManaged(""+clusterResId)) {
                    updateClusterConfig(clusterResId, cluster);
                }
                clusterMapCopy.remove(cluster.getClusterName()+"_"+resourceid);
            } else { // add the cluster and its child servers
                // cluster doesn't exist, create the cluster mo and insert the cluster data
                if(discovery_option != WLS_DISCOVER_OPTION.DO_NOT_DISCOVER) {
                    clusterResId = createMO(cluster.getClusterName(), resourceid, WEBLOGIC_CLUSTER_TYPE, parentDisplayName);
                    // createMO returns -1 on failure. The unmanage step and the later threshold
                    // and server steps are all skipped for -1, while insertClusterConfig checks
                    // for -1 itself.
                    if(clusterResId != -1 && discovery_option == WLS_DISCOVER_OPTION.DISOVER_AND_UNMANAGE) {
                        unmanageMonitor(clusterResId);
                        AMLog.debug("WeblogicUtil : Weblogic server is put into unmanage state since the discover option is DISOVER_AND_UNMANAGE : "+clusterResId);
                    }
                    insertClusterConfig(clusterResId, cluster);
                }
            }
            if(clusterResId != -1) {
                // Availability is applied with value 1 at the poll time before RCA runs, so the
                // health computation sees this poll's availability.
                thresholdApplier.applyThreshold(Math.toIntExact(clusterResId), CLUSTER_AVAILABILITY_ID, 1L, collectiontime);
                applyClusterHealthRCA(clusterResId, collectiontime);
            }
            // insert/update servers which are under this cluster
            // if discoveroptions is "do not discover" then just check for availability for all child clusters and return
            // else continue addition of child servers as well
            if(clusterResId != -1 && discovery_option != WLS_DISCOVER_OPTION.DO_NOT_DISCOVER) {
                // Servers under a cluster get display names of the form server_cluster_domain and
                // parent type WLS-Cluster, so their health depends on cluster health, attribute
                // 251. Their properties still come from the domain's admin resource.
                insertManagedServer(clusterResId, cluster.getClusterName()+"_"+parentDisplayName, cluster.getServers(), discovery_option, WEBLOGIC_CLUSTER_TYPE, resourceid);
            }
        }

        // mark availability to down for clusters which are not associated with the domain
        for(Long childId : clusterMapCopy.values()) {
            // A known cluster absent from this poll gets availability 0 and a fresh health RCA.
            // applyClusterHealthRCA skips the RCA when the cluster is unmanaged.
            thresholdApplier.applyThreshold(Math.toIntExact(childId), CLUSTER_AVAILABILITY_ID, 0L, collectiontime);
            applyClusterHealthRCA(childId, collectiontime);
        }
    }

    /**
     * Writes the static cluster configuration once, at creation. It is a positional insert, so the
     * seven values must follow the table's column order. A -1 id from a failed createMO writes
     * nothing.
     */
    public static void insertClusterConfig(long clusterResId, WeblogicClusterBean clusterBean) {
        if(clusterResId != -1) {
            String query = "INSERT INTO AM_WLS_CLUSTER VALUES (?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, clusterResId);
                ps.setString(2, clusterBean.getClusterName());
                ps.setString(3, clusterBean.getClusterAddress());
                ps.setString(4, clusterBean.getLoadAlgorithm());
                ps.setString(5, clusterBean.getMulticastAddress());
                ps.setInt(6, clusterBean.getMulticastPort());
                ps.setLong(7, clusterBean.getBufferSize());
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    public static void updateClusterConfig(long clusterResId, WeblogicClusterBean clusterBean) {
        if(clusterResId != -1) {
            // The cluster name is not updated, because it is part of the key the cluster is
            // matched by.
            String query = "UPDATE AM_WLS_CLUSTER SET CLUSTERADDRESS=?, LOADALGORITHM=?, MULTICASTADDRESS=?, MULTICASTPORT=?, BUFFERSIZE=? WHERE ID= ?";
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, clusterBean.getClusterAddress());
                ps.setString(2, clusterBean.getLoadAlgorithm());
                ps.setString(3, clusterBean.getMulticastAddress());
                ps.setInt(4, clusterBean.getMulticastPort());
                ps.setLong(5, clusterBean.getBufferSize());
                ps.setLong(6, clusterResId);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    /**
     * Stores performance rows only for clusters that already have a monitor and are managed.
     * Unknown clusters are not created here, which leaves creation to insertClusterData.
     */
    public static void insertClusterPerfData(long resourceid, List<WeblogicClusterBean> clustersList, long collectionTime, Map<String, Long> childMOmap) {
        for(WeblogicClusterBean cluster : clustersList) {
            if(childMOmap.containsKey(cluster.getClusterName()+"_"+resourceid)) { // check if cluster mo is already present
                long clusterResId = childMOmap.get(cluster.getClusterName()+"_"+resourceid);
                if(!DBUtil.isUnManaged(""+clusterResId)) {
                    insertClusterPerfData(clusterResId, cluster, collectionTime);
                }
            }
        }
    }

    /**
     * inserts cluster performance metrics into the database
     * @param clusterResId resource id
     * @param clusterBean contains all the data
     * @param collectionTime poll time
     */
    public static void insertClusterPerfData(long clusterResId, WeblogicClusterBean clusterBean, long collectionTime) {

        // Inserts one performance row for the cluster at the poll time, then checks each counter
        // against its own attribute id: 273 for FfDropped, 274 FfReceived, 275 FfSent, 276 McmLost
        // and 277 ReqResend.
        AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        if(clusterResId != -1) {
            String query = "INSERT INTO AM_WLS_ClusterData VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, clusterResId);
                ps.setString(2, clusterBean.getClusterName());
                ps.setLong(3, clusterBean.getFfDropped());
                ps.setLong(4, clusterBean.getFfReceived());
                ps.setLong(5, clusterBean.getFfSent());
                ps.setLong(6, clusterBean.getMcmLost());
                ps.setLong(7, clusterBean.getReqResend());
                ps.setLong(8, collectionTime);
                AMConnectionPool.executeUpdateStmt(ps);

                // The thresholds run only after the insert succeeds, because an insert failure
                // jumps straight to the catch. Math.toIntExact throws if the id exceeds the int
                // range, and the catch absorbs that too.
                int clusterResIDInt = Math.toIntExact(clusterResId);
                thresholdApplier.applyThreshold(clusterResIDInt, 273, clusterBean.getFfDropped(), collectionTime);
                thresholdApplier.applyThreshold(clusterResIDInt, 274, clusterBean.getFfReceived(), collectionTime);
                thresholdApplier.applyThreshold(clusterResIDInt, 275, clusterBean.getFfSent(), collectionTime);
                thresholdApplier.applyThreshold(clusterResIDInt, 276, clusterBean.getMcmLost(), collectionTime);
                thresholdApplier.applyThreshold(clusterResIDInt, 277, clusterBean.getReqResend(), collectionTime);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    public static void unmanageMonitor(long resId) {
        try {
            // Calls the controller only for a real id that is not already unmanaged, so calling
            // this twice for the same resource does nothing the second time.
            if(resId != -1 && !DBUtil.isUnManaged(""+resId)) {
                DataCollectionControllerUtil.updateUnManageMonitors(null, ""+resId); 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * returns all the child clusters for the domain
     * @param parentId domain resource id
     * @return map of cluster names with its corresponding resourceid
     */
    public static Map<String, Long> getClusterNamesWithResourceId(long parentId) {
        Map<String, Long> childMO = new HashMap<String, Long>();

        ResultSet rs = null;
        PreparedStatement ps = null;
        // Joins the parent-child mapping with the cluster table, so only children that have a
        // cluster configuration row are returned. If two clusters share a name, the later row
        // overwrites the earlier one in the map.
        String childResIdQuery = "SELECT AM_WLS_CLUSTER.CLUSTERNAME, AM_WLS_CLUSTER.ID FROM AM_PARENTCHILDMAPPER,AM_WLS_CLUSTER WHERE AM_WLS_CLUSTER.ID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=?";

        AMLog.info("Query to determine the child cluster list :"+childResIdQuery+ " -> "+parentId);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setLong(1, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    public static Map<String, Long> getManagedServerNamesWithResourceId(long parentId) {
        Map<String, Long> childMO = new HashMap<String, Long>();

        ResultSet rs = null;
        PreparedStatement ps = null;
        // Keys children by the SERVERNAME stored in AM_WEBLOGIC_ARGS. Children without an args row
        // are left out by the join, and servers stored with an empty name share a single key.
        String childResIdQuery = "SELECT AM_WEBLOGIC_ARGS.SERVERNAME, AM_WEBLOGIC_ARGS.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_WEBLOGIC_ARGS WHERE AM_WEBLOGIC_ARGS.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=?";

        AMLog.info("Query to determine the child server list :"+childResIdQuery+ " -> "+parentId);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setLong(1, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    /**
     * Creates a managed-server monitor through host discovery. It returns the new resource id or
     * -1. Empty parent properties, for example when getWeblogicProperties failed early, return -1
     * before any discovery happens.
     */
    public static long createWLManagedServer(WeblogicServerBean server, Properties parentProperties, boolean admin, WLS_DISCOVER_OPTION discovery_option) {
        long resourceid = -1;
        if (parentProperties == null || parentProperties.isEmpty()) {
            return resourceid;
        }
        AMLog.debug("WeblogicUtil : Going to add weblogic monitor, listen address : "+server.getListenAddress()+" port : "+server.getListenPort()+" server name : "+server.getName()+" isadmin : "+admin+" parent displayname : "+parentProperties.getProperty("displayname"));
        Properties dcprop = new Properties();
        // Admin servers keep their plain name, while others are suffixed with the parent display
        // name. For example, server ms1 under parent dom becomes ms1_dom, the same form that
        // insertManagedServer and checkAndGetWeblogicResourceId match on.
        if(admin) {
            dcprop.setProperty("DISPLAYNAME", server.getName()); // NO I18N
        } else {
            dcprop.setProperty("DISPLAYNAME", server.getName() + "_" + parentProperties.getProperty("displayname")); // NO I18N
        }       
        // The new monitor always starts without SSL, whatever the parent's setting. Credentials,
        // poll interval, version and netmask are copied from the parent.
        dcprop.setProperty("sslenabled", "false");  // NO I18N
        dcprop.setProperty("TIMEOUT", "-1"); // NO I18N
        dcprop.setProperty("pollinterval", parentProperties.getProperty("pollinterval")); // NO I18N
        dcprop.setProperty("username", parentProperties.getProperty("username")); // NO I18N
        dcprop.setProperty("password", parentProperties.getProperty("password")); // NO I18N
        dcprop.setProperty("hostdiscovery", "newmonitor"); // NO I18N
        dcprop.setProperty("WTEnabled", "false"); // NO I18N
        dcprop.setProperty("version", parentProperties.getProperty("version")); // NO I18N
        dcprop.setProperty("eventlog_status", "false"); // NO I18N
        dcprop.setProperty("addtoapplication", "false"); // NO I18N
        dcprop.setProperty("addasip", "false"); // NO I18N
        dcprop.setProperty("kerberos_status", "false"); // NO I18N
        dcprop.setProperty("netmask", parentProperties.getProperty("subnetmask")); // NO I18N
        dcprop.setProperty("resourceType", WeblogicUtil.WEBLOGIC_MANAGED_SERVER_TYPE); // NO I18N
        // Only the first listen address is used. It is resolved to an IP for HOST and for the
        // discovery target, while givenhost keeps the raw value.
        dcprop.setProperty("givenhost", server.getListenAddress().get(0)); // NO I18N
        String hostIp = CommonUtil.getIPAddress(server.getListenAddress().get(0));
        dcprop.setProperty("dcclass", "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection"); // NO I18N
        dcprop.setProperty("discovered", "true"); // NO I18N
        dcprop.setProperty("PORT", ""+server.getListenPort()); // NO I18N
        dcprop.setProperty("HOST", hostIp); // NO I18N
        dcprop.setProperty("discoverOption", ""+discovery_option.getValue()); // NO I18N
        dcprop.setProperty("isFromAdmin", "true"); // NO I18N
        
        DiscoveryInfo discInfo = new DiscoveryInfo();
        discInfo.setTargetAddress(hostIp);
        discInfo.setPortNo(server.getListenPort());
        discInfo.setUserProperty("sslenabled", "false"); // NO I18N
        discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version")); // NO I18N
        discInfo.setResourceType(WeblogicUtil.WEBLOGIC_MANAGED_SERVER_TYPE);
        HostDiscoveryHandler discoveryHandler = new HostDiscoveryHandler();
        String ifcName = AMDataCollectionHandler.getInstance().getIfcName(hostIp, parentProperties.getProperty("subnetmask"));
        String userTestClass = "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller";
        discoveryHandler.addInetService(discInfo, ifcName, WeblogicUtil.WEBLOGIC_MANAGED_SERVER_TYPE, ""+server.getListenPort(), userTestClass, dcprop);
        // addInetService reports its outcome through dcprop. A success leaves an "id" entry, and
        // on failure "error" is read for the log message below.
        if(dcprop.getProperty("id") != null) {
            resourceid = Long.parseLong(dcprop.getProperty("id"));
        }
        if(resourceid != -1) {
            // The args row and the initial availability of 1 are written before scheduling. A
            // failure in the topology or scheduling block is only printed and still returns the
            // new id.
            insertWeblogicDiscArgs(resourceid, discovery_option, admin, server.getName());
            AMThresholdApplier thresholdApplier = new AMThresholdApplier();
            thresholdApplier.applyThreshold(Math.toIntExact(resourceid), WEBLOGIC_AVAILABILITY_ID, 1L, System.currentTimeMillis());
            try{
                TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
                InetService object=(InetService)tapi.getByName(dcprop.getProperty("name"));
                // The topology object's protocol version is brought in line with the parent's
                // version whenever it is unset or differs, then the object is saved. The thread
                // pauses for half a second after the save and before collection is scheduled.
                if (object != null && (object.getProtocolVersion() == null || !object.getProtocolVersion().equals(dcprop.getProperty("version")))) {
                    object.setProtocolVersion(dcprop.getProperty("version")); // NO I18N
                    if(tapi != null){
                        tapi.updateObject((ManagedObject)object);
                        Thread.sleep(500);
                    }
                }
                AMDataCollector  collector = new AMDataCollector();
                // The poll interval is parsed from the parent property. A missing or non-numeric
                // value lands in the catch and skips scheduling, but the monitor and args row
                // remain.
                collector.scheduleDataCollection(Math.toIntExact(resourceid), Integer.parseInt(parentProperties.getProperty("pollinterval")), dcprop);
            }catch(Exception e){
                e.printStackTrace();
            }
            AMLog.debug("WeblogicUtil : Monitor added, listen address : "+server.getListenAddress()+" port : "+server.getListenPort()+" server name : "+server.getName()+" isadmin : "+admin+" parent displayname : "+parentProperties.getProperty("displayname")+" resourceid : "+resourceid);
        } else {
            AMLog.debug("WeblogicUtil : Weblogic monitor addition failed, listen address : "+server.getListenAddress()+" port : "+server.getListenPort()+" server name : "+server.getName()+" isadmin : "+admin+" parent displayname : "+parentProperties.getProperty("displayname")+" Reason : "+dcprop.getProperty("error"));
        }        
        return resourceid;
    }

    /**
     * This method is used to get properties from admin server while adding a new Child Server.
     * @param resourceName
     * @return the properties used by admin server to configuration parameters
     */
    public static Properties getWeblogicProperties(String resourceName) {

        // Assembles the property set that createWLManagedServer needs from the admin resource:
        // netmask, SSL flag, display name, poll interval, protocol version and credentials. Any
        // exception returns whatever was set before it, possibly an empty Properties.
        Properties props = new Properties();

        try {
            TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            ManagedObject mobject = tapi.getByName(resourceName);
            InetService is = (InetService) mobject;

            ApplnDataCollectionAPI dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            CollectData collectData = dcApi.getCollectData(resourceName, "WLS");
            AMAdvancedResourceConfig obj = (AMAdvancedResourceConfig) collectData;

            // The netmask comes from the interface's topology object when the service names one.
            // Otherwise it falls back to a direct query joining InetService with TopoObject.
            if (is != null && is.getInterfaceName() != null) {
                ManagedObject mobject1 = tapi.getByName(is.getInterfaceName());
                TopoObject topoObject = (TopoObject) mobject1;
                props.setProperty("subnetmask", topoObject.getNetmask());
            }
            else
            {
                props.setProperty("subnetmask", getNeskMask(resourceName));
            }

            if (obj.getUserProperty("sslenabled") == null) {
                props.setProperty("sslenabled", "false");
            } else {
                props.setProperty("sslenabled", obj.getUserProperty("sslenabled"));
            }
            props.setProperty("displayname", collectData.getDisplayName());
            props.setProperty("pollinterval", ""+ collectData.getPollInterval());
            props.setProperty("version", is.getProtocolVersion());
            // Credentials are read from the stored resource configuration keyed by the collect
            // data's resource id, not from the topology object.
            Properties resourceProps = DataCollectionDBUtil.getAMResourceConfigDetails(obj.getResourceID());
            props.setProperty("username", resourceProps.getProperty("username"));
            props.setProperty("password", resourceProps.getProperty("password"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;

    }

    private static String getNeskMask(String resourcename) {
        // Returns the netmask of the interface the named service sits on, or an empty string when
        // no row matches or the query fails.
        String query = "SELECT TopoObject.NETMASK FROM InetService,TopoObject  WHERE InetService.NAME=? AND InetService.INTERFACENAME=TopoObject.NAME";
        PreparedStatement ps = null;
        ResultSet rs = null;
        String netMask = "";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourcename);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                netMask = rs.getString(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return netMask;
    }

    /**
     * Links a child server to its parent for availability and adds an attribute dependency so that
     * the child's health attribute follows the parent's attribute. For example, a server under a
     * cluster has its health, 218, depend on cluster health, 251.
     */
    public static void insertDependencies(long parentResourceId, long childResourceId, String parentType) {
        // childs availability depends on parent availability
        DBUtil.insertParentChildMapper(Math.toIntExact(parentResourceId), Math.toIntExact(childResourceId));
        // An admin parent links its health (218) to the child's health (218).
        int parentAttribID = WEBLOGIC_HEALTH_ID; // for admin server, child servers availability dependent on admin health
        if (WEBLOGIC_CLUSTER_TYPE.equals(parentType)) {
            parentAttribID = 251; // for cluster, child servers availability dependent on cluster health
        }
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        adder.checkAndAdd(Math.toIntExact(parentResourceId), parentAttribID, Math.toIntExact(childResourceId), WEBLOGIC_HEALTH_ID);
    }

    public static long addWeblogicMonitor(long parentResourceid, WeblogicServerBean server, boolean isAdmin, WLS_DISCOVER_OPTION discovery_option) {
        // Looks up the parent's resource name, gathers its properties and creates the monitor. The
        // parent here is the admin resource, which supplies credentials and settings even when the
        // new server sits under a cluster.
        String resourceName = DBUtil.getResourceNameFromId(""+parentResourceid);
        Properties parentProperties = getWeblogicProperties(resourceName);
        long resid = createWLManagedServer(server, parentProperties, isAdmin, discovery_option);
        return resid;
    }

    /**
     * Finds an existing WebLogic server monitor for the bean by display name or by any resource
     * name built from its addresses and port, and returns -1 when none matches. Query errors are
     * thrown to the caller rather than swallowed.
     */
    public static long checkAndGetWeblogicResourceId(WeblogicServerBean server, String parentDisplayName) throws Exception{
        long resId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
          List<String> listenAddresses = server.getListenAddress();
         // The candidate list starts with the raw listen addresses, and each is then extended with
         // its canonical host name and resolved IP. An UnknownHostException ends the expansion but
         // keeps the candidates gathered so far.
         List<String> ipaddressAndHostnamesToMatch = new ArrayList<>();
        ipaddressAndHostnamesToMatch.addAll(listenAddresses);
        try {
            for(String listenAddress : listenAddresses) {
                InetAddress inetAddress = InetAddress.getByName(listenAddress);
                ipaddressAndHostnamesToMatch.add(inetAddress.getCanonicalHostName());
                ipaddressAndHostnamesToMatch.add(CommonUtil.getIPAddress(listenAddress));
                // a loopback address also matches every local IP; stop at the first one
                if(CommonUtil.isLoopBackAddress(listenAddress)){
                    ipaddressAndHostnamesToMatch.addAll(Util.getAllLocalhostIPs());
                    break;
                }
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
         try {
                // One RESOURCENAME placeholder is generated per candidate, so parameter 1 is the
                // display name and candidates bind from index 2 onward.
                String query = "select RESOURCEID from AM_ManagedObject where TYPE='WEBLOGIC-server' and (DISPLAYNAME = ? or "+framePSQueryWithResourceName(ipaddressAndHostnamesToMatch.size())+" )";
                ps = AMConnectionPool.getPreparedStatement(query);
                if(parentDisplayName != null && server.getName() != null) {
                    ps.setString(1, server.getName() + "_"+ parentDisplayName);
                } else {
                    // Binding an empty string keeps the placeholder filled when either name part
                    // is missing, leaving only the resource-name conditions to match.
                    ps.setString(1,""); 
                }
                for(int counter=0; counter < ipaddressAndHostnamesToMatch.size(); counter++) {
                    ps.setString(counter+2, "IF-"+ipaddressAndHostnamesToMatch.get(counter)+"_"+WEBLOGIC_MANAGED_SERVER_TYPE+"_"+server.getListenPort());
                }

                rs = AMConnectionPool.executeQuery(ps);
                // Only the first matching row is used. If several monitors match, which one comes
                // back depends on the database's row order.
                if(rs.next()) {
                    resId = rs.getLong(1);
                }
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        return resId;
    }

    /**
     * Reads the admin flag stored at creation. A missing row or a query error yields false.
     */
    public static boolean isAdminServerInArgs(long resourceid) {
        boolean isAdmin = false;
        String query = "SELECT ISADMIN FROM AM_WEBLOGIC_ARGS WHERE RESOURCEID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                isAdmin = rs.getBoolean(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isAdmin;
    }

    public static long getAdminServerFromDB(long resourceid){
        long adminId = -1;
        // First looks for a direct parent of type WEBLOGIC-server, which covers servers mapped
        // straight under an admin.
        String query = "SELECT MO.RESOURCEID FROM AM_ManagedObject MO, AM_PARENTCHILDMAPPER PMO WHERE PMO.CHILDID= ? AND MO.RESOURCEID=PMO.PARENTID AND ( MO.TYPE='WEBLOGIC-server')" ;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                adminId = rs.getLong(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
         // A server under a cluster has a cluster as its direct parent, so the second query goes
         // up two levels through the mapper to find a WEBLOGIC-server grandparent. It returns -1
         // if neither level matches.
         if(adminId == -1) { //if parent id not found then check who is the grand parent(means admin of admin)
            query = "SELECT PM1.PARENTID FROM AM_PARENTCHILDMAPPER PM1, AM_PARENTCHILDMAPPER PM2, AM_ManagedObject MO WHERE PM1.CHILDID = PM2.PARENTID AND PM2.CHILDID = ? AND PM1.PARENTID = MO.RESOURCEID AND MO.TYPE='WEBLOGIC-server' " ;
            ps = null;
            rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceid);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()) {
                    adminId = rs.getLong(1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        } 
        return adminId;
    }

    public static WLS_DISCOVER_OPTION getDiscoveryStatus(long resourceid) {
        // Defaults to 0, so a resource with no args row or a failed query reports DO_NOT_DISCOVER.
        // A stored value outside 0 to 2 returns null.
        int option = 0;
        String query = "SELECT DISCOVEROPTION FROM AM_WEBLOGIC_ARGS WHERE RESOURCEID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                option = rs.getInt(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return WLS_DISCOVER_OPTION.get(option);
    }

    /**
     * Builds a cluster bean from its stored configuration and its most recent performance row. A
     * missing configuration row still returns a bean, with "-" in the text fields and the
     * requested id.
     */
    public static WeblogicClusterBean getClustersDataFromDB(long clusterResourceId) {
        String query = "SELECT AM_WLS_CLUSTER.* FROM AM_WLS_CLUSTER WHERE ID = ?";
        PreparedStatement ps = null;
        WeblogicClusterBean bean = new WeblogicClusterBean();
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, clusterResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                bean.setClusterName(rs.getString("CLUSTERNAME"));
                String address = rs.getString("CLUSTERADDRESS");
                // An empty or null cluster address is shown as "-".
                if( address == null || address.isEmpty() ) address = "-";
                bean.setClusterAddress(address);
                bean.setLoadAlgorithm(rs.getString("LOADALGORITHM"));
                bean.setMulticastAddress(rs.getString("MULTICASTADDRESS"));
                // getInt returns 0 for SQL NULL, so the text value is checked first and a NULL
                // port leaves the bean's default untouched.
                if(rs.getString("MULTICASTPORT") != null) {
                    bean.setMulticastPort(rs.getInt("MULTICASTPORT"));
                }
                bean.setBufferSize(rs.getLong("BUFFERSIZE"));
                bean.setId(clusterResourceId);
                getClusterPerDataFromDB(bean);
            } else {
                bean.setClusterName("-");
                bean.setClusterAddress("-");
                bean.setLoadAlgorithm("-");
                bean.setMulticastAddress("-");
                bean.setId(clusterResourceId);
                getClusterPerDataFromDB(bean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return bean;
    }

    /**
     * Writes one AM_ManagedObjectData row for each managed cluster. The row holds the latest
     * availability severity (attribute 250), the latest health severity (251), the response time
     * and the collection time. A cluster with no event, or a non-numeric severity, raises inside
     * the try and is skipped with a stack trace.
     */
    public static void addAvailHealthEntryForWeblogicClusters(Map<String, Long> childMOmap, long responseTime, long dcTime) {
        if(childMOmap == null) {
            return;
        }
        for(Long clusterResId : childMOmap.values()) {
            if(!DBUtil.isUnManaged(""+clusterResId)){
                HashMap <String, String> avail_status = FaultUtil.getLatestEvent(clusterResId + "_" + CLUSTER_AVAILABILITY_ID, true);
                HashMap <String, String> health_status = FaultUtil.getLatestEvent(clusterResId + "_" + CLUSTER_HEALTH_ID, true);
                try {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObjectData VALUES("+clusterResId+","+Integer.parseInt(avail_status.get("SEVERITY"))+","+Integer.parseInt(health_status.get("SEVERITY"))+","+responseTime+","+dcTime+")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads only the newest performance row: the query is ordered by collection time, newest
     * first, and then wrapped to return a single row. With no rows, the bean is flagged as having
     * no performance metrics, so callers can tell that from real zero counters.
     */
    private static void getClusterPerDataFromDB(WeblogicClusterBean bean) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT * FROM AM_WLS_ClusterData WHERE ID = ? ORDER BY COLLECTIONTIME DESC";
        query = DBQueryUtil.getTopNValues(query, 1);
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, bean.getId());
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                bean.setFfDropped(rs.getLong("FFDROPPED"));
                bean.setFfReceived(rs.getLong("FFRECEIVED"));
                bean.setFfSent(rs.getLong("FFSENT"));
                bean.setMcmLost(rs.getLong("MCMLOST"));
                bean.setReqResend(rs.getLong("REQRESEND"));
            } else {
                bean.setPerfMetricsPresent(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The cluster monitor's resource name is name_parentResourceId, matching the key
     * insertClusterData looks up, and its display name is name_parentDisplayName. Returns -1 when
     * the insert raises SQLException.
     */
    private static long createMO(String name, long resourceid, String type, String parentDisplayName) {
        int resId = -1;
        try {
            resId = DataCollectionDBUtil.CheckandinsertAMMO(name+"_"+resourceid, type, name+"_"+parentDisplayName, Math.toIntExact(resourceid), true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Returns the resource id of the server monitor under the parent, creating it when needed, or
     * -1 when the lookup throws or creation fails. Either way, a successful id ends with the
     * parent link and health dependency being (re)applied.
     */
    private static long checkAndCreateWeblogicManagedServerMO(long parentResourceid, String parentDisplayName, WeblogicServerBean server, WLS_DISCOVER_OPTION discovery_option, String parentType, long adminServerResourceId) {
        long resid = -1;
        try {
            resid = checkAndGetWeblogicResourceId(server, parentDisplayName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if(resid == -1) {
            // resource id not found, create the new MOs
            resid = addWeblogicMonitor(adminServerResourceId, server, false, discovery_option);
            if(resid != -1 && discovery_option == WLS_DISCOVER_OPTION.DISOVER_AND_UNMANAGE) {
                unmanageMonitor(resid);
                AMLog.debug("WeblogicUtil : Weblogic server is put into unmanage state since the discover option is DISOVER_AND_UNMANAGE : "+resid);
            }
        } else {
            // monitor already present, update the discovery_option
            updateWeblogicDiscArgs(resid, discovery_option, false, server.getName());
        }
        if(resid != -1) {
            insertDependencies(parentResourceid, resid, parentType);
        }
        return resid;
    }

    /**
     * returns "RESOURCENAME = ? or " repeated count times, without the trailing "or "
     * @param count the number of RESOURCENAME conditions to form
     * @return the joined conditions, or an empty string when count is 0
     */
    private static String framePSQueryWithResourceName(int count) {
        // Builds one OR condition per address candidate for checkAndGetWeblogicResourceId. For
        // example, count 2 gives "RESOURCENAME = ? or RESOURCENAME = ? ", because cutting three
        // characters drops the final "or " and keeps its leading space.
        if(count == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        while(count > 0) {
            builder.append("RESOURCENAME = ? or ");
            count--;
        }
        return builder.substring(0, builder.length() - 3 );
    }

    /**
     * applies the down threshold status for all the child clusters under this domain
     */
    public static void applyAvailabilityDownThresholdForChildClusters(long resourceid, AMThresholdApplier thresholdApplier, long dcTime, Map<String, Long> childClusters) {
         // A null or empty map does nothing. Otherwise each cluster is marked unavailable and its
         // health is recomputed.
         if(childClusters == null || childClusters.isEmpty()) {
             return;
         }
        for(Long childId : childClusters.values()) {
            thresholdApplier.applyThreshold(Math.toIntExact(childId), CLUSTER_AVAILABILITY_ID, 0L, dcTime);
            applyClusterHealthRCA(childId, dcTime);
        }
    }

    private static void applyClusterHealthRCA(long clusterResId, long dcTime) {
        // Ids of zero or below and unmanaged clusters get no RCA, so callers can pass -1 or stale
        // entries without checking. Any failure is logged and printed, never thrown.
        if(clusterResId <= 0 || DBUtil.isUnManaged(""+clusterResId)) {
            return;
        }
        try {
            new AMRCAnalyser().applyRCA(Math.toIntExact(clusterResId), CLUSTER_HEALTH_ID, dcTime);
        } catch (Exception ex) {
            AMLog.debug("WeblogicUtil :: applyClusterHealthRCA() :: Failed to compute health for clusterResId=" + clusterResId + " :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }


}
