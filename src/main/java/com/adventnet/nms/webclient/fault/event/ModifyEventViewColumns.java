/*
 * Saves a new column list for an event custom view. execute splits the space-separated "selitems"
 * parameter into column names and passes them, with the view id and session user, to
 * EventViewUtil.modifyCV. It then forwards to "updated".
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ModifyEventViewColumns extends Action {
    public ActionForward execute(ActionMapping form, ActionForm formtype, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, ModuleNotInitializedException {
        String columns = req.getParameter("selitems");
        String viewId = req.getParameter("viewId");
        // Runs of spaces count as one separator, so "id  node time" gives three names in that
        // order.
        StringTokenizer values = new StringTokenizer(columns, " ", false);
        String[] modifiedColumns = new String[values.countTokens()];
        int i = 0;
        while (values.hasMoreTokens()) {
            modifiedColumns[i] = values.nextToken();
            i++;
        }
        HttpSession ses = req.getSession();
        String userName = (String) ses.getAttribute("userName");
        boolean flag = false;
        try {
            // Whether modifyCV succeeds, returns false or throws (which is logged), the same
            // "updated" forward is returned.
            flag = EventViewUtil.getInstance().modifyCV(userName, modifiedColumns, viewId);
        } catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.modifyeventcolumn.exception.modify"), e);
        }
        return (form.findForward("updated"));
    }
}
