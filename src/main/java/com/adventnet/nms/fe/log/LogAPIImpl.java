/*
 * Singleton RMI log service that sends error and output messages, by category name, to the
 * matching NmsLogMgr loggers. Both err and out turn "Network Database" into Topo and a null
 * category into the empty string. They then test Topo, Maps, Poll, Events and Alerts without
 * regard to case, and fall back to the miscellaneous logger. Both return true whether or not any
 * logger was present to take the message.
 */
package com.adventnet.nms.fe.log;

import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class LogAPIImpl extends UnicastRemoteObject implements LogAPI {
	/**
	 * Holds the one instance; both getAPI and the constructor itself assign it.
	 */
	private static LogAPI api = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance; a failed construction
	 * is printed and null is returned, and the next call tries again.
	 */
	public static synchronized LogAPI getAPI()
	    {
	      if(api == null)
		{
		  try {
		      api = new LogAPIImpl();
		  }
		  catch(Exception e){
		      System.err.println("Exception while instantiating LogAPIImpl : " + e);
		  }
		}
	
	      return api;
	    }

	private LogAPIImpl() throws java.rmi.RemoteException {
	    api = this;
	}
	/**
	 * Example: "events" with EVENTERR set goes to EVENTERR.fail. "Foo", null, or a known category
	 * whose logger is null all fall through to MISCERR, and nothing is logged if MISCERR is null
	 * too.
	 */
	public boolean err(String category, String errString, Throwable t) throws RemoteException {
		
		// category might have come in as "Network Database".
		if( category != null && category.equalsIgnoreCase("Network Database") ) {
			category = "Topo";
		}
		// a missing category is logged as miscellaneous
		if( category == null ) {
			category = "";
		}
		
	        if(category.equalsIgnoreCase("Topo") && NmsLogMgr.TOPOERR != null) {
	            NmsLogMgr.TOPOERR.fail(errString, t);
	        }
	        else if(category.equalsIgnoreCase("Maps") && NmsLogMgr.MAPERR != null){
	            NmsLogMgr.MAPERR.fail(errString, t);
	        }
	        else if(category.equalsIgnoreCase("Poll") && NmsLogMgr.POLLERR != null) {
	    			NmsLogMgr.POLLERR.fail(errString, t);
	        }
	        else if(category.equalsIgnoreCase("Events") && NmsLogMgr.EVENTERR != null) {
	    			NmsLogMgr.EVENTERR.fail(errString, t);
	        }
	        else if(category.equalsIgnoreCase("Alerts") && NmsLogMgr.ALERTERR != null) {
	    			NmsLogMgr.ALERTERR.fail(errString, t);
	        }
	        else if(NmsLogMgr.MISCERR != null) {
	    			NmsLogMgr.MISCERR.fail(errString, t);
	        }
		return true;
		
	}
	
	public boolean out(String category, String outString) throws RemoteException {
		
		// category might have come in as "Network Database".
		if( category != null && category.equalsIgnoreCase("Network Database") ) {
			category = "Topo";
		}
		// a missing category is logged as miscellaneous
		if( category == null ) {
			category = "";
		}

	        // Each branch is picked when the category's ...ERR logger is non-null, and it then
	        // writes to the matching ...USER logger at level 3; only the last branch checks
	        // MISCUSER itself.
	        if(category.equalsIgnoreCase("Topo") && NmsLogMgr.TOPOERR != null) {
	            NmsLogMgr.TOPOUSER.log(outString, 3);
	        }
	        else if(category.equalsIgnoreCase("Maps") && NmsLogMgr.MAPERR != null) {
	            NmsLogMgr.MAPUSER.log(outString, 3);
	        }
	        else if(category.equalsIgnoreCase("Poll") && NmsLogMgr.POLLERR != null) {
	            NmsLogMgr.POLLUSER.log(outString, 3);
	        }
	        else if(category.equalsIgnoreCase("Events") && NmsLogMgr.EVENTERR != null) {
	            NmsLogMgr.EVENTUSER.log(outString, 3);
	        }
	        else if(category.equalsIgnoreCase("Alerts") && NmsLogMgr.ALERTERR != null) {
	            NmsLogMgr.ALERTUSER.log(outString, 3);
	        }
	        else if(NmsLogMgr.MISCUSER != null) {
	            NmsLogMgr.MISCUSER.log(outString, 3);
	        }
		return true;
		
	}
}
