package com.adventnet.nms.eventdb;

import com.adventnet.nms.eventdb.trapstore.TrapStoreIfc;
import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.sas.ProtocolDataUnit;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The CommonTrapNotifier Class instantiates,initializes and starts trap store in a common thread.
 * It will enumerate through a trap store to fetch the incoming traps and it also notifies the abstract trap listener to perform the necessary actions 
 * for the trap.
 */

class CommonTrapNotifier extends Thread
{
    /**
     * Keeps run() looping after shutdown until the stores have no pending PDUs.
     */
    private boolean hasMoreTrap=true;
    private boolean shutDownFlag=false;
    private boolean portOpened=false;
    private boolean needToEnumerate=false;
    private String ifcString=null;

    /**
     * Monitor that run() waits on while no port is open; initializeTrapStore and close notify it.
     */
    private Integer syncInt=new Integer(1);

    /**
     * Port keys are decimal strings, each with one trap store in trapStoresHash and a listener
     * Vector in trapObserversHash.
     */
    private Vector portsVector;
    private Hashtable trapObserversHash;
    private Hashtable trapStoresHash;

    /**
     * Constructor : Creates a new common notifier thread using the constructor super class
     */ 
    CommonTrapNotifier()
    {
        super("COMMONTRAPNOTIFIER");
        portsVector=new Vector();
        trapObserversHash=new Hashtable();
        trapStoresHash=new Hashtable();
    }

    /**
     * @param port Trap Port
     * @param theListener AbstractTrapLisetner
     */
    void registerForTrap(int port,SocketListener theListener)
    {
		int[] ports = new int[1];
		ports[0]=port;
        this.registerForTraps(ports,theListener);
    }

    /**
     * Traps the instantiating object into the hashtable corresponding to the trap port of trap.
     * @param portsArr Trap Ports associated with the corresponding traps
     * @param theListener AbastractTrapListener through which trap is trapped.
     */
    void registerForTraps(int portsArr[], SocketListener theListener)
    {
 		if(portsArr == null)
		{
			return;
		}
        for(int i=0;i<portsArr.length;i++)
        {
			// The key must match String.valueOf(getLocalPort()) used in notifyObservers.
			String port = String.valueOf(portsArr[i]);
			// A store is started only for a port not yet known, keeping one store per port; the
			// listener is added even if the store fails to start.
			if (!checkForPort(port))
			{
                TrapStoreIfc store = startTrapStore(portsArr[i]);
				if (store != null)
                {
    				portsVector.addElement(port);
					if (portsVector.size() > 1)
						needToEnumerate=true;
					portOpened=true;
                    trapStoresHash.put(port,store);
    			}
    		}
            addTrapListener(port,theListener);
        }
    }

    /**
     * DeRegisters the object from the corresponding trap port
     */
    void deRegisterForTrap(int port,SocketListener theListener)
    {
		int[] portsArr = new int[1];
		portsArr[0]=port;
        this.deRegisterForTraps(portsArr,theListener);
    }

    /**
     * DeRegisters the object from the Hashtable corresponding to the port 
     * @param portsArr Trap ports of the traps associated with the corresponding hashtables
     * @param theListener Trapped AbstractTrapListener
     */
    void deRegisterForTraps(int portsArr[], SocketListener theListener)
    {
		if(portsArr == null)
		{
			return;
		}
       for(int i=0;i<portsArr.length;i++)
       {
			String port = String.valueOf(portsArr[i]);
			deRegister(port,theListener);
        }
    }

    /**
     * Deregisters the object from all the hashtables corresponding to ports opened for trap listening.
     * @param theListener Trap object
     */
    void deRegister( SocketListener theListener) 
	{
		// Iterates over a copy because deRegister removes ports from portsVector.
		Vector vec = ((Vector)portsVector.clone());
		for(int i=0;i<vec.size();i++)
		{
			String port = (String)vec.elementAt(i);
			deRegister(port,theListener);
		}
        vec=null;
    }

    /** 
     * Waits while no trap port is open and otherwise keeps fetching traps from the trap stores
     * and notifying the listeners, until shut down and no more traps are pending.
     */ 
    public void run()
    {
        shutDownFlag=false;
        // After shutDownFlag is set the loop goes on while hasMoreTrap is true, so a graceful
        // shutdown drains pending traps.
        while(!shutDownFlag||hasMoreTrap)
        {
            while(!portOpened)
            {
                if(shutDownFlag==false)
                {
                    try
                    {
                        synchronized(syncInt)
                        {
                            // The 3 second timeout rechecks the flags even if no notify arrives.
                            syncInt.wait(3000);
                        }
					}
                    catch (InterruptedException e)
                    {
                    }
                }
                else
                {
                    hasMoreTrap=false;
                    break;
                }
            }

            checkForTrapObject();
        }
    }

    /**
     * checks for any pdu in the trap stores corresponding to the trap ports from which the traps currently reside.
     * once after fetching the pdu from the trap store, a notification will be sent to the corresponding AbstractTrapListener informing that 
	 * the trap has arrived.
     */ 
    private TrapStoreIfc storeInst=null;
    private void checkForTrapObject()
    {
        ProtocolDataUnit currentPDU=null;
        // Enumeration mode polls every port once per call; the other mode polls only the cached
        // storeInst.
        if(needToEnumerate)
        {
            // On shutdown the flag is cleared at the start of a pass and set again if any port
            // yields a PDU, so the loop ends after an empty pass.
            if(shutDownFlag)
                hasMoreTrap=false;
            Enumeration portEnum=portsVector.elements();
            while(portEnum.hasMoreElements())
            {
                String currentPort=(String)portEnum.nextElement();
                TrapStoreIfc temp=(TrapStoreIfc)trapStoresHash.get(currentPort);
                if(temp==null)
                    continue;
                currentPDU=(ProtocolDataUnit)temp.getTheTrapPDU();

                if(currentPDU==null)
                    continue;
                notifyPDUObject(currentPDU);
                hasMoreTrap=true;
            }
        }
        else
        {
            // With no store available, portOpened is cleared so run() goes back to waiting.
            if(!checkTrapStoreValidity())
            {
                portOpened=false;
                if(shutDownFlag==true)
                    hasMoreTrap=false;
                return;
            }
            currentPDU=(ProtocolDataUnit)storeInst.getTheTrapPDU();
            if(currentPDU==null)
            {
                if(shutDownFlag==true)
                    hasMoreTrap=false;
            }
            else
                notifyPDUObject(currentPDU);
        }
        currentPDU=null;
    }

    /** 
     * checks for storeInst validity
     * if storeInst is not yet set, it is taken from the first port that has a trap store
     */
    private boolean checkTrapStoreValidity()
    {
        // Once chosen, storeInst stays cached; it is the first port in portsVector that has a
        // store.
        if(storeInst!=null)
        {
            return true;
        }
        Enumeration portEnum=portsVector.elements();
        while(portEnum.hasMoreElements())
        {
            String currentPort=(String)portEnum.nextElement();
            storeInst=(TrapStoreIfc)trapStoresHash.get(currentPort);
            if(storeInst!=null)
                return true;
        }
        return false;
    }
    /**
     * Notifies the corresponding AbstractTrapListener notifying that a trap as arrived.
     *@param currentPDU Current trap pdu
     */
    private void notifyPDUObject(ProtocolDataUnit currentPDU)
    {
        try
        {
            notifyObservers(currentPDU);
        }
        catch(java.rmi.RemoteException  rex)
        {
            rex.printStackTrace();
        }
    }

    /**
     * Closes the trap store of all the ports from which traps are known
     */
    void close()
    {
        // Stores are closed before shutDownFlag is set.
        int count=portsVector.size();
        for(int i=0;i<count;i++)
        {
            String portString=(String)portsVector.elementAt(i);
            TrapStoreIfc temp=(TrapStoreIfc)trapStoresHash.get(portString);
            temp.close();
            temp.shutDown();
        }
        shutDownFlag=true;
        // Without a graceful shutdown run() stops at once; with it, pending traps are drained
        // first.
        if(graceShutDown==false)
        {
            hasMoreTrap=false;
        }
        synchronized(syncInt)
        {
            // Wakes run() if it is waiting for a port so it can see the flags.
            syncInt.notifyAll();
        }
        try
        {
            // Blocks until run() has returned.
            this.join();
        }
        catch(Exception exp){
        }
    }

    /**
     * Notifies all the added SocketListener(s) about a trap receipt
     *@param theTrappedPdu the snmp trap protocol data unit
     */
    private void notifyObservers(ProtocolDataUnit theTrappedPdu)
	throws java.rmi.RemoteException
    {
        Object[] observers = null;
        // Listeners are copied under the lock and called outside it, so a listener may deregister
        // during its callback.
        synchronized (trapObserversHash)
        {
            Vector vec = (Vector)trapObserversHash.get(String.valueOf(theTrappedPdu.getLocalPort()));
            if (vec != null)
                observers = vec.toArray();
		}
        if((observers==null) ||(observers.length==0))
        {
            return;
        }
        // The most recently added listener is notified first. An exception from one is logged and
        // the rest are still notified.
        for (int i=observers.length-1; i>=0; i--) {
            try {
                ((SocketListener)observers[i]).receivedData(theTrappedPdu);
            }
            catch(Exception ex)
            {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while notifying SocketListener. ")+ex.getMessage(), null);
            }
        }
    }

    /**
     * Instantiate,initializes and starts a trap store. The trap port is sent to trap store by calling its respective init method.
     * once the trap store is started,the thread is notified through iterators waiting in the thread.
     *@param port Trap Port
     * @return trap store Trap Store object
     */   
	private TrapStoreIfc startTrapStore(int port)
    {
        // The class name is resolved once and reused for every port.
        if(ifcString==null)
        {
            getTrapString();
        }
        TrapStoreIfc trapStore=null;
        try
        {
            // The class needs a public no-arg constructor. On failure null is returned and the
            // port is not recorded.
            trapStore=(com.adventnet.nms.eventdb.trapstore.TrapStoreIfc)Class.forName(ifcString).newInstance();
        }
        catch(Exception nsex)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Problem in instantiating TrapStore"), nsex);
            return null;
        }
        boolean flag=initializeTrapStore(trapStore,port);
        if(flag==true)
        {
            return trapStore;

        }
        return null;
    }

    /**
     *Initializes the trap store with the trap port
    * On opening an Interface, if there are any iterators waiting,their respective iterator will be notified.
     */
    private boolean initializeTrapStore(TrapStoreIfc trapStore,int port)
    {
        // Waiting threads are woken only after a successful init.
        if(trapStore.init(port)==true)
        {
            synchronized(syncInt)
            {
                syncInt.notifyAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the TrapStore implementation class name from the interfaces list,
     * falling back to the default implementation.
     */
    private void getTrapString() {
        try{
            // Uses the "trapStore" entry of the interfaces list; the default class applies when
            // the list is null, the entry is missing or loading throws.
            Hashtable theList=NmsUtil.loadInterfacesList();
            if(theList!=null) {
                ifcString=(String)theList.get("trapStore");
                if(ifcString==null) {
                    ifcString="com.adventnet.nms.eventdb.trapstore.TrapStore";
                }
            }
            else {
                ifcString="com.adventnet.nms.eventdb.trapstore.TrapStore";
            }
        }catch(Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Using Default implementation of TrapStore as an Exception occured while trying to instantiate TrapStore Implementation : ") + e, e);
            ifcString="com.adventnet.nms.eventdb.trapstore.TrapStore";
        }
    }

    /**
     * checks for thread active state.
     * @return shutString shutdown status
     */
    boolean alive()
    {
        return !shutDownFlag;
    }

    /**
     * deregisters the specified SocketListener with the specified port. 
     * if there are no more observers for the port will remove the stored entries corresponding to the port
     *@param port trap port
     *@param theListener SocketListener object
     */
    private void deRegister(String port, SocketListener theListener)
    {
        Vector vec = (Vector)trapObserversHash.get(port);
        if (vec == null) {
            return;
        }
        vec.removeElement(theListener);
        // Remove the entry if there is no more observers available.
        if(portsVector.contains(port) && vec.size() == 0) {
            portsVector.removeElement(port);
            TrapStoreIfc tempTrapStore =(TrapStoreIfc)trapStoresHash.remove(port);
            if (tempTrapStore == storeInst)
                storeInst=null;
            trapObserversHash.remove(port);
            tempTrapStore.close(); // Should call as there is no other use to instance of trap store.
        }
        if(portsVector.size()==0) // If there is no trap port to be listened, portOpened flag has to be made as false.
            portOpened=false;
    }

    /**
     * Checks whether there is any port mapping existing already for the same port,so as to maintain a single instance of trap store for a particular port.
     *@param port trap port number
     *@return true Whether the port is present in ports vector or not
     */
    private boolean checkForPort(String port)
    {
        if(portsVector.contains(port))
        {
            return true;
        }
        return false;
    }

    /**
     * Adds Trap Listener in the hashtable with the corresponding
     *@param port trap port
     *@param theListener trap Listener
     */
    private void addTrapListener(String port, SocketListener theListener)
    {
        Vector portVector=(Vector)trapObserversHash.get(port);
        if(portVector==null)
            portVector=new Vector();

        // Registering the same listener twice on a port has no further effect.
        if(portVector.contains(theListener)==false)          //No redundancy should appear.
            portVector.addElement(theListener);
        trapObserversHash.put(port,portVector);
    }

    /**
     * Must be set before close() to take effect.
     */
    private boolean graceShutDown=false;

    /**
     * Sets the graceshutdown flag..
     *@param graceShutDown flag to be set.
     */
    void setGraceShutDown(boolean graceShutDown)
    {
        this.graceShutDown=graceShutDown;
    }
}
