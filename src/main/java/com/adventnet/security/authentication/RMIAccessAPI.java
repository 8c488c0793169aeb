package com.adventnet.security.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote entry point of a secure back end: a client asks for a challenge, answers it in an
 * AuthenticationTicket (or with the password itself) and gets the named API of the back end.
 */
public interface RMIAccessAPI extends Remote
{
	/**
	 * The challenge is answered through getAPI with a ticket.
	 */
	String getChallenge(String userName) throws RemoteException, RMIAccessException;

	Remote getAPI(String userName, AuthenticationTicket ticket, String apiName) throws RemoteException, RMIAccessException;

	/**
	 * Here the password itself is sent instead of a ticket.
	 */
	Remote getAPI(String userName, String password, String apiName) throws RemoteException, RMIAccessException;
}
