package com.me.apm.usermanagement.util;

import java.util.Hashtable;
import java.util.Scanner;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

/**
 * This class performs LDAP authentication using the provided connection details.
 * It reads connection parameters from the user, tests the connection with and without
 * the domain name, and displays the connection result.
 */
public class DomainAuthenticationClass {

    /**
     * Main method of the class.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        Scanner sc = new Scanner(System.in);

        try {
            // Read domain name from user.
            System.out.print("Enter the Domain name : ");
            // The trimmed value is what gets used, so a line of only spaces counts as empty and is
            // asked for again.
            String domainName = sc.nextLine().trim();
            while (domainName.isEmpty()) {
                System.out.println("Domain Name cannot be empty. Please enter a valid domain name.");
                System.out.print("Domain Name : ");
                domainName = sc.nextLine().trim();
            }

            // Read domain controller hostname from user.
            System.out.print("Enter the Domain Controller : ");
            String dnshost = sc.nextLine().trim();
            while (dnshost.isEmpty()) {
                System.out.println("Domain Controller cannot be empty. Please enter a valid domain controller hostname.");
                System.out.print("Domain Controller : ");
                dnshost = sc.nextLine().trim();
            }

            // Read username from user.
            System.out.print("Enter the username : ");
            String username = sc.nextLine().trim();
            while (username.isEmpty()) {
                System.out.println("Username cannot be empty. Please enter a valid username.");
                System.out.print("Username : ");
                username = sc.nextLine().trim();
            }

            // Read password from console.
            String password = new String(System.console().readPassword("Enter the password : ")).trim();
            while (password.isEmpty()) {
                System.out.println("Password cannot be empty. Please enter a valid password.");
                password = new String(System.console().readPassword("Password : ")).trim();
            }

            // Read port number from user.
            System.out.print("Enter the port number : ");
            String port = sc.nextLine().trim();
            // Only digits are accepted; there is no range check, so a value such as 99999 passes
            // here and fails later when the connection is attempted.
            while (port.isEmpty() || !port.matches("\\d+")) {
                if (port.isEmpty()) {
                    System.out.println("Port Number cannot be empty. Please enter a valid port number.");
                    System.out.print("Port number : ");
                }
                else {
                    System.out.println("Invalid port number. Please enter a numeric value.");
                    System.out.print("Port number : ");
                }
                port = sc.nextLine().trim();
            }

            // Read SSL option from user.
            System.out.print("Enable SSL? (Y/N) : ");
            String sslOption = sc.nextLine().trim();
            // The comparison ignores case, so "y" and "n" are accepted as well.
            while (!"Y".equalsIgnoreCase(sslOption) && !"N".equalsIgnoreCase(sslOption)) {
                System.out.println("Invalid SSL option. Please enter Y for Yes or N for No.");
                System.out.print("Enable SSL? (Y/N) : ");
                sslOption = sc.nextLine().trim();
            }
            // Y selects the ldaps scheme in both connection attempts; the port is not changed to
            // match, so the user must give the SSL port.
            boolean isSSL = "Y".equalsIgnoreCase(sslOption);
            
            // Connect without domain name.
            connect(dnshost, username, password, port, isSSL);
            
         // Connect with domain name
            connect_domain(dnshost, domainName, username, password, port, isSSL);

        }
        catch (Exception e) {
            // Reached for input failures such as a closed stdin or a missing console, not for
            // connection failures, which each connect method handles itself.
            System.out.println("Unexpected error occurred. Error Message : " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Closing the Scanner also closes System.in, so no further console input is possible
            // after main returns.
            sc.close();
        }
    }

      
    /**
     * Establishes an LDAP connection using the provided domain controller and credentials.
     *
     * @param dnshost Domain controller host name or IP address.
     * @param username Username used for authentication.
     * @param password Password used for authentication.
     * @param port LDAP port number.
     * @param isSSL Indicates whether SSL is enabled.
     * @return True if the connection is successful; false otherwise.
     */
    private static boolean connect(String dnshost, String username, String password, String port, boolean isSSL) {

        // Stays false unless the context is created, so every caught failure leads to a false
        // return.
        boolean connected = false;

        try {
            System.out.println("Connecting without Domain Name..");

            // Construct LDAP URL based on SSL option.
            String url = isSSL ? "ldaps://" : "ldap://";
            url += dnshost + ":" + port;

            // Configure LDAP connection properties.
            Hashtable props = new Hashtable();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            props.put(Context.SECURITY_AUTHENTICATION, "simple");
            // The principal is the username exactly as typed, with no domain suffix added;
            // connect_domain covers the user@domain form.
            props.put(Context.SECURITY_PRINCIPAL, username);
            // Read timeout in milliseconds, so 30000 waits up to 30 seconds for a server reply
            // before failing.
            props.put("com.sun.jndi.ldap.read.timeout", "30000");
            props.put(Context.PROVIDER_URL, url);

            // Printed before the credentials are added so that the password does not appear in the
            // property dump.
            System.out.println(System.getProperty("line.separator") + "Going to connect to LDAP : " + url + " using properties : " + props + System.getProperty("line.separator"));

            props.put(Context.SECURITY_CREDENTIALS, password);

            long startTime = System.currentTimeMillis();
            InitialLdapContext ctx = null;

            try {
                // A simple bind happens while the context is created, so getting this far without
                // an exception means the credentials were accepted.
                ctx = new InitialLdapContext(props, (Control[]) null);
                connected = true;
                System.out.println("Successfully connected to LDAP : " + url + " after : " + (System.currentTimeMillis() - startTime) + " ms");
            }
            finally {
                if (ctx != null) {
                    // The context is only needed to prove the bind worked, so it is closed
                    // straight away, whether or not the timing message is printed.
                    ctx.close();
                }
            }
        }
        catch (AuthenticationException ex) {
            // Catch order matters: the specific LDAP exceptions must come before Exception, or
            // their messages would never be shown.
            System.out.println("Authentication failed. Please verify the username and password.");
        }
        catch (CommunicationException ex) {
            System.out.println("Unable to reach the LDAP server. Please verify the Domain Controller, port number, firewall settings, and network connectivity.");
        }
        catch (Exception ex) {
            System.out.println("Unexpected error occurred. Error Message : " + ex.getMessage());
        }
        System.out.println("==========================================================================================");

        return connected;
    }

    /**
     * Establishes an LDAP connection using the provided domain name, domain controller,
     * and user credentials.
     *
     * @param dnshost    The domain controller host name or IP address.
     * @param domainName The domain name used for authentication.
     * @param username   The username used for authentication.
     * @param password   The password used for authentication.
     * @param port       The LDAP port number.
     * @param isSSL      Indicates whether SSL should be used for the connection.
     * @return True if the connection is successful; false otherwise.
     */
    private static boolean connect_domain(String dnshost, String domainName, String username, String password, String port, boolean isSSL) {

        boolean connected = false;

        try {
            System.out.println("Connecting with Domain Name..");
            String url = isSSL ? "ldaps://" : "ldap://";
            url += dnshost + ":" + port;

            // Configure LDAP connection properties.
            Hashtable props = new Hashtable();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            props.put(Context.SECURITY_AUTHENTICATION, "simple");
            props.put(Context.SECURITY_PRINCIPAL, username + "@" + domainName);
            props.put("com.sun.jndi.ldap.read.timeout", "30000");
            props.put(Context.PROVIDER_URL, url);

            System.out.println(System.getProperty("line.separator") + "Going to connect to LDAP : " + url + " using properties : " + props + System.getProperty("line.separator"));

            // Added after the printout for the same reason as in connect, keeping the password out
            // of the log line.
            props.put(Context.SECURITY_CREDENTIALS, password);

            long startTime = System.currentTimeMillis();
            InitialLdapContext ctx = null;

            try {
                ctx = new InitialLdapContext(props, (Control[]) null);
                connected = true;
                System.out.println("Connected to LDAP with domain name : " + url + " after : " + (System.currentTimeMillis() - startTime) + " ms");
            }
            finally {
                if (ctx != null) {
                    ctx.close();
                }
            }
        }
        catch (AuthenticationException ex) {
            System.out.println("Authentication failed. Please verify the username and password.");
        }
        catch (CommunicationException ex) {
            System.out.println("Unable to reach the LDAP server. Please verify the Domain Controller, port number, firewall settings, and network connectivity.");
        }
        catch (Exception ex) {
            System.out.println("Unexpected error occurred. Error Message : " + ex.getMessage());
        }

        // Unlike connect, no separator line is printed because this is the last attempt.
        return connected;
    }
}
