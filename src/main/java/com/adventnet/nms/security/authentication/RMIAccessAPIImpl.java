package com.adventnet.nms.security.authentication;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationTicket;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;
import com.adventnet.security.authentication.AuthTicket;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Hands the server's remote APIs to authenticated callers: the caller answers the challenge of
 * the authentication API and gets the API registered under the name asked for (null when that
 * API is not a remote object of this server, so the caller looks it up in the registry).
 */
public class RMIAccessAPIImpl extends UnicastRemoteObject implements RMIAccessAPI
{
	private AuthenticationAPI authAPI;

	public RMIAccessAPIImpl(AuthenticationAPI authAPI) throws RemoteException
	{
		// The implicit UnicastRemoteObject constructor exports this object, which is why
		// RemoteException is declared.
		this.authAPI = authAPI;
	}

	/**
	 * Serves with the authentication API this server registered as NmsAuthenticationAPI.
	 */
	public RMIAccessAPIImpl() throws RemoteException, RMIAccessException
	{
		this(registeredAuthenticationAPI());
	}

	private static AuthenticationAPI registeredAuthenticationAPI() throws RMIAccessException
	{
		CommonModuleAPI api = NmsUtil.getAPI("NmsAuthenticationAPI");
		// instanceof also rejects null, so nothing registered and a non-authentication API both
		// fail here.
		if(!(api instanceof AuthenticationAPI))
			throw new RMIAccessException(NmsUtil.GetString("No authentication API registered as NmsAuthenticationAPI"));
		return (AuthenticationAPI) api;
	}

	public String getChallenge(String userName) throws RemoteException, RMIAccessException
	{
		try
		{
			return authAPI.getChallenge(userName);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			throw new RMIAccessException(e.getMessage());
		}
	}

	public Remote getAPI(String userName, AuthenticationTicket ticket, String apiName) throws RemoteException, RMIAccessException
	{
		boolean verified;
		try
		{
			verified = authAPI.verifyCredentials(userName, ticket);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			throw new RMIAccessException(e.getMessage());
		}
		// A false verification and a verifier failure both end in RMIAccessException; a
		// RemoteException passes through unchanged.
		if(!verified)
			throw new RMIAccessException(NmsUtil.GetString("Authentication failed for the user ") + userName);
		CommonModuleAPI api = NmsUtil.getAPI(apiName);
		// Only APIs registered through NmsUtil that are Remote objects are handed out; any other
		// name gives null.
		return (api instanceof Remote) ? (Remote) api : null;
	}

	public Remote getAPI(String userName, String password, String apiName) throws RemoteException, RMIAccessException
	{
		AuthTicket ticket = new AuthTicket();
		try
		{
			// The ticket is built from a fresh challenge, so password callers go through the same
			// verification as ticket callers; the password itself is never passed to authAPI.
			ticket.setKey(AuthUtil.getChallengeKey(userName, password, getChallenge(userName)));
		}
		catch(RMIAccessException rae)
		{
			throw rae;
		}
		catch(Exception e)
		{
			throw new RMIAccessException(e.getMessage());
		}
		return getAPI(userName, ticket, apiName);
	}
}
