/*
 * Manages user accounts and group membership and exposes the operations over RMI. Account creation
 * and the lookups for users and groups pick one of two back ends: a SecurityXMLParser loaded from
 * conf/securitydbData.xml when the instance is standalone or the database can't be reached, or
 * otherwise an AuthorizationAdmin fetched by registered name on first use. Every other operation
 * goes only to the AuthorizationAdmin. Successful add, remove and password-change calls pass a
 * Properties record and an operation code to each registered UserConfigListener. The static
 * authorizationAPI, xmlParser and authRel are shared by all instances. main adds one user from the
 * command line, through a remote instance when an RMI registry lookup succeeds and through a local
 * standalone instance otherwise.
 */
package com.adventnet.nms.authentication;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.commonbe.FileData;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationAdminImpl;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.common.SecurityXMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class UserConfigAPIImpl extends UnicastRemoteObject implements UserConfigAPI
{
    /**
     * Operation codes passed to each listener's update call, so a listener can tell which change
     * produced the Properties it receives.
     */
    private static final int ADD_USER = 1;
    private static final int CHANGE_PASSWORD = 2;
    private static final int DELETE_USER = 3;

    /**
     * Name handed to NmsUtil.getAPI whenever authorizationAPI is still null.
     */
    private static String regAPIName = "NmsAuthAdminAPI";

    /**
     * Install root used to build conf, users, bin and html paths; both main and the constructor
     * overwrite it, and the constructor's assignment comes later.
     */
    private static String nmsRoot = ".";

    /**
     * Static and fetched lazily, so the first method that finds it null sets it for every
     * instance.
     */
    private static AuthorizationAdmin authorizationAPI = null;

    /**
     * Registered listeners in registration order; a Vector, so each add, remove and contains call
     * is synchronized on its own.
     */
    private Vector listeners = new Vector();

    private static RelationalAPI authRel = null;
    /**
     * True only for instances built with the boolean constructor and true; selects the XML back
     * end and makes logErr print instead of throw.
     */
    private boolean standAlone = false;

    /**
     * Holds the parsed security XML; static, so it is set by whichever standalone instance was
     * constructed last.
     */
    private static SecurityXMLParser xmlParser = null;
    /**
     * When true, createNewAccount copies the default files into the new user's directory after a
     * successful create.
     */
    private boolean copyFiles = true;
    /**
     * Set when a standalone instance fails to open a database connection; authRel is then cleared
     * to null.
     */
    private boolean nonDBMode = false;

    /**
     * Builds a non-standalone instance: no database or XML setup is done here, and every call goes
     * to the AuthorizationAdmin looked up by name on first use.
     */
    public UserConfigAPIImpl()throws java.rmi.RemoteException
    {
        this(false);
    }

    /**
     * Exporting to RMI happens in the UnicastRemoteObject superclass constructor, so the object
     * can take remote calls once this returns.
     */
    public UserConfigAPIImpl(boolean standAlone)throws java.rmi.RemoteException
    {
        nmsRoot=PureUtils.rootDir;
        // Drops the last character of the root path; for example "/opt/app/" becomes "/opt/app",
        // so later concatenations such as "/conf/..." don't produce a doubled separator.
        nmsRoot=nmsRoot.substring(0,nmsRoot.length()-1);
        if(standAlone)
        {
            this.standAlone = standAlone;

            FrameworkAPI.initializeResourceBundle();

            // Database URL, user, driver and password come from this file through DBParamsParser.
            String dbParamsConfFilePath = nmsRoot + "/conf/database_params.conf";
            File dbParamsConfFile = new File(dbParamsConfFilePath);
            DBParamsParser par = null;
            try
            {
                par = DBParamsParser.getInstance(dbParamsConfFile);
            }
            catch(IOException io)
            {
                logErr(NmsUtil.GetString("Exception while getting instance to DBParamsParser"),io);
            }

            String url = par.getURL();
            String user = par.getUserName();
            String dbDriverName = par.getDriverName();
            String password = par.getPassword();

            // The RelationalAPI is only used to check that the database can be reached; a failed
            // connection switches the instance to non-database mode.
            authRel = new RelationalAPI(url, user, password,dbDriverName, false);

            ConnectionPool cp = authRel.getConnectionPool();
            try{
                // A NmsStorageException here means no database is reachable, so the instance falls
                // back to the XML file.
                cp.createConnection(0,1);
            }catch(com.adventnet.nms.store.NmsStorageException nse){
                nonDBMode = true;
                authRel = null;
            }

            if(standAlone || nonDBMode)
            {
                try
                {
                    // Parses the security XML once here; later calls read it and createUser writes
                    // to the same file path.
                    xmlParser = new SecurityXMLParser();
                    String securityXmlFile = nmsRoot + "/conf/securitydbData.xml";
                    InputStream fileStream = SecurityXMLParser.openFile(new File(securityXmlFile));
                    xmlParser.parseInputStream(fileStream);
                }catch(Exception e){
                    logErr(NmsUtil.GetString("Exception while instantiating SecurityXMLParser :"),e);
                }
            }
            else{
                try
                {
                    authorizationAPI = new AuthorizationAdminImpl();
                    authorizationAPI.init(authRel);
                }catch(Exception e){
                    logErr(NmsUtil.GetString("Exception in initializing AuthorizationAdmin "), e );
                }
            }
        }
    }

    /**
     * Call before createNewAccount to turn off copying the default user files, for example when
     * the caller sets up the user directory itself.
     */
    public void setCopyFiles(boolean copy)
    {
        this.copyFiles = copy;
    }
    /**
     * Returns true only when the back end reports the user as created. The password, in plain
     * text, is put into the Properties sent to listeners under "password". Outside standalone mode
     * a RemoteException or AuthorizationException leaves through logErr as a UserConfigException,
     * and any other exception is rethrown with its message prefixed.
     */
    public boolean createNewAccount(String userName, String password, String group)
       throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;

        try
        {
            // Only the XML parser is used in standalone or non-database mode; its result is
            // whether the user was written to the file.
            if(standAlone || nonDBMode)
            {
                done = xmlParser.createUser(userName,password,group,nmsRoot + "/conf/securitydbData.xml");
            }
            else
            {
                // Lookup on first use; once set, the reference is reused by every method and
                // instance.
                if(authorizationAPI == null)
                {
                    authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }
                done = authorizationAPI.createUser(userName,group,password);
            }

        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while creating the user"), re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while creating the user"), ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while creating the user ")+e.getMessage());
        }

        // File copying and listener notification happen only after a successful create, so a user
        // that already exists causes no side effects.
        if(done)
        {
            if( this.copyFiles )
            {
                copyFilesFromBE(nmsRoot,userName);
            }

            System.out.println(NmsUtil.GetString("User Added Successfully "));

            Properties prop = new Properties();
            prop.setProperty("userName",userName);
            prop.setProperty("password",password);
            prop.setProperty("group",group);

            notifyListeners(prop,ADD_USER);
        }

        return done;
    }
    /**
     * Creates the account through the three-argument overload and then sets the password age and
     * expiration through the AuthorizationAdmin, even for a standalone instance. It never returns
     * false: a failed create throws "Not able to create user".
     */
    public boolean createNewAccount(String userName, String password, String group,int passwordAge,int expirationTime ) throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
		boolean done=createNewAccount(userName, password,group);
		if(done)
		{
			// Needed because the XML path of the base overload never fetches the admin API.
			if(authorizationAPI == null)
            {
                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
			try
			{
				authorizationAPI.setPasswordAge(userName,passwordAge);
				authorizationAPI.setUserExpirationTime(userName, expirationTime);
				return true;
			}
			catch(AuthorizationException ae)
			{
				throw new UserConfigException(ae.getMessage());
			}
		}
		throw new UserConfigException("Not able to create user");

	}
    /**
     * Passes a null group, which always takes the full-removal path in removeAccount and then
     * deletes the user's directory and database entry.
     */
    public boolean removeUser(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        return removeAccount(userName,null);
    }
    /**
     * Removes the user from one group or deletes the account entirely, depending on the user's
     * current groups. On success, if the user has no groups left or no group was given, it also
     * deletes the users directory and the stored user entry before notifying listeners with
     * DELETE_USER. Only the AuthorizationAdmin is used, even for a standalone instance.
     */
    public boolean removeAccount(String userName, String group)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;
        Vector grps = null;

        // The group list is read before removal so the branch below can tell whether this group is
        // the user's only one.
        if (group != null)
        {
            grps = getAllGroupNames(userName);
        }
        try
        {

            if(authorizationAPI == null)
            {
                authorizationAPI = (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);

            }

            // Example: with groups [admin, ops] and group "ops", size 2 > 1 gives removal from
            // "ops" only. With groups [ops] and group "ops", size is 1 and it contains the group,
            // so the whole user is removed. With a null group the user is always removed.
            if((group != null && grps != null) && ((grps.size() > 1) || (!grps.contains(group)) ))
            {
                done = authorizationAPI.removeUserFromGroup(userName,group);
            }
            else
            {
                done = authorizationAPI.removeUser(userName);
            }
        }
        catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while removing the user"), re);
        }
        catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while removing the user"), ae);
        }catch(Exception e){
            throw new UserConfigException(e.getMessage());
        }

        if(done)
        {
            Properties prop = new Properties();
            prop.setProperty("userName",userName);

            Vector vector = null;
            // The groups are read again after removal; a non-empty list means the user still
            // exists, so only the group is reported.
            if (group!=null)
            {
                vector = getAllGroupNames(userName);
            }

            if (vector != null && vector.size()!=0)
            {
                prop.setProperty("group",group);
            }
            else
            {
                // Cleans up the per-user directory that createNewAccount filled with default
                // files, then removes the user's entry through DBXmlUtility on NmsUtil.relapi's
                // connection; a failure there is rethrown as UserConfigException after the account
                // is already gone.
                String dirData = nmsRoot+File.separator+"users"+File.separator+userName;
                if(new File(dirData).exists())
                {
                    deleteTheDir(dirData);
                }
                DBXmlUtility dbInstance =
                        DBXmlUtility.getInstance(NmsUtil.relapi.getConnection());
                try
                {
                    dbInstance.removeUserEntry(userName);
                }catch(NmsStorageException ne)
                {
                    throw new UserConfigException(ne.getMessage());
                }catch(Exception ex)
                {
                    throw new UserConfigException(ex.getMessage());
                }
            }
            // Listeners get only "userName" after a full removal, or "userName" and "group" when
            // the user keeps other groups.
            notifyListeners(prop,DELETE_USER);
        }

        return done;
    }
   /**
    * The baseDir argument plays no part; the call goes straight to the three-argument overload.
    */
   public boolean changePassword(String userName, String oldPassword, String newPassword, String baseDir)
         throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
   {
       return changePassword(userName, oldPassword,newPassword);
   }
    /**
     * Changes the password through the AuthorizationAdmin only, then sends the user name and both
     * passwords to listeners with CHANGE_PASSWORD. Listener failures are logged rather than passed
     * on, so a true result stands even if notification fails.
     */
    public boolean changePassword(String userName,String oldPassword,String newPassword)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;
        try
        {
            if(authorizationAPI == null)
            {
                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            // Null passwords are rejected before any change; the exception raised here is caught
            // below and rethrown with the message prefixed again.
            if(oldPassword ==null || newPassword == null )
            {
                throw new UserConfigException(NmsUtil.GetString("Exception while changing the user password "));
            }
            // An empty old password with a non-empty new one uses the two-argument change that
            // doesn't check the old password. Example: old "" and new "abc" take this branch,
            // while old "" and new "" use the three-argument form.
            if(oldPassword.equals("") && !newPassword.equals("") )
            {
                done = authorizationAPI.changePassword(userName,newPassword);
            }
            else
            {
                done=authorizationAPI.changePassword(userName,oldPassword,newPassword);
            }
        }
        catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while changing the user password"), re);
        }
        catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while changing the user password"), ae);
        }catch(Exception e){
            throw new UserConfigException(NmsUtil.GetString("Exception while changing the user password ")+e.getMessage());
        }

        if(done)
        {
            Properties prop = new Properties();
            prop.setProperty("userName",userName);
            prop.setProperty("oldPassword",oldPassword);
            prop.setProperty("newPassword",newPassword);

            try
            {
                notifyListeners(prop,CHANGE_PASSWORD);
            }catch(RemoteException re)
            {
                logErr(NmsUtil.GetString("Exception while notifying the listeners"),re);
            }
        }

        return done;
    }
	/**
	 * Changes the password, then sets the password age and expiration. It returns true or throws:
	 * a false result from the base change becomes "Not able to change user password.".
	 */
	public boolean changePassword(String userName,String oldPassword,String newPassword, int passwordAge,int expirationTime)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException{
		boolean done =changePassword(userName,oldPassword,newPassword);
		if(done)
		{
			if(authorizationAPI == null)
			{
				authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
			}
			try
			{
				authorizationAPI.setPasswordAge(userName,passwordAge);
				authorizationAPI.setUserExpirationTime(userName,expirationTime);
				return true;
			}catch(AuthorizationException e){
				throw new UserConfigException(e.getMessage());
			}
		}
		throw new UserConfigException("Not able to change user password.");
	}
    /**
     * Returns the same list as getAllGroupNames for the user.
     */
    public Vector getRealm(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        return getAllGroupNames(userName);
    }
    /**
     * Returns the user's groups from the XML file or the AuthorizationAdmin. In standalone mode a
     * logged RemoteException or AuthorizationException leaves the result null, which removeAccount
     * and removeUserFromGroup treat as "groups unknown".
     */
    public Vector getAllGroupNames(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        Vector userGroupName = null;
        try
        {
            if(standAlone || nonDBMode)
            {
                userGroupName = xmlParser.getGroupsForUser(userName);
            }
            else
            {
                if(authorizationAPI == null)
                {
                    authorizationAPI=(AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }
                userGroupName= authorizationAPI.getAllGroupNames(userName);
            }
        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while getting all group names ") ,re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while getting all group names "),ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while getting all group names ")+e.getMessage());
        }

        return userGroupName;
    }
    /**
     * The argument is passed on unchanged as the group to list users for, both to the parser and
     * to the AuthorizationAdmin.
     */
    public Vector getUsers(String nullArg)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        Vector userNames = null;

        try
        {
            if(standAlone || nonDBMode)
            {
                userNames = xmlParser.getUserForGroup(nullArg);
            }
            else
            {
                if(authorizationAPI == null)
                {
                    authorizationAPI=(AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }

                userNames= authorizationAPI.getUsers(nullArg);
            }

        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while getting all users"),re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while getting all users"),ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while getting all users ")+e.getMessage());
        }

        return userNames;
    }
    /**
     * Both back ends receive the arguments as (userName, group), the reverse of this method's
     * parameter order. False is also returned when a standalone-mode error is only logged.
     */
    public boolean isUserNamePresent(String group,String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean present=false;

        try
        {
            if(standAlone || nonDBMode)
            {
                present = xmlParser.isUserNamePresent(userName,group);
            }
            else
            {
                if(authorizationAPI == null)
                {
                    authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }
                present =authorizationAPI.isUserNamePresent(userName,group);
            }
        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while checking if the user name exists"), re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while checking if the user name exists"), ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while checking if the user name exists ")+e.getMessage());
        }

        return present;
    }
    /**
     * Returns every group name, or null when a standalone-mode error is only logged.
     */
    public Vector getAllGroups()throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        Vector userGroupName=null;

        try
        {
            if(standAlone || nonDBMode)
            {
                userGroupName = xmlParser.getAllGroups();
            }
            else
            {
                if(authorizationAPI == null)
                {
                    authorizationAPI=(AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }
                userGroupName= authorizationAPI.getAllGroups();
            }
        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while getting all groups"), re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while getting all groups"), ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while getting all groups ")+e.getMessage());
        }
        return userGroupName;
    }
    /**
     * Unlike most methods here, errors are always thrown. An AuthorizationException becomes a
     * UserConfigException with its message. A RemoteException is rethrown unchanged, though
     * outside standalone mode logErr throws first, so the rethrow is reached only in standalone
     * mode.
     */
    public boolean assignUserToGroup(String userName, String groupName) throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;
        try
        {
            if(authorizationAPI == null)
            {
                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            done = authorizationAPI.assignUserToGroup(userName,groupName);
        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while assigning user to group"),re);
            throw re;
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while assigning user to group"),ae);
            throw new com.adventnet.nms.authentication.UserConfigException(ae.getMessage());
        }catch(Exception ae)
        {
            throw new com.adventnet.nms.authentication.UserConfigException(NmsUtil.GetString("Exception while assigning user to group ")+ae.getMessage());                                          
        }
        return done;
    }
    /**
     * Same flow as the single-group overload, passing the whole Vector of group names to the
     * AuthorizationAdmin in one call.
     */
    public boolean assignUserToGroup(String userName, Vector groupName) throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;
        try
        {
            if(authorizationAPI == null)
            {
                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            done = authorizationAPI.assignUserToGroup(userName,groupName);
        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while assigning user to group"),re);
            throw re;
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while assigning user to group"),ae);
            throw new com.adventnet.nms.authentication.UserConfigException(ae.getMessage());
        }catch(Exception ae)
        {
            throw new com.adventnet.nms.authentication.UserConfigException(NmsUtil.GetString("Exception while assigning user to group ")+ae.getMessage());                                          
        }
        return done;
    }
   /**
    * Removes the user from the listed groups. If that leaves an empty group list, the account
    * itself is deleted through removeUser, and that result becomes the return value. A null group
    * list, as after a logged standalone error, keeps the account.
    */
   public boolean removeUserFromGroup(String userName,Vector groupName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        boolean done = false;
        Vector vector = null;

        try
        {
            if(authorizationAPI == null)
            {
                authorizationAPI = (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            done =  authorizationAPI.removeUserFromGroup(userName,groupName);
            if (done)
            {
                vector = getAllGroupNames(userName);
            }

            // Example: a user in [ops] removed from [ops] gets back an empty Vector, so removeUser
            // runs and also deletes the user's directory and stored entry.
            if(vector !=null && vector.size()==0)
            {
                done = removeUser(userName);
            }

        }catch(RemoteException re)
        {
            logErr(NmsUtil.GetString("Exception while removing user from group"), re);
        }catch(AuthorizationException ae)
        {
            logErr(NmsUtil.GetString("Exception while removing user from group"), ae);
        }catch(Exception e){
            e.printStackTrace();
            throw new UserConfigException(NmsUtil.GetString("Exception while removing user from group ")+e.getMessage());
        }
        return done;
    }
    /**
     * The contains check keeps a listener from being added twice, so it gets one update per
     * change.
     */
    public void registerForUpdates(com.adventnet.nms.authentication.UserConfigListener listener)throws java.rmi.RemoteException
    {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }
    public void deRegisterForUpdates(com.adventnet.nms.authentication.UserConfigListener listener)throws java.rmi.RemoteException
    {
        if(listeners.contains(listener))
            listeners.removeElement(listener);
    }
    /**
     * Calls each listener in registration order on the caller's thread with the same Properties
     * object. A RemoteException from one listener stops the loop, so later listeners miss that
     * update.
     */
    public void notifyListeners(Properties prop,int operationNo)throws java.rmi.RemoteException
    {
        Enumeration enumeration = listeners.elements();
        UserConfigListener listener = null;

        while(enumeration.hasMoreElements())
        {
            listener = (UserConfigListener)enumeration.nextElement();
            listener.update(prop,operationNo);
        }
    }
    /**
     * Picks the helper script from the os.name property. For example "Windows 98" runs under
     * command.com, "Windows 2000" under cmd, and "Linux" uses the shell script.
     */
    private void addUser(String userName)throws UserConfigException
    {
        String osName = System.getProperty("os.name");

        if(osName.indexOf("95") >= 0 || osName.indexOf("98") >= 0 )
        {
            try
            {
                addUserViaBatFile(userName,"command.com");
            }catch(Exception e){
                throw new UserConfigException(e.getMessage());
            }
        }
        else if(osName.indexOf("NT") != -1 || osName.indexOf("2000") != -1)
        {
            addUserViaBatFile(userName,"cmd");
        }
        else
        {
            addUserViaLinux(userName);
        }
    }
    /**
     * Runs bin/AddUser under the given command interpreter with the root, the user name and "-c".
     * If AddUser.bat doesn't exist nothing is run and no error is raised; a failed run throws
     * UserConfigException.
     */
    private void addUserViaBatFile(String userName, String dos)
    {
        File file = null;

        String batFilePath = nmsRoot + File.separator+"bin"+File.separator+"AddUser.bat";
        file= new File(batFilePath);

        if(file.exists()){
            String bat = nmsRoot + File.separator+"bin"+File.separator+"AddUser";

            // Example: with dos "cmd", root R and user "bob", the command is "cmd /c R\bin\AddUser
            // R bob -c".
            String fullBat = dos+" "+"/c "+bat+" "+nmsRoot +" "+userName+" -c";
            if(!new RunCmd(fullBat).runCommand(fullBat))
            {
                throw new UserConfigException(NmsUtil.GetString("Error while adding user win32 platform"));
            }
        }

    }
    /**
     * Runs bin/AddUser.sh through sh with the root, the user name and "-c", only if the script
     * exists; a failed run throws UserConfigException.
     */
    private void addUserViaLinux(String userName)
    {
        File file = null;
        String shellFilePath = nmsRoot + File.separator+"bin"+File.separator+"AddUser.sh" ;
        file = new File(shellFilePath);

        if (file.exists())
        {
            String runUser = "sh " + shellFilePath+" "+nmsRoot+" "+userName+" -c";
            if(!new RunCmd(runUser).runCommand(runUser))
            {
                throw new UserConfigException(NmsUtil.GetString("Error while adding user in UNIX platform"));
            }
        }

    }
     /**
      * Fills users/<userName> with the contents of html/defaultsToNewUsers. Returns false only
      * when an exception escapes copyDirectory, which catches its own, so failures inside the copy
      * are printed rather than reported.
      */
     public boolean copyFilesFromBE(String nmsRoot,String userName)
     {
        String from = nmsRoot+File.separator+"users"+File.separator+userName;
        String to = nmsRoot+File.separator+"html"+File.separator+"defaultsToNewUsers";
        try{
            // copies the default files into the new user's directory
            copyDirectory(to,from);

            return true;
        }catch(Exception e)
        {
            System.out.println("Exception While creating User "+userName+":"+e);
            return false;
        }
    }
    /**
     * The first parameter is the directory that is listed and read; the second is the destination,
     * created if missing. Subdirectories are copied by recursing with the same argument order.
     */
    private void copyDirectory(String to, String from)
    {
        File file = new File(from);
        File dirFile = new File(to);

        // mkdir creates only the last path element, so the parent of the destination must already
        // exist.
        if(!file.exists()){
            file.mkdir();
        }

        try
        {
            String unixFrom = to + File.separator ;
            String unixTo = from + File.separator ;

            // File.list returns null when the source isn't a readable directory; the resulting
            // exception is caught below and printed, leaving the destination empty.
            String[] toFileList = dirFile.list();
            int no = toFileList.length;

            File dirPath = null;
            for(int j=0;j<no;j++)
            {
                // Entries that are neither a directory nor a regular file are skipped.
                dirPath = new File(unixFrom+""+toFileList[j]);
                if(dirPath.isDirectory())
                {
                    copyDirectory(unixFrom+""+toFileList[j],unixTo+""+toFileList[j]);
                }
                else if(dirPath.isFile())
                {
                  copyFile(unixFrom+""+toFileList[j],unixTo+""+toFileList[j]);
                }
            }
        }catch(Exception genExep){
            genExep.printStackTrace();
        }

    }
		/**
		 * Set by copyFile on each call; static so main can unexport it after a standalone run.
		 */
		private static GenericBEAPI beAPI = null;
    /**
     * Reads the source through the GenericBEAPI rather than java.io and writes all of its bytes to
     * the destination, replacing any existing file. Errors are printed and not passed on.
     */
    private void copyFile(String from,String to)
    {
        FileOutputStream fs = null;
        String unixFrom;
        try
        {
           unixFrom = from+File.separator;
			beAPI = GenericBEAPIImpl.getInstance();

            FileData fileData = beAPI.getFileData(from);
			fs = new FileOutputStream(to);
			fs.write(fileData.getFileContents());
			fs.close();


        }catch(Exception e){
                e.printStackTrace();
        }
    }
    /**
     * Deletes a directory tree. Each child directory's entries are deleted first, recursing for
     * deeper levels, because File.delete fails on a non-empty directory; the given directory is
     * deleted last.
     */
    private void deleteTheDir(String dirData)
    {
        File file = new File(dirData);

        String strArray[] =file.list();
        int arrLen = strArray.length;


        for(int i=0;i<arrLen;i++)
        {
            File internalDir = null ;
            String internalFilePath = dirData+File.separator+strArray[i];

            internalDir = new File(internalFilePath);

            if(internalDir.isDirectory()){
                String strArray1[] = internalDir.list();
                int len =strArray1.length;
                for(int j=0 ;j<len;j++)
                {
                    String deleteFile = internalFilePath+ File.separator +strArray1[j];
                    File deleteFileObject = new File(deleteFile);

                    // A nested directory is emptied by the recursive call before its own delete
                    // runs on the next line.
                    if(deleteFileObject.isDirectory()){
                        deleteTheDir(deleteFile);
                    }
                    deleteFileObject.delete();
                }
            }
            internalDir.delete();
        }
        file.delete();

    }

    /**
     * In standalone mode only the exception's message goes to standard error and the caller
     * carries on. Otherwise it throws a UserConfigException with that message, so each catch block
     * that calls this ends its method with that exception.
     */
    private void logErr(String string, Exception ex)
    {
        if(standAlone){
            System.err.println(ex.getMessage());
        }
        else{
            throw new com.adventnet.nms.authentication.UserConfigException(ex.getMessage());
        }
    }

    /**
     * Expects root, user name, password and group, plus an optional RMI registry port that
     * defaults to 1099. Tries the UserConfigAPI bound in the local registry and otherwise creates
     * the user through a local standalone instance.
     */
    public static void main(String[] args)
    {
        try
        {
            // Building a local instance replaces this value with the root derived from
            // PureUtils.rootDir.
            nmsRoot = args[0];
            String givenUserName = args[1];
            String givenPassword = args[2];
            String groupName = args[3];
            String clientHostName = "localhost";
            String port = "1099";
            if(args.length>4)
             port = args[4];
            
            UserConfigAPI userConfigAPI = lookupAPI(clientHostName,port);
            boolean done = false;
            boolean standAlone = false;
            // Only an explicit port leads to the confirmation prompt; without one the tool falls
            // back to standalone mode silently.
            if(args.length>4)
            {
                while(userConfigAPI == null)
                {
                    SystemUtil.cout.println("\nCould not communicate with the Web NMS Server. It may not be running or it's RMI registry could be running in a different port (other than + "+port+").\n");
                    SystemUtil.cout.println("If the Web NMS Server is not running, it is safe to proceed with this\n");
                    SystemUtil.cout.println("If the RMI registry is running in a different port, only the configuration files will be updated. Database will not be updated. Meanwhile, runtime changes made  in the Web NMS Server will result in the changes, made through this operation,being lost in the configuration files.\n");
                    SystemUtil.cout.println("If you still want to continue press [y]es; otherwise, [n]o.");
                    // Reads one character per pass: 'n' or 'N' exits, 'y' or 'Y' builds a
                    // standalone instance, and anything else leaves the reference null so the
                    // prompt repeats.
                    char ch = (char)System.in.read();
                    if( ch == 'n' || ch == 'N')
                    {
                        System.exit(0);
                    }
                    else if( ch == 'y' || ch == 'Y')
                    {
                        userConfigAPI = new UserConfigAPIImpl(true);
                        standAlone = true;                       
                    }
                    else
                    {
                        userConfigAPI = null;
                    }
                }
            }
            else
            {
                if (userConfigAPI == null)
                {
                    userConfigAPI = new UserConfigAPIImpl(true);
                    standAlone = true;
                }
            }
            // Goes through the remote interface, so with a remote server the account is created
            // there.
            done = userConfigAPI.createNewAccount(args[1],args[2],args[3]);
            
            if(standAlone)
            {
               try
                {
                    if(!done)
                    {   
                        System.out.println("The user/group is already present");
                    }
                    else if( done )
                    {
                        System.out.println("User configurations are updated only in the conf files.");                        
                    }

                    // Both objects were exported to RMI when constructed; unexporting with force
                    // true stops them taking calls. beAPI is null if no file was copied, and any
                    // exception from either call is ignored.
                    UnicastRemoteObject.unexportObject(userConfigAPI,true);
                    UnicastRemoteObject.unexportObject(beAPI, true);
                }catch(Exception ge){
                    //Ignore Exceptions
                }
            }
            else
                SystemUtil.cout.println(NmsUtil.GetString("User Added Successfully "));

        }
        catch(Exception e)
        {
            System.out.println(NmsUtil.GetString(e.toString()));
        }


    }
    /**
     * Returns the stub bound as "UserConfigAPI" in the registry at host and port, or null on any
     * failure, such as no registry listening.
     */
    private static UserConfigAPI lookupAPI(String host, String port)
    {
        try
        {
            return (UserConfigAPI) Naming.lookup("rmi://"+ host + ":" + port + "/" + "UserConfigAPI");

        }catch(Exception e){
            return null;
        }
    }

        /**
         * Passes the status string to the AuthorizationAdmin unchanged; outside standalone mode
         * any error leaves as a UserConfigException.
         */
        public void setUserStatus(String userName, String status)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
        {
                try{
                        if(authorizationAPI == null)
                        {
                                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                        }
                        authorizationAPI.setUserStatus(userName,status);
                }catch(RemoteException re){
                        logErr("",re);
                }catch(AuthorizationException ae){
                        logErr("",ae);
            }

        }

        /**
         * Sets the password age in days through the AuthorizationAdmin, whatever the instance's
         * mode.
         */
        public void setPasswordAge(String userName, int days)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        try{
                if(authorizationAPI == null)
                {
                        authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                }
                authorizationAPI.setPasswordAge(userName,days);
        }catch(RemoteException re){
                logErr("",re);
        }catch(AuthorizationException ae){
                logErr("",ae);
    }

    }

        /**
         * Returns 0 when a standalone-mode error is only logged, which a caller can't tell apart
         * from a stored age of 0.
         */
        public int getPasswordAge(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
        {
        int days = 0;
                try{
                        if(authorizationAPI == null)
                        {
                                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                        }
                        days = authorizationAPI.getPasswordAge(userName);
                }catch(RemoteException re){
                        logErr("",re);
                }catch(AuthorizationException ae){
                        logErr("",ae);
        }
        return days;
        }

    /**
     * Returns the AuthorizationAdmin's attribute table for the user, or null when a
     * standalone-mode error is only logged.
     */
    public Hashtable getAllAttributes(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
        {
        Hashtable htAtributes = null;
                try{
                        if(authorizationAPI == null)
                        {
                                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
                        }
                        htAtributes = authorizationAPI.getAllAttributes(userName);
        }catch(RemoteException re){
                        logErr("",re);
                }catch(AuthorizationException ae){
                        logErr("",ae);
                }

        return htAtributes;
    }

    /**
     * Sets the user's expiration in days through the AuthorizationAdmin; errors follow the logErr
     * rules.
     */
    public void setUserExpirationTime(String userName, int userExpirationDays)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        try{
            if(authorizationAPI == null)
            {
                      authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            authorizationAPI.setUserExpirationTime(userName,userExpirationDays);
        }catch(RemoteException re){
            logErr("",re);
        }catch(AuthorizationException ae){
            logErr("",ae);
    }
    }
    /**
     * Returns 0 when a standalone-mode error is only logged, as getPasswordAge does.
     */
    public int getUserExpirationTime(String userName)throws java.rmi.RemoteException,com.adventnet.nms.authentication.UserConfigException
    {
        int days = 0;
        try{
            if(authorizationAPI == null)
            {
                authorizationAPI= (AuthorizationAdmin) NmsUtil.getAPI(regAPIName);
            }
            days = authorizationAPI.getUserExpirationTime(userName);
        }catch(RemoteException re){
            logErr("",re);
        }catch(AuthorizationException ae){
            logErr("",ae);
        }
        return days;
    }
}
