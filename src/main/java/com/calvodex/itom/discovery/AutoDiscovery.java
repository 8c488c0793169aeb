package com.calvodex.itom.discovery;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Lists the computers of the Active Directory domain over LDAP: binds to the domain controller
 * (property ad.domaincontroller, else the LOGONSERVER of the process), searches the computer
 * objects under the domain's default naming context and returns one entry a computer, keyed by
 * its name, with DisplayName, IpAddress (its DNS host name resolved) and DeviceType (its
 * operatingSystem, "unknown" when not set). Each step is written to itomdiscoveryout.log as a
 * "FetchAllComputers -> " line. Properties ad.username / ad.password give the bind credentials
 * (anonymous bind without them).
 */
public class AutoDiscovery {

    public Map<String, Properties> permformADDiscovery() {
        Map<String, Properties> devices = new LinkedHashMap<String, Properties>();
        // With no log folder set, the log goes to the current directory.
        File logFile = new File(DiscoveryConstants.getLoggerFP() == null ? "." : DiscoveryConstants.getLoggerFP(), "itomdiscoveryout.log");
        // FileWriter with false truncates the log on each run. The writer is closed on every path.
        try (PrintWriter log = new PrintWriter(new FileWriter(logFile, false))) {
            String logonServer = System.getenv("LOGONSERVER");
            // The ad.domaincontroller property wins over LOGONSERVER. Backslashes are stripped, so
            // "\\DC01" becomes "DC01".
            String dc = DiscoveryConstants.getProperty("ad.domaincontroller", logonServer == null ? null : logonServer.replace("\\", ""));
            if (dc == null || dc.trim().isEmpty()) {
                log(log, "AD Binding failed: no domain controller known");
                return devices;
            }
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            // The port defaults to 389, plain LDAP.
            env.put(Context.PROVIDER_URL, "ldap://" + dc.trim() + ":" + DiscoveryConstants.getProperty("ad.port", "389"));
            String user = DiscoveryConstants.getProperty("ad.username", "");
            // With no user name, no authentication is set, so the bind is anonymous.
            if (!user.isEmpty()) {
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, user);
                env.put(Context.SECURITY_CREDENTIALS, DiscoveryConstants.getProperty("ad.password", ""));
            }
            DirContext ctx;
            String baseDN;
            try {
                ctx = new InitialDirContext(env);
                // The empty name reads the root entry. A missing defaultNamingContext throws here
                // and counts as a failed bind.
                baseDN = String.valueOf(ctx.getAttributes("", new String[] { "defaultNamingContext" }).get("defaultNamingContext").get());
                log(log, "AD Binding successful with " + dc);
            } catch (Exception e) {
                log(log, "AD Binding failed: " + e.getMessage());
                return devices;
            }
            try {
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // Only these three attributes are asked for, so nothing else can be read from the
                // results.
                controls.setReturningAttributes(new String[] { "name", "dNSHostName", "operatingSystem" });
                NamingEnumeration<SearchResult> results = ctx.search(baseDN, "(objectCategory=computer)", controls);
                while (results.hasMore()) {
                    Attributes attributes = results.next().getAttributes();
                    String name = value(attributes.get("name"));
                    if (name == null) {
                        // An entry without a name cannot be keyed, so it is skipped.
                        continue;
                    }
                    String host = value(attributes.get("dNSHostName"));
                    Properties device = new Properties();
                    device.setProperty("DisplayName", name);
                    device.setProperty("DeviceType", value(attributes.get("operatingSystem")) == null ? "unknown" : value(attributes.get("operatingSystem")));
                    try {
                        // With no DNS host name, the computer name is resolved instead.
                        device.setProperty("IpAddress", InetAddress.getByName(host != null ? host : name).getHostAddress());
                    } catch (Exception e) {
                        log(log, "cannot resolve " + name + ": " + e.getMessage());
                        // When resolution fails, IpAddress holds the host or computer name, not an
                        // address.
                        device.setProperty("IpAddress", host != null ? host : name);
                    }
                    // A repeated name replaces the earlier entry. The LinkedHashMap keeps the
                    // first position.
                    devices.put(name, device);
                }
                log(log, "AD Binding successful; " + devices.size() + " computers found under " + baseDN);
            } catch (Exception e) {
                // A search that fails part way keeps the computers found so far.
                log(log, "ExecuteADSearch failed: " + e.getMessage());
            } finally {
                // The context is closed whether or not the search succeeds.
                ctx.close();
            }
        } catch (Exception e) {
            // Reached when the log file cannot be opened. An empty map is returned.
            System.err.println("AutoDiscovery : " + e.getMessage());
        }
        return devices;
    }

    private static String value(Attribute attribute) throws javax.naming.NamingException {
        return attribute == null || attribute.get() == null ? null : String.valueOf(attribute.get());
    }

    private static void log(PrintWriter log, String message) {
        log.println(new Date() + " FetchAllComputers -> " + message);
        log.flush();
    }
}
