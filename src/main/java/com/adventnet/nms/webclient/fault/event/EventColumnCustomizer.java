package com.adventnet.nms.webclient.fault.event;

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
 * Customizes the columns in the event custom view by displaying
 * the list of columns for Adding/Removing columns into the view.
 */
public class EventColumnCustomizer extends Action{
  /**
   * Customizes the columns in the event custom view by displaying
   * the list of columns for Adding/Removing columns into the view.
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
    String viewId = null;
    
    userName = (String)req.getSession().getAttribute("userName");
    viewId = req.getParameter("viewId"); 
    // A view with no headers gives length 0, so every available column is offered.
    TableColumn[] headers =
      EventViewUtil.getInstance().getHeaderList(viewId, userName);
    int length = 0;
    if(headers != null)
      length = headers.length;

    // Keys are property names and values are column names; the loop below turns it into the list
    // of columns not yet shown, with localized labels.
    Properties props = 
      EventViewUtil.getInstance().getAllPropertyKeys();
    
    String currValue = null;
    
    //Replace the actual name with the localized name.
    Enumeration propNames = props.propertyNames();
    String colName = null;
    
    while(propNames.hasMoreElements())
    {
        colName = (String)propNames.nextElement();
        currValue = props.getProperty(colName);
        int count = 0;
        while(count < length)
        {
          String columnName = headers[count].getColumnName();
          // A column already in the view is removed from the available list; the removal is keyed
          // by the property key of that column.
          if(columnName.equals(currValue))
            if( props.remove(colName) != null)
            break;
          count++;
        }
        // Columns still offered get their label from the resource bundle entry
        // "webclient.fault.event." plus the column name.
        if(props.containsKey(colName))
          props.setProperty(colName, 
              NmsUtil.GetString("webclient.fault.event." + currValue));
        
    }
   
    //place the values to be displayed to the user in the request scope 
    req.setAttribute("action", "/fault/ModifyEventCV.do");
    req.setAttribute("defaultList", props);
    req.setAttribute("viewList", headers);
    return mapping.findForward("ShowColumns");
  }
}
