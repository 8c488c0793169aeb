/*
 * Adapts a CommonAlertAPI delegate of one type to the CommonFEAPI interface. Lookups are passed
 * through and storage or other exceptions are logged with ALERTERR.fail, after which the method
 * returns null instead of throwing. The memory-table methods and getConnection pass straight
 * through with no exception handling, and getConnection reaches the relational API through the
 * delegate's comtorel field.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonFEAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

public class AlertCustomViewApiImpl implements CommonFEAPI{
    
    /**
     * Per instance, so each instance keeps the delegate for its own type.
     */
    private CommonAlertAPI comapi = null;

    /**
     * A storage failure while the delegate is being built propagates to the caller, so no instance
     * exists without a delegate.
     */
    public AlertCustomViewApiImpl(int type) throws NmsStorageException{
        comapi = new CommonAlertAPI(type,true);
    }

    /**
     * Returns null when the delegate throws, so callers cannot tell an error from a null result.
     */
    public Vector getObjectNamesWithProps(Properties p){
        Vector v = null;
        try{
            v = comapi.getObjectNamesWithProps(p);
        }
        catch(NmsStorageException ne){
            NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("NmsStorageException in calling getObjectNamesWithProps in FE")+
                                    ne,null);
        }
        catch(Exception e){
            NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Exception in calling getObjectNamesWithProps in FE")+e,null);
        }
        
        return v;
    }
    
    public Vector getCompleteList(){
        // The criteria passed on are an empty Properties object.
        return getObjectNamesWithProps(new Properties());
    }
    
    public Properties getPropertiesOfObject(String key){
        Object obj = null;
        try{
            obj = comapi.getObject(key);
        }
        catch(NmsStorageException ne){
            NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("NmsStorageException in calling getPropertiesOfObject in FE :")+
                                    key+NmsFEUtil.GetString(" ")+ne,null);
        }
        catch(Exception e){
            NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Exception in calling getPropertiesOfObject in FE :")+
                                    key+NmsFEUtil.GetString(" ")+e,null);
        }
        // A null result covers both a key that was not found and a lookup that threw; otherwise
        // the object is cast to DBInterface to read its properties.
        if(obj == null)
            return null;
        else
            return ((DBInterface)obj).getProperties();
    }
    
    public Object removeFromMemoryTable(Object obj){
        return comapi.removeFromMemoryTable(obj);
    }
    
    public void removeFromMemoryTable(Vector vec){
        comapi.removeFromMemoryTable(vec);
    }
    
    public void wipeOutThingsFromMemoryTable(){
        comapi.wipeOutThingsFromMemoryTable();
    }
    
    public Connection getConnection(){
        return comapi.comtorel.relapi.getConnection();
    }
}
