package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnterpriseUtil {
   
    public static int getAnomalyCount(){
        int anomalyCount = 0;
        ResultSet rs=null;
        try{	
        	String q="select ANOMALYCOUNT from AM_MAS_SERVER";
            rs = AMConnectionPool.executeQueryStmt(q);
            while(rs.next()){
                if(! "-1".equals(rs.getString("ANOMALYCOUNT"))){
                    anomalyCount++; 
                }
            }          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return anomalyCount;    
    }
	public static int getRBMCount(){
        int rbmCount = 0;
        ResultSet rs=null;
        try{	
        	String q="select RBMCOUNT from AM_MAS_SERVER";
            rs = AMConnectionPool.executeQueryStmt(q);
            while(rs.next()){
                if(!"-1".equals(rs.getString("RBMCOUNT"))){
                    rbmCount = rbmCount + Integer.parseInt(rs.getString("RBMCOUNT")); 
                }
                else{
                    rbmCount = -1;
                }
            }          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return rbmCount;    
    }
	   public static String mailServerGroupId="7";
	    public static String transMonGroupId="8";
	    public static String erpMonGroupId="9";
	    public static void setSnapShotGroupId(){
	    ResultSet rs=null;
	    try{
	    String q="select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in('Mail Servers','Transaction Monitors','ERP Application') and TYPE in('MS','TM','ERP')";
	        rs = AMConnectionPool.executeQueryStmt(q);
	        while(rs.next()){
	            if(rs.getString("TYPE").equals("MS")){
	                mailServerGroupId=rs.getString("RESOURCEID");
	            }
	            else if(rs.getString("TYPE").equals("TM")){
	                transMonGroupId=rs.getString("RESOURCEID");
	            }
	            else if(rs.getString("TYPE").equals("ERP")){
	                erpMonGroupId=rs.getString("RESOURCEID");
	            }
	        }
	    }catch(Exception e){
	    }finally{
	        AMConnectionPool.closeStatement(rs);
	    }
	    }
    
	    public static void setDeivceConfigured(){
	    ResultSet rs=null;
	    try{
	        String query="select RESID from AM_AssociatedExtDevices";
	        query=DBQueryUtil.getTopNValues(query, 1);
	        rs=AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	        	Constants.setExtDeviceConfigured(true);
	        }
	        rs.close();
	        }catch(Exception e){
	        e.printStackTrace();
	        }finally{
	        AMConnectionPool.closeStatement(rs);
	    }
	    rs=null;
	    try{
	        String query="select RESID from AM_AssociatedExternalMonitors";
	        query=DBQueryUtil.getTopNValues(query, 1);
	        rs=AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	        	Constants.setExtDeviceConfigured(true);
	        }
	        AMConnectionPool.closeStatement(rs);
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	        AMConnectionPool.closeStatement(rs);
	    }      
	    }    
	     
	     private static boolean shouldDeleteSqlFile=true;
	     public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg){
	         shouldDeleteSqlFile=shouldDeleteSqlFileArg;
	     }
	     public static boolean canDeleteSQLFileAfterExecution(){
	         return shouldDeleteSqlFile;
	     }

	     private static boolean preferredStandby = false;
	     
	     public static void setPreferredStandby(boolean preferredStandbyArg){
	         preferredStandby=preferredStandbyArg;
	     }
	     public static boolean isPreferredStandby(){
	         return preferredStandby;
	     }
	     
	    public static void main(String arg[]) {
	    }  
	    private static boolean adminServerEdited=false;
	    
	    public static boolean isAdminServerEdited(){
	        return adminServerEdited;   
	    }
	    public static void setAdminServerEdited(boolean aAdminServerEdited){
	        adminServerEdited=aAdminServerEdited;           
	    }
	    
	    public static String deleteDetailsFilePath=System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"delete_commands.list";   
	    public static String deleteMonitorsKey="deleteMonitors";
	    public static void handleDeletionInAAM(String resourceid){
	        //For AAM
	        String delResIds[]={resourceid};
	        handleDeletionInAAM(delResIds);
	    }
	    public static void handleDeletionInAAM(ArrayList resourceids){
	    	String delResIds[]=(String[])resourceids.toArray(new String[0]);
	        handleDeletionInAAM(delResIds);
	    }
	    
	    public static void handleDeletionInAAM(String resourceid[]){
	        FileInputStream fis=null;
	        FileOutputStream delmofos=null;
	    	try{
	    		File commands=new File(deleteDetailsFilePath);
	            commands.createNewFile();
	            Properties prop=new Properties();
	            try{
	                fis = new FileInputStream(commands);
	                prop.load(fis);
	            }catch(Exception ex){
	                ex.printStackTrace();
	            }
	            StringBuffer id=new StringBuffer();
	            if(prop.containsKey(deleteMonitorsKey)){
	                id.append(prop.getProperty(deleteMonitorsKey)).append(",");
	            }
	            for(int i=0;i<resourceid.length;i++){
	            	id.append(resourceid[i]).append(",");
	            }
	            if(id.toString().equals("")){
	            	return;
	            }
	            prop.setProperty(deleteMonitorsKey,id.substring(0,(id.length()-1)));
	            delmofos=new FileOutputStream(commands);
	            prop.store(delmofos,"");
	    	}catch(Exception e){
	                e.printStackTrace();
	        }finally{
	                if(fis!=null)
	                    try{
	                        fis.close();
	                    }catch(Exception ex){
	                        ex.printStackTrace();
	                    }
	                if(delmofos!=null)
	                    try{
	                        delmofos.close();
	                    }catch(Exception exc){
	                        exc.printStackTrace();
	                    }
	        }
	    }
	    public static int getProdId(String prodName){
	        ResultSet rs=null;
	        PreparedStatement psQuery=null;
	        try{
	            psQuery=AMConnectionPool.getPreparedStatement("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
	            psQuery.setString(1, prodName);
	            rs=psQuery.executeQuery();
	            if(rs.next()){
	                return rs.getInt(1);
	            }else{
	                return -1;
	            }
	        }catch(Exception ex){
	            ex.printStackTrace();
	        }finally{
	            AMConnectionPool.closeStatement(rs);
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	        return -1;
	    }
	    public static int getMASStartRange(String managedServer){
	    	ResultSet rs=null;
	    	PreparedStatement psQuery=null;
	        try{
	        	psQuery = AMConnectionPool.getPreparedStatement("select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST=?");
	        	psQuery.setString(1, managedServer);
	        	rs=psQuery.executeQuery();
	            if(rs.next()){
	                return rs.getInt("ALLOTED_GLOBAL_RANGE"); 
	            }else{
	            	return -1;
	            }            
	        }catch(SQLException e){
	        	e.printStackTrace();
	        }catch(Exception e){
	            e.printStackTrace();
	        } finally{
	            AMConnectionPool.closeStatement(rs);
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	         return -1;
	    }
	    /**
	     * gets all the managed servers, each as its display name and host joined by an underscore
	     * @return ArrayList object of all the managed servers, or null if there are none
	     */
	    public static ArrayList<String> getAllManagedServers(){
	        ArrayList<String> toReturn=new ArrayList<String>();
	        ResultSet rs=null;
	        try{
	            rs=AMConnectionPool.executeQueryStmt("select DISPLAYNAME,HOST FROM AM_MAS_SERVER");
	            while(rs.next()){
	                toReturn.add(rs.getString("DISPLAYNAME")+"_"+rs.getString("HOST"));
	            }    
	        }catch(SQLException e){
	            e.printStackTrace();
	        }finally{
	            AMConnectionPool.closeStatement(rs);
	        }
	        if(toReturn.isEmpty()){
	            return null;
	        }else{
	            return toReturn;    
	        }        
	    }
	    public static Properties getCustProp(HttpServletRequest request){
	        Properties custProp=null;
	        // To check whether props are available or not in session.
	        if(request.getSession().getAttribute("custProp") != null) {
	            custProp = (Properties)request.getSession().getAttribute("custProp");
	        }
	        else {
	            String custName = request.getParameter("custName");
	            String custId = request.getParameter("custId");
	            
	            if ( (custName != null) && (custId != null) ) {
	                custProp = new Properties();
	                custProp.setProperty(custName,custId);
	                setCustProp(request,custProp);
	            }
	        }
	        return custProp;
	    }
	
	    public static void setCustProp(HttpServletRequest request,Properties custProp){
	        if(custProp != null && custProp.size()>0)
	            request.getSession().setAttribute("custProp",custProp);
	    }
	
	    public static Properties getSiteProp(HttpServletRequest request){
	        Properties siteProp=null;
	        // To check whether props are available or not in session.
	        if(request.getSession().getAttribute("siteProp") != null) {
	            siteProp = (Properties)request.getSession().getAttribute("siteProp");
	        }
	        else {
	            String siteName = request.getParameter("siteName");
	            String siteId = request.getParameter("siteId");
	            
	            if ( (siteName != null) && (siteId != null) ) {
	                siteProp = new Properties();
	                siteProp.setProperty(siteName,siteId);
	                setSiteProp(request,siteProp);
	            }
	        }
	        return siteProp;
	    }
	
	    public static void setSiteProp(HttpServletRequest request,Properties siteProp){
	        if(siteProp != null && siteProp.size()>0)
	            request.getSession().setAttribute("siteProp", siteProp);
	    }
	    
	    public static void clearCustProp(HttpServletRequest request) {
	        request.getSession().setAttribute( "custProp", null );
	        request.getSession().removeAttribute( "custProp" );
	    }
	    
	    public static void clearSiteProp(HttpServletRequest request) {
	        request.getSession().setAttribute( "siteProp", null );
	        request.getSession().removeAttribute( "siteProp" );
	    }
	    // Below method is to find the site info objects
	    public static Vector getSiteInfoObjectProps(String customerId){
	    	return getSiteInfoObjectProps(customerId, null);
	    }	    
	    public static Vector getSiteInfoObjectProps(String customerId, String userName){
	        
	        ResultSet rs=null;
	        Vector<Properties> sitePropsVect=new Vector<Properties>();
	        Long customerIDLong = null;
	        try{
	        	customerIDLong = AMSecurityUtil.parseLong(customerId);
		        String sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIDLong;
		        if(customerId.equals("1")){
		            //for all customers
		            sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";    
		        }

		        String condn = getSiteCondnForUser(customerIDLong+"", userName);
		        if(!condn.equals("")) {
		            sitePropsQuery += " AND "+condn; 
		        }
		        
		        rs=AMConnectionPool.executeQueryStmt(sitePropsQuery);
		        Properties siteProps=null;
		        while(rs.next()){
		            siteProps=new Properties();
		            String siteId=rs.getString("SITEID");
		            if(siteId!=null){
		                siteProps.setProperty("siteId",siteId);    
		            }
		            String siteName=rs.getString("SITENAME");
		            if(siteName!=null){
		                siteProps.setProperty("siteName",siteName);    
		            }          
		            String customerID=rs.getString("CUSTOMERID");
		            if(customerID!=null){
		                siteProps.setProperty("customerId",customerID);    
		            }
		            String contactPerson=rs.getString("CONTACTPERSON");
		            if(contactPerson!=null){
		            	siteProps.setProperty("contactperson",contactPerson);    
		            }
		            String contactMail=rs.getString("CONTACTEMAIL");
		            if(contactMail!=null){
		            	siteProps.setProperty("contactEmail",contactMail);    
		            }                        
		            sitePropsVect.add(siteProps);
		        }
	        }
	        catch(Exception exx)
	        {
	        	sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	        }
	        finally{
	            try{
	                if(rs!=null){rs.close();}
	            }catch(Exception e){
	            }    
	        }
	        return sitePropsVect; 
	    }
	    
	    public static void sendError(String errpage)
	    {
		    	Properties req_resp_props 			= ((Properties)ClientCommThreadLocal.clientCommTLObj.get());
		    	HttpServletResponse  response 		= (HttpServletResponse)req_resp_props.get("resp_obj");
		        try {
		        	   String destination =		errpage;
		        	   
		        	   response.sendRedirect(destination);
		         }
		        catch (IOException e) {
		               e.printStackTrace();
		         }

	    }
	    
	    public static Vector<String> getAllAssociatedSites(String customerId){
	    	return getAllAssociatedSites(customerId, null);
	    }
	      /**
	       * @return List of associated sites as Vector
	       * @param customerId String object which is the associated customer ID
	       */
	    public static Vector<String> getAllAssociatedSites(String customerId, String userName){
	    	
	        ResultSet rs=null;
	        Vector<String> assoSiteVector=new Vector<String>();
	        Long customerIdLong = null;
	        try{
		        customerIdLong = AMSecurityUtil.parseLong(customerId);
		        String associatedSitesQuery="SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+customerIdLong;
		        String condn = getSiteCondnForUser(customerIdLong+"", userName);
		        if(!condn.equals("")) {
		            associatedSitesQuery += " AND "+condn; 
		        }
		        rs=AMConnectionPool.executeQueryStmt(associatedSitesQuery);
		        while(rs.next()){
		            String siteId=rs.getString("SITEID");
		            if((siteId!=null)&&(!siteId.equals(""))){
		                assoSiteVector.add(siteId);    
		            }
		        }
	        }
	        catch(Exception e)
	        {
	        	sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	        	e.printStackTrace();
	        }
	        finally{
	            try{
	                if(rs!=null){AMConnectionPool.closeStatement(rs);}
	            }catch(Exception e){
	                e.printStackTrace();
	            }    
	        }
	        return assoSiteVector;
	    }		    
	    
	    public static Vector filterHAIds(HttpServletRequest request){
	        Vector haIds_vector = new Vector();
	        Properties siteProp = getSiteProp(request);
	        if(siteProp != null && siteProp.size() >0 ) {
	            String siteName = siteProp.keys().nextElement().toString();
	            String siteId=siteProp.getProperty(siteName);
	            haIds_vector.add( siteId );
	        }
	        else {
	            Properties custProp = getCustProp(request);
	            if(custProp != null && custProp.size() >0 ) {
	                String custName = custProp.keys().nextElement().toString();
	                String custId=custProp.getProperty(custName);
	                Vector siteInfoVec = getSiteInfoObjectProps(""+custId, getLoggedInUserName(request));
	                if(siteInfoVec != null && siteInfoVec.size() >0 ){
	                    for(int i=0;i<siteInfoVec.size();i++){
	                      String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
	                          haIds_vector.add(siteId);
	                    }
	                }
	            }
	        }
	        return haIds_vector;
	    }
	    
	    public static Vector filterResourceIds(HttpServletRequest request){
	        return filterResourceIds(request, true);
	    }
	    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces){
	    	return filterResourceIds(request, excludeInterfaces, false);
	    }
	    
	    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces , boolean ignoreSession){
	        Vector resIds_vector = new Vector();
	        if(ignoreSession){
	        	return filterResourceIdsIgnoringSessionCustSiteProps(request, excludeInterfaces);
	        }
	        Properties siteProp = getSiteProp(request);
	        if(siteProp != null && siteProp.size() >0 ) {
	            String siteName = siteProp.keys().nextElement().toString();
	            String siteId=siteProp.getProperty(siteName);
	            
	            if(excludeInterfaces){
	            	resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(),excludeInterfaces);
	            }else{
	            	resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
	            }
	        }
	        else {
	            Properties custProp = getCustProp(request);
	            if(custProp != null && custProp.size() >0 ) {
	                String custName = custProp.keys().nextElement().toString();
	                String custId=custProp.getProperty(custName);
	                
	                if(excludeInterfaces){
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request),excludeInterfaces);
	                }else{
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
	                }
	            }
	            else {
	                // no customer selected: take all customers
	                String allCustId = "1";
	                if(excludeInterfaces){	                	
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces);
	                }else{
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));

	                }
	            }
	        }
	        return resIds_vector;
	    }
	    public static Vector filterResourceIdsIgnoringSessionCustSiteProps(HttpServletRequest request,boolean excludeInterfaces){
	    	Vector resIds_vector = new Vector();
	    	try{
		    	String siteId = request.getParameter("siteId");
		    	String custId = request.getParameter("custId");

		    	if(custId==null || custId.equals("-") || custId.trim().equals("")){
	                // no customer selected: take all customers
	                String allCustId = "1";
	            	resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces) : filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
                }
		    	else if(siteId==null || siteId.equals("-") || siteId.trim().equals("")){
		    		resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request),excludeInterfaces) : filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
		    	}
		    	else{
		    		resIds_vector = excludeInterfaces ? filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(),excludeInterfaces) : filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());		    		
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return resIds_vector;
	    }
	    public static Vector filterResourceIds(Properties csProp, boolean excludeInterfaces){
	    	Vector resIds_vector = new Vector();
	    	try{
	    		if(csProp!=null){
			    	if(csProp.getProperty("siteName")!=null){		            
			    		resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(csProp.getProperty("siteId")), new Vector(),excludeInterfaces);
			    	}
			    	else{
			    		resIds_vector = filterCustBasedResourceIds(Integer.parseInt(csProp.getProperty("custId")), csProp.getProperty("userName"),excludeInterfaces);
			    	}	    		
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return resIds_vector;
	    }	    
	    
	    public static Vector filterCustBasedResourceIds(int custId){
	    	return filterCustBasedResourceIds(custId, null);
	    }
	
	    public static Vector filterCustBasedResourceIds(int custId, String userName){
	        return filterCustBasedResourceIds(custId, userName, false);
	    }
}
