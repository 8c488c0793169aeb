/*
 * Runs alarm advanced searches for the Struts search view. unspecified prepares the search form,
 * and search turns the submitted form into alarm criteria, fetches one page of matching alarms and
 * passes headers, rows and paging data to the page. Both methods read ComplexSearchView to get the
 * searchable properties from WebSearchUtil, and both forward to searchView. getOROperation decides
 * whether the criteria are joined by OR.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.WebClientUtil;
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
 * Action to perform the advanced search operations of Alarms.
 */
public class AlarmAdvSearchAction extends AdvancedSearchAction
{

	public ActionForward search(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception 
	{		
		SearchForm searchForm = (SearchForm)actionForm;
		// to set searchAction (simple or advanced)
		request.setAttribute("searchAction",request.getParameter("searchAction"));
		String component = request.getParameter("ComplexSearchView");
		
		SearchData[] keys = WebSearchUtil.getInstance().getSearchProps(component);
		request.setAttribute("ComplexSearchView", component);
		request.setAttribute("keys", keys);
		
		String username = (String)request.getSession().getAttribute("userName");
		SearchCriteriaUtil util = SearchCriteriaUtil.getInstance();
		// Criteria are built from the submitted form for this user and component; the renames
		// below work on this Properties object.
		Properties criteria = util.getSearchCriteria(username, component, searchForm);
		boolean isOROperation = getOROperation(searchForm);		

		String viewId = request.getParameter("viewId");
		String action = (String)((DynaActionForm)searchForm).get("actionToPerform");

		Vector viewData = null;
		TableColumn []headerList = null;
		
		// The first page is 25 rows from offset 0, with no sort column and ascending order; only
		// the page length can be overridden, by the searchViewLength context init parameter.
		String pageLength = "25";
		String startFrom = "0";
		String sortCol = "";
		String ascending = "true";
		long records = 0;
		WebClientUtil.getModuleIncrements(username, "Alerts");
		String searchViewLength = request.getSession().getServletContext().getInitParameter("searchViewLength");
		if (searchViewLength != null){pageLength = searchViewLength;}
		
		// Without a viewId the search runs against the top-level Alerts view.
		if (viewId==null)
		{
			viewId = "Alerts";
		}

		try
		{
			// The form keys severity, previousseverity and owner are moved to stringseverity,
			// stringpreviousseverity and who; each rename happens only when the key is present.
			if(criteria.containsKey("severity"))
				criteria.setProperty("stringseverity", (String)criteria.remove("severity"));
           
            if(criteria.containsKey("previousseverity"))
                criteria.setProperty("stringpreviousseverity", (String)criteria.remove("previousseverity"));
            
            if(criteria.containsKey("owner"))
           		criteria.setProperty("who", (String)criteria.remove("owner"));
           		
				// Only the first page is fetched; the total count, the order-by column the fetch
				// reports and the page rows are copied out below.
				ViewData viewdata = AlarmViewUtil.getInstance().fetchAlertViewData(viewId, pageLength, startFrom, sortCol, ascending,username,criteria,isOROperation);
				headerList  =  AlarmViewUtil.getInstance().getHeaderList(viewId, username);
				
				records = viewdata.getTotalLength();
				sortCol = viewdata.getOrderBy();
				viewData = viewdata.getData();
				
				
		}catch (Exception e)
			{
				// A failed fetch or header lookup is only logged, and the page still renders:
				// RECORDS stays 0, headerList and viewData may be null, and orderByColumn keeps
				// the empty default.
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmsearch.exception.fetchingviewdata"), e);
			}
		
		
		// When the fetch reports a null order-by column, orderByColumn is not set at all.
		if(sortCol!=null)
			request.setAttribute("orderByColumn", sortCol);
		
		boolean isPermissionGranted = GenericUtility.isAuthorized(username,"Get Alert Details");
		request.setAttribute("permittedToViewAlert", new Boolean(isPermissionGranted));
		
		request.setAttribute("RECORDS", new Long(records));
		request.setAttribute("isAscending", ascending);
		request.setAttribute("headerList", headerList);
		request.setAttribute("viewData", viewData);
		request.setAttribute("module", "Alerts");
		
	
		return mapping.findForward("searchView");
	}
	
	public ActionForward unspecified(
		      ActionMapping mapping,
		      ActionForm actionForm,
		      HttpServletRequest request,
		      HttpServletResponse response) throws Exception 
	{
		DynaActionForm df = (SearchForm)actionForm;
		
		String actionToPerform = request.getParameter("actionToPerform");
		String uName = (String)request.getSession().getAttribute("userName");
		df.set("actionToPerform",actionToPerform);
		
		String searchActionType = request.getParameter("searchAction");
		request.getParameter("viewId");
		String component = request.getParameter("ComplexSearchView");
		
		 SearchData[] keys = WebSearchUtil.getInstance().getSearchProps(component);
		request.setAttribute("ComplexSearchView", component);
		request.setAttribute("keys", keys);
		
		//for searching back from search result screen....
		request.setAttribute("searchAction", searchActionType);

		// The forward returned by the superclass is discarded; this action always forwards to
		// searchView.
		super.unspecified(mapping,actionForm,request,response);
		
		return mapping.findForward("searchView");
	}	
	
		 /**
		  * Returns true only when the logical condition is exactly "1"; null or any other value,
		  * such as "0", gives false.
		  */
		 private boolean getOROperation(SearchForm df)
		{
			boolean toRet = false;
			String logicalCondition = df.getLogicalCondition();
			if (logicalCondition!=null && logicalCondition.equals("1"))
				toRet = true;
			return toRet;
		}


}
