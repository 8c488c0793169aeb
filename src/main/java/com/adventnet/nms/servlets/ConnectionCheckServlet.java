package com.adventnet.nms.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells a caller that the web server answers (AAMRestRequestHandler.checkWebServerConnection,
 * PluginUtil): a GET, with no sign-in, gets "success".
 */
public class ConnectionCheckServlet extends HttpServlet
{
	/**
	 * Only GET is answered here; other methods get HttpServlet's default answers.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// Plain text, so a caller can compare the body with "success" as it stands.
		response.setContentType("text/plain"); //NO I18N
		response.getWriter().print("success"); //NO I18N
	}
}
