/*
 * Turns a submitted alarm custom-view form into criteria properties, then creates a new custom
 * view under the current one or updates an existing view through AlarmCvUtil. The form map is
 * reduced to string criteria. The severity arrays and the name are pulled out, date ranges become
 * single createTime and modTime entries, and the age fields become one AlertAge entry. Empty
 * values are then dropped. actionToPerform chooses between create and modify.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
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
 * Title:AlarmCvAction
 * Description: This class is called after submittion of the Alarm CV Form. This action 
 *              class performs the creation and Updation of the CV's based on the 
 *              actionName specified.
 */
public class AlarmCvAction extends Action
{
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) throws CustomViewException, ParseException
	{
		String username = (String)request.getSession().getAttribute("userName");
		
		String viewId = request.getParameter("viewId");
		String actionToPerform = request.getParameter("actionToPerform");
		
		Map map = ((DynaActionForm)actionForm).getMap();
		
		// These three entries are removed before the copy, so only the remaining fields go into
		// criteriaProperties; the severity arrays are joined into strings further down.
		String [] severityVal = (String []) map.remove("severity");
		String [] prevSeverityVal = (String []) map.remove("previousseverity");
		String name = (String) map.remove("cvName");
		Properties criteriaProperties = new Properties();
		criteriaProperties.putAll(map);

		// Dates are parsed in the user's own date format; text that does not match makes parse
		// throw ParseException out of execute.
		DateFormat dateformat = (SimpleDateFormat)WebClientUtil.getDateFormat(username);
		
		String fromDate  = (String) criteriaProperties.remove("createdfrom");
		String toDate = (String) criteriaProperties.remove("createdto");

		// A blank field leaves its bound at 0, and createTime is set only when at least one bound
		// was given; for example, an empty "from" with a filled "to" gives formDateString(0,
		// toMillis).
		long timeBefore = 0;
		long timeAfter = 0;

		if(!fromDate.trim().equals("")) 
		{
			timeBefore = dateformat.parse(fromDate).getTime();
		}
		
		if(!toDate.trim().equals(""))
		{
			timeAfter = dateformat.parse(toDate).getTime();
		}
		if (timeBefore!= 0 || timeAfter!=0)
		{
			criteriaProperties.setProperty("createTime", WebClientUtil.formDateString(timeBefore,timeAfter));
		}
		
		fromDate = (String) criteriaProperties.remove("modifiedfrom");
		toDate = (String) criteriaProperties.remove("modifiedto");

		// The bounds are reset to 0 so that creation dates are not carried into modTime.
		timeBefore = 0;
		timeAfter = 0;
		
		if(!fromDate.trim().equals("")) 
		{
			timeBefore = dateformat.parse(fromDate).getTime();
		}
		
		if(!toDate.trim().equals(""))
		{
			timeAfter = dateformat.parse(toDate).getTime();
		}
		if (timeBefore!= 0 || timeAfter!=0)
		{
			criteriaProperties.setProperty("modTime", WebClientUtil.formDateString(timeBefore,timeAfter));
		}
		
		criteriaProperties.setProperty("stringseverity", WebClientUtil.convertToString(severityVal));
		criteriaProperties.setProperty("stringpreviousseverity", WebClientUtil.convertToString(prevSeverityVal));
		criteriaProperties.setProperty("entity",(String)criteriaProperties.remove("entity"));
		// The four age fields are always removed; AlertAge is added only when the category is not
		// "any" (ignoring case), joining category, operator, value and period with a space.
		String alertAgeCategory = (String)criteriaProperties.remove("alarmAgeCategory");
		String operator = (String)criteriaProperties.remove("operator");
		String ageValue = (String)criteriaProperties.remove("ageValue");
		String ageCategory = (String)criteriaProperties.remove("refreshPeriod");
		if (!alertAgeCategory.equalsIgnoreCase("any"))
		{
			criteriaProperties.setProperty("AlertAge",WebClientUtil.appendCriteria(alertAgeCategory,operator, ageValue, ageCategory, " "));
		}
		
		// Criteria whose value is an empty string are dropped, so unfilled fields add no
		// condition.
		Enumeration keys = criteriaProperties.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if (criteriaProperties.getProperty(key).equals("")) criteriaProperties.remove(key);
		}
		CustomViewProperties customViewProperties  =  AlarmCvUtil.getInstance().getCustomViewProperties(username,viewId);
			Properties panelProperties = customViewProperties.getPanelProperties();
			
			
			// For create, viewId becomes the parent in both the panel properties and the criteria
			// (under <PARENT>), and the result page gets the new view's id as viewId.
			if(actionToPerform.equals("create"))
			{	
				panelProperties.setProperty("parent",viewId);

				// Added to set the viewid as the parent in criteria properties.
				criteriaProperties.setProperty("<PARENT>", viewId);
				
				NmsLogMgr.ALERTUSER.log("CREATE ALARM CUSTOM VIEW ::: UserName = "+username
                                          +",Criteria Properties ="+criteriaProperties,4);
	      String cvViewId =  AlarmCvUtil.getInstance().createCustomView(username,name,"",null, panelProperties, criteriaProperties);					 
	      request.setAttribute("viewId",cvViewId);       
   		}// if isCreate					          
			else if(actionToPerform.equals("modify"))
			{										
				// A non-empty name renames the view through TREE-NAME with <UPDATE_ONLY> set;
				// otherwise the panel properties are passed on as they were read.
				if (name!=null && !name.equals(""))
				{
               panelProperties.setProperty("TREE-NAME", name);
               panelProperties.setProperty("<UPDATE_ONLY>", "true");
				}

				NmsLogMgr.ALERTUSER.log("MODIFY ALARM CUSTOM VIEW ::: UserName = "+username
                                          +" ViewId ="+viewId+",Criteria Properties ="+criteriaProperties,4);
				 AlarmCvUtil.getInstance().modifyCustomView(username, viewId, null, panelProperties, criteriaProperties);
				request.setAttribute("viewId",viewId);
			}	      
	      
		// Any other actionToPerform value skips both branches, so no view changes and no viewId
		// attribute is set.
		request.setAttribute("displayName",name);
		request.setAttribute("action","/fault/AlarmView.do");
		
		return mapping.findForward("cvResult");
	}
}
