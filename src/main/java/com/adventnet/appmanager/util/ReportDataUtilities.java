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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Hashtable;
import java.util.Vector;
import java.util.Collections;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;
import org.htmlparser.util.Translate;
import java.io.IOException;
import java.util.StringTokenizer;

public class ReportDataUtilities {

    /**
     * Instance fields reached only through the getters and setters at the end of the class; none
     * of the static methods read or write them.
     */
    private Map sevenHourGraph = new HashMap();
    private Map tweleveHourGraph = new HashMap();
    /**
     * SQL IN list of resource-group codes that getAllMonitorsPresentInGroup pastes verbatim into
     * its query; only monitors whose type belongs to one of these groups are listed as group
     * members, so a type in any other group never appears in the group maps built below.
     */
    private static String allResourcetypes= "'APP','DBS','SER','SYS','CAM','SCR','QA','TM','MS','URL','NWD','SAN','ERP','MOM','VIR','EMO'";

    /**
     * Cache of anomaly profiles keyed by the ID string, each value the 16-element list built in
     * getAllAnomalyDetailsFromTable; read through getAnomalyDataDetailsFromMap and refilled after
     * profiles are created or deleted.
     */
    private static Map allAnomalyDetails=new HashMap();
    /**
     * HTML mail template read once during class initialisation; getHTMLMailTemplate hands out this
     * cached text without reading the file again.
     */
    private static String htmlMailTpl="";

     static{
        // Static initialisers run in textual order, so allAnomalyDetails, declared above, already
        // holds its empty map when this call fills it; merely loading the class therefore queries
        // AM_ANOMALYDETECTIONDETAILS.
        getAllAnomalyDetailsFromTable();
        // Reads the template file once; if reading fails the template becomes the literal text
        // "error in sending mail".
        htmlMailTpl = getHTMLMailTpl();
    }
    


    /**
     * Flattens the membership lists from getAllMonitorsInGroup into resource type → list of
     * resource ids, covering the group and every nested subgroup. Each inner list starts with a
     * header row typed "HAI" or "SUBGROUP", which the type check skips. A monitor that appears
     * both in the group and in a subgroup is added once per occurrence, so ids can repeat within a
     * type. Any failure returns whatever was collected so far.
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
            // Each element of groups is one member list (the group first, then one per subgroup);
            // each member row holds the resource id at index 0 and the type at index 3.
            for(int x=0;x<groups.size();x++){
                List monitors=(List)groups.get(x);
                for(int y=0;y<monitors.size();y++){
                    List monitor=(List)monitors.get(y);
                    String id=monitor.get(0).toString();
                    String type=monitor.get(3).toString();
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
     * Builds the type → ids map that getResourceMapping turns into attribute metadata, plus two
     * extra keys: "alltypes" (types seen, in first-seen order) and "dropdown" (Properties with
     * value "id@type" and a decoded label). Every type whose name contains "Windows" is pooled
     * under the single key "windows". For a group id the members come from getAllMonitorsInGroup
     * and the dropdown lists its direct children; for any other id the single monitor row is used.
     */
    public static Map getResourcetypeAndIds(String haid){
        Map toReturn= new HashMap();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        List allType=new ArrayList();
        List dropDownList=new ArrayList();
		PreparedStatement ps=null;
		// Normalises the id to its plain numeric form; this runs before the try block, so a
		// non-numeric haid throws NumberFormatException to the caller instead of returning an
		// empty map.
		haid = String.valueOf(Long.parseLong(haid));

        try{
            List typeIds=null;
            List windowsIds=new ArrayList();
            
 if(isHAI(haid)) {
            ArrayList haIds=new ArrayList();
            haIds.add(haid);
            // The dropdown lists only direct children (nested groups excluded), while the type map
            // built below also covers the monitors of every nested subgroup.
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

          			// Windows types go to windowsIds instead of their own key, and allType records
          			// the pooled name "windows" only once however many Windows types occur.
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
  
        	// Single-monitor case: the row for this id alone, filtered by the excluded type prefix
        	// and the Node and file types; a filtered monitor leaves the map with only empty
        	// "alltypes" and "dropdown" lists.
        	ps=AMConnectionPool.getPreparedStatement("select RESOURCEID ,TYPE,Displayname from AM_ManagedObject where TYPE not like 'OpManager%' and TYPE not in ('Node','file')  and RESOURCEID=?");
        	ps.setLong(1,Long.parseLong(haid));
        	rs=AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                    String resid=rs.getString("resourceid");
                    String restype=rs.getString("type");
                    String dname=rs.getString("Displayname");
                    // Display names are decoded through EnterpriseUtil.decodeString before being
                    // used as labels.
                    dname=EnterpriseUtil.decodeString(dname);
                    Properties p1=new Properties();
                    p1.setProperty("value",resid+"@"+restype);
                    p1.setProperty("label",dname);
                    dropDownList.add(p1);
                    // Unlike the group branch, allType here records the real type name even for a
                    // Windows monitor, while its id still goes under "windows".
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
            // The "windows" key is added only when at least one Windows monitor was found, so
            // callers cannot assume it exists.
            if(windowsIds.size()>0){
                toReturn.put("windows", windowsIds);
            }
                // Both extra keys are written whenever the code above completed, even when their
                // lists are empty, so anything iterating the map sees them alongside the type
                // keys.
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
     * Returns the decoded DISPLAYNAME of a resource type, falling back to the type string itself
     * when no row matches or the query fails; a null type is returned as null without touching the
     * database.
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
         // Only the first matching row is used.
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
     * Maps each requested subgroup to its display name from AM_ManagedResourceType and collapses
     * every Windows subgroup into the single entry "windows" → "Windows". The first display name
     * returned for a subgroup wins, one combined subgroup name is stored under a shorter key by
     * the rename below, and rows with the display name excluded in the query are dropped. A null
     * list gives an empty map.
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
    	 // One placeholder per subgroup; the loop below binds them in list order starting at
    	 // parameter index 1.
    	 final String query = new StringBuilder("select DISPLAYNAME,SUBGROUP from AM_ManagedResourceType where SUBGROUP ").append(DBQueryUtil.getInPreparedStmt(subgroups.size())).append(" and DISPLAYNAME not in ('Tru64 UNIX')").toString();
         ps=AMConnectionPool.getPreparedStatement(query);
     	 for(int i=0;i<subgroups.size();i++)
    		 ps.setString(i + 1, subgroups.get(i).toString());
     	 AMLog.debug("Reports : DisplayName Query : "+query);
    	 rs=AMConnectionPool.executeQuery(ps);
    	 boolean iswindows=false;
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
     		// containsKey is tested on the subgroup name as returned, before the rename below, so
     		// the renamed key is put each time such a row arrives.
     		if(!displayNames.containsKey(type) && !"Windows".equalsIgnoreCase(type)){
     			if("HP-UX / Tru64".equals(type)){
     				type="HP-UX";
     			}
             	 displayNames.put(type, name);
    		}
     	 }
				
    	 
    	}
	     // Added after the loop so the Windows entry is present whether it came from the input
	     // list or from a returned row.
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
     * Lists the direct children of a group, except nested groups of type HAI, as dropdown entries
     * whose value is "childid@type" and whose label is the decoded display name. Only one level is
     * read, so members of subgroups are not included.
     */
    public static List getChildIds(String haid){
        List data = new ArrayList();
        AMConnectionPool.getInstance();
        // The parent id is concatenated after AMSecurityUtil.parseLong rather than bound as a
        // parameter.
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
     * Returns, as strings, the ids of the direct children of haid whose type equals
     * childResourceType exactly. A non-numeric haid fails inside the try, so the caller gets an
     * empty list rather than an exception.
     */
    public static List getChildIDs(String haid,String childResourceType){
        ResultSet set=null;
        PreparedStatement ps=null;
        List display=new ArrayList();
        try{
           // Both the parent id and the child type are bound parameters.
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
     * Collects the ids, without duplicates, of monitors in the given groups that match a resource
     * type. Three routes add ids: a virtual-machine type is resolved through the children of the
     * host monitors it is paired with below; "servers" or any type of the "SYS" resource group
     * collects every id whose type belongs to that group; and a type present in the group map adds
     * its own ids directly. List order follows group order, then the order of these routes.
     */
    public static ArrayList getRelatedMonitors(ArrayList mgList,String resource){
        ArrayList resIDs=new ArrayList();
        for(int i=0;i<mgList.size();i++){
            String haid=(String)mgList.get(i);
            // Recomputed per group; each call walks the group and all of its nested subgroups.
            Map residsInMG=getResourceTypesANDIdsAlone(haid);
			// Virtual machines are not members of the group themselves: each host monitor of the
			// paired type is looked up and its direct children of the requested VM type are added.
			// The same pattern repeats in the blocks below for the other host and VM type pairs,
			// each keyed by a fixed host type string.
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
            
                // Re-queried for every group; the result holds every resource type registered in
                // the "SYS" resource group.
                List servertype=getResourcetypeForResourceGroup("SYS");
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

            // Direct match on the type name; for a server type this adds ids already collected
            // above, which the contains check skips.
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
     * Groups the distinct types of a monitor group's direct children (excluding Node and the CAM
     * resource group) by resource group, giving resource group → list of types. Server types whose
     * name contains "Win" are then replaced by a single "windows" entry at the end of the "SYS"
     * list.
     */
    public static Map getAllCategoryInGroup(String haid)
    {
        Map categoryMap= new HashMap();
        AMConnectionPool.getInstance();
          ResultSet rs = null;
          PreparedStatement ps = null;
        try
        {
           // GROUP BY makes each type appear once per resource group, and the ORDER BY sorts only
           // by group, so the order of types inside a group is not fixed by the query.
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
            // When the group has no "SYS" types, sysTypes is null and the loop below throws into
            // the catch; the map is then returned with every group already collected and no "SYS"
            // key.
            List winTypes=new ArrayList();
            for(int i=0;i<sysTypes.size();i++){
            String sysType=sysTypes.get(i).toString();
            // Substring match, so any type whose name contains "Win" is moved, for example
            // "Windows 2003".
            if(sysType.indexOf("Win")!=-1){
                winTypes.add(sysType);
            }

            }
            boolean toRemove=false;
            for(int j=0;j<winTypes.size();j++)
            {
            String winType= winTypes.get(j).toString();
            sysTypes.remove(winType);
            toRemove=true;
            }
            // Example: a SYS list [TypeA, Windows 2003, WindowsNT] ends as [TypeA, windows].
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
     * Returns true when at least one of the given ids is a monitor group (type HAI). Accepts a
     * single id, a comma list or a parenthesised list such as "(3,7)", because the parentheses are
     * stripped before splitting. A null id fails at split and returns false; an id that does not
     * parse is logged and its placeholder is left unbound.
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
        	 // One placeholder per id; for "(3,7)" two parameters are bound by the loop below.
        	 ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE ='HAI' and Resourceid "+DBQueryUtil.getInPreparedStmt(ids.length));
        	 for(int i =0;i<ids.length;i++)
        	 {
        		 try{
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
     * Returns the first parent id found for a resource, or the sanitised input itself when it has
     * no parent row or the lookup fails; getResourceMapping relies on this to resolve a child
     * monitor to its group.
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
     * Resolves the id to a group (itself if it is a group, otherwise its first parent) and turns
     * each key of getResourcetypeAndIds into attribute metadata: "windows" and "Windows Vista" go
     * through getAttributesForWindows, every other key through getAttributesForResourcetype. The
     * result lists "UrlMonitor" first and "UrlSeq" second when present, followed by the remaining
     * keys in hash order.
     */
    public static Map getResourceMapping(String haid){

            Map resourceMap= new HashMap();
            Map returnMap = new LinkedHashMap();
            haid = AMSecurityUtil.parseLongtoStr(haid);
            try{
                Map resourcemap=null;
                // A child monitor id is replaced by its first parent, and getResourcetypeAndIds
                // then treats that id as a group or as a single monitor.
                if(isHAI(haid))         //incase if the given resourceid is a haid
                {
                   resourcemap=getResourcetypeAndIds(haid);
                }
                else{
                   resourcemap=getResourcetypeAndIds(getHaid(haid));//incase if the given resourceid is a childid
                }

                // Every key of the type map, including "alltypes" and "dropdown", is passed on
                // with its list.
                Collection keysets=resourcemap.keySet();
                Iterator itr=keysets.iterator();
                while(itr.hasNext())
                {
                   String key=itr.next().toString();
                   List monitorIds=(List)resourcemap.get(key);
                   Map attributemap=null;

                   if(("windows".equals(key)) || ("Windows Vista".equals(key))){ //the "Windows Vista" subgroup is handled like windows
                      attributemap=getAttributesForWindows(key,monitorIds);
                    }
                   else{
                       attributemap=getAttributesForResourcetype(key,monitorIds);
                   }
                   resourceMap.put(key,attributemap);
                }

                // Inserting these two keys first fixes their position: a LinkedHashMap keeps the
                // original insertion order when the loop below puts the same keys again.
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

	
	/**
	 * Returns the raw data-table series of one attribute for one monitor, or for its child
	 * monitors when the attribute belongs to child resources. id has the form "resid_attid". The
	 * map holds resid → list of "collectiontime#value" strings ("-" where the value is null),
	 * "AttDname" with the attribute display name, and "alerttimes" with formatted Event times for
	 * the entity given in resids.
	 */
	public static Map getCustomGraph(String id,long starttime,long endtime,String resids) {
		Map data=new HashMap();
		String Query="";
		ResultSet rs1=null;
		ResultSet rs=null;
		ResultSet rs2=null;
		ResultSet rs3=null;
		PreparedStatement ps1=null;
		PreparedStatement ps2=null;
		PreparedStatement ps3=null;
		AMConnectionPool.getInstance();
		List resList=null;
		List a1=new ArrayList();
		try{
			SimpleDateFormat simpledateformat = new SimpleDateFormat("  MMM d, yyyy  HH:mm a",Locale.getDefault());
			String resid="";
			String attid="";
			// Without an underscore in id, resid and attid remain empty strings.
			if(id.indexOf("_")>0)
			{
				String[] temp=id.split("_");
				resid=temp[0];
				attid=temp[1];
			}
			if(resids!=null){
				// resids is bound as the Event entity string; each matching row becomes a
				// Properties with the raw time as value and the formatted time as label.
				ps3=AMConnectionPool.getPreparedStatement("select TTIME from Event where entity=? and severity=1");
				ps3.setString(1,resids);
				rs3=AMConnectionPool.executeQuery(ps3);
				while(rs3.next()){
					String key=rs3.getString("TTIME");
					String val=simpledateformat.format(new Date(Long.parseLong(key)));
					Properties p1=new Properties();
					p1.setProperty("label",val);
					p1.setProperty("value",key);
					a1.add(p1);
				}
			}
			List AllSecondLevelAttribute=ReportUtil.getAllSecondLevelAttribute();
			List residList=new ArrayList();
			//chk given attribute id is present in second-level attributeid list
			if(AllSecondLevelAttribute.contains(attid) || "711".equals(attid)){
				//if atrribute-id in secondlevel-attribute-list, then get its child resids from AM_ManagedObject table
				ps2=AMConnectionPool.getPreparedStatement("select AM_ManagedObject.resourceid as resid,AM_ManagedObject.displayname from AM_ATTRIBUTES,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.PARENTID=? and  AM_ATTRIBUTES.ATTRIBUTEID=?");
				ps2.setLong(1,Long.parseLong(resid));
				ps2.setLong(2,Long.parseLong(attid));
				rs2=AMConnectionPool.executeQuery(ps2);
				while(rs2.next()){
					residList.add(rs2.getString("resid"));
				}
			}else{
				//else use the resid taken from the given id
				residList.add(resid);
			}
			// Looks up where the attribute's raw values live: data table, resource-id column,
			// value column and collection-time column, each then checked against AMSecurityUtil
			// patterns before being pasted into the per-resource query.
			String tableQuery="select datatable,resid_col,value_col,coltime_val,displayname from AM_ATTRIBUTES_EXT" +" ,AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.attributeid="+AMSecurityUtil.parseLong(attid);
			rs=AMConnectionPool.executeQueryStmt(tableQuery);
			if(rs.next()){
				
			    String dtable = AMSecurityUtil.matchTableNamePattern(rs.getString("datatable"));
			    String rcol   = AMSecurityUtil.matchPattern(rs.getString("resid_col"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String vcol   = AMSecurityUtil.matchPattern(rs.getString("value_col"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String ccol   = AMSecurityUtil.matchPattern(rs.getString("coltime_val"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String dname  = rs.getString("displayname");
				// The value column passes through DBQueryUtil.escapeColumn with the attribute id
				// before it is used in the SELECT list.
				vcol=DBQueryUtil.escapeColumn(vcol, attid);
				for(int i=0;i<residList.size();i++){
					String r1=residList.get(i).toString();				    
					// The time bounds are concatenated as long literals and only the resource id
					// is bound; rows are ordered by the resource column only, so the order within
					// one resource is not fixed by the query.
					Query="select "+vcol+" as value ,"+rcol+" as RESID,"+ccol+" as COLLECTIONTIME  from "+dtable+" where "+rcol+"=? and "+ccol+">="+starttime+" and "+ccol+"<="+endtime+" order by "+rcol+""; 
					// Each resource is queried in its own try, so a failing resource is printed
					// and skipped while the others still fill data.
					try{						
						
						ps1=AMConnectionPool.getPreparedStatement(Query);
						ps1.setLong(1,Long.parseLong(r1));
						rs1=AMConnectionPool.executeQuery(ps1);
						while(rs1.next()){
							String resid1=rs1.getString("RESID");
							String coltime=rs1.getString("COLLECTIONTIME");
							String avgval="-";
							if(rs1.getString("value")!=null){
								avgval=rs1.getString("value");
								avgval=coltime+"#"+avgval;								
							}
							if(!data.containsKey(resid1)){
								resList=new ArrayList();
							}else{
								resList=(List)data.get(resid1);
							}
							resList.add(avgval);
							data.put(resid1,resList);
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
							AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
					}
				}
				// Added even when no resource returned rows, so callers can still label an empty
				// chart.
				data.put("AttDname",dname);
			}
			data.put("alerttimes",a1);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					AMConnectionPool.closeStatement(rs);
				}
				if(rs1!=null){
					AMConnectionPool.closeStatement(rs1);
				}
				if(rs2!=null){
					AMConnectionPool.closeStatement(rs2);
				}
				if(rs3!=null){
					AMConnectionPool.closeStatement(rs3);
				}
		    	   AMConnectionPool.closePreparedStatement(ps3);
		    	   AMConnectionPool.closePreparedStatement(ps1);
		    	   AMConnectionPool.closePreparedStatement(ps2);
			}catch(Exception e){}			
		}
		return data;		
	}
	
	
	/**
	 * Chooses one entry of a getResourceMapping result and fetches response-time series for its
	 * ResourceIds through getUrlResponseTimeValues, without alert times. The first key present in
	 * the fixed priority chain below wins, starting with "UrlMonitor"; if none is present, the
	 * last key in rm's iteration order is used.
	 */
	public static Map getUrlData(Map rm,long starttime, long endtime)
	{
		Map urlList = new HashMap();
		
		try
		{
			Map urlMaps = null;

			if(rm.containsKey("UrlMonitor")){
				urlMaps = (Map)rm.get("UrlMonitor");
			}
			else if(rm.containsKey("windows")){
				urlMaps = (Map)rm.get("windows");
			}
			else if(rm.containsKey("Linux")){
				urlMaps = (Map)rm.get("Linux");
			}
			else if(rm.containsKey("FreeBSD")){
				urlMaps = (Map)rm.get("FreeBSD");
			}
			else if(rm.containsKey("Mac OS")){
				urlMaps = (Map)rm.get("Mac OS");
			}
			else if(rm.containsKey("HP-UX")){
				urlMaps = (Map)rm.get("HP-UX");
			}
			else if(rm.containsKey("SUN")){
				urlMaps = (Map)rm.get("SUN");
			}
			else if(rm.containsKey("AIX")){
				urlMaps = (Map)rm.get("AIX");
			}else if(rm.containsKey("UrlSeq")){
				urlMaps = (Map)rm.get("UrlSeq");
			}else if(rm.containsKey("Tomcat-server")){
				urlMaps = (Map)rm.get("Tomcat-server");				
			}else if(rm.containsKey("Apache-server")){
				urlMaps = (Map)rm.get("Apache-server");
			}else{
				// Fallback: the loop leaves k1 at the last key iterated; k1 keeps "UrlMonitor"
				// only when rm is empty, in which case urlMaps is null and the exception is
				// caught.
				Collection c=rm.keySet();
				Iterator i=c.iterator();
				String k1="UrlMonitor";
				while(i.hasNext()){
					k1=i.next().toString();
				}
				urlMaps = (Map)rm.get(k1);
			}

		Map UrlFirstLevelMap = (Map)urlMaps.get("Firstlevel");
		List UrlResourceIds = (List)urlMaps.get("ResourceIds");
		// ResourceIds [5,9] becomes "(5,9)", which getUrlResponseTimeValues checks with isHAI and
		// strips of its parentheses before binding.
		String UrlResourceIdsInString = getCommaSeparatedIds(UrlResourceIds);
		Map UrlDataTableMap =  new HashMap();
		UrlDataTableMap.put("resourceids", UrlResourceIdsInString);
		// isAlert is false and the alert start is 0, so no alert times are collected.
		urlList = getUrlResponseTimeValues(UrlResourceIdsInString,starttime,endtime,false,null,0l);
		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return urlList;
	}

	
	/**
	 * Picks, from a map of resource id → rows, the rows whose first element is attribute 402 or
	 * 417 and returns them as Properties with resname taken from row index 1 and value from row
	 * index 3.
	 */
	public static ArrayList getUrlData(Map m){
		ArrayList data=new ArrayList();
		try{			
			Collection c=m.keySet();
			Iterator itr=c.iterator();			
			while(itr.hasNext()){
				String key=itr.next().toString();
				List a1=(ArrayList)m.get(key);
				for(int i=0;i<a1.size();i++){
					List l1=(ArrayList)a1.get(i);
					String attid=l1.get(0).toString();
					if("402".equals(attid) || "417".equals(attid)){
						Properties p1=new Properties();
						p1.setProperty("resname",l1.get(1).toString());
						p1.setProperty("value",l1.get(3).toString());
						data.add(p1);
					}
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}

	/** 
	* @param input '@'-separated string; the parts after the first are parsed as long values 
	* @return long values 
	* following ths order for long values 
	* [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,[6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	*/
	public  static long[] returnLongFromString(String input){
		long[] toreturn=new long[9];
		try{
			
			String[] temp=input.split("@");
			int i=0;
			// Token 0 is skipped, e.g. "q@10@20" gives [10, 20, 0, 0, 0, 0, 0, 0, 0]. A
			// non-numeric token stops parsing with earlier values kept, and more than nine tokens
			// after the first overflow into the catch, keeping the first nine.
			for(int j=1;j<temp.length;j++){
				
				toreturn[i]= Long.parseLong(temp[j]);
				i++;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return toreturn;
	}
	 
		
	/*
		 * Return long array with Start TimeStamp of over all Query, based on the current time
		 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
		 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
		 */
	public static long[] getTimeStampForQuery(){
		// Uses the current time as start and etime 0, so the rounded end time is kept.
		return getTimeStampForQuery(System.currentTimeMillis(),0l);	
	}
	
	
	/*
	 * Return long array with Start TimeStamp of over all Query, based on the given start time
	 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
	 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	 */
	public static long[] getTimeStampForQuery(long starttime){
		
		return getTimeStampForQuery(starttime,0l);
	}
	
	
	/*
	 * Return long array with Start TimeStamp of over all Query; a positive etime is used as the end time
	 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
	 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	 */
	public static long[] getTimeStampForQuery(long starttime,long etime){
		// Rounds the start down to the hour and derives the fixed windows of the layout documented
		// above from that end time; indexes [7] and [8] compare etime with starttime.
		long[] toreturn=new long[9];
		Calendar cal=new GregorianCalendar();
		new GregorianCalendar();
		try{
			Date stTime=new Date(starttime);
			cal.setTime(stTime);
			int day=cal.get(Calendar.DATE);
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			int minute=cal.get(Calendar.MINUTE); 
			int second=cal.get(Calendar.SECOND);
			int milisecond=cal.get(Calendar.MILLISECOND); 
			// Only the minute is reset; seconds are kept and milliseconds cleared below, so
			// 10:37:12.345 becomes 10:00:12.000 on the same day.
			if(minute!=0){
			 minute=0;
			}
			
			//Current startime is adjusted to minute as 00
			Date currentTimeAsDate=new Date(starttime);
		    Calendar cldr = Calendar.getInstance();
		    cldr.setTime(currentTimeAsDate); cldr.set(Calendar.HOUR_OF_DAY,hour); cldr.set(Calendar.SECOND,second); cldr.set(Calendar.MILLISECOND,0); cldr.set(Calendar.MINUTE,minute);
		    long endTime=  cldr.getTime().getTime();	 		    
		    // A positive etime replaces the rounded end time entirely.
		    if(etime>0){
		    	endTime=etime;
		    }
		    
		    // With an end of 10:00:12.000, [2] is the same time seven days earlier, [4]
		    // 22:00:12.000 the previous day, [5] 09:00:12.000 and [6] 07:00:12.000.
		    long lastsevendaysStartTime=endTime-(7*24*3600*1000l); 
		    long lastoneHourEndtime=endTime-(3600*1000);
		    long lastTweleveHourstarttime=endTime-(12*3600*1000l);
		    long lastthreehoursstartime=endTime-(3*3600*1000l);
		    
		    // The differences use etime itself rather than the rounded end: etime = starttime + 36
		    // hours gives hourdiff 36 and daydiff round(1.5) = 2, while etime 0 gives negative
		    // values.
		    double diff=(double)etime-(double)starttime;
			long daydiff=Math.round((diff/(24*60*60*1000)));
			long hourdiff=Math.round((diff/(60*60*1000)));
			
			
		    toreturn[0]=((long)hour); toreturn[1]=starttime;
		    toreturn[2]=lastsevendaysStartTime; 
		    toreturn[3]=endTime;
		    toreturn[4]=lastTweleveHourstarttime;
		    toreturn[5]=lastoneHourEndtime; 
		    toreturn[6]=lastthreehoursstartime;
		    toreturn[7]=hourdiff; 
		    toreturn[8]=daydiff;
		}catch(Exception ex){
			ex.printStackTrace();			
		}		
	
		return toreturn;
	} 
	

	/*
	 * Get the list of Attributes belong to the given resource Type 
	 * 
	 */
	public static Map getAttributesForResourcetype(String restype,List ids){
		// Result keys: "Firstlevel" maps archived-data table name → rows [attribute id, restype,
		// display name, data table, resource-id column, value column, collection-time column];
		// "secondlevel" has the same shape for child-resource attributes from
		// getSecondLevelAttribute; "ResourceIds" is ids unchanged; "parentMapping" is added by
		// getSecondLevelAttribute when it found child attributes. Only attributes in
		// getReportEnabledAttributes are kept.
		List attList =new ArrayList();
		Map ArchiveTableData = new HashMap();
		Map toReturn =  new HashMap();
		Map a1=new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = null;
		try{
			if(restype!=null){			
				// Several type spellings are normalised to one key by these checks, and that
				// normalised name, not the row's own RESOURCETYPE, is stored in each attribute row
				// below.
				if(restype.equals("HP-UX") || restype.equals("HP-TRU64") || restype.equals("HP-UX / Tru64")){
					restype="HP-UX";
				}else if(restype.equals("Sun Solaris")){
					restype="SUN";
				}
			}
			//Getting the Attributes of the given resource type
			if("windows".equalsIgnoreCase(restype) || "windows vista".equalsIgnoreCase(restype)){
			// For the Windows keys the query spans the fixed list of Windows resource types,
			// ordered by display name; other types query their single sanitised type and also drop
			// attribute 413 and rows with ISARCHIVEING -2.
			query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('Windows 2000','Windows 2003','Windows XP','WindowsNT','Windows Vista') and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') order by DISPLAYNAME ";
			}else{				
				query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('"+AMSecurityUtil.matchResourceTypeNamePattern(restype)+"') "+" and AM_ATTRIBUTES.ATTRIBUTEID not in (413) and AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2 and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			}
			
			new ArrayList<String>();
			rs = AMConnectionPool.executeQueryStmt(query);
			
			List attributeIds = null;
			List attributeIds1 = null; 
			
			String healthid = null;
			
			
			List l = getReportEnabledAttributes();
			String aid=null;
			String unit=null;
			String datatable=null;
			String rescol=null;
			String valcol=null;
			String archivedtable=null;
			String aname=null;
			String collectimeColumn=null;
			while(rs.next()){
				// The Health attribute is not listed itself; its id is remembered (the last one
				// seen wins) to look up child-resource attributes after the loop.
				if("Health".equals(rs.getString("DISPLAYNAME"))){
					healthid=rs.getString("ATTRIBUTEID");				
					continue;					
				}
				else
				{
					aid=rs.getString("ATTRIBUTEID");
					if(!l.contains(aid))
					{
						continue;
					}
				}
				// Names go through FormatUtil.getString, so rows carry the localised display name.
				aname=FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit=FormatUtil.getString(rs.getString("UNITS"));
				datatable=rs.getString("datatable");
				rescol=rs.getString("resid_col");
				valcol=rs.getString("value_col");
				archivedtable=rs.getString("archiveddata_tablename");
				collectimeColumn=rs.getString("COLTIME_VAL");
				
				// also we need to send resid_col and value_col for generating graph for particular attribute Id				
			    if(unit!=null && !("-".equalsIgnoreCase(unit)) && !("".equalsIgnoreCase(unit))){ 
				 attList.add(aid+"#"+aname+" in "+unit);
				}else{
				 attList.add(aid+"#"+aname);
				}
			   	 attributeIds1= new ArrayList();
				
				// Rows are grouped by archived table so that later queries can read each archived
				// table once for all of its attributes.
				if(!(ArchiveTableData.containsKey(archivedtable))){
					attributeIds=new ArrayList();
					ArchiveTableData.put(archivedtable, attributeIds);
				}else{
					attributeIds = (ArrayList)ArchiveTableData.get(archivedtable);
				}
			   	attributeIds1.add(aid);
			   	attributeIds1.add(restype);
			   	attributeIds1.add(aname);
			   	attributeIds1.add(datatable);
			   	attributeIds1.add(rescol);
			   	attributeIds1.add(valcol);
			   	attributeIds1.add(collectimeColumn);	
			   	
				attributeIds.add(attributeIds1);
				
			}
					
			if(healthid!=null){
				// Only the exact key "windows" (any case) passes the quoted list of Windows types;
				// "windows vista" passes its own name as rType.
				if("windows".equalsIgnoreCase(restype)){
					a1=getSecondLevelAttribute(healthid,"'Windows 2000','Windows 2003','Windows Vista','Windows XP','WindowsNT'",toReturn);				
				}else{
					a1=getSecondLevelAttribute(healthid,restype,toReturn);				
				}				
			}
			
			toReturn.put("Firstlevel",ArchiveTableData);
			toReturn.put("secondlevel",a1);
			toReturn.put("ResourceIds",ids);
	
		}catch(Exception ex){
			ex.printStackTrace();			
		}finally{
			try{
				if(rs !=null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){}
		}
		return toReturn;
		}
		
	
	/**
	 * Merges consecutive rows that share a value column (index 5) into one row whose first element
	 * joins their attribute ids with "@", keeping the other six fields from the last row of the
	 * run. Runs are found by comparing neighbours only, so equal value columns separated by
	 * another value become separate groups. Example: rows 11/X, 12/X, 13/Y give "11@12" and "13".
	 */
	public static Map groupResourceidForWindows(Map m){
		Map toReturn=new HashMap();
 		try{
 			Collection c=m.keySet();
			Iterator itr=c.iterator();
			while(itr.hasNext()){
				String key=itr.next().toString();
				List l1=(List)m.get(key);
				List l5=new ArrayList();
				List l6=null;
				String f6_new=null;
				for(int i=0;i<l1.size();i++){
					List l2=(List)l1.get(i);
					List l8=null;
					// l8 is the next row, or the current row at the end of the list, so the last
					// row always closes its run.
					if((i+1)==l1.size()){
						l8=(List)l1.get(i);					
					}else{
						l8=(List)l1.get(i+1);
					}
					String attid=l2.get(0).toString();
					String valcol=l2.get(5).toString();
					// start a new group whenever the value column changes
					if(f6_new==null || !f6_new.equals(valcol)){
						f6_new=valcol;
						l6=new ArrayList();
					}
					
					l6.add(attid);
					String f1=l2.get(1).toString();
					String f2=l2.get(2).toString();
					String f3=l2.get(3).toString();
					String f4=l2.get(4).toString();
					String f5=l2.get(5).toString();
					String f6=l2.get(6).toString();
					
					String f7=l8.get(5).toString();
					
					// Empty branch: the run continues into the next row, so nothing is emitted
					// yet.
					if(valcol.equals(f7) && !((i+1)==l1.size())){
						
					}else{
						List l4=new ArrayList();
						String attributeids=getHashSeparatedIds(l6);
						l4.add(attributeids);
						l4.add(f1);l4.add(f2);l4.add(f3);l4.add(f4);l4.add(f5);l4.add(f6);
						l5.add(l4);
					}
				}
				toReturn.put(key,l5);
			}									
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}

   
   // to return attributes for windows  
   public static Map getAttributesForWindows(String restype, List ids){
	  
       // Runs getAttributesForResourcetype, then merges Windows attributes that share a value
       // column through groupResourceidForWindows on both levels. parentMapping is rebuilt from
       // the grouped second level as resource type → list of individual attribute ids, because
       // grouped ids are joined with "@" and then split on "@" again. parentMapping exists only
       // when getSecondLevelAttribute found child attributes; without it the key loop below throws
       // into the catch and Data keeps only its first three entries.
       Map Data = new HashMap();
       try{
         Map windowsData = getAttributesForResourcetype(restype,ids);
         Map firstlevelmap = (Map)windowsData.get("Firstlevel");
         Map SecondLevelMap = (Map) windowsData.get("secondlevel");
         List Resourceids = (List) windowsData.get("ResourceIds");
         Data.put("Firstlevel",groupResourceidForWindows(firstlevelmap));
         Data.put("secondlevel",groupResourceidForWindows(SecondLevelMap));
         Data.put("ResourceIds",Resourceids);
         // Grouped a second time for the parentMapping lookup; the input is the same map, so the
         // result matches what is stored under "secondlevel".
         Map groupedSecondLevel = groupResourceidForWindows(SecondLevelMap);
         Map parentMapping = (Map) windowsData.get("parentMapping");
		 Map resourceTypeToIds =new HashMap();
		 Map parentIdLists = new HashMap();
         Collection groupKeys = groupedSecondLevel.keySet();
         Iterator groupKeyIterator = groupKeys.iterator();
         for(;groupKeyIterator.hasNext();){
           String key = groupKeyIterator.next().toString();
           List entries = (List) groupedSecondLevel.get(key);
           List entry = null;
           for(int i=0; i< entries.size(); i++){
             entry = (List)entries.get(i);
             String resourcetype = entry.get(1).toString(); 
             String Aid = entry.get(0).toString(); 
             if(!resourceTypeToIds.containsKey(resourcetype)){
               resourceTypeToIds.put(resourcetype,Aid);
             }else{
               String combined = resourceTypeToIds.get(resourcetype).toString();
                   combined = combined+"@"+Aid;
                 resourceTypeToIds.put(resourcetype,combined);
             }
           }
         }
         Collection parentKeys =  parentMapping.keySet();
         Iterator parentKeyIterator = parentKeys.iterator();
         for(;parentKeyIterator.hasNext();){
           List idsForParent = new ArrayList();
           String parentKey = parentKeyIterator.next().toString();
           String mappedIds = resourceTypeToIds.get(parentKey).toString();
           if(!parentIdLists.containsKey(parentKey)){
             if(mappedIds.indexOf("@")>0){
               String[] parts = mappedIds.split("@");
               for(int j=0; j<parts.length; j++){
                 idsForParent.add(parts[j]);
               }
             }
             else
                 idsForParent.add(mappedIds);
              parentIdLists.put(parentKey,idsForParent);
           }
         }
         Data.put("parentMapping",parentIdLists);
       }catch(Exception ex){
         ex.printStackTrace();
       }
       return Data;
    }
   

   /**
    * Builds an SQL condition on arch1.ARCHIVEDTIME from the business-hour ranges SegmentReportUtil
    * returns for the period [0] to [1]: each range becomes "(ARCHIVEDTIME > start and <= end)",
    * ranges are joined with "or", wrapped in parentheses and followed by "and arch1.DURATION=1".
    * Two ranges give "((a) or (b)) and arch1.DURATION=1"; no ranges give an empty string. The
    * array needs at least three elements because [2] is read.
    */
   public static String returnDailyCondtionForBHours(long[]dailyRptTimestamp, Hashtable bHourDetail ){
   		String durationValue="1";
		String dailyRptCondition="";
		ArrayList blist= new ArrayList();
		Hashtable time_stamps = null;
		String whereOrCondition="or";
		String bhr_condition="";
		
		if(dailyRptTimestamp[2]>0)
			durationValue= "2";
		
		
		blist = SegmentReportUtil.getBizHourTimeStamps(dailyRptTimestamp[0], dailyRptTimestamp[1], bHourDetail);
		AMLog.debug(" blist report for"+blist+"=="+"Duration"+ durationValue);
		if((blist!=null) && (blist.size()>0)){
			for(int i=0; i<blist.size(); i++){
				time_stamps=(Hashtable)blist.get(i);
				if((bhr_condition!=null) && (bhr_condition.length()>1)){
					bhr_condition=bhr_condition+ " "+whereOrCondition+" (arch1.ARCHIVEDTIME > "+(Long)time_stamps.get("start")+" and arch1.ARCHIVEDTIME <= "+(Long)time_stamps.get("end")+")";
				}else{
					bhr_condition="(arch1.ARCHIVEDTIME > "+(Long)time_stamps.get("start")+" and arch1.ARCHIVEDTIME <= "+(Long)time_stamps.get("end")+")";
				}
			}
			if((bhr_condition!=null) && (bhr_condition.length()>1)){
				dailyRptCondition="("+bhr_condition+")"+" and arch1.DURATION="+1;
			}
		}
		return dailyRptCondition;
   }

     /**
      * Maps each attribute id in the comma list to its archived-data table name; ids whose table
      * name fails the AMSecurityUtil pattern check are logged and left out of the result.
      */
     public static Properties returnAttributeProps(String attributeIDS){
        AMConnectionPool.getInstance();
        Properties attributeProps = new Properties();
        ResultSet set1 = null;
        try{
            
            String query = "Select  ATTRIBUTEID ,ARCHIVEDDATA_TABLENAME  from  AM_ATTRIBUTES_EXT WHERE "+
            "ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attributeIDS)+")";

            set1 =  AMConnectionPool.executeQueryStmt(query);
                  
           while(set1.next()){
               String attId =  String.valueOf(set1.getLong(1));
               String datatable = set1.getString(2);                   
               datatable=AMSecurityUtil.matchTableNamePattern(datatable);
               if(datatable==null)
               {
                    AMLog.debug("Capacity Planning Report : Improper tablename : "+datatable);
                    continue;
               }
               attributeProps.setProperty(attId,datatable);
            }
        }
        catch(Exception e){
           e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(set1);
        }
 return attributeProps;
 }    

    /**
     * Finds attributes of child resources under a Health attribute in two steps: first the
     * Health-type attributes that depend on healthid, then the non-Health, non-Availability
     * attributes that depend on those. Returns archived table name → rows in the same seven-field
     * layout as the first level, and puts resource type → attribute ids into m1 under
     * "parentMapping" when any were found. Only report-enabled attributes are kept.
     */
    public static Map getSecondLevelAttribute(String healthid, String rType, Map m1){
        ArrayList toreturn = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Map ArchiveTableData = new HashMap();
        List attributeIds = null;
        String query = null;
        Map parentidmap =new HashMap();
        try
        {
            
            String healthids = AMSecurityUtil.getLongArrayasString(healthid);
            List servertype = getResourcetypeForResourceGroup("SYS");
            // Server types, and the quoted Windows list passed by getAttributesForResourcetype,
            // additionally exclude attributes 401 and 405 in the first step.
            if(servertype.contains(rType) ||"'Windows 2000','Windows 2003','Windows Vista','Windows XP','WindowsNT'".equals(rType)){
                query =  "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "+
                "and AM_ATTRIBUTESDEPENDENCY.parentid in ("+ healthids + ") and ATTRIBUTEID not in (401,405,2201) and ATTRIBUTE  in ('Health')" ;

			}else{
				query =  "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "+
                "and AM_ATTRIBUTESDEPENDENCY.parentid in ("+ healthids + ")  and ATTRIBUTEID not in (2201)  and ATTRIBUTE  in ('Health')" ; 

			}
            
			rs = AMConnectionPool.executeQueryStmt(query);
			
			Vector idVector = new Vector();
			// The first step only collects ids; they become the parent condition of the second
			// query through DBUtil.getCondition.
			while(rs.next()){
                String Attribtueid = String.valueOf(rs.getLong("ATTRIBUTEID"));
                idVector.add(Attribtueid);
            }
            rs.close();
             String query1  = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,"+
                    "AM_ATTRIBUTES.DISPLAYNAME,UNITS,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL,"+
					"AM_ATTRIBUTESDEPENDENCY.parentid,AM_ATTRIBUTES.resourcetype from "+
                    "AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where "+
                    "AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+
					DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", idVector)+" and "+
                    "AM_ATTRIBUTESDEPENDENCY.childid not in (214,215,415) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and "+ 
					"AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2 "+
					" and ATTRIBUTE not in ('Availability','Health')";
            rs =  AMConnectionPool.executeQueryStmt(query1);
			List reportEnabled=getReportEnabledAttributes();
            ArrayList attrRow=null;
            
            while(rs.next()){
            	attrRow=new ArrayList();
                String attid =rs.getString("ATTRIBUTEID");
				if(!reportEnabled.contains(attid)){
					continue;
				}
				
                String restype = rs.getString("RESOURCETYPE");
                String disname = rs.getString("DISPLAYNAME");
                String unit = rs.getString("UNITS");
                String datatable = rs.getString("datatable");
                String rescol = rs.getString("resid_col");
                String valcol = rs.getString("value_col");
                String archivedtable = rs.getString("archiveddata_tablename");
                archivedtable=AMSecurityUtil.matchTableNamePattern(archivedtable);
                String collectimeColumn = rs.getString("COLTIME_VAL");
		// Default label "name (type)"; replaced below by the localised with-units pattern when a
		// unit is present.
		String aname = FormatUtil.getString(disname.trim())+" ("+restype+")";
				String resourcetype = rs.getString("resourcetype");

				rs.getString("parentid");
				List parentAttrs = null;
				// parentidmap groups the kept child attribute ids by resource type;
				// getAttributesForWindows later walks its key set.
				if (!parentidmap.containsKey(resourcetype)){
					parentAttrs = new ArrayList();
				} 
				else{
					parentAttrs = (List) parentidmap.get(resourcetype);
				}
				parentAttrs.add(attid);
				parentidmap.put(resourcetype,parentAttrs);
				 
				if (unit != null && !"".equals(unit))
				{
					aname = FormatUtil.getString("am.webclient.report.attributes.withunits",new String[] {FormatUtil.getString(disname.trim()),FormatUtil.getString(unit.trim()),restype});
				}
                
                // Same archived-table grouping as the first level, so both levels can be queried
                // table by table.
                if(!ArchiveTableData.containsKey(archivedtable)){
                    attributeIds=new ArrayList();
                    ArchiveTableData.put(archivedtable,attributeIds);
                }else{
                    attributeIds =(ArrayList) ArchiveTableData.get(archivedtable);
                }
					attrRow.add(attid);
	                attrRow.add(restype);
                    attrRow.add(aname);
                    attrRow.add(datatable);
                    attrRow.add(rescol);
                    attrRow.add(valcol);                    
                    attrRow.add(collectimeColumn);
					
                    attributeIds.add(attrRow);
					toreturn.add(attid+"#"+aname);
			 
            }
            if(parentidmap.size()>0)
            m1.put("parentMapping",parentidmap);

           }catch(Exception ex){
              ex.printStackTrace();  
           }finally{
               try{ if(rs!=null) AMConnectionPool.closeStatement(rs);} catch(Exception e){}
           }
		  
          return ArchiveTableData;
     }
    
	/**
	 * Lists every resource type registered in one resource group. The group name is placed inside
	 * quotes in the SQL text, so it must be a plain group code such as "SYS".
	 */
	public static List getResourcetypeForResourceGroup(String resourcegroup){
		List restype = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		
		try{
			String query = "select resourcetype from AM_ManagedResourceType where RESOURCEGROUP in ('"+ resourcegroup + "')" ;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String resourcetype = rs.getString("resourcetype");
				restype.add(resourcetype);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{ if(rs!=null) AMConnectionPool.closeStatement(rs);} catch(Exception e){}
		}
		return restype;
	}


	/**
	 * Builds a quoted SQL IN list and renames one type (see the check) to its combined subgroup
	 * name, e.g. [A, B] gives "('A','B')". Values are not escaped, and an empty list gives "('')".
	 */
	public static String getCommaSeparatedIdsWithQuotes(List v){
		StringBuffer condition = new StringBuffer("('");
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				String vl = v.get(i).toString();
				if("HP-UX".equalsIgnoreCase(vl))
					vl = "HP-UX / Tru64";
				condition.append(vl);
			}else{
				String vl = v.get(i).toString();
				if("HP-UX".equalsIgnoreCase(vl))
					vl = "HP-UX / Tru64";
				condition.append(vl+"','");
			}

		}
		return condition.append("')").toString();
	}

	/**
	 * [4,7,9] gives "(4,7,9)". The closing parenthesis is written together with the last element,
	 * so an empty list yields only "(".
	 */
	public static String getCommaSeparatedIds(List v){
		StringBuffer condition = new StringBuffer("(");
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				condition.append(v.get(i)+")");
			}else{
				condition.append(v.get(i)+",");
			}

		}
		return condition.toString();
	}

	/**
	 * Joins with "@": [11,12,13] gives "11@12@13", and an empty list gives an empty string.
	 */
	public static String getHashSeparatedIds(List v){
		StringBuffer condition = new StringBuffer();
		for(int i=0; i<v.size(); i++){
			if((i+1)==v.size()){
				condition.append(v.get(i));
			}else{
				condition.append(v.get(i)+"@");
			}

		}
		return condition.toString();
	}


	/**
	 * For each data table in datatablemap (except am_mssqljobdetails) and each of its
	 * "attid#residcol#valcol#timecol#archived" entries, queries collection times earlier than
	 * starttime and stores them as strings under the table name. The "resourceids" key is removed
	 * from the caller's map first, so afterwards that map holds only table names. If any name
	 * fails the pattern check, the map built so far is returned at once.
	 */
	public static Map getMaxCollectionTimeMapping(Map datatablemap, long starttime){
           AMConnectionPool.getInstance();
           Map maximumCollectionTimeMap =new HashMap();
           ResultSet rs1 = null; 
           try{
              List ResourceIDsForDataTable = (List)datatablemap.get("resourceids");
              datatablemap.remove("resourceids");
              Collection dataTableCollection = datatablemap.keySet();
              for(Iterator dataTableIterator = dataTableCollection.iterator(); dataTableIterator.hasNext();){ 

                 String dataTableName = dataTableIterator.next().toString();
                 if(dataTableName.toLowerCase().equals("am_mssqljobdetails")){
                     continue;
                 }
                 List dataTableValues = (List) datatablemap.get(dataTableName);
                 for(int j=0; j<dataTableValues.size(); j++){
                   String dataTablesKeys = dataTableValues.get(j).toString();
                   // Entry fields by position: 0 attribute id, 1 resource-id column, 2 value
                   // column, 3 collection-time column.
                   String Raw[] =  dataTablesKeys.split("#");
                   String  RawAttributeid =Raw[0];             
                   String RawResourceColumn = AMSecurityUtil.matchTableNamePattern(Raw[1]);
                   String RawValueColumn = AMSecurityUtil.matchTableNamePattern(Raw[2]);
                   String RawCollectionTimeColumn = AMSecurityUtil.matchTableNamePattern(Raw[3]);
                   String tempDataTableName = AMSecurityUtil.matchTableNamePattern(dataTableName); 
                    if(RawResourceColumn==null || RawValueColumn==null || RawCollectionTimeColumn==null || tempDataTableName==null)
                    {
                           AMLog.debug("Anamoly Dashboard : Invalid Details : RawResourceColumn : "+RawResourceColumn+" RawValueColumn : "+RawValueColumn+" RawCollectionTimeColumn : "+RawCollectionTimeColumn+" Datatable name : "+dataTableName);
                           return maximumCollectionTimeMap;
                    }
                   // Grouping by both the resource column and the time column returns one row per
                   // distinct resource and time before starttime, each row's max being that time
                   // itself.
                   String getMaxTimeQuery = new StringBuilder("select max(").append(RawCollectionTimeColumn).append(") as Ctime,").append(RawResourceColumn).append(" as resid from ").append(tempDataTableName).append(" where ").append(RawCollectionTimeColumn).append(" <").append(starttime).append(" group by ").append(RawResourceColumn).append(",").append(RawCollectionTimeColumn).toString();
                   rs1 = AMConnectionPool.executeQueryStmt(getMaxTimeQuery);
                   List CtimeList = new ArrayList();
                   while(rs1.next()){
                      String Mctime =rs1.getString("Ctime");
                      rs1.getString("resid");
                      CtimeList.add(Mctime);
                    }
                    AMConnectionPool.closeResultSet(rs1);
                    // put replaces, so when a table has several entries the time list of its last
                    // entry is the one kept.
                    maximumCollectionTimeMap.put(dataTableName,CtimeList);
                 }
              }
          }
         catch(Exception ex){
            ex.printStackTrace();
         }finally{
             AMConnectionPool.closeResultSet(rs1);
         }  
         return maximumCollectionTimeMap;
    }



	/**
	 * Finds the latest polled value per resource for every attribute entry in datatablemap (as
	 * filled by getArchivedDataValues), covering the given resources and their direct children.
	 * Returns a one-element list holding attribute id → (resource id → value), where every
	 * resource gets "-" when a query returns no rows at all. Custom reports longer than three
	 * hours read hourly averages from the archived table instead of raw values. An invalid table
	 * or column name returns an empty list.
	 */
	public static List getRawDataForLastPolledValue(Map datatablemap,
			long starttime, List resourceids, long[] timestamps, String iscustom) {
		List rawData = new ArrayList();
		AMConnectionPool.getInstance();
		String dataQuery = null;
		ResultSet rs = null;
		long s1 = 0L;
		long e1 = 0L;
		try {
			if ("true".equals(iscustom)) {
				starttime = System.currentTimeMillis();
			}
			// Called first: besides collecting the time bounds it removes the "resourceids" key,
			// so the keySet loop below sees only data-table names.
			Map maxTimeMap = getMaxCollectionTimeMapping(datatablemap,
					starttime);
			// Children come first and the resources themselves are appended, e.g. [10] with
			// children 11 and 12 gives "(11,12,10)".
			List childids = getChildIDs(getCommaSeparatedIds(resourceids));
			for (int i = 0; i < resourceids.size(); i++) {
				childids.add(AMSecurityUtil.parseLongtoStr(resourceids.get(i)
						.toString()));
			}
			String allResourceids = getCommaSeparatedIds(childids);

			Collection dataTableCollection = datatablemap.keySet();
			Iterator dataTableIterator = dataTableCollection.iterator();
			Map RawDataMap = new HashMap();
			while (dataTableIterator.hasNext()) {
				// Get Data Tables
				String dataTableName = dataTableIterator.next().toString();

				List collectionTimeValues = (List) maxTimeMap.get(dataTableName);
				if (collectionTimeValues == null
						|| (collectionTimeValues.size() == 0)) {
					continue;
				}
				// The times are strings, so this sort is lexicographic; it matches numeric order
				// while all values have the same number of digits. s1 and e1 become the earliest
				// and the latest collection time.
				Collections.sort(collectionTimeValues);
				s1 = Long.parseLong(collectionTimeValues.get(0).toString());
				e1 = Long.parseLong(collectionTimeValues.get(
						collectionTimeValues.size() - 1).toString());
				getCommaSeparatedIds(collectionTimeValues);

				// Get Data Table Columns
				List dataTableValues = (List) datatablemap.get(dataTableName);
				for (int j = 0; j < dataTableValues.size(); j++) {
					if (dataTableName.toLowerCase().equals("am_mssqljobdetails")) {
						continue;
					}
					String dataTablesKeys = dataTableValues.get(j).toString();
					// Entry holds attribute id, resid_col, value_col,
					// coltime_col and archived table, separated by '#'
					String[] tempDataTableValues = dataTablesKeys.split("#");
					String RawAttributeid = tempDataTableValues[0];
					String RawResourceColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[1]);
					String RawValueColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[2]);
					String RawCollectionTimeColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[3]);
					String ArchivedTableName = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[4]);
					List onlyAttributeids = new ArrayList();
					boolean isTrue = false;
					String allAttributeid = RawAttributeid;
					// A grouped Windows id such as "21@22" is queried with ATTRIBUTEID IN (21,22)
					// in the archived branch; a single id has its value column escaped instead.
					if (RawAttributeid.indexOf("@") != -1) {
						isTrue = true;
						String[] T1 = RawAttributeid.split("@");
						for (int n = 0; n < T1.length; n++) {
							String t2 = AMSecurityUtil.parseLongtoStr(T1[n]);
							onlyAttributeids.add(t2);
						}
					} else {
						RawValueColumn = DBQueryUtil.escapeColumn(
								RawValueColumn, RawAttributeid);
					}
					allAttributeid = getCommaSeparatedIds(onlyAttributeids);
					String tempDataTableName = AMSecurityUtil
							.matchTableNamePattern(dataTableName);

					// The archived branch covers the hour ending at timestamps[3], e.g. an end of
					// 10:00:12 gives 09:00:12 to 10:00:12.
					long endtime1 = timestamps[3];
					long starttime1 = endtime1 - 3600000;
					long hourdiff = timestamps[7];

					// timestamps[7] is the hour difference from getTimeStampForQuery.
					if ("true".equals(iscustom) && hourdiff > 3) {
						if (ArchivedTableName == null) {
							AMLog.debug("Anamoly Dashboard : Invalid details : ArchivedTableName : "
									+ ArchivedTableName);
							return rawData;
						}
						if (isTrue) {
							dataQuery = new StringBuilder(
									"select (TOTAL/TOTALCOUNT) as value,RESID from ")
									.append(ArchivedTableName)
									.append(" where RESID in ")
									.append(allResourceids)
									.append(" and ATTRIBUTEID IN ")
									.append(allAttributeid)
									.append(" and DURATION=1 and ARCHIVEDTIME <= ")
									.append(endtime1)
									.append(" and ARCHIVEDTIME >= ")
									.append(starttime1)
									.append(" order by ARCHIVEDTIME desc")
									.toString();
						} else {
							dataQuery = new StringBuilder(
									"select (TOTAL/TOTALCOUNT) as value,RESID from ")
									.append(ArchivedTableName)
									.append(" where RESID in ")
									.append(allResourceids)
									.append(" and ATTRIBUTEID = ")
									.append(AMSecurityUtil
											.parseLong(RawAttributeid))
									.append(" and DURATION=1 and ARCHIVEDTIME <= ")
									.append(endtime1)
									.append(" and ARCHIVEDTIME >= ")
									.append(starttime1)
									.append(" order by ARCHIVEDTIME desc")
									.toString();

						}
					} else {
						if (RawResourceColumn == null || RawValueColumn == null
								|| RawCollectionTimeColumn == null
								|| tempDataTableName == null) {
							AMLog.debug("Anamoly Dashboard : Invalid Details : RawResourceColumn : "
									+ RawResourceColumn
									+ " RawValueColumn : "
									+ RawValueColumn
									+ " RawCollectionTimeColumn : "
									+ RawCollectionTimeColumn
									+ " DataTableName : " + dataTableName);
							return rawData;
						}
						// Raw branch: non-negative values between the earliest and latest time
						// from getMaxCollectionTimeMapping, newest first, so the first row for a
						// resource is its latest value.
						dataQuery = new StringBuilder("select ")
								.append(RawValueColumn).append(" as value,")
								.append(RawResourceColumn)
								.append(" as resid from ")
								.append(AMSecurityUtil
										.matchTableNamePattern(tempDataTableName))
								.append(" where ").append(RawResourceColumn)
								.append(" in ").append(allResourceids)
								.append(" and ")
								.append(RawCollectionTimeColumn)
								.append("  <= ").append(e1).append(" and ")
								.append(RawCollectionTimeColumn)
								.append("  >= ").append(s1).append(" and ")
								.append(RawValueColumn).append(" >=0 ")
								.append(" order by ")
								.append(RawCollectionTimeColumn)
								.append(" desc ").toString();
					}
					Map attributeValues = new HashMap();
					int resultset_value = 0;
					rs = AMConnectionPool.executeQueryStmt(dataQuery);
					while (rs.next()) {
						resultset_value++;
						String resourceid = rs.getString("resid");
						String value = rs.getString("value");
						String ResidPlusValue = resourceid + "#" + value;
						// Only the first, newest value per resource is kept.
						if (!(attributeValues.containsKey(resourceid))) {
							attributeValues.put(resourceid, value);
						}
					}
					AMConnectionPool.closeResultSet(rs);
					// Placeholders are added only when the query returned nothing; when some rows
					// came back, resources without rows are simply absent from attributeValues.
					if (resultset_value == 0) {
						String allResourceids1 = allResourceids.replace("(", "");
						allResourceids1 = allResourceids1.replace(")", "");
						String[] tempArray = allResourceids1.split(",");
						for (int i = 0; i < tempArray.length; i++) {
							String resid = tempArray[i];
							if (!(attributeValues.containsKey(resid))) {
								attributeValues.put(resid, "-");
							}
						}
					}
					// The first entry for an attribute id wins when several data tables list it.
					if (!(RawDataMap.containsKey(RawAttributeid))) {
						RawDataMap.put(RawAttributeid, attributeValues);
					}
				}
			}
			// Added only after every table was processed; an early return or exception leaves the
			// returned list empty.
			rawData.add(RawDataMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception e) {
				}
			}
		}
		return rawData;
	}

	/**
	 * Extracts the attribute name from the text of the Event raised for "resid_attid" at
	 * alerttime: the words after the first "1." up to the first token that parses as a number.
	 * Example: "Alarm: 1. Response Time 520 ms" gives "Response Time". Returns null when there is
	 * no event or when "1." is missing or at position 0; with several events the last row's text
	 * is used.
	 */
	public static String returnAttributeDisplayName(String resid, String attid,
			long alerttime) {
		ResultSet rs = null;
		String text = null;
		String toreturn = null;
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		try {
			// Events are stored per "resid_attid" entity, and the alert time must match TTIME
			// exactly.
			String key = resid + "_" + attid;
			String query = "select Text  from Event where entity=? and TTIME="
					+ alerttime;
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				text = rs.getString("Text");
			}
			if (text != null && text.indexOf("1.") > 0) {
				String s1 = text.substring(0, text.indexOf("1."));
				int prefixLength = s1.length();
				String s2 = text.substring(prefixLength + 2, text.length());
				String[] temp = s2.split(" ");
				StringBuffer sbuf = new StringBuffer();
				// Collect words up to the first numeric token
				for (int i = 0; i < temp.length; i++) {
					// Double.parseDouble throws for words and for the empty token a leading space
					// produces, so those are collected, and the first numeric token ends the name.
					try {
						Double.parseDouble(temp[i]);
						break;
					} catch (Exception ex) {
						sbuf.append(temp[i]);
						sbuf.append(" ");
					}
				}
				toreturn = sbuf.toString().trim();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toreturn;
	}

	/**
	 * Looks up the attribute with this display name on the monitor's resource type and returns a
	 * flat list [attribute id, data table, resource-id column, value column, collection-time
	 * column, resource type], each name passed through AMSecurityUtil checks. Several matches
	 * append further groups of six; callers read only the first six.
	 */
	public static List getAttributeTableDetails(String resid, String disname) {
		List data = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "select AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.datatable,AM_ATTRIBUTES_EXT.resid_col,AM_ATTRIBUTES_EXT.value_col,AM_ATTRIBUTES_EXT.Coltime_val,AM_ATTRIBUTES.units,AM_ATTRIBUTES.RESOURCETYPE  from AM_ATTRIBUTES,AM_ManagedObject,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.DISPLAYNAME=? and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ManagedObject.RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, disname);
			ps.setLong(2, Long.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				data.add(String.valueOf(rs.getLong("Attributeid")));
				data.add(AMSecurityUtil.matchTableNamePattern(rs
						.getString("datatable")));
				data.add(AMSecurityUtil.matchPattern(rs.getString("resid_col"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchPattern(rs.getString("value_col"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchPattern(
						rs.getString("Coltime_val"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchResourceTypeNamePattern(rs
						.getString("resourcetype")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return data;
	}

	/**
	 * Collects response time values for the history charts, together with
	 * alert times and the attribute display name.
	 */
	public static Map getUrlResponseTimeValues(String resids, long starttime,
			long endtime, boolean isAlert, Map rm, long alertstarttime) {
		// Returned keys: resource id → list of "collectiontime#value" ("-" for null values),
		// "alerttimes", "attributedisplayname", and in the attribute branches
		// "attributeidforgraph" and "monitoridforgraph". resids may be "resid_attid", a single id,
		// or a comma list with or without parentheses; a group id is handed to getUrlData(rm,
		// ...).
		Map datavalues = new HashMap();
		ResultSet rs = null;
		ResultSet rs1 = null;
		AMConnectionPool.getInstance();
		List resList = null;
		String dname = null;
		List alertTimes = new ArrayList();
		String resid = null;
		String avgval = "-";
		String attids = null;
		String attname = FormatUtil
				.getString("am.webclient.db2.graph.responsetimeinms");
		String units = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"  MMM d, yyyy  HH:mm a", Locale.getDefault());

			// Alert times are read first, while resids still holds the full "resid_attid" entity.
			if (isAlert) {
				String alert_query = "select TTIME from Event where entity=? and severity=1";
				ps = AMConnectionPool.getPreparedStatement(alert_query);
				ps.setString(1, resids);
				rs1 = AMConnectionPool.executeQuery(ps);
				while (rs1.next()) {
					String key = rs1.getString("TTIME");
					String val = simpledateformat.format(new Date(Long
							.parseLong(key)));
					Properties p1 = new Properties();
					p1.setProperty("label", val);
					p1.setProperty("value", key);
					alertTimes.add(p1);
				}
			}

			// The alert entity "resid_attid" is split only here, after it was used as the Event
			// entity above.
			if (resids.indexOf("_") != -1) {
				String[] t1 = resids.split("_");
				resids = t1[0];
				attids = t1[1];
			}
			if (isHAI(resids)) {
				datavalues = getUrlData(rm, starttime, endtime);
			} else {
				String lastonehourQuery = null;
				String currentlocale = System.getProperty("locale");
				// The attribute lookup from alert text runs only when isAlert is set and the
				// "locale" system property is en_US; otherwise the response-time branch below is
				// used.
				if (isAlert && "en_US".equalsIgnoreCase(currentlocale)) {
					dname = returnAttributeDisplayName(resids, attids,
							alertstarttime);
					if (dname != null) {
						List attrDetails = getAttributeTableDetails(resids,
								dname);
						units = "";
						String valColumn = "";
						if (attrDetails != null && attrDetails.size() > 0) {
							// Units come from AttributesGlobalCache, so the label reads "name
							// units" when a unit is cached.
							HashMap<String, String> attributeDetails = AttributesGlobalCache
									.getAttributeDetails(Long
											.parseLong(attrDetails.get(0)
													.toString()));
							units = attributeDetails.get("UNITS");
							attname = FormatUtil.getString(dname);
							if (units != null) {
								attname = FormatUtil.getString(dname) + " "
										+ units;
							}
							valColumn = attrDetails.get(3).toString();
							valColumn = DBQueryUtil.escapeColumn(valColumn,
									attrDetails.get(0).toString());
							// Single-resource query with one placeholder, bound in the loop below
							// from resids.
							lastonehourQuery = "select "
									+ valColumn
									+ " as value,"
									+ attrDetails.get(2).toString()
									+ " as resid,"
									+ attrDetails.get(4).toString()
									+ " as COLLECTIONTIME from "
									+ attrDetails.get(1).toString()
									+ " where "
									+ attrDetails.get(2).toString()
									+ " = ?"
									+ " and COLLECTIONTIME >="
									+ starttime
									+ " and COLLECTIONTIME <="
									+ endtime
									+ " order by RESID";
							datavalues.put("attributeidforgraph", attrDetails
									.get(0).toString());
							// monitoridforgraph becomes "resid@resourcetype", taken from index 5
							// of the attribute details.
							String monitorname = resids;
							if (attrDetails.get(5).toString() != null) {
								monitorname = monitorname + "@"
										+ attrDetails.get(5).toString();
							}
							datavalues.put("monitoridforgraph", monitorname);
						} else {
							// When the alert text names no matching attribute, the first
							// report-enabled attribute of the monitor's type, by display name and
							// excluding attribute types 1 and 2, is charted instead.
							String att_Query = "select att.DISPLAYNAME from AM_ManagedObject as mo , AM_ATTRIBUTES as att,AM_ATTRIBUTES_EXT as ext "
									+ " where RESOURCEID="
									+ AMSecurityUtil.parseLong(resids)
									+ " and mo.TYPE=att.RESOURCETYPE and att.TYPE not in (1,2) "
									+ "and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.REPORTS_ENABLED=1 order by att.DISPLAYNAME";
							rs = AMConnectionPool.executeQueryStmt(att_Query);
							if (rs.next()) {
								dname = rs.getString("DISPLAYNAME");
								attrDetails = getAttributeTableDetails(resids,
										dname);
								units = "";
								if (attrDetails != null && attrDetails.size() > 0) {
									HashMap<String, String> attributeDetails = AttributesGlobalCache
											.getAttributeDetails(Long
													.parseLong(attrDetails
															.get(0).toString()));
									units = attributeDetails.get("UNITS");
									attname = FormatUtil.getString(dname);
									if (units != null) {
										attname = FormatUtil.getString(dname)
												+ " " + units;
									}
									valColumn = attrDetails.get(3).toString();
									valColumn = DBQueryUtil.escapeColumn(
											valColumn, attrDetails.get(0)
													.toString());
									lastonehourQuery = "select "
											+ valColumn
											+ " as value,"
											+ attrDetails.get(2).toString()
											+ " as resid,"
											+ attrDetails.get(4).toString()
											+ " as COLLECTIONTIME from "
											+ attrDetails.get(1).toString()
											+ " where "
											+ attrDetails.get(2).toString()
											+ DBQueryUtil
													.getInPreparedStmt(resids
															.split(",").length)
											+ " and COLLECTIONTIME >="
											+ starttime
											+ " and COLLECTIONTIME <="
											+ endtime + " order by RESID";
									datavalues.put("attributeidforgraph",
											attrDetails.get(0).toString());
									String monitorname = resids;
									if (attrDetails.get(5).toString() != null) {
										monitorname = monitorname
												+ "@"
												+ attrDetails.get(5)
														.toString();
									}
									datavalues.put("monitoridforgraph",
											monitorname);
								}
							}
						}

					} else {
						// No attribute name in the alert text: fall back to response time from
						// AM_ManagedObjectData.
						lastonehourQuery = "select  RESPONSETIME  as value,RESID as resid,COLLECTIONTIME from AM_ManagedObjectData  where  RESID "
								+ DBQueryUtil.getInPreparedStmt(resids
										.split(",").length)
								+ " and COLLECTIONTIME >="
								+ starttime
								+ " and COLLECTIONTIME <="
								+ endtime
								+ " order by RESID";
					}
				} else {
					// Strips the parentheses added by getCommaSeparatedIds so that each id parses
					// in the binding loop below.
					if (resids.startsWith("(")) {
						resids = resids.replace("(", "");
						resids = resids.replace(")", "");
					}

					lastonehourQuery = "select  RESPONSETIME  as value,RESID as resid,COLLECTIONTIME from AM_ManagedObjectData  where  RESID "
							+ DBQueryUtil
									.getInPreparedStmt(resids.split(",").length)
							+ " and COLLECTIONTIME >="
							+ starttime
							+ " and COLLECTIONTIME <="
							+ endtime
							+ " order by RESID";
				}

				if (lastonehourQuery != null) {
					ps1 = AMConnectionPool
							.getPreparedStatement(lastonehourQuery);
					// One bound parameter per comma-separated id, matching the placeholder count
					// built from the same split.
					String resIDs[] = resids.split(",");
					for (int i = 0; i < resIDs.length; i++) {
						ps1.setLong(i + 1, Long.parseLong(resIDs[i]));
					}
					// Closes any result set left by the attribute-name lookup before rs is reused.
					AMConnectionPool.closeResultSet(rs);
					rs = AMConnectionPool.executeQuery(ps1);
					while (rs.next()) {
						resid = rs.getString("RESID");
						String coltime = rs.getString("COLLECTIONTIME");
						avgval = "-";
						if (rs.getString("value") != null) {
							avgval = rs.getString("value");
							avgval = coltime + "#" + avgval;
						}

						if (!(datavalues.containsKey(resid))) {
							resList = new ArrayList();
						} else {
							resList = (List) datavalues.get(resid);
						}

						resList.add(avgval);
						datavalues.put(resid, resList);
					}
				}
			}

			// Always written, even when no data rows were found.
			datavalues.put("alerttimes", alertTimes);
			datavalues.put("attributedisplayname", attname);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception e) {
				}
			}
			if (rs1 != null) {
				try {
					AMConnectionPool.closeStatement(rs1);
				} catch (Exception e) {
				}
			}
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return datavalues;
	}

	/**
	 * Checks whether attid belongs to the first group in an id string built like
	 * getArchivedDataValues' Windows id list: the text before the first "#", minus its trailing
	 * character, is split on "@". Example: "11@12@#13@14" with "12" gives true. Without "#", or
	 * when that first part has no "@", the result is false.
	 */
	public static boolean checkWindowsId(String allWinodwsAttributeid,
			String attid) {
		boolean toReturn = false;
		try {

			if (allWinodwsAttributeid.indexOf("#") != -1) {
				String[] t4 = allWinodwsAttributeid.split("#");
				String x1 = t4[0].substring(0, t4[0].length() - 1);
				if (x1.indexOf("@") != -1) {
					String[] e1 = x1.split("@");
					for (int i = 0; i < e1.length; i++) {
						if (attid.equals(e1[i])) {
							toReturn = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}


/*
 * Gathers archived performance data for the anomaly dashboard, builds the related
 * query results, and runs the anomaly steps.
 */

	public static List getArchivedDataValues(Map firstlevelmap, String allResourceIds, Map datatablemap, long[] timestamps, String iscustom) {
		// For each archived table in firstlevelmap, runs five queries over allResourceIds:
		// seven-day averages at the hour of day timestamps[0], the hourly averages from 12 hours
		// to 1 hour before the end, a chart series for that same window, a same-hour series up to
		// the end time, and every hourly average of the seven days before timestamps[1] for the
		// anomaly baseline. It also fills datatablemap (data table →
		// "attid#residcol#valcol#timecol#archivedtable") for getRawDataForLastPolledValue. The
		// returned list holds eight maps in the order noted at the end.
		List data = new ArrayList();
		AMConnectionPool db = AMConnectionPool.getInstance();
		List valueList = null;
		Map attributeValueMapping = new HashMap();
		Map twelveMap = new HashMap();
		Map sevenMap = new HashMap();
		Map sdMap = new HashMap();
		Map sdResMap = new HashMap();
		Map resourceIdVsAttributeId = new HashMap();
		Map tempWindowsAttributeidMapping = new HashMap();
		boolean isCustomTime=false;
		List onlyids = new ArrayList();
		// Seven days in milliseconds (604,800,000) still fits in an int, so this int arithmetic
		// does not overflow.
		long sevendays = 7*24*60*60*1000;
		ResultSet rs = null;
		try {
			Collection firstCollection = firstlevelmap.keySet();
			Iterator firstIterator = firstCollection.iterator();
			while(firstIterator.hasNext()) {
				String archivedTableName = firstIterator.next().toString();
				List firstVector = (List)firstlevelmap.get(archivedTableName);
				List onlyAttributeids = new ArrayList();
				List onlyWinodwsAttributeids = new ArrayList();
				boolean isWinodws = false;
				List resList = null;
				for(int i=0;i<firstVector.size();i++) {
					List row = (List)firstVector.get(i);
					String attributeId = row.get(0).toString();
					// Grouped Windows ids such as "11@12" are split for the SQL IN list; in
					// onlyWinodwsAttributeids the first part of each group after the first row
					// gets a "#" prefix, so rows "11@12" and "13@14" join to "11@12@#13@14", which
					// the loops below split on "#" back into groups.
					if(attributeId.indexOf("@")!=-1) {
						isWinodws = true;
						String[] parts = attributeId.split("@");
						for(int j=0;j<parts.length;j++) {
							String part = parts[j];
							onlyAttributeids.add(part);
							if(i > 0 && j==0) {
								part = "#"+part;
							}
							onlyWinodwsAttributeids.add(part);
						}
					} else {
						onlyAttributeids.add(attributeId);
						onlyWinodwsAttributeids.add(attributeId);
					}
					// Index 4 is the resource-id column and index 5 the value column, so
					// attributeIDPlusColumn reads attid#residcol#valcol#timecol#archivedtable, the
					// order getMaxCollectionTimeMapping and getRawDataForLastPolledValue split by
					// position.
					String resourceId = row.get(1).toString();
					String monitor = row.get(2).toString();
					String dataTable = row.get(3).toString();
					String valueColumn = row.get(4).toString();
					String attributecolumn = row.get(5).toString();
					String collectiontimeColumn  = row.get(6).toString();
					String attributeIDPlusColumn = attributeId+"#"+valueColumn+"#"+attributecolumn+"#"+collectiontimeColumn+"#"+ archivedTableName;
					if(!datatablemap.containsKey(dataTable)) {
						valueList = new ArrayList();
					} else {
						valueList = (List)datatablemap.get(dataTable);
					}
					valueList.add(attributeIDPlusColumn);
					datatablemap.put(dataTable,valueList);
				}
				String allAttributeid = getCommaSeparatedIds(onlyAttributeids);
				String allWinodwsAttributeid = getHashSeparatedIds(onlyWinodwsAttributeids);
				String tempWindowsAttributeID = allWinodwsAttributeid;
				String replaceparam = DBQueryUtil.getHourForDifferentBackend();
				
				// Both lists are stripped of parentheses, validated as long lists by
				// AMSecurityUtil and wrapped again, because they are concatenated into every query
				// of this iteration.
				allAttributeid = allAttributeid.replaceAll("[()]","");
				allAttributeid = AMSecurityUtil.getLongArrayasString(allAttributeid);
				allAttributeid = "("+allAttributeid+")";
				allResourceIds = allResourceIds.replaceAll("[()]","");
				allResourceIds = AMSecurityUtil.getLongArrayasString(allResourceIds);
				allResourceIds = "("+allResourceIds+")";
				
				// Seven-day query: hourly (DURATION=1) averages from timestamps[2] to
				// timestamps[1] whose hour of day, computed by the backend-specific expression
				// from DBQueryUtil, equals timestamps[0].
				String query = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and "+
				replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[1]+					
				" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
				if(isCustomTime ) {
					if(timestamps[8] > 12){
						query="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
						" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid  and "+
						"DURATION=4 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+					
						" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
					}else{
						query="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
						" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and  "+
						replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[1]+					
						" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
						
					}
				}
				AMLog.debug("*************the query for the Last 7 Days in Archived data values for Anomaly dashboard view  is ======>"+query);
				rs = db.executeQueryStmt(query);
				List onlyResIds = null;
				while(rs.next()) {
					String resid = rs.getString("RESID");
					// Reset for every row because the Windows matching below overwrites
					// allWinodwsAttributeid.
					allWinodwsAttributeid = tempWindowsAttributeID;
					String attid = rs.getString("ATTRIBUTEID");
					String resourcetype = rs.getString("resourcetype");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					List a1 = new ArrayList();
					// For grouped ids the row's attribute is mapped back to the group that
					// contains it (substring match on the "#"-separated parts with the trailing
					// "@" removed), so values of 11 and 12 share the key "11@12" that
					// getRawDataForLastPolledValue also uses.
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							a1.add(allWinodwsAttributeid);
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
								}
							}
							allWinodwsAttributeid = compareid;
							a1.add(compareid);
						}
					} else {
						a1.add(attid);
					}
					// Each mapping row starts as [attribute or group id, monitor name, seven-day
					// average]; the next query appends to it.
					a1.add(resname);
					a1.add(avgval);
					if(!attributeValueMapping.containsKey(resid)) {
						resList = new ArrayList();
					} else {
						resList = (List)attributeValueMapping.get(resid);
					}
					resList.add(a1);
					attributeValueMapping.put(resid,resList);
					// resourceIdVsAttributeId maps resource type → resource ids, one entry per
					// returned row, so ids can repeat.
					if(!resourceIdVsAttributeId.containsKey(resourcetype)) {
						onlyResIds = new ArrayList();
						resourceIdVsAttributeId.put(resourcetype,onlyResIds);
					} else {
						onlyResIds = (List)resourceIdVsAttributeId.get(resourcetype);
					}
					onlyResIds.add(resid);
				}
				db.closeResultSet(rs);
				// Window from timestamps[4] to timestamps[5], i.e. from 12 hours to 1 hour before
				// the end time, newest first.
				String lastonehourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
				"DURATION=1 and ARCHIVEDTIME >="+timestamps[4]+" and ARCHIVEDTIME <="+timestamps[5]+
				" group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
				if(isCustomTime) {
					lastonehourQuery="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
					"DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					" group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
				}
				AMLog.debug("***********the last 1 hour Query in Archived data values for Anomaly dashboard view is=========>"+lastonehourQuery);
				rs = db.executeQueryStmt(lastonehourQuery);
				while(rs.next()) {
					allWinodwsAttributeid = tempWindowsAttributeID;
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					
					if(!attributeValueMapping.containsKey(resid)) {
						resList = new ArrayList();
					} else {
						resList = (List)attributeValueMapping.get(resid);
					}
					List firstEntry = null;
					String aid = null;
					String attrValue = null;
					// Every row whose id matches gets this average appended; rows arrive newest
					// first, so index 3 of a mapping row holds the most recent hourly average and
					// older ones follow it.
					for(int i=0;i<resList.size();i++) {
						firstEntry = (List)resList.get(i);
						aid = firstEntry.get(0).toString();
						String attname = firstEntry.get(1).toString();
						attrValue = "-";
						if(firstEntry.get(2) != null) {
							attrValue = firstEntry.get(2).toString();
						}
						if(isWinodws) {
							if(allWinodwsAttributeid.indexOf("#") != -1 || allWinodwsAttributeid.indexOf("@") != -1) {
								String[] hashParts = allWinodwsAttributeid.split("#");
								String arrayelem = null;
								String lastchar = null;
								String candidate = null;
								String compareid = aid;
								for(int j=0;j<hashParts.length;j++) {
									arrayelem = hashParts[j];
									lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
									if("@".equals(lastchar)) {
										candidate = arrayelem.substring(0,arrayelem.length()-1);
									} else {
										candidate = arrayelem;
									}
									if(candidate.indexOf(attid) != -1) {
										compareid = candidate;
									}
								}
								if(aid.equals(compareid)) {
									firstEntry.add(avgval);
								}
							}
						} else {
							if(aid.equals(attid)){
								firstEntry.add(avgval);
							}
						}
						
					}
					attributeValueMapping.put(resid,resList);
					
				}
				db.closeResultSet(rs);
				// Same window again, kept as "archivedtime#avg" per "resid#attid" for the
				// twelve-hour chart; a null average is stored as "-" without its time.
				String twelveHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
				"DURATION=1 and ARCHIVEDTIME >="+timestamps[4]+" and ARCHIVEDTIME <="+timestamps[5]+
				" order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";
				if(isCustomTime) {
					twelveHourQuery="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
					"DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					" order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";
				}
				AMLog.debug("***********the last 12 hour Query for GRAPH in Archived data values for Anomaly dashboard view is=========>"+twelveHourQuery);
				rs = db.executeQueryStmt(twelveHourQuery);
				List dataList = null;
				while(rs.next()) {
					allWinodwsAttributeid = tempWindowsAttributeID;
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
					String atime = rs.getString("ARCHIVEDTIME");
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = atime+"#"+rs.getString("AVG");
					}
					
					// tempWindowsAttributeidMapping records group id → raw attribute id the first
					// time a pair is seen, and maps plain ids to themselves.
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							 if(!tempWindowsAttributeidMapping.containsKey(allWinodwsAttributeid)) {
								tempWindowsAttributeidMapping.put(allWinodwsAttributeid,attid);
							 }
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
									if(!tempWindowsAttributeidMapping.containsKey(compareid)) {
										tempWindowsAttributeidMapping.put(compareid,attid);
									}
								}
							}
						}
					} else {
						if(!tempWindowsAttributeidMapping.containsKey(attid)) {
							tempWindowsAttributeidMapping.put(attid,attid);
						}
					}
					
					// Chart series are keyed by "resid#attid" with the raw attribute id, not the
					// group id.
					if(!twelveMap.containsKey(resid+"#"+attid)) {
						dataList = new ArrayList();
					} else {
						dataList = (List)twelveMap.get(resid+"#"+attid);
					}
					dataList.add(avgval);
					twelveMap.put(resid+"#"+attid,dataList);
				}
				db.closeResultSet(rs);
                                
				// Same hour of day from timestamps[2] to timestamps[3], giving one point per day
				// for the seven-day chart as "archivedtime#avg".
				String segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and  "+
				replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[3]+
				"  order by AM_ATTRIBUTES.resourcetype";
				if(isCustomTime) {
                                    if(timestamps[8] > 12){
				    segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid  and "+
					"DURATION=4 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					"  order by AM_ATTRIBUTES.resourcetype";

                                }else{
                                    segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
                                     " and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
                                     ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and "+
                                      replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
                                      "  order by AM_ATTRIBUTES.resourcetype";
                                }
				}
				AMLog.debug("******the segement hour query in archived data value method  is ====>"+segmentHourQuery);
				rs = db.executeQueryStmt(segmentHourQuery);
				List segmentList = null;
				while(rs.next()) {
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
				    String archivedtime = rs.getString("ARCHIVEDTIME");
				    String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							 if(!tempWindowsAttributeidMapping.containsKey(allWinodwsAttributeid)) {
								tempWindowsAttributeidMapping.put(allWinodwsAttributeid,attid);
							 }
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
									if(!tempWindowsAttributeidMapping.containsKey(compareid)) {
										tempWindowsAttributeidMapping.put(compareid,attid);
									}
								}
							}
						}
					} else {
						if(!tempWindowsAttributeidMapping.containsKey(attid)) {
							tempWindowsAttributeidMapping.put(attid,attid);
						}
					}
					
					if(!sevenMap.containsKey(resid+"#"+attid)) {
						segmentList = new ArrayList();
					} else {
						segmentList = (List)sevenMap.get(resid+"#"+attid);
					}
					String temp = archivedtime+"#"+avgval;
					segmentList.add(temp);
					sevenMap.put(resid+"#"+attid,segmentList);
				}
				db.closeResultSet(rs);
				
				// here the resource details for calculation of anomaly
				
				
					String sdQuery = "select RESID,ATTRIBUTEID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+" where RESID In "+allResourceIds+" and "+archivedTableName+".ATTRIBUTEID in "+allAttributeid+" and "+
					" DURATION=1 and ARCHIVEDTIME <="+timestamps[1]+"  and  ARCHIVEDTIME >="+(timestamps[1]-sevendays)+"  order by resid,attributeid,ARCHIVEDTIME,(TOTAL/TOTALCOUNT)";
					// Baseline input: every hourly average in the seven days up to timestamps[1],
					// per "resid#attid" in time order; onlyids records each key once, in
					// first-seen order, for getAnomalyResids.
					rs=db.executeQueryStmt(sdQuery);
					String resid1 = null;
					String attid1 = null;
					String archivedtime = null;
					String avgval = null;
					List sdDataList = null;
					while(rs.next()) {
                                                resid1 = AMSecurityUtil.parseLongtoStr(rs.getString("RESID"));
                                                attid1 = AMSecurityUtil.parseLongtoStr(rs.getString("ATTRIBUTEID"));
						archivedtime = rs.getString("ARCHIVEDTIME");
					    avgval = "-";
						if(rs.getString("AVG") != null) {
							avgval = rs.getString("AVG");
						}
						
						if(!sdMap.containsKey(resid1+"#"+attid1)) {
							sdDataList = new ArrayList();
							onlyids.add(resid1+"#"+attid1);
						} else {
							sdDataList = (List)sdMap.get(resid1+"#"+attid1);
						}
						sdDataList.add(avgval);
						sdMap.put(resid1+"#"+attid1,sdDataList);
					}
					db.closeResultSet(rs);
			}
			// Anomaly steps: the mean of the seven-day values per key, a check of the last hour
			// against that mean, then the configured anomaly profiles for these keys evaluated
			// through calculateAndAlert and reduced to "resid#attid" → anomaly id.
			Map lastSevenHourMap = getLastSevenHourAverage(sdMap);
			Map firstAnomalyMap = getPreliminaryAnamoly(lastSevenHourMap,timestamps[1]);
			Map anomalyIds = getAnomalyResids(onlyids);
			Map anomalyResids = calculateAndAlert(anomalyIds);
			Map theFormat = getFormattedAnomalyIds(anomalyResids);
			data.add(attributeValueMapping);//resid vs [ attid,resource name,values]
			data.add(resourceIdVsAttributeId);//resource type vs resids
			data.add(twelveMap);//resid#attid vs values for chart
			data.add(sevenMap);//resid#attid vs values for chart
			data.add(tempWindowsAttributeidMapping);// attribute id vs attribute id
			// Entries 5 to 7: key → seven-day mean, key → "true"/"false" from
			// getPreliminaryAnamoly, and "resid#attid" → anomaly id of each evaluated profile row.
			data.add(lastSevenHourMap);
			data.add(firstAnomalyMap);
			data.add(theFormat);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if(rs != null) {
					db.closeStatement(rs);
				}
			} catch(Exception e) {}
		}
		return data;
	}


    /**
     * Flags a "resid#attid" key when the last hour's average exceeds the given mean by more than
     * 20 percent. Example: mean 10 and last hour 13 give 30, so "true"; 12 gives exactly 20, which
     * is not above, so "false". A missing last-hour value counts as 0. A zero mean yields Infinity
     * (flagged) for a positive last hour and NaN (not flagged) when the last hour is 0 as well.
     */
    public static Map getPreliminaryAnamoly(Map smap, long endtime) {
        Map Data = new HashMap();

        try {
            Collection c = smap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                // Key layout "resid#attid" as built by getArchivedDataValues, so index 1 is the
                // attribute id.
                float SD = Float.parseFloat(smap.get(key).toString());
                String[] temp = key.split("#");
                String attributeid = temp[1];
                double L1H = getLastOneHourValue(attributeid, temp[0], endtime);
                String value = "false";
                // percentage by which the last hour's average exceeds the given average
                double Meanvalue = (L1H - SD) / SD * 100;
                if (Meanvalue > 20) {
                    value = "true";
                }
                if (!Data.containsKey(key)) {
                    Data.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Data;
    }

    /**
     * Reads one hourly average (DURATION=1) for the resource and attribute from the hour ending at
     * endtime, using the attribute's archived table; returns 0 when there is no row, a null
     * average or an error. If the hour holds several rows, whichever the database returns first is
     * used, as the query has no ORDER BY.
     */
    public static double getLastOneHourValue(String attributeid, String resid, long endtime) {
        double f1 = 0;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            long attributeID = AMSecurityUtil.parseLong(attributeid);
            long resID = AMSecurityUtil.parseLong(resid);
            String datatable = "select ARCHIVEDDATA_TABLENAME as val from AM_ATTRIBUTES_EXT where attributeid=" + attributeID;
            rs = amcp.executeQueryStmt(datatable);
            if (rs.next()) {
                String archiTable = AMSecurityUtil.matchTableNamePattern(rs.getString("val"));
                // The table name is pattern-checked and both ids are parsed as longs before being
                // concatenated.
                String Query = "select RESID,ATTRIBUTEID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + archiTable + " where RESID = " + resID + " and " + archiTable + ".ATTRIBUTEID in( " + attributeID + ") and  DURATION=1 and ARCHIVEDTIME <=" + endtime + "   and  ARCHIVEDTIME>=" + (endtime - 3600000L);
                rs1 = amcp.executeQueryStmt(Query);
                if (rs1.next()) {
                    if (rs1.getString("AVG") != null) {
                        String avg = rs1.getString("AVG");
                        f1 = Double.parseDouble(avg);
                    }
                }
                amcp.closeStatement(rs1);
            }
            amcp.closeStatement(rs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f1;
    }

    /**
     * Averages each key's list of values, counting "-" entries as 0 but still in the divisor, and
     * rounds to two decimals. Example: ["10","20","-"] gives 30 / 3 = 10.0, and ["1","2"] gives
     * 1.5. An empty list gives 0.0, because the mean is NaN and Math.round of NaN is 0.
     */
    public static Map getLastSevenHourAverage(Map m) {
        Map Data = new HashMap();
        try {
            Collection c = m.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List a1 = (List) m.get(key);
                int len = a1.size();

                double sqsum = 0;
                double stddevn = 0;
                for (int i = 0; i < len; i++) {
                    float f1 = 0, f2 = 0;
                    String s1 = a1.get(i).toString();
                    if (s1 != null && !s1.equals("-")) {
                        f1 = Float.parseFloat(s1);
                    }
                    sqsum = sqsum + f1;
                }
                stddevn = sqsum / len;
                // Two-decimal rounding: 3.14159 × 100 = 314.159, rounded to 314, divided back to
                // 3.14.
                float stddevn_float = Math.round(stddevn * 100) / 100f;
                Data.put(key, stddevn_float);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Data;
    }

    /**
     * Combines getArchivedDataValues output (alist index 0: resid → rows, index 1: type → resids)
     * with getRawDataForLastPolledValue output (rlist index 0: attribute id → (resid → latest
     * value)). Each alist row gets the latest value appended, mutating the caller's lists. Output
     * rows are [name, row element 4 or "-", element 3, element 2], element 2 being the seven-day
     * average and 3 the first hourly value, so element 4 is the raw value only when exactly one
     * hourly value was appended. With isSecondLevel the name comes from getChildName and the
     * result is regrouped as type → resid → map.
     */
    public static Map getFormattedData(List alist, List rlist, boolean isSecondLevel) {
        List<Map> rs = new ArrayList();
        Map FinalMap = new HashMap();
        Map secondFinalMap = new HashMap();
        try {
            Map Amap = (Map) alist.get(0);
            Map Rmap = (Map) rlist.get(0);
            Map resourcetypeVsResourceid = (Map) alist.get(1);
            Collection c = Amap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String resid = itr.next().toString();
                List a1 = (List) Amap.get(resid);
                for (int i = 0; i < a1.size(); i++) {
                    List insideA1 = (List) a1.get(i);
                    String aid = insideA1.get(0).toString();
                    // An attribute id missing from Rmap leaves insideRmap null, which ends in the
                    // catch while FinalMap is still empty.
                    Map insideRmap = (Map) Rmap.get(aid);
                    String val = "-";
                    if (insideRmap.containsKey(resid)) {
                        if (insideRmap.get(resid) == null) {
                            val = "-";
                        } else {
                            val = insideRmap.get(resid).toString();
                        }
                    }

                    insideA1.add(val);
                }
            }
            // Second pass over the same rows, now extended by the appended value.
            Map m1 = (Map) alist.get(0);
            Collection c1 = m1.keySet();
            Iterator itr1 = c1.iterator();

            while (itr1.hasNext()) {
                String key = itr1.next().toString();
                Map AttributeMap = new HashMap();
                List l1 = (List) m1.get(key);
                for (int x = 0; x < l1.size(); x++) {
                    List l2 = (List) l1.get(x);
                    String attid = l2.get(0).toString();
                    String rName = l2.get(1).toString();
                    String last = "-";
                    String last1 = "-";
                    String last7 = "-";

                    if (l2.get(2) != null) {
                        last7 = l2.get(2).toString();
                    }
                    if (l2.get(3) != null) {
                        last1 = l2.get(3).toString();
                    }
                    if (l2.size() > 4) {
                        last = l2.get(4).toString();
                    }
                    List a1 = new ArrayList();
                    if (isSecondLevel) {
                        a1.add(getChildName(key, rName));
                    } else {
                        a1.add(rName);
                    }
                    a1.add(last);
                    a1.add(last1);
                    a1.add(last7);
                    // The first row per attribute id wins for a resource.
                    if (!AttributeMap.containsKey(attid)) {
                        AttributeMap.put(attid, a1);
                    }
                }
                if (!FinalMap.containsKey(key)) {
                    FinalMap.put(key, AttributeMap);
                }
            }
            if (!isSecondLevel) {
                return FinalMap;
            } else {
                // For second-level data the per-resource maps are regrouped under their resource
                // type; a resid listed several times just puts the same map again.
                Collection c2 = resourcetypeVsResourceid.keySet();
                Iterator t1 = c2.iterator();
                while (t1.hasNext()) {
                    String k1 = t1.next().toString();
                    Map secondLevelMap = new HashMap();
                    List l1 = (List) resourcetypeVsResourceid.get(k1);
                    for (int i = 0; i < l1.size(); i++) {
                        String resid = l1.get(i).toString();
                        Map map1 = (Map) FinalMap.get(resid);
                        secondLevelMap.put(resid, map1);
                    }
                    if (!secondFinalMap.containsKey(k1)) {
                        secondFinalMap.put(k1, secondLevelMap);
                    }
                }
                return secondFinalMap;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return FinalMap;
    }

    /**
     * Returns attribute id → display name (row index 2) across all archived tables, in first-seen
     * order, keeping the first name found for each id.
     */
    public static Map getAttributeAndName(Map firstlevelmap) {
        Map m = new LinkedHashMap();
        try {
            Collection FirstCollection = firstlevelmap.keySet();

            Iterator FirstIterator = FirstCollection.iterator();

            while (FirstIterator.hasNext()) {

                String archivedTableName = FirstIterator.next().toString();

                List FirstVector = (List) firstlevelmap.get(archivedTableName);

                List<Map> rs = new ArrayList();
                for (int i = 0; i < FirstVector.size(); i++) {
                    List F1 = (List) FirstVector.get(i);
                    String attributeId = F1.get(0).toString();
                    String attributeDisplayName = F1.get(2).toString();
                    if (!m.containsKey(attributeId)) {
                        m.put(attributeId, attributeDisplayName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return m;
    }

    /**
     * Accepts "(1,2)" or "1,2" and returns, as strings, the ids of the direct children of any of
     * them. The list is mutable, and getRawDataForLastPolledValue appends the parent ids to it.
     * Any non-numeric id ends the lookup with an empty list.
     */
    public static List getChildIDs(String resid) {
        ResultSet set = null;
        List display = new ArrayList();
        resid = resid.replaceAll("[()]", "");
        String resids[] = resid.split(",");
        PreparedStatement ps = null;

        try {
            String query = "SELECT AM_ManagedObject.RESOURCEID as RESID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID " + DBQueryUtil.getInPreparedStmt(resids.length);
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < resids.length; i++) {
                ps.setLong(i + 1, Long.parseLong(resids[i]));
            }
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                display.add(String.valueOf(set.getLong("RESID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return display;
    }

    /**
     * Builds "attributeDisplayName_resourceName"; names containing "DiskUtilization" keep only the
     * part after the first "-", e.g. "DiskUtilization-C:" becomes "C:". key is parsed as an int
     * and passed to ReportUtil.getDisplayNameForAttribute, and getFormattedData passes its
     * resource id key here. Any failure returns an empty string.
     */
    public static String getChildName(String key, String rName) {
        String Name = "";
        try {
            String displayname = ReportUtil.getDisplayNameForAttribute(Integer.parseInt(key));
            if (rName.indexOf("DiskUtilization") != -1) {
                String[] temp = rName.split("-");
                rName = temp[1];
            }
            Name = displayname + "_" + rName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Name;
    }

    /**
     * Ids, as strings, of attributes that are both archived (ISARCHIVEING=1) and enabled for
     * reports; the attribute lookups above drop every row whose id is not in this list.
     */
    public static ArrayList getReportEnabledAttributes() {
        ArrayList toreturn = new ArrayList();
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1";
            rs = amcp.executeQueryStmt(query);
            while (rs.next()) {
                toreturn.add(rs.getString("ATTRIBUTEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    amcp.closeStatement(rs);
                }
            } catch (Exception e1) {
            }
        }
        return toreturn;
    }

    /**
     * Joins with "@": [a,b,c] gives "a@b@c"; a null or empty list gives null rather than an empty
     * string.
     */
    public static String returnStringValue(List l) {
        String toReturn = null;
        StringBuffer sbf = new StringBuffer();
        try {
            if (l != null && l.size() > 0) {
                for (int i = 0; i < l.size(); i++) {
                    String value = l.get(i).toString();
                    if (i == 0) {
                        sbf.append(value);
                    } else {
                        sbf.append("@");
                        sbf.append(value);
                    }
                }
                toReturn = sbf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }
    /* To get No value map for Reports*/

    public static void getNoDataMap(Map map1, String resid, String attid) {
        // Adds a placeholder row [attid, monitor name, "-", "-", "-"] to map1 for every pair of
        // listed resource and attribute, since the query is a cross join, appending to rows
        // already present; ids may be given with or without parentheses.
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        List resList = null;
        ResultSet rs1 = null;
        try {
            // Both id lists are stripped of parentheses and validated by AMSecurityUtil before
            // concatenation.
            String queryforNoresultset = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype from AM_ManagedObject,AM_ATTRIBUTES where resourceid IN (" + AMSecurityUtil.getLongArrayasString(resid.replaceAll("[()]", "")) + ") and AM_ATTRIBUTES.ATTRIBUTEID IN (" + AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", "")) + ")";
            rs1 = amcp.executeQueryStmt(queryforNoresultset);
            while (rs1.next()) {
                String resid1 = rs1.getString("resourceid");
                String attid1 = rs1.getString("ATTRIBUTEID");
                String resname = rs1.getString("DISPLAYNAME");
                resname = EnterpriseUtil.decodeString(resname);
                String restype = rs1.getString("resourcetype");
                if (!map1.containsKey(resid1)) {
                    resList = new ArrayList();
                } else {
                    resList = (List) map1.get(resid1);
                }
                List first = new ArrayList();
                first.add(attid1);
                first.add(resname);
                first.add("-");
                first.add("-");
                first.add("-");
                resList.add(first);
                map1.put(resid1, resList);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    amcp.closeStatement(rs1);
                }
            } catch (Exception e1) {
            }
        }

    }
    /* For ImagePath*/

    public static String getImagePath(String restype) {
        // Returns "imagepath@displayname" for a resource type, or an empty string when nothing
        // matches. The pseudo type "windows" instead matches any type beginning with "windows" and
        // is labelled "Windows", taking whichever row comes first.
        String imagePath = "";
        ResultSet set = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            String query = "select IMAGEPATH,displayname  from AM_ManagedResourceType where resourcetype=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, restype);
            // Both statements are prepared; for "windows" the first one is replaced by the LIKE
            // query.
            if ("windows".equals(restype)) {
                query = "select distinct IMAGEPATH,'Windows' as displayname  from AM_ManagedResourceType where resourcetype like (?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, restype + "%");
            }
            set = AMConnectionPool.executeQuery(ps);
            if (set.next()) {
                imagePath = set.getString("IMAGEPATH") + "@" + set.getString("displayname");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return imagePath;
    }
    /* For Graph  */

    public static Map getArchivedDataValuesForGraph(String resid, String attid, String hour, String sttime, String endtime, String toshow, String anomalyid) {
        // Returns hourly archived averages of one monitor's attribute as "time#avg@time#avg@"
        // under "data", plus "AttributeDisplayName", "MonitorDisplayName" (first row's monitor)
        // and "anomalyvalues". toshow "tweleve" reads every hour between sttime and endtime,
        // newest first, and fetches the anomaly baseline for ordinary profiles; "seven" reads only
        // the given hour of day. Any other toshow leaves the query empty, so the map holds only
        // the attribute name.
        String toReturn = null;
        ResultSet set = null;
        ResultSet rs = null;
        Map data = new HashMap();
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        StringBuffer sbuf = null;
        try {
            // attid may be "(11,12)" or "11,12"; every id is validated and reused in the IN lists
            // below.
            String attributeids = AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", ""));
            String query1 = "select DATATABLE,VALUE_COL,COLTIME_VAL,RESID_COL,ARCHIVEDDATA_TABLENAME,DISPLAYNAME from AM_ATTRIBUTES_EXT,AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.attributeid  IN (" + attributeids + ")";
            String replaceparam = DBQueryUtil.getHourForDifferentBackend();
            set = AMConnectionPool.executeQueryStmt(query1);
            if (set.next()) {
                // Both times are validated as longs before they are pasted into the query.
                sttime = AMSecurityUtil.parseLongtoStr(sttime, false);
                endtime = AMSecurityUtil.parseLongtoStr(endtime, false);
                String dtable = set.getString("DATATABLE");
                String vcol = set.getString("VALUE_COL");
                String ccol = set.getString("COLTIME_VAL");
                String rcol = set.getString("RESID_COL");
                String atable = set.getString("ARCHIVEDDATA_TABLENAME");
                atable = AMSecurityUtil.matchTableNamePattern(atable);
                String disname = set.getString("DISPLAYNAME");
                data.put("AttributeDisplayName", disname);
                String query2 = "";
                String anomalyvalues = null;
                if ("tweleve".equalsIgnoreCase(toshow)) {
                    query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable + ".ATTRIBUTEID IN (" + attributeids + ") and " + atable + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >=" + sttime + " and ARCHIVEDTIME <=" + endtime + " order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";//NO I18N 
                    if (anomalyid != null && !"false".equalsIgnoreCase(anomalyid)) {
                        if (!isCustomExpressionId(anomalyid)) { // Not supported for Custom Expressions
                            anomalyvalues = getAnomalyRangeDetails(resid, attid, atable, sttime, anomalyid);
                        }

                    }
                } else if ("seven".equalsIgnoreCase(toshow)) {
                    query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES  where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable + ".ATTRIBUTEID IN (" + attributeids + ") and " + atable + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and " + replaceparam + "=" + AMSecurityUtil.parseLongtoStr(hour, false) + " and DURATION=1 and ARCHIVEDTIME >=" + sttime + " and ARCHIVEDTIME <=" + endtime + " order by AM_ATTRIBUTES.resourcetype"; //NO I18N 
                }
                rs = amcp.executeQueryStmt(query2);

                sbuf = new StringBuffer();
                int x = 0;
                while (rs.next()) {

                    String ctime = rs.getString("ARCHIVEDTIME");
                    String Name = rs.getString("DISPLAYNAME");
                    // x counts rows only so that the monitor name is taken from the first row.
                    if (x == 0) {
                        data.put("MonitorDisplayName", Name);
                    }
                    String val = rs.getString("AVG");
                    sbuf.append(ctime);
                    sbuf.append("#");
                    sbuf.append(val);
                    sbuf.append("@");

                    x++;
                }
                toReturn = sbuf.toString();
                data.put("data", toReturn);
                // A custom-expression profile gets its anomaly overlay from CustomExpressionUtil
                // (stored only when non-null); other profiles are compared hour by hour in
                // getFormatForGraph; a null anomaly id gives an empty map.
                if (anomalyid != null) {
                    Map m3 = null;
                    if (isCustomExpressionId(anomalyid)) {
                        m3 = CustomExpressionUtil.getGraphAnomaly(toReturn, anomalyvalues, anomalyid, resid, attid, atable);
                        if (m3 != null) {
                            data.put("anomalyvalues", m3);
                        }
                    } else {
                        m3 = getFormatForGraph(toReturn, anomalyvalues, anomalyid);
                        data.put("anomalyvalues", m3);
                    }
                } else {
                    data.put("anomalyvalues", new HashMap());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (set != null) {
                    amcp.closeStatement(set);
                }
                if (rs != null) {
                    amcp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

	/**
	 * Loads all the values from the specified attribute
	 * @return String in the format time#value@time#value@
	 */
	public static String getRawDataValues(long resid,long attid)
	{
		String toReturn=null;
		ResultSet set=null;ResultSet rs=null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{		
			String query1 = "select DATATABLE,VALUE_COL,COLTIME_VAL,RESID_COL from AM_ATTRIBUTES_EXT where attributeid =?";

			ps = AMConnectionPool.getPreparedStatement(query1);
			ps.setLong(1,attid);

			set = ps.executeQuery();
			if(set.next())
			{
				String datatable = AMSecurityUtil.matchTableNamePattern(set.getString("DATATABLE"));
				String valcol = AMSecurityUtil.matchPattern(set.getString("VALUE_COL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
				String coltime = AMSecurityUtil.matchPattern(set.getString("COLTIME_VAL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
				String residcol = AMSecurityUtil.matchPattern(set.getString("RESID_COL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);


				// Only non-negative values, newest first; an attribute without an
				// AM_ATTRIBUTES_EXT row returns null rather than an empty string.
				String query2 = "Select "+valcol+" as val,"+coltime+" as ctime from "+datatable+" where "+residcol+"=? and "+valcol+" >= 0 order by "+coltime+" desc";

				ps1 = AMConnectionPool.getPreparedStatement(query2);
				ps1.setLong(1,resid);

				rs = ps1.executeQuery();
				StringBuffer sbuf = new StringBuffer();
				while(rs.next())
				{
					String ctime = rs.getString("ctime");
					String val = rs.getString("val");

					// Every point ends with "@", so the string has a trailing separator;
					// String.split drops the empty last part when it is parsed again.
					sbuf.append(ctime).append("#").append(val).append("@");
				}
				toReturn = sbuf.toString();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
		}

		return toReturn;

	}

	/**
	 * For each group id returns a list of member lists: first the group's direct members, then one
	 * list per nested subgroup found by getMGtree. Every member list begins with a header row [id,
	 * name, name, "HAI" or "SUBGROUP"] followed by [resource id, resource name, display name,
	 * type] rows, which is why callers skip those two types. Subgroup headers carry the path name,
	 * e.g. "Group-> Sub".
	 */
	public static HashMap getAllMonitorsInGroup(ArrayList haids)
	{
		HashMap allData = new HashMap();
		try
		{
			if(haids.size()>0)
			{
				for(int i=0; i<haids.size(); i++)
				{
					ArrayList data = new ArrayList();

					String haid=(haids.get(i)).toString();
					// The group name is used for the header row and as the path prefix "name-> "
					// of subgroup names.
					String displayname = getLabelName(haid);

					ArrayList info = new ArrayList();
					info.add(haid);
					info.add(displayname);
					info.add(displayname);
					info.add("HAI");

					ArrayList monitors = getAllMonitorsPresentInGroup(haid,info);
					data.add(monitors);

					/**subgroups start*/
					List ids = new ArrayList();
					List names = new ArrayList();
					ReportDataUtilities.getMGtree(ids,names,haid,displayname+"-> ");
					int size1 = ids.size();
					int size2 = names.size();
					// ids and names are filled in step by getMGtree; a size mismatch is only
					// logged, and the loop still uses size1.
					if(size1!=size2)
					{
						AMLog.debug("******BIG PROBLEM IN MONITOR GROUP REPORTS********************");
					}
					for(int j1=0;j1<size1;j1++)
					{
						String RID = ids.get(j1).toString();
						String RNAME = names.get(j1).toString();

						ArrayList subInfo = new ArrayList();
						subInfo.add(RID);
						subInfo.add(RNAME);
						subInfo.add(RNAME);
						subInfo.add("SUBGROUP");

						ArrayList subMonitors = getAllMonitorsPresentInGroup(RID,subInfo);
						data.add(subMonitors);
					}	
					/**subgroups end*/

					allData.put(haid,data);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return allData;
	}

	/**
	 * Direct members of one group, restricted to the resource groups in allResourcetypes and
	 * excluding Node and the excluded type prefix, ordered by resource name and preceded by the
	 * given info row.
	 */
	public static ArrayList getAllMonitorsPresentInGroup(String haid,ArrayList info)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		ArrayList all = new ArrayList();
		try
		{
			// The group id is concatenated after AMSecurityUtil.parseLong.
			String query="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.displayname,AM_ManagedObject.type, COALESCE(AM_ManagedResourceType.SHORTNAME,AM_ManagedResourceType.RESOURCETYPE) from AM_PARENTCHILDMAPPER,AM_ManagedObject,AM_ManagedResourceType where AM_PARENTCHILDMAPPER.PARENTID="+AMSecurityUtil.parseLong(haid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  and AM_ManagedResourceType.RESOURCEGROUP IN ("+allResourcetypes+") and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.type not like 'OpManager%'  and AM_ManagedObject.type not in ('Node') order by AM_ManagedObject.RESOURCENAME";

			set=AMConnectionPool.executeQueryStmt(query);
			all.add(info);
			while(set.next())
			{
				ArrayList all1 = new ArrayList();
				String resid = set.getString("RESOURCEID");
				String resname = set.getString("RESOURCENAME");
				String disname = set.getString("displayname");
				disname = EnterpriseUtil.decodeString(disname);
				String type = set.getString("type");

				all1.add(resid);
				all1.add(resname);
				all1.add(disname);
				all1.add(type);

				all.add(all1);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(set!=null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return all;
	}

	/**
	 * Depth-first walk over nested monitor groups (HAI children with AM_HOLISTICAPPLICATION.TYPE
	 * 1): each child id goes into toreturn and its path into treelist, then its own children are
	 * visited. Example from getAllMonitorsInGroup with tree "G-> ": child A is listed as "G-> A"
	 * and A's child B as "G-> A->B". With an empty tree prefix the name itself gets a trailing
	 * "->".
	 */
	public static void getMGtree(List toreturn,List treelist,String resourceid,String tree)
	{
		try
		{
			String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.DISPLAYNAME  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1";

			ArrayList templist = DBUtil.getRows(query);
			for(int i=0;i<templist.size();i++)
			{
				ArrayList singlerow = (ArrayList)templist.get(i);

				String chResId = (String)singlerow.get(0);
				String displayname = (String)singlerow.get(1);
				toreturn.add(chResId);
				if("".equals(tree))
				{
				   treelist.add(tree+displayname+"->");
				}
				else
				{
					treelist.add(tree+displayname);
				}
				ReportDataUtilities.getMGtree(toreturn,treelist,chResId,tree+displayname+"->");
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Least-squares line through the points (1, v1) … (n, vn), evaluated at x = n + 1, or x = n +
	 * 6 when param is "day". Example: [2.0, 4.0, 6.0] gives mean x 2, mean y 4, slope 4 / 2 = 2
	 * and intercept 0, so 8 (18 for "day"). Values must be Double objects; an empty list gives
	 * NaN, and so does a single value, because the denominator is 0.
	 */
	public static double getNextValue(List values,String param)
	{
		String nextval="";
		ResultSet rs = null;AMConnectionPool.getInstance();
		double output=0;
		try
		{
			int multiplyby = 1;
			if("day".equals(param))
			{
				multiplyby = 6;
			}			
			int sizeOfArray = values.size();			
			int i=0;
			double tenAvg = 0;
			for(i=1;i<=sizeOfArray;i++)
			{
				// Sum of 1..n, so tenAvg ends as the mean x value (n + 1) / 2.
				tenAvg += i;
			}
			tenAvg = tenAvg/sizeOfArray;			
			double totalInput = 0;
			int j=0;
			for(i=0;i<sizeOfArray;i++)
			{
				totalInput += (Double)values.get(i);
			}			
			double totalInputAvg = totalInput/sizeOfArray;			
			double numerator = 0;
			double denominator = 0;
			for(i=0,j=1;i<sizeOfArray;i++,j++)
			{
				//numerator
				double xdiff = (i+1) - tenAvg;
				double y = (Double)values.get(i);
				double sqxdiff = Math.pow((xdiff), 2); // (x-tenAvg)^2
				double ydiff = (y - totalInputAvg);						
				double mul = xdiff * ydiff;
							
				numerator+=mul;
				denominator+=sqxdiff;						
			}			
			double beta = (numerator/denominator);
			double alpha = (totalInputAvg - (beta * tenAvg));
			// Prediction at x = n + multiplyby.
			output =alpha + (beta*(sizeOfArray+multiplyby));
			nextval = String.valueOf(output);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return output;
	}
	
	/**
	 * Stores condition in AM_THRESHOLDCONFIG_EXT for the threshold configuration with this name.
	 * When no configuration has the name, id stays empty, parsing it fails and nothing is
	 * inserted.
	 */
	public static void createThresholdMapping(String name,String condition)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select id from AM_THRESHOLDCONFIG where name=?");
			ps.setString(1, name);

			set=AMConnectionPool.executeQuery(ps);
			String id="";
			if(set.next())
			{
				id = set.getString("id");
			}
			ps1 = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG_EXT values(?,?)");
			ps1.setLong(1, Long.parseLong(id));
			ps1.setString(2, condition);

			ps1.executeUpdate();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Upsert for one threshold id: updates the existing AM_THRESHOLDCONFIG_EXT value or inserts
	 * one when none exists; the check and the write are separate statements.
	 */
	public static void updateThresholdMapping(String id,String condition)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			long thresholdId = Long.parseLong(id);
			ps = AMConnectionPool.getPreparedStatement("select * from AM_THRESHOLDCONFIG_EXT where THRESHOLDID=?");
			ps.setLong(1, thresholdId);
			set=AMConnectionPool.executeQuery(ps);
			if(set.next())
			{
				ps1 = AMConnectionPool.getPreparedStatement("update   AM_THRESHOLDCONFIG_EXT set value=? where THRESHOLDID=?");
				ps1.setString(1, condition);
				ps1.setLong(2, thresholdId);
			}
			else
			{
				ps1 = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG_EXT values(?,?)");
				ps1.setLong(1, thresholdId);
				ps1.setString(2, condition);
			}
			ps1.executeUpdate();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * For every AM_THRESHOLDCONFIG_EXT row returns a list: [0] Properties with key = threshold id
	 * and val = stored value; [1] attribute → list of mapped ids from AM_ATTRIBUTETHRESHOLDMAPPER;
	 * [2] and on, Properties with key = critical threshold value and val = name, one per matching
	 * AM_THRESHOLDCONFIG row.
	 */
	public static List getAllConfiguredAnamolyValues()
	{
		List toreturn = new ArrayList();
		ResultSet set=null;ResultSet rs=null;AMConnectionPool.getInstance();
		try
		{
			String query = "select * from AM_THRESHOLDCONFIG_EXT";
			set=AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				List data = new ArrayList();
				Properties props = new Properties();
				String Tid = set.getString("THRESHOLDID");
				String val = set.getString("VALUE");
				props.setProperty("key", Tid);
				props.setProperty("val", val);

				data.add(props); //This is 0

				// rs is reused for both inner queries of every threshold.
				String attributequery = "select ID,ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID="+AMSecurityUtil.parseLong(Tid)+" order by ATTRIBUTE";
				rs=AMConnectionPool.executeQueryStmt(attributequery);

				Map attributeMap = new HashMap();
				List ids=null;
				while(rs.next())
				{
					String resid = rs.getString("ID");
					String attid = rs.getString("ATTRIBUTE");
					if(!attributeMap.containsKey(attid))
					{
						ids = new ArrayList();
					}
					else
					{
						ids = (List)attributeMap.get(attid);
					}
					ids.add(resid);
					attributeMap.put(attid, ids);
				}

				data.add(attributeMap); //This is 1

				String crticalvaluequery ="select CRITICALTHRESHOLDVALUE,NAME from AM_THRESHOLDCONFIG where ID ="+AMSecurityUtil.parseLong(Tid);
				rs=AMConnectionPool.executeQueryStmt(crticalvaluequery);
				while(rs.next())
				{
					String cval = rs.getString("CRITICALTHRESHOLDVALUE");
					String cname = rs.getString("NAME");
					Properties p1 = new Properties();
					p1.setProperty("key", cval);
					p1.setProperty("val", cname);

					data.add(p1); //This is 2
				}
				toreturn.add(data);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(set!=null)
				{
					AMConnectionPool.closeStatement(set);
				}
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
		return toreturn;
	}

	/**
	 * Display name of one attribute id, or an empty string when none is found.
	 */
	public static String getAttributeDisplayName(String attid)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		String displayname="";
		try
		{
			String query = "SELECT displayname FROM AM_ATTRIBUTES where attributeid="+AMSecurityUtil.parseLong(attid);
			set=AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				displayname = set.getString("DISPLAYNAME");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
		return  displayname;
	}

	/**
	 * Decoded display name of a resource, read from the managed-object table that
	 * AMSecondaryManagedObjectUtil picks for this id; an empty string when not found or not
	 * numeric.
	 */
	public static String getLabelName(String resid)
	{
		ResultSet set=null;String displayname="";
		PreparedStatement ps = null;
		try
		{
			long resId = Long.parseLong(resid);
			ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM "+AMSecondaryManagedObjectUtil.getMOTableName(resId)+" where RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resid));
			set=AMConnectionPool.executeQuery(ps);
			if(set.next())
			{
				displayname = set.getString("DISPLAYNAME");
				displayname = EnterpriseUtil.decodeString(displayname);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return  displayname;
	}

	/**
	 * Returns [current hour, baseline time, current time, current day of week], filling 4 of the 9
	 * slots. The baseline time is the day in the window s1..s2 that falls on today's weekday
	 * (through newCustomStartTime), and both times are pinned to the current hour at minute 10,
	 * second 7 by returnTimeinMillis. getValuesForCalculationFromDB copies these four values into
	 * each query list.
	 */
	public static long[] getTimeForComparisonValues(long s1,long s2)
	{
		long[] toreturn = new long[9];
		Calendar cal = new GregorianCalendar();
		Calendar c1 = new GregorianCalendar();
		try
		{
			 long endtime = System.currentTimeMillis();
			 Date eTime = new Date(endtime);
			 cal.setTime(eTime);

			 int date = cal.get(Calendar.DATE);
			 int hour = cal.get(Calendar.HOUR_OF_DAY);
			 int min = cal.get(Calendar.MINUTE);
			 int sec = cal.get(Calendar.SECOND);
			 int millisecond = cal.get(Calendar.MILLISECOND);
			 int dayofweek = cal.get(Calendar.DAY_OF_WEEK);			 
			 
			 /*
			  * New Custom start time
			  */
			 
			 long customStartime = newCustomStartTime(s1,s2,dayofweek,hour);
			  
			 long starttime =endtime - (24*60*60*1000);
		     // startT is the baseline day at hour:10:07 and endT today at hour:10:07.
		     long startT = returnTimeinMillis(customStartime,hour);
		     long endT = returnTimeinMillis(endtime,hour);
		     toreturn[0]=hour;
		     toreturn[1]=startT;
		     toreturn[2]=endT;
		     toreturn[3]=dayofweek;
		     
		 }catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
		 return toreturn;
	}

	/**
	 * Returns [start of the given week of the given 0-based month and year at 00:00:07.000 local
	 * time, that start plus seven days]; fields not set here start from the current date before
	 * the calendar resolves them.
	 */
	public static long[] returnStartTimeForMonth(int week,int month,int year)
	{
		long[] toreturn = new long[2];
		try
		{
			Calendar cldr1 = Calendar.getInstance();
			 long endtime = System.currentTimeMillis();
			 Date eTime = new Date(endtime);

			 cldr1.set(Calendar.WEEK_OF_MONTH, week); // Set the week of the month
			 cldr1.set(Calendar.MONTH, month); //Jan - 0, Feb - 1, Mar - 2 and so on...
			 cldr1.set(Calendar.DAY_OF_WEEK, 0); //Sun - 1, Mon - 2, Tue - 3 and so on...

			 cldr1.set(Calendar.YEAR, year); // Set the Year

			 cldr1.set(Calendar.HOUR_OF_DAY, 0);
			 cldr1.set(Calendar.SECOND, 7);
			 cldr1.set(Calendar.MILLISECOND, 0);
			 cldr1.set(Calendar.MINUTE, 0);

			 long toreturn1 = cldr1.getTime().getTime();
			 toreturn[0]= toreturn1;

			 // 604,800,000 ms fits in an int, so the int multiplication is exact.
			 long toreturn2 = toreturn1+(7*24*60*60*1000);
			 toreturn[1]= toreturn2;

		 }catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
		 return toreturn;
	}

	     
    /**
     * Same calendar day as time, set to hour:10:07.000 in the default time zone; e.g. hour 14
     * gives 14:10:07.000 of that day.
     */
    public static long returnTimeinMillis(long time,int hour)
    {
       long toReturn=0;
       try
       {
          Date endTimeAsDate = new Date(time);
          Calendar cldr1 = Calendar.getInstance();
          cldr1.setTime(endTimeAsDate);
          cldr1.set(Calendar.HOUR_OF_DAY,hour);
          cldr1.set(Calendar.SECOND,7);
          cldr1.set(Calendar.MILLISECOND,0);
          cldr1.set(Calendar.MINUTE,10);
          toReturn = cldr1.getTime().getTime();

       }catch(Exception ex)
       {
         ex.printStackTrace();
       }
       return toReturn;
    }


   
    /**
     * Moves to the day of the baseline window whose weekday is daytocompare, then pins it to
     * hour:10:07.000; calendar weekdays run from Sunday 1 to Saturday 7. Example: a window
     * starting Monday (2) with target Thursday (5) gives sttime + 3 days; one starting Friday (6)
     * with target Tuesday (3) counts 3 days back from endtime instead. Equal weekdays keep sttime.
     */
    public static long newCustomStartTime(long sttime,long endtime,int daytocompare,int hour)
    {
       long toReturn=0;
       Calendar cal = new GregorianCalendar();
       Calendar cal1 = new GregorianCalendar();
       try
       {
          Date sTime = new Date(sttime);

          /*
           * Extracting day of week from start time as *sttime*
           */
          cal.setTime(sTime);
          int startdayofweek = cal.get(Calendar.DAY_OF_WEEK);
          
          long s1=sttime;
          if(startdayofweek!=daytocompare)
          {
             int d1 = 1;
             if(startdayofweek<daytocompare)
             {
               d1 = daytocompare-startdayofweek;
               s1=sttime + (d1*24*60*60*1000);
             }
             else if(startdayofweek>daytocompare)
             {
               d1 = startdayofweek - daytocompare;
               s1=endtime -(d1*24*60*60*1000);
             }
          }
          toReturn = returnTimeinMillis(s1, hour);
       
          Date oldstime = new Date(toReturn);
          
          /*
           * Extracting day of week from end time as *endtime*
           */
          Date eTime=  new Date(endtime);
          cal1.setTime(eTime);
          int day = cal1.get(Calendar.DAY_OF_WEEK);
            
       }catch(Exception ex)
       {
          ex.printStackTrace();
       }
       return toReturn;
    }

    /**
     * Dropdown of email actions: a first entry with value "0" and a localised prompt, then one
     * entry per email action labelled "name:(to address)". On the admin server the action named
     * ADMINEMAIL is left out.
     */
    public static ArrayList getActionsList(){
        ArrayList rows=new ArrayList();
        ResultSet set=null;
        try{
                Properties dataProps1=new Properties();
                dataProps1.setProperty("label", FormatUtil.getString("am.webclient.anomaly.selectemail.text"));
                dataProps1.setProperty("value", "0");
                rows.add(dataProps1);
                AMConnectionPool.getInstance();
                String query="SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
                if(EnterpriseUtil.isAdminServer()){
                	query="SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
                }
                set=AMConnectionPool.executeQueryStmt(query);
                String labelvalue;
                while(set.next())
                {
                    labelvalue=set.getString(2)+":"+"("+set.getString(3)+")";
                    Properties dataProps=new Properties();
                    dataProps.setProperty("label", labelvalue);
                    dataProps.setProperty("value", String.valueOf(set.getInt(1)));
                    rows.add(dataProps);
                }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
                try{
                	if(set != null){
                		AMConnectionPool.closeStatement(set);                		
                	}
                }catch(Exception e){
                	e.printStackTrace();
                }                
        }
        return rows;
    }
    /**
     * Lists the months that archived hourly data can still cover: SCHEDULE_INTERVAL hours / 24 /
     * 30 gives the month count, e.g. 8760 hours gives 365 days and 12 months. Entry i is labelled
     * with the calendar month i before now and the year of the moment i × 30 days ago; its value
     * is "month-year" of that moment with a 0-based month. Label and value months can differ
     * because 30-day steps drift from calendar months. Without a cleanup row the list stays empty.
     */
    public static ArrayList getYearLists(){
        ArrayList rows=new ArrayList();
        ResultSet set=null;
        try{
            AMConnectionPool.getInstance();
            String query="SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=1'";
            set=AMConnectionPool.executeQueryStmt(query);
            String timeperiod="";
            while(set.next())
            {
                    timeperiod=set.getString("SCHEDULE_INTERVAL");
            }
            int totaldays=Integer.parseInt(timeperiod)/24;
            int totalmonths=totaldays/30;
            long endtime=System.currentTimeMillis();
            Calendar cal=new GregorianCalendar();
            Calendar cal1=new GregorianCalendar();
            Date eTime=new Date(endtime);
            cal.setTime(eTime);
            cal.get(Calendar.DAY_OF_MONTH);
            cal.get(Calendar.HOUR_OF_DAY);
            int month=cal.get(Calendar.MONTH);
            cal.get(Calendar.YEAR);
            long time=0;
            long thirtydays=60*60*24*30*1000L;
            for(int i=1;i<=totalmonths;i++){
                    int previousmonth=month-i;
                    // Wrap below January: month 1 minus 3 gives -2, which becomes 10 (November,
                    // 0-based).
                    if(previousmonth<0){
                            previousmonth=12+previousmonth;
                    }
                     time=i*thirtydays;
                     eTime=new Date(endtime-time);
                    cal1.setTime(eTime);
                    int month1=cal1.get(Calendar.MONTH);
                    int year1=cal1.get(Calendar.YEAR);
                    String monthAndYear=retrunMonth(previousmonth)+" "+year1;
                    String val=month1+"-"+year1;
                    Properties dataProps=new Properties();
                    dataProps.setProperty("label", monthAndYear);
                    dataProps.setProperty("value", val);
                    rows.add(dataProps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
            	if(set != null){
            		AMConnectionPool.closeStatement(set);            		
            	}            	
            }catch(Exception e){
            	e.printStackTrace();
            }            
        }
        return rows;
    }
    /**
     * True when the creation time stored as MANAGERCREATEDATE is no later than the baseline start:
     * the start of the given week when year is non-zero, otherwise seven days ago.
     */
    public static boolean getDataTime(int week,int month,int year){
        boolean toreturn=false;
        long[] timearray=new long[2];
        ResultSet set=null;
        try{
            if(year==0){
                timearray[0]=System.currentTimeMillis()-60*60*24*7*1000L;
            }
            else{
                timearray=returnStartTimeForMonth(week,month,year);
            }
            long baselinetime=timearray[0];
            
            AMConnectionPool.getInstance();
            String query="select value from AM_GLOBALCONFIG where name='MANAGERCREATEDATE'";
            set=AMConnectionPool.executeQueryStmt(query);

            String val="";
            while(set.next())
            {
                val=set.getString("value");
            }
            // MANAGERCREATEDATE is in seconds; a missing row leaves val empty, parsing fails and
            // the result stays false.
            long starttime=Long.parseLong(val)*1000;
            if(starttime<=baselinetime){
                toreturn=true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	try{
                if(set != null){
        		AMConnectionPool.closeStatement(set);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
         return toreturn;
    }
    /**
     * True when MANAGERCREATEDATE (seconds) falls within the last seven days; a missing or
     * unparseable value gives false.
     */
    public static boolean getStartTimeOfAPM(){
        boolean toreturn=false;
        ResultSet set=null;
        try{
            AMConnectionPool.getInstance();
            String query="select value from AM_GLOBALCONFIG where name='MANAGERCREATEDATE'";
            set=AMConnectionPool.executeQueryStmt(query);
            String val="";
            while(set.next())
            {
                val=set.getString("value");
            }
            long starttime=Long.parseLong(val)*1000;
            long comparetime=System.currentTimeMillis()-60*60*24*7*1000L;
            if(starttime>=comparetime){
                toreturn=true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	try{
                if(set != null){
        		AMConnectionPool.closeStatement(set);
        		}
        	
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return toreturn;
    }
    /**
     * Localised label for weeks 1 to 4; any other number gives null.
     */
    public static String returnWeek(int week){
        if(week==1)
            return FormatUtil.getString("am.webclient.anomaly.week1.text");
        if(week==2)
            return FormatUtil.getString("am.webclient.anomaly.week2.text");
        if(week==3)
            return FormatUtil.getString("am.webclient.anomaly.week3.text");
        if(week==4)
            return FormatUtil.getString("am.webclient.anomaly.week4.text");
        return null;
    }
    /**
     * Localised month name for 0-based months 0 to 11, with the keys passed to FormatUtil exactly
     * as written; other numbers give null.
     */
    public static String retrunMonth(int month){
        if(month>=0){
            if(month==0)
                return FormatUtil.getString("January");
            if(month==1)
                return FormatUtil.getString("Feburuary");
            if(month==2)
                return FormatUtil.getString("March");
            if(month==3)
                return FormatUtil.getString("April");
            if(month==4)
                return FormatUtil.getString("May");
            if(month==5)
                return FormatUtil.getString("June");
            if(month==6)
                return FormatUtil.getString("July");
            if(month==7)
                return FormatUtil.getString("August");
            if(month==8)
                return FormatUtil.getString("September");
            if(month==9)
                return FormatUtil.getString("October");
            if(month==10)
                return FormatUtil.getString("November");
            if(month==11)
                return FormatUtil.getString("December");
        }
        return null;
    }

    /**
     * Deletes without a user check: userID -1 makes the ownership condition false for every id.
     */
    public static Properties deleteAnomalyProfile(String temp[])
    {
		return deleteAnomalyProfile(temp,-1);
    	
    }
    /**
     * Deletes anomaly profiles with their mappings, alerts and attribute rows, returning
     * "deleteCount" and "nonAuthCount" as Integer values; they are stored with put, so read them
     * with get, since getProperty returns null for non-String values. userID -1 skips the check, 0
     * counts every id as not authorised, and a positive user may delete only profiles
     * DelegatedUserRoleUtil reports as owned. An audit entry is written for every id before the
     * check.
     */
    public static Properties deleteAnomalyProfile(String temp[],int userID){
        AMConnectionPool.getInstance();
        Properties deleteStatus = new Properties();
        AuditUtil au = new AuditUtil();
        String anomalyName = null;
        try
        {
                int eachThreshID=-1;
                int deleteCount = 0;
                int nonAuthCount = 0;
                List a1=new ArrayList();
                for(int i=0;i<temp.length;i++){
                        // A null entry becomes id -1.
                        eachThreshID=temp[i]!=null?Integer.parseInt(temp[i]):-1;
                        anomalyName=DBUtil.returnAnomalyName(eachThreshID);
                        au.addChangestoAudit(180, eachThreshID, "am.webclient.anomaly.audit.delete", new String[]{anomalyName}, System.currentTimeMillis());
                    	// Skips the id when a user check is active (userID ≥ 0) and the user is 0
                    	// or does not own the profile according to DelegatedUserRoleUtil with
                    	// argument 3.
                    	if(userID >=0 && (userID <=0 || !DelegatedUserRoleUtil.isOwnedByDelegatedUser(eachThreshID, userID, 3))){
                    		nonAuthCount++;
                    		continue;
                    	}
                    	a1.add(eachThreshID);
                        deleteAlertsForCategory(eachThreshID);
                    	DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(eachThreshID, 3);
                    	deleteCount++;
                }
                deleteStatus.put("deleteCount",deleteCount);
                deleteStatus.put("nonAuthCount",nonAuthCount);                
                // When no id is authorised, a1 is empty, the IN list is just "(", and the deletes
                // fail into the catch after the counts were stored, so the cache reload below is
                // skipped too.
                String allanomalyids=getCommaSeparatedIds(a1);
                // Order: profile rows, resource mappings, the profile's AM_ATTRIBUTES row (same
                // id), RCA links, then the attribute cache and the profile cache.
                String query="delete from AM_ANOMALYDETECTIONDETAILS WHERE ID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_ANOMALYTHRESHOLDMAPPER WHERE ANOMALYID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_ATTRIBUTES WHERE ATTRIBUTEID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);                
                AttributesGlobalCache.removeAttributesFromCache(allanomalyids);
                // getAllAnomalyDetailsFromTable only adds or replaces cache entries from the rows
                // that still exist.
                getAllAnomalyDetailsFromTable();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return deleteStatus;
    }
    /**
     * Clears alerts raised for an anomaly attribute: for every RCA row that links a resource to
     * itself with this attribute, the alert entity "resourceid_attId" is passed to
     * FaultUtil.deleteAlertsForEntity, called by reflection; a failure for one entity is ignored
     * and the next one is tried.
     */
    public static void deleteAlertsForCategory(int attId){
            ResultSet rs=null;
            try{
                    String entity="";
                    //To remove the alerts raised for this attribute
                    String query = "select CHILDRESOURCEID from AM_RCAMAPPER WHERE CHILDRESOURCEID=PARENTRESOURCEID and CHILD_RESOURCEATTRIBUTEMAPPERID="+attId;
                    rs=AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {
                        entity=rs.getString("CHILDRESOURCEID").trim()+"_"+attId;
                        if("".equals(entity.trim())) continue;
                        try{
                            Class.forName("com.adventnet.appmanager.fault.FaultUtil").getMethod("deleteAlertsForEntity", new Class[]{String.class}).invoke(null, entity.trim());
                        }
                        catch(Exception e){

                        }
                    }
             }
            catch(Exception ex){
                    ex.printStackTrace();
            }finally{
                try{
                if(rs != null){
                	AMConnectionPool.closeStatement(rs);
                }
                }catch(Exception e){}
            }
    }

    /**
     * Inserts a profile from a 16-element list: 0 name, 1 baseline week, 2 month, 3 year, 4
     * calculation type, 5 upper limit, 6 upper alarm, 7 lower limit, 8 lower alarm, 9 action id,
     * 10 comparison type, 11 profile id, 12 baseline type, 13 formula type, 14 and 15 HTML-encoded
     * upper and lower expressions. The same id also gets an AM_ATTRIBUTES row of resource type
     * "AnomalyProfiles" and type 9, then both caches are refreshed.
     */
    public static void createAnomalyProfile(List l1){
        try{
            String name="";
            int btype=1;
            int bw=1;
            int bm=1;
            int by=2009;
            int per=0;
            int Hval=0;
            int Halarm=0;
            int Lval=0;
            int Lalarm=0;
            int actid=0;
            int comparison=1;
            int Id=20001;
            int ftype=1;
            String exp1="";
            String exp2="";
            name=l1.get(0).toString();
            bw=Integer.parseInt(l1.get(1).toString());
            bm=Integer.parseInt(l1.get(2).toString());
            by=Integer.parseInt(l1.get(3).toString());            
            String p1 = l1.get(4).toString();
            // The string "null" in slots 4 and 9 leaves the calculation type and the action id at
            // 0.
            if(p1 != null && !"null".equalsIgnoreCase(p1)) per=Integer.parseInt(l1.get(4).toString());
            Hval=Integer.parseInt(l1.get(5).toString());
            Halarm=Integer.parseInt(l1.get(6).toString());
            Lval=Integer.parseInt(l1.get(7).toString());
            Lalarm=Integer.parseInt(l1.get(8).toString());            
            String aid = l1.get(9).toString();
            if(aid != null && !"null".equalsIgnoreCase(aid)) actid=Integer.parseInt(l1.get(9).toString());
            else actid=0;
            if(l1.get(10).toString() != null) comparison=Integer.parseInt(l1.get(10).toString());
            if(l1.get(12).toString() != null) btype=Integer.parseInt(l1.get(12).toString());
            Id=Integer.parseInt(l1.get(11).toString());
            ftype=Integer.parseInt(l1.get(13).toString());
            // Expressions arrive HTML-encoded and are decoded with the htmlparser Translate class
            // before being stored.
            exp1=Translate.decode(l1.get(14).toString());
            exp2=Translate.decode(l1.get(15).toString());
        String sql="INSERT INTO AM_ANOMALYDETECTIONDETAILS (ID,NAME,BASELINETYPE,BASELINEWEEK,BASELINEMONTH,BASELINEYEAR,TYPEOFCALCULATION,UPPERLIMIT,UPPERLIMITALARM,LOWERLIMIT,LOWERLIMITALARM,ACTIONID,TYPEOFCOMPARISON,BASEFORMULATYPE,UPPEREXPRESSION,LOWEREXPRESSION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String sql1="insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,?,?,?)";
        // Each insert has its own try, so a failed profile insert still lets the attribute insert
        // and the cache refresh run.
        try(PreparedStatement	pstmt = AMConnectionPool.getPreparedStatement(sql);)
        {
        	pstmt.setInt(1, Id);
            pstmt.setString(2, name);
            pstmt.setInt(3, btype);
            pstmt.setInt(4, bw);
            pstmt.setInt(5, bm);
            pstmt.setInt(6, by);
            pstmt.setInt(7, per);
            pstmt.setInt(8, Hval);
            pstmt.setInt(9, Halarm);
            pstmt.setInt(10, Lval);
            pstmt.setInt(11, Lalarm);
            pstmt.setInt(12, actid);
            pstmt.setInt(13, comparison);
            pstmt.setInt(14, ftype);
            pstmt.setString(15, exp1);
            pstmt.setString(16, exp2);
            AMConnectionPool.executeUpdateStmt(pstmt);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        try(PreparedStatement	pstmt = AMConnectionPool.getPreparedStatement(sql1);)
        {
        	pstmt.setInt(1, Id);
            pstmt.setString(2, "AnomalyProfiles");
            pstmt.setString(3, "Anomaly Profile");
            pstmt.setInt(4, 9);
            pstmt.setString(5, FormatUtil.getString("Anomaly Profile:")+name);
            AMConnectionPool.executeUpdateStmt(pstmt);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Refreshes the attribute cache for the new id, then reloads the profile cache so
        // getAnomalyDataDetailsFromMap finds the new profile.
        AttributesGlobalCache.updateAttributesDetailsinCache(Id, false);
        getAllAnomalyDetailsFromTable();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Builds anomaly id → [cached profile details, list of Properties with key "resid_attid" and
     * value archived table name] from every row of AM_ANOMALYTHRESHOLDMAPPER; getAnomalyResids
     * builds the same shape for a subset of keys.
     */
    public static Map getAnomalyDetailsFromDB(){
        Map data=new HashMap();
        AMConnectionPool.getInstance();
        ResultSet set = null;
        List l1=null;
        try{
            Map anomalyData=new HashMap();
            String query="select * from AM_ANOMALYTHRESHOLDMAPPER";
            set=AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                String resid=String.valueOf(set.getInt("ID"));
                String attid=String.valueOf(set.getInt("ATTRIBUTEID"));
                String anomalyid=String.valueOf(set.getInt("ANOMALYID"));
                String key=resid+"_"+attid;
                // The archived table name comes from AttributesGlobalCache for the mapped
                // attribute.
                String atable=AttributesGlobalCache.getArchievedTableName(Long.parseLong(attid));
                if(!anomalyData.containsKey(anomalyid)){
                    l1=new ArrayList();
                    Properties p1=new Properties();
                    p1.setProperty("key", key);
                    p1.setProperty("value", atable);
                    l1.add(p1);
                    anomalyData.put(anomalyid,l1);
                }else{
                    List l2=(List)anomalyData.get(anomalyid);
                    Properties p1=new Properties();
                    p1.setProperty("key", key);
                    p1.setProperty("value", atable);
                    l2.add(p1);
                    anomalyData.put(anomalyid,l2);
                }
            }
            Collection c=anomalyData.keySet();
            Iterator itr=c.iterator();
            String key;
            List residsList,anomalyListForID,a1=null;
            while(itr.hasNext()){
                key=itr.next().toString();
                residsList=(List)anomalyData.get(key);
                anomalyListForID=null;
                // A cache miss reloads all profiles once; a profile that is still missing is
                // stored with null details.
                if(getAnomalyDataDetailsFromMap(key) != null){
                    anomalyListForID=getAnomalyDataDetailsFromMap(key);
                }else{
                    getAllAnomalyDetailsFromTable();
                    anomalyListForID=getAnomalyDataDetailsFromMap(key);
                }
                if(!data.containsKey(key)){
                    a1=new ArrayList();
                    a1.add(anomalyListForID);
                    a1.add(residsList);
                    data.put(key,a1);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
            	if(set != null){
            		AMConnectionPool.closeStatement(set);            		
            	}
            	
            }catch(Exception e){
            	e.printStackTrace();
            }            
        }
        return data;
    }
    /**
     * Cached 16-element details of a profile id, or null when the id is not cached.
     */
    public static List getAnomalyDataDetailsFromMap(String id){
        return (List)allAnomalyDetails.get(id);
    }


/*
 * Anomaly detection helpers that read anomaly settings and archived values from the
 * database, compare them over time, and build the alert details.
 */
	public static Map getAllAnomalyDetailsFromTable() {
        // List layout per profile: 0 id, 1 name, 2 baseline type, 3 week, 4 month, 5 year, 6
        // calculation type, 7 upper limit, 8 lower limit, 9 upper alarm, 10 lower alarm, 11 action
        // id, 12 comparison type, 13 and 14 expressions, 15 formula type. Rows are put over
        // earlier entries, the map is not cleared here, and the same static map object is
        // returned.
        AMConnectionPool.getInstance();
        ResultSet rs =null;
        try {
            String query = "Select * from AM_ANOMALYDETECTIONDETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String id = rs.getString("ID");
                String name = rs.getString("NAME");
                String BT = rs.getString("BASELINETYPE");
                String BW = rs.getString("BASELINEWEEK");
                String BM = rs.getString("BASELINEMONTH");
                String BY = rs.getString("BASELINEYEAR");
                String TC = rs.getString("TYPEOFCALCULATION");
                String UP = rs.getString("UPPERLIMIT");
                String LP = rs.getString("LOWERLIMIT");
                String UPA = rs.getString("UPPERLIMITALARM");
                String LPA = rs.getString("LOWERLIMITALARM");
                String ACTID = rs.getString("ACTIONID");
                String TYCOM = rs.getString("TYPEOFCOMPARISON");
                String FT = rs.getString("BASEFORMULATYPE");
                String EXP1 = rs.getString("UPPEREXPRESSION");
                String EXP2 = rs.getString("LOWEREXPRESSION");
                List al = new ArrayList();
                al.add(id);
                al.add(name);
                al.add(BT);
                al.add(BW);
                al.add(BM);
                al.add(BY);
                al.add(TC);
                al.add(UP);
                al.add(LP);
                al.add(UPA);
                al.add(LPA);
                al.add(ACTID);
                al.add(TYCOM);
                // Expressions are kept only for custom formula type "0"
                if ("0".equals(FT)) {
                    al.add(EXP1);
                    al.add(EXP2);
                    al.add(FT);
                } else {
                    // Non-custom profiles get empty expressions and formula type "1", whatever the
                    // columns held.
                    al.add("");
                    al.add("");
                    al.add("1");
                }
                if (!allAnomalyDetails.containsKey(id)) {
                    allAnomalyDetails.put(id, al);
                } else {
                    List temp = (List) allAnomalyDetails.get(id);
                    allAnomalyDetails.put(id, al);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAnomalyDetails;
    }
	
    /**
     * Turns profile → mapped resources into query lists keyed "archivedtable_anomalyid": [anomaly
     * id, archived table, current hour, baseline time, current time, day of week, "resid_attid"…],
     * the layout getComparedArchivedDataValues reads. The times come from the profile's baseline
     * week (list indexes 3 to 5) through returnStartTimeForMonth and getTimeForComparisonValues. A
     * null details map loads every mapping from the database.
     */
    public static Map getValuesForCalculationFromDB(Map details){
        Map queryMap = new HashMap();
        try{
            if(details==null){
                 details = getAnomalyDetailsFromDB();
            }
            Collection c =  details.keySet();
            Iterator itr = c.iterator();
            while(itr.hasNext()){
                String key =  itr.next().toString();
                List l1 = (List)details.get(key);
                List anomalyList= (List)l1.get(0);
                List residsList = (List)l1.get(1);
                String anomalyId = anomalyList.get(0).toString();
                int week = Integer.parseInt(anomalyList.get(3).toString());
                int month = Integer.parseInt(anomalyList.get(4).toString());
                int year = Integer.parseInt(anomalyList.get(5).toString());
                // Baseline week start and end from the profile's week, month and year.
                long[] timeList = returnStartTimeForMonth(week,month,year);
                long t1 = timeList[0];
                long t2 = timeList[1];
                long[] timestoquery = getTimeForComparisonValues(t1,t2);
                List alertValues = null;
                for(int j=0;j<residsList.size();j++){
                    Properties p = (Properties)residsList.get(j);
                    String resids = p.getProperty("key");
                    String atable = p.getProperty("value");
                    String K1 = atable+"_"+anomalyId;
                    // Mappings of one profile that share an archived table are merged into one
                    // list, so a single query covers them.
                    if(!queryMap.containsKey(K1)){
                        alertValues = new ArrayList();
                        alertValues.add(anomalyId);
                        alertValues.add(atable);
                        alertValues.add(timestoquery[0]);
                        alertValues.add(timestoquery[1]);
                        alertValues.add(timestoquery[2]);
                        alertValues.add(timestoquery[3]);
                        alertValues.add(resids);
                        queryMap.put(K1,alertValues);
                    }else{
                        List existingValues = null;
                        existingValues =  (List)queryMap.get(K1);
                        existingValues.add(resids);
                        queryMap.put(K1,existingValues);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return queryMap;
    }

    /**
     * Reads, per "resid_attid_anomalyid", the archived hourly averages just before the baseline
     * time and just before the current time, giving rows [monitor name, attribute name, baseline
     * value, current value] for calculateAndAlert. Baseline type "0" replaces both times with
     * returnMovableBaseLine's start (a week back) and end (the current hour). Each window is
     * 1,000,000 ms (16 min 40 s) wide; comparison type "0" widens it to 4,900,000 ms and uses the
     * difference of two consecutive averages instead of a single value.
     */
    public static Map getComparedArchivedDataValues(List values){
        ResultSet rs=null;
        Map data = new HashMap();
        Map result = new HashMap();
        List row = null;
        AMConnectionPool.getInstance();
        try{
              String anomalyid =  values.get(0).toString();
              List alist =  getAnomalyDataDetailsFromMap(anomalyid);
              // ctype is index 12 (comparison type) and baselinetype index 2 of the cached
              // profile.
              String ctype =  alist.get(12).toString();
              String baselinetype   =  alist.get(2).toString();
              String atable =  values.get(1).toString();
              String pollint =  values.get(2).toString();
              String lasthourstime =   values.get(3).toString();
              String thishours =  values.get(4).toString();
              long sttime =  Long.parseLong(lasthourstime);
              long edtime =  Long.parseLong(thishours);
             int  casetype =  Integer.parseInt(values.get(5).toString());
              List aids=  new ArrayList();
              List rids=  new ArrayList();
              // Entries from index 6 on are "resourceid_attributeid"
              for(int j=6;j<values.size();j++){
                  String value = values.get(j).toString();
                String temp[] =   value.split("_");
                  aids.add(temp[1]);
                  rids.add(temp[0]);
              }
              
              if("0".equals(baselinetype)){
                  long t1[] = returnMovableBaseLine();
                  sttime =  t1[0];
                  edtime =  t1[1];
              }
             String allAttributeid =  getCommaSeparatedIds(aids);
             String resids =  getCommaSeparatedIds(rids);
             // Baseline window: rows in the 1,000,000 ms ending at sttime, sorted by resource
             // type.
             String query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(sttime-1000000)+" and ARCHIVEDTIME <="+sttime+" order by AM_ATTRIBUTES.resourcetype";
             String query22 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(sttime-4900000)+" and ARCHIVEDTIME <="+sttime+" order by ARCHIVEDTIME,AM_ATTRIBUTES.resourcetype";
             if("0".equals(ctype)){
                 AMLog.debug("The Query Executed for Last Hour Value in Anomaly Modoule is ======>"+query22);
                  rs =  AMConnectionPool.executeQueryStmt(query22);
             }else{
                 AMLog.debug("The Query Executed for Last Hour Value in Anomaly Modoule is ======>"+query2);
                  rs =  AMConnectionPool.executeQueryStmt(query2);
             }
             StringBuffer sb = new StringBuffer();
              while(rs.next()){
                  String atime =  rs.getString("ARCHIVEDTIME");
                  String Name =  rs.getString("DISPLAYNAME");
                  Name = EnterpriseUtil.decodeString(Name);
                  String DName =  rs.getString("DNAME");                  
                  String resid =  rs.getString("RESID");
                  String attributeid =  rs.getString("ATTRIBUTEID");
                  // Values for one key are appended in row order; with the wide window several
                  // values can land on the same key.
                  String key = resid+"_"+attributeid+"_"+anomalyid;
                  String val =  rs.getString("AVG");                  
                  if(!data.containsKey(key)){
                      row = new ArrayList();
                      row.add(Name);
                      row.add(DName);
                      row.add(val);
                      data.put(key,row);
                  }else{
                      List temp = (List)data.get(key);
                      temp.add(val);
                      data.put(key,temp);
                  }
              }
              // For comparison type "0" each key holding exactly two values (four elements) is
              // reduced to earlier minus later, because the query sorts by ARCHIVEDTIME ascending;
              // e.g. 50 then 80 gives -30.0.
              if("0".equals(ctype)){
                  data =  returnCalculateDifferenceList(data);
              }
              // Current window: the same widths, ending at edtime.
              String query3 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(edtime-1000000)+" and ARCHIVEDTIME <="+edtime+"  order by AM_ATTRIBUTES.resourcetype";
              String query33 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(edtime-4900000)+" and ARCHIVEDTIME <="+edtime+" order by ARCHIVEDTIME,AM_ATTRIBUTES.resourcetype";
             AMConnectionPool.closeStatement(rs);
             if("0".equals(ctype)){
                 AMLog.debug("The Query Executed for baseline Value in Anomaly Modoule is ======>"+query33);
                  rs =  AMConnectionPool.executeQueryStmt(query33);
             }else{
                 AMLog.debug("The Query Executed for baseline Value in Anomaly Modoule is ======>"+query3);
                  rs =  AMConnectionPool.executeQueryStmt(query3);
             }
              Map data1 = new HashMap();
             while(rs.next()){
                  String val =  rs.getString("AVG");
                  String resid =  rs.getString("RESID");
                  String attributeid =  rs.getString("ATTRIBUTEID");
                  String Name =  rs.getString("DISPLAYNAME");
                  Name = EnterpriseUtil.decodeString(Name);
                  String DName =  rs.getString("DNAME");
                  String key = resid+"_"+attributeid+"_"+anomalyid;
                  if ("0".equals(ctype)) {
                    if (!data1.containsKey(key)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val);
                        data1.put(key, row);
                    } else {
                        List temp = (List) data1.get(key);
                        temp.add(val);
                        data1.put(key, temp);
                    }
                  }else{
                   if (!data.containsKey(key)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val);
                        data.put(key, row);
                    } else {
                        List temp = (List) data.get(key);
                        temp.add(val);
                        data.put(key, temp);
                    }
                  }
              }
            // The current-window differences are appended to the baseline rows, so a complete row
            // again ends as [name, attribute, baseline, current].
            if ("0".equals(ctype)) {
                data1 = returnCalculateDifferenceList(data1);  
                Collection col = data1.keySet();
                Iterator ite =  col.iterator();
                while(ite.hasNext()){
                     String kl =  ite.next().toString();
                     List bRow =  (List)data1.get(kl);
                     String Name =  bRow.get(0).toString();
                     String DName =  bRow.get(1).toString();
                     String val1 =  bRow.get(2).toString();
                    if (!data.containsKey(kl)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val1);
                        data.put(kl, row);
                    } else {
                        List temp = (List) data.get(kl);
                        temp.add(val1);
                        data.put(kl, temp);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
                        try{
               if (rs != null){
                AMConnectionPool.closeStatement(rs);  
                  }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Replaces every entry holding two values by one holding their difference.
     */
    public static Map returnCalculateDifferenceList(Map data){
        // Entries of any other size are left as they are. Replacing the value of an existing key
        // is not a structural change to a HashMap, so the put inside the key iteration does not
        // disturb the iterator.
        try{
        Collection col =  data.keySet();
        Iterator ite =  col.iterator();
        while(ite.hasNext()){
            String k1 =  ite.next().toString();
            List result =  new ArrayList();
          List source =  (List)data.get(k1);
          if(source.size()==4){
              String n1 =  source.get(0).toString();
              String n2 =  source.get(1).toString();
              result.add(n1);
              result.add(n2);              
              double d1 =  Double.parseDouble(source.get(2).toString());
              double d2 =  Double.parseDouble(source.get(3).toString());
              result.add((d1-d2));
            if(!data.containsKey(k1)){  
                data.put(k1, result);
            }else{
               List temp =  (List)data.get(k1);
               data.put(k1, result);
            }
          }
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * True when the profile uses a custom formula (BASEFORMULATYPE 0); it queries the table on
     * every call rather than using the cache.
     */
    public static boolean isCustomExpressionId(String anomalyid){
        boolean toreturn = false;
        try{
            List ids =  getAllAnomalyExpressionValue();
            if(ids.contains(anomalyid)){
                toreturn =  true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Ids, as strings, of profiles whose BASEFORMULATYPE is 0.
     */
    public static List getAllAnomalyExpressionValue(){
        List data = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        try{
            String query = "select ID from AM_ANOMALYDETECTIONDETAILS where BASEFORMULATYPE=0";
           rs =  AMConnectionPool.executeQueryStmt(query);
           while(rs.next()){
               data.add(rs.getString("ID"));
           }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if (rs != null){
                AMConnectionPool.closeStatement(rs);
                 }   
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        return data;
    }
    
    /**
     * Runs each query list from getValuesForCalculationFromDB: custom-expression profiles are
     * handed to CustomExpressionUtil together with expressionValues, and the rest go through
     * getComparedArchivedDataValues, whose maps are returned in a list.
     */
    public static List getFinalValuesForAlert(Map details,Map  expressionValues){
        List data = new ArrayList();
        try{
            Map queryValues =  getValuesForCalculationFromDB(details);
            List temp = new ArrayList();
            Collection c =  queryValues.keySet();
            Iterator itr =  c.iterator();
            while(itr.hasNext()){
                String key =  itr.next().toString();
                List l1 =  (List)queryValues.get(key);
                String anomalyid =  l1.get(0).toString();
                if(isCustomExpressionId(anomalyid)){
                    CustomExpressionUtil.getValuesForExpression(l1,expressionValues);
                }else{
                  Map m2 =  getComparedArchivedDataValues(l1);
                  data.add(m2);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }
    
     /**
      * Evaluates compared values against each profile and returns anomaly id → rows [profile name,
      * monitor name, attribute name, baseline value, current value, upper limit, lower limit,
      * action id, getPercentage message, "resid_attid_anomalyid"]. This same map is passed to
      * getFinalValuesForAlert as expressionValues for custom-expression profiles. The method is
      * synchronized on the class, so concurrent evaluations run one at a time.
      */
     public static synchronized Map calculateAndAlert(Map details){
        Map data = new HashMap();
        try{
        List values = getFinalValuesForAlert(details,data);
        List temp =  null;
            for(int i=0;i<values.size();i++){
                Map anomalyMap = (Map)values.get(i);
                Collection c =  anomalyMap.keySet();
                Iterator itr =  c.iterator();
                while(itr.hasNext()){
                    String key =  itr.next().toString();
                    String temp1[] =  key.split("_");
                    String resid =  temp1[0];
                    String attid =  temp1[1];
                    String anomalyid =  temp1[2];
                    List row =  (List)anomalyMap.get(key);
                    // Without both a baseline and a current value there is nothing to compare
                    if(row.size()<=3){
                        // The marker goes on the compared row only; no entry is added to data for
                        // this key.
                        row.add("No Alert");
                       continue; 
                    }
                    // Profile details by index: 1 name, 6 calculation type, 7 and 8 upper and
                    // lower limit, 9 and 10 upper and lower alarm, 11 action id, 12 comparison
                    // type.
                    List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
                    String anomalyName =  anomalyValues.get(1).toString();
                    String perc =  anomalyValues.get(6).toString();
                    String upperpercent =  anomalyValues.get(7).toString();
                    String lowerpercent =   anomalyValues.get(8).toString();
                    String upperpercentalarm =   anomalyValues.get(9).toString();
                    String lowerpercentalarm =   anomalyValues.get(10).toString();
                    String actid =   anomalyValues.get(11).toString();
                    String comptype =  anomalyValues.get(12).toString();
                    String resourcename =  row.get(0).toString();
                    String attributename =  row.get(1).toString();
                    String lastweekvalue =   row.get(2).toString();
                    String thisweekvalue =  row.get(3).toString();                   
                    String message = getPercentage(lastweekvalue,thisweekvalue,upperpercent,lowerpercent,upperpercentalarm,lowerpercentalarm,comptype,perc);
                    List anomalydetails = new ArrayList();
                    anomalydetails.add(anomalyName);
                    anomalydetails.add(resourcename);
                    anomalydetails.add(attributename);
                    anomalydetails.add(lastweekvalue);
                    anomalydetails.add(thisweekvalue);
                    anomalydetails.add(upperpercent);
                    anomalydetails.add(lowerpercent);
                    anomalydetails.add(actid);
                    anomalydetails.add(message);
                    anomalydetails.add(key);
                    if(!data.containsKey(anomalyid)){
                        temp = new ArrayList();
                        temp.add(anomalydetails);
                        data.put(anomalyid, temp);
                    }else{
                        List temp2 =  (List)data.get(anomalyid);
                        temp2.add(anomalydetails);
                        data.put(anomalyid, temp2);
                    }
                }
            }
          }catch(Exception ex){
           ex.printStackTrace();
             } 
        return data;
    }

    // Compares the current value against the baseline value with the allowed upper/lower deviation
    // (percentage of the baseline when per is 1, absolute otherwise) and returns
    // "<alarm>_upperAlert", "<alarm>_lowerAlert" or "0_clear".
    public static String getPercentage(String saval, String sbval, String uval, String lval, String upervalue, String lowervalue, String alertval, String per) {
        // per must be an integer string: it is parsed here, outside the try, so a bad value throws
        // to the caller. Example with per 1: baseline 100, current 125 and limits 20 and 10 give
        // the range 90 to 120, and 125 ≥ 120 yields upervalue + "_upperAlert"; a current 95 stays
        // "0_clear". The lower test runs last, so it wins if both hold. Unparseable numbers leave
        // "0_clear".
        AMLog.info("Anomaly Profile::Current Value:" + sbval + ",Lastweek Value:" + saval + ",Upper Value:" + uval + ",Lower Value:" + lval + ",is Percentage:" + (Integer.parseInt(per) == 1));
        double x1;
        double x2;
        double upperrange;
        double lowerrange;
        String toReturn = "0_clear";
        try {
            x1 = Double.parseDouble(saval);
            x2 = Double.parseDouble(sbval);
            double para1 = Double.parseDouble(uval);
            double para2 = Double.parseDouble(lval);
            double difference = 0;
            int percentage = Integer.parseInt(per);
            double Up = 0;
            double down = 0;
            if (percentage == 1) {
                // Percentage mode scales both limits by the baseline: limits 20 and 10 on a
                // baseline of 50 become 10 and 5.
                Up = (x1 * para1) / 100;
                down = (x1 * para2) / 100;
            } else {
                Up = para1;
                down = para2;
            }
            upperrange = x1 + Up;
            lowerrange = x1 - down;
            if (x1 > x2) {
                difference = x1 - x2;
            } else {
                difference = x2 - x1;
            }

            double cip = (difference / x1) * 100;

            if (x2 >= upperrange) {
                toReturn = upervalue + "_upperAlert";
            }
            if (x2 <= lowerrange) {
                toReturn = lowervalue + "_lowerAlert";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Reads ./conf/AnomalyMail.html relative to the working directory; on IOException the returned
     * text is the error message itself, which then serves as the template.
     */
    private static String getHTMLMailTpl() {
        try {
            String filePath = "./conf/AnomalyMail.html";
            String fileData = FormatUtil.getContentsAsString(filePath);
            return fileData;
        } catch (IOException io) {
            AMLog.debug("Anomaly Mail : Problem encountered when trying to form the HTML Mail template");
            io.printStackTrace();
            return "error in sending mail";
        }
    }

    public static String getHTMLMailTemplate() {
        return htmlMailTpl;
    }

    /**
     * Dropdown entries for every profile, with the name as label and the id as value.
     */
    public static ArrayList getAllAnomalyProfileForClient() {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ArrayList data = new ArrayList();
        ResultSet rs = null;
        try {
            String query = "Select ID,NAME from AM_ANOMALYDETECTIONDETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Properties p1 = new Properties();
                p1.setProperty("label", rs.getString("NAME"));
                p1.setProperty("value", rs.getString("ID"));
                data.add(p1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Profile mapped to this resource and attribute; with several mappings the last row wins, and
     * null means no mapping or a missing argument.
     */
    public static String getAnomalyIds(String attid, String resid) {
        String id = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            if (attid != null && resid != null) {
                String query = "select ANOMALYID from AM_ANOMALYTHRESHOLDMAPPER where ATTRIBUTEID=" + AMSecurityUtil.parseLong(attid) + " and ID =" + AMSecurityUtil.parseLong(resid);
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    id = AMSecurityUtil.parseLongtoStr(rs.getString("anomalyid"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closeResultSet(rs);
        }

        return id;
    }

    /**
     * [from address, to address] of an email action; both stay null when the id matches none, and
     * the last row wins otherwise.
     */
    public static String[] getActionAddress(String id) {
        String[] data = new String[2];
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select fromaddress,toaddress from AM_ACTIONPROFILE ,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.ID=" + AMSecurityUtil.parseLong(id);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                data[0] = rs.getString("fromaddress");
                data[1] = rs.getString("toaddress");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Links the anomaly attribute into root-cause rows for the resource: one row under the parent
     * attribute of attid, and when attid is a second-level attribute (or 711) another under that
     * parent's own parent. Nothing is inserted when attid has no parent attribute.
     */
    public static void insertRCAMapper(String resid, String attid, String anomid) {
        String healthid;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            healthid = getParentAttributeID(attid);
            ps = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID)"
                    + " values(?,?,?,?)");
            if (healthid != null) {
                ps.setLong(1, Long.parseLong(resid));
                ps.setLong(2, Long.parseLong(healthid));
                ps.setLong(3, Long.parseLong(resid));
                ps.setLong(4, Long.parseLong(anomid));
                ps.executeUpdate();
                // Parameters are cleared and rebound so that the same statement inserts the second
                // row.
                ps.clearParameters();
                List AllSecondLevelAttribute = ReportUtil.getAllSecondLevelAttribute();
                List ider = new ArrayList();
                // The second row repeats resid and anomid and changes only the parent attribute.
                if (AllSecondLevelAttribute.contains(attid) || "711".equals(attid)) {
                    healthid = getParentAttributeID(healthid);
                    ps.setLong(1, Long.parseLong(resid));
                    ps.setLong(2, Long.parseLong(healthid));
                    ps.setLong(3, Long.parseLong(resid));
                    ps.setLong(4, Long.parseLong(anomid));
                    ps.executeUpdate();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closePreparedStatement(ps);
        }

    }

    /**
     * First parent attribute of childid from AM_ATTRIBUTESDEPENDENCY, or null; null, empty or
     * "null" input queries id 0, and an unparseable id returns null at once.
     */
    public static String getParentAttributeID(String childid) {
        String toreturn = null;
        long childId = 0L;
        try{
            if (childid != null && !"".equals(childid) && !"null".equalsIgnoreCase(childid)) {
                childId = AMSecurityUtil.parseLong(childid);
            }
        }catch (Exception exc){
            AMLog.debug("ReportDataUtilities.getParentAttributeID : Invalid childid: " + childid + ". Error: "+exc.getMessage());
            exc.printStackTrace();
            return toreturn;
        }
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select parentid from AM_ATTRIBUTESDEPENDENCY where childid =" + childId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                toreturn = String.valueOf(rs.getLong("parentid"));
                break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toreturn;
    }

    /**
     * Turns "resid#attid" keys into anomaly id → [profile details, list of Properties with key
     * "resid_attid" and value archived table], the shape getValuesForCalculationFromDB expects;
     * keys without a mapped profile are dropped. A profile missing from the cache triggers one
     * reload.
     */
    public static Map getAnomalyResids(List resAttKeys) {
        Map data = new HashMap();
        try {
            List propList = null;
            List entryList = null;

            for (int i = 0; i < resAttKeys.size(); i++) {
                String key = resAttKeys.get(i).toString();
                String[] temp = key.split("#");
                String resids = temp[0];
                String attids = temp[1];
                String newkey = resids + "_" + attids;
                // A key with no mapped profile gets null here and is skipped below.
                String anomalyid = getAnomalyIds(attids, resids);
                String atable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attids));
                List anomalyListForID = new ArrayList();


                // first part of details
                if (anomalyid != null) {

                    if (getAnomalyDataDetailsFromMap(anomalyid) != null) {
                        anomalyListForID = getAnomalyDataDetailsFromMap(anomalyid);
                    } else {
                        getAllAnomalyDetailsFromTable();
                        anomalyListForID = getAnomalyDataDetailsFromMap(anomalyid);
                    }
                    Properties p1 = new Properties();
                    p1.setProperty("key", newkey); //resourceid_attributeid
                    p1.setProperty("value", atable); // Archieved table name
                    if (!data.containsKey(anomalyid)) {
                        entryList = new ArrayList();
                        propList = new ArrayList();
                        propList.add(p1);
                        entryList.add(anomalyListForID); // First part of details
                        entryList.add(propList); //Second part detail
                        data.put(anomalyid, entryList);
                    } else {
                        List existingEntry = (List) data.get(anomalyid);
                        List existingProps = (List) existingEntry.get(1);
                        existingProps.add(p1);
                        existingEntry.add(existingProps);
                        data.put(anomalyid, existingEntry);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Flattens calculateAndAlert rows into "resid#attid" → anomaly id, taken from the row's last
     * element "resid_attid_anomalyid"; a later row for the same pair replaces an earlier one.
     */
    public static Map getFormattedAnomalyIds(Map anomalyMap) {
        Map data = new HashMap();
        try {
            if (anomalyMap.size() > 0) {
                Collection c = anomalyMap.keySet();
                Iterator itr = c.iterator();
                while (itr.hasNext()) {
                    String key = itr.next().toString();
                    List rows = (List) anomalyMap.get(key);
                    for (int i = 0; i < rows.size(); i++) {
                        List row = (List) rows.get(i);
                        String val = row.get(9).toString();
                        String[] temp = val.split("_");
                        String newkey = temp[0] + "#" + temp[1];
                        data.put(newkey, temp[2]);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return data;
    }

    /**
     * Returns the baseline series "time#avg@…" for the graph: 12 hours (43,200,000 ms) of hourly
     * averages from the archived table. For baseline type "0" the window ends at the movable
     * baseline's comparison time and starts 12 hours earlier; otherwise it starts on the
     * baseline-week day matching the weekday and hour of startime, at minute 10, second 7, and
     * runs 12 hours on.
     */
    public static String getAnomalyRangeDetails(String resid, String attid, String atable, String startime, String anomalyid) {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String toReturn = "";
        try {
            String attributeIds = AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", ""));
            List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
            String basetime = anomalyValues.get(1).toString();
            String sucval = anomalyValues.get(7).toString();
            String sucval2 = anomalyValues.get(8).toString();
            String alarm1 = anomalyValues.get(9).toString();
            String alarm2 = anomalyValues.get(10).toString();
            String baselinetype = anomalyValues.get(2).toString();
            String ctype = anomalyValues.get(11).toString();

            // logic to find out the time range for current month which anomaly is compared against.
            // inorder to find comparison value for exceeded row, we need to take the exact same timerange in both hours and get the value to finish things
            int week = Integer.parseInt(anomalyValues.get(3).toString());
            int month = Integer.parseInt(anomalyValues.get(4).toString());
            int year = Integer.parseInt(anomalyValues.get(5).toString());
            long[] timeList = returnStartTimeForMonth(week, month, year);
            long baseStart = timeList[0];
            long baseEnd = timeList[1];

            long customStartime = 0;
            long customEndtime = 0;
            long systime = System.currentTimeMillis();
            Date sTime = new Date(Long.parseLong(startime));

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(sTime);

            int daytoCompare = cal.get(cal.DATE);
            int hour = cal.get(cal.HOUR_OF_DAY);
            int minute = cal.get(cal.MINUTE);
            int second = cal.get(cal.SECOND);
            int millisecond = cal.get(cal.MILLISECOND);
            int dayofweek = cal.get(cal.DAY_OF_WEEK);

            if ("0".equals(baselinetype)) {

                long[] movableBaseLine = returnMovableBaseLine();
                long movableStart = movableBaseLine[0];
                long movableEnd = movableBaseLine[1];

                long[] comparisonTimes = getTimeForComparisonValues(movableStart, movableEnd);
                customEndtime = comparisonTimes[1]; // in timestamp format
                customStartime = customEndtime - 43200000L; // 12 hours

            } else {
                // Weekday and hour come from startime here, while the movable branch uses the
                // current time's weekday and hour inside getTimeForComparisonValues.
                customStartime = newCustomStartTime(baseStart, baseEnd, dayofweek, hour); // in timestamp
                customEndtime = customStartime + 43200000L; // 12 hours

            }


            String query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,"
                    + "RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "
                    + atable
                    + ",AM_ManagedObject,AM_ATTRIBUTES where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable
                    + ".ATTRIBUTEID IN (" + attributeIds + ")  and " + atable
                    + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid "
                    + " and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >=" + customStartime + " and ARCHIVEDTIME <=" + customEndtime + " order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc"; //taken total/totalcount as avg
            rs = AMConnectionPool.executeQueryStmt(query2);
            StringBuffer sbuf = new StringBuffer();
            while (rs.next()) {
                String name = rs.getString("DISPLAYNAME");
                name = EnterpriseUtil.decodeString(name);
                String val = rs.getString("AVG");
                String cotime = rs.getString("ARCHIVEDTIME");
                sbuf.append(cotime).append("#").append(val).append("@");
            }
            toReturn = sbuf.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Hour of day (0 to 23) of a millisecond time, as a string; unparseable input gives "0".
     */
    public static String returnHour(String time) {
        String val = "0";
        try {
            Date sTime = new Date(Long.parseLong(time));
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(sTime);
            int hour = cal.get(cal.HOUR_OF_DAY);
            val = String.valueOf(hour);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    // thisHourValues holds the current week's values (time and value), lastHourValues the baseline values.
    public static Map getFormatForGraph(String thisHourValues, String lastHourValues, String anomalyid) {
        // Pairs current and baseline values by hour of day and returns hour → [time, current
        // value, baseline time, baseline value, "lower - upper" range, status]. Example: baseline
        // 200 with upper 10 and lower 20 gives the range "160.0 - 220.0" (rounded, then printed as
        // floats). Hours without a baseline keep "-" in the last four fields.
        Map data = new LinkedHashMap();
        try {
            List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
            String basetime = anomalyValues.get(1).toString();
            String perc = anomalyValues.get(6).toString();
            String upperpercent = anomalyValues.get(7).toString();
            String lowerpercent = anomalyValues.get(8).toString();
            String upperpercentalarm = anomalyValues.get(9).toString();
            String lowerpercentalarm = anomalyValues.get(10).toString();
            String ctype = anomalyValues.get(12).toString();

            Map thisMap = getValuesInMapFromString(thisHourValues); // for currentweek
            Map lastMap = getValuesInMapFromString(lastHourValues);

            Collection c = thisMap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List thisRow = (List) thisMap.get(key);
                String coltime = thisRow.get(0).toString();
                String thishourvalue = thisRow.get(1).toString();
                String basecoltime = "-";
                String lasthourvalue = "-";
                String baselinerange = "-";
                String message = "-";
                if (lastMap.get(key) != null) {
                    List lastRow = (List) lastMap.get(key);
                    basecoltime = lastRow.get(0).toString();
                    lasthourvalue = lastRow.get(1).toString();
                    // The range treats the limits as percentages of the baseline value.
                    float upperrange = (Float.parseFloat(lasthourvalue) * Float.parseFloat(upperpercent)) / 100 + Float.parseFloat(lasthourvalue);
                    float lowerrange = Float.parseFloat(lasthourvalue) - (Float.parseFloat(lasthourvalue) * Float.parseFloat(lowerpercent)) / 100;

                    upperrange = Math.round(upperrange);
                    lowerrange = Math.round(lowerrange);
                    baselinerange = lowerrange + " - " + upperrange;
                    message = getPercentage(lasthourvalue, thishourvalue, upperpercent, lowerpercent, upperpercentalarm, lowerpercentalarm, ctype, perc);
                    // getPercentage returns "<alarm>_upperAlert", "<alarm>_lowerAlert" or
                    // "0_clear"; only the alarm prefix decides the label, with 1 giving
                    // "Critical", 4 "Warning" and anything else "Clear".
                    if (message.indexOf("_") != -1) {
                        String[] temp = message.split("_");
                        if ("1".equals(temp[0])) {
                            message = "Critical";
                        } else if ("4".equals(temp[0])) {
                            message = "Warning";
                        } else {
                            message = "Clear";
                        }
                    }

                }
                if (!data.containsKey(key)) {
                    List newRow = new ArrayList();
                    newRow.add(coltime);
                    newRow.add(thishourvalue);
                    newRow.add(basecoltime);
                    newRow.add(lasthourvalue);
                    newRow.add(baselinerange);
                    newRow.add(message);
                    data.put(key, newRow);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Parses "time#value@time#value@" into hour of day → [time, value], keeping the first entry
     * per hour, so with newest-first input each hour holds its latest point. A null or empty
     * string ends in the catch with an empty map.
     */
    public static Map getValuesInMapFromString(String valueString) {
        Map data = new LinkedHashMap();
        try {
            String[] pairs = valueString.split("@");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] parts = pair.split("#");
                String ctime = parts[0];
                String val = parts[1];
                String hr = returnHour(ctime);
                if (!data.containsKey(hr)) {
                    List row = new ArrayList();
                    row.add(ctime);
                    row.add(val);
                    data.put(hr, row);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Parses "yyyy-[m]m-[d]d H:mm": java.sql.Date.valueOf gives local midnight of the date, to
     * which hours and minutes are added, e.g. a time part "9:30" adds 34,200,000 ms. Input without
     * a space is logged, and any failure returns 0.
     */
    public static long parseAndReturnTimeStamp(String str) {
        long time = 0;
        try {
            if (str.indexOf(" ") != -1) {
                int i = str.indexOf(" ");
                String datePart = str.substring(0, i);
                String timePart = str.substring(i + 1);
                String hr = timePart.substring(0, timePart.indexOf(":")).trim();
                String min = timePart.substring(timePart.indexOf(":") + 1).trim();
                long hrs = Integer.parseInt(hr) * 60 * 60 * 1000;
                long mins = Integer.parseInt(min) * 60 * 1000;
                java.sql.Date d = java.sql.Date.valueOf(datePart);
                time = d.getTime();
                time = time + hrs + mins;

            } else {
                AMLog.debug("***The input time format is wrong ====>" + str);
            }
        } catch (Exception exp) {
            AMLog.debug("ReportDataUtilities : Cannot parse String in parseAndReturnTimeStamp ");
            exp.printStackTrace();
        }
        return time;
    }

    /**
     * Current time with minutes zeroed (seconds and milliseconds kept) plus 70 minutes, so
     * 14:37:25 gives 15:10:25.
     */
    public static long returnNextHour() {
        long toReturn = 0;
        try {
            Date endTimeAsDate = new Date(System.currentTimeMillis());
            Calendar cldr1 = Calendar.getInstance();
            cldr1.setTime(endTimeAsDate);
            cldr1.set(Calendar.MINUTE, 0);
            toReturn = cldr1.getTimeInMillis();
            toReturn = toReturn + 70 * 60 * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Rounds to the given number of decimals in float arithmetic: ("3.14159", 2) gives 3.14.
     * Unparseable input returns 0.
     */
    public static float roundOff(String value, int roundoff) {
        float f1 = 0;
        try {
            f1 = Float.parseFloat(value);
            float f2 = (float) Math.pow(10, roundoff);
            f1 = Math.round(f1 * f2);
            f1 = f1 / f2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f1;
    }

	/**
	 * Method used for getting the units of an attribute
	 * @param attid
	 * @return
	 */
	public static String returnUnits(String attid)
	{
		
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String units = "";
		PreparedStatement ps = null;
		try
		{
			// A grouped id such as "11@12" is looked up by its first part.
			if(attid.indexOf("@")!=-1)
			{
				String[] parts = attid.split("@");
				attid = parts[0];
			}
			String query = "select units from AM_ATTRIBUTES where ATTRIBUTEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(attid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				units = rs.getString("units");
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
		return units;
	}
	
	/**
	 * Severity of the current alert for the entity "resid_attid", or 0 when there is none.
	 */
	public static int currentStatus(String resid,String attid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int severity = 0;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select SEVERITY from Alert where ENTITY=?");
			
			ps.setString(1, resid+"_"+attid);
			rs = ps.executeQuery();
			if(rs.next())
			{
				severity = rs.getInt("SEVERITY");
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
		return severity;
		
	}
	
	/**
	 * Returns archived table name → list of [baseline week start, end] arrays, one per
	 * profile-to-resource mapping with a non-zero baseline year; equal arrays are not merged.
	 */
	public static Map returnDataForCleanUp()
	{
		Map data = new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		long[] timestamps = null;
		List timestampList = null;
		try
		{
			String query = "select AM_ANOMALYDETECTIONDETAILS.ID,AM_ANOMALYTHRESHOLDMAPPER.ID as resid,ATTRIBUTEID,NAME,BASELINEWEEK,BASELINEMONTH,BASELINEYEAR from AM_ANOMALYDETECTIONDETAILS,AM_ANOMALYTHRESHOLDMAPPER  where AM_ANOMALYTHRESHOLDMAPPER.ANOMALYID=AM_ANOMALYDETECTIONDETAILS.ID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String anomalyid = rs.getString("ID");
				String resid = rs.getString("resid");
				String attid = rs.getString("ATTRIBUTEID");
				String anomalyname = rs.getString("NAME");
				int bweek = rs.getInt("BASELINEWEEK");
				int bmonth = rs.getInt("BASELINEMONTH");
				int byear = rs.getInt("BASELINEYEAR");
				// Year 0 rows are skipped; getDataTime likewise treats year 0 as the last seven
				// days rather than a calendar week.
				if(byear==0)
				{
					continue;
				}
				timestamps = ReportDataUtilities.returnStartTimeForMonth(bweek, bmonth, byear);
				String archivedtable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attid));
				if(!data.containsKey(archivedtable))
				{
					timestampList = new ArrayList();
					timestampList.add(timestamps);
					data.put(archivedtable, timestampList);
					
				}
				else
				{
					List existing = (List) data.get(archivedtable);
					existing.add(timestamps);
				}
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return data;
	}
	
	public static long[] returnMovableBaseLine()
	{
		// Window of the seven days ending at the current hour, pinned to minute 0, second 7: at
		// 14:37 the end is 14:00:07.000 today and the start the same time seven days earlier.
		long[] toreturn = new long[2];
		try
		{
			Date eTime = new Date(System.currentTimeMillis());
			GregorianCalendar cal = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal.setTime(eTime);
			
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			cal2.set(Calendar.HOUR_OF_DAY,hour);
			cal2.set(Calendar.SECOND, 7);
			cal2.set(Calendar.MILLISECOND, 0);
			cal2.set(Calendar.MINUTE, 0);
			long endtime = cal2.getTimeInMillis();
			//one week data is considered always for movable base line
			long diff =  1*7*60*60*24;
			diff  = diff * 1000;
			long starttime = endtime - diff;
			toreturn[0] = starttime;
			toreturn[1] = endtime;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return toreturn;
	}
	/**
	 * This method is used to return anomalyID associated for resource and attribute ID
	 * @param resid
	 * @param attid
	 * @return
	 */
	public static String checkAnomalyForResourceAndAttributeID(long resid,int attid)
	{
		String returnid = null;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			// The left join keeps only anomaly mappings with no matching attribute-threshold
			// mapping for the same resource and attribute; with several rows the last one wins.
			String query = "SELECT ANOMALYID FROM AM_ANOMALYTHRESHOLDMAPPER LEFT OUTER JOIN AM_ATTRIBUTETHRESHOLDMAPPER ON AM_ANOMALYTHRESHOLDMAPPER.ID=AM_ATTRIBUTETHRESHOLDMAPPER.ID AND  AM_ANOMALYTHRESHOLDMAPPER.ATTRIBUTEID=AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE WHERE AM_ATTRIBUTETHRESHOLDMAPPER.ID IS NULL  AND AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE IS NULL AND AM_ANOMALYTHRESHOLDMAPPER.ID=" +resid + " AND AM_ANOMALYTHRESHOLDMAPPER.ATTRIBUTEID="+attid;
	       rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				 returnid = rs.getString("ANOMALYID");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return returnid;
	}
	
	/**
	 * This method is used to get all the anomaly associated in the resource and attribute ID.
	 * @return
	 */
	public static Map getAllAnomalyAssociated()
	{
		Map data = new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			String query = "select * from AM_ANOMALYTHRESHOLDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String resid = rs.getString("ID");
				String attid = rs.getString("ATTRIBUTEID");
				String anomalyid = rs.getString("ANOMALYID");
				// Key "resid_attid"; the first anomaly id read for a pair is kept.
				String key = resid+"_"+attid;
				if(!data.containsKey(key))
				{
					data.put(key, anomalyid);
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return data;
		

	}
	/**
	 * @return Returns the sevenHourGraph.
	 */
	public Map getSevenHourGraph() {
		return sevenHourGraph;
	}
	/**
	 * @param sevenHourGraph The sevenHourGraph to set.
	 */
	public void setSevenHourGraph(Map sevenHourGraph) {
		this.sevenHourGraph = sevenHourGraph;
	}
	/**
	 * @return Returns the tweleveHourGraph.
	 */
	public Map getTweleveHourGraph() {
		return tweleveHourGraph;
	}
	/**
	 * @param tweleveHourGraph The tweleveHourGraph to set.
	 */
	public void setTweleveHourGraph(Map tweleveHourGraph) {
		this.tweleveHourGraph = tweleveHourGraph;
	}
	
	
	/**
	 * StringTokenizer treats every character of token as a delimiter and drops empty tokens:
	 * ("a,,b;c", ",;") gives [a, b, c].
	 */
	public static ArrayList returnTokenizedList(String wholeString,String token)
	{
		ArrayList returnList = new ArrayList();
		StringTokenizer st = new StringTokenizer(wholeString, token);
		while(st.hasMoreTokens())
		{
			String tokenizedString = st.nextToken();
			returnList.add(tokenizedString);
		}
		return returnList;
		
	}
	
	/*
	 * Escapes quotes (and backslashes for MySQL) according to the configured database server type
	 */
	public static String encodeString(String orgiString)
	{  
		// Reads the am.dbserver.type system property, which must be set, because a null value
		// throws at the comparison. The MYSQL setting prefixes backslashes and then single quotes
		// with a backslash, the MSSQL setting doubles single quotes, and any other value returns
		// the text unchanged. Example: it's becomes it\'s for MYSQL and it''s for MSSQL.
		String dbservertype= System.getProperty("am.dbserver.type");
		if (dbservertype.equalsIgnoreCase("MYSQL"))
		{
			String delims[]={"\\","'"};
			orgiString = encodeStringUtil(orgiString,"\\",delims);
		}
		else if (dbservertype.equalsIgnoreCase("MSSQL"))
		{
			String delims[]={"'"};
			orgiString = encodeStringUtil(orgiString,"'",delims);
		}
		return orgiString;   
	}

     /**
      * Processes the delimiters one after another, each pass prefixing every occurrence of that
      * delimiter with insertString. Backslash is handled before the quote, so backslashes added in
      * the quote pass are not doubled again: a\' becomes a\\' and then a\\\'. A null string is
      * returned as null.
      */
     public static String encodeStringUtil(String str,String insertString,String[] delims) {
      if (str!= null) {
         String replacedString = "";
          for(int i=0;i<delims.length;i++) {
            StringTokenizer tokens = new StringTokenizer(str, delims[i],true);
	          while (tokens.hasMoreTokens()) {
	             String tok = tokens.nextToken();
	             if(tok.equals(delims[i])) {
	                    replacedString += insertString +tok;
	             }
	             else {
	                   replacedString += tok;
	             }
	          }
         str = replacedString;
	 replacedString ="";
	  }
       }
        return str;
     }
}
