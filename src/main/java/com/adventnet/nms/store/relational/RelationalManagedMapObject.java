/*
 * Reads ManagedMapObject data from the relational store. The first init builds and registers the
 * shared statements. These are a ManagedObject query outer-joined to Network in three
 * database-specific forms, two unjoined fallback queries, and one lookup each on MapSymbol,
 * MapContainer and MapGroup. getStatementsForGet picks statements by the database name kept per
 * instance and binds name and ownerName, and fillProperties moves the returned columns onto the
 * object. getCustomStatements binds the three map lookups, and fillCustomProperties uses the
 * statement id to choose which template each row feeds. Add, delete and update return null.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.mapdb.ManagedMapObject;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalManagedMapObject extends RelationalObject
{
    static boolean initialized = false;
    /**
     * Ids registered once by init and shared by every instance. The custom ids are also compared
     * in fillCustomProperties to tell which table a result set came from.
     */
    static int psIDForGetInOracle;
    static int psIDForGetInMysqlAndHsql;
    static int psIDForGetInMssqlAndSybase;
    static int psIDForGet1;
    static int psIDForGet2;
    static int psIDForCustom1;
    static int psIDForCustom2;
    static int psIDForCustom3;

    private String dbName = null;


    public void init(RelationalAPI relapi){
		super.init(relapi);
		// per-instance field, so it is set even when the shared statements already exist
		dbName = PureServerUtils.getDatabaseName();
		if (initialized) {
			return;
		}

		// Placeholders 1 and 2 are ManagedObject name and ownerName. The LEFT JOIN keeps objects
		// that have no Network row and leaves discover null for them.
		String prepareSqlStringForGetInMysqlAndHsql = "select ManagedObject."+RelationalUtil.getAlias("name")+", ManagedObject."+RelationalUtil.getAlias("ownerName")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+ " from ManagedObject "+
		"LEFT JOIN Network ON ManagedObject."+RelationalUtil.getAlias("name")+" = Network."+RelationalUtil.getAlias("name")+
		" where ( (ManagedObject."+RelationalUtil.getAlias("name")+" = ?) AND (ManagedObject."+RelationalUtil.getAlias("ownerName")+" = ?) )";

		psIDForGetInMysqlAndHsql = relapi.getPreparedStatementID(prepareSqlStringForGetInMysqlAndHsql);

		// Same columns and parameters, written with the (+) outer-join marker on the Network side
		// instead of LEFT JOIN.
		String prepareSqlStringForGetInOracle = "select ManagedObject."+RelationalUtil.getAlias("name")+", ManagedObject."+RelationalUtil.getAlias("ownerName")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+
		" from ManagedObject, Network where Network."+RelationalUtil.getAlias("name")+"(+) = ManagedObject."+RelationalUtil.getAlias("name")+" AND ( (ManagedObject."+RelationalUtil.getAlias("name")+"=?) AND (ManagedObject."+RelationalUtil.getAlias("ownerName")+"=?) )";

		psIDForGetInOracle = relapi.getPreparedStatementID(prepareSqlStringForGetInOracle);

		String prepareSqlStringForGetInMssqlAndSybase = "select ManagedObject."+RelationalUtil.getAlias("name")+", ManagedObject."+RelationalUtil.getAlias("ownerName")+", ManagedObject."+RelationalUtil.getAlias("type")+", ManagedObject."+RelationalUtil.getAlias("status")+", ManagedObject."+RelationalUtil.getAlias("managed")+", Network."+RelationalUtil.getAlias("discover")+ " from ManagedObject "+
		"LEFT JOIN Network on ManagedObject."+RelationalUtil.getAlias("name")+" = Network."+RelationalUtil.getAlias("name")+
		" WHERE  ( (ManagedObject."+RelationalUtil.getAlias("name")+"=?) AND (ManagedObject."+RelationalUtil.getAlias("ownerName")+"=?) )";
		psIDForGetInMssqlAndSybase = relapi.getPreparedStatementID(prepareSqlStringForGetInMssqlAndSybase);

		// The fallback pair splits the join: ManagedObject columns here, and Network's discover
		// matched by both name and ownerName in the next query.
		String prepareSqlStringForGet1 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("ownerName")+","+RelationalUtil.getAlias("type")+","+RelationalUtil.getAlias("status")+","+RelationalUtil.getAlias("managed")+" from ManagedObject where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ) )";

		psIDForGet1 = relapi.getPreparedStatementID(prepareSqlStringForGet1);

		String prepareSqlStringForGet2 = "select "+RelationalUtil.getAlias("discover")+" from Network where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ) )";

		psIDForGet2 = relapi.getPreparedStatementID(prepareSqlStringForGet2);

		// Each of the three lookups returns name, mapName and ownerName in that order, which
		// fillCustomProperties reads by position.
		String prepareSqlStringForCustom1 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapSymbol where ( ( "+RelationalUtil.getAlias("objName")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ) )";

		psIDForCustom1 =relapi.getPreparedStatementID(prepareSqlStringForCustom1);

		String prepareSqlStringForCustom2 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapContainer where ( ( "+RelationalUtil.getAlias("objName")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ) )";

		psIDForCustom2 =relapi.getPreparedStatementID(prepareSqlStringForCustom2);

		String prepareSqlStringForCustom3 = "select "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("mapName")+","+RelationalUtil.getAlias("ownerName")+" from MapGroup where ( ( "+RelationalUtil.getAlias("objName")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ) )";

		psIDForCustom3 =relapi.getPreparedStatementID(prepareSqlStringForCustom3);

		initialized = true;
    }

    public boolean fillProperties(DBInterface dbObj, Properties p){
		ManagedMapObject obj = (ManagedMapObject)dbObj;
		// A row without name is rejected. Otherwise name is taken out of the properties into the
		// object name and managed is re-keyed as isManaged, so neither original key reaches
		// setProperties.
		if (p == null || p.getProperty("name") == null){
			return false;
		}
		obj.setObjName((String)p.remove("name"));
		p.put("isManaged",p.remove("managed"));
		obj.setProperties(p);
		return true;
	}

    public Vector getStatementsForGet(String[] dbParams){
		Vector v = new Vector();
		PreparedStatementWrapper ps = null;
		PreparedStatement preparedStatementForGet = null;
		// Names are matched exactly, except TIMESTEN, which ignores case. Any database not listed
		// falls to the two-query branch. dbParams[0] binds name and dbParams[1] binds ownerName.
		if (dbName.equals("MYSQL") || dbName.equals("HYPERSONICSQL") || dbName.equals("INFORMIX") || dbName.equals("POSTGRESQL") || dbName.equals("SOLID")) {
			ps = relapi.fetchPreparedStatement(psIDForGetInMysqlAndHsql);
			preparedStatementForGet = ps.getPreparedStatement();
			// A missing underlying statement or a binding failure leaves that statement out, so
			// the Vector can come back empty.
			if (preparedStatementForGet != null) {
				try {
					preparedStatementForGet.setString(1,dbParams[0]);
					preparedStatementForGet.setString(2,dbParams[1]);
					v.addElement(ps);
				} catch (SQLException sqle) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedMapObject ")+dbParams[0]+" "+dbParams[1]+" : ", sqle);
				}
			}
		}
		else if (dbName.equals("ORACLE") || dbName.equalsIgnoreCase("TIMESTEN")) {
			ps = relapi.fetchPreparedStatement(psIDForGetInOracle);
			preparedStatementForGet = ps.getPreparedStatement();
			if (preparedStatementForGet != null) {
				try {
					preparedStatementForGet.setString(1,dbParams[0]);
					preparedStatementForGet.setString(2,dbParams[1]);
					v.addElement(ps);
				} catch (SQLException sqle) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedMapObject ")+dbParams[0]+" "+dbParams[1]+" : ", sqle);
				}
			}
		}
		else if (dbName.equals("MSSQL") || dbName.equals("SYBASE")) {
			ps = relapi.fetchPreparedStatement(psIDForGetInMssqlAndSybase);
			preparedStatementForGet = ps.getPreparedStatement();
			if (preparedStatementForGet != null) {
				try {
					preparedStatementForGet.setString(1,dbParams[0]);
					preparedStatementForGet.setString(2,dbParams[1]);
					v.addElement(ps);
				} catch (SQLException sqle) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedMapObject ")+dbParams[0]+" "+dbParams[1]+" : ", sqle);
				}
			}
		}
		else {
			// Two statements are returned here, ManagedObject first and Network second, each bound
			// with the same name and ownerName.
			ps = relapi.fetchPreparedStatement(psIDForGet1);
			preparedStatementForGet = ps.getPreparedStatement();
			if (preparedStatementForGet != null) {
				try {
					preparedStatementForGet.setString(1,dbParams[0]);
					preparedStatementForGet.setString(2,dbParams[1]);
					v.addElement(ps);
				} catch (SQLException sqle) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedMapObject ")+dbParams[0]+" "+dbParams[1]+" : ", sqle);
				}
			}
			ps = relapi.fetchPreparedStatement(psIDForGet2);
			preparedStatementForGet = ps.getPreparedStatement();
			if (preparedStatementForGet != null) {
				try {
					preparedStatementForGet.setString(1,dbParams[0]);
					preparedStatementForGet.setString(2,dbParams[1]);
					v.addElement(ps);
				} catch (SQLException sqle) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception setting prepared statement for ManagedMapObject ")+dbParams[0]+" "+dbParams[1]+" : ", sqle);
				}
			}
		}

		return v;
    }

    public Vector getCustomStatements(DBInterface dbObj, String[] dbParams){
		Vector v = new Vector();
		// The order of these calls fixes the order in the Vector: symbols, then containers, then
		// groups.
		addCustomStatement(v, psIDForCustom1, dbParams, "Exception setting preparedStatement for ManagedMapObject:");
		addCustomStatement(v, psIDForCustom2, dbParams, "Exception setting preparedStatement for ManagedMapObject: for containers ");
		addCustomStatement(v, psIDForCustom3, dbParams, "Exception setting preparedStatement for ManagedMapObject: for groups ");
		return v;
    }
	
	/**
	 * Only a fully bound statement is added. A wrapper whose statement is missing, or whose
	 * binding fails, goes back through returnPreparedStatement instead of being kept. Arguments
	 * pass through db2str before binding, which the get path does not do.
	 */
	private void addCustomStatement(Vector statements, int statementId, String[] args, String errorMessage)
	{
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(statementId);
		if (ps == null) {
			return;
		}
		PreparedStatement preparedCustomStatement = ps.getPreparedStatement();
		if (preparedCustomStatement == null) {
			relapi.returnPreparedStatement(ps);
			return;
		}
		try {
			preparedCustomStatement.setString(1,db2str(args[0]));
			preparedCustomStatement.setString(2,db2str(args[1]));
			statements.addElement(ps);
		} catch (SQLException sqle) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(errorMessage), sqle);
			relapi.returnPreparedStatement(ps);
		}
	}

    /**
     * Only the int-id overload does any work; this one and the PreparedStatement overload leave
     * the object unchanged.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String dbName)
    {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {

    }

    /**
     * Routes each row by comparing psID with the three custom ids, so an id matching none adds
     * nothing. A row whose owner string is "NULL" is keyed by map name alone, and other rows by
     * map name and owner joined with a tab. For example, name n1, map m1 and owner o1 give key
     * "m1\to1" and value "n1\tm1\to1", while owner "NULL" gives key "m1" and value "n1\tm1". A
     * SQLException stops the loop and is logged, and rows already added stay on the object.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int psID){
		try{
		ManagedMapObject obj = (ManagedMapObject)dbObj;
		while (rs.next()){
			String name = rs.getString(1);
			String mapname = rs.getString(2);
			String ownername = rs.getString(3);
			if (ownername.equals("NULL")){
				if (psID == psIDForCustom1){
					obj.addToSymbolTemplate(mapname,name+"\t"+mapname);
				}
				if (psID == psIDForCustom2){
					obj.addToContainerTemplate(mapname,name+"\t"+mapname);
				}
				if (psID == psIDForCustom3){
					obj.addToGroupTemplate(mapname,name+"\t"+mapname);
				}
			}
			else{
				if (psID == psIDForCustom1){
					obj.addToSymbolTemplate(mapname+"\t"+ownername,name+"\t"+mapname+"\t"+ownername);
				}
				if (psID == psIDForCustom2){
					obj.addToContainerTemplate(mapname+"\t"+ownername,name+"\t"+mapname+"\t"+ownername);
				}
				if (psID == psIDForCustom3){
					obj.addToGroupTemplate(mapname+"\t"+ownername,name+"\t"+mapname+"\t"+ownername);
				}
			}
		}
		}catch(SQLException sqlex){
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception getting custom properties of ManagedMapObject "),sqlex);
		}
    }

    /**
     * Callers receive null, not an empty Vector, from this method and from delete and update, so
     * this type has no write statements.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
	{
		return null;
    }

    public Vector getStatementsForDelete(DBInterface dbObj)
	{
		return null;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		return null;
    }
}
