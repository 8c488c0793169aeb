/*
 * A filter action that, when run, raises a new event with the configured severity string and
 * message, takes category, entity and source from the alert it is given, and returns that alert
 * unchanged. Its three settings travel as properties (name, stringseverity, message) or as a
 * binary record of three UTF strings.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * IncreaseSeverity.java
 * extends the FilterAction class
 *
 */

public class IncreaseSeverity extends FilterAction {

    String stringSeverity = "";
    InputEvent inpEvt = null;
    String message="";
    Event evt = null;
    Alert alt=null;

    /**
     * The node is passed as an empty string; a failure in addEvent is only printed, and the alert
     * is returned either way.
     */
    public Alert runAction(Alert newAlt) {
	alt = newAlt;
	inpEvt = new InputEvent(alt.getCategory(),message,stringSeverity,alt.getEntity(),"",alt.getSource());
        try {
          EventMgr.eventapi.addEvent(inpEvt);
        } catch (Exception e ) {
           System.out.println("Exception in adding event"+e.getMessage());
        }
	return alt;
    }

    /**
     * Writes name, severity and message in that order, which decodeObj must read back in the same
     * order; returns null if writing fails.
     */
    public byte[] encodeObj() {
	byte[]  obj = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
	DataOutputStream nos = new DataOutputStream(baos);
	try {
	    nos.writeUTF(name);
	    nos.writeUTF(stringSeverity);
	    nos.writeUTF(message);
	    nos.flush();
	    obj = baos.toByteArray();
	} catch(IOException ioe) {
	} finally {
	    try { 
		baos.reset();
		baos.close();
		nos.close();
	    } catch(IOException ioe) {
	    }
	}
	return obj;
    }

    public void decodeObj(byte[] arr)
    throws IOException {
	DataInputStream nis = new DataInputStream(new ByteArrayInputStream(arr));
	name = nis.readUTF();
	stringSeverity = nis.readUTF();
	message = nis.readUTF();
    }

    public Properties getProperties() {
	Properties retProps = new Properties();
	retProps.put("name", name);
	retProps.put("stringseverity", stringSeverity);
	retProps.put("message", message);
	return retProps;
    }
 
    /**
     * Keys other than the three known ones are ignored, and a key that is absent leaves its field
     * as it was.
     */
    public void setProperties(Properties props) {
	Enumeration enu = props.propertyNames();
	String key, val;
	while(enu.hasMoreElements()) {
	    key = (String) enu.nextElement();
	    val = (String) props.get(key);
	    if(key.equals("name"))
	    name = val;
	    if(key.equals("stringseverity"))
	    stringSeverity = val;
	    if(key.equals("message"))
	    message = val;
	}
    }

}
