/*
 * Maps TopoObject instances onto a TopoObject table that sits alongside the ManagedObject table,
 * and supplies the prepared statements used to read, insert, update and delete them. init builds
 * the four SQL strings once, registers each with the RelationalAPI and keeps the returned IDs in
 * static fields. Each getStatementsFor* method then fetches its wrapper by ID, binds the object's
 * values and appends it to the Vector produced by the superclass. init has to run before any
 * statement method, since the IDs and metaData are unset until it does.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTopoObject extends RelationalManagedObject {
	 /**
	  * Static and shared by every instance, so once the first init has registered the statements,
	  * later calls to init skip registration and reuse the same IDs, whatever RelationalAPI they
	  * were given.
	  */
	 static boolean initialized  =false;
	 static int psIDForGet,psIDForAdd,
	 psIDForUpdate,psIDForDelete;

	 public void init(RelationalAPI relapi) {
		super.init(relapi);
		// metaData is only looked up while it is still null, so an already loaded table
		// description is kept.
		if(metaData==null)
			metaData = RelationalUtil.getMetaData("TopoObject");
		if(initialized) return;
 		// Both tables are filtered on the same name and ownerName values, so getStatementsForGet
 		// binds each key twice, once per table.
 		psIDForGet    = relapi.getPreparedStatementID( new String( "select * from ManagedObject," + "TopoObject  where ( " + "ManagedObject."+RelationalUtil.getAlias("name")+" = ? " + " AND " + "ManagedObject."+RelationalUtil.getAlias("ownerName")+" = ? " + " AND " + "TopoObject."+RelationalUtil.getAlias("name")+" = ? " + " AND " + "TopoObject." +RelationalUtil.getAlias("ownerName") + "= ? )" ) );
 		psIDForAdd    = relapi.getPreparedStatementID( getInsertString());
 		psIDForUpdate    = relapi.getPreparedStatementID( getUpdateString());
 		psIDForDelete = relapi.getPreparedStatementID( new String( "delete from "+ "TopoObject" +"  where (" + RelationalUtil.getAlias("name") + "= ?" + " AND " + RelationalUtil.getAlias("ownerName") + " = ? " + ")" ) );
		initialized = true;
 	}

	public boolean fillProperties(DBInterface mo, Properties perf) {
		TopoObject tpo = (TopoObject)mo;
		// A missing Properties object or one without a name leaves the object untouched and
		// reports false.
		if (perf == null || perf.getProperty("name") == null )
			return false;

		tpo.setName( perf.getProperty("name"));
 		tpo.setProperties(perf);

		return true;
	}

	   public void fillCustomProperties(DBInterface mo,ResultSet rs, String key) {

                super.fillCustomProperties(mo,rs,key);


        }

	 public void fillCustomProperties(DBInterface mo, ResultSet rs, PreparedStatement pStmt) {

                super.fillCustomProperties(mo,rs,pStmt);


        }


	public void fillCustomProperties(DBInterface dbiTem, ResultSet rs, int columnNumber) {

		super.fillCustomProperties(dbiTem,rs,columnNumber);

		}

 	/**
 	 * args[0] is bound as the name and args[1] as the ownerName, so args needs at least two
 	 * elements. If binding fails, the error is logged and an empty Vector is returned.
 	 */
 	public Vector getStatementsForGet(String[] args) {
		Vector v = new Vector();
		PreparedStatementWrapper pws = relapi.fetchPreparedStatement( psIDForGet);
		PreparedStatement preparedStatement= pws.getPreparedStatement();
		if ( preparedStatement != null) {
			try
			{
				preparedStatement.setString( 1, args[0] );
				preparedStatement.setString( 2, args[1]);
				preparedStatement.setString( 3, args[0]);
				preparedStatement.setString( 4, args[1]);
				v.addElement(pws);
			} catch( SQLException e ) {
				NmsLogMgr.TOPOERR.fail(  NmsUtil.GetString("Exception setting prepared statement for TOPOOBJECT ") + args[0], e );
			}
		}

		return (v);
	}

	 public Vector getCustomStatements(DBInterface dbi,String[] key) {
                return super.getCustomStatements(dbi,key);
		}

	public Vector getStatementsForAdd( DBInterface dbAgent ) {
		TopoObject templ = (TopoObject)dbAgent;
		// The TopoObject insert is appended after the superclass statements, so the parent row's
		// insert comes first in the Vector.
		Vector v = super.getStatementsForAdd(dbAgent);
		PreparedStatementWrapper pws = relapi.fetchPreparedStatement( psIDForAdd);
		PreparedStatement preparedStatement = pws.getPreparedStatement();

		if ( preparedStatement != null) {
			Properties pread = templ.getProperties();
			try {
                               setValuesForInsert(preparedStatement, pread);
				v.addElement(pws);
			} catch (SQLException se) {
					NmsLogMgr.TOPOERR.fail(  NmsUtil.GetString("Exception setting preparedStatement for TOPOOBJECT:") + se,se );
			}
		}
		return v;
	}

	public Vector getStatementsForDelete( DBInterface dbAgent ) {
		ManagedObject templ = (TopoObject )dbAgent;
		Vector v= super.getStatementsForDelete(dbAgent);
		PreparedStatementWrapper pws = relapi.fetchPreparedStatement( psIDForDelete);
		PreparedStatement preparedStatement = pws.getPreparedStatement();

		if ( preparedStatement != null) {
			try {
				// Unlike the get path, which binds the raw args, delete passes the name and
				// ownerName through db2str before binding.
				preparedStatement.setString(1, db2str(templ.getName()) );
				preparedStatement.setString(2, db2str(templ.getOwnerName()));
				v.addElement(pws);
			} catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(  NmsUtil.GetString("Exception setting preparedStatement for TOPOOBJECT:")+ se,null );
			}
		}
		return v;
	}

	public Vector getStatementsForUpdate( DBInterface dbAgent) {
		TopoObject templ = (TopoObject)dbAgent;
		// The TopoObject update follows the superclass updates in the returned Vector, and is left
		// out if its values cannot be bound.
		Vector v  = super.getStatementsForUpdate(dbAgent);
		PreparedStatementWrapper pws = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement preparedStatement = pws.getPreparedStatement();

		if ( preparedStatement  != null) {
			Properties pread = templ.getProperties();
			try {
                                  setValuesForUpdate(preparedStatement, pread);
				v.addElement(pws);
			} catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("Exception setting preparedStatement for TOPOOBJECT:") + se,se );
			}
		}
		return v;
	}

	String getInsertString() {
		// The insert lists no column names, so setValuesForInsert must bind values in the table's
		// column order. With four columns the result is "INSERT INTO <table> VALUES (?,?,?,? )".
		int len=metaData.getColumnNames().length;
		String query = "INSERT INTO "+ metaData.getTableName()+" VALUES (" ;
		for(int i=0;i<len-1;i++)
			query += "?,";
 		query += "? )" ;
 	return query;
	}

        String getUpdateString() {

            // For non-primary columns a and b and keys name and ownerName, this yields "UPDATE
            // <table> SET a = ?,b = ? WHERE (name = ? AND ownerName = ? )", using aliases. With no
            // non-primary or no primary columns, the last-element index is -1 and the lookup
            // throws.
            String[] pkeys = metaData.getPrimaryKeys();
            String[] noPrimaryKeys = metaData.getNonPrimaryKeys();

            String query = "UPDATE  " + metaData.getTableName() + " SET ";
            int nonPriCount = noPrimaryKeys.length;
            for (int i = 0; i < nonPriCount - 1; i++) {
                query = query + RelationalUtil.getAlias(noPrimaryKeys[i]) + " = ?,";
            }
            query = query + RelationalUtil.getAlias(noPrimaryKeys[nonPriCount - 1]) + " = ?";

            query = query + " WHERE (";

            for (int i = 0; i < pkeys.length - 1; i++) {
                String aliasName = pkeys[i];
                query =
                        query
                        + RelationalUtil.getAlias(aliasName)
                        + " = ?"
                        + " AND ";
            }
            String aliasName = pkeys[pkeys.length - 1];
            query =
                    query
                    + RelationalUtil.getAlias(aliasName)
                    + " = ?"
                    + " )";
            return query;
        }
        
        public boolean isColumnPresent(String column)
	{
		// Checks this table's metaData first and falls back to the superclass lookup for columns
		// this table does not hold.
		if(metaData!=null && metaData.containsColumn(column))
		return true;
		else
		return super.isColumnPresent(column);
	}
 }
