/*
 * Ends a web client session. When the session holds a user name it saves the selected skin to that
 * user's state file and calls WebClientUtil.cleanUpHash for the user. It then removes the user
 * from the active list, logging rather than failing if that does not succeed, invalidates the
 * session and forwards to success with a logout message. The state file path matches the one
 * LoginAction reads, so the skin carries over to the next login.
 */
package com.adventnet.nms.webclient.login;

import com.adventnet.nms.commonfe.GenericFEAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoutAction extends Action
{
    public ActionForward execute( ActionMapping mapping,
				  ActionForm form,
				  HttpServletRequest request,
				  HttpServletResponse response ) throws Exception
    {
	HttpSession session = request.getSession();
	
	String username = (String)session.getAttribute("userName"); //no i18n
        if( username != null ) {
	    saveState( session );
	    WebClientUtil.cleanUpHash( username );
	}
	// Removal is attempted even when no user name was found; a false result is only logged at
	// level 4.
	if ( ! GenericFEAPIImpl.getAPI().removeActiveUser(username))
	{
	    String message = NmsUtil.GetString("webclient.logout.removeactiveuser.errormessage"); //No I18N
	    NmsLogMgr.MISCUSER.log( message, 4 );
	}    
        // Invalidation comes last because saveState needs userName and selectedskin from the
        // session.
        session.invalidate();
	request.setAttribute("message", NmsUtil.GetString("webclient.login.logoutpage.descmessage"));
	return mapping.findForward("success");
    }
    /**
     * Overwrites the file with one property; a null skin makes Properties.put throw, and that and
     * any other exception are logged, not rethrown.
     */
    protected void saveState( HttpSession session )
    {
	try
	    {
		ServletContext servletContext = session.getServletContext();
		String stateFileName = servletContext.getInitParameter("webClientStateFile");//no i18n
		
		String fullName = PureUtils.rootDir + "users/" + session.getAttribute("userName") + "/"+ stateFileName;
		
		Properties properties = new Properties();
	        properties.put("selectedskin",session.getAttribute("selectedskin")); //No I18N    
		File file = new File ( fullName );    
		//writing properties to the web-client-state file
		FileOutputStream out = new FileOutputStream( file );	
		properties.store( out, "" ); //No I18N
		out.close();
	    } catch( Exception e ){
		NmsLogMgr.MISCUSER.fail( "Exception", e ); //No I18N
	    }
    }
}
