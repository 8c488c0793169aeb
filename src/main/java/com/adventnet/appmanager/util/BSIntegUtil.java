/*
 * Reads and maintains rows of BS_Integ_Info, which link a group id (BS_ID) to a Networks view name
 * (BV_NAME) and a Traffic interface-group id (IG_ID), and builds name paths by walking HAI parent
 * links in AM_PARENTCHILDMAPPER. One row can serve both products: insert and update touch only the
 * named product's column. Delete resets that column to a sentinel (the text 'null' or 0) while the
 * other product still uses the row, and removes the row only otherwise; the availability checks
 * read those sentinels as absent. Every method catches its own exceptions, prints them and falls
 * back to an empty, false or partial result, so callers cannot tell failure from absence.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class BSIntegUtil {

    /**
     * Maps each row's key_column value to its value_column value. Rows where either value is null
     * are skipped, and a repeated key keeps the value from its last row. A failing query yields
     * whatever was collected before the error, often an empty map.
     */
    public static HashMap getQueryResultInHashMap(String query, String key_column, String value_column) {
		ResultSet rs = null;
		HashMap hmap = new HashMap();
		try
        {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			for (; rs.next(); ) {
				String key = rs.getString(key_column);
				String value = rs.getString(value_column);
                if (key != null && value != null) {
                    hmap.put(key, value);
                }
			}
		} catch (Exception e)
        {
			e.printStackTrace();
		} finally
        {
			AMConnectionPool.closeStatement(rs);
		}
		return hmap;
	}

    //Returns true if a BV name entry exists for the group, else returns false
	public static boolean isBVExists(String mgId)
    {
		ResultSet rs=null;
		try
        {
			AMConnectionPool.getInstance();
			// Matches any row for the id, whatever BV_NAME holds, including null or the 'null'
			// sentinel. A non-numeric mgId throws in parseInt and ends up as false.
			rs = AMConnectionPool.executeQueryStmt("select BV_NAME from BS_Integ_Info where BS_ID="+Integer.parseInt(mgId));
			if (rs.next()) {
			return true;
			}
		}
		catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	     AMConnectionPool.closeStatement(rs);
        }
		return false;
	}

    /**
     * Returns the BV_NAME of the first row for the id. It returns an empty string when there is no
     * row, the column is null, mgId is not numeric or the query fails. The sentinel text 'null'
     * written by deleteBSIntegInfo comes back unchanged, which is why callers test for it.
     */
    public static String getBVName(String mgId)
    {
		ResultSet rs=null;
		try
        {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select BV_NAME from BS_Integ_Info where BS_ID="+Integer.parseInt(mgId));
			if (rs.next()) {
				return rs.getString(1) != null ? rs.getString(1) : "";
			}
		}
		catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	     AMConnectionPool.closeStatement(rs);
        }
		return "";
	}

    /**
     * Looks up BS_ID either by BV_NAME, matched as text, or by IG_ID, parsed to int, choosing the
     * column case-insensitively. It returns the first match or an empty string.
     */
    public static String getBSId(String bsInfoName, String bsInfoValue) {
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
        {
			if(bsInfoName.equalsIgnoreCase("BV_NAME"))
			{
				ps = AMConnectionPool.getPreparedStatement("select BS_ID from BS_Integ_Info where BV_NAME=?");
				ps.setString(1,bsInfoValue);
				
			}
			else if(bsInfoName.equalsIgnoreCase("IG_ID"))
			{
				ps = AMConnectionPool.getPreparedStatement("select BS_ID from BS_Integ_Info where IG_ID=?");
				ps.setInt(1,Integer.parseInt(bsInfoValue));
     		}
			// With any other bsInfoName no statement was prepared, so ps is null here; the
			// resulting exception is caught and gives an empty result.
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		}
		catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	     AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
		return "";
	}
	
	/**
	 * Stores viewName for mgId, then repeats one level up the HAI parent chain with the text after
	 * the first dash. Example: viewName 'A-B-C' on group g, whose parent is p and grandparent q,
	 * stores 'A-B-C' for g, 'B-C' for p and 'C' for q. It stops when there is no parent row, the
	 * parent id is -1, or no dash remains.
	 */
	public static void insertBSIntegInfoHierarchy(String viewName, String mgId)
    {
		// Choosing update or insert keeps a single row per group; passing "Networks" is what makes
		// the BV_NAME column be written.
		if (isBVExists(mgId))
		{
			updateBSIntegInfo(mgId, viewName, null, "Networks");
		}
		else
		{
			insertBSIntegInfo(mgId, viewName, null, "Networks");
     	}
		
		ResultSet getParentDetails=null;
		try
		{
			String query1 = "select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject"
				+ " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID=" + Long.parseLong(mgId);
			AMConnectionPool.getInstance();
			getParentDetails = AMConnectionPool.executeQueryStmt(query1);
			if (getParentDetails.next()) {
				String parentId = getParentDetails.getString(1);
				if (!parentId.equals("-1"))
				{
					if (viewName.indexOf("-")!= -1) {
						String parentViewName = viewName.substring(viewName.indexOf("-") + 1);
						// This level's result set stays open until the recursive call returns, so
						// a deep chain holds one open result set per level.
						insertBSIntegInfoHierarchy(parentViewName, parentId);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(getParentDetails);
		}
	}


	/**
	 * Inserts a row carrying only the named product's column. Product names are compared
	 * case-sensitively, and any other name inserts nothing. insertBSIntegInfoHierarchy calls this
	 * only after isBVExists finds no row for mgId.
	 */
	public static void insertBSIntegInfo(String mgId, String opmBVName, String nfaGrpId, String productName)
    {
	   PreparedStatement ps=null,ps1=null;
		try
        {
			if(productName.equals("Networks"))
			{
	            ps = AMConnectionPool.getPreparedStatement("insert into BS_Integ_Info (BS_ID, BV_NAME) values (?, ?)");
		        ps.setInt(1, Integer.parseInt(mgId));
			    ps.setString(2, opmBVName);
			    ps.executeUpdate();
			}
			if(productName.equals("Traffic"))
			{
	            ps1 = AMConnectionPool.getPreparedStatement("insert into BS_Integ_Info (BS_ID, IG_ID) values (?, ?)");
		        ps1.setInt(1, Integer.parseInt(mgId));
			    ps1.setInt(2, Integer.parseInt(nfaGrpId));
				ps1.executeUpdate();
			}
		}
		catch (Exception ex)
        {
			ex.printStackTrace();
	}
        finally
        {
		AMConnectionPool.closePreparedStatement(ps);
		AMConnectionPool.closePreparedStatement(ps1);
        }
	}

	/**
	 * Writes only the named product's column of an existing row. An empty-string value leaves the
	 * row unchanged, while a null view name passes that check and is written as SQL NULL.
	 */
	public static void updateBSIntegInfo(String mgId, String opmBVName, String nfaGrpId,String productName) {
	PreparedStatement ps=null,ps1=null;
		try
        {
			if(productName.equals("Networks"))
			{
				if(!"".equals(opmBVName))
				{
	           		 ps = AMConnectionPool.getPreparedStatement("update BS_Integ_Info set BV_NAME = ? where BS_ID = ?");
	            	 ps.setString(1, opmBVName);
	            	 ps.setInt(2, Integer.parseInt(mgId));
	             	 ps.executeUpdate();
				}
            }
			if(productName.equals("Traffic"))
			{
				if(!"".equals(nfaGrpId))
				{
	            	ps1 = AMConnectionPool.getPreparedStatement("update BS_Integ_Info set IG_ID = ? where BS_ID = ?");
	            	ps1.setInt(1, Integer.parseInt(nfaGrpId));
	                ps1.setInt(2, Integer.parseInt(mgId));
	                ps1.executeUpdate();
				}
			}
		}
		catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	          AMConnectionPool.closePreparedStatement(ps);
		  AMConnectionPool.closePreparedStatement(ps1);
        }
	}

	/**
	 * Releases the row for one product. When the other product still uses it, only this product's
	 * column is reset to the sentinel that isBSAvailInProduct treats as absent: 'null' text for
	 * BV_NAME, 0 for IG_ID. Otherwise the whole row is deleted.
	 */
	public static void deleteBSIntegInfo(String mgId, String productName) {
		try
        {
			// Parsing first makes a non-numeric id fail before any statement runs.
			long mgIdLong = Long.parseLong(mgId);
			if (productName.equals("Networks")) {
                if (isBSAvailInProduct(mgId, "Traffic")) {
					AMConnectionPool.getInstance();
					// The literal text 'null' is stored here, not SQL NULL, and isBSAvailInProduct
					// compares against that text.
					AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set BV_NAME = 'null' where BS_ID = " + mgIdLong);
                } else {
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("delete from BS_Integ_Info where BS_ID = " + mgIdLong);
				}
			}
			if (productName.equals("Traffic")) {
                if (isBSAvailInProduct(mgId, "Networks")) {
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set IG_ID = 0 where BS_ID = " + mgIdLong);
                } else {
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("delete from BS_Integ_Info where BS_ID = " + mgIdLong);
				}
			}
		} catch (Exception ex)
        {
			ex.printStackTrace();
		}
	}

	/**
	 * Reports whether the row for mgId holds a live value for the product, with the product name
	 * compared case-insensitively here. A live value is a BV_NAME that is neither null nor the
	 * text 'null', or an IG_ID that is neither null nor 0. A missing row, another product name or
	 * an error gives false.
	 */
	public static boolean isBSAvailInProduct(String mgId, String productName)
    {
		ResultSet rs=null;
		ResultSet rs1=null;
		try
        {
				if(productName.equalsIgnoreCase("Networks"))
				{
					AMConnectionPool.getInstance();
					rs = AMConnectionPool.executeQueryStmt("Select BV_NAME from BS_Integ_Info where BS_ID = " + Long.parseLong(mgId));
					if(rs.next()) {
                      if (rs.getString(1) != null && !rs.getString(1).equalsIgnoreCase("null")) {                            
                            return true;
					}
				}
				}
				if(productName.equalsIgnoreCase("Traffic"))
				{
					AMConnectionPool.getInstance();
					rs1 = AMConnectionPool.executeQueryStmt("Select IG_ID from BS_Integ_Info where BS_ID = " + Long.parseLong(mgId));
					if (rs1.next()) {
                       if (rs1.getString(1) != null && rs1.getInt(1) != 0)
					{ 
					  return true;
					}
					}

				}
				
		} catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
		AMConnectionPool.closeResultSet(rs);
		AMConnectionPool.closeResultSet(rs1);
        }
		return false;
	}

	/**
	 * Walks up the HAI parent chain from subGroupId, appending each parent's RESOURCENAME plus a
	 * dash, nearest parent first. Example: a group under P1, which is under top-level P2, turns ''
	 * into 'P1-P2-'. Recursion ends at the first group with no HAI parent row.
	 */
	public static String getTOPLevelAPMMGsNames(String mgNamesString, String subGroupId)
    {
		ResultSet rs=null;;
		 try
        {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID,"
					+ " AM_ManagedObject.RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject "
					+ " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' "
					+ " and AM_PARENTCHILDMAPPER.CHILDID=" + Long.parseLong(subGroupId));
				if (rs.next()) {
					String immPGId = rs.getString(1);
					String immPGName	= rs.getString(2);
					mgNamesString = mgNamesString +  immPGName + "-";
					mgNamesString = getTOPLevelAPMMGsNames(mgNamesString, immPGId);
				}
		} catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	        AMConnectionPool.closeStatement(rs);
        }
	   return mgNamesString;
	}
			
	/**
	 * Performs the same upward walk as getTOPLevelAPMMGsNames, but names each parent by the part
	 * of its BV_NAME before the first dash. It falls back to the resource name when BV_NAME is
	 * empty or the 'null' sentinel. Example: a parent whose BV_NAME is 'Core-Region' contributes
	 * 'Core-'.
	 */
	public static String getTOPLevelIntegMGsNames(String mgNamesString, String subGroupId)
    {
		ResultSet rs=null;
		try 
        {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "
				+ " where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' "
				+ " and AM_PARENTCHILDMAPPER.CHILDID=" + Long.parseLong(subGroupId));
            if (rs.next()) {
                String immPGId = rs.getString(1);
                if (immPGId != null && !immPGId.equals("")) {
					String immPGName	= getBVName(rs.getString(1));
                    if (!immPGName.equals("") && !immPGName.equalsIgnoreCase("null")) {
						if (immPGName.contains("-")) {
							immPGName = immPGName.substring(0, immPGName.indexOf("-"));
						}
                    } else {
					immPGName	= ExtProdUtil.getResName(immPGId);
					}
					mgNamesString = mgNamesString + immPGName + "-";
					mgNamesString = getTOPLevelIntegMGsNames(mgNamesString, immPGId);
				}
			}
		} catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
	     AMConnectionPool.closeStatement(rs);
        }
	 return mgNamesString;
	}

	/**
	 * Turns the nearest-first ancestor names into a comma-separated list of dashed chains, each
	 * running from one ancestor up to the top. Example: 'P1-P2-P3-' splits into [P1, P2, P3],
	 * because split drops the trailing empty piece, and yields 'P1-P2-P3,P2-P3,P3'. A group
	 * without HAI parents gives an empty string.
	 */
	public static String getPathOfSubGroup(String subGroupId) 
    {
		String path = "";
            String immediateParent =(getTOPLevelIntegMGsNames("", subGroupId));
		 try
            {
				if (immediateParent == null || immediateParent.equals("")) {
                return path;
            }
            String parentName = "";
				String[] parentGpNamesArr = immediateParent.split("-");
				Vector parentGpList = new Vector();
            int noOfPGs = parentGpNamesArr.length;
            int k, m = 0;
				// k + m always equals noOfPGs - 1, so pass m joins names m through the last one;
				// with three names the passes cover 0..2, 1..2 and 2..2.
				for (k = (noOfPGs - 1); k >= 0; k--) {
				for (int i = m; i <= (k + m); i++) {
					parentName = parentName + parentGpNamesArr[i] + "-";
				}
				m++;
				parentGpList.add(parentName.substring(0, parentName.length() - 1));
					parentName = ""; 

			}
                for (k = 0; k < parentGpList.size(); k++) {
				path = (path +  (String) parentGpList.get(k)) +	",";
			}
				// Drops the final comma; the list has one entry per name, so it is not empty at
				// this point.
				path = path.substring(0, path.length() - 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return path;
	}

    /**
     * Collects the children of haid that are also listed as OpManager external devices and returns
     * two comma-terminated lists. DEVICES_LIST holds each device name once, plus the owning
     * router's name for each interface; INTERFACES_LIST holds the interface names. A key is set
     * only when its list is non-empty, and the order follows HashMap iteration, so it is not
     * fixed.
     */
    public static Properties getOPMResources(String haid) {
		Properties opmDevicesDetails  = new Properties();
        try {
            String query = "select AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE"
                           + " from AM_ManagedObject inner join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID"
                           + " where AM_PARENTCHILDMAPPER.PARENTID=" + Long.parseLong(haid) + " and AM_ManagedObject.RESOURCENAME IN (select ExternalDeviceDetails.NAME from ExternalDeviceDetails where TYPE like 'OpManager-%')";
            // Rows are keyed by resource name, so two children with the same name collapse into
            // one entry; JDBC matches the column labels case-insensitively.
            HashMap opmDeviceAndTypeMap = getQueryResultInHashMap(query, "resourcename", "type");

            AMLog.debug("BSIntegUtil method : opmDevicesAndTypeMap - " + opmDeviceAndTypeMap);
            String deviceNames = "";
            String interfacesNames = "";

            ArrayList interfacesList = new ArrayList();
            if (!opmDeviceAndTypeMap.isEmpty()) {
                for (Object ob : opmDeviceAndTypeMap.entrySet()) {
                    Map.Entry<String, String> entry = (Map.Entry)ob;
                    String resName = entry.getKey();
                    String resType = entry.getValue();
                    if (resType.startsWith("OpManager-Interface")) {
                        String routerName = ExtProdUtil.getRouterNameOfInterface(resName);
                        // Router names are matched as whole items, so a router already listed
                        // is not added again.
                        if (!deviceNames.contains("," + routerName + ",") && !deviceNames.startsWith(routerName + ",")) {
                            deviceNames = deviceNames + routerName + ",";
                        }
                        interfacesList.add(resName);
                    } else {
                        // Uses the same whole-item test as for router names. With deviceNames
                        // 'r1,r2,', the name 'r2' is found as ',r2,' and skipped, while 'r'
                        // matches neither form and is added.
                        boolean i = (deviceNames.contains("," + resName + ",")) ? false : (!deviceNames.startsWith(resName + ","));
                        if (i) {
                            deviceNames = deviceNames + resName + ",";
                        }
                    }
                }

                if (deviceNames != null && !deviceNames.equals("")) {
                    opmDevicesDetails.setProperty("DEVICES_LIST", deviceNames);
                }
            }
            // Interface names come from the map's unique keys, so this list needs no duplicate
            // check.
            if (!interfacesList.isEmpty()) {
                for (int i = 0; i < interfacesList.size(); i++) {
                    interfacesNames += interfacesList.get(i) + ",";
                }
                if (interfacesNames != null && !interfacesNames.equals("")) {
                    opmDevicesDetails.setProperty("INTERFACES_LIST", interfacesNames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opmDevicesDetails;
    }

	/**
	 * Returns the row's IG_ID as text when it is set and not 0, the sentinel deleteBSIntegInfo
	 * leaves behind. Otherwise it returns an empty string, including for a missing row or a
	 * non-numeric mgId.
	 */
	public static String getIFGroupId(String mgId) {
  	ResultSet rs=null;
		try
        {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select IG_ID from BS_Integ_Info where BS_ID=" + Long.parseLong(mgId));
			if (rs.next()) {
				if (rs.getString(1) != null && rs.getInt(1) != 0) {
					return rs.getString(1);
                }
		}
		} catch (Exception ex)
        {
			ex.printStackTrace();
		}
        finally
        {
		AMConnectionPool.closeStatement(rs);
      }
		return "";
	}
}
