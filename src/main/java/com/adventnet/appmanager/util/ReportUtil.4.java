package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportUtil{


    private static java.util.List attributeList=new ArrayList();

    private static java.util.List allSecondLevelAttribute = new ArrayList();
    
    
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType)
    {
    	return getThirdLevelAttributeForMsSQL(healthid,rType,false);
    }
    
   
    
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType,boolean includeStringAttributes)
    {
    	return getThirdLevelAttributeForMsSQL(healthid,rType,includeStringAttributes,false);
    }
    
    /**
     * healthid is a comma-separated list of numeric ids, one bind parameter each; a non-numeric
     * entry throws NumberFormatException, which is caught and yields an empty list. Each entry is
     * "attributeId#label"; with getSecondLevelTypes the resource type follows a second '#' instead
     * of sitting in parentheses.
     */
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType,boolean includeStringAttributes,boolean getSecondLevelTypes)
    {
        ArrayList toreturn=new ArrayList();
        
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        String healthIds[] = healthid.split(",");
        String query = null;
        // By default types below 3 are kept; includeStringAttributes widens this to below 4. Types
        // 7 and 8 are added in the query either way.
        String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";
        try{
           
            if(includeStringAttributes) {
                attributeCondn = "AM_ATTRIBUTES.TYPE < 4";
            }
            
            query = "SELECT AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS FROM AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID AND AM_ATTRIBUTESDEPENDENCY.PARENTID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID AND AM_ATTRIBUTESDEPENDENCY.PARENTID "+DBQueryUtil.getInPreparedStmt(healthIds.length)+" AND ATTRIBUTE IN ('Health') AND ATTRIBUTEID NOT IN (2201)) AND AM_ATTRIBUTESDEPENDENCY.CHILDID NOT IN  (3870,3871) AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND ATTRIBUTE NOT IN ('Availability','Health') AND ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2  order by RESOURCETYPE";     
            ps = AMConnectionPool.getPreparedStatement(query);
            
            for(int i = 0;i < healthIds.length;i++)
            {
                 ps.setLong(i+1, Long.parseLong(healthIds[i]));                
            }
            rs1 = AMConnectionPool.executeQuery(ps);
            while(rs1.next())
            {
                String attid=String.valueOf(rs1.getLong("ATTRIBUTEID"));
                String restype=FormatUtil.getString(rs1.getString("RESOURCETYPE"));
                // DISPLAYNAME is trimmed before the null-tolerant wrapper, so a null display name
                // throws here and ends the whole read with the rows gathered so far.
                String disname=FormatUtil.getString(rs1.getString("DISPLAYNAME").trim());
                String unit=FormatUtil.getString(rs1.getString("UNITS"));
                if(getSecondLevelTypes) {
                	String aname=disname+"#"+restype;
                	// A unit of "-" or empty means none, so the label has no " in <unit>" part,
                	// e.g. "CPU Usage in % (Linux)" against "Uptime (Linux)".
                	if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
                		aname=disname+" "+ FormatUtil.getString("in") +" "+unit+"#"+restype;
                	toreturn.add(attid+"#"+aname);
                }else {
	                String aname=disname+" ("+restype+")";
	                if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
	                    aname=disname+" "+ FormatUtil.getString("in") +" "+unit+" ("+restype+")";
	                
	                toreturn.add(attid+"#"+aname);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }
    

    /**
     * rType picks the branch; allChild is not read here. Label units use a literal " in " here,
     * unlike the FormatUtil lookup in the third-level method.
     */
    public static ArrayList getSecondLevelAttribute(String healthid,String rType,boolean allChild)
    {
        ArrayList toreturn=new ArrayList();
        ResultSet rs=null;
        String query=null;
        java.util.Vector v = new java.util.Vector();
        List servertype;
        String healthIds[] = healthid.split(",");
        PreparedStatement ps = null;
        try{
             servertype= getResourcetypeForResourceGroup("SYS");        
              
          // The Windows branch only builds the query string: no statement is prepared or run, so
          // the method returns an empty list for system types and for that exact quoted type list.
          if(servertype.contains(rType)||"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'".equals(rType)) 
           {
            query="select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid "+DBQueryUtil.getInPreparedStmt(healthIds.length)+" and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243) and ATTRIBUTE  in ('Health')";
           }
        
         else{
        	  query="select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid "+DBQueryUtil.getInPreparedStmt(healthIds.length)+"   and ATTRIBUTE  in ('Health') and ATTRIBUTEID not in (2201)";
             ps = AMConnectionPool.getPreparedStatement(query);
             for(int i = 0;i < healthIds.length;i++)
             {
                  ps.setLong(i+1, Long.parseLong(healthIds[i]));                
             }
             rs=AMConnectionPool.executeQuery(ps);
            // Child ids are joined into a comma list, e.g. 101, 102 and 103 give "101,102,103"
            // once the trailing comma is cut.
            String childAttrID = "";
            String tempchildAttrID = "";
            
            while(rs.next()){
                childAttrID += rs.getLong("ATTRIBUTEID")+",";
                v.add(rs.getString("ATTRIBUTEID"));
                }
            rs.close();
            if(childAttrID != null && !childAttrID.equals("")){
                childAttrID = childAttrID.substring(0,(childAttrID.length()-1));
                }
            
            // If the first query found no children, childAttrID stays empty and this reads "in
            // ()"; the resulting SQL error is caught below and an empty list returned.
            String childResourceTypeQuery = "select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in ("+childAttrID+")";
            String childAttributeQuery = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES where RESOURCETYPE in ("+childResourceTypeQuery+")";
            System.out.println("************the childAttributeQuery is======>"+childAttributeQuery);
            rs=AMConnectionPool.executeQueryStmt(childAttributeQuery);
            
            while(rs.next())
            { 
                 String attid=rs.getString("ATTRIBUTEID");
                 String restype=rs.getString("RESOURCETYPE");
                 String disname=FormatUtil.getString(rs.getString("DISPLAYNAME"));
                 String unit=FormatUtil.getString(rs.getString("UNITS"));
                 String aname=disname+" ("+restype+")";
                 if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
                    aname=disname+" in "+unit+" ("+restype+")";
                 
                 toreturn.add(attid+"#"+aname);
              }
          rs.close();   
         }
         }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }
  
    /**
     * Passing null returns every managed resource type. Otherwise groups are split on "','", so
     * "SYS','APP" binds SYS and APP as separate parameters.
     */
    public static List getResourcetypeForResourceGroup(String resourcegroup)
    {
      ResultSet rs = null;
      List restype = new ArrayList();
      PreparedStatement ps = null;
      try{
        String query="select resourcetype from AM_ManagedResourceType";
        String[] resourcegroups = null;
        if(resourcegroup!=null) {
        	resourcegroups = resourcegroup.split("','");        	
            	query=query+" where RESOURCEGROUP "+DBQueryUtil.getInPreparedStmt(resourcegroups.length);        	
        }
        
        ps = AMConnectionPool.getPreparedStatement(query);
        if(resourcegroup!=null) {
        	for(int i = 0;i < resourcegroups.length;i++)
        	{
                 ps.setString(i+1, resourcegroups[i]);                
        	}
        }
	    rs = AMConnectionPool.executeQuery(ps);        
        while(rs.next())
        {
            String resourcetype = rs.getString("resourcetype");
            restype.add( resourcetype );
        }
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }finally{
    	  AMConnectionPool.closeResultSet(rs);
		  AMConnectionPool.closePreparedStatement(ps);
      }
      return restype;
    }

    /**
     * If several rows match, the last SUBGROUP read wins; null when the type is unknown or the
     * query fails.
     */
    public static String getSubgroupForResType(String resType){
        String resGroup = null;
        AMConnectionPool pool = new AMConnectionPool();
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        String query1 = "select SUBGROUP from AM_ManagedResourceType where RESOURCETYPE=?";
        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, resType);
            rs1 = AMConnectionPool.executeQuery(ps);
            while (rs1.next()) {
               resGroup = rs1.getString(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resGroup;
    }
    
    /**
     * Uses a left join, so a resource whose type has no row in AM_ManagedResourceType still gets
     * TYPE with a null SUBGROUP. A non-numeric resid is caught and gives an empty map.
     */
    public static HashMap getResourceDetails(String resid) {
    	HashMap<String, Object> resDetailsMap = new HashMap<String, Object>();
        AMConnectionPool pool = new AMConnectionPool();
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        String query1 = "select AM_ManagedObject.TYPE, AM_ManagedResourceType.SUBGROUP from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type where  AM_ManagedObject.RESOURCEID=?";
        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setLong(1, Long.parseLong(resid));
            rs1 = AMConnectionPool.executeQuery(ps);
            while (rs1.next()) {
               resDetailsMap.put("TYPE", rs1.getString(1));
               resDetailsMap.put("SUBGROUP", rs1.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resDetailsMap;
    }
    
    public static List getAllSecondLevelAttribute() {
        // allSecondLevelAttribute starts as an empty list, not null, so this check always passes
        // and the load below runs only if something calls loadAllSecondLevelAttribute directly;
        // until then callers get the empty list.
        if (allSecondLevelAttribute != null) {
            return allSecondLevelAttribute;
        }
        loadAllSecondLevelAttribute();
        return allSecondLevelAttribute;

    }
    
    /**
     * Builds the cache in three passes: ids of every 'Health' attribute whose resource type is
     * managed, then the 'Health' children of those, then the non-Availability, non-Health children
     * of that second level. A failed pass leaves its list empty or partial and the next pass runs
     * on it.
     */
    public static void loadAllSecondLevelAttribute() {
        List toReturn=new ArrayList();
        ResultSet rs=null;
        java.util.Vector v = new java.util.Vector();    
        try{
            String first_Query="select  Distinct attributeid from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
            rs=AMConnectionPool.executeQueryStmt(first_Query);
             while(rs.next()){
                 v.add(String.valueOf(rs.getLong("attributeid")));
                 }     
         }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
     java.util.Vector v1 = new java.util.Vector();
        try{
            String second_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v)+"  and ATTRIBUTE  in ('Health')";
            rs=AMConnectionPool.executeQueryStmt(second_Query);
             while(rs.next()){
             // Skips ids already found in the first pass, so the second level holds only nested
             // Health attributes.
             if(!v.contains(String.valueOf(rs.getLong("attributeid")))){
                    v1.add(String.valueOf(rs.getLong("attributeid")));
                    }
                }
             	// This id is added to the parent set on every run, even when the query above fails
             	// or returns nothing.
             	v1.add("2624");
         }catch (Exception e) 
        {
        	e.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        try{
            String third_Query="select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v1)+"   and ATTRIBUTE not in ('Availability','Health')"; 
            rs=AMConnectionPool.executeQueryStmt(third_Query);
             while(rs.next()){
                    toReturn.add(rs.getString("attributeid"));
                }     
            }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{  
            AMConnectionPool.closeStatement(rs);
            }
        // The field is replaced with a new list only after all three passes, so readers never see
        // a half-filled list being built; entries added through updateSecondLevelAttributes before
        // this point are lost.
        allSecondLevelAttribute = toReturn;
        
    }
    
    public static void updateSecondLevelAttributes(String attrID){
        // Appends to the shared static list with no duplicate check or locking; a later
        // loadAllSecondLevelAttribute replaces the list and drops these additions.
        allSecondLevelAttribute.add(attrID);
    }
    
    public static String getDisplayNameForAttribute(int resid)
    {
    	return getDisplayNameForAttribute((long)resid);
    }
    
    public static String getDisplayNameForAttribute(long resid)
    {
    	return getDisplayNameForAttribute(resid,false);
    }
    
    public static String getDisplayNameForAttribute(long resid,boolean isSecondaryTableMO)
    {
    	return getParentDisplayNameForChildResource(resid,isSecondaryTableMO);
    }
    
    public static String getDisplayNameForAttribute(int resid,String type)
    {
        ResultSet set=null;
        String displayname="";
         try{
             String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
             // Data and log file children sit two levels down, so the inner select first finds
             // their direct parent and the outer select returns that parent's parent name.
             if(type!=null && ("Data file".equalsIgnoreCase(type) || "Log file".equalsIgnoreCase(type))){
            	 		query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=(SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid+")";
             }
             set=AMConnectionPool.executeQueryStmt(query);
             
             
             // Only the first matching parent is used; an empty string comes back when there is
             // none or the query fails.
             if(set.next())
              {
                  
                  displayname=FormatUtil.getString(set.getString("DISPLAYNAME"));
                      
                 
                  }
           }catch(Exception e){ e.printStackTrace();}finally{
               try{
                   if(set!=null)
                       AMConnectionPool.closeStatement(set);
               }catch(Exception ex){ex.printStackTrace();}
                     
           }
        return displayname;
    }
    
    public static String getParentDisplayNameForChildResource(long resid)
    {
    	return getParentDisplayNameForChildResource(resid,false);
    }
    
    public static String getParentDisplayNameForChildResource(long resid,boolean isSecondaryTableMO)
    {
        ResultSet set=null;
        String displayname="";
         try{
        	 	String moTable = AMSecondaryManagedObjectUtil.getMOTableName(isSecondaryTableMO);
        	 	
             // The select column stays AM_ManagedObject.DISPLAYNAME whichever table moTable names.
             String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM "+moTable+",AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID="+moTable+".RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
          
             set=AMConnectionPool.executeQueryStmt(query);
             
             
             if(set.next())
              {
                  
                  displayname=FormatUtil.getString(set.getString("DISPLAYNAME"));
                      
                 
                  }
           }catch(Exception e){ e.printStackTrace();}finally{
               AMConnectionPool.closeStatement(set);
           }
        return displayname;
    }
    

    /**
     * Returns the shared static list itself, which nothing in this class fills.
     */
    public static List getAttributeList() {
        return attributeList;
    }
    
}
