/*
 * Searches the users subtree for entries of a given object class and returns their cn values
 * joined by <>. For nmsloggers it also appends each name to EditorPanel.userVector, and for
 * nmsgroups to EditorPanel.groupVector. It uses InitCtx.ctx, which must be open before the call.
 */
package com.adventnet.ldap;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class GetAllUsersAndGroups {

    /**
     * For groups g1 and g2 the result is g1<>g2, and no match gives an empty string. Other object
     * classes still fill the string but touch neither vector.
     */
    static String getAllUsers(String objectclass) {
        String mysearchbase = "nmsusertree=usersstartpoint";
        String filter ="objectclass="+objectclass;
        String[] id = { "cn" };
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        constraints.setReturningAttributes(id);
        String toolTip = "";
        try {
            NamingEnumeration answer = InitCtx.ctx.search(mysearchbase, filter, constraints);
            while ((answer != null) && answer.hasMore()) {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attr = sr.getAttributes();
                if (attr == null) {
                    continue;
                }
                Attribute att = attr.get("cn");
                for (Enumeration e = att.getAll(); e.hasMoreElements(); ) {
                    String cn = (String)e.nextElement();
                    // This method only appends to the vectors, so a second call adds each name
                    // again.
                    if (objectclass.equals("nmsloggers")) {
                        EditorPanel.userVector.addElement(cn);
                    }
                    else if(objectclass.equals("nmsgroups")) {
                        EditorPanel.groupVector.addElement(cn);
                    }
                    toolTip += cn;
                    toolTip += "<>";
                }
            }
            if (toolTip.endsWith("<>")) {
                toolTip = toolTip.substring(0,toolTip.length()-2);
            }
        }
        catch (NamingException e) {
        }
        // A NamingException returns what was gathered so far, possibly ending in <>.
        return  toolTip;
    }
}
