/*
 * Answers whether a user may reach views and operations, using a relational store, and serves
 * these checks as an RMI remote object. init must run first: it stores the RelationalAPI, builds
 * the RelationalAuthData helper that runs every lookup, and sets up the audit sink. Every lookup
 * passes getStatementsForGet a four-slot String array: user or view name, a second name or null,
 * null, and a numeric selector string that picks the kind of statement. The isAuthorized overloads
 * write an audit record of the view name and outcome. The getter methods return raw or grouped
 * lookup results without auditing.
 */
package com.adventnet.security.authorization;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.audit.AuditAPIImpl;
import com.adventnet.security.audit.AuditException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Because the class extends UnicastRemoteObject, constructing it exports it for remote calls,
 * which is why every public method declares RemoteException.
 */
public class AuthorizationEngineImpl extends UnicastRemoteObject implements AuthorizationEngine{

	RelationalAPI authRelAPI = null; //holds the connection to the database
	/**
	 * Created in init. Every database lookup in this class goes through its getStatementsForGet,
	 * so it must be set before any query method is called.
	 */
	RelationalAuthData relAuthData = null;
	/**
	 * Written to by audit, which also uses this object as its lock, so it must be non-null before
	 * any isAuthorized overload runs.
	 */
	AuditAPI authAudit = null;
	private static final String SUCCESS = "SUCCESS";
	private static final String FAILURE = "FAILURE";
	

	/**
	 * Does nothing beyond the superclass export. The instance cannot answer queries until init
	 * succeeds.
	 */
	public AuthorizationEngineImpl() throws RemoteException{
	}
	
	/**
	 * Accepts only a RelationalAPI. Any other object, including null, fails because instanceof is
	 * false for null.
	 */
	public void init(Object object) throws RemoteException,AuthorizationException{
		if(object instanceof RelationalAPI)
		{
			authRelAPI = (RelationalAPI) object;
			relAuthData= new RelationalAuthData();
			relAuthData.init(authRelAPI);
			authAudit = new AuditAPIImpl();
			// By this point authRelAPI and relAuthData are already set, so an audit-init failure
			// leaves a partly initialised engine while still throwing.
			try {
				authAudit.init(authRelAPI);
			}catch(AuditException ae){
				throw new AuthorizationException("Error while initializing AuditAPI.. "+ae.getMessage(),ae);
			}
		}
		else
		{
			  throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Object should be an instance of RelationalAPI"));
		}
	}

	/**
	 * A stored property set matches when every one of its keys is in the caller's properties and
	 * each stored value overlaps the caller's value on at least one comma-separated item. One
	 * matching set is enough to grant access.
	 */
	public boolean isAuthorized(String userName, String viewName, Properties properties) throws RemoteException, AuthorizationException {

		Hashtable htable =null;

		// Only this overload checks the connection. Other methods fail later, inside relAuthData
		// or audit, if init was never called.
		if(authRelAPI == null)
		{
		  throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("DataBase connection not established "));
		}

		if((userName == null)||(viewName==null))
		{
			return false;
		}

		// With no properties to match, the decision falls to the two-argument check, which writes
		// its own audit record.
		if(properties == null)
		{
			try{
			  return this.isAuthorized(userName,viewName);
			}
			catch(AuthorizationException e)
			{
			  throw e;
		  	}
			catch(Exception e)
			{
			  throw new AuthorizationException(e.getMessage(),e);
			}
		}
	
		// The result for selector "1" is later read as flat (name, key, value) triples. The result
		// for selector "15" is read as a list of group names.
		String[] ArgValues1 = new String[4];
		ArgValues1[0] = userName;
		ArgValues1[1] = viewName;
		ArgValues1[2] = null;
		ArgValues1[3] = "1";
		String[] ArgValues2 = new String[4];
		ArgValues2[0] = userName;
		ArgValues2[1] = viewName;
		ArgValues2[2] = null;
		ArgValues2[3] = "15";
		Vector vcd = new Vector();
		Vector vGP = new Vector();

		try{
			vcd = relAuthData.getStatementsForGet(ArgValues1);
			vGP = relAuthData.getStatementsForGet(ArgValues2);
		}catch(AuthorizationException ae)
		{
			this.audit(userName,viewName,false);
			throw ae;
		}
		catch(Exception ae)
		{
			this.audit(userName,viewName,false);
			throw new AuthorizationException(ae.getMessage(),ae);
		}	
		// Turns the triples into name -> Properties, e.g. [g1,k1,v1,g1,k2,v2] becomes
		// {g1={k1=v1,k2=v2}}.
		htable= gethash(vcd);
		
		// If any returned group name has no property set in the table, the whole decision is
		// handed to the two-argument check, and the property matching below is skipped.
		for(int i=0; i<vGP.size(); i++)
		{
			String groupName = (String)vGP.elementAt(i);
			
			if(htable.containsKey(groupName) == false)
			{	
			  try{
		 	    return this.isAuthorized(userName, viewName);
			  }
			  catch(AuthorizationException ae)
			  {
			  	throw ae;
			  }
			  catch(Exception ae)
			  {
				throw new AuthorizationException(ae.getMessage(),ae);
			  }
			}
		}	

		// Nothing assigns this flag. Leaving the loop without a match therefore audits a failure
		// and returns false.
		boolean comFlag = false;

		try {
			Enumeration enumObj = htable.keys();
			while(enumObj.hasMoreElements()) {
				boolean propertyFail = false;
			 	String vName = null;
			 	vName = (String)enumObj.nextElement();
			 	Properties vProp = (Properties)htable.get(vName);
				// A stored set with more entries than the caller supplied cannot have all its keys
				// present, so it is skipped without scanning.
				if(vProp.size() > properties.size())
					continue;
				
				Enumeration vPropEnum = vProp.propertyNames();
				while(vPropEnum.hasMoreElements()){
					String proName = (String)vPropEnum.nextElement();
					// Example: stored {zone=a,b} against caller {zone=" b , c"} matches, because
					// "b" appears in both after trimming. A missing key or no shared item rejects
					// this set and moves on to the next name.
					if ((properties.containsKey(proName)==false) || (this.ifContainsValue((properties.getProperty(proName)),(vProp.getProperty(proName)))==false))
					{
						propertyFail = true;
						break;
					}
			 	}
				// The first fully matching set wins. Order follows Hashtable key enumeration,
				// which does not change the yes/no result.
				if(propertyFail == false){	
					this.audit(userName,viewName,true);
					return true;
				}
			}
		}
		catch(Exception e)
		{
			// Any runtime error in matching is reported here, e.g. a NullPointerException from
			// StringTokenizer when a caller key maps to a non-String value.
			this.audit(userName,viewName,false);
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while authorization ")+e.getMessage(),e);
		}
		if(comFlag)
			this.audit(userName,viewName,true);
		else
			this.audit(userName,viewName,false);
		return comFlag;
	}

	/**
	 * Registers namedViewName with the group names for this user and view, but only after the
	 * property-based check grants access.
	 */
	public boolean isAuthorized(String userName, String viewName, Properties properties, String namedViewName) throws RemoteException,AuthorizationException{
		// Returns false here without writing any audit record.
		if(namedViewName == null)
		{
			return false;
		}
		try{
			// The inner check already audits its own outcome, so a grant produces a second success
			// record after registration.
			if(this.isAuthorized(userName, viewName, properties)==true)
			{
				String[] ArgValues = new String[4];
				ArgValues[0] = userName;
				ArgValues[1] = viewName;
				ArgValues[2] = null;
				ArgValues[3] = "15";
				Vector getAuthViewGPNames = new Vector();
				
				try{
					getAuthViewGPNames = relAuthData.getStatementsForGet(ArgValues);
				}catch(AuthorizationException ae)
				{
					this.audit(userName,viewName,false);
					throw ae;
				}
				catch(Exception ae)
				{
					this.audit(userName,viewName,false);
					throw new AuthorizationException(ae.getMessage(),ae);
				}
				// Registration happens only after the group lookup succeeds. A lookup failure
				// audits a failure and throws without registering.
				relAuthData.addNamedAuthView(namedViewName, getAuthViewGPNames);
				this.audit(userName,viewName,true);
				return true;
			}
			else{
				this.audit(userName,viewName,false);
	 			return false;
			}
		}
		catch(AuthorizationException ae)
		{
			this.audit(userName,viewName,false);
			throw ae;
		}
		catch(Exception e)
		{
			this.audit(userName,viewName,false);
			throw new AuthorizationException(e.getMessage(),e);
		}
	}

	/**
	 * All-or-nothing check over several views. A null or empty list is false. It stops at the
	 * first refused view, so views after that one are never checked or audited.
	 */
	public boolean isAuthorized(String userName, java.util.Vector viewNames, Properties properties) throws RemoteException,AuthorizationException{
		boolean comFlag = true;

		if(viewNames == null || viewNames.size()==0)
		{
		  return false;
		}

		for(int i =0;i<viewNames.size();i++)
		{
			if(this.isAuthorized(userName,(String)viewNames.elementAt(i),properties)==false)
			return false;
		}

		return comFlag;
	}

	/**
	 * Succeeds only when viewName equals one of the strings returned by getOperationsForUser for
	 * this user. No properties are involved.
	 */
	public boolean isAuthorized(String userName, String viewName) throws RemoteException, AuthorizationException
	{	

	  Vector tempData = new Vector();

	  if((userName == null)||(viewName==null))
	  {
	     return false;
	  }

	  try{
	    // Builds the de-duplicated union of the results from getOperationsForView across every
	    // view name returned for this user. For a user with no views this is empty, so the check
	    // fails.
	    tempData = getOperationsForUser(userName);
	  }
	  catch(AuthorizationException ae)
	  {
	     this.audit(userName,viewName,false);
		 System.out.println(AdventNetResourceBundle.getInstance().getString("Exception while authorization ") + ae.getMessage());
	     throw ae;
	  }
	  catch(Exception e)
	  {
	    this.audit(userName,viewName,false);
	    throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while authorization ")+e.getMessage(),e);
	  }

	  if(tempData.contains(viewName))
	  {
		this.audit(userName,viewName,true);
		return true;
	  }
	  else
	  {
		this.audit(userName,viewName,false);
		return false;
	  }
	}
	
	/**
	 * Same registration flow as the property-based named-view overload, but gated by the plain
	 * two-argument check.
	 */
	public boolean isAuthorized(String userName, String viewName, String namedViewName) throws RemoteException,AuthorizationException{
		
		// Any null argument returns false without auditing.
		if((userName == null) || (viewName==null) || (namedViewName == null))
		{
		  return false;
		}
		 
		try{
			if(this.isAuthorized(userName, viewName)==true)
			{
				String[] ArgValues = new String[4];
				ArgValues[0] = userName;
				ArgValues[1] = viewName;
				ArgValues[2] = null;
				ArgValues[3] = "15";
				Vector getAuthViewGPNames = new Vector();
				try{
					getAuthViewGPNames = relAuthData.getStatementsForGet(ArgValues);
				}catch(AuthorizationException ae)
				{
					this.audit(userName,viewName,false);
					throw ae;
				}
				catch(Exception ae)
				{
					this.audit(userName,viewName,false);
					throw new AuthorizationException(ae.getMessage(),ae);
				}
				relAuthData.addNamedAuthView(namedViewName, getAuthViewGPNames);
				this.audit(userName,viewName,true);
				return true;
			}
			else
			{
				this.audit(userName,viewName,false);
				 return false;
			}
		}
		catch(AuthorizationException ae)
		{
			this.audit(userName,viewName,false);
			throw ae;
		}
		catch(Exception e)
		{
			this.audit(userName,viewName,false);
			throw new AuthorizationException(e.getMessage(),e);
		}

	}

	/**
	 * Applies the named-view check to each view in turn and stops at the first refusal. Views that
	 * were granted earlier stay registered under namedViewName even when a later one fails.
	 */
	public boolean isAuthorized(String userName, Vector viewNames, String namedViewName) throws RemoteException,AuthorizationException{
		
		if((viewNames == null) || viewNames.size()==0)
		{
		  return false;
		}
	 
		boolean comState = true;

		for(int i =0;i<viewNames.size();i++)
		{
			if(this.isAuthorized(userName,(String)viewNames.elementAt(i),namedViewName)==false)
			{
				return false;
			}
		}

		return comState;
	}

	/**
	 * Unlike the isAuthorized overloads, null input throws here instead of returning false.
	 * Selector "3" results are returned as they come, without grouping or de-duplication.
	 */
	public java.util.Vector getAuthorizedOperations(String userName, String viewName) throws java.rmi.RemoteException, AuthorizationException
	{

		if((userName == null) ||(viewName==null))
		{
		 	throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName/NamedViewName is null"));
		}

		Vector temp = new Vector();
		String[] argValues = new String[4];
		argValues[0] = userName;
		argValues[1] = viewName;
		argValues[2] = null;
		argValues[3] = "3";

		try{
		  temp = relAuthData.getStatementsForGet(argValues);
		}catch(AuthorizationException ae)
		{
			throw ae;
		}
		catch(Exception e)
		{
			throw new AuthorizationException(e.getMessage(),e);
		}
	
		return temp;
	}

	/**
	 * Merges the per-name results into one list in first-seen order, dropping duplicates by
	 * equals. An exception for any name aborts the whole call.
	 */
	public Vector getAuthorizedOperations(String userName, Vector namedViewNameList) throws RemoteException ,AuthorizationException{
		
		Vector Final = new Vector();
		if(namedViewNameList == null)
		{
		  throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Vector NamedViewNameList is null"));
		}
		Vector temp = null;
		int i =0;
		for(i = 0; i < namedViewNameList.size(); i++)
		{	
					
		temp = new Vector();
		temp = this.getAuthorizedOperations(userName,(String)namedViewNameList.elementAt(i)); 
		for(int j=0; j< temp.size(); j++)
		{
		  if(!(Final.contains(temp.elementAt(j))))
		  {
		    Final.addElement(temp.elementAt(j));
		  }
		}

		}
		return Final;
	}

	/**
	 * Collects every operation reachable through the user's views, without duplicates.
	 */
	public Vector getOperationsForUser(String userName) throws RemoteException, AuthorizationException{
		
		Vector viewResult = new Vector();
		if(userName==null)
		{
		  throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}

		Vector result = new Vector();
		viewResult = getAuthorizedViewNames(userName);
		Vector operations = null;
		int i;

		// No views gives an empty list, not null and not an exception.
		if((viewResult == null) || (viewResult.size()==0))
		{
			return result;
		}

		for(i=0; i<viewResult.size(); i++)
		{
		    operations = new Vector();
		    // Views with a null or empty operation list add nothing and are skipped.
		    operations = relAuthData.getOperationsForView((String)viewResult.elementAt(i));
			if((operations == null) || (operations.size()==0))
		    {
			  continue;
		    }
		    for(int j=0; j<operations.size(); j++)
		     {
		      // Duplicate removal uses Vector.contains, a linear scan, so the cost grows with the
		      // square of the number of distinct operations.
		      if(!(result.contains((String)operations.elementAt(j))))
		      {
		      	result.addElement((String)operations.elementAt(j));
		      }
		 	 }
		}
		return result;
	}

	/**
	 * Runs selector "5" with both names and returns the raw result. Any lookup failure surfaces as
	 * an AuthorizationException.
	 */
	public java.util.Vector getAuthorizedViewNames(String userName, String namedViewName) throws java.rmi.RemoteException,AuthorizationException
	{
		if((userName==null) ||(namedViewName==null))
		{
		  throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName/NamedView is null"));
		}

		Vector on = new Vector();
		String[] argValues = new String[4];
		argValues[0] = userName;
		argValues[1] = namedViewName;
		argValues[2] = null;
		argValues[3] = "5";

		try{
			on = relAuthData.getStatementsForGet(argValues);
		}catch(AuthorizationException ae)
		{
			throw ae;
		}
		catch(Exception e)
		{
			throw new AuthorizationException(e.getMessage(),e);
		}
					
		return on;
	}

	/**
	 * Runs selector "7" with only the user name. It is the source of the view list for
	 * getOperationsForUser and getAuthorizedViewAndNamedView.
	 */
	public java.util.Vector getAuthorizedViewNames(String userName) throws RemoteException, AuthorizationException{
	Vector Final = new Vector();

	if(userName == null)
	{
	 	throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
	}

	String[] argValues = new String[4];
	argValues[0] = userName;
	argValues[1] = null;
	argValues[2] = null;
	argValues[3] = "7";
	try {
		Final = relAuthData.getStatementsForGet(argValues);
	}catch(AuthorizationException ae)
	{
		// Logs to standard output before rethrowing, so callers still receive the original
		// exception.
		System.out.println(AdventNetResourceBundle.getInstance().getString("Exception caught ")+ae);
		throw ae;
	}catch(Exception e){
		System.out.println(AdventNetResourceBundle.getInstance().getString("Exception caught ")+e);
		throw new AuthorizationException(e.getMessage(),e);
	}
	return Final;
	}

	/**
	 * Maps each of the user's view names to its own selector "8" lookup, one query per view. The
	 * first failing query aborts the whole call and discards the entries already built.
	 */
	public java.util.Hashtable getAuthorizedViewAndNamedView(String userName) throws RemoteException,AuthorizationException{
		
		Hashtable H  = new Hashtable();
		Vector temp1 = new Vector();
		Vector temp = this.getAuthorizedViewNames(userName);

		// Guards a null view list. An empty list falls through the loop and also yields an empty
		// table.
		if(temp==null)
		{
		  return H;
		}
		
		for(int i =0;i<temp.size();i++)
		{
			String[] ArgValues = new String[4];
	        ArgValues[0] = (String)temp.elementAt(i);
			ArgValues[1] = null;
			ArgValues[2] = null;
			ArgValues[3] = "8";
			try{
				temp1 = relAuthData.getStatementsForGet(ArgValues);
			}
			catch(AuthorizationException ae)
			{	
				System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+ae);
				throw ae;
			}
			catch(Exception e)
			{	
				System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+e);
				throw new AuthorizationException(e.getMessage(),e);
			}
	                	
			H.put((String)temp.elementAt(i),temp1);
		}
		return H;
	 }
	
	/**
	 * Wraps each name -> Properties group from the selector "9" triples in an
	 * AuthorizedViewObject. The result order follows Hashtable key enumeration, not query order.
	 */
	public java.util.Vector getAuthorizedViewObjects(String userName) throws java.rmi.RemoteException ,AuthorizationException{
	
		Vector vResult = new Vector();
		if(userName == null)
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}

		String[] ArgValues = new String[4];
		ArgValues[0] = userName;
        ArgValues[1] = null;
		ArgValues[2] = null;
		ArgValues[3] = "9";
		Vector vObj = new Vector();
		try{
			vObj = relAuthData.getStatementsForGet(ArgValues);
		}catch(AuthorizationException ae)
		{
			System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+ae);
			throw ae;
		}
		catch(Exception e){
			System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+e);
			throw new AuthorizationException(e.getMessage(),e);
		}
		// Same triple grouping as in the property-based isAuthorized, so the selector "9" result
		// must hold a multiple of three elements.
		Hashtable hObj = gethash(vObj);
	
		String vName = null;
		Properties vProp = null;
		Enumeration enumObj = hObj.keys();
		while(enumObj.hasMoreElements())
		{
			AuthorizedViewObject vObjAuth = new AuthorizedViewObject();
		    vName = (String)enumObj.nextElement();
			vProp = (Properties)hObj.get(vName);
			vObjAuth.setAuthorizedViewName(vName);
			vObjAuth.setViewProperties(vProp);
			vResult.addElement(vObjAuth);
		}
		return vResult;
	}

	/**
	 * Runs selector "10" for the user and returns the raw result.
	 */
	public java.util.Vector getAllGroupNames(String userName) throws RemoteException ,AuthorizationException{

		Vector vResult = new Vector();
		if(userName == null)
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}
        String[] ArgValues = new String[4];
		ArgValues[0] = userName;
        ArgValues[1] = null;
		ArgValues[2] = null;
		ArgValues[3] = "10";
		try{
			vResult = relAuthData.getStatementsForGet(ArgValues);
		}catch(AuthorizationException ae)
		{
			throw ae;
		}
		catch(Exception e)
		{
			throw new AuthorizationException(e.getMessage(),e);
		}
		return vResult;
	}

	/**
	 * Uses the same subset-and-overlap rule as the property-based isAuthorized, but against the
	 * selector "11" groups, and writes no audit record. Null input returns false.
	 */
	public boolean isPropertyPresent(String userName, Properties prop) throws RemoteException,AuthorizationException{
		if((userName == null)||(prop == null))
		{
			return false;	
		}
		boolean isPresent = false;
		String[] ArgValues = new String[4];
		ArgValues[0] = userName;
        ArgValues[1] = null;
		ArgValues[2] = null;
		ArgValues[3] = "11";
		Vector gpStmt = new Vector();
		try{
			gpStmt = relAuthData.getStatementsForGet(ArgValues);
		}catch(AuthorizationException ae)
		{
			throw ae;
		}
		catch(Exception ae)
		{
			throw new AuthorizationException(ae.getMessage(),ae);
		}
		Hashtable groupHash= gethash(gpStmt);
		try{	
			Enumeration e = groupHash.keys();
			while(e.hasMoreElements()) {
				boolean propertyFail = false;
				String gpName = (String)e.nextElement();
				Properties pr = (Properties)groupHash.get(gpName);
				// A stored group set larger than the caller's properties cannot be a subset, so it
				// is skipped.
				if(pr.size() > prop.size())
				continue;
				Enumeration vPropEnum = pr.propertyNames();
				while(vPropEnum.hasMoreElements()){
					String proName = (String)vPropEnum.nextElement();
					if ((prop.containsKey(proName)==false) || (this.ifContainsValue((prop.getProperty(proName)),(pr.getProperty(proName)))==false))
					{
						propertyFail = true;
						break;
					}
		 		}
				if(propertyFail == false){	
					return true;
				}
			} // end of while loop
		}catch(Exception e)
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Exception while authorization ")+e.getMessage(),e);
		}
		// Still false here, since only an early return reports a match.
		return isPresent;
	}

	/**
	 * Same grouping into AuthorizedViewObject as getAuthorizedViewObjects, but keyed by a view
	 * name and using selector "12".
	 */
	public java.util.Vector getAuthorizedViewObjectsForView(String viewName) throws java.rmi.RemoteException, AuthorizationException {
	
		Vector vResult = new Vector();
		if(viewName == null)
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewName is null"));
		}

		String[] ArgValues = new String[4];
		ArgValues[0] = viewName;
        ArgValues[1] = null;
		ArgValues[2] = null;
		ArgValues[3] = "12";
		Vector vObj = new Vector();
		try{
			vObj = relAuthData.getStatementsForGet(ArgValues);
		}catch(AuthorizationException ae)
		{
			System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+ae);
			throw ae;
		}
		catch(Exception e){
			System.out.println(AdventNetResourceBundle.getInstance().getString(" Exception caught: ")+e);
			throw new AuthorizationException(e.getMessage(),e);
		}
		Hashtable hObj = gethash(vObj);
		
		String vName = null;
		Properties vProp = null;
		Enumeration enumObj = hObj.keys();
		while(enumObj.hasMoreElements())
		{
			AuthorizedViewObject vObjAuth = new AuthorizedViewObject();
		    vName = (String)enumObj.nextElement();
			vProp = (Properties)hObj.get(vName);
			vObjAuth.setAuthorizedViewName(vName);
			vObjAuth.setViewProperties(vProp);
			vResult.addElement(vObjAuth);
		}
		return vResult;
	}

	// Groups a flat list of (name, key, value) triples into a table of name -> Properties.
	private  Hashtable gethash(Vector result) {
	
		// First pass: collects each distinct name from positions 0, 3, 6 and so on, in first-seen
		// order.
		Vector tempResult = new Vector();
		Vector stmts = result;		
		int i=0;
		for(i=0;i<stmts.size();i=i+3)
		{
		 if(!(tempResult.contains(stmts.elementAt(i))))
			 tempResult.addElement(stmts.elementAt(i));
		}
		String gpName = null;
		Hashtable tempHash= new Hashtable();
		Properties prop = null;
		for(i=0;i<tempResult.size();i++)
		{
			 gpName = (String)tempResult.elementAt(i);
			 prop = new Properties();
				// Second pass: for each distinct name, rescans all triples and collects that
				// name's key/value pairs. Example: [g1,a,1,g2,a,2,g1,b,3] gives {g1={a=1,b=3},
				// g2={a=2}}.
				for(int k=0;k<stmts.size();k=k+3){
				 		if(gpName.equals((String)stmts.elementAt(k))){
			        		// Reads k+1 and k+2, so a list whose length is not a multiple of three
			        		// throws ArrayIndexOutOfBoundsException. A repeated key for the same
			        		// name keeps the last value.
			        		prop.put((String)stmts.elementAt(k+1),(String)stmts.elementAt(k+2));
							
						}
		
				 }
				tempHash.put(gpName,prop);
		}
		return tempHash;
	}
	
	// True when any comma-separated value of rightArg also appears in leftArg.
	private boolean ifContainsValue(String leftArg, String rightArg){

		// Both sides are split on commas and each item is trimmed before comparison. Example: left
		// "x, y" and right "z,y" gives true. An empty string has no tokens and gives false, and a
		// null argument throws NullPointerException.
		Vector leftVec = new Vector();
		StringTokenizer leftSt = new StringTokenizer(leftArg,",");
		while(leftSt.hasMoreTokens()){
			leftVec.addElement(leftSt.nextToken().trim());
		}		
		StringTokenizer rightSt = new StringTokenizer(rightArg,",");		
		while(rightSt.hasMoreTokens()){
			if(leftVec.contains(rightSt.nextToken().trim()))
			return true;
		}
		return false;
	}

	/**
	 * This function will be called to enter the audit details of 
	 *	the authorization operations.
	 */
	private void audit(String userName, String operation, boolean status)throws AuthorizationException{
		// Locking on authAudit serialises audit writes from concurrent RMI calls. It throws
		// NullPointerException if init has not set authAudit.
		synchronized(authAudit)
		{
			Properties auditDetails = new Properties();
			try {
				auditDetails.put("OPERATION",operation);
				// The audit record carries the view name as OPERATION and SUCCESS or FAILURE as
				// STATUS.
				auditDetails.put("STATUS",(status)?SUCCESS:FAILURE);
				authAudit.audit(userName,auditDetails);
			}
			catch (Exception e) {
				System.err.println(AdventNetResourceBundle.getInstance().getString("Exception while auditing"));
				e.printStackTrace();
				// An audit failure propagates as AuthorizationException, so a failed audit
				// replaces the caller's true or false answer with an exception.
				throw new AuthorizationException(e.getMessage(),e);
			}
		}
	}
}
