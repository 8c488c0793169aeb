/*
 * Polls one SNMP agent with a single asynchronous get-list request, either for a batch of plain
 * polled oids or for the operand oids of one expression, and turns the reply into values or error
 * messages on a CollectedInfo. Callers build an instance with one PolledData, may append more
 * plain PolledData with addData, then call init with the CollectedInfo and run with the
 * DataCollector; init must come first because it registers the listener that handles the reply.
 * run sends the request, and the listener dispatches the varbinds to per-oid handling or to
 * expression evaluation, detaches itself and calls the collector's setResult. Counter samples
 * become differences or scaled rates against the previous sample, which is kept on each PolledData
 * for plain oids and in a static table shared by all instances for expression operands.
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
 * Each instance serves one poll cycle: removeResultListener nulls the request server, so nothing
 * can be sent through this instance afterwards.
 */
class SnmpPoll {

    private SnmpRequestServer requestSvr = null;
    private DataCollector dlist = null;

    /**
     * Maps "PolledData key:operand oid" to the last raw counter text seen for that expression
     * operand; it is static, so it survives across instances and poll cycles.
     */
    static Hashtable exprHash = new Hashtable();
    /**
     * Plain (non-expression) PolledData in request order; reply varbinds are matched to these
     * entries by position.
     */
    private Vector pdatas = new Vector();
    /**
     * Time of this poll; it is the end point of the elapsed-time divisor in every rate
     * computation.
     */
    private long thisTime = 0;
    private CollectedInfo cinfo = null;
    private String agent = "";
    /**
     * The expression PolledData, or null when this poll carries plain oids; setErrorMsg uses this
     * null check to pick its targets.
     */
    private PolledData expd = null;
    private ExpressionParser eparser = null;

    /**
     * Poll mode: values starting with v1, v2 or v3 select plain polling, and "expression" selects
     * expression evaluation.
     */
    private String type = "";
    private ResultListener listener = null;

    /**
     * Last error text, written by the listener and the send paths and copied onto PolledData by
     * setErrorMsg.
     */
    private String errorMsg = null;
    /**
     * The oids last put into the request, kept only for log messages.
     */
    private String[] oidNames = null;
    private static boolean useDynamicOid = false;
    static{
		// Boolean.getBoolean is true only when the system property is set to "true" (case
		// ignored); when enabled, each PolledData's suffix is appended to its oid in requests.
		useDynamicOid = Boolean.getBoolean("useDynamicOid");
		if( useDynamicOid ){
			System.out.println("dynamic oid feature is enabled");
		}
    }


    /**
     * Configures the request server from the given PolledData and keeps it either as the
     * expression or as the first plain entry, depending on what the parser reports for its oid.
     */
    public SnmpPoll(PolledData expd, long etime, String m) {

        type = m;
        thisTime = etime;
        eparser = new ExpressionParser();

        // Host, port, community, retries and timeout are fixed here for the whole batch, so every
        // PolledData later added must target the same agent.
        requestSvr = new SnmpRequestServer();
        requestSvr.setRetries(DataCollectionConstants.snmpRetries);
        requestSvr.setTargetHost(expd.getDnsName());
        requestSvr.setTimeout(DataCollectionConstants.SNMP_TIMEOUT);
        agent = expd.getAgent();
        requestSvr.setTargetPort(expd.getPort());
        requestSvr.setCommunity(expd.getCommunity());
        // Timeouts are delivered to the result listener as events, so a timed-out request also
        // ends in setResult.
        requestSvr.setSendTimeoutEvents(true);
        // An expression PolledData is never put in pdatas; only plain ones are, and addData may
        // append more of them.
        boolean isExpr = eparser.getIsExpression(expd.getOid());
        if (isExpr) {
            this.expd = expd;
        }
        else {
            pdatas.addElement(expd);
        }
    }

    int getPdatasSize() {
        return pdatas.size();
    }

    /**
     * Entries appended here join the same get-list request, in the order they are added.
     */
    synchronized void addData(PolledData pd) {
        pdatas.addElement(pd);
    }

     /**
      * Stores the result sink, stamps it with the agent, and registers the one listener that
      * completes this poll; run needs this done first.
      */
     synchronized void init(CollectedInfo cinfo) {
        this.cinfo = cinfo;
        this.cinfo.setAgent(agent);
        ResultListener rlistener = new ResultListener() {
            public void setResult(ResultEvent re) {
                // Once the collector is no longer initialized, the reply is dropped without
                // touching cinfo or calling setResult.
                if (Collector.isInitialized == false) {

                    removeResultListener();
                    return;
                }

                String address = requestSvr.getTargetHost();
                Date rdate = new Date();

                re.getRequestID();
                SnmpPDU varbinds = (SnmpPDU) re.getResponse();


                // A failed event (including a timeout) marks every target of this poll with the
                // server's error text and ends the poll.
                if (!re.isSuccess()) {
                    if (DataCollectionConstants.DEBUGGING_MODE) {
                        NmsLogMgr.POLLUSER
                                .log(new StringBuffer().append
                                     (NmsUtil.
                                      GetString("During Data Collection:Could ")).
                                     append(NmsUtil.
                                            GetString
                                            ("not get proper response from ")).
                                     append(address).append(NmsUtil.GetString(" at ")).
                                     append(rdate.toString()).append(NmsUtil.
                                               GetString(" for the oids ")).
                                     append(Arrays.asList(oidNames))
                                     .append(" ").append(re.getErrorString()).
                                     toString(), 3);
                    }

                    // Must be read before removeResultListener, which nulls requestSvr.
                    errorMsg = requestSvr.getErrorString();

                    removeResultListener();
                    setErrorMsg();
                    dlist.setResult();
                    return;
                }

                // Translates the PDU error status into text; for a status of 0 the text is still
                // stored but only used if a later step fails.
                if (varbinds != null) {
                    int varErr = varbinds.getErrstat();
                    errorMsg = ErrorMessages.getErrorString(varErr);
                }

                // A missing PDU or a nonzero error status fails the whole request, so every target
                // gets the same errorMsg.
                if (varbinds == null || varbinds.getErrstat() != 0) {
                    {
                        if (DataCollectionConstants.DEBUGGING_MODE) {
                            NmsLogMgr.POLLUSER
                                    .log(new StringBuffer().append
                                         (NmsUtil.
                                          GetString
                                          ("During Data Collection:Could ")).
                                         append(NmsUtil.
                                                GetString
                                                ("not get proper response from ")).append(address).append
                                         (NmsUtil.
                                          GetString(" at ")).append(" ").
                                         append(rdate.toString()).append(NmsUtil.
                                   GetString(" for the oids ")).
                                         append(Arrays.asList(oidNames))
                                         .append(" ")
                                         .append(
                                    errorMsg).toString(), 3);
                        }
                    }
                    removeResultListener();
                    setErrorMsg();
                    dlist.setResult();
                    return;
                }

                Vector rvlist = varbinds.getVariableBindings();
                // No return here: after marking the error, control falls through to the common
                // removal and setResult at the end.
                if (rvlist == null) {
                    errorMsg = "Varbind is null";
                    if (DataCollectionConstants.DEBUGGING_MODE) {
                        NmsLogMgr.POLLUSER
                                .log(new StringBuffer().append
                                     (NmsUtil.
                                      GetString("During Data Collection:Could ")).
                                     append(NmsUtil.
                                            GetString
                                            ("not get proper response from ")).
                                     append(address).append(NmsUtil.GetString(" at ")).
                                     append(rdate.toString()).append(NmsUtil.
                                               GetString(" for the oids ")).
                                     append(Arrays.asList(oidNames)) 
                                     .append(" ").
                                     append(errorMsg).toString(), 3);
                    }
                    setErrorMsg();
                }
                else {
                    // Both handlers throw on malformed replies (bad casts, short varbind lists,
                    // unparsable numbers); the catches turn such exceptions into an error message
                    // on all targets instead of leaving the poll unfinished.
                    if (type.startsWith("v1") || type.startsWith("v2") ||
                        type.startsWith("v3")) {
                        try {
                            getValues(rvlist);
                        }
                        catch (Exception e) {
                            errorMsg = e.getMessage();
                            setErrorMsg();
                            NmsLogMgr.POLLERR
                                    .fail(new StringBuffer().
                                            append
                                            (NmsUtil.
                                             GetString
                                             ("Exception while obtaining values for oids")).
                                            append(Arrays.
                                                   asList(oidNames))
                                            .append(NmsUtil.
                                                  GetString(" for the agent ")).
                                            append(address).
                                            toString(), e);
                        }
                    }
                    else if (type.equals("expression")) {
                        try {
                            evaluateExprPds(rvlist);
                        }
                        catch (Exception e) {
                            errorMsg = e.getMessage();
                            setErrorMsg();
                            NmsLogMgr.POLLERR
                                    .fail(new StringBuffer().
                                            append
                                            (NmsUtil.
                                             GetString
                                             ("Exception while obtaining values for  expression oids ")).
                                            append(Arrays.
                                                   asList(oidNames))
                                            .append(NmsUtil.
                                                  GetString(" for the agent ")).
                                            append(address).
                                            toString(), e);
                        }
                    }
                }
                // Reached on every success path, including a null varbind list and caught
                // exceptions; removal comes last because the handlers above still use requestSvr.
                removeResultListener();
                dlist.setResult();

                return;
            }

            public void setStringResult(String e) {
            }

            public void setNumericResult(long e) {

            }

        };
        requestSvr.addResultListener(rlistener);
        listener = rlistener;
    }

    /**
     * Builds the oid list for the current mode, sets the SNMP version, and sends asynchronously;
     * the reply arrives later in the listener registered by init.
     */
    synchronized void run(DataCollector dlist) {
        this.dlist = dlist;
        String address = requestSvr.getTargetHost();
        Date sdate = new Date();

        int snmpstat = 0;

        if (type.startsWith("v1") || type.startsWith("v2") ||
            type.startsWith("v3")) {

            String[] oids;

            int count = pdatas.size();

            // Requires at least one plain PolledData; the first entry's version decides the
            // version for the whole request.
            PolledData temp = (PolledData) pdatas.elementAt(0);

            oids = new String[count];
            for (int i = 0; i < oids.length; i++) {
                PolledData pd = (PolledData) pdatas.elementAt(i);
                String dvs = pd.getSuffix();		
                // Example with the feature on: oid ".1.3.6.1.2.1.2.2.1.10" and suffix ".3" are
                // sent as ".1.3.6.1.2.1.2.2.1.10.3".
                if (useDynamicOid && (dvs != null) && (!dvs.equals(""))) {
                    oids[i] = pd.getOid() + dvs;
                } else {
                    oids[i] = pd.getOid();
                }
            }
            this.oidNames = oids;
            // Exactly "v3" gets user-based settings; any other string starting with "v2" maps to
            // server version 1, and everything else to 0.
            if (temp.getSnmpVersion().equals("v3")) {
                setVersionThree(temp);
            }
            else if (temp.getSnmpVersion().startsWith("v2")) {
                requestSvr.setSnmpVersion(1);
            }
            else {
                requestSvr.setSnmpVersion(0);
            }
            requestSvr.setObjectIDList(oids);

            // When the collector is shut down nothing is sent and snmpstat stays 0, so the error
            // branch below is skipped and setResult is not called.
            if (Collector.isInitialized) {
                if (DataCollectionConstants.DEBUGGING_MODE) {
                    printSendRequestMessage(oids);
                }
                snmpstat = requestSvr.sendGetRequestList();
            }
            else {
                removeResultListener();
            }

            // A send failure (-1) never reaches the listener, so this branch does the listener's
            // job itself: error on all targets, detach, and setResult.
            if (snmpstat == -1) {

                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append
                             (NmsUtil.
                              GetString("Could not send request to ")).
                             append(requestSvr.
                                    getTargetHost()).
                             append(" ").
                             append(requestSvr.getErrorString()).
                             toString(), 2);

                errorMsg = requestSvr.getErrorString();

                setErrorMsg();

                removeResultListener();

                dlist.setResult();
            }
        }

        // An expression poll sends one request for all operand oids taken from the parsed
        // expression.
        if (type.equals("expression")) {

            String[] oids;
            // After this parse, the parser's variables hash is keyed by the operand oids of the
            // expression.
            eparser.convert_toPostFix(expd.getOid());

            Hashtable oidtable = eparser.getVariablesHash();
            oids = new String[oidtable.size()];
            int count = 0;
            String dvs = expd.getSuffix();		
            // The key enumeration order becomes the request order; evaluateExprPds enumerates a
            // fresh hash and pairs varbinds by position, so both enumerations must yield the same
            // order.
            Enumeration enum1 = oidtable.keys();
            while (enum1.hasMoreElements() == true) {
                String id = (String) enum1.nextElement();
                if (useDynamicOid && (dvs != null) && (!dvs.equals(""))) {
                    oids[count] = id + dvs;
                } else {
                oids[count] = id;
                }
                count++;
            }
            this.oidNames = oids;
            if ((expd.getSnmpVersion().equals("v3"))) {
                setVersionThree(expd);
            }
            else if ((expd.getSnmpVersion().startsWith("v2"))) {
                requestSvr.setSnmpVersion(1);
            }
            else {
                requestSvr.setSnmpVersion(0);
            }
            requestSvr.setObjectIDList(oids);
            if (Collector.isInitialized) {
                if (DataCollectionConstants.DEBUGGING_MODE) {
                    printSendRequestMessage(oids);
                }
                snmpstat = requestSvr.sendGetRequestList();
            }
            else {
                removeResultListener();
            }

            if (snmpstat == -1) {

                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append
                             (NmsUtil.
                              GetString("Could not send request to ")).
                             append(requestSvr.
                                    getTargetHost()).
                             append(" ").
                             append(requestSvr.getErrorString()).
                             toString(), 2);

                errorMsg = requestSvr.getErrorString();

                setErrorMsg();

                removeResultListener();

                dlist.setResult();

            }

            return;
        }
    }

    /**
     * Walks the reply varbinds in step with pdatas, applying per-oid errors or handing each value
     * to manipulateSnmpVar.
     */
    private void getValues(Vector rvlist) {

        String address = requestSvr.getTargetHost();
        SnmpVarBind temp = null;
        Enumeration rvbenum = null;
        if (rvlist == null) {
            errorMsg = "Varbind is null";
            if (DataCollectionConstants.DEBUGGING_MODE) {
                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append
                             (NmsUtil.
                              GetString
                              ("During Data Collection:Could not get proper response from ")).
                             append(address).append(NmsUtil.
                GetString(" for the oids ")).
                             append(Arrays.asList(oidNames)) 
                             .append(NmsUtil.
                                              GetString(" Reason is  ")).
                             append(errorMsg).toString(), 3);
            }
            setErrorMsg();
            return;
        }
        // now pdatas has only the normal oids.
        int i = 0;
        // The loop is driven by the reply, not by pdatas, so a reply with more varbinds than
        // entries makes elementAt throw, which the listener catches.
        for (rvbenum = rvlist.elements(); rvbenum.hasMoreElements(); ) {

            PolledData opd = (PolledData) pdatas.elementAt(i);

            temp = (SnmpVarBind) rvbenum.nextElement();
            // For v2 and v3 a per-varbind error is recorded on that one PolledData only; the other
            // varbinds are still processed.
            if ((type.startsWith("v2") || type.startsWith("v3")) &&
                (temp.getErrindex() != 0)) {
                i++;
                errorMsg = ErrorMessages.getErrorString(temp.getErrindex());
                if (DataCollectionConstants.DEBUGGING_MODE) {
                    NmsLogMgr.POLLUSER
                            .log(new StringBuffer().append
                                 (NmsUtil.
                                  GetString
                                  ("During Data Collection:Could not get proper response from ")).
                                 append
                                 (address).append(NmsUtil.
                    GetString(" for the oids ")).
                                 append(Arrays.asList(oidNames)).
                                 append(" ").append(errorMsg).toString(), 3);
                }

                setErrorMsg(opd);
            }
            else {
                SnmpVar vbvar = temp.getVariable();
                i++;
                // A null variable is only logged; errorMsg is updated but not copied onto the
                // PolledData.
                if (vbvar == null) {
                    errorMsg = "Null variable in response";
                    if (DataCollectionConstants.DEBUGGING_MODE) {
                        NmsLogMgr.POLLUSER
                                .log(new StringBuffer().append(NmsUtil.
                                        GetString
                                        ("Null variable in response.")).
                                     append(NmsUtil.
                                            GetString
                                            (" during data collection for ")).
                                     append(opd.getAgent()).
                                     append(":").append(temp.getObjectID().toString()).
                                     append(" ").append(errorMsg).append(":").
                                     toString(), 2);
                    }
                }
                else {
                    manipulateSnmpVar(temp, vbvar  , opd);
                }
            }
        }
    }
    /**
     * Stores one varbind's value on cinfo according to its SNMP type, updating the PolledData's
     * last counter value for numeric types; samples without a usable previous value are registered
     * with addPolledData instead of given a value.
     */
    private void manipulateSnmpVar(SnmpVarBind temp, SnmpVar vbvar   , PolledData opd){
	long lastCounter = opd.getLastCounterValue();
	long lastTime = opd.getLastTimeValue();
	long lnum = 0;
	String svar = null;
	// A null value is stored as its text and does not touch the last counter value.
	if (vbvar  instanceof SnmpNull) {
	    svar = vbvar.toString();

	    cinfo.setValue(opd, svar, "-1");
	}
	else if (vbvar.getType() == 2) {
	    // Integer values: the new raw value is saved first, then either stored as is or turned
	    // into a rate against the previous sample.
	    Integer intval = (Integer) vbvar.toValue();
	    lnum = new Long(intval.longValue());
	    opd.setLastCounterValue(lnum);
	    if (opd.getTimeAvg()) {
		// Example: last value 100, now 400, lastTime 10000 and thisTime 70000 give (400 - 100) *
		// 1000 / 60000 = 5; with lastTime 0 there is no previous sample, so no value is stored.
		if (lastTime != 0) {
		    lnum =
			(lnum - lastCounter) * 1000 / (thisTime -
				lastTime);
		    cinfo.setValue(opd, lnum, "-1");
		}
		else {
		    cinfo.addPolledData(opd);
		}
	    }
	    else {
		cinfo.setValue(opd, lnum, "-1");
	    }
	}
	else if (vbvar.getType() == 65) {
	    // 32-bit counters: handleCounterType computes the stored value from the previous sample,
	    // and the raw counter is saved for the next poll either way.
	    long counterVal = ((Long) vbvar.toValue()).longValue();
	    Long val =
		handleCounterType(counterVal, lastCounter, lastTime,
			opd.getSaveAbsolutes(),
			opd.getTimeAvg(), opd
		    );

	    // Saved after handleCounterType, which still needs the previous value passed in above.
	    opd.setLastCounterValue(counterVal);

	    lnum = counterVal;

	    if (val != null) {
		cinfo.setValue(opd, val.longValue(), "-1");
	    }
	    else {
		cinfo.addPolledData(opd);
	    }
	}
        else if (vbvar.getType() == 70) {
	    // this is for 64 bit counters.
	    BigInteger counter = ((SnmpCounter64)vbvar  ).toBigInteger();

	    // 64-bit counters follow the same pattern, with the previous value converted back to an
	    // unsigned BigInteger by getLastVal.
	    Long val =
		handleCounter64Type(counter, lastCounter, lastTime,
			opd.getSaveAbsolutes(),
			opd.getTimeAvg(), opd
		    );

	    // longValue keeps the low 64 bits, so counters of 2^63 or more are saved as negative
	    // longs; getLastVal restores them.
	    opd.setLastCounterValue(counter.longValue());
	    if (val != null) {
		lnum = val.longValue();
		cinfo.setValue(opd, lnum, "-1");
	    }
	    else {
		cinfo.addPolledData(opd);
	    }

	    // The debug log below therefore shows the raw counter, not the stored difference or rate.
	    lnum = counter.longValue();

	}
        else if (vbvar.getType() == 4) {
	    // The value is rendered through the server's MIB operations, and everything up to and
	    // including the first colon is dropped, so "Name: eth0" is stored as " eth0".
	    svar = requestSvr.getMibOperations().toString(temp);
	    int colon = svar.indexOf(":");
	    if (colon != -1) {
		svar = svar.substring(colon + 1);
	    }
	    cinfo.setValue(opd, svar, "-1");
	}
	else {
	    try {
		// Other types are tried as Long values with the same rate logic as integers; a value that
		// is not a Long falls back to its text.
		lnum = ((Long) vbvar.toValue()).longValue();
		opd.setLastCounterValue(lnum);
		if (opd.getTimeAvg()) {
		    if (lastTime != 0) {
			lnum =
			    (lnum - lastCounter) * 1000 /
			    (thisTime - lastTime);
			cinfo.setValue(opd, lnum, "-1");
		    }
		    else {
			cinfo.addPolledData(opd);
		    }
		}
		else {
		    cinfo.setValue(opd, lnum, "-1");
		}
	    }
	    catch (ClassCastException e) {
		svar = vbvar.toString();
		cinfo.setValue(opd, svar, "-1");
	    }
	}

	// svar is null exactly when a numeric value was handled, so the log picks lnum or the text
	// accordingly.
	if (DataCollectionConstants.DEBUGGING_MODE) {
	    if (svar == null) {
		NmsLogMgr.POLLUSER
		    .log(new StringBuffer().append(NmsUtil.GetString
				("Value obtained ")).append(NmsUtil.GetString
				    (" during data collection for ")
				).
			append(opd.getAgent()).append(": ").append(temp.
				getObjectID().
				toString()).
			append(NmsUtil.GetString(" is ")).append(lnum).
			toString(), 2);
	    }
	    else {
		NmsLogMgr.POLLUSER
		    .log(new StringBuffer().append(NmsUtil.GetString
				("Value obtained ")).append(NmsUtil.GetString
				    (" during data collection for ")
				).
			append(opd.getAgent()).append(":").append(temp.
				getObjectID().
				toString()).
			append(NmsUtil.GetString(" is ")).append(svar).
			toString(), 2);
	    }
	}
    }
    /**
     * Returns the value to store for a 32-bit counter, or null when nothing can be stored yet.
     * With saveAbsolutes and no averaging the raw counter is returned even on the first poll;
     * otherwise a previous sample time (lastTime != 0) is required. Example: difference 600 over
     * thisTime - lastTime = 60000 gives 600 * 1000 / 60000 = 10 with averaging, or 600 without.
     */
    private Long handleCounterType(long counterVal, long lastCounter,
                                   long lastTime, boolean saveAbsolutes,
                                   boolean timeAvg, PolledData opd) {

        // Computed up front even when unused, so a drop in the counter records its reset message
        // on every path.
        long lnum = findCounterDiff(counterVal, lastCounter, opd, opd.getKey());
        if (saveAbsolutes) {
            if (timeAvg) {
                if (lastTime != 0) {
                    return new Long((lnum * 1000) / (thisTime - lastTime));
                }
                return null;
            }

            return new Long(counterVal);


        }
        else {
            if (lastTime != 0) {
                if (timeAvg) {
                    return new Long((lnum * 1000) / (thisTime - lastTime));
                }
                else {
                    return new Long(lnum);
                }
            }
        }
        return null;

    }

    /**
     * All bits except the sign bit: used as a mask to clear bit 63 and as the upper bound of a
     * valid 64-bit difference.
     */
    private long negatelastBit = Long.MAX_VALUE;

    /**
     * Same decision table as handleCounterType, but the difference comes from the 64-bit path; the
     * raw value returned with saveAbsolutes is the low 64 bits of the counter, so it can be
     * negative.
     */
    private Long handleCounter64Type(BigInteger counter, long lastCounter,
                                   long lastTime, boolean saveAbsolutes,
                                   boolean timeAvg, PolledData opd) {

        // The previous value is stored as a signed long, so it is turned back into the unsigned
        // value it came from before subtracting.
        long num = findCounter64Diff(counter,
		getLastVal(lastCounter), opd, opd.getKey());
        long counterVal = counter.longValue();
        if (saveAbsolutes) {
            if (timeAvg) {
                if (lastTime != 0) {
                    return new Long((num * 1000) / (thisTime - lastTime));
                }
                return null;
            }

            return new Long(counterVal);


        }
        else {
            if (lastTime != 0) {
                if (timeAvg) {
                    return new Long((num * 1000) / (thisTime - lastTime));
                }
                else {
                    return new Long(num);
                }
            }
        }

        return null;

    }

    /**
     * Sets bit 63 on top of the given value; called with negatelastBit it yields 2^64 - 1.
     */
    private BigInteger getMax(long counter) {
        return (BigInteger.valueOf(counter).or(
                BigInteger.valueOf((long) 1).shiftLeft(63)));
    }

    /**
     * Reverses the signed storage of a 64-bit counter. Example: a stored -1 is masked to 2^63 - 1,
     * then bit 63 is set, giving 2^64 - 1; non-negative values pass through unchanged.
     */
    private BigInteger getLastVal(long lastVal64) {
        BigInteger result = null;
        if (lastVal64 >= (long) 0) {
            result = BigInteger.valueOf(lastVal64);
        }
        else {
            result = BigInteger.valueOf(lastVal64 & negatelastBit).or(BigInteger.valueOf(
                               (long) 1).shiftLeft(63));
        }
        return result;
    }

    /**
     * Fills the parser's variables with this poll's operand values and, when every counter operand
     * has a previous sample, evaluates the expression and stores the result on the expression
     * PolledData.
     */
    private void evaluateExprPds(Vector rvlist) {

        PolledData lpd = expd;

        boolean hasNegative = false;

        // The expression is parsed again here, which rebuilds the variables hash whose keys are
        // paired with the reply below.
        String postfixExpr = eparser.convert_toPostFix(lpd.getOid());

        Hashtable hash = eparser.getVariablesHash();

        // These oids carry no dynamic suffix, so exprHash keys and variable names use the base
        // oids even when suffixed oids were sent.
        String[] oids = new String[hash.size()];
        int count = 0;
        Enumeration enum1 = hash.keys();
        while (enum1.hasMoreElements() == true) {
            String id = (String) enum1.nextElement();
            oids[count] = id;
            count++;
        }
        if (rvlist == null) {
            if (DataCollectionConstants.DEBUGGING_MODE) {
                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append
                             (NmsUtil.
                              GetString
                              ("During Data Collection:Could not get proper response from ")).
                             append(requestSvr.
                                    getTargetHost()).
                             append(NmsUtil.
                                              GetString(" Reason is  ")).
                             append(NmsUtil.
                GetString(" for the oids ")).
                             append(Arrays.asList(oidNames)).

                             append(" ").
                             append(errorMsg).toString(), 3);
            }
            setErrorMsg();
            return;
        }
        // Pairs the i-th operand oid with the i-th varbind; a reply shorter than the operand list
        // makes elementAt throw, which the listener catches.
        for (int i = 0; i < oids.length; i++) {

            SnmpVarBind tmpVb = (SnmpVarBind) rvlist.elementAt(i);
            SnmpVar snmpVar = tmpVb.getVariable();
            String Value = snmpVar.toString();
            if (snmpVar.getType() == 65) { 
                // Swaps the stored previous text for the new one and returns the previous, or null
                // on the first sample for this expression and operand.
                String lastVal = handleAndUpdateLastVal(lpd.getKey() + ":" +
                                                        oids[i], snmpVar);

                long curDiff = 0;
                if (lastVal != null) {
                    // Both texts must parse as decimal longs; a NumberFormatException propagates
                    // to the listener's catch.
                    curDiff = findCounterDiff(Long.parseLong(Value),
                                                      Long.parseLong(lastVal),
                                                      lpd, oids[i]);

                }
                // With saveAbsolutes the raw counter is used as the operand even on the first
                // sample; otherwise the difference is used.
                if (lpd.getSaveAbsolutes()) {



                    hash.put(oids[i], Value);
                }
                else {
                    // A counter operand with no previous sample leaves its variable unset and
                    // blocks evaluation for this poll.
                    if (lastVal == null) {
                        hasNegative = true;
                    }
                    else {

                        hash.put(oids[i], String.valueOf(curDiff));
                    }
                }

            }
            else if (snmpVar.getType() == 70) {
                // this is for 64 bit counters.
                BigInteger counter = ((SnmpCounter64)
                                           snmpVar  ).toBigInteger();
                String lastVal = handleAndUpdateLastVal64(lpd.getKey() + ":" +
                                                          oids[i], snmpVar);
                long curDiff = 0;
                if (lastVal != null) {
		    		// The previous 64-bit value was saved as decimal BigInteger text by
		    		// handleAndUpdateLastVal64, so it parses back exactly.
		    		curDiff = findCounter64Diff(counter,
					new BigInteger(lastVal), lpd, oids[i]);
                }
                if (lpd.getSaveAbsolutes()) {



                    hash.put(oids[i], ((SnmpCounter64)
                                            snmpVar  ).
                             toBigInteger().toString());
                }
                else {
                    if (lastVal == null) {
                        hasNegative = true;
                    }
                    else {

                        hash.put(oids[i], String.valueOf(curDiff));
                    }
                }

            }
            else {
                // Non-counter operands are passed to the parser as their text form.
                hash.put(oids[i], Value);
            }
        }
        eparser.setVariablesHash(hash);

        // Evaluation is skipped entirely on a first-sample poll, so no value and no error are
        // stored for the expression then.
        if (hasNegative == false) {

            long tempVal = eparser.evaluateExpr(postfixExpr).longValue();

            cinfo.setValue(lpd, tempVal, "-1");

            if (DataCollectionConstants.DEBUGGING_MODE) {
                NmsLogMgr.POLLUSER.
                        log(new StringBuffer().append
                            (NmsUtil.
                             GetString("Value obtained ")).
                            append(NmsUtil.
                                   GetString
                                   (" during data collection for the Expression OID ")).
                            append
                            (lpd.getOid()).
                            append(NmsUtil.GetString(" from ")).
                            append(requestSvr.
                                   getTargetHost()).
                            append(NmsUtil.GetString(" is :")).
                            append(tempVal).toString(), 2);
            }

            // The evaluated result, not any operand, becomes the expression's last counter value.
            lpd.setLastCounterValue(tempVal);
        }

    }

    /**
     * Returns the difference between the two counter variables
     * @param counter long. The current counter value
     * @param lastCounter long. The last counter value
     * @param lpd PolledData. The PolledData object to whose oid is being polled for
     * @param oid String. The oid for which the poll is being processed
     * @return long 'Difference' between the two counters
     */
    private long findCounterDiff(long counter, long lastCounter,
                                 PolledData lpd, String oid) {
        long num = counter - lastCounter;

        // A negative difference is treated as a wrap or reset: the operand oid is appended to any
        // info message already on the PolledData, so one message lists every reset operand.
        if (num < 0) {
            //the second argument is the oid name which will help user to
            //determine which oid if reset has been the
            //cause of null value in expression
            String msg = cinfo.getInfoMessage(lpd.getKey());

            if (msg != null) {
                cinfo.setInfoMessage(lpd,
                                     (msg + " , " + oid));
            }
            else {
                cinfo.setInfoMessage(lpd,
                                     ("Counter is reset for " + oid));
            }

            // Assumes a 32-bit wrap. Example: last 4294967290, now 5: (5 + 4294967295) -
            // 4294967290 + 1 = 11, counting 5 steps to the top, 1 to zero and 5 more.
            num = (counter + 0xFFFFFFFFL) - lastCounter + 1;
        }

        // Any result outside 0..2^31 - 1 is discarded as 0, so a true reset that yields a huge
        // wrap difference stores 0.
        if ((num < 0) || (num > 2147483647)) {
            num = 0;
        }

        return num;
    }

    /**
     * Returns the difference between the two counter variables
     * @param counter long. The current counter value
     * @param lastCounter long. The last counter value
     * @param lpd PolledData. The PolledData object to whose oid is being polled for
     * @param oid String. The oid for which the poll is being processed
     * @return long 'Difference' between the two counters
     */
    private long findCounter64Diff(BigInteger Counter, BigInteger lastCounter,
                                 PolledData lpd, String oid) {
        // longValue keeps the low 64 bits of the difference. Example: last 2^64 - 2 and now 3 give
        // exactly 5 here, without entering the branch below.
        long num = Counter.subtract(lastCounter).longValue();

        if (num < 0) {
            //the second argument is the oid name which will help user to
            //determine which oid if reset has been the
            //cause of null value in expression
            String msg = cinfo.getInfoMessage(lpd.getKey());

            if (msg != null) {
                cinfo.setInfoMessage(lpd,
                                     (msg + " , " + oid));
            }
            else {
                cinfo.setInfoMessage(lpd,
                                     ("Counter is reset for " + oid));
            }
            // Adds 2^64 - 1 from getMax before taking the low 64 bits. Example: last 100, now 50:
            // the difference -50 records the reset message, the sum's low 64 bits give -51, and
            // the range check below turns it into 0.
            num = Counter.add(getMax(negatelastBit)).
                        subtract(lastCounter).longValue();
        }

        // Rejects negative results; the upper bound is Long.MAX_VALUE, which no long exceeds, so
        // only the sign matters here.
        if ((num < 0) || (num > negatelastBit)) {
            num = 0;
        }

        return num;
    }

    /**
     * Returns the previous text for the key, or null on its first sighting, and always stores the
     * new value's text.
     */
    private String handleAndUpdateLastVal(String oidKey, SnmpVar newValue) {
        String lastVal = (String) exprHash.get(oidKey);
        if (lastVal == null) {
            exprHash.put(oidKey, newValue.toString());
            return null;
        }

        exprHash.put(oidKey, newValue.toString());
        return lastVal;
    }

    /**
     * Same exchange as handleAndUpdateLastVal, but stores the unsigned decimal form of the 64-bit
     * counter so that new BigInteger can parse it later.
     */
    private String handleAndUpdateLastVal64(String oidKey,
                                            SnmpVar newValue) {
        String lastVal = (String) exprHash.get(oidKey);
        String newVal = ((SnmpCounter64) newValue  ).
                toBigInteger().toString();
        exprHash.put(oidKey, newVal);
        return lastVal;
    }

    /**
     * Switches the request to version 3 with the PolledData's user and context name; the context
     * engine ID is set only when the "contextEngineID" user property is non-empty.
     */
    private void setVersionThree(PolledData lpd) {
        requestSvr.setSnmpVersion(3);
        requestSvr.setPrincipal(lpd.getUserName());
        requestSvr.setContextName(lpd.getContextName());
        String contextEngID = lpd.getUserProperty("contextEngineID");
        if ((contextEngID != null) && (!contextEngID.equals(""))) {
            requestSvr.setContextID(contextEngID);
        }
    }

    String getType() {
        return type;
    }

    /**
     * Detaches the listener and drops the request server; any later use of requestSvr on this
     * instance throws NullPointerException, so callers read server state before calling this.
     */
    void removeResultListener() {

        requestSvr.removeResultListener(listener);
        listener = null;
        requestSvr = null;

    }

    /**
     * Marks one PolledData with the current errorMsg, for per-varbind errors.
     */
    private void setErrorMsg(PolledData opd) {
        cinfo.setErrorMessage(opd, errorMsg);
    }

    /**
     * Marks every plain PolledData when this is a plain poll, or only the expression PolledData
     * otherwise, with the current errorMsg.
     */
    private void setErrorMsg() {
        if (expd == null) {
            Enumeration dataList = pdatas.elements();
            PolledData opd = null;
            for (; dataList.hasMoreElements(); ) {
                opd = (PolledData) dataList.nextElement();
                cinfo.setErrorMessage(opd, errorMsg);
            }
            return;
        }
        cinfo.setErrorMessage(expd, errorMsg);

    }

    /**
     * Debug log of the outgoing request; server versions 0 and 1 are labelled v1 and v2, and any
     * other value is labelled v3.
     */
    private void printSendRequestMessage(String[] oids) {
        int version = requestSvr.getSnmpVersion();
        String stringVer = "";

        if (version == 0) {
            stringVer = "v1";
        }
        else if (version == 1) {
            stringVer = "v2";
        }
        else {
            stringVer = "v3";
        }
        String target = requestSvr.getTargetHost();
        int port = requestSvr.getTargetPort();
        if ((version == 0) || (version == 1)) {
            // For v1 and v2 the community is logged as asterisks rather than its value.
            NmsLogMgr.POLLUSER
                    .log(new StringBuffer().append(NmsUtil.
                            GetString("Sending ")).
                         append(stringVer).append(NmsUtil.GetString(" request to ")).
                         append(target).append(NmsUtil.
                GetString(" at port = ")).
                         append(port).append(NmsUtil.GetString(" with community = ")).
                         append("*****").append(NmsUtil.
                                             GetString(" for the oids ")).
                         append(Arrays.asList(oids)).toString(),3);
        }
        else {
            String userName = requestSvr.getPrincipal();
            String contextName = requestSvr.getContextName();
            String contextEngID = requestSvr.getContextID();
            // The context engine ID is included only when one was set by setVersionThree.
            if ((contextEngID != null) && (!contextEngID.equals(""))) {
                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append(NmsUtil.
                                GetString("Sending ")).
                             append(stringVer).append(NmsUtil.
                GetString(" request to ")).
                             append(target).
                             append(NmsUtil.
                GetString(" at port = ")).
                             append(port).append(NmsUtil.
                         GetString(" with userName = ")).
                             append(userName).append(NmsUtil.
                                                 GetString(
                        " and contextName = ")).
                             append(contextName).
                             append(NmsUtil.
                                    GetString(" and contextEngineID = ")).
                             append(contextEngID)
                             .
                             append(NmsUtil.GetString(" for the oids ")).
                             append
                             (Arrays.asList(oids)).toString(),3);
            }
            else {
                NmsLogMgr.POLLUSER
                        .log(new StringBuffer().append(NmsUtil.
                                GetString("Sending ")).
                             append(stringVer).append(NmsUtil.
                GetString(" request to ")).
                             append(target).append(NmsUtil.
                GetString(" at port = ")).
                             append(port).append(NmsUtil.
                         GetString(" with userName = ")).
                             append(userName).append(NmsUtil.
                                                 GetString(
                        " and contextName = ")).
                             append(contextName).
                             append(NmsUtil.GetString(" for the oids ")).
                             append
                             (Arrays.asList(oids)).toString(),3);
            }

        }

    }

}
