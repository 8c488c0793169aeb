/*
 * Front-end session bean for the Stats Admin module. setConnection wires up the custom-view
 * utility, the shared data fetcher and the table registration. setAPI stores the ThinPerfAPI. Read
 * queries go to the data fetcher, while poll and threshold operations go to the API. So
 * setConnection must run before the fetcher-backed methods, and setAPI before the API-backed ones,
 * or those fields are still null. For fetcher-backed methods an SQLException is printed and the
 * method returns its starting value.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.poll.CollectedData;
import com.adventnet.nms.poll.NmsPollException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 *	This is the class that fetches the data for the Perstats(Performance) Module.
 *
 */

public class PerfSessionBean extends CustomSessionBean
{

    /**
     * Null until setAPI is called, and used by every poll and threshold operation.
     */
    private ThinPerfAPI perfapi = null;
    /**
     * Obtained through getInstance in setConnection, using the query generator and SQL utility of
     * the new custom-view utility.
     */
    private PerfAPIDataFetcher dataFetch = null;

    public PerfSessionBean()
    {
        super();
        latest = false;
    }

    /**
     * Sets the connection for the PerfSessionBean
     *
     * @param conn			 Connection to be set
     */

    public void setConnection(Connection conn)
    {
        // The custom-view utility has to exist before the fetcher is obtained, because the fetcher
        // is built from its query generator and SQL utility.
        cvu = new PerfCustomViewUtility(conn);
        dataFetch = PerfAPIDataFetcher.getInstance(cvu.getSQLQueryGenerator(), cvu.getSQLUtility());
        dbUtility = DBXmlUtility.getInstance(conn);
        // Registers the custom-view utility with the XML database utility under the inherited
        // table name.
        dbUtility.registerObjectForTable(tableName, cvu);
    }

    protected String getModuleName()
    {
        return "Stats Admin";
    }

    /**
     * Client panel settings for this module, including the report page, menu files, icon and a
     * default view length of 10.
     */
    protected Properties getDefaultPanelProps()
    {
        Properties panelProps = new Properties();
        panelProps.setProperty("URL", "jsp/Report.jsp");
        panelProps.setProperty("TARGET", "center");
        panelProps.setProperty("PANEL-KEY", "StatsAdminPanel");
        panelProps.setProperty("Client", "Java");
        panelProps.setProperty("ICON-FILE", "images/stats.png");
        panelProps.setProperty("MENU-FILE-NAME", "pollmenu.xml");
        panelProps.setProperty("TABLE-POPUP-MENU", "View");
        panelProps.setProperty("TREE-POPUP-MENU", "Custom Views");
        panelProps.setProperty("DEVICE-REF","Stats Admin");
        panelProps.setProperty("VIEW-LENGTH","10");
    
        return panelProps;
    }

    public void setAPI(CommonAPI api)
    {
        super.setAPI(api);
        // An API that is not a ThinPerfAPI causes a ClassCastException here, after the base class
        // has already stored it.
        perfapi = (ThinPerfAPI) api;
    }

    public void deletePoll(String user,String agent) throws RemoteException
    {
        perfapi.deletePoll(user,agent);
    }

    public boolean removePoll(String user, String agent) throws RemoteException 
    { 
	    return perfapi.removePoll(user,agent);
	}

    /**
     * On SQL failure the stack trace is printed and null is returned.
     */
    public CollectedData getCollectedData(String user,String agent,String attr,long startTime,long endTime) throws RemoteException
    {
        CollectedData cData = null;
        try
        {
            cData = dataFetch.getCollectedData(agent,attr,startTime,endTime);
        }
        catch (SQLException e) { e.printStackTrace();}
        return cData;
    }

    public Vector getPollsForAgent(String user,String agent) throws RemoteException
    {
        Vector prop = null;
        try
        {
            prop = dataFetch.getPollsForAgent(agent);
        }
        catch (SQLException e) { e.printStackTrace();}
        return prop;
    }

    public Vector getObjectsProps(String user,String child,Properties props) throws RemoteException
    {
        Vector vect = null;
        try
        {
            vect = dataFetch.getObjectsProps(child,props);
        }
        catch (SQLException e) { e.printStackTrace();}
        return vect;
    }

    /**
     * An SQL failure yields 0, which looks the same as having no poll objects.
     */
    public int getNumPollObjects(String user) throws RemoteException
    {
        int count = 0;
        try
        {
            count = dataFetch.getNumPollObjects();
        }
        catch (SQLException e) { e.printStackTrace();}
        return count;
    }

    public Vector getActivePollers(String user) throws RemoteException
    {
        return perfapi.getActivePollers(user);
    }

    /**
     * A RemoteException is rethrown to the caller; any other exception is printed to standard
     * error and false is returned.
     */
    public boolean deleteThresholdObject( String userName, String objectName ) throws RemoteException
    { 
        boolean retVal = false;
        try
        { 
            retVal = perfapi.deleteThresholdObject( userName, objectName );
        }
        catch( RemoteException e )
        { 
            throw e;
        }
        catch(Exception e)
        {
            System.err.println("Exception in PerfSessionBean :"+e);
        }
        return retVal;

    }

    /**
     * Starts as an empty vector, so an SQL failure returns an empty result rather than null.
     */
    public Vector getAllThresholdObjectsProps(String user) throws RemoteException
    {
        Vector vect = new Vector();
        try
        {
            vect = dataFetch.getAllThresholdObjectsProps();
        }
        catch (SQLException e) { e.printStackTrace();}
        return vect;
    }

    public Vector getPollingObjects(String userName)throws RemoteException,NmsPollException
    { 
        
        return perfapi.getPollingObjects(userName);
    }

    /**
     * Same pattern: a remote failure propagates, and any other failure is printed and returns
     * null.
     */
    public Properties getPropertiesOfObject(String userName, String objectName)throws RemoteException
    {
         Properties retVal = null;
        try
        { 
            retVal = perfapi.getPropertiesOfObject(objectName);
        }
        catch( RemoteException e )
        { 
            throw e;
        }
        catch(Exception e)
        {
            System.err.println("Exception in PerfSessionBean :"+e);
        }
        return retVal;
    }


    /**
     * Both SQL and other failures result in null.
     */
    public Vector getObjectNamesWithProps(String user,Properties props) throws RemoteException
    {
        Vector vect = null;
        try
        {
            vect = dataFetch.getObjectNamesWithProps(props);
        }
        catch (SQLException e) { e.printStackTrace();}
        catch(Exception e)
        {
            System.err.println("Exception in PerfSessionBean :"+e);
        }
        return vect;
    }
}
