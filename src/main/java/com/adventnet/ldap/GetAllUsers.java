/*
 * Lists the cn of every nmsloggers entry under the users subtree through InitCtx.ctx. It packs the
 * names into one string in the hierarchy format that JTreeX.setAllStrings parses, with a Users
 * Tree root and each user as its child.
 */
package com.adventnet.ldap;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class GetAllUsers {

    private String mysearchbase = "nmsusertree=usersstartpoint";

    public GetAllUsers() {
    }

    /**
     * With users a and b the result is Users Tree>a<>b<<<: each name gets a trailing <>, the last
     * <> is trimmed and <<< closes the hierarchy. With no users the result is Users Tree><<<.
     */
    String getAllUsers() {
        String filter = "objectclass=nmsloggers";
        String[] id = { "cn" };
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        constraints.setReturningAttributes(id);
        String toolTip = "Users Tree>";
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
                    toolTip += cn;
                    toolTip += "<>";
                }
            }
            if (toolTip.endsWith("<>")) {
                toolTip = toolTip.substring(0,toolTip.length()-2);
            }
            toolTip += "<<<";
        }
        catch (NamingException e) {
        }
        // After a NamingException, the partly built string is returned without the closing <<<.
        return  toolTip;
    }
}
