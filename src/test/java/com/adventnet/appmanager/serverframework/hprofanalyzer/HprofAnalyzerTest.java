package com.adventnet.appmanager.serverframework.hprofanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.management.HotSpotDiagnosticMXBean;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the analyzer's command line, as its users do, on a heap dump of a small JVM that the test starts. */
class HprofAnalyzerTest {

    @Test
    void analyzesAHeapDumpIntoTextAndHtmlReports(@TempDir Path dir) throws Exception {
        Path dump = dir.resolve("small.hprof");
        // With live set to true, only reachable objects are written. dumpHeap refuses a path that
        // already exists, so the name must be new inside the fresh temp folder.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.toString(), true);
        Path out = dir.resolve("out");
        // The analyzer runs in its own JVM so that its exit code can be checked. All output goes
        // to run.log, so the pipe can never fill and block the child.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx1g", "-cp",
                System.getProperty("java.class.path"), HprofAnalyzer.class.getName(), dump.toString(),
                "--out", out.toString(), "--skipDominatorTree", "true", "--topThreads", "1000")
                .redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start();
        // The log is the failure message, so a nonzero exit shows what the analyzer printed.
        assertEquals(0, p.waitFor(), Files.readString(dir.resolve("run.log")));
        List<Path> reports;
        try (Stream<Path> s = Files.list(out)) {
            reports = s.collect(Collectors.toList());
        }
        Path txt = reports.stream().filter(r -> r.toString().endsWith(".txt")).findFirst().orElseThrow();
        String report = Files.readString(txt);
        assertTrue(report.contains("File Name: small.hprof"), report);
        assertTrue(report.contains("Thread State Summary"), report);
        // a dump the JVM writes itself (as jcmd GC.heap_dump does) has no START_THREAD records: names come from the heap
        assertTrue(report.contains(". main | State"), report);
        assertTrue(report.contains(". Finalizer | State"), report);
        assertTrue(reports.stream().anyMatch(r -> r.toString().endsWith(".html")));
    }

    @Test
    void missingInputFileFails(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), HprofAnalyzer.class.getName(),
                new File(dir.toFile(), "none.hprof").toString()).redirectErrorStream(true).start();
        // Drain the merged output before waitFor, or a child writing more than the pipe buffer
        // would block forever.
        p.getInputStream().readAllBytes();
        // Exit code 1 is what a missing input file must give, not an exception trace with another
        // code.
        assertEquals(1, p.waitFor());
    }
}
