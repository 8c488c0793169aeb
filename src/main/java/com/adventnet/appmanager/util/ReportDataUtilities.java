package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportDataUtilities {

    private Map sevenHourGraph = new HashMap();
    private Map tweleveHourGraph = new HashMap();
    /**
     * A quoted, comma-separated list, so it can be placed directly inside an SQL IN clause.
     */
    private static String allResourcetypes= "'APP','DBS','SER','SYS','CAM','SCR','QA','TM','MS','URL','NWD','SAN','ERP','MOM','VIR','EMO'";
    private static Map allAnomalyDetails=new HashMap();
    private static String htmlMailTpl="";

     static{
        // The anomaly details load before the mail template, and both load once per class load, so
        // later edits to their tables are not seen until a restart.
        getAllAnomalyDetailsFromTable();
        htmlMailTpl = getHTMLMailTpl();
    }
    


    /**
     * Maps each monitor type in the group to its resource ids. Group and subgroup entries are left
     * out. If anything fails, the map built so far is returned, so the result may be partial.
     */
    public static Map getResourceTypesANDIdsAlone(String haid){
        Map toReturn= new HashMap();
        try{
            List typeIds=null;
            ArrayList haIds=new ArrayList();
            haIds.add(haid);
            Map idMap= getAllMonitorsInGroup(haIds);
            AMLog.debug("idMap=="+idMap);
            List groups=(List)idMap.get(haid);
            for(int x=0;x<groups.size();x++){
                List monitors=(List)groups.get(x);
                for(int y=0;y<monitors.size();y++){
                    List monitor=(List)monitors.get(y);
                    // Each monitor entry holds its id at index 0 and its type at index 3.
                    String id=monitor.get(0).toString();
                    String type=monitor.get(3).toString();
                    // Nested groups are skipped, so only leaf monitors are counted.
                    if("HAI".equals(type) || "SUBGROUP".equals(type)){
                        continue;
                    }
                    if(!toReturn.containsKey(type))
                    {
                        typeIds=new ArrayList();
                    }
                    else{
                        typeIds=(List)toReturn.get(type);
                    }
                    typeIds.add(id);
                    toReturn.put(type, typeIds);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * The result mixes two kinds of keys. There is one key per monitor type, plus the fixed keys
     * "windows", "alltypes" and "dropdown". Callers that walk every key see all of them.
     */
    public static Map getResourcetypeAndIds(String haid){
        Map toReturn= new HashMap();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        List allType=new ArrayList();
        List dropDownList=new ArrayList();
		PreparedStatement ps=null;
		// This normalises the id, so "007" becomes "7". A non-numeric id throws here, before the
		// try block, and the exception reaches the caller.
		haid = String.valueOf(Long.parseLong(haid));

        try{
            List typeIds=null;
            List windowsIds=new ArrayList();
            
 // A group expands into all of its member monitors. Any other id is looked up as a single
 // resource.
 if(isHAI(haid)) {
            ArrayList haIds=new ArrayList();
            haIds.add(haid);
            dropDownList=getChildIds(haid);
            
            Map idMap= getAllMonitorsInGroup(haIds);
            List groups=(List)idMap.get(haid);
            for(int x=0;x<groups.size();x++){
                List monitors=(List)groups.get(x);
                for(int y=0;y<monitors.size();y++){
                    List monitor=(List)monitors.get(y);
                    String id=monitor.get(0).toString();
                    String type=monitor.get(3).toString();
                    if("HAI".equals(type) || "SUBGROUP".equals(type)){
                        continue;
                    }

          			// Every type whose name contains "Windows" is collected under the single key
          			// "windows" instead of under its own type.
          			if(type.indexOf("Windows")==-1){
                        if(!toReturn.containsKey(type))
                        {
                            typeIds=new ArrayList();
                        }
                        else{
                          typeIds=(List)toReturn.get(type);
                        }
                        typeIds.add(id);
                        if(!allType.contains(type)){
                        allType.add(type);
                        }
                        toReturn.put(type, typeIds);
                    }
                    else{
                        if(!allType.contains("windows"))
                        {
                         allType.add("windows");
                        }
                        windowsIds.add(id);
                    }
                }
            }
        }else{
  
        	// At most one row can match, because RESOURCEID is fixed. The dropdown then holds only
        	// this resource, as an "id@type" value with its decoded display name.
        	ps=AMConnectionPool.getPreparedStatement("select RESOURCEID ,TYPE,Displayname from AM_ManagedObject where TYPE not like 'OpManager%' and TYPE not in ('Node','file')  and RESOURCEID=?");
        	ps.setLong(1,Long.parseLong(haid));
        	rs=AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                    String resid=rs.getString("resourceid");
                    String restype=rs.getString("type");
                    String dname=rs.getString("Displayname");
                    dname=EnterpriseUtil.decodeString(dname);
                    Properties p1=new Properties();
                    p1.setProperty("value",resid+"@"+restype);
                    p1.setProperty("label",dname);
                    dropDownList.add(p1);
                    // Unlike the group branch, this adds the real Windows type name to "alltypes",
                    // not "windows".
                    if(!allType.contains(restype))
                    {
                     allType.add(restype);
                    }
                    if(restype.indexOf("Windows")==-1){
                     if(!toReturn.containsKey(restype))
                        {
                            typeIds=new ArrayList();
                        }
                        else{
                          typeIds=(List)toReturn.get(restype);
                        }
                        typeIds.add(resid);
                        toReturn.put(restype, typeIds);
                    }
                    else{
                        windowsIds.add(resid);
                    }
                    }
            }
            // "windows" is added only when at least one Windows monitor was found, so callers must
            // allow for the key being absent.
            if(windowsIds.size()>0){
                toReturn.put("windows", windowsIds);
            }
                toReturn.put("alltypes", allType);

                toReturn.put("dropdown", dropDownList);
            }
        catch(Exception ex){
                ex.printStackTrace();
        	}finally
    		{
    			AMConnectionPool.closeResultSet(rs);
    			AMConnectionPool.closePreparedStatement(ps);
    		}
        return toReturn;
    }
    
    /**
     * Falls back to the type string itself when it is null, has no row in the table, or the lookup
     * fails.
     */
    public static String getResTypeDisplayName(String resType)
    {
   	 String displayName=resType;
   	 if(resType!=null)
   	 {
   	 final String query = new StringBuilder("select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?").toString();
   	 ResultSet rs = null;
     PreparedStatement ps = null;
   	 try
   	 {
   		 ps=AMConnectionPool.getPreparedStatement(query);
   		 ps.setString(1, resType);
         rs=AMConnectionPool.executeQuery(ps);
         if(rs.next())
         {
        	 displayName = rs.getString("DISPLAYNAME");
        	 displayName=EnterpriseUtil.decodeString(displayName);
         }
   	 }
   	 catch(Exception e)
   	 {
   		 e.printStackTrace();
   	 }
     finally
     {
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closePreparedStatement(ps);
     }
   	 }
   	 return displayName;
    }


    
    /**
     * Maps each subgroup to its display name. A null list returns an empty map. Note that an empty
     * list still builds an IN clause with no placeholders.
     */
    public static Map getDisplayNameForType(List subgroups)
    {
     Map displayNames= new HashMap();
	 if(subgroups==null)
     {
    	 AMLog.debug("Anamoly Dashboard : Empty list for Displayname");
    	 return displayNames;
     }
     ResultSet rs = null;
     PreparedStatement ps = null;
     try
     {
    	 final String query = new StringBuilder("select DISPLAYNAME,SUBGROUP from AM_ManagedResourceType where SUBGROUP ").append(DBQueryUtil.getInPreparedStmt(subgroups.size())).append(" and DISPLAYNAME not in ('Tru64 UNIX')").toString();
         ps=AMConnectionPool.getPreparedStatement(query);
     	 for(int i=0;i<subgroups.size();i++)
    		 ps.setString(i + 1, subgroups.get(i).toString());
     	 AMLog.debug("Reports : DisplayName Query : "+query);
    	 rs=AMConnectionPool.executeQuery(ps);
    	 boolean iswindows=false;
    	 // The "Windows Vista" subgroup counts as Windows, even if the query returns no row whose
    	 // subgroup is "Windows".
    	 if(subgroups.contains("Windows Vista"))  //the Windows Vista subgroup is shown as windows
    	 {
    		iswindows=true;
    	 }
  
        while(rs.next())
    	{
     	 String type=rs.getString("subgroup");
     	 String name=rs.getString("displayname");
     	 
     	 if("Windows".equalsIgnoreCase(type)){
     		 iswindows=true;
     	 }else
     	 {
     		// Only the first display name returned for a subgroup is kept; later rows for the same
     		// subgroup are ignored.
     		if(!displayNames.containsKey(type) && !"Windows".equalsIgnoreCase(type)){
     			// The combined subgroup is stored under the key "HP-UX", so callers must look it
     			// up under that name.
     			if("HP-UX / Tru64".equals(type)){
     				type="HP-UX";
     			}
             	 displayNames.put(type, name);
    		}
     	 }
				
    	 
    	}
	     // All Windows subgroups collapse into the one entry "windows" -> "Windows".
	     if(iswindows){
	    		 displayNames.put("windows", "Windows"); 
	    	 }
				
     }
     catch(Exception ex)
     {
         ex.printStackTrace();
     }
     finally
     {
         AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
     }
     
     return displayNames;
    }

    /**
     * Builds dropdown entries for the direct children of a group, leaving out nested groups. Each
     * value has the form "childid@type". The id passes through AMSecurityUtil.parseLong before it
     * is joined into the SQL text.
     */
    public static List getChildIds(String haid){
        List data = new ArrayList();
        AMConnectionPool.getInstance();
        String query = "select childid,type,displayname from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.CHILDID and PARENTID="+AMSecurityUtil.parseLong(haid)+" and type not in ('HAI') ";
        ResultSet rs = null;

        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){

                String label = rs.getString("displayname");
                label = EnterpriseUtil.decodeString(label);
                String value = rs.getString("childid")+"@"+rs.getString("type");
                
                    Properties p1 = new Properties();
                    p1.setProperty("value",value);
                    p1.setProperty("label",label);
                    data.add(p1);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception ignorae) {}
            }
        }
        return data;
    }

    /**
     * Returns the ids of the direct children of a parent that have exactly the given type. A
     * non-numeric parent id is caught here and gives an empty list.
     */
    public static List getChildIDs(String haid,String childResourceType){
        ResultSet set=null;
        PreparedStatement ps=null;
        List display=new ArrayList();
        try{
           final String query="SELECT AM_ManagedObject.RESOURCEID as RESID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where   AM_PARENTCHILDMAPPER.PARENTID =? and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=?";
           ps=AMConnectionPool.getPreparedStatement(query);
           ps.setLong(1,Long.parseLong(haid));
            ps.setString(2,childResourceType);
           set =AMConnectionPool.executeQuery(ps);
            while(set.next()){
               display.add(set.getString("RESID"));
             }
           set.close();
        }catch(Exception e){
            e.printStackTrace();

        }finally{
           AMConnectionPool.closeResultSet(set);
           AMConnectionPool.closePreparedStatement(ps);
        }
        return display;

    }

    /**
     * Collects the ids of monitors of the given type across all of the listed groups. The contains
     * checks remove duplicates, so a monitor in several groups appears only once, and the
     * first-seen order is kept.
     */
    public static ArrayList getRelatedMonitors(ArrayList mgList,String resource){
        ArrayList resIDs=new ArrayList();
        for(int i=0;i<mgList.size();i++){
            String haid=(String)mgList.get(i);
            Map residsInMG=getResourceTypesANDIdsAlone(haid);
			// Virtual machines are not direct group members. They are reached through their host
			// monitors in the group; for example, the Hyper-V hosts give their
			// HyperVVirtualMachine children.
			if(resource.equalsIgnoreCase("HyperVVirtualMachine") && residsInMG.containsKey("Hyper-V-Server")){
              ArrayList ids=(ArrayList)residsInMG.get("Hyper-V-Server");
               for(int j=0;j<ids.size();j++){
            	   String parentid=(String)ids.get(j);
                   ArrayList childIDs=(ArrayList)getChildIDs(parentid,resource);
                   for(int k=0;k<childIDs.size();k++){
                       if(!resIDs.contains(childIDs.get(k)))
                           resIDs.add(childIDs.get(k));
                   }

               }
           }
            if(resource.equalsIgnoreCase("VirtualMachine") && residsInMG.containsKey("VMWare ESX/ESXi")){
            	  ArrayList ids=(ArrayList)residsInMG.get("VMWare ESX/ESXi");
                  for(int k=0;k<ids.size();k++){
                	   String parentid=(String)ids.get(k);
	                   ArrayList childIDs=(ArrayList)getChildIDs(parentid,resource);
	                   for(int n=0;n<childIDs.size();n++){
	                       if(!resIDs.contains(childIDs.get(n)))
	                           resIDs.add(childIDs.get(n));
	                   }
	
                  }
            }
            if(resource.equalsIgnoreCase("KVMVirtualMachine") && residsInMG.containsKey("KVM")){
            	  ArrayList ids=(ArrayList)residsInMG.get("KVM");
                  for(int j=0;j<ids.size();j++){
                	   String parentid=(String)ids.get(j);
	                   ArrayList childIDs=(ArrayList)getChildIDs(parentid,resource);
	                   for(int k=0;k<childIDs.size();k++){
	                       if(!resIDs.contains(childIDs.get(k)))
	                           resIDs.add(childIDs.get(k));
	                   }
	
                  }
            }
            
            if(resource.equalsIgnoreCase("OVMVirtualMachine") && residsInMG.containsKey("OracleVM Server")){
          	  ArrayList ids=(ArrayList)residsInMG.get("OracleVM Server");
                for(int j=0;j<ids.size();j++){
              	   String parentid=(String)ids.get(j);
	                   ArrayList childIDs=(ArrayList)getChildIDs(parentid,resource);
	                   for(int k=0;k<childIDs.size();k++){
	                       if(!resIDs.contains(childIDs.get(k)))
	                           resIDs.add(childIDs.get(k));
	                   }
	
                }
          }
            
            if(resource.equalsIgnoreCase("RHEVVirtualMachine") && residsInMG.containsKey("RHEV Host")){
           	  ArrayList ids=(ArrayList)residsInMG.get("RHEV Host");
                 for(int j=0;j<ids.size();j++){
               	   String parentid=(String)ids.get(j);
 	                   ArrayList childIDs=(ArrayList)getChildIDs(parentid,resource);
 	                   for(int k=0;k<childIDs.size();k++){
 	                       if(!resIDs.contains(childIDs.get(k)))
 	                           resIDs.add(childIDs.get(k));
 	                   }
 	
                 }
           }
            
                // This lookup runs again for every group in the list.
                List servertype=getResourcetypeForResourceGroup("SYS");
                // Asking for "servers", or for any single SYS type, returns the ids of every
                // server type in the group, not only the requested one.
                if(resource.equalsIgnoreCase("servers") || servertype.contains(resource)) {   //For Server Type, get all server ids and pass it on
                    Iterator it=residsInMG.keySet().iterator();
                    int k=0;
                    while(it.hasNext()){
                        String resType=(String)it.next();
                        if(servertype.contains(resType)) {
                            ArrayList ids=(ArrayList)residsInMG.get(resType);
                            for(int m=0;m<ids.size();m++){
                                if(!resIDs.contains(ids.get(m)))
                                 resIDs.add(ids.get(m));
                            }
                        }
                 k++;
                    }
               }

            // This direct match also runs for the types handled above; duplicates are prevented by
            // the contains check.
            if(residsInMG.containsKey(resource)){
                ArrayList ids=(ArrayList)residsInMG.get(resource);
                for(int m=0;m<ids.size();m++){
                    if(!resIDs.contains(ids.get(m)))
                     resIDs.add(ids.get(m));
                }
            }
        }
        AMLog.debug("returned resourceids"+resIDs);
        return resIDs;
    }

    
   

    
    /**
     * Maps each resource group to the monitor types found under the given parent. Nodes and the
     * CAM group are excluded. Because of the GROUP BY, each type appears only once within its
     * group.
     */
    public static Map getAllCategoryInGroup(String haid)
    {
        Map categoryMap= new HashMap();
        AMConnectionPool.getInstance();
          ResultSet rs = null;
          PreparedStatement ps = null;
        try
        {
           String query = "select type,resourcegroup from AM_ManagedObject, AM_PARENTCHILDMAPPER, AM_ManagedResourceType  where AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_ManagedResourceType.resourcetype=AM_ManagedObject.type and AM_PARENTCHILDMAPPER.parentid=? and type not in ('Node') and resourcegroup not in ('CAM') group by type,resourcegroup order by resourcegroup";
           ps = AMConnectionPool.getPreparedStatement(query);
           ps.setLong(1, Long.parseLong(haid));
           rs = AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                String type=rs.getString("type");
                String rgroup=rs.getString("resourcegroup");

                List types=null;
                if(!categoryMap.containsKey(rgroup))
                {
                  types=new ArrayList();
                  types.add(type);
                  categoryMap.put(rgroup,types);
                }
                else{
                   types=(ArrayList)categoryMap.get(rgroup);
                   types.add(type);
                   categoryMap.put(rgroup,types);
                }

            }
            // all Windows server types are grouped under a single "windows" entry
            List sysTypes=(ArrayList)categoryMap.get("SYS");
            List winTypes=new ArrayList();
            for(int i=0;i<sysTypes.size();i++){
            String sysType=sysTypes.get(i).toString();
            if(sysType.indexOf("Win")!=-1){
                winTypes.add(sysType);
            }

            }
            // "windows" is appended once, no matter how many Windows types were removed. It goes
            // at the end of the list, after the remaining types.
            boolean toRemove=false;
            for(int j=0;j<winTypes.size();j++)
            {
            String winType= winTypes.get(j).toString();
            sysTypes.remove(winType);
            toRemove=true;
            }
            if(toRemove){
                sysTypes.add("windows");
            }
             categoryMap.put("SYS", sysTypes);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return categoryMap;
    }


    /**
     * Accepts one id or a list such as "(1,2,3)". Returns true if any of the ids is a group. A
     * null id makes the split throw, which is caught, so the result is false.
     */
    public static boolean isHAI(String id)
    {
        boolean reply =false;
         ResultSet rs=null;
        PreparedStatement ps=null;
         try
         {
        	 if(id!=null){
        		 id = id.replace("(", "" );
        		 id = id.replace(")", "" );
        	 }
        	 String [] ids = id.split(",");
        	 ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE ='HAI' and Resourceid "+DBQueryUtil.getInPreparedStmt(ids.length));
        	 for(int i =0;i<ids.length;i++)
        	 {
        		 try{
        		 // An id that does not parse leaves its placeholder unbound, so executing the
        		 // query then fails and the result is false.
        		 ps.setLong(i+1,Long.parseLong(ids[i]));
        		 }catch(Exception e)
        		 {
        			 AMLog.debug("isHAI : invalid haid : "+ids[i]);
        			 e.printStackTrace();
        		 }
        	}
        	rs = AMConnectionPool.executeQuery(ps);

            if(rs.next())
            {
              reply=true;
            } 
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
   		{
   			AMConnectionPool.closeResultSet(rs);
   			AMConnectionPool.closePreparedStatement(ps);
   		}
        return reply;
    }
    
   

    /**
     * Returns the first parent found. If the id has no parent, it returns the id itself as a
     * number string, so the caller cannot tell the two cases apart by the result alone.
     */
    public static String getHaid(String resid){
    	String toReturn=AMSecurityUtil.parseLongtoStr(resid);
        ResultSet rs=null;
    	PreparedStatement ps=null;
        try{
            ps=AMConnectionPool.getPreparedStatement( "Select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?");
            ps.setLong(1,Long.parseLong(resid));
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                toReturn= String.valueOf(rs.getLong("parentid"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
   		{
   			AMConnectionPool.closeResultSet(rs);
   			AMConnectionPool.closePreparedStatement(ps);
   		}
        return toReturn;
    }


    /**
     * Accepts either a group id or a monitor id. A monitor id is resolved to its first parent, and
     * the attributes are then built for the types in that group.
     */
    public static Map getResourceMapping(String haid){

            Map resourceMap= new HashMap();
            // Insertion order matters here. "UrlMonitor" and "UrlSeq" are put first so they lead
            // the result. Putting them again in the loop below keeps their position and only
            // replaces the value.
            Map returnMap = new LinkedHashMap();
            haid = AMSecurityUtil.parseLongtoStr(haid);
            try{
                Map resourcemap=null;
                if(isHAI(haid))         //incase if the given resourceid is a haid
                {
                   resourcemap=getResourcetypeAndIds(haid);
                }
                else{
                   resourcemap=getResourcetypeAndIds(getHaid(haid));//incase if the given resourceid is a childid
                }

                Collection keysets=resourcemap.keySet();
                Iterator itr=keysets.iterator();
                while(itr.hasNext())
                {
                   String key=itr.next().toString();
                   List monitorIds=(List)resourcemap.get(key);
                   Map attributemap=null;

                   // Windows types use their own attribute lookup, because the ids from every
                   // Windows type are pooled under one key.
                   if(("windows".equals(key)) || ("Windows Vista".equals(key))){ //the "Windows Vista" subgroup is handled like windows
                      attributemap=getAttributesForWindows(key,monitorIds);
                    }
                   else{
                       attributemap=getAttributesForResourcetype(key,monitorIds);
                   }
                   resourceMap.put(key,attributemap);
                }

                if(resourceMap.get("UrlMonitor")!= null){
                    Map monitorMap = (Map)resourceMap.get("UrlMonitor");
                    returnMap.put("UrlMonitor", monitorMap);
                }

                if(resourceMap.get("UrlSeq")!= null){
                    Map seqMap = (Map)resourceMap.get("UrlSeq");
                    returnMap.put("UrlSeq", seqMap);
                }
               Collection allKeys = resourceMap.keySet();
                Iterator keyIter = allKeys.iterator();

                while(keyIter.hasNext()){
                    String keyName = keyIter.next().toString();
                    Map attrs = (Map)resourceMap.get(keyName);
                    returnMap.put(keyName, attrs);
                }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            return returnMap;

    }
}
