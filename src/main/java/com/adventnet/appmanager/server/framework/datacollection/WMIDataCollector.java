/*
 * Runs WMI commands on a host through a shared WMIUtil instance and reshapes the raw output into
 * Properties, Hashtables or text blocks. Each command goes in as a key of a Hashtable, and
 * executeCommands returns a Hashtable that maps the command to a Vector, with optional "ErrorMsg"
 * and "ErrorBuff" strings beside it. In that Vector, element 2 is read as a header line and
 * elements from 3 onward as value rows, which the convertToProps variants pair token by token.
 * getData keeps one row, getFileData pairs elements two at a time, and getDotNetData and
 * getIISData key every row by its Name column. getValuesForList and getTableValuesForList build on
 * getData and getIISData to render "display=value" lines or a pipe-separated table.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WMIDataCollector {

    public String errorMessage = null;
    /**
     * One helper serves every call on this instance, so parsing, number checks and command
     * execution all go through the same object.
     */
    WMIUtil util = new WMIUtil();

    public void initialize(Properties props) {
        // You can do any initialization from props
    }

    /**
     * Reads targetAddress, userName and password from objProps and runs the commands through the
     * private overload, which passes an empty argument Vector and a null file name.
     */
    public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds) {
        String host = objProps.getProperty("targetAddress");
        String userName = objProps.getProperty("userName");
        String password = objProps.getProperty("password");

        // For a local host the credentials are replaced with empty strings, so only a remote
        // target receives userName and password.
        if (isResourceLocalHost(host)) {
            return executeCommands(host, "", "", listOfCmds);
        }
        return executeCommands(host, userName, password, listOfCmds);
    }


    public boolean isResourceLocalHost(String resourceName) {
        boolean isLocal = util.isResourceLocalHost(resourceName);
        return isLocal;
    }

    /* Starting different versions of getData */
    public Properties getData(String hostName, String userName, String passWord, String command, Vector args, String filename) {
        // Defaults to whitespace-separated parsing of the output.
        return getData(hostName, userName, passWord, command, args, filename, false);
    }

    /**
     * Only the first data row is used: header at index 2 and row at index 3. Any later rows are
     * ignored, and a Vector of three or fewer elements yields Properties holding at most
     * ErrorBuff.
     */
    public Properties getData(String hostName, String userName, String passWord, String command, Vector args, String filename, boolean useConvertToPropsWithTab) {
        Hashtable commands = new Hashtable();
        commands.put(command, new Vector());
        Hashtable h = executeCommands(hostName, userName, passWord, commands, args, filename);

        Properties toreturn = new Properties();
        // ErrorBuff is copied before the ErrorMsg check, so an early error return can carry both
        // entries.
        if (h.containsKey("ErrorBuff")) {
            toreturn.put("ErrorBuff", (String) h.get("ErrorBuff"));
        }


        String error = (String) h.get("ErrorMsg");
        if (error != null) {
            h.remove("ErrorMsg");
            toreturn.put("ErrorMsg", error);
            return toreturn;
        }

        // A missing entry for the command leaves toreturn empty apart from any ErrorBuff.
        Vector v = (Vector) h.get(command);

        if (v != null) {
            int size = v.size();
            if (size > 3) {
                if (useConvertToPropsWithTab) {
                    toreturn = convertToPropsWithTab((String) v.get(2), (String) v.get(3), true);
                } else {
                    toreturn = convertToProps((String) v.get(2), (String) v.get(3), true);

                }
            }
        }
        return toreturn;
    }

    /**
     * The result shape depends on the Vector size. Size 4 gives one parsed row. Sizes 6 to 20 give
     * one entry per pair of elements. Size 3 is read as a status message. Any other size becomes a
     * generic localized error.
     */
    public Properties getFileData(String hostName, String userName, String passWord, String command, Vector args, String filename) {
        Hashtable commands = new Hashtable();
        commands.put(command, new Vector());
        Hashtable h = executeCommands(hostName, userName, passWord, commands, args, filename);
        Properties toreturn = new Properties();
        Properties toreturn1 = new Properties();
        String error = (String) h.get("ErrorMsg");
        if (error != null) {
            h.remove("ErrorMsg");
            toreturn.put("ErrorMsg", error);
            return toreturn;
        }

        Vector v = (Vector) h.get(command);
        if (v != null) {
            int size = v.size();
            if (size == 4) {
                toreturn = convertToProps((String) v.get(2), (String) v.get(3));
                if (error != null) {
                    toreturn.put("ErrorMsg", error);
                }
            } else if (size >= 6 && size <= 20) {
                // Pairs start at index 2 and step by two while i+1 stays in range. For size 7 the
                // loop runs i=2 and i=4, so keys come from elements 2 and 4, and element 6 is
                // dropped.
                for (int i = 2; i < v.size() - 1; i += 2) {
                    // A Vector element is stored as it is, because casting it to String for
                    // convertToProps would throw ClassCastException.
                    if (!v.get(i + 1).getClass().getName().equals("java.util.Vector")) {
                        toreturn1 = convertToProps((String) v.get(i), (String) v.get(i + 1));
                        // The entry is keyed by the header string itself, and its value is the
                        // nested Properties built from that header and the next element.
                        toreturn.put(v.get(i), toreturn1);
                    } else {
                        toreturn.put(v.get(i), v.get(i + 1));
                    }
                    if (error != null) {
                        toreturn.put("ErrorMsg", error);
                    }
                }
            } else if (size == 3) {
                // With size 3 only index 2 exists, and it is read as message text. A size-3 Vector
                // without the "file does not exist" text returns empty Properties.
                if (((String) v.get(2)).contains("file does not exist")) {
                    toreturn.put("ErrorMsg", FormatUtil.getString("am.filedir.filenotexist.text"));
                }
            } else {
                AMLog.debug("Error While Getting WMI Output From FILE/DIRECTORY Monitor : " + v);
                toreturn.put("ErrorMsg", FormatUtil.getString("am.filedir.output.error.text"));
            }
        } else {
            if (error != null) {
                toreturn.put("ErrorMsg", error);
            }
        }
        return toreturn;
    }

    /**
     * Every row from index 3 onward is parsed against the header at index 2 with negative numbers
     * converted to unsigned. The result maps each row's Name value to its Properties.
     */
    public Hashtable getDotNetData(String hostName, String userName, String passWord, String command, Vector args, String filename) {
        Hashtable commands = new Hashtable();
        commands.put(command, new Vector());
        Hashtable h = executeCommands(hostName, userName, passWord, commands, args, filename);
        new ArrayList();
        Hashtable h2 = new Hashtable();
        Properties toreturn1 = new Properties();
        String error = (String) h.get("ErrorMsg");
        if (error != null) {
            h.remove("ErrorMsg");
            h2.put("ErrorMsg", error);
            return h2;
        }

        Vector v = (Vector) h.get(command);
        if (v != null) {
            int size = v.size();
            if (size >= 2) {
                // Although the guard accepts size 2, the loop starts at 3. A Vector of size 2 or 3
                // therefore produces no rows and an empty result.
                for (int i = 3; i < v.size(); i++) {
                    Properties toreturn = new Properties();
                    toreturn = convertToProps((String) v.get(2), (String) v.get(i), true);
                    if (error != null) {
                        toreturn.put("ErrorMsg", error);
                    }
                    // Rows are keyed by their Name column, so two rows with the same Name keep
                    // only the last. A row with no Name is skipped.
                    if (toreturn.getProperty("Name") != null) {
                        h2.put(toreturn.getProperty("Name"), toreturn);
                    }
                }
            }
            else {
                if (error != null) {
                    toreturn1.put("ErrorMsg", error);
                    h2.put("ErrorMsg", error);

                }
            }


        } else {
            if (error != null) {
                toreturn1.put("ErrorMsg", error);
                h2.put("ErrorMsg", error);
            }
        }
        return h2;
    }

    /**
     * Works like getDotNetData, but rows are split by the helper's tab-aware parser and ErrorBuff
     * is copied into the result. The result is a map from Name to Properties that
     * getTableValuesForList walks.
     */
    public Hashtable getIISData(String hostName, String userName, String passWord, String command, Vector args, String filename) {
        Hashtable commands = new Hashtable();
        commands.put(command, new Vector());
        Hashtable h = executeCommands(hostName, userName, passWord, commands, args, filename);
        new ArrayList();
        Hashtable h2 = new Hashtable();
        new Properties();
        if (h.containsKey("ErrorBuff")) {
            h2.put("ErrorBuff", (String) h.get("ErrorBuff"));
        }

        String error = (String) h.get("ErrorMsg");
        if (error != null) {
            h.remove("ErrorMsg");
            h2.put("ErrorMsg", error);
            return h2;
        }

        Vector v = (Vector) h.get(command);
        if (v != null) {
            int size = v.size();
            if (size >= 2) {
                for (int i = 3; i < v.size(); i++) {
                    Properties toreturn = new Properties();
                    toreturn = convertToPropsWithTab((String) v.get(2), (String) v.get(i), true);
                    // Same keying by Name as in getDotNetData: duplicates overwrite and a row
                    // with no Name is skipped.
                    if (toreturn.getProperty("Name") != null) {
                        h2.put(toreturn.getProperty("Name"), toreturn);
                    }
                }
            }
        }
        return h2;
    }

    /**
     * A false flag keeps negative numbers as their original text.
     */
    public Properties convertToProps(String header, String row) {
        return convertToProps(header, row, false);
    }

    /**
     * Both strings are split on StringTokenizer's default whitespace delimiters, so a value
     * containing a space shifts the counts. Repeated header tokens keep only the last value.
     */
    public Properties convertToProps(String header, String row, boolean flag) {
        StringTokenizer outTok = new StringTokenizer(header);
        int headers = outTok.countTokens();
        StringTokenizer outTok1 = new StringTokenizer(row);
        int values = outTok1.countTokens();
        Properties p = new Properties();
        // When the token counts match, tokens are paired in order. For example, header "Name Size"
        // with row "a 5" gives Name=a and Size=5.
        if (headers == values) {
            for (int i = 0; i < headers; i++) {
                String temp = outTok.nextToken();
                String temp1 = outTok1.nextToken();
                // negative numbers are read back as unsigned 32-bit values
                if (flag && isNumber(temp1)) {
                    long val = Integer.parseInt(temp1);
                    if (val < 0) {
                        // Integer.parseInt yields a value in -2^31..2^31-1, so adding 2^32 maps a
                        // negative reading into 2^31..2^32-1; for example "-1" becomes
                        // "4294967295". A token beyond the int range fails isNumber and is kept
                        // as it is.
                        val = val + (long) Math.pow(2, 32);
                        temp1 = "" + val;
                    }
                }
                p.setProperty(temp, temp1);
            }
        } else {

            // header with FileSize: pair tokens in order until one side runs out
            if (header.indexOf("FileSize") != -1) {
                // If the row runs out before the header, nextToken throws NoSuchElementException,
                // and the pairs made so far are returned. Header "Name FileSize Path" with row "a
                // 10" gives Name=a and FileSize=10. Row tokens beyond the header count are
                // ignored.
                try {
                    for (int i = 0; i < headers; i++) {
                        String temp = outTok.nextToken();
                        String temp1 = outTok1.nextToken();
                        if (flag && isNumber(temp1)) {
                            long val = Integer.parseInt(temp1);
                            if (val < 0) {
                                val = val + (long) Math.pow(2, 32);
                                temp1 = "" + val;
                            }
                        }
                        p.setProperty(temp, temp1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return p;
                }
            }
            else {
                // With mismatched counts and no FileSize column, the whole header string becomes
                // the key for the whole row. Header "Name Size" with row "a b c" gives one entry,
                // "Name Size" = "a b c".
                p.setProperty(header, row);
            }
        }
        return p;
    }

    public boolean isNumber(String num) {
        return util.isNumber(num);
    }

    public Properties convertToPropsWithTab(String header, String row) {
        return convertToPropsWithTab(header, row, false);
    }

    /**
     * Splitting rules and the unsigned conversion for this variant are left entirely to the
     * helper.
     */
    public Properties convertToPropsWithTab(String header, String row, boolean flag) {
        return util.convertToPropsWithTab(header, row, flag);
    }

    public Hashtable executeCommands(String hostName, String userName, String passWord, Hashtable commands, Vector args, String filename) {
        // The getData family casts the command's entry to Vector and the error entries to String,
        // so a result of another shape fails with ClassCastException.
        Hashtable commandsHash = util.executeCommands(hostName, userName, passWord, commands, args, filename);
        return commandsHash;
    }

    /**
     * Used by doAndGetResult, which supplies no script arguments and no file name.
     */
    private Hashtable executeCommands(String hostName, String userName, String passWord, Hashtable commands) {
        Vector args = new Vector();
        return executeCommands(hostName, userName, passWord, commands, args, null);
    }

    public String execute(String host, String username, String password, String commandName, Vector args, String filename) {
        String execute = util.execute(host, username, password, commandName, args, filename);
        return execute;
    }

    /**
     * This overload is chosen by its int last argument. Its fourth parameter is passed to the
     * helper in the file-name position instead of a command name.
     */
    public String execute(String host, String username, String password, String filename, Vector args, int timeout) {
        String execute = util.execute(host, username, password, filename, args, timeout);
        return execute;
    }

    public HashMap getValuesForList(String wmiquery, Properties props, Hashtable attributes) {
        // Uses the default script name "wmiget.vbs".
        HashMap toreturn = getValuesForList(wmiquery, props, attributes, "wmiget.vbs");
        return toreturn;
    }

    /**
     * Reads HostName, UserName and Password, which differ from the keys used by doAndGetResult.
     * The query runs through getData with tab parsing, so only the first result row contributes
     * values.
     */
    public HashMap getValuesForList(String wmiquery, Properties props, Hashtable attributes, String filename) {
        HashMap toreturn = new HashMap();
        StringBuffer toappend = new StringBuffer();

        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        Vector args = new Vector();

        // The kerberos flag is passed as the only script argument, and only when the property is
        // present. Because of the null check, the "false" default never applies.
        if (props.getProperty("kerberos_status") != null) {
            String kerberos_status = props.getProperty("kerberos_status", "false");
            args.add(kerberos_status);
        }


        Properties output = getData(host, username, password, wmiquery, args, filename, true);

        // ErrorMsg is checked before ErrorBuff, so when getData returns both, only ErrorMsg
        // reaches the caller.
        if (output.get("ErrorMsg") != null) {
            AMLog.debug("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
            toreturn.put("ErrorMsg", output.get("ErrorMsg"));
            return toreturn;
        }
        if (output.get("ErrorBuff") != null) {
            AMLog.debug("WMIDataCollector::getValuesForList::Host:" + host + "::File:" + filename + "::WMI query:" + wmiquery + "::Error from error stream::" + output.get("ErrorBuff"));
            toreturn.put("ErrorBuff", output.get("ErrorBuff"));
            return toreturn;
        }
        // Empty output is flagged as DataError, but the text is still built, with "-" for every
        // attribute.
        if ((output.get("ErrorMsg") == null) && (output.size() == 0)) {
            toreturn.put("DataError", "Nodata");
        }

        //the hashtable "attributes" has key=attributename,value=displayname

        Enumeration e = attributes.keys();
        // Produces one "display=value" line per attribute, in the Hashtable's enumeration order.
        // For example, attributes {FreeMemory -> Free Memory} with FreeMemory absent from the
        // output gives "Free Memory=-".
        while (e.hasMoreElements()) {
            try {
                String key = (String) e.nextElement();
                String value = output.getProperty(key) != null ? output.getProperty(key) : "-";
                toappend.append(attributes.get(key) + "=" + value + "\n");
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        toappend.append("");
        toreturn.put("toappend", toappend.toString());
        return toreturn;
    }

    public HashMap getTableValuesForList(String wmiquery, Properties props, Hashtable attributes, ArrayList attrsInOrder) {
        HashMap toreturn = getTableValuesForList(wmiquery, props, attributes, attrsInOrder, "wmiget.vbs");
        return toreturn;
    }

    /**
     * Renders every instance returned by getIISData as one line between start and end markers.
     * Columns follow attrsInOrder and are separated by tab and pipe, and instance lines come in
     * Hashtable key order.
     */
    public HashMap getTableValuesForList(String wmiquery, Properties props, Hashtable attributes, ArrayList attrsInOrder, String filename) {
        //the "tablename" property in props holds the table name
        HashMap toreturn = new HashMap();
        StringBuffer toappend = new StringBuffer();

        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        String tablename = props.getProperty("tablename");

        // Passes an empty argument Vector, so unlike getValuesForList no kerberos flag reaches the
        // script.
        Hashtable output = getIISData(host, username, password, wmiquery, new Vector(), filename);

        if (output.get("ErrorMsg") != null) {
            AMLog.debug("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
            toreturn.put("ErrorMsg", output.get("ErrorMsg"));
            return toreturn;
        }
        if (output.get("ErrorBuff") != null) {
            AMLog.debug("WMIDataCollector::getTableValuesForList::Host:" + host + "::File:" + filename + "::WMI query:" + wmiquery + "::Error from error stream::" + output.get("ErrorBuff"));
            toreturn.put("ErrorBuff", output.get("ErrorBuff"));
            return toreturn;
        }
        // Even with no instances, the markers and the header line are still written.
        if ((output.get("ErrorMsg") == null) && (output.size() == 0)) {
            toreturn.put("DataError", "Nodata");
        }

        toappend.append("<--table " + tablename + " starts-->\n");

        // The header line holds display names. With attrsInOrder [Name, State] and attributes
        // {Name -> Site, State -> Status}, it reads "Site\t|Status". An attribute with no display
        // name appends the text "null".
        for (int i = 0; i < attrsInOrder.size(); i++) {
            String attrname = (String) attrsInOrder.get(i);
            toappend.append((String) attributes.get(attrname));
            if (i < attrsInOrder.size() - 1) {
                toappend.append("\t|");
            }
        }
        toappend.append("\n");

        Enumeration e = output.keys();
        while (e.hasMoreElements()) {
            String instancename = (String) e.nextElement();
            // Each value is a Properties row, which is a Hashtable, so the cast holds. The earlier
            // returns keep the ErrorMsg and ErrorBuff strings out of this loop.
            Hashtable singleInstance = (Hashtable) output.get(instancename);

            for (int i = 0; i < attrsInOrder.size(); i++) {
                try {
                    String key = (String) attrsInOrder.get(i);
                    // An attribute missing from the instance prints as "-". The instance
                    // {Name=Web, State=2} renders as "Web\t|2".
                    String value = singleInstance.get(key) != null ? (String) singleInstance.get(key) : "-";
                    toappend.append(value);
                    if (i < attrsInOrder.size() - 1) {
                        toappend.append("\t|");
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            toappend.append("\n");
        }

        toappend.append("<--table " + tablename + " ends-->\n");

        toreturn.put("toappend", toappend.toString());
        return toreturn;
    }

    /**
     * The header is split on whitespace but the row only on "|", so values may contain spaces.
     * Header "Name Path" with row "x | C:\a b" gives Name="x" and Path="C:\a b" after trimming.
     */
    public Properties convertToPropsWithPipe(String header, String row) {
        StringTokenizer outTok = new StringTokenizer(header);
        int headers = outTok.countTokens();
        StringTokenizer outTok1 = new StringTokenizer(row, "|");
        int values = outTok1.countTokens();
        Properties p = new Properties();
        // StringTokenizer skips empty fields, so "a||b" counts as two values, and the columns can
        // shift against the header.
        if (headers == values) {
            for (int i = 0; i < headers; i++) {
                String temp = outTok.nextToken();
                String temp1 = outTok1.nextToken();
                p.setProperty(temp, temp1.trim());
            }
        } else {

            // header with FileSize: pair tokens in order until one side runs out
            if (header.indexOf("FileSize") != -1) {
                // Values paired in this branch are not trimmed, and without a FileSize column,
                // mismatched counts return empty Properties.
                try {
                    for (int i = 0; i < headers; i++) {
                        String temp = outTok.nextToken();
                        String temp1 = outTok1.nextToken();
                        p.setProperty(temp, temp1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return p;
                }
            }
        }
        return p;
    }
}
