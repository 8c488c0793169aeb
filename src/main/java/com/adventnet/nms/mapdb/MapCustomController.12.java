package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.util.Queue;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class MapCustomController implements Serializable 
{

	transient MapManager mgr;
	MapLockUtil  lockMMO  = null;

	transient Queue que;
	MapHandler mapHandler = null;
	private TransactionAPI transAPI ;
	private MapNotificationHandler notificationHandler;

	/**
	 * Builds a default MapDB for name s. The ".netmap" suffix is added only when missing, and s is
	 * trimmed only in that case. Unset fields hold the literal string "null", not Java null.
	 */
	private MapDB createMapDB(String s, String ownerName)
	{
		if (!s.endsWith(".netmap")) {
			s = s.trim();
			s = s + ".netmap";
		}
		MapDB mapdb = new MapDB();
		mapdb.setParameter("name", s);
		//Owner Name won't be set if it is null
		if(ownerName != null)
			mapdb.setParameter("ownerName", ownerName);

		mapdb.setParameter("label", s + " Map");
		mapdb.setParameter("objName", "null");
		mapdb.setParameter("menuName", "null");
		// Only ipnet.netmap gets a background image, e.g. "world" plus the image type suffix;
		// every other map has none.
		if(s.equals("ipnet.netmap"))
			mapdb.setParameter("imageName", "world" + NmsUtil.getImageType());
		else
			mapdb.setParameter("imageName", "null");
		mapdb.setParameter("helpDoc", "help/userguide/use_map_client.html");
		mapdb.setParameter("autoPlacement", String.valueOf(true));
		mapdb.setParameter("topology", "grid");

		return mapdb;
	}

	/**
	 * Returns true when every non-null criterion in mapProp matches the same key in objProp. An
	 * empty mapProp matches any object, but a null on either side never matches.
	 */
	private boolean checkAgainstMap(Properties mapProp, Properties objProp)
	{

		boolean satisfied = true;
		if (mapProp != null && objProp != null) {

			if (mapProp.size() == 0) {
				return satisfied;
			}

			String mapKey, mapVal, objVal;
			Enumeration e = mapProp.propertyNames();

			while (e.hasMoreElements()) {

				mapKey = (String) e.nextElement();

				mapVal = (String) mapProp.get(mapKey);

				if (mapVal == null) {
					continue;
				}

				objVal = (String) objProp.get(mapKey);

				// An object with no ownerName is compared as "NULL", so it matches the "NULL"
				// owner criterion that unowned custom maps use.
				if(mapKey != null && mapKey.equals("ownerName")) {
					if(objVal == null) {
						objVal = "NULL";
					}
				}

				// A criterion key that the object lacks is a mismatch, and the first mismatch ends
				// the scan.
				if (objVal == null || checkProp(objVal, mapVal) == false) {
					satisfied = false;
					break;
				}
			}

			//no mismatch found, return true 
			return satisfied;
		} //null properties never match
		else {
			return false;
		}
	}

	private boolean checkProp(String val, String mapVal)
	{
		return NmsUtil.checkString(val, mapVal, true);
	}

	/**
	 * Hands each pending update of mm to notificationHandler in the order getUpdate returns them,
	 * until mm reports none left.
	 */
	private void addToQueue(ManagedMapObject mm)
	{
		Instruction ii;

		while (mm.hasMoreUpdates()) {
			ii = (Instruction) mm.getUpdate();
			notificationHandler.processNotification(ii);
		}

	}

	public int queuesize()
	{
		return que.size();
	}

	public Object deQFirstElement()
	{
		return que.deQFirstElement();
	}

	public Vector deQSomeElements()
	{
		return que.deQSomeElements();
	}

	/**
	 * The "index" entry is removed from the caller's mapproperties. A missing or unparsable index
	 * becomes -1.
	 */
	boolean addNewMapSpecial(String name, java.util.Properties mapproperties) throws
	NmsStorageException,UserTransactionException 
	{

		String  str	= "";
		int     indx	= -1;

		str		= (String) mapproperties.remove ("index");

		if (str != null) {
			try {
				indx = Integer.parseInt(str);
			} catch (Exception ex) {
				indx = -1;
			}
		}

		java.util.Properties mapDBProps = getMapDBPropertiesFromHash (mapproperties);
		java.util.Properties customProps = getCustomPropsForMapFromHash (mapproperties);

		// Any custom criteria make this a custom map; otherwise it is added as a default map.
		if (customProps != null && customProps.size() > 0) {

			return addNewCustomMap (name, customProps, mapDBProps, indx);
		}

		return addNewDefaultMap (name, mapDBProps, indx);

	}

	private boolean addNewCustomMap(String s,java.util.Properties properties
		,java.util.Properties objProperties
		,int i) 
	throws NmsStorageException, UserTransactionException
	{
		return addNewCustomMap(s,properties,objProperties,i,true) ; 
	}

	private boolean addNewDefaultMap( String s,java.util.Properties properties,int i)
		throws NmsStorageException,UserTransactionException
	{ 
		return addNewDefaultMap(s,properties,i,true);
	}

	/**
	 * Returns false without throwing on null or empty criteria, the name "null", a duplicate key
	 * or a missing parent map. Storage and transaction failures are rethrown.
	 */
	private boolean addNewCustomMap(String s,java.util.Properties properties
		,java.util.Properties objProperties
		,int i,boolean bool) 
	throws NmsStorageException, UserTransactionException
	{
		printDebugMessage(NmsUtil.GetString( "addCustomMap. MapName : ")+s + NmsUtil.GetString(". Properties : ") + objProperties+ NmsUtil.GetString(". CriteriaProperties : ") + properties+NmsUtil.GetString(". Index : ")+i);
		java.util.Properties      mappingProperties = null;
		if (properties == null) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Cannot add map custom view:") + s + NmsUtil.GetString(" .No properties specified"), null);
			return false;
		}
		if (properties.size() == 0) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Cannot add map custom view:") + s + NmsUtil.GetString(" .No properties specified"), null);
			return false;
		}
		if (s.equals("null")) {
			return false;
		}
		if (!s.endsWith(".netmap")) {
			s = s+".netmap";
		}

		if (objProperties == null) {
			objProperties = new java.util.Properties ();
		}

		objProperties.put ("name", s);


		String mapKey = s;

		String parentMap = objProperties.getProperty ("parentMapKey");	 
		String ownerName = objProperties.getProperty ("ownerName");
		// The clone gets the ownerName criterion for the object query only, so properties, which
		// is passed to addCustomMap, stays unchanged.
		java.util.Properties setProperties = (java.util.Properties) properties.clone ();
		//if ownerName is given, include it as a criteria
		if(ownerName != null && ownerName.equals("null") == false) {
			setProperties.put ("ownerName", ownerName);
			mapKey = s + "\t" + ownerName;
			if(parentMap != null) parentMap = parentMap + "\t" + ownerName;
		} else {
			//ownerName is null. this means mapname as key...
			setProperties.put ("ownerName", "NULL");
		}

		if(mapHandler.mapExists(mapKey) == true) {
			if(ownerName == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Can not add custommap ")+s+NmsUtil.GetString(". Already exist"), null);
				return false;
			}
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Can not add custommap ")+s+NmsUtil.GetString(". Map with same for the owner ")+ownerName+NmsUtil.GetString(" already exist"), null);
			return false;

		} else {
			if(parentMap != null&&
					parentMap.trim().equals("null")         == false&&
					parentMap.equals("")                    == false&&
					doesTheMapExist(parentMap)              == false) {

				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add custommap ")+ s +
						NmsUtil.GetString(". Parent map ")+parentMap +
				NmsUtil.GetString(" does not exist "), null);
				return false;

			}
            
		}

		// A missing, blank or "null" label falls back to the name without its suffix, e.g.
		// "lan.netmap" gives "lan". s always ends with ".netmap" at this point.
		if (objProperties.getProperty("label") == null) {
			objProperties.put("label", s.substring(0, s.indexOf(".netmap")));
		}
		if (objProperties.getProperty("label")!= null) {
			if(objProperties.getProperty("label").trim().equals("null") || objProperties.getProperty("label").trim().equals("")) {
				objProperties.put("label", s.substring(0, s.indexOf(".netmap")));

			}
		}


		Vector           instancesFound = null;

		try {
			// Matching objects are looked up before the transaction, and their symbols are added
			// only after it commits, at the end.
			instancesFound = mgr.api.getObjectNamesWithProps(setProperties);
		} catch (NmsStorageException ex) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Storage Exception finding objects matching props for map custom view ") + s + " " + ex, ex);
			throw ex;
		}catch (UserTransactionException ex){
			throw ex;
		}catch (Exception ex) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Exception finding objects matching props for map custom view ") + s + " " + ex, null);
			NmsLogMgr.MAPERR.fail ( NmsUtil.GetString(" Map ") + s +NmsUtil.GetString("  not added "), ex);	
			return false;
		}


		int     objCount                = 0;
		boolean toAddToTree             = true;

		if (instancesFound!=null) {
			//as given by query return
			objCount = instancesFound.size ();
		}


		//check value for property, addToTree
		String mtree        = (String) objProperties.remove ("addToTree");
		if (mtree != null && mtree.equalsIgnoreCase("false")) {
			toAddToTree = false;
		}
		String parentNodeID     = (String) objProperties.remove ("parentNode");

		// Without an explicit parent node, the owner-qualified parent map is used, or else the map
		// root node.
		if (parentNodeID == null ||
				parentNodeID.equalsIgnoreCase("null")|| parentNodeID.trim().equals("") ) {

			if (parentMap != null) {
				parentNodeID = parentMap;
			} else {
				parentNodeID     = mapHandler.getMapRootNodeID ();
			}
		}

		int      mapIndex        = mapHandler.getValidIndex (parentNodeID, i);

		if (toAddToTree) {
			mappingProperties = mapHandler.getDisplayProperties (objProperties, "add");
		}
        //transaction Begins for adding a map
		try {
			// A SystemException from begin is rethrown as UserTransactionException.
			transAPI.begin();
		}catch(javax.transaction.SystemException jste) {
			throw new UserTransactionException(jste.getMessage(),jste);
		}catch(Exception e) {};	
		try {
			// A false result rolls back and returns false, and a storage error rolls back and is
			// rethrown.
			if (mapHandler.addCustomMap (s, objProperties, properties, parentNodeID, mapIndex, toAddToTree, mappingProperties) == false) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Error while adding Map : ") + s, null);
				transAPI.rollback("Error while adding map "+s);
				return false;
			}else {
				transAPI.commit();
			}
		}
		catch(NmsStorageException e) {
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			throw e;
		}catch(UserTransactionException e) {
			throw e;
		}catch(javax.transaction.RollbackException e) {
			throw new UserTransactionException(e.getMessage(),e);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Exception while adding Map : ") + s + " : " + e, e);
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
		}

		// Symbols are created only when the query found objects, with the unqualified name and the
		// raw ownerName.
		if (objCount > 0) {
			createAndAddSymbolsForTheseObjects (instancesFound, s, ownerName);
		}

		return true;
	}

	/**
	 * Differs from the custom path: any non-null ownerName, including the string "null", qualifies
	 * the key. properties is modified in place: name and label are set, and addToTree and
	 * parentNode are removed.
	 */
	private boolean addNewDefaultMap(String s,java.util.Properties properties, int i,boolean bool) 
	throws NmsStorageException,UserTransactionException 
	{
		printDebugMessage(NmsUtil.GetString("addDefaultMap. MapName : ")+s+ NmsUtil.GetString(". Index : ") +i+NmsUtil.GetString(". Properties : ") + properties);
		java.util.Properties      mappingProperties = null;

		if (s == null) {
			return false;
		}

		if (properties == null) {
			properties = new java.util.Properties ();
		}

		if (s.equals("null")) {
			return false;
		}

		if (!s.endsWith(".netmap")) {
			s = s+".netmap";
		}

		String mapKey = s;

		String parentMap = properties.getProperty ("parentMapKey");	 
		String ownerName = properties.getProperty ("ownerName");

		if(ownerName != null) {
			mapKey = s + "\t" + ownerName;
			if(parentMap != null) parentMap = parentMap + "\t" + ownerName;
		} 

		if(mapHandler.mapExists(mapKey) == true) {
			if(ownerName == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add  map ") + s +NmsUtil.GetString(". Already exists "), null);
				return false;
			}
			//it as a CustomMap
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add custommap ")+s+NmsUtil.GetString(". Map with same for the owner ")+ownerName+NmsUtil.GetString(" already exist"), null);
			return false;

		} else {
			//if the set parentMap NOT equal null;
			if(parentMap!= null&& parentMap.trim().equals("null")== false	&& parentMap.equals("")==false	&& doesTheMapExist(parentMap)==false) {
				//Map does not exist
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add map ")+
						s+NmsUtil.GetString(". Parent map ") +
						parentMap+ NmsUtil.GetString(" does not exist"), null);
				return false;
			}
            
		}


		properties.put("name", s);

		if (properties.getProperty("label") == null) {
			properties.put("label", s.substring(0, s.indexOf(".netmap")));
		}
		if (properties.getProperty("label")!= null) {
			if(properties.getProperty("label").trim().equals("null") || properties.getProperty("label").trim().equals("")) {
				properties.put("label", s.substring(0, s.indexOf(".netmap")));

			}
		}

		String mtree        = (String) properties.remove ("addToTree");
		boolean    toAddToTree = true;

		if (mtree != null &&mtree.equalsIgnoreCase("false")) {
			toAddToTree = false;
		}

		String parentNodeID     = (String) properties.remove ("parentNode");

		if (parentNodeID == null || parentNodeID.equalsIgnoreCase("null") || parentNodeID.trim().equals("")) {

			if (parentMap != null) {
				parentNodeID = parentMap;
			} else {
				parentNodeID     = mapHandler.getMapRootNodeID ();
			}
		}

		int      mapIndex        = mapHandler.getValidIndex (parentNodeID, i);

		if (toAddToTree) {
			mappingProperties = mapHandler.getDisplayProperties (properties, "add");
		}
        //Transaction begins to add a Map
		try {
			transAPI.begin();
		}catch(javax.transaction.SystemException jste) {
			throw new UserTransactionException(jste.getMessage(),jste);
		}catch(Exception e) {};	
		try {
			if (mapHandler.addDefaultMap (s, properties, parentNodeID, mapIndex, toAddToTree, mappingProperties) == false) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Error while adding Map : ") + s, null);
				transAPI.rollback("Error while adding map "+s);
				return false;
			}else {
				transAPI.commit();
			}
		}
		catch(NmsStorageException e) {
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			throw e;
		}catch(UserTransactionException e) {
			throw e;
		}catch(javax.transaction.RollbackException e) {
			throw new UserTransactionException(e.getMessage(),e);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Exception while adding Map : ") + s + " : " + e, e);
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
		}

		return true;
	}

	/**
	 * ownerName must not be null, since it is dereferenced at once; "NULL" marks an unowned map.
	 * Returns true when the symbol's objName may become the one in mapProps. Checked-out objects
	 * are added to mapObjects and fetched objects to mObjs.
	 */
	private boolean checkForChangeOfObjName(String key, String ownerName, java.util.Properties mapProps, MapSymbol mo, ManagedObject mObj, java.util.Vector mObjs, java.util.Vector mapObjects, String mapKey)throws NmsStorageException,UserTransactionException 
		{
		ManagedMapObject mmo            = null;
		ManagedMapObject tmpmmo         = null;
		String mapName = "";
		if (ownerName.equals("NULL")) {
			mapName = key ;
		} else {
			mapName = key + "\t" + ownerName;
		}
		String newObj = mapProps.getProperty ("objName");
		// Without an objName in mapProps the symbol keeps its object, so there is nothing to
		// check.
		if (newObj == null) {
			//user does not specify
			//symbol should not change
			return true;
		}

		String newObjKey = newObj;
		// Object names of owned maps are qualified with a tab and the owner, like map keys.
		if(ownerName != null && ownerName.equals("NULL") == false) {
			newObjKey = newObj + "\t" + ownerName;
		}

		String oldObj = mo.getObjName ();



		// objName unchanged: the only check is that the object still exists.
		if (oldObj != null && oldObj.equals(newObj)) {
			//user changes some properties only
			printDebugMessage (NmsUtil.GetString("Old objName is same as the new ObjName."));
			ManagedObject nmo;
			try {
				nmo = mgr.api.getByName (newObjKey);
				if (mObjs != null) {
					mObjs.addElement (nmo);
				}
			}catch (NmsStorageException ex) {
				throw ex;
			}catch (UserTransactionException ex) {
				throw ex;
			}catch (Exception ex) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while retrieving ManagedObject to check for change of objName : ")+ newObjKey + " " + ex, ex);
				return false;
			}

			if (nmo == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("objName ")+newObjKey +
						NmsUtil.GetString(" is invalid for map object ")+
						mo.getKey (), null);
				return false;
			}
			return true;
		}
		else if ( 	(oldObj  != null &&  
					!oldObj.equals ("null") && !oldObj.trim().equals ("") ) 
					|| ( !newObj.equals ("null") && !newObj.trim().equals ("") ) 
				) 
		{
			try {

				if (    newObj != null &&
						newObj.equals      ("null") == false&&
						newObj.trim().equals ("")   == false) {
					// A null checkOut result rejects the update. Otherwise the entry is added to
					// mapObjects, and the error paths below unlock it.
					mmo = checkOut (newObjKey);

					if (mmo == null) {
						NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot update mapobject ")+mo +
								NmsUtil.GetString(". Invalid objName ") + newObjKey, null);
						return false;
					}
					mapObjects.addElement (mmo);
					//Retrieve new Obj and check it against the map criteria
					try {
						ManagedObject nmo = null;
						try {
							nmo = mgr.api.getByName (newObjKey);
							if (mObjs != null) {
								mObjs.addElement (nmo);
							}
						}catch (NmsStorageException ex) {
							lockMMO.unLock(mmo);
							throw ex;
						}catch (UserTransactionException ex) {
							lockMMO.unLock(mmo);
							throw ex;
						}catch (Exception ex) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while retrieving ManagedObject to check for change of objName : ")+ newObjKey + " " + ex, ex);
							lockMMO.unLock(mmo);
							return false;
						}

						if (nmo == null) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("objName ")+ newObjKey +
									NmsUtil.GetString(" is invalid for map object ") + mo.getKey (), null);
							lockMMO.unLock(mmo);
							return false;
						}

						//Check if this new map object is in scope of a customMap
						boolean objInScope = checkIfUpdateWithInScopeCriteria (mapKey, nmo.getProperties ());

						if (objInScope != true) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot Update MapObject ") + mo.getKey() +
									NmsUtil.GetString(". The ManagedObject : ") + nmo.getName() + NmsUtil.GetString(" is out of Scope."), null);
							return objInScope;
						}

						//
						//Now check if properties of this mo matches	map criteria
						//
						String oldMapKey = mo.getMapKey ();
						if (mapHandler.isCustomMap (oldMapKey)) {
							Properties mProps = nmo.getProperties ();
							Properties nProps = getCustomProps (oldMapKey);
							nProps.put ("ownerName", getOwnerNameFromMapKey (oldMapKey));
							printDebugMessage (NmsUtil.GetString("Properties of ManagedObject : ")+mo.getName()+NmsUtil.GetString(" are checked against the CustomMap : ")+ oldMapKey + NmsUtil.GetString(" Criteria."));

							boolean prpObj = checkAgainstMap (nProps, mProps);
							if (prpObj != true) {
								NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update Map object ")+mo.getKey()+NmsUtil.GetString(". Properties of ManagedObject of this map object does not match with map criteria."), null);
								lockMMO.unLock (mmo);
								return false;
							} 
							printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));

						} else {
							printDebugMessage(oldMapKey+ NmsUtil.GetString(" is a DefaultMap."));
						}


					} catch (NmsStorageException ex) {
						lockMMO.unLock(mmo);
						throw ex;
					}catch (UserTransactionException ex) {
						lockMMO.unLock(mmo);
						throw ex;
					}catch (Exception ex) {
						NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while getting object properties and criteria properties to check for change of objName : ")+ newObjKey + " " + ex, ex);
						lockMMO.unLock(mmo);
						return false;
					}
				}
			} catch (NmsStorageException ex) {
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				throw ex;
			}catch (UserTransactionException ex) {
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				throw ex;
			} catch (Exception ex) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error occurred while checking change of objName for ")+mo.getKey(), ex);
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				return false;
			}
		}

		return true;
	}
}
