/*
 * Command-line entry point that turns one HPROF heap dump into a text report and an HTML report.
 * main calls run, which parses the arguments into CliOptions and maps outcomes to an exit code: 1
 * for bad arguments or any exception, 0 for help or success. execute then picks or creates an
 * output folder, seeds a HeapSummary with file details, lets HprofParser fill it, writes both
 * reports and checks that each is non-empty. Start and end times, duration and memory figures are
 * printed through StartUtil.printStr.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HprofAnalyzer {

    private static final int DEFAULT_TOP_THREADS = 50;
    private static final int DEFAULT_TOP_CONSUMERS = 20;
    /**
     * Base folder for default reports: the webnms.rootdir system property if set, otherwise the
     * JVM working directory, read once when the class loads.
     */
    private static final String ROOT_DIR =
            System.getProperty("webnms.rootdir", System.getProperty("user.dir"));
    /**
     * Millisecond precision makes clashing names between runs unlikely; createRunDirectory still
     * adds a numeric suffix when two runs land on the same timestamp.
     */
    private static final DateTimeFormatter OUTPUT_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");
    private static final DateTimeFormatter LOG_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final String USAGE = "Usage: HprofAnalyzer <heapdump.hprof> [--out <dir>] [--topThreads <n>] [--topConsumers <n>] [--traceReferences <true|false>] [--skipDominatorTree <true|false>]";

    public static void main(String[] args) {
        int exitCode = new HprofAnalyzer().run(args);
        // System.exit ends the JVM with run's code, so this method only suits a standalone
        // process.
        System.exit(exitCode);
    }

    private int run(String[] args) {
        CliOptions options;
        try {
            options = parseArgs(args);
        } catch (IllegalArgumentException e) {
            StartUtil.printStr("HPROF Analyzer :: Invalid arguments :: " + e.getMessage());
            printUsage();
            return 1;
        }
        // Null options means help was requested and usage was already printed, which counts as
        // success.
        if (options == null) {
            return 0;
        }
        try {
            return execute(options);
        } catch (Exception e) {
            StartUtil.printStr("HPROF Analyzer :: Execution failed :: " + e.getMessage());
            return 1;
        }
    }

    private int execute(CliOptions options) throws Exception {
        File heapDumpFile = options.heapDumpFile;
        // A missing file returns 1 before any folder is created and before the timing block
        // starts, so no end time is printed for it.
        if (!heapDumpFile.exists()) {
            StartUtil.printStr("HPROF Analyzer :: Input file not found :: " + heapDumpFile.getAbsolutePath());
            return 1;
        }

        LocalDateTime analysisStart = LocalDateTime.now();
        long analysisStartNanos = System.nanoTime();
        Path txtPath = null;
        Path htmlPath = null;
        Path outputDirPath = options.outputDir.toPath();
        try {
            String hprofBaseName = getFileNameWithoutExtension(heapDumpFile.getName());
            // Without --out, each run gets a fresh folder under the default reports root; with
            // --out, files go straight into that folder and only the timestamp in their names
            // keeps separate runs apart.
            if (!options.outputDirExplicit) {
                outputDirPath = createRunDirectory(outputDirPath, hprofBaseName);
            }
            // Needed for the --out case, where the folder may not exist yet; for a run folder just
            // created it has nothing to do.
            Files.createDirectories(outputDirPath);
            StartUtil.printStr("WARNING : This analysis and its generated reports may contain sensitive data derived from the Java heap dump. ");
            StartUtil.printStr("HPROF Analyzer :: Starting analysis for file :: " + heapDumpFile.getAbsolutePath());
            StartUtil.printStr("HPROF Analyzer :: Run output folder :: " + outputDirPath.toAbsolutePath());
            StartUtil.printStr("Analyzer start time: " + analysisStart.format(LOG_TIME_FORMAT));
            logHeapMemoryUsage("Startup");

            HeapSummary heapSummary = new HeapSummary();
            heapSummary.setAnalysisMode("HPROF Analyzer NM ");
            heapSummary.setRetainedHeapAccuracy("Dominator-tree retained heap based on parsed object graph");
            heapSummary.setFileName(heapDumpFile.getName());
            heapSummary.setSourceFilePath(heapDumpFile.getAbsolutePath());
            heapSummary.setFileSizeBytes(heapDumpFile.length());

            // All three outputs share the base name and the start timestamp, so heap.hprof yields
            // heap_<timestamp>.txt, .html and .dominator.js in the same folder.
            String timestampSuffix = analysisStart.format(OUTPUT_TIME_FORMAT);
            txtPath = outputDirPath.resolve(hprofBaseName + "_" + timestampSuffix + ".txt");
            htmlPath = outputDirPath.resolve(hprofBaseName + "_" + timestampSuffix + ".html");
            Path dominatorManifestPath =
                    outputDirPath.resolve(hprofBaseName + "_" + timestampSuffix + ".dominator.js");

            HprofParser parser = new HprofParser(heapDumpFile.toPath());
            // The parser fills heapSummary in place, and the writers below read only that object,
            // so parsing must finish before either report is written.
            parser.parseIntoSummary(
                    heapSummary,
                    options.topConsumers,
                    options.topThreads,
                    options.traceReferences,
                    options.skipDominatorTree,
                    dominatorManifestPath);

            new TextSummaryReportWriter().write(heapSummary, txtPath);
            new HtmlReportWriter().write(heapSummary, htmlPath);
            // A missing or empty report raises IOException, which run turns into exit code 1 even
            // though the writer returned normally.
            verifyReportFile(txtPath);
            verifyReportFile(htmlPath);

            StartUtil.printStr("HPROF Analyzer :: Analysis completed :: Text report="
                    + txtPath.toAbsolutePath() + " HTML report=" + htmlPath.toAbsolutePath());
            logHeapMemoryUsage("Analysis complete");
            return 0;
        } finally {
            // Runs whether the try block returns or throws, so end time and duration are printed
            // in both cases; the folder line needs a report path to have been chosen.
            LocalDateTime analysisEnd = LocalDateTime.now();
            long elapsedNanos = System.nanoTime() - analysisStartNanos;
            StartUtil.printStr("Analyzer end time: " + analysisEnd.format(LOG_TIME_FORMAT));
            StartUtil.printStr("Total time taken: " + formatDuration(elapsedNanos));
            if (txtPath != null || htmlPath != null) {
                StartUtil.printStr("HPROF Analyzer :: Output folder :: " + outputDirPath.toAbsolutePath());
            }
        }
    }

    /**
     * Tries name_timestamp, then name_timestamp_1, _2 and so on until Files.createDirectory
     * succeeds, reading the timestamp once so that retries only change the suffix. createDirectory
     * fails when the name exists, and synchronized keeps calls within this JVM from racing; any
     * other IOException ends the loop and propagates.
     */
    private static synchronized Path createRunDirectory(Path reportsRoot, String hprofBaseName) throws IOException {
        Files.createDirectories(reportsRoot);
        String timestamp = LocalDateTime.now().format(OUTPUT_TIME_FORMAT);
        for (int attempt = 0; ; attempt++) {
            String suffix = attempt == 0 ? "" : "_" + attempt;
            Path candidate = reportsRoot.resolve(hprofBaseName + "_" + timestamp + suffix);
            try {
                Files.createDirectory(candidate);
                return candidate;
            } catch (FileAlreadyExistsException ignored) {
                // Name already taken; retry with the next numeric suffix.
            }
        }
    }

    private static void verifyReportFile(Path reportPath) throws IOException {
        if (!Files.exists(reportPath) || Files.size(reportPath) == 0L) {
            throw new IOException("Report file was not generated: " + reportPath);
        }
    }

    /**
     * Converts nanoseconds to HH:MM:SS.mmm, truncating below a millisecond and not wrapping hours
     * at 24; for example 3,723,456,789,000 ns is 3,723,456 ms, which prints as 01:02:03.456.
     */
    private static String formatDuration(long elapsedNanos) {
        long millis = elapsedNanos / 1_000_000L;
        long hours = millis / 3_600_000L;
        long minutes = (millis % 3_600_000L) / 60_000L;
        long seconds = (millis % 60_000L) / 1_000L;
        long milliseconds = millis % 1_000L;
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d",
                hours, minutes, seconds, milliseconds);
    }

    /**
     * Used memory is committed minus free, and both percentages are of maxMemory, falling back to
     * 0 when max is not positive; available is max minus used, floored at 0. For example, 512 MB
     * used of a 2048 MB max prints 25.0%.
     */
    static void logHeapMemoryUsage(String checkpoint) {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long committed = runtime.totalMemory();
        long max = runtime.maxMemory();
        double usedPercent = max > 0L ? (used * 100.0D / max) : 0.0D;
        double committedPercent = max > 0L ? (committed * 100.0D / max) : 0.0D;
        StartUtil.printStr(String.format(
                Locale.US,
                "[Analyzer Memory] %s :: Used %.1f MB / Max %.1f MB (%.1f%%), Committed %.1f MB (%.1f%%), Available %.1f MB%n",
                checkpoint,
                used / 1024.0D / 1024.0D,
                max / 1024.0D / 1024.0D,
                usedPercent,
                committed / 1024.0D / 1024.0D,
                committedPercent,
                Math.max(0L, max - used) / 1024.0D / 1024.0D));
    }

    private CliOptions parseArgs(String[] args) {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("Missing required argument: <heapdump.hprof>");
        }

        // Null entries are dropped and the rest are trimmed, so an array holding only nulls is
        // rejected as missing the file.
        List<String> normalizedArgs = new ArrayList<>();
        for (String arg : args) {
            if (arg != null) {
                normalizedArgs.add(arg.trim());
            }
        }
        if (normalizedArgs.isEmpty()) {
            throw new IllegalArgumentException("Missing required argument: <heapdump.hprof>");
        }

        CliOptions options = new CliOptions();
        int index = 0;
        while (index < normalizedArgs.size()) {
            String current = normalizedArgs.get(index);
            // Help wins only if reached before any error, because tokens are handled in order and
            // an earlier bad option throws first.
            if ("-h".equals(current) || "--help".equals(current)) {
                printUsage();
                return null;
            }

            // Any token not starting with -- is taken as the heap dump path, and only one is
            // allowed; a single-dash token such as -x also lands here as a file name.
            if (!current.startsWith("--")) {
                if (options.heapDumpFile != null) {
                    throw new IllegalArgumentException("Unexpected extra argument: " + current);
                }
                options.heapDumpFile = new File(current);
                index++;
                continue;
            }

            if ("--out".equals(current)) {
                index++;
                String outputDir = requireValue(normalizedArgs, index, current);
                try {
                    // Canonicalized here, so the folder reported later is absolute with its
                    // relative parts resolved.
                    options.outputDir = new File(outputDir).getCanonicalFile();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Unable to resolve output directory: " + outputDir, e);
                }
                options.outputDirExplicit = true;
                index++;
                continue;
            }

            if ("--topThreads".equals(current)) {
                index++;
                options.topThreads = parsePositiveInt(requireValue(normalizedArgs, index, current), current);
                index++;
                continue;
            }

            if ("--topConsumers".equals(current)) {
                index++;
                options.topConsumers = parsePositiveInt(requireValue(normalizedArgs, index, current), current);
                index++;
                continue;
            }

            if ("--traceReferences".equals(current)) {
                index++;
                // Boolean.parseBoolean returns true only for "true" in any letter case, so any
                // other value turns tracing off.
                options.traceReferences = Boolean.parseBoolean(requireValue(normalizedArgs, index, current));
                index++;
                continue;
            }

            // Accepted for compatibility of the command line: its value must be present, but it is
            // dropped.
            if ("--showStacks".equals(current)) {
                index++;
                requireValue(normalizedArgs, index, current);
                index++;
                continue;
            }

            if ("--skipDominatorTree".equals(current)) {
                index++;
                options.skipDominatorTree =
                        Boolean.parseBoolean(requireValue(normalizedArgs, index, current));
                index++;
                continue;
            }

            // Any other token starting with -- is rejected, including options spelled in a
            // different letter case.
            throw new IllegalArgumentException("Unknown option: " + current);
        }

        if (options.heapDumpFile == null) {
            throw new IllegalArgumentException("Missing required argument: <heapdump.hprof>");
        }

        return options;
    }

    /**
     * The value is whatever token follows, even one starting with --; for example, --out
     * --topThreads uses "--topThreads" as the folder name.
     */
    private static String requireValue(List<String> args, int index, String optionName) {
        if (index >= args.size()) {
            throw new IllegalArgumentException("Missing value for option: " + optionName);
        }
        return args.get(index);
    }

    /**
     * Zero and negative numbers get one message, while non-numeric or out-of-int-range text gets
     * another; the range error is not a NumberFormatException, so it leaves the catch untouched.
     */
    private static int parsePositiveInt(String value, String optionName) {
        try {
            int parsed = Integer.parseInt(value);
            if (parsed <= 0) {
                throw new IllegalArgumentException(optionName + " must be > 0: " + value);
            }
            return parsed;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid numeric value for " + optionName + ": " + value, e);
        }
    }

    private static void printUsage() {
        StartUtil.printStr("HPROF Analyzer :: Usage: HprofAnalyzer <heapdump.hprof> [--out <dir>] [--topThreads <n>] [--topConsumers <n>] [--traceReferences <true|false>] [--skipDominatorTree <true|false>]");
    }

    private static class CliOptions {
        private File heapDumpFile;
        /**
         * Default root is ROOT_DIR/heapdump/reports; execute creates a per-run folder under it
         * when --out is absent.
         */
        private File outputDir = new File(ROOT_DIR + File.separator + "heapdump" + File.separator + "reports");
        private boolean outputDirExplicit;
        private int topThreads = DEFAULT_TOP_THREADS;
        private int topConsumers = DEFAULT_TOP_CONSUMERS;
        /**
         * Reference tracing and dominator-tree building both stay enabled unless the command line
         * changes them.
         */
        private boolean traceReferences = true;
        private boolean skipDominatorTree = false;

        private CliOptions() {
        }
    }

    /**
     * Removes only the last extension: heap.dump.hprof gives heap.dump, a name with no dot or with
     * its only dot first, such as .hprof, is kept whole, and null or empty gives heapdump.
     */
    private static String getFileNameWithoutExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "heapdump";
        }

        int index = fileName.lastIndexOf('.');
        if (index <= 0) {
            return fileName;
        }

        return fileName.substring(0, index);
    }
}
