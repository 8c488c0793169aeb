package com.adventnet.nms.security.authentication;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * Starts the authentication of the server: the authentication API over the security tables
 * (NmsAuthenticationAPI, which the client sessions use for their logins) and the RMIAccessAPI
 * that hands the remote APIs to authenticated callers; each is registered locally and in RMI.
 */
public class NmsAuthenticationManager implements RunProcessInterface
{
	static final String AUTHENTICATION_API_REG_NAME = "NmsAuthenticationAPI";
	static final String RMI_ACCESS_API_REG_NAME = "RMIAccessAPI";

	private boolean isInitialized = false;
	private NmsAuthenticationAPI authAPI = null;
	private RMIAccessAPIImpl rmiAccessAPI = null;

	public void callMain(String[] args)
	{
		RelationalAPI relapi = NmsUtil.relapi;
		if(relapi == null)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthenticationManager : failed to get instance of RelationalAPI "), null);
			// isInitialized reports that callMain has finished, not that it succeeded; on this
			// path nothing is registered or bound.
			isInitialized = true;
			return;
		}
		try
		{
			// databaseName is static, so it is set before the API is built and holds for every
			// instance.
			NmsAuthenticationAPI.databaseName = relapi.getMetaData().getDatabaseProductName();
			authAPI = new NmsAuthenticationAPI();
			authAPI.setSecurityConfPath(PureUtils.rootDir);
			authAPI.init(relapi);
			// Registered locally as well, because RMIAccessAPIImpl hands out only APIs it finds
			// through NmsUtil.getAPI.
			NmsUtil.setAPI(AUTHENTICATION_API_REG_NAME, authAPI);
			RMIUtil.bindObjectInRegistry(authAPI, AUTHENTICATION_API_REG_NAME, true);

			rmiAccessAPI = new RMIAccessAPIImpl(authAPI);
			RMIUtil.bindObjectInRegistry(rmiAccessAPI, RMI_ACCESS_API_REG_NAME, true);
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("NmsAuthenticationManager initialized"), 2);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthenticationManager : Exception in initializing the AuthenticationAPI ") + e.getMessage(), e);
		}
		isInitialized = true;
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	public void shutDown()
	{
		try
		{
			NmsUtil.unbindObjectFromRegistry(AUTHENTICATION_API_REG_NAME);
			// Unbind failures are ignored so the flag is always cleared.
			NmsUtil.unbindObjectFromRegistry(RMI_ACCESS_API_REG_NAME);
		}
		catch(Exception e)
		{
		}
		isInitialized = false;
	}
}
