package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Maps InetService objects to the InetService table, keyed by name and ownerName, adding its
 * statements after those of the ManagedObject table built by the base class.
 */
public class RelationalInetService extends RelationalManagedObject
{
	/**
	 * The statement ids are static and prepared once for all instances. Later inits run only
	 * super.init.
	 */
	static boolean initialized = false;
	static int psIDForGet, psIDForAdd, psIDForDelete, psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if(initialized)
			return;
		// This key is shared by get, update and delete. It binds name, then ownerName.
		String key = " where ( ( " + RelationalUtil.getAlias("name") + " = ? ) AND ( " + RelationalUtil.getAlias("ownerName") + " = ? ))";
		psIDForGet = relapi.getPreparedStatementID("select * from InetService" + key);
		// There is no column list, so the seven values must follow the table's column order: name,
		// ownerName, targetAddress, portNo, interfaceName, protocolVersion, targetName.
		psIDForAdd = relapi.getPreparedStatementID("insert into InetService values (  ?, ?, ?, ?, ?, ?, ? )");
		psIDForUpdate = relapi.getPreparedStatementID("update InetService set " + RelationalUtil.getAlias("targetAddress") + " = ?,"
				+ RelationalUtil.getAlias("portNo") + " = ?," + RelationalUtil.getAlias("interfaceName") + " = ?,"
				+ RelationalUtil.getAlias("protocolVersion") + " = ?," + RelationalUtil.getAlias("targetName") + " = ?" + key);
		psIDForDelete = relapi.getPreparedStatementID("delete from InetService" + key);
		initialized = true;
	}

	public boolean fillProperties(DBInterface dbObj, Properties p)
	{
		InetService obj = (InetService) dbObj;
		// A row without a name counts as not found; obj is left unchanged and false is returned.
		if(p != null && p.getProperty("name") != null)
		{
			obj.setName(p.getProperty("name"));
			obj.setOwnerName(p.getProperty("ownerName"));
			// The whole row is also set on the object, beyond the two key fields.
			obj.setProperties(p);
			return true;
		}
		return false;
	}

	public Vector getStatementsForGet(String[] args)
	{
		// The base class's statements come first, so the ManagedObject row is read before the
		// InetService row.
		Vector v = super.getStatementsForGet(args);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement pst = ps.getPreparedStatement();
		try
		{
			if(pst != null)
			{
				// args[0] is the name and args[1] is the ownerName; fewer than two args throws
				// ArrayIndexOutOfBoundsException.
				pst.setString(1, args[0]);
				pst.setString(2, args[1]);
				v.addElement(ps);
			}
		}
		catch(SQLException sqle)
		{
			System.err.println("Exception setting prepared statement for InetService " + args[0] + ":" + sqle);
		}
		return v;
	}

	public Vector getCustomStatements(DBInterface dbObj, String[] args)
	{
		// These overrides only delegate to RelationalManagedObject.
		return super.getCustomStatements(dbObj, args);
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String stmtId)
	{
		super.fillCustomProperties(dbObj, rs, stmtId);
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
	{
		super.fillCustomProperties(dbObj, rs, prstmt);
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
	{
		super.fillCustomProperties(dbObj, rs, id);
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		InetService obj = (InetService) dbObj;
		// The ManagedObject insert comes before this one in the vector.
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement pst = ps.getPreparedStatement();
		if(pst != null)
		{
			try
			{
				pst.setString(1, db2str(obj.getName()));
				pst.setString(2, db2str(obj.getOwnerName()));
				pst.setString(3, db2str(obj.getTargetAddress()));
				// The port is bound as an int, so it does not go through db2str.
				pst.setInt(4, obj.getPortNo());
				pst.setString(5, db2str(obj.getInterfaceName()));
				pst.setString(6, db2str(obj.getProtocolVersion()));
				pst.setString(7, db2str(obj.getTargetName()));
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				System.err.println("Exception setting preparedStatement for InetService :" + sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		InetService obj = (InetService) dbObj;
		// The base class's delete statements come before this one in the vector.
		Vector v = super.getStatementsForDelete(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement pst = ps.getPreparedStatement();
		if(pst != null)
		{
			try
			{
				pst.setString(1, db2str(obj.getName()));
				pst.setString(2, db2str(obj.getOwnerName()));
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				System.err.println("Exception setting preparedStatement for InetService :" + sqle);
			}
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		InetService obj = (InetService) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement pst = ps.getPreparedStatement();
		if(pst != null)
		{
			try
			{
				pst.setString(1, db2str(obj.getTargetAddress()));
				pst.setInt(2, obj.getPortNo());
				pst.setString(3, db2str(obj.getInterfaceName()));
				pst.setString(4, db2str(obj.getProtocolVersion()));
				pst.setString(5, db2str(obj.getTargetName()));
				// The key is bound last, as parameters 6 and 7, because the where clause follows
				// the five set columns.
				pst.setString(6, db2str(obj.getName()));
				pst.setString(7, db2str(obj.getOwnerName()));
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				System.err.println("Exception setting preparedStatement for InetService :" + sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}
}
