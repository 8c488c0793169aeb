package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf {

    protected String error_message = ""; //No I18N
    public static HashMap process_mem;
    protected int healthid = 2201;
    protected String alertException = "";
    protected int pollintervalinmin = 5;
    protected String amcreated = "NO";
    protected String custom_error_message = "am.datacollection.success";
    protected String custom_error_code = "information";
    public String commandOutput = "";
    private String opfile = null;
    private boolean isCommand = false;
    private boolean isFile = false;
    private boolean debugInfo = false;
    String resourceid;

    /**
     * Runs a script or command in the file_checkname directory and waits for it for up to timeout
     * seconds. Returns the finish time in millis at index 0 and the exit code at index 1, where 1
     * is kept on timeout or failure. parsed_args must not be null, since its size is read without
     * a check. With no mode and not in command mode, the script is launched through "cmd /C".
     */
    public long[] runCommand(String mode, String filename, ArrayList parsed_args, String file_checkname, int timeout, boolean serversite, int resourceid, boolean unknown, String resourcetype) {
        Process p = null;
        String line = null;
        long[] collection_exit = new long[2];
        int size = 0;
        String command = null;
        if (parsed_args != null) {
            size = parsed_args.size();
        }
        String arguements[] = null;
        int start_param = 0;
        collection_exit[1] = 1l;
        // A trailing "$zorro" or "$zorrogrid" token reserves two extra slots: the token itself is
        // overwritten below and three values (resource id, poll interval, working directory) are
        // appended, so the array needs size + 2.
        if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorro")) { //No I18N
            size = size + 2;
        } else if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorrogrid")) { //No I18N
            size = size + 2;
        }
        // In command mode the arguments are joined into one string and prefixed with "cmd /C" on
        // Windows. Otherwise the mode (the interpreter) and the file name lead the argument array.
        if (((mode != null) && (!mode.trim().equals(""))) || isCommand) {
            if(isCommand){
                command = filename;
                if (checkWindows()) {
                    command = "cmd /C " + command; //No I18N
                }
            } else {
                size = size + 2;
                arguements = new String[size];
                arguements[start_param++] = mode;
                arguements[start_param++] = filename;
            } 
        } else {
            size = size + 3;
            arguements = new String[size];
            arguements[start_param++] = "cmd"; //No I18N
            arguements[start_param++] = "/C"; //No I18N
            arguements[start_param++] = filename;
        }
        if (parsed_args != null) {
            for (Object argument : parsed_args) {
                if(isCommand){
                    command += " "+(String)argument;
                } else {
                    arguements[start_param++] = (String) argument;
                }
            }
        }
        // Steps back one slot so the "$zorro" token copied last is replaced by the resource id;
        // the poll interval and user.dir fill the two extra slots reserved earlier. In command
        // mode the arguments array is null, so this path would fail there.
        if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorro")) { //No I18N
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            arguements[start_param++] = String.valueOf(pollintervalinmin);
            arguements[start_param++] = System.getProperty("user.dir"); //No I18N
        } else if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorrogrid")) { //No I18N
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            AMLog.debug("The resourcetype for the zorrogrid check is ===>" + resourcetype);
            arguements[start_param++] = String.valueOf(pollintervalinmin);
            arguements[start_param++] = System.getProperty("user.dir"); //No I18N
        }

        File dir = null;

        dir = new File(file_checkname);
        try {
            if(isCommand){
                AMLog.logCustommonitors("Script Local Server: Execute command : Resourceid: "+ resourceid +":"+command + " Exec Dir:"+dir);
                p = Runtime.getRuntime().exec(command, null, dir);
            } else {
                AMLog.logCustommonitors("Script Local Server: Execute Script Arguments : "+resourceid +":" + Arrays.toString(arguements) + " Exec Dir:"+dir);
                p = Runtime.getRuntime().exec(arguements, null, dir);
            }

            ScriptOutputReader reader = new ScriptOutputReader("ScriptOutputReader", p);
            reader.start();

            process_mem.put(String.valueOf(resourceid), p);
            // The polling step is a thirteenth of the timeout, capped at 100 ms; a 1 second
            // timeout gives 1000 / 13 = 76 ms, a 10 second timeout gives 100 ms. A timeout under 1
            // second gives a step of zero, which makes the loop spin without sleeping.
            int n1 = timeout * 1000 / 13;
            int n = 0;

            if (n1 >= 100) {
                n = 100;
            } else {
                n = n1;
            }
            Thread.sleep(n);

            int total_time = 0;

            boolean remove = true;
            // Polls exitValue, which throws IllegalThreadStateException while the process is still
            // running; on a normal exit the code is stored in collection_exit[1], which otherwise
            // stays at 1.
            while (total_time <= (timeout * 1000)) {
                try {
                    collection_exit[1] = p.exitValue();
                    break;
                } catch (IllegalThreadStateException ite) {
                    Thread.sleep(n);
                    total_time = total_time + n;

                    // Once the elapsed time passes the timeout, the run is marked as timed out
                    // with an error message and the output reader is interrupted, and the loop
                    // then ends on its own condition.
                    if (total_time > (timeout * 1000)) {
                        remove = false;
                        unknown = true;
                        error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text", new String[]{String.valueOf(timeout)});
                        custom_error_message = error_message;
                        custom_error_code = "error";
                        if (reader.isAlive()) {
                            reader.interrupt();
                        }
                    }
                } catch (Exception exc2) {
                    exc2.printStackTrace();
                }
            }
            try {
                if (p != null) {
                    // The process is always destroyed after the wait, whether it exited or timed
                    // out, so a hung script does not outlive the poll.
                    p.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The entry added before the wait is removed here, so process_mem only holds processes
            // that are still being waited on.
            process_mem.remove(String.valueOf(resourceid));
            collection_exit[0] = System.currentTimeMillis();

            return collection_exit;
        } catch (Exception e) {
            collection_exit[0] = System.currentTimeMillis();
	    AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value."); //No I18N
            e.printStackTrace();
        }
        return collection_exit;
    }

    /**
     * Drains the process's standard output on its own thread, so a script that writes a lot cannot
     * block while runCommand waits on it. The text is only added to commandOutput when no output
     * file is in use.
     */
    class ScriptOutputReader extends Thread {

        Process p = null;

        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                StringBuilder str = new StringBuilder();
                while ((s = reader.readLine()) != null) {
                    str.append(s).append("\n"); //No I18N
                }
                // Output is added to commandOutput with +=, so output from earlier runs builds up
                // unless the caller resets it.
                if(!isFile) {
                    commandOutput += str.toString();
                }
                if (debugInfo) {
                    AMLog.logCustommonitors("Local Script execution output:"+str);
                }
                reader.close();
            } catch (Exception e) {
                //Do Nothing
            }
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /*
     ** this method will parse the properties file provided by every script and will process them to serve the purpose.
     */
    protected HashMap properties_fileparser(File opfile, char delimiter, String filecontent, int resourceid, Hashtable output, String resourcetype, int baseid, Properties oldmos) {
        AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " + resourceid);
        AMConnectionPool.getInstance();
        HashMap toreturn = new HashMap();
        String mode = ""; //No I18N
        if ((output != null) && (output.get("mode") != null)) //No I18N
        {
            mode = (String) output.get("mode"); //No I18N
        }
        toreturn.put("mode", mode); //No I18N

        StringBuffer sbf = new StringBuffer();

        String outputforcommand = "";
        // This check needs opfile to be null and also equal to "", which cannot both be true, so
        // the else branch always runs.
        if (opfile == null && String.valueOf(opfile).equals("")) {
            AMLog.debug("ouput filename is not specified for resourceId::" + resourceid);
        } else {
            if (output != null && output.size() > 0) {
                try {
                    String command = (String) output.get("command"); //No I18N
                    String rawCommand = (String) output.get("rawCommand"); //No I18N
                    AMLog.info("Script DC : command::" + command + " for resourceid: " + resourceid);
                    if (command == null || output == null || output.get(command) == null) {
                        AMLog.debug("Script DC : ouput file is Empty for resourceId::" + resourceid);
                        return toreturn;
                    }
                    // Without an output file, the output is looked up under the raw command; with
                    // a file, it is looked up under the processed command.
                    if (!isFile) {
                        outputforcommand = String.valueOf(output.get(rawCommand));
                    } else {
                        outputforcommand = String.valueOf(output.get(command));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::" + resourceid + " :: " + ex);
                }
            } else {
                AMLog.info("Script DC : output hashtable is empty for resourceId::" + resourceid);
                if (!isFile) {
                    outputforcommand = commandOutput;
                } else {
                    outputforcommand = readLocalFile();
                }
            }
            outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);

        }
        // This only reassigns the parameter, so the caller never sees the collected text.
        filecontent = sbf.toString();
        return toreturn;
    }

    private String readLocalFile() {
        StringBuilder outputforcommand = new StringBuilder();
        BufferedReader buf_reader = null;
        try {
            String code="UTF-8";
            if(Constants.isWMIEncoding) {
                code = Constants.getWmiEncoding();
            } else {
                code ="UTF-8";
            }
            InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile), code);
            buf_reader = new BufferedReader(isr);
            String line = null;
            while ((line = buf_reader.readLine()) != null) {
                 // Strips a leading byte order mark on any line, so the first key of a UTF-8 file
                 // with a BOM still matches.
                 if (line.startsWith("\uFEFF")) {
                    line = line.substring(1); // Bypass BOM Character
                } 
                outputforcommand.append(line).append("\n"); //NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof FileNotFoundException) {
                error_message = FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
                custom_error_message = "am.scriptmonitor.outputfilenotpresent.text";
                custom_error_code = "error";
            } else if (e instanceof IOException) {
                error_message = FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
                custom_error_message = "am.scriptmonitor.opfilereaderror.text";
                custom_error_code = "error";
            }
            alertException = "Expected output file is missing";
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AMLog.logCustommonitors("Script/Custom: Local File Content:" + resourceid + outputforcommand); //No I18N
        return outputforcommand.toString();
    }

    private void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos) {
        outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, " ");
    }

    /**
     * Parses the script output line by line. Blocks marked by "<--table ... starts-->" are passed
     * to parseTable, "<--childresource" blocks go to parseAndAddChildResource, and other lines
     * become attribute/value pairs split at the first delimiter. Each expected table starts as
     * TOVALIDATE and becomes STARTED once its block is seen, and updateTableErrors then reports
     * the result.
     */
    protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos, String monType) {
        AMConnectionPool.getInstance();
        PreparedStatement psQuery = null;
        StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n"); //NO I18N
        String line = null;
        String tablename = "ll";
        int count = 0;
        boolean table_present = false;
        ArrayList tablenames = null;
        if ((baseid != -1) && (amcreated.equals("YES")) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) { //No I18N
            tablenames = getTablesForConfMonitors(monType);
        } else {
            tablenames = getTables(resourceid, baseid);
        }

        Properties tableerror = new Properties();
        for (int i = 0; i < tablenames.size(); i++) {
            tableerror.setProperty((String) tablenames.get(i), "TOVALIDATE"); //No I18N
        }
        boolean hackForDataStoreDisk = false;
        Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable();
        while (newliner.hasMoreTokens()) {
            line = newliner.nextToken();
            table_present = false;

            // The table name must match a configured table after trimming. Names containing
            // "DataStoreVsDisk:" are accepted even when they are not configured, and they turn on
            // the data store to disk relation handling at the end.
            if ((line.indexOf("<--table") != -1) && (line.indexOf("starts-->") != -1)) { //No I18N

                count++;
                String tname = getTablename(line);
                int i = 0;
                while (i < tablenames.size()) {
                    if (tname.trim().equals(((String) tablenames.get(i)).trim())) {
                        tablename = ((String) tablenames.get(i)).trim();
                        table_present = true;
                        tableerror.setProperty(tname, "STARTED"); //No I18N
                        break;
                    } else if (tname.indexOf("DataStoreVsDisk:") != -1) {
                        hackForDataStoreDisk = true;
                        table_present = true;
                        tablename = tname;
                        tableerror.setProperty(tname, "STARTED"); //No I18N
                        break;
                    }
                    if (i == tablenames.size() - 1) {
                        AMLog.debug("No such table described to be monitored by the user");
                        table_present = false;
                    }
                    i++;
                }

                if (table_present) {
                    int tableid = -1;
                    ResultSet atname_rs = null;
                    ResultSet table_rs = null;
                    try {
                        // Without a base id, the lookup covers tables defined on either the
                        // resource or the base; for configured monitors other than query types,
                        // only the base's definitions are used.
                        String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (" + resourceid + "," + baseid + ") AND TABLENAME=?";
                        if ((baseid != -1) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) {
                            qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + baseid + " AND TABLENAME=?";
                        }
                        psQuery = AMConnectionPool.getPreparedStatement(qry);
                        psQuery.setString(1, tablename);
                        table_rs = AMConnectionPool.executeQuery(psQuery);
                        String primary_column = "";
                        String coldelimiter = " ";
                        if (table_rs.next()) {
                            tableid = table_rs.getInt("TABLEID");
                            primary_column = table_rs.getString("PRIMARY_COLUMN");
                            coldelimiter = table_rs.getString("COL_DELIMITER"); //No I18N
                        }

                        atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);

                        ArrayList string_headers = new ArrayList();
                        ArrayList numeric_headers = new ArrayList();
                        ArrayList monitoredattributes = new ArrayList();
                        monitoredattributes.add(primary_column);
                        int healthid = -1;
                        String availid = "-1"; //No I18N
                        HashMap atnameidmap = new HashMap();
                        while (atname_rs.next()) {
                            // Attribute type codes: 0 and 8 are numeric, 3 is string, 2 gives the
                            // health attribute id and 1 gives the availability id.
                            if (atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")) { //No I18N
                                numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim()); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("3")) { //No I18N
                                string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim()); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("2")) { //No I18N
                                healthid = atname_rs.getInt("ATTRIBUTEID"); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("1")) { //No I18N
                                availid = atname_rs.getString("ATTRIBUTEID"); //No I18N
                            }
                            atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"), atname_rs.getString("ATTRIBUTEID")); //No I18N
                        }
                        monitoredattributes.add(string_headers);
                        monitoredattributes.add(numeric_headers);
                        parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid, tableid, availid, coldelimiter, tableerror, oldmos, monType, baseid, hackForDataStoreDisk, newDSvsDiskMap);
                        // parseTable reads ahead on the same tokenizer, so the loop picks up after
                        // the table block.
                        continue;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(atname_rs);
                        AMConnectionPool.closeStatement(table_rs);
                        AMConnectionPool.closePreparedStatement(psQuery);
                    }
                } else {//if the user has not monitored the table there is no point in servicing it
                    // Skips the lines of a table that is not being monitored, up to its "ends-->"
                    // marker, so its rows are not read as plain key/value lines.
                    while (newliner.hasMoreTokens()) {
                        line = newliner.nextToken();
                        if ((line.indexOf("<--table") != -1) && (line.indexOf("ends-->") != -1)) {
                            break;
                        }
                    }
                    continue;
                }


            } else if ((line.indexOf("<--childresource") != -1) && (line.indexOf("starts-->") != -1)) { //No I18N
                HashMap mondescmap = new HashMap();
                mondescmap.put("parentbaseid", baseid); //No I18N
                mondescmap.put("parenttype", monType);//No I18N
                mondescmap.put("parentid", resourceid); //No I18N
                parseAndAddChildResource(newliner, line, mondescmap);
                continue;
            }
            sbf.append(line);
            if (line.trim().equals("")) {
                continue;
            }
            line = superTrim(line);
            StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
            try {
                if (st.hasMoreTokens() && (line.indexOf(delimiter) != -1)) {
                    String att = st.nextToken().trim();
                    if (st.hasMoreTokens()) {
                        // The value is everything after the first delimiter, so a value may itself
                        // contain the delimiter; for "a=b=c" the value is "b=c". A line with
                        // nothing after the key is dropped.
                        String val = line.substring(line.indexOf(delimiter) + 1).trim();
                        toreturn.put(att, val);
                    }
                }
            } catch (NoSuchElementException nse) {
                AMLog.fatal(" 1. NoSuchElementException Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
            } catch (NullPointerException exc) {
                AMLog.fatal(" 2. NullPointerException Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
                exc.printStackTrace();
            } catch (Exception exc1) {
                AMLog.fatal(" 3. Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
                exc1.printStackTrace();
            }
            sbf.append('\n');
        }
        if (hackForDataStoreDisk) {
            handleDataStoreVsDiskRelation(resourceid, newDSvsDiskMap);
        }
        // For configured monitors with a base id, table errors are recorded against the base only
        // when amcreated is "NO"; in all other cases they are recorded against the resource.
        if ((baseid != -1) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) { //No I18N
            if (baseid != -1 && "NO".equals(amcreated)){
                updateTableErrors(tableerror, baseid, tablenames);
            }
        } else {
            updateTableErrors(tableerror, resourceid, tablenames);
        }
    }

    public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap) {
        parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
    }

    public void addSelectedVMS(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps) {
        parseAndAddChildResource(confoutput, currentline, parentdescmap, discProps);
    }
}
