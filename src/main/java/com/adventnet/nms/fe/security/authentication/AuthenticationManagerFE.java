/*
 * Starts and stops the front end's authentication services. When the process is not a single JVM,
 * callMain exports and binds an authentication proxy as NmsAuthenticationAPI and an access object
 * as RMIAccessAPI. shutDown later unexports both and removes their registry bindings. In
 * single-JVM mode callMain only marks the instance initialized, and shutDown does nothing.
 */
package com.adventnet.nms.fe.security.authentication;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.security.authentication.RMIAccessAPIImpl;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.RMIAccessException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class AuthenticationManagerFE implements RunProcessInterface {
    /**
     * Set by callMain whether or not binding succeeded, so it shows that startup ran, not that it
     * worked.
     */
    private boolean initialized;
    /**
     * Kept so shutDown can unexport it. It stays null in single-JVM mode or when its construction
     * failed.
     */
    RMIAccessAPIImpl rmiAccessAPI;
    
    public AuthenticationManagerFE() {
        this.initialized = false;
        this.rmiAccessAPI = null;
    }
    
    public boolean isInitialized() {
        return this.initialized;
    }
    
    public void callMain(final String[] args) {
        try {
            if (!NmsMainFE.singleJVM) {
                final AuthenticationAPIProxyImpl authenticationAPIProxyImpl = new AuthenticationAPIProxyImpl();
                RMIUtil.bindObjectInRegistry(authenticationAPIProxyImpl, "NmsAuthenticationAPI", false);
                // Also registered by name so shutDown can fetch it back through NmsUtil.getAPI to
                // unexport it.
                NmsUtil.setAPI("NmsAuthenticationAPI", authenticationAPIProxyImpl);
                // An RMIAccessException here is printed and skipped, leaving the authentication
                // API bound. A RemoteException from either step falls to the outer handler
                // instead.
                try {
                    this.rmiAccessAPI = new RMIAccessAPIImpl();
                    RMIUtil.bindObjectInRegistry(this.rmiAccessAPI, "RMIAccessAPI", false);
                }
                catch (RMIAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
        this.initialized = true;
    }
    
    public static void main(final String[] args) {
        new AuthenticationManagerFE().callMain(args);
    }
    
    public void shutDown() {
        if (!NmsMainFE.singleJVM) {
            try {
                final AuthenticationAPI authenticationAPI = (AuthenticationAPI)NmsUtil.getAPI("NmsAuthenticationAPI");
                if (authenticationAPI != null) {
                    // The true argument forces the unexport even while calls are pending or in
                    // progress.
                    UnicastRemoteObject.unexportObject(authenticationAPI, true);
                }
            }
            catch (Exception ex) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting AuthenticationAPI in FE") + ex.getMessage(), null);
            }
            try {
                if (this.rmiAccessAPI != null) {
                    UnicastRemoteObject.unexportObject(this.rmiAccessAPI, true);
                }
            }
            catch (Exception ex) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting in RMIAccessAPI FE") + ex.getMessage(), null);
            }
            // Unbinding runs after both unexport attempts, and each step logs its own failure, so
            // one error does not stop the others.
            this.checkAndUnbind("NmsAuthenticationAPI");
            this.checkAndUnbind("RMIAccessAPI");
        }
    }
    
    private void checkAndUnbind(final String bindName) {
        try {
            // Only a status of 1 triggers unbinding; any other value leaves the name in place.
            final boolean bound = (RMIUtil.getRMIBindStatus(bindName) == 1);
            if (bound) {
                NmsUtil.unbindObjectFromRegistry(bindName);
            }
        }
        catch (Exception ex) {
            NmsLogMgr.MISCERR.fail("Exception in unbinding " + bindName + ":" + ex, null);
        }
    }
}
