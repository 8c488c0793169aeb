package com.adventnet.nms.webclient.fault.event;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.NmsTreeAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.event.EventFE;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class acts as a utility for the event's custom view pages.
 * It interacts with the event session and obtains the needed information 
 * required by the event's custom view web implementation.
 */

public class EventCvUtil{
    
    //event session bean
    private static EventSessionBean eventSession = null;
    
    //class instance
    private static EventCvUtil handle = null;
    
    /**
     * The session is fetched once and shared by every instance; if the module is not ready the
     * error is logged and eventSession stays null until a later getInstance call fetches it again.
     */
    private EventCvUtil(){
      if(eventSession == null){
          try{
              eventSession = EventFE.getEventSession();
          }catch(ModuleNotInitializedException e){
              NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingeventsession") , e);
          } 
      }  
    }
    
    /**
     * Returns a singleton instance of this object
     */
    public static EventCvUtil getInstance(){
      if(handle == null || eventSession == null)
        handle = new EventCvUtil();
      return handle;
    }
    
    /**
     * Gets all the Severity Values 
     * @return list of severity values
     * @see com.adventnet.nms.severity.SeverityInfo
     */
    public Vector getSeverityValues()
    {
        // "Unknown" is left out of the offered severities; the list removal changes the Vector
        // returned by SeverityInfo.
        Vector list = SeverityInfo.getInstance().getNames();
        list.remove("Unknown");
        return list;
    }
     
    /**
     * Gets the List of properties for the view
     * @param userName
     * @param viewId
     * @throws CustomViewException
     * @return list of view properties
     */
    public CustomViewProperties 
    getCustomViewProperties(String userName, String viewId)
            throws CustomViewException {
        CustomViewProperties props = null;
    
        // A RemoteException is logged and rethrown as a CustomViewException; a CustomViewException
        // is logged and rethrown.
        try {
          props = ((CustomSessionBean)eventSession).getViewProperties(userName, viewId);
        }catch(RemoteException e){
          NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while getting view properties: ", e);
          throw new CustomViewException(e.getMessage(), e);
        } catch (CustomViewException e) {
          NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while getting view properties: ", e);
          throw e;
        }
        return props;
    }
    

    /*
     * Creates custom view with the specified paramaters
     * @param userName
     * @param cvName
     * @param cvDescription
     * @param hiddenColumns
     * @param pnlProps
     * @param criteriaProps
     * @throws CustomViewException
     */
    public String createCustomView(String userName, String cvName, String cvDescription,
            TableColumn[] hiddenColumns ,Properties pnlProps,
            Properties criteriaProps) throws CustomViewException
    {
        String viewId = null;
        // A remote failure is logged and null is returned as the view id; a CustomViewException is
        // logged and passed on.
        try {
           viewId = ((CustomSessionBean)eventSession).
                createCustomView(userName, cvName, cvDescription, hiddenColumns,
              pnlProps, criteriaProps);
        }catch(RemoteException e){
          NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Creating the Custom View: ", e);
        } catch (CustomViewException e) {
          NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Creating the Custom View: ", e);
          throw e;
        }
        return viewId;         
    }
    
    /*
     * Modifes custom view with the specified paramaters
     * @param userName
     * @param viewId
     * @param hiddenColumns
     * @param pnlProps
     * @param criteriaProps
     * @throws CustomViewException
     * @return boolean
     */
    public boolean modifyCustomView(String userName, String viewId,
            TableColumn[] hiddenColumns ,Properties pnlProps, 
            Properties criteriaProps)
    throws CustomViewException
    {
        boolean updated = false;
        // A remote failure is logged and reported as false; a CustomViewException is logged and
        // passed on.
        try {
            updated = ((CustomSessionBean)eventSession).modifyCustomView(userName, viewId, hiddenColumns,
                pnlProps, criteriaProps);
        }catch(RemoteException e){
            NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Modifying the Custom View: ", e);
        } catch (CustomViewException e) {
            NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Modifying the Custom View: ", e);
            throw e;
        }
        return updated;
    }
    
     /*
     * Removes the event custom view based on the
     * viewId
     * @param userName
     * @param viewId
     */
    public boolean removeCustomView(String userName, String viewId)
    throws CustomViewException
    {
        boolean removed = false;
        // Same handling as modify: a remote failure gives false, a CustomViewException is passed
        // on.
        try{
            removed = ((CustomSessionBean)eventSession).removeCustomView(userName, viewId);
        }catch(RemoteException e){
            NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Removing EventCustomView ", e);
        }catch(CustomViewException e) {
            NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while Removing EventCustomView ", e);
            throw e;
        }
        return removed;  
    }
     /*
     *Gets the parent node by passing the viewId
     *@param viewId
     */
    public String getParent(String userName, String viewId)
    {
      String parent = null;
      // Any failure gives a null parent; storage and transaction errors only print a stack trace
      // rather than going to the event error log.
      try{
      parent = ((NmsTreeAPI)NmsUtil.getAPI("TreeAPI")).getParent(userName,viewId);
      }catch(NmsStorageException e)
      {
        e.printStackTrace();
      }catch(UserTransactionException e){
        e.printStackTrace();
      }catch(RemoteException e)
      {
        NmsLogMgr.EVENTERR.fail("Exception In EventCvUtil while getting the parentnode ", e);
      }
      return parent;
    }
}
