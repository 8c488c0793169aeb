package com.adventnet.nms.webclient.components.advancedsearch;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The base of the advanced search actions of the views: the request's method (e.g. search) is
 * dispatched; without one, the search screen starts with an empty form joined with AND.
 */
public class AdvancedSearchAction extends DispatchAction
{
	public ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		SearchForm searchForm = (SearchForm) form;
		// Only "1" joins the rows with OR, so "0" starts the new search with AND.
		searchForm.set("logicalCondition", "0"); //NO I18N
		// The three row arrays are emptied together so they keep the same length, and the screen
		// opens with no rows.
		searchForm.set("property", new String[0]); //NO I18N
		searchForm.set("condition", new String[0]); //NO I18N
		searchForm.set("value", new String[0]); //NO I18N
		return mapping.findForward("searchView"); //NO I18N
	}
}
