/*
 * Builds event custom view criteria from the submitted form and creates or modifies the view
 * through EventCvUtil. The form's map entries are copied into a Properties object, and composite
 * values are reshaped: severities joined into "stringseverity", from/to dates parsed into a "time"
 * range, and the age fields merged into "EventAge". Empty values are then dropped. The panel
 * properties always come from the view named by viewId. "create" makes a new child view under it,
 * while "modify" updates that view in place. The request then gets viewId, displayName and action
 * before forwarding to "cvResult".
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Custom View Action for adding or modifying a Custom View
 * @see com.adventnet.nms.webclient.fault.event.EventCvUtil
 */
public class EventCvAction extends Action{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest req, HttpServletResponse res)
    throws CustomViewException , ParseException{
      
      String viewId = null ;
      String userName = null ;
      String actionToPerform = null ;
      viewId = req.getParameter("viewId");
      userName = (String)req.getSession().getAttribute("userName");    
      actionToPerform = req.getParameter("actionToPerform"); 
      
      DynaActionForm ctForm =  (DynaActionForm)form;
      Map criteriaMap = ctForm.getMap();
      
      //get the severity values
      String severityValues[] = 
        (String[])criteriaMap.remove("severity");
      
      //get the cvName
      String cvName = (String)criteriaMap.remove("cvName");
      
      //create a properties object and add all the values from the form
      Properties criteria = new Properties();
      // Every form entry not removed above becomes a criterion under its form property name. The
      // severity array and the view name are kept out so they can be handled separately.
      criteria.putAll(criteriaMap);
      criteria.setProperty("stringseverity", 
          WebClientUtil.convertToString(severityValues));
      
      //add time 
      String startTime = (String)criteria.remove("fromTime");
      String endTime = (String)criteria.remove("toTime");   
      
      //convert the from and to values to Time
      DateFormat format = (SimpleDateFormat)WebClientUtil.getDateFormat(userName); 
    
      
      // Zero marks an unset bound. The form must supply fromTime and toTime, since trim is called
      // on both.
      long start = 0;
      long end = 0;
      if(!startTime.trim().equals(""))
      {
          // Dates use the user's own date format; text that does not parse throws ParseException
          // out of execute.
          start = (format.parse(startTime)).getTime();
      }
      if(!endTime.trim().equals(""))
      {
          end = (format.parse(endTime)).getTime();
      }
      
      //get the entity type
      String entityType = (String)criteria.remove("entity");
      // Entity is removed and set again, so it stays a criterion under the same key. setProperty
      // throws if the value is null.
      criteria.setProperty("entity", entityType);     
      
      //get the eventagecategory
      String eventAgeCategory = 
        (String)criteria.remove("eventAgeCategory");
      //get the eventage operator
      String operator = (String)criteria.remove("operator");
      //get the age value
      String ageValue = (String)criteria.remove("ageValue");
      //get the refresh period
      String refreshPeriod = (String)criteria.remove("refreshPeriod");
      // A "time" criterion is added when at least one bound is set. With only a start date,
      // formDateString receives that start and an end of 0.
      if((start != 0) || (end != 0))
      {
          criteria.setProperty("time", 
              WebClientUtil.formDateString(start,end));
      }
      
      // "any", in any letter case, adds no age criterion. Otherwise the four age parts are joined
      // by appendCriteria with a space delimiter.
      if(!eventAgeCategory.equalsIgnoreCase("any"))
      {
          criteria.setProperty("EventAge", 
              WebClientUtil.appendCriteria(eventAgeCategory, operator, 
              ageValue, refreshPeriod , " "));
      }
      
      //remove all the empty values
      Enumeration keys = criteria.keys();
      String name = null;
      String value = null;
      // Blank fields are dropped so they never reach the stored criteria.
      while(keys.hasMoreElements())
      {
          name = (String)keys.nextElement();
          value  = criteria.getProperty(name);
          if(value.equals("")){
            criteria.remove(name);
          }
      }
      
      //get the panel properties
      Properties panelProps = 
        EventCvUtil.getInstance().getCustomViewProperties(userName , viewId).getPanelProperties();
      
      String retVal = "";
      // Any actionToPerform other than "create" or "modify" changes nothing and leaves the viewId
      // attribute unset.
      if(actionToPerform.equals("create"))
      {
          
          // The current view becomes the parent of the new one, both in the panel properties and
          // through the "<PARENT>" criterion.
          panelProps.setProperty("parent", viewId);
          String criteriaParent = "<PARENT>";
          criteria.setProperty(criteriaParent, viewId);
          NmsLogMgr.EVENTUSER.log("CREATE EVENT CUSTOM VIEW ::: "
                  + "UserName = "+ userName +",Criteria Properties ="+criteria ,
                  4);
          // createCustomView returns null after a RemoteException, which it only logs, so the
          // viewId attribute can be null.
          retVal = EventCvUtil.getInstance().
              createCustomView(userName , cvName ,"",  null , panelProps, criteria); 
          req.setAttribute("viewId",retVal); 
      }else if(actionToPerform.equals("modify"))
      {
          //check whether the cvName is not empty
          //if it is not empty, then we need to update the
          //cv name also
          if(cvName != null && !cvName.equals(""))
          {
              //add TREE-NAME entry
              panelProps.setProperty("TREE-NAME" , cvName);
              //add UPDATE_ONLY true
              panelProps.setProperty("<UPDATE_ONLY>","true");
          }
          
          NmsLogMgr.EVENTUSER.log("MODIFY EVENT CUSTOM VIEW ::: "
                  + "UserName = "+ userName +" ViewID ="+ viewId +",Criteria Properties ="+criteria ,
                  4);
          // The boolean result is not checked; the existing viewId is passed on whether or not the
          // update succeeded.
          EventCvUtil.getInstance().modifyCustomView(userName,
              viewId,null, panelProps , criteria);
          req.setAttribute("viewId", viewId);          
      }
      
      req.setAttribute("displayName", cvName);
      // The action attribute sends the result page back to the network event view.
      req.setAttribute("action", "/fault/NetworkEvent.do");
      return mapping.findForward("cvResult");  
    }
}
