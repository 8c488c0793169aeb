package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Properties;

/**
 * The CollectData of a monitored host (component "HOST"): besides what is collected and how
 * often, the login that the host's data is collected with (user name, password, the shell
 * prompts) and whether that login has been configured. Other connection settings (MODE, port,
 * TIMEOUT, ...) are user properties. It is kept in the HostDetails table.
 */
public class HostDetails extends CollectData
{
	private String userName = null;
	private String password = null;
	private String prompt = null;
	private String loginPrompt = null;
	private String passwordPrompt = null;
	private boolean configured = false;
	/** The kind of host (the monitor category of its resource type). */
	private String category = null;

	public HostDetails()
	{
		super();
	}

	public String getUserName(){ return userName; }
	public void setUserName(String s){ userName = s; }

	public String getPassword(){ return password; }
	public void setPassword(String s){ password = s; }

	/** The shell prompt of the host, after which a command's output ends. */
	public String getPrompt(){ return prompt; }
	public void setPrompt(String s){ prompt = s; }

	public String getLoginPrompt(){ return loginPrompt; }
	public void setLoginPrompt(String s){ loginPrompt = s; }

	public String getPasswordPrompt(){ return passwordPrompt; }
	public void setPasswordPrompt(String s){ passwordPrompt = s; }

	public String getCategory(){ return category; }
	public void setCategory(String s){ category = s; }

	/** Whether the login of the host has been configured. */
	public boolean getConfigured(){ return configured; }
	public void setConfigured(boolean b){ configured = b; }

	public Properties getProperties()
	{
		// "configured" is always present; the CollectData store reads it for the CONFIGURED column
		// and uses "false" when it is missing.
		Properties p = super.getProperties();
		if(userName != null)
			p.put("userName", userName);
		if(password != null)
			p.put("password", password);
		if(prompt != null)
			p.put("prompt", prompt);
		if(loginPrompt != null)
			p.put("loginPrompt", loginPrompt);
		if(passwordPrompt != null)
			p.put("passwordPrompt", passwordPrompt);
		p.put("configured", String.valueOf(configured));
		if(category != null)
			p.put("category", category);
		return p;
	}

	/** Takes this class's keys out of a copy of p and hands the rest to CollectData. */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// The keys are taken out of a copy, so the caller's properties stay whole, and CollectData
		// never sees the login keys.
		Properties rest = (Properties)p.clone();
		String s;
		// A key that is absent keeps the field's current value; there is no way to reset a field
		// to null through here.
		if((s = (String)rest.remove("userName")) != null)
			userName = s;
		if((s = (String)rest.remove("password")) != null)
			password = s;
		if((s = (String)rest.remove("prompt")) != null)
			prompt = s;
		if((s = (String)rest.remove("loginPrompt")) != null)
			loginPrompt = s;
		if((s = (String)rest.remove("passwordPrompt")) != null)
			passwordPrompt = s;
		if((s = (String)rest.remove("configured")) != null)
			configured = Boolean.valueOf(s).booleanValue();
		if((s = (String)rest.remove("category")) != null)
			category = s;
		super.setProperties(rest);
	}
}
