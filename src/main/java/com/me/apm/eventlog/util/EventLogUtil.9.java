package com.me.apm.eventlog.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventLogUtil{
	
	/**
	 * Rule detail lists longer than this hold a Properties object at this index with cluster
	 * settings.
	 */
	private int ruleDetailSize = 23;

        /**
         * Replaces the five HTML-special characters with entities; null stays null.
         */
        private static String escapeHtml(String value) {
        	if(value == null){
        		return null;
        	}
        	StringBuilder sb = new StringBuilder(value.length());
        	for(int i=0; i<value.length(); i++){
        		char c = value.charAt(i);
        		switch(c){
        			case '<': sb.append("&lt;"); break;
        			case '>': sb.append("&gt;"); break;
        			case '&': sb.append("&amp;"); break;
        			case '"': sb.append("&quot;"); break;
        			case '\'': sb.append("&#39;"); break;
        			default: sb.append(c);
        		}
        	}
        	return sb.toString();
        }
        private String getClearEventIDMessage(String checkclearid, String checkcleareventsource, String checkcleareventcategory, String checkcleareventusername) {
    		StringBuffer cleareventmsg=new StringBuffer();
    		// An id of "" or "-1" adds no part; the other criteria are skipped only when empty.
    		// Parts are joined with " , ", and the result is empty when no criterion is set.
    		if(!"".equals(checkclearid) && !"-1".equals(checkclearid) ){
    		cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.id.matched",new String[]{checkclearid}));
    		}
    		if(!"".equals(checkcleareventsource)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    				cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.source.matched",new String[]{checkcleareventsource}));
    			
    		}
    		if(!"".equals(checkcleareventcategory)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    			cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.category.matched", new String[]{checkcleareventcategory}));
    			
    		}	
    		if(!"".equals(checkcleareventusername)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    			cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.username.matched",new String[]{ checkcleareventusername}));
    				
    		}
    		String clearMsgToreturn = cleareventmsg.toString();
    		
    		if(cleareventmsg.length()>0){
    			clearMsgToreturn = FormatUtil.getString("am.eventlog.clearevent.matched.with") +cleareventmsg;
    		}
    		
    		return cleareventmsg.toString();
    		
    	}
        private boolean checkClearEventRuleMatched(String[] eventdetail,String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername, String checkhostEventId) {
    		
    		try{
    		String hostEventId = eventdetail[1];
    		String hostEventSource=eventdetail[2];
    		String hostEventCategory =eventdetail[3];
    		String hostEventUsername =eventdetail[4];
    		// Unlike checkEventWithRule, an event id is required here: an empty id or "-1" never
    		// matches. The other criteria use "" (not "-1") to mean any value.
    		if( "".equals(checkhostEventId) || "-1".equals(checkhostEventId) ){
    			return false;
    		}
    		if(!hostEventId.equalsIgnoreCase(checkhostEventId)  ){
    			return false;
    		}	
    		if(!"".equals(checkcleareventsource)){
    			if(!hostEventSource.equalsIgnoreCase(checkcleareventsource)){
    				return false;
    			}
    		}
    		if(!"".equals(checkcleareventcategory)){
    			if(!hostEventCategory.equalsIgnoreCase(checkcleareventcategory)){
    				return false;
    			}
    		}	
    		if(!"".equals(checkcleareventusername)){
    			// Single quotes in the host user name become backslashes before comparing, so the
    			// stored clear-rule user must hold a backslash wherever the name has a quote.
    			hostEventUsername=hostEventUsername.replace("'", "\\");
    			if(!hostEventUsername.equalsIgnoreCase(checkcleareventusername)){
    				return false;
    			}
    		}
    		} catch(Exception e){
    			e.printStackTrace();
    			return false;
    		}
    		return true;
    	}
        public void formAndAddRCAMessage(String[] eventdetail,Hashtable<String, StringBuffer> ruleRCAMessages,ArrayList eachruleDetail){
    	try{
    		long timeinLong = 0; 
    		String ruleid=(String)eachruleDetail.get(7);
	  		String rulename=(String)eachruleDetail.get(8);
	  		String matchRules=(String) eachruleDetail.get(16);
    		String hosteventgeneratedtime = eventdetail[6];
    		timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
    	   	  StringBuffer rcaMessage=null;
    	   	  String RuleDetails = "";
    	   	// The header text is built once per rule id; every later event for the same rule only
    	   	// appends its own detail row to the shared buffer.
    	   	if(ruleRCAMessages.containsKey(ruleid)){
    			rcaMessage=ruleRCAMessages.get(ruleid);
    		}else{
    			rcaMessage=new StringBuffer();
    			// A matchRules value of "0" gives the does-not-match header instead of the rule
    			// details.
    			if("0".equals(matchRules)) {
    				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[]{FormatUtil.getString(rulename)}));
    			}else if(DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    				RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{FormatUtil.getString(eventdetail[0]),FormatUtil.getString(eventdetail[0]),(String)eachruleDetail.get(1),(String)eachruleDetail.get(2),(String)eachruleDetail.get(3),(String)eachruleDetail.get(4),(String)eachruleDetail.get(6)}); 
    				// Every "-1" in the rule text, meaning any value, is shown as the localized
    				// "any" word.
    				RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
    				RuleDetails=" "+RuleDetails;
    				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.message.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));
    			}else if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
	    			RuleDetails = "<table class=\"eventrule\"><tbody><tr><td>"+FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{escapeHtml(FormatUtil.getString(eventdetail[0])),escapeHtml(FormatUtil.getString(eventdetail[0])),(String)eachruleDetail.get(1),(String)eachruleDetail.get(2),(String)eachruleDetail.get(3),(String)eachruleDetail.get(4),(String)eachruleDetail.get(6)})+"</td></tr></tbody></table><br>";
	    			RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
    				rcaMessage.append("<table class=\"eventsheader\"><tbody><tr><td>").append(FormatUtil.getString("am.eventlog.rca.message.txthtml",new String[]{FormatUtil.getString(rulename)})).append("</td></tr></tbody></table>");
    	   			rcaMessage.append(RuleDetails);
    			}
		  		ruleRCAMessages.put(ruleid,rcaMessage);
    		}
    		// When windowsEventAlertContent is true the message is plain text; otherwise it is
    		// HTML tables with the event fields escaped.
    		if(DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    			rcaMessage.append(FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{eventdetail[2],eventdetail[0],eventdetail[1],eventdetail[7],FormatUtil.formatDT(String.valueOf(timeinLong))}));
    		}else if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    		rcaMessage.append("<table class=\"eventcontent\"><tbody><tr><td>").append(FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{escapeHtml(eventdetail[2]),escapeHtml(eventdetail[0]),escapeHtml(eventdetail[1]),escapeHtml(eventdetail[7]),FormatUtil.formatDT(String.valueOf(timeinLong))})).append("</td></tr></tbody></table><br>");
    		}
    		
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
        public boolean checkEventWithRule(String[] eventdetail,ArrayList eachruleDetail, HashMap<String, Pattern> ruleidPatternMap){
    		try{
    			// Fewer than 8 fields cannot be matched; the fields are audited comma-joined and
    			// the event is rejected. A null array fails at the first field read and is caught,
    			// also giving false.
    			if(eventdetail !=null && eventdetail.length < 8){
    				StringBuffer sbf = new StringBuffer();
    				for(int i=0; i < eventdetail.length; i++){
    					sbf.append(eventdetail[i]+",");
    				}
    				if(sbf != null && sbf.length() > 0){
    					AMLog.audit(sbf.substring(0, sbf.length()-1));
    				}
    				return false;
    			}
	    		// Event fields by index: 0 log file, 1 event id, 2 source, 3 category, 4 user, 5
	    		// event type, 6 generated time, 7 message.
	    		String hostLogFile=eventdetail[0];
	    		String hostEventId = eventdetail[1];
	    		String hostSource=eventdetail[2];
	    		String hostCategory =eventdetail[3];
	    		String hostUser =eventdetail[4];
	    		String hostEventType = eventdetail[5];
	    		String hosteventgeneratedtime = eventdetail[6]; 
	    		String hostMessage = eventdetail[7];
	    		
	    		// A rule value of "-1" means any value for that field.
	    		String checkEventId=(String)eachruleDetail.get(1);
			  	String checkSource=(String)eachruleDetail.get(2);
			  	String checkCategory=(String)eachruleDetail.get(3);
			  	String checkUser=(String)eachruleDetail.get(4);
			  	String checkEventType= (String)eachruleDetail.get(5);
			  	String checkMessage= (String)eachruleDetail.get(6);
			  	String ruleid=(String)eachruleDetail.get(7);
			  	String rulename=(String)eachruleDetail.get(8);
			  	String rulestatus=(String)eachruleDetail.get(9);
			  	String isMsgRegex=(String) eachruleDetail.get(15);
			  	
	    		if(!checkEventId.equals("-1") ){
	    			if(!(hostEventId.equalsIgnoreCase(checkEventId))){
	    				return false;
	    			}
	    		}
	    		if(!checkSource.equals("-1")){
	    			if(!(hostSource.equalsIgnoreCase(checkSource))){
	    				return false;
	    			}
	    		}
	    		if(!checkCategory.equals("-1")){
	    			if(!(hostCategory.equalsIgnoreCase(checkCategory))){
	    				return false;
	    			}
	    		}
	    		if(!checkUser.equals("-1")){
	    			// Single quotes in the host user name become backslashes before comparing, so
	    			// the rule value must carry a backslash where the name has a quote.
	    			hostUser=hostUser.replace("'", "\\");
	    			if(!(hostUser.equalsIgnoreCase(checkUser))){
	    				return false;
	    			}
	    		}
	    		if(!checkMessage.equals("-1")){
	    			if("0".equalsIgnoreCase(isMsgRegex)){
	    				if(hostMessage.toLowerCase().indexOf(checkMessage.toLowerCase()) == -1){
	    					return false;
	    				}
	    			}
	    			
	    			if(hostMessage!=null && "1".equalsIgnoreCase(isMsgRegex)){
	    				Pattern p = null;
	    				// Compiled patterns are cached per rule id in the caller's map, so later
	    				// calls with the same map reuse the first pattern compiled for that id.
	    				// The pattern is applied with find() to the lowercased message.
	    				if(ruleidPatternMap.containsKey(ruleid)) {
	    					p = ruleidPatternMap.get(ruleid);
	    				}
	    				else {
	    					p = Pattern.compile(checkMessage);
	    					ruleidPatternMap.put(ruleid, p);
	    				}
	    				Matcher m = p.matcher(hostMessage.toLowerCase());
    					    boolean b = m.find();
    					    if(!b){
		    					return false;
    					    }
	    			}
	    		}
	    		// A rule type of "-1" or "0" accepts every event type.
	    		if(checkEventType.equals("-1") || checkEventType.equals("0")){
	    			return true;
	    			
	    		}else{
	    		    // Event type matching uses substring containment (indexOf), not equality, and
	    		    // a comma list matches if any entry occurs in the host type; for example, rule
	    		    // "2,4" matches host type "4". The check at the last index returns false, so
	    		    // the return after the loop is reached only for a list that splits to nothing,
	    		    // such as ",".
	    		    if(checkEventType.contains(",")){
		    		    String[] eventType=checkEventType.split(",");
		    		    int size=eventType.length;
		    		    for(int i=0;i<size;i++){    
		    		    	if(hostEventType.indexOf(eventType[i])!=-1){
		    		    		  return true;
		    		    	}
		    		    	if(i==size-1){
		    		    		return false;
		    		    	}
		
		    		    }
		    		    return true;
	    		    }else{
	    		    	if(hostEventType.indexOf(checkEventType) != -1){
	    		    		return true;
	    		    	}else{
	    		    		return false;
	    		    	}  		   
	    		    }
	    		}

    		
    		
    		}catch(Exception e){
    			e.printStackTrace();
    			return false;
    		}
    	
    	}
        // check if the rule is cluster rule
        public boolean isClusterRule(ArrayList matchedRuleDetails) {
                int size=matchedRuleDetails.size();
                boolean isClusterRule=false;
                if(size>ruleDetailSize){
                	Properties additionalProps=((Properties)matchedRuleDetails.get(ruleDetailSize));
                    // A missing "isClusterRule" property gives false.
                    isClusterRule= Boolean.valueOf(additionalProps.getProperty("isClusterRule"));
                }
        		return isClusterRule;
        }
        
        //Gets the resource id of the clustered resource, if it is a cluster eventlog rule 
        public int getClusterResourceId(ArrayList eachruleDetail) {
        	int size=eachruleDetail.size();
        	// Stays -1 when there is no cluster Properties entry or its "clusterResourceId" is
        	// absent or not a number.
        	int clusterResId=-1;
        	try {
		        if(size>ruleDetailSize){
		        	Properties additionalProps=((Properties)eachruleDetail.get(ruleDetailSize));
		            clusterResId=Integer.parseInt(additionalProps.getProperty("clusterResourceId"));
		        }
        	}catch (Exception e) {
        		}
    		return clusterResId;
        }
        
        // insert events to batch
        public void addEventToBatch(String[] eventdetail, int resourceid, String ruleid, long collectiontime, int clusterResId, PreparedStatement ps) {
        	try {
        	long timeinLong = 0;
    		String hosteventgeneratedtime = eventdetail[6];
    		timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
                   
                if(ps != null){
                	ps.setInt(1, resourceid);
                	ps.setInt(2, Integer.parseInt(ruleid));
                	ps.setString(3, eventdetail[1]);
                	ps.setString(4, eventdetail[2]);
                	ps.setString(5, eventdetail[3]);
                	ps.setString(6, eventdetail[4]);
                	ps.setInt(7, Integer.parseInt(eventdetail[5]));
                	ps.setString(8, eventdetail[7]);
                	ps.setString(9, eventdetail[0]);
                	ps.setLong(10, collectiontime);
                	ps.setLong(11, timeinLong);
                	ps.setInt(12, clusterResId);
                	ps.addBatch();   
                }
        	}catch(Exception ex) {
        		AMLog.info("EventlogUtil : Exception while adding event to SQL batch",ex);
        	}
        }
        
        // host generated time in long
        public long getHostEventGeneratedTimeInLong(String eventGenTime){
            long timeinLong = 0;
    		String hosteventgeneratedtime = eventGenTime;
    		try{
    		 // Expects the form MM/dd/yyyy HH:mm:ss; any failure is audited and the current time
    		 // is used.
    		 SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    		 ParsePosition pos = new ParsePosition(0);
    		 // The ParsePosition overload returns null instead of throwing on bad input, so
    		 // getTime() raises the exception that falls back to the current time.
    		 Date tempTime=formatter.parse(hosteventgeneratedtime, pos);
    		 timeinLong= tempTime.getTime();
    		}catch(Exception ex){
    			AMLog.audit("hosteventgeneratedtime error while parsing"+hosteventgeneratedtime);
    			timeinLong= System.currentTimeMillis();
    		}
    		return timeinLong;
        }
        
        // Apply threshold for eventlog
        public void applyThresholdForEventLogs(Hashtable<String, StringBuffer> rcaMessages,Hashtable<String, Integer> rulecount, int resourceid,ArrayList matchedruleprops,long dcStarttime){
    		ResultSet rs=null;
    		PreparedStatement psQuery=null;
    		try {
    			// Index 0 maps each log file to its rule detail lists; index 1 maps rule id to the
    			// configured match count.
    			HashMap<String,ArrayList> mappedRules=(HashMap)matchedruleprops.get(0);
    			HashMap<String, Integer> configuredrulecounts=((HashMap)matchedruleprops.get(1));
    			Set<String> logfiletpyes=mappedRules.keySet();
    			Iterator<String> logfileitr=logfiletpyes.iterator();
    			while(logfileitr.hasNext()){
    				String logfilename=logfileitr.next();
		    		ArrayList logrules=(ArrayList)mappedRules.get(logfilename);
		    		if(logrules != null && logrules.size() > 0 ){
			    		for(int i=0;i<logrules.size();i++){
			    			
			    			try {
				    			ArrayList eventlogdetials=(ArrayList)logrules.get(i);
				    			String ruleid=(String)eventlogdetials.get(7);
				    			String rulename=(String)eventlogdetials.get(8);				    			
				    			//to get resource type from resource id
				    			String resourcetype=DBUtil.getResourceType(String.valueOf(resourceid));	
				    			String query = "select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE=? and AM_EVENTLOGATTRIBUTEMAPPING.ruleid=? and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID";
				    		    try {
				    		    	psQuery = AMConnectionPool.getPreparedStatement(query);
				    		    	psQuery.setString(1, resourcetype);
				    		    	psQuery.setLong(2,Long.parseLong(ruleid));
				    		    	rs = AMConnectionPool.executeQuery(psQuery);
				    		    	}
				        		catch (Exception e) {
				    			e.printStackTrace();
				    		}
				    			
				    		if(rs.next()){
				    			int attributeid=rs.getInt("ATTRIBUTEID");
				    			int rulestatus=Integer.parseInt((String)eventlogdetials.get(9));
				    			AMThresholdApplier app=new AMThresholdApplier();								    			
				    			HashMap<String, Integer> pollsToTryDetails = pollsToTryDetailsForAllSeverity(eventlogdetials);
				    			//for matched event
				    			if(rulecount.containsKey(ruleid) && rulecount.get(ruleid) >= configuredrulecounts.get(ruleid)){
				    			if(rcaMessages.get(ruleid) != null){
					    		 String rcaMessage=rcaMessages.get(ruleid).toString();
					    		 // In HTML mode the RCA text is wrapped with a link keyed by
					    		 // "resourceid_ruleid".
					    		 if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
					    			 String resourceidEventLogRule = resourceid+"_"+ruleid; 
					    			 rcaMessage =FormatUtil.getString("am.eventlog.rca.matched.txt.msg",new String[]{rulename})+" "+GenURLForHTML.genURLforEventLog(new StringBuilder(rcaMessage), resourceidEventLogRule , "EventLogs", resourceidEventLogRule+"_", "eventlog");
					    		 }
					    		 int currentStatus=Integer.parseInt((String)eventlogdetials.get(9));
					    		 int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials, currentStatus);
					    		 boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed, resourcetype, -1, null, null, 0, dcStarttime, 0, pollsToTryDetails);
					    		 	if(applythrshold){
										app.applyThreshold(resourceid, attributeid, rulestatus, dcStarttime, rcaMessage);
				    			}
				    			}else{
				    				AMLog.debug("EventLog :logRule id matched but the RCAMessages is null"+ruleid);
				    			}
				    			//no or too few matched events for the rule
				    			}else{
				    				// Below the count, unless index 14 is "1", the attribute is
				    				// driven toward status 5 using the clear poll count and a
				    				// no-event message.
				    				if(!"1".equals((String)eventlogdetials.get(14))){
				    				String RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{FormatUtil.getString(logfilename),FormatUtil.getString(logfilename),(String)eventlogdetials.get(1),(String)eventlogdetials.get(2),(String)eventlogdetials.get(3),(String)eventlogdetials.get(4),(String)eventlogdetials.get(6)});
				    				int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials, 5);
				    				RuleDetails=" "+RuleDetails;
						    		boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed, resourcetype, -1, null, null, 0, dcStarttime, 0, pollsToTryDetails);
						    		RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
				    				if(applythrshold){
				    					app.applyThreshold(resourceid, attributeid, 5L, dcStarttime, FormatUtil.getString("am.eventlog.rca.noevent.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));
				    				}
				    				}
				    			}
				    		}else{
				    			AMLog.debug("EventLog :EventID for the matched event is missing for resourcetype  "+resourcetype+" and ruleid  "+ruleid+"   resourceid    "+resourceid );
				    		} 
			    		 }finally{
			    				// Each rule's result set and statement are closed here before the
			    				// next rule queries again.
			    				AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
			    			}
	                   }
					}
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(psQuery);
            }
    	}
        
        /**
         * Status 1 reads the critical, 5 the clear and 4 the warning polls-to-try; any other
         * status, a threshold id of -1 or below, a missing profile entry or a parse failure keeps
         * the default of 1.
         */
        public int getPollsRetryConfigured(int attributeID,ArrayList ruledetails,int currentStatus){
	   		int retries =1;
	   		try {
	   			String thresholdid = (String)ruledetails.get(12);
	   			if(Integer.parseInt(thresholdid) > -1){
	   			HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdProfile(thresholdid);
	   			if(thresholdInfo != null) {
	   				if(currentStatus == 1 && thresholdInfo.get("CRITICAL_POLLSTOTRY")!=null) {
	   					retries = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
		   			} else if(currentStatus == 5 && thresholdInfo.get("CLEAR_POLLSTOTRY")!=null) {
		   					retries = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
		   			}else if(currentStatus == 4 && thresholdInfo.get("WARNING_POLLSTOTRY")!=null) {
   						retries = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
	   				}
	   			}else{
	   				AMLog.debug("EventLog:Threshold profile for EventLog is not cached properly:");
	   			}
	   			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retries;
   		}

}
