/*
 * Stores topology managed objects in a relational database and answers name, property, hierarchy
 * and group-membership queries against it. The constructor resolves the TopoDB connection
 * settings, registers shared prepared statements once through static IDs, and builds a
 * RelationalObject handler and a TableProperties per short class name. It then loads user table
 * classes from a config file and fills two caches: object key to short class name, and "ip\ttrue"
 * to node name. Add, update and delete go to the handler for the object's short class name and
 * keep the caches in step. Group changes write GroupTable rows, then push the member's new group
 * list to memory through the CommonTopoAPI facade.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.RelationalInterfaceImpl;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.topodb.CommonTopoAPI;
import com.adventnet.nms.topodb.GroupInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommonTopoToRelational implements PersistenceAPI {

    /**
     * Short class name (text after the last dot) to its RelationalObject handler, filled by
     * initForClass. addObject, updateObject, deleteObject, getObject and addObjectToDB look the
     * handler up here and throw NmsStorageException when it is absent.
     */
    Hashtable            relobjects    = new Hashtable(15);
    /**
     * Created lazily on the first property search that reaches the user-property step, bound to
     * userPropTableName, and then reused by every later search on this instance.
     */
    UserTableProperties  utab1        = null;
    public RelationalAPI relapi;
    /**
     * Short class name to the TableProperties of that class's table. Property searches iterate it
     * to find which tables recognise the requested properties, and the name-only lookups read a
     * single entry from it.
     */
    Hashtable            tableProps    = new Hashtable(15);
    /**
     * Short class name to fully qualified class name, needed wherever a fresh object must be
     * created with Class.forName, since relobjects and the caches only carry short names.
     */
    Hashtable            fullClassNames= new Hashtable(15);
    /**
     * UserTableProperties instances created from the lines of topodbUserTable.conf. Each is
     * queried at the end of the non-generator property search, and its results are intersected
     * into the answer.
     */
    Vector               userTablesToQuery   =   new Vector();
    SQLQueryGenerator    sqlGen;
    RelationalInterfaceImpl relIntf;

    /**
     * Cache from object key to the short class name stored for it. The two key columns are name
     * and ownerName, joined by a tab, the same shape as the "name\towner" keys used elsewhere in
     * the class. It is filled from the database at construction and kept current by addObject,
     * addObjectToDB and deleteObject.
     */
    NameToClassName      objectType;
    /**
     * Cache keyed by "ipAddress\ttrue" and holding the node name, built over TopoObject with the
     * pattern values "%" and "true" for the ipAddress and isNode columns. getNodeNameByIP reads
     * only this cache and never the database.
     */
    NameToClassName      ipAddressToNodeName;

    /**
     * Static, so only the first instance in the JVM builds and registers the shared SQL text
     * below. Later instances reuse the static statement IDs, which are tied to the statement
     * registry of the RelationalAPI that first registered them.
     */
    static boolean       initialized   = false;

    /**
     * IDs handed out by relapi.getPreparedStatementID. Every user fetches a wrapper with
     * fetchPreparedStatement, binds parameters in the exact order of the SQL text built in the
     * constructor, and hands the wrapper back with returnPreparedStatement.
     */
    static int             psIDForStatusUpdate;
    static int             psIDForFailureCount;
    static int             psIDToGetGroupsOfMO;
    static int             psIDToDeleteAllGroupsOfMO;
    static int             psIDToDeleteGroupOfMO;
    static int             psIDToSetGroupOfMO;
    static int             psIDToGetNodesOfAGroup;
    static int             psIDToGetGroupTableRows;
    static int             psIDToDeleteGroup;
    static int             psIDToGetInterfacesOfNetwork;
    static int             psIDToGetInterfacesOfNode;
    static int             psIDToGetNodesOfNetwork;
    static int             psIDToGetMaxStatusOfChildren ;

    /**
     * Name of the extra property table. It is given to every RelationalObject handler and to the
     * lazily built CommonUserTableProperties, and it also appears in the SQLQueryGenerator
     * constructor call.
     */
    private String userPropTableName = "TOPOUSERPROPS";

    /**
     * One lock shared by all instances (static). It serialises the hand-built query path of
     * getObjects, so only one of those queries runs at a time across the JVM.
     */
    private static Integer syncInt = new Integer(0);

    /**
     * Construction order matters. Connection settings come first, then the API and generator, then
     * the caches and shared statements, then the handlers. readUserTableFile runs before
     * fillObjectTypesFromDatabase, and the caches must exist before they are filled. A
     * class-loading failure in initForClass aborts construction with NmsStorageException.
     */
    public CommonTopoToRelational() throws NmsStorageException
    {
	String url		= null,
            driverName	= null,
            password	= null,
            userName	= null;

	// In each of the four lookup loops, the first key containing "TopoDB" that the Hashtable
	// enumeration yields supplies the value. The enumeration order of a Hashtable is not defined,
	// so it decides between several matching keys.
	Enumeration urlALL = PureServerUtils.urlTable.keys();
	while (urlALL.hasMoreElements())
	    {
		String      key = (String) urlALL.nextElement();
		if (key.indexOf("TopoDB",0) > -1)
		    {
			url = (String) PureServerUtils.urlTable.get(key);
			break;
		    }
	    }
	Enumeration driverNameALL = PureServerUtils.driverNameTable.keys();
	while (driverNameALL.hasMoreElements())
	    {
		String      key = (String) driverNameALL.nextElement();
		if (key.indexOf("TopoDB",0) > -1)
		    {
			driverName = (String) PureServerUtils.driverNameTable.get(key);
			break;
		    }
	    }
	Enumeration usernameALL = PureServerUtils.userNameTable.keys();
	while (usernameALL.hasMoreElements())
	    {
		String      key = (String) usernameALL.nextElement();
		if (key.indexOf("TopoDB",0) > -1)
		    {
			userName= (String) PureServerUtils.userNameTable.get(key);
			break;
		    }
	    }
	// This loop has no break, so when several keys contain "TopoDB", the last one enumerated
	// supplies the password. A missing entry leaves password null.
	Enumeration passwordALL = PureServerUtils.passwordTable.keys();
	while (passwordALL.hasMoreElements())
	    {
		String      key = (String) passwordALL.nextElement();
		if (key.indexOf("TopoDB",0) > -1)
		    {
			password = (String) PureServerUtils.passwordTable.get(key);
		    }
	    }

	// A missing url or driver name is only logged at level 1. The null value is still passed to
	// the RelationalAPI constructor below.
	if(url == null)
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CommonTopoToRelational . url not specified for TopoDB." +
								" Default  value will be assumed "), 1);
	if(driverName == null)
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CommonTopoToRelational . driverName not specified for TopoDB." +
								" Default  value will be assumed "), 1);

	relapi    = new RelationalAPI(url, userName, password, driverName, true);

	relIntf	  = new RelationalInterfaceImpl();

	// The generator receives the current connection here. Each later generator call first resets
	// it with setConnection(relapi.getConnection()).
	sqlGen    = new SQLQueryGenerator(relapi.getConnection(), "TopoDB", "ManagedObject", "TOPOUSERPROPS", relIntf);

	String   objectTableColumns[] = { RelationalUtil.getAlias("name"), RelationalUtil.getAlias("ownerName") };

	// The tab separator here must match the separator used when callers build keys; deleteObject,
	// getObject and isManagedObjectPresent pass "name\towner" keys straight to this cache.
	objectType = new NameToClassName("ManagedObject", objectTableColumns, RelationalUtil.getAlias("classname"), "\t"); 

	String   ipaddressTableColumns1[] = { RelationalUtil.getAlias("ipAddress"), RelationalUtil.getAlias("isNode") };
	String   ipaddressTableColumns2[] = { "%", "true" };
        // Both the cache key and the puts in addObject and getObject use the form ipAddress + '\t'
        // + "true", so only entries for nodes are ever stored or found.
        ipAddressToNodeName = new NameToClassName("TopoObject", ipaddressTableColumns1, ipaddressTableColumns2, RelationalUtil.getAlias("name"), "\t");

	RelationalUtil.init(relapi);

	if(!initialized)
	    {
		// Parameter order is failureCount, status, statusChangeTime, statusUpdateTime, name,
		// ownerName. updateStatus binds positions 1 to 6 in exactly this order, so reordering the
		// columns here silently writes values into the wrong columns.
		String statusUpdate = "update ManagedObject set " +
		    RelationalUtil.getAlias("failureCount") + " = ? , " + 
		    RelationalUtil.getAlias("status") + " = ? , " + 
		    RelationalUtil.getAlias("statusChangeTime") + " = ? , " + 
		    RelationalUtil.getAlias("statusUpdateTime") + " = ? "  + 
		    " where ( " + RelationalUtil.getAlias("name") + "= ? and " + RelationalUtil.getAlias("ownerName") + "=?)" ;

		psIDForStatusUpdate = relapi.getPreparedStatementID(statusUpdate);

		// Parameters are failureCount, statusUpdateTime, name and ownerName. updateFailureCount
		// binds them in that order, and it leaves status and statusChangeTime untouched.
		String failureCount = "update ManagedObject set " +
		    RelationalUtil.getAlias("failureCount") + " = ? , " + 
		    RelationalUtil.getAlias("statusUpdateTime") + " = ? " + 
		    " where ( " + RelationalUtil.getAlias("name") + "= ? and " + RelationalUtil.getAlias("ownerName") + "=?)";

		psIDForFailureCount = relapi.getPreparedStatementID(failureCount);

		// Selects group name and group owner for one member. getGroupNamesOfMO, removeMOFromGroup
		// and setGroupForMembers read column 1 as the group name and column 2 as its owner.
		String groupMO = "select " + RelationalUtil.getAlias("name") + " , " + RelationalUtil.getAlias("ownerName") + 
		    " from GroupTable where  ( " + RelationalUtil.getAlias("memberName") + " = ?" + RelationalUtil.and + RelationalUtil.getAlias("memberOwnerName") + "= ?"+ ")" ;

		psIDToGetGroupsOfMO = relapi.getPreparedStatementID(groupMO); 

		String deleteallMO = "delete from GroupTable where ( " + RelationalUtil.getAlias("memberName") + "= ?" + RelationalUtil.and +  RelationalUtil.getAlias("memberOwnerName") + "= ?" + ")";

		psIDToDeleteAllGroupsOfMO = relapi.getPreparedStatementID(deleteallMO); 

		// Deletes the single membership row that matches group name, group owner, member name and
		// member owner, bound in that order by removeMOFromGroup.
		String deleteMO = "delete from GroupTable where ( " 
		    + RelationalUtil.getAlias("name")  + "= ? " + RelationalUtil.and +  RelationalUtil.getAlias("ownerName") + "= ?" + RelationalUtil.and +	RelationalUtil.getAlias("memberName") + "= ?" + RelationalUtil.and + RelationalUtil.getAlias("memberOwnerName") + "= ?" + ")";
		psIDToDeleteGroupOfMO = relapi.getPreparedStatementID(deleteMO); 

		// The positional insert depends on GroupTable's column order being group name, group
		// owner, member name, member owner, because the callers bind those four values in that
		// order.
		String setMO = "insert into GroupTable values (?,?,?,?)";
		psIDToSetGroupOfMO = relapi.getPreparedStatementID(setMO);

		String nodes = "select " + RelationalUtil.getAlias("memberName") + "," + RelationalUtil.getAlias("memberOwnerName") + 
		    " from GroupTable where (" + RelationalUtil.getAlias("name") + "= ?" + RelationalUtil.and + RelationalUtil.getAlias("ownerName") + "= ?" + ")";
		psIDToGetNodesOfAGroup = relapi.getPreparedStatementID(nodes);

		// Used by rowAlreadyExists as a duplicate check before each insert, since the positional
		// insert above does no such check itself.
		String groupTableRows = "select " + RelationalUtil.getAlias("name") + " from GroupTable where (" + RelationalUtil.getAlias("name") + "= ?" + RelationalUtil.and 
		    + RelationalUtil.getAlias("ownerName") + "= ?"+ RelationalUtil.and 
		    + RelationalUtil.getAlias("memberName") + "= ?" + RelationalUtil.and 
		    + RelationalUtil.getAlias("memberOwnerName") + "= ?"+ ")";
		psIDToGetGroupTableRows = relapi.getPreparedStatementID(groupTableRows);

		String deleteGroup = "delete from GroupTable where (" 
		    + RelationalUtil.getAlias("name") + "= ?" + RelationalUtil.and 
		    + RelationalUtil.getAlias("ownerName") + "= ?" + ")";

		psIDToDeleteGroup = relapi.getPreparedStatementID(deleteGroup);

		// The three IpAddress queries use LIKE, so the caller's argument acts as a pattern. A
		// value containing % or _ can match more than one network or node.
		String interfacesOfNetwork = "select " + RelationalUtil.getAlias("name") + " from IpAddress where " + RelationalUtil.getAlias("parentNet") + " like ?";
		psIDToGetInterfacesOfNetwork = relapi.getPreparedStatementID(interfacesOfNetwork);

		String interfacesOfNode = "select " + RelationalUtil.getAlias("name") +	" from IpAddress where " + RelationalUtil.getAlias("parentNode") + " like ?";
		psIDToGetInterfacesOfNode = relapi.getPreparedStatementID(interfacesOfNode);

		String nodesOfNetwork = "select " + RelationalUtil.getAlias("parentNode") + " from IpAddress where " + RelationalUtil.getAlias("parentNet") + " like ?";
		psIDToGetNodesOfNetwork = relapi.getPreparedStatementID(nodesOfNetwork);

		String qryMaxStatusOfChildren = null ; 
		// Picks MIN when SeverityInfo reports descending order and MAX otherwise.
		// getMaxStatusOfChildren returns the single aggregate value under either choice.
		boolean  isDescending = SeverityInfo.getInstance().isDescending() ; 
		if(isDescending)
		    {	
			qryMaxStatusOfChildren = "select MIN(STATUS) from ManagedObject where " + RelationalUtil.getAlias("parentKey") +"=? ";
		    }
		else
		    {
			qryMaxStatusOfChildren = "select MAX(STATUS) from ManagedObject where " + RelationalUtil.getAlias("parentKey") +"=? ";
		    }
		psIDToGetMaxStatusOfChildren = relapi.getPreparedStatementID(qryMaxStatusOfChildren);

		initialized = true;
	    }

	
	// Each class name registered for the "topodb" module gets a handler and table properties. A
	// null list just leaves both maps empty, and then every add, update or delete throws
	// "Relational Object class not found".
	Vector classnames  = RelationalUtil.getClassnamesBelongingToModule("topodb");

	if(classnames != null)
            {
		for (int i = 0; i < classnames.size(); i++)
                    {
                        String cname = (String)classnames.elementAt(i);
                        initForClass(cname);
		    }
	    }
	readUserTableFile();
	fillObjectTypesFromDatabase();
    }
    /**
     * Registers one class. If no relational class name is configured, the method only logs and
     * returns, and the class gets neither handler nor table properties. If no table name is
     * configured, the handler is already registered but tableProps gets no entry, so property
     * searches skip that class. Class-loading and instantiation errors are rethrown as
     * NmsStorageException.
     */
    private void initForClass(String cname) throws NmsStorageException
    {
	if(cname == null)
            return;

        String drname = RelationalUtil.getRelationalObjectNameForClass(cname);

	if(drname == null)
            {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational No relational object found for class ")+
				       cname,
				       null);
                return;
	    }

        // With cname "a.b.Node", lastIndexOf gives 3, so shcname is "Node". A name without a dot
        // gives -1 + 1 = 0, so the whole string is kept.
        String shcname = cname.substring(cname.lastIndexOf(".") + 1);

        try
	    {
		Class tclass = Class.forName(drname);
		if(tclass == null)
                    {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational No such class found:") + 
					       cname, null);
			return;
		    }
		RelationalObject rel = (RelationalObject)tclass.newInstance();

		if(rel == null)
                    {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational. Error instantiating class ") +
					       cname, null);
			return;
		    }

		// The handler is given the shared RelationalAPI and the user-prop table name before it is
		// published in relobjects, so any lookup sees a handler that is ready to use.
		rel.init(relapi);

		rel.setUserPropTableName(userPropTableName);

		relobjects.put(shcname, rel);

		fullClassNames.put(shcname,cname);
	    }
	catch(ClassNotFoundException cnf)
	    {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error while instantiating the relational class ") +
				       drname  + NmsUtil.GetString("for ") +cname, cnf);
		throw new NmsStorageException(cnf.getMessage(), cnf);
	    }
	catch(IllegalAccessException iae)
	    {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error while instantiating the relational class ")
				       + drname  + NmsUtil.GetString("for ") + cname, iae);
		throw new NmsStorageException(iae.getMessage(), iae);
	    }
	catch(InstantiationException ie)
	    {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error while instantiating the class ") + 
				       drname  + NmsUtil.GetString("for ") + cname, ie);
		throw new NmsStorageException(ie.getMessage(), ie);
	    }

	String tablename = RelationalUtil.getTableNameForClass(cname);
	if(tablename == null) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational No Database Table name specified for class ")
				   + cname, null);
            return;
	}
	TableProperties prop = new TableProperties(null, tablename);

	// Special Instructions to handle time appropriately
	if(cname.endsWith("ManagedObject")) {
	    prop.addSpecialInstruction("statusUpdateTime", "time"); 
	    prop.addSpecialInstruction("statusChangeTime", "time"); 
	}

	tableProps.put(shcname,prop);
    }

    /**
     * A UserTransactionException while loading either cache is logged and swallowed, so
     * construction still succeeds with whatever was loaded. Later cache misses then make getObject
     * return null and isManagedObjectPresent return false.
     */
    private void fillObjectTypesFromDatabase() throws NmsStorageException {
	try {
	    objectType.fillObjectTypesFromDatabase(relapi);
	    ipAddressToNodeName.fillObjectTypesFromDatabase(relapi);
	}
	catch (UserTransactionException utex) {
	    NmsLogMgr.MAPERR.fail("Transaction exception during fillObjectTypesFromDatabase : ", utex);
	}
    }

    /**
     * Objects that are not ManagedObject are logged and dropped without an exception. The short
     * runtime class name is written into the object's classname before the insert, so the stored
     * classname equals the key later used for relobjects and fullClassNames. Both caches are
     * updated only after rel.addObject returns.
     */
    public void addObject(Object obj) throws NmsStorageException, UserTransactionException
    {
	if(!(obj instanceof ManagedObject)) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Add Object error in CommonTopoToRelational: Object must be a ManagedObject"), null);
	    return;  
	}

	String origCname =  obj.getClass().getName();
        String cname = origCname.substring(origCname.lastIndexOf(".") + 1) ;

	RelationalObject rel = (RelationalObject)relobjects.get(cname);

	if(rel == null)
            {
                throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")
					      + cname, null);
            }

	((ManagedObject)obj).setClassname(cname);
	rel.addObject((DBInterface)obj);

	objectType.add(((DBInterface)obj).getKey(), cname);
	// Only TopoObjects that report isNode get an IP cache entry, so interfaces and networks never
	// shadow a node's address in getNodeNameByIP.
	if ( (obj instanceof TopoObject) && ((TopoObject)obj).getIsNode()) {
	    ipAddressToNodeName.put((((TopoObject)obj).getIpAddress() + '\t' + "true"), ((ManagedObject)obj).getName());
	}
    }

    /**
     * Like addObject, this picks the handler from the short runtime class name and stamps
     * classname on the object. It touches neither cache, so the key's class mapping and any IP
     * entry stay as they were.
     */
    public void updateObject(Object obj) throws NmsStorageException, UserTransactionException
    {
	if(!(obj instanceof ManagedObject)) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Update Object error in CommonTopoToRelational: Object must be a ManagedObject"), null);
	    return;	  
	}

	String origCname =  obj.getClass().getName();
        String cname = origCname.substring(origCname.lastIndexOf(".") + 1) ;

	RelationalObject rel = (RelationalObject)relobjects.get(cname);

	if(rel == null)
	    {
                throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")
					      + cname, null);
            }

	((ManagedObject)obj).setClassname(cname);
	rel.updateObject((DBInterface)obj);
    }

    /**
     * The object is cast to DBInterface without a check, unlike addObject. A cache hit overrides
     * the runtime class, so the handler chosen matches the classname recorded when the object was
     * stored.
     */
    public void deleteObject(Object obj) throws NmsStorageException, UserTransactionException
    {
	// use the name-to-classname cache to identify the classname

	String cname = (String)objectType.get(((DBInterface)obj).getKey());      
	if (cname == null)
	    {
		// use the given classname
		String origCname =  obj.getClass().getName();
		cname = origCname.substring(origCname.lastIndexOf(".") + 1) ;
	    }

        RelationalObject rel = (RelationalObject)relobjects.get(cname);

        if(rel == null)
            {
                throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")
					      + cname, null);
            }

        rel.deleteObject((DBInterface)obj);

	// delete from GroupTable also
	PreparedStatementWrapper stmtWrapper = null;
	try
	    {

		// For a GroupInterface object, every GroupTable row in which it is the group (its name and
		// owner) is deleted. Rows in which it appears as a member are not touched here.
		if(obj instanceof GroupInterface) {
		    stmtWrapper = relapi.fetchPreparedStatement(psIDToDeleteGroup);
		    PreparedStatement ps = stmtWrapper.getPreparedStatement();
		    if (ps != null)
			{
			    // The key "Core\tadmin" splits into groupName "Core" and ownerName "admin". A key
			    // "Core" with no tab leaves one token, so countTokens is 0 and the owner becomes
			    // the literal "NULL", the same placeholder the inserts store.
			    StringTokenizer st=new StringTokenizer(((ManagedObject)obj).getKey(),"\t");
			    String groupName = st.nextToken();

			    String ownerName = null;

			    if(st.countTokens() >0)
				ownerName = st.nextToken();
			    if(ownerName == null )
				ownerName = "NULL";
			    
			    ps.setString(1, groupName);
			    ps.setString(2, ownerName);
			    
			    relapi.executeUpdate(ps);
			}
		    
		    relapi.returnPreparedStatement(stmtWrapper);
		}
	    }
	catch(SQLException sq)
	    {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Delete Object error in CommonTopoToRelational: Error while updating group table"), 
				       sq);
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(),tx);
	    }
	finally
	    {
		// The caches are cleared in finally, so even when the GroupTable step throws, the object
		// disappears from the key and IP caches after rel.deleteObject has already run.
		if(stmtWrapper != null)
		    relapi.returnPreparedStatement(stmtWrapper);

		if ( (obj instanceof TopoObject) && ((TopoObject)obj).getIsNode()) {
		    ipAddressToNodeName.remove((((TopoObject)obj).getIpAddress() + '\t' + "true"));
		}

		objectType.remove(((DBInterface)obj).getKey());
	    }
    }


    /**
     * Returns null, without touching the database, when RelationalUtil cannot derive search keys
     * from the name or when the key is not in the objectType cache. Otherwise a fresh instance of
     * the fully qualified class is handed to the handler, which fills it from the row. A loaded
     * node refreshes its IP cache entry.
     */
    public Object getObject(String name) throws NmsStorageException, UserTransactionException
    {
	DBInterface dbi = null;

	String[] mofields = RelationalUtil.getSearchKeys(name);
	if(mofields == null) {
	    return null;
	}

	// use the name-to-classname cache to identify the classname
	String cname = (String)objectType.get(name);

        if (cname == null)
	    {
		//name is not found in NameToClassName
		return null;
	    }

	String fullCname = (String)fullClassNames.get(cname);
	
	RelationalObject rel = (RelationalObject)relobjects.get(cname);

        if(rel == null)
            {
                throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")
					      + cname, null);
            }

        ManagedObject tobj = null;

        try     {
		// The instance is built from fullClassNames, which is keyed by the same short name as
		// relobjects. A cached class name whose class was never registered gives a null fullCname
		// here, while rel.getObject is never reached.
		tobj =  (ManagedObject)Class.forName(fullCname).newInstance();
        }
	catch (ClassNotFoundException e) { 
              throw new NmsStorageException(e.getMessage(),e);
	}
	catch (IllegalAccessException ie){
              throw new NmsStorageException(ie.getMessage(),ie);
	}
	catch (InstantiationException ie){
              throw new NmsStorageException(ie.getMessage(),ie);
	}

	dbi = rel.getObject(tobj, mofields);

	if ( (dbi instanceof TopoObject) && ((TopoObject)dbi).getIsNode()) {
	    ipAddressToNodeName.put((((TopoObject)dbi).getIpAddress() + '\t' + "true"), ((ManagedObject)dbi).getName());
	}

	return dbi;
    }

    /**
     * Always answers true, whatever the spec contains.
     */
    public boolean canYouDoThisFilteringFast(Properties confSpec)
    {
       return true;
    }

    public NameToClassName getNameToClassName() {
	return objectType;
    }

    public NameToClassName getIpAddressToNodeNameCache() {
	return ipAddressToNodeName;
    }

    /**
     * Name-only lookup in a single table. A null name becomes "*", which the table query receives
     * as the name value. An unknown table is logged and yields null rather than an empty vector.
     */
    private Vector getMatchingNamesFromTable(String name, String tname) throws NmsStorageException, UserTransactionException {

	if(name == null)
	    name = "*";
	Properties pp = new Properties();
	pp.put("name", name);
	TableProperties tp =  (TableProperties) tableProps.get(tname);
	if (tp != null)
	    return tp.getObjectNamesWithProps(pp, relapi);
	else
	    NmsLogMgr.TOPOERR.fail( NmsUtil.GetString(" In CommonTopoToRelational : No such table ")+tname , null);
	return null;
    }
    /**
     * Same as getMatchingNamesFromTable but filters on ownerName instead of name, so a null owner
     * becomes "*".
     */
    private Vector getMatchingNamesFromTable1(String name, String tname) throws NmsStorageException, UserTransactionException {

	if(name == null)
	    name = "*";
	Properties pp = new Properties();
	pp.put("ownerName", name);
	TableProperties tp =  (TableProperties) tableProps.get(tname);
	if (tp != null)
	    return tp.getObjectNamesWithProps(pp, relapi);
	else
	    NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("In CommonTopoToRelational : No such table ")+tname , null);
	return null;
    }

    /**
     * When getDatabaseProduct() is non-zero the generator handles the flag itself. Unexpected
     * exceptions are logged, and an empty vector is returned. Otherwise, with
     * eachPropertySeparately set, each property is queried alone and the results are concatenated
     * without removing duplicates: {status=5, isNode=true} returns names(status=5) followed by
     * names(isNode=true).
     */
    public Vector getObjectNamesWithProps(Properties confSpec, boolean eachPropertySeparately) throws NmsStorageException, UserTransactionException
    {
	if(sqlGen.getDatabaseProduct() != 0) {

	    String[] expectedColumns = {"name", "ownerName"};

	    try {
		sqlGen.setConnection(relapi.getConnection());
		return sqlGen.getData(expectedColumns, confSpec, true, eachPropertySeparately);
	    }
	    catch (TransactionException tex) {
		throw new UserTransactionException(tex.getMessage(), tex);
	    }    
	    catch (SQLException se) {
		throw new NmsStorageException(se.getMessage(), se);
	    }   
	    catch (Exception ex) {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getObjectNamesWithProps "), ex);
	    } 
	    return new Vector();
	}
	else
	    {
		Vector results   = new Vector();

		if(eachPropertySeparately)
		    {
			Enumeration props = confSpec.keys();
			while(props.hasMoreElements())
			    {
				Properties tmp = new Properties();
				String key       = (String) props.nextElement();
				String value     = confSpec.getProperty(key);
				tmp.put(key,value);
				Vector resultTmp = getObjectNamesWithProps(tmp);
				results.addAll(resultTmp);
			    }
			return results;
		    }

		results = getObjectNamesWithProps(confSpec);
		return results;
	    }
    }

    /**
     * Returns keys of matching objects. The hand-built path strips the meta flags (isSNMP,
     * isNetwork, isNode, isInterface) and turns them into a target table plus a classname filter.
     * It then intersects the name lists of every table that recognises the remaining properties,
     * followed by the user-property table and each configured user table. A null result means the
     * spec cannot match at all; an empty vector means nothing matched.
     */
    public Vector getObjectNamesWithProps(Properties confSpec) throws NmsStorageException, UserTransactionException
    {
	if(confSpec == null)
	    return null;

	if(sqlGen.getDatabaseProduct() != 0) 
	    {

		String[] expectedColumns = {"name", "ownerName"};
		Vector resultVector = new Vector();

		try {
		    sqlGen.setConnection(relapi.getConnection());
		    resultVector = sqlGen.getData(expectedColumns, confSpec, true);
		}
		catch (TransactionException tex) {
		    throw new UserTransactionException(tex.getMessage(), tex);
		}    
		catch (SQLException se) {
		    throw new NmsStorageException(se.getMessage(), se);
		}   
		catch (Exception ex) {
		    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getObjectNamesWithProps "), ex);
		} 
		return resultVector;
	    }
	else
	    {
		String tname = null;

		// With the system parameter ALL_TOPO_TABLES_ARE_BASE set to "true", the whole flag
		// handling below is bypassed in favour of a union over the tables that recognise every
		// property.
		if(NmsUtil.getParameter("ALL_TOPO_TABLES_ARE_BASE") != null && (NmsUtil.getParameter("ALL_TOPO_TABLES_ARE_BASE")).equals("true"))
		    return specialGetObjectNamesWithProps(confSpec);
	
		// Works on a clone because the method removes and rewrites keys such as name, ownerName
		// and classname, and the caller's spec must stay unchanged.
		Properties cspec  = (Properties) confSpec.clone();

		String name = (String) cspec.remove("name");
		String ownerName = (String) cspec.remove("ownerName");

		// When no other property is present: an empty spec returns every name in ManagedObject
		// (name defaults to "*"), only ownerName filters on owner, and name plus ownerName does an
		// exact existence check through getObject.
		if(cspec.size() == 0 && ownerName == null)
		    return getMatchingNamesFromTable(name, "ManagedObject");

		if(cspec.size() == 0 && name == null)
		    return getMatchingNamesFromTable1(ownerName, "ManagedObject");
		
		if(cspec.size() ==0)
		    {
			ManagedObject m                     =    (ManagedObject)getObject(NmsUtil.getKey(name,ownerName));
			if (m!= null)
			    {
				Vector nm                       =     new Vector();
				nm.addElement(NmsUtil.getKey(name, ownerName));
				return nm;
			    }
			return new Vector();
		    } 
		

		// nopropsTables collects tables whose objects must be excluded, turned into "!Table"
		// classname entries. propsTables collects tables to include as plain entries. A table in
		// nopropsTables that recognises a remaining property later makes the whole search return
		// null.
		Vector nopropsTables = new Vector();
		Vector propsTables   = new Vector();

		String classnameProp = null;

		// Any isSNMP value other than "true" (case ignored) excludes the SNMP node and interface
		// tables. "true" adds them as allowed classnames instead.
		String isSnmpProp = (String) cspec.remove("isSNMP");

		if(isSnmpProp != null) {
		    if(!isSnmpProp.equalsIgnoreCase("true")) {
			nopropsTables.addElement("SnmpNode");
			nopropsTables.addElement("SnmpInterface");
		    }
		    else {
			propsTables.addElement("SnmpNode");
			propsTables.addElement("SnmpInterface");
		    }
		}

		String isNetworkProp;

		// isNetwork=true targets the Network table, and combined with isSNMP=true the search
		// returns null at once. isNetwork with any other value excludes Network.
		if((isNetworkProp = (String)cspec.remove("isNetwork")) !=null)
		    {
			if(isNetworkProp.equalsIgnoreCase("true"))
			    {
				tname = "Network";
				if (isSnmpProp != null && isSnmpProp.equals("true"))
				    return null;
			    }
			else
			    {
				nopropsTables.addElement("Network");
			    }
		    }	  
  
		String isNodeProp;

		// isNode=true targets Node, or SnmpNode when isSNMP is "true". Because isInterface is
		// examined after this, a spec with both isNode=true and isInterface=true ends up targeting
		// the interface table.
		if((isNodeProp = (String)cspec.remove("isNode")) !=null)
		    {
			if(isNodeProp.equalsIgnoreCase("true"))
			    {
				tname = "Node";
				if (isSnmpProp != null && isSnmpProp.equalsIgnoreCase("true"))
				    tname = "SnmpNode";
			    }
			else
			    {
				nopropsTables.addElement("Node");
				nopropsTables.addElement("SnmpNode");
			    }
		    }

		String isInterfaceProp;

		if((isInterfaceProp = (String)cspec.remove("isInterface")) !=null)
		    {
			if(isInterfaceProp.equalsIgnoreCase("true"))
			    {
				tname = "IpAddress";
				if (isSnmpProp != null && isSnmpProp.equalsIgnoreCase("true"))
				    tname = "SnmpInterface";
			    }
			else
			    {
				nopropsTables.addElement("IpAddress");
				nopropsTables.addElement("SnmpInterface");
			    }
		    }

		
		// Exclusions are appended after any caller-supplied classname, then inclusions. With no
		// classname, isSNMP=false and isNode=false, the value becomes "!SnmpNode, !SnmpInterface,
		// !Node, !SnmpNode", because SnmpNode is added by both flags.
		classnameProp    = (String) cspec.remove("classname");

		if(nopropsTables.size()!=0)
		    {
			for(int i=0;i<nopropsTables.size();i++)
			    {
				String tmp = (String)nopropsTables.elementAt(i);
				if(classnameProp == null)
				    classnameProp = "!"+tmp;
				else
				    classnameProp = classnameProp + ", !"+tmp;
			    }
		    }

		if(propsTables.size()!=0)
		    {
			for(int i=0;i<propsTables.size();i++)
			    {
				String tmp = (String)propsTables.elementAt(i);
				if (classnameProp == null)
				    classnameProp = tmp;
				else
				    classnameProp = classnameProp + " , " + tmp;
			    }
		    }

		if(classnameProp != null)
		    cspec.put("classname", classnameProp);

		if(tname == null)
		    tname = "ManagedObject";

		// If only flags were given and they produced no classname filter, the answer is a name or
		// owner lookup in the target table. For example, isNode=true alone gives
		// getMatchingNamesFromTable(name, "Node"). When ownerName is set, it alone is used and
		// name is ignored.
		if(cspec.size() == 0 && ownerName==null)
		    return getMatchingNamesFromTable(name, tname);
		else if(cspec.size() ==0 && ownerName !=null)
		    return getMatchingNamesFromTable1(ownerName, tname);
		
		// A textual stringstatus is replaced by its numeric status. If conversion gives null or an
		// empty string, the status filter is dropped entirely rather than applied.
		String stringstatus = cspec.getProperty("stringstatus");
		if (stringstatus != null)
		    {
			cspec.remove("stringstatus");
			String status = RelationalUtil.convertStatusPropToInt(stringstatus);
			if (status != null && !status.equals(""))
			    cspec.put("status", status);
		    }

		Vector   resultVector     = new Vector();

		Vector   tablesToBeQueriedWithproperties = new Vector();

		// Every table whose TableProperties counts at least one of the remaining properties is
		// queried. If such a table is one that the flags excluded, the spec is contradictory and
		// null is returned.
		Enumeration allTheTables = tableProps.keys();

		while(allTheTables.hasMoreElements())
		    {
			String tabName = (String)allTheTables.nextElement();
			TableProperties tp = (TableProperties)tableProps.get(tabName);
			if(tp == null)
			    continue;

			int howMany = tp.howManyOfTheseDoYouHave(cspec, true);
	
			if(howMany > 0)
			    {
				if(!nopropsTables.contains(tabName))
				    { 
					tablesToBeQueriedWithproperties.addElement(tabName);
				    }
				else {
				    return null;
				}		
			    }
		    }

		// name and ownerName are put back with "*" defaults so that every table query below also
		// filters on them.
		if(name == null)
		    name = "*";
		cspec.put("name", name);

		if(ownerName == null)
		    ownerName = "*";
		cspec.put("ownerName",ownerName);

		// The flag-derived target table is always queried, even if it recognises none of the
		// properties, so its membership narrows the result. ManagedObject is skipped here because
		// it is the default rather than a chosen target.
		if(!tablesToBeQueriedWithproperties.contains(tname) && !tname.equals("ManagedObject"))
		    tablesToBeQueriedWithproperties.addElement(tname);

		// The results are intersected table by table, and a null or empty list from any table ends
		// the search at once. For example, Node giving [a,b,c] and SnmpNode giving [b,c,d] leaves
		// [b,c].
		for(int i = 0; i < tablesToBeQueriedWithproperties.size(); i++)
		    {
			String tabName  =  (String)tablesToBeQueriedWithproperties.elementAt(i);

			TableProperties tp = (TableProperties)tableProps.get(tabName);


			if(tp == null)
			    continue;

			Vector tv = tp.getObjectNamesWithProps(cspec, relapi);

			if(tv == null || tv.size() ==0)
			    return tv;

			if(resultVector.size() == 0)
			    resultVector = tv;
			else
			    resultVector = RelationalUtil.getIntersectionOfTwoVectors(resultVector, tv);

			if(resultVector.size() == 0)
			    return resultVector;
		    }

		// Perform filtering on extra tables

		if(utab1 == null)
		    {
			utab1    = new CommonUserTableProperties(userPropTableName);
			utab1.setRelAPI(relapi);
		    }

		Vector ttv = utab1.getObjectNamesWithProps(cspec);

		if(ttv != null) {
		    if(ttv.size() == 0)
			return ttv;

		    if(resultVector.size() == 0)
			resultVector = ttv;
		    else
			resultVector = RelationalUtil.getIntersectionOfTwoVectors(resultVector, ttv);
		}

		Enumeration utabs = userTablesToQuery.elements();

		while(utabs.hasMoreElements())
		    {
			UserTableProperties tutabs = (UserTableProperties)utabs.nextElement();
			tutabs.setRelAPI(relapi);

			// ownerName is already non-null here ("*" at least), so this re-puts it into the
			// shared spec before each user table query.
			if(ownerName !=null)
			    cspec.put("ownerName", ownerName);

			// Each user table is given the shared relapi just before use. A null answer skips the
			// table, an empty one ends the search, and anything else is intersected into the
			// result.
			ttv			= tutabs.getObjectNamesWithProps(cspec);

			if(ttv == null)
			    continue;

			if(ttv.size() == 0)
			    return ttv;

			if(resultVector.size() == 0)
			    resultVector = ttv;
			else
			    resultVector = RelationalUtil.getIntersectionOfTwoVectors(resultVector, ttv);
		    }

		return resultVector;
	    }
    }

    /**
     * Only tables whose count of recognised properties equals the spec size are queried, and their
     * name lists are united, not intersected. With {status=5, isNode=true}, a table counting 2 is
     * queried and one counting 1 is skipped. Empty per-table results are simply skipped.
     */
    private Vector                        specialGetObjectNamesWithProps(Properties confSpec) throws NmsStorageException, UserTransactionException
    {
	// used only if ALL_TOPO_TABLES_ARE_BASE

	Vector resultVector = new Vector();
	Enumeration tps = tableProps.elements();

	while(tps.hasMoreElements())
	    {
		TableProperties tp = (TableProperties) tps.nextElement();
		int howManyMatched	= tp.howManyOfTheseDoYouHave(confSpec, false);
		if(howManyMatched == confSpec.size())
		    {
			Vector temp = tp.getObjectNamesWithProps(confSpec, relapi);
			if(temp == null || temp.size() ==0)
			    continue;

			if(resultVector.size() ==0)
			    resultVector = temp;
			else
			    resultVector = RelationalUtil.getUnionOfTwoVectors(resultVector, temp);

		    }
	    }

	return resultVector;
    }


    /**
     * Synchronised on this instance, so status and failure-count writes do not interleave on the
     * shared statements. A null prepared statement is only logged and nothing is written. SQL and
     * transaction failures are rethrown as the storage and transaction exceptions.
     */
    public synchronized void  updateStatus(ManagedObject comp) throws NmsStorageException, UserTransactionException
    {
	PreparedStatementWrapper stmtWrapper = null;

	try
	    {

		stmtWrapper = relapi.fetchPreparedStatement(psIDForStatusUpdate);
		PreparedStatement psForStatusUpdate = stmtWrapper.getPreparedStatement();
		
		if (psForStatusUpdate == null)
		    {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot update status for ") 
						   + comp.getName() + NmsUtil.GetString(". Prepared Statement is null ") , null);
		    }
		else 
		    {
			psForStatusUpdate.setInt(1, comp.getFailureCount() );
			psForStatusUpdate.setInt(2, comp.getStatus() );
			// Both timestamps are stored as zero-padded strings from convertToString, matching the
			// string parameters of the statement.
			psForStatusUpdate.setString(3,convertToString(comp.getStatusChangeTime()));
			psForStatusUpdate.setString(4,convertToString(comp.getStatusUpdateTime()));

			psForStatusUpdate.setString(5, comp.getName());
			
			// A missing owner is bound as the literal "NULL", so the update matches only rows
			// whose ownerName column holds that text.
			String ownerName = comp.getOwnerName();
			if(ownerName == null)
			    ownerName = "NULL";
			
			psForStatusUpdate.setString(6, ownerName);

			relapi.executeUpdate(psForStatusUpdate);
		    }

		relapi.returnPreparedStatement(stmtWrapper);
		
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(), sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    }
	finally
	    {
		if(stmtWrapper != null)
		    relapi.returnPreparedStatement(stmtWrapper);
	    }
    }

    /**
     * Writes only failureCount and statusUpdateTime for the row matching name and owner, bound in
     * the order of the statement built in the constructor. A null statement is logged and skipped.
     */
    public synchronized void updateFailureCount(ManagedObject comp) throws NmsStorageException, UserTransactionException
    {
	PreparedStatementWrapper stmtWrapper = null;

	try
	    {
		stmtWrapper = relapi.fetchPreparedStatement(psIDForFailureCount);
		PreparedStatement psForFailureCount = stmtWrapper.getPreparedStatement();

		if (psForFailureCount == null)
		    {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot update failure count for ") 
					   + comp.getName() + NmsUtil.GetString(".Prepared Statement is null ") , null);
		    }
		else {
		    psForFailureCount.setInt(1, comp.getFailureCount());
		    psForFailureCount.setString(2,convertToString(comp.getStatusUpdateTime()));
		    psForFailureCount.setString(3, comp.getName());
		    
		    String ownerName = comp.getOwnerName();
		    if(ownerName == null)
			ownerName = "NULL";
		    
		    psForFailureCount.setString(4, ownerName);
		    
		    relapi.executeUpdate(psForFailureCount);
		}
		relapi.returnPreparedStatement(stmtWrapper);
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(), sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    }
	finally
	    {
		if(stmtWrapper != null)
		    relapi.returnPreparedStatement(stmtWrapper);
	    }
    }

    /**
     * Pads non-negative values with leading zeros to 13 characters, so the stored strings sort in
     * the same order as the numbers: 5000 becomes "0000000005000". Negative values such as -1 are
     * returned as "-1", and values already 13 digits or longer are left unchanged.
     */
    private String convertToString(long sec)
    {	
	String str = String.valueOf(sec);

	if(str.startsWith("-"))
	    return str;

	while(str.length() <13)
            str = "0"+str;
	return str;
    }

    /**
     * Searches the whole ManagedObject class.
     */
    public Vector getObjects(Properties propsToMatch) throws NmsStorageException, UserTransactionException
    {
	return getObjects("ManagedObject", propsToMatch);
    }


    /**
     * Builds fresh objects of the given short class name from rows matching the properties. The
     * generator path sets "classname" on the caller's Properties, so the spec passed in is
     * modified. The hand-built path returns null for an unknown class or when no SQL can be
     * produced, and otherwise queries under the shared syncInt lock.
     */
    public Vector getObjects(String className, Properties propsToMatch) throws NmsStorageException, UserTransactionException {

	String[]    hierarchy           = null;

	Vector       allTableNames	   = new Vector();

	Vector	  rows		   = new Vector(); // Vector of properties vectors

        if(sqlGen.getDatabaseProduct() != 0)
	    {
		try {
		    // A null className makes Hashtable.get throw NullPointerException, which the generic
		    // catch turns into NmsStorageException. An unregistered name gives
		    // getMOHierarchyForClass(null), which returns null and leads to the exception in the
		    // else branch.
		    hierarchy = getMOHierarchyForClass((String)fullClassNames.get(className));
		}
		catch (ClassNotFoundException e) {
		    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getting the MO Hierarchy"), e);
		}
		catch (Exception ex) {
		    throw new NmsStorageException("Check whether the Classname is valid one", ex);
		}

		if(hierarchy != null) {
	  	     
		    // One table is collected per class in the superclass chain, so a subclass query reads
		    // its own table and every ancestor table the generator knows.
		    for ( int i=0; i< hierarchy.length; i++ )
			{
			    String tab = sqlGen.getTableNameForClass(hierarchy[i]);
			    if(tab != null)
				allTableNames.addElement(tab);
			}

	      
		    try {
			sqlGen.setConnection(relapi.getConnection());
		    }
		    catch (TransactionException tex) {
			throw new UserTransactionException(tex.getMessage(), tex);
		    }    
		    try {
			if (className == null)
			    {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing getObjects"), null);
				return null;
			    }
				
			propsToMatch.setProperty("classname",className);	   
			rows = sqlGen.getDataWithAllProps(propsToMatch, allTableNames);
		    }
		    catch (SQLException se) {
			throw new NmsStorageException(se.getMessage(), se);
		    }   
		    catch (Exception e) {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing getObjects"), e);
		    } 

		    Vector result = new Vector();

		    // Each row becomes a new instance: setName runs before setProperties. A row that fails
		    // to instantiate or apply is logged and left out, so the result can be shorter than
		    // the row count.
		    for (Enumeration e = rows.elements() ; e.hasMoreElements() ;) {
			Properties p= (Properties) e.nextElement();
                        
			try {
			    ManagedObject tobj		  = (ManagedObject) Class.forName((String)fullClassNames.get(className)).newInstance();

			    tobj.setName(p.getProperty("name"));
			    tobj.setProperties(p);
			    
			    result.addElement(tobj);
                        
			} catch (Exception ex) {
			    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in getObjects"), ex);
			}

		    }  
		    return result;
		} else {
		    throw new NmsStorageException("Check whether the Classname is valid one", null);
		}      
	    }
	else
	    {
		if(className == null)
		    return null;

		String     cname = (String)fullClassNames.get(className);
		TableProperties     tblprops = (TableProperties)tableProps.get(className);

		if(cname == null || tblprops == null)
		    return null;

		String   querystr  = tblprops.getSQLStringForAllProperties(propsToMatch);

		if(querystr == null) {
		    return null;
		}

		Vector result = new Vector();
		Properties  prop = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		    {
			synchronized(syncInt)
			    {
				stmt = relapi.getPreparedStatement(querystr, false);
				
				rs = relapi.executeQuery(stmt);
				
				if(rs != null)
				    {
					boolean   record = rs.next();
					
					Vector    columns = new Vector();
					
					Vector    rColumns = new Vector();
					
					// Column names are read once, from the metadata at the first row, and mapped
					// back to property names with getAntiAlias. Each row's values are then fetched
					// by the raw column name and stored under the property name.
					if(record)
					    {
						// read the columnNames 
						ResultSetMetaData rsm = rs.getMetaData();
						
						int          numCols = rsm.getColumnCount();
						
						for(int i = 1 ; i<=numCols ; i++)
						    {
							String tmp = rsm.getColumnName(i);
							String realcolumn = RelationalUtil.getAntiAlias(tmp);
							columns.addElement(tmp);
							rColumns.addElement(realcolumn);
						    }
					    }
					
					while(record)
					    {
						try
						    {	
							
							prop = new Properties();
							
							// bind the result using ColumnName
							for(int  i=0; i<columns.size(); i++)
							    {
								String column = rs.getString((String) columns.elementAt(i));
								
								// SQL nulls and the text "null" in any case are left out of the
								// Properties, so those properties stay unset on the new object.
								if(column != null && !(column.equalsIgnoreCase("null")))
								    prop.put((String)rColumns.elementAt(i), column);
							    }
							
							DBInterface ttobj = null;
							
							try
							    {  
								ttobj = (DBInterface)Class.forName(cname).newInstance();
								if(ttobj instanceof ManagedObject) {
								    ((ManagedObject)ttobj).setName(prop.getProperty("name"));
								}
								ttobj.setProperties(prop);
							  result.addElement(ttobj);  
							    } 
							catch(ClassNotFoundException cn)
							    {
								throw new NmsStorageException(cn.getMessage(), cn);
							    }
							catch(IllegalAccessException ia)
							    {
								throw new NmsStorageException(ia.getMessage(), ia);
							    }
							catch(InstantiationException ie)
							    {
								throw new NmsStorageException(ie.getMessage(), ie);
							    }
							
							record = rs.next();
							
						    }
						catch (SQLException e)
						    {
							throw new NmsStorageException(e.getMessage(),e);
						    }
					    }
				    }
				return result;
			    } // end synchronized
		    }
		catch (SQLException e)
		    {
			throw new NmsStorageException(e.getMessage(),e);
		    }
		finally
		    {
			try {
			    if(rs != null)
				rs.close();
			    if (stmt != null)
				stmt.close();
			}
			catch (SQLException e1) {
			    
			}
		    }
	    }
    }

    /**
     * Returns true when the ManagedObject count is non-zero. The count function name itself goes
     * through getAlias, and an empty result set gives false.
     */
    public boolean                        isAnyManagedObjectPresent() throws NmsStorageException, UserTransactionException
    {
	String   query = new String( "select " + RelationalUtil.getAlias("count") + "(*) from ManagedObject");
	PreparedStatement stmt = null;
	ResultSet        rs = null;

	try
	    {
		stmt = relapi.getPreparedStatement(query, false);
		rs = relapi.executeQuery(stmt);
		boolean result = false;

		if(rs.next())
		    {
			if(rs.getInt(1) != 0)
			    result = true;
		    }
		rs.close();
		stmt.close();

		return result;
	    }
	catch(SQLException se)
	    {
		throw new NmsStorageException(se.getMessage(),se);
	    }
	finally
	    {
		try {
		    if(rs != null)
			rs.close();
		    if (stmt != null)
			stmt.close();
		}
		catch (SQLException e1) {
		    
		}
	    }
    }

    public String                         getNodeNameByIP(String ipAddress) throws NmsStorageException, UserTransactionException
    {
	// Only nodes have entries, so the IP address of an interface that is not a node returns null.
	String key = ipAddress + '\t' +"true";
	return (String)ipAddressToNodeName.get(key);
    }

    /**
     * Reads conf/topodbUserTable.conf under the root directory. Every line that is neither blank
     * nor starts with # is taken as a class name. A missing file, or any read error, is logged at
     * level 0 and ignored, leaving userTablesToQuery with whatever was added before the failure.
     */
    private void                       readUserTableFile() {

	String filename = PureUtils.rootDir+"/conf/topodbUserTable.conf";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(filename))));
            String className;
	    while((className = br.readLine()) != null) {
		if(className.trim().equals("") || className.startsWith("#"))
		    continue;
		addUserTableClass(className);
	    }
            br.close();
        }
	catch(FileNotFoundException fnf) {
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("User Table File Warning: ")+ filename +
				   NmsUtil.GetString(" Not Found. "), 0);
	}
        catch (Exception e) {
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("User Table File Warning: ") + filename + 
					   NmsUtil.GetString("  ")+ e.getMessage(), 0);
        }
    }

    /**
     * Any failure to load, instantiate or cast the class is logged and the line is skipped, so one
     * bad entry does not stop the rest of the file.
     */
    private void                       addUserTableClass(String classname) {

	try
	    {
		Class tclass = Class.forName(classname);
                if( tclass == null)
		    {
                        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational No such class found: ")
					       + classname, null);
                        return;
		    }
		UserTableProperties rel = (UserTableProperties)tclass.newInstance();
		if(rel == null)
		    {
                        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("In CommonTopoToRelational. Error instantiating class ")
					       + classname, null);
			return;
		    }
		userTablesToQuery.addElement(rel);
	    }
        catch (Exception e) {
           NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while instantiating UserTableClass: ")
				  + classname , e);
        }
    }

    /**
     * Returns the parentNode of every interface whose parentNet matches. There is no DISTINCT, so
     * a node with several interfaces on the network appears once per interface. A null statement
     * gives an empty vector; a null result set gives null.
     */
    public Vector  getNodesOfNetwork(String networkName) throws NmsStorageException, UserTransactionException
    {
	Vector vt = new Vector();
	ResultSet rs = null;

        PreparedStatementWrapper stmtWrapper = null;

	try
	    {
		stmtWrapper = relapi.fetchPreparedStatement(psIDToGetNodesOfNetwork);
		PreparedStatement ps = stmtWrapper.getPreparedStatement();

                if (ps != null) {
                    ps.setString(1, networkName);
                    rs = relapi.executeQuery(ps);
                    if (rs == null) {
                       relapi.returnPreparedStatement(stmtWrapper);  		return null;
                    }
                    while(rs.next())
                    {
                            vt.addElement(rs.getString(1));
	            }
		    rs.close();
                }
 	        relapi.returnPreparedStatement(stmtWrapper);
            
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
        catch (TransactionException tx)
            {
                throw new UserTransactionException(tx.getMessage(),tx);
            }

	finally {
                if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                 	}
		
                }
                if (stmtWrapper !=null) {
			relapi.returnPreparedStatement(stmtWrapper);
                }
	}

	return vt;
    }

    /**
     * Names of interfaces whose parentNode matches the argument, in database order. The null cases
     * behave as in getNodesOfNetwork: a missing statement gives an empty vector, a missing result
     * set gives null.
     */
    public Vector                         getInterfacesOfNode(String nodeName) throws NmsStorageException, UserTransactionException
    {
	Vector vt = new Vector();
	ResultSet rs = null;

        PreparedStatementWrapper stmtWrapper = null;

	try
	    {
		stmtWrapper = relapi.fetchPreparedStatement(psIDToGetInterfacesOfNode);
		PreparedStatement ps = stmtWrapper.getPreparedStatement();
                if (ps != null) {
                    ps.setString(1, nodeName);
                    rs = relapi.executeQuery(ps);
                    if (rs == null) {
                        relapi.returnPreparedStatement(stmtWrapper);   return null;
                    }
                    while(rs.next())
		    {
			vt.addElement(rs.getString(1));
		    }
		    rs.close();
                }
 	        relapi.returnPreparedStatement(stmtWrapper); 
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
        catch (TransactionException tx)
            {
                throw new UserTransactionException(tx.getMessage(),tx);
            }
	finally {
                if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
			relapi.returnPreparedStatement(stmtWrapper); 
                }
        }

	return vt;

    }

    /**
     * Names of interfaces whose parentNet matches the argument, with the same null handling as the
     * other two IpAddress queries.
     */
    public Vector getInterfacesOfNetwork(String networkName) throws NmsStorageException, UserTransactionException {

	Vector vt = new Vector();
	ResultSet rs = null;

        PreparedStatementWrapper stmtWrapper = null;
	try
	    {
		stmtWrapper = relapi.fetchPreparedStatement(psIDToGetInterfacesOfNetwork);
		PreparedStatement ps = stmtWrapper.getPreparedStatement();
                if (ps != null) {
                    ps.setString(1, networkName);
                    rs = relapi.executeQuery(ps);
                    if (rs == null) {
                        relapi.returnPreparedStatement(stmtWrapper); return null;
                    }
                    while(rs.next())
		    {
			vt.addElement(rs.getString(1));
		    }	
		    rs.close();
                }
 	        relapi.returnPreparedStatement(stmtWrapper);   
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(), sq);
	    }
        catch (TransactionException tx)
            {
                throw new UserTransactionException(tx.getMessage(), tx);
            }
        finally {
                if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
                        relapi.returnPreparedStatement(stmtWrapper); 
                }
        }

	return vt;	
    }


    // groupName is name + \t + owner
    public boolean setGroupsForMO(CommonTopoAPI facade, String MOKey, String[] groupNames, boolean additional) throws NmsStorageException, UserTransactionException {
	
	// With additional set, the new groups are added to the existing ones. Otherwise every
	// membership of the object is deleted first, so the private overload starts from an empty
	// previous list and the object ends up in exactly groupNames. False is returned only when the
	// deletion step reports false.
	boolean flag = false;

	if(additional)
	    {
        	flag = setGroupsForMO(facade, MOKey, groupNames);
	    }
	else {
	    flag = deleteTracesOfGroupForMO(MOKey);
	    if(!flag)
		return false;
	    else flag = setGroupsForMO(facade, MOKey, groupNames);
	}

	return flag;
    }

    /**
     * Inserts one GroupTable row per group not already assigned, then pushes the previous plus new
     * groups to memory. For example, member "r1\tadmin" with previous ["Core"] and groupNames
     * ["Core", "Edge\tops"] skips Core, inserts (Edge, ops, r1, admin), and sets groupNames to
     * "Core Edge\tops ".
     */
    private boolean setGroupsForMO(CommonTopoAPI facade, String MOKey, String[] groupNames) throws NmsStorageException, UserTransactionException {

	PreparedStatementWrapper stmtWrapper = null;

	try {
	    StringTokenizer st=new StringTokenizer(MOKey,"\t");
	    String memName = st.nextToken();

	    String memOwner = null;

	    if(st.countTokens() > 0)
		memOwner = st.nextToken();
	    if(memOwner == null)
		memOwner = "NULL";

	    // Previous group names come back as "name" or "name\towner", with the owner dropped when
	    // it is "NULL". The alreadyAssigned check compares against that exact form.
	    String[] prevGroups = getGroupNamesOfMO(MOKey);
	    
	    Vector conGroups = new Vector();
	    conGroups.addAll(Arrays.asList(prevGroups));
	    for(int j=0;j<groupNames.length;j++)
		{

		    if(alreadyAssigned(prevGroups,groupNames[j]))
			continue;

		    StringTokenizer st1=new StringTokenizer(groupNames[j],"\t");
		    String name = st1.nextToken();

		    String ownerName = null;
		    if(st1.countTokens()>0)
			ownerName = st1.nextToken();
		    
		    if(ownerName == null)
			ownerName = "NULL";		    

		    // check whether this group is already present
		    if(rowAlreadyExists(name, ownerName, memName, memOwner)) {
			throw new   SQLException(NmsUtil.GetString("Problem in setting group of MO in GroupTable, Duplicate Entry "));
		    }
		    
		    stmtWrapper = relapi.fetchPreparedStatement(psIDToSetGroupOfMO);
		    PreparedStatement ps = stmtWrapper.getPreparedStatement(); 
		    
		    ps.setString(1, name);
		    ps.setString(2, ownerName); 
		    ps.setString(3, memName);
		    ps.setString(4, memOwner);
		    
		    relapi.executeUpdate(ps);
		    
		    conGroups.addElement(groupNames[j]);
		    relapi.returnPreparedStatement(stmtWrapper); 
		    
		}
	    
	    updateObjectInMemory(facade, MOKey, conGroups);
	    
	    return true;
	    
	}
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(), sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    }
	finally {
	    if(stmtWrapper != null)
		relapi.returnPreparedStatement(stmtWrapper);

	}

    }

    /**
     * Exact, case-sensitive string comparison over the list. A null list counts as no match.
     */
    private boolean alreadyAssigned(String[] nodes,String ndname)
    {
        if(nodes ==null)
            return false;
        for(int i=0;i<nodes.length;i++)
            {
                if(nodes[i].equals(ndname))
                    return true;
            }
        return false;
    }

    /**
     * Removes every GroupTable row where the key is the member, so the object leaves all of its
     * groups. It returns true whenever no exception is thrown.
     */
    private boolean                    deleteTracesOfGroupForMO(String MOKey) throws NmsStorageException, UserTransactionException
    {
        PreparedStatementWrapper stmtWrapper = null;
	try { 
	    StringTokenizer st=new StringTokenizer(MOKey,"\t");
	    String memName = st.nextToken();

	    String memOwner = null;
	    if(st.countTokens() > 0)
		memOwner = st.nextToken();
	    if(memOwner == null)
		memOwner = "NULL";	    

	    stmtWrapper = relapi.fetchPreparedStatement(psIDToDeleteAllGroupsOfMO);
	    PreparedStatement ps = stmtWrapper.getPreparedStatement();

	    ps.setString(1, memName);
	    ps.setString(2, memOwner);
	
	    relapi.executeUpdate(ps);
	    relapi.returnPreparedStatement(stmtWrapper);
	    return true;
	}
	catch (SQLException e) {
	    throw new NmsStorageException(e.getMessage(), e);
	}
	catch (TransactionException e) {
	    throw new UserTransactionException(e.getMessage(), e);
	}
	finally  {
            if(stmtWrapper != null)
                relapi.returnPreparedStatement(stmtWrapper);
	}
    }


    /**
     * Rows (Core, NULL) and (Edge, ops) come back as ["Core", "Edge\tops"]: an owner column that
     * is null or "NULL" in any case is omitted from the name. An object in no group gives an empty
     * array.
     */
    public String[] getGroupNamesOfMO(String MOKey) throws NmsStorageException, UserTransactionException
    {

        PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;
	try
	    {
		Vector names = new Vector(10);
		StringTokenizer st1=new StringTokenizer(MOKey,"\t");

		String memName = st1.nextToken();
		String memOwner = null;

		if(st1.countTokens() >0)
		    memOwner = st1.nextToken();

		if(memOwner == null)
		    memOwner = "NULL";

		stmtWrapper = relapi.fetchPreparedStatement(psIDToGetGroupsOfMO);
		PreparedStatement ps = stmtWrapper.getPreparedStatement();

		ps.setString(1, memName);
		ps.setString(2, memOwner);

		rs = relapi.executeQuery(ps);

		while(rs.next())
		    {
			String tmpName = rs.getString(1);
			if(rs.getString(2) !=null && !rs.getString(2).equalsIgnoreCase("NULL"))
			    tmpName = tmpName + "\t" + rs.getString(2);
			names.addElement(tmpName);
		    }

		String[] ret = new String[names.size()];
		for(int i=0;i<names.size();i++)
		    ret[i] = (String)names.elementAt(i);
		rs.close();
		relapi.returnPreparedStatement(stmtWrapper);
		return ret;
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(), sq);
	    }

	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    }
        finally {
                if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
                        relapi.returnPreparedStatement(stmtWrapper); 
                }
        }
    }

    /**
     * Returns member keys in the same "name" or "name\towner" form, with the owner left off when
     * it is null or "NULL".
     */
    public Vector getMembersOfGroup(String grpKey) throws NmsStorageException, UserTransactionException
    {

        PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;

	try
	    {
		StringTokenizer st1=new StringTokenizer(grpKey,"\t");
		String grpName = st1.nextToken();
		String grpOwner = null;

		if(st1.countTokens() >0)
		    grpOwner = st1.nextToken();

		if(grpOwner == null)
		    grpOwner = "NULL";

		stmtWrapper = relapi.fetchPreparedStatement(psIDToGetNodesOfAGroup);
		PreparedStatement ps = stmtWrapper.getPreparedStatement();

		ps.setString(1, grpName);
		ps.setString(2, grpOwner);

		rs = relapi.executeQuery(ps);

		Vector members = new Vector();

		while(rs.next())
		    {
			String tmpName = rs.getString(1);
			if(rs.getString(2) != null && !rs.getString(2).equalsIgnoreCase("NULL"))
			    tmpName = tmpName + "\t" + rs.getString(2);
			members.addElement(tmpName);
		    }
		rs.close();
		relapi.returnPreparedStatement(stmtWrapper);
		return members;
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    } 
	finally {
		if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
                        relapi.returnPreparedStatement(stmtWrapper); 
                }
	}
    }

    /**
     * For each member key, the single row for this group is deleted, then the member's remaining
     * groups are re-read and pushed to memory. Removing "r1" from "Edge" when r1 is in Core and
     * Edge leaves groupNames "Core ". A missing row deletes nothing, but the memory update still
     * runs.
     */
    public boolean removeMOFromGroup(CommonTopoAPI facade, String[] MOKeys, String groupKey) throws NmsStorageException, UserTransactionException
    {
        PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;
	try
	    {
		StringTokenizer st2=new StringTokenizer(groupKey,"\t");
		String grpName = st2.nextToken();
		String grpOwner = null;

		if(st2.countTokens() >0)
		    grpOwner = st2.nextToken();

		if(grpOwner == null)
		    grpOwner = "NULL";

		// Each key is handled fully, delete then refresh, before the next one. A failure part way
		// leaves the earlier keys already removed from the group.
		for(int i=0;i<MOKeys.length;i++)
		    {
			StringTokenizer st1=new StringTokenizer(MOKeys[i],"\t");
			String MOname = st1.nextToken();

			String MOowner = null;

			if(st1.countTokens() >0)
			    MOowner = st1.nextToken();

			if(MOowner == null)
			    MOowner = "NULL";

			//statement to remove group for MO
			stmtWrapper = relapi.fetchPreparedStatement(psIDToDeleteGroupOfMO);
			PreparedStatement ps = stmtWrapper.getPreparedStatement();
			ps.setString(1,grpName);
			ps.setString(2,grpOwner);
			ps.setString(3,MOname);
			ps.setString(4,MOowner);

			relapi.executeUpdate(ps);
			relapi.returnPreparedStatement(stmtWrapper);

			//select groups of this MO

			Vector grps = new Vector(10);
			stmtWrapper = relapi.fetchPreparedStatement(psIDToGetGroupsOfMO);
			PreparedStatement ps1 = stmtWrapper.getPreparedStatement();
			ps1.setString(1,MOname);
			ps1.setString(2,MOowner);
			rs = relapi.executeQuery(ps1);

			while(rs.next())
			    {
				String tmpName = rs.getString(1);
				if(rs.getString(2) !=null && !rs.getString(2).equalsIgnoreCase("NULL"))
				    tmpName = tmpName + "\t" + rs.getString(2);
				grps.addElement(tmpName);
			    }
			updateObjectInMemory(facade, MOKeys[i], grps);
			rs.close();
			relapi.returnPreparedStatement(stmtWrapper); 
		    }


		return true;
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    }

	finally {
		if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
                        relapi.returnPreparedStatement(stmtWrapper); 
                }
        }
    }


    //Need for setting the group for memberkeys
    public boolean setGroupForMembers (CommonTopoAPI facade, String[] memberKeys, String groupKey) throws NmsStorageException, UserTransactionException
    {
	// The inverse of removeMOFromGroup: for each member it inserts the (group, member) row and
	// then re-reads and pushes that member's groups. A row that already exists raises the
	// duplicate SQLException and stops at that member.
	PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;

	try
	    {
		StringTokenizer st=new StringTokenizer(groupKey,"\t");
		String mapName = st.nextToken();
		String mapOwner = null;

		if(st.countTokens() >0)
		    mapOwner = st.nextToken();

		if(mapOwner == null)
		    mapOwner = "NULL";

		for(int i=0;i<memberKeys.length;i++)
		    {
			StringTokenizer st1=new StringTokenizer(memberKeys[i],"\t");
			String objName = st1.nextToken();
			String objOwner = null;

			if(st1.countTokens() >0)
			    objOwner = st1.nextToken();

			if(objOwner == null)
			    objOwner = "NULL";
			// check whether this group is already present
			if(rowAlreadyExists(mapName, mapOwner, objName, objOwner)) {
			    throw new   SQLException(NmsUtil.GetString("Problem in setting group of MO in GroupTable, Duplicate Entry "));
			}

			stmtWrapper = relapi.fetchPreparedStatement(psIDToSetGroupOfMO);
			PreparedStatement ps = stmtWrapper.getPreparedStatement();
			ps.setString(1, mapName);
			ps.setString(2, mapOwner);
			ps.setString(3, objName);
			ps.setString(4, objOwner);
			relapi.executeUpdate(ps);
			relapi.returnPreparedStatement(stmtWrapper);

			//select groups of this MO
			stmtWrapper = relapi.fetchPreparedStatement(psIDToGetGroupsOfMO);
			PreparedStatement ps1 = stmtWrapper.getPreparedStatement(); 
			ps1.setString(1,objName);
			ps1.setString(2,objOwner);
			rs = relapi.executeQuery(ps1);

			// A null result set skips the memory update for this member, and the loop goes on with
			// the next one.
			if(rs != null)
			    {
				Vector grps = new Vector(10);

				while(rs.next())
				    {
					String tmpName = rs.getString(1);
					if(rs.getString(2) !=null && !rs.getString(2).equalsIgnoreCase("NULL"))
					    tmpName = tmpName + "\t" + rs.getString(2);
					grps.addElement(tmpName);
				    }

				updateObjectInMemory(facade, memberKeys[i], grps);
				rs.close();
			    }
			relapi.returnPreparedStatement(stmtWrapper);
		    }
		return true;
	    }
	catch(SQLException sq)
	    {
		throw new NmsStorageException(sq.getMessage(),sq);
	    }
	catch(TransactionException tx)
	    {
		throw new UserTransactionException(tx.getMessage(), tx);
	    } 
	finally{

		if (rs !=null) {
                        try {
                                rs.close();
                        } catch ( SQLException sq) {
                        }

                }
                if (stmtWrapper !=null) {
                        relapi.returnPreparedStatement(stmtWrapper);
                }
	}
    }
    
    /**
     * Joins the group names with a trailing space after each, so ["Core", "Edge"] becomes "Core
     * Edge " and an empty vector gives "". Only the in-memory object is changed, through the
     * facade.
     */
    private void updateObjectInMemory(CommonTopoAPI fac, String moKey, Vector foundGrps) throws NmsStorageException
    {
	StringBuffer groups     = new StringBuffer();
	for(int j=0;j<foundGrps.size();j++)
	    {
		groups.append((String) foundGrps.elementAt(j)+" ");
	    }

	Properties props  = new Properties();
	props.put("groupNames", groups.toString());
	fac.updateObjectInMemoryOnly(moKey,props);
    }

    /**
     * True when the select returns a row whose first column is not null. Parameters are bound as
     * group name, group owner, member name, member owner, with "NULL" already substituted by the
     * callers.
     */
    private boolean rowAlreadyExists(String groupName, String ownerName, String memberName, String memberOwnerName) throws NmsStorageException, UserTransactionException {

        PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;

	try {
	    stmtWrapper = relapi.fetchPreparedStatement(psIDToGetGroupTableRows);
            PreparedStatement ps = stmtWrapper.getPreparedStatement();
	    ps.setString(1, groupName);
	    ps.setString(2, ownerName);
	    ps.setString(3, memberName);
	    ps.setString(4, memberOwnerName);
	    
	    rs = relapi.executeQuery(ps);
	    if (rs.next()) {
		if(rs != null && rs.getString(1) != null) {
		    rs.close();
		    relapi.returnPreparedStatement(stmtWrapper);
		    return true;
		}
	    }
	    rs.close();
	    relapi.returnPreparedStatement(stmtWrapper);
	    
	    return false;
	}
	catch (SQLException e) {
	    throw new NmsStorageException(e.getMessage(), e);
	}
	catch (TransactionException e) {
	    throw new UserTransactionException(e.getMessage(), e);
	}
	finally  {
            if(rs != null)
                try {
                    rs.close();
		}           
		catch (SQLException sq) {
		}
            if(stmtWrapper != null)
                relapi.returnPreparedStatement(stmtWrapper);
	}
    }
    
    /**
     * Answers from the objectType cache only, so an object whose cache load failed at startup
     * reports false even when its row exists.
     */
    public boolean isManagedObjectPresent(String key) throws NmsStorageException, UserTransactionException {
	Object obj = objectType.get(key);
	if (obj == null)
	    return false;
	return true;	
    }

    /**
     * Maps a key through the cache to the short name and then to the full class name, and lists
     * the class and its superclasses up to but not including Object. For class C extending B, it
     * returns [C, B]. Interfaces are not included. An unknown key, or any error, gives null.
     */
    public String[] getMOClassHierarchy(String key) throws NmsStorageException, UserTransactionException {
	Class        classObject = null;
	String	     fqClass = null;

	String	     classname   = (String)objectType.get(key);
	String[]    hierarchy   = null;
	if (classname != null)
	    fqClass = (String)fullClassNames.get(classname);


	Vector  tmpstring =   new Vector();


	if(fqClass != null) {
	    try {
		classObject = Class.forName(fqClass);
		    

		while(!classObject.equals(Object.class))
		    {   
			tmpstring.addElement(classObject.getName());
			classObject = classObject.getSuperclass();
		    }


		hierarchy = new String[tmpstring.size()];
		tmpstring.copyInto(hierarchy);
	    }
	    catch (Exception e) {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getting the class hierarchy for ManagedObject : ") + key, e);
		e.printStackTrace();
		
	    }
	}

	return hierarchy;
    }


    /**
     * Accepts a short or a fully qualified name. An unregistered short name is tried as a fully
     * qualified name directly. Null or the text "null" gives null. A class that cannot be loaded
     * raises ClassNotFoundException, and other errors are logged and also give null.
     */
    public String[] getMOHierarchyForClass(String classname) throws ClassNotFoundException {


	Class        classObject = null;
	String       fqClass     = null;

	if(classname != null && !classname.equalsIgnoreCase("null"))
	    {
		fqClass = (String) fullClassNames.get(classname);

		Vector  tmpstring =   new Vector();
		String[]    hierarchy   = null;

		try {
		    if(fqClass == null)
			fqClass = classname;
		    classObject = Class.forName(fqClass);  
		    while(!classObject.equals(Object.class))
			{   
			    tmpstring.addElement(classObject.getName());
			    classObject	    = classObject.getSuperclass();
			}

		    hierarchy = new String[tmpstring.size()];
		    tmpstring.copyInto(hierarchy);

		    return hierarchy;

		} 
		catch (ClassNotFoundException ce) {
		    throw new ClassNotFoundException("Please check whether the classname specified is present",
						     ce);
		}
		catch (Exception e) {
		    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getting the class hierarchy for ManagedObject : "), e);
		    e.printStackTrace();
		}
	    }
	return null;
    }

    public SQLQueryGenerator getSqlQueryGenerator() {
	return sqlGen;
    }

    /**
     * The result starts as the special-purpose severity, which is returned when there is no
     * statement or no result set. The aggregate query yields one row, and under JDBC getInt
     * returns 0 for an SQL NULL, so a parent with no children gives 0 rather than that default.
     */
    public int  getMaxStatusOfChildren(String parentKey) throws NmsStorageException, UserTransactionException {

        PreparedStatementWrapper stmtWrapper = null;
	ResultSet rs = null;

	int max = SeverityInfo.getInstance().getSpecialPurposeSeverity();
 
	try {
	    stmtWrapper = relapi.fetchPreparedStatement(psIDToGetMaxStatusOfChildren);
            PreparedStatement ps = stmtWrapper.getPreparedStatement();

	    if (ps != null) {
		ps.setString(1, parentKey);
		rs = relapi.executeQuery(ps);

		if(rs == null) {
		    relapi.returnPreparedStatement(stmtWrapper); 
		    return max;
		}
		while(rs.next()) {
		    max = rs.getInt(1);
		}	
	    }
	    relapi.returnPreparedStatement(stmtWrapper);
	}
        catch (SQLException sq) {
	    throw new NmsStorageException(sq.getMessage(), sq);
	}
	catch (TransactionException tx) {
	    throw new UserTransactionException(tx.getMessage(),tx);
	}
	catch (NmsStorageException e) {
	    throw e;
	}
	catch (UserTransactionException tx) {
	    throw tx;
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	finally {
            if (stmtWrapper !=null) {
                relapi.returnPreparedStatement(stmtWrapper); 
            }
            try {
		rs.close();
            } catch ( Exception sq) {
            } 
	}
		

	return max;
    }
    
    /**
     * Bulk variant of addObject: the caller chooses the handler's short class name directly. It
     * neither stamps classname on the object nor touches the IP cache, and it records the key with
     * objectType.put. Any failure except NmsStorageException is wrapped with a "BulkAdd" message.
     */
    public void addObjectToDB(String nameOfClass, ManagedObject managedObject) throws NmsStorageException {

	try {
	    String cname = null;
	    cname = nameOfClass;
            RelationalObject rel             = (RelationalObject)relobjects.get(cname);
	    if(rel == null)
		{
		    throw new NmsStorageException(NmsUtil.GetString("Relational Object class not found :")
						  + cname, null);
		}
	    rel.addObject(managedObject);
	    objectType.put(managedObject.getKey(), cname);
	    
	    return;
	}
	catch(NmsStorageException nse) {
	    throw nse;
	}
	catch (ClassCastException cc){
	    throw new NmsStorageException(NmsUtil.GetString("ClassCastException during BulkAdd :")+
					  cc.getMessage(), cc);
	}
	catch (Exception e) {
	    throw new NmsStorageException(NmsUtil.GetString("Exception during BulkAdd :")+e.getMessage(),e);
	}
    }

    /**
     * parentName is placed verbatim inside IN ( ... ), so it must already be a quoted,
     * comma-separated SQL list. For example, "'Node','SnmpNode'" counts objects whose classname is
     * either value. The result stays -1 when no result set comes back or a non-SQL error is
     * logged.
     */
    public int getDeviceMOCount(String parentName)	throws NmsStorageException {
	String query = "select count(" + RelationalUtil.getAlias("name") + ")"
	    + " from ManagedObject where " + RelationalUtil.getAlias("classname") + " in (";
	String resultQuery = query + parentName + ")";
	Statement stmt = null;
	ResultSet rs = null;
	int count = -1;
    
	try
	    {
		stmt = relapi.query( resultQuery, true );
		rs = stmt.getResultSet();

		if ( rs != null )
		    {
			rs.next();
			count = rs.getInt(1);
		    }
	    }
	catch ( SQLException sq )
	    {
		sq.printStackTrace();
		throw new NmsStorageException(sq.getMessage(), sq);
	    } 
	catch (NmsStorageException e) {
	    e.printStackTrace();
	    throw e;
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	finally {
	    try
		{
		    rs.close();
		    stmt.close();
              	}
            catch ( SQLException sqe )
                {
                    throw new NmsStorageException(sqe.getMessage(), sqe);
		}
	}
	return count;
    }


}
