/*
 * Runs the advanced search for events in two steps that share the ComplexSearchView, keys and
 * searchAction request attributes. unspecified prepares the search page: it records
 * actionToPerform on the form, exposes the search keys and lets the superclass load the defaults.
 * search then turns the submitted SearchForm into criteria through SearchCriteriaUtil, fetches the
 * first page of matching rows from EventViewUtil, and publishes the rows, headers, total count and
 * sort details. Both steps forward to "searchView", so the same page shows the form and the
 * results.
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.components.advancedsearch.AdvancedSearchAction;
import com.adventnet.nms.webclient.components.advancedsearch.SearchCriteriaUtil;
import com.adventnet.nms.webclient.components.advancedsearch.SearchData;
import com.adventnet.nms.webclient.components.advancedsearch.SearchForm;
import com.adventnet.nms.webclient.components.advancedsearch.WebSearchUtil;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Advanced  Search Action for Events. Populates the result
 * to the Event Tab with the search conditions 
 * @see com.adventnet.nms.webclient.components.advancedsearch.AdvancedSearchAction
 */
public class EventAdvSearchAction extends AdvancedSearchAction{
    public ActionForward search(ActionMapping mapping, ActionForm form,
        HttpServletRequest req, HttpServletResponse res)
    throws Exception {
      SearchForm ctForm = (SearchForm)form;
      
      req.setAttribute("searchAction", req.getParameter("searchAction"));
      
      //get the value of complex search view
      String complexSearchView = req.getParameter("ComplexSearchView");
      
      //get the keys from the searchUtil
      SearchData keys[] = WebSearchUtil.getInstance().getSearchProps(complexSearchView);
      
      // The view name and its keys go back into the request so the results page can redraw the
      // same search fields above the results.
      req.setAttribute("ComplexSearchView", complexSearchView);
      req.setAttribute("keys", keys);
      
      String userName = (String)req.getSession().getAttribute("userName"); 
      // Criteria are built per user from the submitted form. The logical condition decides whether
      // the criteria are combined with OR.
      Properties props = SearchCriteriaUtil.getInstance().getSearchCriteria(userName , complexSearchView,ctForm);
      boolean orOperation = getOROperation(ctForm);
      String view = req.getParameter("viewId"); 
      String actionToPerform = (String)ctForm.get("actionToPerform");
      ViewData fault = null;
      Vector data = null;
      TableColumn[] header = null;
      // These are the defaults for the first page: start index "0", ascending order and no sort
      // column. The sort column is replaced by the order the fetched data reports.
      String sortColumn = "";
      String order = "true";
      String recordsPerPage = "50";
      String startIndex = "0";
      long size = 0; 
      
      // The servlet context init parameter "searchViewLength" overrides the default page size of
      // 50 when present.
      String searchPageLength = req.getSession().getServletContext().getInitParameter("searchViewLength");
      if(searchPageLength != null)
          recordsPerPage = searchPageLength;
      
      // A request without viewId searches the "Events" view.
      if(view == null)
            view = "Events";
      try{
          // The criteria builder names the severity criterion "severity", while the event view
          // reads "stringseverity". The value is therefore moved to that key before fetching,
          // matching the key EventCvAction stores.
          if(props.containsKey("severity"))
            props.setProperty("stringseverity",(String)props.remove("severity"));
              
         fault= EventViewUtil.getInstance().fetchEventViewData(view, 
            recordsPerPage, startIndex, sortColumn, order ,userName,
            props, orOperation);
         header = EventViewUtil.getInstance().getHeaderList(view, userName);
         size = fault.getTotalLength();
         sortColumn = fault.getOrderBy();
         data = fault.getData();  
      }catch(Exception e){
         NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventsearch.exception.fetchingdata") , e);
      }
      
      // getOrderBy may return null, in which case "orderByColumn" is not set.
      if(sortColumn != null)
          req.setAttribute("orderByColumn" , sortColumn);
      
      // The total count is wrapped in a Long because request attributes hold objects.
      req.setAttribute("RECORDS" , new Long(size));
      req.setAttribute("isAscending" , order);
      req.setAttribute("headerList" , header);
      req.setAttribute("viewData" , data); 
      req.setAttribute("module","Events");
      return mapping.findForward("searchView");
    }  
    
    public ActionForward unspecified(ActionMapping mapping, ActionForm form,
        HttpServletRequest req, HttpServletResponse res)
    throws Exception {
      // The assignment compiles, so SearchForm is a DynaActionForm, and set can store
      // actionToPerform for search to read back.
      DynaActionForm ctForm = (SearchForm)form;
      String actionToPerform = req.getParameter("actionToPerform");
      String userName = (String)req.getSession().getAttribute("userName");
      
      ctForm.set("actionToPerform",actionToPerform);
      String searchAction = req.getParameter("searchAction");           
      String viewId = req.getParameter("viewId");
      
      //get the value of complex search view
      String complexSearchView = req.getParameter("ComplexSearchView"); 
      
      //get the keys from the searchUtil
      SearchData keys[] = WebSearchUtil.getInstance().getSearchProps(complexSearchView);
      
      req.setAttribute("ComplexSearchView", complexSearchView);
      req.setAttribute("keys", keys);
      req.setAttribute("searchAction", searchAction);
      
      //process the default set of values
      super.unspecified(mapping , form , req , res);
      
      // The forward returned by super.unspecified is ignored; this method always shows
      // "searchView".
      return mapping.findForward("searchView");
    }
    
    //get the orOperation from the selected value
    private boolean getOROperation(SearchForm form){
      //get the logicalcondition
      String logicalCondition = form.getLogicalCondition();
      // Only the exact string "1" selects OR. A null or any other value returns false.
      if(logicalCondition != null && logicalCondition.equals("1"))
          return true;
      return false;
    }
}
