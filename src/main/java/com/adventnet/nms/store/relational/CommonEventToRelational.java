/*
 * Stores event objects and registered event subclasses in relational tables, behind the
 * PersistenceAPI interface. The constructor reads the EventDB connection settings, opens one
 * RelationalAPI and, for each class registered to the eventdb module, stores a RelationalObject
 * and a TableProperties under the class's short name. Add, update, delete and get calls pick the
 * handler by the object's short class name, and InputEvent is treated as Event. For classes other
 * than Event, the object key and its class name are also kept in objectType, so reads can tell
 * which class to build; a key with no entry is read as Event. Property queries use
 * SQLQueryGenerator when it reports a nonzero database product, and TableProperties with
 * hand-built SQL otherwise.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.RelationalInterfaceImpl;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.fault.FaultUtil;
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
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class CommonEventToRelational implements PersistenceAPI
{
	
	/**
	 * Single connection wrapper created by the constructor and shared by every relational object,
	 * TableProperties instance and the query generator.
	 */
	public RelationalAPI relapi;
	private SQLQueryGenerator sqlGen;
	RelationalInterfaceImpl relIntf;
	boolean isOracle = false;

	/**
	 * Maps a converted object key to a short class name, backed by the DBEVENT table. Only classes
	 * other than Event are recorded here, which is why a missing entry means Event.
	 */
	NameToClassName objectType; 
	static int preparedStatementForAddKeyID;
	static int preparedStatementForDeleteKeyID;

	/**
	 * Short class name to initialized RelationalObject, filled by initForClass. A missing entry
	 * makes add, update, delete and get throw NmsStorageException.
	 */
	Hashtable relobjects = new Hashtable(15);
	/**
	 * Built lazily on the first getObjectNamesWithProps call that takes the TableProperties path,
	 * then reused.
	 */
	UserTableProperties utab1 = null;
	Hashtable tableProps = new Hashtable(15);//class names as keys
	/**
	 * Short class name to fully qualified name, used to create new instances of result objects by
	 * reflection.
	 */
	Hashtable fullClassNames = new Hashtable(15);

	public CommonEventToRelational() throws NmsStorageException
	{
		String url = null;
		String driverName = null;
		String password = null;
		String username = null;
		String moduleName;
		
		// The first key containing "EventDB" is used. Hashtable enumeration order is not defined,
		// so if several module keys match, which one is chosen is not fixed.
		for (Enumeration e = PureServerUtils.urlTable.keys() ; e.hasMoreElements() ;) 
		{
			moduleName = (String)e.nextElement();
			if((moduleName.indexOf("EventDB",0)>-1)) 
			{
				url = (String)PureServerUtils.urlTable.get(moduleName);
				break;
			}
		}
			
		for (Enumeration e = PureServerUtils.driverNameTable.keys() ; e.hasMoreElements() ;) 
		{
			moduleName = (String)e.nextElement();
			if((moduleName.indexOf("EventDB",0)>-1)) 
			{
				driverName = (String)PureServerUtils.driverNameTable.get(moduleName);
				break;
			}
			
		}
			
		for (Enumeration e = PureServerUtils.userNameTable.keys() ; e.hasMoreElements() ;) 
		{
			moduleName = (String)e.nextElement();
			if((moduleName.indexOf("EventDB",0)>-1)) 
			{
				username = (String)PureServerUtils.userNameTable.get(moduleName);
				break;
			}
		}
			
		for (Enumeration e = PureServerUtils.passwordTable.keys() ; e.hasMoreElements() ;) 
		{
			moduleName = (String)e.nextElement();
			if((moduleName.indexOf("EventDB",0)>-1)) 
			{
				password = (String)PureServerUtils.passwordTable.get(moduleName);
			}
		}
			
		// A missing url or driver is only logged; the null values are still passed to
		// RelationalAPI.
		if (url==null)
		{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("CommonEventToRelational . url not specified for EventDB. Default  value will be assumed ") , 1);
			// Default takes place
		}
		if (driverName==null)
		{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("CommonEventToRelational . driverName not specified for EventDB. Default  value will be assumed ") , 1);
			// Default takes place
		}

		relapi = new RelationalAPI(url,username,password,driverName,true);
		// Initialized before getAlias and the per-class lookups below are called.
		RelationalUtil.init( relapi );
		
		objectType = new NameToClassName("DBEVENT",null); // The table name
		relIntf = new RelationalInterfaceImpl();

		// The generator receives the connection that is current now; the query methods later call
		// setConnection again before each use.
		sqlGen = new SQLQueryGenerator(relapi.getConnection(), "EventDB", "Event", userPropTableName, relIntf);
		
		String prepareSqlStringForDelete = "delete from ObjectTypes  where (" + RelationalUtil.getAlias("objkey") + "= ?)"; 
		// An error while loading or instantiating a class's relational object ends construction
		// with NmsStorageException. Missing configuration is only logged, and that class is
		// skipped.
		Vector classNames = RelationalUtil.getClassnamesBelongingToModule("eventdb");
		if(classNames!=null) {
			for(int i=0;i<classNames.size();i++) {
				String classnam=(String)classNames.elementAt(i);
				initForClass(classnam);
			}
		}

		// Chooses how the TableProperties path of getObjects reads column values.
		isOracle = (PureServerUtils.getDatabaseName()).equalsIgnoreCase("oracle");
	}

	/**
	 * Instance field initializers run before the constructor body, so this name is already set
	 * when the constructor passes it to SQLQueryGenerator.
	 */
	private String userPropTableName = "EVENTUSERPROPS";

	/**
	 * Registers one class in relobjects and fullClassNames, then in tableProps. If the table name
	 * is missing, the method returns after the first two maps are filled, so that class can be
	 * added or read by key but gets no TableProperties for getObjects.
	 */
	private void initForClass(String classname) throws NmsStorageException
	{
		if(classname==null) return;
		String relobjname = RelationalUtil.getRelationalObjectNameForClass(classname);

		if(relobjname==null) {
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("In CommonEventToRelational No relational object found for class ")+classname,null);
			return;
		}

		// For example "a.b.Event" gives "Event". A name with no dot gives lastIndexOf -1, so
		// substring(0) keeps the whole name.
		String classnameshort = classname.substring(classname.lastIndexOf(".")+1);
		try
		{
			Class cls = Class.forName(relobjname);
			if(cls==null) {
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("In CommonEventToRelational No such class found:")+classname,null);
				return;
			}
			RelationalObject relobj = (RelationalObject)cls.newInstance();
			if(relobj==null) {
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("In CommonEventToRelational. Error instantiating class ")+ classname, null);
				return;
			}
			
			// Each relational object shares the one connection and writes user properties to the
			// same EVENTUSERPROPS table.
			relobj.init(relapi);
			relobj.setUserPropTableName(userPropTableName);
			relobjects.put(classnameshort,relobj);
			fullClassNames.put(classnameshort,classname);
		}
		catch(ClassNotFoundException cnfe) {
			throw new NmsStorageException("Exception thrown on instantiating the classname : "+classname+" in CommonEventToRelational ; "+cnfe.getMessage(),cnfe);
		}
		catch(InstantiationException ie) {
			throw new NmsStorageException("Exception thrown on instantiating the classname : "+classname+" in CommonEventToRelational ; "+ie.getMessage(),ie);
		}
		catch(IllegalAccessException ilae) {
			throw new NmsStorageException("Exception thrown on instantiating the classname : "+classname+" in CommonEventToRelational ; "+ilae.getMessage(),ilae);
		}

		
		String tablename = null;
		tablename = RelationalUtil.getTableNameForClass(classname);
		if(tablename==null) {
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("In CommonEventToRelational No Database Table name specified for class ")+classname, null);
			return;
		}
		
		TableProperties table1 = new TableProperties(null, tablename, RelationalUtil.getAlias("id"));
		// Only the class whose name ends in ".Event" gets the special instruction for time; its
		// subclasses do not.
		if(classname.endsWith(".Event"))
			table1.addSpecialInstruction("time", "time");

		tableProps.put(classnameshort,table1);
	}

	/**
	 * Writes the row through the class's relational object, then records the key-to-class mapping.
	 * Events need no mapping because getObject falls back to Event.
	 */
	public void addObject( Object obj )
		 throws NmsStorageException
	{
		try {
			String classname = obj.getClass().getName();
			classname = classname.substring(classname.lastIndexOf(".")+1);

			if(classname.equals("InputEvent"))
				classname = "Event";
			
			RelationalObject relobj = (RelationalObject)relobjects.get(classname);
			if(relobj==null) {
				throw new NmsStorageException("Relational Object class not found :"+classname, null);
			}

			relobj.addObject((DBInterface)obj);
			if(classname.equals("Event"))
				return;

			// The key is normalized with convertKeyTabs, the same form getObject uses for its
			// lookup, so the two match.
			String objkey = RelationalUtil.convertKeyTabs(((DBInterface)obj).getKey());
			
			if(objkey!=null) {
				objectType.add(objkey,classname);
				storeKey(objkey,classname);
			}
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
	}


	/**
	 * Only the stored row data changes; the key-to-class mapping in objectType is left as it is.
	 */
	public void updateObject( Object obj )
		 throws NmsStorageException
	{
		try {
			String classname = obj.getClass().getName();
			classname = classname.substring(classname.lastIndexOf(".")+1);
			
			if(classname.equals("InputEvent")) classname="Event";

			RelationalObject relobj = (RelationalObject)relobjects.get(classname);
			if(relobj==null) {
				throw new NmsStorageException("Relational Object class not found :"+classname,null);
			}

			relobj.updateObject((DBInterface)obj);
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
	}

	/**
	 * Empties the user property table, Event, the DBEVENT key-to-class table and every other table
	 * registered to EventDB. The cache is then cleared so that lookups return no classes for keys
	 * that were deleted.
	 */
	public void deleteAllEvents() throws NmsStorageException,UserTransactionException{
		try{
			relapi.execute ( "delete from EVENTUSERPROPS" );
			relapi.execute ( "delete from Event" );
			relapi.execute ( "delete from DBEVENT");

			Vector xtendedTables = RelationalUtil.getTablesBelongingToModule("EventDB");
			for(int i=0;i<xtendedTables.size();i++){
				String tableName = (String)xtendedTables.elementAt(i);
				// Event was already emptied above, so it is skipped instead of being deleted
				// twice.
				if(tableName.equals("Event")) continue; // This has been accomblished already
				relapi.execute("delete from " +tableName);
			}

			objectType.clearCache();// Making the Classname HashTable as an empty	
		}
		catch(UserTransactionException usrExp){
			throw usrExp;
		}
	}

	/**
	 * Works the same way as addObject: it deletes the row, then drops the key-to-class mapping for
	 * classes other than Event.
	 */
	public void deleteObject( Object obj )
		 throws NmsStorageException
	{
		String classname = obj.getClass().getName();
		classname = classname.substring(classname.lastIndexOf(".")+1 );
		try
		{
			if(classname.equals("InputEvent"))
				classname = "Event";

			RelationalObject relobj = (RelationalObject)relobjects.get(classname);
			if(relobj==null) {
				throw new NmsStorageException("Relational Object class not found :"+classname, null);
			}
			relobj.deleteObject((DBInterface)obj);
			if(classname.equals("Event"))
				return;

			String objkey = RelationalUtil.convertKeyTabs(((DBInterface)obj).getKey());
			if(objkey!=null) {
				objectType.remove(objkey);
				deleteKey(objkey);
			}
		}
	
		catch (UserTransactionException usrExp)
		{
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
	}

	/**
	 * Resolves the search keys, finds the stored class for the name (Event if there is none),
	 * creates an empty instance of that class and lets its relational object fill it. A name that
	 * yields no search keys returns null.
	 */
	public Object getObject(String name)
		throws NmsStorageException
	{	
		String[] args = RelationalUtil.getSearchKeys(name);

		if(args==null)
			return null ;
	
		String classname = null;
		try{		
			classname = (String)objectType.get(RelationalUtil.convertKeyTabs(name));
		}
		
		catch(UserTransactionException usrExp){ 
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
		if(classname==null)
			classname ="Event";

		String fullclassname = (String)fullClassNames.get(classname);
		
		RelationalObject relobj = (RelationalObject)relobjects.get(classname);
		if(relobj==null) {
			throw new NmsStorageException("Relational Object class not found :"+classname, null);
		}
		try{
			DBInterface obj = (DBInterface)Class.forName(fullclassname).newInstance();
			return relobj.getObject(obj,args);
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
		catch(ClassNotFoundException cnfe) {
			throw new NmsStorageException(cnfe.getMessage(), cnfe);
		}
		catch(InstantiationException ie) {
			throw new NmsStorageException(ie.getMessage(), ie);
		}
		catch(IllegalAccessException ilae) {
			throw new NmsStorageException(ilae.getMessage(), ilae);
		}
	}

	/**
	 * Always returns true, so callers leave every filter to getObjectNamesWithProps.
	 */
	public boolean canYouDoThisFilteringFast (java.util.Properties prop )
	{
		return true; 
	}


	/**
	 * Returns matching object ids. The generator path reads the id and ownerName columns. On that
	 * path a TransactionException becomes UserTransactionException, while any other exception is
	 * logged and the empty vector created beforehand is returned.
	 */
	public Vector getObjectNamesWithProps(Properties prop) throws NmsStorageException, UserTransactionException{
		if(prop==null) return null;

		try {		
			if(sqlGen.getDatabaseProduct() != 0) {

				String[] colsToView = { "id", "ownerName" };
				Vector vect = new Vector();
				try
				{
					sqlGen.setConnection(relapi.getConnection());
					vect=sqlGen.getData(colsToView,prop,true);
				}
				
				catch(TransactionException trnExp)
				{
					throw new UserTransactionException(trnExp.getMessage(),trnExp);
				}
				catch(Exception ee) {
					NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while getObjectNamesWithProps "),ee);
				}
				return vect;
			}
		}
		catch (RuntimeException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}

		//otherwise , forward it ..

		Vector names = new Vector();

		try
		{
			// The filter is cloned so the puts and removes below do not change the caller's
			// Properties.
			Properties p = (Properties)prop.clone();	
			// When no values are passed in the property set, match all object names

			if(p.size()==0){
				p.put("id","*");
				p.put("ownerName","*");
			}

			// The string severity filter is replaced by its numeric form. If the conversion is
			// null or empty, the severity filter is dropped and matches all severities.
			String stat = p.getProperty("stringseverity");
			if(stat!=null)
			{
				p.remove("stringseverity");
				String newstat = RelationalUtil.convertStatusPropToInt(stat);
				if (newstat!=null && !newstat.equals(""))
				p.put("severity",newstat);
			}

			// Ids are matched against the Event table first and against the user property table
			// second. A null user match returns the Event ids, an empty user match returns empty,
			// an empty Event match returns the user ids, and otherwise both are passed to
			// getIntersectionOfTwoVectors.
			TableProperties tab = (TableProperties)tableProps.get("Event");
			names = tab.getObjectNamesWithProps(p,relapi);

			if(names==null) {
				return names;
			}
			
			if(utab1==null) {
				utab1 = new CommonUserTableProperties(userPropTableName);
				utab1.setRelAPI(relapi);
			}
			Vector userNames = utab1.getObjectNamesWithProps(p); 
			if(userNames==null) {
				return names;
			}
			if(userNames.size()==0) {
				return userNames;
			}
			
			if(names.size()==0) {
				names = userNames;
				return names;
			}
			names = RelationalUtil.getIntersectionOfTwoVectors(names,userNames);
			
			return names;
		}
		catch (UserTransactionException usrExp){
			throw usrExp;
		}
	}


	/**
	 * Wraps the cache fill so transaction errors reach callers as NmsStorageException.
	 */
	private void fillObjectTypesFromDatabase(String classname) 
		 throws NmsStorageException
	{
		try
		{
			objectType.fillObjectTypesFromDatabase(classname, relapi);
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
	}

	private void storeKey(String objkey,String classnam) {
	} 

	private void deleteKey(String objkey) {
	}

	/**
	 * Deletes every Event row whose TTIME is below deleteTime. The value is built into the SQL
	 * text, and any failure is logged and wrapped.
	 */
	public void bulkDeleteOfEvents( long deleteTime) throws NmsStorageException
	{
		PreparedStatement deleteEvent= null;
		try
		{
			String eventQuery = "DELETE FROM Event WHERE TTIME < " + deleteTime;
			deleteEvent = relapi.getPreparedStatement(eventQuery);
			relapi.executeUpdate(deleteEvent);
			close(null,deleteEvent);
		}
		catch (Exception e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in CommonEventToRelational.bulkDeleteOfEvents() ") ,e);
			throw new NmsStorageException(e.getMessage(),e);
		}
		finally
		{
			close(null,deleteEvent);
		}
	}

	/**
	 * Closes the result set first, then the statement. Close errors are logged and not thrown, so
	 * cleanup in finally blocks never replaces the exception already in flight.
	 */
	private void close(ResultSet rs, Statement stmt )
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}			
		}
		catch ( Exception e )
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in CommonAlertToRelational when closing the result set   ") ,e);
		}
	}
	

	/**
	 * Both conditions must hold. With ttime=1000 and endId=50, a row with time 900 and id 40 is
	 * deleted, but a row with time 900 and id 60 is kept.
	 */
	public void deleteOldEvents(long ttime, int endId) throws NmsStorageException{
		try
		{
			String sqlstr = " delete from Event where ( (" + RelationalUtil.getAlias("time") + RelationalUtil.lesserThan + ttime + " ) "+ RelationalUtil.and +" ( "+ RelationalUtil.getAlias("id")+ RelationalUtil.lesserThan + endId + " ) ) " ;
			relapi.executeTheStatement(sqlstr);
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
	}

	
	/**
	 * Reads objects of the base Event class.
	 */
	public Vector getObjects(Properties match) 
		throws NmsStorageException
	{

		return getObjects("Event"  , match);
	} 
	
//-----------------------getObjects(String classname,Properties match)-------------------------------------------
	
	public Vector getObjects(String classname,Properties match) 
		throws NmsStorageException
	{ 
		// Builds objects of classname that match the filter. On the generator path it queries the
		// tables of the class hierarchy, then keeps only rows whose DBEVENT class equals
		// classname. The other path reads the class's own table with TableProperties SQL.
		String arr[] = null;
		String table = null;
		Vector tablesToQuery = new Vector();
		Vector objects = new Vector();
		Vector objProps = new Vector();
		if(sqlGen.getDatabaseProduct() != 0)
		{
			try
			{
				// An unregistered short name is used as given, so a fully qualified class name can
				// also be passed.
				String fullclassname = (String)fullClassNames.get(classname);
				if (fullclassname == null){
					fullclassname = classname;
				}
				arr = FaultUtil.getHierarchyForClass(fullclassname);						
			}
			catch( ClassNotFoundException cnfe ){
				throw new NmsStorageException( cnfe.getMessage(),cnfe );
			}
			catch(Exception ex){
				throw new NmsStorageException("Check whether the Classname is valid one",ex );
			}
			if( arr != null ){
				for(int i=0;i<arr.length;i++)
				{
					// Classes in the hierarchy with no table are skipped, so only mapped tables
					// are queried.
					table = sqlGen.getTableNameForClass(arr[i]);
					if (table != null){
						tablesToQuery.addElement(table);
					}
				}
				try
				{
					sqlGen.setConnection(relapi.getConnection());
					objProps = sqlGen.getDataWithAllProps( match, tablesToQuery ); 
				}
				catch(Exception ee)
				{
					throw new NmsStorageException(ee.getMessage(),ee);
				}
				int objPropSize = objProps.size();
				int j=0,k=0;
				// Look up the stored class names in batches of 200 keys
				while(j < objPropSize)
				{
					PreparedStatement preparedStmt = null;
					ResultSet result               = null;
					try {
						// Keys are looked up in batches of 200. With 450 rows: j=0 gives k=200,
						// j=200 gives k=400, and at j=400, 600 is not below 450, so k=450.
						if (j + 200 < objPropSize) {
                        	k += 200;
                   		}
						else{
                    		k = objPropSize;
                   		}
						StringBuffer keyCondition = new StringBuffer();
						List<String> keyList = new ArrayList<String>();
						Properties propList  = new Properties();
						
						for(int i=j ;i<k ; i++)
						{
							Properties p = (Properties) objProps.elementAt(i);
							String key = p.getProperty("id");
							// Rows are indexed by id so that rows found in DBEVENT can be taken
							// out one at a time.
							propList.put(key, p);
							// The last placeholder has no trailing comma; three keys give "?,?,?".
							if(i == k-1)
							{
								keyCondition.append("?");
							}
							else
							{
								keyCondition.append("?,");
							}
							keyList.add(key);
						}
						String query = "select KEYSTRING,VALUESTRING from DBEVENT where KEYSTRING IN ("+keyCondition+")" ;
						
						preparedStmt = relapi.getPreparedStatement(query.toString());
						for(int i = 0; i < keyList.size(); i++)
                       	{
                       		preparedStmt.setString(i+1, keyList.get(i));
                        }
						result = preparedStmt.executeQuery();
						while(result.next())
                    	{
                    		String id = result.getString(1);
                    		String objectClassname = result.getString(2);
                    		// A null stored class is counted as Event. Rows of another class are
                    		// dropped, and matching rows are built and removed from propList.
                    		if(objectClassname == null)
							{
								objectClassname = "Event";
							}
							if (!classname.equals(objectClassname))
							{
								propList.remove(id);
                    		}
                			else{
                				populateVector(classname, id, propList, objects);
                	   		}
						}
						// Event ids never get a DBEVENT row, so for Event the ids still in
						// propList are built too. For other classes those leftovers are discarded.
						if (classname.equalsIgnoreCase("Event"))
						{
							Enumeration e = propList.keys();
							while(e.hasMoreElements())
							{
								String key = (String)e.nextElement();
								Properties p = (Properties)propList.get(key);
								populateVector(classname,key,propList,objects);
							}
						}
						// Moves to the next batch; j always equals k after each pass.
						j = k;
						preparedStmt.close();
						result.close();
					}
					catch(Exception ee)
					{
						try
						{
							if(preparedStmt != null)
							{
								preparedStmt.close();    
							}
							if(result != null)
							{
								result.close();    
							}
						}catch(SQLException e){}
						throw new NmsStorageException(ee.getMessage(),ee);
					}
				}
				return objects;
			}
			else
			{
				// A hierarchy that resolves to null is reported as an invalid class name.
				throw new NmsStorageException("Check whether the Classname is valid one",null);
			}
		}
		java.util.Vector v = null;
		java.sql.ResultSet rs = null;
		java.sql.Statement stmt = null;

		try 
		{	
			// Returns null for a null class, an unregistered class, a class without
			// TableProperties, or a filter that yields no SQL.
			if(classname==null) {
				return null;
			}
		
			String fullclassname = (String)fullClassNames.get(classname);
			TableProperties tab = (TableProperties)tableProps.get(classname);
			
			if(fullclassname==null || tab==null) {
				return null;
			}

			String sqlstr = tab.getSQLStringForAllProperties(match);
			
			if(sqlstr==null) {
			
				return null;
			}

			stmt = relapi.query ( sqlstr , true);

			if(stmt!=null)
			rs = stmt.getResultSet();

			if(rs!=null) 
			{

				// Column metadata is only gathered once the first row exists. With no rows, an
				// empty vector is returned.
				boolean b = rs.next (); 
				Vector colNames = new Vector ();
				Vector propNames = new Vector();

				// Indexes of numeric columns; these are read as longs except on TimesTen.
				Vector longVector = new Vector ();


				if(b==true) 
				{	
					ResultSetMetaData rsmd = rs.getMetaData ();
					int colcount = rsmd.getColumnCount ();

					for (int i = 1 ; i<= colcount; i++)
					{
						String colname = rsmd.getColumnName(i);
						// These columns are collected so they can be read with getLong.
						if(rsmd.getColumnType(i) == Types.NUMERIC)
						{
							// JDBC column indexes start at 1, so they are later checked with i+1
							// against the 0-based column list.
							longVector.add(new Integer (i));
						}
						String propname = RelationalUtil.getAntiAlias(colname);
						colNames.addElement(colname);
						propNames.addElement(propname);
					}
				}

				v = new Vector(10,10);
				
				while (b==true) 
				{
					Properties p = new Properties();
					String propval = null;
					for (int i=0;i<colNames.size();i++){
						
						String columnName=(String)colNames.elementAt(i);
						propval = null;
						// When the database name is oracle, every column is read as a string, and
						// a SQL NULL becomes null.
						if(isOracle)
						{
							propval = rs.getString(columnName);
							if(rs.wasNull()){
								propval = null;
							}
						}
						else
						{
							if(longVector.contains(new Integer(i+1)))
							{
								// For TIMESTEN, numeric columns are read as strings. Elsewhere
								// getLong is used, and because it returns 0 for SQL NULL, a NULL
								// numeric column is stored as "0".
								if((PureServerUtils.getDatabaseName()).equalsIgnoreCase("TIMESTEN")) {
									propval = rs.getString(columnName);
								}
								else
								{
									propval = String.valueOf(rs.getLong(columnName));
								}
							}							
							else{
								 propval = rs.getString(columnName);
							}
						}
						// Null values and the literal text "null" are left out, so the object
						// never receives those properties.
						if (propval!=null && !propval.equalsIgnoreCase("null")) {
							p.put((String)propNames.elementAt(i) , propval );
						}
					}
					// One new instance is made per row. For Event objects the id is taken from the
					// id property; a missing or non-numeric id throws NumberFormatException, which
					// is ignored, and the constructor's id is kept.
					DBInterface obj = (DBInterface)Class.forName(fullclassname).newInstance();
					if (obj instanceof Event){
						try{
							((Event)obj).setId(Integer.parseInt(p.getProperty("id")));
						}catch(NumberFormatException e){}
					}
					obj.setProperties(p);
					v.addElement(obj);
					b= rs.next();
				}
				
			}
		
		}
		catch (UserTransactionException usrExp){
			throw new NmsStorageException(usrExp.getMessage(),usrExp);
		}
		catch(SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
		catch(ClassNotFoundException cnfe) {
			throw new NmsStorageException(cnfe.getMessage(), cnfe);
		}
		catch(InstantiationException ie) {
			throw new NmsStorageException(ie.getMessage(), ie);
		}
		catch(IllegalAccessException ilae) {
			throw new NmsStorageException(ilae.getMessage(), ilae);
		}
		finally {
			try {
				if(rs != null) {
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}									
			}
			catch(Exception ee) {
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in closing java.sql.ResultSet in CommonEventToRelational.getObjects().")+"  ",ee);
			}
		}
		return v;
	}
	
	/**
	 * Removes the row from propList so the Event leftover loop cannot build it twice. It casts to
	 * Event, so the classes built here must extend Event, and an empty ownerName is dropped. An id
	 * that fails to parse reaches the caller's batch catch and is wrapped.
	 */
	private void populateVector(String classname,String id,Properties propList,Vector objects) throws Exception
    {
		String fullclassname = (String)fullClassNames.get(classname);
        Event obj = (Event)Class.forName(fullclassname).newInstance();
		Properties p = (Properties)propList.remove(id);
		obj.setId(Integer.parseInt(p.getProperty("id")));
		if(p.getProperty("ownerName").equals(""))
                {
                        p.remove("ownerName");
                }
        obj.setProperties(p);
        objects.addElement(obj);
    }

	/**
	 * Adds many objects in batches. With only one registered relational object, the whole vector
	 * goes to the Event handler. Otherwise objects are grouped by short class name, with
	 * InputEvent and Event in one group, and each group is batch-added.
	 */
	public void addObjects(Vector vect) 
		 throws NmsStorageException
	{
		try
		{
			// first try to see whether only one class of objects exists in this Vector
			// If so, use the optimized procedure
			if(relobjects.size()==1){
				// only one impl means that all objects in the vector must be of the same type
				RelationalObject relobj = (RelationalObject)relobjects.get("Event");
				if(relobj==null) {
					throw new NmsStorageException("Relational Object class not found : Event", null);
				}
				relobj.addBatchObjects(vect);
				return;
			}

			//else do it on my own

			java.util.Hashtable ht = new java.util.Hashtable();
			java.util.Properties prop = new java.util.Properties();
			DBInterface obj;

			for(int i=0,size = vect.size();i<size;i++){
				obj =(DBInterface)vect.elementAt(i);
				String className = ((Object)obj).getClass().getName();
				className = className.substring(className.lastIndexOf(".") + 1);
				if(className.equals("InputEvent")||className.equals("Event")){
					className = "Event";
				}
				else{
					String objkey = RelationalUtil.convertKeyTabs(obj.getKey());
					if(objkey!=null) {
						// The key-to-class pairs are gathered here and written to objectType in
						// one call, only after every group has been added without error.
						prop.setProperty(obj.getKey(), className);
					}
				}
				Vector sameTypeEvents = (Vector)ht.get(className);
				if(sameTypeEvents == null){
					sameTypeEvents = new Vector();
					ht.put(className, sameTypeEvents);
				}
				sameTypeEvents.add(obj);
			}
			Enumeration keys = ht.keys();
			while(keys.hasMoreElements())
			{
				String className = (String)keys.nextElement();
				Vector sameTypeEvents = (Vector)ht.get(className);
				RelationalObject relobj = (RelationalObject)relobjects.get(className);
				if(relobj==null) {
					throw new NmsStorageException("Relational Object class not found :"+className,null);
				}
				relobj.addBatchObjects(sameTypeEvents);
			}
			if(prop.size()!=0){
				objectType.add(prop);
			}
		}
		catch ( UserTransactionException ute )
		{
			throw new NmsStorageException(ute.getMessage(),ute);
		}
	}

}
