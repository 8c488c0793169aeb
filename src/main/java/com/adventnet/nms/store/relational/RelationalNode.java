/*
 * Persists Node topology objects across the ManagedObject, TopoObject and Node tables, where each
 * row is keyed by name and ownerName. The add, delete and update methods start from the
 * superclass's statement Vector and append one Node-table statement, so the parent rows'
 * statements come first. getCustomStatements appends a join over IpAddress and TopoObject.
 * fillCustomProperties recognizes that join's results by statement ID and turns them into the
 * node's IP address and parent network lists. Statement IDs are static and registered once per
 * class, while appendDomainName is recomputed on every init.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalNode extends RelationalTopoObject {
	static boolean initialized = false;

	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForUpdate;
	static int psIDForDelete;
	static int psIDForCustomStatement1;

	/**
	 * Reassigned on each init, but the custom query's column list is fixed by whichever init first
	 * registered it; fillCustomProperties therefore checks the actual column count.
	 */
	boolean appendDomainName = false;

	public RelationalNode() { }

	public void init(RelationalAPI rapi) {
		super.init(rapi);
		appendDomainName = NetWatchUtil.isDomainNameColumnExist();

		if(initialized) {
			return;
		}

		// The same name and owner are matched in all three tables, giving six placeholders that
		// getStatementsForGet fills alternately from keys[0] and keys[1].
		String query = new String("select * from ManagedObject,TopoObject,Node " + " where ( ManagedObject." +
				RelationalUtil.getAlias("name")+" = ? "+" AND ManagedObject." + RelationalUtil.getAlias("ownerName") +
				" = ? "+" AND TopoObject." + RelationalUtil.getAlias("name")+" = ? "+ " AND TopoObject." + RelationalUtil.getAlias("ownerName") +
				" = ? "+" AND Node." + RelationalUtil.getAlias("name")+" = ? "+ " AND Node." + RelationalUtil.getAlias("ownerName") + " = ? " + ")");
		psIDForGet = rapi.getPreparedStatementID(query);

		// The three values are bound in the order name, isRouter, ownerName.
		query = new String("insert into Node " + " values (?,?,?)");
		psIDForAdd = rapi.getPreparedStatementID(query);

		// Only isRouter is written; name and ownerName locate the row.
		query = new String("update Node set "+RelationalUtil.getAlias("isRouter")+" = ?" + " where ("+RelationalUtil.getAlias("name")+ "= ?" + " AND "+RelationalUtil.getAlias("ownerName")+ " = ? )");
		psIDForUpdate = rapi.getPreparedStatementID(query);

		query = new String("delete from Node " + " where ("+RelationalUtil.getAlias("name")+ "= ?" + " AND "+RelationalUtil.getAlias("ownerName")+ " = ? )");
		psIDForDelete = rapi.getPreparedStatementID(query);

		// Result columns are 1 ipAddress, 2 ownerName and 3 parentNet, plus 4 domainName when the
		// domain column exists.
		String customQuery = "select TopoObject."+RelationalUtil.getAlias("ipAddress")+", TopoObject."+RelationalUtil.getAlias("ownerName")+" , IpAddress."+RelationalUtil.getAlias("parentNet");

		if(appendDomainName) customQuery = customQuery+", TopoObject."+RelationalUtil.getAlias("domainName");

		// Joins each IpAddress row to its TopoObject row on name and owner, keeping the rows whose
		// parentNode equals the bound key.
		customQuery = customQuery + "  from IpAddress,TopoObject "+
					  " where ( "+
					  " TopoObject."+RelationalUtil.getAlias("name")+ " = IpAddress."+RelationalUtil.getAlias("name")+ " AND "+
					  " TopoObject."+RelationalUtil.getAlias("ownerName")+ " = IpAddress."+RelationalUtil.getAlias("ownerName")+ " AND "+
					  " IpAddress."+RelationalUtil.getAlias("parentNode")+" = ?"+")";

		psIDForCustomStatement1 = rapi.getPreparedStatementID(customQuery);

		initialized = true;
	}

	/**
	 * The cast only checks the type (ClassCastException for a non-Node); the work is delegated.
	 */
	public void fillCustomProperties(DBInterface thisobject, ResultSet rs, String ownerName) {
		Node nwnode = (Node) thisobject;
		super.fillCustomProperties(thisobject, rs, ownerName);
	}

	public void fillCustomProperties(DBInterface thisobject, ResultSet rs, PreparedStatement ps) {
		Node nwnode = (Node) thisobject;
		super.fillCustomProperties(thisobject, rs, ps);
	}

	public void fillCustomProperties(DBInterface thisobject, ResultSet rs, int prepstmtnum) {
		Node nwnode = (Node) thisobject;

		// Only the IP address join is handled here; results of any other statement ID go to the
		// superclass.
		if(prepstmtnum == psIDForCustomStatement1) {
			try{
				Vector ipaddrs = new Vector();
				Vector parentNets = new Vector();
				// Column 1 goes to ipaddrs and column 3 to parentNets for each row, so both lists
				// have equal length and follow row order.
				while(rs.next()){
					String name = rs.getString(1);
					// For example, if the query was registered with three columns, the count is 3,
					// so getString(4) is never called even when appendDomainName is now true.
					if(appendDomainName && rs.getMetaData().getColumnCount() >= 4)
						name = NetWatchUtil.getRealName(name,rs.getString(4));
					ipaddrs.addElement(name);
					parentNets.addElement(rs.getString(3));
				}
				// Runs even when there are no rows, which sets empty lists; an exception inside
				// the loop skips both setters.
				nwnode.setIpaddrs(ipaddrs);
				nwnode.setParentNets(parentNets);
			}catch(Exception e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("fillCustomProperties relnode Exception")+e,e);
			}
			// Returns here so the superclass never also processes this result set.
			return;
		}
		super.fillCustomProperties(thisobject, rs, prepstmtnum);
	}

	public Vector getCustomStatements(DBInterface thisobject, String keys[]) {
		Node nwnode = (Node) thisobject;
		Vector originalVector = super.getCustomStatements(thisobject, keys);

		//First Custom Statement
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForCustomStatement1);
		PreparedStatement ps = pswrap.getPreparedStatement();
		if(ps != null){
			try{
				// The parentNode parameter is the combined key that NmsUtil.getKey builds from the
				// node name and its owner.
				ps.setString(1,db2str(NmsUtil.getKey(keys[0], nwnode.getOwnerName())));
				originalVector.addElement(pswrap);

			}
			catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for NODE:"), se);
			}
		}

		return originalVector;
	}

	public Vector getStatementsForGet(String keys[])
	{
		Vector statements = new Vector();
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = pswrap.getPreparedStatement();
		if(ps != null)
		{
			try
			{
				// Odd positions take the name (keys[0]) and even positions the owner (keys[1]),
				// matching the three table pairs in the query.
				ps.setString(1,keys[0]);
				ps.setString(2,keys[1]);
				ps.setString(3,keys[0]);
				ps.setString(4,keys[1]);
				ps.setString(5,keys[0]);
				ps.setString(6,keys[1]);

				statements.addElement(pswrap);
			}
			catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for NODE ")+keys[0], se);
			}
		}

		return statements;
	}

	public boolean fillProperties(DBInterface thisobject, Properties props) 
	{
		Node dbo = (Node) thisobject;

		if(props != null && (props.getProperty("name") != null))
		{
			dbo.setName(props.getProperty("name"));
			dbo.setProperties(props);

			return true;
		}

		return false;
	}

	public Vector getStatementsForAdd(DBInterface thisobject)
	{
		Node dbo = (Node) thisobject;

		// The superclass statements come first and the Node insert is appended after them.
		Vector statements = super.getStatementsForAdd(dbo);

		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			Properties props = dbo.getProperties();
			try
			{
				ps.setString(1, db2str(props.getProperty("name")));
				ps.setString(2, db2str(props.getProperty("isRouter")));
				ps.setString(3,db2str(props.getProperty("ownerName")));
				statements.addElement(pswrap);
			} 
			catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for NODE:")+se, se);
			}
		}

		return statements;
	}

	public Vector getStatementsForDelete(DBInterface thisobject)
	{
		Node dbo = (Node) thisobject;

		// The Node delete is appended after the superclass's delete statements, so it sits last in
		// the Vector.
		Vector statements = super.getStatementsForDelete(dbo);

		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			try
			{
				// The key values come from getName and getOwnerName, not from the property set
				// used by add and update.
				ps.setString(1,db2str(dbo.getName()));
				ps.setString(2,db2str(dbo.getOwnerName()));

				statements.addElement(pswrap);
			}
			catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for NODE:"), se);
			}
		}

		return statements;
	}

	public Vector getStatementsForUpdate(DBInterface thisobject)
	{
		Node dbo = (Node) thisobject;
		Vector statements = super.getStatementsForUpdate(dbo);
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForUpdate);

		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			Properties props = dbo.getProperties();
			try
			{
				// isRouter fills the SET placeholder, and name and ownerName fill the two WHERE
				// placeholders.
				ps.setString(1,db2str(props.getProperty("isRouter")));
				ps.setString(2,db2str(props.getProperty("name")));
				ps.setString(3,db2str(props.getProperty("ownerName")));

				statements.addElement(pswrap);
			}
			catch (SQLException se) {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for NODE:")+se, se);
			}
		}

		return statements;
	}
}
