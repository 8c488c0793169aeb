/*
 * Stores ProvisioningVariant objects in relational tables and rebuilds them from those tables. The
 * constructor loads a mapper object by reflection and registers it under the short class name
 * "ProvisioningVariant". It also restores objKeys, the key list that add, update and delete keep
 * in step and that isObjectExist consults. Add, update and delete ask the mapper for wrapped
 * prepared statements and run them in order. Reads build a fresh object through its String
 * constructor, merge in the properties from the mapper's get queries, then apply its custom
 * queries. On Solid or FlowEngine databases, each executed statement is followed by a commit of
 * non-transaction connections when no transaction is active.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvLogger;
import com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonVariantToRelational {
    private RelationalAPI relapi;
    /**
     * Maps a short class name to its mapper; the constructor puts only the "ProvisioningVariant"
     * entry, so any other runtime class name finds no mapper.
     */
    private Hashtable relobjects = new Hashtable(15);
    /**
     * Maps a short class name to the full class name that getObject instantiates; its key must
     * match the fixed prefix used there.
     */
    private Hashtable fullClassNames = new Hashtable(15);
    /**
     * In-memory key list over the variantId column of ProvisioningVariant; existence checks use
     * only this list, so it must be kept in step with every add and delete.
     */
    private DBVector objKeys;
    private ConnectionPool cp;
    /**
     * True when the database product name contains "solid" or "flowengine"; it turns on a commit
     * after each statement run outside a transaction.
     */
    private boolean issolid = false;

    static int psIDForAddKey = 0;
    static int psIDForDeleteKey = 0;

    /**
     * Fails fast if the API or its connection is null, because the key vector and the
     * database-name check both need a live connection.
     */
    public CommonVariantToRelational(RelationalAPI relapi) throws NmsStorageException, UserTransactionException {
        if (relapi == null) {
            throw new NmsStorageException(NmsUtil.GetString("RelationalAPI is null"), null );
        }
        if (relapi.getConnection() == null) {
           throw new NmsStorageException(NmsUtil.GetString("RelationalAPI connection is null"), null);
        }
        this.relapi = relapi;
        objKeys = new DBVector("ProvisioningVariant", RelationalUtil.getAlias("variantId"), true, relapi.getConnection(), false);
        cp = relapi.getConnectionPool();
        try {
             // If the product name cannot be read, the error is only logged and issolid stays
             // false, so no per-statement commits happen.
             String name = (relapi.getConnection()).getMetaData().getDatabaseProductName().toLowerCase();
             if (name.toLowerCase().indexOf("solid") != -1 ||
                 name.toLowerCase().indexOf("flowengine") != -1) {
                 issolid = true;
             }
        } catch (Exception e) {
            ProvLogger.PROVERR.log(NmsUtil.GetString("Exception while getting database name"), 1);
        }
	String originalName = "com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant";
        String className = originalName.substring(originalName.lastIndexOf(".") + 1).trim();
        // relclass is the mapper class for the full ProvisioningVariant name; it must have a
        // public no-argument constructor and be a RelationalProvisioningVariant, or the cast below
        // fails.
        String relclass = RelationalUtil.getRelationalObjectNameForClass(originalName);

        try{
            RelationalProvisioningVariant rivo = (RelationalProvisioningVariant)(Class.forName(relclass).newInstance());

            // The mapper is initialised with the API before it is registered, so every later
            // lookup gets a ready mapper.
            rivo.init(this.relapi);
            relobjects.put(className, rivo);
            className = className.trim();
            fullClassNames.put(className, originalName);
            // objKeys.restore() is reached only after the mapper loaded; any of the three
            // reflection failures below is rethrown as NmsStorageException naming relclass.
            objKeys.restore();
        }catch(ClassNotFoundException ex) {
             throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ relclass}), ex);
         } catch(InstantiationException ex)
         {
            throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ relclass}), ex);
         } catch(IllegalAccessException ex)
         {
            throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ relclass}), ex);
         }


    }

    public void addObject(Object obj) throws NmsStorageException, UserTransactionException {

        ProvisioningVariant provisioningVariant = (ProvisioningVariant) obj;
	String originalName = provisioningVariant.getClass().getName();
	String className = originalName.substring(originalName.lastIndexOf(".") + 1);
        // Kind 1 selects the add statements; the rows are written before the key is recorded, so a
        // failing statement leaves objKeys unchanged.
        Vector stmts = getPreparedStatements(provisioningVariant, 1);
        executeTheStatements(stmts);
        String value = RelationalUtil.convertKeyTabs(provisioningVariant.getVariantId());
        // When convertKeyTabs yields null, the rows stay written but no key is recorded, so
        // isObjectExist will not find this object.
        if(value == null) return;
        objKeys.addElement(value);
    }

    public void updateObject(Object obj) throws NmsStorageException, UserTransactionException {
        ProvisioningVariant provisioningVariant = (ProvisioningVariant) obj;
        // Existence is judged by the in-memory key list, not by a query, so a row that is missing
        // from objKeys cannot be updated.
        if (isObjectExist(provisioningVariant.getVariantId()) == false) {
            throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Unable to update the object.Object not found: {0}"), new Object[]{provisioningVariant.getVariantId()}), null);
        }
        Vector stmts = getPreparedStatements(provisioningVariant, 2);
        executeTheStatements(stmts);
    }

    public void deleteObject(String key) throws NmsStorageException, UserTransactionException {
        if(isObjectExist(key) == false) {
            throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Unable to delete the object.Object not found: {0}"), new Object[]{key}), null);
        }
        // The full object is loaded first so the mapper can build delete statements from all of
        // its fields, not just from the key.
        Object obj = getObject(key);
        ProvisioningVariant provisioningVariant = (ProvisioningVariant) obj;
        Vector stmts = getPreparedStatements(provisioningVariant, 3);
        executeTheStatements(stmts);
        String value = RelationalUtil.convertKeyTabs(provisioningVariant.getVariantId());
        if(value == null) return;
        // The key is removed only after every delete statement has succeeded; a failure leaves it
        // in place.
        objKeys.removeElement(value);
    }

    /**
     * Picks the mapper by the object's runtime simple name, then kind 1, 2 or 3 selects add,
     * update or delete statements; any other kind returns null, which executeTheStatements
     * rejects.
     */
    private Vector getPreparedStatements(ProvisioningVariant provisioningVariant, int kind) throws NmsStorageException {
	String originalName = provisioningVariant.getClass().getName();
	String className = originalName.substring(originalName.lastIndexOf(".") + 1);
        RelationalProvisioningVariant rovo = (RelationalProvisioningVariant)relobjects.get(className);
        if (rovo == null) {
    		throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("No RelationalObject for the className: {0}"), new Object[]{ className}), null);
        }

        if (kind == 1) { // ADD
            return rovo.getStatementsForAdd(provisioningVariant);
        } else if (kind == 2) {
            return rovo.getStatementsForUpdate(provisioningVariant);
        } else if (kind == 3) {
            return rovo.getStatementsForDelete(provisioningVariant);
        } else return null;
    }

    /**
     * Every element must be a PreparedStatementWrapper, and each one is returned to the API
     * exactly once: by its own finally block, or by the cleanup loop for those not yet run.
     */
    private void executeTheStatements(Vector statementsVector) throws NmsStorageException {
	    if (statementsVector == null) throw new NmsStorageException(NmsUtil.GetString("Vector of PreparedStatements is null"), null);
            int count = statementsVector.size();
	    for (int j = 0; j < count; j++ ) {
            PreparedStatementWrapper stmt = (PreparedStatementWrapper)statementsVector.elementAt(j);
            try {
                (stmt.getPreparedStatement()).executeUpdate();
                // Outside a transaction on Solid, the commit follows each statement, so the
                // statements before a failing one stay committed.
                if (issolid && !cp.isInTransaction()) {
                    cp.commitAllNonTransactionConnections();
                }
                } catch(SQLException e) {
            		// Hands back the wrappers after the failing one (j+1 to the end), which will
            		// never run; the failing one is returned in finally.
            		int k = statementsVector.size();
            		for (int index = j + 1; index < k; index++) {
            		     Object obj = statementsVector.elementAt(index);
            		     if ( obj instanceof PreparedStatementWrapper) {
            			    this.relapi.returnPreparedStatement((PreparedStatementWrapper)obj);
            		     }
            		}
                    e.printStackTrace();
            		throw new NmsStorageException(e.getMessage(), e);
            	}
            	finally {
                    this.relapi.returnPreparedStatement(stmt);
            	}
	    }
    }

    public Object getObject(String key) throws NmsStorageException, UserTransactionException {
       ProvisioningVariant provisioningVariant = null;
	    // A null key is rejected before any parsing, since getSearchKeys and the constructor
	    // lookup both need it.
	    if (key == null) throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Unable to get the object.Object not found: {0}"), new Object[]{key}), null);
        getWithoutNull(key);
        String prefix = "ProvisioningVariant";
        // The key is split into search tokens for the mapper's queries; a null result means the
        // key could not be parsed.
        String[] keyTokens = RelationalUtil.getSearchKeys(key);
	    if (keyTokens == null) throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Unable to get the object named {0}"), new Object[]{key}), null);
        String className = null;
        try {
        	className = (String)fullClassNames.get(prefix);
    		if (className == null) throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Unable to get the object.Object not found: {0}"), new Object[]{key}), null);
		    Class clazz = Class.forName(className);
		    // Needs a public constructor taking one String; it receives the key exactly as passed
		    // in.
		    Constructor cons = clazz.getConstructor((key.getClass()));
		    provisioningVariant = (ProvisioningVariant )cons.newInstance(new String[] {key});
		    RelationalProvisioningVariant rovo = (RelationalProvisioningVariant)relobjects.get(prefix);
		    return getObject(rovo, provisioningVariant, keyTokens);
        } catch(ClassNotFoundException ex) {
			throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ className}), ex);
	    } catch(InstantiationException ex) {
			throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ className}), ex);
		} catch(IllegalAccessException ex) {
			throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ className}), ex);
		} catch(NoSuchMethodException ex) {
			throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ className}), ex);
		} catch(InvocationTargetException ex) {
			throw new NmsStorageException(MessageFormat.format(NmsUtil.GetString("Exception thrown on instantiating the className : {0}"), new Object[]{ className}), ex);
		}
    }

    /**
     * Empty properties mean the get queries found no row and are reported as a missing object;
     * otherwise the mapper fills the fields, then the custom queries run.
     */
    private Object getObject(RelationalProvisioningVariant rovo, ProvisioningVariant provisioningVariant, String[] keyTokens) throws NmsStorageException, UserTransactionException{
	    Properties props = getObjectProperties(rovo, keyTokens);
	    boolean success = false;
	    if (props == null || props.size() == 0) {
            throw new NmsStorageException(NmsUtil.GetString("Unable to get the object.Object properties is null"), null);
	    }

	    success = rovo.fillProperties(provisioningVariant, props);

	    if (success == false) {
            throw new NmsStorageException(NmsUtil.GetString("Unable to get the object.Failed to fill the properties"), null);
	    }
	    return fillCustomProperties(rovo, provisioningVariant, keyTokens);
    }
    /**
     * Merges the first-row properties of each get statement into one set, and later statements
     * overwrite earlier values for the same key; a null statement vector gives an empty set, which
     * the caller treats as not found.
     */
    private Properties getObjectProperties(RelationalProvisioningVariant rovo, String[] keyTokens) throws NmsStorageException {

		Properties resultProps = new Properties();
		Vector stmtsVec = rovo.getStatementsForGet(keyTokens);
		if (stmtsVec == null) return resultProps;

		int count = stmtsVec.size();
		for ( int j = 0; j < count; j++ ) {
			Properties props = null;
			Object stmtObject = stmtsVec.elementAt(j);
			if ( stmtObject instanceof PreparedStatementWrapper) {
			    PreparedStatementWrapper stmtWrapper = (PreparedStatementWrapper) stmtObject;
			    try {
			            props = executeTheStatementAndGetTheProperties(stmtWrapper.getPreparedStatement());
			    } catch(NmsStorageException e) {
				    e.printStackTrace();
				    // Hands back the unexecuted wrappers after the failing one before rethrowing;
				    // the current wrapper is returned in finally.
				    int sizeVec = stmtsVec.size();
				    for (int index = j + 1; index < sizeVec; index++) {
					   Object obj = stmtsVec.elementAt(index);
					   if ( obj instanceof PreparedStatementWrapper) {
						this.relapi.returnPreparedStatement((PreparedStatementWrapper)obj);
					   }
				       }
				       throw new NmsStorageException(e.getMessage(), e);
			    } finally {
				     this.relapi.returnPreparedStatement(stmtWrapper);
			        }
			} else {
			     // Elements that are not wrappers, such as a raw PreparedStatement or an SQL
			     // String, go straight to the executor, which handles both.
			     props = executeTheStatementAndGetTheProperties(stmtsVec.elementAt(j));
			}
			if (props != null) resultProps.putAll(props);
		}
		return resultProps;
	    }

        /**
         * A PreparedStatement is run as given and only its result set is closed; a String is run
         * on a new Statement from the API connection, and both are closed. Any other type is
         * reported through ProvLogger.PROVERR.fail.
         */
        private Properties executeTheStatementAndGetTheProperties( Object stmtObject) throws NmsStorageException {
		if (stmtObject == null) throw new NmsStorageException("Unable to get the object.Object is null", null);
	        Properties props = new Properties();
		if ( stmtObject instanceof PreparedStatement) {
		 PreparedStatement stmt = (PreparedStatement)stmtObject;
		 ResultSet rs = null;
	         try {
		     rs = stmt.executeQuery();
                     if (issolid && !cp.isInTransaction()) {
                         cp.commitAllNonTransactionConnections();
                     }
		     formProperties(props, rs);
    	         } catch (SQLException e) {
            	   e.printStackTrace();
		   throw new NmsStorageException(e.getMessage(), e);
	      } finally {
            	closeResultSet(rs);
	      }
	}
	else if ( stmtObject instanceof String) {
		     String sql = (String)stmtObject;
		     Statement stmt = null;
		     ResultSet rs = null;
		     try {
			Connection conn = this.relapi.getConnection();
			stmt = conn.createStatement();
			if (stmt != null) {
			    rs = stmt.executeQuery(sql);
                     if (issolid && !cp.isInTransaction()) {
                         cp.commitAllNonTransactionConnections();
                     }
			    formProperties(props, rs);
			}
	            } catch (SQLException e){
			e.printStackTrace();
			String errMsg = e.getMessage();
			throw new NmsStorageException(errMsg, e);
		    } finally {
			  closeResultSet(rs);
			  closeStatement(stmt);
		      }
	}
	else ProvLogger.PROVERR.fail(NmsUtil.GetString("Unable to get the Object.Unknown type received by relational API.Expecting String or a PreparedStatement"), null);
	return props;
    }
    /**
     * Reads only the first row; when there is no row, props stays untouched, so an empty result
     * adds nothing.
     */
    private void formProperties(Properties props, ResultSet rs) throws SQLException {

		int type;
		String columnName;
		String row;
		if (rs.next() == false) {
			return;
		}
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();

		for (int i = 1; i <= numberOfColumns; i++) {
			columnName = rsmd.getColumnName(i);
		        row = null;
			type = rsmd.getColumnType(i);
			// NUMERIC columns are read with getLong, and wasNull tells a SQL NULL apart from a
			// stored 0, so 0 becomes "0" while NULL is skipped.
			if (type == Types.NUMERIC) {
			    long tempVal = rs.getLong(columnName);
			    if (rs.wasNull()) row = null;
			    else row = String.valueOf(tempVal);
			} else {
			    row = rs.getString(columnName);
			}
			if (row != null) row = row.trim();
			// Values are trimmed and the literal text "null", in any case, is dropped, so a column
			// holding " NULL " adds no entry; keys are the anti-aliased column names.
			if (row != null && row.equalsIgnoreCase("null") == false) props.put(RelationalUtil.getAntiAlias(columnName), row);
		}
	}
    private Object fillCustomProperties(RelationalProvisioningVariant rovo, ProvisioningVariant provisioningVariant, String[] keyTokens) throws NmsStorageException, UserTransactionException{
		Vector customStatements = rovo.getCustomStatements(provisioningVariant, keyTokens);
		// With no custom statements the object is returned as already filled by fillProperties.
		if (customStatements == null || customStatements.size() <= 0) return provisioningVariant;

		int customStatementsSize = customStatements.size();
		Statement stmt = null;

		for (int j = 0; j < customStatementsSize; j++ ) {
			Object element = null;
			element = customStatements.elementAt(j);

            // Wrapper results are passed along with the wrapper's id, and only this path runs the
            // Solid commit and hands back the later wrappers on failure.
            if ( element instanceof PreparedStatementWrapper) {
				PreparedStatementWrapper stmtWrapper = (PreparedStatementWrapper) element;
				PreparedStatement stmt2 = null;
				ResultSet rs = null;
				stmt2 = stmtWrapper.getPreparedStatement();
				try {
					rs = stmt2.executeQuery();
                    if (issolid && !cp.isInTransaction()) {
                        cp.commitAllNonTransactionConnections();
                    }
					if (rs != null)
						rovo.fillCustomProperties(provisioningVariant, rs, stmtWrapper.getId());
				} catch (SQLException e){
				       int sizeVec = customStatements.size();
				       for (int index = j + 1; index < sizeVec; index++) {
					      Object obj = customStatements.elementAt(index);
					      if ( obj instanceof PreparedStatementWrapper) {
						 this.relapi.returnPreparedStatement((PreparedStatementWrapper)obj);
				              }
				       }
				       e.printStackTrace();
				       throw new NmsStorageException(e.getMessage(), e);
				} finally {
                		       closeResultSet(rs);
				       this.relapi.returnPreparedStatement(stmtWrapper);
			      }
			} else if ( element instanceof PreparedStatement) {
				ResultSet rs = null;
				// A raw PreparedStatement is run through the API, and the mapper is given the
				// statement itself as the identifier.
				rs = this.relapi.executeQuery((PreparedStatement)element);
				if (rs != null)
				      rovo.fillCustomProperties(provisioningVariant, rs, (PreparedStatement)element);
				closeResultSet(rs);
		      } else if (element instanceof String) {
				stmt = null;
				ResultSet rs = null;
				// An SQL String is run through relapi.query, and its result set is read from the
				// returned Statement; both are closed afterwards.
				stmt = this.relapi.query((String)element, true);
				try {
		                       rs = stmt.getResultSet();
				       if (rs != null) {
		                          rovo.fillCustomProperties(provisioningVariant, rs, (String)element);
				      }
				} catch (SQLException e) {
					e.printStackTrace();
					String errMsg = e.getMessage();
					throw new NmsStorageException(errMsg, e);
				} finally {
                    closeResultSet(rs);
					closeStatement(stmt);
					rs = null;
					stmt = null;
				}
			}
		}
		return provisioningVariant;
	}

	/**
	 * Close failures are logged, not thrown, so cleanup in a finally block never replaces the
	 * exception already in flight.
	 */
	private void closeResultSet(ResultSet rs) {
		try
		{
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
		catch(Exception ex)
		{
            ProvLogger.PROVERR.log(MessageFormat.format(NmsUtil.GetString("Exception while closing ResultSet in CommonInventoryToRelational: {0}"), new Object[]{ex.getMessage()}), 1);
		}
	}

	private void closeStatement(Statement stmt) {
		if (stmt != null) {
				try{
					stmt.close();
					stmt = null;
				} catch (Exception e){
                    ProvLogger.PROVERR.log(MessageFormat.format(NmsUtil.GetString("Exception while closing Statement in CommonInventoryToRelational: {0}"), new Object[]{e.getMessage()}), 1);
				}
		}
	}

    /**
     * Strips a final tab-separated "NULL" token, matched case-sensitively: "a\tNULL" becomes "a",
     * while "a\tb" and a key with no tab come back unchanged.
     */
    private String getWithoutNull(String key) {
        int tabIndex  = key.lastIndexOf("\t");
        if (tabIndex == -1) return key;
        String nullStr = key.substring(tabIndex + 1);
        if (nullStr.equals("NULL")) {
            return key.substring(0, tabIndex);
        }
        return key;
    }

    public boolean isObjectExist(String name) throws NmsStorageException, UserTransactionException {
        // Answers from the in-memory key list only; no query is run.
        return objKeys.contains(name);
    }

    /**
     * Reads every variantId straight from the table, apart from objKeys, and returns null rather
     * than an empty vector when there are no rows.
     */
    public Vector getCompleteList() throws NmsStorageException, UserTransactionException {
        Vector provVariantList = new Vector();
        String query = "select " + RelationalUtil.getAlias("variantId") + " from ProvisioningVariant";
        ResultSet rs = null;
        try {
            rs = relapi.getConnectionPool().executeQueryStmt(query);
            while (rs.next()) {
                    provVariantList.addElement(rs.getString(1));
            }
        } catch (SQLException ex) {
				   String errMsg = ex.getMessage();
				   // Some SQLExceptions carry no message, so toString is used to keep the error
				   // text non-null.
				   if (errMsg == null) errMsg = ex.toString();
				   throw new NmsStorageException(errMsg, ex);
                } finally {
                    closeResultSet(rs);
                }
        if (provVariantList.size() == 0) return null;
        return provVariantList;
    }

}
