/*
 * Reads and writes Tomcat web application statistics rows in AM_TOMCATWEBAPPSTATS, keyed by
 * resource ID and collection time. init registers one select and one insert with the RelationalAPI
 * the first time any instance is initialised, keeping the IDs in static fields. getObject binds
 * the select via getStatementsForGet, runs it, copies the first matching row into a Properties
 * object and passes it to the caller's TomcatWebAppData via setProperties. getStatementsForAdd
 * binds the data object's getter values into the pooled insert. Delete, update and custom hooks
 * produce nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatWebAppData;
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

public class RelationalTomcatWebAppData extends RelationalCollectData {

    /**
     * Class-wide, so only the first init call registers the two SQL strings; every later instance
     * reuses the stored IDs.
     */
    static boolean initialized=false;
    static int psIDForGet;
    static int psIDForAdd;
    public void init(RelationalAPI relapi) {
	// Precedes the once-only check, so the superclass setup runs for each instance.
	super.init(relapi);
	if(initialized) {
	    return;
	}
	String prepareSqlStringForGet = "select * from AM_TOMCATWEBAPPSTATS "+ " where "+ " AM_TOMCATWEBAPPSTATS.RESOURCEID = ? and "+ "AM_TOMCATWEBAPPSTATS.COLLECTIONTIME = ?";
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	// The eight placeholders bind by position because no column list is given, so
	// getStatementsForAdd must keep the table's column order; reads use column names.
	String prepareSqlStringForAdd = "insert into AM_TOMCATWEBAPPSTATS values (  ?, ?, ?, ?, ?, ?, ?, ? )";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized=true;
    }
    /**
     * args[0] is the resource ID and args[1] the collection time, both as decimal strings. Returns
     * null when there is no result set or no row.
     */
    public DBInterface getObject(DBInterface inf, String[] args) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;
	Properties properties = null;
	Vector statements = null;
	// Obtains a pooled wrapper from relapi; any TransactionException is rethrown as
	// UserTransactionException with its message and cause.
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
		// Also reached from the early null returns, so the wrapper goes back to relapi and the
		// result set is closed; a close failure is only printed.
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
	// Properties is non-empty here; the caller's object is filled in place and returned.
	Object result =  fillPropertiesForObject (inf,properties);
	return (DBInterface)result;
    }
    private ResultSet getResultSet(Vector statements) throws NmsStorageException, UserTransactionException {
	ResultSet resultSet = null;

	// Executes the single wrapper that getStatementsForGet placed at index 0.
	PreparedStatementWrapper wrapper = (PreparedStatementWrapper) statements.elementAt(0);
	resultSet = relapi.query(wrapper.getPreparedStatement());

	return resultSet;
    }

    private Properties formProperties(ResultSet resultSet){
	Properties properties = new Properties();
	boolean found =false;
	try{
	    // Values are taken from the first row only; later rows are stepped through without effect.
	    // An empty result leaves Properties empty, so getObject returns null.
	    while (resultSet.next()) {
		if ( !found ) {
		    // Stored as decimal strings, e.g. a TOTALBYTES of 1024 becomes "1024".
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
	    // The trace is printed and keys set before the error are still returned.
	    exp.printStackTrace();
	}
	return properties;
    }
    public Object fillPropertiesForObject (DBInterface obj, Properties props ){
	// Casting means only a TomcatWebAppData is accepted; other types throw ClassCastException.
	TomcatWebAppData tomcatWebAppData =  (TomcatWebAppData)obj;
	tomcatWebAppData.setProperties(props);
	return tomcatWebAppData;
    }
    public Vector getStatementsForGet(String[] args){
	Vector statements =  new Vector();
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
	PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	if(preparedStatementForGet!=null){
	    try{
		 {
		    // For args {"42", "5000"} the query binds RESOURCEID = 42 and COLLECTIONTIME = 5000; a
		    // non-numeric value throws NumberFormatException.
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
	TomcatWebAppData obj = (TomcatWebAppData) dbObj;
	obj.getProperties();
	PreparedStatementWrapper ps =relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if(preparedStatementForAdd!=null){
	    try{
		 {
		    // In table column order: position 4 binds total response time and 5 average response
		    // time.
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
	// No delete or update SQL is built for this data.
	return new Vector();
    }
    public Vector getStatementsForUpdate(DBInterface dbObj){
	return new Vector();
    }
    /**
     * These hooks do nothing, and fillProperties always returns false.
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
