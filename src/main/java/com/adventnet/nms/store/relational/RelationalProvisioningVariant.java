/*
 * Maps ProvisioningVariant objects to two tables: one ProvisioningVariant row holding the id and
 * description, and ProvisioningVariantProps rows holding one key/value pair each from the
 * variant's properties. init must run first: it registers the fixed SQL with the RelationalAPI,
 * caches the statement IDs in static fields and checks the database product name. The
 * getStatementsFor methods fetch pooled wrappers, bind them from the object and return them in a
 * Vector. Property rows are instead inserted or deleted on the spot, and their wrappers are handed
 * back to the pool. fillProperties and fillCustomProperties copy read values back into the object.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.provisioning.ProvLogger;
import com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RelationalProvisioningVariant {

	/**
	 * Static, so it is shared by every instance; once set, later calls to init on any instance
	 * return without doing anything.
	 */
	static boolean initialized = false;

	/**
	 * IDs from relapi.getPreparedStatementID for the SQL registered in init; each method passes
	 * one to fetchPreparedStatement to obtain a pooled wrapper.
	 */
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	static int psIDForUpdate;
        static int psIDForCustomDelete;

	protected RelationalAPI relapi; 

	/**
	 * Set when the product name contains "solid" or "flowengine"; then each property row written
	 * on the spot is followed by commitAllNonTransactionConnections if the pool is not inside a
	 * transaction.
	 */
	private boolean isSolid = false;
	private com.adventnet.management.transaction.ConnectionPool cp;

	public void init(RelationalAPI relapitobeused) {
		String sql; 

		if (initialized) {
			return;
		}

		relapi = relapitobeused;

		// register the prepared statements used by this class
		sql = "select * from ProvisioningVariant where ( "+RelationalUtil.getAlias ( "variantId" ) +" = ? )";
		psIDForGet = relapi.getPreparedStatementID(sql);

		// Positional insert, so getStatementsForAdd binds description first and variantId second,
		// in the table's column order.
		sql = "insert into ProvisioningVariant values (  ?, ? )";
		psIDForAdd = relapi.getPreparedStatementID(sql);

		sql = "update ProvisioningVariant set "+ RelationalUtil.getAlias ( "description" ) + " = ?" + " where ( " + "( "+RelationalUtil.getAlias ( "variantId" ) +" = ? )" + ")";
		psIDForUpdate = relapi.getPreparedStatementID(sql);

		sql = "delete from ProvisioningVariant where ( ( "+RelationalUtil.getAlias ( "variantId" ) +" = ? )" + ")";
		psIDForDelete = relapi.getPreparedStatementID(sql); 

                // Removes every property row of one variant; used when deleting a variant and
                // before rewriting its properties in an update.
                sql = "delete from ProvisioningVariantProps where ( "+RelationalUtil.getAlias( "variantId" ) +" = ? )";
                psIDForCustomDelete = relapi.getPreparedStatementID(sql); 

		initialized=true;
                cp = relapi.getConnectionPool();
                
                try
                {
                    // A failure here only logs and leaves isSolid false; initialized is already
                    // true, so the statement IDs stay in use.
                    String temp = (relapi.getConnection().getMetaData().getDatabaseProductName()).toLowerCase();
                    if ((temp.toLowerCase().indexOf("solid") != -1) || (temp.toLowerCase().indexOf("flowengine") != -1)) 
                        isSolid = true;
     
                }catch(Exception ex){
                    ProvLogger.PROVERR.log(NmsUtil.GetString("Exception while getting database name"),1); 
                }
	}

	public boolean fillProperties(Object obj, Properties props) {
		boolean flag=true;
		((ProvisioningVariant) obj).setDescription(props.getProperty("description"));
		return flag;    
	}

	/**
	 * Binds only memberIDS[0] as the variant id, so the array needs at least one element; a bind
	 * failure is printed and an empty Vector returned.
	 */
	public Vector getStatementsForGet(String[] memberIDS) {
		PreparedStatement ps = null;
		PreparedStatementWrapper psw = null;
		Vector statements = new Vector();

		psw = relapi.fetchPreparedStatement(psIDForGet);
		ps = psw.getPreparedStatement();

		if (ps != null) {
			try { 
				ps.setString(1,memberIDS[0]);
				statements.addElement(psw);
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}
		return statements;
	}

	public Vector getCustomStatements (Object obj,String[] memberIDS) {
		Vector statements= new Vector(1);
		PreparedStatementWrapper psw;
		PreparedStatement ps;
		int psID;
		String sql;

		// This SQL has no cached ID, so its ID is looked up on every call; the id comes from the
		// object, not memberIDS, and a null id is bound as the text "NULL".
		sql = "select * from ProvisioningVariantProps where ( "+RelationalUtil.getAlias("variantId") +" = ? )" ;
		psID = relapi.getPreparedStatementID(sql);
		psw = relapi.fetchPreparedStatement(psID);
		ps = psw.getPreparedStatement();
		ProvisioningVariant onj = (ProvisioningVariant)obj;

		if(ps != null) {
			try {
				ps.setString(1, db2str(onj.getVariantId()));
				statements.addElement(psw);
			} catch(SQLException e) { 
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}
		return statements;
	}

	/**
	 * These two overloads do nothing; property rows are read only by the int overload below.
	 */
	public void fillCustomProperties(Object onj,ResultSet rs,String mode) { 
	}
	public void fillCustomProperties(Object onj,ResultSet rs,PreparedStatement ps)  { 
	}

	public void fillCustomProperties(Object obj,ResultSet rs,int psID)  { 
		if(obj != null && rs != null)
		{
			ProvisioningVariant onj = (ProvisioningVariant)obj;
			try{
				// Column 2 is the key and column 3 the value, the same variantId, key, value order
				// the inserts bind; a SQLException ends the loop, keeping properties read so far.
				while (rs.next()) {
					onj.setProperty(rs.getString(2), rs.getString(3));
				}
			}
			catch(SQLException se){
				se.printStackTrace();
				String src = null;
				if (se.getMessage() != null) {
					src = se.getMessage();
				} else {
					src = se.toString();
				}
				ProvLogger.PROVERR.log(MessageFormat.format(NmsUtil.GetString("Could not able to get variant properties: {0}"), new Object[] {src} ),1);
			}
		}
	}

	/**
	 * The variant row is only bound and put in the Vector, while each property row is inserted and
	 * its wrapper returned to the pool within this call.
	 */
	public Vector getStatementsForAdd(Object obj) throws NmsStorageException {
		PreparedStatement ps = null;
		PreparedStatementWrapper psw = null;
		int i=1,psID;
		String sql;
		Vector statements = new Vector();

		ProvisioningVariant onj = (ProvisioningVariant)obj; 
		psw = relapi.fetchPreparedStatement(psIDForAdd);
		ps = psw.getPreparedStatement();

		if (ps != null) {
			try { 
				ps.setString(i++, db2str(onj.getDescription()));
				ps.setString(i++, db2str(onj.getVariantId()));
				statements.addElement(psw);
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}

		Properties properties;
		String variantId;
		properties = onj.getProperties();
		variantId = onj.getVariantId();
		sql = "insert into ProvisioningVariantProps values (  ?, ?, ? )";
		String key,val;
		// One insert per property name: with {a=1, b=2} it runs (id, a, 1) and (id, b, 2), each on
		// a wrapper fetched for the same SQL; a null statement ends the call with null.
		for (Enumeration e = properties.propertyNames ();e.hasMoreElements();) {
			psID = relapi.getPreparedStatementID(sql);
			psw = relapi.fetchPreparedStatement(psID);
			ps = psw.getPreparedStatement();

			if (ps == null)  {
				ProvLogger.PROVERR.log(NmsUtil.GetString("Unable to get PreparedStatement for inserting values into the ProvisioningVariantProps table"),1);
				return null;
			}

			key = (String) e.nextElement ();
			val = properties.getProperty(key);
			try {
				i = 1;
				ps.setString(i++, db2str(variantId));
				ps.setString(i++, db2str(key));
				ps.setString(i++, db2str(val));
				psw.getPreparedStatement().executeUpdate();
				if(isSolid)
				{
					if(!cp.isInTransaction())
					{
						cp.commitAllNonTransactionConnections();
					}
				}
			} catch(SQLException ex) {
				String src = null;
				if (ex.getMessage() != null) {
					src = ex.getMessage();
				} else {
					src = ex.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
				throw new NmsStorageException(ex.getMessage(),ex);
			} finally {
				relapi.returnPreparedStatement(psw);
			}
		}
		return statements;  
	}

	public Vector getStatementsForDelete(Object obj)  {
		PreparedStatement ps = null;
		PreparedStatementWrapper psw = null,psw2 = null;
		Vector statements = new Vector();

		ProvisioningVariant onj = (ProvisioningVariant)obj;

		// The Vector gets the variant row delete first and the property rows delete second; either
		// is left out if its statement is null or binding fails.
		psw = relapi.fetchPreparedStatement(psIDForDelete);
		ps = psw.getPreparedStatement();

		if (ps != null) {
			try { 
				ps.setString(1, db2str(onj.getVariantId()));
				statements.addElement(psw);
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}

		psw2 = relapi.fetchPreparedStatement(psIDForCustomDelete);
		ps = psw2.getPreparedStatement();

		if (ps != null) {
			try {
				ps.setString(1, db2str(onj.getVariantId()));
				statements.addElement(psw2);
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}
		return statements;
	}

	/**
	 * Binds the description update into the Vector, then in this call deletes all property rows of
	 * the variant and inserts one per current property. Example: stored {a=1, b=2} with the object
	 * now {a=5} leaves only (id, a, 5).
	 */
	public Vector getStatementsForUpdate(Object obj) throws NmsStorageException {
		PreparedStatement ps = null;
		PreparedStatementWrapper psw = null,psw2 = null;
		PreparedStatement ps2 = null;
		int i=1,psID;
		String sql;
		Vector statements = new Vector();

		ProvisioningVariant onj = (ProvisioningVariant)obj;	

		psw = relapi.fetchPreparedStatement(psIDForUpdate);
		ps = psw.getPreparedStatement();

		if (ps != null) {
			try { 
				// Order follows the SQL from init: description at 1, the variantId of the where
				// clause at 2.
				ps.setString(1, db2str(onj.getDescription()));
				ps.setString(2, db2str(onj.getVariantId()));
				statements.addElement(psw);
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
			}
		}
		psw2 = relapi.fetchPreparedStatement(psIDForCustomDelete);
		ps2 = psw2.getPreparedStatement();
		if (ps2 != null) {
			try {
				ps2.setString(1, db2str(onj.getVariantId()));
				psw2.getPreparedStatement().executeUpdate();
				if(isSolid)
				{
					if(!cp.isInTransaction())
					{
						cp.commitAllNonTransactionConnections();
					}
				}
			} catch(SQLException e) {
				String src = null;
				if (e.getMessage() != null) {
					src = e.getMessage();
				} else {
					src = e.toString();
				}
				System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
				// A failed delete ends the update before any property is inserted.
				throw new NmsStorageException(e.getMessage(),e);
			} finally {
				relapi.returnPreparedStatement(psw2);
			}
		}    
		Properties properties;
		String variantId;
		properties = onj.getProperties();
		variantId = onj.getVariantId();
		sql = "insert into ProvisioningVariantProps values (  ?, ?, ? )";
		String key,val;
		for (Enumeration e = properties.propertyNames ();e.hasMoreElements();) {
			psID = relapi.getPreparedStatementID(sql);
			psw = relapi.fetchPreparedStatement(psID);
			ps = psw.getPreparedStatement();

			if(ps != null) {
				// nextElement is read only when a statement was obtained; a null statement ends
				// the call with null instead of skipping the key.
				key = (String) e.nextElement ();
				val = properties.getProperty(key);
				try {
					i = 1;
					ps.setString(i++, db2str(variantId));
					ps.setString(i++, db2str(key));
					ps.setString(i++, db2str(val));
					psw.getPreparedStatement().executeUpdate();
					if(isSolid)
					{
						if(!cp.isInTransaction())
						{
							cp.commitAllNonTransactionConnections();
						}
					}
				} catch(SQLException ex) {
					String src = null;
					if (ex.getMessage() != null) {
						src = ex.getMessage();
					} else {
						src = ex.toString();
					}
					System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in setting prepared statement for ProvisioningVariant: {0}"), new Object[] {src} ));
					throw new NmsStorageException(ex.getMessage(),ex);
				} 
				finally {
					relapi.returnPreparedStatement(psw);
				}
			}
			else {
				ProvLogger.PROVERR.log(NmsUtil.GetString("Unable to get PreparedStatement for inserting values into the ProvisioningVariantProps table"),1);
				return null;
			}
		}
		return statements;
	}

	/**
	 * Null becomes the text "NULL" rather than SQL NULL, so a null field is stored as that text.
	 */
	protected String db2str( String str ) {   return ( ( str != null ) ? str : "NULL" ); }
}
