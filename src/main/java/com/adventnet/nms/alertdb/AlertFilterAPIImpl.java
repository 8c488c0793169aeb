/*
 * Exposes the server's alert filter list over RMI, so clients can create filters, add or remove
 * their actions, enable, delete, list and look up filters, and read or write filter files under
 * the NMS root directory. Every mutator edits the Vector held by EventMgr.getFaultMgr(), which is
 * shared with the rest of the server. It then writes that whole list to conf/alert.filters under
 * PureUtils.rootDir and only afterwards to the database, so a failed file write leaves the
 * database unwritten. Client FilterObjects are turned into AlertFilters and back by the private
 * converters, and failures are reported to the remote caller as NmsStorageException or
 * FaultException.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.eventdb.UserFilter;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

//its objects are remotely referenced

public class AlertFilterAPIImpl extends UnicastRemoteObject implements AlertFilterAPI
{

    /**
     * The UnicastRemoteObject constructor exports the object before this body runs. The body then
     * blocks, polling once a second, until the fault manager exists, because every method reads
     * its filter list. Only after that is the object published through NmsUtil.setAPI and bound in
     * the RMI registry under the name AlertFilterAPI.
     */
    public AlertFilterAPIImpl() throws RemoteException{

       
	    while (EventMgr.getFaultMgr() == null) {
            try { Thread.sleep(1000); } catch(Exception e){};
        }

        if(EventMgr.getFaultMgr() == null){
            
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In AlertFilterAPIImpl : FaultMgr not ")+NmsUtil.GetString("initialized. Cannot proceed."),
                    null);
			
            return;
        }

        NmsUtil.setAPI("AlertFilterAPI", this);

	    RMIUtil.bindObjectInRegistry(this, "AlertFilterAPI", true);
    }

    
    /**creates filters with given criteria*/
    public boolean setFilters( FilterObject[] filters) throws RemoteException,NmsStorageException,FaultException
    {
		
        // The length is read outside the try, so a null array fails with a plain
        // NullPointerException rather than a FaultException. An empty array returns false without
        // touching the list or either store.
        int size = filters.length;
        if(size== 0){
            return false;
        }
		
        // Stays true only if every entry had both criteria and actions. An entry missing either is
        // skipped and the rest are still applied: for three entries where the second lacks
        // actions, the first and third are processed and false is returned.
        boolean succeeded = true;
		
        try{
			
            for(int i = 0; i < size;i++){
                AlertFilter filter = new AlertFilter();
				
                if(filters[i].criteria==null){
                    succeeded = false;
                    continue;
                }
                if(filters[i].actions==null){
                    succeeded = false;
                    continue;
                }
				
                if(filters[i].filtername != null)
                    filter.name = filters[i].filtername;
				
                filter.setProperties(filters[i].criteria);
				
                // Under the shared list's lock, the new filter is given the live list before
                // setValues runs, and its actions are set before init runs. As a result, no other
                // code synchronizing on the list sees the setup half done.
                synchronized(EventMgr.getFaultMgr().filters){
					
                    filter.filterList = EventMgr.getFaultMgr().filters;
                    filter.setValues();
                    filter.actions = filters[i].getActionsVector();
                    filter.init();
                }
				
            }
			    /**saving into both file and DB*/
            
            saveFiltersToFile(EventMgr.getFaultMgr().filters,PureUtils.rootDir+"conf/alert.filters");
            // Runs only after the file write succeeded. It is handed the whole shared list, not
            // just the filters added here.
            saveFiltersToDB(EventMgr.getFaultMgr().filters);
		
        }catch(NoSuchElementException e){
            // NoSuchElementException and ArrayStoreException are runtime exceptions, so these
            // catches must come before the RuntimeException one. They are reported as storage
            // failures, while any other runtime failure becomes a FaultException.
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(NmsStorageException e){
            // A storage failure from the database write passes through unchanged.
            throw e;
        }catch(Exception e){
            throw(new FaultException(e.getMessage(),e));
        }
		
        return succeeded;
    }

	/** sets (adds) actions to already existing filter */
    public boolean setFilterActions(String filtername,FilterAction[] actions,boolean clear) throws RemoteException,NmsStorageException,FaultException
    {
		
        try{
			
            // A blank or unknown filter name returns false before any lock is taken or anything is
            // saved.
            AlertFilter filter = getAlertFilter(filtername);
			
            if(filter == null){
                return false;
            }
			
            synchronized(EventMgr.getFaultMgr().filters){
				
                // Removing the old actions under the same lock that covers the new ones means no
                // code synchronizing on the list sees the filter between the two steps.
                if(clear == true)
                    filter.actions.removeAllElements();
				
                // A null actions array throws NullPointerException here, which is reported as a
                // FaultException. If clear was true, the old actions are already gone by this
                // point, and nothing is saved.
                int length = actions.length;
				
                for(int i = 0; i < length; i++){
                    // Each action is pointed at the filter's own action Vector before its
                    // setValues runs. UserFilter actions also get init called.
                    actions[i].actionList = filter.actions;
                    actions[i].setValues();
                    if(actions[i] instanceof UserFilter){
                        ((UserFilter)actions[i]).init();
                    }
                }
            }
			
            // Passing a Vector selects the private saveFiltersToFile overload, which writes the
            // list as is. The remote overload, which takes a FilterObject array and checks the
            // root directory, is not used here.
            saveFiltersToFile(EventMgr.getFaultMgr().filters,PureUtils.rootDir+"conf/alert.filters");
			
            saveFiltersToDB(EventMgr.getFaultMgr().filters);
			
        }catch(NoSuchElementException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(NmsStorageException e){
            throw e;
        }catch(Exception e){
            throw(new FaultException(e.getMessage(),e));
        }
		
        // Returns true whenever the filter exists and both writes finish, whatever the actions
        // array held.
        return true;
    }
	
    /** returns all the configured filters
*/
    public FilterObject[] getCompleteList() throws RemoteException
    {  
        // The empty check and the size are read without the lock; only the copying into the array
        // happens under it.
        Vector filterlist = EventMgr.getFaultMgr().filters;
		
        if(filterlist == null || filterlist.size() == 0){
            return null;
        }
		
        int size = filterlist.size();
		
        // getFilterObject returns null for a filter with no actions, so the result can hold null
        // entries.
        FilterObject[] filterObjects = new FilterObject[size];
		
        synchronized(filterlist){
            for(int i = 0; i < size;i++){
                filterObjects[i]=getFilterObject((AlertFilter)filterlist.elementAt(i));
            }
        }
		
        return filterObjects;
    }
	
    /**returns the filters given by the filterNamesList
*/
    public FilterObject[] getFilters(String[] filterNamesList)throws RemoteException,FaultException
    {
        FilterObject[] filters = null;
		
        try{
			
            // A null or empty names array, an empty server list, or no matching names all give
            // null rather than an empty array.
            if(filterNamesList==null || filterNamesList.length==0){
                return null;
            }
			
            Vector filterlist = EventMgr.getFaultMgr().filters;
			
            if(filterlist == null || filterlist.size() == 0){
                return null;
            }
			
            synchronized(filterlist){
				
                int size = filterNamesList.length;
                Vector reqFilters= new Vector();
                AlertFilter thisFilter = null;
				
                // Blank or unknown names are skipped, and a repeated name is returned twice. The
                // lookups run while this method holds the list lock, which getAlertFilter does not
                // take itself.
                for(int i = 0; i < size; i++){
					
                    thisFilter = getAlertFilter(filterNamesList[i]);
					
                    if(thisFilter != null){
                        reqFilters.addElement(thisFilter);
                    }
                }
				
                size = reqFilters.size();
                if(size==0){
                    return null;
                }
                filters = new FilterObject[size];
                for(int i = 0; i < size;i++){
                    filters[i]=getFilterObject((AlertFilter)reqFilters.elementAt(i));
                }
				
            }
        }catch(IOException e){
            // RemoteException, declared by the lookups, is an IOException, so this catch covers
            // it. It is logged and then passed on as a FaultException.
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("IOException occured in AlertFilterAPIImpl while gettting the filter  : ")+e,e);
            throw(new FaultException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }
        return filters;
    }
	
    /**deletes filters specified by filterNamesList*/
    public boolean deleteFilters(String[] filterNamesList) throws RemoteException,NmsStorageException,FaultException
    {
		
        if(filterNamesList ==null || filterNamesList.length ==0){
            return false;
        }
		
        // Becomes false if any name is blank or not found, and that includes a repeat. For
        // {"a","a"}, the first pass removes filter a, the second finds nothing, and false is
        // returned even though a was deleted.
        boolean gotDeleted = true;
		
        try{
			
            AlertFilter thisFilter = null;
			
            for(String name : filterNamesList){
				
                thisFilter = getAlertFilter(name);
				
                if(thisFilter == null){
                    gotDeleted = false;
                }else{
                    // Vector.removeElement locks the Vector only for this single call; the loop as
                    // a whole does not hold the list lock.
                    EventMgr.getFaultMgr().filters.removeElement(thisFilter);
                }
            }
			
            // The list is saved even when no name matched.
            saveFiltersToFile(EventMgr.getFaultMgr().filters,PureUtils.rootDir+"conf/alert.filters");
            saveFiltersToDB(EventMgr.getFaultMgr().filters);
			
        }catch(NoSuchElementException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(NmsStorageException e){
            // Unlike the other mutators, a storage failure here is wrapped in a new
            // NmsStorageException rather than rethrown as is.
            throw(new NmsStorageException(e.getMessage(),e));
        }
        return gotDeleted;
    }


    /** deletes specified actions of a filter
*/
    public boolean deleteFilterActions(String filtername, String actions[]) throws RemoteException,NmsStorageException,FaultException
    {
		
        boolean gotDeleted = true;
		
        try{
			
            // The filter, its action list and the names array are checked in turn. If any is null
            // or empty, the method returns false before anything is saved.
            AlertFilter filter = getAlertFilter(filtername);
			
            if(filter == null)
                return false;
			
            Vector allActions = filter.actions;
            if(allActions == null || allActions.size() == 0)
                return false;
			
            if(actions == null || actions.length == 0){
                return false;
            }
			
            int initialNum = allActions.size();
            FilterAction action = null;
            String actionName = null;
            int size=0;

            // Each name removes at most one action, the first whose name equals it, so a name
            // listed twice removes two same-named actions. The size is re-read for each name
            // because earlier removals shrink the Vector, and the loop stops once the Vector is
            // empty.
            for(int i=0;i<actions.length;i++){
                
                size=allActions.size();
                if(size == 0)
                    break;

                actionName = actions[i];
                for(int j = 0; j < size; j++){
                    action = (FilterAction)allActions.elementAt(j);
                    // An action with a null name throws NullPointerException here, which is
                    // reported as a FaultException.
                    if(action.name.equals(actionName)){
                        allActions.removeElementAt(j);
                        break;
                    }
                }
            }
			
            /**writes to both file and DB****/
			
            saveFiltersToFile(EventMgr.getFaultMgr().filters,PureUtils.rootDir+"conf/alert.filters");
			
			
            saveFiltersToDB(EventMgr.getFaultMgr().filters);
		
            // True when at least one action was removed: starting with 3 actions and removing one
            // gives 3 != 2, so true. The file and the database are written even when the count is
            // unchanged.
            gotDeleted = (initialNum != allActions.size());
			
        }catch(NoSuchElementException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }catch(NmsStorageException e){
            throw e;
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
		}
		
        return gotDeleted;
    }
	
    /**writes filters to the specified file*/
    public boolean saveFiltersToFile(FilterObject[] filters,String fileName) throws RemoteException,NmsStorageException,FaultException
    {
		
        // A null or empty array, a blank name, or a path outside the root directory each return
        // false before anything is written.
        if(filters==null || filters.length==0){
            return false;
        }
        if(fileName== null || fileName.trim().equals("")){
            return false;
        }
		
        FilterList filterList= new FilterList();
        AlertFilter alertFilter = null;
        Vector filterVector= new Vector();
		
        try{
			
            if(!isUnderRootDir(fileName)){
                return false;
            }
			
            for(int i = 0; i< filters.length; i++){
				
                // Client filters without actions convert to null and are left out of the file. A
                // null criteria on the client object is replaced in place by empty Properties.
                alertFilter = getAlertFilter(filters[i]);
                if (alertFilter != null)
                    filterVector.addElement(alertFilter);
            }
			
            filterList.filters= filterVector;
			
			
            // Writes only the given filters to the named file. The live server list and the
            // database are not touched.
            filterList.saveFilters(fileName,"root");
			
        }catch(NoSuchElementException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }
        // True only if no filter was dropped: for four filters where one has no actions, three are
        // written and false is returned.
        return (filterVector.size() == filters.length);
    }
	
    /**gets filter information from the file specified by "fileName"*/
	
    public FilterObject[] getFiltersFromFile(String fileName) throws RemoteException,FaultException
    {
        FilterObject[] filters = null;
        if(fileName==null || fileName.trim().equals("")){
            return null;
        }
		
        try{
			
            if(!isUnderRootDir(fileName)){
                return null;
            }
			
            // Loads into a fresh FilterList, so reading a file never changes the filters the
            // server is using.
            FilterList Flist = new FilterList();
            Flist.loadFilters(fileName);
            Vector filterlist = Flist.filters;
        	
            if(filterlist == null || filterlist.size() == 0){
                return null;
            }
				
            int size = filterlist.size();
            filters = new FilterObject[size];
			
            for(int i = 0; i < size;i++){
                // As in getCompleteList, a loaded filter with no actions yields a null entry.
                filters[i]=getFilterObject((AlertFilter)filterlist.elementAt(i));
            }
			
        }catch(IOException e){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("IOException occured in AlertFilterAPIImpl while gettting the filter  : ")+e,e);
            throw(new FaultException(e.getMessage(),e));
			
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }
        return filters;
    }
	
    /**enables or disables a filter**/
    public void enableFilters(String[] filterNamesList,boolean enable) throws RemoteException,NmsStorageException,FaultException
    {
		
        try{
			
            // A null names array throws NullPointerException, which is reported as a
            // FaultException. Null names inside the array are skipped.
            Vector vect = EventMgr.getFaultMgr().filters;
		
            for(int i = 0; i < filterNamesList.length; i++){
            	
                String filterName = filterNamesList[i];
            	
                if(filterName != null){
                    // Only the first filter with a matching name is changed, and no lock is held
                    // while scanning. Names with no match are ignored, and the whole list is saved
                    // regardless.
                    for(int j = 0; j < vect.size(); j++){
                        AlertFilter aNFilter = (AlertFilter)(vect.elementAt(j));
                        if(filterName.equals(aNFilter.getFilterName())){
                            aNFilter.setEnabled(enable);
                            break;
                        }
                    }//for(int j )
                }//if

            }//for(int i)
			
            saveFiltersToFile(vect,PureUtils.rootDir+"conf/alert.filters");
			
            saveFiltersToDB(vect);
        }catch(NoSuchElementException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(ArrayStoreException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }catch(RuntimeException e){
            throw(new FaultException(e.getMessage(),e));
        }catch(NmsStorageException e){
            throw e;
        }catch(IOException e){
            throw(new NmsStorageException(e.getMessage(),e));
        }
		
    }

    //checks that the given file lies within the NMS root directory
    private static boolean isUnderRootDir(String fileName) throws IOException
    {
        // The root and the file are both made canonical, which resolves .. and symbolic links, and
        // then the file and its ancestors are compared with the root. With rootDir /opt/nms/,
        // /opt/nms/conf/a.filters reaches /opt/nms and passes, while /opt/nms/../etc/x becomes
        // /opt/etc/x and fails. An empty or null root means the working directory, and a relative
        // file name is resolved against it too.
        String root = PureUtils.rootDir;
        File base = new File((root == null || root.length() == 0) ? "." : root).getCanonicalFile();
        for(File f = new File(fileName).getCanonicalFile(); f != null; f = f.getParentFile()){
            if(f.equals(base))
                return true;
        }
        return false;
    }

    //extracts AlertFilter from the filter list having the given name
    private AlertFilter getAlertFilter(String filterName) throws RemoteException
    {
        // Blank names return null; otherwise the first filter whose name equals the given one
        // exactly is returned. No lock is taken here, so the scan is consistent only when the
        // caller holds the list's lock.
        if(filterName== null || filterName.trim().equals("")){
            return null;
        }
        Vector filtersList = EventMgr.getFaultMgr().filters;
        AlertFilter alertfilter = null;

        int length = filtersList.size();
        for(int i = 0; i < length; i++){
            alertfilter = (AlertFilter)filtersList.elementAt(i);
            if(alertfilter.name.equals(filterName))
                return alertfilter;
        }	    
        return null; 
    }
	
    /**extracts FilterObject from the AlertFilter*/
    private FilterObject getFilterObject(AlertFilter alertfilter) throws RemoteException
    {
        // Copies criteria, name and actions into a FilterObject. A filter with no actions gives
        // null, even though criteria and name were already set. The array holds references to the
        // filter's own action objects.
        if(alertfilter== null){
            return null;
        }
        FilterObject filterobject= new FilterObject();
        filterobject.criteria= alertfilter.getProperties();
        filterobject.filtername= alertfilter.name;
        if(alertfilter.actions == null || alertfilter.actions.size()== 0){
            return null;
        }
		
        int size = alertfilter.actions.size();
        filterobject.actions= new FilterAction[size];
        for(int i = 0; i <size;i++)
            filterobject.actions[i]=(FilterAction)alertfilter.actions.elementAt(i);
		
        return filterobject;
    }	

    //reverse process of above it extracts alertFilter from FilterObject
    private AlertFilter getAlertFilter(FilterObject fo) throws RemoteException
    {
        // Builds a new AlertFilter that is not linked to the server's list. A null criteria is
        // replaced with empty Properties on the caller's own object, and an object without actions
        // yields null.
        if(fo==null){
            return null;
        }
        AlertFilter alertfilter= new AlertFilter();
		
        if(fo.criteria == null)
            fo.criteria = new Properties();
		
        alertfilter.setProperties(fo.criteria);
		
        alertfilter.name= fo.filtername;
        if(fo.actions==null || fo.actions.length==0){
            return null;
        }
        alertfilter.actions = fo.getActionsVector();
        return alertfilter;
    }	

    //Allows filter to save information to a file
    private void saveFiltersToFile(Vector filters, String filename) throws RuntimeException,IOException
    {
        // Null filters or a null file name do nothing. Otherwise the given Vector is written as is
        // through FilterList.saveFilters with the literal argument "root", and failures are
        // rethrown unchanged.
        try{
            if(filters==null || filename== null){
                return;
            }
            FilterList filterlist= new FilterList();
            filterlist.filters= filters;
            filterlist.saveFilters(filename,"root");
        }catch(RuntimeException e){
            throw e;
        }catch(IOException e){
            throw e;
        }
    }	
    /**Allows filter to save information to the database
    */
    private void saveFiltersToDB(Vector vect) throws NmsStorageException,RemoteException
    {
        // Hands the full list to the fault manager's populateAlertFilterDB; storage failures
        // propagate unchanged.
        try{
            EventMgr.getFaultMgr().populateAlertFilterDB(vect);
        }catch(NmsStorageException e){
            throw(e);
        }
    }


}
