/*
 * Renders a HeapSummary into a plain-text report and writes it to one file. write builds the whole
 * report in a StringBuilder and writes it only at the end. Sections appear in a fixed order:
 * sensitivity warning, header, executive summary, heap overview, top consumers, leak suspects,
 * threads, thread states, then GC roots. A section whose list is null still prints its heading,
 * just with no entries. Every byte count goes through formatBytes, which shows the exact grouped
 * count plus a scaled KB, MB or GB value.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

class TextSummaryReportWriter {

    /**
     * A stack trace equal to exactly this text counts as absent, so the suspect gets no Owning
     * Thread block.
     */
    private static final String STACK_TRACE_NOT_AVAILABLE = "Not available";

    /**
     * The report is fully built before anything touches the disk, so a null summary or a failing
     * getter fails before the file is created.
     */
    public void write(HeapSummary summary, Path outputPath) throws IOException {

        StringBuilder sb = new StringBuilder();
        
        sb.append("WARNING: This report contains data derived from a Java heap dump. ");
        sb.append("Heap dumps may contain application credentials, session tokens, ");
        sb.append("personal information, thread names, stack traces, and other sensitive data. ");
        sb.append("Handle this report with the same care as the original .hprof file.");
        // The warning ends with the platform line separator, while every later line ends with
        // "\n".
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        sb.append("HPROF Heap Dump Analysis Report\n\n");
        sb.append("Analysis Mode: ").append(summary.getAnalysisMode()).append("\n");
        sb.append("Retained Heap Accuracy: ").append(summary.getRetainedHeapAccuracy()).append("\n\n");

        /* ================= EXECUTIVE SUMMARY ================= */
        sb.append("===========================================\n");
        sb.append("EXECUTIVE SUMMARY\n");
        sb.append("===========================================\n");
        // A null hotspot prints "N/A", and a null risk level prints "LOW", so neither ever shows
        // as "null".
        sb.append("Primary Hotspot     : ")
                .append(summary.getPrimaryHotspot() != null ? summary.getPrimaryHotspot() : "N/A").append("\n");
        sb.append("Retained Heap       : ").append(formatBytes(summary.getEstimatedRetainedHeapBytes()));
        sb.append(" (")
                .append(String.format(Locale.ROOT, "%.2f%%", summary.getEstimatedRetainedHeapPercentage()))
                .append(")\n");
        sb.append("Risk Level          : ").append(summary.getRiskLevel() != null ? summary.getRiskLevel() : "LOW").append("\n");
        sb.append("Thread Count        : ").append(summary.getThreadCount()).append("\n");
        sb.append("===========================================\n\n");

        /* ================= HEAP OVERVIEW ================= */
        sb.append("Heap Overview\n");
        sb.append("File Name: ").append(summary.getFileName()).append("\n");
        sb.append("File Size: ").append(formatBytes(summary.getFileSizeBytes())).append("\n");
        sb.append("HPROF Version: ").append(summary.getHprofVersion()).append("\n");
        sb.append("Identifier Size: ").append(summary.getIdentifierSize()).append(" bytes\n");
        sb.append("Total Objects: ").append(summary.getTotalObjects()).append("\n");
        sb.append("Total Shallow Heap: ").append(formatBytes(summary.getTotalShallowHeapBytes())).append("\n");
        sb.append("Unreachable Objects: ").append(summary.getUnreachableObjects()).append("\n");
        sb.append("Unreachable Memory: ").append(formatBytes(summary.getUnreachableMemoryBytes())).append("\n\n");

        /* ================= TOP MEMORY CONSUMERS ================= */
        sb.append("Top Memory Consumers\n");
        // Entries are numbered from 1 in list order. The object id is unpadded lowercase hex, so
        // 255 prints as "0xff".
        if (summary.getTopMemoryConsumers() != null) {
            int i = 1;
            for (MemoryConsumer c : summary.getTopMemoryConsumers()) {
                sb.append(i++).append(". ")
                        .append(c.getClassName())
                        .append(" @ 0x").append(Long.toHexString(c.getObjectId()))
                        .append(" | Objects: ").append(c.getObjectCount())
                        .append(" | Retained: ").append(formatBytes(c.getRetainedHeapBytes()))
                        .append(" | ").append(String.format(Locale.ROOT, "%.2f%%", c.getPercentage()))
                        .append("\n");
            }
        }

        /* ================= LEAK SUSPECTS ================= */
        sb.append("\nLeak Suspects\n");
        if (summary.getLeakSuspects() != null) {
            for (LeakSuspectInfo s : summary.getLeakSuspects()) {
                sb.append(s.getTitle()).append("\n");
                sb.append(s.getDescription()).append("\n");
                sb.append("Class: ").append(s.getClassName()).append("\n");
                sb.append("Retained Heap: ")
                        .append(formatBytes(s.getEstimatedHeapBytes()))
                        .append(" (").append(String.format(Locale.ROOT, "%.2f%%", s.getPercentage())).append(")\n");
                // This reports the share of this suspect's own retained total held by its biggest
                // instance, not a share of the whole heap.
                sb.append("Instances: ").append(s.getInstanceCount())
                        .append(" | Largest single instance contributes ")
                        .append(String.format(Locale.ROOT, "%.2f%%", s.getDominantInstancePercentage()))
                        .append(" of this suspect's total\n");

                // Reference Trace
                if (s.getReferenceTrace() != null && !s.getReferenceTrace().isEmpty()) {
                    // The trace is appended verbatim, so a multi-line trace keeps its own line
                    // breaks.
                    sb.append("Reference Trace:\n").append(s.getReferenceTrace()).append("\n");
                }

                // Owning Thread
                if (s.getStackTrace() != null && !s.getStackTrace().isEmpty() && !STACK_TRACE_NOT_AVAILABLE.equals(s.getStackTrace())) {
                    sb.append("Owning Thread:\n").append(s.getStackTrace()).append("\n");
                }

                // The divider follows every suspect, including those with neither trace block.
                sb.append("--------------------------------------------------\n");
            }
        }

        /* ================= THREADS ================= */
        sb.append("\nThreads (Top ")
                .append(summary.getTopThreads() != null ? summary.getTopThreads().size() : 0)
                .append(" of ").append(summary.getThreadCount()).append(" total)\n");

        // The heading above counts topThreads against the total thread count, for example "Top 10
        // of 57 total". With a null list it reads "Top 0 of N total".
        if (summary.getTopThreads() != null) {
            int i = 1;
            for (ThreadInfo t : summary.getTopThreads()) {
                // Stack Lines comes from getStackLineCount, which is 0 for a thread with no frame
                // list.
                sb.append(i++).append(". ")
                        .append(t.getThreadName())
                        .append(" | State: ").append(t.getState())
                        .append(" | Stack Lines: ").append(t.getStackLineCount())
                        .append(" | Top Method: ").append(t.getTopMethod())
                        .append("\n");
            }
        }

        /* ================= THREAD STATE SUMMARY ================= */
        sb.append("\nThread State Summary\n");
        if (summary.getThreadStateSummaries() != null) {
            for (ThreadStateSummary st : summary.getThreadStateSummaries()) {
                sb.append(st.getState())
                        .append(" | Count: ").append(st.getCount())
                        .append(" | ")
                        .append(String.format(Locale.ROOT, "%.2f%%", st.getPercentage()))
                        .append("\n");
            }
        }

        /* ================= GC ROOT SUMMARY ================= */
        sb.append("\nGC Root Summary\n");
        if (summary.getGcRootSummaries() != null) {
            for (GcRootSummary g : summary.getGcRootSummaries()) {
                sb.append(g.getRootType()).append(" : ").append(g.getCount()).append("\n");
            }
        }

        // Files.writeString with no options creates the file or truncates an existing one, and
        // writes UTF-8.
        Files.writeString(outputPath, sb.toString());
    }

    /**
     * Each tier divides by a larger unit and compares the quotient with 1024, so each quotient
     * stays below 1024 in its own unit. For example, 1536 gives kb = 1.5, shown as "1,536 B (1.50
     * KB)". 1048576 gives kb = 1024, which is not below 1024, so it becomes "1,048,576 B (1.00
     * MB)". Negative values fall into the first branch, as in "-5 B".
     */
    private String formatBytes(long bytes) {
        final double KB = 1024;
        final double MB = 1024 * 1024;
        final double GB = 1024 * 1024 * 1024;

        if (bytes < KB) {
            // Less than 1 KB -> show only bytes
            return String.format(Locale.ROOT, "%,d B", bytes);
        } else {
            double kb = bytes / KB;
            if (kb < KB) { // less than 1 MB
                return String.format(Locale.ROOT, "%,d B (%.2f KB)", bytes, kb);
            } else {
                double mb = bytes / MB;
                if (mb < KB) { // less than 1 GB
                    return String.format(Locale.ROOT, "%,d B (%.2f MB)", bytes, mb);
                } else {
                    // GB is the top unit, so 2 TB prints as "2048.00 GB".
                    double gb = bytes / GB;
                    return String.format(Locale.ROOT, "%,d B (%.2f GB)", bytes, gb);
                }
            }
        }
    }
}
