package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVectortable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class MapCustomController implements Serializable {
    /**
     * Being transient, this table is not written when the controller is serialized.
     */
    transient DBVectortable objectsToLinksHash = null;
  	MapLockUtil lockMMO = null;
    MapHandler mapHandler = null;
    private TransactionAPI transAPI;
   	private MapNotificationHandler notificationHandler;
    
	/**
	 * Adds the group when no object has its key, and otherwise updates it inside a transaction and
	 * then notifies clients. Returns false for a null key or properties, a missing "name", an
	 * unknown map, or a key already held by a non-group object.
	 */
	boolean addOrUpdateGroup(String mapKey, Properties mapProps, String objChangeTag ) throws NmsStorageException,UserTransactionException {
		if(mapKey == null)
			return false;
        if(mapProps == null)
            return false;
		String ownerName = null;
        String mapName   = null;
		// getWithTabs appends "\tNULL" to a key with no owner part, so when keys is not null it
		// always has at least two entries. For example, "Campus" becomes {"Campus", "NULL"}. A
		// null, empty or tabs-only key gives null.
		String [] keys   = getArrayFromKey(getWithTabs(mapKey));
		if(keys==null)
			return false;
		// The owner comes from the key, so any "ownerName" sent in the properties is discarded and
		// never stored on the group.
		mapProps.remove("ownerName");	//No I18N
        mapName   = keys[0];
        ownerName = keys[1];
        // For example, "Campus" with owner "admin" gives mapName "Campus.netmap" and fullMapKey
        // "Campus.netmap\tadmin". With owner "NULL", fullMapKey is just "Campus.netmap".
        if( !mapName.endsWith(".netmap") )//No I18N
            mapName += ".netmap";//No I18N
        String fullMapKey = mapName;
        if( !ownerName.equals("NULL") )//No I18N
            fullMapKey += "\t"+ownerName;//No I18N
        String groupName = mapProps.getProperty("name");//No I18N
        if(groupName == null) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup. No name specified "),null); //No I18N
            return false;
        }
        if(! mapHandler.mapExists(fullMapKey) ) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup ")+groupName+NmsUtil.GetString(". No such map : ")+mapKey,null);//No I18N
            return false;
        }
        MapGroup mapGroup = null;
        try {
            // The group lookup key always carries the owner, even the literal "NULL", for example
            // "Routers\tCampus.netmap\tNULL". fullMapKey leaves the owner off in that case.
            Object obTemp = MapManager.comapi.getObject(groupName + "\t" + mapName + "\t" + ownerName);//No I18N
            if( obTemp == null )
                mapGroup = null;
            else if ( ! (obTemp instanceof MapGroup) ) {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup ")+groupName+"\t"+mapKey+NmsUtil.GetString(". Object with the same key already exists."),null);//No I18N//No I18N
                return false;
            }
            else
                mapGroup = (MapGroup) obTemp;
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
		boolean result = true;
		if(mapGroup == null) {
			printDebugMessage(NmsUtil.GetString("addGroup invoked from Client. Map : ")+mapName+NmsUtil.GetString(". Properties : ")+mapProps);//No I18N
            return addGroupInternal(mapName,ownerName,mapProps,objChangeTag);
		}
		else {
			printDebugMessage(NmsUtil.GetString("updateGroup invoked from Client. Map : ")+mapName+NmsUtil.GetString(". Properties : ")+mapProps);//No I18N
   			Vector foundMO           = new Vector(1);
            Hashtable oldMOP         = null;
            ManagedObject newMo      = null;
			Hashtable newMOP         = null;
            Vector foundMMO          = new Vector(1);
            ManagedMapObject mapObj  = null;
			// The MO properties are captured before the objName check, so the UPDATE instruction
			// can carry both the old and the new properties.
			ManagedObject mo = getManagedObject(mapGroup.getObjName());
            if(mo != null)
                oldMOP = mo.getProperties();
            try {
                // This fills foundMO and foundMMO as output vectors. It runs before the
                // transaction begins, so a failure here returns or rethrows with nothing to roll
                // back.
                result = checkForChangeOfObjName(mapName,ownerName,mapProps,mapGroup,mo,foundMO,foundMMO,objChangeTag);
            }
            catch(NmsStorageException sex) {
                String errMsg = NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                throw sex;
            }
            catch(UserTransactionException utex) {
                String errMsg = NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                String errMsg = NmsUtil.GetString("Exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                result = false;
            }
            if(!result)
                return result;
            if(foundMMO.size()!=0)
                mapObj = (ManagedMapObject)foundMMO.elementAt(0);
            String errMsg = NmsUtil.GetString("Error occurred while beginning transaction before updating MapGroup ( invoked from client ) : ")+mapGroup;//No I18N
            beginTransaction(errMsg);
            try {
                result = updateObjectOnChangeOfObjName(mapName,ownerName,mapProps,mapGroup,mapObj);
            }
            catch(NmsStorageException sex) {
                errMsg = NmsUtil.GetString("Storage exception while handling mapGroup for change in ObjName before updating MaGroup : ")+mapGroup+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                transAPI.rollback(errMsg);
                throw sex;
            }
            catch(UserTransactionException utex) {
                errMsg = NmsUtil.GetString("Transaction exception while handling mapGroup for change in ObjName before updating MapGroup : ")+mapGroup+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                errMsg = NmsUtil.GetString("Exception while handling mapGroup for change in ObjName before updating MapGroup : ")+mapGroup+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                transAPI.rollback(errMsg);
                return false;
            }
            if(!result) {
                errMsg = NmsUtil.GetString("Error occurred while updating the MapGroup for change in objName : ")+mapGroup.getName();//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,null);
                transAPI.rollback(errMsg);
                return false;
            }
            // "mapName" is dropped so that it is not stored as a group property. The map comes
            // from the key.
            mapProps.remove("mapName");
            // Old user properties are cleared first, so properties absent from mapProps do not
            // survive on the group after setProperties.
            if(mapGroup.getUserProperties() != null)
                mapGroup.getUserProperties().clear();
            try {
                mapGroup.setProperties(mapProps) ;
                MapManager.comapi.updateObject(mapGroup);
            }
            catch(NmsStorageException sex) {
                errMsg = NmsUtil.GetString("Storage exception while updating MapGroup : ")+mapGroup.getKey()+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                transAPI.rollback(errMsg);
                throw sex;
            }
            catch(UserTransactionException utex) {
                errMsg = NmsUtil.GetString("Transaction exception while updating MapGroup : ")+mapGroup.getKey()+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                errMsg = NmsUtil.GetString("Exception while updating MapGroup : ")+mapGroup.getKey()+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                transAPI.rollback(errMsg);
                return false;
            }
            errMsg = NmsUtil.GetString("Exception while committing transaction after updating MapGroup ( invoked from client ) : ")+mapGroup;//No I18N
			// The commit comes before the instruction is sent, so clients are only told about a
			// group update that has been stored.
			commitTransaction(errMsg);
            if(foundMO.size()!=0)
                newMo = (ManagedObject)foundMO.elementAt(0);
            if(newMo != null)
                newMOP = newMo.getProperties();
            Instruction ins = new Instruction(Instruction.UPDATE,"group");//No I18N
            ins.setParameter("map",mapGroup.getMapKey());//No I18N
            ins.setParameter("group",mapGroup.getKey());//No I18N
            // A clone is passed, so later changes to mapProps do not alter the properties the
            // instruction carries.
            ins.setParameter("properties",(Properties)mapProps.clone());//No I18N
            // Empty or missing property tables are left out of the instruction rather than sent
            // empty.
            if(oldMOP != null && !oldMOP.isEmpty() )
                ins.setParameter("oldMOProperties",oldMOP);//No I18N
            if(newMOP!= null && !newMOP.isEmpty())
                ins.setParameter("newMOProperties",newMOP);//No I18N
            printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+mapGroup.getMapKey()+NmsUtil.GetString(". Group : ")+mapGroup.getKey());//No I18N
            notificationHandler.processNotification(ins);
            return true;
		}
	}
    
    private void updateInterface(String type, ManagedObject copy, ManagedObject orig) throws NmsStorageException,UserTransactionException {

		String moName = orig.getKey();
		printDebugMessage(NmsUtil.GetString("UpdateInterface.Type : ")+type+NmsUtil.GetString(". MO Name : ")+moName);//No I18N
		
        // Check if MO has a handle in DB
        // If it has, update the ManagedMapObject from the MO and update DB
	
		boolean doSpecialUpdate = false;
		// The object returned by checkOut is released with lockMMO.unLock below, in the
		// storage-failure branch and in the finally block of the special update.
		ManagedMapObject mmo = checkOut(moName);
		if(mmo == null)	
	      {
		  NmsLogMgr.MAPERR.fail("Unable to process "+type+" notification for interface "+orig+". No ManagedMapObject found.",null );//No I18N
		  return;
	      }	      
		// startsWith is used, so type strings with extra text after these prefixes are also
		// handled here.
		if(type.startsWith("Status Update") || type.startsWith("Manage Update") || type.startsWith("Discover Update") || type.startsWith("StatusPollEnabled Update") || type.startsWith("IpAddress Update") )//No I18N//No I18N
		   {

		       mmo.update(copy,orig,true);
		       try
			     {
				 MapManager.comapi.updateObject(mmo);
				 doSpecialUpdate = true;
			     }
		       catch(NmsStorageException sex)
			     {
				 NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ")+mmo.getKey()+" : "+sex,sex);//No I18N
				 lockMMO.unLock(mmo);
				 throw sex;
			     }				
		   }//No I18N
		else if(type.startsWith("Property Update"))//No I18N
			doSpecialUpdate = true;
		if( doSpecialUpdate )
		      {
			  // The object is queued before updateSpecial is called, and only when the status-type
			  // update succeeded or the type is a property update.
			  addToQueue(mmo);
			  try
				{
				    MapManager.comapi.updateSpecial(mmo);
				}
			  catch(NmsStorageException sex)
				{
				    throw sex;
				}
			  catch(UserTransactionException utex)
				{
				    throw utex;
				}
			  catch(Exception ex)
				{
				    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating (Special Update) ManagedMapObject : ")+mmo.getKey()+" : "+ex,ex);//No I18N
				}
			  finally
				{
				    // This runs whether updateSpecial succeeds, throws or has its error logged and
				    // swallowed, so the lock is dropped on every path through this block.
				    lockMMO.unLock(mmo);
				}
		      }
	}

    /**
     * Link entries are "name\tmap" or "name\tmap\towner", and any other shape is skipped. For
     * example, "L1\tCampus.netmap\tadmin" calls updateLink("Campus.netmap\tadmin") with name "L1"
     * and the MO's status and managed flags.
     */
    private void updateLinks(String type,ManagedObject orig) throws NmsStorageException,UserTransactionException {
     
		Vector links = null;
		String [] parts = null;

		if(type.startsWith("Status Update") || type.startsWith("Manage Update"))//No I18N//No I18N
		    {
			links = (Vector)objectsToLinksHash.get( orig.getKey() ) ;
			if(links != null)
			 {
				for(int i=0;i<links.size();i++)
				{
					parts = getArrayFromKey((String)links.elementAt(i));
					if(parts == null)
						continue;
					int length = parts.length;
					if(length != 2 && length != 3)
						continue;
					Properties props = new Properties();
					props.put("status", String.valueOf(orig.getStatus()) );//No I18N
					props.put("managed", String.valueOf(orig.getManaged()) );//No I18N
					props.put("name",parts[0]);//No I18N
					if(length == 2)
						updateLink( parts[1],props );
					else
						updateLink( parts[1]+"\t"+parts[2], props );//No I18N
				}
			 }
		    }//No I18N
		else if(type.startsWith("Deleted"))//No I18N
		    {
			objectsToLinksHash.remove( orig.getName() );
			// saveState persists the removal of the object's link list.
			objectsToLinksHash.saveState();
		    }
	}
        
	/**
	 * StringTokenizer drops empty tokens. So "a\t\tb" yields {"a", "b"}, not three parts, and null
	 * is returned only for a null key or one with no tokens at all.
	 */
	private String [] getArrayFromKey(String key) {
		if(key == null)
			return null;
		StringTokenizer parts = new StringTokenizer(key,"\t");
		int tot = parts.countTokens();
		if(tot == 0)
			return null;
		String tokens[] = new String[tot];
		int i=0;
		while(i<tokens.length) {
			tokens[i] = parts.nextToken();
			i++;
		}
		return tokens;
	}
    
	/**
	 * A one-token key gets the "NULL" owner appended, so "Campus" becomes "Campus\tNULL". Keys
	 * with two or more tokens come back unchanged.
	 */
	String getWithTabs( String key )
	{
		if( key == null )
			return null;
		StringTokenizer parts = new StringTokenizer(key,"\t");
		int tot = parts.countTokens();
		if(tot == 0)
			return null;
		else if(tot == 1)
			key = key + "\t" + "NULL";
		return key;
	}

    /**
     * Nothing is stored when no default symbols are created. The ManagedMapObject is added before
     * the symbols go through the map filters. A failure other than a storage or transaction
     * exception is logged and stops the procedure.
     */
    private void addProcedure( ManagedObject moo ) throws NmsStorageException,UserTransactionException {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+moo.getName()+NmsUtil.GetString(". Type : Added. MO Properties : ")+moo.getProperties());//No I18N
        Vector defSym = createDefaultSymbols(moo);
        if(defSym == null)
            return;
        ManagedMapObject mmo = new ManagedMapObject(moo);
        try {
            MapManager.comapi.addObject( mmo );
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
        catch(UserTransactionException utex) {
            throw utex;
        }
        catch(Exception ex) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while adding ManagedMapObject : ")+moo.getKey()+" : "+ex,ex);//No I18N
            return;
        }
        printDebugMessage(NmsUtil.GetString("Symbols passed through MapFilters : ")+defSym);//No I18N
        defSym = passThroughMapFilters(defSym,moo);
        if(defSym != null) {
            printDebugMessage(NmsUtil.GetString("Symbols returned by MapFilters : ")+defSym);//No I18N
            for( int i = 0 ; i < defSym.size() ; i++ ) {
                MapSymbol sym = (MapSymbol) defSym.elementAt(i);
                // Null entries left by the filters are skipped.
                if( sym ==null )
                    continue;
                String mapKey = sym.getMapKey();
                if( sym instanceof MapLink)
                    addLink((MapLink)sym,moo); //No I18N
                else if(sym instanceof MapContainer)
                    addContainer( mapKey , sym.getProperties() ); //No I18N
                else if(sym instanceof MapGroup)
                    addGroup( mapKey, sym.getProperties() );//No I18N
                else
                    addSymbol( mapKey, sym.getProperties() );//No I18N//No I18N
            }
        }
    }
        
	/**
	 * Removes symbols, then links, then groups, then containers that refer to this MO's name and
	 * owner. After that the MO is dropped from the memory table.
	 */
	private void deleteProcedure( ManagedObject moo ) throws NmsStorageException,UserTransactionException {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+moo.getName()+NmsUtil.GetString(". Type : Deleted. MO Properties : ")+moo.getProperties());//No I18N
        Properties props = new Properties();
        props.put("objName",moo.getName());//No I18N
        String owner = moo.getOwnerName();
        // The owner is normalised to "NULL" for null or any-case "null", so that it matches how
        // symbols store a missing owner.
        if( owner == null || owner.equalsIgnoreCase("null") )//No I18N
            props.put("ownerName","NULL");//No I18N
        else
            props.put("ownerName",owner);//No I18N
        try {
            Vector vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapSymbol",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapSymbol with objName : ")+moo.getName()+NmsUtil.GetString("MapSymbol : ")+element);//No I18N
                    // Each key is split at its first tab: the part before it is the symbol name
                    // and the rest is the map key. For example, "R1\tCampus.netmap\tadmin" calls
                    // deleteSymbol("Campus.netmap\tadmin", "R1").
                    deleteSymbol(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapLink",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapLink with objName : ")+moo.getName()+NmsUtil.GetString("MapLink : ")+element);//No I18N
                    deleteLink(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapGroup",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapGroup with objName : ")+moo.getName()+NmsUtil.GetString("MapGroup : ")+element);//No I18N
                    deleteGroup(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapContainer",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapContainer with objName : ")+moo.getName()+NmsUtil.GetString("MapContainer : ")+element);//No I18N
                    deleteContainer(  element.substring(index+1) , element.substring(0,index));
                }
            }
            MapManager.comapi.removeFromMemoryTable(moo.getKey());
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
    }
    
    /**
     * The lookup key is objName alone for a "NULL" owner, otherwise objName\towner. Two-part link
     * entries match only when the owner is "NULL".
     */
    private boolean doesALinkRepresentingThisObjectExist(String objName,String mapName,String owner) throws NmsStorageException,UserTransactionException {
        if(owner == null) 
            owner = "NULL";//No I18N
        String key = objName;
        if(!owner.equals("NULL"))//No I18N
            key += "\t"+owner;//No I18N
        Vector linkKeys =  (Vector)objectsToLinksHash.get(key);
        if(linkKeys== null )
            return false;
        String [] parts  = null;
        for(int i=0;i<linkKeys.size();i++) {
            parts = getArrayFromKey((String)linkKeys.elementAt(i));
            if(parts == null )
                continue;
            int length = parts.length;
            if(length != 2 && length != 3)
                continue;
            if(length == 2) {
                if( parts[1].equals(mapName) && owner.equals("NULL"))//No I18N
                    return true;
            }
            else {
                if( parts[1].equals(mapName) && parts[2].equals(owner))//No I18N
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if a map symbol was added to or removed from mmo. A null mmo gives false.
     */
    private boolean updateObjectProcedure ( ManagedObject moo , ManagedMapObject mmo ) throws NmsStorageException,UserTransactionException {
        boolean changed = false;
        if(mmo == null)
            return changed;
        Properties mop = moo.getProperties();
        printDebugMessage(NmsUtil.GetString("MO properties in UpdateObjectProcedure : ")+mop);//No I18N
        Enumeration enum1 = mapHandler.getCustomMapNames().elements();	//Iterate thro list of custom map names
        while ( enum1.hasMoreElements() ) {
            String mapKey = (String)enum1.nextElement();
            Properties basicProps = getCustomProps(mapKey);
            if(basicProps==null)
                continue;
            // The owner taken from the map key is added to the criteria before the MO's properties
            // are checked against them.
            basicProps.put("ownerName",getOwnerNameFromMapKey(mapKey)); //No I18N
            printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ")+moo.getName()+NmsUtil.GetString(" are checked against the CustomMap : ")+mapKey+NmsUtil.GetString(" Criteria."));//No I18N
			if(checkAgainstMap(basicProps,mop)) {
                printDebugMessage(NmsUtil.GetString("MO : ")+moo.getName()+NmsUtil.GetString(" matches the CustomMap criteria.CustomMapName : ")+mapKey);//No I18N
				if( ! mmo.doesItBelongToMap(mapKey) ) {
                    // No symbol is added when a link already represents this object on the map.
                    if( ! doesALinkRepresentingThisObjectExist(mmo.getObjName(),mapKey,mmo.getOwnerName()) ) {
                        MapSymbol mapSym = createMapObj(moo);
                        // For example, "Campus.netmap\tadmin" sets map "Campus.netmap" and owner
                        // "admin". A key without a tab sets only the map name.
                        int idx = mapKey.indexOf("\t");//No I18N
                        if(idx==-1)
                            mapSym.setMapName(mapKey);
                        else {
                            mapSym.setMapName( mapKey.substring(0,idx) );
                            mapSym.setOwnerName( mapKey.substring(idx+1,mapKey.length()) );
                        }
                        if( mmo.addMapSymbol( mapSym , true ) )
                            changed = true;
                    }
				}
			}
			else {
                    // An MO that no longer matches the criteria loses its symbol on that map, if
                    // it has one.
                    if( mmo.deleteMapSymbol( mapKey ,  true ) ) {//No I18N
                        printDebugMessage(NmsUtil.GetString("MO does not satisfy ")+mapKey+NmsUtil.GetString(" criteria."));//No I18N
                        changed = true;
                    }
			}
		}
		return changed;
	}
}
