/*
 * Wraps the alert module's session for custom views. It reads view properties; creates, modifies
 * and removes alarm custom views; lists severity names; and looks up a view's parent through the
 * tree API. The instance and the session are both held statically. getInstance builds a new
 * instance whenever either is missing, and the constructor fetches the session only while it is
 * null. Custom-view failures are logged and any CustomViewException is rethrown. A RemoteException
 * is turned into a CustomViewException only by getCustomViewProperties; the other methods leave
 * their null or false default.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fe.alert.AlertFE;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.NmsTreeAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * AlarmCvUtil class acts as an utility class to the alert session bean.
 * It provides all the methods needed to create/remove/modify custom views
 */
public class AlarmCvUtil
{
	/**
	 * Shared by all callers; stays null while the alert module is not initialized, and getInstance
	 * then tries to obtain it again.
	 */
	private static AlertSessionBean alertSession = null;
	/**
	 * Replaced by getInstance while the session is null, so two calls can return different
	 * instances until the alert module is initialized.
	 */
	private static AlarmCvUtil handle = null;

	private AlarmCvUtil()
	{
		// Once a fetch succeeds, the static session is kept and later constructions reuse it.
		if(alertSession == null)
		{
			try
			{
				alertSession = AlertFE.getAlertSession();
			}
			catch(ModuleNotInitializedException e)
			{
				// On failure the session stays null, and the next getInstance tries again.
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingalertsession"), e);
			}
		}
	}

	public static AlarmCvUtil getInstance()
	{
		if (handle == null || alertSession == null)
		{
			handle = new AlarmCvUtil();
		}
		return handle;
	}

	/**
	 * Every severity name except "Info" and "Unknown" (in any case: the built-in severities name them
	 * info and unknown); this removes them from the Vector getNames returns.
	 */
	public Vector getSeverityValues()
	{
		Vector severities = SeverityInfo.getInstance().getNames();
        	severities.removeIf(name -> "Info".equalsIgnoreCase((String) name) || "Unknown".equalsIgnoreCase((String) name));
		return severities;
	}

	
	/**
	 * CustomViewException is logged and rethrown; RemoteException is logged and rethrown as a
	 * CustomViewException.
	 */
	public CustomViewProperties getCustomViewProperties(String user, String viewId) throws CustomViewException
	{
		CustomViewProperties props = null;
		try
		{
			// Every view operation casts the alert session to CustomSessionBean.
			props = ((CustomSessionBean)alertSession).getViewProperties(user,viewId);
		}
		catch(RemoteException e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.getcvproperties"), e);
			throw new CustomViewException(e.getMessage(), e);
		}
		catch(CustomViewException ce)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.getcvproperties"), ce);
			throw ce;
		}
		return props;
	}

	/**
	 * Returns the new view's id, or null if the remote call failed.
	 */
	public String createCustomView(String user, String viewName,String parent,TableColumn []selectedColumns,Properties panelProps,Properties criteriaProps)
	throws CustomViewException
	{
		String view = null;
		try
		{
			view = ((CustomSessionBean)alertSession).createCustomView(user,viewName,parent,selectedColumns,panelProps,criteriaProps);
		}
		catch(RemoteException e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.createcustomview"), e);
		}
		catch(CustomViewException ce)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.createcustomview"), ce);
			throw ce;
		}
		return view;
	}

	/**
	 * Returns the session's result, or false after a RemoteException.
	 */
	public boolean modifyCustomView(String user, String previousViewName,TableColumn []selectedColumns,Properties panelProps,Properties criteriaProps) throws CustomViewException
	{
		boolean modify = false;
		try
		{
			modify = ((CustomSessionBean)alertSession).modifyCustomView(user, previousViewName, selectedColumns, panelProps, criteriaProps);
		}
		catch(RemoteException e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.modifycustomview"), e);
		}
		catch(CustomViewException ce)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.modifycustomview"), ce);
			throw ce;
		}
		return modify;
	}

	/**
	 * Returns the session's status, or false after a RemoteException.
	 */
	public boolean removeCustomView(String userId, String removeCv) throws CustomViewException
	{
		boolean status = false;
		try
		{
			status = ((CustomSessionBean)alertSession).removeCustomView(userId,removeCv);
		}
		catch(RemoteException e)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.removecustomview"), e);
		}
		catch(CustomViewException ce)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.removecustomview"), ce);
			throw ce;
		}
		return status;
	}
	/**
	 * The parent comes from the TreeAPI rather than the alert session. All three exceptions are
	 * caught, so any of them yields null; a storage error is printed to standard error instead of
	 * being logged.
	 */
	public String getParent(String user , String viewId)
	{
		String parent = null;
     
		try
		{
			NmsTreeAPI tree = (NmsTreeAPI) NmsUtil.getAPI("TreeAPI");
			parent = tree.getParent(user, viewId);
		}
		catch(NmsStorageException e)
		{
			e.printStackTrace();
		}
		catch(UserTransactionException e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.getparentviewid"), e);
		}
		catch(RemoteException e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.operations.exception.getparentviewid"), e);
		}
		return parent;

	}
}
