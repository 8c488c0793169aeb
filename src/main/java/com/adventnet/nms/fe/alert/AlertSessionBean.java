package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertAPI;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/*
 * AlertSessionBean is the front end's session for the alarms module: the web client reads
 * alert properties, group members, annotations and history through it, and it hands each
 * call on to the back end's AlertAPI.
 */
public class AlertSessionBean
{
    private AlertAPI alertapi = null;

    public AlertSessionBean()
    {
    }

    /**
     * Sets the alert API every call below goes to.
     */
    public void setAPI(AlertAPI api)
    {
        alertapi = api;
    }

    /**
     * Returns the properties of the alert whose key is objectName; entityName names the
     * entity (the alerts) the view is built on.
     */
    public Properties getPropertiesOfObject(String entityName, String objectName) throws RemoteException
    {
        try
        {
            return alertapi.getPropertiesOfObject(objectName);
        }
        catch(RemoteException re)
        {
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException("Unable to get the properties of the alert " + objectName, e);
        }
    }

    /**
     * Returns the keys of the alerts whose properties match the given ones.
     */
    public Vector getObjectNamesWithProps(String entityName, Properties match) throws RemoteException
    {
        try
        {
            return alertapi.getObjectNamesWithProps(match);
        }
        catch(RemoteException re)
        {
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException("Unable to get the alerts matching " + match, e);
        }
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
