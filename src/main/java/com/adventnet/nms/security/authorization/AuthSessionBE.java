package com.adventnet.nms.security.authorization;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationEngine;

/**
 * The authorization module's part of one client session: holds the admin, engine and audit APIs
 * for the session. The clients reach these APIs through their RMI proxies, so no request of the
 * session's socket is meant for this module; any that arrives is logged.
 */
class AuthSessionBE implements SocketSessionConnectionBE
{
	static final String AUTHID = "AUTH_CLIENT";

	AuthorizationAdmin authAdmin;
	AuthorizationEngine authEngine;
	AuditAPI auditAPI;
	MainSocketSessionBE mainSession;
	boolean persistDataInXML;

	AuthSessionBE(AuthorizationAdmin authAdmin, AuthorizationEngine authEngine, AuditAPI auditAPI, MainSocketSessionBE be, boolean persistDataInXML)
	{
		this.authAdmin = authAdmin;
		this.authEngine = authEngine;
		this.auditAPI = auditAPI;
		this.mainSession = be;
		this.persistDataInXML = persistDataInXML;
		// Registers with the main session under AUTHID, so socket messages for that id reach
		// receive.
		be.registerForResponses(this, AUTHID);
	}

	public void receive(String from, byte[] data)
	{
		NmsLogMgr.MISCERR.fail("AuthSessionBE: unexpected request of " + (data == null ? 0 : data.length) + " bytes from " + from, null);
	}

	public void close()
	{
		// Any use after close sees nulls; persistDataInXML is kept.
		authAdmin = null;
		authEngine = null;
		auditAPI = null;
		mainSession = null;
	}
}
