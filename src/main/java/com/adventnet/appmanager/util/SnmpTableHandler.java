/*
 * Reads every row of a remote SNMP table into a Hashtable keyed by row index, where each value is
 * a Properties object mapping column name to text. getColumnsAndValuesFromTable first has
 * getSnmpTableInstance point the single shared SnmpTable at the host, port and community or v3
 * credentials given in the Properties. It then loads a MIB, registers this object as listener and
 * sets the table OID, and waits for listener events. tableChanged runs as the table reports
 * progress. It sets the end-of-table flag and resets the idle counter that the calling thread
 * polls. Each cell is turned into text according to its variable type, and opaque values are
 * decoded in getValueFromOpaque.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpOpaque;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Properties;

public class SnmpTableHandler implements SnmpTableListener {

    /**
     * Single instance shared by all callers; every query overwrites its table, flag and counter.
     */
    static SnmpTableHandler handler = null;
    /**
     * Count of 250 ms polls since the last table event; it is set to 0 at the start of each query
     * and again in tableChanged.
     */
    int timeOut = 0;
    boolean isEndOfTable = false;
    SnmpTable table = null;

    private SnmpTableHandler() {
        // The table is created once; later queries reconfigure this same object instead of making
        // a new one.
        table = new SnmpTable(0, "APM");
        table.setCharacterEncoding(System.getProperty("snmpDataEncoding", "UTF-8"));
    }

    public static SnmpTableHandler getInstance() {
        if (handler == null) {
            handler = new SnmpTableHandler();
        }
        return handler;
    }

    /**
     * Requires props to carry tableOid and targetAddress; mibName is optional. Any failure,
     * including the wait limit, is rethrown as a new Exception whose message is one of two
     * localized texts chosen in the catch block.
     */
    public Hashtable getColumnsAndValuesFromTable(Properties props) throws Exception {
        table = getSnmpTableInstance(props);
        table.setCharacterEncoding(System.getProperty("snmpDataEncoding", "UTF-8"));
        // Reset here because the shared instance still holds the flag and counter from the
        // previous query.
        isEndOfTable = false;
        timeOut = 0;
        Hashtable hash = new Hashtable();
        String tableOid = props.getProperty("tableOid");
        String mibName = props.getProperty("mibName");
        String mibUrl = null;
        try {
            if (mibName == null || mibName.equals("")) {
                mibName = "RFC1213-MIB";//mibName default value
            }
            // The MIB file is taken from the NmsUtil MIB directory and passed to loadMibs wrapped
            // in quotes.
            mibUrl = "\"" + NmsUtil.MIBDIR + mibName + "\"";
            table.loadMibs(mibUrl);

            table.setDataType(3);
            table.addSnmpTableListener(this);
            table.setTableOID(tableOid);
            // Each pass sleeps 250 ms and adds one to the count. Because tableChanged resets the
            // count, the limit measures idle time: after 21 quiet sleeps, about 5.25 s, the check
            // throws.
            while (!isEndOfTable) {
                if (timeOut > 20) {
                    throw new Exception(NmsUtil.GetString("am.snmptable.query.timeout"));
                }
                Thread.sleep(250);
                timeOut++;
            }
            int size = table.getRowCount();
            // Throws only when no rows came back and the table reports an error; an empty table
            // whose error string is "No Error" returns an empty Hashtable.
            if (size <= 0 && !table.getErrorString()
                    .equalsIgnoreCase("No Error")) { // If Error then grab the Error and send it back
                AMLog.info("Error unable to get the table : "
                        + table.getErrorString());
                throw new Exception(table.getErrorString());
            }
            for (int i = 0; i < size; i++) {
                Properties rowProps = new Properties();
                int colCount = table.getColumnCount();
                String key = "";
                for (int col = 0; col < colCount; col++) {
                    SnmpVarBind varb = (SnmpVarBind) table.getValueAt(i, col);
                    String value = null;
                    String objectId = null;
                    if (varb == null) {
                        value = ""; //Invalid Entry populating it as an empty String so that the TabularData to be consistence across another else the Length is mismatched
                    } else {
                        objectId = varb.getObjectID().toString();
                        SnmpVar variable = varb.getVariable();
                        if (variable.getType() == 4) {
                            // Cuts the value OID back to its column OID so the column's MIB syntax
                            // can be read. For tableOid 1.3.6.1.2.1.2.2 (15 chars) and value OID
                            // 1.3.6.1.2.1.2.2.1.5.3, the first 19 chars give the column
                            // 1.3.6.1.2.1.2.2.1.5.
                            String columnOid = objectId.substring(0, tableOid.length() + 4);
                            MibNode node = table.getMibOperations().getMibNode(columnOid);
                            String mibType = node.getSyntax().getName();
                            // Values of this type whose column is not a DisplayString are rendered
                            // with toByteString instead of toString.
                            if (!mibType.equalsIgnoreCase("DisplayString")) {
                                SnmpString string = (SnmpString) (Object) variable;
                                value = string.toByteString();
                            } else {
                                value = variable.toString();
                            }
                        } else if (variable.getType() == 68) {
                            value = getValueFromOpaque(variable);
                        } else {
                            value = variable.toString();
                        }
                    }
                    String columnName = table.getColumnName(col);
                    value = value.trim();
                    rowProps.put(columnName, value);
                    // The row key is the OID suffix of the first non-null cell, ".3" in the
                    // example above. A row whose cells are all null keeps the key "", so such rows
                    // replace each other in the Hashtable.
                    if (objectId != null && key.equals("")) {
                        int index = tableOid.length() + 4;
                        key = objectId.substring(index, objectId.length());
                    }
                }
                hash.put(key, rowProps);
            }
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.warning("[SnmpTableHandler] Exception while fetching table value " + e.getMessage(), e);
            String msg = e.getMessage();
            // Messages containing "Request Timed Out to" become the localized timeout text; every
            // other message, null included, becomes the generic error text.
            if(msg!=null && msg.indexOf("Request Timed Out to") != -1){
            	msg = NmsUtil.GetString("am.snmptable.query.timeout");
            }else{
            	msg = NmsUtil.GetString("am.snmptable.query.othererr.message");	
            }
            throw new Exception(msg);
        }
    }
 
    
    /**
     * Decodes an opaque variable to text. If decodeVariable throws, it reads the last 4 bytes of
     * the raw encoding as a big-endian float, which is the ByteBuffer default, and returns that
     * value as a string.
     */
    private String getValueFromOpaque(SnmpVar snmpVar){
		String result ="";
    	 try{
		  SnmpVar decoded = ((SnmpOpaque) (Object)  snmpVar).decodeVariable();
		  result = decoded.toString();
    	}catch(Exception ex){
    		byte[] bytes= snmpVar.toBytes();
			byte[] floatBytes = new byte[4];
			System.arraycopy(bytes, bytes.length-4, floatBytes, 0, floatBytes.length);
			ByteBuffer buffer= ByteBuffer.wrap(floatBytes);
			result = result+buffer.getFloat();
			
    	}
    	return result;
    }
    /**
     * Called by the SnmpTable while it fetches; copies the end-of-table flag and resets the idle
     * counter so the polling loop keeps waiting.
     */
    public void tableChanged(SnmpTableEvent evt) {
        isEndOfTable = evt.isEndOfTable();
        timeOut = 0;
    }

    /**
     * Configures and returns the shared table. Exceptions are logged and swallowed, so the table
     * is returned even when it is only partly set up.
     */
    public SnmpTable getSnmpTableInstance(Properties snmpProps) {
        try {
            String port = snmpProps.getProperty("SNMPPORT");
            // SNMPPORT may be stored as a non-String object, which getProperty does not return;
            // SNMPUtil converts it to a port string.
            if (port == null) {
                Object portObj = snmpProps.get("SNMPPORT");
                port = SNMPUtil.getSnmpPortValueIfPortValueNull(portObj);
            }
            table.setTargetHost(snmpProps.getProperty("targetAddress"));
            table.setTargetPort(Integer.parseInt(port));
            String community = snmpProps.getProperty("SNMPCOMMUNITY", "public");
            table.setCommunity(community);
            String version = snmpProps.getProperty("SNMPVERSION", "v2c");
            // Only "v2c" and "v3" set a version; any other value leaves whatever version an
            // earlier query set.
            if (version.equals("v2c")) {
                table.setSnmpVersion(1);
            } else if ("v3".equals(version)) {
                table.setSnmpVersion(3);
                table.setPrincipal(snmpProps.getProperty("SNMPUserName"));
                if (snmpProps.getProperty("contextName") != null) {
                    table.setContextName(snmpProps.getProperty("contextName"));
                }
                table.setV3DatabaseFlag(true);
                String securityLevel = snmpProps.getProperty("securityLevel", "NOAUTHNOPRIV");
                // AUTHPRIV sets privacy here and authentication below, AUTHNOPRIV sets
                // authentication only, and NOAUTHNOPRIV, the default, sets neither. Protocols are
                // looked up by name in the SNMPUtil maps.
                if (securityLevel.equalsIgnoreCase("AUTHPRIV")) {
                    String privPwd = snmpProps.getProperty("privPassword");
                    if (privPwd != null) {
                        table.setPrivPassword(privPwd);
                    }
                    table.setPrivProtocol(SNMPUtil.snmpPrivProtocolAlgo.get(snmpProps.getProperty("privProtocol")));
                }
                if (securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")) {
                    String authPwd = snmpProps.getProperty("authPassword");
                    if (authPwd != null) {
                        table.setAuthPassword(authPwd);
                    }
                    table.setAuthProtocol(SNMPUtil.snmpAuthProtocolAlgo.get(snmpProps.getProperty("authProtocol")));
                    table.setSecurityModel(3);
                }
            }
            // TIMEOUT defaults to 5 when absent and is handed to the table.
            int timeOut = Integer.parseInt(snmpProps.getProperty("TIMEOUT", "5"));
            table.setTimeout(timeOut);
            table.setAttemptComplete(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.warning("[SnmpTableHandler] Exception while getting SnmpTable instance : " + ex.getMessage(), ex);
        }
        return table;
    }

}
