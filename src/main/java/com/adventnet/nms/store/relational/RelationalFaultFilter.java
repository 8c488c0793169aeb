/*
 * Shared storage helpers for fault configuration: inserting (type, name) pairs into a common
 * table, writing filters and filter actions as one row per property into a five-column filter
 * table, and deleting rows by table or by type tag. All writes go through the RelationalAPI given
 * to the constructor. Each populate method prepares one statement, reuses it for every row and
 * closes it in finally through closeStatement, which only logs close errors so an earlier failure
 * is not hidden. db2Str turns null into the text "NULL" and can shorten long values.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used to populate the Fault package specific information to Relational Database.
 */

public class RelationalFaultFilter	{

	/**
	 * Holds (type, name) pairs; deletes here go by the type tag, such as EF.
	 */
	protected String commonTableName = "GenericFaultTable";
    protected String filterTable = "EventAlertFilter";
    /**
     * Upper bound applied by db2Str(value, limit) to stored property values.
     */
    protected final int maxLength = 1000;
    private RelationalAPI relapi = null;

    public RelationalFaultFilter (RelationalAPI api)	{
        this.relapi = api;
    }

    /**
     * Inserts one (type, name) row and does nothing when either is null or empty. Each call
     * prepares and closes its own statement, so callers looping over entries prepare once per
     * name.
     */
    public void populateCommonTable(String type,String name) throws NmsStorageException {
        PreparedStatement pstmt = null;
        try
        {
            if ( type != null && !type.equals("") && name != null && !name.equals("") )
            {
                String query = new StringBuffer("insert into ").append(this.commonTableName).append(" values (").append("?,? ").append(")").toString();
                pstmt = this.relapi.getPreparedStatement( query, false );
                if( pstmt != null )
                {
                    pstmt.setString( 1, type );
                    pstmt.setString( 2, name );
                    relapi.executeUpdate( pstmt );
                }
            }
        }
        catch (SQLException sqe)
        {
            throw new NmsStorageException(sqe.getMessage(), sqe);
        }
        catch (UserTransactionException ut)
        {
            throw new NmsStorageException(ut.getMessage(), ut);
        }
        finally
        {
            closeStatement(pstmt);
        }
    }

    public void populateFilterDB(String source, Vector filterList) throws NmsStorageException
    {
        NmsStorageException obtainedException = null;
        PreparedStatement pstmt = null;
        // With a null list or source nothing happens, not even the deletes.
        if( filterList != null && source != null )
        {
            try
            {
                // Both the filters and their common-table names for this source are replaced, not
                // merged.
                deleteEntriesFromTable( this.filterTable, source );
                deleteEntriesFromTable( this.commonTableName, source );
                String query = new StringBuffer("insert into ").append(this.filterTable).append(" values (").append("?,?,?,?,?").append(")").toString();
                pstmt = this.relapi.getPreparedStatement( query, false );
                pstmt.setString( 1, source );
                Properties p = null;
                String value = null;
                String key = null;
                String name = null;
                for( Enumeration e = filterList.elements() ; e.hasMoreElements() ; )
                {
                    try
                    {
                        p = (Properties) e.nextElement();
                        // name is removed so it is not also stored as a property row; other keys
                        // are only read, so the caller's Properties keeps them.
                        name = (String) p.remove("name");
                        if( name == null )
                        {
                            continue;
                        }
                        else
                        {
                            populateCommonTable( source, name );
                        }
                        pstmt.setString( 2, name );

                        // Column 3 holds the text "NULL" for plain filters, whereas
                        // populateFilterActionDB puts the filter name there.
                        pstmt.setString( 3 ,  db2Str(null) );
                        // One row per property; for example source EF, name f1 and {sev=2} give
                        // (EF, f1, NULL, sev, 2).
                        for( Enumeration e1 = p.keys() ; e1.hasMoreElements() ; )
                        {
                            key = (String) e1.nextElement();
                            value = (String) p.get(key);
                            pstmt.setString( 4 ,key );
                            pstmt.setString( 5 , db2Str(value,this.maxLength) );
                            relapi.executeUpdate( pstmt );
                        }
                    }
                    catch (SQLException e1)
                    {
                        obtainedException = new NmsStorageException(e1.getMessage(), e1);
                    }
                }
            }
            catch (SQLException sqe)
            {
                obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
            }
            catch (UserTransactionException ut)
            {
                obtainedException = new NmsStorageException(ut.getMessage(), ut);
            }
            finally
            {
                closeStatement(pstmt);
                if( obtainedException != null )
                {
                    throw(obtainedException);
                }
            }
        }
    }

    public void populateFilterActionDB(String source, Hashtable aTable) throws NmsStorageException
    {
        NmsStorageException obtainedException = null;
        PreparedStatement pstmt = null;
        // No deletes are done here, so these rows add to whatever populateFilterDB left for this
        // source.
        if( aTable != null && source != null)
        {
            try
            {
                String query = new StringBuffer("insert into ").append(this.filterTable).append(" values (").append("?,?,?,?,?").append(")").toString();
                pstmt = this.relapi.getPreparedStatement( query, false );
                pstmt.setString( 1, source );
				String value = null;
				String key = null;
				Properties p = null;
				Vector v = null;
				String name = null;
				for (Enumeration e = aTable.keys(); e.hasMoreElements(); )
                {
				    try
                    {
					    key = (String) e.nextElement();
					    // Column 2 is the table key; the key variable is reused for property names
					    // further down, but column 2 has already been set by then.
					    pstmt.setString( 2 , key );
					    v = (Vector) aTable.get(key);
					    // Each Vector entry with a name yields rows (source, tableKey, name,
					    // propKey, value); for example source EF and {a1=[{name=f, k=v}]} give
					    // (EF, a1, f, k, v). Entries without a name are skipped.
					    for (Enumeration e3 = v.elements(); e3.hasMoreElements(); )
                        {
               	            p = (Properties) e3.nextElement();
						    name = (String) p.remove("name");
						    if (name != null)
                            {
                    	        pstmt.setString( 3 , name );
							    for (Enumeration e1 = p.keys(); e1.hasMoreElements(); )
                                {
             	                    key = (String)e1.nextElement();
               	                    value = (String) p.get(key);
             	                    pstmt.setString( 4 , key );
							        pstmt.setString( 5 ,db2Str(value, this.maxLength) );
							        relapi.executeUpdate( pstmt );
						        }
					        }
                        }
				    }
                    catch ( UserTransactionException ut )
                    {
                        // A transaction failure here is thrown at once rather than remembered,
                        // though finally still closes the statement.
                        throw new NmsStorageException(ut.getMessage(), ut);
                    }
					catch (SQLException sqe)
                    {
                        // Remembered so the remaining table keys are still processed; only the
                        // last failure reaches the caller.
                        obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
                    }
                }
            }
            catch (SQLException sqe)
            {
                obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
            }
            catch (UserTransactionException ut)
            {
                obtainedException = new NmsStorageException(ut.getMessage(), ut);
            }
            finally
            {
                closeStatement(pstmt);
                if( obtainedException != null )
                {
                    throw(obtainedException);
                }
            }
        }
    }

    public void deleteEntriesFromTable(String tablename) throws NmsStorageException
    {
        // Removes every row of the table, whatever its type.
        String query = new StringBuffer("delete from ").append(tablename).toString();
        deleteEntries(query);
    }

    public void deleteEntriesFromTable(String tablename,String type) throws NmsStorageException
    {
        // quotes in the type are doubled so that it stays inside the SQL literal
        String escapedType = (type == null) ? null : type.replace("'", "''");
        // Matches with LIKE on the column named by RelationalUtil.getAlias("type"), so % and _ in
        // the type act as wildcards; a null type is appended as the text null.
        String query = new StringBuffer("delete from ").append(tablename).append(" where ").append(RelationalUtil.getAlias("type")).append(" like '").append(escapedType).append("'").toString();
        deleteEntries( query );
    }

    private void deleteEntries(String query) throws NmsStorageException
    {
        try
        {
            relapi.execute(query);
        }
        catch (UserTransactionException e)
        {
            // Transaction failures are rewrapped so every caller sees only NmsStorageException.
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    protected String db2Str(final String value)
    {
        // Null becomes the four-letter text "NULL", not an SQL null.
        if (value == null)
        {
            return "NULL";
        }
        return value;
    }

    protected String db2Str(String value,int limit)
    {
        if(value == null)
        {
            return "NULL";
        }
        else if(value.length() > limit)
        {
            // Values longer than limit keep limit-1 characters; with limit 1000, a 1500-character
            // value is stored as its first 999.
            value = value.substring(0,limit-1);
        }
        return value;
    }
    
    protected void closeStatement(Statement stmt) {
		try {
			if (stmt != null ) {
				stmt.close();
			}
		}
    	catch (Exception e1) {
      		// Close failures are only logged, so a finally block calling this still throws its own
      		// pending exception.
      		NmsLogMgr.MISCERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception caught while closing Statement / PreparedStatement in RelationalFaultFilter. ")).append(e1).toString(), e1);
    	}
	}
}
