package com.adventnet.nms.fe.topo;

import com.adventnet.nms.fe.common.CustomViewUser;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.ServerCVAPIImpl;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;

import java.rmi.RemoteException;

/**
 * Custom view API of the topology (Network Database) module for the RMI clients (bound as
 * "TopoCustomViewAPI"); its views are read through the topology session of TopoFE and follow the
 * "list" updates.
 */
public class TopoCVAPIImpl extends ServerCVAPIImpl
{
	private transient TopoSessionBean tsb = null;

	public TopoCVAPIImpl() throws RemoteException
	{
		super();
		moduleId = "Network Database"; //NO I18N
		updateId = "list"; //NO I18N
	}

	protected String getUpdateModuleId()
	{
		return "list"; //NO I18N
	}

	protected UpdateHandlerImpl getHandler(String userName, CustomViewUser cview)
	{
		return new UpdateHandlerImpl(cview, tsb, userName, "Network Database", false); //NO I18N
	}

	protected void initModule()
	{
		try
		{
			tsb = TopoFE.getTopoSession();
		}
		catch(ModuleNotInitializedException me)
		{
			System.err.println(me.getMessage());
		}
		csb = tsb;
	}
}
