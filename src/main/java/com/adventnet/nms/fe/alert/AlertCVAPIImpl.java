package com.adventnet.nms.fe.alert;

import com.adventnet.nms.fe.common.CustomViewUser;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.ServerCVAPIImpl;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.fe.utils.NmsFEUtil;

import java.rmi.RemoteException;

public class AlertCVAPIImpl extends ServerCVAPIImpl implements AlertCustomViewAPI {

	private transient AlertSessionBean asb = null;

/**
* Constructor declaration
* @throws java.rmi.RemoteException
*/

public AlertCVAPIImpl() throws RemoteException
{
	//default constructor calling super class constructor
	super();
	// updateId must stay equal to the value getUpdateModuleId returns.
	moduleId = "Alerts";
	updateId = "alert";	
}

/**
* getUpdateModuleId method declaration
* @return java.lang.String overrided method returns the updateId.
*/

protected String getUpdateModuleId()
{
	return "alert";
}

/**
* method declaration
* @param cvEntryId
* @param cview
* @return com.adventnet.nms.fe.common.UpdateHandlerImpl
*/

protected UpdateHandlerImpl getHandler(String cvEntryId, CustomViewUser cview)
{
	return new UpdateHandlerImpl(cview, asb, cvEntryId, "Alerts", true);
}

/**
* initModule method declaration
*/

protected void initModule() 
{

	//getting alert session bean
	try
	{
		// A ModuleNotInitializedException is swallowed here, which leaves asb null.
		asb = AlertFE.getAlertSession();
	}
	catch(ModuleNotInitializedException me)
	{
		me.getMessage();
	}	
	
	//assigning reference for client session
	csb = asb;
	if(asb == null) 
	{
		System.err.println(NmsFEUtil.GetString("Cannot instantiate AlertSessionBean returning "));
		return;
	}

	}
}
