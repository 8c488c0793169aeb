/*
 * Reads table structure through JDBC and holds, per table, the column names, their java.sql.Types
 * codes, and the split into primary-key and other columns. getMetaDataInfo asks the database for
 * each requested table's column type codes, choosing a query route by the configured or reported
 * database name. It then builds one instance per table from those codes plus the column and key
 * lists from RelationalUtil. The constructor relies on the type codes being in the same order as
 * RelationalUtil's column list. getTables shares the same name-based dispatch, and getUserName
 * caches its answer in a static field for every later call.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MetaDataInfo {
    /**
     * Type codes in the order of the raw column list; the per-key type arrays below are filled by
     * looking up positions in that list.
     */
    private Integer[] dataTypes = null;
    private String[] columnNames = null;
    private String tableName = null;
    private String[] primaryKeys = null; 
    /**
     * Parallel to primaryKeys: entry i is the type code of primaryKeys[i].
     */
    private Integer[] dataTypesForPK = null; 
    private String[] nonPKKeys = null;
    /**
     * Parallel to nonPKKeys: entry i is the type code of nonPKKeys[i].
     */
    private Integer[] nonPKKeysDataTypes = null;
    
    /*
     * Constructs a MetaDataInfo object for the specified Table and DataTypes.
     */
    private MetaDataInfo(String tableName, Vector types)
    {
        try
        {
            this.tableName = tableName;

            // types must hold one entry per column, in the order getColumnNamesOfTable returns
            // them; a shorter vector makes a later index lookup throw.
            this.dataTypes = new Integer[types.size()];

            //puts the dataTypes
            types.copyInto(dataTypes);

            Vector columns = RelationalUtil.getColumnNamesOfTable(tableName);
            this.columnNames = new String[columns.size()];
            //puts the columnNames
            for (int i=0; i < columns.size(); i++)
            {
                String columnName = (String)columns.elementAt(i);
                this.columnNames[i] = RelationalUtil.getAntiAlias(columnName);
            }
            //puts the PrimaryKeys.
            Vector temp = RelationalUtil.getPrimaryKeysOfTable(tableName);
            this.primaryKeys = new String[temp.size()];
            for (int i=0; i < temp.size(); i++)
            {
                String key = (String)temp.elementAt(i);
                this.primaryKeys[i] = RelationalUtil.getAntiAlias(key);
            }
            //puts the data types of the PrimaryKeys.
            this.dataTypesForPK = new Integer[temp.size()];
            for (int i=0;i<temp.size();++i){
                // indexOf returns -1 when the re-aliased key is not in the raw column list, which
                // throws ArrayIndexOutOfBoundsException and reaches the RuntimeException handler
                // below. Example: columns id, name, created with types 4, 12, 93 and key id give
                // dataTypesForPK = [4].
                int ind = columns.indexOf(RelationalUtil.getAlias(primaryKeys[i]));
                dataTypesForPK[i] = dataTypes[ind];
            }
            
            //put the nonPrimaryKeys.
            Vector nPK = new Vector();
            for (int i=0; i<columns.size(); i++)
            {
                String nonColumn = (String)columns.elementAt(i);
                // The test compares the raw names from both RelationalUtil lists, before
                // anti-aliasing, so a column is left out only when it appears verbatim among the
                // keys. In the example above, nonPKKeys becomes name, created with types 12, 93.
                if(!temp.contains(nonColumn))
                nPK.addElement(RelationalUtil.getAntiAlias(nonColumn));
            }
            this.nonPKKeys = new String[nPK.size()];
            nPK.copyInto(nonPKKeys);
            this.nonPKKeysDataTypes = new Integer[nPK.size()];
            for (int i=0;i<nPK.size();++i){
                String tnames = (String)nPK.elementAt(i);
                // Stored names are anti-aliased, so getAlias is applied again to find the column's
                // position in the raw list.
                int index = columns.indexOf(RelationalUtil.getAlias(tnames));
                nonPKKeysDataTypes[i] = dataTypes[index];
            }
        }
        catch(RuntimeException rex)
        {
            // Runtime failures, such as a failed index lookup, are logged and rethrown; since
            // getMetaDataInfo builds instances outside its try block, they reach its caller.
            System.err.println(" Exception while constructing MetaDataInfo for the Table : "+tableName+" : "+rex+"\n Possible Causes are : \n 1. Schema for Table :"+tableName+" defined in DatabaseSchema.conf  is not consistent with the one defined in Database \n 2. In a distributed server setup, DatabaseSchema.conf present in Front End Server is not same as the one present in the Back End Server");
            throw rex;
        }
        catch(Exception ex)
        {
            // Other exceptions are only logged; the object is still returned with the fields set
            // before the failure and the rest left null.
            System.err.println(" Exception while constructing MetaDataInfo for the Table : "+tableName+" : "+ex+"\n Possible Causes are : \n 1. Schema for Table :"+tableName+" defined in DatabaseSchema.conf  is not consistent with the one defined in Database \n 2. In a distributed server setup, DatabaseSchema.conf present in Front End Server is not same as the one present in the Back End Server");
            ex.printStackTrace();
        }
    }
    
    /**
    * Returns the primary keys of the Table.
    */
    public String[] getPrimaryKeys()
    {
        // Returns the internal array itself, so changes made by a caller are seen by every holder
        // of this object; the other array getters behave the same way.
        return this.primaryKeys;
    }
    
    /**
    * Returns the column names of the Table.
    */
    public String[] getColumnNames()
    {
        return this.columnNames;
    }
    
    /**
    * Returns the data types.
    */
    public Integer[] getDataTypes()
    {
        return this.dataTypes;
    }
     /**
    * Returns the primary Key data types.
    */
    public Integer[] getDataTypesForPK(){
        return this.dataTypesForPK;
    }
    
    /**
    * Returns the name of the Table.
    */
    public String getTableName()
    {
        return this.tableName;
    }
    
    /**
     * Returns true if the Table has the specified Column.
     */
    public boolean containsColumn(String key)
    {
        // Compares against the anti-aliased names, exactly and case-sensitively.
        for (int i = 0; i < this.columnNames.length; i++)
        {
            if (this.columnNames[i].equals(key))
                return true;
        }
        return false;
    }
    /**
    * Returns the NonPrimaryKeys of the tableName
    */
    public String[] getNonPrimaryKeys(){
        return this.nonPKKeys;
    }
     /**
    * Returns the nonPrimary Key data types.
    */
    public Integer[] getDataTypesForNonPK(){
        return this.nonPKKeysDataTypes;
    }
    
    private static String getSchemaName(DatabaseMetaData dbmd)
    {
        // Returns the schema from conf/database_params.conf under the root directory, or public
        // when the file names none; returns null if reading the configuration throws.
        DBParamsParser parser = null;
        String dbName = null;
        try
        {
            parser = DBParamsParser.getInstance(new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf"));
            dbName = parser.getSchemaName();
            if(dbName == null) {
                dbName = "public";
            }
        }
        catch(Exception e)
        {
            System.err.println("Exception while getting the database name: "+e.getMessage());
            e.printStackTrace();
        }
        return dbName;
    }
    
    /*
     * Static Method to get the table names in the database for the Connection specified
     * @param con the Connection
     * @return Vector containing all the table names
     */
    public static Vector getTables(Connection con)
    {
        Vector tables = new Vector();
        ResultSet rs = null;
        try
        {
            // Chooses the schema filter by database name: none for SQL Server, the configured
            // schema with only TABLE entries for PostgreSQL, and the cached or looked-up user name
            // for any other database.
            DatabaseMetaData dbmd = con.getMetaData();
            // If the name could not be determined it is null, and the comparison below throws into
            // the catch blocks, giving an empty result.
            String databaseName = getDatabaseName(dbmd);
            if((databaseName.equalsIgnoreCase("Microsoft SQL Server"))||(databaseName.equalsIgnoreCase("MSSQL")))
            {
                rs  = dbmd.getTables(null,null,null,null);
            }
            else if((databaseName.equalsIgnoreCase("pgsql"))||(databaseName.equalsIgnoreCase("postgresql")))
            {
                rs  = dbmd.getTables(null,getSchemaName(dbmd),null,new String[]{"TABLE"});
            }
            else
            {
                rs  = dbmd.getTables(null,getUserName(con),null,null);
            }
            
            while (rs.next())
            {
                // Column 3 of a getTables row is TABLE_NAME; names are trimmed and lowercased, so
                // Alarm is returned as alarm.
                tables.addElement((rs.getString(3).trim()).toLowerCase());
            }
            
        }
        catch (SQLException e)
        {
            // Failures are only printed; the caller gets whatever names were read so far, possibly
            // none.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null) 
                    rs.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return tables;
    }

    /**
     * Shared by all callers and all connections: once set, getUserName returns it without asking
     * any connection again.
     */
    private static String userName = null;
    
    public static String getUserName(Connection conn)
    {
        // Without a connection only the cached value can be returned, which is null until a lookup
        // has succeeded.
        if(conn == null)
        {
            return userName;
        }
        // A failed lookup leaves the field null, so the next call with a connection tries again.
        if(userName == null)
        {
        DatabaseMetaData dbmd = null;
        try
        {
            dbmd = conn.getMetaData();
                if(isSysAdminUser(dbmd))
                {
                    // A sysadmin login on SQL Server is mapped to dbo, so getTables filters on the
                    // dbo schema rather than the login name.
                    userName = "dbo";
                }
                else
                {
                    userName = dbmd.getUserName();
                }
        }
        catch(Exception e)
        {
            System.err.println("Exception while getting userName "+e);
            e.printStackTrace();
        }
        }
        return userName;
        
    }

    /**
    * To check the current login name is sysadmin or not.
    * return true, if we are logging in to SQL Server with sysadmin authority,
    * else it will return false 
    */
    private static boolean isSysAdminUser(DatabaseMetaData dbmd) throws SQLException
    {
        String userName = dbmd.getUserName();
        DBParamsParser parser = null;
        String dbName = null;
        try
        {
            parser = DBParamsParser.getInstance(new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf"));
            dbName = parser.getDatabaseName();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The driver's product name is used only when the configuration gives no database name.
        if(dbName == null)
        {
            dbName = dbmd.getDatabaseProductName().trim();
        }
        
        if(dbName.equalsIgnoreCase("Microsoft SQL Server")||dbName.equalsIgnoreCase("MSSQL"))
        {        	
			Connection cnn=null;
			Statement stmt=null;
			ResultSet rs=null;
            // SQL errors in this block are not caught here; they propagate to getUserName, which
            // logs them and leaves the cached name unset.
            try
            {
				// The connection is borrowed from the metadata and left open; only the statement
				// and result set are closed below.
				cnn = dbmd.getConnection();
				stmt = cnn.createStatement();
            	// The stored procedure lists the members of the sysadmin server role; column 2
            	// holds each member's login, compared case-insensitively with the metadata user
            	// name.
            	rs = stmt.executeQuery("sp_helpsrvrolemember sysadmin");		
				while(rs.next())
				{
					String memberName = rs.getString(2);
					if(memberName.equalsIgnoreCase(userName))
						return true;
				}
				return false;
            }
            finally
            {
            	try
            	{
                	if(stmt != null)
						stmt.close();
                	if(rs != null)
						rs.close();
            	}
            	catch(Exception e)
            	{
                	e.printStackTrace();
            	}
            }
        }
        else
        {
            return false;
        }
    }
    
    /*
     * Static Method to get the meta data info of the Tables specified.
     * @param tables the table names
     * @param conn the Connection
     * @return Hashtable containing metadata info
     */
    public static Hashtable getMetaDataInfo(String[] tables, Connection conn)
    {
        // Maps each table name to a Vector of Integer type codes, one per column, in the order the
        // driver returns them.
        Hashtable temp = new Hashtable();
        DatabaseMetaData dbmd = null;
        ResultSet rs = null;
        try
        {
            dbmd = conn.getMetaData();
            if((getDatabaseName(dbmd).equalsIgnoreCase("Microsoft SQL Server"))||(getDatabaseName(dbmd).equalsIgnoreCase("MSSQL")))
            {
                for(int i= 0; i<tables.length; i++)
                {
                    String tablename = tables[i];
                    ResultSet tableColumns = null;
                    try
					{
						// In a getColumns row, column 3 is TABLE_NAME and column 5 is DATA_TYPE
						// from java.sql.Types. This branch keys the entry by the name the driver
						// reports, which may differ in case from the requested name.
						tableColumns  = dbmd.getColumns(null,null,tablename,null);
						while(tableColumns.next())
                        {
                            String tab = tableColumns.getString(3);
                    
                            if(tab != null)
                            {
                                // The first column of a table creates its vector and later columns
                                // append to it, keeping driver order.
                                if(temp.get(tab) != null)
                                {
                        
                                    Vector data = (Vector)temp.get(tab);
                        
                                    int type = tableColumns.getInt(5);
                                    data.addElement(new Integer(type));
                                }
                                else
                                {
                                    Vector data = new Vector();
                                    int type = tableColumns.getInt(5);
                                    data.addElement(new Integer(type));
                                    temp.put(tab,data);
                                }
                            }
                        }
					}
					finally
					{
						try
						{
							if(tableColumns != null)
                                tableColumns.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
                    
                }
            }
            else if((getDatabaseName(dbmd).equalsIgnoreCase("Postgresql"))||(getDatabaseName(dbmd).equalsIgnoreCase("pgsql")))
            {                
                for(int i= 0; i<tables.length; i++)
                {
                    String tablename = tables[i];
                    ResultSet tableColumns = null;
					try
					{
						// The name is lowercased for the lookup within the configured schema, but
						// the entry is keyed by the name as the caller passed it, so a request for
						// Alarm yields the key Alarm.
						tableColumns  = dbmd.getColumns(null,getSchemaName(dbmd),tablename.toLowerCase(),null);
						while(tableColumns.next())
                        {
                            String tab = tablename;
                    
                            if(tab != null)
                            {
                                if(temp.get(tab) != null)
                                {
                        
                                    Vector data = (Vector)temp.get(tab);
                        
                                    int type = tableColumns.getInt(5);
                                    data.addElement(new Integer(type));
                                }
                                else
                                {
                                    Vector data = new Vector();
                                    int type = tableColumns.getInt(5);
                                    data.addElement(new Integer(type));
                                    temp.put(tab,data);
                                }
                            }
                        }
					}
					finally
					{
						try
						{
							if(tableColumns != null)
								tableColumns.close();
                    	}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
                }
            }
            else
            {
                dbmd = conn.getMetaData();
                ResultSet datatypers = dbmd.getTypeInfo();
                Statement tablestmt = null;
                Statement columnstmt = null;
                
				try
				{
					// getTypeInfo gives TYPE_NAME in column 1 and DATA_TYPE in column 2; the map
					// turns the textual types from show columns into type codes.
					HashMap typenamemap = new HashMap();

					while(datatypers.next())
					{
	
						String typename = datatypers.getString(1);
						int sqltype = datatypers.getInt(2);
						typenamemap.put(typename.toLowerCase(), new Integer(sqltype));
					}
					tablestmt = conn.createStatement();
					// A second statement is needed because running a new query on tablestmt would
					// close rs while the table list is still being iterated.
					columnstmt = conn.createStatement();
					rs = tablestmt.executeQuery("show tables");
					while(rs.next())
					{
						Vector columnlist = new Vector();
						String tablename = rs.getString(1);
						// Only tables the caller asked for are read; the match ignores case and
						// the key uses the caller's spelling.
						String tab = inList(tablename,tables);
						if(tab != null)
						{
							String columnquery = "show columns from " + tablename;
							ResultSet columnset = null;
							try
							{
								columnset = columnstmt.executeQuery(columnquery);
								while(columnset.next())
								{
									String datatypename = columnset.getString(2);
									// Strips size and precision, so varchar(50) becomes varchar
									// before the lookup.
									if(datatypename.indexOf('(') != -1)
									{
										datatypename = datatypename.substring(0,datatypename.indexOf('('));
									}
									Integer sqltype = (Integer) typenamemap.get(datatypename.toLowerCase());
									// Unknown type names are recorded as Types.OTHER, which keeps
									// the vector aligned with the column list for the
									// constructor's index lookups.
									if(sqltype != null)
									{
										columnlist.add(sqltype);
									}
									else
									{
										System.err.println("MetaDataInfo : Could not find SQLTYPE for " + datatypename);
										columnlist.add(new Integer(java.sql.Types.OTHER));
									}
								}
							}
							finally
							{
								try
								{
									if(columnset != null)
										columnset.close();
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}
							
							temp.put(tab,columnlist);
						}

					}
				}
				catch(Exception ex)
				{
					// An error here is printed and the remaining tables are skipped; tables
					// already stored are still built below.
					ex.printStackTrace();
				}
				finally
				{
					try
					{
						if(datatypers != null)
							datatypers.close();
						if(tablestmt != null)
							tablestmt.close();
						if(columnstmt != null)
							columnstmt.close();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null)
                    rs.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Each table with at least one reported column becomes one MetaDataInfo; requested tables
        // with no columns found are absent from the result. This loop is outside the try, so a
        // constructor RuntimeException reaches the caller.
        Hashtable returnTable = new Hashtable();
        for(Enumeration en = temp.keys();en.hasMoreElements();) 
        {
            String key = (String)en.nextElement();
            Vector tm = (Vector)temp.get(key);
            MetaDataInfo tempM = new MetaDataInfo(key,tm);
            returnTable.put(key,tempM);
        }
        return returnTable;
    
    }    
    /**
     * Returns the element of tables equal to table ignoring case, or null when none matches; with
     * duplicates the first match wins.
     */
    private static String inList(String table,String[] tables)
    {
        for(int i=0;i<tables.length;i++)
        {
            if(table.equalsIgnoreCase(tables[i]))
            {
                return tables[i];
            }
        }
        return null;
    }
    
    /**
     * The configured database name takes precedence over the driver's product name; the result is
     * null if reading the configuration or the metadata throws.
     */
    private static String getDatabaseName(DatabaseMetaData dbmd)
    {
        DBParamsParser parser = null;
        String dbName = null;
        try
        {
            parser = DBParamsParser.getInstance(new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf"));
            dbName = parser.getDatabaseName();
            if(dbName == null)
            {
                dbName = dbmd.getDatabaseProductName().trim();
            }
        }
        catch(Exception e)
        {
            System.err.println("Exception while getting the database name: "+e.getMessage());
            e.printStackTrace();
        }
        return dbName;
    }
}
