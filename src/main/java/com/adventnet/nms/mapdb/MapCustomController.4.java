package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * Adds or updates map links for a map. Each change is validated first, written inside one
 * transaction, and announced through the notification handler only after a successful commit.
 */
class MapCustomController implements Serializable
{

    /**
     * addOrUpdateLink calls mapHandler without a null check, so this must be set before any link
     * is added or updated.
     */
    MapHandler mapHandler = null;

   private TransactionAPI transAPI;

   private MapNotificationHandler notificationHandler;

    /**
     * This method is used to update/add a MapLink into a map. If the link is already existing it would update the link.
     * The returnvalue represents the result of the Update.
     */
    boolean addOrUpdateLink(String key,Properties linkProperties,String scopeParamsAsString)
                                                        throws NmsStorageException,UserTransactionException{

        // check for key, e.g. mapTotal.netmap\tadmin
        if(key == null){
            // A null key or null properties returns false without logging anything.
            return false;
        }

        // check for properties
        if(linkProperties == null ){
            return false;
        }

        // get the pair array
        String[] pair = getArrayFromKey(getWithTabs(key));

        if(pair == null){
            // A key that cannot be split into a map name and an owner is rejected without a log
            // entry.
            return false;
        }

        // ownerName is taken from the key
        linkProperties.remove("ownerName");

        String mapName = pair[0];
        String owner   = pair[1];

        // The map name is normalised, e.g. "mapTotal" becomes "mapTotal.netmap"; a name already
        // ending in ".netmap" is left unchanged.
        if(!mapName.endsWith(".netmap")){
            mapName = new StringBuffer().append(mapName).append(".netmap").toString();
        }

		String mapTabName = mapName;// map name with the owner appended unless it is NULL

        // The literal owner "NULL" means the map table name has no owner part, e.g.
        // "mapTotal.netmap" rather than "mapTotal.netmap\tadmin".
        if(!owner.equals("NULL")){
            mapTabName = new StringBuffer().append(mapTabName).append("\t").append(owner).toString();
        }

        String linkName = linkProperties.getProperty("name");
        if(linkName == null){
		NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update map symbol in map ")).append(key).append(NmsUtil.GetString(". symbol name is null ")).toString(),null);
            return false;
        }
        // Link keys always carry the owner, even "NULL", e.g. "r1-r2\tmapTotal.netmap\tadmin" or
        // "r1-r2\tmapTotal.netmap\tNULL".
        String linkKey = new StringBuffer().append(linkName).append("\t").append(mapName).append("\t").append(owner).toString();

        // Update or add ?
        Object obj = null;
        MapLink    symbol     = null;
        Properties MOProperties    = null;
        Properties oldMOProperties = null;

        // Map existence is checked with the table name, while the link itself is looked up by its
        // own three-part key.
        if(mapHandler.mapExists(mapTabName)){
            try{
                obj = MapManager.comapi.getObject(linkKey);
            }
            catch(NmsStorageException nmsEx){
                throw nmsEx;
            }
            if(obj == null){
                symbol = null;
            }
            else{
		// A non-link object already stored under the same key blocks the add, and the method
		// returns false.
		if(!(obj instanceof MapLink)){
                    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink ")).append(linkProperties.getProperty("name")).append("\t").append(key).append(NmsUtil.GetString(". Object with the same key already exists.")).toString(),null);
                    return false;
                }
                symbol = (MapLink)obj;
            }

        }else{// map doesnt exists
           NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(linkProperties.getProperty("name")).append("\t").append(key).append(NmsUtil.GetString(". No such map: ")).append(key).toString(),null);
            return false;
        }


        Instruction instruction = null;
        if(symbol == null){// add
            printDebugMessage(new StringBuffer().append(NmsUtil.GetString("addLink invoked from Client. Map : ")).append(mapName).append(NmsUtil.GetString(". Properties : ")).append(linkProperties).toString());
            symbol = new MapLink();
            linkProperties.put("mapName",mapName);
            linkProperties.put("ownerName",owner);

            // an empty objName means that no object is linked
            String linkObjName = (String)linkProperties.getProperty("objName");
            // A blank or whitespace-only objName is removed, so the new link refers to no object.
            if(linkObjName != null && linkObjName.trim().equals("")){
                linkProperties.remove("objName");
            }

            symbol.setProperties(linkProperties);

            // check for objName
            ManagedObject   mo  = getManagedObject(symbol.getObjName());
            if(mo != null){
                MOProperties = mo.getProperties();
            }

            // When there is no managed object, MOProperties is still null here and the scope check
            // receives null.
            boolean inScope = checkIfUpdateWithInScopeCriteria(scopeParamsAsString, MOProperties);
            if(!inScope){
                NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink  : ")).append(symbol.getKey()).append(NmsUtil.GetString(" . The ManagedObject : ")).append(symbol.getObjName()).append(NmsUtil.GetString(" is out of Scope.")).toString(),null);
                // inScope is always false at this point, so this returns false.
                return inScope;
            }
            

            
            //Invalid objName - cannot add maplink!
            if((linkObjName != null && !linkObjName.trim().equals("") && !linkObjName.trim().equals("null")) && ( mo == null )){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink  :")).append(symbol).append(NmsUtil.GetString("  : Invalid objName : ")).append(linkObjName).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                return false;
            }

            boolean propertiesOK = false;
            try{
                propertiesOK = checkTheLinkProperties(symbol,mo);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                return false;
            }
            
            if(!propertiesOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Problem in checking properties of MapLink before adding : ")).append(symbol).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                return false;
            }
            
            // The transaction starts only after every validation step, so the earlier returns have
            // nothing to roll back.
            beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")).append(symbol).toString());

            try{
                String objKey = symbol.getObjKey();
                // Blank keys and the literal "null" are skipped, so only links tied to a real
                // object are recorded in the object-to-links mapping.
                if(objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null")){
                    addIntoObjectsToLinks(objKey,symbol.getKey());
                }
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }
            
            if(!propertiesOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Cannot set properties to link before adding MapLink ")).append(symbol).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                transAPI.rollback(errStr);
                return false;
            }
            
            try{
                MapManager.comapi.addObject(symbol);

            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }

            // The commit comes before the notification, so clients are never told about an add
            // that was rolled back.
            commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")).append(symbol).toString());            

            // add ok
            instruction = new Instruction(Instruction.ADD, "link");
            // Managed object properties are attached only when they exist and are not empty.
            if((MOProperties != null) && (!MOProperties.isEmpty())){
                instruction.setParameter("MOProperties",MOProperties);
            }

        }else{// update
            printDebugMessage(new StringBuffer().append(NmsUtil.GetString("updateLink invoked from Client. Map : ")).append(mapName).append(NmsUtil.GetString(". Properties : ")).append(linkProperties).toString());
            
            Vector    newMOHolder        = null;
            Vector    toBeDeletedMapLink = null;
            ManagedMapObject toBeDeletedMapLinkMapObject  = null;
            ManagedObject   currentManagedObject = null;
            ManagedObject   newManagedObject     = null;
            Properties      newObjNameMoProps       = null;



            // These one-element vectors are out-parameters: checkForChangeOfObjName may put the
            // new managed object or a map object to delete at index 0.
            newMOHolder        = new Vector(1);
            toBeDeletedMapLink = new Vector(1);
            toBeDeletedMapLinkMapObject = null;


            // Handle object name change.... start
            currentManagedObject = getManagedObject(symbol.getObjName());
            if(currentManagedObject != null){
                oldMOProperties = currentManagedObject.getProperties();
            }
            boolean result = false;
            try{
                // A false result here ends the update before any transaction has begun.
                result = checkForChangeOfObjName(mapName,owner,linkProperties,symbol,currentManagedObject,newMOHolder,toBeDeletedMapLink,scopeParamsAsString);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                return false;
            }
            if(!result){
                return result;
            }
            
            // mapName is dropped from the incoming properties before they are applied to the
            // existing link below.
            linkProperties.remove("mapName");
            // removing previous userProperties
            if(symbol.getUserProperties() != null){
                symbol.getUserProperties().clear();
            }
            // Handle object name change.... end

            if(toBeDeletedMapLink.size() != 0){
                // The element at index 0 is taken to be a ManagedMapObject. It stays null when no
                // map object has to be deleted.
                toBeDeletedMapLinkMapObject = (ManagedMapObject)toBeDeletedMapLink.elementAt(0);
            }

            beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before updating MapLink ( invoked from client ) : ")).append(symbol).toString());

            // The objName-change handling and the property update share one transaction, so a
            // failure in either rolls back both.
            boolean somethingOK = false;
            try{
                somethingOK = updateLinkOnChangeOfObjName(mapName,owner,linkProperties,symbol,toBeDeletedMapLinkMapObject);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }
            
            if(!somethingOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Error occurred while updating the MapLink for change in objName : ")).append(symbol.getName()).toString();
                NmsLogMgr.MAPERR.fail(errStr,null);
                transAPI.rollback(errStr);
                return false;
            }
            
            try{
                // The new properties are applied to the link in memory and then written to storage
                // within the same transaction.
                symbol.setProperties(linkProperties);
                MapManager.comapi.updateObject(symbol);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }

            commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after updating MapLink ( invoked from client ) : ")).append(symbol).toString());
            
            // the managed object found by checkForChangeOfObjName, if any
            if(newMOHolder.size() != 0){
                newManagedObject = (ManagedObject)newMOHolder.elementAt(0);
            }
            if(newManagedObject != null){
                newObjNameMoProps = newManagedObject.getProperties();
            }
                
            instruction = new Instruction(Instruction.UPDATE, "link");
            // The old and new managed object properties are attached only when present and
            // non-empty, so receivers must cope with either being absent.
            if((oldMOProperties != null) && (!oldMOProperties.isEmpty())){
                instruction.setParameter("oldMOProperties",oldMOProperties);
            }
            if((newObjNameMoProps != null) && (!newObjNameMoProps.isEmpty())){
                instruction.setParameter("newMOProperties",newObjNameMoProps);
            }

        }

        // Both branches always assign instruction, so these parameters are set for adds and
        // updates alike.
        instruction.setParameter("map",mapTabName);
        instruction.setParameter("link",symbol.getKey());
        // A clone is sent, a shallow copy of the Properties table, so later changes to the
        // caller's linkProperties do not alter the sent instruction.
        instruction.setParameter("properties",(Properties)linkProperties.clone());

        printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Instruction sent to FE. Map : ")).append(mapTabName).append(NmsUtil.GetString(". Link : ")).append(symbol.getKey()).toString());
        notificationHandler.processNotification(instruction);

        return true;
    }


    /**
     * checks the values for the x,y,height and width and sets a default value for them if invalid.
     */
    private void checkLocationAndDimension(Properties prop){
        // name is used only in the log message when a value cannot be parsed.
        String name = prop.getProperty("name");
        String ar[] = {"x","y","height","width"};
        for(int i = 0 ; i < ar.length ; i++){
            String val = (String)prop.getProperty(ar[i]);
            // A missing or empty value is left as it is, with no default applied.
            if(val == null || val.equals("")){
                continue; 
            } else {
                try{
                    val = (String)prop.getProperty(ar[i]);
                    int intVal = Integer.parseInt(val);
                    // Negative values are replaced: height and width (ar[2], ar[3]) become "75", x
                    // and y become "0". For example, width "-5" becomes "75" and y "-3" becomes
                    // "0".
                    if(intVal < 0){
                        if((ar[i].equals(ar[2])) || (ar[i].equals(ar[3]))){
                            prop.put(ar[i],"75");
                        } else {
                            prop.put(ar[i],"0");
                        }
                    }
                } catch(NumberFormatException nfe){
                    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception occurred while setting ")).append(ar[i]).append(NmsUtil.GetString(" for mapsymbol : ")).append(name).toString(), nfe);
                    if((ar[i].equals(ar[2])) || (ar[i].equals(ar[3]))){
                        prop.put(ar[i],"75");
                    } else {
                        prop.put(ar[i],"0");
                    }
                }
            }
        }
    }
}
