/*
 * Prepares the JDBC statements that read, insert, update and delete SnmpNode rows for an SnmpNode
 * object. init registers four SQL strings once per class and stores their IDs in static fields.
 * The getStatementsFor* methods fetch each statement by ID, bind values from a key array or the
 * object's Properties, and return it in a Vector. Add, update and delete extend the Vector built
 * by RelationalNode, while get builds a single join over ManagedObject, TopoObject, Node and
 * SnmpNode. init has to run before these methods, since the IDs are only assigned there.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is responsible for relational operations for the snmpNode table.
 */
public class RelationalSnmpNode extends RelationalNode{
	
	/**
	 * Static, so the statements are registered once for this class however many instances call
	 * init.
	 */
	static boolean initialized = false;
	/**
	 * IDs of the four registered statements. A subclass that declares fields with the same names
	 * hides them, but the methods here still read these.
	 */
	static int psIDForGet,psIDForAdd,psIDForUpdate,psIDForDelete;

	public void init(RelationalAPI relapi){
		// Called before the guard so the superclass init runs on every call.
		super.init(relapi);
		if(initialized){
			return;
		}

//get
	String getSql= new String( 	"select * from ManagedObject,TopoObject,Node,SnmpNode  " + 
								"where ( " + 
								" ManagedObject." + RelationalUtil.getAlias("name") + " = ? " + 
								" AND ManagedObject." + RelationalUtil.getAlias("ownerName") + " = ? " + 
								" AND TopoObject." + RelationalUtil.getAlias("name") + " = ? " + 
								" AND TopoObject." + RelationalUtil.getAlias("ownerName") + " = ? " + 
								" AND Node." + RelationalUtil.getAlias("name") + " = ? " + 
								" AND Node." + RelationalUtil.getAlias("ownerName") + " = ? " +
								" AND SnmpNode." + RelationalUtil.getAlias("name") + " = ? " + 
								" AND SnmpNode." + RelationalUtil.getAlias("ownerName") + " = ? " + 
								" )" );

		// The eight placeholders take just two values, repeated, so every joined table must match
		// the same name and ownerName.
		psIDForGet = relapi.getPreparedStatementID(getSql);


//add

	String addSql=	"insert into SnmpNode " + 
							" values (?,?,?,?,?,?)";

	// Six positional values with no column list, bound by getStatementsForAdd as name,
	// hostNetmask, sysDescr, sysName, sysOID and ownerName, in that order.
	psIDForAdd = relapi.getPreparedStatementID(addSql);

//update

	String updateSql = "update SnmpNode " +
							" set " + RelationalUtil.getAlias("hostNetmask") + " = ?," +  
									  RelationalUtil.getAlias("sysDescr") + " = ?," + 
									  RelationalUtil.getAlias("sysName") + " = ?," +
									  RelationalUtil.getAlias("sysOID") + " = ?" +
							" where (" + RelationalUtil.getAlias("name") + "= ?" +
							" AND " + RelationalUtil.getAlias("ownerName") + " = ? " + ")";


	// The four set columns take parameters 1 to 4, and name and ownerName take 5 and 6.
	psIDForUpdate = relapi.getPreparedStatementID(updateSql);

//delete
	String deleteSql = "delete from SnmpNode " +
							" where (" + RelationalUtil.getAlias("name") + "= ?" +
							" AND " + RelationalUtil.getAlias("ownerName") + " = ? " + ")";

	psIDForDelete = relapi.getPreparedStatementID(deleteSql);
	
					
		// Set only after all four IDs are stored, so a failure partway leaves init free to run
		// again.
		initialized = true;

	}

	
//Custom statements for SnmpNode

	public Vector getCustomStatements(DBInterface obj,String tableName[]){
		// The cast makes a non-SnmpNode obj fail with ClassCastException; otherwise these
		// overrides hand straight over to the superclass.
		SnmpNode node = (SnmpNode)obj;
		return super.getCustomStatements(obj,tableName);		
	}
	public void fillCustomProperties(DBInterface obj,ResultSet rs,String ownerName){
		SnmpNode node = (SnmpNode)obj;
		super.fillCustomProperties(obj,rs,ownerName);		
		return;
	}
	public void fillCustomProperties(DBInterface obj,ResultSet rs,PreparedStatement ps){
		SnmpNode node = (SnmpNode)obj;
		super.fillCustomProperties(obj,rs,ps);		
		return;
	}
	public void fillCustomProperties(DBInterface obj,ResultSet rs,int argCount){
		SnmpNode node = (SnmpNode)obj;
		super.fillCustomProperties(obj,rs,argCount);		
		return;
	}

// Statements for get for SnmpNode
	public Vector getStatementsForGet(String[] key){
		// Builds the whole get itself rather than extending a superclass Vector, so the result
		// holds at most this one statement.
		Vector v = new Vector();
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		
		if(ps != null){

			try{
				// key[0] is the name and key[1] the ownerName, repeated for each joined table; a
				// key with fewer than two elements throws ArrayIndexOutOfBoundsException.
				ps.setString(1,key[0]);
				ps.setString(2,key[1]);

				ps.setString(3,key[0]);
				ps.setString(4,key[1]);

				ps.setString(5,key[0]);
				ps.setString(6,key[1]);

				ps.setString(7,key[0]);
				ps.setString(8,key[1]);

				// Reached only when every binding succeeds; otherwise the error is logged and an
				// empty Vector is returned.
				v.addElement(psWrapper);
			
			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SNMPNODE ") + key[0] , e);
			}

		}
		return v;

	}

// Fill Return Properties for SnmpNode
	public boolean fillProperties(DBInterface obj, Properties retProp){

		SnmpNode node = (SnmpNode)obj;

		// An absent or nameless row yields false and leaves the node unchanged.
		if(retProp == null || retProp.getProperty("name") == null ){
			return false;		
		}
		node.setName(retProp.getProperty("name"));
		// isSNMP is set to true for every node filled here.
		node.setIsSNMP(true);
		node.setProperties(retProp);
		return true;
	}

//statements for add for SnmpNode

	public Vector getStatementsForAdd(DBInterface obj){
		SnmpNode node = (SnmpNode)obj;
		// RelationalNode's statements are collected first, so this table's insert is appended
		// after them.
		Vector v = super.getStatementsForAdd(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){
			Properties prop = node.getProperties();
			
			try{
				ps.setString(1,db2str(prop.getProperty("name")));
				ps.setString(2,db2str(prop.getProperty("hostNetmask")));
				// sysDescr is the only value passed to db2str together with maxStrLength, here and
				// in the update.
				ps.setString(3,db2str(prop.getProperty("sysDescr"),maxStrLength));
				ps.setString(4,db2str(prop.getProperty("sysName")));
				ps.setString(5,db2str(prop.getProperty("sysOID")));
				ps.setString(6,db2str(prop.getProperty("ownerName")));

				// If a binding throws SQLException, the Vector still carries the superclass
				// statements but not this insert.
				v.addElement(psWrapper);

			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SNMPNODE:") + e, e);
			
			}

		}	
		return v;
	}

// Statements for delete For SnmpNode
	public Vector getStatementsForDelete(DBInterface obj){
		SnmpNode device = (SnmpNode)obj;
		Vector v = super.getStatementsForDelete(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){
			try{
				// The delete key comes from getName and getOwnerName, not from the Properties used
				// by add and update.
				ps.setString(1,db2str(device.getName()));
				ps.setString(2,db2str(device.getOwnerName()));

				v.addElement(psWrapper);
		
			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SNMPNODE:"), e);
			}

		}
		return v;
	}

// Statements for update for snmpNode
	public Vector getStatementsForUpdate(DBInterface obj){

		SnmpNode node = (SnmpNode)obj;
		// The parent-table updates come before this table's update in the returned Vector.
		Vector v = super.getStatementsForUpdate(obj);
		PreparedStatementWrapper psWrapper = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = psWrapper.getPreparedStatement();
		if(ps != null){
			Properties prop = node.getProperties();
			try{
				ps.setString(1,db2str(prop.getProperty("hostNetmask")));
				ps.setString(2,db2str(prop.getProperty("sysDescr"),maxStrLength));
				ps.setString(3,db2str(prop.getProperty("sysName")));
				ps.setString(4,db2str(prop.getProperty("sysOID")));
				// The key pair binds after the four set values, matching the placeholder order of
				// updateSql.
				ps.setString(5,db2str(prop.getProperty("name")));
				ps.setString(6,db2str(prop.getProperty("ownerName")));

				v.addElement(psWrapper);
		
			}catch(SQLException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for SNMPNODE:") + e, e);
			}

		}
		return v;
	}

}
