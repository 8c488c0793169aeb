/*
 * Serves AuthenticationAPI over RMI on the front end by handing each call to a back-end object
 * looked up under the name NmsAuthenticationAPI. The reference is fetched once in the constructor
 * and again on every back-end failover notice, so calls go to the most recent lookup result. A
 * failed lookup is logged and leaves the reference null rather than stopping construction or
 * failover handling.
 */
package com.adventnet.nms.fe.security.authentication;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.AuthenticationTicket;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;

public class AuthenticationAPIProxyImpl extends UnicastRemoteObject implements AuthenticationAPI, CommonModuleAPI, BEFailOverListener {
        /**
         * This is the target of every delegated call; it is replaced on failover and is null
         * whenever the latest lookup failed.
         */
        private AuthenticationAPI api;
        private RelationalAPI relapi = null;
        private static DBParamsParser parse =null;
        private static Connection con = null;

        public AuthenticationAPIProxyImpl() throws RemoteException {
                try {
                        api = getAPI();
                } catch(Exception e) {
                        NmsLogMgr.MISCERR.fail("Problem in getting NmsAuthenticationAPI in AuthenticationAPIProxyImpl "
                +e,null);
                }
	// Registration happens even when the lookup failed, so a later failover is the only point
	// where the reference is fetched again.
	PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
        }

	/**
	 * Each delegate passes its arguments unchanged to the current back-end reference and returns
	 * or throws whatever that call does.
	 */
	public String getChallenge(String username) throws RemoteException,AuthenticationException{
		return this.api.getChallenge(username);
	}

	public boolean verifyCredentials(String username,AuthenticationTicket ticket) throws RemoteException,AuthenticationException{
		return this.api.verifyCredentials(username,ticket);
	}

        public boolean verifyCredentials(String username,String password) throws RemoteException,AuthenticationException{
               return this.api.verifyCredentials(username,password);
        }

        public void init(Object o) throws RemoteException,AuthenticationException{
                this.api.init(o);
        }

        public boolean isUserEnabled(String username) throws RemoteException,AuthenticationException{
                return this.api.isUserEnabled(username);
        }
        
        public boolean isPasswordAged(String s) throws RemoteException,AuthenticationException {
	        return this.api.isPasswordAged(s);
        }

        public void preBEFailOverNotification( BEFailOverEvent event ) {
        }

        /**
         * The event must be non-null because getNewBEHost is called on it; its result is not used,
         * since the new object is found by name.
         */
        public void postBEFailOverNotification( BEFailOverEvent event ) {
		event.getNewBEHost();
                try {
                        api = api = getAPI();
			NmsLogMgr.MISCUSER.log("NmsAuthenticationAPI : "+api, 4);
                } catch( Exception e ) {
                        NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting NmsAuthenticationAPI in AuthenticationAPIProxyImpl. " + e, e);
                }
	}
	/**
	 * Catches any lookup or cast failure, logs it and returns null instead of throwing.
	 */
	private AuthenticationAPI getAPI() {
		AuthenticationAPI api = null;
		try {
			api = (AuthenticationAPI) PureServerUtilsFE.lookupBEAPI("NmsAuthenticationAPI");
		} catch(Exception e){
			NmsLogMgr.MISCERR.fail("Problem in getting NmsAuthenticationAPI in NmsAuthenticationAPIProxyImpl "+e,e);
		}
		return api;
	}
}
