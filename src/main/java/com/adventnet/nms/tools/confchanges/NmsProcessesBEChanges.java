/*
 * Upgrades a process configuration file by loading its lines into the shared vector v, applying
 * every update node of a ConfNode to them, and writing them back over the source file.
 * updateChanges drives the whole path: it builds the target directory tree, copies the source
 * there when absent, and reads the source lines. It then dispatches each property set by its name
 * attribute to add, edit, remove, comment, uncomment or rekey the lines of the process named by
 * the current update node. The private helpers turn property sets into line text or rewrite one
 * line's tokens, and writeFile writes v through fw. The static fields carry state between these
 * calls, so isNodeUpdated reads whichever sourceFile the last updateChanges set.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Edits assume a process entry spans three lines: a comment line that starts with "#" and contains
 * the process name, the PROCESS line right after it, and the ARGS line two lines after it. Lookups
 * that read or remove the element one or two places after the comment line throw when that line is
 * among the last lines of the file, which fails updateChanges.
 */
public class NmsProcessesBEChanges extends AbstractConfChanges {

    static String filename = null;
    /**
     * Opened on sourceFile at the end of updateChanges and closed by writeFile, so writeFile can
     * only run after it is assigned.
     */
    static FileWriter fw = null;
    /**
     * Holds one String per line of the file being edited; every edit in updateChanges works on
     * this list by index, and writeFile writes it out in order.
     */
    static Vector v = null;
    /**
     * Holds the current update node's text. A line belongs to this process when it starts with "#"
     * and contains this text anywhere, so a name that is part of another process's comment matches
     * that entry too.
     */
    static String PROCESS_NAME = null;
    /**
     * Canonical path of the file last edited; being static, it persists after updateChanges
     * returns and is what isNodeUpdated reads.
     */
    static String sourceFile = null;

    private void init() {
    }

    /**
     * Applies every update node of confNode to the file's lines in memory and then writes the
     * lines back to sourceFile. The path is rebuilt under targetDir, and the source is copied to
     * the target only when the target is missing. An exception before the write deletes the target
     * copy made by this call and is rethrown as ConfUpgradeException. This returns false only when the source file is absent.
     */
    public boolean updateChanges(ConfNode confNode, File sourceDir, File templateDir, File targetDir) throws ConfUpgradeException {
        String targetFileName = "";
        boolean targetCreated = false;
        try {
            String fileName = confNode.getName();
            String filePath = confNode.getAttribute("path");

            // Each path segment is created in turn under targetDir, so mkdir only needs the parent
            // made in the previous pass. A path with no segments leaves newDir null, so building
            // the target name throws and ends as ConfUpgradeException with no file deleted.
            StringTokenizer st = new StringTokenizer(filePath, File.separator);
            int token = st.countTokens();
            String path = "";

            File newDir = null;
            path = targetDir.getCanonicalPath();
            for (int i = 0; i < token; i++) {
                String file = st.nextToken();
                path = path + File.separator + file;
                newDir = new File(path);

                if (!newDir.exists()) {
                    newDir.mkdir();
                }
            }
            sourceFile = sourceDir.getCanonicalPath() + File.separator + filePath + File.separator + fileName;
            targetFileName = newDir.getAbsolutePath() + File.separator + fileName;

            // Canonical forms resolve "." and ".." segments and fix the names used by the
            // existence checks, the copy and the delete in the catch block.
            sourceFile = new File(sourceFile).getCanonicalPath();
            targetFileName = new File(targetFileName).getCanonicalPath();

            if (!new File(sourceFile).exists()) {
                System.out.println("The file " + fileName + " does not exists.");
                return false;
            }
            // targetCreated marks a copy made by this call, so a later failure deletes only that
            // copy and never a target that was already there.
            if (!new File(targetFileName).exists()) {
                ConfUtils.copyFile(sourceFile, targetFileName);
                targetCreated = true;
            }
            // Lines come from the source file, not the target copy, so every edit applies to the
            // source content.
            v = ConfChangeUtil.getLinesInVector(new File(sourceFile));

            init();

            filename = confNode.getName();

            Enumeration enum1 = confNode.getAllUpdateNodes().elements();

            while (enum1.hasMoreElements()) {
                ConfUpdateNode ucn = (ConfUpdateNode) enum1.nextElement();
                // Every operation below searches for this name, so it changes per update node
                // while v keeps the edits made for earlier nodes.
                PROCESS_NAME = ucn.toString();

                Enumeration enum2 = ucn.getAllPropertySet().elements();

                while (enum2.hasMoreElements()) {
                    PropertySet pset = (PropertySet) enum2.nextElement();

                    if (pset.getAttribute("name").equals("Add_Process")) {
                        String commentValue = getCommentValue(pset);
                        String processValue = getProcessValue(pset);
                        String args = getArgs(pset);

                        // Adding is skipped when a line equal to the PROCESS line already exists,
                        // which keeps a rerun from appending a duplicate entry. The new comment
                        // element begins with a newline, so it is written as a blank line followed
                        // by the "#" line.
                        if (!v.contains(processValue)) {
                            v.addElement(commentValue);
                            v.addElement(processValue);
                            v.addElement(args);
                        }
                    }

                    else if (pset.getAttribute("name").equals("Modify_Process")) {
                        // Each inner set is one edit kind, Modify_entry, AddVariable,
                        // ModifyVariable or RemoveVariable; other names are ignored.
                        Vector properties_Set = pset.getAllPropertySet();

                        for (int x = 0; x < properties_Set.size(); x++) {
                            PropertySet properties_pset = (PropertySet) properties_Set.elementAt(x);
                            if (properties_pset.getAttribute("name").equals("Modify_entry")) {
                                Vector prop1 = properties_pset.getAllProperties();
                                String oldEntry = "";
                                String newEntry = "";
                                // doOnce comes from the outer Modify_Process set, so it applies to
                                // every Modify_entry inside it.
                                String doOnce = pset.getAttribute("doOnce");

                                // If a name repeats, the last property wins. When no oldEntry is
                                // given it stays empty, and indexOf of an empty string is 0 on
                                // every line, so newEntry would be put at the front of each line
                                // that lacks it.
                                for (int i = 0; i < prop1.size(); i++) {
                                    Property prop = (Property) prop1.elementAt(i);

                                    if (((String) prop.getAttributeList().get("name")).equals("oldEntry")) {
                                        oldEntry = (String) prop.getAttributeList().get("value");
                                    }
                                    if (((String) prop.getAttributeList().get("name")).equals("newEntry")) {
                                        newEntry = (String) prop.getAttributeList().get("value");
                                    }
                                }

                                for (int i = 0; i < v.size(); i++) {
                                    String value = (String) v.elementAt(i);
                                    int n = value.indexOf(oldEntry);
                                    int l = oldEntry.length();
                                    int n1 = value.indexOf(newEntry);

                                    // A line is rewritten only when it holds oldEntry and does not
                                    // yet hold newEntry, so a second run leaves it as it is. Only
                                    // the first occurrence is replaced: "ARGS -a 1 -a 1" with
                                    // oldEntry "1" and newEntry "2" becomes "ARGS -a 2 -a 1".
                                    if (n >= 0) {
                                        if (n1 < 0) {
                                            String value1 = value.substring(0, n);
                                            String value2 = value.substring(n + l);
                                            v.remove(value);
                                            value = value1 + newEntry + value2;
                                            v.add(i, value);
                                        }

                                        // With doOnce "true" the scan ends at the first line
                                        // holding oldEntry, even if that line already had newEntry
                                        // and was left as it was; otherwise every matching line is
                                        // handled.
                                        if (doOnce != null && doOnce.equalsIgnoreCase("true")) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }
                            if (properties_pset.getAttribute("name").equals("AddVariable")) {
                                String commentVars = getNewCommentVariables(properties_pset);
                                String argVars = getNewArgVariables(properties_pset);

                                // Both strings have the form " name value name value ", leading
                                // space included, and are appended to the end of the comment line
                                // and of the ARGS line two lines below. No brackets are added, so
                                // Insert_Arg_Key does not see these names as keys.
                                for (int i = 0; i < v.size(); i++) {
                                    String check = (String) v.elementAt(i);
                                    if ((check.indexOf(PROCESS_NAME) >= 0) && (check.startsWith("#"))) {
                                        String arg = (String) v.elementAt(i + 2);

                                        // Appending is skipped only when both strings are already
                                        // present; if just one is, both lines get their string
                                        // again. Example: "#Proc [p]" with " x 1 " becomes "#Proc
                                        // [p] x 1 ".
                                        if (!((check.indexOf(commentVars) >= 0) && (arg.indexOf(argVars) >= 0))) {
                                            // The index is looked up again by value, which finds
                                            // the first equal line; the element two places after
                                            // it is the ARGS line that gets argVars.
                                            int newi = v.indexOf(check);
                                            v.remove(newi);
                                            check = check + commentVars;
                                            v.add(newi, check);
                                            arg = (String) v.remove(newi + 2);
                                            arg = arg + argVars;
                                            v.add(newi + 2, arg);

                                        }
                                    }
                                }
                            } else if (properties_pset.getAttribute("name").equals("ModifyVariable")) {
                                for (int i = 0; i < v.size(); i++) {
                                    String check = (String) v.elementAt(i);

                                    // Each matching comment line and the ARGS line two places
                                    // after its first equal occurrence are rewritten by the two
                                    // modify helpers.
                                    if ((check.indexOf(PROCESS_NAME) >= 0) && (check.startsWith("#"))) {

                                        int newi = v.indexOf(check);
                                        v.remove(newi);
                                        check = getNewCommentVariables_forModify(properties_pset, check);
                                        v.add(newi, check);

                                        String arg = (String) v.remove(newi + 2);
                                        arg = getNewArgVariables_forModify(properties_pset, arg);
                                        v.add(newi + 2, arg);
                                    }
                                }
                            } else if (properties_pset.getAttribute("name").equals("RemoveVariable")) {
                                // COMMENT sets strip "[name value]" pairs from the comment line,
                                // and ARGS sets strip "name value" pairs from the ARGS line, one
                                // property per name.
                                Vector newProp = properties_pset.getAllPropertySet();
                                for (int y = 0; y < newProp.size(); y++) {
                                    PropertySet newProp1 = (PropertySet) newProp.elementAt(y);
                                    if (newProp1.getAttribute("name").equals("COMMENT")) {
                                        for (int i = 0; i < v.size(); i++) {
                                            String check = (String) v.elementAt(i);
                                            if ((check.indexOf(PROCESS_NAME) >= 0) && (check.trim().startsWith("#"))) {
                                                int newi = v.indexOf(check);
                                                v.remove(newi);
                                                Vector prop1 = newProp1.getAllProperties();

                                                // Removals chain: each property works on the line
                                                // the previous one produced.
                                                for (int j = 0; j < prop1.size(); j++) {
                                                    check = getNewCommentVariables_forRemoveComment((Property) prop1.elementAt(j), check);
                                                }

                                                v.add(newi, check);
                                            }
                                        }
                                    } else if (newProp1.getAttribute("name").equals("ARGS")) {
                                        for (int i = 0; i < v.size(); i++) {
                                            String check = (String) v.elementAt(i);
                                            if ((check.indexOf(PROCESS_NAME) >= 0) && (check.trim().startsWith("#"))) {
                                                int newi = v.indexOf(check);
                                                String arg = (String) v.remove(newi + 2);
                                                Vector prop1 = newProp1.getAllProperties();

                                                // arg takes each result so the next property edits
                                                // the already shortened ARGS line.
                                                for (int j = 0; j < prop1.size(); j++) {
                                                    check = getNewCommentVariables_forRemoveArgs((Property) prop1.elementAt(j), arg);
                                                    arg = check;
                                                }

                                                v.add(newi + 2, check);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } else if (pset.getAttribute("name").equals("Remove_Process")) {
                        // The comment, PROCESS and ARGS lines go together: three removals at the
                        // same index take the comment line and the two that follow it.
                        for (int i = 0; i < v.size(); i++) {
                            String value = (String) v.elementAt(i);
                            if ((value.indexOf(PROCESS_NAME) >= 0) && (value.startsWith("#"))) {
                                int n = v.indexOf(value);
                                v.remove(n);
                                v.remove(n);
                                v.remove(n);
                            }
                        }
                    } else if (pset.getAttribute("name").equals("Comment_Process")) {
                        for (int i = 0; i < v.size(); i++) {
                            String check = (String) v.elementAt(i);
                            if ((check.indexOf(PROCESS_NAME) >= 0) && (check.startsWith("#"))) {
                                int n = v.indexOf(check);
                                // The PROCESS line gets a "#" unless it already starts with one
                                // after trimming.
                                String check1 = (String) v.remove(n + 1);

                                if (check1.trim().startsWith("#")) {
                                    v.add(n + 1, check1);
                                } else {
                                    v.add(n + 1, "#" + check1);
                                }

                                // A blank ARGS line becomes empty; any other ARGS line is given a
                                // leading "#".
                                check1 = (String) v.remove(n + 2);
                                if (check1.trim().equals("")) {
                                    v.add(n + 2, "");
                                } else {
                                    v.add(n + 2, "#" + check1);
                                }
                            }
                        }
                    } else if (pset.getAttribute("name").equals("UnComment_Process")) {
                        for (int i = 0; i < v.size(); i++) {
                            String check = (String) v.elementAt(i);
                            if ((check.indexOf(PROCESS_NAME) >= 0) && (check.startsWith("#"))) {
                                int n = v.indexOf(check);
                                String check1 = (String) v.remove(n + 1);

                                // Only one leading "#" is removed, and trimming first also drops
                                // leading whitespace: "  #PROCESS x" becomes "PROCESS x".
                                if (check1.trim().startsWith("#")) {
                                    v.add(n + 1, check1.trim().substring(1));
                                } else if (check1.trim().equals("")) {
                                    v.add(n + 1, check1);
                                } else {
                                    v.add(n + 1, check1);
                                }

                                // The ARGS line follows the same rules, and a blank one becomes
                                // empty.
                                check1 = (String) v.remove(n + 2);
                                if (check1.trim().equals("")) {
                                    v.add(n + 2, "");
                                } else if (check1.trim().startsWith("#")) {
                                    v.add(n + 2, check1.trim().substring(1));
                                } else {
                                    v.add(n + 2, check1);
                                }
                            }
                        }
                    }

                    // Insertion of argument keys into the ARGS line of a process
                    else if (pset.getAttribute("name").equals("Insert_Arg_Key")) {
                        // Rebuilds the ARGS line by pairing keys written as "[key...]" in the
                        // comment line with the values on the ARGS line. An empty key list or
                        // value list makes elementAt(0) throw, which deletes the target copy made
                        // by this call and raises ConfUpgradeException.
                        for (int i = 0; i < v.size(); i++) {
                            String check = (String) v.elementAt(i);

                            //Check for #ArgumentsPresence
                            if ((check.indexOf(PROCESS_NAME) >= 0) && (check.startsWith("#"))) {
                                Vector argsKey = new Vector();//If present get The Key values
                                // Example: "#Proc [port] [host]" splits on "[" into "#Proc ",
                                // "port] " and "host]", giving keys "port" and "host"; text
                                // outside brackets has no "]" and is skipped.
                                StringTokenizer wholeLine = new StringTokenizer(check, "[");
                                int checkValue = wholeLine.countTokens();

                                for (int k = 0; k < checkValue; k++) {
                                    String ch = wholeLine.nextToken();
                                    if (ch.indexOf("]") != -1) {
                                        argsKey.add(ch.substring(0, ch.indexOf("]")));
                                    }
                                }//ArgsKey holds all the keys for this Process

                                //Get the Argument Value

                                Vector argsValue = new Vector();
                                String argu = (String) v.elementAt(i + 2);
                                // Values are the whitespace tokens of the ARGS line minus any that
                                // contain "ARGS": "ARGS 9090 localhost" gives "9090" and
                                // "localhost".
                                if (argu.startsWith("ARGS")) {
                                    StringTokenizer wholeLine1 = new StringTokenizer(argu);
                                    int checkValue1 = wholeLine1.countTokens();

                                    for (int j = 0; j < checkValue1; j++) {
                                        String ch1 = wholeLine1.nextToken();
                                        if (!(ch1.indexOf("ARGS") != -1)) {
                                            argsValue.add(ch1);
                                        }
                                    }
                                }
                                //ArgsValue holds all the values for the keys of this Process

                                int checkStatus = 0;
                                String argValue = (String) argsValue.elementAt(0);
                                String key = (String) argsKey.elementAt(0);
                                // Only the first pair is compared: when the first value already
                                // equals the first key, the line is taken as rebuilt and left
                                // alone.
                                if (argValue.trim().equals(key.trim())) {
                                    checkStatus = 1;//Assume Already is Inserted
                                    System.err.println("Already Inserted For Process" + PROCESS_NAME);
                                }

                                String cs = new String("ARGS ");
                                //Pair each key with its value
                                if (checkStatus == 0) {
                                    // Pairing stops at the shorter of the two lists, so any extra
                                    // keys or values are dropped from the rebuilt line. Each key and
                                    // value is followed by a space.
                                    for (int k = 0; (k < argsValue.size()) && (k < argsKey.size()); k++) {
                                        // With the keys and values from the examples above, cs
                                        // becomes "ARGS port 9090 host localhost ".
                                        cs = cs.concat((String) argsKey.elementAt(k) + " " + (String) argsValue.elementAt(k) + " ");
                                    }

                                    if (checkStatus == 0) {
                                        //Replace the ARGS line of this process
                                        v.remove(i + 2);
                                        v.add(i + 2, cs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The result is written to sourceFile, not to targetFileName, which is kept if this fails.
            targetCreated = false;
            // FileWriter truncates the source file before writeFile fills it from v.
            fw = new FileWriter(sourceFile);
            writeFile(v);
            return true;
        } catch (Exception e) {
            // The target copy made by this call is removed on a failure before the write.
            File f = new File(targetFileName);
            // The original exception is printed and only its message is passed on in
            // ConfUpgradeException.
            if (targetCreated && f.exists()) {
                f.delete();
            }
            e.printStackTrace();
            throw new ConfUpgradeException(e.getMessage());
        }
    }

    /**
     * Writes each element followed by the platform line separator, then closes fw. Write errors
     * are printed and rethrown.
     */
    public void writeFile(Vector v) {
        try {
            // fw has to be open already; updateChanges assigns it right before calling this.
            Enumeration enum1 = v.elements();

            while (enum1.hasMoreElements()) {
                String elem = (String) enum1.nextElement();
                // Every element must be a String. Each one is flushed as it is written, and an
                // element holding a newline, such as an added comment, produces an extra line.
                fw.write(elem + System.getProperty("line.separator"));
                fw.flush();
            }

            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Builds the comment line for Add_Process: "\n#" plus the value of the last property in the
     * last COMMENT set, or just "\n#" when there is none.
     */
    private String getCommentValue(PropertySet pset) {
        String ret = "\n" + "#"; // No I18N
        Enumeration enum1 = pset.getAllPropertySet().elements();
        String str = "";

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("COMMENT")) { // No I18N

                Vector prop1 = pset1.getAllProperties();

                for (int i = 0; i < prop1.size(); i++) {
                    Property prop = (Property) prop1.elementAt(i);
                    str = (String) prop.getAttributeList().get("value");
                }
            }
        }
        return ret + str;
    }

    /**
     * Builds "PROCESS " plus the last PROCESS property value; with no PROCESS set the line is
     * "PROCESS " alone.
     */
    private String getProcessValue(PropertySet pset) {
        String ret = "PROCESS "; // No I18N
        Enumeration enum1 = pset.getAllPropertySet().elements();
        String str = "";

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("PROCESS")) { // No I18N
                Vector prop1 = pset1.getAllProperties();

                for (int i = 0; i < prop1.size(); i++) {
                    Property prop = (Property) prop1.elementAt(i);
                    str = (String) prop.getAttributeList().get("value");
                }
            }
        }
        return ret + str;
    }

    /**
     * Builds the ARGS line from every property of every ARGS set as name then value, each followed
     * by a space. Example: name "-port" with value "9090" gives "ARGS  -port 9090 ", with two
     * spaces after ARGS since str starts as a space.
     */
    private String getArgs(PropertySet pset) {
        String ret = "ARGS ";
        Enumeration enum1 = pset.getAllPropertySet().elements();
        String str = " ";

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("ARGS")) {
                Vector prop1 = pset1.getAllProperties();

                for (int i = 0; i < prop1.size(); i++) {
                    Property prop = (Property) prop1.elementAt(i);
                    str += (String) prop.getAttributeList().get("name") + " ";
                    str += (String) prop.getAttributeList().get("value") + " ";
                }
            }
        }
        return ret + str;
    }

    /**
     * Rewrites a comment line whose parameters are written as "[key value]": each key listed in
     * OldProps keeps its token and gets the NewProps value, and the token after it, the old value,
     * is dropped. Only the key's presence in OldProps counts; its value there is never compared.
     */
    private String getNewCommentVariables_forModify(PropertySet pset, String comval) {
        Hashtable oldProps = new Hashtable();
        Hashtable newProps = new Hashtable();
        Enumeration enum1 = pset.getAllPropertySet().elements();

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("COMMENT")) { // No I18N
                Enumeration enum2 = pset1.getAllPropertySet().elements();
                while (enum2.hasMoreElements()) {
                    PropertySet pset2 = (PropertySet) enum2.nextElement();
                    if (pset2.getAttribute("name").equals("OldProps")) {
                        Vector prop = pset2.getAllProperties();
                        for (int i = 0; i < prop.size(); i++) {
                            Property pp = (Property) prop.elementAt(i);
                            // Hashtable rejects null, so a property without a name or value throws
                            // and fails updateChanges.
                            oldProps.put((String) pp.getAttributeList().get("name"), (String) pp.getAttributeList().get("value"));
                        }
                    } else if (pset2.getAttribute("name").equalsIgnoreCase("NewProps")) {
                        Vector prop = pset2.getAllProperties();
                        for (int i = 0; i < prop.size(); i++) {
                            Property pp = (Property) prop.elementAt(i);
                            newProps.put((String) pp.getAttributeList().get("name"), (String) pp.getAttributeList().get("value"));
                        }
                    }
                }
            }
        }
        // Example: "#Proc [port 9090]" with OldProps port and NewProps port=8080 gives tokens
        // "#Proc", "[port" and "9090]". "[port" is found as "port", the output gains "[port 8080",
        // and since the skipped "9090]" ends in "]", a "]" is added, giving "#Proc [port 8080]".
        StringTokenizer stt = new StringTokenizer(comval);
        int tnum = stt.countTokens();
        String retval = "";

        for (int i = 0; i < tnum; i++) {
            String tkn = stt.nextToken();
            String returnedVal = tkn;
            if (tkn.startsWith("[") == true) { // No I18N
                tkn = tkn.substring(1);
            } else if (tkn.endsWith("]") == true) { // No I18N
                // A token ending in "]" loses its last two characters here, so "port]" is looked
                // up as "por".
                tkn = tkn.substring(0, tkn.length() - 2);
            }
            if (((String) oldProps.get(tkn)) != null) {
                // A key missing from NewProps yields the text "null".
                String val = (String) newProps.get(tkn);
                retval = retval + " " + returnedVal + " " + val; // No I18N
                if (returnedVal.endsWith("]") == true) { // No I18N
                    retval += "]"; // No I18N
                }
                if (stt.hasMoreTokens()) {
                    String temp = stt.nextToken();
                    if (temp.endsWith("]") == true) { // No I18N
                        retval += "]"; // No I18N
                    }
                    // i is advanced as well, so the loop count stays in step with the tokens
                    // consumed.
                    i++;
                }
            } else {
                retval = retval + " " + returnedVal; // No I18N
            }
        }
        // Tokens are rejoined with single spaces, so the original spacing is not kept.
        return retval.trim();
    }

    /**
     * Rewrites an ARGS line using the OldProps and NewProps of the ARGS set. A key whose OldProps
     * value is empty is replaced by its new value alone; any other key keeps its token, and the
     * token after it is replaced by the new value.
     */
    private String getNewArgVariables_forModify(PropertySet pset, String argval) {
        Hashtable oldProps = new Hashtable();
        Hashtable newProps = new Hashtable();
        Enumeration enum1 = pset.getAllPropertySet().elements();

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("ARGS")) { // No I18N
                Enumeration enum2 = pset1.getAllPropertySet().elements();
                while (enum2.hasMoreElements()) {
                    PropertySet pset2 = (PropertySet) enum2.nextElement();
                    if (pset2.getAttribute("name").equals("OldProps")) { // No I18N
                        Vector prop = pset2.getAllProperties();
                        for (int i = 0; i < prop.size(); i++) {
                            Property pp = (Property) prop.elementAt(i);
                            oldProps.put((String) pp.getAttributeList().get("name"), (String) pp.getAttributeList().get("value"));
                        }
                    } else if (pset2.getAttribute("name").equalsIgnoreCase("NewProps")) {
                        Vector prop = pset2.getAllProperties();
                        for (int i = 0; i < prop.size(); i++) {
                            Property pp = (Property) prop.elementAt(i);
                            newProps.put((String) pp.getAttributeList().get("name"), (String) pp.getAttributeList().get("value"));
                        }
                    }

                }
            }
        }
        StringTokenizer stt = new StringTokenizer(argval);
        int tnum = stt.countTokens();
        String retval = "";

        // Examples: "ARGS -port 9090" with OldProps -port=9090 and NewProps -port=8080 gives "ARGS
        // -port 8080"; "ARGS 9090" with OldProps 9090="" and NewProps 9090=8080 gives "ARGS 8080".
        for (int i = 0; i < tnum; i++) {
            String tkn = stt.nextToken();
            String orgtkn = oldProps.get(tkn) == null ? null : (String) oldProps.get(tkn);
            if (orgtkn != null) {
                if (((String) oldProps.get(tkn)).equals("")) { // No I18N
                    String val = (String) newProps.get(tkn);
                    retval = retval + " " + val; // No I18N
                } else {
                    String val = (String) newProps.get(tkn);
                    retval = retval + " " + tkn + " " + val; // No I18N
                    if (stt.hasMoreTokens()) {
                        String temp = stt.nextToken();
                        i++;
                    }
                }
            } else {
                retval = retval + " " + tkn; // No I18N
            }
        }
        return retval.trim();
    }

    /**
     * Drops every token equal to the property name together with the token after it. Example:
     * "ARGS -port 9090 -host h" without "-port" gives "ARGS -host h". When the name is not in the
     * line, or nothing is left, the line comes back unchanged.
     */
    private String getNewCommentVariables_forRemoveArgs(Property prop, String val) {
        String retval = "";
        String tkn = (String) prop.getAttributeList().get("name");
        // This is a substring test, so a name found only inside a longer token passes it, removes
        // nothing and still returns the line rejoined with single spaces.
        if (val.indexOf(tkn) >= 0) {
            StringTokenizer stt = new StringTokenizer(val);
            int tnum = stt.countTokens();
            for (int i = 0; i < tnum; i++) {
                String toke = stt.nextToken();
                if (tkn.equals(toke)) {
                    if (stt.hasMoreTokens()) {
                        String temp = stt.nextToken();
                    }
                    i++;
                    continue;
                } else {
                    retval += " " + toke;
                }

            }
        }
        if (retval.equals("")) {
            return val;
        }
        return retval.trim();

    }

    /**
     * Drops the "[name" token and the one after it from a comment line, which removes a whole
     * "[name value]" pair. Example: "#Proc [port 9090] [host h]" without port gives "#Proc [host
     * h]".
     */
    private String getNewCommentVariables_forRemoveComment(Property prop, String val) {
        String retval = "";
        String tkn = (String) prop.getAttributeList().get("name");
        tkn = "[" + tkn;
        if (val.indexOf(tkn) >= 0) {
            StringTokenizer stt = new StringTokenizer(val);
            int tnum = stt.countTokens();
            for (int i = 0; i < tnum; i++) {
                String toke = stt.nextToken();
                if (tkn.equals(toke)) {
                    // If "[name" is the last token, nextToken throws NoSuchElementException and
                    // updateChanges fails.
                    String temp = stt.nextToken();
                    i++;
                    continue;
                } else {
                    retval += " " + toke;
                }
            }
        }
        if (retval.equals("")) {
            return val;
        }
        return retval.trim();
    }

    /**
     * Builds " name value " pairs from the COMMENT set for AddVariable; with no properties the
     * result is a single space.
     */
    private String getNewCommentVariables(PropertySet pset) {
        String str = " ";
        Enumeration enum1 = pset.getAllPropertySet().elements();
        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("COMMENT")) { // No I18N
                Vector prop1 = pset1.getAllProperties();
                for (int i = 0; i < prop1.size(); i++) {
                    Property prop = (Property) prop1.elementAt(i);
                    str += (String) prop.getAttributeList().get("name") + " ";
                    str += (String) prop.getAttributeList().get("value") + " ";
                }
            }
        }
        return str;
    }

    /**
     * Uses the same format as the comment variables, taken from the ARGS set.
     */
    private String getNewArgVariables(PropertySet pset) {
        String str = " ";

        Enumeration enum1 = pset.getAllPropertySet().elements();

        while (enum1.hasMoreElements()) {
            PropertySet pset1 = (PropertySet) enum1.nextElement();
            if (pset1.getAttribute("name").equals("ARGS")) { // No I18N
                Vector prop1 = pset1.getAllProperties();
                for (int i = 0; i < prop1.size(); i++) {
                    Property prop = (Property) prop1.elementAt(i);
                    str += (String) prop.getAttributeList().get("name") + " ";
                    str += (String) prop.getAttributeList().get("value") + " ";
                }
            }
        }
        return str;
    }

    /**
     * Reports whether the file last set in sourceFile contains MAX_ALERTS_PER_BATCH on any line.
     * Before any updateChanges call sourceFile is null, so new File throws NullPointerException
     * and the catch makes the result false; read errors also give false.
     */
    public boolean isNodeUpdated() {
        try {
            Vector tmpVect = null;
            tmpVect = ConfChangeUtil.getLinesInVector(new File(sourceFile));

            for (int i = 0; i < tmpVect.size(); i++) {
                String tmpStr = (String) tmpVect.elementAt(i);
                if (tmpStr.trim().indexOf("MAX_ALERTS_PER_BATCH") >= 0) { // No I18N
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void main(String args[]) {
    }
}
