/*
 * Stores alerts and related objects in a relational database and reads them back, as a
 * PersistenceAPI implementation. The constructor takes the AlertDB connection settings, builds a
 * RelationalAPI, prepares three reusable statements, and registers a RelationalObject and a
 * TableProperties for each class of the alertdb module, keyed by short class name. Single and
 * batch add, update and delete calls go to the RelationalObject for the object's short class name,
 * while annotations and history go to RelationalAlertAnnotation. For non-Alert classes the
 * objectType cache maps each key to its short class name, so getObject can rebuild the right type.
 * getBatchAlerts relies on the query template that setAlertProperties builds.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.db.util.RelationalInterfaceImpl;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fault.FaultUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonAlertToRelational implements PersistenceAPI
{

	/**
	 * Builds generic SQL for setAlertProperties, getObjectNamesWithProps and getObjects; its
	 * getDatabaseProduct value decides which branch several reads take.
	 */
	private SQLQueryGenerator sqlGen;
	RelationalInterfaceImpl relIntf;
	/**
	 * Shared source of connections and statements for every query here, and also handed to each
	 * RelationalObject and to the annotation store.
	 */
	public RelationalAPI relapi;
	/**
	 * Reads and writes AlertAnnotation and AlertHistory rows; every annotation or history call is
	 * passed to it.
	 */
	RelationalAlertAnnotation seran = null;
	private Hashtable propsTable = null;

	/**
	 * Correlator query ending in an empty "IN ( )" that getBatchAlerts fills with placeholders;
	 * stays empty until setAlertProperties runs.
	 */
	String queryForCorrelator ="";
	/**
	 * True when setAlertProperties got a non-empty table; together with batchUpdate it decides
	 * whether getBatchAlerts queries at all.
	 */
	private boolean hasExtraProperties = false;
	private boolean batchUpdate = false;
	/**
	 * Taken from SeverityInfo.isDescending(); when true, the severity aggregates use min(),
	 * otherwise max().
	 */
	private boolean minSeverity = true;


	/**
	 * Cache from tab-converted key to short class name, filled only for non-Alert objects; a key
	 * with no entry is read back as an Alert.
	 */
	NameToClassName objectType;

	/**
	 * IDs of statements registered once with relapi; each use fetches the statement by ID and
	 * returns it to relapi afterwards.
	 */
	private int preparedStatementForCategoryCountID;
	private int preparedStatementForCategorySeverityCountID;
	private int preparedStatementForMaxSeverityID;

	/**
	 * Short class name to initialised RelationalObject; add, update, delete and get all look up
	 * their handler here.
	 */
	Hashtable relobjects  = new Hashtable(15);
	boolean isOracle = false;
	/**
	 * User-property table helper, created on first use in getObjectNamesWithProps and then reused.
	 */
	UserTableProperties utab1=null;

	/**
	 * Short class name to TableProperties, the per-table query helper used on the database product
	 * 0 paths.
	 */
	Hashtable tableProps = new Hashtable(15);
	/**
	 * Short class name to fully qualified class name, used to instantiate objects read from the
	 * database.
	 */
	Hashtable fullClassNames = new Hashtable(15);

	/**
	 * Each of the four server tables is searched for a key containing "AlertDB". Missing url or
	 * driver values are only logged, and the nulls are passed on to RelationalAPI as they are.
	 */
	public CommonAlertToRelational() throws NmsStorageException
	{
		String url = null;
		String driverName = null;
		String userName = null;
		String password = null;

		Enumeration en = PureServerUtils.urlTable.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			if(key.indexOf("AlertDB",0) > -1)
			{
				url = (String)PureServerUtils.urlTable.get(key);
				break;
			}
		}

		en = PureServerUtils.driverNameTable.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			if(key.indexOf("AlertDB",0) > -1)
			{
				driverName = (String)PureServerUtils.driverNameTable.get(key);
				break;
			}
		}

		en = PureServerUtils.userNameTable.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			if(key.indexOf("AlertDB",0) > -1)
			{
				userName = (String)PureServerUtils.userNameTable.get(key);
				break;
			}
		}

		en = PureServerUtils.passwordTable.keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			if(key.indexOf("AlertDB",0) > -1)
			{
				password = (String)PureServerUtils.passwordTable.get(key);
			}
		}

		if(url == null)
		{
			NmsLogMgr.ALERTUSER.log("CommonAlertToRelational . url not specified for AlertDB. Default  value will be assumed ",1);
		}
		if(driverName == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("CommonAlertToRelational . driverName not specified for AlertDB. Default  value will be assumed "),1);
		}

		relapi = new RelationalAPI(url,userName,password,
				driverName,true);
		// relapi is handed to RelationalUtil before the alias and module lookups that follow.
		RelationalUtil.init(relapi);
		relIntf = new RelationalInterfaceImpl();

		// userPropTableName is set by its field initializer, which runs before this constructor
		// body even though the field is declared further down.
		sqlGen = new SQLQueryGenerator(relapi.getConnection(),"AlertDB","Alert",userPropTableName,relIntf);
		objectType = new NameToClassName("DBALERT",null);

		// Used by getDataForMOUpdate: entity, severity and modTime of one source and owner, oldest
		// first.
		String maxSev = "select " + RelationalUtil.getAlias("entity") + "," + RelationalUtil.getAlias("severity") +  "," + RelationalUtil.getAlias("modTime") + " from Alert where " + RelationalUtil.getAlias("source")  + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? order by " + RelationalUtil.getAlias("modTime");
		// The category is compared with LIKE, so callers of getAlertCount may pass a pattern
		// rather than an exact name.
		String catcount = "select count(*) from Alert where "+ RelationalUtil.getAlias("category") + " like " + "?";
		String catsevcount = "select count(*) from Alert where "+ RelationalUtil.getAlias("category") + " like " + "?" + " AND " + RelationalUtil.getAlias("severity") + " = " + "?";

		preparedStatementForMaxSeverityID = relapi.getPreparedStatementID(maxSev);
		preparedStatementForCategoryCountID = relapi.getPreparedStatementID(catcount);
		preparedStatementForCategorySeverityCountID = relapi.getPreparedStatementID(catsevcount);

		// Registers every class of the module; an exception from initForClass ends construction.
		Vector v = RelationalUtil.getClassnamesBelongingToModule("alertdb");
		if(v != null)
		{
			for(int i = 0; i<v.size(); i++)
			{
				String className = (String)v.elementAt(i);
				initForClass(className);
			}
		}

		seran = new RelationalAlertAnnotation(relapi);

		// Only switches on the fetch-size hints in the batch and MO-update reads.
		isOracle = (PureServerUtils.getDatabaseName().equalsIgnoreCase("oracle"));

		minSeverity =  SeverityInfo.getInstance().isDescending();

	}

	/**
	 * Also tells the Alert RelationalObject to handle user properties only when batch update is
	 * off. The flag changes what a later setAlertProperties puts into the correlator query, so it
	 * should be set first.
	 */
	public void setBatchUpdate(boolean value)
	{
		batchUpdate=value;
		RelationalObject ro = (RelationalObject)relobjects.get("Alert");
		if(ro != null)
		{
			ro.handleUserProperty(!batchUpdate);
		}
	}

	/**
	 * Builds the correlator query. A non-empty table adds ten base columns; otherwise batch mode
	 * adds only entity and ownerName; otherwise no base columns. Properties of "Alert" follow,
	 * then every other class key becomes an extra table and adds its properties, with duplicates
	 * skipped. For example, {"Alert":[severity, x], "Sub":[y]} gives the ten base columns plus x
	 * and y, over the tables Alert and Sub.
	 */
	public void setAlertProperties(Hashtable propsTab)
	{
		ArrayList propsName = new ArrayList();
		Vector tabNames = new Vector();

		if(propsTab!=null && propsTab.size() != 0)
		{
			hasExtraProperties = true;
		}
		else  
		{
			hasExtraProperties = false;
		}

		if(hasExtraProperties)
		{
			propsName.add("entity");
			propsName.add("ownerName");
			propsName.add("who");
			propsName.add("groupName");
			propsName.add("severity");
			propsName.add("previousSeverity");
			propsName.add("modTime");
			propsName.add("createTime");
			propsName.add("category");
			propsName.add("id");
		}
		else if(batchUpdate)
		{
			propsName.add("entity");
			propsName.add("ownerName");
		}

		tabNames.add("Alert");

		if(propsTab != null)
		{
			Vector vc = (Vector)propsTab.get("Alert");

			if(vc != null)
			{
				for(int i =0; i<vc.size();i++)
				{
					String prop = (String)vc.elementAt(i);
					if(!propsName.contains(prop))
					{
						propsName.add(prop);
					}
				}
			}

			Enumeration en = propsTab.keys();
			while(en.hasMoreElements())
			{
				String className = (String)en.nextElement();
				if(className.equals("Alert"))
					continue;
				tabNames.add(className);
				Vector prop_vc = (Vector)propsTab.get(className);
				for(int i =0; i<prop_vc.size();i++)
				{
					String prop = (String)prop_vc.elementAt(i);
					if(!propsName.contains(prop))
					{
						propsName.add(prop);
					}
				}
			}
		}

		// getSqlString takes a String[], so the list is copied element by element.
		Object ar[] = propsName.toArray();
		String str[] = new String[ar.length];

		for(int i = 0; i<ar.length; i++)
		{
			str[i] = (String)ar[i];
		}

		try
		{
			// On SQLException the previous query text is kept, and the entity filter below is
			// still appended to it.
			queryForCorrelator = sqlGen.getSqlString(str,null,null,null,tabNames,false);
		}
		catch(SQLException e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while forming Correlator Query. It is advisable to correct the error and restart the server. Query is ==") + queryForCorrelator , e); 
		}

		// With only the Alert table, or for database products 2 and 6, the generated text is
		// treated as having no WHERE clause, so the entity filter opens one; otherwise the filter
		// is joined with AND.
		if(tabNames.size() ==1 || sqlGen.getDatabaseProduct()==2 || sqlGen.getDatabaseProduct()==6)
		{
			// The empty "IN ( )" is a placeholder; getBatchAlerts inserts its "?" list right after
			// "IN (".
			queryForCorrelator = queryForCorrelator + " where Alert." +  RelationalUtil.getAlias("entity") + " IN ( ) ";
		}
		else
		{
			queryForCorrelator = queryForCorrelator + " AND Alert." +  RelationalUtil.getAlias("entity") + " IN ( ) ";
		}

	}

	/**
	 * Gets the worst severity of many sources in one grouped query, using min or max as
	 * minSeverity decides. Three sources give "IN (?,?,?)". The result maps each source to its
	 * severity as a string, and sources without alerts are left out. A null or empty list returns
	 * empty Properties without querying.
	 */
	public Properties getBatchUpdateSeverity(Vector sourceList) throws NmsStorageException{

		Properties prop = null;
		StringBuffer tempBuff2 = new StringBuffer();
		StringBuffer strBuff = null;
		if(sourceList!=null && sourceList.size() !=0){

			for(int i=0;i<sourceList.size();i++){
				if(i ==sourceList.size() -1){	
					tempBuff2.append("?");
				} 					
				else {
					tempBuff2.append("?,");
				}	

			}
			String getSQL = tempBuff2.toString();

			if(minSeverity)
			{
				strBuff = new StringBuffer("select " + RelationalUtil.getAlias("source") + ", min("+RelationalUtil.getAlias("severity") + ") from Alert where " 
						+ RelationalUtil.getAlias("source") + " IN " +"("+ getSQL + ")" +" group by " + RelationalUtil.getAlias("source"));
			}
			else
			{
				strBuff = new StringBuffer("select " + RelationalUtil.getAlias("source") + ", max("+RelationalUtil.getAlias("severity") + ") from Alert where " 
						+ RelationalUtil.getAlias("source") + " IN " +"("+ getSQL + ")" +" group by " + RelationalUtil.getAlias("source"));
			}
			String batchSeveritySQL = strBuff.toString();
			ResultSet rs=null;
			PreparedStatement pStmt = null;
			prop = new Properties();
			try {
				pStmt = relapi.getPreparedStatement(batchSeveritySQL);
				for(int i=0;i<sourceList.size();i++){
					pStmt.setString(i+1,(String)sourceList.elementAt(i));
				}
				rs=pStmt.executeQuery();
				while(rs.next()) {
					// The integer severity is stored as text because Properties holds strings.
					prop.setProperty(rs.getString(1),String.valueOf(rs.getInt(2)));			
				}
			} catch(SQLException se) {
				throw new NmsStorageException(se.getMessage(), se);
			} catch (NmsStorageException se) {
				throw se;
			} catch(Exception e) {
				throw new NmsStorageException(e.getMessage(), e);
			} finally {
				close(rs, pStmt);	
			}
		}else{
			prop=new Properties();
		}

		return prop;
	}

	/**
	 * Returns one severity for a source and owner. In summary mode it is the severity of the most
	 * recently modified alert, as the first row of a newest-first ordering. Otherwise it is the
	 * min or max over all of them. A null owner is matched against the string "NULL". When there
	 * are no rows, the special-purpose severity from SeverityInfo is returned.
	 */
	public int getUpdateSeverity(String source,String ownerName,boolean summary) throws NmsStorageException {
		int minSev = SeverityInfo.getInstance().getSpecialPurposeSeverity();
		if(ownerName == null)
		{
			ownerName = "NULL";
		}
		StringBuffer strBuff = null;
		if(summary)
		{
			strBuff = new StringBuffer("select "+RelationalUtil.getAlias("severity")+","+RelationalUtil.getAlias("modTime")+" from Alert where " + RelationalUtil.getAlias("source") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ? order by " + RelationalUtil.getAlias("modTime") + " DESC");
		}
		else
		{
			if(minSeverity)
			{
				strBuff = new StringBuffer("select min(" + RelationalUtil.getAlias("severity") + ")" + " from Alert where " + RelationalUtil.getAlias("source") + " = ? AND " + RelationalUtil.getAlias("ownerName") + " = ?");
			}
			else
			{
				strBuff = new StringBuffer("select max(" + RelationalUtil.getAlias("severity") + ")" + " from Alert where " + RelationalUtil.getAlias("source") + " = ?"
						+  " AND " + RelationalUtil.getAlias("ownerName") + " = ?");
			}
		}

		String sql = strBuff.toString();
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		try {
			pStmt = relapi.getPreparedStatement(sql);
			pStmt.setString(1,source);
			pStmt.setString(2,ownerName);
			rs=pStmt.executeQuery();
			if(rs.next()) {
				minSev=rs.getInt(1);
				// An aggregate over no rows yields SQL NULL, which getInt reads as 0; that case,
				// like a stored 0, is mapped to the special-purpose severity.
				if(minSev == 0)
				{
					minSev = SeverityInfo.getInstance().getSpecialPurposeSeverity();
				}
			}
		} catch(SQLException se) {
			throw new NmsStorageException(se.getMessage(), se);
		}
		catch(NmsStorageException se) {
			throw se;
		}catch(Exception e) {
			throw new NmsStorageException(e.getMessage(), e);
		} finally {
			close(rs, pStmt);	
		}

		return minSev;
	}

	/**
	 * Table of user-defined alert properties; it is passed to every RelationalObject and used by
	 * the user-table search.
	 */
	private String userPropTableName = "ALERTUSERPROPS";

	/**
	 * Instantiates and initialises the RelationalObject configured for the class and registers it
	 * with its full name, then builds its TableProperties. A missing relational object name or
	 * table name is logged and registration stops there. Reflection failures are thrown as
	 * NmsStorageException.
	 */
	private void initForClass(String className) throws NmsStorageException
	{
		if(className == null)
		{
			return;
		}
		String clName = RelationalUtil.getRelationalObjectNameForClass(className);

		if(clName == null)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In CommonAlertToRelational No relational object found for class ") + className, null);
			return;
		}
		// "pkg.Alert" becomes "Alert"; a name without a dot is kept whole, since lastIndexOf
		// returns -1.
		int ii = className.lastIndexOf(".");
		String shortName = className.substring(ii+1);
		try
		{
			Class c = Class.forName(clName);
			if(c != null)
			{
				RelationalObject rel = (RelationalObject)c.newInstance();
				if(rel != null)
				{
					rel.init(relapi);
					rel.setUserPropTableName(userPropTableName);
					relobjects.put(shortName,rel);

					fullClassNames.put(shortName,className);
				}
				else
				{
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In CommonAlertToRelational. Error instantiating class ") + className, null);
					return;
				}
			}
			else
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In CommonAlertToRelational No such class found:") + className, null);
				return;
			}
		}
		catch(ClassNotFoundException e)
		{
			throw new NmsStorageException("Exception thrown on instantiating the classname : " + className + " in CommonAlertToRelational ; " + e.getMessage(),e);
		}
		catch(InstantiationException ie)
		{
			throw new NmsStorageException("Exception thrown on instantiating the classname : " + className + " in CommonAlertToRelational ; " + ie.getMessage(),ie);
		}
		catch(IllegalAccessException iae)
		{
			throw new NmsStorageException("Exception thrown on instantiating the classname : " + className + " in CommonAlertToRelational ; " + iae.getMessage(),iae);
		}

		// By this point the class is already in relobjects, so a missing table name leaves it
		// without TableProperties.
		String tableName = RelationalUtil.getTableNameForClass(className);
		if(tableName == null)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In CommonAlertToRelational No Database Table name specified for class ") + className, null);
			return;
		}
		TableProperties tp = new TableProperties(null,tableName,RelationalUtil.getAlias("modTime"));
		// Only the Alert class gets the "time" instruction on modTime and createTime.
		if(className.endsWith(".Alert"))
		{
			tp.addSpecialInstruction("modTime","time");
			tp.addSpecialInstruction("createTime","time");
		}
		tableProps.put(shortName,tp);
	}

	/**
	 * Annotations and history go to the annotation store. Any other object is stored by the
	 * RelationalObject for its short class name, and an unregistered type throws.
	 */
	public void addObject(Object o) throws NmsStorageException,com.adventnet.management.transaction.UserTransactionException
	{
		if(o instanceof AlertAnnotation)
		{
			seran.saveAlertAnnotation((AlertAnnotation)o);
			return;
		}
		else if(o instanceof AlertHistory)
		{
			seran.saveAlertHistory((AlertHistory)o);
			return;
		}

		String s = o.getClass().getName ();
		int ii = s.lastIndexOf(".");
		String shortName = s.substring(ii+1);
		RelationalObject rel = (RelationalObject)relobjects.get(shortName);
		if(rel == null)
		{
			throw new NmsStorageException("Relational Object class not found :" + shortName, null);
		}
		Properties props = ((DBInterface)o).getProperties();
		rel.addObject((DBInterface)o);
		// Alert objects are not cached, since a missing cache entry already means Alert; a null
		// converted key skips caching.
		if(!shortName.equals("Alert"))
		{
			String key = RelationalUtil.convertKeyTabs(((DBInterface)o).getKey());
			if(key == null)
				return;
			objectType.add(key, shortName);
		}
	}

	/**
	 * Same dispatch as addObject, but the objectType cache is left unchanged.
	 */
	public void updateObject(Object o) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		if(o instanceof AlertAnnotation)
		{
			seran.saveAlertAnnotation((AlertAnnotation)o);
			return;
		}
		else if(o instanceof AlertHistory)
		{
			seran.saveAlertHistory((AlertHistory)o);
			return;
		}
		String s = o.getClass().getName ();
		int ii = s.lastIndexOf(".");
		String shortName = s.substring(ii+1);
		RelationalObject rel = (RelationalObject)relobjects.get(shortName);
		if(rel == null)
		{
			throw new NmsStorageException ("Relational Object class not found :" + shortName, null);
		}
		Properties props = ((DBInterface)o).getProperties();
		rel.updateObject((DBInterface)o);
		String notes = props.getProperty("notes");

	}

	/**
	 * Fetches entity and severity of all alerts for the given sources, oldest first, and groups
	 * them by source. Each source maps to a Vector of {entity, severity} pairs. Failures are
	 * logged, and whatever was collected so far is returned.
	 */
	public Hashtable getBatchDataForMOUpdate(Vector keyList)
	{

		StringBuffer keysBuffer;
		keysBuffer = new StringBuffer("select " + RelationalUtil.getAlias("entity") + "," + RelationalUtil.getAlias("severity") + "," + RelationalUtil.getAlias("source") + "," + RelationalUtil.getAlias("modTime") + " from Alert where " + RelationalUtil.getAlias("source") + " IN (");
		for(int i=0; i <keyList.size(); i++)
		{
			if(i ==keyList.size()-1)
			{
				keysBuffer.append("?) order by " + RelationalUtil.getAlias("modTime"));
			}
			else
			{
				keysBuffer.append("?,");
			}
		}
		String str = keysBuffer.toString();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Hashtable returnVector = new Hashtable();
		try
		{
			pStmt = relapi.getPreparedStatement(str);
			for(int i=0; i <keyList.size(); i++)
			{
				pStmt.setString(i+1,(String)keyList.elementAt(i));
			}
			rs = pStmt.executeQuery();

			if(isOracle)
			{
				// The fetch-size hint applies to the rows still to be fetched from this result
				// set.
				rs.setFetchSize(30);
			}

			Vector vec = null;
			while(rs.next())
			{
				String source = rs.getString(3);
				String tempminSev[] = new String[2];
				tempminSev[0] = rs.getString(1);
				tempminSev[1] = String.valueOf(rs.getInt(2));

				// The first row of a source creates its Vector; later rows append, keeping modTime
				// order within each source.
				Object obj = returnVector.get(source);
				if(obj == null)
				{
					vec = new Vector();
					vec.addElement(tempminSev);
					returnVector.put(source,vec);
				}
				else
				{
					vec = (Vector)obj;
					vec.addElement(tempminSev);

				}

			}
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error in getting Data for Batch MO Update "),e);
			return returnVector;
		}
		finally
		{
			close(rs, pStmt);
		}
		return returnVector;
	}

	/**
	 * Runs the pooled max-severity statement for one source and owner, with a null owner matched
	 * as "NULL". It returns {entity, severity} pairs oldest first. Errors are logged and the pairs
	 * read so far are returned.
	 */
	public Vector getDataForMOUpdate(String value,String ownerName)
	{
		ResultSet rs = null;
		PreparedStatementWrapper pStmtForMOUpdate = null;
		Vector returnVector = new Vector();
		if(ownerName == null)
		{
			ownerName = "NULL";
		}
		try
		{
			pStmtForMOUpdate = relapi.fetchPreparedStatement(preparedStatementForMaxSeverityID);
			PreparedStatement pStmt = pStmtForMOUpdate.getPreparedStatement();
			if(isOracle)		
			{
				pStmt.setFetchSize(30);
			}

			pStmt.setString(1,value);
			pStmt.setString(2,ownerName);
			rs = relapi.query(pStmt);

			while(rs.next())
			{
				String temp[] = new String[2];
				temp[0] = rs.getString(1);
				temp[1] = String.valueOf(rs.getInt(2));
				returnVector.add(temp);
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in CommonAlertToRelational.getDataForMO()  "), e);
			e.printStackTrace();
		}
		finally
		{
			// Only the result set is closed; the pooled statement goes back to relapi below
			// instead of being closed.
			close(rs, null);
		}
		relapi.returnPreparedStatement(pStmtForMOUpdate);
		return returnVector;
	}

	/**
	 * Returns an empty table unless batch mode or extra properties are on. The correlator query
	 * turns each row into Properties, keyed by NmsUtil.getKey(entity, ownerName), with className
	 * set to the full Alert name. A second query on DBALERT then replaces className for keys that
	 * have a stored class. Failures in either query are logged, and what was built is returned.
	 */
	public Hashtable getBatchAlerts(Vector keyList)
	{
		if(!(batchUpdate ||hasExtraProperties))
		{
			return new Hashtable();
		}
		String keys = "";
		String keyval = "select KEYSTRING,VALUESTRING from DBALERT where KEYSTRING IN (";
		StringBuffer keysBuffer;
		for(int i=0; i <keyList.size(); i++)
		{
			if(i ==keyList.size() -1)
			{
				keys = keys + "?";
			}
			else
			{
				keys = keys + "?,";
			}
		}
		// put the key list into the empty "IN ( )" of the correlator query
		int ii = queryForCorrelator.indexOf("IN (");

		keysBuffer = new StringBuffer(queryForCorrelator);
		keysBuffer.insert(ii+4,keys);

		String query = keysBuffer.toString();
		Hashtable ret = new Hashtable();
		Vector amvPropsName = new Vector();

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		ResultSetWrapper rsw = null;
		int count = 0;
		Vector v = new Vector();
		try
		{
			pStmt = relapi.getPreparedStatement(query);
			for(int i=0; i <keyList.size(); i++)
			{
				pStmt.setString(i+1,(String)keyList.elementAt(i));
			}
			rs = pStmt.executeQuery();
			if(isOracle)
			{
				rs.setFetchSize(100);
			}

			rsw = new ResultSetWrapper(rs);
			count = rsw.getColumnCount();


			for(int i=1; i<=count; i++)
			{
				String retStr = rsw.getColumnName(i);
				// Column names are mapped back to property names so the Properties use the same
				// names as the objects.
				amvPropsName.addElement(RelationalUtil.getAntiAlias(retStr));
			}
			while(rsw.next())
			{
				Properties temp = new Properties();
				for(int i=1;i<=count;i++)
				{
					String value = rsw.getString(i);
					// Null columns and the text "null" are left out rather than stored as values.
					if(value != null)
					{
						value = value.trim();
						if(!value.equalsIgnoreCase("null"))
						{
							temp.setProperty((String)amvPropsName.elementAt(i-1),value);
						}
					}
				}
				temp.setProperty("className",(String)fullClassNames.get("Alert"));
				String key = NmsUtil.getKey(temp.getProperty("entity"),temp.getProperty("ownerName"));
				// The keys are kept in row order so they can be bound to the class-name query.
				v.add(key);
				ret.put(key,temp);
			}

		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error in getting Batch Alerts "),e);
			NmsLogMgr.ALERTERR.fail("Query :  " + query,null);
		}
		finally
		{
			close(rs, pStmt);
		}

		// The class-name query runs only when the first query returned at least one row.
		if(v.size() > 0)
		{
			int sz = v.size();
			for(int i=0;i<sz;i++)
			{
				if(i ==v.size() -1)
				{
					keyval = keyval + "?)";
				}
				else
				{
					keyval = keyval + "?,";
				}
			}
			PreparedStatement pStmt2 = null;
			ResultSet rs2 = null;
			query = keyval.toString();
			try
			{
				pStmt2 = relapi.getPreparedStatement(query);
				for(int i=0;i<sz;i++)
				{
					pStmt2.setString(i+1,(String)v.elementAt(i));
				}
				rs2 = pStmt2.executeQuery();
				if(isOracle)
				{
					rs2.setFetchSize(100);
				}
				while(rs2.next())
				{
					String key=rs2.getString(1);
					String cname=rs2.getString(2);
					// A row with a null VALUESTRING keeps the default Alert class name.
					if(cname !=null) ((Properties) ret.get(key)).put("className",(String)fullClassNames.get(cname));
				}
			}
			catch(Exception e)
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error in getting Batch Alerts "),e);
				NmsLogMgr.ALERTERR.fail("Classname query is ==" + query,null);
			}
			finally
			{
				close(rs2,pStmt2);
			}
		}

		return ret;
	}

	/**
	 * Clears Alert, the user-property table, DBALERT and every other table of the AlertDB module;
	 * Alert is skipped in the loop because it was already cleared. "both" empties ANNOTATION,
	 * "annotation" removes rows whose who column is not 'NULL', and "history" removes rows where
	 * it is 'NULL'. Any other value leaves ANNOTATION as it is. The type cache is cleared at the
	 * end.
	 */
	public void deleteAllAlerts(String history) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		relapi.execute("delete from Alert");

		relapi.execute("delete from ALERTUSERPROPS");

		relapi.execute("delete from DBALERT");

		Vector v = RelationalUtil.getTablesBelongingToModule("AlertDB");
		for(int i=0;i<v.size();i++)
		{
			String tableName = (String)v.elementAt(i);
			if(tableName.equals("Alert"))
				continue;
			relapi.execute("delete from " + tableName);
		}
		String query = null;
		if(history.equals("both"))
		{
			query = "delete from ANNOTATION";
		}
		else if(history.equals("annotation"))
		{
			query="delete from ANNOTATION where "	+ RelationalUtil.getAlias("who") + " not like 'NULL'";
		}
		else if(history.equals("history"))
		{
			query="delete from ANNOTATION where " + RelationalUtil.getAlias("who") + " like 'NULL'";
		}
		if(query != null)
			relapi.execute(query);

		objectType.clearCache();

	}

	/**
	 * Unlike add and update, an unregistered type is only logged, not thrown. For non-Alert
	 * objects the cached key is dropped after the row is deleted.
	 */
	public void deleteObject(Object o) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		if(o instanceof AlertAnnotation)
		{
			seran.deleteAlertAnnotation((AlertAnnotation)o);
			return;
		}
		else if(o instanceof AlertHistory)
		{
			seran.deleteAlertHistory((AlertHistory)o);
			return;
		}
		String s = o.getClass().getName ();
		int ii = s.lastIndexOf(".");
		String shortName = s.substring(ii+1);
		RelationalObject rel = (RelationalObject)relobjects.get(shortName);
		if(rel == null)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Delete Object error in CommonAlertToRelational: Unknown object type:") + shortName, null);
			return;
		}
		rel.deleteObject((DBInterface)o);
		if(!shortName.equals("Alert"))
		{
			String key = RelationalUtil.convertKeyTabs(((DBInterface)o).getKey());
			if(key == null)
				return;
			objectType.remove(key);
		}
	}
	/**
	 * The cached class for the key decides what is rebuilt; keys with no entry are read as Alert.
	 */
	public Object getObject(String keyString) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		try {
			String className = (String)objectType.get(RelationalUtil.convertKeyTabs(keyString));
			if(className == null)
			{
				className = "Alert";
			}
			return getObject(keyString,className);
		}catch(com.adventnet.management.transaction.UserTransactionException e) {
			throw e;
		}
	}

	/**
	 * Accepts a full or short class name and reduces it to the short one. It creates an empty
	 * instance of the registered class and lets its RelationalObject fill it from the search keys.
	 * The result is cast to Alert. Unparsable keys give null.
	 */
	public Object getObject(String keyString,String className) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		String[] keys = RelationalUtil.getSearchKeys(keyString);
		if(keys == null)
		{
			return null;
		}
		int dotindex = className.lastIndexOf(".");
		if(dotindex != -1)
		{
			className = className.substring(dotindex + 1);
		}
		String fullName = (String)fullClassNames.get(className);
		RelationalObject rel = (RelationalObject) relobjects.get(className);
		if(rel == null)
			throw new NmsStorageException("Relational Object class not found :" + className, null);
		DBInterface dbi = null;
		try
		{
			dbi = (DBInterface) Class.forName(fullName).newInstance();
		}
		catch(ClassNotFoundException e)
		{
			throw new NmsStorageException(e.getMessage(),e);
		}
		catch(InstantiationException e)
		{
			throw new NmsStorageException(e.getMessage(),e);
		}
		catch(IllegalAccessException e)
		{
			throw new NmsStorageException(e.getMessage(),e);
		}
		try
		{
			Alert obj = (Alert) rel.getObject(dbi, keys);
			if(obj == null)
			{
				return null;
			}
			return obj;
		}
		catch(com.adventnet.management.transaction.UserTransactionException e)
		{
			throw e;
		}
	}
	/**
	 * Answers true for every filter.
	 */
	public boolean canYouDoThisFilteringFast(Properties filter)
	{
		return true;
	}

	/**
	 * Returns matching alert names, or null for null props. On non-zero database products
	 * SQLQueryGenerator fetches entity and ownerName, and errors other than TransactionException
	 * are logged and give an empty Vector. On product 0 a clone is edited, so the caller's
	 * Properties stay unchanged. Alert-table matches are then intersected with user-property table
	 * matches.
	 */
	public Vector getObjectNamesWithProps(Properties props) throws NmsStorageException , com.adventnet.management.transaction.UserTransactionException
	{	
		try
		{
			if(props == null)
			{
				return null;
			}
			if(sqlGen.getDatabaseProduct() != 0)
			{
				String[] attribNames = {"entity","ownerName"}; 

				Vector result = new Vector();
				try 
				{
					sqlGen.setConnection(relapi.getConnection());
					result = sqlGen.getData(attribNames, props, true);
				} 
				catch (TransactionException e) {
					throw new com.adventnet.management.transaction.UserTransactionException(e.getMessage(),e);
				}catch (Exception e) {
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while getObjectNamesWithProps "), e);
				}				
				return result;
			}

			props = (Properties)props.clone();
			// The marker key is removed before querying; its presence switches the Alert-table
			// search to full rows of entity, severity, modTime and groupName.
			boolean hasMoProps = props.remove("<SPLL_PRO_PER_TY>") != null;

			// With no criteria left, entity "*" is used so the search still has a condition.
			if(props.size() == 0)
			{
				props.put("entity","*");
			}
			// Text severities are converted to their integer form and stored under the column
			// property name; an empty conversion drops the criterion.
			String stringseverity =props.getProperty("stringseverity");
			if(stringseverity!=null)
			{
				props.remove("stringseverity");
				String severity=RelationalUtil.convertStatusPropToInt(stringseverity);
				if(severity!=null && !severity.equals(""))
				{
					props.put("severity",severity);
				}						
			}

			stringseverity=props.getProperty("stringpreviousseverity");
			if(stringseverity!=null)
			{
				props.remove("stringpreviousseverity");
				String severity=RelationalUtil.convertStatusPropToInt(stringseverity);
				if(severity!=null && !severity.equals(""))
				{
					props.put("previousSeverity",severity);
				}						
			}


			TableProperties alertTP = (TableProperties)tableProps.get("Alert");

			Vector tempvect = null;
			if(hasMoProps)
			{
				Vector colNames = new Vector(4);
				colNames.addElement("entity");
				colNames.addElement("severity");
				colNames.addElement("modTime");
				colNames.addElement("groupName");
				tempvect = alertTP.getColumnsWithProps(colNames,props,relapi);
			}
			else
			{
				tempvect = alertTP.getObjectNamesWithProps(props,relapi);
			}

			if(tempvect == null)
				return tempvect;

			//check in user table
			if(utab1 == null)
			{
				utab1 = new CommonUserTableProperties(userPropTableName);
				utab1.setRelAPI(relapi);
			}
			Vector tempvect2 = utab1.getObjectNamesWithProps(props);

			if(tempvect2 == null)
				return tempvect;

			// An empty user-table match means nothing matches both, so the empty result is
			// returned.
			if(tempvect2.size() == 0)
				return tempvect2;

			if(tempvect.size() == 0)
			{
				return tempvect2;
			}
			// Rows here are String[] with the entity first, so names are extracted, intersected,
			// and rows not in the intersection are removed with their names. i advances only when
			// a row is kept. With names [a,b,c] and intersection [a,c], b is removed at i=1 and c
			// is then checked at the same index.
			if(hasMoProps)
			{
				Vector vectNames = new Vector(tempvect.size());
				Enumeration vectEnum = tempvect.elements();
				while(vectEnum.hasMoreElements())
				{
					vectNames.addElement(((String[])vectEnum.nextElement())[0]);
				}

				Vector vectInter = RelationalUtil.getIntersectionOfTwoVectors(vectNames,tempvect2);

				if(vectInter == null)
					return vectInter;
				if(vectInter.size() == 0)
					return vectInter;
				int i=0;
				while(i<vectNames.size())
				{
					if(!vectInter.contains(vectNames.elementAt(i)))
					{
						tempvect.removeElementAt(i);
						vectNames.removeElementAt(i);
					}
					else
						i++;
				}
				return tempvect;
			}
			else{tempvect = RelationalUtil.getIntersectionOfTwoVectors(tempvect,tempvect2);}
			return tempvect;
		}
		catch(com.adventnet.management.transaction.UserTransactionException e)
		{
			throw e;
		}
	}
	private void fillObjectTypesFromDatabase(String baseClassName) throws UserTransactionException, NmsStorageException
	{
		objectType.fillObjectTypesFromDatabase(baseClassName, relapi);
	}

	public Vector getObjects(Properties p) throws NmsStorageException , com.adventnet.management.transaction.UserTransactionException
	{
		return getObjects("Alert",p);
	}

	/**
	 * On database product 0, TableProperties builds one query for the class's table, and each row
	 * becomes a new instance. It returns null when the class is unregistered or no SQL can be
	 * built. On other products, rows are fetched across the tables of the class hierarchy and
	 * filtered by the class stored in DBALERT.
	 */
	public Vector getObjects(String className, Properties p) throws NmsStorageException , com.adventnet.management.transaction.UserTransactionException
	{
		String[] classnames=null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector tables = new Vector();
		Vector ret = new Vector();
		Vector pros = new Vector();

		if(sqlGen.getDatabaseProduct() == 0)
		{

			if(className == null)
			{
				return null;
			}

			String fullName = (String)fullClassNames.get(className);
			TableProperties tp1 = (TableProperties)tableProps.get(className);

			if(fullName == null || tp1 == null)
			{
				return null;
			}
			String getAllPropsQuery = tp1.getSQLStringForAllProperties(p);
			if(getAllPropsQuery == null)
			{
				return null;
			}

			Vector objVec = null;
			Statement stat = null;
			ResultSet rs1 = null;
			try {

				stat = relapi.query(getAllPropsQuery, true);
				if(stat != null) 
				{ 
					rs1 = stat.getResultSet();
				}

				Vector amvPropsName = new Vector();
				Vector dbPropsName = new Vector();
				Vector numeric = new Vector();

				if(rs1 != null)
				{
					// Column names and NUMERIC types are read from the metadata once, at the first
					// row; with no rows an empty Vector is returned.
					boolean nextInLoop = rs1.next();
					if(nextInLoop)
					{
						String retStr = null;
						ResultSetMetaData meta = rs1.getMetaData();

						int count = meta.getColumnCount();

						for(int i=1; i<=count; i++)
						{
							retStr = meta.getColumnName(i);

							if(meta.getColumnType(i) == Types.NUMERIC)
							{
								numeric.add(new Integer(i));
							}
							dbPropsName.addElement(retStr);
							amvPropsName.addElement(RelationalUtil.getAntiAlias(retStr));
						}

					}
					objVec = new Vector(10,10);
					while(nextInLoop)
					{
						Properties pr = new Properties();
						for(int i=0; i<dbPropsName.size(); i++)
						{
							String retStr = (String)dbPropsName.elementAt(i);
							String temp = null;
							// On Oracle, wasNull distinguishes a real NULL. Elsewhere numeric
							// columns are read with getLong, except on TIMESTEN, which reads them
							// as text.
							if(isOracle)
							{
								temp = rs1.getString(retStr);
								if(rs1.wasNull())
								{
									temp = null;
								}
							}
							else
							{
								if(numeric.contains(new Integer(i+1)))
								{
									if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
									{
										temp = rs1.getString(retStr);
									}
									else
									{
										temp = String.valueOf(rs1.getLong(retStr));
									}
								}
								else
								{
									temp = rs1.getString(retStr);
								}
							}
							// Null values and the text "null" are left unset on the rebuilt
							// object.
							if(temp!=null && !temp.equalsIgnoreCase("null"))
							{
								pr.put(amvPropsName.elementAt(i),temp);
							}
						}
						DBInterface dbi = (DBInterface) Class.forName(fullName).newInstance();
						// entity is set directly as well as through the Properties below.
						if(dbi instanceof Alert)
						{
							((Alert)dbi).setEntity(pr.getProperty("entity"));
						}
						dbi.setProperties(pr);
						objVec.addElement(dbi);
						nextInLoop = rs1.next();
					}
				}
			}
			catch (SQLException e) {
				throw new NmsStorageException(e.getMessage(),e);
			}catch(ClassNotFoundException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(InstantiationException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(IllegalAccessException e)
			{
				throw new NmsStorageException(e.getMessage(),e);
			}
			catch(com.adventnet.management.transaction.UserTransactionException e)
			{
				throw e;
			}
			finally {
				try {
					if (rs1 != null) {
						rs1.close();
						rs1 = null;
					}
					if (stat != null) {
						stat.close();
						stat = null;
					}
				} catch (Exception ea) {
					NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in closing java.sql.ResultSet ")+ "in CommonAlertToRelational.getObjects().  ", ea);
				}
			}
			return objVec;
		}

		try 
		{
			// An unregistered short name is tried as a full class name when getting the hierarchy.
			String fullName = (String)fullClassNames.get(className);
			if(fullName == null)
			{
				fullName = className;
			}
			classnames = FaultUtil.getHierarchyForClass(fullName);
		} catch (ClassNotFoundException e) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while getting the Class Hierarchy"), e);
		} catch(Exception e1){
			throw new NmsStorageException("Check whether the Classname is valid one", e1);
		}

		String tableName=null;
		if(classnames!=null)
		{
			for (int i=0; i<classnames.length; i++)
			{
				// Each class in the hierarchy that has a table adds it, so the rows carry
				// properties of every level.
				tableName = sqlGen.getTableNameForClass(classnames[i]);
				if(tableName!=null)
				{
					tables.addElement(tableName);
				}
			}
		}
		else	
		{
			throw new NmsStorageException("Check whether the Classname is valid one", null);
		}
		try
		{
			sqlGen.setConnection(relapi.getConnection());
			ret = sqlGen.getDataWithAllProps(p, tables);
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while doing getObjects"), e);
		}

		StringBuffer tempBuff2;

		Properties temp1;
		Properties temp2;
		String key=null;

		int size1=ret.size(),itr=0;
		int startIndex=0;
		// Each batch maps entity to row Properties, so a repeated entity within a batch keeps only
		// its last row.
		int lastIndex=0;

		// look up the class names in batches of 200 keys
		while(startIndex<size1)
		{
			ps=null;
			rs=null;
			try
			{
				// lastIndex grows by 200 at a time; 450 rows give the batches [0,200), [200,400)
				// and [400,450).
				if ((startIndex + 200) < size1)
				{
					lastIndex=lastIndex + 200;
				}
				else
				{
					lastIndex=size1;
				}
				tempBuff2 = new StringBuffer();
				temp2=new Properties();
				for(itr = startIndex; itr<lastIndex; itr++)
				{
					temp1 = (Properties)ret.elementAt(itr);
					key=temp1.getProperty("entity");
					temp2.put(key,temp1);

					if(itr ==lastIndex -1){
						tempBuff2.append("?");
					}
					else
					{
						tempBuff2.append("?,");
					}
				}
				String tempkey=tempBuff2.toString();

				String getBigSQL2 = "select KEYSTRING,VALUESTRING from DBALERT where KEYSTRING IN ("+tempkey+")";

				ps=relapi.getPreparedStatement(getBigSQL2.toString());
				for(itr = startIndex; itr<lastIndex; itr++)
				{
					// Parameters are numbered from 1 within each batch, hence the itr-startIndex+1
					// offset.
					ps.setString(itr-startIndex+1,((Properties)ret.elementAt(itr)).getProperty("entity"));
				}
				rs=ps.executeQuery();
				while(rs.next()) {
					key=rs.getString(1);
					String cname=rs.getString(2);
					// A stored null class counts as Alert.
					if(cname==null){
						cname="Alert";
					}
					// Rows stored under another class are dropped; matching rows are built and
					// removed from the batch map.
					if(!className.equals(cname))
					{
						temp2.remove(key);
					}
					else
					{
						populateVector(className,key,temp2,pros);
					}
				}
				// Entries still left have no DBALERT row, which the lookup treats as plain alerts,
				// so they are built only when Alert itself was requested.
				if(className.equalsIgnoreCase("Alert"))//populate remaining objects of <className> 
				{
					Enumeration en=temp2.keys();
					while(en.hasMoreElements())
					{
						key=(String)en.nextElement();
						Properties temp=(Properties)temp2.get(key);
						populateVector(className,key,temp2,pros);
					}
				}

				ps.close(); ps=null; 
				rs.close(); rs=null; 
			}
			catch(Exception e2) 
			{	
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in getObjects"), e2);
			}
			finally {
				// startIndex moves on in finally, so a failed batch is logged and skipped rather
				// than retried.
				startIndex=lastIndex;
				try
				{
					if (ps != null) 
					{
						ps.close();
						ps = null;
					}
					if (rs != null) 
					{
						rs.close();
						rs = null;
					}
				} catch (SQLException se) {
				}
			}

		}

		return pros;
	}

	/**
	 * Builds the registered class for className from the row stored under key and appends it to
	 * pros. Removing the entry keeps the Alert leftover pass from building it a second time. An
	 * empty ownerName is removed so it is not set on the object.
	 */
	private void populateVector(String className,String key,Properties temp2,Vector pros) throws Exception{

		Alert alert = (Alert)Class.forName((String) fullClassNames.get(className)).newInstance();

		Properties temp=(Properties)temp2.remove(key);

		alert.setEntity(temp.getProperty("entity"));
		String ownerName = temp.getProperty("ownerName");
		if(ownerName.equals(""))
		{
			temp.remove("ownerName");
		}
		alert.setProperties(temp);
		pros.addElement(alert);

	}

	/**
	 * Lookup errors are logged, and null is returned when there is no record.
	 */
	public String getAnnotationNotes(String key){
		AlertHistory aa=null;
		String notes=null;
		try{
			aa=seran.readAlertAnnotation(key);
		}catch(Exception e){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while fetching Annotation."), e);
		}
		if(aa!=null){
			notes=aa.getNotes();
		}
		return notes;
	}

	public Vector getHistory(String key) throws NmsStorageException,
	com.adventnet.management.transaction.UserTransactionException
	{
		return seran.readHistory(key);
	}

	public Vector getAnnotation(String key) throws NmsStorageException,
	com.adventnet.management.transaction.UserTransactionException
	{
		return seran.readAnnotation(key);
	}

	public void deleteAlertAnnotation(String key)
	throws NmsStorageException,
	IllegalArgumentException,
	com.adventnet.management.transaction.UserTransactionException{

		seran.deleteAlertAnnotation(key);
	}
	public void deleteAlertHistory(String key)
	throws NmsStorageException,
	IllegalArgumentException,com.adventnet.management.transaction.UserTransactionException{

		seran.deleteAlertHistory(key);
	}

	public void deleteAlertHistoryAndAnnotation(String key)
	throws NmsStorageException,
	com.adventnet.management.transaction.UserTransactionException
	{

		seran.deleteAlertHistoryAndAnnotation(key);
	}

	/**
	 * Trims ANNOTATION to at most size rows by deleting the oldest. With count 105 and size 100,
	 * diff is 5: the cursor stops on the fifth-oldest modTime t, and every row with modTime <= t
	 * is deleted, ties included. If the count query fails, count stays 0 and nothing is removed.
	 */
	public void setAnnotationTableSize(int size) throws
	NmsStorageException, com.adventnet.management.transaction.UserTransactionException{

		ResultSet rs = null;
		Statement s = null;
		String sql = null;
		int count= 0;
		int diff=0;
		long time=0;
		sql = "select count(*) from ANNOTATION";
		try {
			s = relapi.query(sql, true);
			if(s != null)
			{
				rs = s.getResultSet();
			}
			if(rs != null && rs.next()){
				count= rs.getInt(1);
			}
		} catch (SQLException e) {
			NmsLogMgr.ALERTERR.fail("Exception in CommonAlertToRelational.setAnnotationTabelSize()  ", e);
		}
		finally{
			close(rs,s);
		}

		diff=count-size;
		if(diff<=0){
			return;
		}
		try{
			s = relapi.query("select " + RelationalUtil.getAlias("modTime") + " from  ANNOTATION order by " + RelationalUtil.getAlias("modTime"), true);
			if(s!= null){ rs = s.getResultSet(); }

			for(int i=0;i<diff;i++){
				rs.next();
			}
			if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
			{
				// TIMESTEN returns this column as text, so it is parsed into a long.
				time = Long.parseLong(rs.getString(1));
			}
			else
			{
				time = rs.getLong(1);
			}
		}
		catch (SQLException e) {
			NmsLogMgr.ALERTERR.fail("Exception in CommonAlertToRelational.setAnnotationTabelSize()  ", e);
		}
		finally {
			close(rs, s);	
		}
		try{
			s = relapi.query("delete from ANNOTATION  where " + RelationalUtil.getAlias("modTime") + " <= " + time, true);
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail("Exception in CommonAlertToRelational.setAnnotationTabelSize()  ", e);
		}
		finally {
			close(rs, s);	
		}
	}

	/**
	 * A severity of -1 counts all alerts whose category matches; any other value also filters on
	 * that exact severity. It returns -1 when no count row is read or a general exception was
	 * logged. The pooled statement is returned to relapi after the result set is closed.
	 */
	public int getAlertCount(String category,int severity) throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		int ret = -1;
		ResultSet cntRes = null;
		PreparedStatementWrapper pStmtForCatCount = null;
		try
		{
			if(severity == -1)
			{
				pStmtForCatCount = relapi.fetchPreparedStatement(preparedStatementForCategoryCountID);
				PreparedStatement pStmt = pStmtForCatCount.getPreparedStatement();
				pStmt.setString(1,category);
				cntRes = relapi.query(pStmt); 
				if(cntRes != null)
				{ 
					if(cntRes.next())
					{
						ret = cntRes.getInt(1);
					}
				}
			}
			else
			{
				pStmtForCatCount = relapi.fetchPreparedStatement(preparedStatementForCategorySeverityCountID);
				PreparedStatement pStmt = pStmtForCatCount.getPreparedStatement();
				pStmt.setString(1,category);
				pStmt.setInt(2,severity);
				cntRes = relapi.query(pStmt); 
				if(cntRes != null)
				{ 
					if(cntRes.next())
					{
						ret = cntRes.getInt(1);
					}
				}
			}
		}
		catch(NmsStorageException se)
		{
			throw se;
		}
		catch(com.adventnet.management.transaction.UserTransactionException ute)
		{
			throw ute;
		}
		catch(TransactionException re)
		{
			// TransactionException is rethrown as the user-level UserTransactionException.
			throw new com.adventnet.management.transaction.UserTransactionException(re.getMessage(),re);
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in CommonAlertToRelational.getAlertCount()  "), e);
			e.printStackTrace();
		}
		finally
		{
			close(cntRes, null);
		}
		relapi.returnPreparedStatement(pStmtForCatCount);
		return ret;
	}

	/**
	 * Closes the result set before the statement; a close failure is logged, not thrown.
	 */
	private void close(java.sql.ResultSet rs,java.sql.Statement stmt){
		try{
			if(rs!=null){
				rs.close(); 
			}
			if(stmt!=null) { 
				stmt.close(); 
			}
		} catch(Exception e2) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in CommonAlertToRelational when closing the result set  "), e2);
		}
	}

	/**
	 * The statement is left open because the returned ResultSet depends on it.
	 */
	public ResultSet bulkQuery(String sqlString) throws NmsStorageException,
	com.adventnet.management.transaction.UserTransactionException{
		PreparedStatement pStmt = relapi.getPreparedStatement(sqlString);
		return relapi.executeQuery(pStmt);
	}
	public int bulkDeleteQuery(String sqlString) throws NmsStorageException,
	com.adventnet.management.transaction.UserTransactionException{
		PreparedStatement pStmt = null;
		try	{

			pStmt = relapi.getPreparedStatement(sqlString);
			int rows = relapi.executeUpdate(pStmt);
			// The whole type cache is cleared because the deleted keys are not known here.
			objectType.clearCache();
			return rows;
		}
		finally{
			close(null, pStmt);	
		}
	}
	/**
	 * With a single registered RelationalObject, all objects go to the Alert handler in one batch
	 * and no cache entries are added. Otherwise objects are grouped by short class name and each
	 * group is saved in one batch. An unregistered type throws, possibly after other groups were
	 * saved, since Hashtable order is unspecified. Non-Alert keys are added to the cache only
	 * after every group succeeded.
	 */
	public void addObjects(Vector objects)
	throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		if(relobjects.size() == 1)
		{
			RelationalObject rel = (RelationalObject)relobjects.get("Alert");
			if(rel == null)
			{
				throw new NmsStorageException("Relational Object class not found : Alert", null);
			}
			rel.addBatchObjects(objects);
			return;
		}

		Hashtable objTypeObjects = new Hashtable();
		Properties prop = new Properties();
		int s = objects.size();
		for(int i=0; i<s; i++)
		{
			DBInterface dbi = (DBInterface)objects.elementAt(i);
			String s2= dbi.getClass ().getName();
			int ii = s2.lastIndexOf(".");
			String shortName = s2.substring(ii+1);


			if(!shortName.equals("Alert"))
			{
				String key = RelationalUtil.convertKeyTabs(dbi.getKey());
				if(key != null)
				{
					// The tab-converted key is recorded here, as in addObject.
					prop.setProperty(key, shortName);
				}
			}

			Vector vec = (Vector)objTypeObjects.get(shortName);
			if(vec == null)
			{
				vec = new Vector();
				objTypeObjects.put(shortName,vec);
			}
			vec.add(dbi);
		}
		Enumeration en = objTypeObjects.keys();
		while(en.hasMoreElements())
		{
			String shortName = (String)en.nextElement();
			Vector vec = (Vector)objTypeObjects.get(shortName);
			RelationalObject rel = (RelationalObject)relobjects.get(shortName);
			if(rel == null)
			{
				throw new NmsStorageException("Relational Object class not found :" + shortName, null);
			}
			rel.addBatchObjects(vec);
		}
		if(prop.size() != 0)
			objectType.add(prop);
	}

	/**
	 * Groups by full class name and resolves the short name once per group; the type cache is not
	 * touched, as in updateObject.
	 */
	public void updateObjects(Vector objects)
	throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		if(relobjects.size() == 1)
		{
			RelationalObject rel = (RelationalObject)relobjects.get("Alert");
			if(rel == null)
			{
				throw new NmsStorageException ("Relational Object class not found : Alert", null);
			}
			rel.updateObjects(objects);
			return;
		}

		Hashtable objTypeObjects = new Hashtable();
		int s = objects.size();
		for(int i=0; i<s; i++)
		{
			DBInterface dbi = (DBInterface)objects.elementAt(i);
			String s2= dbi.getClass ().getName();

			Vector vec = (Vector)objTypeObjects.get(s2);
			if(vec == null)
			{
				vec = new Vector();
				objTypeObjects.put(s2,vec);
			}
			vec.add(dbi);
		}
		Enumeration en = objTypeObjects.keys();
		while(en.hasMoreElements())
		{
			String className = (String)en.nextElement();
			Vector vec = (Vector)objTypeObjects.get(className);
			String shortName = className.substring(className.lastIndexOf(".")+1);
			RelationalObject rel = (RelationalObject)relobjects.get(shortName);
			if(rel == null)
			{
				throw new NmsStorageException("Relational Object class not found :" + shortName, null);
			}
			rel.updateObjects(vec);
		}
	}

	/**
	 * Same grouping as addObjects; keys of non-Alert objects are removed from the type cache only
	 * after every group was deleted. An unregistered type throws before those removals.
	 */
	public void deleteObjects(Vector objects)
	throws NmsStorageException, com.adventnet.management.transaction.UserTransactionException
	{
		if(relobjects.size() == 1)
		{
			RelationalObject rel = (RelationalObject)relobjects.get("Alert");
			if(rel == null)
			{
				throw new NmsStorageException ("Relational Object class not found : Alert", null);
			}
			rel.deleteObjects(objects);
			return;
		}

		Hashtable objTypeObjects = new Hashtable();
		int s = objects.size();
		Vector vec2 = new Vector();
		for(int i=0; i<s; i++)
		{
			DBInterface dbi = (DBInterface)objects.elementAt(i);
			String s2= dbi.getClass ().getName();
			int ii = s2.lastIndexOf(".");
			String shortName = s2.substring(ii+1);
			if(!shortName.equals("Alert"))
			{
				String key = RelationalUtil.convertKeyTabs(dbi.getKey());
				if(key != null)
				{
					vec2.add(key);
				}
			}

			Vector vec = (Vector)objTypeObjects.get(shortName);
			if(vec == null)
			{
				vec = new Vector();
				objTypeObjects.put(shortName,vec);
			}
			vec.add(dbi);
		}
		Enumeration en = objTypeObjects.keys();
		while(en.hasMoreElements())
		{
			String shortName = (String)en.nextElement();
			Vector vec = (Vector)objTypeObjects.get(shortName);
			RelationalObject rel = (RelationalObject)relobjects.get(shortName);
			if(rel == null)
			{
				throw new NmsStorageException("Relational Object class not found :" + shortName, null);
			}
			rel.deleteObjects(vec);
		}
		if(vec2.size() != 0)
			objectType.remove(vec2);
	}

}
