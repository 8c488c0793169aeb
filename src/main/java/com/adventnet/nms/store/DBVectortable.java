/*
 * Keeps a one-to-many map from String keys to Vectors of String values in a two-column database
 * table, one row per key-value pair, with a Hashtable in front as a cache whose growth is limited
 * by the static MAXVAL (-1 for no limit). The constructor builds the SQL text and registers it
 * with relapi. Later calls fetch a prepared statement by its ID, fill it under a lock on the
 * statement, run it and hand the wrapper back in a finally block. Reads try the cache first and
 * fall back to the database, while writes update the cache when the limit and transaction state
 * allow and then rewrite the database rows. Keys and values pass through removetab before they
 * reach the database and values pass through puttab when read back.
 */
package com.adventnet.nms.store;

import com.adventnet.management.log.LogUser;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DBVectortable maps String keys to Vectors of String values. The
 * mappings are stored in a database table, and some of them are also
 * cached in an in-memory hashtable.
 */
public class DBVectortable {

    /**
     * Cache from removetab-form keys to Vectors of puttab-converted values; new keys are added
     * only while its size is below MAXVAL (or MAXVAL is -1), and the database table always keeps
     * the full set of rows.
     */
    private Hashtable table;
    /**
     * Created only when isJDBC is false, in which case the public methods hand their work to it.
     */
    private SerializeVectortable serTable = null;
    /**
     * Count that size() overwrites with the database row count and that put, remove, restore and
     * deleteEntriesEndingWith adjust; keys() and elements() compare it with MAXVAL to choose
     * between cache and database.
     */
    private int totalCount=0;
    private String tablename = "";
    /**
     * Column names spliced directly into every SQL string; the two shorter constructors keep these
     * defaults, the six-argument one replaces them.
     */
    private String KEYSTRING = "KEYSTRING";
    private String VALUESTRING = "VALUESTRING";
    /**
     * When true, no insert or delete statement is registered, and put, addPut, both removes and
     * deleteEntriesEndingWith leave the database unchanged.
     */
    private boolean isReadOnly = false;
    /**
     * Selects the database path when true; when false most methods delegate to serTable instead.
     */
    private boolean isJDBC = true;
    private LogUser OUT_LOG  = NmsLogMgr.MISCUSER;
    private LogUser ERR_LOG  = NmsLogMgr.MISCERR;
    /**
     * Buffers messages written before setLog supplies the log users; setLog flushes both buffers
     * once and then sets them to null.
     */
    private StringBuffer temperr = new StringBuffer(100);
    private StringBuffer tempout = new StringBuffer(100);
    /**
     * Static, so every instance shares one limit: -1 means the cache is unbounded, 0 means no new
     * key is cached and restore only counts, and a positive n lets the cache grow to n keys.
     */
    private static int MAXVAL = 0;
    /**
     * Static lock that makes constructors of all instances run one after another.
     */
    private static Integer syncInt = new Integer(0);


    /**
     * Only creates the cache; no table name is set and no prepared statement IDs are registered.
     */
    public DBVectortable() {
 	table = new Hashtable();
    } 

    /**
     * Constructs a new DBVectortable backed by the given table.
     */
    public DBVectortable(String tableName){
	// Uses the default KEYSTRING and VALUESTRING column names, a writable table and no table
	// creation.
	this(tableName,null);
    }

    /**
     * Shared relational API; it owns the prepared statements whose IDs are stored in the fields
     * below.
     */
    private RelationalAPI relapi = NmsUtil.relapi;
    /**
     * IDs from relapi.getPreparedStatementID, set in the constructor; the add and delete IDs are
     * set only for writable tables.
     */
    private int psIdForGet;
    private int psIdForContain;
    private int psIdForSelectAll;
    private int psIdForAdd;
    private int psIdForDelete;
    private int psIdForDeleteAll;
    private int psIdForDeleteOneRecord;
    private int psIdForSize;

    private int psIdForKeyCount;
    /**
     * Assigned from the cache by the Enumerator constructor.
     */
    private Enumeration e_key;
    private Enumeration e_value;
    
    public DBVectortable(String tableName , Connection conn) {
	this(tableName, "KEYSTRING","VALUESTRING",false,conn,false);
    }

    public DBVectortable(String tableName , String keyString , String valueString ,boolean isReadOnly,Connection conn, boolean createTable) {
	// Holding the static lock means two tables built at the same time register their statements in
	// turn.
	synchronized(syncInt) {
	    this.tablename =  tableName;
	    tempout.append(" "+NmsUtil.GetString("DBVectortable Name ")+tableName+"\n");
	    this.KEYSTRING = keyString;
	    this.VALUESTRING = valueString;
	    this.isReadOnly = isReadOnly;
	    if (!isJDBC) {

		serTable = new SerializeVectortable(tableName);
	    }
	    else {
		table = new Hashtable();
		
		Statement stmt = null;
		// Creation failures are appended to tempout and not thrown, so construction still goes on
		// to register the statements.
		if(createTable && !(this.isReadOnly) ) {
		    // Create a table called tableName
		    String str = "create table "+this.tablename+" ( "+KEYSTRING+" varchar(250), "+VALUESTRING+" varchar(250))";
		    try {
			stmt = relapi.query(str,true);
		    } 
		    catch (com.adventnet.nms.store.NmsStorageException ne) {
			tempout.append(NmsUtil.GetString("Exception occured during creation of DBVectortable ")+tableName+" :: "+ne+"\n");
		    }
		    catch (com.adventnet.management.transaction.UserTransactionException e) {
			tempout.append(NmsUtil.GetString("Exception occured during creation of DBVectortable ")+tableName+" :: "+e+"\n");
		    }
		    finally {
		      try {
			if (stmt != null) {
                        	stmt.close();
				stmt = null;
			}
		      }
		      catch (SQLException sq) {
		      }
		    }//end of finally		    
		}		

		// Only key and value data are bound as parameters; the table and column names are
		// concatenated into the text.
		String insertTableStr="insert into "+this.tablename+" values (?,?)";
		// Counts rows holding a given value; used by containsValue.
		String selectCountStr = "select count(*) from " +this.tablename+" where ("+VALUESTRING+"=?)";
		String selectStr= "select * from " +this.tablename+ " where ( "+KEYSTRING+" = ?)";
		String eraseTableStr= "delete from " +this.tablename+ " where ( "+KEYSTRING+" =?)";
		String deleteTable=  "delete from " +this.tablename ;
		String selectAllStr= "select * from " +this.tablename;
		String deleteOneStr="delete from " +this.tablename+ " where ( "+KEYSTRING+" = ? ) and ( "+VALUESTRING+" = ?)";
		// Counts all rows, i.e. key-value pairs, for size().
		String selectCountAll = "select count(*) from "+this.tablename;
		String selectDistinctCountStr = null;
		String dbName = PureServerUtils.getDatabaseName();
		// TimesTen and Informix get the form count (distinct col) and other databases
		// count(distinct(col)); both count distinct keys for getNumberOfObjects.
		if(dbName.equalsIgnoreCase("TIMESTEN") || dbName.equalsIgnoreCase("INFORMIX")) {
		    selectDistinctCountStr = "select count (distinct "+KEYSTRING+") from "+this.tablename;
		}
		else {
		    selectDistinctCountStr = "select count(distinct("+KEYSTRING+")) from "+this.tablename;
		}
		psIdForGet 	= relapi.getPreparedStatementID(selectStr);
		psIdForContain 	= relapi.getPreparedStatementID(selectCountStr);
		psIdForSelectAll = relapi.getPreparedStatementID(selectAllStr);
		psIdForSize 	= relapi.getPreparedStatementID(selectCountAll);
		psIdForKeyCount = relapi.getPreparedStatementID(selectDistinctCountStr);
		// A read-only table registers only the select and count statements.
		if(! this.isReadOnly )
		{
		    psIdForAdd = relapi.getPreparedStatementID(insertTableStr);
		    psIdForDelete = relapi.getPreparedStatementID(eraseTableStr);
		    psIdForDeleteAll = relapi.getPreparedStatementID(deleteTable);
		    psIdForDeleteOneRecord = relapi.getPreparedStatementID(deleteOneStr);
		}
	    }
	}
    }

    /**
     * Static setter: the new limit applies to every DBVectortable and does not trim entries
     * already cached.
     */
    public static void setMaxValue(int num) {
	MAXVAL = num;
    }

    public int getMaxValue() {
	return MAXVAL;
    }

    /**
     * Returns the value to which the specified key is mapped in this
     * DBVectortable.
     */
    public Vector get(String key)  throws NmsStorageException, UserTransactionException {

	// In serialized mode the key is used as given, without removetab.
	if(!isJDBC) { 
	    return (Vector) serTable.get(key);
	}
	else { 
	    // Cache keys are stored in removetab form, so the lookup converts first; a hit returns the
	    // cached Vector itself, not a copy.
	    key=removetab(key);
	    if(table.containsKey(key))
		return (Vector)table.get(key);

      	      PreparedStatement sql =null ;
 	      PreparedStatementWrapper pW = null;
 	      ResultSet result = null;
 	      
 	      try {
 		  Vector v = null;
 		  pW = relapi.fetchPreparedStatement(psIdForGet);
 		  sql = pW.getPreparedStatement();
 		  // The statement is shared through relapi, so binding the parameter and running the query
 		  // happen under its lock.
 		  synchronized(sql)
 		  {
			  sql.setString(1,key);
	  	    result=relapi.executeQuery(sql);
	  	    while(result.next()) {
	  		// v stays null when no row matches, which is how containsKey and remove detect a
	  		// missing key.
	  		if(v==null) 
	  		    v=new Vector();
	  		// Column 2 is the value; each is converted with puttab before it is returned or
	  		// cached.
	  		String part=result.getString(2);
	  		v.addElement(puttab(part));
	  	    }
	  	    if(v!=null) {
	  		
	  		// Outside a transaction a cached key is refreshed, and a new key is cached only when
	  		// MAXVAL is -1 or the cache is below MAXVAL; with MAXVAL 100 and 100 keys cached, a
	  		// new key is returned but not cached.
	  		if(!NmsUtil.relapi.isInTransaction()) {
	  		    if(table.containsKey(key)) {
	  			table.put(key,v);
	  		    }
	  		    else if( (MAXVAL == -1 ) || (table.size()<MAXVAL) )
	  			table.put(key,v);
	  		}
	  		else {
	  		    // Inside a transaction the key is evicted instead of cached, so the cache holds
	  		    // nothing read during it.
	  		    if(table.containsKey(key)) {
	  			table.remove(key);
	  		    }
	  		}
	  		
	  	    }
	  	    return v;
 		  }
 	      }
 	      catch(SQLException e) {
 		  // SQL and transaction failures are rethrown as this class's two checked exception types.
 		  throw new NmsStorageException(e.getMessage(),e);
 	      }
 	      catch(com.adventnet.management.transaction.TransactionException t) {
 		  throw new UserTransactionException(t.getMessage(),t);
 	      }
	      finally {
 		    // The wrapper is handed back even after a failure; errors closing the result set are
 		    // ignored.
 		    relapi.returnPreparedStatement(pW);
	    	    try { if(result != null){result.close();result = null;}}catch(Exception e){}
 	      }
	  	    
	}

    }

    /**
     * Same as get(key).
     */
    public Vector getProperty(String key) throws NmsStorageException, UserTransactionException {

	return get(key);

    }

    /**
     * Add a key-value pair to the DBVectortable.
     */
    public Vector put(String key, Vector value)  throws NmsStorageException, UserTransactionException {

	if(!isJDBC)
	     return (Vector) serTable.put(key,value);
	// A null key or value returns null without touching cache or database; a read-only table also
	// returns null.
	if(!(key==null || value==null))
	     {
		  Vector prev=null;
		  if(!(this.isReadOnly)) {

   		key = removetab(key);

                  // The static limit is copied once, so both cache checks in this call use the
                  // same value.
                  final int MAX = MAXVAL ;
		  boolean condition=false;
		  // First cache step: outside a transaction a key is stored only below the limit; prev
		  // receives the cached old Vector, and a key new to the cache raises totalCount.
		  if(!NmsUtil.relapi.isInTransaction()) {
		      if(MAX == -1 || table.size()<MAX) {
			  prev = (Vector) table.put(key,value);
			  if(prev==null) {
			      totalCount++;
			  }
			  condition=true;
		      }
		  }
		  
	   	  PreparedStatement sql =null ;
 	      	  PreparedStatementWrapper pW = null;
 	      	  ResultSet result = null;

		 // Second cache step: a key already cached is replaced even when the cache is full; inside
		 // a transaction the key is evicted instead.
		 if(!NmsUtil.relapi.isInTransaction()) {
		     if(condition==false && table.containsKey(key)) {
			 prev=(Vector)table.put(key,value);
			 condition=true;
		     }
		 }
		 else if(table.containsKey(key)) {
		     prev=(Vector)table.remove(key);
		 }
	

 	      	  try {

				  // Reads the current rows for the key, both to build prev when the cache had none
				  // and to know whether old rows must be deleted.
				  pW = relapi.fetchPreparedStatement(psIdForGet);
 		  		 sql = pW.getPreparedStatement();
 		  synchronized(sql)
 		   {
			  sql.setString(1,key);
	  	    result=relapi.executeQuery(sql);
	  	    
	  	    boolean foundent=false;
	  	    if(result.next()) {
			  foundent=true;
	  		if(prev==null) {
	  		    prev=new Vector();
			    prev.addElement(puttab(result.getString(2)));
	  		    while(result.next()) {
				prev.addElement(puttab(result.getString(2)));
			    }
	  		}
			// Rows already exist, so the inserts below must not count the key as new.
			condition=true;
	  	    }
	  	    
		      // Closed here, before the delete and inserts run.
		      if(result != null){
			  result.close();
			  result = null;
		      }

	  	    // Deletes every existing row for the key before inserting, so put replaces the whole
	  	    // Vector rather than adding to it.
	  	    if(foundent) {
		  	    {
		  		PreparedStatementWrapper wrapper1=null;
                   		try {
				    wrapper1 = relapi.fetchPreparedStatement(psIdForDelete);
					PreparedStatement deletetable = wrapper1.getPreparedStatement();
					deletetable.setString(1,key);
					relapi.executeUpdate(deletetable);
				} finally{
				  relapi.returnPreparedStatement(wrapper1);
				}
		  	    }
	  	    }
 		   }
	      
	  	    // One row per element: put("k", ["a","b"]) on a key stored as (k,x) leaves rows (k,a)
	  	    // and (k,b); an empty Vector leaves the key with no rows.
	  	    Enumeration part=value.elements();	  	    
	  	    while(part.hasMoreElements()) {
		  	// Each element is cast to String, so a non-String element throws ClassCastException
		  	// part-way through the inserts.
		  	String thisval=(String)part.nextElement();

	    	  	String str = removetab(thisval);
	    	  	{
				PreparedStatementWrapper spW = null;
   				try {
                      	      	      	spW = relapi.fetchPreparedStatement(psIdForAdd); 
					PreparedStatement sql1 = spW.getPreparedStatement();
				      	synchronized(sql1) {
	                    	  sql1.setString(1,key);
	                    	  sql1.setString(2,str);
	    		  	     	  relapi.executeUpdate(sql1);
				      	}
				 }
				finally {
					relapi.returnPreparedStatement(spW);
				}
	    	  	    }
		  	// totalCount rises once for a key that was neither cached nor in the database;
		  	// condition then stays true for the remaining elements.
		  	if(condition==false) {
		  	    totalCount++;
		    	}
		    	condition=true;
		    }
	  	    
 	    }
 	      	  catch(SQLException e) {
			throw new NmsStorageException(e.getMessage(),e);
	      	  }
 	      	  catch(com.adventnet.management.transaction.TransactionException t) {
			throw new UserTransactionException(t.getMessage(),t);
	      	  }
		  finally {
			relapi.returnPreparedStatement(pW);				
	    	    	try { if(result != null){result.close();result = null;}}catch(Exception e){}
		  }
	
	      }
	      // prev is the old Vector from the cache or, failing that, built from the database rows,
	      // and null when the key was new.
	      return prev;
	}
  	     return null;

    }

    /**
     * Adds only the last element of value as one more row when the key already has rows, and falls
     * back to put, which writes every element, when it has none; the cache, when allowed, receives
     * the whole value Vector.
     */
    public void addPut(String key, Vector value)  throws NmsStorageException, UserTransactionException {

	if(!(key==null || value==null))
	{
	     if(!isJDBC) { 
	     serTable.put(key,value);
	     return ;
	     }
	     if(!(this.isReadOnly)) {
	     key=removetab(key);
	     boolean condition=false;
	
	     int MAX = MAXVAL ;
	     if(!NmsUtil.relapi.isInTransaction()) {
		 if(MAX == -1 || table.size()<MAX) {
		     Vector prevval=(Vector)table.put(key,value);
		     if(prevval==null) {
			 totalCount++;
	   	     }
	   	     condition=true;
		 }
	     }
	     // Unlike put, nothing is evicted from the cache here during a transaction.
	     if(!NmsUtil.relapi.isInTransaction()) {
		 if(condition==false && table.containsKey(key)) {
		     table.put(key,value);
		     condition=true;
		 }
	     }
		//flag tells whether a record already exists for the key
 		PreparedStatement sql =null;
 		PreparedStatementWrapper wrapper = null;
 		boolean flag=false ;
 		ResultSet result2 = null;
 		try {
 		    // Only checks whether any row exists for the key; the values themselves are not read.
 		    wrapper = relapi.fetchPreparedStatement(psIdForGet);
 		    sql = wrapper.getPreparedStatement();
 		    synchronized(sql)
 		    {
 			sql.setString(1,key);
 			result2=relapi.executeQuery(sql);
 			if(result2.next()) {
	    			flag=true;
 			    }
 		    }
 		}
 		catch(SQLException e) {
			throw new NmsStorageException(e.getMessage(),e);
 		}
 		catch(com.adventnet.management.transaction.TransactionException t) {
			throw new UserTransactionException(t.getMessage(),t);
 		}
 		finally {
 		    relapi.returnPreparedStatement(wrapper);
		    try { if(result2 != null){result2.close();result2 = null;}}catch(Exception e){}
 		}
 		// No existing rows: put deletes nothing and inserts every element, so a first addPut("k",
 		// ["a","b"]) stores both values.
 		if(!flag)
 		{
 		 	put(key,value);
			return;
 		}
 		// With rows present only lastElement is inserted: addPut("k", ["a","b"]) on a key stored
 		// as (k,a) adds (k,b); an empty Vector throws NoSuchElementException here.
 		String str = removetab((String)value.lastElement());
 		PreparedStatementWrapper addWrapper = null;
 		try {
 			addWrapper = relapi.fetchPreparedStatement(psIdForAdd);
 			sql = addWrapper.getPreparedStatement();
 			synchronized(sql) {
 				sql.setString(1,key);	
 				sql.setString(2,str);     
 				relapi.executeUpdate(sql);
 			}
 			if(!flag && condition==false) {
 				totalCount++;
 			}
 		}
 		catch(SQLException e) {
			throw new NmsStorageException(e.getMessage(),e);
 		}
 		catch(com.adventnet.management.transaction.TransactionException t) {
			throw new UserTransactionException(t.getMessage(),t);
 		}
 		finally {
 			relapi.returnPreparedStatement(addWrapper);
 		}
	     }
	}



    }

    /** Number of Records. */
    public int size()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) 
	     return serTable.size();

	PreparedStatement sql =null ;
	PreparedStatementWrapper pW = null;
	ResultSet result = null;

 	try {

		// Counts rows, so a key with three values contributes three, and the result replaces
		// totalCount.
		pW = relapi.fetchPreparedStatement(psIdForSize);
 		sql = pW.getPreparedStatement();

	    result=relapi.executeQuery(sql);
	    // count(*) always returns one row, so the next() result is not checked.
	    result.next();
 	  totalCount=result.getInt(1);
 	}
	catch(SQLException e) {
 	    // On SQL failure the error is logged and totalCount is reset to 0 before rethrowing.
 	    ERR_LOG.fail(NmsUtil.GetString("SQLException : ")+e,e);
	    totalCount = 0;
 		 throw new NmsStorageException(e.getMessage(),e);
	}
	catch(com.adventnet.management.transaction.TransactionException t) {
	    throw new UserTransactionException(t.getMessage(),t);
	}
	finally {
		try {
		    relapi.returnPreparedStatement(pW); 
		    if( result != null ) {
			result.close();
			result = null;
		    }
		}
		catch(Exception e) {}
	}
	    	return totalCount;

    }

    public boolean isEmpty()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) 
	     return serTable.isEmpty();
	// Always asks the database through size(), which also refreshes totalCount.
	this.totalCount = this.size();
	return (totalCount <= 0) ;
    }

    public void clear()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) {
	    serTable.clear();
	    return ;
	}
	// totalCount and the cache are reset even for a read-only table, whose rows are left in place.
	totalCount=0;
	if(!(this.isReadOnly)) {
	    PreparedStatement deleteAll;
	    PreparedStatementWrapper wrapper = null;
 	    try {
		wrapper = relapi.fetchPreparedStatement(psIdForDeleteAll);

		deleteAll=wrapper.getPreparedStatement();
	    	// The statement has no where clause, so every row of this table is removed.
	    	relapi.executeUpdate(deleteAll);
 	    }
 	    catch(com.adventnet.management.transaction.TransactionException t) {
		throw new UserTransactionException(t.getMessage(),t);
	    }
	    finally {
    		relapi.returnPreparedStatement(wrapper);
 	    } 
	}
	table.clear();	  	    

    }

    public Vector remove(final String key)  throws NmsStorageException, UserTransactionException {

        // containsKey goes through get, which may load the key into the cache just before it is
        // removed here.
        if(containsKey(key) == false){ 
            return null;
        }
	if(!isJDBC) { 
		return (Vector) serTable.remove(key);
	}
	else
	{
	    if(!(this.isReadOnly)){
	    final String key2=removetab(key);
	    boolean first_try=false;
	    // prev first holds the values from get and is then replaced by whatever the cache removal
	    // returns.
	    Vector prev=get(key2);
	    {
		final int MAX = MAXVAL ;
		// The cache entry is dropped and counted here only while totalCount is within MAXVAL;
		// otherwise first_try stays false and the count is lowered after the database delete.
		if(MAX == -1 || totalCount<=MAX) {
		    prev=(Vector) table.remove(key2);
		    if(prev==null) {
		    }
		    else  {
			totalCount--;
		    }
		    first_try=true;
		}
	    }
	    PreparedStatement sql =null ;
	    PreparedStatementWrapper pW = null;
 	    boolean success=false;
	    try {
	
			pW = relapi.fetchPreparedStatement(psIdForDelete);
 		 	sql = pW.getPreparedStatement();
 		     synchronized(sql)
 		     {
		    sql.setString(1,key2);
		    // Deletes all rows for the key in one statement.
		    relapi.executeUpdate(sql);
 		   }
		if(first_try==false)
		    totalCount--;
		success=true;
	    }
	    catch(SQLException e) {
			throw new NmsStorageException(e.getMessage(),e);
	    }
	    catch(com.adventnet.management.transaction.TransactionException t) {
	 	throw new UserTransactionException(t.getMessage(),t);
	    }
	    finally {
			relapi.returnPreparedStatement(pW);			
	    }
	    
	    
	    // If the key is still cached because the limit check was skipped, it is removed now and
	    // its cache slot is refilled from the database.
	    if(table.containsKey(key2)) {
		prev=(Vector) table.remove(key2);
		if(success==false)
		    totalCount--;
		success=true;

		boolean foundother=false;
	      
	        String otherKey=""; 
 	       ResultSet rs2 = null;
	        try {
	
 		 	// Scans every row for the first key that is neither the removed key nor already
 		 	// cached; the order is whatever the database returns.
 		 	pW = relapi.fetchPreparedStatement(psIdForSelectAll);
				sql = pW.getPreparedStatement();
		    	rs2=relapi.executeQuery(sql);
		    while(rs2.next()) {
			otherKey=rs2.getString(1);
			if(key2.equals(otherKey) == true || table.containsKey(otherKey) == true ) {
			    continue;
			}
			else {
			    foundother=true;
			    break;
			}
		    }
		}
	        catch(SQLException e) {
		    throw new NmsStorageException(e.getMessage(),e);
	        }
	        catch(com.adventnet.management.transaction.TransactionException t) {
		    throw new UserTransactionException(t.getMessage(),t);
	        }
	        finally {
		    try {
		    	relapi.returnPreparedStatement(pW); 
			    if( rs2 != null ) {
			    	rs2.close();
			    	rs2 = null;
		    	    }
	
		    }
		    catch(Exception e) {}
	        }
	    	// A blank key is never loaded; otherwise all values of the found key are read with the
	    	// get statement and cached.
	    	if(foundother && !otherKey.trim().equals("") ) {
		    Vector prev2v=new Vector();
 	       PreparedStatementWrapper pwt = null;
 	       ResultSet rs3 = null;
                  try {
	
 		 	pwt = relapi.fetchPreparedStatement(psIdForGet);
			sql=pwt.getPreparedStatement();
		synchronized(sql)
		{
		    	sql.setString(1,otherKey);
		    	rs3=relapi.executeQuery(sql);
		    	    while(rs3.next()) {
				prev2v.addElement(puttab(rs3.getString(2)));
		    	    }
		    	    table.put(otherKey,prev2v);
		}
		    }
		  catch(SQLException e) {
			    throw new NmsStorageException(e.getMessage(),e);
		  }
		  catch(com.adventnet.management.transaction.TransactionException t) {
		    throw new UserTransactionException(t.getMessage(),t);
		  }
		  finally {
		    try {
			
		    	relapi.returnPreparedStatement(pwt); 
			    if( rs3 != null ) {
			
				rs3.close();
				rs3 = null;
		    	    }
		    }
		    catch(Exception e) {}
		  }
		    	}
		}
		// Returned for every writable table; a read-only table falls through to null.
		return prev;
	      }
      }

	    return null;
    }

    /*
     * Removes a single value from the values mapped to the key.
     */
    public void remove(String key,String oldval)  throws NmsStorageException, UserTransactionException {

        // As in remove(String), the containsKey check may first load the key into the cache.
        if(containsKey(key) == false)
            return;
        
	if(!isJDBC) { 
                serTable.remove(key,oldval);
		return ;
        }
	// Records whether totalCount has already been lowered in this call, so it is lowered at most
	// once.
	boolean first_try= false;
        if(!(this.isReadOnly)){
	    key=removetab(key);
	    // Key and value are converted for the database, while the cache step below matches the
	    // caller's unconverted oldval.
	    String dbOldval = removetab(oldval);
		{
		    PreparedStatementWrapper pW = null;
			PreparedStatement deletetable;
 		  	try {
                     	    // Deletes only rows matching both key and value; duplicate (key,
                     	    // value) rows are all removed at once.
                     	    pW = relapi.fetchPreparedStatement(psIdForDeleteOneRecord);
			   	deletetable = pW.getPreparedStatement();
		    	synchronized(deletetable)
		    	{
			
		    	deletetable.setString(1,key);
		    	deletetable.setString(2,dbOldval);
			
                    	relapi.executeUpdate(deletetable);
		    	}
 		  	}
 	  	    catch(SQLException e) {
			throw new NmsStorageException(e.getMessage(),e);
	  	    }
	  	    catch(com.adventnet.management.transaction.TransactionException t) {
	  		throw new UserTransactionException(t.getMessage(),t);
	  	    }
	            finally {
	  		relapi.returnPreparedStatement(pW);					
		    }
                    // On a writable table totalCount is lowered here, and first_try then blocks
                    // the second decrement below.
                    if(first_try==false)
	                totalCount--;
	  	    first_try=true;
  	    }
            Vector prev;
            // In the cache, removeElement drops the first equal value; a non-empty remainder is
            // put back and an empty one leaves the key uncached.
            if(table.containsKey(key)) {
                prev=(Vector) table.remove(key);
                prev.removeElement(oldval);
                if(prev.size()!=0) {
    		    table.put(key,prev);
                }
            else if(first_try==false)
  		{
		    totalCount--;
		    first_try=true;
  		}
	    // Only when the key has left the cache is another uncached database key loaded to fill its
	    // slot, the same way remove(String) does.
	    if(!(table.containsKey(key)))
		  {
		      boolean foundother=false;
                        String otherKey="";
			Vector prev2;
  	 		PreparedStatementWrapper pW = null;
 	  		ResultSet rs2 = null;
			PreparedStatement sql=null;
		        try {
	
				pW = relapi.fetchPreparedStatement(psIdForSelectAll);
	 		 	sql = pW.getPreparedStatement();
		      		rs2=relapi.executeQuery(sql);
		      		// Stops at the first row whose key is neither the one just emptied nor already
		      		// cached.
		      		while(rs2.next()) {
				    otherKey=rs2.getString(1);
				    if(key.equals(otherKey) == true) 
					continue;
				    if(table.containsKey(otherKey))
					continue;
				    else {
					foundother=true;
					break;
				    }
				}
		              }
		              catch(SQLException e) {
			    throw new NmsStorageException(e.getMessage(),e);
		              }
		              catch(com.adventnet.management.transaction.TransactionException t) {
			    throw new UserTransactionException(t.getMessage(),t);
		              }
		              finally {
		        	try {
					relapi.returnPreparedStatement(pW); 
				
				if( rs2 != null ) {
					
					rs2.close();
					rs2 = null;
				}

					}
		        	catch(Exception e) {}
	          	      }
		    // A blank key is skipped; otherwise all values for the found key are read, converted
		    // with puttab and cached.
		    if(foundother &&  !otherKey.trim().equals("")) {
			prev2 = new Vector();
		              ResultSet rs3 = null;
		              try {
	
					pW = relapi.fetchPreparedStatement(psIdForGet);
		 		 	sql = pW.getPreparedStatement();
		     synchronized(sql)
		     {
		    	sql.setString(1,otherKey);
		    	rs3=relapi.executeQuery(sql);
		    	while(rs3.next()) {
				prev2.addElement(puttab(rs3.getString(2)));
		    	}
		    		}
		    	table.put(otherKey,prev2);
		              }
		              catch(SQLException e) {
			    throw new NmsStorageException(e.getMessage(),e);
		              }
		              catch(com.adventnet.management.transaction.TransactionException t) {
			    throw new UserTransactionException(t.getMessage(),t);
		              }
		              finally {
		        	try {
					relapi.returnPreparedStatement(pW); 
				if( rs3 != null ) {
			
					rs3.close();
					rs3 = null;
				}
				}
		        	catch(Exception e) {}
	          	      }
		      }
		  }
	}
    }
    }

    /*
     * Does nothing.
     */
    public void add(String key,String oldval) {
    }

    
    /**
     * Returns true if this DBVectortable contains the specified element.
     */
    public boolean contains(String value)  throws NmsStorageException, UserTransactionException {

	// A null value returns false before any conversion or query.
	if(value==null)
	{
	     return false;
	}
	return containsValue(value);

    }
    
    /**
     * Returns true if this DBVectortable maps one or more keys to this 
     * value.
     */
    boolean containsValue(String value)  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) {
	     return serTable.contains(value);
	}

	
	value=removetab(value);
	
	boolean cond=false;
	if(table.contains(value))
	    return true;

	PreparedStatement sql =null ;
 	PreparedStatementWrapper pW = null;
 	ResultSet result = null;
 	try {

		pW = relapi.fetchPreparedStatement(psIdForContain);
 		 sql = pW.getPreparedStatement();
	synchronized(sql)
	{
	    // Counts rows whose value column equals the converted value; any count above zero means
	    // some key maps to it.
	    sql.setString(1,value);
	    result=relapi.executeQuery(sql);

	    if(result.next())
		cond = result.getInt(1)>0;
	}
	}
	catch(SQLException e) {
		throw new NmsStorageException(e.getMessage(),e);
	}
	catch(com.adventnet.management.transaction.TransactionException t) {
	    throw new UserTransactionException(t.getMessage(),t);
	}
	finally {
		relapi.returnPreparedStatement(pW); 
		try { if(result != null){result.close();result = null;}}catch(Exception e){}
	}
	return cond;

    }
    
    /**
     * Tests if the specified key is present in the DBVectortable.
     */
    public boolean containsKey(String key)  throws NmsStorageException, UserTransactionException {

	// A key is present only when get finds a cached Vector or at least one row; the lookup may
	// also cache it.
	return (get(removetab(key))!=null) ;
    } 

    /**
     * Returns an Enumeration of the keys of the DBVectortable.
     */
    public Enumeration keys()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) {
	     return serTable.keys();
	}
	// The cache is enumerated only when transactions are disabled and totalCount is within MAXVAL
	// (or MAXVAL is -1); with MAXVAL 50 and totalCount 80 an Enumerator reads the keys from the
	// database instead.
	if(NmsUtil.isTransactionEnabled() || !( (MAXVAL == -1 ) || (totalCount<=MAXVAL) ))
	     	return new Enumerator(this.KEYSTRING,"KEYSTRING");
	else
		return  table.keys();
    }

    /**
     * Returns an Enumeration of the values of the DBVectortable.
     */
    public Enumeration elements()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) {
	    return serTable.elements();
	}
	// Same choice as keys(); the database Enumerator's total here comes from the row count in
	// size().
	if(NmsUtil.isTransactionEnabled() || !( (MAXVAL == -1 ) || (totalCount<=MAXVAL) ))
	     	return new Enumerator(this.VALUESTRING,"VALUESTRING");
	else
		return table.elements();
    }

    /**
     * Loads the records of the database table into memory and
     * updates totalCount.
     */
    public void restore()  throws NmsStorageException, UserTransactionException {

	if(!isJDBC) {
		serTable.restore();
		return ;
	}

	// With MAXVAL 0 nothing is cached: restore only sets totalCount, from the first row of the
	// grouped count query.
	if(MAXVAL==0) {
	    int count=0;
	    Statement stmt = null;
	    ResultSet rs = null;
	    
	    try {
		String qStr = "select count("+KEYSTRING+") from "+tablename+" group by "+KEYSTRING;
		stmt = relapi.query(qStr, true);
		rs = stmt.getResultSet();
		if(rs.next())
		    count = rs.getInt(1);
	    }
	    catch(SQLException e) {
		ERR_LOG.fail(NmsUtil.GetString("SQLException : ")+e,e);
		throw new NmsStorageException(e.getMessage(),e);
	    }
	    finally {
		try {
		    if(rs!=null) {
			rs.close();
			rs=null;
		    }
		    if(stmt!=null) {
			stmt.close();
			stmt=null;
		    }
		  }
		  catch(Exception e) {}
	    }
	    totalCount=count;
	    return;
	}

	PreparedStatement sql ;
	PreparedStatementWrapper pW = null;
	ResultSet result = null;
 
	try {

		pW = relapi.fetchPreparedStatement(psIdForSelectAll);
		 sql = pW.getPreparedStatement();

	  	 result = relapi.executeQuery(sql);
	    
		// With -1 every row is loaded: the first row of a key creates its Vector and raises
		// totalCount, and later rows append to that Vector.
		if( MAXVAL == -1 ) {
			// No range is given, simply restore everything
			String key;
	    		String value;
	    		Vector whichrecord = new Vector();
			while(result.next()) {
				key = result.getString(1);
	        		value = result.getString(2);
				if(!whichrecord.contains(key)) {
					whichrecord.addElement(key);
		    			Vector newrow=new Vector();
		    			value = puttab(value);
		    			newrow.addElement(value);
		    			table.put(key,newrow);
					totalCount++;
				}
				else {
					Vector tempvec=(Vector)table.get(key);
		    			value = puttab(value);
					tempvec.addElement(value);
					table.put(key,tempvec);
				}   
			}

		}
		else  if( MAXVAL != 0 ){
			// Restore only the range given
			
			String key;
			String value;
			Vector whichrecord = new Vector();
			while(result.next()) {
				key = result.getString(1);
	        		value = result.getString(2);
				if(!whichrecord.contains(key)) {
					whichrecord.addElement(key);
					if(whichrecord.size()<=MAXVAL) {
		    				Vector newrow=new Vector();
						value = puttab(value);
						newrow.addElement(value);
						table.put(key,newrow);
		    			}
					totalCount++;
				}			     
				else {
					Vector tempvec=(Vector)table.get(key);
					// tempvec is null for keys past the limit, so their further rows are skipped.
					if(tempvec!=null) {
		    				value = puttab(value);
						tempvec.addElement(value);
						table.put(key,tempvec);
					}
	    			} 
			}
		}
	
	    	if( result != null ) {
			result.close();
			result = null;
	    	}
	    
	    	// Requests garbage collection after the full scan.
	    	System.gc();
	} 

	catch(SQLException e) {
		ERR_LOG.fail(NmsUtil.GetString("SQLException : ")+e,e);
	 	throw new NmsStorageException(e.getMessage(),e);
	}
	catch(com.adventnet.management.transaction.TransactionException t) {
	    throw new UserTransactionException(t.getMessage(),t);
	}
	finally {
		relapi.returnPreparedStatement(pW); 
		try { if(result != null){result.close();result = null;}}catch(Exception e){}
	}

    }

    /**
     * Counts distinct keys with the dialect-specific statement chosen in the constructor; returns
     * 0 when no row comes back.
     */
    private int getNumberOfObjects()  throws NmsStorageException, UserTransactionException {
	
	PreparedStatement sql;
 	PreparedStatementWrapper pW = null;
 	ResultSet result = null;
 	int cnt=0;
	try {

		pW = relapi.fetchPreparedStatement(psIdForKeyCount);
 		sql = pW.getPreparedStatement();
	    result=relapi.executeQuery(sql);

	    if (result.next())
		cnt = result.getInt(1);

	} 
	catch(SQLException e) {
 		throw new NmsStorageException(e.getMessage(),e);
	}
	catch(com.adventnet.management.transaction.TransactionException t) {
	    throw new UserTransactionException(t.getMessage(),t);
	}
	finally {
		relapi.returnPreparedStatement(pW); 
		try { if(result != null){result.close();result = null;}}catch(SQLException e){}
	}
	return cnt;
    }
    /**
     * Streams one column from the database: total is fixed when it is created, the query runs on
     * the first nextElement call, and each later call reads one more row.
     */
    private class Enumerator implements Enumeration {

        String type;
        int total = 0;
        int pointer = 0;
        Vector memVector = new Vector();
        ResultSet resultset=null;

        int MEM_SIZE = 10000;
        int memPointer = 0; 

        /**
         * type is the real column name to select; columnName is the literal "KEYSTRING" or
         * "VALUESTRING" and decides whether total is the distinct-key count or the row count.
         */
        Enumerator(String type,String columnName) throws NmsStorageException, UserTransactionException {

            this.type = type;

            int numberOfElements = 0;

            if(columnName.equals("KEYSTRING") == true)
                numberOfElements = getNumberOfObjects();
            else
                numberOfElements =  size();

            total= numberOfElements;

            e_key = table.keys();
            e_value = table.elements();

            return;
        }

        /**
         * Depends only on the counter, not on the result set; nextElement moves pointer to total
         * when rows run out.
         */
        public boolean hasMoreElements() {
           if(total > pointer)
               return true;
            return false;
        }	 
             
	public Object nextElement() {
        try{
            String nextObject = null;
            PreparedStatementWrapper pW = null;
            int before = pointer;
            try {
			    // The statement is registered and run only on the first call; later calls reuse
			    // the open result set and leave pW null.
			    if(resultset == null) {
		   			// Grouping by the key column yields one row per key.
		   			String selectStrForElements1 = "select "+this.type+" from "+tablename+" group by "+KEYSTRING;
				    	int psId = relapi.getPreparedStatementID(selectStrForElements1);
     				    pW = relapi.fetchPreparedStatement(psId);
                    		PreparedStatement sql = pW.getPreparedStatement();
			    	resultset=relapi.executeQuery(sql);
			    }
	    
			    if(resultset.next())
                {
					pointer++;
				    nextObject =resultset.getString(1);
				    nextObject= puttab(nextObject);
                }
		   }
           catch(SQLException e) {
			     // Errors are printed, not thrown, so the caller just receives null for this
			     // element.
			     e.printStackTrace();
           }
	           catch(NmsStorageException n) {
			    n.printStackTrace();
           }
           catch(UserTransactionException u) {
			    u.printStackTrace();
           }
	           catch(com.adventnet.management.transaction.TransactionException t) {
		        t.printStackTrace();
	        }
            finally {
                relapi.returnPreparedStatement(pW);
                // If no row was read, because of end of data or an error, pointer jumps to total
                // so hasMoreElements turns false.
                if(pointer == before) pointer = total;
            }
            return nextObject;
        }//end of nextElement 
        catch(Throwable coreexp) {
                throw coreexp;
        }
                
    } 

    /**
     * Closes a result set left open when the enumeration was not run to its end.
     */
    protected void finalize() {
   		try { 
			if (resultset != null) {
				resultset.close();
			}
   		} 
		catch (SQLException ex) { }
	}         

 }//end of Enumerator

    /**
     * Converts through DBUtil to the form stored in the database; keys and values are converted
     * before every write and every where clause.
     */
    private  String removetab(String str) {

	return DBUtil.removetab(str);

    }

    /**
     * Applied through DBUtil to each value read from the database before it is returned or cached.
     */
    private String puttab(String str) {

	return DBUtil.puttab(str);

    }

    /**
     * Only serialized mode has state to save; the database path does nothing here.
     */
    public void saveState() {

	if(!isJDBC) { 
	     serTable.saveState(); 
	}
    }


 // ***********************************************************************
    //** Until here, all methods are similar to those in the Hashtable class, 
    //** with slight differences in implementation.
    //** Below here, we have some SPECIAL methods for operations specific to our
    //** data structure.

    /**
     * First key, then value search.
     */
    public boolean deepContains(String second_element) {
	// Searches only serTable, not the database or cache, and stops at the first key whose Vector
	// contains the value.
	boolean found = false;

	Enumeration Keys = serTable.keys();
	while (Keys.hasMoreElements ()) {
		String first_element = null;
		first_element = (String) Keys.nextElement ();
		if (((Vector)serTable.get (first_element)).contains (second_element)) {
			found =true;
			break;
		} 
	}
	return found;
    }

    /**
     * Returns a vector of unique values in the DBVectortable (for one-many 
     * mappings).
     */
    public Vector getDistinctValues () {
	// Collects values across all keys of serTable in first-seen order, skipping repeats with a
	// linear contains check.
	Vector vals = new Vector ();
	Enumeration Keys = serTable.keys();
	
	while (Keys.hasMoreElements ()) {
		String firstel = (String) Keys.nextElement ();
		Vector secondel = (Vector) serTable.get (firstel);
		int temp= secondel.size ();
		for (int i=0; i<temp; i++) {
			Object temp_str=secondel.elementAt (i);
			if(!vals.contains (temp_str)) {
				vals.addElement (temp_str);
			}
		}
	}
	return vals;
    }

    /**
     * Returns a vector of all the keys pointing to this value (for 
     * many-one mappings).
     * 
     * @param value
     * @return Keys
     */
    public Vector getKeys (String value) {
	// Scans every key of serTable and keeps those whose Vector contains the value, in enumeration
	// order.
	Vector keys = new Vector ();

	Enumeration Keys = serTable.keys();
	
	while (Keys.hasMoreElements ()) {
		String key = (String) Keys.nextElement ();
		Vector element = (Vector) serTable.get (key);
		if (element.contains (value)) {
			keys.addElement (key);
		}
	}

	return keys;
    }

	/*
     * For one-many mapping - the values for a particular key are 
     * appended by this method.
     *
     * @param key
     * @param newvalue
     * @return boolean
     */
  
    public boolean append (String key, Vector newvalue) {
	// Appends newvalue's elements to the Vector stored in serTable, or stores newvalue itself when
	// the key has none; it always returns true.
	Vector past_value = null;
	if ((past_value = (Vector)serTable.get (key)) != null) {
		int temp_size= newvalue.size();
		for (int i=0; i<temp_size; i++)
		      past_value.addElement (newvalue.elementAt (i));
	} 
	else {
		serTable.put (key, newvalue);
	}
	return true;
    }


    //**** Methods for Logging ****//

    /** 
     * Sets the OUT and ERR Logs on which the stderr and stdout streams 
     * are to be redirected.<br> 
     * @param out, the user for OUT_LOG 
     * @param err, the user for ERR_LOG 
     * @exception NullPointerException 
     */ 
 
    public void setLog(LogUser out, LogUser err) throws NullPointerException{ 
	// Both users must be non-null; otherwise NullPointerException is thrown and the buffers are
	// kept.
	if(out!=null && err!=null) {
	    OUT_LOG=out; 
	    ERR_LOG=err; 
	    //First we empty temp contents to the logs.
	    if(tempout.length()>0) { 
	      // Flushes the buffered messages once; both buffers are then set to null.
	      OUT_LOG.log(tempout.toString(),3); 
	    } 
	    if(temperr.length()>0) { 
	      ERR_LOG.fail(temperr.toString(),null); 
	    } 
	    tempout=null; 
	    temperr=null; 
	}
	else
	    throw new NullPointerException();

    } 
    /**
     * Removes every value ending with suffix from the cache and from the database and returns the
     * number of database rows deleted; a read-only table returns 0 with no changes.
     */
    public int deleteEntriesEndingWith (String suffix) throws NmsStorageException, UserTransactionException {

	//ReadOnly table 
	if (this.isReadOnly) 
	{ 
		return 0; 
	}
	int updateCount=0;
	Vector values; //cloned vector 
	Vector vals; //original vector 
	String keyStr, valueStr;
	//Iterate over the table 
	Enumeration keys=table.keys(); 
	PreparedStatement del_ps=null;
	while(keys.hasMoreElements()) 
	{ 
		keyStr=(String)keys.nextElement(); 
		vals = (Vector)table.get (keyStr); 
		// Matches are removed from a clone while the original is scanned, so the loop indexes stay
		// valid; each match removes one equal element, so repeated values all go.
		values = (Vector) vals.clone();
		for (int i=0; i<vals.size (); i++) 
		{ 
			valueStr = (String) vals.elementAt (i); 
			if (valueStr.endsWith (suffix)) 
			{ 
				values.remove (valueStr); 
			}//end of if 
		}//end of for 
		// A key left with no values is dropped from the cache instead of keeping an empty Vector.
		if (values.size() != 0) 
		{ 
			table.put (keyStr, values); 
		} 
		else 
		{ 
			table.remove (keyStr); 
		}//end of if-else 
	}//end of while 
	
	// remove from db
	String deleteEntriesFromDBSql = "delete from "+tablename +" where "+VALUESTRING+" like ?" ;
	try {
		// Obtained directly, not through a registered ID, so it is closed in the finally block
		// rather than handed back to relapi.
		del_ps = relapi.getPreparedStatement(deleteEntriesFromDBSql);
		// The pattern is '%' followed by suffix; for suffix ".1" it is %.1, matching stored values
		// that end in .1.
		del_ps.setString(1, "%"+suffix);
		updateCount = relapi.executeUpdate(del_ps);
		// totalCount drops by the number of rows the database reports as deleted.
		totalCount = totalCount - updateCount;
		return updateCount;
	}
	catch(SQLException e)
	{
		throw new NmsStorageException(e.getMessage(),e);
	}
	catch(TransactionException tex)
	{
		throw new UserTransactionException(tex.getMessage(),tex);
	}
	finally
	{

		try
		{
			if(del_ps!=null)
				del_ps.close();
		}
		catch(Exception e)
		{
		}
	}
	}	    
}
