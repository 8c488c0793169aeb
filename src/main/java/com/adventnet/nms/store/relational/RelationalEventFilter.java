/*
 * Rewrites the trap and event configuration tables from in-memory lists, building on the
 * fault-filter helpers of the parent class. Each populate method first deletes the rows it owns,
 * either the whole table or one type tag. It then inserts one row per entry or per property key
 * through a single reused prepared statement. Each named entry is also registered in the shared
 * common table through populateCommonTable. The parser and trap-filter methods remove keys from
 * the caller's Properties as they read them. A SQL failure on one entry is remembered while the
 * loop goes on, and the last such failure is thrown once the statement is closed.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RelationalEventFilter extends RelationalFaultFilter  {

    /**
     * Target of populateTrapFilterDB, which clears every row before inserting, so the table always
     * mirrors the last list passed in.
     */
    protected String trapFilterTable = "TrapFilter";
    /**
     * Shared by trap and event parsers; each row's first value is a tag (TPM, TPO or EP), and the
     * deletes select rows by that tag.
     */
    protected String parserTable = "TrapEventParser";
    /**
     * Kept here as well because the parent's copy is private; both hold the same API object given
     * to the constructor.
     */
    private RelationalAPI relapi = null;

    public RelationalEventFilter(RelationalAPI relapi)
    {
        super(relapi);
        this.relapi = relapi;
    }

    /**
     * Replaces the "port" entry of the common table: old port rows are deleted first, then the new
     * one is inserted. A null or empty port leaves no port row, since populateCommonTable skips
     * empty values.
     */
    public void populateTrapPortDB(String port) throws NmsStorageException
    {
        String typestring = "port";

        deleteEntriesFromTable( this.commonTableName, typestring );
        populateCommonTable( typestring, port );
    }

    public void populateTrapFilterDB(Vector filterList) throws NmsStorageException
    {
        NmsStorageException obtainedException = null;
        PreparedStatement pstmt = null;

        // Seven placeholders, one per trap filter column; the loop below builds "values
        // (?,?,?,?,?,?,?)".
        int fieldCount = 7;
        StringBuffer insertQuery = null;
        try
        {
            // Clears the whole table, not just one tag, before anything is prepared.
            deleteEntriesFromTable( this.trapFilterTable );
            insertQuery = new StringBuffer("insert into ").append(this.trapFilterTable).append(" values (");
            for( int i=0 ; i < fieldCount-1 ; i++ )
            {
                insertQuery.append("?,");
            }
            insertQuery.append("?").append(")");
            pstmt = this.relapi.getPreparedStatement(insertQuery.toString(), false);
			// The statement is prepared before this check, so returning here still passes through
			// finally and closes it; the table is then left empty.
			if ( filterList == null || filterList.size() == 0 )
			{
					return;
			}
            for (int i=0 ; i < filterList.size() ; i++ )
            {
                try
                {
                    // An element that is not a Properties throws ClassCastException, which the
                    // outer catch wraps, ending the loop.
                    Properties p =(Properties) filterList.elementAt( i );
                    if (p == null || p.size() == 0)
                    {
                        continue;
                    }
                    // Keys are removed from the caller's Properties; a missing key is stored as
                    // the text "NULL" by db2Str, and these values are not truncated.
                    pstmt.setString(1, db2Str((String) p.remove("name")));
                    pstmt.setString(2, db2Str((String) p.remove("enterpriseOid")));
                    pstmt.setString(3, db2Str((String) p.remove("genericType")));
                    pstmt.setString(4, db2Str((String) p.remove("specificType")));
                    pstmt.setString(5, db2Str((String) p.remove("trapOid")));
					pstmt.setString(6, db2Str((String) p.remove("classname")));
					pstmt.setString(7, db2Str((String) p.remove("enableType")));
					relapi.executeUpdate(pstmt);
                }
                catch (SQLException sqe)
                {
                    // The failure is remembered and the next filter is still inserted; only the
                    // last failure reaches the caller.
                    obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
                }
            }
        }
        catch(Exception e)
        {
            obtainedException = new NmsStorageException(e.getMessage(), e);
        }
        finally
        {
            // Closing happens before the remembered failure is thrown, so the statement is
            // released on every path.
            closeStatement(pstmt);
            if( obtainedException != null )
                throw(obtainedException);
        }

    }

    
    public void populateTrapParserDB(Vector parserList) throws NmsStorageException {
        NmsStorageException obtainedException = null;
        PreparedStatement pstmt = null;
        
        String typestring = "TP";
        String typestring1 = "TPM";
        String typestring2 = "TPO";
        
        int fieldCount = 4;
        StringBuffer insertQuery = null;
        String tempString = null;
        
        try
        {
            // Delete TrapMandatoryParsers and TrapOptionalParsers also
            deleteEntriesFromTable( this.parserTable, typestring1);
            deleteEntriesFromTable( this.parserTable, typestring2);
            
            // use TP
            deleteEntriesFromTable( this.commonTableName, typestring);
            
            // With nothing to insert, the old TPM, TPO and TP rows stay deleted and no statement
            // is prepared; closeStatement tolerates the null.
            if(parserList == null || parserList.size() == 0)
            {
                return;
            }
            insertQuery = new StringBuffer("insert into ").append(this.parserTable).append(" values (");
            for( int i=0 ; i < fieldCount-1 ; i++)
            {
                insertQuery.append("?,");
            }
            insertQuery.append("?").append(")");
            pstmt = this.relapi.getPreparedStatement(insertQuery.toString());
            
            for (Enumeration e =parserList.elements() ; e.hasMoreElements() ; )
            {
                Properties p = (Properties) e.nextElement();
                if (p == null || p.size() == 0)
                {
                    continue;
                }
                String name = (String)p.remove("name");
                try 
                {
                    // Entries without a name are skipped before any row or common-table entry is
                    // written for them.
                    if(name == null)
                    {
                        continue;
                    }
                    else
                    {
                        populateCommonTable( typestring , name );
                    }
                    // Column 1 is reset to TPM for every entry because the optional block below
                    // leaves it at TPO.
                    pstmt.setString( 1 , typestring1 );
                    pstmt.setString( 2 , name );
                    
                    tempString = null;
                    // Each known key that is present becomes a mandatory row (TPM, name, key,
                    // value), stored without truncation; absent keys write nothing.
                    if( ( tempString = (String)p.remove("type") ) != null )
                    {
                        pstmt.setString( 3 , "type" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("nodes") ) != null )
                    {
                        pstmt.setString( 3 , "nodes" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("groups") ) != null )
                    {
                        pstmt.setString( 3 , "groups" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("enterprise") ) != null )
                    {
                        pstmt.setString( 3 , "enterprise" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("GT") ) != null )
                    {
                        pstmt.setString( 3 , "GT" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("ST") ) != null )
                    {
                        pstmt.setString( 3 , "ST" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("trapOid") ) != null )
                    {
                        pstmt.setString( 3 , "trapOid" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    if( ( tempString = (String)p.remove("enable") ) != null )
                    {
                        pstmt.setString( 3 , "enable" );
                        pstmt.setString( 4 , tempString );
                        relapi.executeUpdate(pstmt);
                    }
                    
                    // Optional 
                    pstmt.setString( 1 , typestring2 );
                    // Keys left after the mandatory ones were removed become optional rows with
                    // values cut to maxLength. For example {name=n1, type=x, foo=bar} gives (TPM,
                    // n1, type, x) and (TPO, n1, foo, bar), plus (TP, n1) in the common table.
                    for(Enumeration e1 = p.keys(); e1.hasMoreElements();)
                    {
                        String key = (String)e1.nextElement();
                        String value = (String)p.remove(key);
                        pstmt.setString( 3 , key);
                        pstmt.setString( 4 , db2Str(value, this.maxLength));
                        relapi.executeUpdate( pstmt );
                    }
                }
                catch (SQLException sqe)
                {
                    // Remembered so the remaining parsers are still written; only the last SQL
                    // failure is reported.
                    obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
                }
            }
        }
        catch(Exception e)
        {
            // Any other failure, including an NmsStorageException from the deletes or
            // populateCommonTable, is wrapped here and stops processing.
            obtainedException = new NmsStorageException(e.getMessage(), e);
        }
        finally
        {
            closeStatement(pstmt);
            if( obtainedException != null )
                throw(obtainedException);
        }
    }


    public void populateEventParserDB(Vector parserList) throws NmsStorageException
    {
        NmsStorageException obtainedException = null;
        PreparedStatement pstmt = null;

        int fieldCount = 4;
        String typestring = "EP";
        // These deletes run outside the try, so their exceptions reach the caller directly, before
        // any statement exists.
        deleteEntriesFromTable( this.parserTable, typestring );
        deleteEntriesFromTable( this.commonTableName, typestring );

        StringBuffer insertQuery = null;

        if(parserList == null || parserList.size() == 0)
        {
            return;
        }
        else
        {
            try
            {
                insertQuery = new StringBuffer("insert into ").append(this.parserTable).append(" values (");
                for( int i=0 ; i < fieldCount-1 ; i++)
                {
                    insertQuery.append("?,");
                }
                insertQuery.append("?").append(")");
                pstmt = this.relapi.getPreparedStatement(insertQuery.toString(), false);
                // Column 1 stays "EP" for every row, so it is set once outside the loop.
                pstmt.setString(1, typestring);

                for (Enumeration e = parserList.elements();e.hasMoreElements();)
                {
                    // Only SQLException is caught per entry; an NmsStorageException from
                    // populateCommonTable is not caught in this method and ends the loop.
                    try
                    {
                        Properties p = (Properties) e.nextElement();
                        if (p == null || p.size() == 0)
                        {
                            continue;
                        }
                        String name = (String) p.remove("name");
                        if (name == null)
                        {
                            continue;
                        }
                        else
                        {
                            populateCommonTable(typestring, name);
                        }

                        pstmt.setString(2, name);

                        String value;

                        // Every key other than name becomes one row (EP, name, key, value), with
                        // the value cut to maxLength by db2Str.
                        for (Enumeration e1 = p.keys();
                                e1.hasMoreElements(); )
                        {
                            String key = (String) e1.nextElement();
                            value = (String) p.remove(key);
                            pstmt.setString(3, key);
                            pstmt.setString(4, db2Str(value, this.maxLength));
                            relapi.executeUpdate(pstmt);
                        }
                    }
                    catch(SQLException sqe)
					{
						obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
					}
                }
            }
            catch(SQLException sqe)
            {
                obtainedException = new NmsStorageException(sqe.getMessage(), sqe);
            }
            catch(UserTransactionException ut)
            {
                obtainedException = new NmsStorageException(ut.getMessage(), ut);
            }
            finally
            {
                closeStatement(pstmt);
                if( obtainedException != null )
                    throw(obtainedException);
            }
        }
    }
    /**
     * Event filters go into the parent's filter table under source tag EF, replacing earlier EF
     * filters.
     */
    public void populateEventFilterDB(Vector filterList) throws NmsStorageException
    {
        populateFilterDB("EF", filterList);
    }

    /**
     * Filter actions share the EF tag but, unlike populateEventFilterDB, nothing is deleted first.
     */
    public void populateEventFilterActionDB(Hashtable aTable) throws NmsStorageException
    {
        populateFilterActionDB("EF", aTable);
    }
}
