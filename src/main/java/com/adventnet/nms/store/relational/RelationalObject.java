package com.adventnet.nms.store.relational;

import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBExtendedInterface;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistentObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the implementation of PersistentObject specific to relational database.
 * This takes care of operations - add, update, delete and get. Each of these operations
 * are handled in implementations specific to these operations.
 */

public abstract class RelationalObject implements PersistentObject
{
	protected RelationalAPI relapi;
	protected int maxStrLength = 200; 

	private ForAdd addutil; 
	private ForUpdate updateutil;
	private ForDelete deleteutil;
	private ForGet getutil;
	private ForCustom customutil;
	private ForUserPropAdd userpropaddutil;
	private ForUserPropDelete userpropdelutil;
	private ForUserPropGet userpropgetutil;
	private boolean issolid = false;		// flag for Solid db - turns on/off manual commit
	private ConnectionPool cp = null;
	protected boolean initialized = false;
	private String userPropTableName = null;
	protected MetaDataInfo metaData = null;
	
	// variable that controls whether user properties are to be handled - internal 
	// use only.
	
	private boolean handleUserProperty = true;

	/**
	 * constructor for this class
	 */
	RelationalObject() {}

	/**
	 * sets whether the user property has to be stored in the
	 * userproperty table or them needs to be stored anywhere else
	 * @param handleUserProperty <CODE>boolean</CODE>.  <CODE>true</CODE> will result
	 * in user properties being added to the usual user property table.
	 * <CODE>false</CODE> means that the user properties is taken care off by 
	 * the object itself 
	 */

	void handleUserProperty(boolean handleUserProperty)
	{
		this.handleUserProperty = handleUserProperty;
	}

	
	/**
	 * Method to obtain the name of the table where user properties will be 
	 * maintained.
	 */
	String getUserPropTableName()
	{
		return (userPropTableName);
	}

	/**
	 * Method to set up the name of the userproperty table for this 
	 * object.The API cannot assume that all the tables have the same
	 * user property table.
	 * @param <CODE>String</CODE> containing the name of the user property 
	 * table.
	 */
	void setUserPropTableName(String userPropTableName)
	{
		this.userPropTableName = userPropTableName;
	}

	
	/**
	 * Initialises this object for the given relational API.
	 * @param <CODE>RelationalAPI</CODE> object for which this object is associated with
	 */
	void init(RelationalAPI relapi) {
		
		// init runs only once per instance, so later calls with a different RelationalAPI are
		// ignored.
		if(initialized) return;

		this.relapi = relapi;
		
		// Create the implementations for add, update, delete and get

		addutil = new ForAdd(this);
		updateutil = new ForUpdate(this);
		deleteutil = new ForDelete(this);
		getutil = new ForGet(this);
		customutil = new ForCustom(this);
		userpropaddutil = new ForUserPropAdd(this);
		userpropdelutil = new ForUserPropDelete(this);
		userpropgetutil  = new ForUserPropGet(this);
		cp = this.relapi.getConnectionPool();
		String databaseName = "";
		try {
			// If the database name cannot be read, all vendor flags keep their current values and
			// init still completes.
			databaseName = relapi.getConnection().getMetaData().getDatabaseProductName();
			databaseName = databaseName.toLowerCase().trim();
			// The product name is matched by substring, so any name containing "solid" or
			// "flowengine" turns on manual commits after each statement outside a transaction.
			if(databaseName.toLowerCase().indexOf("solid")!=-1 || databaseName.toLowerCase().indexOf("flowengine")!=-1) issolid = true; //issolid true for flowengine also
			if(databaseName.toLowerCase().indexOf("oracle")!=-1) isOracle = true; 
			if(databaseName.startsWith("microsoft sql server")) isMSSQL = true;

		} catch(Exception e) 
		{
		System.err.println(NmsUtil.GetString("Exception while getting database name"));
		}
		
		try {
			// A missing or non-numeric MAXIMUM_DBCOLUMN_LENGTH keeps the default of 200.
			maxStrLength = Integer.parseInt(NmsUtil.getParameter("MAXIMUM_DBCOLUMN_LENGTH")); 
			}catch(Exception e)
			{
	System.err.println(NmsUtil.GetString("Exception while getting server parameter MAXIMUM_DBCOLUMN_LENGTH It is set to default value of 200"));
			}

	 	initialized = true;
	}

	/**
	 * Executes a statement, only if RelationalAPI is instantiated properly
	 * and o is non-null.
	 * @param o statement object to execute. This can be <CODE>String</CODE> or <CODE>PreparedStatement</CODE>
	 */
	void executeTheStatement(Object o) throws NmsStorageException , UserTransactionException
	{
		try {
			Connection con = relapi.getConnection();
			// getConnection() is called before relapi is checked for null, so the null check on
			// relapi only runs after a successful call.
			if(relapi == null || con ==null|| o == null) return;
		}catch(TransactionException ex)
		{
			throw new UserTransactionException(ex.getMessage(),ex);
		}
		// See if it is a SQL String or a Prepared statement

		if(o instanceof PreparedStatement) 
		{
			PreparedStatement ps = null;
			try
			{
				ps = (PreparedStatement)o;
				ps.executeUpdate();

				// Solid needs an explicit commit because of manual commit mode. Inside a
				// transaction, commit is left to the transaction.
				if(issolid && !(NmsUtil.relapi.isInTransaction()))
					ps.getConnection().commit();// Solid: commit manually when not inside a transaction
			} 
			catch (SQLException e)
      {
				handleConnectionFail(e);
				throw new NmsStorageException(e.getMessage(),e);
			} 
		} 
		else if(o instanceof String) 
		{
			Statement stStatement = null;
			String SQLString = (String)o;	
			try {
	   
				stStatement = relapi.getConnection().createStatement();			
				stStatement.execute(SQLString);
				if(issolid && !(NmsUtil.relapi.isInTransaction())) stStatement.getConnection().commit(); // Solid: commit manually when not inside a transaction

				// The statement is closed only on success. On an SQLException it is left to the
				// driver.
				stStatement.close();
			} 
			catch (SQLException e)
			{
				String msg = e.getMessage()+"\n Statement being executed was "+SQLString;
				handleConnectionFail(e);
				throw new NmsStorageException(msg,e);
			} 
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
		} 
		else 
		{
			// An unsupported type is only logged and no exception is thrown, so the caller sees
			// success.
			NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("Unknown type received by relational API . was expecting String or a PreparedStatement "), null );
		}
	}

	
	/**
	 * Executes a Vector of SQL strings or PreparedStatements. If one of the statements fail, then no attempt is made
	 * to execute the remaining statements. 
	 * @param sqlvec containing SQL strings or PreparedStatements which have to be executed
	 */
	private void executeTheStatements(Vector sqlvec) throws NmsStorageException, UserTransactionException {
		
		// Check right from the beginning whether relapi is instantiated. avoids NPE

		if(sqlvec !=null  && relapi !=null) {
		
			// Execute the statements one by one

			
			for(int i=0; i< sqlvec.size(); i++) {

				Object o  = sqlvec.elementAt(i);
				if(o instanceof PreparedStatementWrapper) 
				{
					// Found a Prepared Statement. Execute it
					PreparedStatementWrapper psw = (PreparedStatementWrapper)o;
					try 
					{
						
						psw.getPreparedStatement().executeUpdate();
						if(issolid && !(NmsUtil.relapi.isInTransaction())) 
							psw.getPreparedStatement().getConnection().commit(); // Solid: commit manually when not inside a transaction
					} catch (SQLException e) 
					{
						// On failure, every pooled statement after the failing one is handed
						// back, because the loop will not reach them. The failing one is handed
						// back in finally.
						for(int j = i + 1 ; j < sqlvec.size() ; j++) 
						{
							o = sqlvec.elementAt(j);
							if(o instanceof PreparedStatementWrapper)
							{
								relapi.returnPreparedStatement((PreparedStatementWrapper)o);
							}
						}
						handleConnectionFail(e);
						throw new NmsStorageException(e.getMessage(),e);
					}
					finally
					{
						// Each pooled statement goes back to the pool after it runs, whether it
						// succeeded or failed.
						relapi.returnPreparedStatement(psw);
					}
				} 
				else 
				{
					executeTheStatement(sqlvec.elementAt(i)); 
				}
			}
		} else return; 
	}
	
	/**
	 * adds an object to the table
	 * @param DBInterface object for which a table entry has to created.
	 * It is guaranteed that the object will be DBObject of type 
	 * defined in the package <CODE>com.adventnet.nms.store.db.tables </CODE>
	 *
	 */
	void addObject(DBInterface dbi) throws NmsStorageException, UserTransactionException
	{
		if ( dbi == null ) return;
        // The row is added before its user properties, and user properties are only written for
        // DBExtendedInterface objects.
        addutil.addObject(dbi);
		if (dbi instanceof DBExtendedInterface)
		{
			userpropaddutil.addObject((DBExtendedInterface) dbi);
		}
	}

	/**
	 * deletes an object from the table.
	 * @param DBInterface object which has to be deleted
	 */
	void deleteObject(DBInterface dbi) throws NmsStorageException, UserTransactionException
	{
		if ( dbi == null ) return;
		deleteutil.deleteObject(dbi);
		if (dbi instanceof DBExtendedInterface)
		{
			userpropdelutil.deleteObject((DBExtendedInterface) dbi);
		}
	}

	/**
	 * deletes a collection of objects from the table
	 * @param <CODE> Vector </CODE> containing DBInterface objects whose table entries have to be deleted
	 */
	void deleteObjects(Vector vec) throws NmsStorageException, UserTransactionException {
		if ( vec == null ) return;
		deleteutil.deleteObjects(vec);
		// Unlike deleteObject, this batch path casts every element to DBExtendedInterface inside
		// ForUserPropDelete, so all elements must implement it when handleUserProperty is true.
		if(handleUserProperty)	userpropdelutil.deleteObjects(vec);	
	}

	/**
	 * updates an object in the table.
	 * @param DBInterface object which has to be updated
	 */
	void updateObject(DBInterface dbi) throws NmsStorageException, UserTransactionException
	{
		if(dbi == null) return;
		updateutil.updateObject(dbi);	
		if (dbi instanceof DBExtendedInterface) {
			// User properties are replaced, not merged: existing rows are deleted first, then the
			// current set is inserted only if it is non-empty.
			userpropdelutil.deleteObject((DBExtendedInterface) dbi);

			Hashtable userproptable = ((DBExtendedInterface)dbi).getUserProperties();
			if ((userproptable != null) && (userproptable.size() != 0)) {
				                                                 
				// we have to add properties	
				userpropaddutil.addObject((DBExtendedInterface) dbi);
			}
		}
	}

	/**
    * updates collection of objects given in the Vector to the 
    * database tables.
    * 
    * @param Vector containing DBInterface objects to be 
    * updated in DB.
    */
	void updateObjects(Vector vec) throws NmsStorageException, UserTransactionException {
		if(vec == null) return;
		updateutil.updateObjects(vec);
		if(handleUserProperty)
		{
		// Delete comes before add so the batch insert does not duplicate properties that already
		// exist.
		userpropdelutil.deleteObjects(vec);	
		userpropaddutil.addBatchObjects(vec);
		}
	}
	
	/**
	 * Executes the statement passed and gets the properties from the result set.
	 * Both a PreparedStatement and an SQL String are accepted.
	 * @param pObject PreparedStatement or SQL String
	 */
	private Properties executeTheStatementAndGetTheProperties(Object pObject) throws  NmsStorageException, UserTransactionException
	{
		try 
		{
			Connection con = relapi.getConnection();
			if(relapi == null || con ==null || pObject == null) return null;
		}catch(TransactionException ex)
		{
			throw new UserTransactionException(ex.getMessage(),ex);
		}
		// See if it is a SQL String or a Prepared statement
		Properties ptforms = new Properties();
		if(pObject instanceof PreparedStatement) 
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
		
			try 
			{
				ps = (PreparedStatement)pObject;
				rs = ps.executeQuery();
				// The commit runs before the result set is read, so on Solid the query's rows are
				// read after commit.
				if(issolid && !(NmsUtil.relapi.isInTransaction())) ps.getConnection().commit(); // Solid: commit manually when not inside a transaction
				formProperties(ptforms,rs);
			} 
			catch (SQLException e)
			{
				handleConnectionFail(e);
				throw new NmsStorageException(e.getMessage(),e);
			

			}
			finally
			{
				// Only the result set is closed here. The PreparedStatement belongs to the caller,
				// which hands its wrapper back to the pool.
				closeResultSet(rs);
			}

		}
		else if(pObject instanceof String) 
		{
			String SQLString = (String) pObject;
			Statement stStat = null;
			ResultSet rs = null;
			try {
				stStat = relapi.getConnection().createStatement();
				if(stStat != null)
				{
					rs = stStat.executeQuery(SQLString);
					if(issolid && !(NmsUtil.relapi.isInTransaction())) stStat.getConnection().commit(); // Solid: commit manually when not inside a transaction
					formProperties(ptforms,rs);
				}
			} 
			catch (SQLException e)
			{
				String msg = e.getMessage()+"\n Statement being executed was "+SQLString;
				handleConnectionFail(e);
				throw new NmsStorageException(msg,e);
			}
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			finally
			{
				closeResultSet(rs);
				closeStatement(stStat);
			}
		} 
		else 
		{
			NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("Unknown type received by relational API . was expecting String or a PreparedStatement "), null );
		}
		
		return ptforms;
	}

	/**
	 * This method will get the DBInterace object of primary key given
	 * @return DBInterace instance if corresponding row is present ,else 'null'
	 */
	DBInterface getObject(DBInterface dbi,String pk[])throws NmsStorageException, UserTransactionException 
	{

		Properties ptforms = getutil.getObjectProperties(pk);
		if( ptforms != null )
		{
			if(ptforms.size()==0)
				return null;
			else if(fillProperties(dbi,ptforms)==true)
			{
				if (dbi instanceof DBExtendedInterface) {
					userpropgetutil.fillUserProperties((DBExtendedInterface)dbi);        
				}
				return customutil.fillCustomProperties(dbi,pk);
			}
			else
				return null;
		}else
			return null;
	}	  
	
	/**
	 * Method to form java Properties from a ResultSet.Properties will contain field names as keys with associated values
	 * @param  ptforms Properties to be filled
	 * @param  rs ResultSet from which properties are formed. Only the first row is used.
	 */
	private void formProperties(Properties ptforms,ResultSet rs) throws SQLException
	{
		ResultSetWrapper resultSet = new ResultSetWrapper(rs);

		int rscount = resultSet.getColumnCount();
			
		
		
		// Form properties from the first row; columns are numbered from 1

		int scope = 0;

		// Only the first row is read. With no row the properties stay empty, which getObject
		// treats as "not found" and returns null.
		if(resultSet.next()) scope = 1; 
		else return;	
		
		for(int i= scope; i<= rscount; i++) 
		{
			String columnname = resultSet.getColumnName(i);
			// Column names are mapped back through getAntiAlias so the keys match the names
			// callers use rather than the database alias.
			columnname = RelationalUtil.getAntiAlias(columnname);
			String fieldval = resultSet.getString(i);

			// Values that are null or the text "null" are skipped
			if(fieldval == null) continue;

			// Values are stored trimmed, so leading and trailing spaces from the database are
			// lost.
			fieldval = fieldval.trim();
			if(fieldval.equalsIgnoreCase("null")) continue;
			ptforms.put(columnname,fieldval);
		}
		
	}
	/**
	 * Gets the properties of the object given its primary key.
	 * @param  pk String containing values for its primary keys (in case it has multiple keys, the
	 * order will be same as that in RelationalUtil
	 * @return properties containing dbentries with dbcolname and value pair. The values are
	 * returned as strings and the conversion is left to the users of this API.
	 */
	 Properties getObjectProperties(String[] pk)throws NmsStorageException, UserTransactionException

	 {
		Properties ptforms = new Properties();
		
		Vector v = null;
		try
		{
			// Properties from several statements are merged into one set. A later statement
			// overwrites an earlier one on the same column name.
			v = getStatementsForGet(pk);
		}catch(TransactionException ex)
		{
			throw new UserTransactionException(ex.getMessage(),ex);
		}

		// Do the statement one by one from the vector. exit, once one fails		

		if(v == null) return ptforms;
		int sz = v.size();
		if(sz != 0)
		{
			for(int i = 0; i < sz ; i++) 
			{
				Object ob = v.elementAt(i);
				Properties temp = null;
				if(ob instanceof PreparedStatementWrapper) 
				{
					PreparedStatementWrapper psw = (PreparedStatementWrapper)ob;
		
					try 
					{
						temp  = executeTheStatementAndGetTheProperties(psw.getPreparedStatement());
					}catch (NmsStorageException e) 
					{
	      		e.printStackTrace();		
						// A failure hands back all remaining pooled statements before rethrowing,
						// with the failing statement's id added to the message.
						for(int j = i + 1 ; j < sz ; j++) 
						{
							ob = v.elementAt(j);
							if(ob instanceof PreparedStatementWrapper)
							{
								relapi.returnPreparedStatement((PreparedStatementWrapper)ob);
							}
						}
						throw new NmsStorageException(e.getMessage()+" due to "+psw.getId(),e);
    			}
					finally
					{
						relapi.returnPreparedStatement(psw);
					}
				} 
				else 
				{
					temp = executeTheStatementAndGetTheProperties(v.elementAt(i));
				}
				if(temp!=null)
				{
					Enumeration enum2 = temp.keys();

					while(enum2.hasMoreElements())
					{
						String key = (String)enum2.nextElement();
						ptforms.put(key,temp.getProperty(key));
					}
				}
			}
		}
		else
		{
			return ptforms;
		}
	 	return ptforms;
	}     

   /**
	 * This method will fill the custom properties of this object if necessary.
	 * It is invoked as the last step of getObject() method
	 * @param  dbi DBInterface instance whose properties has to be filled
	 * @param  pk String containing values for its primary keys /containing the key values in RelationalUtil
	 * @return DBInterface with all the customized DBInterfaces already attached to it
	 */
	 DBInterface fillCustomProperties(DBInterface dbi,String[] pk)throws NmsStorageException, UserTransactionException 
	 {
		 Vector v = getCustomStatements(dbi,pk);
		// With no custom statements the object is returned as filled so far.
		if(v == null || v.size()<=0)  
		{
			return  dbi;
		}
		int sz = v.size();
	
		for(int i=0 ; i < sz ; i++) 
		{
			// If it is Prepared statment, get the result set and then fill the properties else get the Statement and get the result set
		
			Object   o = v.elementAt(i);
			if(o instanceof PreparedStatementWrapper)
			{
				PreparedStatementWrapper psw = (PreparedStatementWrapper)o;
				ResultSet rs = null;
				PreparedStatement ps = psw.getPreparedStatement();
				try
				{
					rs = ps.executeQuery();
					if(issolid && !(NmsUtil.relapi.isInTransaction()))
						ps.getConnection().commit();// Solid: commit manually when not inside a transaction
					if(rs!=null)
					{
						fillCustomProperties(dbi,rs,psw.getId());
					}
				} 
				catch(SQLException e)
				{
					// On failure the remaining pooled statements are handed back, because the loop
					// exits here.
					for(int j = i + 1 ; j < v.size() ; j++) 
					{
						o = v.elementAt(j);
						if(o instanceof PreparedStatementWrapper)
						{
							relapi.returnPreparedStatement((PreparedStatementWrapper)o);
						}
					}
					handleConnectionFail(e);
					throw new NmsStorageException(e.getMessage(),e);
				}
				finally
				{
					closeResultSet(rs);
					relapi.returnPreparedStatement(psw);
				}
			} 
			else if(o instanceof PreparedStatement)
			{
				// A bare PreparedStatement runs through relapi.query, and an SQLException raised
				// while filling from it is not caught in this method.
				ResultSet rs = relapi.query(o);
				if(rs != null) fillCustomProperties(dbi,rs, (PreparedStatement)o);
				closeResultSet(rs);
			}
			else if(o instanceof String)
			{
				ResultSet rs = null;
				String str = (String) o;
				Statement s = relapi.query(str,true);
				try
				{
					rs = s.getResultSet();
					if(rs != null)
					{
						fillCustomProperties(dbi,rs,str);
					}
				} 
				catch(SQLException e)
				{
					String msg = e.getMessage()+"\n Statement being executed was "+str;
					handleConnectionFail(e);
					throw new NmsStorageException(msg,e);
				}
				finally
				{
					closeResultSet(rs);
					closeStatement(s);
				}
			}
		}
		return dbi;
	} 
	      
	/**
	 * returns the value string unchanged; null stays null.
	 */
	protected String convertTabsTo3UnderScores(String input)
	{
		// The input is returned unchanged; tabs are not converted despite the method name.
		if(input == null) return null;

		return input;

	}
	
	/**
	 * modifies the string to null if it is null
	 */
	protected String db2str(String input)
	{
		// A null is turned into the four-letter text "NULL", not an SQL NULL. formProperties drops
		// the text "null" on read, so it round-trips as absent.
		return (input == null?"NULL":input);
	}
	/**
	 * modifies the string to null if it is null
	 */
	protected String db2str(String input,int maxlength)
	{
	
		if(input == null) return "NULL";
		if(maxlength==0)
			return input;
		else if(input.length() > maxlength ) 
			return input.substring(0,maxlength - 1);
		else 
			return input;

	}

	/**
	 * modifies string null value to its representation for a database
	 */
	protected String dbstr(String input)
	{
		// The value is quoted but embedded quotes are not escaped, so the result is only valid SQL
		// when the input has no single quote.
		return (input == null?"NULL":"'"+input+"'");
	}

	class ForAdd
	{
		RelationalObject relobject = null;
		ForAdd(RelationalObject relhandler)
		{
			relobject = relhandler;	
		}
		synchronized void  addObject(DBInterface dbi)throws NmsStorageException, UserTransactionException 
		{
			
			
			Vector addstatements = null;
			try
			{
				addstatements = relobject.getStatementsForAdd(dbi);
			}catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			if(addstatements == null) return ;
			relobject.executeTheStatements(addstatements);
		}
		synchronized void addBatchObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
		{
			PreparedStatementWrapper[] pstmt = null; 
			int size = 0;
			try
			{
				boolean arrayCreated = false;
				Object ob = null;
				for ( Enumeration enume = allobjects.elements(); enume.hasMoreElements(); ) 
				{
					
					Vector addstatements = null;
					try
					{
						addstatements = relobject.getStatementsForAdd((DBInterface) enume.nextElement());
					}catch(TransactionException ex)
					{
						throw new UserTransactionException(ex.getMessage(),ex);
					}

					// Every object is assumed to yield the same number of statements in the same
					// order as the first one. The array is sized from the first object only, and
					// each slot is reused to add batches.
					size = addstatements.size();
					if(!arrayCreated)
					{ 
						pstmt = new PreparedStatementWrapper[size];
						arrayCreated = true;
					}
					for(int i =0; i < size ; i++)
					{
						ob = addstatements.elementAt(i);
						if (ob != null)
							pstmt[i] = (PreparedStatementWrapper) addstatements.elementAt(i);
						(pstmt[i].getPreparedStatement()).addBatch();
					}
				}
				for(int i =0; i < size ; i++)
				{
					// One batch runs per statement position after all objects are queued, so every
					// object's first statement runs before any second statement.
					cp.executeBatch(pstmt[i].getPreparedStatement());
				}
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			finally
			{
				for(int i = 0; i < size; i++)
				{
					// Only the size taken from the last object is handed back. With an empty
					// vector nothing is handed back, and pstmt stays null.
					relapi.returnPreparedStatement(pstmt[i]);
				}
			}
		}
	}
	class ForUpdate
	{
		RelationalObject relobject = null;
		ForUpdate(RelationalObject relhandler)
		{
			relobject = relhandler;	
		}
		synchronized void  updateObject(DBInterface dbi)throws NmsStorageException, UserTransactionException 
		{

			Vector updatestatements = null;
			try
			{
				updatestatements = relobject.getStatementsForUpdate(dbi);
			}catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			if(updatestatements == null)
			{
				return ;
			}
			relobject.executeTheStatements(updatestatements);
		}
		synchronized void updateObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
		{
			PreparedStatementWrapper[] pstmt = null; 
			int size = 0;
			try
			{
				boolean arrayCreated = false;
				Object ob = null;
				for ( Enumeration enume = allobjects.elements(); enume.hasMoreElements(); ) 
				{
					
					Vector updatestatements = null;
					try
					{
						updatestatements = relobject.getStatementsForUpdate((DBInterface) enume.nextElement());
					}catch(TransactionException ex)
					{
						throw new UserTransactionException(ex.getMessage(),ex);
					}

					// Same rule as batch add: every object must produce statements matching the
					// first object's count and order.
					size = updatestatements.size();
					if(!arrayCreated)
					{ 
						pstmt = new PreparedStatementWrapper[size];
						arrayCreated = true;
					}
					for(int i =0; i <size ; i++)
					{
						ob = updatestatements.elementAt(i);
						if (ob != null)
							pstmt[i] = (PreparedStatementWrapper) updatestatements.elementAt(i);
						(pstmt[i].getPreparedStatement()).addBatch();
					}
				}
				for(int i =0; i <size ; i++)
				{
					cp.executeBatch(pstmt[i].getPreparedStatement());
				}
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			finally
			{
				for(int i = 0; i < size; i++)
				{
					relapi.returnPreparedStatement(pstmt[i]);
				}
			}
		}
		
	}
	class ForDelete
	{
		RelationalObject relobject = null;
		ForDelete(RelationalObject relhandler)
		{
			relobject = relhandler;	
		}
		synchronized void  deleteObject(DBInterface dbi)throws NmsStorageException, UserTransactionException 
		{

			Vector delstatements = null;
			try
			{
				delstatements = relobject.getStatementsForDelete(dbi);
			}catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			if(delstatements == null)
			{
				return ;
			}
			relobject.executeTheStatements(delstatements);
		}
		
	
		synchronized void deleteObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
		{
			PreparedStatementWrapper[] pstmt = null; 
			int size = 0;
			try
			{
				boolean arrayCreated = false;
				Object ob = null;
				for ( Enumeration enume = allobjects.elements(); enume.hasMoreElements(); ) 
				{
					Vector delstatements = null;
					try
					{
						delstatements = relobject.getStatementsForDelete((DBInterface) enume.nextElement());
					}catch(TransactionException ex)
					{
						throw new UserTransactionException(ex.getMessage(),ex);
					}

					// Same rule as batch add: the delete statements must line up position by
					// position across all objects.
					size = delstatements.size();

					if(!arrayCreated)
					{ 
						pstmt = new PreparedStatementWrapper[size];
						arrayCreated = true;
					}
					for(int i =0; i < size ; i++)
					{
						ob = delstatements.elementAt(i);
						if (ob != null)
							pstmt[i] = (PreparedStatementWrapper) delstatements.elementAt(i);
						(pstmt[i].getPreparedStatement()).addBatch();

					}
				}
				for(int i =0; i < size ; i++)
				{
					cp.executeBatch(pstmt[i].getPreparedStatement());
				}
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			finally
			{
				for(int i = 0; i < size; i++)
				{
					relapi.returnPreparedStatement(pstmt[i]);
				}
			}
		}
	}
	class ForGet
	{
		RelationalObject relobject = null;
		ForGet(RelationalObject relhandler)
		{
			relobject = relhandler;	
		}
		synchronized Properties getObjectProperties( String[] pk)throws NmsStorageException, UserTransactionException 
		{
			 Properties props = relobject.getObjectProperties(pk);
 			return props;
		}
	} 
	class ForCustom
	{
		RelationalObject relobject = null;
		ForCustom(RelationalObject relhandler)
		{
			relobject = relhandler;	
		}
		synchronized DBInterface fillCustomProperties(DBInterface dbi,String[] pk)throws NmsStorageException, UserTransactionException 
		{
			return relobject.fillCustomProperties(dbi,pk);
		}
	}

	/**
	 * This method will split the userpropertykey into userpropkey fields 
	 * @param userpropkey userpropkey containing the primary key of the table to which the property is to be added. 
	 * 	The fields of the userpropkey are separated by tabs and their order depends on the convention
	 *	used by the entries.
	 * @param hasOwnerName flag indicating whether the userpropkey contains the ownername field in it's user properties
	 * table. In case the table does not contain owner name field in it's user properties table, it should be set to false.
	 **/
	private String[] getStringArray(String userpropkey, boolean hasOwnerName)
	{
	    // MAPUSERPROPS keys always give three slots: map fields from the tab-separated prefix and,
	    // when hasOwnerName is set, the owner as the last field. More than two prefix tokens
	    // overflow the array.
	    String[] splitstring=null;
		if (getUserPropTableName().equals("MAPUSERPROPS"))
		{
			// In the case of the table containing mapuserprops, we have to 
			// split the <CODE>userpropkey</CODE> into the map name field, map type field,owner name field
			splitstring = new String[3];
			String value = "";

			if(hasOwnerName)
		   {
				int index = userpropkey.lastIndexOf("\t");
				splitstring[2] = userpropkey.substring(index+1);
				// The prefix keeps its trailing tab, which StringTokenizer skips as a delimiter.
				value = userpropkey.substring(0,index+1);
			}
			else
			{
				value = userpropkey;
			}

			StringTokenizer token = new StringTokenizer(value,"\t");
			int tokencount = token.countTokens();

			// Extract tokens from the tokenizer

			for(int i=0;i<tokencount;i++)
			{
				String tempvalue = token.nextToken();
				splitstring[i] = tempvalue;
			}
		}
		else
		{
	        StringTokenizer token = new StringTokenizer(userpropkey,"\t");
		    int tokencount = token.countTokens();

		    if (hasOwnerName) {
			    splitstring = new String[tokencount];
   	    }
		    else {
			    // Without an owner name one extra slot is left null. db2str later binds it as the
			    // text "NULL".
			    splitstring = new String[tokencount+1];
			}
	    	for(int i=0;i<tokencount;i++)
			{
			   	String tempvalue = token.nextToken();
			    splitstring[i] = tempvalue;
			}
		}
		return (splitstring);
	}


	class ForUserPropAdd {
                
		RelationalObject relobject = null;

		/**
		 * -1 means the insert statement has not been prepared yet. It is prepared lazily on first
		 * use.
		 */
		int psIDForUserPropAdd = -1;

		ForUserPropAdd(RelationalObject relhandler) {

			relobject = relhandler;	
		} 

		void addObject(DBExtendedInterface dbei) throws NmsStorageException, UserTransactionException
		{
			if ((! handleUserProperty ) )
			{
				return;
			}

			Properties userProperties = dbei.getUserProperties();

		    if (( userProperties != null) && userProperties.size() != 0) {

				if(psIDForUserPropAdd == -1)
				{
					prepareTheAddStatement();
				}

				String key = dbei.getKey();

				String ownernameflag = dbei.getKeyName();

				boolean hasOwnerName = false;

				// An owner-name field is assumed when the key name contains "ownerName", compared
				// case-sensitively.
				if (ownernameflag.indexOf("ownerName") >= 0) 
				{
				    hasOwnerName = true;
				}

				String[] keys = getStringArray(key, hasOwnerName);
				
				String propname = null;

				String propval = null;

				Enumeration userpropnames = userProperties.propertyNames();
				while (userpropnames.hasMoreElements())
				{
					propname = (String) userpropnames.nextElement();
					// Properties whose names match a real table column are skipped, since the main
					// row already stores them.
					if(!isColumnPresent(propname))
					{										
						propval = userProperties.getProperty(propname);
                		addOneUserProp(keys, propname, propval);
						
					}
				}
			}
		}
		
		synchronized void prepareTheAddStatement() throws NmsStorageException
		{
			String userPropTable = getUserPropTableName();
			if ( userPropTable == null ) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot prepare PreparedStatement for adding user props ")+" "+
						NmsUtil.GetString("Table name not specified "), null );
				// With no table name the id stays -1, and fetching statement -1 is left to the
				// pool.
				return;
		    }
			// The column count depends on the table. POLLUSERPROPS has 3 key columns, MAPUSERPROPS
			// has 2 and others 1, then 3 more placeholders follow. The bound keys must match that
			// count.
			String sql = "insert into " + userPropTable + " " + "values (";
		    if (userPropTable.equals("POLLUSERPROPS")) {
			    sql = sql + "?" + "," + "?" + "," + "?" + ",";
		    }
		    else if (userPropTable.equals("MAPUSERPROPS")) {
			    sql = sql + "?" + "," + "?" + ",";
		    }
		    else {
			    sql = sql + "?" + ",";
		    }
		    sql = sql + "?" + "," + "?"+ "," + "?" + ")";
			
			psIDForUserPropAdd = relobject.relapi.getPreparedStatementID(sql);
    }

    synchronized void addOneUserProp(String[] keys, String propName, String propValue)
        		throws NmsStorageException, UserTransactionException
    {
			int index = 1;
			int sz = keys.length;
			PreparedStatementWrapper psw = null;

			try 
			{
				psw = relobject.relapi.fetchPreparedStatement(psIDForUserPropAdd);
				PreparedStatement preparedStatement = psw.getPreparedStatement();
				if (! getUserPropTableName().equals("EVENTUSERPROPS")) 
				{
					for ( int count = 1; count <= sz; count++)
					{
						preparedStatement.setString(index++, relobject.db2str(keys[count-1]));
					}
				}
				else
				{	
					index = 1;
					// For EVENTUSERPROPS the first key must parse as an integer, and only two key
					// values are bound.
					preparedStatement.setInt(index++, Integer.parseInt(keys[0]));
					preparedStatement.setString(index++, relobject.db2str(keys[1]));
				}
				preparedStatement.setString(index++, relobject.db2str(propName));
				preparedStatement.setString(index++, relobject.db2str(propValue));
				relobject.executeTheStatement(preparedStatement);
			}
			catch (SQLException e)
			{
				handleConnectionFail(e);
				System.out.println("Exception here");
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
			}
	}
	synchronized void addBatchObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
	{
		if(psIDForUserPropAdd == -1)
		{
			prepareTheAddStatement();
		}
		PreparedStatementWrapper psw = null;
		try
		{
			PreparedStatement preparedStatement = null; 
			for ( Enumeration enume = allobjects.elements(); enume.hasMoreElements(); ) 
			{
				DBExtendedInterface dbei = (DBExtendedInterface) enume.nextElement();

				Properties userProperties = dbei.getUserProperties();

				if ((userProperties != null ) && (userProperties.size() != 0)) 
				{
					String key = dbei.getKey();

					String ownernameflag = dbei.getKeyName();

					boolean hasOwnerName = false;

					if (ownernameflag.indexOf("ownerName") >= 0) 
					{
					    hasOwnerName = true;
					}

					String[] keys = getStringArray(key, hasOwnerName);
					// One wrapper is fetched for the whole batch, handed back in finally and
					// executed once.
					if (psw == null) {
						psw = relapi.fetchPreparedStatement(psIDForUserPropAdd);
						preparedStatement = psw.getPreparedStatement();
					}
					
					String propname = null;

					String propval = null;

					Enumeration userpropnames = userProperties.propertyNames();
					while (userpropnames.hasMoreElements())
					{
						propname = (String) userpropnames.nextElement();
						propval = userProperties.getProperty(propname);
						// Unlike addObject, the value is read before the column check; only
						// non-column properties are batched.
						if(!isColumnPresent(propname))
						{
							int index = 1;
							int sz = keys.length;

							if (! getUserPropTableName().equals("EVENTUSERPROPS")) 
							{
								for ( int count = 1; count <= sz; count++)
								{
									preparedStatement.setString(index++, relobject.db2str(keys[count-1]));
								}
							}
							else
							{	
								index = 1;
								preparedStatement.setInt(index++, Integer.parseInt(keys[0]));
								preparedStatement.setString(index++, relobject.db2str(keys[1]));
							}
							preparedStatement.setString(index++, relobject.db2str(propname));
							preparedStatement.setString(index++, relobject.db2str(propval));
							preparedStatement.addBatch();
						}
					}
				}
			}
			 // If no object had user properties, no statement was fetched and nothing is executed.
			 if (preparedStatement != null)
			 {
				cp.executeBatch(preparedStatement);
			}
		}
		catch(SQLException e)
		{
			throw new NmsStorageException(e.getMessage(),e);
		}
		catch(TransactionException ex)
		{
			throw new UserTransactionException(ex.getMessage(),ex);
		}
		finally
		{
			relapi.returnPreparedStatement(psw);
		}
    }
}


class ForUserPropDelete {
                
		RelationalObject relobject = null;

		PreparedStatement prStmtForDelete = null;

		int psIDForUserPropDelete = -1;

	    ForUserPropDelete(RelationalObject relhandler) {

			relobject = relhandler;	
		}

		synchronized void prepareTheDeleteStatement() throws NmsStorageException
		{
			String userPropTable = null;

			// prStmtForDelete is set only by deleteObjects, so while that runs this method
			// returns without preparing a statement.
			if(prStmtForDelete != null )
			{
				return;
			}

			userPropTable = getUserPropTableName();
			if ( userPropTable == null ) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot prepare PreparedStatement for deleting user props ")+" "+
						NmsUtil.GetString("Table name not specified "), null );
				return;
			}
			String sql = "delete from " + userPropTable + " " + "where (" + 
					RelationalUtil.getAlias("name") + "=?";
			 if (userPropTable.equals("POLLUSERPROPS")) {
				sql = sql + " AND " +
	                  RelationalUtil.getAlias("agent") + "=?" + " AND " +
	                  RelationalUtil.getAlias("oid") + "=?";
			 }
			 else if (userPropTable.equals("MAPUSERPROPS"))
			 {
				sql = sql + " AND " +  RelationalUtil.getAlias("mapName") + "=?";
			 }

			 // Every user-property table is matched on ownerName as well, so the number of key
			 // values bound must include an owner slot.
			 sql = sql + " AND " + RelationalUtil.getAlias("ownerName") + " = ?" + ")";
		
	    	psIDForUserPropDelete = relobject.relapi.getPreparedStatementID(sql);
    	}

	    synchronized void  deleteObject(DBExtendedInterface dbei)throws NmsStorageException, UserTransactionException
	    {
			if ((! handleUserProperty ) )
			{
				return;
			}
			if(psIDForUserPropDelete == -1)
			{
				prepareTheDeleteStatement();
			}
			
			String key = dbei.getKey();

			String ownernameflag = dbei.getKeyName();

			boolean hasOwnerName = false;

			if (ownernameflag.indexOf("ownerName") >= 0) 
			{
				hasOwnerName = true;
			}

			String[] keys = getStringArray(key, hasOwnerName);
			
			int index = 1;
	        int sz = keys.length;

			PreparedStatementWrapper psw = null;
			
			try 
			{
				psw = relobject.relapi.fetchPreparedStatement(psIDForUserPropDelete);
				PreparedStatement preparedStatement = psw.getPreparedStatement();
				if (!getUserPropTableName().equals("EVENTUSERPROPS"))
				{
					for ( int count = 1; count <= sz; count++)
					{
						preparedStatement.setString(index++, relobject.db2str(keys[count-1]));
					}
				}
				else
				{
					// For EVENTUSERPROPS only the first two parameters are bound.
					preparedStatement.setInt(1, Integer.parseInt(keys[0]));
					preparedStatement.setString(2, relobject.db2str(keys[1]));
				}
				relobject.executeTheStatement(preparedStatement);
			}
			catch (SQLException e)
			{
				handleConnectionFail(e);
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
			}


		}
	    synchronized void deleteObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
    {
		    if(psIDForUserPropDelete == -1)
			{
				prepareTheDeleteStatement();
			}
			PreparedStatementWrapper psw = null;
			try
			{
        for ( Enumeration enume = allobjects.elements(); enume.hasMoreElements(); ) 
        {
            DBExtendedInterface dbei = (DBExtendedInterface) enume.nextElement();

            if (dbei != null) 
            {
	    				String key = dbei.getKey();

	    				String ownernameflag = dbei.getKeyName();

	    				boolean hasOwnerName = false;

	    				if (ownernameflag.indexOf("ownerName") >= 0) 
	    				{
	                hasOwnerName = true;
	    				}

	    				String[] keys = getStringArray(key, hasOwnerName);

	    				int index = 1;
	    				int sz = keys.length;
					
							// One wrapper is fetched for the whole batch, handed back and executed
							// once. Objects without user properties are deleted here too.
							if (psw == null) {
								psw = relapi.fetchPreparedStatement(psIDForUserPropDelete);
								prStmtForDelete = psw.getPreparedStatement();
							}
        
							if (! getUserPropTableName().equals("EVENTUSERPROPS")) 
							{
							   for ( int count = 1; count <= sz; count++)
							   {
								   prStmtForDelete.setString(index++, relobject.db2str(keys[count-1]));
							   }
            			
    				    }
    				    else
    				    {
    						index = 1;
                prStmtForDelete.setInt(index++, Integer.parseInt(keys[0]));
    						prStmtForDelete.setString(index++, relobject.db2str(keys[1]));
					    }
							prStmtForDelete.addBatch();
					}
				}

				if (prStmtForDelete != null)
				{
					cp.executeBatch(prStmtForDelete);
				}
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			finally
			{  	
				relapi.returnPreparedStatement(psw);
				prStmtForDelete = null;
			}
    }

	
}


class ForUserPropGet {
                
		RelationalObject relobject = null;

		int psIDForUserPropGet = -1;

	    ForUserPropGet(RelationalObject relhandler) {

			relobject = relhandler;	
		}

		synchronized void fillUserProperties(DBExtendedInterface dbei) throws NmsStorageException, UserTransactionException
	    {
			//set the user props only if the flag is set accordingly.
			if ((! handleUserProperty) )
			{
				return;
			}

			if(psIDForUserPropGet == -1)
			{
				prepareTheGetStatement();
			}

			String key = dbei.getKey();    

			String ownernameflag = dbei.getKeyName();   

			boolean hasOwnerName = false;

			if (ownernameflag.indexOf("ownerName") >= 0) 
			{
				hasOwnerName = true;
			}

			String[] keys = getStringArray(key, hasOwnerName);

			int index = 1;
	        int sz = keys.length;
			PreparedStatementWrapper psw = null;

	        try 
			{
				psw = relobject.relapi.fetchPreparedStatement(psIDForUserPropGet);
				PreparedStatement preparedStatement = psw.getPreparedStatement();
	        	if (! getUserPropTableName().equals("EVENTUSERPROPS"))
				{
	        		for ( int count = 1; count <= sz; count++)
	        		{
	        			preparedStatement.setString(index++, relobject.db2str(keys[count-1]));
	        		}
	        	}
	        	else 
				{
	        		preparedStatement.setInt(1, Integer.parseInt(keys[0]));
	        		preparedStatement.setString(2, relobject.db2str(keys[1]));
	        	}
	        	ResultSet rs = relobject.relapi.query(preparedStatement);
	        	if ( rs != null )
	        	{
	        		while(rs.next())
	        		{
	        			// The property name and value are read from the two columns after the key
	        			// columns, so the table must hold keys first, then name, then value.
	        			dbei.setUserProperty(rs.getString(sz+1),rs.getString(sz+2));
					}
					// The result set is closed only when iteration succeeds.
					rs.close();
				}
			}
			catch (SQLException e)
			{
				handleConnectionFail(e);
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(TransactionException ex)
			{
				throw new UserTransactionException(ex.getMessage(),ex);
			}
			finally
			{  	
				relapi.returnPreparedStatement(psw);
			}
		}

		synchronized void prepareTheGetStatement() throws NmsStorageException
	    {
			
			String userPropTable = getUserPropTableName();
			if ( userPropTable == null ) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot prepare PreparedStatement for getting user props ")+" "+
						NmsUtil.GetString("Table name not specified "), null );
				return;
		    }
			// This must match the key columns the delete statement uses, so the same key array
			// binds both statements.
			String sql = "select * from " + userPropTable + " " + "where (" + 
                                          RelationalUtil.getAlias("name") + " = ?";
		    if (userPropTable.equals("POLLUSERPROPS")) {
			    sql = sql + " AND " +
                         RelationalUtil.getAlias("agent") + "=?" + " AND " +
                         RelationalUtil.getAlias("oid") + "=?";
		    }
		    else if (userPropTable.equals("MAPUSERPROPS"))
		    {
			    sql = sql +  " AND " + RelationalUtil.getAlias("mapName") + "=?";
		    }
		    sql = sql + " AND " + RelationalUtil.getAlias("ownerName") + "=?" + ")";
		
    	    psIDForUserPropGet = relobject.relapi.getPreparedStatementID(sql);
		}
	}


    private void closeResultSet(ResultSet rs)
    {
        try 
        {
            if ( rs != null ) 
            { 
                rs.close();
            }
        } catch( Exception ex ) 
		{
			System.err.println("Exception while closing ResultSet in RelationalObject "+ex.getMessage());
		}
    }
	
	private void closeStatement(Statement s)
	{
		if ( s != null )
		{
        	try 
			{
				s.close();
	    	} 
			catch( Exception ex ) 
			{
				System.err.println("Error while closing statement in RelationalObject "+ex.getMessage());
			}
		}
	}

	/**
	* Sets the column values to the PreparedStatement given. This can be used only if primarykeys columns
	* are maintained in proper sequence in RelationalUtil
	*/
	protected void setValuesForUpdate(PreparedStatement ps,Properties p)throws SQLException
	{
		setValuesForUpdate(metaData,ps,p);
	}

	/**
	 * This method helps the users to set the attribute values using metaData information
	 * and assuming that the properties are keyed with the column names appriately.
	 * @param pre defined PreparedStatement that has to be set with appropriate values. 
	 * The ordering should be of the form : ColumnValues for NonPrimary key in order , PrimaryKey Column Values 
	 * @param p properties keyed by column name
	 */
	protected void setValuesForUpdate(MetaDataInfo metaDataI,PreparedStatement pre,Properties p)throws SQLException
	{
		String [] columnNames = metaDataI.getNonPrimaryKeys();
		Integer[] dataTypesForNonPK = metaDataI.getDataTypesForNonPK();
		for(int i=0;i<columnNames.length;i++)
		{
			String columnName = columnNames[i];
			int dataType = dataTypesForNonPK[i];
			String value = p.getProperty(columnName);
			setValue(pre,i+1,value,dataType);
		}
		
		Integer[] dataTypesForPK = metaDataI.getDataTypesForPK();
		String [] pkColumnNames = metaDataI.getPrimaryKeys();
		int cNameLen = metaDataI.getColumnNames().length;
		for(int i=0;i<pkColumnNames.length;i++)
		{
			String columnName = pkColumnNames[i];
			int dataType = dataTypesForPK[i];
			String value = p.getProperty(columnName);
			// Primary-key values go in the last slots of the statement. Example: with 5 columns
			// and 2 keys, key 0 binds at 5+1-2=4 and key 1 at 5. This assumes the non-key columns
			// fill slots 1..3, so the statement's parameter count must equal the table's column
			// count.
			setValue(pre,cNameLen+(i+1)-pkColumnNames.length,value,dataType);
		}
	}

	/**
	* Sets the column values to the PreparedStatement given. This can be used only if primarykeys columns
	* are maintained in proper sequence in RelationalUtil
	*/
	protected void setValuesForInsert(PreparedStatement ps,Properties p)throws SQLException
	{
		setValuesForInsert(metaData,ps,p);
	}

	/**
	 * This method helps the users to set the attribute values using metaData information
	 * and assuming that the properties are keyed with the column names appriately.
	 * @param pre defined PreparedStatement that has to be set with appropriate values in column order.
	 * @param p properties keyed by column name
	 */
	protected void setValuesForInsert(MetaDataInfo metaDataI,PreparedStatement pre,Properties p)throws SQLException
	{
		String [] columnNames = metaDataI.getColumnNames();
		Integer[] dataTypes = metaDataI.getDataTypes();
		for(int i=0;i<columnNames.length;i++)
		{
			String columnName = columnNames[i];
			int dataType = dataTypes[i];
			String value = p.getProperty(columnName);
			setValue(pre,i+1,value,dataType);
		}
	}
	/**
	 * These flags are static, so every instance shares them, and they stay false until some
	 * instance runs init() and finds an Oracle or SQL Server product name.
	 */
	private static boolean isOracle = false;
	private static boolean isMSSQL = false;
	private void setValue(PreparedStatement pre,int index,String value,int dataType)throws SQLException
	{
       
         // On Oracle every type is bound with setString. Only VARCHAR maps null to the text
         // "NULL"; other null values are bound as a Java null string.
         if(isOracle)
         {
           if(dataType == Types.VARCHAR)
              pre.setString(index,db2str(value));
           else if(dataType == Types.OTHER)
             pre.setString(index,value);
           else
             pre.setString(index,value);
         } else {
       // In the numeric branches a null value makes parseInt, parseLong or parseDouble throw. Only
       // DATE, TIMESTAMP and TIME bind an SQL NULL for a null value.
       if(dataType == Types.VARCHAR )
                pre.setString(index,db2str(value));
            else
            if(dataType == Types.INTEGER || dataType == Types.SMALLINT || dataType == Types.TINYINT)
                pre.setInt(index,Integer.parseInt(value));
           else
           if(dataType == Types.BIGINT || dataType == Types.NUMERIC || dataType == Types.DECIMAL)
                pre.setLong(index,Long.parseLong(value));
            else
            if(dataType == Types.DATE )
            {
                if(value != null)
					pre.setDate(index,Date.valueOf(value));
				else
					pre.setNull(index,dataType);
            }
            else if(dataType == Types.TIMESTAMP)
            {
				if(value != null)
	               	pre.setTimestamp(index,Timestamp.valueOf(value));
				else
					pre.setNull(index,dataType);
            }
           else if(dataType == Types.FLOAT)
                pre.setDouble(index,Double.parseDouble(value));
            else if(dataType == Types.REAL)
                pre.setDouble(index,Double.parseDouble(value));
            else if(dataType == Types.DOUBLE)
                pre.setDouble(index,Double.parseDouble(value));
            else if(dataType == Types.TIME)
			{
				if(value != null)
                 	pre.setTime(index,java.sql.Time.valueOf(value));
				else
					pre.setNull(index,dataType);
			}
          else if(dataType == Types.LONGVARCHAR)
                pre.setString(index,db2str(value));
            else if(dataType == Types.VARBINARY )
                pre.setBytes(index,value.getBytes());
		   else if (dataType == Types.CLOB)
			   pre.setString(index,db2str(value));
           else
           {
	   // The warning reads the table name from this object's metaData even when another
	   // MetaDataInfo was passed to setValuesForUpdate or setValuesForInsert.
	   System.err.println("Warning : Data type for the column at index :"+index+" of the Table :"+""+metaData.getTableName()+
		" is unknown, setString() method for this type :"+dataType+" is used. This may lead to undesirable results");
                pre.setString(index,db2str(value));
           }
       
     } //else end
	}
   private void throwException(int index,int dataType) throws IllegalArgumentException
   {
       // index is 1-based, so it is shifted to look up the column name.
       String columnName = metaData.getColumnNames()[index-1];
       String excep = "Null value is not supported in add/update operation , COLUMN:"+columnName+": TABLE:"+metaData.getTableName();
       throw new IllegalArgumentException(excep);
   }
   private static ConnectionBreakHandler connectionBreakHandler = null;
    
   /**
    * The handler is shared by all instances, and a later call replaces it.
    */
   public static void setConnectionBreakHandler(ConnectionBreakHandler cbh)
   {
     connectionBreakHandler = cbh;
   }

   // Notifies the registered handler when the SQLException or the connection state
   // indicates a broken database connection.
   private static void handleConnectionFail(Connection conn,SQLException e)
   {
     // Without a registered handler, connection failures are never reported. The flags checked
     // below are static, so the last init() run on any instance decides them for all.
     if(connectionBreakHandler == null)
		 return;
	 
	 // Oracle error 17002 and SQL state "08S01" on SQL Server are taken as a broken connection.
	 // Other databases, and other codes on these two, fall back to asking the connection whether
	 // it is closed.
	 if (isOracle == true && e.getErrorCode() == 17002) 
	 {
		 connectionBreakHandler.handleConnectionFail();
	 }
		else if(isMSSQL == true && "08S01".equals(e.getSQLState()))
		{
				connectionBreakHandler.handleConnectionFail();
		}
		else
		{
		  boolean isClosed = false;
		  try
		  { 
			if(conn.isClosed()) isClosed = true;
		  }
		  catch(Exception e1){} //to be ignored
		  // If isClosed() itself throws, the connection is treated as open and the handler is not
		  // called.
		  if(isClosed)
			  connectionBreakHandler.handleConnectionFail();
		}    
   }

	/**
	 * Method used to add a vector of objects to the database
	 * @param allobjects <CODE>Vector</CODE> containing
	 * <CODE>DBInterface</CODE> object(s) to be inserted in DB.
	 * @exception NmsStorageException if Database operation fails, etc.
	 */
	public void addObjects(Vector allobjects) throws NmsStorageException,UserTransactionException
	{
	
		// Objects are added one at a time through addObject, so null entries are skipped and each
		// object runs its own statements.
		Enumeration e = allobjects.elements();
		while(e.hasMoreElements())
		{
			DBInterface dbi = (DBInterface)e.nextElement();
			addObject(dbi);
		}
	}

	void addBatchObjects(Vector allobjects) throws NmsStorageException, UserTransactionException
    {
        if(allobjects == null )
		{
			return;
		}
		addutil.addBatchObjects(allobjects);
		// User properties are batched only after all main rows are batched.
		if(handleUserProperty)	userpropaddutil.addBatchObjects(allobjects);	
    }
	/**
	 * Checks whether a particular column is present in the assoicated table of a particular object
	 * @param columnName String 
	 * @return boolean true if column is present,false otherwise
	 **/
	public boolean isColumnPresent(String columnName)
	{
		if(metaData!=null)
			return metaData.containsColumn(columnName);
		return false;
	}

	private void handleConnectionFail(SQLException e) throws UserTransactionException 
   {
	   try
	   {
		   // The failure is checked against a connection taken from the pool, which may not be the
		   // one that raised the exception.
		   handleConnectionFail(cp.getConnection(), e);
	   }catch(TransactionException ex)
	   {
		   String msg = ex.getMessage() + " , nested exception is " + e.getMessage();
		   throw new UserTransactionException(msg, ex);
	   }
	}
  
}
