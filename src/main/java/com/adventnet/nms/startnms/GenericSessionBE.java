/*
 * Decodes each frontend message as a data stream whose first int is the request type, acts on it,
 * and replies with a data stream whose first int echoes that type. Replies go back through
 * MainSocketSessionBE.scheduleSend under GENERIC_SESSION_ID, the same id the constructor registers
 * with, so the main session routes both directions through this object. Runtime admin requests are
 * handed unchanged to the module session named inside them. A shutdown request may end the JVM
 * once its reply has been sent.
 */
package com.adventnet.nms.startnms;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;
import com.adventnet.nms.admin.ShutDownHook;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authentication.AuthenticationAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class used for processing messages received from the frontend.
 * These messages are not specific to any module.
 * It handles sending the class path to the client, shutting down
 * the server and issuing authentication challenges.
 * <p>  
 * Request types :<br>
 *  1000 - runtime admin request forwarded to a module session;<br>
 *  1001 - class path request;<br>
 *  1002 - shut down the server;<br>
 *  1003 - challenge for a user;<br>
 *  804 - server type request.<br>
 *
 *@see SocketConnectionBE
 *@see SocketSessionConnectionBE
 */
public class GenericSessionBE implements SocketSessionConnectionBE, GenericConstants 
{
    /**
     * Key under which this object registers with the main session and under which every reply is
     * scheduled.
     */
    private static String GENERIC_SESSION_ID = "GENERIC_ID" ;
	MainSocketSessionBE mainSession = null;
	private String uniqueId = null;

	public GenericSessionBE(MainSocketSessionBE mss)
	{
		mainSession = mss;
		// Registration happens in the constructor, so building the object is enough for it to
		// receive generic messages.
		mss.registerForResponses(this,GENERIC_SESSION_ID);           
		mss.setGenericSession(this);  
	}
  	/**
	 * Implements the <code>receive</code> method of the <code>SocketSessionConnectionBE</code>
	 * Interface
	 */
	public void receive( String uid, byte[] data ) 
	{
		// Keeps only the latest caller's uid; the reply helpers take the uid as a parameter
		// instead.
		uniqueId = uid;
		try 
		{
			DataInputStream inp = new DataInputStream(new ByteArrayInputStream(data));
			int reqType = inp.readInt();
			if( reqType == 1000 ) 
			{
				// The module id follows the type int. Requests for blocked modules are logged and
				// dropped with no reply.
				String moduleId = inp.readUTF();
				if(MainSocketSessionBE.isBlockedModule(moduleId))
				{
					NmsLogMgr.MISCERR.fail("Blocked RUNTIME_ADMIN request for module "+moduleId,null);
				}
				else
				{
					SocketSessionConnectionBE moduleSession = mainSession.getSession(moduleId);
					if( moduleSession != null ) 
					{
						// The original bytes, still starting with 1000 and the module id, are
						// passed on, so the module session decodes the whole message itself. An
						// unknown module id is dropped without a reply.
						moduleSession.receive(uid,data);
					}
				}
			}
			else if(reqType == 1001)
			{
				sendClassPathToClient(reqType,uid);
			}
			else if(reqType == 1002 )
			{
				String user = inp.readUTF();
				String key = inp.readUTF();
				shutDownServer(user, key, reqType, uid);
			}
			else if(reqType == 1003 )
			{
				String user = inp.readUTF();
				sendChallengeForUser(user, reqType, uid);
			}
			else if (reqType == 804)
			{
				sendServerType(reqType, uid);
			}
			else
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unknown type received in the Generic Session : ")+reqType,null);
				
				
			}
		}
		catch(IOException e)
		{
			// A truncated message surfaces here as an IOException and gets no reply.
			NmsLogMgr.MISCUSER.log((NmsUtil.GetString("Error in Fe session in GenericSessionBE. Aborting Session.")+e),2);
			NmsLogMgr.MISCUSER.log(e.toString(),2);

		}
	}

	public boolean send( String id, String uId, byte[] data) {
		return mainSession.scheduleSend(GENERIC_SESSION_ID, uId, data);
	}
	public void close(){}

	private void sendClassPathToClient(int reqType,String uniqueID)
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outp = new DataOutputStream(byteStream);
		try 
		{
			outp.writeInt(reqType);
			// Reply layout: the type int, the server's class path, then the path separator needed
			// to split it.
			outp.writeUTF(System.getProperty("java.class.path"));
			outp.writeUTF(System.getProperty("path.separator"));
			outp.flush();
		} 
		catch (IOException e) 
		{
		}

		send(GENERIC_SESSION_ID,uniqueID, byteStream.toByteArray());
	}
	private void sendServerType(int reqType, String uniqueID)
	{
		ByteArrayOutputStream bArr = new ByteArrayOutputStream();
		DataOutputStream outp = new DataOutputStream(bArr);
		try 
		{
			outp.writeInt(reqType);
			outp.writeUTF(NmsUtil.getServerType());
			outp.flush();
		} catch (IOException e){}

		send(GENERIC_SESSION_ID, uniqueID, bArr.toByteArray());
	}
	private void shutDownServer(String user, String key, int request, String uniqueId)
	{
		// 800 means the shutdown went ahead; 801, 802 and 803 report authentication failure,
		// warning and authorization failure respectively.
		int retType = 800;
		String errMsg = "";
		try 
		{
			// exitJVM is cleared while the shutdown API runs and is set back only when that API
			// throws ShutDownException.
			ShutDownHook.exitJVM = false;
			/**
			 *	Writing the shutdown log info into the error page.
			 */
			AMErrorPage.writeShutdownInfoAction("Shuting Down Applications Manager through StandAloneShutdown call");
			ShutDownAPIImpl.getInstance().shutDownServer(user,key);
		}
		catch(ShutDownException sde)
		{
			ShutDownHook.exitJVM = true;
			if (sde.getErrorCode() == ShutDownException.AUTHENTICATION_FAILURE)
			{
				retType = 801;
				errMsg = NmsUtil.GetString("Shutdown failed due to Authentication Failure exception: "+sde.getMessage());
			}
			else if(sde.getErrorCode() == ShutDownException.AUTHORIZATION_FAILURE)
			{
				retType = 803;
				errMsg = NmsUtil.GetString("Shutdown failed due to Authorization Failure exception: "+sde.getMessage());
			}
			else if(sde.getErrorCode() == ShutDownException.WARNING_MESSAGE)
			{
				retType = 802;
				errMsg = NmsUtil.GetString("Shutdown failed due to UnknownError WarningMessage exception: "+sde.getMessage());
			}
		}
		catch(Exception ex)
		{
			// Any other exception keeps retType at 800, so the server still exits below.
			errMsg = NmsUtil.GetString("Shutdown failed due to Exception: "+ex.getMessage());
		}
		if(!"".equals(errMsg))
		{
			AMErrorPage.writeShutdownAction(errMsg);			
		}

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outp = new DataOutputStream(byteStream);
		try 
		{
			outp.writeInt(request);
			outp.writeInt(retType);
			outp.flush();
		} 
		catch (IOException e) 
		{
		}

		send(GENERIC_SESSION_ID, uniqueId, byteStream.toByteArray());
		// Only authentication or authorization failures keep the server running. For example, a
		// warning yields the reply [1002][802], after which the FE session is closed and
		// System.exit(0) runs.
		if((retType != 801) && (retType != 803))
		{
		    mainSession.receive("CLOSE_FE_SESSION","0",new byte[0]);
			System.exit(0);
		}
	}
	private void sendChallengeForUser(String user, int request, String uniqueId)
	{
		String challenge = null;
		try
		{
			AuthenticationAPI authApi = (AuthenticationAPI )NmsUtil.getAPI("NmsAuthenticationAPI");
			if(authApi != null)
			{
				challenge = authApi.getChallenge(user);
			}
		}
		catch(Exception exp)
		{
		}

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outp = new DataOutputStream(byteStream);
		try 
		{
			outp.writeInt(request);
			// When no challenge is available, for instance when there is no NmsAuthenticationAPI
			// or the call throws, the reply holds only the type int and is four bytes long.
			if(challenge != null)
			{
				outp.writeUTF(challenge);
			}
			outp.flush();
		}
		catch (IOException e) 
		{
		}
		send(GENERIC_SESSION_ID, uniqueId, byteStream.toByteArray());
	}

}
