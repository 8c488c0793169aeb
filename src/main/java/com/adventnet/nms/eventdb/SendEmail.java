/*
 * Mails a notification when an event or alert passes a filter, and converts its settings to and
 * from a Properties table and a compact byte form. Both runAction overloads take the stored
 * server, sender, recipient, subject and body strings, run the needed ones through parseStr with
 * the incoming object, open an SmtpMailer and send one message. Exceptions are only logged, and
 * the incoming object is returned unchanged. getProperties/setProperties and encodeObj/decodeObj
 * cover the same six fields, name included, so a new setting has to be added to all four.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendEmail extends FilterAction {

	private String server = "localhost";

	private String toAddress = "";

	private String fromAddress = "";

	private String subject = "";

	private String message = "";

	Vector varbinds = new Vector();

	/**
	 * Subject, server and body go through parseStr with the event, but sender and recipient list
	 * are used exactly as stored; the Alert overload below also runs both addresses through
	 * parseStr.
	 */
	public Event runAction(Event e) {
		try {
			String nsubject = parseStr(subject, e, true);
			String nserver = parseStr(server, e, true);
			String nfromaddress = fromAddress;
			String ntoaddress = toAddress;
			// Recipients are split on commas, so "ops@a,dev@b" gives two entries. Empty tokens
			// from ",," are skipped, spaces are kept as part of an address, and an empty list
			// gives a zero-length array.
			StringTokenizer stk = new StringTokenizer(ntoaddress, ",");
			String[] rcptarr = new String[stk.countTokens()];
			int n = 0;
			while (stk.hasMoreTokens()) {
				rcptarr[n] = stk.nextToken();
				n++;
			}
			SmtpMailer mailer = new SmtpMailer(nserver, nfromaddress, rcptarr, nsubject);
			String nmessageBody = parseStr(message, e, true);
			Date d = new Date();
			// The body starts with the send time and a blank line, as "TIME:" + Date.toString() +
			// "\n\n" + body.
			mailer.sendMessage("TIME:" + d.toString() + "\n\n" + nmessageBody);
			mailer.close();
		} catch (IOException ioe) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("IOException occured while Sending Email:") + ioe);
			ioe.printStackTrace();
		} catch (Exception ex) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString(
			        "Exception occured while executing Send Email action. "
			            + "Please verify the settings for the same:") + ex);
			ex.printStackTrace();
		}
		return e;
	}

	public Properties getProperties() {
		Properties p = new Properties();
		p.put("name", name);
		p.put("server", server);
		p.put("fromAddress", fromAddress);
		p.put("toAddress", toAddress);
		p.put("subject", subject);
		p.put("message", message);
		return p;
	}

	/**
	 * Writes six length-prefixed writeUTF records with no field tags, so this order must match
	 * decodeObj exactly. An IOException, such as a string longer than 65535 encoded bytes, is
	 * logged and leaves ret null.
	 */
	public byte[] encodeObj() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] ret = null;
		try {
			dos.writeUTF(name);
			dos.writeUTF(server);
			dos.writeUTF(fromAddress);
			dos.writeUTF(toAddress);
			dos.writeUTF(subject);
			dos.writeUTF(message);
			dos.flush();
			ret = baos.toByteArray();
		} catch (IOException ioe) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("Error encoding Parsers:") + ioe);
		} finally {
			try {
				// toByteArray already returned a copy, so resetting the buffer here leaves ret
				// intact.
				baos.reset();
				baos.close();
				dos.close();
			} catch (IOException ioe) {
				CommonUtilCarrier.getInstance().err(
				    CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + ioe);
			}
		}
		return ret;
	}

	/**
	 * Reads the six strings in encodeObj's order. Short data throws EOFException to the caller
	 * after the fields read so far have already been overwritten.
	 */
	public void decodeObj(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		name = dis.readUTF();
		server = dis.readUTF();
		fromAddress = dis.readUTF();
		toAddress = dis.readUTF();
		subject = dis.readUTF();
		message = dis.readUTF();
	}

	/**
	 * Only the six known keys are applied; other keys are ignored and absent keys keep their
	 * current value.
	 */
	public void setProperties(Properties p) {
		Enumeration en = p.propertyNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = (String) p.get(key);
			if (key.equals("name"))
				name = value;
			else if (key.equals("server"))
				server = value;
			else if (key.equals("fromAddress"))
				fromAddress = value;
			else if (key.equals("toAddress"))
				toAddress = value;
			else if (key.equals("subject"))
				subject = value;
			else if (key.equals("message"))
				message = value;
		}
	}

	public Alert runAction(Alert e) {
		try {
			String nsubject = parseStr(subject, e);
			String nserver = parseStr(server, e);
			String nfromaddress = parseStr(fromAddress, e);
			// In the Alert path the addresses are also passed through parseStr before the comma
			// split.
			String ntoaddress = parseStr(toAddress, e);
			StringTokenizer stk = new StringTokenizer(ntoaddress, ",");
			String[] rcptarr = new String[stk.countTokens()];
			int n = 0;
			while (stk.hasMoreTokens()) {
				rcptarr[n] = stk.nextToken();
				n++;
			}
			SmtpMailer mailer = new SmtpMailer(nserver, nfromaddress, rcptarr, nsubject);
			String nmessageBody = parseStr(message, e);
			Date d = new Date();
			mailer.sendMessage("TIME:" + d.toString() + "\n\n" + nmessageBody);
			mailer.close();
		} catch (IOException ioe) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString("IOException occured while Sending Email:") + ioe);
			ioe.printStackTrace();
		} catch (Exception ex) {
			CommonUtilCarrier.getInstance().err(
			    CommonUtilCarrier.getInstance().GetString(
			        "Exception occured while executing Send Email action. "
			            + "Please verify the settings for the same:") + ex);
			ex.printStackTrace();
		}
		return e;
	}
}
