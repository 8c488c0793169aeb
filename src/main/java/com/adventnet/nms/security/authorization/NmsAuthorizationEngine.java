/*
 * This is the built-in authorization engine: AuthorizationEngineImpl marked as a CommonModuleAPI
 * so NmsAuthManager can register it.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.authorization.AuthorizationEngineImpl;

import java.rmi.RemoteException;

class NmsAuthorizationEngine extends AuthorizationEngineImpl implements CommonModuleAPI
{
    public NmsAuthorizationEngine() throws java.rmi.RemoteException {

    }    
}
