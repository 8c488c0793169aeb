package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ReportUtil{
    
    /**
     * Builds a map from attribute id to display label for every resource type, using the id#label
     * entries. A later type that gives the same id overwrites the earlier label. Any failure is
     * printed and the map filled so far is returned.
     */
    public static Map getDisplayNameForAttributes(){
        Map toReturn=new HashMap();
            try{
                ArrayList resourceTypes=ReportUtil.populateResourceTypes();
                //get all the attributes corresponding to each resourcetype  and store it in "toReturn" map
                for(int i=0;i<resourceTypes.size();i++){
                    Properties props=(Properties)resourceTypes.get(i);
                    String typeValue=props.getProperty("value");
                    if(!"Windows".equalsIgnoreCase(typeValue)){
                        List typeAttribs=ReportUtil.getAttribsForResType(typeValue);
                        for(int j=0;j<typeAttribs.size();j++){
                            String name=typeAttribs.get(j).toString();
                            // Entries are split on the first two #-separated parts; a label that
                            // holds a # is cut at that point, and an entry without # throws and
                            // ends the whole loop.
                            String[] tempName=name.split("#");
                            toReturn.put(tempName[0], tempName[1]);
                        }
                    }
                    else{
                        List windowsAttribs=ReportUtil.getAttributesForWindows();
                        for(int j=0;j<windowsAttribs.size();j++){
                            String name=windowsAttribs.get(j).toString();
                            String[] tempName=name.split("#");
                            toReturn.put(tempName[0], tempName[1]);
                        }
                    }
                    
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        
        return toReturn;
        
    }

    /**
     * Returns the localized display names of the VirtualMachine attributes. They are used only to
     * spot names that XenServerVM attributes share with them.
     */
    public static List<String> getAttributesForVirtualMachineType(){
        ResultSet rs=null;
        List<String> attList=new ArrayList<>();
        String query="select DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE='VirtualMachine'";
        try{
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                attList.add(FormatUtil.getString(rs.getString("DISPLAYNAME")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return attList;
    }
    public static List getAttributesForResourcetype(String restype) {
        return getAttributesForResourcetype(restype, false, false, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep) {
        return getAttributesForResourcetype(restype, isTrendRep, false, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep, boolean includeStringAttributes) {
        return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes) {
        return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, false);
    }
    
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes) {
    	return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, onlyFirstLevelAttributes, false);
    }
    
    /**
     * When the caller does not say, health and availability attributes follow the
     * includeStringAttributes flag.
     */
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes, boolean includeConfigurationAttributes) {
    	return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, onlyFirstLevelAttributes, includeConfigurationAttributes, includeStringAttributes);
    }
    
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes, boolean includeConfigurationAttributes, boolean includeHealthAndAvail) {
        List attList=new ArrayList();
        List<String> attListForVirtualMachineType=new ArrayList<>();
        // The restype argument may hold several types joined as a','b, so it is split on that
        // separator into one bind value per type; a null restype fails here before the null check
        // below is reached.
        String[] resTypes=restype.split("','");
        String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";

        if(restype.startsWith("VirtualMachine")){
            attListForVirtualMachineType=getAttributesForVirtualMachineType();
        }
        ResultSet rs=null;
        String query=null;
        PreparedStatement ps=null;
        try{
               if (includeStringAttributes) {
				// return all double and string attributes
				attributeCondn += " OR AM_ATTRIBUTES.TYPE IN (1, 2, 3)";
			}
			if (includeConfigurationAttributes) {
				attributeCondn += " OR AM_ATTRIBUTES.TYPE IN (5,6)";
			}

			if (restype != null) {
				if (restype.equals("HP-UX") || (restype.equals("HP-TRU64")) || (restype.equals("HP-UX / Tru64"))) {
					restype = "HP-UX";
				}
				else if(restype.equals("Sun Solaris")){
					restype = "SUN";
				}
				else if(restype.equals("File / Directory Monitor")){
					restype = "file','directory";
				}
				// Re-split after the alias mapping so the bind values match the mapped name; for
				// example "File / Directory Monitor" becomes two values, file and directory.
				resTypes = restype.split("','");
			}

			String availabilityFilter = includeHealthAndAvail ? "" : " AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";

			// The attribute-ID exclusion list is written out literally here; the SAP-CCMS and
			// widget variants below carry their own copies, so a change to one list does not reach
			// the others.
			query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(resTypes.length) + "  and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,4227,4228,9891,13068)" + " and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
			if (restype.equals("SAP-CCMS")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_CAM_DC_GROUPS.GROUPNAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,9,4227,4228,9891) and AM_ATTRIBUTES.resourcetype in ('SAP-CCMS') and " + attributeCondn + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " union " + "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,null from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=4002";
			}
			if (restype.toLowerCase().startsWith("win32_")) {
				query = "select cam.ATTRIBUTEID as ATTRIBUTEID,att.DISPLAYNAME ,att.UNITS,max(mo.type) as RESOURCETYPE from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER cam left outer join AM_ATTRIBUTES att on cam.ATTRIBUTEID=att.ATTRIBUTEID left outer join AM_ManagedObject mo on cam.RESOURCEID=mo.RESOURCEID where mo.DISPLAYNAME IS NOT NULL and mo.type= ? group by cam.ATTRIBUTEID,att.DISPLAYNAME ,att.UNITS";
			}
            
            // A Script Monitor key has the form type#resourceid; the id is parsed with
            // Integer.parseInt before it is put into the SQL, so a non-numeric id throws and falls
            // to the outer catch, which returns an empty list.
            if (restype.contains("Script Monitor#")){
                String[] temp1= restype.split("#");
                String resid=temp1[1];
				restype = temp1[0];
				resTypes = restype.split("','");
				query = "select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS, AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES_EXT,AM_ATTRIBUTES left outer join AM_Script_Resource_Attributes_Mapper on AM_ATTRIBUTES.ATTRIBUTEID=AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(resTypes.length) + "  and " + attributeCondn + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " and (AM_Script_Resource_Attributes_Mapper.RESOURCEID=" + Integer.parseInt(resid) + " or AM_ATTRIBUTES.ATTRIBUTEID in (2201,2202)) " + " order by ATTRIBUTEID";
			}
			if (restype.contains("Web Service#")) {
				String[] temp1 = restype.split("#");
				String resid = temp1[1];

				Vector opIds = DBUtil.getChildMonitorsMatchingType(resid, "Web_Service_Operation");
				restype = temp1[0];
				resTypes = restype.split("','"); 
				// The child operation ids are put in as Vector.toString() without its brackets, so
				// [12, 15] becomes 12, 15. With no child operations the IN list is empty.
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID IN (" + opIds.toString().substring(1, opIds.toString().length() - 1) + ")) OR AM_ATTRIBUTES.ATTRIBUTEID IN (3506,3503)) and AM_ATTRIBUTES.resourcetype in ('Web Service','Web_Service_Operation') and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
			}
               // Widgets that ask for all Windows types search every type in
               // Constants.server_windows at once, and keep only the highest ATTRIBUTEID for each
               // display name so a name shared by several types appears once.
               if("WindowsAllTypesForWidgets".equals(restype)){
                   resTypes=Constants.server_windows.split(",");
                query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES, AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID in (select max(ATTRIBUTEID) from AM_ATTRIBUTES where RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(resTypes.length) + " group by DISPLAYNAME) and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,9,4227,4228,9891)" + " and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
            }


			String healthid = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				// Only queries built with placeholders get bind values. The SAP-CCMS and Script
				// Monitor attribute filters add none, and the win32_ query has a single
				// placeholder, so every entry of resTypes past the first would be out of range.
				if (query.contains("?")) {
                    for (int i = 0; i < resTypes.length; i++) {
                        ps.setString(i + 1, (String) resTypes[i]);
                    }
                }
                rs=AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    // The Health row is not listed unless health and availability are requested,
                    // but its id is kept as the root for the second and third level lookups below.
                    if("Health".equals(rs.getString("DISPLAYNAME"))){
                        healthid=String.valueOf(rs.getLong("ATTRIBUTEID"));
                        // These types use a fixed health id instead of the one returned by the
                        // query, and the widget case also switches restype to Windows XP, which is
                        // the value the deeper lookups get.
                        if("WindowsAllTypesForWidgets".equals(restype)){
                            healthid="1651";
                            restype="Windows XP";
                        }
                        if("DataBase".equals(restype)){
                            healthid="3150";
                        }
                        if(!includeHealthAndAvail) {
                            continue;
                        }
                    }
					String aid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					String aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					String resTypeFromRS = FormatUtil.getString(rs.getString("RESOURCETYPE"));
					String groupName = "";
					String attributeToBeAdded = "";

					//If it is SAP CCMS resource, group names are concatenated with the display names
					if (restype.equals("SAP-CCMS")) {
						groupName = rs.getString("GROUPNAME");
					}


					//Show the resource type for web service resources.
					if (restype.equals("Web Service")) {
						aname = aname + " (" + resTypeFromRS + ")";
					}
					// Each entry has the form id#label. A unit other than empty or "-" is added
					// after the localized word "in", for example 705#Response Time in ms. A CCMS
					// group name is shown only when there is no unit.
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
						attributeToBeAdded = aid + "#" + aname + " " + FormatUtil.getString("in") + " " + unit;
					} else if (groupName != null && !"".equals(groupName)) {
						attributeToBeAdded = aid + "#" + aname + " (" + rs.getString("GROUPNAME") + ")";
					} else {
						attributeToBeAdded = aid + "#" + aname;
					}
					// A VirtualMachine attribute from XenServerVM whose display name is also a
					// VirtualMachine attribute gets its type in brackets so the two entries can be
					// told apart.
					if (restype.startsWith("VirtualMachine") && "XenServerVM".equalsIgnoreCase(resTypeFromRS) && attListForVirtualMachineType.contains(aname)) {
						attributeToBeAdded = attributeToBeAdded + " (" + resTypeFromRS + ")";
					}
					attList.add(attributeToBeAdded);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Both are closed even when the loop throws. Rows added before the failure are
                // kept and the second and third levels are still read.
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            
            
            //Get second and third level attributes
             if(!onlyFirstLevelAttributes){
                ArrayList secondLevelList = new ArrayList();
                ArrayList<String> thirdLevelAttributes = new ArrayList<String>();
                ArrayList thirdLevelListForPreconf = new ArrayList();
				// MSSQL-DB-server trend reports read their deeper levels through the MSSQL and
				// preconfigured lookups even when no Health row was found.
				if (isTrendRep && restype.equals("MSSQL-DB-server")) {
					secondLevelList = getThirdLevelAttributeForMsSQL(healthid, restype, includeStringAttributes, getSecondLevelTypes);
					thirdLevelListForPreconf = getThirdLevelAttributeForPreconf(healthid, restype, getSecondLevelTypes);
				}
                else if(!(healthid == null) && !"HAI".equals(restype))  {
                   secondLevelList=ReportUtil.getSecondLevelAttribute(healthid,includeStringAttributes,restype,getSecondLevelTypes, includeHealthAndAvail);
                   if("MSSQL-DB-server".equals(restype)){
                	   thirdLevelListForPreconf=ReportUtil.getThirdLevelAttributeForPreconf(healthid,restype,getSecondLevelTypes,includeStringAttributes);
                   }
                   else{
                      thirdLevelAttributes=ReportUtil.getThirdLevelAttribute(healthid,restype,includeStringAttributes,getSecondLevelTypes);
                   }
                   
                  
                }
                for(int i=0;i<secondLevelList.size();i++){

                    attList.add(secondLevelList.get(i).toString());
                   
                }
                //third level attribute
                  if(!(thirdLevelAttributes==null) && !(thirdLevelAttributes.isEmpty())){

                 for(int i=0;i<thirdLevelAttributes.size();i++){

                    attList.add(thirdLevelAttributes.get(i));
                   
                }
                }
                  if(!(thirdLevelListForPreconf == null) && !(thirdLevelListForPreconf.isEmpty())) {
                	  for(int i=0;i<thirdLevelListForPreconf.size();i++){

                          attList.add(thirdLevelListForPreconf.get(i).toString());
                         
                      }
                  }
                
           }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return attList;
    }

public static boolean getReportEnabledAttributesForWindows(String attributeid){
    boolean toReturn=false;
    ResultSet rs=null;
   try{
       // Only the first row found is checked, so with several ids the result depends on the row
       // order the database returns. True needs both archiving and reports enabled set to 1.
       String q1="Select ISARCHIVEING,REPORTS_ENABLED from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attributeid)+")";
       rs=AMConnectionPool.executeQueryStmt(q1);
       if(rs.next()){

           String isArchiving = rs.getString("ISARCHIVEING");
           String reportsEnabled = rs.getString("REPORTS_ENABLED");
           if(("1".equals(isArchiving)) && ("1".equals(reportsEnabled))){
                 toReturn=true;
           }

       }
       // The result set is closed only on success; after an exception it stays open.
       AMConnectionPool.closeStatement(rs);
   }
   catch(Exception ex){
       ex.printStackTrace();
   }

   return toReturn;
}

/**
 * Groups ClusterSharedVolume attributes by label, unit included, so that one label maps to all its
 * ids, giving entries such as 10,11#Free Space in MB. Map order is not fixed, so the order of the
 * list isn't either.
 */
public static List getAttributesForHyperVCluster(){
    List attributeList=new ArrayList();

    ResultSet rs=null;
    try{
    String query="select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS, "
            + "AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING "
            + "from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT "
            + "where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID "
            + "and AM_ATTRIBUTES.resourcetype in ('ClusterSharedVolume') "
            + "and AM_ATTRIBUTES.ATTRIBUTE not in ('DiskName','DiskState','MountPoints','OwnerNode','DiskPath','VolumeLabel') order by DISPLAYNAME";
    rs=AMConnectionPool.executeQueryStmt(query);
    List attribute=null;
    String temp=null;
    String tempunit=null;
    HashMap<String,List> attributeids=new HashMap();
    while(rs.next()){
        String aid = rs.getString("ATTRIBUTEID");
        String aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
        String unit = FormatUtil.getString(rs.getString("UNITS"));
        if(unit != null && !"".equals(unit)){
            aname=aname+" "+FormatUtil.getString("in")+" "+unit;
        }
        if(!attributeids.containsKey(aname)){
            List tempattribute=new ArrayList();
            tempattribute.add(aid);
            attributeids.put(aname,tempattribute);
        }
        else{
            attribute=(ArrayList)attributeids.get(aname);
            attribute.add(aid);
            attributeids.put(aname,attribute);
        }
    }
    Collection c = attributeids.keySet();
    Iterator itr = c.iterator();
    while(itr.hasNext()){
                                String key=itr.next().toString();
                                ArrayList value=(ArrayList)attributeids.get(key);
                                StringBuffer condition=new StringBuffer();
                                for(int i=0;i<value.size();i++){
                                    // No comma is added after the last id, so one id gives just 10
                                    // and two give 10,11.
                                    if(i+1 == value.size()){
                                        condition.append(value.get(i));
                                    }
                                    else{
                                        condition.append(value.get(i)+",");
                                    }
                                }
                                attributeList.add(condition.toString()+"#"+key);
    }

    }
    catch(Exception ex){
        ex.printStackTrace();
    }
    finally{
        AMConnectionPool.closeResultSet(rs);
    }
    return attributeList;
}

    public static List getAttributesForWindows(){
            return getAttributesForWindows(false);
    }

    
}
