/*
 * This is the built-in authorization admin, a relational scope implementation that can also be
 * registered as a CommonModuleAPI. Its constructors point the security conf path at the server
 * root directory and write static fields of AuthorizationAdminImpl. Those settings therefore apply
 * class-wide, and the most recent construction wins.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.AuthorizationAdminImpl;
import com.adventnet.security.authorization.CustomViewScopeAPIRelationalImpl;

import java.rmi.RemoteException;

class NmsAuthorizationAdmin extends CustomViewScopeAPIRelationalImpl implements CommonModuleAPI
{
    public NmsAuthorizationAdmin() throws java.rmi.RemoteException {
    }    
    /**
     * The interval is parsed as a long. Null or non-numeric text falls back to 0, so "60000" gives
     * 60000 and "abc" gives 0.
     */
    public NmsAuthorizationAdmin(String time_interval) throws java.rmi.RemoteException {
        super.setSecurityConfPath(PureUtils.rootDir);
        try {
            AuthorizationAdminImpl.intervalForExpirationCheck = Long.parseLong(time_interval);
        }catch(Exception ie) {
            // ignore..use the 0 default value
            AuthorizationAdminImpl.intervalForExpirationCheck = 0;
        }
    }
    
    public NmsAuthorizationAdmin(String time_interval, boolean changePasswordForNewUser ) throws java.rmi.RemoteException {
        this(time_interval);
        AuthorizationAdminImpl.changePasswordForNewUser = changePasswordForNewUser;
    }
    
    /**
     * This is the three-argument constructor that NmsAuthManager uses. It also sets the static XML
     * persistence flag after the interval has been parsed.
     */
    public NmsAuthorizationAdmin(String time_interval, boolean changePasswordForNewUser,boolean persistDataInXML) throws java.rmi.RemoteException {
        this(time_interval);
        AuthorizationAdminImpl.changePasswordForNewUser = changePasswordForNewUser;
        AuthorizationAdminImpl.persistDataInXML = persistDataInXML;
    }

}
