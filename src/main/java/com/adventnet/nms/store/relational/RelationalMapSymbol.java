/*
 * Builds and binds the prepared SQL statements that read, insert, update and delete MapSymbol
 * rows, and copies fetched values into MapSymbol objects. init prepares every statement once and
 * keeps its ID in a static field; the statement methods fetch a wrapper by that ID, bind it and
 * return it in a Vector, which is empty when the statement is unavailable or binding fails, and
 * failures are logged, not thrown. For the named databases, one joined select also brings the
 * ManagedObject status, type and managed columns and the Network discover column. For any other
 * database a plain select is used and dbName becomes "not-handled", so getCustomStatements then
 * returns two follow-up selects, and fillCustomProperties merges their results by statement ID;
 * getStatementsForGet must therefore run before getCustomStatements on the same instance.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalMapSymbol extends RelationalObject
{
    /**
     * Class-wide guard set at the end of the first init; every psID field below is filled under it
     * and shared by all instances.
     */
    static boolean initialized = false;
    /**
     * IDs come from relapi.getPreparedStatementID and are passed back to
     * relapi.fetchPreparedStatement; every get statement takes name, mapName and ownerName as
     * parameters 1 to 3.
     */
    static int psIDForGetInMysqlAndHsql;
    static int psIDForGetInOracle;
    static int psIDForGetInMssqlAndSybase;
    static int psIDForGetSpecial;
    static int psIDForGetCustomSpecial1;
    static int psIDForGetCustomSpecial2;
    static int psIDForAdd;
    static int psIDForUpdate;
    static int psIDForDelete;
    /**
     * Null until init runs, so the statement methods that compare it would throw
     * NullPointerException if called first; getStatementsForGet may overwrite it with
     * "not-handled", which getCustomStatements then reads.
     */
    private String dbName = null;

    public void init(RelationalAPI relapi)
    {
        super.init(relapi);
        metaData = RelationalUtil.getMetaData("MapSymbol");
        // per-instance field, so it is set even when the shared statements already exist
        dbName = PureServerUtils.getDatabaseName();

        // The statement IDs are static and shared by all instances, so the SQL is prepared only
        // once per class load. Later init calls only refresh the base state, the metadata and dbName.
        if (!(initialized))
        {
            // The LEFT JOINs keep the symbol row even when no ManagedObject or Network row matches
            // on objName and ownerName; the four extra columns are then SQL NULL.
            String prepareSqlStringForGetInMysqlAndHsql = "select MapSymbol.*, ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from MapSymbol LEFT JOIN ManagedObject on ( MapSymbol." + RelationalUtil.getAlias("objName") + " = ManagedObject." + RelationalUtil.getAlias("name") + " AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = ManagedObject." + RelationalUtil.getAlias("ownerName") + " ) LEFT JOIN Network on ( MapSymbol." + RelationalUtil.getAlias("objName") + " = Network." + RelationalUtil.getAlias("name") + " AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = Network." + RelationalUtil.getAlias("ownerName") + " ) where ( MapSymbol." + RelationalUtil.getAlias("name") + " = ? AND MapSymbol." + RelationalUtil.getAlias("mapName") + " = ? AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = ? )";
            psIDForGetInMysqlAndHsql = relapi.getPreparedStatementID(prepareSqlStringForGetInMysqlAndHsql);

            // The (+) marks on the ManagedObject and Network side make these outer joins, giving
            // the same rows as the LEFT JOIN form above.
            String prepareSqlStringForGetInOracle = "select MapSymbol.*, ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from MapSymbol, ManagedObject, Network where ( ( ManagedObject." + RelationalUtil.getAlias("name") + "(+)=MapSymbol." + RelationalUtil.getAlias("objName") + " AND ManagedObject." + RelationalUtil.getAlias("ownerName") + "(+)=MapSymbol." + RelationalUtil.getAlias("ownerName") + " ) AND ( Network." + RelationalUtil.getAlias("name") + "(+)=MapSymbol." + RelationalUtil.getAlias("objName") + " AND Network." + RelationalUtil.getAlias("ownerName") + "(+)=MapSymbol." + RelationalUtil.getAlias("ownerName") + " ) AND ( MapSymbol." + RelationalUtil.getAlias("name") + " = ?  AND MapSymbol." + RelationalUtil.getAlias("mapName") + " = ?  AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = ? ) )";
            psIDForGetInOracle = relapi.getPreparedStatementID(prepareSqlStringForGetInOracle);

            // Same SQL text as the MySQL statement, kept under its own ID.
            String prepareSqlStringForGetInMssqlAndSybase = "select MapSymbol.*, ManagedObject." + RelationalUtil.getAlias("status") + ", ManagedObject." + RelationalUtil.getAlias("type") + ", ManagedObject." + RelationalUtil.getAlias("managed") + ", Network." + RelationalUtil.getAlias("discover") + " from MapSymbol LEFT JOIN ManagedObject on ( MapSymbol." + RelationalUtil.getAlias("objName") + " = ManagedObject." + RelationalUtil.getAlias("name") + " AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = ManagedObject." + RelationalUtil.getAlias("ownerName") + " ) LEFT JOIN Network on ( MapSymbol." + RelationalUtil.getAlias("objName") + " = Network." + RelationalUtil.getAlias("name") + " AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = Network." + RelationalUtil.getAlias("ownerName") + " ) where ( MapSymbol." + RelationalUtil.getAlias("name") + " = ? AND MapSymbol." + RelationalUtil.getAlias("mapName") + " = ? AND MapSymbol." + RelationalUtil.getAlias("ownerName") + " = ? )";
            psIDForGetInMssqlAndSybase = relapi.getPreparedStatementID(prepareSqlStringForGetInMssqlAndSybase);

            // No joins here; the status, type, managed and discover values are fetched afterwards
            // by the two custom statements prepared next.
            String prepareSqlStringForGetSpecial = "select * from MapSymbol where ( " + RelationalUtil.getAlias("name") + " = ? AND " + RelationalUtil.getAlias("mapName") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? )";
            psIDForGetSpecial = relapi.getPreparedStatementID(prepareSqlStringForGetSpecial);

            // Both custom selects are keyed by the symbol's objName and ownerName, the same pair
            // the joined selects join on.
            String prepareSqlStringForGetCustomSpecial1 = "select " + RelationalUtil.getAlias("status") + ", " + RelationalUtil.getAlias("type") + ", " + RelationalUtil.getAlias("managed") + " from ManagedObject where ( " + RelationalUtil.getAlias("name") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? )";
            psIDForGetCustomSpecial1 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial1);

            String prepareSqlStringForGetCustomSpecial2 = "select " + RelationalUtil.getAlias("discover") + " from Network where ( " + RelationalUtil.getAlias("name") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? )";
            psIDForGetCustomSpecial2 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial2);

            // getInsertString and getUpdateString read metaData, so metaData has to be assigned
            // before this block runs.
            String prepareSqlStringForAdd = getInsertString();
            psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

            String prepareSqlStringForUpdate = getUpdateString();
            psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

            // Deletes by the same three columns the get statements filter on, bound in the same
            // order.
            String prepareSqlStringForDelete = "delete from MapSymbol  where (" + RelationalUtil.getAlias("name") + "= ? AND " + RelationalUtil.getAlias("mapName") + "= ? AND " + RelationalUtil.getAlias("ownerName") + "= ?)";
            psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

            // Set only after every ID is obtained, so if a step throws, the next init prepares all
            // statements again.
            initialized = true;
        }
    }

    /**
     * args needs at least three elements, name, mapName and ownerName, bound to parameters 1 to 3;
     * the result holds at most one wrapper. Names are compared case-sensitively except TIMESTEN,
     * so "mysql" or "DB2" both fall to the last branch.
     */
    public Vector getStatementsForGet(String[] args)
    {
        Vector v = new Vector();
        // INFORMIX, POSTGRESQL and SOLID share the ANSI LEFT JOIN statement with MySQL and HSQL.
        if (dbName.equals("MYSQL") || dbName.equals("HYPERSONICSQL") || dbName.equals("INFORMIX") || dbName.equals("POSTGRESQL") || dbName.equals("SOLID"))
        {
            PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInMysqlAndHsql);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

            // When the wrapper holds no statement, nothing is bound and the Vector comes back
            // empty.
            if (preparedStatementForGet != null)
                try
                {
                    preparedStatementForGet.setString(1, args[0]);
                    preparedStatementForGet.setString(2, args[1]);
                    preparedStatementForGet.setString(3, args[2]);
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapSymbol ") + args[0] + " " + args[1] + " " + args[2] + ":", sqle);
                }
        }
        else if (dbName.equals("ORACLE") || (dbName.equalsIgnoreCase("TIMESTEN")))
        {
            PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInOracle);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

            if (preparedStatementForGet != null)
                try
                {
                    preparedStatementForGet.setString(1, args[0]);
                    preparedStatementForGet.setString(2, args[1]);
                    preparedStatementForGet.setString(3, args[2]);
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapSymbol ") + args[0] + " " + args[1] + " " + args[2] + ":", sqle);
                }
        }
        else if (dbName.equals("MSSQL") || dbName.equals("SYBASE"))
        {
            PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInMssqlAndSybase);
            PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

            if (preparedStatementForGet != null)
                try
                {
                    preparedStatementForGet.setString(1, args[0]);
                    preparedStatementForGet.setString(2, args[1]);
                    preparedStatementForGet.setString(3, args[2]);
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapSymbol ") + args[0] + " " + args[1] + " " + args[2] + ":", sqle);
                }
        }
        else
        {
            // The overwrite lasts for this instance: "not-handled" matches no branch above, so
            // later calls land here again, and getCustomStatements now returns its two extra
            // selects.
            dbName = "not-handled";
            PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetSpecial);
            PreparedStatement preparedStatementForGetSpecial = ps.getPreparedStatement();

            if (preparedStatementForGetSpecial != null)
                try
                {
                    preparedStatementForGetSpecial.setString(1, args[0]);
                    preparedStatementForGetSpecial.setString(2, args[1]);
                    preparedStatementForGetSpecial.setString(3, args[2]);
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapSymbol ") + args[0] + " " + args[1] + " " + args[2] + ":", sqle);
                }
        }
        return v;
    }

    /**
     * Returns false and leaves obj unchanged when p is null or lacks name or mapName; otherwise
     * every property in p is handed to obj.
     */
    public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        MapSymbol obj = (MapSymbol) dbObj;
        if (p == null)
            return false;

        if ((p.getProperty("name") == null) || (p.getProperty("mapName") == null))
            return false;

        obj.setProperties(p);
        return true;
    }

    /**
     * Returns an empty Vector unless the plain select was chosen, since the joined selects already
     * carry these columns; args is not used. Up to two wrappers come back, the ManagedObject one
     * first, each bound on its own so one failing does not drop the other.
     */
    public Vector getCustomStatements(DBInterface dbObj, String[] args)
    {
        Vector v = new Vector();
        if (!(dbName.equals("not-handled")))
            return v;

        MapSymbol obj = (MapSymbol) dbObj;
        // A null object yields an empty Vector.
        if (obj != null)
        {
            PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial1);
            PreparedStatement preparedCustomStatement1 = ps.getPreparedStatement();
            if (preparedCustomStatement1 != null)
            {
                try
                {
                    preparedCustomStatement1.setString(1, db2str(obj.getObjName()));
                    preparedCustomStatement1.setString(2, db2str(obj.getOwnerName()));
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapSymbol : "), sqle);
                }
            }

            // Reuses ps for the second wrapper; the first is already stored in v.
            ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial2);
            PreparedStatement preparedCustomStatement2 = ps.getPreparedStatement();
            if (preparedCustomStatement2 != null)
            {
                try
                {
                    preparedCustomStatement2.setString(1, db2str(obj.getObjName()));
                    preparedCustomStatement2.setString(2, db2str(obj.getOwnerName()));
                    v.addElement(ps);
                }
                catch (SQLException sqle)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapSymbol : "), sqle);
                }
            }
        }

        return v;
    }

    /**
     * id says which custom statement produced rs: the ManagedObject select fills status, type and
     * managed, the Network select fills discover, and any other id leaves p empty. Only the first
     * row is read, and obj is changed only when at least one value was found, so a missing row
     * leaves its properties as they were.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
    {
        MapSymbol obj = (MapSymbol) dbObj;
        Properties p = new Properties();
        if (id == psIDForGetCustomSpecial1)
        {
            try
            {
                String s = "";
                if (rs.next())
                {
                    // Read as an int and checked with wasNull so that SQL NULL is skipped instead
                    // of being stored as "0"; for example, status 5 is stored as "5".
                    int i = rs.getInt(1);
                    if (!rs.wasNull())
                    {
                        s = String.valueOf(i);
                        if (s != null && !s.equals(""))
                            p.put("status", s);
                    }

                    // Empty strings are skipped like nulls, so a blank type or managed column
                    // never overwrites the object's value.
                    s = rs.getString(2);
                    if (s != null && !s.equals(""))
                        p.put("type", s);

                    s = rs.getString(3);
                    if (s != null && !s.equals(""))
                        p.put("managed", s);
                }
            }
            catch (Exception ex)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapSymbol exception while filling custom properties from ManagedObject : "), ex);
            }
        }
        if (id == psIDForGetCustomSpecial2)
        {
            try
            {
                String s = "";
                if (rs.next())
                {
                    s = rs.getString(1);
                    // Skipped when the column is SQL NULL or holds the text "null" in any letter
                    // case.
                    if (s != null && !s.equalsIgnoreCase("null"))
                        p.put("discover", s);
                }
            }
            catch (Exception ex)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapSymbol exception while filling custom properties from Network : "), ex);
            }
        }

        if (p.size() > 0)
            obj.setProperties(p);
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String value)
    {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {
    }

    /**
     * The object's full property set is bound through setValuesForInsert against the positional
     * INSERT built by getInsertString. The result has one wrapper, or none if the statement is
     * missing or binding fails.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        MapSymbol obj = (MapSymbol) dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null)
        {
            Properties p = obj.getProperties();
            try
            {
                setValuesForInsert(preparedStatementForAdd, p);
                v.addElement(ps);
            }
            catch (SQLException sqle)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapSymbol:") + sqle, sqle);
            }
        }

        return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj)
    {
        MapSymbol obj = (MapSymbol) dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
        PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();

        if (preparedStatementForDelete != null)
        {
            try
            {
                // Parameter order name, mapName, ownerName matches the delete SQL prepared in
                // init.
                preparedStatementForDelete.setString(1, db2str(obj.getName()));
                preparedStatementForDelete.setString(2, db2str(obj.getMapName()));
                preparedStatementForDelete.setString(3, db2str(obj.getOwnerName()));
                v.addElement(ps);
            }
            catch (SQLException sqle)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapSymbol:"), sqle);
            }
        }

        return v;
    }

    /**
     * The SQL filled here lists the non-key columns first and the primary keys last, each in
     * metadata order, so the bound values must follow that order.
     */
    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        MapSymbol obj = (MapSymbol) dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
        PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();

        if (preparedStatementForUpdate != null)
        {
            Properties p = obj.getProperties();

            try
            {
                setValuesForUpdate(preparedStatementForUpdate, p);
                v.addElement(ps);
            }
            catch (SQLException sqle)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapSymbol:"), sqle);
            }
        }
        return v;
    }

    /**
     * No column list is written, so values must be bound in the table's column order. Example: 3
     * columns yields "INSERT INTO <table> VALUES (?,?,? )". With one column or none the loop is
     * skipped and a single placeholder remains.
     */
    String getInsertString()
    {
        int numOfCols = metaData.getColumnNames().length;
        String insertString = "INSERT INTO " + metaData.getTableName() + " VALUES (";
        for (int i = 0; i < numOfCols - 1; i++)
            insertString += "?,";
        insertString += "? )";
        return insertString;
    }

    /**
     * Example: non-keys {a, b} and keys {k1, k2} give "UPDATE  <table> SET a = ?,b = ? WHERE (k1 =
     * ? AND k2 = ? )", with each name passed through getAlias. It needs at least one non-key and
     * one key column; an empty array makes the index -1 and throws ArrayIndexOutOfBoundsException.
     */
    String getUpdateString()
    {
        String[] pkeys = metaData.getPrimaryKeys();
        String[] columnNames = metaData.getNonPrimaryKeys();
        String updateString = "UPDATE  " + metaData.getTableName() + " SET ";
        int numOfColumns = columnNames.length;
        for (int i = 0; i < numOfColumns - 1; i++)
            updateString += RelationalUtil.getAlias(columnNames[i]) + " = ?,";
        // The last column is added outside the loop so that the SET list ends without a trailing
        // comma.
        updateString += RelationalUtil.getAlias(columnNames[numOfColumns - 1]) + " = ?";
        updateString += " WHERE (";
        for (int i = 0; i < pkeys.length - 1; i++)
        {
            String keyName = pkeys[i];
            updateString += RelationalUtil.getAlias(keyName) + " = ? AND ";
        }
        // The last key closes the WHERE clause without a trailing AND.
        String keyName = pkeys[pkeys.length - 1];
        updateString += RelationalUtil.getAlias(keyName) + " = ? )";
        return updateString;
    }
}
