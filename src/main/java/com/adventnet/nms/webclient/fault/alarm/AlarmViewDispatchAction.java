/*
 * Handles four bulk alert operations (clear, delete, pick up and unpick), dispatched by Struts
 * DispatchAction. Each handler splits the comma-separated "selectedEntity" parameter, checks one
 * named permission for the session user, and calls the matching AlarmOperationsUtility method once
 * per token. Tokens are sorted into a success list and a failure table keyed by token. If any
 * token fails, the handler forwards to "responsePage" with both collections. If all succeed, it
 * forwards to "viewAlarm" with a localized success string, and without the permission it forwards
 * to "viewAlarm" with an "unauthorized" attribute. viewId is always echoed back so the target page
 * can redisplay the same view.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AlarmViewDispatchAction  extends DispatchAction {
    /**
     * Clears each selected alert after checking the "Clear Alerts" permission. The "success"
     * attribute is an ArrayList of tokens on the partial-failure path but a String on the
     * all-success path, so the target pages must expect different types.
     */
    public ActionForward clearAlarm(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request,  HttpServletResponse response){
		String columnname = null;
		String message = "success";
		Hashtable failureEntity = new Hashtable();
		ArrayList successList = new ArrayList();
        String userName = (String) request.getSession().getAttribute("userName");
        String selectedEntity = request.getParameter("selectedEntity");
        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId", viewId);

            if (GenericUtility.isAuthorized(userName,"Clear Alerts")){
                // StringTokenizer skips empty tokens, so "a,,b" gives two calls. An empty string
                // gives none and falls through to the success branch.
                StringTokenizer st = new StringTokenizer(selectedEntity,",");
                    while(st.hasMoreTokens()){
                        columnname = st.nextToken();
                        message = AlarmOperationsUtility.getInstance().clearTheAlert(userName, columnname);
                        // Only the exact string "true" counts as success. Any other returned text
                        // is kept as that token's failure message.
                        if(!message.equals("true")){
                            // Failures are keyed by token, so a token repeated in the list keeps
                            // only its last message.
                            failureEntity.put(columnname,message) ;
                        }
                        else{
                            successList.add(columnname);
                        }
                    }
                    if(!failureEntity.isEmpty()){    
                        request.setAttribute("success",successList);            
                        request.setAttribute("failure",failureEntity);            
                        return (mapping.findForward("responsePage"));
                    }else{
                       // Reached only when no token failed, including when there were no tokens at
                       // all.
                       request.setAttribute("success",(NmsUtil.GetString("webclient.fault.alarm.clear.status.success")));
                       return mapping.findForward("viewAlarm");
                    }
	        }else{
        	    request.setAttribute("unauthorized", "Sorry ! You are not authorized to perform this operation");

                    return mapping.findForward("viewAlarm");
            }

    }

    /**
     * Same flow as clearAlarm, with the "Delete Alerts" permission, deleteTheAlert, and the delete
     * success message.
     */
    public ActionForward deleteAlarm(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request,  HttpServletResponse response){
		String columnname=null;
		String message="success";
		Hashtable failureEntity = new Hashtable();
		ArrayList successList = new ArrayList();
        String userName = (String) request.getSession().getAttribute("userName");
        String selectedEntity = request.getParameter("selectedEntity");
        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId",viewId);
	       if (GenericUtility.isAuthorized(userName,"Delete Alerts")){
                StringTokenizer st = new StringTokenizer(selectedEntity,",");
                while( st.hasMoreTokens()){
                    columnname = st.nextToken();
                    message = AlarmOperationsUtility.getInstance().deleteTheAlert(userName, columnname);
                    if(!message.equals("true")){
                        failureEntity.put(columnname,message);
                    }
                        else{
                            successList.add(columnname);
                        }
                    }
               if(!failureEntity.isEmpty()){    
                    request.setAttribute("success",successList);
                    request.setAttribute("failure",failureEntity);
                    return (mapping.findForward("responsePage"));
               }else{
                    request.setAttribute("success",(NmsUtil.GetString("webclient.fault.alarm.delete.status.success")));
                    return mapping.findForward("viewAlarm");
               }
           }else{
            request.setAttribute("unauthorized", "Sorry ! You are not authorized to perform this operation");
            return mapping.findForward("viewAlarm");
           }

    }

    /**
     * Same flow as clearAlarm, with the "Alert Pickup" permission and pickTheAlert.
     */
    public ActionForward pickUpAlarm(ActionMapping mapping,  ActionForm form,
									 HttpServletRequest request,  HttpServletResponse response){
		String columnname=null;
		String message="success";
		Hashtable failureEntity = new Hashtable();
		ArrayList successList = new ArrayList();
        String userName = (String) request.getSession().getAttribute("userName");
        String selectedEntity = request.getParameter("selectedEntity");
        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId",viewId);
            if (GenericUtility.isAuthorized(userName,"Alert Pickup")){
                StringTokenizer st = new StringTokenizer(selectedEntity,",");
                while( st.hasMoreTokens()){
		            columnname = st.nextToken();
		            message = AlarmOperationsUtility.getInstance().pickTheAlert(userName, columnname);
		            if(!message.equals("true")){
			            failureEntity.put(columnname,message);
		            }
                    else{
                        successList.add(columnname);
                    }
            
                }
                if(!failureEntity.isEmpty()){    
                    request.setAttribute("success",successList);
                    request.setAttribute("failure",failureEntity);
                    return (mapping.findForward("responsePage"));
                }else{
                    request.setAttribute("success",(NmsUtil.GetString("webclient.fault.alarm.pickup.status.success")));
                    return mapping.findForward("viewAlarm");
                }
            }else{
            request.setAttribute("unauthorized", "Sorry ! You are not authorized to perform this operation");
            return mapping.findForward("viewAlarm");

          }

    }

    /**
     * Same flow as pickUpAlarm and the same "Alert Pickup" permission, but calls unPickTheAlert
     * and reports the unpick success message.
     */
    public ActionForward unPickAlarm(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request,  HttpServletResponse response){
		String columnname=null;
		String message="success";
		Hashtable failureEntity = new Hashtable();
		ArrayList successList = new ArrayList();
        String userName = (String) request.getSession().getAttribute("userName");
        String selectedEntity = request.getParameter("selectedEntity");
        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId",viewId);
            if (GenericUtility.isAuthorized(userName,"Alert Pickup")){
                StringTokenizer st = new StringTokenizer(selectedEntity,",");
                while( st.hasMoreTokens()){
		            columnname = st.nextToken();
		            message = AlarmOperationsUtility.getInstance().unPickTheAlert(userName, columnname);
		            if(!message.equals("true")){
			            failureEntity.put(columnname,message);
		            }
                    else{
                        successList.add(columnname);
                    }
            
                }
                if(!failureEntity.isEmpty()){    
                    request.setAttribute("success",successList);
                    request.setAttribute("failure",failureEntity);
                    return (mapping.findForward("responsePage"));
                }else{
                    request.setAttribute("success",(NmsUtil.GetString("webclient.fault.alarm.unpick.status.success")));
                    return mapping.findForward("viewAlarm");
                }
            }else{
                 request.setAttribute("unauthorized", "Sorry ! You are not authorized to perform this operation");
                 return mapping.findForward("viewAlarm");

            }

    }

 }
