package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Controller class for the map package.
 * Note : The first parameter of the methods in this class is passed as 
 * key\townerName.
 */
class MapCustomController implements Serializable
{
	MapLockUtil lockMMO =null;
	MapHandler mapHandler=null;
	private TransactionAPI transAPI;
	private MapNotificationHandler  notificationHandler;
	/**
	 * Delete Map Group from a map
	 * @param mapName The name of the Map from which the group has to be deleted. Includes two args as a key
	 * @param groupName The name of the group that is to be deleted
	 * @return boolean Result of the delete operation
	 * @exception NmsStorageException if the store cannot delete the map or any of its contents.
	 */
	boolean deleteGroup(String mapName, String groupName) throws NmsStorageException, UserTransactionException
	{
		printDebugMessage(NmsUtil.GetString("deleteGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Name : ")+groupName);
		if(mapName  == null)
			return false;
		if(groupName == null)
			return false;

		//Cutting out the tab if the groupName exists here..
		int index=groupName.indexOf("\t");
		// Only the part of groupName before the first tab is used. For example,
		// "g1\toffice.netmap" becomes "g1" before the lookup keys are built.
		if (index!=-1)
			groupName = groupName.substring(0,groupName.indexOf("\t"));		

		String arr[]= getArrayFromKey(getWithTabs(mapName)); 
		if(arr==null)return false;    
		String mapFileName=arr[0];
		String ownerName=arr[1];
		if (!mapFileName.endsWith(".netmap"))
		{
			mapFileName += ".netmap";
		}

	String mapKey=mapFileName;
	// The map key leaves out the owner when it is the literal "NULL". For example, "office.netmap"
	// versus "office.netmap\tadmin". This check is case-sensitive, unlike the one in updateGroup.
	if (!ownerName.equals("NULL"))
	{
		mapKey+="\t" + ownerName;
	}
	if(!mapHandler.mapExists(mapKey))
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete MapGroup ")+groupName+NmsUtil.GetString(". No such map : ")+mapName,null);
		return false;
	}
	MapSymbol group = null;
	try
	{
		// Group objects are stored under group\tmapFile\towner, with the owner always included.
		// For example, "g1\toffice.netmap\tadmin" or "g1\toffice.netmap\tNULL".
		Object object = MapManager.comapi.getObject(groupName +"\t"+mapFileName+"\t"+ownerName);
		if(object != null && object instanceof MapGroup)
		{
			group = (MapGroup) object;
		}
	}
	catch(NmsStorageException nse)
	{
		throw nse;
	}


	if(group == null || !(group instanceof MapGroup))
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapgroup. Does not exists : ")+groupName+"\t"+mapName,null);
		return false;
	}

	//Begin Transaction
	beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapGroup : ")+group.getKey(), -1);
	boolean commitStat=true;

	// When comtorel is set, children are fetched by a groupName, mapName and ownerName filter.
	// Otherwise every symbol of the map is loaded and matched on its group name.
	if(MapManager.comapi.comtorel != null)
	{
		Properties filter = new Properties();
			filter.put("groupName",groupName);
			filter.put("mapName",mapFileName); 
			filter.put("ownerName",ownerName);
			Vector containers = MapManager.comapi.getObjects("MapContainer",filter);
			Vector symbolVector = MapManager.comapi.getObjects("MapSymbol",filter);
			Vector links = MapManager.comapi.getObjects("MapLink",filter);
			try
			{
				// To delete all children of the MapGroup
				// Rolls back if deleting a child throws an exception
				while(containers.size()>0)
				{
					MapContainer child = (MapContainer)containers.elementAt(0);	
					if(child != null)
					{
						printDebugMessage(NmsUtil.GetString("Deleting MapContainer with groupName : ")+groupName+NmsUtil.GetString("MapContainer : ")+child.getName()+NmsUtil.GetString("MapName : ")+mapFileName);
						deleteContainer(mapFileName+"\t"+ownerName,child.getName());
					}
					containers.removeElementAt(0);
				}
				while(symbolVector.size()>0)
				{
					MapSymbol child = (MapSymbol) symbolVector.elementAt(0);
					if(child != null)
					{
						printDebugMessage(NmsUtil.GetString("Deleting MapSymbol with groupName : ")+groupName+NmsUtil.GetString("MapSymbol : ")+child.getName()+NmsUtil.GetString("MapName : ")+mapFileName);
						deleteSymbol(mapFileName+"\t"+ownerName,child.getName());
					}
					symbolVector.removeElementAt(0);
				}
				while(links.size()>0)
				{
					MapLink link = (MapLink)links.elementAt(0);
					if(link != null)
					{
						deleteLink(mapFileName+"\t"+ownerName,link.getName());
					}
					links.removeElementAt(0);
				}
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch(Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}		
	}//Store capable
	else
	{
		try
		{
			Vector map = MapManager.comapi.getSymbolNamesOfMap(mapFileName+"\t"+ownerName);
			if (map==null)
			{
				return false;
			}
			for (int i=0; i<map.size(); i++) 
			{
				Object child = MapManager.comapi.getObject((String)map.elementAt(i));
				// MapContainer and MapLink are tested before MapSymbol in this else-if chain. An
				// object matching those types takes the container or link delete path, not the
				// plain symbol path.
				if(child instanceof MapContainer) 
				{
					if(((MapContainer) child).getGroupName().equals(groupName)) 
					{
						deleteContainer(mapFileName+"\t"+ownerName,((MapContainer) child).getName());
					}
				}
				else if(child instanceof MapLink)
				{
					if(((MapLink) child).getGroupName().equals(groupName))	 
					{
						deleteLink(mapFileName+"\t"+ownerName,((MapLink) child).getName());
					}
				}
				else if(child instanceof MapSymbol) 
				{
					if(((MapSymbol)child).getGroupName().equals(groupName))	{
						deleteSymbol(mapFileName+"\t"+ownerName,((MapSymbol) child).getName());
					}
				}
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
	}
	try
	{
		// The group is deleted only after all its children, so no child is left pointing at a
		// removed group.
		if(!deleteGroupInternal(mapFileName+"\t"+ownerName,groupName))
		{
			commitStat=false;
		}
	}
	catch (NmsStorageException nse){
		String errMsg = NmsUtil.GetString("Storage Exception while deleting MapGroup : ")+group.getKey()+" : "+nse;
		NmsLogMgr.MAPERR.fail(errMsg, nse);
		transAPI.rollback(errMsg);
		throw nse;

	}
	catch (UserTransactionException ute)
	{
		String errMsg = NmsUtil.GetString("Transaction Exception while deleting MapGroup : ")+group.getKey()+" : "+ute;
		NmsLogMgr.MAPERR.fail(errMsg, ute);
			throw ute;
	}
	catch (Exception e){
		String errMsg = NmsUtil.GetString("Exception while deleting MapGroup : ")+group.getKey()+" : "+e;
		NmsLogMgr.MAPERR.fail(errMsg, e);
	transAPI.rollback(errMsg);
	return false;
	}
	// A false result from deleteGroupInternal rolls back the whole transaction, so the child
	// deletions above are undone too.
	if(!commitStat){
	String errMsg = NmsUtil.GetString("Cannot delete MapGroup from database ")+group;
	NmsLogMgr.MAPERR.fail(errMsg, null);
	transAPI.rollback(errMsg);
	return false;
	}
	commitTransaction(NmsUtil.GetString("Exception while committing transaction after deleting MapGroup : ")+group);
	return true;
	}
	/**
	 * Delete one specific MapGroup from the store
	 * @param map The name of the Map from which the group has to be deleted. Includes two args as a key
	 * @param group The group that has been deleted
	 * @return boolean Result of all the delete operations
	 * @exception NmsStorageException if the store cannot handle delete operations on any persistent object
	 */
	private boolean deleteGroupInternal(String map, String group) throws NmsStorageException,UserTransactionException
	{
	MapSymbol g = null;
	try
	{		
		// The map argument is mapFile\towner, so this key has the same three-part form used in
		// deleteGroup.
		g = (MapGroup) MapManager.comapi.getObject(group+"\t"+map);
	}
	catch(NmsStorageException nse)
	{
		throw nse;
	}

	if(g == null)
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete MapGroup. No such MapGroup : ")+group+"\t"+map,null);
		return false;
	}

	// With a ManagedMapObject checked out, the group is removed through it and saved with
	// updateSpecial. Without one, the group object is deleted from the store directly.
	ManagedMapObject mmo = checkOut(g.getObjKey());
	if(mmo != null)
	{
		try
		{
			if(!mmo.deleteMapSymbol(g))
			{
				printDebugMessage(NmsUtil.GetString("Delete MapGroup in ManagedMapObject Failed.Returning False"));
				return false;
			}
			MapManager.comapi.updateSpecial(mmo);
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
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ")+mmo.getKey()+" : "+e, e);
			return false;
		}
		finally
		{
			// Unlocking in finally releases the checked-out object on every path, including the
			// early false return and rethrown exceptions.
			lockMMO.unLock(mmo);
		}
	}
	else
	{
		try
		{
			MapManager.comapi.deleteObject(g);
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
	}


	ManagedObject moe = new ManagedObject();
	// The managed object is looked up by the group's objName. Its properties go into the DELETE
	// instruction only when present and non-empty.
	moe = getManagedObject(g.getObjName());	

	Hashtable props1 = null;
	if(moe != null){
		props1 =moe.getProperties();
	}

	Instruction instr = new Instruction(Instruction.DELETE,"group"); 
	instr.setParameter("map",g.getMapKey());
	instr.setParameter("group",g.getKey());
	if(props1 != null && !props1.isEmpty())
	{
		instr.setParameter("MOProperties",props1);
	}
	printDebugMessage(NmsUtil.GetString("DELETE instruction sent to FE. Map : ")+g.getMapKey()+NmsUtil.GetString(". Group : ")+g.getKey());
	// The front-end notification is sent only after the store delete or update has succeeded.
	notificationHandler.processNotification(instr);
	return true;
	}
	/**
	 * Updates the map group with the new properties. 
	 * @param mapName The name of the map to which the group belongs. Includes two args as a key
	 * @param groupProps The Properties of the MapGroup that has to be updated
	 * @return boolean Result of the update operation
	 * @exception NmsStorageException if the store cannot update the Group object. 
	 * 
	 */
	boolean updateGroup(String mapName, Properties groupProps)  throws NmsStorageException,UserTransactionException
	{

		if(mapName == null)
		{
			return false;
		}
		if(groupProps == null)
		{
			return false;
		}

		printDebugMessage(NmsUtil.GetString("updateGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Properties : ")+groupProps);
		String arr[]= getArrayFromKey(getWithTabs(mapName)); 
		if(arr==null)return false;  
		// ownerName is dropped so setProperties cannot change the owner. The owner always comes
		// from the mapName key.
		groupProps.remove("ownerName");
		String mapFileName=arr[0];
		String ownerName=arr[1];
		if (!mapFileName.endsWith(".netmap"))
		{
			mapFileName += ".netmap";
		}
		String mapKey=mapFileName;
		if (!ownerName.equalsIgnoreCase("NULL")) 
		{
			mapKey+="\t" + ownerName;
		}
		// The managed-object key is the group name plus "\t" and the owner, unless the owner is
		// "NULL" in any case. For example, "g1\tadmin".
		String groupKey = groupProps.getProperty("name");
		// key of the managed object: group name with the owner name appended
		String key=groupKey;
		if(ownerName != null)
		{
			if(!ownerName.equalsIgnoreCase("NULL"))
			{
				key += "\t"+ ownerName;
			}
		}
		if(groupKey  == null)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Cannot update map group. No name specified "),null);
			return false;
		}

		if(!mapHandler.mapExists(mapKey))
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup ")+groupKey+NmsUtil.GetString(". No such map :")+mapName,null);
			return false;
		}

		MapGroup map = null;
		try
		{
			Object object = MapManager.comapi.getObject(groupKey +"\t"+mapFileName+"\t"+ownerName);
			if(object != null && object instanceof MapGroup)
			{
				map = (MapGroup) object;
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}

		if(map != null && (map instanceof MapGroup))
		{
			// validate the parentName if any
			String parentName = groupProps.getProperty("parentName");
			// A parentName that is empty, blank or the literal "null" means there is no parent.
			// Any other value must resolve to a MapContainer on the same map and owner.
			if(parentName != null && !parentName.trim().equals("") && !parentName.trim().equals("null"))
			{
				Object container =findMe(parentName+"\t"+mapFileName+"\t"+ownerName);
				if(container == null || !(container instanceof MapContainer))
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group ")+groupKey+"\t"+mapName+NmsUtil.GetString(". Invalid parentName : ")+parentName,null);
					return false;
				}
			}
			String parentGroup = groupProps.getProperty("groupName");
			if(parentGroup != null && !parentGroup.trim().equals("") && !parentGroup.trim().equals("null"))
			{
				Object group = findMe(parentGroup+"\t"+mapFileName+"\t"+ownerName);
				if(group == null || !(group instanceof MapGroup))
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group ")+groupKey+"\t"+mapName+NmsUtil.GetString(". Invalid groupName : ")+parentGroup,null);
						return false;
				}
			}

			// mapName is removed so setProperties leaves the group on its current map.
			groupProps.remove("mapName");
			Instruction instr;
			int updateType=Instruction.UPDATE;
			boolean commitStat=false;

			Vector notificationInfo = new Vector(1);
			ManagedObject moe= null;
			Hashtable props = null;
			ManagedObject oldManagedObject = null;
			Hashtable oldProps = null;
			Vector constructObj= new Vector(1);
			ManagedMapObject mo = null;
			// The old managed-object properties are captured before any change, so the
			// notification can carry both old and new values.
			oldManagedObject = getManagedObject(key);
			if(oldManagedObject != null)
			{ 
				oldProps = oldManagedObject.getProperties();
			}


			// This first consistency pass runs before the transaction begins. A failure here
			// returns false without a rollback. It also fills notificationInfo and constructObj as
			// out-parameters.
			if(!getDisableConsistencyCheck(groupProps))
			{
				commitStat=true;
			try
			{
				commitStat=checkForChangeOfObjName(mapFileName,ownerName,groupProps, map,oldManagedObject, notificationInfo,constructObj, null);
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				return false;
			}
			if(!commitStat)
			{
				return false;

			}
			}
			// Element 0 of constructObj, when present, is the ManagedMapObject handed to
			// updateObjectOnChangeOfObjName inside the transaction.
			if(constructObj.size()!=0){
				mo = (ManagedMapObject)constructObj.elementAt(0);
			} 

			//Start Transaction
			beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapGroup : ")+map);

			commitStat=true;
			// The objName change is applied inside the transaction, so a failure can be rolled
			// back together with the group update.
			if(!getDisableConsistencyCheck(groupProps))
			{
			try
			{
				commitStat=updateObjectOnChangeOfObjName(mapFileName,ownerName,groupProps, map, mo);
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}
			if(!commitStat)
				{
					String errMsg = NmsUtil.GetString("Error occurred while updating the MapGroup for change in objName : ")+ map.getName();
					NmsLogMgr.MAPERR.fail(errMsg, null);
					transAPI.rollback(errMsg);
					return false;
				}
			}
			try
			{
				// The group's properties are overwritten only after the objName handling has
				// succeeded.
				map.setProperties(groupProps);
				MapManager.comapi.updateObject(map);	
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}
			commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapGroup : ")+map);
			//End Transaction
		
			if(notificationInfo.size()!=0){
				moe = (ManagedObject)notificationInfo.elementAt(0);
			} 
			if(moe != null){
				props =moe.getProperties();
			}
			instr=new Instruction(updateType,"group");
			instr.setParameter("map",map.getMapKey());
			instr.setParameter("group",map.getKey()); 
			// The instruction gets a copy of groupProps, so later changes to the caller's
			// Properties do not reach it.
			instr.setParameter("properties",(Properties)groupProps.clone());
			if(oldProps != null && !oldProps.isEmpty())
			{
				instr.setParameter("oldMOProperties",oldProps);
			}
			if(props != null && !props.isEmpty())
			{
				instr.setParameter("newMOProperties",props);
			}
	
			printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+map.getMapKey()+NmsUtil.GetString(". Group : ")+map.getKey());
			notificationHandler.processNotification(instr);
			return true;					
		}
		else
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group. No such group : ")+groupKey+"\t"+mapName,null);
			return false;
		}
	}
}
