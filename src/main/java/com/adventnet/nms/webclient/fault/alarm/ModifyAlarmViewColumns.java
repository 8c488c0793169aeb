package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Logic for Modifying the column order (add/removal) for the 
 * alarm view.
 */
public class ModifyAlarmViewColumns extends Action{  
    /**
     * Modifies the columns in the alarm custom view.
     * @param mapping <code>ActionMapping</code> Instance 
     * @param form <code>ActionForm</code> Instance 
     * @param req <code>HttpServletRequest</code> Instance
     * @param res <code>HttpServletResponse</code> Instance
     * @exception ServletException
     * @exception IOException
     * @exception ModuleNotInitializedException
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException, ModuleNotInitializedException{
      
      String userName = null;
      String selectedItems = null;
      
      // selitems is the space-separated new column list, for example "id severity text" gives
      // three columns in that order; a missing parameter throws NullPointerException.
      selectedItems = req.getParameter("selitems");  
      String viewid = req.getParameter("viewId");
      StringTokenizer st = new StringTokenizer(selectedItems, " ", 
          false); 
      String selValues[] = new String[st.countTokens()];
      
      int count = 0;
      while(st.hasMoreTokens())
      {
          selValues[count] = st.nextToken();
          count++;
      }
      
      userName = (String)req.getSession().getAttribute("userName");
 
    
      // A failure is only logged and the user is still forwarded to "updated", so the page cannot
      // tell success from failure.
      try{
        AlarmViewUtil.getInstance().modifyCV(userName, selValues, viewid);
      } catch(Exception ex){
        NmsLogMgr.ALERTERR.fail (NmsUtil.GetString("webclient.fault.modifyalarmcolumn.exception.modify"),ex);
      }
      return mapping.findForward("updated");
    }
  
}
