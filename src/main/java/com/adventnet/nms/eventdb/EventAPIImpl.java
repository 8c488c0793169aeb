package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPIImpl;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The event API of the server ("EventAPI"): adds events, reads the stored events, registers the
 * observers of events and traps, and sets the event module's parameters, on the EventMgr. Its
 * alert methods hand on to the alert API of the FaultMgr.
 */
public class EventAPIImpl extends UnicastRemoteObject implements EventAPI
{
	EventMgr emgr = null;

	public EventAPIImpl(EventMgr emgr) throws RemoteException
	{
		this.emgr = emgr;
	}

	public void addEvent(Event event) throws FaultException, NmsStorageException, RemoteException
	{
		// Alerts are correlated on the entity, so an event without one is refused here, before the
		// manager sees it.
		if (event == null || event.getEntity() == null)
		{
			throw new FaultException("An event needs an entity"); // No I18N
		}
		emgr.addEvent(event);
	}

	public void addEvent(InputEvent event) throws FaultException, NmsStorageException, RemoteException
	{
		// Goes through the same check as a plain Event.
		addEvent((Event) event);
	}

	public boolean register(TrapObserver observer) throws RemoteException
	{
		if (observer == null)
		{
			// A null observer gets false. Any other observer gets true, whether or not it was
			// already registered.
			return false;
		}
		EventMgr.trapforwarder.addTrapObserver(observer);
		return true;
	}

	public boolean deregister(TrapObserver observer) throws RemoteException
	{
		if (observer == null)
		{
			return false;
		}
		EventMgr.trapforwarder.deleteTrapObserver(observer);
		return true;
	}

	public boolean registerForEvents(EventObserver observer) throws RemoteException
	{
		if (observer == null || EventMgr.eventforwarder == null)
		{
			return false;
		}
		EventMgr.eventforwarder.addObserver(new EventDispatcher(observer));
		return true;
	}

	public boolean deregisterForEvents(EventObserver observer) throws RemoteException
	{
		if (observer == null || EventMgr.eventforwarder == null)
		{
			return false;
		}
		EventMgr.eventforwarder.deleteObserver(new EventDispatcher(observer));
		return true;
	}

	public int getCleanEventInterval() throws RemoteException
	{
		// The clean interval is the manager's log interval, in days.
		return emgr.getLogInterval();
	}

	public void setCleanEventInterval(int days) throws FaultException, RemoteException
	{
		// Zero is allowed. Only a negative value is refused.
		if (days < 0)
		{
			throw new FaultException("The clean event interval cannot be negative: " + days); // No I18N
		}
		emgr.setLogInterval(days);
	}

	public Event getEventByID(int id) throws FaultException, RemoteException
	{
		return emgr.getEvent(String.valueOf(id));
	}

	public Properties getEventModuleParams() throws RemoteException
	{
		return emgr.getEventModuleParams();
	}

	public void setEventModuleParams(Properties props) throws InvalidParameterException, RemoteException
	{
		emgr.setEventModuleParams(props);
	}

	public int getEventQueueSize() throws RemoteException
	{
		return emgr.getEventQueueSize();
	}

	public int getEventWindowSize() throws NmsStorageException, RemoteException
	{
		return emgr.getEventWindowSize();
	}

	public boolean is_inQ_SizeBeyondLimit() throws RemoteException
	{
		return emgr.is_inQ_SizeBeyondLimit();
	}

	public int[] getTrapPort() throws RemoteException
	{
		return emgr.getTrapPorts();
	}

	/** The number of events in the event window. */
	public int getTotalEventCount() throws RemoteException
	{
		// For example, startId 1 and endId 10 give 10 events. An endId of 0 adds nothing, and the
		// result is clamped so it never goes below 0.
		return Math.max(0, emgr.logger.endId - emgr.logger.startId + (emgr.logger.endId > 0 ? 1 : 0));
	}

	/** The stored events with the properties the template sets. */
	public Vector getEvents(InputEvent template) throws FaultException, RemoteException
	{
		return getObjects("Event", templateProperties(template, null)); // No I18N
	}

	/** The stored events with the properties the template sets, of the given time (ms) or later. */
	public Vector getEvents(InputEvent template, long fromTime) throws FaultException, RemoteException
	{
		Properties p = templateProperties(template, null);
		// Long.MAX_VALUE gives the range an open top. fromTime 1000 becomes "<between> 1000 and
		// 9223372036854775807".
		p.put("time", "<between> " + fromTime + " and " + Long.MAX_VALUE); // No I18N
		return getObjects("Event", p); // No I18N
	}

	/**
	 * The stored events between the two templates: a property the two set to different numbers
	 * must lie between them; any other property the first sets must match.
	 */
	public Vector getEvents(InputEvent template1, InputEvent template2) throws FaultException, RemoteException
	{
		return getObjects("Event", templateProperties(template1, template2)); // No I18N
	}

	public Vector getObjects(String classname, Properties match) throws FaultException, RemoteException
	{
		try
		{
			// The manager is never handed a null match.
			return emgr.getObjects(classname, match == null ? new Properties() : match);
		}
		catch (NmsStorageException nse)
		{
			// Only FaultException and RemoteException are declared, so storage errors are wrapped
			// with their cause.
			throw new FaultException(nse.getMessage(), nse);
		}
	}

	private static Properties templateProperties(Event first, Event second)
	{
		// A property equal to a fresh InputEvent's value counts as unset. So a template cannot ask
		// for a field's default value.
		Properties defaults = new InputEvent().getProperties();
		Properties p1 = first == null ? new Properties() : first.getProperties();
		Properties p2 = second == null ? null : second.getProperties();
		Properties match = new Properties();
		for (Enumeration e = p1.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String v1 = p1.getProperty(key);
			if (v1 == null || v1.length() == 0 || v1.equals(defaults.getProperty(key)))
			{
				continue;
			}
			String v2 = p2 == null ? null : p2.getProperty(key);
			// Severity 1 in the first template and 4 in the second gives "<between> 1 and 4".
			// Differing values that are not both numbers fall back to the first template's value.
			if (v2 != null && !v2.equals(v1) && isNumber(v1) && isNumber(v2))
			{
				match.put(key, "<between> " + v1 + " and " + v2); // No I18N
			}
			else
			{
				match.put(key, v1);
			}
		}
		return match;
	}

	private static boolean isNumber(String s)
	{
		try
		{
			// Only whole numbers within long range count. "1.5" or an overflowing value is not a
			// number here.
			Long.parseLong(s.trim());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException
	{
		return emgr.getObjectNamesWithProps(new Properties());
	}

	public Vector getObjectNamesWithProps(Properties match) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return emgr.getObjectNamesWithProps(match == null ? new Properties() : match);
	}

	public Properties getPropertiesOfObject(String key) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return emgr.getPropertiesOfEvent(key);
	}

	public void purgeEventDB() throws UserTransactionException, NmsStorageException, RemoteException
	{
		emgr.purgeEventDB();
	}

	public void saveEventState() throws RemoteException
	{
		emgr.saveState();
	}

	/** Sets the auto-commit mode of the event store's connection; the mode it had before. */
	public boolean setAutoCommit(boolean autoCommit) throws RemoteException, SQLException
	{
		Connection con = EventMgr.comapi.comtorel.relapi.getConnection();
		boolean old = con.getAutoCommit();
		con.setAutoCommit(autoCommit);
		return old;
	}

	private static AlertAPIImpl alertAPI() throws RemoteException
	{
		// FaultMgr.alertapi is null until the alert module starts. The RemoteException lets a
		// remote caller see that.
		if (FaultMgr.alertapi == null)
		{
			throw new RemoteException("The alert module is not started"); // No I18N
		}
		return FaultMgr.alertapi;
	}

	public Alert getAlert(String entity) throws RemoteException
	{
		return alertAPI().getAlert(entity);
	}

	public Vector getAlerts(Alert alert) throws RemoteException
	{
		return alertAPI().getAlerts(alert);
	}

	public Vector getAlerts(Alert alert1, Alert alert2) throws RemoteException
	{
		try
		{
			return alertAPI().getAlerts(alert1, alert2);
		}
		catch (FaultException fe)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception getting the alerts between two alerts: ") + fe, null); // No I18N
			// Callers get null instead of an exception when the alert query fails.
			return null;
		}
	}

	public void clearAlert(Alert alert) throws RemoteException
	{
		alertAPI().clearAlert(alert);
	}

	public void deleteAlert(Alert alert) throws RemoteException
	{
		alertAPI().deleteAlert(alert);
	}

	public void pickUpAlert(Alert alert, String who) throws RemoteException
	{
		alertAPI().pickUpAlert(alert, who);
	}

	public void updateNotes(Alert alert, String notes) throws RemoteException
	{
		alertAPI().updateNotes(alert, notes);
	}

	public void saveAlertState() throws RemoteException
	{
		alertAPI().saveAlertState();
	}

	public int getMaxSeverityofAlerts() throws RemoteException
	{
		return alertAPI().getMaxSeverityofAlerts();
	}

	public int getCriticalAlertsCount() throws RemoteException
	{
		return alertAPI().getCriticalAlertsCount();
	}

	public int getMajorAlertsCount() throws RemoteException
	{
		return alertAPI().getMajorAlertsCount();
	}

	public int getMinorAlertsCount() throws RemoteException
	{
		return alertAPI().getMinorAlertsCount();
	}

	public int getWarningAlertsCount() throws RemoteException
	{
		return alertAPI().getWarningAlertsCount();
	}

	public int getClearAlertsCount() throws RemoteException
	{
		return alertAPI().getClearAlertsCount();
	}
}
