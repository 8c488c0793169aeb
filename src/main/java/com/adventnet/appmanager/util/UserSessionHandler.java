/*
 * Tracks logged-in HTTP sessions per user and enforces the login rules: account lockout after
 * failed attempts, a time-limited captcha flag, password strength and history, password expiry and
 * idle-session timeouts. In-memory state lives in static maps. sessMap links a username to its
 * latest session and a user id plus "_list" key to a synchronized set of that user's sessions.
 * userSessionMap links each session to its AM_UserSession row id. A session enters through
 * setSessionValueForUserId and leaves through closeUserSession, closeAllUserSessions or the timer
 * from scheduleInActiveSessionRemove, each writing its logout row via updateLogoutSessionDetails.
 * Lock state sits in AM_UserStatus, and most settings come from global config values.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

public class UserSessionHandler
{
    /**
     * Lazily created shared instance. The maps and counters are static, so every instance reads
     * and writes the same state.
     */
    private static UserSessionHandler ush = null;
    /**
     * Holds two kinds of entries. A username key maps to that user's most recently registered
     * HttpSession, and a key of the user id plus "_list" maps to a synchronized Set of all that
     * user's sessions. Callers cast the value according to the form of the key.
     */
    public static Hashtable<String, Object> sessMap = new Hashtable<String, Object>();
    /**
     * Maps each tracked session to its SESSIONID row in AM_UserSession. An entry is added on
     * insert and removed once the logout time is written, so presence means the row is still open.
     */
    public static Hashtable<HttpSession, Long> userSessionMap = new Hashtable<HttpSession, Long>();
    /**
     * Next SESSIONID to assign. 0 means it has not yet been seeded from the database, and
     * insertUserSessionDetails increments it after each successful insert.
     */
    public static long sessionId = 0l;
    /**
     * Failed login counts keyed by lower-cased username, so "Admin" and "admin" share one counter.
     */
    private static Hashtable<String, Integer> loginFailCount = new Hashtable<String, Integer>();

    /**
     * Maps a lower-cased username to the epoch millis when captcha became required. Entries past
     * the TTL are dropped lazily by isCaptchaTriggered rather than by a sweep.
     */
    private static final ConcurrentHashMap<String, Long> CAPTCHA_TRIGGERED_USERS = new ConcurrentHashMap<String, Long>();
    // TTL: captcha requirement expires 30 minutes after it was triggered
    private static final long CAPTCHA_TRIGGERED_TTL_MS = 30 * 60 * 1000L;

    /**
     * Status strings stored in AM_UserStatus and returned under the "status" property of
     * fetchUserAccountLockoutInfo. lockAccount and the checks below use the same literals.
     */
    public static final String LOCKED = "Locked";
    public static final String USER_AVAILABLE = "Available";
    	/**
    	 * Default idle timeout in minutes, used when a user has no profile value. It is replaced
    	 * once by scheduleInActiveSessionRemove, and -1 there means sessions do not expire.
    	 */
    	private static Long userSessionTimeout = 20L;
	/**
	 * Set after the cleanup timer is scheduled, so later calls to scheduleInActiveSessionRemove
	 * neither reset the default timeout nor start a second timer.
	 */
	public static boolean userSessionTimeoutUpdated = false;


    public static UserSessionHandler getInstance()
    {
        if (ush == null)
        {
            ush = new UserSessionHandler();
        }
        return ush;
    }

    /**
     * Resolves a sessMap key to one session. A key ending in "_list" whose prefix is a valid user
     * id returns the first element the set's iterator yields, and HashSet gives no order. Any
     * other key is treated as a username, and its single stored session is returned. Parse or cast
     * failures are printed and give null.
     */
    public HttpSession checkSessionForUserId(String userId)
    {
        HttpSession hp = null;
        try
        {
            boolean isValidUserId=false;
        	// The id is the text before the first "_list". For "42_list" that is 42, which must
        	// pass UserUtil.isValidUserId.
        	if(userId.indexOf("_list")!=-1){
        		isValidUserId = UserUtil.isValidUserId(Long.parseLong(userId.substring(0, userId.indexOf("_list"))));
        	}
        	if(isValidUserId){
        		Set<HttpSession> st = (Set<HttpSession>) this.sessMap.get(userId);
        		if(st != null && !st.isEmpty() && st.iterator().hasNext()){
        				hp = st.iterator().next();
        		}
        	}else{
        		hp = (HttpSession) this.sessMap.get(userId);
        	}
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        return hp;
    }

    /**
     * Registers a login. The username entry is overwritten with this session, and the session is
     * added to the user id's set. Only a session not already in the set gets a database login row
     * and an idle timeout, so registering the same session twice adds no second history row. The
     * reportadmin account is never tracked.
     */
    public void setSessionValueForUserId(String username, HttpSession sess,String userid,Properties sessionDetails)
    {
    	
		    if ("reportadmin".equalsIgnoreCase(username)) {
			return;
	    	}
        if ((username != null) && (sess != null)) {
            // Overwritten on every login, so for a user with several sessions this key points at
            // the newest one.
            this.sessMap.put(username, sess);
            try {
                if (userid != null) {
                    if (sessMap.get(userid + "_list") != null) {
                        Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userid + "_list");
                        if(!st.contains(sess)){
                        	st.add(sess);
                        	insertUserSessionDetails(sess,sessionDetails);
                        	AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
                        	// getUserSessionTimeout returns minutes, converted here to seconds: 30
                        	// becomes 1800. 0 or a negative value becomes -1, which the servlet
                        	// API treats as never timing out.
                        	int sessionTimeout = getUserSessionTimeout(Long.parseLong(userid));
                        	sess.setMaxInactiveInterval(sessionTimeout > 0 ? sessionTimeout * 60 : -1);
                        }

                    } else {
                        // First session for this user id. The set is wrapped with
                        // Collections.synchronizedSet because the timer thread, logouts and logins
                        // all touch it. Iteration still needs a lock on the set, which
                        // closeAllUserSessions and updateActiveSessionsTimeout take.
                        Set<HttpSession> st = new HashSet<HttpSession>();
                        st = Collections.synchronizedSet(st);
                        st.add(sess);
                        insertUserSessionDetails(sess,sessionDetails);
                        AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
                        // Stored after the row insert, so the set appears in sessMap only once it
                        // already holds this session.
                        sessMap.put(userid + "_list", st);
                        int sessionTimeout = getUserSessionTimeout(Long.parseLong(userid));
                    	sess.setMaxInactiveInterval(sessionTimeout > 0 ? sessionTimeout * 60 : -1);
                    }
                } else {
                    AMLog.info("UserSessionHandler::setSessionValueForUserId Userid is null!!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops only the entry under the given key. A username key leaves the user id's session set
     * and the open history rows untouched.
     */
    public void removeSessionForUser(String userId)
    {
        this.sessMap.remove(userId);
    }

    /**
     * Lower-cased to match the stored keys. A null name throws NullPointerException.
     */
    public void removeFailureCount(String userName)
    {
        this.loginFailCount.remove(userName.toLowerCase());
    }

    /**
     * Records now as the trigger time, so calling again restarts the 30-minute window. Null names
     * are ignored.
     */
    public void setCaptchaTriggered(String userName)
    {
        if (userName != null) {
            CAPTCHA_TRIGGERED_USERS.put(userName.toLowerCase(), System.currentTimeMillis());
        }
    }

    /**
     * True only while the flag is at most 1,800,000 ms old. Set at time T, it reads true up to
     * T+1,800,000. After that the entry is removed and false is returned. Unknown or null names
     * give false.
     */
    public boolean isCaptchaTriggered(String userName)
    {
        if (userName == null) {
            return false;
        }
        String key = userName.toLowerCase();
        Long triggeredTime = CAPTCHA_TRIGGERED_USERS.get(key);
        if (triggeredTime == null) {
            return false;
        }
        // expire entry after TTL so CAPTCHA_TRIGGERED_USERS does not keep it forever
        if (System.currentTimeMillis() - triggeredTime > CAPTCHA_TRIGGERED_TTL_MS) {
            CAPTCHA_TRIGGERED_USERS.remove(key);
            return false;
        }
        return true;
    }

    public void clearCaptchaTriggered(String userName)
    {
        if (userName != null) {
            CAPTCHA_TRIGGERED_USERS.remove(userName.toLowerCase());
        }
    }

    /**
     * Reads how many failures trigger captcha. A missing, blank, unparsable or negative value
     * gives 0, and " 5 " is trimmed to 5.
     */
    public int getCaptchaFailThreshold()
    {
        try {
            String value = DBUtil.getGlobalConfigValue("am.login.captcha.fail.threshold");
            if (value == null || value.trim().isEmpty()) {
                return 0;
            }
            int threshold = Integer.parseInt(value.trim());
            return threshold < 0 ? 0 : threshold;
        } catch (NumberFormatException nfe) {
            AMLog.debug("UserSessionHandler :: getCaptchaFailThreshold :: Invalid threshold value, defaulting to 0");
            return 0;
        }
    }

    /**
     * Clears every username and session-set entry but not userSessionMap, so open AM_UserSession
     * rows are not closed by this call.
     */
    public void removeSessionAll()
    {
        if(!sessMap.isEmpty() ) {
            sessMap.clear();
        }
    }

    /**
     * Takes a numeric user id, looks up the username through DBUtil and stores the count under its
     * lower-cased form. A non-numeric id throws NumberFormatException to the caller.
     */
    public void setLoginFailCount(String userId, int count)
    {
        String userName=DBUtil.getUserName(Integer.parseInt(userId));
        this.loginFailCount.put(userName.toLowerCase(), Integer.valueOf(count));
    }

    /**
     * Trims and lower-cases the name before the lookup. An unknown name yields 0, and a null name
     * throws.
     */
    public int getLoginFailCount(String userName)
    {
        int count = 0;
        userName = userName.trim().toLowerCase();
        if (this.loginFailCount.containsKey(userName)) {
            count = this.loginFailCount.get(userName).intValue();
        }
        return count;
    }

    /**
     * Increments the stored count and returns the new value: with 2 stored, it stores and returns
     * 3. A null name is logged and 1 is returned without storing anything.
     */
    public int updateLoginFailure(String userName)
    {
        int count = 1;
        try {
            userName = userName.trim().toLowerCase();
            count = getLoginFailCount(userName) + 1;
            this.loginFailCount.put(userName, Integer.valueOf(count));
        } catch (Exception ex) {
            AMLog.debug("Exception while setting the login failure count for user id " + userName);
        }
        return count;
    }

    /**
     * Locks with the current time as the lock time.
     */
    public int lockAccount(String userId, String userName)
    {
        return lockAccount(userId, userName, System.currentTimeMillis());
    }

    /**
     * Writes the lock into AM_UserStatus and returns the update count, or 0 when nothing was
     * written. A user whose status fails SecurityUtil.isValid gets a new Locked row. A user
     * already Locked whose lock has expired keeps the row, with its time moved to the given value,
     * which starts a fresh lock period. Any other case is left as is.
     */
    public int lockAccount(String userId, String userName, long time)
    {
        PreparedStatement ps = null;
        int toReturn = 0;
        try {
            Properties userLockDetails = getUserLockDetails(userId);
            String accountLockStatus = userLockDetails.getProperty("STATUS", "");
            // A missing TIME defaults to -1, which isUnlockTimeArrived treats as never arriving.
            Long accountLockTime = Long.valueOf(Long.parseLong(userLockDetails.getProperty("TIME", "-1")));
            if (!SecurityUtil.isValid(accountLockStatus)) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserStatus VALUES (?,?,?)");
                ps.setInt(1, Integer.parseInt(userId));
                ps.setString(2, "Locked");
                ps.setLong(3, time);
                toReturn = AMConnectionPool.executeUpdateStmt(ps);
                AMLog.debug("UserSessionHandler :: unlockAccount() :: Locked the " + userName + "(" + userId + ") user account at " + time);
            } else if ((accountLockStatus.equals("Locked")) && (isUnlockTimeArrived(userId, accountLockTime))) {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserStatus SET TIME=? WHERE USERID=?");
                ps.setLong(1, time);
                ps.setInt(2, Integer.parseInt(userId));
                toReturn = AMConnectionPool.executeUpdateStmt(ps);
                AMLog.debug("UserSessionHandler :: unlockAccount() :: Updated the account Locked time for " + userName + "(" + userId + ") to " + time);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("UserSessionHandler :: lockAccount() :: Exception while updating the Locked status in DB for " + userId + " user id. Error Message: " + ex.getMessage());
            return toReturn;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * With forcible set, deletes the lock at once and returns that result. Otherwise only a Locked
     * account whose timeout has passed is unlocked. A status that fails validation, a lock still
     * in force or an error returns false.
     */
    public boolean unlockAccount(String userId, String userName, boolean forcible)
    {
        boolean isUserUnlocked = false;
        try {
            if (forcible) {
                return unLockUserAccount(userId, userName);
            }
            Properties userLockDetails = getUserLockDetails(userId);
            String accountLockStatus = userLockDetails.getProperty("STATUS", "");
            Long accountLockTime = Long.valueOf(Long.parseLong(userLockDetails.getProperty("TIME", "-1")));
            if (!SecurityUtil.isValid(accountLockStatus)) {
                return isUserUnlocked;
            }
            if (accountLockStatus.equals("Locked")) {
                if (isUnlockTimeArrived(userId, accountLockTime)) {
                    isUserUnlocked = unLockUserAccount(userId, userName);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: unlockAccount() :: Exception occurred while unlocking the user account for userName: " + userName + " :: UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return isUserUnlocked;
    }

    /**
     * Deletes the user's AM_UserStatus row and clears the in-memory failure count. It reports true
     * once the delete ran, even if no row matched, and false on any exception.
     */
    private boolean unLockUserAccount(String userId, String userName)
    {
        boolean isUserUnlocked = false;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserStatus WHERE USERID=?");
            ps.setInt(1, Integer.parseInt(userId));
            AMConnectionPool.executeUpdateStmt(ps);
            removeFailureCount(userName.toLowerCase());
            isUserUnlocked = true;
            AMLog.debug("UserSessionHandler :: unLockUserAccount() :: Unlocked the user account for userName: " + userName + " :: UserId: " + userId);
        }
        catch (Exception ex)
        {
            AMLog.debug("UserSessionHandler :: unLockUserAccount() :: Exception occurred while unlocking the user account for userName: " + userName + " :: UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isUserUnlocked;
    }

    /**
     * Reads the lock time from the database. A user with no row gets -1 and so false.
     */
    public boolean isUnlockTimeArrived(String userId)
    {
        return isUnlockTimeArrived(userId, Long.valueOf(getLockedTime(userId)));
    }

    /**
     * True when more than the configured lockout timeout, in minutes, has passed since the lock
     * time, and it then also resets the failure count to 0. With 30 minutes, max is 1,800,000 ms:
     * a lock 1,800,001 ms old gives true, exactly 1,800,000 gives false. A lock time of -1 gives
     * false, and a timeout of 0 makes any past lock count as expired.
     */
    public boolean isUnlockTimeArrived(String userId, Long accountLockedTime)
    {
        try
        {
            if (accountLockedTime.longValue() == -1L) {
                return false;
            }
            long current = System.currentTimeMillis();
            int maxLockTime = getAccLockTimeoutValue();
            long max = maxLockTime * 60000;
            long diff = current - accountLockedTime.longValue();
            if (diff > max)
            {
                setLoginFailCount(userId, 0);
                return true;
            }
        }
        catch (Exception ex)
        {
            AMLog.debug("UserSessionHandler :: isUnlockTimeArrived() :: Exception occurred while checking the User unlock time has arrived for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns STATUS and TIME from AM_UserStatus as strings. With no row, STATUS is "" and TIME is
     * "-1". On a query error the Properties is empty, so the callers' getProperty defaults apply.
     */
    public Properties getUserLockDetails(String userId)
    {
        String status = "";
        String accountLockTime = "-1";
        ResultSet rs = null;
        PreparedStatement ps = null;
        Properties userLogDetails = new Properties();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS, TIME FROM AM_UserStatus WHERE USERID=?");
            ps.setInt(1, Integer.parseInt(userId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                status = rs.getString("STATUS");
                accountLockTime = rs.getString("TIME");
            }
            userLogDetails.setProperty("STATUS", status);
            userLogDetails.setProperty("TIME", accountLockTime);
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getUserLockDetails() :: Exception occurred while fetching the User locked details for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userLogDetails;
    }

    /**
     * Lock time in epoch millis, or -1 when there is no row or the query fails.
     */
    public long getLockedTime(String userId)
    {
        long time = -1L;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TIME FROM AM_UserStatus WHERE USERID=?");
            ps.setInt(1, Integer.parseInt(userId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                time = rs.getLong("TIME");
            }
        }
        catch (Exception ex)
        {
            AMLog.debug("UserSessionHandler :: getLockedTime() :: Exception occurred while fetching the account locked time for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return time;
    }

    /**
     * Computes when the lock ends as the lock time plus the timeout in ms. A timeout of 0 or less
     * counts as 5 minutes, and a lock time of 0 or less is replaced by now. Locked at 1,000,000
     * with 10 minutes gives 1,000,000 + 600,000 = 1,600,000.
     */
    public long getUnLockTime(String userId)
    {
        int lockTimeOutValue = getAccLockTimeoutValue();
        long lockedTime = getLockedTime(userId);

        lockTimeOutValue = lockTimeOutValue > 0 ? lockTimeOutValue : 5;
        lockedTime = lockedTime > 0 ? lockedTime : System.currentTimeMillis();

        long max = lockTimeOutValue * 60000;
        lockedTime = lockedTime + max;
        return lockedTime;
    }

    public boolean getAccLockEnabledStatus()
    {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.accountlockout.enabled");
    }

    public boolean getSingleUserSessionEnabledStatus()
    {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.singleusersession.enabled");
    }

    public String getSingleUserSessionBehavior()
    {
        return DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior");
    }

    /**
     * Failures allowed before lockout. An unset or non-numeric config value yields 0 after
     * logging.
     */
    public int getAccLockCountValue()
    {
        int count = 0;
        try {
            count = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count"));
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getAccLockCountValue() :: Exception occurred while fetching the maximum account lock count value . Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Lockout duration in minutes, static so it can be read without an instance. Unparsable values
     * give 0.
     */
    public static int getAccLockTimeoutValue()
    {
        int timeout = 0;
        try {
            timeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getAccLockTimeoutValue() :: Exception occurred while fetching account lock timeout value. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return timeout;
    }

    /**
     * True only when fetchUserAccountLockoutInfo reports status Locked. A missing status property,
     * as after an exception there, counts as Available.
     */
    public Boolean isUserLoginRestricted(String userName,Long userId)
    {
    	Properties lockOutInfo = fetchUserAccountLockoutInfo(userName,userId);
        return (lockOutInfo != null
				&& lockOutInfo.getProperty("status", USER_AVAILABLE).equals(LOCKED)) ? true
				: false;
    }

    /**
     * Decides whether the user may log in and builds the error reply. A Locked row has three
     * outcomes. A positive lock time with lockout enabled and not yet expired gives Locked plus a
     * message naming the unlock time. A negative lock time gives Locked with a restriction
     * message. Anything else (time 0, lockout disabled or expired) unlocks the account, clears its
     * failure count and leaves status Available.
     */
    public Properties fetchUserAccountLockoutInfo(String username,Long userId) 
    {
        Properties errorDetails = new Properties();
        	// Resolved before the try, so a failure while looking up the id reaches the caller.
        	userId = userId != null ? userId : Long.valueOf(DBUtil.getUserID(username));
        try 
        {
            String userStatus = "Available";
            // When the name or id fails validation, or the id is 0 or less, all checks are skipped
            // and status stays Available.
            if(SecurityUtil.isValid(username) && SecurityUtil.isValid(userId) &&  userId > 0) 
            {
                Properties userLockDetails = getUserLockDetails(String.valueOf(userId));
                String accountLockStatus = userLockDetails.getProperty("STATUS", "Available");
                Long accountLockTime = Long.valueOf(Long.parseLong(userLockDetails.getProperty("TIME", "-1")));
                Long accountUnLockTime = 0L;
                String message = "";
                if (SecurityUtil.isValid(accountLockStatus) && accountLockStatus.equals("Locked"))
                {
                    // When isUnlockTimeArrived finds the lock expired, it has already reset the
                    // failure count before the final branch unlocks.
                    if ((accountLockTime > 0) && (getAccLockEnabledStatus()) && (!isUnlockTimeArrived(String.valueOf(userId), accountLockTime))) 
                    {
                        // Re-reads the lock time and formats the end of the lock with
                        // SimpleDateFormat in the server's default time zone and locale.
                        accountUnLockTime = getUnLockTime(String.valueOf(userId));
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
                        String unlockTime = sdf.format(new Date(accountUnLockTime));
                        message = FormatUtil.getString("am.webclient.login.err.accountlock.text", new String[] { username }) + " "+ FormatUtil.getString("am.webclient.tooltip.accountunlocktime.text", new String[] { unlockTime });
                        AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: The user Account is Locked due to max incorrect login attempts. ");
                        userStatus = "Locked";
                    }
                    else if (accountLockTime < 0)
                    {
                        message = FormatUtil.getString("am.webclient.login.err.loginRestricted.msg.text", new String[] { username });
                        AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: Login is restricted for the \"" + username + "\" user account by the Super Admin");
                        userStatus = "Locked";
                    }
                    else if (username != null)
                    {
                        // The forcible unlock deletes the status row. The failure count is then
                        // cleared again under the name as given.
                        unlockAccount(String.valueOf(userId), username, true);
                        removeFailureCount(username);
                    }
                }
                // Error fields are added only when a message was built. accountUnLockTime is left
                // out for negative lock times, where it would still be 0.
                if (SecurityUtil.isValid(message))
                {
                    errorDetails.setProperty("errorCode", "4009");
                    errorDetails.setProperty("errorDesc", message);
                    errorDetails.setProperty("accountLockTime", String.valueOf(accountLockTime));
                    if(accountLockTime > 0) {
                        errorDetails.setProperty("accountUnLockTime", String.valueOf(accountUnLockTime));
                    }
                }
            }
            // An exception before this point leaves the Properties without a status.
            errorDetails.setProperty("status",userStatus);

        }
        catch (Exception ex)
        {
            AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: Exception while checking whether User Login is restricted for " + username + " userName. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return errorDetails;
    }

    public boolean getPwdPolicyEnabledStatus()
    {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdpolicy.enabled");
    }

    /**
     * Checks the strength pattern. Its lookaheads require at least 8 characters, a digit, a
     * lowercase and an uppercase ASCII letter, and one symbol from the listed set. userName
     * appears only in the log. A null password makes the matcher throw, which is logged and leaves
     * the result true.
     */
    public boolean checkwithRegEx(String userName, String password)
    {
        String regex = "^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[({|,`~.})'\"!@#$%^&+=_\\-\\?\\[\\]\\*\\><]).*$";
        boolean state = true;
        try
        {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(password);
            state = matcher.matches();
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: checkwithRegEx() :: Exception occurred while checking given password matches with our regex for  " + userName + " user. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Returns false when the username appears anywhere in the password, ignoring case, by sliding
     * a window of the username's length across it. With "bob" and "xBoB12", the windows are "xBo"
     * then "BoB", which matches at i=1, so the result is false. A password shorter than the name
     * returns true, and an empty name returns false. Null arguments throw before the try.
     */
    public boolean checkUserNameAsPwd(String userName, String newPassword)
    {
        int userNameLen = userName.length();
        int userPassLen = newPassword.length();
        int diff = 0;
        boolean state = true;
        try
        {
            if (userPassLen >= userNameLen)
            {
                diff = userPassLen - userNameLen;
                for (int i = 0; i <= diff; i++)
                {
                    String str = newPassword.substring(i, userNameLen + i);
                    String lstrUserName = userName.toLowerCase();
                    String lstr = str.toLowerCase();
                    if (lstrUserName.equals(lstr))
                    {
                        state = false;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: checkUserNameAsPwd() :: Exception occurred while checking Username as password for  " + userName + " user. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Stores a freshly salted hash of the password with the current time, then trims the history.
     * Failures are logged and swallowed, and the prune is then skipped.
     */
    public void updatePwdHistoryTable(int userID, String userName, String password)
    {
        long time = System.currentTimeMillis();
        PreparedStatement ps = null;
        try
        {
            String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
            Boolean isBCrypt="bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
            String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
            String hashedPassword = DefaultAuthenticationUtil.getHashedPassword(password, passwordHashingSalt,passwordHashingAlgorithm);
            // Bcrypt rows write no SALT column, since a bcrypt hash carries its own salt. Other
            // algorithms bind the salt through the placeholder wrapped by DBQueryUtil.encode,
            // matching the decodeToString used when checkForPwdHistory reads it back.
            String userPasswordQuery=(isBCrypt)?"INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM) VALUES(?,?,?,?)":"INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM,SALT) VALUES(?,?,?,?,"+DBQueryUtil.encode("?")+")";
            ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
            ps.setLong(1, userID);
            ps.setString(2, hashedPassword);
            ps.setLong(3, time);
            ps.setString(4, passwordHashingAlgorithm);
            if(!isBCrypt)
            {
                ps.setString(5,passwordHashingSalt);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            
            // Prune old passwords exceeding the configured history count
            prunePasswordHistoryForUser(userID);
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: updatePwdHistoryTable() :: Exception occurred while Updating a password in history table for  " + userName + " user. Error Message: " + e.getMessage());
            return;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Prunes stored password-history rows for the given user so only the most recent
     * {@code am.admin.usermgmt.pwdHistory.count} passwords are kept.
     * Best-effort: any failure is logged and swallowed.
     */
    public static void prunePasswordHistoryForUser(int userID)
    {
        PreparedStatement countPs = null;
        PreparedStatement deletePs = null;
        ResultSet rs = null;
        try
        {
            // A missing or non-numeric history count throws here, and the prune is skipped after
            // logging.
            int pwdHistoryCount = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdHistory.count"));
            countPs = AMConnectionPool.getPreparedStatement("SELECT count(*) FROM AM_UserPasswordHistory WHERE USERID=?");
            countPs.setInt(1, userID);
            rs = AMConnectionPool.executeQuery(countPs);
            long count = 0;
            if (rs.next())
            {
                count = rs.getLong(1);
            }
            // Deletes the oldest rows beyond the limit. With 7 rows and a count of 5, excessCount
            // is 2, and the two smallest TIME values are removed. Rows are matched by TIME within
            // the user.
            if (count > pwdHistoryCount)
            {
                long excessCount = count - pwdHistoryCount;
                String deleteQuery = "DELETE FROM AM_UserPasswordHistory WHERE USERID=? AND TIME IN (SELECT TIME FROM AM_UserPasswordHistory WHERE USERID=? ORDER BY TIME ASC LIMIT ?)";
                if (DBQueryUtil.isMssql())
                {
                    deleteQuery = "DELETE FROM AM_UserPasswordHistory WHERE USERID=? AND TIME IN (SELECT TOP (?) TIME FROM AM_UserPasswordHistory WHERE USERID=? ORDER BY TIME ASC)";
                }
                deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
                // SQL Server's TOP (?) comes before the second USERID placeholder, so the bind
                // order there is id, count, id rather than id, id, count.
                if (DBQueryUtil.isMssql())
                {
                    deletePs.setInt(1, userID);
                    deletePs.setLong(2, excessCount);
                    deletePs.setInt(3, userID);
                }
                else
                {
                    deletePs.setInt(1, userID);
                    deletePs.setInt(2, userID);
                    deletePs.setLong(3, excessCount);
                }
                AMConnectionPool.executeUpdateStmt(deletePs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: prunePasswordHistoryForUser() :: Exception occurred while pruning password history for userID: " + userID + ". Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(countPs);
            AMConnectionPool.closePreparedStatement(deletePs);
        }
    }

    /**
     * Bulk-prunes stored password-history for ALL users so only the most recent {@code newPwdHistoryCount}
     * passwords are retained for each user.
     * Best-effort: failures are logged and swallowed.
     */
    public static void prunePasswordHistoryForAllUsers(int newPwdHistoryCount)
    {
        PreparedStatement ps = null;
        try
        {
            // ROW_NUMBER numbers each user's rows newest first, and rows numbered above the limit
            // are deleted. With a limit of 3, a user with 5 rows loses the 2 oldest. A limit of 0
            // deletes all history.
            String deleteQuery = "DELETE FROM AM_UserPasswordHistory WHERE (USERID, TIME) IN (SELECT USERID, TIME FROM (SELECT USERID, TIME, ROW_NUMBER() OVER (PARTITION BY USERID ORDER BY TIME DESC) AS RN FROM AM_UserPasswordHistory) ranked WHERE ranked.RN > ?)";
            if (DBQueryUtil.isMssql())
            {
                // The SQL Server form uses a correlated EXISTS that matches USERID and TIME
                // against the ranked rows, in place of a two-column IN.
                deleteQuery = "DELETE FROM AM_UserPasswordHistory WHERE EXISTS (SELECT 1 FROM (SELECT USERID AS UID, TIME AS T, ROW_NUMBER() OVER (PARTITION BY USERID ORDER BY TIME DESC) AS RN FROM AM_UserPasswordHistory) ranked WHERE ranked.UID = AM_UserPasswordHistory.USERID AND ranked.T = AM_UserPasswordHistory.TIME AND ranked.RN > ?)";
            }
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setInt(1, newPwdHistoryCount);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: prunePasswordHistoryForAllUsers() :: Exception occurred while pruning password history for all users. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns false when the plain password validates against any stored history hash for that
     * username. It returns true otherwise, including when there is no history or the query fails.
     * A validation error on one row is logged, and the loop moves on to the next row.
     */
    public boolean checkForPwdHistory(String userName, String password)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean state = true;
        String hashedHistoryPassword = null;
        String passwordAlgorithm=null;
        String passwordSalt=null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT UPH.PASSWORD,UPH.ALGORITHM,"+DBQueryUtil.decodeToString("UPH.SALT")+" FROM AM_UserPasswordHistory UPH INNER JOIN AM_UserPasswordTable UPT ON UPT.USERID = UPH.USERID WHERE UPT.USERNAME=?");
            ps.setString(1, userName);
            rs = ps.executeQuery();
            while (rs.next())
            {
                hashedHistoryPassword = rs.getString("PASSWORD");
                passwordAlgorithm=rs.getString(2);

                // The salt column is read only for non-bcrypt rows.
                if(!"bcrypt".equalsIgnoreCase(passwordAlgorithm))
                {
                    passwordSalt=rs.getString(3);
                }
                try {
                    if (DefaultAuthenticationUtil.validateUserPassword(password, hashedHistoryPassword, passwordSalt, passwordAlgorithm)) {
                        state = false;
                        break;
                    } else {
                        continue;
                    }
                }
                catch (Exception e) {
                    AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while validating password history for  " + userName + " user. Error Message: " + e.getMessage());
                }
            }
        }
        catch (Exception ex)
        {
            AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while checking password history for  " + userName + " user. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return state;
    }

    /**
     * Checks whether the stored password accepts an empty string. Errors are logged and give
     * false.
     */
    public boolean checkForEmptyPassword(String userName)
    {
        boolean isEmpty = false;
        try
        {
            isEmpty = UserCreationUtil.authenticateUserPassword(userName, "");
        }
        catch (Exception e)
        {
            AMLog.debug("UserSessionHandler :: checkForEmptyPassword() :: Problem while checking whether " + userName + " user is having empty password. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return isEmpty;
    }
    
	/**
	 * Counts open sessions (LOGOUTTIME 0) for the name. For an admin it also counts all open
	 * sessions and returns "2 out of 5" when others exist, or just "2" otherwise. Errors return
	 * "0".
	 */
	public static String getUserActiveSessionsCount(String userName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toReturn = "0";
		long userSessionCount = 0, totalSessionCount = 0;
		try {
			boolean isAdminRole = DBUtil.isAdminRole(userName);
			String activeSessionquery = "SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0  AND USERNAME = ?";
			ps = AMConnectionPool.getPreparedStatement(activeSessionquery);
			ps.setString(1, userName);
			rs = ps.executeQuery();
			if (rs.next()) {
				userSessionCount = rs.getLong(1);
			}

			if (isAdminRole) {
				totalSessionCount = DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0");
			}

			if (totalSessionCount > userSessionCount) {
				toReturn = userSessionCount + " out of " + totalSessionCount;
			} else {
				toReturn = String.valueOf(userSessionCount);
			}
		} catch (Exception e) {
			AMLog.debug("UserSessionHandler :: getUserActiveSessionsCount :: Exception while getting active User Sessions Count :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Adds an AM_UserSession login row for the session and records its id in userSessionMap.
	 * Class-level locking keeps the seeding, insert and increment together, so concurrent calls
	 * here never read the same counter value. The counter is seeded once from MAX(SESSIONID)+1 and
	 * starts at 1 when that yields 0. reportadmin gets no row.
	 */
	public static synchronized void insertUserSessionDetails(HttpSession session, Properties sessionDetails) {
		PreparedStatement ps = null;
		try {
			if ("reportadmin".equalsIgnoreCase(sessionDetails.getProperty("USERNAME"))) {
			return;
			}
			if (sessionId == 0) {
				sessionId = DBQueryUtil.getCountValue("SELECT MAX(SESSIONID)+1 FROM AM_UserSession");
				sessionId = sessionId == 0 ? 1 : sessionId;
			}

			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserSession(SESSIONID,USERNAME,HOSTNAME,LOGINTIME,OS,BROWSER) VALUES(?,?,?,?,?,?)");
			ps.setLong(1, sessionId);
			ps.setString(2, sessionDetails.getProperty("USERNAME"));
			ps.setString(3, sessionDetails.getProperty("HOSTNAME"));
			ps.setLong(4, System.currentTimeMillis());
			ps.setString(5, sessionDetails.getProperty("OS"));
			ps.setString(6, sessionDetails.getProperty("BROWSER"));
			// The counter advances only after a successful insert. If executeUpdate throws, the
			// same id is tried on the next login.
			ps.executeUpdate();

			userSessionMap.put(session, sessionId++);

		} catch (Exception e) {
			AMLog.debug("UserSessionHandler :: insertUserSessionDetails :: Exception while inserting User Sessions Details :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Ends one session. It removes the username entry, even when other sessions remain in the set,
	 * and removes this session from the user id's set. It then closes the history row and
	 * invalidates the session in finally, so invalidation runs even if the earlier steps throw. An
	 * "already invalidated" error stays silent.
	 */
	public static void closeUserSession(String userName, String userId, String detailMsg, HttpSession session) {
		try {
			sessMap.remove(userName);
			if (sessMap.get(userId + "_list") != null) {
				Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userId + "_list");
				if (st.contains(session)) {
					st.remove(session);
				}
			}
			updateLogoutSessionDetails(detailMsg, session);
		} catch (Exception e) {
			AMLog.debug("UserSessionHandler :: closeUserSession :: Exception while getting closing User Sessions :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (session != null) {
					session.invalidate();
				}
			} catch (Exception ex) {
				String errorMessage = ex.getMessage();
				if (SecurityUtil.isValid(errorMessage) && !errorMessage.trim().toLowerCase().contains("session already invalidated")) {
					ex.printStackTrace();
					AMLog.debug("UserSessionHandler :: closeUserSession() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + errorMessage);
				}
			}
		}
	}

	/**
	 * Ends every session in the user id's set. Each is removed, its row is closed with detailMsg
	 * and it is invalidated, and a failure on one does not stop the rest. The emptied set stays in
	 * sessMap.
	 */
	public static synchronized void closeAllUserSessions(String userName, String userId, String detailMsg) {
		try {
			sessMap.remove(userName);
			HttpSession session = null;

			if (sessMap.get(userId + "_list") != null) {
				Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userId + "_list");
				if(st != null){
					// Iterating a Collections.synchronizedSet requires holding its lock. That also
					// blocks logins and timeout updates on this set until the loop ends.
					synchronized (st) {
						Iterator<HttpSession> iterator = st.iterator();
						while (iterator.hasNext()) {
							try {
								session = iterator.next();
								// Removal goes through the iterator, the only way to remove during
								// this loop without ConcurrentModificationException.
								iterator.remove();
								updateLogoutSessionDetails(detailMsg, session);
							} catch (Exception e) {
								AMLog.debug("UserSessionHandler :: closeAllUserSessions :: Exception while removing User Sessions :: " + e.getMessage());
								e.printStackTrace();
							} finally {
								try {
									if (session != null) {
										session.invalidate();
									}
								} catch (Exception ex) {
									String errorMessage = ex.getMessage();
									if (SecurityUtil.isValid(errorMessage) && !errorMessage.trim().toLowerCase().contains("session already invalidated")) {
										ex.printStackTrace();
										AMLog.debug("UserSessionHandler :: closeAllUserSessions() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + errorMessage);
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception exc) {
			AMLog.debug("UserSessionHandler :: closeAllUserSessions :: Exception while closing User Sessions :: " + exc.getMessage());
			exc.printStackTrace();
		}
	}

	/**
	 * Writes the logout time and detailMsg to the session's row, then forgets the mapping, so
	 * repeated calls update the row once. Untracked sessions, such as reportadmin's, are ignored.
	 * detailMsg is stored as given and later read as a FormatUtil key by getUserSessionData.
	 */
	public static void updateLogoutSessionDetails(String detailMsg, HttpSession session) {
		PreparedStatement ps = null;
		try {
			if (userSessionMap.containsKey(session)) {
				long currentSessionId = userSessionMap.get(session);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserSession SET LOGOUTTIME = ?, DETAILS = ? WHERE SESSIONID = ?");
				ps.setLong(1, System.currentTimeMillis());
				ps.setString(2, detailMsg);
				ps.setLong(3, currentSessionId);
				ps.executeUpdate();
				userSessionMap.remove(session);
			}
		} catch (Exception ex) {
			AMLog.debug("UserSessionHandler :: updateLogoutSessionDetails :: Exception while getting updating logout Sessions details :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Builds a JSON list of sessions. Type "active" lists open rows, and any other type lists
	 * closed rows, with logout time, details and duration added only for "history". Non-admins see
	 * only their own rows. systemadmin_enterprise and reportadmin rows are excluded for everyone.
	 */
	public static JsonArray getUserSessionData(String userName, String type, HttpSession session) {
		JsonArray toReturn = new JsonArray();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			boolean isAdminRole = DBUtil.isAdminRole(userName);

			// The caller's own session id, or -1 when this session is untracked so that no row
			// matches.
			Long trackedSessionId = userSessionMap.get(session);
			long currentSessionId = trackedSessionId != null ? trackedSessionId : -1;

			StringBuffer query = new StringBuffer();

			if ("active".equals(type)) {
				query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME FROM AM_UserSession WHERE USERNAME NOT IN ('systemadmin_enterprise','reportadmin') AND LOGOUTTIME=0");
			} else {
				query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME, LOGOUTTIME, DETAILS FROM AM_UserSession  WHERE USERNAME NOT IN ('systemadmin_enterprise','reportadmin') AND LOGOUTTIME!=0");
			}
			if (!isAdminRole) {
				query.append(" AND USERNAME = ?");
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			if (!isAdminRole) {
				ps.setString(1, userName);
			}
			rs = ps.executeQuery();

			while (rs.next()) {
				JsonObject userSessionsDetails = new JsonObject();
				try {

				long sessionId = rs.getLong("SESSIONID");
				// In the active list the caller's own row is reported with SESSIONID 0, setting it
				// apart from the other rows.
				sessionId = sessionId == currentSessionId && "active".equals(type) ? 0 : sessionId;

				userSessionsDetails.addProperty("SESSIONID", sessionId);
				userSessionsDetails.addProperty("USERNAME", rs.getString("USERNAME"));
				userSessionsDetails.addProperty("HOSTNAME", rs.getString("HOSTNAME"));
				userSessionsDetails.addProperty("OS", rs.getString("OS"));
				userSessionsDetails.addProperty("BROWSER", rs.getString("BROWSER"));
				long loginTimeInMilliseconds = rs.getLong("LOGINTIME");
				Date resultdate = new Date(loginTimeInMilliseconds);
				String loginTime = AuditUtil.formatDate(AuditUtil.AUDITTIME, resultdate);
				userSessionsDetails.addProperty("LOGINTIME", loginTime);

					if ("history".equals(type)) {
					long logoutTimeInMilliseconds = rs.getLong("LOGOUTTIME");
					resultdate = new Date(logoutTimeInMilliseconds);
					String logoutTime = AuditUtil.formatDate(AuditUtil.AUDITTIME, resultdate);
					userSessionsDetails.addProperty("LOGOUTTIME", logoutTime);
					// DETAILS holds a message key, formatted with the logout time as its argument.
					String logoutDetails = FormatUtil.getString((rs.getString("DETAILS")), new String[] { logoutTime });
						userSessionsDetails.addProperty("LOGOUTDETAILS", logoutDetails);

					// Splits the duration into days, hours, minutes and seconds, skipping zero
					// parts. 90,061,000 ms gives "1 day(s), 1 hour(s), 1 minute(s), 1 second(s).",
					// and 3,720,000 ms gives "1 hour(s), 2 minute(s)." once the trailing comma is
					// swapped for a period. Under one second the duration is empty.
					long difference = logoutTimeInMilliseconds - loginTimeInMilliseconds;
					long differenceSeconds = difference / 1000 % 60;
					long differenceMinutes = difference / (60 * 1000) % 60;
					long differenceHours = difference / (60 * 60 * 1000) % 24;
					long differenceDays = difference / (24 * 60 * 60 * 1000);

					StringBuffer str = new StringBuffer();
					if (differenceDays > 0) {
						str.append(differenceDays + " day(s), ");
					}
					if (differenceHours > 0) {
						str.append(differenceHours + " hour(s), ");
					}
					if (differenceMinutes > 0) {
						str.append(differenceMinutes + " minute(s), ");
					}
					if (differenceSeconds > 0) {
						str.append(differenceSeconds + " second(s). ");
					}

					String duration = str.toString().trim();
					int strLength = duration.length();
					if (strLength > 0) {
						duration = str.substring(0, strLength - 1) + ".";
					}
						userSessionsDetails.addProperty("DURATION", duration);
				}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				toReturn.add(userSessionsDetails);
			}
		} catch (Exception e) {
			AMLog.debug("UserSessionHandler :: getUserSessionData :: Exception while getting User Session Data. UserName: " + userName + " :: User Type: " + type + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Plugin builds and domain users never get a forced change. Otherwise the result is true only
	 * when FORCECHANGEPASSWORD is "1".
	 */
	public Boolean getForceChangePasswordStatus(String userId, String userName) {
		ResultSet rs = null;
		boolean toReturn = false;
		try {
			if (PluginUtil.isPlugin() || UserUtil.isDomainUser(userName)) {
				return toReturn;
			}
			// The id is parsed to a number by AMSecurityUtil.parseLong before it is joined into
			// the query text.
			String query = "SELECT FORCECHANGEPASSWORD FROM AM_UserPasswordTable WHERE USERID=" + AMSecurityUtil.parseLong(userId);
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				String forceChangePassword = rs.getString("FORCECHANGEPASSWORD");
				toReturn = forceChangePassword != null && "1".equals(forceChangePassword) ? true : false;
			}
		} catch (Exception ex) {
			AMLog.debug("UserSessionHandler :: getForceChangePasswordStatus() :: Problem while getting the Force Change Password value for user id: " + userId + " :: Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * True when the newest history entry is at least the configured number of whole days old.
	 * Super admins use their own day count when that key exists. Changed 10 days ago with 7
	 * configured gives true, while 6.9 days counts as 6 and gives false. No history, a missing
	 * setting or a value of 0 gives false.
	 */
	public Boolean isPasswordExpired(String userId, String userName) {
		boolean toReturn = false;
		try {
			if (PluginUtil.isPlugin() || UserUtil.isDomainUser(userName) || !DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdExpiry.enabled")) {
				return toReturn;
			}
			String query = "SELECT max(TIME) FROM AM_UserPasswordHistory WHERE USERID=" + AMSecurityUtil.parseLong(userId);
			long lastUpdatedTime = DBQueryUtil.getCountValue(query);
			String PasswordExpiredValue = (DBUtil.isSuperAdmin(userName) && DBUtil.hasGlobalConfigValue("am.admin.usermgmt.superadmin.pwdExpiry.Days")) ? DBUtil.getGlobalConfigValue("am.admin.usermgmt.superadmin.pwdExpiry.Days") : DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days");
			long PasswordExpiredDays = PasswordExpiredValue != null ? Long.parseLong(PasswordExpiredValue) : 0;
			if ((lastUpdatedTime > 0) && PasswordExpiredDays > 0) {
				long currentTime = System.currentTimeMillis();
				long difference = currentTime - lastUpdatedTime;
				long differenceDays = difference / (24 * 60 * 60 * 1000);
				toReturn = differenceDays >= PasswordExpiredDays ? true : false;
			}
		} catch (Exception ex) {
			AMLog.debug("UserSessionHandler :: isPasswordExpired() :: Problem while checking whether Password is expired user: " + userName + " :: Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}

    	/**
    	 * Starts the idle-session sweep only while userSessionTimeoutUpdated is false, and a null
    	 * argument does nothing. sessionTimeout is in seconds and becomes the default in minutes:
    	 * 1800 gives 30, 30 gives 1 (never below 1), and 0 or less gives -1. The sweep runs every
    	 * default-timeout minutes, or every 20 when sessions never expire, starting after one
    	 * interval.
    	 */
    	public synchronized void scheduleInActiveSessionRemove(Integer sessionTimeout){
		try {
			if (!userSessionTimeoutUpdated && sessionTimeout != null) {
				userSessionTimeout = sessionTimeout > 0 ? Math.max(1L, sessionTimeout / 60L) : -1L;
				long cleanupIntervalMinutes = userSessionTimeout > 0 ? userSessionTimeout : 20;
				long schedulerTime = cleanupIntervalMinutes * 60 * 1000;
				// named daemon timer thread for the periodic session cleanup
				Timer time = new Timer("APM-InactiveSessionCleanup", true);
				// Each run walks every user id. Throwable is caught because an exception escaping
				// a TimerTask ends the Timer thread and all later runs.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						try{
							ArrayList<Long> userIds = UserUtil.getAllUserIDs();
							for(Long userId : userIds){
								removeUnusedSessionForUserId(userId);
							}
						}catch(Throwable th){
							AMLog.debug("UserSessionHandler :: scheduleInActiveSessionRemove() :: Error while removing the InActive Sessions. Error Message: " + th.getMessage());
						}
					}
				};
				time.scheduleAtFixedRate(task,schedulerTime,schedulerTime);
				userSessionTimeoutUpdated = true;
				AMLog.info("UserSessionHandler :: scheduleInActiveSessionRemove() :: InActive Session Remove scheduled every " + cleanupIntervalMinutes + " minutes. Default session timeout: " + userSessionTimeout + " minutes.");
	  		}
    		} catch (Exception ex) {
				AMLog.debug("UserSessionHandler :: scheduleInActiveSessionRemove() :: Exception occured while scheduling the InActive Session Remove. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

    	/**
    	 * Invalidates this user's sessions that have been idle longer than their own max inactive
    	 * interval. It closes their history rows with the timeout message key, drops them from the
    	 * set and returns true if any were removed. Sessions with an interval of 0 or less never
    	 * expire here. A session already invalidated elsewhere is removed the same way.
    	 */
    	public synchronized Boolean removeUnusedSessionForUserId(Long userId){
		Boolean isSessionRemoved = false;
		String sessionTerminateMessage = "am.webclient.UM.session.logout.timeout.msg";
		try{
			if(SecurityUtil.isValid(userId) && sessMap.containsKey(userId + "_list")){
				Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userId + "_list");
				long lastAccessTime = 0;
				long currentTime = 0;
				Iterator<HttpSession> iterator = st.iterator();
				while (iterator.hasNext()) {
					HttpSession session = iterator.next();
					Boolean isCurrentSessionTerminated = false;
					try {
						lastAccessTime = session.getLastAccessedTime();
						currentTime = System.currentTimeMillis();

						if(session.getMaxInactiveInterval() <= 0){
							continue;
						}
						// The interval is in seconds and is scaled to millis as a long. With 1800
						// s and a last access 1,860,000 ms ago, 1,860,000 > 1,800,000, so the
						// session is invalidated.
						if (currentTime - lastAccessTime > session.getMaxInactiveInterval() * 1000L) {
							session.invalidate();
							isCurrentSessionTerminated = true;
						}
					} catch(Exception ex) {
						String errorMessage = ex.getMessage();
						if(SecurityUtil.isValid(errorMessage) && errorMessage.trim().toLowerCase().contains("session already invalidated")) {
							isCurrentSessionTerminated = true;
						} else {
							ex.printStackTrace();
							AMLog.debug("UserSessionHandler :: removeUnusedSessionForUserId() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + errorMessage);
						}
					}
					if (isCurrentSessionTerminated) {
						iterator.remove();
						updateLogoutSessionDetails(sessionTerminateMessage, session);
						isSessionRemoved = true;
					}
				}
			}
		} catch(Exception ex){
			AMLog.debug("UserSessionHandler :: removeUnusedSessionForUserId() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + ex.getMessage());
				ex.printStackTrace();
		}
		return isSessionRemoved;
	}

    	/**
    	 * Per-user timeout in minutes from the USER_SESSION_TIMEOUT profile setting. " 15 " is
    	 * trimmed to 15. An absent setting or a non-number falls back to the default
    	 * userSessionTimeout.
    	 */
    	public static int getUserSessionTimeout(long userId) {
        	try {
			String timeout = APMUserManagementDao.getUserProfileConfig(userId,"USER_SESSION_TIMEOUT");
            		return timeout != null ? Integer.parseInt(timeout.trim()) : userSessionTimeout.intValue();

        	} catch (NumberFormatException nfe) {
            		AMLog.debug("UserSessionHandler :: getUserSessionTimeout() :: Invalid session timeout for userId: " + userId);
        	}
		return userSessionTimeout.intValue();
	}

	/**
	 * Applies a new timeout in minutes to every live session of the user, with 0 or less meaning
	 * no expiry. It does nothing when the user has no session set. Sessions already invalidated
	 * are skipped through their IllegalStateException.
	 */
	public static void updateActiveSessionsTimeout(long userId, int timeoutMinutes) {
		Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userId + "_list");
		if (st == null) {
			return;
		}

		synchronized (st) {
			for (HttpSession session : st) {
					try {
					session.setMaxInactiveInterval(timeoutMinutes > 0 ? timeoutMinutes * 60 : -1);
				} catch (IllegalStateException e) {
					// session already invalidated
				}
			}
		}

		AMLog.info("UserSessionHandler :: updateActiveSessionsTimeout() :: Session timeout updated to " + timeoutMinutes + " minutes for active sessions of userId: " + userId);
	}
}
