/*
 * Serves one map client by decoding the binary frames it sends and pushing map changes back to it.
 * Each incoming frame starts with an integer code, and receive dispatches on it to the map session
 * bean, the map API, or files under the root directory, then replies with frames of the same
 * layout. Server-side changes reach mapUpdate and statusUpdate, and authorization changes reach
 * update. These are filtered through shared per-session state (userName, ready, the viewed and
 * saved map lists) and custom-view scope checks before being encoded. No update is sent until the
 * client has sent code 100; earlier updates are queued and replayed at that point.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.security.authorization.AuthObserverImpl;
import com.adventnet.nms.jsp.DeleteObject;
import com.adventnet.nms.mapdb.ManagedMapObject;
import com.adventnet.nms.mapdb.MapConstants;
import com.adventnet.nms.mapdb.MapContainer;
import com.adventnet.nms.mapdb.MapDB;
import com.adventnet.nms.mapdb.MapGroup;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.mapdb.XMLConv;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.MapUpdateClient;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the class that is responsible for understanding the local protocol
 * between each client and the server.
 * Individual sessions have their own instances of this class.
 *
 *
 * Protocol details:
 * CLIENT to SERVER
 * USER_READY 100
 *	-> send readiness and the user's name associated with this client.
 * SEND_MAP_CONTENTS 15
 * 	-> request for the map content of a named map.
 * GET_MAP_LIST 37
 * 	-> request for all the map names.
 * DELETE_MAP 27
 *	-> user wants to delete a map.
 * DELETE_OBJECT 30
 * 	-> delete the object described by the sent properties; the result is
 * 		sent back with the same code.
 * SAVE_MAP 5
 * 	-> a map is being saved; updates for it are held back until its
 * 		contents are requested again.
 * UPDATE_GROUP 24
 * 	-> store a group entry in the user's MapGroups.conf.
 * GET_SYNC_FILE 17
 * 	-> request for the content of a file; sent back with the same code.
 * INVOKE_CLASS 28
 * 	-> invoke the named class with the sent arguments; the result is sent
 * 		back with the same code.
 * DELETE_MAP_OBJECT 32
 * 	-> delete a map symbol, link, group or container.
 * ADD_MAP 31 / UPDATE_MAP 33
 * 	-> add or update a map, optionally with scope criteria.
 * REMOVE_MAP_VIEW 35
 * 	-> the client no longer views the named map.
 *
 *
 *
 * SERVER to CLIENT
 * SYMBOL_ADDED 16
 * 	-> a new symbol has been added.
 * MAP_DETAILS 15
 * 	-> sending details of a map.
 * PROPERTIES_UPDATE 8
 * 	-> details of an update.
 * ERROR 13
 * 	-> there was an error with the session and the client needs to take some
 * 		action.
 * STATUS_UPDATE 20
 * 	-> status update of objects in a map.
 * BULK_DELETE 34
 * 	-> names of objects deleted in bulk.
 * REFRESH_VIEWS 36
 * 	-> names of the maps whose custom views have to be refreshed.
 */
public class MapSessionForwarder implements SocketSessionConnectionFE,
											MapConstants, AuthObserver
{


	/**
	 * Stays empty until a code 100 frame arrives; it is then the key for every session bean lookup
	 * and scope check, and update() compares incoming user names against it.
	 */
	private String userName = "";

	/**
	 * Module tag used when registering with the main session and as the first argument of every
	 * send, so frames are routed between this forwarder and its client.
	 */
	static String MAPID = "MAP_CLIENT";

	MainSocketSessionFE mainSession;
	/**
	 * Overwritten with the sender of each received frame; direct replies and error frames go to
	 * it, while pushed updates use "0" as the sender instead.
	 */
	String uniqueID;

	/**
	 * Holds the maps the client has opened with code 15, plus maps added through a mapdb ADD in
	 * mapUpdate. Updates for maps not listed here are dropped unless the element is "mapdb".
	 */
	Vector mapsBeingViewed = new Vector ();
	/**
	 * Filled by code 5 and cleared for a map by its next code 15; while a map is listed, mapUpdate
	 * drops its non-status updates.
	 */
	Vector mapsBeingSaved = new Vector ();

	/**
	 * Stays false until code 100. Until then mapUpdate stores each call in pendingUpdates as a
	 * Hashtable keyed "code", "mapname", "type" and "instruction".
	 */
	private boolean ready = false;
	private Vector pendingUpdates = new Vector ();

	/**
	 * Set only when MapFE.getMapSession succeeds; otherwise initialized stays false and receive
	 * answers every frame with an error frame.
	 */
	private MapSessionBean msb = null;
	/**
	 * Supplies panel attributes and node indexes for mapdb add and update frames.
	 */
	private DBXmlUtility dbUtility = null;
	/**
	 * Fetched lazily by getAuthObserver and cached once non-null.
	 */
	private AuthObserverImpl authObs;
	private boolean initialized = false;

	/**
	 * Registers with the main session and the update client before the session bean is obtained;
	 * the authorization and DB handles are set up last.
	 */
	public MapSessionForwarder (MainSocketSessionFE msf)
	{
		super ();
		mainSession = msf;
		// Frames tagged MAPID on the main session are delivered to receive.
		mainSession.registerForResponses (this, MAPID);
		MapUpdateClient updateClient = (MapUpdateClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("MAP_UPDATE");
		// Hands this forwarder to the MAP_UPDATE client when one exists; close removes it again.
		if(updateClient != null)updateClient.registerMapSessionForwarder(this);
		try
		{
			// A ModuleNotInitializedException leaves msb null and initialized false, which turns
			// receive into an error-only responder.
			msb = MapFE.getMapSession();
			initialized = true;
		}
		catch(ModuleNotInitializedException mnae)
		{
			initialized = false;
		}
		try{
			AuthorizationAdmin nmsAuth = (AuthorizationAdmin) NmsUtil.getAPI("NmsAuthAdminAPI");
			// Authorization changes are then delivered to update(); a RemoteException is only
			// logged, and construction continues without that registration.
			nmsAuth.registerForAllUpdates (this);
		}
		catch (RemoteException e)
		{
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Exception while registering as AuthObserver"+
									"in MapSessionForwarder . ")+e,null);
			e.printStackTrace ();
		}
		 // The XML utility is bound to the connection supplied by relapi.
		 dbUtility=DBXmlUtility.getInstance(NmsUtil.relapi.getConnection());
	}

	/**
	 * Plain pass-through to the main session, which sends immediately; contrast scheduleSend, used
	 * for most replies in receive.
	 */
	public void send (String to, String from, byte buf[])
	{
		mainSession.send (to, from, buf);
	}

	/**
	 * Returns false for code 5 and for unknown codes, and true otherwise, including after handled
	 * errors. An IOException while reading the frame is logged, and the method still returns true.
	 */
	public boolean receive (String from, byte buf[])
	{
		// Every frame is answered with an ERROR (13) frame when the map module was unavailable at
		// construction.
		if(! initialized)
		{
			error("Map Module not Initialized");
			return true;
		}
		// Recorded before dispatch so every reply in the branches below goes back to this frame's
		// sender.
		uniqueID = from;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
			int choice = dis.readInt();
			// ready is set before the queue is flushed, so the mapUpdate calls made by
			// dispatchPendingUpdates send their frames instead of queueing them again.
			if (choice == 100) // user ready
			{
				userName = dis.readUTF ();
				convToXML(userName);
				ready = true;
				dispatchPendingUpdates ();
			}
			else if(choice == 30) // delete object
			{
			    // Frame layout: int size, then size bytes of serialized Properties. The session's
			    // user name is added before DeleteObject runs. The reply is code 30, an int length
			    // and the result string's bytes.
			    int size=0;
			    String buffer = " ";
			    int bufferLength=0;
				size = dis.readInt();
				Properties props = null;
				byte[] serializedProps = new byte[size];
				dis.readFully(serializedProps);
				props = CommonUtil.deSerializeProperties(serializedProps);
				props.put ("userName" , userName);

				DeleteObject delObj = new DeleteObject ();
				try{
					buffer = delObj.deleteObject (props);
				}
				catch(ModuleNotInitializedException mnae)
				{
					// Only an ERROR frame is sent here, never a code 30 reply.
					error("Module Not Initialized");
					return true;
				}
				try{
						ByteArrayOutputStream bar=new ByteArrayOutputStream();
						DataOutputStream dos=new DataOutputStream(bar);
							dos.writeInt(30);
							bufferLength=buffer.length();
							dos.writeInt(bufferLength);
							dos.write(buffer.getBytes(),0,bufferLength);
						mainSession.scheduleSend(MAPID,uniqueID,bar.toByteArray());

				}
				catch(IOException ioe)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while sending "+
										"return message from deletion of object. ")+ioe,null);
				}
			}
			else if (choice == 37) // map list
			{
				// Both context strings are read off the stream but not used; the list is always
				// msb.getMapNames("All").
				try
				{
					int length1;

					String groupContext = dis.readUTF (); // group context
					String context = dis.readUTF (); // Context
					Vector maps = msb.getMapNames ("All");

					ByteArrayOutputStream bar = new ByteArrayOutputStream ();
					DataOutputStream dos = new DataOutputStream (bar);

					// Unlike the other replies, this one has no leading code: it is just an int
					// length followed by the serialized Vector of names.
					byte[] map = NmsUtil.serializeVector (maps);
					length1 = map.length;
					dos.writeInt (length1);
					dos.write (map, 0, length1);
					dos.flush ();
					mainSession.scheduleSend (MAPID, uniqueID, bar.toByteArray ());
				}
				catch (Exception e)
				{
					NmsLogMgr.MAPERR.fail ("Exception in GetMapNames :"+e, e);
				}
			}//end of else if

			else if (choice == 15) // map contents
			{
				// Details are sent before the map is marked as viewed and removed from the saved
				// list, so updates for this map resume only after the client has its full
				// contents.
				String map = dis.readUTF (); // MapName
				String type = dis.readUTF ();
				sendMapDetails (map, type);
				
				// The indexOf check keeps repeated requests for the same map from adding
				// duplicates.
				if (mapsBeingViewed.indexOf (map) < 0)
					mapsBeingViewed.addElement (map);
				mapsBeingSaved.removeElement (map);
			}
			else if(choice == 27) // delete map
			{
				// The map is deleted under the session's user; no reply frame is sent.
				String mapName = "";
				mapName = dis.readUTF();

				msb.deleteMap (userName, mapName);
			}
			else if (choice == 32) // delete map object
			{
				// Reads type, object name and map name, in that order. The reply is code 32 plus
				// the boolean from handleDeleteMapObject, which is false for an unknown type.
				boolean success = false;
				String objType =dis.readUTF();
				String objName=dis.readUTF();
				String mapName = dis.readUTF();
				try
				{
					success = handleDeleteMapObject(objType,objName,mapName);
					ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
					DataOutputStream dos1 = new DataOutputStream (bar1);
					dos1.writeInt(32);
					dos1.writeBoolean(success);
					mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
				}
				catch(IOException ioe)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while sending return message for deletion of map object. ")+ioe,null);
				}
			}
			else if (choice == 31) // add map
			{
				Properties mapProps = null;
				Properties criteriaProps = null;
				String type = dis.readUTF();
				String mapName = dis.readUTF();
				
				int length = dis.readInt();
				byte[] ser = null;
				// A zero length means an empty Properties. For example, length 0 and flag 0 end in
				// addMap(name, {}).
				if (length != 0)
				{
					ser = new byte[length];
					dis.readFully (ser);
					mapProps = CommonUtil.deSerializeProperties (ser);
				}
				else
				{
					mapProps = new Properties ();
				}
				boolean success = false;
				// Criteria follow only when this int is 1 and the next length is positive;
				// otherwise criteriaProps stays null and a plain addMap is used.
				if (dis.readInt () == 1)
				{
					length = dis.readInt();
					if(length>0)
					{
						ser = new byte[length];
						dis.readFully(ser);
						criteriaProps = CommonUtil.deSerializeProperties (ser);
					}
				 }
				success = handleAddOrUpdateMapOperation("addMap",mapName,mapProps,criteriaProps);
				ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
				DataOutputStream dos1 = new DataOutputStream (bar1);
				dos1.writeInt(choice);
				dos1.writeUTF(mapName);
				dos1.writeBoolean(success);
				dos1.flush();
				mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
				
			}
			else if (choice == 33) // update map
			{
				Properties mapProps = null;
				Properties criteriaProps = null;
				String type = dis.readUTF ();
				String mapName = dis.readUTF();
				int length = dis.readInt();
				byte[] ser = null;
				// Unlike add, a zero length leaves mapProps null here.
				if(length != 0)
				{
					ser = new byte[length];
					dis.readFully (ser);
					mapProps  = CommonUtil.deSerializeProperties (ser);
				}
				boolean success = false;
				if (dis.readInt () == 1)
				{
					length = dis.readInt();
					if(length>0)
					{
						ser = new byte[length];
						dis.readFully(ser);
						criteriaProps = CommonUtil.deSerializeProperties (ser);
					}
				 }
				success = handleAddOrUpdateMapOperation("updateMap",mapName,mapProps,criteriaProps);

				ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
				DataOutputStream dos1 = new DataOutputStream (bar1);
				dos1.writeInt(choice);
				dos1.writeUTF(mapName);
				dos1.writeBoolean(success);
				// On success the reply echoes the map properties, a criteria flag (1 plus length
				// and bytes, or 0), and the "over" marker. On failure it ends after the boolean.
				if(success)
				{
					ser = CommonUtil.serializeProperties(mapProps);
					length = ser.length;
					dos1.writeInt(length);
					dos1.write(ser,0,length);
					if(criteriaProps != null)
					{
						ser = CommonUtil.serializeProperties(criteriaProps);
						int criteriaLength = ser.length;
						dos1.writeInt(1);
						dos1.writeInt(criteriaLength);
						dos1.write(ser,0,criteriaLength);

					}
					else
					{
						dos1.writeInt(0);
					}
					dos1.writeUTF("over");
				}
				dos1.flush();
				mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
			}
			else if( choice == 5 ) // map being saved
			{
				// The first string is skipped and the second is the map name. This is one of two
				// paths that return false, the other being an unknown code.
				dis.readUTF ();
				String map = dis.readUTF (); // MapName
				mapsBeingSaved.addElement (map);
				return false;
			}
			else if(choice == 24) // update group data
			{
				// Frame layout: group context, group name, group data; the data is stored under
				// the name in users/<context>/MapGroups.conf below the root directory.
				String groupContext = dis.readUTF();
				String groupName = dis.readUTF();
				String groupData = dis.readUTF();

				String groupFileName = "MapGroups.conf";
				Properties p = new Properties();

				File f = null;
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try
				{
					f = new File (new String (PureUtils.rootDir+"/users/"+groupContext + File.separator + groupFileName));
					// A context that resolves outside the users directory, such as "../x", raises
					// an IOException that is logged, and the file is left untouched.
					if (! isWithin (PureUtils.rootDir+"/users", f))
						throw new IOException ("Invalid group context " + groupContext);
					// The existing entries are loaded first, so writing the file back replaces
					// only this group's key and keeps the others.
					if (f.exists ())
					{
						fis = new FileInputStream (f);
						p.load (fis);
						fis.close (); fis = null;
					}
					p.put( groupName,  groupData);
					// File does not create folders, so a context whose folder is absent fails here
					// with an IOException that is only logged.
					fos = new FileOutputStream (f);
					p.save (fos, "");
					fos.close (); fos = null;
				}
				catch (IOException ioe)
				{
					NmsLogMgr.MAPERR.fail ("Error :" +ioe, ioe);
				}
			}
			else if (choice == 17) // sync file
			{
				try
				{
					// Frame layout: file name, context, map directory. The file is first looked
					// for under rootDir/context, and the map directory is the fallback.
					String fileName = dis.readUTF();
					String context = dis.readUTF();
					String mapDir = dis.readUTF();

					File sourceFile = new File(new String(PureUtils.rootDir+"/"+context+File.separator+fileName));

					// fall back to the map directory unless it is "dummy"
					if(!(sourceFile.exists ())&&(!mapDir.equalsIgnoreCase("dummy")))
						sourceFile=
							new File(new String(PureUtils.rootDir+"/"+mapDir+File.separator+fileName));

					// The check runs after the fallback, so whichever path was chosen must resolve
					// under the root directory.
					if (! isWithin (PureUtils.rootDir, sourceFile))
						throw new IOException ("Invalid file requested " + fileName);

					BufferedReader br = new BufferedReader (new InputStreamReader (CommonUtil.openFile (sourceFile)));
					StringBuffer data=new StringBuffer();
					try
					{

						String templine="";
						// Lines are rejoined with "\n", so CRLF endings become LF and the last
						// line also gets a newline.
						while ( (templine=br.readLine())!=null )
						{
							data.append(templine+"\n");
						}
					}
					catch ( Exception e )
					{
						// A read error is only logged, and whatever was read so far is still sent.
						NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot read file")+fileName,null);
					}
					finally
					{
						br.close ();
					}

					ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
					DataOutputStream dos1 = new DataOutputStream (bar1);
					dos1.writeInt(17);
					// writeUTF refuses text longer than 65535 encoded bytes; the
					// UTFDataFormatException lands in the outer catch, which sends an empty reply
					// instead.
					dos1.writeUTF(data.toString ());
					dos1.flush ();
					mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());

				}
				catch(Exception e)
				{
					// A rejected path, a missing file or an oversized file all end in a code 17
					// frame with an empty string.
					NmsLogMgr.MAPERR.fail("Error getting file : GET_SYNC_FILE "+e,null);//No I18N
					StringBuffer data=new StringBuffer("");
					ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
					DataOutputStream dos1 = new DataOutputStream (bar1);
					dos1.writeInt(17);
					dos1.writeUTF(data.toString ());
					dos1.flush ();
					mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
				}
			}
			else if (choice == 28) // invoke server class
			{
				try
				{
					// Frame layout: class name, int size, then size bytes of a serialized String
					// array.
					String className = dis.readUTF();
					String value = " ";
					int size = dis.readInt();
					byte[] serializedArguments = new byte[size];
					dis.readFully(serializedArguments,0,size);
					String[] arguments = NmsUtil.deSerializeStringArray(serializedArguments);
					try
					{
						// Only users holding "Runtime Administration" reach invokeClass. A denial
						// and an invocation failure both produce a code 28 frame with an empty
						// string, the same as an empty result.
						if(!NmsUtil.checkAuthorization(userName, "Runtime Administration"))
							throw new AuthorizationException("User " + userName + " is not authorized");
					   	value = NmsUtil.invokeClass(className, arguments);
						ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
						DataOutputStream dos1 = new DataOutputStream (bar1);
						dos1.writeInt(choice);
						dos1.writeUTF(value);
						dos1.flush ();
						mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
					}
					catch(Exception e)
					{
						NmsLogMgr.MAPERR.fail("Error invoking class : "+choice+e,null);//No I18N
						StringBuffer data=new StringBuffer("");
						ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
						DataOutputStream dos1 = new DataOutputStream (bar1);
						dos1.writeInt(choice);
						dos1.writeUTF(data.toString ());
						dos1.flush ();
						mainSession.scheduleSend (MAPID, uniqueID, bar1.toByteArray ());
					}
				}
				catch(IOException ioe)
				{
					// Failures while reading the arguments are only printed, and no reply frame is
					// sent.
					ioe.printStackTrace();	
				}
			}
			else if(choice == 35) // map no longer viewed
			{
				// From then on, non-mapdb updates for this map are dropped.
				String map = dis.readUTF ();
				mapsBeingViewed.removeElement (map);
			}
			else return false;
		}
		catch(IOException ioe) {
			// This method only logs and returns true; it does not close the session itself.
			NmsLogMgr.MAPUSER.log (NmsUtil.GetString("Error in Client Session. Aborting  Session.")+ioe,2);
			ioe.printStackTrace();
		}
		return true;
	}

	/**
	 * If getInstance throws, authObs stays null, the next call tries again, and the caller
	 * receives null.
	 */
	private AuthObserverImpl getAuthObserver ()
    {
        if (authObs == null)
        {
            try
            {
                authObs = AuthObserverImpl.getInstance();
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting an handle for authObserver"+
										" in MapSessionForwarder . ")+e,null);
            }
        }
        return authObs;
    }

	/**
	 * Canonical paths resolve "..", so "root/users/../etc/x" becomes "root/etc/x" and fails the
	 * check. The trailing separator stops a base "/r/users" from matching "/r/usersX/f". The base
	 * directory itself also fails, because its canonical path has no trailing separator.
	 */
	private static boolean isWithin (String baseDir, File f) throws IOException
	{
		String base = new File (baseDir).getCanonicalPath ();
		if (! base.endsWith (File.separator))
			base = base + File.separator;
		return f.getCanonicalPath ().startsWith (base);
	}

	/**
	 * Replays the queued calls in arrival order. Because the viewed and saved filters run inside
	 * mapUpdate, they use the lists as they are at replay time, not at queue time.
	 */
	void dispatchPendingUpdates()
	{
		for(java.util.Enumeration e = pendingUpdates.elements();e.hasMoreElements();)
		{
			Hashtable h = (Hashtable)e.nextElement();
			mapUpdate(((Integer)h.get("code")).intValue(),(String)h.get("mapname"),(String)h.get("type"),(Instruction)h.get("instruction"));
		}
		// The queue is cleared only after every queued call has been replayed.
		pendingUpdates.removeAllElements();
	}
	/*Converting old .menu to .menu.xml*/
	void convToXML(String userName){
		
		
		 // Two shared menu folders and two folders for this user are used, each relative to the
		 // root directory.
		 String mapmenu=new String("mapdata/menus/");
		String listmenu=new String("listmenus/");
		String usermapmenu=new String("users/"+userName+"/mapmenus/");
		String userlistmenu=new String("users/"+userName+"/listmenus/");
		
		File ff=new File(new String (PureUtils.rootDir+mapmenu));
		File ff1=new File(new String (PureUtils.rootDir+listmenu));
		int dirsize=ff.list().length;
		dirsize=Math.max(dirsize,ff1.list().length);
			
		// The user folders are created first so that listing them below returns an array.
		ff=new File(PureUtils.rootDir+usermapmenu);
		if(! ff.exists())
			ff.mkdirs();
		ff1=new File(PureUtils.rootDir+userlistmenu);
		if(! ff1.exists())
			ff1.mkdirs();
		
		dirsize=Math.max(dirsize,Math.max(ff.list().length,ff1.list().length));
		
		// Each name ending in ".menu" is passed to an XMLConv constructor together with its
		// folder; other files are ignored, and the constructed object is discarded.
		String []s=(new File(PureUtils.rootDir+mapmenu)).list();
		for(int i=0;i<s.length;i++)
			if(s[i].endsWith(".menu"))
				new XMLConv(s[i],mapmenu);
		s=(new File(PureUtils.rootDir+listmenu)).list();
		for(int i=0;i<s.length;i++)
			if(s[i].endsWith(".menu"))
				new XMLConv(s[i],listmenu);
		s=(new File(PureUtils.rootDir+usermapmenu)).list();
		for(int i=0;i<s.length;i++)
			if(s[i].endsWith(".menu"))
				new XMLConv(s[i],usermapmenu);
		s=(new File(PureUtils.rootDir+userlistmenu)).list();
		for(int i=0;i<s.length;i++)
			if(s[i].endsWith(".menu"))
				new XMLConv(s[i],userlistmenu);
	}
	/**
	 * Returns null when the object is not found or the lookup throws RemoteException. Otherwise it
	 * returns the object's Properties with "className" added.
	 */
	public Properties getPropertiesOfObject(String moName)
	{
		try
		{
			Object MO = msb.getObject(userName,moName);
			Properties p=null;
			if(MO == null) return p;
			// Groups are additionally tagged "isMapGroup"="true".
			if( MO instanceof MapGroup )
			{
				p = ((MapGroup) MO).getProperties();
				p.put("isMapGroup","true");
			}
			else if( MO instanceof MapLink )
				p = ((MapLink) MO).getProperties();
			else if( MO instanceof MapContainer )
				p = ((MapContainer) MO).getProperties();
			else if( MO instanceof MapSymbol )
				p = ((MapSymbol) MO).getProperties();
			else if( MO instanceof MapDB )
				p = ((MapDB) MO).getProperties();
			else if( MO instanceof ManagedMapObject )
				p = ((ManagedMapObject) MO).getProperties();

			p.put("className",MO.getClass().getName());
			return p;
		}
		catch(RemoteException re)
		{
			NmsLogMgr.MAPERR.fail("Problem in getting an object in MapSessionForwarder "+re.getMessage(),null);
			return null;
		}
	}

	/**
	 * Synchronized, and sent with send rather than scheduleSend. Any exception, such as a
	 * ClassCastException when the name is not a MapDB, drops the partly built frame, logs it and
	 * sends an ERROR frame.
	 */
	private synchronized void sendMapDetails (String map, String type)
	{
		try
		{
			MapDB mdb = (MapDB) msb.getObject (userName, map);
			ByteArrayOutputStream bar = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (bar);

			dos.writeInt (15);
			dos.writeUTF (map);
			dos.writeUTF (type);

			// Frame after the header: "OK", property length and bytes, criteria flag (1 plus
			// length and bytes, or 0), symbol count, each symbol as length and bytes, then "over".
			// A missing map gives "sorry" and nothing else.
			if (mdb != null)
			{
				byte[] ser = CommonUtil.serializeProperties (mdb.getProperties ());
				int length = ser.length;
				dos.writeUTF ("OK");
				dos.writeInt (length);
				dos.write (ser, 0, length);
				Properties criteriaProps = mdb.getCriteriaProperties();
				if(criteriaProps != null)
				{
					dos.writeInt(1);
					ser = CommonUtil.serializeProperties(criteriaProps);
					length = ser.length;
					dos.writeInt(length);
					dos.write(ser,0,length);
				}
				else
				{
					dos.writeInt(0);
				}
				int size = 0;
				// The symbols are looked up by the name stored in the MapDB, not by the requested
				// name.
				Vector symbolsmap=msb.getAllSymbolProps(userName, mdb.getName());
				if( symbolsmap != null )
					size = symbolsmap.size();
				dos.writeInt (size); // number of symbols
				Properties prop = null;
				for (int i = 0; i < size; i++)
				{
					prop = (Properties)symbolsmap.elementAt(i);
					if(prop != null)
					{
						ser = CommonUtil.serializeProperties (prop);
						length = ser.length;
						dos.writeInt (length);
						dos.write (ser, 0, length);
					}
					else
					{
						// A null entry is written as length 0, so the count still matches the
						// number of entries.
						dos.writeInt(0);
					}
				}
				dos.writeUTF ("over");
			}
			else
			{
				dos.writeUTF ("sorry");
			}

			// mapUpdate also calls this with type "mapdata/" when an update carries a "change"
			// parameter.
			mainSession.send (MAPID, uniqueID, bar.toByteArray ());
		}
		catch (Exception e)
		{
			NmsLogMgr.MAPERR.fail (" Exception sending map details to client of map-" + map
									+" "+e, e);
			error(" Exception sending map details to client of map-"+map+" "+e);
		}
	}


	/**
	 * Undoes the update-client and authorization registrations made in the constructor.
	 */
	public void close()
	{
		MapUpdateClient updateClient = (MapUpdateClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("MAP_UPDATE");
		if(updateClient != null)
			updateClient.deRegisterMapSessionForwarder(this);
		try
		{
			AuthorizationAdmin nmsAuth = (AuthorizationAdmin) NmsUtil.getAPI("NmsAuthAdminAPI");
			nmsAuth.deRegisterFromAllUpdates(this);
		}
		catch (RemoteException e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deRegistering from AuthorizationAdmin "+
									"in MapSessionForwarder . ")+e,null);
			e.printStackTrace ();
		}
	}

	/**
	 *	The update instruction from the API will be sent to the socket.
	 *	Updates that arrive before the client is ready are queued and
	 *	dispatched once it is.
	 */
	public void mapUpdate(int type,String mapName,String element,Instruction instr)
	{

		//MOProperties contains attributes of the element being added,updated or deleted
		//properties contains properties to be sent to Map Client

		String change = null;
		// Queued before any filter runs; the Hashtable keys match what dispatchPendingUpdates
		// reads back.
		if(! ready) //Client not Ready.
		{
			Hashtable h = new Hashtable();
			h.put("code",new Integer(type));
			h.put("mapname",mapName);
			h.put("type",element);
			h.put("instruction",instr);
			pendingUpdates.add(h);
			return;
		}

		String propertiesType = null;
		// Status, bulk delete and refresh instructions return before the saved and viewed checks
		// below; statusUpdate applies its own viewed check.
		if(type==Instruction.STATUS_UPDATE)
		{
			statusUpdate(mapName,(String)instr.getParameter(element),instr);
			return;
		}
		else if(type==Instruction.BULK_DELETE)
		{
			//send Bulk delete Updates
			Vector mObjectNames=(Vector)instr.getParameter(element);
			// Code 34 frame: int length plus the serialized Vector stored under the element
			// parameter.
			sendUpdateVector(34,mObjectNames);
			return;
		}
		else if(type==Instruction.REFRESH_VIEWS)
		{
			//send Customviews refresh update to client
			Vector mMapNames = (Vector)instr.getParameter(element);
			sendUpdateVector(36,mMapNames);
			return;
		}

		// Examples: an update for a symbol on map "A" is dropped while "A" is being saved, or
		// while the client views only "B". A mapdb update passes the viewed check.
		if (mapsBeingSaved.indexOf (mapName) >= 0)
			return;
		if( (mapsBeingViewed.indexOf (mapName) < 0) && (! element.equals("mapdb")) )
	       		return;
		propertiesType = element;

		// The element also names the instruction parameter that holds the object's name; for
		// example, element "symbols" reads parameter "symbols".
		String name = (String)instr.getParameter(propertiesType);
		Properties props = null;
		Properties criteriaProps = null;
		Properties panelProps = null;
		String updateType = "";
		Properties MOProperties=	(Properties)instr.getParameter("MOProperties");

		// Symbols are handled by addedNewSymbols, using "symbolsInHash" when present and
		// non-empty, otherwise a one-entry table of name to MOProperties.
		if(type== Instruction.ADD)
		{
			if(propertiesType.equals("symbols"))
			{
				Hashtable htable = (Hashtable)instr.getParameter("symbolsInHash");
				if(htable==null || htable.isEmpty())
				{
					htable = new Hashtable();
					htable.put(name,MOProperties);
				}
				addedNewSymbols(mapName,htable,instr);
	   	 		return;
			}
			// Properties carried by the instruction take precedence; otherwise they are fetched by
			// name, which can yield null, and then nothing is sent.
			props = (Properties)instr.getParameter("properties");
			if(props == null)
				props= getPropertiesOfObject(name);

  		// Panel properties fall back from the instruction to the DB node attributes, then to an
  		// empty set. The index falls back to the DB position under the parent. Any exception is
  		// only logged, so the add is still sent.
  		if(element.equals("mapdb"))
  		{
  			String parent = "Maps";
  			try
  			{
	  			panelProps = (Properties)instr.getParameter("panelProps");
		  		if(panelProps == null)panelProps = dbUtility.getNodeAttributes(mapName,userName,null);
			  	if(panelProps == null)panelProps = new Properties();
	  			// The default "Maps" is replaced by the instruction's value even when that value
	  			// is null.
	  			parent = (String)instr.getParameter("parent");
		  		String i = (String)instr.getParameter("index");
		  		if(parent != null)panelProps.put("parentNode",parent);
		  		if(i != null)panelProps.put("index",i);
		  		else panelProps.put("index",String.valueOf(dbUtility.getNodeIndex(userName,mapName,parent)));
			  }
  			catch(Exception exe)
  			{
  				NmsLogMgr.MAPUSER.log (NmsUtil.GetString("Exception while getting Node index.")+exe,2);
  			}
				updateType = "add";
				// Listing the new map as viewed lets later updates for its contents through the
				// filter above.
				mapsBeingViewed.addElement (mapName);
			}
			else
				updateType = "add";

		}
		else if (type== Instruction.DELETE)
		{
			// Delete frames carry only the object's name under "key".
			props = new Properties ();
			props.put ("key", name);
			updateType = "delete";

			// A map deletion stops tracking the map and is sent at once, skipping the scope check
			// below.
			if(element.equals("mapdb"))
			{
				mapsBeingViewed.removeElement (mapName);
				sendUpdateProperties (updateType + propertiesType, mapName, props, null, null);
				return;
			}
		}
		else if (type== Instruction.UPDATE)
		{
			// The name is added as "key" to the properties, whether they came from the instruction
			// or from a fresh lookup.
			props = (Properties)instr.getParameter("properties");
			if(props == null)
				props =  getPropertiesOfObject(name);
			if(props != null)
				props.put("key", name);

			updateType = "update";
			// A non-null "change" means the map is resent in full; criteria are only read when it
			// is null.
			change = (String)instr.getParameter("change");
			if(change == null)
				criteriaProps = (Properties)instr.getParameter("criteria");

		  if(element.equals("mapdb"))
  		{
  			String parent = "Maps";
  			try
  			{
	  			panelProps = (Properties)instr.getParameter("panelProps");
		  		if(panelProps == null)panelProps = dbUtility.getNodeAttributes(mapName,userName,null);
			  	if(panelProps == null)panelProps = new Properties();
	  			parent = (String)instr.getParameter("parent");
		  		String i = (String)instr.getParameter("index");
		  		if(parent != null)panelProps.put("parentNode",parent);
		  		if(i != null)panelProps.put("index",i);
			  }
  			catch(Exception exe)
  			{
  				NmsLogMgr.MAPUSER.log (NmsUtil.GetString("Exception while getting Node index.")+exe,2);
  			}
		  }
		}

		if(props != null)
		{
			// Map-level updates skip the scope check. For other elements, an UPDATE is re-typed by
			// comparing visibility before and after, and ADD or DELETE is sent only when
			// MOProperties match the user's scope.
			boolean CustomViewVisible = true;
			if(! element.equals("mapdb"))
			{
					// Before and after both visible gives "update", only before gives "delete"
					// (key only), only after gives "add" (fresh properties), and neither sends
					// nothing.
					if( type == Instruction.UPDATE )
				{
					Properties oldObejctProps = (Properties) instr.getParameter("oldMOProperties");
					Properties newObjectProps = (Properties) instr.getParameter("newMOProperties");
					updateType = getOperationForObjNameChange( oldObejctProps,newObjectProps,userName);
					if(updateType!=null)
						props = preparePropertiesForOperation(updateType,props);
					else
						CustomViewVisible=false;
				}
				else
					CustomViewVisible=checkIfUpdateWithInScopeCriteria (userName,msb.getMapModuleID(),MOProperties);
			}
			if(CustomViewVisible)
			{
				// The frame name joins the type and the element; for example, "update" plus
				// "symbols" gives "updatesymbols".
				if(change != null)
				{
					sendMapDetails(mapName,"mapdata/");
				}
				else
					sendUpdateProperties (updateType + propertiesType, mapName, props, criteriaProps, panelProps);
			}

		}
	}

/**
 * @param oldProps Properties of Object with old name.
 * @param newProps Properties of Object with new name.
 * @param userName Username.
 *
 * @return String  the type of update for Object Name change.
 *
 **/
private   String  getOperationForObjNameChange
									( Properties oldProps, Properties newProps,String userName)
{
	// Null or empty property sets count as visible, so an update carrying neither old nor new
	// properties becomes "update".
	String returnKey=null;
	boolean  visibilityOfOldName=checkIfUpdateWithInScopeCriteria (userName,
								msb.getMapModuleID(),oldProps);
	boolean visibilityOfNewName=checkIfUpdateWithInScopeCriteria (userName,
							msb.getMapModuleID(),newProps);

	if( visibilityOfOldName && visibilityOfNewName )
		returnKey="update";
	else if( visibilityOfOldName && (! visibilityOfNewName ) )
		returnKey="delete";
	else if( (! visibilityOfOldName) && visibilityOfNewName )
		returnKey="add";
	return returnKey;
}
/**
 *  @see getOperationForObjNameChange.
 * @param operationType Type of update.
 * @param props Object Properties.
 * @return Properties Properties of Object.
 *
 **/
private   Properties  preparePropertiesForOperation(String operationType,Properties props)
{
	// "delete" reduces the properties to just the key. "add" re-fetches them by key and can return
	// null when the object is gone. Any other type returns the properties unchanged.
	if(operationType.trim().equals("delete"))
	{
		String name = null;
		if(props != null)
			name = props.getProperty("key");
		if(name!= null)
		{
			props = new Properties();
			props.setProperty("key",name);
		}
	}
	else if(operationType.trim().equals("add"))
	{
		String name = null;
		if(props != null)
			name = props.getProperty("key");
		if(name != null)
			props= getPropertiesOfObject(name);
	}
	return props;
}
/**
 * This method checks wether Update falls inside ScopeCriteria of CustomView or not.
 *@param	uName Username
 *@param	moduleId ModuleId
 *@param	moObjectProps Properties of Object Updated
 * 
 */
private boolean checkIfUpdateWithInScopeCriteria(String uName,String moduleId,Properties moObjectProps)
{
	// Starts as visible. Null or empty properties skip the check, and any exception, including a
	// null observer, is logged and treated as visible.
	boolean CustomViewVisible=true;
	AuthObserverImpl authObs = getAuthObserver();
	try
	{
	 	if( moObjectProps != null && (! moObjectProps.isEmpty() ) )
  		CustomViewVisible = authObs.isCriteriaMatch(uName, moduleId,moObjectProps);
	}
	catch(Exception e)
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception is thrown while" +
							" checking the scopecriteria in MapSessionForwarder . ")+e,null);
			return true;
	}
	return  CustomViewVisible;
}

	public void statusUpdate (String mapName, String name, Instruction instruction)
	{
		// An empty map name, or a comma-separated list such as "A,B", bypasses the viewed check; a
		// single unviewed name returns here.
		if (!mapName.equals("") && mapName.indexOf(",") == -1 && !mapsBeingViewed.contains (mapName))
			return;
		String updateType = "";
		Properties props = (Properties)instruction.getParameter ("newMOProperties");
		Properties oldProps =(Properties) instruction.getParameter("oldMOProperties");
		Properties criteriaProps = null;
		Properties panelProps = null;
		// The element is the instruction's type, and the check below assigns the same value again.
		String element=instruction.getType ();
		if (instruction.getType () != null)
			element = instruction.getType ();
		// A change of visibility is first turned into delete or add frames. "update", or no result
		// at all, falls through to the status frame only.
		updateType = getOperationForObjNameChange(oldProps,props,userName);
		if(updateType != null && updateType.equals("delete"))
		{
			// Each character of " , " is a delimiter. The i-th name pairs with the i-th map, so
			// names "s1,s2" and maps "A,B" delete s1 from A and s2 from B. Deletions return
			// without a status frame.
			StringTokenizer sname = new StringTokenizer (name, " , ");
			StringTokenizer smapName  = new StringTokenizer ( mapName , " , ");
			int nosyms = sname.countTokens();
			String single_name="";
			props=null;
			for(int index=0;index<nosyms;index++)
			{
				props= new Properties();
				single_name=sname.nextToken();
				props.put ("key",single_name);
				sendUpdateProperties (updateType + element, smapName.nextToken(), props, criteriaProps, panelProps);
			}
			return; 
		}
	 //forward add instructions received through status update
	 if(updateType != null && updateType.equals("add"))
	 {
		//get properties of object and mapName
			StringTokenizer sname = new StringTokenizer (name, " , ");
			// Add frames pair names and maps the same way, and objects that cannot be fetched are
			// skipped. Unlike delete, execution continues to the status frame afterwards.
			StringTokenizer smapName  = new StringTokenizer ( mapName , " , ");
			int nosyms = sname.countTokens();
			String single_name="";
			props=null;
			for(int index=0;index<nosyms;index++)
			{
				single_name=sname.nextToken();
				props = getPropertiesOfObject(single_name);
				if(props !=null)
					sendUpdateProperties (updateType + element, smapName.nextToken(), props, criteriaProps, panelProps);
			}
	 }
	 // Code 20 frame: map name, object name, element, then the serialized "props" parameter as
	 // length and bytes, sent with "0" as the sender.
	 String multipleUpdates="0";
		try
		{
			ByteArrayOutputStream bar1 = new ByteArrayOutputStream ();
			DataOutputStream dos1 = new DataOutputStream (bar1);
			dos1.writeInt (20);
			dos1.writeUTF (mapName);
			dos1.writeUTF (name);
			dos1.writeUTF (element); // type of element: link/symbol/group
			byte []ser = CommonUtil.serializeProperties((Properties) instruction.getParameter ("props"));

			int length = ser.length;
			dos1.writeInt (length);
			dos1.write (ser, 0, length);
			dos1.flush ();
			mainSession.send (MAPID, multipleUpdates, bar1.toByteArray ());
		}
		catch (IOException ioe)
		{
			NmsLogMgr.MAPUSER.log (NmsUtil.GetString("IO Error sending status update to MapClient.")+ioe,2);
		}
	}

	/**
	 * The "username" entry may be one String or a Vector of names; changes meant for other users
	 * return here.
	 */
	public void update( String updateType , Properties props ) throws RemoteException
	{
		Vector userName = new Vector();
		if(props.get( "username" ) instanceof String)
			userName.addElement(props.get( "username" ));
		else
			userName = (Vector)props.get( "username" );
		// An empty list, or one without this session's user, ends the call.
		if( userName.isEmpty() || ! userName.contains(this.userName) )
			return;
		String moduleId=msb.getMapModuleID();

		 // A custom view was added or removed; maps are refreshed only when the view's scope
		 // equals this map module's ID.
		 if( updateType.equals("addedcustomview") || updateType.equals("removedcustomview") || updateType.equals("removedcustomviewcompletly")) {
		 	String cvscope=(String)props.get("cvscope");
		 	if(cvscope.equals(moduleId) ) {
		 		Instruction instruction = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
		 		// The refresh instruction holds the same Vector as mapsBeingViewed, not a copy.
		 		// mapUpdate sends it as a code 36 frame, or queues it if the client is not ready.
		 		Vector viewnames=mapsBeingViewed;
		 		instruction.setParameter("mapnames",viewnames);
		 		mapUpdate(Instruction.REFRESH_VIEWS ,null,"mapnames" ,instruction);
		 	}//No else here
		 }
		 else if(updateType.equals("changedviewproperty") || updateType.equals("deletedauthview") || updateType.equals("removedviewfromgroup") || updateType.equals("assignedviewtogroup") ) {
		 	// View property or group changes refresh only when the list of affected scopes
		 	// contains this module's ID.
		 	Vector cvscopes=null;
		 	cvscopes=(Vector)props.get("cvscopes");
		 	if(cvscopes != null && ! cvscopes.isEmpty() )
		 	  if(cvscopes.contains(moduleId)) {
		 			Instruction instruction = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
		 			Vector viewnames=mapsBeingViewed;
		 			instruction.setParameter("mapnames",viewnames);
		 			mapUpdate(Instruction.REFRESH_VIEWS ,null,"mapnames" ,instruction);
		 		}
		 }
  }

	
	/**
	 * Keeps only symbols inside the user's scope whose full properties can still be fetched.
	 * Nothing is sent if none remain. Frame layout: code 16, map name, count, each entry as length
	 * and bytes, then "over".
	 */
	void addedNewSymbols (String mapName, Hashtable symbols, Instruction instruction)
	{
		Vector htable = new Vector ();
		Enumeration symbolNames = symbols.keys();
		Properties moProps = null;
		while(symbolNames.hasMoreElements())
		{
			// The lookup uses the trimmed name, so a key stored with surrounding spaces yields
			// null MO properties, which the scope check treats as visible.
			String symName = ((String)symbolNames.nextElement()).trim();
			moProps = (Properties ) symbols.get(symName);
			boolean symbolVisible=checkIfUpdateWithInScopeCriteria ( userName, msb.getMapModuleID(),moProps);
			if(! symbolVisible)
				continue;
		    Properties p = getPropertiesOfObject(symName);
		    if(p!=null)
			htable.addElement(p);
		}
		int length =0;
		int size = 0;
		// Entries come from Hashtable key order, which is unspecified, so the symbols may be sent
		// in any order.
		if((size=htable.size()) == 0)return;

		String symCategory = "0";

		try{
			ByteArrayOutputStream bar = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (bar);

			// The sender is "0" rather than this client's ID, as with the other pushed updates.
			dos.writeInt (16);
			dos.writeUTF (mapName);
			dos.writeInt (size);
			for (int i = 0; i < size; i++)
			{
				byte []ser = CommonUtil.serializeProperties((Properties)htable.elementAt (i));
				length = ser.length;
				dos.writeInt (length);
				dos.write (ser, 0, length);
			}
			dos.writeUTF ("over");
			dos.flush ();
			mainSession.send (MAPID, symCategory, bar.toByteArray ());
		}
		catch (IOException ioe)
		{
			NmsLogMgr.MAPUSER.log ("IO Error sending update to MapClient "+ioe,2);
		}
	}

  // send the properties to the Map Client.
	private void sendUpdateProperties (String update, String mapName, Properties props, Properties criteriaProps, Properties panelProps )
	{
		// Every update frame uses the same layout: code 8, update name, map name, property length
		// and bytes, then a flag for criteria and a flag for panel properties, each either 1 plus
		// length and bytes, or 0.
		int length=0;
		String symCategory="0";
		try{
			ByteArrayOutputStream bar = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (bar);

			// Every delta update, whether add, delete or update, uses this single code; the update
			// string tells them apart.
			dos.writeInt (8);
			dos.writeUTF (update);
			dos.writeUTF (mapName);

			byte []ser = CommonUtil.serializeProperties(props);
			length = ser.length;
			dos.writeInt (length);
			dos.write (ser, 0, length);

			// The criteria block always comes before the panel block, and the client reads them in
			// that order.
			if(criteriaProps != null)
			{
				ser = CommonUtil.serializeProperties(criteriaProps);
				length = ser.length;
				dos.writeInt(1);
				dos.writeInt(length);
				dos.write(ser,0,length);
			}
			else
			{
				dos.writeInt(0);
			}

			if(panelProps != null)
			{
				ser = CommonUtil.serializeProperties(panelProps);
				length = ser.length;
				dos.writeInt(1);
				dos.writeInt(length);
				dos.write(ser,0,length);
			}
			else
			{
				dos.writeInt(0);
			}
			dos.flush ();
			mainSession.send (MAPID, symCategory, bar.toByteArray ());
		}
		catch (IOException ioe)
		{
			NmsLogMgr.MAPUSER.log (NmsUtil.GetString("IO Error sending update to MapClient ")+ioe,2);
		}
	}

	// send update vector to the Map Client.
	private void sendUpdateVector (int update, Vector updateVector )
	{
		// Frame layout: the given code (34 or 36), then an int length and the serialized Vector.
		int length=0;
		String symCategory="0";
		try{
			ByteArrayOutputStream bar = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (bar);

			dos.writeInt (update);

			byte []array = NmsUtil.serializeVector (updateVector);
			length = array.length;
			dos.writeInt (length);
			dos.write (array, 0, length);

			dos.flush ();
			mainSession.send (MAPID, symCategory, bar.toByteArray ());
		}
		catch (IOException ioe)
		{
			NmsLogMgr.MAPUSER.log (NmsUtil.GetString("IO Error sending update to MapClient ")+ioe,2);
		}
	}

	//send error to the Client
	void error(String errorMsg)
	{
		// Code 13 frame with the message text, sent immediately to the sender of the most recent
		// frame.
		try{
			ByteArrayOutputStream bar = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (bar);

			dos.writeInt (13);
			dos.writeUTF (errorMsg);
			dos.flush ();
			mainSession.send (MAPID, uniqueID, bar.toByteArray ());

		}
		catch (IOException ioe)
		{
			NmsLogMgr.MAPUSER.fail (NmsUtil.GetString("IO Error sending update to MapClient "), ioe);
		}
  }
	/**
	 * deletes Symbols,Links,Groups,Containers based on mapObjectType.
	 * @param mapObjectType Identifier of Map Element.(can be maplink,mapgroup,mapcontainer,mapsymbol).
	 * @param mapObjectName Name of Map Element Object to be deleted.
	 * @param mapName Name of the Map to which Map Element Object refers.
	 * @return boolean true incase the Map element has been deleted,false otherwise.
	 * @throws RemoteException if there is a problem communicating to the map module.
	 **/
	private boolean handleDeleteMapObject(String mapObjectType,String mapObjectName,String mapName)
														throws RemoteException
	{
		// Returns false for a null type, an unavailable map API, an unknown type, or any
		// exception, which is logged. Otherwise the API's own result is returned.
		if(mapObjectType != null && MapFE.getMapAPI() != null)
		{
			try{
				if(mapObjectType.equals("mapsymbol"))
					return MapFE.getMapAPI().deleteSymbol(mapName,mapObjectName);
			   else if(mapObjectType.equals("maplink"))
					return MapFE.getMapAPI().deleteLink(mapName,mapObjectName);
			   else  if(mapObjectType.equals("mapgroup"))
					return MapFE.getMapAPI().deleteGroup(mapName,mapObjectName);
			   else if(mapObjectType.equals("mapcontainer"))
					return MapFE.getMapAPI().deleteContainer(mapName,mapObjectName);
			}
		catch(Exception e)
		{
			NmsLogMgr.MAPUSER.fail("Exception in handleDeleteMapObject ",e);
			return false;
		}
		}
	return false;
	}
/**
 *@param	operationType Operation Name(can be addMap,updateMap)
 *@param	mapName  Name of Map Object to be added or updated
 *@param	mapProperties Properties of Map Object
 *@param	mapCriteriaProperties Properties of Map Object Scope
 */
private boolean handleAddOrUpdateMapOperation
		(String operationType, String mapName,Properties mapProperties,Properties mapCriteriaProperties)
{

		// Criteria, when present, select addCustomMap or the three-argument updateMap. Exceptions,
		// an unavailable API and unknown operation names all return false.
		if(MapFE.getMapAPI() != null)
			try{
				if(operationType.equals("addMap"))
				{
					if(mapCriteriaProperties !=null)
					 return MapFE.getMapAPI().addCustomMap(mapName,mapProperties,mapCriteriaProperties);
					else
					 return MapFE.getMapAPI().addMap(mapName,mapProperties);
				}
				else if(operationType.equals("updateMap"))
				{
					if(mapCriteriaProperties !=null)
						return  MapFE.getMapAPI().updateMap(mapName,mapProperties,mapCriteriaProperties);
					else
						return  MapFE.getMapAPI().updateMap(mapName,mapProperties);
				}
		}
		catch(Exception e)
		{
			return false;
		}
return false;
}
}
