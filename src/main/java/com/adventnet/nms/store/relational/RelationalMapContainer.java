/*
 * Maps MapContainer objects to rows of a relational table. It builds its SQL statements once in
 * init and hands back bound prepared statements for get, add, update and delete. Reads join the
 * container row with status, type and managed from ManagedObject and discover from Network, using
 * the outer-join syntax chosen by the database name read in init. For other databases a plain row
 * select is bound, and two separate lookups from getCustomStatements are read back through
 * fillCustomProperties by matching statement IDs. init must run before any statement method,
 * because the IDs and dbName are set there.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.mapdb.MapContainer;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalMapContainer extends RelationalObject
{
	// The table and statement IDs belong to the instance, so that RelationalMapGroup keeps its own
	// statements on MapGroup, a table with the columns of MapContainer.
	String table = "MapContainer";
	/**
	 * Guards the registration block in init, so a second init call on the same instance keeps the
	 * IDs it already holds.
	 */
	boolean initialized = false;
	/**
	 * IDs from relapi.getPreparedStatementID, later passed to fetchPreparedStatement;
	 * fillCustomProperties compares its id argument with the two custom-special IDs to tell which
	 * result set it got.
	 */
	int psIDForGetInMysqlAndHsql;
	int psIDForGetInOracle;
	int psIDForGetInMssqlAndSybase;
	int psIDForGetSpecial;
	int psIDForGetCustomSpecial1;
	int psIDForGetCustomSpecial2;
	int psIDForAdd;
	int psIDForUpdate;
	int psIDForDelete;
	/**
	 * Compared with fixed names in getStatementsForGet; the fallback branch there overwrites it
	 * with not-handled, which getCustomStatements then checks.
	 */
	private String dbName = null;

    public void init (RelationalAPI relapi)
    {
		super.init(relapi);
		

        // Read on every init call and before the registration block, because getInsertString and
        // getUpdateString build their column lists from it.
        metaData = RelationalUtil.getMetaData(table);

		// The statements are registered once per instance, on its table.
		if(!initialized)
		{
			//statement for Get

	        String prepareSqlStringForGetInMysqlAndHsql  =	"select "+table+".*, ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+" from "+table+" LEFT JOIN ManagedObject on ( "+table+"."+RelationalUtil.getAlias("objName")+" = ManagedObject."+RelationalUtil.getAlias("name")+" AND "+table+"."+RelationalUtil.getAlias("ownerName")+" = ManagedObject."+RelationalUtil.getAlias("ownerName")+" ) LEFT JOIN Network on ( "+table+"."+RelationalUtil.getAlias("objName")+" = Network."+RelationalUtil.getAlias("name")+" AND "+table+"."+RelationalUtil.getAlias("ownerName")+" = Network."+RelationalUtil.getAlias("ownerName")+" ) where ( "+table+"."+RelationalUtil.getAlias("name")+" = ? AND "+table+"."+RelationalUtil.getAlias("mapName")+" = ? AND "+table+"."+RelationalUtil.getAlias("ownerName")+" = ? )";
		// LEFT JOIN keeps the container row even when no ManagedObject or Network row has the same
		// objName and ownerName; those joined columns then come back null. The three placeholders
		// are name, mapName and ownerName.
		psIDForGetInMysqlAndHsql = relapi.getPreparedStatementID(prepareSqlStringForGetInMysqlAndHsql);

			// Same query in Oracle's (+) outer-join notation, where (+) marks the side that may be
			// missing.
			String prepareSqlStringForGetInOracle  =	"select "+table+".*, ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+" from "+table+", ManagedObject, Network where ( ( ManagedObject."+RelationalUtil.getAlias("name")+"(+)="+table+"."+RelationalUtil.getAlias("objName")+" AND ManagedObject."+RelationalUtil.getAlias("ownerName")+"(+)="+table+"."+RelationalUtil.getAlias("ownerName")+" ) AND ( Network."+RelationalUtil.getAlias("name")+"(+)="+table+"."+RelationalUtil.getAlias("objName")+" AND Network."+RelationalUtil.getAlias("ownerName")+"(+)="+table+"."+RelationalUtil.getAlias("ownerName")+" ) AND ( "+table+"."+RelationalUtil.getAlias("name")+" = ?  AND "+table+"."+RelationalUtil.getAlias("mapName")+" = ?  AND "+table+"."+RelationalUtil.getAlias("ownerName")+" = ? ) )";

			psIDForGetInOracle = relapi.getPreparedStatementID(prepareSqlStringForGetInOracle);

			// Same query with the =* outer-join operator accepted by SQL Server and Sybase.
			String prepareSqlStringForGetInMssqlAndSybase = "select "+table+".*, ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+" from "+table+", ManagedObject, Network where ( ( ManagedObject."+RelationalUtil.getAlias("name")+"=*"+table+"."+RelationalUtil.getAlias("objName")+" AND ManagedObject."+RelationalUtil.getAlias("ownerName")+"=*"+table+"."+RelationalUtil.getAlias("ownerName")+" ) AND ( Network."+RelationalUtil.getAlias("name")+"=*"+table+"."+RelationalUtil.getAlias("objName")+" AND Network."+RelationalUtil.getAlias("ownerName")+"=*"+table+"."+RelationalUtil.getAlias("ownerName")+" ) AND ( "+table+"."+RelationalUtil.getAlias("name")+" = ?  AND "+table+"."+RelationalUtil.getAlias("mapName")+" = ?  AND "+table+"."+RelationalUtil.getAlias("ownerName")+" = ? ) )";

			psIDForGetInMssqlAndSybase = relapi.getPreparedStatementID(prepareSqlStringForGetInMssqlAndSybase);

			// Fallback with no join; the joined columns are then fetched by the two lookups below.
			String prepareSqlStringForGetSpecial="select * from "+table+" where ( "+RelationalUtil.getAlias("name")+" = ? AND "+RelationalUtil.getAlias("mapName")+" = ? AND "+RelationalUtil.getAlias("ownerName")+" = ? )";
			psIDForGetSpecial = relapi.getPreparedStatementID(prepareSqlStringForGetSpecial);

			// Both lookups bind the objName and ownerName of a container already read, not the
			// container's own name.
			String prepareSqlStringForGetCustomSpecial1 = "select "+RelationalUtil.getAlias("status")+", "+RelationalUtil.getAlias("type")+", "+RelationalUtil.getAlias("managed")+" from ManagedObject where ( "+RelationalUtil.getAlias("name")+" = ? AND "+RelationalUtil.getAlias("ownerName")+" = ? )";
			psIDForGetCustomSpecial1 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial1);

			String prepareSqlStringForGetCustomSpecial2 = "select "+RelationalUtil.getAlias("discover")+" from Network where ( "+RelationalUtil.getAlias("name")+" = ? AND "+RelationalUtil.getAlias("ownerName")+" = ? )";
			psIDForGetCustomSpecial2 = relapi.getPreparedStatementID(prepareSqlStringForGetCustomSpecial2);

			//statement for Add
			String prepareSqlStringForAdd = getInsertString();
			psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

			//statement for Update
			String prepareSqlStringForUpdate = getUpdateString();
			psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

			//statement for Delete
			
			String prepareSqlStringForDelete="delete from "+table+" where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("mapName")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ))";
			psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

			dbName = PureServerUtils.getDatabaseName();
			initialized = true;
		}
	}

	public boolean fillProperties(DBInterface dbObj,Properties p)
	{
		MapContainer obj = (MapContainer)dbObj;
		// Both name and mapName are required; if either is missing, or p is null, the object is
		// left untouched and false is returned.
		if(p!=null && p.getProperty("name")!=null && p.getProperty("mapName")!=null)
		{
			obj.setName(p.getProperty("name"));
			obj.setMapName(p.getProperty("mapName"));
			obj.setProperties(p);
			return true;
		}
		return false;
	}

    public Vector getStatementsForGet(String[] args)
    {
        Vector v = new Vector();
	    // The database name picks one of three join queries or the plain fallback. args needs at
	    // least three entries: name, mapName, ownerName. The vector holds one statement on success
	    // and is empty when the statement is null or setString fails; the failure is logged.
	    if(dbName.equals("MYSQL") || dbName.equals("HYPERSONICSQL") || dbName.equals("INFORMIX") || dbName.equals("SOLID") || dbName.equals("POSTGRESQL"))
        {
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInMysqlAndHsql);
			PreparedStatement preparedStatementForGet=ps.getPreparedStatement();
			if(preparedStatementForGet!=null)
			{
				try {

					preparedStatementForGet.setString(1,args[0]);
					preparedStatementForGet.setString(2,args[1]);
					preparedStatementForGet.setString(3,args[2]);
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapContainer ")+args[0]+" "+args[1]+" "+args[2]+":",sqle);
				}
			}
        }
        else if(dbName.equals("ORACLE") || dbName.equalsIgnoreCase("TIMESTEN"))
		{
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInOracle);
			PreparedStatement preparedStatementForGet=ps.getPreparedStatement();
			if(preparedStatementForGet!=null)
			{
				try {
					preparedStatementForGet.setString(1,args[0]);
					preparedStatementForGet.setString(2,args[1]);
					preparedStatementForGet.setString(3,args[2]);
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapContainer ")+args[0]+" "+args[1]+" "+args[2]+":",sqle);
				}
			}
		}
        else if(dbName.equals("MSSQL") || dbName.equals("SYBASE"))
        {
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetInMssqlAndSybase);
			PreparedStatement preparedStatementForGet=ps.getPreparedStatement();
			if(preparedStatementForGet!=null)
			{
				try {
					preparedStatementForGet.setString(1,args[0]);
					preparedStatementForGet.setString(2,args[1]);
					preparedStatementForGet.setString(3,args[2]);
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapContainer ")+args[0]+" "+args[1]+" "+args[2]+":",sqle);
				}
			}
        }
		else{
			// Marks the fallback for getCustomStatements; later calls also land here, since
			// not-handled matches none of the names.
			dbName = "not-handled";
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetSpecial);
			PreparedStatement preparedStatementForGet=ps.getPreparedStatement();
			if(preparedStatementForGet!=null)
			{
				try {
					preparedStatementForGet.setString(1,args[0]);
					preparedStatementForGet.setString(2,args[1]);
					preparedStatementForGet.setString(3,args[2]);
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement while getting MapContainer ")+args[0]+" "+args[1]+" "+args[2]+":",sqle);
				}
			}
		}
		return v;
       
    }

    public Vector getCustomStatements(DBInterface dbObj, String[] myargs)
    {
		Vector v = new Vector();
		// Statements are added only after the fallback branch of getStatementsForGet has run. For
		// the named databases the join already returned these columns, so the vector stays empty.
		if(!dbName.equals("not-handled"))
			return v;
		MapContainer obj = (MapContainer)dbObj;
		// A null object also gives an empty vector.
		if(obj!=null)
		{			
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial1);
			PreparedStatement preparedCustomStatement1 = ps.getPreparedStatement();
			if(preparedCustomStatement1!=null)
			{
				try
				{
					preparedCustomStatement1.setString(1,db2str(obj.getObjName()));
					preparedCustomStatement1.setString(2,db2str(obj.getOwnerName()));
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapContainer : "),sqle);
				}
			}
			
			// Appended after the first statement, so the vector holds up to two entries:
			// ManagedObject first, then Network.
			ps = relapi.fetchPreparedStatement(psIDForGetCustomSpecial2);
			PreparedStatement preparedCustomStatement2 = ps.getPreparedStatement();
			if(preparedCustomStatement2!=null)
			{
				try
				{
					preparedCustomStatement2.setString(1,db2str(obj.getObjName()));
					preparedCustomStatement2.setString(2,db2str(obj.getOwnerName()));
					v.addElement(ps);
				}catch(SQLException sqle){
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting custom statement while getting MapContainer : "),sqle);
				}
			}
		}
		return v;
    }

	public void fillCustomProperties(DBInterface obj,java.sql.ResultSet rs,String custClause)
	{}
	public void fillCustomProperties(DBInterface obj,java.sql.ResultSet rs,PreparedStatement pst)
	{}
	/**
	 * Reads only the first row of rs, and only when id equals one of the two custom-special IDs;
	 * any other id leaves obj unchanged.
	 */
	public void fillCustomProperties(DBInterface dbObj,java.sql.ResultSet rs,int id)
	{
		MapContainer obj = null;
		obj = (MapContainer)dbObj;
		Properties p = new Properties();

		if(id == psIDForGetCustomSpecial1)
		{
			try
			{
				String s="";
				if(rs.next())
				{
					// wasNull separates SQL NULL from a real zero: a null status adds no property,
					// while 0 adds "0".
					int i = rs.getInt(1);
					if(rs.wasNull())
						;
					else
					{
						s=String.valueOf(i);
						if(s!=null && !s.equals(""))
							p.put("status",s);
					}
					s=rs.getString(2);
					// Empty strings are skipped like nulls, so a blank type or managed adds no
					// property.
					if(s!=null && !s.equals(""))
						p.put("type",s);
					s=rs.getString(3);
					if(s!=null && !s.equals(""))
						p.put("managed",s);
				}
			}catch(Exception e){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapContainer exception while filling custom properties from ManagedObject : "),e);
			}
		}
		if(id == psIDForGetCustomSpecial2)
		{
			try
			{
				String s="";
				if(rs.next())
				{
					s=rs.getString(1);
					// discover is skipped when it is null or holds the text null in any letter
					// case.
					if(s!=null && !s.equalsIgnoreCase("null"))
						p.put("discover",s);
				}
			}catch(Exception e){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("RelationalMapContainer exception while filling custom properties from Network : "),e);
			}
		}	
		// setProperties is called only when at least one column gave a value.
		if(p.size() > 0)
		{
			obj.setProperties(p);
		}
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
    {
		MapContainer obj = (MapContainer)dbObj;
        Vector v = new Vector();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd=ps.getPreparedStatement();
		if(preparedStatementForAdd!=null)
		{
			Properties p = obj.getProperties();
			try
			{
				// The insert has one placeholder per table column, all bound here from the
				// object's properties.
				setValuesForInsert( preparedStatementForAdd, p);
				v.addElement(ps);
			}catch(SQLException sqle){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapContainer :"),sqle);
			}
		}
		return v;
	}

    public Vector getStatementsForDelete(DBInterface dbObj)
    {
		MapContainer obj = (MapContainer)(dbObj);
        Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement preparedStatementForDelete=ps.getPreparedStatement();
		if(preparedStatementForDelete!=null)
		{

			try
			{
				// Binds name, mapName and ownerName in the order of the three delete placeholders.
				preparedStatementForDelete.setString(1,db2str(obj.getName()));
				preparedStatementForDelete.setString(2,db2str(obj.getMapName()));
				preparedStatementForDelete.setString(3,db2str(obj.getOwnerName()));

				v.addElement(ps);
			}catch(SQLException sqle){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapContainer :"),sqle);
			}
		}
		return v;
	}

    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
		MapContainer obj = (MapContainer)(dbObj);
        Vector v = new Vector();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement preparedStatementForUpdate=ps.getPreparedStatement();
		if(preparedStatementForUpdate!=null)
		{
			Properties p = obj.getProperties();
			try
			{
				// Values must follow the order of getUpdateString: non-key columns first, then
				// keys.
				setValuesForUpdate( preparedStatementForUpdate, p);
				v.addElement(ps);
			}catch(SQLException sqle){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting preparedStatement for MapContainer :"),sqle);
			}
		}
		return v;
	}

    String getInsertString ()
    {
        int i;
        int numOfCols =  metaData.getColumnNames().length;

	    // With no column list, values bind by the table's column position. For four columns the
	    // loop adds "?," three times and the tail closes it: INSERT INTO T VALUES (?,?,?,? ).
	    String insertString =  "INSERT INTO "+ metaData.getTableName() + " VALUES (";

	    for (i=0; i < numOfCols-1; i++)
		    insertString +="?,";

	    insertString +="? )" ;
	 
	    return insertString;
    }

    String  getUpdateString ()
    {
	    String temp ;
	    int  i,j ;
	
        String []pkeys   = metaData.getPrimaryKeys();
	    String []columnNames   = metaData.getNonPrimaryKeys();

	    // For non-key columns a, b and keys k1, k2 this builds UPDATE  T SET a = ?,b = ? WHERE (k1
	    // = ? AND k2 = ? ), with each name passed through getAlias.
	    String updateString =  "UPDATE  " + metaData.getTableName() + " SET ";

	    int numOfColumns = columnNames.length;

	    for (i=0; i < numOfColumns-1 ; i++)
	    {
		    temp = columnNames[i];
		    updateString += RelationalUtil.getAlias(temp)+" = ?,";
	    }

	    // Both arrays must be non-empty: with no non-key columns or no keys, indexing at length-1
	    // throws ArrayIndexOutOfBoundsException.
	    updateString += RelationalUtil.getAlias(columnNames[numOfColumns-1])+" = ?" ;
	
	    updateString+=  " WHERE (" ;

	    for (j=0; j < pkeys.length-1 ; j++)
	    {
		    temp = pkeys[j];
		    updateString += RelationalUtil.getAlias(temp)+" = ? AND "; 
	    }

	    temp = pkeys[pkeys.length-1];
	    updateString += RelationalUtil.getAlias(temp)+" = ? )"; 
	 
	    return updateString;
    }
}
