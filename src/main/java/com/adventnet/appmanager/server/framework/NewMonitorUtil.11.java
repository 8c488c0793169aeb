package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletContext;

public class NewMonitorUtil {

    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, Properties typeChanges, String type) {
        changeAttributeType( attrVsTypeChangeProps, typeChanges, type, "");
    }
    
    public enum TypeConversion{
    	CONFIGSTRING_TO_PERFSTRING,CONFIGNUMERIC_TO_PERFNUMERIC,PERFSTRING_TO_CONFIGSTRING,PERFNUMERIC_TO_CONFIGNUMERIC,NO_CHANGE
    };
    
    static TypeConversion typeConversion;
    
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, Properties typeChanges, String type, String tableName){

        try{
            Iterator<String> attrIdItr = attrVsTypeChangeProps.keySet().iterator();
            ArrayList stringattributes=new ArrayList();
            ArrayList numericattributes=new ArrayList();
            
            while(attrIdItr.hasNext()) {
                String attrId = attrIdItr.next();
                Properties oldVsNewTypeProps = attrVsTypeChangeProps.get(attrId);
                String oldType = oldVsNewTypeProps.getProperty("TYPECHANGE_FROM");
                String newType = oldVsNewTypeProps.getProperty("TYPECHANGE_TO");
                
                // Type codes are paired as the enum names read: 5 to 3 is config string to perf
                // string, 6 to 0 is config numeric to perf numeric, and the reverse pairs go the
                // other way. Any other pair is NO_CHANGE. A missing TYPECHANGE_FROM or
                // TYPECHANGE_TO throws here, and the outer catch then skips every table and type
                // update.
                if(oldType.equals("5") && newType.equals("3")){
                	typeConversion=TypeConversion.CONFIGSTRING_TO_PERFSTRING;
                } else if(oldType.equals("6") && newType.equals("0")){
                	typeConversion=TypeConversion.CONFIGNUMERIC_TO_PERFNUMERIC;
                } else if(oldType.equals("3") && newType.equals("5")){
                	typeConversion=TypeConversion.PERFSTRING_TO_CONFIGSTRING;
                } else if(oldType.equals("0") && newType.equals("6")){
                    typeConversion=TypeConversion.PERFNUMERIC_TO_CONFIGNUMERIC;
                } else {
                	typeConversion=TypeConversion.NO_CHANGE;
                }
                
           
               // Only the two config-to-perf cases collect column names for table alteration and
               // register the attribute id. The perf-to-config cases only log, so no data table is
               // altered for them.
               switch (typeConversion) {
                case CONFIGSTRING_TO_PERFSTRING:
                    stringattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type,attrId));
                    ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                	break;
                case PERFSTRING_TO_CONFIGSTRING:
                    AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFSTRING_TO_CONFIGSTRING called");
                	break;
                case CONFIGNUMERIC_TO_PERFNUMERIC:
                    numericattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type,attrId));
                    ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                	break;
                case PERFNUMERIC_TO_CONFIGNUMERIC:
                    AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFNUMERIC_TO_CONFIGNUMERIC called");
                	break;
                default:
                	// No Action
                };
            }

            // A blank tableName means scalar data tables. parentList must keep the string columns
            // at index 0 and the numeric columns at index 1.
            if (!stringattributes.isEmpty() || !numericattributes.isEmpty()) {
            	if(tableName.trim().equals("")) {
            		ArrayList parentList=new ArrayList();
            		parentList.add(stringattributes);
            		parentList.add(numericattributes);
            		AMLog.debug("Change Attribute type from CONFIGSTRING_TO_PERFSTRING with parentList : "+parentList);
            		ConfMonitorUtil.alterDataTables(type, parentList);
            		
            	} else {
	              AMLog.debug("Change Attribute type CONFIGSTRING_TO_PERFSTRING with stringattributes : "+stringattributes+"\n numberic Attributes: "+numericattributes);
            	  ConfMonitorUtil.alterTabularDataTables(type, tableName, stringattributes, numericattributes);
              }
            }
            
            // Keys of typeChanges are attribute ids and values are new type codes; both are parsed
            // as int. A non-numeric entry throws inside the loop, so no batch is executed and no
            // type row changes.
            Enumeration enu = typeChanges.propertyNames();
            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(type);
			
			//Update type of attributes evenif it is config to config
            PreparedStatement changeTypes = null,changeCAMTypes=null,changeEXTTypes=null;
			// Runs after the column alteration above, for every entry in typeChanges, including
			// config-to-config changes.
			try {
                changeTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeCAMTypes = AMConnectionPool.getPreparedStatement("update AM_CAM_DC_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeEXTTypes=AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT SET DATATABLE=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=?");
                while (enu.hasMoreElements()) {
                    String ele = (String) enu.nextElement();

                    String colName = ConfMonitorConfiguration.getInstance().getAttributeName(type,ele);
                    // Period 2 is used for types in the daily list and 1 otherwise. It only
                    // selects which current data table name is looked up.
                    int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type) ? 2 : 1;
                    String dataTableName = null;
                    if("".equals(tableName.trim())) {
                        dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type,period);
                    }else{		
                        dataTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type,tableName,period);
                    }
                    // Attribute column "-1" is used for tables where the attribute is its own
                    // column. Config ids are redirected to AM_CONFIGURATION_INFO, keyed by
                    // ATTRIBUTEID with the value in CONFVALUE.
                    String attributeColumn = "-1";
                    String valueColumn = colName;
                    if ((config_id_list != null) && (config_id_list.contains(ele))) {
                        dataTableName="AM_CONFIGURATION_INFO";
                        attributeColumn="ATTRIBUTEID";
                        valueColumn="CONFVALUE";
                    }
                    int attributeType = Integer.parseInt(typeChanges.getProperty(ele));

                    changeTypes.setInt(1, attributeType);
                    changeTypes.setInt(2, Integer.parseInt(ele));
                    changeTypes.addBatch();
                    
                    changeEXTTypes.setString(1,dataTableName);
                    changeEXTTypes.setString(2,attributeColumn);
                    changeEXTTypes.setString(3,valueColumn);
                    changeEXTTypes.setInt(4, Integer.parseInt(ele));
                    changeEXTTypes.addBatch();

                    changeCAMTypes.setInt(1, attributeType);
                    changeCAMTypes.setInt(2, Integer.parseInt(ele));
                    changeCAMTypes.addBatch();
                }
                // Batches run in this order: AM_ATTRIBUTES, AM_ATTRIBUTES_EXT,
                // AM_CAM_DC_ATTRIBUTES. A failure stops the later ones, and no rollback is done
                // here.
                changeTypes.executeBatch();
				changeTypes.clearBatch();
                AMConnectionPool.executeBatch(changeEXTTypes);
				changeEXTTypes.clearBatch();
                AMConnectionPool.executeBatch(changeCAMTypes);
				changeCAMTypes.clearBatch();
            }catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	AMConnectionPool.closePreparedStatement(changeTypes);
            	AMConnectionPool.closePreparedStatement(changeEXTTypes);
            	AMConnectionPool.closePreparedStatement(changeCAMTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ConfMonitors : Something went wrong while adding columns : " + e.getMessage());
        }
    }

    public static void updateAttDisplayName(String displayname, String attributeid){
        updateAttDisplayName(displayname, attributeid, "");
    }

    /**
     * A blank unit leaves UNITS unchanged. A null unit throws and is caught, so nothing is
     * updated.
     */
    public static void updateAttDisplayName(String displayname, String attributeid, String unit){
        PreparedStatement ps = null, ps1=null;
        try {
            String updateAttQry = "update AM_ATTRIBUTES set DISPLAYNAME=?";
            if (!unit.trim().equals("")) {
                updateAttQry += ",UNITS=?";
            }
            // The id is parsed to int before concatenation, so a non-numeric id fails before any
            // statement is prepared.
            updateAttQry += " WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            String updateCamQry = "update AM_CAM_DC_ATTRIBUTES set DISPLAYNAME=? WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            ps = AMConnectionPool.getPreparedStatement(updateAttQry);
            ps.setString(1, displayname);
            if (!unit.trim().equals("")) {
                ps.setString(2, unit);
            }
            ps1 = AMConnectionPool.getPreparedStatement(updateCamQry);
            ps1.setString(1, displayname);
            // AM_CAM_DC_ATTRIBUTES only gets the display name, never the unit.
            ps.executeUpdate();
            ps1.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Matches on either the type name or the display name and returns the first row's id. Returns
     * -1 when nothing matches or on error.
     */
    public static int getResourceTypeId(String resourcetype,String displayname){

        String qry_typecheck="select RESOURCETYPEID,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=? or RESOURCETYPE=?";
        ResultSet rs=null;
        PreparedStatement ps=null;
        try {

            ps=AMConnectionPool.getPreparedStatement(qry_typecheck);
            ps.setString(1, resourcetype);
            ps.setString(2, displayname);
            rs=ps.executeQuery();
            if(rs.next()){
                return rs.getInt("RESOURCETYPEID");
            }
            return -1;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image){
        return createNewType(resourcetype,resourcegroup,baseType,displayname,sct,shortname,description,image,null,null);
    }

    public static int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image,ArrayList idList,String subgroup){
        return createNewType(resourcetype,resourcegroup,baseType,displayname,sct,shortname,description,image,idList,subgroup,false);
    }
    
    /**
     * Synchronized so that concurrent calls of this method cannot both pass the existence check
     * and insert the same type. Returns the existing id, -2 on failure, or the new resource id.
     * skipTypeCheck bypasses the existence check.
     */
    public static synchronized int createNewType(String resourcetype,String resourcegroup,String baseType,String displayname,ServletContext sct,String shortname,String description,String image,ArrayList idList,String subgroup, boolean skipTypeCheck){
        if(!skipTypeCheck) {

	    int typeid=getResourceTypeId(resourcetype,displayname);
	    if(typeid!=-1){
                AMLog.debug("Already the MonitorType is present");
	        return typeid;
	    }
        }
        int resourceid=0;
        PreparedStatement ps = null;
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            // The "<type>-TEMPLATE" managed object is created first because its RESOURCEID is
            // reused as the RESOURCETYPEID below.
            ammo.setRESOURCENAME(resourcetype+"-TEMPLATE");
            ammo.setType(resourcetype+"-TEMPLATE");
            ammo.setDISPLAYNAME(resourcetype+"-TEMPLATE");
            ammo.setDESCRIPTION("Dummy Monitor for "+resourcetype+"-TEMPLATE");
            dao.create(ammo);
            resourceid=ammo.getRESOURCEID();

            String  qry ="insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (?,?,?,?,?,?,?,?)";

            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resourceid);
            ps.setString(2, resourcetype);
            ps.setString(3, resourcegroup);
            // SUBGROUP falls back to the resource type when it is null or equal to it.
            if(subgroup != null && !subgroup.equals(resourcetype)){

                ps.setString(4, subgroup);
            }else{
                ps.setString(4, resourcetype);
            }
            ps.setString(5, displayname);
            ps.setString(6, description);
            ps.setString(7, image);
            ps.setString(8, shortname);
            ps.executeUpdate();
            // With no servlet context, the in-memory display name table is not updated. The
            // "motypedisplaynames" attribute must exist, or this throws and the method returns -2
            // after the row was inserted.
            if(sct!=null){
                Hashtable moTypes =(Hashtable) sct.getAttribute("motypedisplaynames");
                moTypes.put(resourcetype, displayname);
            }
            createHealthAndAvailIds(resourceid, resourcetype, resourcegroup, sct,idList);
            Constants.addNewTypeinSet(resourcetype);
        } catch (Exception exc) {
            AMLog.debug("Exception while trying to create the ResourceType.So contact AppManager Support");
            exc.printStackTrace();
            return -2;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceid;
    }

    public static int getBaseId(String monType){
        // A non-numeric base id from DBUtil throws NumberFormatException to the caller.
        int baseId=Integer.parseInt(DBUtil.getBaseId(monType));
        return baseId;
    }

    /**
     * Returns an empty string when no row matches or the query fails.
     */
    public static String getSchedulerClass(int baseid){
        AMConnectionPool.getInstance();
	String schedulerClass ="";
        try{

	    String qry = "select SCHEDULECLASS from AM_MONITOR_TYPES WHERE TYPEID="+baseid;
            ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()){
	    schedulerClass = rs.getString("SCHEDULECLASS");
                }
             rs.close();
            }
          catch(Exception exc){
          exc.printStackTrace();
          }
       return schedulerClass;
       }

    /**
     * The three ids are consecutive from getAttributeId. For example, 5000 gives availability
     * 5000, health 5001 and response time 5002. The 2200 to 2202 starting values are always
     * overwritten.
     */
    public static void createHealthAndAvailIds(int resourceid,String type,String grouptype,ServletContext sct,ArrayList idList){
        int temp_attid =getAttributeId();
        int availabilityid=2200;
        int healthid=2201;
	int responsetimeid=2202;
        availabilityid=temp_attid;
        healthid=availabilityid+1;
        responsetimeid=healthid+1;
        // An id list of exactly three entries overrides the generated ids
        if(idList!=null && idList.size()==3){
            availabilityid=Integer.parseInt((String)idList.get(0));
            healthid=Integer.parseInt((String)idList.get(1));
            responsetimeid=Integer.parseInt((String)idList.get(2));
        }
        NewMonitorUtil.healthAvailabilityEntry(type, availabilityid, healthid,responsetimeid,grouptype);
        try{
            // The context tables map the type name to the id as a String. A missing attribute
            // throws here, but that is caught so the fault setup below still runs.
            if(sct!=null){
                Hashtable availabilitykeys =(Hashtable)sct.getAttribute("availabilitykeys");
                availabilitykeys.put(type, String.valueOf(availabilityid));
                Hashtable healthkeys =(Hashtable)sct.getAttribute("healthkeys");
                healthkeys.put(type, String.valueOf(healthid));
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        FaultUtil.singleHealthandAvailId(String.valueOf(availabilityid), String.valueOf(healthid));
        try
        {
            AMConnectionPool.getInstance();
            Statement toinsert = AMConnectionPool.getConnection().createStatement();
            String rulesmapperentry ="insert into AM_RCARULESMAPPER values ("+resourceid+","+healthid+",1)";
            // Rule mapper rows are only prepared for "Script Monitor". The RCA mapper rows link
            // the health id to both the availability id and the response time id, and are added
            // only when RCA is enabled.
            if(type!=null && type.equals("Script Monitor")){
                toinsert.addBatch(rulesmapperentry);
                if(FaultUtil.isRCAEnabled()){
                    String rcamapperentry_avail="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+availabilityid+")";
                    String rcamapperentry_health="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+responsetimeid+")";
                    toinsert.addBatch(rcamapperentry_avail);
                    toinsert.addBatch(rcamapperentry_health);
                }
            }
       }
       catch (Exception exc)
       {
            exc.printStackTrace();
       }
    }

   /**
    * For each entry whose Type is "Argument", reads the column named by Identity from
    * AM_ARGS_<baseid> and stores the first row's value under Parameter. Entries of other types are
    * skipped, and an empty table leaves the key absent. A query error is logged and the loop
    * continues.
    */
   public static HashMap getArgumentValues(int baseid,int resourceid,ArrayList argumentlist){
	HashMap argvaluemap= new HashMap();
        for (int i=0; i < argumentlist.size(); i++)
        {
         HashMap argumentdetail=(HashMap)argumentlist.get(i);
         String argumenttype=(String)argumentdetail.get("Type");
         String identity=(String)argumentdetail.get("Identity");
	 String parameter=(String)argumentdetail.get("Parameter");
         if((argumenttype!=null)&&(argumenttype.equals("Argument")))
         {
          String argvalueqry="select "+identity+" from AM_ARGS_"+baseid;
              ResultSet argvalueset = null;
              try{
                  argvalueset=AMConnectionPool.executeQueryStmt(argvalueqry);
                  if(argvalueset.next()){
                      String argvalue=argvalueset.getString(identity);
                      argvaluemap.put(parameter,argvalue);
                  }
              }
              catch(Exception exc){
                  exc.printStackTrace();
              } finally {
                  AMConnectionPool.closeStatement(argvalueset);
              }
         }
        }
        return argvaluemap;
   }
}
