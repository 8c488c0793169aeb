package com.adventnet.nms.fe.security.authentication;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationTicket;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIAccessAPIProxyImpl extends UnicastRemoteObject implements RMIAccessAPI, BEFailOverListener
{
    /**
     * Back-end reference shared by every method. It stays null if the initial lookup failed, until
     * a failover lookup succeeds.
     */
    private RMIAccessAPI api;
    
    public RMIAccessAPIProxyImpl() throws RemoteException {
        try {
            // A back-end host of "localhost" is replaced by this machine's host name before the
            // lookup.
            if (PureServerUtilsFE.be_host.equals("localhost")) {
                this.api = (RMIAccessAPI)NmsUtil.lookupObjectInRegistry(InetAddress.getLocalHost().getHostName(), "RMIAccessAPI");
            }
            else {
                this.api = (RMIAccessAPI)NmsUtil.lookupObjectInRegistry(PureServerUtilsFE.be_host, "RMIAccessAPI");
            }
        }
        catch (Exception ex) {
            // A lookup failure is only logged. The object is still built and still registers for
            // failover, so a later event can supply the reference.
            NmsLogMgr.MISCERR.fail("Problem in getting RMIAccessAPI in RMIAccessAPIProxyImpl. " + ex, ex);
        }
        PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
    }
    
    public Remote getAPI(final String userName, final String password, final String apiName) throws RemoteException, RMIAccessException {
        // Answer the back end's challenge with a key derived from the password
        final String challenge = this.api.getChallenge(userName);
        String challengeKey = null;
        try {
            // The user name, password and challenge combine into a key. Only that key, carried in
            // an AuthTicket, goes to the back end's getAPI; the password itself is not passed on.
            challengeKey = AuthUtil.getChallengeKey(userName, password, challenge);
        }
        catch (Exception ex) {
            // Any failure in deriving the key is reported as an RMIAccessException carrying only
            // the original message.
            throw new RMIAccessException(ex.getMessage());
        }
        final AuthenticationTicket authenticationTicket = new AuthTicket();
        authenticationTicket.setKey(challengeKey);
        return this.api.getAPI(userName, authenticationTicket, apiName);
    }
    
    public Remote getAPI(final String userName, final AuthenticationTicket authenticationTicket, final String apiName) throws RemoteException, RMIAccessException {
        return this.api.getAPI(userName, authenticationTicket, apiName);
    }
    
    public String getChallenge(final String userName) throws RemoteException, RMIAccessException {
        return this.api.getChallenge(userName);
    }
    
    /**
     * Nothing is needed before failover; the switch happens in the post notification.
     */
    public void preBEFailOverNotification(final BEFailOverEvent beFailOverEvent) {
    }
    
    public void postBEFailOverNotification(final BEFailOverEvent beFailOverEvent) {
        final String newBEHost = beFailOverEvent.getNewBEHost();
        try {
            // Replaces the shared reference with one from the new back-end host. If this fails,
            // the old reference is kept and the error is logged.
            this.api = (RMIAccessAPI)NmsUtil.lookupObjectInRegistry(newBEHost, "RMIAccessAPI");
            NmsLogMgr.MISCUSER.log("RMIAccessAPI : " + this.api, 4);
        }
        catch (Exception ex) {
            NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting RMIAccessAPI in RMIAccessAPIProxyImpl. " + ex, ex);
        }
    }
}
