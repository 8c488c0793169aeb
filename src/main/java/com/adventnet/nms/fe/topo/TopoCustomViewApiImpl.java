/*
 * Adapts a shared CommonTopoAPI to the CommonFEAPI calls used by custom views, and turns lookup
 * failures into logged errors with an empty Vector or null result. The constructor overwrites a
 * static comapi, so every instance delegates to whichever CommonTopoAPI was built last.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.CommonTopoAPI;
import com.adventnet.nms.util.CommonFEAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Properties;
import java.util.Vector;

public class TopoCustomViewApiImpl implements CommonFEAPI {

    /**
     * Static and replaced by each constructor call, so all instances share one backing API.
     */
    private static CommonTopoAPI comapi = null;

    public TopoCustomViewApiImpl(int topodb_conn_pool) throws NmsStorageException {
        // The pool argument selects the topology database connection pool handed to CommonTopoAPI.
        comapi = new CommonTopoAPI(topodb_conn_pool,true);
    }

    public Vector getObjectNamesWithProps(Properties props) {
        try {
            return comapi.getObjectNamesWithProps(props);
        }
        catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail("Exception in getObjectNamesWithProps (TopoFE) "+ex, null);
        }
        // Reached only after an exception, so callers get an empty Vector rather than null on
        // failure.
        return new Vector();
    }

    public Vector getCompleteList() {
        Properties props = new Properties();
        // Uses an empty Properties, so the result is whatever the criteria lookup returns when
        // given no constraints.
        return getObjectNamesWithProps(props);
    }

    public Properties getPropertiesOfObject(String key) {
        Object obj = null;
        try {
            obj = comapi.getObject(key);
        }
        catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail("Exception in getPropertiesOfObject (TopoFE) "+ex, null);
            // A failed lookup and a missing object (below) both give null, so callers cannot tell
            // them apart.
            return null;
        }
        if (obj == null) {
            return null;
        }
        // Assumes every stored object implements DBInterface; any other type would throw
        // ClassCastException here.
        return ((DBInterface) obj).getProperties();
    }

    public Object removeFromMemoryTable(Object key) {
        return comapi.removeFromMemoryTable(key);
    }

    public void removeFromMemoryTable(Vector vect) {
        comapi.removeFromMemoryTable(vect);
    }

    public void wipeOutThingsFromMemoryTable() {
        comapi.wipeOutThingsFromMemoryTable();
    }

}
