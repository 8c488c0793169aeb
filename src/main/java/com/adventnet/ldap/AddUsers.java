/*
 * Builds one directory entry from the given values and creates it under the users subtree through
 * the shared InitCtx.ctx context, which must already be open. Any failure is shown to the user in
 * an error dialog and turned into a false result.
 */
package com.adventnet.ldap;

import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.swing.JOptionPane;

class AddUsers {

    /**
     * Returns true only when the entry was created. Each element of groupNames becomes one value
     * of the multi-valued groupname attribute, so a vector holding admin and ops yields
     * groupname=admin and groupname=ops.
     */
    static boolean addEntryToDir(String objectClass, String cn, String sn, String[] perm, Vector groupNames) {
        BasicAttribute objectclass = new BasicAttribute("objectclass", objectClass);
        BasicAttribute name = new BasicAttribute("cn", cn);
        Attributes entry = new BasicAttributes();
        entry.put(objectclass);
        entry.put(name);
        BasicAttribute lastName = new BasicAttribute("sn", sn);
        entry.put(lastName);
        if (groupNames.size() > 0) {
            Attribute groups = new BasicAttribute("groupname", (String)groupNames.elementAt(0));
            for (int i = 1; i < groupNames.size(); i++) {
                groups.add((String)groupNames.elementAt(i));
            }
            entry.put(groups);
        }
        else {
            // An empty group vector still stores groupname with a single empty value, whereas an
            // empty perm array leaves userspermission out of the entry.
            BasicAttribute grpAttr = new BasicAttribute("groupname", "");
            entry.put(grpAttr);
        }
        if (perm.length > 0) {
            Attribute permission  = new BasicAttribute("userspermission", perm[0]);
            for (int i = 1; i < perm.length; i++) {
                permission.add(perm[i]);
            }
            entry.put(permission);
        }
        // The cn text is inserted as given, so jsmith gives cn=jsmith,nmsusertree=UsersStartPoint.
        String dn = "cn=" + cn + ",nmsusertree=UsersStartPoint";
        boolean result = false;
        try {
            InitCtx.ctx.createSubcontext(dn, entry);
            result = true;
        }
        catch (NameAlreadyBoundException e) {
            // A name that already exists lands here rather than in the general NamingException
            // branch, because this catch is checked first.
            JOptionPane.showMessageDialog(null,"Id already exists","Error Message",JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        catch (NamingException e) {
            JOptionPane.showMessageDialog(null,"Problem in Adding : "+e.getMessage(),"Error Message",JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        return result;
    }
}
