// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.VariableBinding;

/** An OID and its value. getErrindex() is the v2 exception (128 noSuchObject, 129 noSuchInstance, 130 endOfMibView) or 0. */
public class SnmpVarBind implements java.io.Serializable {

    private final SnmpOID oid;
    private final SnmpVar variable;

    public SnmpVarBind(SnmpOID oid, SnmpVar variable) {
        this.oid = oid;
        this.variable = variable;
    }

    public SnmpOID getObjectID() {
        return oid;
    }

    public SnmpVar getVariable() {
        return variable;
    }

    public int getErrindex() {
        int syntax = variable == null ? 0 : variable.toSnmp4j().getSyntax();
        return syntax >= 128 && syntax <= 130 ? syntax : 0;
    }

    public String toString() {
        return oid + ": " + variable;
    }

    public VariableBinding toSnmp4j() {
        return new VariableBinding((org.snmp4j.smi.OID) oid.toSnmp4j(),
                variable == null ? SnmpVar.nullVar() : variable.toSnmp4j());
    }

    public static SnmpVarBind fromSnmp4j(VariableBinding vb) {
        return new SnmpVarBind(new SnmpOID(vb.getOid().getValue()), SnmpVar.fromSnmp4j(vb.getVariable()));
    }
}
