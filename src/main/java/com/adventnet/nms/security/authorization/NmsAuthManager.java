/*
 * Starts and stops the server's authorization services, which are an authorization engine, an
 * authorization admin and an audit API. callMain builds the engine and admin, either from up to
 * four positional arguments through doInitialization or from named options. Each object is
 * registered with NmsUtil and bound in the RMI registry. callMain then may load the security
 * configuration, sets up auditing and creates the AuthServerBE that serves client sessions.
 * shutDown reverses this: it optionally writes the admin's XML, unexports the three remote objects
 * and unbinds their names.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.security.audit.NmsAuditAPI;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.security.authorization.SecurityConfReader;

import java.rmi.server.UnicastRemoteObject;

public class NmsAuthManager implements RunProcessInterface { 

    /**
     * These are the names under which the engine, admin and audit API are registered in NmsUtil
     * and the RMI registry; shutDown unbinds these three.
     */
    static String  AUTH_ENGINE_REG_NAME = "NmsAuthEngineAPI";
    static String  AUTH_ADMIN_REG_NAME = "NmsAuthAdminAPI";
    static String  SECURED_AUTH_ADMIN_REG_NAME = "SecuredAdminAPI";
    static String  AUDIT_API_REG_NAME = "NmsAuditAPI";
    /**
     * This flag is set at the end of callMain and also on its early return when no RelationalAPI
     * exists, so it signals that callMain finished, not that it succeeded.
     */
    boolean isInitialized = false;
    AuthorizationEngine authEngine = null;
    AuthorizationAdmin authAdmin = null;
    AuditAPI auditAPI = null;
    
    /**
     * Only the named-option path changes this, so with four or fewer arguments it stays true.
     */
    boolean persistDataInXML = true;
    boolean updateXMLDuringShutDown = false;
    /**
     * This is static and is assigned only on the named-option path.
     */
    static boolean doAuthorization = false;

    public NmsAuthManager() {
    }

    public void callMain(String args[]) {
		RelationalAPI relapi = NmsUtil.relapi;
		if(relapi ==null){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : failed to get instance of RelationaAPI "),null);
			this.isInitialized =true;
			return;
		}
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Main called : NmsAuthManager"),3);
        // Four or fewer arguments are read by position; more are parsed as named options. For
        // example, {"NULL","NULL","60000"} goes to doInitialization with the default engine and
        // admin and a 60000 interval.
        if (args.length <= 4) {
			doInitialization(args, relapi);
        }
        else {
            String usage ="java com.adventnet.nms.security.authorization.NmsAuthManager [ AuthorizationEngineImpl ] [ AuthorizationAdminImpl ] [ time_interval_for_security_scheduler_in_ms ] [ change_password_for_firsttime_login ] [ persist_data_in_XML ] [ update_XML_during_shutdown ] [ authorization_for_security_administration]";

            String[] commands ={"AuthorizationEngineImpl","AuthorizationAdminImpl","time_interval_for_security_scheduler_in_ms","change_password_for_firsttime_login","persist_data_in_XML","update_XML_during_shutdown","authorization_for_security_administration"};
			String[] values = {null,null,null,null,null,null,null};

			// ParseOptions fills values by the index of each name in commands; any option that is
			// not given keeps its initial null.
			ParseOptions parseOp = new ParseOptions(args, commands, values, usage);

			try{
				// Both an absent option and the literal "NULL" select the built-in engine.
				if(values[0]!=null && !values[0].equals("NULL"))
					authEngine = (AuthorizationEngine)(Class.forName(values[0]).newInstance());
				else
					authEngine = new NmsAuthorizationEngine();
				authEngine.init(relapi);
			}
			catch(Exception e){
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationEngine ")+e.getMessage(),null);
			}
            
            // Register the engine.
            NmsUtil.setAPI(AUTH_ENGINE_REG_NAME, (CommonModuleAPI)authEngine);
            // The engine is registered even when its creation or init failed above, since that
            // exception is only logged.
            RMIUtil.bindObjectInRegistry( (java.rmi.Remote) authEngine, AUTH_ENGINE_REG_NAME, true );

			try{
				if(values[1] != null && !values[1].equals("NULL"))
					authAdmin = (CustomViewScopeAPI) (Class.forName(values[1]).newInstance());
				else {
					// These options are read only on the default path; a missing XML option throws
					// and leaves authAdmin null.
					boolean changePass = "true".equals(values[3]) ? true : false;
					this.persistDataInXML = values[4].equals("true") ? true : false;
					this.updateXMLDuringShutDown = values[5].equals("true") ? true : false;
					// The interval is passed on as a string; the admin constructor parses it and
					// falls back to 0 if parsing fails.
					authAdmin = new NmsAuthorizationAdmin(values[2], changePass, this.persistDataInXML);
				}
				// Still evaluated for a custom admin; a missing option counts as false.
				doAuthorization = "true".equals(values[6]) ? true : false;
				authAdmin.init(relapi);
			}
			catch(Exception e){
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationAdmin ")+e.getMessage(),null);
			}
        }

        // Register the admin.
        NmsUtil.setAPI(AUTH_ADMIN_REG_NAME, (CommonModuleAPI)authAdmin);
        RMIUtil.bindObjectInRegistry( (java.rmi.Remote) authAdmin, AUTH_ADMIN_REG_NAME, true );
      
        // This condition reduces to persistDataInXML or a fresh start. With XML persistence off,
        // the security conf is read only on a fresh start.
        if(persistDataInXML || (!persistDataInXML && NmsUtil.isFreshStart())){
            SecurityConfReader confReader =new SecurityConfReader();
            try{
                confReader.process(relapi,PureUtils.rootDir);
            }catch(AuthorizationException authEx){
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Unable to read from security conf")+authEx.getMessage(),null);
            }
        }
        
        /*
         * Initialize Audit Framework
         */
        try{
            // The audit API is always the built-in NmsAuditAPI; no option selects another class.
            auditAPI = new NmsAuditAPI();
            auditAPI.init(relapi);

            NmsUtil.setAPI(AUDIT_API_REG_NAME, (CommonModuleAPI)auditAPI);
            RMIUtil.bindObjectInRegistry( (java.rmi.Remote) auditAPI, AUDIT_API_REG_NAME, true );
        }catch(Exception e){
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuditAPI")+e.getMessage(),null);
        }
        // The constructor registers the new object with the socket server itself, so no reference
        // is kept here.
        new AuthServerBE(authAdmin,authEngine,auditAPI,this.persistDataInXML);
        this.isInitialized =true;
    }

	/**
	 * This fills a four-slot array from the arguments and defaults any that are missing: engine
	 * and admin to "NULL", interval to "0", and password change to "false". For example, args
	 * {"MyEngine"} yields {"MyEngine","NULL","0","false"}. The engine and admin are then built,
	 * initialized and registered as on the named path. persistDataInXML keeps its true default
	 * here.
	 */
	void doInitialization(String[] args, RelationalAPI relapi){

		String[] values = new String[4];
		switch(args.length){
			case 0: values[0]="NULL"; 	
					values[1]="NULL";
					values[2]="0";
					values[3]="false";
					break;
			case 1: values[0]=args[0]; 	
					values[1]="NULL";
					values[2]="0";
					values[3]="false";
					break;
			case 2: values[0]=args[0];
					values[1]=args[1];
					values[2]="0";
					values[3]="false";
					break;
			case 3: values[0]=args[0]; 	
					values[1]=args[1];
					values[2]=args[2];
					values[3]="false";
					break;
			case 4: values[0]=args[0]; 	
					values[1]=args[1];
					values[2]=args[2];
					values[3]=args[3];
					break;
		}
		
		try{
			// A literal "NULL" argument selects the built-in engine.
			if(!values[0].equals("NULL"))
				authEngine = (AuthorizationEngine)(Class.forName(values[0]).newInstance());
			else
				authEngine = new NmsAuthorizationEngine();
			authEngine.init(relapi);
		}
		catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationEngine ")+e.getMessage(),null);
		}
        
        // Register the engine.
        NmsUtil.setAPI(AUTH_ENGINE_REG_NAME, (CommonModuleAPI)authEngine);
        RMIUtil.bindObjectInRegistry( (java.rmi.Remote) authEngine, AUTH_ENGINE_REG_NAME, true );

		try{
			if(!values[1].equals("NULL"))
				authAdmin = (CustomViewScopeAPI) (Class.forName(values[1]).newInstance());
			else {
				boolean changePass = values[3].equals("true") ? true : false;
				authAdmin = new NmsAuthorizationAdmin(values[2], changePass, this.persistDataInXML);
			}
			authAdmin.init(relapi);
		}
		catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationAdmin ")+e.getMessage(),null);
		}
	}

    /**
     * This is the standalone entry point; it passes the command-line arguments straight to
     * callMain.
     */
    public static void main(String args[])
    {
        NmsAuthManager mgr = new NmsAuthManager();
        mgr.callMain(args);
    }


    public boolean isInitialized() {
        return isInitialized;
    }

    public void shutDown ()
    {
        try {
            // Only the named option update_XML_during_shutdown can make this true.
            if( this.updateXMLDuringShutDown )
                this.authAdmin.updateXML();
        }catch(Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while udpating securityDBData.xml file during ShutDown ")+e.getMessage(),null);
        }

        try {
            // The three unexports share one try block, so an exception from one skips those after
            // it.
            UnicastRemoteObject.unexportObject( this.auditAPI, true );
            UnicastRemoteObject.unexportObject( this.authAdmin, true );
            UnicastRemoteObject.unexportObject( this.authEngine, true );
        }catch(Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting ")+e.getMessage(),null);
        }
        
        try {
            // The unbinds follow the unexports; an exception here likewise skips the remaining
            // unbinds.
            NmsUtil.unbindObjectFromRegistry( AUTH_ADMIN_REG_NAME);
            NmsUtil.unbindObjectFromRegistry( AUTH_ENGINE_REG_NAME);
            NmsUtil.unbindObjectFromRegistry( AUDIT_API_REG_NAME);
        }catch(Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unbinding ")+e.getMessage(),null);
        }
    }
}
