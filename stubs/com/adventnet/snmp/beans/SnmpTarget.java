// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;

/**
 * Synchronous SNMP requests to one agent: get, get-next, get-bulk, walk (getAll) and set of the
 * bean's OIDs, and v1 traps and v2c/v3 notifications. A request that fails returns null and
 * leaves the reason in getErrorString()/getErrorCode().
 */
public class SnmpTarget extends SnmpServer {

    public static final int VERSION1 = 0;
    public static final int VERSION2C = 1;
    public static final int VERSION3 = 3;

    private static final int MAX_ROWS = 10000;

    private int maxRepetitions = 50;
    private int nonRepeaters;
    private boolean attemptPartial;
    private boolean attemptComplete;

    public SnmpTarget() {
    }

    /** A target of an applet; it talks to the agent directly. */
    public SnmpTarget(Applet applet) {
    }

    public void setMaxRepetitions(int maxRepetitions) { this.maxRepetitions = maxRepetitions; }
    public int getMaxRepetitions() { return maxRepetitions; }
    public void setNonRepeaters(int nonRepeaters) { this.nonRepeaters = nonRepeaters; }
    public int getNonRepeaters() { return nonRepeaters; }
    /** When an agent rejects a list request for one OID, the OIDs are asked for one by one. */
    public void setAttemptPartial(boolean attemptPartial) { this.attemptPartial = attemptPartial; }
    public void setAttemptComplete(boolean attemptComplete) { this.attemptComplete = attemptComplete; }

    public USMUserTable getUSMTable() {
        return new USMUserTable();
    }

    /** True when oid lies under root (or is root). */
    public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
        return root != null && oid != null
                && ((OID) oid.toSnmp4j()).startsWith((OID) root.toSnmp4j());
    }

    // ---- get ----

    public String snmpGet() {
        SnmpVar v = oids.length == 0 ? null : snmpGet(oids[0]);
        return v == null ? null : v.toString();
    }

    public SnmpVar snmpGet(SnmpOID oid) {
        SnmpVar[] v = snmpGetList(new SnmpOID[] {oid});
        return v == null ? null : v[0];
    }

    public String[] snmpGetList() {
        SnmpVar[] v = snmpGetList(oids);
        if (v == null) {
            return null;
        }
        String[] s = new String[v.length];
        for (int i = 0; i < v.length; i++) {
            s[i] = v[i] == null ? null : v[i].toString();
        }
        return s;
    }

    public SnmpVar[] snmpGetList(SnmpOID[] list) {
        SnmpVarBind[] vb = request((byte) PDU.GET, list);
        if (vb == null) {
            return null;
        }
        SnmpVar[] v = new SnmpVar[vb.length];
        boolean any = false;
        for (int i = 0; i < vb.length; i++) {
            if (vb[i] != null && !isException(vb[i].getVariable())) {
                v[i] = vb[i].getVariable();
                any = true;
            }
        }
        if (!any) {
            SnmpVarBind first = vb.length == 0 ? null : vb[0];
            setError(first == null ? 2 : first.getErrindex(), ErrorMessages.getErrorString(first == null ? 2 : first.getErrindex()));
            return null;
        }
        return v;
    }

    public SnmpVarBind snmpGetVariableBinding() {
        SnmpVarBind[] vb = snmpGetVariableBindings();
        return vb == null ? null : vb[0];
    }

    public SnmpVarBind[] snmpGetVariableBindings() {
        return request((byte) PDU.GET, oids);
    }

    public SnmpVarBind snmpGetNextVariableBinding() {
        SnmpVarBind[] vb = snmpGetNextVariableBindings();
        return vb == null ? null : vb[0];
    }

    public SnmpVarBind[] snmpGetNextVariableBindings() {
        return request((byte) PDU.GETNEXT, oids);
    }

    /** One GET-BULK of the OIDs; a row per repetition, after a row of the non-repeaters if any. */
    public SnmpVarBind[][] snmpGetBulkVariableBindings() {
        SnmpPDU pdu = newPDU((byte) PDU.GETBULK, oids);
        pdu.setMaxRepetitions(maxRepetitions);
        pdu.setNonRepeaters(nonRepeaters);
        SnmpPDU res = send(pdu);
        if (res == null || res.getErrstat() != 0) {
            return null;
        }
        SnmpVarBind[] all = bindings(res);
        int n = Math.min(nonRepeaters, all.length);
        int m = oids.length - nonRepeaters;
        List<SnmpVarBind[]> rows = new ArrayList<>();
        if (n > 0) {
            SnmpVarBind[] row = new SnmpVarBind[n];
            System.arraycopy(all, 0, row, 0, n);
            rows.add(row);
        }
        for (int i = n; m > 0 && i < all.length; i += m) {
            SnmpVarBind[] row = new SnmpVarBind[Math.min(m, all.length - i)];
            System.arraycopy(all, i, row, 0, row.length);
            rows.add(row);
        }
        return rows.toArray(new SnmpVarBind[0][]);
    }

    // ---- walk ----

    /** Walks the OIDs (the columns of a table) side by side: a row of bindings per step, null where a column has ended. */
    public SnmpVarBind[][] snmpGetAllVariableBindings() {
        SnmpOID[] base = oids.clone();
        SnmpOID[] cur = oids.clone();
        List<SnmpVarBind[]> rows = new ArrayList<>();
        while (rows.size() < MAX_ROWS && base.length > 0) {
            SnmpPDU res = send(newPDU((byte) PDU.GETNEXT, cur));
            if (res == null) {
                return rows.isEmpty() ? null : rows.toArray(new SnmpVarBind[0][]);
            }
            if (res.getErrstat() != 0) {
                setError(NO_ERROR, "No Error");
                break;
            }
            SnmpVarBind[] vb = bindings(res);
            SnmpVarBind[] row = new SnmpVarBind[base.length];
            boolean any = false;
            for (int i = 0; i < base.length && i < vb.length; i++) {
                if (!isException(vb[i].getVariable()) && isInSubTree(base[i], vb[i].getObjectID())
                        && !vb[i].getObjectID().equals(cur[i])) {
                    row[i] = vb[i];
                    cur[i] = vb[i].getObjectID();
                    any = true;
                }
            }
            if (!any) {
                break;
            }
            rows.add(row);
        }
        return rows.toArray(new SnmpVarBind[0][]);
    }

    public String[][] snmpGetAllList() {
        SnmpVarBind[][] vb = snmpGetAllVariableBindings();
        if (vb == null) {
            return null;
        }
        String[][] s = new String[vb.length][];
        for (int r = 0; r < vb.length; r++) {
            s[r] = new String[vb[r].length];
            for (int c = 0; c < vb[r].length; c++) {
                s[r][c] = vb[r][c] == null ? null : vb[r][c].getVariable().toString();
            }
        }
        return s;
    }

    // ---- set ----

    /** Sets the first OID to the value, typed as the agent's current value is (a string if that cannot be read). */
    public String snmpSet(String value) {
        if (oids.length == 0) {
            return null;
        }
        SnmpVar current = snmpGet(oids[0]);
        SnmpVar v;
        try {
            v = current == null ? new SnmpString(value) : SnmpVar.createVariable(value, current.getType());
        } catch (SnmpException e) {
            setError(3, e.getMessage());
            return null;
        }
        SnmpPDU pdu = newPDU((byte) PDU.SET);
        pdu.addVariableBinding(new SnmpVarBind(oids[0], v));
        SnmpPDU res = send(pdu);
        if (res == null || res.getErrstat() != 0) {
            return null;
        }
        SnmpVar set = res.getVariable(0);
        return set == null ? null : set.toString();
    }

    // ---- traps ----

    /** A v1 trap carrying the bean's OIDs with the given values as strings. */
    public void snmpSendTrap(String enterprise, String agentAddr, int genericType, int specificType,
            long upTime, String[] values) throws DataException {
        snmpSendTrap(new SnmpOID(enterprise), agentAddr, genericType, specificType, upTime, strings(values));
    }

    public void snmpSendTrap(SnmpOID enterprise, String agentAddr, int genericType, int specificType,
            long upTime, SnmpVar[] values) throws DataException {
        if (enterprise == null || enterprise.toValue() == null) {
            throw new DataException("Invalid enterprise OID");
        }
        SnmpPDU pdu = newPDU((byte) PDU.V1TRAP);
        pdu.setVersion(0);
        pdu.setEnterprise(enterprise);
        pdu.setAgentAddr(agentAddr);
        pdu.setTrapType(genericType);
        pdu.setSpecificType(specificType);
        pdu.setUpTime(upTime);
        addValues(pdu, values);
        sendNotification(pdu);
    }

    /** A v2c or v3 notification: sysUpTime.0, snmpTrapOID.0, then the bean's OIDs with the values as strings. */
    public void snmpSendNotification(long upTime, String trapOID, String[] values) throws DataException {
        if (snmpVersion == 0) {
            throw new DataException("Notifications need SNMP v2c or v3");
        }
        SnmpOID trap = new SnmpOID(trapOID);
        if (trap.toValue() == null) {
            throw new DataException("Invalid trap OID: " + trapOID);
        }
        SnmpPDU pdu = newPDU((byte) PDU.TRAP);
        pdu.setEngineID(engineID);
        pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(SnmpConstants.sysUpTime.getValue()),
                new com.adventnet.snmp.snmp2.SnmpUnsignedInt(upTime, (byte) 67)));
        pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(SnmpConstants.snmpTrapOID.getValue()), trap));
        addValues(pdu, strings(values));
        sendNotification(pdu);
    }

    private SnmpVar[] strings(String[] values) {
        SnmpVar[] v = new SnmpVar[values == null ? 0 : values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = new SnmpString(values[i]);
        }
        return v;
    }

    private void addValues(SnmpPDU pdu, SnmpVar[] values) throws DataException {
        if (values.length > oids.length) {
            throw new DataException("More values than OIDs");
        }
        for (int i = 0; i < values.length; i++) {
            pdu.addVariableBinding(new SnmpVarBind(oids[i], values[i]));
        }
    }

    // ---- common ----

    /** One request of the given kind; with attemptPartial, an error-status answer makes the OIDs go one by one. */
    private SnmpVarBind[] request(byte command, SnmpOID[] list) {
        if (list.length == 0) {
            setError(SEND_FAILED, "No OID set");
            return null;
        }
        SnmpPDU res = send(newPDU(command, list));
        if (res == null) {
            return null;
        }
        if (res.getErrstat() == 0) {
            return bindings(res);
        }
        if (!attemptPartial || list.length == 1) {
            return null;
        }
        SnmpVarBind[] vb = new SnmpVarBind[list.length];
        boolean any = false;
        for (int i = 0; i < list.length; i++) {
            SnmpPDU one = send(newPDU(command, new SnmpOID[] {list[i]}));
            if (one != null && one.getErrstat() == 0) {
                vb[i] = one.getVariableBinding(0);
                any = true;
            } else if (one == null) {
                return null;
            }
        }
        if (any) {
            setError(NO_ERROR, "No Error");
        }
        return any ? vb : null;
    }
}
