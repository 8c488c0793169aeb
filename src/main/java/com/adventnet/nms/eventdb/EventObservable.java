package com.adventnet.nms.eventdb;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Fans each incoming update out to every registered EventDispatcher. Dispatchers wrapping an
 * EventObserver equal to one already registered are kept out of the list.
 */
class EventObservable implements Observer {

    private Vector listOfEventDispatcher = new Vector();

   public synchronized void addObserver(EventDispatcher eventDispatcher){

        Object[]  arr=null; //to avoid the synchronization problem

	arr = listOfEventDispatcher.toArray( );

        Object temp = eventDispatcher.getEventObserver();

        if(temp instanceof EventObserver)
        {
           // Scans a snapshot from the end. An equal EventObserver already present means this
           // dispatcher is a duplicate, so nothing is added. Dispatchers whose observer is not an
           // EventObserver are always appended.
           for (int i= arr.length - 1; i>=0; i--){
               Object toTest = ((EventDispatcher)arr[i]).getEventObserver();
               if(toTest instanceof EventObserver)
               {
                  if(temp.equals(toTest))
                     return;
               } //if1
           } //for
        } //if2
        listOfEventDispatcher.addElement(eventDispatcher);
   }  //addObserver

   public synchronized void deleteObserver(EventDispatcher eventDispatcher){

        Object[]  arr=null; //to avoid the synchronization problem

	arr = listOfEventDispatcher.toArray( );

        Object temp = eventDispatcher.getEventObserver();

        if(temp instanceof EventObserver)
        {
           for (int i= arr.length - 1; i>=0; i--){
               Object toTest = ((EventDispatcher)arr[i]).getEventObserver();
               if(toTest instanceof EventObserver)
               {
                  if(temp.equals(toTest)){
                     // Only the first match found from the end is removed, then the scan stops.
                     listOfEventDispatcher.removeElement(arr[i]);
                     return;
                  }
               } //if1
           } //for
        } //if2
   }  //deleteObserver

     /**
      * This method is invoked when any Observable notifyObserver's
      * method is invoked. The object is passed on to every registered
      * EventDispatcher.
     */
   @Override
   public void update(Observable obs,Object obj){

        Object[] arr=null;
        // Copying under the lock lets dispatchers be added or removed while an update is going
        // out. Dispatchers are called outside the lock, last registered first.
        synchronized (this) {         //synchronized for removal of any dispatcher on the fly!
            arr = listOfEventDispatcher.toArray();
        }

        for (int i= arr.length - 1; i>=0; i--)
           ((EventDispatcher)arr[i]).update(this,obj);      //call the update of EventDispatcher
    }  //update
}
