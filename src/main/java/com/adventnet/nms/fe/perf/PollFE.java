package com.adventnet.nms.fe.perf;

import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

/**
 * The function of this class is to launch the performance (polling) frontend module: it binds the
 * stats custom view API and creates the stats session of the front end on the thin performance
 * API registered as "ThinPerfAPI".
 */
public class PollFE implements RunProcessInterface
{
	private static boolean isInitialized = false;

	private static PerfSessionBean session = null;

	private static PerfCVAPIImpl perfCV = null;

	public void callMain(String[] argList)
	{
		try
		{
			perfCV = new PerfCVAPIImpl();
			RMIUtil.bindObjectInRegistry(perfCV, "PerfCustomViewAPI", false); //NO I18N
			getSession();
			isInitialized = true;
			NmsLogMgr.POLLUSER.log("Module PollFE Initialized", 3); //NO I18N
		}
		catch(Exception ex)
		{
			NmsLogMgr.POLLERR.fail("Exception thrown on Poll FE initialization - Initialization aborted", ex); //NO I18N
		}
	}

	/**
	 * Returns whether the PollFE module is initialized or not.
	 */
	public boolean isInitialized()
	{
		return isInitialized;
	}

	public static void main(String args[])
	{
		new PollFE().callMain(args);
	}

	/**
	 * Unexports and unbinds the stats custom view API.
	 */
	public void shutDown()
	{
		isInitialized = false;
		session = null;
		try
		{
			if(perfCV != null)
			{
				UnicastRemoteObject.unexportObject(perfCV, true);
				NmsUtil.unbindObjectFromRegistry("PerfCustomViewAPI"); //NO I18N
			}
		}
		catch(Exception ex)
		{
			NmsLogMgr.POLLERR.fail("Exception while unexporting the stats custom view API", ex); //NO I18N
		}
	}

	/**
	 * Returns the polling API registered with NmsUtil.
	 */
	public static CommonAPI getCommonAPI()
	{
		return (CommonAPI) NmsUtil.getAPI("PollAPI"); //NO I18N
	}

	/**
	 * Returns the stats session of the front end.
	 * @throws ModuleNotInitializedException when PollFE has not been started
	 */
	public static PerfSessionBean getPerfSession() throws ModuleNotInitializedException
	{
		if(!isInitialized)
		{
			NmsLogMgr.POLLUSER.log("Module PollFE is not yet Initialized.Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ", 1); //NO I18N
			throw new ModuleNotInitializedException("Module PollFE is not yet initialized." //NO I18N
					+ "Confirm whether the module is started or not , for this refer " //NO I18N
					+ "conf/NmsProcessesFE.conf file."); //NO I18N
		}
		return getSession();
	}

	private static synchronized PerfSessionBean getSession()
	{
		if(session == null)
		{
			session = new PerfSessionBean();
			session.setConnection(NmsUtil.relapi.getConnection());
			session.setAPI((ThinPerfAPI) NmsUtil.getAPI("ThinPerfAPI")); //NO I18N
			session.setLogAPI(LogAPIImpl.getAPI());
			session.setJdbcAPI(JdbcAPIImpl.getAPI());
			session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
			session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI")); //NO I18N
		}
		return session;
	}
}
