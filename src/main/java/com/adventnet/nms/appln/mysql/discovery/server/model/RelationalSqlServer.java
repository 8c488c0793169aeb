/*
 * Persists SqlServer objects as rows of a SqlServer table through prepared statements registered
 * once with the relational API. init registers a select, insert, update and delete, each keyed on
 * name and ownerName, and keeps their IDs in static fields shared by every instance. Each
 * getStatementsFor method fetches the wrapper for its ID, binds values from the object, and
 * appends it after the statements the base class supplies. init must run before those methods,
 * because the IDs are only set there. The custom-statement and fill hooks add nothing and pass
 * straight to the base class.
 */
package com.adventnet.nms.appln.mysql.discovery.server.model;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalInetService;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalSqlServer extends RelationalInetService {
    /**
     * Once set, later init calls from any instance run only super.init and skip registration,
     * reusing the IDs from the first call.
     */
    static boolean initialized = false;
    /**
     * IDs from getPreparedStatementID; they keep the int default of zero until init has run once.
     */
    static int psIDForGet;
    static int psIDForAdd;       
    static int psIDForDelete;
    static int psIDForUpdate;
    public void init(RelationalAPI relapi) {
	super.init(relapi);
	// super.init is called before this check, so every instance gets the base setup even when the
	// statements already exist.
	if(initialized) {
	    return;
	}
	//For Get
	String prepareSqlStringForGet = "select * from SqlServer where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	
	// for Add 
	String prepareSqlStringForAdd = "insert into SqlServer values (  ?, ?, ?, ?, ?, ?, ? )";   
	// No column list is given, so the seven placeholders bind by the table's column position;
	// getStatementsForAdd fills them as name, ownerName, url, driverName, command, userName,
	// password.
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd); 
	
	//For Update

	String prepareSqlStringForUpdate = "update SqlServer set "+RelationalUtil.getAlias("url")+" = ?," + RelationalUtil.getAlias("driverName")+" = ?," + RelationalUtil.getAlias("command")+" = ?," + RelationalUtil.getAlias("userName")+" = ?," + RelationalUtil.getAlias("password")+" = ?  where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";

	// The five set columns come first and the two key columns last, which fixes the binding order
	// in getStatementsForUpdate.
	psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);
	
	// for Delete 
       	String prepareSqlStringForDelete = "delete from SqlServer where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";
	psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);        
	initialized = true;   
    } 

    public boolean fillProperties(DBInterface dbObj,Properties p) {

	SqlServer obj = (SqlServer) dbObj;
	// Returns false and leaves the object untouched when p is null or lacks a name; ownerName is
	// not checked and may be stored as null.
	if (p!= null && p.getProperty ("name") != null) {
	    obj.setName(p.getProperty ("name"));
	    obj.setOwnerName(p.getProperty ("ownerName"));
	    obj.setProperties (p);
	    return true;
	} 
	return false;
    }

    //overidding the base class members
    public Vector getStatementsForGet(String[] args) {
        // The base statements stay first in the Vector and this class's select is appended after
        // them.
        Vector v = super.getStatementsForGet(args);
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement(); 
        try {
                if (preparedStatementForGet!= null) {
                        // args[0] binds to name and args[1] to ownerName, matching the where
                        // clause, so args needs at least two entries.
                        preparedStatementForGet.setString(1,args[0]);
                        preparedStatementForGet.setString(2,args[1]);
			v.addElement(ps);
                } 
        }catch (SQLException sqle) {
            // After a bind failure the select wrapper is not added and only the base statements
            // are returned.
            System.err.println("Exception setting prepared statement for " +  " com.adventnet.nms.appln.mysql.discovery.server.model.SqlServer " + args[0] + ":"  + sqle);
        } 
	return v;
    } 
    /**
     * Nothing specific to this table is added here or in the fillCustomProperties overloads.
     */
    public Vector getCustomStatements (DBInterface dbObj, String[] args)  {
	return   super.getCustomStatements(dbObj,args);
    }
    public void fillCustomProperties (DBInterface dbObj,ResultSet rs, String stmtId) {
	super.fillCustomProperties(dbObj,rs,stmtId);
	return;
    }

    public void fillCustomProperties (DBInterface dbObj,ResultSet rs, PreparedStatement prstmt) {
	super.fillCustomProperties(dbObj,rs,prstmt);
	return;
    }
    public void fillCustomProperties (DBInterface dbObj,ResultSet rs, int id) {
	super.fillCustomProperties(dbObj,rs,id);
	return;
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {  
	SqlServer obj = (SqlServer) dbObj;
	Vector v = super.getStatementsForAdd(dbObj);
	// for the private members
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd  = ps.getPreparedStatement(); 
	if (preparedStatementForAdd != null) {  
	    Properties p = obj.getProperties ();
	    try   { 
		// Every value is read from the object's Properties; a key missing there gives null from
		// getProperty before db2str is applied.
		preparedStatementForAdd.setString(1,db2str(p.getProperty("name")));
		preparedStatementForAdd.setString(2,db2str(p.getProperty("ownerName")));
		preparedStatementForAdd.setString(3,db2str(p.getProperty("url")));
		preparedStatementForAdd.setString(4,db2str(p.getProperty("driverName")));
		preparedStatementForAdd.setString(5,db2str(p.getProperty("command")));
		preparedStatementForAdd.setString(6,db2str(p.getProperty("userName")));
		preparedStatementForAdd.setString(7,db2str(p.getProperty("password")));
		// Added only after all seven parameters are bound, so a SQLException partway through
		// leaves it out of the Vector.
		v.addElement(ps);   
	    } 
            catch (SQLException sqle) {
		System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.mysql.discovery.server.model.SqlServer " + ":" + sqle);
		sqle.printStackTrace();
	    }
	}  
	return v;  
    }

    public Vector getStatementsForDelete(DBInterface dbObj) { 
	SqlServer obj = (SqlServer) dbObj;
	Vector v = super.getStatementsForDelete(dbObj);  
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
	PreparedStatement preparedStatementForDelete  = ps.getPreparedStatement();   
	if (preparedStatementForDelete != null) {   
	    try {
		obj.getProperties ();
		// Unlike add and update, the delete keys come from getName and getOwnerName rather than
		// from the Properties.
		preparedStatementForDelete.setString(1,db2str(obj.getName()));
		preparedStatementForDelete.setString(2,db2str(obj.getOwnerName()));
		v.addElement(ps);   
	    }
	    catch (SQLException sqle) {
		System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.mysql.discovery.server.model.SqlServer " + ":" + sqle);
	    }
	}   
	return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)  {  
	SqlServer obj = (SqlServer) dbObj;
	Vector v = super.getStatementsForUpdate(dbObj);
	//for the private variables
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
	PreparedStatement preparedStatementForUpdate  = ps.getPreparedStatement();  
	if (preparedStatementForUpdate != null) {     
	    try {
		Properties p = obj.getProperties ();
		// Positions 1 to 5 fill the set clause and 6 to 7 the where clause; for a server named
		// "db1" owned by "admin", "db1" goes to 6 and "admin" to 7, so only that row changes.
		preparedStatementForUpdate.setString(1,db2str(p.getProperty("url")));
		preparedStatementForUpdate.setString(2,db2str(p.getProperty("driverName")));
		preparedStatementForUpdate.setString(3,db2str(p.getProperty("command")));
		preparedStatementForUpdate.setString(4,db2str(p.getProperty("userName")));
		preparedStatementForUpdate.setString(5,db2str(p.getProperty("password")));
		preparedStatementForUpdate.setString(6,db2str(p.getProperty("name")));
		preparedStatementForUpdate.setString(7,db2str(p.getProperty("ownerName")));
		v.addElement(ps);  
	    }
	        catch (SQLException sqle) {
		    System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.mysql.discovery.server.model.SqlServer " + ":" + sqle);
		    sqle.printStackTrace();
		}
	}    
	return v;
    }
}
