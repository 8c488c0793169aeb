/*
 * Exposes map management operations to CORBA clients by delegating each call to the MapManager
 * given at construction. CORBA Property_CT arrays are wrapped in NVProperties before the manager
 * call, and Vector or Properties results are copied back into String arrays or Property_CT arrays.
 * Most operations catch any exception, log it through NmsLogMgr.MISCERR and return false or null,
 * so a false or null result can mean either a manager refusal or a logged error. getTieRef builds
 * one tie object around this instance on first use and connects it to the server's ORB, through
 * which remote calls reach these methods.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.common.corba.Property_CT;
import com.adventnet.nms.mapdb.corba.MapDB_CI;
import com.adventnet.nms.mapdb.corba._MapAPI_CIOperations;
import com.adventnet.nms.mapdb.corba._MapAPI_CITie;
import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.util.NVProperties;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class MapAPI_CIImpl implements _MapAPI_CIOperations
{

    /**
     * Manager that receives the delegated calls; if it is null, each method that uses it throws
     * inside its try block and returns its failure value.
     */
    MapManager mapmgr = null;

    /**
     * Package-private, so only code in this package can create this servant.
     */
    MapAPI_CIImpl(MapManager map)
    {
        mapmgr = map;
    }

    public boolean addMap_CT(String mapname, Property_CT[] property)
    {
        try
        {
            // Wraps the CORBA property array as name-value properties, the form the manager's add
            // and update methods take.
            NVProperties prop = new NVProperties(property);
            return mapmgr.addMap(mapname , prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from addMap_CT() "), e);
            return false;
        }
    }

    public boolean addCustomMap_CT(String customMapName,Property_CT[] customMapProperties,Property_CT[] mapProperties)
    {
        try
        {
            // The custom map's own properties and the plain map properties are converted
            // separately and passed to the manager in that order.
            NVProperties prop1 = new NVProperties(customMapProperties);
            NVProperties prop2 = new NVProperties(mapProperties);
            return mapmgr.addCustomMap(customMapName,prop1,prop2);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from addCustomMap_CT() "), e);
            return false;
        }
    }

    public boolean deleteMap(String mapname)
    {
        try
        {
            return mapmgr.deleteMap(mapname);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from deleteMap() "), e);
            return false;
        }
    }

    /**
     * Synchronized on this servant, so concurrent calls to this method run one at a time. The
     * result is the CORBA reference of the map's own tie; if getMap returns null, the next line
     * throws, and that is logged and turned into a null reference.
     */
    public synchronized MapDB_CI getMap_CT(String mapname)
    {
        try
        {
            MapDB mdb = mapmgr.getMap(mapname);
            return mdb.getTieRefHolder_MapDB().getTieRef();
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getMap_CT() "), e);
            return null;
        }
    }

    public boolean doesTheMapExist(String mapname)
    {
        try
        {
            // An error during the check is logged and reported as false, the same result as a map
            // that does not exist.
            return mapmgr.doesTheMapExist(mapname);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from doesTheMapExist() "), e);
            return false;
        }
    }

    public String[] getMapNames_CT()
    {
        try
        {
            String [] map;
            // The manager's Vector is copied into an array because the CORBA signature returns
            // String[]. An empty vector yields an empty array, not null, and a non-String element
            // makes the cast throw, so null is returned.
            Vector vmap = mapmgr.getMapNames();
            map = new String [vmap.size()];
            for (int i=0;i<vmap.size();i++)
            {
                map[i] = (String)vmap.elementAt(i);
            }
            return map;
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getMapNames_CT() "), e);
            return null;
        }
    }

    public String[] getCustomMapNames_CT()
    {
        try
        {
            String [] map;
            // Same Vector-to-array copy as getMapNames_CT, applied to the custom map names.
            Vector vmap = mapmgr.getCustomMapNames();
            map = new String [vmap.size()];
            for (int i=0;i<vmap.size();i++)
            {
                map[i] = (String)vmap.elementAt(i);
            }
            return map;
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getCustomMapNames_CT() "), e);
            return null;
        }
    }

    public String[] getDefaultMapNames_CT()
    {
        try
        {
            String [] map;
            // Same Vector-to-array copy as getMapNames_CT, applied to the default map names.
            Vector vmap = mapmgr.getDefaultMapNames();
            map = new String [vmap.size()];
            for (int i=0;i<vmap.size();i++)
            {
                map[i] = (String)vmap.elementAt(i);
            }
            return map;
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getDefaultMapNames_CT() "), e);
            return null;
        }
    }

    public boolean addSymbol_CT(String mapname, Property_CT[] property)
    {
        try
        {
            NVProperties prop = new NVProperties(property);
            return mapmgr.addSymbol(mapname , prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from addSymbol_CT() "), e);
            return false;
        }
    }

    public boolean addLink_CT(String mapname, Property_CT[] property)
    {
        try
        {
            NVProperties prop = new NVProperties(property);
            return mapmgr.addSymbol(mapname , prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from addLink_CT() "), e);
            return false;
        }
    }

    public boolean updateSymbol_CT(String mapname, Property_CT[] property)
    {
        try
        {
            NVProperties prop = new NVProperties(property);
            return mapmgr.updateSymbol(mapname , prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from updateSymbol_CT() "), e);
            return false;
        }
    }

    public boolean updateLink_CT(String mapname, Property_CT[] property)
    {
        try
        {
            NVProperties prop = new NVProperties(property);
            return mapmgr.updateLink(mapname , prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from updateLink_CT() "), e);
            return false;
        }
    }

    public boolean deleteSymbol(String mapname, String symb_name)
    {
        try
        {
            // Removes a symbol by its name within the named map; any exception becomes a logged
            // false.
            return mapmgr.deleteSymbol(mapname , symb_name);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from deleteSymbol() "), e);
            return false;
        }
    }

    public boolean deleteLink(String mapname, String link_name)
    {
        try
        {
            return mapmgr.deleteLink(mapname, link_name);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from deleteLink() "), e);
            return false;
        }
    }

    public Property_CT[] getSymbolProperties_CT(String mapname,String symbolname)
    {
        try
        {
            // The manager's Properties are copied key by key into NVProperties so they can be
            // returned as a Property_CT array. If the manager returns null, the keys() call throws
            // and the method returns null.
            Properties properties = mapmgr.getSymbolProperties(mapname, symbolname);
            NVProperties props = new NVProperties();
            // Enumerates keys() directly, so default values held behind the Properties object are
            // not copied.
            for (Enumeration e = properties.keys() ; e.hasMoreElements() ;)
            {
                String name = (String)e.nextElement();
                props.put(name, properties.getProperty(name));
            }
            return props.getPropertyArray();
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getSymbolProperties_CT() "), e);
            return null;
        }
    }

    public Property_CT[] getLinkProperties_CT(String mapname,String linkname)
    {
        try
        {
            // Same key-by-key copy as getSymbolProperties_CT, using the link properties the
            // manager returns for the named link.
            Properties properties = mapmgr.getLinkProperties(mapname, linkname);
            NVProperties props = new NVProperties();
            for (Enumeration e = properties.keys() ; e.hasMoreElements() ;)
            {
                String name = (String)e.nextElement();
                props.put(name, properties.getProperty(name));
            }
            return props.getPropertyArray();
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getLinkProperties_CT() "), e);
            return null;
        }
    }

    public boolean updateMap_CT(String mapname, Property_CT[] property)
    {
        try
        {
            NVProperties prop = new NVProperties(property);
            return mapmgr.updateMap(mapname, prop);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from updatemap_CT() "), e);
            return false;
        }
    }

    public boolean setAutoCommit(boolean autocommit)
    {
        try
        {
            // Goes through the manager's static comapi rather than the mapmgr instance, so the
            // setting applies to that shared API object. Only SQLException is caught here, so
            // other exceptions reach the caller.
            return MapManager.comapi.setAutoCommit(autocommit);
        }
        catch(SQLException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: SQLException from setAutoCommit() "), e);
            return false;
        }
    }

    public void saveMapManagerState()
    {
        try
        {
            // A failure is only logged; the void signature gives the caller no sign of it.
            mapmgr.saveMapManagerState();
        }
        catch(Exception e)
        {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from saveMapManagerState"), e);
        }
    }

	public String[] getSymbolNames_CT(String mapName) 
    {
        try
        {
            Vector                  vector ;
            String                  strArray[] ;            

            // mapName is handed to the manager's object-association lookup, and the names found
            // are returned as an array, which is empty when nothing matches.
            vector = mapmgr.getSymbolNamesAssociatedWithObject(mapName);
            strArray = new String [ vector.size() ];
            for (int i=0;i<vector.size();i++)
            {
                strArray[i] = (String)vector.elementAt(i);
            }
            return strArray;
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getSymbolNames_CT()"), e);
            return null;
        }
	}

    public String[] getSymbolNamesAssociatedWithObject_CT(String string)
    {
        try
        {
            Vector                  vector ;
            String                  strArray[] ;            

            // Returns the symbol names the manager associates with the given object name, copied
            // into an array in the order of the manager's Vector.
            vector = mapmgr.getSymbolNamesAssociatedWithObject(string);
            strArray = new String [ vector.size() ];
            for (int i=0;i<vector.size();i++)
            {
                strArray[i] = (String)vector.elementAt(i);
            }
            return strArray;
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MapAPI_CIImpl: Exception from getSymbolNamesAssociatedWithObject_CT()"), e);
            return null;
        }
    }

    /**
     * Tie wrapping this servant, created on the first getTieRef call and returned by every later
     * call; it is transient, so it is not serialized.
     */
    private transient _MapAPI_CITie m_tie_ref = null;

	/**
	  * This method will return the tie reference associated with 
	  * this object. If there is no tie reference associated with
	  * this object then first a new tie reference will be
	  * created and it will be connected to the ORB of this 
	  * server.
	  */
	public _MapAPI_CITie getTieRef()
	{
		if(m_tie_ref == null)
		{
			// There is no tie ref defined
			m_tie_ref = new _MapAPI_CITie(this);
			// Connecting registers the tie with the server's ORB so that it can receive remote
			// invocations. This happens only on the first call, because later calls find m_tie_ref
			// already set.
			NmsCorbaMain.getInstance().getOrb().connect(m_tie_ref);
		}
        return m_tie_ref;
	}
}
