package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionHandler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVectortable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.NotificationCacheMaintainer;
import com.adventnet.nms.store.relational.CommonMapToRelational;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.util.Queue;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

class MapCustomController implements Serializable
{
	transient DBVectortable	objectsToLinksHash	=				null;				// Maps an object key to the keys of the MapLinks referring to it

	MapLockUtil				lockMMO 			=				null;				// Variable to hold the MapLockUtil object used for Locking ManagedMapObject

	/**
	 * que and objectsToLinksHash are transient and are not restored by deserialization; they must
	 * be set again before use.
	 */
	transient Queue 		que; 													// To provide a Queue to the store the notifications generated

	private TransactionAPI	transAPI;
	private CustomViewScopeAPI scopeApi = null;

	private	MapNotificationHandler	notificationHandler;
	
	/**
	 * Updates the MapObject for the given SymbolKey, Properties and the present ManagedMapObject
	 * @param symbolKey - Key of the SymbolToBeUpdated
	 * @param mapName - mapName to which the Symbol belongs
	 * @param props - Properties of the given Symbol
	 * @param symbolToBeUpdated - MapSymbol to be updated
	 * @param presentMMO - present MMO for the symbol
	 * @return true if success else false
	 */
	private boolean updateObjectOnChangeOfObjName(String symbolKey,String mapName,Properties props,MapSymbol symbolToBeUpdated,ManagedMapObject presentMMO)
							throws NmsStorageException,UserTransactionException
	{
				
		ManagedMapObject oldMMO = null;
		String newObjName = props.getProperty("objName");
		MapSymbol newSymbol = symbolToBeUpdated;
		String oldObjName  = symbolToBeUpdated.getObjName();
		String newObjKey = null;
		// The literal "NULL" marks an object without a map; its key is the bare symbol key.
		if(mapName.equals("NULL"))
		{
			newObjKey = symbolKey;
		}
		else
		{
			newObjKey = symbolKey+"\t"+mapName;
		}
		// The old key takes the map suffix only for a real map name, e.g. objName "r1" on map "m"
		// gives "r1\tm".
		String oldObjKeyWithMapName = oldObjName;
		if(oldObjKeyWithMapName != null)
		{
			if(mapName != null && !mapName.equals("NULL"))
			{
				oldObjKeyWithMapName = oldObjKeyWithMapName+"\t"+mapName;
			}
		}
		try
		{
			if(oldObjName != null)
			{
				// checkOut locks the old object and returns null on timeout, which the branches
				// below treat as having no old object.
				oldMMO = checkOut(oldObjKeyWithMapName);
			}
			
			if(oldMMO != null && presentMMO !=null)
			{
				if(oldMMO.removeSymbolFromVector(newObjKey,newSymbol))
				{
					MapManager.comapi.updateObject(oldMMO);
				}
				if(presentMMO.addSymbolToVector(newObjKey,newSymbol))
				{
					MapManager.comapi.updateObject(presentMMO);
				}
				// The status, type, managed and discover values of the new object are copied into
				// both the symbol and props, so the caller's properties reflect the new object.
				newSymbol.setStatus(presentMMO.getStatus());
				props.put("status",String.valueOf(presentMMO.getStatus()));
				String type = presentMMO.getType();
				if(type !=null)
				{
					newSymbol.setType(type);
					props.put("type",type) ;

				}
				newSymbol.setParameter("managed",presentMMO.getIsManaged());
				props.put("managed",presentMMO.getIsManaged());
				String discover = presentMMO.getDiscover();
				if(discover!=null)
				{
					newSymbol.setParameter("discover",discover);
					props.put("discover",discover);

				}
			}
			
			else if(oldMMO !=null && presentMMO == null)
			{
				// The symbol is only detached from its old object without a new one when the new
				// objName is the literal "null" in any case.
				if(newObjName !=null && newObjName.equalsIgnoreCase("null"))
				{
					if((oldMMO.removeSymbolFromVector(newObjKey,newSymbol)))
					{
						MapManager.comapi.updateObject(oldMMO);
						lockMMO.unLock(oldMMO);
					}
				}				
			}
			else if(oldMMO == null && presentMMO != null)
			{
				presentMMO.addSymbolToVector(newObjKey,newSymbol);
				MapManager.comapi.updateObject(presentMMO);
				newSymbol.setStatus(presentMMO.getStatus());
				props.put("status",String.valueOf(presentMMO.getStatus()));
				String type = presentMMO.getType();
				newSymbol.setType(type);
				if(type!=null)
				{
					props.put("type",type) ;
				}
				newSymbol.setParameter("managed",presentMMO.getIsManaged());
				props.put("managed",presentMMO.getIsManaged());
				String discover = presentMMO.getDiscover();
				newSymbol.setParameter("discover",discover);
				if(discover!=null)
				{
					props.put("discover",discover) ;
				}
			}			
		}
		catch(NmsStorageException nse)
		{	
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			// Storage and transaction exceptions propagate so the caller can roll back. Any other
			// failure is logged and reported as false.
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while updating the MapObject for change of objName : ")+symbolToBeUpdated.getKey(),e);
			return false;
		}
		finally
		{
			// Both objects are released on every path; presentMMO is expected to arrive already
			// locked.
			lockMMO.unLock(oldMMO);
			lockMMO.unLock(presentMMO); 
		}
		return true;
	}
 /**
	 * Updates the MapLink for the given LinkKey, Properties and the present ManagedMapObject
	 * @param linkKey - Key of the LinkToBeUpdated
	 * @param mapName - mapName to which the Link belongs
	 * @param props - Properties of the given Link
	 * @param linkToBeUpdated - MapLink to be updated
	 * @param presentMMO - present MMO for the Link
	 * @return true if success else false
	 */
	private boolean updateLinkOnChangeOfObjName(String linkKey,String mapName,Properties props,MapLink linkToBeUpdated,ManagedMapObject presentMMO)
						throws NmsStorageException,UserTransactionException
	{
		Vector oldLinksVector = null;
		Vector newLinksVector = null;
		String oldObjName = linkToBeUpdated.getObjName();
		String oldObjKey = linkToBeUpdated.getObjName();		
		if(mapName !=null && !mapName.equals("NULL"))
		{
			oldObjKey = oldObjKey+"\t"+mapName;
		}
		String newObjKey = props.getProperty("objName");
		String tempObjKey = newObjKey;
		if(mapName !=null && !mapName.equals("NULL"))
		{
			newObjKey = newObjKey+"\t"+mapName;
		}
		// mapName must be non-null here. When objName is absent and a map is given, string
		// concatenation yields "null\t<map>" rather than null, so the later checks for null or
		// "null" do not catch it.
		if(!mapName.equals("NULL"))
		{
			oldObjName = oldObjName+"\t"+mapName;
			tempObjKey = tempObjKey+"\t"+mapName;
		}
		// A missing or unchanged object name leaves the link table untouched and reports success.
		if(newObjKey == null || newObjKey.equals(oldObjName))
		{
			return true;
		}
		else if(!newObjKey.equals("null") && !newObjKey.trim().equals(""))
		{	
			try
			{
				newLinksVector = (Vector)objectsToLinksHash.get(newObjKey);
			}
			catch(NmsStorageException nse)
			{
				// Each early exit releases presentMMO itself, because the finally block below is
				// not reached from here.
				lockMMO.unLock(presentMMO);
				throw nse;
			}
			catch(UserTransactionException ute)
			{
				lockMMO.unLock(presentMMO);
				throw ute;
			}
			catch(Exception e)
			{
				lockMMO.unLock(presentMMO);
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while retrieving object ")+tempObjKey,e);
				return false;
			}
			if(newLinksVector == null)
			{	
				newLinksVector = new Vector(3);
			}
			
		}
		try
		{
			if(oldObjName != null)
			{
				oldLinksVector = (Vector)objectsToLinksHash.get(oldObjKey);
			}
			// When both the old and new names are usable, the link key moves from the old name's
			// list to the new one, and saveState persists both lists in one step.
			if(oldObjName !=null && !oldObjName.equals("null") && !oldObjName.equals("") && (tempObjKey != null && !tempObjKey.equals("null") && !tempObjKey.equals("")) )
			{
				oldLinksVector.removeElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(oldObjKey,oldLinksVector);
				newLinksVector.addElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(newObjKey,newLinksVector);
				objectsToLinksHash.saveState();
				if(presentMMO !=null)
				{
					// String.valueOf keeps a null type or status from reaching Properties.put,
					// which rejects null values.
					props.put("status",String.valueOf(presentMMO.getStatus()));
					props.put("type",String.valueOf(presentMMO.getType()));
					props.put("managed",String.valueOf(presentMMO.getIsManaged()));
				}
			}
			else if(oldObjName !=null && !oldObjName.equals("null") && !oldObjName.equals(""))
			{
				oldLinksVector.removeElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(oldObjKey,oldLinksVector);
				objectsToLinksHash.saveState();
			}
			else if(tempObjKey !=null && !tempObjKey.equals("null") && !tempObjKey.equals(""))
			{
				newLinksVector.addElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(newObjKey,newLinksVector);
				objectsToLinksHash.saveState();
				if(presentMMO !=null )
				{
					props.put("status",String.valueOf(presentMMO.getStatus()));
					props.put("type",String.valueOf(presentMMO.getType()));
					props.put("managed",String.valueOf(presentMMO.getIsManaged()));
				}
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while handling the change of object name for MapLink ")+tempObjKey,e);
			return false;
		}
		finally
		{
			// presentMMO arrives locked by the caller and is released on every path through this
			// block.
			lockMMO.unLock(presentMMO);
		}
		
		return true;
	}

	/** 
	 * To check the modified MapProperty has matching View Scope Criteria 
	 * @param mapKeyValue MapKey of the Modified Map Object
	 * @param modifedProp Modified MapProperty 
	 * @return true If Modified Property is in the same ViewScope or Modified Property contains Criterion which belongs to View Scope of this MapObject  otherwise false
	 */
	private boolean checkIfUpdateWithInScopeCriteria(String mapKeyValue, Properties modifedProp)
	{
		if(mapKeyValue != null )
		{	
			try
			{
				Properties[] scopeCriteria = null;
				if(modifedProp == null || modifedProp.isEmpty())
				{
					return true;                                                              //No updates to Criteria
				}
					
                                scopeCriteria = scopeApi.getCriteria(CommonMapToRelational.mapModuleID, mapKeyValue);     //Getting the criteria for this view 
				return isCriteriaMatch(scopeCriteria, modifedProp);	
			}
			catch(Exception e)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception is thrown while checking the scopecriteria in MapCustomController . ")+e,null);
			}
		}
		return true;
	}
	
	/** 
	 * To check the Property matches the condition in the scopeCriteria 
	 * @param scopeCriteria Array of Properties which contains ScopeCriteria
	 * @param modifiedProp  actual modified property which has to checked against Scopecriteria condition
	 * @return true If Modified MapProperty satifies atleast one criterion otherwise false
	 */
	private boolean isCriteriaMatch(Properties[] scopeCriteria,Properties modifiedProp)
	{
		if(scopeCriteria == null)
		{
			return true;
		}
		else
		{
			Properties temp = null;
			if(scopeCriteria.length == 0)
			{
				return true;                                                                  //No Criteria for this View
			}
			else
			{
				for(int i =0;i<scopeCriteria.length;i++)
				{
					temp = scopeCriteria[i];	
					
					// One null or empty criterion makes the whole check fail before any matching
					// is tried.
					if(temp == null || temp.size() == 0)
					{
						NmsLogMgr.MISCUSER.log(NmsUtil.GetString("invalid property in Scope Critria"),1);
						return false;
					}
						
				}					
				Vector result = new Vector();
				
				for(int i =0;i<scopeCriteria.length;i++)
				{
					boolean matched = false;
					temp = scopeCriteria[i];
					// A criterion matches only while each of its keys is present in modifiedProp
					// and passes checkProp. The first absent key stops the scan but keeps the
					// result so far, so keys checked before it decide the outcome.
					for(Enumeration en = temp.propertyNames();en.hasMoreElements();)
					{
						String key = (String)en.nextElement();
						if(modifiedProp.containsKey(key))
						{
							Object value = temp.get(key);
							
							String val1 = (String)value;
							String value1 = (String)modifiedProp.get(key);
							
							if(value1 != null && val1 != null && checkProp(value1, val1))
							{
								matched = true;
							}
							else
							{
								matched = false;
								break;
							}
						}
						else
						{
							break;
						}
					}
					result.addElement(String.valueOf(matched));
				}	
				// Criteria are combined with OR: a single matched criterion is enough.
				return result.contains("true");
			}
		}
	}	

	/**
	 * Deletes the entries of the objects-to-links table that belong to the given map
	 * @param mapName name of the map
	 */
	private void deleteFromObjectsToLinksHash(String mapName) throws NmsStorageException,UserTransactionException
	{
		if(objectsToLinksHash == null)
		{
			return;
		}
		try
		{
			// Only keys with a tab-and-map suffix are removed. Entries of objects without a map
			// have no suffix and are kept.
			objectsToLinksHash.deleteEntriesEndingWith("\t"+mapName);
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while deleing map link  objects for map ")+mapName,e);
		}
	}

	/**
	 * Processes the REFRESH_VIEWS notifications generated by this controller.
	 * This inner class implements the TransactionHandler to enable processing
	 * of the Notifications cached to suit the transaction behavior
	 */
	class MapNotificationHandler implements TransactionHandler
	{
	
		// Stores reference to the handler for transaction-related support
		TransactionAPI txnAPI = NmsUtil.relapi.getTransactionAPI();

		// Mechanism for caching the notificaions generated. Useful in supporting transaction
		NotificationCacheMaintainer maintainer = new NotificationCacheMaintainer(); 
		
		// Method where the notifications are processed
		void processNotification(Instruction ins)
		{
			Thread  currentThread = Thread.currentThread(); 
			// Inside a transaction the instruction is held until the outcome is known, so views
			// are never refreshed for changes that are later rolled back.
			if(NmsUtil.relapi.isInTransaction() == true)   // In Transaction
			{
				// Add the notification to the notificaton cache and register to receive the outcome 
				// of the transaction					
				maintainer.addNotificationCache(this,ins);
				txnAPI.addTransactionHandler(this,currentThread);
			}
			else
			{
				enQInstruction(ins);
			}
		}
		
		// Method that will be called by the TransactionAPI in case the transaction has been committed 
		public void notifyCommit(Thread txnThread)
		{
			// Cached instructions are queued in the order they were added. The cache is cleared
			// only after all of them are queued.
			Vector tempQ = maintainer.getNotificationCache(this,txnThread);
			if(tempQ == null)
			{
				return;
			}
			
			for(Enumeration e = tempQ.elements(); e.hasMoreElements(); )
			{
				enQInstruction((Instruction)e.nextElement());
			} 
			maintainer.removeNotificationCache(this,txnThread);				
		}

		// Method that will be called by the TransactionAPI in case the transaction has been roll-backed 
		public void notifyRollback(Thread txnThread)
		{
			// On rollback the cached instructions are discarded unsent.
			maintainer.removeNotificationCache(this,txnThread);
		}

		// Method to En-Queue the Instruction object
		void enQInstruction(Instruction ins)
		{
			que.enQ(ins);
		}
	}// end of MapNotificationHandler inner class 

	
	boolean deleteObject(XMLNode node) throws NmsException,NmsStorageException,UserTransactionException
	{
		printDebugMessage(NmsUtil.GetString("Notification Received. Type : BULK DELETE"));

		Vector<String> mapnames= null;
		
		try
		{
			mapnames = MapManager.comapi.deleteObject(node);
		}
		catch(NmsException ne)
		{
			throw ne;
		}
		
		// A null result means nothing was deleted, and no refresh is sent.
		if(mapnames == null)
		{
			return false;
		}
		
		if(mapnames.size() > 0)
		{
			// "map" carries the first affected map and "mapnames" the full list.
			Instruction ins = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
			ins.setParameter("map",mapnames.elementAt(0));
                          ins.setParameter("mapnames",mapnames);
                          notificationHandler.processNotification(ins);
			printDebugMessage(NmsUtil.GetString("REFRESH_VIEWS instruction sent to FE during BULK DELETE operation."));
		}
		return true;
	}//End of deleteObject()
	
	/**
	 * Method to return the Custom properties for the given class
	 * @param className className to check
	 * @return returns class properties
	 */
	private Properties getCustomProps(String className) throws NmsStorageException, UserTransactionException
	{
		Properties oldProps = MapManager.comapi.customProps.get(className);
		// A clone is returned so edits by the caller do not alter the shared custom properties for
		// the class.
		return (Properties)oldProps.clone();
	}



	/**
	 * To get the owner name from the complete map key
	 * @param key Map Key
	 * @return ownerName
	 */
	private String getOwnerNameFromMapKey(String key)
	{
		// The owner is the part after the first tab, e.g. "v1\tadmin" gives "admin". A key without
		// a tab gives the "NULL" marker used for objects without a map.
		int tabIndex = key.indexOf("\t");
		if(tabIndex != -1)
		{
			return key.substring(tabIndex + 1);
		}		
		return "NULL";		
	}
	
	/**
	 * Finds if consistency check is disabled for this object and removes the flag from the properties
	 * @param props properties of the object
	 * @return true if DISABLE_CONSISTENCY_CHECK is set to true
	 */
	private boolean getDisableConsistencyCheck(Properties props)
	{
		boolean doCheck = false;
		// The flag is removed as it is read, so it is never stored with the object's properties.
		String dis = (String) props.remove("DISABLE_CONSISTENCY_CHECK");
                if (dis != null && dis.equalsIgnoreCase("true"))
		{
			doCheck = true;
		}
		return doCheck;
	}

         /**
         * Adds multiple objects to a Map
         * @param mapName Name of the map
         * @param objects A Vector of the objects to be added
         */
         public  void addObjects(String mapName,Vector objects) throws RemoteException,NmsStorageException,UserTransactionException
         {
		Vector<String> mapnames=null;

		 // Begins a transaction-frame in the context of the thread
                 try
                 {
                         // A NotSupportedException from begin is ignored, so the bulk add
                         // continues without a new transaction frame.
                         transAPI.begin(-1);
                 }
                 catch(NotSupportedException nne)
                 {
                 }
                 catch(SystemException se)
                 {
			throw new UserTransactionException(se.getMessage(), se);
                 }
                 catch(Exception e)
                 {
			throw new NmsStorageException("Exception in addObjects ", e);
                 }

		try
		{
			MapManager.comapi.removeObjectsFromCache();
	
			mapnames = MapManager.comapi.comtorel.addObjects(mapName,objects);
		}
		catch (NmsStorageException nse)
		{
			// A storage failure rolls back the frame before rethrowing, so no partial bulk add is
			// committed.
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while doing bulk add ")+nse.getException()+nse.getMessage(),nse);
			transAPI.rollback("Error while addObjects :" + nse.getMessage());
			throw nse;
		} 
		catch (UserTransactionException ute) 
	    {
			throw ute;
		}       
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while adding objects using addObjects method"), e);
			transAPI.rollback("Exception in addObjects :" + e.getMessage());
		}
		
		try
    			{
      				// Heuristic outcomes are ignored here, and the refresh below is still sent.
      				transAPI.commit();
    			}
    			catch(RollbackException re)
    			{
	      			throw new UserTransactionException(re.getMessage(), re);
    			}
    			catch(SystemException se)
    			{
			      	throw new NmsStorageException(NmsUtil.GetString("Exception while committing the bulk add opeartion. Transaction rolled back")+se.getMessage(), se);
    			}
    			catch(HeuristicRollbackException hre)
    			{
    			}
    			catch(HeuristicMixedException hme)
    			{
    			}
		
		// Views are refreshed only after the commit, for every map the bulk add touched.
		if(mapnames.size()>0)
		{
			Instruction ins = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
			ins.setParameter("map",mapnames.elementAt(0));
			ins.setParameter("mapnames", mapnames);
			notificationHandler.processNotification(ins);
		}
          	
	}//End of addObjects()
	
	
         /**
         * Locks and checks out the ManagedMapObject with the given name
         * @param objName Name of the ManagedMapObject to be checked out
         * @return The checked out ManagedMapObject, or null if the lock timed out
         */
        private ManagedMapObject checkOut(String objName) throws NmsStorageException,UserTransactionException {
                
                // A null name and a lock timeout both give null, so callers must treat null as
                // "object not available".
                if (objName == null){
                        return null;
                }
                ManagedMapObject  mmo = null;

		try {
			mmo = (ManagedMapObject) lockMMO.lockAndGetObject(objName);
    	}
    	catch(TimeoutException e) {
    		NmsLogMgr.MAPERR.fail("TimeoutException while checking out the ManagedMapObject "+ objName, e);
			e.printStackTrace();
			return null;
    	}

                return mmo;
        }
	
	
	/*
	 * Private method to log the Message at debug level
	 * along with the current thread
	 */
	private void printDebugMessage(String msg)
	{
		
		NmsLogMgr.MAPUSER.log(msg+"   "+Thread.currentThread(),4);
			
	}

	private void beginTransaction(String failMsg, int timeout) throws UserTransactionException
	{
		try
		{
			transAPI.begin(timeout);
		}
		catch(SystemException se)
		{
			NmsLogMgr.MAPERR.fail(failMsg,se);
			throw new UserTransactionException(se.getMessage(), se);
		}

		catch(NotSupportedException e)
		{
		}
	
	}
	private void beginTransaction(String failMsg) throws UserTransactionException
	{
		// The timeout passed is 0.
		beginTransaction(failMsg, 0);
	}
	

	private void commitTransaction(String failMsg) throws UserTransactionException
	{
		// Every commit failure is logged and rethrown as a UserTransactionException, so callers
		// handle a single type.
		try
		{
			transAPI.commit();
		}
		catch(RollbackException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(HeuristicRollbackException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(HeuristicMixedException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(SystemException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		} 
	}
}
