/*
 * Collects monitoring data from an IBM MQ queue manager over PCF and writes it as key=value lines
 * and delimited tables for the monitoring framework. getData parses optional system-object filters
 * and then calls getPerformanceData. That method first runs checkAuth, which opens and closes a
 * test connection, checks the optional broker and builds the discovery filter kept in instance
 * fields. Only then does it open a PCF agent and call the per-area stat methods in a fixed order.
 * Each stat method sends PCF requests, merges the responses into per-object rows keyed by name and
 * hands them to MQUtil.getRows. Availability and message fields stay on the instance between
 * calls, and main drives the same methods from command-line arguments for debugging.
 */
package com.me.apm.server.mqseries.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.me.apm.server.mqseries.broker.MQBroker;
import com.me.apm.server.mqseries.connection.MQConnectionHandler;
import com.me.apm.server.mqseries.constants.MQConstants;
import com.me.apm.server.mqseries.exception.BrokerDownException;
import com.me.apm.server.mqseries.exception.BrokerNotRespondingException;
import com.me.apm.server.mqseries.exception.CMPClassNotFoundException;
import com.me.apm.server.mqseries.exception.CMPException;
import com.me.apm.server.mqseries.util.MQUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;

/**
 * An instance carries filter and availability state from one call to the next, so calls on the
 * same instance depend on each other. The authentication check must set the discovery filter
 * fields before any stat method consults them.
 */
public class MQSeriesDataCollector implements CustomDCInf, DiscoveryInterface
{
    /**
     * Set only by main. While true, every AMLog call inside the stat methods is skipped, so debug
     * runs print only through StartUtil.
     */
    private boolean isFromDebug = false;
    /**
     * Written as script_availability at the end of getPerformanceData. It starts at "1" and is set
     * to "0" on success or on reason code 2033. On other paths it keeps whatever value the last
     * call on this instance left.
     */
    private String avaialability = "1";
    /**
     * Resource key or formatted text written as script_message. Only the success path and the
     * completion code 2 branches change it, so other failures report the value left from before.
     */
    private String availmessage = "am.datacollection.failure";

    /**
     * Built by checkAuth from DiscoveryFilterRegex and read by doesDiscoveryFilterPatternMatches.
     * It stays null unless filtering is enabled and the regex string passes SecurityUtil.isValid.
     */
    private DiscoveryFilters discoveryFilter = null;
    /**
     * Set from filterEnabled on each checkAuth run that gets past the connection and broker steps.
     * While false, every queue, channel, listener and service passes the discovery filter.
     */
    private boolean isDiscoveryFilterEnabled = false;

    /**
     * Debug entry that takes positional arguments: host, port, channel and queue manager, then
     * optional CCSID, SSLEnabled, a cipher spec when SSL is "true", queue manager credentials, and
     * broker settings from index 9 on. With MonitorBroker "true" it only tests the broker and
     * exits. Otherwise it prints queue manager, queue, channel and listener data. checkAuth is
     * never called here, so the discovery filter stays off and every object is kept.
     */
    public static void main(String[] args)
    {
        Properties props = new Properties();
        StringBuffer output = new StringBuffer();
        MQSeriesDataCollector mqTest = new MQSeriesDataCollector();

        props.setProperty("Host Name", args[0]);
        props.setProperty("Listener Port", args[1]);
        props.setProperty("Server Connection Channel", args[2]);
        props.setProperty("Queue Manager", args[3]);
        if(args.length == 5) {
            props.setProperty("CCSID", args[4]);
        }
        props.setProperty("SSLEnabled",args[5]);
        if ("true".equals(props.getProperty("SSLEnabled"))) {
            props.setProperty("SSLCipherSpec",args[6]);
        }
        // Credentials occupy indexes 7 and 8 and switch AuthEnabled on.
        if(args.length > 7) {
            props.setProperty("AuthEnabled","true");
            props.setProperty("username",args[7]);
            props.setProperty("password",args[8]);
        }
        if (args.length >= 10)
        {
            props.setProperty("MonitorBroker",args[9]);
            if ("true".equalsIgnoreCase(args[9]))
            {
                try
                {
                    // Index 10 becomes v10 as "true" or "false"; index 11 is the broker port.
                    if(args.length > 10)
                    {
                        props.setProperty("v10",String.valueOf("true".equalsIgnoreCase(args[10])));
                        if(args.length > 11)
                        {
                            props.setProperty("BrokerPort",args[11]);
                        }
                    }
                    // Broker credentials default to empty strings. BrokerAuthEnabled is "true"
                    // only when index 13 exists, that is with fourteen or more arguments.
                    props.setProperty("brokerusername", args.length > 12 ? args[12] : "");
                    props.setProperty("brokerpassword", args.length > 13 ? args[13] : "");
                    props.setProperty("BrokerAuthEnabled",args.length > 13 ? "true" : "false");
                    MQBroker broker = new MQBroker();
                    // The status calls run in their own try, so a failure there still reaches
                    // disconnect for the proxy.
                    Object bp = broker.connect(props, true);
                    StartUtil.printStr("MQSeriesDC.main ::: Broker Connected Successfully:::" + bp);
                    try
                    {
                        StartUtil.printStr("MQSeriesDC.main ::: MsgFlowStats:::" + broker.getMessageFlowStatus(bp));
                        StartUtil.printStr("MQSeriesDC.main ::: ExecGroupStats:::" + broker.getExecutionGropStatus(bp));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    broker.disconnect(bp);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Broker mode ends the process here. The queue manager checks below therefore run
                // only when MonitorBroker is absent or not "true".
                System.exit(0);
            }
        }
        // Marks the run as debug in two places: in the properties handed to the connection
        // handler, and in the instance field that silences AMLog in the stat methods.
        props.setProperty("isFromDebug","true");
        mqTest.isFromDebug = true;
        MQConnectionHandler connHandler = null;

        try
        {
            connHandler = new MQConnectionHandler(props);
            PCFMessageAgent agent = connHandler.getPCFConnection();
            output.append(mqTest.getQueueManagerStats(agent));
            // Queue stats run without system queue filtering and with the "default" timezone.
            // Channel stats leave out inactive channels and apply no system channel filter.
            // Service stats are not gathered in this mode.
            output.append(mqTest.getQueueStats(agent, false, null, null, "default"));
            output.append(mqTest.getChannelStats(agent, false, false, null, null));
            output.append(mqTest.getListenerStatus(agent));
        }
        catch(com.ibm.mq.MQException mqe)
        {

            // Prints the MQ reason code together with the text PCFConstants.lookupReasonCode gives
            // for it.
            StartUtil.printStr("Error:"+mqe.reasonCode+" Description:"+com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        }
        catch(NoClassDefFoundError ex)
        {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to be
            // reported here rather than escaping main.
            StartUtil.printStr("Kindly make sure that Websphere MQ Monitoring pre-requisites are met. \n Some MQ jars are needed to execute the program successfully.");
            ex.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(connHandler != null)
            {
                // Runs on success and on every caught failure, so the connection taken by
                // getPCFConnection is handed back before printing and exiting.
                connHandler.returnConnection();
            }
        }
        StartUtil.printStr(output.toString());
        System.exit(0);
    }

    @Override
    public Properties discover(Properties config)
    {
        // Port-level discovery is delegated to PortDataCollector, and AgentUtil converts its map
        // into Properties.
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);

     // The host and port are copied to the "Host Name" and "Listener Port" keys used elsewhere in
     // this class only when availability is "1". Otherwise the converted result is returned as it
     // is.
     if (toreturn.getProperty("availability").equals("1"))
     {
        if (config.containsKey("host"))
        {
             toreturn.setProperty("Host Name", config.getProperty("host"));
        }
        if (config.containsKey("port"))
        {
            toreturn.setProperty("Listener Port", config.getProperty("port"));
        }
     }
    return toreturn;
    }

    /**
     * Framework entry for credential checks. It only delegates, which lets getPerformanceData run
     * the same check through this override.
     */
    @Override
    public Properties CheckAuthentication(Properties props)
    {
        return checkAuth(props);
    }

    /**
     * Tries a PCF connection with the given properties, then an optional broker connect, then the
     * discovery filter setup, and stops at the first exception. It returns Properties with
     * "authentication" set to "passed" or "failed" and "error" holding the message to show; on
     * success that message is "Authentication Passed". The connection is closed in finally
     * whatever the outcome.
     */
    public Properties checkAuth(Properties props)
    {
        // The defaults describe a failure, so any path that never reaches the success lines
        // reports "failed".
        String availmess = "Authentication Failed";
        String authentication = "failed";
        Properties authresult = new Properties();
        MQConnectionHandler connHandler = null;
        // Read up front because the broker exception handlers use it. With a valid resource id,
        // broker trouble does not fail the check.
        String resourceId = props.getProperty("resourceid");

        try
        {
            connHandler = new MQConnectionHandler(props);
            connHandler.getPCFConnection();
            availmess = "Authentication Passed";
            // Set as soon as the queue manager connection succeeds, and later steps can only
            // switch it back to failed. An exception thrown after this point leaves it "passed"
            // unless its handler overwrites it.
            authentication = "passed";

            // The broker is connected and at once disconnected, only to prove it can be reached.
            // Any of the broker exceptions caught below can arise here.
            if(props.getProperty("MonitorBroker","false").equalsIgnoreCase("true"))
            {
                MQBroker broker =new MQBroker();
                Object bp = broker.connect(props, false);
                broker.disconnect(bp);
            }

            // These fields stay on the instance for the stat methods that run later in
            // getPerformanceData. Because this block follows the broker check, a broker exception
            // skips it, and the fields keep their previous values.
            isDiscoveryFilterEnabled = Boolean.parseBoolean(props.getProperty("filterEnabled"));
            if (isDiscoveryFilterEnabled)
            {
                String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
                // A usable regex builds the filter and then validates it. An unusable one fails
                // the check with the empty-regex message, and discoveryFilter keeps its previous
                // value.
                if(SecurityUtil.isValid(discoveryFilterRegex))
                {
                    discoveryFilter = new DiscoveryFilters(discoveryFilterRegex,MQConstants.DISCOVERY_ATTRIBUTES);
                    Properties prop = discoveryFilter.isValidRegexPattern();
                    String status = prop.getProperty("Status");
                    if("failed".equalsIgnoreCase(status))
                    {
                        String errorMsg = prop.getProperty("ErrorMessage");
                        // Besides the local result, the failure is also written into the caller's
                        // props under authentication, availability and error.
                        props.put("authentication","failed");
                        props.put("availability","0");
                        props.put("error",errorMsg);
                        authentication = "failed";
                        availmess = FormatUtil.getString("am.webclient.discovery.filter.invalid.regex.pattern");
                    }
                }
                else
                {
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.webclient.discovery.filter.empty.regex");
                }
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            // PCF errors fail the check but keep the generic "Authentication Failed" message. The
            // responses carried in exceptionSource are only logged.
            authentication = "failed";
            AMLog.debug("MQSeries DataCollector ::  CheckAuthentication :: Failed Error in response: ");
            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for(int i=0;i<responses.length;i++)
            {
                    AMLog.debug(responses[i]);
            }
        }
        catch(com.ibm.mq.MQException mqe)
        {
            // Completion code 2 fails the check and picks a message by reason code. 2059 and 2058
            // give the unavailable text, with an SSL variant when SSLEnabled is "true". 2009,
            // 2033, 2397 and 2400 each have their own key. Any other code is appended with its
            // looked-up description.
            if (mqe.completionCode == 2)
            {
                authentication = "failed";

                if(mqe.reasonCode == 2059 || mqe.reasonCode == 2058)
                {
                    availmess = FormatUtil.getString("am.mqseries.manager.qmanager.unavailable.text",new String[]{props.getProperty("Host Name"), props.getProperty("Listener Port")});
                    if ("true".equals(props.getProperty("SSLEnabled","false"))) {
                        availmess = FormatUtil.getString("am.mqseries.manager.qmanager.unavailable.ssl.text",new String[]{props.getProperty("Host Name"), props.getProperty("Listener Port")});
                    }
                }
                else if (mqe.reasonCode == 2009)
                {
                    availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                }
                else if(mqe.reasonCode == 2033)
                {
                    availmess = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text",new String[]{""+mqe.reasonCode,com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)});
                }
                else if(mqe.reasonCode == 2397)
                {
                    availmess = FormatUtil.getString("am.mqseries.ssl.error.text",new String[]{""+mqe.reasonCode,com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)});
                }
                else if(mqe.reasonCode == 2400)
                {
                    availmess = FormatUtil.getString("am.mqseries.qmanager.unsupported.ciphersuite.error");
                }
                else
                {
                    availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text")+ FormatUtil.getString("am.mqseries.errormsg.reasoncode")+mqe.reasonCode+"("+com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)+")";
                }
            }
            else if (mqe.completionCode == 1)
            {
                // Completion code 1 is only logged, so authentication keeps the value it had when
                // the exception was thrown. That is "failed" if getPCFConnection threw and
                // "passed" if a later step did.
                AMLog.debug("MQSeries DataCollector ::  CheckAuthentication :: Warning: mqManager" +props.getProperty("Queue Manager")+ " has errors... ReasonCode" +mqe.reasonCode+"("+com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)+")."  );
            }
            AMLog.debug("MQSeries DataCollector ::  CheckAuthentication ::  Reason code :"+mqe.reasonCode+" Description :"+com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)  );
            mqe.printStackTrace();
        }
        catch(NoClassDefFoundError ex)
        {
            // Caught separately because an Error is not reached by the final catch of Exception;
            // the class-missing message is shown instead.
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        }
        catch(CMPClassNotFoundException ex) //No I18N
        {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
        }
        catch(BrokerNotRespondingException ex) //No I18N
        {
            // Without a valid resource id, a broker that does not respond fails the check. With
            // one, authentication stays "passed" and only the stack trace is printed.
            if (!SecurityUtil.isValid(resourceId))
            {
                authentication = "failed";
                availmess = FormatUtil.getString("am.mqbroker.not.responding");
            }
            ex.printStackTrace();
        }
        catch(BrokerDownException ex) //No I18N
        {
            // Same rule as the handler above, using the broker-down message.
            if (!SecurityUtil.isValid(resourceId))
            {
                authentication = "failed";
                availmess = FormatUtil.getString("am.mqbroker.down");
            }
            ex.printStackTrace();
        }
        catch(CMPException ex) //No I18N
        {
            authentication = "failed";
            // The exception message is used as the resource key passed to FormatUtil.
            availmess = FormatUtil.getString(ex.getMessage());
            ex.printStackTrace();
        }
        catch(java.io.FileNotFoundException ex)
        {
            authentication = "failed";
            // A missing file is reported as a missing SSL store, with the help link filled into
            // the message.
            availmess = FormatUtil.getString("am.mqseries.ssl.store.notexists.text",new String[]{DBUtil.getHelpLink()});
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        }
        finally
        {
            // The handler stays null when its constructor threw. The close runs on every outcome
            // of the try.
            if(SecurityUtil.isValid(connHandler))
            {
                connHandler.closeConnection();
            }
        }
        // Only these two keys are returned. The message is stored under "error" even on success.
        authresult.setProperty("authentication",authentication);
        authresult.setProperty("error",availmess);
        AMLog.debug("MQSeries DataCollector ::  CheckAuthentication ::  output : "+authresult);
        return authresult;
    }

    @Override
    public String callMain(Properties props)
    {
        // Framework entry for data collection; it delegates to getData.
        return getData(props);
    }

    /**
     * Runs one collection pass and returns all lines as one string. System object filters are
     * parsed only when FilterSysObject is "true". Otherwise an empty Properties is passed, which
     * turns every filter flag in getPerformanceData off. The pass starts with firstTime true, so a
     * connection error can trigger one retry.
     */
    public String getData(Properties props)
    {
        AMLog.info("MQSeries DataCollector :: callMain :: DC starts for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
        long starttime = System.currentTimeMillis();
        StringBuffer output = new StringBuffer();
        boolean isSysObjectFilterEnabled = Boolean.parseBoolean(props.getProperty("FilterSysObject","false"));
        Properties queueProps = new Properties();
        if(isSysObjectFilterEnabled)
        {
            queueProps = getQueueProps(props);
        }

        AMLog.info("MQSeries DataCollector :: queueProps : output for resourceid "+props.getProperty("resourceid") + " is : " + queueProps);

        getPerformanceData(props,queueProps, output, true);
        long endtime = System.currentTimeMillis();
        // The duration is whole seconds from integer division, so a pass that takes under one
        // second logs 0.
        AMLog.debug("MQSeries DataCollector :: DC ends for resourceid " + props.getProperty("resourceid") +", Host Name : "+props.getProperty("Host Name")+", Listnener Port "+props.getProperty("Listener Port") +", Queue Manager : "+props.getProperty("Queue Manager")+ ", Server Connection Channel : "+props.getProperty("Server Connection Channel")  +",  CCSID : "+props.getProperty("CCSID") +" after "+ (endtime-starttime)/1000 +" seconds");
        AMLog.info("MQSeries DataCollector :: callMain ::  output for resourceid " + props.getProperty("resourceid") +" is : "+output);
        return output.toString();
    }

    /**
     * Parses SysObjects, a ';'-separated list of NAME:values entries, into filter settings. For
     * example, "INCLUDE_INACTIVE_CHANNELS:true;EXCLUDE_SYSTEM_QUEUES:SYSTEM.A,SYSTEM.B" gives
     * includeInctiveChannel "true", isSysQueueFilterEnabled "true", sysQueuesCondition "exclude"
     * and sysQueues [SYSTEM.A, SYSTEM.B].
     */
    public Properties getQueueProps(Properties props)
    {

        Properties toreturn = new Properties();
        try
        {
            // A null SysObjects gives an empty array. An empty string yields one empty entry whose
            // name matches no branch. Both leave the result empty.
            String[] sysObjects = (props.getProperty("SysObjects") != null) ? props.getProperty("SysObjects").trim().split(";") : new String[0] ;
            for (String sysObject: sysObjects)
            {
                String[] temp = sysObject.trim().split(":");
                String currFilter = temp[0].trim();
                // The exact INCLUDE_INACTIVE_CHANNELS name is tested before the "_CHANNELS"
                // substring rule, which it would otherwise also match.
                if(currFilter.equals("INCLUDE_INACTIVE_CHANNELS"))
                {
                    // Any value other than "true", ignoring case, stores "false".
                    toreturn.put("includeInctiveChannel",(temp[1].trim().equalsIgnoreCase("true")) ? "true" : "false");
                }
                else if(currFilter.contains("_QUEUES"))
                {
                    toreturn.put("isSysQueueFilterEnabled","true");
                    // Any name not starting with "INCLUDE_" counts as exclude. When several queue
                    // entries appear, the later one overwrites the earlier.
                    toreturn.put("sysQueuesCondition",(currFilter.startsWith("INCLUDE_") ? "include" : "exclude"));
                    // The list is stored as an object rather than a string, so it can be read back
                    // only with get, as getPerformanceData does. Properties.getProperty returns
                    // null for a non-string value.
                    toreturn.put("sysQueues",Arrays.asList(temp[1].trim().split(",")));
                }
                else if(currFilter.contains("_CHANNELS"))
                {
                    toreturn.put("isSysChannelFilterEnabled","true");
                    toreturn.put("sysChannelsCondition", (currFilter.startsWith("INCLUDE_") ? "include" : "exclude"));
                    toreturn.put("sysChannels",Arrays.asList(temp[1].trim().split(",")));
                }
            }
        }
        catch(Exception e)
        {
            // An entry without ':' makes temp[1] throw. This catch ends the loop, so entries after
            // it are dropped while those already parsed are kept.
            e.printStackTrace();
            AMLog.debug("MQSeries DataCollector :: callMain :: Error occurred while parsing system objects : " + e.getMessage());
        }
        return toreturn;

    }

    /**
     * Appends one collection pass to output. It first repeats the authentication check, then opens
     * a PCF agent, sets its wait interval, and appends queue manager stats plus each component
     * table enabled in DCComponents. It may then add a broker child resource, and it ends with the
     * script_availability and script_message lines. firstTime allows a single recursive retry on a
     * PCF error or on completion code 2.
     */
    public void getPerformanceData(Properties props,Properties queueProps,StringBuffer output, boolean firstTime)
    {
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        // Each filter value falls back to false or null when queueProps is null or lacks the key.
        // getQueueProps writes these keys under the same names.
        boolean isSysQueueFilterEnabled = (queueProps != null) && queueProps.containsKey("isSysQueueFilterEnabled") && ((String)queueProps.get("isSysQueueFilterEnabled")).equals("true");
        boolean isSysChannelFilterEnabled = (queueProps != null) && queueProps.containsKey("isSysChannelFilterEnabled") && ((String)queueProps.get("isSysChannelFilterEnabled")).equals("true");
        boolean includeInctiveChannel = (queueProps != null) && queueProps.containsKey("includeInctiveChannel") && ((String)queueProps.get("includeInctiveChannel")).equals("true");
        String sysQueuesCondition = ((queueProps != null) && queueProps.containsKey("sysQueuesCondition")) ? (String)queueProps.get("sysQueuesCondition") : null;
        String sysChannelsCondition = ((queueProps != null) && queueProps.containsKey("sysChannelsCondition")) ? (String)queueProps.get("sysChannelsCondition") : null;
        List<String> sysQueues = (queueProps != null) && queueProps.containsKey("sysQueues") ? (List<String>)queueProps.get("sysQueues") : null;
        List<String> sysChannels = (queueProps != null) && queueProps.containsKey("sysChannels") ? (List<String>)queueProps.get("sysChannels") : null;

        MQConnectionHandler connHandler = null;
        Object brokerProxy = null;
        MQBroker mqbroker = null;
        try {
            // DCComponents is an object value holding Boolean flags. When it is absent, only queue
            // manager stats are gathered.
            Properties dcComponents = (Properties) props.get("DCComponents");

            // Running the check here also sets isDiscoveryFilterEnabled and discoveryFilter, which
            // the stat methods below read, so it must come before them.
            Properties authProps = CheckAuthentication(props);

            String availmess = authProps.getProperty("error");
            // On a failed check the script keys are written with availability "1" (down) and the
            // method returns at once, so no PCF connection is opened and the finally block
            // has nothing to release.
            if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                avaialability = "1";
                output.append("script_availability").append("=").append(avaialability).append("\n");
                output.append("script_message").append("=").append(availmess).append("\n");
                output.append("script_code").append("=").append("error").append("\n");
                output.append("custom_dc_error_message").append("=").append(availmess).append("\n");
                output.append("custom_dc_error_code").append("=").append("error").append("\n");
                output.append("script_health").append("=").append(1).append("\n");
                output.append("script_health_message").append("=").append(availmess).append("\n");
                return;
            }
            // A new handler is built after checkAuth closed its own. This one is handed back with
            // returnConnection in finally.
            connHandler = new MQConnectionHandler(props);
            PCFMessageAgent agent = connHandler.getPCFConnection();
            // Queue manager stats are appended before the wait interval below is set, so their
            // requests run with the agent's existing interval.
            output.append(getQueueManagerStats(agent));

            // The wait interval defaults to 15, and a configured value is used unless the poll
            // interval in seconds is below it. With pollintervalinmin 5 (300 s), a configured 60
            // is kept, while a configured 600 falls back to 15. If pollintervalinmin is missing or
            // not a number, parsing throws before the configuration is read, and 15 stays.
            int timeout = 15;
            try {
                long pollingIntervalInSec = Long.parseLong(props.getProperty("pollintervalinmin")) * 60;
                if(DBUtil.hasServerConfigValue("am.ibm.mq.timeout.value")) {
                    timeout = Integer.parseInt(DBUtil.getServerConfigValue("am.ibm.mq.timeout.value"));
                    if(pollingIntervalInSec < timeout) {
                        timeout = 15;
                    }
                }

                AMLog.debug("MQSeriesDataCollector :: getPerformanceData() :: Wait interval for PCFMessageAgent is set as "+timeout);
            } catch (Exception exception) {
                exception.printStackTrace();
                AMLog.debug("MQSeriesDataCollector :: getPerformanceData() :: Exception while setting wait interval for PCFMessageAgent :: Error message - "+exception.getMessage());
            }
            // The interval is applied even when the block above failed, and in that case the agent
            // gets 15.
            agent.setWaitInterval(timeout);

            // Component tables are appended in a fixed order: queues, channels, listeners,
            // services. The timezone defaults to "default" and is passed to the queue method for
            // its time-since values.
            if (dcComponents != null && (Boolean) dcComponents.get("QueueStats")) {
                String timezone = props.getProperty("timezone", "default");
                output.append(getQueueStats(agent, isSysQueueFilterEnabled, sysQueuesCondition, sysQueues, timezone));
            }

            if (dcComponents != null && (Boolean) dcComponents.get("ChannelStats")) {
                // includeInctiveChannel comes from the INCLUDE_INACTIVE_CHANNELS entry parsed by
                // getQueueProps.
                output.append(getChannelStats(agent, includeInctiveChannel, isSysChannelFilterEnabled, sysChannelsCondition, sysChannels));
            }

            if (dcComponents != null && (Boolean) dcComponents.get("ListenerStats")) {
                output.append(getListenerStatus(agent));
            }

            if (dcComponents != null && (Boolean) dcComponents.get("ServiceStats")) {
                output.append(getServiceStats(agent));
            }

            // The broker proxy is kept in brokerProxy so that finally can disconnect it. Its name
            // is read by reflection, with jOOR calling getName. For a broker named BRK1 and
            // resourceid 100, the block lists BRK1_100|BRK1. A null or empty name writes no block.
            if(props.getProperty("MonitorBroker","false").equalsIgnoreCase("true")) {
                mqbroker = new MQBroker();
                brokerProxy = mqbroker.connect(props, true);
                String brokerName = (String)Reflect.on(brokerProxy).call("getName").get();
                if(brokerName != null && !brokerName.equals("")) {
                    output.append("<--childresource WebsphereMB starts-->\n");
                    output.append("Resource Name|Display Name\n");
                    output.append(brokerName + "_" + props.getProperty("resourceid")).append("|").append(brokerName);
                    output.append("\n<--childresource WebsphereMB ends-->\n");
                }
            }
            // Reached only when nothing above threw. The trailing output lines write these values.
            avaialability = "0";
            availmessage = "am.datacollection.success";
        } catch (com.ibm.mq.pcf.PCFException pcfe) {
            // The stat methods catch their own PCF and MQ exceptions. The handlers here therefore
            // see only those raised outside them, for instance by the handler, getPCFConnection or
            // the broker connect.
            AMLog.debug("MQSeries DataCollector :: Resourceid : " + props.getProperty("resourceid") + " callMain :: Error in response: ");
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
            // A PCF error gets one retry with firstTime false on a freshly closed connection; the
            // retry writes its own result, so this pass then returns.
            if (firstTime) {
                if(connHandler != null)
                {
                    connHandler.closeConnection();
                }
                // Anything the failed pass already appended stays in output, ahead of the retry's
                // lines. On the retry pass itself, a PCF error falls through to the trailing lines
                // with the fields as they stand.
                getPerformanceData(props, queueProps, output, false);
                return;
            }
        } catch (com.ibm.mq.MQException mqe) {
            if (mqe.completionCode == 2) {

                // A completion code of 2 also triggers the single retry; the retry writes its own
                // result, so this pass then returns without running the reason code handling
                // below.
                if (firstTime) {
                    if(connHandler != null)
                    {
                        connHandler.closeConnection();
                    }
                    getPerformanceData(props, queueProps, output, false);
                    return;
                }
                // On the retry pass, completion code 2 marks the monitor unavailable and sets the
                // message by reason code. For 2009 the firstTime flag is also logged.
                avaialability = "1";
                if (mqe.reasonCode == 2059 || mqe.reasonCode == 2058) {
                    availmessage = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[]{props.getProperty("Host Name"), props.getProperty("Listener Port")});
                } else if (mqe.reasonCode == 2009) {
                    AMLog.debug("MQSeries DataCollector :: Resourceid : " + props.getProperty("resourceid") + " caught in Connection_Broken Exception : firstTime " + firstTime);
                    availmessage = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                } else if (mqe.reasonCode == 2033) {
                    // 2033 sets availability to "0" and instead appends
                    // CommandServerStatus=Stopped and reports the custom error. availmessage is
                    // left as it was.
                    avaialability = "0";
                    String msg = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text", new String[]{"" + mqe.reasonCode, com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)});
                    output.append("CommandServerStatus").append("=").append("Stopped").append("\n");
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString(msg);
                } else if (mqe.reasonCode == 2397) {
                    availmessage = FormatUtil.getString("am.mqseries.ssl.error.text", new String[]{"" + mqe.reasonCode, com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode)});
                } else {
                    availmessage = FormatUtil.getString("am.mqseries.manager.monitordown.text") + FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "(" + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
                }
            } else if (mqe.completionCode == 1) {
                // Completion code 1 leaves availability and message unchanged. Only reason codes
                // 2115 and 2119 add a custom CCSID error; other codes are just logged.
                if(mqe.reasonCode == 2115)
                {
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString("am.mqseries.invalid.ccsid.text");
                }
                else if(mqe.reasonCode == 2119)
                {
                    custom_dc_error_code = "error";
                    custom_dc_error_message = FormatUtil.getString("am.mqseries.ccsid.required");
                }
                AMLog.debug("MQSeries DataCollector ::  callMain :: Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode" + mqe.reasonCode + "(" + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
            }
            AMLog.debug("MQSeries DataCollector ::  callMain :: Reason code :" + mqe.reasonCode + " Description :" + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        }catch (NoClassDefFoundError ex) {
            // Missing MQ classes and missing broker classes both report the same class-missing
            // message through the custom error lines.
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        } catch(CMPClassNotFoundException ex) //No I18N
        {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
            ex.printStackTrace();
        }
        catch (BrokerNotRespondingException e)
        {
            // A broker that does not respond is only printed. The success assignments are skipped,
            // so the pass reports the availability and message the fields already held, and no
            // custom error.
            e.printStackTrace();
        }
        catch (BrokerDownException e)
        {
            custom_dc_error_code = "error";
            // The literal "Broker Down" is passed to FormatUtil.getString as its key.
            custom_dc_error_message = FormatUtil.getString("Broker Down");
            e.printStackTrace();
        }
        catch (java.io.FileNotFoundException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text", new String[]{DBUtil.getHelpLink()});
            ex.printStackTrace();
        } catch (Exception ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        } finally {
            // finally runs on every path, including the early return after a failed check, where
            // both references are still null. In the retry paths the handler was closed before the
            // recursive call and is then also passed to returnConnection here.
            if(mqbroker != null)
            {
                mqbroker.disconnect(brokerProxy);
            }
            if(connHandler != null)
            {
                connHandler.returnConnection();
            }
        }
        // These two lines are written on every path except the early failure return and the first
        // pass of a retry. The custom error pair follows only when a handler set the code to
        // "error".
        output.append("script_availability").append("=").append(avaialability).append("\n");
        output.append("script_message").append("=").append(availmessage).append("\n");
        if (custom_dc_error_code.equals("error")) {
            output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
            output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
        }

    }

    /**
     * Sends three requests on the agent: command 2 with a selector list, a second command 2 for
     * the single attribute written as Version, and command 161 for status values. Each response to
     * the first adds nine key=value lines read through MQUtil by attribute id, and Platform is
     * mapped from its number by MQUtil.getPlatform. Unlike the other stat methods, an error here
     * returns the text built before the failure instead of an empty string.
     */
    public String getQueueManagerStats(PCFMessageAgent agent)
    {
        StringBuffer qmanagerstats = new StringBuffer();
        try
        {
            //Get the stats of the queue manager
            PCFMessage request = new PCFMessage(2);
            // The int list names the attributes requested, and the reads below use the same ids.
            request.addParameter(1001, new int[]
            {
                2015,
                2003,
                2006,
                2025,
                13,
                11,
                33,
                25,
                32
            });

            PCFMessage[] responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getQueueManagerStats (1) :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
            qmanagerstats.append("QueueManager").append("=").append(MQUtil.getStringParameterValue(message, 2015)).append("\n");
            qmanagerstats.append("CommandInputQueue").append("=").append(MQUtil.getStringParameterValue(message, 2003)).append("\n");
            qmanagerstats.append("DeadLetterQueue").append("=").append(MQUtil.getStringParameterValue(message, 2006)).append("\n");
            qmanagerstats.append("TransmissionQueue").append("=").append(MQUtil.getStringParameterValue(message, 2025)).append("\n");
            qmanagerstats.append("MaxMessageLength").append("=").append(MQUtil.getIntParameterValue(message, 13)).append("\n");
            qmanagerstats.append("MaxNumberOfHandles").append("=").append(MQUtil.getIntParameterValue(message, 11)).append("\n");
            qmanagerstats.append("MaxUncommittedMsg").append("=").append(MQUtil.getIntParameterValue(message, 33)).append("\n");
            qmanagerstats.append("MaxTriggerInterval").append("=").append(MQUtil.getIntParameterValue(message, 25)).append("\n");
            qmanagerstats.append("Platform").append("=").append(MQUtil.getPlatform(MQUtil.getIntParameterValue(message, 32))).append("\n");
            }
            // The version request has its own try. A failure there writes Version=- and the status
            // request still runs.
            try
            {
                request = new PCFMessage(2);
                request.addParameter(1001, new int[] {2120});
                responses = agent.send(request);
                for (PCFMessage message : responses)
                {
                    qmanagerstats.append("Version").append("=").append(MQUtil.getStringParameterValue(message, 2120)).append("\n");
                }
            }
            catch (Exception e)
            {
                qmanagerstats.append("Version").append("=").append("-").append("\n");
            }

            //Get the stats of the queue manager status
            request = new PCFMessage(161);
            request.addParameter(1229, new int[]
            {
                1233,
                1232,
                1230
            });

            responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getQueueManagerStats (2) :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                // CommandServerStatus and ChannelInitiatorStatus are mapped to text by
                // MQUtil.getServiceStatus. ActiveConnections is written as the raw count.
                qmanagerstats.append("ActiveConnections").append("=").append(MQUtil.getIntParameterValue(message, 1230)).append("\n");
                qmanagerstats.append("CommandServerStatus").append("=").append(MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1233))).append("\n");
                qmanagerstats.append("ChannelInitiatorStatus").append("=").append(MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1232))).append("\n");
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            // isFromDebug only controls logging here; the exception is swallowed either way.
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueManagerStats :: Error in response: " + pcfe);
            }

            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i=0; i<responses.length; i++)
            {
                if(!isFromDebug)
                {
                    AMLog.debug(responses[i]);
                }
            }
        }
        catch(com.ibm.mq.MQException mqe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueManagerStats ::  Reason code : " + mqe.reasonCode + " Description : " + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            }
        }
        catch(Exception ex)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueManagerStats ::  Exception Occured : message : " + ex.getMessage());
            }
        }

        return qmanagerstats.toString();
    }

    /**
     * Builds the Queue Monitoring table in two passes keyed by trimmed queue name. Command 13
     * fills the base rows, then command 41 adds status columns to rows already present. Admin
     * event queue depths are appended after the table as separate key lines. Any exception outside
     * the per-message try returns an empty string, dropping the whole table and the event counts.
     */
    public String getQueueStats(PCFMessageAgent agent, boolean isSysQueueFilterEnabled, String sysQueuesCondition, List<String> sysQueues, String timezone)
    {
        StringBuffer queuetable = new StringBuffer();
        StringBuffer eventQueueCounts = new StringBuffer();
        Map<String, LinkedHashMap<String, Object>> queueStatusMap = new HashMap<String, LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> queueStatus = null;

        try
        {
            //Get the stats of the local queues from queue manager
            PCFMessage request = new PCFMessage(13);
            // The "*" name asks for every queue.
            request.addParameter(2016, "*");
            request.addParameter(20, 1);
            request.addParameter(1002, new int[]
            {
                2016,
                3,
                17,
                18,
                15,
                7,
                9,
                10,
                23,
                24,
                22
            });

            PCFMessage[] responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getQueueStats :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                // Only responses whose attribute 7 equals 1 become rows. Others are skipped
                // entirely, including event counting.
                if(MQUtil.getIntParameterValue(message, 7) == 1)
                {
                    String queueName = MQUtil.getStringParameterValue(message, 2016).trim();
                    int depth = MQUtil.getIntParameterValue(message, 3);

                    // Event counting happens before both the system filter and the discovery
                    // filter, so an excluded event queue still reports its depth. The first name
                    // of the pair gets the current depth, and the second is always written as 0.
                    if(MQUtil.isEventQueue(queueName))
                    {
                        String[] attr = getEventAttributeName(queueName).split(":");
                        eventQueueCounts.append(attr[0]).append("=").append(depth).append("\n");
                        eventQueueCounts.append(attr[1]).append("=").append("0").append("\n");
                    }
                    // Only names starting with SYSTEM are subject to this filter. When the list's
                    // first element is "*", the queue is skipped only for exclude, so include
                    // keeps every SYSTEM queue. Otherwise exclude skips names the list matches and
                    // include skips names it does not. For example, with include and
                    // [SYSTEM.ADMIN.*], SYSTEM.DEAD.LETTER is dropped whenever
                    // MQUtil.isPatternMatch reports no match.
                    if(isSysQueueFilterEnabled && queueName.startsWith("SYSTEM"))
                    {
                        boolean isWildCard = (sysQueues.size() > 0) ? sysQueues.get(0).equals("*") : false;
                        if(!isWildCard ? ((sysQueuesCondition.equals("exclude") && MQUtil.isPatternMatch(sysQueues,queueName) ||
                                (sysQueuesCondition.equals("include") && !MQUtil.isPatternMatch(sysQueues,queueName)))) : (isWildCard && sysQueuesCondition.equals("exclude"))  )
                        {
                            continue;
                        }

                    }

                    int maxdepth = MQUtil.getIntParameterValue(message, 15);

                    // Integer division truncates: a depth of 250 out of 1000 gives 25, and 1 out
                    // of 3 gives 33. A max depth of 0 yields 0 instead of a division error.
                    int percentQueueOcccupied = maxdepth != 0 ? (depth * 100) / maxdepth : 0;

                    HashMap<String, String> attributeValues = new HashMap<String, String>();
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.QUEUE_NAME.toString(), queueName);
                    // Matching uses only the queue name. When the discovery filter is off, this
                    // check always passes.
                    boolean filterflag = doesDiscoveryFilterPatternMatches(attributeValues, "QUEUE");
                    if (!filterflag)
                    {
                        AMLog.info("Discovery Filter Pattern does not match with the queue name : " + queueName);
                        continue;
                    }

                    // The LinkedHashMap keeps each row's columns in insertion order.
                    // queueStatusMap is a HashMap, so the order of rows in the output is not
                    // fixed.
                    queueStatus = new LinkedHashMap<String, Object>();
                    queueStatus.put("Queue Name", queueName);
                    queueStatus.put("Current Depth", depth);
                    queueStatus.put("% of Queue Occupied", percentQueueOcccupied);
                    queueStatus.put("% of Queue Free", 0);
                    queueStatus.put("Open Input Count", MQUtil.getIntParameterValue(message, 17));
                    queueStatus.put("Open Output Count", MQUtil.getIntParameterValue(message, 18));

                    queueStatus.put("TriggerControl", MQUtil.getIntParameterValue(message, 24) == 1 ? "On" : "Off");

                    // Keyed by trimmed name so the status pass can find the row; a repeated name
                    // replaces the earlier row.
                    queueStatusMap.put(queueName, queueStatus);
                }
            }

            //Get the stats of the queues from queue status
            request = new PCFMessage(41);
            request.addParameter(2016, "*");
            request.addParameter(1026, new int[]
            {
                1027,
                1227,
                3128,
                3129,
                3130,
                3131,
                1226
            });

            responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getQueueStats :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                // A per-message try lets one bad status response be logged and skipped without
                // losing the rows gathered so far.
                try {
                    String queueName = MQUtil.getStringParameterValue(message, 2016).trim();
                    queueStatus = queueStatusMap.get(queueName);
                    // Status for queues not already in the map, such as filtered or skipped ones,
                    // is ignored, so the filters above also govern this pass.
                    if(queueStatus != null) {
                        int[] latency = MQUtil.getIntListParameterValue(message,1226);
                        int oldestMsgAge = MQUtil.getIntParameterValue(message, 1227);
                        // UncommittedMsg is YES for any count above zero.
                        queueStatus.put("UncommittedMsg", MQUtil.getIntParameterValue(message, 1027) > 0 ? "YES" : "NO");


                        // Negative ages are clamped to 0.
                        queueStatus.put("OldestMessageAge", oldestMsgAge > 0 ? oldestMsgAge : 0);

                        // Only the second element of the list is used, divided by 1,000,000 with
                        // integer truncation. An empty list gives 0.
                        queueStatus.put("latency",latency.length > 0 ? latency[1]/1000000 : 0);

                        String lastGetTime = MQUtil.getTimeSinceLastGet(message);
                        String lastPutTime = MQUtil.getTimeSinceLastPut(message);
                        queueStatus.put("LastGetTime", lastGetTime);
                        queueStatus.put("LastPutTime", lastPutTime);
                        // The minute differences are computed from the time strings just read,
                        // using the caller's timezone.
                        queueStatus.put("LastGetSince",MQUtil.getTimeDiffInMinutes(lastGetTime, timezone));
                        queueStatus.put("LastPutSince",MQUtil.getTimeDiffInMinutes(lastPutTime, timezone));
                    }
                }
                catch(Exception exception) {
                    AMLog.debug("MQSeriesDataCollector :: getQueueStats() :: Exception while building data for IBM MQ Queues :: Error message - "+exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            pcfe.printStackTrace();
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueStats :: Error in response: " + pcfe);
            }

            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;

            for (int i=0; i<responses.length; i++)
            {
                if(!isFromDebug)
                {
                    AMLog.debug(responses[i]);
                }
            }
            return "";
        }
        catch(com.ibm.mq.MQException mqe)
        {
            mqe.printStackTrace();
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueStats ::  Reason code : " + mqe.reasonCode + " Description : " + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            }
            return "";
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getQueueStats ::  Exception Occured : message : " + ex.getMessage());
            }

            return "";
        }

        // Event counts are written after the closing table marker, as plain key lines.
        queuetable.append("<--table Queue Monitoring starts-->\n");
        queuetable.append(MQUtil.getRows(queueStatusMap));
        queuetable.append("<--table Queue Monitoring ends-->\n");
        queuetable.append(eventQueueCounts.toString());

        return queuetable.toString();
    }

    //Maps an admin event queue to its "total:current" attribute names
    private String getEventAttributeName(String queueName){
        // An unknown name gives an empty string. getQueueStats splits the result on ':' and writes
        // the first name with the depth and the second with 0.
        String attName = "";
        if(queueName.equals("SYSTEM.ADMIN.QMGR.EVENT")){
            attName = "TotalQmgrEvent:CurrentQmgrEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.CHANNEL.EVENT")){
            attName = "TotalChannelEvent:CurrentChannelEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.PERFM.EVENT")){
            attName = "TotalPerfmEvent:CurrentPerfmEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.CONFIG.EVENT")){
            attName = "TotalConfigEvent:CurrentConfigEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.COMMAND.EVENT")){
            attName = "TotalCommandEvent:CurrentCommandEvent";
        }
        else if(queueName.equals("SYSTEM.ADMIN.LOGGER.EVENT")){
            attName = "TotalLoggerEvent:CurrentLoggerEvent";
        }
        return attName;
    }

    /**
     * Builds the Channel Monitoring table from command 42 status responses. When includeInactives
     * is true, it then adds placeholder rows from command 25 for channels that had no status row.
     * Rows are keyed by trimmed channel name, so a later response with the same name replaces an
     * earlier one. Errors outside the per-message tries return an empty string.
     */
    public String getChannelStats(PCFMessageAgent agent, boolean includeInactives,boolean isSysChannelFilterEnabled,String sysChannelsCondition, List<String> sysChannels)
    {
        StringBuffer channeltable = new StringBuffer();
        Map<String, LinkedHashMap<String, Object>> channelStatusMap = new HashMap<String, LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> channelStatus = null;
        HashMap<String,String> channelavailinfo = null;
        try
        {
            PCFMessage[] responses;
            PCFMessage request = new PCFMessage(42);
            request.addParameter(3501, "*");
            int[] attrs = {3501, 1535, 1536, 1539, 1538, 1527, 1611, 1612};
            request.addParameter(1524, attrs);
            responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getchannelStats :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                try {
                    String channelName = MQUtil.getStringParameterValue(message, 3501).trim();
                    // Same system filter rule as in getQueueStats, applied to channel names
                    // starting with SYSTEM.
                    if (isSysChannelFilterEnabled && channelName.startsWith("SYSTEM")) {
                        boolean isWildCard = (sysChannels.size() > 0) ? sysChannels.get(0).equals("*") : false;
                        if (!isWildCard ? ((sysChannelsCondition.equals("exclude") && MQUtil.isPatternMatch(sysChannels, channelName)) ||
                                (sysChannelsCondition.equals("include") && !MQUtil.isPatternMatch(sysChannels, channelName))) : (isWildCard && sysChannelsCondition.equals("exclude"))) {
                            continue;
                        }
                    }
                    String channelType = MQUtil.getChannelType(MQUtil.getIntParameterValue(message, 1511));
                    // The status is mapped here first because the discovery filter matches on
                    // name, type and status together.
                    String channelState = MQUtil.getChannelStatus(MQUtil.getIntParameterValue(message, 1527)).get("status");
                    HashMap<String, String> attributeValues = new HashMap<String, String>();
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.CHANNEL_NAME.toString(), channelName);
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.CHANNEL_TYPE.toString(), channelType);
                    attributeValues.put(MQConstants.MQSeriesDiscoveryParams.CHANNEL_STATUS.toString(), channelState);

                    boolean filterflag = doesDiscoveryFilterPatternMatches(attributeValues, "CHANNEL");
                    if (!filterflag)
                    {
                        AMLog.info("Discovery Filter Pattern does not match with channel Name : " + channelName + "Channel Type : " + channelType + "Channel State : " + channelState);
                        continue;
                    }
                    int[] compressionRate = MQUtil.getIntListParameterValue(message, 1611);
                    int[] compressionTime = MQUtil.getIntListParameterValue(message, 1612);

                    channelStatus = new LinkedHashMap<String, Object>();
                    channelStatus.put("Channel Name", channelName);
                    channelStatus.put("ChannelType", channelType);
                    // channelStatus is a new map, so each get here returns null, and
                    // getComputedValue receives null as its first argument.
                    channelStatus.put("Bytes Sent", MQUtil.getComputedValue(channelStatus.get("Bytes Sent"), MQUtil.getIntParameterValue(message, 1535)));
                    channelStatus.put("Bytes Received", MQUtil.getComputedValue(channelStatus.get("Bytes Received"), MQUtil.getIntParameterValue(message, 1536)));
                    channelStatus.put("Buffers Sent", MQUtil.getComputedValue(channelStatus.get("Buffers Sent"), MQUtil.getIntParameterValue(message, 1538)));
                    channelStatus.put("Buffers Received", MQUtil.getComputedValue(channelStatus.get("Buffers Received"), MQUtil.getIntParameterValue(message, 1539)));
                    // For the compression lists only the second element is used, with time divided
                    // by 1000 and truncated. An empty list gives 0.
                    channelStatus.put("CompressionRate", MQUtil.getComputedValue(channelStatus.get("CompressionRate"), (compressionRate.length > 0 ? compressionRate[1] : 0)));
                    channelStatus.put("CompressionTime", MQUtil.getComputedValue(channelStatus.get("CompressionTime"), (compressionTime.length > 0 ? compressionTime[1] / 1000 : 0)));
                    // The same status code is mapped again to fill Status and the custom row
                    // availability and message columns.
                    channelavailinfo = MQUtil.getChannelStatus(MQUtil.getIntParameterValue(message, 1527));
                    channelStatus.put("Status", channelavailinfo.get("status"));
                    channelStatus.put("custom_row_availability", channelavailinfo.get("custom_row_availability"));
                    channelStatus.put("custom_row_message", channelavailinfo.get("custom_row_message"));
                    channelStatusMap.put(channelName, channelStatus);
                }
                catch(Exception exception) {
                    // One bad response is logged and skipped, and the other channels still appear.
                    AMLog.debug("MQSeriesDataCollector :: getChannelStats() :: Exception while building data for Active Channels :: Error message - "+exception.getMessage());
                    exception.printStackTrace();
                }
            }
            if (includeInactives)
            {
                // Inactive channels are listed by a separate request with no attribute selectors.
                // A channel already present from the status pass keeps its live row.
                request = new PCFMessage(25);
                request.addParameter(3501, "*");
                responses = agent.send(request);
                for (PCFMessage message : responses)
                {
                    try {
                        String channelName = MQUtil.getStringParameterValue(message, 3501).trim();
                        if (isSysChannelFilterEnabled && channelName.startsWith("SYSTEM")) {
                            boolean isWildCard = (sysChannels.size() > 0) ? sysChannels.get(0).equals("*") : false;
                            if (!isWildCard ? ((sysChannelsCondition.equals("exclude") && MQUtil.isPatternMatch(sysChannels, channelName)) ||
                                    (sysChannelsCondition.equals("include") && !MQUtil.isPatternMatch(sysChannels, channelName))) : (isWildCard && sysChannelsCondition.equals("exclude"))) {
                                continue;
                            }
                        }
                        channelStatus = channelStatusMap.get(channelName);
                        if (channelStatus == null) {
                            // A channel with no status row gets "-" for every counter and the
                            // status mapped from code 0.
                            channelStatus = new LinkedHashMap<String, Object>();
                            channelStatus.put("Channel Name", MQUtil.getStringParameterValue(message, 3501));
                            channelStatus.put("ChannelType", MQUtil.getChannelType(MQUtil.getIntParameterValue(message, 1511)));
                            channelStatus.put("Bytes Sent", "-");
                            channelStatus.put("Bytes Received", "-");
                            channelStatus.put("Buffers Sent", "-");
                            channelStatus.put("Buffers Received", "-");
                            channelStatus.put("CompressionRate", "-");
                            channelStatus.put("CompressionTime", "-");
                            channelavailinfo = MQUtil.getChannelStatus(0);
                            channelStatus.put("Status", channelavailinfo.get("status"));
                            channelStatus.put("custom_row_availability", channelavailinfo.get("custom_row_availability"));
                            channelStatus.put("custom_row_message", channelavailinfo.get("custom_row_message"));
                            channelStatusMap.put(channelName, channelStatus);
                        }
                    }
                    catch(Exception exception) {
                        AMLog.debug("MQSeriesDataCollector :: getChannelStats() :: Exception while building data for Inactive Channels :: Error message - "+exception.getMessage());
                        exception.printStackTrace();
                    }

                }
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getchannelStats :: Error in response: " + pcfe);
            }

            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i=0; i<responses.length; i++)
            {
                if(!isFromDebug)
                {
                    AMLog.debug(responses[i]);
                }
            }
            return "";
        }
        catch(com.ibm.mq.MQException mqe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getchannelStats ::  Reason code : " + mqe.reasonCode + " Description : " +com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            }

            return "";
        }
        catch(Exception ex)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getchannelStats ::  Exception Occured : message : " + ex.getMessage());
            }

            return "";
        }

        channeltable.append("<--table Channel Monitoring starts-->\n");
        channeltable.append(MQUtil.getRows(channelStatusMap));
        channeltable.append("<--table Channel Monitoring ends-->\n");
        return channeltable.toString();
    }

    /**
     * Builds the Listener Stats table. Command 97 supplies session count and backlog per listener,
     * and command 98 then replaces the placeholder Status with the mapped status code. Errors
     * outside the per-message try return an empty string, so although the method declares
     * Exception, none of its paths shown here throws one.
     */
    public String getListenerStatus(PCFMessageAgent agent) throws Exception
    {
        StringBuffer listenertable = new StringBuffer();
        Map<String, LinkedHashMap<String, Object>> listenerStatusMap = new HashMap<String, LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> listenerStatus = null;
        HashMap<String,String> listeneravailinfo = null;


        try {

            PCFMessage request = new PCFMessage(97);
            request.addParameter(3554, "*");
            request.addParameter(1222, new int[]
            {
                1518,
                1602,
                1522
            });

            PCFMessage[] responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getListenerStatus :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                String name = MQUtil.getStringParameterValue(message, 3554).trim();

                listenerStatus = new LinkedHashMap<String, Object>();
                listenerStatus.put("Listener Name", name);
                listenerStatus.put("Session Count", MQUtil.getIntParameterValue(message, 1518));
                listenerStatus.put("BackLog", MQUtil.getIntParameterValue(message, 1602));
                // Status starts as the text for code 0 and is overwritten for each listener that
                // command 98 returns. The mismatch log below reports this placeholder.
                listeneravailinfo = MQUtil.getListenerStatus(0);
                listenerStatus.put("Status", listeneravailinfo.get("status"));
                HashMap<String, String> attributeValues = new HashMap<String, String>();
                attributeValues.put(MQConstants.MQSeriesDiscoveryParams.LISTENER_NAME.toString(), name);
                // The row is built before the filter check and is discarded when the name does not
                // match.
                boolean filterflag = doesDiscoveryFilterPatternMatches(attributeValues, "LISTENER");
                if (!filterflag) {
                    AMLog.info("Discovery Filter Pattern does not match with Listener Name : " + name + " Listener status : " + listeneravailinfo.get("status"));
                    continue;
                }
                listenerStatusMap.put(name.trim(), listenerStatus);
            }

            request = new PCFMessage(98);
            request.addParameter(3554, "*");
            request.addParameter(1223, new int[]
            {
                1599
            });

            responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getListenerStatus :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                try {
                    String name = MQUtil.getStringParameterValue(message, 3554).trim();
                    // Names absent from the map, because the filter removed them, are ignored.
                    listenerStatus = listenerStatusMap.get(name);
                    if (listenerStatus != null) {
                        listeneravailinfo = MQUtil.getListenerStatus(MQUtil.getIntParameterValue(message, 1599));
                        listenerStatus.put("Status", listeneravailinfo.get("status"));
                        listenerStatusMap.put(name, listenerStatus);
                    }
                }
                catch(Exception exception) {
                    AMLog.debug("MQSeriesDataCollector :: getListenerStatus() :: Exception while building data for Listeners :: Error message - "+exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getListenerStatus :: Error in response: " + pcfe);
            }

            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i=0; i<responses.length; i++)
            {
                if(!isFromDebug)
                {
                    AMLog.debug(responses[i]);
                }
            }
            pcfe.printStackTrace();
            return "";
        }
        catch(com.ibm.mq.MQException mqe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getListenerStatus ::  Reason code : " + mqe.reasonCode + " Description : " + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            }
            mqe.printStackTrace();
            return "";
        }
        catch(Exception ex)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getListenerStatus ::  Exception Occured : message : " + ex.getMessage());
            }
            ex.printStackTrace();
            return "";
        }

        listenertable.append("<--table Listener Stats starts-->\n");
        listenertable.append(MQUtil.getRows(listenerStatusMap));
        listenertable.append("<--table Listener Stats ends-->\n");
        return listenertable.toString();
    }

    /**
     * Builds the Service Monitoring table. Command 153 lists services with mode, type and
     * alteration time, and sets Status and StartTime to "-". Command 154 then fills those two
     * columns for services in the map. The status request has its own catch, so if it fails the
     * rows are kept with "-" values.
     */
    public String getServiceStats(PCFMessageAgent agent)
    {
        StringBuffer servicetable = new StringBuffer();
        Map<String, LinkedHashMap<String, Object>> serviceStatusMap = new HashMap<String, LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> serviceStatus = null;
        try
        {
            PCFMessage request = new PCFMessage(153);
            request.addParameter(2077, "*");
            request.addParameter(1224, new int[]
            {
                2077,
                121,
                139,
                2079,
                2027,
                2028
            });

            PCFMessage[] responses = agent.send(request);

            if(!isFromDebug)
            {
                AMLog.info("MQSeries DataCollector ::  getServiceStats :: responses.length = "+responses.length);
            }

            for (PCFMessage message : responses)
            {
                String serviceName = MQUtil.getStringParameterValue(message, 2077).trim();
                int serviceType = MQUtil.getIntParameterValue(message, 121);

                serviceStatus = new LinkedHashMap<String, Object>();
                String servicetype = "";
                // Type 1 maps to the server label; every other value maps to the command label.
                if (serviceType == 1) {
                    servicetype = FormatUtil.getString("am.mqseries.service.server");
                } else {
                    servicetype = FormatUtil.getString("am.mqseries.service.command");
                }

                serviceStatus.put("ServiceName", serviceName);
                // The date and time strings are joined with a space before MQUtil.formatDateTime
                // formats them.
                serviceStatus.put("AlterationTime", MQUtil.formatDateTime(MQUtil.getStringParameterValue(message, 2027) + " " + MQUtil.getStringParameterValue(message, 2028)));
                serviceStatus.put("ServiceMode", MQUtil.getServiceMode(MQUtil.getIntParameterValue(message, 139)));
                serviceStatus.put("ServiceType", servicetype);
                serviceStatus.put("Status", "-");
                serviceStatus.put("StartTime", "-");
                HashMap<String, String> attributeValues = new HashMap<String, String>();
                attributeValues.put(MQConstants.MQSeriesDiscoveryParams.SERVICE_NAME.toString(), serviceName);
                attributeValues.put(MQConstants.MQSeriesDiscoveryParams.SERVICE_TYPE.toString(), servicetype);
                // Matching uses the name and the localized type label, not the numeric type that
                // the mismatch log prints.
                boolean filterflag = doesDiscoveryFilterPatternMatches(attributeValues, "SERVICE");
                if (!filterflag)
                {
                    AMLog.info("Discovery Filter Pattern does not match with Service Name : " + serviceName + " Service Type : " + serviceType);
                    continue;
                }
                serviceStatusMap.put(serviceName, serviceStatus);
            }
            try
            {
                request = new PCFMessage(154);
                request.addParameter(2077, "*");

                responses = agent.send(request);

                if(!isFromDebug)
                {
                    AMLog.info("MQSeries DataCollector ::  getServiceStats :: responses.length = "+responses.length);
                }

                for (PCFMessage message : responses)
                {
                    try {
                        String serviceName = MQUtil.getStringParameterValue(message, 2077).trim();
                        serviceStatus = serviceStatusMap.get(serviceName);
                        if (serviceStatus != null) {
                            // Status is mapped through MQUtil.getServiceStatus, and the start date
                            // and time are joined and formatted the same way as the alteration
                            // time.
                            serviceStatus.put("Status", MQUtil.getServiceStatus(MQUtil.getIntParameterValue(message, 1260)));
                            serviceStatus.put("StartTime", MQUtil.formatDateTime(MQUtil.getStringParameterValue(message, 3144) + " " + MQUtil.getStringParameterValue(message, 3145)));
                        }
                    }
                    catch(Exception exception) {
                        AMLog.debug("MQSeriesDataCollector :: getServiceStats() :: Exception while building data for Services :: Error message - "+exception.getMessage());
                        exception.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                if(!isFromDebug)
                {
                    AMLog.debug("MQSeries DataCollector ::  getServiceStats :: Error while getting service status : " + e.getMessage());
                }
            }
        }
        catch(com.ibm.mq.pcf.PCFException pcfe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getServiceStats :: Error in response: " + pcfe);
            }

            PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
            for (int i=0; i<responses.length; i++)
            {
                if(!isFromDebug)
                {
                    AMLog.debug(responses[i]);
                }
            }
            return "";
        }
        catch(com.ibm.mq.MQException mqe)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getServiceStats ::  Reason code : " + mqe.reasonCode + " Description : " + com.ibm.mq.pcf.PCFConstants.lookupReasonCode(mqe.reasonCode));
            }
            return "";
        }
        catch(Exception ex)
        {
            if(!isFromDebug)
            {
                AMLog.debug("MQSeries DataCollector ::  getServiceStats ::  Exception Occured : message : " + ex.getMessage());
            }
            return "";
        }

        servicetable.append("<--table Service Monitoring starts-->\n");
        servicetable.append(MQUtil.getRows(serviceStatusMap));
        servicetable.append("<--table Service Monitoring ends-->\n");
        return servicetable.toString();
    }
    /**
     * Returns true when filtering is off. Otherwise it asks the filter built in checkAuth whether
     * an object of type moType (QUEUE, CHANNEL, LISTENER or SERVICE in this class) with these
     * attribute values matches. It relies on checkAuth having already run on this instance, which
     * getPerformanceData ensures.
     */
    public boolean doesDiscoveryFilterPatternMatches(HashMap<String, String> attributeValues, String moType)
    {
        boolean toReturn = false;
        if (!isDiscoveryFilterEnabled){
            toReturn = true;
        }
        else
        {
            toReturn = discoveryFilter.doesDiscoveryPatternMatches(moType, attributeValues);
        }
        return toReturn;
    }


}
