/*
 * Turns netstat text gathered over WMI into connection records and hands them to
 * AddToSynchronizedTable for storage. addForeignHostDetailsToDB reads the netstat text, discovery
 * id, resource id and IP address from the given Properties, runs parseNetStatOutput over the text,
 * and returns whatever addToADMDiscoveryInfo gives back. The credential method hands its input
 * back unchanged and the connection-detail method returns an empty table.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;

import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMIProtocolListener implements DeviceProtocolListener{

	ADMUtil admUtil = new ADMUtil();
	
	public Properties getCredentials(DeviceParams deviceParams, Properties params) {
		return params;
	}

	public Hashtable getConnectionDetails(Properties deviceCreds, String ipAddress) {
		return new Hashtable();
	}

	/**
	 * Scans IPv6-style rows and only logs them: group 1 is the whole local address with its port
	 * and group 10 the whole remote one, because groups 2 to 8 sit inside the first and group 9 is
	 * the text between them.
	 */
	private void parseAndUpdateNetstatOutputIPV6(String netstatOutputIPV6 ,DeviceParams deviceParams)
	{
		
		
		Pattern pattern = Pattern.compile("(\\p{Punct}\\p{Punct}(\\p{XDigit}+)\\p{Punct}((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))\\p{Punct}(\\d+))(.+\\s)(\\p{Punct}\\p{Punct}(\\p{XDigit}+)\\p{Punct}((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))\\p{Punct}(\\d+))");
		Matcher matcher = pattern.matcher(netstatOutputIPV6);
		
		while(matcher.find())
		{
			String SrcIP = matcher.group(1);
			AMLog.debug("SOURCE ADDRESS"+ matcher.group(1));
			
			AMLog.debug("DESTINATION ADDRESS"+ matcher.group(10));
		}
	}
	/**
	 * Any failure is caught and yields an empty Properties, such as a missing or non-numeric id,
	 * or a null netstat value reaching pattern.matcher; discoveryID defaults to -1 when absent.
	 */
	public Properties addForeignHostDetailsToDB(Properties parms) {
		Properties resourceProps = new Properties();
		try {
			//Add the discovered connection details of the Source and Destination Resources to ADMConnectionData table.
			AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
			
			//get netstat Output
			String netStatOutput = parms.getProperty("netstat");
			
			String serviceName = parms.getProperty("pscommand");
			long statusId = Long.parseLong(parms.getProperty("discoveryID","-1"));
			long resId = Long.parseLong(parms.getProperty("id"));
			String protocolSourceIPAddress = parms.getProperty("ipAddress");
			
			JSONArray connectionDetail = parseNetStatOutput(netStatOutput,protocolSourceIPAddress);
			resourceProps = synctable.addToADMDiscoveryInfo(resId, statusId, connectionDetail, protocolSourceIPAddress);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceProps;
	}


	public JSONArray parseNetStatOutput(String currentNetstatOutput, String protocolSourceIPAddress) {
		
		String sourceAddress = "";
		String destinationAddress = "";
		String sourcePort = "";
		String destinationPort = "";
		String searchString = "";
		String localhost = "";
		long pid = -1;
		
		Pattern pattern = Pattern.compile("((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))\\p{Punct}(\\d+)(.+\\s)((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))\\p{Punct}(\\d+)(.+\\s)(\\d+)");
		Matcher matcher = pattern.matcher(currentNetstatOutput);
		JSONArray connectionDetails = new JSONArray();
		try {
			JSONObject connectionDetail = new JSONObject();
			while(matcher.find())
			{
				 searchString = "";
				 sourceAddress = matcher.group(1);
				 
				 sourcePort = matcher.group(6);
				 
				 destinationAddress = matcher.group(8);
				 
				 destinationPort = matcher.group(13);
				 
				 // A pid beyond int range throws here, and the catch outside the loop then ends
				 // the scan while keeping rows already added.
				 pid = Integer.parseInt(matcher.group(15));
				 
				 AMLog.logDiscoveryInfo("INSIDE WMI PROOTCOL SERVICE NAME ::=>" + matcher.group(15));
				 
				 // Skips a remote address of "0.0.0.0" and one equal to localhost; since localhost is
				 // the empty string and group 8 always has digits, only the "0.0.0.0" test can reject a
				 // row.
				 if(destinationAddress!=null && !destinationAddress.equals("0.0.0.0") && !destinationAddress.equals(localhost)){
					// A fresh object per row keeps earlier array entries from being changed by
					// later puts.
					connectionDetail = new JSONObject(); 
					connectionDetail.put("sourceIp", sourceAddress);
					connectionDetail.put("sourcePort", sourcePort);
					connectionDetail.put("destinationIp", destinationAddress);
					connectionDetail.put("destinationPort", destinationPort);
					connectionDetail.put("processString", pid+"");
					connectionDetails.put(connectionDetail);
				 }
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return connectionDetails;
	}

}
