/*
 * Static helpers for an IBM MQ monitor that turn raw MQ data into display values. Numeric status,
 * type and reason codes from PCF responses are mapped to labels, localized strings or small maps
 * that carry a status, an availability flag and a message. PCF parameter reads fall back to empty
 * or zero values instead of throwing, and their output feeds the timestamp helpers that compute
 * minutes elapsed. subscribe drains messages published on a topic into one <MQResult> XML string,
 * which convertAsXML parses so getNode and getNodeAttr can search it. The class keeps no mutable
 * state, so the methods can be called in any order.
 */
package com.me.apm.server.mqseries.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.PureUtils;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.lowagie.text.pdf.BaseFont;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;

import org.joor.Reflect;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance state; every method is static and depends only on its arguments, global config
 * values or the user's locale.
 */
public class MQUtil {

	public static final String EXECUTION_GROUP_COMPONENT = "GLOBAL";
	public static final String APPLICATION_COMPONENT = "APPLICATION";
	public static final String LIBRARY_COMPONENT = "LIBRARY";
	public static final String REST_COMPONENT = "REST";

	/**
	 * Builds a three-entry map keyed "status", "custom_row_availability" ("1" available, "0" not)
	 * and "custom_row_message", where the message embeds serviceName for codes 0 to 3.
	 */
	public static HashMap<String, String> getServiceStatus(final int lstStatus,final String serviceName){
		
		HashMap<String,String> toreturn=new HashMap<String,String>();
		switch (lstStatus) {
		case 0:
			toreturn.put("status","Stopped");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message",serviceName+" Stopping");
			break;		
		case 1:
			toreturn.put("status","Starting");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message",serviceName+" Starting");
			break;
		
		case 2:
			toreturn.put("status","Running");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message",serviceName+" Running");
			break;
			
		case 3:
			toreturn.put("status","Stopping");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message",serviceName+" Stopping");
			break;
			
		// Any code outside 0 to 3 is reported as Unknown but still counted available ("1"), and
		// its message does not include serviceName.
		default:
			toreturn.put("status","Unknown");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message","Listener is in Unknown state");	
		}
		return toreturn;
		
	}
	
	/**
	 * Returns the same three keys as getServiceStatus; codes 0 and 3 both yield Stopped, and only
	 * code 2 marks the row available.
	 */
	public static HashMap<String,String> getListenerStatus(final int lstStatus){
		
		HashMap<String,String> toreturn=new HashMap<String,String>();
		switch (lstStatus) {
		case 0:
		case 3:
			toreturn.put("status","Stopped");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message","Channel is not Available as the status of the channel is Stopped");
			break;
		case 1:
			toreturn.put("status","Starting");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message","Channel is not Available as the status of the channel is Starting");
			break;
		case 2:
			toreturn.put("status","Running");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message","Channel is Available as the status of the channel is Running");
			break;
		
		
		default:

			toreturn.put("status","Unknown");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message","Listener is in Unknown state");	
		}
		return toreturn;
		
	}

	/**
	 * Maps a channel status code to the status/availability/message map; only Inactive (0),
	 * Running (3) and unrecognised codes set availability to "1".
	 */
	public static HashMap<String,String> getChannelStatus(final int chlStatus){

		HashMap<String,String> toreturn=new HashMap<String,String>();
		switch (chlStatus) {
		// An inactive channel still counts as available, unlike every other non-running state
		// below.
		case 0:
			toreturn.put("status","Inactive");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message","Channel is Available as the status of the channel is "+"Inactive");
			break;
		case 1:
			toreturn.put("status","Binding");
			toreturn.put("custom_row_availability","0");
			toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Binding");
			break;
			case 2:
				toreturn.put("status","Starting");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Starting");	
			break;
			
		case 3:
			toreturn.put("status","Running");
			toreturn.put("custom_row_availability","1");
			toreturn.put("custom_row_message","Channel is Available as the status of the channel is "+"Running");
			
			break;
			
		case 4:
				toreturn.put("status","Stopping");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Stopping");
				
			break;
			
			case 5:
				toreturn.put("status","Retrying");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Retrying");
				
			break;
			
			case 6:
				toreturn.put("status","Stopped");
				toreturn.put("custom_row_availability","0");	
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Stopped");	
			break;
			
			case 7:
				toreturn.put("status","Requesting");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Requesting");
			
			
			break;
			case 8:
				toreturn.put("status","Paused");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Paused");
				break;
			
				
			case 13:
				toreturn.put("status","Initializing");
				toreturn.put("custom_row_availability","0");
				toreturn.put("custom_row_message","Channel is not Available as the status of the channel is "+"Initializing");
			break;
			
				
			// Codes not listed, such as 9 through 12, end here and are treated as available.
			default:
				toreturn.put("status","Unknown");
				toreturn.put("custom_row_availability","1");
				toreturn.put("custom_row_message","Channel is in Unknown state");
			break;
			
		}
		return toreturn;
		
	}
	
	/**
	 * Codes without a case return "-"; codes 5 and 11 both give "Windows".
	 */
	public static String getPlatform(int platformcode){
		String platform="-";
		
		switch (platformcode) {
		case 1:
			platform="MVS/ESA"; break;
		case 2:
			platform="OS/2"; break;
		case 3:
			platform="UNIX"; break;
		case 4:
			platform="OS/400"; break;
		case 5:
			platform="Windows"; break;
		case 11:
			platform="Windows"; break;
		case 13: 
			platform="HP NonStop Server"; break;
		}
		return platform;
		
	}
	
	
	/**
	 * Returns the trimmed string value, or "" when the read throws, so callers can concatenate the
	 * result without checks; the failure is only logged at debug level with the parameter's
	 * symbolic name.
	 */
	public static String getStringParameterValue(PCFMessage message,int parameter){
		String value = "";
		
		try {
			value = message.getStringParameterValue(parameter);
			// Trimming removes the blank padding of fixed-length MQ string fields, so comparisons
			// and joins see only the text.
			value = value.trim();
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getStringParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getStringParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * A missing parameter and a real value of 0 both return 0, so callers cannot tell them apart.
	 */
	public static int getIntParameterValue(PCFMessage message,int parameter){
		int value = 0;
		
		try {
			value = message.getIntParameterValue(parameter);
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * Falls back to a zero-length array, so callers can loop over the result without a null check.
	 */
	public static int[] getIntListParameterValue(PCFMessage message,int parameter){
		int[] value = new int[0];
		
		try {
			value = message.getIntListParameterValue(parameter);
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * Same fallback as the int-list reader, but for 64-bit list parameters, returning an empty
	 * long array on failure.
	 */
	public static long[] getIntList64ParameterValue(PCFMessage message, int parameter){
		long[] value = new long[0];
		
		try {
			value = message.getIntList64ParameterValue(parameter);
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getIntParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * Returns an empty byte array when the parameter cannot be read.
	 */
	public static byte[] getBytesParameterValue(PCFMessage message,int parameter){
		byte[] value = new byte[0];
		
		try {
			value = message.getBytesParameterValue(parameter);
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getBytesParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getBytesParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * Returns an empty string array when the parameter cannot be read.
	 */
	public static String[] getStringListParameterValue(PCFMessage message, int parameter){
		String[] value = new String[0];
		
		try {
			value = message.getStringListParameterValue(parameter);
		} catch(PCFException  e){
			AMLog.debug("MQSeries DataCollector :: getStringListParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter));
		}catch(Exception  e){
			AMLog.debug("MQSeries DataCollector :: getStringListParameterValue :: "
					+ "Error Occured while getting parameter : "+PCFConstants.lookupParameter(parameter)+" Error message : "+e.getMessage());
		}
		
		
		return value;
		
	}
	
	/**
	 * Renders the nested map as tab-and-pipe text, with a header of the first entry's keys and
	 * then one line of values per entry. For example {q1={name=A, depth=3}} gives
	 * "name\t|depth\t\nA\t|3\t\n". Columns line up only if every inner map has the same keys in
	 * the same insertion order; an empty outer map yields "".
	 */
	public static String getRows(Map<String, LinkedHashMap<String, Object>> queueStatusMap) {
		StringBuffer rows = new StringBuffer();
		try {
			// header row built from the keys of the first entry
			for (Iterator iterator = queueStatusMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, LinkedHashMap<String, Object>> queueStats = (Map.Entry<String, LinkedHashMap<String, Object>>) iterator.next();
				for (Map.Entry<String, Object> queueStat : queueStats.getValue().entrySet()) {
					rows.append(queueStat.getKey()).append("\t|");
				}
				// Each cell ends with "\t|", so dropping the last character removes the trailing
				// pipe and keeps the tab before the newline.
				rows.deleteCharAt(rows.length() - 1).append("\n");
				// Only the first entry supplies the header, so the loop stops after one pass.
				break;
			}
			for (Map.Entry<String, LinkedHashMap<String, Object>> queueStats : queueStatusMap.entrySet()) {
				// The per-entry try lets a failure on one entry be logged without stopping the
				// rows that follow.
				try {
					for (Map.Entry<String, Object> queueStat : queueStats.getValue().entrySet()) {
						rows.append(queueStat.getValue()).append("\t|");
					}
					rows.deleteCharAt(rows.length() - 1).append("\n");
				}
				catch(Exception exception) {
					AMLog.debug("MQUtil :: getRows() :: Exception while building data for IBM MQ monitor :: Queue - "+queueStats+" :: Error message - "+exception.getMessage());
					exception.printStackTrace();
				}
			}
		} catch (Exception exception) {
			AMLog
					.debug("MQUtil :: getRows() :: Exception while building data for IBM MQ monitor :: Error message - " + exception.getMessage());
			exception.printStackTrace();
		}
		return rows.toString();
	}
	
	/**
	 * Joins two string parameters of the PCF message with a space; when neither can be read both
	 * are "" and the result is " ", which getTimeDiffInMinutes treats as empty.
	 */
	public static String getTimeSinceLastGet(PCFMessage message){
		String date = getStringParameterValue(message, 3130);
		String time = getStringParameterValue(message, 3131);
		return date + " " + time;
	}
	
	/**
	 * Parses "yyyy-MM-dd HH.mm.ss" text (12-hour "hh" when the global flag is set) and returns the
	 * whole minutes from then to now as a string, or "" for blank input or a parse failure.
	 */
	public static String getTimeDiffInMinutes(String dateString, String timezone) {
		// The " " check matches the value getTimeSinceLastGet and getTimeSinceLastPut return when
		// both of their parts are missing.
		if (dateString == null || dateString.isEmpty() || " ".equals(dateString)) {
			return "";
		}
		try {
			// The config flag only switches between 12-hour and 24-hour parsing; there is no AM/PM
			// marker in either pattern.
			DateFormat dateFormat = DBUtil.getGlobalConfigValueasBoolean("am.ibm.mq.qm.has12hformat") ? new SimpleDateFormat("yyyy-MM-dd hh.mm.ss")
					: new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
			// A null or "default" timezone leaves the JVM default zone in place; any other value
			// is passed to TimeZone.getTimeZone.
			if (timezone != null && !"default".equals(timezone)) {
				dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			}
			Calendar date = Calendar.getInstance();
			date.setTime(dateFormat.parse(dateString));
			// Integer division truncates, so a timestamp 90 seconds old gives "1" and one 59
			// seconds old gives "0".
			long minutes = (Calendar.getInstance().getTimeInMillis() - date.getTimeInMillis()) / (60 * 1000);
			// A timestamp later than the current time would give a negative difference, so it is
			// reported as 0 minutes.
			if (minutes < 0) {
				minutes = 0;
			}
			return String.valueOf(minutes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Same date-plus-time join as getTimeSinceLastGet, but over a different pair of parameters.
	 */
	public static String getTimeSinceLastPut(PCFMessage message){
		String date = getStringParameterValue(message, 3128);
		String time = getStringParameterValue(message, 3129);
		return date + " " + time;
	}
	
	/**
	 * Adds newValue to a running total held as an Integer. A null or "-" old value starts from
	 * newValue, so (null, 3) gives "3" and (5, 3) gives "8". Any other old value, such as the
	 * String "5", fails the cast and returns "-".
	 */
	public static String getComputedValue(Object oldValue, int newValue){
		
		String returnVal = "-";
		
		try {
				
			if(oldValue == null || oldValue.equals("-")){
				returnVal = String.valueOf(newValue);
			}else{
				returnVal = String.valueOf((Integer)oldValue + newValue);	
			}			
		
		}catch (Exception e) {
			
		}
		
		return returnVal;
		
	}
	
	/**
	 * Codes not listed, including 5, return an empty string.
	 */
	public static String getChannelType(int type){
		String channelType = "";
		
		switch (type) {
		case 1:
			channelType = "Sender";
			break;

		case 2:
			channelType = "Server";
			break;

		case 3:
			channelType = "Receiver";
			break;

		case 4:
			channelType = "Requester";
			break;
			
		case 6:
			channelType = "Client connection";
			break;

		case 7:
			channelType = "Server-connection";
			break;

		case 8:
			channelType = "Cluster-receiver";
			break;

		case 9:
			channelType = "Cluster-sender";
			break;

		
		}
		
		
		return channelType;
		
	}
	
	/**
	 * Opens the topic through jOOR reflection and reads published messages one at a time, trimming
	 * each by type, until a get fails or the elapsed time exceeds the configured limit. Messages
	 * are returned inside <MQResult> tags, one per line. The string "brokerNotResponding" is
	 * returned instead when the time limit is hit.
	 */
	@SuppressWarnings("deprecation")
	public static String subscribe(MQQueueManager queueManager, String topicString, String topicObject, int timeOut, String type, Long resourceId)
    {
      StringBuffer messageData = new StringBuffer();
	  messageData.append("<MQResult>");
	  int counter = 0;
        Object destinationForGet = null;
    try
    {
      // The open options are passed unchanged as the last constructor argument of the topic
      // object.
      int openOptionsForGet = 8226;
        // Creating the topic and calling get and close through reflection leaves no compile-time
        // reference to the topic class in this file.
        destinationForGet = Reflect.on("com.ibm.mq.MQTopic")
                .create(new Object[] { queueManager, topicString, topicObject, 1 , openOptionsForGet}).get();

        long dcStartTime = System.currentTimeMillis();
          // The limit is read in minutes from global config; when it is absent, 300000 ms (5
          // minutes) applies.
          String brokerDCLimit = DBUtil.getGlobalConfigValue("com.apm.mq.broker.dc.threshold.minutes");
          long brokerDCLimitinMilliseconds = 300000;
          try{
	          if(brokerDCLimit != null){
		          // For example, a config value of "2" gives 2 * 60000 = 120000 ms.
		          brokerDCLimitinMilliseconds = Long.parseLong(brokerDCLimit)*60000;        
		          AMLog.info("MQUtil :: subscribe() :: Setting Broker DC limit to "+brokerDCLimit+" :: ResourceID - "+resourceId);
	          }
          }catch(Exception ex){
            AMLog.debug("MQUtil : Error while fetching brokerDCLimit "+ex.getMessage());
            brokerDCLimitinMilliseconds = 300000;
          }
      try
      {
        // keeps reading published messages until a get fails or the time limit is exceeded
        for (MQGetMessageOptions mgmo = new MQGetMessageOptions(); ; mgmo = new MQGetMessageOptions())
	    {
         mgmo.options = 1;
	      // A positive timeOut is used as the wait for every get; otherwise the first get waits
	      // 30000 ms and later ones 10000 ms.
	      if(timeOut > 0) {
	        mgmo.waitInterval = timeOut;
	      }
	      else if(counter == 0) {
	        mgmo.waitInterval = 30000;
	      } else {
	        mgmo.waitInterval = 10000;
	      }
            MQMessage msg = new MQMessage();
            // get blocks up to waitInterval for a message; when none arrives or the call fails it
            // throws, the inner catch logs it, and the messages gathered so far are returned.
            Reflect.on(destinationForGet).call("get", new Object[] { msg, mgmo });
            int len = ((Integer) Reflect.on(msg).call("getDataLength").get()).intValue();
            String result = (String)Reflect.on(msg).call("readStringOfByteLength", new Object[] { Integer.valueOf(len) }).get();
        // Text before the first "<mqps" is discarded, so each message starts at that element.
        if(result.contains("<mqps")){
	        result = result.substring(result.indexOf("<mqps"), result.length());  
	      }
	      	if("AccoutingStatistics".equalsIgnoreCase(type)) {
					AMLog.debug("MQUtil :: subscribe() :: Currently fetching Accounting stats :: ResourceID - "+resourceId);
					// When a "<Threads" section follows a "<MessageFlow" element, the message is
					// cut just before "<Threads" and the root closing tag is appended again so the
					// remaining XML stays well-formed.
					if(result.contains("<Threads") && result.substring(0, result.indexOf("<Threads")).contains("<MessageFlow")) {
						result = result.substring(0, result.indexOf("<Threads"));
						result += "</WMQIStatisticsAccounting>";
				}
					}
					else if("ResourceStatistics".equalsIgnoreCase(type)) {
						AMLog.debug("MQUtil :: subscribe() :: Currently fetching Resource stats :: ResourceID - "+resourceId);
        // The prefix keeps everything before the first ResourceType element so it can be joined
        // back after the filtering below.
        String prefix = result.substring(0, result.indexOf("<ResourceType name="));
						// Only the JVM ResourceType block is kept: text is cut at its first
						// closing tag, and the closing tags for that block and the root are added
						// back.
						if(result.contains("<ResourceType name=\"JVM\">")) {
							result = result.substring(result.indexOf("<ResourceType name=\"JVM\">"));
							if(result.contains("</ResourceType>")) {
								result = result.substring(0, result.indexOf("</ResourceType>")) + "</ResourceType>";
								result += "</ResourceStatistics>";
      }
      			    result = prefix + result;
      			  }

					}
	      // Each trimmed message goes on its own line inside the <MQResult> wrapper.
	      messageData.append(result).append("\n");
	      counter++;
	      
          // The elapsed time is checked only after a message has been read, so a get that is
          // already blocking is not cut short by the limit.
          long timeTakenForDC = System.currentTimeMillis() - dcStartTime;
          if(timeTakenForDC > brokerDCLimitinMilliseconds){
	          AMLog.debug("MQUtil :: subscribe() :: Broke took too much time to respond, Hence Quitting :: Time taken - "+timeTakenForDC+" :: ResourceID - "+resourceId);
        	  // This return skips the closing </MQResult> and the fetched messages, but the
        	  // finally block still closes the topic.
        	  return "brokerNotResponding";
          }
        }
      }
      catch (Exception e)
      {
          // This catch is the usual way out of the endless read loop, reached when a get finds no
          // message.
          AMLog.debug("MQUtil :: subscribe() :: Exception occured while trying to fetch data from the server :: Error info - "+e.getMessage()+" :: ResourceID - "+resourceId);
      }

    }
    catch (Exception e)
    {
	      AMLog.debug("MQUtil :: subscribe :: error occurred while subscription "+e.getMessage()+" :: ResourceID - "+resourceId);
      e.printStackTrace();

    }
    finally
    {
      try
      {
            // The topic is null when its construction failed, so close is called only on an opened
            // topic, and a close failure is logged rather than thrown.
            if (destinationForGet != null) {
                Reflect.on(destinationForGet).call("close");
            }
        }
        catch (Exception e)
        {
	  AMLog.debug("MQUtil :: close :: error occurred while closing subscription : "+e.getMessage()+" :: ResourceID - "+resourceId);
          e.printStackTrace();
        }
    }
	// The closing tag is added on both the normal path and the exception paths, so the result
	// parses as one XML document.
	messageData.append("</MQResult>");
	AMLog.info("MQUtil :: subscribe() :: Message fetched from the server - "+messageData+" :: ResourceID - "+resourceId);
	return messageData.toString();
    }
	
	/**
	 * Parses the string with the DocumentBuilder supplied by SecurityUtil; it returns null on any
	 * failure, so callers must check for null before searching.
	 */
	public static Document convertAsXML(String xmlString)
	{
		Document doc=null;
		try {
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();		    	
		    // getBytes uses the platform default charset; "/advent" is the system ID that relative
		    // references in the document resolve against.
		    doc = docBuilder.parse(new ByteArrayInputStream(xmlString.getBytes()), "/advent");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Returns the value of the first attribute whose name matches regardless of case, or "" when
	 * none does; node should be an element, because DOM returns null attributes for other node
	 * kinds.
	 */
	public static String getNodeAttr(String attrName, Node node) {
		NamedNodeMap attrs = node.getAttributes();
		for (int y = 0; y < attrs.getLength(); y++) {
			Node attr = attrs.item(y);
			if (attr.getNodeName().equalsIgnoreCase(attrName)) {
				return attr.getNodeValue();
			}
		}
		return "";
	}	

	/**
	 * Returns the first node in the list whose name matches regardless of case, or null; only the
	 * given list is searched, not deeper descendants.
	 */
	public static Node getNode(String childNodeName, NodeList nodes) {
		for (int x = 0; x < nodes.getLength(); x++) {
			Node node = nodes.item(x);
			if (node.getNodeName().equalsIgnoreCase(childNodeName)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the first node whose named attribute equals attrValue regardless of case; nodes
	 * lacking the attribute read as "", so an empty attrValue matches them.
	 */
	public static Node getNode(String attrName, String attrValue, NodeList nodes) {
		for (int x = 0; x < nodes.getLength(); x++) {
			Node node = nodes.item(x);
			if (MQUtil.getNodeAttr(attrName, node).equalsIgnoreCase(attrValue)) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Each listed reason code maps to the localized resource key "am.mqseries.event.<code>.name".
	 */
	public static String getEventName(int reasonCode){
		String pcfReasonAsString = null;
		switch (reasonCode) {
		case 2001:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2001.name");
			break;
		case 2016:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2016.name");
			break;
		case 2035:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2035.name");
			break;
		case 2051:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2051.name");
			break;
		case 2053:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2053.name");
			break;
		case 2057:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2057.name");
			break;
		case 2082:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2082.name");
			break;
		case 2085:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2085.name");
			break;
		case 2087:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2087.name");
			break;
		case 2091:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2091.name");
			break;
		case 2092:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2092.name");
			break;
		case 2125:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2125.name");
			break;
		case 2126:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2126.name");
			break;
		case 2184:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2184.name");
			break;
		case 2196:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2196.name");
			break;
		case 2197:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2197.name");
			break;
		case 2198:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2198.name");
			break;
		case 2199:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2199.name");
			break;
		case 2222:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2222.name");
			break;
		case 2223:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2223.name");
			break;
		case 2224:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2224.name");
			break;
		case 2225:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2225.name");
			break;
		case 2226:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2226.name");
			break;
		case 2227:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2227.name");
			break;
		case 2233:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2233.name");
			break;
		case 2234:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2234.name");
			break;
		case 2279:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2279.name");
			break;
		case 2282:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2282.name");
			break;
		case 2283:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2283.name");
			break;
		case 2284:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2284.name");
			break;
		case 2295:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2295.name");
			break;
		case 2296:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2296.name");
			break;
		case 2367:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2367.name");
			break;
		case 2368:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2368.name");
			break;
		case 2369:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2369.name");
			break;
		case 2370:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2370.name");
			break;
		case 2371:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2371.name");
			break;
		case 2411:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2411.name");
			break;
		case 2412:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2412.name");
			break;
		case 2413:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2413.name");
			break;
		case 2537:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2537.name");
			break;
		case 2552:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2552.name");
			break;
		case 2577:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2577.name");
			break;
		case 2578:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.event.2578.name");
			break;
		
		// Any unlisted reason code gives the localized "unknown" text, never null.
		default:
			pcfReasonAsString = FormatUtil.getString("am.mqseries.unknown");
		}
		return pcfReasonAsString;
	}
	
	/**
	 * Only code 1 is named; every other code gives the localized "unknown" text.
	 */
	public static String getBridgeType(int bridgeType) {
		String type = "";
		switch (bridgeType) {
		case 1:
			type = "MQBT_OTMA";
			break;
		default:
			type = FormatUtil.getString("am.mqseries.unknown");break;	
		}
		return type;
	}
	
	/**
	 * Looks the code up among the PCFConstants names that match "MQEVO_.*" and uses the localized
	 * "unknown" text when the lookup yields null.
	 */
	public static String getOrigin(int originCode){
		String origin = PCFConstants.lookup(originCode, "MQEVO_.*");
		origin = origin == null ? FormatUtil.getString("am.mqseries.unknown") : origin;
		return origin;
	}
	
	/**
	 * Returns a two-element array {object type name, object name}. The type code is read from the
	 * message, and it decides which string parameter holds the name.
	 */
	public static String[] getObjectNameAndType(PCFMessage pcfMsg){
		String[] objNameType = null;
		// When the type parameter is missing, getIntParameterValue returns 0, which selects the
		// first case and gives an unknown name.
		int objTypeCode = getIntParameterValue(pcfMsg, 1016);
		String objType = PCFConstants.lookup(objTypeCode, "MQOT_.*");
		switch (objTypeCode) {
		case 0:
			objNameType = new String[]{objType,FormatUtil.getString("am.mqseries.unknown")};
			break;
		case 1:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2016)};
			break;
		case 2:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2010)};
			break;
		case 3:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2012)};
			break;
		case 4:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2022)};
			break;
		case 5:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2015)};
			break;
		case 6:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 3501)};
			break;
		case 7:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2045)};
			break;
		case 8:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2092)};
			break;
		case 10:
			objNameType = new String[]{objType,getStringParameterValue(pcfMsg, 2039)};
			break;
		// These two codes use a fixed type label instead of the PCFConstants lookup result.
		case 1016:
			objNameType = new String[]{"MQOT_CHLAUTH",getStringParameterValue(pcfMsg, 3501)};
			break;
		case 1019:
			objNameType = new String[]{"MQOT_PROT_POLICY",getStringParameterValue(pcfMsg, 2112)};
			break;
		// Unlisted type codes give the localized "unknown" text for both elements.
		default:
			objNameType = new String[]{FormatUtil.getString("am.mqseries.unknown"),FormatUtil.getString("am.mqseries.unknown")};
			break;
		}
		
		return objNameType;
	}
	
	/**
	 * Each lookup helper below works the same way: it finds the constant name for the code among
	 * names matching its prefix pattern and uses the localized "unknown" text when there is none.
	 */
	public static String getApplType(int applTypeCode){
		String applType = PCFConstants.lookup(applTypeCode, "MQAT_.*");
		return applType != null ? applType : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Looks the code up among "MQRC_.*" names.
	 */
	public static String getConversionCode(int convReasonCode){
		String convReason = PCFConstants.lookup(convReasonCode, "MQRC_.*");
		return convReason != null ? convReason : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Looks the code up among "MQCMD_.*" names.
	 */
	public static String getCommand(int command){
		String commandString = PCFConstants.lookup(command, "MQCMD_.*");
		return commandString != null ? commandString : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Looks the code up among the queue-type "MQQT_.*" names.
	 */
	public static String getObjectType(int qType){
		String type = PCFConstants.lookup(qType, "MQQT_.*");
		return type != null ? type : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Looks the code up among "MQRQ_.*" names.
	 */
	public static String getReasonQualifier(int qualifier){
		String reason = PCFConstants.lookup(qualifier, "MQRQ_.*");
		return reason != null ? reason : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Matches only a single "MQOO_.*" constant; a code that combines several options finds no
	 * single name and falls back to "unknown".
	 */
	public static String getOptions(int optionCode){
		String option = PCFConstants.lookup(optionCode, "MQOO_.*");
		return option != null ? option : FormatUtil.getString("am.mqseries.unknown");
	}
	
	/**
	 * Codes 0 to 3 give localized strings, and any other code gives "".
	 */
	public static String getEventStatus(int statusCode){
		String status = "";
		switch (statusCode) {
	      case 0:
	        status = FormatUtil.getString("am.mqseries.event.status.disabled");
	        break;
	      case 1:
	        status = FormatUtil.getString("am.mqseries.event.status.enabled");
	        break;
	      case 2:
	        status = FormatUtil.getString("am.mqseries.event.status.exception");
	        break;
	      case 3:
	        status = FormatUtil.getString("am.mqseries.event.status.nodisplay");
	        break;
	      default:
	        break;
		}
		return status;
	}
	
	/**
	 * Codes 0 to 2 give localized mode strings, and any other code gives "".
	 */
	public static String getServiceMode(int mode){
		String serviceMode = "";
		switch (mode) {
	      case 0:
	        serviceMode = FormatUtil.getString("am.mqseries.service.mode.qmgr");
	        break;
	      case 1:
	        serviceMode = FormatUtil.getString("am.mqseries.service.mode.qmgr.start");
	        break;
	      case 2:
	        serviceMode = FormatUtil.getString("am.mqseries.service.mode.manual");
	        break;
	      default:
	        break;
		}
		return serviceMode;
	}
	
	/**
	 * Unlike the two-argument overload, returns just a plain English status for codes 0 to 4, and
	 * "" for any other code.
	 */
	public static String getServiceStatus(int statusCode){
		String status = "";
		switch (statusCode) {
	      case 0:
	        status = "Stopped";
	        break;
	      case 1:
	        status = "Starting";
	        break;
	      case 2:
	        status = "Running";
	        break;
	      case 3:
	        status = "Stopping";
	        break;
	      case 4:
	        status = "Retrying";
	        break;
	      default:
	        break;
		}
		return status;
	}
	
	/**
	 * A new formatter per call avoids sharing SimpleDateFormat state, which is not thread-safe;
	 * any formatting failure returns null.
	 */
	public static String formatDateTime(Date dateTime){
		try {
			SimpleDateFormat requiredFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa");
			return requiredFormat.format(dateTime);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reformats "yyyy-MM-dd hh.mm.ss" text into the display pattern; if parsing fails, the input
	 * string is returned unchanged.
	 */
	public static String formatDateTime(String dateTime){
		try {
			SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss");
			SimpleDateFormat requiredFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa");
			return requiredFormat.format(currentFormat.parse(dateTime));
		}
		catch (Exception e) {
			return dateTime;
		}
	}
	
	/**
	 * Case-sensitive exact match against six SYSTEM.ADMIN event queue names; a null name throws.
	 */
	public static boolean isEventQueue(String queueName){
		if(queueName.equals("SYSTEM.ADMIN.QMGR.EVENT") || queueName.equals("SYSTEM.ADMIN.CHANNEL.EVENT") || queueName.equals("SYSTEM.ADMIN.PERFM.EVENT") 
				|| queueName.equals("SYSTEM.ADMIN.CONFIG.EVENT") || queueName.equals("SYSTEM.ADMIN.COMMAND.EVENT") || queueName.equals("SYSTEM.ADMIN.LOGGER.EVENT")){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns true if any entry matches after trimming: "*X" matches names ending in X, "X*"
	 * matches names starting with X, and anything else must match exactly. For example
	 * ["SYSTEM.*"] matches "SYSTEM.DEAD", but ["*.EVENT"] does not match "EVENT". The loop does
	 * not stop at the first match, but that does not change the result.
	 */
	public static boolean isPatternMatch(List<String> strList, String str){
		boolean isMatched = false;
		try {
			for(String currstr : strList){
				currstr = currstr.trim();
	    	 	// A lone "*" passes this test for any string, because every string ends with "".
	    	 	if(currstr.startsWith("*") && str.endsWith(currstr.substring(1))){
	    	 		isMatched = true;
		        }
	    	 	else if(currstr.endsWith("*") && str.startsWith(currstr.substring(0, (currstr.length()-1)))){
	    	 		isMatched = true;
		        }
	    	 	else if(currstr.equals(str)){
	    	 		isMatched = true;
		        }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isMatched;
	}

	/**
	 * Picks an iText font for the user's language: Helvetica for en_US, built-in CJK fonts for
	 * Chinese, Japanese and Korean, and a bundled TTF for ru_RU. Any other locale returns null, so
	 * callers must handle a null font.
	 */
	public static BaseFont getBaseFont() {
		BaseFont bf = null;
		try {
			String userLocale = UserUtil.getUserLanguage();
			if("en_US".equals(userLocale)) {
				bf = BaseFont.createFont("Helvetica", "Cp1252", false);
			}
			else if(("zh_CN".equals(userLocale)) || ("zh_TW".equals(userLocale))) {
				bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			}
			else if("ja_JP".equals(userLocale)) {
				bf = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", false);
			}
			else if("ko_KR".equals(userLocale)) {
				bf = BaseFont.createFont("HYSMyeongJo-Medium", "UniKS-UCS2-H", false);
			}
			else if("ru_RU".equals(userLocale)) {
				// The Russian font is read from the product's webclient fonts directory and
				// embedded in the PDF (the true argument), with the Cyrillic Cp1251 encoding.
				String dir = PureUtils.rootDir + "webclient" + File.separator + "common" + File.separator + "fonts" + File.separator + "RobotoSlab-Regular.ttf";
				bf = BaseFont.createFont(dir, "Cp1251", true);
			}
		} catch (Exception e) {
			try {
				bf = BaseFont.createFont("Helvetica", "Cp1252", false);
			} catch (Exception e1) {}
		}
		return bf;
	}
}
