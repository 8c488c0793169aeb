package com.calvodex.appmanager.utils.client;

import javax.servlet.http.HttpServletRequest;

import com.me.apm.server.audit.AuditUtil;

/**
 * Audits an operation done from the web client: the change is recorded with the host the request
 * came from and the user who made it.
 */
public class ClientAuditUtil {

	public void auditchanges(HttpServletRequest request, int operationId, long resourceId, String message, String[] params, long modifiedTime) {
		// The remote host goes through changeLoopBackAddress before it is recorded. The user is
		// null when the request is not authenticated.
		String hostname = AuditUtil.changeLoopBackAddress(request.getRemoteHost());
		String username = request.getRemoteUser();
		new AuditUtil().addChangestoAudit(operationId, resourceId, message, params, modifiedTime, hostname, username);
	}
}
