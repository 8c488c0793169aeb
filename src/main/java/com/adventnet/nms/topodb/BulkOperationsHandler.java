/*
 * Runs bulk topology operations: deleting a network, container or group together with what lies
 * under it, deleting every object that matches a class and property set, cascading a delete down a
 * container hierarchy to a chosen depth, and adding many managed objects at once. Each public
 * entry point begins a transaction on the shared TransactionAPI and builds SQL that selects the
 * keys to remove. While the rows still exist it stops network monitoring, hands that SQL to the
 * TopoListeners inside an XML node, and drops the keys from the runtime caches. It then deletes
 * rows from every topology table and the side tables, and commits or rolls back. Rows are removed
 * either by splitting the selected keys into quoted IN lists of at most maxQueryExpr entries or by
 * embedding the selecting query as a subquery, depending on whether the database supports
 * subqueries. A nested transaction handler restarts monitoring of deleted networks if the
 * transaction rolls back.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.TransactionHandler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.startnms.CvcMaintainer;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.NotificationCacheMaintainer;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

public class BulkOperationsHandler
{
	/**
	 * Relational access used for every statement prepared and run in this class; it is taken from
	 * comapi in init, so it always matches the store that comapi writes to.
	 */
	RelationalAPI		relapi	= null;
	CommonTopoAPI 		comapi = null;
	/**
	 * One transaction API shared by all entry points and by bulkHandler, so rollback callbacks and
	 * the bulk operations act on the same per-thread transaction.
	 */
	TransactionAPI	transactionApi	= null;
	TopoDB				topoDB			= null;
	/**
	 * Read once in init; when true, deleteFromDBINTAndCHILDSTAT also selects the domain name and
	 * merges it with each IP address before building cache and side-table keys.
	 */
	boolean 			isDomainNameColumnExist = false;

	public BulkOperationsHandler(TopoDB topoDB, CommonTopoAPI comapi)
	{
		// Delegates to init so the same wiring is used whether the handler is built fresh or
		// re-initialised later with another TopoDB and CommonTopoAPI.
		init(topoDB, comapi);
	}

	/**
	 * Rollback hook registered per deleting thread; it remembers deleted networks so their
	 * monitoring can be restarted if the transaction fails. Recreated on every init call.
	 */
	private BulkDeleteHandler bulkHandler = null;

	/**
	 * The order matters: comapi must be assigned before relapi is read from it, and transactionApi
	 * must exist before bulkHandler is created with it.
	 */
	public void init(TopoDB topoDB, CommonTopoAPI comapi)
	{
		this.comapi = comapi;
		relapi		= this.comapi.comtorel.relapi;
		this.topoDB = topoDB;
		transactionApi 	= relapi.getTransactionAPI();
		bulkHandler	= new BulkDeleteHandler(transactionApi);
		this.isDomainNameColumnExist = NetWatchUtil.isDomainNameColumnExist();
	}

	/**
	 * Delete the given managedObject and its sub-elements
	 * @param object the ManagedObject to be deleted
	 * @return boolean true if the deletion was done, false if the object is null
	 * @throws NmsStorageException 
	 * @throws UserTransactionException 
     */
    public boolean deleteObjectAndSubElements(ManagedObject object) throws UserTransactionException, NmsStorageException, RemoteException
    {
    	// A null object returns false before any transaction is begun, so no rollback or commit is
    	// needed.
    	if(object == null)
    	{
    		return false;
    	}

        try
        {
        	// Under JTA, NotSupportedException means this thread already has a transaction; it is
        	// ignored, so the delete joins that transaction and the commit below acts on it.
        	transactionApi.begin(-1);
        }
        catch(NotSupportedException nsExp)
        {
            /**
             * Cannot handled all thread begun calls
             */
        }
        catch(SystemException syExp)
        {
            throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syExp.getMessage(),syExp);
        }
        
        // The object key is split on tabs into name and owner. For "net1\towner1" the name is
        // "net1" and the owner "owner1"; a key without a tab gives owner "NULL". With three or
        // more tokens both stay empty strings.
        String objectName = "";
        String objectOwner = "";
        String key = object.getKey();
    	StringTokenizer st = new StringTokenizer(key,"\t");
    	int nooftokens = st.countTokens();
    	if(nooftokens == 1)
    	{
    		objectName = key.trim(); 
    		// "NULL" is a sentinel compared with equals by the helper methods: it stops the owner
    		// being appended to parent keys, and it is also written literally into the owner
    		// conditions of the SQL.
    		objectOwner = "NULL"; 
    	}
    	else if(nooftokens == 2)
    	{
    		objectName = st.nextToken();
    		objectOwner = st.nextToken();
    	}
        // Computed once and passed to each sub-deletion, so every branch deletes from the same set
        // of topology tables.
        Vector topotables = getTopoTables();
        try
    	{
        	// The three type checks are separate if statements, not else-ifs, so an object that is
        	// both a network and a group, for example, passes through both deletions in the one
        	// transaction.
        	if(object instanceof Network)
    		{
        		// Discovery and network monitoring are stopped before any row is removed, and the
        		// network is cached in bulkHandler so a later rollback can start its monitoring
        		// again.
        		TopoDB topodbapi = (TopoDB) NmsUtil.getAPI("TopoAPI");
    			topodbapi.dbsvr.stopDiscovery(key);
    			topodbapi.dbsvr.stopNetWatch(((Network) object).getName(), false);
    			DiscoveryAPI.println("Discovery of Network "+key+" stopped");
    			
    			bulkHandler.cacheObject((Network)object);
    			// The node and interface keys are gathered before deleteNetworkAndSubElements
    			// runs, so the cache cleanup that follows has the list of what belonged to this
    			// network.
    			Vector interfacesKeys = null;
    			Vector nodesKeys = null;
    			if(topodbapi != null)
    			{
    				interfacesKeys = topodbapi.getInterfacesOfNetwork(object.getKey());
    				nodesKeys = topodbapi.getNodesOfNetwork(object.getKey());
    			}
    			deleteNetworkAndSubElements(objectName,objectOwner,topotables);
				deleteTheObjectFromCache(object.getKey());
				// Cache entries go only after the database deletion succeeded; if it threw, the
				// catch blocks roll back and the cache is left untouched.
				removeNodesAndIFsFromCache(nodesKeys,interfacesKeys);
    		}
    		// For containers the helper handles listener notification, cache removal and the wipe
    		// of the in-memory table itself, so nothing more is done here.
    		if((object instanceof ContainerInterface) || (object.getIsContainer()))
    		{
    			deleteContainerAndSubElements(objectName,objectOwner,topotables);
    			
    		}
    		// Group rows are deleted first; then the group key and each member key are dropped
    		// from the runtime cache.
    		if((object instanceof GroupInterface) || (object.getIsGroup()))
    		{
    			deleteGroupAndSubElements(objectName,objectOwner,topotables);
    			removeGroupChildrenFromCache(object);
    		}
    	}
    	catch(NmsStorageException e)
    	{
    		// Storage failures are logged, rolled back and rethrown as they are;
    		// UserTransactionException is rethrown without a rollback here; any other exception is
    		// rolled back and wrapped as NmsStorageException.
    		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Storage Exception when deleting ManagedObject and sub-elements")+object.getKey()+" "+e, e);
    		transactionApi.rollback("Exception during bulk delete of "+object+e.getMessage());
    		throw e;
    	}
    	catch(UserTransactionException ute)
    	{
    		throw ute;
    	}
    	catch(Exception e)
    	{
    		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing bulkdelete operation"), e);
    		transactionApi.rollback("Exception during bulk delete of "+object+e.getMessage());
    		throw new NmsStorageException(e.getMessage(), e);
    	}

    	try
    	{
    		// Heuristic outcomes are caught and ignored, so the method still returns true; only
    		// RollbackException and SystemException surface, both as UserTransactionException.
    		transactionApi.commit();
    	}
        catch (RollbackException ex)
        {
          throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk delete operation. Transaction rolled back : ")+ex.getMessage(),ex);
        }
    	catch(SystemException sysexp)
    	{
    		throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+sysexp.getMessage(),sysexp);
    	}
        catch(HeuristicRollbackException e)
        {
        }
        catch(HeuristicMixedException e)
        {
        }
    	return true;
    }//End of deleteObjectAndSubElements()

	/**
	 * Delete the Container and sub-elements from database
	 * @param objectName The name of the Container
	 * @param objectOwner The owner of the Container
	 * @param topotables topotables Vector
	 * @return boolean true if the deletion of the Container and sub-elements is successfull else false
	 * @throws NmsStorageException 
	 * @throws UserTransactionException 
	 * @throws RemoteException 
     */
    private boolean deleteContainerAndSubElements(String objectName,String objectOwner,Vector topotables) throws NmsStorageException, UserTransactionException, RemoteException
    {
   		// parentName is the container's key in the form children store in parentKey: the name
   		// alone, or name, tab and owner when the owner is not "NULL".
   		String parentName = objectName;
   		if(!objectOwner.equals("NULL"))
   		{
   			parentName = parentName+"\t"+objectOwner;
   		}
    	// nameQuery selects the container itself plus its direct children. For name "C1" and owner
    	// "NULL" it matches parentKey 'C1' or (name 'C1' and ownerName 'NULL').
    	String nameQuery = "select "+RelationalUtil.getAlias("name")
    								+" from ManagedObject where (ManagedObject."+RelationalUtil.getAlias("parentKey")
    								+" = '"+escapeQuotes(parentName)+"') or (ManagedObject."+RelationalUtil.getAlias("name")+" = '"+escapeQuotes(objectName)
    								+"' and ManagedObject."+RelationalUtil.getAlias("ownerName")+"='"+escapeQuotes(objectOwner)+"')";
    	String sqlQuery = nameQuery;
    	// With subquery support, the OR is appended to the WHERE clause of nameQuery, so the
    	// result is the container, its children, and every IpAddress row whose parentNode is one
    	// of those names.
    	if(NmsUtil.isSubQuerySupported()|| getDatabaseName().equalsIgnoreCase("timesten"))
    	{
    		sqlQuery = "select "+RelationalUtil.getAlias("name")+" from IpAddress where "+RelationalUtil.getAlias("parentNode")+" in ( "+nameQuery+")";
    		sqlQuery = nameQuery+" or ("+RelationalUtil.getAlias("name")+" in ("+sqlQuery+"))";
    	}
    	else
    	{
    		 // Without subquery support the same set is built in two round trips and written into
    		 // the query as literal lists.
    		 PreparedStatement ps = null;
    		 ResultSet rs = null;
    		 try
    		 {
    			ps = relapi.getPreparedStatement(nameQuery, true);
            	if(ps == null)
            	{
            		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
            	}
            	rs = relapi.executeQuery(ps);
            	// condString starts with the placeholder "' '" followed by each selected name
            	// quoted and escaped, ready to sit inside an IN list.
            	String condString = processTheResultSet(rs);
            	String nodeQuery = "select "+RelationalUtil.getAlias("name")+" from IpAddress where "+RelationalUtil.getAlias("parentNode")+" in ("+condString+")";

            	 // The first statement and result set are closed before the variables are reused;
            	 // the finally block closes only the second pair.
            	 ps.close();
            	 rs.close();
            	 ps = relapi.getPreparedStatement(nodeQuery, true);
             	 if(ps == null)
             	 {
             		 throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
             	 }
             	 rs = relapi.executeQuery(ps);
             	 String finalCondString = processTheResultSet(rs);
             	 // The final query is nameQuery OR name in (children list, interface list); each
             	 // list carries its own "' '" placeholder, which matches no real name.
             	 sqlQuery = nameQuery +" or ("+RelationalUtil.getAlias("name")+" in ("+condString+","+finalCondString+"))";
    		 }
    		 catch(SQLException sqlExp)
    		 {
    			 sqlExp.printStackTrace();
             	throw new NmsStorageException(sqlExp.getMessage(), sqlExp);
    		 }
    		 finally
    		 {
    			 try
    			 {
    				 if(ps != null)
    				 {	 
    					 ps.close();
    				 }
    				 if(rs != null)
    				 {	 
    					 rs.close();
    				 }
    			 }
    			 catch(SQLException excep)
    			 {
    				 excep.printStackTrace();
                 	 throw new NmsStorageException(excep.getMessage(), excep);
    			 }
    		}
    	}
    	// Listeners get the container key under "parentkey" and level "2", and must read sqlQuery
    	// now, while the rows are still present.
    	Hashtable props = new Hashtable();
    	props.put("parentkey", parentName);
    	notifyTopoListenersToDelete(parentName, sqlQuery, props,"2");
    	// Cache removal runs sqlQuery to find the keys, so it must come before the rows are
    	// deleted; afterwards the query would return nothing.
    	removeTheObjectsFromCache(sqlQuery);
        // This path always batches keys into literal lists, even when the database supports
        // subqueries; the container row is also matched through its own name.
        boolean returnValue = deleteWithoutSubQuery(objectName,objectOwner,sqlQuery, topotables);
        if(!returnValue)
    	{
    		return false;
    	}
        DiscoveryAPI.println(NmsUtil.GetString("Container parent ")+ parentName + NmsUtil.GetString(" removed from database\n"));
    	
    	//Calling for removing all the objects from InMemoryTable
    	clearFromCache();
    	return true;
    }//End of deleteContainerAndSubElements()
    
    /**
     * Turns the first column of every row into a comma-separated list of escaped literals for an
     * IN clause. Rows "a" and "b'c" give "' ','a','b''c'". With no rows it returns null.
     */
    private String processTheResultSet(ResultSet rs) throws NmsStorageException
    {
    	StringBuffer sb  = null;
    	try
    	{
    		boolean isResult = rs.next();
    		if(isResult)
    		{
    			sb = new StringBuffer();
    			sb.append("' '"); 
    		}
    		while(isResult)
    		{
    			sb.append(",'"+escapeQuotes(rs.getString(1))+"'");
    			isResult = rs.next();
    		}
    	
    	}
    	catch (SQLException e)
    	{
    		throw new NmsStorageException(e.getMessage(), e);
    	}
    	if(sb != null)
    		return sb.toString();
    	return null;
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal: "O'Neil" becomes
     * "O''Neil". A null value returns null.
     */
    private static String escapeQuotes(String value)
    {
    	if(value == null)
    	{
    		return null;
    	}
    	StringBuffer sb = new StringBuffer(value.length());
    	for(int i = 0; i < value.length(); i++)
    	{
    		char c = value.charAt(i);
    		if(c == '\'')
    		{
    			sb.append('\'');
    		}
    		sb.append(c);
    	}
    	return sb.toString();
    }

    /**
     * Delete the Network and sub-elements from database
     * @param objectName The name of the Netowrk
     * @param objectOwner The owner of the Network
     * @param topotables TopoTables
     * @return boolean true
     * @throws NmsStorageException 
     * @throws UserTransactionException 
     * @throws RemoteException 
     */
    private boolean deleteNetworkAndSubElements(String objectName,String objectOwner,Vector topotables) throws NmsStorageException, UserTransactionException, RemoteException
    {
    	// Nodes go first because their query reads IpAddress rows by parentNet; deleting the
    	// interfaces first would remove those rows and the node query would find nothing. Always
    	// returns true; failures arrive as exceptions.
    	deleteNodesOfNetwork(objectName,objectOwner,topotables);
    	deleteInterfacesOfNetwork(objectName,objectOwner,topotables);
    	DiscoveryAPI.println("Network "+objectName+" removed from database");
    	return true;
    }
    
    /**
     * Delete the Group of the given Name and Owner from database 
     * @param objectName group name
     * @param objectOwner owner of the group
     * @param topotables TopoTables
     * @return true if the group and its children are deleted from database else false
     * @throws NmsStorageException 
     * @throws UserTransactionException 
     * @throws RemoteException 
     */
    private boolean deleteGroupAndSubElements(String objectName,String objectOwner,Vector topotables) throws NmsStorageException,UserTransactionException, RemoteException
    {
    	// groupName is the group's key in tab-joined form and is sent to listeners; the SQL itself
    	// matches the name and owner columns separately.
    	String groupName = objectName;
    	if(!objectOwner.equals("NULL"))
    	{
    		groupName = groupName+"\t"+objectOwner;
    	}
    	// Selects every member name of the group. Each member is then deleted from all topology
    	// tables, and the group row goes with them through the OR NAME = objectName clause of the
    	// delete helpers.
    	String sqlQuery = "select GroupTable."+RelationalUtil.getAlias("memberName")+" from GroupTable where"
    							+" ( GroupTable."+RelationalUtil.getAlias("name")+" = '"+escapeQuotes(objectName)+"'"
    							+" AND GroupTable."+RelationalUtil.getAlias("ownerName")+"= '"+escapeQuotes(objectOwner)+"' )";
    	Hashtable props = new Hashtable();
    	props.put("groupNames", groupName);
       	notifyTopoListenersToDelete(groupName, sqlQuery, props,"2");
       	// "GroupTable" is the table the query reads from, so the subquery path leaves it out of
       	// the per-table loop and clears it last with deleteFromGroupTable.
       	boolean returnValue = handleBulkDelete(objectName, objectOwner, sqlQuery, topotables, "GroupTable");
    	if(!returnValue)
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * Delete all the Nodes under a particular Network from database 
     * @param objectName The Network name
     * @param objectOwner The owner of the Network
     * @param topotables TopoTables
     * @return true if the Nodes are deleted successfully else false
     * @throws NmsStorageException 
     * @throws UserTransactionException 
     * @throws RemoteException 
     */
    private boolean deleteNodesOfNetwork(String objectName,String objectOwner,Vector topotables) throws NmsStorageException, UserTransactionException, RemoteException
    {
    	// defaultField is the network key, name or name plus tab and owner, sent to listeners as
    	// parentNet.
    	String defaultField = objectName;
    	if(!objectOwner.equals("NULL"))
    	{
    		defaultField = defaultField+"\t"+objectOwner;
    	}
    	String sqlQuery = null;
    	// Selects nodes that own exactly one IpAddress row for their owner, with that row in this
    	// network. A node with one interface in the network is deleted; a node with two interface
    	// rows is kept.
    	if(NmsUtil.isSubQuerySupported())
    	{
    		sqlQuery = "select IpAddress."+RelationalUtil.getAlias("parentNode")+" from IpAddress where IpAddress."+RelationalUtil.getAlias("parentNode")
 				+" in ("
				+"select IpAddress."+RelationalUtil.getAlias("parentNode")+" from IpAddress group by IpAddress."+RelationalUtil.getAlias("parentNode")+"," +
						"IpAddress."+RelationalUtil.getAlias("ownerName")+" having (count(IpAddress.PARENTNODE) = 1) ) " +
						"and (IpAddress.PARENTNET = '"+escapeQuotes(objectName)+"') and (IpAddress.OWNERNAME = '"+escapeQuotes(objectOwner)+"')";
    	}
    	else
    	{
    		 try
    		 {
    			 boolean isMySQL =  getDatabaseName().equalsIgnoreCase("MYSQL");
    			 if(isMySQL)
    			 {
    				 // The MySQL form uses the count alias in HAVING; it selects four columns, but
    				 // getVectorFromQuery reads only the first, the parent node name.
    				 sqlQuery = "select IpAddress.PARENTNODE,IpAddress.OWNERNAME, count(IpAddress.PARENTNODE) as cnt,IpAddress.PARENTNET from IpAddress group by IpAddress.PARENTNODE,IpAddress.OWNERNAME "
    					 		+ " having ((cnt = 1) and (IpAddress.PARENTNET = '"+escapeQuotes(objectName)+"')) and IpAddress.OWNERNAME= '"+escapeQuotes(objectOwner)+"'";
    			 }
    			 else
    			 {
    				 // On other databases without subqueries every parent node of the network's
    				 // interfaces is selected, with no single-interface filter.
    				 sqlQuery = "select IpAddress."+RelationalUtil.getAlias("parentNode")+" from IpAddress where IpAddress."
							+RelationalUtil.getAlias("parentNet")+" ='"+escapeQuotes(objectName)+"' and IpAddress."
							+RelationalUtil.getAlias("ownerName")+" ='"+escapeQuotes(objectOwner)+"'";
    			 }
    			 
    		 }
    		 catch(Exception e)
    		 {
    			 throw new NmsStorageException(e.getMessage(),e);
    		 }
    	}
    	Hashtable props = new Hashtable();
    	// isNode and parentNet tell listeners which kind of deletion this query describes.
    	props.put("isNode", "true");
    	props.put("parentNet", defaultField);
    	notifyTopoListenersToDelete(defaultField, sqlQuery, props,"2");
    	boolean returnValue  = handleBulkDelete(objectName,objectOwner, sqlQuery, topotables, "IpAddress");
    	if(!returnValue)
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * Delete the Interfaces of a particular Network from database
     * @param objectName The Network name
     * @param objectOwner The owner of the network
     * @param topotables TopoTables
     * @return true if the interfaces are deleted successfully else false
     * @throws NmsStorageException 
     * @throws UserTransactionException 
     * @throws RemoteException 
     */
    private boolean deleteInterfacesOfNetwork(String objectName,String objectOwner,Vector topotables) throws NmsStorageException, UserTransactionException, RemoteException
    {
    	String defaultField = objectName;
    	if(!objectOwner.equals("NULL"))
    	{
    		defaultField = defaultField+"\t"+objectOwner;
    	}
    	// Selects every interface name recorded in IpAddress for this network and owner.
    	String sqlQuery = "select IpAddress."+RelationalUtil.getAlias("name")+" from IpAddress where IpAddress."+RelationalUtil.getAlias("parentNet")
    									+" = '"+escapeQuotes(objectName)+"' and IpAddress."+RelationalUtil.getAlias("ownerName")+" = '"+escapeQuotes(objectOwner)+"'";
     	Hashtable props = new Hashtable();
     	// isInterface and parentNet tell listeners that the query lists the network's interfaces.
     	props.put("isInterface", "true");
     	props.put("parentNet", defaultField);
     	notifyTopoListenersToDelete(defaultField, sqlQuery, props,"2");
     	boolean returnValue = handleBulkDelete(objectName,objectOwner,sqlQuery, topotables,"IpAddress");
     	if(!returnValue)
     	{
     		return false;
     	}
     	return true;
    }
    
	/**
	 * Removes the Childrens of a particular Container from NMS RunTime memory.
	 * @param managedobject containing the container interface
	 * @throws NmsStorageException 
	 * @throws UserTransactionException 
	 */
	private void removeContainerChildrenFromCache(ManagedObject managedobject) throws NmsStorageException, UserTransactionException
	{
		// Drops the container key and then each child key returned by getChildrenKeys from the
		// runtime cache; no database rows are touched.
		deleteTheObjectFromCache(managedobject.getKey());
    	String [] childrennames = managedobject.getChildrenKeys();
     	for(int c1=0; c1< childrennames.length; c1++)
    	{
    		deleteTheObjectFromCache(childrennames[c1]);
    	}
	}
	
	/*
	 * Remove the Nodes and its interfaces from cache
	 */
	private void removeNodesAndIFsFromCache(Vector nodesKeys,Vector interfacesKeys) throws NmsStorageException, UserTransactionException
	{
		// Either vector may be null, which is the case when the TopoDB API lookup returned null; a
		// null vector is skipped. Elements are converted with toString before removal.
		if(nodesKeys != null)
		{
			Enumeration enumNodes = nodesKeys.elements();
			while(enumNodes.hasMoreElements())
			{
				deleteTheObjectFromCache(enumNodes.nextElement().toString());
			}
		}
		if(interfacesKeys != null)
		{
			Enumeration enumInterfaces = interfacesKeys.elements();
			while(enumInterfaces.hasMoreElements())
			{
				deleteTheObjectFromCache(enumInterfaces.nextElement().toString());
			}
		}	
	}
	
	/**
	 * Removes the Group Children elements from NMS Runtime Memory.
	 * @param managedobject containing the groupinterface
	 * @throws NmsStorageException 
	 * @throws UserTransactionException 
	 */
	private void removeGroupChildrenFromCache(ManagedObject managedobject) throws NmsStorageException, UserTransactionException
	{
		// Drops the group key and then each member key from getGroupMembers from the runtime
		// cache.
		deleteTheObjectFromCache(managedobject.getKey());
		String [] groupmembers = managedobject.getGroupMembers();
		for(int c1=0; c1< groupmembers.length; c1++)
    	{
			deleteTheObjectFromCache(groupmembers[c1]);
    	}
	}
	
	/**
	 * Every single-key cache removal in this class goes through this one method to comapi.
	 */
	private void deleteTheObjectFromCache(String objectKey) throws NmsStorageException, UserTransactionException
	{
		comapi.deleteTheObjectFromCache(objectKey);
	}
	
    /**
     * Calls the deleteObject of all <code> TopoListeners</code>
     * @param key default property of the management object or to whom the action group belongs
     * @param sqlQuery the query which retreives keys for the management objects to be deleted
     * @param props the properties sent along with the delete information
     * @param level representing the depth of the delete operation
     * @throws NmsStorageException
     * @throws RemoteException
     */
    public void notifyTopoListenersToDelete(String key, String sqlQuery, Hashtable props, String level)
											   throws NmsStorageException, RemoteException
	{
		// Builds a BULK_DELETE_INFO element with a DATA child holding parentObjectKey, sqlQuery
		// and level, and a PROPS child holding the given props. Listeners receive a query, not a
		// list of keys, so every caller sends this before deleting rows.
		Vector topoListeners = comapi.getTopoListeners();
		XMLNode xmldom = new XMLNode();
		xmldom.setNodeName("BULK_DELETE_INFO");
		xmldom.setNodeType(XMLNode.ELEMENT);

		XMLNode xmlnode = new XMLNode();
		Hashtable ht = new Hashtable();
		ht.put("parentObjectKey",key );
		ht.put("sqlQuery", sqlQuery);
		// Level "1" is sent for class-and-property deletes, "2" for single-object deletes, and the
		// computed depth as text for cascade deletes.
		ht.put("level", level);
		xmlnode.setNodeName("DATA");
		xmlnode.setNodeType(XMLNode.ELEMENT);
		xmldom.addChildNode(xmlnode);
		xmlnode.setAttributeList(ht);
		
		xmlnode = new XMLNode();
		xmlnode.setNodeName("PROPS");
		xmlnode.setNodeType(XMLNode.ELEMENT);
		xmldom.addChildNode(xmlnode);
		xmlnode.setAttributeList(props);

		if((topoListeners != null) &&(xmldom != null))
		{

			for(Enumeration enu = topoListeners.elements(); enu.hasMoreElements();)
			{
				try
				{
					TopoListener temp = (TopoListener)enu.nextElement();
					temp.deleteObject(xmldom);
				}
				catch(NmsException e)
				{
					// An NmsException with action type 2 aborts the whole operation as an
					// NmsStorageException, which the callers roll back. Action type 1, any other
					// type, RemoteException and any other exception are printed, and the loop
					// moves on to the next listener.
					if(e.getActionType() == 1)
					{
						e.printStackTrace();
					}
					else if(e.getActionType() == 2)
					{
						e.printStackTrace();
						throw new NmsStorageException(NmsUtil.GetString("Exception from listener ")+e.getMessage(), e);
					}
				}
				catch(RemoteException re)
				{
					re.printStackTrace();
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Largest number of keys placed in one IN list. It is static, so every handler shares it; the
     * delete methods lower it to 250, 200 or 300 for Sybase, TimesTen or Informix on each call,
     * and other databases keep the last value set.
     */
    static int maxQueryExpr = 999;

    /**
     * Returns the values of the first column for all the rows of the given query
     */
    private Vector getVectorFromQuery(String sqlQuery) throws Exception
    {
    	// Collects the first column of every row as strings; the result set and statement are
    	// closed in finally even when reading fails, and an empty result gives an empty vector.
    	Vector result = new Vector();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try
    	{
    		ps = relapi.getPreparedStatement(sqlQuery, true);
    		if(ps == null)
    		{
    			throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement for query : "+sqlQuery), new Exception());
    		}
    		rs = relapi.executeQuery(ps);
    		while(rs.next())
    		{
    			result.addElement(rs.getString(1));
    		}
    		return result;
    	}
    	finally
    	{
    		if(rs != null)
    		{
    			rs.close();
    		}
    		if(ps != null)
    		{
    			ps.close();
    		}
    	}
    }

    /**
     * Runs sqlQuery once, then deletes in batches of up to maxQueryExpr keys. For each batch it
     * clears the side tables, deletes matching rows from every topology table, then removes the
     * group memberships. Always returns true; failures arrive as exceptions.
     */
    boolean deleteWithoutSubQuery(String objectName, String objectOwner, String sqlQuery, Vector topotables) throws NmsStorageException, UserTransactionException
    {
    	if(getDatabaseName().equalsIgnoreCase("sybase"))
    	{
    		maxQueryExpr  = 250;
    	}  
    	else if(getDatabaseName().equalsIgnoreCase("timesten"))
    	{
    		maxQueryExpr  = 200;
    	}
    	else if(getDatabaseName().equalsIgnoreCase("INFORMIX"))
    	{
    		maxQueryExpr  = 300;
    	}
       	String deleteQuery = ""; 
    	Vector vectorreturnedbyquery = null;
    	// With 1000 keys and a limit of 999 there are two batches: "' ', 'k1', ... 'k999'" and "'
    	// ', 'k1000'". If the query returns no keys the loop never runs, so nothing is deleted,
    	// not even the named object.
    	boolean HasMoreElements = true;
		try
    	{
    		 vectorreturnedbyquery = getVectorFromQuery(sqlQuery);
    		 Enumeration fromquery = vectorreturnedbyquery.elements();
    		 HasMoreElements = fromquery.hasMoreElements();
    		 
    		 while(HasMoreElements)
    		 {
    			StringBuffer condition = new StringBuffer();
    		 	// The "' '" placeholder keeps the list valid and lets every real key be added with
    		 	// a leading comma.
    		 	condition.append("' '");
    			int idx = 0;
    			while((idx < maxQueryExpr) && HasMoreElements)
    			{
    				condition.append(", '"+escapeQuotes((String)fromquery.nextElement())+"'");
    				idx++;
    				HasMoreElements = fromquery.hasMoreElements();
    			}
    	    	deleteFromOtherTables((condition.toString()),objectName, objectOwner);
    	    	
    	    	Enumeration tables = topotables.elements();
    			while(tables.hasMoreElements())
    			{
    				// "NULL" equals "null" ignoring case, so the class-and-property deletes, which
    				// pass "NULL", get no extra OR NAME clause.
    				if(objectName != null && (!objectName.equalsIgnoreCase("null")))
    				{
    					deleteQuery = "delete from "+tables.nextElement().toString()+" where NAME in ("+condition.toString()+")" +
    						" or ( NAME = '"+escapeQuotes(objectName)+"' )";
    				}
    				else
    				{
    					deleteQuery = "delete from "+tables.nextElement().toString()+" where NAME in ("+condition.toString()+")";
    				}
    		    	executeDeletion(deleteQuery);
    			}
    			// Memberships are removed for each batch, limited to the owner given; with owner
    			// "NULL" only rows whose member owner is the literal 'NULL' match.
    			deleteFromGroupTable(condition.toString(), objectOwner);
    		}
    	}
    	catch(UserTransactionException eutex)
    	{
    		    throw eutex;
    	}
    	catch (NmsStorageException e)
    	{
    		throw e;
    	}
    	catch (SQLException e)
    	{
    		throw new NmsStorageException(e.getMessage(), e);
    	}
    	catch(Exception exp)
    	{
    		throw new NmsStorageException(exp.getMessage(), exp);
    	}
    	
		return true;
    }//End of deleteWithoutSubQuery()

    /**
     * Delete the elements selected by the given query from database, using sub queries
     * @param objectName Name
     * @param objectOwner Owner
     * @param query SQLQuery
     * @param topotables TopoTables
     * @param tableName TableName
     * @return true if deletion is successful else false
     * @throws NmsStorageException 
     * @throws UserTransactionException 
     */
    boolean deleteWithSubQuery(String objectName, String objectOwner, String query, Vector topotables, String tableName) throws NmsStorageException, UserTransactionException
    {
    	// Side tables need literal IP values, so the keys are still read and batched for
    	// deleteFromOtherTables; the topology rows are then deleted with the query embedded as a
    	// subquery.
    	if(getDatabaseName().equalsIgnoreCase("sybase"))
    	{
    		maxQueryExpr = 250;
    	}
    	else if(getDatabaseName().equalsIgnoreCase("timesten"))
    	{
    		maxQueryExpr  = 200;
    	}
    	else if(getDatabaseName().equalsIgnoreCase("INFORMIX"))
    	{
    		maxQueryExpr  = 300;
    	}
    	Vector vectorreturnedbyquery = null;
    	boolean HasMoreElements = true;
    	try
    	{
        	vectorreturnedbyquery = getVectorFromQuery(query);
            Enumeration fromquery = vectorreturnedbyquery.elements();
            HasMoreElements = fromquery.hasMoreElements();

            while(HasMoreElements)
            {
            	int idx = 0;
                StringBuffer condBuffer = new StringBuffer();
                condBuffer.append("' '");
                
                while((idx < maxQueryExpr)&& HasMoreElements)
                {
                    condBuffer.append(", '"+escapeQuotes((String)fromquery.nextElement())+"'");
                    idx++;
                    HasMoreElements = fromquery.hasMoreElements();
                }
                deleteFromOtherTables((condBuffer.toString()),objectName, objectOwner);
            }
        }
        catch (NmsStorageException e)
    	{
            throw e;
    	}
    	catch(UserTransactionException eutex)
    	{
    			throw eutex;
    	}   
        catch(Exception exp)
    	{
    			throw new NmsStorageException(exp.getMessage(), exp);
    	}
    	try{
    		// tableName is the table the query reads from. It is skipped here and cleared last,
    		// because deleting its rows earlier would empty the subquery for the tables that
    		// follow.
    		Enumeration tables = topotables.elements();
    		while(tables.hasMoreElements())
        	{
    			String temptableName = (String)tables.nextElement();
    			// On Informix, ManagedObject is also left out of this loop; its rows are removed
    			// later from literal batches re-read from the query.
    			if(getDatabaseName().equalsIgnoreCase("INFORMIX"))
    			{
    				if(temptableName.equalsIgnoreCase("ManagedObject"))
    					continue;
    			}
    			if(!temptableName.equals(tableName))
				{
					executeDeletion("delete from "+temptableName+" where NAME in ("+query+")"+" OR NAME = '"+escapeQuotes(objectName)+"'");
				}
        	}
        
        	// Group memberships of the selected objects are cleared through the subquery, unless
        	// the source table is GroupTable itself, which is handled at the end.
        	if(tableName != null)
        	{
        		if(!tableName.equalsIgnoreCase("GroupTable"))
        		{
        			deleteFromGroupTable(query, objectOwner);
        		}
        	}
        	if(tableName != null)
        	{
        		if(getDatabaseName().equalsIgnoreCase("INFORMIX"))
        		{
        			try
        			{
        				// Informix path: the query is run again and the source table,
        				// ManagedObject, and for groups the memberships, are deleted by literal
        				// key lists instead of by subquery; the method then returns at once.
        				vectorreturnedbyquery = getVectorFromQuery(query);
        				Enumeration fromquery = vectorreturnedbyquery.elements();
        				HasMoreElements = fromquery.hasMoreElements();

        				while(HasMoreElements)
        				{
        					int idx = 0;
        					StringBuffer condBuffer = new StringBuffer();
        					condBuffer.append("' '");

        					while((idx < maxQueryExpr)&& HasMoreElements)
        					{
        						condBuffer.append(", '"+escapeQuotes((String)fromquery.nextElement())+"'");
        						idx++;
        						HasMoreElements = fromquery.hasMoreElements();
        						if(!tableName.equalsIgnoreCase("GroupTable"))
        						{
        							if(!tableName.equalsIgnoreCase("ManagedObject"))
        							{
        								executeDeletion("delete from ManagedObject where NAME in ("+condBuffer.toString()+") OR NAME = '"+escapeQuotes(objectName)+"'");
        							}
        							executeDeletion("delete from "+tableName+" where NAME in ("+condBuffer.toString()+") OR NAME = '"+escapeQuotes(objectName)+"'");
        						}
        						else
        						{
        							executeDeletion("delete from ManagedObject where NAME in ("+condBuffer.toString()+") OR NAME = '"+escapeQuotes(objectName)+"'");
        							deleteFromGroupTable(condBuffer.toString(), objectOwner);
        						}
        					}
        				}
        				return true;
        			}
        			catch (NmsStorageException e)
        			{
        				throw e;
        			}
        			catch(UserTransactionException eutex)
        			{
        				throw eutex;
        			}
        			catch(Exception exp)
        			{
        				throw new NmsStorageException(exp.getMessage(), exp);
        			}
        		}
        		else
        		{
        			// Other databases delete the source table last by subquery, or, when the
        			// source is GroupTable, clear the memberships for the selected members.
        			if(!tableName.equalsIgnoreCase("GroupTable"))
        				executeDeletion("delete from "+tableName+" where NAME in ("+query+")"+" OR NAME = '"+escapeQuotes(objectName)+"'");
        			else
        			{
        				deleteFromGroupTable(query, objectOwner);
        			}	
        		}
        	}
        }
        catch (NmsStorageException e)
    	{
            throw e;
    	}
        catch (SQLException e)
    	{
    		throw new NmsStorageException(e.getMessage(), e);
    	}
            return true;
    }//End of deleteWithSubQuery()



    /*****************************************************************************************/
    /**
     * Deletes the records (of the given objects) from the DBINTERFACES, CHILDRENSTATUS
     * and TOPODBSPECIALKEY tables
     * @exception UserTransactionException
     * @param inn <code>String</code>
     */
    private void deleteFromOtherTables(String inn,String objectName, String objectOwner) throws SQLException, NmsStorageException, UserTransactionException
    {
    	// Single hook called for each batch of keys; it delegates to the method that clears the
    	// interface, special-key and children-status rows.
    	deleteFromDBINTAndCHILDSTAT(inn, objectName, objectOwner);
    }
    
    /**
     * Prepares, runs and closes one DML statement. A null statement from the relational API
     * becomes an NmsStorageException; errors while closing are ignored so they never hide the
     * outcome of the update.
     */
    private void executeDeletion(String deleteQuery)  throws SQLException, NmsStorageException, UserTransactionException
    {
    	
    	PreparedStatement ps = null;
    	try
    	{
        	ps = relapi.getPreparedStatement(deleteQuery, true);
        	if(ps == null)
        	{
        		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
        	}
        	relapi.executeUpdate(ps);
    	}
    	catch (NmsStorageException e)
		{
        	throw e;
		}      	
    	finally
    	{
    		try
    		{
    			if(ps != null)
    			{
    				ps.close();
    			}	
    		}
    		catch(SQLException sqlExp)
    		{
    		}
    	}	
    }
    
    /**
     * For the keys in inn, plus the named object, reads their IP addresses from TopoObject, clears
     * the matching special-key and IP-to-node cache entries, then deletes the matching rows from
     * TOPODBSPECIALKEY, DBINTERFACES and CHILDRENSTATUS.
     */
    private void deleteFromDBINTAndCHILDSTAT(String inn, String objectName, String objectOwner) throws UserTransactionException, NmsStorageException, SQLException
    {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
	    	String qry ="select TopoObject."+RelationalUtil.getAlias("ipAddress");

			if(isDomainNameColumnExist)
			{
				qry = qry+", TopoObject."+RelationalUtil.getAlias("domainName");
			}

			// inn is already a quoted literal list starting with "' '", so it is placed straight
			// inside the IN clause.
			qry = qry+" from TopoObject where "+RelationalUtil.getAlias("name")+" in ("+inn+") OR "+RelationalUtil.getAlias("name")+" = '"+escapeQuotes(objectName)+"'";
	
			//just collect ip addresses to remove from hashtable
			ps = relapi.getPreparedStatement(qry, true);
	    	if(ps == null)
	    	{
	    		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
	    	}
	    	rs = relapi.executeQuery(ps);
	    	
	    	Vector ips = new Vector();
	    	Vector ifkeys = new Vector();
	    	// Key forms built from each IP: with IP "ip1" and owner "o1" the special key is
	    	// "ip1\to1Special" and the DBINTERFACES value "ip1\to1"; with owner "NULL" they are
	    	// "ip1Special" and "ip1".
	    	String sspKey = "Special";
	    	String delKey ="";
	    	if(!objectOwner.equals("NULL"))
	    	{
	    		delKey = "\t"+objectOwner;
	    		sspKey = "\t"+objectOwner+sspKey;
	    	}
	    	
	    	while(rs.next()){
	    		String ip = rs.getString(1);
	    		
	    		if(isDomainNameColumnExist)
				{
	    			String domainName	= rs.getString(2);
					
					// The IP is merged with the domain name first, so the cache and side-table
					// keys use the same real name the rest of the store uses.
					ip = NetWatchUtil.getRealName(ip, domainName);
				}
	    		ips.addElement(ip);
	    		ifkeys.addElement(ip+sspKey);
	    	}
	    	rs.close();
	    	Enumeration enuInterfaces = ips.elements();
	    	while(enuInterfaces.hasMoreElements())
	    	{
	    		String interfacename = (String)enuInterfaces.nextElement();
	    		// Null addresses are skipped for the cache cleanup, but they are still added to
	    		// the delete lists built below.
	    		if(interfacename == null)
	    			continue;
	    		if(comapi.specialTable.containsKey(interfacename+sspKey))
	    		{	
	    			comapi.specialTable.remove(interfacename+sspKey);
	    		}
	    		NameToClassName nametoclassName = comapi.comtorel.getIpAddressToNodeNameCache ();
	    		if(nametoclassName != null)
	    		{	
	    			// The IP-to-node cache is keyed by the address, a tab and "true".
	    			nametoclassName.remove(interfacename+"\t"+"true");
	    		}	
	    	}
	    	rs.close();
	    	ps.close();
	    	StringBuffer ipAddr = new StringBuffer();
	    	StringBuffer ifKeys = new StringBuffer();
	    	ipAddr.append("' '");
	    	ifKeys.append("' '");

	    	Enumeration enumObjs = ips.elements();
	    	while(enumObjs.hasMoreElements())
	    	{
	    		ipAddr.append(", '"+escapeQuotes(String.valueOf(enumObjs.nextElement())+delKey)+"'");
	    	}
	    	Enumeration ipenum = ifkeys.elements();
	    	while(ipenum.hasMoreElements())
	    	{
	    		ifKeys.append(", '"+escapeQuotes(ipenum.nextElement().toString())+"'");
	    	}
	    	//removes from the special key and dbinterface tables
        	this.executeDeletion("delete from TOPODBSPECIALKEY where KEYSTRING in ("+ifKeys+")");
        	this.executeDeletion("delete from DBINTERFACES where DBINTERFACES.VALUESTRING in ("+ipAddr+")");
        	StringBuffer ipAddStr = new StringBuffer();
        	ipAddStr.append("' '");
        	Enumeration ifenum = ips.elements();
        	while(ifenum.hasMoreElements()){
        		// CHILDRENSTATUS rows are keyed by "IF-" and the trimmed address, so "ip1" matches
        		// the key "IF-ip1"; the owner is not part of this key.
        		ipAddStr.append(", 'IF-"+escapeQuotes(String.valueOf(ifenum.nextElement()).trim())+"'");
        	}
        	//removes from childrenstatus table
	    	this.executeDeletion("delete from CHILDRENSTATUS where CHILDRENSTATUS.KEYSTRING in ("+ipAddStr+")");
    	}
    	catch (NmsStorageException e)
    	{
    		NmsLogMgr.TOPOERR.fail("Storage exception during deleteFromDBINTAndCHILDSTAT while performing bulk delete of "+objectName, e);
    		throw e;
    	}
    	catch(SQLException sqlex)
    	{
    		throw new NmsStorageException(sqlex.getMessage(),sqlex);
    	}
    	finally
    	{
    		try
    		{
        		if(rs != null)
        		{	
        			rs.close();
        		}
        		if(ps != null)
        		{	
        			ps.close();
        		}
    		}
    		catch(Exception exp)
    		{
    		}
    	}
    }
    
	/**
	  * Deletes the objects specified from the specified class and its superclasses
	  * @exception UserTransactionException
	  * @exception NmsStorageException
	  * @exception RemoteException
	  * @param className <code> String </code>
	  * @param prop <code> Properties </code>
	 */
	public void deleteObjects(String className , Properties prop) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// Entry point for deleting every object of a class that matches the given properties.
		// Empty or null properties are rejected, and a null query, which getSqlQueryForDelete
		// returns for database product 0, makes the call do nothing.
		String sqlQuery = null;
		Hashtable props = new Hashtable();
		
		if((prop == null) || (prop.isEmpty()))
		{
			throw new IllegalArgumentException("Properties should not be null");
		}
		
		// getSqlQueryForDelete adds a "classname" entry to prop, so the copy taken below, and the
		// props the listeners see, include it, and the caller's Properties object is changed too.
		sqlQuery = getSqlQueryForDelete(className, prop);
		if(sqlQuery == null)
		{
			return;
		}
		
		Enumeration  enu= prop.keys();
		while(enu.hasMoreElements())
		{
			String key = (String)enu.nextElement();
			props.put(key, prop.get(key));
		}
		
		try
		{
			// As in the other entry points, NotSupportedException means a transaction is already
			// open on this thread and the work joins it.
			transactionApi.begin(-1);
		}
		catch(NotSupportedException e)
		{
			//do nothing
		}
		catch(SystemException syexp)
		{
			throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syexp.getMessage(),syexp);
		}
		
		// The first three steps each run sqlQuery, so they must come before the rows are deleted;
		// stopping monitoring first keeps the network watchers from running against objects that
		// are being removed.
		try
		{
			//To stop the Netwatch for particular networks...
			stopNetwatchForNetworks(sqlQuery);
			
			//notify the listeners about the objects to be deleted...
			notifyTopoListenersToDelete("null", sqlQuery, props, "1");
			
			//remove keys for all MOs which are part of delete operation from inmemory cache...
			removeTheObjectsFromCache(sqlQuery);
			
			deleteObjects(className,prop,sqlQuery);
		}
		catch(ClassNotFoundException classnotfoundexp)
		{
			NmsLogMgr.TOPOERR.fail("Exception while performing deleteObjects() : "+classnotfoundexp, classnotfoundexp);
			transactionApi.rollback("Exception on deleteObjects()"+classnotfoundexp.getMessage());
			throw new NmsStorageException(classnotfoundexp.getMessage(), classnotfoundexp);
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.TOPOERR.fail("Exception while performing deleteObjects() : "+e, e);
			transactionApi.rollback("Storage Exception on deleteObjects()"+e.getMessage());
			throw e;
		}
		catch(UserTransactionException eutex)
		{
			throw eutex;
		}
		catch(Exception exp)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing bulkdelete operation"), exp); 
			transactionApi.rollback("Exception on deleteObjects()"+exp.getMessage());
			throw new NmsStorageException(exp.getMessage(), exp);
		}
		
	    try{
	    	// end the transaction
	    	transactionApi.commit();
        }
		catch (RollbackException ex)
        {
          throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk delete operation. Transaction rolled back : ")+ex.getMessage(),ex);
        }
		catch(SystemException syexp)
		{
			throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syexp.getMessage(),syexp);
		}
        catch(HeuristicRollbackException e){}
        catch(HeuristicMixedException e){}
		
		// remove the objects from cache at last...
		clearFromCache();
	}
	
	/**
	 * Deletes the objects specified from the specified class and its superclasses
	 */
	public void deleteObjects(String className , Properties prop, String sqlQuery) throws UserTransactionException, NmsStorageException, ClassNotFoundException, RemoteException
	{
		// Picks the tables to delete from: the tables of the class and each class in its
		// hierarchy, skipping those mapped to null or "NULL", plus TOPOUSERPROPS. With no class
		// name it uses every topology table.
		Vector topotables = new Vector();
		
		SQLQueryGenerator querygenerator = comapi.comtorel.getSqlQueryGenerator();
		
		if((className != null) && (!className.equalsIgnoreCase("null")))
		{
			String [] topoTableNames = comapi.comtorel.getMOHierarchyForClass(className);
			for(int index = 0, noOfClasses = topoTableNames.length; index < noOfClasses; index++)
			{
				String temptable = querygenerator.getTableNameForClass(topoTableNames[index]);
				if(!((temptable == null) || (temptable.trim().equals("NULL"))))
				{
					topotables.addElement(temptable);
				}
			}
			topotables.addElement("TOPOUSERPROPS");
		}
		else
		{
			topotables = getTopoTables();
		}
		
		// "NULL" for name and owner means no single object is matched by name, and only
		// memberships whose member owner is 'NULL' are removed.
		deleteWithoutSubQuery("NULL","NULL",sqlQuery, topotables);
	}
	
	/**
	 * Gets the SQl query for the Specified Class name & Properties
	 */
	public String getSqlQueryForDelete(String className, Properties prop) throws NmsStorageException, UserTransactionException
	{
		// Builds a query that selects the name column of every object matching prop. For class
		// "com.x.Node" the entry classname=Node restricts it to that class. Returns null when the
		// generator reports database product 0.
		SQLQueryGenerator querygenerator = comapi.comtorel.getSqlQueryGenerator();
		String sqlQuery = null;
		if(querygenerator.getDatabaseProduct() != 0)
		{
			String [] colName = { "name" };
			
			try
			{
				// The generator is given the connection of the current relational API before
				// building the SQL; a TransactionException here becomes UserTransactionException.
				querygenerator.setConnection(relapi.getConnection());
			}
			catch(TransactionException svperexp)
			{
				throw new UserTransactionException(svperexp.getMessage(),svperexp);
			}
			
			//restrict the query to the given class
			if(className != null)
				prop.put("classname",(className.substring((className.lastIndexOf(".")+1))));
			
			try
			{
				sqlQuery = querygenerator.getSqlString(colName,prop);
			}
			catch(SQLException sqlexp)
			{
				throw new NmsStorageException("Exception while getting the sql query for bulkdelete",sqlexp);
			}
			//end of sql query construction.
		}
		
		return sqlQuery;
	}
	
	/**
	 * Removes the Keys of the Objects which are going to be deleted, from NMS RunTime Memory.
	 * @param sqlQuery the query which retrieves the keys of the objects
	 * @throws NmsStorageException 
	 * @throws UserTransactionException 
     */
    public void removeTheObjectsFromCache(String sqlQuery) throws NmsStorageException, UserTransactionException
    {
    	// Works in two stages: all keys are read and the statement and result set are closed, and
    	// only then is each key removed from the cache.
    	Vector keysVector = new Vector();
    	PreparedStatement ps = relapi.getPreparedStatement(sqlQuery, true);
		if(ps == null)
		{
			throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
		}
		ResultSet rs = relapi.executeQuery(ps);
		try
		{
			// stage 1 => get the keys from result set
			while(rs.next())
			{
				String key = rs.getString(1);
				keysVector.addElement(key);
			}
		}
		catch(Exception exp)
		{
			throw new NmsStorageException(NmsUtil.GetString("Exception while removing the objects from cache ")+exp.getMessage(),exp);
		}
		finally
		{
			try
			{
				if(ps != null)
				{	
					ps.close();
				}
				if(rs != null)
				{	
					rs.close();
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
		    	throw new NmsStorageException(exp.getMessage(), exp);
			}
		}
		
		// stage 2 => Deleting the objects from NMS cache;
		Enumeration enumKeys = keysVector.elements();
		while(enumKeys.hasMoreElements())
		{
			String key = (String)enumKeys.nextElement();
			deleteTheObjectFromCache(key);
		}
    }

    /**
     * Lists the table of each class in the "topodb" module, skipping classes mapped to null or
     * "NULL", and always adds TOPOUSERPROPS at the end.
     */
    private Vector getTopoTables(){
    	Vector topotables = new Vector(5);

    	Enumeration enuClassVector = RelationalUtil.getClassnamesBelongingToModule("topodb").elements();
    	while(enuClassVector.hasMoreElements())
    	{
    		String className = enuClassVector.nextElement().toString();
    		String tableName = RelationalUtil.getTableNameForClass(className);
    		if(!((tableName == null) || (tableName.trim().equals("NULL"))))
    		{
    			topotables.addElement(tableName);
    		}	
    	}
    	topotables.addElement("TOPOUSERPROPS");
    	return topotables;
    }
    
    /**
     * Sets the shared static limit for every handler; for Sybase, TimesTen and Informix the next
     * delete call replaces it with that database's fixed value.
     */
    public void setMaxQueryExpression(int maxQuery)
    {
    	BulkOperationsHandler.maxQueryExpr  = maxQuery;
    }
    
    /**
     * sql may be a literal list or a whole select statement, since both fit inside IN; only rows
     * whose member owner equals objectOwner are removed.
     */
    private void deleteFromGroupTable(String sql,String objectOwner) throws NmsStorageException, UserTransactionException 
    {
    	try
    	{
	    	String groupTableQuery = "delete from GroupTable where GroupTable.MEMBERNAME in ("+sql+")" +" AND GroupTable.MEMBEROWNERNAME='"+escapeQuotes(objectOwner)+"'";
	    	executeDeletion(groupTableQuery);
    	}
    	catch (NmsStorageException ne)
    	{
    		throw ne;
    	}
    	catch (SQLException e)
    	{
    		throw new NmsStorageException(e.getMessage(), e);
    	}
    }
	
    /**
     * Returns null when the database name cannot be read.
     */
    String getDatabaseName(){
    	try
    	{
    		return PureServerUtils.getDatabaseName();
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }

/**
 * Removes all the entries from the name to classname map for the condition
 * @param condition <code>String</code>
 * @throws NmsStorageException
 * @throws UserTransactionException 
 */
void removeObjectsFromNameToClassname(String condition) throws NmsStorageException, UserTransactionException 
{
	// For every key the query returns, removes it from DBServer.topodb.comlock when that exists
	// and from the name-to-class map; unlike removeTheObjectsFromCache it does not call comapi's
	// cache removal.
	PreparedStatement pst = null;
	ResultSet rs = null;
	pst = relapi.getPreparedStatement(condition, true);
	if(pst == null)
	{
		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
	}
	rs = relapi.executeQuery(pst);
   	try
   	{
   		while(rs.next())
	   	{
	   		String objectKey = rs.getString(1);
	   		if(DBServer.topodb.comlock != null) 
	   		{	
	   			DBServer.topodb.comlock.remove(objectKey);
	   		} 
			NameToClassName nametoclassName = comapi.comtorel.getNameToClassName ();
			if(nametoclassName != null)
			{
				nametoclassName.remove(objectKey);
			}
	   	}
   	}
   	catch(Exception exp)
   	{
   		throw new NmsStorageException(NmsUtil.GetString("Exception while removing the objects from cache ")+exp.getMessage(),exp);
   	}
   	finally
   	{
   		try
   		{
   			if(pst != null)
   			{	
   				pst.close();
   			}
   			if(rs != null)
   			{	
   				rs.close();
   			}
   		}
   		catch(Exception exp)
   		{
   			exp.printStackTrace();
   	    	throw new NmsStorageException(exp.getMessage(), exp);
   		}
   	}
}

/**
 * Chooses the deletion strategy from database support: literal key batches without subqueries,
 * embedded subqueries otherwise. tableName is used only by the subquery path.
 */
boolean handleBulkDelete(String objectName,String objectOwner,String sqlQuery, Vector topotables, String tableName) throws NmsStorageException, UserTransactionException
{
	if(!NmsUtil.isSubQuerySupported())
	{
		boolean returnValue = deleteWithoutSubQuery(objectName,objectOwner,sqlQuery, topotables);
		if(!returnValue)
		{
			return false;
		}
	}
	else
	{
		boolean returnValue = deleteWithSubQuery(objectName,objectOwner,sqlQuery, topotables,tableName);
		if(!returnValue)
		{
			return false;
		}
	}
	return true;
}

/**
 * Cascade delete of matching objects to a depth. level 1 hands off to topoDB.deleteObjects; a
 * positive level n becomes returnlevel n+1; 0 or below -1 means -1, so the depth is worked out
 * from the data.
 */
void deleteObjects(String className , Properties prop,int level) throws UserTransactionException, NmsStorageException, RemoteException
{
	String sqlQuery = null;
	Hashtable props = new Hashtable();
	int returnlevel = 0;

	StringBuffer completeQuery = new StringBuffer();
	
	if((prop == null) || (prop.isEmpty()))
	{
		throw new IllegalArgumentException("Properties should not be null");
	}
	
	// With level 3, returnlevel is 4 and the query covers the matched objects, their children and
	// their grandchildren.
	if(level > 0)
	{
		returnlevel = level+1;
	}
	if( (level == 0)  || ( level < -1) )
	{
		level = -1;
	}
	if( level == 1 )
	{
		this.topoDB.deleteObjects(className, prop);
		return;
	}
	// Cascade deletes need subqueries; without them the call fails before any transaction is
	// begun.
	if( ! NmsUtil.isSubQuerySupported() )
	{
		throw new NmsStorageException("SubQuery is not supported in the database.Cannot do CascadeDelete",null);
	}
	
	Enumeration  enu= prop.keys();
	while(enu.hasMoreElements())
	{
		String key = (String)enu.nextElement();
		props.put(key, prop.get(key));
	}
	
	String getLevelQuery = null;
	try
	{
		sqlQuery = getSqlQueryForDelete(className, prop);
		if(sqlQuery == null)
		{
			return ;
		}
		// get the level if it is -1
		getLevelQuery = "select "  + RelationalUtil.getAlias("name")
					           + " from " + "ManagedObject"
					           + " where " + RelationalUtil.getAlias("parentKey")
		           				+ " in (" + sqlQuery + ")";
		// With level -1, the depth is one more than the number of non-empty generations found,
		// starting from the matched objects themselves.
		if( (level == -1) && ( NmsUtil.isSubQuerySupported() ) )
		{
			returnlevel = getLevelForObjectWithSubQuery(sqlQuery);
		}
	}
	catch(SQLException sqlExcep)
	{
		throw new NmsStorageException(NmsUtil.GetString("Exception while getting the level for the container object")+sqlExcep.getMessage(),sqlExcep);
	}
	
	try
	{
		transactionApi.begin(-1);
	}
	catch(NotSupportedException e)
	{
		//do nothing
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk add opeartion. Transaction rolled back : ")+syexp.getMessage(),syexp);
	}
	
	try
	{
		// Depth 1 deletes only the matched objects; depth 2 deletes children OR matched; larger
		// depths nest through getQueryForDelete and close its last open IN with the matched query.
		if( returnlevel == 1)
		{
			completeQuery = completeQuery.append( sqlQuery);
		}
		else if (returnlevel == 2)
		{
			completeQuery = completeQuery.append( getLevelQuery + "OR NAME in ("+sqlQuery+")");
		}
		else
		{
			String mstr = getQueryForDelete(returnlevel,sqlQuery,true);
			completeQuery = completeQuery.append( mstr + sqlQuery + " )");
		}
		stopNetwatchForNetworks(completeQuery.toString());
		// Interfaces whose parent node is in the set are handled first with IpAddress as the
		// source table, because the later deletion of ManagedObject rows would empty that
		// parent-node subquery.
		String interfaceQuery = getQueryToDeleteInterfaces(completeQuery.toString());
		if( isInterfacePresent(interfaceQuery) )
		{
			notifyTopoListenersToDelete("null", interfaceQuery,props,Integer.toString(returnlevel));
			//remove keys for all MOs which are part of delete operation from runtime cache...
			removeObjectsFromNameToClassname(interfaceQuery);
			deleteObjectAndAllSubElements(interfaceQuery,returnlevel,"IpAddress");
		}
		//Sending the notification to all Topo Listeners
		notifyTopoListenersToDelete("null", completeQuery.toString(),props,Integer.toString(returnlevel));
		//remove keys for all MOs which are part of delete operation from runtime cache...
		removeObjectsFromNameToClassname(completeQuery.toString());
		// The final deletion uses literal key batches over the class tables, even though
		// subqueries are required to reach this point.
		deleteObjects(className,prop,completeQuery.toString());
	}
	catch(NmsStorageException e)
	{
		transactionApi.rollback("Storage exception while performing deleteObjects"+e.getMessage());
		throw e;
	}
	catch(UserTransactionException eutex)
	{
		throw eutex;
	}
	catch(Exception exp)
	{
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing BulkDelete"), exp);
		exp.printStackTrace();
		transactionApi.rollback("Exception while performing deleteObjects"+exp.getMessage());
		throw new NmsStorageException(exp.getMessage(), exp);
	}
	
	try
	{
	    // end the transaction
		transactionApi.commit();
	}
	catch (RollbackException ex)
	{
	  throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk delete operation. Transaction rolled back : ")+ex.getMessage(),ex);
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syexp.getMessage(),syexp);
	}
    catch(HeuristicRollbackException e){}
    catch(HeuristicMixedException e){}
	
	// remove the objects from cache at last...
	clearFromCache();
}

/**
 * Cascade delete of one container by key. The object must be in the cache and must be a container;
 * a positive level is used as given, and 0 or below -1 makes the depth come from the data.
 */
public void deleteObjectAndSubElements(String objectKey, int level ) throws NmsStorageException, UserTransactionException
{
	int returnlevel = 0;
	ManagedObject moobject =(ManagedObject) comapi.getObject(objectKey);
	if( moobject == null )
	{
		throw new IllegalArgumentException("objectKey should not be null");
	}
	if( ! NmsUtil.isSubQuerySupported() )
	{
		throw new NmsStorageException("SubQuery is not supported in the database.Cannot do CascadeDelete",null);
	}
	String getLevelQuery = "select "  + RelationalUtil.getAlias("name")
						   + " from " + "ManagedObject"
						   + " where " + RelationalUtil.getAlias("name")
		 				   + " ='" + escapeQuotes(objectKey) +"'";
	// getParentQuery selects the direct children of the object; getLevelQuery selects the object
	// itself.
	String getParentQuery = "select "  + RelationalUtil.getAlias("name")
	       					+ " from " + "ManagedObject"
	       					+ " where " + RelationalUtil.getAlias("parentKey")
	       					+ " ='" + escapeQuotes(objectKey) + "'";
	if( !(( moobject instanceof ContainerInterface) || moobject.getIsContainer() ))
	{
		throw new IllegalArgumentException("object should be a container object");
	}		
	if( level > 0 )
	{
		returnlevel = level;
	}
	if( (level == 0)  || ( level < -1) )
	{
		level = -1;
	}
	try 
	{
		if( ( level == -1 ) && ( NmsUtil.isSubQuerySupported() ) )
		{
			// The depth is measured from the children: depth 1 when there are none, 2 when
			// children exist, 3 when grandchildren exist, and so on.
			returnlevel = getLevelForObjectWithSubQuery(getParentQuery);			
		}
	}	
	catch(SQLException sqlExcep)
	{
		throw new NmsStorageException(NmsUtil.GetString("Exception while getting the level for the Container Object")+sqlExcep.getMessage(),sqlExcep);
	}
	
	try
	{
		transactionApi.begin(-1);
	}
	catch(NotSupportedException e)
	{
		//do nothing
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk add operation. Transaction rolled back : ")+syexp.getMessage(),syexp);
	}
	// construct the query to get all the ManagedObjects that are sub elements of this MO
	try
	{
		StringBuffer completeQuery = new StringBuffer();
		// Depth 1 deletes only the object; 2 deletes children OR the object; 3 gives grandchildren
		// OR name in (children) OR NAME in (object).
		if(returnlevel == 1)
		{
			completeQuery.append(getLevelQuery);
		}
		else if(returnlevel == 2)
		{
			completeQuery.append(getParentQuery + "OR NAME in (" + "'" 
								 + escapeQuotes(objectKey)  + "'" + ")");
		}
		else
		{
			String mystr = getQueryForDelete(returnlevel,getParentQuery,false);
			completeQuery.append( mystr + getParentQuery + " ) OR NAME in (" + getLevelQuery + ")");
			
		}
		String interfaceQuery = getQueryToDeleteInterfaces(completeQuery.toString());
		stopNetwatchForNetworks(completeQuery.toString());
		if( isInterfacePresent(interfaceQuery) )
		{
			// Listeners get no props here; the interface notification sends "null" as the key and
			// the main one sends the container key.
			notifyTopoListenersToDelete("null", interfaceQuery,null,Integer.toString(returnlevel));
			//remove keys for all MOs which are part of delete operation from runtime cache...
			removeObjectsFromNameToClassname(interfaceQuery);
			deleteObjectAndAllSubElements(interfaceQuery,returnlevel,"IpAddress");
		}
		//Sending the notification to all Topo Listeners
		notifyTopoListenersToDelete(objectKey, completeQuery.toString(),null,Integer.toString(returnlevel));
		//remove keys for all MOs which are part of delete operation from runtime cache...
		removeObjectsFromNameToClassname(completeQuery.toString());
		// Unlike the class-based cascade, the final deletion here uses subqueries with
		// ManagedObject as the source table, so that table is cleared last.
		deleteObjectAndAllSubElements(completeQuery.toString(),returnlevel,"ManagedObject");
	}
	catch(NmsStorageException e)
	{
		transactionApi.rollback("Storage exception while performing deleteObjectAndAllSubElements"+e.getMessage());
		throw e;
	}
	catch(UserTransactionException eutex)
	{
		throw eutex;
	}
	catch(Exception exp)
	{
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while doing BulkDelete"), exp);
		exp.printStackTrace();
		transactionApi.rollback("Exception while performing deleteObjectAndAllSubElements"+exp.getMessage());
		throw new NmsStorageException(exp.getMessage(), exp);
	}
	
	try
	{
	    // end the transaction
		transactionApi.commit();
	}
	catch (RollbackException ex)
	{
	  throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk delete operation. Transaction rolled back")+ex.getMessage(),ex);
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syexp.getMessage(),syexp);
	}
    catch(HeuristicRollbackException e){}
    catch(HeuristicMixedException e){}
	
	// remove the objects from cache at last...
	clearFromCache();
}

// Deletes all the objects selected by the query, using sub queries
boolean deleteObjectAndAllSubElements(String sqlQuery,int limitNumber,String tableName) throws NmsStorageException, UserTransactionException
{
	// Always deletes from every topology table, with "NULL" as name and owner. limitNumber does
	// not affect the result.
	Vector topotables = getTopoTables();
	if(!NmsUtil.isSubQuerySupported())
	{
		throw new NmsStorageException("SubQuery is not supported in the database",null);
	}
	else
	{
		boolean returnValue = deleteWithSubQuery("NULL","NULL",sqlQuery, topotables, tableName);
		if(!returnValue)
		{
			return false;
		}
		return true;
	}
}

/**
 * Wraps sqlQuery in level-2 nested child selects. With level 4 it returns select name from
 * ManagedObject where parentKey in (select name ... where parentKey in (sqlQuery)), the
 * grandchildren.
 */
private String getQueryForLevel(int level,String sqlQuery,boolean isinterface)
{
	StringBuffer subquery =  new StringBuffer();
	StringBuffer querystring = new StringBuffer();
	for(int i=2;i< level;i++ )
	{
		subquery = subquery.append("select " + RelationalUtil.getAlias("name") + " from "
                     + "ManagedObject"   + " where " + RelationalUtil.getAlias("parentKey") + " in (");
	}
	querystring = querystring.append(subquery + sqlQuery);
	for(int i=2;i < level;i++ )
	{
		querystring.append( ")");
	}
	return querystring.toString();
}

/**
 * Builds an OR chain from the deepest generation down. Level 4 on Q gives "grandchildren(Q) OR
 * ManagedObject.name in ( children(Q)) OR ManagedObject.name in ( ", and the caller appends Q and
 * the closing bracket. Levels up to 2 return an empty string.
 */
public String getQueryForDelete(int level, String sqlQuery, boolean isinterface)
{
	String query = null;
	StringBuffer  sqlquery1 = new StringBuffer();
	int number_levels = level;
	boolean myflag = true;
	while( number_levels > 2 )
	{
		query = getQueryForLevel(number_levels,sqlQuery,isinterface);
		if(myflag == true)
		{
			sqlquery1.append( query + " OR " + "ManagedObject." + RelationalUtil.getAlias("name") + " in ( ");
			myflag=false;
		}
		else
		{
			sqlquery1.append( query + ")" + " OR " + "ManagedObject." + RelationalUtil.getAlias("name") + " in ( ");
		}	
		number_levels = number_levels -1;
	}	 
	return sqlquery1.toString();
}

/**
 * Starts at 1, adds 1 if getLevelQuery returns a row, then wraps the query one generation deeper
 * and adds 1 for each non-empty generation. A null result set gives 0; other unexpected exceptions
 * are printed and the count so far is returned.
 */
int getLevelForObjectWithSubQuery(String getLevelQuery) throws NmsStorageException, UserTransactionException, SQLException
{
	PreparedStatement ps = null;
	ResultSet rs  = null;
	ResultSet rs2 = null;
	int returnvalue = 1;
	StringBuffer getParentdata = new StringBuffer();
	StringBuffer wholeParentQuery = new StringBuffer();
	StringBuffer parentKeys = new StringBuffer();	
	try 
	{
		parentKeys.append( "select " + RelationalUtil.getAlias("name") + "" + "  from " + "ManagedObject"
				+ " where " +  RelationalUtil.getAlias("parentKey") + " in (");
		// wholeParentQuery starts as the children of getLevelQuery's rows; each round below
		// replaces it with the children of its own rows.
		wholeParentQuery.append(parentKeys + "" + getLevelQuery + ")"); 
		
		ps = relapi.getPreparedStatement(getLevelQuery, true);
    	if(ps == null)
    	{
    		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
    	}
    	rs = relapi.executeQuery(ps);
		if(rs.next())
		{
			returnvalue = returnvalue+1;
		}
		rs.close();
		ps.close();
   		while(true)
		{
   	  		ps = relapi.getPreparedStatement(wholeParentQuery.toString(), true);
	    	if(ps == null)
	    	{
	    		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
	    	}
	    	rs2 = relapi.executeQuery(ps);
			if(rs2 != null)
			{
				if(rs2.next())
				{
					returnvalue = returnvalue+1;
					// nest the previous query one level deeper
					getParentdata = new StringBuffer();
					getParentdata.append("select " + RelationalUtil.getAlias("name") + " from " + "ManagedObject"
							+ " where " + RelationalUtil.getAlias("parentKey") + " in (" + wholeParentQuery + ")");
					wholeParentQuery = getParentdata;
					rs2.close();
					ps.close();
				}
				else
				{
					break;
				}
			}
			else
			{
				returnvalue =0;
				break;
			}
		}
   	
	}
	catch (NmsStorageException e)
	{
		throw e;
	}
	catch (UserTransactionException eutex)
	{
		throw eutex;
	}
	catch (Exception exp)
	{
		exp.printStackTrace();
	}
	finally
	{
		try
		{
			if(ps != null)
			{
				ps.close();
			}
			if(rs != null)
			{	
				rs.close();
			}
			if(rs2 != null)
			{	
				rs2.close();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
	    	throw new NmsStorageException(exp.getMessage(), exp);
		}	
	}
	return returnvalue;
}

/**
 * Adds the objects in one transaction; the in-memory table wipe, listener notification and view
 * refresh happen only after the commit call returns without throwing.
 */
public void addObjects(String className , Vector objects) throws RemoteException, NmsStorageException, UserTransactionException
{
	if(objects==null)
	{
		throw new IllegalArgumentException("Vector should not be null");
	}
	
	try
	{
		transactionApi.begin(-1);
	}
	catch(NotSupportedException e)
	{
		//do nothing
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk add opeartion. Transaction rolled back : ")+syexp.getMessage(),syexp);
	}
	
	try
	{
		addObjectsInDB(className , objects);	
	}
	catch(NmsStorageException e)
	{
		transactionApi.rollback("Storage exception while performing addObjects"+e.getMessage());
		throw e;
		
	}
	catch(UserTransactionException eutex)
	{
		throw eutex;
	}
	catch(Exception exp)
	{
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while adding ManagedObjects using addObjects method"), exp);
		transactionApi.rollback("Exception while performing addObjects"+exp.getMessage());
		throw new NmsStorageException(exp.getMessage(), exp);
	}
	try
	{
		transactionApi.commit();
	}
	catch (RollbackException ex)
	{
	  throw new UserTransactionException(NmsUtil.GetString("Exception while commiting the bulk add opeartion. Transaction rolled back")+ex.getMessage(),ex);
	}
	catch(SystemException syexp)
	{
		throw new UserTransactionException(NmsUtil.GetString("Exception while doing bulk delete operation : ")+syexp.getMessage(),syexp);
	}
    catch(HeuristicRollbackException e){}
    catch(HeuristicMixedException e){}
    
	clearFromCache();
    notifyTopoListenersToAdd(objects);
    // Signals a view refresh for the "list" category once the objects are stored and the listeners
    // have been told.
    CvcMaintainer.update("list", "RefreshView", null, new Properties());
}

void clearFromCache()
{
	comapi.wipeOutThingsFromMemoryTable();
}

void  addObjectsInDB(String className,Vector objects)throws NmsStorageException,UserTransactionException
{
	// With a class name every object is stored under its simple name, so "x.y.Node" becomes
	// "Node"; otherwise each object uses the simple name of its own runtime class.
	if((className != null) && (!className.equalsIgnoreCase("null")))
	{
		String classname = (className.substring((className.lastIndexOf(".")+1)));
		Enumeration objEnum = objects.elements();
		while(objEnum.hasMoreElements())
		{
			ManagedObject object = (ManagedObject)objEnum.nextElement();
			addObjectToDB( classname, object);
		}
		
	}
	else
	{
		Enumeration objEnum = objects.elements();
		while(objEnum.hasMoreElements())
		{
			ManagedObject object = (ManagedObject)objEnum.nextElement();
			String  className1= object.getClass().getName();
			className1 = className1.substring(className1.lastIndexOf(".")+1);			
			addObjectToDB( className1, object);
		}

	}
}

/**
 * The class name, relation flags and groups are set on the object before it is written, and the
 * database cache is updated from the same object afterwards.
 */
private void addObjectToDB( String className, ManagedObject object ) throws NmsStorageException,UserTransactionException
{
	object.setClassname(className);
	setMORelationAttributes(object);
	setGroupsForMO(object);
	this.comapi.comtorel.addObjectToDB(className,object);
	this.topoDB.updateDBCache(object);
}

/**
 * Null group names are dropped; an object with no groups passes an empty array, not null.
 */
private void setGroupsForMO(ManagedObject object) throws NmsStorageException,UserTransactionException
{
	String[] groupNames = null;
	Vector groupnames = new Vector();
	groupNames = object.getGroupNames();//Gets names of all the groups to which this MO belongs...
	if(groupNames != null)
	{	
		for(int index = 0; index < groupNames.length; index++)
		{
			if(groupNames[index] != null)
			{
				groupnames.addElement(groupNames[index]);
			}
		}
	}
	String [] grpNames = new String[groupnames.size()];
	groupnames.copyInto(grpNames);//To construct the groups from vector to String []....
	this.comapi.comtorel.setGroupsForMO(comapi,object.getKey(),grpNames,false);//To construct the groups....
}

/**
 * Sets the container and group flags from the interfaces the object implements; flags already true
 * are never cleared here.
 */
private void setMORelationAttributes(ManagedObject object) 
{
	if(object == null)
	{
		return;
	}	
	if(object instanceof ContainerInterface)
	{
		object.setIsContainer(true);
	}
	if(object instanceof GroupInterface)
	{
		object.setIsGroup(true);
	}
}

/**
 * Only ExtendedTopoListener instances receive the added objects; plain TopoListeners are skipped.
 * An NmsException or RemoteException from one listener is logged or ignored and never stops the
 * loop.
 */
void notifyTopoListenersToAdd(Vector objects) throws NmsStorageException, RemoteException
{
	Vector topoListeners = comapi.getTopoListeners();

	if(topoListeners != null)
	{
		Enumeration enu = topoListeners.elements();
		while(enu.hasMoreElements())
		{
			try
			{
				TopoListener topoListener = (TopoListener)enu.nextElement();
				if (topoListener instanceof ExtendedTopoListener) {
					((ExtendedTopoListener)topoListener).addObjects(objects);
				}
			}
			catch(NmsException e)
			{
		 		if(e.getActionType() == 1)
				{
		 			NmsLogMgr.TOPOUSER.logStackTrace(3);
		 			continue;
				}
				else if(e.getActionType() == 2)
				{
				}	
			}
			catch(RemoteException re)
			{
				NmsLogMgr.TOPOUSER.logStackTrace(3);
			}
		}
	}
	return;
}


/**
 * Resolves the set either as the query itself or as a literal list of its names, selects the
 * ipAddress of each TopoObject row in it marked isNetwork 'true', and stops network monitoring for
 * each address.
 */
void stopNetwatchForNetworks(String sqlQuery) throws NmsStorageException, UserTransactionException
{
	StringBuffer deleteCondition = new StringBuffer();
	PreparedStatement ps = null;
	ResultSet rs = null;
	PreparedStatement ps2 = null;
	ResultSet rs2 = null;
	String databaseName = getDatabaseName();
	try
	{
		String tempSqlQuery  = null;
		// TimesTen is treated like a subquery-capable database here, matching the container path.
		if(NmsUtil.isSubQuerySupported() || databaseName.equalsIgnoreCase("timesten"))
		{
				tempSqlQuery = sqlQuery;
		}
		else
		{
			deleteCondition = new StringBuffer();
			ps = comapi.comtorel.relapi.getPreparedStatement(sqlQuery, true);
	    	if(ps == null)
	    	{
	    		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
	    	}
	    	rs = comapi.comtorel.relapi.executeQuery(ps);
			deleteCondition.append("' '");
			while(rs.next())
			{
				deleteCondition.append(", '"+escapeQuotes(rs.getString(1))+"'");
			}
			tempSqlQuery = deleteCondition.toString();
		}
		tempSqlQuery = "select " + RelationalUtil.getAlias("ipAddress") + " from TopoObject where " 
		+ RelationalUtil.getAlias("name")+" in ( " + tempSqlQuery
							+ " ) and TopoObject." + RelationalUtil.getAlias("isNetwork") +" ='true'";
	
		ps2 = relapi.getPreparedStatement(tempSqlQuery, true);
    	if(ps2 == null)
    	{
    		throw new NmsStorageException(NmsUtil.GetString("Problem in preparing Statement"), new Exception());
    	}
    	rs2 = relapi.executeQuery(ps2);
		while(rs2.next())
		{
			topoDB.dbsvr.stopNetWatch(rs2.getString(1), false);
		}
	}
	catch (NmsStorageException e)
	{
		throw e;
	}
	catch(UserTransactionException eutex)
	{
		throw eutex;
	}
	catch(Exception exp)
	{
		throw new NmsStorageException(NmsUtil.GetString("Exception while removing the Netwatchers ")+exp.getMessage(), exp);
	}
	finally
	{
		try
		{
			if(ps != null)
			{	
				ps.close();
			}
			if(rs != null)
			{	
				rs.close();
			}
			if(ps2 != null)
			{	
				ps2.close();
			}
			if(rs2 != null)
			{	
				rs2.close();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
	    	throw new NmsStorageException(exp.getMessage(), exp);
		}
	}
}


private String getQueryToDeleteInterfaces(String sQuery )
{

	// Selects every interface whose parent node is a name returned by sQuery.
	String sIfQuery = "select "+RelationalUtil.getAlias("name")+" from IpAddress where "+RelationalUtil.getAlias("parentNode")+" in ( "+
	sQuery+" )";
	return sIfQuery;

}

/**
 * True when the query returns at least one row; the listener, cache and delete steps for
 * interfaces are skipped otherwise.
 */
boolean isInterfacePresent(String interfaceQuery ) throws NmsStorageException, UserTransactionException
{
	PreparedStatement ps = null;
	ResultSet rs = null;
	try 
	{
		ps = relapi.getPreparedStatement(interfaceQuery, true);
		rs = relapi.executeQuery(ps);
		if( rs.next() ) 
		{
			return true;
		}
		return false;
	} 
	catch (NmsStorageException e)
	{
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getting the interfaces of the container and its children "), null); 
		throw e;
	}
	catch(UserTransactionException utexp)
	{
		throw utexp;
	}
	catch(Exception exp)
	{
		exp.printStackTrace();
	    throw new NmsStorageException(exp.getMessage(), exp);
	}
	finally
	{
		try
		{
			if(ps != null)
			{
				ps.close();
			}
			if(rs != null)
			{	
				rs.close();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
	    	throw new NmsStorageException(exp.getMessage(), exp);
		}	
	}
}

	/**
	 * Restarts the netwatch of the cached networks when the bulk delete transaction is rolled back.
	 */
	class BulkDeleteHandler implements TransactionHandler
	{
		/**
		 * The same transaction API the outer handler uses, so callbacks arrive for the
		 * transactions that bulk deletes run in.
		 */
		TransactionAPI txnAPI;
		/**
		 * Holds the networks cached for this handler, kept apart per thread.
		 */
		NotificationCacheMaintainer maintainer = new NotificationCacheMaintainer();

		BulkDeleteHandler(TransactionAPI txnAPI)
		{
			this.txnAPI = txnAPI;
		}

		/**
		 * Records the network for the current thread and registers this handler with that thread's
		 * transaction, so the commit or rollback callback reaches it.
		 */
		void cacheObject(Network network)
		{
			maintainer.addNotificationCache(this, network);
			txnAPI.addTransactionHandler(this, Thread.currentThread());
		}

		/**
		 * On commit the networks are simply forgotten, since their deletion stands.
		 */
		public void notifyCommit(Thread thread)
		{
			maintainer.removeNotificationCache(this, thread);
		}

		/**
		 * On rollback the network rows come back, so network monitoring is started again for each
		 * cached network with its name, netmask, interface list and domain name, and the cache for
		 * the thread is then cleared.
		 */
		public void notifyRollback(Thread thread)
		{
			Vector cachedNetworks = maintainer.getNotificationCache(this, thread);
			if(cachedNetworks == null)
			{
				return;
			}
			Enumeration enumNetworks = cachedNetworks.elements();
			while(enumNetworks.hasMoreElements())
			{
				Network network = (Network)enumNetworks.nextElement();
				BulkOperationsHandler.this.topoDB.dbsvr.startNetWatch(network.getName(), network.getNetmask(),
						network.getInterfacesList(), network.getDomainName());
			}
			maintainer.removeNotificationCache(this, thread);
		}
	}

}
