/*
 * Schedules periodic data collection for a monitored Oracle database resource, and also serves as
 * a command-line connectivity checker. ScheduleDataCollection waits for the resource's
 * collect-data record to appear. It marks the record active and configured with the supplied
 * credentials, hands it to the collection scheduler, and flags the managed-object row as started.
 * It also writes an SQL-text copy of that row update through a utility. main resolves the host to
 * a canonical name and an IP address, probes the port, and tries JDBC connections through both
 * addresses with up to three URL forms; if either address connects, it runs a test query.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class ScheduleOracleDataCollection {

    /**
     * One OracleMonitoring per scheduler instance; its collectData(name) runs before the
     * collect-data record is changed.
     */
    OracleMonitoring handle = new OracleMonitoring();

    /**
     * Returns what updateCollectData reported. An exception after that update is logged but leaves
     * result unchanged. Lines before the try are not guarded: a missing or non-numeric
     * pollinterval throws NumberFormatException to the caller. A missing name, username, password
     * or instance makes Properties.setProperty throw NullPointerException.
     */
    public boolean ScheduleDataCollection(Properties p) {
        boolean result = false;
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String username = null;
        String password = null;

        username = p.getProperty("username");
        password = p.getProperty("password");
        String instance = p.getProperty("instance");
        String name = p.getProperty("name");
        String displayname = p.getProperty("displayname");
        // Re-keys the request values under the names the collect-data record stores, with the
        // parsed poll interval turned back into text.
        Properties userProps = new Properties();
        userProps.setProperty("resourceName", name);
        userProps.setProperty("userName", username);
        userProps.setProperty("password", password);
        userProps.setProperty("instanceName", instance);
        userProps.setProperty("pollInterval", String.valueOf(poll));

        PreparedStatement ps = null;
        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            OracleCollectData oracle = null;
            // Wait until the collect data for this resource has been registered
            while (oracle == null) {
                // A lookup that throws is logged and retried. A lookup that returns null just
                // loops. The loop has no attempt limit, so the calling thread blocks until a
                // record exists for this name under the "ORACLE" type.
                try {
                    oracle = (OracleCollectData) api.getCollectData(name, "ORACLE");
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[ScheduleOracleDataCollection ScheduleDataCollection] Collect data is not yet added for p.getProperty(\"id\") : "+p.getProperty("id")+", name : "+name, e);
                }
                // Sleeps after every attempt, including the one that finds the record, so this
                // step always takes at least 200 ms.
                Thread.sleep(200);
            }

            handle.collectData(name);
            // The record is fully set up here (active, credentials, configured, localized
            // configuration message) before the single updateCollectData call persists it.
            oracle.setActive(true);
            oracle.setProperties(userProps);
            oracle.setConfigured(true);
            oracle.setErrorMsg(FormatUtil.getString("am.webclient.oracle.confmessage"));
            result = api.updateCollectData(oracle);

            AMDataCollectionHandler ph = AMDataCollectionHandler.getInstance();
            // Scheduling receives the same object that was just passed to updateCollectData, so it
            // carries the credentials and flags set above.
            AMDataCollectionHandler.scheduleDataCollection(oracle, true);

            AMConnectionPool cp = AMConnectionPool.getInstance();
            String updateQry = "";
            // Both branches set DCSTARTED=2 for the row whose RESOURCEID is the "id" property.
            // Only when a display name is supplied is DISPLAYNAME overwritten as well.
            if (displayname != null) {
            	
                // This string only goes to addUpdateQueryToFile; the database itself is updated
                // through the bound-parameter statement below. For example, a display name O'Neil
                // DB appears in the text as 'O''Neil DB'.
                updateQry = "update AM_ManagedObject  set  DCSTARTED=2 , DISPLAYNAME='"+quoteLiteral(displayname)+"' where RESOURCEID='"+quoteLiteral(p.getProperty("id"))+"'";
                ps = cp.getPreparedStatement("update AM_ManagedObject  set  DCSTARTED=2 , DISPLAYNAME=? where RESOURCEID=?");
                ps.setString(1, displayname);
                ps.setString(2, p.getProperty("id"));
                ps.execute();
                EnterpriseUtil.addUpdateQueryToFile(updateQry);
            } else {
                updateQry = "update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+quoteLiteral(p.getProperty("id"))+"'";
                ps = cp.getPreparedStatement("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID=?");
                ps.setString(1, p.getProperty("id"));
                ps.execute();
                EnterpriseUtil.addUpdateQueryToFile(updateQry);
            }

        } catch (Exception e) {
            AMLog.logOracleMonitorError("[ScheduleOracleDataCollection ScheduleDataCollection] Datacollection scheduling failed for p.getProperty(\"id\") : "+p.getProperty("id")+", name : "+name, e);
        } finally {
            // ps is still null if the failure happened before a statement was obtained, and it is
            // passed on as is.
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Reached after both success and a caught failure, so the trailing result value is what
        // separates the two in the log.
        AMLog.logOracleMonitorDebug("[ScheduleOracleDataCollection ScheduleDataCollection] Datacollection scheduled successfully for for p.getProperty(\"id\") : "+p.getProperty("id")+", name : "+name+"?? "+result);
        return result;
    }

    /**
     * Delegates entirely to OracleDBConnectionUtil and uses no state from this instance.
     */
    public Properties CheckAuthentication(Properties p) {
        return new OracleDBConnectionUtil().getOracleDBConnection(p);
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal.
     * Neither replacement produces the other's character, so their order does not matter. For
     * example, a\b'c becomes a\\b''c. A null value stays null and prints as null when
     * concatenated.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
   /**
    * Expects host, port, user, password and instance name, with an optional sixth protocol
    * argument. With fewer than five arguments it prints the usage and exits with status 0. Every
    * outcome is reported on standard output, and nothing is returned.
    */
   public static void main(String args[]) {
        try{

            if(args.length < 5){
               StartUtil.printStr("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Username  Password  Instance_Name\n");
                System.exit(0);
            }

            //Host, port, username, password, instance
            String hostname = args[0];
            String ip = args[0];
            String portno = args[1];
            String username = args[2];
            String password = args[3];
            String databasename = args[4];     
            // TCPS is chosen only when there are exactly six arguments and the sixth equals the
            // TCPS constant, ignoring case. A seventh argument makes the length check fail, so TCP
            // is used.
            String protocol   = (args.length==6 && OracleDBConnectionUtil.tcpsProtocol.equalsIgnoreCase(args[5])) ? OracleDBConnectionUtil.tcpsProtocol: OracleDBConnectionUtil.tcpProtocol; 
            boolean isTcps	  = OracleDBConnectionUtil.tcpsProtocol.equals(protocol);
            Connection con = null;
            ResultSet rs=null;
            Statement stmt=null;
            boolean method_hostname = false;
            boolean method_hostip = false;
            Properties dbConProp = new Properties();
            dbConProp.setProperty("user", username);
            dbConProp.setProperty("password", password);
			// For TCPS, one store file serves as both keystore and truststore, with the same
			// FIPS-dependent store type and password for each.
			if(isTcps) {
				dbConProp.setProperty("javax.net.ssl.keyStoreType", FIPSUtil.getKeyStoreType());
				dbConProp.setProperty("javax.net.ssl.keyStore", OracleDBConnectionUtil.oracleStorePath);
				dbConProp.setProperty("javax.net.ssl.keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
				dbConProp.setProperty("javax.net.ssl.trustStoreType", FIPSUtil.getKeyStoreType());
				dbConProp.setProperty("javax.net.ssl.trustStore", OracleDBConnectionUtil.oracleStorePath);
				dbConProp.setProperty("javax.net.ssl.trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
			}
            try{
                // On success the raw argument is replaced by its canonical name. On failure
                // hostname keeps the argument as typed.
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
            }catch(Exception ex){
                System.out.println("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");
                ex.printStackTrace();
            }

            try{
                // Resolves from the possibly canonicalized hostname. If resolution fails, ip keeps
                // the raw argument, so both URL sets then target the same text.
                ip = InetAddress.getByName(hostname).getHostAddress();
            }catch(Exception ex){
                System.out.println("\n Problem in getting ip address for the host "+ip+" \n");
                ex.printStackTrace();
            }

            try{
                // A missing driver ends the program before any discovery or connection attempt.
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            }catch(Exception exc){
                System.out.println("\n The class path for Oracle jars are not properly set \n");
                System.exit(0);
            }
            if(databasename != null){
                // Accepts either 1 to 20 letters and digits, or a letter followed by up to 256
                // letters, digits, '_', '$', '#' or '.'. ORCL passes the first form. 1abc_x fails
                // both forms, since it has an underscore and starts with a digit. Validation runs
                // before the name is spliced into any URL.
                if(!SecurityUtil.matchPattern(databasename, "^([a-zA-Z0-9]{1,20}|[a-zA-Z][a-zA-Z0-9_$#.]{0,256})$")){
                    StartUtil.printStr("\n Invalid instance name. The name must either be up to 20 letters/numbers, or begin with a letter followed by up to 256 letters, numbers, '_', '$', '#' or '.' characters.\n");
                    System.exit(0);
                }
            }
            
            // TCPS uses a descriptor with SERVICE_NAME. TCP uses the host:port:SID shorthand, for
            // example jdbc:oracle:thin:@db1:1521:ORCL for host db1, port 1521 and instance ORCL.
            String url_hostname = isTcps ? "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + hostname + ")(PORT=" + portno + "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + databasename + ")))"
                    : "jdbc:oracle:thin:@" + hostname + ":" + portno + ":" + databasename;
            String url_ip = isTcps ? "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + ip + ")(PORT=" + portno + "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + databasename + ")))"
                    : "jdbc:oracle:thin:@" + ip + ":" + portno + ":" +  databasename;
            
            DiscoveryInfo discInfo = new DiscoveryInfo();
            discInfo.setTargetAddress(hostname);
            // A non-numeric port throws here and is caught by the outer handler, which prints only
            // the generic error, so no discovery or connection is tried.
            discInfo.setPortNo(Integer.parseInt(portno));
            long start = System.currentTimeMillis();
            OracleDiscovery oracle = new OracleDiscovery();
            // The probe result is only printed; a failed probe does not stop the connection
            // attempts below. The same DiscoveryInfo is reused for the IP probe by changing only
            // its target address.
            if(oracle.checkResourceType(discInfo, 15)){
                System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno +" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
            }else{
                System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno +" failed after "+(System.currentTimeMillis()-start)+" ms \n");
            }

            discInfo.setTargetAddress(ip);
            start = System.currentTimeMillis();
            if(oracle.checkResourceType(discInfo, 15)){
                System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno +" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
            }else{
                System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno +" failed after "+(System.currentTimeMillis()-start)+" ms \n");
            }

            try{
                long t1 = System.currentTimeMillis();
                // Fallback order on failure: the primary URL, then an SID descriptor, then a
                // service-name descriptor. For TCPS the third form is identical to the primary
                // URL.
                con = DriverManager.getConnection(url_hostname, dbConProp);
                long t2 = System.currentTimeMillis();

                method_hostname = true;
                System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username +" after "+(t2-t1)+" ms \n");
            }catch(Exception exp){
                System.out.println("\n Unable to connect to oracle server while using the url-> " + url_hostname + " and user " + username + " \n");
                exp.printStackTrace();
                try{
                    try {
                        //If the connection fails, retry with an SID based URL
                        url_hostname = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + hostname + ")(PORT=" + portno + ")))(CONNECT_DATA=(SID=" + databasename + ")(SERVER=DEDICATED)))";
                        long t1 = System.currentTimeMillis();
                        con = DriverManager.getConnection(url_hostname, dbConProp);
                        long t2 = System.currentTimeMillis();

                        method_hostname = true;
                        System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        // If that fails as well, retry with a service name based URL
                        url_hostname = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + hostname + ")(PORT=" + portno + "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + databasename + ")))";
                        // This last attempt prints no timing. If it fails, the handler below
                        // prints url_hostname, which by then holds the last form tried.
                        con = DriverManager.getConnection(url_hostname, dbConProp);
                        method_hostname = true;
                    }
                }catch(Exception exp1){
                    System.out.println("\n Unable to connect to oracle server while using the url-> " + url_hostname + " and user " + username + " \n");
                    exp1.printStackTrace();
                }
            }

			try{
				long t1 = System.currentTimeMillis();
				// Runs whatever the hostname attempts did, and reassigns con. If this succeeds,
				// the IP connection is the one later queried.
				con = DriverManager.getConnection(url_ip, dbConProp);
				long t2 = System.currentTimeMillis();

				method_hostip = true;

				System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username +" after "+(t2-t1)+" ms \n");

			}catch(Exception exp){
				System.out.println("\n Unable to connect to oracle server while using the url-> " + url_ip + " and user " + username + " \n");
				exp.printStackTrace();
                try{
                    try {
                        //If the connection fails, retry with an SID based URL
                        url_ip = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + ip + ")(PORT=" + portno + ")))(CONNECT_DATA=(SID=" + databasename + ")(SERVER=DEDICATED)))";
                        long t1 = System.currentTimeMillis();
                        con = DriverManager.getConnection(url_ip, dbConProp);
                        long t2 = System.currentTimeMillis();

                        method_hostip = true;
                        System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        // If that fails as well, retry with a service name based URL
                        url_ip = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + ip + ")(PORT=" + portno + "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + databasename + ")))";
                        con = DriverManager.getConnection(url_ip, dbConProp);
                        method_hostip = true;
                    }
                }catch(Exception exp1){
                    System.out.println("\n Unable to connect to oracle server while using the url-> " + url_ip + " and user " + username + " \n");
                    exp1.printStackTrace();
                }
			}

            // Runs when either address produced a connection; the query uses whichever connection
            // was assigned to con last.
            if(method_hostname || method_hostip){
                try{
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    // Timing is printed only when v$instance returns at least one row. An error
                    // here goes to the catch below, which prints the stack trace.
                    rs = stmt.executeQuery("select * from v$instance");
                    long t2 = System.currentTimeMillis();

                    if(rs.next()){
                        System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n");
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                }catch(Exception exp3){
                    rs=null;
                    stmt=null;
                    // Closing the connection here can itself throw; that exception reaches the
                    // outer handler and prints the generic connection error.
                    con.close();
                    System.out.println("\n Unable to execute query \n");
                    exp3.printStackTrace();
                }
            }
        } catch (Exception exp) {
               System.out.println("\n Error occured while connecting to the database \n");
            exp.printStackTrace();
        }
    }
}
