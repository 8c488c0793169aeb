/*
 * Maps ManagedGroupObject instances to a ManagedGroupObject table keyed by name alone, extending
 * the managed-object mapping. init registers a select, a one-value insert and a delete once per
 * class and stores their ids statically. Each getStatementsFor method takes the parent's statement
 * list and appends this table's bound statement. Update adds nothing of its own.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalManagedGroupObject extends RelationalManagedObject 
{
    /**
     * Guards the statement registration so it runs only once for the class, although each init
     * still calls super.init.
     */
    static boolean initialized=false;
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	public RelationalManagedGroupObject(){};
	public void init(RelationalAPI ra)
	{
		super.init(ra); // init from parent class too
		if(initialized) return ;
		String query="";
		// Filters on the name only. The owner name is not part of this table's key, unlike the
		// parent tables.
		query+="select " + "* from ManagedGroupObject where ( ( ";query+=RelationalUtil.getAlias("name");query+="";query+=" = ? )";query+=")";
		psIDForGet=ra.getPreparedStatementID(query);
		// A single positional value, so the row holds only the name bound in getStatementsForAdd.
		psIDForAdd=ra.getPreparedStatementID("insert into ManagedGroupObject values ( "+" ? )");
		query="delete from ManagedGroupObject where ( ( ";query+=RelationalUtil.getAlias("name");query+="";query+=" = ? )";query+=")";
		psIDForDelete=ra.getPreparedStatementID(query);
		initialized = true;
	}
	public boolean fillProperties(DBInterface dbi,Properties prop)  
	{
		ManagedObject rObj = (ManagedGroupObject)dbi;
		if(prop==null||prop.getProperty("name")==null)
		{   
			return false;
		}
		rObj.setName(prop.getProperty("name"));
		rObj.setProperties(prop);
		return true;
	}
	/**
	 * Only keys[0] is read here, while the parent call receives the whole array. The group-table
	 * select is appended after the parent's statements.
	 */
	public Vector getStatementsForGet(String[] keys)
	{
		Vector vector = super.getStatementsForGet(keys);
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if(ps!=null)
		{
			try
			{
				ps.setString(1,keys[0]); // name
				vector.addElement(psWrap);
			}
			catch(SQLException e)
			{
				// Failures are printed to standard error rather than the topology log, and the
				// wrapper is left out of the result.
				System.err.println(NmsUtil.GetString("Exception setting prepared statement for ")+NmsUtil.GetString(" ManagedGroupObject ")+keys[0]+NmsUtil.GetString(":")+e);
			}
		}
		return vector;
	}
	public Vector getCustomStatements(DBInterface dbi,String[] keys)
	{
		ManagedGroupObject rObj = (ManagedGroupObject)dbi;
		return super.getCustomStatements(dbi,keys); 
	}
	public void fillCustomProperties(DBInterface dbi, ResultSet rs, String varbindStr) 
	{
		super.fillCustomProperties(dbi,rs,varbindStr); 
	}
	public void fillCustomProperties(DBInterface dbi, ResultSet rs, PreparedStatement statement) 
	{
		super.fillCustomProperties(dbi,rs,statement); 
	}
	public void fillCustomProperties(DBInterface dbi, ResultSet rs, int index)
	{
		super.fillCustomProperties(dbi,rs,index);
	}
	public Vector getStatementsForAdd(DBInterface dbi)
	{
		ManagedObject rObj = (ManagedGroupObject)dbi;
		// The parent's insert statements are listed before the group-table insert.
		Vector vector = super.getStatementsForAdd(dbi); // return default statements for this class
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if(ps!=null)
		{
			Properties prop = rObj.getProperties();
			try
			{
				ps.setString(1,db2str(prop.getProperty("name")));
				vector.addElement(psWrap);
			}
			catch(SQLException e)
			{
				System.err.println(NmsUtil.GetString("Exception setting preparedStatement for ")+NmsUtil.GetString(" ManagedGroupObject :")+e);
				// Only the add path also prints a stack trace. The get and delete paths print the
				// message alone.
				e.printStackTrace();
			}
		}
		return vector;
	}
	public Vector getStatementsForDelete(DBInterface dbi)
	{
		ManagedObject rObj = (ManagedGroupObject)dbi;
		// The group row's delete is appended after the parent's delete statements and is matched
		// by name only.
		Vector vector = super.getStatementsForDelete(dbi); // return default statements for this class
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if(ps!=null)
		{
			try
			{
				ps.setString(1,db2str(rObj.getName())); 
				vector.addElement(psWrap);
			}
			catch(SQLException e)
			{
				System.err.println(NmsUtil.GetString("Exception setting preparedStatement for ")+NmsUtil.GetString(" delete of ManagedGroupObject :")+e);
			}
		}
		return vector;
	}
	/**
	 * Returns exactly the parent's statement list, since no update statement is registered for
	 * this table.
	 */
	public Vector getStatementsForUpdate(DBInterface dbi) 
	{
		ManagedGroupObject rObj = (ManagedGroupObject)dbi;
		return super.getStatementsForUpdate(dbi); 
	}
}
