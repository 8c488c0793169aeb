/*
 * Maps single objects to and from relational rows by asking a subclass for prepared statement
 * wrappers and running them through the inherited relapi. A read takes the first wrapper from
 * getStatementsForGet and queries it. It turns the first row into Properties keyed by anti-aliased
 * column names and passes them to fillPropertiesForObject. Add, delete and update each fetch a
 * Vector of statements from the matching abstract method and execute its entries in order.
 * Wrappers that get executed are handed back to relapi's pool in finally blocks, so failures
 * return them too. The public overloads taking DBInterface or String arrays return null or false,
 * or do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public abstract class CommonRelationalObject extends RelationalObject {

     /**
      * Builds the domain object from a column-to-value map; getObject calls it with one row, and
      * CommonUserStorageToRelational.getObjects calls it once per row it reads.
      */
     public abstract Object fillPropertiesForObject(Properties props);
 
     /**
      * Each of these returns a Vector run in order by executeTheStatements_object:
      * PreparedStatementWrapper entries are executed directly, and any other entry goes to
      * executeTheStatement.
      */
     protected abstract Vector getStatementsForAdd( Object object);
     
     protected abstract Vector getStatementsForDelete(Object object);
    
     protected abstract Vector getStatementsForUpdate(Object object);
  
     /**
      * Only element 0 of the returned Vector is used, and getObject casts it to
      * PreparedStatementWrapper.
      */
     protected abstract Vector getStatementsForGet(String columnValue);  

    /**
     * Runs only the first statement and ignores the rest of the Vector; the wrapper is not
     * returned to the pool here, because getObject does that in its finally block.
     */
    private ResultSet getResultSet(Vector StatementForGet) throws NmsStorageException , UserTransactionException {
        
        ResultSet resultSet = null;
        PreparedStatementWrapper statement = (PreparedStatementWrapper)StatementForGet.elementAt(0);
        resultSet = relapi.query(statement.getPreparedStatement());
        return resultSet;
    }

    /**
     * Reads only the first row and returns null when there is none. Values that are SQL NULL, or
     * the text null in any letter case, are left out, so a missing key means no value.
     */
    private Properties formProperties(ResultSet resultSet) throws NmsStorageException {
        Properties props = new Properties();
        String columnName = "";
        try {
            if (resultSet.next()) {
              ResultSetMetaData rsmd = resultSet.getMetaData();
                int n = rsmd.getColumnCount();
                
                for (int i = 1; i <= n; i++) {
                
                    columnName = rsmd.getColumnName(i);
                
                    String colValue = resultSet.getString(columnName);
                    if( (colValue != null) && (!colValue.equalsIgnoreCase("null"))) {
                        props.put(RelationalUtil.getAntiAlias(columnName), colValue);
                    }
                }
                return props; 
            }
            return null;
        }
        catch (SQLException ex) {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
    }

    /**
     * A TransactionException from building the statements becomes a UserTransactionException.
     * Returns null when the query gives no result set or no row.
     */
    Object getObject(String columnValue) throws NmsStorageException , UserTransactionException {
        
        Vector statementForGet = null;
        ResultSet resultSet = null;
        Properties props = null;
        
        try {
            statementForGet = getStatementsForGet(columnValue);       
        } catch (TransactionException ex) {
            
            throw new UserTransactionException(ex.getMessage(), ex);
        }

        try {
            resultSet = getResultSet(statementForGet);
            if(resultSet != null) {
                props = formProperties(resultSet);

                if(props == null) {
                    return (null);
                }
             }
             else {
                return (null);
            }
            return fillPropertiesForObject(props);
        }
        finally {
             // Reached only once the statements were obtained, since a failure above throws before
             // this try; the wrapper goes back to the pool first, then the result set is closed,
             // and close errors are ignored so they cannot replace the method's result or
             // exception.
             PreparedStatementWrapper stmt = (PreparedStatementWrapper)statementForGet.elementAt(0);
            relapi.returnPreparedStatement(stmt);
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Add, delete and update share one shape: get the statement Vector from the subclass, turn a
     * TransactionException into a UserTransactionException, then execute the Vector in order.
     */
    void addObject(Object object) throws NmsStorageException , UserTransactionException {
        Vector statementForAdd = null;
        try {
            statementForAdd = getStatementsForAdd(object);
            
        } catch (TransactionException ex) {
            throw new UserTransactionException(ex.getMessage(), ex);
        }
        executeTheStatements_object(statementForAdd);    
    }

    void deleteObject(Object object) throws NmsStorageException , UserTransactionException {
        Vector statementForDelete = null;
        try {
            statementForDelete = getStatementsForDelete(object);
            
        } catch (TransactionException ex) {
            throw new UserTransactionException(ex.getMessage(), ex);
        }
        executeTheStatements_object(statementForDelete);
    }

    void updateObject(Object object) throws NmsStorageException , UserTransactionException {
        Vector statementForUpdate = null;
        try  {
            statementForUpdate = getStatementsForUpdate(object);
        } catch (TransactionException ex) {
            throw new UserTransactionException(ex.getMessage(), ex);
        }
        executeTheStatements_object(statementForUpdate);

    }
    /**
     * Does nothing when the Vector or relapi is null, or when relapi has no connection. Entries
     * run in Vector order, so a statement that depends on another must come after it.
     */
    private void executeTheStatements_object(Vector statementObject) throws NmsStorageException , UserTransactionException {
        
        PreparedStatementWrapper  thisStatement = null;
        
        if ((statementObject != null) && (relapi != null)) {
        
            Object obj = null;
            if (relapi.getConnection() == null) {                               
                return;
            } 
            for (int i = 0; i < statementObject.size(); i++) {

                obj = statementObject.elementAt(i);
                if (obj instanceof PreparedStatementWrapper) { 

                    thisStatement = (PreparedStatementWrapper)obj;           
                    try {                                                                    
                        // On failure, the loop below returns the wrappers after index i to the end,
                        // and then the finally block returns index i. Statements ahead of i
                        // were already returned by their own finally blocks.
                        thisStatement.getPreparedStatement().executeUpdate();
                    }
                    catch (SQLException e) {                        
                        // return the remaining prepared statements to the pool before failing
                        for (int j = i + 1; j < statementObject.size(); j++) {
                            
                            obj = statementObject.elementAt(j);
                            if (obj instanceof PreparedStatementWrapper) {
                                relapi.returnPreparedStatement((PreparedStatementWrapper) obj);
                            }
                        }
                        throw new NmsStorageException(e.getMessage(), e);
                    }
                    finally {                        
                        relapi.returnPreparedStatement(thisStatement);
                    }
                }
                else {                                       
                    // Entries that are not wrappers go to the inherited executeTheStatement and
                    // are not returned to the pool here.
                    executeTheStatement(statementObject.elementAt(i));
                }
            } 
        }
    }

      /**
       * Each of these public overloads returns null or false, or does nothing; none of them is
       * called by this class's get, add, delete or update paths.
       */
      public Vector getStatementsForGet(String [] args){
        return null;
     }

      public Vector getStatementsForDelete(DBInterface dbInterface) {
        return null;
     }

     public Vector getStatementsForUpdate(DBInterface dbInterface){
        return null;
     }

      public boolean fillProperties(DBInterface dbInterface, Properties props){
        return false;
     }

     public Vector getCustomStatements(DBInterface dbInterface, String [] args){
     return null;
     }

     public void fillCustomProperties(DBInterface dbInterface, ResultSet resultSet, String s){
        
     }


     public Vector getStatementsForAdd(DBInterface dbInterface ){
        return null;
     }
 
     public void fillCustomProperties(DBInterface dbInterface, ResultSet resultSet, PreparedStatement s){
  
     }

    public void fillCustomProperties(DBInterface dbInterface, ResultSet resultSet, int i){
  
     }

}
