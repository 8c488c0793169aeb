package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This Class manages the map and its contents.
 * Important note : All keys in the database will have the ownerName appended to it.
 * For example, key of the map will be map.netmap\tUser1.
 * If you want to access the database objects directly, make sure to use the full key, that is, with ownerName
 * appended.
 */

class MapCustomController implements Serializable {

	/**
	 * This releases the locks taken on ManagedMapObjects by checkOut.
	 */
	MapLockUtil lockMMO = null;
        MapHandler mapHandler = null;//mapdb ds
        private TransactionAPI transAPI;
        private  MapNotificationHandler notificationHandler; //To get control over notifications.
        /**
         * This holds the symbols of the map being deleted on the path taken when comtorel is null.
         */
        private Vector mapSymbols = null;

	/**
	 * This validates and stores a container and sends an ADD instruction. Storage exceptions and
	 * transaction exceptions are rethrown after logging, and all other failures return false.
	 */
	private boolean addContainerInternal(String mapName,String ownerName, Properties props, String updateWithInScopeCriteria) throws NmsStorageException, UserTransactionException {
		MapContainer container = new MapContainer();
		ManagedMapObject mmo = null;
		
		Properties mprops = null;
		boolean done = false;
		String sep = "\t";
		String containerName = props.getProperty("name");
		props.put("mapName",mapName);
		String mapKey = mapName;
		// The owner "NULL" (compared ignoring case) means an unowned map, whose key is the bare
		// map name. Otherwise the key is, for example, "map.netmap\tUser1".
		if(!ownerName.equalsIgnoreCase("NULL")) {
			mapKey = mapName + sep + ownerName;
			props.put("ownerName",ownerName);
		}
		if(!getDisableConsistencyCheck(props)) { // No need to fill the attributes from Topo if Consistency is disabled. 
			String moName = props.getProperty("objName");
			printDebugMessage(NmsUtil.GetString("Consistency check. MO Name  : ") +moName);
			// An objName that is blank or the literal "null" means no linked MO. A blank one is
			// also removed from props so it is not stored.
			if(moName != null && !moName.trim().equals("null") && !moName.trim().equals("")) {
				String moKey = moName;
				if(ownerName!=null && !ownerName.equals("NULL")) {
					moKey = moName + sep + ownerName;
				}
				// checkOut locks this ManagedMapObject, so every exit below that holds mmo must
				// call lockMMO.unLock, either directly before returning or in the finally block.
				mmo = checkOut(moKey); // locks the MO while the container is added
				if(mmo == null) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapcontainer ")+containerName+sep+mapKey + NmsUtil.GetString(". Invalid objName ") + moKey , null);
					return false;
				}
				props.put("status",String.valueOf(mmo.getStatus()));
				props.put("type",String.valueOf(mmo.getType()));
				props.put("managed", String.valueOf(mmo.getIsManaged()));
			} else if(moName != null && moName.trim().equals("")) {
				props.remove("objName");
			}
			try {
				container.setProperties(props);
			} catch (Exception e) {
				NmsLogMgr.MAPERR.fail("Exception while setting Properties for the map container : " + containerName, e);
				lockMMO.unLock(mmo);
				return false;
			}
			if(mmo !=null) {
				ManagedObject mo = getManagedObject(mmo.getObjKey());
				if(mo != null ) {
					mprops = mo.getProperties();
				}
				// When updateWithInScopeCriteria is null, as addContainer passes it, the outcome
				// depends only on checkIfUpdateWithInScopeCriteria.
				boolean isObjectWithInScope = checkIfUpdateWithInScopeCriteria(updateWithInScopeCriteria,mprops);
				if(isObjectWithInScope) {
					Properties criteriaProps = null;
					boolean isCustomMap = false;
					try {
						isCustomMap = mapHandler.isCustomMap(mapKey);
						// Only custom maps restrict members. The MO's properties must match the
						// map's criteria, with the owner taken from the map key.
						if(isCustomMap) {
							if(mo != null) {
								Properties props2 = mo.getProperties();
								criteriaProps = getCustomProps(mapKey);
								criteriaProps.put("ownerName",getOwnerNameFromMapKey(mapKey));
								printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ") + container.getName() + NmsUtil.GetString(" of the MapContainer : ") + container.getKey() + NmsUtil.GetString(" are checked against the CustomMap : ") + mapKey + NmsUtil.GetString(" Criteria."));
								if(!checkAgainstMap(criteriaProps,props2)) {
									NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapContainer ") + container.getKey() + NmsUtil.GetString(". Properties of ManagedObject of this container does not match with map criteria."), null);
									lockMMO.unLock(mmo);
									return false;
								}
								printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
							}
						} else {
							printDebugMessage(mapKey + NmsUtil.GetString(" is a DefaultMap."));
						}
					} catch(NmsStorageException e) {
						lockMMO.unLock(mmo);
						throw e;
					} catch(UserTransactionException e) {
						lockMMO.unLock(mmo);
						throw e;
					} catch(Exception e) {
						lockMMO.unLock(mmo);
						NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting object properties and criteria properties for the ManagedObject : ") + moName + " " + ownerName ,e);
						return false;
					}
					// With a linked MO, the container is stored as part of the ManagedMapObject
					// through updateSpecial. done then becomes true, so the plain addObject path
					// below is skipped.
					beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapContainer : ") + container);
					// Now add the MapContainer and update the ManagedObject
					// in db.
					try {
						done = mmo.addMapContainer(container);
						MapManager.comapi.updateSpecial(mmo);
					} catch(NmsStorageException e) {
						String msg = NmsUtil.GetString("Storage exception while adding MapContainer : ") + container + " : " + e;
						NmsLogMgr.MAPERR.fail(msg,e);
						// rollback
						transAPI.rollback(msg);
						throw e;
					} catch(UserTransactionException e) {
						String msg = NmsUtil.GetString("Transaction exception while adding MapContainer : ") + container + " : " + e;
						NmsLogMgr.MAPERR.fail(msg,e);
						throw e;
					} catch(Exception e) {
						// rollback
						String msg = NmsUtil.GetString("Exception while adding MapContainer : ")+mmo.getKey()+" : "+e;
						NmsLogMgr.MAPERR.fail(msg,e);
						transAPI.rollback(msg);
						return false;
					} finally {
						// This releases the MO lock whether the add succeeds, fails or throws, so
						// the later rollback and commit run without the lock.
						lockMMO.unLock(mmo);
					}
					if(!done) {
						// rollback
						String msg = NmsUtil.GetString("Cannot update ManagedMapObject while adding MapContainer  ") + container;
						NmsLogMgr.MAPERR.fail(msg,null);
						transAPI.rollback(msg);
						return false;
					}
					commitTransaction(NmsUtil.GetString("Exception while committing transaction after adding MapContainer : ") + container);
				}// endIf isObjectwithin scope
				else{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapContainer  : ")+container.getKey()+NmsUtil.GetString(" . The ManagedObject : ")+mo.getName()+ NmsUtil.GetString(" is out of Scope."),null);
					return isObjectWithInScope;
				}// end else isObjectWithin Scope
			}// endif mmo !=null
		}// end if consitency disable
		else {
			// mmo is null because consistency check is disabled
			printDebugMessage(NmsUtil.GetString("Consistency check disabled.MO Name : ") + props.getProperty("objName") );
			container.setProperties(props);
		}
		// done is still false here when no objName was given or the consistency check is disabled.
		// The container is then stored on its own with addObject.
		if(!done) {
			// add to storage (store)
			// start transaction
			beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapContainer : ")+container);
			try {
				// store the object ...
				MapManager.comapi.addObject(container);
			} catch(NmsStorageException e) {
				String msg = NmsUtil.GetString("Storage Exception occurred while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				transAPI.rollback(msg);
				throw e;
			} catch(UserTransactionException e) {
				String msg = NmsUtil.GetString("Transaction exception occurred while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				// no rollback on transaction errors
				throw e;
			} catch(Exception e) {
				// rollback
				String msg = NmsUtil.GetString("Stroage exception while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				transAPI.rollback(msg);
				return false;
			}
			// commit transaction
			commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapContainer : ") + container);
		}
		// The front end is notified only after a successful commit. MO properties are attached
		// only when the linked ManagedObject was found and has properties.
		Instruction instruction = new Instruction(Instruction.ADD,"container");
		instruction.setParameter("map",container.getMapKey());
		instruction.setParameter("container",container.getKey());
		instruction.setParameter("properties",container.getProperties());
		if(mprops!=null && !mprops.isEmpty()) {
			instruction.setParameter("MOProperties",mprops);
		}
		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE. Map : ") + container.getMapKey() + NmsUtil.GetString(". Container : ") + container.getKey()+"\n");
		notificationHandler.processNotification(instruction);
		return true;
	}

        /**
	* Add a container to the map.
	* @param mapName map in which the container is to be added.
	* @param conProps properties of the container to be added.
	* @return true if successful. false otherwise.
	*/
	boolean addContainer(String mapName,Properties conProps) throws NmsStorageException, UserTransactionException {
		if(mapName == null)
			return false;
		if(conProps == null)
			return false;
		printDebugMessage(NmsUtil.GetString("addContainer. MapName : ") + mapName + NmsUtil.GetString("Container Properties : ") + conProps);
		String containerName = conProps.getProperty("name");
		if(containerName == null || containerName.trim().equals("") || containerName.equals("null") )
			return false;
		String requestedMapName = mapName;
		String nameWithTabs = getWithTabs(mapName);
		String[] arr = getArrayFromKey(nameWithTabs);
		if(arr == null)
			return false;
		// The owner is taken only from the map key. A caller-supplied ownerName is dropped here
		// and set again below unless the owner is "NULL".
		conProps.remove("ownerName");
		mapName = arr[0];
		String ownerName  = arr[1];
		// A map name without the suffix is normalized, for example "map1" becomes "map1.netmap".
		if(!mapName.endsWith(".netmap")){
			mapName = mapName+".netmap";
		}
		String sep = "\t";
		String mapKey = mapName;
		if(!ownerName.equals("NULL"))
			mapKey = mapKey+sep+ownerName;
		// need to verify whether map is a valid map or not..
		if(!ownerName.equals("NULL"))
			conProps.put("ownerName",ownerName);
		if(!mapHandler.mapExists(mapKey)) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapContainer ")+conProps.getProperty("name")+NmsUtil.GetString(" . No such map: ")+requestedMapName,null);
			return false;
		}
		// The duplicate check looks up the key containerName\tmapName\townerName.
		Object obj = findMe(containerName + sep + mapName + sep + ownerName);
		if(obj != null) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ")+containerName+sep+requestedMapName+ NmsUtil.GetString(". Object with the same key already exists."),null);
			return false;
		}
		// A label given as the literal string "null" is replaced by the container name.
		if(conProps.getProperty("label") != null && conProps.getProperty("label").trim().equals("null")) {
			conProps.put("label",conProps.getProperty("name"));
		}
		// check for groupname and parentname validity ( if groupname and parentname were specified)
		String grp;
		String par;
		// A given groupName must resolve to a MapGroup, and a given parentName must resolve to a
		// MapContainer, in the same map and owner.
		if( (grp = conProps.getProperty("groupName")) != null && !grp.trim().equals("") && !grp.trim().equals("null") ) {
			// check for the existence of the group..
			obj = findMe(grp + sep + mapName + sep + ownerName);
			if(!(obj instanceof MapGroup)) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ") + containerName + sep+ requestedMapName + NmsUtil.GetString(". Invalid groupName: ") +grp,null);
				return false;
			}
		}
		if( (par = conProps.getProperty("parentName")) != null && !par.trim().equals("") && !par.trim().equals("null")) {
			obj = findMe(par + sep + mapName + sep + ownerName);
			if(!(obj instanceof MapContainer)) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ") + containerName + sep + requestedMapName + NmsUtil.GetString(". Invalid parentname: ") +par,null);
				return false;
			}
		}
		return  addContainerInternal(mapName,ownerName,conProps,null);
	}// end addContainer()


       /**
	* Deletes a container with the name containerName. The ownerName in the mapKey if present is added to the containerName and that is used as the key.
	* @param mapName (mapName+\t+ownerName) in which the object is to be deleted. If mapName is null, false is returned.
	* @param containerName name of the container to be deleted. The ownerName qualifier if attached to the containerName passed here will be stripped. ownerName is extracted from the mapKey alone. Here ownerName is the name of the user who owns the object.
	* @return true if successful. false otherwise.
	*/	
	boolean deleteContainer(String mapName,String containerName) throws NmsStorageException, UserTransactionException {
		printDebugMessage(NmsUtil.GetString("deleteContainer. MapName : ")+mapName+NmsUtil.GetString(". Container Name : ")+containerName);
		if(mapName == null)
			return false;
		if(containerName == null)
			return false;
		// Any owner qualifier on the container name is ignored, so "c1\tUser1" becomes "c1". The
		// owner comes only from the map key.
		int t = containerName.indexOf("\t");
		if(t != -1)
			containerName = containerName.substring(0, t);
		String sep = "\t";
		String ownerName = null;
		String requestedMapName = mapName;
		String nameWithTabs = getWithTabs(mapName);
		String[] arr = getArrayFromKey(nameWithTabs);
		if(arr == null)
			return false;
		mapName = arr[0];
		ownerName = arr[1];
		if(!mapName.endsWith(".netmap")){
			mapName = mapName+".netmap";
		}
		String mapKey = mapName;
		if(!ownerName.equals("NULL"))
			mapKey += sep+ownerName;
		if(!mapHandler.mapExists(mapKey)) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapContainer ") + containerName + NmsUtil.GetString(". No such map: ") +requestedMapName,null);
			return false;
		}
		boolean done = false;
		// When comtorel is null, the map's symbols are loaded into mapSymbols before the
		// serialize-path delete. The vector is reused and cleared on each call.
		if(MapManager.comapi.comtorel == null) {
			try{
				Vector v = MapManager.comapi.getSymbolNamesOfMap(mapKey);
				if(mapSymbols == null) 
					mapSymbols = new Vector();
				else
					mapSymbols.removeAllElements();
				for(int i = 0; i< v.size(); i++) {
					mapSymbols.addElement(MapManager.comapi.getObject((String) v.elementAt(i)));
				}
				done =  deleteContainerInternalForSerailize(mapKey,containerName); 
			}
			catch(NmsStorageException e){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapContainer : ")+containerName + NmsUtil.GetString(" of map ") + requestedMapName, e);
				throw e;
			}
		}
		else
			done = deleteContainerInternal(mapKey,containerName);
		return done;
	}

	
	private boolean deleteContainerInternal(String mapKey, String containerName) throws NmsStorageException, UserTransactionException {
		String sep = "\t";
		String mcKey = containerName + sep + mapKey;
		Object obj = null;
		try{
			obj = MapManager.comapi.getObject(mcKey);
		}
		catch(NmsStorageException e) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while retrieving MapContainer for delete : ")+containerName + NmsUtil.GetString(" of map ")+mapKey,e);
			throw e;
		}
		if(obj == null || !(obj instanceof MapContainer)){
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapcontainer. No such mapcontainer : ") +containerName+sep+mapKey,null);
			return false;
		}
		MapContainer mc = (MapContainer) obj;
	
		boolean done = false;
		Properties criteria = new Properties();
       	        // This criteria selects direct children of the container within the same map and
       	        // owner. For example, "map.netmap\tUser1" gives mapName "map.netmap" and ownerName
       	        // "User1". A key without a tab gives ownerName "NULL".
       	        criteria.put("parentName",containerName);
        	int p = mapKey.indexOf(sep);
        	if(p == -1) {
			criteria.put("mapName",mapKey);
	                criteria.put("ownerName","NULL");
	        } else {
        	         criteria.put("mapName",mapKey.substring(0,p));
                	 criteria.put("ownerName",mapKey.substring(p+1));
	        }
		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapContainer : ")+mc.getKey(),-1);
		try{
			// Child keys have the form name\tmapName[\towner]. Splitting at the first tab gives
			// the child name and the map key used by the delete calls.
			Vector children = MapManager.comapi.getObjectKeysWithPropsFromTable("MapSymbol",criteria);
			Enumeration e;
			if(children != null){
				for(e = children.elements(); e.hasMoreElements();){
					String skey = (String) e.nextElement();
					int pos = skey.indexOf(sep);
					printDebugMessage(NmsUtil.GetString("Deleting Symbol with parentName : ") + containerName + NmsUtil.GetString("MapSymbol : ") + skey);
					deleteSymbol(skey.substring(pos+1), skey.substring(0,pos));
				}
			}
			Vector cs = MapManager.comapi.getObjectKeysWithPropsFromTable("MapContainer", criteria);
			if(cs != null) {
				for(e = cs.elements(); e.hasMoreElements();) {
					String skey = (String) e.nextElement();
					int pos = skey.indexOf(sep);
					printDebugMessage(NmsUtil.GetString("Deleting Container with parentName : ") + containerName + NmsUtil.GetString("MapContainer : ") + skey);
					 // Child containers are deleted recursively, so a whole subtree of symbols and
					 // containers is removed before the container itself.
					 deleteContainerInternal(skey.substring(pos+1), skey.substring(0,pos));
				}
			}
		}
		catch(NmsStorageException s) {
			String msg = NmsUtil.GetString("Storage Exception while getting child elements to delete while deleting MapContainer : ") + mc.getKey() + " : " + s;
			NmsLogMgr.MAPERR.fail(msg,s);
			transAPI.rollback(msg);
			throw s;
		}
		catch(UserTransactionException s) {
			String msg = NmsUtil.GetString("Transaction Exception while getting child elements to delete while deleting MapContainer : ")+mc.getKey()+" : "+s;
			NmsLogMgr.MAPERR.fail(msg,s);
			throw s;
		}
		try{
			done = deleteContainerAfterFindingTheChild(mc,mapKey);
		}catch(NmsStorageException e) {
			String msg = NmsUtil.GetString("Storage Exception while deleting MapContainer : ") + mc.getKey() + " : " + e;
			NmsLogMgr.MAPERR.fail(msg,e);
			transAPI.rollback(msg);
			throw e;
		} catch(UserTransactionException e) {
			String msg = NmsUtil.GetString("Transaction Exception while deleting MapContainer : ") + mc.getKey() + " : " + e;
			NmsLogMgr.MAPERR.fail(msg,e);
			throw e;
		}
		
		// If the container itself cannot be deleted, the transaction begun above is rolled back
		// and false is returned.
		if(!done) {
			String msg  = NmsUtil.GetString("Cannot delete Container from database ") + mc;
			NmsLogMgr.MAPERR.fail(msg,null);
			// rollback 
			transAPI.rollback(msg);
			return false;
		}
		commitTransaction(NmsUtil.GetString("Exception while committing transaction after deleting MapContainer : ")+mc);
		return true;
	}// end deleteContainerInternal


}//endclass
