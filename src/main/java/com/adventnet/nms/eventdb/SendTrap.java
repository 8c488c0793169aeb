/*
 * Sends an SNMP trap when an event or alert passes a filter, and converts its settings to and from
 * a Properties table and a byte form. Each run resolves the OID and value templates of the stored
 * bindings through parseStr, turns them into SnmpVarBinds with getVarBind, parses the port, and
 * then, under the class lock, configures the single shared SnmpTarget and sends the trap through
 * it. Bad bindings are dropped and the trap goes out with the rest, while a bad port, enterprise
 * OID or trap number stops the send. The Alert overload also appends a note to the alert after a
 * successful send.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Filter action to send trap
 * 
 */
public class SendTrap extends FilterAction {
	/**
	 * Shared by all SendTrap instances and threads; each send reconfigures host, community, port
	 * and OID list on this one object while holding the SendTrap class lock.
	 */
	static SnmpTarget target = null;

	/**
	 * Enterprise, peer, community, port, generic, specific and timeticks are stored as template
	 * strings and converted at send time: enterprise to an OID, the port, generic and specific
	 * values to int, and timeticks to long.
	 */
	String enterprise = "11";

	String peername = "localhost";

	String community = "public";

	String trap_port = "162";

	String generic = "6";

	String specific = "1001";

	String timeticks = "0";

	/**
	 * Each element is a String[3]: an OID template, a type name from getVarBind's list, and a
	 * value template.
	 */
	Vector varbinds = new Vector();

	/**
	 * runs the filter action on the specified Event object
	 * 
	 * @param evt
	 *            Event to work on
	 * @return the same event object
	 */
	public Event runAction(Event evt) {
		// The shared target is taken from TrapInput on the first send and reused from then on.
		if (target == null) {
			target = TrapInput.getSnmpTarget();
		}
		SnmpVarBind bb;
		Vector sb = new Vector();
		// Builds the bindings. An entry whose OID cannot be created or whose value cannot be built
		// is logged and skipped.
		for (int i = 0; i < varbinds.size(); i++) {
			String[] str = (String[]) varbinds.elementAt(i);
			SnmpOID snmp = null;
			try {
				// type 6 is OBJECT IDENTIFIER
				snmp = (SnmpOID) SnmpVar.createVariable(parseStr(str[0], evt, true), (byte) 6);
			}
			catch (SnmpException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString(
				        "Invalid OID argument in Send Trap Action"
				            + " in Event Filter for Variable Binding:")
				        + str[0]);
				continue;
			}
			if ((snmp.toValue()) == null) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString(
				        "Invalid OID argument in Send Trap Action"
				            + " for Variable Binding:")
				        + parseStr(str[0], evt, true));
			}
			else {
				// The type name str[1] is passed as written; only the OID and the value go through
				// parseStr.
				bb = getVarBind(snmp, str[1], parseStr(str[2], evt, true));
				if (bb != null) {
					sb.addElement(bb);
				}
			}
		}
		// The port is parsed before the lock is taken, so a bad port returns without touching the
		// shared target.
		int port = 0;
		try {
			 port = Integer.parseInt(parseStr(trap_port, evt, true));
		}
		catch (NumberFormatException e) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Number Format Exception while sending trap (converting trap port) in Event Action: ")
			        + e.getMessage());
			return evt;
		}
		// Host, community, port and OID list are set on the shared target and the trap is sent
		// inside one lock. Without it, another send could change the target between these steps.
		// The early returns inside release the lock.
		synchronized (SendTrap.class) {
		target.setTargetHost(parseStr(peername, evt, true));
		target.setCommunity(parseStr(community, evt, true));
		target.setTargetPort(port);
		// Splits the bindings into parallel arrays, so oid[i] and varbnd[i] always come from the
		// same binding.
		SnmpOID[] oid = new SnmpOID[sb.size()];
		SnmpVar[] varbnd = new SnmpVar[sb.size()];
		for (int i = 0; i < sb.size(); i++) {
			oid[i] = ((SnmpVarBind) sb.elementAt(i)).getObjectID();
			varbnd[i] = ((SnmpVarBind) sb.elementAt(i)).getVariable();
		}
		target.setSnmpOIDList(oid);
		SnmpOID ee = null;
		try {
			// If the enterprise OID fails, the method returns without sending, but the host,
			// community, port and OID list set above stay on the shared target.
			ee = (SnmpOID) SnmpVar.createVariable(parseStr(enterprise, evt, true), (byte) 6);
		}
		catch (SnmpException e) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Exception in forming Enterprise OID while sending trap in Event Filter: ")
			        + e.getMessage());
			return evt;
		}
		if (ee != null) {
			try {
				int gnric = Integer.parseInt(parseStr(generic, evt, true));
				int scific = Integer.parseInt(parseStr(specific, evt, true));
				long timeticks = Long.parseLong(parseStr(this.timeticks, evt, true));
				// The agent address is the local host name. A parse failure in generic, specific
				// or timeticks is logged, and no trap is sent.
				target.snmpSendTrap(ee, InetAddress.getLocalHost()
						.getHostName(), gnric, scific, timeticks, varbnd);
			}
			catch (NumberFormatException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Number Format Exception while sending trap in Event Action:")
				        + e.getMessage());
			}
			catch (DataException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Data Exception thrown while sending trap in Event Action:")
				        + e.getMessage());
			}
			catch (UnknownHostException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("UnknownHostException thrown while sending trap in Event Action:")
				        + e.getMessage());
			}
			catch (Exception e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Exception thrown while sending trap in Event Action:")
				        + e.getMessage());
			}
		}
		else {
			CommonUtilCarrier.getInstance().err(
			    "Error while sending trap to" + peername + " with invalid enterprise oid " + enterprise);

		}
		}
		return evt;
	}

	/**
	 * returns the settings of this action in byte array form
	 * 
	 * @return encoded settings, or null if encoding failed
	 */
	public byte[] encodeObj() {
		// Layout: eight strings (name, peer, enterprise, community, port, generic, specific,
		// timeticks), then an int count, then three strings for each binding. decodeObj depends on
		// this exact order.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] ret = null;
		try {
			dos.writeUTF(name);
			dos.writeUTF(peername);
			dos.writeUTF(enterprise);
			dos.writeUTF(community);
			dos.writeUTF(trap_port);
			dos.writeUTF(generic);
			dos.writeUTF(specific);
			dos.writeUTF(timeticks);
			dos.writeInt(varbinds.size());
			for (int i = 0; i < varbinds.size(); i++) {
				String[] str = (String[]) varbinds.elementAt(i);
				dos.writeUTF(str[0]);
				dos.writeUTF(str[1]);
				dos.writeUTF(str[2]);
			}
			dos.flush();
			ret = baos.toByteArray();
		}
		catch (IOException ioe) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Error encoding Parsers:") + ioe);
		}
		finally {
			try {
				// toByteArray already returned a copy, so the reset cannot affect ret.
				baos.reset();
				baos.close();
				dos.close();
			}
			catch (IOException ioe) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + ioe);
			}
		}
		return ret;
	}

	/**
	 * decodes the settings of this action from byte array format
	 * 
	 * @param data -
	 *            byte array to be decoded
	 * @throws IOException
	 */
	public void decodeObj(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		name = dis.readUTF();
		peername = dis.readUTF();
		enterprise = dis.readUTF();
		community = dis.readUTF();
		trap_port = dis.readUTF();
		generic = dis.readUTF();
		specific = dis.readUTF();
		timeticks = dis.readUTF();
		// The count written by encodeObj sets how many String[3] triples are read; they are added
		// to the current varbinds.
		int n = dis.readInt();
		String[] ss;
		for (int i = 0; i < n; i++) {
			ss = new String[3];
			ss[0] = dis.readUTF();
			ss[1] = dis.readUTF();
			ss[2] = dis.readUTF();
			varbinds.addElement(ss);
		}
		dis.close();
	}

	/**
	 * helper method used to create an SnmpVarBind object
	 * 
	 * @param oid
	 *            - Oid equivalent
	 * @param t -
	 *            Syntax of the Oid
	 * @param value -
	 *            Value assigned to oid.
	 * @return the variable binding, or null if it could not be created
	 */
	static SnmpVarBind getVarBind(SnmpOID oid, String t, String value) {
		// Converts a type name to an SNMP type tag, checks it against the MIB when the OID is
		// known there, and then builds the value. Names are case-sensitive, so "integer" is
		// rejected and null is returned.
		SnmpVarBind varbind;
		int tt;
		// SNMP type tags
		if (t.equals("INTEGER")) {
			tt = 2;
		}
		else if (t.equals("STRING")) {
			tt = 4;
		}
		else if (t.equals("GAUGE")) {
			tt = 66;
		}
		else if (t.equals("TIMETICKS")) {
			tt = 67;
		}
		else if (t.equals("OPAQUE")) {
			tt = 68;
		}
		else if (t.equals("IPADDRESS")) {
			tt = 64;
		}
		else if (t.equals("COUNTER")) {
			tt = 65;
		}
		else if (t.equals("OID")) {
			tt = 6;
		}
		else {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Invalid variable type:")
			        + t);
			return null;
		}
		// Uses the shared target's MIB operations, so target must already be set, which runAction
		// does first. If the OID is not in a loaded MIB, no check is made and the type name alone
		// decides.
		MibNode node = target.getMibOperations().getMibNode(oid);
		if (node != null) {
			if (node.getSyntax() == null) {
				CommonUtilCarrier.getInstance().err(
				    "Invalid MIB node - not leaf node: " + oid);
				return null;
			}
			// For example, type "INTEGER" (tag 2) against a MIB node with syntax type 4 is logged
			// as a mismatch, and the binding is dropped.
			if (tt != node.getSyntax().getType()) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("MIB and variable type mismatch:")
				        + node.getSyntax().getType() + t);
				return null;
			}
		}
		SnmpVar vb = null;
		try {
			// A value that cannot be converted to the chosen type, such as "abc" for INTEGER, is
			// logged, and null is returned.
			vb = SnmpVar.createVariable(value, (byte) tt);
			varbind = new SnmpVarBind(oid, vb);
			return varbind;
		}
		catch (SnmpException e) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Cannot create variable:") + oid
			        + " with value: " + value);
			return null;
		}
	}

	/**
	 * Flattens binding i into the keys "vb[0]"+i, "vb[1]"+i and "vb[2]"+i; for i = 2 these are
	 * "vb[0]2", "vb[1]2" and "vb[2]2".
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		p.put("name", name);
		p.put("peername", peername);
		p.put("enterprise", enterprise);
		p.put("community", community);
		p.put("trap_port", trap_port);
		p.put("generic", generic);
		p.put("specific", specific);
		p.put("timeticks", timeticks);
		for (int i = 0; i < varbinds.size(); i++) {
			String[] str = (String[]) varbinds.elementAt(i);
			p.put("vb[0]" + i, str[0]);
			p.put("vb[1]" + i, str[1]);
			p.put("vb[2]" + i, str[2]);
		}
		return p;
	}

	/**
	 * Known scalar keys overwrite their fields and other keys are ignored. The binding list is
	 * always rebuilt from p alone.
	 */
	public void setProperties(Properties p) {
		Enumeration en = p.propertyNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = (String) p.get(key);
			if (key.equals("name"))
				name = value;
			else if (key.equals("peername"))
				peername = value;
			else if (key.equals("enterprise"))
				enterprise = value;
			else if (key.equals("community"))
				community = value;
			else if (key.equals("trap_port"))
				trap_port = value;
			else if (key.equals("generic"))
				generic = value;
			else if (key.equals("specific"))
				specific = value;
			else if (key.equals("timeticks"))
				timeticks = value;
		}
		int n = 0;
		// Counts bindings upward from index 0 until the first missing "vb[0]" key. With vb[0]0,
		// vb[0]1 and vb[0]3 present, n is 2 and index 3 is ignored.
		while (p.get("vb[0]" + n) != null) {
			n++;
		}
		// Clearing first means a table with no vb keys leaves no bindings at all.
		varbinds.removeAllElements();
		for (int i = 0; i < n; i++) {
			String[] str = new String[3];
			str[0] = (String) p.get("vb[0]" + i);
			str[1] = (String) p.get("vb[1]" + i);
			str[2] = (String) p.get("vb[2]" + i);
			varbinds.addElement(str);
		}
	}

	/**
	 * Same flow as the Event overload, but uses the two-argument parseStr for every template and
	 * records the send in the alert's notes.
	 */
	public Alert runAction(Alert evt) {
		if (target == null) {
			target = TrapInput.getSnmpTarget();
		}
		SnmpVarBind bb;
		Vector sb = new Vector();
		for (int i = 0; i < varbinds.size(); i++) {
			String[] str = (String[]) varbinds.elementAt(i);
			SnmpOID snmp = null;
			try {
				snmp = (SnmpOID) SnmpVar.createVariable(parseStr(str[0], evt), (byte) 6);
			}
			catch (SnmpException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString(
				        "Invalid OID argument in Send Trap Action"
				            + " in Alert Filter for Variable Binding OID :")
				        + str[0]);
				continue;
			}
			if ((snmp.toValue()) == null) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Invalid OID argument:")
				        + parseStr(str[0], evt));
			}
			else {
				bb = getVarBind(snmp, str[1], parseStr(str[2], evt));
				if (bb != null) {
					sb.addElement(bb);
				}
			}
		}
		int port = 0;
		try {
			port = Integer.parseInt(parseStr(trap_port, evt));
		}
		catch (NumberFormatException e) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Number Format Exception while sending trap (converting trap port) in Alert Action:")
			        + e.getMessage());
			return evt;
		}
		synchronized (SendTrap.class) {
		target.setTargetHost(parseStr(peername, evt));
		target.setCommunity(parseStr(community, evt));
		target.setTargetPort(port);
		SnmpOID[] oid = new SnmpOID[sb.size()];
		SnmpVar[] varbnd = new SnmpVar[sb.size()];
		for (int i = 0; i < sb.size(); i++) {
			oid[i] = ((SnmpVarBind) sb.elementAt(i)).getObjectID();
			varbnd[i] = ((SnmpVarBind) sb.elementAt(i)).getVariable();
		}
		target.setSnmpOIDList(oid);
		SnmpOID ee = null;
		try {
			ee = (SnmpOID) SnmpVar.createVariable(parseStr(enterprise, evt), (byte) 6);
		}
		catch (SnmpException e) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Exception in forming Enterprise OID while sending trap in Alert Filter: ")
			        + e.getMessage());
			return evt;
		}
		if (ee != null) {
			try {
				int gnric = Integer.parseInt(parseStr(generic, evt));
				int scific = Integer.parseInt(parseStr(specific, evt));
				long timeticks = Long.parseLong(parseStr(this.timeticks, evt));
				target.snmpSendTrap(ee, InetAddress.getLocalHost()
						.getHostName(), gnric, scific, timeticks, varbnd);
				// The note is added only after snmpSendTrap returns without an exception. It shows
				// the stored peername and trap_port strings, not the values produced by parseStr.
				evt.setNotes(evt.getNotes() + "Sent trap to: " + peername
				    + " port: " + trap_port);
			}
			catch (NumberFormatException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("NumberFormat exception while sending Trap in Alert Action:")
				        + e.getMessage());
			}
			catch (DataException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Data Exception thrown while sending trap in Alert Action:")
				        + e.getMessage());
			}
			catch (UnknownHostException e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("UnKnownHostException thrown while sending trap in Alert Action:")
				        + e.getMessage());
			}
			catch (Exception e) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Exception thrown while sending trap in Alert Action:")
				        + e.getMessage());
			}
		}
		else {
			CommonUtilCarrier.getInstance().err("Error while sending trap to " + peername + " with invalid enterprise oid " + enterprise);

		}
		}
		return evt;
	}

	/**
	 * returns the varBind which is an instance of vector
	 */
	public Vector getVarBinding() {
		return this.varbinds;
	}
}
