/*
 * Decides whether a user may act on a given DN by reading userspermission values from the
 * directory through InitCtx.ctx. isUserAuthorised first checks the permissions stored on an entry
 * named after the user. It then checks those of each group in the user's groupname attribute, and
 * grants access as soon as one permission DN is a suffix of the target at an RDN boundary. init
 * must open the context before any check runs, and when LDAP is switched off every check is
 * granted.
 */
package com.adventnet.ldap;

import com.adventnet.management.authorization.ConfirmAuth;
import com.adventnet.management.log.SystemUtil;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

public class GetPermission implements ConfirmAuth {

    private String mysearchbase = "nmsusertree=usersstartpoint";

    public GetPermission() {
    }

    /**
     * A failure is logged but not rethrown; InitCtx has already set LDAP_STATUS to NO, so later
     * checks grant access.
     */
    public void init() {
        try {
            InitCtx.init_cxt();
        }
        catch (Exception e) {
            SystemUtil.cout.println("Init Failed, LDAP server may be down\n");
            System.err.println("Init failed, LDAP server may be down\n");
            System.err.println(e.getMessage());
        }
    }

    /**
     * Returns true whenever LDAP_STATUS is not YES (case ignored). Otherwise, a NamingException
     * during the group search or the absence of a matching permission yields false.
     */
    public boolean isUserAuthorised(String userName, String dn) {
        if (LdapConfReader.LDAP_STATUS.equalsIgnoreCase("YES")) {
            // The true flag makes attribute IDs case-insensitive; the later search matches the
            // entry whose cn is userName and returns only its groupname values.
            Attributes matchAttrs = new BasicAttributes(true);
            matchAttrs.put(new BasicAttribute("cn",userName));
            String[] requiredAttrs = { "groupname" };
            Enumeration enu = this.getPermissionOfGroup(userName);
            if ( enu != null) {
                while (enu.hasMoreElements()) {
                    String permission = (String)enu.nextElement();
                    if (this.validateDn(permission,dn)) {
                        return true;
                    }
                }
            }
            try {
                NamingEnumeration answer = InitCtx.ctx.search(mysearchbase, matchAttrs, requiredAttrs);
                while ((answer != null) && answer.hasMore()) {
                    SearchResult sr = (SearchResult)answer.next();
                    Attributes attr = sr.getAttributes();
                    Attribute of = attr.get("groupname");
                    if (of != null) {
                        enu = of.getAll();
                        while (enu.hasMoreElements()) {
                            String groupName = (String)enu.nextElement();
                            Enumeration enum1 = getPermissionOfGroup(groupName);
                            if ( enum1 != null) {
                                while (enum1.hasMoreElements()) {
                                    String permission = (String)enum1.nextElement();
                                    if (this.validateDn(permission,dn)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (NamingException e) {
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns every userspermission value of the first matching entry that has the attribute. It
     * returns null when no entry has it or the search fails.
     */
    private Enumeration getPermissionOfGroup(String groupName) {
        Attributes matchAttrs = new BasicAttributes(true);
        matchAttrs.put(new BasicAttribute("cn",groupName));
        String[] requiredAttrs = { "userspermission" };
        try {
            NamingEnumeration answer = InitCtx.ctx.search(mysearchbase, matchAttrs, requiredAttrs);
            while ((answer != null) && answer.hasMore()) {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attr = sr.getAttributes();
                if (attr != null && attr.get("userspermission") != null) {
                    Enumeration e = ((attr.get("userspermission")).getAll());
                    return e;
                }
            }
        }
        catch (NamingException e) {
        }
        return null;
    }

    /**
     * Examples: dn cn=a,o=x with ldapDn o=x leaves rest cn=a, and is granted. An empty ldapDn
     * grants any dn. dn cn=ao=x leaves cn=a with no comma and is refused.
     */
    private boolean validateDn(String ldapDn,String dn) {
        if (dn.endsWith(ldapDn)) { // check for valid access
            if (ldapDn.length() == 0) {
                return true;
            }
            String rest = dn.substring(0, dn.length() - ldapDn.length()).trim();
            if (rest.length() == 0) {
                return true;
            }
            // An odd count of backslashes before the comma means the comma is escaped, so ldapDn
            // lies inside a value: rest cn=a\, counts one backslash and returns false.
            if (rest.endsWith(",")) {
                int backslashes = 0;
                for (int i = rest.length() - 2; i >= 0 && rest.charAt(i) == '\\'; i--) {
                    backslashes++;
                }
                return (backslashes % 2) == 0;
            }
        }
        return false;
    }
}
