/*
 * Fills the alarm custom view form with the stored criteria of the view named by the viewId
 * request parameter, so that the JSP opens with those values already selected. The session user
 * name and the request parameters select the view and title. AlarmCvUtil supplies the severity
 * choices and the view's criteria properties. Each criterion found is copied into the
 * DynaActionForm, with list, time-range and alert-age values split into their separate fields. The
 * criteria are loaded whatever actionToPerform holds; that parameter only picks the localized
 * title before forwarding to "alarmCV".
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Invoke Alarm Custom View Window for either modifying
 * or adding alarm custom view.
 */
public class InvokeAlarmCVAction extends Action{

  /**
   * Invoke Alarm Custom View Window for either modifying
   * or adding alarm custom view. It sets the parameters required
   * for the jsp to be rendered
   * @param mapping <code>ActionMapping</code> Instance
   * @param form <code>ActionForm</code> Instance
   * @param req <code>HttpServletRequest</code> Instance
   * @param res <code>HttpServletResponse</code> Instance
   * @exception CustomViewException
   * @return ActionForward
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest req, HttpServletResponse res)
  throws CustomViewException {
    // Each local starts as null and is set from the session or the request; parameters missing
    // from the request stay null.
    String userName = null;  
    String viewId = null; 
    String displayName = null;
    String actionToPerform = null; 
    userName = (String) req.getSession().getAttribute("userName");
    viewId = req.getParameter("viewId");
    displayName = req.getParameter("displayName");
    actionToPerform = req.getParameter("actionToPerform");
    // The same severity list is given under two names, so the severity and the previous-severity
    // selectors each have their own option list.
    req.setAttribute("severityList", AlarmCvUtil.getInstance().getSeverityValues());
    req.setAttribute("preseverityList", AlarmCvUtil.getInstance().getSeverityValues());   
    DynaActionForm ctForm = (DynaActionForm) form;
    
    //if the actionToPerform=modify, we have to pre populate the values in the form
    CustomViewProperties viewProp = AlarmCvUtil.getInstance().getCustomViewProperties(userName, viewId);
    
    // The criteria properties hold the saved filter as strings; every read below may return null
    // when that criterion was never saved, and each null leaves its form field untouched or sets
    // it to null.
    Properties crtProps = viewProp.getCriteriaProperties();
    
    // A saved severity list is passed to copyIntoArray with a comma delimiter, and the resulting
    // array fills the multi-valued "severity" field.
    String severity = crtProps.getProperty("stringseverity");
    if(severity != null){
      String severityvalues[] = WebClientUtil.copyIntoArray(severity,",");
      ctForm.set("severity", severityvalues);
    }

    // Previous severities are stored and restored the same way as severities, under their own key
    // and form field.
    String prevSeverity = crtProps.getProperty("stringpreviousseverity");
    if(prevSeverity != null){
      String prevSeverityvalues[] = WebClientUtil.copyIntoArray(prevSeverity,",");
      ctForm.set("previousseverity", prevSeverityvalues);
    }
     
    //get message
    String messag = crtProps.getProperty("message");
    //get category
    String category = crtProps.getProperty("category");
    //get entity
    String entity = crtProps.getProperty("entity");
    //get source
    String source = crtProps.getProperty("source");
    //get who
    String who = crtProps.getProperty("who");
    //get groupName
    String grpname = crtProps.getProperty("groupName");
    
    // The group view mode is only read here; it is set on the form near the end together with the
    // other plain string criteria.
    String groupVMode = crtProps.getProperty("groupViewMode");

    //Set Date Format
    req.setAttribute("dateFormat",  ((SimpleDateFormat)WebClientUtil.getDateFormat(userName)).toPattern());  
    //get created between
    String created = crtProps.getProperty("createTime");
    // parseTimeValue turns the stored range into a from/to pair in the user's format, so it must
    // return at least two entries: index 0 fills "createdfrom" and index 1 fills "createdto".
    if(created != null)
    {
        String createdTimeVal[] = WebClientUtil.parseTimeValue(userName, created);
        ctForm.set("createdfrom", createdTimeVal[0]);
        ctForm.set("createdto", createdTimeVal[1]);
    }

    //get modified between
    String modified = crtProps.getProperty("modTime");
    // The modified-time range follows the same two-entry rule as the created-time range above.
    if(modified != null)
    {
        String modifiedTimeVal[] = WebClientUtil.parseTimeValue(userName, modified);
        ctForm.set("modifiedfrom", modifiedTimeVal[0]);
        ctForm.set("modifiedto", modifiedTimeVal[1]);
    }
    
    //get alert age
    String alertAge = crtProps.getProperty("AlertAge");
    if(alertAge != null){
      // AlertAge has two stored layouts. With the "ADy" prefix, everything before the last space
      // is the category and the rest is the refresh period. For "ADy X 10" the last space is at
      // index 5, so the category is "ADy X" and the trimmed tail is "10". The value must contain a
      // space, because lastIndexOf returning -1 would make substring throw.
      if(alertAge.startsWith("ADy")){
        int lastIndexOfSpace = alertAge.lastIndexOf(" ");
        String ageCat = alertAge.substring(0, lastIndexOfSpace);
        String ageRefreshPeriod = alertAge.substring(lastIndexOfSpace);
        ctForm.set("alarmAgeCategory", ageCat.trim());
        ctForm.set("refreshPeriod", ageRefreshPeriod.trim());
      }else{
        // Otherwise the value must hold four space-separated tokens in this order: category,
        // operator, age value and refresh period. With fewer than four tokens the array indexing
        // throws.
        String alertAgeVals[] = WebClientUtil.copyIntoArray(alertAge, " ");                 
        ctForm.set("alarmAgeCategory", alertAgeVals[0]);
        ctForm.set("operator", alertAgeVals[1]);
        ctForm.set("ageValue", alertAgeVals[2]);
        ctForm.set("refreshPeriod", alertAgeVals[3]); 
      }
    }  
    String title = "";
    // actionToPerform must be present, because equals is called on it. Any value other than
    // "create" or "modify" leaves the title empty.
    if(actionToPerform.equals("create"))
      title = NmsUtil.GetString("webclient.fault.alarm.customview.add.title");
    else if(actionToPerform.equals("modify"))
      title = NmsUtil.GetString("webclient.fault.alarm.customview.modify.title");

    req.setAttribute("title", title);
    // The view name comes from the displayName request parameter, not from the criteria. The other
    // fields receive the raw criteria values, including nulls.
    ctForm.set("cvName", displayName);
    ctForm.set("source", source);
    ctForm.set("entity", entity);
    ctForm.set("who", who);
    ctForm.set("groupName", grpname);
    ctForm.set("message", messag);
    ctForm.set("groupViewMode", groupVMode);
          
    return mapping.findForward("alarmCV");
  }
}
