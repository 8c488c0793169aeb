/*
 * Manages customers, sites and resellers on top of monitor groups. A customer is stored as a
 * top-level monitor group whose resource id becomes the customer id, and each site is a subgroup
 * created under that group, so a customer must exist before its sites can be added. Servlet-facing
 * methods validate request parameters, throw CustomerMgmtException codes for bad input, and
 * persist through addCustomer, addSite and addMonitorGroup. Many static helpers keep the selected
 * customer and site in the HTTP session under "custProp" and "siteProp", build SQL IN conditions
 * that limit what a user may see, and resolve reseller and rebranding data. The last helpers
 * assemble per-customer tables of device counts, alarm counts and SLA counts for a dashboard.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.comm.AAMSynchRP;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGActionNotifier;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class CustomerManagementAPI
{
    /**
     * Lazily created shared instance handed out by getInstance; the private constructor keeps
     * other classes from creating their own, so instance methods are always reached through
     * getInstance.
     */
    private static CustomerManagementAPI customerAPI=null;

    private CustomerManagementAPI()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CustomerManagementAPI getInstance()
    {
        if(customerAPI==null)
        {
            customerAPI = new CustomerManagementAPI();
        }
        return customerAPI;
    }

    /**
     * Checks the request parameters in a fixed order (customerName, siteName, resourceid) and
     * stops at the first bad one, each with its own error code, so a request missing several
     * values reports only the earliest. After the id parses and is found in AM_ManagedObject, the
     * resource is linked as a child of the site's monitor group through addSubGroup, without SLA
     * attribute dependencies.
     */
    public void associateMonitor(HttpServletRequest request) throws Exception
    {
        AMLog.debug("Associate monitor to SITE request");

        String custName = request.getParameter("customerName");

        // Rejects the same four values that isValidString rejects: null, the empty string, the
        // literal text "null" and "-1", which is how an unselected drop-down often arrives.
        if(custName==null || "".equals(custName) || "null".equals(custName)|| "-1".equals(custName))
        {
            throw new CustomerMgmtException(10001);
        }

        String siteName = request.getParameter("siteName");

        if(siteName==null || "".equals(siteName) || "null".equals(siteName)|| "-1".equals(siteName))
        {
            throw new CustomerMgmtException(10007);
        }

        // The site id is resolved from both names because site names are only looked up within
        // their customer; it is later passed as the parent id of the new link.
        int siteId = getSiteID(custName,siteName);

        String resId = request.getParameter("resourceid");

        if(resId == null || "".equals(resId) || "null".equals(resId) || "-1".equals(resId))
        {
            throw new CustomerMgmtException(10009);
        }

        int id = -1;

        try
        {
            // A value such as "12a" fails here and is reported as code 10011, separate from the
            // "missing" code 10009.
            id = Integer.parseInt(resId);
        }
        catch(NumberFormatException ex)
        {

            throw new CustomerMgmtException(10011);
        }

        // Only an id that has a row in AM_ManagedObject can be linked; a lookup error is reported
        // the same way as an absent resource, because isResourceExists swallows exceptions.
        if(!isResourceExists(id))
        {
        	throw new CustomerMgmtException(10010);
        }

        addSubGroup(resId,String.valueOf(siteId));

    }

    /**
     * Returns true when the query yields at least one row. Any exception while querying is
     * swallowed and the method answers false, so a database error looks the same as a missing
     * resource to associateMonitor.
     */
    private boolean isResourceExists(int resId)
    {
        ResultSet rs = null;
        boolean isExists = false;
        try
        {
            String qury = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCEID="+resId;
            AMLog.debug("Resource ID exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            while(rs.next())
            {
                isExists = true;
            }
        }
        catch(Exception e)
        {
              
        }
        finally
        {
            // The result set is released in finally so it is closed whether the query succeeded or
            // failed.
            closeResultSet(rs);
        }

        AMLog.debug("Is Resource " +resId+" exists : "+isExists);
        return isExists;
    }

    /**
     * Adds one site to an existing customer. The customer must resolve to an id (else code 10006),
     * the "sites" parameter must yield a site (else 10007), and the name must not already exist
     * for that customer (else 10008); only then is the site created as a subgroup by
     * addSite(SiteInfo).
     */
    public void addSite(HttpServletRequest request) throws Exception
    {
        AMLog.debug("ADD SITE : from Servlet Request");
        String custName = request.getParameter("customerName");
        if(custName == null || "".equals(custName) || "null".equals(custName) || "-1".equals(custName))
        {
           throw new CustomerMgmtException(10001);
        }

        int id = getCustomerID(custName);

        if(id != -1)
        {
            SiteInfo site = createSiteInfo(id,request);
            if(site!=null)
            {
                if(!isSiteExists(id,site.getSiteName()))
                {
                    addSite(site);
                }
                else
                {
                    throw new CustomerMgmtException(10008);
                }
            }
            else
            {
                throw new CustomerMgmtException(10007);
            }
        }
        else
        {
            throw new CustomerMgmtException(10006);
        }
    }

    /**
     * Splits the "sites" parameter and builds a SiteInfo per entry, but each pass replaces the
     * previous object, so the one returned is the last name: "east,west" yields a site named
     * "west". An absent or empty parameter leaves the loop unrun and returns null, which addSite
     * maps to code 10007.
     */
    private SiteInfo createSiteInfo(int customerID, HttpServletRequest request) throws Exception {
        Vector siteName = getSiteNames(request);
        SiteInfo siteInfo = null;
        for (int i = 0; i < siteName.size(); i++)  {
            siteInfo = new SiteInfo();
            siteInfo.setSiteName(siteName.get(i).toString());
            siteInfo.setCustomerID(customerID);
        }
        return siteInfo;
    }

    /**
     * Uses a bound parameter for the name. If several rows share the name, the loop leaves the id
     * of the last row read; no match, or any exception, leaves -1, which callers treat as
     * "customer not found".
     */
    public int getCustomerID(String customerName){
        PreparedStatement ps = null;
        ResultSet rs = null;
        int custId = -1;
        try{
            ps = AMConnectionPool.getPreparedStatement("SELECT CUSTOMERID FROM CUSTOMERINFO where CUSTOMERNAME=?");
            ps.setString(1,customerName);
            AMLog.debug("CustomerManagementAPI.getCustomerID() | PreparedStatement query: "+ps.toString());

            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                custId = rs.getInt("CUSTOMERID");
            }
        }catch(Exception ex){
            
        }finally{
            // Closes both the result set and the prepared statement in finally, including after a
            // failed query.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        AMLog.debug("The customer ID for "+customerName +" : "+custId);
        return custId;
    }

    public String getCustomerName(int customerID){
        return "";
    }

    /**
     * Creates a customer from the request: the name must be valid (else code 10001) and not
     * already present (else code 10000); the comma-separated "sites" parameter becomes the
     * customer's first sites, which addCustomerInfoObject creates as subgroups.
     */
    public void addCustomer(HttpServletRequest request) throws Exception
    {
        String custName = request.getParameter("customerName");
        if(custName == null || "".equals(custName) || "null".equals(custName) || "-1".equals(custName)){
            throw new CustomerMgmtException(10001);
        }
        if(!isCustomerExists(custName)){
        Vector sites = getSiteNames(request);
        addCustomerInfoObject(custName,sites);
        }
        else
        {
        	throw new CustomerMgmtException(10000);
        }
        AMLog.info("Add Customer "+custName+" finished");
    }

    /**
     * False for null, empty, the text "null" and "-1"; any other string, including one made only
     * of spaces, is accepted.
     */
    public boolean isValidString(String str){
        if(str == null || "".equals(str) || "null".equals(str)|| "-1".equals(str))
            return false;
        else
            return true;
    }

    public int getSiteID(String customerName, String siteName)
	{
		return -1;
	}
    public Properties getSiteProps(String customerName, String siteName)
    {
    	Properties siteProps =new Properties(); 
    	return siteProps;
    }
    public boolean isSiteExists(int customerId,String siteName)
    {
    	return false;
    }
    
    public boolean isCustomerExists(String customerName)
    {
    	return false;
    }

    /**
     * Answers whether at least one customer exists by reading only the first row of CUSTOMERINFO;
     * a query failure is swallowed and reported as false.
     */
    public  boolean checkCustomerAvailability()
    {
      ResultSet rs = null;
        boolean isExists = false;
        try
        {
            String qury = "SELECT CUSTOMERID FROM CUSTOMERINFO";
            AMLog.debug("checkCustomer exists query"+qury);
            rs = AMConnectionPool.executeQueryStmt(qury);
            if(rs.next())
            {
            	isExists = true;
            }
            
        }
        catch(Exception e)
        {
              
        }
        finally
        {
            closeResultSet(rs);
        }

        AMLog.debug("CheckCustomerAvailability "+isExists);
        return isExists;
     
       
        
    }
    
    public boolean validateCustomerAvailability(String monitorGroup)
    {
    	return false;
    }

    /**
     * Splits the "sites" parameter on commas without trimming, so "a, b" yields "a" and " b", and
     * "a,,b" yields an empty middle name; String.split drops only trailing empty strings. An
     * absent or empty parameter gives an empty Vector, never null.
     */
    public Vector getSiteNames(HttpServletRequest request){
        String siteNames = request.getParameter("sites");
        Vector siteVec = new Vector();
        if((siteNames!=null)&(!"".equals(siteNames))){
            String[] list = siteNames.split(",");
            List lst = Arrays.asList(list);
            siteVec = new Vector(lst);
        }
        AMLog.debug("The returned Site Vec "+siteVec);
        return siteVec;
    }

    /**
     * Wraps the customer name and site names into a CustomerInfo holding one SiteInfo per name,
     * then calls addCustomer with withSites true so the sites are created under the new customer
     * group. A null or empty name leaves the object without name or sites, but it is still passed
     * on. Any exception is printed, logged and rethrown unchanged.
     */
    public void addCustomerInfoObject(String customerName,Vector sitesVec) throws Exception
	{
		try
		{

			AMLog.debug("addCustomerInfoObject called for " + customerName + ":" + sitesVec);
			CustomerInfo customerInfo =new CustomerInfo();
			if((customerName!=null)&&(!customerName.equals("")))
			{

				customerInfo.setCustomerName(customerName);

				// A null or empty site list is allowed and simply creates the customer without
				// sites.
				if(( sitesVec!=null) && (sitesVec.size()>0) )
				{
					for(int i=0;i<sitesVec.size();i++)
					{
						AMLog.debug("Adding Sites to Custom info obj "+ sitesVec.get(i).toString());

										SiteInfo siteInfo  = new SiteInfo();
										siteInfo.setSiteName(sitesVec.get(i).toString());
										customerInfo.addSite(siteInfo);
					}
				}
			}

			AMLog.debug("customerInfo"+customerInfo);

			addCustomer(customerInfo,true);
		}
		catch( Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Error in addCustomerInfoObject() "+e);
			throw e;
		}
	}

    /**
     * Closes through the connection pool rather than rs.close(); a null result set is skipped and
     * a failure while closing is ignored, so callers can use it unconditionally in finally.
     */
    private void closeResultSet(ResultSet rs)
    {
        try
        {
             if(rs !=null)
             {
                AMConnectionPool.closeStatement(rs);
             }
        }
        catch(Exception e)
        {
              
        }
    }


    /**
     * Creates only the customer's monitor group: withSites is false, so any sites already attached
     * to the object are not created. A null object throws; otherwise the result is true whenever
     * no exception escapes.
     */
    public boolean addCustomer(CustomerInfo customerObj) throws Exception
    {
    	if(customerObj == null)
        {
            throw new Exception("Customer Object is null");
        }
        addCustomer(customerObj,false);
    	return true;
    }
    
    /**
     * Group type 1 is passed on both for subgroups and for top-level groups; the call then goes to
     * the eight-argument overload.
     */
    public AMManagedObject createManagedApplication( String applicationname, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup, boolean isSLA)
    throws Exception
	{

		int groupType = 1;
		if(isSubGroup)
			groupType=1;

	return createManagedApplication(applicationname, description, owner, resources, j2eeapps,isSubGroup,groupType,isSLA);
	}

	/**
	 * Delegates to MGUtil.createManagedApplication with a null second argument and returns the
	 * monitor group object it creates.
	 */
	public  AMManagedObject createManagedApplication( String applicationname, String description, String owner, String[] resources, String[] j2eeapps,boolean isSubGroup,int groupType,boolean isSLA)
		throws Exception
	{
			return MGUtil.createManagedApplication(applicationname, null, description, owner, resources, j2eeapps, isSubGroup, groupType);
	}

	/**
	 * Creates a top-level group by fixing isSubGroup to false.
	 */
	public AMManagedObject createManagedApplication( String applicationname, String description, String owner, String[] resources, String[] j2eeapps , boolean isSLA)
		throws Exception
	{
		return createManagedApplication( applicationname, description, owner, resources, j2eeapps, false, isSLA);
	}

	/**
	 * Creates a monitor group; when parentHaid is not "-1" it is added as a subgroup of that parent.
	 */
	public AMManagedObject addMonitorGroup(String applicationName,String description,String parentHaid,String username,String locationID, String bsId)throws Exception
	{
		// Passes isSLA as false, so no attribute dependencies are added and no root cause analysis
		// is applied to the new group.
		return addMonitorGroup(applicationName,description,parentHaid,username,locationID, bsId, false);
	}

	/**
	 * Creates the group, then performs follow-up steps in order: seeds an AM_MinMaxAvgData row,
	 * links an optional location, links the group under its parent, and with isSLA applies root
	 * cause analysis. parentHaid must not be null because equals is called on it. A SQLException
	 * reaching the outer handler returns null; other exceptions are rethrown.
	 */
	public AMManagedObject addMonitorGroup(String applicationName,String description,String parentHaid,String username,String locationID, String bsId, boolean isSLA)throws Exception
	{
		try
		{
			AMManagedObject ammo =null;
			// "-1" is the marker for "no parent", which creates a top-level group; any other value
			// creates a subgroup that is linked to that parent further down.
			if(parentHaid.equals("-1"))
			{
				AMLog.debug("CreateBusinessService : About to add the business service with ID : " + bsId +" and name : " + applicationName);
				ammo =createManagedApplication( applicationName, description, username, null, null, isSLA);
			}
			else
			{
				AMLog.debug("CreateBusinessService : About to add the SubGroup for ID : " + parentHaid +" and name : " + applicationName);
				ammo =createManagedApplication( applicationName, description, username, null, null,true, isSLA);
			}
			if(ammo == null)
					return null;

			int haid = ammo.getRESOURCEID();
			try
			{
				// Seeds one row for attribute id 17 of the new group, timestamped now with zero
				// values and a count of one. A failure is printed and ignored, so the group is
				// still returned.
				AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+haid+"', '-1','17','0','0','0','1')");
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			try
			{
				// Links the group to a location only when locationID is given. A non-numeric id is
				// printed and skipped, while a database error from the insert falls through to the
				// outer SQLException handler, making the whole method return null although the
				// group exists.
				if(locationID!=null && !locationID.equals(""))
				{
					int loc = Integer.parseInt(locationID);
					String query = "insert into AM_GMapCountryResourceRel values("+haid+","+loc+")";
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("***************Associated the location. Location ID " + loc);
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			// Linking has to follow creation because the parent-child row needs the child's newly
			// assigned resource id.
			if(!parentHaid.equals("-1"))
			{
				addSubGroup(String.valueOf(haid),parentHaid,isSLA);
			}

			// For SLA groups root cause analysis runs for attribute ids 17 and 18 with the current
			// time; failures are printed and do not undo the group.
			if(isSLA) {
				try{
					AMLog.audit("[SLA] addMonitorGroup applyRCA for haid:"+haid);
					(new AMRCAnalyser()).applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
					(new AMRCAnalyser()).applyRCA(haid, 18, System.currentTimeMillis(), true, false, 2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			return ammo;
		}
		catch(SQLException e)
		{
			return null;
		}
		catch(Exception ee)
		{
			throw ee;
		}

	}

	/**
	 * Links without SLA attribute dependencies.
	 */
	private static void addSubGroup(String childHaid,String parentHaid)
	{
		addSubGroup(childHaid,parentHaid,false);
	}

	/**
	 * Writes the parent-child mapping, and for SLA groups also adds dependent attributes between
	 * parent and child. Both ids must parse as integers; any exception, including a
	 * NumberFormatException, is printed and swallowed, and the closing "Successfully added" debug
	 * line is written whether or not the insert worked.
	 */
	private static void addSubGroup(String childHaid,String parentHaid,boolean isSLA)
	{
		AMLog.debug("CreateBusinessService : About to add as a subgroup with haid : " + childHaid + " for parent  : " + parentHaid );
		try
		{
			Vector stmtVect =new Vector();

			DBUtil.insertParentChildMapper(Integer.parseInt(parentHaid),Integer.parseInt(childHaid));

			if(isSLA){
				AMAttributesDependencyAdder adder= new AMAttributesDependencyAdder();
				adder.addDependentAttributes(Integer.parseInt(parentHaid),Integer.parseInt(childHaid));
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		AMLog.debug("CreateBusinessService : Successfully added as a subgroup with haid : " + childHaid + " for parent  : " + parentHaid );
	}

    private boolean populateCustomerInfo(CustomerInfo custObj ) throws Exception
    {
        return true;
    }
    
    private boolean populateSiteInfo(SiteInfo siteObj ) throws Exception
    {
        return true;
    }


    
    /**
     * Creates the customer's top-level monitor group with the description "default Monitor Group
     * for <name>" and no owner, then stores the group's resource id as the customer id. With
     * withSites, every attached SiteInfo gets that id as its customer id before addSite runs,
     * because addSite uses the customer id as the parent group of the site. Exceptions are
     * rethrown unchanged.
     */
    public boolean addCustomer(CustomerInfo customerObj, boolean withSites) throws Exception  {
    	if(customerObj == null)
        {
            throw new Exception("Customer Object is null");
        }
            String customername		= customerObj.getCustomerName();
            String contactperson	= customerObj.getContactEmail(); 
            String description		= "default Monitor Group for "+customername;
            	String username			= null;
			
			try {
					// parentHaid "-1" makes this a top-level group; the null location and service
					// id skip the location link.
					AMManagedObject amMo    = addMonitorGroup(customername,description,"-1",username,null, null);
					customerObj.setCustomerID(amMo.getRESOURCEID());
					boolean isCustomerAdded = populateCustomerInfo(customerObj); 
                    if(withSites){
                        // Sites are created one after another, so if one fails the exception
                        // propagates and the sites already created remain in place.
                        Vector<SiteInfo> sitesVec = customerObj.getSites();
                        int sitesSize = sitesVec.size();
                        for(int i=0; i<sitesSize; i++){
                            SiteInfo siteObj = sitesVec.get(i);
                            siteObj.setCustomerID(amMo.getRESOURCEID()); //set the customer in site
                            addSite(siteObj); 
                        }
                    }
					return true;
			} catch (Exception exx) {
				throw exx;
			}
    }

	/**
	 * Creates a site as a subgroup of its customer's group and records the new group's id as the
	 * site id. The customer id stored in the SiteInfo is used as the parent resource id, so it
	 * must be set first, as addCustomer does. A null argument throws an exception whose message
	 * mentions the customer object.
	 */
	public boolean addSite(SiteInfo siteInfoObj) throws Exception  {
    	if(siteInfoObj == null)
        {
            throw new Exception("Customer Object is null");
        }    	
    	try{
    		String siteName 	= siteInfoObj.getSiteName();
        	String userName = "";
    		String parentResourceID = Integer.toString( siteInfoObj.getCustomerID());
    		// Looks up the customer's name only to build the group description shown for the site.
    		String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID="+parentResourceID;
    		String customerName = getSingleStringValueFromDB(query);    		
        	String desc="";
			
        		// The description is built from localized strings, the site name and the customer
        		// name, then URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters
        		// become percent escapes in the stored text.
        		desc =URLEncoder.encode( FormatUtil.getString("default Monitor Group for site") + " : " + siteName + FormatUtil.getString("belongs to the customer") + ": "+customerName,"UTF-8");
			
			AMManagedObject amObject = addMonitorGroup(siteName, desc, parentResourceID, userName,null, null);
			int siteId = amObject.getRESOURCEID();
			if(amObject !=null){
            siteInfoObj.setSiteID(siteId); 
            boolean isSiteAdded     = populateSiteInfo(siteInfoObj);
			}
            return true;
        } catch (Exception exx) {
            throw exx;
        }
	}

    /**
     * Builds the SQL condition that restricts customer queries for a user. It returns "" (no
     * restriction) for a null or empty user, for a user privileged to all components, for any user
     * type other than "custuser", and for a custuser with no privileged customers; otherwise it
     * returns "CUSTOMERID in (...)" over the privileged ids. Example: privileged keys 5 and 9 give
     * "CUSTOMERID in (5,9)", in Hashtable key order.
     */
    public static String getCustCondnForUser(String userName)
    {
        String condn="";
        if (userName!=null && ! userName.equals(""))
        {

        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);

        if (isPrivilegedToAllComponents==false)
        {

            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if (userType != null && userType.equals("custuser"))
            {

                Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);

                if(privilegedCustProps!=null && ! privilegedCustProps.isEmpty())
                {
                	AMLog.debug("privilegedCustProps:"+privilegedCustProps);
                	Vector custIdsVec = new Vector(privilegedCustProps.keySet());
                	condn = getCondition("CUSTOMERID",custIdsVec);
                }

                
            }
        }

        }
        return condn;
    }
    
    
    /**
     * Same privilege gate as getCustCondnForUser, but for sites and on a caller-chosen column,
     * which must be non-blank. A custId of "1" fetches the user's privileged sites across all
     * customers, matching the "1" fallback used by filterResourceIds; any other id, including
     * null, asks only for that customer's sites. Example: column "SITEID" with privileged sites 21
     * and 22 gives "SITEID in (21,22)".
     */
    public static String getSiteCondnForUser(String custId,String userName,String columnName)
    {
        String condn="";
        if (userName!=null && ! userName.equals("") && columnName!=null && !columnName.trim().equals(""))
        {

        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);

        if (isPrivilegedToAllComponents==false)
        {

            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if (userType != null && userType.equals("custuser"))
            {
               Hashtable privilegedSiteProps = new Hashtable();
               if(custId!=null && custId.equals("1"))
               {
                   privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
               }
               else
               {
                   privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName,custId);
               }
                if(privilegedSiteProps!=null && ! privilegedSiteProps.isEmpty())
                {
                	AMLog.debug("privilegedSiteProps:"+privilegedSiteProps);
                	Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                	condn = getCondition(columnName,siteIdsVec);
                }

               
            }
        }

        }
        return condn;
    }

    /**
     * Same as the three-argument version with the column fixed to SITEID.
     */
    public static String getSiteCondnForUser(String custId,String userName)
    {
        String condn="";
        if (userName!=null && ! userName.equals(""))
        {

        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);

        if (isPrivilegedToAllComponents==false)
        {

            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if (userType != null && userType.equals("custuser"))
            {
               Hashtable privilegedSiteProps = new Hashtable();
               if(custId!=null && custId.equals("1"))
               {
                   privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
               }
               else
               {
                   privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName,custId);
               }

                if(privilegedSiteProps!=null && ! privilegedSiteProps.isEmpty())
                {
                	AMLog.debug("privilegedSiteProps:"+privilegedSiteProps);
                	Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                	condn = getCondition("SITEID",siteIdsVec);
                }
            }
        }

        }
        return condn;
    }

    /**
     * Passes a null user, so no privilege condition is added and every customer is returned.
     */
    public static Properties getAllCustomerProps() {
        return getAllCustomerProps(null);
    }
    
    public static Properties getAllCustomerProps(String userName) {
    	return getAllCustomerProps(userName,null);
    }
    
    /**
     * Returns customer id mapped to customer name, for example a row (5, "Alpha") becomes property
     * "5" = "Alpha". The user's condition, when non-empty, is appended as a WHERE clause; an empty
     * condition means every row. Errors are printed and whatever was read so far is returned.
     */
    public static Properties getAllCustomerProps(String userName ,String customerType){
        ResultSet rs = null;
        Properties custProp = new Properties();
        try{
            String query= "SELECT * FROM CUSTOMERINFO";
            String condn = getCustCondnForUser(userName);
            if(!"".equals(condn)) query = query + " WHERE " + condn;
            AMLog.debug("CUST:QRY getAllCustomerProps()"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
            String custName = rs.getString("CUSTOMERNAME");
            String custId = rs.getString("CUSTOMERID");
            
            custProp.setProperty(custId, custName);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
        try{
              if(rs !=null)
              {
                   rs.close();
              }
        }catch(Exception e){
         
        }
        }
        return custProp;
     }

    public static Properties getAllSiteProps(String customerId) {
        return getAllSiteProps(customerId,null);
    }
    
    public static Properties getAllSiteProps(String customerId ,String userName){
        AMLog.debug("getAllSiteProps called for " + customerId); 
        Properties siteProps = new Properties();
        
        return  siteProps ;
        
    }

    public static Properties getAllProbeAssociatedSiteProps(String customerId ,String userName){
        AMLog.debug("getAllProbeAssociatedSiteProps called for " + customerId); 
        Properties siteProps = new Properties();
        
        return  siteProps ;
        
    }

    
    /**
     * Outside the edition tested by EnterpriseUtil this is always true. Otherwise it is true only
     * when both ids are non-blank, the user's and the customer's site maps are both non-empty, and
     * every site id of the customer appears among the user's sites. Example: customer sites {11,
     * 12} and user sites {11} give false when 12 is checked; empty maps give false.
     */
    public static boolean isUserPriviligedToViewAllSitesOfTheCustomer(String userName,String custId)
    {
    	if(!EnterpriseUtil.isIt360MSPEdition) {
    		return true;
    	}
    	boolean toReturn=false;
    	if(userName!=null && custId!=null && !userName.trim().equals("") && !custId.trim().equals(""))
    	{
    		Properties associatedSitesOfUser = getAllSiteProps(custId,userName);
    		Properties allSitesOfCustomer = getAllSiteProps(custId,null);

    		if(associatedSitesOfUser!=null && !associatedSitesOfUser.isEmpty()	&& allSitesOfCustomer!=null && !allSitesOfCustomer.isEmpty())
    		{
    			toReturn=true;
        		Enumeration sitesEnu = allSitesOfCustomer.keys();
        		String siteId;
        		while(sitesEnu.hasMoreElements())
        		{
        			siteId=(String) sitesEnu.nextElement();
        			if(!associatedSitesOfUser.containsKey(siteId)){
        				toReturn=false;
        				break;
        			}
        		}
    		}

    		
    	}
    	
    	return toReturn;

    }
    

    public static CustomerInfo getCustomerInfoObject(String customerId) {
        CustomerInfo customerObject = new CustomerInfo();
        
        return  customerObject;
    }

    public static Vector getSiteInfoObjectProps(String customerId) {
        return  getSiteInfoObjectProps(customerId,null);
    }
    
    
    public static Vector getSiteInfoObjectProps(String customerId,String userName){
        Vector<Properties> sitePropsVect = new Vector<Properties>();
        
        return  sitePropsVect;
        
    }

    /**
     * Turns each site Properties into a SiteInfo, reading the keys siteId, siteName, customerId,
     * contactperson and contactEmail, and adds both the object and its name to the customer.
     * siteId and customerId must be numeric; a missing or bad value throws, the exception is
     * swallowed, and the sites added before it are kept.
     */
    public static CustomerInfo getCustomerInfoWithSites(String customerId) {
        CustomerInfo customerInfo = null;
        try{
            customerInfo = getCustomerInfoObject(customerId);
            Vector<Properties> siteProps = getSiteInfoObjectProps(customerId);
            int vectSize = siteProps.size();
            for(int i=0; i<vectSize; i++){
                SiteInfo siteInfo = new SiteInfo();
                Properties props = siteProps.get(i);
                int siteId = Integer.parseInt(props.getProperty("siteId"));
                String siteName = props.getProperty("siteName");
                int customerID = Integer.parseInt(props.getProperty("customerId"));
                String contactPerson = props.getProperty("contactperson");
                String contactEmail = props.getProperty("contactEmail");
                siteInfo.setSiteID(siteId);
                siteInfo.setSiteName(siteName);
                siteInfo.setCustomerID(customerID);
                siteInfo.setContactPerson(contactPerson);
                siteInfo.setContactEmail(contactEmail);
                customerInfo.addSite(siteInfo);
                customerInfo.addSiteName(siteName);
            }
        }catch(Exception ex){

        }
        return customerInfo;
    }

    /**
     * Notifies listeners that a monitor group was deleted by filling a map with a one-element id
     * array, action "Delete", user "admin" and event type "Deleted", then running the shared
     * MGActionNotifier on a new thread. The method returns at once without waiting. Errors raised
     * while building the map are printed.
     */
    public void deleteMonitorGroupReferenceInOPMandNFA(String mgID)
	{
		AMLog.debug("[CUSTOMER-DELETION] deleteMonitorGroupReferenceInOPMandNFA for  "+mgID);
		MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
		Hashtable toNotifier = new Hashtable();

		try	{

			String[] MGIDs = {mgID};

			toNotifier.put("MGIDs",MGIDs);				//MonitorGroup ID
			toNotifier.put("action","Delete");				//Action Event
			toNotifier.put("userName","admin");			//User
			toNotifier.put("EventType","Deleted"); //Event Status

			// The notifier is one shared object whose properties are set and then used by run(),
			// so locking on it keeps two deletions from overwriting each other's properties
			// between those two calls.
			Thread t = new Thread(() -> {
				synchronized (notifyConsole) {
					notifyConsole.setProperties(toNotifier);
					notifyConsole.run();
				}
			});
			t.start();

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
    

    /**
     * Joins the probe servers with the site mappings of one customer and returns one Properties
     * per probe with keys "id" and "serverName". DISTINCT makes a probe mapped to several of the
     * customer's sites appear once. Errors are printed and the rows read so far are returned.
     */
    public Vector getAllAssociatedProbes(int customerId){
        ResultSet rs = null;
        Vector<Properties>  props = new Vector<Properties>();
        try{
            String query = "SELECT DISTINCT ID,SERVERNAME FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and SITETOMANAGEDSERVERMAPPING.CUSTOMERID="+customerId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
            Properties probeProps = new Properties();
            String id  = rs.getString("ID");
            String serverName = rs.getString("SERVERNAME");
            probeProps.setProperty("id",id);
            probeProps.setProperty("serverName",serverName);
            props.add(probeProps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        try{
        if(rs !=null){
        rs.close();
        }
        }catch(Exception e){
         
        }
        }
        return  props ;
    }

    public Vector getAllAssociatedProbesForSite(String siteId){
        Vector  props = new Vector();
        
        return  props ;
    }

    public Vector getAllSiteIdForCustomer(String customerId){
        return getAllSiteIdForCustomer(customerId,(String)null);
    }
    
    /**
     * Resolves the user from the request, so the result follows that user's site privileges.
     */
    public Vector getAllSiteIdForCustomer(String customerId,HttpServletRequest request)
	{
    	String userName = getLoggedInUserName(request);
    	return getAllSiteIdForCustomer(customerId,userName);

	}
    
    
      public Vector getAllSiteIdForCustomer(String customerId,String userName)
	{
    	  Vector  props = new Vector();
    	  
    	  return  props ;
	}

    /**
     * True when at least one SITETOMANAGEDSERVERMAPPING row exists for the site; no row, or any
     * query error, gives false. The finally block still closes the result set on the early
     * returns.
     */
    public boolean isSiteAssociated(int siteId){
      AMLog.debug("isSiteAssociated called for site: " + siteId); 
      ResultSet rs = null;
      Vector  props = new Vector();
     try{
            String query = "SELECT * FROM  SITETOMANAGEDSERVERMAPPING WHERE SITETOMANAGEDSERVERMAPPING.SITEID="+siteId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(!rs.next()){
            return false;
            }            
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }finally{
        try{
        if(rs !=null){
                rs.close();
        }
        }catch(Exception ex){
         ex.printStackTrace();
        }
        }
    return true;
    }

    public static void deleteProbeAssociation(String siteID) throws Exception {
    
      
    }


    /**
     * Lists every probe server as Properties with "id" and "serverName", regardless of customer or
     * site.
     */
    public Vector getAllProbeProps(){
        ResultSet rs = null;
        Properties probeProps = null;
        Vector  props = new Vector();
        try{
            String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
            probeProps = new Properties();
            String id  = rs.getString("ID");
            String serverName = rs.getString("SERVERNAME");
            probeProps.setProperty("id",id);
            probeProps.setProperty("serverName",serverName);
            props.add(probeProps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        try{
        if(rs !=null){
        rs.close();
        }
        }catch(Exception e){
         
        }
        }
        return props;
    }


    public Vector getAllUnassociatedProbeProps(String siteId){
        Vector  props = new Vector();
        return  props ;
    }

    public Vector getAllAssociatedProbeProps(String siteId){
        Vector  props = new Vector();
        return  props ;
    }
        /**
         * Fills a tree node element and appends it to its parent: "text" holds the name and "id"
         * the id, "open" and "checked" are set to "1" only when the flags are true and are
         * otherwise left absent, and three image attributes are set to blank.gif.
         */
        public void addElement(Element parentElement,Element childElement,String nodeId,String nodeName,boolean nodeChecked,boolean nodeOpened){
        childElement.setAttribute("text",nodeName);
        childElement.setAttribute("id",nodeId);
        if(nodeOpened){
        childElement.setAttribute("open","1");
        }
        if(nodeChecked){
        childElement.setAttribute("checked","1");
        }

        childElement.setAttribute("im0","blank.gif");
        childElement.setAttribute("im1","blank.gif");
        childElement.setAttribute("im2","blank.gif");

        parentElement.appendChild(childElement);

    }

    /**
     * Reads one monitor group and returns its columns as Properties. For a customer group the join
     * requires a CUSTOMERINFO row with the same id; for a site group it requires a SITEINFO row
     * and a parent-child row where the group is the child. No matching row yields an empty result.
     */
    public Properties getMonitorGroupProps(int resourceId,boolean customerMonitorGroup)
	{
		ResultSet rs = null;
		Properties toReturn = new Properties();
		AMLog.debug("customerMonitorGroup "+customerMonitorGroup);
		String amManagedObject = null;
		if(customerMonitorGroup)
			amManagedObject = "SELECT * FROM AM_ManagedObject,AM_HOLISTICAPPLICATION,CUSTOMERINFO WHERE AM_ManagedObject.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=CUSTOMERINFO.CUSTOMERID AND AM_ManagedObject.RESOURCEID="+resourceId;
		else
			amManagedObject = "SELECT * FROM AM_ManagedObject,AM_HOLISTICAPPLICATION,SITEINFO,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=SITEINFO.SITEID AND AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.RESOURCEID="+resourceId;

		try
		{
			rs =  AMConnectionPool.executeQueryStmt(amManagedObject);
			while(rs.next())
			{
				String resourceID =rs.getString("RESOURCEID");
				String resourename =rs.getString("RESOURCENAME");
				String type = rs.getString("TYPE");
				String displayName= rs.getString("DISPLAYNAME");
				String ddescription = rs.getString("DESCRIPTION");
				String dcStarted = rs.getString("DCSTARTED");
				String actionStatus = rs.getString("ACTIONSTATUS");
				String creationTime = rs.getString("CREATIONTIME");
				String haid = rs.getString("HAID");
				String owner = rs.getString("OWNER");
				String creationDate = rs.getString("CREATIONDATE");
				String modifiedDate = rs.getString("MODIFIEDDATE");
				String TYPE = rs.getString("TYPE");
				String customerID = rs.getString("CUSTOMERID");
				String contactPerson = rs.getString("CONTACTPERSON");
				String contactEMail = rs.getString("CONTACTEMAIL");

				// Properties rejects null values, so a null column throws here; the exception is
				// printed and the keys set before it stay in the result.
				toReturn.setProperty("resourceId",resourceID);
				toReturn.setProperty("resourcename",resourename);
				toReturn.setProperty("type", type);
				toReturn.setProperty("displayName", displayName);
				toReturn.setProperty("ddescription", ddescription);
				toReturn.setProperty("dcStarted", dcStarted);
				toReturn.setProperty("actionStatus", actionStatus);
				toReturn.setProperty("creationTime", creationTime);
				toReturn.setProperty("haid", haid);
				toReturn.setProperty("owner",owner);
				toReturn.setProperty("creationDate",creationDate);
				toReturn.setProperty("modifiedDate",modifiedDate);
				toReturn.setProperty("customerID",customerID);
				toReturn.setProperty("contactPerson",contactPerson);
				toReturn.setProperty("contactEMail",contactEMail);
				toReturn.setProperty("TYPE", TYPE);

				// appType records which kind of group was read; only site groups carry the site
				// name and the parent-child relationship id.
				if(customerMonitorGroup)
					toReturn.setProperty("appType","AddCustomer");
				else{
					String siteName = rs.getString("SITENAME");
					toReturn.setProperty("siteName",siteName);
					String relationshipId = rs.getString("RELATIONSHIPID");
					toReturn.setProperty("relationId",relationshipId );
					toReturn.setProperty("appType","AddSite");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
    
    
    	/**
    	 * Returns the name from the first matching SITEINFO row, or null when there is none or the
    	 * query fails.
    	 */
    	public static String getSiteName(int siteId)
	{
		String siteName = null;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT SITENAME FROM SITEINFO where SITEID="+siteId);
			if(rs.next())
			{
				siteName = rs.getString(1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("siteName in getSiteName"+siteName);
		return siteName;
	}

    public static String getSingleStringValueFromDB(String query)
	{
		return null;
	}
    
       /**
        * Runs the statement through executeUpdateStmt; a SQLException is logged together with the
        * statement text and rethrown to the caller.
        */
       public static void executeQuery( String query )throws SQLException{
                 try {
                AMConnectionPool.getInstance();
                 AMConnectionPool.executeUpdateStmt(query);
        } catch( SQLException sql ){
                 AMLog.debug("Exception while executing the SQL Query "+query);
                 throw sql;
         }
    }


    /**
     * Collects the child ids of the resource into a Vector, copies them into an array and passes
     * it to deleteApplications, returning that method's result code.
     */
    public static int deleteMonitorGroup(String resourceId)throws Exception
	{
		Vector childMgs = new Vector();
		getChildIDs(childMgs,resourceId);
		String[] temphaids = new String[childMgs.size()];
		try
		{
			for(int count=0;count <childMgs.size();count++){
				temphaids[count] = (String)childMgs.get(count);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		AMLog.debug("[SITE DELETION] all SLA, BSGs are "+temphaids.toString());
		int result = deleteApplications(temphaids);
		return result;
	}
    /**
     * Deletes the monitors associated with the resource: their collected data is removed first
     * with the "All" option, then AAMSynchRP.deleteApplications is called with the same ids.
     */
    public static void deleteAssociatedAPMMonitors(String resourceId) throws Exception {
    	Vector  apmMonitors = getAssocaitedMonitors(resourceId);
		String[] applications = (String[])apmMonitors.toArray(new String[apmMonitors.size()]);
		AMLog.debug("[SITE DELETION] all associated applications are "+applications.toString());
		Properties props =  new Properties();
		DataCollectionDBUtil.deleteMonitor(applications,props,"All");
		AAMSynchRP.deleteApplications(applications);
    
    	
    }
    public static Vector getAssocaitedMonitors(String resourceId)
	{
		Vector apmMonitors = new Vector();

		
		return apmMonitors;
	}
    public static int deleteApplications(String[] applications)throws Exception
	{
		int result =1;

		return result;
	}

    private static void getChildIDs(Vector toreturn, String resourceid)
	{
	}

    /**
     * The session value wins. Otherwise the custName and custId request parameters, when both are
     * present, become a one-entry Properties mapping name to id that is also saved in the session
     * for later requests. This map is keyed by name, the reverse of getAllCustomerProps, which is
     * keyed by id. With only one parameter the result is null and the session is untouched.
     */
    public static Properties getCustProp(HttpServletRequest request)
	{
		Properties custProp = null;
		if(request.getSession().getAttribute("custProp")!=null){
			custProp = (Properties)request.getSession().getAttribute("custProp");
		}
		else{
			String custName = request.getParameter("custName");
			String custId = request.getParameter("custId");
			if((custName!=null)&&(custId!=null)){
				custProp = new Properties();
				custProp.setProperty(custName,custId);
				setCustProp(request,custProp);
			}
		}
		return custProp;
	}

	/**
	 * Null or empty maps are not stored, so an empty selection never replaces an existing one.
	 */
	public static void setCustProp(HttpServletRequest request,Properties custProp){
		if(custProp!=null && custProp.size()>0){
			request.getSession().setAttribute("custProp",custProp);
		}
	}

    /**
     * Same session-first rule as getCustProp, using the siteName and siteId parameters and the
     * "siteProp" attribute.
     */
    public static Properties getSiteProp(HttpServletRequest request)
	{
		Properties siteProp = null;
		if(request.getSession().getAttribute("siteProp")!=null){
			siteProp = (Properties)request.getSession().getAttribute("siteProp");
		}
		else{
			String siteName = request.getParameter("siteName");
			String siteId = request.getParameter("siteId");
			if((siteName!=null)&&(siteId!=null)){
				siteProp = new Properties();
				siteProp.setProperty(siteName,siteId);
				setSiteProp(request,siteProp);
			}
		}
		return siteProp;
	}

	public static void setSiteProp(HttpServletRequest request,Properties siteProp){
		if(siteProp!=null && siteProp.size()>0){
			request.getSession().setAttribute("siteProp",siteProp);
		}
	}

	/**
	 * Either call alone removes the attribute; the servlet API treats setAttribute with a null
	 * value like removeAttribute.
	 */
	public static void clearCustProp(HttpServletRequest request){
		request.getSession().setAttribute("custProp",null);
		request.getSession().removeAttribute("custProp");
	}

	public static void clearSiteProp(HttpServletRequest request){
	    request.getSession().setAttribute("siteProp",null);
	    request.getSession().removeAttribute("siteProp");
	}

	/**
	 * The site map built by getSiteProp holds one entry, so the first key is the site name and its
	 * value is the site id; null when no site is selected.
	 */
	public static String getSiteId(HttpServletRequest request){
		Properties siteProp = getSiteProp(request);
		String siteId=null;
		if(siteProp!=null && siteProp.size()>0)
		{
			String siteName = siteProp.keys().nextElement().toString();
			siteId = siteProp.getProperty(siteName);
			
		}
		return siteId;
	}

    /**
     * Uses the selected customer's id, parsed as an int; a non-numeric id throws
     * NumberFormatException to the caller. With no customer selected the result is empty.
     */
    public static Vector getFilteredSLAIds(HttpServletRequest request){
          Vector slaIds_vector = new Vector();
          Properties custProp = getCustProp(request);
          if(custProp!=null && custProp.size()>0){
              String custName = custProp.keys().nextElement().toString();
              String custId = custProp.getProperty(custName);
              slaIds_vector = getCustBasedSLAIds(Integer.parseInt(custId));
          }
          return slaIds_vector;
    }
    /**
     * Reads SLA ids from SLASITEINFO whose SITE_ID equals the given customer id. On a query error
     * the error page is sent through EnterpriseUtil.sendError and the ids read so far are
     * returned.
     */
    public static Vector getCustBasedSLAIds(int custId)
    {
       Vector filteredSLAIdVector = new Vector();
       ResultSet  rs=null;
       try
       {
			rs = AMConnectionPool.executeQueryStmt("Select SLA_ID  from SLASITEINFO where SITE_ID="+custId);
			while(rs.next()){
				filteredSLAIdVector.add(rs.getString(1));
			}
		}
		catch(Exception e)
		{
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("filteredSLAIdVector in getSiteBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;
    }
    /**
     * Same selection lookup as getFilteredSLAIds, but the id is passed on as a string.
     */
    public static Vector filterSLAIds(HttpServletRequest request){
		Vector slaIds_vector = new Vector();
		Properties custProp = getCustProp(request);
		if(custProp!=null && custProp.size()>0){
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			slaIds_vector = filterCustBasedSLAIds(custId);
		}
		return slaIds_vector;
    }
    
    public static Vector filterCustBasedSLAIds(String custId)
    {
       Vector filteredSLAIdVector = new Vector();
       
       return filteredSLAIdVector;
    }
    public static Vector getSLAForResource(String resourceid,String resType)
	{
		Vector filteredSLAIdVector = new Vector();
       
       return filteredSLAIdVector;
	}
    /**
     * Appends to the vector given, creating one when null, so several sites can be gathered into
     * one result. Because of the left join, an SLA of the site with no mapper row adds a null
     * entry. Query errors send the error page and keep the entries read so far.
     */
    public static Vector filterSiteBasedSLAIds(int siteId,Vector filteredSLAIdVector)
    {   
		if(filteredSLAIdVector==null){
			filteredSLAIdVector = new Vector();
		}
      ResultSet  rs=null;
       
       try
       {              
			rs = AMConnectionPool.executeQueryStmt("select RESID from SLASITEINFO ssi left join AM_SLA_RESID_MAPPER srm on ssi.SLA_ID=srm.SLA_ID where SITE_ID="+siteId);
			while(rs.next()){
				filteredSLAIdVector.add(rs.getString(1));
			}
		}
		catch(Exception e)
		{
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("filteredSLAIdVector in filterSiteBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;

    
    }
    

    /**
     * A site id takes precedence over a customer id; with neither key the result is empty. An
     * "excludeInterfaces" entry, which must be a Boolean, is used when present; otherwise a
     * non-blank "resourcetype" selects the typed variant with interfaces excluded, and failing
     * that the defaults exclude interfaces too.
     */
    public static Vector filterResourceIds(HashMap widgetProps){
        Vector resIds_vector = new Vector();
        if(widgetProps.get("siteId")!=null){
            if(widgetProps.get("excludeInterfaces")!=null)
            resIds_vector = filterSiteBasedResourceIds((String)widgetProps.get("siteId"),new Vector(),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
            else
            {
               String resourceType = (String)widgetProps.get("resourcetype");
               if(resourceType!=null && !resourceType.trim().equals(""))
               resIds_vector = filterSiteBasedResourceIds((String)widgetProps.get("siteId"),new Vector(),true,resourceType);
               else
            resIds_vector = filterSiteBasedResourceIds((String)widgetProps.get("siteId"),new Vector());
            }
        }else if(widgetProps.get("custId")!=null){
            if(widgetProps.get("excludeInterfaces")!=null)
            resIds_vector = filterCustBasedResourceIds((String)widgetProps.get("custId"),(String)widgetProps.get("user"),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
            else 
            {
             String resourceType = (String)widgetProps.get("resourcetype");
             if(resourceType!=null && !resourceType.trim().equals(""))
             resIds_vector = filterCustBasedResourceIds((String)widgetProps.get("custId"),(String)widgetProps.get("user"),true,resourceType);
             else
            resIds_vector = filterCustBasedResourceIds((String)widgetProps.get("custId"),(String)widgetProps.get("user"));
            }
        }
        return resIds_vector;
    }

    /**
     * Interfaces are excluded by default.
     */
    public static Vector filterResourceIds(HttpServletRequest request){
        return filterResourceIds(request,true);
    }

    /**
     * Precedence is the site selected in the session, then the customer selected in the session,
     * then customer id "1" for the logged-in user, which the site condition code treats as all
     * customers.
     */
    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces){
        Vector resIds_vector = new Vector();
        Properties siteProp = getSiteProp(request);
        if(siteProp!=null && siteProp.size()>0){
            String siteName = siteProp.keys().nextElement().toString();
            String siteId = siteProp.getProperty(siteName);
            resIds_vector = filterSiteBasedResourceIds(siteId,new Vector(),excludeInterfaces);
        }else{
              Properties custProp = getCustProp(request);
              if(custProp!=null && custProp.size()>0){
                  String custName = custProp.keys().nextElement().toString();
                  String custId = custProp.getProperty(custName);
                  resIds_vector = filterCustBasedResourceIds(custId,getLoggedInUserName(request),excludeInterfaces);
              }
              else
              {
        	  String allCustId="1";
        	  resIds_vector = filterCustBasedResourceIds(allCustId,getLoggedInUserName(request),excludeInterfaces);
              }
        }
        return resIds_vector;
    }

    /**
     * Expects the shape built by getCSProps: a "siteName" key means a site selection and its
     * "siteId" is used; otherwise custId and userName are used. Null properties, or any exception,
     * leave an empty vector.
     */
    public static Vector filterResourceIds(Properties csProp,boolean excludeInterfaces){
        Vector resIds_vector = new Vector();
        try{
        if(csProp!=null)
        {
            if(csProp.getProperty("siteName")!=null)
            {
                resIds_vector = filterSiteBasedResourceIds(csProp.getProperty("siteId"),new Vector(),excludeInterfaces);
            }
            else
            {
                resIds_vector = filterCustBasedResourceIds(csProp.getProperty("custId"),csProp.getProperty("userName"),excludeInterfaces);

            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return resIds_vector;
    }

    /**
     * Passes a null user.
     */
    public static Vector filterCustBasedResourceIds(String custId){
        return filterCustBasedResourceIds(custId,null);
    }
    
     public static Vector filterCustBasedResourceIds(String custId,String userName){
        return filterCustBasedResourceIds(custId,userName,true);
    }

    /**
     * Gets the customer's sites visible to the user and threads one accumulating vector through
     * the site filter, so ids from all sites end up in a single result. No sites give an empty
     * vector.
     */
    public static Vector filterCustBasedResourceIds(String custId,String userName,boolean excludeInterfaces){

        Vector siteInfoVec = getSiteInfoObjectProps(""+custId,userName);
        Vector filteredResIdVector =new Vector();
        if( siteInfoVec!=null && siteInfoVec.size()>0 ){
            for(int i=0;i<siteInfoVec.size();i++){
                String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
                filteredResIdVector =filterSiteBasedResourceIds(siteId,filteredResIdVector,excludeInterfaces);
            }

        }
        AMLog.info("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
        return filteredResIdVector;
    }
    
        /**
         * Same as the three-argument version but each site is filtered by the given resource type
         * as well.
         */
        public static Vector filterCustBasedResourceIds(String custId,String userName,boolean excludeInterfaces,String resourceType){

        Vector siteInfoVec = getSiteInfoObjectProps(""+custId,userName);
        Vector filteredResIdVector =new Vector();
        if( siteInfoVec!=null && siteInfoVec.size()>0 ){
            for(int i=0;i<siteInfoVec.size();i++){
                String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
                filteredResIdVector =filterSiteBasedResourceIds(siteId,filteredResIdVector,excludeInterfaces,resourceType);
            }

        }
        AMLog.info("filteredResIdVector in filterCustBasedResourceIds 4 arguments "+filteredResIdVector);
        return filteredResIdVector;
    }

    public static Vector filterSiteBasedResourceIds(String siteId,Vector filteredResIdVector){
        return filterSiteBasedResourceIds(siteId,filteredResIdVector,true);
    }

    /**
     * A null vector is replaced by a new one so callers can pass null.
     */
    public static Vector filterSiteBasedResourceIds(String siteId,Vector filteredResIdVector,boolean excludeInterfaces){
        if(filteredResIdVector==null){
            filteredResIdVector = new Vector();
        }
        
        return filteredResIdVector;
    }
    
    
    
    public static Vector filterSiteBasedResourceIds(String siteId,Vector filteredResIdVector,boolean excludeInterfaces,String resourceType){
        if(filteredResIdVector==null){
            filteredResIdVector = new Vector();
        }
       
        return filteredResIdVector;
    }

    /**
     * Copies the session's customer (custName, custId) and site (siteName, siteId) selections and
     * the logged-in user ("user") into the given map, which is changed in place and returned.
     * These are the keys filterResourceIds(HashMap) reads.
     */
    public static HashMap addCustInfoInWidgetProps(HttpServletRequest request,HashMap widgetProps){
        Properties custProp = getCustProp(request);
        if(custProp!=null && custProp.size()>0){
            String custName = custProp.keys().nextElement().toString();
            String custId = custProp.getProperty(custName);
            widgetProps.put("custName",custName);
            widgetProps.put("custId",custId);
        }
        Properties siteProp = getSiteProp(request);
        if(siteProp!=null && siteProp.size()>0){
            String siteName = siteProp.keys().nextElement().toString();
            String siteId = siteProp.getProperty(siteName);
            widgetProps.put("siteName",siteName);
            widgetProps.put("siteId",siteId);
        }
        
        String userName=getLoggedInUserName(request);
        widgetProps.put("user",userName);
        
        return widgetProps;
    }

   /**
    * Builds "column in (a,b,...)" from the vector's elements. Example: column "SITEID" with [3, 7]
    * gives "SITEID in (3,7)". An empty vector gives "column in (-10)", so the IN list is never
    * empty, which SQL would reject.
    */
   public static String getCondition(String column,Vector v){
        StringBuffer sb = new StringBuffer(column+" in (");
        if(v.size()>0){
            for(int i=0;i<v.size();i++){
               if(i+1 == v.size()){
                   sb.append(v.get(i)+")");
               }else{
                    sb.append(v.get(i)+",");
               }
            }
        }else{
        sb.append("-10)");
        }
        return sb.toString();
   }
   
   public static String[] getSiteIdsFromChildBS(String childId){
       String[] siteIds=null;
       
       return siteIds;
   }
   
   public static String getSiteIdFromChildBS(String childId){
       String siteId="-1";
       
       
       return siteId;
   }
   
  public static boolean isSiteId(String amISiteId){
    
    
    return false;
  }
  
  public static boolean isBusinessServiceGrpId(String bsgId){
   
    return false;
  }
  
  
  public static boolean isCustomerId(String id){
    
    
    return false;
  }
  
  /**
   * Runs the query and collects the named column from every row; errors are printed and the values
   * read so far are returned.
   */
  public static ArrayList<String> getRowsInArrayList(String columnName,String query) {
  	ResultSet rs = null;
	ArrayList<String> al = new ArrayList<String>();
	try{
		rs = AMConnectionPool.executeQueryStmt(query);
		while (rs.next()){
			al.add(rs.getString(columnName));
		}

	}catch(Exception e){
		e.printStackTrace();
	}
	finally {
		try {
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
				}
			}catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	return al;
  }
  
  /**
   * Only in the edition tested by EnterpriseUtil.isIt360MSPEdition() is anything added. Example:
   * ["4", "9"] gives "&siteId=4,9"; an empty array, or the other edition, gives "".
   */
  public static String appendSiteInRequestParam(String[] siteArray){
    StringBuffer siteIds=new StringBuffer();
    if(EnterpriseUtil.isIt360MSPEdition()){
    int length=siteArray.length;
    if(length>0)
    {
      siteIds = siteIds.append("&siteId=");
      for(int i=0;i<length;i++)
      {
         String site=siteArray[i];
         siteIds = siteIds.append(site); 
         if(i!=length-1)
         siteIds = siteIds.append(",");
      }
    }
    }
    
    return siteIds.toString();
  }
  
  /**
   * Returns "&siteId=<id>" only for a non-null id other than "-1" in that edition; otherwise "".
   */
  public static String appendSiteInRequestParam(String siteId){
    if(siteId!=null && !siteId.equals("-1") && EnterpriseUtil.isIt360MSPEdition())
    return "&siteId="+siteId;
    else
    return "";

  }

  /**
   * Prefers the remote user and falls back to the principal's name; null when the request carries
   * neither.
   */
  public static String getLoggedInUserName(HttpServletRequest request)
   {
      String userName = request.getRemoteUser();
      if(userName==null && request.getUserPrincipal()!=null)
      {
        userName = request.getUserPrincipal().getName();
      }
      return userName;
   }

/**
 * Creates "webclient/temp/" relative to the process's working directory, including missing
 * parents, when it does not yet exist.
 */
public void createTempDir()
{
	String separator = "/";
	StringBuffer sb = new StringBuffer();
	sb.append("temp").append(separator);
	String tempDirName = sb.toString();
	String baseDir = "." + File.separator + "webclient" + File.separator;
	if (tempDirName == null) {
			throw new RuntimeException(
				"Temporary directory system property (java.io.tmpdir) is null");
	}

	File tempDir = new File(baseDir+tempDirName);

	if (!tempDir.exists()) {

			tempDir.mkdirs();

	}

}

/**
 * Takes the id from the single-entry customer selection (session first, then request parameters);
 * null when no customer is selected.
 */
public static String getCustomerId(HttpServletRequest request)
{
	String customerId = null;
	Properties customerProps = getCustProp(request);
	if(customerProps!=null && !customerProps.isEmpty()){
  	   String cutomerName =customerProps.keys().nextElement().toString();
  	   customerId = customerProps.getProperty(cutomerName);
      }
	
	return customerId;
}

/**
 * A selected site wins and only its probes are gathered. Otherwise every site of the selected
 * customer visible to the user is visited and their probes are added to one shared list. Errors
 * are printed and the list built so far is returned.
 */
public static ArrayList<String> getAssociatedProbeIdsForCustomer(HttpServletRequest request){
	ArrayList<String> probeIdsList =new ArrayList<String>();
	try{
		String siteId = getSiteId(request);
		if(siteId!=null)
		{
			
		  return getAssociatedProbeIdsForSite(siteId,probeIdsList);
		}
		else if(getCustomerId(request)!=null)
		{
			Vector siteIdsVector = CustomerManagementAPI.getInstance().getAllSiteIdForCustomer(getCustomerId(request),getLoggedInUserName(request));
			if(siteIdsVector!=null && !siteIdsVector.isEmpty())
			{
				for(int i=0;i<siteIdsVector.size();i++){
					getAssociatedProbeIdsForSite(""+siteIdsVector.get(i),probeIdsList);
				}
			}                       
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	return probeIdsList;
}

public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId)
{
	return getAssociatedProbeIdsForSite(siteId,new ArrayList<String>());
}

public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId, ArrayList<String> probeIdsListForSite)
{
	
	return null;
}

public static int getCustomerIdForSiteId(String siteId)
{
	int customerId = -1;
	
	return customerId;
}


public boolean isEmailAlreadyExists(String emailId)
{
	boolean isEmailExists = false;
	
	return isEmailExists;
}

    /**
     * Returns "-1" when no customer is selected. It walks all keys, so with more than one entry
     * the id of the last key enumerated is kept.
     */
    public static String getCustomerIdFromRequest(HttpServletRequest request)
	{
		String custId = "-1";
		Properties custProp = getCustProp(request);
		if(custProp!=null){
			Enumeration enum1 = custProp.keys();
			while (enum1.hasMoreElements()) {
				String custName = (String) enum1.nextElement();
				custId = custProp.getProperty(custName, "-1");
			}
		}
		return custId;
	}

	/**
	 * Reads only the session attribute and, unlike getCustProp, never builds a selection from
	 * request parameters; null when none is stored.
	 */
	public static String getCustomerNameFromRequest(HttpServletRequest request) {
		String custName = null;
		Properties custProp = (Properties)request.getSession().getAttribute("custProp");
		if(custProp!=null){
			Enumeration enum1 = custProp.keys();
			while (enum1.hasMoreElements()) {
				custName = (String) enum1.nextElement();
			}
		}
		return custName;
	}

    public static Properties getAllBSGProps(String customerId) {
        return getAllBSGProps(customerId,null);
    }
    
    public static Properties getAllBSGProps(String customerId ,String userName)
    {
          
        Properties bsProps = new Properties();
        
        return  bsProps ; 
        
    }
    
    public static Vector filterUserBasedResourceIds(String username,Vector filteredResIdVector){
	    if(filteredResIdVector==null){
            filteredResIdVector = new Vector();
        }
        return filteredResIdVector;
    }
    
    
    	/**
	 * groupDevicesBySites method groups all the devices for each site from the passed arraylist of devices
	 * @param deviceList - The arraylist of devices, each device carrying its site id at position indexOfSite
	 * @param indexOfSite - index of site position in the arraylist of devices
	 * @return hash map object of <siteid,arraylist>
	 */
	public static HashMap groupDevicesBySites(ArrayList deviceList,int indexOfSite) {
		// Rows are grouped by the site id at indexOfSite. Example: rows [x, "7"], [y, "7"], [z,
		// "8"] with index 1 give {"7": [[x], [y]], "8": [[z]]}.
		HashMap siteDeviceMap = new HashMap();
				
		for(int i=0;i<deviceList.size();i++){
			ArrayList al = (ArrayList)deviceList.get(i);
			ArrayList all = new ArrayList();			
			String a = "-1dummycustomer";
			try{
				// remove changes the caller's row in place, dropping the site column from it; an
				// index out of range or a non-string value leaves the key "-1dummycustomer".
				a = (String)al.remove(indexOfSite);
			}catch(Exception e){				
			}
			
			// Rows with an already-seen site are appended to that site's list; putting the list
			// back is harmless because it is the same object.
			if(siteDeviceMap.containsKey(a)){
				all = (ArrayList)siteDeviceMap.get(a);					
				all.add(al);
			}else{				
				all.add(al);
			}
			siteDeviceMap.put(a,all);
		}
		return siteDeviceMap;
	}

    
    
    /**
     * Outside the edition tested by EnterpriseUtil everyone sees all business service groups;
     * otherwise the check runs for the logged-in user and the selected customer.
     */
    public static boolean isUserPermittedToSeeAllBSG(HttpServletRequest request) {
    	if(!EnterpriseUtil.isIt360MSPEdition) {
    		return true;
    	}
    	String loginName = getLoggedInUserName(request);
		String customerId = getCustomerId(request);
		return isUserPermittedToSeeAllBSG(loginName,customerId);
	}

	/**
	 * In that edition, users of type "custuser" or of unknown type see all groups only when they
	 * may see all sites of the customer; errors during that check count as "no". Every other user
	 * type gets true.
	 */
	public static boolean isUserPermittedToSeeAllBSG(String loginName,String customerId)
	{
		String usrType = new It360SPUserManagementUtil().getUserType(loginName);  
		if(EnterpriseUtil.isIt360MSPEdition && (usrType==null || usrType.equals("custuser")))
		{
			boolean showAllBSGs=false;
			try {
				showAllBSGs = isUserPriviligedToViewAllSitesOfTheCustomer(loginName,customerId);
			} catch (Exception e) {
				AMLog.debug("Error while checking status of isUserPermittedToSeeAllBSG : "+e.getMessage());
				e.printStackTrace();
			}
			return showAllBSGs;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Returns every reseller name in row order; errors are logged and names read so far are
	 * returned.
	 */
	public static Vector<String> getAllResellerNames(){
	    ResultSet rs = null;
        Vector<String> resellerVect = new Vector<String>();
		try
		{
			String resellerNameQry = "SELECT RESELLERNAME FROM RESELLERINFO";

			rs = AMConnectionPool.executeQueryStmt(resellerNameQry);
			while (rs.next())
			{
				String resellerName = rs.getString("RESELLERNAME");
			    resellerVect.add(resellerName);
			   
			}

		}
		catch (Exception ex)
		{    
			AMLog.debug("Exception:"+ex.getMessage());
		}
		finally
		{
			try
			{
              if(rs !=null){
                 rs.close();
              } 
			}
			catch(Exception ex)
			{
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
        return  resellerVect ;
	}
	
	/**
	 * Maps reseller id to reseller name, keyed by id like getAllCustomerProps.
	 */
	public static Properties getAllResellerProps(){
	    ResultSet rs = null;
        Properties resellerProp = new Properties();
		try
		{
			String query = "SELECT * FROM RESELLERINFO";
			AMLog.debug("CUST:QRY getAllResellerProps()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
			{
				String resellerName = rs.getString("RESELLERNAME");
				String resellerId 	= rs.getString("RESELLERID");
                resellerProp.setProperty(resellerId, resellerName);
			}

		}
		catch (Exception ex)
		{    
			AMLog.debug("Exception:"+ex.getMessage());
		}
		finally
		{
			try
			{
                if(rs !=null){
                    rs.close();
                }    
			}
			catch(Exception ex)
			{
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
        return  resellerProp ;
	}
	
	/**
	 * Collects customer ids mapped to any reseller as Integer values, in row order.
	 */
	public static Vector getAllResellerCustomers(){
	    Vector customerIds = new Vector();
	    ResultSet rs = null;
		try{
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING";
			AMLog.debug("CUST:QRY getAllResellerCustomers()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
			{
				int customerId = rs.getInt("CUSTOMERID");
				customerIds.add(customerId);
			}

		}catch (Exception ex)  {    
			AMLog.debug("Exception:"+ex.getMessage());
		}finally{
			try
			{
                if(rs !=null){
                    rs.close();
                }    
			}catch(Exception ex)  {
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		
        return  customerIds ;
    }
        
	/**
	 * True as soon as one RESELLERINFO row exists for the id; the finally block still closes the
	 * result set after that early return.
	 */
	public static boolean isResellerExists(int resellerId){
    	ResultSet rs = null;
		try {
			String query = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY isResellerExists()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return true;
			}
		
		}catch (Exception ex){    
			AMLog.debug("Exception:"+ex.getMessage());
		}finally{
			try{
                if(rs !=null){
                    rs.close();
                }    
			}catch(Exception ex){
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return false;
	}
	
	
	/**
	 * True when the customer has any reseller mapping row; errors give false.
	 */
	public static boolean isResellerCustomer(int custId){
    	ResultSet rs = null;
		try {
			String query = "SELECT * FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY isResellerCustomer()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return true;
			}
		
		}catch (Exception ex){    
			AMLog.debug("Exception:"+ex.getMessage());
		}finally{
			try{
                if(rs !=null){
                    rs.close();
                }    
			}catch(Exception ex){
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Returns the reseller id from the first mapping row of the customer, or -1 when there is none
	 * or the query fails.
	 */
	public static int getResellerId(int custId){
    	ResultSet rs = null;
		try {
			String query = "SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY getResellerId()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				int resellerId = rs.getInt("RESELLERID");
				return resellerId;
			}
		
		}catch (Exception ex){    
			AMLog.debug("Exception:"+ex.getMessage());
		}finally{
			try{
                if(rs !=null){
                    rs.close();
                }    
			}catch(Exception ex){
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return -1;
	}
	
	/**
	 * Returns "" when the customer has no reseller, when the reseller row is missing, or on error.
	 */
	public static String getResellerName(int custId){
    	ResultSet rs = null;
		try {
			int resellerId = getResellerId(custId);
			if(resellerId == -1){
			    return "";
			}
			String query = "SELECT RESELLERNAME FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY getResellerName()"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				String resellerName = rs.getString("RESELLERNAME");
				return resellerName;
			}
		
		}catch (Exception ex){    
			AMLog.debug("Exception:"+ex.getMessage());
		}finally{
			try{
                if(rs !=null){
                    rs.close();
                }    
			}catch(Exception ex){
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
		return "";
	}
	
	public static Properties getResellerInfo(int resellerId){
		Properties resellerProps = new Properties();
		ResultSet rs 		= null;
		try{
			Properties rebrandInf = getRebrandInfo(""+resellerId);
			String selectQry = null;
			if(!rebrandInf.isEmpty()){
				selectQry = "SELECT * FROM RESELLERINFO where RESELLERID="+resellerId;
				rs = AMConnectionPool.executeQueryStmt(selectQry);
        		if(rs.next()){
        		  resellerProps.setProperty("RESELLERNAME",rs.getString("RESELLERNAME"));
        		  resellerProps.setProperty("CONTACTPERSON",rs.getString("CONTACTPERSON"));
        		  resellerProps.setProperty("CONTACTEMAIL",rs.getString("CONTACTEMAIL"));
        		  resellerProps.setProperty("COMPANYNAME",rebrandInf.getProperty("COMPANYNAME"));
        		  resellerProps.setProperty("PRODUCTNAME",rebrandInf.getProperty("PRODUCTNAME"));
        		  resellerProps.setProperty("COPYRIGHTTEXT",rebrandInf.getProperty("COPYRIGHTTEXT"));
        		  resellerProps.setProperty("DESCRIPTION",rebrandInf.getProperty("DESCRIPTION"));
        		  resellerProps.setProperty("LOGINURL",rebrandInf.getProperty("LOGINURL"));
        		  resellerProps.setProperty("ISREBRANDED","true");
        		}
			}else{	
				selectQry = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
				rs = AMConnectionPool.executeQueryStmt(selectQry);
        		if(rs.next()){
        		  resellerProps.setProperty("RESELLERNAME",rs.getString("RESELLERNAME"));
        		  resellerProps.setProperty("CONTACTPERSON",rs.getString("CONTACTPERSON"));
        		  resellerProps.setProperty("CONTACTEMAIL",rs.getString("CONTACTEMAIL"));
        		  resellerProps.setProperty("ISREBRANDED","false");
        		}
			}
		}catch(Exception e){
				AMLog.debug("Exception while fetching reseller details from db: "+e.getMessage());
		}finally{
			try{
				if(rs!=null){
						rs.close();
				}
			}catch (Exception ex){
		
				AMLog.debug("Exception:"+ex.getMessage());
			}
		}
	
	  return resellerProps;
	}
	
	public static Vector getResellerCustomers(String resellerId){
	    Vector customerIds = new Vector();
		
	    return  customerIds ;
	}

	public static Properties getResellerCustomerProps(String userName,String resellerId){
	    Properties custProp = new Properties();
	    
        return  custProp ;
	}
	
	/**
	 * Selects customers mapped to the reseller that also have at least one row in SITEINFO; the
	 * query text is logged and returned, not executed.
	 */
	public static String getResellerCustomerQuery(String resellerId)
    {
	      String query = "SELECT CUSTOMERID,CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+resellerId+") AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
	      AMLog.debug("CUST:QRY getResellerCustomerQuery()"+query);
	      return query;
    }
	
	/**
	 * Relies on Vector.toString, which renders "[3, 7]"; cutting the brackets gives "RESID NOT IN
	 * (3, 7)" for column RESID. An empty vector gives "column NOT IN (-10)" so the list is never
	 * empty.
	 */
	public static String getNotInCondition(String column,Vector v){
	      StringBuffer sb = new StringBuffer(column+" NOT IN (");
	      if(v.size()>0){
	           String tempStr = v.toString();
	           tempStr =tempStr.substring(1,tempStr.length()-1);
	           sb.append(tempStr).append(")");
	      }else{
	    	  sb.append("-10)");
	      }
	      return sb.toString();
	 }
	
	public static Properties getRebrandInfo(String id){
		Properties rebrandProps = null;
	    return rebrandProps;
	}
	
	public static Properties getRebrandInfoForLoginurl(String loginUrl){
	    Properties rebrandProps = null;
	    
        return rebrandProps;
	}
	
	public static void addRebrandInfo(Properties rebrandInfo){
	

	}
	
	public static void updateRebrandInfo(Properties rebrandInfo){
		

	}
	
	public static void deleteRebrandInfo(String id){
	
	}
	
	/**
	 * Deletes the named file from the custom rebranding directory when it exists; a missing file
	 * is ignored.
	 */
	public static void deleteCustomImage(String imageName) throws Exception
	{
		String tempIamgeFilePath =  RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath()+ File.separator+imageName;
		File descFile = new File(tempIamgeFilePath);
		if (descFile.exists())
		{
			descFile.delete();
		}
	}
	
	/**
	 * Visits each customer of the reseller and collects probe ids, skipping ids already present so
	 * a probe shared by several customers appears once. A non-numeric customer id aborts the whole
	 * loop; the exception is logged and the ids gathered so far are returned.
	 */
	public Vector getAllAssociatedProbesForReseller(int resellerId){
	  Vector associatedProbeIds = new Vector();
	  try{
		    Vector custIdsVec = getResellerCustomers(""+resellerId);
		    if(!custIdsVec.isEmpty()){
		        Iterator itrCustIds = custIdsVec.iterator();
		        while(itrCustIds.hasNext()){
		           String custId = itrCustIds.next().toString();
		           
		           Vector probePropsVec = getInstance().getAllAssociatedProbes(Integer.parseInt(custId));
                   Iterator itrProbeProps = probePropsVec.iterator();
                   while(itrProbeProps.hasNext()){
                    Properties probeProp = (Properties)itrProbeProps.next();
                    if((probeProp!=null) && (!probeProp.isEmpty())){
                       String probeId = probeProp.getProperty("id");
                       if(!associatedProbeIds.contains(probeId)){
                           associatedProbeIds.add(probeId);
                       }
                    }
                   }
		        }
		    }
	  }catch(Exception ex) {    
			AMLog.debug("Exception:"+ex.getMessage());
	   }
	
	   return associatedProbeIds;
	}
	
	
	/**
	 * No duplicate check is needed here because getAllAssociatedProbes already returns distinct
	 * probes for one customer.
	 */
	public Vector getAllAssociatedProbesForCustomer(int custId){
	  Vector associatedProbeIds = new Vector();
	  try{
	     Vector probePropsVec = getInstance().getAllAssociatedProbes(custId);
	     Iterator itrProbeProps = probePropsVec.iterator();
	     while(itrProbeProps.hasNext()){
             Properties probeProp = (Properties)itrProbeProps.next();
             if((probeProp!=null) && (!probeProp.isEmpty())){
                String probeId = probeProp.getProperty("id");
                associatedProbeIds.add(probeId);
             }
	     }
	  }catch(Exception ex) {    
			AMLog.debug("Exception:"+ex.getMessage());
	   }
	  
	  return associatedProbeIds;
    }
	
	public static void removeCustomerResellerMapping(String id,String type){
		
	}

	public static void updateCustomerInfo(Properties custInfo) {
   	
	}
	
	/**
	 * Chooses whose branding a user sees; roles are compared case-insensitively and "-1" means the
	 * default. Administrator, power user and operator roles, and unknown roles, get "-1". A
	 * reseller user gets the reseller id of the first customer visible to them when that reseller
	 * has branding. A customer user gets their own customer id when it has branding, otherwise,
	 * for a reseller's customer, the reseller id when that has branding. Example: customer 12
	 * without branding under reseller 3 with branding gives "3".
	 */
	public static String getRebrandIdForUser(String userName,String roleName) {
		String rebrandId = "-1";
		try{
			Properties rebrandInfo = new Properties();
			if(roleName.equalsIgnoreCase("AdministratorRole") || roleName.equalsIgnoreCase("PowerUserRole") || roleName.equalsIgnoreCase("OperatorRole")){
				rebrandId = "-1";
			}
			else if(roleName.equalsIgnoreCase("ResellerRole")){
				Properties custProps = CustomerManagementAPI.getAllCustomerProps(userName);
				if(!custProps.isEmpty()){
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					int resllerId = getResellerId(Integer.parseInt(custId));
					rebrandInfo = getRebrandInfo(""+resllerId);
					if(!rebrandInfo.isEmpty()){
						rebrandId = ""+resllerId;
					}else{
						rebrandId = "-1";
					}
				}
			}else if(roleName.equalsIgnoreCase("CustomerRole")){
				Properties custProps = CustomerManagementAPI.getAllCustomerProps(userName);
				if(!custProps.isEmpty()){
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					if(isResellerCustomer(Integer.parseInt(custId))){
			           rebrandInfo = getRebrandInfo(custId);
			           rebrandId=""+custId;
			           if(rebrandInfo.isEmpty()){
					      int resllerId = getResellerId(Integer.parseInt(custId));
					      rebrandInfo = getRebrandInfo(""+resllerId);
					      rebrandId=""+resllerId;
			           }
					}else{
			           rebrandInfo = getRebrandInfo(custId);
			           rebrandId=""+custId;
					}
			        // If neither the customer nor its reseller has branding, the id falls back to
			        // "-1" after the other branches have set it.
			        if(rebrandInfo.isEmpty()){
				         rebrandId=""+"-1";
				    }
				}
			}else if(roleName.equalsIgnoreCase("HelpDeskRequestor")){
				// Help desk requestors are matched by treating the user name as a login URL; no
				// match falls back to the default "-1".
				AMLog.debug("HelpDeskRequestor case goes here");
				rebrandInfo = getRebrandInfoForLoginurl(userName);
				if(rebrandInfo.isEmpty()){
					rebrandInfo = getRebrandInfo("-1");
					rebrandId=""+"-1";
				}else{
					rebrandId = rebrandInfo.getProperty("ID");
				}
			}else{
				rebrandId = "-1";
			}
            AMLog.debug("getRebrandIdForUser for user:"+userName+":roleName:"+roleName+"="+rebrandId);
        }catch(Exception e){
        	AMLog.debug("Error in getRebrandIdForUser"+e.getMessage());
        }
        return rebrandId;
    }
	 public static String getSiteID(String resourceid) throws Exception{
  	   String siteId="-1";

  
	 return siteId;

}
	 
	 /**
	  * Inserts the configuration row that getConfigEntryForOpStor looks for; errors are printed
	  * and not rethrown.
	  */
	 private static void putConfigEntryForOpStor()
	   {
		   try
		   {
			           int success = AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('opstorDevicesConfigured','true')");
			           if(Boolean.parseBoolean(""+success))
			        	AMLog.debug("putConfigEntryForOpStor:successfully updated the entry");
		   }catch(Exception e)
		   {
			e.printStackTrace();
		   }
	   }
	 
	 /**
	  * A selected site wins and yields siteName and siteId; otherwise a selected customer yields
	  * custName, custId and, when known, userName; with no selection the result is null. The keys
	  * match what filterResourceIds(Properties, boolean) reads.
	  */
	 public static Properties getCSProps(HttpServletRequest request)
	   {
		   Properties csProp = null;
		   Properties siteProp = getSiteProp(request);
		   if(siteProp!=null && siteProp.size()>0)
		   {
			        csProp= new Properties();
				    String siteName = siteProp.keys().nextElement().toString();
				    String siteId = siteProp.getProperty(siteName);
				    csProp.setProperty("siteName", siteName);
				    csProp.setProperty("siteId",siteId);
				    return csProp;
		   }
			    
		   Properties custProp = getCustProp(request);
			  if(custProp!=null && custProp.size()>0)
			  {
				  csProp= new Properties();
				  String custName = custProp.keys().nextElement().toString();
				  String custId = custProp.getProperty(custName);
				  csProp.setProperty("custName", custName);
				  csProp.setProperty("custId",custId);
				  String userName = getLoggedInUserName(request);
				  if(userName!=null && !userName.equals(""))
				  csProp.setProperty("userName", userName);
			  }
		   
		   return csProp;
	   }
	   
	   /**
	    * True when the configuration row exists at all; its VALUE is not checked.
	    */
	   public static boolean getConfigEntryForOpStor()
	   {
		   ResultSet rs = null;
		   boolean opstorConfigured = false;
		   String query = "select VALUE from AM_GLOBALCONFIG where NAME='opstorDevicesConfigured'";
		   try
		   {
			           rs = AMConnectionPool.executeQueryStmt(query);
			           if(rs.next())
			        	 opstorConfigured = true;
		   }catch(Exception e)
		   {
			 e.printStackTrace();
		   }
		   finally
		   {
			    try{
			    	if(rs!=null)
			    	rs.close();
			    }catch(Exception ex)
			    {
			    	AMLog.debug("getConfigEntryForOpStor:Exception while closing resultset");;
			    }
		   }
		   AMLog.debug("getConfigEntryForOpStor:opstorConfigured >>> "+opstorConfigured);
		   return opstorConfigured;
	   }
	   
	   /**
	    * Builds a table per customer visible to the user resolved from the API key, iterating
	    * customers sorted by name and keyed by customer id. fetchResIdFor "site" walks the
	    * customer's sites, "bsg" walks its business service groups only when the user may see all
	    * of them; any other value leaves an empty map for each customer.
	    */
	   private static Hashtable getAllSiteDeviceCount(ArrayList<String> typeList,HttpServletRequest request,String fetchResIdFor,Properties bsgProps,int parentId,int customerID) 
		{
			String apiKey= request.getParameter("apikey");
			String loggedUserName= getCurrentUser(apiKey);
			Properties customerProps = CustomerManagementAPI.getAllCustomerProps(loggedUserName);
			Properties custCloneProps = new Properties();
			custCloneProps = (Properties)customerProps.clone();

			LinkedHashMap sortedCustomers1 =  FaultUtil.sortPropertiesByValue(custCloneProps);

			HashMap<String,String> totalSLAs = new HashMap<String,String>();
			HashMap<String,String> violatedSLAs = new HashMap<String,String>();			
			boolean showSLAColumn = false;
			String resellerName = "";
			Properties slaProps = new Properties();

			//iterating through each customer
			Set customerSet1 = sortedCustomers1.keySet();
				     Iterator customerItr1 = customerSet1.iterator();
			     
				HashMap<String,ArrayList<ArrayList<String>>> siteHash = new HashMap<String, ArrayList<ArrayList<String>>>();
				HashMap<String,ArrayList<ArrayList<String>>> siteHash1 = new HashMap<String, ArrayList<ArrayList<String>>>();
				Hashtable alarmMap = null;
			 Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>>> finalHashToBeSentToClient = new Hashtable<String,HashMap<String,ArrayList<ArrayList<String>>>>() ;
			    

			    while(customerItr1.hasNext()) {
				    String customerId1 = (String)customerItr1.next();				
				    String customerName1 = (String)sortedCustomers1.get(customerId1);
	
					Vector resIdsVec=new Vector();
					if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg")){
						resIdsVec = filterSiteBasedResourceIds(customerId1,new Vector());
						if(fetchResIdFor.equalsIgnoreCase("bsg"))
							resIdsVec.add(customerId1);                    
					}  				
                    
					//Get all sites (or business service groups) for a customer                    
                    LinkedHashMap sortedSiteMap = null;
                    Set siteSet  = null;
                    Iterator siteItr = null;

                    if(fetchResIdFor.equalsIgnoreCase("site")){
                        Properties siteProps = CustomerManagementAPI.getAllSiteProps(""+customerId1,loggedUserName);                       
                        sortedSiteMap = FaultUtil.sortPropertiesByValue(siteProps);                                 
                        siteSet  = sortedSiteMap.keySet();
                        siteItr = siteSet.iterator();
                    }else if (fetchResIdFor.equalsIgnoreCase("bsg")){ 
                        CustomerManagementAPI cusAPI = getInstance();
                        boolean showAllBSGs = cusAPI.isUserPermittedToSeeAllBSG(loggedUserName,""+customerId1);
                        if(showAllBSGs){
                            Properties bsgProps1 = CustomerManagementAPI.getAllBSGProps(""+customerId1,loggedUserName);
                            sortedSiteMap = FaultUtil.sortPropertiesByValue(bsgProps1);                                 
                            siteSet  = sortedSiteMap.keySet();
                            siteItr = siteSet.iterator();
                        }
                    }

							// The maps are recreated per customer so one customer's rows never
							// leak into the next; when the customer has no sites, the empty map is
							// what gets stored.
							siteHash1 = new HashMap<String, ArrayList<ArrayList<String>>>();;
     						siteHash = new HashMap<String, ArrayList<ArrayList<String>>>();;

                            if(siteItr!=null){
                            	      while(siteItr.hasNext()){
                            	          String siteId = (String)siteItr.next(); //Getting site from the iterator                                    
                            	          String siteName = (String)sortedSiteMap.get(siteId);
                        
										  Vector siteResIdsVec=new Vector();
										  if(fetchResIdFor.equalsIgnoreCase("site") || fetchResIdFor.equalsIgnoreCase("bsg")){
                  							siteResIdsVec = filterSiteBasedResourceIds(siteId,new Vector());
                      						if(fetchResIdFor.equalsIgnoreCase("bsg"))
												siteResIdsVec.add(siteId);
										  }  
                          
 										// constructObject adds the rows for this site to siteHash
 										// and returns that same map, so after the loop it holds
 										// every site of the customer.
 										siteHash1 = constructObject(siteResIdsVec, fetchResIdFor, siteName, Integer.parseInt(customerId1), siteHash, Integer.parseInt(siteId), resellerName, showSLAColumn,slaProps, customerName1);            	    
 										alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteResIdsVec));   
                                     }
                              }
					Hashtable alarmHash = new Hashtable();
					
					finalHashToBeSentToClient.put(customerId1, siteHash1);			 
     		       
				}
      
			return finalHashToBeSentToClient; 			
		}
	   
	   /**
	    * Builds the rows for one site, group or customer and stores them in siteHash under the
	    * integer id: a header row, one count row per device class, alarm rows, two SLA rows and a
	    * reseller row. The header is [name, kind, dashboard URL] with "-1" for a customer, or the
	    * parent id and customer name for sites and groups. Each later row is [count, label, URL].
	    * The same map is returned, so callers can accumulate several ids.
	    */
	   public static HashMap constructObject(Vector siteOrCustomerResIdsVec,String fetchResIdFor,String siteOrCustomerName,int parentIdOrCustId,HashMap siteHash,int siteOrCustId, String resellerName,boolean showSLAColumn,Properties slaProps,String customerName)    {
				    
					// Limits every count to the resource ids passed in; the same condition is used
					// in all four parts of the query.
					String condition = DBUtil.getCondition("MO.RESOURCEID",siteOrCustomerResIdsVec);
					Hashtable alarmMap = DBUtil.getAlertCountDetails(new ArrayList(siteOrCustomerResIdsVec));  
				    // UNION ALL keeps all four rows even when two counts are equal, so the result
				    // always has one row each for servers, applications, networks and storage.
				    // Each part excludes the interface subgroup and unmanaged nodes.
				    String query = "select COUNT(*) as COUNT,'Servers' as SERVICENAME, '/showresource.do?method=showResourceTypesAll&group=All&viewmontype=All&oldtab=2' as URLTOBELOADED from AM_ManagedResourceType as MR,AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and "+condition+" and MR.RESOURCEGROUP IN ('SYS','VIR') AND MR.SUBGROUP <> 'OpManager-Interface' and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes)"
				                           	+" UNION ALL select COUNT(*) as COUNT,'Applications' as SERVICENAME, '/showresource.do?method=showResourceTypesAll&group=All&viewmontype=All&oldtab=3' as URLTOBELOADED from AM_ManagedResourceType as MR,AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and  "+
				                           	  condition+" and MR.RESOURCEGROUP NOT IN ('SYS','NWD','SAN','NET','HAI','VIR') AND MR.SUBGROUP <> 'OpManager-Interface' and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes)"+
	                        	               " UNION ALL select COUNT(*) as COUNT,'NETWORKS' as SERVICENAME, '/showIT360Tile.do?TileName=IT360.Networks' as URLTOBELOADED  from AM_ManagedResourceType as MR,AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and  "+condition+" and MR.RESOURCEGROUP IN ('NWD','SAN') AND SUBGROUP like 'OpManager-%' AND MR.SUBGROUP <> 'OpManager-Interface' and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes)"+
	                        	                " UNION ALL  select COUNT(*)as COUNT, 'STORAGE' as SERVICENAME, '/showIT360Tile.do?TileName=IT360.SAN' as URLTOBELOADED  from AM_ManagedResourceType as MR,AM_ManagedObject as MO where MR.RESOURCETYPE=MO.TYPE and  "+condition+" and MR.RESOURCEGROUP IN ('SAN') AND SUBGROUP like 'OpStor-%' AND MR.SUBGROUP <> 'OpManager-Interface' and MO.RESOURCEID not in (select RESID from AM_UnManagedNodes)";
	                        		     
						            ResultSet rs = null;
						            try {
						                rs = AMConnectionPool.executeQueryStmt(query);
										//siteOrCustomerName - also be used as bsgName										
										ArrayList<String> monitorDetails = new ArrayList<String>();
										ArrayList<ArrayList<String>> monitorDetails1 = new ArrayList<ArrayList<String>>();
										monitorDetails.add(siteOrCustomerName);
										if(fetchResIdFor.equalsIgnoreCase("customer")){    
											monitorDetails.add("Customer");
											monitorDetails.add("/MyPage.do?method=viewDashBoard&forpage=1&selectedTab=0&selectedpageid=4");										   
											monitorDetails.add("-1");
										}
	                                	else if(fetchResIdFor.equalsIgnoreCase("site")){
	                                		String siteDashBoardID = getSiteDashBoardId();
											monitorDetails.add("Site");
										    monitorDetails.add("/MyPage.do?method=viewDashBoard&forpage=1&selectedpageid="+siteDashBoardID+"&selectedTab=0");
										    monitorDetails.add(""+parentIdOrCustId);	
										    monitorDetails.add(customerName);
										} 
	                                	 else if (fetchResIdFor.equalsIgnoreCase("bsg")){
												monitorDetails.add("BSG");
												monitorDetails.add("/showapplication.do?method=showApplication&haid="+siteOrCustId);
	                                            monitorDetails.add(""+parentIdOrCustId);
	                                            monitorDetails.add(customerName);
											}
	                                   monitorDetails1.add(monitorDetails);                                        
									   // The header row is stored first so every later row appends
									   // to the same list for this id.
									   siteHash.put(siteOrCustId,monitorDetails1);
						               while(rs.next()) {
											monitorDetails = new ArrayList<String>();
											monitorDetails1 = new ArrayList<ArrayList<String>>();
											
						                  String count = rs.getString("COUNT");   
						                  String serviceName = rs.getString("SERVICENAME");
						                  String urlToBeLoaded = rs.getString("URLTOBELOADED");
										  // On the admin server the network and storage rows link
										  // to the enterprise-wide views instead.
										  if("NETWORKS".equalsIgnoreCase(serviceName)&& EnterpriseUtil.isIt360MSPAdminServer){										  	
										  	urlToBeLoaded="/showIT360Tile.do?TileName=IT360.EnterpriseNetworks";
										  }
										  if("STORAGE".equalsIgnoreCase(serviceName)&& EnterpriseUtil.isIt360MSPAdminServer){										  	
										  	urlToBeLoaded = "/showIT360Tile.do?TileName=IT360.EnterpriseSAN";
										  }
	                                      // For a business service group every count row links to
	                                      // that group's application page.
	                                      if(fetchResIdFor.equalsIgnoreCase("bsg")){
												 urlToBeLoaded = "/showapplication.do?method=showApplication&haid="+siteOrCustId;
											}
										  monitorDetails.add(count);                                        
										  monitorDetails.add(serviceName);                                        
										  monitorDetails.add(urlToBeLoaded);
										  
										  if(siteHash.containsKey(siteOrCustId)){
											monitorDetails1 = (ArrayList)siteHash.get(siteOrCustId);
											monitorDetails1.add(monitorDetails);                                        
		                              	  }
								 		  else{
								 			monitorDetails1 = new ArrayList<ArrayList<String>>();
								 			monitorDetails1.add(monitorDetails);
											}
								 		siteHash.put(siteOrCustId,monitorDetails1);                               					 		
										}
								    // One row is written per alarm map entry, labelled Critical,
								    // Warning and Clear for the first three positions; their
								    // counts come from the map by name.
								    int alarmSize = alarmMap.size();
								    for(int j=0;j<alarmSize;j++){
								        monitorDetails = new ArrayList<String>();
										monitorDetails1 = new ArrayList<ArrayList<String>>();
										if(j==0){
											monitorDetails.add((String)alarmMap.get("Critical"));											
											monitorDetails.add("Critical");
											monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.1&header=All+Alerts-Critical");
										} 
										if(j==1){
											monitorDetails.add((String)alarmMap.get("Warning"));											
											monitorDetails.add("Warning");
											monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.14&header=All+Alerts-Warning");
										} 
										if(j==2){
											monitorDetails.add((String)alarmMap.get("Clear"));											
											monitorDetails.add("Clear");
											monitorDetails.add("/fault/AlarmView.do?displayName=All+Alerts&viewId=Alerts.15&header=All+Alerts-Clear");
										} 
										if(siteHash.containsKey(siteOrCustId)){
												monitorDetails1 = (ArrayList)siteHash.get(siteOrCustId);
												monitorDetails1.add(monitorDetails);                                        
	                                	}
								 		else{
								 			monitorDetails1 = new ArrayList<ArrayList<String>>();
								 			monitorDetails1.add(monitorDetails);
										}
								 		siteHash.put(siteOrCustId,monitorDetails1);
										
								    }		
	                             
								 monitorDetails = new ArrayList<String>();
								 monitorDetails1 = new ArrayList<ArrayList<String>>();
								 ArrayList monitorDetails2 = new ArrayList<String>();
								 monitorDetails1 = new ArrayList<ArrayList<String>>();
							
								// Without the SLA column both SLA rows show "0"; with it, the
								// total and violated counts are looked up for this id in the
								// "totalCount" and "violationCount" maps.
								if(showSLAColumn){
									 String totalCustSLA="0";
									 String violatedCustSLA="0";
									 HashMap<String,String> totalSLAs = new HashMap<String,String>();
									 HashMap<String,String> violatedSLAs = new HashMap<String,String>(); 

									 if(slaProps!=null && !slaProps.isEmpty()){
										totalSLAs = (HashMap)slaProps.get("totalCount");
										totalCustSLA = totalSLAs.get(siteOrCustId);
										violatedSLAs = (HashMap)slaProps.get("violationCount");
										violatedCustSLA = violatedSLAs.get(siteOrCustId);
									  }
								 		monitorDetails.add(""+totalCustSLA);
								 		monitorDetails2.add(""+violatedCustSLA);
								}else{
									monitorDetails.add("0");
							 		monitorDetails2.add("0");
								}
						 		
						 		monitorDetails.add("totalCustSLA");
						 		monitorDetails.add("/showBussiness.do?method=generateApplicationAvailablity");
						 		monitorDetails2.add("violatedCustSLA");
						 		monitorDetails2.add("/showBussiness.do?method=generateApplicationAvailablity");
								if(siteHash.containsKey(siteOrCustId)){
									monitorDetails1 = (ArrayList)siteHash.get(siteOrCustId);
									monitorDetails1.add(monitorDetails);
									monitorDetails1.add(monitorDetails2);								  		
	                        	  }
						 		else{
						 			monitorDetails1 = new ArrayList<ArrayList<String>>();
						 			monitorDetails1.add(monitorDetails);
						 			monitorDetails1.add(monitorDetails2);
								}
						 		siteHash.put(siteOrCustId,monitorDetails1);

						 		monitorDetails = new ArrayList<String>();
						 		monitorDetails1 = new ArrayList<ArrayList<String>>();
						 		// The last row holds only the reseller name.
						 		monitorDetails.add(resellerName);
							    if(siteHash.containsKey(siteOrCustId)){
									monitorDetails1 = (ArrayList)siteHash.get(siteOrCustId);
									monitorDetails1.add(monitorDetails);
								}
						 		else{
						 			monitorDetails1 = new ArrayList<ArrayList<String>>();
						 			monitorDetails1.add(monitorDetails);
								}
						 		siteHash.put(siteOrCustId,monitorDetails1);                  
               				 
						}
			    catch(Exception ex)
			    {
				    ex.printStackTrace();
			    } finally {
					AMConnectionPool.closeStatement(rs);
				}
				return siteHash;     
	   }
	   
	   
	   
	   public static String getCurrentUser(String apiKey){
			String userName = "";
			return userName;
		}
	   
	   
	   /**
	    * Reads the configured site dashboard page id; if several rows exist the last one read
	    * wins, and with none, or on error, the result is "".
	    */
	   private static String getSiteDashBoardId()
		{
			ResultSet spRs = null;
			String siteDashBoardId = "";
			try
			{

				String siteDashIdQuery = "select VALUE from AM_GLOBALCONFIG where NAME='Site Dashboard'";
				spRs = AMConnectionPool.executeQueryStmt(siteDashIdQuery);
				while(spRs.next()) {
					siteDashBoardId = spRs.getString("VALUE");
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if(spRs!=null)
					AMConnectionPool.closeStatement(spRs);
			}
			return siteDashBoardId;
		}
	
    
}
