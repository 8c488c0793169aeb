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
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Validates, updates and deletes map links on netmaps and keeps the object-to-links index in step.
 * The transient fields are not serialized and come back null after deserialization, while lockMMO
 * and mapHandler are serialized with the instance.
 */
class MapCustomController implements Serializable
{
	transient DBVectortable objectsToLinksHash = null;
	transient MapManager mgr;
	MapLockUtil lockMMO = null;
	MapHandler mapHandler = null;
	
	private MapNotificationHandler notificationHandler;
	private TransactionAPI transAPI;

	/**
	 * Returns null without a lookup when the name is null, blank or the literal "null". Storage
	 * and transaction exceptions propagate; any other failure is logged and also yields null, so
	 * callers cannot tell a missing object from a failed lookup.
	 */
	private ManagedObject getManagedObject(String objName) throws NmsStorageException, UserTransactionException {
	  ManagedObject moObject  = null;
	  if(objName != null && !objName.trim().equals("") && !objName.trim().equals("null")){
	    try {
	      moObject = mgr.api.getByName(objName);
	    }
	    catch(NmsStorageException storageException)
	    {
	      throw(storageException);
	    }
	    catch(UserTransactionException transException)
	    {
	      throw(transException);
	    }
	    catch(Exception ex){
	      NmsLogMgr.MAPERR.fail("Exception in getManagedObject() of MapCustomController",ex);
	    }
	  }
	  return moObject;
	}
	
	/**
	 * A link with no usable object key (null, blank or "null") passes without any check. A link
	 * whose key is set but whose object is null fails.
	 */
	private boolean checkTheLinkProperties(MapLink MapLinkObj, ManagedObject moObject) throws NmsStorageException, UserTransactionException {
	  if(MapLinkObj == null){
	    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add or update link. linkobject is null "),null);
	    return false;
	  }
	  
	  String objName = MapLinkObj.getObjKey();

	  if(objName != null && !objName.trim().equals("") && !objName.trim().equals("null")){
	    try{
	      if(moObject == null){
	        NmsLogMgr.MAPERR.fail(new StringBuffer(NmsUtil.GetString("objName ")).append(objName).append(NmsUtil.GetString(" is invalid for link ")).append(MapLinkObj.getName()).toString(),null);
	        return false;
	      }

	      //validate the managedobject for CustomMap
	      String mapKey = MapLinkObj.getMapKey();
	      boolean isCustom = mapHandler.isCustomMap(mapKey);
	      if(isCustom){
	        Properties moProperties = moObject.getProperties();
	        Properties customProperties = getCustomProps(mapKey);
		// The owner is derived from the map key and added before matching, so the map criteria are
		// compared including ownerName.
		customProperties.put("ownerName", getOwnerNameFromMapKey(mapKey));
		printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Properties of ManagedObject : ")).append(moObject.getName()).append(NmsUtil.GetString(" of the map link : ")).append(MapLinkObj.getKey()).append(NmsUtil.GetString(" are checked against the CustomMap : ")).append(mapKey).append(NmsUtil.GetString(" Criteria.")).toString());
	        boolean isOk = checkAgainstMap(customProperties,moProperties);
	        if(!isOk){
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add/update MapLink")).append(MapLinkObj.getKey()).append(NmsUtil.GetString(". Properties of ManagedObject of this map link does not match with map criteria.")).toString(),null);
	          return false;
	        }
		printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
	      }
	      else{
		printDebugMessage(new StringBuffer().append(mapKey).append(NmsUtil.GetString(" is a DefaultMap.")).toString());
	      }

	      //store the moObject status of the linkobject
	      MapLinkObj.setParameter("status", String.valueOf(moObject.getStatus()));

	    }
	    catch(NmsStorageException storageException)
	    {
	      throw(storageException);
	    }
	    catch(UserTransactionException transException)
	    {
	      throw(transException);
	    }
	    catch(Exception ex)
	    {
	      NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Error while retrieving object: ")).append(objName).append(" ").append(ex).toString(),ex);
	      return false;
	    }
	  }
	  return true;

	}

	/**
	 * Appends without a duplicate check, so adding the same link twice lists it twice. The index
	 * is persisted with saveState on every call.
	 */
	private void addIntoObjectsToLinks(String objName,String linkKey)
	  throws NmsStorageException, UserTransactionException
	{
	  Vector linkKeys = objectsToLinksHash.get(objName);

	  if(linkKeys == null)
	  {
	    linkKeys = new Vector(3);
	  }

	  linkKeys.addElement(linkKey);

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Adding Link to ObjectsToLinksHash. objKey : ")).append(objName).append(NmsUtil.GetString("linkKey : ")).append(linkKey).toString());

	  objectsToLinksHash.put(objName,linkKeys);
	  objectsToLinksHash.saveState();
	}

	  /**
	  * Updates an existing map link.
	  *
	  * @param   mapName    Name of the netmap
	  * @param   props      Properties of the Maplink as a Properties object.
	  * @return  true if the link was updated
	  */
	  boolean updateLink(String mapName, Properties props)
		throws NmsStorageException, UserTransactionException
	  {
	    String linkName;
	    MapLink MapLinkObj;
	    String groupName,parentName;

	    ManagedObject mo = null;
	    Hashtable oldMOProps =null;

	      if (mapName == null)
	      {
	        return false;
	      }
	      if (props == null)
	      {
	        return false;
	      }

	      printDebugMessage(new StringBuffer().append(NmsUtil.GetString("updateLink. MapName : ")).append(mapName).append(NmsUtil.GetString(". Link Properties : ")).append(props).toString());

	      String mapWithTab = mapName;
	      // The map key is split into name and parent, for example "Test" with parent "P".
	      String[] array = getArrayFromKey(getWithTabs(mapName));
	      if(array == null){
	        return false;
	      }

	      // ownerName is removed from the caller's Properties object itself, even if the call
	      // later fails. Without this the value would be written onto the link by setProperties.
	      props.remove("ownerName"); //remove "ownerName" from the properties

	      String mapMapName = array[0];	
	      String mapParent =  array[1];	

	      // For example, "Test" becomes "Test.netmap". A parent of "NULL" adds no suffix;
	      // otherwise the result is "Test.netmap\tP".
	      if(!mapMapName.endsWith(".netmap")){
	        mapMapName = (new StringBuffer()).append(mapMapName).append(".netmap").toString();
	      }
	      mapName = mapMapName;
	      if(!mapParent.equals("NULL")){ 
	        mapName = new StringBuffer().append(mapName).append("\t").append(mapParent).toString();
	      }

	      linkName = props.getProperty("name");
	      if (linkName == null)
	      {
	        NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(" . link name not specified")).toString(),null);
	        return false;
	      }

	      if (!mapHandler.mapExists(mapName))
	      {
	        NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append(NmsUtil.GetString(" . No such map : ")).append(mapWithTab).toString(),null);
	        return false;
	      }

	      try
	      {
	        Object obk=null;
		// The link key is the link name, a tab, then the normalised map name, which may already
		// contain a tab and parent.
		obk=MapManager.comapi.getObject(new StringBuffer().append(linkName).append("\t").append(mapName).toString());
		if (obk == null||(!(obk instanceof MapLink)))
		{
		  NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append((String) props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(" . maplink not found: ")).append(linkName).append(" ").append(mapName).toString(),null);
	          return false;
	        }
	        MapLinkObj = (MapLink) obk;
	      }
	      catch (NmsStorageException ne)
	      {
		throw(ne);
	      }

	      groupName = (String) props.getProperty("groupName");
	      parentName = (String) props.getProperty("parentName");

	      if (groupName != null && !groupName.trim().equals("") && !groupName.trim().equals("null"))
	      {

		// The group and parent keys always carry three tab-separated parts, including a literal
		// "NULL" parent.
		if (!(findMe(new StringBuffer().append(groupName).append("\t").append(mapMapName).append("\t").append(mapParent).toString()) instanceof MapGroup))
	        {
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append((String) props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(". Invalid groupName: ")).append(groupName).toString(),null);
	          return false;
	        }
	      }
	      if (parentName != null && !parentName.trim().equals("") && !parentName.trim().equals("null"))
	      {
		if (!(findMe(new StringBuffer().append(parentName).append("\t").append(mapMapName).append("\t").append(mapParent).toString()) instanceof MapContainer))
	        {
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update map link ")).append((String) props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(". Invalid parentName: ")).append(parentName).toString(),null);
	          return false;
	        }
	      }

	      // mapName is dropped so that setProperties cannot write the map name onto the link.
	      props.remove("mapName");
	      Vector updateVector = new Vector(1);
	      Vector linkVector = new Vector(1);
              ManagedObject mo1=null;
	      Hashtable newMOProps =null;
	      ManagedMapObject linkObj = null;

	      // The objName change check runs before the transaction begins. It reports through two
	      // vectors: updateVector gets the updated managed object and linkVector gets the link
	      // object that is unlocked later.
	      if(! getDisableConsistencyCheck(props)){
	        //check if the objName is changed
                mo1=getManagedObject(MapLinkObj.getObjName());
		if(mo1 != null){
		  // These MO properties are captured before any change, so the notification can carry old
		  // and new values.
		  oldMOProps = mo1.getProperties();
		}

	        boolean stat = false;
		try{
		  stat  = checkForChangeOfObjName(mapMapName,mapParent,props,MapLinkObj,mo1,updateVector,linkVector,null);
		}
		catch(NmsStorageException ne1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(ne1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne1);
		  throw(ne1);
		}
		catch(UserTransactionException te1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(te1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te1);
		  throw(te1);
		}
		catch(Exception ex1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(ex1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ex1);
		  return false;
		}

		if(stat == false){
		  return false;
		}
		if(linkVector.size() != 0){
		  linkObj = (ManagedMapObject)linkVector.elementAt(0);
		}
	      }

	      // All storage writes from here to commit belong to one transaction. Each failure path
	      // below must either roll back or rethrow before returning.
	      beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before updating MapLink  : ")).append(MapLinkObj).toString());

	      if(!getDisableConsistencyCheck(props)){

	        boolean stat2 = false;
		try{
		  stat2 = updateLinkOnChangeOfObjName(mapMapName,mapParent,props,MapLinkObj,linkObj);
		}
		catch(NmsStorageException ne3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(ne3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne3);
		  transAPI.rollback(strMsg);
		  throw(ne3);
		}
		catch(UserTransactionException te3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(te3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te3);
		  throw(te3);
		}
		catch(Exception ex3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating Link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(ex3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ex3);
		  transAPI.rollback(strMsg);
		  return false;
		}
		finally
		{
		  // The link object is unlocked on every exit from the try, whether it succeeded, failed
		  // or threw.
		  lockMMO.unLock(linkObj);
		}
		if(stat2 == false){
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Error occurred while updating the MapLink for change in objName : ")).append(MapLinkObj.getName()).toString();
		  transAPI.rollback(strMsg);
		  return false;
		}
	      }

	        try
	        {
	          // props is applied as it is after ownerName and mapName were removed and after any
	          // changes made by the objName handling.
	          MapLinkObj.setProperties(props);
		  MapManager.comapi.updateObject(MapLinkObj);
	        }
		catch(NmsStorageException ne4)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(ne4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne4);
		  transAPI.rollback(strMsg);
		  throw(ne4);
		}
		catch(UserTransactionException te4)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(te4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te4);
		  throw(te4);
		}
	        catch (Exception e4)
	        {
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(e4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,e4);
		  transAPI.rollback(strMsg);
		  return false;
	        }


	      // The notification is built only after commit, so clients are never told about an update
	      // that was rolled back.
	      commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after updating MapLink : ")).append(MapLinkObj).toString());
	      if(updateVector.size() != 0){
	        mo = (ManagedObject)updateVector.elementAt(0);
	      }
              if( mo != null){
	        newMOProps = mo.getProperties();
	      }

	      Instruction I = new Instruction(Instruction.UPDATE, "link");
	      I.setParameter("map", mapName);
	      I.setParameter("link", MapLinkObj.getKey());
	      // The properties are cloned so that later changes to the caller's props do not change
	      // the queued instruction. The clone is shallow.
	      I.setParameter("properties", (Properties) props.clone());
	      // Empty MO property tables are left out of the instruction rather than sent empty.
	      if(oldMOProps != null && !oldMOProps.isEmpty()){
	          I.setParameter("oldMOProperties", oldMOProps);
	      }
	      if(newMOProps != null && !newMOProps.isEmpty()){
		  I.setParameter("newMOProperties", newMOProps);
	      }

	      printDebugMessage(new StringBuffer().append(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")).append(mapName).append(NmsUtil.GetString("Link : ")).append(MapLinkObj.getKey()).toString());
	      notificationHandler.processNotification(I);
	      return true;

	  }

	/**
	* Delete a map link.
	* @param   mapName    Name of the netmap
	* @param   linkName   Name of the NetLink object to delete
	* @return  true if the link was deleted
	*/
	boolean deleteLink(String mapName, String linkName)
	  throws NmsStorageException, UserTransactionException
	{
	  MapSymbol symbolObj;

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("deleteLink. MapName : ")).append(mapName).append(NmsUtil.GetString("Link Name : ")).append(linkName).toString());

	  if (mapName == null)
	  {
	    return false;
	  }

	  // Only the part before the first tab is used as the link name, for example "L1\tTest.netmap"
	  // becomes "L1".
	  if (linkName.indexOf("\t") != -1)
	  {
	    linkName = linkName.substring(0, linkName.indexOf("\t"));
	  }

	  String mapWithTab = mapName;
	  Object oo = null;
	  String[] keysArray = getArrayFromKey(getWithTabs(mapName));
	  if(keysArray == null){
	    return false;
	  }
	  String mapMapName = keysArray[0];
	  String mapParent = keysArray[1];
	  
	  if(!mapMapName.endsWith(".netmap")){
	      mapMapName = (new StringBuffer()).append(mapMapName).append(".netmap").toString();
	  }
	  mapName = mapMapName;
	  if(!mapParent.equals("NULL")){
	    mapName = new StringBuffer().append(mapName).append("\t").append(mapParent).toString();
	  }

	  if (!mapHandler.mapExists(mapName))
	  {
	    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete maplink ")).append(linkName).append(NmsUtil.GetString(". No such map: ")).append(mapName).toString(),null);
	    return false;
	  }

	  try
	  {
	    oo = null;
	    // Here the key always has three tab-separated parts, so a top-level map is looked up with
	    // a literal "NULL" parent.
	    oo = MapManager.comapi.getObject(new StringBuffer().append(linkName).append("\t").append(mapMapName).append("\t").append(mapParent).toString());
	    if (oo == null||(!(oo instanceof MapLink)))
	    {
	      NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete maplink ")).append(linkName).append("\t").append(mapWithTab).append(NmsUtil.GetString(". No such maplink: ")).append(linkName).append("\t").append(mapWithTab).toString(),null);
	      return false;
	    }

	    symbolObj = (MapLink) oo;

	  }
	  catch (NmsStorageException ne)
	  {
	    throw(ne);
	  }
	  beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapLink : ")).append(symbolObj.getKey()).toString());
	  try
	  {
	    // The index is keyed by getObjKey. The later MO lookup uses getObjName.
	    String objName = symbolObj.getObjKey();
	    if(objName != null)
	    {
	      Vector linkKeys;
	      linkKeys = objectsToLinksHash.get(objName);
	      if(linkKeys != null){
		// Only the first matching key is removed. If the link was indexed twice, the duplicate
		// stays in the index.
		for(int i=0 ; i<linkKeys.size() ; i++)
		{
		  String linkKeyObj =  (String) linkKeys.elementAt(i);
		  if(linkKeyObj.equals(symbolObj.getKey())){
		    linkKeys.removeElementAt(i);
		    printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Removing Link from ObjectsToLinksHash.Link : ")).append(objName).toString());
		    // Removing the element from the local vector does not update the stored index, so the
		    // entry must also be removed from the table.
		    objectsToLinksHash.remove(objName,linkKeyObj);
		    break;
		  }
		}
	      }
	    }
	  }
	  catch(NmsStorageException ne1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(ne1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ne1);
	    transAPI.rollback(strMsg);
	    throw(ne1);
	  }
	  catch(UserTransactionException te1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(te1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,te1);
	    throw(te1);
	  }
	  catch(Exception ex1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(ex1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ex1);
	    transAPI.rollback(strMsg);
	    return false;
	  }


	  try
	  {
	    // The index entry is removed before the link itself, inside the same transaction, so a
	    // failed delete rolls both back together.
	    MapManager.comapi.deleteObject(symbolObj);
	  }
	  catch(NmsStorageException ne2)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(ne2).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ne2);
	    transAPI.rollback(strMsg);
	    throw(ne2);
	  }
	  catch(UserTransactionException te2)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(te2).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,te2);
	    throw(te2);
	  }
	  catch (Exception e)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(e).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,e);
	    transAPI.rollback(strMsg);
	    return false;
	  }
	  commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapLink : ")).append(symbolObj.getKey()).toString());

	  Hashtable moProps = null;
	  // The managed object is read after commit only to add its properties to the DELETE
	  // notification. A missing object just leaves MOProperties out.
	  ManagedObject mo = getManagedObject(symbolObj.getObjName());
	  if(mo!=null){
	    moProps = mo.getProperties();
	  }

	  Instruction I = new Instruction(Instruction.DELETE, "link");
	  I.setParameter("map", mapName);
	  I.setParameter("link", symbolObj.getKey());
          if(moProps!=null && !moProps.isEmpty()){
	    I.setParameter("MOProperties",moProps);
	  }

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("DELETE instruction sent to FE. MapName : ")).append(mapName).append(NmsUtil.GetString(". Link : ")).append(symbolObj.getKey()).toString());
	  notificationHandler.processNotification(I);

	  return true;
	}

}//MapCustomController class ends.
