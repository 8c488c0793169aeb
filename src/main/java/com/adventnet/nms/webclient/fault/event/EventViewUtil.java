/*
 * Wraps the event session bean for the web pages through a lazily created shared instance. It
 * fetches one page of a user's custom event view and rewrites each row for display. It also reads
 * view column headers, the list of event column names and a view's display name, and saves a new
 * column list for a view. Every back-end call goes through the static eventSession cast to
 * CustomSessionBean. When the session cannot be obtained it stays null, and getInstance builds a
 * fresh instance on the next call, which retries the lookup.
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.event.EventFE;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public class EventViewUtil {
    /**
     * Shared by all callers and set only by the constructor, and only while it is still null.
     */
    private static EventSessionBean eventSession = null;
    private static EventViewUtil handle = null;

    /**
     * A ModuleNotInitializedException is logged and leaves eventSession null, but the instance is
     * still created.
     */
    private EventViewUtil() {
        if (eventSession == null)
            try {
                eventSession = EventFE.getEventSession();
            } catch (ModuleNotInitializedException e) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingeventsession"), e);
            }
    }

    public static EventViewUtil getInstance() {
        // Rebuilding while eventSession is null gives each later call a new attempt to obtain the
        // session.
        if (handle == null || eventSession == null)
            handle = new EventViewUtil();
        return handle;
    }

    /**
     * Same fetch with performOr passed as false.
     */
    public ViewData fetchEventViewData(String viewId, String viewLength, String startIndex, String sortField, String isAsc, String userName, Properties entityProp) throws CustomViewException {
        return fetchEventViewData(viewId, viewLength, startIndex, sortField, isAsc, userName, entityProp, false);
    }

    /**
     * viewLength and startIndex arrive as text and are parsed with Integer.parseInt, so
     * non-numeric text throws NumberFormatException before any back-end call. Rows are customized
     * in place inside the returned ViewData, so callers receive display values.
     */
    public ViewData fetchEventViewData(String viewId, String viewLength, String startIndex, String sortField, String isAsc, String userName, Properties entityProp, boolean performOr) throws CustomViewException {
        Vector events = null;
        int numberOfRows = Integer.parseInt(viewLength);
        int startindex = Integer.parseInt(startIndex);
        ViewData viewData = getData(viewId, numberOfRows, startindex, sortField, isAsc, userName, entityProp, performOr);
        if (viewData != null)
            events = viewData.getData();
        if (events != null)
            customizeViewProperties(userName, events);
        return viewData;
    }

    // Adds the status image and replaces severity and time with display strings, row by row.
    private void customizeViewProperties(String userName, Vector events) {
        // A failure on one row is logged and the loop moves on, so that row keeps only the changes
        // made before the failure.
        for (int i = 0; i < events.size(); i++) {
            try {
                Properties temp = (Properties) events.elementAt(i);
                // imgsrc must be set before severity is overwritten, because the icon is looked up
                // from the raw severity value.
                temp.setProperty("imgsrc", getStatusImage(temp.getProperty("severity")));
                temp.setProperty("severity", WebClientUtil.getStringStatus(temp.getProperty("severity")));
                String dateStr = temp.getProperty("time");
                // Rows without a time are left without one.
                if (dateStr != null) {
                    temp.setProperty("time", WebClientUtil.formatDate(userName, Long.parseLong(dateStr)));
                }
            } catch (Exception e) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.propertycustomization"), e);
            }
        }
    }

    public TableColumn[] getHeaderList(String viewId, String userName) {
        TableColumn[] headerList = null;
        CustomViewProperties custViewProp = null;
        try {
            // Looks the view up by id in the map of all the user's views; a missing id or a failed
            // call ends in the catch, which logs and returns null.
            custViewProp = (CustomViewProperties) ((CustomSessionBean) eventSession).getAllViewIDsAndProps(userName).get(viewId);
            headerList = custViewProp.getTableColumns();
        } catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingheaderlist"), e);
        }
        return headerList;
    }

    private ViewData getData(String viewId, int viewLength, int fromIndex, String orderbyColumn, String isAscending, String userName, Properties entityProperty, boolean performOr) throws CustomViewException {
        ViewData viewData = null;
        ViewCriteria viewCriteria = null;
        try {
            viewCriteria = getViewCriteria(userName, viewId, viewLength, fromIndex, orderbyColumn, isAscending, entityProperty, performOr);
            // A RemoteException is logged and yields null; a CustomViewException is logged and
            // rethrown to the action, which shows its message.
            viewData = ((CustomSessionBean) eventSession).getData(viewCriteria);
        } catch (RemoteException re) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingdata"), re);
        } catch (CustomViewException ce) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingdata"), ce);
            throw ce;
        }
        return viewData;
    }

    protected ViewCriteria getViewCriteria(String userName, String viewId, int viewLength, int fromIndex, String orderbyColumn, String isAscending, Properties entityProperty, boolean performOr) {
        ViewCriteria viewCriteria = new ViewCriteria(userName, viewId);
        viewCriteria.setViewLength(viewLength);
        viewCriteria.setFromIndex(fromIndex);
        viewCriteria.setOrderbyColumn(orderbyColumn);
        viewCriteria.setCriteria(entityProperty);
        // new Boolean(String) gives true only for "true" in any letter case; any other text, or
        // null, sets ascending order to false.
        viewCriteria.setAscendingOrder(new Boolean(isAscending));
        viewCriteria.setAdjustFromIndex(true);
        viewCriteria.setPerformOR(performOr);
        viewCriteria.setCriteria(entityProperty);
        return viewCriteria;
    }

    public Properties getAllPropertyKeys() {
        Properties props = new Properties();
        // Each column name of the EventDB module becomes both key and value; a null column list
        // yields an empty set apart from the removal below.
        Vector columns = RelationalUtil.getAllColumnsOfModule("EventDB");
        if (columns != null) {
            int len = columns.size();
            for (int i = 0; i < len; i++) {
                props.setProperty((String) columns.elementAt(i), (String) columns.elementAt(i));
            }
        }
        // ownerName is removed from the keys handed to the pages.
        props.remove("ownerName");
        return props;
    }

    private String getStatusImage(String status) {
        String statusImgSrc = null;
        // Returns null for a null status without consulting the icon configuration.
        if (status != null) {
            StatusIconConfigurationPopulator statusIcon = StatusIconConfigurationPopulator.getInstance();
            statusImgSrc = statusIcon.getStatusImage(status);
        }
        return statusImgSrc;
    }

    public boolean modifyCV(String user, String[] modifiedColumns, String viewId) {
        // Each selected name becomes a TableColumn, in the order given, whose label is the
        // resource string "webclient.fault.event." plus the name; for example, "node" reads the
        // key webclient.fault.event.node.
        int n = modifiedColumns.length;
        TableColumn[] tc = new TableColumn[n];
        int index = 0;
        for (int i = 0; i < n; i++) {
            String name = modifiedColumns[i];
            String displayName = new StringBuffer().append("webclient.fault.event.").append(name).toString();
            String customDisplayName = NmsUtil.GetString(displayName);
            tc[index++] = new TableColumn(name, customDisplayName, 50);
        }
        boolean flag = false;
        try {
            // The view's current criteria and panel properties are read back and passed unchanged,
            // so only the columns change; any failure is logged and false is returned.
            CustomViewProperties cvp = ((CustomSessionBean) eventSession).getViewProperties(user, viewId);
            Properties criteraProps = cvp.getCriteriaProperties();
            Properties panelProps = cvp.getPanelProperties();
            flag = ((CustomSessionBean) eventSession).modifyCustomView(user, viewId, tc, panelProps, criteraProps);
        } catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.modifyingcv"), e);
        }
        return flag;
    }

    public String getDisplayName(String userName, String viewName) throws CustomViewException {
        String retVal = "";
        try {
            // Returns the stored view name, or the empty string when the lookup fails; both
            // exception types are caught here, so the declared CustomViewException is not thrown
            // from this method.
            CustomViewProperties cvProps = ((CustomSessionBean) eventSession).getViewProperties(userName, viewName);
            retVal = cvProps.getViewName();
        } catch (RemoteException re) {
            NmsLogMgr.EVENTERR.fail("Exception In EventViewUtil while getting displayName: ", re);
        } catch (CustomViewException ce) {
            NmsLogMgr.EVENTERR.fail("Exception In EventViewUtil while getting displayName: ", ce);
        }
        return retVal;
    }
}
