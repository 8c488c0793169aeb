/*
 * Collects health data from an IBM MQ queue manager over a client connection using PCF requests,
 * and renders it as text for a monitoring framework. The two framework entry points,
 * CheckAuthentication and callMain, lock on the class and delegate to private workers. Each worker
 * opens a PCFMessageAgent through getMQConnection and disconnects it in a finally block once it
 * exists. getData runs getQueueStats, getchannelStats and getListenerStatus on one agent; each
 * returns a table framed by start and end marker lines, and getData then appends key=value outcome
 * lines. getChannelStatus and the two response-value helpers turn raw PCF values into display
 * strings, using "-" for absent values.
 */
package com.adventnet.appmanager.server.framework.mqseries;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Holds no instance fields; the only state shared between calls is the static MQEnvironment.CCSID
 * written in getMQConnection.
 */
public class MQSeriesDataCollector implements CustomDCInf {

    /**
     * Expects host, port and channel as the first three arguments. With fewer than three, an
     * ArrayIndexOutOfBoundsException is thrown before the try block is reached. The buffer is
     * printed after the finally block, so any tables built before a failure are still shown.
     */
    public static void main(String[] args) {
        PCFMessageAgent agent = null;
        Properties props = new Properties();
        StringBuffer outbuff =  new StringBuffer();
        
        MQSeriesDataCollector mqTest = new MQSeriesDataCollector();
        
        props.setProperty("Host Name",args[0]);
        props.setProperty("Listener Port",args[1]);
        props.setProperty("Server Connection Channel",args[2]);
        // Only exactly four arguments set the CCSID, so a fifth argument causes the fourth to be
        // ignored too.
        if (args.length == 4 ) {
            props.setProperty("CCSID",args[3]);
        }
        
        try {
			agent = mqTest.getMQConnection( props);
			outbuff.append(mqTest.getQueueStats( agent ));
			outbuff.append(mqTest.getchannelStats( agent ));
			outbuff.append(mqTest.getListenerStatus( agent ));
		} catch (MQException mqe) {
			StartUtil.printStr("Error:" + mqe.reasonCode + " Description:" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
		} catch (NoClassDefFoundError ex) {
			StartUtil.printStr("Kindly make sure that Websphere MQ Monitoring pre-requisites are met. \n Some MQ jars are needed to execute the program successfully.");
			ex.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The disconnect has its own try so that a failing disconnect is only logged and the
			// collected output is still printed.
			try {
				if (agent != null) {
					agent.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
        StartUtil.printStr(outbuff.toString());
    }
    
    /**
     * Takes the same class-wide lock as callMain. As a result, only one connection attempt runs at
     * a time across all instances, and the process-wide MQEnvironment.CCSID cannot be changed by
     * another caller mid-connect.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {

        synchronized (MQSeriesDataCollector.class) {
            return checkAuth(props);
        }
    }

    /**
     * Checks only whether a connection can be opened; no request is sent and the agent is
     * disconnected at once. Returns authentication as passed or failed, plus error, which keeps
     * the text Authentication Passed when nothing overrides it.
     */
    private Properties checkAuth(Properties props) {
        String msg = "Authentication Passed";
        String status = "passed";
        Properties propReturn = new Properties();
        PCFMessageAgent agent = null;
		try {
			StartUtil.printStr("MQ Props==>"+props);
			agent = getMQConnection( props);
		} catch (PCFException pcfe) {
			status = "failed";
			System.err.println("Error in response: ");
			PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
			for (int i = 0; i < responses.length; i++) {
				StartUtil.printStr("" + responses[i]);
			}
		} catch (MQException mqe) {
			// Only completion code 2 marks the check failed and selects a localized message by
			// reason code. 2059 fills in host and port, 2009 gives a fixed parameter message, and
			// 2033 fills in the code and its lookup name. Any other code appends the code and name
			// to a generic text, e.g. "...<code>(<name>)". Completion code 1 is only logged and
			// leaves status passed.
			if ((mqe.completionCode) == 2) {
				status = "failed";

				if (mqe.reasonCode == 2059) {
					msg = FormatUtil.getString("am.mqseries.manager.notavailable.text",
					            new String[] { props.getProperty("Host Name"), props.getProperty("Listener Port") });
				} else if (mqe.reasonCode == 2009 ) {
					msg = FormatUtil.getString("am.mqseries.manager.correctparams.text");
				} else if (mqe.reasonCode == 2033) {
					msg = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text",
											   new String[] {mqe.reasonCode + "", PCFConstants.lookupReasonCode(mqe.reasonCode)});
				} else {
					msg = FormatUtil.getString("am.mqseries.manager.monitordown.text")
		            + FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "("
		                    + PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
				}
			} else if ((mqe.completionCode) == 1) {
				StartUtil.printStr("Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode"
									+ mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
			}
			mqe.printStackTrace();
			StartUtil.printStr( "Reason code :" + mqe.reasonCode + " Description :"
					+ PCFConstants.lookupReasonCode(mqe.reasonCode));
			
		} catch (NoClassDefFoundError ex) {
			// A missing MQ class surfaces here as an Error and is reported with its own message.
			status = "failed";
			msg = FormatUtil.getString("am.mqseries.errormsg.classmissing");
			ex.printStackTrace();
		} catch(Exception ex) {
			// Also covers NumberFormatException from a non-numeric port or CCSID, since
			// getMQConnection parses both before connecting.
			status = "failed";
			msg = FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		} finally {
			try {
				if (agent != null) {
					agent.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		propReturn.setProperty("authentication", status);
        propReturn.setProperty("error", msg);
        return propReturn;
    }
    
    /**
     * Picks the CCSID in order: a non-empty CCSID property first, then Constants.mqccsid unless it
     * is null or "-1". For example, CCSID "" with mqccsid "1208" gives 1208, and an absent CCSID
     * with mqccsid "-1" gives 0. A result of 0 means no override, so neither MQEnvironment.CCSID
     * nor the agent's character set is touched. The caller owns the returned connected agent and
     * must disconnect it.
     */
    private PCFMessageAgent getMQConnection(Properties props) throws Exception{
         int ccsid = 0;
         
         if ( (props.getProperty("CCSID") != null) && !"".equals(props.getProperty("CCSID")) ) {
            ccsid = Integer.parseInt(props.getProperty("CCSID"));
         } else if ( (Constants.mqccsid != null) && !Constants.mqccsid.equals("-1") ) {
            ccsid = Integer.parseInt(Constants.mqccsid);
         }
         
         // Written before the agent is constructed and connected. The field is static and
         // process-wide, so a value set by one call stays in effect for later calls that resolve
         // to 0.
         if (ccsid != 0) {
        	 MQEnvironment.CCSID = ccsid;
         }
         PCFMessageAgent agent = new PCFMessageAgent();
         
		 if (ccsid != 0) {
			 agent.setCharacterSet(ccsid);
		 }
         // A missing or non-numeric Listener Port makes Integer.parseInt throw
         // NumberFormatException before any connection is attempted.
         agent.connect(props.getProperty("Host Name"), Integer.parseInt(props.getProperty("Listener Port")),props.getProperty("Server Connection Channel"));
         
         return agent;
    }

    /**
     * Serializes with CheckAuthentication on the class lock, so collections never overlap with
     * each other or with an authentication check.
     */
    @Override
    public String callMain(Properties props) {
      synchronized (MQSeriesDataCollector.class) {
          return getData(props);
      }
    }
    
    /**
     * Runs the three table builders in order on one agent. Each builder is wrapped in its own try,
     * so a failure in one still lets the later tables run. script_availability stays 0 unless the
     * connection fails with completion code 2, when it becomes 1. The custom_dc_error lines are
     * added only for a missing class or another unexpected exception.
     */
    private String getData(Properties props) {
    	String avaialability = "0";
        String availmess = "am.datacollection.success";
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        
        StringBuffer outbuff =  new StringBuffer();
        PCFMessageAgent agent = null;
        try {
    		StartUtil.printStr("MQ Props==>"+props);
    		agent = getMQConnection( props);
    		try {
                outbuff.append(getQueueStats( agent ));
            }catch(Exception exx1){
            	exx1.printStackTrace(); 
            }
            try {
                outbuff.append(getchannelStats( agent ));
            }catch(Exception exx2){
            	exx2.printStackTrace(); 
            } 
            try {
                outbuff.append(getListenerStatus( agent ));
            }catch(Exception exx3){
            	exx3.printStackTrace();
            }
    	} catch (PCFException pcfe) {
    		System.err.println("Error in response: ");
    		PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
    		for (int i = 0; i < responses.length; i++) {
    			StartUtil.printStr("" + responses[i]);
    		}
    	} catch (MQException mqe) {
    		// Uses the same reason-code mapping as checkAuth, but writes availmess and sets
    		// availability to 1. Completion code 1 only logs, leaving the success defaults in
    		// place.
    		if ((mqe.completionCode) == 2) {
    			avaialability = "1";
    			if (mqe.reasonCode == 2059) {
    				availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text",
    						new String[] { props.getProperty("Host Name"), props.getProperty("Listener Port") });
    			} else if (mqe.reasonCode == 2009 ) {
    				availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
    			} else if (mqe.reasonCode == 2033) {
    				availmess = FormatUtil.getString("am.mqseries.manager.cmdserverdown.text",
    						new String[] {mqe.reasonCode + "", PCFConstants.lookupReasonCode(mqe.reasonCode)});
    			} else {
    				availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text")
    						+ FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "("
    						+ PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
    			}
    		} else if ((mqe.completionCode) == 1) {
    			StartUtil.printStr("Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode"
    					+ mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
    		}
    		mqe.printStackTrace();
    		StartUtil.printStr( "Reason code :" + mqe.reasonCode + " Description :"
    				+ PCFConstants.lookupReasonCode(mqe.reasonCode));

    	} catch (NoClassDefFoundError ex) {
    		// Caught separately because an Error escapes the generic Exception clause below.
    		custom_dc_error_code = "error";
    		custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
    		ex.printStackTrace();
    	} catch(Exception ex) {
    		custom_dc_error_code = "error";
    		ex.printStackTrace();
    		custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
    	} finally {
    		try {
    			if (agent != null) {
    				agent.disconnect();
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
        // The outcome lines always come after any tables. On success the output ends with
        // "script_availability=0" and "script_message=am.datacollection.success"; the message is
        // the unformatted default key text.
        outbuff.append("script_availability=" + avaialability +"\n");
        outbuff.append("script_message=" + availmess + "\n");
        if(custom_dc_error_code.equals("error"))
        {
        	outbuff.append("custom_dc_error_code=" + custom_dc_error_code  + "\n");
        	outbuff.append("custom_dc_error_message=" + custom_dc_error_message + "\n");
        }
        return outbuff.toString();
    }
    
    /**
     * Sends one inquire request and builds a pipe-separated table of name, depth, percent
     * occupied, and open input and output counts. It never throws. If the send fails, the header
     * row is skipped because it is appended after the send, leaving only the start and end
     * markers.
     */
    public String getQueueStats(PCFMessageAgent agent) {
		StringBuffer queuetable =  new StringBuffer ();
		queuetable.append("<--table Queue Monitoring starts-->\n");
		try {
            // PCF inquire queue command for all local queues
            PCFMessage request = new PCFMessage(13);
            request.addParameter(2016, "*");
            request.addParameter(20, 1);
            // These selectors are the ones read back from each response in the loop below. A value
            // read there must also be requested here.
            request.addParameter(1002, new int[]
            { 2016, 3, 17, 18, 15, 7 });
            PCFMessage[] responses = agent.send(request);
            
            queuetable.append("Queue Name");		
			queuetable.append("\t");
			queuetable.append("|");
			queuetable.append("Current Depth");		
			queuetable.append("\t");
			queuetable.append("|");
			queuetable.append("% of Queue Occupied");		
			queuetable.append("\t");
			queuetable.append("|");
			queuetable.append("Open Input Count");		
			queuetable.append("\t");
			queuetable.append("|");
			queuetable.append("Open Output Count");
			queuetable.append("\n");
			StartUtil.printStr("MQSeriesDataCollector responses"+responses);
			StartUtil.printStr("MQSeriesDataCollector responses.length"+responses.length);
            // Each field is read in its own try, so a missing value leaves its default ("" or 0)
            // and the row is still considered. A response whose type value cannot be read keeps
            // def_type 0 and is left out.
            for (int i = 0; i < responses.length; i++) 
            {
                String name = "";
                int depth = 0;
                int openinputcount = 0;
                int maxdepth = 0;
                int percentQueueOcccupied = 0;
                int def_type = 0;
                int openoutputcount = 0;
            	try{
           		 name = responses[i].getStringParameterValue(2016);
           	   } catch(Exception pcfe1){
           		   pcfe1.printStackTrace();
           	   } 
                try{
                	depth = responses[i].getIntParameterValue(3);
                }catch(Exception pcfe2){
                  	 pcfe2.printStackTrace();
                } 
                
                try{
                	openinputcount = responses[i].getIntParameterValue(17) ;
                }catch(Exception pcfe3){
                  	 pcfe3.printStackTrace();
                } 
                try {
                    openoutputcount = responses[i].getIntParameterValue(18) ;
                } catch (Exception pcfe4) {
                    pcfe4.printStackTrace();
                }
                try{
                  	maxdepth = responses[i].getIntParameterValue(15) ;
                  	
                }catch(Exception pcfe5){
                  	 pcfe5.printStackTrace();
                } 
                // Integer division truncates. Depth 250 with max depth 5000 gives 25000/5000 = 5,
                // and depth 49 gives 4900/5000 = 0. If max depth is 0 or could not be read, the
                // ArithmeticException is caught and the percentage stays 0.
                try{
                  	percentQueueOcccupied = (depth*100)/(maxdepth) ;
                  	
                }catch(Exception pcfe6){
                  	 pcfe6.printStackTrace();
                } 
                try{
                    def_type = responses[i].getIntParameterValue(7) ;
                }catch(Exception pcfe7){
                 	 pcfe7.printStackTrace();
                } 
               // only predefined queues are listed
               if(def_type == 1)  {
				   // Data rows use " \t |" separators while the header uses "\t|", so parsers must
				   // tolerate the extra spaces.
				   queuetable.append(name);		
				   queuetable.append(" \t ");
				   queuetable.append("|");
				   queuetable.append(depth);		
				   queuetable.append(" \t ");
				   queuetable.append("|");
				   queuetable.append(percentQueueOcccupied);		
				   queuetable.append(" \t ");
				   queuetable.append("|");
				   queuetable.append(openinputcount);	
				   queuetable.append(" \t ");
				   queuetable.append("|");
				   queuetable.append(openoutputcount);	
				   queuetable.append("\n");
               }
                
            }
        } catch (PCFException pcfe){
            pcfe.printStackTrace();
       	    StartUtil.printStr( "Error in response: " + pcfe);
            // exceptionSource is cast to the array of responses, and each one is logged for
            // diagnosis.
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
            	StartUtil.printStr("" + responses[i]);
            }
        } catch(MQException mqe) {
            mqe.printStackTrace();
            StartUtil.printStr("TEST222  "+ mqe.reasonCode);
            System.err.println(mqe);
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        queuetable.append("<--table Queue Monitoring ends-->\n");
        return queuetable.toString();
    }
    
    /**
     * Builds the request outside the try, so only request construction can propagate an exception.
     * Unlike the queue table, every value here is read without a per-field guard. A response
     * missing any of these values therefore ends the loop, while the header and rows already
     * appended are kept and the end marker still follows.
     */
    public String getchannelStats(PCFMessageAgent agent) throws Exception {
		StringBuffer channeltable = new StringBuffer();
		channeltable.append("<--table Channel Monitoring starts-->\n");
        // PCF inquire channel status command for all channels
        PCFMessage request = new PCFMessage(42);
        request.addParameter(3501,"*");
        int[] attrs = {3501,
                       3506,
                       1534,
                       3525,
                       3524,
                       1535,
                       1536,
                       1539,
                       1538,
                       1527};

        // Requests the attribute selectors listed in attrs, which include every selector read in
        // the loop.
        request.addParameter(1524, attrs);

        PCFMessage[] responses = null;
        try {
        	channeltable.append("Channel Name");
			channeltable.append("\t|");
			channeltable.append("Status");
			channeltable.append("\t|");
			channeltable.append("Bytes Sent");
			channeltable.append("\t|");
			channeltable.append("Bytes Received");
			channeltable.append("\t|");
			channeltable.append("Buffers Sent");
			channeltable.append("\t|");
			channeltable.append("Buffers Received");
			channeltable.append("\t|");
			channeltable.append("custom_row_availability");
			channeltable.append("\t|");
			channeltable.append("custom_row_message");
         	channeltable.append("\n");
            responses = agent.send(request);
            for(int i = 0;i < responses.length; i++) {
            	String channelName = responses[i].getStringParameterValue(3501);
				responses[i].getStringParameterValue (3506);
                int chlStatus = responses[i].getIntParameterValue(1527);
                // The status code maps to the display text and to the custom_row_availability and
                // custom_row_message columns.
                HashMap<String,String> channelavailinfo = getChannelStatus(chlStatus);
                String channel_avail = channelavailinfo.get("availability");
                String parsedchlStatus = channelavailinfo.get("status");
                String table_avaial_mesg = channelavailinfo.get("message");
				
				int bytessent = responses[i].getIntParameterValue (1535);
				int bytesrcvd = responses[i].getIntParameterValue (1536);
				int buffersrcvd = responses[i].getIntParameterValue (1539);
				int bufferssent = responses[i].getIntParameterValue (1538);
            			
				channeltable.append(channelName);
				channeltable.append("\t|");
				channeltable.append(parsedchlStatus);
				channeltable.append("\t|");
				channeltable.append(bytessent);
				channeltable.append("\t|");
				channeltable.append(bytesrcvd);
				channeltable.append("\t|");
				channeltable.append(bufferssent);
				channeltable.append("\t|");
				channeltable.append(buffersrcvd);
				channeltable.append("\t|");
				channeltable.append(channel_avail);
				channeltable.append("\t|");
				channeltable.append(table_avaial_mesg);
				channeltable.append("\n");
            }
            
        } catch(PCFException pcfEx) {
            StartUtil.printStr( "#########" + pcfEx.reasonCode);
            pcfEx.printStackTrace();
            // Reason 3065 is skipped silently, 3168 logs a short note, and any other code logs
            // that it was not handled. In every case the method returns the table built so far.
            switch (pcfEx.reasonCode) {
                case 3065 :
                	break;
                case 3168 :
                	StartUtil.printStr("bot active");
                	break;
                default: StartUtil.printStr("PCF Exception NOT!! handled in ChannelStatus");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        channeltable.append("<--table Channel Monitoring ends-->\n");
        return channeltable.toString();
    }
    
    /**
     * Values are read through the helper methods, so an absent or unreadable value becomes "-"
     * instead of ending the loop. Only the name is read directly, and a failure there stops the
     * remaining rows. The header and end marker are written even when the send fails.
     */
    public String getListenerStatus(PCFMessageAgent agent) throws Exception {
	    StringBuffer listenertable = new StringBuffer();
	    listenertable.append("<--table Listener Stats starts-->\n");
	    listenertable.append("Listener Name \t| Status \t| Session Count \t|BackLog\n");
	    
	    try {
	        // PCF inquire listener status command for all listeners
	        PCFMessage request = new PCFMessage(98);
	        request.addParameter(3554, "*");
	
	        request.addParameter(1223, new int[]
	        { 1599,
	                1518, 1602,
	                1522 });
	        PCFMessage[] responses = agent.send(request);
	        for (int i = 0; i < responses.length; i++) {
	            String listnerstatus_str = "-";
	            String name = responses[i].getStringParameterValue(3554);
	            String listnerstatus = getIntValueFromResponse(responses[i],1599);
	            String sessioncount = getStringValueFromResponse(responses[i],1518);
	            String backlog = getIntValueFromResponse(responses[i],1602);
	            getIntValueFromResponse(responses[i],1522);
	            // The helper returns strings, so the comparisons are on text. "1", "2" and "3" map
	            // to Starting, Running and Stopping; any other code, or "-" for an absent value,
	            // leaves the column as "-".
	            if (listnerstatus.equals("1")) {
	                listnerstatus_str = "Starting";
	            } else if (listnerstatus.equals("2")) {
	                listnerstatus_str = "Running";
	            } else if (listnerstatus.equals("3")) {
	                listnerstatus_str = "Stopping";
	            }
	            listenertable.append(name);
	            listenertable.append("\t|");
	            listenertable.append(listnerstatus_str);
	            listenertable.append("\t|");
	            listenertable.append(sessioncount);
	            listenertable.append("\t|");
	            listenertable.append(backlog);
	            listenertable.append("\n");
	
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    listenertable.append("<--table Listener Stats ends-->\n");
	    return listenertable.toString();
	}
    
    /**
     * Returns a map with status, availability and message keys for a channel status code.
     * Availability is "1" for 3 (Running), -1 (Inactive) and any unlisted code (Unknown); it is
     * "0" for the eight other listed codes. Here "1" means available, which is the opposite sense
     * of script_availability in getData, where 0 marks success.
     */
    public HashMap<String,String> getChannelStatus(int chlStatus) {
		HashMap<String, String> toreturn = new HashMap<String,String>();
		try {
		 if (chlStatus == 3) {
			 toreturn.put("status","Running"); 
			 toreturn.put("availability","1"); 
			 toreturn.put("message","Channel is Available as the status of the channel is Running.");
		 } else if (chlStatus == 6) {
			 toreturn.put("status","Stopped");
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Stopped.");
		 } else if (chlStatus == 8) {
			 toreturn.put("status","Paused");
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Paused.");
		 } else if (chlStatus == -1) {
			 toreturn.put("status","Inactive");
			 toreturn.put("availability","1"); 
			 toreturn.put("message","Channel is Available as the status of the channel is Inactive.");
		 } else if (chlStatus == 4) {
			 toreturn.put("status","Initializing"); 
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Initializing.");
		 } else if (chlStatus == 13) {
			 toreturn.put("status","Stopping");
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Stopping.");
		 } else if (chlStatus == 2) {
			 toreturn.put("status","Starting"); 
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Starting.");
		 } else if (chlStatus == 5) {
		 	 toreturn.put("status","Retrying"); 
		 	 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Retrying.");
		 } else if (chlStatus == 7) {
			 toreturn.put("status","Requesting");
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Requesting.");
		 } else if (chlStatus == 1) {
			 toreturn.put("status","Binding");
			 toreturn.put("availability","0"); 
			 toreturn.put("message","Channel is not Available as the status of the channel is Binding.");
		 } else {
			 toreturn.put("status","Unknown"); 
			 toreturn.put("availability","1"); 
			 toreturn.put("message","Channel is in Unknown state.");
		 }
		} catch (Exception ex) {
			   ex.printStackTrace();
		}
		return toreturn;
   }
    
    /**
     * Checks for presence first, so an absent parameter returns "-" without raising an exception.
     * A present value that is not an integer throws, which is logged and also yields "-". For
     * example, a stored 2 returns "2".
     */
    public String getIntValueFromResponse (PCFMessage response, int parameter) {
		int value = -1;
		String toreturn = "-";
		try {
			if (response.getParameterValue(parameter) != null) {
			   value = response.getIntParameterValue(parameter);
			   toreturn = String.valueOf(value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toreturn = "-";
		}
		
		return toreturn;
	}

	/**
	 * Mirrors getIntValueFromResponse for string parameters: the value is returned as stored, or
	 * "-" when it is absent or cannot be read as a string.
	 */
	public String getStringValueFromResponse (PCFMessage response, int parameter) {
		String toreturn = "-";
		try {
			if (response.getParameterValue(parameter) != null) {
			   toreturn = response.getStringParameterValue(parameter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toreturn = "-";
		}
		
		return toreturn;
	}
}
