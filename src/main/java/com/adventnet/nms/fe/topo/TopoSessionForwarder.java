/*
 * Handles the list-client channel of a front-end session by reading a request code and answering
 * on the same channel. receiveTheData dispatches on that code: 23 deletes an object described by
 * serialized Properties, 19 returns either a set of list icon names or the text of a file under
 * PureUtils.rootDir, and 27 runs a named class for users with runtime-administration rights. Each
 * reply is built in a byte buffer that starts with the request code and is queued through
 * mainSession.scheduleSend under MAPID and uniqueID. Session and object lookups are passed on to
 * TopoFE.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomSessionForwarder;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.jsp.DeleteObject;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.topodb.TopoConstants;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.AuthorizationException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class extends CustomSessionForwarder and overrides receiveTheData()
 * and getSession() to take care of the special requirements of TopologyMgr.
 */

public class TopoSessionForwarder extends CustomSessionForwarder
                                    implements TopoConstants
{
  /**
   * Channel name, passed to the superclass and used as the first argument of every scheduleSend
   * reply in this class.
   */
  static String MAPID = "LIST_CLIENT";

  Vector clientSpecificFields = new Vector();
  Hashtable filterVsClientSpecificFields = new Hashtable();
  
  /**
   * Supplies the icon names that code 19 returns when the folder argument is "dummy".
   */
  ListXMLConverter listConv = null;
  /**
   * Kept here, separately from what the superclass receives, so each reply can be queued with
   * scheduleSend.
   */
  private MainSocketSessionFE mainSession = null;

    /**
     * Sets the inherited moduleId, updateModuleId and primaryKey values that this forwarder works
     * with, then keeps both arguments for use by receiveTheData.
     */
    public TopoSessionForwarder(MainSocketSessionFE sSession,ListXMLConverter listxml)
    {
        super(sSession,MAPID);

        moduleId = "Network Database";
        updateModuleId = "list";
        primaryKey  = "name";

        listConv = listxml;
        mainSession = sSession;
    }

    private static TopoSessionBean topoSession = null;

    /**
     * Returns TopoFE's session bean, or null when the module is not initialized, because the
     * exception is caught and only its message is read.
     */
    protected CustomSessionBean getSession()
    {
        TopoSessionBean session = null;
        try 
        {
            session = TopoFE.getTopoSession();
        } 
        catch (ModuleNotInitializedException e) 
        {
            String sMsg = e.getMessage();
        }
        return session;
    }

    /**
     * Returns false only for codes other than 23, 19 and 27; handled codes return true even when
     * the work failed and was only logged.
     */
    public boolean receiveTheData(String mapName, int cMinCode, DataInputStream sdis)
    {
        try
        {
            int msgCode = cMinCode;
            DeleteObject dObj = null;
            ByteArrayOutputStream bout = null;
            DataOutputStream dout = null;
            
            /*
             * Object deletion
             */
            if ( msgCode == 23 )
            {
                // The request is an int length followed by that many bytes; readFully blocks until
                // all of them have arrived.
                byte byteArr[] = new byte[sdis.readInt()];
                sdis.readFully(byteArr);

                Properties props = CommonUtil.deSerializeProperties(byteArr);
                // The session's user name is added to the deserialized request before it reaches
                // deleteObject.
                props.put("userName", userName);
                
                dObj = new DeleteObject();
				String result = "";
				try
				{
						result = dObj.deleteObject(props);
				}
				catch(ModuleNotInitializedException mne)
				{
                    // In this case only the error string goes back, and no code-23 reply is
                    // queued.
                    sendErrorString("Module Not Initialized");
                    return true;
				}

                try
                {
                    bout = new ByteArrayOutputStream();
                    dout = new DataOutputStream (bout);
                    // Reply layout is int 23, int byte count, then the result bytes in the
                    // platform default charset; a result of "OK" gives 4 + 4 + 2 = 10 bytes.
                    dout.writeInt(23);
                    byte[] resultBytes = result.getBytes () ;
                    int i = resultBytes.length ;
                    dout.writeInt(i);
                    dout.write(resultBytes , 0 ,i);
                    (this.mainSession).scheduleSend (MAPID ,this.uniqueID , bout.toByteArray ());
                }
                catch(IOException io)
                {
                    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while sending return message from deletion of object. ") + io,null);
                }
            }
            else if(msgCode == 19)
            {
                // Sends either the list icons or the contents of the requested file
                try
                {
                    // The request carries three UTF strings in this order: file name, folder,
                    // fallback folder.
                    String fileName = sdis.readUTF();
                    String folder = sdis.readUTF();
                    String defautlFolder = sdis.readUTF();

                    // The literal folder "dummy" selects icon mode, where fileName is treated as a
                    // list name rather than a file.
                    if(folder.equals("dummy"))
                    {
                        Properties props = new Properties();

                        String icon = null;
                        // A getter that returns null leaves its key out, so the client receives
                        // only the icons that are defined.
                        if ((icon = listConv.getMenu (fileName)) != null)
                            props.put("MENU", icon);
                        if ((icon = listConv.getClear (fileName)) != null)
                            props.put("CLEAR_IMG", icon);
                        if ((icon = listConv.getWarn (fileName)) != null)
                            props.put("WARN_IMG", icon);
                        if ((icon = listConv.getMinor (fileName)) != null)
                            props.put("MINOR_IMG", icon);
                        if ((icon = listConv.getMajor (fileName)) != null)
                            props.put("MAJOR_IMG", icon);
                        if ((icon = listConv.getCritical (fileName)) != null)
                            props.put("CRITICAL_IMG", icon);
                        if ((icon = listConv.getUnknown (fileName)) != null)
                            props.put("UNKNOWN_IMG", icon);
                        try
                        {
                            byte[] byteArr = CommonUtil.serializeProperties(props);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream dOut = new DataOutputStream(bos);

                            // Reply layout is int 19, int length, then the serialized Properties
                            // bytes.
                            dOut.writeInt(19);

                            int i = byteArr.length ;
                            dOut.writeInt(i);
                            dOut.write(byteArr , 0 ,i);
                            dOut.flush();
                            (this.mainSession).scheduleSend(MAPID ,this.uniqueID , bos.toByteArray());
                        }
                        catch(Exception exc)
                        {
                            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while sending sendListIcon")+exc,exc);
                        }
                    }
                    else
                    {
                        // The path is rootDir, "/", folder, separator, fileName.
                        File fileReturned = new File(new String(PureUtils.rootDir+"/"+folder+File.separator+fileName));
                        // The fallback folder is tried only when the first file is missing and the
                        // fallback is not "dummy". The fallback's existence is not checked, so a
                        // missing file surfaces as an exception from openFile and reaches the
                        // catch below.
                        if(!fileReturned.exists())
                            if (!defautlFolder.equalsIgnoreCase("dummy"))
                            {
                                //the file may not be present in the given folder.
                                //so we look it up in the default folder
                                fileReturned = new File(new String(PureUtils.rootDir+"/"+defautlFolder+File.separator+fileName));
                            }

                        // Rejects names that resolve outside the root, such as "../x"; the
                        // IOException reaches the catch below, which sends an empty reply.
                        if(!isUnderRoot(fileReturned))
                            throw new IOException("Invalid file path " + fileName);

                        BufferedReader br = new BufferedReader(new InputStreamReader(CommonUtil.openFile(fileReturned)));

                        StringBuffer fileContent = new StringBuffer();

                        try
                        {
                            String line = null ;
                            // Every line gets "\n" appended whatever its original ending was; if
                            // reading fails partway, the lines read so far are still sent.
                            while ( (line = br.readLine()) != null)
                            {
                                fileContent.append(line + "\n");
                            }
                        }
                        catch (Exception e)
                        {
                            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read file") + fileName,null);
                        }

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dOut = new DataOutputStream(bos);

                        dOut.writeInt(19);
                        // writeUTF accepts at most 65535 encoded bytes. Larger content throws a
                        // UTFDataFormatException, and the catch below then sends empty content
                        // instead.
                        dOut.writeUTF (fileContent.toString());
                        dOut.flush();
                        (this.mainSession).scheduleSend (MAPID , this.uniqueID , bos.toByteArray());
                    }

                }
                catch (Exception e)
                {
                    // Any failure still answers with code 19 and an empty string, so the client
                    // receives a reply for every code-19 request.
                    NmsLogMgr.TOPOERR.fail("Error getting file : GET_SYNC_FILE "+e,null);

                    StringBuffer fileContent = new StringBuffer();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dOut = new DataOutputStream(bos);

                    dOut.writeInt(19);
                    dOut.writeUTF (fileContent.toString());
                    dOut.flush();
                    (this.mainSession).scheduleSend (MAPID , this.uniqueID , bos.toByteArray());
                }

                return true;
            }
            else if(msgCode == 27)
            {
                // Invokes the requested class with the given arguments and sends back its result
                try
                {
                    // The request carries a class name as UTF, then an int length, then a
                    // serialized string array of arguments.
                    String className = sdis.readUTF();

                    int length = sdis.readInt();
                    byte[] byteArr = new byte[length];

                    sdis.read(byteArr, 0, length);

                    String[] props = null;

                    props = NmsUtil.deSerializeStringArray(byteArr);

                    try
                    {
                        // Only users who pass the "Runtime Administration" check reach
                        // invokeClass; others go to the catch below and receive an empty string.
                        if(!NmsUtil.checkAuthorization(userName, "Runtime Administration"))
                            throw new AuthorizationException("User " + userName + " is not authorized");
                        String returnValue = NmsUtil.invokeClass(className, props);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dOut = new DataOutputStream(bos);

                        dOut.writeInt(msgCode);
                        dOut.writeUTF(returnValue);
                        dOut.flush();
                        (this.mainSession).scheduleSend (MAPID , this.uniqueID , bos.toByteArray());

                    }
                    catch(Exception excpn)
                    {
                        // A failure replies with code 27 and an empty string, the same layout as a
                        // successful reply.
                        NmsLogMgr.TOPOERR.fail("Error invoking class : " + msgCode+excpn,null);

                        StringBuffer fileContent = new StringBuffer();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dOut = new DataOutputStream(bos);

                        dOut.writeInt(msgCode);
                        dOut.writeUTF (fileContent.toString());
                        dOut.flush();
                        (this.mainSession).scheduleSend (MAPID , this.uniqueID , bos.toByteArray());
                    }
                }
                catch(IOException excpn)
                {
                    // If reading the request fails, only a stack trace is printed, no reply is
                    // queued, and the method returns true.
                    excpn.printStackTrace();
                }
            }
            else
            {
                return false;
            }
        }
        catch (IOException ioe)
        {
            // Catches IOExceptions that escape the branches, such as a failed read in the code-23
            // branch or a failed write of the code-19 error reply. It logs them and falls through
            // to return true.
            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error in Client Session.Aborting  Session.")+ioe, 2 );
            NmsLogMgr.TOPOUSER.log(ioe.toString(),2);
        }

        return true;
    }

    /**
     * Returns null after logging if the TopoFE lookup throws anything, so callers must handle
     * null.
     */
    public Properties getPropertiesOfObject(String objectName)
    {
    	try
    	{
    		return TopoFE.getCommonAPI().getPropertiesOfObject(objectName);
    	}
    	catch(Exception exc)
    	{
    		log("error getting properties of object "+objectName+" "+exc);
    		return null;
    	}
    }
    
    /**
     * Writes the message to the TOPOUSER log at level 3.
     */
    protected void log(String message)
    {
    	NmsLogMgr.TOPOUSER.log(message,3);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator rejects sibling directories that share a prefix: with root "/opt/nms", the path
     * "/opt/nmsx/a" fails. The root directory itself also fails.
     */
    private static boolean isUnderRoot(File f) throws IOException
    {
        String root = new File(PureUtils.rootDir).getCanonicalPath();
        return f.getCanonicalPath().startsWith(root + File.separator);
    }
    
    /**
     * Builds a new handler on every call from the current session, userName, moduleId and latest
     * values.
     */
    protected UpdateHandlerImpl getUpdateHandler(){
    	return new UpdateHandlerImpl(this, session, userName, moduleId, latest);
    }
}
