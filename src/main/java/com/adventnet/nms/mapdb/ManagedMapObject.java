/*
 * Tracks, for one managed object identified by its name and optional owner, which map symbols,
 * containers and groups show it and on which maps. Each kind is kept as two parallel vectors: map
 * keys, and symbol keys at the same index. The add, delete and update methods first write through
 * MapManager.comapi and change the vectors only after that call returns normally. When record is
 * true they also queue Instruction objects in lastActions, which callers drain by calling
 * hasMoreUpdates and then getUpdate. update pushes the managed object's status, managed flag,
 * discover value and template-mapped properties onto every tracked entry, and getProperties and
 * setProperties turn the vectors into comma-joined strings and back.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * getKey and getKeyName describe the key as the tab-joined pair objName and ownerName, with the
 * owner part left off when ownerName is null.
 */
public class ManagedMapObject implements DBInterface,Serializable,Cloneable
{

	/**
	 * In each template, index i of mapNames pairs with index i of the symbol-key vector. Every
	 * method that removes by index removes from both vectors, and every method that adds appends
	 * to both, so the two stay the same length.
	 */
	ContainerTemplate containerTemplate = new ContainerTemplate();
	GroupTemplate groupTemplate = new GroupTemplate();
	SymbolTemplate symbolTemplate = new SymbolTemplate();

	String objName ="";
	String ownerName = null;
	
	/**
	 * Starts at the unknown severity until a ManagedObject or setProperties supplies a real value.
	 */
	private int status = SeverityInfo.getInstance().getUnknown();
	/**
	 * Held as the text of a boolean, because the constructor and update fill it with
	 * String.valueOf(getManaged()).
	 */
	private String isManaged = "true";
	/**
	 * Set only from a Network or from setProperties; while null it is left out of every property
	 * table built here.
	 */
	private String discover;
	private String type;

	/**
	 * Transient, so a deserialized instance has a null queue, which is why each recorder checks
	 * for null before adding.
	 */
	transient Vector lastActions = new Vector();
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private Object lockId;

	/**
	 * Builds a new vector holding the symbol map keys, then the container map keys, then the group
	 * map keys, keeping duplicates. Because the order matches getMapSymbols, position i in both
	 * results refers to the same entry while each template's vectors are the same length.
	 */
	Vector getMapNames()
	{
		Vector mapNames = new Vector();
		for(Enumeration e =symbolTemplate.mapNames.elements(); e.hasMoreElements();)
		{
			mapNames.addElement(e.nextElement());
		}
		for(Enumeration e1 = containerTemplate.mapNames.elements(); e1.hasMoreElements(); )
		{
			mapNames.addElement(e1.nextElement());
		}
		for(Enumeration e2 = groupTemplate.mapNames.elements(); e2.hasMoreElements(); )
		{
			mapNames.addElement(e2.nextElement());
		}

		return mapNames;
	}
	public String getObjName()
	{
		return objName;
	}
	public String getOwnerName()
	{
		return ownerName;
	}
	/**
	 * Works once: the name is taken only while objName is null or empty, and later calls are
	 * ignored.
	 */
	public void setObjName(String name)
	{
		if(objName ==null || objName.equals(""))
		{
			objName =name;
		}
	}
	/**
	 * Works once, like setObjName, although setProperties can still replace ownerName directly.
	 */
	public void setOwnerName(String oName)
	{
		if(ownerName ==null || ownerName.equals(""))
		{
			ownerName =oName;
		}
	}
	/**
	 * For objName "r1" with owner "ops" this gives "r1\tops"; with a null owner it gives "r1"
	 * alone. The result is the same as getKey.
	 */
	public String getObjKey()
	{
		return ((ownerName == null)?(objName):(objName+"\t"+ownerName));
	}
	/**
	 * Returns the live vector, not a copy, so a caller that changes it changes this object and may
	 * break the pairing with mapNames.
	 */
	Vector getMapSymbolsAlone()
	{
		return symbolTemplate.mapSymbols;
	}
	Vector getMapContainersAlone()
	{
		return containerTemplate.mapContainers;
	}
	Vector getMapGroupsAlone()
	{
		return groupTemplate.mapGroups;
	}
	/**
	 * Copies symbol keys, then container keys, then group keys into a new vector, so changing the
	 * result leaves the templates untouched.
	 */
	Vector getMapSymbols()
	{
		Vector symbols = new Vector();
		for(Enumeration e =symbolTemplate.mapSymbols.elements(); e.hasMoreElements();)
		{
			symbols.addElement(e.nextElement());
		}
		for(Enumeration e1 = containerTemplate.mapContainers.elements(); e1.hasMoreElements(); )
		{
			symbols.addElement(e1.nextElement());
		}
		for(Enumeration e2 = groupTemplate.mapGroups.elements(); e2.hasMoreElements(); )
		{
			symbols.addElement(e2.nextElement());
		}
		return symbols;
	}
	String getIsManaged()
	{
		return isManaged;
	}
	String getDiscover()
	{
		return discover;
	}
	int getStatus()
	{
		return status;
	}
	String getType()
	{
		return type;
	}
	void setType(String type)
	{
		this.type=type;
	}
	public Object  getLockId()
	{
		return lockId;
	}
	public void setLockId(Object lockId)
	{
		this.lockId=lockId;
	}
	/**
	 * Copies identity, type, status and managed flag from the managed object. discover is filled
	 * only for a Network and stays null otherwise.
	 */
	ManagedMapObject(ManagedObject mo) 
	{	
		objName =mo.getName();
		ownerName = mo.getOwnerName();
		
		type = mo.getType();
		status =mo.getStatus();
		isManaged=String.valueOf(mo.getManaged());
		if (mo instanceof Network)
		{			
			discover =String.valueOf(((Network)mo).getDiscover());
		}
	}
	public ManagedMapObject()
	{
	}
	/**
	 * Same as update(mo, false): the map entries are updated but no Instruction is queued.
	 */
	void update(ManagedObject mo) throws NmsStorageException, UserTransactionException
	{
		update(mo,false);
	}
	/**
	 * Has no old object, so recorded instructions never carry oldMOProperties.
	 */
	void update(ManagedObject mo,boolean record) throws NmsStorageException, UserTransactionException
	{
		update(null, mo, record);
	}
	/**
	 * Pushes nmo's state onto every tracked symbol, container and group in the store. omo is read
	 * only to attach its properties to recorded instructions. nmo must be non-null because its
	 * status is read on the first line. A failure while storing one entry stops the method, and
	 * the entries already updated stay updated.
	 */
	void update(ManagedObject omo,ManagedObject nmo,boolean record) throws NmsStorageException, UserTransactionException
	{
		status =nmo.getStatus();
		isManaged=String.valueOf(nmo.getManaged());
		Hashtable mProps = null;
		if(nmo != null)
		{
			mProps =nmo.getProperties();
		}
		Hashtable omProps =null;
		if(omo !=null && nmo !=null)
		{
			omProps =omo.getProperties();
		}
		if (nmo instanceof Network)
		{			
			discover =String.valueOf(((Network)(nmo)).getDiscover());
		}

		// This single table is applied to every tracked entry and is also placed, as the same
		// object, in each recorded instruction.
		Properties table = new Properties();
		table.put("status",String.valueOf(status));
		table.put("managed",isManaged);

		// For a DHCP TopoObject the label follows the display name, because the address-based name
		// may not be a useful label.
		boolean isDHCP = false;
		if (nmo instanceof TopoObject)
			isDHCP = ((TopoObject)nmo).getIsDHCP();
		
		if (isDHCP)
			table.put("label", nmo.getDisplayName());
	
	 	if (discover !=null)
			table.put("discover", discover);
		
		boolean propsModified= false;
		
		// If the Type of ManagedObject has been changed, and if the previous Type had some User
		// Defined Property on Topology will not be synchronized.
		String newType = nmo.getType();
		Vector oldProperties = null;
		// The old type's keys must be collected before type is replaced below, since the lookup
		// uses the old type. Any key of the old template whose value holds "MO(" is marked for
		// removal from each entry, and propsModified is set so every entry is rewritten without
		// it.
		if(type != null && !type.equals(newType))
		{
		// propertiesTable maps a type to a Properties of symbol property names and template
		// values; a type with no template yields null and nothing is marked.
		Hashtable ht = (Properties) MapFilterList.propertiesTable.get(type);
			if(ht != null)
			{	
				for(Enumeration e= ht.keys();e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					String templatevalue = (String)ht.get(key);
					if(templatevalue.indexOf("MO(") >= 0)
					{
						if(oldProperties == null)
							oldProperties = new Vector();
						oldProperties.addElement(key);
						propsModified = true; // Properties Modified...
					}
				}
			}
		}
		// Takes the new type only after the old type's template has been scanned.
		type = newType;
		Hashtable templateProps = null;
		if(type !=null)
		{
			templateProps = (Properties) MapFilterList.propertiesTable.get(type);
		}
		if (templateProps != null)
		{			
			//Add the User-Defined Properties					
			for(Enumeration e= templateProps.keys();e.hasMoreElements();)
			{
				String key = (String)e.nextElement();
				String templatevalue = (String)templateProps.get(key);//Gets ${MO(...)} 
				if(templatevalue.indexOf("MO(") >= 0)
				{
 					// Takes the text between the first "(" and the first ")": a template value
 					// "${MO(ipAddress)}" gives "ipAddress", which is then looked up among nmo's
 					// own properties.
 					String mopropkey = templatevalue.substring(templatevalue.indexOf("(") + 1, templatevalue.indexOf(")"));
					Properties userProperties= nmo.getProperties();
					if (userProperties!= null)
					{
						String mopropvalue = userProperties.getProperty(mopropkey);
						// A template key whose managed-object property is absent is simply not
						// added, so the entry's existing value for that key is not overwritten by
						// this table.
						if(mopropvalue !=null)
						{
							table.put(key,mopropvalue);
							//Properties Modified!!!
							propsModified = true;
						}
					}
				}	
			}
		}

		// Each key is padded to three tab-separated fields by getWithTabs before the store lookup.
		// setProperties and updateSpecial run for every entry, while the full updateObject runs
		// only when the condition below holds.
		int count =0;
		while(count < symbolTemplate.mapSymbols.size())
		{	
			String symbolName = (String) symbolTemplate.mapSymbols.elementAt(count);
			try
			{			
				MapSymbol mapsymbol =(MapSymbol) MapManager.comapi.getObject(getWithTabs(symbolName, 2));
				mapsymbol.setProperties(table);
				// A full update happens when nmo is a TopoObject and either it is DHCP and this
				// entry is not a MapLink, or template properties changed. Containers and groups
				// below have no MapLink exclusion.
				if( nmo instanceof TopoObject && ((((TopoObject)nmo).getIsDHCP() && !(mapsymbol instanceof MapLink))
					|| propsModified==true))					
				{
					// The old type's user-defined keys are stripped just before the full update,
					// so the stored entry no longer carries them.
					if(oldProperties !=null)
					{
						for(Enumeration e=oldProperties.elements();e.hasMoreElements();)
							mapsymbol.removeUserProperty((String)e.nextElement());
					}
					MapManager.comapi.updateObject(mapsymbol);
				}
				MapManager.comapi.updateSpecial(mapsymbol);
			}
			catch(NmsStorageException ne)
			{
				// The failure is logged with the entry key and rethrown, which skips every later
				// symbol, container and group.
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapSymbol : ")+symbolName,ne);
				throw ne;
			}
			count++;
		}	
			
		count =0;
		while(count < containerTemplate.mapContainers.size())
		{
			String containerName=(String) containerTemplate.mapContainers.elementAt(count);
			try
			{
			
				MapContainer container =(MapContainer)MapManager.comapi.getObject(getWithTabs(containerName, 2));
				container.setProperties(table);
				if( nmo instanceof TopoObject && (((TopoObject)nmo).getIsDHCP() || propsModified==true))
				{
					if(oldProperties !=null)
					{
						for(Enumeration e=oldProperties.elements();e.hasMoreElements();)
							container.removeUserProperty((String)e.nextElement());
					}
						
					MapManager.comapi.updateObject(container);
				}
				MapManager.comapi.updateSpecial(container);
			}
			catch(NmsStorageException ne)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapContainer : ")+containerName,ne);
				throw ne;
			}
			count++;
		}
		count =0;
		while(count < groupTemplate.mapGroups.size())
		{	
			String groupName = (String) groupTemplate.mapGroups.elementAt(count);
			try
			{
				MapGroup mapgroup =(MapGroup) MapManager.comapi.getObject(getWithTabs(groupName, 2));
				mapgroup.setProperties(table);

				if( nmo instanceof TopoObject && (((TopoObject)nmo).getIsDHCP() || propsModified==true))
				{
					if(oldProperties !=null)
					{
						for(Enumeration e=oldProperties.elements();e.hasMoreElements();)
							mapgroup.removeUserProperty((String)e.nextElement());
					}
					MapManager.comapi.updateObject(mapgroup);
				}
				MapManager.comapi.updateSpecial(mapgroup);
			}
			catch(NmsStorageException ne)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapGroup : ")+groupName,ne);
				throw ne;
			}
			count++;
		}
		// Builds at most three STATUS_UPDATE instructions, one per kind, and each one only when
		// that kind has at least one map and one key. Map and symbol keys are joined with " , ",
		// so maps "m1" and "m2" give "m1 , m2".
		if(record)
		{
			if(lastActions == null)
				lastActions = new Vector();
			
			StringBuffer mapNames = new StringBuffer(64);
			StringBuffer symbolNames = new StringBuffer(64);
			for(int i =0; i < containerTemplate.mapNames.size(); i++)
			{
				if(i!=0)
					mapNames.append(" , ");
				mapNames.append((String)containerTemplate.mapNames.elementAt(i));
			}
			for(int i =0; i < containerTemplate.mapContainers.size(); i++)
			{
				if(i!=0)
					symbolNames.append(" , ");
				symbolNames.append((String)containerTemplate.mapContainers.elementAt(i));
			}


			if(mapNames.length() != 0  && symbolNames.length() != 0)
			{
				Instruction ins = new Instruction(Instruction.STATUS_UPDATE, "container");
					
					ins.setParameter("map", mapNames.toString());
					ins.setParameter("container" , symbolNames.toString());
					ins.setParameter("props", table);
					// New properties are attached only when they exist and are not empty; old
					// properties also need omo, so the one- and two-argument overloads never send
					// them.
					if(mProps != null && !mProps.isEmpty())
						ins.setParameter("newMOProperties",  mProps);
					if(omo != null && omProps != null && !omProps.isEmpty())
						ins.setParameter("oldMOProperties",  omProps);
					lastActions.addElement(ins);
			}

			mapNames = new StringBuffer(64);
			symbolNames = new  StringBuffer(64);
			for(int i =0; i < groupTemplate.mapNames.size(); i++)
			{
				if(i!=0)
					mapNames.append(" , ");
				mapNames.append((String)groupTemplate.mapNames.elementAt(i));
			}
			for(int i =0; i < groupTemplate.mapGroups.size(); i++)
			{
				if(i!=0)
					symbolNames.append(" , ");
				symbolNames.append((String)groupTemplate.mapGroups.elementAt(i));
			}

			if(mapNames.length() != 0  && symbolNames.length() != 0)
			{
				Instruction ins = new Instruction(Instruction.STATUS_UPDATE, "group");
				ins.setParameter("map", mapNames.toString());
				ins.setParameter("group" , symbolNames.toString());
				ins.setParameter("props", table);
				if(mProps != null && !mProps.isEmpty())
					ins.setParameter("newMOProperties",  mProps);
				if(omo != null && omProps != null && !omProps.isEmpty())
					ins.setParameter("oldMOProperties",  omProps);
				lastActions.addElement(ins);
			}					
				

			mapNames = new  StringBuffer(64);
			symbolNames = new  StringBuffer(64);
		 	for(int i =0; i < symbolTemplate.mapNames.size(); i++)
			{
				if(i!=0)
					mapNames.append(" , ");
				mapNames.append((String)symbolTemplate.mapNames.elementAt(i));
			}
			for(int i =0; i < symbolTemplate.mapSymbols.size(); i++)
			{
				if(i!=0)
					symbolNames.append(" , ");
				symbolNames.append((String)symbolTemplate.mapSymbols.elementAt(i));
			}

			if(mapNames.length() != 0  && symbolNames.length() != 0)
			{
				Instruction ins = new Instruction(Instruction.STATUS_UPDATE, "symbol");
				ins.setParameter("map", mapNames.toString());
				ins.setParameter("symbol" , symbolNames.toString());
				ins.setParameter("props", table);
				if(mProps != null && !mProps.isEmpty())
					ins.setParameter("newMOProperties",  mProps);
				if(omo != null && omProps != null && !omProps.isEmpty())
					ins.setParameter("oldMOProperties",  omProps);
				lastActions.addElement(ins);
			}
		} 
	}
	/**
	 * Returns null without a lookup for a null, blank or literal "null" name. Storage and
	 * transaction errors propagate, while any other failure is logged and also gives null, which
	 * callers treat as having no properties.
	 */
	private ManagedObject getManagedObject(String managedObjectName)
		throws NmsStorageException, UserTransactionException
	{
		
		ManagedObject mo = null;
		
		if( (managedObjectName == null) ||  (managedObjectName.trim().equals("")) || (managedObjectName.trim().equals("null")) ){}
		else
		{

			try
			{
				mo =  MapManager.mapmgr.api.getByName(managedObjectName);
			}		
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			catch(UserTransactionException ue)
			{
				throw ue;
			}
			catch(Exception ge)
			{
				NmsLogMgr.MAPERR.fail("Exception in getManagedObject() of ManagedMapObject",ge);
			}
		}
		return mo;
	}
	boolean addMapContainer(MapContainer container) throws NmsStorageException, UserTransactionException
	{
		return addMapContainer(container,false);
	}
	/**
	 * Rejects a null container and one whose non-null objName or owner differs from this object's;
	 * a null objName or owner on the container is not checked. The store add runs first, and only
	 * a normal return appends the pair to the container vectors. Any failure other than a storage
	 * or transaction error is logged and returns false, leaving the vectors unchanged.
	 */
	boolean addMapContainer(MapContainer mapContainer,boolean record) throws NmsStorageException, UserTransactionException
	{
		
		if(mapContainer == null)
		{
			return false;
		}

		String mapName = mapContainer.getMapKey();
		String containerName = mapContainer.getKey();
		String objectName = mapContainer.getObjName();
		String owner= mapContainer.getOwnerName();
		
		// With this object named "r1", a container naming "r2" is refused, while a container with
		// a null owner is accepted whatever this object's owner is.
		if((objectName !=null && !objectName.equals(objName)) || (owner !=null && !owner.equals(ownerName)))
			return false;
			

		try
		{
			MapManager.comapi.addObject(mapContainer);
		}
		catch(NmsStorageException ne)
		{
			throw ne;
		}
		catch(UserTransactionException ue)
		{
			throw ue;
		}
		catch(Exception ge)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error while adding MapContainer ")+mapContainer.getKey(),ge);
			return false;
		}
		
		containerTemplate.mapNames.addElement(mapName);
		containerTemplate.mapContainers.addElement(containerName);
		
		if(record)
		{
		
			Instruction ins = new Instruction(Instruction.ADD, "container");
			ins.setParameter("map", mapName);
			ins.setParameter("container", containerName);
	
			Properties mProps = null;
			// Looks up the managed object by the container's objName so its properties travel with
			// the instruction; when none is found the parameter is left out.
			ManagedObject mo =  getManagedObject(mapContainer.getObjName());
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties",  mProps);
			if(lastActions == null)
			lastActions = new Vector();
			lastActions.addElement(ins);
		}
		return true;
	}
	boolean addMapGroup(MapGroup group) throws NmsStorageException, UserTransactionException
	{
		return addMapGroup(group,false);
	}

	/**
	 * Follows the same steps as addMapContainer, but for the group template.
	 */
	boolean addMapGroup(MapGroup mapGroup,boolean record) throws NmsStorageException, UserTransactionException
	{
		
		if(mapGroup == null)
		{
			return false;
		}
		
		String mapName = mapGroup.getMapKey();
		String groupName = mapGroup.getKey();
		String objectName = mapGroup.getObjName();
		String owner= mapGroup.getOwnerName();
		
		if((objectName !=null && !objectName.equals(objName)) || (owner !=null && !owner.equals(ownerName)))
			return false;
			
		try
		{
			MapManager.comapi.addObject(mapGroup);
		}
		catch(NmsStorageException ne)
		{
			throw ne;
		}
		catch(UserTransactionException ue)
		{
			throw ue;
		}
		catch(Exception ge)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error while adding MapGroup ")+mapGroup.getKey(),ge);
			return false;
		}
		
		groupTemplate.mapNames.addElement(mapName);
		groupTemplate.mapGroups.addElement(groupName);
		if(record)
		{
			Instruction ins = new Instruction(Instruction.ADD, "group");
			ins.setParameter("map", mapName);
			ins.setParameter("group", groupName);		
			Properties mProps = null;
			ManagedObject mo =  getManagedObject(mapGroup.getObjName());
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties",  mProps);
			if(lastActions == null)
				lastActions = new Vector();
			lastActions.addElement(ins);
		}
		return true;
	}
	
	boolean addMapSymbol(MapSymbol mapSymbol) throws NmsStorageException, UserTransactionException
	{
		return addMapSymbol(mapSymbol,false);
	}

	/**
	 * MapContainer and MapGroup are tested first so they go to their own templates. Anything else
	 * is kept as a plain symbol after the same ownership check and store add.
	 */
	boolean addMapSymbol(MapSymbol mapSymbol,boolean record) throws NmsStorageException, UserTransactionException
	{
		
		if(mapSymbol == null)
		{
			return false;
		}
		else if(mapSymbol instanceof MapContainer)
		{		 
			return addMapContainer((MapContainer) mapSymbol,record);
		}
		else if(mapSymbol instanceof MapGroup)
		{
			return addMapGroup((MapGroup) mapSymbol,record);
		}
		//MapSymbol
		String mapName = mapSymbol.getMapKey();
		String symbolName = mapSymbol.getKey();
		String objectName = mapSymbol.getObjName();
		String owner= mapSymbol.getOwnerName();
		
		if((objectName !=null && !objectName.equals(objName)) || (owner !=null && !owner.equals(ownerName)))
			return false;

		try
		{
			MapManager.comapi.addObject(mapSymbol);
		}
		catch(NmsStorageException ne)
		{
			throw ne;
		}
		catch(UserTransactionException ue)
		{
			throw ue;
		}
		catch(Exception ge)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error while adding MapSymbol ")+mapSymbol.getKey(),ge);
			return false;
		}
		
		symbolTemplate.mapNames.addElement(mapName);
		symbolTemplate.mapSymbols.addElement(symbolName);
		if(record)
		{
			Instruction ins = new Instruction(Instruction.ADD, "symbol");
			ins.setParameter("map", mapName);
			ins.setParameter("symbol", symbolName);
			Properties mProps = null;
			ManagedObject mo =  getManagedObject(mapSymbol.getObjName());
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties",  mProps);
			if(lastActions == null)
				lastActions = new Vector();
			lastActions.addElement(ins);
		}
		return true;
	}


	/**
	 * Deletes every tracked container from the store and always queues a DELETE instruction for
	 * each, whatever any record flag elsewhere. Storage and transaction errors propagate. Any
	 * other failure is logged and returns at once, before the vectors are cleared, so containers
	 * already deleted are still listed.
	 */
	private void deleteAllContainers() throws NmsStorageException, UserTransactionException
	{

		int count =0;
		while(count < containerTemplate.mapNames.size())
		{
			String map = (String)containerTemplate.mapNames.elementAt(count);
			String container = (String) containerTemplate.mapContainers.elementAt(count);
			String qname = getWithTabs(container, 2);
			try
			{
				MapManager.comapi.deleteObject(qname);
			}
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			catch(UserTransactionException ue)
			{
				throw ue;
			}
			catch(Exception ge)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapContainer : ")+container,ge);
				return;
			}
			
			Instruction ins = new Instruction(Instruction.DELETE, "container");
			ins.setParameter("map", map);
			ins.setParameter("container", container);
			Properties mProps = null;
			// Looks up a managed object under the container key itself, and attaches its
			// properties only when one is found.
			ManagedObject mo =  getManagedObject(container);
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties", mProps);
			if(lastActions == null)
				lastActions = new Vector();
			lastActions.addElement(ins);
			count++;
 		}
		containerTemplate.mapNames.removeAllElements();
		containerTemplate.mapContainers.removeAllElements();
	}
	/**
	 * Follows the same steps as deleteAllContainers, but for groups.
	 */
	private void deleteAllGroups() throws NmsStorageException, UserTransactionException
	{

		int count =0;
		while(count < groupTemplate.mapNames.size())
		{
			String map = (String)groupTemplate.mapNames.elementAt(count);
			String group = (String) groupTemplate.mapGroups.elementAt(count);
			String qname = getWithTabs(group, 2);
			try
			{
				MapManager.comapi.deleteObject(qname);
			}
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			catch(UserTransactionException ue)
			{
				throw ue;
			}
			catch(Exception ge)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapGroup : ")+group,ge);
				return;
			}
			
			Instruction ins = new Instruction(Instruction.DELETE, "group");
			ins.setParameter("map", map);
			ins.setParameter("group", group);
			Properties mProps = null;
			ManagedObject mo =  getManagedObject(group);
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties", mProps);
			if(lastActions == null)
				lastActions = new Vector();
			lastActions.addElement(ins);
			count++;
 		}
		groupTemplate.mapNames.removeAllElements();
		groupTemplate.mapGroups.removeAllElements();
	}
	/**
	 * Returns false when no entries of any kind are tracked. Otherwise it deletes all plain
	 * symbols, then all containers and then all groups, always queuing DELETE instructions. A
	 * symbol that fails with an ordinary exception is logged and skipped, while a container or
	 * group failure stops its own pass.
	 */
	boolean deleteAllSymbols() throws NmsStorageException, UserTransactionException
	{
		// Sizes are taken from mapNames alone, which relies on the parallel vectors having equal
		// length.
		if(symbolTemplate.mapNames.size() <=0  && containerTemplate.mapNames.size() <=0 &&  groupTemplate.mapNames.size() <=0)
		{
			return false;
		}

		int count =0;
		while(count < symbolTemplate.mapNames.size())
		{
			String map = (String)symbolTemplate.mapNames.elementAt(count);
			String symbol = (String) symbolTemplate.mapSymbols.elementAt(count);
			String qname = getWithTabs(symbol, 2);
			try
			{
				MapManager.comapi.deleteObject(qname);
			}
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			catch(UserTransactionException ue)
			{
				throw ue;
			}
			catch(Exception ge)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapSymbol : ")+symbol,ge);
				// The counter must move on before continue, or the same failing symbol would be
				// retried forever.
				count++;
				continue;
			}
			
			Instruction ins = new Instruction(Instruction.DELETE, "symbol");
			ins.setParameter("map", map);
			ins.setParameter("symbol", symbol);
			Properties mProps = null;
			ManagedObject mo =  getManagedObject(symbol);
			if(mo != null)
				mProps = mo.getProperties();
			if(mProps != null)
				ins.setParameter("MOProperties", mProps);
			if(lastActions == null)
				lastActions = new Vector();
			lastActions.addElement(ins);
			count++;
 		}
		// The symbol vectors are cleared even for symbols whose store delete failed and was
		// skipped.
		symbolTemplate.mapNames.removeAllElements();
		symbolTemplate.mapSymbols.removeAllElements();
		deleteAllContainers();		
		deleteAllGroups();
		return true;
	}
	
	/**
	 * Checks plain symbols, then groups, then containers, and is true if any entry of any kind
	 * lists the map key.
	 */
	boolean doesItBelongToMap(String mapName)
	{
		if(symbolTemplate.mapNames.contains(mapName))
			return true;
		if(groupTemplate.mapNames.contains(mapName))
			return true;
		if(containerTemplate.mapNames.contains(mapName))
			return true;
		
		return false;
	}

	/**
	 * Same as deleteMapSymbol(mapName, false): matching entries are deleted from the store but no
	 * instructions are queued.
	 */
	boolean deleteMapSymbol(String mapName) throws NmsStorageException, UserTransactionException
	{
		return deleteMapSymbol(mapName,false);
	}
	/**
	 * Changes only the in-memory vectors: there is no store call and no instruction. Stepping i
	 * back after each removal re-checks the element that slid into slot i, so map keys [m, m, n]
	 * with m removed leave [n] and not [m, n].
	 */
	public boolean deleteTraceOfMap(String mapName)
	{
		boolean symbolRemoved =false;
	    for(int i=0;i<symbolTemplate.mapNames.size();i++)
		{
	        if(symbolTemplate.mapNames.elementAt(i).equals(mapName))
	        {
	            symbolTemplate.mapNames.removeElementAt(i);
	            symbolTemplate.mapSymbols.removeElementAt(i);
	            i--;
	            symbolRemoved =true;
	        }
	    }
	    for(int i=0;i<containerTemplate.mapNames.size();i++)
		{
	        if(containerTemplate.mapNames.elementAt(i).equals(mapName))
	        {

	            containerTemplate.mapNames.removeElementAt(i);
	            containerTemplate.mapContainers.removeElementAt(i);
	            i--;
	            symbolRemoved =true;
	        }
	    }
	    for(int i=0;i<groupTemplate.mapNames.size();i++)
		{
	        if(groupTemplate.mapNames.elementAt(i).equals(mapName))
	        {

	            groupTemplate.mapNames.removeElementAt(i);
	            groupTemplate.mapGroups.removeElementAt(i);
	            i--;
	            symbolRemoved =true;
	        }
	    }
		return symbolRemoved;
	}
	
	boolean deleteMapSymbol(MapSymbol mapSymbol) throws NmsStorageException, UserTransactionException
	{
		return deleteMapSymbol(mapSymbol,false);
	}

	/**
	 * mapSymbol must be non-null, since its key is read at once. Only the template that matches
	 * the runtime type is searched, and indexOf finds the first entry with this key. The store
	 * delete comes first and the pair is removed only after it returns. Properties start as an
	 * empty table and are attached only when non-empty. The result is false when the key is not
	 * tracked or an ordinary exception was logged.
	 */
	boolean deleteMapSymbol(MapSymbol mapSymbol,boolean record) throws NmsStorageException, UserTransactionException
	{
		boolean done = false;
			String symbolName = mapSymbol.getKey();
			Hashtable mProps = new Properties();
			// The managed-object lookup runs before the key is known to be tracked, so it happens
			// even when nothing ends up deleted.
			ManagedObject mo =  getManagedObject(mapSymbol.getObjName());
			if(mo != null)
				mProps = mo.getProperties();
			String qName ;
		if(mapSymbol instanceof MapContainer)
		{
			int index = containerTemplate.mapContainers.indexOf(symbolName);
			if (index >= 0)
			{	
				String coName =(String)containerTemplate.mapContainers.elementAt(index); 
				qName = getWithTabs(coName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapContainer : ")+coName,ge);
					return false;
				}
				containerTemplate.mapNames.removeElementAt(index);
				containerTemplate.mapContainers.removeElementAt(index);
				done = true;	
				if(record)
				{
					Instruction ins = new Instruction(Instruction.DELETE, "container");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("container", coName);
					if(mProps != null && !mProps.isEmpty())						
						ins.setParameter("MOProperties", mProps);
					if(lastActions ==null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}	
			}
		}
		else if(mapSymbol instanceof MapGroup)
		{	 
			int index = groupTemplate.mapGroups.indexOf(symbolName);
			if (index >= 0)
			{	
				String grName =(String)groupTemplate.mapGroups.elementAt(index); 
				qName = getWithTabs(grName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapGroup : ")+grName,ge);
					return false;
				}
				groupTemplate.mapNames.removeElementAt(index);
				groupTemplate.mapGroups.removeElementAt(index);
				done = true;
				if(record)
				{
					Instruction ins = new Instruction(Instruction.DELETE, "group");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("group", grName);

					if(mProps != null && !mProps.isEmpty())						
						ins.setParameter("MOProperties",  mProps);
					if(lastActions ==null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}
			}	
		}
		else
		{
			int index = symbolTemplate.mapSymbols.indexOf(symbolName);
			if (index >=0)
			{	
				String smName = (String)symbolTemplate.mapSymbols.elementAt(index);
				qName = getWithTabs(smName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapSymbol : ")+smName,ge);
					return false;
				}
				symbolTemplate.mapNames.removeElementAt(index);
				symbolTemplate.mapSymbols.removeElementAt(index);
				done = true;
				if(record)
				{
					Instruction ins = new Instruction(Instruction.DELETE, "symbol");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("symbol", smName);
					if(mProps != null && !mProps.isEmpty())						
						ins.setParameter("MOProperties", mProps);

					if(lastActions ==null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}

			}
		}
		
		return done;
	}

	/**
	 * Deletes every entry of every kind that lists mapName, deleting each from the store before
	 * removing it from the vectors. An ordinary failure is logged and returns false, but entries
	 * already deleted in this call stay removed and any instructions already queued remain. The
	 * result is true when at least one entry was removed.
	 */
	boolean deleteMapSymbol(String mapName,boolean record) throws NmsStorageException, UserTransactionException
	{
		boolean done = false;
		String qName ;
	    for(int i=0;i<symbolTemplate.mapNames.size();i++)
		{
	        if(symbolTemplate.mapNames.elementAt(i).equals(mapName))
	        {
	            String smName =(String)symbolTemplate.mapSymbols.elementAt(i); 
				qName = getWithTabs(smName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapSymbol : ")+smName,ge);
					return false;
				}
	            symbolTemplate.mapNames.removeElementAt(i);
				symbolTemplate.mapSymbols.removeElementAt(i);
				// Stepping back keeps the next entry, which has slid into slot i, from being
				// skipped.
				i--;
						if(record)
						{
				Instruction ins = new Instruction(Instruction.DELETE, "symbol");
				ins.setParameter("map", mapName);
				ins.setParameter("symbol", smName);
				Properties mProps = null;
				ManagedObject mo =  getManagedObject(smName);
				if(mo != null)
					mProps = mo.getProperties();
				if(mProps != null)
					ins.setParameter("MOProperties", mProps);
						    if(lastActions ==null)
								lastActions = new Vector();
						    lastActions.addElement(ins);
						}
				done = true;
	        }
	    }
	    for(int i=0;i<containerTemplate.mapNames.size();i++)
		{
	        if(containerTemplate.mapNames.elementAt(i).equals(mapName))
	        {
				String coName =(String)containerTemplate.mapContainers.elementAt(i); 
				qName = getWithTabs(coName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapContainer : ")+coName,ge);
					return false;
				}
	            containerTemplate.mapNames.removeElementAt(i);
				containerTemplate.mapContainers.removeElementAt(i);
				i--;
						if(record)
						{
							Instruction ins = new Instruction(Instruction.DELETE, "container");
							ins.setParameter("map", mapName);
							ins.setParameter("container", coName);
	
							Properties mProps = null;
							ManagedObject mo =  getManagedObject(coName);
							if(mo != null)
								mProps = mo.getProperties();
							if(mProps != null)
								ins.setParameter("MOProperties", mProps);
							if(lastActions ==null)
								lastActions = new Vector();
							lastActions.addElement(ins);
						}
				done = true;
	        }
	    }
	    for(int i=0;i<groupTemplate.mapNames.size();i++)
		{
	        if(groupTemplate.mapNames.elementAt(i).equals(mapName))
	        {
				String grName =(String)groupTemplate.mapGroups.elementAt(i); 
				qName = getWithTabs(grName, 2);
				try
				{
					MapManager.comapi.deleteObject(qName);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapGroup : ")+grName,ge);
					return false;
				}
	            groupTemplate.mapNames.removeElementAt(i);
				groupTemplate.mapGroups.removeElementAt(i);
				i--;
						if(record)
						{
							Instruction ins = new Instruction(Instruction.DELETE, "group");
							ins.setParameter("map", mapName);
							ins.setParameter("group", grName);

							Properties mProps = null;
							ManagedObject mo =  getManagedObject(grName);
							if(mo != null)
								mProps = mo.getProperties();
							if(mProps != null)
								ins.setParameter("MOProperties", mProps);
						    if(lastActions ==null)
								lastActions = new Vector();
						    lastActions.addElement(ins);
						}

				done = true;
	        }
	    }
		return done;
	}

	boolean updateMapSymbol(MapSymbol mapSymbol) throws NmsStorageException, UserTransactionException
	{
		return updateMapSymbol(mapSymbol,false);
	}

	/**
	 * Stores the symbol only when its key is tracked. A MapContainer or MapGroup is checked first
	 * against its own template, and anything that does not match there is checked against the
	 * plain-symbol keys. Untracked keys return false with no store call. Unlike deleteMapSymbol,
	 * an empty properties table is still attached to the instruction, because only null is tested.
	 */
	boolean updateMapSymbol(MapSymbol mapSymbol,boolean record) throws NmsStorageException, UserTransactionException
	{
		if(mapSymbol == null)
			return false;

		Hashtable mProps = new Properties();
		ManagedObject mo =  getManagedObject(mapSymbol.getObjName());
		if(mo != null)
			mProps = mo.getProperties();
		String symbolName = mapSymbol.getKey();
		if(mapSymbol instanceof MapContainer && containerTemplate.mapContainers.contains(symbolName))
		{			
				try
				{
					MapManager.comapi.updateObject(mapSymbol);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapContainer : ")+mapSymbol.getKey(),ge);
					return false;
				}
		
				if(record)
				{
					Instruction ins = new Instruction(Instruction.UPDATE, "container");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("container", symbolName);
					if(mProps != null)
						ins.setParameter("MOProperties",  mProps);
					if(lastActions == null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}
		}
		else if(mapSymbol instanceof MapGroup && groupTemplate.mapGroups.contains(symbolName))
		{		 
				try
				{
					MapManager.comapi.updateObject(mapSymbol);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapGroup : ")+mapSymbol.getKey(),ge);
					return false;
				}
		
				if(record)
				{
					Instruction ins = new Instruction(Instruction.UPDATE, "group");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("group", symbolName);
					if(mProps != null)
						ins.setParameter("MOProperties",  mProps);
					if(lastActions == null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}
		}
		else if(symbolTemplate.mapSymbols.contains(symbolName))
		{					
				try
				{
					MapManager.comapi.updateObject(mapSymbol);
				}
				catch(NmsStorageException ne)
				{
					throw ne;
				}
				catch(UserTransactionException ue)
				{
					throw ue;
				}
				catch(Exception ge)
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapSymbol : ")+mapSymbol.getKey(),ge);
					return false;
				}
		
				if(record)
				{
					Instruction ins = new Instruction(Instruction.UPDATE, "symbol");
					ins.setParameter("map", mapSymbol.getMapKey());
					ins.setParameter("symbol", symbolName);
					if(mProps != null)
						ins.setParameter("MOProperties",  mProps);
					if(lastActions == null)
						lastActions = new Vector();
					lastActions.addElement(ins);
				}
		}
		else
		{
			return false;
		}
		return true;
	}
	 /**
	  * Finds the first entry on the map, preferring a plain symbol, then a container, then a
	  * group, and fetches it from the store. The fetched object is overlaid with this object's
	  * current status, managed flag and, when set, discover value. The result is null when the map
	  * has no entry, or when the store lookup returns null.
	  */
	 MapSymbol getMapSymbol(String mapName) 
		throws NmsStorageException, UserTransactionException
	{
		
		int smindex = symbolTemplate.mapNames.indexOf(mapName);
		int coindex = containerTemplate.mapNames.indexOf(mapName);
		int grindex = groupTemplate.mapNames.indexOf(mapName);

		if(smindex < 0 && coindex < 0 && grindex < 0)
		{
			return null;
		}
		if(smindex >= 0)
		{	
			MapSymbol mapsymbol =(MapSymbol) MapManager.comapi.getObject(getWithTabs((String) symbolTemplate.mapSymbols.elementAt(smindex), 2));
			if(mapsymbol != null)
			{
				mapsymbol.setParameter("status",String.valueOf(status));
				mapsymbol.setParameter("managed",isManaged);
				if (discover !=null)
					mapsymbol.setParameter("discover", discover);		
			}
		
			return mapsymbol;
		}
		if(coindex >= 0)
		{
			MapSymbol mapcontainer =(MapSymbol) MapManager.comapi.getObject(getWithTabs((String) containerTemplate.mapContainers.elementAt(coindex), 2));
			if(mapcontainer != null)
			{
				mapcontainer.setParameter("status",String.valueOf(status));
				mapcontainer.setParameter("managed",isManaged);
				if (discover !=null)
					mapcontainer.setParameter("discover", discover);	
			}
			return mapcontainer;
		}
		if(grindex >= 0)
		{
			MapSymbol mgroup =(MapSymbol)MapManager.comapi.getObject(getWithTabs((String) groupTemplate.mapGroups.elementAt(grindex), 2));
			if(mgroup != null)
			{
				mgroup.setParameter("status",String.valueOf(status));
				mgroup.setParameter("managed",isManaged);
				if (discover !=null)
					mgroup.setParameter("discover", discover);	
			}
			return mgroup;
		}
		return null;
	}
	

	/**
	 * The clone gets its own templates holding copies of the vectors, so changes to one copy's
	 * symbols, containers or groups do not reach the other. lastActions and lockId are shared.
	 */
	public Object clone()
	{
		try
		{
			ManagedMapObject managedMapObject = (ManagedMapObject) super.clone();
			managedMapObject.symbolTemplate = new SymbolTemplate();
			managedMapObject.containerTemplate = new ContainerTemplate();
			managedMapObject.groupTemplate = new GroupTemplate();

			managedMapObject.symbolTemplate.mapNames = (Vector)symbolTemplate.mapNames.clone();
			managedMapObject.symbolTemplate.mapSymbols = (Vector)symbolTemplate.mapSymbols.clone();

			managedMapObject.containerTemplate.mapNames = (Vector)containerTemplate.mapNames.clone();
			managedMapObject.containerTemplate.mapContainers = (Vector)containerTemplate.mapContainers.clone();

			managedMapObject.groupTemplate.mapNames = (Vector)groupTemplate.mapNames.clone();
			managedMapObject.groupTemplate.mapGroups = (Vector)groupTemplate.mapGroups.clone();

			return managedMapObject;
		}
		catch(CloneNotSupportedException ce)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception cloning mapobject ")+objName,ce);
			return null;
		}
	}

	
	/**
	 * Restores state written by getProperties, leaving alone every field whose key is absent;
	 * objName is never read. status must be a decimal integer, or parseInt throws
	 * NumberFormatException. ownerName is assigned directly, so the set-once rule of setOwnerName
	 * does not apply here.
	 */
	public void setProperties(Properties props)
	{
		if(props == null)
			return;

		String strStatus;
		if((strStatus = props.getProperty("status")) !=null)
		{
			status =Integer.parseInt(strStatus);
		}
		
		String strValue;
		// This method reads "isManaged", while the tables that update pushes to map entries use
		// "managed".
		if((strValue = props.getProperty("isManaged")) !=null)
		{
			isManaged=strValue;
		}

		if((strValue = props.getProperty("discover")) !=null)
		{
			discover=strValue;
		}
		if((strValue = props.getProperty("ownerName")) !=null)
		{			
			ownerName =strValue;
		}
		if((strValue = props.getProperty("type")) != null) {
			type = strValue;
		}

			
		// Each nested table splits on "," and trims, so "m1 , m2" becomes [m1, m2], which matches
		// the " , " joins in getProperties. An empty string gives an empty vector. A key that
		// itself contains a comma would come back as two entries.
		Properties symbolsProps = (Properties) props.get("symbols");
		if(symbolsProps != null)
		{
			Vector symbolVector;
			if((strValue = symbolsProps.getProperty("mapNames")) !=null)
			{
				symbolVector = new Vector();
				StringTokenizer strToken = new StringTokenizer(strValue,",");
				while(strToken.hasMoreTokens())
				{
					symbolVector.addElement(strToken.nextToken().trim());
				}
				symbolTemplate.mapNames= symbolVector;
			}
			if((strValue = symbolsProps.getProperty("mapSymbols")) !=null)
			{
				symbolVector = new Vector();
				StringTokenizer st = new StringTokenizer(strValue,",");
				while(st.hasMoreTokens())
				{
					symbolVector.addElement(st.nextToken().trim());
				}
				symbolTemplate.mapSymbols= symbolVector;
			}
		}

		Properties coProps = (Properties) props.get("containers");
		if(coProps != null)
		{
			Vector containerVector;
			if((strValue = coProps.getProperty("mapNames")) !=null)
			{
				containerVector = new Vector();
				StringTokenizer strToken = new StringTokenizer(strValue,",");
				while(strToken.hasMoreTokens())
				{
					containerVector.addElement(strToken.nextToken().trim());
				}
				containerTemplate.mapNames= containerVector;
			}
			// Containers and groups are read from "mapSymbols", the same key getProperties writes
			// for them.
			if((strValue = coProps.getProperty("mapSymbols")) !=null)
			{
				containerVector = new Vector();
				StringTokenizer st = new StringTokenizer(strValue,",");
				while(st.hasMoreTokens())
				{
					containerVector.addElement(st.nextToken().trim());
				}
				containerTemplate.mapContainers= containerVector;
			}
		}

		Properties grProps = (Properties) props.get("groups");
		if(grProps != null)
		{
			Vector groupVector;
			if((strValue = grProps.getProperty("mapNames")) !=null)
			{
				groupVector = new Vector();
				StringTokenizer strToken = new StringTokenizer(strValue,",");
				while(strToken.hasMoreTokens())
				{
					groupVector.addElement(strToken.nextToken().trim());
				}
				groupTemplate.mapNames= groupVector;
			}
			if((strValue = grProps.getProperty("mapSymbols")) !=null)
			{
				groupVector = new Vector();
				StringTokenizer st = new StringTokenizer(strValue,",");
				while(st.hasMoreTokens())
				{
					groupVector.addElement(st.nextToken().trim());
				}
				groupTemplate.mapGroups= groupVector;
			}
		}	
	}

	/**
	 * Writes the scalar fields, leaving out ownerName, discover and type when null. objName must
	 * be non-null, because Properties rejects null values. Each kind goes into its own nested
	 * table with keys joined by " , " and a numberOfMaps count, and setProperties reads that count
	 * nowhere.
	 */
	public Properties getProperties()
	{
		Properties props = new Properties();

		props.put("objName",objName);
		if(ownerName !=null)
		{	props.put("ownerName",ownerName);}
		props.put( "status",String.valueOf(status));
		if(discover !=null)			
		{ props.put( "discover",discover);	}
		props.put( "isManaged",isManaged);

		if(type != null)
			props.put( "type",type);

		StringBuffer mapNames = new StringBuffer(64);
		StringBuffer symbolNames = new  StringBuffer(64);
		Hashtable tempProps = new Properties();
	 	for(int i =0; i < symbolTemplate.mapNames.size(); i++)
		{
			if(i!=0)
				mapNames.append(" , ");
			mapNames.append((String)symbolTemplate.mapNames.elementAt(i));
		}
		for(int i =0; i < symbolTemplate.mapSymbols.size(); i++)
		{
			if(i!=0)
				symbolNames.append(" , ");
			symbolNames.append((String)symbolTemplate.mapSymbols.elementAt(i));
		}
		tempProps.put("mapNames",mapNames.toString());
		tempProps.put("mapSymbols",symbolNames.toString());
		tempProps.put("numberOfMaps", String.valueOf(symbolTemplate.mapNames.size()));
		props.put("symbols", tempProps);

		mapNames = new StringBuffer(64);
		symbolNames = new StringBuffer(64);
		tempProps = new Properties();
		for(int i =0; i < containerTemplate.mapNames.size(); i++)
		{
			if(i!=0)
				mapNames.append(" , ");
			mapNames.append((String)containerTemplate.mapNames.elementAt(i));
		}
		for(int i =0; i < containerTemplate.mapContainers.size(); i++)
		{
			if(i!=0)
				symbolNames.append(" , ");
			symbolNames.append((String)containerTemplate.mapContainers.elementAt(i));
		}
		tempProps.put("mapNames",mapNames.toString());
		tempProps.put("mapSymbols",symbolNames.toString());
		tempProps.put("numberOfMaps", String.valueOf(containerTemplate.mapNames.size()));
		props.put("containers", tempProps);
	
		mapNames = new StringBuffer(64);
		symbolNames = new  StringBuffer(64);
		tempProps = new Properties();
		for(int i =0; i < groupTemplate.mapNames.size(); i++)
		{
			if(i!=0)
				mapNames.append(" , ");
			mapNames.append((String)groupTemplate.mapNames.elementAt(i));
		}
		for(int i =0; i < groupTemplate.mapGroups.size(); i++)
		{
			if(i!=0)
				symbolNames.append(" , ");
			symbolNames.append((String)groupTemplate.mapGroups.elementAt(i));
		}
		tempProps.put("mapNames",mapNames.toString());
		tempProps.put("mapSymbols",symbolNames.toString());
		tempProps.put("numberOfMaps", String.valueOf(groupTemplate.mapNames.size()));
		props.put("groups", tempProps);

		return props;
	}

	/**
	 * Counts entries, not distinct maps: two symbols on the same map count as 2.
	 */
	int getNumberOfMaps()
	{	
	 int numberOfMaps = groupTemplate.mapNames.size()+containerTemplate.mapNames.size()+symbolTemplate.mapNames.size();
		return numberOfMaps;
	}

	public String getKey()
	{
	    return ((ownerName == null)?(objName):(objName+"\t"+ownerName));
	}
	public String getKeyName()
	{
		return "objName\townerName";
	}
	/**
	 * A null queue, which is what deserialization leaves, counts as having no updates.
	 */
	boolean hasMoreUpdates()
	{
		if(lastActions != null && lastActions.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes and returns the oldest queued instruction, so updates come out in the order they
	 * were recorded. Call it only after hasMoreUpdates returns true, since an empty Vector throws
	 * on firstElement.
	 */
	Object getUpdate()
	{
		Object ins = lastActions.firstElement();
		lastActions.removeElementAt(0);
		return ins;
	}
	/**
	 * Removes the first pair whose key matches the symbol's key in the template for its runtime
	 * type. Only the vectors change: there is no store call and no instruction.
	 */
	boolean removeSymbolFromVector(String mapName, MapSymbol symbol)
	{
		if(symbol instanceof MapContainer)
		{
			int index = containerTemplate.mapContainers.indexOf(symbol.getKey());
			if(index >= 0)
			{
				containerTemplate.mapNames.removeElementAt(index);
				containerTemplate.mapContainers.removeElementAt(index);
				return true;
			}
		}
		else if(symbol instanceof MapGroup)
		{
			int index = groupTemplate.mapGroups.indexOf(symbol.getKey());
			if(index >= 0)
			{
				groupTemplate.mapNames.removeElementAt(index);
				groupTemplate.mapGroups.removeElementAt(index);
				return true;
			}
		}
		else
		{
			int index = symbolTemplate.mapSymbols.indexOf(symbol.getKey());
			if(index >= 0)
			{
				symbolTemplate.mapNames.removeElementAt(index);
				symbolTemplate.mapSymbols.removeElementAt(index);
				return true;
			}
		}
		return false;
	}
	
 	/**
 	 * Appends the pair to the template for the symbol's runtime type with no store call, no
 	 * ownership check and no duplicate check, and always returns true.
 	 */
 	boolean addSymbolToVector(String mapName, MapSymbol symbol)
	{
		if(symbol instanceof MapContainer)
		{
			containerTemplate.mapNames.addElement(mapName);
			containerTemplate.mapContainers.addElement(symbol.getKey());
			return true;
		}
		else if(symbol instanceof MapGroup)
		{
			groupTemplate.mapNames.addElement(mapName);
			groupTemplate.mapGroups.addElement(symbol.getKey());
			return true;
		}
		else
		{
			symbolTemplate.mapNames.addElement(mapName);
			symbolTemplate.mapSymbols.addElement(symbol.getKey());
			return true;
		}
	}
	
	
	/**
	 * Stricter than the ownership check in the add methods: objName must match exactly, a null
	 * objName on the symbol fails, and owners must be equal, with null equal only to null. For
	 * example, this object with a null owner refuses a symbol whose owner is "ops".
	 */
	boolean checkSymbol(MapSymbol symbol)
	{
		String celementName = symbol.getObjName();
		String celementOwner = symbol.getOwnerName();

		if(celementName == null)
			return false;
		
		if(!objName.equals(celementName))
			return false;
		if(ownerName != null)
		{
			if(ownerName.equals(celementOwner))
				return true;
		}		
		else
		{
			if(celementOwner == null)
				return true;
		} 
		return false;
	}
	/**
	 * Pads a tab-separated key with "NULL" fields until it has num+1 fields, and returns null if
	 * it already has more. With num 2, "a" gets two pads and becomes "a\tNULL\tNULL", "a\tb" gets
	 * one, and "a\tb\tc" is returned unchanged. StringTokenizer skips empty fields, so "a\t\tb"
	 * counts as two fields and still gets one pad.
	 */
	private String getWithTabs(String inStr, int num)
	{
		StringTokenizer st1 = new StringTokenizer(inStr, "\t");
		int tokenNum = st1.countTokens();
		if(tokenNum > num +1)
			return null;
		else
		{
			int count =0;
			while(count <= num - tokenNum)
			{
				inStr = inStr + "\t" +"NULL";
				count++;
			}
			return inStr;
		}
	}

	/**
	 * Fills the template directly, with no store call and no instruction. The caller passes both
	 * keys together, which keeps the vectors paired.
	 */
	public void addToSymbolTemplate(String mapKey,String symbolKey)
	{
		symbolTemplate.mapNames.addElement(mapKey);
		symbolTemplate.mapSymbols.addElement(symbolKey);
	}

	public void addToContainerTemplate(String mapKey,String containerKey)
	{
		containerTemplate.mapNames.addElement(mapKey);
		containerTemplate.mapContainers.addElement(containerKey);
	}
	public void addToGroupTemplate(String mapKey,String groupKey)
	{
		groupTemplate.mapNames.addElement(mapKey);
		groupTemplate.mapGroups.addElement(groupKey);
	}	
}
