/*
 * Loads the LDAP connection settings into static fields that InitCtx and GetPermission read.
 * readTheConfFile looks at the first non-blank line of conf/ldap.conf under the root directory. An
 * XML file is read directly, while a keyword-style file is parsed, backed up to conf/backup and
 * rewritten as XML, so later runs take the XML path. Both formats feed readLdapInfo, which
 * replaces a setting only when its key has a non-empty value.
 */
package com.adventnet.ldap;

import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.parser.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LdapConfReader {

    /**
     * These are the values used until readTheConfFile replaces them. They are also written back
     * during conversion to XML, so keys absent from an old file appear in the new one with these
     * values.
     */
    public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
    public static String MY_SERVICE = "ldap://localhost:389";
    public static String MGR_DN = "cn=root , o=example, c=IN";
    public static String MGR_PW = "secret";
    /**
     * Only YES enables the directory checks in GetPermission; InitCtx sets this to NO when the
     * connection fails.
     */
    public static String LDAP_STATUS = "NO";
    public static String PERMISSION_CLASSNAME = "com.adventnet.ldap.GetPermission";

    //method to read the Keys from the ldap.conf file
    public static void readTheConfFile() {
        String fName = PureUtils.rootDir+"conf/ldap.conf";
        String line = null;
        // If the file cannot be read, the exception is swallowed and line stays null, which leads
        // to the keyword-parser path.
        try {
            BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(fName)));
            // After the loop, line holds the first non-blank trimmed line, or null for a blank or
            // empty file.
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if ( !line.equals("")) {
                    break;
                }
            }
            br.close();
        }
        catch(Exception ex) { }
        //check for XML format
        if (line != null && line.startsWith("<?xml")) {
            XMLDataReader xdr = new XMLDataReader(fName,false);
            // Only the first element child of the root is used; the loop breaks after it even when
            // it has no attributes.
            Enumeration nodes = xdr.getRootChildNodes().elements();
            while (nodes.hasMoreElements()) {
                XMLNode node = (XMLNode)nodes.nextElement();
                if ( node.getNodeType() == XMLNode.ELEMENT) { //No I18N
                    Hashtable nodeAttrs = node.getAttributeList();
                    if ( nodeAttrs != null && !nodeAttrs.isEmpty()) {
                        readLdapInfo(nodeAttrs);
                    }
                    break;
                }
            }
            return;
        }

        //normal conf file
        String kw[] = new String[] {"ldap"}; //No I18N
        // Each ldap keyword block gives one Hashtable, and later blocks overwrite values set by
        // earlier ones.
        ParseConfig parser = new ParseConfig(fName,kw,true,true);
        Vector vect = parser.getKeyWordVector("ldap");

        Enumeration enum1 = vect.elements();

        while (enum1.hasMoreElements()) {
            Hashtable ht = (Hashtable)enum1.nextElement();
            readLdapInfo(ht);
        }

        //write in xml format to the same file
        File oldConfFile = new File(fName);
        // The original file is copied to the backup directory before it is overwritten with the
        // XML version.
        PureServerUtils.backupFile(oldConfFile,new File(PureUtils.rootDir+"conf/backup")); //No I18N
		
        // When isEveryThingOk returns false, the rewrite is skipped with a console message and the
        // original file stays as it was.
        if (PureServerUtils.isEveryThingOk(oldConfFile)) {
            //creating XMLNode object
            XMLNode rootNode = new XMLNode();
            rootNode.setNodeType(XMLNode.ELEMENT); //No I18N
            rootNode.setNodeName("LDAP_CONF"); //No I18N
            //adding comments
            XMLNode cmtNode = new XMLNode();
            cmtNode.setNodeValue(getComments());
            cmtNode.setNodeType(XMLNode.COMMENT); //No I18N
            rootNode.addChildNode(cmtNode);
            //set ldap node
            XMLNode ldapNode = new XMLNode();
            ldapNode.setNodeType(XMLNode.ELEMENT); //No I18N
            ldapNode.setNodeName("LDAP"); //No I18N
            rootNode.addChildNode(ldapNode);
            //setting values to ldapNode
            ldapNode.setAttribute("LDAP_STATUS",LDAP_STATUS);
            ldapNode.setAttribute("INITCTX",INITCTX);
            ldapNode.setAttribute("MY_SERVICE",MY_SERVICE);
            ldapNode.setAttribute("MGR_DN",MGR_DN);
            ldapNode.setAttribute("MGR_PW",MGR_PW);
            ldapNode.setAttribute("PERMISSION_CLASSNAME",PERMISSION_CLASSNAME);
            new XMLDataWriter(fName,rootNode);
        }
        else {
            System.err.println("Error writing in XML format: "+fName); //No I18N
        }
    }

    //setting values from the given hashtable
    private static void readLdapInfo(Hashtable ht ) {
        String str = null;
        //setting INITCTX
        if ( (str = (String)ht.get("INITCTX"))!= null && str.length()>0) {
            INITCTX = str;
            str = "";
        }
        //setting MY_SERVICE
        if ( (str = (String)ht.get("MY_SERVICE"))!= null && str.length()>0) {
            MY_SERVICE = str;
            str = "";
        }
        //setting MGR_DN
        if ( (str = (String)ht.get("MGR_DN"))!= null && str.length()>0) {
            MGR_DN = str;
            str = "";
        }
        //setting MGR_PW
        if ( (str = (String)ht.get("MGR_PW"))!= null && str.length()>0) {
            MGR_PW = str;
            str = "";
        }
        //setting PERMISSION_CLASSNAME
        if ( (str = (String)ht.get("PERMISSION_CLASSNAME"))!= null && str.length()>0) {
            PERMISSION_CLASSNAME = str;
            str = "";
        }
        //setting LDAP_STATUS
        if ( (str = (String)ht.get("LDAP_STATUS"))!= null && str.length() >0) {
            // Only YES or NO, in any case, is accepted; any other value is ignored and the
            // previous setting is kept.
            if (str.equalsIgnoreCase("YES") || str.equalsIgnoreCase("NO")) {
                LDAP_STATUS = str;
                str = "";
            }
        }
    }

    //comments for the ldap.conf when the ldap.conf writes in xml format
    private static String getComments() {
        StringBuffer sb = new StringBuffer(500);
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("   This is the ldap configuration file."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("   You can specify Environment properties for ldap in this file."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("      INITCTX    - the Initial context implementation to use."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("      MY_SERVICE - the Host name and port number of LDAP server"); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("      MGR_DN     - the DN of directory manager entry."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("                   This entry should have write access to the entire directory."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("      MGR_PW     - the Password for manager DN."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append("   BELOW SPECIFIED VALUES ARE THE DEFAULT VALUES."); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        sb.append(System.getProperty("line.separator")); //No I18N
        return sb.toString();
    }
}
