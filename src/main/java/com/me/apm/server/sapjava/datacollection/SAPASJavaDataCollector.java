/*
 * Collects metrics from an SAP Java application server over the P4 JMX protocol for one monitor,
 * reaching the SAP client classes only through reflection. callMain drives a run:
 * CheckAuthentication first confirms that the SAP classes load, then a P4 connector is built from
 * the monitor's host, port and credentials and asked for an MBeanServerConnection. Performance,
 * kernel and services metrics are then read through per-node ObjectNames and written as key=value
 * lines, with license validity as a pipe-separated table and script status lines at the end. Info
 * and error text builds up in two instance builders and is sent to an error tracker with host,
 * cluster id, user name and password masked.
 */
package com.me.apm.server.sapjava.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Implements the two CustomDCInf entry points, CheckAuthentication and callMain; all other methods
 * serve them. The instance keeps connection and message state in fields, so those values carry
 * over if the same object is used for more than one call.
 */
public class SAPASJavaDataCollector implements CustomDCInf {

    /**
     * Set by getConnection or getConnectionP4 when a server connection is obtained; callMain
     * collects metrics only when this is non-null.
     */
    MBeanServerConnection mbsc = null;
    /**
     * Both builders start with the same prefix, and updateMsgToMETracker compares against this
     * exact text to detect that nothing was appended, so the prefix must be changed in both places
     * together.
     */
    StringBuilder monitorError = new StringBuilder("Monitor Type: SAP JAVA :: ");
    StringBuilder monitorInfo = new StringBuilder("Monitor Type: SAP JAVA :: ");
    /**
     * Property keys whose values are masked in tracker messages; keys are lowercased before
     * lookup, so entries here must be lowercase.
     */
    private static List<String> params = new ArrayList<>(Arrays.asList("host", "clusterid", "username", "password"));
    /**
     * Holds the P4 connector instance created in callMain so closeConnection can close it after
     * collection.
     */
    Object mbs=null;

    /**
     * Stays -1 until callMain parses the resourceid property; it is used only in log text.
     */
    private long resourceID = -1L;

    /**
     * Returns a Properties with authentication=passed, or the failure set from returnAuthFailed.
     * It checks that three SAP classes load and, only if they do, calls getConnection. When
     * callMain has set status to NoConnection, getConnection returns an empty string; failMsg then
     * stays empty, so the result is still passed and only the class check can fail authentication.
     */
    @Override
    public Properties CheckAuthentication(Properties prop) {
    	
        // Returned unchanged only when failMsg is still empty after both checks.
        Properties tor = new Properties();
        String failMsg = "";
        tor.setProperty("authentication", "passed");
        
        // Each Class.forName throws ClassNotFoundException if that class is not on the classpath;
        // the first missing class ends the checks and later ones are not tried.
        try {
            Class.forName("com.sap.jmx.ObjectNameFactory");
            Class.forName("com.sap.jmx.remote.JmxConnectionFactory");
            Class.forName("com.sap.engine.services.jmx.connector.p4.P4ConnectorClient");
            monitorInfo.append(" Jar status : Jars present ::");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPASJavaDataCollector : ClassNotFoundException :" + e);
            monitorError.append(" Jar status : Jars not found ::");
            // A non-empty failMsg here skips the connection test below and leads to the failed
            // result.
            failMsg = FormatUtil.getString("am.sapjava.jar.notfound");
            AMLog.logERPDC("SAPASJavaDataCollector :: CheckAuthentication() :: RESOURCEID: " + prop.getProperty("resourceid") + " :: ClusterNode: " + prop.getProperty("clusterid") + " :: Jar ClassNotFoundException :: ErrorMessage: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPASJavaDataCollector : Issue in loading sap jars :" + e);
            monitorError.append(" Jar status : Issue in loading jars ");
            failMsg = e.getMessage();
            AMLog.logERPDC("SAPASJavaDataCollector :: CheckAuthentication() :: RESOURCEID: " + prop.getProperty("resourceid") + " :: ClusterNode: " + prop.getProperty("clusterid") + " :: Exception in Jar validation :: ErrorMessage: " + e.getMessage());
        }
        // The connection test runs only when all three classes loaded.
        if (failMsg.equals("")) {
            try {
                // getConnection returns "success", an empty string when status is NoConnection, or
                // a failure text chosen from the exception it caught.
                String connMsg = getConnection(prop);
                // An empty connMsg also takes this branch and marks the credential test as failed
                // in the error text, but it leaves failMsg empty.
                if (!connMsg.equals("success")) {
                    AMLog.logERPDC("SAPASJavaDataCollector :: CheckAuthentication() :: RESOURCEID: " + prop.getProperty("resourceid") + " :: SAP Java Connection failed: " + connMsg + " :: Host: " + prop.getProperty("host") + " :: Cluster Node: " + prop.getProperty("clusterid") + " :: Port: " + prop.getProperty("port"));
                    failMsg = connMsg;
                    monitorError.append(", Test credential : Failed");
                } else {
                    monitorInfo.append(", Test credential : Success");
                    AMLog.logERPDC("SAPASJavaDataCollector :: CheckAuthentication() :: RESOURCEID: " + prop.getProperty("resourceid") + " :: SAP Java Connection success :: ConnectionMsg: " + connMsg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning here skips the tracker update below, so messages gathered so far are
                // sent only if callMain reaches its own update.
                return returnAuthFailed(ex.getMessage());
            }
        }
        // Sends whatever has built up so far, on success or failure; callMain calls this again at
        // its end with the text appended afterwards.
        updateMsgToMETracker(monitorInfo.toString(), monitorError.toString(), prop);
        if (failMsg.equals("")) {
            return tor;
        } else {
            return returnAuthFailed(failMsg);
        }
    }
    /**
     * Sends info and error text to the tracker under separate categories, after masking sensitive
     * values. Info is skipped only when it still equals the bare prefix. Error is also skipped
     * when it holds just the prefix plus the resource id that callMain appends.
     */
    private void updateMsgToMETracker(String monInfo, String monError,  Properties monitorProps) {
         if (!monInfo.equals("Monitor Type: SAP JAVA :: ")) {
                String infoMsg = checkAndReplaceSensitiveData(monInfo,monitorProps);
                TrackerErrorUtil.insertorUpdateErrorLogDetails(infoMsg,"SAPMonitorInfo");
         }
         // For example, with resourceid 42 the error builder "Monitor Type: SAP JAVA :: Resourceid
         // : 42" carries no error, so nothing is sent.
         if (!monError.equals("Monitor Type: SAP JAVA :: ") && !monError.equals("Monitor Type: SAP JAVA :: Resourceid : " + monitorProps.getProperty("resourceid"))) {
	     String errMsg = checkAndReplaceSensitiveData(monError,monitorProps);
             TrackerErrorUtil.insertorUpdateErrorLogDetails(errMsg,"SAPMonitorError");
         }
    }

    /**
     * Builds the failure result: availability 0, script_availability 1, the error text and
     * authentication=failed. The error value must be non-null, because Properties rejects null
     * values.
     */
    private Properties returnAuthFailed(String error) {
        Properties toreturn = new Properties();
        toreturn.setProperty("script_availability", "1");
        toreturn.setProperty("availability", "0");
        toreturn.setProperty("error", error);
        toreturn.setProperty("authentication", "failed");
        return toreturn;
    }

    /**
     * Creates a P4 connector by calling the public constructor of con that takes a Hashtable,
     * passing JNDI settings built from the monitor properties. Returns the new instance, or null
     * if any step throws.
     */
    public Object getp4Connector(Properties monitorProps, Class con) {
        try {
            String username = monitorProps.getProperty("username");
            String password = monitorProps.getProperty("password");
            // The provider URL is host:port; a missing port property gives the literal text
            // "host:null".
            String url = monitorProps.getProperty("host") + ":" + monitorProps.getProperty("port");
            String connMsg = "";
            Properties connectionProperties = new Properties();
            connectionProperties.setProperty("java.naming.factory.initial",
                    "com.sap.engine.services.jndi.InitialContextFactoryImpl");
            connectionProperties.setProperty("java.naming.provider.url", url);
            // A username or password of "-" means connect without credentials; both are then left
            // out. A null value would make setProperty throw, which the catch below turns into a
            // null return.
            if (!"-".equals(username) && !"-".equals(password)) {
                connectionProperties.setProperty("java.naming.security.principal", username);
                connectionProperties.setProperty("java.naming.security.credentials", password);
            }
            Class[] constructorArgClasses = new Class[]{Hashtable.class};
            Class[] constructorArgs = new Class[]{Hashtable.class};
            // getConstructor finds only a public constructor with exactly a Hashtable parameter;
            // Properties is a Hashtable subclass, so it can be passed to newInstance.
            Constructor constructor = con.getConstructor(constructorArgs);
            AMLog.logERPDC("SAPASJavaDataCollector : getp4Connector : constructor-");
            Object instance = constructor.newInstance(connectionProperties);
            AMLog.logERPDC("SAPASJavaDataCollector : getp4Connector : instance Success______");
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPASJavaDataCollector :: getp4Connector() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + monitorProps.getProperty("clusterid") + " :: Exception while creating P4 connector :: ErrorMessage: " +e.getMessage());
        }
        return null;
    }

    /**
     * Asks an existing connector for its MBeanServerConnection by reflection and stores it in
     * mbsc. Returns "success", "Connection failed" when the call yields null, an empty string when
     * status is NoConnection, or a failure text picked from the caught exception.
     */
    public String getConnectionP4(Properties monitorProps, Object jmxinst, Class classObj) throws IOException, MalformedObjectNameException, InstanceNotFoundException, IntrospectionException, ReflectionException {
        String username = monitorProps.getProperty("username");
        String password = monitorProps.getProperty("password");
        String url = monitorProps.getProperty("host") + ":" + monitorProps.getProperty("port");
        String connMsg = "";
        Properties connectionProperties = new Properties();
        connectionProperties.setProperty("java.naming.factory.initial",
                "com.sap.engine.services.jndi.InitialContextFactoryImpl");
        connectionProperties.setProperty("java.naming.provider.url", url);
        if (!"-".equals(username) && !"-".equals(password)) {
            connectionProperties.setProperty("java.naming.security.principal", username);
            connectionProperties.setProperty("java.naming.security.credentials", password);
        }
        try {
            // Connects only when status is absent or has any value other than NoConnection;
            // otherwise connMsg stays empty and mbsc is left unchanged.
            if (!monitorProps.containsKey("status") || (monitorProps.containsKey("status") && !monitorProps.getProperty("status").equals("NoConnection"))) {
                AMLog.logERPDC("SAPASJavaDataCollector :: getConnectionP4() :: RESOURCEID: " + resourceID);
                // getDeclaredMethod looks only at methods declared by the runtime class itself,
                // not inherited ones, and the null parameter list means the no-argument overload.
                Method mbeanServmethd = classObj.getDeclaredMethod("getMBeanServerConnection", null);
                AMLog.logERPDC("SAPASJavaDataCollector :: getConnectionP4() :: RESOURCEID: " + resourceID + " :: mbeanServmethd");
                // The null argument array invokes the method with no arguments on the connector
                // instance.
                mbsc = (MBeanServerConnection) mbeanServmethd.invoke(jmxinst, null);
                AMLog.logERPDC("SAPASJavaDataCollector : getConnectionP4() :: RESOURCEID: " + resourceID + " :: Invoke done");
                if (mbsc != null) {
                    connMsg = "success";
                    monitorInfo.append(", Connection : Success ::");
                } else {
                    connMsg = "Connection failed";
                    monitorError.append(", Connection : Failed ::");
                }
            }
            return connMsg;
        } catch (Exception e) {
            e.printStackTrace();
            // The whole stack trace, including any "Caused by" sections, is searched as text, so a
            // wrapped cause also matches. The first matching branch wins: a trace that contains
            // both UnknownHostException and ConnectException gives the invalid-hostname message.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exception = sw.toString();
            if (exception.contains("java.net.UnknownHostException")) {
                connMsg = FormatUtil.getString("am.sapjava.invalid.hostname");
            } else if (exception.contains("DestinationException")) {
                connMsg = FormatUtil.getString("am.sapjava.destination.exception");
            } else if (exception.contains("P4IOException")) {
                // The host and port are passed as arguments to the localized message for a P4 port
                // failure.
                connMsg = FormatUtil.getString("am.sapjava.p4port.exception", new String[]{monitorProps.getProperty("host"), monitorProps.getProperty("port")});
            } else if (exception.contains("ConnectException")) {
                connMsg = FormatUtil.getString("am.sapjava.connection.failure");
            } else {
                connMsg = "Connection Failed";
            }
            monitorError.append(", Connection : Failed : " + connMsg + " ::");
            AMLog.logERPDC("SAPASJavaDataCollector :: getConnectionP4() :: RESOURCEID: " + monitorProps.getProperty("resourceid") + " :: ClusterNode: " + monitorProps.getProperty("clusterid") + " :: Exception while getting connection via P4 :: ErrorMessage: " + e.getMessage() + " :: Exception: " + connMsg);
            return connMsg;
        }

    }

    /**
     * Alternative way to connect: calls the static JmxConnectionFactory.getMBeanServerConnection
     * with the P4 protocol constant and the JNDI settings, storing the result in mbsc. It has the
     * same return values and status guard as getConnectionP4. CheckAuthentication uses it, and
     * there the NoConnection status makes it return an empty string without connecting.
     */
    public String getConnection(Properties monitorProps) throws IOException, MalformedObjectNameException, InstanceNotFoundException, IntrospectionException, ReflectionException {
        AMLog.logERPDC("SAPASJavaDataCollector : getConnection : Starts : ");

        String username = monitorProps.getProperty("username");
        String password = monitorProps.getProperty("password");
        String url = monitorProps.getProperty("host") + ":" + monitorProps.getProperty("port");
        String connMsg = "";
        Properties connectionProperties = new Properties();
        connectionProperties.setProperty("java.naming.factory.initial",
                "com.sap.engine.services.jndi.InitialContextFactoryImpl");
        connectionProperties.setProperty("java.naming.provider.url", url);
        // Properties rejects null values, so a missing username or password throws here, outside
        // the try block, and the exception reaches the caller.
        if (!"-".equals(username) && !"-".equals(password)) {
            connectionProperties.setProperty("java.naming.security.principal", username);
            connectionProperties.setProperty("java.naming.security.credentials", password);
        }
        try {
            if (!monitorProps.containsKey("status") || (monitorProps.containsKey("status") && !monitorProps.getProperty("status").equals("NoConnection"))) {
                Class conn = Class.forName("com.sap.jmx.remote.JmxConnectionFactory");
                // The protocol name is read from a static field of the SAP factory class, so get
                // receives null as the target object.
                String PROTOCOL_ENGINE_P4 = (String) conn.getDeclaredField("PROTOCOL_ENGINE_P4").get(null);
                // Looks up the overload taking a String and a Hashtable; the null target in invoke
                // below calls it as a static method.
                Method mbeanServmethd = conn.getDeclaredMethod("getMBeanServerConnection", String.class, Hashtable.class);
                mbsc = (MBeanServerConnection) mbeanServmethd.invoke(null, PROTOCOL_ENGINE_P4, connectionProperties);
                if (mbsc != null) {
                    connMsg = "success";
                    monitorInfo.append(", Connection : Success ::");
                } else {
                    connMsg = "Connection failed";
                    monitorError.append(", Connection : Failed ::");
                }
            }
            return connMsg;
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exception = sw.toString();
            if (exception.contains("java.net.UnknownHostException")) {
                connMsg = FormatUtil.getString("am.sapjava.invalid.hostname");
            } else if (exception.contains("DestinationException")) {
                connMsg = FormatUtil.getString("am.sapjava.destination.exception");
            } else if (exception.contains("P4IOException")) {
                connMsg = FormatUtil.getString("am.sapjava.p4port.exception", new String[]{monitorProps.getProperty("host"), monitorProps.getProperty("port")});
            } else if (exception.contains("ConnectException")) {
                connMsg = FormatUtil.getString("am.sapjava.connection.failure");
            } else {
                connMsg = "Connection Failed";
            }
            monitorError.append(", Connection : Failed : " + connMsg + " ::");
            AMLog.logERPDC("SAPASJavaDataCollector :: getConnection() :: RESOURCEID: " + monitorProps.getProperty("resourceid") + " :: ClusterNode: " + monitorProps.getProperty("clusterid") + " :: Exception while establishing connection :: ErrorMessage: " + e.getMessage() + " :: Exception: " + connMsg);
            return connMsg;
        }
    }

    /**
     * Reads each metric named in PERFORMANCEMETRICNAMES and writes one line per metric,
     * PERFATTRS[i]=value. The two arrays are read by the same index, so PERFATTRS must hold at
     * least as many entries. A failed read gives "-1" from getMonitorValue; any other exception
     * skips only that entry.
     */
    public StringBuilder getperformanceAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
        AMLog.logERPInfoDC("SAPASJavaDataCollector : getperformanceAttrs : ");
        StringBuilder perfAttrRet = new StringBuilder();
        for (int i = 0; i < SAPASJAVAConstants.PERFORMANCEMETRICNAMES.length; i++) {
            try {
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getperformanceAttrs() :: getMonitorValue : fetching value for : " + SAPASJAVAConstants.PERFATTRS[i] + " :: Metric name: " + SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i]);
                // The "Value" attribute of the per-node monitor MBean holds the metric reading.
                String value = getMonitorValue(SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i], "Value", clusternode, mbeanCon, objNameFactconn);
                perfAttrRet.append(SAPASJAVAConstants.PERFATTRS[i]).append("=").append(value).append("\n");
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getperformanceAttrs() :: Name: " + SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i] + " :: Value: " + value);
            } catch (Exception e) {
                AMLog.logERPDC("SAPASJavaDataCollector :: getperformanceAttrs() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusternode + " :: Exception while fetching performance attribute: " + SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i] + " :: ErrorMessage: " + e.getMessage());
                e.printStackTrace();
            }
        }
        AMLog.logERPInfoDC("SAPASJavaDataCollector :: getperformanceAttrs() :: RESOURCEID: " + resourceID + " :: Values: " + perfAttrRet);
        return perfAttrRet;
    }
    // get kernel attributes values from Mbeans

    public StringBuilder getkernelAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
        // Fills kernel metrics the same way from KERNELMETRICNAMES and KERLATTRS, then adds a
        // license table. The table has start and end marker lines, a "Software Product | Validity"
        // header and one name|value row per child of the license validity monitor.
        AMLog.logERPInfoDC("SAPASJavaDataCollector : kernelAttrs : ");
        StringBuilder kernelAttrRet = new StringBuilder();
        for (int i = 0; i < SAPASJAVAConstants.KERNELMETRICNAMES.length; i++) {
            try {
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: getMonitorValue :: fetching value for: " + SAPASJAVAConstants.KERLATTRS[i] + " :: Metric name: " + SAPASJAVAConstants.KERNELMETRICNAMES[i]);
                String value = getMonitorValue(SAPASJAVAConstants.KERNELMETRICNAMES[i], "Value", clusternode, mbeanCon, objNameFactconn);
                kernelAttrRet.append(SAPASJAVAConstants.KERLATTRS[i]).append("=").append(value).append("\n");
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: Name: " + SAPASJAVAConstants.KERNELMETRICNAMES[i] + " :: Value: " + value);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logERPDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusternode + " :: Exception while fetching kernel attribute: " + SAPASJAVAConstants.KERNELMETRICNAMES[i] + " :: ErrorMessage: " + e.getMessage());
            }
        }
        try {
            // getObjectName returns null when building the name fails, and that case is only
            // logged, with no table written.
            ObjectName objName = getObjectName("/Kernel/Licensing Manager/License Validity Period", clusternode, objNameFactconn);
            if (objName != null) {
                // The Children attribute lists the ObjectNames of the monitors under the license
                // node; each child is read separately below.
                ObjectName[] childNodes = (ObjectName[]) (mbeanCon.getAttribute(objName, "Children"));
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: getMonitorValue :: License Validity Period: " + childNodes);
                kernelAttrRet.append("<--table LicenseManager starts-->").append("\n");
                kernelAttrRet.append("Software Product | Validity").append("\n");
                for (ObjectName name : childNodes) {
                    try {
                        String childNodeName = name.toString();
                        AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: getMonitorValue :: License Validity Period: " + childNodeName);
                        // Takes the text between :name=" and the quote just before ,j2eeType=. For
                        // x:name="/A/B/C",j2eeType=Y this gives /A/B/C. If either marker is
                        // missing, substring throws and only that child is skipped.
                        childNodeName = childNodeName.substring(childNodeName.indexOf(":name=\"") + 7, childNodeName.indexOf(",j2eeType=") - 1);
                        String value = getMonitorValue(childNodeName, "Value", clusternode, mbeanCon, objNameFactconn);
                        // The row label is the last path segment, so /A/B/C is shown as C.
                        String childNodeDisplayName = childNodeName.substring(childNodeName.lastIndexOf("/") + 1, childNodeName.length());
                        kernelAttrRet.append(childNodeDisplayName).append("|").append(value).append("\n");
                        AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: LicenseManager :: Name: " + childNodeName + " :: Value: " + value);
                    } catch (Exception e) {
                        AMLog.logERPDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusternode + " :: Exception in License Validity loop :: ErrorMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // The end marker is written only when the loop completes; an exception before it
                // leaves the table without an end line.
                kernelAttrRet.append("<--table LicenseManager ends-->").append("\n");
            } else {
                AMLog.logERPDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: License Validity Period :: objName returned null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: License Validity Period :: Exception occurred :: ErrorMessage: " + e);
        }
        AMLog.logERPInfoDC("SAPASJavaDataCollector :: getkernelAttrs() :: RESOURCEID: " + resourceID + " :: kernelAttrRet: " + kernelAttrRet);
        return kernelAttrRet;
    }

    /**
     * Fills services metrics from SERVICESMETRICNAMES and SERVICESATTRS by matching index. Each is
     * read from the Value attribute except the web container average processing time, which is
     * read from AverageDuration.
     */
    public StringBuilder getservicesAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
        AMLog.logERPInfoDC("SAPASJavaDataCollector : getservicesAttrs : ");
        StringBuilder servAttrRet = new StringBuilder();
        for (int i = 0; i < SAPASJAVAConstants.SERVICESMETRICNAMES.length; i++) {
            try {
                String attribute = "Value";
                if (SAPASJAVAConstants.SERVICESMETRICNAMES[i].equals("/Services/Web Container/AverageProcessingTime")) {
                    attribute = "AverageDuration";
                }
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getservicesAttrs() :: RESOURCEID: " + resourceID + " :: getMonitorValue :: fetching value for: " + SAPASJAVAConstants.SERVICESATTRS[i] + " :: Metric name: " + SAPASJAVAConstants.SERVICESMETRICNAMES[i] + " :: Attribute: " + attribute);
                String value = getMonitorValue(SAPASJAVAConstants.SERVICESMETRICNAMES[i], attribute, clusternode, mbeanCon, objNameFactconn);
                servAttrRet.append(SAPASJAVAConstants.SERVICESATTRS[i]).append("=").append(value).append("\n");
                AMLog.logERPInfoDC("SAPASJavaDataCollector :: getservicesAttrs() :: RESOURCEID: " + resourceID + " :: Name: " + SAPASJAVAConstants.SERVICESMETRICNAMES[i] + ", Value : " + value);
            } catch (Exception e) {
                AMLog.logERPDC("SAPASJavaDataCollector :: getservicesAttrs() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusternode + " :: Exception while fetching services attribute: " + SAPASJAVAConstants.SERVICESMETRICNAMES[i] + " :: ErrorMessage: " + e.getMessage());
                e.printStackTrace();
            }
        }
        AMLog.logERPInfoDC("SAPASJavaDataCollector :: getservicesAttrs() :: RESOURCEID : " + resourceID + " :: Values: " + servAttrRet);
        return servAttrRet;
    }
    // get the monitor values from metrics

    public String getMonitorValue(String name, String attribute, String clusterID, MBeanServerConnection mbeanCon, Class objNameFactconn) throws Exception {
        // Builds the per-node ObjectName for a monitor path by calling the static
        // getNameForMonitorPerNode reflectively, then reads one attribute and returns it as text.
        // Any failure, including a null attribute value, which makes toString throw, returns "-1"
        // and adds the name and message to the error text, so this method does not actually throw
        // despite its signature.
        try {
            // The monitor path is quoted because it can contain characters that are not allowed in
            // an unquoted ObjectName value, such as the slashes in /A/B/C.
            String monitorName = ObjectName.quote(name);
            Method mbeanServmethd = objNameFactconn.getDeclaredMethod("getNameForMonitorPerNode", String.class, String.class, String.class);
            // Passes null as the third argument and invokes the method statically, as the null
            // target shows.
            ObjectName objName = (ObjectName) mbeanServmethd.invoke(null, monitorName, clusterID, null);
            Object value = "";
            value = mbeanCon.getAttribute(objName, attribute);
            return value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage() != null ? e.getMessage() : "";
            monitorError.append(",Error-DC Attr::name :  " + name + " Error Msg : " + error);
            AMLog.logERPDC("SAPASJavaDataCollector :: getMonitorValue() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusterID + " :: Exception while fetching monitor value for: " + name + " :: Attribute: " + attribute + " :: ErrorMessage: " + e.getMessage());
            return "-1";
        }

    }

    /**
     * Builds the per-node ObjectName for a monitor path in the same way as getMonitorValue, but
     * returns null on failure instead of a value, after recording the error.
     */
    public ObjectName getObjectName(String name, String clusterID, Class objNameFactconn) {
        ObjectName objName = null;
        try {
            String monitorName = ObjectName.quote(name);
            Method mbeanServmethd = objNameFactconn.getDeclaredMethod("getNameForMonitorPerNode", String.class, String.class, String.class);
            objName = (ObjectName) mbeanServmethd.invoke(null, monitorName, clusterID, null);
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage() != null ? e.getMessage() : "";
            monitorError.append(",Error-DC Attr::name :  " + name + " Error Msg : " + error);
            AMLog.logERPDC("SAPASJavaDataCollector :: getObjectName() :: RESOURCEID: " + resourceID + " :: ClusterNode: " + clusterID + " :: Exception while creating ObjectName for: " + name + " :: ErrorMessage: " + e.getMessage());

        }
        return objName;
    }

    /**
     * Replaces each value of a host, clusterid, username or password property, with keys matched
     * without regard to case, by the key's own name wherever it appears in the message. For
     * example, with username=admin, "login admin failed" becomes "login username failed". Only
     * values that pass SecurityUtil.isValid are replaced.
     */
    public static String checkAndReplaceSensitiveData(String errorMsg, Properties monitorProps) {
        try {
            if (monitorProps != null && !monitorProps.isEmpty()) {
                Set<Map.Entry<Object, Object>> entries = monitorProps.entrySet();
                for (Map.Entry<Object,Object> entry : entries) {
                    // The casts assume String keys and values; a non-String entry throws
                    // ClassCastException, and the catch returns the message with only the
                    // replacements made before it.
                    String keyName = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    if (params.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value)) {
                        errorMsg = errorMsg.replace(value, keyName);
                    }
                }
            }
            return errorMsg;
        } catch (Exception e) {
            e.printStackTrace();
            return errorMsg;
        }
    }

    /**
     * Calls close, looked up on the SAP JmxConnectionClosable type, on the stored connector. If
     * the class is missing, or mbs is not of that type, the exception is logged and nothing else
     * happens.
     */
    public void closeConnection() {
        AMLog.logERPDC("SAPASJavaDataCollector :: closeConnMethod() :: RESOURCEID: " + resourceID + " :: Starts");
        try {
            Class jmxConnectionClosableClass = Class.forName("com.sap.jmx.remote.JmxConnectionClosable");
            java.lang.reflect.Method closeMethod = jmxConnectionClosableClass.getMethod("close");
            closeMethod.invoke(mbs);
            AMLog.logERPDC("SAPASJavaDataCollector :: closeConnection() :: RESOURCEID: " + resourceID + " :: success");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPASJavaDataCollector :: closeConnection() :: RESOURCEID: " + resourceID + " :: Exception while closing connection :: ErrorMessage: " + e.getMessage());
        }
    }

    /**
     * Builds the status block added after the metric lines. script_availability is 0 on success
     * and 1 on error, and defaults to 1 when null. The same code and message are written under
     * both the script_ and custom_dc_error_ keys.
     */
    private StringBuilder updateScriptAvaillogERPInfoDC(String sc_avail, String code, String message) {
        StringBuilder errInfo = new StringBuilder();
        // The leading newline keeps the block separate from the last metric line, which already
        // ends in a newline.
        errInfo.append("\nscript_availability=").append(sc_avail != null ? sc_avail : "1").append("\n");
        errInfo.append("script_message=").append(message).append("\n");
        errInfo.append("script_code=").append(code).append("\n");
        errInfo.append("custom_dc_error_code=").append(code).append("\n");
        errInfo.append("custom_dc_error_message=").append(message).append("\n");
        return errInfo;
    }
    
    /**
     * Runs one collection and returns the output text: metric lines followed by the status block,
     * or only an error status block when no connection was made. Status is first set to
     * NoConnection so CheckAuthentication only checks the SAP classes. It is then set to
     * MakeConnection so getConnectionP4 actually connects through the P4 connector.
     */
    @Override
    public String callMain(Properties monitorProps) {
        StringBuilder output = new StringBuilder();
        String resourceId = monitorProps.getProperty("resourceid");
        String clusterNode = monitorProps.getProperty("clusterid");
        // This parse is outside every try block; a missing or non-numeric resourceid throws
        // straight to the caller, before any output or tracker update.
        resourceID = Long.parseLong(resourceId);
        // Appended with no separator after the prefix, which produces the exact form that
        // updateMsgToMETracker treats as carrying no error.
        monitorError.append("Resourceid : " + resourceId);
        monitorInfo.append("Resourceid : " + resourceId);
        int methodExecution = 1;
        try {
            // Keeps the default of 1 when the global config value is missing or not an integer.
            methodExecution = Integer.parseInt(DBUtil.getGlobalConfigValuesFromDB("am.sap.java.mbean.connection"));
        } catch (Exception e) {
            AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Globalconfig value not updated: " + methodExecution);
        }
        
        try {
            String connMsg = "";
            Object instance = null;
            Class classObj = null;
            // Makes getConnection, called from CheckAuthentication, skip the server connection.
            monitorProps.setProperty("status", "NoConnection");
            Properties auth = CheckAuthentication(monitorProps);
            // Failure is assumed first. It is replaced by getConnectionP4's result only if the
            // connector was created.
            if (auth.getProperty("authentication").equals("passed")) {
                connMsg = "Connection Failed";
                // Any status other than NoConnection lets getConnectionP4 connect.
                monitorProps.setProperty("status", "MakeConnection");
                AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Connection method :: P4ConnectorClient");
                try {
                    Class con = Class.forName("com.sap.engine.services.jmx.connector.p4.P4ConnectorClient");
                    AMLog.logERPDC("SAPASJavaDataCollector : Class loaded : P4ConnectorClient ");
                    instance = getp4Connector(monitorProps, con);
                    // Stored before the connection attempt, so the connector is closed at the end
                    // even when getConnectionP4 fails.
                    mbs = instance;
                    if(instance!=null) {
                        classObj = instance.getClass();
                        connMsg = getConnectionP4(monitorProps, instance, classObj);
                        AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: New connection method success: " + connMsg);
                    }
                } catch (Exception e) {
                    AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: New connection method failed :: Exception occurred :: ErrorMessage: " + e);
                    e.printStackTrace();
                }
            } else {
                // The authentication error text becomes the message in the error status block
                // below.
                connMsg = auth.getProperty("error");
            }
            // A non-null mbsc means getConnectionP4 connected; otherwise connMsg holds the reason
            // shown in the error status.
            if (mbsc != null) {
                AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Starting DC");
                try {
                    Class objNameFactconn = Class.forName("com.sap.jmx.ObjectNameFactory");
                    AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Loaded -> com.sap.jmx.ObjectNameFactory");
                    // Performance, kernel and services sections are appended in this order;
                    // per-metric failures are handled inside each method, so only a failure to
                    // load ObjectNameFactory reaches the catch below.
                    output.append(getperformanceAttrs(mbsc, clusterNode, objNameFactconn));
                    output.append(getkernelAttrs(mbsc, clusterNode, objNameFactconn));
                    output.append(getservicesAttrs(mbsc, clusterNode, objNameFactconn));
                    AMLog.logERPInfoDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: DC done :: output: " + output);
                    monitorInfo.append(", DC Attributes : Success ");
                    output.append(updateScriptAvaillogERPInfoDC("0", "information", "am.datacollection.success"));
                } catch (Exception e) {
                    AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: com.sap.jmx.ObjectNameFactory :: Exception occurred :: ErrorMessage: " + e);
                    monitorError.append(", DC Attributes : Failed ");
                    e.printStackTrace();
                    String errMsg = e.getMessage();
                    // The SAP error about a failed synchronous send to a target node is replaced
                    // by a localized cluster message; other messages are passed on as they are.
                    if (errMsg.contains("Sending message synchronously failed, target node")) {
                    	errMsg = FormatUtil.getString("am.sapjava.cluster.exception");
                    }
                    output.append(updateScriptAvaillogERPInfoDC("1", "error", errMsg));
                }
                AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Completed DC");
            } else {
                monitorError.append(", DC Attributes : Failed ");
                output.append(updateScriptAvaillogERPInfoDC("1", "error", connMsg));
                AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Unable to getconnection :: ConnectionMessage: " + connMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The raw exception message becomes the script message in the error status block.
            String errMsg = e.getMessage();
            AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: Exception in monitor addition :: Hostname: " + monitorProps.getProperty("host") + " :: ErrorMessage: " + e.getMessage());
            monitorError.append(",Error in callMain : " + e.getMessage());
            output.append(updateScriptAvaillogERPInfoDC("1", "error", errMsg));
            AMLog.logERPDC("SAPASJavaDataCollector :: callMain() :: RESOURCEID: " + resourceId + " :: ClusterNode: " + monitorProps.getProperty("clusterid") + " :: Hostname: " + monitorProps.getProperty("host") + " :: Exception occurred :: ErrorMessage: " + e.getMessage());
        }

        // Closes the connector whenever one was created, whether or not collection succeeded.
        if (mbs != null) {
            closeConnection();
        }
        // Sends the accumulated info and error text, masked, after the connection is closed.
        updateMsgToMETracker(monitorInfo.toString(), monitorError.toString(), monitorProps);
        return output.toString();
    }

}
