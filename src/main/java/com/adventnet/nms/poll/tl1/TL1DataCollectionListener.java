/*
 * Polls a TL1 node or interface asynchronously for a batch of PolledData entries and gathers the
 * answers into one CollectedInfo. asyncPoll turns each entry's oid into a TL1 command and tags the
 * request with the entry's index, the stored field list and the component key. It then sends the
 * request through ManagementServer. Results come back through setProtocolResult or processError,
 * which map the index back to the entry and extract values from the response. counter counts
 * entries finished by either path, and checknStoreData creates a StoreData over ci once that count
 * equals the vector size.
 */
package com.adventnet.nms.poll.tl1;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolListener;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.tl1.TL1Interface;
import com.adventnet.nms.topodb.tl1.TL1Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ParamBlock;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1MessageParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TL1DataCollectionListener implements ProtocolListener{
	Vector pdatas=null;
	ManagedObject obj=null;
	String ipaddress=null;
	PollAPI papi=null;
	ManagementServer mSvr=null;
	CollectedInfo ci=null;
	/**
	 * Entries of pdatas finished so far, whether with extracted values or with a fallback. It is
	 * reset to zero at the start of each asyncPoll.
	 */
	private int counter=0;
	/**
	 * Requests actually sent. finalize compares it with callback_counter to log missing or extra
	 * callbacks.
	 */
	private int asyncsend_counter=0;
	/**
	 * Callbacks received. Interim IP/PF acknowledgements are subtracted again, so each request
	 * counts once.
	 */
	private int callback_counter=0;

	public TL1DataCollectionListener(Vector pdatas, ManagedObject obj, String ipaddress,PollAPI papi){
		this.pdatas=pdatas;
		this.obj=obj;
		this.ipaddress=ipaddress;
		this.papi=papi;		
		this.mSvr=ManagementServer.getInstance();
		this.ci=new CollectedInfo();		
			// The collection time is fixed when the listener is built, not when responses arrive.
			long time = System.currentTimeMillis();
			ci.setTime(time);
			PolledData temppd=null;
			// The batch's agent comes from the first non-null entry, so pdatas needs at least one
			// non-null slot.
			for(int i=0;i<pdatas.size();i++){
				if(pdatas.elementAt(i)!=null){
					temppd=(PolledData)pdatas.elementAt(i);
					break;
				}
			}
			ci.setAgent(temppd.getAgent());					
	}

	/**
	 * At collection, compares sends with callbacks and logs whichever imbalance exists. Equal
	 * counts log nothing.
	 */
	protected void finalize(){
		if(callback_counter < asyncsend_counter){
			StoreData sd=new StoreData(ci);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Asynchronous send call backs received  <  Asynchronous sends done for data collection : "),2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: ")+callback_counter+"  <  "+asyncsend_counter,2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Device : ")+obj.getName()+NmsUtil.GetString(" : PolledData Vector size : ")+pdatas.size(),2);
		}else if(callback_counter > asyncsend_counter){
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Asynchronous send call backs received  >  Asynchronous sends done for data collection : "),2);
                        NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: ")+callback_counter+"  >  "+asyncsend_counter,2);
                        NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Device : ")+obj.getName()+NmsUtil.GetString(" : PolledData Vector size : ")+pdatas.size(),2);
		}
	}

	/**
	 * Walks pdatas in index order. An entry is finished at once if it cannot be sent: a null slot,
	 * no command, no key, no stored entry, no stored response field list, a lookup failure, or a
	 * parse or send failure. The method returns as soon as checknStoreData reports the batch
	 * complete. Entries that were sent are finished later by a callback.
	 */
	public synchronized void asyncPoll(){
		counter=0;
		for(int i=0;i<pdatas.size();i++){
			PolledData apd=(PolledData)pdatas.elementAt(i);
			// A null slot still counts toward completion, so the total can reach pdatas.size().
			if(apd==null){
                                counter++;
                                if(checknStoreData()){
                                        return;
                                }
				continue;
			}

			// The oid holds the TL1 input command text that will be parsed and sent.
			String command = apd.getOid();
			if(command == null){
				ci.addPolledData(apd);
				counter++;
				if(checknStoreData()){
					return;
				}
				continue;
			}

			
			PolledData storedpolleddata=null;
			String storedstring=null;
			String storedcompid=null;
			try{
				if(apd.getKey()==null){
					ci.addPolledData(apd);
					counter++;
					if(checknStoreData()){
						return;
					}
					continue;
				}
				// The database copy, not apd, carries the user properties "response"
				// (comma-separated field names) and "componentId" that drive response parsing.
				storedpolleddata=papi.getPolledData(apd.getKey());	
				if(storedpolleddata==null){
					ci.addPolledData(apd);
					counter++;
					if(checknStoreData()){
						return;
					}
					continue;
				}
				storedstring=storedpolleddata.getUserProperty("response");
				if(storedstring==null){
					ci.addPolledData(apd);
					counter++;
					if(checknStoreData()){
						return;
					}
					continue;
				}
				storedcompid=storedpolleddata.getUserProperty("componentId");
			}catch(Exception eg){
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Cannot get the Polled Data from the database for : ")+apd.getKey()+NmsUtil.GetString(" : Cannot get the user properties"),eg);
				ci.addPolledData(apd);
				counter++;
				if(checknStoreData()){
					return;
				}
				continue;
			}
			
			TL1Property tl1prop=new TL1Property();
			tl1prop.setTargetHost(ipaddress);
			// Node-level affixes are passed on only when set on the managed object.
			String temp1=obj.getUserProperty("APPEND_FRONT");
			String temp2=obj.getUserProperty("APPEND_END");
			if(temp1!=null){
				tl1prop.setUserProperty("APPEND_FRONT",temp1);
			}
			if(temp2!=null){
				tl1prop.setUserProperty("APPEND_END",temp2);
			}

			// Anything that is not a TL1Node is cast to TL1Interface. Both supply port, connection
			// handler and session id.
			if(obj instanceof TL1Node){
				tl1prop.setTargetPort(String.valueOf(((TL1Node)obj).getTl1port()));
				tl1prop.setConnectionHandler(((TL1Node)obj).getConnectionHandler());
				tl1prop.setSessionId(((TL1Node)obj).getSessionId());
			}else {
				tl1prop.setTargetPort(String.valueOf(((TL1Interface)obj).getTl1port()));
				tl1prop.setConnectionHandler(((TL1Interface)obj).getConnectionHandler());
                tl1prop.setSessionId(((TL1Interface)obj).getSessionId());
			}
			tl1prop.setResultType(Property.RESULT_STRING);
			// Makes this listener the callback target. The user properties set below travel with
			// the request, so the callback can recover its entry and parsing rules.
			tl1prop.setComponent(this);
			tl1prop.setUserProperty("response",storedstring);
			if(storedcompid!=null){
				tl1prop.setUserProperty("componentId",storedcompid);
			}else{
				// "unknown" stands for a missing component key, and setProtocolResult turns it
				// back into null.
				tl1prop.setUserProperty("componentId","unknown");
			}
			// The vector index identifies the entry in the callback. For example, the third slot
			// is sent as "2".
			tl1prop.setUserProperty("command_number",String.valueOf(i));

			try{
				TL1InputMessageParser tl1impparser = new TL1InputMessageParser();
				// Parsing splits the command into command code, target id, access id, general
				// block and payload block. Each is copied only when present.
				TL1InputMessage tl1message=tl1impparser.createTL1Message(command);
				if(tl1message.getCommandCode()!=null)
					tl1prop.setCommandCode(tl1message.getCommandCode().toString());
				if(tl1message.getTargetId()!=null)
					tl1prop.setTargetId(tl1message.getTargetId());
				if(tl1message.getAccessId()!=null)
					tl1prop.setAccessId(tl1message.getAccessId().toString());
				if(tl1message.getGeneralBlock()!=null)
					tl1prop.setGeneralBlock(tl1message.getGeneralBlock().toString());
				if(tl1message.getMessagePayloadBlock()!=null)
					tl1prop.setMessagePayloadBlock(tl1message.getMessagePayloadBlock().toString());

				mSvr.send(tl1prop);
				// Counted only after send returns without throwing.
				asyncsend_counter++;
			}catch(Exception e){
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error parsing Input Command : ")+command,e);
				ci.addPolledData(apd);
				counter++;
				if(checknStoreData()){
					return;
				}
			}
		}
	}

	/**
	 * Handles one response. It checks the property and its command_number, parses the result, and
	 * for a COMPLD response with text lines extracts the configured fields into ci. A null
	 * argument, a wrong property type, or a missing or out-of-range index only bumps counter. Most
	 * other failures add the entry itself to ci. Any exception is logged and still counts as one
	 * finished entry, so the batch can complete.
	 */
	public synchronized void setProtocolResult(Property property, Object obj){
		try{
			callback_counter++;
			if (property == null || obj == null){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : TL1Property : ")+property+NmsUtil.GetString(" : Result : ")+obj,2);
				counter++;
				checknStoreData();
				return;
			}
		
			if(!(property instanceof TL1Property)){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : Property argument not an instanceof TL1Property"),2);
				counter++;
				checknStoreData();
				return;
			}

			TL1Property rtl1prop=(TL1Property)property;
			String usercommandnumber= rtl1prop.getUserProperty("command_number");
			if(usercommandnumber == null){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : User property lost : command_number : ")+usercommandnumber,2);
				counter++;
				checknStoreData();
				return;
			}
			
			// -1 marks an unparsable number so the range check rejects it. With five entries,
			// "abc" and "7" are both refused.
			int command_number=-1;
			try{
				command_number=Integer.parseInt(usercommandnumber);
			}catch(NumberFormatException e){
				command_number=-1;
			}

			if(command_number < 0 || command_number >= pdatas.size()){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : command_number out of limits (0 to ")+(pdatas.size()-1)+") : "+usercommandnumber,2);
				counter++;
				checknStoreData();
				return;
			}
			PolledData temppolleddata=(PolledData)pdatas.elementAt(command_number);
			if(temppolleddata==null){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error : PolledData at position : ")+usercommandnumber+NmsUtil.GetString(" : is : ")+temppolleddata,2);
				counter++;
				checknStoreData();
				return;
			}
			String fields=rtl1prop.getUserProperty("response");
			String componentId=rtl1prop.getUserProperty("componentId");
			// Undoes the placeholder that asyncPoll set for a missing component key.
			if(componentId.equals("unknown"))
				componentId=null;
			if(fields==null){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : User property lost : response for command_number : ")+usercommandnumber,2);
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
			TL1Message resp=convertResponse(obj);
			if(resp == null){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : Response Message is : ")+resp+NmsUtil.GetString(" : for command : ")+temppolleddata.getOid(),2);
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
			// IP and PF are interim TL1 acknowledgements: the increment is undone and the entry
			// stays open for the final response. Any other acknowledgement code finishes the
			// entry.
			if(resp instanceof com.adventnet.tl1.message.TL1AckMessage){
				String acktype=((com.adventnet.tl1.message.TL1AckMessage)resp).getAckCode();
				if(acktype.equals("IP") || acktype.equals("PF")){
					callback_counter--;
				}else{
					ci.addPolledData(temppolleddata);
					counter++;
					checknStoreData();
				}
				return;
			}
			com.adventnet.tl1.message.TL1ResponseMessage rmess = (com.adventnet.tl1.message.TL1ResponseMessage)resp;
			// Only the completion code COMPLD, trimmed and compared ignoring case, counts as
			// success.
			if(!(rmess.getResponseId().getCompletionCode().trim().equalsIgnoreCase("COMPLD"))){
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Response Message is not successful : ")+rmess+NmsUtil.GetString(" : for command : ")+temppolleddata.getOid(),2);
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
			if(rmess.getTextBlock()==null){
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}			
			// getStatsData skips any element of the text block that is not a TL1Line.
			Vector textlines=rmess.getTextBlock().getTL1LineList();
			if(textlines==null || (textlines.size() == 0)){
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
			Hashtable values=getStatsData(fields,componentId,textlines);
			if(values==null || (values.size() == 0)){
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
			// Each extracted key becomes an instance of the multiple PolledData. A value that
			// parses as a long is stored as a number and any other as a string, so "42" is stored
			// as 42 and "up" as text.
			if(temppolleddata.getIsMultiplePolledData()){
				MultiplePolledData mpd=null;
				try{
					mpd=(MultiplePolledData)temppolleddata;
				}catch(ClassCastException cce){
					mpd=new MultiplePolledData();
					mpd.setId(temppolleddata.getId());
					mpd.setProperties(temppolleddata.getProperties());
				}
				Enumeration enumkeys=values.keys();
				String temp=null;
				while(enumkeys.hasMoreElements()){
					boolean isValue=false;
					long val=0;
					temp=(String)enumkeys.nextElement();
					if(values.get(temp)!=null){
						String str=(String)values.get(temp);
						try{
							val=Long.parseLong(str);
							isValue=true;
						}catch(NumberFormatException e){}
						if(isValue) ci.setValue(mpd, val, temp);
						else ci.setValue(mpd, str, temp);
					}
				}
				counter++;
				checknStoreData();
				return; 
			}else{
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - PolledData not configured as multiple in Polling.conf"),2);
				ci.addPolledData(temppolleddata);
				counter++;
				checknStoreData();
				return;
			}
		}catch(Exception e){
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error collecting stats data"),e);
			counter++;
			checknStoreData();
		}	
	}

	/**
	 * A failed request goes through the same command_number checks as setProtocolResult and then
	 * finishes its entry by adding it unchanged to ci. The property must be a TL1Property.
	 */
	public synchronized void processError(Property property, int errorCode, String errorMsg){
		callback_counter++;
		String usercommandnumber=((TL1Property)property).getUserProperty("command_number");
		if(usercommandnumber == null){
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : User property lost : command_number : ")+usercommandnumber,2);
			counter++;
			checknStoreData();
			return;
		}
			
		int command_number=-1;
		try{
			command_number=Integer.parseInt(usercommandnumber);
		}catch(NumberFormatException e){
			command_number=-1;
		}

		if(command_number < 0 || command_number >= pdatas.size()){
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - In Call Back : command_number out of limits (0 to ")+(pdatas.size()-1)+") : "+usercommandnumber,2);
			counter++;
			checknStoreData();
			return;
		}
		PolledData temppolleddata=(PolledData)pdatas.elementAt(command_number);
		if(temppolleddata==null){
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error : PolledData at position : ")+usercommandnumber+NmsUtil.GetString(" : is : ")+temppolleddata,2);
			counter++;
			checknStoreData();
			return;
		}
		ci.addPolledData(temppolleddata);
		counter++;
		checknStoreData();
		return;
	}

	public void processError(Property property, Object resp){
	}


	// With a component key, every line contributes "<keyvalue>---<field>" entries; otherwise only the first line is read.
	private Hashtable getStatsData(String fields, String key, Vector textlines){
		if(fields == null || textlines==null  || textlines.size() == 0){
			return null;
		}
		int usedefaulkey=-1;
		boolean useKey_Value_Pair=false;

		// A non-negative number or any non-numeric string as key selects key/value mode. A
		// negative number falls back to first-line mode, the same as no key.
		if(key != null){
			try{
				usedefaulkey=Integer.parseInt(key);
				if(usedefaulkey < 0){
					usedefaulkey=-1;
				}else{
					useKey_Value_Pair=true;
				}
			}catch(NumberFormatException e){
				usedefaulkey=-1;
				useKey_Value_Pair=true;
			}
		}
		Hashtable ret= new Hashtable();
		Vector f=new Vector();
		StringTokenizer st=new StringTokenizer(fields,",");
		while(st.hasMoreTokens()){
			f.addElement(st.nextToken());
		}
		
		if(useKey_Value_Pair){
			for(int i=0;i<textlines.size();i++){
				Hashtable ht=null;
				if(textlines.elementAt(i) instanceof TL1Line){
					ht=convertTL1Line((TL1Line)textlines.elementAt(i),true);
					if(ht==null || (ht.size() == 0)){continue;}
				}else{
					continue;
				}

				// Lines without the key are skipped. A numeric key such as "0" matches an unnamed
				// parameter by its position, because convertTL1Line numbers those in key mode.
				if(ht.get(key)==null){
					continue;
				}
				// Example: key "AID", fields "IN,OUT", and a line with AID=p1, IN=5, OUT=7 give
				// "p1---IN"=5 and "p1---OUT"=7. A field absent from the line is left out.
				for(int j=0;j<f.size();j++){
					String tempkey = (String)ht.get(key)+"---"+(String)f.elementAt(j);
					String tempval= (String)ht.get(f.elementAt(j));
					if(tempval!=null && ht.get(key)!=null){
						ret.put(tempkey,tempval);
					}
				}
			}
			return ret;
		}else{

			// Only the first text line is read, and unnamed values are reachable only through a
			// field named position_defined.
			Hashtable ht=null;
			if(textlines.elementAt(0) instanceof TL1Line){
				ht=convertTL1Line((TL1Line)textlines.elementAt(0),false);
				if(ht==null || (ht.size() == 0)){
					return ret;
				}
			}else{
				return ret;
			}

			for(int j=0;j<f.size();j++){
				String temp=(String)f.elementAt(j);
				String tempval=null;

				if(temp!=null){
					tempval=(String)ht.get(f.elementAt(j));
				}

				if(tempval!=null){
					ret.put(temp,tempval);
				}
			}	
			return ret;		
		}

	}

	/**
	 * Returns message objects unchanged and returns null for null, Integer or Long results. Any
	 * other result is cast to String and parsed as a TL1 message; a parse failure is logged and
	 * yields null.
	 */
	private TL1Message convertResponse(Object stringObj){
		String command=null;
		if(stringObj == null) return null;
		if(stringObj instanceof Integer) return null;
		if(stringObj instanceof Long) return null;
		if(stringObj instanceof TL1ResponseMessage) 
			return (TL1Message)stringObj;
		if(stringObj instanceof TL1AckMessage) 
			return (TL1Message)stringObj;

		command = (String)stringObj;
		if(command == null) return null;
		// Marker text becomes real line breaks before parsing: "<CR>" plus a newline becomes a
		// carriage return, and "<LF>" becomes a newline.
		command=findAndReplace(command, "<CR>\n", "\r");
		command=findAndReplace(command, "<LF>", "\n");
		TL1MessageParser tl1netparser = new TL1MessageParser();
		try{
			TL1Message tl1message=tl1netparser.createTL1Message(command);
			return tl1message;
		}catch(Exception e){
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error parsing Response Message : ")+command,e);
			return null;
		} 
	}

	/**
	 * Flattens every parameter block of the line into one name-to-value table, skipping values
	 * that are missing or the word null. Unnamed parameters are keyed by their position when
	 * usekey is true, or appended to the position_defined entry otherwise. For example, unnamed
	 * values 5 then 7 give position_defined "#5#7".
	 */
	private Hashtable convertTL1Line(TL1Line tl1line, boolean usekey){
		Hashtable result = new Hashtable();
		if(tl1line == null) return result;
		Vector v = tl1line.getBlock();
		if(v==null || (v.size() == 0)) return result;
		int paramCount = 0;
		for(int i=0;i<v.size();i++)
		{
			TL1ParamBlock tl1block = (TL1ParamBlock)v.elementAt(i);
			if(tl1block == null) continue;
			Vector params = tl1block.getParameters();
			if(params == null || (params.size() == 0)) continue;
			for(int j=0;j<params.size();j++)
			{
				TL1Param param = (TL1Param)params.elementAt(j);
				if(param == null) continue;
				String key = param.getParamName();
				String value = param.getParamValue();
				if(value==null || value.trim().equalsIgnoreCase("null")) continue;

				if((key != null) && (!key.trim().equalsIgnoreCase("null"))){
					result.put(key,value);
				}else{
					if(usekey){
						result.put(String.valueOf(paramCount),value);
					}
					else{
						if((result.get("position_defined"))==null){
							result.put("position_defined",new String());
						}		
						String retval = (String)result.get("position_defined");
						result.put("position_defined",retval+"#"+value);
					}
				}
				// Counts every kept parameter, named or not. An unnamed parameter in second place
				// after a named one therefore gets key "1".
				paramCount++;
			}
		}
		return result;
	}

	/**
	 * Copies the text before each match plus the replacement, then continues after the match, so
	 * replacements are never rescanned. Replacing "ab" with "x" in "aabab" gives "axx".
	 */
	private String findAndReplace(String original, String find, String replace){
		String newString = new String();
		while(original.indexOf(find) != -1)
		{
			newString = newString + original.substring(0,original.indexOf(find)) + replace;
			original = original.substring(original.indexOf(find) + find.length());
		}
		newString = newString + original;
		return newString;	
	}

	/**
	 * Returns true only when counter equals pdatas.size(), after creating the StoreData over ci. A
	 * higher count is only logged and returns false, as does a lower one.
	 */
	private boolean checknStoreData(){
		if(counter == pdatas.size()){
			StoreData sd=new StoreData(ci);
			return true;
		}else if(counter>pdatas.size()){
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Processing : Counter exceeds the number of PollDatas"),2);
			return false;
		}else{
			return false;
		}
	}
}
