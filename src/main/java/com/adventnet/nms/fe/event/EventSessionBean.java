package com.adventnet.nms.fe.event;

import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

/**
 * EventSessionBean is the front end's session for the events module: the event custom views of
 * the users (CustomSessionBean), and the event settings and objects, which it reads through the
 * thin event API.
 */
public class EventSessionBean extends CustomSessionBean
{
	private ThinEventAPI eventapi = null;

	public EventSessionBean()
	{
	}

	protected String getModuleName()
	{
		return "Events"; //NO I18N
	}

	protected Properties getDefaultPanelProps()
	{
		// The panel entry of the Events module. All values are strings, so VIEW-LENGTH is "25"
		// rather than 25.
		Properties p = new Properties();
		p.setProperty("URL", "jsp/EventView.jsp"); //NO I18N
		p.setProperty("TARGET", "center"); //NO I18N
		p.setProperty("PANEL-KEY", "EventListView"); //NO I18N
		p.setProperty("Client", "All"); //NO I18N
		p.setProperty("ICON-FILE", "images/events.png"); //NO I18N
		p.setProperty("MENU-FILE-NAME", "eventmenu.xml"); //NO I18N
		p.setProperty("TABLE-POPUP-MENU", "View"); //NO I18N
		p.setProperty("TREE-POPUP-MENU", "Custom Views"); //NO I18N
		p.setProperty("DEVICE-REF", "Events"); //NO I18N
		p.setProperty("VIEW-LENGTH", "25"); //NO I18N
		return p;
	}

	/**
	 * The event views are read with this connection; must be called before the custom view
	 * methods.
	 */
	public void setConnection(Connection con)
	{
		// Each call makes a new utility. EventFE calls this before setAPI and setJdbcAPI, so the
		// utility gets jdbcapi and commonapi as they stand at that moment.
		cvu = new EventCustomViewUtility(con);
		if(jdbcapi != null)
		{
			cvu.setJDBCAPI(jdbcapi);
		}
		cvu.setCommonAPI(commonapi);
		dbUtility = DBXmlUtility.getInstance(con);
		// The new utility is registered for tableName, the table CustomSessionBean names.
		dbUtility.registerObjectForTable(tableName, cvu);
	}

	/**
	 * The API must be a ThinEventAPI for the event calls below.
	 */
	public void setAPI(CommonAPI api)
	{
		super.setAPI(api);
		// Any other CommonAPI is still passed to super but leaves eventapi null, and the event
		// calls below then throw NullPointerException.
		if(api instanceof ThinEventAPI)
		{
			eventapi = (ThinEventAPI) api;
		}
	}

	/**
	 * These calls hand the request to the thin event API unchanged, RemoteException included.
	 */
	public int[] getTrapPort(String userName) throws RemoteException
	{
		return eventapi.getTrapPort(userName);
	}

	public int getCleanEventInterval(String userName) throws RemoteException
	{
		return eventapi.getCleanEventInterval(userName);
	}

	public void setCleanEventInterval(String userName, int interval) throws RemoteException
	{
		eventapi.setCleanEventInterval(userName, interval);
	}

	public int getTotalEventCount(String userName) throws RemoteException
	{
		return eventapi.getTotalEventCount(userName);
	}

	public Vector getObjects(String userName, String type, Properties criteria) throws RemoteException
	{
		return eventapi.getObjects(userName, type, criteria);
	}

	public int getEventWindowSize(String userName) throws RemoteException, NmsStorageException
	{
		return eventapi.getEventWindowSize(userName);
	}
}
