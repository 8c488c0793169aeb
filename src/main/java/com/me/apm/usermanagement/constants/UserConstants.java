package com.me.apm.usermanagement.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

/**
 * User management constants: the role permission keys (AM_GLOBALCONFIG names, "true"/"false") shown on the
 * permission settings of each role, the keys hidden on a central (admin) server or in a plugin setup, and the UI
 * text of a role.
 */
public final class UserConstants {

    private UserConstants() {
    }

    /** The built-in administrator account. */
    public static final String SUPER_ADMIN_USER = "admin"; //NO I18N

    private static final List<String> ADMIN_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
            "disableRestrictedAdmin", "allowToManageSQLJob", "allowAdminServerToManageSQLJob")); //NO I18N

    private static final List<String> DELEGATEDADMIN_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
            "allowDAdminViewAllCredentials", "allowDAdminViewAllActions", "allowDAdminAddJMXMonitors")); //NO I18N

    private static final List<String> OPERATOR_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
            "allowOperatorManage", "allowOperatorUnmanageAndReset", "allowOperatorExecuteAction", //NO I18N
            "allowOprViewAllDownTimeSchedule", "showManagedServersForOP")); //NO I18N

    /** The USERS role (read only) has no configurable permission. */
    private static final List<String> USERS_PERMISSIONS = Collections.emptyList();

    /** Keys that a central server does not offer: SQL job management belongs to the managed servers. */
    public static final Set<String> restrictedInCentralServer = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "allowToManageSQLJob"))); //NO I18N

    /** Keys that a plugin setup does not offer: there the host product owns the users and the managed servers. */
    public static final Set<String> restrictedInPluginSetup = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "disableRestrictedAdmin", "allowAdminServerToManageSQLJob", "showManagedServersForOP"))); //NO I18N

    /** The permission keys of role (ADMIN, DELEGATEDADMIN, USERS, OPERATOR); empty for any other role. */
    public static List<String> getPermissionKeyList(String role) {
        // A null role gets an empty, modifiable list rather than null.
        if (role == null) {
            return new ArrayList<String>();
        }
        switch (role.toUpperCase()) {
            case "ADMIN": //NO I18N
            // ENTERPRISEADMIN shares the ADMIN permission keys.
            case "ENTERPRISEADMIN": //NO I18N
                // A new ArrayList on each call, so callers may change the result without touching
                // the constants.
                return new ArrayList<String>(ADMIN_PERMISSIONS);
            case "DELEGATEDADMIN": //NO I18N
                return new ArrayList<String>(DELEGATEDADMIN_PERMISSIONS);
            case "OPERATOR": //NO I18N
                return new ArrayList<String>(OPERATOR_PERMISSIONS);
            case "USERS": //NO I18N
                return new ArrayList<String>(USERS_PERMISSIONS);
            default:
                // MANAGER and any other role get an empty list, though getUserRoleUIText has a
                // text for MANAGER.
                return new ArrayList<String>();
        }
    }

    /**
     * The UI text of a user's role. The built-in admin account is shown as the administrator whatever its role row
     * says; userName may be null (a group's login role). An unknown role is returned unchanged; a missing one shows
     * as "not available".
     */
    public static String getUserRoleUIText(String userName, String role) {
        // Checked before the role, so the admin account shows as Administrator even with an empty
        // or different role.
        if (SUPER_ADMIN_USER.equals(userName)) {
            return FormatUtil.getString("am.webclient.user.Administrator.text"); //NO I18N
        }
        if (role == null || role.trim().isEmpty()) {
            return FormatUtil.getString("am.webclient.role.notavailable"); //NO I18N
        }
        // Role matches ignore case here, as getPermissionKeyList's upper-casing does.
        if (role.equalsIgnoreCase("ADMIN") || role.equalsIgnoreCase("ENTERPRISEADMIN")) { //NO I18N
            return FormatUtil.getString("am.webclient.user.Administrator.text"); //NO I18N
        } else if (role.equalsIgnoreCase("DELEGATEDADMIN")) { //NO I18N
            return FormatUtil.getString("am.webclient.delegatedadmin.text"); //NO I18N
        } else if (role.equalsIgnoreCase("OPERATOR")) { //NO I18N
            return FormatUtil.getString("am.webclient.role.operator.text"); //NO I18N
        } else if (role.equalsIgnoreCase("USERS")) { //NO I18N
            return FormatUtil.getString("am.webclient.role.user.text"); //NO I18N
        } else if (role.equalsIgnoreCase("MANAGER")) { //NO I18N
            return FormatUtil.getString("am.webclient.role.manager.text"); //NO I18N
        }
        // An unknown role, such as a custom name, is shown as stored.
        return role;
    }
}
