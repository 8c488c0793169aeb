/*
 * Records audit entries (user name, operation, status, audit time) in the AuthAudit table, and
 * reads or deletes them filtered by any mix of the three fields. init must run first: it stores
 * the RelationalAPI and registers every SQL text, keeping the statement IDs it gets back.
 * getAuditTrials and clearAudit send each null/non-null argument pattern to one private helper.
 * Each helper fetches its statement wrapper by ID, binds the non-null values, executes, and hands
 * the wrapper back in a finally block. Reads yield a Vector of maps keyed by lower-case column
 * names, and any failure becomes an AuditException carrying only the message.
 */
package com.adventnet.security.audit;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * All state is static, so every instance shares one RelationalAPI and the set of statement IDs
 * stored by whichever init call ran last.
 */
public class RelationalAuditAPI
{
	
	/**
	 * Set by init through this.relapi; because the field is static, that assignment is seen by all
	 * instances.
	 */
	static RelationalAPI relapi						= null;
	/**
	 * Each ID below is the handle getPreparedStatementID returned for one SQL text built in init,
	 * and fetchPreparedStatement turns it back into a wrapper. The IDs stay at their default of 0
	 * until init runs.
	 */
	static int prepareStmtForAuditAllID;
	static int prepareStmtForAuditUserID;
	static int prepareStmtForAuditOperationID;
	static int prepareStmtForAuditStatusID;
	static int prepareStmtForAuditUserOperationID;
	static int prepareStmtForAuditUserStatusID;
	static int prepareStmtForAuditOperationStatusID;
	static int prepareStmtForClearAuditAllID;
	static int prepareStmtForClearAuditUserID;
	static int prepareStmtForClearAuditOperationID;
	static int prepareStmtForClearAuditStatusID;
	static int prepareStmtForClearAuditUserOperationID;
	static int prepareStmtForClearAuditUserStatusID;
	static int prepareStmtForClearAuditOperationStatusID;
	static int prepareStmtForClearAuditUserOperationStatusID;
	static int prepareStmtForAuditID;
	static int prepareStmtForClearAuditID;
	/**
	 * Holds the statement last bound by audit; it is the only statement kept in a field rather
	 * than a local variable.
	 */
	static PreparedStatement prepareStmtForAudit	= null;	

	public void init(RelationalAPI relapi) throws AuditException {	

		this.relapi			= relapi;
		// The insert names no columns, so the four values fill the table's declared column order.
		// audit binds them as user name, operation, audit time, status, and that order has to
		// match the table.
		String audit		= new String("insert into AuthAudit values (?,?,?,?)"); 
		prepareStmtForAuditID		= relapi.getPreparedStatementID(audit);
			
		// This is the same SQL text as removeAll below, under a second ID. The no-argument
		// clearAudit uses this ID, while clearAudit(null, null, null) uses
		// prepareStmtForClearAuditAllID.
		audit			= new String("delete from AuthAudit");
		prepareStmtForClearAuditID	= relapi.getPreparedStatementID(audit);
		
		// The column order here fixes the indexes read by getAuditTrialsForAll: 1 is user name, 2
		// operation, 3 status and 4 audit time.
		String getAllEntries		= new String("select USERNAME,OPERATION,STATUS,AUDITTIME from AuthAudit");
		prepareStmtForAuditAllID	= relapi.getPreparedStatementID(getAllEntries);

		// Each filtered select leaves out the columns it filters on. The helpers therefore read
		// only the remaining columns, and their maps lack those keys.
		String forUser		= new String("select OPERATION,STATUS,AUDITTIME from AuthAudit where USERNAME=?");
		prepareStmtForAuditUserID	= relapi.getPreparedStatementID(forUser);
			
		String forOperation		= new String("select USERNAME,STATUS,AUDITTIME  from AuthAudit where OPERATION=?");
		prepareStmtForAuditOperationID	= relapi.getPreparedStatementID(forOperation);

		String forStatus			= new String("select USERNAME,OPERATION,AUDITTIME from AuthAudit where STATUS=?");
		prepareStmtForAuditStatusID	= relapi.getPreparedStatementID(forStatus);

		String forUserOperation		= new String("select STATUS,AUDITTIME from AuthAudit where USERNAME=? AND OPERATION=?");
		prepareStmtForAuditUserOperationID	=relapi.getPreparedStatementID(forUserOperation);
			
		String forUserStatus		= new String("select OPERATION,AUDITTIME from AuthAudit where USERNAME=? AND STATUS=?");
		prepareStmtForAuditUserStatusID	= relapi.getPreparedStatementID(forUserStatus);

		String forOperationStatus		= new String("select USERNAME,AUDITTIME from AuthAudit where OPERATION=? AND STATUS=?");
		prepareStmtForAuditOperationStatusID	= relapi.getPreparedStatementID(forOperationStatus);

		String removeAll			= new String("delete from AuthAudit");
		prepareStmtForClearAuditAllID		= relapi.getPreparedStatementID(removeAll);
	
		String removeUser			= new String("delete from AuthAudit where USERNAME=?");
		prepareStmtForClearAuditUserID		= relapi.getPreparedStatementID(removeUser);

		String removeOperation		= new String("delete from AuthAudit where OPERATION=?");
		prepareStmtForClearAuditOperationID	= relapi.getPreparedStatementID(removeOperation);

		String removeStatus			= new String("delete from AuthAudit where STATUS=?");
		prepareStmtForClearAuditStatusID	= relapi.getPreparedStatementID(removeStatus);

		String removeUserOperation		= new String("delete from AuthAudit where USERNAME=? AND OPERATION=?");
		prepareStmtForClearAuditUserOperationID	= relapi.getPreparedStatementID(removeUserOperation);
	
		String removeUserStatus			= new String("delete from AuthAudit where USERNAME=? AND STATUS=?");
		prepareStmtForClearAuditUserStatusID	= relapi.getPreparedStatementID(removeUserStatus);

		String removeOperationStatus		= new String("delete from AuthAudit where OPERATION=? AND STATUS=?");
		prepareStmtForClearAuditOperationStatusID= relapi.getPreparedStatementID(removeOperationStatus);

		// The placeholders run operation, status, user name, unlike the other two- and three-value
		// deletes; clearAudit's last branch shows how the arguments reach them.
		String removeUserOperationStatus	= new String("delete from AuthAudit where OPERATION=? AND STATUS=? AND USERNAME=?");	
		prepareStmtForClearAuditUserOperationStatusID= relapi.getPreparedStatementID(removeUserOperationStatus);
	}

	/**
	 * Routes to one query by which arguments are non-null, and each non-null argument must match
	 * exactly. Example: ("admin", null, "s1") has user name and status set, so it runs the
	 * user-and-status select, and each returned map holds only operation and audittime.
	 */
	public Vector getAuditTrials( String userName, String operation, String status )  throws AuditException {

		Vector avector			= null;		

		// All three null means no filter, so every row comes back with all four keys.
		if( userName == null &&   operation == null && status == null ){
			avector = getAuditTrialsForAll( userName, operation, status ); 	
		}
		else if( userName != null &&   operation == null && status ==  null){
			avector = getAuditTrialsForUser( userName ); 	
		}
		else if( userName == null &&   operation != null && status == null){
			avector = getAuditTrialsForOperation( operation ); 	
		}
		else if( userName == null &&   operation == null && status != null){
			avector = getAuditTrialsForStatus( status ); 	
		}
		else if( userName != null &&   operation != null && status == null){
			avector = getAuditTrialsForUserOperation( userName, operation ); 	
		}
		else if( userName != null &&   operation == null && status != null){
			avector = getAuditTrialsForUserStatus( userName, status ); 	
		}
		else if( userName == null &&   operation != null && status != null){
			avector = getAuditTrialsForOperationStatus( operation, status ); 	
		}
		else {
			avector = new Vector();	
		}

		return avector; 	
	}

	/**
	 * Deletes rows matching the non-null arguments, with the same routing as getAuditTrials. The
	 * difference is that all three non-null does delete, where getAuditTrials returns nothing. The
	 * eight branches cover every null pattern, so some delete always runs.
	 */
	public void clearAudit( String userName, String operation, String status )  throws AuditException {

		// All three null deletes every row, the same effect as the no-argument clearAudit.
		if( userName == null &&   operation == null && status == null ){
			clearAuditForAll( userName, operation, status );
		}	
		else if( userName != null &&   operation == null && status ==  null){
			clearAuditForUser( userName );
		}
		else if( userName == null &&   operation != null && status == null){
			clearAuditForOperation( operation );
		}
		else if( userName == null &&   operation == null && status != null){
			clearAuditForStatus( status );
		}
		else if( userName != null &&   operation != null && status == null){
			clearAuditForUserOperation( userName, operation );
		}
		else if( userName != null &&   operation == null && status != null){
			clearAuditForUserStatus( userName, status );
		}
		else if( userName == null &&   operation != null && status != null){
			clearAuditForOperationStatus( operation, status );
		}
		else if( userName != null &&   operation != null && status != null){
			// The arguments go in as (operation, status, userName) to parameters named (userName,
			// operation, status). The helper binds them in parameter order to the placeholders
			// OPERATION, STATUS, USERNAME. So operation lands on OPERATION, status on STATUS and
			// the user name on USERNAME.
			clearAuditForUserOperationStatus( operation, status, userName );
		}
	}

	/**
	 * Returns maps with keys operation, status and audittime for rows whose USERNAME equals
	 * userName, or an empty Vector if none match.
	 */
	private Vector getAuditTrialsForUser( String userName ) throws AuditException {

		// Fetched before the try, so the finally block has this wrapper to hand back once the try
		// is entered.
		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditUserID);
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, userName);
			rs			= relapi.executeQuery( prepareStatement );	
			while( rs.next())
			{
 				// A Properties instance serves as the Hashtable. Hashtable rejects null values, so
 				// a NULL column makes put throw, and the catch below turns that into an
 				// AuditException for the whole call.
 				Hashtable htable	= new Properties();
				htable.put("operation", rs.getString( 1 ));
				htable.put("status", rs.getString( 2 ));
				htable.put("audittime", rs.getString(3));
				avector.addElement( htable );	
			}
			
		}  catch ( Exception exception ){
			
			// Only the message is kept; the original exception and its stack trace are not passed
			// on.
			throw new AuditException( exception.getMessage());
		}   
       		finally{
			// rs stays null if executeQuery threw, so close is tried only on a result set that was
			// opened. A failure while closing is swallowed so it cannot replace the result or the
			// earlier exception.
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			// Runs on success and failure alike, so the wrapper taken by fetchPreparedStatement is
			// always given back, and only after the result set is closed.
			relapi.returnPreparedStatement(psw);
		}
		
		return avector;
	}

	/**
	 * Same steps as getAuditTrialsForUser but filtered on OPERATION; the maps hold username,
	 * status and audittime.
	 */
	private Vector getAuditTrialsForOperation( String operation ) throws AuditException {

		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditOperationID );
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, operation );
			rs			= relapi.executeQuery( prepareStatement );	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("username", rs.getString( 1 ));
				htable.put("status", rs.getString( 2 ));
				htable.put("audittime", rs.getString(3));
				avector.addElement( htable );	
			}
			
		}  catch ( Exception exception ){
			
			throw new AuditException( exception.getMessage());
		}   
       		finally{
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		}
		
		return avector;
	}

	/**
	 * Filters on STATUS; the maps hold username, operation and audittime.
	 */
	private Vector getAuditTrialsForStatus( String status ) throws AuditException {

		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditStatusID );
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, status );
			rs			= relapi.executeQuery( prepareStatement );	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("username", rs.getString( 1 ));
				htable.put("operation", rs.getString( 2 ));
				htable.put("audittime", rs.getString(3));
				avector.addElement( htable );	
			}
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}   
       		finally{
			if( rs != null){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		}
		return avector;
	}

	/**
	 * Both values must match. User name is bound first and operation second, following the
	 * placeholders of forUserOperation. The maps hold status and audittime.
	 */
	private Vector getAuditTrialsForUserOperation( String userName, String operation ) throws AuditException {

		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditUserOperationID);
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, userName);
			prepareStatement.setString(2, operation);
			rs			= relapi.executeQuery( prepareStatement );	
	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("status", rs.getString( 1 ));
				htable.put("audittime", rs.getString(2));
				avector.addElement( htable );	
			}
			
		}  catch ( Exception exception ){
			
			throw new AuditException( exception.getMessage());
		} 
		finally{
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		}
		
		return avector;
	}

	/**
	 * Filters on USERNAME and STATUS, bound in that placeholder order; the maps hold operation and
	 * audittime.
	 */
	private Vector getAuditTrialsForUserStatus( String userName, String status ) throws AuditException {

		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditUserStatusID );
		Vector avector			= new Vector();
		ResultSet rs			= null;
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, userName );
			prepareStatement.setString(2, status );
			rs			= relapi.executeQuery( prepareStatement );	
	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("operation", rs.getString( 1 ));
				htable.put("audittime", rs.getString(2));
				avector.addElement( htable );	
			}
		}  catch ( Exception exception ){
			System.out.println(" Inside 4");
			throw new AuditException( exception.getMessage());
		}   
       		finally{
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		}
		
		return avector;
	}

	/**
	 * Filters on OPERATION and STATUS, in that order; the maps hold username and audittime.
	 */
	private Vector getAuditTrialsForOperationStatus( String operation, String status ) throws AuditException {

		PreparedStatementWrapper psw        	= relapi.fetchPreparedStatement(prepareStmtForAuditOperationStatusID);
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement	= null;
		try{
			
			prepareStatement	= psw.getPreparedStatement();
			prepareStatement.setString(1, operation );
			prepareStatement.setString(2, status );
			rs			= relapi.executeQuery( prepareStatement );	
	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("username", rs.getString( 1 ));
				htable.put("audittime", rs.getString(2));
				avector.addElement( htable );	
			}
			
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}  
       		finally{
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		}		
		return avector;
	}
	
	/**
	 * The arguments are not read. The select has no placeholders, so nothing is bound, and all
	 * rows come back with all four keys.
	 */
	private Vector getAuditTrialsForAll( String userName, String operation, String status ) throws AuditException {

		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForAuditAllID);
		Vector avector			= new Vector();
		ResultSet rs			= null; 
		PreparedStatement prepareStatement= null;
		try{
			
			prepareStatement = psw.getPreparedStatement();
			rs			 = relapi.executeQuery( prepareStatement );	
	
			while( rs.next())
			{
 				Hashtable htable	= new Properties();
				htable.put("username", rs.getString( 1 ));
				htable.put("operation", rs.getString(2));
				htable.put("status", rs.getString(3));
				htable.put("audittime", rs.getString(4));
				avector.addElement( htable );	
			}
			
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}  
       		finally{
			if( rs != null ){
				try{
					rs.close();
				}catch ( Exception exception ){
				}
			}
			relapi.returnPreparedStatement(psw);
		
		}
		return avector;
	}

	/**
	 * Deletes rows whose USERNAME equals userName. The method returns nothing, so the caller
	 * cannot tell how many rows were removed, including none.
	 */
	private void clearAuditForUser( String userName ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditUserID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, userName );
			relapi.executeTheStatement( prepareStatement );	
	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}  finally{
			relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Same steps as clearAuditForUser, keyed on OPERATION.
	 */
	private void clearAuditForOperation( String operation ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditOperationID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, operation );
			relapi.executeTheStatement( prepareStatement );	
	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}  finally{
			relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Same steps, keyed on STATUS.
	 */
	private void clearAuditForStatus( String status ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditStatusID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, status );
			relapi.executeTheStatement( prepareStatement );	
	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}  finally{
			relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Binds user name first and operation second, matching the placeholder order of
	 * removeUserOperation.
	 */
	private void clearAuditForUserOperation( String userName, String operation ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditUserOperationID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, userName );
			prepareStatement.setString( 2, operation );
			relapi.executeTheStatement( prepareStatement );	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}
		finally{
			relapi.returnPreparedStatement(psw);
		}
	
	}

	/**
	 * Binds user name first and status second, matching removeUserStatus.
	 */
	private void clearAuditForUserStatus( String userName, String status ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditUserStatusID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, userName );
			prepareStatement.setString( 2, status );
			relapi.executeTheStatement( prepareStatement );	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		} 
		finally{
			relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Binds operation first and status second, matching removeOperationStatus.
	 */
	private void clearAuditForOperationStatus( String operation, String status ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditOperationStatusID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, operation );
			prepareStatement.setString( 2, status );
			relapi.executeTheStatement( prepareStatement );	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		} 
		finally{
			relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Binds parameters 1, 2, 3 in declaration order, but the SQL reads them as OPERATION, STATUS,
	 * USERNAME. Callers must therefore pass the values in that column order, as clearAudit does.
	 */
	private void clearAuditForUserOperationStatus( String userName, String operation, String status ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditUserOperationStatusID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			prepareStatement.setString( 1, userName );
			prepareStatement.setString( 2, operation );
			prepareStatement.setString( 3, status );
			relapi.executeTheStatement( prepareStatement );	
		}  catch ( Exception exception ){
			throw new AuditException( exception.getMessage());
		}
		finally{
			relapi.returnPreparedStatement(psw);
		}
	
	}
	/**
	 * Deletes every row. The arguments are ignored because removeAll has no placeholders.
	 */
	private void clearAuditForAll( String userName, String operation, String status ) throws AuditException {
		
		PreparedStatementWrapper psw	= relapi.fetchPreparedStatement(prepareStmtForClearAuditAllID);
		PreparedStatement prepareStatement= null;
		try{
			prepareStatement = psw.getPreparedStatement();
			relapi.executeTheStatement( prepareStatement );	
		}  catch ( Exception exception ){
				throw new AuditException( exception.getMessage());
		}   
		    finally{
		    	     relapi.returnPreparedStatement(psw);
			
		    }
	}

	/**
	 * Writes one row from the given Properties, read by the upper-case keys USERNAME, OPERATION,
	 * AUDITTIME and STATUS. These keys differ from the lower-case keys in the maps getAuditTrials
	 * returns. A missing key makes getProperty yield null, which is passed on to setString
	 * unchanged.
	 */
	public void audit ( Properties pro ) throws AuditException {

		PreparedStatementWrapper psw		= relapi.fetchPreparedStatement( prepareStmtForAuditID );
		try{
			
			prepareStmtForAudit	  = psw.getPreparedStatement();
			prepareStmtForAudit.setString( 1, pro.getProperty("USERNAME") );
			prepareStmtForAudit.setString( 2, pro.getProperty("OPERATION") );
			// AUDITTIME is bound third and STATUS fourth, following the table's column order
			// rather than the order the selects list them in.
			prepareStmtForAudit.setString( 3, pro.getProperty("AUDITTIME") );
			prepareStmtForAudit.setString( 4, pro.getProperty("STATUS") );
			
			relapi.executeTheStatement( prepareStmtForAudit );
		}  catch ( Exception exception ){		
				throw new AuditException( exception.getMessage() );
		}  finally{
			     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Deletes all rows through the separate clear ID registered in init; the effect is the same as
	 * clearAudit(null, null, null).
	 */
	public void clearAudit ( ) throws AuditException {

		PreparedStatementWrapper psw		= relapi.fetchPreparedStatement( prepareStmtForClearAuditID );
		PreparedStatement prepareStmtForClearAudit	 = null;
		try{
			prepareStmtForClearAudit	  = psw.getPreparedStatement();
			relapi.executeTheStatement( prepareStmtForClearAudit );
		}  catch ( Exception exception ){
				throw new AuditException( exception.getMessage() );
		}  finally{
			     relapi.returnPreparedStatement(psw);
		}
	}
}
