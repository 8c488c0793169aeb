/*
 * Lets the back-end socket server open an authorization session for each client connection. The
 * constructor registers this object with the server for responses and stores the admin, engine,
 * audit API and XML-persistence flag. Each later call to init builds a new AuthSessionBE for that
 * session from those four values.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationEngine;

class AuthServerBE implements SocketServerConnectionBE {

	AuthorizationAdmin authAdmin = null;
    com.adventnet.security.audit.AuditAPI auditAPI = null;
    AuthorizationEngine authEngine = null;
    boolean persistDataInXML = true;

    public AuthServerBE(AuthorizationAdmin authAdmin,AuthorizationEngine authEngine, AuditAPI auditAPI,boolean persistDataInXML)
    {
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
        this.authAdmin = authAdmin;
		this.auditAPI  = auditAPI;
        this.persistDataInXML = persistDataInXML;
        this.authEngine = authEngine;
    }

	public void init(MainSocketSessionBE be)
	{
        new AuthSessionBE(authAdmin, authEngine, auditAPI, be, persistDataInXML);
	}
}
