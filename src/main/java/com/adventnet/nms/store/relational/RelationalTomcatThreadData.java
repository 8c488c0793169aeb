/*
 * Reads and writes Tomcat thread-pool statistics rows in AM_TOMCATTHREADSTATS, keyed by resource
 * ID and collection time. init registers a select and an insert with the RelationalAPI once per
 * class and stores their IDs statically. getObject binds the select via getStatementsForGet,
 * queries it, turns the first row into a Properties object and hands it to the caller's
 * TomcatThreadData through setProperties. getStatementsForAdd fills the pooled insert from the
 * data object's getters. Delete, update and the custom hooks yield nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatThreadData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTomcatThreadData extends RelationalCollectData {

    /**
     * Static, so the SQL below is registered by the first init call only and every instance shares
     * the resulting IDs.
     */
    static boolean initialized=false;
    static int psIDForGet;
    static int psIDForAdd;
    public void init(RelationalAPI relapi) {
	// Called before the once-only check, so it runs for every instance.
	super.init(relapi);
	if(initialized) {
	    return;
	}
	String prepareSqlStringForGet = "select * from AM_TOMCATTHREADSTATS "+ " where "+ " AM_TOMCATTHREADSTATS.RESOURCEID = ? and "+ "AM_TOMCATTHREADSTATS.COLLECTIONTIME = ?";
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	// Six positional placeholders with no column list: bind order in getStatementsForAdd must
	// match the table's column order, while formProperties reads by column name.
	String prepareSqlStringForAdd = "insert into AM_TOMCATTHREADSTATS values (  ?, ?, ?, ?, ?, ? )";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized=true;
    }
    /**
     * args[0] is the resource ID and args[1] the collection time, both as decimal strings. Returns
     * null if the query gives no result set or no row.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;
	Properties properties = null;
	Vector statements = null;
	// Fetches a pooled wrapper from relapi; a TransactionException here becomes a
	// UserTransactionException with the same message and cause.
	try {
	    statements = getStatementsForGet(args);
	}catch (TransactionException e) {
	    throw new UserTransactionException(e.getMessage(),e);
	}
	try{
	    resultSet = getResultSet(statements);
	    if(resultSet==null){
		return null;
	    }
	    properties = formProperties(resultSet);
	    if(properties==null || properties.isEmpty()){
		return null;
	    }
	}finally{
		// Also runs on both early null returns, so the fetched wrapper is returned to relapi and
		// the result set closed; a close failure is just printed.
		PreparedStatementWrapper wrapper = (PreparedStatementWrapper) statements.elementAt(0);
		relapi.returnPreparedStatement(wrapper);
	    try{
		if(resultSet!=null) {
		    resultSet.close();
		}
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	}
	// Only a non-empty Properties reaches this point; the passed-in object is filled and returned.
	Object result =  fillPropertiesForObject (inf,properties);
	return (DBInterface)result;
    }
    private ResultSet getResultSet(Vector statements) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;

	// Runs the one wrapper getStatementsForGet put at index 0.
	PreparedStatementWrapper wrapper = (PreparedStatementWrapper) statements.elementAt(0);
	resultSet = relapi.query(wrapper.getPreparedStatement());

	return resultSet;
    }

    private Properties formProperties(ResultSet resultSet){
	Properties properties = new Properties();
	boolean found =false;
	try{
	    // The flag keeps the first row's values and skips any further rows. No rows leaves the
	    // Properties empty, and getObject then returns null.
	    while (resultSet.next()) {
		if ( !found ) {
		    // Keys are lower-case here and values are decimal strings, e.g. BUSYTHREADS 7 becomes
		    // "7".
		    properties.setProperty("resourceID",""+resultSet.getInt("RESOURCEID"));
		    properties.setProperty("busythreads",""+resultSet.getLong("BUSYTHREADS"));
		    properties.setProperty("currentthreads",""+resultSet.getLong("CURRENTTHREADS"));
		    properties.setProperty("maxthreads",""+resultSet.getLong("MAXTHREADS"));
		    properties.setProperty("maxsparethreads",""+resultSet.getLong("MAXSPARETHREADS"));
		    properties.setProperty("collectionTime",""+resultSet.getLong("COLLECTIONTIME"));
		    found = true;
		}
	    }
	}catch(Exception exp){
	    // On a read error the trace is printed and any keys already set are still returned.
	    exp.printStackTrace();
	}
	return properties;
    }
    public Object fillPropertiesForObject (DBInterface obj, Properties props ){
	// Any DBInterface that isn't a TomcatThreadData fails this cast with ClassCastException.
	TomcatThreadData tomcatThreadData =  (TomcatThreadData)obj;
	tomcatThreadData.setProperties(props);
	return tomcatThreadData;
    }
    public Vector getStatementsForGet(String[] args){
	Vector statements =  new Vector();
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
	PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	if(preparedStatementForGet!=null){
	    try{
		 {
		    // args {"42", "5000"} give RESOURCEID = 42 and COLLECTIONTIME = 5000; non-numeric
		    // input throws NumberFormatException.
		    preparedStatementForGet.setInt (1,Integer.parseInt(args[0]));
		    preparedStatementForGet.setLong (2,Long.parseLong(args[1]));
		}
		statements.addElement(ps);
	    }catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	}
	return statements;
    }
    public Vector getStatementsForAdd(DBInterface dbObj){
	Vector statements = new Vector();
	TomcatThreadData obj = (TomcatThreadData) dbObj;
	obj.getProperties();
	PreparedStatementWrapper ps =relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if(preparedStatementForAdd!=null){
	    try{
		 {
		    // Position 4 takes max spare threads and position 5 max threads, following the table's
		    // column order.
		    preparedStatementForAdd.setInt (1,obj.getresourceID());
		    preparedStatementForAdd.setLong (2,obj.getbusythreads());
		    preparedStatementForAdd.setLong (3,obj.getcurrentthreads());
		    preparedStatementForAdd.setLong (4,obj.getmaxsparethreads());
		    preparedStatementForAdd.setLong (5,obj.getmaxthreads());
		    preparedStatementForAdd.setLong (6,obj.getcollectionTime());
		}
		statements.addElement(ps);
	    }catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	}
	return statements;
    }
    public Vector getStatementsForDelete(DBInterface dbObj){
	// No delete or update statements exist for this data.
	return new Vector();
    }
    public Vector getStatementsForUpdate(DBInterface dbObj){
	return new Vector();
    }
    /**
     * The custom hooks are empty, and fillProperties always returns false.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {
    }
    public void fillCustomProperties(DBInterface dbObj,ResultSet rs, PreparedStatement prstmt) {
    }
    public void fillCustomProperties(DBInterface dbObj,ResultSet rs,String value) {
    }
    public Vector getCustomStatements(DBInterface dbObj,String[] args){
	return new Vector();
    }
    public boolean fillProperties(DBInterface dbInterface,Properties properties) {
	return false;
    }
}
