package com.adventnet.nms.webclient.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.RequestProcessor;

/**
 * The web client's request processor (struts-config.xml's controller): an action asked for by no
 * signed-in user (no userName in the session, which LoginAction sets) goes to the sign-in page,
 * which hands the action's path on to LoginAction as requestPath, to continue to after sign-in.
 * Signing in and out need no user.
 */
public class WebClientRequestProcessor extends RequestProcessor
{
	protected boolean processPreprocess(HttpServletRequest request, HttpServletResponse response)
	{
		String path = request.getServletPath();
		// false here, so a request with no user does not create a session.
		HttpSession session = request.getSession(false);
		// Login and Logout must pass without a user, or signing in would itself be sent to the
		// sign-in page.
		if(path.equals("/Login.do") || path.equals("/Logout.do") || (session != null && session.getAttribute("userName") != null)) //NO I18N
		{
			return true;
		}
		// The servlet path leaves out the query string, so the request's parameters are not
		// carried on.
		request.setAttribute("requestPath", path); //NO I18N
		try
		{
			doForward("/jsp/Login.jsp", request, response); //NO I18N
		}
		catch(IOException | ServletException e)
		{
			log.error("Unable to show the sign-in page for " + path, e); //NO I18N
		}
		// Returns false even when the forward failed, so struts never runs the action.
		return false;
	}
}
