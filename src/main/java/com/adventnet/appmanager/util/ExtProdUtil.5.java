package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

// Helpers that add attribute, managed object and resource type rows, manage
// parent-child and dependency links, and look up resource ids and names.
public class ExtProdUtil {

    /**
     * Adds one AM_ATTRIBUTES row per key of attrDetails, numbering them after the highest id above
     * 10000. Each new row is linked as a child of the type's health attribute (TYPE '2').
     */
    public static void addAMAttributesTable(String type, Hashtable attrDetails) {
        long attriIdToReturn = 10001;
        ResultSet rs = null;
        ResultSet set = null;
        Statement stmt = null;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null;
        try {
            long minResId = 10000L;
            ps1 = AMConnectionPool.getPreparedStatement("SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID> ?");
            ps1.setLong(1, minResId);
            rs = AMConnectionPool.executeQuery(ps1);
            if (rs.next()) {
                attriIdToReturn = rs.getLong(1);
            }
            AMConnectionPool.closeStatement(rs);
            // Stays 0 when the type has no health attribute, and the dependency rows are then
            // written with parent 0.
            int healthAttrId = 0;

            ps2 = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE= ? and TYPE='2'");
            ps2.setString(1, type);
            set = AMConnectionPool.executeQuery(ps2);
            if (set.next()) {
                healthAttrId = set.getInt("ATTRIBUTEID");
            }
            AMConnectionPool.closeStatement(set);
            // The first id this call assigns, used as the start of the cache refresh below. For
            // example, with a current max of 10050, the new rows get 10051, 10052 and so on.
            long firstAttrtoInsert = attriIdToReturn+1;
            Enumeration en = attrDetails.keys();
            // Hashtable key order is unspecified, so which attribute name gets which id is not
            // fixed between runs.
            while(en.hasMoreElements()){
            	try{
                // Incremented before the insert so the first row gets max+1 rather than reusing
                // max.
                attriIdToReturn++;

                String attrName = (String)en.nextElement();
                // Every value must be a Properties. A missing "unit" or "displayName" is stored as
                // a null column.
                Properties attrProps= (Properties) attrDetails.get(attrName);
                String unit = attrProps.getProperty("unit");
                String displayName = attrProps.getProperty("displayName");
                ps3 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values( ?, ?, ?,'0', ?, ?)");
                ps3.setLong(1, attriIdToReturn);
                ps3.setString(2, type);
                ps3.setString(3, attrName);
                ps3.setString(4, displayName);
                ps3.setString(5, unit);
                ps3.execute();

                String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('"+healthAttrId+"','"+attriIdToReturn+"')";
                stmt = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
                stmt.executeUpdate(insertDependencyQuery);
            	}finally{
            		AMConnectionPool.closePreparedStatement(ps3);
            	}           
            
            }
            // Runs only if every insert succeeded. A failure jumps to the outer catch, skipping
            // the refresh, while rows already inserted remain.
            AttributesGlobalCache.updateAttributesDetailsinCache(firstAttrtoInsert,true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closePreparedStatement(ps1);
        	AMConnectionPool.closePreparedStatement(ps2);
        	AMConnectionPool.closePreparedStatement(ps3);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns RESID as a String and ALREADYADDED as a Boolean. The table is empty if the lookup or
     * create throws.
     */
    public static Hashtable addAMMOTable(String resourceName, String type, String dispName){
        Hashtable table = new Hashtable();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            int resId = -1;
            boolean alreadyAdded = false;
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ? and TYPE=?");
            ps.setString(1, resourceName);
            ps.setString(2,type);
            rs = AMConnectionPool.executeQuery(ps);
            // An existing row with the same name and type is reused, so no duplicate managed
            // object is created.
            if(rs.next()){
                alreadyAdded = true;
                table.put("RESID", rs.getString("RESOURCEID"));
                table.put("ALREADYADDED", alreadyAdded);
            }
            if(alreadyAdded){
                return table;
            }
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(type);
            ammo.setDISPLAYNAME(dispName);
            ammo.setDESCRIPTION("OpManager Device Monitor for "+resourceName);
            dao.create(ammo);
            resId = ammo.getRESOURCEID();
			AppManagerUtil.logMonitorAdditon(String.valueOf(resId),
					"System Operation");// No I18N
            // Predefined actions are applied only to a positive id. Their failure is logged and
            // does not change the returned table.
            if(resId > 0){
                try {
                    AMPredefinedActionConfiguration.applyPredefinedActions(resId);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            table.put("RESID", ""+resId);
            table.put("ALREADYADDED", alreadyAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return table;
    }


    /**
     * Builds the display and short name from the parts of type between dashes. For
     * "OpManager-Router-Cisco", the default branch gives "Router", while Site24x7, or OpManager on
     * the admin server, gives "Router-Cisco". In the default branch, type needs at least two
     * dashes, or substring throws. Errors are logged and rethrown.
     */
    public static void addAMManResourcetypeTable(String type, String category,String productName)throws Exception{
        AMConnectionPool.getInstance();
        String insertQuery = null;
        String displayType = type;
        int startIndex = displayType.indexOf("-");
        int lastIndex = displayType.lastIndexOf("-");
        String imgPath = "";
        // Category is matched case-insensitively and the first matching word wins, in the order
        // below. Anything unmatched gets the generic network device icon.
        String tempType = category.toLowerCase();
        PreparedStatement ps = null;
        try {
            if(tempType.contains("router"))
                imgPath = "/images/icon_router.gif";
            else if(tempType.contains("interface"))
                imgPath = "/images/icon_interface.gif";
            else if (tempType.contains("firewall"))
                imgPath = "/images/icon_firewall.gif";
            else if (tempType.contains("wireless"))
                imgPath = "/images/icon_wireless.gif";
            else if (tempType.contains("domaincontrollers"))
                imgPath = "/images/icon_domaincontroller.gif";
            else if (tempType.contains("switch"))
                imgPath = "/images/icon_switch.gif";
            else if (tempType.contains("printer"))
                imgPath = "/images/icon_printer.gif";
            else if (tempType.contains("voip"))
                imgPath = "/images/icon_voip.gif";
            else if (tempType.contains("ups"))
                imgPath = "/images/icon_ups.gif";
            else if (tempType.contains("lun"))
                imgPath = "/images/icon_lun.gif";
            else if (tempType.contains("opstor"))
                imgPath = "/images/icon_monitors_San.gif";
            else 
                imgPath = "/images/icon_monitors_nwd.gif";
            // Site24x7 replaces the category icon with its own.
            if(productName.equals("Site24x7")){
                displayType = displayType.substring(startIndex+1, displayType.length());
                imgPath = "/images/site24x7.gif";
            }else if(EnterpriseUtil.isAdminServer && "OpManager".equals(productName)){
            	displayType = displayType.substring(startIndex+1, displayType.length());
            }else{
            	displayType = displayType.substring(startIndex+1, lastIndex);        	
            }
            ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setLong(1, new Integer(DBQueryUtil.getIncrementedID("RESOURCETYPEID", "AM_ManagedResourceType")).longValue());
            ps.setString(2, type);
            ps.setString(5, displayType);
            ps.setString(6, type);
            ps.setString(8, displayType);
            // OpStor always uses the SAN icon and group, whatever icon was chosen above.
            if (productName.equals("OpStor")) {
                ps.setString(3, "SAN");
                ps.setString(4, category);
                ps.setString(7, "/images/icon_monitors_San.gif");
            }else if(productName.equals("Site24x7")){
                ps.setString(3, "EMO");
                ps.setString(4, productName);
                ps.setString(7, imgPath);
            }else {
                ps.setString(3, "NWD");
                ps.setString(4, category);
                ps.setString(7, imgPath);
            }
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Creates the Availability (TYPE '1') and Health (TYPE '2') attributes once per resource type.
     * Returns HEALTHATTRID and ALREADYADDED.
     */
    public static Hashtable addAMAttributesTable(String type){
        Hashtable table = new Hashtable();
        int attriIdToReturn = 10001;

        ResultSet rs = null;
        ResultSet set = null;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null;
        Statement stmt = null;
        try {
            ps1 = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE= ? and TYPE='2'");
            ps1.setString(1, type);
            set = AMConnectionPool.executeQuery(ps1);
            int tempHealthId = -1;
            boolean typeAlreadyPresent = false;
            // If a health attribute already exists for the type, nothing is inserted and its id is
            // returned.
            if (set.next()) {
                typeAlreadyPresent = true;
                table.put("HEALTHATTRID", set.getInt("ATTRIBUTEID"));
                table.put("ALREADYADDED", typeAlreadyPresent);
            }
            if (!typeAlreadyPresent) {
                long minResId = 10000L;
                ps2 = AMConnectionPool.getPreparedStatement("SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID> ?");
                ps2.setLong(1, minResId);
                rs = AMConnectionPool.executeQuery(ps2);
                // The two ids are consecutive: Availability gets max+1 and Health gets max+2.
                // insertAMAttriDependencyTable relies on this by taking availability as
                // healthId-1.
                if (rs.next()) {
                    attriIdToReturn = rs.getInt(1);
                    attriIdToReturn++;
                }
                // Collects both ids, for example "10051,10052", for the cache refresh at the end.
                String newAttr = String.valueOf(attriIdToReturn);
                ps3 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values( ?, ?,'Availability','1','Availability')");
                ps3.setLong(1, attriIdToReturn);
                ps3.setString(2, type);
                ps3.execute();

                attriIdToReturn++;
                newAttr = newAttr.concat(","+String.valueOf(attriIdToReturn));

                ps4 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values( ?, ?,'Health','2','Health')");
                ps4.setLong(1, attriIdToReturn);
                ps4.setString(2, type);
                ps4.execute();
                AMAttributesCache.getHealthId(type);
                // Health is the parent and Availability the child.
                String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('"+ attriIdToReturn+"','"+(attriIdToReturn-1)+"')";
                stmt = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
                stmt.executeUpdate(insertDependencyQuery);
                table.put("HEALTHATTRID", attriIdToReturn);
                table.put("ALREADYADDED", typeAlreadyPresent);
                AttributesGlobalCache.updateAttributesDetailsinCache(newAttr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closeResultSet(set);
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps1);
        	AMConnectionPool.closePreparedStatement(ps2);
        	AMConnectionPool.closePreparedStatement(ps3);
        	AMConnectionPool.closePreparedStatement(ps4);
        	try {
                if (stmt != null) {
                    stmt.close();
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return table;
    }
	
	/**
	 * Non-numeric ids throw NumberFormatException from the parse below, which is outside the try.
	 * The delete statement is written to the update file through EnterpriseUtil, and dependent
	 * attributes are then added for the pair.
	 */
	public static void insertParentChild(String parentid, String childid){
		AMConnectionPool.getInstance();
		long id = DBUtil.insertParentChildMapper(Integer.parseInt(parentid), Integer.parseInt(childid));

		String replaceQuery1 = "Delete from AM_PARENTCHILDMAPPER where PARENTID="+parentid+" & CHILDID="+childid;
		String replaceQuery2 = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values ("+id+","+parentid+","+childid+")";
		try{
			EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
			new AMAttributesDependencyAdder().addDependentAttributes(Integer.parseInt(parentid), Integer.parseInt(childid));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs RCA on the group for ids 17 and 18, the same ids used as parents of availability and
	 * health in insertAMAttriDependencyTable. Both calls share one timestamp.
	 */
	public static void callApplyRCAForThisMG(String haid){
		try {
			long currentTime = System.currentTimeMillis();
			new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 17,
					currentTime, true, true, 1);
			new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 18,
					currentTime, true, false, 2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * healthId must be a health attribute id whose availability attribute is healthId-1, as
	 * created by addAMAttributesTable(String). Health is linked under 18 and availability under
	 * 17. Each insert runs directly, and a delete/insert pair is written to the update file.
	 * Exceptions reach the caller.
	 */
	public static void insertAMAttriDependencyTable(int healthId) throws Exception{
		AMConnectionPool.getInstance();
		String insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18',"+healthId+")";

		String replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='18' & CHILDID='"+healthId+"'";
		String replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18',"+healthId+")";
		AMConnectionPool.executeUpdateStmt(insertquery);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);

		int avaId = healthId-1;       
		insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17',"+avaId+")";
		replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='17' & CHILDID='"+avaId+"'";
		replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17',"+avaId+")";
		AMConnectionPool.executeUpdateStmt(insertquery);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);
	}
	/**
	 * Returns "-1" when nothing matches or the lookup fails. Only the first of several matches is
	 * used.
	 */
	public static String getResId(String resName, String type){
		String resourceId = "-1";
		ArrayList<Long> res_ids;
		try {
			res_ids = DBQueryUtil.getResourceIdForNameAndType(resName, type, "=", "=");
			if(res_ids != null && res_ids.size() > 0){
				resourceId = String.valueOf(res_ids.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * Matches types that start with the product name, for example "OpManager%". A null or empty
	 * product name skips the lookup and returns "-1".
	 */
	public static String getResId(String resName, int prodId){
		String prodName = getProductName(prodId);
		String resourceId = "-1";
		ArrayList<Long> res_ids;
		if(prodName != null && (prodName ==null || !prodName.equals(""))){
			try {
				res_ids = DBQueryUtil.getResourceIdForNameAndType(resName, prodName.concat("%"), "=", "like");
				if(res_ids != null && res_ids.size() > 0){
					resourceId = String.valueOf(res_ids.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resourceId;
	}
	
	/**
	 * Returns null, not an empty array, when the router has no interfaces or the query fails. On
	 * the admin server, only ids below EnterpriseUtil.RANGE are included.
	 */
	public static String[] getInterfaceIds(String resName){
		String[] resourceIds = null;
		ArrayList<String> list;
		ResultSet rs = null;
        PreparedStatement ps = null;
		try {
			list = new ArrayList<String>();
			StringBuilder query = new StringBuilder("select RID from ExternalDeviceInterfaceDetails where ROUTERNAME= ?");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and RID < "+EnterpriseUtil.RANGE);
			}
            ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resName);
			rs = AMConnectionPool.executeQuery(ps);
			for(;rs.next();){
				list.add(String.valueOf(rs.getLong("RID")));
			}
			if(list.size() > 0){
				resourceIds = list.toArray(new String[list.size()]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
		return resourceIds;
	}

	/**
	 * Returns null when no interface monitors exist. The admin server limits ids to below
	 * EnterpriseUtil.RANGE.
	 */
	public static String[] getAllInterfaceIds(){
		String[] resourceIds = null;
		ArrayList<String> list;
		ResultSet rs = null;
		try {
			list = new ArrayList<String>();
			StringBuilder query = new StringBuilder("select RESOURCEID from AM_ManagedObject where TYPE like 'OpManager-Interface%'");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and RESOURCEID < "+EnterpriseUtil.RANGE);
			}
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			for(;rs.next();){
				list.add(rs.getString("RESOURCEID"));
			}
			if(list.size() > 0){
				resourceIds = list.toArray(new String[list.size()]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}			
		}
		return resourceIds;
	}
	
	/**
	 * Returns "-1" when no device row matches, and the first row's name when several do.
	 */
	public static String getDisplayName(String resName){
		String displayName = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select DISPLAYNAME FROM ExternalDeviceDetails WHERE ExternalDeviceDetails.NAME= ?");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and ExternalDeviceDetails.RID < "+EnterpriseUtil.RANGE);
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				displayName = rs.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return displayName;
	}

}
