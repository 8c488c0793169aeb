/*
 * Handles a web client login request by refusing it when the active user count has reached a
 * configured cap, requiring a non-blank user name and password, and checking the password together
 * with the caller's host. After a correct password it downloads client files from the back end and
 * loads a tree XML into the database for that user. Authentication exceptions are mapped by type
 * to an error message, or for types 0 and 5 to a password page after the same two steps. On
 * success the credentials go into the session, a return URL may be rebuilt, the user is marked
 * active and a skin is chosen before forwarding.
 */
package com.adventnet.nms.webclient.login;

import com.adventnet.nms.commonfe.GenericFEAPIImpl;
import com.adventnet.nms.db.util.DBXmlUpdate;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authentication.AuthenticationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that authenticates a web client user.
 */
public class LoginAction extends  Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
	ActionErrors errors = new ActionErrors();
	// The session cap is checked before any parameter is read, so a full server rejects even a
	// blank login.
	if ( ! checkMaxClientSessions() )
	{
	    return getErrorActionForward("webclient.login.maxclientsession.message", request, mapping);
	}
        HttpSession session = request.getSession();  
        String username = request.getParameter("userName"); //no i18n 
        String password = request.getParameter("password"); //no i18n
	String remoteHost = null;
	Properties props = null;
	if (username == null || username.trim().equals("")) {
	    return getErrorActionForward("webclient.login.username.required.message",request,mapping);
	}
	    
	if (password == null || password.trim().equals("")) {
	    return getErrorActionForward("webclient.login.password.required.message",request,mapping);
	}
	
        try {
	    // Prefer the host name and fall back to the address when the container gives an empty or
	    // null host.
	    remoteHost = request.getRemoteHost();
	    if ( remoteHost == null || remoteHost.trim().equals("")) {
		remoteHost = request.getRemoteAddr();
	    }
	    props = new Properties();
	    props.setProperty("hostname",remoteHost); //no i18n...
	    // The remote host travels to the password check as the hostname property.
	    if( !PureServerUtilsFE.isPasswordCorrect(username,password,props)) {
		return getErrorActionForward("webclient.login.loginfailed.message", request, mapping);
	    }
     
	    // Download and tree loading run only after a correct password; a failure in either still
	    // ends on the input page with an error.
	    if(!this.downLoadClientFilesFromBE(username)) {
		return getErrorActionForward("webclient.login.downloadbe.error.message", request, mapping);
	    }
	    if(!this.populateTreeXML(username)) {
		return getErrorActionForward("webclient.login.populatexml.error.message", request, mapping);
	    }
	}catch ( AuthenticationException authException ) {
	    // Types 1 to 4 only pick a message key and fall through to the shared error return after
	    // the switch.
	    int errorInfo = authException.getExceptionType();
	    String errorMessage = null;
	    
	    switch (errorInfo) {
	    // Type 0 stores the credentials and runs both setup steps like a normal login, but
	    // forwards to the password page with the expiry texts instead of continuing.
	    case 0 :
		session.setAttribute("userName",username); //no i18n...
		session.setAttribute("password",password);//no i18n
		request.setAttribute("keyMessage",localize("webclient.login.passwordexpiry.keymessage"));//no i18n
		request.setAttribute("errorMessage",localize("webclient.login.passwordexpiry.errormessage")); //no i18n
		request.setAttribute("detailedMessage1",localize("webclient.login.passwordexpiry.detailedmessage1")); //no i18n
		request.setAttribute("detailedMessage2",localize("webclient.login.passwordexpiry.detailedmessage2")); //no i18n
		request.setAttribute("detailedMessage3",localize("webclient.login.passwordexpiry.detailedmessage3")); //no i18n
		if(!this.downLoadClientFilesFromBE(username)) {
		    return getErrorActionForward("webclient.login.downloadbe.error.message", request, mapping);
		}
		if(!this.populateTreeXML(username)) {
		    return getErrorActionForward("webclient.login.populatexml.error.message", request, mapping);
		}
		return mapping.findForward("passwordexpirypage");
	    case 1 :
		errorMessage = "webclient.login.useraccountexpired.message";
		break;
	    case 2 :
		errorMessage = "webclient.login.maxloginfailedcount.message";
		break;
	    case 3 :
		errorMessage =  "webclient.login.userdisabled.message";
		break;
	    case 4 :
		errorMessage =  "webclient.login.userforcedout.message";
		break;
	    // Type 5 follows the same path as type 0 with first-login texts and the same forward name.
	    case 5 : 
		session.setAttribute("userName",username); //no i18n...
		session.setAttribute("password",password);//no i18n
		request.setAttribute("keyMessage",localize("webclient.login.firstlogin.keymessage"));//no i18n
		request.setAttribute("errorMessage",localize("webclient.login.firstlogin.errormessage")); //no i18n
		request.setAttribute("detailedMessage1",localize("webclient.login.firstlogin.detailedmessage1")); //no i18n
		request.setAttribute("detailedMessage2",localize("webclient.login.firstlogin.detailedmessage2")); //no i18n
		request.setAttribute("detailedMessage3",localize("webclient.login.firstlogin.detailedmessage3")); //no i18n
		if(!this.downLoadClientFilesFromBE(username)) {
		    return getErrorActionForward("webclient.login.downloadbe.error.message", request, mapping);
		}
		if(!this.populateTreeXML(username)){
		    return getErrorActionForward("webclient.login.populatexml.error.message", request, mapping);
		}
		return mapping.findForward("passwordexpirypage");
	    }
	    
	    // A type outside 0 to 5 leaves errorMessage null, and that null is passed as the error
	    // key.
	    return getErrorActionForward(errorMessage,request,mapping);
	}catch(Exception e) {
	    // Any other exception has its message text used directly as the error key.
	    return getErrorActionForward(e.getMessage(),request,mapping);
	}
		
	session.setAttribute("userName",username); //no i18n...
	session.setAttribute("password",password);//no i18n
   
	// Names are wrapped in commas so indexOf matches whole names only: ",login," excludes "login"
	// but not "log".
	String requestURL = constructURLString(",userName,password,clienttype,webstart,login,requestPath,",request);
        if (requestURL != null ){
	    request.setAttribute("urlString",requestURL); //No I18N
	}

	// Types 0 and 5 return earlier, so only a plain successful login reaches this registration.
	GenericFEAPIImpl.getAPI().addActiveUser(username);
	//when no skin is in the session yet, it is read from the user's saved
	//state file, falling back to the default skin init param
	if ( (String)session.getAttribute("selectedskin") == null ){ //No i18n 
	    readStateFile(session);
	}

	// Only the exact value "applet" selects the applet view; anything else, including no value,
	// gets the login forward.
	if("applet".equals(request.getParameter("clienttype"))){
            return mapping.findForward("appletclient");
	}

	return mapping.findForward("login");
	
    }
    
    /**
     * Returns null when requestPath is missing or not local; otherwise the path, "?" and each
     * remaining parameter as name=value&, e.g. requestPath=/a.do, x=1, userName=u gives
     * "/a.do?x=1&". Only the first value of a repeated parameter is used.
     */
    private String constructURLString( String exceptParams,HttpServletRequest request ) 
    {
	StringBuffer urlBuffer = new StringBuffer();
	String urlPath = request.getParameter("requestPath");
	if(urlPath == null || !isLocalPath(urlPath)) 
	{
	    return null;
	}
	urlBuffer.append(urlPath).append("?"); //No I18N
	for( Enumeration parameterEnumeration = request.getParameterNames(); parameterEnumeration.hasMoreElements(); ) 	    {
	    String parameterName = (String)parameterEnumeration.nextElement();
	    if ( exceptParams.indexOf(","+parameterName+",") == -1 ) //No I18N
	    {
		String parameterValue = request.getParameter(parameterName);
		urlBuffer.append(parameterName).append("=").append(parameterValue).append("&"); //No I18N 
	    }
	}
	return urlBuffer.toString();
    }
        
    private static boolean isLocalPath( String path )
    {
	for ( int i = 0; i < path.length(); i++ )
	{
	    if ( Character.isISOControl( path.charAt(i) ) )
	    {
		return false;
	    }
	}
	// Converting backslashes lets a path starting with two backslashes fail the same "//" check.
	String normalized = path.trim().replace('\\', '/');
	if ( normalized.startsWith("//") ) //No I18N
	{
	    return false;
	}
	for ( int i = 0; i < normalized.length(); i++ )
	{
	    char c = normalized.charAt(i);
	    if ( c == '/' || c == '?' || c == '#' )
	    {
		break;
	    }
	    if ( c == ':' )
	    {
		return false;
	    }
	}
	return true;
    }

	private String localize(String str) {
        return NmsUtil.GetString(str);
	}

        /**
         * Each call builds a fresh error list with one global error, stores it on the request and
         * sends the user back to the mapping's input page.
         */
        private ActionForward getErrorActionForward(String key, HttpServletRequest req, ActionMapping mapping) {
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,new ActionError(key));
        saveErrors(req,errors);
        return mapping.getInputForward();
    }

    /**
     * In single-JVM mode nothing is downloaded and the result is true; otherwise any exception
     * from the download gives false.
     */
    private boolean downLoadClientFilesFromBE(String dbname) {
        if (!NmsMainFE.singleJVM) {
            try {
                NmsMainFE.downloadClientFilesFromBE(dbname);
            }
            catch ( Exception e ){
                return false;
            }
        }
        return true;
    }

    /**
     * Loads Tree.xml for the given user through a connection from relapi; any exception gives
     * false.
     */
    private boolean populateTreeXML(String dbName) {
        String fileName = "Tree.xml";
        DBXmlUpdate dbXmlObject = null;
        try {
            Connection dc = NmsUtil.relapi.getConnection();
            dbXmlObject = new DBXmlUpdate(dc);
            dbXmlObject.updateDB(dbName,fileName);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A missing parameter or a value of zero or less means no cap; a non-numeric value or a
     * failure fetching users rejects the login. With a cap of 5 and 5 actual users the result is
     * false.
     */
    private boolean checkMaxClientSessions( ) {
	String maxClients = NmsUtil.getParameter("MAX_CLIENT_SESSIONS"); //no i18n   
	if ( maxClients == null ) {
	    return true;
	}
	int max = 0;
	try {
	    max = Integer.parseInt(maxClients);
	    List activeUsersV = GenericFEAPIImpl.getAPI().getActualUsers();
	    if( max > 0 && activeUsersV.size() >= max )
	    {
		return false;
	    }
	}catch(Exception e) 
	{
	    	    return false;
	}
	return true;
    }

    /**
     * The path is rootDir + "users/" + session userName + "/" + the webClientStateFile init
     * parameter, so userName must already be in the session; execute sets it before calling.
     */
    protected void readStateFile( HttpSession session )
    {
	ServletContext servletContext = session.getServletContext();
	String stateFileName = servletContext.getInitParameter("webClientStateFile"); //No I18N
	
	String fullName = PureUtils.rootDir + "users/" + session.getAttribute("userName") + "/"+ stateFileName;

	File file = new File ( fullName );
	if(file.exists()) {
	    //reading properties from the web-client-state file
	    Properties properties = new Properties();
	    try {
		FileInputStream in = new FileInputStream( file );
		properties.load( in );
		in.close();
	    }catch( IOException ie ) {
		NmsLogMgr.MISCUSER.fail( "Exception", ie ); //No I18N
	    }catch( Exception e ) {
		NmsLogMgr.MISCUSER.fail( "Exception", e ); //No I18N
	    }    
	    // If loading failed the properties stay empty and the skin becomes null; per the servlet
	    // API a null value removes the attribute.
	    session.setAttribute("selectedskin",properties.getProperty("selectedskin")); //No I18N
	    
	}else {
		// With no state file the skin comes from the defaultSkin init parameter.
		session.setAttribute("selectedskin",servletContext.getInitParameter("defaultSkin")); //No I18N		
	}
    }

}
