package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

/*
 * AlertSessionBean is the front end's session for the alarms module: the alarm custom views of
 * the users (CustomSessionBean), the alarm counts, and the alert properties, annotations and
 * history, which it reads through the back end's AlertAPI.
 */
public class AlertSessionBean extends CustomSessionBean
{
    /**
     * Stays null unless setAPI is given an AlertAPI. updateNotes, getAnnotation and getHistory
     * call it directly, so they need that call first.
     */
    private AlertAPI alertapi = null;

    public AlertSessionBean()
    {
    }

    protected String getModuleName()
    {
        return "Alerts";
    }

    protected Properties getDefaultPanelProps()
    {
        Properties p = new Properties();
        p.setProperty("URL", "jsp/AlarmView.jsp");
        p.setProperty("TARGET", "center");
        p.setProperty("PANEL-KEY", "AlarmListView");
        p.setProperty("Client", "All");
        p.setProperty("ICON-FILE", "images/alarms.png");
        p.setProperty("MENU-FILE-NAME", "alertmenu.xml");
        p.setProperty("TABLE-POPUP-MENU", "View");
        p.setProperty("TREE-POPUP-MENU", "Custom Views");
        p.setProperty("DEVICE-REF", "Alerts");
        // A new view starts with a page length of 25 unless its own panel properties give one.
        p.setProperty("VIEW-LENGTH", "25");
        return p;
    }

    /**
     * The alarm views are read with this connection; must be called before the custom view and
     * count methods.
     */
    public void setConnection(Connection con)
    {
        // Each call replaces cvu. The JDBC and common APIs set earlier are handed on here, because
        // setJdbcAPI and setAPI only reach a cvu that already exists.
        cvu = new AlertCustomViewUtility(con);
        if(jdbcapi != null)
        {
            cvu.setJDBCAPI(jdbcapi);
        }
        cvu.setCommonAPI(commonapi);
        dbUtility = DBXmlUtility.getInstance(con);
        // Registers cvu for the module's nodes under tableName, which is "Alerts".
        dbUtility.registerObjectForTable(tableName, cvu);
    }

    /**
     * Sets the API the calls go to: the back end's AlertAPI, or a thin alert API.
     */
    public void setAPI(CommonAPI api)
    {
        super.setAPI(api);
        // A thin alert API is kept only as commonapi, and alertapi keeps its old value.
        if(api instanceof AlertAPI)
        {
            alertapi = (AlertAPI) api;
        }
    }

    /**
     * The alert counts (per category and severity) of the alerts the user may see.
     */
    public AlertCountData getUserAlertCountData(String userName, String[] categoryList) throws RemoteException, NmsStorageException
    {
        if(cvu == null)
        {
            throw new NmsStorageException("The alarm session has no database connection", null);
        }
        return ((AlertCustomViewUtility) cvu).getUserAlertCountData(userName, categoryList);
    }

    /**
     * Adds the notes to the annotation of the alert, written by the given user.
     */
    public boolean updateNotes(String alertid, String user, String notes) throws RemoteException
    {
        alertapi.updateNotes(alertid, user, notes);
        return true;
    }

    /**
     * Returns the AlertAnnotation objects of the alert; the caller formats their dates with
     * dateFormat itself.
     */
    public Vector getAnnotation(String dateFormat, String alertid) throws RemoteException
    {
        try
        {
            return alertapi.getAnnotation(alertid);
        }
        catch(RemoteException re)
        {
            // A RemoteException passes unchanged. Any other failure is wrapped with its cause, so
            // callers only ever see RemoteException.
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException("Unable to get the annotation of the alert " + alertid, e);
        }
    }

    /**
     * Returns the AlertHistory objects of the alert; the caller formats their dates with
     * dateFormat itself.
     */
    public Vector getHistory(String dateFormat, String alertid) throws RemoteException
    {
        try
        {
            return alertapi.getHistory(alertid);
        }
        catch(RemoteException re)
        {
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException("Unable to get the history of the alert " + alertid, e);
        }
    }
}
