package com.adventnet.nms.fe.event;

import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

/**
 * The function of this class is to launch the events frontend module: it binds the thin event API
 * and the event custom view API and creates the event session of the front end.
 */
public class EventFE implements RunProcessInterface
{
	private static boolean isInitialized = false;

	private static ThinEventAPI thinapi = null;

	private static EventSessionBean session = null;

	private static EventCVAPIImpl eventCV = null;

	public void callMain(String[] argList)
	{
		try
		{
			thinapi = new ThinEventAPIImpl();
			RMIUtil.bindObjectInRegistry(thinapi, "ThinEventAPI", false); //NO I18N
			eventCV = new EventCVAPIImpl();
			RMIUtil.bindObjectInRegistry(eventCV, "EventCustomViewAPI", false); //NO I18N
			// The session is made before isInitialized is set, so getEventSession never lets a
			// caller in ahead of it. If either bind fails, no session is made and the flag stays
			// false.
			getSession();
			isInitialized = true;
			NmsLogMgr.EVENTUSER.log("Module EventFE Initialized", 3); //NO I18N
		}
		catch(Exception ex)
		{
			// The failure is only logged; getEventSession keeps throwing
			// ModuleNotInitializedException afterwards.
			NmsLogMgr.EVENTERR.fail("Exception thrown on Event FE initialization - Initialization aborted", ex); //NO I18N
		}
	}

	/**
	 * Returns whether the EventFE module is initialized or not.
	 */
	public boolean isInitialized()
	{
		return isInitialized;
	}

	public static void main(String args[])
	{
		new EventFE().callMain(args);
	}

	/**
	 * Unexports and unbinds the thin event API and the event custom view API.
	 */
	public void shutDown()
	{
		// Cleared before unexporting so getEventSession refuses callers from now on; the next
		// start builds a new session.
		isInitialized = false;
		session = null;
		try
		{
			if(thinapi != null)
			{
				// With force true the object is unexported even while calls are still running on
				// it.
				UnicastRemoteObject.unexportObject(thinapi, true);
				NmsUtil.unbindObjectFromRegistry("ThinEventAPI"); //NO I18N
			}
			if(eventCV != null)
			{
				UnicastRemoteObject.unexportObject(eventCV, true);
				NmsUtil.unbindObjectFromRegistry("EventCustomViewAPI"); //NO I18N
			}
		}
		catch(Exception ex)
		{
			NmsLogMgr.EVENTERR.fail("Exception while unexporting the event APIs", ex); //NO I18N
		}
	}

	/**
	 * Returns the EventAPI registered with NmsUtil.
	 */
	public static EventAPI getEventAPI()
	{
		return (EventAPI) NmsUtil.getAPI("EventAPI"); //NO I18N
	}

	/**
	 * Returns the event session of the front end.
	 * @throws ModuleNotInitializedException when EventFE has not been started
	 */
	public static EventSessionBean getEventSession() throws ModuleNotInitializedException
	{
		if(!isInitialized)
		{
			NmsLogMgr.EVENTUSER.log("Module EventFE is not yet Initialized.Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ", 1); //NO I18N
			throw new ModuleNotInitializedException("Module EventFE is not yet initialized." //NO I18N
					+ "Confirm whether the module is started or not , for this refer " //NO I18N
					+ "conf/NmsProcessesFE.conf file."); //NO I18N
		}
		return getSession();
	}

	/**
	 * synchronized so concurrent first calls share one session. thinapi must already be set, as
	 * callMain does before calling this. The connection is fetched once, when the session is
	 * built.
	 */
	private static synchronized EventSessionBean getSession()
	{
		if(session == null)
		{
			session = new EventSessionBean();
			session.setConnection(NmsUtil.relapi.getConnection());
			session.setAPI(thinapi);
			session.setLogAPI(LogAPIImpl.getAPI());
			session.setJdbcAPI(JdbcAPIImpl.getAPI());
			session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
			// The cast throws ClassCastException if NmsAuthAdminAPI is registered as another type.
			session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI")); //NO I18N
		}
		return session;
	}
}
