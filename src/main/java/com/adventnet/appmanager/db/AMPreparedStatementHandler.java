package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This class holds the list of psudeo prepared statements as maintained by the user
*/
public class AMPreparedStatementHandler {

	private Hashtable psCache;
	private static AMPreparedStatementHandler stmtHandler;
	private int statementId;
	private boolean refreshStatements = false;
	

	private AMPreparedStatementHandler(){
		psCache = new Hashtable();
	}
	
	/**
	* Returns an instance of the PreparedStatementHandler
	* @return AMPreparedStatementHandler
	*/
	public static AMPreparedStatementHandler getInstance() {
		if(null==stmtHandler)
		{
				stmtHandler = new AMPreparedStatementHandler();
		}
			return stmtHandler;
	}
	
	/**
	 * Returns an Integer for the prepared statement to be cached.
	 * @param sql the prepared SQL statement
	 * @return a statement Id for the unique SQL
	 */
	public int getPSId(String sql)
	{
		PreparedStatement ps = null;
		try {

			// Blocks callers while refreshAMPreparedStatements rebuilds the cache, polling once
			// per second.
			while(refreshStatements)
			{
				Thread.sleep(1000l);
			}
			// kept for good, so on the store's shared connections: on a pool that lends a connection to the calling
			// thread (the archiving threads' cp2, ...) each cached statement would keep one lent for good
			ps =  AMConnectionPool.cp.getConnection().prepareStatement (sql);;
			// The id increment and the cache insert happen together so that each id maps to one
			// statement.
			synchronized(this){
				statementId ++;
				AMPreparedStatementWrapper wrapper = new AMPreparedStatementWrapper(statementId,sql,ps);
				psCache.put(String.valueOf(statementId), wrapper);
				return statementId;
			}

		} catch (Exception exc) {
			AMLog.fatal ("[AMPreparedStatementHandler]: Unable to create statement for sql "+sql,exc);
		}finally {
			dummyclose(ps);
		}
		// On failure nothing is cached and -1 is returned, which refers to no cached statement.
		return -1;
	}
	
	/**
	 * Returns the chaced prepared statement
	 * @param sqlid	sql id
	 * @return PreparedStatement the cached psudeo prepared statement
	 */
	public PreparedStatement getPreparedStatement(int sqlid)
	{
		try {

			while(refreshStatements)
			{
				Thread.sleep(1000l);
			}
			AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(String.valueOf(sqlid));
			// An unknown id makes the wrapper null; the exception is printed and null is returned.
			return pswrapper.getPreparedStatement();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}
  
	
	/**
	 * Removes and closes the psudeo prepared statement
	 * @param sqlid	sql id
	 */
	public void remove(int sqlid)
	{
		PreparedStatement ps = null;
		try{

			// Removing an unknown id throws inside the try and is only printed.
			AMPreparedStatementWrapper psWrapper=(AMPreparedStatementWrapper) psCache.remove(String.valueOf(sqlid));
			ps = psWrapper.getPreparedStatement();
			
		}catch (Exception exc) {
			exc.printStackTrace();
		}finally {
			try {
				if(ps!=null){
					ps.close();
				}
			} catch (Exception exc1) {
			}
		}
	}
	
	
	/**
	 * The method is used when the DB Connection Refresh is done
	 * check ConnectionBreakHandlerImpl
	 */
	public void refreshAMPreparedStatements()
	{
		
		// Makes getPSId and getPreparedStatement wait until every cached statement is re-prepared.
		refreshStatements = true;
		
		try{
			String statementId = null;
			Enumeration en = psCache.keys();
			//loop to re create all the cached statements
			while(en.hasMoreElements())
			{
				statementId = (String)en.nextElement();
				AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(statementId);
				String sqlStat = pswrapper.getSQL();
				PreparedStatement oldPs = pswrapper.getPreparedStatement();
				
				// re creating the Prepared Statements for the specified SQL
				PreparedStatement newPs =  AMConnectionPool.cp.getConnection().prepareStatement (sqlStat);
				// The wrapper is updated in place, so ids handed out earlier remain valid.
				pswrapper.setPreparedStatement(newPs);
				psCache.put(statementId,pswrapper);
				// The old statement is closed only after its replacement is installed. If
				// preparing fails, the loop stops and the remaining entries keep their old
				// statements.
				AMConnectionPool.closePreparedStatement(oldPs);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally
		{
			// refresh completed
			refreshStatements = false;
		}
		
	}
	
  	private void dummyclose(PreparedStatement ps){

    
     }
	
   
}
