package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.calvodex.appmanager.util.PrepopulationUtil;
import java.sql.ResultSet;
import java.util.ArrayList;

public class AMServerFramework implements RunProcessInterface
{
	private boolean initialized = false;

	public void trapReceiver(){
	    // The default port is 1620. If the property is absent, is the literal text "null", or
	    // fails to parse, this default is kept.
	    int port =1620;
	    try{
	      if(System.getProperty("traplistener.port") != null && !System.getProperty("traplistener.port").equalsIgnoreCase("null")){
	    	  port = Integer.parseInt(System.getProperty("traplistener.port"));
	      }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		// Setting the property to 0 turns the trap listener off.
		if(port == 0){
			System.out.println("Trap Listener not started");
			return;
		}
		try
		{
			// Any failure while setting up the receiver is logged, and startup goes on without a
			// listener.
			TrapReceiver listener = new TrapReceiver();
			SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
			trapreceiver.setPort(port);
			trapreceiver.setTrapAuthEnable(false);
			trapreceiver.addTrapListener(listener);
			System.out.println("Waiting to receive traps in port " +port);
		}
		catch (Exception e)
		{
			System.out.println("Error while trying to receive traps in port "+port);
			e.printStackTrace();
		}
	}

	@Override
	public boolean isInitialized() 
	{
		return initialized;
	}

	/**
	 * Returns whatever register() reports.
	 */
	private boolean registerAMMOObserver()
	{
       AMMODataObserver ammodisc = new AMMODataObserver() ;
       return ammodisc.register();
	}

    private static void createArchivingTables() {
        ResultSet rs = null;
        ArrayList<String> archTablesList = new ArrayList<>();
        try {
            // The left join with IS NULL keeps only archive table names that have no table yet.
            // The lower() on both sides makes the match ignore case.
            String query = "SELECT DISTINCT AE.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT AE LEFT JOIN INFORMATION_SCHEMA.TABLES IT ON lower(IT.TABLE_NAME) = lower(AE.ARCHIVEDDATA_TABLENAME) WHERE IT.TABLE_NAME is null"
                    + " AND (isarchiveing=1 OR REPORTS_ENABLED=1)";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                archTablesList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        } catch (Exception ex) {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while fetching the table list. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        String tablename = null;
        // Each table has its own try block, so one failed create does not stop the rest of the
        // list.
        for (int i = 0; i < archTablesList.size(); i++) {
            try {
                tablename = archTablesList.get(i);
                // The name read from the database goes through matchTableNamePattern before it is
                // put into the DDL text.
                tablename = AMSecurityUtil.matchTableNamePattern(tablename);
                String query = "create table " + tablename + " (" +
                        "ARCHIVEDTIME BIGINT," +
                        "RESID BIGINT not null," +
                        "DURATION integer not null," +
                        "ATTRIBUTEID integer not null," +
                        "MINVALUE BIGINT," +
                        "MAXVALUE BIGINT," +
                        "TOTAL BIGINT,TOTALCOUNT BIGINT," +
                        "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                AMConnectionPool.executeUpdateStmt(query);
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Table " + tablename + " is created sucessfully.");
            } catch (Exception e) {
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create table: " + tablename + " :: Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // All five index statements share one try block. If the first one fails, for example
        // because the index already exists, the ones after it are not run.
        try {
            // Only the admin server gets these indexes.
            if (EnterpriseUtil.isAdminServer()) {
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MinMaxAvgData_ndx2 ON AM_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_RT_MMAData_ndx1 ON AM_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_WS_RT_MMAData_ndx1 ON AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MHD_ndx1 ON AM_ManagedObjectHistoryData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_EHD_ndx1 ON AM_EventHistoryData (RESID,ARCHIVEDTIME)");
            }
        } catch (Exception e) {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create the indexes to speed up the synch process. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * method to insert the dynamic queries for ammo with default username and passwords
	 */
	private boolean insertDynamicQueries(){
		// These seven arrays are read in step by the same index, so every array must keep the same
		// length and order. Index i in one array belongs with index i in all the others.
		String[] ammoResourceNames = { "WEBLOGIC-TEMPLATE","MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoTypes = { "WEBLOGIC-TEMPLATE_6", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoDisplayNames = { "TEMPLATE", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoDescription = { "WebLogic Server", "MySQL  Server", "MySQL  Server", "Oracle Server", "MSSQL Server", "Tomcat Server", "DB2 Server" };
		String[] rscconfUser = { "system", "root", "root", "system", "sa", "tomcat", "db2admin" };
		String[] rscconfPasswd = { "weblogic", "test", "mysql", "manager", "", "tomcat", "db2" };
		// A null entry is concatenated into the insert as the text null.
		String[] dbnames = { "", "", "", "orcl", "master", null, "SAMPLE" };
		
		ResultSet set = null;
		ResultSet res = null;
		try {
			String checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
			set = AMConnectionPool.executeQueryStmt(checkquery);
			// A missing row or any value other than "true" lets the inserts run.
			if(set.next() && set.getString(1).equalsIgnoreCase("true")) {
				AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
				return true;
			}
			
			for(int i =0; i<ammoResourceNames.length; i++)
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(ammoResourceNames[i]);
				ammo.setType(ammoTypes[i]);
				ammo.setDISPLAYNAME(ammoDisplayNames[i]);
				ammo.setDESCRIPTION("Default Username and Password for "+ammoDescription[i]);
				dao.create(ammo);
				int id = ammo.getRESOURCEID();
				String insertQuery = "insert into AM_RESOURCECONFIG values(" + id + ",'" + rscconfUser[i] + "','" + rscconfPasswd[i] + "','" + dbnames[i] + "','Default Username and Password for " + ammoDescription[i] + "')";
				AMConnectionPool.executeUpdateStmt(insertQuery);
			}
			
			//Create script resource and register its id as 'scriptmonitorsresourceid' in AM_GLOBALCONFIG.
			
			AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammoscript = new AMManagedObject();
			ammoscript.setRESOURCENAME("Script");
			ammoscript.setType("Script Monitors");
			ammoscript.setDISPLAYNAME("Script Monitoring");
			ammoscript.setDESCRIPTION("Group of Script Monitors");
			daoscript.create(ammoscript);
			int idscript = ammoscript.getRESOURCEID();
			String insertQuery = "insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','" + idscript +"')";
			AMConnectionPool.executeUpdateStmt(insertQuery);
			
			String selectaction="select max(ID) from AM_ACTIONPROFILE";
			res = AMConnectionPool.executeQueryStmt(selectaction);
			// When the table is empty, max(ID) returns SQL NULL, which getInt reads as 0, so the
			// new id is 1. Otherwise it is the highest id plus one, for example 41 becomes 42.
			int maxid = 1;
			if(res.next()){
				maxid = res.getInt(1);
				maxid++;
			}
			AMConnectionPool.closeStatement(res);
			String insertaction = "INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES("+maxid+",'Restart The Service',3)";
			AMConnectionPool.executeUpdateStmt(insertaction);
			
			// This row shares maxid with the AM_ACTIONPROFILE row inserted just before it.
			String insertaction2 = "insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values ("+maxid+",'Restart The Service','0','0','0','NA')";
			AMConnectionPool.executeUpdateStmt(insertaction2);
			
			// The threshold and pattern rows are created only on servers that are not the admin
			// server.
			if(!EnterpriseUtil.isAdminServer()){
				int thresholdid = 1;
				res = AMConnectionPool.executeQueryStmt("select max(ID) from AM_THRESHOLDCONFIG");
				if(res.next()){
					thresholdid = res.getInt(1);
					thresholdid++;
				}

				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY)"+
				" values ("+thresholdid+",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);

				// The cache is told about the new id right after the threshold insert, before the
				// pattern-matcher row that uses the same id is written.
				AMCacheHandler.setThresholdProfileinCache(thresholdid);

				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE)"+
				" values ("+thresholdid+",'true','Not used currently','false')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
			}
			FreeEditionDetails freedetails = FreeEditionDetails.getFreeEditionDetails();
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','"+freedetails.getUserType()+"')");
			// This flag is written last, so the check at the top skips everything only after the
			// whole sequence has succeeded once. If any step fails, the flag is not written and
			// the next call runs every insert again.
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ",exc);
			// A rerun after a partial earlier run can hit rows that already exist. A message
			// containing "duplicate" counts as success, and any other failure returns false.
			if(exc.getMessage().indexOf("duplicate")!= -1 || exc.getMessage().indexOf("Duplicate")!= -1){
				return true;
			} else {
				return false;
			}
		}
		finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closeStatement(res);
		}
		// Runs only when the try block finishes without an exception. An early return from the
		// already-executed check or from the catch skips it.
		if(Boolean.getBoolean("isDataPrePopulationStart")){
			PrepopulationUtil.addEntryForPrepopulationModule("AM_ManagedObject");
		}
		return true;
	}
	
	/**
	 * The parameter value is the AM_GLOBALCONFIG key. The managed object is created only when that
	 * key is missing, and its new resource id is stored under the key. Exceptions are printed and
	 * not rethrown.
	 */
	private void inserNewCategory(String resName,String type,String displayName,String discription,String value){
		String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+value+"'";
		ResultSet rs =null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()){
				AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(resName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayName);
				ammo.setDESCRIPTION(discription);
				daoscript.create(ammo);
				int idscript = ammo.getRESOURCEID();
				query = "insert into AM_GLOBALCONFIG values('" +value+ "','" + idscript +"')";
				AMConnectionPool.executeUpdateStmt(query);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
}
