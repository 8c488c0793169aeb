/*
 * Loads SNMPv3 user details into a lazily created singleton. The map goes from each engine id in
 * USMTABLE to a Properties holding its USERNAME and, when ENGINETABLE has a matching row, its
 * HOST. getInstance builds the instance with double-checked locking on a static lock object, and
 * the constructor runs the query through initialize.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

public class V3TrapReceiverInitializer
{

    private static V3TrapReceiverInitializer v3TrapReceiverIntializer = null;
    private static Object v3TrapObject = new Object();
    /**
     * Raw map from engine id string to Properties; it lives as long as the instance and is
     * returned directly by getV3Details.
     */
    private HashMap v3EngineIDvsUserNameMap = new HashMap();
    AMConnectionPool connectionPool = AMConnectionPool.getInstance();

    public V3TrapReceiverInitializer()
    {
        initialize();
    }

    public static V3TrapReceiverInitializer getInstance()
    {
        // The unlocked check skips the lock once the instance exists; the second check inside
        // stops two threads that both saw null from building two instances.
        if (v3TrapReceiverIntializer == null)
        {
            synchronized (v3TrapObject)
            {
                if (v3TrapReceiverIntializer == null)
                {
                    v3TrapReceiverIntializer = new V3TrapReceiverInitializer();
                }
            }
        }
        return v3TrapReceiverIntializer;
    }

    private void initialize()
    {
        // initialization of v3 details
        getV3Details();
    }



    /**
     * Each call re-runs the query into the same map, so a row overwrites an earlier entry with the
     * same engine id and entries whose rows are gone remain; callers get the live map.
     */
    public HashMap getV3Details()
    {
        // The left join keeps users whose engine has no ENGINETABLE row, giving them a null HOST.
        String query = "select ENGINETABLE.HOST,USMTABLE.ENGINEID,USMTABLE.USERNAME from USMTABLE left join ENGINETABLE on USMTABLE.ENGINEID=ENGINETABLE.ENGINEID";
        ResultSet rs = null;
        try
        {
            rs = connectionPool.executeQueryStmt(query);

            while (rs.next())
            {
                String userName = rs.getString("USERNAME");
                String engineID = rs.getString("ENGINEID");
                String hostName = rs.getString("HOST");
                Properties engineProps = new Properties();
                // Properties rejects null values, so HOST is stored only when present; a null
                // USERNAME throws and ends loading of the remaining rows.
                if (hostName != null)
                {
                    engineProps.put("HOST", hostName);
                }
                engineProps.put("USERNAME", userName);
                v3EngineIDvsUserNameMap.put(engineID, engineProps);
            }

        }
        catch (Exception ex)
        {
            // After a failed read, the map keeps whatever rows were stored before the error.
            ex.printStackTrace();
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return v3EngineIDvsUserNameMap;
    }
}
