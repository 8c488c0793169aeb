/*
 * Serves list-client requests that arrive over a shared main socket session under the LIST_CLIENT
 * map id. receive() reads a leading int type and passes the rest of the stream to receiveTheData.
 * receiveTheData dispatches on that type to fetch or set object properties, run or stop an
 * external command through a ListCommand thread, poll status, invoke a class, or read and change
 * runtime-admin XML. Replies are framed as an int type followed by either a UTF string or a
 * length-prefixed byte block, and most go back through mainSession addressed by the uniqueID
 * field, which receive() overwrites on every request. The field r holds the one command thread
 * that the run, start-application and stop requests share.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.startnms.GenericConstants;
import com.adventnet.nms.startnms.GenericSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.IPV6Util;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class ListSessionBE  implements SocketSessionConnectionBE, GenericConstants, TopoConstants {

  /**
   * Copied onto every ListCommand this session starts, so toggling it affects only commands
   * started afterwards.
   */
  boolean DEBUG=false;
  String password=null;
  /**
   * Directory prefix used by saveFile and appendFile; an empty string leaves the file name
   * unchanged. It must be set before either method runs, because both call dir.equals on it.
   */
  public String dir=null;
  /**
   * Channel id used when registering with mainSession and when tagging replies sent through it;
   * runtime-admin replies go through the generic session under the file name instead.
   */
  static String MAPID="LIST_CLIENT";
  /**
   * Reply type the client reads as an error; it is followed by one UTF message, as error() and
   * setMapProperties write it.
   */
  static int ERROR=89;
  
  Vector clientSpecificFields=new Vector();
  Hashtable filterVsClientSpecificFields = new Hashtable();
  MainSocketSessionBE mainSession=null;
  /**
   * Client id of the most recent request, set by receive(); it addresses the replies and is also
   * the id passed to checkAuthorization in setMapProperties.
   */
  String uniqueID=null;
  /**
   * Thread of the last run or start-application request; types 11 and 22 refuse a new command
   * while it is alive, and types 4, 12 and unknown types stop it.
   */
  ListCommand r = null;

  public ListSessionBE(MainSocketSessionBE mainSession){
    this.mainSession=mainSession;
    this.mainSession.registerForResponses(this, MAPID);
  }

    
  /**
   * The sender id is stored before decoding so that replies built during dispatch go to that
   * client. For example, a payload starting with int 11 and then a UTF command runs that command.
   * An IOException here can only come from reading the type, because receiveTheData catches its
   * own.
   */
  public void receive(String uniqueID, byte[] data){
    DataInputStream in  = null;
    this.uniqueID=uniqueID;
    try{
      in  = new DataInputStream(new ByteArrayInputStream(data)); 
      int type=in.readInt();
      receiveTheData(uniqueID, type, in);
    } catch  (IOException ioe) {
      NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error in Fe session in ListSessionBE"+
			     NmsUtil.GetString(".Aborting  Session."))+ioe, 2);
      NmsLogMgr.TOPOUSER.log(ioe.toString(),2);
    }
  }

  /**
   * Handles one request from the list client; the request type selects the operation.
   * The input stream is closed when the request has been handled.
   */
    
  public void receiveTheData(String sessionID, int type, DataInputStream in){
    String message = NmsUtil.GetString("User does not have the permission to do the requested operation");
    try{
      byte[] buf;
	
      // Type 20 payload is an int length and a serialized Vector of object names; the type-20
      // reply is a serialized Vector with each named object's Properties, in the same order.
      if(type == 20){
	try {
	  int size=in.readInt();
	  buf = new byte[size];
	  in.readFully(buf);
	  Vector changedProperties = new Vector();
	  changedProperties = NmsUtil.deSerializeVector(buf);	
	  Vector vecObjProp = new Vector();
	  ManagedObject mObj = null;
	  for(Enumeration mObjEnum = changedProperties.elements(); mObjEnum.hasMoreElements();) {
	    String objName = (String) mObjEnum.nextElement();
	    // If getByName returns null, getProperties throws and the outer catch sends the error
	    // Vector, so the client never receives a partial list.
	    mObj = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(objName);
	    vecObjProp.addElement(mObj.getProperties());
	  }
	  ByteArrayOutputStream oby = null;
	  DataOutputStream obs = null;
	  try {
	    byte[] data1 = NmsUtil.serializeVector(vecObjProp);
	
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	    obs.writeInt(20);
	    int len = data1.length;
	    obs.writeInt(len);
	    obs.write(data1, 0, len);
	    obs.flush();
	    mainSession.scheduleSend(MAPID,uniqueID, oby.toByteArray());	
	  } catch (Exception e) {
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while sending properties")+" "+e,null);
	  } finally {
	    try {
	      if(oby != null) oby.close();
	      if(obs != null) obs.close();
	    } catch(Exception e) {
	      e.printStackTrace();		
	    }
	  } 
	} catch(Exception e) {		
	  NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error getting the object: GET_SYNC_PROPERTY ")+e,null);
        
	  // The error reply keeps type 20 and the same length-prefixed framing, so the client parses
	  // it like a normal answer; its single Properties holds Message=Object Not Found.
	  Properties errorProp = new Properties();
	  errorProp.put("Message","Object Not Found");
	  Vector errorVector = null;
	  errorVector = new Vector();
	  errorVector.addElement(errorProp);
	  ByteArrayOutputStream oby = null;
	  DataOutputStream obs = null;
	  try {
	    byte[] data2 = NmsUtil.serializeVector(errorVector);
	
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	    obs.writeInt(20);
	    int len = data2.length;
	    obs.writeInt(len);
	    obs.write(data2, 0, len);
	    obs.flush();
	    mainSession.scheduleSend(MAPID,uniqueID, oby.toByteArray());
	  }catch (Exception ee) {
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while sending properties ")+ee,null);
	  } finally {
	    try {
	      if(oby != null) oby.close();
	      if(obs != null) obs.close();
	    } catch(Exception ee) {
	      ee.printStackTrace();		
	    }
	  } 
	}
      } else if(type == 11){
	// Type 11 runs a command string whose last space-separated token is the target host; the
	// caller needs the Runtime Administration permission.
	if(!checkAuthorization(sessionID, "Runtime Administration",null)) {
	  error(message);
	  return;
	}
	String cmd=in.readUTF();
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Run command: ")+cmd, 2);
		
	if ((r!=null) && (r.isAlive())) {
	  error(NmsUtil.GetString("Previous command has not completed execution. Cannot execute another:")+cmd);
	  return;
	}
	
	String osName = System.getProperty("os.name");
		
	int interfaceIndex = cmd.trim().lastIndexOf(" ");
	String ipAddress = cmd.trim().substring(interfaceIndex+1);
	InetAddress addr = null;
	try 
	  {
	    addr = InetAddress.getByName(ipAddress.trim());
	  }
	catch (UnknownHostException uhe)
	  {
	    // An unresolvable host ends the request with only a standard-error message; no reply is
	    // sent to the client.
	    System.err.println (" The command can not be executed on the host passed from the client as the host is not a valid one ");
	    return;
	  }
	String resolvedIpAddress = addr.getHostAddress();
	// the part after "##" is used for IPv6 hosts, the part before it otherwise
	int posOfInterface = cmd.indexOf("##");
	if ( posOfInterface != -1 )
	  {
	    if ( ( resolvedIpAddress != null) &&  (resolvedIpAddress.indexOf(":") !=-1 ))
	      {
		cmd = cmd.substring(posOfInterface+2).trim();
	      }
	    else
	      {
		cmd = cmd.substring(0,posOfInterface).trim();
	      }
	  }
	// command is cmd without its trailing host token, so that the host can be appended again after
	// an interface option below.
	int commandIndex = cmd.trim().lastIndexOf(" ");
	String command = cmd.trim().substring(0,commandIndex);
		
	// This branch requires all three conditions: a link-local target, a server OS name starting
	// with Linux, and "PING" somewhere in the upper-cased command.
	if( (IPV6Util.getByName(ipAddress.trim()).isLinkLocalAddress()) && (osName.startsWith("Linux")) && (cmd.toUpperCase().indexOf("PING") != -1))
	  {
	    // link-local ping on Linux needs the interface, so try each one
	    Vector nwInterfaceNames = DiscoveryAPI.getInstance().getServerDetails().getNetworkInterfaceNames();
	    for(int i =0;i < nwInterfaceNames.size();i++)
	      {
		String interfaceName = nwInterfaceNames.elementAt(i)+"";
		// Example: command "ping6" with interfaces eth0 and eth1 yields "ping6 -I eth0 fe80::1"
		// and "ping6 -I eth1 fe80::1", each run by its own ListCommand; r ends up holding the last
		// one started.
		String newCommand =command+" -I "+interfaceName+" "+ipAddress+"";
		r=new ListCommand(newCommand, this, 60);
		r.setUID(new String(uniqueID));
		r.DEBUG=DEBUG;
		r.start();
	      }
	  }
	else
	  {
	    r=new ListCommand(cmd, this, 60);
	    r.setUID(new String(uniqueID));
	    r.DEBUG=DEBUG;
	    r.start();
	  }
      }else if(type == 22){
	// Type 22 starts an application through the two-argument ListCommand constructor; unlike type
	// 11, it does no host parsing, and the busy check happens after the log line.
	if(!checkAuthorization(sessionID, "Runtime Administration",null)) {
	  error(message);
	  return;
	}
	String app = in.readUTF();
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Start Application : ")+app, 2);
	if ((r==null) || (!r.isAlive())) {
	  r= new ListCommand(app, this);
	  r.setUID(new String(uniqueID));
	  r.DEBUG=DEBUG;
	  r.start();
	} else {
	  String temp = new String (NmsUtil.GetString("Previous command has not completed execution. Cannot execute another:")+app);
	  error(temp);
	  return;
	}
      }else if(type == 12){
	// Type 12 stops r and, when present, the command held in runc; it then clears r so the next
	// run or start request is accepted.
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Stop remote command"), 2);
	if (r!=null) {
	  r.stop();
	  if(r.runc!=null) {
	    r.runc.stopCommand();
	  }
	  r=null;
	}
      }else if(type == 4){
	// Type 4 calls stop on r but keeps the reference, so r.isAlive() still decides whether the
	// next command may run.
	if (r!=null) r.stop();
      }else if(type == 16){
	// Type 16 payload is an int length and serialized Properties whose "name" entry names the
	// object; sendMapProperties sends the answer.
	byte[] buffer = new byte[in.readInt()];
	in.readFully(buffer);
	Properties getProperties = CommonUtil.deSerializeProperties(buffer);
	sendMapProperties(getProperties);
      }else if(type == 17){
	// A UTF id comes before the properties and has to be read so that the length field is taken
	// from the right offset.
	String uid = in.readUTF();
	byte[] buffer = new byte[in.readInt()];
	in.readFully(buffer);
	Properties setProperties = CommonUtil.deSerializeProperties(buffer);
	setMapProperties(setProperties);
      }else if(type == 21){
	String name = in.readUTF();
	// The bodiless type-21 acknowledgement is queued after doStatusPoll returns, whether or not
	// the poll found the object.
	doStatusPoll(name);
	ByteArrayOutputStream oby = null;
	DataOutputStream obs = null;
	try  {
	  oby = new ByteArrayOutputStream();
	  obs = new DataOutputStream(oby);
	  obs.writeInt(21);
	  obs.flush();
	  mainSession.scheduleSend(MAPID,uniqueID, oby.toByteArray());
	} catch (Exception e){
	}finally {
	  try {
	    if(oby != null) oby.close();
	    if(obs != null) obs.close();
	  } catch(Exception ee) {
	  }	
	} 
      }else if(type == 28){
	// Type 28 invokes the named class with a serialized String array of arguments and replies with
	// type 28 and the returned text.
	if(!checkAuthorization(sessionID, "Runtime Administration",null)) {
	  error(message);
	  return;
	}
	ByteArrayOutputStream oby = null;
	DataOutputStream obs = null;
	try{
	  String className = in.readUTF();
	  buf = new byte[in.readInt()];
	  in.readFully(buf);
	  String[] args = NmsUtil.deSerializeStringArray(buf);
	  try{
	    String response = NmsUtil.invokeClass(className, args);
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	    obs.writeInt(type);
	    obs.writeUTF(response);
	    obs.flush();
	    mainSession.scheduleSend(MAPID,uniqueID, oby.toByteArray());
	  }catch(Exception e){
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error invoking class : ")+type+e,null);
	    // answer with an empty response so the client does not wait
	    ByteArrayOutputStream errOby = null;
	    DataOutputStream errObs = null;
	    try{
	      StringBuffer emptyResponse = new StringBuffer();
	      errOby = new ByteArrayOutputStream();
	      errObs = new DataOutputStream(errOby);
	      errObs.writeInt(type);
	      errObs.writeUTF(emptyResponse.toString());
	      errObs.flush();
	      mainSession.scheduleSend(MAPID,uniqueID, errOby.toByteArray());
	    }catch(Exception ee){
	      ee.printStackTrace();
	    }finally{
	      try{
		if(errOby != null) errOby.close();
		if(errObs != null) errObs.close();
	      }catch(Exception ee){
		ee.printStackTrace();
	      }
	    }
	  }
	}catch(IOException ie){
	  ie.printStackTrace();
	}finally{
	  try{
	    if(oby != null) oby.close();
	    if(obs != null) obs.close();
	  }catch(Exception e){
	    e.printStackTrace();
	  }
	} 
      } else if(type == 1000){
      // The file name, file type and operation code are read in that order before
      // handleRuntimeAdmin consumes the rest of the payload.
      if(checkAuthorization(sessionID, "Runtime Administration",null)) {
	String fileName;
	int fileType,incomingType;
	fileName = in.readUTF();
	fileType = in.readInt();
	incomingType=in.readInt();
	handleRuntimeAdmin(type, fileName, fileType,incomingType, in);
      } else {
	error(message);
      }
    }else{
      // An unrecognised type also stops the running command, if there is one, before it is logged.
      if(r!=null) r.stop();
      NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In ListSessionBE - unknown type ")+ type +NmsUtil.GetString(" received."),1);
    }
    } catch (IOException e) {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error in Client Session.Aborting  Session.")+e,2);
	NmsLogMgr.TOPOUSER.log(e.toString(),2);
	e.printStackTrace();
      } finally {
	try{
	  // Closing in finally covers every path through the dispatch, including the early returns
	  // after a permission error.
	  if(in != null) in.close();
	} catch(Exception e){
	  e.printStackTrace();
	}
      }

    }

  /**
   * Operation code 504 is a read: the XML from getDiscFilters (601), getListIcon (602) or
   * getSeedFileWithV3Params (600) is sent back with the node included. Any other code carries a
   * serialized XMLNode to apply to the selected file type.
   */
  public void handleRuntimeAdmin(int datatype, String fileName, int fileType,int incomingType,DataInputStream in){
    if(incomingType==504){
      XMLNode node = null;
      if(fileType==601){
	node=DBServer.filterList.getDiscFilters();
      }else if(fileType==602){
	node=DBServer.filterList.getListIcon(); 
      }else if(fileType==600){
	node=DBServer.api.getSeedFileWithV3Params();
      }else{
	// An unknown file type on a read produces no reply.
	return;
      }
      byte[] data = responseForRunTimeAdmin(datatype,fileName,fileType,incomingType,node,true); 
      ((GenericSessionBE)mainSession.getGenericSession()).send(fileName,uniqueID,data);
    }else{
      XMLNode node = null;
      try{
	// A read or deserialization failure is swallowed, leaving node null, and that null node is
	// passed on to the handler.
	int size=in.readInt(); 
	byte[] buf = new byte[size];
	in.readFully(buf);
	node = (XMLNode) CommonUtil.deSerializeObject(buf);
      }catch(Exception e){}
      if(fileType==601){
	handleDiscFilters(node,incomingType);				
      }else if(fileType==602){
	// List-icon changes are echoed, node included, to every main session known to UpdateMaintainer
	// and addressed to "0". The method then returns without the single-client reply below.
	handleListIcon(node,incomingType); 
	byte[] data = responseForRunTimeAdmin(datatype,fileName,fileType,incomingType,node,true); 
	Enumeration e = UpdateMaintainer.getAllMssbe().elements(); 
	while(e.hasMoreElements()){
	  MainSocketSessionBE mssbe = (MainSocketSessionBE)e.nextElement();
	  ((GenericSessionBE)mssbe.getGenericSession()).send(fileName,"0",data);
	}
	return;
      }else if(fileType==600){
	handleSeedFile(node,incomingType); 
      }else{
	System.out.println(NmsUtil.GetString("Invalid File name"));
	return;
      }
      // Disc-filter and seed-file changes are answered only to this client, and the reply leaves
      // out the node.
      byte[] data = responseForRunTimeAdmin(datatype,fileName,fileType,incomingType,node,false); 
      ((GenericSessionBE)mainSession.getGenericSession()).send(fileName,uniqueID,data);
    }
  }
			
  /**
   * Maps the operation code to the verb passed to filterList: 500 add, 501 delete, 503 reload, 505
   * set; any other code does nothing.
   */
  void handleDiscFilters(XMLNode inputData,int incomingType){
    if(incomingType==500){
      DBServer.filterList.handleDiscFilter(inputData,"add");
    }else if(incomingType==501){
      DBServer.filterList.handleDiscFilter(inputData,"delete");
    }else if(incomingType==503){
      DBServer.filterList.handleDiscFilter(inputData,"reload"); 
    }else if(incomingType==505){
      DBServer.filterList.handleDiscFilter(inputData,"set"); 
    }
  }
	
  /**
   * Maps 500 to add, 501 to delete and 502 to modify; other codes are ignored.
   */
  void handleListIcon(XMLNode inputData,int incomingType){
    if(incomingType==500){
      DBServer.filterList.handleListIcon(inputData,"add");
    }else if(incomingType==501){
      DBServer.filterList.handleListIcon(inputData,"delete");
    }else if(incomingType==502){
      DBServer.filterList.handleListIcon(inputData,"modify"); 
    }
  }

  /**
   * Only code 505 reaches the seed file, as a set; other codes are ignored.
   */
  void handleSeedFile(XMLNode inputData,int incomingType){
    if(incomingType==505){
      DBServer.api.handleSeedFile(inputData, "set"); 
    }
  }

  /**
   * Frames a runtime-admin reply as datatype, file name, file type and operation code. When
   * needNode is set, it adds an int length and the serialized node. If writing fails, it logs the
   * error and returns null.
   */
  private byte[] responseForRunTimeAdmin(int datatype,String fileName,int fileType,int incomingType,XMLNode node,boolean needNode){
    ByteArrayOutputStream oby = null;
    DataOutputStream obs = null;
    try {
      oby = new ByteArrayOutputStream();
      obs = new DataOutputStream(oby);
      obs.writeInt(datatype);
      obs.writeUTF(fileName);
      obs.writeInt(fileType);
      obs.writeInt(incomingType);
      if(needNode){
	byte[] data = CommonUtil.serializeObject(node);
	int len = data.length;
	obs.writeInt(len);
	obs.write(data, 0, len);
      }
      obs.flush();
      return oby.toByteArray();
    }catch (IOException ie) {
      NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Communication from list session for runtime admin not proper "), ie);
    }finally {
      try {
	if(oby != null) oby.close();
	if(obs != null) obs.close();
      } catch(Exception ee) { ee.printStackTrace(); }
    }
    return null;
    
  }

	

  public void close(){
    }

    /**
     * The incoming Properties acts as both request and reply. Each listed key the object has is
     * overwritten with the object's value, keys the object lacks keep the client's value, and the
     * filled set is sent as type 16. Example: {name=n1, status=x} for an object with status 5
     * returns {name=n1, status=5}.
     */
    public void sendMapProperties (Properties getProperties){
	String objName=getProperties.getProperty("name");

	try {
	    ManagedObject mObj = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(objName);
	    // An unknown name gets no reply at all.
	    if (mObj==null) return;
	    Properties mObjProp = mObj.getProperties();

	    // fill the requested fields with the object's current values
	    Enumeration setPropsNames=getProperties.propertyNames();
	    while(setPropsNames.hasMoreElements()){
		String s=(String)setPropsNames.nextElement();
		String v=mObjProp.getProperty(s);
		if(v!=null) {
		    getProperties.put(s,v);
		}
	    }
	    byte[] data = CommonUtil.serializeProperties(getProperties);
	    sendBytes(16, data);
	}catch(Exception e){
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in ListSessionBE.sendMapProperties() for ")+objName,e);
	}
    }

    /**
     * Frames the reply as type, length and data, then sends it through mainSession.send to the
     * current uniqueID; any failure, including null data, is logged rather than thrown.
     */
    public void sendBytes(int type, byte[] data){
	ByteArrayOutputStream oby = null;
	DataOutputStream obs = null;
	try {
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	    obs.writeInt(type);
	    
	    int len = data.length;
	    obs.writeInt(len);
	    obs.write(data, 0, len); 
	    obs.flush();
	    mainSession.send(MAPID,uniqueID, oby.toByteArray());
	    
	}catch (Exception ie) {
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error communicating to ")+MAPID + ie,2);
	}finally {
	    try {
		if(oby != null) oby.close();
		if(obs != null) obs.close();
	    } catch(Exception ee) { ee.printStackTrace(); }
	}
    }
    
    /**
     * Sends the message as type ERROR with one UTF string, to the current uniqueID.
     */
    public void error(String message){
	sendOneString(ERROR, message);
    }
    
    public void sendOneString(int type, String message){
	ByteArrayOutputStream oby = null;
	DataOutputStream obs = null;
	try{
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	
	    obs.writeInt(type);
	    obs.writeUTF(message);
	    obs.flush();
	    mainSession.send(MAPID, uniqueID,oby.toByteArray());
	}catch (Exception ie) {
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error communicating to ")+MAPID + ie,2);
	}
	finally {
	    try {
		if(oby != null) oby.close();
		if(obs != null) obs.close();
	    } catch(Exception ee) { ee.printStackTrace(); } 
	} 
    }

    private void changeManageStatus(ManagedObject obj, boolean val)
    {
      if (obj==null) return;
      if ((obj instanceof TopoObject) &&
          (((TopoObject)obj).getIpAddress().equals("0.0.0.0")))
      {
        error(NmsUtil.GetString("Cannot change Managed status of an object with IP address 0.0.0.0. " +
         "This most likely means that it is a DHCP object and its IPAddress has been "+
         "assigned to some other DHCP object. "));
        return;
      }
      try
      {
		  if(obj instanceof Node) {
	      	((TopoAPI)NmsUtil.getAPI("TopoAPI")).setManagedAll((Node)obj, val);
	      } else if(obj instanceof Network) {
          	((TopoAPI)NmsUtil.getAPI("TopoAPI")).setManagedAll((Network)obj, val);
	      } else {
      		((TopoAPI)NmsUtil.getAPI("TopoAPI")).setManaged(obj.getName(), val);
      	  }
      }  catch (Exception he)
      {
        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("error updating properties of ManagedObject ")+obj.getName(),he);
      }
    }
  
  /**
   * Removes the control keys name, managed, discover and objNames, so that only ordinary
   * properties remain for the Modify Object update. The rest of the request is then applied to
   * each named object. One reply is sent after the loop, carrying the message and type left by the
   * last step that set them.
   */
  public void setMapProperties(Properties setProperties)
    {
      try
	{
	  Properties props;
	 
	  String message = "Properties Set";
	  int type = 17;     
	  Properties oa = new Properties();
	  
	  ManagedObject obj=null;
	  String objName=(String)setProperties.remove("name");
	  String manageStatus = (String)setProperties.remove("managed");
	  String discoverProp = (String)setProperties.remove("discover");
          // Without objNames, the request applies to the single object given by name.
          Vector objNames = (Vector)setProperties.remove("objNames");
          if(objNames == null) { 
            objNames = new Vector();
            objNames.addElement(objName);
          }
          for(int nameCounter = 0; nameCounter < objNames.size(); nameCounter++){
            objName=(String)objNames.elementAt(nameCounter);
            obj=null;   
            try { 
              obj=((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(objName);
            } catch (Exception e) {
              NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in setMapProperties while fetching the object ")+objName,e);
            }
            if(obj != null) {
              props=obj.getProperties();
            } else {
              props = setProperties;
            }
	    if(obj == null){
	      NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot setProperties :obj is null-")+objName,null);
	      // A missing object ends the whole request with no reply, and any remaining names are
	      // skipped.
	      return;
	    }

	    if (manageStatus != null) {
	      // Manage permission is checked per object against that object's current properties, so
	      // the result can differ from one object to the next.
	      if(checkAuthorization(uniqueID, "Manage And Unmanage Objects", props)) {
		boolean discObjects=false;
		if (manageStatus.trim().equalsIgnoreCase("true")) 
		  discObjects=true;
		changeManageStatus(obj, discObjects);
	      }else {
		message = "User does not have the permission to do the requested operation";
		type = ERROR;
	      }
	    }
	    if (discoverProp != null) {
	      if(checkAuthorization(uniqueID, "Start And Stop Discovery",props)) {
		boolean discObjects=false;
		if (discoverProp.trim().equalsIgnoreCase("true")) discObjects=true;		
		try {
		  ((TopoAPI)NmsUtil.getAPI("TopoAPI")).setDiscover(objName, discObjects);
		} catch (Exception he){
		  NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception setting propertiesOf of object-")+objName + " " + he,null);
		}
              } else {
		message = "User does not have the permission to do the requested operation";
		type = ERROR;
		
	      }
	    }
            
	    if(setProperties.size() > 0){
		// This check uses the requested changes rather than the object's properties; obj is then
		// replaced by the value lockAndUpdateObjectProp returns.
		if(checkAuthorization(uniqueID, "Modify Object",setProperties)) {
		    try {
			obj=((TopoDB)NmsUtil.getAPI("TopoAPI")).lockAndUpdateObjectProp(obj.getKey(), setProperties,false);
			message = "Properties Set";
			type = 17;
		    } catch (Exception ex){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in setMapProperties during lockAndUpdateObjectProp for ")+obj, ex);
			message = "Error performing the requested operation";
			type = ERROR;
		    }
		} else {
		    message="User does not have the permission to do the requested operation";
		    type = ERROR;
		}
	    }

          }

	  ByteArrayOutputStream oby = null;
	  DataOutputStream obs = null;
	  try {
	    oby = new ByteArrayOutputStream();
	    obs = new DataOutputStream(oby);
	    obs.writeInt(type);
	    obs.writeUTF(message);
	    obs.flush();
	    mainSession.send(MAPID,uniqueID, oby.toByteArray());
	  }catch(Exception e){
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error sending Response to applet.")+e,2);
	  }finally {
	    try {
	      if(oby != null) oby.close();
	      if(obs != null) obs.close();
	    } catch(Exception ee) { ee.printStackTrace(); }
	  } 
	  
	} catch (Exception e){
	  NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error sending Response to applet.")+e,2);
	}
    }
 
  /**
   * Looks up the object by name and logs and returns if it is missing. For a Node, interface
   * addresses with no interface object are skipped.
   */
  void doStatusPoll(String key)
  {
    ManagedObject obj=null;
    try
    {
      obj= ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(key);
      if(obj == null){
	  NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot do status poll:obj is null-")+key,null);
	  return;
      }
      
      if (obj instanceof Node) {
        // poll every interface of the node before the node itself
        Vector ipAddrsVector = ((Node)obj).getIpaddrs();
        Enumeration ipAddrsEnum = ipAddrsVector.elements();
        while(ipAddrsEnum.hasMoreElements()) {
          ManagedObject interfaceObj = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getInterface((String)ipAddrsEnum.nextElement());
          if (interfaceObj==null) continue;
          interfaceObj.pollStatus();
        }
      }
      obj.pollStatus();
    }
    catch (IOException ie) 
    {
      NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ie,2);
    } catch (Exception e){
      NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in ListSessionBE.doStatusPoll() for ")+key,e);
    }
  }
  
  /**
   * Denies everything when there is no main session; otherwise the main session decides for the
   * client id, permission name and optional object properties.
   */
  private boolean checkAuthorization(String uniqueID, String permissionType, Properties props){
    if(mainSession!=null)
	return mainSession.checkAuthorization(uniqueID, permissionType, props);

    return false; 
  }
  
  /**
   * Prefixes dir unless it is empty and refuses an existing unwritable file with false. Otherwise
   * it truncates and writes the file, returning false on any IOException.
   */
  public boolean saveFile(String filename, byte[] contents){
    if (!dir.equals("")){
      filename=new String(dir+"/"+filename);
    }
    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Saving requested file:")+filename, 2);
    File file = new File(filename);
    if (file.exists())
      if (!file.canWrite()){
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Cannot open file for writing:")+filename, 2);
	return false;
      }
    try{
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(contents);
      fos.close();
      return true;
    }catch(IOException ie){
      NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error writing to:")+filename+":"+ie,2);
      return false;
    }
    
  }
  
  /**
   * Unlike saveFile, an unwritable existing file is only logged and the write is still attempted.
   * rw mode creates a missing file, and seeking to its length makes the write an append.
   */
  public  boolean appendFile(String filename, byte[] contents){
    if (!dir.equals("")){
      filename=new String(dir+"/"+filename);
    }
    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Saving requested file:")+filename, 2);
    File file = new File(filename);
    if (file.exists())
      if (!file.canWrite()) {
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Cannot open file for writing:")+filename, 2);
      }
    try{
      RandomAccessFile raf = new RandomAccessFile(file, "rw");
      raf.seek(raf.length());
      raf.write(contents);
      raf.close();
      return true;
    }catch(IOException ie){
      NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error writing to:")+filename+":"+ie,2);
      return false;
    }
  }
    
  public static String netbToString(byte nameBuffer[]){
    int octet[]= new int[nameBuffer.length];
    for(int i=0 ;i<nameBuffer.length ;i++){
      octet[i]= byteToInt(nameBuffer[i]);
    }			

    String netbNumber = new String(octet[0]+"."+octet[1]+"." 
			       +octet[2]+"."+octet[3]);
    return(netbNumber);
    }
		
  /**
   * Reads the byte as unsigned: -1 becomes 255, -128 becomes 128, and non-negative values are
   * returned unchanged.
   */
  public static int byteToInt(byte b) {
    if(b<0) {
      int a=256+b;
      return(a);
    }else {
      return(b);
    }
    
  }
  


}
