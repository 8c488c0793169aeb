package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote facade over the live filter list EventMgr.emgr.filters. Every mutating call rewrites
 * conf/event.filters under PureUtils.rootDir and then the filter table, each time from the whole
 * list.
 */
public class EventFilterAPIImpl extends UnicastRemoteObject implements EventFilterAPI
{
    /**
     * Polls once a second with no time limit until EventMgr.emgr exists. Only then does it
     * register under "EventFilterAPI", so remote calls, which all dereference EventMgr.emgr,
     * cannot reach this object earlier.
     */
    public EventFilterAPIImpl() throws RemoteException
    {
        while(EventMgr.emgr ==null)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(Exception ex)
            {
            }
        }
        if(EventMgr.emgr ==null)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("In EventFilterAPIImpl : EventMgr not ")+NmsUtil.GetString("initialized. Cannot proceed."),null);
            return;
        }
        NmsUtil.setAPI("EventFilterAPI",this);
        RMIUtil.bindObjectInRegistry(this,"EventFilterAPI",true);
    }

    /**
     * Sets the specified event filters to the EventMgr.
     *<br>
     * A filter without criteria or actions is skipped. If a filter's
     * name is null then no name is set on it.
     * @param afilterObject An array of 1 or more FilterObject's
     * which represent objects that hold all the filter properties.
     * @return true If all the filters have correct object properties
     * set in them.
     * @return false If any of the filters is incorrect.
     */
    public boolean setFilters(FilterObject afilterObject[]) throws RemoteException, NmsStorageException, FaultException
    {
        // A null array fails here, outside the try, so that exception reaches the caller
        // unwrapped.
        int i = afilterObject.length;
        boolean ahitch = true;
        // An empty array returns false before anything is written.
        if(i==0)
            return false;
        try
        {
            for(int j = 0; j < i; j++)
            {
                EventFilter eventfilter = new EventFilter();
                // A filter missing criteria or actions is skipped and makes the result false, but
                // the remaining filters are still applied and saved.
                if(afilterObject[j].criteria == null)
                {
                    ahitch = false;
                    continue;
                }
                if(afilterObject[j].actions == null)
                {
                    ahitch = false;
                    continue;
                }
                // With a null name the EventFilter keeps whatever name its constructor gave it.
                if(afilterObject[j].filtername != null)
                    eventfilter.name = afilterObject[j].filtername;
                eventfilter.setProperties(afilterObject[j].criteria);
                // Wiring happens under the lock on the shared vector, the same monitor
                // getCompleteList and getFilters hold while reading.
                synchronized(EventMgr.emgr.filters)
                {
                    eventfilter.filterList = EventMgr.emgr.filters;
                    eventfilter.setValues();
                    eventfilter.actions = afilterObject[j].getActionsVector();
                    eventfilter.init();
                }
            }
            // Saved once after the loop, file first and then DB, so a failed file write leaves the
            // DB unchanged.
            saveFiltersToFile(EventMgr.emgr.filters, PureUtils.rootDir + "conf/event.filters");
            saveFiltersToDB(EventMgr.emgr.filters);
        }
        catch (NoSuchElementException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (ArrayStoreException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (NmsStorageException ex)
        {
            throw(ex);
        }
        catch (IOException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(Exception ex)
        {
            throw new FaultException(ex.getMessage(), ex);
        }
        // True only when every entry had both criteria and actions.
        return ahitch;
    }

    /**
     * Adds or replaces actions on the named filter, then persists the whole list.
     */
    public boolean setFilterActions(String filterName, FilterAction afilteraction[], boolean flag) throws RemoteException, NmsStorageException, FaultException
    {
        try
        {
            EventFilter eventfilter = getEventFilter(filterName);
            // An unknown or blank name returns false and nothing is saved.
            if(eventfilter == null)
                return false;
            synchronized(EventMgr.emgr.filters)
            {
                // With flag true the filter's existing actions are cleared before the given ones
                // are processed.
                if(flag)
                    eventfilter.actions.removeAllElements();
                for(int i = 0; i < afilteraction.length; i++)
                {
                    // Each action is pointed at the filter's own action vector before setValues;
                    // UserFilter actions also get init().
                    afilteraction[i].actionList = eventfilter.actions;
                    afilteraction[i].setValues();
                    if(afilteraction[i] instanceof UserFilter)
                        ((UserFilter)afilteraction[i]).init();
                }
            }
            saveFiltersToFile(EventMgr.emgr.filters, PureUtils.rootDir + "conf/event.filters");
            saveFiltersToDB(EventMgr.emgr.filters);
        }
        catch (NoSuchElementException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (ArrayStoreException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(NmsStorageException nmsSEx)
        {
            throw(nmsSEx);
        }
        catch(Exception ex)
        {
            throw new FaultException(ex.getMessage(), ex);
        }
        // True whenever the filter exists and both stores were written, regardless of the
        // individual actions.
        return true;
    }

    /**
     * Returns a list of all the available event filters in the
     * EventMgr.
     * @return An array of FilterObjects that contain all the
     * necessary properties of the event filters.
     * If no filters are currently available then null is returned.
     */
    public FilterObject[] getCompleteList() throws RemoteException
    {
        FilterObject afilterObject[] = null;
        Vector vector = EventMgr.emgr.filters;
        // No filters gives null, not an empty array.
        if(vector == null || vector.size()==0)
            return null;
        int i = vector.size();
        afilterObject = new FilterObject[i];
        synchronized(vector)
        {
            for(int j = 0; j < i; j++)
            {
                EventFilter eventfilter = (EventFilter)vector.elementAt(j);
                // getFilterObject returns null for a filter without actions. With 3 filters whose
                // second has none, the result has length 3 with index 1 null.
                afilterObject[j] = getFilterObject(eventfilter);
            }
        }
        return afilterObject;
    }

    /**
     * Returns a list of all those filters available in the
     * EventMgr whose names are specified in this public method.
     * <br>
     * This public method ignores any filter name which is null or
     * invalid.
     * @param filterNames An array of strings that contain the names
     * of the filters.
     * @return An array of FilterObjects that contain the properties
     * of all those filters that matched with the given ones.
     * If none of the names match with the available ones, then null
     * is returned.
     */
    public FilterObject[] getFilters(String filterNames[]) throws RemoteException, FaultException
    {
        try
        {
            // Null or empty names give null.
            if(filterNames == null || filterNames.length==0)
                return null;
            Vector vector = EventMgr.emgr.filters;
            if(vector == null || vector.size()==0)
                return null;

            synchronized(vector)
            {
                int size = filterNames.length;
                Vector matchedFilters = new Vector();
                // The result follows the order of filterNames. A repeated name yields a repeated
                // entry, and unknown or blank names are skipped.
                for(int i = 0; i < size; i++)
                {
                    EventFilter eventfilter = getEventFilter(filterNames[i]);
                    if(eventfilter != null)
                        matchedFilters.addElement(eventfilter);
                }

                int j = matchedFilters.size();
                if(j==0)
                    return null;
                FilterObject afilterObject[] = new FilterObject[j];
                for(int k = 0; k < j; k++)
                {
                    EventFilter eventfilter = (EventFilter)matchedFilters.elementAt(k);
                    // Entries may be null for matched filters that have no actions.
                    afilterObject[k] = getFilterObject(eventfilter);
                }
                return afilterObject;
            }
        }
        catch(IOException ioEx)
        {
            // The IOException is replaced by a RemoteException carrying no message or cause.
            throw new RemoteException();
        }
    }

    /**
     * Deletes the event filters associated with the specified names.
     * <br>
     * This public method deletes only if the filter name exactly matches
     * with the one present in the EventMgr.
     * @param filterNames An array of strings that contain the names
     * of the filters to be deleted.
     * @return false if no names are given or any name matches no
     * filter, true otherwise.
     */
    public boolean deleteFilters(String filterNames[]) throws RemoteException, NmsStorageException, FaultException
    {
        // Null or empty names return false and nothing is written.
        if(filterNames == null || filterNames.length==0)
            return false;
        boolean flag = true;
        try
        {
            // Each name removes only the first filter with that exact name. For ["a","x"] where
            // only "a" exists, "a" is deleted, both stores are saved, and false is returned.
            for(int i = 0; i < filterNames.length; i++)
            {
                EventFilter eventfilter = getEventFilter(filterNames[i]);
                if(eventfilter == null)
                {
                    flag = false;
                    continue;
                }
                EventMgr.emgr.filters.removeElement(eventfilter);
            }
            // Saved even when no name matched.
            saveFiltersToFile(EventMgr.emgr.filters, PureUtils.rootDir + "conf/event.filters");
            saveFiltersToDB(EventMgr.emgr.filters);
        }
        catch (NoSuchElementException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (ArrayStoreException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(Exception ex)
        {
            throw new FaultException(ex.getMessage(), ex);
        }
        return flag;
    }

    /**
     * Removes actions by name from the named filter. Returns true only if at least one action was
     * removed.
     */
    public boolean deleteFilterActions(String filterName, String afilteractionName[]) throws RemoteException, NmsStorageException, FaultException
    {
        EventFilter eventfilter = getEventFilter(filterName);
        // An unknown filter returns false before anything is saved.
        if(eventfilter == null)
            return false;
        Vector vector = eventfilter.actions;
        try
        {
            if(vector == null || vector.size()==0)
                return false;
            if(afilteractionName == null || afilteractionName.length==0)
                return false;
            // The size before deletion; the result compares against it.
            int i = vector.size();
            // removes the first action matching each given name
            for(int j = 0; j < afilteractionName.length; j++)
            {
                int l = vector.size();
                if(l == 0)
                    break;
                // Each given name removes at most one action, so duplicates remove successive
                // matches. With actions [A,B,A] and names ["A","A"], both A entries go.
                String s = afilteractionName[j];
                for(int k = 0; k < l; k++)
                    if(((FilterAction)vector.elementAt(k)).name.equals(s))
                    {
                        vector.removeElementAt(k);
                        break;
                    }
            }
            // Written even when nothing was removed, in which case false follows.
            saveFiltersToFile(EventMgr.emgr.filters, PureUtils.rootDir + "conf/event.filters");
            saveFiltersToDB(EventMgr.emgr.filters);
            return i != vector.size();
        }
        catch (NoSuchElementException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (ArrayStoreException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(NmsStorageException nmsSEx)
        {
            throw(nmsSEx);
        }
        catch (IOException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(Exception ex)
        {
            throw new FaultException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves the specified filters to the specified file name.
     * <br>
     * Filters without actions are not saved.
     * @param afilterObject An array of FilterObjects that hold the
     * properties of the filters to be stored.
     * @param filterFileName The name of the file to which the properties
     * of the filters are to be stored.
     * @return true if every given filter was saved, false otherwise.
     */
    public boolean saveFiltersToFile(FilterObject afilterObject[], String filterFileName) throws RemoteException, NmsStorageException, FaultException
    {
      if(afilterObject == null || afilterObject.length==0)
        return false;
      if(filterFileName == null || filterFileName.trim().equals(""))
        return false;
      try
      {
        FilterList filterlist = new FilterList();
        Vector vector = new Vector();
        for(int i = 0; i < afilterObject.length; i++)
        {
          // An object without actions converts to null and is dropped. A null criteria is replaced
          // by an empty Properties on the caller's object.
          EventFilter eventfilter = getEventFilter(afilterObject[i]);
          if(eventfilter != null)
            vector.addElement(eventfilter);
        }

        filterlist.filters = vector;
        // Writes only the given filters to the given path. The live list in EventMgr and the DB
        // are not touched.
        filterlist.saveFilters(filterFileName, "root");
        // For 3 objects with one lacking actions, the file holds 2 filters and false is returned.
        return vector.size()==afilterObject.length;
      }
      catch (NoSuchElementException ex)
      {
        throw new NmsStorageException(ex.getMessage(), ex);
      }
      catch (ArrayStoreException ex)
      {
        throw new NmsStorageException(ex.getMessage(), ex);
      }
      catch (IOException ex)
      {
        throw new NmsStorageException(ex.getMessage(), ex);
      }
      catch(Exception ex)
      {
        throw new FaultException(ex.getMessage(), ex);
      }
    }

    /**
     * Gets the filters from the file and returns their
     * properties.
     * @param filterFileName The name of the file from which the
     * properties are to be got.
     * @return An array of FilterObjects that hold the properties of
     * these filters that were retrieved from the specified file.
     * If the file name is empty or the file holds no filters then
     * null is returned.
     */
    public FilterObject[] getFiltersFromFile(String filterFileName) throws RemoteException, FaultException
    {
        FilterObject afilterObject[] = null;
        if(filterFileName == null || filterFileName.trim().equals(""))
            return null;
        try
        {
            // Loads into a fresh FilterList, so the live filters are unaffected.
            FilterList filterlist = new FilterList();
            filterlist.loadFilters(filterFileName);
            Vector vector = filterlist.filters;
            if(vector == null || vector.size()==0)
                return null;
            int i = vector.size();
            afilterObject = new FilterObject[i];
            for(int j = 0; j < i; j++)
            {
                EventFilter eventfilter = (EventFilter)vector.elementAt(j);
                afilterObject[j] = getFilterObject(eventfilter);
            }
        }
        catch(Exception ex)
        {
            // Every failure, I/O included, reaches the caller as FaultException.
            throw new FaultException(ex.getMessage(), ex);
        }
        return afilterObject;
    }

    /**
     * Sets the enabled status of the specified filters.
     * <br>
     * This public method enables or disables the filters according to the
     * flag for the specified filters.Invalid filter names are ignored.
     * @param filterNames An array of strings that contain the filter
     * names.
     * @param flag A flag that specifies whether the given list of filters
     * are to be enabled or disabled.
     */
    public void enableFilters(String filterNames[], boolean flag) throws RemoteException, NmsStorageException, FaultException
    {
        try
        {
            Vector vector = EventMgr.emgr.filters;
            // A null filterNames throws here and is reported as FaultException by the last catch.
            for(int i = 0; i < filterNames.length; i++)
            {
                String s = filterNames[i];
                // Null and unknown names are ignored. Only the first filter with a matching name
                // changes.
                if(s != null)
                {
                    for(int j = 0; j < vector.size(); j++)
                    {
                        EventFilter eventfilter = (EventFilter)vector.elementAt(j);
                        if(s.equals(eventfilter.getFilterName()))
                        {
                            eventfilter.setEnabled(flag);
                            break;
                        }
                    }
                }
            }
            // Saved even when no name matched.
            saveFiltersToFile(vector, PureUtils.rootDir + "conf/event.filters");
            saveFiltersToDB(vector);
        }
        catch (NoSuchElementException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch (ArrayStoreException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(NmsStorageException nmsSEx)
        {
            throw(nmsSEx);
        }
        catch (IOException ex)
        {
            throw new NmsStorageException(ex.getMessage(), ex);
        }
        catch(Exception ex)
        {
            throw new FaultException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the filter from the EventMgr
     */
    private EventFilter getEventFilter(String s) throws RemoteException
    {
        // Null or blank gives null. The comparison is exact, case-sensitive and untrimmed, so " a"
        // does not match "a". Returns the first filter with the name.
        if(s == null || s.trim().equals(""))
            return null;
        Vector vector = EventMgr.emgr.filters;
        int i = vector.size();
        for(int j = 0; j < i; j++)
        {
            EventFilter eventfilter = (EventFilter)vector.elementAt(j);
            if(eventfilter.name.equals(s))
                return eventfilter;
        }

        return null;
    }

    /**
     * Returns a FilterObject
     */
    private FilterObject getFilterObject(EventFilter eventfilter) throws RemoteException
    {
        if(eventfilter == null)
            return null;
        FilterObject filterobject = new FilterObject();
        filterobject.criteria = eventfilter.getProperties();
        filterobject.filtername = eventfilter.name;
        // Null is returned although criteria and name were already read, which is why callers can
        // return arrays with null entries.
        if(eventfilter.actions == null || eventfilter.actions.size()==0)
            return null;
        int i = eventfilter.actions.size();
        filterobject.actions = new FilterAction[i];
        // The array holds the same action objects as the filter's vector.
        for(int j = 0; j < i; j++)
            filterobject.actions[j] = (FilterAction)eventfilter.actions.elementAt(j);

        return filterobject;
    }

    /**
     * Returns an EventFilter from the FilterObject
     */
    private EventFilter getEventFilter(FilterObject filterobject)
    {
        if(filterobject == null)
            return null;
        EventFilter eventfilter = new EventFilter();
        // This writes the empty Properties back into the caller's FilterObject.
        if(filterobject.criteria == null)
            filterobject.criteria = new Properties();
        eventfilter.setProperties(filterobject.criteria);
        eventfilter.name = filterobject.filtername;
        // Without actions no filter is built, so callers drop the entry.
        if(filterobject.actions == null || filterobject.actions.length==0)
            return null;
        eventfilter.actions = filterobject.getActionsVector();
        return eventfilter;
    }

    /**
     * Write the event filter to file by calling the interface method in
     * FilterList
     */
    private void saveFiltersToFile(Vector vector, String method) throws IllegalArgumentException, NoSuchElementException, RemoteException
    {
        try
        {
            if( vector != null && method != null)
            {
                FilterList filterlist = new FilterList();
                filterlist.filters = vector;
                filterlist.saveFilters(method,"root");
            }
        }
        catch (NoSuchElementException noSuchElementException)
        {
            throw noSuchElementException;
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            throw illegalArgumentException;
        }
        catch(IOException ioEx)
        {
            // The public callers map this RemoteException to NmsStorageException, since it is an
            // IOException.
            throw new RemoteException();
        }
    }

    /**
     * Updates the filters table
     */
    private void saveFiltersToDB(Vector vector) throws RemoteException, NmsStorageException
    {
        try
        {
            EventMgr.emgr.populateEventFilterDB(vector);
        }
        catch(NmsStorageException nmsSEx)
        {
            throw(nmsSEx);
        }
    }
}
