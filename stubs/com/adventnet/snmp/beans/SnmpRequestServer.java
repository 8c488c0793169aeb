// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import java.util.Vector;

import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import org.snmp4j.PDU;

/** Asynchronous GET and GET-NEXT of the bean's OIDs; each answer goes to the ResultListeners. */
public class SnmpRequestServer extends SnmpServer {

    private final Vector listeners = new Vector();
    private boolean sendTimeoutEvents;

    public SnmpRequestServer() {
        getSnmpSession().addSnmpClient(new SnmpClient() {
            public boolean authenticate(SnmpPDU pdu, String community) {
                return true;
            }

            public boolean callback(SnmpSession session, SnmpPDU pdu, int requestId) {
                deliver(pdu, requestId);
                return true;
            }

            public void debugPrint(String message) {
            }
        });
    }

    public void addResultListener(ResultListener listener) {
        listeners.addElement(listener);
    }

    public void removeResultListener(ResultListener listener) {
        listeners.removeElement(listener);
    }

    /** Whether a request that times out is reported to the listeners as a failed result. */
    public void setSendTimeoutEvents(boolean flag) {
        this.sendTimeoutEvents = flag;
    }

    /** Sends a GET of the OIDs; the request id, or -1 when it could not be sent. */
    public int sendGetRequestList() {
        return sendRequest((byte) PDU.GET);
    }

    public int sendGetNextRequestList() {
        return sendRequest((byte) PDU.GETNEXT);
    }

    private int sendRequest(byte command) {
        if (oids.length == 0) {
            setError(SEND_FAILED, "No OID set");
            return -1;
        }
        getSnmpSession().setTimeout(timeout * 1000);
        getSnmpSession().setRetries(retries);
        try {
            return getSnmpSession().send(newPDU(command, oids));
        } catch (SnmpException | RuntimeException e) {
            setError(SEND_FAILED, e.getMessage());
            return -1;
        }
    }

    private void deliver(SnmpPDU pdu, int requestId) {
        ResultEvent ev;
        if (pdu == null) {
            setError(TIMED_OUT, "Request Timed Out to " + targetHost);
            if (!sendTimeoutEvents) {
                return;
            }
            ev = new ResultEvent(this, requestId, null, false, errorString);
        } else {
            if (pdu.getErrstat() != 0) {
                setError(pdu.getErrstat(), ErrorMessages.getErrorString(pdu.getErrstat()));
            } else {
                setError(NO_ERROR, "No Error");
            }
            ev = new ResultEvent(this, requestId, pdu, true, errorString);
        }
        for (Object l : listeners.toArray()) {
            ((ResultListener) l).setResult(ev);
        }
    }
}
