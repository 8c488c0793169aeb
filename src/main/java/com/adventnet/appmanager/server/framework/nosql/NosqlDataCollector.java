/*
 * Checks a NoSQL store and collects data from it over a JMX connection through
 * NoSqlEUMDataCollector. CheckAuthentication writes "authentication" and "error" into the
 * Properties it receives and returns that same object. It maps connection exceptions to localized
 * messages and closes the JMX connection afterwards. callMain starts collection only when a
 * non-empty resourceid is present, and otherwise returns error lines in key=value form. Both
 * methods replace the shared dcInf field with a new collector on every call.
 */
package com.adventnet.appmanager.server.framework.nosql;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.NoSql.datacollection.NoSqlEUMDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class NosqlDataCollector implements CustomDCInf{

    /**
     * Holds the collector from the most recent call; CheckAuthentication's finally block reads it
     * to reach the jmxcon connection opened during that call.
     */
    NoSqlEUMDataCollector dcInf = null;
    public Properties CheckAuthentication(Properties props) {
        try 
            {
		dcInf = new NoSqlEUMDataCollector();
		try
                    {
                    // The parsed value is discarded, so this only detects a non-numeric Port and
                    // records a failed result with a port error message; the connection attempt
                    // below still runs afterwards.
                    Integer.parseInt((String)props.get("Port"));
                    }catch(NumberFormatException exc)
                        {
                        exc.printStackTrace();
                        props.put("authentication","failed");
                        props.put("error",FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String)props.get("Port")}));
                        AMLog.debug("Oracle NoSQL Datacollector :  Number Format Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
                        }
		// Only if this returns without throwing is authentication set to passed; any failure skips
		// that line and lands in one of the catch blocks.
		dcInf.getMBeanServerConnection(props);
                props.put("authentication","passed"); 
                }catch(ConnectException exc)
                        {
                        // java.rmi.ConnectException is caught before the general handler, so an
                        // RMI connect failure gets its own server error message.
                        exc.printStackTrace();
                        props.put("authentication","failed");
                        props.put("error",FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
                        AMLog.debug("Oracle NoSQL Datacollector :  RMI Connection Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
                        }
                catch(Exception exc)
                    {
                    // The raw exception message is stored first and then replaced by a localized
                    // one chosen by matching it. The RMI stub NameNotFoundException prefix maps to
                    // the JNDI error, and any message containing "LoginException" maps to the
                    // authentication error. Everything else, including a null message, gets the
                    // unable-to-connect text with host and port filled in.
                    exc.printStackTrace();
                    props.put("authentication","failed");
                    props.put("error",exc.getMessage());
                    if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException"))
                        {
                       AMLog.debug("Oracle NoSQL Datacollector :  JNDI Error. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
                        props.put("error",FormatUtil.getString("am.webclient.discovery.jndierror.message"));
                        }
                    else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1)
                        {
                        AMLog.debug("Oracle NoSQL Datacollector :  Login Failure Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
                        props.put("error",FormatUtil.getString("am.webclient.discovery.host.authentication.text"));    
                        }
                    else
                        {
                        AMLog.debug("Oracle NoSQL Datacollector : Unable to Connect Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
                        props.put("error",FormatUtil.getString("am.webclient.discovery.unabletoconnect.message",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));
                        }
                    }
                finally
                    {
                    // The outer catch swallows errors such as dcInf being null, which happens when
                    // the collector's constructor threw before any earlier call assigned the
                    // field. This way closing never replaces the result already written.
                    try{
                        if(dcInf.jmxcon != null)
                            {
                            try{
                            dcInf.jmxcon.close();
                            }catch(Exception e)
                                {
                                AMLog.debug("Oracle NoSQL Datacollector : Error While closing connection. Message="+e.getMessage());
                                }
                            }
                        }catch(Exception ignore){}
		    }	
        return props;

    }

    public String callMain(Properties props) {
        StringBuffer NoSqlData = new StringBuffer();
        String resourceID = (String)props.get("resourceid");
        // A null or empty resourceid skips collection and writes these error lines with
        // script_availability=0. The collection path instead returns whatever AgentUtil builds
        // from the collector's map.
        if (resourceID != null && resourceID.length()!=0){
            dcInf = new NoSqlEUMDataCollector();
                HashMap hm = dcInf.startDatacollection(props);
                String tableData=AgentUtil.getInstance().getResultString(hm);
                return tableData;
               }
        else
            {
            AMLog.debug("Oracle NoSQL Datacollector : Error in Resource ID. Resource ID="+resourceID);
            NoSqlData.append("script_availability=0"+"\n");
            NoSqlData.append("script_message=Resource ID is not available"+"\n");
            NoSqlData.append("custom_dc_error_message=Resource ID is not available"+"\n");
            NoSqlData.append("custom_dc_error_code=error"+"\n");
            }

        return NoSqlData.toString();
        }
}
