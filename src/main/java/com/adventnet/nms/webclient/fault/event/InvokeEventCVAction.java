/*
 * Prepares the form for creating or modifying an event custom view. execute reads the view's
 * stored criteria through EventCvUtil and copies each one into the DynaActionForm under its form
 * field. It then adds the severity choices, the user's date pattern and a title to the request,
 * and forwards to "eventCV".
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class InvokeEventCVAction extends Action {
    public ActionForward execute(ActionMapping form, ActionForm formtype, HttpServletRequest req, HttpServletResponse res) throws CustomViewException {
        HttpSession ses = req.getSession();
        String userName = (String) ses.getAttribute("userName");
        String viewId = req.getParameter("viewId");
        String displayName = req.getParameter("displayName");
        String action = req.getParameter("actionToPerform");
        req.setAttribute("severityList", EventCvUtil.getInstance().getSeverityValues());
        DynaActionForm dynaForm = (DynaActionForm) formtype;
        // Criteria keys are raw event property names; for example, text fills the form's text
        // field and stringseverity fills severity.
        Properties props = EventCvUtil.getInstance().getCustomViewProperties(userName, viewId).getCriteriaProperties();
        String tempSeverity = props.getProperty("stringseverity");
        // The stored severity is comma-separated text, split into the array that the multi-select
        // field takes.
        if (tempSeverity != null)
            dynaForm.set("severity", WebClientUtil.copyIntoArray(tempSeverity, ","));
        String message = props.getProperty("text");
        String category = props.getProperty("category");
        String domain = props.getProperty("domain");
        String network = props.getProperty("network");
        String node = props.getProperty("node");
        String entity = props.getProperty("entity");
        String source = props.getProperty("source");
        String time = props.getProperty("time");
        if (time != null) {
            // parseTimeValue returns a pair whose first entry fills fromTime and whose second
            // fills toTime.
            String[] sa1 = WebClientUtil.parseTimeValue(userName, time);
            dynaForm.set("fromTime", sa1[0]);
            dynaForm.set("toTime", sa1[1]);
        }
        SimpleDateFormat dateFmt = (SimpleDateFormat) WebClientUtil.getDateFormat(userName);
        String pattern = dateFmt.toPattern();
        // The page gets the user's date pattern so entered times can follow it.
        req.setAttribute("dateFormat", pattern);
        String age = props.getProperty("EventAge");
        if (age != null) {
            // For values starting with ADy, everything before the last space becomes the category
            // and the rest the refresh period. Other values must hold at least four
            // space-separated parts, taken in order as category, operator, age value and refresh
            // period.
            if (age.startsWith("ADy")) {
                int last = age.lastIndexOf(" ");
                String ageConstraint = age.substring(0, last);
                String duration = age.substring(last);
                dynaForm.set("eventAgeCategory", ageConstraint.trim());
                dynaForm.set("refreshPeriod", duration.trim());
            } else {
                String[] sa = WebClientUtil.copyIntoArray(age, " ");
                dynaForm.set("eventAgeCategory", sa[0]);
                dynaForm.set("operator", sa[1]);
                dynaForm.set("ageValue", sa[2]);
                dynaForm.set("refreshPeriod", sa[3]);
            }
        }
        String str = "";
        // action must be present; a value other than create or modify leaves the title empty.
        if (action.equals("create")) {
            str = NmsUtil.GetString("webclient.fault.event.customview.add.title");
        } else if (action.equals("modify")) {
            str = NmsUtil.GetString("webclient.fault.event.customview.modify.title");
        }
        req.setAttribute("title", str);
        // Criteria missing from the view set their form fields to null.
        dynaForm.set("cvName", displayName);
        dynaForm.set("text", message);
        dynaForm.set("category", category);
        dynaForm.set("domain", domain);
        dynaForm.set("network", network);
        dynaForm.set("node", node);
        dynaForm.set("entity", entity);
        dynaForm.set("source", source);
        return form.findForward("eventCV");
    }
}
