/*
 * Connects the monitor framework's custom data-collection interface to a Coherence data collector.
 * CheckAuthentication tries a connection with the given properties, writes "authentication" and
 * "error" results back into that same Properties object, and closes any JMX connection it opened.
 * callMain checks for a resource ID, adds the stored machine list and a copy of the host name to
 * the properties, then runs collection and turns the resulting map into a string. Both methods
 * replace the shared dcInf field with a new collector on each call.
 */
package com.adventnet.appmanager.server.framework.coherence;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.coherence.datacollection.CoherenceEUMDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class OracleCoherence implements CustomDCInf{
    
    /**
     * Holds the collector from the most recent call; the finally block in CheckAuthentication
     * reads its jmxcon field.
     */
    CoherenceEUMDataCollector dcInf = null;
    
    public Properties CheckAuthentication(Properties props) {

        try {
                dcInf = new CoherenceEUMDataCollector();
                try {
                    // A missing Port throws a NullPointerException here, which the generic
                    // Exception handler catches; its null message leads to the unable-to-connect
                    // text.
                    String portTemp = props.get("Port").toString();
                    Integer port = Integer.parseInt((String)props.get("Port"));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    props.put("authentication", "failed");
                    props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String)props.get("Port")}));
                }
                dcInf.getMBeanServerConnection(props);
                props.put("authentication", "passed");
            } catch (ConnectException ce) {
                
                    ce.printStackTrace();
                props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
            } catch (Exception e) {
                e.printStackTrace();
                props.put("authentication", "failed");
                props.put("error", e.getMessage());

                // Message checks run in order: the JNDI lookup prefix first, then any
                // LoginException text, else an unable-to-connect message carrying host and port.
                if (e.getMessage() != null && e.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")) {
                    AMLog.debug("Coherence Datacollector : Failed Due to JNDI Path Error. Message = " + e.getMessage());
                    props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
                } else if (e.getMessage() != null && e.getMessage().indexOf("LoginException") != -1) {
                    AMLog.debug("Coherence Datacollector : Failed Due to Login Exception. Message = " + e.getMessage());
                    props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
                } else {
                    AMLog.debug("Coherence Datacollector : Failed Due to HostName : Port Discovery Error. Message = " + e.getMessage());
                    props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[]{(String) props.get("HostName"), (String) props.get("Port")}));
                }
            } finally {
                try {
                    // Closing is attempted on both success and failure, and any error from close
                    // is ignored.
                    if (dcInf.jmxcon != null) {
                        try {
                            dcInf.jmxcon.close();
                        } catch (Exception ex) {}
                    }
                } catch (Exception ex) {
                }
            }
        return props;
    }
    
    public String callMain(Properties props) {
        StringBuffer coherenceData=new StringBuffer();
        String resourceID =(String)props.get("resourceid");
         // A null or empty resource ID returns availability 0 plus error lines in key=value form,
         // without starting collection.
         if(resourceID==null || resourceID.length()==0){
            coherenceData.append("script_availability=0"+"\n");
            coherenceData.append("script_message=Resource ID is not available"+"\n");
            coherenceData.append("custom_dc_error_message=Resource ID is not available"+"\n");
            coherenceData.append("custom_dc_error_code=error"+"\n");
            return coherenceData.toString();
        }
        props.put("MachineList",DBUtil.getConfigurationDetails(resourceID, "65015"));
        props.put("temp",props.get("HostName"));
        dcInf = new CoherenceEUMDataCollector();
        HashMap hs1 = dcInf.startDatacollection(props);
        // The collector's result map is converted into the returned text through the AgentUtil
        // singleton.
        String  tableData = AgentUtil.getInstance().getResultString(hs1);
        return tableData;
    }
    
    /**
     * The sample properties set no "resourceid", so callMain returns the error text at once, and
     * the result is discarded.
     */
    public static void main(String[] arg)
    {
        OracleCoherence cdc = new OracleCoherence();
        Properties eprops= new Properties();
        eprops.put("HostName","coherence-host.example");
        eprops.put("Port","1099");
        eprops.put("PortAdd","8976,1095,1098");
        eprops.put("JNDIPath","/jmxrmi");
        eprops.put("UserName","");
        eprops.put("Password","");
        cdc.callMain(eprops);
    }
}
