package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.HistoryLog;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import com.ibm.as400.access.QueuedMessage;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * Collects up to the configured number of printers into data under "printerdetails". For each
	 * printer it also queues one insert statement in queries and its values in params, at the same
	 * index.
	 */
	public Map<String,Object> printerdetails(AS400 as400, Map<String, Object> data,long collectionTime1,Map as400Props, List<String> queries,List<List<Object>> params )
	{
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		
		List<Map<String, Object>> rows = null;
		Map<String, Object> p = null;       
		rows = new ArrayList();
		
		data.get("hostname").toString();
		
		PrinterList printerlist = null;
		int pextcount = 0;
		String startedBy = "";
		// Defaults to one printer when "printerLimit" is missing or not a number.
		int printer_limit=1;
		
		try
		{
			try
			{
				printer_limit = Integer.parseInt(as400Props.get("printerLimit").toString());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				
			}
		
		printerlist = new PrinterList(as400);

		printerlist.openSynchronously();
			
		String print_output_queue;
		
		    HashMap<Integer,String> devsts = new HashMap<Integer,String>();
	       	devsts.put(0,"VARIED OFF");
		    devsts.put(10,"VARY OFF PENDING");
		    devsts.put(20,"VARY ON PENDING");
		    devsts.put(30,"VARIED ON");
		    devsts.put(40,"CONNECT PENDING");
		    devsts.put(60,"ACTIVE");
		    devsts.put(66,"ACTIVE WRITER");
		    devsts.put(70,"HELD");
		    devsts.put(75,"POWERED OFF");
		    devsts.put(80,"RECOVERY PENDING");
		    devsts.put(90,"RECOVERY CANCELED");
		    devsts.put(100,"FAILED");
		    devsts.put(106,"FAILED WRITER");
		    devsts.put(110,"BEING SERVICED");
		    devsts.put(111,"DAMAGED");
		    devsts.put(112,"LOCKED");
		 		    
		    devsts.put(113,"UNKNOWN");		  
		// Loop through the list of printers.
		AMLog.serverOut("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Printer List length :"+printerlist.size());
		// Stops once pextcount reaches printer_limit. With the default of 1, only the first
		// printer is read.
		for (Enumeration list = printerlist.getObjects(); list.hasMoreElements() && pextcount!=printer_limit ; ) 
	    {
			
			p=new HashMap();		
			pextcount= pextcount+1;
			
			String devName ="";
			String devClass = "";
			String devType = "";
			String status = "";
			String jobName = "";
			String jobNumber = "";
			String jobStatus = "";
			String splFileName = "";
			String oqName = "";
			String qsts = "";			
			

		    // Get next PrintObject object.
		    PrintObject printer = (PrintObject)(list.nextElement());
		    // Refreshes the printer's attributes before any of them are read.
		    printer.update();
		    print_output_queue = (String)printer.getStringAttribute(-6);

		    try
		    {
		    	devName = (String) printer.getStringAttribute(89);
		    	p.put("DEVICE_NAME",devName);
		    }
		    catch(Exception ex)
		    {
		    	devName = "-";
		    	p.put("DEVICE_NAME","-");
		    }

		    try
		    {
		    	int dev_status = (Integer)printer.getIntegerAttribute(199);
		    	// A status code not in devsts gives a null status rather than "-".
		    	status = devsts.get(dev_status);
		    	p.put("STATUS",status);		    
		    }
		    catch(Exception ex)
		    {
		    	status = "-";
		    	p.put("STATUS","-");		    
		    }

		    try
		    {
		    	jobName = (String) printer.getStringAttribute(121);
		    	p.put("JOB_NAME",jobName);
		    }
		    catch(Exception ex)
		    {
		    	jobName = "-";
		    	p.put("JOB_NAME","-");
		    }

		    try
		    {
		    	jobNumber = (String) printer.getStringAttribute(122);
		    	p.put("JOB_NUMBER",jobNumber);
		    }
		    catch(Exception ex)
		    {
		    	// The fallback is "0" and not "-" because jobNumber goes through Long.parseLong
		    	// for the insert.
		    	jobNumber = "0";
		    	p.put("JOB_NUMBER",0);
		    }

		    try
		    {
		    	jobStatus = (String) printer.getStringAttribute(123);
		    	p.put("JOB_STATUS",jobStatus);
		    }
		    catch(Exception ex)
		    {
		    	jobStatus = "-";
		    	p.put("JOB_STATUS","-");
		    }		    

		    int totPages = 0;
		    
		    try
		    {
		    	totPages = printer.getIntegerAttribute(111);
		    	p.put("TOTAL_PAGES",totPages);		    
		    }
		    catch(Exception ex)
		    {
		    	totPages = 0;
		    	p.put("TOTAL_PAGES",0);		    
		    }

		    try
		    {
		    	splFileName = (String) printer.getStringAttribute(104);
		    	p.put("SPOOLED_FILE_NAME",splFileName);
		    }
		    catch(Exception ex)
		    {
		    	splFileName = "-";
		    	p.put("SPOOLED_FILE_NAME","-");
		    }

		    int splfnum = 0;
		    
		    try
		    {
		    	splfnum = printer.getIntegerAttribute(105);
		    	p.put("SPOOLED_FILE_NUMBER",splfnum);		    
		    }
		    catch(Exception ex)
		    {
		    	splfnum = 0;
		    	p.put("SPOOLED_FILE_NUMBER",0);		    
		    }		    

		    int splfsz = 0;
		    
		    try
		    {
		    	int splsz = printer.getIntegerAttribute(310);
		    	int splszmultiplier = printer.getIntegerAttribute(311);
		    	// The stored size is the size value times its multiplier, e.g. 12 * 1024 = 12288.
		    	// Both are int, so the product is an int too.
		    	splfsz = splsz * splszmultiplier;
		    	p.put("SPOOLED_FILE_SIZE",splfsz);		    
		    }
		    catch(Exception ex)
		    {
		    	splfsz = 0;
		    	p.put("SPOOLED_FILE_SIZE",0);		    
		    }

		    try
		    {
               
                // Keeps the part between the last "/" and the last ".", so
                // "/QSYS.LIB/QUSRSYS.LIB/PRT01.OUTQ" becomes "PRT01". A path with a slash but no
                // dot after it throws here, and the queue name becomes "-".
                oqName= ( print_output_queue.indexOf("/") != -1) ? print_output_queue.substring(print_output_queue.lastIndexOf("/") + 1,print_output_queue.lastIndexOf("."))  : print_output_queue;
		    	p.put("OUTPUT_QUEUE_NAME",oqName);
		    }
		    catch(Exception ex)
		    {
		    	oqName = "-";
		    	p.put("OUTPUT_QUEUE_NAME","-");
		    }
		    
		    try
		    {
		    	qsts = (String) printer.getStringAttribute(75);
				p.put("OUTPUT_QUEUE_STATUS",qsts);		    
			}
		    catch(Exception ex)
		    {
		    	qsts = "-";
		    	p.put("OUTPUT_QUEUE_STATUS","-");		    
		    }

		    try
		    {
		    	devClass = (String) printer.getStringAttribute(38);
		    	p.put("DEVICE_CLASS",devClass);
		    }
		    catch(Exception ex)
		    {
		    	devClass = "-";
		    	p.put("DEVICE_CLASS","-");
		    }

		    try
		    {
		    	devType = (String) printer.getStringAttribute(65);
		    	p.put("DEVICE_TYPE",devType);
		    }
		    catch(Exception ex)
		    {
		    	devType = "-";
		    	p.put("DEVICE_TYPE","-");
		    }

		    try
		    {
		    	startedBy = (String) printer.getStringAttribute(197);
		    	p.put("STARTED_BY",startedBy);
		    }
		    catch(Exception ex)
		    {
		    	startedBy = "-";
		    	p.put("STARTED_BY","-");
		    }

				
			rows.add(p);
			// The value order in params must match the column order of AM_AS400_PRINTER, since the
			// insert names no columns.
			String queryString = "insert into AM_AS400_PRINTER values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			queries.add(queryString);
			// The values reuse the local fallbacks ("-", 0), so a failed attribute still yields a
			// complete row.
			params.add(Arrays.asList(data.get("resourceid"),devName,status,jobName,Long.parseLong(jobNumber),jobStatus,totPages,splFileName,splfnum,splfsz,oqName,qsts,collectionTime1,devClass,devType,startedBy));
			
	    }
		
		data.put("printerdetails", rows);
		AMLog.serverOut("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", PRINTER Count : "+ pextcount);
		}
		catch ( AS400Exception as400Ex )
		{
			AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in collecting Printer Details due to AS400Exception : "+as400Ex.getMessage());
		}
		catch ( Exception e )
		{
			AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in collecting Printer Details due to error : "+e.getMessage());
		 	e.printStackTrace();
			}
		finally 
		{
			try
			{
			// The list can still be null if PrinterList creation failed; that error is caught and
			// logged here.
			printerlist.close();
			}
			catch(Exception ex){
				AMLog.serverErr("AS400DataCollector : printerdetails : for resource : "+resourcenameWithId+", Problem in closing printerlist due to error :"+ex.getMessage());}
			// Disconnects all services on every exit, so the AS400 object must not be shared with
			// work still running.
			as400.disconnectAllServices();
		}	
	return data;
	}
	
	/**
	 * Reads history log messages, or messages from an alternate queue, into data under
	 * "historylog". "HST_LAST_MSG" is set to the last stored message time, and "OptionalMsgQ"
	 * records which source was used.
	 */
	public Map<String, Object> historyLog(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		
		List<Map<String, Object>> rows = null;
		Map<String, Object> p = null;
		rows = new ArrayList();
		int hlCount = 0; //No of messages added to appmanager from the history.
		
		// History log limit
		int hlLimit = 1;
		data.get("hostname").toString();
		Integer resid = (Integer) data.get("resourceid");
		String query = "";
		String lastMsg = "";
		String optMsgQ = "";
		String msgTextHisLog = "";
		ResultSet rs = null;
		// Indexed by QueuedMessage.getType(). Blank entries are type numbers with no name here,
		// and a type above 25 would go past the end of the array.
		String messagetype[] = new String[] { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used", "Reply from system reply list" };
		// Same pattern as the stored DATE column. Both the parse of the last time and the format
		// of new messages depend on it.
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		SimpleDateFormat time =  new SimpleDateFormat("HHmmss");
		Calendar lastTime = Calendar.getInstance();
		Pattern blankPattern = Pattern.compile("\\s+");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");
		boolean lastMonTimeAvail = false;
		boolean objectExist = true;
		try {
			String msgStartEnd = "";
			QueuedMessage[] hlmsgArr = null;
			// getting the time of the last collected message for the resource
			try {
				query = "select MAX(DATE) as DATE from AM_AS400_HISTORYLOGS where RESOURCEID = " + resid;
				rs = (ResultSet) AMConnectionPool.executeQueryStmt(query);
				// MAX returns a single row. A null value means no messages are stored yet for this
				// resource.
				while (rs.next()) {
					lastMsg = rs.getString("DATE");
					if (lastMsg != null)
					{
					lastTime.setTime(ft.parse(rs.getString("DATE")));
					// Starts one minute before the last stored message so messages at that same
					// minute are not missed. Messages already stored can come back again.
					lastTime.add(Calendar.MINUTE, -1);
					lastMonTimeAvail =true;
					}
					else
					{
						// Recorded only as the last message time for the log line. No start date
						// is set, so the log is read from its own beginning.
						lastMsg ="01/01/00 00:01:01";
					}
				}
			}
			catch (Exception ex) {
				lastMsg ="01/01/00 00:01:01";
				AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in getting the time of last message in Historylog collected  : "+ex.getMessage());
				ex.printStackTrace();
			}
			data.put("HST_LAST_MSG",lastMsg);
			try {
				hlLimit = Integer.parseInt(as400Props.get("hisLogLimit").toString());
				String hisLogMessageTypes = "";
				String hisLogMessageIds = "";
				String hisLogMessageSev = ""; // Message severity from history log message
				hisLogMessageTypes = as400Props.get("hisLogMessageTypes").toString();
				hisLogMessageIds = as400Props.get("hisLogMessageIds").toString();
				hisLogMessageSev = as400Props.get("hisLogMessageSev").toString();
				HistoryLog hl = new HistoryLog(as400);

				if(lastMonTimeAvail)
				try {
					String stTime = time.format(lastTime.getTime());
					// Only the time of day is taken from lastTime, applied to the current date. A
					// last message from an earlier day therefore does not move the start back
					// before today.
					hl.setStartingDate("*CURRENT",stTime);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
						// "none" means no message types are omitted. Otherwise the comma list is
						// passed with list indicator 1.
						if(!hisLogMessageTypes.equals("none")) //If it is None nothing should get omitted
						{
							String[] msgTypes = hisLogMessageTypes.trim().split(",");
							hl.setMessageTypes(msgTypes);
							hl.setMessageTypeListIndicator(1);
						}
						if(!hisLogMessageIds.equals("none")) //If it is None - nothing should get omitted.
						{	hl.setMessageIDs(hisLogMessageIds.trim().split(","));
							hl.setMessageIDsListIndicator(1);
						}			
	                    // A failure in any filter setting skips the filters that come after it,
	                    // but the log is still read.
	                    hl.setMessageSeverity(Integer.parseInt(hisLogMessageSev)); //setting message severity from history log message
					}catch(Exception ex) {	ex.printStackTrace();}
					
				// Fetches at most hlLimit messages from the start of the filtered list. hlLimit
				// defaults to 1 if the property is absent.
				hlmsgArr = hl.getMessages(0, hlLimit);
				AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", History Log length :"+ hlmsgArr.length+ "(" + hl.getLength()+ "). Omitted types#ids " + hisLogMessageTypes + " # " + hisLogMessageIds+".Last message timestamp "+lastMsg);
				hl.close();
			} 
			catch (ObjectDoesNotExistException notFound){
				// Only a missing history log object switches to the alternate message queue below.
				// Other failures leave hlmsgArr null.
				objectExist = false;
				msgTextHisLog = notFound.getMessage();
				AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in creating History Log object due to AS400 Exception - ObjectDoesNotExistException : "+notFound.getMessage());
				}
			
			catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in creating History Log object due to error : "+exp.getMessage());
				exp.printStackTrace();
				
			}
			if (objectExist) {
				// hlmsgArr is null if the log could not be read for another reason. The loop then
				// throws, and the outer catch logs the error.
				for (QueuedMessage hlMsg : hlmsgArr) {
					p=new HashMap();
					Calendar cal = hlMsg.getDate();
					hlCount++;
					// IDs number rows from 1 in fetch order. They are not system message
					// identifiers.
					p.put("ID", hlCount);
					p.put("MSG_ID", hlMsg.getID());
					p.put("SEVERITY", hlMsg.getSeverity());

					String type = "";
					type = messagetype[hlMsg.getType()];
					p.put("TYPE", type);
					String mesg= hlMsg.getText();
					try{
						// Replaces quotes and collapses whitespace and control characters into
						// single spaces, so the text stays on one line.
						mesg= mesg.replace(" X", " ");
						mesg= mesg.replaceAll("'", " ");
						Matcher matcher = blankPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
						matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					}catch(Exception ex){AMLog.serverErr("AS400DataCollector : historyLog : for resource : " +resourcenameWithId +" , Problem while removing unwanted chars for hlog message: "+mesg+" due to "+ex.getMessage());}
					p.put("MESSAGE", mesg);
					
					String date= ft.format(cal.getTime());
					p.put("DATE", date);
					
					// Records the dates of the first and last fetched messages, giving "Msgs From
					// <first> to <last>" for the log line. With a single message, only the "From"
					// part is set.
					if(hlCount==1 || hlCount==hlmsgArr.length)
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date:msgStartEnd+" to "+date;					
					
					rows.add(p);
				}
				data.put("historylog", rows);
				data.put("OptionalMsgQ", "no");
			}
			else if(as400Props.containsKey("hisLogMessageQueue")){
				try{
					int msgQueLen = 0;
					optMsgQ = (String) as400Props.get("hisLogMessageQueue");
					if(!optMsgQ.equals("none")){
						MessageQueue mq = new MessageQueue(as400);
						mq.setPath(optMsgQ);
						// Lists newest first, so the limit keeps the most recent messages.
						mq.setListDirection(false); //false to get the latest messages
						hlmsgArr = mq.getMessages(0, hlLimit);
						msgQueLen = mq.getLength(); //getting the messages pool length
						AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Alternate(History Log) Message queue: "+optMsgQ +" length : "+ hlmsgArr.length+"(" + msgQueLen+")");
						mq.close();
						// A queue of length zero leaves "historylog" unset, although
						// "OptionalMsgQ" is still recorded.
						if(msgQueLen>0){
							for (QueuedMessage hlMsg : hlmsgArr) {
								p=new HashMap();
								Calendar cal = hlMsg.getDate();
								hlCount++;
								p.put("ID", hlCount);
								p.put("MSG_ID", hlMsg.getID());
								p.put("SEVERITY", hlMsg.getSeverity());
			
								String type = "";
								type = messagetype[hlMsg.getType()];
								p.put("TYPE", type);
								String mesg= hlMsg.getText();
								// Only quotes are replaced here. Whitespace and control characters
								// are kept as the queue returns them.
								mesg= mesg.replace("'", " ");
								p.put("MESSAGE", mesg);
								String date= ft.format(cal.getTime());
								p.put("DATE", date);
								
								if(hlCount==1 || hlCount==hlmsgArr.length)
									msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date:msgStartEnd+" to "+date;
								
								rows.add(p);								
							}
							data.put("historylog", rows);							
						}						
					}
					else{						
						// With no alternate queue, the history log error text is recorded as the
						// resource message.
						Constants.updateMessages(resid,1,"as400_historylog",msgTextHisLog,collectionTime1);
						}
					data.put("OptionalMsgQ", optMsgQ);
				}
				catch(AS400Exception nomq){
					msgTextHisLog = nomq.getMessage();
					Constants.updateMessages(resid,1,"as400_historylog",msgTextHisLog,collectionTime1);
					nomq.printStackTrace();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			AMLog.serverOut("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Message Count from message queue(used instead of hislog if any): "+optMsgQ +" count:"+ hlCount + " objectExist "+objectExist+", msgStartEnd : "+msgStartEnd);			
		} catch (Exception e) {	
			AMLog.serverErr("AS400DataCollector : historyLog : for resource : "+resourcenameWithId+", Problem in collecting History Log due to error : "+e.getMessage());
				e.printStackTrace();
		} finally {
			// Closes the result set from the last-time query, even when that query failed.
			AMConnectionPool.closeStatement(rs);
			as400.disconnectAllServices();
		}

		return data;
	}
}
