/*
 * Answers access questions about a named user from the application database: whether the user
 * belongs to one of three all-access groups, whether the user counts as a customer or BSG user,
 * and which customers, sites or BSGs the user owns, as id-to-name tables. Every method except
 * isBSGUser runs one parameterised query on a connection taken from AMConnectionPool and reads the
 * rows into its result. On any exception it sends the customer-segmentation error page through
 * EnterpriseUtil and prints the stack trace. Its finally block closes the result set and
 * statement. isBSGUser combines isPrivilegedToAllComponents and getUserType, and no state is kept
 * between calls.
 */
package com.calvodex.it360.sp.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

public class It360SPUserManagementUtil {
	/**
	 * Returns true as soon as any group row for the user is ADMIN, USERS or ENTERPRISEADMIN. A
	 * null or empty name, no matching row, or an exception all end at the final return false.
	 */
	public boolean isPrivilegedToAllComponents(String userName) {
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			if (userName != null && !userName.equals("")) {
				query = "select GROUPNAME from AM_UserGroupTable where USERNAME=?";
				AMConnectionPool.getInstance();
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					// Each row is one group membership. Returning from inside the loop still runs
					// the finally block, so the result set and statement are closed first.
					if ("ADMIN".equals(rs.getString("GROUPNAME")) || "USERS".equals(rs.getString("GROUPNAME"))
							|| "ENTERPRISEADMIN".equals(rs.getString("GROUPNAME"))) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Derives the type from the APP_TYPE of holistic applications the user owns. CUSTOMER or SITE
	 * gives custuser and stops the scan. BSG0 or BSG1 gives bsguser, but a later CUSTOMER or SITE
	 * row replaces it. For example, rows BSG1 then SITE give bsguser, then custuser. Returns null
	 * for an empty name, no matching type, or a failure.
	 */
	public String getUserType(String userName) {
		String usrType = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null && !userName.equals("")) {
			try {
				query = "select DISTINCT APP_TYPE from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS" +
						" on USERID=OWNERID join AM_HOLISTICAPPLICATION_EXT on HAID=RESOURCEID " +
						" where USERNAME=?";
				AMConnectionPool.getInstance();
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				if(rs != null) {
					while (rs.next()) {
						String type = rs.getString("APP_TYPE");
						if("CUSTOMER".equals(type) || "SITE".equals(type)) {
							usrType = "custuser";
							break;
						}
						if("BSG0".equals(type) || "BSG1".equals(type)) {
							usrType = "bsguser";
						}
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Logged on every path, including when usrType is still null.
		AMLog.debug("[IT360-UM-DEBUG-PRINT] usrType : " + usrType);
		return usrType;
	}

	/**
	 * Maps CUSTOMERID to RESOURCENAME for customers above the sites the user owns, joining owner
	 * HAID to SITEINFO.SITEID. Only a null name is skipped, so an empty name is still queried.
	 */
	public Hashtable getPrivilegedCustomersForUser(String userName) {
		Hashtable customerTable = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null) {
			try {
				query = "select USERNAME, USERID, HAID, SITEID, CUSTOMERID, RESOURCENAME " +
						"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS " +
						"on USERID=OWNERID join SITEINFO on HAID=SITEID join AM_ManagedObject on CUSTOMERID=RESOURCEID " +
						"where USERNAME=?";
				AMConnectionPool.getInstance();
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				// The table is created only after the query has run, so a failure while preparing
				// or executing returns null. A failure during the loop returns the rows read so
				// far.
				customerTable = new Hashtable();
				while (rs.next()) {
					// Keeps the first name per customer. For example, two owned sites under
					// customer 5 give one entry. A null id or name makes Hashtable.put throw,
					// which lands in the catch.
					if (customerTable.get(rs.getString("CUSTOMERID")) == null) {
						customerTable.put(rs.getString("CUSTOMERID"), rs.getString("RESOURCENAME"));
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return customerTable;
	}

	/**
	 * Maps HAID to DISPLAYNAME for owned holistic applications of type SITE.
	 */
	public Hashtable getPrivilegedSitesForUser(String userName) {
		Hashtable siteTable = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null && !userName.equals("")) {
			try {
				query = "select HAID, DISPLAYNAME " +
						"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=? " +
						"join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=AM_HOLISTICAPPLICATION_OWNERS.HAID and ext.APP_TYPE='SITE' " +
						"join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID";
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				if(rs != null) {
					siteTable = new Hashtable();
					while (rs.next()) {
						// Rows with a null id or name are skipped because Hashtable rejects nulls.
						// A repeated HAID overwrites the earlier name.
						if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null) {
							siteTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
						}
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return siteTable;
	}

	/**
	 * Same query and first-name-wins rule as getPrivilegedCustomersForUser, but the result is a
	 * Properties, which is itself a Hashtable.
	 */
	public Properties getPrivilegedCustomerPropsForUser(String userName) {
		Properties customerTable = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null) {
			try {
				query = "select USERNAME, USERID, HAID, SITEID, CUSTOMERID, RESOURCENAME " +
						"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID " +
						"join SITEINFO on HAID=SITEID join AM_ManagedObject on CUSTOMERID=RESOURCEID " +
						"where USERNAME=?";
				AMConnectionPool.getInstance();
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				customerTable = new Properties();
				while (rs.next()) {
					if (customerTable.get(rs.getString("CUSTOMERID")) == null) {
						customerTable.put(rs.getString("CUSTOMERID"), rs.getString("RESOURCENAME"));
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return customerTable;
	}

	/**
	 * Properties version of getPrivilegedSitesForUser, filled with setProperty under the same null
	 * checks.
	 */
	public Properties getPrivilegedSitePropsForUser(String userName) {
		Properties siteTable = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null && !userName.equals("")) {
			try {
				query = "select HAID, DISPLAYNAME from AM_UserPasswordTable" +
						" join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=?" +
						" join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=AM_HOLISTICAPPLICATION_OWNERS.HAID and ext.APP_TYPE='SITE' " +
						"join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID";
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				if(rs != null) {
					siteTable = new Properties();
					while (rs.next()) {
						if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null) {
							siteTable.setProperty(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
						}
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return siteTable;
	}

	/**
	 * Returns owned SITE applications that AM_PARENTCHILDMAPPER lists as children of customerId,
	 * as HAID to DISPLAYNAME. A null or empty name or customer id skips the query and returns
	 * null.
	 */
	public Hashtable getPrivilegedSitesOfCustomerForUser(String userName, String customerId) {
		Hashtable siteTable = null;
		String query = null;
		PreparedStatement sitesOfCustForUser = null;
		ResultSet rs = null;
		query = "select HAID, DISPLAYNAME " +
				"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=? " +
				"join AM_PARENTCHILDMAPPER on PARENTID=? and CHILDID=HAID " +
				"join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=CHILDID and ext.APP_TYPE='SITE' " +
				"join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID";
		if (userName != null && !userName.equals("") && customerId != null && !customerId.equals("")) {
			try {
				//Query in case of Default Customer (getting all sites associated with the user)
				if("1".equals(customerId)) {
					// This query has no PARENTID condition, so it returns every owned site that
					// appears as a child of any parent.
					query = "select HAID, DISPLAYNAME " +
							"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=? " +
							"join AM_PARENTCHILDMAPPER on CHILDID=HAID " +
							"join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=CHILDID and ext.APP_TYPE='SITE' " +
							"join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID";
				}
				sitesOfCustForUser = AMConnectionPool.getConnection().prepareStatement(query);
				sitesOfCustForUser.setString(1, userName);
				// The second placeholder exists only in the per-customer query. customerId must
				// parse as a long; otherwise NumberFormatException reaches the catch and null is
				// returned.
				if(!"1".equals(customerId))
					sitesOfCustForUser.setLong(2, Long.parseLong(customerId));
				rs = sitesOfCustForUser.executeQuery();
				if(rs != null) {
					siteTable = new Hashtable();
					while (rs.next()) {
						if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null) {
							siteTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
						}
					}
				}
				AMLog.debug("[SPUserMgmt] returning site list associated with the user:" + userName + " sites --> " + siteTable);
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if(sitesOfCustForUser != null) {
						sitesOfCustForUser.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return siteTable;
	}

	/**
	 * Maps HAID to DISPLAYNAME for owned holistic applications whose APP_TYPE is BSG0 or BSG1,
	 * with the same null-skipping and overwrite rules as the site map.
	 */
	public Hashtable getPrivilegedBSGsForUser(String userName) {
		Hashtable bsgTable = null;
		String query = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (userName != null && !userName.equals("")) {
			try {
				query = "select HAID, DISPLAYNAME " +
						"from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=? " +
						"join AM_HOLISTICAPPLICATION_EXT ext on HAID=ext.RESOURCEID and APP_TYPE in ('BSG0', 'BSG1') " +
						"join AM_ManagedObject amo on ext.RESOURCEID=amo.RESOURCEID";
				AMConnectionPool.getInstance();
				pstmt = AMConnectionPool.getConnection().prepareStatement(query);
				pstmt.setString(1, userName);
				rs = pstmt.executeQuery();
				if(rs != null) {
					bsgTable = new Hashtable();
					while (rs.next()) {
						if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null) {
							bsgTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
						}
					}
				}
			} catch (Exception ex) {
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return bsgTable;
	}
	
	/**
	 * True only when the user is not in an all-access group and getUserType returns bsguser.
	 * Because getUserType prefers custuser, a user owning both BSG and site applications is not a
	 * BSG user. Each call runs up to two queries.
	 */
	public boolean isBSGUser(String userName) {
		String usrType = null;
		if (userName != null && !userName.equals("")) {
			boolean isPrivilegedToAllComponents = isPrivilegedToAllComponents(
					userName);
			if (!isPrivilegedToAllComponents) {
				usrType = getUserType(userName);
				if (usrType != null) {
					if (usrType.equals("bsguser")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
