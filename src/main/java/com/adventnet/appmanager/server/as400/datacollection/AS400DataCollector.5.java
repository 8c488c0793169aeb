package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * Method to get Number of jobs currently present (various states) on the AS400 server.
	 * 
	 * @param as400
	 * @param data
	 */
	public Map<String, Object> jobCounts(AS400 as400, Map<String, Object> data) {
		// Used only in log text. A missing key prints as "null".
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		try {

			int Autostartc = 0;
			int Batchc = 0;
			int Interactivec = 0;
			int Subsystemc = 0;
			int Spoolrdrc = 0;
			int Systemc = 0;
			int Spoolwrtc = 0;
			int Scpfsysc = 0;

			try {
				long t2 = System.currentTimeMillis();
				// Each job type gets its own JobList with the same three boolean criteria and a
				// different type code under criterion 4. A failure in one leaves only that count
				// at 0, and the others are still collected.
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "B");
				// getLength gives the number of matching jobs without this code reading the job
				// entries.
				Batchc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get batch jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Batch jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "M");
				Subsystemc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + "Time taken to get subsystem jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + "Problem while getting Subsystem jobs count due to error : "
						+ exp.getMessage());
				AMLog.serverErr("AS400 DataCollector : Problem while getting Subsystem jobs count for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "I");
				Interactivec = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Interactive jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Interactive jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "A");
				Autostartc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Autostart jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Autostart jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "W");
				Spoolwrtc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Spooled writer jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Spooled writer jobs count for AS400 server : "
						+ " due to error : " + exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "R");
				Spoolrdrc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get spooled reader jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Spooled Reader jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "S");
				Systemc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get system jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting System jobs count due to error : "
						+ exp.getMessage());
			}

			try {
				long t2 = System.currentTimeMillis();
				JobList joblist = new JobList(as400);
				joblist.clearJobSelectionCriteria();
				joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "X");
				Scpfsysc = joblist.getLength();
				joblist.close();
				long tj = System.currentTimeMillis() - t2;

				AMLog.serverOut("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Time taken to get Scpf jobs count running currently "
						+ tj + " ms");
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.serverErr("AS400DataCollector : jobCounts : for resource : " + resourcenameWithId + ", Problem while getting Scpf jobs count due to error : "
						+ exp.getMessage());
			}

			// Counts whose query failed are stored as 0, so 0 does not tell a failed query from no
			// jobs. Some keys differ from the variable names, such as "spoolrdc", "splwr" and
			// "spfsys", and readers of data depend on those exact keys.
			data.put("Autostartc", Autostartc);
			data.put("Batchc", Batchc);
			data.put("Interactivec", Interactivec);
			data.put("Subsystemc", Subsystemc);
			data.put("spoolrdc", Spoolrdrc);
			data.put("Systemc", Systemc);
			data.put("splwr", Spoolwrtc);
			data.put("spfsys", Scpfsysc);
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			// Every method disconnects all services on the AS400 object when it finishes, even
			// after a failure. Each call therefore opens its own connections again.
			as400.disconnectAllServices();
		}
	

		return data;

	}

	/**
	 * Method to get the AS400 Message queue contents.
	 * 
	 * @param as400
	 * @param data
	 * @param collectionTime1
	 */
	public Map<String, Object> messagequeue(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> paramst) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
		int msgcount = 0;
		int msgLimit = 1;
		String msgQ = null;
		// This throws NullPointerException before any try when "hostname" is absent, so the caller
		// receives the exception. In the other methods a missing "hostname" only prints as "null".
		data.get("hostname").toString();
		// A resourceid that is not an Integer throws ClassCastException here, before collection
		// starts.
		Integer resid = (Integer) data.get("resourceid");
		// Indexed by the numeric message type, with empty strings at the gaps. The same table
		// appears in messageNeedReply and must be kept in step with it.
		String[] messagetype = { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "",
				"Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used",
				"Reply from system reply list" };
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");

		try {
			QueuedMessage[] msgArr = null;
			String[] msgQueues = null;
			String msgTextMesgQ = "";
			String msgStartEnd = "";
			try {
				msgQ = (String) as400Props.get("messageQueue");
				// A missing "messageQueue" or "messagesLimit", or a limit that is not an integer,
				// lands in the catch. The queue list then falls back to QSYSOPR, and msgLimit
				// keeps the last value it held, 1 if parsing never succeeded.
				msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
				// Queue paths are split on commas only, without trimming, so a space after a comma
				// becomes part of the next path.
				msgQueues = msgQ.split(",");
			} catch (Exception e) {
				msgQueues = new String[] { "/QSYS.LIB/QSYSOPR.MSGQ" }; // default Queue
				e.printStackTrace();
			}
			for (String msgQueue : msgQueues) {
				try {
					MessageQueue mq = new MessageQueue(as400);
					mq.setPath(msgQueue);
					// With list direction false, the newest messages come first, so getMessages(0,
					// msgLimit) returns up to msgLimit of the newest ones.
					mq.setListDirection(false);
					// mq.close() is skipped when this or the log call throws. The finally block's
					// disconnectAllServices still releases the server connection.
					msgArr = mq.getMessages(0, msgLimit);
					AMLog.serverOut("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Message queue " + msgQueue + " length "
							+ msgArr.length + "(" + mq.getLength() + ")");
					mq.close();
					// This loop sits inside the per-queue try, so one bad message drops the rest
					// of that queue and moves on to the next queue.
					for (QueuedMessage msg : msgArr) {
						Map<String, Object> p = new HashMap<String, Object>();
						Calendar cal = msg.getDate();
						msgcount++;
						String msgid = "";
						String type = "";
						String mesg = "";
						String date = "";
						String defReply = "";
						String alertOpt = "";
						String curUser = "";
						String fromJob = "";
						String fromPgm = "";
						String rplySts = "";
						String fName = "";
						int severity = 0;
						// ID is a sequence number running across every queue in this call,
						// starting at 1, not the server's message ID.
						p.put("ID", msgcount);
						msgid = msg.getID();
						p.put("MSG_ID", msgid);
						severity = msg.getSeverity();
						p.put("SEVERITY", severity);
						// The message type indexes this table directly, so the table must cover
						// every type value the server returns. Values above 25 throw
						// ArrayIndexOutOfBoundsException. Empty entries give an empty TYPE.
						type = messagetype[msg.getType()];
						p.put("TYPE", type);
						mesg = msg.getText();
						try {
							// Single quotes and control characters become spaces. If getText
							// returns null, the catch logs the error and MESSAGE is stored as
							// null.
							mesg = mesg.replaceAll("'", " ");
							java.util.regex.Matcher matcher = ctrlPattern.matcher(mesg);
							mesg = matcher.replaceAll(" ");
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for message: "
									+ mesg + " due to " + e.getMessage());
						}
						p.put("MESSAGE", mesg);
						// The format is day/month/two-digit-year and 24-hour time; for example, 5
						// March 2024 14:07:09 becomes "05/03/24 14:07:09".
						date = ft.format(cal.getTime());
						p.put("DATE", date);
						defReply = msg.getDefaultReply();
						p.put("DEFREPLY", defReply);
						alertOpt = msg.getAlertOption();
						p.put("ALERTOPTION", alertOpt);
						curUser = msg.getCurrentUser();
						p.put("CURRENTUSER", curUser);
						fromJob = msg.getFromJobNumber();
						p.put("FROMJOBNUM", fromJob);
						fromPgm = msg.getFromProgram();
						p.put("FROMPGM", fromPgm);
						p.put("MSG_QUEUE", msgQueue);
						rplySts = msg.getReplyStatus();
						p.put("REPLYSTATUS", rplySts);
						fName = msg.getFileName();
						p.put("FILENAME", fName);
						String mesgh = msg.getHelp();
						try {
							mesgh = mesgh.replaceAll("'", " ");
							java.util.regex.Matcher matcher = ctrlPattern.matcher(mesgh);
							mesgh = matcher.replaceAll(" ");
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for message help: "
									+ mesgh + " due to " + e.getMessage());
						}
						p.put("MSGHELP", mesgh);

						// msgcount runs across all queues, not per queue, so after the first queue
						// it rarely equals msgArr.length. The range end is appended only when the
						// running total lands exactly on the current array's size; with two queues
						// of 3 messages each, only message 3 of the first queue closes the range.
						if (msgcount == 1 || msgcount == msgArr.length) { // Since
							// message
							// order
							// is
							// descending.
							msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : msgStartEnd + " to " + date;
						}
						a.add(p);
					}
				} catch (AS400Exception nomq) {
					// Failures are joined as "# msg1# msg2". Only the first marker is removed
					// before the text is stored, so later queues stay separated by "# ".
					msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
					nomq.printStackTrace();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			AMLog.serverOut("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", MSG Count :" + msgcount + ", msgStartEnd : " + msgStartEnd);
			// Both message methods write their results under the same "messagequeue" key. Calling
			// them on the same map leaves only the second result.
			data.put("messagequeue", a);

			if (!msgTextMesgQ.isEmpty()) {
				Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);

			}

		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : messagequeue : for resource : " + resourcenameWithId + ", Problem in collecting Message Queue due to error : " + e.getMessage());
			e.printStackTrace();
		} finally {
			as400.disconnectAllServices();
		}
	

		return data;
	}

	/**
	 *
	 * This will process Messages Need Reply
	 *
	 * @param as400
	 * @param data
	 * @param collectionTime1
	 * @param as400Props
	 * @param queries
	 * @param params
	 * @return the data map
	 */
	public Map<String, Object> messageNeedReply(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> params) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");

		List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
		int msgcount = 0;
		int msgLimit = 1;

		String msgQ = null;
		String hostName = data.get("hostname").toString();
		Integer resid = (Integer) data.get("resourceid");
		String[] messagetype = { "", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "",
				"Notify", "Escape", "", "", "", "", "", "Reply not validity checked", "Reply validity checked", "Reply message default used", "Reply system default used",
				"Reply from system reply list" };
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
		Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}");

		try {
			QueuedMessage[] msgArr = null;
			String[] msgQueues = null;
			String msgTextMesgQ = "";
			String msgStartEnd = "";
			try {
				msgQ = (String) as400Props.get("messageQueue");
				msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
				msgQueues = msgQ.split(",");
			} catch (Exception e) {
				msgQueues = new String[] { "/QSYS.LIB/QSYSOPR.MSGQ" }; // default Queue
				e.printStackTrace();
			}

			for (String msgQueue : msgQueues) {
				// a queue that cannot be read contributes no messages
				msgArr = new QueuedMessage[0];
				try {
					MessageQueue mq = new MessageQueue(as400);
					mq.setPath(msgQueue);
					mq.setListDirection(false);
					// Only messages that still need a reply, including sender copies that need
					// one, are listed. Messages with no reply needed are excluded.
					mq.setSelectMessagesNeedReply(true);
					mq.setSelectMessagesNoNeedReply(false);
					mq.setSelectSendersCopyMessagesNeedReply(true);

					msgArr = mq.getMessages(0, msgLimit);

					AMLog.serverOut("AS400 DataCollector : Message queue " + msgQueue + " length for host " + hostName + ":" + msgArr.length + "(" + mq.getLength() + ")");

					mq.close();
				} catch (AS400Exception nomq) {
					msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
					// The accumulated text is stored on every failure, still carrying its leading
					// "# ". If any queue failed, the call after the loop stores the same text
					// again with that first marker stripped.
					Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ, collectionTime1);
					nomq.printStackTrace();
				} catch (Exception exp) {
					exp.printStackTrace();
				}

				// This loop runs outside the try, so an exception from one message's fields, such
				// as an index beyond the type table, reaches the outer catch and ends collection
				// for all later queues. Messages already added stay in the list, but data never
				// gets the "messagequeue" key.
				for (QueuedMessage msg : msgArr) {
					Map<String, Object> p = new HashMap<String, Object>();
					Calendar cal = msg.getDate();
					msgcount++;
					String msgid = "";
					String type = "";
					String mesg = "";
					String date = "";
					String defReply = "";
					String alertOpt = "";
					String curUser = "";
					String fromJob = "";
					String fromPgm = "";
					String rplySts = "";
					String fName = "";
					int severity = 0;

					p.put("ID", msgcount);
					msgid = msg.getID();
					p.put("MSG_ID", msgid);
					severity = msg.getSeverity();
					p.put("SEVERITY", severity);

					type = messagetype[msg.getType()];
					p.put("TYPE", type);
					mesg = msg.getText();
					try {
						mesg = mesg.replaceAll("'", " ");
						java.util.regex.Matcher matcher = ctrlPattern.matcher(mesg);
						mesg = matcher.replaceAll(" ");
					} catch (Exception e) {
						AMLog.serverErr("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply: " + mesg + " for host " + hostName + " due to "
								+ e.getMessage());
					}

					p.put("MESSAGE", mesg);
					date = ft.format(cal.getTime());
					p.put("DATE", date);
					defReply = msg.getDefaultReply();
					p.put("DEFREPLY", defReply);
					alertOpt = msg.getAlertOption();
					p.put("ALERTOPTION", alertOpt);
					curUser = msg.getCurrentUser();
					p.put("CURRENTUSER", curUser);
					fromJob = msg.getFromJobNumber();
					p.put("FROMJOBNUM", fromJob);
					fromPgm = msg.getFromProgram();
					p.put("FROMPGM", fromPgm);
					p.put("MSG_QUEUE", msgQueue);
					rplySts = msg.getReplyStatus();
					p.put("REPLYSTATUS", rplySts);
					fName = msg.getFileName();
					p.put("FILENAME", fName);
					String mesgh = msg.getHelp();
					try {
						mesgh = mesgh.replaceAll("'", " ");
						java.util.regex.Matcher matcher = ctrlPattern.matcher(mesgh);
						mesgh = matcher.replaceAll(" ");
					} catch (Exception e) {
						AMLog.serverErr("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", Problem while removing unwanted chars for messageneedreply help: "
								+ mesgh + " due to " + e.getMessage());
					}
					p.put("MSGHELP", mesgh);

					// msgcount is shared by every queue in the loop, so the closing date is only
					// added when the running total happens to equal the current queue's array
					// length. msgStartEnd is written only to the log.
					if (msgcount == 1 || msgcount == msgArr.length) { // Since
																		// message
																		// order
																		// is
																		// descending.
						msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From " + date : msgStartEnd + " to " + date;

					}
					a.add(p);
				}
			}
			AMLog.serverOut("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", MSG(Need Reply) Count :" + msgcount + " , msgStartEnd " + msgStartEnd);
			data.put("messagequeue", a);

			if (!msgTextMesgQ.isEmpty()) {
				Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);

			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : messageNeedReply : for resource : " + resourcenameWithId + ", Problem in collecting Message Need Reply due to error : "
					+ e.getMessage());
			e.printStackTrace();

		} finally {
			as400.disconnectAllServices();
		}
	

		return data;
	}

}
