/*
 * Reads and writes Tomcat servlet statistics rows in AM_TOMCATSERVLETSTATS, keyed by resource ID
 * and collection time. init registers one select and one insert with the RelationalAPI once per
 * class and keeps their IDs in static fields. getObject fetches the select through
 * getStatementsForGet, runs it, copies the first row into a Properties object and passes that to
 * the caller's TomcatServletData via setProperties. getStatementsForAdd binds the data object's
 * getter values into the pooled insert. Delete, update and the custom hooks produce nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatServletData;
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

public class RelationalTomcatServletData extends RelationalCollectData {

    /**
     * Shared by every instance of this class, so only the first init call registers the SQL below;
     * later instances reuse the same statement IDs.
     */
    static boolean initialized=false;
    static int psIDForGet;
    static int psIDForAdd;
    public void init(RelationalAPI relapi) {
	// Runs on every call, ahead of the once-only check, so skipping registration never skips the
	// superclass setup.
	super.init(relapi);
	if(initialized) {
	    return;
	}
	String prepareSqlStringForGet = "select * from AM_TOMCATSERVLETSTATS "+ " where "+ " AM_TOMCATSERVLETSTATS.RESOURCEID = ? and "+ "AM_TOMCATSERVLETSTATS.COLLECTIONTIME = ?";
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	// No column list is named, so the eight placeholders bind by position and must follow the
	// table's column order; the select side reads columns by name instead.
	String prepareSqlStringForAdd = "insert into AM_TOMCATSERVLETSTATS values (  ?, ?, ?, ?, ?, ?, ?, ? )";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized=true;
    }
    /**
     * args[0] is the resource ID and args[1] the collection time, both as decimal strings. Returns
     * null when the query yields no result set or no row.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;
	Properties properties = null;
	Vector statements = null;
	// Building the statement fetches a pooled wrapper from relapi; a TransactionException from
	// this step is rethrown as UserTransactionException keeping its message and cause.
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
		// Runs on the early null returns as well, so the wrapper fetched in getStatementsForGet
		// goes back to relapi and the result set is closed; a close failure is only printed.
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
	// Reached only with a non-empty Properties; the caller's object is filled in place and
	// returned.
	Object result =  fillPropertiesForObject (inf,properties);
	return (DBInterface)result;
    }
    private ResultSet getResultSet(Vector statements) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;

	// Only the first element is run, the single wrapper that getStatementsForGet adds.
	PreparedStatementWrapper wrapper = (PreparedStatementWrapper) statements.elementAt(0);
	resultSet = relapi.query(wrapper.getPreparedStatement());

	return resultSet;
    }

    private Properties formProperties(ResultSet resultSet){
	Properties properties = new Properties();
	boolean found =false;
	try{
	    // Only the first row is copied; the flag makes any later matching rows be stepped over
	    // unchanged. With no row the Properties stays empty, which getObject turns into a null
	    // return.
	    while (resultSet.next()) {
		if ( !found ) {
		    // Values are kept as decimal strings, e.g. a RESOURCEID of 42 becomes "42".
		    properties.setProperty("resourceID",""+resultSet.getInt("RESOURCEID"));
		    properties.setProperty("RequestPerSecond",""+resultSet.getLong("REQUESTPERSECOND"));
		    properties.setProperty("TotalRequests",""+resultSet.getLong("TOTALREQUESTS"));
		    properties.setProperty("AvgResponseTime",""+resultSet.getLong("AVGRESPONSETIME"));
		    properties.setProperty("TotalBytes",""+resultSet.getLong("TOTALBYTES"));
		    properties.setProperty("AvgBytesPerSecond",""+resultSet.getLong("AVGBYTESPERSECOND"));
		    properties.setProperty("TotalResponseTime",""+resultSet.getLong("TOTALRESPONSETIME"));
		    properties.setProperty("collectionTime",""+resultSet.getLong("COLLECTIONTIME"));
		    found = true;
		}
	    }
	}catch(Exception exp){
	    // A read error is printed and whatever keys were set so far are returned.
	    exp.printStackTrace();
	}
	return properties;
    }
    public Object fillPropertiesForObject (DBInterface obj, Properties props ){
	// The cast means any other DBInterface type fails with ClassCastException.
	TomcatServletData tomcatServletData =  (TomcatServletData)obj;
	tomcatServletData.setProperties(props);
	return tomcatServletData;
    }
    public Vector getStatementsForGet(String[] args){
	Vector statements =  new Vector();
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
	PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	if(preparedStatementForGet!=null){
	    try{
		 {
		    // args {"42", "5000"} bind RESOURCEID = 42 and COLLECTIONTIME = 5000; a non-numeric
		    // string throws NumberFormatException.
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
	TomcatServletData obj = (TomcatServletData) dbObj;
	obj.getProperties();
	PreparedStatementWrapper ps =relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if(preparedStatementForAdd!=null){
	    try{
		 {
		    // Bound in table column order: position 4 takes total response time and 5 average
		    // response time.
		    preparedStatementForAdd.setInt (1,obj.getresourceID());
		    preparedStatementForAdd.setLong (2,obj.getRequestPerSecond());
		    preparedStatementForAdd.setLong (3,obj.getTotalRequests());
		    preparedStatementForAdd.setLong (4,obj.getTotalResponseTime());
		    preparedStatementForAdd.setLong (5,obj.getAvgResponseTime());
		    preparedStatementForAdd.setLong (6,obj.getTotalBytes());
		    preparedStatementForAdd.setLong (7,obj.getAvgBytesPerSecond());
		    preparedStatementForAdd.setLong (8,obj.getcollectionTime());
		}
		statements.addElement(ps);
	    }catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	}
	return statements;
    }
    public Vector getStatementsForDelete(DBInterface dbObj){
	// Deletes and updates of this data build no statements.
	return new Vector();
    }
    public Vector getStatementsForUpdate(DBInterface dbObj){
	return new Vector();
    }
    /**
     * These custom hooks do nothing, and fillProperties always returns false.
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
