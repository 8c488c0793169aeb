/*
 * Builds events, turning a severity name into its numeric value through SeverityInfo and falling
 * back to SeverityInfo's info level when that value is not one it contains. Constructors with two
 * to four arguments first call init to fill in defaults from the local host and the clock, then
 * override the fields they are given; those taking node and source skip init and set each field
 * themselves. Externalization wraps the encodeObj bytes as one object for decodeObj to read back.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * InputEvent.java
 * This is an extension of the Event class.
 *
 */
public class InputEvent extends Event{

    /**
     * Calls neither init nor any setter, so every field keeps whatever Event starts it with.
     */
    public InputEvent() {
    }

    public InputEvent(String category, String text) {
        init(); 
        setCategory(category); 
        setText(text);
    }
   
    /**
     * init runs first so the severity, category and text set here override its defaults, while
     * node, entity, source and time keep the values init chose.
     */
    public InputEvent(String category, String text, String severity) {
        init(); 
        int value =  SeverityInfo.getInstance().
	getValue(severity);
	boolean isValid= SeverityInfo.getInstance().
	contains(value);
	if ( !isValid ) value = SeverityInfo.getInstance().
	getInfo();
        setSeverity(value);
        setCategory(category);
        setText(text);
    }

    public InputEvent(String category, String text, String severity, String entity) {
        init();
	setCategory(category);
	int value =  SeverityInfo.getInstance().
	getValue(severity);

	boolean isValid= SeverityInfo.getInstance().
	contains(value);

	if (!isValid) value= SeverityInfo.getInstance().
	getInfo();

        setSeverity(value);
	setText(text); 
	setEntity(entity);
    }

    
    /**
     * Does not call init, so fields not set here, such as domain, are left as Event sets them up;
     * the time is the moment of construction.
     */
    public InputEvent(String category, String text, String severity, String entity, String node, String source) { 
	this.setTime(System.currentTimeMillis());
	this.setCategory(category);
        int value =  SeverityInfo.getInstance().
	getValue(severity);
	boolean isValid= SeverityInfo.getInstance().
	contains(value);
	if (!isValid) value= SeverityInfo.getInstance().
	getInfo();
	this.setSeverity(value);
	this.setText(text);
        this.setEntity(entity);
    	this.setNode(node);
	this.setSource(source);
    }	
 
    /**
     * Same as the six-argument form, but the time comes from the caller instead of the clock.
     */
    public InputEvent(String category, String text, String severity, String entity, String node, String source, long time) {

        this.setTime(time);
        this.setCategory(category);
        int value =  SeverityInfo.getInstance().
        getValue(severity);
        boolean isValid= SeverityInfo.getInstance().
        contains(value);
        if (!isValid) value= SeverityInfo.getInstance().
        getInfo();
        this.setSeverity(value);
        this.setText(text);
        this.setEntity(entity);
        this.setNode(node);
        this.setSource(source);
    }
    
     public InputEvent(String category, String text, String severity, String entity, String node, String source, String domain) {
        this.setTime(System.currentTimeMillis());
        this.setCategory(category);
        int value =  SeverityInfo.getInstance().
        getValue(severity);
        boolean isValid= SeverityInfo.getInstance().
        contains(value);
        if (!isValid) value= SeverityInfo.getInstance().
        getInfo();
        this.setSeverity(value);
        this.setText(text);
        this.setEntity(entity);
        this.setNode(node);
        this.setSource(source);
        this.setDomain(domain);
    }

    /**
     * Entity and source copy the node, so all three end up as the local host name, or Unresolved
     * when the lookup fails.
     */
    void init() {
	setCategory("Unknown");
	try {
	    setNode(InetAddress.getLocalHost().getHostName());
	} catch(UnknownHostException uhe) {
	    setNode("Unresolved");
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error generating hostname for local system:")+uhe);
	}
	setEntity(getNode());
	setSeverity(SeverityInfo.getInstance().
	getInfo());
	setSource(getNode());
	setTime(System.currentTimeMillis());
    }

    public void writeExternal(ObjectOutput oout)
    throws IOException {
        byte[] obj = encodeObj();
        oout.writeObject(obj);
    }
    
    public void readExternal(ObjectInput oin)
    throws IOException, ClassNotFoundException {
	byte[] ob = (byte[])oin.readObject();
        decodeObj(ob);
    }
}
