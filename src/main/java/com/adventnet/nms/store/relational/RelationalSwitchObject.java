/*
 * Adds the SwitchObject table to the SnmpNode persistence chain by preparing select, insert,
 * update and delete statements for a SwitchObject. Each getStatementsFor* method first collects
 * what RelationalSnmpNode returns, then appends this table's statement. A get therefore yields the
 * SnmpNode join followed by a plain select on SwitchObject keyed by name and ownerName. Binding
 * errors are printed to standard error, and the Vector then holds only the inherited statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import test.SwitchObject;

public class RelationalSwitchObject extends RelationalSnmpNode
{
	/**
	 * These hide the same-named fields of RelationalSnmpNode, so the superclass methods keep using
	 * its IDs while the methods here use the SwitchObject ones.
	 */
	static int psIDForGet,psIDForAdd,psIDForDelete,psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		// There is no initialized flag here, so every call to init requests the four statement IDs
		// again after the superclass init.
		super.init(relapi);

		//Get
		String getSql = new StringBuffer().append("select * from SwitchObject where ( ( ").append(RelationalUtil.getAlias("name")).append(" = ? ) AND ").append("( ").append(RelationalUtil.getAlias("ownerName")).append(" = ? ) ").append(")").toString();
		psIDForGet = relapi.getPreparedStatementID(getSql);


		//Add
		String addSql = new StringBuffer().append("insert into SwitchObject values (  ").append("?, ?, ?, ?, ? )").toString();
		// Five positional values with no column list, bound as name, ownerName, rootPort, rootCost
		// and numPorts; unlike in the parent tables, ownerName comes second.
		psIDForAdd = relapi.getPreparedStatementID(addSql);

		// Update
		String updateSql = new StringBuffer().append("update SwitchObject set ").append(RelationalUtil.getAlias("rootPort")).append(" = ?,").append(RelationalUtil.getAlias("rootCost")).append(" = ?,").append(RelationalUtil.getAlias("numPorts")).append(" = ?").append(" where ( ").append("( ").append(RelationalUtil.getAlias("name")).append(" = ? ) AND ").append("( ").append(RelationalUtil.getAlias("ownerName")).append(" = ? )").append(")").toString();
		// rootPort, rootCost and numPorts take parameters 1 to 3, and the name and ownerName key
		// takes 4 and 5.
		psIDForUpdate = relapi.getPreparedStatementID(updateSql);

		// Delete
		String deleteSql = new StringBuffer().append("delete from SwitchObject where ( ( ").append(RelationalUtil.getAlias("name")).append(" = ? ) AND ").append("( ").append(RelationalUtil.getAlias("ownerName")).append(" = ? )").append(")").toString();
		psIDForDelete = relapi.getPreparedStatementID(deleteSql);

	}

	public boolean fillProperties(DBInterface obj,Properties retProp)
	{
		SwitchObject device = (SwitchObject)obj;

		// A null or nameless row returns false. Unlike the parent classes, this method does not
		// set isSNMP.
		if(retProp == null || retProp.getProperty("name") == null )
		{
			return false;
		}

		device.setName(retProp.getProperty("name"));
		device.setProperties(retProp);

		return true;
	}

	public Vector getStatementsForGet(String[] key)
	{
		// Starts from the SnmpNode join, so when both statements bind, the Vector holds that join
		// first and the SwitchObject select second.
		Vector stmts = super.getStatementsForGet(key);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null)
		{
			try
			{
				// key[0] is the name and key[1] the ownerName; a shorter key throws
				// ArrayIndexOutOfBoundsException.
				ps.setString(1,key[0]);
				ps.setString(2,key[1]);
				stmts.addElement(psWrapper);
			}
			catch(SQLException e)
			{
				System.err.println(new StringBuffer().append("Exception setting prepared statement for  SwitchObject ").append(key[0]).append(":").append(e).toString());
			}
		}
		return stmts;
	}

	/**
	 * These overrides only delegate to the superclass; the int overload of fillCustomProperties is
	 * inherited unchanged.
	 */
	public Vector getCustomStatements(DBInterface obj,String[] tableName)
	{
		return super.getCustomStatements(obj,tableName);
	}

	public void fillCustomProperties(DBInterface obj,ResultSet rs,String table)
	{
		super.fillCustomProperties(obj,rs,table);
	}

	public void fillCustomProperties(DBInterface obj,ResultSet rs,PreparedStatement ps)
	{
		super.fillCustomProperties(obj,rs,ps);
	}

	public Vector getStatementsForAdd(DBInterface obj)
	{
		SwitchObject device = (SwitchObject)obj;
		// The inherited SnmpNode chain's inserts come first, and this table's insert is appended
		// last.
		Vector stmts = super.getStatementsForAdd(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null)
		{
			Properties prop = device.getProperties();
			try
			{
				ps.setString(1,db2str(prop.getProperty("name")));
				ps.setString(2,db2str(prop.getProperty("ownerName")));
				// rootPort, rootCost and numPorts are parsed from strings, so "24" binds 24. A
				// missing or non-numeric value throws NumberFormatException, which escapes the
				// SQLException handler.
				ps.setInt(3,Integer.parseInt(prop.getProperty("rootPort")));
				ps.setInt(4,Integer.parseInt(prop.getProperty("rootCost")));
				ps.setInt(5,Integer.parseInt(prop.getProperty("numPorts")));
				stmts.addElement(psWrapper);
			}
			catch(SQLException e)
			{
				System.err.println(new StringBuffer().append("Exception setting preparedStatement for  SwitchObject :").append(e).toString());
				e.printStackTrace();
			}
		}
		return stmts;
	}

	public Vector getStatementsForDelete(DBInterface obj)
	{
		SwitchObject device = (SwitchObject)obj;
		Vector v = super.getStatementsForDelete(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null)
		{
			try
			{
				// The delete key comes from the getters, while add and update read it from the
				// Properties.
				ps.setString(1,db2str(device.getName()));
				ps.setString(2,db2str(device.getOwnerName()));
				v.addElement(psWrapper);
			}
			catch(SQLException e)
			{
				System.err.println(new StringBuffer().append("Exception setting preparedStatement for  SwitchObject :").append(e).toString());
			}
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface obj)
	{
		SwitchObject device = (SwitchObject)obj;
		Vector v = super.getStatementsForUpdate(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null)
		{
			Properties prop = device.getProperties();
			try
			{
				// The three numeric set values bind first and the key last, following the order of
				// updateSql.
				ps.setInt(1,Integer.parseInt(prop.getProperty("rootPort")));
				ps.setInt(2,Integer.parseInt(prop.getProperty("rootCost")));
				ps.setInt(3,Integer.parseInt(prop.getProperty("numPorts")));

				ps.setString(4,db2str(prop.getProperty("name")));
				ps.setString(5,db2str(prop.getProperty("ownerName")));
				v.addElement(psWrapper);
			}
			catch(SQLException e)
			{
				System.err.println(new StringBuffer().append("Exception setting preparedStatement for  SwitchObject :").append(e).toString());
				e.printStackTrace();
			}
		}
		return v;
	}

}
