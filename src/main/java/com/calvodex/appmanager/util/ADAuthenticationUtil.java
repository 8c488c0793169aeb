/*
 * Lists, imports and authenticates directory users and groups over LDAP, and keeps the
 * domain-controller records in the AM_DOMAINCONTROLLERS table and its user and group mapping
 * tables in step with them. A search call first binds through ldapAuthentication. It then fills
 * paramMap with attribute names from LdapConfiguration.conf, or from the built-in defaults when a
 * configured value fails validation. ldapSearchContext then builds an objectCategory/objectClass
 * filter, runs a subtree search and returns one Hashtable per entry, flagged against names already
 * in the database. paramMap is the shared channel between steps, carrying inputs, resolved
 * attribute names and the "configurationError" or "errorMessage" texts that failures leave in
 * place of thrown exceptions.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

public class ADAuthenticationUtil {

    /**
     * Shared by every caller, because it is static: setPortNumber changes the port that later
     * ldapAuthentication URLs use and that insertDomainDetails writes to the PORT column.
     */
    private static int portNo = 389;
    /**
     * Fallback attribute names keyed as "<server>.<user|group>.<setting>", where server is "ldap"
     * or "ad". validateLDAPProperties returns these whenever the config file value is absent or
     * rejected.
     */
    private static Properties defaultLDAPProps = new Properties();
    
    static {
    	// Runs once at class load, so the defaults are in place before any static method reads
    	// defaultLDAPProps.
    	loadLDAPProperties();
    }
    
    /**
     * Sets the port for the whole JVM, not for one domain; the next ldapAuthentication or
     * insertDomainDetails call on any thread sees the new value.
     */
    public static void setPortNumber(int port)
    {
        portNo = port;
    }

    /**
     * Same search without a group restriction, so the result holds entries matched by searchText
     * rather than members of named groups.
     */
    public static ArrayList fetchADUserList(Map paramMap)
    {
        return fetchADUserList(paramMap,null);
    }

    /**
     * Binds, resolves attribute names, optionally narrows the search to named groups, searches,
     * closes the context and sorts. If the bind fails, ctx is null, the search is skipped and an
     * empty list comes back, with the reason left in paramMap under "configurationError".
     */
    public static ArrayList fetchADUserList(Map paramMap,String[] groupList)
    {
        ArrayList retList = new ArrayList();
        DirContext ctx = null;
        try{

            ctx = ldapAuthentication(paramMap);

            if(ctx != null ){
                // Must run before groupUsersList, because that method reads the "samName" key that
                // this call resolves.
                loadPropertiesFile(paramMap);
                // groupUsersList sets "groupWithUsers" to "true", which makes ldapSearchContext
                // replace the text filter with a filter on group names and request the member and
                // token attributes.
                if(groupList != null)
                    groupUsersList(paramMap,groupList);
                retList = ldapSearchContext(ctx,paramMap);
            }
        }catch(Exception ee)
        {
            ee.printStackTrace();
        }finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // Sorts by displayName ignoring case, through NameComparator; entries without a
        // displayName compare as equal to everything.
        if(retList !=null && retList.size()>0)
            Collections.sort(retList, new NameComparator());
        return retList;
    }

    /**
     * Writes a default LdapConfiguration.conf whose keys and values match defaultLDAPProps, but
     * only when no file exists yet; an existing file is never overwritten.
     */
    public static void checkLdapConfigFile()
    {
        FileOutputStream fos = null;
    	try
        {
        	String nmshome = System.getProperty("webnms.rootdir");
    		// Resolved from the webnms.rootdir system property, e.g. "/opt/app" gives
    		// "/opt/app/../conf/LdapConfiguration.conf". getConfigFile builds its path from the
    		// working directory instead.
    		String confFile = nmshome + File.separator + ".."+ File.separator + "conf" + File.separator + "LdapConfiguration.conf";
    		File f = new File(confFile);
    		if (!f.exists()){
	            StringBuilder ldapProp = new StringBuilder();
	            
	            ldapProp.append("#Configuration for LDAP\n");
	            ldapProp.append("\n");
	            ldapProp.append("ldap.group.commonNameAttribute=cn\n");
	            ldapProp.append("ldap.group.primaryAttribute=cn\n");
	            ldapProp.append("ldap.group.displayNameAttribute=cn\n");	            	            
	            ldapProp.append("ldap.group.objectCategory=group\n");
	            ldapProp.append("ldap.group.objectClass=posixGroup;groupOfNames\n");
	            ldapProp.append("ldap.group.memberAttribute=member;memberUid\n");
	            ldapProp.append("ldap.group.memberofAttribute=\n");
	            ldapProp.append("ldap.group.groupTokenAttribute=gidNumber\n");	            
	            ldapProp.append("\n");
	            ldapProp.append("ldap.user.commonNameAttribute=cn\n");
	            ldapProp.append("ldap.user.primaryAttribute=uid\n");
	            ldapProp.append("ldap.user.displayNameAttribute=cn\n");	            	            
	            ldapProp.append("ldap.user.objectCategory=person\n");
	            ldapProp.append("ldap.user.objectClass=person;posixAccount\n");
	            ldapProp.append("ldap.user.memberofAttribute=\n");
	            ldapProp.append("ldap.user.emailAttribute=mail\n");
	            ldapProp.append("ldap.user.groupidAttribute=gidNumber\n");
	            ldapProp.append("\n");
	            
	            ldapProp.append("# Configuration for Active Directory\n");
	            ldapProp.append("\n");
	            ldapProp.append("ad.group.commonNameAttribute=cn\n");
	            ldapProp.append("ad.group.primaryAttribute=sAMAccountName\n");	            	            
	            ldapProp.append("ad.group.displayNameAttribute=cn\n");
	            ldapProp.append("ad.group.objectCategory=group\n");
	            ldapProp.append("ad.group.objectClass=group\n");	            
	            ldapProp.append("ad.group.memberAttribute=member\n");
	            ldapProp.append("ad.group.memberofAttribute=memberOf\n");
	            ldapProp.append("ad.group.groupTokenAttribute=primaryGroupToken\n");
	            ldapProp.append("\n");
	            ldapProp.append("ad.user.commonNameAttribute=cn\n");
	            ldapProp.append("ad.user.primaryAttribute=sAMAccountName\n");	            	            
	            ldapProp.append("ad.user.displayNameAttribute=displayname\n");
	            ldapProp.append("ad.user.objectCategory=person\n");
	            ldapProp.append("ad.user.objectClass=\n");
	            ldapProp.append("ad.user.memberofAttribute=memberOf\n");
	            ldapProp.append("ad.user.emailAttribute=mail\n");
	            ldapProp.append("ad.user.groupidAttribute=primaryGroupID\n");
	
	            
	            // getBytes() with no argument encodes with the platform default charset; every
	            // written character is ASCII.
	            byte[] b = ldapProp.toString().getBytes();
	            fos = new FileOutputStream(f);
	            fos.write(b);
    		}
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        }finally {
        	try {
        		if (fos != null) {
        			fos.close();
        		}
        	}catch(Exception ex) {
        		ex.printStackTrace();
        	}
        }
    }

    /**
     * Resolves only the five user-side attribute names, forces user-list mode, binds and searches.
     * It returns the list of entry Hashtables, or an empty list when anything throws.
     */
    public static ArrayList<Hashtable<String, String>> usersInGroup(Map domaindetails)
    {
        ArrayList<Hashtable<String,String>> users = new ArrayList<Hashtable<String,String>>();
        try
        {    
            String server = (String) domaindetails.get("server");

            Properties prop = getConfigFile("LdapConfiguration.conf");
            
            // Each value goes through validateLDAPProperties, so an invalid or missing setting in
            // the file falls back to the matching default for the same server key.
            domaindetails.put("commonName",
                    validateLDAPProperties(prop.getProperty(server + ".user.commonNameAttribute"), defaultLDAPProps.getProperty(server + ".user.commonNameAttribute")));
            domaindetails.put("samName",
                    validateLDAPProperties(prop.getProperty(server + ".user.primaryAttribute"), defaultLDAPProps.getProperty(server + ".user.primaryAttribute")));
            domaindetails.put("displayName",
                    validateLDAPProperties(prop.getProperty(server + ".user.displayNameAttribute"), defaultLDAPProps.getProperty(server + ".user.displayNameAttribute")));
            domaindetails.put("objectCategory",
                    validateLDAPProperties(prop.getProperty(server + ".user.objectCategory"), defaultLDAPProps.getProperty(server + ".user.objectCategory")));
            domaindetails.put("objectClass",
                    validateLDAPProperties(prop.getProperty(server + ".user.objectClass"), defaultLDAPProps.getProperty(server + ".user.objectClass")));

            // Forces the user branch in ldapSearchContext, so getAddedValues compares results
            // against AM_UserPasswordTable usernames rather than group names.
            domaindetails.put("importdata", "userlist");

            DirContext dir= ldapAuthentication(domaindetails);

            // If the bind failed, dir is null; the search call inside ldapSearchContext then
            // throws, which that method catches, so the result is an empty list.
            users = ldapSearchContext(dir, domaindetails);  
           
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return users;

    }
    /**
     * Builds one equality clause with no escaping, e.g. ("cn", "*{0}*") gives "(cn=*{0}*)". A null
     * or blank attribute gives "", so that the clause drops out of a concatenated filter.
     */
    public static String searchParams(String attr, String searchtext)
    {
        StringBuilder searchFilter = new StringBuilder();
        try{
            if(attr != null && attr.trim().length()>0)
                searchFilter.append("(").append(attr).append("=").append(searchtext).append(")");
            else return "";
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return searchFilter.toString();
    }

    /**
     * Chooses the ".user." or ".group." section for the five name keys from "importdata", while
     * the member, token, memberOf, group-id and email keys always come from their fixed sections.
     * It writes everything back into paramMap and returns the same map.
     */
    public static Map loadPropertiesFile(Map paramMap)
    {
        try{
            String importData = (String) paramMap.get("importdata");
            String server = (String) paramMap.get("server");

            // Example: server "ad" with importdata "usergroup" reads "ad.group.primaryAttribute",
            // which is sAMAccountName by default; any other importdata reads
            // "ad.user.primaryAttribute".
            String propertyKey = server + ".user.";
            if("usergroup".equalsIgnoreCase(importData))
                propertyKey = server + ".group.";

            Properties prop = getConfigFile("LdapConfiguration.conf");
            paramMap.put("commonName",
                    validateLDAPProperties(prop.getProperty(propertyKey + "commonNameAttribute"),  defaultLDAPProps.getProperty(propertyKey + "commonNameAttribute")));
            paramMap.put("samName", 
                    validateLDAPProperties(prop.getProperty(propertyKey + "primaryAttribute"), defaultLDAPProps.getProperty(propertyKey + "primaryAttribute")));
            paramMap.put("displayName", 
                    validateLDAPProperties(prop.getProperty(propertyKey + "displayNameAttribute"), defaultLDAPProps.getProperty(propertyKey + "displayNameAttribute")));
            paramMap.put("objectCategory", 
                    validateLDAPProperties(prop.getProperty(propertyKey + "objectCategory"), defaultLDAPProps.getProperty(propertyKey + "objectCategory")));
            paramMap.put("objectClass", 
                    validateLDAPProperties(prop.getProperty(propertyKey + "objectClass"), defaultLDAPProps.getProperty(propertyKey + "objectClass")));
            // Multi-valued settings such as "member;memberUid" contain ';', which the validation
            // pattern does not allow. They therefore always resolve to the default string,
            // whatever the file says.
            paramMap.put("groupMember", 
                    validateLDAPProperties(prop.getProperty(server + ".group.memberAttribute"), defaultLDAPProps.getProperty(server + ".group.memberAttribute")));
            paramMap.put("groupTokenId",
                    validateLDAPProperties(prop.getProperty(server + ".group.groupTokenAttribute"), defaultLDAPProps.getProperty(server + ".group.groupTokenAttribute")));
            paramMap.put("groupMemberOf", 
                    validateLDAPProperties(prop.getProperty(server + ".group.memberofAttribute"), defaultLDAPProps.getProperty(server + ".group.memberofAttribute")));
            paramMap.put("userMemberOf", 
                    validateLDAPProperties(prop.getProperty(server + ".user.memberofAttribute"),  defaultLDAPProps.getProperty(server + ".user.memberofAttribute")));
            paramMap.put("userGroupid", 
                    validateLDAPProperties(prop.getProperty(server + ".user.groupidAttribute"), defaultLDAPProps.getProperty(server + ".user.groupidAttribute")));
            paramMap.put("email", 
                    validateLDAPProperties(prop.getProperty(server + ".user.emailAttribute"), defaultLDAPProps.getProperty(server + ".user.emailAttribute")));
            
        }catch(Exception ex)
        {
            ex.printStackTrace();
            // Callers detect failure through this key, since the method still returns paramMap.
            paramMap.put("errorMessage", ex.getMessage());
        }
        return paramMap;
    }

    /**
     * Produces one substring clause per non-blank attribute, with numbered JNDI filter
     * placeholders. Example: {cn, sAMAccountName, displayname} gives
     * "(cn=*{0}*)(sAMAccountName=*{1}*)(displayname=*{2}*)". A null array throws
     * NullPointerException, which is caught, and "" is returned.
     */
    public static String searchString(String[] attrs)
    {
        StringBuilder search = new StringBuilder();
        try{
            int i = 0;
            for(String attribute : attrs)
            {
                // i advances only for kept attributes, so placeholder numbers stay contiguous even
                // when an attribute in the middle is blank.
                if(attribute!= null && attribute.trim().length()>0)
                    search.append(searchParams(attribute, "*{"+i++ +"}*"));
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return search.toString();
    }

    /**
     * Turns a ';'-separated list into repeated equality clauses, e.g. ("objectClass",
     * "posixGroup;groupOfNames") gives "(objectClass=posixGroup)(objectClass=groupOfNames)". A
     * null or blank list gives "".
     */
    public static String objectAttributes(String obj, String values)
    {
        StringBuilder objectclass = new StringBuilder();
        try{
            if(values!=null && values.trim().length()>0)
            {
                String[] objectValues = values.split(";");
                for(String value : objectValues){
                    objectclass.append(searchParams(obj, value));
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return objectclass.toString();
    }
    /**
     * Loads a file from "<working dir>/../conf". When the file is missing, it first creates the
     * defaults file and then reads it. Any failure is printed and an empty Properties is returned,
     * which makes every later lookup fall back to the defaults.
     */
    public static Properties getConfigFile(String filename)
    {
       String temp = new File(".").getAbsolutePath();
       // getAbsolutePath of "." ends in a separator and ".", e.g. "/opt/app/bin/." becomes
       // "/opt/app/bin" after the last two characters are removed.
       String nmshome =temp.substring(0, temp.length()-2);
       String confFile = nmshome + File.separator + ".."+ File.separator + "conf" + File.separator + filename;
       Properties prop = new Properties();
       try
       {
           File file= new File(confFile);
           if (file.exists()) {
               prop.load(new FileInputStream(file));
           }
           else
           {
           	// Writes to the webnms.rootdir location, and the reload below reads confFile, so the
           	// load finds the new file only when both paths resolve to the same directory.
           	checkLdapConfigFile();
               prop.load(new FileInputStream(new File(confFile)));
           }
       }catch(Exception ex)
       {
    	   ex.printStackTrace();
       }
       return prop;
    }

	/**
	 * Searches the bound context and returns one Hashtable per entry. Each Hashtable holds dn,
	 * server, display name, email, primary name, group data and flags telling whether the name
	 * already exists locally. All inputs come from paramMap, so loadPropertiesFile (and
	 * groupUsersList for group imports) must have run first. Failures are caught, leave
	 * "errorMessage" in paramMap and return what was collected so far.
	 */
	public static ArrayList ldapSearchContext(DirContext ctx,Map paramMap)
    {
        ArrayList retList = new ArrayList();
        String domainName="",searchText="",ldapsearchbase="",server = "";
        try
        {
        	domainName = (String)paramMap.get("domainName");
            searchText=(String)paramMap.get("searchText");
            ldapsearchbase = (String) paramMap.get("searchbase");
            String baseDN = (String) paramMap.get("domainBaseDN");
            server = (String) paramMap.get("server");
            String addUsers = (String)paramMap.get("groupWithUsers");
            String searchFilter2="";

            String commonNameAttribute = (String) paramMap.get("commonName");
            String sAMAccountName = (String) paramMap.get("samName");
            String displayName = (String) paramMap.get("displayName");
            String email = (String) paramMap.get("email");
            String[] searchContext=new String[0];
            // In text-search mode, the user's text never enters the filter string directly. It is
            // passed as filter arguments that JNDI escapes and substitutes for the {n}
            // placeholders.
            if(!("true".equalsIgnoreCase(addUsers))){
                String[] searchArr = {commonNameAttribute,  sAMAccountName, displayName};
                
                // Text that fails SecurityUtil.isValid leaves searchFilter2 empty, so the search
                // matches every object of the configured categories and classes.
                if(!SecurityUtil.isValid(searchText)) {
                	searchFilter2 = "";
                }else {
                	// One argument per placeholder. Example: searchText "ann" with three
                	// attributes gives "(|(cn=*{0}*)(sAMAccountName=*{1}*)(displayname=*{2}*))"
                	// and arguments {"ann","ann","ann"}.
                	searchFilter2 = "(|" + searchString(searchArr) + ")";
                	int n = searchArr.length;
                	searchContext = new String[n];
                	for(int i=0;i<n;i++){
                		searchContext[i]=searchText;
                	}
                }
            }else{
                // Group mode uses the OR-of-names filter built by groupUsersList, with its values
                // already escaped.
                searchFilter2=(String)paramMap.get("groupSearchFilter");
            }     

            SearchControls searchCtls = new SearchControls();     
            // The default request fetches only the name and email attributes; group mode replaces
            // it below with the membership attributes.
            String[] returnedAtts = {commonNameAttribute,sAMAccountName,displayName,email};


            String[] groupMember=null,grouptoken=null, groupMemberof=null,userMemberof=null,usergroupid=null;
            // Group mode adds every ';'-separated member, token, memberOf and group-id attribute
            // to the request. With the "ldap" defaults, these are member, memberUid and gidNumber,
            // plus gidNumber again from the user group-id setting.
            if("true".equalsIgnoreCase(addUsers)){
                ArrayList<String> arr = new ArrayList<String>();
                groupMember = ((String)paramMap.get("groupMember")!= null ? ((String)paramMap.get("groupMember")).split(";") : new String[0]);
                grouptoken = ((String)paramMap.get("groupTokenId")!=null ? ((String)paramMap.get("groupTokenId")).split(";") : new String[0]);
                groupMemberof = ((String)paramMap.get("groupMemberOf")!=null ? ((String)paramMap.get("groupMemberOf")).split(";") : new String[0]);
                userMemberof = ((String)paramMap.get("userMemberOf")!=null ? ((String)paramMap.get("userMemberOf")).split(";") : new String[0]);
                usergroupid = ((String)paramMap.get("userGroupid")!=null ? ((String)paramMap.get("userGroupid")).split(";") : new String[0]);

                for(String member : groupMember)
                    arr.add(member);
                for(String grouptok : grouptoken)
                    arr.add(grouptok);
                for(String grmemberof : groupMemberof)
                    arr.add(grmemberof);
                for(String usermember : userMemberof)
                    arr.add(usermember);
                for(String usergrid : usergroupid)
                    arr.add(usergrid);
                arr.add(displayName);
                arr.add(sAMAccountName);
                arr.add(commonNameAttribute);
                arr.add(email);

                returnedAtts = arr.toArray(new String[arr.size()]);
            }
            searchCtls.setReturningAttributes(returnedAtts);
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Example for "ldap" groups:
            // "(&(|(objectCategory=group)(objectClass=posixGroup)(objectClass=groupOfNames))"
            // followed by searchFilter2 and ")". An empty searchFilter2 leaves just the class
            // test.
            StringBuilder searchFilter = new StringBuilder();
            searchFilter.append("(&(|");
            searchFilter.append(objectAttributes("objectCategory",(String)paramMap.get("objectCategory")));
            searchFilter.append(objectAttributes("objectClass",(String)paramMap.get("objectClass")));
            searchFilter.append(")").append(searchFilter2).append(")");

            // Turns the domain name into DC components, e.g. "example.com" gives
            // "DC=example,DC=com".
            String searchBase= toCanonicalDomainName(domainName);
            // For "ldap" servers only, a search base that looks like a DN and lacks the DC part is
            // prefixed. For example, "ou=people" becomes "ou=people,DC=example,DC=com".
            if("ldap".equalsIgnoreCase(server) && ldapsearchbase != null && ldapsearchbase.contains("=") && !ldapsearchbase.toLowerCase().contains(searchBase.toLowerCase()))
            	searchBase = ldapsearchbase + ","+searchBase;
            // When a base DN is set, ldapAuthentication has already appended it to the provider
            // URL, so the search runs relative to that context with an empty name.
            if(baseDN != null && !"".equalsIgnoreCase(baseDN))
                searchBase = "";
            String importData = (String) paramMap.get("importdata");
            // Only a plain group listing compares results with group names. A user search, and a
            // group search that fetches members, compare with usernames.
            boolean getGroups = false;
            if("usergroup".equalsIgnoreCase(importData)){
                getGroups = true;
                if("true".equalsIgnoreCase(addUsers))
                    getGroups=false;
            }
            // Keys are lower-cased names and values are DOMAINID, which is null when the name has
            // no domain mapping.
            HashMap<String,String> addedValues = getAddedValues(getGroups);
            AMLog.debug("LDAP Users search for Host:"+server + " Domain: "+domainName+" using Search Base:"+searchBase+", Filter:"+searchFilter.toString());

            // The four-argument search substitutes searchContext into the {n} placeholders. In
            // group mode and empty-text mode the array is empty, and the filter has no
            // placeholders to fill.
            NamingEnumeration answer = ctx.search(searchBase,searchFilter.toString(), searchContext, searchCtls);


            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();

                Attributes attrs = sr.getAttributes();
                if (attrs != null) {
                    try{
                        Hashtable userDetails = new Hashtable();
                        // getNameInNamespace gives the full DN, including any base DN that was
                        // part of the provider URL.
                        userDetails.put("dn",sr.getNameInNamespace());
                        userDetails.put("authentication",server);

                        // groupMember is non-null only in group mode. Values of the i-th
                        // configured member attribute go under "groupMembers"+i, and
                        // "groupMembersAttLength" tells readers how many indices to try; indices
                        // whose attribute is absent are left unset.
                        if(groupMember!= null){
                            userDetails.put("groupMembersAttLength",groupMember.length);
                            for (int i=0;i < groupMember.length;i++){
                                String memAtt= groupMember[i];
                                if(attrs.get(memAtt)!=null){
                                    NamingEnumeration members = attrs.get(memAtt).getAll();
                                    ArrayList groupmem = new ArrayList();
                                    try{
                                        while(members.hasMoreElements()){
                                            groupmem.add((String)members.next());
                                        }
                                    }catch(Exception ex){
                                       ex.printStackTrace();
                                    }
                                    userDetails.put("groupMembers"+i,groupmem);
                                }
                            }
                        }
                        // If several token attributes are present, the last one in configuration
                        // order overwrites the earlier ones.
                        if(grouptoken!=null){
                            for(String grtoken : grouptoken){
                                if(attrs.get(grtoken)!=null)
                                    userDetails.put("grouptokenid",attrs.get(grtoken).get() );
                            }
                        }
                        // displayName falls back first to the primary name and then to the common
                        // name; if none is present, the entry has no displayName and the
                        // NameComparator treats it as equal to others.
                        if(attrs.get(displayName)!=null)
                            userDetails.put("displayName",attrs.get(displayName).get() );
                        else if(attrs.get(sAMAccountName)!=null)
                            userDetails.put("displayName",attrs.get(sAMAccountName).get() );
                        else if(attrs.get(commonNameAttribute)!=null)
                            userDetails.put("displayName",attrs.get(commonNameAttribute).get() );
                        if(attrs.get(email)!=null)
                            userDetails.put("email",attrs.get(email).get() );
                        if(attrs.get(sAMAccountName)!=null){
                            String primaryName = (String)attrs.get(sAMAccountName).get();
                            userDetails.put("sAMAccountName",primaryName);
                            // "added" means the name is mapped to the domain being searched,
                            // "valueAdded" to another domain, and "nameExists" to a local,
                            // unmapped name. searchDomainid becomes "null" when paramMap has no
                            // "domainId", so that case never yields "added".
                            if(addedValues.containsKey(primaryName.toLowerCase())){
                                String domainid = addedValues.get(primaryName.toLowerCase());
                                String searchDomainid = String.valueOf(paramMap.get("domainId"));
                                if(domainid!= null && domainid.trim().length()>0 && domainid.equalsIgnoreCase(searchDomainid))
                                    userDetails.put("existingValue","added");
                                else if(domainid!= null && domainid.trim().length()>0)
                                    userDetails.put("existingValue","valueAdded");
                                else
                                    userDetails.put("existingValue","nameExists");
                            }
                            else
                                userDetails.put("existingUserGroup","false");
                            // Looked up with the attribute value as returned, without
                            // lower-casing, unlike the getAddedValues check above.
                            if(DBUtil.username_userid_mapping.get(attrs.get(sAMAccountName).get()) != null){
                                userDetails.put("isExistingUser", true);
                            }
                            else{
                                userDetails.put("isExistingUser", false);
                            }
                        }
                        // These checks run after the existence check and overwrite
                        // "existingValue". When several apply, "invalidCharacters" takes
                        // precedence over "invalidUserName", which takes precedence over the
                        // existence result.
                        if(userDetails.get("sAMAccountName") != null){
                          if(!UserUtil.isValidUserName((String)userDetails.get("sAMAccountName")))
                          {
                        	  userDetails.put("existingValue","invalidUserName");
                          }
                            String userpath = UserUtil.getUserDirectoryForUserName((String)userDetails.get("sAMAccountName"));
                            if(AMSecurityUtil.checkPathTraversal(userpath))
                            {
                          	  userDetails.put("existingValue","invalidCharacters");
                            }
                        }
                        // Errors are caught per entry, so one entry with a bad attribute is
                        // skipped while the rest of the results are still returned.
                        retList.add(userDetails);
                    }catch(Exception eee){
                        eee.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex) {
        	// Any failure, including a null context, ends the loop. Entries already added are kept
        	// and returned along with the message.
        	ex.printStackTrace();
        	String message = ex.getMessage();
        	if(message != null){
        		// Invalid-filter errors are wrapped in a localized message; other messages are
        		// stored as returned, and a null message stores nothing.
        		if(ex instanceof InvalidSearchFilterException){
        			 message = FormatUtil.getString("am.domain.invalidsearchfilter",new String[]{message});
        		}
        		AMLog.debug("Ldap Search error: Host:"+server+" domain:"+domainName+" SearchFilter:"+searchText+" Message:"+message);
        		paramMap.put("errorMessage", message);
        	}        	
        }      
        return retList;
    }
    public static ArrayList iterateSearchResults(NamingEnumeration answer, Map paramMap){
        ArrayList retList = new ArrayList();
        try{
            String server = (String) paramMap.get("server");
            String displayName = (String) paramMap.get("displayName");
            String samAccountName = (String) paramMap.get("samName");
            String commonName = (String) paramMap.get("commonName");
            String addUsers = (String) paramMap.get("groupWithUsers");

            String groupMember  = (String) paramMap.get("groupMember");
            String groupToken = (String) paramMap.get("groupTokenAttribute");
            groupToken = groupToken == null ? "" : groupToken;

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return retList;
    }

    /**
     * Performs a simple bind with "domainUsername" and "domainPassword" against
     * "domainController". The port is the static portNo, not a value from paramMap. It returns the
     * open context, which the caller must close, or null with a localized "configurationError" in
     * paramMap.
     */
    public static DirContext ldapAuthentication(Map paramMap)
    {
        DirContext ctx=null;
        String domainController = "",adminName="",sslenabled="",ldapURL="",domainName="";
        try{
            domainController = (String) paramMap.get("domainController");
            adminName=(String)paramMap.get("domainUsername");
            String adminPassword=(String)paramMap.get("domainPassword");
            sslenabled = (String) paramMap.get("sslenabled");

            domainName = (String) paramMap.get("domainName");
            String baseDN = (String) paramMap.get("domainBaseDN");
            // A non-empty base DN becomes a URL path, so the context's root is that DN.
            baseDN = (baseDN!=null && !"".equalsIgnoreCase(baseDN) ? "/"+baseDN : "");

            ldapURL = "ldap://"+domainController+":"+portNo+baseDN;

            Hashtable env = new Hashtable();

            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

            env.put(Context.SECURITY_AUTHENTICATION, "simple" );

            env.put(Context.SECURITY_PRINCIPAL, adminName);

            env.put(Context.SECURITY_CREDENTIALS, adminPassword);

            String ldapReadtimeout = DBUtil.getGlobalConfigValue("ldap.read.timeout"); 
            if(ldapReadtimeout!=null && "".equals(ldapReadtimeout))
            	ldapReadtimeout = "30000";
            env.put("com.sun.jndi.ldap.read.timeout",ldapReadtimeout);

            // SSL only changes the scheme to ldaps and keeps the same portNo, so the caller must
            // have set the SSL port through setPortNumber.
            if("true".equalsIgnoreCase(sslenabled)){

                ldapURL = "ldaps://"+domainController+":"+portNo+baseDN;
            }
            env.put(Context.PROVIDER_URL, ldapURL);

            // Creating the context performs the bind, so bad credentials or an unreachable host
            // throw here instead of on a later search.
            ctx = new InitialLdapContext(env, null);
        }
        catch(Exception ex){
            String error = ex.toString();
            String errorMessage=  "";
            
            AMLog.debug("LDAP Authentication failed: "+ldapURL+" DomainName:"+domainName+" Username:"+adminName+" Is-SSL:"+sslenabled+" message:"+error);
            // The checks run in this order. An unknown host is detected from the exception text,
            // rejected credentials by the exception type, and certificate trust failures by known
            // text. Anything else is reported as a wrong-port error.
            if(error.indexOf("UnknownHostException")!= -1){
            	errorMessage = FormatUtil.getString("am.domain.authenticate.unknownhost.error",new String[]{domainController});
            }
            else if(ex instanceof AuthenticationException){
            	errorMessage = FormatUtil.getString("am.domain.authentication.error",new String[]{ldapURL});
            }
            else if(error.indexOf("PKIX path building failed") != -1 || error.indexOf("unable to find valid certification path") != -1 ){
            	errorMessage = FormatUtil.getString("am.domain.invalid.certificate.error",new String[]{ldapURL});            	
            }
            else{
            	errorMessage = FormatUtil.getString("am.domain.incorrectport.error",new String[]{ldapURL});            	
            }
            paramMap.put("configurationError",errorMessage);
            ex.printStackTrace();
        }
        return ctx;
    }

    /**
     * Builds an OR of exact matches on the resolved primary attribute. For example, groups
     * {"Admins","Ops"} with sAMAccountName give "(|(sAMAccountName=Admins)(sAMAccountName=Ops))".
     * An empty array gives "(|)".
     */
    public static void groupUsersList(Map paramMap,String[] groups)
    {
        String primaryAttribute = (String)paramMap.get("samName");
        StringBuilder searchQuery = new StringBuilder();
        searchQuery.append("(|");
        for(String groupName : groups)
        {
            // Each name is escaped first, because searchParams inserts its value as written.
            searchQuery.append(searchParams(primaryAttribute, escapeLDAPSearchFilter(groupName)));
        }
        searchQuery.append(")");
        paramMap.put("groupSearchFilter", searchQuery.toString());
        // This flag switches ldapSearchContext into group mode.
        paramMap.put("groupWithUsers",  "true");
    }

    // Escapes the characters that have a special meaning inside an LDAP search filter value
    private static String escapeLDAPSearchFilter(String value)
    {
        // Example: "a*(b)" becomes "a\2a\28b\29", using the hex escape form of LDAP filter values;
        // a null value is returned as null.
        if(value == null)
            return null;
        StringBuilder escaped = new StringBuilder();
        for(char c : value.toCharArray()){
            switch(c){
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Empty labels are skipped, so "example..com" and ".example.com" both give
     * "DC=example,DC=com". A null domainName throws NullPointerException.
     */
    public static String toCanonicalDomainName(String domainName){
        
        StringBuilder buf = new StringBuilder();
        for (String token : domainName.split("\\.")) {
            if (token.length() == 0)
                continue;
            if (buf.length() > 0)
                buf.append(",");
            buf.append("DC=").append(token);
        }
        return buf.toString();
    }
    /**
     * Builds a lower-cased name to DOMAINID map, from group names when isGroups is true and from
     * usernames otherwise. The left joins keep unmapped names, with a null DOMAINID. Query errors
     * are printed and leave the map partly or wholly empty.
     */
    public static HashMap<String,String> getAddedValues(boolean isGroups){
        HashMap<String,String> ldapgroups = new HashMap<String,String>();
         ResultSet rs = null;
        if(isGroups){
            try{
                rs = AMConnectionPool.executeQueryStmt("select GROUPNAME,DOMAINID from AM_USERGROUP_CONFIG left outer join AM_DOMAINUSERGROUP_MAPPING on AM_DOMAINUSERGROUP_MAPPING.GROUPID=AM_USERGROUP_CONFIG.GROUPID");
                while(rs.next()){
                    // Lower-casing the keys makes the lookup in ldapSearchContext
                    // case-insensitive; if two names differ only in case, the later row's DOMAINID
                    // wins.
                    ldapgroups.put(rs.getString("GROUPNAME").toLowerCase(), rs.getString("DOMAINID"));
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                if(rs!=null)
                    AMConnectionPool.closeStatement(rs);
            }
        }
        else{
            ResultSet userSet = null;
            try{
                userSet = AMConnectionPool.executeQueryStmt("select AM_UserPasswordTable.USERNAME,AM_DOMAINUSER_MAPPER.DOMAINID from AM_UserPasswordTable left outer join AM_DOMAINUSER_MAPPER on AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID");
                while(userSet.next()){
                    ldapgroups.put(userSet.getString("USERNAME").toLowerCase(),  userSet.getString("DOMAINID"));
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                if(userSet!=null)
                    AMConnectionPool.closeStatement(userSet);
            }
        }

        return ldapgroups;
    }
    /**
     * Returns every configured domain, not only the directory types that getDomainList(true)
     * keeps.
     */
    public static ArrayList getDomainList(){
    	return getDomainList(false);
    }
    /**
     * Each element is a Properties with "label" set to DOMAINNAME and "value" set to the ID as
     * text, ready for a selection list. onlyAD keeps only the AUTHENTICATION types listed in the
     * query.
     */
    public static ArrayList getDomainList(boolean onlyAD){
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        ArrayList list = new ArrayList();
        try{
            String qry = "select ID,DOMAINNAME from AM_DOMAINCONTROLLERS ";
            if(onlyAD)
            {
                qry="select ID,DOMAINNAME from AM_DOMAINCONTROLLERS where AUTHENTICATION IN ('ACTIVE DIRECTORY', 'JumpCloud')";
                qry = "select ID,DOMAINNAME from AM_DOMAINCONTROLLERS where AUTHENTICATION IN ('ACTIVE DIRECTORY', 'JumpCloud')";
            }
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()){
                Properties p = new Properties();
                p.setProperty("label",rs.getString(2));
                p.setProperty("value",rs.getString(1));
                list.add(p);
            }

        }catch(Exception ee){
            ee.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return list;
    }

    /**
     * Returns the domain row as a positional list: ID, DOMAINNAME, DNSHOST, PORT,
     * DEFAULTNAMINGCONTEXT, USERNAME, AUTHENTICATION, PERMISSION, then SSLENABLED and
     * STOREADPASSWORD as "true"/"false". Callers read it by index, so the order must stay fixed.
     * An unparsable ID or a missing row gives an empty list.
     */
    public static ArrayList getDomainDetails(String domainValue) {
    	
        ResultSet rs=null;
        Long domainId;
        ArrayList retList = new ArrayList();
        try {
        	// The ID is parsed before the query is built, so the query text only ever contains a
        	// Long value.
        	domainId = AMSecurityUtil.parseLong(domainValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("ADAuthenticationUtil : Request domain id in parameter: "+domainValue+" seems incorrect. Error Message: "+ex.getMessage());
			return retList;
		}
         
        try{
        	String domainQuery = "select ID,DOMAINNAME,DNSHOST,PORT,DEFAULTNAMINGCONTEXT,USERNAME,AUTHENTICATION,PERMISSION,SSLENABLED,STOREADPASSWORD from AM_DOMAINCONTROLLERS where ID="+domainId;
        	rs = AMConnectionPool.executeQueryStmt(domainQuery);

            if(rs.next()) {
                retList.add(rs.getInt("ID"));
                retList.add(rs.getString("DOMAINNAME"));
                retList.add(rs.getString("DNSHOST"));
                retList.add(rs.getInt("PORT"));
                retList.add(rs.getString("DEFAULTNAMINGCONTEXT"));
                retList.add(rs.getString("USERNAME"));
                retList.add(rs.getString("AUTHENTICATION"));
                retList.add(rs.getInt("PERMISSION"));
                retList.add(rs.getInt("SSLENABLED")==1? "true":"false");
                retList.add(rs.getInt("STOREADPASSWORD")==1? "true":"false");
            }
        } catch (Exception e) {
        	AMLog.debug("ADAuthenticationUtil :: getDomainDetails() :: Exception occured getting domain details for the given domain id. Error Message: "+e.getMessage());
            e.printStackTrace();
		} finally{
            AMConnectionPool.closeStatement(rs);
        }
		return retList;
	}

    /**
     * Returns the first matching ID, or 0 when no row matches or the query fails.
     */
    public static int getDomainID(String domainName) {
        ResultSet domainSet = null;
        PreparedStatement ps= null;
        int domainID = 0;
        try {
        	ps = AMConnectionPool.getPreparedStatement("select ID from AM_DOMAINCONTROLLERS where DOMAINNAME=?");
        	ps.setString(1, domainName);
        	domainSet = ps.executeQuery();
            if (domainSet.next()) {
                domainID = domainSet.getInt(1);
            }
        } catch (Exception e) {
            AMLog.debug("ADAuthenticationUtil :: getDomainID() :: Exception occured getting domain Id for the given domain name. Error Message: "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(domainSet, ps);
        }
        return domainID;
    }
    
    public static int insertDomainDetails(Map<String, String> paramMap){
    	return insertDomainDetails(paramMap, false);
    }

    /**
     * Inserts a domain-controller row and returns its ID, or 0 on any failure. insertUsername adds
     * the USERNAME column, which shifts every later placeholder by one.
     */
    public static int insertDomainDetails(Map<String, String> paramMap, boolean insertUsername) {
        PreparedStatement ps= null;
        try {
        	// The "aamDomainId" value is used only when the request is flagged as coming from the
        	// admin server and it parses as an integer; otherwise the value stays -1.
        	boolean isAPICallFromAAM = (paramMap.get("isAPICallFromAAM") != null && paramMap.get("isAPICallFromAAM").equals("true"));
        	int aamDomainId = -1;
        	
        	if(isAPICallFromAAM) {
        		try {
        			aamDomainId = Integer.parseInt(paramMap.get("aamDomainId"));
                    AMLog.debug("ADAuthenticationUtil.insertDomainDetails():aamDomainId::::"+aamDomainId);
                } catch (Exception ex) {
                	AMLog.debug("ADAuthenticationUtil.insertDomainDetails(): Invalid domain id "+paramMap.get("aamDomainId")+" from Admin server");
                }
        	}
        	
        	int incrementID;
        	
        	// A managed server reuses the admin server's ID, when one was supplied, so both sides
        	// refer to the domain by the same number; everything else takes the next free ID.
        	if(EnterpriseUtil.isManagedServer() && aamDomainId != -1) {
        		incrementID = aamDomainId;
        	}else {
        		incrementID = DBQueryUtil.getIncrementedID("ID", "AM_DOMAINCONTROLLERS");
        	}
        	
        	String insertQuery = "INSERT INTO AM_DOMAINCONTROLLERS (ID, DOMAINNAME, DNSHOST, PORT, DEFAULTNAMINGCONTEXT, AUTHENTICATION, PERMISSION, SSLENABLED, STOREADPASSWORD) values (?,?,?,?,?,?,?,?,?)";
        	
            if(insertUsername) {
            	
                insertQuery = "INSERT INTO AM_DOMAINCONTROLLERS (ID, DOMAINNAME, DNSHOST, PORT, DEFAULTNAMINGCONTEXT, USERNAME, AUTHENTICATION, PERMISSION, SSLENABLED, STOREADPASSWORD) values (?,?,?,?,?,?,?,?,?,?)";
            }
            // The running column index keeps the bindings aligned with either query: 9
            // placeholders without USERNAME, 10 with it.
            int column = 1;
            ps= AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setInt(column++, incrementID);
            ps.setString(column++, paramMap.get("domainName"));
            ps.setString(column++, paramMap.get("domainController"));
            // Stores the current static portNo, not a port from paramMap.
            ps.setInt(column++, portNo);
            // DEFAULTNAMINGCONTEXT is always derived from the domain name, e.g. "example.com"
            // gives "DC=example,DC=com".
            ps.setString(column++, toCanonicalDomainName(paramMap.get("domainName")));            
            if(insertUsername) {
            	ps.setString(column++, paramMap.get("domainUsername"));
            }
            ps.setString(column++, paramMap.get("authentication"));
            // A missing or non-numeric "domainPermission" throws here, so nothing is inserted and
            // 0 is returned.
            ps.setInt(column++, Integer.parseInt(paramMap.get("domainPermission")));
            ps.setInt(column++, ("true".equalsIgnoreCase(paramMap.get("sslenabled")))? 1:0);
            ps.setInt(column++, ("true".equalsIgnoreCase(paramMap.get("storeADPassword")))? 1:0);
            
            AMConnectionPool.executeUpdateStmt(ps);
            return incrementID;
        } catch (Exception e) {
        	AMLog.debug("ADAuthenticationUtil :: insertDomainDetails() :: Exception occured inserting domain details. Error Message: "+e.getMessage());
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closePreparedStatement(ps);
        }
		return 0;
	}
    
    /**
     * Updates a domain row and returns true once the update has run. "domainID" and
     * "domainPermission" must be Integer objects, because the casts fail on other types or null
     * and the method then returns false.
     */
    public static boolean updateDomainDetails(Map paramMap, boolean updateUsername) {
    	boolean updated = false;
    	PreparedStatement ps= null;
		String updateQuery;
		try {
			int domainId = (Integer) paramMap.get("domainID");
			int storeADPassword = ("true".equalsIgnoreCase((String) paramMap.get("storeADPassword")))? 1:0;
			// The username variant changes USERNAME and BASEDN but leaves DOMAINNAME and
			// DEFAULTNAMINGCONTEXT alone. The other variant renames the domain and recomputes its
			// naming context.
			if(updateUsername) {
				updateQuery = "UPDATE AM_DOMAINCONTROLLERS set USERNAME=?, DNSHOST=?, PORT=?, AUTHENTICATION=?, PERMISSION=? , SSLENABLED=? , BASEDN=?, STOREADPASSWORD=? where ID=?";
				 ps= AMConnectionPool.getPreparedStatement(updateQuery);
				 ps.setString(1, (String) paramMap.get("domainUsername"));
				 ps.setString(2, (String) paramMap.get("domainController"));
				 // "domainPort" must be an Integer when present; when absent, the port falls back
				 // to 389.
				 int port = paramMap.get("domainPort") !=null ? ((Integer)paramMap.get("domainPort")) : 389;
				 ps.setInt(3, port);
				 ps.setString(4, (String) paramMap.get("authentication"));
		            int domainpermission=(Integer) paramMap.get("domainPermission");
		            ps.setInt(5, domainpermission);
		            int sslenabled = ("true".equalsIgnoreCase((String) paramMap.get("sslenabled"))) ? 1 : 0;
		            ps.setInt(6, sslenabled);
		            ps.setString(7, (String) paramMap.get("domainBaseDN"));
		            ps.setInt(8, storeADPassword);
		            ps.setInt(9, domainId);
		            
			}else {
				updateQuery = "update AM_DOMAINCONTROLLERS set DOMAINNAME=?, DNSHOST=?, PORT=?, AUTHENTICATION=?, PERMISSION= ?,DEFAULTNAMINGCONTEXT=?, SSLENABLED=?, STOREADPASSWORD=? where  ID=?";
	            ps= AMConnectionPool.getPreparedStatement(updateQuery);
	            ps.setString(1,(String)  paramMap.get("domainName"));
	            ps.setString(2, (String)  paramMap.get("domainController"));
	            int port =  paramMap.get("domainPort") !=null ? ((Integer)paramMap.get("domainPort")): 389;
	            ps.setInt(3, port);
	            ps.setString(4,(String) paramMap.get("authentication"));
	            int domainpermission=  (Integer)paramMap.get("domainPermission");
	            ps.setInt(5,domainpermission);
	            
	            ps.setString(6,toCanonicalDomainName((String)paramMap.get("domainName")));
	            int sslEnabled =  ("true".equalsIgnoreCase((String) paramMap.get("sslenabled"))) ? 1 : 0;
	            ps.setInt(7, sslEnabled);
	            ps.setInt(8, storeADPassword);
	            ps.setInt(9, domainId);
			}
            
            AMConnectionPool.executeUpdateStmt(ps);
            updated = true;
            // Runs only after the update succeeds. Turning password storage off clears the stored
            // domain and user passwords. That step catches its own errors, so updated stays true
            // even if the clearing fails.
            if(storeADPassword == 0) {
            	removeADUserPassword(domainId);
            }            
        } catch (Exception e) {
        	AMLog.debug("ADAuthenticationUtil :: updateDomainDetails() :: Exception occured updating domain details. Error Message: "+e.getMessage());
            e.printStackTrace();
		} finally{
        AMConnectionPool.closePreparedStatement(ps);
		}
		return updated;
	}
    
    /**
     * Sets DOMAINPASSWORD to null on the controller row and PASSWORD to null for every user mapped
     * to that domain.
     */
    private static void removeADUserPassword(Integer domainId) {
    	try{
    		AMConnectionPool.executeUpdateStmt("UPDATE AM_DOMAINCONTROLLERS SET DOMAINPASSWORD=null WHERE ID="+domainId); 
    		// The two statements do the same joined update. MySQL needs the UPDATE ... JOIN
    		// syntax, and other databases get the UPDATE ... FROM form.
    		if(DBQueryUtil.isMysql()) {
    			AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable JOIN AM_DOMAINUSER_MAPPER ON AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID SET PASSWORD=null WHERE DOMAINID="+domainId);
    		} else {
        		AMConnectionPool.executeUpdateStmt("UPDATE AM_USERPASSWORDTABLE SET PASSWORD=null FROM AM_DOMAINUSER_MAPPER WHERE AM_USERPASSWORDTABLE.USERID=AM_DOMAINUSER_MAPPER.USERID AND DOMAINID="+domainId);
    		}
    		
    	}catch(Exception e){
    		AMLog.debug("ADAuthenticationUtil :: removeADUserPassword() :: Exception occured removing ad user password for domain id: "+domainId+". Error Message: "+e.getMessage());
    		e.printStackTrace();
    	}
    }
	/**
	 * Orders result Hashtables by "displayName", ignoring case. A missing name or wrong element
	 * type is caught and treated as equal (0).
	 */
	private static class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            try{
                Hashtable ohm1 = (Hashtable) o1;
                Hashtable ohm2 = (Hashtable) o2;

                String lab1 = (String) ohm1.get("displayName");
                String lab2 = (String) ohm2.get("displayName");

                return lab1.compareToIgnoreCase(lab2);
            }catch(Exception ee){
                ee.printStackTrace();
            }
            return 0 ;
        }		
    }
	
	/**
	 * Returns -1 when the user has no domain mapping or the query fails, unlike getDomainID, which
	 * returns 0 for not found.
	 */
	public static int getDomainIDforUser(String userName) {
        ResultSet domainSet = null;
        PreparedStatement ps= null;
        int domainID = -1;
        try {
        	ps = AMConnectionPool.getPreparedStatement("select DOMAINID from AM_DOMAINUSER_MAPPER DUMAP ,AM_UserPasswordTable UPT where USERNAME=? and DUMAP.USERID=UPT.USERID");
        	ps.setString(1, userName);
        	domainSet = ps.executeQuery();
        	
            if (domainSet.next()) {
                domainID = domainSet.getInt(1);
            }
        } catch (Exception e) {
        	AMLog.debug("ADAuthenticationUtil :: getDomainIDforUser() :: Exception occured getting domain id for the username. Error Message: "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(domainSet, ps);
        }
        return domainID;
    }
    /**
     * Runs a subtree search under "searchBase" for either groups or one user, and returns the raw
     * enumeration or null on a NamingException. The keys are the ones set by
     * loadOpenLdapConfigurationFile: usersamName, groupsamName, groupTokenId, userGroupid and
     * userMemberOf.
     */
    public static NamingEnumeration searchContext(DirContext context, HashMap<String, String> details){
        String username = details.get("searchUserName");
        String userprimaryAttribute = details.get("usersamName");
        String server = details.get("server");
        String searchBase = details.get("searchBase");
        String newUser = details.get("addNewUser");
        String groupPrimaryAttribute =details.get("groupsamName");
        String grouptokenAttribute= details.get("groupTokenId");
        ArrayList<String> atts = new ArrayList<String>();
        // Only the user memberOf setting is split on ';'; the other requested attributes are taken
        // as single names.
        String[] memberOf=  (details.get("userMemberOf")!=null ? details.get("userMemberOf").split(";") : new String[0]);
        String groupid=details.get("userGroupid");
        atts.add(grouptokenAttribute);
        atts.add(groupPrimaryAttribute);
        atts.add(groupid);
        atts.add(userprimaryAttribute);
        for(String member: memberOf)
            atts.add(member);
        String[] returnedAtts = atts.toArray(new String[atts.size()]);

        SearchControls searchCtls = new SearchControls();
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        StringBuilder searchFilt = new StringBuilder();
        // Group mode: the class test plus, optionally, an OR over "groupFilterParam". That
        // parameter is inserted as given, so the caller supplies whole clauses.
        if("usergroup".equalsIgnoreCase(details.get("importdata"))){
            
            searchFilt.append("(&(|");
            searchFilt.append(objectAttributes("objectCategory",details.get("groupobjectCategory")));
            searchFilt.append(objectAttributes("objectClass",details.get("groupobjectClass")));
            searchFilt.append(")");
            String groupFilter = details.get("groupFilterParam");
            // A trimmed length of 2 or less, such as "" or "()", adds no name clause, and every
            // group of the configured classes matches.
            if(groupFilter!=null && groupFilter.trim().length()>2)
                searchFilt.append("(|").append(details.get("groupFilterParam")).append(")");
            searchFilt.append(")");
        }
        else{
        	searchFilt.append("(&(|");
            searchFilt.append(objectAttributes("objectCategory",details.get("userobjectCategory")));
            searchFilt.append(objectAttributes("objectClass",details.get("userobjectClass")));
            searchFilt.append(")");
            // User mode matches the primary attribute exactly, with the username escaped, e.g.
            // username "bob" with uid gives "(uid=bob)" after the class test.
            searchFilt.append("(").append(userprimaryAttribute).append("=").append(escapeLDAPSearchFilter(username)).append("))");   
        }

        try{
            NamingEnumeration answer = context.search(searchBase, searchFilt.toString(), searchCtls);
            return answer;
        }catch(NamingException e){
            e.printStackTrace();
        }
        return null;
    }

    public static DirContext authenticateADUser(HashMap<String, String> details){
        DirContext ctxGC=null;
        try{
            String userprimaryAttribute = details.get("usersamName");
            // When no user attribute names have been resolved yet, they are loaded from the config
            // file into details, so later searchContext calls on the same map find them.
            if(userprimaryAttribute == null){
                loadOpenLdapConfigurationFile(details);
                userprimaryAttribute = details.get("usersamName");
            }
            String username = details.get("username");
            String password = details.get("credentials");
            String domain = details.get("domianName");
            String host = details.get("dnsHost");
            String newUser = details.get("addNewUser");
            int port = Integer.valueOf(details.get("port"));
            String server = details.get("server");

            Hashtable environment = new Hashtable();
            environment.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");

            environment.put(Context.PROVIDER_URL, "ldap://"+host+":"+port);
            environment.put(Context.SECURITY_AUTHENTICATION,"simple");
            environment.put(Context.SECURITY_PRINCIPAL,username);
            environment.put(Context.SECURITY_CREDENTIALS,password);
            environment.put("com.sun.jndi.ldap.read.timeout","30000");
            ctxGC = new InitialLdapContext(environment, null);
        }
        catch(AuthenticationException auth){
            auth.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return ctxGC;
    }

    /**
     * Copies search bases, attribute names and class lists for the given server straight from the
     * file, without validateLDAPProperties or defaults, so a key missing from the file leaves a
     * null value in paramMap.
     */
    private static HashMap<String,String> loadOpenLdapConfigurationFile(HashMap<String,String> paramMap)
    {
        try{
            String server = paramMap.get("server");
            Properties prop = getConfigFile("LdapConfiguration.conf");
            paramMap.put("userSearchBase",  prop.getProperty(server + ".user.searchBase"));
            paramMap.put("groupSearchBase", prop.getProperty(server + ".group.searchBase"));
            paramMap.put("usersamName", prop.getProperty(server + ".user.primaryAttribute"));
            paramMap.put("groupsamName", prop.getProperty(server + ".group.primaryAttribute"));
            paramMap.put("userobjectCategory", prop.getProperty(server + ".user.objectCategory"));
            paramMap.put("userobjectClass", prop.getProperty(server + ".user.objectClass"));
            
            paramMap.put("groupobjectCategory", prop.getProperty(server + ".group.objectCategory"));
            paramMap.put("groupobjectClass", prop.getProperty(server + ".group.objectClass"));
            
            paramMap.put("groupMember", prop.getProperty(server + ".group.memberAttribute"));
            paramMap.put("groupTokenId",prop.getProperty(server + ".group.groupTokenAttribute"));
            paramMap.put("groupMemberOf",  prop.getProperty(server + ".group.memberofAttribute"));
            paramMap.put("userMemberOf",  prop.getProperty(server + ".user.memberofAttribute"));
            paramMap.put("userGroupid",  prop.getProperty(server + ".user.groupidAttribute"));
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return paramMap;
    }
    
    /**
     * Removes every domain, clearing the user and group mapping rows before the controller rows so
     * that no mapping is left pointing at a removed ID.
     */
    public static boolean deleteAllDomainDetails() {
    	boolean isDeleted = false;
    	try{
    		AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSER_MAPPER");
    		AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSERGROUP_MAPPING");
    		AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINCONTROLLERS");
    		isDeleted = true;
    		// isDeleted is already true at this point, so a failure in this last call is printed
    		// but the method still reports success.
    		OEMUtil.deleteLoginDefaultAD();
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}    	
    	return isDeleted;
    }
    
    /**
     * Checks a user's password by binding to the directory the user is mapped to. It returns true
     * only when the bind succeeds; a missing mapping, a failed bind or any error gives false.
     */
    public static boolean adAuthenticate(String username, String password, int domainID) {

		// A simple bind with an empty password is an unauthenticated bind under the LDAP standard,
		// which directory servers may accept. A blank password therefore has to be refused here,
		// before any bind.
		if (password == null || password.trim().isEmpty()) {
			AMLog.info("ADAuthenticationUtil.adAuthenticate() :: Rejecting empty or blank password before LDAP bind for username = " + username + " and domainID = " + domainID);
			return false;
		}
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean adAuthenticated = false;
        try {
        	// The user's row, directory mapping and controller are joined in one query; matching
        	// on UPPER(USERNAME) makes the username lookup case-insensitive.
        	ps= AMConnectionPool.getPreparedStatement("select dc.DOMAINNAME,dc.DNSHOST,dc.PORT,dc.DEFAULTNAMINGCONTEXT,upt.USERNAME,upt.USERID,usr.DISTINGUISHEDNAME,dc.AUTHENTICATION,dc.SSLENABLED,dc.STOREADPASSWORD from AM_DOMAINCONTROLLERS dc , AM_UserPasswordTable upt, AM_DOMAINUSER_MAPPER usr where UPPER(upt.USERNAME)=? and upt.USERID=usr.USERID and usr.DOMAINID=dc.ID and dc.ID=?");
        	ps.setString(1, username.toUpperCase());
        	ps.setInt(2, domainID);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
            	HashMap ldapParamsMap = new HashMap();
            	ldapParamsMap.put("domainPassword", password);
            	ldapParamsMap.put("domainName", rs.getString("DOMAINNAME"));
            	ldapParamsMap.put("domainController", rs.getString("DNSHOST"));
            	ldapParamsMap.put("searchBase", rs.getString("DEFAULTNAMINGCONTEXT"));
            	ldapParamsMap.put("port", String.valueOf(rs.getInt("PORT")));
            	String dn = rs.getString("DISTINGUISHEDNAME");


				// The stored DN holds HTML entities for quote, apostrophe, backtick and angle
				// brackets; they are turned back into those characters before the bind, and a null
				// DN becomes "".
				dn = dn != null ? dn.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">") : "";
            	ldapParamsMap.put("dn", dn);
            	// Binds as the full DN when it passes SecurityUtil.isValid, and falls back to the
            	// login name otherwise.
            	if(SecurityUtil.isValid(dn))
            		ldapParamsMap.put("domainUsername",dn);
            	else ldapParamsMap.put("domainUsername",username);
            	ldapParamsMap.put("importdata", "userlist");
            	ldapParamsMap.put("addNewUser", "false");
            	ldapParamsMap.put("sslenabled", rs.getInt("SSLENABLED")==1? "true":"false");
            	String storeADPassword = rs.getInt("STOREADPASSWORD")==1? "true":"false";
            	String serverAuth = rs.getString("AUTHENTICATION");
        		// Any AUTHENTICATION value other than "LDAP" is mapped to the "ad" server key.
        		if("LDAP".equalsIgnoreCase(serverAuth)) {
        			ldapParamsMap.put("server", "ldap");
        		}else{
        			ldapParamsMap.put("server", "ad");
        		}
        		// Only the bind result is used. Success means the directory accepted this password
        		// for that principal.
        		adAuthenticated = (ldapAuthentication(ldapParamsMap) != null) ? true : false;
        		// After a successful bind, and only when the domain stores passwords, the password
        		// is kept locally through UserCreationUtil.
        		if(adAuthenticated && "true".equalsIgnoreCase(storeADPassword)){
        			UserCreationUtil.migrateUserPassword(AMConnectionPool.getConnection(),username,password);
        		}
            }else {
            	AMLog.info("ADAuthenticationUtil.adAuthenticate() :: Unable to find the details for given username = :: "+ username +"  and domainID = "+ domainID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adAuthenticated;
    }



	/**
	 * Keeps the file value only if it passes SecurityUtil.isValid and is 1 to 1024 characters from
	 * letters, digits, '-', '.', '_', ':', '[', ']' and '\'. Otherwise the default is used. For
	 * example, "mail" is kept, while "" or "member;memberUid" fall back to the default.
	 */
	private static String validateLDAPProperties(String propsValue, String defaultValue) {
		return  (SecurityUtil.isValid(propsValue) &&  AMSecurityUtil.isPatternMatched(propsValue, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$"))?propsValue:defaultValue;
	}

	/**
	 * Fills defaultLDAPProps with the same keys and values that checkLdapConfigFile writes, so a
	 * missing or rejected file entry resolves to what the generated file would have held.
	 */
	private static void loadLDAPProperties() {
		
		try {
			
			defaultLDAPProps.setProperty("ldap.group.commonNameAttribute", "cn");
			defaultLDAPProps.setProperty("ldap.group.primaryAttribute", "cn");
			defaultLDAPProps.setProperty("ldap.group.displayNameAttribute", "cn");	            	            
			defaultLDAPProps.setProperty("ldap.group.objectCategory", "group");
			defaultLDAPProps.setProperty("ldap.group.objectClass", "posixGroup;groupOfNames");
			defaultLDAPProps.setProperty("ldap.group.memberAttribute", "member;memberUid");
			defaultLDAPProps.setProperty("ldap.group.memberofAttribute", "");
			defaultLDAPProps.setProperty("ldap.group.groupTokenAttribute", "gidNumber");	            
			
			defaultLDAPProps.setProperty("ldap.user.commonNameAttribute", "cn");
			defaultLDAPProps.setProperty("ldap.user.primaryAttribute", "uid");
			defaultLDAPProps.setProperty("ldap.user.displayNameAttribute", "cn");	            	            
			defaultLDAPProps.setProperty("ldap.user.objectCategory", "person");
			defaultLDAPProps.setProperty("ldap.user.objectClass", "person;posixAccount");
			defaultLDAPProps.setProperty("ldap.user.memberofAttribute", "");
			defaultLDAPProps.setProperty("ldap.user.emailAttribute", "mail");
			defaultLDAPProps.setProperty("ldap.user.groupidAttribute", "gidNumber");
			
			
			defaultLDAPProps.setProperty("ad.group.commonNameAttribute", "cn");
			defaultLDAPProps.setProperty("ad.group.primaryAttribute", "sAMAccountName");	            	            
			defaultLDAPProps.setProperty("ad.group.displayNameAttribute", "cn");
			defaultLDAPProps.setProperty("ad.group.objectCategory", "group");
			defaultLDAPProps.setProperty("ad.group.objectClass", "group");	            
			defaultLDAPProps.setProperty("ad.group.memberAttribute", "member");
			defaultLDAPProps.setProperty("ad.group.memberofAttribute", "memberOf");
			defaultLDAPProps.setProperty("ad.group.groupTokenAttribute", "primaryGroupToken");
			
			defaultLDAPProps.setProperty("ad.user.commonNameAttribute", "cn");
			defaultLDAPProps.setProperty("ad.user.primaryAttribute", "sAMAccountName");	            	            
			defaultLDAPProps.setProperty("ad.user.displayNameAttribute", "displayname");
			defaultLDAPProps.setProperty("ad.user.objectCategory", "person");
			defaultLDAPProps.setProperty("ad.user.objectClass", "");
			defaultLDAPProps.setProperty("ad.user.memberofAttribute", "memberOf");
			defaultLDAPProps.setProperty("ad.user.emailAttribute", "mail");
			defaultLDAPProps.setProperty("ad.user.groupidAttribute", "primaryGroupID");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
