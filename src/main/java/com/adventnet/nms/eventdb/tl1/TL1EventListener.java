/*
 * Turns TL1 autonomous messages into NMS events and hands them to the EventAPI on a separate
 * thread. setEventResult parses the message if needed, runs it through the TL1EventProcess filter
 * or convertToEvent, tags it and stores it in the shared EventStore. run takes events from that
 * store, and addEvent forwards each one, waiting while the EventAPI input queue is over its limit.
 * The instance comes from getInstance, and nothing is processed while hot standby is enabled.
 */
package com.adventnet.nms.eventdb.tl1;

import com.adventnet.management.MSEventListener;
import com.adventnet.management.Property;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.EventStore;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1TextBlock;
import com.adventnet.tl1.parser.TL1AutonomousMessageParser;

import java.rmi.RemoteException;

public class TL1EventListener extends Thread implements MSEventListener
{
    private static TL1EventListener tl1eventListener = null;
    private EventAPI eapi = null;
    private EventStore eventStore = null;
    /**
     * Set together with the thread start; while it is false, setEventResult drops every result.
     */
    boolean processAutoMsg = false;

    private TL1EventListener()
    {
        eapi = (EventAPI)NmsUtil.getAPI( "EventAPI" );
        eventStore = new EventStore();
        this.setName("TL1 Event Listener");
        // The consumer thread starts only when hot standby is off, so in standby mode this
        // listener delivers no events to the EventAPI.
        if( NmsUtil.isHotStandbyEnabled() == false ) {
           start();
           processAutoMsg = true;
        }
    }

    public static TL1EventListener getInstance()
    {
        if( tl1eventListener == null )
        {
            tl1eventListener = new TL1EventListener();
        }
        return tl1eventListener;
    }

    public void setEventResult( Property classProperty, Object result )
    {
        if( processAutoMsg == false ) {
           return;
        }
        try
        {
            // Only a TL1Property paired with a TL1Event is handled; anything else returns
            // silently.
            if(classProperty == null || result == null)
                return;
            if( !( classProperty instanceof TL1Property ))
                return;
            if( !( result instanceof TL1Event) )
                return;
  
            TL1AutonomousMessage amsg = ((TL1Event)result).getAutonomousMsg();
            long time = -1;
            // No parsed message is attached, so one is rebuilt from the event text using the
            // event's time; time stays -1 when a parsed message was supplied.
            if (amsg == null) {  
                String message = ( ( (TL1Event)result ).getText( ) );
                if(message == null) return;

                NmsLogMgr.EVENTUSER.log( NmsUtil.GetString( "TL1:Autonomous Message : " ) +
                    message, 4 );
                time = ((TL1Event)result).getTime();
                // Markers in the text become control characters before parsing: "<CR>" followed by
                // a newline becomes a carriage return, then "<LF>" becomes a newline, so
                // "A<CR>\nB<LF>" ends as "A\rB\n".
                String amsg1 = findAndReplace(new String(message),"<CR>\n","\r");
                String amsg2 = findAndReplace(amsg1,"<LF>","\n");
                try {
                    amsg = new TL1AutonomousMessageParser().
                                createTL1Message(amsg2);
                    if (amsg == null) return;
                }
                catch(Exception e) {      
                }
            }
 
            Object event = null;

            try
            {
                // The filter may return a ready Event, which only has its text truncated, or a
                // TL1AutonomousMessage, which convertToEvent turns into an InputEvent; any other
                // result leaves input_event null.
                event = TL1EventProcess.getHandle().invokeFilter(
                            ( ( TL1Property ) classProperty ), amsg );
    
                Event input_event=null;
        
                if(event instanceof Event) {
                    input_event = (Event)event;
                    String inputStr = input_event.getText();
                    // The text limit defaults to 254 and comes from atms_msg_length when
                    // TL1EventProcess has a handle; a 300-character text keeps its first 254
                    // characters.
                    int idx = 254;
                    if(TL1EventProcess.getHandle() != null)
                        idx = TL1EventProcess.getHandle().atms_msg_length;
                    if(inputStr.length() > idx) 
                        inputStr = inputStr.substring(0,idx);
                    input_event.setText(inputStr);
                }
                else if(event instanceof TL1AutonomousMessage) {
                    input_event = convertToEvent(classProperty,( (TL1AutonomousMessage)event), time);
                }

                if( ( event == null) || (input_event == null) )
                {
                    NmsLogMgr.EVENTERR.log( "returned InputEvent is null", 2 );
                    return;
                }
                // Attaches the original message and the TL1 tag, then queues the event for the run
                // thread instead of sending it directly.
                input_event.setDeviceNotification(amsg );
                input_event.setUserProperty("agentProtocol", "TL1");
                eventStore.storeEvent(input_event);
            }
            catch( Exception e1 )
            {
                NmsLogMgr.EVENTERR.fail( NmsUtil.GetString(
                            "TL1: Error parsing Autonomous Message : " ) +
                            event, e1 );
            }
        }
        catch ( Exception e )
        {
            NmsLogMgr.EVENTERR.fail( NmsUtil.GetString(
                        "TL1: Error getting TL1Event" ), e );
        }
    }

    /**
     * Replaces each occurrence from left to right, searching only the remainder after each match,
     * so replacement text is never searched again; returns null if anything throws.
     */
    private String findAndReplace(String input,String StrFind,
                                String StrReplace) { 
        String result = null;
        try {
               result = new String();
               String temp = new String ( input );

               while ( temp.indexOf( StrFind ) != -1 )
               {
                  result += temp.substring ( 0, temp.indexOf ( StrFind ) );
                  result += StrReplace;
                  temp = temp.substring ( temp.indexOf ( StrFind ) + StrFind.length() );
               }
               result += temp;

        }
        catch (Exception e)
        {
             e.printStackTrace();
             return null;
        }
        return result;

    }

    /**
     * Builds an InputEvent from a parsed message, taking its severity from the codes, its text
     * trimmed to the length limit, and its host, key and group from the property or the message.
     * Returns null on null input, a missing target host, or any exception.
     */
    public InputEvent convertToEvent(Property pollTl1Property, TL1AutonomousMessage amsg,
                        long time) {
        try
        {
            if((pollTl1Property == null) ||(amsg == null)){
                return null;
            }
            String acode = amsg.getAutoId().getAlarmCode();
            String olabel = amsg.getAutoId().getOutputCode();
            String STRseverity = null;
            // An output code containing "evt" in any case gives INFO; otherwise alarm code "AA" or
            // "A " gives CLEAR, "*A" or "* " MINOR, "**" MAJOR, "*C" CRITICAL, and anything else
            // UNKNOWN. Example: "**" gives MAJOR.
            if  (olabel.toLowerCase().indexOf("evt") != -1) {
                STRseverity = "INFO";
            }
            else if  (acode.equals("AA") ||  (acode.equals("A "))) {
                STRseverity = "CLEAR";
            }
            else if (acode.equals("*A") ||  (acode.equals("* "))) {
                STRseverity = "MINOR";
            }
            else if (acode.equals("**")) {
                STRseverity = "MAJOR"; 
            }
            else if (acode.equals("*C")) {
                STRseverity = "CRITICAL";
            }
            else {
                STRseverity = "UNKNOWN";
            }     
            double atag = new Double(amsg.getAutoId().getATag());
            String source = amsg.getHeader().getSourceId();
            String msg = null;

            TL1TextBlock textBlock = amsg.getTextBlock();

            if(textBlock !=null) {         
               msg = ( amsg.getTextBlock() ).toString( );
            }
            else {
                    msg = "Autonomous message from "+source;
            }
            String timestamp = amsg.getHeader().getDate().toString( ) + 
                               amsg.getHeader().getTime().toString( );

            int msgsize = msg.length();
            String msgsizestr = String.valueOf( msgsize );

            int size = 254;
            if(TL1EventProcess.getHandle() != null)
                size = TL1EventProcess.getHandle().atms_msg_length;
            if( msgsize > size )
            {
                msg = msg.substring( 0, size );
            }

            String typeofmessage = "UNFINISHED";
            if ((amsg.getTerminator() == ';')) {
                typeofmessage = "FINISHED";
            }
            String keyname = null;
            String groupname = null; 
            String text = msg;
            String host = null;
            String host1 = ((TL1Property) pollTl1Property).getTargetHost();
            String host2 = pollTl1Property.getUserProperty("host_mo_name");
            // The target host is required even when it is overridden below. host_mo_name wins over
            // the source id, which wins over the target host; the key is host plus "-" plus output
            // code. Example: target "hostA", source "NE1", no host_mo_name and output "REPT" give
            // key "NE1-REPT".
            if(host1 == null) return null;
            host = host1;
            keyname = host + "-"+ olabel;
            groupname = host;

            if(source !=null) {
                host = source;
                keyname = source+"-"+olabel;
                groupname = source;
            }
            if(host2 !=null) {
                host = host2;
                keyname = host2+"-"+olabel;
                groupname = host;
            }
            String category= "TL1AutonomousMessage";

            InputEvent event = new InputEvent(
                                            category,
                                            text,
                                            STRseverity,
                                            keyname,
                                            host,
                                            host);
            
            event.setGroupName(groupname);
            // The time is set after construction; it is -1 when the caller already had a parsed
            // message.
            event.setTime(time);
            return event;
 
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void run()
    {
        Event ev = null;
        // Consumer loop that takes each stored event and forwards it until the store's shutdown
        // flag is set; a null event is skipped by addEvent.
        while( !eventStore.shutDownFlag )
        {
            ev = eventStore.retrieveEvent();
            addEvent(ev);
        }
    }

    /**
     * Synchronized, so concurrent callers forward one event at a time, and a caller blocked by the
     * queue limit holds the lock.
     */
    public synchronized void addEvent( Event ev )
    {
        try
        {
            if(ev == null) return;
            try
            {
                // Back-pressure: polls every 200 ms until the EventAPI input queue is back under
                // its limit, then adds the event.
                while(eapi.is_inQ_SizeBeyondLimit())
                {
                    Thread.sleep(200);
                }
                eapi.addEvent(ev);
            }
            catch (RemoteException re )
            {
                NmsLogMgr.EVENTERR.fail( NmsUtil.GetString(
                            "TL1: Error adding TL1 Event to the EventDB : "  ) +
                            ev, re );
            }
        }
        catch(Exception e) { 
            e.printStackTrace();
        }
    }
    
}
