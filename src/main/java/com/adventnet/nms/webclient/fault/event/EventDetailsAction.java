/*
 * Serves the detail page for one event. execute reads the event id from the request and the user
 * name from the session, then makes sure the shared event session and status-to-icon table are
 * loaded. It fetches the event's properties through the session bean, reshapes them into display
 * keys, and stores the result under the request attribute "eventProp". The session and icon table
 * are static, so they are fetched once and shared by every instance. customizedProperties reads
 * the icon table, which only getEventSessionHandle fills, so that method must run first.
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.event.EventFE;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventDetailsAction extends Action {
    /**
     * Static cache of the event session bean; it stays null until getEventSessionHandle succeeds
     * and is then reused on every request.
     */
    private static EventSessionBean eventSession = null;

    /**
     * Maps raw severity values to status image names; it is loaded with the event session and read
     * by customizedProperties to fill "statusImg".
     */
    private static Properties statusVsIcon = null;
    /**
     * Set from the session on each execute call and read by the one-argument customizedProperties
     * to format dates.
     */
    private String userName = null;

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ModuleNotInitializedException {
        String sessionUser = (String) request.getSession().getAttribute("userName");
        userName = sessionUser;
        String eventid = request.getParameter("id");
        try {
            // A failed lookup is logged and passed on to the caller, since no session is held then.
            eventSession = getEventSessionHandle();
        } catch (ModuleNotInitializedException e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingeventsession"), e);
            throw e;
        }
        // The properties are fetched and formatted for the session user, so the time shown follows
        // that user's date format.
        request.setAttribute("eventProp", getCustomizedProperties(sessionUser, eventid));
        return mapping.findForward("eventDetails");
    }

    public Properties getCustomizedProperties(String userName, String eventID) {
        Properties value = null;
        try {
            // The cast relies on the event session bean also implementing CustomSessionBean; a
            // RemoteException is logged rather than thrown.
            value = ((CustomSessionBean) eventSession).getPropertiesOfObject(userName, eventID);
        } catch (RemoteException ex) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventdetails.exception.gettingeventproperties"), ex);
        }
        return customizedProperties(value, userName);
    }

    public EventSessionBean getEventSessionHandle() throws ModuleNotInitializedException {
        // Each cache is checked on its own, so a null icon table is loaded even when the session
        // is already held.
        if (eventSession == null) {
            eventSession = EventFE.getEventSession();
        }
        if (statusVsIcon == null) {
            StatusIconConfigurationPopulator statusIcon = StatusIconConfigurationPopulator.getInstance();
            statusVsIcon = statusIcon.getStatusVsIconConfiguration();
        }
        return eventSession;
    }

    // Maps the raw event properties to display keys; blank optional fields are shown as "-".
    public Properties customizedProperties(Properties value) {
        return customizedProperties(value, userName);
    }

    /**
     * Removes each known raw key from value, so the caller's Properties is changed by this call,
     * and the extra keys left over are copied across unchanged at the end. Properties.setProperty
     * throws NullPointerException on a null value, so id, stringseverity, text, category, entity,
     * source and time must be present and severity must map to an icon. Only domain, network,
     * node, helpURL and groupName may be missing or empty; those then show "-".
     */
    private Properties customizedProperties(Properties value, String userName) {
        Properties custProps = new Properties();
        String temp = null;
        custProps.setProperty("id", (String) value.remove("id"));
        custProps.setProperty("severity", (String) value.remove("stringseverity"));
        custProps.setProperty("message", (String) value.remove("text"));
        custProps.setProperty("category", (String) value.remove("category"));
        temp = (String) value.remove("domain");
        custProps.setProperty("domain", (temp != null && !temp.equals("")) ? temp : "-");
        temp = (String) value.remove("network");
        custProps.setProperty("network", (temp != null && !temp.equals("")) ? temp : "-");
        temp = (String) value.remove("node");
        custProps.setProperty("node", (temp != null && !temp.equals("")) ? temp : "-");
        custProps.setProperty("entity", (String) value.remove("entity"));
        custProps.setProperty("source", (String) value.remove("source"));
        // The raw key is helpURL but the display key is the lowercase helpurl.
        temp = (String) value.remove("helpURL");
        custProps.setProperty("helpurl", (temp != null && !temp.equals("")) ? temp : "-");
        // The icon is looked up by the raw severity value, removed here, while the displayed
        // "severity" above comes from stringseverity.
        custProps.setProperty("statusImg", statusVsIcon.getProperty((String) value.remove("severity")));
        // time must be whole-number text; Long.parseLong throws NumberFormatException otherwise,
        // and formatDate renders the number in the user's format.
        custProps.setProperty("time", WebClientUtil.formatDate(userName, Long.parseLong((String) value.remove("time"))));
        temp = (String) value.remove("groupName");
        custProps.setProperty("groupName", (temp != null && !temp.equals("")) ? temp : "-");
        String key = null;
        // Every key not handled above keeps its raw name and value in the result.
        for (Enumeration propertyNames = value.propertyNames(); propertyNames.hasMoreElements();) {
            key = (String) propertyNames.nextElement();
            custProps.setProperty(key, value.getProperty(key));
        }
        return custProps;
    }
}
