// Stand-in for the maker's EUM library (com.calvodex.eum): the LDAP server check: bind and search (JNDI).
package com.calvodex.eum.ldap.datacollection;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Settings as the monitor keeps them ("LDAP Server", "LDAP Server Port", "UserName",
 * "Password", "Is Secured" = yes, "Timeout" seconds, "Search Base", "Search Filter"). The result:
 * script_availability (0 up), script_responsetime, ConnectionTime, and SearchTime with
 * SearchResultCount when a search base is set; a failure gives script_message.
 */
public class LDAPServerDataCollector implements DataCollectorInterface {

	private static String get(Hashtable c, String key, String def) {
		Object v = c.get(key);
		if (v == null) {
			v = c.get(key.replace(' ', '_'));
		}
		return v == null || String.valueOf(v).trim().isEmpty() ? def : String.valueOf(v).trim();
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = new HashMap();
		long start = System.currentTimeMillis();
		InitialDirContext ctx = null;
		try {
			boolean ssl = "yes".equalsIgnoreCase(get(config, "Is Secured", "no"));
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
			env.put("java.naming.provider.url", (ssl ? "ldaps://" : "ldap://") + Util.getLiteralAddress(get(config, "LDAP Server", null)) + ":" + Integer.parseInt(get(config, "LDAP Server Port", ssl ? "636" : "389")));
			String timeout = String.valueOf(Integer.parseInt(get(config, "Timeout", "30")) * 1000);
			env.put("com.sun.jndi.ldap.connect.timeout", timeout);
			env.put("com.sun.jndi.ldap.read.timeout", timeout);
			if (ssl) {
				env.put("java.naming.security.protocol", "ssl");
				env.put("java.naming.ldap.factory.socket", LDAPSSLSocketFactory.class.getName());
			}
			String user = get(config, "UserName", null);
			if (user != null) {
				env.put("java.naming.security.authentication", "simple");
				env.put("java.naming.security.principal", user);
				env.put("java.naming.security.credentials", get(config, "Password", ""));
			}
			ctx = new InitialDirContext(env);
			result.put("ConnectionTime", String.valueOf(System.currentTimeMillis() - start));
			String base = get(config, "Search Base", null);
			if (base != null) {
				long searchStart = System.currentTimeMillis();
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				NamingEnumeration e = ctx.search(base, get(config, "Search Filter", "objectclass=*"), sc);
				int count = 0;
				while (e.hasMore()) {
					e.next();
					count++;
				}
				result.put("SearchTime", String.valueOf(System.currentTimeMillis() - searchStart));
				result.put("SearchResultCount", String.valueOf(count));
			}
			result.put("script_availability", "0");
		} catch (Exception e) {
			result.put("script_availability", "1");
			// a refused or unreachable server's own message ("Connection refused"), not the naming exception's "host:port"
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			result.put("script_message", String.valueOf(cause.getMessage()));
			EUMLog.log("LDAPServerDataCollector : " + e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					// already closed
				}
			}
		}
		result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		return result;
	}
}
