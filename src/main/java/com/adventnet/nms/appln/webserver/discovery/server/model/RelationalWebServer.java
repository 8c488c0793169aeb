/*
 * Persists WebServer objects as rows of a WebServer table using four prepared statements, select,
 * insert, update and delete, each matched on name and ownerName. init registers them once with the
 * relational API and keeps their IDs in static fields shared across instances; each
 * getStatementsFor method fetches the wrapper by ID, binds values, and appends it to the Vector
 * returned by the base class. depth is the only column bound as an integer, parsed from its text
 * in the object's Properties, and every other column is bound as a string. init must run before
 * the statement methods so the IDs are set.
 */
package com.adventnet.nms.appln.webserver.discovery.server.model;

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

public class RelationalWebServer extends RelationalInetService {
    /**
     * A static flag, so after the first init every further call from any instance only runs
     * super.init.
     */
    static boolean initialized = false;
    /**
     * Stay zero until init has registered the statements and stored the IDs returned for them.
     */
    static int psIDForGet;
    static int psIDForAdd;       
    static int psIDForDelete;
    static int psIDForUpdate;
    public void init(RelationalAPI relapi) {
	// Runs before the flag check so each instance still gets its base-class setup.
	super.init(relapi);
	if(initialized) {
	    return;
	}
	//For Get
	String prepareSqlStringForGet = "select * from WebServer where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";
	psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	
	// for Add 
	String prepareSqlStringForAdd = "insert into WebServer values (  ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";   
	// Ten positional placeholders with no column list; getStatementsForAdd binds them as name,
	// ownerName, uri, depth, searchString, outOfDomain, loadGifs, useSSL, userName, password.
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd); 
	
	//For Update

	String prepareSqlStringForUpdate = "update WebServer set "+RelationalUtil.getAlias("uri")+" = ?," + RelationalUtil.getAlias("depth")+" = ?," + RelationalUtil.getAlias("searchString")+" = ?," + RelationalUtil.getAlias("outOfDomain")+" = ?," + RelationalUtil.getAlias("loadGifs")+" = ?," + RelationalUtil.getAlias("useSSL")+" = ?," + RelationalUtil.getAlias("userName")+" = ?," + RelationalUtil.getAlias("password")+" = ?  where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";

	// Eight set columns then the two keys, so update binds name at 9 and ownerName at 10.
	psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);
	
	// for Delete 
       	String prepareSqlStringForDelete = "delete from WebServer where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+ RelationalUtil.getAlias("ownerName") +" = ? ))";
	psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);        
	initialized = true;   
    } 

    public boolean fillProperties(DBInterface dbObj,Properties p) {

	WebServer obj = (WebServer) dbObj;
	// A Properties without a name is rejected with false and nothing is copied; ownerName may be
	// null and is stored as it is.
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
        // The select wrapper is appended after whatever the base class returns.
        Vector v = super.getStatementsForGet(args);
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement(); 
        try {
                if (preparedStatementForGet!= null) {
                        // args[0] is the name and args[1] the owner name, in where-clause order;
                        // fewer than two entries throws before anything is bound.
                        preparedStatementForGet.setString(1,args[0]);
                        preparedStatementForGet.setString(2,args[1]);
			v.addElement(ps);
                } 
        }catch (SQLException sqle) {
            // On failure the error is printed and the Vector goes back without the select wrapper.
            System.err.println("Exception setting prepared statement for " +  " com.adventnet.nms.appln.webserver.discovery.server.model.WebServer " + args[0] + ":"  + sqle);
        } 
	return v;
    } 
    /**
     * Delegates unchanged, as do the three fillCustomProperties overloads below.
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
	WebServer obj = (WebServer) dbObj;
	Vector v = super.getStatementsForAdd(dbObj);
	// for the private members
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd  = ps.getPreparedStatement(); 
	if (preparedStatementForAdd != null) {  
	    Properties p = obj.getProperties ();
	    try   { 
		preparedStatementForAdd.setString(1,db2str(p.getProperty("name")));
		preparedStatementForAdd.setString(2,db2str(p.getProperty("ownerName")));
		preparedStatementForAdd.setString(3,db2str(p.getProperty("uri")));
		{
 		    // A depth of "3" is parsed to 3 and bound with setInt; a missing or non-numeric depth
 		    // throws NumberFormatException, which the SQLException handler does not catch, so it
 		    // leaves this method.
 		    int i=Integer.parseInt(p.getProperty("depth"));
		    preparedStatementForAdd.setInt(4,i);
		} 
		// Values go in table column order, each read from the Properties, so a key absent there
		// yields null before db2str is applied.
		preparedStatementForAdd.setString(5,db2str(p.getProperty("searchString")));
		preparedStatementForAdd.setString(6,db2str(p.getProperty("outOfDomain")));
		preparedStatementForAdd.setString(7,db2str(p.getProperty("loadGifs")));
		preparedStatementForAdd.setString(8,db2str(p.getProperty("useSSL")));
		preparedStatementForAdd.setString(9,db2str(p.getProperty("userName")));
		preparedStatementForAdd.setString(10,db2str(p.getProperty("password")));
		// Only reached when all ten parameters bind, so a failed bind leaves the insert out of the
		// returned Vector.
		v.addElement(ps);   
	    } 
            catch (SQLException sqle) {
		System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.webserver.discovery.server.model.WebServer " + ":" + sqle);
		sqle.printStackTrace();
	    }
	}  
	return v;  
    }

    public Vector getStatementsForDelete(DBInterface dbObj) { 
	WebServer obj = (WebServer) dbObj;
	Vector v = super.getStatementsForDelete(dbObj);  
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
	PreparedStatement preparedStatementForDelete  = ps.getPreparedStatement();   
	if (preparedStatementForDelete != null) {   
	    try {
		obj.getProperties ();
		// The keys are taken from getName and getOwnerName, not from the Properties as in add and
		// update.
		preparedStatementForDelete.setString(1,db2str(obj.getName()));
		preparedStatementForDelete.setString(2,db2str(obj.getOwnerName()));
		v.addElement(ps);   
	    }
	    catch (SQLException sqle) {
		System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.webserver.discovery.server.model.WebServer " + ":" + sqle);
	    }
	}   
	return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)  {  
	WebServer obj = (WebServer) dbObj;
	Vector v = super.getStatementsForUpdate(dbObj);
	//for the private variables
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
	PreparedStatement preparedStatementForUpdate  = ps.getPreparedStatement();  
	if (preparedStatementForUpdate != null) {     
	    try {
		Properties p = obj.getProperties ();
		preparedStatementForUpdate.setString(1,db2str(p.getProperty("uri")));
		{
 		    // Same parsing as in add; here depth is the second set column, so a value of "3" is
 		    // bound as 3 at position 2.
 		    int i=Integer.parseInt(p.getProperty("depth"));
		    preparedStatementForUpdate.setInt(2,i);
		} 
		preparedStatementForUpdate.setString(3,db2str(p.getProperty("searchString")));
		preparedStatementForUpdate.setString(4,db2str(p.getProperty("outOfDomain")));
		preparedStatementForUpdate.setString(5,db2str(p.getProperty("loadGifs")));
		preparedStatementForUpdate.setString(6,db2str(p.getProperty("useSSL")));
		preparedStatementForUpdate.setString(7,db2str(p.getProperty("userName")));
		preparedStatementForUpdate.setString(8,db2str(p.getProperty("password")));
		// The where keys bind last, at 9 and 10, so only the row with this name and ownerName is
		// updated.
		preparedStatementForUpdate.setString(9,db2str(p.getProperty("name")));
		preparedStatementForUpdate.setString(10,db2str(p.getProperty("ownerName")));
		v.addElement(ps);  
	    }
	        catch (SQLException sqle) {
		    System.err.println("Exception setting preparedStatement for " + " com.adventnet.nms.appln.webserver.discovery.server.model.WebServer " + ":" + sqle);
		    sqle.printStackTrace();
		}
	}    
	// Base-class statements are returned even when binding this class's update failed.
	return v;
    }
}
