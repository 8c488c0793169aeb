/*
 * Provides discovery, connection testing and data collection for an LDAP server. discover reuses
 * the generic port probe and, when the port answers, adds default LDAP fields. CheckAuthentication
 * validates the timeout, opens a directory context through getInitialContext and turns failures
 * into localized messages. callMain hands a copy of the properties to the library LDAP collector.
 * getInitialContext rebuilds the JNDI environment on each call, and searchAttributes runs a
 * subtree search on a cached DirContext and compares the attribute values it finds.
 */
package com.adventnet.appmanager.server.framework.ldap;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.ldap.datacollection.LDAPSSLSocketFactory;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPServerDataCollector implements CustomDCInf,
		DiscoveryInterface {
	/**
	 * Created lazily by searchAttributes and kept for later searches on the same instance.
	 */
	private DirContext ctx = null;
	private String initCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * These fields start as defaults. getInitialContext overwrites the port, user, password and
	 * URL on each call, and the timeout only when a Timeout is given.
	 */
	private String providerURL = "ldap://localhost:389";
	private String userCN = "root";
	private String userPW = "public";
	private String ldapTimeOut = "1000";
	private String authType = "Simple";
	private int ldapPort = 389;

	@Override
	public Properties discover(Properties config) {
		// The probe accepts the port under either key: "LDAP Server Port" is copied into "port"
		// only when "port" is absent.
		if (!config.containsKey("port")
				&& config.containsKey("LDAP Server Port")) {
			config.setProperty("port",
					config.getProperty("LDAP Server Port"));
		}
		PortDataCollector dc = new PortDataCollector();
		HashMap discoveryResult = dc.discover(config);
		AgentUtil eumHandler = AgentUtil.getInstance();
		Properties toreturn = eumHandler.getDiscoveryResultAsProps(discoveryResult);
		// Only a reachable port (availability "1") adds the parent flag, a default search base,
		// and the host and port under the LDAP field names.
		if (toreturn.getProperty("availability").equals("1")) {
			toreturn.setProperty("isParent", "true");
			toreturn.setProperty("Search Base", "dc=example,dc=com");
			if (config.containsKey("host")) {
				toreturn.setProperty("LDAP Server", config
						.getProperty("host"));
			}
			if (config.containsKey("port")) {
				toreturn.setProperty("LDAP Server Port", config
						.getProperty("port"));
			}
		}

		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		String result = "";
		try {
			Hashtable config = new Hashtable();
			// Works on a Hashtable copy and adds "mid" as the string form of resourceid before the
			// keys are formatted, so the caller's Properties stay unchanged.
			config.putAll(props);
			if (config.containsKey("resourceid")) {
				config.put("mid", config
						.get("resourceid")
						+ "");
			}
			AMLog
					.debug(config.get("resourceid")
							+ " [ DC in  APPMAnager ] ");
			config = AgentUtil.getInstance().getFormattedKeys(config);
			DataCollectorInterface dcinf = new com.calvodex.eum.ldap.datacollection.LDAPServerDataCollector();
			HashMap res = dcinf.startDatacollection(config);
			result = AgentUtil.getInstance().getResultString(res);
			System.out.println("[LDAP DC in APPSERVER ] Result :  " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		// A non-blank Timeout must parse as a non-negative integer. For example, "-5" or "abc"
		// fails at once with the timeout message and no connection is attempted. A missing or
		// blank value skips this check.
		if (props.getProperty("Timeout") != null && !props.getProperty("Timeout").trim().equals("")) {
			boolean isValidTimeout = true;
			try {
				int timeOut = Integer.parseInt(props.getProperty("Timeout"));
				if(timeOut < 0) {
					isValidTimeout = false;
				}
			}catch(Exception ex) {
				isValidTimeout = false;
			}
			if(!isValidTimeout) {
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.conftimeout"));
				return props;
			}
		}
		try {
			getInitialContext(props);
			props.put("authentication", "passed");
		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception's toString is searched for known fragments in a fixed order, and the
			// first match wins. The SSL bind message needs both "simple bind failed" and
			// "SSLHandshakeException".
			String error = ex.toString();

			String errorMsg = "";
			AMLog.debug("LDAPServer : Unable to get connection with LDAP Server  "+ EnterpriseUtil.temporaryProperties((Properties) props.clone()));
			props.put("authentication", "failed");
			if (error.indexOf("UnknownHostException") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.unknownhost.exception");
			} else if (error.indexOf("Connection refused") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.connection.refused");
			} else if (error.indexOf("Invalid Credentials") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.invalid.credentials");
			} else if (error
					.indexOf("unable to find valid certification path to reque") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.invalidcrt.exception");
			} else if (error.indexOf("simple bind failed") != -1
					&& error.indexOf("SSLHandshakeException") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.bind.exception");
			} else if (error.indexOf("DN with no password") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.url.nopassword");
			} else {
				errorMsg = FormatUtil.getString("am.ldap.url.connect");
			}
			props.put("error", errorMsg);
		}
		return props;

	}

	public DirContext getInitialContext(Properties propValues)
			throws Exception {

		Properties props = new Properties();
		String hostName = propValues.getProperty("LDAP Server");
		// A port that does not parse throws here; CheckAuthentication then reports it with the
		// generic connect message, because no other fragment matches.
		ldapPort = Integer.parseInt(propValues.getProperty("LDAP Server Port"));
		userCN = propValues.getProperty("UserName");
		userPW = propValues.getProperty("Password");
		String SSL = propValues.getProperty("Is Secured");
		boolean isSSL = (SSL.equals("yes") ? true : false);

		if (propValues.getProperty("Timeout") != null
				&& !propValues.getProperty("Timeout").equals("")) {
			// Timeout is given in seconds and converted to milliseconds for the JNDI connect
			// timeout, so "5" becomes "5000".
			int time = Integer.parseInt(propValues.getProperty("Timeout"));
			ldapTimeOut = new Integer(time * 1000).toString();
		}
		if (isSSL) {
			providerURL = new StringBuffer("ldaps://").append(hostName).append(
					":").append(ldapPort).toString();
			props.put("java.naming.security.protocol", "ssl");
			props.put("java.naming.ldap.factory.socket",
					LDAPSSLSocketFactory.class.getName());
		} else {
			providerURL = new StringBuffer("ldap://").append(hostName).append(
					":").append(ldapPort).toString();
		}

		props.put("java.naming.factory.initial", initCTX);
		props.put("java.naming.provider.url", providerURL);
		props.put("java.naming.security.authentication", authType);
		props.put("com.sun.jndi.ldap.connect.timeout", ldapTimeOut);

		// Principal and credentials are set only when a user name is given, and a null password is
		// sent as an empty string.
		if (userCN != null && !userCN.equals("")) {
			props.put("java.naming.security.principal", userCN);
			props.put("java.naming.security.credentials", userPW == null ? ""
					: userPW);
		}
		return new InitialDirContext(props);
	}

	/**
	 * Runs a subtree search under Search Base with Search Filter, which defaults to objectclass=*.
	 * With checkResult false, it returns true as soon as the search runs, with no counting or
	 * searchrowcount line. Otherwise it compares each Matching Attribute value with Search Result
	 * using Filter Condition. The result starts true and flips to false at the first value that is
	 * equal, unequal or containing, as the condition requires. For example, "equals" with a
	 * matching value returns false.
	 */
	public boolean searchAttributes(Properties prop, boolean checkResult,
			StringBuffer glsData) throws NamingException {
		boolean toReturn = true;
		String mySearchBase = prop.getProperty("Search Base");
		String myfilter = prop.getProperty("Search Filter");
		String filterCondition = prop.getProperty("Filter Condition");
		int numofrow = 0;

		if (myfilter == null || myfilter.equals("")) {
			myfilter = "objectclass=*";
		}

		SearchControls constraints = new SearchControls();
		NamingEnumeration results = null;
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try {
			if (ctx == null) {
				ctx = getInitialContext(prop);
			}
			if (!checkResult) {
				results = ctx.search(mySearchBase, myfilter, constraints);
				return true;
			}

			String matchingAttr = prop.getProperty("Matching Attribute");
			String matchingValue = prop.getProperty("Search Result");

			String[] attrIDs = { matchingAttr };
			constraints.setReturningAttributes(attrIDs);
			results = ctx.search(mySearchBase, myfilter, constraints);

			while (results != null && results.hasMoreElements()) {
				numofrow++;
				SearchResult sr = (SearchResult) results.nextElement();
				Attributes attr = sr.getAttributes();
				NamingEnumeration ne = attr.getAll();

				while (ne.hasMore()) {
					Attribute att = (Attribute) ne.next();
					Enumeration vals = att.getAll();

					while (vals.hasMoreElements()) {
						String attrValue = (String) vals.nextElement();
						if (toReturn) {
							if (filterCondition.equals("equals")) {
								toReturn = !attrValue.equalsIgnoreCase(matchingValue);
							} else if (filterCondition.equals("notequals")) {
								toReturn = attrValue
										.equalsIgnoreCase(matchingValue);
							} else if (filterCondition.equals("contains")) {
								toReturn = !attrValue.contains(matchingValue);
							}

						}
					}
				}
			}
		} catch (NamingException ee) {
			// A naming failure still records the number of rows counted so far before it is
			// rethrown to the caller.
			ee.printStackTrace();
			glsData.append("searchrowcount=" + numofrow + "\n");
			throw ee;
		} catch (Exception ex) {
			ex.printStackTrace();
			glsData.append("searchrowcount=" + numofrow + "\n");
		}
		glsData.append("searchrowcount=" + numofrow + "\n");
		return toReturn;
	}

	public static void main(String arr[]) {
	}
}
