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
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * Handles custom-map operations: adding symbols for objects, deleting a map with all its child
 * maps, and adding links. Storage changes run inside a transaction. The client instruction is sent
 * only after the operation succeeds.
 */
class MapCustomController implements Serializable {

	MapLockUtil lockMMO = null;
	MapHandler mapHandler = null;

	private TransactionAPI transAPI;
	private MapNotificationHandler notificationHandler;
	private MapsConfReader mapsConf = null;
	
    /**
     * creates symbols for the objects and sends it to the clients.
     *@param objects (List of ManagedObject obj.key entries)
     *@param mapName ( MapName used for finding ManagedMapObject.
     *	add MapSymbol to be added to the ManagedMapObject)
     *@exception NmsStorageException, UserTransactionException
     */
    private void createAndAddSymbolsForTheseObjects(Vector objects , String mapName, String ownerName)
				throws NmsStorageException, UserTransactionException {

        if ( objects == null ) {
            return;
        }

		// A map with an owner is addressed as name, a tab, then the owner, e.g. "office.netmap"
		// and "admin" give "office.netmap\tadmin". An owner of null or any case of "null" means no
		// owner.
		String fullMapName = mapName;
		if(ownerName != null && !ownerName.equalsIgnoreCase("null")) {	//No I18N
			fullMapName += "\t"+ownerName;	//No I18N
		}
        Vector symbolKeys = new Vector();
        Hashtable symbolsInHash = new Hashtable();

        for( int i = 0; i < objects.size(); i++ ) {

            String objectKey = (String) objects.elementAt( i );
            // Each object that is checked out here is released in the finally block below. This
            // covers the normal path, the skip path and the path that rethrows.
            ManagedMapObject mmo = checkOut( objectKey );
            MapSymbol mapSymbol = null;
            Hashtable moProperties = null;

            // Objects with no ManagedMapObject are logged and skipped, and they add nothing to the
            // notification.
            if( mmo == null ) {
				NmsLogMgr.MAPERR.fail("Unable to add MapSymbol for "+objectKey+ " into custom map "+fullMapName+
												  ". No ManagedMapObject found.", null);		//No I18N
                continue;
            }

            String symbolKey = null;
            try {

                ManagedObject mo = getManagedObject(mmo.getObjKey());
				if(mo!= null) {
					moProperties = mo.getProperties(); 
				}
                mapSymbol = createMapObj( mo );
               
				// The symbol keeps the plain map name and the owner separately. The tab-joined
				// form is used only for logging and the client instruction.
				mapSymbol.setMapName(mapName);
				if(ownerName != null && !ownerName.equalsIgnoreCase("null")) {	//No I18N
					mapSymbol.setOwnerName(ownerName);
				}
                 
				// A symbol is reported to clients only when addMapSymbol returns true. If it
				// returns false, symbolKey stays null and the object is left out.
				boolean added = mmo.addMapSymbol( mapSymbol );
                if ( added ) {
                    symbolKey = mapSymbol.getKey();
                }

            } catch (NmsStorageException nse) {
				// Storage and transaction failures end the whole batch. Any other exception only
				// skips the current object.
				throw nse;
            } catch(UserTransactionException ute) {		//No I18N
				throw ute;
			} catch( Exception e ) {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception while create and add symbols for the object ")+mmo.getObjKey(), e);		//No I18N
                continue;
			} finally {
				lockMMO.unLock(mmo);
			}

            if ( symbolKey != null) {
                symbolKeys.addElement( symbolKey );
                // Each symbol key is mapped to its managed object's properties, so the client
                // receives both. The value is null when no ManagedObject was found.
                symbolsInHash.put(symbolKey, moProperties);
				int objectSize = objects.size();    
				if(objectSize != 0 && objectSize%lotSize == 0){                              
					sendUpdateForTheseNewSymbols(symbolsInHash, mapName, ownerName);
				}

            }
        }//For objects.size loop ends
		// Sends every symbol collected in the loop. Nothing is sent if none were added, because
		// the update method returns early on an empty table.
		sendUpdateForTheseNewSymbols(symbolsInHash, mapName, ownerName);
    }//end of createAndAddSymbolsForTheseObjects

	private int lotSize=10;

    /**
     * sends a ADD symbols ( new symbol in a existing map)
	 *instruction to the client.
     */
    private void sendUpdateForTheseNewSymbols(Hashtable symbolsInHash, String mapName, String ownerName)
													{

    	// An empty table produces no ADD instruction.
    	if ( symbolsInHash.isEmpty() ) {
            return;
        }

        Instruction ins = new Instruction( Instruction.ADD, "symbols" );

        if( ownerName != null && !ownerName.equals("null")) {
            // Clients identify the map by the tab-joined name and owner, the same form as the map
            // key.
            mapName = mapName + "\t" +ownerName;
        }
                    
        ins.setParameter("symbolsInHash",symbolsInHash);    //No I18N            
        ins.setParameter("map",mapName);        //No I18N    
        notificationHandler.processNotification( ins );        
    }

	/**
	 * Deletes the map given by a key.
	 * @param key - the key for the map to be deleted.
	 * @exception NmsStorageException, UserTransactionException
	 * @return <code>true</code> is delete map is successfull, otherwise <b>false</b>.
	 */
	boolean deleteMap(String key) throws NmsStorageException, UserTransactionException {

		printDebugMessage( NmsUtil.GetString("deleteMap. MapName : ")+key);
		String mapName = "";
		String ownerName="";

		// The key is split into map name and owner. A key that cannot be split is not deleted and
		// returns false.
		String[] arr = getArrayFromKey(getWithTabs(key));
		if(arr == null) return false;

		mapName = arr[0];
		ownerName = arr[1];
	
		// Names are stored with the ".netmap" suffix, so "office" and "office.netmap" refer to the
		// same map.
		if(!mapName.endsWith(".netmap")) { //No I18N
			mapName = mapName+".netmap"; //No I18N
		}        

		String mapKey = mapName;
        // The owner "NULL" marks a map with no owner, so the key is the bare map name.
        if( !ownerName.equals("NULL")) {
            mapKey = mapKey + "\t" +ownerName;
        }

		try {
			// Children are removed before the map itself. Only the parent's result decides the
			// return value, and a failed child deletion does not stop the parent from being
			// deleted.
			deleteChildrenMaps(mapKey);
			boolean status = deleteTheMap( mapKey );
			return status;
		} catch (NmsStorageException nse) {
			throw nse;
		} catch (UserTransactionException ute) {
			throw ute;
		} catch ( Exception e ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error when processing for map deletion ") + key,  e);	//No I18N
			return false;
		}
 	   
	}//end of deleteMap

	/**
	 * Deletes all the children maps of the given map.
	 * @param mapName
	 */
	private boolean deleteChildrenMaps(String mapName)throws NmsStorageException, UserTransactionException {

		Object obj = null;

		Vector childrenMaps;
		try {
			childrenMaps = MapManager.comapi.getChildrenMaps( mapName );
		} catch(NmsStorageException nse) {
			throw nse;
		} catch(UserTransactionException ute) {		//No I18N
			throw ute;
		} catch (Exception e) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting children maps for processing delete operation : ") + mapName,  e);		//No I18N
			return false;
		}

		if( childrenMaps != null && childrenMaps.size() > 0) {
			for (int i=0; i<childrenMaps.size(); i++) {
				String childMapName = (String)childrenMaps.elementAt(i);
				printDebugMessage(NmsUtil.GetString("Deleting Child Map : ")+childMapName); 

				// Depth first: grandchildren go before their child, so no map is deleted while
				// maps under it still exist.
				deleteChildrenMaps(childMapName); 
				deleteTheMap(childMapName);
			}
			return true;
		}
		return true;

	}//end of deleteChildrenMaps

	/**
	 * Deletes a map given by the mapName.
	 * @param mapName
	 * @exception NmsStorageException, UserTransactionException
	 */
	private boolean deleteTheMap(String mapName)throws NmsStorageException, UserTransactionException {

		// A map that does not exist is rejected before any transaction is started.
		boolean mapExists = doesTheMapExist(mapName);

		if(! mapExists) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Can not delete map ") + mapName +  NmsUtil.GetString(". Map does not exist "), null);		//No I18N
			return false;
		}

		try {
			transAPI.begin();
		} catch(SystemException ste) {		//No I18N
			throw new UserTransactionException(ste.getMessage(), ste);
		}catch(Exception e){}

 
		boolean status = false;
		try {

			// If the handler refuses the delete, the transaction is rolled back, so no link-table
			// or maps-conf change is made.
			status = mapHandler.deleteMap(mapName);  //Deleting the entry from storage by calling the Map handler.

			if( !status) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error when processing for map deletion ") + mapName, null);	//No I18N
				transAPI.rollback("Error while deleting map "+mapName);		//No I18N
				return false;
			}

			if( status ) {

				//deleting from the objectsToLinksHash Maintenance table.
				deleteFromObjectsToLinksHash(mapName);
				
				//removing the map entry from mapsConf file
				mapsConf.deleteFromMapsConf(mapName);

				// Commit comes before the DELETE instruction, so clients are never told of a
				// deletion that was rolled back.
				transAPI.commit();

				Instruction ins =  new Instruction( Instruction.DELETE, "mapdb" );
				ins.setParameter( "map", mapName );
				ins.setParameter( "mapdb", mapName);
				notificationHandler.processNotification( ins );

				printDebugMessage(NmsUtil.GetString("DELETE Map instruction sent to FE. MapName : ")+mapName);		
				return true;
			}

		} catch(NmsStorageException nse) {
			// A storage failure here is rolled back and reported as false instead of being
			// rethrown.
			transAPI.rollback("Error while deleting map "+mapName+": "+nse.getMessage());		//No I18N
		} catch(UserTransactionException ute) {		//No I18N
			throw ute;
		}catch( RollbackException e) {
            throw new UserTransactionException(e.getMessage(), e);
		}catch ( Exception e ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting the map : ") + mapName,  e);		//No I18N
			transAPI.rollback("Error while deleting map "+mapName+": "+e.getMessage());		//No I18N
		}

		return false;

	}//end of deleteTheMap

	Properties getCustomMapProp(String mapName) throws NmsStorageException, UserTransactionException {

		// Returns null when no custom properties are registered for this map name.
		Properties prop =  (Properties)MapManager.comapi.customProps.get(mapName);
		return prop;

	}

	Vector getDefaultMapNames() throws NmsStorageException, UserTransactionException {

		return mapHandler.getDefaultMapNames();

	}//end of getDefaultMapNames

	Vector getCustomMapNames() throws NmsStorageException, UserTransactionException {

		return mapHandler.getCustomMapNames();

	}//end of getCustomMapNames

	Vector getAllMapNames() throws NmsStorageException, UserTransactionException {

		return mapHandler.getMapNames();

	}

	boolean doesTheMapExist(String key) throws NmsStorageException, UserTransactionException {
		// A null key counts as a map that does not exist, and the handler is not queried.
		if(key == null) return false;
		return mapHandler.mapExists(key);
	}


	/**
	 * Adds a link, described by its properties, to the given map after
	 * checking the map, the parent container and the group it refers to.
	 *
	 * @exception NmsStorageException, UserTransactionException in case of any problems in accessing the storage.
	 */
	boolean addLink( String mapName, Properties linkProperties )
				throws NmsStorageException, UserTransactionException{

		if(mapName == null ) return false;
		if(linkProperties == null) return false;

		printDebugMessage( NmsUtil.GetString("addLink. MapName : ") + mapName+NmsUtil.GetString(". Link Properties : ")+linkProperties); 

		String linkName = linkProperties.getProperty("name"); //No I18N
		// A link needs a real name. An empty name or the text "null" is rejected.
		if(linkName == null || linkName.trim().equals("") ||
			linkName.trim().equals("null")) { //No I18N
			return false;
		}

		String mapKey="";
		String ownerName = "";
		String polled_mapName = "";

		String[] arr = getArrayFromKey(getWithTabs(mapName));
		if(arr == null) return false;

		// Any ownerName from the caller is discarded. The owner is taken only from the map key,
		// and it is set only when there is a real owner.
		linkProperties.remove("ownerName"); //No I18N

		polled_mapName = arr[0];
		ownerName = arr[1];

		if(!polled_mapName.endsWith(".netmap")) { //No I18N
			polled_mapName = polled_mapName+".netmap"; //No I18N
		}        
		mapKey = polled_mapName;

		if ( !ownerName.equals("NULL")){
			mapKey = mapKey + "\t" + ownerName;
			linkProperties.put("ownerName",ownerName); //No I18N
		}

		// The link stores the normalized map name without the owner. The owner is kept in its own
		// property.
		linkProperties.put( "mapName",polled_mapName);

		if ( !mapHandler.mapExists( mapKey ) ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ") + linkProperties.getProperty( "name" )+ NmsUtil.GetString("as requested. No such map : ") + mapName, null);		//No I18N
			return false;
		}

		MapLink link = new MapLink();

		// Link keys are name, map and owner joined by tabs, e.g. "l1\toffice.netmap\tadmin". A key
		// that already exists blocks the add.
		Object o = findMe( linkName + "\t" + polled_mapName+"\t"+ownerName );
		if ( o != null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ") + linkName + "\t" + mapName+ NmsUtil.GetString(". Object with the same key already exists."), null);		//No I18N
			return false;
		}

		String pName = linkProperties.getProperty( "parentName" ); //No I18N 
		if( pName != null && !pName.trim().equals("") && !pName.trim().equals("null") ) { //No I18N
			Object obj = findMe( pName + "\t" + polled_mapName + "\t" + ownerName); //No I18N
			// The parent must resolve to a MapContainer in the same map and owner. A missing
			// object also fails this test.
			if ( !(obj instanceof MapContainer) ) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Cannot add map link ") + linkName + "\t" + mapName +NmsUtil.GetString( ". Invalid parentName ") + pName, null);		//No I18N
				return false;
			}
		}

		pName = linkProperties.getProperty( "groupName" ); //No I18N
		if( pName != null && !pName.trim().equals("") && !pName.trim().equals("null") ) { //No I18N
			Object obj = findMe( pName + "\t" + polled_mapName + "\t" + ownerName);
			// The group must resolve to a MapGroup in the same map and owner.
			if ( !(obj instanceof MapGroup) ){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ") + linkName + "\t" + mapName + NmsUtil.GetString(". Invalid groupName ") + pName, null);		//No I18N
				return false;
			}
		}

		if ( linkProperties.getProperty( "objName" ) != null ){ //No I18N
			// A blank objName is removed, so the link is treated as not bound to any managed
			// object.
			if ( linkProperties.getProperty( "objName" ).trim().equals("") ){	 //No I18N
				linkProperties.remove( "objName" ); //No I18N
			}
		}

		link.setProperties( linkProperties );

		boolean status = false;
		ManagedObject obj = null;
		// Starts empty, so MOProperties is sent only when a managed object with properties was
		// found.
		Hashtable moProperties = new Properties();

		// When the consistency check is disabled, the managed object is not looked up or checked,
		// and no MOProperties go to clients.
		boolean callCheckTheLinkProperties = ! getDisableConsistencyCheck(linkProperties);

		int objectsToLinksTables = 1;

		if( callCheckTheLinkProperties) {
			// Check the link properties against its managed object.
			try {
				obj = getManagedObject( link.getObjName() );
				if(obj != null) {
					moProperties = obj.getProperties();
				}
				status = checkTheLinkProperties( link, obj );
			} catch (NmsStorageException nse) {
				String message = NmsUtil.GetString("Storage exception while checking properties before adding MapLink : ") + link+" : "+nse;		//No I18N
				NmsLogMgr.MAPERR.fail(message, nse);
				throw nse;
			} catch (UserTransactionException ute) {		//No I18N
				String message = NmsUtil.GetString("Transaction exception while checking properties before adding MapLink : ") + link+" : "+ute;		//No I18N
				NmsLogMgr.MAPERR.fail(message, ute);
				throw ute;
			} catch( Exception e ) {
				String message = NmsUtil.GetString("Exception while checking properties before adding MapLink : ") + link+" : "+e;		//No I18N
				NmsLogMgr.MAPERR.fail(message, e);
				return false;
			}

			if( !status ) {
				String message = NmsUtil.GetString("Problem in checking properties of MapLink before adding : ") + link;		//No I18N
				NmsLogMgr.MAPERR.fail(message, null);
				return false;
			}
		}

		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")+link);		//No I18N
		
		try {

			String objKey = link.getObjKey();
			// Only links bound to an object key are entered in the object-to-links table.
			if( objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null") ) { //No I18N
				addIntoObjectsToLinks( objKey, link.getKey() );
			}

		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}

		try {
			// The table entry and the link are added in one transaction, so on a storage or
			// general failure the rollback undoes both together.
			MapManager.comapi.addObject( link );
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message,  ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}


		// The ADD instruction is sent only after commit.
		commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")+link);		//No I18N

		/** Create the ADD link instruction and send it */
		Instruction ins = new Instruction( Instruction.ADD, "link" ); // No I18N

		// Clients get the map key with the owner, not the bare map name.
		ins.setParameter( "map", mapKey ); //No I18N
		ins.setParameter( "link", link.getKey() ); //No I18N
		ins.setParameter( "properties", link.getProperties() ); //No I18N
		if(moProperties != null && !moProperties.isEmpty()) {
			ins.setParameter("MOProperties", moProperties);		//No I18N
		}

		notificationHandler.processNotification(ins);
		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE . Map : ")+mapKey+NmsUtil.GetString(". Link : ")+link.getKey()+"\n"); 
		return true;
	}

	/**
	 * The <code> boolean </code> addLink method is used when you have
	 * and instance of a <code> MapLink </code> created. Just pass the MapLink object
	 * to this method.
	 * @exception NmsStorageException, UserTransactionException if there is any problems in accessing storage.
	 * @throws NmsStorageException, UserTransactionException
	 */
	boolean addLink( MapLink link, ManagedObject obj ) throws NmsStorageException, UserTransactionException {

		if( link == null ) return false;

		printDebugMessage(NmsUtil.GetString("addLink.Link : "+link.getProperties()));		//No I18N
		// A link whose key already exists is rejected before any other check.
		Object o = findMe( link.getKey() );
		if ( o != null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ")+link.getKey()+NmsUtil.GetString(". Object with the same key already exists."), null);		//No I18N
			return false;
		}

		String mName = link.getMapName();
		if ( mName == null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ") + link.getName()+"\t"+mName+ NmsUtil.GetString(". No mapname specified "), null);		//No I18N
			return false;
		}

		if(!mName.endsWith(".netmap")) { //No I18N
			mName =  mName + ".netmap"; //No I18N
		}        

		// The suffix is set on the link before getMapKey, so the key checked below includes
		// ".netmap".
		link.setMapName( mName );

		String mapKey = link.getMapKey();
		if ( !mapHandler.mapExists( mapKey ) ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ")+link.getKey()+ NmsUtil.GetString(" . No such map: ") + mapKey, null);		//No I18N
			return false;
		}
	
		ManagedObject mo = obj;

		// A supplied managed object is used only if its key matches the link's objKey. Otherwise
		// the object is looked up again by objName.
		if ( mo != null && (link.getObjKey() == null || !link.getObjKey().equals(mo.getKey())) ) {
			mo = null;	
		}
		
		if( mo == null ) {
			mo =  getManagedObject( link.getObjName() );
		}
		

		Hashtable moProperties = null;
		if( mo != null ) {
			moProperties = mo.getProperties();
		}

		String objName = link.getObjName();
		// A link that names an object which cannot be found is rejected. A link with no objName is
		// allowed.
		if( objName != null && !objName.trim().equals("") && !objName.trim().equals("null") && mo == null ) { //No I18N
			String message = NmsUtil.GetString("Cannot add MapLink  :") + link+ NmsUtil.GetString("  : Invalid objName ") + objName; 
				NmsLogMgr.MAPERR.fail(message, null);
			return false;
		}

		boolean status = false;

		int objectsToLinksTables = 1;

		try {

			// Unlike the properties-based overload, this check always runs and cannot be disabled.
			status = checkTheLinkProperties( link, mo );

		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while updating link properties before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while updating link properties before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while updating link properties before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			return false;
		}

		if( !status ) {
			String message = NmsUtil.GetString("Error occurred while checking the properties of link before adding link to database ")+link;		//No I18N
			NmsLogMgr.MAPERR.fail(message, null);
			return false;
		}


		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")+link);		//No I18N

		try {

			String objKey = link.getObjKey();
			if( objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null") ) { //No I18N
				addIntoObjectsToLinks( objKey, link.getKey() );
			}
		
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while updating link properties before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while updating link properties before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while updating link properties before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}

		try {
			MapManager.comapi.addObject( link );
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}


		commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")+link);		//No I18N

		Instruction ins = new Instruction( Instruction.ADD, "link" ); // No I18N

		ins.setParameter( "map", mapKey ); //No I18N
		ins.setParameter( "link", link.getKey() ); //No I18N
		ins.setParameter( "properties", link.getProperties() ); //No I18N
		if(moProperties != null && !moProperties.isEmpty()) {
			ins.setParameter("MOProperties", moProperties);		//No I18N
		}

		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE . Map : ")+mapKey+NmsUtil.GetString(". Link : ")+link.getKey()+"\n"); 
		notificationHandler.processNotification( ins );
		return true;

	}

}//end of MapCustomController
