/*
 * Reads monitoring event messages from an MQ queue by browsing, so they stay on the queue, and
 * turns each into a map of display fields. getEvents opens the queue, walks it from the first
 * message to the last, and keeps those whose put time falls in the requested day range. It hands
 * each kept message to processPCFMessage, which parses it as PCF, filters it by reason code and
 * fills the map, partly through a reflective call into EventUtil. containsInMap then applies the
 * optional free-text filter. The date bounds and queue name are instance fields that each
 * getEvents call overwrites.
 */
package com.me.apm.server.mqseries.event;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.me.apm.server.mqseries.util.MQUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joor.Reflect;

public class EventManager {
    private PCFMessageAgent pcfAgent = null;
    /**
     * Connection supplied by the caller; getEvents opens and closes a queue on it but never
     * disconnects it.
     */
    private MQQueueManager qmgr = null;
    /**
     * Put-time bounds parsed from the date strings; null leaves that side of the range open.
     */
    private Calendar fromEventDate=null;
    private Calendar toEventDate=null;
	private String queueName;
    
	public EventManager(MQQueueManager qmgr,PCFMessageAgent pcfAgent) {
        this.qmgr = qmgr;
        this.pcfAgent = pcfAgent;
    }
	
	/**
	 * Dates are "MM/dd/yyyy" day strings, and null or empty means no bound. Results keep queue
	 * order. MQ, parse and other errors are logged, not rethrown, and the list gathered so far is
	 * returned.
	 */
	public List<HashMap<String, String>> getEvents(String queueName, String fromDate, String toDate, String searchString, String reasonCodes)  throws MQException {
	    
	    List<HashMap<String, String>> eventsList = new ArrayList<HashMap<String, String>>();
        Calendar cal = null;
		MQQueue queue = null;
	    MQGetMessageOptions gmo = new MQGetMessageOptions();
	    MQMessage msg = new MQMessage();
	    int version = 0;
	    int platform = 0;
		boolean nextMsg = true;
		this.queueName = queueName;
		fromEventDate = null;
		toEventDate = null;
		try{
			version = qmgr.getCommandLevel();
			// Levels above 699 can be asked for the platform directly. Older levels only set MVS
			// when the command queue is named SYSTEM.COMMAND.INPUT (any case); otherwise platform
			// stays 0.
			if(qmgr.getCommandLevel() > 699){
				int[] selectors = {MQC.MQIA_PLATFORM, MQC.MQIA_COMMAND_LEVEL};
				int[] results = new int[2];
				qmgr.inquire(selectors, results, new byte[0]);
				platform = results[0];
				version = results[1];
			}else{
			    version = qmgr.getCommandLevel();
				if(qmgr.getCommandInputQueueName().equalsIgnoreCase("SYSTEM.COMMAND.INPUT")){//No I18N
				    platform = MQC.MQPL_MVS; 	
				}
			}
			AMLog.info("EventManager :: getEvents :: (Platform=" + MQUtil.getPlatform(platform) + ", Level=" + version + ")");   
			queue = qmgr.accessQueue(this.queueName, MQC.MQOO_INPUT_AS_Q_DEF | MQC.MQOO_BROWSE | MQC.MQOO_FAIL_IF_QUIESCING, null, null, null);			
			gmo.options = MQC.MQGMO_CONVERT | MQC.MQGMO_BROWSE_FIRST | MQC.MQGMO_FAIL_IF_QUIESCING;
			AMLog.info("EventManager :: getEvents :: Processing EVENT queue '"+this.queueName);
			
			List<String> reasonCodeList = EventUtil.getMappedEventReasonCodes(reasonCodes);
			
			//parse date
			if(fromDate != null && !"".equals(fromDate)){
			    fromEventDate = Calendar.getInstance();
			    // The day gets "-00:00:00" appended and then loses one second, so the lower bound
			    // becomes 23:59:59 of the previous day. Any message put from that day's midnight
			    // on passes the !before test.
			    fromEventDate.setTime(new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss").parse(fromDate+"-00:00:00"));
			    fromEventDate.add(Calendar.SECOND, -1);
			}
			if(toDate != null && !"".equals(toDate)){
			    toEventDate = Calendar.getInstance();
			    // Extending to 23:59:59 makes the whole last day fall inside the range.
			    toEventDate.setTime(new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss").parse(toDate+"-23:59:59"));
			}
			
			// The loop ends only through the break when get throws, such as when no further
			// message is available.
			do {
			    try {
					if(qmgr.getCommandLevel() > 699){
						//do not return message properties
						gmo.options = gmo.options | 0x4000000;
					}
					// MQGET matches on a non-empty messageId or correlationId, and the previous
					// get filled both in. Without this reset, the next browse would look only for
					// that same message.
					msg.clearMessage();
					msg.correlationId = MQC.MQCI_NONE;
					msg.messageId = MQC.MQMI_NONE;
					// Character set and encoding tell MQGMO_CONVERT what form to convert the
					// message data into.
					msg.characterSet = qmgr.getCharacterSet();
					msg.encoding = MQC.MQENC_INTEGER_NORMAL + MQC.MQENC_DECIMAL_NORMAL + MQC.MQENC_FLOAT_IEEE_NORMAL;
					
					queue.get(msg, gmo);
					
					//get date and time when Message was put to queue
                    cal = Calendar.getInstance();
                    cal = msg.putDateTime;
                    // Both bounds are inclusive; a null bound skips its check.
                    if((fromEventDate == null || !cal.before(fromEventDate)) && (toEventDate == null || !cal.after(toEventDate))){
    					HashMap<String, String> message = processPCFMessage(msg, platform, pcfAgent, reasonCodeList);
    					if(message != null){
                            // An empty search string keeps every event. A null one goes to
                            // containsInMap, where indexOf(null) throws inside its catch, so
                            // nothing is kept.
                            if("".equals(searchString)){//search all
                                eventsList.add(message);
                            }else if(!"".equals(searchString) && containsInMap(message, searchString)){//search in data
                                eventsList.add(message);
                            }
    					}
                    }
					// Options are replaced rather than extended, so every get after the first
					// advances the browse cursor instead of restarting at the first message.
					gmo.options = MQC.MQGMO_CONVERT+MQC.MQGMO_BROWSE_NEXT+MQC.MQGMO_FAIL_IF_QUIESCING;
				} catch (MQException mqe) {
					nextMsg = false;
					AMLog.debug("EventManager :: getEvents :: MQGET ended with reason code " + mqe.reasonCode);
					break;
				}
			} while (nextMsg);
			queue.close();
			// Nulling the reference after a normal close keeps the finally block from closing the
			// queue a second time.
			queue = null;
		}catch (MQException mqe) {
			AMLog.debug("EventManager :: getEvents ::  MQ Error Occured Processing Events " + mqe.reasonCode);
		}catch (Exception e) {
			AMLog.debug("EventManager :: getEvents :: Error Occured Processing Events : "+e.getMessage());//No I18N
			e.printStackTrace();
		}finally{
			if(queue != null){
				try{
					queue.close();
				}catch (MQException mqe) {
					AMLog.debug("EventManager :: getEvents :: Error closing queue " + mqe.reasonCode);
				}
			}
		}
		return eventsList;
	}
    
    
    /**
     * To check whether required string is contained in MQ event details
     * @param message
     * @return
     */
    private  boolean containsInMap(HashMap<String, String> message, String searchString){
        boolean contains = false;
        try{
            // Case-sensitive substring match over every value; keys are ignored. Any exception,
            // for example from a null value, ends the scan and returns false.
            Iterator iterator = message.values().iterator();
            String val;
            while(iterator.hasNext()){
                val = (String)iterator.next();
                if(val.indexOf(searchString)!=-1){
                    contains = true;
                    break;
                }
            }
        }catch(Exception e){
            
        }
        return contains; 
    }
    
    
    /**
     * Processing of MQ Event message
     * @param msg
     * @param platform
     * @param pcfAgent
     * @param reasonCodes
     * @return
     */
    private  HashMap<String, String> processPCFMessage(MQMessage msg, int platform, PCFMessageAgent pcfAgent, List<String> reasonCodes){
        PCFMessage pcfMsg = null;
        HashMap<String, String> message = new HashMap<String, String>();
        try {
            // Parses the browsed bytes; a message that is not valid PCF throws, the method returns
            // null, and the event is dropped.
            pcfMsg = new PCFMessage(msg);
            //Filter based on reasonCodes
            int reasonCode =  pcfMsg.getReason();
            // An empty list means no reason filter. Otherwise the code is compared as a decimal
            // string, e.g. 1234 matches "1234".
            if(reasonCodes.size() > 0 && !reasonCodes.contains(String.valueOf(reasonCode))){
                return null;
            }
                        
            //set message put time
            message.put("PutTime",new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a").format(msg.putDateTime.getTime()));//No I18N
            //add reason code details(reasonCode & reason code name)
            message.put("ReasonCode",reasonCode + "(" + PCFConstants.lookupReasonCode(pcfMsg.getReason()) + ")" );//No I18N
            //add event name
            message.put("EventName", MQUtil.getEventName(reasonCode));//No I18N
            
            EventUtil util = new EventUtil();
            // Event-specific fields come from an EventUtil method named after the reason code:
            // code 1234 calls get1234Details(pcfMsg, message), which adds to the same map. If no
            // such method exists, jOOR throws and the whole event is dropped as null rather than
            // returned with only the common fields.
            Reflect.on(util).call("get"+reasonCode+"Details", pcfMsg,message);
            return message;
        } catch (Exception e) {
            AMLog.debug("EventManager :: processPCFMessage :: error occurred while processing the message : "+e.getMessage());
        }
        return null;
        
    }
    
    
}
