package com.adventnet.nms.appln.webserver.discovery.server.model;

import com.adventnet.nms.applnfw.discovery.server.model.InetService;

import java.util.Properties;

/**
 * A web server found by discovery: an InetService with the URI crawled, its depth, the text searched for and the login used. It is kept in the WebServer table.
 */
public class WebServer extends InetService
{
	private String uri = null;
	private int depth = 0;
	private String searchString = null;
	private String outOfDomain = null;
	private String loadGifs = null;
	private String useSSL = null;
	private String userName = null;
	private String password = null;

	public WebServer()
	{
		super();
		setClassname("WebServer");
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if(uri != null)
			p.put("uri", uri);
		// depth is always written, 0 when it was never set.
		p.put("depth", String.valueOf(depth));
		if(searchString != null)
			p.put("searchString", searchString);
		if(outOfDomain != null)
			p.put("outOfDomain", outOfDomain);
		if(loadGifs != null)
			p.put("loadGifs", loadGifs);
		if(useSSL != null)
			p.put("useSSL", useSSL);
		if(userName != null)
			p.put("userName", userName);
		if(password != null)
			p.put("password", password);
		return p;
	}

	/** Takes this class's fields out of the properties and hands the rest to InetService. */
	public void setProperties(Properties p)
	{
		// A null p is still handed to InetService.
		if(p != null)
		{
			String s;
			// The keys are removed from the caller's own object, so it no longer holds them after
			// the call.
			if((s = (String)p.remove("uri")) != null)
				uri = s;
			if((s = (String)p.remove("depth")) != null)
			{
				try
				{
					// Surrounding blanks are trimmed, so " 3 " gives 3.
					depth = Integer.parseInt(s.trim());
				}
				catch(NumberFormatException nfe)
				{
					// A value that does not parse keeps the current one.
				}
			}
			if((s = (String)p.remove("searchString")) != null)
				searchString = s;
			if((s = (String)p.remove("outOfDomain")) != null)
				outOfDomain = s;
			if((s = (String)p.remove("loadGifs")) != null)
				loadGifs = s;
			if((s = (String)p.remove("useSSL")) != null)
				useSSL = s;
			if((s = (String)p.remove("userName")) != null)
				userName = s;
			if((s = (String)p.remove("password")) != null)
				password = s;
		}
		super.setProperties(p);
	}
}
