/*
 * Polls a device's management XML API for one monitored resource and turns the replies into the
 * monitor's key=value and table text. callMain loads the settings with setPropeties and checks the
 * session through getConnection. getData then fetches four object classes (network elements,
 * fabric extenders, rack units and chassis) and, optionally, faults. It parses each DOM reply into
 * model objects and appends counts and tables to the ucsData builder. Session cookies are looked
 * up in CiscoUCSLoginHandler.cookiesMap by resourceid, so the settings must be loaded before any
 * request is made. Parse helpers return -1 on bad attributes, and each fetch catches its own
 * exception, so a failed class gives empty tables rather than a failed poll.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collects inventory, health and fault data from a Cisco UCS manager over its XML API and renders
 * it as key=value lines and delimited tables. ucsData is an instance field that is cleared at
 * the start of each callMain, so each callMain output holds only what that call appended.
 */
public class CiscoUCSDataCollector implements CustomDCInf {

    /**
     * Host, port, SSL flag and credentials are reloaded by setPropeties on every callMain, so
     * values from the properties constructor only last until the first poll.
     */
    private String hostname = null;
    private boolean sslEnabled = false;
    /**
     * Defaults to 80 when no port property is given; it is passed along with sslEnabled to every
     * login and data request.
     */
    private int port = 80;
    /**
     * Keys the cookie map. It stays at -1 when no resourceid property is given, and keeps its
     * previous value when the property is not a number.
     */
    private long resourceid = -1l;
    private String username;
    private String password;
    /**
     * Holds Boolean flags under FAULTS and PORTS that turn on fault collection and port tables;
     * when this is null, both are off.
     */
    private Properties dcComponents = null;
    /**
     * Milliseconds taken by the networkElement request in getFabricInterConnects, reported as
     * script_responsetime.
     */
    long responseTime = 0l;
    /**
     * Minutes back from now within which a fault's last transition must fall for getFaults to
     * report it, checked in recentFault.
     */
    int pollingInterval = 5;
    /**
     * Request timeout passed to every login and data call. CheckAuthentication also writes to this
     * field.
     */
    int timeout = 30;
    /**
     * Output of one poll. callMain clears it, then getData and the append methods write to it in a
     * fixed order, and that order is the output layout.
     */
    private StringBuilder ucsData = new StringBuilder();

    public CiscoUCSDataCollector() {
    }

    /**
     * Loads the settings at once. callMain loads them again from its own argument.
     */
    public CiscoUCSDataCollector(Properties args) {
        setPropeties(args);
    }

    /**
     * Copies the connection settings from the properties. port, pollintervalinmin and timeout are
     * parsed with no guard, so a non-numeric value throws NumberFormatException to the caller. A
     * bad resourceid is only printed.
     */
    private void setPropeties(Properties args) {
        hostname = args.getProperty("host");
        port = Integer.parseInt(args.getProperty("port", "80"));
        pollingInterval = Integer.parseInt(args.getProperty("pollintervalinmin", "5"));
        timeout = Integer.parseInt(args.getProperty("timeout", "30"));
        username = args.getProperty("username");
        password = args.getProperty("password");
        // isSSLEnabled is read with Boolean.parseBoolean, so any text other than true, in any
        // letter case, means plain connections.
        sslEnabled = Boolean.parseBoolean(args.getProperty("isSSLEnabled", "false"));
        if (args.getProperty("resourceid") != null) {
            try {
                resourceid = Long.parseLong(args.getProperty("resourceid"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Stored as given. The flags are read later by getData, getEthernetPortDetails and
        // getPortDetails.
        dcComponents = (Properties) args.get("DCComponents");
    }

    /**
     * Tries a one-off login with the given properties and reports authentication passed or failed,
     * with availability 0 or 1. An invalid port or timeout returns early with a localized error
     * and no login is tried. The login uses resource id -1 rather than this object's resourceid.
     * If the reply's loggedin is neither true nor false, the result has no authentication key.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        Properties returnProps = new Properties();
        String hostname = p.getProperty("host");
        // These locals shadow the fields, so the check leaves this collector's host, port and
        // credentials untouched.
        int port = 80;
        try {
            port = Integer.parseInt(p.getProperty("port", "80"));
        } catch (Exception ex) {
            returnProps.put("authentication", "failed");
            returnProps.setProperty("availability", "1");
            returnProps.setProperty("error", FormatUtil.getString("am.maxdb.port.invalid"));
            return returnProps;
        }
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        boolean sslEnabled = Boolean.parseBoolean(p.getProperty("isSSLEnabled", "false"));

        String errorMessage;
        try {
            // Unlike the other settings, the timeout is written to the field, so it stays on this
            // object until the next setPropeties.
            timeout = Integer.parseInt(p.getProperty("timeout", "30"));
            // This default message is the one reported if the login call below throws.
            errorMessage = "am.cisco.ucs.error.device.unreachable";
        } catch (Exception ex) {
            returnProps.put("authentication", "failed");
            returnProps.setProperty("availability", "1");
            returnProps.setProperty("error", FormatUtil.getString("am.maxdb.timeout.invalid"));
            return returnProps;
        }

        try {
            // The loggedin and errorMessage entries of the returned map decide the outcome.
            Map<String, String> loginResult = CiscoUCSLoginHandler.login(hostname, sslEnabled, port, username, password, -1l, timeout);
            if ("false".equalsIgnoreCase(loginResult.get("loggedin"))) {
                returnProps.put("authentication", "failed");
                returnProps.setProperty("availability", "1");
                errorMessage = loginResult.get("errorMessage");
                // The handler's error key is formatted with the host name as its argument.
                returnProps.setProperty("error", FormatUtil.getString(errorMessage, new String[]{hostname}));
            } else if ("true".equalsIgnoreCase(loginResult.get("loggedin"))) {
                returnProps.put("authentication", "passed");
                returnProps.setProperty("availability", "0");
            }
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at CheckAuthentication() for resource id : " + resourceid + "\t " + ex.getMessage());
            ex.printStackTrace();
            returnProps.put("authentication", "failed");
            returnProps.setProperty("availability", "1");
            // The exception path falls back to the unreachable-device key set above.
            returnProps.setProperty("error", FormatUtil.getString(errorMessage));
        }
        return returnProps;
    }

    /**
     * Runs one poll and returns either the full output or an error text. Settings are reloaded and
     * ucsData is cleared first, so nothing from an earlier poll leaks in. On a good connection the
     * two status lines come after all tables. Otherwise only getConnection's message is returned;
     * on a connect refusal that message holds just the error line.
     */
    @Override
    public String callMain(Properties args) {
        setPropeties(args);
        ucsData.setLength(0);
        // Only the passed flag is used here; the probe document fetched inside is not reused, and
        // getData fetches networkElement again.
        Map<String, String> connectionResult = getConnection();
        if ("true".equalsIgnoreCase(connectionResult.get("passed"))) {
            getData();
            // Availability 0 is written whatever getData gathered, because each collector catches
            // its own exceptions and returns what it has.
            ucsData.append("script_availability=0\n");
            ucsData.append("script_responsetime=" + responseTime + "\n");
            return ucsData.toString();
        } else {
            return connectionResult.get("message");
        }
    }

    /**
     * Checks that the device answers a networkElement request with a valid session, logging in or
     * refreshing the cookie as needed. It returns passed, plus a message on failure. With a cached
     * cookie it tries the request once: a ConnectException fails at once, and any other exception
     * triggers one refresh and one retry. Without a cached cookie it logs in first and then makes
     * the request.
     */
    private Map<String, String> getConnection() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("passed", "true");
        // This local builder shadows the field. It only builds the failure message and leaves the
        // poll output alone.
        StringBuilder ucsData = new StringBuilder();
        Map<String, String> loginResult = null;
        boolean refreshCookie = false;
        boolean isExceptionOccured = false;
        String errorMessage = null;
        Document doc = null;
        // A cached cookie for this resource means a session may already exist, so the request is
        // tried before any login.
        if (CiscoUCSLoginHandler.cookiesMap.containsKey(resourceid)) {
            try {
                doc = collectElementData("networkElement");
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ex instanceof ConnectException) {
                    result.put("passed", "false");
                    // This path returns before the common failure block, so its message has no
                    // script_availability line.
                    ucsData.append("custom_dc_error_message=" + FormatUtil.getString("am.cisco.ucs.error.device.unreachable"));
                    result.put("message", ucsData.toString());
                    AMLog.debug("CiscoUCSDataCollector :Conenction Exception occurred at getConnection() for resource id : " + resourceid + "\t " + ex.getMessage());
                    return result;
                }
                refreshCookie = true;
                AMLog.debug("CiscoUCSDataCollector : Cookie needs to be refreshed. Exception occurred at getConnection() for resource id : " + resourceid + "\t " + ex.getMessage());
            }
            // doc can be null without an exception when collectElementData still finds no cookie
            // after its own login attempt.
            if (doc == null || refreshCookie) {
                loginResult = CiscoUCSLoginHandler.refresh(hostname, sslEnabled, port, username, password, resourceid,timeout);
                // If refresh does not report loggedin true, doc stays null and the common block
                // below reports failure.
                if ("true".equalsIgnoreCase(loginResult.get("loggedin"))) {
                    try {
                        doc = collectElementData("networkElement");
                    } catch (Exception ex) {
                        AMLog.debug("CiscoUCSDataCollector : Exception occurred at getConnection() even after refreshing the cookie for resource id : " + resourceid + "\t " + ex.getMessage());
                        ex.printStackTrace();
                        isExceptionOccured = true;
                        errorMessage = ex.getMessage();
                    }
                }
            }
        } else {
            // No cached cookie, so a full login is done before the probe request.
            loginResult = CiscoUCSLoginHandler.login(hostname, sslEnabled, port, username, password, resourceid,timeout);
            if ("true".equalsIgnoreCase(loginResult.get("loggedin"))) {
                try {
                    doc = collectElementData("networkElement");
                } catch (Exception ex) {
                    AMLog.debug("CiscoUCSDataCollector : Exception occurred at getConnection() for resource id : " + resourceid + "\t " + ex.getMessage());
                    ex.printStackTrace();
                    isExceptionOccured = true;
                    errorMessage = ex.getMessage();
                }
            }
        }
        // Fails when the last login said false, the request threw, or no document came back. The
        // login's own error key wins over the exception text, and the unreachable key is the last
        // fallback. For example, a null document after a successful login, with no exception,
        // gives the unreachable message.
        if ((loginResult != null && "false".equalsIgnoreCase(loginResult.get("loggedin"))) || isExceptionOccured || doc == null) {
            result.put("passed", "false");
            ucsData.append("script_availability=1\n");
            if(loginResult != null && loginResult.get("errorMessage")!=null){
                errorMessage=loginResult.get("errorMessage");
            }
            if(errorMessage==null){
                errorMessage="am.cisco.ucs.error.device.unreachable";
            }
            ucsData.append("custom_dc_error_message=" + FormatUtil.getString(errorMessage));
            result.put("message", ucsData.toString());
        }
        return result;
    }

    /**
     * Fetches the four object classes in turn, then writes summary counts followed by the tables.
     * Each getter returns an empty list on failure, so a failed class shows as zero counts and
     * tables with only a header. The fault and port sections depend on flags in dcComponents. The
     * flag values are unboxed, so when dcComponents is set, each flag must be present as a
     * Boolean.
     */
    private void getData() {
        // getFabricInterConnects also sets responseTime, which callMain reports afterwards.
        List<FabricInterconnect> fiLists = getFabricInterConnects();
        List<FEX> fexList = getFabricExtenders();
        List<Server> rackServerList = getRackMountServers();
        List<Chassis> chassisList = getChassisDetails();
        Map<String, List<Fault>> faults = null;
        boolean fetchFaults = false;
        // Faults are fetched once, so the four counts and the Faults table come from the same
        // query.
        if (dcComponents != null && (boolean) dcComponents.get("FAULTS")) {
            faults = getFaults();
            fetchFaults = true;
        }
        // Counts blades across all chassis, not the chassis themselves: two chassis with 4 and 2
        // blades give 6.
        ucsData.append("ChassisServerCount=" + getchassisServerCount(chassisList) + "\n");
        ucsData.append("RackServerCount=" + rackServerList.size() + "\n");
        ucsData.append("FEXCount=" + fexList.size() + "\n");
        ucsData.append("FInterconnectCount=" + fiLists.size() + "\n");
        // Index 0 holds processor units and index 1 the summed adaptor counts, over rack and blade
        // servers together.
        int processorAndAdaptorCount[] = getProcessorAndAdaptorCount(rackServerList, chassisList);
        ucsData.append("ProcessorUnitCount=" + processorAndAdaptorCount[0] + "\n");
        ucsData.append("AdaptorUnitCount=" + processorAndAdaptorCount[1] + "\n");
        ucsData.append("IOModuleCount=" + getIOModuleCount(fexList, chassisList) + "\n");
        if (fetchFaults) {
            // getFaults always puts all four severity keys, so these lookups find a list even when
            // its query failed.
            ucsData.append("CriticalFaultsCount=" + faults.get("critical").size() + "\n");
            ucsData.append("MajorFaultsCount=" + faults.get("major").size() + "\n");
            ucsData.append("MinorFaultsCount=" + faults.get("minor").size() + "\n");
            ucsData.append("WarningFaultsCount=" + faults.get("warning").size() + "\n");
        }
        // Table order is fixed: chassis, blades, rack servers, interconnects, extenders,
        // processors, then optional ports, fans, IO modules and optional faults.
        appendChassisTable(chassisList);
        appendChassisServerTable(chassisList);
        appendRackServerTable(rackServerList);
        appendFabricInterconnectTables(fiLists);
        appendFEXTable(fexList);
        appendProcessorTable(chassisList, rackServerList);
        if (dcComponents != null && (boolean) dcComponents.get("PORTS")) {
            appendPortTables(fiLists, fexList, chassisList);
        }
        // Fan tables are written whatever the flags are set to.
        appendFanTables(fiLists, rackServerList, chassisList);
        appendIOModule(chassisList, fexList);
        if (fetchFaults) {
            appendFaultTables(faults);
        }
    }

    /**
     * Writes faults in the order critical, major, minor, warning. The Type column holds the bucket
     * name, not a raw attribute.
     */
    private void appendFaultTables(Map<String, List<Fault>> faults) {
        // Each table is framed by start and end marker lines and has a header row. Cells are
        // separated by a tab and a pipe, and each row ends with a newline.
        ucsData.append("<--table Faults starts-->\n");
        ucsData.append("Code\t|Id\t|Type\t|AffectedObject\t|Cause\t|Created\t|LastTransition\t|Description\n");
        appendFaults(faults.get("critical"), "critical");
        appendFaults(faults.get("major"), "major");
        appendFaults(faults.get("minor"), "minor");
        appendFaults(faults.get("warning"), "warning");
        ucsData.append("<--table Faults ends-->\n");
    }

    /**
     * The severity is passed in because Fault rows are grouped by list, and the bucket name
     * becomes the Type column.
     */
    private void appendFaults(List<Fault> faultList, String severity) {
        for (Fault fault : faultList) {
            ucsData.append(fault.getCode() + "\t|");
            ucsData.append(fault.getId() + "\t|");
            ucsData.append(severity + "\t|");
            ucsData.append(fault.getAffectedObject() + "\t|");
            ucsData.append(fault.getCause() + "\t|");
            ucsData.append(fault.getCreated() + "\t|");
            ucsData.append(fault.getLastTransition() + "\t|");
            ucsData.append(fault.getDescription() + "\n");
        }
    }

    /**
     * IO modules of chassis come first, then those of fabric extenders, all under one header.
     */
    private void appendIOModule(List<Chassis> chassisList, List<FEX> fexList) {
        ucsData.append("<--table IOModule starts-->\n");
        ucsData.append("Name\t|Equipment\t|Key\t|Model\t|Temperature\t|Operability\n");
        for (Chassis chassis : chassisList) {
            appendIOModule(chassis.getIoModuleList());
        }
        for (FEX fex : fexList) {
            appendIOModule(fex.getIoModuleList());
        }
        ucsData.append("<--table IOModule ends-->\n");
    }

    private void appendIOModule(List<IOModule> ioModules) {
        for (IOModule ioModule : ioModules) {
            ucsData.append(ioModule.getName() + "\t|");
            ucsData.append(ioModule.getEquipment() + "\t|");
            // The Key joins equipment and module name with an underscore: equipment E and module M
            // give E_M. This keeps same-named modules in different equipment apart.
            ucsData.append(ioModule.getEquipment() +"_"+ ioModule.getName() + "\t|");
            ucsData.append(ioModule.getModel() + "\t|");
            ucsData.append(ioModule.getTemperature() + "\t|");
            ucsData.append(ioModule.getOperability() + "\n");
        }
    }

    /**
     * Writes the FanModules table while gathering each module's fans into wholeFanList, then
     * writes the Fans table from that list. The module pass must run first because it fills the
     * list. Both tables follow the same order: fabric interconnects, then rack servers, then
     * blades chassis by chassis.
     */
    private void appendFanTables(List<FabricInterconnect> fiLists, List<Server> rackServerList, List<Chassis> chassisList) {
        List<Fan> wholeFanList = new ArrayList<Fan>();
        ucsData.append("<--table FanModules starts-->\n");
        ucsData.append("Name\t|Equipment\t|Key\t|Temperature\t|Power\t|Operability\t|Fans\n");
        for (FabricInterconnect fi : fiLists) {
            appendFanModule(fi.getFanModuleList(), wholeFanList);
        }
        for (Server server : rackServerList) {
            appendFanModule(server.getFanModuleList(), wholeFanList);
        }
        for (Chassis chassis : chassisList) {
            for (Server server : chassis.getChassisServers()) {
                appendFanModule(server.getFanModuleList(), wholeFanList);
            }
        }
        ucsData.append("<--table FanModules ends-->\n");

        ucsData.append("<--table Fans starts-->\n");
        ucsData.append("Name\t|Equipment\t|Key\t|FanModuleName\t|Model\t|Temperature\t|Power\t|Operability\t|DrivePercentage\t|Speed\t|MaxSpeed\t|MinSpeed\n");
        for (Fan fan : wholeFanList) {
            ucsData.append(fan.getName() + "\t|");
            ucsData.append(fan.getEquipment() + "\t|");
            // Fan keys put the module first: module M, equipment E and fan F give M_E_F.
            ucsData.append(fan.getFanModuleName() +"_"+ fan.getEquipment() + "_" + fan.getName() + "\t|");
            ucsData.append(fan.getFanModuleName() + "\t|");
            ucsData.append(fan.getModel() + "\t|");
            ucsData.append(fan.getTemperature() + "\t|");
            ucsData.append(fan.getPower() + "\t|");
            ucsData.append(fan.getOperability() + "\t|");
            // Fan stats left at -1 by a failed parse print as a dash. Other tables print -1 as is.
            ucsData.append(appendInt(fan.getDrivePercentage()) + "\t|");
            ucsData.append(appendLong(fan.getSpeed()) + "\t|");
            ucsData.append(appendLong(fan.getMaxSpeed()) + "\t|");
            ucsData.append(appendLong(fan.getMinSpeed()) + "\n");
        }
        ucsData.append("<--table Fans ends-->\n");
    }

    private void appendFanModule(List<FanModule> fanModules, List<Fan> fanList) {
        for (FanModule fanModule : fanModules) {
            ucsData.append(fanModule.getName() + "\t|");
            ucsData.append(fanModule.getEquipment() + "\t|");
            ucsData.append(fanModule.getEquipment() +"_"+ fanModule.getName() + "\t|");
            ucsData.append(fanModule.getTemperature() + "\t|");
            ucsData.append(fanModule.getPower() + "\t|");
            ucsData.append(fanModule.getOperability() + "\t|");
            // The last column is the number of fans in this module.
            ucsData.append(fanModule.getFanList().size() + "\n");
            fanList.addAll(fanModule.getFanList());
        }
    }

    /**
     * Writes three port tables: ethernet ports of fabric interconnects, then backplane and fabric
     * ports of every IO module in extenders and chassis. The lists are only filled when the PORTS
     * flag was on during parsing, and getData calls this under the same flag.
     */
    private void appendPortTables(List<FabricInterconnect> fiLists, List<FEX> fexList, List<Chassis> chassisList) {
        ucsData.append("<--table EthernetPorts starts-->\n");
        ucsData.append("Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\t|OperationalSpeed\n");
        for (FabricInterconnect fi : fiLists) {
            appendPort(fi.getEthernetPortList(), "ethernet");
        }
        ucsData.append("<--table EthernetPorts ends-->\n");
        ucsData.append("<--table BackPlanePorts starts-->\n");
        ucsData.append("Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\n");
        for (FEX fex : fexList) {
            for (IOModule io : fex.getIoModuleList()) {
                appendPort(io.getBackplanePortList(), "backplane");
            }
        }
        for (Chassis chassis : chassisList) {
            for (IOModule io : chassis.getIoModuleList()) {
                appendPort(io.getBackplanePortList(), "backplane");
            }
        }
        ucsData.append("<--table BackPlanePorts ends-->\n");
        ucsData.append("<--table FabricPorts starts-->\n");
        ucsData.append("Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\n");
        for (FEX fex : fexList) {
            for (IOModule io : fex.getIoModuleList()) {
                appendPort(io.getFabricPortList(), "fabric");
            }
        }
        for (Chassis chassis : chassisList) {
            for (IOModule io : chassis.getIoModuleList()) {
                appendPort(io.getFabricPortList(), "fabric");
            }
        }
        ucsData.append("<--table FabricPorts ends-->\n");
    }

    /**
     * Only ethernet rows carry the OperationalSpeed column. Backplane and fabric rows end at
     * SlotID, matching their shorter headers.
     */
    private void appendPort(List<Port> portList, String portType) {
        for (Port port : portList) {
            ucsData.append(port.getName() + "\t|");
            ucsData.append(port.getEquipment() + "\t|");
            ucsData.append(port.getMacAddress() + "\t|");
            ucsData.append(port.getIfRole() + "\t|");
            ucsData.append(port.getIfType() + "\t|");
            ucsData.append(port.getOverallStatus() + "\t|");
            ucsData.append(port.getAdminState() + "\t|");
            if ("ethernet".equalsIgnoreCase(portType)) {
                ucsData.append(port.getSlotId() + "\t|");
                ucsData.append(port.getOperationalSpeed() + "\n");
            } else {
                ucsData.append(port.getSlotId() + "\n");
            }
        }
    }

    /**
     * Blade processors are listed before rack-server processors, unlike the fan tables, where rack
     * servers come first.
     */
    private void appendProcessorTable(List<Chassis> chassisList, List<Server> rackServerList) {
        ucsData.append("<--table Processor starts-->\n");
        ucsData.append("Name\t|Equipment\t|Key\t|Model\t|Speed\t|Core\t|CoreEnabled\t|Thread\t|CPUTemperature\t|CPUInputCurrent\n");
        for (Chassis chassis : chassisList) {
            for (Server server : chassis.getChassisServers()) {
                appendProcessorDetails(server.getProcessorList());
            }
        }
        for (Server server : rackServerList) {
            appendProcessorDetails(server.getProcessorList());
        }
        ucsData.append("<--table Processor ends-->\n");
    }

    private void appendProcessorDetails(List<Processor> procesorList) {
        for (Processor processor : procesorList) {
            ucsData.append(processor.getName() + "\t|");
            ucsData.append(processor.getEquipment() + "\t|");
            // The Key joins equipment and processor rn. The equipment is the label built in
            // getMotherBoardStats.
            ucsData.append(processor.getEquipment() +"_"+ processor.getName() + "\t|");
            ucsData.append(processor.getModel() + "\t|");
            ucsData.append(processor.getSpeed() + "\t|");
            ucsData.append(processor.getCore() + "\t|");
            ucsData.append(processor.getCoreEnabled() + "\t|");
            ucsData.append(processor.getThreads() + "\t|");
            ucsData.append(processor.getCpuTemperature() + "\t|");
            ucsData.append(processor.getCpuInputCurrent() + "\n");
        }
    }

    /**
     * FanCount and PSUCount were counted at parse time from all fan and PSU elements under the
     * extender. IOModuleCount is the size of the parsed module list.
     */
    private void appendFEXTable(List<FEX> fexList) {
        ucsData.append("<--table FEX starts-->\n");
        ucsData.append("Name\t|FanCount\t|IOModuleCount\t|PSUCount\n");
        for (FEX fex : fexList) {
            ucsData.append(fex.getName() + "\t|");
            ucsData.append(fex.getFanCount() + "\t|");
            ucsData.append(fex.getIoModuleList().size() + "\t|");
            ucsData.append(fex.getPsuCount() + "\n");
        }
        ucsData.append("<--table FEX ends-->\n");
    }

    /**
     * Writes three tables for the fabric interconnects: fan and PSU counts, switch system memory
     * and load, and one row per PSU with power, current and voltage readings.
     */
    private void appendFabricInterconnectTables(List<FabricInterconnect> fiLists) {
        ucsData.append("<--table FabricInterconnect starts-->\n");
        ucsData.append("Name\t|FanCount\t|PSUCount\n");
        for (FabricInterconnect fi : fiLists) {
            ucsData.append(fi.getName() + "\t|");
            // Passing null for servers makes getFanCount add up the fans of these modules.
            ucsData.append(getFanCount(null, fi.getFanModuleList()) + "\t|");
            ucsData.append(fi.getPsuList().size() + "\n");
        }
        ucsData.append("<--table FabricInterconnect ends-->\n");

        ucsData.append("<--table FISwSystem starts-->\n");
        // The memory figures were divided by 1024 during parsing; the percentage is measured
        // against the interconnect's stored total.
        ucsData.append("Name\t|AvailableMemory\t|TotalMemory\t|CachedMemory\t|AvailMemoryPercentage\t|Load\n");
        for (FabricInterconnect fi : fiLists) {
            ucsData.append(fi.getName() + "\t|");
            ucsData.append(fi.getAvailableMemory() + "\t|");
            ucsData.append(fi.getTotalMemory() + "\t|");
            ucsData.append(fi.getCachedMemory() + "\t|");
            ucsData.append(fi.getAvailMemPerc() + "\t|");
            ucsData.append(fi.getLoad() + "\n|");
        }
        ucsData.append("<--table FISwSystem ends-->\n");

        ucsData.append("<--table FIPSU starts-->\n");
        ucsData.append("Name\t|FIName\t|Key\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\n");
        for (FabricInterconnect fi : fiLists) {
            for (PSU psu : fi.getPsuList()) {
                ucsData.append(psu.getName() + "\t|");
                ucsData.append(psu.getFiName() + "\t|");
                // The PSU key joins the interconnect name and the PSU rn with an underscore.
                ucsData.append(psu.getFiName() + "_" + psu.getName() + "\t|");
                ucsData.append(psu.getConsumedPower() + "\t|");
                ucsData.append(psu.getMaxConsumedPower() + "\t|");
                ucsData.append(psu.getMinConsumedPower() + "\t|");
                ucsData.append(psu.getInputCurrent() + "\t|");
                ucsData.append(psu.getMaxInputCurrent() + "\t|");
                ucsData.append(psu.getMinInputCurrent() + "\t|");
                ucsData.append(psu.getInputVoltage() + "\t|");
                ucsData.append(psu.getMaxInputVoltage() + "\t|");
                ucsData.append(psu.getMinInputVoltage() + "\n|");
            }
        }
        ucsData.append("<--table FIPSU ends-->\n");
    }

    /**
     * Rack rows have no ChassisName or Key column and end with the ambient and two hub
     * temperatures.
     */
    private void appendRackServerTable(List<Server> rackServerList) {
        ucsData.append("<--table RackMountServer starts-->\n");
        ucsData.append("Name\t|Model\t|Operability\t|Power\t|Core\t|CoreEnabled\t|AvailableMemory\t|TotalMemory\t|AvailMemoryPercentage\t|UtilisedMemoryPercentage\t|Adaptors\t|NIC\t|CPU\t|Thread\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\t|FrontTemperature\t|RearTemperature\t|AmbientTemperature\t|Hub1Temperature\t|Hub2Temperature\n");
        for (Server server : rackServerList) {
            appendServerDetails("rack", server);
        }
        ucsData.append("<--table RackMountServer ends-->\n");
    }

    /**
     * Blade rows add ChassisName and a chassis_server Key column and end with the rear-left and
     * rear-right temperatures.
     */
    private void appendChassisServerTable(List<Chassis> chassisList) {
        ucsData.append("<--table ChassisServer starts-->\n");
        ucsData.append("Name\t|ChassisName\t|Key\t|Model\t|Operability\t|Power\t|Core\t|CoreEnabled\t|AvailableMemory\t|TotalMemory\t|AvailMemoryPercentage\t|UtilisedPercentage\t|Adaptors\t|NIC\t|CPU\t|Thread\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\t|FrontTemperature\t|RearTemperature\t|RearLeftTemperature\t|RearRightTemperature\n");
        for (Chassis chassis : chassisList) {
            for (Server server : chassis.getChassisServers()) {
                appendServerDetails("chassis", server);
            }
        }
        ucsData.append("<--table ChassisServer ends-->\n");
    }

    /**
     * Writes one server row. The type decides which extra columns appear, so the row lines up with
     * the RackMountServer or ChassisServer header. Values left at -1 by parsing print as -1.
     */
    private void appendServerDetails(String type, Server server) {
        ucsData.append(server.getName() + "\t|");
        if ("chassis".equalsIgnoreCase(type)) {
            ucsData.append(server.getRackOrChassisName() + "\t|");
            // Key example: chassis C and Server 3 give C_Server 3.
            ucsData.append(server.getRackOrChassisName() + "_" + server.getName() + "\t|");
        }
        ucsData.append(server.getModel() + "\t|");
        ucsData.append(server.getOperability() + "\t|");
        ucsData.append(server.getPower() + "\t|");
        ucsData.append(server.getCore() + "\t|");
        ucsData.append(server.getCoreEnabled() + "\t|");
        ucsData.append(server.getAvailableMemory() + "\t|");
        ucsData.append(server.getTotalMemory() + "\t|");
        ucsData.append(server.getAvailMemPercentage() + "\t|");
        ucsData.append(server.getUtilisedMemPercentage() + "\t|");
        ucsData.append(server.getAdaptorsCount() + "\t|");
        ucsData.append(server.getNicCount() + "\t|");
        ucsData.append(server.getCpuCount() + "\t|");
        ucsData.append(server.getThreadCount() + "\t|");
        ucsData.append(server.getConsumedPower() + "\t|");
        ucsData.append(server.getMaxConsumedPower() + "\t|");
        ucsData.append(server.getMinConsumedPower() + "\t|");
        ucsData.append(server.getInputCurrent() + "\t|");
        ucsData.append(server.getMaxInputCurrent() + "\t|");
        ucsData.append(server.getMinInputCurrent() + "\t|");
        ucsData.append(server.getInputVoltage() + "\t|");
        ucsData.append(server.getMaxInputVoltage() + "\t|");
        ucsData.append(server.getMinInputVoltage() + "\t|");
        ucsData.append(server.getFrontTemperature() + "\t|");
        ucsData.append(server.getRearTemperature() + "\t|");
        if ("chassis".equalsIgnoreCase(type)) {
            ucsData.append(server.getRearLeftTemperature() + "\t|");
            ucsData.append(server.getRearRightTemperature() + "\n");
        } else if ("rack".equalsIgnoreCase(type)) {
            ucsData.append(server.getAmbientTemperature() + "\t|");
            ucsData.append(server.getHub1Temperature() + "\t|");
            ucsData.append(server.getHub2Temperature() + "\n");
        }
    }

    /**
     * ChassisFanCount adds up the fans found under the chassis' blades. ChassisPSUCount was
     * counted from all equipmentPsu elements under the chassis when it was parsed.
     */
    private void appendChassisTable(List<Chassis> chassisList) {
        ucsData.append("<--table Chassis starts-->\n");
        ucsData.append("Name\t|ServerCount\t|ChassisIOModuleCount\t|ChassisFanCount\t|ChassisPSUCount\t|OperationalStatus\n");
        for (Chassis chassis : chassisList) {
            ucsData.append(chassis.getName() + "\t|");
            ucsData.append(chassis.getChassisServers().size() + "\t|");
            ucsData.append(chassis.getIoModuleList().size() + "\t|");
            ucsData.append(getFanCount(chassis.getChassisServers(), null) + "\t|");
            ucsData.append(chassis.getPsuCount() + "\t|");
            ucsData.append(chassis.getOperationalStatus() + "\n");
        }
        ucsData.append("<--table Chassis ends-->\n");
    }

    /**
     * Counts fans either over all fan modules of the given servers or over the given modules. When
     * servers is not null, modules is ignored; two nulls give 0.
     */
    private int getFanCount(List<Server> servers, List<FanModule> modules) {
        int fanCount = 0;
        if (servers != null) {
            for (Server server : servers) {
                for (FanModule module : server.getFanModuleList()) {
                    fanCount += module.getFanList().size();
                }
            }
        } else if (modules != null) {
            for (FanModule module : modules) {
                fanCount += module.getFanList().size();
            }
        }
        return fanCount;
    }

    /**
     * Adds up the IO modules of all extenders and chassis, matching the rows of the IOModule
     * table.
     */
    private int getIOModuleCount(List<FEX> fexList, List<Chassis> chassisList) {
        int ioCount = 0;
        for (FEX fex : fexList) {
            ioCount += fex.getIoModuleList().size();
        }
        for (Chassis chassis : chassisList) {
            ioCount += chassis.getIoModuleList().size();
        }
        return ioCount;
    }

    /**
     * Processors are counted as parsed list entries and adaptors from the numOfAdaptors attribute.
     * A server whose attribute failed to parse adds -1 to the adaptor total.
     */
    private int[] getProcessorAndAdaptorCount(List<Server> rackServers, List<Chassis> chassisList) {
        int processorCount = 0;
        int adaptorCount = 0;
        for (Server rack : rackServers) {
            processorCount += rack.getProcessorList().size();
            adaptorCount += rack.getAdaptorsCount();
        }
        for (Chassis chassis : chassisList) {
            for (Server server : chassis.getChassisServers()) {
                processorCount += server.getProcessorList().size();
                adaptorCount += server.getAdaptorsCount();
            }
        }
        return new int[]{processorCount, adaptorCount};
    }

    private int getEthernetPortCount(List<FabricInterconnect> fiLists) {
        int ePortCount = 0;
        for (FabricInterconnect fi : fiLists) {
            ePortCount += fi.getEthernetPortList().size();
        }
        return ePortCount;
    }

    /**
     * Adds the blade count of each chassis; chassis without blades add nothing.
     */
    private int getchassisServerCount(List<Chassis> chassisList) {
        int chassisCount = 0;
        for (Chassis chassis : chassisList) {
            chassisCount += chassis.getChassisServers().size();
        }
        return chassisCount;
    }

    /**
     * Requests every object of a class, hierarchically, using the default request template.
     */
    private Document collectElementData(String element) throws Exception {
        return collectElementData(element, null);
    }

    /**
     * Builds and sends one configResolveClass request to the /nuova path. If no cookie is cached
     * for resourceid, it first tries a login, then checks the map again. If there is still no
     * cookie, it returns null rather than throwing. Exceptions from getData propagate, and
     * getConnection relies on that to tell a connect failure apart from a stale cookie.
     */
    private Document collectElementData(String element, String inputXML) throws Exception {
        if (!CiscoUCSLoginHandler.cookiesMap.containsKey(resourceid)) {
            CiscoUCSLoginHandler.login(hostname, sslEnabled, port, username, password, resourceid, timeout);
        }
        if (CiscoUCSLoginHandler.cookiesMap.containsKey(resourceid)) {
            String cookie = CiscoUCSLoginHandler.cookiesMap.get(resourceid);
            // Placeholders are replaced by plain text substitution. A caller template without
            // $INHIERARCHICAL$, such as the fault query, keeps its own hierarchy setting.
            String configXML = "<configResolveClass classId=\"$CLASSID$\" cookie=\"$COOKIE$\" inHierarchical=\"$INHIERARCHICAL$\" />";
            if (inputXML != null) {
                configXML = inputXML;
            }
            // The cookie is read from the map at the time of the call, so a refresh done earlier
            // in getConnection is picked up here.
            configXML = configXML.replace("$COOKIE$", cookie).replace("$CLASSID$", element).replace("$INHIERARCHICAL$", "true");
            return CiscoUCSLoginHandler.getData(hostname, sslEnabled, port, "/nuova", configXML, timeout);
        }
        return null;
    }

    private List<FabricInterconnect> getFabricInterConnects() {
        List<FabricInterconnect> fiList = new ArrayList<FabricInterconnect>();
        try {
            long startTime = System.currentTimeMillis();
            // Only this request is timed, so responseTime covers the networkElement query alone.
            Document doc = collectElementData("networkElement");
            long endTime = System.currentTimeMillis();
            responseTime = endTime - startTime;
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("networkElement");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        FabricInterconnect fi = new FabricInterconnect();
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            fi.setRn(ele.getAttribute("rn"));
                            // The display name is "Fabric Interconnect " plus the id attribute. It
                            // becomes the equipment label for the interconnect's PSUs, fans and
                            // ports.
                            String name = "Fabric Interconnect ";
                            fi.setName(name + ele.getAttribute("id"));
                            long totalMem = parseLong(ele, "totalMemory");
                            // Total memory is divided by 1024 in long arithmetic, which drops the
                            // remainder: 16500 gives 16. A failed parse (-1) becomes 0, which
                            // later makes the available percentage 0.
                            totalMem = totalMem / 1024;
                            fi.setTotalMemory(totalMem);
                            // Must come after setTotalMemory, because getFISwSystem divides by the
                            // stored total.
                            getFISwSystem(fi, ele);
                            getPSUDetails(fi.getPsuList(), ele, fi.getName());
                            getFanModuleDetails(fi.getFanModuleList(), ele, fi.getName());
                            getEthernetPortDetails(fi.getEthernetPortList(), ele, fi.getName());
                        }
                        fiList.add(fi);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at getFabricInterConnects() for resource id : " + resourceid + "\t " + ex.getMessage());
        }
        return fiList;
    }

    /**
     * Reads the first swSystemStats element under the interconnect. Available and cached memory
     * are divided by 1024 with no further rounding. The percentage uses the total already stored:
     * 8192 available against a total of 16 gives 8.0 and 50.0.
     */
    private void getFISwSystem(FabricInterconnect fi, Element doc) {
        NodeList nodeList = doc.getElementsByTagName("swSystemStats");
        if (nodeList != null && nodeList.getLength() > 0) {
            Node n = nodeList.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) n;
                double availableMem = parseDouble(ele, "memAvailable");
                double cachedMem = parseDouble(ele, "memCached");
                availableMem = availableMem / 1024;
                cachedMem = cachedMem / 1024;
                fi.setAvailableMemory(availableMem);
                fi.setCachedMemory(cachedMem);
                double totalMem = fi.getTotalMemory();
                // A zero total gives 0 instead of a division by zero; this is the case after a
                // failed totalMemory parse.
                double availMemPerc = totalMem == 0 ? 0 : (availableMem * 100) / totalMem;
                fi.setAvailMemPerc(availMemPerc);
                double load = parseDouble(ele, "load");
                fi.setLoad(load);
            }
        }
    }

    /**
     * Adds one PSU for each equipmentPsu element at any depth under the interconnect, named by rn
     * and tagged with the interconnect name. Readings come from the first equipmentPsuInputStats
     * element under it and are left unset when there is none.
     */
    private void getPSUDetails(List<PSU> psuList, Element doc, String equipment) {
        NodeList nodeList = doc.getElementsByTagName("equipmentPsu");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                PSU psu = new PSU();
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    psu.setName(ele.getAttribute("rn"));
                    psu.setFiName(equipment);
                    NodeList childNodeList = ele.getElementsByTagName("equipmentPsuInputStats");
                    // Only the first stats element is read; any later ones are ignored.
                    if (childNodeList != null && childNodeList.getLength() > 0) {
                        Node child = childNodeList.item(0);
                        Element childEle = (Element) child;
                        psu.setConsumedPower(parseDouble(childEle, "power"));
                        psu.setMaxConsumedPower(parseDouble(childEle, "powerMax"));
                        psu.setMinConsumedPower(parseDouble(childEle, "powerMin"));
                        psu.setInputCurrent(parseDouble(childEle, "current"));
                        psu.setMaxInputCurrent(parseDouble(childEle, "currentMax"));
                        psu.setMinInputCurrent(parseDouble(childEle, "currentMin"));
                        psu.setInputVoltage(parseDouble(childEle, "voltage"));
                        psu.setMaxInputVoltage(parseDouble(childEle, "voltageMax"));
                        psu.setMinInputVoltage(parseDouble(childEle, "voltageMin"));
                    }
                }
                psuList.add(psu);
            }
        }
    }

    /**
     * Adds a FanModule for each equipmentFanModule element at any depth under the given element,
     * then collects the fans inside that module only. The module rn is passed along so each fan
     * records its module.
     */
    private void getFanModuleDetails(List<FanModule> fanModuleList, Element doc, String equipment) {
        NodeList nodeList = doc.getElementsByTagName("equipmentFanModule");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                Element ele = (Element) n;
                FanModule fanModule = new FanModule();
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    fanModule.setName(ele.getAttribute("rn"));
                    fanModule.setTemperature(ele.getAttribute("thermal"));
                    fanModule.setPower(ele.getAttribute("power"));
                    fanModule.setOperability(ele.getAttribute("operability"));
                    fanModule.setEquipment(equipment);
                    getFanDetails(fanModule.getFanList(), ele, equipment, fanModule.getName());
                    fanModuleList.add(fanModule);
                }
            }
        }
    }

    /**
     * Fills a Fan for each equipmentFan element inside the module. Drive percentage and speeds
     * come from the first equipmentNetworkElementFanStats element, when one exists, and become -1
     * when unparsable.
     */
    private void getFanDetails(List<Fan> fanList, Element doc, String equipment, String fanModule) {
        NodeList nodeList = doc.getElementsByTagName("equipmentFan");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                Element ele = (Element) n;
                Fan fan = new Fan();
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    fan.setName(ele.getAttribute("rn"));
                    fan.setFanModuleName(fanModule);
                    fan.setEquipment(equipment);
                    fan.setModel(ele.getAttribute("model"));
                    fan.setTemperature(ele.getAttribute("thermal"));
                    fan.setPower(ele.getAttribute("power"));
                    fan.setOperability(ele.getAttribute("operability"));
                    NodeList childNodeList = ele.getElementsByTagName("equipmentNetworkElementFanStats");
                    if (childNodeList != null && childNodeList.getLength() > 0) {
                        Node child = childNodeList.item(0);
                        Element childEle = (Element) child;
                        fan.setDrivePercentage(parseInteger(childEle, "drivePercentage"));
                        fan.setSpeed(parseLong(childEle, "speed"));
                        fan.setMaxSpeed(parseLong(childEle, "speedMax"));
                        fan.setMinSpeed(parseLong(childEle, "speedMin"));
                    }
                    fanList.add(fan);
                }
            }
        }
    }

    /**
     * Collects ethernet ports only when the PORTS flag is on. It walks switch cards, their port
     * groups and the etherPIo elements in each, and names a port by joining the three rn values
     * with slashes: card A, group B and port C give A/B/C.
     */
    private void getEthernetPortDetails(List<Port> portList, Element doc, String equipment) {
        NodeList nodeList = doc.getElementsByTagName("equipmentSwitchCard");
        if (nodeList != null && dcComponents != null && (boolean) dcComponents.get("PORTS")) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    String switchrn = ele.getAttribute("rn");
                    NodeList nodeList1 = ele.getElementsByTagName("portGroup");
                    if (nodeList1 != null) {
                        for (int j = 0; j < nodeList1.getLength(); j++) {
                            Node n1 = nodeList1.item(j);
                            if (n1.getNodeType() == Node.ELEMENT_NODE) {
                                Element ele1 = (Element) n1;
                                String portGrouprn = switchrn + "/" + ele1.getAttribute("rn");
                                NodeList nodeList2 = ele1.getElementsByTagName("etherPIo");
                                for (int k = 0; k < nodeList2.getLength(); k++) {
                                    Node n2 = nodeList2.item(k);
                                    if (n2.getNodeType() == Node.ELEMENT_NODE) {
                                        Element ele2 = (Element) n2;
                                        String etherrn = portGrouprn + "/" + ele2.getAttribute("rn");
                                        Port port = new Port();
                                        port.setName(etherrn);
                                        port.setEquipment(equipment);
                                        port.setMacAddress(ele2.getAttribute("mac"));
                                        port.setIfRole(ele2.getAttribute("ifRole"));
                                        port.setIfType(ele2.getAttribute("ifType"));
                                        port.setOverallStatus(ele2.getAttribute("operState"));
                                        port.setAdminState(ele2.getAttribute("adminState"));
                                        port.setSlotId(parseInteger(ele2, "slotId"));
                                        // The speed keeps only the digits of operSpeed, so 10gbps
                                        // becomes 10. A value with no digits fails to parse and
                                        // leaves -1.
                                        int operationalSpeed = -1;
                                        String operSpeed = ele2.getAttribute("operSpeed");
                                        try {
                                            operationalSpeed = Integer.parseInt(operSpeed.replaceAll("[^0-9]", ""));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        port.setOperationalSpeed(operationalSpeed);
                                        portList.add(port);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches all equipmentFex objects. Each one becomes an FEX named "FEX " plus its id, with fan
     * and PSU counts taken from all matching elements underneath and its IO modules parsed under
     * that name.
     */
    private List<FEX> getFabricExtenders() {
        List<FEX> fexList = new ArrayList<FEX>();
        try {
            Document doc = collectElementData("equipmentFex");
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("equipmentFex");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        FEX fex = new FEX();
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            fex.setName("FEX " + nullCheck(ele.getAttribute("id")));
                            NodeList fanList = ele.getElementsByTagName("equipmentFan");
                            if (fanList != null) {
                                fex.setFanCount(fanList.getLength());
                            }
                            NodeList psuList = ele.getElementsByTagName("equipmentPsu");
                            if (psuList != null) {
                                fex.setPsuCount(psuList.getLength());
                            }
                            getIOModuleDetails(fex.getIoModuleList(), ele, fex.getName());
                        }
                        fexList.add(fex);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at getFabricExtenders() for resource id : " + resourceid + "\t " + ex.getMessage());
        }
        return fexList;
    }

    /**
     * Fetches computeRackUnit objects and builds a Server for each unit in this order: base
     * attributes, fan modules labelled with the name plus " (Rack)", then motherboard power,
     * temperatures and processors.
     */
    private List<Server> getRackMountServers() {
        List<Server> rackServerList = new ArrayList<Server>();
        try {
            Document doc = collectElementData("computeRackUnit");
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("computeRackUnit");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            // A null chassis name selects rack naming in getServerDetails.
                            Server rack = getServerDetails(ele, null);
                            getFanModuleDetails(rack.getFanModuleList(), ele, rack.getName() + " (Rack)");
                            getMotherBoardStats(ele, rack);
                            rackServerList.add(rack);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at getRackMountServers() for resource id : " + resourceid + "\t " + ex.getMessage());
            ex.printStackTrace();
        }
        return rackServerList;
    }

    /**
     * Fills the counts and memory figures shared by rack and blade servers. Memory values are
     * divided by 1024 and rounded half up to two places before the percentages are worked out.
     * Available 98304 and total 131072 give 96.0 and 128.0, so 75.0 percent available and 25.0
     * percent used. A failed total parse (-1) rounds to 0.0, which makes both percentages 0.
     */
    private Server getServerDetails(Element ele, String chassisName) {
        Server server = new Server();
        if (ele != null) {
            server.setCore(parseInteger(ele, "numOfCores"));
            server.setCoreEnabled(parseInteger(ele, "numOfCoresEnabled"));
            long availMemory = parseLong(ele, "availableMemory");
            double availMemGB = (double) availMemory / 1024;
            availMemGB = new BigDecimal("" + availMemGB).setScale(2, RoundingMode.HALF_UP).doubleValue();
            long totalMemory = parseLong(ele, "totalMemory");
            double totalMemGB = (double) totalMemory / 1024;
            totalMemGB = new BigDecimal("" + totalMemGB).setScale(2, RoundingMode.HALF_UP).doubleValue();
            double availMemPerc = totalMemGB == 0 ? 0 : (availMemGB * 100) / totalMemGB;
            double utilisedMemPerc = totalMemGB == 0 ? 0 : 100 - availMemPerc;
            server.setAvailableMemory(availMemGB);
            server.setTotalMemory(totalMemGB);
            server.setAvailMemPercentage(availMemPerc);
            server.setUtilisedMemPercentage(utilisedMemPerc);
            server.setAdaptorsCount(parseInteger(ele, "numOfAdaptors"));
            server.setNicCount(parseInteger(ele, "numOfEthHostIfs"));
            server.setCpuCount(parseInteger(ele, "numOfCpus"));
            server.setThreadCount(parseInteger(ele, "numOfThreads"));
            // With a chassis name, the server is named by slotId and keeps the chassis name.
            // Otherwise it is named by serverId and takes its own rn.
            if (chassisName != null) {
                server.setRackOrChassisName(chassisName);
                server.setName("Server " + ele.getAttribute("slotId"));
            } else {
                server.setRackOrChassisName(ele.getAttribute("rn"));
                server.setName("Server " + ele.getAttribute("serverId"));
            }
            server.setModel(ele.getAttribute("model"));
            server.setOperability(ele.getAttribute("operability"));
            server.setPower(ele.getAttribute("operPower"));
        }
        return server;
    }

    /**
     * Reads the first computeBoard under the server. Power comes from computeMbPowerStats, rack
     * temperatures from computeRackUnitMbTempStats and blade temperatures from computeMbTempStats,
     * each from its first match. If both temperature kinds exist, the blade one is read second and
     * overwrites front and rear. Without a computeBoard, no power, temperatures or processors are
     * recorded.
     */
    private void getMotherBoardStats(Element doc, Server server) {
        NodeList nodeList = doc.getElementsByTagName("computeBoard");
        if (nodeList != null && nodeList.getLength() > 0) {
            Node n = nodeList.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) n;
                NodeList powerNodeList = ele.getElementsByTagName("computeMbPowerStats");
                if (powerNodeList != null && powerNodeList.getLength() > 0) {
                    Node powerNode = powerNodeList.item(0);
                    if (powerNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element powerEle = (Element) powerNode;
                        server.setConsumedPower(parseDouble(powerEle, "consumedPower"));
                        server.setMaxConsumedPower(parseDouble(powerEle, "consumedPowerMax"));
                        server.setMinConsumedPower(parseDouble(powerEle, "consumedPowerMin"));
                        server.setInputCurrent(parseDouble(powerEle, "inputCurrent"));
                        server.setMaxInputCurrent(parseDouble(powerEle, "inputCurrentMax"));
                        server.setMinInputCurrent(parseDouble(powerEle, "inputCurrentMin"));
                        server.setInputVoltage(parseDouble(powerEle, "inputVoltage"));
                        server.setMaxInputVoltage(parseDouble(powerEle, "inputVoltageMax"));
                        server.setMinInputVoltage(parseDouble(powerEle, "inputVoltageMin"));
                    }
                }
                NodeList tempRackNodeList = ele.getElementsByTagName("computeRackUnitMbTempStats");
                if (tempRackNodeList != null && tempRackNodeList.getLength() > 0) {
                    Node tempNode = tempRackNodeList.item(0);
                    if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element tempEle = (Element) tempNode;
                        server.setFrontTemperature(parseDouble(tempEle, "frontTemp"));
                        server.setRearTemperature(parseDouble(tempEle, "rearTemp"));
                        server.setAmbientTemperature(parseDouble(tempEle, "ambientTemp"));
                        server.setHub1Temperature(parseDouble(tempEle, "ioh1Temp"));
                        server.setHub2Temperature(parseDouble(tempEle, "ioh2Temp"));
                    }
                }
                NodeList tempChassisNodeList = ele.getElementsByTagName("computeMbTempStats");
                if (tempChassisNodeList != null && tempChassisNodeList.getLength() > 0) {
                    Node tempNode = tempChassisNodeList.item(0);
                    if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element tempEle = (Element) tempNode;
                        server.setFrontTemperature(parseDouble(tempEle, "fmTempSenIo"));
                        server.setRearTemperature(parseDouble(tempEle, "fmTempSenRear"));
                        server.setRearLeftTemperature(parseDouble(tempEle, "fmTempSenRearL"));
                        server.setRearRightTemperature(parseDouble(tempEle, "fmTempSenRearR"));
                    }
                }
                // The processor equipment label is rackOrChassis/name, for example C/Server 2. It
                // falls back to the name plus " (Rack)" only when the rack or chassis name is
                // empty.
                String equipment = server.getName() + " (Rack)";
                if (server.getRackOrChassisName() != null && !server.getRackOrChassisName().isEmpty()) {
                    equipment = server.getRackOrChassisName() + "/" + server.getName();
                }
                getProcessorDetails(server.getProcessorList(), ele, equipment);
            }
        }
    }

    /**
     * Adds a Processor for each processorUnit element at any depth under the board. Input current
     * and temperature come from its first processorEnvStats element.
     */
    private void getProcessorDetails(List<Processor> processorList, Element doc, String equipment) {
        NodeList nodeList = doc.getElementsByTagName("processorUnit");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                Element ele = (Element) n;
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Processor processor = new Processor();
                    processor.setName(ele.getAttribute("rn"));
                    processor.setEquipment(equipment);
                    processor.setModel(ele.getAttribute("model"));
                    processor.setCore(parseInteger(ele, "cores"));
                    processor.setCoreEnabled(parseInteger(ele, "coresEnabled"));
                    processor.setSpeed(parseDouble(ele, "speed"));
                    processor.setThreads(parseInteger(ele, "threads"));
                    NodeList childList = ele.getElementsByTagName("processorEnvStats");
                    if (childList != null && childList.getLength() > 0) {
                        Node childNode = childList.item(0);
                        Element childEle = (Element) childNode;
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            processor.setCpuInputCurrent(parseDouble(childEle, "inputCurrent"));
                            processor.setCpuTemperature(parseDouble(childEle, "temperature"));
                        }
                    }
                    processorList.add(processor);
                }
            }
        }
    }

    /**
     * Fetches equipmentChassis objects and parses each chassis' blades, IO modules and PSU count
     * under its name. The chassis is named by rn. When rn is empty, the last segment of dn is
     * used: a dn of sys/chassis-2 gives chassis-2.
     */
    private List<Chassis> getChassisDetails() {
        List<Chassis> chassisList = new ArrayList<Chassis>();
        try {
            Document doc = collectElementData("equipmentChassis");
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("equipmentChassis");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            Chassis chassis = new Chassis();
                            String dn = "";
                            String name = ele.getAttribute("rn");
                            // getAttribute returns empty text rather than null for a missing
                            // attribute, so the empty check is what triggers the dn fallback.
                            if ((name == null) || (name != null && name.isEmpty() && ele.getAttribute("dn") != null)) {
                                dn = ele.getAttribute("dn");
                                // With no slash, lastIndexOf gives -1 and the substring starts at
                                // 0, so the whole dn is used. An empty result falls back to
                                // "chassis-" plus the id.
                                name = dn.substring(dn.lastIndexOf('/') + 1);
                                if (name == null || (name != null && name.isEmpty())) {
                                    name = "chassis-" + ele.getAttribute("id");
                                }
                            }
                            chassis.setName(name);
                            chassis.setOperationalStatus(ele.getAttribute("operState"));
                            getChassisServers(chassis.getChassisServers(), ele, chassis.getName());
                            getIOModuleDetails(chassis.getIoModuleList(), ele, chassis.getName());
                            NodeList psuList = ele.getElementsByTagName("equipmentPsu");
                            if (psuList != null) {
                                chassis.setPsuCount(psuList.getLength());
                            }
                            chassisList.add(chassis);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at getChassisDetails() for resource id : " + resourceid + "\t " + ex.getMessage());
        }
        return chassisList;
    }

    /**
     * Builds a Server for each computeBlade element under the chassis, named by slot. Its fan
     * modules are labelled chassis/server, for example C/Server 4.
     */
    private void getChassisServers(List<Server> serverList, Element doc, String chassisName) {
        NodeList nodeList = doc.getElementsByTagName("computeBlade");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    Server chassisServer = getServerDetails(ele, chassisName);
                    getFanModuleDetails(chassisServer.getFanModuleList(), ele, chassisServer.getRackOrChassisName() + "/" + chassisServer.getName());
                    getMotherBoardStats(ele, chassisServer);
                    serverList.add(chassisServer);
                }
            }
        }
    }

    /**
     * Fetches new, recent faults and groups them by severity. The query asks, without hierarchy,
     * for faultInst objects of the four severities whose id is above the highest stored id. Nodes
     * are walked from last to first, and at most 200 faults that pass recentFault are kept. All
     * four keys are in the result even when the request fails.
     */
    private Map<String, List<Fault>> getFaults() {
        List<Fault> criticalFaults = new ArrayList<Fault>();
        List<Fault> majorFaults = new ArrayList<Fault>();
        List<Fault> minorFaults = new ArrayList<Fault>();
        List<Fault> warningFaults = new ArrayList<Fault>();
        Map<String, List<Fault>> faultList = new HashMap<String, List<Fault>>();
        faultList.put("critical", criticalFaults);
        faultList.put("major", majorFaults);
        faultList.put("minor", minorFaults);
        faultList.put("warning", warningFaults);
        String inputXML = "<configResolveClass classId=\"$CLASSID$\" cookie=\"$COOKIE$\" inHierarchical=\"false\"><inFilter><and><or><eq class=\"faultInst\" property=\"severity\" value=\"critical\" /><eq class=\"faultInst\" property=\"severity\" value=\"major\" /><eq class=\"faultInst\" property=\"severity\" value=\"minor\" /><eq class=\"faultInst\" property=\"severity\" value=\"warning\" /></or><gt class=\"faultInst\" property=\"id\" value=\"$ID$\"/></and></inFilter> </configResolveClass>";
        // The highest stored id is inserted as text. When it is 0, every id above 0 passes.
        inputXML = inputXML.replace("$ID$", "" + getHighestFaultID());
        try {
            Document doc = collectElementData("faultInst", inputXML);
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("faultInst");
                if (nodeList != null) {
                    int count = 0;
                    // Walks backward, so when more than 200 match, the ones at the end of the
                    // reply are kept. count only grows for recent faults, so older ones do not use
                    // up the limit.
                    for (int i = nodeList.getLength() - 1; i >= 0 && count < 200; i--) {
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            String severity = ele.getAttribute("severity");
                            if (recentFault(ele.getAttribute("lastTransition"))) {
                                Fault fault = new Fault();
                                // count rises before the severity check. The query returns only
                                // the four severities, so each counted fault lands in one list.
                                count++;
                                fault.setCode(ele.getAttribute("code"));
                                fault.setId(ele.getAttribute("id"));
                                fault.setAffectedObject(ele.getAttribute("dn"));
                                fault.setCause(ele.getAttribute("cause"));
                                fault.setCreated(formatDate(ele.getAttribute("created")));
                                fault.setLastTransition(formatDate(ele.getAttribute("lastTransition")));
                                fault.setDescription(ele.getAttribute("descr"));
                                if ("critical".equalsIgnoreCase(severity)) {
                                    criticalFaults.add(fault);
                                } else if ("major".equalsIgnoreCase(severity)) {
                                    majorFaults.add(fault);
                                } else if ("minor".equalsIgnoreCase(severity)) {
                                    minorFaults.add(fault);
                                } else if ("warning".equalsIgnoreCase(severity)) {
                                    warningFaults.add(fault);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : Exception occurred at getFaults() for resource id : " + resourceid + "\t " + ex.getMessage());
            ex.printStackTrace();
        }
        return faultList;
    }

    /**
     * Returns up to 1000 faults of the four severities with id above 0 as JSON rows. It applies
     * neither the stored-id bound nor the recency filter used by getFaults. Each row holds code,
     * id, severity, affected dn, cause, created, last transition and description, in that order,
     * starting from the end of the reply. On an error it returns the rows gathered so far.
     */
    public JSONArray getAllFaults() {
        String inputXML = "<configResolveClass classId=\"$CLASSID$\" cookie=\"$COOKIE$\" inHierarchical=\"false\"><inFilter><and><or><eq class=\"faultInst\" property=\"severity\" value=\"critical\" /><eq class=\"faultInst\" property=\"severity\" value=\"major\" /><eq class=\"faultInst\" property=\"severity\" value=\"minor\" /><eq class=\"faultInst\" property=\"severity\" value=\"warning\" /></or><gt class=\"faultInst\" property=\"id\" value=\"$ID$\"/></and></inFilter> </configResolveClass>";
        inputXML = inputXML.replace("$ID$", "0");
        JSONArray jsonArray = new JSONArray();
        try {
            Document doc = collectElementData("faultInst", inputXML);
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("faultInst");
                if (nodeList != null) {
                    int count = 0;
                    for (int i = nodeList.getLength() - 1; i >= 0 && count < 1000; i--) {
                        Node n = nodeList.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) n;
                            JSONArray faultRow=new JSONArray();
                                count++;
                                faultRow.put(ele.getAttribute("code"));
                                faultRow.put( ele.getAttribute("id"));
                                faultRow.put(ele.getAttribute("severity"));
                                faultRow.put(ele.getAttribute("dn"));
                                faultRow.put(ele.getAttribute("cause"));
                                faultRow.put(formatDate(ele.getAttribute("created")));
                                faultRow.put(formatDate(ele.getAttribute("lastTransition")));
                                faultRow.put(ele.getAttribute("descr"));
                                jsonArray.put(faultRow);
                            
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray;
    }
    

    /**
     * Turns three element kinds under the given equipment into IOModule entries, in this order:
     * equipmentIOCard, equipmentSystemIOController and equipmentSwitchIOCard, each searched at any
     * depth. IO cards and switch IO cards read ports from the port groups beneath them. A system
     * IO controller reads ports from each equipmentSharedIOModule child, and all of them go into
     * that controller's single module entry.
     */
    private void getIOModuleDetails(List<IOModule> ioList, Element doc, String equipment) {
        NodeList nodeList = doc.getElementsByTagName("equipmentIOCard");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    IOModule io = new IOModule();
                    io.setName(ele.getAttribute("rn"));
                    io.setEquipment(equipment);
                    io.setModel(ele.getAttribute("model"));
                    io.setTemperature(ele.getAttribute("thermal"));
                    io.setOperability(ele.getAttribute("operability"));
                    getPortDetails(io.getBackplanePortList(), io.getFabricPortList(), ele, equipment, io.getName());
                    ioList.add(io);
                }
            }
        }
        nodeList = doc.getElementsByTagName("equipmentSystemIOController");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    IOModule io = new IOModule();
                    io.setName(ele.getAttribute("rn"));
                    io.setEquipment(equipment);
                    io.setModel(ele.getAttribute("model"));
                    io.setTemperature(ele.getAttribute("thermal"));
                    io.setOperability(ele.getAttribute("operability"));
                    // Ports of every shared module are merged into the controller's lists, and the
                    // port names use the controller's rn.
                    NodeList childList = ele.getElementsByTagName("equipmentSharedIOModule");
                    if (childList != null) {
                        for (int j = 0; j < childList.getLength(); j++) {
                            Node childNode = childList.item(j);
                            Element childEle = (Element) childNode;
                            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                getPortDetails(io.getBackplanePortList(), io.getFabricPortList(), childEle, equipment, io.getName());
                            }
                        }
                    }
                    ioList.add(io);
                }
            }
        }
        nodeList = doc.getElementsByTagName("equipmentSwitchIOCard");
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    IOModule io = new IOModule();
                    io.setName(ele.getAttribute("rn"));
                    io.setEquipment(equipment);
                    io.setModel(ele.getAttribute("model"));
                    io.setTemperature(ele.getAttribute("thermal"));
                    io.setOperability(ele.getAttribute("operability"));
                    getPortDetails(io.getBackplanePortList(), io.getFabricPortList(), ele, equipment, io.getName());
                    ioList.add(io);
                }
            }
        }
    }

    /**
     * Sorts ports by the port group's type attribute. Fabric groups give etherSwitchIntFIo entries
     * for the fabric list, host groups give etherServerIntFIo entries for the backplane list, and
     * other types are skipped. Nothing is read unless the PORTS flag is on.
     */
    private void getPortDetails(List<Port> backplanePortList, List<Port> fabricPortList, Element doc, String equipment, String parentName) {
        NodeList nodeList = doc.getElementsByTagName("portGroup");
        if (nodeList != null && dcComponents != null && (boolean) dcComponents.get("PORTS")) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) n;
                    // Port names join the parent module rn and the port rn with a slash: module M
                    // and port P give M/P.
                    if ("fabric".equalsIgnoreCase(ele.getAttribute("type"))) {
                        NodeList fabricList = ele.getElementsByTagName("etherSwitchIntFIo");
                        if (fabricList != null) {
                            for(int j=0;j<fabricList.getLength();j++){
                                Node fabric=fabricList.item(j);
                                Element fabricEle=(Element) fabric;
                            Port port = new Port();
                            port.setName(parentName + "/" + fabricEle.getAttribute("rn"));
                            port.setSlotId(parseInteger(fabricEle, "slotId"));
                            port.setEquipment(equipment);
                            port.setMacAddress(fabricEle.getAttribute("macAddr"));
                            port.setIfRole(fabricEle.getAttribute("ifRole"));
                            port.setIfType(fabricEle.getAttribute("ifType"));
                            port.setOverallStatus(fabricEle.getAttribute("operState"));
                            port.setAdminState(fabricEle.getAttribute("adminState"));
                            fabricPortList.add(port);
                            }
                        }
                    } else if ("host".equalsIgnoreCase(ele.getAttribute("type"))) {
                        NodeList backplaneList = ele.getElementsByTagName("etherServerIntFIo");
                        if (backplaneList != null) {
                            for(int j=0;j<backplaneList.getLength();j++){
                                Node backplane=backplaneList.item(j);
                                Element backplaneEle=(Element) backplane;
                            Port port = new Port();
                            port.setName(parentName + "/" + backplaneEle.getAttribute("rn"));
                            port.setSlotId(parseInteger(backplaneEle, "slotId"));
                            port.setEquipment(equipment);
                            port.setMacAddress(backplaneEle.getAttribute("macAddr"));
                            port.setIfRole(backplaneEle.getAttribute("ifRole"));
                            port.setIfType(backplaneEle.getAttribute("ifType"));
                            port.setOverallStatus(backplaneEle.getAttribute("operState"));
                            port.setAdminState(backplaneEle.getAttribute("adminState"));
                            backplanePortList.add(port);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the attribute as an int, or -1 when it is missing or not a whole number. The failure
     * is logged and printed but not rethrown, so -1 is the only sign of it.
     */
    private int parseInteger(Element ele, String attribute) {
        int value = -1;
        try {
            value = Integer.parseInt(ele.getAttribute(attribute));
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : parseInteger() - Exception occurred while parsing " + attribute + "with value " + ele.getAttribute(attribute));
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Same as parseInteger for long values, returning -1 on failure; its log line carries the
     * parseInteger prefix.
     */
    private long parseLong(Element ele, String attribute) {
        long value = -1l;
        try {
            value = Long.parseLong(ele.getAttribute(attribute));
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : parseInteger() - Exception occurred while parsing " + attribute + "with value " + ele.getAttribute(attribute));
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Parses a double and rounds it half up to two decimals through its string form, so 12.345
     * gives 12.35. On failure it returns -1.0, which callers print as is.
     */
    private double parseDouble(Element ele, String attribute) {
        double value = -1.0;
        try {
            value = Double.parseDouble(ele.getAttribute(attribute));
            BigDecimal bd = new BigDecimal("" + value).setScale(2, RoundingMode.HALF_UP);
            value = bd.doubleValue();
        } catch (Exception ex) {
            AMLog.debug("CiscoUCSDataCollector : parseInteger() - Exception occurred while parsing " + attribute + "with value " + ele.getAttribute(attribute));
            ex.printStackTrace();
        }
        return value;
    }

    private String nullCheck(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Prints -1, the parse-failure value, as a dash.
     */
    private String appendInt(int value) {
        if (value != -1) {
            return "" + value;
        }
        return "-";
    }

    private String appendLong(long value) {
        if (value != -1) {

            return "" + value;
        }
        return "-";
    }

    /**
     * Turns the device timestamp into the yyyy-MM-dd HH:mm:ss form that recentFault parses: T
     * becomes a space and everything from the first dot is cut off. Null stays null.
     */
    private String formatDate(String date) {
        if (date == null) {
            return null;
        }
        return date.replace('T', ' ').substring(0, date.indexOf("."));
    }

    /**
     * Tells whether a fault changed within the last pollingInterval minutes of the local clock.
     * With an interval of 5, a transition 3 minutes ago counts and one 7 minutes ago does not. A
     * transition exactly at the cutoff counts, because isBefore is false there. Any parse failure
     * returns false, so the fault is left out.
     */
    private boolean recentFault(String date) {
        try {
            String formattedDate = formatDate(date);
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime faultDate = LocalDateTime.parse(formattedDate, pattern);
            LocalDateTime currentTime = LocalDateTime.now();
            if (faultDate.isBefore(currentTime.minusMinutes(pollingInterval))) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the largest stored Id from the data table of attribute 12434, and getFaults uses it as
     * a lower bound so only faults with a higher id are requested. Returns 0 when the attribute is
     * not valid or the query fails. The result set is closed in finally on every path that runs
     * the query.
     */
    private long getHighestFaultID() {
        long id = 0;
        ResultSet rs = null;
        if (AttributesGlobalCache.isValidAttributeId(Long.parseLong("12434"))) {
            String query = "select MAX(" + DBQueryUtil.escapeDBColumn("Id") + ") from " + AttributesGlobalCache.getDataTable(Long.parseLong("12434"));
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                // MAX over an empty table gives SQL NULL, which getLong reads as 0, so the bound
                // becomes 0.
                if (rs.next()) {
                    id = rs.getLong(1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return id;
    }
}
