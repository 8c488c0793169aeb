/*
 * Persists MapLink objects in a relational store by building SQL for select, insert, update and
 * delete, and handing back bound prepared statements in Vectors for the caller to execute. init
 * registers each SQL string once with the RelationalAPI and keeps the returned IDs in static
 * fields shared by all instances; it also records the database name per instance. For reads,
 * getStatementsForGet picks a query that outer-joins MapLink with ManagedObject and Network in the
 * dialect of the current database, or falls back to a plain MapLink select. In that fallback,
 * getCustomStatements supplies two separate lookups, and fillCustomProperties copies their results
 * onto the object, telling them apart by statement ID. Add, update and delete bind the object's
 * properties into statements built from the MapLink table metadata.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalMapLink extends RelationalObject
{
    /**
     * Shared by every instance, so the SQL strings are registered only by the first init call;
     * later instances reuse the static IDs below.
     */
    static boolean initialized = false;
    /**
     * Each ID is returned by relapi.getPreparedStatementID and passed to
     * relapi.fetchPreparedStatement later to get the statement back.
     */
    static int psIDForGetInMysqlAndHsql;
    static int psIDForGetInOracle;
    static int psIDForGetInMssqlAndSybase;
    static int psIDForGetSpecial;

    /**
     * Used only for databases not matched in getStatementsForGet, to fetch the ManagedObject and
     * Network columns that the plain select leaves out.
     */
    static int psIDForGetCustomSpecial1;
    static int psIDForGetCustomSpecial2;

    static int psIDForAdd;
    static int psIDForUpdate;
    static int psIDForDelete;

    /**
     * Set in init and compared in getStatementsForGet, which may overwrite it with the marker
     * "not-handled" that getCustomStatements checks. Both methods need init to have run first.
     */
    private String dbName = null;
    public RelationalMapLink() 
    {
    }

    public void init(RelationalAPI relapi)
    {
        super.init(relapi);
        // Must be set before getInsertString and getUpdateString are called below, because both
        // build their SQL from this metadata.
        metaData = RelationalUtil.getMetaData("MapLink");  
        // per-instance field, so it is set even when the shared statements already exist; it
        // decides which get query is used
        dbName = PureServerUtils.getDatabaseName();
        if (!initialized) 
        {
// LEFT JOIN keeps map links that have no matching ManagedObject or Network row
	    String prepareSqlStringForGetInMysqlAndHsql =
		    "select MapLink.*, ManagedObject." + RelationalUtil.getAlias("status") +
			", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." +
			    RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") +
			    " from MapLink LEFT JOIN ManagedObject on ( MapLink." + RelationalUtil.getAlias("objName") +
			    " = ManagedObject." + RelationalUtil.getAlias("name") + " AND MapLink." +
			    RelationalUtil.getAlias("ownerName") + " = ManagedObject." + RelationalUtil.getAlias("ownerName") +
			    " ) LEFT JOIN Network on ( MapLink." +
			    RelationalUtil.getAlias("objName") + " = Network." + RelationalUtil.getAlias("name") +
			    " AND MapLink." + RelationalUtil.getAlias("ownerName") + " = Network." +
			    RelationalUtil.getAlias("ownerName") + " ) where ( MapLink." + RelationalUtil.getAlias("name") +
			    " = ? AND MapLink." + RelationalUtil.getAlias("mapName") + " = ? AND MapLink." +
			    RelationalUtil.getAlias("ownerName") + " = ? )";


            psIDForGetInMysqlAndHsql = relapi.getPreparedStatementID(prepareSqlStringForGetInMysqlAndHsql);

	    // Same result as the left-join query, written with Oracle's (+) outer-join marker on the
	    // optional ManagedObject and Network side.
	    String prepareSqlStringForGetInOracle = "select MapLink.*, ManagedObject." + RelationalUtil.getAlias("status") +
		     ", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." +
			 RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") +
			 " from MapLink, ManagedObject, Network where ( ( ManagedObject." + RelationalUtil.getAlias("name") +
			 "(+)=MapLink." + RelationalUtil.getAlias("objName") + " AND ManagedObject." +
			 RelationalUtil.getAlias("ownerName") + "(+)=MapLink." + RelationalUtil.getAlias("ownerName") +
			 " ) AND ( Network." + RelationalUtil.getAlias("name") +
			 "(+)=MapLink." + RelationalUtil.getAlias("objName") + " AND Network." +
			 RelationalUtil.getAlias("ownerName") + "(+)=MapLink." + RelationalUtil.getAlias("ownerName") + " ) " +
			 "AND ( MapLink." + RelationalUtil.getAlias("name") + " = ?  AND MapLink." + RelationalUtil.getAlias("mapName") +
			 " = ?  AND MapLink." + RelationalUtil.getAlias("ownerName") + " = ? ) )";

            psIDForGetInOracle = relapi.getPreparedStatementID(prepareSqlStringForGetInOracle);

	    // Uses the =* outer-join operator, which keeps the MapLink side even when no ManagedObject
	    // or Network row matches.
	    String prepareSqlStringForGetInMssqlAndSybase = "select MapLink.*, ManagedObject." +
		    RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." +
			RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") +
			" from MapLink, ManagedObject, Network where ( ( ManagedObject." +
			RelationalUtil.getAlias("name") + "=*MapLink." + RelationalUtil.getAlias("objName") +
			" AND ManagedObject." + RelationalUtil.getAlias("ownerName") + "=*MapLink." +
			RelationalUtil.getAlias("ownerName") + " ) AND ( Network." +
			RelationalUtil.getAlias("name") + "=*MapLink." +
			RelationalUtil.getAlias("objName") + " AND Network." + RelationalUtil.getAlias("ownerName") + "=*MapLink." +
			RelationalUtil.getAlias("ownerName") + " ) AND ( MapLink." + RelationalUtil.getAlias("name") +
			" = ?  AND MapLink." + RelationalUtil.getAlias("mapName")
			+ " = ?  AND MapLink." + RelationalUtil.getAlias("ownerName") + " = ? ) )";

            psIDForGetInMssqlAndSybase = relapi.getPreparedStatementID(prepareSqlStringForGetInMssqlAndSybase);


            // Plain select with no joins for any other database. Status, type, managed and
            // discover come from the two custom statements instead.
            String prepareSqlStringForGetSpecial = "select * from MapLink where ( " + RelationalUtil.getAlias("name") +
		" = ? AND " + RelationalUtil.getAlias("mapName") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? )";

            psIDForGetSpecial = relapi.getPreparedStatementID(prepareSqlStringForGetSpecial);

	    String prepareSqlStringForGetCustomSpecial1 = "select " + RelationalUtil.getAlias("status") + ", "
		+ RelationalUtil.getAlias("type") + ", " + RelationalUtil.getAlias("managed") + " from ManagedObject"
			+ " where ( " +
			RelationalUtil.getAlias("name") + " = ? AND " + RelationalUtil.getAlias("ownerName") +
			" = ? )";

	    psIDForGetCustomSpecial1 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial1);

	    String prepareSqlStringForGetCustomSpecial2 = "select " + RelationalUtil.getAlias("discover") +
			" from Network where ( " +
			RelationalUtil.getAlias("name") + " = ? AND " + RelationalUtil.getAlias("ownerName") +
			" = ? )";

	    psIDForGetCustomSpecial2 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial2);

            String prepareSqlStringForAdd = getInsertString();
            psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
             
            String prepareSqlStringForUpdate = getUpdateString();
            psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);
             
            String prepareSqlStringForDelete = "delete from MapLink " +
		" where ( " + "( " + RelationalUtil.getAlias("name") + " = ? ) AND  ( " + RelationalUtil.getAlias("mapName") +
					"= ? ) AND  ( " + RelationalUtil.getAlias("ownerName") + "= ? " + "))"; 

            psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

            // Set only after every statement has been registered, so later instances skip the
            // whole block.
            initialized = true;
        }
    }

    public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        MapLink obj = (MapLink)dbObj;

        // ownerName is not checked here; a link missing only ownerName is still accepted.
        if(p==null || p.getProperty("name")==null || 
	      p.getProperty("mapName")==null)
            return false;
        obj.setProperties(p);
        return true;
    }

    /**
     * Expects args as name, mapName, ownerName, in the order of the three placeholders. Each
     * branch binds them the same way and returns one statement, or an empty Vector if binding
     * fails or the wrapper holds no statement.
     */
    public Vector getStatementsForGet(String args[])
    {
        Vector v = new Vector();

	// Exact, case-sensitive name matches. Only the Oracle branch compares TIMESTEN ignoring case.
	if(dbName.equals("MYSQL") || dbName.equals("HYPERSONICSQL") || dbName.equals("INFORMIX") ||
	   dbName.equals("POSTGRESQL") || dbName.equals("SOLID"))
        {
            PreparedStatementWrapper ps = 
                relapi.fetchPreparedStatement(psIDForGetInMysqlAndHsql);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	    
            if (preparedStatementForGet != null) 
	    {
 		try 
		{
		    preparedStatementForGet.setString(1,args[0]);
		    preparedStatementForGet.setString(2,args[1]);
		    preparedStatementForGet.setString(3,args[2]);
		    v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
		    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapLink ")
			+args[0]+" " + args[1] + " " + args[2]+ ":",sqle);
		}
            }
	}
	else if(dbName.equals("ORACLE") || dbName.equalsIgnoreCase("TIMESTEN"))
        {
            PreparedStatementWrapper ps = 
                relapi.fetchPreparedStatement(psIDForGetInOracle);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	    
            if (preparedStatementForGet != null) 
	    {
 		try 
		{
		    preparedStatementForGet.setString(1,args[0]);
		    preparedStatementForGet.setString(2,args[1]);
		    preparedStatementForGet.setString(3,args[2]);
		    v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
		    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapLink ")
			+args[0]+" " + args[1] + " " + args[2]+ ":",sqle);
		}
            }
	}
	else if(dbName.equals("MSSQL") || dbName.equals("SYBASE"))
        {
            PreparedStatementWrapper ps = 
                relapi.fetchPreparedStatement(psIDForGetInMssqlAndSybase);
	    
	    PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	    
            if (preparedStatementForGet != null) 
	    {
 		try 
		{
		    preparedStatementForGet.setString(1,args[0]);
		    preparedStatementForGet.setString(2,args[1]);
		    preparedStatementForGet.setString(3,args[2]);
		    v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
		    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapLink ")
			+args[0]+" " + args[1] + " " + args[2]+ ":",sqle);
		}
            }
	}
	else
	{
	    // Marks this instance as using the plain select, so that getCustomStatements returns its
	    // two extra lookups. After this, later calls on the same instance also take this branch.
	    dbName = "not-handled";
	
	    PreparedStatementWrapper ps = 
		relapi.fetchPreparedStatement(psIDForGetSpecial);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
	    
            if (preparedStatementForGet != null) 
	    {
 		try 
		{
		    preparedStatementForGet.setString(1,args[0]);
		    preparedStatementForGet.setString(2,args[1]);
		    preparedStatementForGet.setString(3,args[2]);
		    v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
		    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapLink ")
			+args[0]+" " + args[1] + " " + args[2]+ ":",sqle);
		}
            }
	}

        return v;
    }

    /**
     * Returns statements only for the "not-handled" case. For databases with a joined query the
     * extra columns already come back with the get, so an empty Vector is returned.
     */
    public Vector getCustomStatements(DBInterface dbObj, String[] args)
    {
        Vector v = new Vector();

	if(!dbName.equals("not-handled"))
	    return v;

	MapLink obj = (MapLink)dbObj;

	if(obj == null) 
	    return v;

	// Looks up status, type and managed in the ManagedObject row whose name and owner match the
	// link's objName and ownerName.
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial1);

	PreparedStatement preparedCustomStatement1 = ps.getPreparedStatement();
	if (preparedCustomStatement1 != null)
	{
	    try
	    {
		preparedCustomStatement1.setString(1,db2str(obj.getObjName()));
		preparedCustomStatement1.setString(2,db2str(obj.getOwnerName()));
		v.addElement(ps);
	    }
	    catch (SQLException sqle)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapLink : "),sqle);
	    }
	}

        // Second lookup: reads discover from the Network row with the same name and owner pair.
        ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial2);

	PreparedStatement preparedCustomStatement2 = ps.getPreparedStatement();
	if (preparedCustomStatement2 != null)
	{
	    try
	    {
		preparedCustomStatement2.setString(1,db2str(obj.getObjName()));
		preparedCustomStatement2.setString(2,db2str(obj.getOwnerName()));
		v.addElement(ps);
	    }
	    catch (SQLException sqle)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapLink : "),sqle);
	    }
	}

        return v;
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String str)
    {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {
    }

    /**
     * Routes on which custom statement produced rs. Only the first row is read. The object is
     * changed only if at least one value was found, so a missing ManagedObject or Network row
     * leaves its properties as they were.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {
	MapLink obj = (MapLink)dbObj;
	Properties p = new Properties();

	if(id == psIDForGetCustomSpecial1)
	{
	    try
	    {
		int integer = 0;
		String s = "";
		if(rs.next())
		{
		    // getInt gives 0 for SQL NULL, so wasNull is checked to avoid storing a false status
		    // "0"; a stored 5 becomes the property "5".
		    integer = rs.getInt(1);

		    if(!rs.wasNull())
		    {
			s = String.valueOf(integer);
			if (s != null && !s.equals(""))
			    p.put("status",s);
		    }

		    // Empty strings are treated like NULL and not copied.
		    s = rs.getString(2);
		    if(s != null && !s.equals(""))
			p.put("type",s);

		    s = rs.getString(3);
		    if(s != null && !s.equals(""))
			p.put("managed",s);

		}
	    }
	    catch(Exception ex)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapLink exception while filling custom properties from ManagedObject : "),ex);
	    }
	}

	if(id == psIDForGetCustomSpecial2)
	{
	    try
	    {
		String s = "";
		if(rs.next())
		{
		    s = rs.getString(1);
		    // Skips both SQL NULL and the literal text "null" (any case), so neither overwrites
		    // discover.
		    if(s != null && !s.equalsIgnoreCase("null"))
			p.put("discover",s);
		}
	    }
	    catch (Exception ex)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapLink exception while filling custom properties from Network : "),ex);
	    }
	}


	if(p.size() > 0)
	    obj.setProperties(p);
    }

    /**
     * setValuesForInsert binds the properties into the positional placeholders of the insert
     * string. If binding throws, the error is logged and the empty Vector tells the caller there
     * is nothing to run.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        MapLink obj = (MapLink)dbObj;
        Vector v = new Vector();

        PreparedStatementWrapper ps = 
            relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null) 
        {   
            Properties p = obj.getProperties();
	    try
	    {
		setValuesForInsert(preparedStatementForAdd,p);
		v.addElement(ps);
	    }
            catch (SQLException sqle)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapLink:"),sqle);
	    }
        }
        return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj)
    {
        MapLink obj = (MapLink)dbObj;
        Vector v = new Vector();

        Properties p = obj.getProperties();

	// Without properties there is no key to bind, so no delete is issued.
	if (p == null)
	    return v;

        PreparedStatementWrapper ps = 
            relapi.fetchPreparedStatement(psIDForDelete);
        PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();

        if (preparedStatementForDelete != null) 
        {
	    try
	    {
		// Binding order name, mapName, ownerName follows the placeholders of the delete SQL built
		// in init.
		preparedStatementForDelete.setString(1,db2str(p.getProperty("name")));
		preparedStatementForDelete.setString(2,db2str(p.getProperty("mapName")));
		preparedStatementForDelete.setString(3,db2str(p.getProperty("ownerName")));
		v.addElement(ps);
	    }
            catch (SQLException sqle)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapLink:"),sqle);
	    }
        }

        return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        MapLink obj = (MapLink)dbObj;
        Vector v = new Vector();

        PreparedStatementWrapper ps = 
            relapi.fetchPreparedStatement(psIDForUpdate);
        PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();

        if (preparedStatementForUpdate != null) 
        {   
            Properties p = obj.getProperties();
	    try
	    {
		// Values must be bound in the order of getUpdateString: non-key columns first, then key
		// columns for the WHERE clause.
		setValuesForUpdate(preparedStatementForUpdate,p);
		v.addElement(ps);
	    }
            catch (SQLException sqle)
	    {
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapLink:"),sqle);
	    }
        }
        return v;
    }

    /**
     * Builds one placeholder per metadata column, so values are matched by position and must
     * follow the table's column order. For a table with four columns the result is "INSERT INTO
     * MapLink VALUES (?,?,?,? )".
     */
    String getInsertString()
    {
	int numOfCols = metaData.getColumnNames().length;
	String insertString;
	insertString = "INSERT INTO "+metaData.getTableName()+" VALUES (";
	
	for (int i =0;i < numOfCols-1;i++) 
		insertString = insertString+"?,";

	insertString = insertString + "? )";

	return insertString;
    }

    /**
     * Needs at least one non-key and one key column, because the last entry of each array is read
     * outside its loop. With non-keys a, b and keys k1, k2 the result is "UPDATE  MapLink SET a =
     * ?,b = ? WHERE (k1 = ? AND k2 = ? )", with each name passed through getAlias.
     */
    String getUpdateString()
    {
	String [] pkeys = metaData.getPrimaryKeys();
	String [] columnNames = metaData.getNonPrimaryKeys();

	String updateString;

	updateString = "UPDATE  " + metaData.getTableName() + " SET ";

	int numOfColumns = columnNames.length;

	for (int i =0;i<numOfColumns-1;i++)
	{
	    updateString = updateString + RelationalUtil.getAlias(columnNames[i])+ " = ?,"; 
	}
	// The last column is added separately so that the SET list has no trailing comma.
	updateString = updateString+ RelationalUtil.getAlias(columnNames[numOfColumns-1])+ " = ?";

	updateString = updateString + " WHERE (";

	for(int i =0;i<pkeys.length-1;i++)
	{
	    String keyName = pkeys[i];
	    updateString = updateString + RelationalUtil.getAlias(keyName)+ " = ? AND ";
	}

	// The last key closes the WHERE clause without a trailing AND.
	String keyName=pkeys[pkeys.length-1];
	updateString = updateString + RelationalUtil.getAlias(keyName)+ " = ? )";

	return updateString;
    }
}
