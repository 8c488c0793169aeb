/*
 * Serves EventParserAPI to remote clients and relays each call unchanged to a delegate held in
 * api, returning its result and letting its exceptions propagate. In single-JVM mode the delegate
 * is EventMgr.eventParserAPI itself; otherwise it is looked up from the back end under the name
 * "EventParserAPI". The object registers itself as a back-end failover listener, and after a
 * failover it looks the delegate up again and replaces it. Calls made in the meantime still use
 * the previous delegate.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

public class EventParserAPIProxyImpl extends UnicastRemoteObject implements EventParserAPI, BEFailOverListener
{
    private EventParserAPI api;

    public EventParserAPIProxyImpl() throws RemoteException
    {
        super();

        // A lookup failure here is logged rather than thrown, so construction still succeeds. In
        // that case api is assigned only when a later failover lookup succeeds.
        if (!(NmsMainFE.singleJVM))
        {
            try
            {
                api = getEventParserAPI();
            }
            catch (Exception ex)
            {
                NmsLogMgr.EVENTERR.fail("Problem in getting EventParserAPI in EventParserAPIProxyImpl. "
                                        + ex, null);
            }
        }
        else
        {
            api = EventMgr.eventParserAPI;
        }

        // Registered in both modes, so a failover notification can replace even the single-JVM
        // delegate with a looked-up one.
        PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
    }

    public boolean setEventParser(Properties props) throws RemoteException, NmsStorageException, FaultException
    {
        return api.setEventParser(props);
    }

    public boolean setEventParsers(Properties[] parsers, boolean areDelAndReloadRequired) throws RemoteException,
            NmsStorageException, FaultException
    {
        return api.setEventParsers(parsers, areDelAndReloadRequired);
    }

    public boolean deleteEventParser(String eventType) throws RemoteException, NmsStorageException, FaultException
    {
        return api.deleteEventParser(eventType);
    }

    public void deleteAllEventParsers() throws RemoteException
    {
        api.deleteAllEventParsers();
    }

    public Properties[] getEventParsersFromFile(String filePath) throws RemoteException, FaultException
    {
        return api.getEventParsersFromFile(filePath);
    }

    public boolean saveEventParsersToFile(Properties[] parsers, String filePath) throws RemoteException,
            NmsStorageException, FaultException
    {
        return api.saveEventParsersToFile(parsers, filePath);
    }

    public void enableParsers(String[] dataList, boolean isEnable) throws RemoteException, NmsStorageException,
            FaultException
    {
        api.enableParsers(dataList, isEnable);
    }

    public void preBEFailOverNotification(BEFailOverEvent be)
    {
        // Only logs; the current delegate is kept until the post-failover notification arrives.
        NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE", 4);
    }

    public void postBEFailOverNotification(BEFailOverEvent be)
    {
        be.getNewBEHost();

        try
        {
            // Replaces the delegate with one looked up from the new back end. If the lookup fails,
            // the error is logged and the previous delegate stays in place.
            api = getEventParserAPI();

            NmsLogMgr.EVENTUSER.log("EventParserAPI : " + api, 4);
        }
        catch (Exception ex)
        {
            NmsLogMgr.EVENTERR.fail("postBEFailOverNotification Failed : Problem in getting EventParserAPI in EventParserAPIProxyImpl. "
                                    + ex, ex);
        }
    }

    /**
     * Looks up the back-end object by name and casts it. Any failure, including a failed cast, is
     * logged here and then rethrown to the caller.
     */
    private EventParserAPI getEventParserAPI() throws Exception
    {
        Object obj = null;

        try
        {
            obj = PureServerUtilsFE.lookupBEAPI("EventParserAPI");

            return (EventParserAPI) obj;
        }
        catch (Exception excep)
        {
            NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in getting EventParserAPI in EventParserAPIProxyImpl.")
                                    + excep, excep);
            throw excep;
        }
    }
}
