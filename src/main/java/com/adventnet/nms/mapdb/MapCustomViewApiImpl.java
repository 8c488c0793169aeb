/*
 * Reads map names, maps, symbol names and object properties from the map store through a
 * CommonMapAPI built for a given database type, and passes through operations on that API's
 * in-memory object table. Lookup methods catch storage and other exceptions, log them through
 * NmsLogMgr.MAPERR and return null, so callers must treat null as failure. The CommonMapAPI is
 * held in a static field shared by all instances, and each successful construction replaces it, so
 * the most recently built instance sets the database type that every instance uses.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

public class MapCustomViewApiImpl
{
    private static CommonMapAPI comapi = null;

	/**
	 * If building the CommonMapAPI throws NmsStorageException, the exception propagates and the
	 * assignment does not happen, so the previously shared API stays in place.
	 */
	public MapCustomViewApiImpl(int dbType) throws NmsStorageException
	{	
		comapi = new CommonMapAPI(dbType);
	}

	public Vector getMapNames()
    {
        try
        {
            return comapi.getMapNames();
        }
		catch(NmsStorageException e)
		{
            NmsLogMgr.MAPERR.fail("Exception in getting mapnames : "+e,e);
            return null;
		}
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting mapnames : "+e,e);
            return null;
        }
    }

    public Vector getCustomMapNames()
    {
        try
        {
            return comapi.getCustomMapNames();
        }
        catch(NmsStorageException e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting custom mapnames : "+e,e);
            return null;
        }
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting custom mapnames : "+e,e);
            return null;
        }
    }
  
    public Vector getDefaultMapNames()
    {
        try
        {
            return comapi.getDefaultMapNames();
        }
        catch(NmsStorageException e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting default mapnames : "+e,e);
            return null;
        }
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting default mapnames : "+e,e);
            return null;
        }
    }
  

    public MapDB getMap(String mapName)
    {
        MapDB map;
		try
		{
			// getObject returns whatever object is stored under the name. The cast below throws
			// ClassCastException for anything that is not a MapDB, and the general catch logs that
			// and returns null.
			Object obj = comapi.getObject(mapName);
			if(obj!=null)
			{	
				map=(MapDB)obj;
				return map;
			}
            else
            {
                // A missing map is logged as a failure with no throwable attached.
                NmsLogMgr.MAPERR.fail("map is null: return null for " +mapName,(Throwable)null);  
                return null;
            }
		}
		catch(NmsStorageException e)
		{
            NmsLogMgr.MAPERR.fail("Exception in getting map : "+mapName+" : "+e,e); 
            return null; 
        }
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting map : "+mapName+" : "+e,e); 
            return null; 
        }
    }

    public Properties getPropertiesOfObject(String objectName)
    {
        Properties properties = null;
        Object obj = null;
        try
		{
			obj = comapi.getObject(objectName);
		}
		catch(NmsStorageException e)
		{
            NmsLogMgr.MAPERR.fail("Exception in getting properties of object : "+objectName+" : "+e,e);
            return null;
		}
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting properties of object : "+objectName+" : "+e,e);
            return null;
        }
        // A missing object yields null. Otherwise the first instanceof branch that matches
        // supplies the properties. Since MapContainer extends MapSymbol, a container matches the
        // MapSymbol branch, and its getProperties call still dispatches to MapContainer's
        // override.
        if(obj == null)
        {
            return properties;
        }
        else if(obj instanceof MapGroup)
        {
            properties = ((MapGroup)obj).getProperties();
            // Only groups get the isMapGroup marker, which lets callers tell them apart from other
            // objects in the returned properties.
            properties.put("isMapGroup","true");
        }
        else if(obj instanceof MapLink)
        {
            properties = ((MapLink)obj).getProperties();
        }
        else if(obj instanceof MapSymbol)
        {
            properties = ((MapSymbol)obj).getProperties();
        }
        else if(obj instanceof MapContainer)
        {
            properties = ((MapContainer)obj).getProperties();
        }
        else if(obj instanceof MapDB)
        {
            properties = ((MapDB)obj).getProperties();
        }
        else if(obj instanceof ManagedMapObject)
        {
            properties = ((ManagedMapObject)obj).getProperties();
        }
        // The runtime class name is added so callers can see which concrete type the properties
        // came from.
        properties.put("className",obj.getClass().getName());
        return properties;
    }

    public Vector getSymbolNames(String mapName)
    {
        try
        {
            return comapi.getSymbolNamesOfMap(mapName);
        }
        catch(NmsStorageException e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting symbol names of map : "+mapName+" : "+e,e); 
            return null;
        }
        catch(Exception e)
        {
            NmsLogMgr.MAPERR.fail("Exception in getting symbol names of map : "+mapName+" : "+e,e); 
            return null;
        }
    }

    public Object removeFromMemoryTable(Object obj)
	{
		// Delegates straight to CommonMapAPI, with no exception handling, unlike the lookup
		// methods above.
		return comapi.removeFromMemoryTable(obj);
	}

	public void removeFromMemoryTable(Vector objList)
	{
		comapi.removeFromMemoryTable(objList);
	}

	public void wipeOutThingsFromMemoryTable()
	{
		comapi.wipeOutThingsFromMemoryTable();
	}

	public Connection getConnection()
	{
		// Returns the connection of the relational API reached through comapi's comtorel field.
		return comapi.comtorel.relapi.getConnection();
	}

    
}
