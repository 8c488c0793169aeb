/*
 * Exposes alert operations to remote clients over Java RMI by forwarding each call to an AlertAPI
 * handle obtained from AlertFE. Every method follows the same pattern: if the handle is still null
 * it is fetched again, and if it remains null the method logs and returns a fallback value;
 * otherwise the call is delegated with the alert id or object name. Methods that wrap the call in
 * a try block pass RemoteException on to the client, but log any other exception and return null
 * or zero. Methods without a try block let every exception from the handle propagate. The single
 * field is the only shared state, and no call order is required.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

public class ThinAlertAPIImpl extends UnicastRemoteObject implements ThinAlertAPI
{

	/**
	 * Shared by all remote calls. It starts null and is set either by the constructor or by the
	 * first method that manages to fetch it. Once it is non-null it is reused and never looked up
	 * again.
	 */
	private AlertAPI apihandle = null;

	/**
	 * The UnicastRemoteObject superclass constructor exports this object for RMI and can throw
	 * RemoteException. AlertFE may not have a handle yet at this point; a null result is tolerated
	 * because every method retries the lookup.
	 */
	public ThinAlertAPIImpl() throws RemoteException
		{
			apihandle = AlertFE.getAlertAPI();
		}

	public void pickUpAlert(String userName,String alertId) throws RemoteException
	{
		// Retries the lookup in case AlertFE had no handle when the constructor ran. The second
		// check then decides whether the call can proceed. The same two steps open every method
		// below.
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			// The second argument is the log level passed to ALERTUSER. The remote caller receives
			// no error here, only a normal return.
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method pickUpAlert ") ,2);
			return ;
		}

		// The parameters are reordered: the handle takes the alert id first and the user name
		// second.
		apihandle.pickUpAlert(alertId,userName);
		return;
	}

	public void unPickAlert(String userName,String alertId)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method unPickAlert ") ,2);
			return ;
		}

		// Same reordering as in pickUpAlert: alert id first, then user name.
		apihandle.unPickAlert(alertId,userName);
		return;
	}

	public void deleteAlert(String userName,String alertId)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method deleteAlert ") ,2);
			return ;
		}

		// The handle call takes only the alert id.
		apihandle.deleteAlert(alertId);
		return;
	}

	public void clearAlert(String userName, String alertId) throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method clearAlert ") ,2);
			return ;
		}

		apihandle.clearAlert(alertId);
		return;
	}

	public void updateNotes(String userName,String alertId, String notes)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method updateNotes ") ,2);
			return ;
		}

		// The handle receives alertId, userName and notes in that order, which differs from this
		// method's parameter order.
		apihandle.updateNotes(alertId,userName,notes);
		return;
	}

	public Vector getAnnotation(String userName, String alertId)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getAnnotation ") ,2);
			// The same null is returned when the lookup fails, when the handle itself returns
			// null, and when a non-remote exception is caught below.
			return null;
		}
		try
		{
			return apihandle.getAnnotation(alertId);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getAnnotation(). ")+e,null);
		}
		return null;
	}

	public Vector getHistory(String userName, String alertId)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getHistroy ") ,2);
			return null;
		}
		try
		{
			return apihandle.getHistory(alertId);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getHistory(). ")+e,null);
		}
		return null;
	}

	public String getGroupViewMode(String userName) throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getGroupViewMode ") ,2);
			return null;
		}
		// There is no try block here, so any exception from the handle, remote or not, propagates
		// to the caller.
		return apihandle.getGroupViewMode();
	}

	public int getAlertsCount(String userName,int severity)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getAlertsCount ") ,2);
			// Returns -1 when no handle is available. Because there is no try block, exceptions
			// from the handle propagate rather than producing a fallback value.
			return -1;
		}
		return apihandle.getAlertsCount(severity);
	}

	public int getTotalAlertCount(String userName)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getTotalAlertCount ") ,2);
			// Two different fallbacks apply. With no handle the caller sees -1. If the handle
			// throws a non-remote exception, the catch below logs it and the method returns 0,
			// which cannot be told apart from a real count of zero.
			return -1;
		}
		try
		{
			return apihandle.getTotalAlertCount();
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getTotalAlertCount(). ")+e,null);
		}
		return 0;
	}

	public void deleteAlertAnnotation(String userName,String alertId) throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method deleteAlertAnnotation ") ,2);
			return;
		}

		// A failure other than RemoteException is only logged. The void return gives the caller no
		// sign that the delete did not happen.
		try
		{
			apihandle.deleteAlertAnnotation(alertId);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.deleteAlertAnnotation(). ")+e,null);
		}
	}

	public void deleteAlertHistory(String userName,String alertId)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method deleteAlertHistory ") ,2);
			return ;
		}

		// Same handling as deleteAlertAnnotation: remote failures reach the client, while all
		// others are logged and swallowed.
		try
		{
			apihandle.deleteAlertHistory(alertId);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.deleteAlertHistory(). ")+e,null);
		}
	}

	/**
	 * The user name is not forwarded. The body matches the single-argument overload further down,
	 * including its log text.
	 */
	public Properties getPropertiesOfObject(String userName,String objectName)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getPropertiesOfObject ") ,2);
			return null;
		}
		try
		{
			return apihandle.getPropertiesOfObject(objectName);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getPropertiesOfObject(). ")+e,null);
		}
		return null;
	}

	/**
	 * Passes the search Properties straight to the handle. This method returns null on a missing
	 * handle, a null result or a logged exception alike.
	 */
	public Vector getObjectNamesWithProps(String userName,Properties search)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getObjectNamesWithProps ") ,2);
			return null;
		}
		try
		{
			return apihandle.getObjectNamesWithProps(search);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getObjectNamesWithProps(). ")+e,null);
		}
		return null;
	}

	/**
	 * The user name is not forwarded, so the body matches the no-argument getCompleteList below.
	 */
	public Vector getCompleteList(String userName) throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getCompleteList ") ,2);
			return null;
		}
		try
		{
			return apihandle.getCompleteList();
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getCompleteList(). ")+e,null);
		}
		return null;
	}

	/**
	 * Overload without a user name. It repeats the lookup, delegation and fallback logic of the
	 * two-argument version.
	 */
	public Properties getPropertiesOfObject(String objectName)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getPropertiesOfObject ") ,2);
			return null;
		}
		try
		{
			return apihandle.getPropertiesOfObject(objectName);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getPropertiesOfObject(). ")+e,null);
		}
		return null;
	}

	/**
	 * Overload without a user name, with the same behaviour as the two-argument
	 * getObjectNamesWithProps.
	 */
	public Vector getObjectNamesWithProps(Properties search)throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getObjectNamesWithProps ") ,2);
			return null;
		}
		try
		{
			return apihandle.getObjectNamesWithProps(search);
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getObjectNamesWithProps(). ")+e,null);
		}
		return null;
	}

	/**
	 * Overload without a user name. A null result here can mean a missing handle, a null list from
	 * the handle, or a logged non-remote exception.
	 */
	public Vector getCompleteList() throws RemoteException
	{
		if(apihandle == null) { apihandle = AlertFE.getAlertAPI(); }
		if(apihandle == null)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI reference is 'null' in the method getCompleteList ") ,2);
			return null;
		}
		try
		{
			return apihandle.getCompleteList();
		}
		catch(RemoteException re)
		{
			throw re;
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in ThinAlertAPIImpl.getCompleteList(). ")+e,null);
		}
		return null;
	}
}
