package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for action permissions, action queries and shell-command checks used before actions are
 * executed.
 */
public class ActionsUtil {

    /**
     * This method retrieves the email actions for the specified user
     *
     * @param userName        The username of the user
     * @param isPrivilegedUser The privileged status of the user
     * @return HashMap<String, String[]> A hashmap containing email action details for the user
     */
    public static HashMap<String, String[]> getEmailActionsForAction(String userName, boolean isPrivilegedUser) {
        HashMap<String, String[]> emailActionDetails = new HashMap<String, String[]>();
        if (!isPrivilegedUser) return emailActionDetails;
        String userId = DBUtil.getUserID(userName);
        Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
        String emailQuery = "select prof.ID,FROMADDRESS,TOADDRESS from AM_EMAILACTION email,AM_ACTIONPROFILE  prof  where email.ID=prof.ID and " +
                "email.ID in (select distinct EMAIL_ACTION_ID from AM_ATTRIBUTEACTIONMAPPER aam,AM_JREACTIONS jre where aam.ACTIONID=jre.ID and " +
                DBUtil.getCondition("aam.ID", resIds) + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(emailQuery);
            while (rs.next()) {
                String key = rs.getString("ID");
                String value[] = new String[2];
                value[0] = rs.getString("FROMADDRESS");
                value[1] = rs.getString("TOADDRESS");
                emailActionDetails.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return emailActionDetails;
    }

    public static void main(String[] args) {
    }

    /**
     * Utility method to get the list of actions that are visible for a particular user.
     *
     * @param userID               The user's ID for whom the actions are to be found.
     * @param isPrivilegedUser    Boolean value to check if the user is a privileged user.
     * @return ArrayList           ArrayList of actions that the user has permission to see.
     */
    public static ArrayList getAllActions(int userID, boolean isPrivilegedUser, int actionId) {
        String condition = "";
        String secCondition = "";
        Vector primaryMoVector = new Vector();
        Vector secondaryMoVector = new Vector();

        // Only privileged users are restricted to their own resource IDs. For any other user the
        // conditions stay empty, so every mapping for the action is returned.
        if ((isPrivilegedUser)) {
            Vector resIdList = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            Map<String, List<Long>> classifiedResIdList = AMSecondaryManagedObjectUtil.getSegregatedListByResourceId(resIdList);
            primaryMoVector = new Vector(classifiedResIdList.get("AM_ManagedObject"));
            secondaryMoVector = new Vector(classifiedResIdList.get("AM_Secondary_ManagedObject"));
            condition = " and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", primaryMoVector);
            secCondition = " and " + DBUtil.getCondition("AM_Secondary_ManagedObject.RESOURCEID", secondaryMoVector);
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                + "AM_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_ManagedObject.TYPE as MOTYPE, "
                + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME, PARENT.DISPLAYNAME "
                + "AS DISP FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_ManagedObject "
                + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                + "INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                + "AND AM_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID "
                + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_ManagedObject.RESOURCEID "
                + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
        query.append(condition);
        query.append(" AND ACTIONID=");
        query.append(actionId);
        // A privileged user with no secondary resources gets no secondary select at all. Everyone
        // else gets both parts.
        if ((isPrivilegedUser) && !SecurityUtil.isValidList(secondaryMoVector)) {
            // do nothing
        } else {
            query.append(" UNION ALL SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                    + "AM_Secondary_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_Secondary_ManagedObject.TYPE as MOTYPE, "
                    + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME, PARENT.DISPLAYNAME "
                    + "AS DISP FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_Secondary_ManagedObject "
                    + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_Secondary_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                    + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                    + "INNER JOIN AM_Secondary_ManagedObject ON AM_Secondary_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "
                    + "AND AM_Secondary_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                    + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                    + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                    + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
            query.append(secCondition);
            query.append(" AND ACTIONID=");
            query.append(actionId);
        }
        // ORDER BY applies to the whole UNION result. It relies on both selects using the same
        // aliases and the same column order.
        query.append(" ORDER BY SEVERITY, MODISPLAYNAME, MOTYPE, ATTDISPLAYNAME");

        ArrayList rows = DBUtil.getRows(query.toString());

        return rows;
    }

    /*
     * Returns actions for particular Id.
     */
    /**
     * Utility method to get the list of actions that are visible for a particular user.
     *
     * @param userID               The user's ID for whom the actions are to be found.
     * @param isPrivilegedUser    Boolean value to check if the user is a privileged user.
     * @return ArrayList           ArrayList of actions that the user has permission to see.
     */
    public static ArrayList getAllActionsForId(int userID, boolean isPrivilegedUser, int id) {
        String condition = "";
        String secCondition = "";
        Vector primaryMoVector = new Vector();
        Vector secondaryMoVector = new Vector();

        if ((isPrivilegedUser)) {
            Vector resIdList = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            Map<String, List<Long>> classifiedResIdList = AMSecondaryManagedObjectUtil.getSegregatedListByResourceId(resIdList);
            primaryMoVector = new Vector(classifiedResIdList.get("AM_ManagedObject"));
            secondaryMoVector = new Vector(classifiedResIdList.get("AM_Secondary_ManagedObject"));
            condition = " and " + DBUtil.getCondition("RESOURCEID", primaryMoVector);//No I18N
            secCondition = " and " + DBUtil.getCondition("RESOURCEID", secondaryMoVector);//No I18N
        }
        StringBuilder query = new StringBuilder();
        //ACTION ID, ID-MO's ID, ATTRIBUTE-ATTRIBUTE ID
        query.append("select ACTIONID,ID,AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, " +//No I18N
                "SEVERITY,mo.DISPLAYNAME as MODISPLAYNAME,mo.TYPE as MOTYPE," + //No I18N
                "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME from " + //NO I18N
                "AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES,AM_ManagedObject mo " + //No I18N
                "LEFT OUTER JOIN AM_ManagedResourceType " +
                "ON mo.TYPE=AM_ManagedResourceType.RESOURCETYPE " + //No I18N
                "where AM_ATTRIBUTEACTIONMAPPER.ID=RESOURCEID " + //No I18N
                "and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE"); //No I18N
        query.append(condition);
        query.append(" and ID=");
        query.append(id);
        if ((isPrivilegedUser) && !SecurityUtil.isValidList(secondaryMoVector)) {
            // do nothing
        } else {
            // the select list matches the eight columns of the first select
            query.append(" UNION ALL SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                    + "AM_Secondary_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_Secondary_ManagedObject.TYPE as MOTYPE, "
                    + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME "
                    + "FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_Secondary_ManagedObject "
                    + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_Secondary_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                    + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                    + "INNER JOIN AM_Secondary_ManagedObject ON AM_Secondary_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "
                    + "AND AM_Secondary_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                    + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                    + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                    + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
            query.append(secCondition);
            query.append(" and ID=");
            query.append(id);
        }
        query.append(" order by SEVERITY,MODISPLAYNAME,MOTYPE,ATTDISPLAYNAME");

        ArrayList rows = DBUtil.getRows(query.toString());

        return rows;
    }

    /**
     * Method to get list of email actions, leaving out the admin email action on the admin server
     *
     * @return ArrayList of Properties with label and value
     */
    public static ArrayList getEmailActionList() {
        ResultSet set = null;
        new Vector<Properties>();
        Properties dataProps = new Properties();
        ArrayList rows = new ArrayList();
        //creation of None property
        dataProps.setProperty("label", FormatUtil.getString("None"));  //No I18N
        dataProps.setProperty("value", String.valueOf(0));  //No I18N
        rows.add(dataProps);
        String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";    //No I18N
        // On the admin server the profile named ADMINEMAIL is left out of the list.
        if (EnterpriseUtil.isAdminServer())
            query += " and AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";    //No I18N
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            AMLog.info("getActions :: Managed Server Settings :: " + query);  //No I18N
            while (set.next()) {
                String labelvalue = set.getString(2) + ":(" + set.getString(3) + ")";
                dataProps = new Properties();
                dataProps.setProperty("label", labelvalue); //No I18N
                dataProps.setProperty("value", String.valueOf(set.getInt(1))); //No I18N
                rows.add(dataProps);
            }
        } catch (Exception exp) {
            AMLog.info("getActions :: Managed Server Settings :  Exception ", exp);  //No I18N
            exp.printStackTrace();
        } finally {
            if (set != null) {
                AMConnectionPool.closeStatement(set);
            }
        }
        return rows;
    }

    /**
     * Utility method to check if user has permission to see an action.
     *
     * @param userName The username of the user for which actions are to be found.
     * @param actionID The ID of the action in question.
     * @return boolean Whether the action under this ID is visible for the user.
     */
    public static boolean isUserPermittedAction(String userName, int actionID) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            if ("admin".equals(userName) || (!DBUtil.isDelegatedAdminEnabled() && ("ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole)))) {    //No I18N
                return true;
            }
            if ("USERS".equals(userRole) || "DEMO".equals(userRole) || "REPORTER".equals(userRole) || ("OPERATOR".equals(userRole) && !DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction"))) {    //No I18N
                return false;
            }
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            if (!isUnderPrivilegedUser) {
                return true;
            }
            int userID = Integer.parseInt(DBUtil.getUserID(userName));
            ArrayList<ArrayList<String>> actionsList = getAllActions(userID, isUnderPrivilegedUser, actionID);
            for (ArrayList<String> actionsDetails : actionsList) {
                AMLog.info("ActionsUtil : isUserPermittedAction. Action details for userID :" + userID + ", isUnderPrivilegedUser :" + isUnderPrivilegedUser + " actionId :" + actionID + " is : " + actionsDetails);
                // Column 0 of each row is ACTIONID.
                if (String.valueOf(actionID).equalsIgnoreCase(actionsDetails.get(0))) {
                    actionAllowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : isUserPermittedAction. Error occurred while get Actions for username :" + userName + " actionId :" + actionID + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if a user can view/execute actions
     *
     * @param userName User name to check for privilege
     * @return Whether the user has privileges to see/execute actions.
     */
    public static boolean canUserViewExecuteActions(String userName) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            if ("admin".equals(userName) || ("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole))) {  //Admin and enterprise admin should have access to perform actions  //No I18N
                return true;
            } else if ("DELEGATEDADMIN".equals(userRole)) {   //No I18N
                return DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions");    //No I18N
            } else if ("USERS".equals(userRole) || "DEMO".equals(userRole) || "REPORTER".equals(userRole)) {   //NO I18N
                return false;
            } else if ("OPERATOR".equals(userRole)) {   //NO I18N
                return DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction");
            }
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            // Any other privileged user is refused. Any other non-privileged user is allowed.
            if (isUnderPrivilegedUser) {
                return actionAllowed;
            }
            return true;
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : canUserViewExecuteActions. Error occurred while getting privileges for user to view/execute actions" + userName);
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if the passed action ID is viewable for a user
     *
     * @param userName The username of the user for which actions are to be found.
     * @param id       The ID of the action in question.
     * @return boolean Whether the action under this ID is visible for the user.
     */
    public static boolean canUserViewExecuteActionID(String userName, int id) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            int userID = Integer.parseInt(DBUtil.getUserID(userName));
            ArrayList<ArrayList<String>> actionsList = getAllActionsForId(userID, isUnderPrivilegedUser, id);
            for (ArrayList<String> actionsDetails : actionsList) {
                AMLog.debug("ActionsUtil : canUserViewExecuteActionID. Action details for userID :" + userID + ", isUnderPrivilegedUser :" + isUnderPrivilegedUser + " Id :" + id + " is : " + actionsDetails);
                // Column 1 of each row is the mapper's ID.
                if (String.valueOf(id).equalsIgnoreCase(actionsDetails.get(1).toString())) {
                    actionAllowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : canUserViewExecuteActionID. Error occurred while get Actions for username :" + userName + "ID:" + id + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if a command is blacklisted.
     * This involves checking against a known list of blacklisted commands,
     * handling special shell parsing like pipes and semicolons.
     *
     * @param command The command string to be checked
     * @param mode The execution mode (e.g., "local")
     * @return true if the command is blacklisted, false otherwise
     */
    public static boolean isBlacklistedCommand(String command, String mode) {
        String blackListedCommandsArray[] = null;
        Properties blackListCommands = Constants.blackListedCommands;
        String[] splitTokenArray = {"\\|", "\\&", "\\;"};

        // A Windows host in local mode is checked against the Windows list, and other local hosts
        // against the Linux list. Any other mode is checked against both lists combined.
        if (isWindows(mode)) {
            String blackListedCommands = (String)blackListCommands.get("windows_commands");
            blackListedCommandsArray = blackListedCommands.split(",");
        } else if (mode.equals("local")) {
            blackListedCommandsArray = ((String)blackListCommands.get("linux_commands")).split(",");
        } else {
            String blackListCommandsForAll = (String)blackListCommands.get("windows_commands") + "," + (String)blackListCommands.get("linux_commands");
            blackListedCommandsArray = blackListCommandsForAll.split(",");
        }

        // The command is split on each separator separately, not on all three at once. Any part
        // that follows a |, & or ; still starts a piece in the pass for that separator. The first
        // part is checked in every pass.
        for (int i = 0; i < splitTokenArray.length; i++) {
            String[] commandArray = command.split(splitTokenArray[i]);
            for (String splitedCommand : commandArray) {
                for (String blackCommand : blackListedCommandsArray) {
                    // The match is a trimmed, case-insensitive prefix test, so an entry also
                    // matches longer words that begin with it. An empty entry in the configured
                    // list would match every command.
                    if (splitedCommand.trim().toLowerCase().startsWith(blackCommand.toLowerCase())) {
                        // command is blacklisted
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Utility method to check if a command starts with a dollar tag.
     *
     * @param command The command string to be checked
     * @return true if the command starts with a dollar tag, false otherwise
     */
    public static boolean doesStartWithDollartTag(String command) {
        // Ignores any leading run of backslashes, single or double quotes and whitespace, then
        // allows an optional backslash before the $. For example, $HOME, "$X" and  \$x match,
        // while echo $x does not. matches() must cover the whole string.
        String regex = "^[\\\\'\"\\s]*\\\\?\\$.*";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(command);

        if(matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Utility method to check if a directory is blacklisted.
     *
     * @param directory The directory path to be checked
     * @param mode The execution mode (e.g., "local")
     * @return true if the directory is blacklisted, false otherwise
     */
    public static boolean isBlacklistedDirectory(String directory, String mode) {
        if (isWindows(mode)) {
            // This branch only runs on Windows, where File.separator is a backslash, so it matches
            // paths that begin with two backslashes.
            return directory.startsWith(String.valueOf(File.separator + File.separator));
        } else if (mode.equals("local")) {
            return directory.contains("smb-share:server=") || directory.contains("share=sharing");
        }
        // Modes other than local are never treated as blacklisted here.
        return false;
    }

    /**
     * Splits the command shell-style, quotes every token that holds a $ or a space, and rejoins
     * the tokens with single spaces. For example, echo "a b" $HOME becomes echo 'a b' '$HOME'.
     * Tokens without those characters pass through unchanged. On any exception the original
     * command is returned.
     */
    public static String sanitizeCmd(String command) {
        try {
            String []commandArr = splitWithSpaceConsideringQuotes(command);
            StringBuilder sanitizedCMD = new StringBuilder();
            for (String cmd : commandArr) {
                // After splitting, a token can only contain a space if it came from a quoted or
                // escaped part of the input. The surrounding quotes have already been removed by
                // this point.
                if (cmd.indexOf('$') != -1 || cmd.indexOf(' ') != -1) {
                    cmd = sanitizeCmdArgForShell(cmd);
                }
                sanitizedCMD.append(cmd).append(' ');
            }
            return sanitizedCMD.toString().trim();
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : sanitizeCmd. Error occurred while sanitizing the command : " + command + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return command;
    }

    /**
     * Sanitizes a command-line argument for safe use in shell contexts.
     *
     * @param cmd command argument
     * @return sanitized string safe for single-quoted contexts
     */
    public static String sanitizeCmdArgForShell(String cmd) {
        try {
            if (cmd == null || cmd.isEmpty()) {
                return "''";
            }
            cmd = cmd.trim();
            int length = cmd.length();
            int start = 0;
            int end = length;

            // Check if the string is wrapped in quotes
            if (length > 2 && ((cmd.charAt(0) == '"' && cmd.charAt(length - 1) == '"')
                    || (cmd.charAt(0) == '\'' && cmd.charAt(length - 1) == '\''))) {
                start = 1;
                end = length - 1;
            }

            StringBuilder sb = new StringBuilder(length + 16);
            boolean inQ = false;

            for (int i = start; i < end; i++) {
                char c = cmd.charAt(i);

                // The segment is opened once, before the first character. It is never closed
                // inside the loop, because the '\'' sequence closes and reopens the quotes by
                // itself.
                if (!inQ) { // open single-quote segment
                    sb.append('\'');
                    inQ = true;
                }

                // A backslash is removed and the character after it is copied as is, so a\$b
                // becomes 'a$b'. A backslash in the last position has no following character and
                // is kept literally.
                if (c == '\\' && i < end - 1) {
                    char next = cmd.charAt(i + 1); // strip backslash before next char
                    i++;
                    if (next == '\'') {
                        sb.append("'\\''"); // escaped single-quote
                    } else {
                        sb.append(next);
                    }
                } else if (c == '\'') {
                    // end quote, append escaped single-quote, then reopen
                    sb.append("'\\''");
                } else {
                    sb.append(c);
                }
            }

            if (inQ) {
                sb.append('\''); // close final single-quote segment
            }
            return sb.toString();
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : sanitizeCmdArgForShell. Error occurred while sanitizing the command argument : " + cmd + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * This method splits a command string into individual tokens based on spaces,
     * preserving content within single or double quotes. It also handles escaped characters.
     *
     * @param input String that needs to be split.
     * @return input string split into tokens
     */
    public static String[] splitWithSpaceConsideringQuotes(String input) {
        // A backslash escapes the next character even inside single quotes, because the escaping
        // check runs before the quote checks. This is unlike a POSIX shell.
        try {
            List<String> tokens = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            boolean inSingle = false, inDouble = false, escaping = false;

            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);

                if (escaping) {
                    sb.append(c);
                    escaping = false;
                    continue;
                }

                if (c == '\\') {
                    escaping = true;
                    continue;
                }

                // Quote characters are consumed and never copied. Quoted text joins the adjacent
                // unquoted text, so a"b c" gives the single token ab c.
                if (inSingle) {
                    if (c == '\'') {
                        inSingle = false;
                    } else {
                        sb.append(c); // Preserve spaces inside quotes
                    }
                    continue;
                }

                if (inDouble) {
                    if (c == '"') {
                        inDouble = false;
                    } else {
                        sb.append(c); // Preserve spaces inside quotes
                    }
                    continue;
                }

                // Handle quotes
                if (c == '\'') {
                    inSingle = true;
                    continue;
                } else if (c == '"') {
                    inDouble = true;
                    continue;
                }

                // Handle Space
                if (Character.isWhitespace(c)) {
                    if (sb.length() > 0) {
                        tokens.add(sb.toString());
                        sb.setLength(0);
                    }
                } else {
                    sb.append(c);
                }
            }

            // Add the final token if not empty
            if (sb.length() > 0) {
                tokens.add(sb.toString());
            }

            return tokens.toArray(new String[0]);
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : splitWithSpaceConsideringQuotes. Error occurred while splitting the command with space considering quotes for command : " + input + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return new String[] { input }; // return the input string as a single token
    }

    /**
     * Checks if the mode is local and the operating system is Windows.
     *
     * @param mode The execution mode
     * @return true if the mode is local and the OS is Windows, false otherwise
     */
    private static boolean isWindows(String mode) {
        // Only local mode can count as Windows, because remote modes say nothing about the host
        // this code runs on.
        String osName = System.getProperty("os.name");
        if ("local".equals(mode) && (osName.startsWith("Windows") || osName.startsWith("windows"))) {
            return true;
        }
        return false;
    }

}
