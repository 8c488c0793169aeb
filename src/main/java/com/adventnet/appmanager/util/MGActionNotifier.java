/*
 * Keeps one process-wide Observable that passes a shared Hashtable to listener objects loaded from
 * conf/MGActionListeners.properties. getInstance builds that instance and registers each listener
 * class reflectively. setProperties stores the table, and run, on whatever thread executes it,
 * pushes that table to the registered observers. callMain builds the instance at startup and sets
 * the flag that isInitialized reports.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

public class MGActionNotifier extends Observable implements Runnable, RunProcessInterface {

    /**
     * Payload handed to observers; setProperties replaces it whole, and run reads it under the
     * same lock.
     */
    private Hashtable result = new Hashtable();
    
    private static MGActionNotifier actionNotifier = null;
    private boolean initialized = false;
    
    public static final String UPDATED = "Updated";
    public static final String DELETED = "Deleted";
    
    private MGActionNotifier(){
        super();
    }
    
    public boolean shouldNotify(){
        boolean notify = countObservers() > 0;
        return notify;
    }
    
    public synchronized void setProperties(Hashtable result){
        this.result = result;
    }
   
    /**
     * After the first call this returns the cached instance. A failure while loading listeners is
     * only printed: the instance is still returned, keeping the observers registered before the
     * failure.
     */
    public static MGActionNotifier getInstance(){
    	if(actionNotifier != null) {
    		return actionNotifier;
    	}
        FileInputStream is = null;
        try {
        	actionNotifier = new MGActionNotifier();
            File listenerFile = new File("conf/MGActionListeners.properties");
            if (listenerFile.exists()) {
                is = new FileInputStream(listenerFile);
                Properties props = new Properties();
                props.load(is);
                // Keys serve only for lookup. Each value must name a class with a public
                // no-argument constructor, and registration follows the table's enumeration order,
                // not the file order.
                Enumeration propertyKeys = props.keys();
                while(propertyKeys.hasMoreElements()){
                    Class observer = Class.forName(props.getProperty(propertyKeys.nextElement().toString()));
                    Object obj = observer.newInstance();
                    if(obj instanceof Observer){
                        actionNotifier.addObserver((Observer)obj);
                    }
                    else{
                        throw new IllegalArgumentException("Not an instance of Observer");
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally{
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actionNotifier;
    }


    public synchronized void run() {
        try {
            // notifyObservers does nothing unless the changed flag is set, and it clears the flag
            // again afterwards.
            setChanged();                
            notifyObservers(this.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void callMain(String[] args) {
        getInstance();
        initialized = true;
    }


    public void shutDown() {
                
    }


    public boolean isInitialized() {
        return initialized;
    }
}
