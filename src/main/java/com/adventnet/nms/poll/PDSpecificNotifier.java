package com.adventnet.nms.poll;

import com.adventnet.nms.store.Notifier;

import java.util.Vector;

/**
 * This class acts as the Listener for Multiple polled Data.
 *
 */
public class PDSpecificNotifier extends Notifier{

    /**
     * This method adds the observer to the list of the observer.
     * @param pollObserver
     */
    public void addObserver(PollObserver pollObserver){

        // A dispatcher is created before the duplicate check and simply discarded when the
        // observer is already registered.
        CollectedDataDispatcher chdispatcher = new CollectedDataDispatcher(pollObserver);
		if(this.listOfDispatchers == null)
            this.listOfDispatchers = new Vector();
		CollectedDataDispatcher dispatcher = null;
        // Works over a snapshot array, so changes to the vector during the scan do not disturb it.
        Object eleArr[] = listOfDispatchers.toArray();//List of Objects(cohdispatcher)
        for (int i= eleArr.length-1;  i >= 0; i--) {
            dispatcher = (CollectedDataDispatcher)eleArr[i];
           	// Duplicates are found with equals() on the wrapped observer, so each observer gets at
           	// most one dispatcher.
           	if ( dispatcher.getObserver().equals(pollObserver) ) {
                // It is already in the list
                return;
            }
        }

        listOfDispatchers.addElement(chdispatcher);
        addObserver(chdispatcher);

    }

    ///Vector to have multiple collectedDataDispatcher
    private Vector listOfDispatchers;

    /**
     * This method deletes the observer from the list of the observer.
     * @param pollObserver
     */
    public void deleteObserver(PollObserver pollObserver){

        if(listOfDispatchers == null)
            return;
        CollectedDataDispatcher chdispatcher = null;
        Object eleArr[] = listOfDispatchers.toArray();//List of Objects(cohdispatcher)
        for(int i = eleArr.length-1; i >= 0; i--) {
            chdispatcher = (CollectedDataDispatcher)eleArr[i];
           	if(chdispatcher.getObserver().equals(pollObserver)) {
                // Found in the list
                listOfDispatchers.removeElement(chdispatcher);
                // The dispatcher, not the PollObserver, is what the base Notifier holds, so that
                // is what gets removed.
                deleteObserver(chdispatcher);
                return;
            }
        }

    }

    /**
     * This method notifies the CollectedDataDispatcher when there is a change at long values.
     * @param pdkey
     * @param ruplt
     * @param rdblt
     */
    public  void notify(String pdkey, long ruplt, long rdblt){
        // Observers receive a three-element array: key, Long timestamp-like value, then a Long or
        // a String value.
        Object argv[] = new Object[3];
        argv[0] = pdkey;
        argv[1] = new Long(ruplt);
        argv[2] = new Long(rdblt);
        notify(argv);
    }

    /**
     * This method notifies the CollectedDataDispatcher when there is a change at string value.
     * @param pdkey
     * @param ruplt
     * @param srlt
     */
    public  void notify(String pdkey, long ruplt, String srlt){
        Object argv[] = new Object[3];
        argv[0] = pdkey;
        argv[1] = new Long(ruplt);
        argv[2] = srlt;
        notify(argv);
    }

}
