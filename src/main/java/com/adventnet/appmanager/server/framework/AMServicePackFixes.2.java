package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class AMServicePackFixes{

   AMConnectionPool pool = AMConnectionPool.getInstance();

	private void alterCollectDataTableIfNeeded() {
        try {
        	// WEBNMS is part of the key, so its NULLs are turned into '' and the column is made
        	// NOT NULL before the key is added again.
        	String primaryKeyList = "RESOURCENAME,COMPONENTNAME,WEBNMS";
        	if (EnterpriseUtil.isAdminServer()) {
        		
				// The key is replaced only once on the admin server, and the global config flag
				// records that this was done.
				if (!DBUtil.getGlobalConfigValueasBoolean("collectdata.altered")) {
					DBQueryUtil.dropPrimayKeyConstraint("CollectData");
					DBQueryUtil.addPrimaryKeyConstraint("CollectData", primaryKeyList);
					DBUtil.insertIntoGlobalConfig("collectdata.altered", "true");
				}

				// The key can still be missing even when the flag is set, so it is checked on
				// every call and rebuilt if absent.
				boolean isPrimaryKeySet = DBQueryUtil.isPrimaryKeyPresent("CollectData");
				if (!isPrimaryKeySet) {
					AMLog.debug("alterCollectDataTableIfNeeded : Primary key is not set in CollectData table. So setting the primary key now.");
					String query = null;
					// Duplicates can only exist in an upgraded database. Rows that match in every
					// listed column except one are kept once, so adding the key does not fail.
					if (!NmsUtil.isFreshStart()) {
						if (DBQueryUtil.isMssql()) {
							query = "WITH CTE AS ( SELECT *, ROW_NUMBER() OVER ( PARTITION BY RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS ORDER BY (SELECT NULL) ) AS RowNum FROM CollectData ) DELETE FROM CTE WHERE RowNum > 1";
						} else if (DBQueryUtil.isPgsql()) {
							query = "DELETE FROM CollectData WHERE ctid IN (SELECT ctid FROM (SELECT ctid, ROW_NUMBER() OVER (PARTITION BY RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS ORDER BY ctid) AS RowNum FROM CollectData) dups WHERE RowNum > 1)";
						} else {
							AMLog.debug("alterCollectDataTableIfNeeded : Unsupported DB. So not deleting duplicate rows in CollectData table.");
						}
						// On a database other than MSSQL or PostgreSQL, query is still null when
						// it reaches this call.
						int rowsDeleted = AMConnectionPool.executeUpdateStmt(query);
						AMLog.debug("alterCollectDataTableIfNeeded : Number of duplicate rows deleted in CollectData table : " + rowsDeleted);
					}
					query = "UPDATE CollectData SET WEBNMS = '' WHERE WEBNMS IS NULL";
					int rowUpdated = AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("alterCollectDataTableIfNeeded : Number of rows updated in CollectData table WEBNMS column : " + rowUpdated);
					
					if (DBQueryUtil.isMssql()) {
						AMConnectionPool.executeUpdateStmt("ALTER TABLE CollectData ALTER COLUMN WEBNMS VARCHAR(50) NOT NULL");
					} else if (DBQueryUtil.isPgsql()) {
						AMConnectionPool.executeUpdateStmt("ALTER TABLE CollectData ALTER COLUMN WEBNMS SET NOT NULL");
					} else {
						AMLog.debug("alterCollectDataTableIfNeeded : Unsupported DB. So not deleting duplicate rows in CollectData table.");
					}
					DBQueryUtil.addPrimaryKeyConstraint("CollectData", primaryKeyList);
				}
			}
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Runs only once. Any row named 'multiuser.migrated' stops it, whatever its value.
	 */
	private void changeToMultipleUserPerMonitorGroupConcept(){
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='multiuser.migrated'";
        ResultSet rs = null;
        try{
            rs = pool.executeQueryStmt(query);
            if(rs.next()){
                pool.closeResultSet(rs);
                return ;
            }
            pool.closeResultSet(rs);
        }catch(Exception e){
            AMLog.debug(" Multiple User Per Monitor Group execution.Exception encountered");
        }
        try{
            // Copies each monitor group's single owner, found by matching user name, into the
            // owners table as a (HAID, USERID) pair.
            String query1 = "select HAID,USERID,USERNAME from AM_HOLISTICAPPLICATION,AM_UserPasswordTable where AM_UserPasswordTable.USERNAME=AM_HOLISTICAPPLICATION.OWNER";
            rs = pool.executeQueryStmt(query1);
            while(rs.next()){
                int haid = rs.getInt(1);
                int ownerid = rs.getInt(2);
                rs.getString(3);
                pool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION_OWNERS values("+haid+","+ownerid+")");
            }
            pool.closeResultSet(rs);
            // The migrated flag is written after all owner rows. A failure partway means the next
            // run inserts the owner rows again.
            pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('multiuser.migrated','true')");
        }catch(Exception e){
            AMLog.debug(" Multiple User Per Monitor Group execution.Exception encountered");
        }
    }
    
	public void addDependancyForServers(){
		StringBuilder attrIdList = new StringBuilder();
		// Starts with -1 so the IN list is never empty when no attributes match. The token loop
		// below also inserts a dependency for that -1.
		attrIdList.append("-1");
		ResultSet rs=null;
		try{
			String	query="select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS' and AM_ATTRIBUTES.type=2 and AM_ManagedResourceType.RESOURCETYPEID not in (14,6,3)";
			rs= pool.executeQueryStmt(query);
			if(rs.next()){
				attrIdList.append(",").append(rs.getLong(1));
			}
			while(rs.next()){
				attrIdList.append(",").append(rs.getLong(1));
			}
		}catch(Exception er){
			er.printStackTrace();
		}finally{
			try{
				if (rs!=null){
					pool.closeResultSet(rs);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		ResultSet rs1=null;
		try{
			// The dependency to child 721 is added only when no parent in the list has one yet. If
			// any single one exists, all are skipped.
			String uniqueQry="select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID in ("+attrIdList+") and CHILDID=721";			// No I18N
			rs1= pool.executeQueryStmt(uniqueQry);
			if(!rs1.next()){
				StringTokenizer attribute = new StringTokenizer(attrIdList.toString(), ",");
				while (attribute.hasMoreTokens()) {
					String singleatt = attribute.nextToken();
					pool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values ("+singleatt+",721)");
				}
			}

		}catch(SQLException exc){
			exc.printStackTrace();
		} finally{
			try{
				if (rs1!=null){
					pool.closeResultSet(rs1);
				}
			}catch(Exception exx){
				exx.printStackTrace();
			}
		}
	}
	public void disableAutoRestart(){
		ResultSet rs1=null;
		try{
			String checkAuto	= "select VALUE from AM_GLOBALCONFIG where NAME='auto_restart_disabled'";	// No I18N
			rs1 = pool.executeQueryStmt(checkAuto);
			if(rs1.next()){				
					String autorestartcheck=rs1.getString(1);
					// The dependency is recorded only when the row exists with a null value. A row
					// with any value means the work was already done.
					if(autorestartcheck==null){
						String qry="update AM_GLOBALCONFIG set VALUE='false' where NAME='auto_restart'";
						pool.executeUpdateStmt(qry);
						qry="insert into AM_GLOBALCONFIG values('auto_restart_disabled','true')";
						pool.executeUpdateStmt(qry);
					}
			}else{
				// With no row present, the script is updated and auto restart is turned off. The
				// insert statement is built here but never run, so this branch repeats on each
				// call.
				updateStopServiceScript();
				String qry="update AM_GLOBALCONFIG set VALUE='false' where NAME='auto_restart'";
				pool.executeUpdateStmt(qry);
				qry="insert into AM_GLOBALCONFIG values('auto_restart_disabled','true')";
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			if(rs1!=null){
				try{
					pool.closeResultSet(rs1);
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}
	}
	public void updateStopServiceScript(){
		try{
			String osname = System.getProperty("os.name");
			// The service script is rewritten only on Windows. If os.name cannot be read, the
			// method returns.
			if (!(osname.startsWith("Windows") || osname.startsWith("windows"))) {
				return;
			}
		}catch(Exception ex){
			return;
		}
		

		String appmanagerServiceName=null;
		String apacheServiceName=null;
		FileInputStream fis=null;
		try{
			fis= new FileInputStream(".\\conf\\wrapper.conf");
			Properties test = new Properties();
			test.load(fis);
			appmanagerServiceName=test.getProperty("wrapper.ntservice.name");
			apacheServiceName=test.getProperty("wrapper.ntservice.dependency.1");
			fis.close();
		}catch(Exception ex){
			AMLog.debug("*******Error in reading the wrapper.conf File******");
			ex.printStackTrace();
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
				// Holds the rewritten StopService.vbs. If reading fails, it can be empty, and the
				// file is still overwritten with whatever the buffer holds.
				StringBuffer buffer6 = new StringBuffer();
		try{
				BufferedReader inreader = new BufferedReader(new FileReader(".\\bin\\StopService.vbs"));
				String line = null;
				while((line = inreader.readLine()) != null){
					// Lines naming either service are replaced with a WMI query by the actual
					// service name from wrapper.conf. When that name is absent, the line is kept
					// unchanged.
					if(line.indexOf("ApacheApplicationsManager")!=-1){
						if(apacheServiceName!=null){
							line="Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+apacheServiceName+"'\")";
						}
					}
					if(line.indexOf("Applications Manager")!=-1){
						if(appmanagerServiceName!=null){
							line="Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+appmanagerServiceName+"'\")";
						}
					}
					buffer6.append(line + "\n");
				}

				inreader.close();
		}catch(Exception e){
			AMLog.debug("*******Error in reading the  StopService.vbs File******");
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try{
			byte[] b = buffer6.toString().getBytes();
			fos = new FileOutputStream(".\\bin\\StopService.vbs");
			fos.write(b);
		}catch(Exception e){
			AMLog.debug("*******Error in Writing to StopService.vbs File******");
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try{
					fos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
            }
	/**
     * Applies the existing global event log rules to the Windows resource types that do not have them yet
     */

	public void applyLogRulesforNewlysupportedtypes(){
		ResultSet rs = null;
		PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;

		Statement s = null;

		try{
			String applylogrules = DBUtil.getGlobalConfigValue("am.eventlog.refreshexistingrules");

			// Runs unless the flag is explicitly "false". A missing or null value also lets it
			// run.
			if("false".equalsIgnoreCase(applylogrules)){
				return;
			}

			HashMap<String,String> rules = new HashMap<String, String>();
			HashMap<String,String> sprtnewtypes = new HashMap<String, String>();

									rs = pool.executeQueryStmt("select ag.RULEID,ag.STATUS,ag.RULENAME from  AM_GLOBALEVENTLOGRULES ag inner join AM_RULETYPE ar on ar.RULETYPE=ag.RULETYPE where RULESCOPE=0 and ar.CATEGORY='EventLogs'");
			while(rs.next()){
				// Stored as "status,name". The later split with limit 2 keeps a rule name that
				// contains commas in one piece.
				rules.put(String.valueOf(rs.getLong(1)),rs.getString(2)+","+rs.getString(3));
			}

			if(rs!=null){
				pool.closeResultSet(rs);
			}

			Set<String> set = rules.keySet();
			Iterator<String> it = set.iterator();
			String ruleid = "";

			while (it.hasNext()) {
				ruleid = it.next();	
				StringBuilder resourceTypes = new StringBuilder();
												// The left join keeps only Windows resource types,
												// other than Windows95, that have no attribute yet
												// mapped to this rule. These are the types the rule
												// still has to be applied to.
												rs = pool.executeQueryStmt("select ar.RESOURCETYPE from AM_ManagedResourceType ar left join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE and  att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ AMSecurityUtil.parseLong(ruleid) +") where ar.SUBGROUP='Windows' and ar.RESOURCETYPE <> 'Windows95' and att.RESOURCETYPE is null");
				while (rs.next()) {
					resourceTypes.append(rs.getString(1)+",");
				}

				if(rs!=null){
					pool.closeResultSet(rs);
				}

				// Drops the trailing comma, so "A,B," becomes "A,B". An empty string means every
				// type is already covered, and the insert loop skips it.
				if(resourceTypes.length()>0)
					sprtnewtypes.put(ruleid, resourceTypes.substring(0, resourceTypes.length()-1));
				else
					sprtnewtypes.put(ruleid, resourceTypes.toString());
			}

			set = sprtnewtypes.keySet();
			it = set.iterator();
			ruleid = "";
			
													s  = pool.getConnection().createStatement();
			int tempattributeid = -1;
			while (it.hasNext()) {
				ruleid = it.next();	
				String newtypes = sprtnewtypes.get(ruleid);
				if(newtypes.isEmpty()){
					continue;
				}
				String[] newlyaddedtypes = newtypes.split(",");
				for(String eachval : newlyaddedtypes){

										rs = pool.executeQueryStmt("select MAX(ATTRIBUTEID) from AM_ATTRIBUTES");
					if(rs.next()){
						tempattributeid = rs.getInt(1);
					}

					if(rs!=null){
						pool.closeResultSet(rs);
					}

					// The next id is MAX(ATTRIBUTEID)+1, read before every insert, but the inserts
					// are only batched and run after the rule's types are done. So within one rule
					// each type gets the same id, e.g. MAX 500 gives 501 for every type until
					// executeBatch runs.
					tempattributeid++;
					// status first, the rule name (which may itself contain commas) after it
					String[] logruledetails = rules.get(ruleid).split(",", 2);

					// The rule name is put straight into SQL, so each single quote is doubled to
					// keep the literal intact.
					s.addBatch("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(" +tempattributeid + ",'" + eachval + "','EventLogRuleMatched',0,'EventLog Rule : " + logruledetails[1].replace("'", "''") + "')");

					s.addBatch("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values(" + tempattributeid + "," + ruleid +")");

					// Only rules with status "1" are linked to the type's health attribute
					// (TYPE=2) and to the RCA mapper for each existing resource of that type.
					if("1".equals(logruledetails[0])){
												ps1 = pool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=2");
						ps1.setString(1, eachval);
						rs = pool.executeQuery(ps1);
						int healthid = -1;
						// The dependency row is added only when a health attribute exists. The RCA
						// mapper rows are still added without one and use healthid -1.
						if(rs.next()){
							healthid = rs.getInt(1);
							if(rs!=null){
								pool.closeResultSet(rs);
							}
							s.addBatch("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + healthid +","+ tempattributeid +")");
						}

						ps2 = pool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE=?");
						ps2.setString(1,eachval);
						rs = pool.executeQuery(ps2);
						int resid =-1;
					while(rs.next()){
						resid = rs.getInt(1);
						s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid+","+healthid+","+resid+","+tempattributeid+")");
					}
					if(rs!=null){
						rs.close();
					}
				}

				s.executeBatch();
				s.clearBatch();
			}
			}

		if(s!=null){
						s.close();
						}
			// The flag is set to false only after every batch has run. Any exception before this
			// point skips it, so the whole pass runs again on the next call.
			DBUtil.insertIntoGlobalConfig("am.eventlog.refreshexistingrules","false");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			pool.closeResultSetandPrepStmt(rs,ps1);
			pool.closePreparedStatement(ps2);

			if(s!=null){
		try{
							s.close();
			     }catch(Exception e){
			e.printStackTrace();
	}
                }
		}
		}
        }
