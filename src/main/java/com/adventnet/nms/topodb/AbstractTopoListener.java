package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This class implements the ExtendedTopoListener with empty methods.
 * By extending this class, users don't have to implement all the methods
 * declared in the Interface TopoListener and ExtendedTopoListener.  
 */
public abstract class AbstractTopoListener implements ExtendedTopoListener
{

     /**
      * Returns true without doing anything, so a subclass that handles only some events still
      * reports success for deletes it does not override.
      */
     public boolean deleteObject(XMLNode node) throws RemoteException, NmsException
     {
         return true;
     }

     /**
      * Also reports success by default, ignoring every node in the list.
      */
     public boolean addObjects(Vector objNodeList) throws RemoteException, NmsException
     {
         return true;
     }
}
