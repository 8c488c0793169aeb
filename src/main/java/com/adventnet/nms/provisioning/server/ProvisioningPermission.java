/*
 * Decides whether a user may run a provisioning operation. Viewing results is checked against the
 * authorization engine; template, provisioning and extension calls are checked against the user's
 * "Provisioning" criteria. Access is granted by returning normally: null, or for getTemplateList
 * the filtered names. Access is refused by throwing AuthorizationFailedException. parseString
 * gathers comma-separated criteria tokens into a Vector that the caller checks or passes to
 * AssignTemplate.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.AuthorizationFailedException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is for checking the user permission to use the Provisioning engine
 */


public class ProvisioningPermission 
{

    private static final String VIEWTEMPLATERESULT = "View TemplateResult";
		
	 /**
     * This Method checks whether the current user is having the permission to do the different Provisioning Operations
     */

	public Object checkPermission(String user, String operation, Object[] arg) throws AuthorizationFailedException
	{
		AuthorizationEngine NmsAuthEngineAPI = (AuthorizationEngine)NmsUtil.getAPI("NmsAuthEngineAPI");
		if(NmsAuthEngineAPI == null)
		{
			System.err.println(NmsUtil.GetString("Unable to get NmsAuthEngineAPI.Authorization not done"));
			return null;
		}
		
		// Result viewing is decided only by the engine. Remote or authorization errors are
		// rewrapped with their message, or with their string form when the message is null.
		if(operation.equals("getResult")||operation.equals("viewResult")) 
		{
			try
			{
				if(!NmsAuthEngineAPI.isAuthorized(user,VIEWTEMPLATERESULT, (Properties)null))

				{
					throw new AuthorizationFailedException(MessageFormat.format(NmsUtil.GetString("User: {0} is not authorized for view the Provisioning Result"), user));
				}
			}
			catch(RemoteException exp)
			{
				String exception = exp.getMessage() != null ? exp.getMessage() : exp.toString();
				
				throw new AuthorizationFailedException(exception);
			}
			catch(AuthorizationException exp)
			{
				String exception = exp.getMessage() != null ? exp.getMessage() : exp.toString();
				throw new AuthorizationFailedException(exception);
			}
			
			return null;
		}
		
		try
		{
			CustomViewScopeAPI cvs = (CustomViewScopeAPI)NmsUtil.getAPI("NmsAuthAdminAPI");
			
			// A null or empty criteria array grants every criteria-based operation below.
			Properties[] p = cvs.getCriteria("Provisioning", user);
			
			if((operation.equals("getTemplate"))||(operation.equals("provision"))||(operation.equals("deleteTemplate")))
			{
				if((p==null)||(p.length == 0)) 
					return null;

				// One Vector is reused for all criteria entries, so tokens from earlier entries
				// stay in it; a "*" or the device name in any entry grants access.
				Vector v = new Vector();
				boolean flag = false;
				// For these operations arg[0] is the device name; an entry with a blank or missing
				// property makes parseString throw, ending the loop.
				String deviceName = (String)arg[0];
				
				for( int i = 0; i < p.length; i++) 
				{
			        flag = parseString(operation, p[i].getProperty("TemplateName"), deviceName, v);
			        
			        if(flag == true) 
			        	return null;
				}
				
				if(flag != true) 
				{
					throw new AuthorizationFailedException(MessageFormat.format(NmsUtil.GetString("User: {0} is not authorized to do the Provisioning operation for {1}"), user, deviceName));
				}
				return null;
			}	
			else if(operation.equals("getExtensionAPI"))
			{
				if((p==null)||(p.length == 0)) 
					return null;

				Vector v = new Vector();
				
				boolean flag = false;
				
				String deviceName = (String)arg[0];
				
				for( int i = 0; i < p.length; i++)
				{	
					flag = parseString(operation, p[i].getProperty("ExtensionAPI"), deviceName, v);
							
			        if(flag == true) 
			        	return null;
				}
				
				if(flag != true) 
				{
					throw new AuthorizationFailedException(MessageFormat.format(NmsUtil.GetString("User: {0} is not authorized to do the Provisioning operation for {1}"), user, deviceName));
				}
					
	    		return null;
			}	
			else if(operation.equals("getTemplateList"))
			{
				// Here arg[0] is the whole String[] of template names. It is returned unchanged
				// when there are no criteria or any entry contains "*".
				if((p==null)||(p.length == 0)) 
					return (String[])arg[0];
				
				Vector allowedTemplates = new Vector();
				boolean flag = false;
				
				for( int i = 0; i < p.length; i++)
				{	
					flag = parseString(operation, p[i].getProperty("TemplateName"), null, allowedTemplates);
								
					if(flag == true) 
						return (String[])arg[0];
				}
				
				// Example: TemplateName values "A, B" and "C" with arg[0] {"A","D","C"} give
				// {"A","C"}.
				String[] templateList =	AssignTemplate(allowedTemplates,(String[])arg[0]);
				return templateList;
			}
			
			return null;
		}
		catch(Exception e)
		{
			// Any failure, including parseString's own AuthorizationFailedException, is printed
			// and rethrown as a new AuthorizationFailedException carrying its message.
			e.printStackTrace();
			
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			
			throw new AuthorizationFailedException(msg);
		}
    }
	
	
	
	/**
	 * Trims each comma-separated token of s into v. Returns true if v holds "*", or, except for
	 * getTemplateList, the device name. For example, "r1, r2" with device "r2" gives true.
	 */
	private boolean parseString(String operation,String s,String deviceName, Vector v) throws Exception
	{
		if((s == null)||(s.trim().length()==0)) 
		{
			throw new AuthorizationFailedException(NmsUtil.GetString("User is not allowed to do the Provisioning operation"));
		}
		else
		{ 
			StringTokenizer st = new StringTokenizer(s,",");
					
			while(st.hasMoreElements())
			{
				v.add(st.nextToken().trim());
			}
			
			if(v.contains("*")) return true;
		     
			if(operation.equals("getTemplateList"))
				return false;
			if(v.contains(deviceName)) return true;
		}
		return false;
	}
	
	/**
	 * Keeps the entries of l that appear in v, in l's order, including repeated names.
	 */
	private String[] AssignTemplate(Vector v, String []l) throws Exception
	{
		Vector allowedList = new Vector();
		
		for(int z=0;z<l.length;z++)
		{
			if(v.contains(l[z]))
				allowedList.add(l[z]);	
		}
		
		String[] templist = (String[])allowedList.toArray(new String[allowedList.size()]);
		
		return templist;
	}

}
