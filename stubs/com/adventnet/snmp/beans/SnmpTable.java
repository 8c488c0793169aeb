// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * A conceptual table read by walking its entry (tableOID.1): the columns are the sub-identifiers
 * that follow the entry, the rows the instances. setTableOID reads it in the background and tells
 * the listeners; run() reads it in the caller's thread. Data type 3 gives cells as SnmpVarBinds,
 * any other the values as strings.
 */
public class SnmpTable extends SnmpTarget implements Runnable {

    private final Vector listeners = new Vector();
    private String tableOID;
    private int dataType;
    private final List<Integer> columns = new ArrayList<>();
    private final List<String> instances = new ArrayList<>();
    private final List<Map<Integer, SnmpVarBind>> rows = new ArrayList<>();

    public SnmpTable() {
    }

    /** A table of the given data type, named for logs. */
    public SnmpTable(int dataType, String name) {
        this.dataType = dataType;
    }

    /** A table of its own session and MIBs; the engine underneath is shared anyway. */
    public SnmpTable(SnmpSession session, MibOperations mibOps) {
    }

    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getTableOID() { return tableOID; }

    public void addSnmpTableListener(SnmpTableListener listener) {
        listeners.addElement(listener);
    }

    public void removeSnmpTableListener(SnmpTableListener listener) {
        listeners.removeElement(listener);
    }

    /** Sets the table and starts reading it in the background. */
    public void setTableOID(String oid) {
        setTableOIDWoStart(oid);
        Thread t = new Thread(this, "SnmpTable " + oid);
        t.setDaemon(true);
        t.start();
    }

    public void setTableOIDWoStart(String oid) {
        this.tableOID = oid;
    }

    public synchronized void run() {
        columns.clear();
        instances.clear();
        rows.clear();
        SnmpOID table = new SnmpOID(tableOID);
        if (table.toValue() == null) {
            setError(SEND_FAILED, "Invalid table OID: " + tableOID);
        } else {
            String entry = table + ".1";
            setObjectID(entry);
            SnmpVarBind[][] cells = snmpGetAllVariableBindings();
            TreeMap<Integer, Boolean> cols = new TreeMap<>();
            Map<String, Map<Integer, SnmpVarBind>> byInstance = new LinkedHashMap<>();
            for (int i = 0; cells != null && i < cells.length; i++) {
                SnmpVarBind vb = cells[i][0];
                String rest = vb.getObjectID().toString().substring(entry.length() + 1);
                int dot = rest.indexOf('.');
                if (dot < 0) {
                    continue;
                }
                int col = Integer.parseInt(rest.substring(0, dot));
                cols.put(col, Boolean.TRUE);
                byInstance.computeIfAbsent(rest.substring(dot + 1), k -> new TreeMap<>()).put(col, vb);
            }
            columns.addAll(cols.keySet());
            instances.addAll(byInstance.keySet());
            rows.addAll(byInstance.values());
        }
        SnmpTableEvent ev = new SnmpTableEvent(this, true);
        for (Object l : listeners.toArray()) {
            ((SnmpTableListener) l).tableChanged(ev);
        }
    }

    public synchronized int getRowCount() { return rows.size(); }
    public synchronized int getColumnCount() { return columns.size(); }

    /** The column's name from the MIBs, else its OID. */
    public synchronized String getColumnName(int col) {
        return getMibOperations().toString(new SnmpOID(tableOID + ".1." + columns.get(col)));
    }

    public synchronized Object getValueAt(int row, int col) {
        SnmpVarBind vb = rows.get(row).get(columns.get(col));
        if (dataType == 3 || vb == null) {
            return vb;
        }
        return vb.getVariable().toString();
    }

    /** The index of each row: the sub-identifiers of its instance. */
    public synchronized String[][] getNotAccessibleIndex() {
        String[][] s = new String[instances.size()][];
        for (int i = 0; i < s.length; i++) {
            s[i] = instances.get(i).split("\\.");
        }
        return s;
    }
}
