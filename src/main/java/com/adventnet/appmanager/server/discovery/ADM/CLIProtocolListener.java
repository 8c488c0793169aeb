/*
 * Collects network connection data from a host over a CLI session and turns it into rows for
 * discovery storage. getConnectionDetails opens a session through CLITelnetHandler, runs the
 * netstat and ps commands with the host's prompt and timeout, and returns both outputs under
 * "netstat" and "ps". addForeignHostDetailsToDB takes netstat text from its input and parses it
 * with regexes from ADMUtil. It keeps connections whose destination IP is present and not "0",
 * then passes the JSON rows, with resource and discovery ids, to AddToSynchronizedTable.
 * getCredentials returns the host properties unchanged.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.cli.CLISession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLIProtocolListener implements DeviceProtocolListener {
	
	/**
	 * Supplies the netstat and process-ID regex fragments that parseNetStatOutput joins.
	 */
	ADMUtil admUtil = new ADMUtil();
	/**
	 * Public static and mutable, so a change here affects every instance.
	 */
	public static String netstat_telnet_cmd = "netstat -anp";
	public static String ps_telnet_cmd="ps -C java -o pid,comm,command | cat";
	
	@Override
	public Properties getCredentials(DeviceParams deviceParams,Properties hostProperties){
		
		return hostProperties;
	}
	
	
	@Override
	public Hashtable getConnectionDetails(Properties hostProperties,String ipAddress){ 
		
		Hashtable hostDetails = new Hashtable();		
		Hashtable cmdOutput = new Hashtable();
		CLISession sess = null;
		String netstat = "";
		String pscommand="";
		
		AMLog.debug("Inside ps & netstat"+hostProperties+" ###"+ipAddress);
		try
		{
			sess = CLITelnetHandler.getInstance().getNewSession(hostProperties);
			if(sess!=null){
				// Needs "prompt" and a numeric "timeout" property; if timeout is missing, parseInt
				// throws into the catch below and both outputs stay empty strings.
				netstat = CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"),netstat_telnet_cmd,Integer.parseInt(hostProperties.getProperty("timeout")),sess);
				pscommand= CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"),ps_telnet_cmd,Integer.parseInt(hostProperties.getProperty("timeout")),sess);
				sess.close();
				AMLog.debug("netstat output"+netstat);
				AMLog.debug("ps output"+pscommand);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			// Runs whether or not the commands succeeded; any exception from closing is printed
			// and swallowed, so the method still returns what was gathered.
			try
			{
				sess.close();	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Both keys are always put, holding empty strings when the session or commands failed.
		cmdOutput.put("netstat", netstat);
		cmdOutput.put("ps", pscommand);
		return cmdOutput;
		
	}

 /**
  * Builds condition1 (destinationIp is not null), condition2 (destinationIp is not "0") and "all".
  * Example: "0" gives true, false, all false; null gives false, true, all false.
  */
 private HashMap<String,Boolean> checkConditionsForDestinationIP(Properties props){
	 
	 HashMap<String,Boolean> conditionMap = new HashMap<String,Boolean>();
	 ArrayList ipNegotiationArray= new ArrayList();
	 ipNegotiationArray.add("0");
	
	 String destinationPort = props.getProperty("destinationPort");
	 String destinationIP = props.getProperty("destinationIp");
	
	 boolean con1 = false;
	 boolean con2 = false;
	 
	con1 = (destinationIP != null ) ? true : false ;
	con2 = (ipNegotiationArray.contains(destinationIP)) ? false : true ;
	
	 conditionMap.put("condition1",con1);
	 conditionMap.put("condition2",con2);
	 
	 combineAllCondition(conditionMap);
	 
	 return conditionMap;
	 
 }

/**
 * Both condition keys must already be in the map, since unboxing a missing value throws
 * NullPointerException.
 */
private void combineAllCondition(HashMap<String,Boolean> conditionMap){
			
			boolean con1 =  conditionMap.get("condition1");
			boolean con2= conditionMap.get("condition2");
			boolean all = con1 && con2;
		    conditionMap.put("all",all);
		
	}
	
	@Override
	public Properties addForeignHostDetailsToDB(Properties detailsToAdd){
			
		Properties addProps = new Properties();
		
		try{
			AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
			String netstatOutput = detailsToAdd.getProperty("netstat");
			// discoveryID defaults to -1, but "id" has no default, so a missing id throws and the
			// method returns empty Properties.
			long discoveryID = new Long(detailsToAdd.getProperty("discoveryID", "-1")).longValue();
			long resourceID = new Long(detailsToAdd.getProperty("id")).longValue();
			
			// A missing netstat value makes the matcher creation in parseNetStatOutput throw
			// outside its try, which lands in this catch.
			JSONArray netStatOutput = parseNetStatOutput(netstatOutput);
			String sourceIP=detailsToAdd.getProperty("ipAddress");
			addProps = synctable.addToADMDiscoveryInfo(resourceID, discoveryID, netStatOutput,sourceIP);
			
		}catch(Exception ex){
			
				ex.printStackTrace();
		}
		
		return addProps;
	}
	/**
	 * Reads regex groups 2, 4, 5, 7 and 11 as source IP, source port, destination IP, destination
	 * port and process string, one JSON object per accepted match.
	 */
	public JSONArray parseNetStatOutput(String netStatOutput)
	{
			String sourceIp="";
			String destinationIp="";
			String sourcePort="";
			String destinationPort="";
			String processString="";
			
		 ADMUtil admUtil = this.admUtil;
		 int patternNo=1;
			// Pattern number 1 picks the netstat and process-ID fragments, joined into one regex.
			String ipPattern = admUtil.getNetStatPattern(patternNo)+admUtil.getProcessIDPattern(patternNo);
			Matcher matcher = Pattern.compile(ipPattern).matcher(netStatOutput);
			JSONArray  connectionDetails = new JSONArray();
			// An exception mid-loop stops parsing but keeps the rows already added.
			try{
				while(matcher.find()){
					sourceIp=matcher.group(2);
					sourcePort=matcher.group(4);
					destinationIp=matcher.group(5);
					destinationPort=matcher.group(7);
					processString=matcher.group(11);
					
					// When the process group does not take part in the match, "-1" is stored
					// instead.
					if(processString==null){
						processString="-1";
					}
					
					Properties portIPProps=new Properties();
					portIPProps.put("sourceIp", sourceIp);
					portIPProps.put("sourcePort", sourcePort);
					portIPProps.put("destinationIp", destinationIp);
					portIPProps.put("destinationPort", destinationPort);
					
					HashMap<String,Boolean> map = checkConditionsForDestinationIP(portIPProps);
					
 					if(map.get("all")){
						JSONObject singleConnection=new JSONObject();
						singleConnection.put("sourceIp",portIPProps.getProperty("sourceIp"));
						singleConnection.put("sourcePort",portIPProps.getProperty("sourcePort"));
						singleConnection.put("destinationIp",portIPProps.getProperty("destinationIp"));
						singleConnection.put("destinationPort",portIPProps.getProperty("destinationPort"));
						singleConnection.put("processString",processString);
						connectionDetails.put(singleConnection);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return connectionDetails;
		}
}
