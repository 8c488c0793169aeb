/*
 * Polls TL1 devices synchronously and records the parsed values into a CollectedInfo. collectData
 * checks the batch through its first non-null PolledData, resolves the TL1 node or interface and
 * its IP, and then runs collectDataSync once for each non-null entry against one shared
 * CollectedInfo. collectDataSync reads the stored copy's "response" and "componentId" user
 * properties, parses the entry's OID as a TL1 input command and sends it with
 * ManagementServer.syncSend. It then turns the reply, through convertResponse, convertTL1Line and
 * getStatsData, into name/value pairs set on a MultiplePolledData. The three API handles are
 * cached in fields after the first successful lookup.
 */
package com.adventnet.nms.poll.tl1;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.topodb.tl1.TL1Interface;
import com.adventnet.nms.topodb.tl1.TL1Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1MessageParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TL1DataCollectorSync implements ProtocolProvider{

	/**
	 * These API handles are filled lazily by collectData and reused by collectDataSync for every
	 * later call on this instance.
	 */
	private TopoAPI      		topoApi		 = null;
	private PollAPI      		pollApi      = null;
	private ManagementServer 	ms			 =	null;

	/**
	* The collectData method implemented for the ProtocolProvider
	* configured for the TL1 Protocol in Polling.conf
	* Get the Polled Data values which also has the other details like
	* Parent Object, Managed Object, Prpperties required for TL1 Data Collection
	* through TL1, set the values in the Stats Table
	*/

	public void collectData(Vector polledDataList){
		if((polledDataList == null) || (polledDataList.size() == 0)) return;
		PolledData pollData = null;
		// Only the first non-null entry is checked for protocol and used to resolve the target, so
		// every later entry is sent to that same device.
		for(int i=0;i<polledDataList.size();i++){
			if(polledDataList.elementAt(i) != null) {
				pollData = (PolledData)polledDataList.elementAt(i);
				break;
			}
		}
		if(pollData == null) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - All PollData are NULL"),2);
			return;
		}
		if(!(pollData.getProtocol()).equals("TL1")) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Wrong Configuration : TL1 Data Collection cannot be done for Non TL1 Protocol data"),2);
			return;
		}

		if(pollApi == null)	pollApi  = (PollAPI)   NmsUtil.getAPI("PollAPI");

		if(topoApi == null) topoApi  = (TopoAPI)   NmsUtil.getAPI("TopoAPI");

		if(ms == null)		ms	=  ManagementServer.getInstance();

		if( (pollApi == null) || (topoApi == null) || (ms == null)) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - API handle is NULL :"),2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: TopoAPI           : " + topoApi),2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: PollAPI           : " + pollApi),2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Management Server : " + ms),2);
			return;
		}
		ManagedObject mo = null;
		try {
			if(pollData.getParentObj() != null) {
				mo = topoApi.getByName(pollData.getParentObj());
			}
			// The agent name is the fallback when the parent object is absent, or when it is not a
			// TL1 node or interface.
			if((mo == null) || (!(mo instanceof TL1Node) && !(mo instanceof TL1Interface))) {
				if(pollData.getAgent() != null) {
					mo = topoApi.getByName(pollData.getAgent());
				}
			}
		}catch(Exception ex) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error - Can't get the ManagedObject of the PolledData : ") + pollData,ex);
			return;
		}
		if( mo == null ) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Can't get the ManagedObject of the PolledData : ") + pollData,2);
			return;
		}
		if(!(mo instanceof TL1Node) && !(mo instanceof TL1Interface)) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Wrong Configuration : TL1 Data Collection cannot be done for Non TL1 object : ")+mo.getName(),2);
			return;
		}
		String session = "unknown";
		if(mo instanceof TL1Node) {
			session = ((TL1Node)mo).getSessionId();
		} else {
			session = ((TL1Interface)mo).getSessionId();
		}
		if( (session == null) || (session.equals("unknown")) ) {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Invalid SessionId : "+mo.getName()),2);
				return;
		}
		String ip = ((TopoObject)mo).getIpAddress();
		if(ip == null) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error -  Can't get the TL1 Interface IP Address : ")+mo.getName(),2);
			return;
		}

		// One CollectedInfo, timestamped before any request goes out, gathers the results of every
		// entry in the batch; its agent comes from the first non-null entry.
		CollectedInfo cInfo = new CollectedInfo();
		cInfo.setTime(System.currentTimeMillis());
		cInfo.setAgent(pollData.getAgent());
		for(int i=0;i<polledDataList.size();i++) {
			PolledData pdata = (PolledData)polledDataList.elementAt(i);
			if(pdata == null) continue;
			collectDataSync(cInfo, pdata, mo, ip);
		}
		// The filled CollectedInfo is passed to StoreData only after every entry has been
		// processed.
		StoreData sd = new StoreData(cInfo);
	}

	/**
	 * Sends one entry's TL1 command and records its values on cInfo. Most failure paths add
	 * pollData to cInfo without values, some with an error message. An IP or PF acknowledgement,
	 * or an exception caught at the end, adds nothing.
	 */
	private void collectDataSync(CollectedInfo cInfo, PolledData pollData, ManagedObject mo, String ip) {
		try {
			// The OID holds the TL1 input command text, which is parsed below into the request
			// fields.
			String oid = pollData.getOid();
			if(oid == null) {
				cInfo.addPolledData(pollData);
				return;
			}
			PolledData tlPdata = null;
			String response = null;
			String cid_String = null;

			try {
				if(pollData.getKey() == null){
					cInfo.addPolledData(pollData);
					return;
				}
				// The stored copy from PollAPI supplies the user properties, not the passed entry.
				// "response" lists the fields to read, separated by commas, and "componentId"
				// selects the index used by getStatsData.
				tlPdata	= pollApi.getPolledData(pollData.getKey());
				if(tlPdata == null) {
					cInfo.addPolledData(pollData);
					return;
				}
				response = tlPdata.getUserProperty("response");
				if(response == null) {
					cInfo.addPolledData(pollData);
					return;
				}
				cid_String = tlPdata.getUserProperty("componentId");
			}catch(Exception ex) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Cannot get the Polled Data from the database for : ") + pollData.getKey() + NmsUtil.GetString(" : Cannot get the user properties"),ex);
				cInfo.addPolledData(pollData);
				return;
			}

			TL1Property propObj		= new TL1Property();
			propObj.setTargetHost(ip);
			// The managed object's APPEND_FRONT and APPEND_END user properties are copied to the
			// request only when they are set.
			String appendStr1 = mo.getUserProperty("APPEND_FRONT");
			String appendStr2 = mo.getUserProperty("APPEND_END");
			if(appendStr1 != null) propObj.setUserProperty("APPEND_FRONT",appendStr1);
			if(appendStr2 != null) propObj.setUserProperty("APPEND_END",appendStr2);



			// Port, connection handler and session id come from whichever TL1 type the object is;
			// collectData has already ruled out any other type.
			if(mo instanceof TL1Node) {
				propObj.setTargetPort(String.valueOf(((TL1Node)mo).getTl1port()));
				propObj.setConnectionHandler(((TL1Node)mo).getConnectionHandler());
				propObj.setSessionId(((TL1Node)mo).getSessionId() );
			} else {
				propObj.setTargetPort(String.valueOf(((TL1Interface)mo).getTl1port()));
				propObj.setConnectionHandler(((TL1Interface)mo).getConnectionHandler());
				propObj.setSessionId(((TL1Interface)mo).getSessionId() );
			}
			propObj.setResultType(Property.RESULT_STRING);

			try {
				TL1InputMessageParser parser = new TL1InputMessageParser();
				// Each part of the parsed command is copied only when present, so a command
				// without a general block leaves that field unset.
				TL1InputMessage msg = parser.createTL1Message(oid);
				if(msg.getCommandCode() != null )propObj.setCommandCode(msg.getCommandCode().toString());
				if(msg.getTargetId() != null) propObj.setTargetId(msg.getTargetId());
				if(msg.getAccessId() != null) propObj.setAccessId(msg.getAccessId().toString());
				if(msg.getGeneralBlock() != null) propObj.setGeneralBlock(msg.getGeneralBlock().toString());
				if(msg.getMessagePayloadBlock() != null) propObj.setMessagePayloadBlock(msg.getMessagePayloadBlock().toString());
			}catch(Exception ex) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error parsing Input Command : ") + oid,ex);
				cInfo.addPolledData(pollData);
				return;
			}


			// syncSend waits for the reply, and a null event is treated as a timeout.
			ManagementServerResultEvent resultEv = ms.syncSend(propObj);
			if(resultEv == null) {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: resultEv == NULL"),2);
				cInfo.addPolledData(pollData);
				NmsLogMgr.POLLERR.log("Request timed out for command: "+oid+ "sent to device: "+ip,2);
				cInfo.setErrorMessage(pollData, "Request timed out");
				return;
			}
			TL1Message msgResponse	= convertResponse(resultEv);
			if(msgResponse == null) {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Response Message == NULL"),2);
				cInfo.addPolledData(pollData);
				cInfo.setErrorMessage(pollData, "No Response Received");
				return;
			}
			// An acknowledgement carries no data. Codes IP and PF return without touching cInfo,
			// and any other code adds pollData with no values.
			if(msgResponse instanceof TL1AckMessage) {
				String appendStr = ((TL1AckMessage)msgResponse).getAckCode();
				if(!appendStr.equals("IP") && !appendStr.equals("PF")) {
					cInfo.addPolledData(pollData);
					return;
				}
				return;
			}
			TL1ResponseMessage responseMessage = (TL1ResponseMessage)msgResponse;
			// Only a completion code of COMPLD counts as success, ignoring case and surrounding
			// spaces.
			if(!(responseMessage.getResponseId().getCompletionCode()).trim().equalsIgnoreCase("COMPLD")) {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Response Message is not successful : ") + responseMessage.getResponseId().getCompletionCode(),2);
				cInfo.addPolledData(pollData);
				cInfo.setErrorMessage(pollData, "TL1Response received not successful");
				return;
			}
			if(responseMessage.getTextBlock() == null) {
				cInfo.addPolledData(pollData);
				NmsLogMgr.POLLERR.log("Response received without TextBlock -- No Data collected for  "+oid+"sent to device: "+ip,2);
				cInfo.setErrorMessage(pollData, "No Data Collected");
				return;
			}
			Vector lineList = responseMessage.getTextBlock().getTL1LineList();
			if((lineList == null) || (lineList.size() == 0)) {
				cInfo.addPolledData(pollData);
				return;
			}
			// statsData maps field names, or "index---field" keys when a component index is set,
			// to raw string values.
			Hashtable statsData = getStatsData(response,cid_String,lineList);
			if((statsData == null) || (statsData.size() == 0)) {
				cInfo.addPolledData(pollData);
				NmsLogMgr.POLLERR.log("Response received did not contain the required data -- No Data collected for  "+oid+"sent to device: "+ip,2);
				cInfo.setErrorMessage(pollData, "No Data Collected");
				return;
			}
			MultiplePolledData multiPData = null;
			// Values are stored only against a MultiplePolledData, and an entry not flagged
			// multiple is logged and added without values. If the stored copy is flagged multiple
			// but is another class, a new MultiplePolledData with the same id and properties is
			// used instead.
			if(tlPdata.getIsMultiplePolledData()) {
				try {
					multiPData = (MultiplePolledData)tlPdata;
				}catch(ClassCastException e) {
					multiPData = new MultiplePolledData();
					multiPData.setId(tlPdata.getId());
					multiPData.setProperties(tlPdata.getProperties());
				}
			} else {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - PolledData not configured as multiple in Polling.conf"),2);
				cInfo.addPolledData(pollData);
				return;
			}
			Enumeration supp = statsData.keys();
			while(supp.hasMoreElements()) {
				String token = (String) supp.nextElement();
				if(statsData.get(token) != null) {
					long supportedL = 0;
					String supportedS = (String) statsData.get(token);
					boolean isString = false;
					try{
						// A value that parses as a long is stored as a number, and any other value
						// as a string; for example "42" goes in as 42L while "IS-NR" stays text.
						supportedL = Long.parseLong(supportedS);
						isString = true;
					}catch(NumberFormatException nfe) {isString = false;}
					if(isString) {
						cInfo.setValue(multiPData,supportedL,token);
					} else {
						cInfo.setValue(multiPData,supportedS,token);
					}

				}
			}
			return;
		}catch(Exception ex) {
			// Any unexpected exception is logged, and the entry is not added to cInfo.
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error collecting stats data"),ex);
		}
	}


	/**
	* Parse the Response got from the TL1Device and get the required values for fileds
	* configured through the properties of the Polled Data into the Hashtable
	*/
	private Hashtable getStatsData(String statsProperty, String indexProperty, Vector lineList) {
		// Returns null when there is no field list or no lines. componentId chooses the mode. A
		// value parsing to an int of 0 or more, or one that is not a number at all, selects
		// per-line indexed mode. A null or negative value reads only the first line, by field
		// name.
		if((statsProperty == null) || (lineList == null) || (lineList.size() == 0)) return null;
		int indexPosition = -1;
		boolean isPosDefined = false;
		if(indexProperty != null )  {
			try{
				int indVal = Integer.parseInt(indexProperty);
				if(indVal >= 0) {
					isPosDefined = true;
					indexPosition = indVal;
				}
			}catch(NumberFormatException nfe) {
				// A non-numeric componentId still selects indexed mode and is then looked up as a
				// parameter name.
				indexPosition = -1;
				isPosDefined = true;
			}
		}

		Hashtable responseHB = new Hashtable();

		Vector fieldList = new Vector();
		StringTokenizer st = new StringTokenizer(statsProperty,",");
		while(st.hasMoreTokens()) {
			fieldList.addElement(st.nextToken());
		}

		if(isPosDefined) {
			for(int j=0;j<lineList.size();j++) {
				Hashtable respH = new Hashtable();
				TL1Line line = null;
				if(lineList.elementAt(j) instanceof TL1Line) {
					line = (TL1Line)lineList.elementAt(j);
				}
				else {
					continue;
				}
				respH = convertTL1Line(line,true);
				if((respH == null) || (respH.size() == 0)) {
					continue;
				}
				boolean isIndexed = false;
				// indexProperty is used as the key into the line's map. A numeral picks the
				// unnamed parameter at that position, and other text picks a named parameter.
				// Lines that lack it are skipped.
				if(respH.get(indexProperty) != null ){
					isIndexed = true;
				}
				if(!isIndexed) continue;
				for(int i=0;i<fieldList.size();i++) {
					// For example, a line with unnamed "AID-1" followed by named RX=5 maps to
					// {"0":"AID-1","RX":"5"}. With componentId "0" and field RX, this stores
					// "AID-1---RX" -> "5". A later line with the same index value and field
					// overwrites the earlier entry.
					String str = (respH.get(indexProperty)).toString();
					str = str + "---" + fieldList.elementAt(i).toString();
					if(respH.get(fieldList.elementAt(i)) != null) responseHB.put(str,(String)respH.get(fieldList.elementAt(i)));
				}
			}
			return responseHB;
		}

		// Without an index only the first line is read. Its unnamed parameters are joined under
		// "position_defined", and can be selected by listing that name as a field.
		if(!(lineList.elementAt(0) instanceof TL1Line)) {
			return responseHB;
		}
		Hashtable temp = convertTL1Line((TL1Line)lineList.elementAt(0),false);
		if((temp == null) || (temp.size() == 0))
			return responseHB;
		for(int j=0;j<fieldList.size();j++) {
			String str = fieldList.elementAt(j).toString();
			Object valObj = temp.get(fieldList.elementAt(j));
			String val = (valObj != null) ? valObj.toString() : null;
			if(val != null) responseHB.put(str,val);
		}
		return responseHB;
	}

	/**
	* The Response recieved from the Device is converted to the TL1 ManagementServer Lib
	* defined Reponse Message Object. This conversion is required for further parsing
	*/
	private TL1Message convertResponse(ManagementServerResultEvent resEv) {
		// Null, Integer and Long results, or a failed parse, give null. TL1 response and
		// acknowledgement objects are returned unchanged, and any other result is cast to the raw
		// response string.
		if(resEv == null) return null;
		TL1Message msg = null;
		String responseData = null;
		Object obj = resEv.getResult();
		if(obj == null) {
			return null;
		}
		if(obj instanceof Integer) {
			return null;
		}
		if(obj instanceof Long) {
			return null;
		}
		if(obj instanceof TL1ResponseMessage) {
			return (TL1Message)obj;
		}
		if(obj instanceof TL1AckMessage) {
			return (TL1Message)obj;
		}
		responseData = (String)obj;
		if(responseData == null) {
			return null;
		}
		// Literal <CR> and <LF> markers are turned into real carriage-return and line-feed
		// characters before parsing, with "<CR>\n" becoming a single "\r".
		responseData = findAndReplace(responseData, "<CR>\n", "\r");
		responseData = findAndReplace(responseData, "<LF>", "\n");

		try {
		TL1MessageParser parser = new TL1MessageParser();
		msg= parser.createTL1Message(responseData);
		}catch(Exception ex) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error parsing Response Message : ") + responseData,ex);
			return null;
		}
		return msg;
	}
  /**
	* Collect the parameters of a TL1Line into a Hashtable keyed by parameter name.
	* Unnamed parameters are keyed by their position, or appended to
	* "position_defined" separated by '#'
	*/
	private Hashtable convertTL1Line(TL1Line line, boolean posDefined) {
		// Parameters whose value is null or the text "null" are skipped and do not advance the
		// position. pos counts every kept parameter, named or not, across all blocks. So for
		// unnamed A, named B and unnamed C, C is keyed "2".
		Hashtable returnVector = new Hashtable();
		if(line == null) return returnVector;
		Vector blocks = line.getBlock();
		if((blocks == null) || (blocks.size() == 0)) {
			return returnVector;
		}
		int pos = 0;
		for(int j=0;j<blocks.size();j++) {
			Vector blocks1 = (Vector)blocks.elementAt(j);
			if((blocks1 == null) || (blocks1.size() == 0))
				continue;
			for(int k=0;k<blocks1.size();k++) {
				TL1Param param = (TL1Param)blocks1.elementAt(k);
				if(param == null)
					continue;
				String pn = param.getParamName();
				String pv = param.getParamValue();
				if((pv == null) || (pv.trim().equalsIgnoreCase("null"))) continue;
				if((pn == null) || (pn.trim().equalsIgnoreCase("null"))) {
					if(posDefined) {
						returnVector.put(String.valueOf(pos), pv);
					}
					else {
						// In first-line mode unnamed values are concatenated, each preceded by
						// '#', giving for example "#A#C".
						String return_defined = (String)returnVector.get("position_defined");
						if((return_defined == null)) {
							returnVector.put("position_defined", new String());
						}
						return_defined = (String)returnVector.get("position_defined");
						return_defined = return_defined+"#"+pv;
						returnVector.put("position_defined", return_defined);
					}
				} else {
					// If a parameter name repeats, the last value is kept.
					returnVector.put(pn, pv);
				}
				pos = pos +1;
			}
		}
		return returnVector;
	}
	private String findAndReplace(String searchString,String Oldstring,String replaceString){
		String newString=new String();
		// Replaces every non-overlapping occurrence from left to right; for example, replacing
		// "<LF>" with "\n" turns "a<LF>b<LF>" into "a\nb\n".
		while(searchString.indexOf(Oldstring)!=-1){
				newString=newString+searchString.substring(0,(searchString.indexOf(Oldstring)));
				newString=newString+replaceString;
				searchString=searchString.substring((searchString.indexOf(Oldstring))+Oldstring.length());
		}
		newString=newString+searchString;
		return newString;
	}
}
