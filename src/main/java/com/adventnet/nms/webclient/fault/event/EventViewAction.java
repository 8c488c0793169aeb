/*
 * Handles the paged event list. execute works out which custom view, page size, start row and sort
 * order to show, using request parameters, request attributes and user defaults, then asks
 * EventViewUtil for one page of rows. It forwards to "eventView" with the rows, column headers,
 * paging numbers and page sizes as request attributes. When there is no data or the view cannot be
 * read, it forwards to "messagePage" with a message instead. The parameter named form is the
 * ActionMapping and formtype is the form bean.
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewData;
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class EventViewAction extends Action {
    public ActionForward execute(ActionMapping form, ActionForm formtype, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, CustomViewException {
        ViewData viewData = null;
        Vector data = null;
        String viewId = "Events";
        long totalRecords = 0;
        String displayName = "Network Events";
        HttpSession ses = req.getSession();
        String userName = (String) ses.getAttribute("userName");
        String viewIdOfLink = req.getParameter("viewId");
        String displayNameOfLink = req.getParameter("displayName");
        String buildForDisplayApp = (String) req.getAttribute("viewId");
        String displayNameApp = (String) req.getAttribute("displayName");
        String entity = req.getParameter("entity");
        String viewLengthOfPage = req.getParameter("viewLength");
        String startIndexOfPage = req.getParameter("FROM_INDEX");
        String orderByColumn = req.getParameter("orderByColumn");
        String ascending = req.getParameter("isAscending");
        String pageNumber = req.getParameter("PAGE_NUMBER");
        // The user's page-size choices for the Events module; the first entry is the default page
        // length when none is requested.
        Vector pageLengths = WebClientUtil.getModuleIncrements(userName, "Events");
        // viewId precedence runs from the default "Events", to a non-empty viewId request
        // parameter, to a non-empty viewId request attribute, which wins when both are set.
        if (viewIdOfLink != null && (!viewIdOfLink.equals("")))
            viewId = viewIdOfLink;
        if (buildForDisplayApp != null && (!buildForDisplayApp.equals("")))
            viewId = buildForDisplayApp;
        // displayName uses the reverse order: the attribute is applied first and the parameter
        // last, so the parameter wins. Neither is checked for emptiness, so an empty string
        // replaces the default.
        if (displayNameApp != null)
            displayName = displayNameApp;
        if (displayNameOfLink != null)
            displayName = displayNameOfLink;
        if (viewLengthOfPage == null)
            viewLengthOfPage = (String) pageLengths.elementAt(0);
        if (startIndexOfPage == null)
            startIndexOfPage = "0";
        if (ascending == null)
            ascending = "false";
        // The resolved values go back into the request so the forwarded page and any links built
        // from it use the same view.
        req.setAttribute("viewId", viewId);
        req.setAttribute("displayName", displayName);
        ActionMessages messages = new ActionMessages();
        try {
            // An entity parameter narrows the view to that entity through a one-key criteria set;
            // without it no extra criteria are passed.
            if (entity != null) {
                Properties prop = new Properties();
                prop.setProperty("entity", entity);
                viewData = EventViewUtil.getInstance().fetchEventViewData(viewId, viewLengthOfPage, startIndexOfPage, orderByColumn, ascending, userName, prop);
            } else {
                viewData = EventViewUtil.getInstance().fetchEventViewData(viewId, viewLengthOfPage, startIndexOfPage, orderByColumn, ascending, userName, null);
            }
            // A null result comes back when the data lookup failed with a RemoteException, which
            // EventViewUtil logs instead of throwing.
            if (viewData == null) {
                messages.add("message", new ActionMessage("webclient.fault.eventlist.nodata"));
                req.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
                return form.findForward("messagePage");
            }
            data = viewData.getData();
            if (data.isEmpty()) {
                messages.add("message", new ActionMessage("webclient.fault.eventlist.nodata"));
                req.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
                // For an empty view the message page links to the custom-view form in modify mode;
                // viewId and displayName are URL-encoded as UTF-8 so any reserved characters
                // survive in the query string.
                req.setAttribute("actionURL", new StringBuffer().append("/fault/invokeEventCV.do?viewId=").append(URLEncoder.encode(viewId, "UTF-8")).append("&displayName=").append(URLEncoder.encode(displayName, "UTF-8")).append("&actionToPerform=modify").toString());
                req.setAttribute("msgForUrl", NmsUtil.GetString("webclient.common.messagepage.modifycv"));
                return form.findForward("messagePage");
            }
        } catch (CustomViewException ae) {
            String err = ae.getMessage();
            // Only the missing-view error is recognized, by its message text, and replaced with a
            // localized message naming displayName plus a link that reloads the whole window on
            // the default Events view; any other error text is shown as it is.
            if (err.indexOf("No Custom view found with the id") != -1) {
                err = MessageFormat.format(NmsUtil.GetString("webclient.common.customview.nocustomview"), new String[] { displayName });
                req.setAttribute("actionURL", "/mainLayout.do?action=/fault/NetworkEvent.do&selectedNode=Events");
                req.setAttribute("target", "_top");
                req.setAttribute("msgForUrl", NmsUtil.GetString("webclient.fault.eventlist.noview.message"));
            }
            messages.add("message", new ActionMessage(err));
            req.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
            return form.findForward("messagePage");
        }
        // Header columns come from the view's stored definition and are null if that lookup
        // failed.
        TableColumn[] headerList = EventViewUtil.getInstance().getHeaderList(viewId, userName);
        totalRecords = viewData.getTotalLength();
        String orderBy = viewData.getOrderBy();
        if (orderBy != null)
            req.setAttribute("orderByColumn", orderBy);
        // The page count is computed only when the request carries no PAGE_NUMBER.
        if (pageNumber == null) {
            // number of pages, rounded up
            long totlen = totalRecords;
            // Page count rounds up: 45 records at view length 20 give 45/20 = 2 with remainder 5,
            // so pagen becomes 3, while 40 records give exactly 2.
            long disval = Long.parseLong(viewLengthOfPage);
            long pagen = (long) 1;
            pagen = totlen / disval;
            if (totlen % disval != (long) 0)
                pagen = pagen + (long) 1;
            req.setAttribute("PAGENUMBER", String.valueOf(pagen));
        }
        req.setAttribute("eventKeys", EventViewUtil.getInstance().getAllPropertyKeys());
        req.setAttribute("pageTitle", NmsUtil.GetString("webclient.fault.eventlist.pagetitle"));
        req.setAttribute("RECORDS", new Long(totalRecords));
        req.setAttribute("isAscending", ascending);
        // viewLength is stored as an Integer parsed from the resolved text, while startIndex stays
        // a String.
        req.setAttribute("viewLength", new Integer(viewLengthOfPage));
        req.setAttribute("startIndex", startIndexOfPage);
        req.setAttribute("headerList", headerList);
        req.setAttribute("viewData", data);
        req.setAttribute("action", "NetworkEvent.do");
        req.setAttribute("PAGE_LENGTHS", pageLengths);
        req.setAttribute("CUSTOMIZE_COLUMNS_ACTION", "EventColumnCustomizer.do");
        return form.findForward("eventView");
    }
}
