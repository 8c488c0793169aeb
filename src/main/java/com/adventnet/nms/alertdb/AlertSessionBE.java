/*
 * Serves one alert client session on the server side. It decodes binary requests that arrive
 * through the main socket session, checks the user's permissions, and works on alerts, filters,
 * annotations, history and saved files through the shared ALServerBE.fmgr manager. receive reads
 * the leading int message type and receiveTheData dispatches on it. Each reply is built in a fresh
 * DataOutputStream over a byte array and sent under ALERTID, either directly or through
 * scheduleSend. Per-session state is the last uniqueID, the isAuthorised flag, the save directory
 * and one AlertCommand worker reference. Bulk clear, delete and pick-up requests lock each alert,
 * check permission against its properties, act, then unlock it, collecting failures into one error
 * reply.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.EncodedObj;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.TimeoutException;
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
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//AlertSessionBE.java

class AlertSessionBE implements SocketSessionConnectionBE, AlertConstants
{
    /**
     * Copied into every AlertCommand worker this session creates, so set it before a command
     * request arrives.
     */
    boolean DEBUG=false;
    /**
     * Static, so every session shares one value. The save handlers for types 5 and 7 assign it.
     */
    public static String password="public";
    boolean authorized=false;
    /**
     * Set to true once the user passes the Get Alert Filters check, and written as a boolean in
     * every later filter reply. Nothing in this class sets it back to false.
     */
    private boolean isAuthorised = false;
    /**
     * Static and shared by all sessions. While it is null, print requests get a "not configured"
     * error. It is also the command string given to every worker started for types 11 and 22.
     */
    static String printCommand=null;  
    AlertFilter filter=null;
    /**
     * A per-session AlertServer whose FM is the shared manager. It resolves Alert Details and
     * Update Notes requests from their properties.
     */
    AlertServer aserver=null;
    /**
     * The one command thread this session tracks. Types 11 and 22 refuse to start a new one while
     * this one is alive, and types 4, 12 and unknown types stop it.
     */
    AlertCommand worker=null;
    /**
     * Directory, relative to PureUtils.rootDir, that saves and appends write into. When it is null
     * the save requests are refused; when it is empty, saveFile uses the file name as given.
     */
    public String dir=null;
    
    /**
     * Overwritten by every receive call and used as the destination of most replies, so a reply
     * goes to whichever client id sent the latest message.
     */
    String uniqueID=null;


    //The CLient ID of This Session
    static String ALERTID = "ALERT_CLIENT";
    /**
     * Message type that error() writes in front of its text.
     */
    static int ERROR     = 89;


    /**
     * Transport for every reply. It also supplies the session's user name and the permission
     * checks.
     */
    private MainSocketSessionBE mainSession;

    /**
     * Registering under ALERTID first routes that client's messages to this object. Setting
     * aserver.FM to the shared manager makes detail and notes lookups see the same alerts and
     * filters as the rest of the server.
     */
    public AlertSessionBE (MainSocketSessionBE mainSession)
    {
	this.mainSession=mainSession;
	mainSession.registerForResponses(this, ALERTID);
	aserver = new AlertServer();
	aserver.FM=ALServerBE.fmgr;
    }

    

/**
 * The first int of the payload is the message type, and the rest of the stream goes to
 * receiveTheData unread. receiveTheData catches its own IOExceptions, so the catch here mostly
 * fires when the payload is shorter than four bytes and readInt throws EOFException. The stream is
 * closed in every case.
 */
public void receive(String uniqueID,byte []data)
	{
		//send data to something which can parse it  and do 
		//whatever is proper
		this.uniqueID =uniqueID;
		DataInputStream dataIn = null;

		try
		{
			dataIn=new DataInputStream( new ByteArrayInputStream(data) );
			int type = dataIn.readInt();
			receiveTheData(uniqueID, type, dataIn);
		}

		catch(IOException excp)
		{
			NmsLogMgr.ALERTUSER.log(
					NmsUtil.GetString("Error in Fe session in AlertSessionBE. Aborting  Session.")+excp,2);                               
		}
		finally
		{
			try
			{
				if(dataIn!=null)
					dataIn.close();
			}
			catch(IOException ioe)
			{
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+ioe); 
			}


		}

	}

	/**
	 * Sends raw bytes with a caller-chosen client id and uid. The replies built in this class
	 * instead always use ALERTID and either uniqueID or the requesting id.
	 */
	public void mainSessionSend(String clientId,String uid,byte[] bytes)
	{
		mainSession.send(clientId,uid,bytes);
	}

	

    /**
     * One branch per message type. Each branch must read its fields from dataIn in exactly the
     * order the client wrote them. Any IOException, including those rethrown while building
     * replies, ends in the outer catch, which logs it and stops the worker. A negative permission
     * check answers with either a failure frame or an error string, depending on the branch.
     */
    public void receiveTheData(String clientId,int type,DataInputStream dataIn)
    {
	try {
	    // Consumes and discards the single string that this message type carries.
	    if ( type == 15) {
		dataIn.readUTF();
	    }
	    else if ( type == 24) {
		// The failure frame uses type 28, the same type as the filter list reply, so the refusal
		// arrives where the filter list was expected.
		if (! checkAuthorization(clientId, "Get Alert Filters")) {
		    sendAuthFailure(28,
				    NmsUtil.GetString("Access Denied: User is not Authorized to Get Alert Filters"));
		    return;
		}
			    
		// Set before sendFilters so that the filter reply's boolean already reports true.
		isAuthorised=true;
		sendFilters();
			 
		ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteArrOS);
		byte[] b = null;
		try {
		    // A separate message holding only the int 17 follows the filter list. The type 26
		    // reply is this same lone 17, and the type 29 reply ends with it.
		    dataOut.writeInt(17);
		    dataOut.flush();
		    b = byteArrOS.toByteArray();
		    mainSession.send(ALERTID, this.uniqueID, b);
		}
		catch(IOException ioe){
		    throw ioe;
		}
		finally
		    {
			try
			    {
				byteArrOS.reset();
				byteArrOS.close();
				dataOut.close();
			    }
			catch(IOException ioe)
			    {
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
			    }
		    }
	    }		


	    else if ( type == 26) {
		if (! checkAuthorization(clientId, "Set Alert Filters")) 
		    {
			error(NmsUtil.GetString("Access Denied: User is not Authorized to Set Alert Filters"),clientId);
			return ;
		    }	
		// Length-prefixed payload. If the stream holds fewer bytes than the length says, readFully
		// throws EOFException, which the outer catch handles.
		int data_len=dataIn.readInt();
		byte[] data= new byte[data_len];
		dataIn.readFully(data,0,data_len);
		
		FilterList filterList=new FilterList();
		filterList.decodeObj(data);
		
		// Every decoded filter is initialised before the list replaces the manager's live filters.
		Enumeration enum1= filterList.filters.elements();
		while(enum1.hasMoreElements()){
		    AlertFilter f=(AlertFilter)enum1.nextElement();
		    f.init();
		}
		// Replaces the manager's filter vector as a whole, then writes it to conf/alert.filters
		// and pushes it to the database. Database failures are only logged, so the client still
		// gets the lone 17 reply.
		ALServerBE.fmgr.filters=filterList.filters;
		filterList.saveFilters(PureUtils.rootDir+"conf/alert.filters","root");
				
		try {
		    ALServerBE.fmgr.populateAlertFilterDB(ALServerBE.fmgr.filters);
		} catch (NmsStorageException ec) {
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException caught in AlertSessionBE. ")+ec, ec);
		} catch (Exception ec) {
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in AlertSessionBE while adding Alert Filter. ")+ec, ec);
		}
		ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteArrOS);
		byte[] b = null;
		try {
		    dataOut.writeInt(17);
		    dataOut.flush();
		    b = byteArrOS.toByteArray();
		    mainSession.send(ALERTID, this.uniqueID, b);
		}
		catch(IOException ioe){
		    throw ioe;
		}
		finally
		    {
			try
			    {
				byteArrOS.reset();
				byteArrOS.close();
				dataOut.close();
			    }
			catch(IOException ioe)
			    {
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
			    }
		    }
	    }
	    
	    else if(type == 29)
		{
		    // Frame layout: the operation name, then a length-prefixed serialized Properties that
		    // identifies the alert and, for notes, carries the who and message fields.
		    String operation = dataIn.readUTF();

		    int data_len=dataIn.readInt();
		    byte[] data= new byte[data_len];
		    dataIn.readFully(data,0,data_len);

		    Properties properties=CommonUtil.deSerializeProperties(data);
		    
		    EncodedObj eobj = null;
		    
		    if(operation.equals("Alert Details")) 
		    {
			// Details are fetched before the permission check because the check is made against
			// the alert's own properties. A null result is answered before any check.
			AlertDetails details=aserver.actionForDetails(properties);
			
			if(details == null)
                	{
			    sendAuthFailure(30, NmsUtil.GetString("Alert Details Unavailable in Server"));
			    return;
			}

			if(!checkAuthorization(clientId, "Get Alert Details", details.alert.getProperties()))
					{
			    sendAuthFailure(30, NmsUtil.GetString("Access Denied: User is not Authorized to Get Alert Details"));
			    return;
			}
			eobj = new EncodedObj(details);
		    }

		    else if(operation.equals("Update Notes"))
                {
			// A null result is reported with the combined "unavailable or locking" failure text,
			// and no notes are written.
			AlertDetails details=aserver.actionForNotes(properties);
			if(details == null)
			{
			    sendAuthFailure(30, NmsUtil.GetString("Alert Details Unavailable in Server/Access Denied for Locking"));
			    return;
			}

			if(!checkAuthorization(clientId, "Set Alert Annotation", details.alert.getProperties()))
					
			{
			    sendAuthFailure(30,NmsUtil.GetString("Access Denied: User is not Authorized to Set Alert Annotation"));
			    return;
			}

			String source		=properties.getProperty("entity");
			String ownerName	=properties.getProperty("ownerName");
			String updateby		=properties.getProperty("who");
			String notes		=properties.getProperty("message");

					try
			{
			   			    	 
			    // The alert is locked with arguments 3 and 5 before the notes are updated. The
			    // object returned by lock replaces details.alert, so the reply encodes that
			    // object. Each exception type sends its own type 30 failure frame and skips the
			    // success reply.
			    details.alert = ALServerBE.fmgr.lock(details.alert, 3, 5);
							ALServerBE.fmgr.updateNotes(details.alert, updateby, notes, true, true);
								} catch (UserTransactionException ute)
			{ 
			    sendAuthFailure(30, NmsUtil.GetString("UserTransactionException. Try after some time"));
			    return;
			} catch (TimeoutException te)
			{ 
			    sendAuthFailure(30, NmsUtil.GetString("Alert is Locked. Try after some time"));
			    return;
			} catch (NmsStorageException ns)
			{ 
			    sendAuthFailure(30, NmsUtil.GetString("NmsStorageException.  Problem in Annotating."));
			    return;
			} catch (AccessDeniedException ade)
			{
			    sendAuthFailure(30, NmsUtil.GetString("Alert is Locked. Try after some time"));
			    return;
			}
			
			eobj = new EncodedObj(details);
                }
			
			
			// Reply layout when eobj is set: 30, 44, eobj.type, byte length, bytes. The lone 17 is
			// then always appended. An unrecognised operation leaves eobj null, so that client
			// gets only 17. This reply goes through scheduleSend rather than send.
			ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteArrOS);

			byte[] b = null;
			try 
			{

			    if ( eobj != null )
			    {
				dataOut.writeInt(30);
				dataOut.writeInt(44);
				dataOut.writeUTF(eobj.type);
				int size=eobj.bytes.length;
				dataOut.writeInt(size);
				dataOut.write(eobj.bytes,0,size);
			    }
			    dataOut.writeInt(17);
			    dataOut.flush();
			    b = byteArrOS.toByteArray();
			    mainSession.scheduleSend(ALERTID, this.uniqueID, b);
			}
			catch(IOException ioe){
			    throw ioe;
			}
			finally
			    {
				try
				    {
					byteArrOS.reset();
					byteArrOS.close();
					dataOut.close();
				    }
				catch(IOException ioe)
				    {
					CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
				    }
			    }
		}
	    
	    else if ( type == 21) ;
			
	    else if ( type == 11) 
	    {
		String commandString =dataIn.readUTF();
		// A worker that is absent or finished lets a new one start. A live worker makes the
		// request fail with an error reply naming the refused command.
		if(worker != null && worker.isAlive())
		{
		    error(NmsUtil.GetString("Previous command has not completed execution. Cannot execute another:")
			  +commandString, clientId);
		    return;
		}
		worker = new AlertCommand(printCommand,this,60);
		worker.DEBUG=DEBUG;
		worker.start();
			    
	    }
	    else if (type == 12) 
	    {
		// Stops the worker thread and any command it is running, then drops the reference so the
		// next type 11 or 22 request creates a fresh worker.
		if ( worker != null)
		{
		    worker.stop();
		    if(worker.runc!=null)
			worker.runc.stopCommand();
		    worker=null;
		}
	    }
	    else if (type == 4)
	    {
		// Stops the worker but keeps the reference. Later requests then decide by isAlive whether
		// a new worker may start.
		if ( worker != null)
		    worker.stop();
		return;
	    }
	    else if (type == 22) 
	    {
		// Order: permission check, read the payload, require a configured printCommand, write the
		// payload to printfile.tmp through saveFile, then start a worker tagged with the
		// requesting client id.
		if(! checkAuthorization(clientId, "Print Alert View"))
		{
		    error(NmsUtil.GetString("Access Denied: User is not Authorized to Print Alert View"),clientId);
		    return;
		}

					int data_len=dataIn.readInt();
		byte[] data= new byte[data_len];
		dataIn.readFully(data,0,data_len); 
		if ( data == null )
		{
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error reading data from client"),null);
		}
		// A fixed name, so each print request overwrites the previous temporary file. saveFile
		// puts it under dir when dir is set, and writes the bytes raw because html is false.
		String filename="printfile.tmp";
		if ( printCommand == null)
		{
		    error(NmsUtil.GetString("Server printing not configured."),clientId);
		    return;
		}
		boolean status=saveFile(filename, data, false);
		if ( status )
		{
		    // This condition equals worker != null && worker.isAlive(), so only a running worker
		    // blocks the print.
		    if ( !(worker == null || !worker.isAlive()) )
		    {
			error(MessageFormat.format(NmsUtil.GetString("Cannot execute another: {0}"),new String[] {printCommand}),clientId);
			return;
		    }
		    worker = new AlertCommand(printCommand,this,60);
		    worker.DEBUG=DEBUG;
		    worker.setUID(new String(clientId));
		    worker.start();
		}
		else
		    error(NmsUtil.GetString("Error Printing Alerts."),clientId);
		
	    }
	    else if ( type == 5 )
	    {
		// Frame layout: file name, a password string that is read and dropped, a boolean passed to
		// saveFile as its html flag (true means the data is a serialized XMLNode), then
		// length-prefixed data.
		if (!checkAuthorization(clientId, "Save Alerts To File")) 
		{
		    error(NmsUtil.GetString("Access Denied: User is not Authorized for Saving"),clientId);
		    return;
		}
		String filename 	= dataIn.readUTF(); // Name of the file
		dataIn.readUTF(); // Password
		boolean append 	= dataIn.readBoolean(); // Flag denotes whether the data is written as XML
		int data_len=dataIn.readInt();
		byte[] data= new byte[data_len];
		dataIn.readFully(data,0,data_len); 
		if ( data == null )
		{
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error reading data from client"),null);
		}
					password="root";
		// With no save directory, the client gets a plain stdout message rather than an error
		// reply.
		if(dir!=null)
		{	
		    // Both paths are canonicalised, so ".." parts and links are resolved before comparing.
		    // With dir "reports", the name "a.txt" gives .../reports/a.txt, which starts with
		    // .../reports/ and passes. "../conf/x" gives .../conf/x and fails. An empty name
		    // canonicalises to .../reports itself, which lacks the trailing separator, so it fails
		    // too.
		    String parent_dir_str = new File(PureUtils.rootDir+dir).getCanonicalPath();
		    String desired_dir_str = new File(PureUtils.rootDir+dir+"/"+filename).getCanonicalPath();
		    if(!desired_dir_str.startsWith(parent_dir_str+File.separator))
		    {
			error(MessageFormat.format(NmsUtil.GetString("Cannot save alert. Filename not valid: {0}"),new String[] {filename}),clientId);
			return;
		    }
		    // Passes the unprefixed name, because saveFile adds rootDir and dir itself.
		    boolean status=saveFile(filename, data, append);
		    if ( status )
						stdout("File saved: "+dir+"/"+filename);
		    else
			error(MessageFormat.format(NmsUtil.GetString("File save Failed: {0}"),new String[] {dir+"/"+filename}),clientId);
		}
		else
		    stdout("Cannot save alert.File saving disabled on server.");
		    
	    }
	    else if ( type == 7 )
	    {
		// Frame layout: file name, a password string that is read and dropped, then
		// length-prefixed data, with no flag because the bytes are always appended raw.
		if (!checkAuthorization(clientId, "Save Alerts To File")) 
		{
		    error(NmsUtil.GetString("Access Denied: User is not Authorized for Saving"),clientId);
		    return;
		}
		String filename 	= dataIn.readUTF(); // Name of the file
		dataIn.readUTF(); // Password
		int data_len=dataIn.readInt();
		byte[] data= new byte[data_len];
		dataIn.readFully(data,0,data_len); 
		if ( data == null )
		{
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error reading data from client"),null);
		}
					password="root";
		// only the last path element of the given name is used
		String name = new File(PureUtils.rootDir+filename).getName();
		if(dir!=null)
		{	
		    String parent_dir_str = new File(PureUtils.rootDir+dir).getCanonicalPath();
		    // The name has no directory part left, so this check mainly rejects names such as
		    // "..", which canonicalise to the parent of dir. For example, "../x" has already been
		    // reduced to "x" and passes.
		    String desired_dir_str = new File(PureUtils.rootDir+dir+"/"+name).getCanonicalPath();
		    if(!desired_dir_str.startsWith(parent_dir_str+File.separator))
		    {
			error(MessageFormat.format(NmsUtil.GetString("Cannot save alert. Filename not valid : {0}"),new String[] {name}),clientId);
			return;
		    }
		    // appendFile receives the bare name and builds the full path itself.
		    boolean status=appendFile(name, data);
		    if ( status )
						stdout("File data appended:"+dir+"/"+name);
		    else
			error(MessageFormat.format(NmsUtil.GetString("File data append Failed: {0}"),new String[] {dir+"/"+name}),clientId);
		}
		else
		    stdout("Cannot save alert.File saving disabled on server.");
	    }
	    else if ( type == 31 )
	    {
		// Frame layout: operation name, key count, that many alert keys, then, only for "pick up",
		// a single-selection boolean and a reason string.
		String source;
		boolean singleAlert=false;
		String oper = dataIn.readUTF();   // Operation to be performed (Clear, Delete, pickup)
		Vector sources = new Vector ();   // Sources on which we are to perform the operation    
		int keys = dataIn.readInt();      // No of keys	
		for (int i=0; i <keys ; i++)     
		{
		    source = dataIn.readUTF();    // Get the SourceName
			sources.addElement(source);
		}
		String pickupreason ="";
		if(oper.equalsIgnoreCase("pick up"))
		{
		    singleAlert = dataIn.readBoolean();
		    pickupreason = dataIn.readUTF();
		}
		// The pick-up reason travels in the parameter named pickupby. The acting user's name is
		// looked up inside resolveAndPerformAction.
		resolveAndPerformAction(oper, sources, pickupreason, clientId,singleAlert);
	    }
	    else if ( type == 33 )
	    {
			
		//return the annotation objects
		String source	=dataIn.readUTF();
		String ent_key 	=dataIn.readUTF();
					Alert alarm = null;
					boolean success =false;
					// The alert is read without locking, only so that permission can be checked
					// against its properties. When the alert is missing, the check is skipped and
					// the annotation query still runs.
					alarm = getAlert(ent_key,false);
		if(alarm != null)
						success=true;
		if(success && !checkAuthorization(clientId, "Get Alert Annotation", alarm.getProperties()))
		{
		    sendAuthFailure(33, 
				    NmsUtil.GetString("Access Denied: User is not Authorized to Get Alert Annotation"));
		    return;
		}
					
		// A storage or transaction failure sends an error reply instead of any type 33 frame.
		Vector outVec=null;
								try
					{
		
									outVec  = ALServerBE.fmgr.comapi.getAnnotation(ent_key);
					}
								catch(NmsStorageException ns)
								{
									error(MessageFormat.format(NmsUtil.GetString("Storage exception while fetching Annotation for {0}"),new String[]{ent_key}),clientId);
									return;
								} 
								catch(UserTransactionException ute)
								{
										error( MessageFormat.format(NmsUtil.GetString("Transaction exception while fetching Annotation for {0}"),new String[]{ent_key}),clientId);
										return;
					}
						
								ByteArrayOutputStream byteArrOS_Cell = new ByteArrayOutputStream(100); 
					DataOutputStream dataOut_Cell = new DataOutputStream(byteArrOS_Cell);
					
					byte[] b1=null;             
					try
					{
						// Reply layout: type, 44, then the item count and each length-prefixed
						// encoded annotation. When the vector is null it is 0 if the alert was
						// found and -100 if not. For example, two annotations of 10 and 12 bytes
						// give 33, 44, 2, 10, <10 bytes>, 12, <12 bytes>.
						dataOut_Cell.writeInt(type); 
						dataOut_Cell.writeInt(44);
		if(outVec != null)
						{
							dataOut_Cell.writeInt((outVec.size()));
							for(int i=0; i< (outVec.size()); i++)
							{
								byte[] data2 = ((AlertAnnotation)(outVec.elementAt(i))).encodeObj();
								dataOut_Cell.writeInt(data2.length);
								dataOut_Cell.write(data2, 0 , data2.length);
								dataOut_Cell.flush();	
						        }
		}
						else if ( success )
							dataOut_Cell.writeInt(0);
						else
							dataOut_Cell.writeInt(-100);
						
						dataOut_Cell.flush();
						b1 = byteArrOS_Cell.toByteArray();
						mainSession.send(ALERTID,this.uniqueID,b1);
					} 
					catch(IOException ioe){
						throw ioe;
					}	
					finally
					{
						try
						{
			    					byteArrOS_Cell.reset();
									byteArrOS_Cell.close();
									dataOut_Cell.close();
						}
						catch(IOException ioe)
						{
									CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
						}
	}
    	    }
	    else if ( type == 34 )
	    {

			//return the history objects
		String source	=dataIn.readUTF();
		String ent_key 	=dataIn.readUTF();
					Alert alarm = null;
					boolean success =false;
					// Same flow as type 33: an unlocked read for the permission check, skipped
					// when the alert is missing.
					alarm = getAlert(ent_key,false);
		if(alarm != null)
			success = true;
		if(success && !checkAuthorization(clientId, "Get Alert History", alarm.getProperties()))
		{
		    sendAuthFailure(34,
				    NmsUtil.GetString("Access Denied: User is not Authorized to Get Alert History"));
		    return ;
		}
					
		Vector outVec=null;
								try
					{
		
									outVec  = ALServerBE.fmgr.comapi.getHistory(ent_key);
		}
								catch(NmsStorageException ns)
								{
									error(MessageFormat.format(NmsUtil.GetString("Storage exception while fetching History for {0}"),new String[]{ent_key}),clientId);
									return;
								} 
								catch(UserTransactionException ute)
						{
										error( MessageFormat.format(NmsUtil.GetString("Transaction exception while fetching History for {0}"),new String[]{ent_key}),clientId);
									return;
						}
						
								ByteArrayOutputStream byteArrOS_Cell = new ByteArrayOutputStream(100); 
					DataOutputStream dataOut_Cell = new DataOutputStream(byteArrOS_Cell);
					
					byte[] b1=null;             
					try
					{
						// Same layout as the annotation reply, with encoded AlertHistory items and
						// type 34.
						dataOut_Cell.writeInt(type); 
						dataOut_Cell.writeInt(44);
		if(outVec != null)
						{
							dataOut_Cell.writeInt((outVec.size()));
							for(int i=0; i< (outVec.size()); i++)
							{
								byte[] data2 = ((AlertHistory)(outVec.elementAt(i))).encodeObj();
								dataOut_Cell.writeInt(data2.length);
								dataOut_Cell.write(data2, 0 , data2.length);
								dataOut_Cell.flush();	
						        }
					        }
						else if(success)
						    dataOut_Cell.writeInt(0);
						else
							dataOut_Cell.writeInt(-100);
						dataOut_Cell.flush();
						b1 = byteArrOS_Cell.toByteArray();
						mainSession.send(ALERTID,this.uniqueID,b1);
					} 
					catch(IOException ioe){
						throw ioe;
					}	
					finally
					{
						try
						{
							byteArrOS_Cell.reset();
									byteArrOS_Cell.close();
									dataOut_Cell.close();
						}
			catch(IOException ioe)
						{
									CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO streams:")+ioe);
						}
					}
	    }
	    else if ( type == 35 )
	    {
		try
		{
		    // Checks only the general Clear Alerts permission, not the per-alert properties check
		    // used by the type 31 clear path.
		    if (!checkAuthorization(clientId, "Clear Alerts"))
		    {
			error(NmsUtil.GetString("Access Denied: User is not Authorized to Clear Alert"),clientId);
			return;
		    }
		    // The session's user name is recorded as the one who cleared each alert.
		    String clearedby = mainSession.getUserNameForSession(clientId);
		    int keys = dataIn.readInt();
		    for (int i=0; i <keys ; i++)
		    {
			// entry is "source" or "source<TAB>ownerName"
			String source = dataIn.readUTF();
			// For example, "router1\tadmin" gives source "router1" and ownerName "admin", while
			// "router1" gives source only.
			int sepindex = source.indexOf("\t");
			Properties properties = new Properties();
			if(sepindex == -1)
			    properties.put("source", source);
			else
			{
			    properties.put("source", source.substring(0, sepindex));
			    properties.put("ownerName", source.substring(sepindex+1));
			}
			// An exception here ends the loop. The remaining keys stay unread and unprocessed, and
			// one error reply is sent.
			ALServerBE.fmgr.clearAlert(properties, clearedby);
		    }
		}
		catch(UserTransactionException ute)
		{
		    error(NmsUtil.GetString("Storage Exception in clearing Alert"),clientId);
		}
		catch(NmsStorageException ns)
		{
		    error(NmsUtil.GetString("Storage Exception in clearing Alerts"),clientId);
		}
	    }
	    else if ( type == 36 )
	    {
		try
		{
		    // Checks only the general Delete Alerts permission, with no per-alert properties.
		    if (!checkAuthorization(clientId, "Delete Alerts"))
		    {
			error(NmsUtil.GetString("Access Denied: User is not Authorized to Delete Alert"),clientId);
			return;
		    }
		    String deletedby = mainSession.getUserNameForSession(clientId);
		    int keys = dataIn.readInt();
		    for (int i=0; i <keys ; i++)
		    {
			// entry is "source" or "source<TAB>ownerName"
			String source = dataIn.readUTF();
			Properties properties = new Properties();
			int sepindex = source.indexOf("\t");
			if(sepindex == -1)
			    properties.put("source", source);
			else
			{
			    properties.put("source", source.substring(0, sepindex));
			    properties.put("ownerName", source.substring(sepindex+1));
			}
			// As with clear, a failing key stops the loop and the later keys are left unprocessed.
			ALServerBE.fmgr.deleteAlert(properties, deletedby);
		    }
		}
		catch(UserTransactionException ute)
		{
		    error(NmsUtil.GetString("Storage Exception in Delete Alert"),clientId);
		}
		catch(NmsStorageException ns)
		{
		    error(NmsUtil.GetString("Storage Exception in deleting Alert."),clientId);
		}
	    }
	    else {
		// An unrecognised type stops any running worker and is only logged; the client gets no
		// reply.
		if ( worker!=null)
		    worker.stop();
		NmsLogMgr.ALERTUSER.log(
					MessageFormat.format(NmsUtil.GetString("In AlertSessionBE - unknown type {0} received."),new String[] { type + "" }), 1);
	    }
	}

	catch (IOException ioe) {

	    // Catches IOExceptions from reading the request and those rethrown while building replies.
	    // The session's worker is stopped too.
	    NmsLogMgr.ALERTUSER.log(
				    NmsUtil.GetString("Error in Client Session. Aborting  Session.")+ioe,2);                               
	    if ( worker != null)
		worker.stop();
	}
    }

	/**
	 * Layout: type, 44, length, serialized Properties, sent through scheduleSend. Send or encoding
	 * errors are only logged.
	 */
	private void sendAnnotationString(int type , Properties retProps )
    {
    	
	ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
        DataOutputStream dataOut        = new DataOutputStream(byteArrOS);

	    byte[] b = null;
	    try {
		dataOut.writeInt(type);
						dataOut.writeInt(44);
						byte[] data2 =CommonUtil.serializeObject(retProps);
						dataOut.writeInt(data2.length);
						dataOut.write(data2, 0 , data2.length);
		dataOut.flush();
		b = byteArrOS.toByteArray();
		mainSession.scheduleSend(ALERTID, this.uniqueID, b);
	    } catch (IOException ioe) {
		CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in sending annotation string:")+ioe);
	    } finally {
		try {

		    byteArrOS.reset();
		    byteArrOS.close();
		    dataOut.close();
		} catch (IOException ioe) {
		    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + ioe);
		}
	    }
	
    }

    /**
     * Layout: type, 45, UTF message, sent to uniqueID through scheduleSend. Data replies put 44 in
     * the same position, so the second int separates a failure from a data frame of the same type.
     */
    private void sendAuthFailure(int type, String message)
	{  
		  ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
		  DataOutputStream dataOut        = new DataOutputStream(byteArrOS);

		  byte[] b = null;
		  try {
			  dataOut.writeInt(type);
			  dataOut.writeInt(45);
			  dataOut.writeUTF(message);
			  dataOut.flush();
		    b=byteArrOS.toByteArray(); 
			  mainSession.scheduleSend(ALERTID, this.uniqueID, b);
		  }
		  catch (IOException ioe) {
			  CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in sending Auth Failure:")+ioe);
		  }
		  finally
		  {
		     try
		     {

                byteArrOS.reset();
                byteArrOS.close();
                dataOut.close();
             }
		     catch(IOException ioe)
		     {
			   CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
		     }
		  }
	}

    /**
     * When lock_barreer is true, the alert is checked out with the manager's lock timeout, and the
     * caller must unlock it. Otherwise it is read without locking. Any exception is logged and
     * null is returned, so null means either missing or unreadable.
     */
    private Alert getAlert(String entityKey, boolean lock_barreer)
	{
		Alert 	alert=null;
        if ( lock_barreer == true)
            {
			try {
                alert =ALServerBE.fmgr.checkOut(entityKey, ALServerBE.fmgr.getAlertLockTimeout());
            } catch (Exception e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing Alert object is session"), e);
			}
            }
        else
            {
		try {
		    alert=(Alert) ALServerBE.fmgr.comapi.getObject(entityKey);
		}catch(NmsStorageException ns){
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while accessing Alert object is session"),ns);
		    ns.printStackTrace();
		} catch (Exception e) {
		    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing Alert object in session"), e);
				}
	        }
		return alert;
	}

    /**
     * For each key, checkOut locks the alert. Every branch that obtained an alert unlocks it
     * before the next key, so no lock outlives the call. Keys whose checkOut throws or returns
     * null add a message line and get no unlock. All lines go into one error reply, sent only if
     * at least one key failed.
     */
    private void performClearOperation(Vector vec, String clearby, String clientId)
	{
		String message="";
		Alert alert	  = null;

		for(int i=0;i<vec.size(); i++)
		{
	    	String entity = (String)vec.elementAt(i); 
					alert = null;
	    	try {
	    		alert =ALServerBE.fmgr.checkOut(entity, ALServerBE.fmgr.getAlertLockTimeout());
	    	} catch (Exception e) {
	    		message += (MessageFormat.format(NmsUtil.GetString("Cannot get Details for Alert {0}"), new String[] {entity})+"\n");
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while fetching Alert object in session"), e);
	    		continue;
			}
			if(alert == null)
			{
		    	message += (MessageFormat.format(NmsUtil.GetString("Alert Details Unavailable in Server for {0}"), new String[] {entity})+"\n");
			}
			else
			{	
				if(!checkAuthorization(clientId, "Clear Alerts", alert.getProperties()))
				{
		    		message += MessageFormat.format(NmsUtil.GetString("Access Denied: User is not Authorized to Clear Alert {0}"), new String[] {alert.getKey()})+"\n";
		    		ALServerBE.fmgr.unlock(alert);
				}
	    		else 
	    		{	
	    			try {
	    				// Clears the checked-out object, passing true and the acting user.
	    				ALServerBE.fmgr.clearAlert(alert, true, clearby);
						ALServerBE.fmgr.unlock(alert);
	    			}
					catch(UserTransactionException ute) {
	    				message += MessageFormat.format(NmsUtil.GetString("Cannot get Lock for Alert {0}"), new String[] {entity})+"\n";
				   		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while clearing Alert object in session"), ute);
						ALServerBE.fmgr.unlock(alert);
					}
					catch(NmsStorageException ns) {
	    				message += MessageFormat.format(NmsUtil.GetString("Problem while clearing Alert {0}"), new String[] {entity})+"\n";
				   		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while clearing Alert object in session"), ns);
						ALServerBE.fmgr.unlock(alert);
	    			}
					catch(Exception e) {
	    				message += MessageFormat.format(NmsUtil.GetString("Cannot get Lock for Alert {0}"), new String[] {entity})+"\n";
				   		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while clearing Alert object in session"), e);
						ALServerBE.fmgr.unlock(alert);
					}
				}
			}
		}

		if(!message.equals(""))
		{
	    	error(message, clientId);
		}
    }

    /**
     * Same lock, check, act, unlock pattern as performClearOperation. Any delete failure reports
     * the "Cannot get Lock" text.
     */
    private void performDeleteOperation(Vector vec, String deletedby, String clientId)
	{
		String message="";
		Alert alert = null;
		for(int i=0;i<vec.size(); i++)
		{
	    	String entity = (String)vec.elementAt(i); 
	    	alert= null;
	    	try {
		    	alert = ALServerBE.fmgr.checkOut(entity, ALServerBE.fmgr.getAlertLockTimeout());

			} catch (Exception e) {
	    		message += (MessageFormat.format(NmsUtil.GetString("Cannot get Details for Alert {0}"), new String[] {entity})+"\n");
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while fetching Alert object in session"), e);
	    		continue;
	    	}
	    	if(alert == null)
	    	{
	    		message += (MessageFormat.format(NmsUtil.GetString("Alert Details Unavailable in Server for {0}"), new String[] {entity})+"\n");
	    	}
	    	else
	    	{	
	    		if(!checkAuthorization(clientId, "Delete Alerts", alert.getProperties()))
				{
		    		message += MessageFormat.format(NmsUtil.GetString("Access Denied: User is not Authorized to Delete Alert {0}"), new String[] {alert.getKey()})+"\n";
		    		ALServerBE.fmgr.unlock(alert);
				}
	    		else {
			 		try {
						ALServerBE.fmgr.deleteAlert(alert, deletedby, true);
						ALServerBE.fmgr.unlock(alert);
					} catch (Exception e) {
						NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in deleting Alert from Session  ")+e,e);
	    				message += MessageFormat.format(NmsUtil.GetString("Cannot get Lock for Alert {0}"), new String[] {entity})+"\n";
						ALServerBE.fmgr.unlock(alert);
					}
	    		}
			}
		}
		if(!message.equals(""))
		{
	    	error(message, clientId);
		}
    }

    /**
     * With several selections, it works like performClearOperation, and the Properties returned
     * for each pick-up are discarded. With a single selection, only the first key is used, and the
     * answer is a type 31 frame with the annotation Properties or a failure frame.
     */
    private void performPickupOperation(java.util.Vector vec, String pickupby, String clientId,boolean singleSelection,String pickupreason)
	{
		String message="";
	
		if(!singleSelection)
		{
	    	for(int i=0;i<vec.size(); i++)
	    	{
				String entity = (String)vec.elementAt(i); 
	    		Alert alert = null;
	    		try {
					alert = ALServerBE.fmgr.checkOut(entity, ALServerBE.fmgr.getAlertLockTimeout());
				}
				catch (Exception e) {
		    		message += (MessageFormat.format(NmsUtil.GetString("Cannot get Details for Alert {0}"), new String[] {entity})+"\n");
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while fetching Alert object in session"), e);
		    		continue;
				}
				if(alert == null)
				{
		    		message += (MessageFormat.format(NmsUtil.GetString("Alert Details Unavailable in Server for {0}"), new String[] {entity})+"\n");
				}
	    		else
	    		{	
					if(!checkAuthorization(clientId, "Alert Pickup", alert.getProperties()))
					{
		    			message += MessageFormat.format(NmsUtil.GetString("Access Denied: User is not Authorized to Pickup/Unpick Alert {0}"), new String[] {alert.getKey()})+"\n";
						ALServerBE.fmgr.unlock(alert);
					}
		    		else 
		    		{
						try {
							ALServerBE.fmgr.getAnnotationAfterPickup(alert, pickupreason);
							ALServerBE.fmgr.unlock(alert);
						}catch (Exception e) {
							NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error pickup/unpick operation in AlertSession Key is ")+entity, e);
		    				message += MessageFormat.format(NmsUtil.GetString("Cannot get Lock for Alert {0}"), new String[] {entity})+"\n";
							ALServerBE.fmgr.unlock(alert);
						}
					}
				}
			}
			if(!message.equals(""))
			{
		    	error(message, clientId);
			}
		}
		
        else 
	    {
		// The vector cannot be empty here, because resolveAndPerformAction returns early on an
		// empty vector.
		String entity = (String)vec.elementAt(0);
		Alert alert = null;
		try {
			alert = ALServerBE.fmgr.checkOut(entity, ALServerBE.fmgr.getAlertLockTimeout());
		}catch (Exception e) {
		    sendAuthFailure(31, MessageFormat.format(NmsUtil.GetString("Cannot get Details for Alert {0}"), new String[] {entity}));
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while fetching Alert object in session"), e);
		}
		// Also reached after a failed checkOut, since alert is still null then.
		if(alert == null)
		    {
			sendAuthFailure(31, MessageFormat.format(NmsUtil.GetString("Alert Details unavailable in Server for {0}"), new String[] {entity}));
			return;
		    }
		if(!checkAuthorization(clientId, "Alert Pickup", alert.getProperties()))
					{
			sendAuthFailure(31, MessageFormat.format(NmsUtil.GetString("Access Denied: User is not Authorized to Pickup/Unpick Alert {0}"), new String[] {alert.getKey()}));
			ALServerBE.fmgr.unlock(alert);
			return;
					}
		Properties properties=null;
		try {
			// Unlocks whether or not the pick-up succeeds. A null result or an exception leads to
			// the failure frame below.
			properties = ALServerBE.fmgr.getAnnotationAfterPickup(alert, pickupreason);
			ALServerBE.fmgr.unlock(alert);

		}catch (Exception e) {
			NmsLogMgr.ALERTERR.fail(MessageFormat.format(NmsUtil.GetString("Error pickup/unpick operation in AlertSession Key is {0}"), new String[] {entity}), e);
			ALServerBE.fmgr.unlock(alert);
		}
		if(properties!=null)
			sendAnnotationString(31,properties);
		else
			sendAuthFailure(31, NmsUtil.GetString("Alert Details unavailable in Server/Access Denied for Locking Alert Object"));
	    }
    }
	
	/**
	 * Performs the given operation (delete, pick up or clear) on the
	 * alerts whose keys are in the given vector.
	 */

    private void resolveAndPerformAction(String oper, Vector vec, String pickupby, 
					 String clientId, boolean singleSelection)
	{
		// The session's user name is the acting user for all three operations. The pick-up reason
		// arrives separately in pickupby.
		String deletedby = mainSession.getUserNameForSession(clientId);

		// The labelled do-while(false) lets an empty key vector break out without a reply.
		// Operation names are matched ignoring case, and an unknown name does nothing.
		gotoPermissionError: do{

			if(vec.size() == 0) 
				break gotoPermissionError;

			if(oper.equalsIgnoreCase("delete"))  
	    		performDeleteOperation(vec,deletedby, clientId); 
			
			else if(oper.equalsIgnoreCase("pick up"))
	    		performPickupOperation(vec,deletedby, clientId, singleSelection,pickupby);
			
			else if(oper.equalsIgnoreCase("clear"))
	    		performClearOperation(vec,deletedby, clientId); 
	    
		}while(false);
    }
	
	/**
	 * Writes into the caller's stream and does nothing if it is null. A missing alert is written
	 * as -100 followed by the key; a found alert as its client encoding's length and bytes.
	 * Exceptions end the method without writing any marker.
	 */
	public void sendOneObjectProp(String lookfor_alert, DataOutputStream out_stream)
    {
		DataOutputStream out = null;
		if(out_stream != null)
			out = out_stream;
		else
			return;

		Alert this_obj=null;
		try
		{
			this_obj = (Alert)(ALServerBE.fmgr.comapi.getObject(lookfor_alert));
			if(this_obj == null)
			{
				out.writeInt(-100);
				out.writeUTF(lookfor_alert);
				return;
			}

			byte[] data = this_obj.clientEncodeObj();
			int data_len=data.length;
			out.writeInt(data_len);
			out.write(data,0,data_len);
		}
        catch(Exception e)
		{	
			return;
		}
    }
	
	/**
	 * Missing keys are skipped. For keys [a, b, c] where b is absent, the stream gets 2, then a's
	 * length and bytes, then c's.
	 */
	public void sendTheseManyObjectProps(String clientId, Vector vec_of_keys, DataOutputStream out_stream)
    {
		DataOutputStream out = null;
		if(out_stream != null)
			out = out_stream;
		else
			return;

		Vector vec_of_allNodes = new Vector();
		
        try
		{
			for(int i = 0; i < vec_of_keys.size(); i++)
			{
				Alert this_obj=(Alert)(ALServerBE.fmgr.comapi.getObject((String)vec_of_keys.elementAt(i)));
				if(this_obj != null)
					vec_of_allNodes.addElement(this_obj);
			}
	    
			int no_of_nodes_to_send = vec_of_allNodes.size();
	    
			// When no key resolves, -100 is written in place of a zero count.
			if(no_of_nodes_to_send <= 0)
				{
					out.writeInt(-100);
					return;
				}

			out.writeInt(no_of_nodes_to_send);
	    	    	
			for(Enumeration enum1 = vec_of_allNodes.elements(); enum1.hasMoreElements();)
			{
				byte[] data = ((Alert)(enum1.nextElement())).clientEncodeObj();	
				int data_len=data.length;
				
				out.writeInt(data_len);
				out.write(data,0,data_len);							
				out.flush();
			}
		}
        catch(Exception exp)
		{
			return;
		}

    }
    
    /**
     * Send filters
     *
     */
    synchronized void sendFilters() {
	// Layout: 28, 44, the isAuthorised boolean, the encoded filter list's length and bytes. When
	// the manager is null, the FilterList keeps its own filters field. Synchronized on this
	// session, like stdout.
	FilterList fList=new FilterList();
	if ( ALServerBE.fmgr != null )
	    fList.filters=ALServerBE.fmgr.filters;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream        = new DataOutputStream(byteArrayOutputStream);
		byte[] buffer = null;
		try {
			int fLength;
			dataOutputStream.writeInt(28);
			dataOutputStream.writeInt(44);
			dataOutputStream.writeBoolean(isAuthorised);
			byte[] data=fList.encodeObj();		
			fLength=data.length;
			dataOutputStream.writeInt(fLength);
			dataOutputStream.write(data, 0 , fLength);
			dataOutputStream.flush();
			buffer = byteArrayOutputStream.toByteArray();
			mainSession.send(ALERTID, this.uniqueID, buffer);
		} catch (IOException ioe) {
			NmsLogMgr.ALERTERR.fail(
                        NmsUtil.GetString("IO Error sending Filter List to applet.")+ioe,null);
		} finally {
			try {

                byteArrayOutputStream.reset();
                byteArrayOutputStream.close();
                dataOutputStream.close();
            } catch (IOException ioe) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + ioe);
            }
		}
	}
 
    /**
     * Returns false when the target directory is missing or the write fails. The html flag selects
     * raw bytes (false) or a serialized XMLNode written by XMLDataWriter (true).
     */
    public boolean saveFile(String fileName, byte[] byteBuffer, boolean html) {
       
       // With dir null or empty, the name is used as given and so resolves against the process
       // working directory.
       if(dir != null && !dir.equals(""))
       {
       	fileName = new String(PureUtils.rootDir+dir+"/"+fileName);
       }
       FileOutputStream fos = null;
       File f = new File(fileName);
       boolean returnStatus=true;
       // An existing file that cannot be written is only logged; the write is still attempted, and
       // its failure is caught below.
       if ( f.exists() &&
			( f.canWrite() != true ) ) 
			NmsLogMgr.ALERTERR.fail(("Cannot open file for writing:"+fileName),null);  
	  File d = f.getParentFile();
       // A name with no parent part (getParentFile returns null) or a missing directory returns
       // false before any write.
       if  ( (d==null) || (d.exists() == false) )
       {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Non existing directory is given :")+fileName,null);
			return false;
	   }

		// The raw path replaces any existing file content. The XML path treats any exception,
		// including a failed deserialization, as failure.
		if(!html)
		{
       		try
			{
            	fos = new FileOutputStream(f);
            	fos.write(byteBuffer);
         	}
			catch(IOException ioe) 
			{
             	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error writing to:")+fileName+":"+ioe,null);
             	returnStatus = false;
          	}
			finally
			{
             	try
				{
	     			if(fos!=null)
						fos.close();
				}
				catch(IOException ioe)
				{
					CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+ioe);
				}
			}
		}
       else
		{
			try
			{
				XMLNode html_tag   = (XMLNode) CommonUtil.deSerializeObject(byteBuffer); 
				new XMLDataWriter(fileName, html_tag);
    		} catch ( Exception e ) {
       			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Error writing to:")+fileName+":"+e
    	                               		                    ,2);
	        	returnStatus =false;
    		}
		}
			
		return returnStatus;
	}
	
	/**
	 * Expects dir to be non-null, since it is dereferenced at once; the type 7 handler checks it
	 * before calling. Opening with "rw" creates a missing file, and seeking to its length makes
	 * the write an append.
	 */
	public boolean appendFile(String fileName, byte[] byteBuffer) {
       
       	boolean returnStatus = true;
       	RandomAccessFile fos = null;

       	if(!dir.equals(""))
			fileName = new String(PureUtils.rootDir+"/"+dir+"/"+fileName);
       	File f = new File(fileName);
       	if ( f.exists() &&
			( f.canWrite() != true ) ) 
			NmsLogMgr.ALERTERR.fail((NmsUtil.GetString("Cannot open file for writing:")+fileName),null);  
       
       	try
		{
			fos = new RandomAccessFile(f, "rw");
			fos.seek(fos.length());
			fos.write(byteBuffer);
         }
		 catch(IOException ioe) 
		 {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error writing to:")+fileName+":"+ioe,null);
			returnStatus = false;
       	}
		finally
		{
	       	try
			{
				if(fos != null)
					fos.close();
			}
			catch(IOException ioe)
			{
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in closing IO Streams:")+ioe);
			}
		}
	return returnStatus;
	}



    /**
     * Converts the given byte array to an IP Address
     *
     * @param netaddr Address to be converted
     * @returns IP Address String
     */
    public static String netbToString(byte[] netaddr) {
        int[] b    = new int[netaddr.length];

        for(int i = 0;i < netaddr.length; ++i)
           b[i]    = byteToInt(netaddr[i]);

        return new String(b[0] + "." + b[1] + "." + b[2] + "." + b[3]);
    }

    /**
     * Converts byte to an unsigned int.
     */
    public static int byteToInt(byte b) {
        // Maps signed bytes to 0 to 255. For example, (byte)200 is stored as -56, and 256 + (-56)
        // = 200; -1 gives 255.
        if (b < 0)
            return (256 + b);
        return (int) b;
    }
    
    /**
     * Type 13 carries a plain status line to uniqueID. Unlike error(), an IOException is rethrown
     * to the caller, which in receiveTheData reaches the outer catch.
     */
    synchronized void stdout(String s) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream        = new DataOutputStream(byteArrayOutputStream);
		byte[] buffer = null;
		try {
        	dataOutputStream.writeInt(13);
			dataOutputStream.writeUTF(s);
        	dataOutputStream.flush();
		    buffer               = byteArrayOutputStream.toByteArray();
			mainSession.send(ALERTID, this.uniqueID, buffer);
		} catch (IOException ioe) {
		    throw ioe;
		} finally {	
            try {
				byteArrayOutputStream.reset();
				byteArrayOutputStream.close();
				dataOutputStream.close();
		    } catch (IOException ioe) {
			    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
        	}
    	}
	}

    /**
     * When the manager's security flag is off, every key is allowed without asking the session.
     * Any exception, including from reading the flag, denies access.
     */
    boolean checkAuthorization(String clientId, String key)
	{
	try {
	    // authorization on server application
	    if (ALServerBE.fmgr.getSecurityFlag())
		return (mainSession.checkAuthorization( clientId, key) );
	} catch (Exception e) {
	    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in Checking Authorization "+ key)+e);
	    return false;
	}
	return true;
    }

    /**
     * Same rule as the two-argument form, but the session check also receives the alert's
     * properties, so permission can depend on that alert.
     */
    boolean checkAuthorization(String clientId, String key, Properties props)
	{
	    try {
			if (ALServerBE.fmgr.getSecurityFlag())
		    	return (mainSession.checkAuthorization( clientId, key, props));
		}
		catch (Exception e) 
		{
	    	CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in Checking Authorization for "+ key)+e);
	    	return false;
		}
		return true;
	}



	/**
	 * Sends to the given id, not to uniqueID, with type 89.
	 */
	public void error (String value, String id) {
		sendOneString (ERROR, value, id);
	}
	
	
	/**
	 * writeUTF throws when the encoded text exceeds 65535 bytes, for example a very long
	 * accumulated error list. The exception is caught and logged, and nothing is sent.
	 */
	public void sendOneString ( int type, String value, String id )  {
		ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
        DataOutputStream dataOut        = new DataOutputStream(byteArrOS);
	
		try {

		    dataOut.writeInt(type);
			dataOut.writeUTF(value);
			dataOut.flush();
			byte[] b = byteArrOS.toByteArray();
			mainSession.send(ALERTID, id, b);
		} catch ( Exception exp) {
        	NmsLogMgr.ALERTUSER.log(
    				NmsUtil.GetString("Error communicating to ")+ALERTID+exp,2);                               
		} finally {
			try {
                byteArrOS.reset();
                byteArrOS.close();
                dataOut.close();
            } catch (IOException ioe) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + ioe);
            }
		}
	}

    /**
     * Releases nothing here; in particular, it does not stop a running worker.
     */
    public void close()
    {
    }

}
