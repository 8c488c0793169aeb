package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class MapCustomController implements Serializable {

	MapLockUtil lockMMO = null;
	MapHandler mapHandler = null;
	private TransactionAPI transAPI;
	private MapNotificationHandler notificationHandler;

	/**
	 * Builds one copy of a base symbol for each custom map whose criteria match the object's
	 * properties. IP addresses, and the case of no custom maps, both give an empty vector.
	 */
	private Vector createDefaultSymbols(ManagedObject obj) throws NmsStorageException, UserTransactionException
	{
		Vector matchingCustomMapSymbols = new Vector();
		if(obj instanceof IpAddress)                                              //Do not create symbols for IPs directly.
			return matchingCustomMapSymbols;
		MapSymbol symbol = createMapObj(obj);
		printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Created MapSymbol for ")).append(obj.getName()).append(NmsUtil.GetString(". MapSymbol properties : ")).append(symbol.getProperties()).toString());

		Properties objProps = obj.getProperties();

		Vector customMaps = mapHandler.getCustomMapNames();
		if(customMaps.size() == 0)
		{
			printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Number of Custom Maps : ")).append(customMaps.size()).toString());
		}
		for(Enumeration e = customMaps.elements() ; e.hasMoreElements() ;)
		{
			String key = (String)e.nextElement();
			Properties customProp = (Properties)getCustomProps(key);
			// The owner taken from the map key is added to the criteria before matching, so a map
			// only picks up objects whose owner satisfies it.
			customProp.put("ownerName",getOwnerNameFromMapKey(key));
			printDebugMessage(new StringBuffer().append(NmsUtil.GetString("MO Properties checked against CustomMap criteria.CustomMapName : ")).append(key).append(NmsUtil.GetString(". MO Name : ")).append(obj.getName()).toString());
			if(checkAgainstMap(customProp,objProps)){
				// Each matching map gets its own clone, because the map key is set per copy.
				MapSymbol pno =(MapSymbol)symbol.clone();
				pno.setMapKey(key);
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("MO : ")).append(pno.getName()).append(NmsUtil.GetString(" Properties matches the CustomMap ")).append(key).append(NmsUtil.GetString(" criteria.")).toString());
				matchingCustomMapSymbols.addElement(pno);
			}
			else{
				printDebugMessage(NmsUtil.GetString("MO does not satisfy CustomMap criteria."));
			}
		}
		return matchingCustomMapSymbols;
	}
	/**
	 * Returns null rather than the input vector when a filter throws, so callers must check for
	 * null.
	 */
	private Vector passThroughMapFilters(Vector s,ManagedObject mo) {
		try {
			s = (Vector)MapManager.filterList.applyFilters(s,mo,MapManager.mapapi);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString(" Exception in MapFilters  ")).append(e).toString(), e);
			return null;
		}
		return s;
	}
	/**
	 * Filter failures are logged and swallowed here; the caller is not told.
	 */
	private void passThroughMapFilters(String symbol,ManagedObject obj ) {
		try {
			MapManager.filterList.applyFilters(symbol,obj,MapManager.mapapi);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString(" Exception in MapFilters  ")).append(e).toString(), e);
			return ;
		}
	}
	/**
	 * Adds one symbol to a map and sends an ADD instruction. For a default map the key is mapName.
	 * Otherwise it is mapName, a tab, then ownerName: mapName "Servers" with owner "root" gives
	 * "Servers\troot". Returns false when the object is out of scope, cannot be checked out, fails
	 * custom map criteria, or cannot be stored. Returns true only after the notification is sent.
	 */
	private boolean addSymbolInternal(String mapName,String ownerName,Properties props,String updateScopeMap) throws NmsStorageException, UserTransactionException
	{
		try {
				MapSymbol map = new MapSymbol();
				String mapKey = mapName;							//Be it DefaultMap or CustomMap 
				String name = props.getProperty("name");

				props.put("mapName",mapName);
				// An ownerName of "NULL", in any letter case, marks a default map. No ownerName
				// property is added and the key stays as mapName.
				if(!ownerName.equalsIgnoreCase("NULL"))
				{
					props.put("ownerName",ownerName);
					mapKey = mapName + "\t" + ownerName;						//In case of CustomMaps
				}
				ManagedMapObject mo = null;
				Properties  objCritProp = new Properties();
				boolean successfullyAdded = false;
				// When the consistency check is disabled, the properties are taken as they are.
				// There is no managed object lookup, no scope check and no criteria check.
				if (getDisableConsistencyCheck(props)){
					printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Consistency check disabled.MO Name : ")).append(props.getProperty("objName")).toString());
					map.setProperties(props);
				}else{
					String objName = props.getProperty("objName");
					printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Consistency check.MO Name : ")).append(objName).toString());
					ManagedObject managedObj = getManagedObject(objName);
					if (managedObj != null) {
					    objCritProp = managedObj.getProperties();
					}
					// If no managed object exists under objName, the scope check runs against
					// empty properties.
					boolean OK = checkIfUpdateWithInScopeCriteria(updateScopeMap,objCritProp);
					if(!OK)
					{
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapSymbol : ")).append(props.getProperty("name")).append(NmsUtil.GetString(" . The ManagedObject : ")).append(objName).append(NmsUtil.GetString(" is out of Scope.")).toString(), null);
						return OK;
					}
					else if((objName != null) && (!objName.trim().equals("null")) && (!objName.trim().equals("")))
					{
					    String moName = objName;
					    if((ownerName != null) && !ownerName.equals("NULL"))
						moName = moName+"\t"+ownerName; 
					    // The checkout is paired with lockMMO.unLock(mo) on every later exit: the
					    // criteria failure, each catch, and the finally block around the store
					    // update. Any new return added after this line must release mo too.
					    mo = (ManagedMapObject)checkOut(moName);        		 				
					    if(mo==null)
					    {
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add mapsymbol ")).append(name).append("\t").append(mapKey).append(NmsUtil.GetString(". Invalid objName ")).append(moName).toString(), null);
						return false;
					    }

					    // Status, type and managed state come from the checked-out map object.
					    // They replace any values the caller supplied.
					    props.put("status",String.valueOf(mo.getStatus()));
					    props.put("type",String.valueOf(mo.getType()));
					    props.put("managed",String.valueOf(mo.getIsManaged()));
					}
					else if((objName != null) && (objName.trim().equals("")))
					{
					    // A blank objName is dropped, so the stored symbol carries no objName at
					    // all.
					    props.remove("objName"); 
					}
					try
					{
						map.setProperties(props);
					}
					catch(Exception e)
					{
						NmsLogMgr.MAPERR.fail(new StringBuffer().append("Error while setting properties for the map symbol ").append(name).append("\t").append(mapKey).append(NmsUtil.GetString(". Invalid objName ")).append(objName).toString(), e);
						lockMMO.unLock(mo);
						return false;
					}
					//Checking properties of ManagedObject are in sync with Filter Criteria.
					//Adding symbols in case of CustomMaps.
					if(mo != null)
					{
						try{
							// Custom map criteria are checked only for custom maps, and only when
							// the managed object was found. The owner is added to the criteria
							// first, so the owner name takes part in the match.
							if(mapHandler.isCustomMap(mapKey))  
							{
								if(managedObj !=null)
								{
									Properties moProp = managedObj.getProperties();
									Properties customProp = getCustomProps(mapKey);
									customProp.put("ownerName",getOwnerNameFromMapKey(mapKey));
									printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Properties of ManagedObject : ")).append(map.getName()).append(NmsUtil.GetString(" of the MapSymbol : ")).append(map.getKey()).append(NmsUtil.GetString(" are checked against the CustomMap : ")).append(mapKey).append(NmsUtil.GetString(" Criteria.")).toString());
									if(!checkAgainstMap(customProp,moProp))
									{
										NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapSymbol ")).append(map.getKey()).append(NmsUtil.GetString(". Properties of ManagedObject of this map symbol does not match with map criteria.")).toString(), null);
										lockMMO.unLock(mo);
										return false;
									}
									printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
								}
							}else {
								printDebugMessage(new StringBuffer().append(mapKey).append(NmsUtil.GetString(" is a DefaultMap.")).toString());
							}
						}catch(NmsStorageException insE) {
							lockMMO.unLock(mo);
							throw insE;
						}catch(UserTransactionException ute) {
							lockMMO.unLock(mo);
							throw ute;
						}catch(Exception exc)
						{
							lockMMO.unLock(mo);
							NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Error while getting object properties and criteria properties for the ManagedObject : ")).append(objName).append(" ").append(ownerName).append(" ").append(exc).toString() , exc);
							return false;
						}
						// The transaction starts only after validation succeeds. Storage errors
						// and general errors roll it back; a UserTransactionException is logged
						// and rethrown.
						beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapSymbol : ")).append(map).toString());
						try {
							successfullyAdded = mo.addMapSymbol(map);
							MapManager.comapi.updateSpecial(mo);
						}
						catch(NmsStorageException ne) {
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while adding MapSymbol : ")).append(map).append(" : ").append(ne).toString();
							NmsLogMgr.MAPERR.fail(errMsg, ne);
							transAPI.rollback(errMsg);
							throw ne;
						}
						catch(UserTransactionException ute) {
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while adding MapSymbol : ")).append(map).append(" : ").append(ute).toString();
							NmsLogMgr.MAPERR.fail(errMsg, ute);
							throw ute;
						}
						catch(Exception exc)
						{
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating ManagedMapObject : ")).append(mo.getKey()).append(" : ").append(exc).toString();
							NmsLogMgr.MAPERR.fail(errMsg, exc);
							transAPI.rollback(errMsg);
							return false;
						}
						finally {
							// The lock is released here, before commit or rollback. Commit
							// therefore runs on a map object that is already unlocked.
							lockMMO.unLock(mo);
						}

						// If addMapSymbol reports failure, the transaction is rolled back and
						// false is returned. The store-only path below is not tried.
						if(!successfullyAdded)
						{
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Cannot add symbol to database ")).append(map).toString();
							NmsLogMgr.MAPERR.fail(errMsg, null);
							transAPI.rollback(errMsg);
							return false;
						}

						commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after adding MapSymbol : ")).append(map).toString());
					}
				}

				//adding to store if not successfully added to the ManagedObject
				if(!successfullyAdded)
				{
					// This store-only path runs only when no ManagedMapObject was checked out.
					// That happens when consistency checking is off, or when objName is missing,
					// blank or the literal "null". With a checked-out object, the code above has
					// either set successfullyAdded to true or already returned.
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapSymbol : ")).append(map).toString());
					try {
						MapManager.comapi.addObject(map);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage Exception occurred while adding MapSymbol : ")).append(map).append(" : ").append(ne.getMessage()).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Transaction Exception occurred while adding MapSymbol : ")).append(map).append(" : ").append(ute.getMessage()).toString(), ute);
						throw ute;
					}
					catch(Exception exc) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while adding MapSymbol : ")).append(map).append(" : ").append(exc.getMessage()).toString();
						NmsLogMgr.MAPERR.fail(errMsg, exc);
						transAPI.rollback(errMsg);
						return false;
					}
					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception in committing transaction after adding MapSymbol : ")).append(map).toString());
				}

				Instruction ins = new Instruction(Instruction.ADD,"symbol");
				ins.setParameter("map",map.getMapKey());
				ins.setParameter("symbol",map.getKey());
				ins.setParameter("properties",map.getProperties());
				// MO properties go into the instruction only when a managed object was found and
				// has properties.
				if (objCritProp != null && !objCritProp.isEmpty()) {
				    ins.setParameter("MOProperties", objCritProp);
				}
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("ADD instruction sent to FE. Map : ")).append(map.getMapKey()).append(NmsUtil.GetString(". Symbol : ")).append(map.getKey()).toString());
				notificationHandler.processNotification(ins);
		}catch (java.lang.Throwable e){
			throw rethrow$(e);
		}
		return true;
	}

	/**
	 * Looks up the symbol under mapKey, a tab, then name. Links, containers and groups are refused
	 * with false. Like addition, the delete goes through the checked-out map object when one
	 * exists, and straight to the store otherwise.
	 */
	private boolean deleteSymbolInternal(String name,String mapKey) throws NmsStorageException, UserTransactionException
	{
		try {
				MapSymbol map = null;
				try{
					map = (MapSymbol)MapManager.comapi.getObject(new StringBuffer().append(mapKey).append("\t").append(name).toString());
				}
				catch(NmsStorageException ne) {
					throw ne;
				}
				if((map==null) || !(map instanceof MapSymbol) || (map instanceof MapLink) || (map instanceof MapContainer) || (map instanceof MapGroup)){
					NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete mapsymbol. No such mapsymbol :")).append(mapKey).append("\t").append(name).toString(), null);
					return false;
				}
				ManagedMapObject mo = (ManagedMapObject)checkOut(map.getObjKey());
				boolean successfullyDeleted = false;
				if(mo!=null)	
				{
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapSymbol : ")).append(map.getKey()).toString());
					try {
						successfullyDeleted = mo.deleteMapSymbol(map);
						MapManager.comapi.updateSpecial(mo);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ne).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ute).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ute);
						throw ute;
					}
					catch(Exception e)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(e).toString();
						NmsLogMgr.MAPERR.fail(errMsg, e);
						transAPI.rollback(errMsg);
						return false;
					}
					finally {
						lockMMO.unLock(mo);
					}

					if(!successfullyDeleted)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Cannot delete symbol from database ")).append(map).toString();
						NmsLogMgr.MAPERR.fail(errMsg, null);
						transAPI.rollback(errMsg);
						return false;
					}

					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapSymbol : ")).append(map).toString());
					
				}
				// Reached with successfullyDeleted still false only when no map object could be
				// checked out. A failed deleteMapSymbol has already returned.
				if(!successfullyDeleted)
				{
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapSymbol : ")).append(map.getKey()).toString());
					try {
						MapManager.comapi.deleteObject(map);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ne).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ute).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ute);
						throw ute;
					}
					catch(Exception e)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(e).toString();
						NmsLogMgr.MAPERR.fail(errMsg, e);
						transAPI.rollback(errMsg);
						return false;
					}
					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapSymbol : ")).append(map.getKey()).toString());	
				}	
				// Sending MOProperties in case of deleting an existing map symbol.
				Hashtable MOProps = null;
				// The managed object is read after the delete, and only to attach its properties
				// to the DELETE instruction.
				ManagedObject moh = getManagedObject(map.getObjName());
				if (moh != null) {
				    MOProps = moh.getProperties();
				}
				Instruction ins = new Instruction(Instruction.DELETE,"symbol");
				ins.setParameter("map",map.getMapKey());
				ins.setParameter("symbol",map.getKey());
				if (MOProps != null && !MOProps.isEmpty()) {
				    ins.setParameter("MOProperties",MOProps);
				}
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("DELETE instruction sent to FE. Map : ")).append(map.getMapKey()).append(NmsUtil.GetString("Symbol : ")).append(map.getKey()).toString());
				notificationHandler.processNotification(ins);
		}catch (java.lang.Throwable e){
			throw rethrow$(e);
		}
		return true;
	}
	/**
	 * An unmanaged object always gets the unknown severity as its status, whatever its real status
	 * is.
	 */
	private MapSymbol createMapObj ( ManagedObject mo ) {
		MapSymbol map = new MapSymbol();
		String name = mo.getName();
		map.setName(name);
		map.setObjName(name);
		map.setOwnerName(mo.getOwnerName());
		if (mo.getWebNMS() != null)
		{
		      map.setWebNMS(mo.getWebNMS());
		}
		map.setLabel(PureMapUtils.getShortie(mo.getDisplayName(),mo));
		map.setType(mo.getType());
		if(mo.getManaged())
		{
			map.setParameter("status",String.valueOf(mo.getStatus()));
			map.setParameter("managed","true");
		}
		else
		{
			map.setParameter("status",String.valueOf(SeverityInfo.getInstance().getUnknown()));
			map.setParameter("managed","false");
		}
		int symboltype = 1;
		String menuname = new String("objectmenu");
		String href = new String("");
		if(mo instanceof Network)
		{
			if(((Network)mo).getDiscover())
			{
				map.setParameter("discover","true");
			}
			else
			{
				map.setParameter("discover","false");
			}
			symboltype = 2;
			menuname = "netmenu";
			String icon = new StringBuffer().append("ip").append(NmsUtil.getImageType()).toString();
		}
		else if(mo instanceof IpAddress )
		{
			symboltype = 4;
			menuname = "interfacemenu";
			String icon = new StringBuffer().append("if"+NmsUtil.getImageType()).toString();
		}
		else if(mo instanceof Node)
		{
			if(!((Node)mo).getIsRouter())
			{
				symboltype = 1;
				menuname = "nodemenu";
			}
			else
			{
				symboltype = 1;
				menuname= "routermenu";
				String icon = new StringBuffer().append("router"+NmsUtil.getImageType()).toString();
			}
		}
		String propValue = null;
		// propertiesTable maps a symbol property name to a source for each object type. Only
		// values containing "MO(" are used. For "MO(location)", the text between the first "(" and
		// the first ")" gives "location". The symbol parameter is set only when the object has
		// that property.
		Hashtable moProp = (Properties)MapFilterList.propertiesTable.get(mo.getType());
		if(moProp!=null) 
		{
			Enumeration keys = moProp.keys();
			while(keys.hasMoreElements())
			{
				String propKey = (String)keys.nextElement();
				map.getProperty(propKey);
				String parsedKey = (String)moProp.get(propKey);
				if(parsedKey.indexOf("MO(") >= 0)
				{
					Properties ton = mo.getProperties();
					String cmb  = parsedKey.substring(parsedKey.indexOf("(")+1,parsedKey.indexOf(")"));
					if( ton != null )
					{
						propValue = (String)ton.getProperty(cmb);
						if(propValue !=null)
							map.setParameter(propKey,propValue);
					}
				}
			}
		}
		return map;
	}
	/**
	 * Returns null for anything other than an IpAddress. The link's source is the address's parent
	 * node.
	 */
	private MapLink createMapLinkObj ( ManagedObject mo ) {
		if( !(mo instanceof IpAddress) )
		{
			return null;
		}
		MapLink map = new MapLink();
		String name = mo.getName();
		map.setName(name);
		map.setObjName(name);
		map.setType(mo.getType());
		if (mo.getWebNMS() != null)
		{
		      map.setWebNMS(mo.getWebNMS());
		}
		map.setOwnerName(mo.getOwnerName());
		map.setSource(((IpAddress)mo).getParentNode());
		
		String mapKey = new String(name);
		int lindex = -1;
		if( name != null) lindex = name.indexOf(".");
		if( lindex != -1 )
		{
			try {
				Integer.parseInt(name.substring(0,lindex));
			}catch (NumberFormatException e ) {
				mapKey = name.substring(0,lindex);
			}
		}
		if(mo.getManaged())
		{
			map.setParameter("status",String.valueOf(mo.getStatus()));
			map.setParameter("managed","true");
		}
		else
		{
			map.setParameter("status",String.valueOf(SeverityInfo.getInstance().getUnknown()));
			map.setParameter("managed","false");
		}
		return map;
	}
}
