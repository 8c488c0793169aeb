package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * Renders a HeapSummary as an HTML page with the sections of the text report; the dominator tree
 * data files written beside it, when there are any, are loaded by script tags.
 */
class HtmlReportWriter {

    /**
     * The page is built in memory and written once; Files.writeString uses UTF-8, matching the
     * meta charset, and replaces an existing file.
     */
    public void write(HeapSummary summary, Path outputPath) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>HPROF Heap Dump Analysis Report - ")
                .append(esc(summary.getFileName())).append("</title></head><body>\n");
        sb.append("<p><b>WARNING: This report contains data derived from a Java heap dump. ")
                .append("Handle this report with the same care as the original .hprof file.</b></p>\n");
        sb.append("<h1>HPROF Heap Dump Analysis Report</h1>\n");
        sb.append("<p>Analysis Mode: ").append(esc(summary.getAnalysisMode())).append("<br>Retained Heap Accuracy: ")
                .append(esc(summary.getRetainedHeapAccuracy())).append("</p>\n");

        sb.append("<h2>Executive Summary</h2>\n<table border=\"1\">\n");
        // A missing hotspot is shown as "N/A".
        row(sb, "Primary Hotspot", summary.getPrimaryHotspot() != null ? summary.getPrimaryHotspot() : "N/A");
        row(sb, "Retained Heap", bytes(summary.getEstimatedRetainedHeapBytes()) + " ("
                + pct(summary.getEstimatedRetainedHeapPercentage()) + ")");
        // A missing risk level is shown as LOW.
        row(sb, "Risk Level", summary.getRiskLevel() != null ? summary.getRiskLevel() : "LOW");
        row(sb, "Thread Count", String.valueOf(summary.getThreadCount()));
        sb.append("</table>\n");

        sb.append("<h2>Heap Overview</h2>\n<table border=\"1\">\n");
        row(sb, "File Name", summary.getFileName());
        row(sb, "File Size", bytes(summary.getFileSizeBytes()));
        row(sb, "HPROF Version", summary.getHprofVersion());
        row(sb, "Identifier Size", summary.getIdentifierSize() + " bytes");
        row(sb, "Total Objects", String.valueOf(summary.getTotalObjects()));
        row(sb, "Total Shallow Heap", bytes(summary.getTotalShallowHeapBytes()));
        row(sb, "Unreachable Objects", String.valueOf(summary.getUnreachableObjects()));
        row(sb, "Unreachable Memory", bytes(summary.getUnreachableMemoryBytes()));
        sb.append("</table>\n");

        sb.append("<h2>Top Memory Consumers</h2>\n<table border=\"1\"><tr><th>#</th><th>Class</th><th>Object</th><th>Objects</th><th>Retained</th><th>%</th></tr>\n");
        int i = 1;
        for (MemoryConsumer c : list(summary.getTopMemoryConsumers())) {
            // The object id in lower-case hex without padding: 255 gives "0xff".
            cells(sb, String.valueOf(i++), c.getClassName(), "0x" + Long.toHexString(c.getObjectId()),
                    String.valueOf(c.getObjectCount()), bytes(c.getRetainedHeapBytes()), pct(c.getPercentage()));
        }
        sb.append("</table>\n");

        sb.append("<h2>Leak Suspects</h2>\n");
        for (LeakSuspectInfo s : list(summary.getLeakSuspects())) {
            sb.append("<h3>").append(esc(s.getTitle())).append("</h3>\n<p>").append(esc(s.getDescription()))
                    .append("<br>Class: ").append(esc(s.getClassName()))
                    .append("<br>Retained Heap: ").append(esc(bytes(s.getEstimatedHeapBytes()))).append(" (")
                    .append(pct(s.getPercentage())).append(")<br>Instances: ").append(s.getInstanceCount()).append("</p>\n");
            if (s.getReferenceTrace() != null && !s.getReferenceTrace().isEmpty()) {
                sb.append("<pre>").append(esc(s.getReferenceTrace())).append("</pre>\n");
            }
        }

        // Shows how many threads are listed against the total, e.g. "Top 20 of 143 total".
        sb.append("<h2>Threads (Top ").append(list(summary.getTopThreads()).size()).append(" of ")
                .append(summary.getThreadCount()).append(" total)</h2>\n<table border=\"1\"><tr><th>#</th><th>Thread</th><th>State</th><th>Stack Lines</th><th>Top Method</th></tr>\n");
        i = 1;
        for (ThreadInfo t : list(summary.getTopThreads())) {
            cells(sb, String.valueOf(i++), t.getThreadName(), String.valueOf(t.getState()),
                    String.valueOf(t.getStackLineCount()), t.getTopMethod());
        }
        sb.append("</table>\n");

        sb.append("<h2>Thread State Summary</h2>\n<table border=\"1\">\n");
        for (ThreadStateSummary st : list(summary.getThreadStateSummaries())) {
            cells(sb, String.valueOf(st.getState()), String.valueOf(st.getCount()), pct(st.getPercentage()));
        }
        sb.append("</table>\n");

        sb.append("<h2>GC Root Summary</h2>\n<table border=\"1\">\n");
        for (GcRootSummary g : list(summary.getGcRootSummaries())) {
            cells(sb, String.valueOf(g.getRootType()), String.valueOf(g.getCount()));
        }
        sb.append("</table>\n");

        // Both script tags are written only when a manifest file name is set; scripts run in
        // document order, so the strings file runs before the manifest.
        if (summary.getDominatorManifestFileName() != null) {
            // esc turns " into &quot;, so a file name stays within the quoted src value.
            sb.append("<h2>Dominator Tree</h2>\n<script src=\"").append(esc(summary.getDominatorStringsFileName()))
                    .append("\"></script>\n<script src=\"").append(esc(summary.getDominatorManifestFileName()))
                    .append("\"></script>\n");
        }
        sb.append("</body></html>\n");
        Files.writeString(outputPath, sb.toString());
    }

    private static <T> List<T> list(List<T> l) {
        // A null list renders as an empty section instead of failing.
        return l != null ? l : List.of();
    }

    private static void row(StringBuilder sb, String name, String value) {
        sb.append("<tr><th align=\"left\">").append(esc(name)).append("</th><td>").append(esc(value)).append("</td></tr>\n");
    }

    private static void cells(StringBuilder sb, String... values) {
        sb.append("<tr>");
        for (String v : values) {
            sb.append("<td>").append(esc(v)).append("</td>");
        }
        sb.append("</tr>\n");
    }

    private static String pct(double p) {
        // Locale.ROOT keeps '.' as the decimal point on any server locale: 12.5 gives "12.50%".
        return String.format(Locale.ROOT, "%.2f%%", p);
    }

    private static String bytes(long bytes) {
        // Grouped with commas whatever the server locale: 1234567 gives "1,234,567 B".
        return String.format(Locale.ROOT, "%,d B", bytes);
    }

    private static String esc(String s) {
        if (s == null) {
            // A null value renders as an empty cell.
            return "";
        }
        // & is replaced first so the entities made by the later replacements are not escaped
        // twice; the values go only into element text and double-quoted attributes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
