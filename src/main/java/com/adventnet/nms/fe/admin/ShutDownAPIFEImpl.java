package com.adventnet.nms.fe.admin;

import com.adventnet.nms.admin.ShutDownAPI;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.AuthorizationException;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Front-end remote entry point for shutting down the server; work goes to the back-end
 * ShutDownAPIImpl in a single JVM, otherwise to ShutDownServer.
 */
public class ShutDownAPIFEImpl extends UnicastRemoteObject implements ShutDownAPI 
{
	private static ShutDownAPIFEImpl api = null;
	private static ShutDownAPIImpl beapi = null;

	private ShutDownAPIFEImpl () throws RemoteException 
	{
		super();
		try
		{
			// If the back-end instance cannot be obtained, the error is only printed and beapi
			// stays null.
			beapi = ShutDownAPIImpl.getInstance();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Lazily creates the single instance; if export fails, the trace is printed and null is
	 * returned.
	 */
	public static ShutDownAPIFEImpl getInstance()
	{
		try
		{
			if ( api == null )
			{
				api = new ShutDownAPIFEImpl();
			}
		}
		catch ( RemoteException rex )
		{
			rex.printStackTrace();
		}
		return api;
	}

	/**
	* To Shutdown the NMS server
	* @param uName  User Name
	* @param passwd Password
	* @exception ShutDownException Authentication failure could be the reason
	* or if there is no error in the password, it might to problem in 
	* shutting down the server.
	*/
	public void shutDownServer(String uName, String passwd) throws RemoteException, 
		ShutDownException
	{
				final String api="NmsAuthenticationAPI";
				AuthenticationAPI auth = null;
				auth=(AuthenticationAPI)NmsUtil.getAPI(api);

				try
				{
		        // Credentials are checked before authorization, and the shutdown flag is always
		        // true on this path.
		        if ( auth.verifyCredentials(uName, passwd) )
        		{
					if ( authorizeUserForShutDown(uName) )
					{
						// ------ Shut Down NMS server ------
						System.out.println("Shut down Web NMS Server called by user " + uName);
						shutDownNMS(true);
					}
					else
					{
						throw new ShutDownException("User " + uName + " is not authorized",
							null, ShutDownException.AUTHORIZATION_FAILURE );
					}
        		}
        		else
        		{	
					throw new ShutDownException("Invalid UserName / Password", null,
						ShutDownException.AUTHENTICATION_FAILURE);
				}
				}
		        catch(AuthenticationException exp)
                {
                        throw new ShutDownException("Authentication Exception", exp,
						ShutDownException.AUTHENTICATION_FAILURE);
                }

        }

	/**
	* To Shutdown the NMS server
	* @param uName  User Name
	* @param passwd Password
	* @exception ShutDownException Authentication failure could be the reason
	* or if there is no error in the password, it might to problem in 
	* shutting down the server.
	*/
	public boolean shutDownServer(String uName, String passwd, 
		boolean verifyPwd) throws ShutDownException
	{
		boolean shutdown = false;
		boolean isPassCorrect = true;

		// To verify USER NAME and PASSWORD.
		try
                {
			// This overload checks the password through PureServerUtilsFE instead of the
			// authentication API; verifyPwd is only passed on as the shutdown flag.
			isPassCorrect = com.adventnet.nms.util.PureServerUtilsFE.isPasswordCorrect(uName, passwd);
                }
                catch(AuthenticationException authExp)
                {
                        throw new ShutDownException("Authentication Exception : " + 
				authExp.getMessage(), authExp, 
				ShutDownException.AUTHENTICATION_FAILURE);
                }

        	if ( isPassCorrect )
		{
			if ( authorizeUserForShutDown(uName) )
			{
				// ------ Shut Down NMS server ------
				System.out.println("Shut down Web NMS Server called by user " + uName);
				shutdown = shutDownNMS(verifyPwd);
			}
			else
			{
				throw new ShutDownException("User " + uName + " is not authorized",
					null, ShutDownException.AUTHORIZATION_FAILURE );
			}
		}
		else
		{
			throw new ShutDownException("Invalid UserName / Password", null,
				ShutDownException.AUTHENTICATION_FAILURE);
		}

		return shutdown;
	}

	/**
	* To Shutdown the NMS server
	* @param shutDown flag passed on to the server shutdown
	* @exception ShutDownException If there is problem in 
	* shutting down the server.
	*/
	public boolean shutDownNMS(boolean shutDown) throws ShutDownException
	{
		// In a single JVM the back end is called directly; otherwise ShutDownServer is used and
		// any failure is wrapped as a WARNING_MESSAGE.
		if(NmsMainFE.singleJVM)
		{
			beapi.shutDownNMSServer(shutDown);
		}
		else
		{
			try
			{
				(new ShutDownServer()).shutDownNMSServer(shutDown);
			}
			catch ( Exception be )
			{
				throw new ShutDownException("Exception in ShutDown " + be.getMessage(),
				be, ShutDownException.WARNING_MESSAGE );
			}
		}
		// Returns true whenever no exception was thrown.
		return true;
	}

	/**
	* To Verify the user for shutting down the NMS server
	* @param userName User Name
	* @return true if the user is authorized, else false
	*/
	private boolean authorizeUserForShutDown(String userName ) throws 
			ShutDownException
	{
	        // The result stays false when no engine is registered or when a failure other than
	        // AuthorizationException is logged, so callers then reject the user.
	        boolean isAuthorized = false;

	        try
	        {
	            AuthorizationEngine authEngine = null;
	            authEngine = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
	            if ( authEngine != null )
	            {
	                    // This operation name is what the authorization engine checks the user
	                    // against.
	                    String op = "Shutdown Web NMS Server";
	                    isAuthorized = authEngine.isAuthorized(userName, op);
	                    if ( isAuthorized == false )
	                    {
	                            throw new ShutDownException("User " + userName + 
				" is not authorized", null,
				ShutDownException.AUTHORIZATION_FAILURE);
	                    }
	            }
	        }
	        catch ( AuthorizationException authEx )
	        {
	                throw new ShutDownException("Authorization Exception",
			authEx, ShutDownException.AUTHORIZATION_FAILURE);
	        }
	        catch ( Exception ex )
	        {
	                NmsLogMgr.MISCERR.fail("Exception while getting ref. to AuthorizationEngine", ex);
	        }

	        return isAuthorized;
	}

	/** 
	* To shut down the web server
	*/
	public void shutDownApacheServer() throws ShutDownException
	{
		System.out.println(" shutdown apache server called.........");

		if(NmsMainFE.singleJVM)
		{
			beapi.shutDownWebServer();
		}
		else
		{
			String rootDir=System.getProperty("webserver.rootdir");
			// webserver.rootdir must be set, since new File(null) throws NullPointerException; it
			// is stored back as an absolute path before ShutDownServer runs.
			System.setProperty("webserver.rootdir",(new File(rootDir)).getAbsolutePath());
			new ShutDownServer().shutDownWebServer();
		}

	}
}
