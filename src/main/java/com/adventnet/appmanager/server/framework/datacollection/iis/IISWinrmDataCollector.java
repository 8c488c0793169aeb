/*
 * Gathers IIS monitoring data from a remote Windows host over WinRM and carries out start, stop,
 * restart and recycle actions on its websites and application pools. The collection methods send
 * WMI queries through WinrmUtil and merge the replies per site, pool or application. They write
 * the result as pipe-separated text tables framed by start and end marker lines, and put "N.D"
 * wherever a value could not be read. Every method reads protocol, port and resource ID from the
 * shared context and reports problems back into it. The process and queue-length error flags set
 * by the helper queries change how pool rows are written later, so the helpers run before the row
 * loop. State checks and actions start winrm.cmd as a child process with invoke arguments and
 * parse its text output.
 */
package com.adventnet.appmanager.server.framework.datacollection.iis;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.appmanager.util.WinrmUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no per-run state of its own beyond the context. Each public method creates its own
 * WinrmUtil or process helper, so calls do not share connections through this object.
 */
public class IISWinrmDataCollector {

    /**
     * Shared with the caller. Error messages, the process and queue-length error flags, and the
     * per-pool availability map written here stay on the context after each call. Nothing in this
     * class resets the flags.
     */
    private final IISDataCollectionContext ctx;

    public IISWinrmDataCollector(IISDataCollectionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Probes reachability and credentials with one small WMI query and returns true only for a
     * usable reply. Every failure path records a localized message in the context, and isCheckAuth
     * is passed on unchanged to each setErrorMessages call.
     */
    public boolean checkCredentials(String hostname, String username, String password, boolean isCheckAuth) {
        boolean wmiStatus = false;
        try{
            // The query reads the raw processor counter for the _Total instance. It is used only
            // as a cheap request to see whether WinRM answers; its values are never read.
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Map<String, Object> wmiOutput = new WinrmUtil().getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, wmiquery);
            // A null or empty reply counts as "no data" and returns false. It is handled
            // separately from replies that carry an error key.
            if(wmiOutput != null && !wmiOutput.isEmpty()){
                // ErrorMsg is checked before ErrorBuff, so a reply that carries both reports only
                // ErrorMsg, with the WinRM prefix and the troubleshooting link text added around
                // it.
                if(wmiOutput.containsKey("ErrorMsg")){

                    String errorMsg = (String) wmiOutput.get("ErrorMsg");
                    ctx.setErrorMessages(FormatUtil.getString("am.webclient.winrm.error.prefix") + errorMsg
                                                                                + " " + FormatUtil.getString("am.webclient.winrm.error.troubleshooting.link"), isCheckAuth);
                }else
                    if (wmiOutput.containsKey("ErrorBuff")) {
                        String errorBuff = (String) wmiOutput.get("ErrorBuff");
                        ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata.reason",new String[]{errorBuff}), isCheckAuth);
                    } else {
                        // The only way to return true: a non-empty reply with neither an ErrorMsg
                        // nor an ErrorBuff key.
                        wmiStatus =true;
                    }
            }else{
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata"),isCheckAuth);
            }
        }catch (Exception ex){
            // An exception from the query also leaves wmiStatus false. Its message is put into the
            // localized credential-check error text.
            ctx.setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg",new String[]{ex.getMessage()}), isCheckAuth);
            ex.printStackTrace();
        }
        return wmiStatus;
    }

    /**
     * Builds the global server-statistics record from two queries, ASP.NET request counters and
     * the web service cache counters. Returns an empty string if either query or the record
     * builder throws.
     */
    public String fetchServerStats(String hostname, String username, String password) {
        String toReturn ="";
        try{
            String aspNetGlobalQuery = "select RequestExecutionTime, RequestWaitTime, RequestsCurrent, RequestsQueued, RequestsRejected from Win32_PerfRawData_ASPNET_ASPNET";
            String cacheQuery = "select CurrentFileCacheMemoryUsage, FileCacheHits, FileCacheMisses, MetadataCacheHits, MetadataCacheMisses, URICacheHits, URICacheMisses, OutputCacheCurrentMemoryUsage, OutputCacheCurrentHitsPercent, KernelUriCacheHits, KernelUriCacheMisses from Win32_PerfFormattedData_W3SVC_WebServiceCache";

            WinrmUtil winrmUtil = new WinrmUtil();

            // Only the first instance of each reply is used. The record therefore reflects a
            // single row per query even if WinRM returns several.
            Properties aspNetData = IISDataCollectorUtil.firstInstance(winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, aspNetGlobalQuery));
            Properties cacheData = IISDataCollectorUtil.firstInstance(winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, cacheQuery));

            // Both property sets and the resource ID go to the shared builder, which shapes the
            // text record that is returned.
            toReturn = IISDataCollectorUtil.buildServerStatsRecord(aspNetData, cacheData, ctx.getResourceID());
        }catch(Exception e){
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchServerStats::Exception::" + e.getMessage());
            e.printStackTrace();
        }
        AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchServerStats::server stats::" + toReturn);
        return toReturn;
    }

    /**
     * Produces the website table. It first collects site bindings from the WebAdministration
     * namespace, then reads the per-site web service counters and passes both to the shared table
     * builder. Returns an empty string on any failure outside the bindings step.
     */
    public String fetchWebsitesData(String hostname, String username, String password) {
        String toReturn = "";

        String websiteQuery = "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec " +
                ", FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , " +
                "AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime , MaximumConnections from Win32_PerfRawData_W3SVC_WebService";

        try{
            // Maps each site key from the bindings query to its Bindings string, with "" when the
            // property is absent. It stays empty if the bindings query fails or returns an error.
            HashMap<String, String> siteBindings = new HashMap<String, String>();
            try {
                WinrmUtil winrmBindingsUtil = new WinrmUtil();
                Map<String, Object> sitesData = winrmBindingsUtil.getData(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, "Select Name, Bindings from Site", "root/WebAdministration", "Name");
                // A reply holding ErrorMsg is skipped as a whole, and only Properties values are
                // taken. A site without bindings data is simply missing from the map.
                if (sitesData != null && !sitesData.isEmpty() && !sitesData.containsKey("ErrorMsg")) {
                    for (String siteKey : sitesData.keySet()) {
                        Object siteVal = sitesData.get(siteKey);
                        if (siteVal instanceof Properties) {
                            String bindings = ((Properties) siteVal).getProperty("Bindings", "");
                            siteBindings.put(siteKey, bindings);
                        }
                    }
                }
            } catch (Exception e) {
                // A bindings failure is logged and swallowed, so the website counters are still
                // collected without binding details.
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsitesData::Exception fetching site bindings via WinRM::" + e.getMessage());
            }

            // Hashtable rejects null keys and values. A null reply or a null entry makes putAll
            // throw, and the outer catch then leaves toReturn as the empty string.
            Hashtable websitesData = new Hashtable();
            WinrmUtil winrmUtil = new WinrmUtil();
            HashMap<String, Object> winrmOutput = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, websiteQuery);
            websitesData.putAll(winrmOutput);
            // The reply is logged in full at info level only when it is non-empty.
            if (!websitesData.isEmpty()) { AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsitesData::host=" + hostname + "::username=" + username + "::Query=" + websiteQuery + "::Script outout=" + websitesData);}

            // A fresh WMIDataCollector is handed to the shared builder together with the counters,
            // the bindings map and the context.
            toReturn = IISDataCollectorUtil.buildWebsiteTable(websitesData, siteBindings, new WMIDataCollector(), ctx);

        }catch (Exception e){
            e.printStackTrace();
        }
        AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsitesData::website data::" + toReturn);

        return toReturn;
    }

    /**
     * Builds the application pool table, one row per pool listed in root/WebAdministration. Worker
     * processes are matched to a pool by the -ap argument on their command line. Their per-process
     * counters are summed into CPU and memory percentages and MB totals, and .NET CLR counters are
     * looked up for the first matched process. Each row ends with an availability flag and message
     * based on the pool state. The start and end markers are written even when no rows follow.
     */
    public String fetchApplicationPoolData(String hostname, String username, String password) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table IIS-ApplicationPool starts-->\n");
        // The header has 27 columns: 12 process and pool columns, 13 CLR columns, then
        // availability and message. Every row appended below must keep that count and order.
        toReturn.append("APPLICATIONPOOLNAME|RUNTIME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|MAXPROCESSES" +
                "|SHAREDMEMORY|PRIVATEMEMORY|PRIVATEBYTES|IOOPERATIONS|THREADCOUNT|LOADERHEAP|ASSEMBLIES|APPDOMAINS|" +
                "EXCEPTIONSPERSEC|GCTIME|TOTALHEAP|GEN0HEAP|GEN1HEAP|GEN2HEAP|LARGEOBJECTHEAP|PHYSICALTHREADS|LOGICALTHREADS" +
                "|QUEUEDTHREADS|custom_row_availability|custom_row_message\n");
        try{
            // May return null or an empty map. In both cases the else branch only logs, and the
            // result is a table with a header and no rows.
            Map<String, Object> appPoolDetails = getAppPoolDetails(hostname, username, password);
            if(appPoolDetails != null && !appPoolDetails.isEmpty()){
                // Both helpers run before the row loop because they set the process and
                // queue-length error flags that the loop reads on the context.
                Map<String, Object> iisProcessList = getIISProcessList(hostname, username, password);
                Map<String, Object> appPoolQueueLength = getAppPoolQueueLength(hostname, username, password);

                WinrmUtil winrmUtil = new WinrmUtil();
                Map<String, Object> processExtendedData = new HashMap<String, Object>();
                try {
                    // One query fetches counters for all w3wp instances. Rows are joined to
                    // processes later through IDProcess, so the query runs once rather than once
                    // per pool.
                    String processQuery = "select Name, IDProcess, PercentProcessorTime, WorkingSet, WorkingSetPrivate, PrivateBytes, IODataOperationsPersec, ThreadCount from Win32_PerfFormattedData_PerfProc_Process where Name like 'w3wp%'";
                    processExtendedData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, processQuery);
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching process perf data::" + e.getMessage());
                }

                // Starts at 1, and non-positive parsed values fall back to 1, so the memory
                // percentage below never divides by zero even when the OS query fails.
                long totalPhysicalMemoryKB = 1;
                try {
                    Map<String, Object> osData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, "select TotalVisibleMemorySize from Win32_OperatingSystem");
                    // Takes the first Properties value and stops. If osData is null the loop
                    // throws, the catch logs it, and the default of 1 stays.
                    for (Object osVal : osData.values()) {
                        if (osVal instanceof Properties) {
                            totalPhysicalMemoryKB = IISDataCollectorUtil.parseLongOrZero(((Properties) osVal).getProperty("TotalVisibleMemorySize"));
                            if (totalPhysicalMemoryKB <= 0) totalPhysicalMemoryKB = 1;
                            break;
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching OS memory info::" + e.getMessage());
                }

                // The same fallback to 1 applies here. CPU per process is divided by this count,
                // so a failed query reports raw per-process CPU rather than throwing.
                int logicalProcessors = 1;
                try {
                    Map<String, Object> compData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, "select NumberOfLogicalProcessors from Win32_ComputerSystem");
                    for (Object compVal : compData.values()) {
                        if (compVal instanceof Properties) {
                            logicalProcessors = (int) IISDataCollectorUtil.parseLongOrZero(((Properties) compVal).getProperty("NumberOfLogicalProcessors"));
                            if (logicalProcessors <= 0) logicalProcessors = 1;
                            break;
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching logical processors::" + e.getMessage());
                }

                // Each CLR query sits in its own try with an empty-map default. A failure in one
                // leaves only its columns as N.D and does not affect the others.
                Map<String, Object> clrLoadingData = new HashMap<String, Object>();
                try {
                    String clrLoadingQuery = "select Name, BytesinLoaderHeap, CurrentAssemblies, Currentappdomains from Win32_PerfFormattedData_NETFramework_NETCLRLoading";
                    clrLoadingData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, clrLoadingQuery);
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching CLR loading data::" + e.getMessage());
                }

                Map<String, Object> clrExceptionsData = new HashMap<String, Object>();
                try {
                    String clrExcQuery = "select Name, NumberofExcepsThrownPersec from Win32_PerfFormattedData_NETFramework_NETCLRExceptions";
                    clrExceptionsData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, clrExcQuery);
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching CLR exceptions data::" + e.getMessage());
                }

                Map<String, Object> clrMemoryData = new HashMap<String, Object>();
                try {
                    String clrMemQuery = "select Name, PercentTimeinGC, NumberBytesinallHeaps, Gen0heapsize, Gen1heapsize, Gen2heapsize, LargeObjectHeapsize from Win32_PerfFormattedData_NETFramework_NETCLRMemory";
                    clrMemoryData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, clrMemQuery);
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching CLR memory data::" + e.getMessage());
                }

                Map<String, Object> clrThreadData = new HashMap<String, Object>();
                try {
                    String clrThreadQuery = "select Name, NumberofcurrentphysicalThreads, NumberofcurrentlogicalThreads, CurrentQueueLength from Win32_PerfFormattedData_NETFramework_NETCLRLocksAndThreads";
                    clrThreadData = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, clrThreadQuery);
                } catch (Exception e) {
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception fetching CLR thread data::" + e.getMessage());
                }

                // Rows follow the key order of the pool map. Keys are expected to be pool names,
                // because they are matched against -ap arguments and queue-length keys.
                for (String appPoolName : appPoolDetails.keySet()) {

                    // Runs a separate winrm.cmd process for each pool, outside the row try block.
                    // A failure here returns -1 and can add an error message to the context, but
                    // the row is still written.
                    int appPoolState = fetchAppPoolState(hostname, username, password, appPoolName);

                    try {
                        double cpu = 0.00;
                        double memory = 0.00;
                        int processCount = 0;
                        String queueLength = "0";

                        double totalSharedMem = 0;
                        double totalPrivateMem = 0;
                        double totalPrivateBytes = 0;
                        double totalIO = 0;
                        long totalThreads = 0;
                        boolean foundProcess = false;
                        String clrProcessName = "";

                        // When the process list failed, no matching happens: processCount stays 0
                        // and foundProcess stays false. The error branch below writes N.D for
                        // those columns anyway.
                        if (!ctx.isProcessError() && iisProcessList != null && !iisProcessList.isEmpty()) {
                            for (String eachProcessID : iisProcessList.keySet()) {
                                try {
                                    // A value that is not Properties throws a ClassCastException.
                                    // The catch below skips only that process and carries on with
                                    // the next.
                                    Properties processDetails = (Properties) iisProcessList.get(eachProcessID);
                                    String processCommandLine = processDetails.getProperty("CommandLine");
                                    // Matching is by substring on the quoted pool name. For
                                    // example, a command line containing -ap "DefaultAppPool" is
                                    // counted for the pool DefaultAppPool.
                                    if (processCommandLine != null && processCommandLine.contains("-ap \"" + appPoolName + "\"")) {
                                        // The process is counted even when no performance row is
                                        // found for it, so WORKERPROCESSCOUNT can exceed the
                                        // number of processes that contribute to CPU and memory.
                                        processCount++;

                                        if (processExtendedData != null && !processExtendedData.isEmpty()) {
                                            for (Object perfKey : processExtendedData.keySet()) {
                                                Object perfVal = processExtendedData.get(perfKey);
                                                if (perfVal instanceof Properties) {
                                                    Properties perfProps = (Properties) perfVal;
                                                    // Joins the process-list key to the perf row through
                                                    // IDProcess. The break after a hit stops the scan,
                                                    // so each process adds at most one perf row.
                                                    if (eachProcessID.equals(perfProps.getProperty("IDProcess", ""))) {
                                                        foundProcess = true;

                                                        double procCpu = IISDataCollectorUtil.parseDoubleOrZero(perfProps.getProperty("PercentProcessorTime"));
                                                        // CPU is normalized by the logical processor count
                                                        // and summed over the pool's processes. For example,
                                                        // 50 and 30 on a 4-processor host give 12.5 + 7.5 =
                                                        // 20.0.
                                                        cpu += procCpu / logicalProcessors;

                                                        double workingSetBytes = IISDataCollectorUtil.parseDoubleOrZero(perfProps.getProperty("WorkingSet"));
                                                        // Converts bytes to KB and takes a percentage of
                                                        // total visible memory. For example, 524,288,000
                                                        // bytes is 512,000 KB, which on an 8,192,000 KB host
                                                        // gives 6.25; values from several processes are
                                                        // added together.
                                                        memory += (workingSetBytes / 1024.0) * 100.00 / totalPhysicalMemoryKB;

                                                        // WorkingSet in bytes feeds both the memory
                                                        // percentage and the SHAREDMEMORY total. The private
                                                        // figures come from WorkingSetPrivate and
                                                        // PrivateBytes.
                                                        totalSharedMem += workingSetBytes;
                                                        totalPrivateMem += IISDataCollectorUtil.parseDoubleOrZero(perfProps.getProperty("WorkingSetPrivate"));
                                                        totalPrivateBytes += IISDataCollectorUtil.parseDoubleOrZero(perfProps.getProperty("PrivateBytes"));
                                                        totalIO += IISDataCollectorUtil.parseDoubleOrZero(perfProps.getProperty("IODataOperationsPersec"));
                                                        totalThreads += IISDataCollectorUtil.parseLongOrZero(perfProps.getProperty("ThreadCount"));

                                                        // Only the first matched process supplies the
                                                        // instance name for the CLR lookups. For pools with
                                                        // several worker processes, the CLR columns describe
                                                        // that one process.
                                                        if (clrProcessName.isEmpty()) {
                                                            clrProcessName = perfProps.getProperty("Name", "");
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception processing pool data::AppPool Name:" + appPoolName + "::Error::" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }

                        // CPU is rounded to one decimal and capped at 100; memory is rounded to
                        // two decimals. For example, 20.04 becomes round(200.4)/10 = 20.0.
                        cpu = Math.min((Math.round(cpu * 10.00) / 10.00), 100.00);
                        memory = (Math.round(memory * 100.00)) / 100.00;

                        // With the queue-length error flag set the column shows N.D. Otherwise it
                        // uses the pool's CurrentQueueSize entry, or "0" when the pool has no
                        // entry or no such property.
                        if (ctx.isQueueLengthError()) {
                            queueLength = "N.D";
                        } else {
                            if (appPoolQueueLength.containsKey(appPoolName)) {
                                Properties queueLengthDetails = (Properties) appPoolQueueLength.get(appPoolName);
                                queueLength = queueLengthDetails.getProperty("CurrentQueueSize","0");
                            }
                        }

                        String runtimeVersion = "";
                        String maxProcesses = "N.D";
                        Object poolConfigVal = appPoolDetails.get(appPoolName);
                        if (poolConfigVal instanceof Properties) {
                            // Runtime is taken from the pool's own WebAdministration row, and ""
                            // is written when the property is missing.
                            runtimeVersion = ((Properties) poolConfigVal).getProperty("ManagedRuntimeVersion", "");
                        }

                        String sharedMemory = "N.D";
                        String privateMemory = "N.D";
                        String privateBytes = "N.D";
                        String ioOperations = "N.D";
                        String threadCount = "N.D";

                        // The five totals are reported only when at least one perf row matched.
                        // Otherwise they stay N.D rather than showing a misleading zero.
                        if (foundProcess) {
                            // Byte totals are divided by 1,048,576 and rounded to whole MB. For
                            // example, 524,288,000 bytes becomes "500".
                            sharedMemory = String.valueOf(Math.round(totalSharedMem / (1024.0 * 1024.0)));
                            privateMemory = String.valueOf(Math.round(totalPrivateMem / (1024.0 * 1024.0)));
                            privateBytes = String.valueOf(Math.round(totalPrivateBytes / (1024.0 * 1024.0)));
                            ioOperations = String.valueOf(Math.round(totalIO));
                            threadCount = String.valueOf(totalThreads);
                        }

                        String loaderHeap = "N.D";
                        String assemblies = "N.D";
                        String appDomains = "N.D";
                        // The CLR lookups need an exact instance name. A null result keeps all
                        // three loading columns at N.D.
                        Properties clrLoadProps = IISDataCollectorUtil.findWinrmInstanceByExactName(clrLoadingData, clrProcessName);
                        if (clrLoadProps != null) {
                            loaderHeap = IISDataCollectorUtil.convertBytesToMB(clrLoadProps.getProperty("BytesinLoaderHeap"));
                            assemblies = IISDataCollectorUtil.checkAndAppendValue(clrLoadProps.getProperty("CurrentAssemblies"));
                            appDomains = IISDataCollectorUtil.checkAndAppendValue(clrLoadProps.getProperty("Currentappdomains"));
                        }

                        String exceptionsPersec = "N.D";
                        Properties clrExcProps = IISDataCollectorUtil.findWinrmInstanceByExactName(clrExceptionsData, clrProcessName);
                        if (clrExcProps != null) {
                            exceptionsPersec = IISDataCollectorUtil.checkAndAppendValue(clrExcProps.getProperty("NumberofExcepsThrownPersec"));
                        }

                        String gcTime = "N.D";
                        String totalHeap = "N.D";
                        String gen0Heap = "N.D";
                        String gen1Heap = "N.D";
                        String gen2Heap = "N.D";
                        String largeObjectHeap = "N.D";
                        Properties clrMemProps = IISDataCollectorUtil.findWinrmInstanceByExactName(clrMemoryData, clrProcessName);
                        if (clrMemProps != null) {
                            gcTime = IISDataCollectorUtil.checkAndAppendValue(clrMemProps.getProperty("PercentTimeinGC"));
                            totalHeap = IISDataCollectorUtil.convertBytesToMB(clrMemProps.getProperty("NumberBytesinallHeaps"));
                            gen0Heap = IISDataCollectorUtil.convertBytesToMB(clrMemProps.getProperty("Gen0heapsize"));
                            gen1Heap = IISDataCollectorUtil.convertBytesToMB(clrMemProps.getProperty("Gen1heapsize"));
                            gen2Heap = IISDataCollectorUtil.convertBytesToMB(clrMemProps.getProperty("Gen2heapsize"));
                            largeObjectHeap = IISDataCollectorUtil.convertBytesToMB(clrMemProps.getProperty("LargeObjectHeapsize"));
                        }

                        String physicalThreads = "N.D";
                        String logicalThreads = "N.D";
                        String queuedThreads = "N.D";
                        Properties clrThreadProps = IISDataCollectorUtil.findWinrmInstanceByExactName(clrThreadData, clrProcessName);
                        if (clrThreadProps != null) {
                            physicalThreads = IISDataCollectorUtil.checkAndAppendValue(clrThreadProps.getProperty("NumberofcurrentphysicalThreads"));
                            logicalThreads = IISDataCollectorUtil.checkAndAppendValue(clrThreadProps.getProperty("NumberofcurrentlogicalThreads"));
                            queuedThreads = IISDataCollectorUtil.checkAndAppendValue(clrThreadProps.getProperty("CurrentQueueLength"));
                        }

                        // In the process-error case, CPU, memory, process count and the five
                        // totals are forced to N.D. Queue length, runtime and the max-processes
                        // value are still written, which keeps 12 fields before the CLR part.
                        if(ctx.isProcessError()){
                            toReturn.append(appPoolName).append("\t|")
                                    .append(runtimeVersion).append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append(queueLength).append("\t|")
                                    .append(maxProcesses).append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|")
                                    .append("N.D").append("\t|");
                        }else{
                            // The cap at 100 repeats the one applied after rounding. Values at or
                            // under 100 are appended as doubles, for example 20.0.
                            toReturn.append(appPoolName).append("\t|")
                                    .append(runtimeVersion).append("\t|")
                                    .append(cpu > 100 ? "100" : cpu).append("\t|")
                                    .append(memory > 100 ? "100" : memory).append("\t|")
                                    .append(processCount).append("\t|")
                                    .append(queueLength).append("\t|")
                                    .append(maxProcesses).append("\t|")
                                    .append(sharedMemory).append("\t|")
                                    .append(privateMemory).append("\t|")
                                    .append(privateBytes).append("\t|")
                                    .append(ioOperations).append("\t|")
                                    .append(threadCount).append("\t|");
                        }
                        // The 13 CLR fields are appended in both branches, so their order must
                        // match the header from LOADERHEAP to QUEUEDTHREADS.
                        toReturn.append(loaderHeap).append("\t|")
                                .append(assemblies).append("\t|")
                                .append(appDomains).append("\t|")
                                .append(exceptionsPersec).append("\t|")
                                .append(gcTime).append("\t|")
                                .append(totalHeap).append("\t|")
                                .append(gen0Heap).append("\t|")
                                .append(gen1Heap).append("\t|")
                                .append(gen2Heap).append("\t|")
                                .append(largeObjectHeap).append("\t|")
                                .append(physicalThreads).append("\t|")
                                .append(logicalThreads).append("\t|")
                                .append(queuedThreads).append("\t|");
                        
                        // States 0 and 1, and -1 for a state that could not be read, mark the pool
                        // available and record "1" in the context map. Any other state records "0"
                        // with the down message.
                        if (appPoolState == 0 || appPoolState == 1 || appPoolState == -1) {
                            ctx.getAppPoolAvailability().put(appPoolName, "1");
                            toReturn.append("1").append("\t|")
                                   .append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{appPoolName})).append("\n");
                        }else{
                            ctx.getAppPoolAvailability().put(appPoolName, "0");
                            toReturn.append("0").append("\t|")
                                   .append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{appPoolName})).append("\n");
                        }
                    } catch (Exception e) {
                        AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception setting Application Pool data::AppPool Name:" + appPoolName + "::Error::" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }else{
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Application Pool List is empty");
            }
        } catch(Exception e){
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception getting Application Pool List::Error::" + e.getMessage());
            e.printStackTrace();
        }
        // The end marker is appended after any failure as well, so callers always get a framed
        // table, possibly with no rows.
        toReturn.append("<--table IIS-ApplicationPool ends-->\n");

        return toReturn.toString();
    }

    /**
     * Builds the application table from the Application class in root/WebAdministration. Each
     * application gets one row, built by the shared agentless row writer from its pool, site,
     * protocols and path.
     */
    public String fetchApplicationData(String hostname, String username, String password) {
        StringBuilder toReturn = new StringBuilder();
        try {
            WinrmUtil winrmUtil = new WinrmUtil();

            String appQuery = "Select Path, ApplicationPool, SiteName, EnabledProtocols from Application";
            // The two trailing arguments name SiteName and Path for keying the reply. appName
            // below is whatever key getData produces from them.
            Map<String, Object> appListData = winrmUtil.getData(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, appQuery, "root/WebAdministration", "SiteName", "Path");

            // Unlike the pool table, a missing, empty or error reply returns "" with no start or
            // end markers.
            if (appListData == null || appListData.isEmpty() || appListData.containsKey("ErrorMsg")) {
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::No application data from WebAdministration");
                return toReturn.toString();
            }

            toReturn.append("<--table IIS-Application starts-->\n");
            toReturn.append("APPNAME|POOLNAME|SITENAME|PROTOCOL|APPPATH|REQUESTSPERSEC|TOTALFAILEDREQUESTS|QUEUEDREQUESTS|" +
                    "BYTESRECEIVED|BYTESSENT|CONCURRENTREQUESTS|TOTALREQUESTS|REQUESTSUCCESS|REQUEST500|REQUEST404|" +
                    "REQUEST401|REQUEST503|REQUESTSDISCONNECTED|ANONYMOUSREQUESTS|ACTIVESESSION|SQLCONNECTION|" +
                    "STATECONNECTION|CONNECTIONTIMEOUT|TOTALENTRIES|APIHITRATIO|OUTPUTHITSRATIO|MEMORYLIMIT|" +
                    "TURNOVERRATE|custom_row_availability|custom_row_message\n");

            for(String appName : appListData.keySet()){
                try {
                    Object appVal = appListData.get(appName);
                    // Only Properties entries become rows, so non-row values in the reply are
                    // skipped without error.
                    if (!(appVal instanceof Properties)) continue;

                    Properties appProps = (Properties) appVal;

                    // Missing properties are passed as "", and the context is handed over so the
                    // row writer can use and update shared state.
                    IISDataCollectorUtil.appendAgentlessApplicationRow(toReturn, appName,
                                                            appProps.getProperty("ApplicationPool", ""),
                                                            appProps.getProperty("SiteName", ""),
                                                            appProps.getProperty("EnabledProtocols", ""),
                                                            appProps.getProperty("Path", ""), ctx);

                } catch (Exception e) {
                    // A failure on one application is logged and the loop moves on. Rows already
                    // written stay, and the end marker is still appended.
                    AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::Exception processing application::" + e.getMessage());
                    e.printStackTrace();
                }
            }

            toReturn.append("<--table IIS-Application ends-->\n");

        } catch (Exception e) {
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::Exception::" + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * Returns the pool rows keyed by Name, each with ManagedRuntimeVersion. If getData returns
     * null, the containsKey call throws, the catch runs, and null is returned, which is why the
     * caller checks for null.
     */
    public Map<String, Object> getAppPoolDetails(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<String, Object>();

        String appPoolQuery = "Select Name, ManagedRuntimeVersion from ApplicationPool";
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getData(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, appPoolQuery, "root/WebAdministration", "Name");
            // The error text is recorded and its key removed, so callers iterating the map see
            // only pool entries.
            if(winrmOutput.containsKey("ErrorMsg")){
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception",new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::getAppPoolDetails::Exception occured when getting the Application Pool List::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Lists the w3wp.exe processes through WinrmUtil. The map must be keyed by process ID for the
     * IDProcess join in the pool loop, and each value must be Properties with a CommandLine entry.
     */
    public Map<String, Object> getIISProcessList(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<String, Object>();
        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getProcessListForProcessName(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, "w3wp.exe", ctx.getResourceID());
            if(winrmOutput.containsKey("ErrorMsg")) {
                // Setting the process error flag is what switches the pool rows to the N.D layout.
                // It is set before the ErrorMsg key is removed.
                ctx.setProcessError(true);
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::getIISProcessList::Exception occured when getting the IIS Process List::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Reads the HTTP service request queue counters. The pool loop looks them up by pool name.
     */
    public Map<String, Object> getAppPoolQueueLength(String hostname, String username, String password) {
        Map<String, Object> winrmOutput = new HashMap<String, Object>();

        String processListQuery = "select Name,CurrentQueueSize from Win32_PerfFormattedData_Counters_HTTPServiceRequestQueues";

        try {
            WinrmUtil winrmUtil = new WinrmUtil();
            winrmOutput = winrmUtil.getDataFromDefaultNamespace(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, processListQuery);
            if(winrmOutput.containsKey("ErrorMsg")){
                // The queue-length flag makes every pool row show N.D for QUEUELENGTH. The
                // remaining entries, if any, are not read once the flag is set.
                ctx.setQueueLengthError(true);
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{String.valueOf(winrmOutput.get("ErrorMsg"))}), false);
                winrmOutput.remove("ErrorMsg");
            }
        } catch (Exception e) {
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::getAppPoolQueueLength::Exception occured when getting the App Pool Queue Length::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return winrmOutput;
    }

    /**
     * Passes the process IDs to WinrmUtil, which fills two error lists as out-parameters. Only the
     * first entry of each list is reported.
     */
    public Map<String, HashMap<String, Double>> getCpuMemoryOfProcess(String hostname, String username, String password, ArrayList<String> processIds) {
        Map<String, HashMap<String, Double>> toReturn = new HashMap<String, HashMap<String, Double>>();
        try{
            ArrayList<String> processPerfError = new ArrayList<String>();
            ArrayList<String> totalMemoryError = new ArrayList<String>();

            WinrmUtil winrmUtil = new WinrmUtil();
            toReturn = winrmUtil.getCpuMemoryOfProcess(hostname, ctx.getProtocol(), ctx.getWinrmPort(), username, password, processIds, processPerfError, totalMemoryError);
            // A process performance error also sets the process error flag, while a total-memory
            // error only adds a message. Only the first case changes how pool rows are written.
            if (processPerfError.size() > 0) {
                ctx.setProcessError(true);
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{processPerfError.get(0)}), false);
            }
            if (totalMemoryError.size() > 0) {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.nodata.fewmetrics", new String[]{totalMemoryError.get(0)}), false);
            }
        }catch (Exception e){
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::getCpuMemoryOfProcess::Exception occured when getting the CPU and Memory of Process::Error::" + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Asks IIS for the pool state through winrm.cmd invoke GetState and parses the number from the
     * output. Returns -1 when the process fails, the output cannot be parsed, or an exception
     * occurs.
     */
    public int fetchAppPoolState(String hostname, String username, String password, String appPoolName) {
        try{
            // The pool name is put into the resource URI as it stands, without escaping.
            String targetUrl = String.format("http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/ApplicationPool?Name=%s", appPoolName);

            ArrayList<String> scriptArgs = buildStateScriptArgs(hostname, username, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);

            // A successful run returns the parsed value directly. Unparsable output then gives -1
            // without adding any context message.
            if(pbUtil.runProcess()){
                StringBuffer pbOutput = pbUtil.getOutputBuff();
                int state = parseStateFromOutput(pbOutput);
                AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchAppPoolState::App Pool name:" + appPoolName + "::Full Output::" + pbOutput);
                return state;
            }
            // Only a failed process run records the localized state error in the context. The
            // exception path below only logs.
            ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.state.error",new String[]{pbUtil.getErrorMsg()}), false);
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchAppPoolState::App Pool name:"+appPoolName+"::Unable to fetch the State::Error::"+pbUtil.getErrorMsg());

        }catch (Exception e){
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchAppPoolState::Exception occurred when fetching the App Pool State::Error::"+e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same flow as fetchAppPoolState but for the Site class. It adds no context message and prints
     * no stack trace, and any failure returns -1.
     */
    private int fetchWebsiteState(String hostname, String username, String password, String siteName) {
        try{
            String targetUrl = String.format("http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/Site?Name=%s", siteName);

            ArrayList<String> scriptArgs = buildStateScriptArgs(hostname, username, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);

            if(pbUtil.runProcess()){
                return parseStateFromOutput(pbUtil.getOutputBuff());
            }
        } catch (Exception e) {
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsiteState::Exception occurred when fetching the Website State::Error::" + e.getMessage());
        }
        return -1;
    }

    /**
     * Runs one action on a website or application pool and returns a status string. Callers
     * compare these literally: "started", "stopped", "recycled", "restarted", "already started",
     * "already stopped" or "failed". A localized message is returned instead for an unknown state
     * or a timeout. The first block checks the current state to skip needless actions; the second
     * maps the operation to a WinRM method and runs it.
     */
    public String performIISOperation(String hostname, String username, String password, String targetName, String targetType, String operation) {
        try{
            int currentState = -1;

            if ("website".equalsIgnoreCase(targetType)) {
                currentState = fetchWebsiteState(hostname, username, password, targetName);
                // Every action needs a readable state first. When the state lookup fails, nothing
                // is sent and the unknown-state message is returned.
                if (currentState == -1) {
                    AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Unable to fetch current state of Website: " + targetName);
                    return FormatUtil.getString("am.iis.actions.winrm.unknown.state", new String[]{"Website"});
                }
                if ("start".equalsIgnoreCase(operation)) {
                    if (isStartedState(currentState)) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Website already started: " + targetName);
                        return "already started";
                    }
                    // A site in state 2 is given two seconds before the Start call is sent. The
                    // state is not read again after the wait.
                    if (currentState == 2) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Website in Stopping state: " + targetName);
                        Thread.sleep(2000);
                    }
                } else if ("stop".equalsIgnoreCase(operation)) {
                    if (isStoppedState(currentState)) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Website already stopped: " + targetName);
                        return "already stopped";
                    }
                } else if ("restart".equalsIgnoreCase(operation)) {
                    // A restart on a stopped site is only a start, and it returns "restarted" when
                    // the start succeeds or the site is already running.
                    if (isStoppedState(currentState)) {
                        if (currentState == 2) {
                            AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Website in Stopping state: " + targetName);
                            Thread.sleep(2000);
                        }
                        // The recursive call reads the state again and runs its own checks, so it
                        // can return "already started" if the site came up in the meantime.
                        String startResult = performIISOperation(hostname, username, password, targetName, targetType, "start");
                        if(!"started".equals(startResult) && !"already started".equals(startResult)){
                            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Unable to start Website to perform Restart action: " + targetName + " ::Last known state: " + currentState);
                            return startResult;
                        }
                        return "restarted";
                    }
                }
            } else if ("applicationpool".equalsIgnoreCase(targetType)) {
                // Application pool states go through the same checks. The waits for state 2 are
                // five seconds instead of two.
                currentState = fetchAppPoolState(hostname, username, password, targetName);
                if (currentState == -1) {
                    AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Unable to fetch current state of AppPool: " + targetName);
                    return FormatUtil.getString("am.iis.actions.winrm.unknown.state", new String[]{"Application Pool"});
                }
                if ("start".equalsIgnoreCase(operation)) {
                    if (isStartedState(currentState)) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::AppPool already started or is starting: " + targetName);
                        return "already started";
                    }
                    if (currentState == 2) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::AppPool in Stopping state: " + targetName);
                        Thread.sleep(5000);
                    }
                } else if ("stop".equalsIgnoreCase(operation)) {
                    if (isStoppedState(currentState)) {
                        AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::AppPool already stopped: " + targetName);
                        return "already stopped";
                    }
                } else if ("recycle".equalsIgnoreCase(operation)) {
                    // Recycling a stopped pool starts it instead and reports "recycled" on
                    // success. A running pool falls through to the WinRM Recycle method.
                    if (isStoppedState(currentState)) {
                        if (currentState == 2) {
                            AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::AppPool in Stopping state: " + targetName);
                            Thread.sleep(5000);
                        }
                        String startResult = performIISOperation(hostname, username, password, targetName, targetType, "start");
                        if(!"started".equals(startResult) && !"already started".equals(startResult)){
                            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Unable to start AppPool to perform Recycle action: " + targetName + " ::Last known state: " + currentState);
                            return startResult;
                        }
                        return "recycled";
                    }
                }
            }

            // Assigned in every branch that does not return, so both values are set before the
            // argument list is built.
            String targetUrl;
            String winrmAction;

            if ("website".equalsIgnoreCase(targetType)){
                targetUrl = String.format("http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/Site?Name=%s", targetName);
                switch (operation.toLowerCase()){
                    case "start":
                        winrmAction = "Start";
                        break;
                    case "stop":
                        winrmAction = "Stop";
                        break;
                    case "restart":
                        // A restart on a running site is a stop, a two-second pause, then a start,
                        // each as a recursive call with its own state check. For example: state 1
                        // leads to "stopped", the start then finds state 3 and returns "started",
                        // which gives "restarted".
                        String stopResult = performIISOperation(hostname, username, password, targetName, targetType, "stop");
                        if("stopped".equals(stopResult) || "already stopped".equals(stopResult)){
                            Thread.sleep(2000);
                            String startResult = performIISOperation(hostname, username, password, targetName, targetType, "start");
                            if("started".equals(startResult) || "already started".equals(startResult)){
                                return "restarted";
                            }
                            return startResult;
                        }
                        return stopResult;
                    // Website operations other than start, stop and restart return "failed"
                    // without running anything.
                    default:
                        AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                        return "failed";
                }
            }
            else if ("applicationpool".equalsIgnoreCase(targetType)){
                targetUrl = String.format("http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/ApplicationPool?Name=%s", targetName);
                switch (operation.toLowerCase()){
                    case "start":
                        winrmAction = "Start";
                        break;
                    case "stop":
                        winrmAction = "Stop";
                        break;
                    case "recycle":
                        winrmAction = "Recycle";
                        break;
                    // Pools accept only start, stop and recycle, so a "restart" on a pool ends
                    // here with "failed".
                    default:
                        AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                        return "failed";
                }
            }else{
                // An unknown target type also skips the state checks above, so it ends here with
                // "failed".
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Invalid Target type: "+ targetType + "::Target: " + targetName);
                return "failed";
            }

            // Action arguments use the same format as the state query, with the WinRM method name
            // in place of GetState.
            ArrayList<String> scriptArgs = buildActionScriptArgs(hostname, username, winrmAction, targetUrl);
            HashMap<String, String> passwordArgs = buildPasswordArgs(hostname, username, password);
            ProcessBuilderUtil pbUtil = setupProcessBuilder(scriptArgs, passwordArgs);

            if(pbUtil.runProcess()){
                StringBuffer pbOutput = pbUtil.getOutputBuff();
                if(pbOutput != null){
                    switch (operation.toLowerCase()){
                        case "start":
                            // Success is recognized only by the method's output marker in the
                            // text, for example Start_OUTPUT for Start. A run without the marker
                            // falls through to the error checks and then to "failed".
                            if(pbOutput.indexOf("Start_OUTPUT") > -1){
                                return "started";
                            }
                            break;
                        case "stop":
                            if(pbOutput.indexOf("Stop_OUTPUT") > -1){
                                return "stopped";
                            }
                            break;
                        case "recycle":
                            if(pbOutput.indexOf("Recycle_OUTPUT") > -1){
                                return "recycled";
                            }
                            break;
                        default:
                            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Invalid action triggered: " + operation + "::Target: " + targetName);
                            return "failed";
                    }
                 }
                // Reached only when the run succeeded but the expected marker was missing; the
                // full output is logged.
                AMLog.info("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::TargetType="+targetType+"::TargetName="+targetName+"::Operation="+operation+"::Full Output::" + pbOutput);
            }
            // Only a "Timeout Exceeded" error gets its own localized message. Other error texts
            // are logged and the result is "failed".
            if (StringUtils.isNotBlank(pbUtil.getErrorMsg())) {
                String errorMsg = pbUtil.getErrorMsg();
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::TargetType="+targetType+"::TargetName="+targetName+"::Operation="+operation+"::Unable to perform operation::Error::"+errorMsg);
                if (errorMsg.contains("Timeout Exceeded")) {
                    return FormatUtil.getString("am.iis.actions.winrm.timeout.error");
                }
            }
            if (pbUtil.getErrorBuff() != null && pbUtil.getErrorBuff().length() > 0) {
                AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::TargetType="+targetType+"::TargetName="+targetName+"::Operation="+operation+"::Output from Error Stream::" + pbUtil.getErrorBuff());
            }
        } catch(Exception e){
            AMLog.debug("IISWinrmDataCollector::ResID=" + ctx.getResourceID() + "::performIISOperation::Exception occured when performing operation::TargetType="+targetType+"::TargetName="+targetName+"::Operation="+operation+"::Error::" + e.getMessage());
            e.printStackTrace();
        }
        // The common fallback for every path that did not return a status earlier, including
        // exceptions.
        return "failed";
    }

    /**
     * Applies one action to every resource in the map and returns, per resource name, a Status
     * text and a Success or Failure Result. It also records the affected names and IDs in
     * auditProps. Actions run one after another, so total time grows with the waits and timeouts
     * of each target.
     */
    public HashMap<String, HashMap<String, String>> performActions(String hostname, String username, String password, Map<Long, String> resourceNamesMap, String type, String action, Properties auditProps) {
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<String, HashMap<String, String>>();
        try{
            StringJoiner resNameIDpair = new StringJoiner(",");
            for (long resID : resourceNamesMap.keySet()) {
                String resName = resourceNamesMap.get(resID);
                HashMap<String, String> resStatusMap = new HashMap<String, String>();

                // The _Total entry is rejected without any remote call, whatever its case. It is
                // also left out of the audit list.
                if (!"_Total".equalsIgnoreCase(resName)) {
                    resNameIDpair.add(resName+"("+resID+")");
                    String status = performIISOperation(hostname, username, password, resName, type, action);
                    // Success and its display text are decided by the shared helpers. Plain
                    // "failed" gets the generic message, and any other string, such as the timeout
                    // or unknown-state text, is added after it.
                    if(IISDataCollectorUtil.isSuccessStatus(status)) {
                        resStatusMap.put("Status", IISDataCollectorUtil.getFormattedStatus(status));
                        resStatusMap.put("Result", "Success");
                    } else if("failed".equals(status)){
                        resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action"));
                        resStatusMap.put("Result", "Failure");
                    } else {
                        resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action")+" "+status);
                        resStatusMap.put("Result", "Failure");
                    }
                } else {
                    resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.total.not.website"));
                    resStatusMap.put("Result", "Failure");
                }
                // Results are keyed by name, not ID, so two IDs with the same name leave only the
                // last result.
                toReturn.put(resName, resStatusMap);
            }
            // Written only after the loop finishes. An exception midway leaves RESOURCE_NAMES
            // unset while the map keeps the results gathered so far. Entries look like name(id),
            // joined by commas.
            auditProps.setProperty("RESOURCE_NAMES",resNameIDpair.toString());
        } catch (Exception e){
            e.printStackTrace();
            AMLog.debug("IISWinrmDataCollector::performActions() :: Action : " + action + " :: Exception in performing action :: Resource Names:" + resourceNamesMap.toString());
        }
        return toReturn;
    }

    /**
     * Keys the password by "host##user" after quote trimming. This is the same string that the -p
     * argument wraps in percent signs, so both must be built from identical host and user values.
     */
    private HashMap<String, String> buildPasswordArgs(String hostname, String username, String password) {
        HashMap<String, String> passwordArgs = new HashMap<String, String>();
        String key = WMIUtil.removeTrailingQuotes(hostname) + "##" + WMIUtil.removeTrailingQuotes(username);
        passwordArgs.put(key, WMIUtil.removeTrailingQuotes(password));
        return passwordArgs;
    }

    private ArrayList<String> buildStateScriptArgs(String hostname, String username, String targetUrl) {
        ArrayList<String> scriptArgs = new ArrayList<String>();
        scriptArgs.add("invoke");
        scriptArgs.add("GetState");
        scriptArgs.add(targetUrl);
        scriptArgs.add("-r:" + ctx.getProtocol() + "://" + WMIUtil.removeTrailingQuotes(hostname) + ":" + ctx.getWinrmPort());
        scriptArgs.add("-u:" + WMIUtil.removeTrailingQuotes(username));
        // The password value itself goes only into passwordArgs. The argument list carries only
        // the host##user key between percent signs.
        scriptArgs.add("-p:%" + WMIUtil.removeTrailingQuotes(hostname) + "##" + WMIUtil.removeTrailingQuotes(username) + "%");
        scriptArgs.add("-SkipCAcheck");
        return scriptArgs;
    }

    /**
     * Identical to buildStateScriptArgs except that the invoked method is the given action name,
     * such as Start, Stop or Recycle.
     */
    private ArrayList<String> buildActionScriptArgs(String hostname, String username, String action, String targetUrl) {
        ArrayList<String> scriptArgs = new ArrayList<String>();
        scriptArgs.add("invoke");
        scriptArgs.add(action);
        scriptArgs.add(targetUrl);
        scriptArgs.add("-r:" + ctx.getProtocol() + "://" + WMIUtil.removeTrailingQuotes(hostname) + ":" + ctx.getWinrmPort());
        scriptArgs.add("-u:" + WMIUtil.removeTrailingQuotes(username));
        scriptArgs.add("-p:%" + WMIUtil.removeTrailingQuotes(hostname) + "##" + WMIUtil.removeTrailingQuotes(username) + "%");
        scriptArgs.add("-SkipCAcheck");
        return scriptArgs;
    }

    /**
     * Every child process runs winrm.cmd with the Windows path added and the runtime option off.
     * Full output printing is on only when AMLog.getLogLevel() returns 4, and the resource ID is
     * attached for the helper's own logging.
     */
    private ProcessBuilderUtil setupProcessBuilder(ArrayList<String> scriptArgs, HashMap<String, String> passwordArgs) {
        ProcessBuilderUtil pbUtil = new ProcessBuilderUtil("winrm.cmd", scriptArgs, passwordArgs, 30);
        pbUtil.setAddWindowsPath(true);
        pbUtil.setDoNotUseRuntime(true);
        pbUtil.setPrintFullOutput(AMLog.getLogLevel() == 4);
        pbUtil.setResourceID(String.valueOf(ctx.getResourceID()));
        return pbUtil;
    }

    /**
     * Returns -1 unless the output mentions ReturnValue and a number can be read. Parse errors are
     * caught and logged rather than thrown.
     */
    private int parseStateFromOutput(StringBuffer pbOutput) {
        if (pbOutput != null && pbOutput.indexOf("ReturnValue") >= 0) {
            try {
                // Reads at most the two characters after the first '=' in the whole output and
                // trims them. For example, "ReturnValue = 1" gives " 1", then 1. If fewer than two
                // characters follow, substring throws and -1 is returned.
                String stateStr = pbOutput.substring(pbOutput.indexOf("=") + 1, pbOutput.indexOf("=") + 3).trim();
                return Integer.parseInt(stateStr);
            } catch (Exception e) {
                AMLog.debug("IISWinrmDataCollector::parseStateFromOutput::Exception parsing state::" + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * States 0 and 1 count as started; performIISOperation uses this to answer "already started".
     */
    private boolean isStartedState(int state) {
        return state == 1 || state == 0;
    }

    /**
     * States 2 and 3 count as stopped. State 2 also triggers the wait before a start, restart or
     * recycle.
     */
    private boolean isStoppedState(int state) {
        return state == 3 || state == 2;
    }
}
