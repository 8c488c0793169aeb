package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.CustomViewException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Removes the alarm custom view.
 */
public class RemoveAlarmCV extends Action{
    /**
     * removes the alarm custom view
     * @param mapping <code>ActionMapping</code> Instance 
     * @param form <code>ActionForm</code> Instance 
     * @param req <code>HttpServletRequest</code> Instance
     * @param res <code>HttpServletResponse</code> Instance
     * @exception CustomViewException
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest req, HttpServletResponse res)
    throws CustomViewException{
      
      String userName = null;
      String viewId = null;
      
      // The parent must be looked up before removal, because afterwards the view is no longer in
      // the tree.
      userName = (String)req.getSession().getAttribute("userName");
      //get viewId
      viewId = req.getParameter("viewId");
      
      //set the viewId attribute 
      req.setAttribute("viewId", 
          AlarmCvUtil.getInstance().getParent(userName, viewId));
          
      AlarmCvUtil.getInstance().removeCustomView(userName, viewId);
      
      // The result page returns to the alarm view, opened at the parent node stored above.
      req.setAttribute("action", 
          "/fault/AlarmView.do");
      
      return mapping.findForward("cvResult");
    }
}
