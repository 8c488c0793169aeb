/*
 * Handles binary requests from event clients on one socket session and sends replies back through
 * the main session. receive reads a leading int type from each byte frame, and receiveTheData
 * dispatches on that type. The handled requests read or replace event filters, event parsers, trap
 * filters and trap parsers, save or append client data to files under a configured directory, and
 * run a configured print command. Most handlers call checkAuthorization first and answer a denial
 * with sendAuthFailure, sendRuntimeAuthFailure or error. Each reply is built in a
 * ByteArrayOutputStream through a DataOutputStream, starts with an int code, and is sent under
 * EVENTID. Server state lives in the static EAServerBE.emgr, while runnable and the isAuthorised
 * flags belong to this instance.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.nms.startnms.GenericSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance serves one MainSocketSessionBE. Handlers run on whatever thread calls receive, and
 * only the list senders and stdout are synchronized on the instance.
 */
class EventSessionBE implements SocketSessionConnectionBE,EventConstants
{
    /**
     * Copied onto each EventCommand started for printing.
     */
    boolean DEBUG = false;
    /**
     * Static, so an assignment made by any session changes the value for every session; the save
     * and append handlers assign it.
     */
    static String password = "public";
    boolean authorized = true;
    /**
     * Static command line for server printing; while it is null, the print request (type 22) is
     * refused with an error.
     */
    static String printCommand = null;
    EventFilter    filter    = null;
    /**
     * Directory, relative to PureUtils.rootDir, that save and append requests write into. Null
     * disables saving for types 5 and 7, and an empty string makes saveFile and appendFile use the
     * bare file name.
     */
    public String dir = null;
    /**
     * Key under which this handler registers with the main session, and the sender name written
     * into replies.
     */
    static String EVENTID = "EVENT_CLIENT";
    /**
     * Map entry code written ahead of each message sent by error().
     */
    static int ERROR = 89;
    /**
     * Each flag is set true once its read request (type 24, 23 or 18) passes authorization, and is
     * then written as a boolean into the sendFilters, sendParsers or sendTI reply; nothing here
     * resets it to false.
     */
    private boolean isAuthorised_EAS_FIL=false;
    private boolean isAuthorised_EAS_PAR=false;
    private boolean isAuthorised_TI=false;
    private MainSocketSessionBE mainSession;
    /**
     * Print command most recently started. It is used to refuse a second print while the first
     * isAlive(), and it is stopped by types 12 and 4, by unknown types and by I/O failures.
     */
    private EventCommand runnable = null;

    /**
     * Registering under EVENTID is what routes client frames for this module to receive.
     */
    public EventSessionBE(MainSocketSessionBE sbe)
    {
        this.mainSession = sbe;
	mainSession.registerForResponses(this,EVENTID);
    }

    /**
     * Each frame must begin with a 4-byte int type; the rest of the stream is handed on unread.
     * The input stream is closed in every case.
     */
    public void receive(String clientID , byte data[])
    {
	DataInputStream in = null;
	try
        {
	    in = new DataInputStream(new ByteArrayInputStream(data));
            int type = in.readInt();
            receiveTheData(clientID, type, in);
        }
        catch (IOException ioe)
        {
	    // A frame shorter than four bytes lands here; the failure is only logged, and the client
	    // gets no reply.
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error in Fe session in EventSessionBE. Aborting Session.")+ ioe,1);
	    NmsLogMgr.EVENTUSER.log(ioe.toString(),1);
        } finally {
	   try 
           {
	       if(in != null)
	       {
		   in.close();
	       }
	   }
	   catch (IOException e) 
           {
	       CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+e);

	   }
	}
    }

    /**
     * Passes a ready frame straight to the main session, so other classes can send on this
     * session's connection.
     */
    public void mainSessionSend(String clientID , String clientName , byte data[])
    {
	mainSession.send(clientID , clientName , data);
    }

    /**
     * Every branch reads its payload fields in a fixed order, so the client must write them in
     * that same order. Any IOException, whether from reading or from a rethrown send failure, ends
     * in the catch at the bottom.
     */
    private void receiveTheData( String clientID, int type, DataInputStream in ) {

        try {
            // Type 15 carries one UTF string, which is read and ignored.
            if (type == 15) {
                in.readUTF();
            }else if(type == 24) {
                // Type 24 requests event filters. A denial frame begins with 28, the same code
                // that begins the sendFilters reply.
                if(!checkAuthorization(clientID ,"Get Event Filters")) {
                    sendAuthFailure(clientID , 28 ,"Access Denied: User is not Authorized to Get Event Filters");
                    return;
                }
                // Set before sendFilters, so the list goes out with a true flag.
                isAuthorised_EAS_FIL=true;
                sendFilters( clientID);
                // After the list, a second frame holding only the int 17 is sent. A send failure
                // is rethrown to the outer catch.
                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);
                try {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        // toByteArray has already copied the frame, so resetting and closing the
                        // buffers here cannot change what was sent.
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

                    }
                }
            } else if(type == 1000){
                // Type 1000 frames carry a sender id and a category. Only category 607 is handled,
                // and within it command ids 503, 505 and 504; any other values are read and
                // dropped with no reply.
                String senderID = in.readUTF();
                int category = in.readInt();
                if(category == 607) {
                    int command_id = in.readInt();
                    if(command_id == 503) {
                        // A denial here is reported through sendRuntimeAuthFailure, which echoes
                        // the category and command id.
                        if(!checkAuthorization(clientID ,"Reload Trap Filters")) {
                            sendRuntimeAuthFailure(category,503,NmsUtil.GetString("Access Denied: User is not Authorized to Reload Trap Filters"),clientID);//TO SEND AN EXCEPTION TO THE CLIENT
                            return;
                        }
                        try{
                            // The length-prefixed payload is read and deserialized, then the
                            // filters are reloaded through the trap configuration reader. Any
                            // exception, including one from a negative size, is logged, and no
                            // confirmation is sent.
                            int size = in.readInt();
                            byte referenceArray[] = null;
                            referenceArray = new byte[size];
                            in.readFully( referenceArray,0,size);
                            NmsUtil.deSerializeVector( referenceArray );
                            (EAServerBE.emgr.getTrapInput().getTrapConfReader()).reloadTrapFilters();
                            // Echoes the sender id, category and command id back, so the
                            // confirmation carries the same identifiers as the request.
                            sendConfirmMessage(1000, senderID, category,  command_id, clientID);

                        }
                        catch(Exception e)
                        {
                            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in reloading TrapFilter:")+e);
                        }
                    }
                    else if(command_id == 505) {
                        if(!checkAuthorization(clientID ,"Set Trap Filters")) {
                            sendRuntimeAuthFailure(category,505,NmsUtil.GetString("Access Denied: User is not Authorized to Set Trap Filters"),clientID);
                            return;
                        }
                        // Command 505 replaces the trap filters from a serialized XMLNode. A size
                        // larger than the bytes remaining makes readFully throw EOFException,
                        // which reaches the outer catch.
                        int size = in.readInt();
                        byte referenceArray[] = null;
                        referenceArray = new byte[size];
                        in.readFully( referenceArray,0,size);
                        XMLNode reference = (XMLNode)CommonUtil.deSerializeObject(referenceArray);
                        TrapInput trapObj = EAServerBE.emgr.getTrapInput();
                        Vector trapFltrs = trapObj.getTrapConfReader().getFiltersFromNode(reference);
                        // When getFiltersFromNode returns null, the in-memory filters stay as they
                        // were, but the file save below still runs.
                        if(trapFltrs != null)
                        {
                            trapObj.setTrapFilters(trapFltrs);
                        }
                        // The filters are written to conf/trap.filters under rootDir before the
                        // database copy is attempted.
                        trapObj.getTrapConfReader().saveFiltersToFile(PureUtils.rootDir+"conf/trap.filters",trapFltrs);
                        try
                        {
                            // A database error is logged, and the confirmation below is still
                            // sent.
                            EAServerBE.emgr.populateTrapFilterDB(trapObj.getTrapFilters());
                        }
                        catch (NmsStorageException e)
                        {
                            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventSessionBE. ")+e,e);
                        }
                        catch (Exception e)
                        {
                            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventSessionBE while adding TrapFilters ")+e,e);
                        }


                        sendConfirmMessage(1000, senderID, category,  command_id, clientID);

                    }
                    else if(command_id == 504) {
                        // Command 504 replies with the current trap filters, serialized as an XML
                        // tree by sendTrapFilters; no separate confirmation follows.
                        if(!checkAuthorization(clientID ,"Get Trap Filters")) {
                            sendRuntimeAuthFailure(category,504,NmsUtil.GetString("Access Denied: User is not Authorized to Get Trap Filters"),clientID);
                            return;
                        }
                        sendTrapFilters(clientID);//XML NODE
                     }
                }
            }

            else if ( type == 23) {
                // Type 23 follows the type 24 pattern for event parsers: authorize, set the flag,
                // send the list, then send a frame holding only 17. A denial begins with 27, the
                // code that begins the sendParsers reply.
                if(!checkAuthorization( clientID,"Get Event Parsers") ) {
                    sendAuthFailure(clientID , 27 ,"Access Denied: User is not Authorized to get Event Parsers");
                    return;
                }
                isAuthorised_EAS_PAR=true;
                sendParsers(clientID);
                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);
                try
                {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

                    }
                }

            } else if ( type == 18) {

                // Type 18 sends the trap port and trap parsers in the same way. A denial begins
                // with 19, the code that begins the sendTI reply.
                if(!checkAuthorization(clientID ,"Get Trap Parsers")) {
                    sendAuthFailure(clientID , 19 ,"Access Denied: User is not Authorized to Get Trap Parsers");
                    return;
                }
                isAuthorised_TI=true;
                sendTI(clientID);

                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);

                try
                {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

                    }
                }

            } else if (type == 26) {
                // Type 26 replaces the event filters. Denials here go through error(), which sends
                // a plain message under ERROR rather than calling sendAuthFailure.
                if(!checkAuthorization(clientID, "Set Event Filters")) {
                    error("Access Denied: User is not Authorized to Set Event Filters", clientID);
                    return;
                }
                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];
                in.readFully( referenceArray,0,size);

                // decodeObj fills fl.filters from the client's bytes.
                FilterList fl = new FilterList();
                fl.decodeObj(referenceArray);

                Enumeration en = fl.filters.elements();

                // Each filter is initialized before the list is assigned to emgr, so the list emgr
                // receives holds only initialized filters.
                while (en.hasMoreElements()) {
                    ((EventFilter)en.nextElement()).init();
                }


                // The new list replaces the old one in memory first, then is written to
                // conf/event.filters and copied to the database. A failed database update is
                // logged, and the acknowledgement below is still sent.
                EAServerBE.emgr.filters = fl.filters;

                fl.saveFilters(PureUtils.rootDir+"conf/event.filters", "root");
                try
                {
                    EAServerBE.emgr.populateEventFilterDB(EAServerBE.emgr.filters);
                }
                catch (NmsStorageException e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventSessionBE. ")+e,e);
                }
                catch (Exception e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventSessionBE while adding EventFilters. ")+e,e);
                }

                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);
                try
                {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

                    }
                }

            } else if (type == 25) {
                // Type 25 does for event parsers what type 26 does for filters; parsers get no
                // init call.
                if(!checkAuthorization( clientID,"Set Event Parsers") ) {
                    error("Access Denied:User is not Authorized to Set Event Parsers", clientID);
                    return;
                }

                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];
                in.readFully( referenceArray,0,size);

                ParserList pl = new ParserList();
                pl.decodeObj(referenceArray);

                EAServerBE.emgr.parsers = pl.parsers;

                pl.saveParsers(PureUtils.rootDir+"conf/event.parsers", "root");
                try
                {
                    EAServerBE.emgr.populateEventParserDB(EAServerBE.emgr.parsers);
                }
                catch (NmsStorageException e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventSessionBE. ")+e,e);
                }
                catch (Exception e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventSessionBE while adding EventParsers. ")+e,e);
                }

                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);
                try
                {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
                    }
                }

            } else if (type == 20) {
                if(!checkAuthorization(clientID ,"Set Trap Parsers")) {
                    error("Access Denied: User is not Authorized to Set Trap Parsers", clientID);
                    return;
                }

                // The type 20 payload is a UTF port string, followed by a length-prefixed
                // serialized Vector of trap parsers.
                String port = in.readUTF();
                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];
                in.readFully( referenceArray,0,size);

                // only a Vector of trap parsers (and what a parser holds) is read
                Vector parA = null;
                // The three numeric limits are passed at their type maxima. Any exception sends
                // the error text to the client and leaves the trap parsers unchanged.
                try {
                    parA = (Vector)AMSecurityUtil.safeReadObject(Vector.class, Arrays.asList(TrapParser.class, MinString.class, MinInteger.class, Integer.class, Number.class, Hashtable.class, Map.Entry[].class, Object[].class, char[].class), Integer.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, new ByteArrayInputStream(referenceArray));
                } catch(Exception e) {
                    error(NmsUtil.GetString("Unable to read the Trap Parsers: ")+e, clientID);
                    return;
                }

                TrapInput trapObj = EAServerBE.emgr.getTrapInput();
                // The parsers are replaced, saved to conf/trap.parsers and copied to the database
                // before the port is examined, so later port handling cannot undo them.
                trapObj.setTrapParsers(parA);



                trapObj.saveParsers(PureUtils.rootDir+"conf/trap.parsers", "root");
                try
                {
                    EAServerBE.emgr.populateTrapParserDB(trapObj.getTrapParsers());
                }
                catch (NmsStorageException e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventSessionBE. ")+e,e);
                }
                catch (Exception e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventSessionBE while adding TrapParsers. ")+e,e);
                }

                // Port work runs only when the port string sent differs from the current one; an
                // identical string skips the whole block. When it runs, emgr, the trap input
                // registration, conf/trapport.conf and the database are updated in that order.
                if(!trapObj.getPortString().equals(port)) {

                    EAServerBE.emgr.setPortString(port);
                    trapObj.checkAndRegister(port);
                    trapObj.saveTrapPortToFile(PureUtils.rootDir+"conf/trapport.conf");
                    try
                    {
                        EAServerBE.emgr.populateTrapPortDB(port);
                    }
                    catch (NmsStorageException e)
                    {
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventSessionBE. ")+e,e);
                    }
                    catch (Exception e)
                    {
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventSessionBE while changing Trap Port. ")+e,e);
                    }
                }

                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(outStr);
                try
                {
                    dout.writeInt(17);
                    dout.flush();
                    byte sendData[] = outStr.toByteArray();
                    mainSession.send(EVENTID,clientID,sendData);
                }catch(IOException e) {
                    throw e;
                } finally {
                    try {
                        outStr.reset();
                        outStr.close();
                        dout.close();
                    }
                    catch (IOException e) {
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
                    }
                }

            } else if (type == 21) {
            } else if (type == 11) {
                // Type 11 reads a command string. If the previous command is still alive, the
                // client gets an error naming the new command.
                String cmd = in.readUTF();
                if (runnable != null && runnable.isAlive()) {
                    error("Previous command has not completed execution.Cannot execute another:" + cmd, clientID);
                    return;
                }
            } else if (type == 12) {
                // Type 12 stops the running command and the command it holds in runc, then clears
                // the slot so a new print can start.
                if (runnable != null) {
                    runnable.stop();
                    if (runnable.runc != null) {
                        runnable.runc.stopCommand();
                    }
                    runnable = null;
                }
            } else if (type == 4) {
                if (runnable != null) {
                    // Type 4 stops the command but keeps the reference, so a later print is
                    // refused only while that command is still alive.
                    runnable.stop();
                }
            }  else if (type == 22){
                if(!checkAuthorization(clientID ,"Print Event View")) {
                    error("Access Denied: User is not Authorized to Print Event view", clientID);
                    return;
                }
                // Type 22 prints client data: the bytes are saved to printfile.tmp, then
                // printCommand runs in a new EventCommand tagged with the client id.
                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];
                in.readFully( referenceArray,0,size);
                if ( referenceArray == null) {
                    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error reading data from client"),2);
                }
                // Checked only after the payload is read; a refusal sends an error and starts
                // nothing.
                if (printCommand == null) {
                    error(NmsUtil.GetString("Server printing not configured."), clientID);
                    return;
                }
                if (saveFile("printfile.tmp", referenceArray, false)) {
                    // Only one print command runs per session. By this point printfile.tmp has
                    // already been rewritten with the new bytes.
                    if (runnable != null && runnable.isAlive()) {
                        error("Cannot execute another:" + printCommand, clientID);
                        return;
                    }
                    // The command is kept in runnable so later requests can check whether it is
                    // alive or stop it.
                    runnable = new EventCommand(printCommand, this, 60);
                    runnable.DEBUG = DEBUG;
                    runnable.setUID(new String(clientID));
                    runnable.start();
                } else {
                    error("Error Printing Events.", clientID);
                }
            } else if ( type == 5) {
                // Type 5 saves the client's bytes to filename inside dir, either as raw data or,
                // when isXML is true, as an XMLNode written out as XML. The second UTF field is
                // read and ignored.
                if(!checkAuthorization(clientID ,"Save Events To File")) {
                    error("Access Denied: User is not Authorized for Saving", clientID);
                    return;
                }
                String filename = in.readUTF();
                in.readUTF();
                boolean isXML = in.readBoolean();
                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];

                in.readFully( referenceArray,0,size);


                if ( referenceArray == null) {
                    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error reading data from client"),2);
                }
                password = "root";
                // Both paths are made canonical, and the target must start with the directory's
                // path. For dir "logs" and filename "../conf/x", the target resolves outside
                // rootDir/logs, so the request is refused.
                if (dir != null) {
                    File dirFile = new File(PureUtils.rootDir+dir);
                    String dirPathName = dirFile.getCanonicalPath();
                    dirFile = null;
                    dirFile = new File(PureUtils.rootDir+dir+"/"+filename);
                    String filePathName = dirFile.getCanonicalPath();
                    if (!filePathName.startsWith(dirPathName)) {
                    error("Cannot save event.Filename not valid:" + filename,clientID);
                    return;
                    }
                    // Success and failure are both reported with the relative path dir/filename.
                    if (saveFile(filename,referenceArray, isXML)) {
                        stdout("File saved: "+dir + "/" +filename,clientID);
                    } else {
                        error("File save Failed:"+dir+"/"+filename, clientID);
                    }
                } else {
                    stdout(NmsUtil.GetString("Cannot save event. File saving disabled on server."),clientID);
                }
            } else if (type == 7){
                // Type 7 appends to a file. The client name is reduced to its last path element by
                // getName, so "a/b/c.txt" becomes "c.txt" before the containment check below.
                String clientName = in.readUTF();	// read client name
                in.readUTF();
                int size = in.readInt();
                byte referenceArray[] = null;
                referenceArray = new byte[size];

                in.readFully( referenceArray,0,size);

                if ( referenceArray == null) {
                    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error reading data from client"),2);
                }
                password = "root";
                String filename = new File(PureUtils.rootDir+clientName).getName();
                if (dir != null) {
                    File dirFile = new File(PureUtils.rootDir+dir);
                    String dirPathName = dirFile.getCanonicalPath();
                    dirFile = null;
                    dirFile = new File(PureUtils.rootDir+dir+"/"+filename);
                    String filePathName = dirFile.getCanonicalPath();
                    if (!filePathName.startsWith(dirPathName)) {
                        error("Cannot save event.Filename not valid:" + filename,clientID);
                        return;
                    }
                    // appendFile creates the file if it is missing and writes after its current
                    // end.
                    if (appendFile(filename,referenceArray)) {
                        stdout("File data appended: "+dir + "/" +filename,clientID);
                    } else {
                        error("File data append Failed:"+dir+"/"+filename, clientID);
                    }
                } else {
                    stdout(NmsUtil.GetString("Cannot save event.File saving disabled on server."),clientID);
                }
            }
            else {
                // An unknown type stops the running command before the type is logged.
                if (runnable != null) {
                    runnable.stop();
                }
                NmsLogMgr.EVENTUSER.log(MessageFormat.format(NmsUtil.GetString("In EventSessionBE - unknown type {0} received."),new String[]{type+""}),1);
            }
        }catch( IOException ioe) {
            // A read or send failure stops any running command and then calls close().
            if (runnable != null) runnable.stop();
            close();
        }
    }

    /**
     * Writes 1000 and EVENTID, echoes the category and command id, then writes 701 and the
     * message. The frame is sent through the generic session, and a send failure is only logged.
     */
    private void sendRuntimeAuthFailure(int category,int command_id,String msg,String clientID)
    {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(1000);
            dout.writeUTF(EVENTID);
            dout.writeInt(category);
            dout.writeInt(command_id);
            dout.writeInt(701);
            dout.writeUTF(msg);
            byte sendData[] = outStr.toByteArray();
            ((GenericSessionBE)mainSession.getGenericSession()).send(EVENTID , clientID , sendData);
        } catch(IOException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending confirm message to client.")+ e,2);
        } finally {
            try {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

            }
        }
    }

    /**
     * The frame is mapEntry, sender id, category, command id, 700 and 17. It is sent through the
     * generic session, and I/O failures are logged rather than thrown.
     */
    private void sendConfirmMessage(int mapEntry , String senderID , int category, int command_id, String clientID) {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(mapEntry);
            dout.writeUTF(senderID);
            dout.writeInt(category);
            dout.writeInt(command_id);
            dout.writeInt(700);
            dout.writeInt(17);
            dout.flush();
            byte sendData[] = outStr.toByteArray();
            ((GenericSessionBE)mainSession.getGenericSession()).send(EVENTID , clientID , sendData);
        } catch(IOException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending confirm message to client.")+ e , 2);
        } finally {
            try {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

            }
        }
    }

    /**
     * Builds an XML tree from the live trap filters and sends it after the same 1000/607/504
     * header the request used, followed by 700. Being synchronized, it never overlaps the other
     * synchronized senders on this instance.
     */
    synchronized void sendTrapFilters(String clientID) {
        TrapInput trapObj = EAServerBE.emgr.getTrapInput();
        XMLNode reference = trapObj.getTrapConfReader().addToXMLTree(trapObj.getTrapFilters());
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(1000);
            dout.writeUTF(EVENTID);
            dout.writeInt(607);
            dout.writeInt(504);
            dout.writeInt(700);
            byte sendData[] = null;
            sendData = CommonUtil.serializeObject(reference);
            // The length prefix tells the client how many bytes of serialized tree follow.
            dout.writeInt(sendData.length);
            dout.write(sendData,0,sendData.length);
            dout.flush();
            sendData = outStr.toByteArray();
            ((GenericSessionBE)mainSession.getGenericSession()).send(EVENTID , clientID , sendData);
        } catch(IOException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending Trap Filter List to applet.") + e , 2);
        } finally {
            try {
                outStr.reset();
                outStr.close();
                dout.close();
            }catch (IOException e) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

            }
        }
    }


    /**
     * Writes one event, looked up by name, as a length-prefixed encoding; an unknown name writes
     * -100 in place of the length. A null data_out writes nothing, and every exception is
     * swallowed, so a caller cannot detect a partial write.
     */
    public void sendOneObjectProp( String objName, DataOutputStream data_out)
    {
        try 
        {
            if (data_out == null) return;
            Event e = EAServerBE.emgr.getEvent(objName);

            if ( e == null ) {
                data_out.writeInt(-100);
                return;
            }
            byte[] temp = e.encodeObj();
            int len = temp.length;
            data_out.writeInt(len);
            data_out.write(temp,0,len);
        }

        catch (Exception e1)
        {
        }
    }

    /**
     * Names that match no event are dropped first, so the count written covers only found events.
     * For names [a, missing, b] it writes 2, then two length-prefixed encodings.
     */
    public void sendTheseManyObjectProps(Vector vec, DataOutputStream data_out) {
        try 
        {
            if (data_out == null)
            {
                return;
            }
            Vector actualVec = new Vector();
            for (int i=0; i <vec.size(); i++)
            {
                Event event = EAServerBE.emgr.getEvent( (String)vec.
                    elementAt(i));
                if (event != null)
                {
                    actualVec.addElement(event);
                }

            }
            int len = actualVec.size();
            // When no name matched, -100 is written in place of the count. A null vec or a write
            // failure ends silently in the catch below.
            if (len <= 0)
            {
                data_out.writeInt(-100);
                return;
            }
            data_out.writeInt(len);
            int thisLen=0;
            byte[] temp=null;
            for (Enumeration en = actualVec.elements(); en.hasMoreElements(); )
            {
                Event event = (Event)en.nextElement();
                temp = event.encodeObj();
                thisLen = temp.length;
                data_out.writeInt(thisLen);
                data_out.write(temp, 0, thisLen);
                data_out.flush();
            }
            return;
        }

        catch (Exception e1)
        {
        }
    }

    /**
     * The frame is the caller's reply code, 45, then the message translated through
     * NmsUtil.GetString. The callers pass 28, 27 and 19, the codes that begin the list replies,
     * which write 44 where this method writes 45.
     */
    private void sendAuthFailure(String clientID, int mapEntry, String msg)
    {
        DataOutputStream dout=null;
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(mapEntry);
            dout.writeInt(45);
            dout.writeUTF(NmsUtil.GetString(msg));
            dout.flush();
            byte sendData[] = outStr.toByteArray();
            mainSession.send(EVENTID, clientID, sendData);
        }
        catch (IOException e)
        {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending Auth Failure to applet.") +e,2);
        }
        finally
        {
            try
            {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e)
            {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams in sendAuthFailure:  ")+e);

            }
        }
    }



    /**
     * The frame is 28, 44, the authorization flag, then the length-prefixed FilterList encoding.
     * If emgr is null, the FilterList is sent with its default filters.
     */
    synchronized void sendFilters( String clientID ) {
        FilterList fl = new FilterList();
        if(EAServerBE.emgr != null)
        {
            fl.filters = EAServerBE.emgr.filters;
        }
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(28);
            dout.writeInt(44);
            dout.writeBoolean(isAuthorised_EAS_FIL);
            byte sendData[] = fl.encodeObj();
            dout.writeInt(sendData.length);
            dout.write(sendData);
            dout.flush();
            sendData = outStr.toByteArray();
            mainSession.send(EVENTID, clientID, sendData);
        }
        catch (IOException e)
        {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending Filter List to applet.")+e,2);
        }
        finally
        {
            try
            {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e)
            {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") +e);
            }
        }
    }

    /**
     * Uses the same layout as sendFilters, starting with 27. The list is encoded before the flag
     * is written, but the stream still carries the flag, then the length, then the bytes.
     */
    synchronized void sendParsers( String clientID ) {
        ParserList pl = new ParserList();
        if(EAServerBE.emgr != null)
        {
            pl.parsers  = EAServerBE.emgr.parsers;
        }
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(27);
            dout.writeInt(44);
            byte sendData[] = pl.encodeObj();
            dout.writeBoolean(isAuthorised_EAS_PAR);
            dout.writeInt(sendData.length);
            dout.write(sendData);
            dout.flush();
            sendData = outStr.toByteArray();
            mainSession.send(EVENTID, clientID, sendData);
        }
        catch (IOException e)
        {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending Parser List to applet.")+ e,2);
        }
        finally
        {
            try
            {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e)
            {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

            }
        }
    }

    /**
     * The frame is 19, 44, the flag, the trap port as UTF, then the length-prefixed serialized
     * parser vector. Unlike sendFilters and sendParsers, this method does not check emgr for null.
     */
    synchronized void sendTI( String clientID ) {
        TrapInput trapObj = EAServerBE.emgr.getTrapInput();
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(19);
            dout.writeInt(44);

            dout.writeBoolean(isAuthorised_TI);
            dout.writeUTF(trapObj.getPortString());
            Vector parsList = trapObj.getTrapParsers();
            byte sendData[] = NmsUtil.serializeVector(parsList);
            dout.writeInt(sendData.length);
            dout.write(sendData);
            dout.flush();
            sendData = outStr.toByteArray();

            mainSession.send(EVENTID, clientID, sendData);
        }
        catch (IOException e)
        {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending Trap Input to applet.")+e,2);

        }
        finally
        {
            try
            {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e)
            {
               CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
            }
        }
    }

    /**
     * Resolves pFileName against rootDir/dir, or uses it alone when dir is empty. An unwritable
     * existing file is only logged here.
     */
    public boolean saveFile(String pFileName, byte[] fdata, boolean isXML) {

        String fileName =  pFileName;

        //Make sure given dir and filename are resolved
        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("from EventSessionBE: save file"),1);
        if ( dir.equals("")) {
            fileName = pFileName;
        } else {
            fileName = new String(PureUtils.rootDir + dir +"/"+fileName);
        }
        File f = new File(fileName);

        if (f.exists() && !f.canWrite()) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Cannot open file for writing:")+ fileName,2);
        }

        // The parent directory must already exist, because nothing here creates it; if it is
        // missing, false is returned before any write.
        File parentDir = f.getParentFile();

        if(parentDir != null && parentDir.exists())
        {
        } else {
           NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Non existing directory is given :")+fileName,2);
            return false;
        }

        // XML data must deserialize to an XMLNode, which is handed with the path to a new
        // XMLDataWriter. A ClassCastException or any other failure returns false.
        if (isXML) {
            try
            {
                XMLNode rootNode = (XMLNode)CommonUtil.deSerializeObject(fdata);
                new XMLDataWriter(fileName, rootNode);
                return true;
            }
            catch(Exception e)
            {
                NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error writing to:")+fileName+":"+e,2);
                return false;
            }
        }

        // Raw data replaces any existing content, because FileOutputStream opens the file without
        // append.
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(f);
            fout.write(fdata);
            return true;
        } catch (IOException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error writing to:")+fileName+":"+e,2);
            return false;
        } finally {
            try{ if (fout != null) fout.close(); }
            catch (IOException exp) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+exp);
            }
        }
    }

    /**
     * Resolves the path the same way as saveFile but skips the parent-directory check, so a
     * missing parent shows up as an IOException and a false result.
     */
    public boolean appendFile(String pFileName,byte[] fdata) {
        String fileName =  pFileName;

        //make sure given dir and filename are resolved
        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("from EventSessionBE: append file"),1);
        if ( dir.equals("")) fileName = pFileName;
        else fileName = new String(PureUtils.rootDir + dir +"/"+fileName);

        File f = new File(fileName);
        if (f.exists() && !f.canWrite())
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Cannot open file for writing:")+ fileName,2);
        RandomAccessFile fout = null;
        try {
            // Mode "rw" creates a missing file, and seeking to the current length makes the write
            // an append. For example, a 100-byte file gets fdata written from offset 100.
            fout = new RandomAccessFile(f,"rw");
	    fout.seek(fout.length());

            fout.write(fdata);
            return true;
        } catch (IOException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error writing to:")+fileName+":"+e,2);
            return false;
        } finally {
            try{ if (fout != null) fout.close(); }
            catch (IOException exp) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+exp);
            }
        }
    }

    public static String  netbToString(byte[] netbbios) {
        int parts[] = new int[netbbios.length];
        for (int i = 0; i < netbbios.length; i++) parts[i] = byteToInt(netbbios[i]);
        return new String(""+parts[0]+"."+parts[1]+"."+parts[2]+"."+parts[3]);
    }

    /**
     * Maps a signed byte to 0..255 by adding 256 to negative values: -1 becomes 255, -128 becomes
     * 128, and 127 stays 127.
     */
    public static int byteToInt(byte bval) {
        int result=bval;
        if (result < 0) result = 256 + result;
        return result;
    }

    /**
     * Sends a text message under code 13. Unlike sendOneString, it rethrows a send failure, which
     * in receiveTheData reaches the catch that stops the command.
     */
    synchronized void stdout(String buf,String clientID) throws IOException{
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(13);
            dout.writeUTF(buf);
            dout.flush();
            byte sendData[] = outStr.toByteArray();
            mainSession.send(EVENTID, clientID, sendData);
        } catch(IOException e) {
            throw e;
        } finally {
            try {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);

            }
        }
    }

    /**
     * Sends through sendOneString, so a failed send is only logged.
     */
    public void error(String message,String clientID) {
        sendOneString(ERROR,message,clientID);
    }

    /**
     * Returns true without asking the main session when the security flag is off. Any exception,
     * such as one raised when emgr is null, counts as a denial.
     */
    boolean checkAuthorization(String clientID ,String moduleName) {
        boolean returnVal=true;
        try
        {
            if(EAServerBE.emgr.getSecurityFlag())
            {
                returnVal = mainSession.checkAuthorization(clientID ,moduleName);
            }
        }
        catch(Exception e)
        {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in Checking Authorization "+moduleName)+e);
            returnVal = false;
        }
        return returnVal;
    }
    /**
     * Applies the same rule as the two-argument form and passes environmentProps on to the main
     * session's check.
     */
    boolean checkAuthorization(String clientID ,String moduleName, Properties environmentProps) {
        boolean returnVal=true;
        try
        {
            if(EAServerBE.emgr.getSecurityFlag())
            {
                returnVal = mainSession.checkAuthorization(clientID ,moduleName, environmentProps);
            }
        }
        catch(Exception e)
        {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in Checking Authorization "+moduleName)+e);
            returnVal = false;
        }
        return returnVal;
    }

    /**
     * The frame is mapEntry, then the UTF text. writeUTF throws when the encoded text exceeds
     * 65535 bytes, and that failure, like any send failure, is logged and swallowed.
     */
    public void sendOneString(int mapEntry,String buf,String clientID) {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(outStr);
        try
        {
            dout.writeInt(mapEntry);
            dout.writeUTF(buf);
            dout.flush();
            byte sendData[] = outStr.toByteArray();
            mainSession.send(EVENTID, clientID, sendData);
        } catch(Exception e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error communicating to ")+EVENTID+e,2);
        } finally {
            try {
                outStr.reset();
                outStr.close();
                dout.close();
            }
            catch (IOException e) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
            }
        }
    }
    public void close(){}
}
