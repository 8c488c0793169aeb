package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVectortable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.util.Queue;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Transient fields are not serialized, and field initializers do not run when an instance is
 * deserialized, so after deserialization conffile, que and the handlers are null until init and
 * initializeTransientFields run again.
 */
class MapCustomController implements Serializable
{
    transient DBVectortable objectsToLinksHash = null;
    transient  MapManager mgr;
    MapLockUtil lockMMO = null;
    boolean initialized = false;
    transient Queue que;

    transient  String conffile = PureUtils.rootDir+"/conf/maps.conf";
    transient String[] keywords = {"map"};
    MapHandler mapHandler = null;

    private TransactionAPI transAPI;
    private CustomViewScopeAPI scopeApi = null;
    private MapNotificationHandler notificationHandler;
    private MapsConfReader mapsConf = null;        

    public MapCustomController()
    {
    }

    /**
     * Failures reading maps.conf are logged, not thrown, so initialized is set to true even when
     * no configuration was loaded.
     */
    void init(final  MapManager mgr)
    {
        this.mgr = mgr;
        if( que == null)
        {
            que = new Queue();
        }
        try
        {
            this.mapsConf = new MapsConfReader(this, conffile);
            this.mapsConf.initialize();
        }
        catch (Exception e)
        {
             NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while reading conf file ")+conffile, (Throwable)e);
        }
        initialized = true;
    }

    /**
     * This sets up lockMMO, mapHandler, objectsToLinksHash and notificationHandler, which the
     * update and map methods use. It must run before any notification is processed.
     */
    void initializeTransientFields() throws NmsStorageException, UserTransactionException
    {
     
        if (que == null)
            que = new Queue();
        this.transAPI = MapServerBE.comapi.comtorel.relapi.getTransactionAPI();
        this.notificationHandler = new MapNotificationHandler();

        Connection con = null;
        // A connection is opened only in database mode. Otherwise the table below is built with a
        // null connection.
        if (MapServerBE.comapi.isDB)
        {
            try
            {
                con = MapServerBE.comapi.comtorel.relapi.getConnection();            
            }
            catch (TransactionException e)
            {
                throw new UserTransactionException(e.getMessage(), e);                
            }
        }
        mapHandler = new MapHandler(MapServerBE.comapi);

        lockMMO = new MapLockUtil(mgr);
        objectsToLinksHash = new DBVectortable("OBJECTSTOLINK",con);
        objectsToLinksHash.setLog(NmsLogMgr.MAPUSER,NmsLogMgr.MAPERR);
        objectsToLinksHash.restore();
        keywords = new String[1];
        keywords[0] = "map";
        try
        {
            mapHandler.init();
        }
        catch(NmsStorageException sex)
        {
            throw sex;
        }
        catch (Exception e)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while initializing MapHandler... "), (Throwable)e);
        }
        // The loop exits only once a non-null API is returned, so this method blocks until the
        // NmsAuthAdminAPI is available. The 500 ms sleep runs even after a successful lookup, and
        // failures are logged on every attempt.
        while(scopeApi == null)
        {
           try
           {
                scopeApi = (CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI");
                Thread.sleep(500);
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting the CustomViewScopeAPI in MapCustomController . ")+e, null);
            }
        }
    }
    

    /**
     * Returns null for an empty table. Otherwise it returns a copy without null or blank values,
     * in which "status" is renamed to "stringstatus". For example {status=up, label=" "} gives
     * {stringstatus=up}. The result can be empty but non-null when every value is blank. Keys and
     * values must be Strings or the casts fail.
     */
    Properties getCustomPropsForMapFromHash(Hashtable mapDetails)
    {
        if (mapDetails.size() == 0)
        {
            return null;
        }

        Properties customProps = new Properties();
        for (Enumeration propKeys = mapDetails.keys();propKeys.hasMoreElements();)
        {
            String key = (String)propKeys.nextElement();
            String value = (String)mapDetails.get(key);
            if ((value != null) && (!value.trim().equals("")))
            {
                customProps.put(key,value);
            }
        }

		// The entry is removed before the new key is put, so the result never holds both "status"
		// and "stringstatus".
		String mapStatus = (String)customProps.remove("status");
		if(mapStatus != null)
		{
			customProps.put("stringstatus",mapStatus);
		}

        return customProps;
    }

    Properties getMapDBPropertiesFromHash(Hashtable mapDetails)
    {
        return PureMapUtils.getMapDBPropertiesFromHash(mapDetails);
    }

    /**
     * IpAddress objects go to updateInterface. Other objects are checked out, updated, and
     * released in the finally block on every path, including the early return, when mmapobj is
     * still null.
     */
    private void updateProcedure(String updateType, ManagedObject currObj, ManagedObject newObj)  throws NmsStorageException, UserTransactionException
    {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+newObj.getName()+NmsUtil.GetString(". Type : ")+updateType+NmsUtil.GetString(" .New MO Properties : ")+newObj.getProperties());
        if(newObj instanceof IpAddress)
        {
           updateInterface(updateType, currObj, newObj);
        }
        else
        {
           ManagedMapObject mmapobj = null;
           try
           {
               mmapobj = checkOut(newObj.getKey());
               if(mmapobj == null)
                {
                    NmsLogMgr.MAPERR.fail("Unable to process "+updateType+" notification for "+newObj+". No ManagedMapObject found.", null);
                    return;
                }
                boolean updated = false;

                // Update types that match neither branch leave updated false, so the object is
                // only unlocked, not queued or saved.
                if( updateType.startsWith("Status Update") || updateType.startsWith("Manage Update") || updateType.startsWith("Discover Update") || updateType.startsWith("StatusPollEnabled Update"))
                {
                    mmapobj.update(currObj,newObj,true);
                    MapManager.comapi.updateObject(mmapobj);
                    updateObjectProcedure(newObj,mmapobj);
                    updated = true;
                }
                else if (updateType.startsWith("Property Update"))
                {
                    mmapobj.update(currObj,newObj,true);
                    MapManager.comapi.updateObject(mmapobj);
                    updateObjectProcedure(newObj,mmapobj);
                    updated = true;
                }
                if(updated)
                {
                    // Queueing and updateSpecial happen only after the object and its dependents
                    // have been updated.
                    addToQueue(mmapobj);
                    MapManager.comapi.updateSpecial(mmapobj);
                }
            }
            catch (NmsStorageException nmsEx)
            {
                throw nmsEx;
            }
            catch (UserTransactionException utEx)
            {
                throw utEx;
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while processing notification of type ")+updateType+NmsUtil.GetString(" for the ManagedObject ")+newObj, (Throwable)e);
            }
            finally
            {
                lockMMO.unLock(mmapobj);
            }
        }
    }

    /**
     * currObj is always null here, so updateProcedure receives no old object, and deletes act on
     * newObj. Map filters are skipped for adds. Storage and transaction failures are logged, not
     * rethrown.
     */
    void update(String updateType, ManagedObject newObj)
    {
            ManagedObject currObj = null;
            try
            {
                if(updateType.startsWith("Added"))
                {
                    addProcedure(newObj);
                }
                else if(updateType.startsWith("Deleted"))
                {
                    deleteProcedure(newObj);
                }
                else
                {
                    updateProcedure(updateType,currObj,newObj);
                }
                updateLinks(updateType, newObj);

                if(!updateType.startsWith("Added"))
                {
                    passThroughMapFilters(updateType, newObj);
                }
                
            }
            catch (UserTransactionException utEx)
            {
                 NmsLogMgr.MAPERR.fail("Transaction rolled back because of time out while processing ManagedObject update of type "+updateType+" for "+newObj, (Throwable)utEx);
            }
            catch (NmsStorageException nmsEx)
            {
                  NmsLogMgr.MAPERR.fail("Storage exception while processing ManagedObject update of type "+updateType+" for "+newObj, (Throwable)nmsEx);
            }
        
    }

    /**
     * Deletes act on the event's old object, while adds and updates act on the new one. The same
     * object is passed to updateLinks and to the map filters. Filters are not run for adds.
     */
    void update(TopoNotificationEvent tne)
    {
        ManagedObject currObj = null;
        ManagedObject newObj = null ;
        String updateType = null;
        try
        {
            updateType = tne.getUpdateType();
            currObj = tne.getOldManagedObject();
            newObj =  tne.getNewManagedObject();

            if(updateType.startsWith("Added"))
            {
                addProcedure(newObj);
                updateLinks(updateType, newObj);
            }
            else if(updateType.startsWith("Deleted"))
            {
                deleteProcedure(currObj);
                updateLinks(updateType, currObj);
            }
            else
            {
                updateProcedure(updateType,currObj,newObj);
                updateLinks(updateType, newObj);
            }
            if(!updateType.startsWith("Added"))
            {
                if(updateType.startsWith("Deleted"))
                {
                    passThroughMapFilters(updateType, currObj);
                }
                else
                {
                    passThroughMapFilters(updateType, newObj);
                }
            }
        }
        catch (UserTransactionException utEx)
        {
            NmsLogMgr.MAPERR.fail("Transaction rolled back because of time out while processing ManagedObject update of type "+updateType, (Throwable)utEx);
        }
        catch (NmsStorageException nmsEx)
        {
             NmsLogMgr.MAPERR.fail("Storage exception while processing ManagedObject update of type "+updateType, (Throwable)nmsEx);
        }
    }

    Vector getLinkNamesAssociatedWithObject(String key) throws NmsStorageException, UserTransactionException
    {
            return (Vector)objectsToLinksHash.get(key);

    }
    

    ////// Map Specific actions ///////

    


    boolean addMapSpecial(String mapKey,Properties properties) throws NmsStorageException, UserTransactionException
    {
        return addMapSpecial(mapKey,properties,-1);
    }
    

    /**
     * customProperties holds every non-blank entry, not only criteria keys. So the default-map
     * path is taken only when properties is empty or all its values are blank.
     */
    boolean addMapSpecial(String mapKey,Properties properties,int index) throws NmsStorageException, UserTransactionException
    {
        Properties specialProperties = getMapDBPropertiesFromHash(properties);
        Properties customProperties = getCustomPropsForMapFromHash(properties);

        if ((customProperties != null) && (customProperties.size() > 0))
        {
            return addCustomMap(mapKey,customProperties,specialProperties,index);
        }

        return addDefaultMap(mapKey,specialProperties,index);
    }
    

    boolean addDefaultMap(String mapKey,Properties specialProperties) throws NmsStorageException, UserTransactionException
    {
        return addDefaultMap(mapKey,specialProperties,-1);
    }
    

    boolean addDefaultMap(String mapKey,Properties specialProperties,int index) throws NmsStorageException, UserTransactionException
    {
        return addNewDefaultMap(mapKey,specialProperties,index, true);
    }


    /**
     * This overload rejects a null updateProps. The overloads below accept one as long as oldProps
     * is given.
     */
    boolean updateMap(String mapKey,Properties updateProps) throws NmsStorageException, UserTransactionException
    {
        if(updateProps == null)
        {
            return false;
        }
        return updateMap(mapKey,updateProps,null);
    }
    public boolean updateMap(String mapKey,Properties updateProps,Properties oldProps) throws NmsStorageException, UserTransactionException
    {
        return updateMap(mapKey,updateProps,oldProps,true);
    }

    /**
     * Changes the caller's updateProps: it removes ownerName, name and index, and may set label.
     * Owner "NULL" means no owner suffix. For example, name Net1 with owner root gives
     * "Net1.netmap\troot", and with owner NULL gives "Net1.netmap".
     */
    public boolean updateMap(String mapKey,Properties updateProps,Properties oldProps,boolean updateConf) throws NmsStorageException, UserTransactionException
    {
        printDebugMessage(NmsUtil.GetString("MapName : ")+mapKey);
        Instruction instruction = null;
		if(mapKey == null)
		{
			return false;
		}
        String[] keyElements = getArrayFromKey(getWithTabs(mapKey));
        if(keyElements == null)
        {
            return false;
        }
        String mapName = keyElements[0];
        String owner = keyElements[1];

        if( ! mapName.endsWith(".netmap") )
        {
            mapName += ".netmap";
        }
        String mapToUpdate = mapName;
        String parentMapKey = null;
        if(updateProps != null)
        {
            parentMapKey = (String)updateProps.getProperty("parentMapKey");
            updateProps.remove("ownerName");
            updateProps.remove("name");
        }
        if( !owner.equals("NULL"))
        {
            mapToUpdate += ("\t"+owner);
            if(parentMapKey != null)
            {
                // The parent key gets the same owner suffix so that the existence check at 437
                // looks up the owner's map.
                parentMapKey += ("\t"+owner);
            }
        }
        if( ! doesTheMapExist(mapToUpdate))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map ")+mapKey+NmsUtil.GetString(" . Map does not exist "), null);
            return false;
        }
        boolean isMapCustom = false;
        if (mapHandler.isCustomMap(mapToUpdate))
        {
            isMapCustom = true;
        }
        else
        {
            printDebugMessage(NmsUtil.GetString("Map : ")+mapToUpdate+NmsUtil.GetString(" is a DefaultMap."));
        }
        // This check comes after the existence check, so a missing map is still logged when there
        // is nothing to update.
        if( updateProps == null && oldProps == null)
        {
            return false;
        }

        printDebugMessage(NmsUtil.GetString("Updated Map Properties : ")+updateProps);

        // Criteria on a default map would turn it into a custom map, which is refused.
        if( !isMapCustom && oldProps != null && oldProps.size() > 0)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map. Action attempting to convert default map, ")+mapKey+
            NmsUtil.GetString(" to custom map."), null);
            return false;
        }

        Properties sendProps = null ;
        if(oldProps != null)
        {
            // The map is cloned so that the ownerName added below stays out of oldProps. oldProps
            // is later compared, written to maps.conf and sent in the instruction.
            sendProps = (Properties)oldProps.clone();
        }
        if(isMapCustom)
        {
            if(sendProps != null)
            {
                sendProps.put("ownerName",owner);
                printDebugMessage(NmsUtil.GetString("Map : ")+mapToUpdate+NmsUtil.GetString(" is a CustomMap. Properties : ")+sendProps);
            }
        }
        
        Properties customProps = null;
        Properties panelProps = null;

        if(updateProps != null)
        {

            // A parent of "null" or an empty string counts as no parent and is not checked.
            if( (parentMapKey != null) && !parentMapKey.trim().equals("null") && !parentMapKey.equals("") && ! doesTheMapExist(parentMapKey))
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map ")+mapKey+NmsUtil.GetString(" . parentMap ")+parentMapKey+NmsUtil.GetString(" does not exist"), null);
                return false;
            }
            String mapLabel = (String)updateProps.getProperty("label");
            // A blank or "null" label is replaced by the key up to ".netmap". For example,
            // "Net1.netmap" gives "Net1".
            if((mapLabel != null) && (mapLabel.trim().equals("null") || mapLabel.trim().equals("")))
            {
                // the key may come without the ".netmap" suffix
                int suffixIndex = mapKey.indexOf(".netmap");
                updateProps.put("label",suffixIndex >= 0 ? mapKey.substring(0, suffixIndex) : mapKey);
            }
        }
        try
        {
            // The stored criteria are read before the handler update, so the comparison at 554
            // sees the values from before this change.
            customProps = getCustomMapProp(mapToUpdate);
            panelProps = mapHandler.getDisplayProperties(updateProps,"update");
        }
        catch(NmsStorageException sEx)
        {
            throw sEx;
        }
        catch(UserTransactionException sEx)
        {
            throw sEx;
        }
        catch (Exception ex)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map ")+mapKey+NmsUtil.GetString(". Map does not exist "), (Throwable)ex);
            return false;
        }
        String inputParentMapKey= mapHandler.getParentFromProps(updateProps);
        int index=-1;
        String strIndex=null;
            if(updateProps!=null)
            {
                  strIndex= (String)updateProps.remove("index");
            }
        // The requested index is clamped against the new parent when one is given, otherwise
        // against the map's current parent. A non-numeric index is logged and the update fails.
        if(strIndex !=null)
        {
            try
            {
               index=Integer.parseInt(strIndex);
               int validIndex;
               if(inputParentMapKey!=null)
               {
                     validIndex = mapHandler.getValidIndex(inputParentMapKey,index);
               }
               else
               {
                   String parentMapKeyInDB=mapHandler.getParentNodeId(mapName);
                    validIndex = mapHandler.getValidIndex(parentMapKeyInDB,index);
               }
                index = validIndex;
            }
            catch(NmsStorageException sEx)
            {
                throw sEx;
            }
            catch(UserTransactionException sEx)
            {
                throw sEx;
            }
            catch(Exception e)
            {
                 NmsLogMgr.MAPERR.fail("Exception in updateMap() while calculating the valid index for map node : "+mapToUpdate, (Throwable)e);
                 return false;
            }
        }

        try
        {
            // A handler failure returns before maps.conf, the symbols or the front end are
            // touched.
            if( !mapHandler.updateMap(mapToUpdate, updateProps, oldProps, inputParentMapKey, index, panelProps) )
            {
                 NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error while updating map : ")+mapKey, null);
                 return false;
            }

            // Passing updateConf as false updates the store and the front end but leaves maps.conf
            // unchanged.
            if(updateConf)
            {
                printDebugMessage(NmsUtil.GetString("Updating maps.conf .MapName : ")+mapToUpdate+NmsUtil.GetString(". Properties : ")+updateProps+NmsUtil.GetString(". CriteriaProps : ")+oldProps);
                mapsConf.updateMapsConf(mapToUpdate, updateProps, oldProps);
            }
        }
        catch (NmsStorageException ex1)
        {
            throw ex1;
        }
        catch (UserTransactionException ex1)
        {
            throw ex1;
        }
        catch (Exception e)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map : ")+mapKey, (Throwable)e);
            return false;
        }
        MapDB map = null;
        try
        {
            map = (MapDB) MapManager.comapi.getObject(mapToUpdate,true);
        }
        catch(NmsStorageException ex1)
        {
            throw ex1;
        }
        catch(UserTransactionException ex1)
        {
            throw ex1;
        }
        catch(Exception e)
        {
             NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting the  map object : ")+mapKey, (Throwable)e);
        }

      String criteriaChanged = "false";
      
        // Symbols are rebuilt only when criteria are given and differ from the stored ones. All
        // symbols are deleted, then recreated for the objects that match sendProps, which for
        // custom maps includes ownerName.
        if(oldProps != null && !(oldProps.equals(customProps)))
        {
	    printDebugMessage( NmsUtil.GetString("There is change in Criteria Property of the Map"));
	    criteriaChanged = "true";
            Vector objNames = null;
            try
            {
              objNames = mgr.api.getObjectNamesWithProps(sendProps);
            }

            catch(NmsStorageException ex1)
            {
                throw ex1;
            }
            catch(UserTransactionException ex1)
            {
                throw ex1;
            }
            catch(Exception ex)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception finding objects matching props for updating  map custom view ") + mapKey + " " + ex, null);
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Map ") + mapKey+ NmsUtil.GetString("  not added ") , (Throwable)ex);
                return false;
            }
        try
	    {
		MapManager.comapi.deleteAllMapSymbols(mapToUpdate);

		if(objNames != null)
		{
		    printDebugMessage( NmsUtil.GetString("New MapSymbols are created for the updated CustomMap. Symbols : ")+objNames);
		    createAndAddSymbolsForTheseObjects(objNames,mapKey,owner);
		}
		else
		{
		    printDebugMessage( NmsUtil.GetString("None of the ManagedObject satisfies the CustomMap criteria."));
		}
	    }
	catch(NmsStorageException sEx)
	{
	    throw sEx;
	}
	catch(UserTransactionException sEx)
	{
	    throw sEx;
	}
	catch( Exception e)
	{
	    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map : ")+mapKey, (Throwable)e);
	    return false;
	}
    }	

        // The front-end instruction is built only after every store step succeeded. Optional
        // parameters are added only when present, "change" only when the criteria changed, and
        // index only when it is not -1.
        instruction = new Instruction(Instruction.UPDATE,"mapdb");
        instruction.setParameter("map",mapToUpdate);
        instruction.setParameter("mapdb",mapToUpdate);
        if(panelProps != null)
        {
            instruction.setParameter("panelProps",panelProps);
        }

        if(updateProps != null)
        {
            instruction.setParameter("properties",updateProps);
        }
         if(criteriaChanged.equalsIgnoreCase("true"))
          {
	      instruction.setParameter("change",criteriaChanged);
          }
        if(oldProps != null)
        {
            instruction.setParameter("criteria",oldProps);
        }

        if(index != -1)
        {
            instruction.setParameter("index",String.valueOf(index));
        }

        printDebugMessage(NmsUtil.GetString("UPDATE Map instruction sent to FE. MapName : ")+mapToUpdate);

        // Notification is the last step, so the method returns true only after the front end has
        // been told.
        notificationHandler.processNotification(instruction);
        return true;
    }

//returns success/failure on adding this map
     boolean addCustomMap(String mapName,Properties properties)throws NmsStorageException, UserTransactionException{
      return addCustomMap(mapName,properties,null);
    }

     boolean addCustomMap(String mapName,Properties properties,Properties criteriaprops)throws NmsStorageException, UserTransactionException{
          return addCustomMap(mapName,properties,criteriaprops,-1);
      }

      boolean addCustomMap(String mapName,Properties properties,Properties criteriaprops,int currentIndex)throws NmsStorageException, UserTransactionException{
          return addNewCustomMap(mapName,properties,criteriaprops,currentIndex);
      }

}
