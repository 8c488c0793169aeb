package com.adventnet.security.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote entry point of a secure back end: a client asks for a challenge, answers it in an
 * AuthTicket and gets the named API of the back end in return.
 */
public interface RMIAccessAPI extends Remote
{
	String getChallenge(String userName) throws RemoteException;

	Remote getAPI(String userName, AuthTicket ticket, String apiName) throws RemoteException;
}
