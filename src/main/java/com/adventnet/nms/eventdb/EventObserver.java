package com.adventnet.nms.eventdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

  /**
   * EventObserver is the client interface to which the 
   *  Events will be pushed.<br>
   * On matching the severity and patterns in the event, the events or the
   * events Vector are pushed to the EventObserver via the update method.
   */

public interface EventObserver extends Remote {


   /** 
    * Invoked for a single event that is pushed to this observer.
    * @throws java.rmi.RemoteException if there is any communication failure
    */
    void update(Event event) throws RemoteException;

  
   /**
    * Invoked for a <code>Vector</code> of events that is pushed to this observer.
    * @throws java.rmi.RemoteException if there is any communication failure
    */
    void update(Vector events)   throws RemoteException;

}
