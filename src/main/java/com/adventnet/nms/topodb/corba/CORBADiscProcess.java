package com.adventnet.nms.topodb.corba;

import com.adventnet.management.DeviceConnectionListener;
import com.adventnet.management.ExceptionListener;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.corba.CorbaProperty;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.startnms.corba.CORBASocketServerConnBE;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tools.prevalent.Wield;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * CORBADiscProcess exists as a seperate standalone(independent of WebNMS VM)
 * Web NMS process(Independant of WebNMS VM) that parses the Corbaseed file
 * for each CORBA Objects discovers and adds it to the topology database.
 * It also gets the In-memory Object references of CORBA Objects
 */

public class CORBADiscProcess implements RunProcessInterface, DeviceConnectionListener, ExceptionListener
{
	// Class's private data members
    private  static CORBADiscProcess corbadiscPr = null;
    private ManagementServer mSvr   = null;
    private boolean initialized = false;
    boolean corbaseed_done = false;
    boolean isShutDown = false;

    private static boolean isValidLicense=false;
    private String logMsg=NmsUtil.GetString("This licensed copy of AdventNet WebNMS does not support the module CORBASouthBound. Please contact AdventNet for further details.");

	/**
	 * Constructor
	 */

	public CORBADiscProcess()
	{
		// The most recently constructed instance becomes the one returned by getHandle; it stays
		// null until a constructor has run.
		corbadiscPr = this;
	}

	/**
	 * Handle to this object
	 *
	 * @return corbadiscPr Handle to this object
	 */

	public static CORBADiscProcess getHandle()
	{
		return corbadiscPr;
    }

    /**
     * The getDeviceProperties method returns the properties of the
     * specified resource.
     *
     * @param devName The name of the resource.
     * @return The <code>Hashtable</code> containing the properties. The
     * values of the returned <code>Hashtable</code> can contain either a
     * <code>String</code> or a <code>Vector</code> which can contain other
     * <code>Hashtable</code> containing the property values.
     */
    public Hashtable getDeviceProperties(String devName)
    {
		if(devName == null)
			return null;

		// The seed file is read on a background thread started in callMain, so lookups made before
		// that thread finishes get null here rather than partial data.
		if(!corbaseed_done)
		{
			NmsLogMgr.TOPOERR.log(NmsUtil.GetString("CORBA: corbaseed.file is not read yet"), 2);
			return null;
		}

		return CORBASeedReader.getInstance().getDeviceProperties (devName);
	}

	/**
	 * main method for this standalone(Independent of WebNMS VM processs)
	 * CORBADiscProcess
	 */

	public void callMain(String args[])
	{
		// Set before the license check and the waits below, so isInitialized reports true even
		// when the license is invalid and no discovery will run.
		initialized = true;


		isValidLicense=checkLicense();
		if(isValidLicense)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBADiscProcess started as a seperate Web NMS process"), 2);
		}

		//read the seedfile and populate the device properties hashtable

		new CORBASocketServerConnBE();
		// The seed reader thread starts whether or not the license is valid, so
		// getDeviceProperties can still serve seed data when discovery itself is skipped.
		Thread corbaseedReaderThread=new Thread("CORBADiscProcess-CORBASeedReader") {
			public void run(){
				CORBASeedReader corbaseedReader = CORBASeedReader.getInstance ();
                corbaseedReader.readFile ();
                // This flag is written on the reader thread and read on others without
                // synchronization or volatile, so readers may see it late.
                corbaseed_done = true;
                }};
        corbaseedReaderThread.start();

        if(isValidLicense==false)
            return;


		// If the DBServer is not finished starting, we wait.
		try
		{
			RunProcessInterface runPr = (RunProcessInterface) NmsUtil.runProcessModules.get ("com.adventnet.nms.topodb.DBServer");
			// Polls once a second until DBServer is registered and initialized; this loop has no
			// timeout and an interrupt is swallowed, so it keeps waiting.
			while (runPr == null || !runPr.isInitialized ())
			{
				try
				{
					Thread.sleep (1000);
				}
				catch (InterruptedException e)
				{
				}
				runPr = (RunProcessInterface) NmsUtil.runProcessModules.get ("com.adventnet.nms.topodb.DBServer");
			}

			TopoAPI  topoapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        	mSvr = ManagementServer.getInstance ();
        	EventAPI eapi = (EventAPI)NmsUtil.getAPI("EventAPI");

        	// EventAPI is fetched before this loop and again on each pass, along with the
        	// ManagementServer and TopoAPI handles.
        	while (mSvr == null  || topoapi == null || !topoapi.isInitialized () || eapi == null)
        	{
            	try
            	{
                	Thread.sleep (2000);
            	}
            	catch (InterruptedException iex)
            	{
					// Any Logging can be done here
            	}

            	mSvr     =	ManagementServer.getInstance ();
            	topoapi  =	(TopoAPI)NmsUtil.getAPI("TopoAPI");
            	eapi     =	(EventAPI)NmsUtil.getAPI("EventAPI");
        	}

			// Discovery runs on the caller's thread once the seed reader thread has finished;
			// discoverCORBANodes only logs the case where the seed file was not read.
			try
			{
				corbaseedReaderThread.join ();
			}
			catch (InterruptedException ie)
			{
			}
			discoverCORBANodes ();

			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBADiscProcess successful"), 2);

		}
		catch (RemoteException re)
		{
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("CORBA:  Error in CORBADiscProcess"), re);
        }
	}

	/**
	 * isInitialized method of RunProcessInterface
	 * @return boolean indicating whether the CORBADiscProcess
	 * is already initialized or not
	 */

	public synchronized boolean isInitialized()
	{
        if(initialized)
			return true;
        else
			return false;
	}

	/**
	 * shutDown method of RunProcessInterface
	 */

	public void shutDown()
	{
		isShutDown = true;

		if(isValidLicense)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBADiscProcess ready for Shut Down"), 2);
		}
	}

	/**
	 * discoverCORBANodes() discovers the CORBA nodes and it's properties
	 * by parsing the corbaseed file
	 */
	private void discoverCORBANodes()
	{
		try
		{
			Hashtable hash = null;
			Vector corbaNodes = null;
			Vector vec1 = null;

			// Only logs; the device list read next may be incomplete or empty if the seed file
			// could not be read.
			if(!corbaseed_done)
			{
				NmsLogMgr.TOPOERR.log(NmsUtil.GetString("CORBA: corbaseed.file is not read yet"), 2);
			}

			CORBASeedReader obj = CORBASeedReader.getInstance ();

    		corbaNodes = obj.getDeviceNames ();

			TopoAPI tAPI  =	(TopoAPI)NmsUtil.getAPI("TopoAPI");

            if(tAPI!=null)
            {
				int size = tAPI.getNumNodes ();

				// A non-zero node count is taken as a warm start; the names of existing nodes that
				// have a nameServiceHost property are collected so they are not added again.
				if(size != 0)
				{
					// if the number of ManagedObject objects available
					// in the MangedObject table
					// is non-zero then the DiscProcess has come online in
					// warm start mode!!

					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBADiscProcess Warm Start initialization"), 2);

					Properties filter = new Properties ();

					filter.put ("nameServiceHost", "*");
					vec1 = tAPI.getObjectNamesWithProps (filter);
				}
            }


            if(corbaNodes != null)
			{
                Enumeration en = corbaNodes.elements();

                while( en.hasMoreElements() )
				{
					String deviceName = (String)en.nextElement();
					hash = obj.getDeviceProperties(deviceName);

					// Nodes already in the database are only contacted through a DISCOVERY
					// session, and the result is discarded; all other seed entries go through
					// createAndAddCorbaNode.
					if( (vec1 != null) && (vec1.contains( deviceName)) )
					{
						// Warm start: the node is already in the topo DB,
						// so it is only contacted and not added again.

						if( (vec1 != null) && (vec1.contains(deviceName)))
						{
							getIOR("DISCOVERY", hash);
						}
					}
					else
					{
						// If we are here, its not a WARM START.
						createAndAddCorbaNode(deviceName, hash);
					}
				}
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("CORBA: Error - While Warm Start Initialization in CORBADiscProcess"), e);
		}
	}

   // Add a corba node manually, can be called from Java EXE/WEB front ends

    public String createAndAddCorbaNode (String deviceName, Hashtable deviceProps)
    {
        
        if(isValidLicense==false)
        {
            NmsLogMgr.TOPOERR.fail(logMsg,null);
            return "Cannot perform this operation. Refer logs for more details";
        }
        
        // The TopoAPI handle is cast to TopoDB, so the registered implementation must be a TopoDB
        // or this throws ClassCastException.
        TopoDB topodb = (TopoDB) NmsUtil.getAPI ("TopoAPI");
        ManagedObject mo = null;

        try
        {
            mo = topodb.getByName (deviceName);
        }
        catch (Exception e)
        {
            NmsLogMgr.TOPOERR.fail (NmsUtil.GetString("CORBA: exception while getting device from database") + " : " + deviceName, null);
        }

        if (mo != null)
        {
            NmsLogMgr.TOPOERR.fail (NmsUtil.GetString("CORBA: Managed Object already exists, cannot add") + " : " + deviceName, null);
            return "Managed Object already exists";
        }

        CORBANode node = new CORBANode ();

        if (deviceProps.get ("ORBClass")!=null)
        {
            node.setOrbClassName ((String)deviceProps.get ("ORBClass"));
        }
		if (deviceProps.get("ORBHost")!=null)
		{
			node.setNameServiceHost ((String) deviceProps.get("ORBHost"));
		}
        // A port that is zero, negative or not numeric is stored as -1. If ORBPort is absent the
        // field keeps its default of 0.
        if (deviceProps.get ("ORBPort")!=null)
        {
            try
            {
                int port = Integer.parseInt ((String) deviceProps.get ("ORBPort"));

                if (port > 0)
                {
                    node.setNameServicePort (port);
                }
                else
                {
                    node.setNameServicePort (-1);
                }
            }
            catch (NumberFormatException ne)
            {
				node.setNameServicePort (-1);
            }
        }

		String objRef = (String)deviceProps.get ("nameRef");
        if (objRef != null)
        {
            // The node's name and nameRef are both taken from nameRef, and the later lookup by
            // objRef depends on this. Without nameRef the node has no name set here.
            node.setName(objRef);
            node.setNameRef(objRef);
        }

        if (deviceProps.get("interface")!=null)
        {
            node.setInterfaceName ((String) deviceProps.get("interface"));
        }
	if (deviceProps.get("dictionary")!=null)
        {
            node.setDictionary ((String) deviceProps.get("dictionary"));
        }
	if ((String)deviceProps.get("ownerName")!=null)
        {
            node.setOwnerName ((String)deviceProps.get("ownerName"));
        }
	 // Any TYPE from the seed overrides the default CORBA_Node type.
	 if ((String)deviceProps.get("TYPE")!=null)
        {
            node.setType ((String)deviceProps.get("TYPE"));
        }
	else 
	   node.setType("CORBA_Node");


        // use DISCOVERY_IOR to get the actual object by contacting the registry and do some client-server comm.

        String discoveryIOR = getIOR ("DISCOVERY", deviceProps);
        // A failed DISCOVERY session aborts the add before the node reaches the filters or the
        // database.
        if (discoveryIOR == null)
        {
            return "Invalid Parameters For Adding CORBA Node.";
        }


	if ((String)deviceProps.get("uClass")!=null)
        {
            node.setTester("usertest");
            node.setUClass ((String)deviceProps.get("uClass"));
        }


        String statusPollIOR = getIOR ("STATUSPOLL_COMMAND", deviceProps);
        if (statusPollIOR != null)
        {
            node.setStatusPollIOR (statusPollIOR);
        }
        else
        {
            // Missing IORs and commands are stored as the literal string "NULL", never as null.
            node.setStatusPollIOR ("NULL");
        }

        String dataPollIOR = getIOR("DATAPOLL_OBJECT", deviceProps);
        if (dataPollIOR != null)
        {
            node.setDataPollIOR (dataPollIOR);
        }
        else
        {
            node.setDataPollIOR ("NULL");
        }

        // STATUSPOLL_COMMAND must be present as a non-empty Vector; if it is missing or empty this
        // throws before the node is added.
        Vector spollParams = (Vector) deviceProps.get ("STATUSPOLL_COMMAND");
        Hashtable spollProps = (Hashtable) spollParams.elementAt(0);
        if (spollProps != null && spollProps.get ("operation")!=null)
        {
            node.setStatusPollCommand ((String)spollProps.get ("operation"));
        }
        else
        {
            node.setStatusPollCommand ("NULL");
        }

        mo = null;

        String retVal = null;
        try
        {
            // The filters may return the node, a replacement, or null. When they return null, the
            // add is treated as successful only if an object with this nameRef already exists, for
            // example one a filter added itself.
            mo = DBServer.filterList.applyFilters (node, topodb);
        }
        catch (Exception e)
        {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception thrown while applying discovery filters ")+e.toString(), e);
        }

        if (mo != null)
        {
            try
            {
                topodb.addObject (mo);
                retVal = "Successfully added the CORBA node";
            }
            catch (Exception e)
            {
                NmsLogMgr.TOPOERR.fail (NmsUtil.GetString(" Error while adding CORBA Node ")+deviceProps.get("nameRef")+e.toString(), e);
            }
        }
        else
        {
            try
            {
                TopoAPI tAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");

                if(tAPI.getByName(objRef)!=null)
                    retVal = "Successfully added the CORBA node";
            }
            catch(Exception e)
            {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error while getting the TOPAPI handle in CORBADiscProcess"),e);
            }
        }

        // Returns null when filtering or adding fails and no object by that name can be found.
        return retVal;
    }

	/**
	 * Calls the CORBASouthBound methods to get the In-memory object
	 * reference of device or the tested value of device property
	 *
	 * @param opType Operation to be performed
	 * @param deviceProps Properties of the Device discovered
	 * @return String the In-memory object reference of device or the
	 * tested value of device property
	 */

	public String getIOR (String opType, Hashtable deviceProps)
	{
		String nsClass=null;
		String nameRef=null;
		String nsHost=null;
		String nsPort=null;
		String nsService=null;
		String intface=null;
		String namingFormat=null;


		if (deviceProps.get ("ORBClass")!=null)
        {
            nsClass = (String)deviceProps.get ("ORBClass");
        }
		if (deviceProps.get("ORBHost")!=null)
		{
			nsHost = (String) deviceProps.get("ORBHost");
		}
		if (deviceProps.get ("ORBPort")!=null)
        {
            nsPort = (String)deviceProps.get ("ORBPort");
        }
		if (deviceProps.get ("nameRef")!=null)
        {
            nameRef = (String)deviceProps.get ("nameRef");
        }

		if (deviceProps.get ("nameService")!=null)
        {
            nsService = (String)deviceProps.get ("nameService");
        }
		else
		{
			// When no nameService is given, "NameService" is used as the service name.
			nsService = "NameService";
		}

		if (deviceProps.get("interface")!=null)
        {
            intface = (String)deviceProps.get("interface");
        }

		// For the poll operations, nameRef and interface in the first element of that operation's
		// Vector override the device-level values; the Vector must exist and be non-empty.
		if(opType.equals("STATUSPOLL_COMMAND"))
		{
			Vector spParams = (Vector) deviceProps.get (opType);
        	Hashtable spProps = (Hashtable) spParams.elementAt(0);

			if(spProps != null && spProps.get("nameRef") != null)
				nameRef = (String)spProps.get("nameRef");
			if(spProps != null && spProps.get("interface") != null)
				intface = (String)spProps.get("interface");
		}

		if(opType.equals("DATAPOLL_OBJECT"))
		{
			Vector spParams = (Vector) deviceProps.get (opType);
        	Hashtable spProps = (Hashtable) spParams.elementAt(0);

			if(spProps != null && spProps.get("nameRef") != null)
				nameRef = (String)spProps.get("nameRef");
			if(spProps != null && spProps.get("interface") != null)
				intface = (String)spProps.get("interface");
		}

		CorbaProperty property = new CorbaProperty ();

		if(nameRef != null)
			property.setNameReference (nameRef);
		if(nsClass != null)
			property.setORBClassName (nsClass);
		if(intface != null)
			property.setInterfaceName (intface);
		if(nsHost != null)
			property.setORBInitialHost (nsHost);
		if(nsPort != null)
			property.setORBInitialPort (nsPort);
		if(nsService != null)
			property.setORBService (nsService);
		if(namingFormat != null)
			property.setLabel (namingFormat);

        String sessionId = null;
        ManagementServer msr = ManagementServer.getInstance ();
        sessionId = msr.establishSession (property);


		// DISCOVERY returns the session id itself. The other operations send a synchronous GET and
		// return the first value in the result Hashtable, which must hold at least one String.
		if(opType.equalsIgnoreCase("DISCOVERY"))
		{
			return sessionId;
		}
		else
		{
			if(sessionId != null)
			{
				property.setSessionId (sessionId);

				Object value = null;
				property.setOperationType (CorbaProperty.OP_GET);

				ManagementServerResultEvent event = msr.syncSend (property);

				if(event.getErrString () == null)
				{
					Object result = event.getResult ();
					Hashtable hash_rs = (Hashtable) result;

					Enumeration e_rs = hash_rs.elements ();
					value = e_rs.nextElement ();

					return (String)value;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Listner methods for connection down and exception from a device
	 * when we do any SNMP or CORBA or DCE synchronous/asynchronous Operations.
	 *
	 */

	// Listener method to handel the connection down trap
	public void processConnectionDown(Property property){}

	// Listener method to handel the exception on a false SNMP operation

	public void processException(Property property, Exception exc)
	{
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception in CORBA Status Poller "), exc);
	}

	private boolean checkLicense(){

		// To check whether the corba module properties are valid or not
		//and log as appropriate.

		String value=null;

		Wield wield = Wield.getInstance ();

		if(wield.isModulePresent("SouthBound"))
		{
	 		Properties moduleProps = wield.getModuleProperties("SouthBound");
	 		if(moduleProps==null)
				return false;


			value=moduleProps.getProperty("CORBASouthBound");
			if(value==null)
				return false;

			// Licensed only when the SouthBound module is present and its CORBASouthBound property
			// is "true", in any case. A missing property set or a missing property returns false
			// without logging.
			if(!value.equalsIgnoreCase("true"))
			{
				NmsLogMgr.TOPOUSER.log(logMsg,2);
				return false;
			}
		}
		else
		{
			NmsLogMgr.TOPOUSER.log(logMsg,2);
			return false;
		}

		return true;
	}
}
