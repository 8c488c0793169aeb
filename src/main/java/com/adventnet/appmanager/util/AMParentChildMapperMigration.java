/*
 * Migrates AM_PARENTCHILDMAPPER once: on MySQL it widens the three ID columns to BIGINT, copies
 * every row into AM_TEMP_PARENTCHILDMAPPER, empties the table, then reinserts only rows with
 * PARENTID below 10000000 under new RELATIONSHIPIDs counted from 1, and finally marks
 * ParentChildMapperMigration as true in AM_GLOBALCONFIG. Loading the class creates the log file
 * and reads that flag into isUpgrade, so a later run that sees true only logs a message. The
 * static sbuf and dumpFailed fields are shared by all the steps. A separate entry point,
 * migrateManagedServerParentChildTable, moves low RELATIONSHIPIDs into a range per managed server
 * and reports to System.out rather than sbuf.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * One-shot migration of AM_PARENTCHILDMAPPER. Every step reports into sbuf, which
 * startMigrationProcess appends to MigrationLogs.txt. Steps catch and log their own errors; only a
 * failed dump stops the steps after it.
 */
public class AMParentChildMapperMigration 
{
	private static boolean isLocalMysql = true;
	private static boolean isUpgrade = false;
	private static String rootDir = System.getProperty("user.dir");
	private static Vector migratedAttributeIDS = new Vector();
	/**
	 * The working directory is split at "working" and the part before it becomes workDir, e.g.
	 * "/opt/app/working" gives "/opt/app/"; a path without "working" is kept whole.
	 */
	private static String[] rootDirs = rootDir.split("working");
	private static String workDir = rootDirs[0];  
	private static String parentChildPath = workDir+ "ParentChildMapperMigration"; 
	public static StringBuffer sbuf =  new StringBuffer();
	private static boolean dumpFailed = false;
	private static String logFilePath= workDir+File.separator+"MigrationLogs.txt";
	private static File logFile= new File(logFilePath);
	/**
	 * Runs once, when the class loads, so isUpgrade holds the database flag as it stood then, not
	 * as it stands when startMigrationProcess later runs.
	 */
	static
	{
		try
		{
			if(!logFile.exists())
			{
			  logFile.createNewFile( );
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		needUpgrade();
	}
	/**
	 * Only sets isUpgrade to true; a missing row, any other value or a failed query leaves it
	 * false, which lets the migration run.
	 */
	public static void needUpgrade()
	{
		ResultSet rs = null;
		try
		{
		   rs = AMConnectionPool.executeQueryStmt("Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'");
		   if(rs.next())
			{
			  if("true".equalsIgnoreCase(rs.getString("Value")))
				{
					isUpgrade = true;
				}
			}
		}  
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally{
				if(rs!=null)
				   {
					 try
					   {
					   	AMConnectionPool.closeStatement(rs);
				      }						 
					catch(Exception ex)
					{
						 
					}
			       }
		}
	}
	/**
	 * Uses MySQL's MODIFY syntax, so startMigrationProcess calls it only when am.dbserver.type is
	 * mysql.
	 */
	public static void alterParentChildMapper()
	{
        try
		{
		sbuf.append("\n") ;
		sbuf.append("Altering the parentchild mapper table.") ;
		AMConnectionPool.executeUpdateStmt("Alter table AM_PARENTCHILDMAPPER Modify RELATIONSHIPID BIGINT,Modify PARENTID BIGINT,Modify CHILDID BIGINT");
		sbuf.append("\n") ;
		sbuf.append("Finished Altering the parentchild mapper table.") ;
		sbuf.append("\n") ;
	   }
	   catch(Exception ex)
	   {
		  sbuf.append("\n") ;
		  sbuf.append("Problem in Altering the  parentchild mapper table.") ;
		  ex.printStackTrace();
	   }	
	}
	public static void createTempParentChildMapper()
	{
		try
		{
		  sbuf.append("\n") ;
		  sbuf.append("Creating the temp parentchild mapper table.") ;
		  String query = "create table AM_TEMP_PARENTCHILDMAPPER (RELATIONSHIPID BIGINT,PARENTID BIGINT,CHILDID BIGINT,PRIMARY KEY ('RELATIONSHIPID'),UNIQUE ('PARENTID','CHILDID') )";
		  AMConnectionPool.executeUpdateStmt(query);
		  sbuf.append("\n") ;
          sbuf.append("Finished Creating the temp parentchild mapper table.") ;
        }
		catch(Exception ex)
		{
		  sbuf.append("\n") ;
		  sbuf.append("Problem in  Creating the temp parentchild mapper table.") ;
		  ex.printStackTrace();
		}
	}
	/**
	 * Both statements create the temp table from the SELECT, so it must not exist yet; if it does,
	 * the statement throws and dumpFailed is set. dumpFailed is cleared first so that an earlier
	 * failure does not carry over.
	 */
	public static void dumpParentChildMapper()
	{
		try
		{
		  sbuf.append("\n") ;
		  sbuf.append("Dump the  parentchild mapper table.") ;
		  sbuf.append("\n") ;
		  sbuf.append("Taking the Admin server rows from the  parentchild mapper table.") ;
		  dumpFailed = false;
		  String query = null;
		  if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql"))
		  {
			  query ="Create Table AM_TEMP_PARENTCHILDMAPPER select * from AM_PARENTCHILDMAPPER";
		  }
		  else
		  {
			  query = "Select * into AM_TEMP_PARENTCHILDMAPPER from AM_PARENTCHILDMAPPER";
		  }
		  AMConnectionPool.executeUpdateStmt(query);
		  sbuf.append("\n") ;
		  sbuf.append("Finished Taking the Admin server rows from the  parentchild mapper table.") ;
		  sbuf.append("\n") ;
		  sbuf.append("Finished Dump the  parentchild mapper table.") ;
		}
		catch(Exception ex)
		{
		  sbuf.append("\n") ;
		  sbuf.append("Problem in  Dump the  parentchild mapper table.") ;
		  dumpFailed = true;
		  ex.printStackTrace();
		}
	}
	public static void truncateParentChildMapper()
	{
		try
		{
		  sbuf.append("\n") ;
		  sbuf.append("Truncate the  parentchild mapper table.") ;
		  AMConnectionPool.executeUpdateStmt("Truncate table AM_PARENTCHILDMAPPER");
		  sbuf.append("\n") ;
		  sbuf.append("Finished Truncating the  parentchild mapper table.") ;
		}
		catch(Exception ex)
		{
		  sbuf.append("\n") ;
		  sbuf.append("Problem in Truncating the  parentchild mapper table.") ;
		  ex.printStackTrace();
		}
	}
	/**
	 * Only rows with PARENTID below 10000000 come back, and their old RELATIONSHIPIDs are dropped:
	 * the first row read gets 1, the second 2, and so on, in whatever order the unsorted SELECT
	 * returns them.
	 */
	public static void copyDataFromTempTable()
	{
	   ResultSet rs = null;
	   PreparedStatement ps = null;
	   try
	   {
		 sbuf.append("\n") ;
		 sbuf.append("Started copying from the temp table to the  parentchild mapper table.") ;
		 sbuf.append("\n") ;
		 sbuf.append("Taking the Admin server rows from the  temp table ") ;
		 String query = "select * from AM_TEMP_PARENTCHILDMAPPER where PARENTID<10000000" ;
		 rs = AMConnectionPool.executeQueryStmt(query);  
		 sbuf.append("\n") ;
		 sbuf.append("Finished Taking the Admin server rows from the temp table  ") ;
		 sbuf.append("\n") ;
		 int i=1;
		 sbuf.append("Started inserting the Admin server rows to the  parentchild mapper table.") ;
		 // The positional insert depends on the table's column order being RELATIONSHIPID,
		 // PARENTID, CHILDID.
		 ps=AMConnectionPool.getPreparedStatement("insert into AM_PARENTCHILDMAPPER values(?,?,?)");
		 while(rs.next())
		 {
			ps.setLong(1,i);
			ps.setLong(2,rs.getLong("PARENTID"));
			ps.setLong(3,rs.getLong("CHILDID"));
			AMConnectionPool.executeUpdateStmt(ps);
			i++;
		 }
		 sbuf.append("\n") ;
		 sbuf.append("Finished inserting the Admin server rows to the   parentchild mapper table.") ;
		 sbuf.append("\n") ;
		 sbuf.append("Finshed copying from the temp table to the  parentchild mapper table.") ;
	 }
	 catch(Exception ex)
	 {
		 sbuf.append("\n") ;
		 sbuf.append("Problem in copying from the temp table to the  parentchild mapper table.") ;
		 ex.printStackTrace();
	 }
	 finally
	 {
		 // The result set and statement are closed together, and only when the query got as far as
		 // returning a result set.
		 if(rs !=null)
		 {
			 try
			 {
				 AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		     }
			 catch(Exception ex)
			 {
				 
			 }
		 }
	}
	}
	public static void dropTempTable()
	{
		try
		{
		 sbuf.append("\n") ;
		 sbuf.append("Started droping  the temp table .") ;
		 AMConnectionPool.executeUpdateStmt("Drop table AM_TEMP_PARENTCHILDMAPPER");
		 sbuf.append("\n") ;
		 sbuf.append("Finished droping  the temp table .") ;
		}
		catch(Exception ex)
		{
			sbuf.append("\n") ;
		    sbuf.append("Problem in droping  the temp table .") ;
		    ex.printStackTrace();
		}
	}
	/**
	 * Updates the flag row when it exists and inserts it otherwise; the insert lists two values,
	 * matching a Name, Value column order.
	 */
	public static void updateMigrationStatusInDB()
	{
		ResultSet rs = null;
		try
		{
		 sbuf.append("\n") ;
		 sbuf.append("Started updating  the globalconfig  table about migration .") ;
		 rs = AMConnectionPool.executeQueryStmt("Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'");
		  if(rs.next())
		   {
		  	// hereby updating the migration status as true
		   	AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG SET value='true' where Name='ParentChildMapperMigration'");
		   }
		   else
		   {
		   	AMConnectionPool.executeUpdateStmt("Insert into AM_GLOBALCONFIG values('ParentChildMapperMigration','true')");
		   }
		   sbuf.append("\n") ;
		   sbuf.append("Finished updating  the globalconfig  table about migration  .") ;
		}
		catch(Exception ex)
		{
			sbuf.append("\n") ;
		    sbuf.append("Problem in updating  the globalconfig  table about migration  .") ;
		    ex.printStackTrace();
		}  
		finally{
			if(rs!=null)
			   {
				 try
				   {
				   	AMConnectionPool.closeStatement(rs);
			      }						 
				catch(Exception ex)
				{
					 
				}
		       }
	}
   }
	public static void migrateManagedServerParentChildTable()
	{
		System.out.println("Started Migration Process of Parentchildmapper table in Managed server.");
		ResultSet rs = null;
		try
		{
		    int serverid =  EnterpriseUtil.getManagedServerIndex();
		    // The long literal keeps the product out of int arithmetic: index 43 gives 2150000000,
		    // which is above the int maximum of 2147483647.
		    long minserverid = serverid*50000000l;
		    // Only IDs below 50000000 are shifted, so rows already moved are not shifted again on
		    // a rerun. For example, index 2 turns RELATIONSHIPID 42 into 100000042, and index 0
		    // changes nothing.
		    AMConnectionPool.executeUpdateStmt("update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID+"+minserverid+") where RELATIONSHIPID<50000000");
			// Server 1 places its shifted IDs in 50000000–99999999, so on it any ID of 100000000
			// or more falls outside its own range and is folded back.
			if (serverid == 1 && isInvalidEntryExist())
			{
				removeInvalidEntries();
			}
		    System.out.println("Finished Migration Process of Parentchildmapper table in Managed server.");
		}
		catch(Exception ex)
		{
			System.out.println("Problem in Migration Process of Parentchildmapper table in Managed server.");
			ex.printStackTrace();
		}
		finally{
				if(rs!=null)
				   {
					 try
					   {
					   	AMConnectionPool.closeStatement(rs);
				      }						 
					catch(Exception ex)
					{
						 
					}
			       }
		}
	}
	
	/**
	 * Folds each RELATIONSHIPID of 100000000 or more down to its remainder mod 100000000 plus one
	 * more than the current largest ID below 100000000.
	 */
	private static void removeInvalidEntries()
	{

		int maxId = -1;
		ResultSet maxIDset = null;
		try
		{
			// MAX always returns one row; on an empty table it is NULL, which getInt reads as 0,
			// so maxId stays -1 only when the query throws.
			maxIDset = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) as RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID < 100000000"); //No i18n
			while(maxIDset.next()) {
				maxId =  maxIDset.getInt("RELATIONSHIPID");
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(maxIDset);
		}
		if(maxId == -1) {
			return;
		}
		maxId++;
		// Example: the largest ID below the cutoff is 50000120, so maxId becomes 50000121, and ID
		// 100000005 becomes 5 + 50000121 = 50000126.
		String removeInvalidEntryQuery = "Update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID%100000000+"+maxId+") where RELATIONSHIPID>=100000000";
		AMLog.debug("Migration Query=====>"+removeInvalidEntryQuery);
		try {
			AMConnectionPool.executeUpdateStmt(removeInvalidEntryQuery);
		} catch(SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns true when at least one RELATIONSHIPID is 100000000 or more; it returns false both
	 * when there is none and when the query fails.
	 */
	private static boolean isInvalidEntryExist() {
		ResultSet checkInvalidEntries = null;
		try {
			String query = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID>=100000000";
			DBQueryUtil.getTopNValues(query, 1);
			checkInvalidEntries = AMConnectionPool.executeQueryStmt(query);
			if(checkInvalidEntries.next())
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(checkInvalidEntries);
		}
		return false;
	}
	
	/**
	 * Order matters. The dump has to come before the truncate, or the rows are lost. The copy-back
	 * reads the temp table, and the flag is set last. A failed dump stops the run before the
	 * truncate; other steps hide their own errors, so the flag is set even if one of them failed.
	 */
	public static void startMigrationProcess()
	{
	    sbuf.append("\n") ;
        sbuf.append("Started Migration Process of Parentchildmapper table in Admin server.") ;
		try
		{
			
		  // isUpgrade was read when the class loaded, so a flag written by
		  // updateMigrationStatusInDB in this run does not change it.
		  if(!isUpgrade)
		  {
	       sbuf.append("\n") ;
		   sbuf.append("Process started ........") ;
		   if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql"))
		   {
		     sbuf.append("\n") ;
		     sbuf.append("1. Its Mysql so changing the column data type ........") ;
		    // here by lets alter the id columns to BIGINT if its mysql
		     alterParentChildMapper();
		   }
		   sbuf.append("\n") ;
		   sbuf.append("2. Creating & dump entries to Temp Table ");
		   dumpParentChildMapper();
		   if(dumpFailed)
		   {
		     // Thrown to skip the truncate and copy-back; the catch below logs it and the finally
		     // block still writes the log.
		     throw new Exception("Dump of the parentchild mapper table failed; the table is left unchanged.");
		   }
		   sbuf.append("\n") ;
		   sbuf.append("3. Truncate ParentChild mapper table");
		   truncateParentChildMapper();
		   sbuf.append("\n") ;
		   sbuf.append("4. Copy the admin server rows to the parentchildmapper table from the temp table");
		   copyDataFromTempTable();
		   sbuf.append("\n") ;
		   sbuf.append("5. Update the globalconfig table about the migration.");
		   updateMigrationStatusInDB();
		   sbuf.append("\n") ;
		   sbuf.append("Process Completed ........") ;
	    }
		else
		{
			sbuf.append("\n") ;
			sbuf.append("As the DB entry is true MIGRATION completed. Hence NO MIGRATION FOR AM_PRENTCHILDMAPPER TABLE");
		}
		sbuf.append("\n") ;
		sbuf.append("Finshed Migration Process of Parentchildmapper table in Admin server.") ;
	  }
	 catch(Exception ex)
	 {
		 sbuf.append("\n") ;
		 sbuf.append("Problem Migration Process of Parentchildmapper table in Admin server.") ;
		 ex.printStackTrace();
	 }
	 finally
	 {
		 // Appends all of sbuf, encoded in the platform default charset; sbuf is never cleared, so
		 // a second call in the same process writes the earlier text again.
		 FileOutputStream stream = null;
		 try
		 {
			byte b[] = sbuf.toString().getBytes();
			stream= new FileOutputStream(logFile,true);
			stream.write(b);
		 }
		 catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
		 finally
		 {
			 try
			 {
				 if(stream!=null)
				   stream.close();
			 }
			 catch(Exception ex)
			 {
				 
			 }
		 }
	 }
  }
}
