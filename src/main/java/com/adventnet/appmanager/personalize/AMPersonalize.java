/*
 * Builds a user's header tabs and the catalogue of tabs they may pick, and chooses the tab to open
 * first. The data comes from a static username-to-role cache, the per-user tab order cached in
 * DBUtil, and database tables of tabs, monitor groups and dashboards. getOrderedTabIdList reads
 * the user's saved order and falls back to getDefaultTabs when nothing survives its filters, while
 * getAllTabs groups every selectable tab under category labels. Role checks go through
 * getUserRole, which fills the shared cache on a miss; loadUsernameRoleMap rebuilds the cache.
 * Tabs are identified as "id_type" strings, where type "3" is a monitor group and "4" a dashboard.
 */
package com.adventnet.appmanager.personalize;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class AMPersonalize {
	/**
	 * Filled once when the class loads and keyed by lower-cased username. It is a plain HashMap
	 * that getUserRole also writes to on lookups that miss.
	 */
	private static HashMap<String, String> usernamerolemap = initUserNameRole();

	private static ConcurrentHashMap<String, String> globaltabs = new ConcurrentHashMap<String, String>();
	public static String tabtoFocusOnRedirect="";
	/**
	 * On a query failure it prints the trace and returns whatever rows were read before the
	 * failure, so callers get an empty or partial map, never null.
	 */
	private static HashMap<String, String> initUserNameRole(){
		HashMap<String, String> usernamerolemap = new HashMap<String, String>();
		ResultSet res = null;
		try {
							
			 res = AMConnectionPool.executeQueryStmt("select * from AM_UserGroupTable order by GROUPNAME desc");
			 while(res.next()) {
				 // Lower-casing the key makes later lookups case-insensitive. When a name appears
				 // in several rows, the row read last overwrites the earlier ones.
				 usernamerolemap.put(res.getString(1).toLowerCase(), res.getString(2));
			 }
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(res);
		}
		return usernamerolemap;
	}
	
	/**
	 * Reads conf/tabs.conf under PureUtils.rootDir as a Properties file. A missing or unreadable
	 * file yields an empty map, and a parse error part-way yields the entries loaded so far.
	 */
	private static ConcurrentHashMap<String, String> initGlobalTabs(){
		ConcurrentHashMap<String, String> globaltabs = new ConcurrentHashMap<>();
		InputStream loadpropsIO = null;
		try {
			loadpropsIO = new FileInputStream(new File(PureUtils.rootDir+File.separator+"conf"+File.separator+"tabs.conf"));
			Properties tabprops = new Properties();
			tabprops.load(loadpropsIO);
			// The raw cast is needed because Properties is a Map of Object to Object.
			// Properties.load only stores String keys and values.
			globaltabs.putAll((Map) tabprops);
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally {
			if(loadpropsIO != null) {
				try {
					loadpropsIO.close();
				}catch(Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		return globaltabs;
	}
	/**
	 * Whether the "Ask Zia" tab is shown for the given user role. Only the
	 * ADMIN and ENTERPRISEADMIN roles get it.
	 * 
	 * @param userrole
	 * @return
	 */
	private static boolean isAskZiaTabAllowed(String userrole) {
		// A null role matches neither constant, so it gets false.
		return (("ADMIN".equals(userrole) || "ENTERPRISEADMIN".equals(userrole)));
	}
	/**
	 * Returns the sorted user's tabs
	 * @param request
	 * @param consoletype is 'sla' for the SLA tabs, otherwise admin tabs are returned.
	 * @return A list of tabs.
	 */
	public static List<HashMap<String, String>> getOrderedTabIdList(HttpServletRequest request,String consoletype){
		// Each map carries TABID, TABTYPE, TABLINK and usually TABNAME. The list is returned in
		// the order stored for the user.
		ArrayList<HashMap<String, String>> selectedtaborder = new ArrayList<HashMap<String, String>>();
		ResultSet mgres = null;
		try{
			String username = request.getRemoteUser();
			if(username == null) {
				// Anonymous requests skip the per-user cache and get the role-filtered defaults.
				return getDefaultTabs(request, consoletype);
			}
			boolean askZiaAllowed = isAskZiaTabAllowed(getUserRole(username));
			String username_key = username.toLowerCase();
			// The lookup uses the name as given, while the cache key uses the lower-cased name. If
			// the name has no entry, userId is null and the key ends in "_null".
			String userId = (String) DBUtil.username_userid_mapping.get(username);
			String key = null;
			// For user "JDoe" with id "5", the key is "jdoe_5".
			key = (new StringBuilder()).append(username_key).append("_").append(userId).toString();
			// Reloading before the containsKey check makes the loop read the order as currently
			// stored for this user.
			DBUtil.reloadOrderedTabIdList(username_key,userId);
			if(DBUtil.taborderList.containsKey(key)){
				ArrayList tabOrder = DBUtil.taborderList.get(key);
				for(int i = 0;i < tabOrder.size();i++){
					ArrayList orderList = (ArrayList)tabOrder.get(i);
					// Each row holds the name at 0, the id at 1, the link at 2, the type at 3 and
					// a console marker at 4. Because && binds tighter than ||, the SLA console
					// keeps only rows marked "2" and any other console keeps only rows not marked
					// "2".
					if(consoletype.equals("sla") && ((String)orderList.get(4)).equals("2") || !consoletype.equals("sla") && !((String)orderList.get(4)).equals("2")){
						HashMap<String, String> usertabmap = new HashMap<String, String>();
						String tabid = (String)orderList.get(1);
						// Cloud edition drops tab 3 entirely. Tab 26 is dropped unless the role is
						// ADMIN or ENTERPRISEADMIN.
						if ((EnterpriseUtil.isCloudEdition() && tabid.equalsIgnoreCase("3")) ||
							(!askZiaAllowed &&
							tabid.equalsIgnoreCase(String.valueOf(26)))) {
							continue;
						}
						usertabmap.put("TABID", tabid);
						String tabtype = (String)orderList.get(3);
						usertabmap.put("TABTYPE", tabtype);
						String tablink = "";
						// Monitor-group tabs link to the group page with the tab id as haid. The
						// display name comes from AM_ManagedObject and falls back to the raw id
						// when no row matches.
						if(tabtype != null && tabtype.equals("3")){
							String mgtaburl = (new StringBuilder()).append("/showapplication.do?&method=showApplication&haid=").append(tabid).toString();
							usertabmap.put("TABLINK", mgtaburl);
							String tabname = (String)orderList.get(0);
							String mgDispNameQry = "select DISPLAYNAME from AM_ManagedObject where resourceid=?";						
							PreparedStatement mgps = AMConnectionPool.getPreparedStatement(mgDispNameQry);
							String mgDispName = tabid;
							try {
								// A non-numeric id throws NumberFormatException here. The outer
								// catch then returns the tabs collected before this one.
								mgps.setLong(1, Long.parseLong(tabid.trim()));
								mgres = AMConnectionPool.executeQuery(mgps);
								if(mgres.next()) {								
									mgDispName = mgres.getString("DISPLAYNAME");								
								}
							}
							finally {
								AMConnectionPool.closeResultSetandPrepStmt(mgres, mgps);
								// Clearing the reference keeps the outer finally from closing the
								// same result set a second time.
								mgres = null;
							}
							usertabmap.put("TABNAME", mgDispName);
						}else if(tabtype!=null && tabtype.equals("4")){
							String dashboardurl = "/MyPage.do?method=viewDashBoard&forpage=1&addNewTab=true&fromtab=true&selectedpageid=" + tabid ;
							usertabmap.put("TABLINK", dashboardurl);
							String dashboardnameQry = "select PAGENAME from AM_MYPAGES where PAGEID=?";
							ResultSet dashres = null;
							PreparedStatement dashps = null;
							try{
								dashps = AMConnectionPool.getPreparedStatement(dashboardnameQry);
								dashps.setLong(1, Long.parseLong(tabid.trim()));
								dashres = AMConnectionPool.executeQuery(dashps);
								if(dashres.next()) {
									String dashboardname = dashres.getString("PAGENAME");
									usertabmap.put("TABNAME", dashboardname);
								}
							}
							finally {
								AMConnectionPool.closeResultSetandPrepStmt(dashres, dashps);
							}
						}
						else{
							
							// All other types use the stored link. Their stored name goes through
							// FormatUtil.getString, as in getDefaultTabs and getAllTabs.
							tablink = (String)orderList.get(2);
							usertabmap.put("TABLINK", tablink);
							String tabname = (String)orderList.get(0);							
							usertabmap.put("TABNAME", FormatUtil.getString(tabname));							
						}
						selectedtaborder.add(usertabmap);
					}
				}
			}
			//Fall back to the default tab order.
			if(!selectedtaborder.isEmpty())
			{
				return selectedtaborder;
			}
			// Reached when the user has no cached order or every row was filtered out, for example
			// a non-admin whose only SLA-console tab is 26.
			return getDefaultTabs(request, consoletype);

		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally {
			if(mgres != null) {
				AMConnectionPool.closeStatement(mgres);
			}
		}
		// Reached only after an exception, and returns the tabs built up to that point.
		return selectedtaborder;
	}
	/**
	 * Gets the default tabs.
	 */
	private static List<HashMap<String, String>> getDefaultTabs(HttpServletRequest request,String consoletype){
		// Builds tabs from the shared "defaultabtorder" entry, whose rows hold the name at 0, the
		// id at 1, the type at 2 and the link at 3. If that entry is absent, the loop throws, the
		// exception is caught, and the result is an empty list.
		ArrayList<HashMap<String, String>> selectedtaborder = new ArrayList<HashMap<String, String>>();
		ResultSet res = null;
		try{
			ArrayList orderList = DBUtil.taborderList.get("defaultabtorder");
			String userrole = null;
			String username = null;
			username = request.getRemoteUser();

			if(username == null) {
				// An anonymous request is treated as ADMIN here, so it also passes the Ask Zia
				// check.
				userrole = "ADMIN";
			}
			else {
				userrole = getUserRole(username);
			}	
			AMLog.info("Login :: username :"+username);
			AMLog.info("userrole:"+userrole);
			boolean isSla = consoletype.equals("sla");
			// The role is matched by substring against this string. A null role becomes "null" and
			// does not match.
			String operAndUser = "OPERATOR,USERS";
			String adminTabs = "1";
			String slatab = "20";
			for(int i =0;i < orderList.size();i++){
				ArrayList subOrder = (ArrayList)orderList.get(i);
				AMLog.info("subOrder:"+subOrder);
				String tabname = (String)subOrder.get(0);
				String tabid = (String)subOrder.get(1);
				String tabtype = (String)subOrder.get(2);

				// Ask Zia is available only for certain user roles. For other user roles it is hidden.
				if ((tabid.equals(String.valueOf(26))) && (!isAskZiaTabAllowed(userrole))) {
					continue;
				}
				
				// The two non-SLA branches together cover every role, so the filter reduces to two
				// cases. The SLA console keeps type "20", and any other console keeps type "1",
				// whatever the role.
				if(!(isSla && tabtype.equals(slatab) || !isSla && tabtype.equals(adminTabs) && operAndUser.contains(String.valueOf(userrole))
						|| !isSla && !operAndUser.contains(String.valueOf(userrole)) && tabtype.equals(adminTabs))){
					continue;
				}
				HashMap<String, String> usertabmap = new HashMap<String, String>();
				usertabmap.put("TABNAME", FormatUtil.getString(tabname));
				usertabmap.put("TABID", tabid);
				usertabmap.put("TABTYPE", tabtype);
				String tablink = "";
				if(tabtype != null){
					if(tabtype.equals(adminTabs) || tabtype.equals(slatab)) {
						tablink= (String)subOrder.get(3);
						usertabmap.put("TABLINK", tablink);
					}
				}
				// Besides the fixed keys, the raw name is also stored under the tab id itself; for
				// example, tab "26" maps "26" to its name.
				usertabmap.put(tabid, tabname);
				selectedtaborder.add(usertabmap);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(res);
		}
		
		return selectedtaborder;
	}
	/**
	 * Get all the tabs.
	 */
	public static Map<String, LinkedHashMap<String, String>>  getAllTabs(String username, String consoletype) {
		// The local map shadows the static field of the same name. It maps category labels to
		// insertion-ordered maps of "id_type" to display name, so categories appear in the order
		// they are put.
		Map<String, LinkedHashMap<String, String>> globaltabs = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> defaulttabs = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> monitorviewtabs = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> mgtabs = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dashboardtabs = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> slatabs = new LinkedHashMap<String, String>();
		ResultSet res = null;
		PreparedStatement ps = null;
		try{
			String tabquery="select * from AM_TABS";
			String userrole = getUserRole(username);
			// The SLA console fetches only type 20 rows and is not ordered. Other consoles fetch
			// every tab ordered by TABID, with tab 3 excluded in cloud edition.
			if(consoletype.equals("sla")){
				tabquery = tabquery + " where TABTYPE=20";
			}
			else{
              	if(tabquery.toLowerCase().contains("where") && EnterpriseUtil.isCloudEdition()){
                  tabquery = tabquery +" and TABID not in ('3')";
              	}
                else if (EnterpriseUtil.isCloudEdition()){
                    tabquery = tabquery + " where  TABID not in ('3')";
                }
				tabquery = tabquery + " order by TABID";
			}
			res = AMConnectionPool.executeQueryStmt(tabquery);
			while(res.next()) {
				String tabname = res.getString("TABNAME");
				String tabid = res.getString("TABID");
				String tabtype = res.getString("TABTYPE");
				// Operators lose tabs 10 to 13 and every SLA tab. A null role skips this filter
				// but still fails the Ask Zia check below.
				if(userrole != null && userrole.equals("OPERATOR") && (tabid.equals("10") || tabid.equals("11") || tabid.equals("12") || tabid.equals("13")|| tabtype.equals("20"))) {
					continue;
				}
				if ((tabid.equals(String.valueOf(26))) && (!isAskZiaTabAllowed(userrole))) {
					continue;
				}
				// Rows of any type other than 1, 2 or 20 are not put into any category.
				if(tabtype.equals("1")) {
					defaulttabs.put(tabid + "_" + tabtype, FormatUtil.getString(tabname));
				}
				else if(tabtype.equals("2")) {
					monitorviewtabs.put(tabid + "_" + tabtype, FormatUtil.getString(tabname));
				}
				else if(tabtype.equals("20")) {
					slatabs.put(tabid + "_" + tabtype, FormatUtil.getString(tabname));
				}
				
			}
			AMConnectionPool.closeStatement(res);
			// With SQL-manager mode off, the SLA console gets only the SLA category and skips
			// groups and dashboards. With it on, the full set of categories below is built
			// instead.
			if(consoletype.equals("sla") && !Constants.sqlManager){
				globaltabs.put("SLA Tabs", slatabs);
				return globaltabs;
			}
			globaltabs.put(FormatUtil.getString("am.webclient.tabs.defaulttab"), defaulttabs);
			globaltabs.put(FormatUtil.getString("am.webclient.monitors.monitorviewheading.text"), monitorviewtabs);
			// The SLA category needs a known role other than OPERATOR or USERS, a user type other
			// than "F", and SQL-manager mode off.
			if((userrole != null && !(userrole.equals("OPERATOR") || userrole.equals("USERS") || Constants.getUserType().equals("F"))) && !(Constants.sqlManager)){       //user with F license is not allowed to access slatabs 
				globaltabs.put(FormatUtil.getString("am.webclient.tabs.slatab"), slatabs);
			}
			// Monitor groups are those of group type 1 or 2, or 1004 in SQL-manager mode. They are
			// joined to AM_ManagedObject for their display names.
			String mgQuery = "select HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject where AM_HOLISTICAPPLICATION.GROUPTYPE in(1,2) and HAID=RESOURCEID";
			if(Constants.sqlManager) {
				mgQuery = "select HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject where AM_HOLISTICAPPLICATION.GROUPTYPE in(1004) and HAID=RESOURCEID";
			}
			// Operators only see groups linked to their user id through
			// AM_HOLISTICAPPLICATION_OWNERS.
			if(userrole != null && userrole.equals("OPERATOR")){  //For operator role, the MG's which are assigned are only shown.
				String ownerid = DBUtil.getUserID(username);
				mgQuery = "select  AM_HOLISTICAPPLICATION.HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject,AM_HOLISTICAPPLICATION_OWNERS where AM_HOLISTICAPPLICATION.GROUPTYPE in(1,2) and  AM_HOLISTICAPPLICATION.HAID=RESOURCEID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and OWNERID="+ownerid;
				if(Constants.sqlManager) {
					mgQuery = "select  AM_HOLISTICAPPLICATION.HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject,AM_HOLISTICAPPLICATION_OWNERS where AM_HOLISTICAPPLICATION.GROUPTYPE in(1004) and  AM_HOLISTICAPPLICATION.HAID=RESOURCEID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and OWNERID="+ownerid;
				}
			}
			res = AMConnectionPool.executeQueryStmt(mgQuery);
			while(res.next()) {
				String haid = res.getString("HAID");
				String hadispname = res.getString("DISPLAYNAME");
				// The "_3" suffix marks a monitor group, matching the type that getTabType and
				// getOrderedTabIdList use.
				mgtabs.put(haid + "_" + "3", hadispname);
			}
			// An empty group category is left out, while the dashboard category below is always
			// added, even when it is empty.
			if(!mgtabs.isEmpty()) {
				globaltabs.put(FormatUtil.getString("am.webclient.common.util.MGSTRs"), mgtabs);
			}
			
			// An unknown user gives a null id, which makes parseInt throw. The catch then returns
			// only the categories built so far.
			int userid = Integer.parseInt(DBUtil.getUserID(username));
			String userrolefordash = DBUtil.getUserRole(username);
			// A dashboard is included if it is linked to the user id, has selection type 1, or has
			// selection type 2 and is linked to the user's group. DISTINCT removes repeats caused
			// by the two outer joins.
			String dashboardQry= "SELECT DISTINCT(AM_MYPAGES.PAGEID),PAGENAME FROM AM_MYPAGES LEFT JOIN AM_MYPAGE_ASSOCIATED_USERS ON AM_MYPAGES.PAGEID=AM_MYPAGE_ASSOCIATED_USERS.PAGEID LEFT JOIN AM_MYPAGE_ASSOCIATED_USER_ROLES ON AM_MYPAGE_ASSOCIATED_USER_ROLES.PAGEID=AM_MYPAGES.PAGEID WHERE (AM_MYPAGE_ASSOCIATED_USERS.USERID=? OR AM_MYPAGES.USER_SELECTION_TYPE = 1 OR (AM_MYPAGES.USER_SELECTION_TYPE=2 AND AM_MYPAGE_ASSOCIATED_USER_ROLES.USERGROUP=?)) ORDER BY PAGENAME";			
			// The monitor-group result set is closed here because res is about to be reassigned to
			// the dashboard query.
			AMConnectionPool.closeResultSet(res);
			ps = AMConnectionPool.getPreparedStatement(dashboardQry);
			ps.setInt(1, userid);
			ps.setString(2, userrolefordash);
			res = AMConnectionPool.executeQuery(ps);
			while(res.next()){
				String pageid = res.getString("PAGEID");
				String pagename = res.getString("PAGENAME");
				
				if(!Constants.sqlManager && userrolefordash != null && userrolefordash.equals("OPERATOR") && (pageid.equals("10000002") || pageid.equals("10000004"))){
					continue;   //Dashboards 10000002 and 10000004 are not shown to the operator role
				}
				
				// The "_4" suffix marks a dashboard tab.
				dashboardtabs.put(pageid + "_" + "4", pagename);
			}
			globaltabs.put(FormatUtil.getString("am.mypage.dashboards.text"), dashboardtabs);
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(res, ps);
		}
		return globaltabs;
	}
	
	/**
	 * A null username throws NullPointerException at the cache lookup, because that line is
	 * outside the try. Unknown names are not cached, so each call for such a name queries the
	 * database again.
	 */
	public static String getUserRole(String username){
		ResultSet res = null;
		PreparedStatement ps=null;
		AMLog.info("@@username"+username);
		AMLog.info("@@usernamerolemap"+usernamerolemap);
		String userrole = usernamerolemap.get(username.toLowerCase());
		
		if(userrole == null){
			try{
			
				// The comparison uses upper-case on both sides, so a stored "JDoe" matches a
				// request for "jdoe". The result is then cached under the lower-case key.
				String userroleqry = "select * from AM_UserGroupTable where upper(username)=? order by GROUPNAME desc";
				ps = AMConnectionPool.getPreparedStatement(userroleqry);
				ps.setString(1, username.toUpperCase());
				res = AMConnectionPool.executeQuery(ps);
				while(res.next()) {
					usernamerolemap.put(res.getString(1).toLowerCase(), res.getString(2));
				}
			}catch(Exception exc) {
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(res,ps);
			}
		}	
		return usernamerolemap.get(username.toLowerCase());
	}
	/**
	 * Checks AM_TABS first, then monitor groups, which return "3". A missing id, a non-numeric id
	 * or any error gives "1".
	 */
	public static String getTabType(String tabid){
		String tabtypeQuery = "select TABTYPE from AM_TABS where tabid=?";
		ResultSet res = null;
		PreparedStatement ps = null;
		try{
			long id = Long.parseLong(tabid.trim());
			ps = AMConnectionPool.getPreparedStatement(tabtypeQuery);
			ps.setLong(1, id);
			res = AMConnectionPool.executeQuery(ps);
			if(res.next()) {
				return res.getString("TABTYPE");
			}
			else {
				tabtypeQuery = "select HAID from AM_HOLISTICAPPLICATION where haid=?";
				// The first statement is closed before the second is prepared. The finally closes
				// the second, and it also runs when the method returns from inside the try.
				AMConnectionPool.closeResultSetandPrepStmt(res, ps);
				res = null;
				ps = null;
				ps = AMConnectionPool.getPreparedStatement(tabtypeQuery);
				ps.setLong(1, id);
				res = AMConnectionPool.executeQuery(ps);
				if(res.next()) {
					return "3";
				}
			}
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(res, ps);
		}
		return "1";
	}
	/**
	 * Gets the tab id from tabname for sla.
	 * @return tab id
	 */
	public static String getSLATabID(String tabName) {
		// Returns "14" when no tab has this exact name or the query fails. If several tabs share
		// the name, the first row read is returned.
		String tabtypeQuery = "select TABID from AM_TABS where TABNAME=?";
		String tabid = "14";
		ResultSet res = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(tabtypeQuery);
			ps.setString(1, tabName);
			res = AMConnectionPool.executeQuery(ps);
			if(res.next()) {
				tabid =  res.getString("TABID");
			}
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(res,ps);
		}
		return tabid;
	}
	/**
	 * Resolution order: first the user's home tab, which isHomeTabAvailable writes into tabProp;
	 * then the user's tab at TABORDER 0; then the dashboard default with ID "1_1".
	 */
	public static Properties getHeaderTabToFocus(String username)  {
		String url = "/MyPage.do?method=viewDashBoard";//Default
		String tabIdType="1_1";//Default
		Properties tabProp = new Properties();
		if(username !=null) {
			String taborderquery = "select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and TABORDER=0 and USERNAME=?";			
			boolean isHomeAvailable = isHomeTabAvailable(username,tabProp);//To check whether home tab available
			if(!isHomeAvailable) {
				ResultSet res = null;
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(taborderquery);
					ps.setString(1, username);
					res = AMConnectionPool.executeQuery(ps);
					if(res.next()) {
						if(res.getString("TABTYPE")!= null && res.getString("TABTYPE").equals("4")) {
							// A dashboard at position 0 with TABID 7 yields the selectedpageid=7
							// URL and the ID "7_4".
							url = "/MyPage.do?method=viewDashBoard&forpage=1&addNewTab=true&fromtab=true&selectedpageid=" + res.getString("TABID");
						}
						else if(res.getString("TABTYPE")!= null && res.getString("TABTYPE").equals("3")) {
							url = "/showapplication.do?&method=showApplication&haid=" + res.getString("TABID");
						}						
						else {
							url = res.getString("TABLINK");
						}
						tabIdType = res.getString("TABID") +"_"+ res.getString("TABTYPE");
						tabProp.setProperty("URL", url);
						tabProp.setProperty("ID", tabIdType);
					}
					
				}catch(Exception exc) {
					exc.printStackTrace();
				}finally {
					AMConnectionPool.closeResultSetandPrepStmt(res,ps);
				}
			}
		}
		// The defaults apply only when nothing above set a property. This covers a null username,
		// a user with no tab at position 0, and an error before any property was set.
		if(tabProp.isEmpty()) {
			tabProp.setProperty("URL", url);
			tabProp.setProperty("ID", tabIdType);
		}
		return tabProp;
	}
	/**
	 * Works like getHeaderTabToFocus but always uses the stored TABLINK whatever the tab type. It
	 * also has no null check of its own: a null username makes isHomeTabAvailable return true
	 * without setting anything, so the defaults apply.
	 */
	public static Properties getDashBoardTabToFocus(String username) {
		String url="/MyPage.do?method=viewDashBoard";//Default
		String tabIdType="1_1";//Default
		Properties tabProp = new Properties();
		String taborderquery = "select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and TABORDER=0 and USERNAME=?";
		boolean isHomeAvailable = isHomeTabAvailable(username,tabProp);//To check whether home tab available
		if(!isHomeAvailable) {
			ResultSet res = null;
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(taborderquery);
				ps.setString(1, username);
				res = AMConnectionPool.executeQuery(ps);
				if(res.next()) {					
					url = res.getString("TABLINK");
					tabIdType = res.getString("TABID") +"_"+ res.getString("TABTYPE");
					tabProp.setProperty("URL", url);
					tabProp.setProperty("ID", tabIdType);
				}
			}catch(Exception exc) {
				exc.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(res,ps);
			}
		}
		if(tabProp.isEmpty()) {
			tabProp.setProperty("URL", url);
			tabProp.setProperty("ID", tabIdType);
		}
		return tabProp;
	}
	/**
	 * Returns false only when the query runs and finds no home-tab mapping for the user. A null
	 * username or a failed query leaves it true, with tabProp untouched.
	 */
	public static boolean isHomeTabAvailable(String username,Properties tabProp) {
		boolean toreturn = true;
		if(username !=null) {
			String taborderquery = "select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and amtabs.TABNAME='am.webclient.hometab.text' and USERNAME=?";
			ResultSet res = null;
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(taborderquery);
				ps.setString(1, username);
				res = AMConnectionPool.executeQuery(ps);
				if(res.next()) {					
					String url = res.getString("TABLINK");
					String tabIdType = res.getString("TABID") +"_"+ res.getString("TABTYPE");
					tabProp.setProperty("URL", url);
					tabProp.setProperty("ID", tabIdType);
					toreturn = true;
				}
				else {
					toreturn = false;
				}
				
			}catch(Exception exc) {
				exc.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(res,ps);	
			}
		}
		return toreturn;
	}
	/**
	 * Loads the username role map
	 */
	public static void loadUsernameRoleMap(){
		// Replaces the whole cache with a fresh load, so entries added by getUserRole since the
		// last load are dropped.
		usernamerolemap = initUserNameRole();
	}

}
