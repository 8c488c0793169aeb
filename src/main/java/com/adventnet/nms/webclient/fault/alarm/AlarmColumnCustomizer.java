package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Title:AlarmColumnCustomizer 
 * Description: retrieves user-specific information and set's it to a 'Properties',
 * object and passes to jsp for column customization.
 */
public class AlarmColumnCustomizer extends Action
{
	public ActionForward execute (
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException, ModuleNotInitializedException
	{
			String username = (String)request.getSession().getAttribute("userName");
			String viewId = request.getParameter("viewId");
		
		
		// May be null; size stays 0 and every property is then offered as a default.
		TableColumn[] viewList = AlarmViewUtil.getInstance().getHeaderList(viewId, username);
      	
		int size=0;
        if (viewList != null)
            size = viewList.length; 
						
		// columns not yet in the view are offered as the default list
		Properties defaultProps = AlarmViewUtil.getInstance().getAllPropertyKeys();		
		Enumeration enumeration = defaultProps.propertyNames();
		while (enumeration.hasMoreElements())
		{
			 String key = (String)enumeration.nextElement();
            String value = defaultProps.getProperty(key);
            int i=0;
			// If a property value names a column already in the view, the entry of that
			// property key is removed.
			for (i=0;i < size; i++)
				if(viewList[i].getColumnName().equals(value))
					if(defaultProps.remove(key)!=null)
						break;
                
			// Remaining entries get their localized label from "webclient.fault.alarm." plus the
			// value.
			if (defaultProps.containsKey(key)) 
				defaultProps.setProperty(key, NmsUtil.GetString("webclient.fault.alarm."+value));
		}//while


	request.setAttribute("action","/fault/ModifyAlarmCV.do");
		request.setAttribute("defaultList", defaultProps);
		request.setAttribute("viewList",viewList);

		return mapping.findForward("ShowColumns");
	}						
}
