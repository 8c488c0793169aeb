/*
 * Struts action that removes a user's event custom view named by the "viewId" request parameter,
 * then forwards to "cvResult" with the view's parent stored as the "viewId" attribute and the
 * event page path stored as "action".
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.nms.fe.common.CustomViewException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemoveEventCV extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws  CustomViewException {
		// A session without "userName" gives null, which is passed unchecked to both lookups.
		String userName = (String) request.getSession().getAttribute("userName");
		String index = ((ServletRequest) request).getParameter("viewId");
		((ServletRequest) request).setAttribute("viewId", EventCvUtil.getInstance().getParent(userName, index));
		// Runs only after the parent lookup above has filled the request attribute.
		EventCvUtil.getInstance().removeCustomView(userName, index);
		((ServletRequest) request).setAttribute("action", "/fault/NetworkEvent.do");
		return mapping.findForward("cvResult");
	}
}
