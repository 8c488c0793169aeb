package com.adventnet.nms.eventdb;

import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonFEAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

public class EventCustomViewApiImpl implements CommonFEAPI{
private CommonEventAPI comapi =  null;

public EventCustomViewApiImpl(int groupid) throws NmsStorageException
{
    comapi = new CommonEventAPI(groupid,true);
}

public EventCustomViewApiImpl(int groupid,int serverid) throws NmsStorageException
{
    comapi = new CommonEventAPI(groupid,serverid,true);
}
    
/**
 * gets the list of objectname having a particular properties
 * @param prop the key-value pairs of the properties
 * @return Vector of object names which have props as the props
 */
public Vector getObjectNamesWithProps(Properties prop)
{
    // Stays null when the lookup throws; both exception kinds are only logged, so callers get null
    // rather than an exception.
    Vector ret = null;
    try
    {
        ret = comapi.getObjectNamesWithProps(prop);
    }
    catch(NmsStorageException e)
    {
        NmsLogMgr.EVENTERR.fail("NmsStorageException in calling getObjectNamesWithProps in FE"+e, null);
    }
    catch(Exception e)
    {
        NmsLogMgr.EVENTERR.fail("Exception in calling getObjectNamesWithProps in FE"+e, null);
    }
    return ret;
}
/** 
 * returns the complete list of objects in the NMS-interface 
 */
public Vector getCompleteList()
{
    // An empty Properties is passed as the filter; the result is null if the lookup fails.
    return getObjectNamesWithProps(new Properties());
}
/**
 * returns the properties of the particular object
 * @return null if object is not present
 */
public Properties   getPropertiesOfObject(String name) 
{
    Object dbi = null;

    try
    {
        dbi =  comapi.getObject(name);
    }
    catch(NmsStorageException e)
    {
        NmsLogMgr.EVENTERR.fail("NmsStorageException in calling getPropertiesOfObject in FE :"+name+" "+e, null);
    }
    catch(Exception e)
    {
        NmsLogMgr.EVENTERR.fail("Exception in calling getPropertiesOfObject in FE :"+name+" "+e, null);
    }
    // Null means either no such object or a failed lookup, since the exceptions above are logged
    // and swallowed.
    if(dbi == null)
        return null;
    else
        return ((DBInterface) dbi).getProperties();
}

       
/**
 * Removes the particular object from the in-memory table
 */
public Object   removeFromMemoryTable(Object key) {
    return comapi.removeFromMemoryTable(key);
}

/**
 * remove this list of objects from inmemory
 * @param v Vector of the objects' keys
 */
 public void removeFromMemoryTable(Vector v) {
    comapi.removeFromMemoryTable(v);
 }
 public void wipeOutThingsFromMemoryTable(){
     comapi.wipeOutThingsFromMemoryTable();
 }
 public Connection getConnection() {
     return comapi.comtorel.relapi.getConnection();
 }

}
