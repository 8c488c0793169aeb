/*
 * Collects monitoring data from an IBM message broker for the monitoring framework by calling the
 * broker proxy API through jOOR reflection, with the classes loaded at run time from a jar chosen
 * by the v10 property. callMain connects, then calls getResourceStatistics, which refreshes the
 * execution group list, and then getAccoutingStatistics, which builds a per-run message flow
 * cache, subscribes to statistics topics and reads the XML. Both produce pipe-delimited tables,
 * and callMain adds key=value counters to them. discover and CheckAuthentication only attempt a
 * short connect and disconnect. Instance fields carry state from one of these calls to the next,
 * so the call order matters, while a static counter tracks non-responding connects per resource
 * across all instances.
 */
package com.me.apm.server.mqseries.broker;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.server.mqseries.connection.MQConnectionHandler;
import com.me.apm.server.mqseries.constants.MQConstants;
import com.me.apm.server.mqseries.exception.BrokerDownException;
import com.me.apm.server.mqseries.exception.BrokerNotRespondingException;
import com.me.apm.server.mqseries.exception.CMPClassNotFoundException;
import com.me.apm.server.mqseries.exception.CMPException;
import com.me.apm.server.mqseries.util.MQUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * MQBroker is the monitor class for data collection for the MQSeries Broker module.
 * This class connects to the Broker through the broker proxy API and does the data collection.
 */
public class MQBroker implements CustomDCInf, DiscoveryInterface
{
    /**
     * Static, so every instance shares it. It maps a resource id to the number of consecutive
     * connects in which the proxy was not populated by the broker. Each miss in connect raises the
     * count and a successful connect removes the entry. Once the count is above 3, the next miss
     * becomes BrokerDownException instead of BrokerNotRespondingException.
     */
    public static Hashtable<Integer, Integer> brokerDownCounter = new Hashtable<Integer, Integer>();
    // All execution groups of this broker
    private List<?> allEGsInThisBroker = null;
    /**
     * XML parsed from the accounting statistics subscription in getAccoutingStatistics and queried
     * by appendMessageFlowDetails. It is only queried for flows marked as statistics-enabled, and
     * that is never the case when the subscription was skipped, so an earlier value or null is not
     * read in that case.
     */
    private Document accountingStatisticsDoc = null;
    /**
     * Set in connect from the filterEnabled property and kept on this instance for the rest of the
     * data collection. While false, doesDiscoveryFilterPatternMatches accepts every execution
     * group and message flow.
     */
    private boolean isDiscoveryFilterEnabled = false;
    /**
     * Built in connect from DiscoveryFilterRegex and consulted only while isDiscoveryFilterEnabled
     * is true.
     */
    private DiscoveryFilters discoveryFilter = null;
    /**
     * Resource id of the current callMain run. It is used to tag subscriptions and passed into the
     * cache helpers, and stays -1 until callMain sets it.
     */
    private Long resourceId = -1l;

    /**
     * To create an instance of the Broker to be monitored.
     *
     * @param props Properties required for the connection to the MQ Broker.
     * @param waitFlag boolean to configure retries with timeout
     * @return brokerProxy Object (the BrokerProxy instance)
     *
     * @throws BrokerDownException if Broker is down
     * @throws CMPClassNotFoundException if ConfigManagerProxy.jar/IntegrationAPI.jar files or required classes are not present
     * @throws CMPException if getting any error while getting broker proxy instance
     * @throws BrokerNotRespondingException if broker is not responding
     */
    public Object connect (Properties props, boolean waitFlag) throws BrokerDownException, CMPClassNotFoundException, CMPException, BrokerNotRespondingException {
        // Declared outside the try so that every catch block can pass a possibly half-built proxy
        // to disconnect, which ignores null.
        Object brokerProxy = null;
            try
            {
                // Local id used for logging and as the brokerDownCounter key, and it hides the
                // field of the same name. It stays -1 when the property is absent; a non-numeric
                // value throws NumberFormatException, which the generic catch reports with the
                // wrong-port message.
                int resourceId=-1;
                if (props.getProperty("resourceid") != null) {
                    resourceId = Integer.parseInt(props.getProperty("resourceid"));
                }
                // props must carry filterEnabled, and only the exact string "true" turns the
                // filter on. The regex is compiled here, before any connection is attempted.
                if(props.getProperty("filterEnabled").equals("true")){
                    isDiscoveryFilterEnabled = true;
                    String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
                    discoveryFilter = new DiscoveryFilters(discoveryFilterRegex,MQConstants.DISCOVERY_ATTRIBUTES);
                    discoveryFilter.isValidRegexPattern();
                }
                
                // Support for IBM MB v10 in addition to the earlier versions.
                Object bcp = null;
                // Only an absent or "false" (in any case) v10 property takes the pre-v10 path
                // through ConfigManagerProxy.jar, and "true" takes the IntegrationAPI.jar path.
                // Any other value takes neither branch and leaves bcp and brokerProxy null.
                if(props.getProperty("v10", "false").equalsIgnoreCase("false")) {

                  AMLog.info("MQBroker :: connect() :: Message broker is not of v10, hence proceeding with the process for versions below v10");

                  // The jar path is built from the canonical working directory, for example
                  // <cwd>/classes/websphereMQ/ConfigManagerProxy.jar.
                  String jarPath = new File(".").getCanonicalPath()+File.separator+"classes"+File.separator+"websphereMQ"+File.separator+"ConfigManagerProxy.jar";

                  // The existence check comes before loading, so a missing jar gives
                  // CMPClassNotFoundException, which callers map to the class-missing message,
                  // instead of a reflection failure deep inside the proxy calls.
                  if(!new File(jarPath).exists()){

                    AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files "
                    +"under <APM_HOME>/working/jre/lib/ext to support monitoring IBM Message Broker :: File expected - "+jarPath+" :: ResourceID - "+resourceId);
                    throw new CMPClassNotFoundException();
                  }

                  // Every broker API class below comes from this loader, so this class has no
                  // compile-time link to the broker API and every call goes through Reflect.
                  JarLoader jarLoader = new JarLoader(jarPath);

                  // Installs the jar loader as this thread's context class loader. It is not
                  // restored afterwards, so it stays in effect for the rest of this thread's work.
                  Thread.currentThread().setContextClassLoader(jarLoader);

                  // Builds the connection parameters with the constructor that takes host,
                  // listener port and queue manager. The port is parsed here, so a non-numeric
                  // Listener Port ends in the generic catch as the wrong-port CMPException.
                  bcp =Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.MQBrokerConnectionParameters"))
                            .create(props.getProperty("Host Name")
                                   ,Integer.parseInt(props.getProperty("Listener Port"))
                                   ,props.getProperty("Queue Manager")).get();

                    // The server connection channel is applied only when the property is present.
                    // The other advanced parameters are passed as two empty strings, two -1 values
                    // and an empty byte array.
                    if (props.getProperty("Server Connection Channel") != null) //No I18N
                    {
                        Reflect.on(bcp).call("setAdvancedConnectionParameters",props.getProperty("Server Connection Channel"),"","",-1,-1,new byte[0]);
                    }
                    // Setting Broker Username and Password only if Auth Enabled
                    if (props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true")) {  //NOSONAR
                        // The credential setters are called by name. If the loaded jar lacks them,
                        // the NoSuchMethodException becomes CMPClassNotFoundException; any other
                        // failure is only printed and connect carries on to getInstance.
                        try {
                            Reflect.on(bcp).call("setConnectionUserid", new Object[] { props.getProperty("brokerusername") });
                            Reflect.on(bcp).call("setConnectionPassword", new Object[] { props.getProperty("brokerpassword") });
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            if(e.toString().contains("NoSuchMethodException")){
                                throw new CMPClassNotFoundException();
                            }
                        }
                    }
                    // getInstance is called on the class, so it runs as a static factory that
                    // turns the parameters object into a BrokerProxy.
                    brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance",bcp).get();
                }else if(props.getProperty("v10", "false").equalsIgnoreCase("true")){

                    AMLog.info("MQBroker :: connect() :: Message broker is of v10, hence proceeding with the process for version v10");

                    // The v10 path loads IntegrationAPI.jar from the same directory. It connects
                    // with BrokerPort and ignores Listener Port, Queue Manager and the server
                    // connection channel.
                    String jarPath = new File(".").getCanonicalPath()+File.separator+"classes"+File.separator+"websphereMQ"+File.separator+"IntegrationAPI.jar";

                    if(!new File(jarPath).exists()){

                      AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files "
                            +"under <APM_HOME>/working/jre/lib/ext to support monitoring IBM Message Broker :: File expected - "+jarPath+" :: ResourceID - "+resourceId);
                      throw new CMPClassNotFoundException();
                    }

                    JarLoader jarLoader = new JarLoader(jarPath);

                    Thread.currentThread().setContextClassLoader(jarLoader);

                    // Credentials go into the five-argument constructor only when auth is enabled
                    // and the username is not the empty string; otherwise the host-and-port
                    // constructor is used. A null username still passes this check.
                    if(props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true") && !"".equals(props.getProperty("brokerusername"))){
                      bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")).create(props.getProperty("Host Name")
                              ,Integer.parseInt(props.getProperty("BrokerPort"))
                              ,props.getProperty("brokerusername")
                              ,props.getProperty("brokerpassword")
                              ,false).get();
                    }else{
                      // Host-and-port constructor used when auth is off or the username is empty;
                      // the same BrokerPort parse rule applies.
                      bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")).create(props.getProperty("Host Name")
                              ,Integer.parseInt(props.getProperty("BrokerPort"))).get();
                    }
                    // Applied to the parameters from either constructor before the proxy is
                    // created.
                    Reflect.on(bcp).call("setAdvancedConnectionParameters",-1,-1);// -1 so that the default values are picked
                    
                    // Same static factory as on the pre-v10 path, here given the v10 parameters
                    // object.
                    brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance", bcp).get();
                }

                AMLog.debug("MQBroker :: connect :: connected to broker queue manager");
                // Retry timeout in milliseconds: 5000 when waitFlag is false, as in
                // CheckAuthentication, and 15000 by default when callMain passes true.
                long timeout = 5000;
                if(waitFlag) {
                    timeout = 15000;
                    // The server setting is in seconds and replaces the default only when it fits
                    // within the polling interval. Example: a 5 minute poll gives 300000 ms; a
                    // setting of 60 gives 60000 ms and is kept, while 600 gives 600000 ms, which
                    // exceeds 300000, so 15000 is used.
                    if(DBUtil.hasServerConfigValue("am.ibm.mb.connect.retry.timeout.value")) {
                        try {
                            long pollingIntervalInSec = Long.parseLong(props.getProperty("pollintervalinmin"))*60;
                            timeout = (Long.parseLong(DBUtil.getServerConfigValue("am.ibm.mb.connect.retry.timeout.value")))*1000;
                            if((pollingIntervalInSec*1000) < timeout) {
                                timeout = 15000;
                            }
                        } catch (Exception ex) {
                            AMLog.debug("MQBroker :: connect() :: Exception occured while trying to set timeout "
                                    + "value from database :: Setting the default timeout value to 30 seconds");
                            // A missing or non-numeric pollintervalinmin or server setting lands
                            // here and restores the 15000 default.
                            timeout = 15000;
                        }
                    }
                    AMLog.debug("MQBroker :: connect() :: Setting retry characteristics to "+timeout+" seconds :: ResourceID - "+resourceId);
                }
                // The timeout is applied to the proxy before hasBeenPopulatedByBroker is asked
                // below.
                Reflect.on(brokerProxy).call("setRetryCharacteristics",timeout);
                // A false answer is not an exception: it goes into the per-resource miss counting
                // below, and the proxy is always released before the method throws.
                boolean brokerIsResponding = (Boolean) Reflect.on(brokerProxy).call("hasBeenPopulatedByBroker", true).get();
                if(!brokerIsResponding) {
                  AMLog.debug("MQBroker :: connect :: no response from broker");
                  // Trace for one resource: misses one to four raise the count to 1, 2, 3 and 4
                  // and each throws BrokerNotRespondingException. The fifth consecutive miss finds
                  // 4, which is above 3, and throws BrokerDownException without clearing the
                  // entry, so further misses also report down until a connect succeeds.
                  if(brokerDownCounter.get(resourceId) != null && brokerDownCounter.get(resourceId) > 3) {
                    disconnect(brokerProxy);
                    AMLog.debug("MQBroker :: connect :: Broker is not responding three times "
                      +"it seems broker is down");
                    throw new BrokerDownException("Broker Down");
                  }
                  AMLog.debug("MQBroker :: connect :: Broker is not responding first time. "
                    +"resource id added to brokerDownCounter");
                  // A resource id of -1 is never counted, so connects without a resourceid can
                  // report not responding but never down.
                  if(resourceId != -1) {
                    int count = brokerDownCounter.get(resourceId) != null ? brokerDownCounter.get(resourceId) : 0;
                    brokerDownCounter.put(resourceId, ++count);
                  }
                  // Released before throwing so that a failed attempt leaves no proxy connected.
                  disconnect(brokerProxy);
                  throw new BrokerNotRespondingException("Broker Not Responding");
                }else{
                  AMLog.debug("MQBroker :: connect :: connected to broker");
                }
                // Any populated connect clears the entry, so only consecutive misses add up
                // towards the down threshold.
                if(brokerDownCounter.get(resourceId) != null) {
                  brokerDownCounter.remove(resourceId);
                  AMLog.debug("MQBroker :: connect :: Broker is up "
                    +" resource id removed from brokerDownCounter");
                }
            }
            catch (ReflectException e) {
                // The broker API's own exceptions arrive wrapped in ReflectException, and their
                // classes are only reachable through the jar loader, so the printed stack trace
                // text is searched for them.
                disconnect(brokerProxy);
                Writer result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                String error = result.toString();
                AMLog.debug("MQBroker :: connect :: Reflection error occured "
                        +" cause : "+error);
                // Class-loading failures inside the loaded jar map to CMPClassNotFoundException,
                // the same outcome as a missing jar file.
                if(error.contains("NoClassDefFoundError") || error.contains("ClassNotFoundException") || error.contains("checkJettyMissingClass")) {
                  AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files "
                          +"under <APM_HOME>/working/jre/lib/ext to support monitoring IBM Message Broker :: Error info - "+e.getMessage());
                  throw new CMPClassNotFoundException();
                }
                else if (error.contains("A broker has not been defined on queue manager")){
                    AMLog.info("MQBroker :: connect() :: A Message Broker might not have been configured in the target IBM MQ"
                            + " :: Error info - "+e.getMessage());
                    throw new CMPException(FormatUtil.getString("am.mqseries.broker.notdefined"));
                }
                else if (error.contains("ConfigManagerProxyLoggedMQException") || error.contains("ConfigManagerProxyLoggedException")){
                    // Extracts the logged exception's own message from the trace, preferring the
                    // MQ variant when both names occur. Example:
                    // "...ConfigManagerProxyLoggedException: Access denied\n..." leaves ": Access
                    // denied\n..." after the class name, and substring(2, first newline) gives
                    // "Access denied". An empty remainder falls back to e.getMessage().
                    String excClass = error.indexOf("ConfigManagerProxyLoggedMQException") != -1 ? "ConfigManagerProxyLoggedMQException" : "ConfigManagerProxyLoggedException";
                    String logException = error.substring(error.indexOf(excClass) + excClass.length());
                    String exMsg = ("".equals(logException) ? e.getMessage() : logException.substring(2, logException.indexOf("\n")));
                    AMLog.info("MQBroker :: connect() :: An internal error has occured while working with the IBM Integration API"
                            + " :: Error info - "+e.getMessage());
                    throw new CMPException(exMsg);
                }
                else{
                  AMLog.info("MQBroker :: connect() :: A Fatal error has occured while trying to connect with the Message Broker"
                    + " :: Error info - "+e.getMessage());
                  // Any other reflection failure passes the raw message on as the CMPException
                  // text.
                  throw new CMPException(e.getMessage());
                }
            }
            catch(NoClassDefFoundError e) {
              e.printStackTrace();
              AMLog.info("MQBroker :: connect() :: Required jar files/Class files not found, kindly place appropriate jar files "
                      +"under <APM_HOME>/working/jre/lib/ext to support monitoring IBM Message Broker :: Error info - "+e.getMessage());
              throw new CMPClassNotFoundException();
            }
            catch(BrokerNotRespondingException e) {
              AMLog.info("MQBroker :: connect() :: Broker not responding, since time taken "
                      + "for DC exceeds the configured Limit :: Error info - "+e.getMessage());
              throw e;
            }
            catch(BrokerDownException e) {
              AMLog.info("MQBroker :: connect() :: Broker seems to be down while trying to connect with the same"
                      + " :: Error info - "+e.getMessage());
              throw e;
            }
            catch (Exception e) {
                disconnect(brokerProxy);
                e.printStackTrace();
                if(e.toString().contains("NoClassDefFoundError") || e.toString().contains("ClassNotFoundException") || e.toString().contains("checkJettyMissingClass")) {
                  AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files "
                          +"under <APM_HOME>/working/jre/lib/ext to support monitoring IBM Message Broker :: Error info - "+e.getMessage());
                  throw new CMPClassNotFoundException();
                }
                else if (e.toString().contains("NumberFormatException")) {
                    AMLog.info("MQBroker :: connect() :: Port number info entered by the user might be wrong, kindly check the "
                            +"Message Broker port given in Add monitor page once or check with the resource being monitored"
                            + " :: Error info - "+e.getMessage());
                    throw new CMPException(FormatUtil.getString("am.mqseries.broker.correctport.text"));
                }
                else{
                  AMLog.debug("MQBroker :: connect() :: A Fatal error has occured while trying to connect with the Message Broker"
                      +" :: Error info - "+e.toString());
                  e.printStackTrace();
                  throw new CMPException(e.getMessage());
                }
            }
        // Reached only after the broker has answered. The caller owns the proxy and must pass it
        // to disconnect.
        return brokerProxy;
    }

    /**
     * To disconnect the broker proxy.
     *
     * @param brokerProxy the broker proxy instance
     */
    public void disconnect (Object brokerProxy) {
        // Calls disconnect twice on a non-null proxy. Failures are logged and swallowed, so the
        // method can be called from catch and finally blocks without replacing the exception
        // already in flight.
        try {
            if (brokerProxy != null) {
                AMLog.debug("MQBroker :: disconnect :: calling disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
                AMLog.debug("MQBroker :: disconnect :: calling again disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
            }
        }
        catch (Exception e) {
            AMLog.debug("MQBroker :: disconnect :: Erorr occurred while disconnecting broker "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * To get the count of running and stopped execution groups in this broker.
     * The execution groups are also stored for later use. If any exception
     * occurs, it is logged and whatever was collected is returned.
     *
     * @param brokerProxy the broker proxy instance
     * @return String execution group status
     */
    public String getExecutionGropStatus(Object brokerProxy)
    {
        // Returns two key=value lines such as "TotalEGRunning=3\nTotalEGStopped=1\n". On a failure
        // the partly filled buffer is returned, which may be empty.
        StringBuffer exeGrpStatus = new StringBuffer();
        try  {
            // Refreshes allEGsInThisBroker, and getMessageFlowStatus later iterates that list, so
            // this method must run first on the same instance.
            Enumeration<?> allEGs = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();

            // Converting to List to make use of other useful methods on Enumeration
            allEGsInThisBroker = Collections.list(allEGs);

            boolean isRunning = false;
            int runningEGCounter = 0;
            int stoppedEGCounter = 0;

            // Looping inside to find the execution group status
            for(Object executionGroup : allEGsInThisBroker) {
                 // getting execution group status
                 isRunning = Boolean.parseBoolean(Reflect.on(executionGroup).call("isRunning").toString());
                 // The isRunning result is turned into text and parsed, so anything other than
                 // "true" in any case counts as stopped.
                 if(isRunning)
                     runningEGCounter++;
                 else
                     stoppedEGCounter++;
            }
            // The lines are appended only after the loop, so a failure part way through returns
            // neither count.
            exeGrpStatus.append("TotalEGRunning").append("=").append(runningEGCounter).append("\n"); //No I18N
            exeGrpStatus.append("TotalEGStopped").append("=").append(stoppedEGCounter).append("\n"); //No I18N
        }
        catch (Exception e) {
          AMLog.debug("MQBroker :: getExecutionGropStatus :: error occurred while getting execution grop status : "+e.getMessage());
          e.printStackTrace();
        }
        return exeGrpStatus.toString();
    }

    /**
     * To get the count of running and stopped message flows in this broker.
     * If any exception occurs, it is logged and whatever was collected is returned.
     *
     * @param brokerProxy The broker proxy instance
     * @return String containing message flow status
     */
    public String getMessageFlowStatus(Object brokerProxy)
    {
        // Counts flows across the groups in allEGsInThisBroker as getExecutionGropStatus left it.
        // If that list is still null, the loop throws and the empty buffer is returned.
        StringBuffer msgFlowStatus = new StringBuffer();
        try {
            Enumeration<?> allMsgFlowInThisEG = null;
            Enumeration<?> allApplicationsInThisEG = null;
            Enumeration<?> allLibrariesInThisEG = null;
            Enumeration<?> allRestAPIsInThisEG = null;
            Enumeration<?> allMsgFlowInThisApplication = null;
            Enumeration<?> allMsgFlowInThisLibrary = null;
            Enumeration<?> allMsgFlowInThisRestAPI = null;
            Object thisExeGrp = null;
            Object thisApplication = null;
            Object thisLibrary = null;
            Object thisRestAPI = null;
            // The counters live in a map because checkMessageFlowRunning has to update two values
            // and Integer is immutable; it reads both, increments them and writes them back.
            Map<String, Integer> flowCounter = new HashMap<String, Integer>();
            flowCounter.put("runningFlowCounter", 0);
            flowCounter.put("stoppedFlowCounter", 0);
            // Looping inside to find message flow status
            for(Object executionGroup :  allEGsInThisBroker) // Looping to get all execution group
            {
                 // Reflect.on(x).get() hands back the same object, so thisExeGrp is the execution
                 // group proxy itself.
                 thisExeGrp = Reflect.on(executionGroup).get();

                 allMsgFlowInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getMessageFlows",new Properties()).get();
                 checkMessageFlowRunning(allMsgFlowInThisEG, flowCounter);

                 // Flows inside applications, libraries and REST APIs are added only when this
                 // server setting is on; otherwise only flows placed directly in the execution
                 // group are counted.
                 if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {
                     allApplicationsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getApplications",new Properties()).get();
                     while (allApplicationsInThisEG.hasMoreElements()) {
                         thisApplication = allApplicationsInThisEG.nextElement();
                         allMsgFlowInThisApplication = (Enumeration<?>) Reflect.on(thisApplication).call("getMessageFlows",new Properties()).get();
                         checkMessageFlowRunning(allMsgFlowInThisApplication, flowCounter);
                     }

                     allLibrariesInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getLibraries",new Properties()).get();
                     while (allLibrariesInThisEG.hasMoreElements()) {
                         thisLibrary = allLibrariesInThisEG.nextElement();
                         allMsgFlowInThisLibrary = (Enumeration<?>) Reflect.on(thisLibrary).call("getMessageFlows",new Properties()).get();
                         checkMessageFlowRunning(allMsgFlowInThisLibrary, flowCounter);
                     }

                     allRestAPIsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getRestApis",new Properties()).get();
                     while (allRestAPIsInThisEG.hasMoreElements()) {
                         thisRestAPI = allRestAPIsInThisEG.nextElement();
                         allMsgFlowInThisRestAPI = (Enumeration<?>) Reflect.on(thisRestAPI).call("getMessageFlows",new Properties()).get();
                         checkMessageFlowRunning(allMsgFlowInThisRestAPI, flowCounter);
                     }
                 }
            }
            // The totals are appended once, after every group, so any failure leaves msgFlowStatus
            // empty.
            msgFlowStatus.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n"); //No I18N
            msgFlowStatus.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n"); //No I18N

        }
        catch (Exception e) {
          AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : "+e.getMessage());
          e.printStackTrace();
        }
        return msgFlowStatus.toString();
    }

    /**
     * Consumes the enumeration once and adds to both counters in flowCounter. Example: counters at
     * 2 running and 1 stopped, given flows that are running, stopped and running, end at 4 and 2.
     */
    private void checkMessageFlowRunning (Enumeration<?> allMsgFlows,Map flowCounter) {
        Integer runningFlowCounter = (Integer) flowCounter.get("runningFlowCounter"); //No I18N
        Integer stoppedFlowCounter = (Integer) flowCounter.get("stoppedFlowCounter");//No I18N
        while(allMsgFlows.hasMoreElements()){
           Object thisMsgFlow = allMsgFlows.nextElement();
           // A null or non-Boolean isRunning result throws out of this method and aborts the
           // caller's whole count.
           boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();
           if(isMsgFlowRunning)
               runningFlowCounter++;
           else
               stoppedFlowCounter++;
       }
        flowCounter.put("runningFlowCounter", runningFlowCounter); //No I18N
        flowCounter.put("stoppedFlowCounter", stoppedFlowCounter); //No I18N
    }

    /**
     * To get accoutingStatistics of broker
     * @param brokerProxy : brokerProxy instance
     * @param queueManager : queueManager instance
     * @param pollInterval : poll interval
     * @param flowCounter : flow counter
     * @param componentMessageFlowStatStatusMap : message flow accounting status map
     * @param messageFlowCache : message flow cache map (Component to MessageFlow relation)
     * @return String containing message flow details
     */
    public String getAccoutingStatistics(Object brokerProxy, MQQueueManager queueManager, int pollInterval, Map<String, Integer> flowCounter, Map<Object, Boolean> componentMessageFlowStatStatusMap, Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache)
    {
        // toReturn collects one row per flow, and msgFlowStatus later wraps it between the table
        // markers and the header.
        StringBuffer msgFlowStatus = new StringBuffer();
        StringBuffer toReturn = new StringBuffer();
        try {
            // Besides answering whether any flow has statistics on, this call fills
            // messageFlowCache and componentMessageFlowStatStatusMap, which the loop below reads.
            // It iterates allEGsInThisBroker, which getResourceStatistics refreshed earlier in
            // callMain.
            boolean isStatEnabled = isAccoutingStatisticsEnabled(brokerProxy, componentMessageFlowStatStatusMap, messageFlowCache); // to check whether the accounting statistics option is enabled in any message flow
            if (isStatEnabled) {
                // For a broker named BRK1 the topic is
                // "$SYS/Broker/BRK1/StatisticsAccounting/Archive/#", with the trailing # matching
                // every archive subtopic.
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/StatisticsAccounting/Archive/#"; //No I18N
                // The "brokerNotResponding" marker is returned as is, and callMain compares
                // against that exact string to report the broker as not responding.
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 2000, "AccoutingStatistics", resourceId); //No I18N
                if("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) { //No I18N
                    return subscriptionResult;
                }
                // Kept in the field rather than a local because appendMessageFlowDetails runs its
                // XPath queries against it.
                accountingStatisticsDoc = MQUtil.convertAsXML(subscriptionResult); //No I18N
            }

            // Execution group counts are computed again here and stored in flowCounter at the end
            // of the try, for callMain's TotalEG lines.
            int runningEGCounter = 0, stoppedEGCounter = 0;
            boolean isRunning = false;
            String exeGrpName;
            // Looping inside to find message flow status
            for (Object executionGroup : allEGsInThisBroker) // Looping to get all execution group
            {
                // Same rule as in getExecutionGropStatus: only a textual "true" counts as running.
                isRunning = Boolean.parseBoolean(Reflect.on(executionGroup).call("isRunning").toString());
                if (isRunning) //No  I18N
                    runningEGCounter++;
                else
                    stoppedEGCounter++;

                exeGrpName = Reflect.on(executionGroup).call("getName").toString();// No I18N

                // Flows placed directly in a group were cached under type "GLOBAL", with the group
                // name as the component name too.
                List<?> messageFlows = getMessageFlowsFromCache(resourceId, exeGrpName, exeGrpName, "GLOBAL", messageFlowCache); // No I18N
                AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - "+exeGrpName+" :: Message flows - "+messageFlows);

                // The stored flows are the proxies themselves, so appendMessageFlowDetails can ask
                // them for live status.
                if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) { // No I18N
                    appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, null, flowCounter, componentMessageFlowStatStatusMap);
                }

                // Same server setting as in getMessageFlowStatus, deciding whether nested
                // components are reported.
                if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {
                    // Component names come from the cache filled by isAccoutingStatisticsEnabled
                    // and not from the proxy, so a component whose flows could not be read there
                    // gets no rows.
                    List<String> applications = getComponentsFromCache(resourceId, exeGrpName, "APPLICATION", messageFlowCache); // No I18N
                    List<String> libraries = getComponentsFromCache(resourceId, exeGrpName, "LIBRARY", messageFlowCache); // No I18N
                    List<String> restApis = getComponentsFromCache(resourceId, exeGrpName, "REST", messageFlowCache); // No I18N

                    //calling appendMessageFlowDetails for each application/library/restAPI
                    if (SecurityUtil.isValid(applications) && !applications.isEmpty()) { // No I18N
                        for (String application : applications) {
                            try {
                                messageFlows = getMessageFlowsFromCache(resourceId, exeGrpName, application, "APPLICATION", messageFlowCache); // No I18N
                                if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) { // No I18N
                                    // The "App_" prefix tells appendMessageFlowDetails to match
                                    // accounting records by ApplicationName; that method strips
                                    // the prefix again.
                                    appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "App_" + application, flowCounter, componentMessageFlowStatStatusMap); // No I18N
                                }
                            } catch (Exception exception) {
                                AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for applications :: Error message - " + exception.getMessage()); // No I18N
                                exception.printStackTrace();
                                // A failure here discards every row collected so far and returns
                                // an empty string for the whole table.
                                return ""; // No I18n
                            }
                        }
                    }

                    if (SecurityUtil.isValid(libraries) && !libraries.isEmpty()) { // No I18N
                        for (String library : libraries) {
                            try {
                                messageFlows = getMessageFlowsFromCache(resourceId, exeGrpName, library, "LIBRARY", messageFlowCache); // No I18N
                                if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) { // No I18N
                                    // The "Lib_" prefix selects matching by LibraryName.
                                    appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "Lib_" + library, flowCounter, componentMessageFlowStatStatusMap); // No I18N
                                }
                            } catch (Exception exception) {
                                AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for libraries :: Error message - " + exception.getMessage()); // No I18N
                                exception.printStackTrace();
                                return ""; // No I18n
                            }
                        }
                    }

                    if (SecurityUtil.isValid(restApis) && !restApis.isEmpty()) { // No I18N
                        for (String restApi : restApis) {
                            try {
                                messageFlows = getMessageFlowsFromCache(resourceId, exeGrpName, restApi, "REST", messageFlowCache); // No I18N
                                if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) { // No I18N
                                    // REST APIs also get the "App_" prefix, so their accounting
                                    // records are matched by ApplicationName and their display
                                    // name uses the REST API name.
                                    appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "App_" + restApi, flowCounter, componentMessageFlowStatStatusMap); // No I18N
                                }
                            } catch (Exception exception) {
                                AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for REST APIs :: Error message - " + exception.getMessage()); // No I18N
                                exception.printStackTrace();
                                return ""; // No I18n
                            }
                        }
                    }
                }
            }
            // Stored only when every group was processed; an early return leaves callMain's preset
            // zeros.
            flowCounter.put("runningEGCounter", runningEGCounter); // No I18N
            flowCounter.put("stoppedEGCounter", stoppedEGCounter); // No I18N
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getAccoutingStatistics :: error occurred while getting accouting statistics: " + e.getMessage());
            e.printStackTrace();
            // An empty string returns no table at all, and callMain appends it as is.
            return ""; //No I18n
        }
        msgFlowStatus.append("<--table Message Flow Accouting Statistics starts-->\n"); //No I118N
        // The header has 13 column names joined by "|". Each row from appendMessageFlowDetails
        // uses the same order and ends with the row availability and row message columns.
        msgFlowStatus.append("MessageFlowName|ExecutionGroupName|NumberOfInputMessagesPerMin|TotalNumberOfMQErrors|NumberOfCommitsPerMin|NumberOfBackoutsPerMin|NumberOfTimeoutsPerMin|CPUTimeInms|NumberOfMQErrorsPerMin|Status|Display Name|").append("custom_row_availability").append("|").append("custom_row_message").append("\n"); //No I18N
        msgFlowStatus.append(toReturn.toString());
        msgFlowStatus.append("<--table Message Flow Accouting Statistics ends-->\n"); //No I118N
        return msgFlowStatus.toString();
    }

    /**
     * Builds the execution group JVM table. Each group that passes the discovery filter gives one
     * row: its name, three "0" fields, its status, then the five JVM attributes from the
     * statistics XML or "-" for each.
     */
    public String getResourceStatistics(Object brokerProxy, MQQueueManager queueManager) {
        StringBuffer jvmResourceStatus = new StringBuffer();
        StringBuffer toReturn = new StringBuffer();
        // attributes[0] holds the XML attribute names read from the JVM summary node and the last
        // five columns. attributes[1] holds the five leading column names.
        String[][] attributes = {{"UsedMemoryInMB","CommittedMemoryInMB","MaxMemoryInMB","CumulativeGCTimeInSeconds","CumulativeNumberOfGCCollections"},{"ExecutionGroupName","FreeMemory","GCPerMin","GCTime","Status"}};
        try {
            Document doc = null;
            XPath xPath = null;
            // Also refreshes allEGsInThisBroker, which the loop below and the later
            // getAccoutingStatistics call both iterate.
            boolean isStatEnabled = isResourceStatisticsEnabled(brokerProxy);  // to check whether the resource statistics option is enabled in each execution groups
            if (isStatEnabled) {
                // For a broker named BRK1 the topic is "$SYS/Broker/BRK1/ResourceStatistics/#/".
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/ResourceStatistics/#/"; //No I18N
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 0, "ResourceStatistics", resourceId); //No I18N
                if("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) { //No I18N
                    return subscriptionResult;
                }
                doc = MQUtil.convertAsXML(subscriptionResult);
                // The XPath object is created only when statistics are on. Otherwise nodeList
                // stays null and every group's JVM columns are "-".
                xPath = XPathFactory.newInstance().newXPath();
            }

            // Looping inside to find resource status
            for(Object executionGroup :  allEGsInThisBroker) // Looping to get all execution group
            {
                try {
                    String exeGrpName = Reflect.on(executionGroup).call("getName").toString();
                    // Reflect's get() is generic, so its result is unboxed straight into a
                    // boolean.
                    boolean isexeGrpRunning = Reflect.on(executionGroup).call("isRunning").get();
                    String exeGrpStatus = isexeGrpRunning ? "Running" : "Stopped"; //NO I18N
                    // For group EG1 this selects /MQResult/ResourceStatistics[@executionGroupName
                    // = 'EG1']/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary'].
                    NodeList nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/ResourceStatistics[@executionGroupName = '" + exeGrpName + "']/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary']").evaluate(doc, XPathConstants.NODESET) : null; // No I18N
                    HashMap<String,String> attributeValues = new HashMap<String,String>();
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.EXECUTION_NAME.toString(), exeGrpName);
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.EXECUTION_STATUS.toString(), exeGrpStatus); 
                    // The filter sees the execution group name and status; a group that fails it
                    // produces no row.
                    if(doesDiscoveryFilterPatternMatches(attributeValues,"EXECUTION")){
                        toReturn.append(exeGrpName).append("|");
                        // The three "0" values fill the FreeMemory, GCPerMin and GCTime columns of
                        // the header, and the group's status follows them.
                        toReturn.append("0").append("|"); // availability
                        toReturn.append("0").append("|");
                        toReturn.append("0").append("|");
                        toReturn.append(exeGrpStatus).append("|");//No I18N
                        // JVM values are read only for running groups with at least one matching
                        // node, and only the first node is used.
                        if (isexeGrpRunning && nodeList != null && nodeList.getLength() > 0) { // No I18N
                            for (String attr : attributes[0]) {
                                toReturn.append(MQUtil.getNodeAttr(attr, nodeList.item(0))).append("|");
                            }
                        } else {
                            for (String attr : attributes[0]) {
                                toReturn.append("-").append("|");
                            }
                        }
                        toReturn.append("\n");
                    }else{
                        AMLog.info("Discovery Filter Pattern does not Match with Execution Group Name : "+exeGrpName+" Execution Group Status : "+exeGrpStatus);
                    }
                } catch (Exception e) {
                    AMLog.debug("MQBroker :: getResourceStatistics() :: Exception occured while trying to fetch Execution Group statistics :: Error info - " + e.getMessage());
                    e.printStackTrace();
                    // A failure on any one group drops the whole table, including rows already
                    // built.
                    return ""; //No I18n
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("MQBroker :: getJVMResourceStatistics :: error occurred while getting jvm resource status : " + e.getMessage());
            e.printStackTrace();
            return ""; //No I18n
        }
        jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics starts-->\n"); //No I118N
        // The header lists attributes[1] before attributes[0], e.g.
        // "ExecutionGroupName|FreeMemory|GCPerMin|GCTime|Status|UsedMemoryInMB|...|", and ends
        // with "|" just as the rows do.
        jvmResourceStatus.append(FormatUtil.join(attributes[1],"|")).append("|").append(FormatUtil.join(attributes[0],"|")).append("|").append("\n"); // No I18N
        jvmResourceStatus.append(toReturn.toString());
        jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics ends-->\n"); //No I118N
        return jvmResourceStatus.toString();
    }

    /**
     * This is the method called by AppManager for retrieving the monitor related
     * information to the monitor. The information retrieved from the MQ Series
     * Messages are send as a string to the caller program.
     *
     * @see com.adventnet.appmanager.server.framework.CustomDCInf to know how
     *      the msgs are sent to appmanger.
     * @param props
     *            Properties containing the target connection details.
     * @return String Returns the target monitor data to be retrieved to the
     *         caller
     */
    @Override
    public String callMain(Properties props) {
        // Availability "0" with the success message is the default. Failures either set
        // availability to "1" or leave it and add the custom_dc_error lines.
        String     avaialability = "0" , availmess = "am.datacollection.success";
        String     custom_dc_error_code = "information", custom_dc_error_message = "Data Collection Successful";
        StringBuffer output = new StringBuffer();
        // getOrDefault returns either the string property or the Integer -1, and String.valueOf
        // followed by parseLong handles both; a non-numeric id throws before the try.
        resourceId = Long.parseLong(String.valueOf(props.getOrDefault("resourceid", -1)));
        // Both maps are new for each run, so the cache and the statistics flags never carry over
        // between collections.
        Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache = new HashMap<String, Map<String, Map<String, Map<String, Object>>>>();
        Map<Object, Boolean> componentMessageFlowStatStatusMap = new HashMap<Object, Boolean>();
        long starttime = System.currentTimeMillis();
        AMLog.info("MQBroker :: callMain :: DC starts for resourceid "+props.getProperty("resourceid")+" at "+System.currentTimeMillis());
        MQConnectionHandler connHandler = null;
        Object brokerProxy = null;
        try
        {
            // waitFlag true gives connect the longer retry timeout used for data collection.
            brokerProxy = connect(props, true);
            // Creating instance of MQConnectionHandler
            connHandler = new MQConnectionHandler(props);

            // Fetch the polling interval of the given MQBroker resource in seconds
            int pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(resourceId));

            // The first output line is the broker version as the proxy reports it.
            String brokerVer = Reflect.on(brokerProxy).call("getBrokerVersion").toString();
            output.append("BrokerVersion").append("=").append(brokerVer).append("\n"); //No I18N

            // Shared counters: getAccoutingStatistics, through appendMessageFlowDetails, adds flow
            // counts and stores the execution group counts.
            Map<String, Integer> flowCounter = new HashMap<String, Integer>();
            flowCounter.put("runningFlowCounter", 0); //No I18N
            flowCounter.put("stoppedFlowCounter", 0); //No I18N
            flowCounter.put("runningEGCounter", 0); //No I18N
            flowCounter.put("stoppedEGCounter", 0); //No I18N
            // The order matters: getResourceStatistics refreshes allEGsInThisBroker, and
            // getAccoutingStatistics then iterates that list.
            String resourceStatistics = getResourceStatistics(brokerProxy, connHandler.getQmanagerConnection());
            String accountingStatistics =  getAccoutingStatistics(brokerProxy, connHandler.getQmanagerConnection(),pollInterval, flowCounter, componentMessageFlowStatStatusMap, messageFlowCache);
            // If either subscription got no response, only the health and error lines are
            // returned. The finally block still releases both connections.
            if("brokerNotResponding".equalsIgnoreCase(resourceStatistics) || "brokerNotResponding".equalsIgnoreCase(accountingStatistics)) { //No I18N
                custom_dc_error_code = "error";
                custom_dc_error_message = "am.mqbroker.not.responding.dc";
                StringBuffer error = new StringBuffer();
                error.append("script_health=1").append("\n"); //No I18N
                error.append("script_health_message=am.mqbroker.not.responding.dc").append("\n"); //No I18N
                error.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n"); //No I18N
                error.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n"); //No I18N
                return error.toString();
            }
            output.append(resourceStatistics);
            output.append(accountingStatistics);
            // These totals come from flowCounter, so they include flows filtered out of the table
            // rows.
            output.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n"); //No I18N
            output.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n"); //No I18N
            output.append("TotalEGRunning").append("=").append(flowCounter.get("runningEGCounter")).append("\n"); //No I18N
            output.append("TotalEGStopped").append("=").append(flowCounter.get("stoppedEGCounter")).append("\n"); //No I18N
            output.append("AccStatEnabled").append("=").append("true").append("\n");
            output.append("ResourceStatEnabled").append("=").append("true").append("\n");
        }
        catch(PCFException pcfe)
        {
        	AMLog.debug("MQBroker ::  callMain :: Error in response: ");
            // exceptionSource is cast to the PCF response array and each response is logged; the
            // output keeps its default availability values.
            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++)
            {
        		AMLog.debug(responses[i]);
            }
        }catch(MQException mqe)
        {
          // Completion code 2 marks availability "1" with a message chosen by reason code, while
          // code 1 is only logged.
          if (mqe.completionCode == 2)
          {
            avaialability = "1";
            // Reason 2059 selects the not-available message, filled with host and listener port.
            if(mqe.reasonCode == 2059){
                availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[] {props.getProperty("Host Name"), props.getProperty("Listener Port") } ) ;
            } else if(mqe.reasonCode == 2009){
                availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text") ;
            } else if(mqe.reasonCode == 2033){
                // Reason 2033 puts availability back to "0", so the default success message stays.
                avaialability = "0" ;
            } else if(mqe.reasonCode == 2397){
                // Reason 2397 selects the SSL message, filled with the reason code, its PCF name
                // and the help link.
                availmess = FormatUtil.getString("am.mqseries.ssl.error.text",new String[] {mqe.reasonCode+"" ,PCFConstants.lookupReasonCode(mqe.reasonCode),DBUtil.getHelpLink()});
            } else{
                // Any other reason code gives the monitor-down text followed by the code and its
                // PCF name.
                availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") +
                            FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "(" +
                            PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
            }
          }
          else if (mqe.completionCode == 1)
          {
              AMLog.debug("MQBroker ::  callMain :: Warning: mqManager" +
                                 props.getProperty("Queue Manager") +
                                 " has errors... ReasonCode" + mqe.reasonCode +
                                 "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) +
                                 ").");
          }
          AMLog.debug("MQBroker ::  callMain :: Reason code :"+mqe.reasonCode+" Description :"+PCFConstants.lookupReasonCode(mqe.reasonCode));
          mqe.printStackTrace();
        }
        catch (NoClassDefFoundError ex)
        {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");//No i18n
            ex.printStackTrace();
        }catch (CMPClassNotFoundException ex){
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.broker.classmissing");//No i18n
            ex.printStackTrace();
        }catch (BrokerNotRespondingException ex) {
          custom_dc_error_code = "error";
          custom_dc_error_message = FormatUtil.getString("am.mqbroker.not.responding");//No i18n
          ex.printStackTrace();
        }catch(BrokerDownException ex) {
          // Apart from completion code 2 MQ failures, BrokerDownException is the only path that
          // marks availability "1".
          avaialability = "1";
          availmess = FormatUtil.getString("Broker Down");
          custom_dc_error_code = "error";
          custom_dc_error_message = FormatUtil.getString("am.mqbroker.down");//No i18n
          ex.printStackTrace();
        }
        catch(FileNotFoundException ex){
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text", new String[]{DBUtil.getHelpLink()});//No i18n
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");//No i18n
            ex.printStackTrace();
        } finally
        {
            // Runs on every path, including the early not-responding return. connHandler is null
            // when connect fails, because the handler is only created afterwards.
            disconnect(brokerProxy);
            if(connHandler != null) {
                connHandler.returnConnection();
            }
        }
        // The availability lines are added after error handling, and the error lines only when the
        // code was switched to "error".
        output.append("script_availability").append("=").append(avaialability).append("\n");
        output.append("script_message").append("=").append(availmess).append("\n");
        if (custom_dc_error_code.equals("error")){ //No i18n
            output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n"); //No i18n
            output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n"); //No i18n
        }

        long endtime = System.currentTimeMillis();
        AMLog.info("MQBroker :: DC ends for resourceid "+props.getProperty("resourceid")+" at "+System.currentTimeMillis());
        // Integer division reports whole seconds, e.g. 2700 ms shows as 2.
        AMLog.info("MQBroker :: callMain ::  DC Time : "+(endtime-starttime)/1000+" seconds");
        AMLog.info("MQBroker :: callMain ::  output  : "+output);
        return output.toString();
    }

      /**
       * To check whether accounting statistics option is enabled in each message flows across all components
       *@param brokerProxy : broker proxy instance
       *@param componentMessageFlowStatStatusMap : message flow accounting status map
       *@param messageFlowCache : message flow cache map (Component to MessageFlow relation)
       * @return boolean
       */
      private boolean isAccoutingStatisticsEnabled(Object brokerProxy, Map<Object, Boolean> componentMessageFlowStatStatusMap, Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache) {
          // result becomes true once any flow in any group or component has statistics enabled,
          // and stays true.
          boolean result = false;

          // status is the per-flow flag written into componentMessageFlowStatStatusMap.
          boolean status = false;
          try {
              Enumeration<?> allMessageFlows = null;
              Enumeration<?> allComponents = null;
              List<?> messageFlows = null;
              List<?> components = null;

              // Each group is handled in its own try, and within it the global flows,
              // applications, libraries and REST APIs each have their own try, so one failing kind
              // does not stop the others.
              for (Object executionGroup : allEGsInThisBroker) {
                  try {
                      String executionGroupName = (String) Reflect.on(executionGroup).call("getName").get(); //No I18N

                      allMessageFlows = (Enumeration<?>) Reflect.on(executionGroup).call("getMessageFlows", new Properties()).get(); // No I18N
                      if (SecurityUtil.isValid(allMessageFlows)) {
                          messageFlows = Collections.list(allMessageFlows);
                          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - "+executionGroupName+" :: Message flows - "+messageFlows);
                          // Global flows are cached with the group name as component name, which
                          // getAccoutingStatistics relies on when it reads "GLOBAL".
                          cacheMessageFlows(executionGroup, executionGroupName, messageFlows, executionGroupName, "GLOBAL", resourceId, messageFlowCache); // No I18N
                          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - "+executionGroupName+" :: Message flows - "+messageFlows);
                          for (Object messageFlow : messageFlows) {
                        	  status = false;
                              // The statistics flag is read from each flow proxy with the argument
                              // false and stored per flow proxy in the map.
                              boolean isStatisticsEnabled = (Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", new Object[] { false }).get(); // NO I18N
                              if (isStatisticsEnabled) {
                                  result = true;
                                  status = true;
                              }
                              componentMessageFlowStatStatusMap.put(messageFlow, status);
                          }
                      }

                          try {
                              allComponents = (Enumeration<?>) Reflect.on(executionGroup).call("getApplications", new Properties()).get(); // No I18N
                              if (SecurityUtil.isValid(allComponents)) {
                                  components = Collections.list(allComponents);
                                  for (Object component : components) {
                                      try {
                                          String compName = (String) Reflect.on(component).call("getName").get(); //No I18N

                                          allMessageFlows = (Enumeration<?>) Reflect.on(component).call("getMessageFlows", new Properties()).get(); // No I18N
                                          if (SecurityUtil.isValid(allMessageFlows)) {
                                        	  status = false;
                                              messageFlows = Collections.list(allMessageFlows);
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              // Application flows are cached under "APPLICATION"
                                              // with the application's own name.
                                              cacheMessageFlows(component, executionGroupName, messageFlows, compName, "APPLICATION", resourceId, messageFlowCache); // No I18N
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              for (Object messageFlow : messageFlows) {
                                                  boolean isStatisticsEnabled = (Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", new Object[] { false }).get(); // NO I18N
                                                  if (isStatisticsEnabled) {
                                                      result = true;
                                                      status = true;
                                                  }
                                                  componentMessageFlowStatStatusMap.put(messageFlow, status);
                                              }
                                          }
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual application message flow stats  : "+e.getMessage());
                                      }
                                  }
                              }
                          } catch (Exception exception) {
                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting application stats  : "+exception.getMessage());
                              exception.printStackTrace();
                          }

                          try {
                              allComponents = (Enumeration<?>) Reflect.on(executionGroup).call("getLibraries", new Properties()).get(); // No I18N
                              if (SecurityUtil.isValid(allComponents)) {
                                  components = Collections.list(allComponents);
                                  for (Object component : components) {
                                      try {
                                          allMessageFlows = (Enumeration<?>) Reflect.on(component).call("getMessageFlows", new Properties()).get(); // No I18N
                                          if (SecurityUtil.isValid(allMessageFlows)) {
                                              // A library's name is read only after its flow
                                              // enumeration is valid, and it is cached under
                                              // "LIBRARY".
                                              String compName = (String) Reflect.on(component).call("getName").get(); //No I18N

                                              messageFlows = Collections.list(allMessageFlows);
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              cacheMessageFlows(component, executionGroupName, messageFlows, compName, "LIBRARY", resourceId, messageFlowCache); // No I18N
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              for (Object messageFlow : messageFlows) {
                                            	  status = false;
                                                  boolean isStatisticsEnabled = (Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", new Object[] { false }).get(); // NO I18N
                                                  if (isStatisticsEnabled) {
                                                      result = true;
                                                      status = true;
                                                  }
                                                  componentMessageFlowStatStatusMap.put(messageFlow, status);
                                              }
                                          }
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual library message flow stats  : "+e.getMessage());
                                      }
                                  }
                              }
                          } catch (Exception exception) {
                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting library stats  : "+exception.getMessage());
                              exception.printStackTrace();
                          }

                          try {
                              allComponents = (Enumeration<?>) Reflect.on(executionGroup).call("getRestApis", new Properties()).get(); // No I18N
                              if (SecurityUtil.isValid(allComponents)) {
                                  components = Collections.list(allComponents);
                                  for (Object component : components) {
                                      try {
                                          allMessageFlows = (Enumeration<?>) Reflect.on(component).call("getMessageFlows", new Properties()).get(); // No I18N
                                          if (SecurityUtil.isValid(allMessageFlows)) {
                                              String compName = (String) Reflect.on(component).call("getName").get(); //No I18N

                                              messageFlows = Collections.list(allMessageFlows);
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              // REST API flows are cached under "REST", the type
                                              // getAccoutingStatistics looks up.
                                              cacheMessageFlows(component, executionGroupName, messageFlows, compName, "REST", resourceId, messageFlowCache); // No I18N
                                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - "+compName+" :: Message flows - "+messageFlows);
                                              for (Object messageFlow : messageFlows) {
                                            	  status = false;
                                                  boolean isStatisticsEnabled = (Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", new Object[] { false }).get(); // NO I18N
                                                  if (isStatisticsEnabled) {
                                                      result = true;
                                                      status = true;
                                                  }
                                                  componentMessageFlowStatStatusMap.put(messageFlow, status);
                                              }
                                          }
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual Rest API messageflow stats  : "+e.getMessage());
                                      }
                                  }
                              }
                          } catch (Exception exception) {
                              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting getRestApis stats  : "+exception.getMessage());
                              exception.printStackTrace();
                          }
                      }
                  catch (Exception e) {
                      AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting Execution group stats  : "+e.getMessage());
                      e.printStackTrace();
                  }
              }
          } catch (Exception e) {
              AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred " + " : " + e.getMessage());
              e.printStackTrace();
          }
          AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: result : " + result);	
          return result;
      }

    /**
     * To check whether resource statistics option is enabled in any execution group
     *@param brokerProxy : broker proxy instance
     * @return boolean
     */
    private boolean isResourceStatisticsEnabled(Object brokerProxy) {
        // Returns true if any group has JVM resource statistics enabled, and stops at the first
        // one found.
        boolean result = false;
        try {
            // This refresh of allEGsInThisBroker is the one callMain's data collection relies on.
            // If it fails, the field keeps its previous value and result stays false.
            Enumeration<?> allEGs =  (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get(); // Getting all execution groups of this broker

            // Converting to List to make use of other useful methods on Enumeration
            allEGsInThisBroker = Collections.list(allEGs);

            // Looping inside to find resource statistics status of all EGs
            for(Object executionGroup : allEGsInThisBroker)
            {
                // A group whose flag is not a true Boolean does not count, and an exception stops
                // the search with the value found so far.
                boolean isJVMStatEnabled = (Boolean) Reflect.on(executionGroup).call("getResourceStatisticsEnabled", "JVM").get();
                if(isJVMStatEnabled)
                {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: error occurred  : "+e.getMessage());
        }
        AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: result : "+result);
        return result;
    }

    /**
     * This method is used for discovery purpose, to handover the Properties
     * object which contains the values of the text boxes filled in Add Monitor
     * pg which are used to gather initial config information of the resource.
     *
     * @param config
     *            Properties containing the initial config
     * @return Properties Returns the final configuration data
     */
    @Override
	public Properties discover(Properties config) {
        // Discovery only runs the connection check and returns its result properties unchanged.
        Properties toreturn = CheckAuthentication(config);
        return toreturn ;
	}

    /**
     * This method checks for authentication. It connects to the target broker
     * based on the given connection details. If connection is established then
     * it will give a success message else Errors are handled and approrpiate
     * messages indicating the authentication failure are returned.
     *
     * @param props
     *            Properties containing the target connection details.
     * @return Properties Returns the authentication result to the caller.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        // Defaults stand for success and are overwritten by whichever catch fires.
        String     availmess = "Authentication Passed";
        String     authentication = "passed"; 
        Properties authresult = new Properties();
        
        // The two client jars are checked before any connection is tried, and if either is missing
        // the result fails at once with availability "0".
        if( ! isMQBrokerJarsPresent() ) {
            authresult.setProperty("authentication", "failed"); //No I18N
            authresult.setProperty("availability", "0")
            ; //No I18N
            authresult.setProperty("error", FormatUtil.getString("am.webclient.mqseries.broker.jars.missing")); //No I18N
            return authresult;
        }
    	
        // Mask the broker password before logging the properties
        Properties loggedProps = props;
        // Cloned so that only the logged copy is masked and the caller's props keep the real
        // password for connect.
        if (props != null && props.containsKey("brokerpassword")) {
            loggedProps = (Properties) props.clone();
            loggedProps.setProperty("brokerpassword", "*****");
        }
        AMLog.debug("MQBroker ::  CheckAuthentication :: broker Props==>"+loggedProps);
        try
        {               
            // A separate instance keeps the filter fields set by connect off this object. Its
            // connect uses waitFlag false and so the 5000 ms timeout, but misses still count in
            // the static brokerDownCounter under the same resourceid.
            MQBroker broker = new MQBroker();
            Object bp = broker.connect(props, false);
            broker.disconnect(bp);
        }
        catch (NoClassDefFoundError ex)
        {
            authentication = "failed"; //No I18N
            availmess = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");//No i18n
            ex.printStackTrace();
        }catch(CMPClassNotFoundException ex){
            authentication = "failed"; //No I18N
            availmess = FormatUtil.getString("am.mqseries.broker.classmissing");//No i18n
            ex.printStackTrace();
        }catch(BrokerNotRespondingException ex) {
          authentication = "failed"; //No I18N
          availmess = FormatUtil.getString("am.mqbroker.not.responding");//No i18n
          ex.printStackTrace();
        }catch(BrokerDownException ex){
            authentication = "failed"; //No I18N
            availmess = FormatUtil.getString("am.mqseries.errormsg.classmissing");//No i18n
            ex.printStackTrace();
        }catch(CMPException ex){
            authentication = "failed"; //No I18N
            // CMPException messages are either resource keys or raw broker text, and
            // FormatUtil.getString resolves keys and leaves the rest to that method.
            availmess = FormatUtil.getString(ex.getMessage());//No i18n
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            authentication = "failed"; //No I18N
            availmess = FormatUtil.getString("am.mqseries.error.connection.text");//No i18n
            ex.printStackTrace();
        } 
        // On success the result has authentication "passed" and error "Authentication Passed";
        // availability is only set on the jar-missing path.
        authresult.setProperty("authentication", authentication); //No I18N
        authresult.setProperty("error", availmess); //No I18N
        AMLog.debug("MQBroker ::  CheckAuthentication ::  output : "+authresult);
        return authresult;
    }

    /**
     * The paths are relative to the working directory, like connect's jar paths, and both files
     * must exist.
     */
    private boolean isMQBrokerJarsPresent() {
        final String fs = File.separator;
        final File adminJar = new File("."+fs+"classes"+fs+"websphereMQ"+fs+"com.ibm.ws.admin.client_9.0.jar");
        final File orbJar = new File("."+fs+"classes"+fs+"websphereMQ"+fs+"com.ibm.ws.orb_9.0.jar");
        final boolean present = adminJar.exists() && orbJar.exists();
        if(!present) {
            AMLog.debug("MQBroker.isMQBrokerJarsPresent: adminJar="+adminJar.exists()+", orbJar="+orbJar.exists() );
        }
        return present;
    }

    /**
     * Appends one pipe-delimited row for each message flow that passes the discovery filter. Every
     * enumerated flow, filtered or not, is added to the running and stopped counters.
     */
    private void appendMessageFlowDetails (Enumeration<?> allMsgFlowInThisEG, String exeGrpName, StringBuffer msgFlowStatus, int pollInterval, String appOrLibName, Map<String, Integer> flowCounter, Map<Object, Boolean> componentMessageFlowStatStatusMap)
    {
        Object thisMsgFlow = null;
        boolean isApplication = false, isLibrary = false;

        if(allMsgFlowInThisEG != null){

            // Any non-null name loses its first four characters, so "Lib_Common" becomes "Common".
            // Only the "App_" and "Lib_" prefixes set a match mode; a name without one is treated
            // as a plain group-level component.
            if(appOrLibName != null) {
                if(appOrLibName.startsWith("App_")) {
                  isApplication = true;
                }else if(appOrLibName.startsWith("Lib_")) {
                  isLibrary = true;
                }
                appOrLibName = appOrLibName.substring(4, appOrLibName.length());
            }

            Integer runningFlowCounter = flowCounter.get("runningFlowCounter"); //No I18N
            Integer stoppedFlowCounter = flowCounter.get("stoppedFlowCounter");//No I18N
            // One XPath object is created per call and reused for every flow in the enumeration.
            XPath xPath = XPathFactory.newInstance().newXPath();

            while(allMsgFlowInThisEG.hasMoreElements()){
                try {
                    thisMsgFlow = allMsgFlowInThisEG.nextElement();
                    boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();
                    // Counting happens before the filter check, so filtered flows still appear in
                    // TotalMsgFlowsRunning and TotalMsgFlowsStopped.
                    if (isMsgFlowRunning)
                        runningFlowCounter++;
                    else
                        stoppedFlowCounter++;

                    String msgFlowName = Reflect.on(thisMsgFlow).call("getName").toString();
                    NodeList nodeList = null;
                    String msgFlowstatus = isMsgFlowRunning ? "Running" : "Stopped";
                    HashMap<String,String> attributeValues = new HashMap<String,String>();
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.MESSAGEFLOW_NAME.toString(), msgFlowName);
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.MESSAGEFLOW_STATUS.toString(), msgFlowstatus); 
                    if(doesDiscoveryFilterPatternMatches(attributeValues,"MESSAGEFLOW")){
                        // A flow missing from the map counts as not enabled, gets no XPath query
                        // and therefore gets "-" statistics.
                        Boolean isStatEnabled = componentMessageFlowStatStatusMap.getOrDefault(thisMsgFlow, false);
                        if (isApplication) {
                            // For group EG1, application AppA and flow F1 this matches
                            // MessageFlow[@ExecutionGroupName ='EG1' and @ApplicationName ='AppA'
                            // and @MessageFlowName ='F1'].
                            nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @ApplicationName ='" + appOrLibName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;// No I18N
                        } else if (isLibrary) {
                            nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @LibraryName ='" + appOrLibName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;// No I18N
                        } else {
                       	    nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;// No I18N
                        }

                        // The first column serves as a row key, "F1#AppA#EG1" or "F1#EG1", so
                        // equally named flows in different components stay distinct.
                        if (appOrLibName != null) {
                            msgFlowStatus.append(msgFlowName + "#" + appOrLibName + "#" + exeGrpName).append("|");//No I18N
                        } else {
                            msgFlowStatus.append(msgFlowName + "#" + exeGrpName).append("|");//No I18N
                        }

                        msgFlowStatus.append(exeGrpName).append("|");//No I18N
                        // Whole minutes by integer division, so 300 seconds gives 5 and 90 seconds
                        // gives 1.
                        int pollIntervalInMin = (pollInterval / 60);
                        if (isMsgFlowRunning && nodeList != null && nodeList.getLength() > 0) {
                            int totInputMsg = Integer.parseInt(MQUtil.getNodeAttr("TotalInputMessages", nodeList.item(0)));
                            int totMQError = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfMQErrors", nodeList.item(0)));
                            int totCommits = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfCommits", nodeList.item(0)));
                            int totBackout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfBackouts", nodeList.item(0)));
                            int totTimeout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfTimeOutsWaitingForRepliesToAggregateMessages", nodeList.item(0)));
                            int cpuTime = Integer.parseInt(MQUtil.getNodeAttr("TotalCPUTime", nodeList.item(0)));

                            // With 5 minutes, TotalInputMessages 1234 gives 246 per minute. The MQ
                            // error total is written unchanged, TotalCPUTime is divided by 1000,
                            // and the per-minute MQ error column is always written as 0.
                            msgFlowStatus.append(totInputMsg/pollIntervalInMin).append("|");//No I18N
                            msgFlowStatus.append(totMQError).append("|");//No I18N
                            msgFlowStatus.append(totCommits/pollIntervalInMin).append("|");//No I18N
                            msgFlowStatus.append(totBackout/pollIntervalInMin).append("|");//No I18N
                            msgFlowStatus.append(totTimeout/pollIntervalInMin).append("|");//No I18N
                            msgFlowStatus.append(cpuTime/1000).append("|");//No I18N
                            msgFlowStatus.append("0|");
                        } else {
                            // The seven "-" values fill the same seven numeric columns when the
                            // flow is stopped or has no accounting record.
                            msgFlowStatus.append("-|-|-|-|-|-|-|");//No I18N
                        }
                        msgFlowStatus.append(isMsgFlowRunning ? "Running" : "Stopped").append("|");//No I18N

                        if (appOrLibName != null) {
                            // The display name is "AppA/F1" for a component flow and just "F1"
                            // otherwise.
                            msgFlowStatus.append(appOrLibName + "/" + msgFlowName).append("|");//No I18N
                        } else {
                            msgFlowStatus.append(msgFlowName).append("|");//No I18N
                        }
                        // Row availability is 1 for a running flow and 0 for a stopped one,
                        // followed by the matching text.
                        msgFlowStatus.append(isMsgFlowRunning ? "1" : "0").append("|");
                        msgFlowStatus.append(isMsgFlowRunning ? "Message Flow is Available as the status of the message flow is running" : "Message Flow is not Available as the status of the message flow is stopped ").append("\n");
                    }else{
                        AMLog.info("Discovery Filter Check does not match with Message Flow Name : "+msgFlowName+" Message Flow Status : "+msgFlowstatus);
                    }
                } catch (Exception e) {
                    AMLog.debug("MQBroker :: appendMessageFlowDetails() :: error occurred while appending message flow stats : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // The counters were local boxed copies, so they are written back once after the loop;
            // a thrown row is skipped without losing counts made before the failure.
            flowCounter.put("runningFlowCounter", runningFlowCounter); //No I18N
            flowCounter.put("stoppedFlowCounter", stoppedFlowCounter); //No I18N
        }
    }

    /**
     * Fills the nested cache group name → component type ("GLOBAL", "APPLICATION", "LIBRARY",
     * "REST") → component name → flow name → flow proxy. A later flow with the same name in the
     * same component replaces the earlier one.
     */
    public void cacheMessageFlows(Object componentProxy, String executionGroupName, List<?> messageFlows, String compName, String compType, long resId, Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache) {
        try {
            // Each missing level is created before descending, unless SecurityUtil.isValid accepts
            // the existing map, so the chained get calls below always find a map.
            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName))) { // No I18N
                messageFlowCache.put(executionGroupName, new HashMap<String, Map<String, Map<String, Object>>>());
            }

            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) { // No I18N
                messageFlowCache.get(executionGroupName).put(compType, new HashMap<String, Map<String, Object>>());
            }

            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType).get(compName))) { // No I18N
                messageFlowCache.get(executionGroupName).get(compType).put(compName, new HashMap<String, Object>());
            }

            for (Object messageFlow : messageFlows) {
                // A failing getName stops the loop and leaves the flows already added in the
                // cache.
                String messageFlowName = (String) Reflect.on(messageFlow).call("getName").get(); // No I18N
                messageFlowCache.get(executionGroupName).get(compType).get(compName).put(messageFlowName, messageFlow);
            }
        } catch (Exception e) {
            AMLog.debug("MQUtil :: checkAndUpdateMessageFlowCache() :: Exception occured while trying to update message flow cache :: Resource ID - " + resId + " :: component name - " + compName + " :: Message flows - " + messageFlows + " :: Message flows from cache - " + messageFlowCache + " :: Error message - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list of the flow proxies cached for one component. A missing group or
     * component makes a chained get return null, the resulting exception is caught and an empty
     * list comes back; the copy keeps callers from changing the cache.
     */
    public List<Object> getMessageFlowsFromCache(Long resId, String executionGroupName, String compName, String compType, Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache) {
        try {
            if (SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) {
                Collection<Object> messageFlows = messageFlowCache.get(executionGroupName).get(compType).get(compName).values();
                return new ArrayList<>(messageFlows);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MQUtil :: getMessageFlowsFromCache() :: Exception occured while trying to get message flows from cache :: Execution group - " + executionGroupName + " :: Component name - " + compName + " :: Message flow cache - " + messageFlowCache + " :: Error message - " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Returns the component names cached under one type, e.g. after "AppA" and "AppB" were cached
     * as applications of EG1, asking EG1 and "APPLICATION" gives both. An unknown group gives an
     * empty list through the catch.
     */
    public List<String> getComponentsFromCache(Long resId, String executionGroupName, String compType, Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache) {
        try {
            if (SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) {
                Collection<String> messageFlows = messageFlowCache.get(executionGroupName).get(compType).keySet();
                return new ArrayList<>(messageFlows);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MQUtil :: getComponentsFromCache() :: Exception occured while trying to get components from cache :: Error message - " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Always true while the filter is off. Otherwise the check is delegated with moType
     * "EXECUTION" or "MESSAGEFLOW" and the name and status values.
     */
    public boolean doesDiscoveryFilterPatternMatches(HashMap<String,String> attributeValues,String moType){
	boolean toReturn = false;
	if(!isDiscoveryFilterEnabled){
	    toReturn = true;
	}else{
	   toReturn = discoveryFilter.doesDiscoveryPatternMatches(moType,attributeValues);
	}
	return toReturn;
    }
}
