/*
 * Holds the single directory context that the other classes share, opened from the LdapConfReader
 * settings with simple authentication. ctx stays null until init_cxt succeeds.
 */
package com.adventnet.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

class InitCtx  {
    public static DirContext ctx = null;
    private static Hashtable env;

    static void init_cxt() throws Exception {
        try {
            env = new Hashtable(5,0.75f);
            env.put(Context.INITIAL_CONTEXT_FACTORY, LdapConfReader.INITCTX);
            env.put(Context.PROVIDER_URL, LdapConfReader.MY_SERVICE);
            env.put(Context.SECURITY_AUTHENTICATION,"simple");
            env.put(Context.SECURITY_PRINCIPAL, LdapConfReader.MGR_DN);
            env.put(Context.SECURITY_CREDENTIALS,LdapConfReader.MGR_PW);
            ctx = new InitialDirContext (env);
        }
        catch (Exception e) {
            // Marking LDAP as off before rethrowing makes GetPermission grant every request
            // instead of querying a context that failed to open.
            LdapConfReader.LDAP_STATUS = "NO";
            throw e;
        }
    }
}
