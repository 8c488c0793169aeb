/*
 * Runs the user-configuration service. initialize creates a UserConfigAPIImpl, keeps it in the
 * static userConfigAPI field and binds it in the RMI registry as "UserConfigAPI"; getUserConfigAPI
 * returns that field, and shutDown unexports and unbinds it. callMain then polls NmsUtil.getAPI
 * for the authorization admin. Once it gets one, it registers an observer that handles "adduser"
 * by copying files for the user under PureUtils.rootDir. It handles "deleteuser" by removing the
 * user's directory tree and database entry.
 */
package com.adventnet.nms.authentication;

import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationAdmin;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;

public class UserConfigProcess implements RunProcessInterface {

    /**
     * Assigned in initialize before the registry bind, so it holds an instance even when binding
     * fails; it stays null before initialize runs or if the constructor throws.
     */
    public static UserConfigAPI userConfigAPI = null;


    public static UserConfigAPI getUserConfigAPI() {
	return userConfigAPI;
    }
    
    public void callMain(String[] argv) {

	out(NmsUtil.GetString("Main called : UserConfigProcess"));

	initialize();
	// Set to true even when initialize only logged a bind failure.
	initialized = true;
	out(NmsUtil.GetString("UserConfigProcess module Initialized"));

	// Final so the anonymous observer below can use it; it is a separate instance from the static
	// userConfigAPI.
	final UserConfigAPIImpl userConfig;
	
	AuthorizationAdmin auth = null;

	// A null handle is retried after a 500 ms sleep; the 101st null result throws, so the wait
	// lasts at most about 100 × 500 ms = 50 seconds.
	int attempt=0;
	while (auth == null) {				
	    try {
		auth=(AuthorizationAdmin)
		    NmsUtil.getAPI("NmsAuthAdminAPI");		
		if (auth == null) {
		    attempt ++;
		    if(attempt > 100) {                            
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to get the AuthorizationAdmin in UserConfigProcess."), null);
			// This exception is caught by the catch below in the same loop.
			throw new UserConfigException(
				         NmsUtil.GetString("Unable to get the AuthorizationAdmin handle"));                    	
		    }
                    else {            
                        try {
                            Thread.sleep(500);
                        } 
                        catch (Exception ex) {/* Empty Catch */}
                    }   
		}

		else {
		    break;
		}
	    }
	    catch(Exception e) {
		// Any exception, including the one thrown above, logs and leaves the loop with auth still
		// null, so no observer is registered.
		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to get the AuthorizationAdmin ")+e, null);
		break;
	    }
	}


       	if (auth != null) {
	    try {
		userConfig = new UserConfigAPIImpl();
		auth.registerForUserUpdates(new AuthObserver() {
			public void update(java.lang.String type, java.util.Properties userdata) {
		
			    // Update types other than "adduser" and "deleteuser" are ignored.
			    if (type.equals("adduser")) {
				String userName = (String)userdata.get("username");
				userConfig.copyFilesFromBE(PureUtils.rootDir, userName);
				
			    } else if (type.equals("deleteuser")) {
				String userName = (String)userdata.get("username");
				String rootDir = PureUtils.rootDir;
				// For example, root dir R and user bob give R/users/bob with the platform
				// separator.
				String dirPath = rootDir +File.separator+ "users" +File.separator+ userName;
				
 
				File fdir = new File(dirPath);
				if(fdir.exists())		
				    deleteTheDir(dirPath);	
				 
				// The database entry is removed whether or not the directory existed; a failure
				// here is only logged.
				DBXmlUtility dbu = DBXmlUtility.getInstance(NmsUtil.relapi.getConnection());
				try {                
				    dbu.removeUserEntry(userName);
				}
				catch(Exception e) {
				    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while removing the user")+e, null);
				    
				}
			    }
			}});
		
	    }catch(Exception e) {
		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while registering for user updates ")+e, null);
	    }
	}

    }


    boolean initialized = false;
    
    public boolean isInitialized() {
	return initialized;
    }



    /** Main method to start the userconfig services.
     */
    public static void main(String [] args) {
	new UserConfigProcess().callMain(args);
    }

    private void initialize() {
        try {
            userConfigAPI = new UserConfigAPIImpl();
            RMIUtil.bindObjectInRegistry(userConfigAPI , "UserConfigAPI",true);
        }
        catch ( Exception  e ) {
            err( NmsUtil.GetString ("RMI Bind Exception. UserConfigAPI wont be accessible via RMI ")+ e);
        }
    }

    /**
     * Called to Shutdown this process. Unexports and unbinds UserConfigAPI.
     */
    public void shutDown() {
        try {
            UnicastRemoteObject.unexportObject(userConfigAPI,true );
        } catch(Exception ex) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unexporting UserConfigAPI : ")+ex, null);
	}

        try {
            NmsUtil.unbindObjectFromRegistry("UserConfigAPI");
        } catch(Exception ex) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unbinding UserConfigAPI : ")+ex, null);
	}
    }


    /**
     * Deletes contents before their parent because File.delete removes only empty directories; the
     * directory named by dirPath is deleted last.
     */
    private void deleteTheDir(String dirPath) {
	File dir = new File(dirPath);
 
	String[] listing = dir.list();
	int noOfFiles = listing.length;
		
	for(int i = 0;i < noOfFiles;i++) {
	    String newPath = dirPath +File.separator+ listing[i];
	    File deleteFile = new File(newPath);
	    // Entries one level down are emptied inline; deeper directories go through the recursive
	    // call before their own delete.
	    if(deleteFile.isDirectory()) {
		String temp[] = deleteFile.list();
		int length = temp.length;
		for(int j = 0;j < length;j++) {
		    String oldPath = newPath +File.separator+ temp[j];
		    File f = new File(oldPath);
		    if(f.isDirectory()) {
			deleteTheDir(oldPath);		
		    }
		    f.delete();
		}
	    }
	    deleteFile.delete();
	}
	dir.delete();
    
    }
    
    private void out(String s) {
	// Messages are dropped when the MISCUSER logger is not set; out logs at level 3 and err at
	// level 2.
	if (NmsLogMgr.MISCUSER != null) {
	    NmsLogMgr.MISCUSER.log(s,3);
	}
    }

    private void err(String s) {
	if (NmsLogMgr.MISCUSER != null) {
	    NmsLogMgr.MISCUSER.log(s,2);
	}
    }
}
