/*
 * Merges a user's existing launcher_conf.txt with the launcher_conf.txt.new shipped in a package,
 * and updates launcher.config alongside it. updateChanges drives everything: it backs up the old
 * file into the package directory, reads both XML trees, and walks the applications found at top
 * level or inside a sub_launcher of the old tree. For each property shared with the new tree it
 * writes a merged value into the new tree, using compare with its list, quote and java-option
 * helpers; applications missing from the new tree are copied over and added to AppList. After
 * optional application removal and language settings, the edited new tree is written over
 * launcher_conf.txt and the .new file is deleted.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.tools.launcher.LauncherInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This changes the conf file of launcher module
 */
public class NewLauncher_ConfChanges implements ConfChanges {

    /**
     * Parsers for the old and new conf files; updateChanges assigns them, and only their root
     * nodes are used.
     */
    XMLDataReader xdrOld = null;
    XMLDataReader xdrNew = null;
    /**
     * Names of applications deleted from the merged tree when WEBNMS4_SPECIAL is "true";
     * updateChanges appends "MOWizard" on each call.
     */
    Vector removeApplications = new Vector();
    public static boolean debug = false;

    /**
     * Set once at class load when the system property debug is exactly "true"; it gates the
     * diagnostic prints.
     */
    static
    {
        String debugString = System.getProperty("debug");
        if(debugString != null && debugString.equals("true"))
            debug = true;
    }

    /**
     * Runs a merge with no package node and with both baseDir and packageDir set to the current
     * directory; the argument loop has no body, so arguments have no effect.
     */
    public static void main(String[] args) {
        for(int i=0;i<args.length;i++){

        }
        new NewLauncher_ConfChanges().updateChanges(null,".",new File("."));

    }

    /**
     *Merges the existing launcher configuration with the new one.
     *@param node the xml node of the package
     *@param baseDir the base directory holding the conf folder
     *@param packageDir the package directory holding the new conf files and the backup
     */
    public boolean updateChanges(XMLNode node,String baseDir,File packageDir) {

        removeApplications.addElement("MOWizard");

        // Both files live in baseDir/conf; the .new file is the tree that gets edited and written
        // back.
        String oldPath = baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt";
        String newPath = baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt.new";

        // needToUpdate returns true when the old file already holds an application whose AppName
        // is Studio; in that case nothing is backed up, merged or written.
        if(needToUpdate(oldPath)) {
            System.out.println("launcher_conf.txt is no need to update.");
            return true;
        }
        // The backup is taken before any edit, so the user's file is kept in packageDir/conf; the
        // .new file is copied from the package only when baseDir/conf lacks it.
        createBackup(new File(oldPath),packageDir);
        if(!new File(newPath).exists()){
            NarUtils.copyFile(new File(packageDir+File.separator+"conf"+File.separator+"launcher_conf.txt.new"),new File(baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt.new"));
        }

        //PROCESS PROPERTIES FILE
        String newPropFile = baseDir+File.separator+"conf"+File.separator+"launcher.config";
        // Input and output are the same launcher.config path: the properties are loaded, edited in
        // memory and stored back over the file.
        String newPropFileOut = baseDir+File.separator+"conf"+File.separator+"launcher.config";

        String comments = "Launcher configurations please dont delete or modify this file";
        Properties newProp = new Properties();
        try{
            // When launcher.config is absent nothing is loaded, and the later steps that use it
            // are skipped by the same isFile check.
            if(new File(newPropFile).isFile())
                newProp.load(new FileInputStream(new File(newPropFile)));
        }catch(Exception ex){
            System.err.println("Exception while initialing to process the properties file "+ex);
        }

        //END OF PROCESSING PROPERTIES FILE

        xdrOld = new XMLDataReader(oldPath,false);
        xdrNew = new XMLDataReader(newPath,false);

        XMLNode rootOld = xdrOld.getRootNode();
        XMLNode rootNew = xdrNew.getRootNode();

        Vector old_applicationsName = new Vector();
        Vector new_applicationsName = new Vector();

        Enumeration conf = rootOld.children();
        while(conf.hasMoreElements()) {
            XMLNode tempNode = (XMLNode) conf.nextElement();
            // Comment entries are skipped before reading their name, here and when searching
            // by name.
            if(tempNode.getNodeType()==XMLNode.COMMENT) continue;
            if(tempNode.getNodeName().equals("application")) {
                old_applicationsName.addElement(getAppNameofApplication(tempNode));
            } else if (tempNode.getNodeName().equals("sub_launcher")) {
                Enumeration e = tempNode.children();
                while(e.hasMoreElements()) {
                    XMLNode tmpNode = (XMLNode) e.nextElement();
                    if(tmpNode.getNodeName().equals("application")) {
                        old_applicationsName.addElement(getAppNameofApplication(tmpNode));
                    }
                }
            }
        }

        if(debug)
            System.out.print("old_applicationsName.size() : "+old_applicationsName.size()+"\nold_applicationsName: "+old_applicationsName);


        conf = rootNew.children();
        while(conf.hasMoreElements()) {
            XMLNode tempNode = (XMLNode) conf.nextElement();
            if(tempNode.getNodeType()==XMLNode.COMMENT) continue;
            if(tempNode.getNodeName().equals("application")) {
                new_applicationsName.addElement(getAppNameofApplication(tempNode));
            } else if (tempNode.getNodeName().equals("sub_launcher")) {
                Enumeration e = tempNode.children();
                while(e.hasMoreElements()) {
                    XMLNode tmpNode = (XMLNode) e.nextElement();
                    if(tmpNode.getNodeName().equals("application")) {
                        new_applicationsName.addElement(getAppNameofApplication(tmpNode));
                    }
                }
            }
        }

        if(debug)
            System.out.print("new_applicationsName.size() : "+new_applicationsName.size()+"\nnew_applicationsName: "+new_applicationsName);

        // The old application list drives the merge; the new tree is edited in place and the old
        // tree is only read.
        for(int aa = 0; aa < old_applicationsName.size(); aa++) {
            String appName = (String) old_applicationsName.elementAt(aa);
            if(debug)
                System.out.println("\nApplication NAME ------->"+appName);
            XMLNode appO = getApplicationNode(rootOld,appName);

            // Only keys present in the old application are compared; keys that exist only in the
            // new application keep their shipped values.
            Vector penmonKeys = getPropKeys(appO);
            XMLNode appN = getApplicationNode(rootNew,appName);
            if(appN!=null) {
                getPropKeys(appN);
                for(int ab = 0; ab < penmonKeys.size(); ab++) {
                    String propName = (String) penmonKeys.elementAt(ab);

                    if(debug)
                        System.out.println("\n propName->"+propName);

                    // getValue searches from the root each time, re-finding the application by its
                    // AppName.
                    String s1 = getValue(rootOld,appName,propName);
                    String s2 = getValue(rootNew,appName,propName);
                    String finalValue;
                    // A key missing from the new file is skipped; the "null" checks only catch the
                    // literal text "null" stored as a value.
                    if(s2 != null && !s1.equals(s2))
                    {
                        System.out.print("Application NAME ------->"+appName);
                        System.out.println(" propName->"+propName);
                        System.out.println("s1-->"+s1);
                        System.out.println("s2-->"+s2);
                        // When the old value is the text "null", the shipped value is used
                        // unchanged; otherwise compare decides per key, for example unioning
                        // Classpath entries.
                        if(s1.equals("null") && !s2.equals("null")){
                            finalValue = s2;
                            System.out.println("finalValue: "+finalValue);
                            // The key node exists in appN because s2 was found under the same name
                            // there.
                            XMLNode k = getPropKeyNode(appN,propName);
                            k.setAttribute("value",finalValue);
                        }
                        else{
                            finalValue = compare(s1,s2, propName);
                            System.out.println("finalValue: "+finalValue);
                            XMLNode k = getPropKeyNode(appN,propName);
                            k.setAttribute("value",finalValue);
                        }
                    }

                }

                // When launcher.config exists and the application names an InterfaceFile class,
                // its stored string is replaced by what a fresh instance reports, under AppName
                // with spaces turned into underscores, e.g. "Event Viewer" becomes "Event_Viewer".
                if(new File(newPropFile).isFile())
                {
                    String customFile = getValue(rootNew,appName,"InterfaceFile");
                    if(customFile != null && !customFile.equals("null"))
                    {
                        if(debug)
                            System.out.println("\n\t-------------------");
                        if(debug)
                            System.out.println("\tname---->"+appName+" :::: customization file--> "+customFile);
                        try{
                            // The class must implement LauncherInterface and have a public
                            // no-argument constructor; a failure to load, create or cast it is
                            // caught below and only printed, leaving the property unchanged.
                            LauncherInterface li = (LauncherInterface)Class.forName(customFile).newInstance();

                            String s1 = (String) newProp.get(appName.replace(' ','_'));
                            String s2 = li.getProperties();
                            if(!s1.equals(s2))
                            {
                                System.out.println(" * s1->"+s1);
                                System.out.println(" * s2->"+s2);
                                //s2 : String to be used in the panels
                                //s1 : String already present in the properties file
                                String finalString = s2;
                                System.out.println(" * finalString->"+finalString);
                                newProp.put(appName.replace(' ','_'),finalString);
                            }
                        }catch(Exception ex){
                            System.err.println("Exception while processing properties file "+ex);
                        }
                    }
                }
            } else {
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                String message = "NOTE : new or modified AppName found. System could not find the application tag '"+appName+"' " +
                        "Changes made by user on this tag are not processed."+
                        "But this will copied into the sub_launcher Utilities.";
                System.out.println(message);
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                // Maintain the changes made by the user in the service pack
                appN = getApplicationNode(rootOld,appName);
                XMLNode appWizard = getApplicationNode(rootNew,"Migration Wizard");
                XMLNode appWizardParent = appWizard.getParentNode();
                appWizardParent.addChildNode(appN);
                addIntoAppList(rootNew,appName);
            }

        } //end of for loop

        try{
            //PROCESSING PROPERTIES FILE
            if(new File(newPropFile).isFile())
            {
                // Only names gathered from the new file are checked, so applications copied over
                // from the old tree get no defaults here. For "Event Viewer" without
                // Event_Viewer_Logfilename, three keys are added: that key set to Event_Viewer,
                // Event_Viewer_Logfilesize=256 and Event_Viewer_Loggingenabled=true.
                for(int ak = 0; ak < new_applicationsName.size(); ak++) {
                    String appName = (String) new_applicationsName.elementAt(ak);
                    String logNeededKey = appName.replace(' ','_')+"_Logfilename";
                    if((String) newProp.get(logNeededKey) == null)
                    {
                        System.out.println(" * Additional properties for "+appName);
                        newProp.put(logNeededKey,appName.replace(' ','_'));
                        newProp.put(appName.replace(' ','_')+"_Logfilesize","256");
                        newProp.put(appName.replace(' ','_')+"_Loggingenabled","true");
                    }
                }
                // Properties.store rewrites the whole file with the comments line and a date
                // header; the order of the keys is not kept.
                newProp.store(new FileOutputStream(newPropFileOut),comments);
            }
            //END OF PROCESSING PROPERTIES FILE
        }catch(Exception ex){
            System.err.println("Exception while storing the new launcher.config file "+ex);
            ex.printStackTrace();
        }

        try{
            if(debug)
                System.out.println("removeApplications : "+removeApplications);
            if(debug)
                System.out.println("WEBNMS4_SPECIAL : "+System.getProperty("WEBNMS4_SPECIAL"));

            // Removal happens only when WEBNMS4_SPECIAL is exactly "true": each listed application
            // is detached from its parent, then all listed names leave AppList in one pass. A
            // listed application missing from the tree raises an exception that ends the block,
            // leaving AppList as it was.
            String flag = System.getProperty("WEBNMS4_SPECIAL");
            if(flag !=null && flag.equals("true"))
            {
                for(int rr=0;rr<removeApplications.size();rr++){
                    String appToRemove = (String)removeApplications.elementAt(rr);
                    XMLNode nodeToRemove = getApplicationNode(rootNew,appToRemove);
                    XMLNode parentNode = nodeToRemove.getParentNode();
                    parentNode.deleteChildNode(nodeToRemove);
                }
                removeFromAppList(rootNew,removeApplications);
            }
        }catch(Exception ex){
            System.err.println("Exception while removing the application nodes"+ex);
        }

        // Language changes are applied last, to the tree that is then written.
        XMLNode finalNode = processI18NChanges(rootNew);
        try{
            // writeFile rethrows writer failures, so this catch branch runs the rename fallback.
            writeFile(baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt",finalNode);
        }catch(Exception ex){
            System.err.println("Exception while writting the final xml node to the file "+ex);
            // The fallback installs the shipped .new file as launcher_conf.txt; the merged edits,
            // held only in memory, are not in it.
            File tempFile = new File(baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt.new");
            try {
                tempFile.renameTo(new File(baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt"));
            } catch(Exception e) {
                //Ignore
            }
        }finally{
            // Runs after the catch, so after a successful rename there is nothing left at this
            // path; otherwise the shipped copy is removed.
            File tempFile = new File(baseDir+File.separator+"conf"+File.separator+"launcher_conf.txt.new");
            try{
                tempFile.delete();
            }catch(Exception se){
                //Ignore
            }
        }
        // Every path that completes returns true, the early exit included.
        return true;
    }

    /**
     * Parses the file with its own reader and reports whether an application with AppName Studio
     * exists; true makes updateChanges skip the merge.
     */
    private boolean needToUpdate(String configFilePath) {
        XMLDataReader xmlreader = new XMLDataReader(configFilePath, false);
        XMLNode confNode = xmlreader.getRootNode();
        XMLNode adventNet = getApplicationNode(confNode,"Studio");
        if(adventNet == null) {
            return false;
        }
        return true;
    }

    /**
     * Copies source to packageDir/conf/launcher_conf.txt, creating the directory first; a failure
     * is printed and the merge still goes on.
     */
    private void createBackup(File source, File packageDir){
        try{
            String  targetDir  = packageDir+File.separator+"conf";
            File targetDirFile = new File(targetDir);
            if(!targetDirFile.exists())
                targetDirFile.mkdirs();

            String  targetPath  = targetDirFile.toString()+File.separator+"launcher_conf.txt";
            NarUtils.copyFile(source,new File(targetPath));
        }catch(Exception ex){
            System.err.println("Exception while creating Backup "+ex);
        }
    }

    /**
     * Scans children in order and returns the value of the first one whose name attribute is
     * AppName, or null when none matches.
     */
    private String getAppNameofApplication(XMLNode node){
        Enumeration temp = node.children();
        while(temp.hasMoreElements()) {
            XMLNode tmp = (XMLNode) temp.nextElement();
            if(tmp.getAttribute("name").equals("AppName") )
                return (String)tmp.getAttribute("value");
        }
        return null;
    }

    /**
     * Looks only at direct children of the given node, so AppList must be a top-level entry of the
     * tree passed in; returns null if none matches.
     */
    private XMLNode getAppListNode(XMLNode node){
        Enumeration temp = node.children();
        while(temp.hasMoreElements()) {
            XMLNode tmp = (XMLNode) temp.nextElement();
            if(tmp!=null && tmp.getAttributeList()!=null && ((String)tmp.getAttributeList().get("name")).equals("AppList") )
                return tmp;
        }
        if(debug) {
            System.out.println("getAppList returns null ");
        }
        return null;
    }

    /**
     * Appends without checking for duplicates, e.g. value "A,B" and name "C" give "A,B,C".
     */
    private void addIntoAppList(XMLNode xmlNode,String appName) {
        XMLNode appListNode = getAppListNode(xmlNode);
        String appListString =(String) (appListNode.getAttributeList()).get("value");
        Vector appListVector = splitString(appListString,",");
        appListVector.addElement(appName);
        appListString = combine(appListVector,",");
        appListNode.setAttribute("value",appListString);
    }

    /**
     * Removes every occurrence of each listed name, e.g. "A,MOWizard,B" gives "A,B"; if nothing is
     * left, combine returns null and that null is set as the value.
     */
    private void removeFromAppList(XMLNode xmlNode,Vector appNames) {
        XMLNode appListNode = getAppListNode(xmlNode);
        String appListString =(String) (appListNode.getAttributeList()).get("value");
        Vector appListVector = splitString(appListString,",");
        appListVector.removeAll(appNames);
        appListString = combine(appListVector,",");
        appListNode.setAttribute("value",appListString);
    }

    /**
     * Reads each string as whitespace-separated key and value pairs and adds pairs from s2 whose
     * key is not in s1, so s1 wins: "a 1 b 2" with "b 3 c 4" keeps a 1, b 2 and c 4, joined with
     * spaces in Hashtable order. An odd token count makes splitStringIntoHash throw.
     */
    private String processDotCofigProperties(String s1,String s2) {
        Hashtable h1 = new Hashtable();
        Hashtable h2 = new Hashtable();
        h1 = splitStringIntoHash(s1," ");
        h2 = splitStringIntoHash(s2," ");

        if(debug)
            System.out.println("h1->"+h1);
        if(debug)
            System.out.println("h2->"+h2);

        Enumeration enu = h2.keys();
        while(enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            String value = (String) h2.get(key);
            if(!h1.containsKey(key))
                h1.put(key,value);
        }

        return getString(h1," ");
    }

    /**
     * Prints the tree recursively for debugging, with each node's name and attributes, indenting
     * leaf nodes.
     */
    private void getAll(XMLNode node)
    {
        if(node == null){
            System.out.println("getAll  takes input as ### null");
            return;
        }
        if(!node.isLeaf())
        {
            System.out.print("\n"+node.getNodeName());
            System.out.println(" "+node.getAttributeList());
            Enumeration en = node.children();
            while(en.hasMoreElements()) {
                XMLNode temp = (XMLNode) en.nextElement();
                getAll(temp);
            }
        }
        else
        {
            System.out.print("    "+node.getNodeName());
            System.out.println(" "+node.getAttributeList());
            return;
        }

    }

    /**
     * Writes node to outFileLocation; any failure, including a file that cannot be read back, is
     * printed and rethrown as a RuntimeException carrying the original message.
     */
    private void writeFile(String outFileLocation,XMLNode node)
    {
        try{
            XMLDataWriter x = new XMLDataWriter(outFileLocation,node);
            // XMLDataWriter only prints its own write errors, so the file is read back to find them.
            if(new XMLDataReader(outFileLocation,false).getRootNode() == null)
                throw new Exception("cannot write "+outFileLocation);
        }catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }

    }

    /**
     * Returns the first child of an application node whose name attribute equals propertyKey;
     * returns null for other nodes or when no child matches.
     */
    private XMLNode getPropKeyNode(XMLNode node, String propertyKey){
        if(node.getNodeName().equals("application")) {
            Enumeration temp = node.children();
            while(temp.hasMoreElements()) {
                XMLNode tmp = (XMLNode) temp.nextElement();
                if(((String)tmp.getAttributeList().get("name")).equals(propertyKey) )
                    return tmp;
            }
        }
        return null;
    }

    /**
     * Collects the name attribute of each child of an application node in document order; any
     * other node gives an empty Vector.
     */
    private Vector getPropKeys(XMLNode node) {
        Vector returnVector = new Vector();
        if(node.getNodeName().equals("application")) {
            Enumeration temp = node.children();
            while(temp.hasMoreElements()) {
                XMLNode tmp = (XMLNode) temp.nextElement();
                returnVector.addElement((String)tmp.getAttributeList().get("name"));
            }
        }
        return returnVector;
    }

    /**
     * Checks the node itself, then its direct children, then the children of direct sub_launcher
     * children, skipping comments; deeper nesting is not searched, and the first match in document
     * order wins.
     */
    private XMLNode getApplicationNode(XMLNode node,String appName) {
        if ( node.getNodeName().equals("application") && getAppNameofApplication(node).equals(appName)) {
            return node;
        } else {
            Enumeration temp = node.children();
            while(temp.hasMoreElements()) {
                XMLNode tmp = (XMLNode) temp.nextElement();
                if(tmp.getNodeType()==XMLNode.COMMENT) continue;
                if(tmp.getNodeName().equals("application")) {
                    if(getAppNameofApplication(tmp).equals(appName)) {
                        return tmp;
                    }
                } else if (tmp.getNodeName().equals("sub_launcher")) {
                    Enumeration e = tmp.children();
                    while(e.hasMoreElements()) {
                        XMLNode tmpNode = (XMLNode) e.nextElement();
                        if(tmpNode.getNodeType()==XMLNode.COMMENT) continue;
                        if(tmpNode.getNodeName().equals("application")) {
                            if(getAppNameofApplication(tmpNode).equals(appName)) {
                                return tmpNode;
                            }
                        }
                    }
                }
            }
        }
        if(debug)
            System.out.println(" getApplicationNode returns null");
        return null;
    }

    /**
     * Returns the value attribute of the first child named propertyKey in the matching
     * application, or null when the application or the key is missing.
     */
    private String getValue(XMLNode rootNode, String appName, String propertyKey) {
        XMLNode appnode = getApplicationNode(rootNode, appName);
        if(appnode==null) {
            if(debug)
                System.out.println(" 1 : getValue returns null");
            return null;
        }
        Enumeration temp = appnode.children();
        while(temp.hasMoreElements()) {
            XMLNode tmp = (XMLNode) temp.nextElement();
            String key = (String)tmp.getAttributeList().get("name");
            String tmpVal = null;
            if(key != null && key.equals(propertyKey)) {
                tmpVal = (String)tmp.getAttributeList().get("value");
                return tmpVal;

            }
        }
        if(debug)
            System.out.println("2 : getValue returns null");
        return null;
    }
/*
*Merges the old and the new value of a property; for list-like
*properties the old entries are added to the new ones.
*/
private String compare(String oldValue,String newValue, String propKey){
// The separator depends on the key: ";" for Classpath, " " for AppJavaOption and "," for
// AppJavaOptionArgs. Classname takes the new value, and any other key keeps the old value
// unmerged.
String sep="";
if (propKey.equals("Classpath"))
sep=";";
else if (propKey.equals("AppJavaOption"))
sep=" ";
else if (propKey.equals("AppJavaOptionArgs"))
sep=",";
else if (propKey.equals("Classname")){
return newValue;
}
else{
return oldValue;
}
// StringTokenizer drops empty entries, so "a.jar;;b.jar" yields two items.
Vector vOld = splitString(oldValue,sep);
if(debug)
System.out.println("vOld.size "+vOld.size());

Vector vNew = splitString(newValue,sep);
if(debug)
System.out.println("vNew.size "+vNew.size());

// Java options are merged as key=value maps rather than as plain lists.
if(propKey.equals("AppJavaOption")){
return processAppJavaOption(vOld,vNew);
}

if(debug)
System.out.println("vOld->"+vOld);
if(debug)
System.out.println("vNew->"+vNew);

// New entries keep their order, and entries found only in the old value are appended: old
// "a.jar;x.jar" with new "a.jar;b.jar" gives "a.jar;b.jar;x.jar".
for(int i=0;i<vOld.size();i++){
String tmp = (String)vOld.elementAt(i);
if(!vNew.contains(tmp)){
vNew.addElement(tmp);
}
}
// For quotations
Vector tmpVec = adjustQuotes(vNew);
// adjustQuotes returns an empty Vector unless it found both an opening and a closing quoted token,
// so the plain union is used then.
if(tmpVec.size() == 0) //NOPMD
	return combine(vNew,sep);
else
return combine(tmpVec,sep);
}

/**
 * Holds apart tokens that start with a quote and tokens whose first quote is their last character.
 * When both kinds exist, the result is the last opening token, then the unquoted tokens in order,
 * then the last closing token, e.g. [b, "a, c"] becomes ["a, b, c"]; other quoted tokens are
 * dropped.
 */
private Vector adjustQuotes(Vector v) {
if(debug)
	System.out.println("adjustQuotes start "+v);
Vector newVector = new Vector();
String startQuote = null;
String endQuote = null;
Vector temp = new Vector();
for(int i=0;i<v.size();i++)
{
	String tmp = (String)v.elementAt(i);
	if( tmp.indexOf("\"") == 0)
	{
	startQuote = tmp;
	}
	else if(tmp.indexOf("\"") == tmp.length()-1)
	{
	endQuote = tmp;
	}
	else
	{
	temp.addElement(tmp);
	}
}
if(startQuote!=null && endQuote!=null)
{
	newVector.addElement(startQuote);
	newVector.addAll(temp);
	newVector.addElement(endQuote);
}
if(debug)
	System.out.println("adjustQuotes return "+newVector);
return newVector;
}

/**
 * Splits each token at its first "=", e.g. "-Dp=a,b" maps -Dp to "a,b"; a token with no "=", or
 * one starting with it, is stored whole with an empty value, so "-Xmx512m" maps to "".
 */
private Hashtable getHash(Vector v) {
Hashtable h = new Hashtable();
for(int i=0;i<v.size();i++)
{
	String tmp = (String)v.elementAt(i);
	int index = tmp.indexOf("=");
	if(index<=0){
		h.put(tmp,"");
		continue;
	}
	String key = tmp.substring(0,index);
	String value = tmp.substring(index+1,tmp.length());
	h.put(key,value);
}
return h;

}

/**
 * Starts from the new options and folds in each old one. A key with values on both sides gets the
 * comma-list merge, an old option starting with -mx or -Xmx replaces every such new entry, and any
 * other old key overwrites the new entry. Old "-Xmx512m -Dp=a,b" with new "-Xmx256m -Dp=b,c" gives
 * -Xmx512m and -Dp=b,c,a.
 */
private String processAppJavaOption(Vector v1,Vector v2) {
Hashtable h1 = getHash(v1);
Hashtable h2 = getHash(v2);
if(debug)
	System.out.println("oldHash : "+h1);
	if(debug)
System.out.println("newHash : "+h2);
Enumeration temp = h1.keys();
while(temp.hasMoreElements())
{
	String key = (String)temp.nextElement();
	String vold = (String)h1.get(key);
	String vnew = (String)h2.get(key);
	if(vnew!=null && !vold.equals(""))
	{
		if(debug)
			System.out.println("a,b and c "+key+" @ "+vold+" @ "+vnew);
		String con = compare(vold,vnew,"AppJavaOptionArgs");
		h2.put(key,con);
		continue;
	}
	if(key.startsWith("-mx") || key.startsWith("-Xmx"))
	{
		Enumeration tmp = h2.keys();
		while(tmp.hasMoreElements())
		{
			String tmpKey = (String)tmp.nextElement();
			if(tmpKey.startsWith("-mx") || tmpKey.startsWith("-Xmx"))
				h2.remove(tmpKey);
		}
		h2.put(key,vold);
		continue;
	}

	h2.put(key,vold);
}
// getString with "=" rebuilds key=value tokens and leaves bare keys alone; the order follows
// Hashtable enumeration.
return getString(h2,"=");
}
/**
 * Each entry becomes key, separator, value and a space, or key and a space when the value is
 * empty, so the result ends with a space; an empty table gives an empty string.
 */
private String getString(Hashtable h,String sep){
String str = "";
Enumeration temp = h.keys();
while(temp.hasMoreElements())
{
	String key = (String)temp.nextElement();
	String value = (String)h.get(key);
	if(!value.equals(""))
		str = str + key +sep+ value+" ";
	else
	str = str + key +" ";
}
if(debug)
	System.out.println("Hashtable changed to string : "+str);
	return str;
}

/**
 * Joins the items with sep between them and none at the end, e.g. [a, b, c] with "," gives
 * "a,b,c"; an empty Vector returns null.
 */
private String combine(Vector str,String sep){
String temp="";
int end = str.size();
for(int i=0;i<end;i++)
{
if(i==str.size()-1) //NOPMD
return temp + (String)str.elementAt(i);
temp = temp + (String)str.elementAt(i) + sep;
}
return null;
}
/*
*Splits the given String by the specified seperator, populates a Vector &
*returns it.
*/
private Vector splitString(String str, String seperator) {
	Vector result = new Vector();
	StringTokenizer st = new StringTokenizer(str,seperator);
	while(st.hasMoreTokens())
		result.addElement(st.nextToken());
	return result;
}

/**
 * Takes tokens in pairs, key then value; a later duplicate key replaces the earlier value.
 */
private Hashtable splitStringIntoHash(String str,String sep) {
Hashtable h = new Hashtable();
StringTokenizer st = new StringTokenizer(str,sep);
while(st.hasMoreTokens()) {
h.put(st.nextToken(),st.nextToken());
}
	return h;
}

/**
 * For LANGUAGE chinese or japanese, ignoring case, sets the top-level Language and Country
 * property entries to zh and CN or to ja and JP. An unset or english LANGUAGE returns the tree
 * untouched, and any other language leaves those entries as they were.
 */
private XMLNode processI18NChanges(XMLNode node) {
String l = System.getProperty("LANGUAGE");
System.out.println("**System Property LANGUAGE "+l);
if(l==null || l.equalsIgnoreCase("english")) {
return node;
}
Enumeration idkwds = node.children();
while(idkwds.hasMoreElements()){
	XMLNode tempChild = (XMLNode)idkwds.nextElement();
	if(!tempChild.getNodeName().equals("property")) continue;

	String key = (String)(tempChild.getAttributeList().get("name"));
	if(key.equals("Language")) {
		if(l.equalsIgnoreCase("chinese")){
			tempChild.setAttribute("value","zh");
		} else if(l.equalsIgnoreCase("japanese")){
			tempChild.setAttribute("value","ja");
		}
	} else if (key.equals("Country")) {
		if(l.equalsIgnoreCase("chinese")){
			tempChild.setAttribute("value","CN");
		} else if(l.equalsIgnoreCase("japanese")){
			tempChild.setAttribute("value","JP");
		}

	}

}
return node;
}

}
