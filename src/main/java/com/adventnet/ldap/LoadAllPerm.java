package com.adventnet.ldap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/** Reads the permission tree (nmsperms entries) of the LDAP directory as a JTreeX hierarchy string. */
class LoadAllPerm {

    /**
     * The permissions below base as "root>perm1>subperm<<>perm2<": each entry's shortname, '>'
     * before each child and '<' after it.
     */
    String getAllPerm(String base) {
        StringBuffer sb = new StringBuffer("Permissions");
        addChildren(base, sb);
        return sb.toString();
    }

    private void addChildren(String base, StringBuffer sb) {
        SearchControls constraints = new SearchControls();
        // One level per search. The recursion below walks the tree depth-first so the string
        // nests, e.g. A with child B gives "Permissions>A>B<<".
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        constraints.setReturningAttributes(new String[] { "shortname" });
        try {
            NamingEnumeration answer = InitCtx.ctx.search(base, "(objectclass=nmsperms)", constraints);
            while ((answer != null) && answer.hasMore()) {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attr = sr.getAttributes();
                Attribute shortName = (attr == null) ? null : attr.get("shortname");
                // An entry without shortname is skipped with its whole subtree.
                if (shortName == null) {
                    continue;
                }
                sb.append('>').append((String)shortName.get());
                // A relative name is joined to base to give the full name of the next search base.
                addChildren(sr.isRelative() ? sr.getName() + "," + base : sr.getNameInNamespace(), sb);
                // The '<' goes after the children so each entry closes after its subtree.
                sb.append('<');
            }
        }
        catch (NamingException e) {
        }
    }
}
