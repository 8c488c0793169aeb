/*
 * Gathers inventory, health and session figures from a SQL Server monitoring database and returns
 * them as one text report made of key=value lines and tables whose columns are separated by a tab
 * and a pipe. CheckAuthentication checks the input fields when no positive resource id is given,
 * then opens the connection through MSSQLDBConnectionUtil and stores the connection, availability,
 * response time and message in fields. callMain reads those fields and runs six query methods in a
 * fixed order, each appending to the shared output buffer. The desktop-group and machine queries
 * fill id-to-name maps that later rows look up, so they must run first. Small helpers turn nulls
 * into "-" or "0", flags into Yes/No, and timestamps into dd-MM-yyyy HH:mm:ss.
 */
package com.calvodex.appmanager.citrix.VirtualAppsAndDesktop;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.calvodex.appmanager.mssql.MSSQLDBConnectionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * One instance serves one collection or discovery run: the output buffer, maps and status fields
 * live on the instance, and nothing here clears them between calls.
 */
public class CitrixVDIDataCollector implements CustomDCInf, DiscoveryInterface {
  /**
   * Read from the HostName property and used only in log lines.
   */
  private String hostName = null;
  /**
   * Status text reported as script_message. It holds the connection helper's message until
   * callMain replaces it after a successful login.
   */
  private String availmess = null;
  /**
   * Assigned only when the resource id is positive and the helper returned a connection. Every
   * query method uses it, and callMain closes it in its finally block.
   */
  private Connection connection = null;
  /**
   * Parsed from "resourceid", with 0 when that property is absent. A value of 0 selects the
   * input-field checks in CheckAuthentication.
   */
  private long resourceId;
  /**
   * Connection time from the helper, in the units it reports, written out as script_responsetime.
   */
  private long responseTime;
  /**
   * Shared output buffer. Every section appends to it in call order, and callMain returns its
   * contents.
   */
  private StringBuffer citrixVDIData = new StringBuffer();
  /**
   * Output date pattern used by dateFormat and for the current time in the active-session table.
   * getTimeDifference parses strings of this shape back.
   */
  private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
  /**
   * Starts at 1 and is replaced by the helper's "availability" value once a connection attempt
   * returns.
   */
  private int availability = Integer.parseInt("1");
  /**
   * Id-to-display-name maps, created by getDesktopGroupDetails and getMachineDetails. Until those
   * run they are null, so the name lookups depend on callMain's call order.
   */
  private HashMap<String, String> machineDetails, desktopGroupDetails;
  
  @Override
  public String callMain(Properties props) {
    // Start time, used only for the elapsed-time debug log at the end.
    Instant start = Instant.now();
    // Besides checking credentials, this call sets the connection, availability, responseTime and
    // availmess fields that the rest of callMain relies on.
    Properties authProp = this.CheckAuthentication(props);
    // Collection stops only on an explicit "failed". A null authentication value falls through to
    // data collection.
    if (authProp.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProp.getProperty("authentication"))) {
      availmess = authProp.getProperty("error");
      // The failure report carries only status and error keys, with no tables. The stored
      // availability value is reported alongside the error.
      citrixVDIData.append("script_availability=" + availability + "\n");
      citrixVDIData.append("script_message=" + availmess + "\n");
      citrixVDIData.append("script_code=error" + "\n");
      citrixVDIData.append("custom_dc_error_message=" + availmess + "\n");
      citrixVDIData.append("custom_dc_error_code=error" + "\n");
      citrixVDIData.append("script_health=" + 1 + "\n");
      citrixVDIData.append("script_health_message=" + availmess + "\n");
      return citrixVDIData.toString();
    }
    // Once authentication has passed, the helper's message is overwritten with the localized
    // running message.
    availmess = FormatUtil.getString("am.webclient.OpenShift.running");
    
    // Each section method catches its own exceptions, so a failing query skips only that section
    // and later sections still run.
    try {
      this.getScalarAttributeDetails();
      // Must precede getMachineDetails, which looks up group names in desktopGroupDetails.
      this.getDesktopGroupDetails();
      // Must precede the two session sections, which look up machine names in machineDetails.
      this.getMachineDetails();
      this.getApplicationDetails();
      this.getActiveSessionDetails();
      this.getFailureSessionDetails();
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception occured during the DataCollection. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      // Closes the connection whether or not a section threw.
      DBServersCommonUtil.closeConnection(connection);
    }
    // On the normal path the status keys come after all tables, whereas the failure path writes
    // them alone.
    citrixVDIData.append("script_responsetime=" + responseTime + "\n");
    citrixVDIData.append("script_availability=" + availability + "\n");
    citrixVDIData.append("script_message=" + availmess + "\n");

    Instant end = Instant.now();
    Duration timeElapsed = Duration.between(start, end);
    AMLog.debug("CitrixVDIDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() +"ms");
    return citrixVDIData.toString();
  }
  
  @Override
  public Properties discover(final Properties props) {
    // Discovery returns the same authentication/error pair. The connection is kept in the field
    // only when a positive resourceid is supplied.
    Properties toreturn = CheckAuthentication(props);
    return toreturn;
  }
  
  @Override
  public Properties CheckAuthentication(Properties props) {
    final Properties authresult = new Properties();
    // Default error text. It is returned unchanged if an exception occurs before the helper
    // answers, for example a non-numeric resourceid.
    String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
    String authentication = "failed";
    try {
      // A non-numeric value throws NumberFormatException here, which the catch turns into a
      // "failed" result.
      resourceId = Long.parseLong(props.getProperty("resourceid", "0"));
      hostName = props.getProperty("HostName");
      
      // The input fields are checked only when no positive resource id is given. With a stored
      // resource, the properties go straight to the helper.
      if (resourceId == 0) {
        String encryption, authType, driverType, namedInstance;
        boolean isMonitorAdditionFailed = false;
        encryption = props.getProperty("encryption");
        authType = props.getProperty("authType");
        driverType = props.getProperty("driverType");
        namedInstance = props.getProperty("namedInstance");
        /*
         * Validating input form fields
         */
        if (encryption != null && !"true".equalsIgnoreCase(encryption) && !"false".equalsIgnoreCase(encryption)) {
          isMonitorAdditionFailed = true;
          availmess = FormatUtil.getString("am.webclient.citrix.vdi.encryption.invalid.field.msg");
        }
        else if (authType == null || !("SQL".equals(authType) || "Windows".equals(authType))) {
          isMonitorAdditionFailed = true;
          availmess = FormatUtil.getString("am.webclient.citrix.vdi.authType.invalid.field.msg");
        }
        else if (driverType == null || !("jtdsjdbcdriver".equals(driverType) || "microsoftjdbcdriver".equals(driverType))) {
          isMonitorAdditionFailed = true;
          availmess = FormatUtil.getString("am.webclient.citrix.vdi.driverType.invalid.field.msg");
        }
        else if (namedInstance != null && !"true".equalsIgnoreCase(namedInstance) && !"false".equalsIgnoreCase(namedInstance)) {
          isMonitorAdditionFailed = true;
          availmess = FormatUtil.getString("am.webclient.citrix.vdi.namedInstance.invalid.field.msg");
        }
        else if ("true".equalsIgnoreCase(namedInstance) && (props.getProperty("instance") == null || "".equals(props.getProperty("instance")))) {
          isMonitorAdditionFailed = true;
          availmess = FormatUtil.getString("am.webclient.citrix.vdi.instance.empty.msg");
        }
        
        /*
         * Terminating the execution of Citrix VDI DC if input form fails
         */
        if (isMonitorAdditionFailed) {
          // The helper is never called when validation fails, so no connection attempt is made.
          AMLog.debug("CitrixVDIDataCollector :: HostName:" + hostName + " :: Unable to connect: " + availmess);
          authresult.setProperty("authentication", authentication);
          authresult.setProperty("error", availmess);
          return authresult;
        }
        
        // Missing optional flags are written back into the caller's properties as "false", so the
        // helper and any later user see explicit values.
        if (encryption == null) {
          props.setProperty("encryption", "false");
        }
        if (namedInstance == null) {
          props.setProperty("namedInstance", "false");
        }
      }
      
      MSSQLDBConnectionUtil mssqlUtil = new MSSQLDBConnectionUtil();
      // The helper reads the (possibly defaulted) properties and returns status fields plus, under
      // the "Connection" key, an open connection.
      Properties conProps = mssqlUtil.getMSSQLDBConnection(props);
      // The message and authentication are taken before the numeric parses. If "availability" is
      // missing or non-numeric, the result still carries the helper's values while availability
      // and responseTime keep their old values.
      availmess = conProps.getProperty("authMsg");
      authentication = conProps.getProperty("authentication");
      availability = Integer.parseInt(conProps.getProperty("availability"));
      // A missing connectionTime counts as 0.
      responseTime = Long.parseLong(conProps.getProperty("connectionTime", "0"));
      // For a validation or discovery run (resource id 0), any returned connection is not stored
      // in the field.
      if (resourceId > 0 && conProps.get("Connection") != null) {
        connection = (Connection) conProps.get("Connection");
      }
    }
    catch (Exception e) {
      AMLog.debug("CitrixVDIDataCollector :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in checkAuthentication. Error Message ::  " +e.getMessage());
      e.printStackTrace();
    }
    // Built from whatever values were reached before any exception.
    authresult.setProperty("authentication", authentication);
    authresult.setProperty("error", availmess);
    return authresult;
  }
  
  /**
   * Runs one UNION ALL query whose rows each hold a Key label and a count, and writes each row as
   * Key=Value with no table markers.
   */
  private void getScalarAttributeDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      // The last three counts look back two hours from the database server's clock (GETDATE).
      // Active sessions are those with no EndDate. The disconnected count covers sessions that
      // ended in the window, and the failure count covers those that also have a FailureDate.
      String scalarAttributeQuery = "SELECT 'NumberOfMachine' AS 'Key', COUNT(DISTINCT(Id)) AS 'Value' FROM MonitorData.Machine "
              + "UNION ALL SELECT 'NumberOfApplications', COUNT(DISTINCT(Id)) FROM MonitorData.Application "
              + "UNION ALL SELECT 'NumberOfDesktopGroup', COUNT(DISTINCT(Id)) FROM MonitorData.DesktopGroup "
              + "UNION ALL SELECT 'NumberOfMachineInFailureState', COUNT(DISTINCT(MachineId)) FROM MonitorData.MachineFailureLog WHERE FailureEndDate IS NULL "
              + "UNION ALL SELECT 'NumberOfApplicationInFaultState', COUNT(DISTINCT(ProcessName)) FROM MonitorData.ApplicationFault "
              + "UNION ALL SELECT 'NumberOfApplicationInErrorState', COUNT(DISTINCT(ProcessName)) FROM MonitorData.ApplicationError "
              + "UNION ALL SELECT 'NumberOfDesktopGroupInMaintenanceMode', COUNT(DISTINCT(Id)) FROM MonitorData.DesktopGroup WHERE IsInMaintenanceMode=1 "
              + "UNION ALL SELECT 'NumberOfActiveSessions', COUNT(SessionKey) FROM MonitorData.Session where EndDate IS NULL "
              + "UNION ALL SELECT 'NumberOfDisconnectedSessions', COUNT(SessionKey) FROM MonitorData.Session WHERE EndDate >= DATEADD(HOUR, -2, GETDATE()) "
              + "UNION ALL SELECT 'NumberOfFailureSessions', COUNT(SessionKey) FROM MonitorData.Session WHERE FailureDate IS NOT NULL AND EndDate >= DATEADD(HOUR, -2, GETDATE()) "
              + "UNION ALL SELECT 'NumberOfSessions', COUNT(SessionKey) FROM MonitorData.Session WHERE StartDate >= DATEADD(HOUR, -2, GETDATE())";                            
      stmt = connection.createStatement();
      rs = stmt.executeQuery(scalarAttributeQuery);
      while (rs.next()) {
        final String attributekey = rs.getString("Key");
        // getLong returns 0 for SQL NULL, although COUNT never yields NULL.
        final Long attributeValue = rs.getLong("Value");
        citrixVDIData.append(attributekey + "=" + attributeValue + "\n");
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getScalarAttributeDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Scalar Attribute Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
  }
  
  /**
   * Writes the desktop-group table and fills desktopGroupDetails for later machine rows.
   */
  private void getDesktopGroupDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      // The start marker and header are written before the query, and the end marker after the
      // finally block, so the table frame is present even when the query fails and has no rows.
      citrixVDIData.append("<--table DesktopGroupDetails starts-->").append("\n");
      citrixVDIData.append(
              "DesktopGroupId\t|DesktopGroupName\t|display name\t|IsRemotePC\t|DesktopKind\t|IsInMaintenanceMode\t|AssociatedMachineCount\t|AssociatedApplicationCount\t|ConnectedSessionCount\t|DisconnectedSessionCount\t|ConcurrentSessionCount\t|TotalLogOnDuration\t|TotalLogOnCount\t|CreatedDate")
              .append("\n");
      // For each group, this joins its application count, its machine count, and the counters from
      // its SessionActivitySummary row with the latest SummaryDate. A group with no such rows gets
      // NULLs, which are shown as 0.
      String machineDetailsQuery = "SELECT DISTINCT(Id), Name, IsRemotePC, DesktopKind, IsInMaintenanceMode, AssociatedMachineCount, AssociatedApplicationCount, ConnectedSessionCount, DisconnectedSessionCount, ConcurrentSessionCount, TotalLogOnDuration, TotalLogOnCount, CreatedDate FROM MonitorData.DesktopGroup DG "
              + "LEFT JOIN (SELECT DesktopGroupId, COUNT(ApplicationId) AS 'AssociatedApplicationCount' FROM MonitorData.DesktopGroupApplications GROUP BY DesktopGroupId) DGA ON DG.Id=DGA.DesktopGroupId "
              + "LEFT JOIN (SELECT DesktopGroupId, COUNT(Id) AS 'AssociatedMachineCount' FROM MonitorData.Machine WHERE DesktopGroupId IS NOT NULL GROUP BY DesktopGroupId) MA ON DG.Id=MA.DesktopGroupId "
              + "LEFT JOIN (SELECT SA1.DesktopGroupId, SA1.ConnectedSessionCount, SA1.DisconnectedSessionCount, SA1.ConcurrentSessionCount, SA1.TotalLogOnDuration, SA1.TotalLogOnCount "
              + "FROM MonitorData.SessionActivitySummary SA1 INNER JOIN (SELECT DesktopGroupId, MAX(SummaryDate) AS MaxSummaryDate FROM MonitorData.SessionActivitySummary GROUP BY DesktopGroupId) AS SA2 "
              + "ON SA1.DesktopGroupId=SA2.DesktopGroupId AND SA1.SummaryDate=SA2.MaxSummaryDate) AS SA ON DG.Id=SA.DesktopGroupId";
      stmt = connection.createStatement();
      rs = stmt.executeQuery(machineDetailsQuery);
      // A fresh map is created each run and only after the query succeeds. If the query throws,
      // the field keeps its previous value.
      desktopGroupDetails = new HashMap<String, String>();
      while (rs.next()) {
        StringBuffer desktopGroupData = new StringBuffer();
        String desktopGroupId = rs.getString("Id");
        /**
         * Id
         */
        desktopGroupData.append(desktopGroupId).append("\t|");
        
        /**
         * Name
         */
        String desktopGroupName = this.nullCheckValidation(rs.getString("Name"));
        // A group without a name is shown and mapped under its id.
        desktopGroupName = "-".equals(desktopGroupName) ? desktopGroupId : desktopGroupName;
        desktopGroupDetails.put(desktopGroupId, desktopGroupName);
        // The name is appended twice to fill both the DesktopGroupName and the display name
        // columns.
        desktopGroupData.append(desktopGroupName).append("\t|");
        desktopGroupData.append(desktopGroupName).append("\t|");
        
        /**
         * IsRemotePC
         */
        desktopGroupData.append(this.getBooleanResponseValue(rs.getString("IsRemotePC"))).append("\t|");
        
        /**
         * DesktopKind
         */
        desktopGroupData.append(this.getBooleanResponseValue(rs.getString("DesktopKind"))).append("\t|");
        
        /**
         * IsInMaintenanceMode
         */
        desktopGroupData.append(this.getBooleanResponseValue(rs.getString("IsInMaintenanceMode"))).append("\t|");
        
        /**
         * AssociatedMachineCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("AssociatedMachineCount"), true)).append("\t|");
        
        /**
         * AssociatedApplicationCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("AssociatedApplicationCount"), true)).append("\t|");
        
        /**
         * ConnectedSessionCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("ConnectedSessionCount"), true)).append("\t|");
        
        /**
         * DisconnectedSessionCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("DisconnectedSessionCount"), true)).append("\t|");
        
        /**
         * ConcurrentSessionCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("ConcurrentSessionCount"), true)).append("\t|");
        
        /**
         * TotalLogOnDuration
         */
        Long totalLogOnDuration = new Double(this.nullCheckValidation(rs.getString("TotalLogOnDuration"), true)).longValue();
        desktopGroupData.append(totalLogOnDuration / 60).append("\t|");
        
        /**
         * TotalLogOnCount
         */
        desktopGroupData.append(this.nullCheckValidation(rs.getString("TotalLogOnCount"), true)).append("\t|");
        
        /**
         * CreatedDate
         */
        desktopGroupData.append(this.dateFormat(rs.getString("CreatedDate"))).append("\n");
        
        // The row reaches the shared buffer only once it is complete, so an exception mid-row
        // leaves no partial line. The catch then ends the whole table.
        citrixVDIData.append(desktopGroupData);
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getDesktopGroupDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Desktop Group Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
    citrixVDIData.append("<--table DesktopGroupDetails ends-->").append("\n");
  }
  
  /**
   * Writes the machine table and fills machineDetails for the session sections.
   */
  private void getMachineDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      citrixVDIData.append("<--table MachineDetails starts-->").append("\n");
      citrixVDIData.append(
              "MachineId\t|MachineName\t|display name\t|IPAddress\t|OSType\t|IsAssigned\t|IsInMaintenanceMode\t|IsPendingUpdate\t|CurrentSessionCount\t|PercentCpu\t|UsedMemory\t|TotalMemory\t|Iops\t|Latency\t|NumberOfAssociatedUsers\t|AssociatedUsers\t|DesktopGroupName\t|MachineStatus\t|MachineFailureDate\t|CreatedDate")
              .append("\n");
      // For each machine, this joins the ResourceUtilization and MachineMetric rows with the
      // latest CollectedDate. Machines without samples get NULL CPU, memory, IOPS and latency.
      String machineDetailsQuery = "SELECT DISTINCT(Id), Name, IPAddress, OSType, IsAssigned, IsInMaintenanceMode, IsPendingUpdate, AssociatedUserFullNames, CurrentSessionCount, PercentCpu, UsedMemory, TotalMemory, Iops, Latency, FaultState, FailureDate, DesktopGroupId, CreatedDate FROM MonitorData.Machine "
              + "LEFT JOIN (SELECT RU1.MachineId, RU1.PercentCpu, RU1.UsedMemory, RU1.TotalMemory FROM MonitorData.ResourceUtilization RU1 "
              + "INNER JOIN (SELECT MachineId, MAX(CollectedDate) AS MaxCollectedDate FROM MonitorData.ResourceUtilization GROUP BY MachineId) AS RU2 "
              + "ON RU1.MachineId=RU2.MachineId AND RU1.CollectedDate=RU2.MaxCollectedDate) RU ON Id=RU.MachineId "
              + "LEFT JOIN (SELECT MM1.MachineId, MM1.Iops, MM1.Latency FROM MonitorData.MachineMetric MM1 "
              + "INNER JOIN (SELECT MachineId, MAX(CollectedDate) AS MaxCollectedDate FROM MonitorData.MachineMetric GROUP BY MachineId) AS MM2 "
              + "ON MM1.MachineId=MM2.MachineId AND MM1.CollectedDate=MM2.MaxCollectedDate) AS MM ON Id=MM.MachineId";
      stmt = connection.createStatement();
      rs = stmt.executeQuery(machineDetailsQuery);
      // Created only after the query succeeds, so a failed query leaves the field as it was.
      machineDetails = new HashMap<String, String>();
      while (rs.next()) {
        /**
         * Id
         */
        String machineId = rs.getString("Id");
        StringBuffer machineData = new StringBuffer();
        machineData.append(machineId).append("\t|");
        
        /**
         * Name
         */
        String machineName = this.nullCheckValidation(rs.getString("Name"));
        // A machine without a name is shown and mapped under its id.
        machineName = "-".equals(machineName) ? machineId : machineName;
        machineDetails.put(machineId, machineName);
        
        // The name is repeated for the MachineName and display name columns.
        machineData.append(machineName).append("\t|");
        machineData.append(machineName).append("\t|");
        
        /**
         * IPAddress
         */
        machineData.append(this.nullCheckValidation(rs.getString("IPAddress"))).append("\t|");
        
        /**
         * OSType
         */
        machineData.append(this.nullCheckValidation(rs.getString("OSType"))).append("\t|");
        
        /**
         * IsAssigned
         */
        machineData.append(this.getBooleanResponseValue(rs.getString("IsAssigned"))).append("\t|");
        
        /**
         * IsInMaintenanceMode
         */
        machineData.append(this.getBooleanResponseValue(rs.getString("IsInMaintenanceMode"))).append("\t|");
        
        /**
         * IsPendingUpdate
         */
        machineData.append(this.getBooleanResponseValue(rs.getString("IsPendingUpdate"))).append("\t|");
        
        /**
         * CurrentSessionCount
         */
        machineData.append(this.nullCheckValidation(rs.getString("CurrentSessionCount"), true)).append("\t|");
        
        /**
         * PercentCpu
         */
        machineData.append(this.nullCheckValidation(rs.getString("PercentCpu"), true)).append("\t|");
        
        /**
         * UsedMemory
         */
        machineData.append(MathUtil.memoryConvertion(3, rs.getLong("UsedMemory"))).append("\t|");
        
        /**
         * TotalMemory
         */
        machineData.append(MathUtil.memoryConvertion(3, rs.getLong("TotalMemory"))).append("\t|");
        
        /**
         * Iops
         */
        machineData.append(this.nullCheckValidation(rs.getString("Iops"), true)).append("\t|");
        
        /**
         * Latency
         */
        machineData.append(this.nullCheckValidation(rs.getString("Latency"), true)).append("\t|");
        
        /**
         * AssociatedUserFullNames
         */
        String associatedUsers = this.nullCheckValidation(rs.getString("AssociatedUserFullNames"));
        Integer associatedUserCount = 0;
        if (!"-".equals(associatedUsers)) {
          String[] users = associatedUsers.split(","); 
          associatedUserCount = users.length;
        }
        machineData.append(associatedUserCount).append("\t|");
        machineData.append(associatedUsers).append("\t|");
        
        /**
         * DesktopGroupId
         */
        machineData.append(this.getDesktopGroupName(rs.getString("DesktopGroupId"))).append("\t|");
        
        /**
         * FaultState
         */
        String faultState = this.nullCheckValidation(rs.getString("FaultState"), true);
        String status = "1".equals(faultState) ? "Running" : "Fault";
        machineData.append(status).append("\t|");
        
        /**
         * FailureDate
         */
        machineData.append(this.dateFormat(rs.getString("FailureDate"))).append("\t|");
        
        /**
         * CreatedDate
         */
        machineData.append(this.dateFormat(rs.getString("CreatedDate"))).append("\n");
        
        citrixVDIData.append(machineData);
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getMachineDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Machine Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
    citrixVDIData.append("<--table MachineDetails ends-->").append("\n");
  }
  
  /**
   * Writes the application table with the same frame-then-rows pattern. It fills no lookup map.
   */
  private void getApplicationDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      citrixVDIData.append("<--table ApplicationDetails starts-->").append("\n");
      citrixVDIData.append(
              "ApplicationId\t|ApplicationName\t|display name\t|ApplicationPublishedName\t|InstanceCount\t|ApplicationType\t|Status\t|Path\t|BrowserName\t|CreatedDate\t|ModifiedDate")
              .append("\n");
      // InstanceCount counts ApplicationInstance rows that have no EndDate. Applications with none
      // get NULL, which is shown as 0.
      String applicationDetailsQuery = "SELECT DISTINCT(Id), Name, PublishedName, InstanceCount, ApplicationType, Enabled, Path, BrowserName, CreatedDate, ModifiedDate FROM MonitorData.Application App "
              + "LEFT JOIN (SELECT ApplicationId, COUNT(ApplicationId) AS 'InstanceCount' FROM MonitorData.ApplicationInstance WHERE EndDate IS NULL GROUP BY ApplicationId) AS AI ON App.Id=AI.ApplicationId";
      stmt = connection.createStatement();
      rs = stmt.executeQuery(applicationDetailsQuery);
      while (rs.next()) {
        /**
         * Id
         */
        String applicationId = rs.getString("Id");
        StringBuffer applicationData = new StringBuffer();
        applicationData.append(applicationId).append("\t|");
        
        /**
         * Name
         */
        String applicationName = this.nullCheckValidation(rs.getString("Name"));
        // An application without a name falls back to its id, and that value fills both name
        // columns.
        applicationName = "-".equals(applicationName) ? applicationId : applicationName;
        applicationData.append(applicationName).append("\t|");
        applicationData.append(applicationName).append("\t|");
        
        /**
         * PublishedName
         */
        applicationData.append(this.nullCheckValidation(rs.getString("PublishedName"))).append("\t|");
        
        /**
         * InstanceCount
         */
        applicationData.append(this.nullCheckValidation(rs.getString("InstanceCount"), true)).append("\t|");
        
        /**
         * ApplicationType
         */
        applicationData.append(this.nullCheckValidation(rs.getString("ApplicationType"), true)).append("\t|");
        
        /**
         * Enabled
         */
        String status = "1".equals(this.nullCheckValidation(rs.getString("Enabled"), true)) ? "Enabled" : "Disabled";
        applicationData.append(status).append("\t|");
        
        /**
         * Path
         */
        applicationData.append(this.nullCheckValidation(rs.getString("Path"))).append("\t|");
        
        /**
         * BrowserName
         */
        applicationData.append(this.nullCheckValidation(rs.getString("BrowserName"))).append("\t|");
        
        /**
         * CreatedDate
         */
        applicationData.append(this.dateFormat(rs.getString("CreatedDate"))).append("\t|");
        
        /**
         * ModifiedDate
         */
        applicationData.append(this.dateFormat(rs.getString("ModifiedDate"))).append("\n");
        
        citrixVDIData.append(applicationData);
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getApplicationDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Application Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
    citrixVDIData.append("<--table ApplicationDetails ends-->").append("\n");
  }
  
  /**
   * Writes one row per session that has no EndDate, with its running duration in minutes and its
   * latest round-trip metric.
   */
  private void getActiveSessionDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      citrixVDIData.append("<--table ActiveSessionDetails starts-->").append("\n");
      citrixVDIData.append(
              "ActiveSessionId\t|ActiveSessionUserId\t|ActiveSessionMachineDetails\t|ActiveSessionStartDate\t|ActiveSessionLogInDurationInMin\t|ActiveSessionIcaRttMS")
              .append("\n");
      // The latest SessionMetrics row per session is found by MAX(CollectedDate). Sessions without
      // metrics get NULL IcaRttMS, which is shown as 0.
      String activeSessionQuery = "SELECT DISTINCT(SessionKey), UserId, StartDate, MachineId, IcaRttMS FROM MonitorData.Session SES LEFT JOIN "
              + "(SELECT SM1.SessionId, SM1.IcaRttMS, SM1.CollectedDate FROM MonitorData.SessionMetrics SM1 "
              + "INNER JOIN (SELECT SessionId, MAX(CollectedDate) AS MaxCollectedDate FROM MonitorData.SessionMetrics GROUP BY SessionId) AS SM2 "
              + "ON SM1.SessionId=SM2.SessionId AND SM1.CollectedDate=SM2.MaxCollectedDate) AS SM ON SES.SessionKey=SM.SessionId where EndDate IS NULL";
      stmt = connection.createStatement();
      rs = stmt.executeQuery(activeSessionQuery);
      // Captured once, so every row's duration is measured against the same moment. It is
      // formatted with the same pattern dateFormat produces, so getTimeDifference can parse both
      // values.
      String currentDate = formatter.format(new Date());
      while (rs.next()) {
        StringBuffer activeSessionDetails = new StringBuffer();
        
        /**
         * SessionKey
         */
        activeSessionDetails.append(rs.getString("SessionKey")).append("\t|");
        
        /**
         * UserId
         */
        activeSessionDetails.append(rs.getString("UserId")).append("\t|");
        
        /**
         * MachineId
         */
        activeSessionDetails.append(this.getMachineName(rs.getString("MachineId"))).append("\t|");
        
        /**
         * StartDate
         */
        String startDate = this.dateFormat(rs.getString("StartDate"));
        activeSessionDetails.append(startDate).append("\t|");
        
        /**
         * CurrentSessionDuration
         */
        activeSessionDetails.append(this.getTimeDifference(startDate, currentDate)).append("\t|");
        
        /**
         * IcaRttMS
         */
        activeSessionDetails.append(this.nullCheckValidation(rs.getString("IcaRttMS"), true)).append("\n");
        
        citrixVDIData.append(activeSessionDetails);
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getActiveSessionDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Active Session Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
    citrixVDIData.append("<--table ActiveSessionDetails ends-->").append("\n");
  }
  
  /**
   * Writes one row per failed session that ended in the last two hours, the same window as
   * NumberOfFailureSessions.
   */
  private void getFailureSessionDetails() {
    ResultSet rs = null;
    Statement stmt = null;
    try {
      citrixVDIData.append("<--table FailureSessionDetails starts-->").append("\n");
      citrixVDIData.append(
              "FailureSessionId\t|FailureSessionUserId\t|FailureSessionMachineDetails\t|FailureSessionStartDate\t|FailureDate\t|FailureSessionDurationInMin\t|FailureSessionIcaRttMS")
              .append("\n");
      String failureSessionQuery = "SELECT DISTINCT(SessionKey), UserId, StartDate, EndDate, MachineId, IcaRttMS FROM MonitorData.Session SES LEFT JOIN "
              + "(SELECT SM1.SessionId, SM1.IcaRttMS, SM1.CollectedDate FROM MonitorData.SessionMetrics SM1 "
              + "INNER JOIN (SELECT SessionId, MAX(CollectedDate) AS MaxCollectedDate FROM MonitorData.SessionMetrics GROUP BY SessionId) AS SM2 "
              + "ON SM1.SessionId=SM2.SessionId AND SM1.CollectedDate=SM2.MaxCollectedDate) AS SM ON SES.SessionKey=SM.SessionId "
              + "WHERE FailureDate IS NOT NULL AND EndDate >= DATEADD(HOUR, -2, GETDATE())";
      stmt = connection.createStatement();
      rs = stmt.executeQuery(failureSessionQuery);
      while (rs.next()) {
        StringBuffer failureSessionDetails = new StringBuffer();
        
        /**
         * SessionKey
         */
        failureSessionDetails.append(rs.getString("SessionKey")).append("\t|");
        
        /**
         * UserId
         */
        failureSessionDetails.append(rs.getString("UserId")).append("\t|");
        
        /**
         * MachineId
         */
        failureSessionDetails.append(this.getMachineName(rs.getString("MachineId"))).append("\t|");
        
        /**
         * StartDate
         */
        String startDate = this.dateFormat(rs.getString("StartDate"));
        
        /**
         * EndDate
         */
        String endDate = this.dateFormat(rs.getString("EndDate"));
        
        // The column headed FailureDate receives the session's EndDate, which is also the end
        // point of the duration.
        failureSessionDetails.append(startDate).append("\t|").append(endDate).append("\t|");
        
        /**
         * FailureSessionDuration
         */
        failureSessionDetails.append(this.getTimeDifference(startDate, endDate)).append("\t|");
        
        /**
         * IcaRttMS
         */
        failureSessionDetails.append(this.nullCheckValidation(rs.getString("IcaRttMS"), true)).append("\n");
        
        citrixVDIData.append(failureSessionDetails);
      }
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getFailureSessionDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Failure Session Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    finally {
      DBServersCommonUtil.closeResultSet(rs);
      DBServersCommonUtil.closeStatement(stmt);
    }
    citrixVDIData.append("<--table FailureSessionDetails ends-->").append("\n");
  }
  
  /**
   * Returns "-" for a null id or the literal text "null". For an id not in the map, it returns the
   * id itself.
   */
  private String getDesktopGroupName(String desktopGroupId) {
    String toReturn = "-";
    if (desktopGroupId != null && !"null".equalsIgnoreCase(desktopGroupId)) {
      toReturn = desktopGroupDetails.containsKey(desktopGroupId) ? desktopGroupDetails.get(desktopGroupId) : desktopGroupId;
    }
    return toReturn;
  }
  
  /**
   * Same rule as getDesktopGroupName, applied to machineDetails.
   */
  private String getMachineName(String machineId) {
    String toReturn = "-";
    if (machineId != null && !"null".equalsIgnoreCase(machineId)) {
      toReturn = machineDetails.containsKey(machineId) ? machineDetails.get(machineId) : machineId;
    }
    return toReturn;
  }
  
  /**
   * Converts a database timestamp of the form yyyy-MM-dd HH:mm:ss.S into the shared output
   * pattern. Missing input or a parse failure yields "-".
   */
  private String dateFormat(String date) {
    String toReturn = "-";
    try {
      String dateValue = this.nullCheckValidation(date);
      if ("-".equals(dateValue)) {
        return toReturn;
      }
      // A new parser is made on each call. The fractional second is read but dropped by the output
      // pattern.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
      Date myDate = df.parse(dateValue);
      return formatter.format(myDate);
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: dateFormat() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in converting Date Format. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    return toReturn;
  }
  
  /**
   * Returns the minutes from start to end, rounded to at most two decimals. The result is negative
   * if the end precedes the start.
   */
  private double getTimeDifference(String startDate, String endDate) {
    Double timeDifference = 0.0;
    // Either placeholder skips parsing and returns 0.0. A parse error also leaves 0.0.
    if ("-".equals(startDate) || "-".equals(endDate)) {
      return timeDifference;
    }
    try {
      // Locale.ROOT keeps the decimal separator as ".", and disabling grouping avoids text like
      // "1,500". Both are needed because the formatted text is fed to Double.parseDouble.
      NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
      nf.setMaximumFractionDigits(2);
      nf.setGroupingUsed(false);
      // The single-letter month field still reads the two-digit months written by the shared
      // formatter, because the following literal dash ends the number.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");
      LocalDateTime dateTimeStart = LocalDateTime.parse(startDate, formatter);
      LocalDateTime dateTimeEnd = LocalDateTime.parse(endDate, formatter);
      long diffInSeconds = Duration.between(dateTimeStart, dateTimeEnd).getSeconds();
      // Rounds through the number format configured above and parses the result back. For example,
      // 125 seconds is 2.0833 minutes, which becomes 2.08.
      timeDifference = Double.parseDouble(nf.format((double) diffInSeconds / (double) 60));
    }
    catch(Exception ex) {
      AMLog.debug("CitrixVDIDataCollector :: getTimeDifference() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Time Difference Details. Error Message :: " + ex.getMessage());
      ex.printStackTrace();
    }
    return timeDifference;
  }
  
  /**
   * Only "1" maps to Yes. NULL becomes "0" and therefore No, as does any other value.
   */
  private String getBooleanResponseValue(String data) {
    String response = this.nullCheckValidation(data, true);
    return "1".equals(response) ? "Yes" : "No";
  }
  
  /**
   * Non-numeric default: missing values become "-".
   */
  private String nullCheckValidation(String data) {
    return this.nullCheckValidation(data, false);
  }
  
  /**
   * Treats both Java null and the text "null" in any case as missing. An empty string is returned
   * unchanged, not replaced.
   */
  private String nullCheckValidation(String data, Boolean isNumber) {
    if(data == null || "null".equalsIgnoreCase(data)) {
      return isNumber ? "0" : "-";
    }
    return data;
  }
}
