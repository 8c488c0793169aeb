/*
 * Server custom-view implementation for the poll module. initModule stores PollFE's perf session
 * bean as both psb and the inherited csb, and getHandler wraps that bean in a
 * PerfUpdateHandlerImpl per column and user.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.CustomViewUser;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.ServerCVAPIImpl;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;

import java.rmi.RemoteException;

public class PerfCVAPIImpl extends ServerCVAPIImpl implements PerfCustomViewAPI  {

        private transient PerfSessionBean psb = null;

	public PerfCVAPIImpl() throws RemoteException
	{
		moduleId = "Stats Admin";
		updateId = "poll";
	}
	protected String getUpdateModuleId()
	{
		return "poll";
	}
	protected UpdateHandlerImpl getHandler(String colName,CustomViewUser user)
	{
		return new PerfUpdateHandlerImpl(user,psb,colName,"Stats Admin",false);
	}
	protected void initModule()
	{
		try
		{
			psb = PollFE.getPerfSession();
		}
		catch(ModuleNotInitializedException e)
		{
			e.getMessage();
		}
		csb = psb;
		// If the lookup failed, both fields stay null and later handlers receive a null bean.
		if(psb == null)
		{
			System.err.println("Cannot instantiate PerfSessionBean returning ");
			return;
		}
	}
}
