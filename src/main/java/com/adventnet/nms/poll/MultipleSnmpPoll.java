/*
 * Polls one agent for a group of polled-data entries by walking their table columns with repeated
 * SNMP GetNext requests, and stores the values, counter deltas, rates or expression results in a
 * CollectedInfo. The constructor configures one SnmpRequestServer from the first entry and splits
 * the entries into plain OIDs and at most one expression. run registers a listener and sends the
 * first request. Each response goes to manipulateTheVarbind, which converts the values and asks
 * for the next row. The walk stops when nothing in a response falls under its base OID. Counter
 * history lives in the static lastValuesTable, which every instance shares, so deltas span polls.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class MultipleSnmpPoll dealing with Multiple SNMP related
 * data polling.
 */
class MultipleSnmpPoll {

/**
 * Set to null by removeResultListener, so any code that uses the server must run before that call.
 */
private SnmpRequestServer requestSvr=null;
/**
 * Maps a poll key to a Hashtable from instance suffix to the last value seen, stored as a decimal
 * string; static, so it lasts across polls and instances.
 */
static Hashtable lastValuesTable = new Hashtable();
private String tableid;
/**
 * Base OIDs of the first request; kept unchanged while the walk advances, so each response can be
 * checked against its column's base and its instance suffix cut off.
 */
private SnmpOID[] refsnmpoid = null;
/**
 * Time of the current poll, compared with each entry's getLastTimeValue() when a rate is computed.
 */
private long timeVal = 0;
/**
 * Created once at construction and used only as the timestamp in log messages.
 */
private Date dnow = new Date();
private CollectedInfo collinfo = null;
private ExpressionParser eParser = new ExpressionParser();
/**
 * Varbinds of the latest successful response, read by manipulateTheVarbind and getValuesForEval.
 */
private Vector responseVarbind = null;
/**
 * Non-expression entries in input order; index i matches the i-th requested OID and the i-th
 * response varbind.
 */
private Vector mpdsVect = new Vector();
/**
 * The expression entry, if any; when set, errors and values go to it alone.
 */
private PolledData expd = null;
private DataCollector dlist = null;
/**
 * Holds "expression", "v3" or "v1"; "v1" also covers v2 entries, because only "v3" is told apart.
 */
private String type="";
private ResultListener listener = null;
private String errorMsg = null;
/**
 * OIDs of the latest request, used only for log and error text.
 */
private String[] oidNames = null;

/**
@param pds vector of PolledData
*/
public MultipleSnmpPoll(Vector pds, String tableid, CollectedInfo collinfo, long timeVal) {
	this.tableid = tableid;
	this.collinfo = collinfo;
	this.timeVal = timeVal;
	// The first element must be a MultiplePolledData; its agent, community, host and port apply to
	// every entry in the vector.
	MultiplePolledData mpd = (MultiplePolledData) pds.elementAt(0);
	String tdKey = new StringBuffer().append(mpd.getAgent()).append("::")
	.append(mpd.getPeriod()).append("::")
	.append(mpd.getProtocol()).toString();
	// setting the agent name for the collinfo
	collinfo.setAgent(mpd.getAgent());
	// A fresh server per instance, so the listener and target settings belong to this poll only.
	requestSvr = new SnmpRequestServer();
	requestSvr.setTimeout(DataCollectionConstants.SNMP_TIMEOUT);
	requestSvr.setCommunity(mpd.getCommunity());
	requestSvr.setTargetHost(mpd.getDnsName());
	requestSvr.setTargetPort(mpd.getPort());
	requestSvr.setRetries(DataCollectionConstants.snmpRetries);
	requestSvr.setSendTimeoutEvents(true);

	// If several entries are expressions, the last one found becomes expd and the earlier ones are
	// dropped.
	for (int i = 0; i < pds.size(); i++) {
		PolledData pd = (PolledData) pds.elementAt(i);
		if (eParser.getIsExpression(pd.getOid())) { 
			expd = pd;
			type = "expression";
		} else {
			mpdsVect.addElement(pd);
		} 
	} 
	// The version label is taken from the first entry only; any version other than "v3" gives
	// "v1".
	if (!type.equals("expression")) {
		if (((PolledData) pds.elementAt(0)).getSnmpVersion().equals("v3")) {
			type =	"v3";
		} else { type = "v1"; }	
	}
}
/**
For doing the get using SnmpRequestServer.
*/
public void run(DataCollector dlist) {
	// Sends the first GetNext for the plain OIDs and, if there is an expression, for its variables
	// too. Replies come back through the listener, and every path that ends the poll calls
	// dlist.setResult after removing the listener.
	this.dlist = dlist;
	int ret = 0;

	// Only setResult does any work; the string and numeric callbacks are left empty.
	ResultListener temp =  new ResultListener() {
		public void setStringResult(String oid) {
		}
		public void setNumericResult(long resultVal) {
		}
		public void setResult(ResultEvent resultEvent) {
			// When the collector is not initialized, the listener only detaches and never reports
			// back to dlist.
			if(Collector.isInitialized) {
				String  targetHost = requestSvr.getTargetHost();
				SnmpPDU pdu = (SnmpPDU)resultEvent.getResponse();
				// Covers timeouts as well, because timeout events are turned on in the
				// constructor; every entry gets the server's error string.
				if (!resultEvent.isSuccess()) {
					if (DataCollectionConstants.DEBUGGING_MODE) {
						NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("During Data Collection:Could ")).append(NmsUtil.GetString("not get proper response from "))
						.append(targetHost).append(NmsUtil.GetString(" at ")).append(dnow.toString())
						.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oidNames))
						.append(" ").append(resultEvent.getErrorString()).toString(), 3);
					}
					errorMsg = requestSvr.getErrorString();
					setErrorMsg();
					removeResultListener();
					dlist.setResult();
					return;
				}
				// Any PDU sets errorMsg from its error status, so the message stays available for
				// the error branch below.
				if(pdu!=null) {
					int errstat=pdu.getErrstat();
					errorMsg = ErrorMessages.getErrorString(errstat);
				}
				if ((pdu!=null) && pdu.getErrstat() == 0) {
					Vector varbinds = pdu.getVariableBindings();
					if(varbinds == null) {
						errorMsg = "Varbind is null";
						if (DataCollectionConstants.DEBUGGING_MODE) {
							NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("During Data Collection:Could ")).append(NmsUtil.GetString("not get proper response from ")).append(targetHost)
							.append(NmsUtil.GetString(" at ")).append(dnow.toString())
							.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oidNames))
							.append(" ").append(errorMsg).toString(), 3);
						}
						removeResultListener();
						setErrorMsg();
						dlist.setResult();
					} else{						
						// Stored in a field because manipulateTheVarbind and getValuesForEval read
						// the varbinds from it rather than taking a parameter.
						responseVarbind = varbinds;
						try {
							manipulateTheVarbind();
						} catch(Exception e) {
							NmsLogMgr.POLLERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception while obtaining values for oids ")).append(Arrays.asList(oidNames))
							.append(NmsUtil.GetString(" for the agent ")).append(targetHost).toString(), e);
							errorMsg = e.getMessage();
							setErrorMsg();
							removeResultListener();
							dlist.setResult();
						}
					}
				} else {
					if (DataCollectionConstants.DEBUGGING_MODE) {
						NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("During Data Collection:Could ")).append(NmsUtil.GetString("not get proper response from ")).append(targetHost)
						.append(NmsUtil.GetString(" at ")).append(dnow.toString())
						.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oidNames))
						.append(" ").append(errorMsg).toString(), 3);
					}
					removeResultListener();
					setErrorMsg();
					dlist.setResult();
				}
			} else {
				removeResultListener();
			}
		}

	};
	requestSvr.addResultListener(temp);
	// Kept so removeResultListener can detach exactly this listener later.
	listener = temp;
	if(mpdsVect.size()!=0) {
		PolledData pd = (PolledData) mpdsVect.elementAt(0);
		int length=mpdsVect.size();
		String[] vars=new String[length];
		// The OID array follows mpdsVect order, which keeps getPolledDataAt(i) lined up with
		// varbind i.
		for(int l=0;l<length;l++) {
			vars[l]=((MultiplePolledData)mpdsVect.elementAt(l)).getOid();
		}
		oidNames = vars;
		requestSvr.setObjectIDList(vars);
		// Read back after setObjectIDList, so the bases are in the server's SnmpOID form, matching
		// how response OIDs are printed.
		refsnmpoid = requestSvr.getSnmpOIDList();
		// Version strings map to the server's codes: "v3" to 3 with USM settings, any "v2..." to
		// 1, and anything else to 0.
		if (pd.getSnmpVersion().equals("v3")) {
			setVersionThree(pd);
		} else if (pd.getSnmpVersion().startsWith("v2")) {
			requestSvr.setSnmpVersion(1);
		} else { // v1
			requestSvr.setSnmpVersion(0);
		}
		if(Collector.isInitialized) {
			if (DataCollectionConstants.DEBUGGING_MODE) {
				printSendRequestMessage(vars);
			}
			// GetNext returns each OID's successor, so asking for a column's base OID yields its
			// first instance.
			ret = requestSvr.sendGetNextRequestList();
		} else {
			removeResultListener();
		}
		// A send failure ends the poll at once; ret stays 0 when the collector is not initialized,
		// so this block is skipped then.
		if (ret == -1) {
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Could not send request to ")).append(requestSvr.getTargetHost())
			.append(NmsUtil.GetString("at ")).append(dnow.toString()).append(" ").append(requestSvr.getErrorString()).toString(), 2);
			errorMsg = requestSvr.getErrorString();
			setErrorMsg();
			removeResultListener();
			dlist.setResult();
		}
	}
	if (expd != null) {
		MultiplePolledData md=(MultiplePolledData)expd;
		if (md.getSnmpVersion().equals("v3")) {
			setVersionThree(md);
		} else if (md.getSnmpVersion().startsWith("v2")) {
			requestSvr.setSnmpVersion(1);
		} else { // v1
			requestSvr.setSnmpVersion(0);
		}
		// Converting the expression also fills the parser's variable table, whose keys are the
		// OIDs to fetch.
		postfix = eParser.convert_toPostFix(md.getOid());
		Hashtable tempHashtable = eParser.getVariablesHash();
		evalOids = new String[tempHashtable.size()];
		int msize = 0;
		// Keys come in Hashtable enumeration order; getValuesForEval relies on varbind i answering
		// evalOids[i], which holds because the request is built from this same array.
		for (Enumeration e = tempHashtable.keys(); e.hasMoreElements();) {
			evalOids[msize] = (String) e.nextElement();
			msize++;
		}
		oidNames = evalOids;
		requestSvr.setObjectIDList(evalOids);
		refsnmpoid = requestSvr.getSnmpOIDList();
		if(Collector.isInitialized) {
			if (DataCollectionConstants.DEBUGGING_MODE) {
				printSendRequestMessage(evalOids);
			}
			ret = requestSvr.sendGetNextRequestList();
		} else {
			removeResultListener();
		}
		if (ret == -1) {
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Could not send request to ")).append(requestSvr.getTargetHost())
			.append(NmsUtil.GetString(" at ")).append(dnow.toString()).append(" ").append(requestSvr.getErrorString()).toString(), 2);
			errorMsg = requestSvr.getErrorString();
			setErrorMsg();
			removeResultListener();
			dlist.setResult();
		}
	}
}

private long currentValue = 0; 
private String stringVals  = null;

/**
 * Handles one response. For each varbind still inside its base OID it converts the value. If any
 * value was obtained, it sends a new GetNext from the returned OIDs, which steps to the next row;
 * otherwise it ends the poll.
 */
private void manipulateTheVarbind() {
	// stays set unless a value was obtained, in which case the walk goes on
	boolean flag = true;
	// Starts as the returned OIDs, so columns that have run past their subtree are still requested
	// again in the next step.
	String[] oids2 = new String[responseVarbind.size()];
	for (int i = 0; i < responseVarbind.size(); i++) {
		SnmpVarBind vbind = (SnmpVarBind) responseVarbind.elementAt(i);
		SnmpOID oid = vbind.getObjectID();
		oids2[i] = oid.toString();
		// isInSubTree requires the base OID followed by a '.', so base 1.3.6.1.2.1.2.2.1.1 does
		// not match 1.3.6.1.2.1.2.2.1.10.
		if(isInSubTree(refsnmpoid[i].toString(),oids2[i])) {
			// For non-expression types, a nonzero error index marks only that entry with an error,
			// and the loop moves on to the next varbind.
			if ((type.startsWith("v1") || type.startsWith("v3")) && vbind.getErrindex() != 0) {
				errorMsg = ErrorMessages.getErrorString(vbind.getErrindex());
				if (DataCollectionConstants.DEBUGGING_MODE) {
					NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("During Data Collection:Could not get proper response from ")).append(requestSvr.getTargetHost())
					.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oidNames))
					.append(NmsUtil.GetString(" Reason is  ")).append(errorMsg).toString(), 3);
				}
				setErrorMsg(getPolledDataAt(i, type));
				continue;
			} else {
				// The suffix keeps its leading dot: base 1.3.6.1.2.1.2.2.1.10 with response
				// 1.3.6.1.2.1.2.2.1.10.3 gives ".3", which is the key used for the last-value
				// history.
				String strOID = oids2[i].substring(refsnmpoid[i].toString().length());
				// A null variable only logs a message and leaves flag unchanged, so it alone does
				// not keep the walk going.
				if (vbind.getVariable()==null) {
					if (DataCollectionConstants.DEBUGGING_MODE) {
						NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Null variable in response for the oid ")).append(oid.toString())
						.append(NmsUtil.GetString(" for ")).append(requestSvr.getTargetHost()).append(NmsUtil.GetString(" at "))
						.append(dnow.toString()).toString(), 2);
					}
				} else {
					flag = false;
					if (type.equals("v1") || type.equals("v3")) {
						try {
							getValueFromVar(vbind, strOID, i ,type);
						} catch(Exception e) {
							NmsLogMgr.POLLERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception while obtaining values for oids ")).append(Arrays.asList(oidNames))
							.append(NmsUtil.GetString(" for the agent ")).append(requestSvr.getTargetHost()).toString(), e);
							// Resetting flag ends the poll after the break, instead of requesting
							// a next row.
							flag = true;
							errorMsg = e.getMessage();
							setErrorMsg();
							break;
						}
						if (DataCollectionConstants.DEBUGGING_MODE) {
							if (stringVals == null) {
								NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Value obtained ")).append(NmsUtil.GetString(" during data collection for "))
								.append(requestSvr.getTargetHost()).append(":").append(oid.toString()).append(NmsUtil.GetString(" is "))
								.append(currentValue).toString(), 2);
							} else {
								NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Value obtained ")).append(NmsUtil.GetString(" during data collection for "))
								.append(requestSvr.getTargetHost()).append(":").append(oid.toString()).append(NmsUtil.GetString(" is "))
								.append(stringVals).toString(), 2);
							}
						}
					}
					else {
						// The expression is evaluated once per row from all varbinds together, so
						// only the first in-subtree varbind triggers it.
						try {
							getValuesForEval(strOID);
						} catch(Exception e) {
							NmsLogMgr.POLLERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception while obtaining values for expression oids ")).append(Arrays.asList(oidNames))
							.append(NmsUtil.GetString(" for the agent ")).append(requestSvr.getTargetHost()).toString(), e);
							flag = true;
							errorMsg = e.getMessage();
							setErrorMsg();
							break;
						}
						// The loop broke early, so later slots of oids2 were never filled; they
						// are refilled here before the next request.
						for (int f = 0; f < responseVarbind.size(); f++)
							oids2[f] = ((SnmpVarBind) responseVarbind.elementAt(f)).getObjectID().toString();
						break;
					}
				}
			}
		}
	}
	// True when no varbind gave a value, or when a conversion threw; either case ends the walk.
	if (flag) {
		removeResultListener();
		dlist.setResult();
	} else {
		// Asking for the OIDs just returned makes GetNext move one row further in every column.
		requestSvr.setObjectIDList(oids2);
		oidNames = oids2;
		int ret = 0;
		if(Collector.isInitialized) {
			ret = requestSvr.sendGetNextRequestList();
		} else {
			removeResultListener();
		}
		if (ret == -1) {
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Could not send request to ")).append(requestSvr.getTargetHost())
			.append(NmsUtil.GetString("at ")).append(dnow.toString()).append(" ").append(requestSvr.getErrorString()).toString(), 2);
			errorMsg = requestSvr.getErrorString();
			setErrorMsg();
			removeResultListener();
			dlist.setResult();
		}
	}
}

/**
 * Converts one varbind by SNMP type and stores it for the entry at index. It also sets
 * currentValue or stringVals, which only the debug log reads. Counters go through the last-value
 * history. Integers and other numbers can be turned into a rate when time averaging is on.
 */
private void getValueFromVar(SnmpVarBind vbind, String strOID, int index, String type) {
	SnmpVar var = vbind.getVariable();
	stringVals = null;
	MultiplePolledData mpd = getPolledDataAt(index, type);
	// A null value is stored as its string form with currentValue set to 0.
	if (var instanceof SnmpNull) {
		currentValue = 0;
		stringVals = var.toString();
		collinfo.setValue(mpd, stringVals, strOID);
		return;
	} else if(var.getType() == 65) { // Counter
		currentValue = ((Long)var.toValue()).longValue();
		handleCounter(currentValue, strOID, mpd);
	} else if(var.getType() == 2) { // Integer
		currentValue = ((Integer)var.toValue()).intValue();
		// With time averaging on, the first poll only registers the entry, because there is no
		// earlier sample to compare with.
		if(mpd.getTimeAvg())
		{
			long multiplier = 1000;
			long lasttime  = mpd.getLastTimeValue();
			String result = handleAndUpdateLastVal(mpd.getKey(),String.valueOf(currentValue),strOID);
			// below check is to detect the first poll
			if(result == null)
			{
				collinfo.addPolledData(mpd);
				return;
			}
			else
			{
				long lastval = Long.parseLong(result);
				// Scales the change by 1000 over the elapsed time; for example 500 now, 200 before
				// and timeVal minus lasttime of 60000 gives 300*1000/60000 = 5.
				currentValue = (currentValue - lastval) * multiplier/(timeVal - lasttime);
			}
		}
		collinfo.setValue(mpd, currentValue, strOID);
	} else if(var.getType() == 70) { // Counter64
		handleCounter64(((SnmpCounter64)var).toBigInteger(), strOID, mpd);
	} else if(var.getType() == 4) { // Octet string
		// Uses the MIB-formatted text and keeps what follows the first colon, if there is one.
		stringVals = requestSvr.getMibOperations().toString(vbind); 
		int temp1 = stringVals.indexOf(":");
		if(temp1 != -1) {
			stringVals = stringVals.substring(temp1+1);
		}
		collinfo.setValue(mpd, stringVals, strOID);
	} else {
		try {
			// Other types are tried as Long; a type whose value is not a Long falls to the catch
			// and is stored as a string.
			currentValue = ((Long)var.toValue()).longValue();
			if(mpd.getTimeAvg())
			{
				long multiplier = 1000;
				long lasttime  = mpd.getLastTimeValue();
				String result = handleAndUpdateLastVal(mpd.getKey(),String.valueOf(currentValue),strOID);
				// below check is to detect the first poll
				if(result == null)
				{
					collinfo.addPolledData(mpd);
					return;
				}
				else
				{
					long lastval = Long.parseLong(result);
					currentValue = (currentValue - lastval)*multiplier/(timeVal - lasttime);
				}
			}
			collinfo.setValue(mpd, currentValue, strOID);
		} catch (ClassCastException cce) {
			currentValue = 0;
			stringVals = var.toString();
			collinfo.setValue(mpd, stringVals, strOID);
			return;	
		}
	}
}
/*
 * This method handles all the counters (not counter64).
 * 1. Get the previous counter value 
 * 2. Get the Last time value polled
 * 3. If the diff betn previous and current values is +ve.
 *    Then get the diff and put it into collinfo using from data<mpd>.
 * 4. If diff is -ve, then try counter wrap and set the value 
 */

private void handleCounter(long curr_c1, String a1, MultiplePolledData mpd) {
	// The history is updated before anything else, so even a first poll that only registers the
	// entry records a baseline for the next poll.
	String result = handleAndUpdateLastVal(mpd.getKey(),String.valueOf(curr_c1),a1);
	long lasttime  = mpd.getLastTimeValue();
	long prev_c1 = 0;
	long diff = 0;
	if(result != null)
	{
		prev_c1 = Long.parseLong(result);
		// Called only when a previous value exists; it also records a reset message on the entry
		// when the counter went backwards.
		diff = findCounterDiff(curr_c1,prev_c1,mpd,mpd.getOid(),a1);	
	}
	// With absolutes saved, the raw counter is stored; when time averaging is also on, the rate
	// uses the plain difference without wrap correction.
	if(mpd.getSaveAbsolutes()) {
		// handling the time normalization
		if(mpd.getTimeAvg())
		{
			if(result == null)
			{ // first poll value
				collinfo.addPolledData(mpd);
				return;
			}
			long multiplier = 1000;
			curr_c1 = ((curr_c1 - Long.parseLong(result))*multiplier)/(timeVal - lasttime);
		}
		collinfo.setValue(mpd, curr_c1, a1);
	} else { // take diff between two consecutive values
		// In delta mode the first poll has nothing to subtract, so the entry is only registered.
		if(result == null)
		{ // first poll other than the absolutes
			collinfo.addPolledData(mpd);
			return;
		}
		if(mpd.getTimeAvg())
		{
			long multiplier = 1000;
			// Time averaging turns the wrap-corrected difference into a rate, using the same 1000
			// factor as the integer case.
			diff = (diff * multiplier)/ (timeVal - lasttime);
		}
		collinfo.setValue(mpd, diff, a1);
	}
}

/**
 * A mask that clears the sign bit of a long; also used as the upper limit in findCounter64Diff.
 */
private long negatelastBit = Long.MAX_VALUE;
/**
 * Variable OIDs of the expression, in the same order as the request sent for it.
 */
private String [] evalOids;

/**
 * Same flow as handleCounter but for Counter64. The previous value is stored as a decimal string
 * and is read through BigInteger, so values above Long.MAX_VALUE are handled.
 */
private void handleCounter64(BigInteger counter64, String a1, MultiplePolledData mpd) {
	// Same order of steps as handleCounter, but the history string is the full unsigned decimal
	// value from BigInteger.
	String key = mpd.getKey();
	// Keeps only the low 64 bits, so a counter at 2^63 or above becomes a negative long.
	long curr_c2 = counter64.longValue();
	String result = handleAndUpdateLastVal(key,counter64.toString(),a1);
	long lasttime  = mpd.getLastTimeValue();
	long l_diff = 0;
	currentValue = curr_c2;
	if(result != null)
	{
		// The stored decimal goes through longValue and getLastVal, which maps a negative long
		// back to its unsigned value before subtracting.
		l_diff = findCounter64Diff(counter64,getLastVal(new BigInteger(result).longValue()),mpd,mpd.getOid(),a1);
	}
	if(mpd.getSaveAbsolutes()) {
		// handling the time normalization
		if(mpd.getTimeAvg()) {
			if(result == null) { // first poll
				collinfo.addPolledData(mpd);
				return;
			}
			long multiplier = 1000;
			// The absolute-rate path subtracts plain longs, so no wrap handling applies here.
			curr_c2 = ((curr_c2 - new BigInteger(result).longValue()) * multiplier)/(timeVal - lasttime);
		}
		collinfo.setValue(mpd, curr_c2, a1);
	} else { // take diff between two consecutive values
		if(result == null)
		{ // first poll other than the absolutes
			collinfo.addPolledData(mpd);
			return;
		}
		if(mpd.getTimeAvg())
		{
			long multiplier = 1000;
			l_diff = (l_diff * multiplier)/ (timeVal - lasttime);
		}
		collinfo.setValue(mpd, l_diff, a1);
	}
}

/**
 * Reads a long as unsigned 64-bit: for -1, masking gives 0x7FFFFFFFFFFFFFFF, and setting bit 63
 * gives 2^64-1.
 */
private BigInteger getLastVal(long prev_c2) {
	BigInteger prev_val = null;
	if(prev_c2 >= 0) {
	 prev_val   = BigInteger.valueOf(prev_c2);
	} else {
	// our biggest negative value is 0x7FFFFFFF FFFFFFFF
	// we remove the sign by ANDing with 0x7FFFFFFF FFFFFFFF
	// then we apply back the sign bit with ORing 0x80000000 00000000
	prev_val = (BigInteger.valueOf(prev_c2 & negatelastBit)).or(BigInteger.valueOf(1).shiftLeft(63));
	}
	return prev_val;
}

/**
 * Returns 2^64-1, the largest Counter64 value.
 */
private BigInteger getMax() {
		BigInteger bi2 =(BigInteger.valueOf(Long.MAX_VALUE)).or(BigInteger.valueOf(1).shiftLeft(63));
		return bi2;
}

/**
 * For expressions the index is ignored, since one entry owns every varbind.
 */
private MultiplePolledData getPolledDataAt(int i, String type) {
	if(type.equals("expression")) 
		return (MultiplePolledData) expd; 
	return (MultiplePolledData) mpdsVect.elementAt(i);
}

/**
 * Postfix form of the expression, made in run and evaluated once per row.
 */
private String postfix = "";
private int exPdIndex = 0;

/**
 * Loads each expression variable from its matching varbind, then evaluates the expression for this
 * row. Counters are stored as raw values or as deltas, depending on saveAbsolutes. Counter history
 * is kept per variable, under the entry key joined with the variable's OID.
 */
private void getValuesForEval(String strOID) {
		boolean negerror=false;
		Hashtable nHashtable = eParser.getVariablesHash();
		MultiplePolledData mpd = getPolledDataAt(0, "expression");
		// Index i reaches into responseVarbind directly, so the response must list the variables
		// in evalOids order.
		for (int i = 0; i < evalOids.length; i++) {
			SnmpVarBind vbind = (SnmpVarBind) responseVarbind.elementAt(i);
			SnmpVar var = vbind.getVariable();
			String value1 = var.toString();
			if (var.getType() == 65) { // Counter
				String result = handleAndUpdateLastVal(new StringBuffer().append(mpd.getKey()).append(":").append(evalOids[i]).toString(),value1,strOID);
				long diff = 0;
				if(result != null)
				{
					diff = findCounterDiff(Long.parseLong(value1),Long.parseLong(result),mpd,evalOids[i],strOID);
				}
				if(mpd.getSaveAbsolutes()) {
					nHashtable.put(evalOids[i], value1);
				} else {
					// No earlier sample for a delta: the row is skipped, but the history is
					// already set for the next poll.
					if(result == null)
					{
						negerror = true;
					} else{
						nHashtable.put(evalOids[i], String.valueOf(diff));
					}
				}
			} else if (var.getType() == 70) { // Counter64
				String value2 = ((SnmpCounter64)var).toBigInteger().toString();
				String result = handleAndUpdateLastVal(new StringBuffer().append(mpd.getKey()).append(":").append(evalOids[i]).toString(),value2,strOID);
				long diff = 0;
				if(result != null)
				{
					diff = findCounter64Diff(((SnmpCounter64)var).toBigInteger(),new BigInteger(result),mpd,evalOids[i],strOID);
				}
				if(mpd.getSaveAbsolutes()) {
					nHashtable.put(evalOids[i], value2); // allows the Biginteger
				} else {
					if(result == null) {
						negerror = true;
					} else{
						nHashtable.put(evalOids[i], String.valueOf(diff));
					}
				}
			}
			else  
					nHashtable.put(evalOids[i], value1);
		}
		// The table is written back even when skipped, so the parser keeps this row's values.
		eParser.setVariablesHash(nHashtable);
		// Returning here still lets the walk continue, because the caller had already cleared
		// flag.
		if(negerror)
			return; // no previous value yet for one of the counters
		// The result is cut to a long before being stored.
		long val = (eParser.evaluateExpr(postfix)).longValue();
		collinfo.setValue(mpd, val, strOID);
		if (DataCollectionConstants.DEBUGGING_MODE) {
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Value obtained during data collection for the ExpressionOID "))
			.append(mpd.getOid()).append(NmsUtil.GetString(" for the instance ")).append(strOID).append(NmsUtil.GetString(" from "))
			.append(requestSvr.getTargetHost()).append(NmsUtil.GetString(" is :")).append(val).toString(), 2);
		}
	}

/**
 * Returns the value stored under poll_key and the suffix a1 before this call, or null on the first
 * sighting, and always stores new_val. A first call therefore returns null, and a second call
 * returns the first value.
 */
private String handleAndUpdateLastVal(String poll_key, String new_val,String a1) {
	String ret_val = null;
	Hashtable lastVal = (Hashtable)lastValuesTable.get(poll_key);
	if(lastVal == null) {
		lastVal = new Hashtable(); 
	}
	ret_val = (String)lastVal.get(a1);
	lastVal.put(a1,new_val);
	// Needed only when the inner table was just created; an existing one was changed in place.
	lastValuesTable.put(poll_key,lastVal);
	return ret_val;
}

/**
 * Returns curr_c minus prev_c, assuming a 32-bit wrap when the value went down, and logs that the
 * counter was reset. The result is clamped to 0 when it is negative or larger than 2147483647.
 */
private long findCounterDiff(long curr_c, long prev_c, MultiplePolledData mpd , String oid_val , String a1) {
	long diff = curr_c - prev_c;
	if(diff < 0)
	{
		String infoStr = collinfo.getInfoMessage(mpd.getKey());
		if(infoStr != null) {
			collinfo.setInfoMessage(mpd, new StringBuffer().append(infoStr).append(" , ").append(oid_val).append(a1).toString());
		} else {
			collinfo.setInfoMessage(mpd, new StringBuffer().append("Counter is reset for ").append(oid_val).append(a1).toString());
		}
		// For example prev 4294967290 and curr 5 give 5+4294967295-4294967290+1 = 11.
		diff = curr_c + 4294967295L - prev_c + 1;
	}
	if (diff < 0) diff = 0; // if diff is still negative
	// A real reset from prev 10 to curr 3 gives 4294967289 here, which is over the limit and
	// becomes 0.
	if (diff > 2147483647L) diff = 0;
	return diff;
}

private long findCounter64Diff(BigInteger curr_c, BigInteger prev_c, MultiplePolledData mpd , String oid_val , String a1) {
	BigInteger l_diff = curr_c.subtract(prev_c); 
	long diff = l_diff.longValue();
	BigInteger bi3;
	if(diff < 0) {
		String infoStr = collinfo.getInfoMessage(mpd.getKey());
		if(infoStr != null) {
			collinfo.setInfoMessage(mpd, new StringBuffer().append(infoStr).append(" , ").append(oid_val).append(a1).toString());
		} else {
			collinfo.setInfoMessage(mpd, new StringBuffer().append("Counter is reset for ").append(oid_val).append(a1).toString());
		}
		// adding the maximum counter value and then removing prev val bigint
		bi3 = curr_c.add(getMax()).subtract(prev_c);
		// A sum of 2^63 or more turns negative as a long and is clamped to 0 below.
		diff = bi3.longValue();
	}
	if (diff < 0) diff = 0; // if diff is still negative
	if (diff > negatelastBit) diff = 0; 
	return diff;
}

/**
 * The context engine ID is set only when the entry's user property is present and not empty.
 */
private void setVersionThree(PolledData data) {
	requestSvr.setSnmpVersion(3);
	requestSvr.setPrincipal(data.getUserName());
	requestSvr.setContextName(data.getContextName());
	String conId = data.getUserProperty("contextEngineID");
	if(conId != null && !conId.equals(""))
		requestSvr.setContextID(conId);
}
/**
 * Also false when oidStr equals refOID exactly, since a dot must follow the base.
 */
private boolean isInSubTree(String refOID,String oidStr) {
	boolean ret = false;
	if(oidStr.startsWith(refOID + "."))
		ret=true;
	return ret;
}

/**
 * Used outside this class; "v1" here also stands for v2 polls.
 */
String getType()
{
	return type;
}

/**
 * Each finishing path calls this before dlist.setResult; nulling requestSvr means the instance
 * cannot send again afterwards.
 */
void removeResultListener()
{
	requestSvr.removeResultListener(listener);
	listener=null;
	requestSvr=null;
}

/**
 * Marks a single entry, used when only one varbind carries an error index.
 */
private void setErrorMsg(PolledData mpd) {
	collinfo.setErrorMessage(mpd, errorMsg);
}

/**
 * Marks either the expression entry alone or every plain entry, depending on whether an expression
 * is present.
 */
private void setErrorMsg() {
	if(expd == null) {
		Enumeration eservers = mpdsVect.elements();
		while(eservers.hasMoreElements()) {
			PolledData temp = (PolledData)eservers.nextElement();
			collinfo.setErrorMessage(temp, errorMsg);
		}
	} else {
		collinfo.setErrorMessage(expd, errorMsg);
	}
}

/**
 * Logs the request target and credentials by the server's version code: 0 for v1, 1 for v2, and
 * any other value for v3.
 */
private void printSendRequestMessage(String[] oids) {
	int version1 = requestSvr.getSnmpVersion();
	String version = "";
	if (version1 == 0) {
		version = "v1";
	} else if (version1 == 1) {
		version = "v2";
	} else {
		version = "v3";
	}
	String targetHost = requestSvr.getTargetHost();
	int port1 = requestSvr.getTargetPort();
	if (version1 == 0 || version1 == 1) {
		// the community string is a credential and is not written to the log
		String community = "*****"; 
		NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Sending ")).append(version).append(NmsUtil.GetString(" request to ")).append(targetHost)
		.append(NmsUtil.GetString(" at port = ")).append(port1).append(NmsUtil.GetString(" with community = ")).append(community)
		.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oids)).toString(), 3);
	} else {
		String username = requestSvr.getPrincipal();
		String cname = requestSvr.getContextName();
		String contextId = requestSvr.getContextID();
		if(contextId != null && !contextId.equals(""))
		{
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Sending ")).append(version).append(NmsUtil.GetString(" request to ")).append(targetHost)
			.append(NmsUtil.GetString(" at port = ")).append(port1).append(NmsUtil.GetString(" with userName = ")).append(username).append(NmsUtil.GetString(" and contextName = ")).append(cname)
			.append(NmsUtil.GetString(" and contextEngineID = ")).append(contextId).append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oids)).toString(), 3);
		}
		else
		{
			NmsLogMgr.POLLUSER.log(new StringBuffer().append(NmsUtil.GetString("Sending ")).append(version).append(NmsUtil.GetString(" request to ")).append(targetHost)
			.append(NmsUtil.GetString(" at port = ")).append(port1).append(NmsUtil.GetString(" with userName = ")).append(username).append(NmsUtil.GetString(" and contextName = ")).append(cname)
			.append(NmsUtil.GetString(" for the oids ")).append(Arrays.asList(oids)).toString(), 3);
		}
	}
}
}
