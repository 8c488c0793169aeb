/*
 * Serves one page of alerts from a custom view as a Struts action. It resolves the view id,
 * display name, paging, sort and filter inputs from the request, then asks AlarmViewUtil for the
 * page. If no data comes back, the page is empty or the view lookup fails, it forwards to
 * "messagePage" with a message. Otherwise it fills request attributes (column headers, rows, page
 * count, record total and the user's alert permissions) and forwards to "alarmView".
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class AlarmViewAction  extends Action {
		
	/**
	 * Reads every input first, settles the defaults, runs one fetch inside the try block and only
	 * then reads headers and permissions. The success attributes are therefore set only after the
	 * fetch returned a non-empty page.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request,  HttpServletResponse response)
		throws ServletException, IOException, CustomViewException {
		
		Vector vData = null;
		TableColumn[] headerList = null;
		ViewData alert = null;
        // Fallback view used when neither a "viewId" parameter nor a "viewId" request attribute is
        // present.
        String viewId = "Alerts" ;
        String displayName = "";
        long totalLength = 0;

        String userName = (String) request.getSession().getAttribute("userName");
		String cViewID = request.getParameter("viewId");
        String cDisplayName = request.getParameter("displayName");
        // Request attributes of the same names are read as well, and the checks below let them win
        // over the parameters.
        String pViewID = (String)request.getAttribute("viewId");
        String pDisplayName = (String)request.getAttribute("displayName");

		String viewLength = request.getParameter("viewLength");
		String fromIndex = request.getParameter("FROM_INDEX");
        String orderByColumn = request.getParameter("orderByColumn");
        String isAscending = request.getParameter("isAscending");
		String category = request.getParameter("category");
		String severity = request.getParameter("severity");
        String emtity = request.getParameter("entity");
		String pageNumber = request.getParameter("PAGE_NUMBER");

        // The page-size choices configured for this user in the "Alerts" module. The first element
        // is the default page length, and the whole vector is also handed to the page as
        // PAGE_LENGTHS.
        Vector viewLengthVectors = WebClientUtil.getModuleIncrements(userName, "Alerts");

        if(cViewID != null) {
            viewId = cViewID;
        }
        // Because the attribute check comes after the parameter check, parameter viewId=A plus
        // attribute viewId=B resolves to B. The display name below follows the same rule.
        if(pViewID != null) {
            viewId = pViewID;
        }
        if(cDisplayName != null) {
            displayName = cDisplayName;
        }
        if(pDisplayName != null) {
            displayName = pDisplayName;
        }
		// A missing, non-numeric, zero, negative or out-of-int-range length (for example "0" or
		// "abc") is replaced by the user's first increment. The later Long.parseLong and new
		// Integer calls rely on a parseable value here.
		if(viewLength == null || !isPositiveInteger(viewLength)) viewLength = (String)viewLengthVectors.elementAt(0);
		if(fromIndex == null) fromIndex = "0";
		if(isAscending == null) isAscending = "false";

        // The resolved values are written back so the view, and any page it links to, sees the
        // final choice rather than the raw inputs.
        request.setAttribute("viewId", viewId);
        request.setAttribute("displayName", displayName);
		
		ActionMessages messages = new ActionMessages();
		try{
			// Null criteria are passed only when all three filters are absent. Otherwise the
			// Properties object holds just the filters that were supplied, and the seven-argument
			// fetch runs them with performOR false.
			if( (emtity == null) && (severity == null) && (category == null) ){ 
				alert = AlarmViewUtil.getInstance().fetchAlertViewData(viewId, viewLength, fromIndex, orderByColumn, isAscending, userName, null);
			}else {
				Properties criteria = new Properties();
				if(emtity != null) { criteria.setProperty("entity", emtity); }
				if(severity != null) { criteria.setProperty("severity", severity); }
				if(category != null) { criteria.setProperty("category", category); }
				alert = AlarmViewUtil.getInstance().fetchAlertViewData(viewId, viewLength, fromIndex, orderByColumn, isAscending, userName, criteria);
			}
			// A null result is what AlarmViewUtil returns when the remote fetch failed and was
			// only logged.
			if (alert == null) {
				messages.add("message", new ActionMessage("webclient.fault.alarmlist.nodata"));
				request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
				return mapping.findForward("messagePage");
			}
            vData = alert.getData();
			// On an empty page, the message page also offers a link to modify this custom view.
			// The link carries the URL-encoded viewId and displayName.
			if ( vData.isEmpty() ){
				messages.add("message", new ActionMessage("webclient.fault.alarmlist.nodata"));
				request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
			    request.setAttribute("actionURL", "/fault/invokeAlarmCV.do?viewId="+URLEncoder.encode(viewId, "UTF-8")+"&displayName="+URLEncoder.encode(displayName, "UTF-8")+"&actionToPerform=modify");        
			    request.setAttribute("msgForUrl", NmsUtil.GetString("webclient.common.messagepage.modifycv"));        
                return mapping.findForward("messagePage");
            }
		}
        catch(CustomViewException cv) {
                String msg = cv.getMessage();
                // A missing view is recognised only by this substring in the exception text. Any
                // other CustomViewException is shown with its raw message and no link.
                if(msg.indexOf("No Custom view found with the id") != -1){
                        Object[] args = { displayName};
                        // The looked-up string is used as a MessageFormat pattern, so {0} becomes
                        // the display name, for example "The Critical view does not exist".
                        msg = MessageFormat.format(NmsUtil.GetString("The {0} view does not exist"),args);
				        request.setAttribute("actionURL", "/mainLayout.do?action=/fault/AlarmView.do&selectedNode=Alerts");
				        request.setAttribute("target", "_top");
                        request.setAttribute("msgForUrl", NmsUtil.GetString("webclient.fault.alarmlist.noview.message"));
                }
                messages.add("message", new ActionMessage(msg));
                request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
                return mapping.findForward("messagePage");
		}
        // This can be null, because getHeaderList logs its own failures and returns null.
        headerList = AlarmViewUtil.getInstance().getHeaderList(viewId, userName);
        totalLength = alert.getTotalLength();
        String orderBy = alert.getOrderBy();
        boolean permittedToClearAlert = GenericUtility.isAuthorized(userName, "Clear Alerts");
        boolean permittedToDeleteAlert = GenericUtility.isAuthorized(userName, "Delete Alerts");
        boolean permittedToViewAlert = GenericUtility.isAuthorized(userName, "Get Alert Details");
        boolean permittedToPickup = GenericUtility.isAuthorized(userName, "Alert Pickup");
        
        if(orderBy != null) {
            request.setAttribute("orderByColumn", orderBy);
        }
		// The page count is set only when the request carries no PAGE_NUMBER, and it uses ceiling
		// division. For example, total 45 with length 20 gives 45/20 = 2, the remainder 5 adds
		// one, so 3 pages. A total of 0 gives 0.
		if(pageNumber == null){
			long viewlen = Long.parseLong(viewLength);
			long pgs = (totalLength/viewlen);
			if(totalLength%viewlen != 0){ pgs++; } 
			String pageNum = String.valueOf(pgs);
    		request.setAttribute("PAGENUMBER", pageNum);
		}
		request.setAttribute("pageTitle",NmsUtil.GetString("webclient.fault.alarm.pagetitle"));
        request.setAttribute("isAssign", WebClientUtil.getClientParameter(userName, "ASSIGN_ALERT"));
        request.setAttribute("RECORDS", new Long(totalLength));
        request.setAttribute("isAscending", isAscending);
        request.setAttribute("viewLength", new Integer(viewLength));
        request.setAttribute("startIndex", fromIndex);
        request.setAttribute("permittedToViewAlert", new Boolean(permittedToViewAlert));
        request.setAttribute("permittedToDeleteAlert", new Boolean(permittedToDeleteAlert));
        request.setAttribute("permittedToClearAlert", new Boolean(permittedToClearAlert));
        request.setAttribute("permittedToPickup", new Boolean(permittedToPickup));
		request.setAttribute("headerList", headerList);
		request.setAttribute("viewData", vData);
        request.setAttribute("action", "AlarmView.do");
		request.setAttribute("PAGE_LENGTHS", viewLengthVectors);
        request.setAttribute("CUSTOMIZE_COLUMNS_ACTION", "AlarmColumnCustomizer.do");
		return mapping.findForward("alarmView");
	}

	/**
	 * True only for strings that Integer.parseInt accepts and that are above zero. Overflowing
	 * values raise NumberFormatException and so return false.
	 */
	private static boolean isPositiveInteger(String value) {
		try {
			return Integer.parseInt(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
