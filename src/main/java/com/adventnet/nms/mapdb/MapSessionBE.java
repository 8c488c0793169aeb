/*
 * Handles one map client's requests over a main socket session and sends the answers back to that
 * client. receive reads an int type code from each byte message and branches to a handler that
 * reads the rest of the payload in a fixed order. Each reply is a DataOutputStream frame that
 * begins with a type code and goes out through mainSession tagged with MAPID and the current
 * uniqueID. Each call to receive overwrites uniqueID, so replies go to the latest sender. The
 * command field holds at most one running MapCommand, which the command types check, stop or
 * replace.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.startnms.GenericSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.IPV6Util;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/*
 * Handles the requests of a map client that arrive over the main socket
 * session and sends the responses back to that client.
 */

class MapSessionBE implements SocketSessionConnectionBE,MapConstants 
{   
    /**
     * Copied onto each MapCommand just before it is started, so changing it affects only commands
     * started afterwards.
     */
    boolean DEBUG = false;
    boolean specialMapSave = false;
    String password = null;
    MapDB mapdb = null;
    MapManager mgr = null;
    public String dir=null;
    /**
     * Tag this handler registers under in the constructor, and the first argument of almost every
     * send and scheduleSend call here.
     */
    static String MAPID = "MAP_CLIENT";
    /**
     * Reply type that setManagedObjectProperties uses in place of 22 when one of its authorization
     * checks fails.
     */
    static int ERROR = 89;
	MainSocketSessionBE mainSession;
    /**
     * Reassigned at the start of every receive call, so error, stdout and the reply frames address
     * whichever client sent the last message.
     */
    String uniqueID;
    /**
     * Leaves mgr and mainSession null; with no session, checkAuthorization returns false for every
     * request.
     */
    MapSessionBE() {}

    /**
     * Registering with the main session under MAPID is what routes MAPID-tagged messages to
     * receive, so the instance must be built with a live session.
     */
    MapSessionBE(MapManager m,MainSocketSessionBE mssbe) { 
		mgr = m;
        mainSession = mssbe;
        mssbe.registerForResponses(this,MapSessionBE.MAPID);
    }

	String registerKey = "";
    /**
     * At most one MapCommand is tracked at a time: types 10 and 23 refuse to start another while
     * it is alive, type 11 stops and clears it, and types 4, unknown types and read failures stop
     * it but keep the reference.
     */
    MapCommand command = null;
    /**
     * Every message starts with an int type, and the rest of the payload must be read in the order
     * its branch expects. An IOException while reading is logged and stops any running command,
     * and the finally block closes the input stream whatever the outcome.
     */
    public void receive(String uid, byte[] bytes)
    {
        // Set before any branch runs so that error replies from permission checks reach the right
        // client.
        uniqueID = uid;
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(new ByteArrayInputStream(bytes));
            int type = in.readInt();
            // properties of several objects
            if(type == 18)
            {
				// Type 18 payload is an int length followed by a serialized Vector of object
				// names. The reply is type 18, a length and a serialized Vector of Properties, one
				// per name that resolves.
				try
				{
					int manoVectorSize=in.readInt();
					byte[] buffer=new byte[manoVectorSize];
					in.readFully(buffer);
					Vector objDetails=new Vector();
					objDetails=NmsUtil.deSerializeVector(buffer);
					Enumeration en=objDetails.elements();
					Vector propVec=new Vector();
					Properties prop=null;
					ManagedObject obj=null;
					String objName=null;
					while(en.hasMoreElements())
					{
						// The cast assumes the vector holds only names; any other element throws
						// and lands in the outer catch, which sends the fallback reply.
						objName=(String)en.nextElement();
						obj=mgr.api.getByName(objName);
						// Names with no matching managed object are skipped without a placeholder,
						// so the reply vector can be shorter than the request, and its positions
						// do not line up with the request's positions.
						if(obj!=null)
						{
							prop=obj.getProperties();
							propVec.addElement(prop);
                            prop=null;
							obj=null;
						}
					}
					byte[] propBuffer=null;
					try
					{
						// serialize  the vector
						propBuffer=NmsUtil.serializeVector(propVec);
					}
					catch(Exception ex)
					{
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while sending properties")+objDetails,ex);
					}

					ByteArrayOutputStream byteArray = null;
					DataOutputStream out = null;
					try
					{
						byteArray = new ByteArrayOutputStream();
						out = new DataOutputStream(byteArray);
						out.writeInt(18);
						// serialize the vector to out
						int length=propBuffer.length;
						out.writeInt(length);
						out.write(propBuffer,0,length);
						out.flush();
						// Frame layout is int 18, int byte count, then the serialized vector
						// bytes, which is the layout the fallback below repeats.
						mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						try
						{
							if(byteArray != null)
								byteArray.close();
							if(out != null)
								out.close();
						}catch(Exception e)
						{

						}
					}
				}
				catch(Exception e)
				{
						// Any failure while reading the request or looking objects up still
						// produces a type 18 frame. It holds one Properties with Message set to
						// "Object Not Found", so the client sees the same frame shape as on
						// success.
						NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error getting the object: GET_SYNC_PROPERTY "),e);
						Hashtable prop = new Properties();
                        prop.put("Message","Object Not Found");
						Vector params =new Vector();
						params.addElement(prop);
                        byte[] buffer=null;
						try
						{
							// serialize  the vector
							buffer=NmsUtil.serializeVector(params);
						}
						catch(Exception ex)
						{
							NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while sending properties "),ex);
						}

						DataOutputStream out = null;
						ByteArrayOutputStream byteArray=null;
						try
						{
							byteArray = new ByteArrayOutputStream();
							out = new DataOutputStream(byteArray);
							out.writeInt(18);
							// serialize the vector to out
							int length=buffer.length;
							out.writeInt(length);
							out.write(buffer,0,length);
							out.flush();
							mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
						}
						catch(Exception ex)
						{
							
						}
						finally
						{
							try
							{
								if(byteArray != null)
									byteArray.close();
								if(out !=null)
									out.close();
							}
							catch(Exception ex)
							{
							}
						}
				}
			}
			// run a command
			else if(type == 10)
            {
				
                // Running an arbitrary command requires the "Runtime Administration" permission;
                // without it the client gets a type 13 error frame and nothing runs.
                if(!checkAuthorization(uniqueID,"Runtime Administration",null))
                {
                    error("User does not have the permission to do the requested operation");
                    return;
                }
                // The command line arrives as one UTF string whose last space-separated token is
                // taken as the target host.
                String runcmd = in.readUTF();
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Run command:") + runcmd,3);
                // Only one command may run per session; a second request while the first thread is
                // alive is answered with an error and dropped.
                if(command != null && command.isAlive() == true)
                {
                    error(NmsUtil.GetString("Previous command has not completed execution. Cannot execute another:") + runcmd);
                    return;
                }
				String osName = System.getProperty("os.name");
				// For "ping -c 3 host1", idx points at the last space and hostName becomes
				// "host1".
				int idx = runcmd.trim().lastIndexOf(" ");
				String hostName = runcmd.trim().substring(idx+1);
				InetAddress host = null;
				try
 				{
					// The host must resolve; on failure a message goes to standard error and the
					// method returns without replying to the client.
					host = InetAddress.getByName(hostName.trim());	
				}
				catch(UnknownHostException e)
				{
					System.err.println(" The command can not be executed on the host passed from the client as the host is not a valid one ");
					return;	
				}
				String hostAddr = host.getHostAddress();
				// A "##" separates two alternative command forms. When the resolved address text
				// contains a colon, as IPv6 addresses do, the part after "##" is kept. Otherwise
				// the part before it is kept; e.g. "ping h##ping6 h" resolving to an IPv6 address
				// becomes "ping6 h".
				int index = runcmd.indexOf("##");
				if(index != -1)
				{
					if(hostAddr != null && hostAddr.indexOf(":") != -1)
					{
						runcmd = runcmd.substring(index+2).trim();
					}
					else
					{
						runcmd = runcmd.substring(0,index).trim();	
					}
				}	
			
				// The last space is looked up again because the "##" choice may have changed the
				// string; cmdWithoutAddress is the command with its host token removed.
				idx = runcmd.trim().lastIndexOf(" ");
				
                String cmdWithoutAddress = runcmd.trim().substring(0,idx);	
        
				// a link local address needs the interface to ping through on Linux
				if(IPV6Util.getByName(hostName.trim()).isLinkLocalAddress() && osName.startsWith("Linux") && (runcmd.toUpperCase().indexOf("PING") != -1 ) )
				{
					// One MapCommand is started per server interface name, each with "-I
					// <interface>" placed before the host. Each new command replaces the last in
					// the command field, so only the last started one is tracked for later stop
					// requests.
					Vector nwInt = DiscoveryAPI.getInstance().getServerDetails().getNetworkInterfaceNames();
					for(int i = 0; i < nwInt.size(); i++)
					{
						Object nwIntString = nwInt.elementAt(i);	
						String command1 = cmdWithoutAddress + " -I " +  nwIntString   + " " + hostName;
						// Same constructor and third argument as the single-command path below,
						// only with the interface-specific command text.
						command = new MapCommand(command1,this,60);
						command.setUID(new String(uniqueID));
						command.DEBUG = DEBUG;
						command.start();
   
					}
					// Returns so the generic setup and start below do not launch another command
					// for the same request.
					return;
				}
				else
				{
						
					command = new MapCommand(runcmd,this,60);	
				}
				// The command gets this session's id so that its output can be addressed back to
				// the requesting client.
				command.setUID(new String(uniqueID));
				command.DEBUG = DEBUG;
                command.start();
            }
            // start an application
            else if(type == 23)
            {
                // Starting an application uses the same "Runtime Administration" check and the
                // same one-command-at-a-time rule as type 10, but no host parsing.
                if(!checkAuthorization(uniqueID,"Runtime Administration",null))
                {
                    error("User does not have the permission to do the requested operation");
                    return;
                }
                String appname = in.readUTF();
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Starting Application :") +
                appname,3);
                if(command != null && command.isAlive() == true)
                {
                    error(NmsUtil.GetString("Previous command has not completed execution. Cannot execute another:")+ appname);
                    return;
                }
                // The two-argument MapCommand constructor is used here, unlike the command path,
                // which passes 60 as a third argument.
                command = new MapCommand(appname,this);
                command.setUID(new String(uniqueID));
                command.DEBUG = DEBUG;
                command.start();
            }
            // kill the running command
            else if(type == 11)
            {
                // Stops the command thread and, when it has a runc helper, asks that helper to
                // stop too. Clearing the field lets a new command start at once.
                if(command != null)
                {
                    NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Stoppping command "),3);
                    command.stop();
                    if(command.runc != null)
                        command.runc.stopCommand();
                    command = null;
                }
            }
            else if(type == 4)
            {
                // Stops the thread but keeps the reference, so the isAlive check decides whether a
                // new command may start.
                if(command != null)
                    command.stop();
            }
            // save a map
            else if(type == 5)
            {
                // Saving a map is authorized by the user name behind this session against a
                // permission query string, not through checkAuthorization.
                String nmspermlevel = "User does not have the permission to do the requested operation";
                String queryString=       "nmspermlevel=savemap,nmspermlevel=maps,nmspermlevel=databaseoperations,nmspermissiontree=PermissionsStartPoint";
                String userName = mainSession.getUserNameForSession(uniqueID);
                if(!NmsUtil.isAuthorised_userName(userName,queryString)){
                    error(nmspermlevel);
                    return;
                }

                // The request carries two UTF strings; the first is read and overwritten, and only
                // the second is used as the map id.
                String mapID = in.readUTF();
                mapID = in.readUTF();
                boolean bStatus=false;
                try
                {
                    // On an exception the client gets an error frame, the failure is logged and
                    // bStatus stays false, so the reply below still goes out with "sorry".
                    bStatus = saveMap(userName,mapID,in);
                }
                catch(Exception e)
                {
                    error(NmsUtil.GetString("Exception saving map ")+mapID+" "+e);
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception occured"),e);
                }
                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                try
                {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);
                    // Reply is int 5, the map id, then "OK" or "sorry"; unlike most branches it
                    // uses send instead of scheduleSend.
                    out.writeInt(5);
                    out.writeUTF(mapID);
                    if(bStatus==true)
                        out.writeUTF("OK");
                    else
                        out.writeUTF("sorry");
                    out.flush();
                    mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
                }
                catch(Exception e) {}	
                finally
                {
                    try
                    {
                        if(byteArray != null)
                            byteArray.close();
                        if(out != null)
                            out.close();
                    }catch(Exception e)
                    {

                    }
                }	
            }
            else if(type == 7)
            {
                // nothing to do
            }
            // properties of one managed object
            else if(type == 21)
            {
                // Payload is the object name, a boolean flag and, only when the flag is true, an
                // owner name that sendManagedObjectProperties places into the reply as mapName.
                String objname = in.readUTF();
                boolean ownersent = in.readBoolean();
				if(ownersent ==true)
				{
					String ownerName=in.readUTF();
					sendManagedObjectProperties(objname,ownerName);
				}
				else
				{
					sendManagedObjectProperties(objname,null);
				}
            }
            // change managed object properties
            else if(type == 22)
            {
                // The password string is read to advance the stream and is only compared with
                // null. A length-prefixed serialized Properties follows it.
                String passwd = in.readUTF();
                if(passwd != null)
                {
                    int length=in.readInt();
					byte[] mo = new byte[length];
					in.readFully(mo);
					Properties props =CommonUtil.deSerializeProperties(mo); 
                    setManagedObjectProperties(props);
                }
                else 
                    error(NmsUtil.GetString("Password is null"));
            }
            // change map object properties
            else if(type == 25)
			{
				// The first string is passed to setMapObjectProperties as the kind of map object
				// ("mapdb", "mapsymbol" and so on), not as a map's name.
				String mapName=in.readUTF();
				byte[] mo = new byte[in.readInt()];
				in.readFully(mo);
				Properties props =CommonUtil.deSerializeProperties(mo); 
                // When the properties name a managed object through a non-"null" objName, status,
                // managed and discover are stripped so this request does not overwrite them.
                if(props.get("objName") != null && !((String)props.get("objName")).equalsIgnoreCase("null"))
                    this.removeControversialProps(props);
                String userName = mainSession.getUserNameForSession(uniqueID);
				// The reply is type 25 followed by this boolean, which is false for an unknown
				// object kind or any failure inside the update.
				boolean res=setMapObjectProperties(mapName,props,userName);

				ByteArrayOutputStream byteArray = null;
				DataOutputStream out = null;
				try
				{
					byteArray = new ByteArrayOutputStream();
					out = new DataOutputStream(byteArray);
					out.writeInt(25);
					out.writeBoolean(res);
					out.flush();
					mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
				}
				catch(Exception e) {}	
				finally
				{
					try
					{
						if(byteArray != null)
							byteArray.close();
						if(out != null)
							out.close();
					}catch(Exception e)
					{

					}
				}

			}
            // status poll of one object
            else if(type == 19)
            {
                // Polls the named object, then sends a bare type 19 frame once polling returns;
                // poll failures are only logged, so the frame does not report success.
                String objname = in.readUTF();
                doStatusPoll(objname);

                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                try
                {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);
                    out.writeInt(19);
                    out.flush();
                    mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
                }
                catch(Exception e) {}	
                finally
                {
                    try
                    {
                        if(byteArray != null)
                            byteArray.close();
                        if(out != null)
                            out.close();
                    }catch(Exception e)
                    {

                    }
                }	


            }
            // status poll of several objects
            else if(type == 26)
            {
                // Same as type 19 but for a length-prefixed serialized Vector of object names; the
                // bare type 26 acknowledgement follows the whole batch.
                int length=in.readInt();
                byte[] simpleVector = new byte[length];
                in.readFully(simpleVector);
                Vector ports = NmsUtil.deSerializeVector(simpleVector);

                doStatusPoll(ports);

                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                try
                {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);
                    out.writeInt(26);
                    out.flush();
                    mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
                }
                catch(Exception e) {}	
                finally
                {
                    try
                    {
                        if(byteArray != null)
                            byteArray.close();
                        if(out != null)
                            out.close();
                    }catch(Exception e)
                    {

                    }
                }	


            }	
            // invoke a class
            else if (type == 29)
            {
                // Invoking a server-side class by name requires "Runtime Administration"; the
                // payload is the class name, then an int length and a serialized String array of
                // arguments.
                if(!checkAuthorization(uniqueID,"Runtime Administration",null))
                {
                    error("User does not have the permission to do the requested operation");
                    return;
                }
				try
				{
					String className = in.readUTF();
					int length = in.readInt();
					byte[] B = new byte[length];
					in.read(B,0,length);
					String[] args = NmsUtil.deSerializeStringArray(B);
					try
					{
						// The String returned by the invoked class is sent back as the UTF body of
						// a frame with this same type code.
						String ret = NmsUtil.invokeClass(className,args);

						ByteArrayOutputStream byteArray = null;
						DataOutputStream out = null;
						try
						{
							byteArray = new ByteArrayOutputStream();
							out = new DataOutputStream(byteArray);
							out.writeInt(type);
							out.writeUTF(ret);
							out.flush();
							mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
						}
						catch(Exception _ex) {}	
						finally
						{
							try
							{
								if(byteArray != null)
									byteArray.close();
								if(out != null)
									out.close();
							}catch(Exception e)
							{

							}
						}
					}catch(Exception e)
					{	
						// When invocation throws, the failure is logged and the client still gets
						// a type 29 frame, with an empty string as its body.
						NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error invoking class : ")+type,e);
						StringBuffer buffer= new StringBuffer();

						ByteArrayOutputStream byteArray = null;
						DataOutputStream out = null;
						try
						{
							byteArray = new ByteArrayOutputStream();
							out = new DataOutputStream(byteArray);
							out.writeInt(type);
							out.writeUTF(buffer.toString());
							out.flush();
							mainSession.scheduleSend(MAPID,this.uniqueID,byteArray.toByteArray());
						}
						catch(Exception _ex) {}	
						finally
						{
							try
							{
								if(byteArray != null)
									byteArray.close();
								if(out != null)
									out.close();
							}catch(Exception ex)
							{

							}
						}	
					}
				}catch(IOException ioe){ioe.printStackTrace();}

			}							   
			
            // add a new map
            else if(type == 31)
            {
                // Adding a map uses the same permission query as saving one and the same
                // two-string header, of which only the second is kept.
                String nmspermlevel = "User does not have the permission to do the requested operation";
                if(!NmsUtil.isAuthorised_userName(
                 mainSession.getUserNameForSession(uniqueID),"nmspermlevel=savemap,nmspermlevel=maps,nmspermlevel=databaseoperations,nmspermissiontree=PermissionsStartPoint")){
                    error(nmspermlevel);
                    return;
                }
                String mapID = in.readUTF();
                mapID = in.readUTF();
                boolean bStatus=false;
                try
                {
                    // Exceptions here are reported to the client and logged, and the reply below
                    // then carries "sorry".
                    bStatus = addNewMap(mapID,in);
                }
                catch(Exception e)
                {
                    error(NmsUtil.GetString("Exception while adding map ")+mapID+" "+e);
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception occured"),e);
                }
                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                try
                {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);
                    // Reply mirrors the save-map frame, int 31, the map id, then "OK" or "sorry",
                    // sent with send.
                    out.writeInt(31);
                    out.writeUTF(mapID);
                    if(bStatus==true)
                        out.writeUTF("OK");
                    else
                        out.writeUTF("sorry");
                    out.flush();
                    mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
                }
                catch(Exception e) 
				{
				 
				}	
                finally
                {
                    try
                    {
                        if(byteArray != null)
                            byteArray.close();
                        if(out != null)
                            out.close();
                    }catch(Exception e)
                    {

                    }
                }	
            }
            // runtime administration
            else if (type == 1000)
            {
                // Runtime administration requires the same permission as running commands before
                // handleRuntimeAdmin reads the rest of the stream.
                if(!checkAuthorization(uniqueID,"Runtime Administration",null)){
                    error("User does not have the permission to do the requested operation");
                    return;
                }
            	handleRuntimeAdmin(in);
            }
            else
            {
                // An unrecognised type stops any running command before it is logged at level 1.
                if(command != null)
                    command.stop();
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("In MapSessionBE - unknown type ")+type+NmsUtil.GetString(" received."),1);
            }	
        }
        catch(IOException ioe)
        {
            // Reached when the payload is shorter than its branch expects, among other read
            // failures; the session's running command is stopped as well.
            NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Error in Client Session. Aborting  Session.")+
            ioe,2);
            NmsLogMgr.MAPUSER.log(""+ioe,2);
            if(command != null)
            {
                command.stop();
            }
        }
        finally
        {
            try
            {
                // Closing a ByteArrayInputStream-backed stream releases nothing external, but it
                // runs even after a branch has already closed the stream, which is harmless.
                if(in != null )
                    in.close();
            }
            catch(Exception e) { }
        }
    }// end of receive	


    /**
     * Reads the whole map save payload before touching storage. It expects the map properties,
     * then four sections in the order containers, symbols, links and groups, then the marker
     * "over". Each section is an int count followed by that many length-prefixed serialized
     * Properties. Being synchronized, two saves through this same session object cannot
     * interleave.
     */
    synchronized boolean saveMap(String userName,String mapId,DataInputStream in) throws IOException
    {
        Properties mapprops = null;
        byte[] mo = new byte[in.readInt()];
        // A zero-length map property block ends the save with false before the sections are read;
        // the caller then replies "sorry".
        if(mo.length == 0) return false;
        in.readFully(mo);
        mapprops =CommonUtil.deSerializeProperties(mo); 
        int length;
        /*
         * We bring the vectors from the client. 
         */
        Vector containerGroups = new Vector();
        // first we are getting the groups in containers from the client
        length =in.readInt();
        // Zero-length entries are skipped without consuming bytes, so a count of 3 with lengths
        // 40, 0, 25 yields two container entries.
        for(int i=0;i<length;i++)
        {
            int len = in.readInt();
            if(len != 0){
                mo= new byte[len];
                in.readFully(mo);
                containerGroups.addElement(CommonUtil.deSerializeProperties(mo));
            }
        }

        Vector symbols = new Vector();
        // the symbols from the client
        length = in.readInt();
        for(int i=0;i<length;i++)
        {
            int l1=in.readInt();
            if(l1!=0){
                mo= new byte[l1];
                in.readFully(mo);
                symbols.addElement(CommonUtil.deSerializeProperties(mo));
            }
        }

        Vector links = new Vector();
        // the vector with links
        length = in.readInt();
        for(int i=0;i<length;i++)
        {
            int length1 = in.readInt();
            if(length1!=0){
                mo = new byte[length1];
                in.readFully(mo);
                links.addElement(CommonUtil.deSerializeProperties(mo));
            }
        }

        Vector groups = new Vector();
        // the groups from the client
        length = in.readInt();
        for(int i=0;i<length;i++)
        {
            int l1=in.readInt();
            if(l1 != 0){
                mo= new byte[l1];
                in.readFully(mo);
                groups.addElement(CommonUtil.deSerializeProperties(mo)); 
            }
        }
        /*
         * We got the vectors from the client and then updated the map properties into
         * the database
         */
        String marker = in.readUTF();
        // A wrong or missing marker is only logged here and the save goes on, unlike addNewMap,
        // which returns false in the same case.
        if(marker == null || !marker.equalsIgnoreCase("over"))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Communication from map session for save map not proper "),null);
        }
        try
        {
            // An existing map gets its properties updated; otherwise it is created with
            // addMapSpecial. Either failure stops the save before any of the map's objects are
            // touched.
            if(mgr.doesTheMapExist(mapId))
            {
                if(!mgr.updateMap(mapId,mapprops))
                {
                    error(NmsUtil.GetString("Cannot update mapproperties . Aborting map save for ") + mapId);
                    return false;
                }
            }
            else
            {
                if(!mgr.addMapSpecial(mapId,mapprops))
                {
                    error(NmsUtil.GetString("Cannot Save Map . Aborting map save for ")+mapId);
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            error(NmsUtil.GetString("Cannot Save Map . Aborting map save for ")+mapId);
            return false;
        }
        // Closing here is repeated by receive's finally block, which tolerates the second close.
        if(in != null)
            in.close();
        // The map record is written first, so a failure while saving objects still leaves the
        // updated map properties in place.
        return saveObjectsOfMap(userName,mapId,containerGroups,symbols,links,groups);
    }

    /**
     * Drops status, managed and discover from client-sent properties so map saves and edits do not
     * overwrite those values of the underlying managed object.
     */
    private void removeControversialProps(Properties props)
    {
        props.remove("status");
        props.remove("managed");
        props.remove("discover");
        return;
    }

    /**
     * Builds the key that the reconciliation in saveObjectsOfMap compares with keys from storage.
     * Symbol "r1" on map id "Default\tadmin" gives "r1\tDefault\tadmin"; a Properties with no name
     * gives null, and callers skip it.
     */
    private String getKeyFromProperties(String mapName,Properties props)
    {
        String symbolName = props.getProperty("name");
		if(symbolName==null)
			return null;
        return symbolName+"\t"+mapName;
    }

    /**
     * Makes the stored objects of a map match what the client sent, one kind at a time. Each
     * client object whose key is among the stored keys is updated and its key removed from the
     * list. One not found there is added, and the keys still left over are deleted. An exception
     * stops the work with false, leaving the kinds already handled changed.
     */
    private synchronized boolean saveObjectsOfMap(String userName,String mapId,Vector containerGroups,Vector symbols,Vector links,Vector groups) throws IOException
    { 
        Properties prop = new Properties();
        // Map ids may carry an owner after a tab: "Default\tadmin" scopes the lookup to mapName
        // "Default" and ownerName "admin", while a plain id uses ownerName "NULL".
        int index = mapId.indexOf("\t");
        if(index != -1)
        {
            prop.put("mapName",mapId.substring(0,index));
            prop.put("ownerName",mapId.substring(index+1));
        }
        else
        {
            prop.put("mapName",mapId);
            prop.put("ownerName","NULL");
        }

        try
        {
            /*
             *   here we get the keys for the groups present in the database. then for each of
             * these groups, we will compare what we got from the client
             */
            Vector vecKeys = MapManager.comapi.comtorel.getObjectKeysForScope(userName,"MapGroup",prop);
            // For groups and containers a null key list skips the whole kind, including additions.
            if(vecKeys != null)
            {
                for(int k=0;k<groups.size();k++)
                {
                    Properties props = (Properties)groups.elementAt(k);
					String str=getKeyFromProperties(mapId,props);
					if(str!=null)
					{
                        if(props.get("objName") != null && !((String)props.get("objName")).equalsIgnoreCase("null"))
                            this.removeControversialProps(props);
                    	// removeElement both tests membership and consumes the key, so after this
                    	// loop vecKeys holds only stored groups the client no longer has.
                    	if(vecKeys.removeElement(str))
                    	{
							mgr.updateGroup(mapId,props);
                    	}
                    	else
                    	{
							//add it
							mgr.addGroup(mapId,props);
                    	}
                    }
                }
                for(int k=0;k<vecKeys.size();k++)
                {
                    String str = (String)vecKeys.elementAt(k);
                    int ind =str.indexOf("\t");
					// Keys split at the first tab: "g1\tDefault\tadmin" deletes group "g1" from
					// map id "Default\tadmin".
					mgr.deleteGroup(str.substring(ind+1),str.substring(0,ind));
                }
            }
			/*
             *   here we get the keys for the containers present in the database. then for each of
             * these containers, we will compare what we got from the client
             */
            vecKeys = MapManager.comapi.comtorel.getObjectKeysForScope(userName,"MapContainer",prop);
            if(vecKeys != null)
            {
				for(int k=0;k<containerGroups.size();k++)
                {
                    Properties props = (Properties)containerGroups.elementAt(k);
					String str=getKeyFromProperties(mapId,props);
					if(str!=null)
					{
                        if(props.get("objName") != null && !((String)props.get("objName")).equalsIgnoreCase("null"))
                            this.removeControversialProps(props);
                    	// Same update-or-add rule as for groups: a key found in storage means
                    	// update, otherwise add.
                    	if(vecKeys.removeElement(str))
                    		mgr.updateContainer(mapId,props);
                    	else
                    		//add it
							mgr.addContainer(mapId,props);
                    }
                }
				for(int k=0;k<vecKeys.size();k++)
                {
                    String str = (String)vecKeys.elementAt(k);
                    int ind =str.indexOf("\t");
					mgr.deleteContainer(str.substring(ind+1),str.substring(0,ind));
                }
			}

            // Unlike groups and containers, no null check guards this list, so a null result
            // throws inside the try and the save returns false.
            vecKeys = MapManager.comapi.comtorel.getObjectKeysForScope(userName,"MapSymbol",prop);
            for(int k=0;k<symbols.size();k++)
            {
                Properties props = (Properties)symbols.elementAt(k);
                String str = getKeyFromProperties (mapId,props);
                if(str!=null)
                {
                    if(props.get("objName") != null && !((String)props.get("objName")).equalsIgnoreCase("null"))
                        this.removeControversialProps(props);
                    // Same consume-then-update rule as for groups; a client symbol whose key is
                    // not stored is added.
                    if(vecKeys.removeElement(str))
                        mgr.updateSymbol(mapId,props);
                    else
                        mgr.addSymbol(mapId,props);
                }
            }
            for(int k=0;k<vecKeys.size();k++)
            {
                String str = (String)vecKeys.elementAt(k);
                int ind =str.indexOf("\t");
                // Whatever keys remain after the loop belong to symbols the client dropped, and
                // each is deleted.
                mgr.deleteSymbol(str.substring(ind+1),str.substring(0,ind));
            }

            // Links follow the same rule as symbols, including the missing null check.
            vecKeys = MapManager.comapi.comtorel.getObjectKeysForScope(userName,"MapLink",prop);
            for(int k=0;k<links.size();k++)
            {
                Properties props = (Properties)links.elementAt(k);
                String str = getKeyFromProperties (mapId,props);
                if(str!=null)
                {
                    if(props.get("objName") != null && !((String)props.get("objName")).equalsIgnoreCase("null"))
                        this.removeControversialProps(props);
                    if(vecKeys.removeElement(str))
                        mgr.updateLink(mapId,props);
                    else
                        mgr.addLink(mapId,props);
                }
            }
            for(int k=0;k<vecKeys.size();k++)
            {
                String str = (String)vecKeys.elementAt(k);
                int ind =str.indexOf("\t");
                // Deletes stored links that the client no longer sent.
                mgr.deleteLink(str.substring(ind+1),str.substring(0,ind));
            }

        }  catch(Exception e) 
		{
            error(NmsUtil.GetString("Cannot update symbols of map . Aborting map save for ")+mapId);
            return false;
        }
		return true;
	}// end of saveObjectsOfMap
	/**
	 * Releases nothing; a running command is left as it is.
	 */
	public void close(){}

		 /**
		  * Parses "key=value" lines into Properties, skipping lines that start with # and blank
		  * lines. The value is everything after the first '=', so "a=1\n#c\nb=x=y" gives a=1 and
		  * b=x=y.
		  */
		 public static Properties getProps(String sProps)
		 {
			Properties props = new Properties();
			// The appended newline lets readTok find an end for the last line; without it a final
			// line with no newline would come back null and be lost.
			String sTrim = sProps + "\n";
			String key = null;
			String line = "#"; // jus initialising
			while (line != null)
			{
			   line = readTok('\n',sTrim);
				if(line == null) break;
			   // Drops the consumed line and its newline so the next readTok starts at the
			   // following line.
			   sTrim = sTrim.substring(line.length()+1);
			   if(!line.startsWith("#") && !line.trim().equals(""))
			   {
				   // A line without '=' yields a null key and is ignored, as is a line whose key
				   // is blank, such as "=x".
				   key = readTok('=',line);
				   if(key != null)
						line = line.substring(key.length()+1);
				   if(key != null && !key.trim().equals("") && line != null)
						props.put(key,line);
			   }
				if(sTrim.equals("")) break;
			 }
			return props;
		 }

       /**
        * Sends the object's properties without setting mapName in the reply.
        */
       void sendManagedObjectProperties(String name)
        {
            sendManagedObjectProperties(name,null);
        }


    /**
     * Replies with type 21. When the name does not resolve, the body is just "sorry"; otherwise it
     * is "OK", an int length and the serialized properties. Failures building the frame are
     * swallowed, and failures in the lookup are logged.
     */
    void sendManagedObjectProperties(String name,String ownerName)
    {
        try
        {
			ManagedObject obj = mgr.api.getByName(name);
			if(obj == null)
			{
				ByteArrayOutputStream byteArray = null;
				DataOutputStream out = null;
				try
				{
					byteArray = new ByteArrayOutputStream();
					out = new DataOutputStream(byteArray);
					out.writeInt(21);
					out.writeUTF("sorry");
					out.flush();
					mainSession.send(MAPID,uniqueID,byteArray.toByteArray());
				}
				catch(Exception e) 
				{
				}
				finally
				{
					try
					{
						if(byteArray != null)
							byteArray.close();
						if(out != null)
							out.close();
					}catch(Exception e)
					{
					}
				}
			}
			else
			{
                Properties props = obj.getProperties();
                // The owner name is put under the key "mapName" in the Properties returned by
                // getProperties before they are serialized.
                if(ownerName != null)
					props.put("mapName", ownerName);
                ByteArrayOutputStream byteArray = null;
                DataOutputStream out = null;
                try
                {
                    byteArray = new ByteArrayOutputStream();
                    out = new DataOutputStream(byteArray);
                    out.writeInt(21);
                    out.writeUTF("OK");


                    // now you write the properties. Use the byte array
                    byte[] buffer = CommonUtil.serializeProperties(props);
                    int length=buffer.length;
                    out.writeInt(length);
                    out.write(buffer,0,length);
                    out.flush();
                    mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
                }
                catch(Exception e) {}	
                finally
                {
                    try
                    {
                        if(byteArray != null)
                            byteArray.close();
                        if(out != null)
                            out.close();
                    }catch(Exception e)
                    {
                    }
                }


            }
		}catch(IOException ioe){
			NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending ManagedObject properties to client.")+ioe,2);
		}
		catch(Exception e) {
			NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending ManagedObject properties to client.")+e,2);
		}
	} // end of sendManagedObjectProperties	


	/**
	 * Joins each property as key>value}, so {a=1, b=2} becomes "a>1}b>2}" or "b>2}a>1}", since
	 * propertyNames gives no fixed order.
	 */
	public String convertToCustomizedString(Properties props)
    {
		StringBuffer sb = new StringBuffer();
		Enumeration enumt =props.propertyNames();
		while(enumt.hasMoreElements())
		{
			String key = (String) enumt.nextElement();
			String s= (String)props.get(key);
			sb.append(key+">"+s+"}");
		}
		return sb.toString();
	}// end of convertToCustomized
    /**
     * Nodes and networks go through setManagedAll; every other object is set by key with
     * setManaged. A null object is ignored and remote or other failures are logged.
     */
    private void changeManageStatus(ManagedObject obj,boolean status)
    {
        if(obj == null)
            return;
        try
        {
            if(obj instanceof Node)
            {
                mgr.api.setManagedAll((Node)obj,status);
            }
            else if(obj instanceof Network)
            {
                mgr.api.setManagedAll((Network)obj,status);
            }
            else
            {
                mgr.api.setManaged(obj.getKey(),status);
            }
        }
        catch(RemoteException ts)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("error updating properties of ManagedObject ")+obj.getKey(),ts);
        }
        catch(Exception ts)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("error updating properties of ManagedObject ")+obj.getKey(),ts);
        }
    }

    /**
     * Applies client edits to one object, named by name, or to several, named by an objNames
     * Vector; ownerName, when not "null", is appended after a tab to each name. managed is applied
     * only to several objects and discover to either case. A full property update happens only for
     * a single object. The reply carries the result text and type, plus the map name when the
     * request had one.
     */
    void setManagedObjectProperties(Properties props)
    {
        String nmspermlevel = "User does not have the permission to do the requested operation";
        String s = "Properties Set";
        int respType = 22;
        String mapName = null;
        Properties p = new Properties();
        Vector objects = null;
        ManagedObject obj =null;
        boolean createNewMap = false;
        try
        {
            // name, mapName, objNames and discover are removed before props can be applied, so
            // they are never written into an object's properties.
            String strobj = (String)props.remove("name");
			mapName = (String)props.remove("mapName");
            objects = (Vector)props.remove("objNames");
            String ownerName = props.getProperty("ownerName");
            String managedStr = props.getProperty("managed");
            String unmanagedStr = (String)props.remove("discover");
            // Tracks whether the caller sent an objNames list; a single name is wrapped in a
            // one-element vector so the loop below handles both cases.
            boolean multipleObjects = true;
            if(objects == null)
            {
                objects = new Vector();
                objects.addElement(strobj);
                multipleObjects = false;
            }
            for(int i=0;i<objects.size();i++)
            {
                strobj = (String)objects.elementAt(i);
                if(ownerName != null && !ownerName.equalsIgnoreCase("null"))
                    strobj = strobj+"\t"+ownerName;
                obj = mgr.api.getByName(strobj);
                Properties authProps = null;
                if(obj != null)
                    authProps = obj.getProperties();
                else
                    authProps = props; 
                // An unresolvable name aborts the whole request with only a log entry, so later
                // objects are skipped and the client receives no reply.
                if(obj == null){
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot setProperties :obj is null-")+strobj,null);
                    return;
                }
                if(multipleObjects&&managedStr!=null)
                {
                    // Permission is checked against the object's stored properties, so the
                    // decision depends on the object and not on what the client sent.
                    if(checkAuthorization(uniqueID,"Manage And Unmanage Objects",authProps))
                    {

                        boolean bManagedStatus = false;
                        // Only "true", trimmed and in any case, sets the flag; any other text
                        // means false.
                        if(managedStr.trim().equalsIgnoreCase("true"))
                            bManagedStatus = true;
                        changeManageStatus(obj,bManagedStatus);
                    }
                    else
                    {
                        s = nmspermlevel;
                        respType = ERROR;
                    }
                }
                if(unmanagedStr!=null)
                {
                    // Discovery changes are checked against "Start And Stop Discovery" separately;
                    // a denial sets the error reply but processing continues.
                    if(checkAuthorization(uniqueID,"Start And Stop Discovery",authProps))
                    {
                        boolean bManagedStatus = false;
                        if(unmanagedStr.trim().equalsIgnoreCase("true") )
                            bManagedStatus = true;
                        try
                        {
                            mgr.api.setDiscover(strobj,bManagedStatus);
                        }catch(Exception e) {
                           NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception setting propertiesOf of object-")+strobj,e);
                        }
                    }
                    else
                    {
                        s = nmspermlevel;
                        respType = ERROR;
                    }
                }
                if(!multipleObjects){
                    try{
                        // This check is made against the incoming properties rather than the
                        // stored ones.
                        if(checkAuthorization(uniqueID,"Modify Object",props))
                        {
                            obj = mgr.api.getByName(strobj);
                            // The object is fetched again and receives every property left in
                            // props, including managed and ownerName, before updateObject stores
                            // it.
                            obj.setProperties(props);
                            mgr.api.updateObject(obj);
                            // A successful update resets the reply to success, replacing an
                            // earlier discovery denial for the same single object.
                            s = "Properties Set";
                            respType = 22;
                        }
                        else
                        {
                            s = nmspermlevel;
                            respType = ERROR;
                        }
                    }
                    catch(Exception e)
                    {
                         NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception Updating Properties of object-")+strobj,e);
                    }
                }
            }
            ByteArrayOutputStream byteArray = null;
            DataOutputStream out = null;
            try
            {
                byteArray = new ByteArrayOutputStream();
                out = new DataOutputStream(byteArray);
                out.writeInt(respType);
                out.writeUTF(s);
                // The reply is respType, the message, and then true plus the map name, or the
                // boolean createNewMap, which is not set to true anywhere in this method.
                if(mapName!= null)
				{
                    out.writeBoolean(true);
                    out.writeUTF(mapName);
                }
				else
				{
					out.writeBoolean(createNewMap);
				}    
				out.flush();
                mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
            } 
            catch(Exception e) {            }
            finally
            {
                try
                {
                    if(byteArray != null)
                        byteArray.close();
                    if(out!=null)
                        out.close();
                }
                catch(Exception e){}
            }	
        }
        catch(IOException ioe)
        {
            NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
        }		
        catch(Exception ioe)
        {
            NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
        }
    }
    /**
     * Routes the edit by object kind: "mapdb" updates the map named by the name property, and the
     * other four kinds update or add within the map named by mapName for this user. Unknown kinds
     * and exceptions both give false.
     */
    private boolean setMapObjectProperties(String mapObjType,Properties props,String username)
	{
		try
		{
			if(mapObjType.equals("mapdb"))
			{
				String name =props.getProperty("name"); 
				return mgr.updateMap(name,props);
			}
			else if(mapObjType.equals("mapsymbol"))
			{
				String name =props.getProperty("mapName"); 
				return mgr.addOrUpdateSymbol(name,props,username);
			}
			else if(mapObjType.equals("maplink"))
			{
				String name =props.getProperty("mapName"); 
				return mgr.addOrUpdateLink(name,props,username);
			}
			else if(mapObjType.equals("mapgroup"))
			{
				String name =props.getProperty("mapName"); 
				return mgr.addOrUpdateGroup(name,props,username);
			}
			else if(mapObjType.equals("mapcontainer"))
			{
				String name =props.getProperty("mapName"); 
				return mgr.addOrUpdateContainer(name,props,username);
			}
		}catch(Exception ts)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error while setMapObjectProperties:"),ts);
		}
		return false;
	}
	// end of setMapObjectProperties
    void doStatusPoll(Vector ports){
        // Polls each named object in turn. A missing name is logged and skipped, and an exception
        // on one object is logged without stopping the rest. A null vector is logged and polls
        // nothing.
        if(ports == null){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot do status poll:vector is null-"),null);
            return;
        }
        for(int i=0;i<ports.size();i++){
            String strobj = (String)ports.elementAt(i);
            try{
				ManagedObject obj = mgr.api.getByName(strobj);
                if(obj == null){
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot do status poll:obj is null-")+strobj,null);
                    continue;
                }
                // For a node, each interface found by its IP address is polled before the node
                // itself; addresses without an interface object are skipped.
                if(obj instanceof Node) {
                    Enumeration enumt = ((Node)obj).getIpaddrs().elements();
                    while(enumt.hasMoreElements()) {
                        String ipAddr = (String)enumt.nextElement();
                    	ManagedObject obj2 = mgr.api.getInterface(ipAddr);
                    	if(obj2 == null)
                            continue;
                        obj2.pollStatus();
                    }
                }
                obj.pollStatus();
            }
            catch(IOException ioe){
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
            }
            catch(Exception ioe){
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
            }
        }
    }

    /**
     * Single-object form of the vector version, with the same interface-first order for nodes; a
     * missing object is logged and nothing is polled.
     */
    void doStatusPoll(String strobj){
        try{
			ManagedObject obj = mgr.api.getByName(strobj);
            if(obj == null){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot do status poll:obj is null-")+strobj,null);
                return;
            }
            if(obj instanceof Node) {
                Enumeration enumt = ((Node)obj).getIpaddrs().elements();
                while(enumt.hasMoreElements()) {
                    String ipAddr = (String)enumt.nextElement();
                    ManagedObject obj2 = mgr.api.getInterface(ipAddr);
                    if(obj2 == null)
                        continue;
                    obj2.pollStatus();
                }
            }
            obj.pollStatus();
        }
        catch(IOException ioe){
            NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
        }
        catch(Exception ioe){
            NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+ioe,2);
        }
    }

    public static String netbToString(byte[] address)
    {
        int[] intArray = new int[address.length];
        for(int i =0; i < address.length; i++)
        {
            intArray[i] = byteToInt(address[i]);
        }
        return (new String (intArray[0]+"."+intArray[1]+"."+intArray[2]+"."+intArray[3]));
    }

    /**
     * Reads a byte as unsigned: -56 becomes 256 - 56 = 200, while 0 to 127 stay as they are.
     */
    public static int byteToInt(byte b)
    {
        int i;
        if (b < 0) i = 256 + b;
        else i = b;
        return i;
    }

    /**
     * Sends a type 13 frame holding the message to the current client. Unlike the reply blocks in
     * receive, it lets IOException reach the caller.
     */
    void error(String msg) throws IOException
    {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArray);

        out.writeInt(13);
        out.writeUTF(msg);
        out.flush();
        mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
        if(byteArray != null)
            byteArray.close();
        if(out != null)
            out.close();
    }
  
    /**
     * Same frame layout as error but with type 12.
     */
    void stdout(String msg) throws IOException
    {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArray);

        out.writeInt(12);
        out.writeUTF(msg);
        out.flush();
        mainSession.send(MAPID,this.uniqueID,byteArray.toByteArray());
        if(byteArray != null)
            byteArray.close();
        if(out != null)
            out.close();
    }

    /**
     * Returns the text before the first tok, or null when tok does not occur. readTok('=', "k=v")
     * gives "k". inbuf must be non-empty, since charAt(0) is read before the length is checked.
     */
    static String readTok(char tok, String inbuf)
    {
        String retstr = "";
        int i=0;
        do
        {
            char c = inbuf.charAt(i);
            if(c == tok)
                return retstr;
            else
                retstr = retstr + c;
            i++;
        }
        while(i< inbuf.length());
        return null;
    }

    /**
     * Turns a delimited list into an array, for example "a;b" with ";" into {"a","b"}; null or
     * empty input, or input with no tokens, gives null rather than an empty array.
     */
    private String[] getArrayFromList(String machineList,String delimiter)
    {
        Vector rackVec = parseAndGetTheTokens(machineList,delimiter);
        if((rackVec == null) || (rackVec != null && rackVec.size()<1))
            return null;
        String[] racks = new String[rackVec.size()];
        for(int i=0;i<rackVec.size();i++)
        {
            racks[i] = (String)rackVec.elementAt(i);
        }
        return racks;
    }


    /**
     * Splits on a delimiter of any length and drops empty pieces. "a,,b," with "," gives [a, b],
     * an empty delimiter gives the whole string as one token, and null or empty input gives null.
     */
    private Vector parseAndGetTheTokens(String values,String delimiter)
    {
        try{
            if((values == null) || (values != null && values.equals("")))
                return null;
            Vector vec = new Vector();
            String info = new String(values);
            String tmpBuf = info;
            int length = delimiter.length();
            if(length == 0)
            {
                vec.addElement(info);
                return vec;
            }
            while(!(tmpBuf.equals("")))
            {
                int firstIndex = tmpBuf.indexOf(delimiter);
                if(firstIndex < 0)
                {
                    vec.addElement(tmpBuf);
                    break;
                }
                else
                {
                    String str = tmpBuf.substring(0,firstIndex);
                    if((str != null) && !(str.equals("")))
                        vec.addElement(str);
                    // Skips past the full delimiter; when that reaches the end, as after the final
                    // "," in "a,,b,", the loop stops without adding an empty token.
                    firstIndex+=length;
                    if(firstIndex >= tmpBuf.length())
                        break;
                    tmpBuf=tmpBuf.substring(firstIndex);
                }
            }
            return vec;
        }
        catch(Exception ex)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error trying to tokenize list in ListFullProp:")+values,ex);
            return null;
        }
    }
	/**
	 * Reads an optional properties block and the "over" marker, then creates the map only if it
	 * does not yet exist. Unlike saveMap, a zero-length block means empty properties, and a bad
	 * marker fails the request. Every failure except a bad marker also sends an error frame before
	 * returning false.
	 */
	synchronized boolean addNewMap(String mapId,DataInputStream in) throws IOException
    {
        Properties mapprops = null;
		
        byte[] mo = new byte[in.readInt()];
        if(mo.length ==0)
            mapprops = new Properties();
        else
        {
            in.readFully(mo);
            mapprops =CommonUtil.deSerializeProperties(mo); 
        }
        String marker = in.readUTF();
        if(marker == null || !marker.equalsIgnoreCase("over"))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Communication from map session for"+
			" add map not proper "),null);
			return false;
        }
        try
        {
			if(mgr.doesTheMapExist(mapId))
			{
				error(NmsUtil.GetString("Cannot add map. Already exists ")+mapId);
				return false;
			}
            if(!mgr.mapcc.addNewMapSpecial(mapId,mapprops))
            {
                error(NmsUtil.GetString("Cannot Add Map . Aborting add map for ")+mapId);
                return false;
            }
        }
        catch(Exception e)
        {
            error(NmsUtil.GetString("Cannot Add Map . Aborting map save for ")+mapId);
            return false;
        }
        return true;
    }

	/**
	 * Reads a user name, a major type and a minor type, then works on map filters (603) or map
	 * icon data (604). Minor 504 reads, and the other minor codes take a length-prefixed
	 * serialized XMLNode from the stream and apply it. Icon-data changes are broadcast and return
	 * early. Every other path ends with a reply to this session only.
	 */
	private void handleRuntimeAdmin(DataInputStream in)
	{
		String userName = null;
		int majorType = 0;
		int minorType = 0;
		XMLNode xmlNode = null;
		boolean adminSet = true;
		try
       	{
			userName=in.readUTF();
			majorType=in.readInt();
			minorType=in.readInt();
			// map filters
			if(majorType==603)
			{
				// Filter changes leave xmlNode null, so after the switch adminSet turns false and
				// the reply carries no node; only a 504 read returns filter data.
				switch(minorType)
				{
					case 504:
						xmlNode=mgr.getMapFilters();
						break;
					case 505:
						mgr.setMapFilters(getXMLNodeFromStream(in));
						break;
					case 500:
						mgr.addMapFilters(getXMLNodeFromStream(in));
						break;
					case 501:
						mgr.removeMapFilters(getXMLNodeFromStream(in));
						break;
					case 503:
						mgr.reloadMapFilters(getXMLNodeFromStream(in));
						break;
				}
			}
			// map icon data
			else if(majorType == 604)
			{
				// Minor codes not listed leave xmlNode null and still reach the broadcast below,
				// which then serializes a null node.
				switch(minorType)
				{
					case 504:
						xmlNode=mgr.getMapIconData();
						break;
					case 505:
						xmlNode=getXMLNodeFromStream(in);
						mgr.setMapIconData(xmlNode);
						break;
					case 500:
						xmlNode=getXMLNodeFromStream(in);
						mgr.addMapIconData(xmlNode);
						break;
					case 501:
						xmlNode=getXMLNodeFromStream(in);
                        mgr.removeMapIconData(xmlNode);
						break;
					case 502:
						xmlNode=getXMLNodeFromStream(in);
						mgr.updateMapIconData(xmlNode);
						break;
				}
				// changes are sent to every session; a get is answered to this session only
				if(minorType!=504)
				{
					// The broadcast frame is built with adminSet true, so it carries the
					// serialized node, and it goes to each session's generic session with the user
					// name and "0".
					int type=1000;
					byte[] data = responseForRunTimeAdmin(type,userName,
										majorType,minorType,xmlNode,adminSet);
					Enumeration enumt = UpdateMaintainer.getAllMssbe().elements();
					while(enumt.hasMoreElements())
					{
						MainSocketSessionBE mssbe = (MainSocketSessionBE)enumt.nextElement();
						GenericSessionBE gsbe = (GenericSessionBE)mssbe.getGenericSession();
						gsbe.send(userName,"0",data);
					}
					return;
				}
			}		
			
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Communication from map session "+
				"for runtime admin not proper "),e);
		}
		finally
		{
			try
			{
				if(in != null)
				{
					in.close();
				}	
			}
			catch(Exception ex){}
		}
		// Also reached after an exception, in which case the reply holds whatever types were read
		// before the failure.
		if(xmlNode ==null)
		{
			adminSet=false;
		}
		int type=1000;
		byte[] data = responseForRunTimeAdmin(type,userName,majorType,minorType,
																xmlNode,adminSet);
		GenericSessionBE gsbe = (GenericSessionBE)mainSession.getGenericSession();
		gsbe.send(MAPID,this.uniqueID,data);
	}
	/**
	 * Frame layout is type, user name, major type and minor type, then, when adminSet is true, an
	 * int length and the serialized node.
	 */
	private byte[] responseForRunTimeAdmin(int type,String userName,int majorType,
											int minorType,XMLNode xmlNode,boolean adminSet)
	{
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteArray);
		byte[] buffer = null;
        try
        {
			out.writeInt(type);
			out.writeUTF(userName);
			out.writeInt(majorType);
			out.writeInt(minorType);
			if(adminSet)
			{
				buffer = CommonUtil.serializeObject(xmlNode);
				int length=buffer.length;
				out.writeInt(length);
				out.write(buffer,0,length);
			}
			// Taken before flush, which is enough here because DataOutputStream writes straight
			// through to the byte array without buffering.
			buffer=byteArray.toByteArray();
			out.flush();
        }
        catch(IOException e){
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Communication from list session"+
			" for runtime admin not proper "),e);
		}
        finally{
            try{
				if(byteArray!= null)
					byteArray.close();
                if(out!= null)
					out.close();
            }
            catch(Exception ex){
            }
        }
		return buffer;
	}
	/**
	 * Reads an int length and that many bytes and deserializes them; an object of another class
	 * fails on the cast with ClassCastException.
	 */
	private XMLNode getXMLNodeFromStream(DataInputStream in) throws Exception
	{
		byte[] buffer=null;
		int length=in.readInt();
		buffer=new byte[length];
		in.readFully(buffer);		
		return (XMLNode)CommonUtil.deSerializeObject(buffer);
	}





    /**
     * Delegates to the main session; with no session, as after the no-argument constructor, every
     * check is denied.
     */
    private boolean checkAuthorization(String uniqueID,String authString,Properties props)
    {
        if(mainSession != null)
            return mainSession.checkAuthorization(uniqueID,authString,props);
        return false;
    }



} // end of MapSessionBE
