/*
 * Captures every live JVM thread and writes it out as diagnostics. The constructor stores each
 * thread's stack trace in a map sorted by name and id. printStackTrace walks that snapshot and
 * sends one formatted record per thread through a file-backed java.util.logging logger into a .txt
 * file in the logs debug folder, followed by the active process list for MySQL or PostgreSQL. The
 * same time-stamped base name then goes to downloadHtmlDump, which fills an HTML template with
 * tables built by the static helpers. generateUrlThreadDump works on its own and, on non-Windows
 * hosts, signals the process listening on the configured web port.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ThreadDumpBean implements Serializable {

    /**
     * Static, so every instance and every dump call share it; handlers added by initLogger stay
     * attached until printStackTrace's finally block removes them.
     */
    private static final Logger LOGGER = Logger.getLogger(ThreadDumpBean.class.getName());
    /**
     * Used only to build the folder name shown in the error message when the debug folder cannot
     * be created; the files themselves go to APM_LOGS_DEBUG_FOLDER.
     */
    private final String logsDirectory = Constants.logsDirectory;
    /**
     * Snapshot taken once in the constructor; later dumps from the same instance reuse these
     * frames, while thread state and lock details are read live at dump time.
     */
    private final Map<Thread, StackTraceElement[]> traces;
    /**
     * Consulted only for BLOCKED threads, to read lock owner, lock name and blocking counts.
     */
    public ThreadMXBean threadMbean;
    /**
     * Template path under the webnms.rootdir system property; downloadHtmlDump replaces its
     * placeholders.
     */
    private final String threadSummary_template_html_file = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "ThreadDumpSummaryTemplate.html";

    public ThreadDumpBean(){
        // Sorted by THREAD_COMP so the dump lists threads by name, with the id breaking ties
        // between threads that share a name; THREAD_COMP is static, so it is set up at class
        // initialisation, before any constructor runs, even though it is declared last.
        traces = new TreeMap<Thread, StackTraceElement[]>(THREAD_COMP);
        // Thread.getAllStackTraces returns a new map of the live threads; copying it into the
        // TreeMap only reorders the entries.
        traces.putAll(Thread.getAllStackTraces());
        threadMbean = ManagementFactory.getThreadMXBean();
    }

    public Collection<Thread> getThreads() {
        // Returns the TreeMap's live key view in sorted order; removing a thread through it also
        // drops that thread's trace from this bean.
        return traces.keySet();
    }

    public Map<Thread, StackTraceElement[]> getTraces() {
        return traces;
    }

    public void printStackTrace() {
        // Uses the default base name; the overload appends a unique time string, so repeated dumps
        // land in separate files.
        printStackTrace("ThreadDump_");
    }

    private static void logMessage(String msg) {
        LOGGER.log(Level.INFO, msg);
    }

    /**
     * Attaches an appending FileHandler for the given path to the shared LOGGER, using a one-line
     * format. A record reads [HH:MM:SS:mmm]|[MM-DD-YYYY]|[logger]|[LEVEL]: message|throwable; %1$
     * reuses the record's date for each date field, and the throwable part is empty when no
     * exception is attached.
     */
    private static void initLogger(String fileName) {
        try {
            Handler handler = new FileHandler(fileName.toString(), true);
            LOGGER.addHandler(handler);
            handler.setFormatter(new SimpleFormatter() {
                @Override
                public String format(LogRecord lr) {
                    String throwable;
                    if (lr.getThrown() != null) {
                        throwable = lr.getThrown().toString().trim();
                    } else {
                        throwable = "";
                    }
                    return String.format("[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]"
                            //date/time
                            + "|[%2$s]"
                            //logger name
                            + "|[%3$s]"
                            //level
                            + ": %4$s"
                            //log message
                            + "|%5$s%n",
                            //stack trace
                            new Date(lr.getMillis()), lr.getLoggerName(), lr.getLevel().getLocalizedName(), lr.getMessage(), throwable);
                }
            });
            // Stops records from also reaching the parent loggers' handlers, so the dump goes only
            // to the file.
            LOGGER.setUseParentHandlers(false);
        } catch (Exception exception) {
            // If the handler cannot be built, the previous line never runs, so later messages
            // still reach the parent handlers and no file receives them.
            StartUtil.printStr("ThreadDumpBean: initLogger() :: Unable to initialize logger: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Writes the text dump and then the HTML summary under one base name. For example, ThreadDump_
     * plus the unique time string gives ThreadDump_<time>.txt and ThreadDump_<time>.html in the
     * debug folder. Every failure is caught and printed. downloadHtmlDump runs after the finally
     * block even when the text dump stopped partway.
     */
    public void printStackTrace(String fileName) {
        StringBuilder threadStackTrace = null;
        try {
            // The parameter is reassigned on purpose: this suffixed name is the one passed to
            // downloadHtmlDump at the end, which keeps the .txt and .html files paired.
            fileName = fileName + DBUtil.uniqueTimeString();
            
            String debugFolder = logsDirectory + "debug";
            try {
                // mkdirs also creates any missing parent folders. A failure is only reported, and
                // the file creation below then decides whether the dump can go on.
                File debugF = new File(AMSecurityUtil.AMFolders.APM_LOGS_DEBUG_FOLDER.getCanonicalPath());
                if (!debugF.exists()) {
                    debugF.mkdirs();
                }
            } catch (Exception exc) {
                System.out.println("ThreadDumpBean: Unable to create debug dir " + debugFolder);
                exc.printStackTrace();
            }
            File f1 = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_DEBUG_FOLDER, fileName + ".txt");
            if (!f1.exists()) {
                // createNewFile throws IOException if the folder is still missing. That jumps to
                // the outer catch and skips the text dump, though the finally block and the HTML
                // step still run.
                f1.createNewFile();
            }
            // Must run before any logMessage call; otherwise the messages have no file handler to
            // reach.
            initLogger(AMSecurityUtil.AMFolders.APM_LOGS_DEBUG_FOLDER.getCanonicalPath() + File.separator + fileName + ".txt");
            logMessage("================ Generating thread dump ================");
            Iterator<Thread> iter = traces.keySet().iterator();
            while (iter.hasNext()) {
                Thread t = iter.next();
                threadStackTrace = new StringBuilder();
                // Non-daemon threads get an empty word here, which leaves two spaces before prio
                // in the header.
                String daemon = t.isDaemon() ? "daemon" : "";
                long tid = t.getId();
                Thread.State tstate = t.getState();
                // Header example for the main thread: "main"  prio=5 id=1 state=RUNNABLE. The
                // state is read now, while the frames below come from the constructor's snapshot,
                // so the two can disagree for a thread that moved on in between.
                threadStackTrace.append("\"" + t.getName() + "\" " + daemon + " prio=" + t.getPriority() + " id=" + t.getId() + " state=" + t.getState() + System.lineSeparator());
                // Only blocked threads get the extra lock lines, since the owner and lock name
                // explain what they wait on.
                if (tstate == Thread.State.BLOCKED) {
                    try {
                        // getThreadInfo returns null for a thread that has ended since the
                        // snapshot. The exception that follows is caught here, so one vanished
                        // thread does not stop the whole dump.
                        ThreadInfo tinfo = threadMbean.getThreadInfo(tid);
                        threadStackTrace.append("LockOwnerName= " + tinfo.getLockOwnerName() + " LockOwnerId=" + tinfo.getLockOwnerId() + " LockName=" + tinfo.getLockName() + System.lineSeparator());
                        // BlockedTime is -1 unless thread contention monitoring is enabled in the
                        // JVM; BlockedCount is reported either way.
                        threadStackTrace.append("BlockedTime= " + tinfo.getBlockedTime() + " BlockedCount= " + tinfo.getBlockedCount() + System.lineSeparator());
                    } catch (Exception exc) {
                        System.out.println("Error while getting blocked threads " + exc.getMessage());
                    }
                }
                // Frames come from the snapshot map; a thread with an empty frame array yields
                // only its header.
                StackTraceElement[] elearr = traces.get(t);
                for (StackTraceElement ste : elearr) {
                    threadStackTrace.append("\t at " + ste + System.lineSeparator());
                }
                // Each thread becomes one log record. trim drops the trailing line separator, so
                // the formatter's own %n ends the record.
                logMessage(threadStackTrace.toString().trim());
            }
            logMessage("================ Thread dump completed ==================");
            
            try {
                // Only MySQL and PostgreSQL get a process list; any other database skips this
                // section. A failed query is printed here and does not stop the HTML step.
                if(DBQueryUtil.isMysql()) {
                    logMessage("\n================ MySQL Process List Starts ==============");
                    logMessage("\n"+getProcesslist("show full processlist")+"\n");
                    logMessage("================ MySQL Process List Ends ================");
                }
                else if(DBQueryUtil.isPgsql()) {
                    logMessage("\n================ PostgreSQL Process List Starts ==============");
                    // Lists only sessions whose state is active, with the wait event type and
                    // event joined as "type : event".
                    logMessage("\n"+getProcesslist("SELECT PID,CLIENT_ADDR,QUERY_START,STATE_CHANGE,CONCAT(WAIT_EVENT_TYPE, ' : ', WAIT_EVENT) AS WAITING, STATE,QUERY  from pg_stat_activity where STATE='active'")+"\n");
                    logMessage("================ PostgreSQL Process List Ends ================");
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }  
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                for (Handler h : LOGGER.getHandlers()) {
                    h.close();
                    LOGGER.removeHandler(h);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloadHtmlDump(fileName);
    }
    
    /**
     * Runs the query and renders it as tab-separated text: a header line of column names, then one
     * line per row, with a tab after each value. SQL NULLs print as the word null. For example,
     * columns Id and State with one row 5, Sleep give "Id\tState\t\n5\tSleep\t\n". On SQLException
     * the text built so far is returned, possibly empty, and the result is passed to
     * closeStatement in every case.
     */
    private String getProcesslist(String query) {
        ResultSet result   =   null;
        StringBuffer temp = new StringBuffer();
            try{
            result = AMConnectionPool.executeQueryStmt(query);
   
            ResultSetMetaData metaData = result.getMetaData();
            // JDBC column indexes start at 1, hence the loop starts at 1 and includes the column
            // count.
            for(int j=1; j<=metaData.getColumnCount(); j++){
                temp .append(metaData.getColumnName(j) ).append("\t");
            }
            temp .append("\n");
            while (result.next()){
            for (int i=1; i <= metaData.getColumnCount(); i++){
                 //Get the columnValue from the result set
                 temp.append(result.getString(i)).append("\t");
            }
            temp.append("\n");
            }
        }catch( SQLException e){
           e.printStackTrace();
        }
          finally{
              AMConnectionPool.closeStatement(result);
          }
    return temp.toString();
   }
    
    /**
     * Sends a signal on non-Windows hosts and does nothing on Windows. It reads am.webserver.port
     * from ../conf/AMServer.properties, relative to the working directory, and finds the process
     * listening on that port with netstat. It then sends that process kill -3 (SIGQUIT), which
     * makes a JVM print its thread dump to its own standard output. Any exception, including a
     * missing properties file, ends the method without output.
     */
    public void generateUrlThreadDump(){
    FileInputStream amfis = null ;
        try{
        amfis = new FileInputStream(".."+File.separator+"conf"+File.separator+"AMServer.properties");
        Properties amprops = new Properties();
                amprops.load(amfis) ;
       String webport = amprops.getProperty("am.webserver.port");
       if( !System.getProperty("os.name").contains("Windows")){
            String commandPath = "/bin/sh";
            List<String> scriptArgs = new ArrayList<>();
            Scanner sc = null;
        StringBuffer output = new StringBuffer();
           String line = "";
                try{
               scriptArgs.add("-c");
               scriptArgs.add("netstat -nlp | grep ");
               scriptArgs.add(webport);
               ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, scriptArgs,null,300);
           // Output is gathered only when the process ran and left a buffer; otherwise output
           // stays empty and no signal is sent.
           if(pbu.runProcess() && pbu.getOutputBuff()!= null){
                sc = new Scanner(pbu.getOutputBuff().toString());
                 while (sc.hasNextLine()) {
                       if ((line = sc.nextLine()) != null) {
                         output.append(line+"\n");
                       }
                 }
                 sc.close();
                }
       // The same argument list is reused for the kill command, so it is emptied first.
       scriptArgs.clear() ;
         String processID = "";
        if(output.length() > 0 ){
             // netstat -nlp prints the owning PID/program column after LISTEN. For example, a line
             // ending "LISTEN 4321/java" gives a second part " 4321/java", which trims and cuts at
             // the slash to 4321. Only the text after the first LISTEN is used.
             String[] resultArray = output.toString().split("LISTEN");
               if(resultArray.length >1){
                processID = resultArray[1].trim();
                // If no slash follows, indexOf returns -1 and substring throws; the catch below
                // swallows that, and no signal is sent.
                processID= processID.substring(0,processID.indexOf("/"));
                scriptArgs.add("-c");
                scriptArgs.add("kill -3 ");
                scriptArgs.add(processID);
                ProcessBuilderUtil pbu1 = new ProcessBuilderUtil(commandPath, scriptArgs,null,300);
                pbu1.runProcess();
                scriptArgs.clear() ;
               }
        
        }
            }catch(Exception ex){}
        }
        }catch(Exception e){}
    }
    /**
     * Copies the template line by line and replaces each known placeholder with a localised title
     * or generated table rows. The whole result is written at once to <fileName>.html in the debug
     * folder. A missing template stops the method before the output file is opened. A failure
     * after the writer opens leaves that file empty.
     */
    public void downloadHtmlDump(String fileName){
        BufferedReader reader = null;
        BufferedWriter writer = null;
        
        try {
            reader = new BufferedReader(new FileReader(threadSummary_template_html_file));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_DEBUG_FOLDER, fileName + ".html"))));
            
            StringBuilder stringBuilder = new StringBuilder("");
            String line;
            // Managed servers use a different label for the server time line.
            String systemTimeMessage = FormatUtil.getString("webclient.server.systemtime");
            if(EnterpriseUtil.isManagedServer()){
                systemTimeMessage = FormatUtil.getString("webclient.server.systemtime.managedserver");
            }
            java.util.Date date = new java.util.Date(System.currentTimeMillis());
            // Month/day/year followed by 12-hour time and an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            String formattedDate = sdf.format(date);
            ThreadDumpInfo threadDumpInfo = new ThreadDumpInfo();
            // Called once before the loop, so every placeholder below reads from the same
            // ThreadDumpInfo instance.
            threadDumpInfo.showThreadDump();
            
            while ((line = reader.readLine()) != null) {
                try {
                    // Each placeholder is checked separately on every line, so one line may hold
                    // several. A section's builder runs only on lines that contain its
                    // placeholder, and runs again for each further line that does.
                    line = line.contains("%Dump_ThreadSummary%") ? line.replace("%Dump_ThreadSummary%", FormatUtil.getString("am.webclient.support.threaddump.threadsummary.title")) : line;
                    line = line.contains("%Dump_ThreadStatistics%") ? line.replace("%Dump_ThreadStatistics%", FormatUtil.getString("am.webclient.jdk15.threads.text")) : line;
                    line = line.contains("%Dump_MonitorCount%") ? line.replace("%Dump_MonitorCount%", FormatUtil.getString("am.webclient.support.threaddump.monitorcount.title")) : line;
                    line = line.contains("%Dump_AMDiagnostics%") ? line.replace("%Dump_AMDiagnostics%", FormatUtil.getString("am.webclient.support.threaddump.amdiagnostics")) : line;
                    line = line.contains("%Dump_AMthreadDump1%") ? line.replace("%Dump_AMthreadDump1%", FormatUtil.getString("am.webclient.support.threaddump.title")+"1") : line;
                    line = line.contains("%Dump_AMthreadDump2%") ? line.replace("%Dump_AMthreadDump2%", FormatUtil.getString("am.webclient.support.threaddump.title")+"2") : line;
                    
                    line = line.contains("%systemTimeMessage%") ? line.replace("%systemTimeMessage%", systemTimeMessage + ": " +formattedDate) : line;
                    line = line.contains("%ThreadSummaryDetails%") ? line.replace("%ThreadSummaryDetails%", getThreadSummaryInfo(threadDumpInfo)) : line;
                    line = line.contains("%ThreadStatistics%") ? line.replace("%ThreadStatistics%", getThreadStatistics(threadDumpInfo)) : line;
                    line = line.contains("%MonitorCountDetails%") ? line.replace("%MonitorCountDetails%", getMonitorCountInfo(threadDumpInfo)) : line;
                    // getDiagnosticInfo gathers fresh diagnostics each time it is reached, unlike
                    // the sections above, which read the ThreadDumpInfo prepared before the loop.
                    line = line.contains("%AMDiagnosticsDetails%") ? line.replace("%AMDiagnosticsDetails%", getDiagnosticInfo()) : line;
                    // Both older dumps use the same helper; the second argument keeps their row
                    // ids distinct.
                    line = line.contains("%OldThreadDumpData1%") ? line.replace("%OldThreadDumpData1%", getThreadDumpInfo(threadDumpInfo.getThreadInfoMap1(), 1)) : line;
                    line = line.contains("%OldThreadDumpData2%") ? line.replace("%OldThreadDumpData2%", getThreadDumpInfo(threadDumpInfo.getThreadInfoMap2(), 2)) : line;
                    stringBuilder.append(line).append("\n");
                    
                } catch (Exception e) {
                    // An error on one line drops only that line from the output, because the
                    // append is skipped, and the loop moves on to the next line.
                    AMLog.debug("ThreadDumpBean :: downloadHtmlDump -> Replacing String :: Error Message" + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Written in one call, and only after the whole template has been read and processed.
            writer.write(stringBuilder.toString());
        } catch (Exception e) {
            AMLog.debug("ThreadDumpBean :: downloadHtmlDump :: Error Message" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    // The writer is closed before the reader so its buffered content is flushed to
                    // the file.
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Two-column HTML rows of type and count, from the overall thread figures. A heading row comes
     * first, then one row per map entry in the map's own iteration order. A failing entry is
     * logged and skipped.
     */
    private static String getThreadStatistics(ThreadDumpInfo info){
        
        StringBuilder threadSummaryInfo = new StringBuilder();
        threadSummaryInfo.append("<tr class=\"tableheadingbborder\">\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\">"+FormatUtil.getString("am.webclient.jdk15.thread.type.text")+"</th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\">"+FormatUtil.getString("Count")+"</th>\n");
        threadSummaryInfo.append("</tr>\n");
        Map<String, Object> overallThreadInfo = info.getOverallThreadInfo();
        for (Map.Entry<String, Object> entry : overallThreadInfo.entrySet()) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                threadSummaryInfo.append("<tr>\n");
                threadSummaryInfo.append("<td class=\"data\">"+key+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+value+"</td>\n");
                threadSummaryInfo.append("</tr>\n");
            } catch (Exception e) {
                AMLog.debug("ThreadDumpBean :: getThreadStatistics :: Error Message" + e.getMessage());
                e.printStackTrace();
            }
        }
        return threadSummaryInfo.toString();
    }
    
    /**
     * Renders the current dump's threads: a heading row with nine columns, then, for each thread,
     * a data row and a second row spanning the table that holds its stack trace. The row ids pair
     * up by thread id; for example, thread 42 gives thread_newThreadDumpData_42 and
     * appendTrace_newThreadDumpData42.
     */
    private static String getThreadSummaryInfo(ThreadDumpInfo info){
        
        StringBuilder threadSummaryInfo = new StringBuilder();
        threadSummaryInfo.append("<tr class=\"tableheadingbborder\">\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>" + FormatUtil.getString("am.webclient.jdk15.thread.id.text") + "</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.name.text") + "</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.state.text") + "</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.amjdk.thread.usertime.text")+"</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.amjdk.thread.userusage.text") + "</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.amjdk.thread.cputime.text")+"</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.amjdk.thread.cpu.usage.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.blocked.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.waited.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("</tr>");
        for(HashMap thread : info.getFinalThreadList()) {
            try {
                threadSummaryInfo.append("<tr id=\"thread_newThreadDumpData_"+thread.get("threadId")+"\">\n");
                threadSummaryInfo.append("<td class=\"data\"><b>"+thread.get("threadId")+"</b></td>\n");
                threadSummaryInfo.append("<td class=\"ellipsisCol\" title=\""+thread.get("threadName")+"\" style=\"width:200px\">"+thread.get("threadName")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+thread.get("threadState")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+thread.get("elapsedUserTimeSec")+"</td>\n");
                // The usage cells print the word null for both a missing and an empty value; the
                // other cells print null only when the key is absent, through string
                // concatenation.
                if((thread.get("threadUserUsage") != null && !thread.get("threadUserUsage").equals("") )){
                    threadSummaryInfo.append("<td>"+thread.get("threadUserUsage")+"</td>\n");
                } else {
                    threadSummaryInfo.append("<td>null</td>\n");
                }
                threadSummaryInfo.append("<td class=\"data\">"+thread.get("elapsedCpuTimeSec")+"</td>\n");
                if((thread.get("threadCpuUsage") != null && !thread.get("threadCpuUsage").equals("") )){
                    threadSummaryInfo.append("<td>"+thread.get("threadCpuUsage")+"</td>\n");
                } else {
                    threadSummaryInfo.append("<td>null</td>\n");
                }
                threadSummaryInfo.append("<td class=\"data\">"+thread.get("blockedCount")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+thread.get("waitedCount")+"</td>\n");
                threadSummaryInfo.append("</tr>\n");
                threadSummaryInfo.append("<tr id=\"appendTrace_newThreadDumpData"+thread.get("threadId")+"\"><td colspan=\"12\" class=\"whitegrayborder traceRows\" style=\"padding-left: 5px;\">\n");
                // The stackTrace value is inserted into the cell exactly as ThreadDumpInfo
                // supplies it.
                threadSummaryInfo.append(thread.get("stackTrace")+"</td></tr>\n");
            } catch(Exception e){
                AMLog.debug("ThreadDumpBean :: getThreadSummaryInfo :: Error Message" + e.getMessage());
                e.printStackTrace();
            }
        }
        return threadSummaryInfo.toString();
    }
    
    /**
     * Renders one older dump with seven columns and no usage columns, reading the times from the
     * threadUserTimeSec and threadCpuTimeSec keys. The dump number is joined directly into the row
     * ids: dump 2 and thread 57 give thread_oldThreadDumpData257 and
     * appendTrace_oldThreadDumpData1257.
     */
    private static String getThreadDumpInfo(Map<String, HashMap<String, Object>> threadDump, int dump){
        StringBuilder threadSummaryInfo = new StringBuilder();
        threadSummaryInfo.append("<tr class=\"tableheadingbborder\">\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.id.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.name.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.state.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.amjdk.thread.usertime.text")+"</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\">"+FormatUtil.getString("am.webclient.amjdk.thread.cputime.text")+"</th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.blocked.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("<th align=\"left\" class=\"columnheadingb\"><span>"+FormatUtil.getString("am.webclient.jdk15.thread.waited.text")+"</span><span class=\"sortarrow\">&nbsp;</span></th>\n");
        threadSummaryInfo.append("</tr>");
        for (Map.Entry<String, HashMap<String, Object>> entry : threadDump.entrySet()) {
            try {
                // Only the entry's value is used; the map key does not appear in the output.
                HashMap dumpinfo = entry.getValue();
                threadSummaryInfo.append("<tr id=\"thread_oldThreadDumpData"+dump+dumpinfo.get("threadId")+"\">\n");
                threadSummaryInfo.append("<td class=\"data\"><b>"+dumpinfo.get("threadId")+"</b></td>\n");
                threadSummaryInfo.append("<td class=\"ellipsisCol\" title=\""+dumpinfo.get("threadName")+"\" style=\"width:200px\">"+dumpinfo.get("threadName")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+dumpinfo.get("threadState")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+dumpinfo.get("threadUserTimeSec")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+dumpinfo.get("threadCpuTimeSec")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+dumpinfo.get("blockedCount")+"</td>\n");
                threadSummaryInfo.append("<td class=\"data\">"+dumpinfo.get("waitedCount")+"</td>\n");
                threadSummaryInfo.append("</tr>\n");
                threadSummaryInfo.append("<tr id=\"appendTrace_oldThreadDumpData1"+dump+dumpinfo.get("threadId")+"\"><td colspan=\"12\" class=\"whitegrayborder traceRows\" style=\"padding-left: 5px;\">\n");
                threadSummaryInfo.append(dumpinfo.get("stackTrace")+"</td></tr>\n");
            } catch(Exception e){
                AMLog.debug("ThreadDumpBean :: getThreadDumpInfo :: Error Message" + e.getMessage());
                e.printStackTrace();
            }
        }
        return threadSummaryInfo.toString();
    }
    
    /**
     * Same two-column layout as getThreadStatistics, for monitor types and their counts taken from
     * ThreadDumpInfo.
     */
    private static String getMonitorCountInfo(ThreadDumpInfo info){
        StringBuilder monitorInfo = new StringBuilder();
        Map<String, Object> monitorCountInfo = info.getMonitorCountInfo();
        monitorInfo.append("<tr class=\"tableheadingbborder\" align=\"left\">\n");
        monitorInfo.append("<th class=\"columnheadingb\">"+FormatUtil.getString("am.webclient.customattribute.monitortype.text")+"</th>\n");
        monitorInfo.append("<th class=\"columnheadingb\">"+FormatUtil.getString("Count")+"</th>\n");
        monitorInfo.append("</tr>\n");
        for (Map.Entry<String, Object> entry : monitorCountInfo.entrySet()) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                monitorInfo.append("<tr>\n");
                monitorInfo.append("<td class=\"data\">"+key+"</td>\n");
                monitorInfo.append("<td class=\"data\">"+value+"</td>\n");
                monitorInfo.append("</tr>\n");
            } catch (Exception e) {
                AMLog.debug("ThreadDumpBean :: getMonitorCountInfo :: Error Message" + e.getMessage());
                e.printStackTrace();
            }
        }
        return monitorInfo.toString();
    }
    
    /**
     * Builds the diagnostics table in up to three sections: general attribute and value pairs, an
     * MSSQL statistics block only when getDBType equals mssql, and the recently created monitors.
     * An exception at any point stops the build and returns the rows already appended, so the
     * table may be partial.
     */
    private static String getDiagnosticInfo(){
        StringBuilder diagInfo = new StringBuilder();
        try{
            AMDiagnoseUtil diagnosticUtil = new AMDiagnoseUtil();
        
            diagInfo.append("<tr class=\"tableheadingbborder\" align=\"left\">\n");
            diagInfo.append("<th class=\"columnheadingb\">"+FormatUtil.getString("Diagnose Attribute")+"</th>\n");
            diagInfo.append("<th class=\"columnheadingb\">"+FormatUtil.getString("Value")+"</th>\n");
            diagInfo.append("</tr>\n");
            Map diagMap = diagnosticUtil.getDiagnostics();
           // diagInfo is effectively final, which lets the lambdas append to it.
           diagMap.forEach((key,value)->{
                diagInfo.append("<tr>\n");
                diagInfo.append("<td class=\"data\">"+key+"</td>\n");
                diagInfo.append("<td class=\"data\">"+value+"</td>\n");
                diagInfo.append("</tr>\n");
            });

            if(DBQueryUtil.getDBType().equals("mssql")){

                diagInfo.append("<tr class=\"tableheadingbborder\" align=\"left\" >\n");
                diagInfo.append("<th colspan=2>"+FormatUtil.getString("Mssql Statistics")+"</th>\n");
                diagInfo.append("</tr>\n");
                // getMssqlStatistics is called only inside this branch, so it is skipped for any
                // other database type.
                diagnosticUtil.getMssqlStatistics().forEach((key,value)->{               
                diagInfo.append("<tr>\n");
                diagInfo.append("<td class=\"data\">"+key+"</td>\n");
                diagInfo.append("<td class=\"data\">"+value+"</td>\n");           
                diagInfo.append("</tr>\n");
                });
                }

            diagInfo.append("<tr class=\"tableheadingbborder\" align=\"left\" >\n");
            diagInfo.append("<th colspan=2>"+FormatUtil.getString("Recently added Monitors")+"</th>\n");
            diagInfo.append("</tr>\n");
            // One row per entry returned by getRecent5MonitorCreation, in that map's iteration
            // order.
            diagnosticUtil.getRecent5MonitorCreation().forEach((key,value)->{              
                diagInfo.append("<tr>\n");
                diagInfo.append("<td class=\"data\">"+key+"</td>\n");
                diagInfo.append("<td class=\"data\">"+value+"</td>\n");

                diagInfo.append("</tr>\n");
                });

        }catch (Exception e){
            AMLog.debug("ThreadDumpBean :: getDiagnosticInfo :: Error Message" + e.getMessage());
            e.printStackTrace();
        }
        return diagInfo.toString();
    }
    
    /**
     * Orders threads by name with String.compareTo, which is case-sensitive, so uppercase letters
     * sort before lowercase; equal names fall back to thread id. For example, two threads named
     * pool-1 with ids 40 and 7 sort as 7, then 40. A zero result makes the TreeMap keep only one
     * of the two, which happens only when both name and id match.
     */
    private final static Comparator<Thread> THREAD_COMP = new Comparator<Thread>() {
        @Override
        public int compare(Thread o1, Thread o2) {
            int result = o1.getName().compareTo(o2.getName());
            if (result == 0) {
                // Comparing the boxed ids with compareTo gives the correct sign without
                // subtracting the two longs.
                Long id1 = o1.getId();
                Long id2 = o2.getId();
                return id1.compareTo(id2);
            }
            return result;
        }
    };
}
