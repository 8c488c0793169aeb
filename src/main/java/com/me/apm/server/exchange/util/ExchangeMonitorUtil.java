/*
 * Static helpers for monitoring an Exchange server. One chain turns role properties into a
 * role/version key, that key into a service-group name, and the group into a comma-separated list
 * of Windows services. The list comes from the monitor's configured arguments, or from a built-in
 * table when none are configured. Other methods pick a counter script for a role key, run
 * PowerShell scripts that report service and component states, and write one column of the
 * monitor's argument row to the database. The class holds no state, so each method depends only on
 * its arguments, the configuration cache and the scripts. "False" is passed between methods to
 * mean no role or no services.
 */
package com.me.apm.server.exchange.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class ExchangeMonitorUtil {
    /**
     * Looks up serviceselected as a property key whose value is a comma-separated service list,
     * then marks each name Running or Stopped against one run of the service-state script. Rows
     * are tab/pipe separated and wrapped in start/end table markers. A value of 1 or 0 goes in the
     * availability column. Any exception, such as the property being absent so that split is
     * called on null, is printed, and whatever was built so far is returned. That is often an
     * empty string.
     */
    public static String getExchangeServices(final Properties props ,String serviceselected)
    {
        StringBuffer outputServices = new StringBuffer();
        try {
            // Reads the property named by serviceselected, not the literal key "serviceselected".
            // For example, serviceselected "MBXServices2013" reads the list stored under that key.
            String tempservices = props.getProperty(serviceselected);
            List<String> argsList = null;
            if(!serviceselected.isEmpty()){
                // String.split drops trailing empty strings, so a list ending in a comma, as
                // getServicesList produces, yields no blank entry. For example,
                // "MSExchangeIS,MSExchangeRPC," gives two names.
                argsList =  Arrays.asList(tempservices.split(","));
                // The script runs once with no arguments and a 600-second timeout, and its whole
                // output is reused for every name checked below.
                String servicesrunning = PowershellUtil.getPSOutputWithPb(props, "EX_GetServiceState.ps1", false, null, "", 600);
                // A null or empty script result produces no table at all, not a table of stopped
                // services.
                if (servicesrunning != null && !servicesrunning.equals("")) {
                    outputServices.append("<--table Exchange Services starts-->\n");
                    outputServices.append("ServiceName\t|Status\t|custom_row_availability\t|custom_row_message\n");
                    for (String servicename : argsList) {
                        // A list of "False" is the marker from getServicesList for a role with no
                        // services, so it creates no row.
                        if (!servicename.equalsIgnoreCase("False")) {
                                // The check is a case-insensitive substring search over the raw
                                // script output, not a match of whole lines. Any service whose
                                // name appears anywhere in the output counts as Running.
                                if (servicesrunning.toLowerCase().contains(servicename.toLowerCase())) {
                                    outputServices.append(FormatUtil.getString(servicename));
                                    outputServices.append("\t|Running\t|1\t|");
                                    outputServices.append(FormatUtil.getString(servicename)+ " Service is available as it is in Started state.");
                                    outputServices.append("\n");
                                } else {
                                    outputServices.append(FormatUtil.getString(servicename));
                                    outputServices.append("\t|Stopped\t|0\t|");
                                    outputServices.append(FormatUtil.getString(servicename)+ " Service is not available as it is in Stopped state.");
                                    outputServices.append("\n");
                                }
                        }
                    }
                    outputServices.append("<--table Exchange Services ends-->\n");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputServices.toString();
    }
    
    /**
     * Runs the component-state script and, if it answers, wraps its output under a
     * ComponentName/State header between table markers. connecuri is the script's only argument,
     * and it is left out when null. A caller-supplied timeout bounds the script run. On an
     * exception the resource id from props is logged with the message, and the possibly empty
     * buffer is returned.
     */
    public static String getExchangeComponentStates(final Properties props, final String connecuri, final int timeout) {
        final String resid = props.getProperty("resourceid");
        final StringBuffer componentStateOutput = new StringBuffer();
        try {
            final ArrayList<String> psArgs = new ArrayList<String>();
            if (connecuri != null) {
                psArgs.add(connecuri);
            }
            final String componentOutput = PowershellUtil.getPSOutputWithPb(props, "E2013_ComponentStates.ps1", false, psArgs, "", timeout);
            // An output containing "RemoteSessionFailed" is treated like no output, so a failed
            // remote session yields an empty string instead of a table holding the error text.
            if (componentOutput != null && !componentOutput.equals("") && !componentOutput.contains("RemoteSessionFailed")) {
                componentStateOutput.append("<--table Exchange Component State starts-->\n");
                componentStateOutput.append("ComponentName\t|State\n");
                // The script output is appended verbatim, so its lines must already be in the
                // ComponentName|State layout the header declares.
                componentStateOutput.append(componentOutput);
                componentStateOutput.append("<--table Exchange Component State ends-->\n");
            }
        }
        catch (final Exception ex) {
            AMLog.debug("ExchangeMonitorUtil :: getExchangeComponentStates() :: Exception Occurred for ResourceId :: " + resid + " :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return componentStateOutput.toString();
    }

    /**
     * Derives the role/version key from the per-version role properties. The checks run from 2019
     * down to 2007, and the first matching role wins, so a 2019 role hides any role set for an
     * older version. All five role properties and "version" must be present. A null in any
     * property the chain reaches throws an uncaught NullPointerException.
     */
    public static String getSelectedRoleAndVersion(final Properties props) {
        final String ServerRole2019 = props.getProperty("ServerRole2019");
        final String ServerRole2016 = props.getProperty("ServerRole2016");
        final String ServerRole2013 = props.getProperty("ServerRole2013");
        final String ServerRole2010 = props.getProperty("ServerRole2010");
        final String ServerRole2007 = props.getProperty("ServerRole2007");
        final String exVersion = props.getProperty("version");
        String selectedRoleVersion = null;
        if (ServerRole2019.equalsIgnoreCase("mbxserver2019")) {
            selectedRoleVersion = "mbxserver2019";
        }
        else if (ServerRole2019.equalsIgnoreCase("edgeserver2019")) {
            selectedRoleVersion = "edgeserver2019";
        }
        else if (ServerRole2016.equalsIgnoreCase("mbxserver2016")) {
            selectedRoleVersion = "mbxserver2016";
        }
        else if (ServerRole2016.equalsIgnoreCase("edgeserver2016")) {
            selectedRoleVersion = "edgeserver2016";
        }
        else if (ServerRole2013.equalsIgnoreCase("mbxserver2013")) {
            selectedRoleVersion = "mbxserver2013";
        }
        else if (ServerRole2013.equalsIgnoreCase("casserver2013")) {
            selectedRoleVersion = "casserver2013";
        }
        else if (ServerRole2013.equalsIgnoreCase("edgeserver2013")) {
            selectedRoleVersion = "edgeserver2013";
        }
        else if (ServerRole2010.equalsIgnoreCase("mbxserver2010")) {
            selectedRoleVersion = "mbxserver2010";
        }
        else if (ServerRole2010.equalsIgnoreCase("casserver2010")) {
            selectedRoleVersion = "casserver2010";
        }
        else if (ServerRole2010.equalsIgnoreCase("edgeserver2010")) {
            selectedRoleVersion = "edgeserver2010";
        }
        else if (ServerRole2010.equalsIgnoreCase("hubserver2010")) {
            selectedRoleVersion = "hubserver2010";
        }
        else if (ServerRole2010.equalsIgnoreCase("umserver2010")) {
            selectedRoleVersion = "umserver2010";
        }
        else if (ServerRole2007.equalsIgnoreCase("mbxserver2007")) {
            selectedRoleVersion = "mbxserver2007";
        }
        else if (ServerRole2007.equalsIgnoreCase("casserver2007")) {
            selectedRoleVersion = "casserver2007";
        }
        else if (ServerRole2007.equalsIgnoreCase("edgeserver2007")) {
            selectedRoleVersion = "edgeserver2007";
        }
        else if (ServerRole2007.equalsIgnoreCase("hubserver2007")) {
            selectedRoleVersion = "hubserver2007";
        }
        else if (ServerRole2007.equalsIgnoreCase("umserver2007")) {
            // This branch returns "UMServices2007", not a key of the "umserver2007" form used by
            // the other branches.
            selectedRoleVersion = "UMServices2007";
        }
        else if (exVersion.equalsIgnoreCase("2003")) {
            selectedRoleVersion = "2003server";
        }
        else if ((exVersion.equalsIgnoreCase("2019") || exVersion.equalsIgnoreCase("SE")) && ServerRole2019.equalsIgnoreCase("False")) {
            // "False" is returned only when the version is known and its role property is
            // literally "False". Any other unmatched combination falls through and returns null.
            // For example, version "2016" with ServerRole2016 "False" gives "False", while version
            // "2016" with ServerRole2016 "other" gives null.
            selectedRoleVersion = "False";
        }
        else if (exVersion.equalsIgnoreCase("2016") && ServerRole2016.equalsIgnoreCase("False")) {
            selectedRoleVersion = "False";
        }
        else if (exVersion.equalsIgnoreCase("2013") && ServerRole2013.equalsIgnoreCase("False")) {
            selectedRoleVersion = "False";
        }
        else if (exVersion.equalsIgnoreCase("2010") && ServerRole2010.equalsIgnoreCase("False")) {
            selectedRoleVersion = "False";
        }
        else if (exVersion.equalsIgnoreCase("2007") && ServerRole2007.equalsIgnoreCase("False")) {
            selectedRoleVersion = "False";
        }
        return selectedRoleVersion;
    }
    
    /**
     * Built-in fallback that maps a service-group name, ignoring case, to a fixed comma-separated
     * list of Windows service names. getServicesList uses it when the configuration has no monitor
     * arguments. An unknown group name returns "False", and a null name throws.
     */
    public static String getServiceNamesList(final String servicename) {
        String servicelist = "False";
        if (servicename.equalsIgnoreCase("MBXServices2019")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeMailboxReplication";
        }
        else if (servicename.equalsIgnoreCase("EDGEServices2019")) {
            servicelist = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
        }
        else if (servicename.equalsIgnoreCase("MBXServices2016")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM,MSExchangeMailboxReplication";
        }
        else if (servicename.equalsIgnoreCase("EDGEServices2016")) {
            servicelist = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
        }
        else if (servicename.equalsIgnoreCase("MBXServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM";
        }
        else if (servicename.equalsIgnoreCase("CASServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeServiceHost,MSExchangeUM";
        }
        else if (servicename.equalsIgnoreCase("EDGEServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
        }
        else if (servicename.equalsIgnoreCase("MBXServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeSearch,MSExchangeSA,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeMonitoring,MSExchangeServiceHost,msftesql-Exchange";
        }
        else if (servicename.equalsIgnoreCase("CASServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeAB,MSExchangeFDS,MSExchangeFBA,MSExchangeIMAP4,MSExchangePOP3,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeProtectedServiceHost,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("EDGEServices2010")) {
            servicelist = "ADAM_MSExchange,MSExchangeAntispamUpdate,MSExchangeEdgeCredential,MSExchangeTransport,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("HUBServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeProtectedServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("UMServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
        }
        else if (servicename.equalsIgnoreCase("MBXServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeSearch,MSExchangeServiceHost,MSExchangeSA,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("CASServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSExchangeIMAP4,MSExchangePOP3,MSExchangeServiceHost";
        }
        else if (servicename.equalsIgnoreCase("EDGEServices2007")) {
            servicelist = "ADAM_MSExchange,MSExchangeAntispamUpdate,EdgeCredentialSvc,MSExchangeTransport,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("HUBServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeEdgeSync,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch";
        }
        else if (servicename.equalsIgnoreCase("UMServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
        }
        else if (servicename.equalsIgnoreCase("Services2003")) {
            servicelist = "MSExchangeInformationStore,MSExchangeSiteReplicationStore,MSExchangeMTAStacks,MSExchangeManagement,MSExchangeSMTP,MSExchangePOP3,MSExchangeIMAP4,MSExchangeSystemAttendant,MSExchangeRoutingEngine,MSExchangeEventService";
        }
        return servicelist;
    }
    
    /**
     * Maps a role/version key, ignoring case, to the service-group name whose lookup
     * getServicesList performs. For example, "casserver2010" maps to "CASServices2010". Unknown
     * keys, including "False", return "False", and a null role throws.
     */
    public static String getRoleServices(final String role) {
        String servicename = "False";
        if (role.equalsIgnoreCase("mbxserver2019")) {
            servicename = "MBXServices2019";
        }
        else if (role.equalsIgnoreCase("edgeserver2019")) {
            servicename = "EDGEServices2019";
        }
        else if (role.equalsIgnoreCase("mbxserver2016")) {
            servicename = "MBXServices2016";
        }
        else if (role.equalsIgnoreCase("edgeserver2016")) {
            servicename = "EDGEServices2016";
        }
        else if (role.equalsIgnoreCase("mbxserver2013")) {
            servicename = "MBXServices2013";
        }
        else if (role.equalsIgnoreCase("casserver2013")) {
            servicename = "CASServices2013";
        }
        else if (role.equalsIgnoreCase("edgeserver2013")) {
            servicename = "EDGEServices2013";
        }
        else if (role.equalsIgnoreCase("mbxserver2010")) {
            servicename = "MBXServices2010";
        }
        else if (role.equalsIgnoreCase("casserver2010")) {
            servicename = "CASServices2010";
        }
        else if (role.equalsIgnoreCase("edgeserver2010")) {
            servicename = "EDGEServices2010";
        }
        else if (role.equalsIgnoreCase("hubserver2010")) {
            servicename = "HUBServices2010";
        }
        else if (role.equalsIgnoreCase("umserver2010")) {
            servicename = "UMServices2010";
        }
        else if (role.equalsIgnoreCase("mbxserver2007")) {
            servicename = "MBXServices2007";
        }
        else if (role.equalsIgnoreCase("casserver2007")) {
            servicename = "CASServices2007";
        }
        else if (role.equalsIgnoreCase("edgeserver2007")) {
            servicename = "EDGEServices2007";
        }
        else if (role.equalsIgnoreCase("hubserver2007")) {
            servicename = "HUBServices2007";
        }
        else if (role.equalsIgnoreCase("umserver2007")) {
            servicename = "UMServices2007";
        }
        else if (role.equalsIgnoreCase("2003server")) {
            servicename = "Services2003";
        }
        return servicename;
    }
    
    /**
     * Resolves a service-group name to a comma-separated service list. "False" is returned
     * unchanged. Otherwise the list is built from the configured monitor arguments for
     * "Exchange-server", or from getServiceNamesList when there are none.
     */
    public static String getServicesList(final String servicename) {
        String servicelist = null;
        if (!servicename.equalsIgnoreCase("False")) {
            // Starts the result as an empty string so the loop below can append to it with +=.
            servicelist = new StringBuffer().toString();
            // A null result means the configuration has no arguments for this monitor type, and
            // the else branch uses the built-in table. An empty list instead leads to an empty
            // result.
            final ArrayList<Properties> argslist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments("Exchange-server");
            if (argslist != null) {
                String argname = null;
                HashMap<String, String> defaults_list = new HashMap<String, String>();
                // No break here, so if several arguments share the same Name, the last one wins.
                // The comparison is case-sensitive, unlike the lookups elsewhere in this class,
                // and an argument with no Name throws.
                for (int i = 0; i < argslist.size(); ++i) {
                    final Properties argmap = argslist.get(i);
                    argname = (String)argmap.get("Name");
                    if (argname.equals(servicename)) {
                        // The unchecked cast assumes the configuration stores ArgumentTypeList as
                        // a HashMap of strings.
                        defaults_list = (HashMap<String, String>)argmap.get("ArgumentTypeList");
                    }
                }
                // Only the map's values are joined, each followed by a comma, in the map's
                // iteration order. For example, values MSExchangeIS and MSExchangeRPC give
                // "MSExchangeIS,MSExchangeRPC," in either order. If no argument name matched, the
                // map stays empty and the method returns "", not "False".
                for (final String key : defaults_list.keySet()) {
                    final String def_value = defaults_list.get(key);
                    servicelist += def_value + ",";
                }
            }
            else {
                servicelist = getServiceNamesList(servicename);
            }
        }
        else {
            servicelist = "False";
        }
        return servicelist;
    }
    
    /**
     * Picks the counter script file for a role/version key, ignoring case. Unknown keys, including
     * "False", return null, so callers must check for null before running a script.
     */
    public static String getPSScripttoexecute(final String selectedRoleandVersion) {
        String scriptToExecute = null;
        if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2019")) {
            scriptToExecute = "E2019_MBX_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2019")) {
            // The 2019 Edge role reuses the 2016 Edge counter script.
            scriptToExecute = "E2016_EDGE_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2016")) {
            scriptToExecute = "E2016_MBX_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2016")) {
            scriptToExecute = "E2016_EDGE_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2013")) {
            scriptToExecute = "E2013_MBX_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("casserver2013")) {
            scriptToExecute = "E2013_CAS_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2013")) {
            scriptToExecute = "E2013_EDGE_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2010")) {
            scriptToExecute = "E2010_MBX_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("casserver2010")) {
            scriptToExecute = "E2010_CAS_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("hubserver2010") || selectedRoleandVersion.equalsIgnoreCase("edgeserver2010")) {
            scriptToExecute = "E2010_TRANSPORT_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("umserver2010")) {
            scriptToExecute = "E2010_UM_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2007")) {
            scriptToExecute = "E2007_MBX_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("casserver2007")) {
            scriptToExecute = "E2007_CAS_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2007")) {
            scriptToExecute = "E2007_EDGE_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("hubserver2007")) {
            scriptToExecute = "E2007_HUB_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("umserver2007")) {
            scriptToExecute = "E2007_UM_Counters.ps1";
        }
        else if (selectedRoleandVersion.equalsIgnoreCase("2003server")) {
            scriptToExecute = "E2003_Counters.ps1";
        }
        return scriptToExecute;
    }
 
    /**
     * Sets one column of this resource's row in the Exchange-server argument table. The table name
     * carries the numeric type id, and the row is chosen by the resourceid property. The value is
     * bound as a string parameter. Failures, such as a null or non-numeric resourceid, are printed
     * and not rethrown.
     */
    public static void updateMonitorDetails(final Properties props , final String columnname , final String columnvalue)
    {
        String resourceid = props.getProperty("resourceid");
        PreparedStatement ps = null;
        // The type id is resolved from the monitor type name and becomes part of the table name,
        // so it must be resolved before any SQL is built.
        Long typeid = AMSecurityUtil.parseLong(Constants.getTypeId("Exchange-server"), false);

        try
        {
            // With no usable type id, the method skips the update and only closes the statement,
            // which is still null.
            if(typeid != null && typeid != -1)
            {
                // Table and column names cannot be bound as parameters, so the column name is
                // passed through DBQueryUtil.escapeDBColumn and the type id is a parsed Long. Only
                // the new value and the resource id are bound.
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+typeid+" SET " +DBQueryUtil.escapeDBColumn(columnname)+ "=? where RESOURCEID=?");
                ps.setString(1, columnvalue);
                // Long.parseLong throws NumberFormatException for a missing or non-numeric
                // resourceid. The catch below handles it, so no update is made.
                ps.setLong(2, Long.parseLong(resourceid));
                AMConnectionPool.executeUpdateStmt(ps);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether the update succeeded, failed or was skipped, so the statement is handed
            // back for closing in every case, including when it was never created.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
