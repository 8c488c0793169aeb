/*
 * Builds the JDBC prepared statements that read, insert, update and delete SnmpInterface rows for
 * an SnmpInterface object. init registers four SQL strings once per class with the RelationalAPI
 * and keeps the returned IDs in static fields. Each getStatementsFor* call then fetches a wrapper
 * by ID, binds parameters from a key array or the object, and returns it in a Vector. Add, update
 * and delete first take the superclass's statements and append this table's, while get builds its
 * own four-table join. init must run before any getStatementsFor* call, since the IDs are only
 * assigned there.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is responsible for the relational operations on the SnmpInterface table;
 * the IpAddress and parent tables are handled by the superclasses.
 */

public class RelationalSnmpInterface extends RelationalIpAddress
{
	/**
	 * Shared by all instances: once true, later init calls skip registering the statements again,
	 * though super.init still runs on every call.
	 */
	static boolean initialized = false;
	/**
	 * IDs returned by relapi.getPreparedStatementID; they are assigned only in init and stay zero
	 * until then.
	 */
	static int psIDForGet,psIDForAdd,psIDForUpdate,psIDForDelete;


	public void init(RelationalAPI relapi){
		// Placed before the guard so the superclass init runs on every call, even when this class
		// returns early.
		super.init(relapi);
		if(initialized){
			return;
		}

// get
		String getSql = new String( 
					"select * from ManagedObject,TopoObject,IpAddress,SnmpInterface  " +
					"where ( " +
					" ManagedObject." + RelationalUtil.getAlias("name") + " = ? " +
					" AND ManagedObject." + RelationalUtil.getAlias("ownerName") + " = ? " +
					" AND TopoObject." + RelationalUtil.getAlias("name") + " = ? " +
					" AND TopoObject." + RelationalUtil.getAlias("ownerName") + " = ? " +
					" AND IpAddress." + RelationalUtil.getAlias("name") + " = ? " +
					" AND IpAddress." + RelationalUtil.getAlias("ownerName") + " = ? " +
					" AND SnmpInterface." + RelationalUtil.getAlias("name") + " = ? " +
					" AND SnmpInterface." + RelationalUtil.getAlias("ownerName") + " = ? " +
					" )");

		// Each of the four tables is matched on the same name and ownerName, so a row comes back
		// only when all four tables hold that key.
		psIDForGet = relapi.getPreparedStatementID(getSql); 
					
//add		
			String addSql=
				"insert into SnmpInterface " + 
							" values (?,?,?,?,?,?,?,?,?)";

		// The insert has no column list, so the nine placeholders follow the table's column order,
		// and getStatementsForAdd must bind in that same order.
		psIDForAdd = relapi.getPreparedStatementID(addSql);

//update
				String updateSql = "update SnmpInterface " +
					"set " + RelationalUtil.getAlias("hostNetmask") + " = ?," + 
						   RelationalUtil.getAlias("ifIndex") + " = ?," +
						   RelationalUtil.getAlias("physMedia") + " = ?," +
						   RelationalUtil.getAlias("physAddr") + " = ?," +
						   RelationalUtil.getAlias("ifSpeed") + " = ?," +
						   RelationalUtil.getAlias("ifDescr") + " = ?," +
						   RelationalUtil.getAlias("sysOID") + " = ?" +
					" where (" + RelationalUtil.getAlias("name") + "= ?" +
					" AND " + RelationalUtil.getAlias("ownerName") + " = ? " + ")";

				 // The seven set columns take parameters 1 to 7, and the name and ownerName key
				 // takes 8 and 9.
				 psIDForUpdate = relapi.getPreparedStatementID(updateSql);

//delete
				String deleteSql = "delete from SnmpInterface " +
					" where (" + RelationalUtil.getAlias("name") + "= ?" +
					" AND " + RelationalUtil.getAlias("ownerName") + " = ? " + ")";
				psIDForDelete = relapi.getPreparedStatementID(deleteSql);
				
						
		// Set last, so if building a statement throws, the flag stays false and the next init
		// tries again.
		initialized = true;
	}
// Statements for Get for SnmpInterface
	public Vector getStatementsForGet(String[] key){
		// Does not call super, because the single join already covers the parent tables. key[0] is
		// the name and key[1] the ownerName; a key with fewer than two elements throws
		// ArrayIndexOutOfBoundsException.
		Vector v = new Vector();
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		// If the wrapper holds no statement, or a binding below fails, the returned Vector is
		// empty.
		if(ps != null){
			try{
				ps.setString(1,key[0]);
				ps.setString(2,key[1]);

				// Every table's name/ownerName pair takes the same two key values: parameters 1,
				// 3, 5 and 7 get key[0], and 2, 4, 6 and 8 get key[1].
				ps.setString(3,key[0]);
				ps.setString(4,key[1]);

				ps.setString(5,key[0]);
				ps.setString(6,key[1]);

				ps.setString(7,key[0]);
				ps.setString(8,key[1]);
				
				v.addElement(psWrapper);
			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for snmpinterface ") + key[0] , e);
			}

		}
		return v;
	}

// Fill return properties for SnmpInterface
	public boolean fillProperties(DBInterface obj, Properties retProp){

		SnmpInterface intr = (SnmpInterface)obj;

		// Returns false without touching the object when the row is absent or has no name.
		if(retProp == null || retProp.getProperty("name") == null){
			return false;
		}
	
		intr.setName(retProp.getProperty("name"));
		// Every interface filled here is marked as SNMP, whatever the returned properties say.
		intr.setIsSNMP(true);
		intr.setProperties(retProp);
	
		return true;

	}

	public void fillCustomProperties(DBInterface obj,ResultSet rs,String ownerName){
		
		// The cast throws ClassCastException for an obj that is not an SnmpInterface, before the
		// call reaches the superclass; these overrides otherwise only delegate.
		SnmpInterface intr = (SnmpInterface)obj;
		super.fillCustomProperties(obj,rs,ownerName);		
		return;
	}
	public void fillCustomProperties(DBInterface obj,ResultSet rs,PreparedStatement ps){
		SnmpInterface intr = (SnmpInterface)obj;
		super.fillCustomProperties(obj,rs,ps);
	}
	public void fillCustomProperties(DBInterface obj,ResultSet rs,int argCount){
		SnmpInterface intr = (SnmpInterface)obj;
		super.fillCustomProperties(obj,rs,argCount);
	}
	public Vector getCustomStatements(DBInterface obj,String tableName[]){
		SnmpInterface intr = (SnmpInterface)obj;
		return super.getCustomStatements(obj,tableName);
	}

	public Vector getStatementsForAdd(DBInterface obj){
		SnmpInterface intr = (SnmpInterface)obj;
		// The superclass statements come first, so the returned Vector lists the parent-table
		// inserts before this table's insert.
		Vector v = super.getStatementsForAdd(obj); 

		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){

			Properties prop = intr.getProperties();
		
			try{
				ps.setString(1,db2str(prop.getProperty("name")));
				ps.setString(2,db2str(prop.getProperty("hostNetmask")));
				// ifIndex and ifSpeed are parsed from property strings, so "3" binds the int 3. A
				// missing or non-numeric value throws NumberFormatException, which the
				// SQLException handler does not catch.
				ps.setInt(3,Integer.parseInt(prop.getProperty("ifIndex")));
				ps.setString(4,db2str(prop.getProperty("physMedia")));
				ps.setString(5,db2str(prop.getProperty("physAddr")));
				ps.setInt(6,Integer.parseInt(prop.getProperty("ifSpeed")));
				ps.setString(7,db2str(prop.getProperty("ifDescr")));
				ps.setString(8,db2str(prop.getProperty("sysOID")));
				ps.setString(9,db2str(prop.getProperty("ownerName")));

				// Added only after all nine bindings succeed; on an SQLException the Vector keeps
				// just the superclass statements.
				v.addElement(psWrapper);

			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SnmpInterface:") + e, e);
			}

		}

		return v;

	}
	public Vector getStatementsForDelete(DBInterface obj){

		SnmpInterface device = (SnmpInterface)obj;
		Vector v = super.getStatementsForDelete(obj); 

		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){
			try{
				// The delete key comes from the object's getters, whereas add and update read it
				// from the Properties.
				ps.setString(1,db2str(device.getName()));
				ps.setString(2,db2str(device.getOwnerName()));

				v.addElement(psWrapper);
			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SnmpInterface:"), e);

			}

		}

		return v;

	}
	public Vector getStatementsForUpdate(DBInterface obj){

		SnmpInterface intr = (SnmpInterface)obj;
		// The parent-table updates come first in the Vector, and this table's update is appended
		// after them.
		Vector v = super.getStatementsForUpdate(obj); 

		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){
			Properties prop = intr.getProperties();
		
			try{
				ps.setString(1,db2str(prop.getProperty("hostNetmask")));
				ps.setInt(2,Integer.parseInt(prop.getProperty("ifIndex")));
				ps.setString(3,db2str(prop.getProperty("physMedia")));
				ps.setString(4,db2str(prop.getProperty("physAddr")));
				ps.setInt(5,Integer.parseInt(prop.getProperty("ifSpeed")));
				ps.setString(6,db2str(prop.getProperty("ifDescr")));
				ps.setString(7,db2str(prop.getProperty("sysOID")));
				// The WHERE key binds last, after the seven set values, in the same order as
				// updateSql.
				ps.setString(8,db2str(prop.getProperty("name")));
				ps.setString(9,db2str(prop.getProperty("ownerName")));

				v.addElement(psWrapper);

			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SnmpInterface:") +e,e);
			}
		}
		return v;

	}
}
