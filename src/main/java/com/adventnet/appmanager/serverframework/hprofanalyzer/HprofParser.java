package com.adventnet.appmanager.serverframework.hprofanalyzer;

import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all intermediate state in instance fields, so the steps inside parseIntoSummary depend on
 * one another's side effects rather than on return values; the order of calls there is what makes
 * each table available to its readers.
 */
class HprofParser {

    /**
     * Receives every class object, instance and array found in heap-dump records; later phases
     * prune it, index it densely and read retained sizes from it.
     */
    private final ObjectGraph objectGraph = new ObjectGraph();
    private final Path hprofPath;
    /**
     * Byte width of every ID in the file, read from the header and accepted only as 4 or 8.
     * readId, readIdFromBytes, valueSize for references and every byte tally of a sub-record
     * depend on it, so it must be set before the first record is read.
     */
    private int identifierSize;
    /**
     * Width of the object header pointer in the shallow-size model; it equals identifierSize both
     * when the header is read and when finalizeMatHeapLayout sets it again.
     */
    private int pointerSize;
    /**
     * Width of a reference slot in the size model. It starts as identifierSize and becomes 4 once
     * parseObjectArrayDump sees 8-byte IDs spaced too tightly for 8-byte references.
     */
    private int refSize;
    /**
     * Alignment that finalizeMatHeapLayout rounds shallow sizes up to: the common divisor of the
     * gaps between sorted object IDs, clamped to the range 8 to 256.
     */
    private int objectAlign;
    /**
     * Set on the first detection of compressed references, so the spacing test in
     * parseObjectArrayDump stops running after its first hit.
     */
    private boolean foundCompressedReferences;
    /**
     * Object ID of the last OBJECT_ARRAY_DUMP parsed; zero before the first one.
     */
    private long previousArrayStart;
    /**
     * Where the last object array would end if its elements were 8 bytes wide: its ID plus 16 plus
     * 8 per element.
     */
    private long previousArrayUncompressedEnd;
    /**
     * Text of each STRING_IN_UTF8 record by ID. Class, thread, frame and field names are looked up
     * here while their records are parsed, so a record naming a string that appears later in the
     * file gets a fallback name. It is cleared after the thread-name rescans, its last readers.
     */
    private final Map<Long, String> stringTable = new HashMap<>(200_000);
    /**
     * Class object ID to a position in classNameTable; putClassName keeps that position fixed when
     * a class ID is named again.
     */
    private final PrimitiveLongIntMap classNameIndexById = new PrimitiveLongIntMap(16_384);
    /**
     * Class names in first-seen order, read only through classNameIndexById.
     */
    private final ArrayList<String> classNameTable = new ArrayList<>(16_384);
    /**
     * Class serial number from LOAD_CLASS to class name, read only by parseStackFrameRecord.
     */
    private final Map<Integer, String> classSerialNames = new HashMap<>(10_000);
    /**
     * Per-class object count and shallow bytes, keyed by class object ID or by the synthetic ID of
     * a primitive array type. Counts gathered while parsing use provisional sizes;
     * finalizeMatHeapLayout discards them and recounts from the graph.
     */
    private final Map<Long, ClassStats> classStats = new HashMap<>(10_000);
    /**
     * One entry per CLASS_DUMP, holding superclass, loader, static size and declared instance
     * fields. Field offsets, the Thread hierarchy test and the size model all read it, and it is
     * cleared once finalizeMatHeapLayout is done.
     */
    private final Map<Long, ClassLayout> classLayouts = new HashMap<>(10_000);
    /**
     * Array class IDs that had no object in the graph when an array of that class was parsed;
     * finalizeMatHeapLayout creates a class object for any that still have none.
     */
    private final Set<Long> requiredObjectArrayClassIds = new HashSet<>();
    /**
     * Primitive element types seen in PRIMITIVE_ARRAY_DUMP records; each later gets a class object
     * under its synthetic class ID.
     */
    private final Set<Integer> requiredPrimitiveArrayTypes = new HashSet<>();
    private final List<Integer> classObjectIndices = new ArrayList<>(10_000);
    /**
     * Object ID of java/lang/Class from LOAD_CLASS, used as the class of every class object; zero
     * until that record is read.
     */
    private long javaLangClassObjectId;
    /**
     * Flattened field list per class ID, own fields first and then each superclass's, filled by
     * collectAllFields and dropped for a class when its CLASS_DUMP is parsed again.
     */
    private final Map<Long, List<FieldLayout>> flattenedFieldCache = new HashMap<>(5_000);
    /**
     * Every GC root sub-record in file order, each with its root type and thread serial (-1 when
     * the root has none); finalizeMatHeapLayout may append SYSTEM_CLASS roots.
     */
    private final List<GcRootInfo> gcRoots = new ArrayList<>();
    /**
     * Objects above 10 KiB of shallow size, kept short by trackLargestObject.
     */
    private final List<ObjectInstanceInfo> largestObjects = new ArrayList<>();
    /**
     * Length the largest-object list is cut back to once it exceeds this by 10.
     */
    private static final int LARGEST_OBJECT_TRACK_LIMIT = 50;
    /**
     * START_THREAD records by thread serial; their names take priority when a thread is named in
     * reports.
     */
    private final Map<Integer, StartedThread> startedThreads = new HashMap<>(500);
    /**
     * Thread serial to thread object ID, filled from START_THREAD records and ROOT_THREAD_OBJECT
     * roots; for the same serial, whichever is read later wins.
     */
    private final Map<Integer, Long> threadSerialToObjectId = new HashMap<>(500);
    /**
     * STACK_FRAME records by frame ID, turned into frames only when stacks are reported.
     */
    private final Map<Long, StackFrameInfo> stackFrames = new HashMap<>(20_000);
    /**
     * STACK_TRACE records in file order; frame IDs are resolved only at report time, so the
     * relative order of STACK_FRAME and STACK_TRACE records does not matter.
     */
    private final List<StackTraceRecord> stackTraceRecords = new ArrayList<>();
    /**
     * Largest object seen per class name; finalizeMatHeapLayout rebuilds it from final sizes and
     * fillSummary sets it to null, so trackLargestObject cannot run after fillSummary.
     */
    private Map<String, ObjectInstanceInfo> representativeObjects = new HashMap<>(10_000);
    /**
     * Thread object ID to the ID of the String in its name field. With the five maps below it
     * forms a chain: Thread to name String, that String to its value array and coder, the array to
     * its bytes. Each link is filled only if the record it depends on was already read, which is
     * why recoverUnresolvedThreadNamesIfNeeded may rescan the file.
     */
    private final PrimitiveLongLongMap threadNameStringIds = new PrimitiveLongLongMap(512);
    /**
     * String IDs referenced by some Thread name field; the value 1 only marks presence, so
     * captureSpecialInstanceMetadata knows to inspect that String when it arrives.
     */
    private final PrimitiveLongIntMap wantedThreadNameStringIds = new PrimitiveLongIntMap(512);
    /**
     * Name String ID to the ID of its value array.
     */
    private final PrimitiveLongLongMap stringValueArrayIds = new PrimitiveLongLongMap(512);
    /**
     * Name String ID to its coder byte, used only when the value is a byte[].
     */
    private final PrimitiveLongIntMap stringCoderByObjectId = new PrimitiveLongIntMap(512);
    /**
     * Value array IDs whose bytes parsePrimitiveArrayDump should keep; 1 marks presence.
     */
    private final PrimitiveLongIntMap wantedStringValueArrays = new PrimitiveLongIntMap(512);
    /**
     * Bytes of captured value arrays by array ID, at most 16,384 per array.
     */
    private final Map<Long, byte[]> capturedStringValueArrays = new HashMap<>(512);
    /**
     * Reused buffer for one INSTANCE_DUMP's field bytes; its contents are valid only until the
     * next instance is read, and it only grows.
     */
    private byte[] instanceScratch = new byte[256];
    /**
     * Thread objects whose name field was recorded, in discovery order; only the first
     * threadNameOwnerCount slots are in use.
     */
    private long[] threadNameOwnerIds = new long[512];
    private int threadNameOwnerCount;

    /**
     * Only stores the path; parseIntoSummary opens the file, and the thread-name rescans open it
     * again.
     */
    public HprofParser(Path hprofPath) {
        this.hprofPath = hprofPath;
    }

    /**
     * Runs the whole analysis and writes results into summary. topConsumers limits the consumer
     * list and, capped at 50, the dominator-tree roots; topThreads limits the top-thread list;
     * skipDominatorTree replaces retained sizes with shallow ones and also suppresses the external
     * dominator model, which is written only when dominatorManifestPath is non-null.
     */
    public void parseIntoSummary(HeapSummary summary, int topConsumers, int topThreads,
                                 boolean traceReferences, boolean skipDominatorTree,
                                 Path dominatorManifestPath) throws IOException {
        long start = System.nanoTime();

        // A 1 MiB buffer, since the read helpers pull the stream one byte at a time.
        try (InputStream input = new BufferedInputStream(Files.newInputStream(hprofPath), 1 << 20)) {
            // The HPROF header is a zero-terminated version string, a u4 ID size and a u8
            // timestamp, read in that order.
            String version = readNullTerminatedString(input);
            identifierSize = readInt(input);

            // Any other size would make every ID read and byte tally wrong, so the file is
            // rejected before any record is read.
            if (identifierSize != 4 && identifierSize != 8) {
                throw new IOException("Invalid HPROF Identifier size: " + identifierSize);
            }
            pointerSize = identifierSize;
            refSize = identifierSize;

            objectGraph.setIdentifierSize(identifierSize);

            // Read only to move the stream to the first record.
            long timestamp = readLong(input);
            summary.setHprofVersion(version);
            summary.setIdentifierSize(identifierSize);

            long fileBytes = Files.size(hprofPath);
            // Object count guess from file size: about one object per 115 bytes plus one per
            // 2,048, and at least 1,024. For a 1,150,000,000-byte file that is 10,000,000 +
            // 561,523 = 10,561,523 slots.
            long estimateLong = Math.max(1024L, (fileBytes / 115L) + (fileBytes / 2048L));
            // Clamped to Integer.MAX_VALUE because reserveObjects takes an int.
            int estimatedObjects = estimateLong > (long) Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) estimateLong;
            objectGraph.reserveObjects(estimatedObjects);
            StartUtil.printStr("Pre-sized dense object storage for ~" + estimatedObjects + " objects");

            StartUtil.printStr("Parsing HPROF records...");

            while (true) {
                // Every record starts with a u1 tag; -1 here means the file ended cleanly between
                // records, whereas an end inside a record surfaces as EOFException from readByte.
                int tagValue = input.read();
                if (tagValue == -1) break;

                HprofTag tag = HprofTag.from(tagValue);
                int timeOffset = readInt(input);
                // Body length is an unsigned u4, so bodies up to 4 GiB are carried as a long.
                long length = readUnsignedInt(input);

                // The LOAD_CLASS, START_THREAD, STACK_FRAME and STACK_TRACE parsers read exactly
                // their fields without consulting length, while the string and heap-dump parsers
                // consume exactly length bytes.
                if (tag == HprofTag.STRING_IN_UTF8) {
                    parseStringRecord(input, length);
                } else if (tag == HprofTag.LOAD_CLASS) {
                    parseLoadClassRecord(input);
                } else if (tag == HprofTag.START_THREAD) {
                    parseStartThreadRecord(input);
                } else if (tag == HprofTag.STACK_FRAME) {
                    parseStackFrameRecord(input);
                } else if (tag == HprofTag.STACK_TRACE) {
                    parseStackTraceRecord(input);
                } else if (tag == HprofTag.HEAP_DUMP || tag == HprofTag.HEAP_DUMP_SEGMENT) {
                    parseHeapDump(input, length);
                } else {
                    // Other tags are skipped by their declared length, keeping the stream aligned
                    // on the next record.
                    skipFully(input, length);
                }
            }
        }

        logDuration("Parsing ", start);

        // Needs every GC root and both thread-serial maps, so it can run only after the whole file
        // has been read.
        attachThreadContextReferences();
        // Runs while stringTable, classLayouts and the class-name tables are still populated,
        // since the rescans need field names and flattened layouts to find String value fields.
        recoverUnresolvedThreadNamesIfNeeded();
        long step = System.nanoTime();
        // Recomputes every shallow size, adds class objects for array types and the object with ID
        // 0, and rebuilds classStats; it must precede the clears below because it reads
        // classLayouts.
        finalizeMatHeapLayout();
        // The name and layout tables have no readers past this point, so they are released before
        // the memory-heavy graph phases.
        stringTable.clear();
        classSerialNames.clear();
        flattenedFieldCache.clear();
        classLayouts.clear();
        StartUtil.printStr("Finalizing compact object references...");
        objectGraph.finalizeReferences();
        StartUtil.printStr("Marking GC roots...");
        // Thread-bound roots whose thread object exists are not marked here; they are reached
        // through the thread's "<thread-local>" edge instead.
        markGcRootsInGraph();
        logDuration("GC root marking", step);

        step = System.nanoTime();
        StartUtil.printStr("Running reachability analysis...");
        ReachabilityAnalyzer reachabilityAnalyzer = new ReachabilityAnalyzer();
        reachabilityAnalyzer.markReachableObjects(objectGraph);
        logDuration("Reachability analysis", step);

        step = System.nanoTime();
        StartUtil.printStr("Calculating unreachable stats...");
        // Counted before removeUnreachableObjects drops those objects, using the sizes set by
        // finalizeMatHeapLayout.
        calculateUnreachableStats(summary);
        logDuration("Unreachable stats", step);

        int removed = objectGraph.removeUnreachableObjects();
        StartUtil.printStr("Removed " + removed + " unreachable objects from graph");
        objectGraph.buildDenseIndex();
        objectGraph.releaseArrayMetadata();
        step = System.nanoTime();
        StartUtil.printStr("Building incoming references (reachable objects only)...");
        objectGraph.buildIncomingReferencesForReachableOnly();
        logDuration("Incoming reference build", step);
        step = System.nanoTime();
        final DominatorResult dominatorResult;
        // When skipped, each reachable object's retained size is just its own shallow size.
        if (!skipDominatorTree) {
            StartUtil.printStr("Building dominator tree...");
            DominatorTreeBuilder dominatorTreeBuilder = new DominatorTreeBuilder();
            dominatorResult = dominatorTreeBuilder.build(objectGraph);
            logDuration("Dominator tree", step);
            writeOptionalDominatorAudit(dominatorResult);
        } else {
            StartUtil.printStr("Skipping dominator tree (using shallow heap approximation)...");
            dominatorResult = new DominatorResult(objectGraph.size());
            for (int i = 0; i < objectGraph.size(); i++) {
                if (objectGraph.isReachableAt(i)) {
                    dominatorResult.setRetainedSizeAt(i, objectGraph.getShallowHeapBytesAt(i));
                }
            }
            logDuration("Dominator tree skip", step);
        }
        step = System.nanoTime();
        StartUtil.printStr("Filling summary...");
        // Must run before fillDominatorTreeSummary, which reads the total shallow heap this call
        // stores and uses it for percentages.
        fillSummary(summary, topConsumers, dominatorResult, traceReferences);
        logDuration("Summary fill", step);
        step = System.nanoTime();
        StartUtil.printStr("Building MAT-style dominator drill-down tree...");
        DominatorTreeIndexData dominatorIndex = fillDominatorTreeSummary(summary, dominatorResult, topConsumers);
        logDuration("Dominator drill-down tree", step);
        // The external model needs a real dominator tree, so it is not written in
        // shallow-approximation mode.
        if (!skipDominatorTree && dominatorManifestPath != null && dominatorIndex != null) {
            step = System.nanoTime();
            new DominatorTreeExternalDataWriter().write(summary, objectGraph, dominatorResult, dominatorIndex, dominatorManifestPath);
            logDuration("Dominator external model", step);
        }

        // Edge lists are dropped here because the thread summary below reads only stack and thread
        // tables; System.gc is a request the JVM may ignore.
        objectGraph.clearIncomingReferences();
        objectGraph.clearOutgoingReferences();
        objectGraph.trimAllArrays();

        System.gc();

        step = System.nanoTime();
        StartUtil.printStr("Filling thread summary...");
        // The stack tables are cleared only after this step, since both describeOwningThread
        // inside fillSummary and this step resolve frames.
        fillThreadSummary(summary, topThreads);
        logDuration("Thread summary", step);
        stackTraceRecords.clear();
        stackFrames.clear();
        startedThreads.clear();

    }

    private void resolveHeapThreadNames() {
        // Replaces missing or placeholder "Thread-N" names with names decoded from captured String values.
        int resolved = 0;
        for (int k = 0; k < threadNameOwnerCount; k++) {
            long threadObjectId = threadNameOwnerIds[k];
            // Threads whose object is not in the graph are skipped.
            int index = objectGraph.getObjectIndex(threadObjectId);
            if (index < 0) {
                continue;
            }
            String current = objectGraph.getThreadNameAt(index);
            long stringId = threadNameStringIds.getOrDefault(threadObjectId, 0L);
            if (stringId == 0L) {
                continue;
            }
            // Null comes back when the value array was not captured or has no object in the graph;
            // such threads keep their current name.
            String name = decodeCapturedJavaString(stringId);
            if (name == null || name.isEmpty()) {
                continue;
            }
            if (current == null || current.startsWith("Thread-")) {
                objectGraph.setThreadName(threadObjectId, name);
                resolved++;
            }
        }
        if (resolved > 0) {
            StartUtil.printStr("Resolved " + resolved + " heap Thread.name values lazily");
        }
    }

    /**
     * Rebuilds the text of a String whose value array bytes were captured. Returns null unless the
     * String's value array ID, the captured bytes and a graph object for the array all exist,
     * since the array's class name decides the decoding.
     */
    private String decodeCapturedJavaString(long stringObjectId) {
        long arrayId = stringValueArrayIds.getOrDefault(stringObjectId, 0L);
        if (arrayId == 0L) {
            return null;
        }
        byte[] bytes = capturedStringValueArrays.get(arrayId);
        if (bytes == null) {
            return null;
        }
        int arrayIndex = objectGraph.getObjectIndex(arrayId);
        if (arrayIndex < 0) {
            return null;
        }
        String arrayClass = objectGraph.getClassNameAt(arrayIndex);
        // char[] data is big-endian UTF-16: bytes 0x00 0x41 0x00 0x42 become "AB"; an odd trailing
        // byte is dropped by the division.
        if ("[C".equals(arrayClass) || "char[]".equals(arrayClass)) {
            char[] chars = new char[bytes.length / 2];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (((bytes[i * 2] & 0xFF) << 8) | (bytes[i * 2 + 1] & 0xFF));
            }
            return new String(chars);
        }
        if ("[B".equals(arrayClass) || "byte[]".equals(arrayClass)) {
            // byte[] values follow the recorded coder: 1 means UTF-16 big-endian, anything else,
            // including no recorded coder, Latin-1.
            int coder = stringCoderByObjectId.getOrDefault(stringObjectId, 0);
            if (coder == 1) {
                return new String(bytes, StandardCharsets.UTF_16BE);
            }
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /**
     * Second chance for thread names: collects the name Strings of threads still unnamed or named
     * with the "Thread-" prefix, rescans the file for those Strings and their value arrays, copies
     * the results into the capture maps and reruns resolveHeapThreadNames. It returns without
     * opening the file when no such thread has a name String recorded.
     */
    private void recoverUnresolvedThreadNamesIfNeeded() throws IOException {
        // Sized at two slots per owner, at least 16.
        PrimitiveLongIntMap wantedStrings = new PrimitiveLongIntMap(Math.max(16, threadNameOwnerCount * 2));
        int unresolved = 0;
        for (int k = 0; k < threadNameOwnerCount; k++) {
            long threadId = threadNameOwnerIds[k];
            int index = objectGraph.getObjectIndex(threadId);
            if (index < 0) {
                continue;
            }
            String current = objectGraph.getThreadNameAt(index);
            if (current == null || current.startsWith("Thread-")) {
                long stringId = threadNameStringIds.getOrDefault(threadId, 0L);
                if (stringId != 0L) {
                    wantedStrings.put(stringId, 1);
                    unresolved++;
                }
            }
        }
        if (unresolved == 0) {
            return;
        }

        PrimitiveLongLongMap values = new PrimitiveLongLongMap(Math.max(16, unresolved * 2));
        PrimitiveLongIntMap coders = new PrimitiveLongIntMap(Math.max(16, unresolved * 2));
        PrimitiveLongIntMap wantedArrays = new PrimitiveLongIntMap(Math.max(16, unresolved * 2));
        StartUtil.printStr("Recovering " + unresolved + " unresolved Thread.name values with a sparse metadata pass...");
        // The first rescan finds each wanted String's value array ID and coder, and captures the
        // arrays that appear after their String in the file.
        scanWantedStrings(wantedStrings, values, coders, wantedArrays);
        // A second rescan catches value arrays that precede their String, which the first rescan
        // passed before it knew they were wanted.
        if (!wantedArraysIsEmpty(wantedArrays)) {
            scanWantedStringArrays(wantedArrays);
        }
        // Copies results for every owner whose String was found, so decodeCapturedJavaString can
        // follow the String to its array and coder.
        for (int k = 0; k < threadNameOwnerCount; k++) {
            long threadId = threadNameOwnerIds[k];
            long stringId = threadNameStringIds.getOrDefault(threadId, 0L);
            if (stringId == 0L) {
                continue;
            }
            long valueId = values.getOrDefault(stringId, 0L);
            if (valueId != 0L) {
                stringValueArrayIds.put(stringId, valueId);
                int coder = coders.getOrDefault(stringId, 0);
                if (coder != 0) {
                    stringCoderByObjectId.put(stringId, coder);
                }
                wantedStringValueArrays.put(valueId, 1);
            }
        }
        resolveHeapThreadNames();
    }

    /**
     * Walks the top-level records like parseIntoSummary but looks only inside heap-dump records;
     * the header is read and discarded because identifierSize is already known.
     */
    private void scanWantedStrings(PrimitiveLongIntMap wantedStrings,
                                   PrimitiveLongLongMap values,
                                   PrimitiveLongIntMap coders,
                                   PrimitiveLongIntMap wantedArrays) throws IOException {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(hprofPath), 1 << 20)) {
            readNullTerminatedString(in);
            readInt(in);
            readLong(in);
            while (true) {
                int tag = in.read();
                if (tag < 0) {
                    break;
                }
                readInt(in);
                long len = readUnsignedInt(in);
                // 0x0C and 0x1C are the HEAP_DUMP and HEAP_DUMP_SEGMENT tags, the two records the
                // main pass hands to parseHeapDump.
                if (tag == 0x0C || tag == 0x1C) {
                    scanHeapForWantedStrings(in, len, wantedStrings, values, coders, wantedArrays);
                } else {
                    skipFully(in, len);
                }
            }
        }
    }

    /**
     * True when the first rescan found no value array IDs, so the second rescan is not needed.
     */
    private boolean wantedArraysIsEmpty(PrimitiveLongIntMap map) {
        return map.size() == 0;
    }

    /**
     * Same record walk as scanWantedStrings, used only to capture value arrays listed before their
     * String.
     */
    private void scanWantedStringArrays(PrimitiveLongIntMap wantedArrays) throws IOException {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(hprofPath), 1 << 20)) {
            readNullTerminatedString(in);
            readInt(in);
            readLong(in);
            while (true) {
                int tag = in.read();
                if (tag < 0) {
                    break;
                }
                readInt(in);
                long len = readUnsignedInt(in);
                if (tag == 0x0C || tag == 0x1C) {
                    scanHeapForWantedArrays(in, len, wantedArrays);
                } else {
                    skipFully(in, len);
                }
            }
        }
    }

    /**
     * Sub-record walk that skips everything except wanted char[] or byte[] arrays; each branch
     * adds exactly the bytes it consumed, so read can be checked against length at the end.
     */
    private void scanHeapForWantedArrays(InputStream in, long length, PrimitiveLongIntMap wantedArrays) throws IOException {
        long read = 0;
        while (read < length) {
            int sub = readByte(in);
            read++;
            if (sub == 0x23) {
                // Layout: array ID, u4 stack serial, u4 length, u1 element type, then the
                // elements.
                long arrayId = readId(in); read += identifierSize;
                readInt(in); read += 4;
                int n = readInt(in); read += 4;
                if (n < 0) throw new IOException("Invalid PRIMITIVE_ARRAY_DUMP length during array scan: " + n);
                int type = readByte(in); read += 1;
                long bytes = (long) n * valueSize(type);
                // Types 5 and 8 are char and byte, as in primitiveArrayName; arrays over 16,384
                // bytes are skipped, so a char[] name longer than 8,192 chars is not recovered.
                if ((type == 5 || type == 8) && wantedArrays.getOrDefault(arrayId, 0) != 0 && bytes <= 16384) {
                    byte[] payload = new byte[(int) bytes];
                    readFully(in, payload, (int) bytes);
                    capturedStringValueArrays.put(arrayId, payload);
                } else {
                    skipFully(in, bytes);
                }
                read += bytes;
            } else if (sub == 0x21) {
                readId(in); read += identifierSize;
                readInt(in); read += 4;
                readId(in); read += identifierSize;
                int dl = readInt(in); read += 4;
                if (dl < 0) throw new IOException("Invalid INSTANCE_DUMP data length during array scan: " + dl);
                skipFully(in, dl);
                read += dl;
            } else if (sub == 0x20) {
                read += skipClassDumpLite(in);
            } else if (sub == 0x22) {
                read += skipObjectArrayLite(in);
            } else {
                // Anything else is taken as a GC root sub-record; skipGcRootLite throws on a
                // subtag it does not know.
                read += skipGcRootLite(in, sub);
            }
        }
        // A mismatch means the sub-records ran past the record, and reading on would start from a
        // misaligned position.
        if (read != length) {
            throw new EOFException("Truncated heap record during metadata scan; expected "
                    + length + " bytes but consumed " + read);
        }
    }

    /**
     * Finds the value array ID and coder of each wanted String instance and also captures wanted
     * arrays seen later in the same walk; wantedArrays grows as Strings are found.
     */
    private void scanHeapForWantedStrings(InputStream in,
                                          long length,
                                          PrimitiveLongIntMap wantedStrings,
                                          PrimitiveLongLongMap values,
                                          PrimitiveLongIntMap coders,
                                          PrimitiveLongIntMap wantedArrays) throws IOException {
        long read = 0;
        while (read < length) {
            int sub = readByte(in);
            read++;
            if (sub == 0x21) {
                long objectId = readId(in);
                read += identifierSize;
                readInt(in);
                read += 4;
                long classId = readId(in);
                read += identifierSize;
                int dataLen = readInt(in);
                read += 4;
                if (dataLen < 0) {
                    throw new IOException("Invalid INSTANCE_DUMP data length during string scan: " + dataLen);
                }
                // Only instances whose ID is wanted and whose class name resolves to
                // java/lang/String are decoded; the name test uses the class-name tables, which
                // are still populated.
                if (wantedStrings.getOrDefault(objectId, 0) != 0 && "java/lang/String".equals(classNameFor(classId))) {
                    byte[] data = ensureInstanceScratch(dataLen);
                    readFully(in, data, dataLen);
                    // Offsets come from the class's flattened layout, the same one the main pass
                    // used.
                    List<FieldLayout> fields = buildFlattenedLayout(classId);
                    for (FieldLayout f : fields) {
                        int sz = valueSize(f.type);
                        // Fields that would run past the instance data are ignored rather than
                        // read out of bounds.
                        if (f.offset + sz > dataLen) {
                            continue;
                        }
                        String fn = stringTable.get(f.fieldNameId);
                        // Type 2 is a reference, so value holds an ID; a zero ID has no array to
                        // capture.
                        if (f.type == 2 && "value".equals(fn)) {
                            long a = readIdFromBytes(data, f.offset);
                            if (a != 0L) {
                                values.put(objectId, a);
                                wantedArrays.put(a, 1);
                            }
                        } else if (f.type == 8 && "coder".equals(fn)) {
                            // coder is a single byte field.
                            int coder = data[f.offset] & 0xFF;
                            coders.put(objectId, coder);
                        }
                    }
                } else {
                    skipFully(in, dataLen);
                }
                // read counts the data whether it was decoded or skipped.
                read += dataLen;
            } else if (sub == 0x20) {
                read += skipClassDumpLite(in);
            } else if (sub == 0x22) {
                read += skipObjectArrayLite(in);
            } else if (sub == 0x23) {
                long arrayId = readId(in); read += identifierSize;
                readInt(in); read += 4;
                int n = readInt(in); read += 4;
                if (n < 0) throw new IOException("Invalid PRIMITIVE_ARRAY_DUMP length during string scan: " + n);
                int type = readByte(in); read += 1;
                long bytes = (long) n * valueSize(type);
                if ((type == 5 || type == 8) && wantedArrays.getOrDefault(arrayId, 0) != 0 && bytes <= 16384) {
                    byte[] payload = new byte[(int) bytes];
                    readFully(in, payload, (int) bytes);
                    capturedStringValueArrays.put(arrayId, payload);
                } else {
                    skipFully(in, bytes);
                }
                read += bytes;
            } else {
                read += skipGcRootLite(in, sub);
            }
        }
    }

    /**
     * Skips one GC root sub-record and returns its body length. With 8-byte IDs, 0x01 is 16 bytes,
     * 0x02, 0x03, 0x08 and 0x8E are 16, 0x04 and 0x06 are 12, and the rest 8; the widths match
     * those skipGcRootOrUnknown reads.
     */
    private long skipGcRootLite(InputStream in, int sub) throws IOException {
        long bytes;
        switch (sub) {
            case 0x01: bytes = 2L * identifierSize; break;
            case 0x02:
            case 0x03: bytes = identifierSize + 8L; break;
            case 0x04:
            case 0x06: bytes = identifierSize + 4L; break;
            case 0x05:
            case 0x07:
            case 0x89:
            case 0x8A:
            case 0x8B:
            case 0x8C:
            case 0x8D:
            case 0x90: bytes = identifierSize; break;
            case 0x08: bytes = identifierSize + 8L; break;
            case 0x8E: bytes = identifierSize + 8L; break;
            case 0xFF: bytes = identifierSize; break;
            default: throw new RuntimeException("Unsupported GC root subtag 0x" + Integer.toHexString(sub));
        }
        skipFully(in, bytes);
        return bytes;
    }

    /**
     * OBJECT_ARRAY_DUMP body: ID, u4 serial, u4 length, class ID, then length IDs. With 8-byte IDs
     * and 100 elements that is 24 + 800 = 824 bytes.
     */
    private long skipObjectArrayLite(InputStream in) throws IOException {
        long c = 0;
        readId(in); c += identifierSize;
        readInt(in); c += 4;
        int n = readInt(in); c += 4;
        readId(in);
        if (n < 0) throw new IOException("Invalid OBJECT_ARRAY_DUMP length during metadata scan: " + n);
        c += identifierSize;
        long b = (long) n * identifierSize;
        skipFully(in, b);
        return c + b;
    }

    /**
     * CLASS_DUMP body: class ID, u4 serial, six IDs, u4 instance size, then the constant pool,
     * static fields and instance fields, each led by a u2 count. Instance fields take an ID plus
     * one type byte each, so with 8-byte IDs three fields add 27 bytes.
     */
    private long skipClassDumpLite(InputStream in) throws IOException {
        long c = 0;
        readId(in); c += identifierSize;
        readInt(in); c += 4;
        for (int i = 0; i < 6; i++) {
            readId(in);
            c += identifierSize;
        }
        readInt(in); c += 4;
        int cp = readUnsignedShort(in); c += 2;
        for (int i = 0; i < cp; i++) {
            readUnsignedShort(in); c += 2;
            int t = readByte(in); c += 1;
            long b = valueSize(t);
            skipFully(in, b);
            c += b;
        }
        int sf = readUnsignedShort(in); c += 2;
        for (int i = 0; i < sf; i++) {
            readId(in); c += identifierSize;
            int t = readByte(in); c += 1;
            long b = valueSize(t);
            skipFully(in, b);
            c += b;
        }
        int inf = readUnsignedShort(in); c += 2;
        long b = (long) inf * (identifierSize + 1);
        skipFully(in, b);
        return c + b;
    }

    /**
     * Writes a binary dump of the dominator result when the system property hprof.dominator.audit
     * names a file; otherwise nothing is written. Layout: three ints (tag, version 1, object
     * count), then 32 bytes per object: its ID, its immediate dominator's ID (0 when none or out
     * of range), retained size and shallow size. For 1,000 objects the file holds 12 + 32,000
     * bytes.
     */
    private void writeOptionalDominatorAudit(DominatorResult result) {
        String path = System.getProperty("hprof.dominator.audit");
        if (path == null || path.isBlank()) {
            return;
        }
        long start = System.nanoTime();
        Path out = Path.of(path);
        try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(out), 1 << 20))) {
            int n = objectGraph.size();
            dos.writeInt(0x48444F4D); // HDOM
            dos.writeInt(1);
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                long id = objectGraph.getObjectIdAt(i);
                int parent = result.getImmediateDominatorIndexAt(i);
                long parentId = parent >= 0 && parent < n ? objectGraph.getObjectIdAt(parent) : 0L;
                dos.writeLong(id);
                dos.writeLong(parentId);
                dos.writeLong(result.getRetainedSizeAt(i));
                dos.writeLong(objectGraph.getShallowHeapBytesAt(i));
            }
        } catch (IOException ioe) {
            StartUtil.printStr("Dominator audit write failed: " + ioe);
        }
        StartUtil.printStr(String.format("Dominator audit written to %s in %.3f seconds%n", out,
                (System.nanoTime() - start) / 1_000_000_000.0));
    }

    /**
     * Logs seconds with three decimals, then asks HprofAnalyzer to log heap usage under the
     * trimmed label, so "Parsing " is reported as "Parsing".
     */
    private void logDuration(String label, long startTime) {
        long elapsedNanos = System.nanoTime() - startTime;
        double seconds = elapsedNanos / 1_000_000_000.0;
        StartUtil.printStr(String.format("%s completed in %.3f seconds%n", label, seconds));
        HprofAnalyzer.logHeapMemoryUsage(label.trim());
    }


    /**
     * Sums the count and shallow bytes of objects left unmarked by ReachabilityAnalyzer.
     */
    private void calculateUnreachableStats(HeapSummary summary) {
        long unreachableObjects = 0;
        long unreachableMemory = 0;
        for (int i = 0; i < objectGraph.size(); i++) {
            if (objectGraph.isReachableAt(i)) continue;
            unreachableObjects++;
            unreachableMemory += objectGraph.getShallowHeapBytesAt(i);
        }
        summary.setUnreachableObjects(unreachableObjects);
        summary.setUnreachableMemoryBytes(unreachableMemory);
    }

    /**
     * Body is the string ID followed by UTF-8 bytes filling the rest of the record; a 13-byte
     * record with 8-byte IDs holds 5 text bytes.
     */
    private void parseStringRecord(InputStream input, long length) throws IOException {
        if (length < identifierSize) {
            throw new IOException("Invalid STRING_IN_UTF8 record length: " + length);
        }

        long stringId = readId(input);
        long textLengthLong = length - identifierSize;

        // Text too long for a Java array is skipped and its ID stays unmapped, so lookups fall
        // back to their defaults.
        if (textLengthLong > Integer.MAX_VALUE) {
            skipFully(input, textLengthLong);
            return;
        }

        int textLength = (int) textLengthLong;
        byte[] bytes = new byte[textLength];
        readFully(input, bytes, textLength);

        String value = new String(bytes, StandardCharsets.UTF_8);
        stringTable.put(stringId, value);
    }

    /**
     * Overwriting keeps the original slot, so repeated LOAD_CLASS records for one ID do not grow
     * the table.
     */
    private void putClassName(long classId, String className) {
        int existing = classNameIndexById.getOrDefault(classId, -1);
        if (existing >= 0) {
            classNameTable.set(existing, className);
            return;
        }
        classNameIndexById.put(classId, classNameTable.size());
        classNameTable.add(className);
    }

    /**
     * Returns null when the ID has no name; the bounds check guards any index that does not fit
     * the table.
     */
    private String getKnownClassName(long classId) {
        int index = classNameIndexById.getOrDefault(classId, -1);
        return index >= 0 && index < classNameTable.size() ? classNameTable.get(index) : null;
    }

    /**
     * Falls back to "unknown.class.<id>", the same fallback parseLoadClassRecord uses.
     */
    private String classNameFor(long classId) {
        String name = getKnownClassName(classId);
        return name != null ? name : "unknown.class." + classId;
    }

    /**
     * LOAD_CLASS body: u4 class serial, class object ID, u4 stack serial, name string ID. The name
     * string must appear earlier in the file to be found.
     */
    private void parseLoadClassRecord(InputStream input) throws IOException {
        int classSerialNumber = readInt(input);
        long classObjectId = readId(input);
        int stackTraceSerialNumber = readInt(input);
        long classNameStringId = readId(input);

        String className = stringTable.getOrDefault(classNameStringId, "unknown.class." + classObjectId);

        // Interning makes every object of one class share one String instance for its class name.
        className = className.intern();
        putClassName(classObjectId, className);
        classSerialNames.put(classSerialNumber, className);
        // Remembered so parseClassDump can give every class object java/lang/Class as its class.
        if ("java/lang/Class".equals(className)) {
            javaLangClassObjectId = classObjectId;
        }
    }

    /**
     * START_THREAD body: u4 thread serial, thread object ID, u4 stack serial, then thread, group
     * and parent-group name IDs. An unknown name becomes "Thread-<serial>", a form the thread-name
     * recovery treats as unresolved.
     */
    private void parseStartThreadRecord(InputStream input) throws IOException {
        int threadSerial = readInt(input);
        long threadObjectId = readId(input);
        int stackTraceSerial = readInt(input);
        long threadNameId = readId(input);
        long threadGroupNameId = readId(input);
        long threadParentGroupNameId = readId(input);

        String threadName = stringTable.getOrDefault(threadNameId, "Thread-" + threadSerial);
        startedThreads.put(threadSerial, new StartedThread(threadSerial, threadObjectId, threadName));
        threadSerialToObjectId.put(threadSerial, threadObjectId);
        objectGraph.setThreadName(threadObjectId, threadName);
    }

    /**
     * STACK_FRAME body: frame ID, method name, signature and source file IDs, u4 class serial and
     * u4 line number. The class is named through classSerialNames, so its LOAD_CLASS must come
     * first; otherwise it shows as "classSerial#<n>".
     */
    private void parseStackFrameRecord(InputStream input) throws IOException {
        long frameId = readId(input);
        long methodNameId = readId(input);
        long methodSignatureId = readId(input);
        long sourceFileId = readId(input);
        int classSerial = readInt(input);
        int lineNumber = readInt(input);

        String methodName = stringTable.getOrDefault(methodNameId, "unknownMethod");
        String sourceFile = stringTable.getOrDefault(sourceFileId, "Unknown Source");
        String className = classSerialNames.getOrDefault(classSerial, "classSerial#" + classSerial);

        StackFrameInfo frame = new StackFrameInfo(methodName, className, sourceFile, lineNumber);
        stackFrames.put(frameId, frame);
    }

    /**
     * STACK_TRACE body: u4 trace serial, u4 thread serial, u4 frame count, then that many frame
     * IDs.
     */
    private void parseStackTraceRecord(InputStream input) throws IOException {
        int stackTraceSerial = readInt(input);
        int threadSerial = readInt(input);
        int frameCount = readInt(input);

        // A negative count would read no frames and leave the stream out of step with the record,
        // so it is rejected.
        if (frameCount < 0) {
            throw new IOException("Invalid STACK_TRACE frame count: " + frameCount);
        }

        List<Long> frameIds = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            frameIds.add(readId(input));
        }

        stackTraceRecords.add(new StackTraceRecord(stackTraceSerial, threadSerial, frameIds));
    }

    /**
     * Consumes exactly length bytes of sub-records. Each handler returns the bytes it read after
     * the one-byte subtag, which is counted here; handlers that allocate get the bytes still left
     * so they can reject an oversized length before reading.
     */
    private void parseHeapDump(InputStream input, long length) throws IOException {
        long readBytes = 0;

        while (readBytes < length) {
            int subTag = readByte(input);

            readBytes += 1;

            switch (subTag) {
                case 0x01:
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08:
                case 0x89:
                case 0x8A:
                case 0x8B:
                case 0x8C:
                case 0x8D:
                case 0x8E:
                case 0x90:
                case 0xFF:
                    // readBytes - 1 is the subtag's own offset within the record, used only in
                    // error text.
                    readBytes += skipGcRootOrUnknown(input, subTag, readBytes - 1);
                    break;

                case 0x20:
                    readBytes += parseClassDump(input);
                    break;

                case 0x21:
                    readBytes += parseInstanceDump(input, length - readBytes);
                    break;

                case 0x22:
                    readBytes += parseObjectArrayDump(input, length - readBytes);
                    break;

                case 0x23:
                    readBytes += parsePrimitiveArrayDump(input, length - readBytes);
                    break;

                // An unknown subtag has no known length, so the rest of the record cannot be
                // skipped and parsing stops.
                default:
                    String message = "Unsupported heap dump subtag 0x" + Integer.toHexString(subTag)
                            + " at heap-dump record offset " + (readBytes - 1);
                    StartUtil.printStr("UNKNOWN HEAP SUBTAG = 0x" + Integer.toHexString(subTag)
                            + " at heap-dump record offset " + (readBytes - 1));
                    throw new RuntimeException(message);
            }

            // Checked after every sub-record, so an overrun is reported at the sub-record that
            // caused it.
            if (readBytes > length) {
                throw new IOException("Heap dump sub-record exceeds declared record length: " + length);
            }
        }

        if (readBytes != length) {
            throw new EOFException("Truncated heap dump record; expected " + length + " bytes but read " + readBytes);
        }
    }

    /**
     * Registers a CLASS_DUMP as a java/lang/Class object in the graph, with edges to its
     * superclass, its loader and each non-null static reference, and stores a ClassLayout for
     * field offsets and size computation. Returns the bytes consumed after the subtag.
     */
    private long parseClassDump(InputStream input) throws IOException {
        long start = 0;

        long classId = readId(input);
        start += identifierSize;
        int stackTraceSerial = readInt(input);
        start += 4;
        long superClassId = readId(input);
        start += identifierSize;
        long classLoaderId = readId(input);
        start += identifierSize;
        // Signers, protection domain and two reserved IDs, read only to advance.
        readId(input);
        readId(input);
        readId(input);
        readId(input);
        start += 4L * identifierSize;

        int instanceSize = readInt(input);
        start += 4;
        // Needs the class's LOAD_CLASS to have been read; otherwise the name is
        // "unknown.class.<id>".
        String className = classNameFor(classId);

        // A repeated dump of the same class updates its stats entry in place.
        ClassStats existingClassStats = classStats.get(classId);
        if (existingClassStats == null) {
            classStats.put(classId, new ClassStats(className, instanceSize));
        } else {
            existingClassStats.instanceSize = instanceSize;
            existingClassStats.className = className;
        }

        // If java/lang/Class has not been loaded yet, the class's own ID is used as the class
        // object's class ID.
        long classObjectClassId = javaLangClassObjectId != 0 ? javaLangClassObjectId : classId;
        long classObjectShallow = 0;
        // Shallow size starts at 0 and is set once the static fields are summed below.
        int classObjectIndex = objectGraph.addObject(classId, classObjectClassId, "java/lang/Class", classObjectShallow);
        objectGraph.setRepresentedClassName(classId, className);
        if (superClassId != 0) objectGraph.addReference(classObjectIndex, superClassId, "<super>");
        // Classes with loader ID 0 get a deferred edge to ID 0; finalizeMatHeapLayout creates an
        // object with that ID if none exists.
        if (classLoaderId == 0) objectGraph.addDeferredReference(classId, 0L, "<classloader>");
        else objectGraph.addReference(classObjectIndex, classLoaderId, "<classloader>");
        // Class objects are counted under the java/lang/Class entry.
        ClassStats classObjectStats = classStats.get(classObjectClassId);
        if (classObjectStats == null) {
            classObjectStats = new ClassStats("java/lang/Class", 0);
            classStats.put(classObjectClassId, classObjectStats);
        }
        classObjectStats.objectCount++;
        classObjectIndices.add(classObjectIndex);

        ClassLayout layout = new ClassLayout(classId, superClassId, classLoaderId, className, instanceSize);

        int constantPoolCount = readUnsignedShort(input);
        start += 2;

        // Constant pool entries hold nothing used here and are skipped: u2 index, u1 type, then a
        // value of that type's width.
        for (int i = 0; i < constantPoolCount; i++) {
            readUnsignedShort(input);
            start += 2;
            int type = readByte(input);
            start += 1;
            long size = valueSize(type);
            skipFully(input, size);
            start += size;
        }

        int staticFieldCount = readUnsignedShort(input);
        start += 2;

        // Each static is a name ID, a type byte and a value. staticFieldSize adds the size-model
        // width, where references count refSize, while the stream advances by the file width.
        for (int i = 0; i < staticFieldCount; i++) {
            long staticFieldNameId = readId(input);
            start += identifierSize;
            int type = readByte(input);
            start += 1;
            long size = valueSize(type);
            layout.staticFieldSize += matFieldSize(type);

            // Non-null static references become edges labelled with the field name.
            if (type == 2) {
                long refId = readId(input);
                start += identifierSize;

                if (refId != 0) {
                    objectGraph.addReference(classObjectIndex, refId, stringTable.get(staticFieldNameId));
                }
            } else {
                skipFully(input, size);
                start += size;
            }
        }

        // The class object's shallow size is the raw static total here; finalizeMatHeapLayout
        // later aligns it to objectAlign.
        classObjectShallow = layout.staticFieldSize;
        objectGraph.setShallowHeapBytesAt(classObjectIndex, classObjectShallow);
        classObjectStats.shallowHeapBytes += classObjectShallow;

        int instanceFieldCount = readUnsignedShort(input);
        start += 2;

        // Declared instance fields in file order; values in INSTANCE_DUMP records follow this
        // order, subclass fields before superclass fields.
        for (int i = 0; i < instanceFieldCount; i++) {
            long fieldNameId = readId(input);
            start += identifierSize;
            int fieldType = readByte(input);
            start += 1;

            layout.fields.add(new FieldLayout(fieldNameId, fieldType));
        }

        classLayouts.put(classId, layout);
        // Drops any cached flattened list for this class so a redefined layout is recomputed.
        flattenedFieldCache.remove(classId);
        return start;
    }

    /**
     * Handles one INSTANCE_DUMP. Ordinary instances are added to the graph with a provisional
     * shallow size equal to their data length, counted in classStats, scanned for thread-name data
     * and reference fields, and offered to trackLargestObject. remaining is the record length
     * still unread, used to reject an impossible data length.
     */
    private long parseInstanceDump(InputStream input, long remaining) throws IOException {
        long start = 0;

        long objectId = readId(input);
        start += identifierSize;
        int stackTraceSerial = readInt(input);
        start += 4;
        long classId = readId(input);
        start += identifierSize;

        int dataLength = readInt(input);
        start += 4;
        if (dataLength < 0) {
            throw new IOException("Invalid INSTANCE_DUMP data length: " + dataLength);
        }

        // Fixed part: object ID, class ID, u4 stack serial and u4 length, 24 bytes with 8-byte
        // IDs.
        long fixedSize = 2L * identifierSize + 8L;
        if (fixedSize + dataLength > remaining) {
            throw new IOException("INSTANCE_DUMP data length exceeds declared record length: " + dataLength);
        }

        // The scratch buffer may be longer than dataLength; only the first dataLength bytes are
        // meaningful.
        byte[] instanceData = ensureInstanceScratch(dataLength);
        readFully(input, instanceData, dataLength);
        start += dataLength;

        // An instance whose ID is also a class ID carries the fields of that Class object. If the
        // class object is in the graph, its reference fields become deferred edges labelled
        // "<name>", and no new object or stats entry is created.
        ClassLayout representedClass = classLayouts.get(objectId);
        if (representedClass != null) {
            int existingIndex = objectGraph.getObjectIndex(objectId);
            if (existingIndex >= 0) {
                if (!representedClass.hasInstanceDump) {
                    representedClass.hasInstanceDump = true;
                }
                List<FieldLayout> fields = buildFlattenedLayout(classId);
                for (FieldLayout field : fields) {
                    if (field.type != 2) continue;
                    int size = valueSize(field.type);
                    if (field.offset + size > dataLength) continue;
                    long refId = readIdFromBytes(instanceData, field.offset);
                    if (refId != 0L) {
                        String fieldName = stringTable.get(field.fieldNameId);
                        objectGraph.addDeferredReference(objectId, refId, fieldName == null ? null : "<" + fieldName + ">");
                    }
                }
                return start;
            }
        }

        ClassStats stats = classStats.get(classId);
        String className = classNameFor(classId);

        // A class without a CLASS_DUMP gets a stats entry named by classNameFor.
        if (stats == null) {
            stats = new ClassStats(className, dataLength);
            classStats.put(classId, stats);
        }

        // Provisional; finalizeMatHeapLayout replaces it with the class's computed instance size
        // when the class layout is known.
        long shallowSize = dataLength;
        stats.objectCount++;
        stats.shallowHeapBytes += shallowSize;

        int objectIndex = objectGraph.addObject(objectId, classId, className, shallowSize);
        // captureSpecialInstanceMetadata and parseInstanceReferences each rebuild the flattened
        // layout, because offsets live in FieldLayout objects shared between classes.
        captureSpecialInstanceMetadata(classId, className, objectId, instanceData, dataLength);
        parseInstanceReferences(classId, instanceData, dataLength, objectIndex);

        trackLargestObject(objectId, className, shallowSize);
        return start;
    }

    /**
     * Grows by half plus one until the request fits: from 256, a request for 500 goes 256, 385,
     * 578 and a 578-byte buffer is returned. Old contents are not copied.
     */
    private byte[] ensureInstanceScratch(int length) {
        if (length <= instanceScratch.length) {
            return instanceScratch;
        }
        int next = instanceScratch.length;
        while (next < length) {
            next += next >> 1;
            next++;
        }
        instanceScratch = new byte[next];
        return instanceScratch;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked; an early end throws, with
     * a message naming INSTANCE_DUMP whatever record is being read.
     */
    private static void readFully(InputStream input, byte[] buffer, int length) throws IOException {
        int off = 0;
        while (off < length) {
            int read = input.read(buffer, off, length - off);
            if (read < 0) {
                throw new EOFException("Unexpected EOF in INSTANCE_DUMP");
            }
            off += read;
        }
    }

    /**
     * Collects thread-name links from one instance: for a Thread or subclass it records the name
     * String ID, and for a String already wanted as a thread name it records the value array ID
     * and coder. Other objects return before the field loop.
     */
    private void captureSpecialInstanceMetadata(long classId,
                                                String className,
                                                long objectId,
                                                byte[] data,
                                                int dataLength) {
        List<FieldLayout> fields = buildFlattenedLayout(classId);
        boolean stringObject = "java/lang/String".equals(className);
        // Only Strings already marked by an earlier Thread instance qualify, so a name String
        // dumped before its Thread is passed over here and left to the recovery rescan.
        boolean wantedThreadNameString = stringObject && wantedThreadNameStringIds.getOrDefault(objectId, 0) != 0;
        boolean threadObject = isThreadHierarchy(classId);
        if (!wantedThreadNameString && !threadObject) {
            return;
        }

        for (FieldLayout field : fields) {
            String fieldName = stringTable.get(field.fieldNameId);
            int size = valueSize(field.type);
            // Fields past the data, or whose name string is unknown, are skipped.
            if (field.offset + size > dataLength || fieldName == null) {
                continue;
            }
            if (field.type == 2) {
                long refId = readIdFromBytes(data, field.offset);
                if (wantedThreadNameString && "value".equals(fieldName) && refId != 0L) {
                    stringValueArrayIds.put(objectId, refId);
                    wantedStringValueArrays.put(refId, 1);
                } else if (threadObject && "name".equals(fieldName) && refId != 0L) {
                    threadNameStringIds.put(objectId, refId);
                    wantedThreadNameStringIds.put(refId, 1);
                    rememberThreadNameOwner(objectId);
                }
            } else if (wantedThreadNameString && "coder".equals(fieldName) && field.type == 8) {
                // Reads the coder byte; decodeCapturedJavaString treats 1 as UTF-16.
                int coder = data[field.offset] & 0xFF;
                stringCoderByObjectId.put(objectId, coder);
            }
        }
    }

    /**
     * Appends to threadNameOwnerIds, growing it by half plus one when full: 512 slots become 769.
     */
    private void rememberThreadNameOwner(long objectId) {
        if (threadNameOwnerCount == threadNameOwnerIds.length) {
            threadNameOwnerIds = java.util.Arrays.copyOf(threadNameOwnerIds, threadNameOwnerIds.length + (threadNameOwnerIds.length >> 1) + 1);
        }
        threadNameOwnerIds[threadNameOwnerCount++] = objectId;
    }

    /**
     * Walks superclass links in classLayouts until java/lang/Thread is found. The walk stops at a
     * class without a CLASS_DUMP, so a subclass whose superclass dump comes later in the file is
     * not recognised.
     */
    private boolean isThreadHierarchy(long classId) {
        long current = classId;
        while (current != 0L) {
            String name = getKnownClassName(current);
            if ("java/lang/Thread".equals(name)) {
                return true;
            }
            ClassLayout layout = classLayouts.get(current);
            // The self-super test stops a class that names itself as its superclass from looping.
            if (layout == null || layout.superClassId == current) {
                break;
            }
            current = layout.superClassId;
        }
        return false;
    }

    /**
     * Adds an edge for each non-null reference field, labelled with the field name, or null when
     * the name string is unknown.
     */
    private void parseInstanceReferences(long classId, byte[] data, int dataLength, int objectIndex) {
        List<FieldLayout> fields = buildFlattenedLayout(classId);
        for (FieldLayout field : fields) {
            int size = valueSize(field.type);
            if (field.offset + size > dataLength) continue;
            if (field.type != 2) continue;
            String fieldName = stringTable.get(field.fieldNameId);
            long refId = readIdFromBytes(data, field.offset);
            if (refId != 0) {
                objectGraph.addReference(objectIndex, refId, fieldName);
            }
        }
    }

    /**
     * Assigns byte offsets to the flattened field list in order, using file widths. With 8-byte
     * IDs, B extends A, B declaring int x and Object y and A declaring long z: x at 0, y at 4, z
     * at 12, 20 bytes in all. The offsets are written into FieldLayout objects that a superclass's
     * list also holds, so callers must read them before layouts for another class are built.
     */
    private List<FieldLayout> buildFlattenedLayout(long classId) {
        List<FieldLayout> fields = collectAllFields(classId);
        int offset = 0;
        for (FieldLayout field : fields) {
            int size = field.size(identifierSize);
            field.offset = offset;
            offset += size;
        }
        return fields;
    }

    /**
     * Concatenates the declared fields of the class and each superclass, nearest first, and caches
     * the list under the requested class ID. A superclass with a cached list contributes it whole
     * and ends the walk; a class with no ClassLayout ends it early, so the list then covers only
     * the known part of the chain.
     */
    private List<FieldLayout> collectAllFields(long classId) {
        List<FieldLayout> cached = flattenedFieldCache.get(classId);
        if (cached != null) {
            return cached;
        }
        List<FieldLayout> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        long currentClassId = classId;
        // seen stops the walk if a superclass chain loops back on itself.
        while (currentClassId != 0 && seen.add(currentClassId)) {
            List<FieldLayout> currentCached = flattenedFieldCache.get(currentClassId);
            if (currentCached != null) {
                result.addAll(currentCached);
                break;
            }
            ClassLayout layout = classLayouts.get(currentClassId);
            if (layout == null) {
                break;
            }
            result.addAll(layout.fields);
            currentClassId = layout.superClassId;
        }
        flattenedFieldCache.put(classId, result);
        return result;
    }

    /**
     * Big-endian ID from a byte array: with 4-byte IDs, bytes 00 00 10 20 give 0x1020.
     */
    private long readIdFromBytes(byte[] data, int offset) {
        long id = 0;
        for (int i = 0; i < identifierSize; i++) {
            id = (id << 8) | (data[offset + i] & 0xFF);
        }
        return id;
    }

    /**
     * Handles one OBJECT_ARRAY_DUMP: adds the array with a provisional shallow size of 16 plus the
     * file width of its elements, records its length for finalizeMatHeapLayout, adds an edge per
     * element and watches ID spacing for compressed references.
     */
    private long parseObjectArrayDump(InputStream input, long remaining) throws IOException {
        long start = 0;

        long objectId = readId(input);
        start += identifierSize;
        int stackTraceSerial = readInt(input);
        start += 4;
        int length = readInt(input);
        start += 4;
        if (length < 0) {
            throw new IOException("Invalid OBJECT_ARRAY_DUMP length : " + length);
        }
        long arrayClassId = readId(input);
        start += identifierSize;

        // Compressed-reference test: with 8-byte IDs, if this array starts inside the span the
        // previous array would cover with 8-byte slots, the slots must be smaller. A previous
        // array at 0x1000 with 4 elements spans to 0x1030, so an array at 0x1020 sets refSize to
        // 4. It fires at most once.
        if (!foundCompressedReferences && identifierSize == 8 && objectId > previousArrayStart && objectId < previousArrayUncompressedEnd) {
            refSize = 4;
            foundCompressedReferences = true;
        }
        long dataSize;
        try {
            // Product of length and ID width as a long, with overflow reported as an IOException.
            dataSize = Math.multiplyExact((long) length, (long) identifierSize);
        } catch (ArithmeticException e) {
            throw new IOException("OBJECT_ARRAY_DUMP size overflow: Length = " + length + ", identifierSize = " + identifierSize, e);
        }
        // Fixed part: array ID, class ID, u4 stack serial and u4 length.
        long fixedSize = 2L * identifierSize + 8L;
        if (fixedSize + dataSize > remaining) {
            throw new IOException("OBJECT_ARRAY_DUMP length exceeds declared record length: " + length);
        }

        String className = getKnownClassName(arrayClassId);

        // An array class with no known name is reported as "Object[]".
        if (className == null) {
            className = "Object[]".intern();
        } else {
            className = className.intern();
        }

        // Its class object may still arrive in a later CLASS_DUMP; finalizeMatHeapLayout checks
        // again before creating one.
        if (objectGraph.getObjectIndex(arrayClassId) < 0) {
            requiredObjectArrayClassIds.add(arrayClassId);
        }

        ClassStats stats = classStats.get(arrayClassId);

        if (stats == null) {
            stats = new ClassStats(className, 16);
            classStats.put(arrayClassId, stats);
        }

        long shallowSize = 16 + dataSize;
        int objectIndex = objectGraph.addObject(objectId, arrayClassId, className, shallowSize);
        // Array kind 0 marks an object array; finalizeMatHeapLayout sizes it from this length.
        objectGraph.setArrayMetadataAt(objectIndex, length, (byte) 0);
        trackLargestObject(objectId, className, shallowSize);

        // Every element ID, zero included, is handed to addReference in index order.
        for (int i = 0; i < length; i++) {
            long refId = readId(input);
            start += identifierSize;
            objectGraph.addReference(objectIndex, refId);
        }

        previousArrayStart = objectId;
        // 16 bytes of header plus 8 per element, the span the next array is compared against.
        previousArrayUncompressedEnd = objectId + 16 + (length * 8L);
        stats.objectCount++;
        stats.shallowHeapBytes += shallowSize;

        return start;
    }

    /**
     * Handles one PRIMITIVE_ARRAY_DUMP: element bytes are skipped unless they are a wanted
     * thread-name value, and the array is added under a synthetic class ID for its element type.
     */
    private long parsePrimitiveArrayDump(InputStream input, long remaining) throws IOException {
        long start = 0;

        long objectId = readId(input);
        start += identifierSize;

        int stackTraceSerial = readInt(input);
        start += 4;

        int length = readInt(input);
        start += 4;

        if (length < 0) {
            throw new IOException("Invalid PRIMITIVE_ARRAY_DUMP length : " + length);
        }

        int elementType = readByte(input);
        start += 1;

        long dataSize;
        try {
            dataSize = Math.multiplyExact((long) length, (long) valueSize(elementType));
        } catch (ArithmeticException e) {
            throw new IOException(
                    "PRIMITIVE_ARRAY_DUMP data size overflow: length =" + length + ", element type= "
                            + elementType,
                    e);
        }
        // Fixed part: array ID, u4 stack serial, u4 length and the type byte.
        long fixedSize = identifierSize + 9L;
        if (fixedSize + dataSize > remaining) {
            throw new IOException("PRIMITIVE_ARRAY_DUMP length exceeds declared record length: " + length);
        }
        // Captures only char[] or byte[] arrays already listed in wantedStringValueArrays, up to
        // 16,384 bytes; that limit keeps the size within int range for readNBytes.
        boolean captureForThreadName = (elementType == 5 || elementType == 8)
                && wantedStringValueArrays.getOrDefault(objectId, 0) != 0
                && dataSize <= 16_384;
        if (captureForThreadName) {
            byte[] payload = input.readNBytes((int) dataSize);
            // readNBytes returns fewer bytes only at end of stream, which is reported as EOF.
            if (payload.length != dataSize) {
                throw new EOFException("Unexpected EOF in primitive array");
            }
            capturedStringValueArrays.put(objectId, payload);
        } else {
            skipFully(input, dataSize);
        }
        start += dataSize;

        // One class ID per element type, shared by all arrays of that type.
        long fakeClassId = syntheticPrimitiveArrayClassId(elementType);
        requiredPrimitiveArrayTypes.add(elementType);

        String className = primitiveArrayName(elementType);
        // Provisional; finalizeMatHeapLayout recomputes it from length and element width.
        long shallowSize = 16 + dataSize;

        ClassStats stats = classStats.computeIfAbsent(
                fakeClassId,
                id -> new ClassStats(className, 16)
        );

        stats.objectCount++;
        stats.shallowHeapBytes += shallowSize;

        int primitiveIndex = objectGraph.addObject(objectId, fakeClassId, className, shallowSize);
        // Array kind 1 marks a primitive array and keeps the element type for sizing.
        objectGraph.setArrayMetadataAt(primitiveIndex, length, (byte) 1, (byte) elementType);

        trackLargestObject(objectId, className, shallowSize);
        return start;
    }

    /**
     * Reads one GC root sub-record into gcRoots and returns its body length, matching the widths
     * skipGcRootLite skips. recordOffset is used only in the error message.
     */
    private long skipGcRootOrUnknown(InputStream input, int subTag, long recordOffset) throws IOException {
        long readBytes = 0;

        switch (subTag) {
            case 0x01:
                readBytes += readAndAddRoot(input, "ROOT_JNI_GLOBAL", identifierSize);
                break;

            case 0x02:
                readBytes += readRootWithThread(input, "ROOT_JNI_LOCAL", true);
                break;

            case 0x03:
                readBytes += readRootWithThread(input, "ROOT_JAVA_FRAME", true);
                break;

            case 0x04:
                readBytes += readRootWithThread(input, "ROOT_NATIVE_STACK", false);
                break;

            case 0x05:
                readBytes += readAndAddRoot(input, "ROOT_STICKY_CLASS", 0);
                break;

            case 0x06:
                readBytes += readRootWithThread(input, "ROOT_THREAD_BLOCK", false);
                break;

            case 0x07:
                readBytes += readAndAddRoot(input, "ROOT_MONITOR_USED", 0);
                break;

            case 0x08:
                readBytes += readRootWithThread(input, "ROOT_THREAD_OBJECT", true);
                break;
            case 0x89:
                readBytes += readAndAddRoot(input, "ROOT_INTERNED_STRING", 0);
                break;

            case 0x8A:
                readBytes += readAndAddRoot(input, "ROOT_FINALIZING", 0);
                break;

            case 0x8B:
                readBytes += readAndAddRoot(input, "ROOT_DEBUGGER", 0);
                break;

            case 0x8C:
                readBytes += readAndAddRoot(input, "ROOT_REFERENCE_CLEANUP", 0);
                break;

            case 0x8D:
                readBytes += readAndAddRoot(input, "ROOT_VM_INTERNAL", 0);
                break;

            case 0x8E:
                readBytes += readAndAddRoot(input, "ROOT_JNI_MONITOR", 8);
                break;

            case 0x90: {
                readBytes += identifierSize;
                long classId = readId(input);
                break;
            }

            case 0xFF:
                readBytes += readAndAddRoot(input, "ROOT_UNKNOWN", 0);
                break;

            default:
                throw new RuntimeException("Unsupported GC root subtag 0x" + Integer.toHexString(subTag)
                        + " at heap-dump record offset " + recordOffset);
        }

        return readBytes;
    }

    /**
     * Records a root with no thread; the extraBytes after the object ID are skipped unread, an
     * ID's worth for 0x01 and 8 bytes for 0x8E.
     */
    private long readAndAddRoot(InputStream input, String rootType, int extraBytes) throws IOException {
        long objectId = readId(input);
        long readBytes = identifierSize;

        if (extraBytes > 0) {
            skipFully(input, extraBytes);
            readBytes += extraBytes;
        }

        gcRoots.add(new GcRootInfo(objectId, rootType, -1));
        return readBytes;
    }

    /**
     * Records a root tied to a thread serial; hasSecondU4 covers the sub-records that carry one
     * more u4 after the serial. ROOT_THREAD_OBJECT roots also map their serial to the thread
     * object, which later lets the other roots of that serial be attached to the thread.
     */
    private long readRootWithThread(InputStream input, String rootType, boolean hasSecondU4) throws IOException {
        long objectId = readId(input);
        int threadSerial = readInt(input);
        long readBytes = identifierSize + 4;

        if (hasSecondU4) {
            readInt(input);
            readBytes += 4;
        }

        if ("ROOT_THREAD_OBJECT".equals(rootType)) {
            threadSerialToObjectId.put(threadSerial, objectId);
        }

        gcRoots.add(new GcRootInfo(objectId, rootType, threadSerial));
        return readBytes;
    }

    /**
     * Gives each thread-bound root other than the thread object itself a deferred edge from its
     * thread object, labelled "<thread-local>". The thread object is found by serial, first in
     * threadSerialToObjectId, then in startedThreads, and must already be in the graph.
     */
    private void attachThreadContextReferences() {
        for (GcRootInfo root : gcRoots) {
            int threadSerial = root.getThreadSerial();
            if (threadSerial < 0 || "ROOT_THREAD_OBJECT".equals(root.getRootType())) {
                continue;
            }

            long threadObjectId = threadSerialToObjectId.getOrDefault(threadSerial, 0L);
            if (threadObjectId == 0L) {
                StartedThread started = startedThreads.get(threadSerial);
                if (started != null) {
                    threadObjectId = started.threadObjectId;
                }
            }

            if (threadObjectId != 0L && objectGraph.getObjectIndex(threadObjectId) >= 0) {
                objectGraph.addDeferredReference(threadObjectId, root.getObjectId(), "<thread-local>");
            }
        }
    }

    /**
     * Width of a field in the size model: references count refSize, other types their file width.
     */
    private int matFieldSize(int type) {
        return type == 2 ? refSize : valueSize(type);
    }

    /**
     * Rounds n up to a multiple of a, e.g. alignUp(20, 8) = 24 and alignUp(24, 8) = 24.
     */
    private int alignUp(int n, int a) {
        int r = n % a;
        return r == 0 ? n : n + a - r;
    }

    private long alignUp(long n, int a) {
        long r = n % a;
        return r == 0L ? n : n + a - r;
    }

    /**
     * Runs once after the main pass. It infers objectAlign from the spacing of object IDs,
     * computes each class's instance size, adds class objects for array classes and ID 0, rewrites
     * every object's shallow size by kind, adds SYSTEM_CLASS roots when the dump has no
     * sticky-class roots, and rebuilds classStats, representativeObjects and largestObjects from
     * the final sizes.
     */
    private void finalizeMatHeapLayout() {
        pointerSize = identifierSize;
        long[] ids = new long[objectGraph.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = objectGraph.getObjectIdAt(i);
        }
        // Sorting makes consecutive differences the gaps between neighbouring objects.
        Arrays.sort(ids);
        long prev = 0;
        long align = 0;
        for (long next : ids) {
            if (next == 0) {
                continue;
            }
            long diff = next - prev;
            prev = next;
            // True only for the first non-zero ID, whose gap is measured from 0 and says nothing
            // about spacing.
            if (next == diff) {
                continue;
            }
            // Euclid's algorithm folds each gap into the running common divisor. IDs 0x1000,
            // 0x1018, 0x1030, 0x1040 give gaps 24 and 16, so the divisor goes 24, 24, 8, and the
            // loop stops once it is 8 or less.
            if (align == 0) {
                align = diff;
                continue;
            }
            long mx = Math.max(align, diff);
            long mn = Math.min(align, diff);
            long d = mx % mn;
            while (d != 0) {
                mx = mn;
                mn = d;
                d = mx % mn;
            }
            align = mn;
            if (align <= 8) {
                break;
            }
        }
        // Clamped to 8..256; with one object align stays 0 and the result is 8.
        objectAlign = Math.max((int) Math.min(align, 256), 8);
        objectGraph.setHeapLayout(pointerSize, refSize, objectAlign);

        // Sizes are memoised per class ID, and each call also stores the size on its ClassLayout.
        Map<Long, Integer> state = new HashMap<>(Math.max(16, classLayouts.size() * 2));
        for (ClassLayout c : classLayouts.values()) {
            c.calculatedInstanceSize = calculateClassInstanceSize(c.classId, state);
        }

        // Linear search by name; 0 if java/lang/Object has no CLASS_DUMP, in which case no
        // "<super>" edges are added below.
        long objectClassId = findClassObjectId("java/lang/Object");
        // Creates class objects named "unknown-class[]" with zero shallow size, each with a
        // superclass edge to java/lang/Object and a loader edge to ID 0.
        for (Long arrayClassId : requiredObjectArrayClassIds) {
            if (arrayClassId == null || arrayClassId == 0 || objectGraph.getObjectIndex(arrayClassId) >= 0) {
                continue;
            }
            objectGraph.addObject(arrayClassId, javaLangClassObjectId, "unknown-class[]", 0);
            if (objectClassId != 0) {
                objectGraph.addReference(objectGraph.getObjectIndex(arrayClassId), objectClassId, "<super>");
            }
            objectGraph.addDeferredReference(arrayClassId, 0L, "<classloader>");
        }

        // Same for each primitive element type seen, under its synthetic class ID and array name.
        for (Integer type : requiredPrimitiveArrayTypes) {
            long arrayClassId = syntheticPrimitiveArrayClassId(type);
            if (objectGraph.getObjectIndex(arrayClassId) >= 0) {
                continue;
            }
            String name = primitiveArrayName(type);
            int idx = objectGraph.addObject(arrayClassId, javaLangClassObjectId, name, 0);
            if (objectClassId != 0) {
                objectGraph.addReference(idx, objectClassId, "<super>");
            }
            objectGraph.addDeferredReference(arrayClassId, 0L, "<classloader>");
        }

        // The object with ID 0 receives the "<classloader>" edges of loader-0 classes; it is sized
        // as a java/lang/ClassLoader instance when that class's layout is known, else 0.
        if (objectGraph.getObjectIndex(0L) < 0) {
            long loaderClassId = findClassObjectId("java/lang/ClassLoader");
            ClassLayout loaderLayout = classLayouts.get(loaderClassId);
            long loaderSize = loaderLayout == null ? 0 : loaderLayout.calculatedInstanceSize;
            objectGraph.addObject(0L, loaderClassId, "java/lang/ClassLoader", loaderSize);
        }

        // Shallow sizes by kind: class objects get their aligned static size, object arrays header
        // plus refSize per element, primitive arrays header plus element bytes, instances their
        // class's computed size. Instances of classes without a layout keep their provisional
        // size.
        for (int i = 0; i < objectGraph.size(); i++) {
            long oid = objectGraph.getObjectIdAt(i);
            if (objectGraph.isSemanticClassObjectAt(i)) {
                ClassLayout c = classLayouts.get(oid);
                objectGraph.setShallowHeapBytesAt(i, c == null ? 0 : alignUp(c.staticFieldSize, objectAlign));
            } else if (objectGraph.getArrayKindAt(i) == 0) {
                int len = objectGraph.getArrayLengthAt(i);
                // With 8-byte pointers and 4-byte refs, a 10-element array is 8 + 4 + 4 + 40 = 56
                // bytes, already a multiple of 8; with 8-byte refs it is 100, aligned to 104.
                long headerAndElements = pointerSize + (long) refSize + 4L + ((long) len * refSize);
                objectGraph.setShallowHeapBytesAt(i, alignUp(headerAndElements, objectAlign));
            } else if (objectGraph.getArrayKindAt(i) == 1) {
                int len = objectGraph.getArrayLengthAt(i);
                int type = objectGraph.getArrayTypeAt(i);
                // Types outside 4..11 are taken from the class name, with int as the default.
                if (type < 4 || type > 11) {
                    type = primitiveArrayTypeFromName(objectGraph.getClassNameAt(i));
                }
                // The header is first aligned to refSize: 16 bytes with 4-byte refs, 24 with
                // 8-byte ones. A byte[5] with 4-byte refs is 16 + 5 = 21, aligned to 24.
                long header = alignUp(pointerSize + (long) refSize + 4L, refSize);
                long total = header + ((long) len * valueSize(type));
                objectGraph.setShallowHeapBytesAt(i, alignUp(total, objectAlign));
            } else {
                ClassLayout c = classLayouts.get(objectGraph.getClassIdAt(i));
                if (c != null) {
                    objectGraph.setShallowHeapBytesAt(i, c.calculatedInstanceSize);
                }
            }
        }

        // Without any ROOT_STICKY_CLASS root, every non-array class with loader 0 that is in the
        // graph becomes a SYSTEM_CLASS root, so those classes and their statics count as
        // reachable.
        boolean hasSystemClassRoot = false;
        for (GcRootInfo root : gcRoots) {
            if ("ROOT_STICKY_CLASS".equals(root.getRootType())) {
                hasSystemClassRoot = true;
                break;
            }
        }
        if (!hasSystemClassRoot) {
            for (ClassLayout c : classLayouts.values()) {
                if (c.classLoaderId == 0 && !c.className.startsWith("[") && objectGraph.getObjectIndex(c.classId) >= 0) {
                    gcRoots.add(new GcRootInfo(c.classId, "SYSTEM_CLASS", -1));
                }
            }
        }

        // Stats are rebuilt from the graph so counts include the class objects added above and use
        // final shallow sizes.
        classStats.clear();
        for (int i = 0; i < objectGraph.size(); i++) {
            long cid = objectGraph.getClassIdAt(i);
            ClassStats cs = classStats.get(cid);
            if (cs == null) {
                cs = new ClassStats(objectGraph.getClassNameAt(i), 0);
                classStats.put(cid, cs);
            }
            cs.objectCount++;
            cs.shallowHeapBytes += objectGraph.getShallowHeapBytesAt(i);
        }

        // Largest-object tracking is redone with final sizes.
        representativeObjects.clear();
        largestObjects.clear();
        for (int i = 0; i < objectGraph.size(); i++) {
            trackLargestObject(objectGraph.getObjectIdAt(i),
                    objectGraph.getClassNameAt(i),
                    objectGraph.getShallowHeapBytesAt(i));
        }
    }

    /**
     * Returns a class's instance size rounded up to objectAlign, memoised in state; 0 for an ID
     * with no ClassLayout.
     */
    private int calculateClassInstanceSize(long id, Map<Long, Integer> state) {
        ClassLayout c = classLayouts.get(id);
        if (c == null) {
            return 0;
        }
        Integer cached = state.get(id);
        if (cached != null) {
            return cached;
        }
        int raw = calculateIterativeInstanceSize(id, new HashSet<>(), state);
        int result = alignUp(raw, objectAlign);
        c.calculatedInstanceSize = result;
        state.put(id, result);
        return result;
    }

    /**
     * Collects the class and its superclasses, then accumulates sizes from the top class down. The
     * class whose superclass is 0 contributes only the header, pointerSize + refSize; each
     * subclass adds its own fields in size-model widths and rounds to refSize. With 8-byte
     * pointers and 4-byte refs, a class directly below it declaring an int and a reference gives
     * alignUp(12 + 8, 4) = 20, which calculateClassInstanceSize rounds to 24. A chain with an
     * unknown class gives 0, and a loop gives just the header.
     */
    private int calculateIterativeInstanceSize(long id, Set<Long> visiting, Map<Long, Integer> state) {
        List<ClassLayout> hierarchy = new ArrayList<>();
        long currentId = id;
        while (currentId != 0) {
            ClassLayout c = classLayouts.get(currentId);
            if (c == null) {
                return 0;
            }
            if (!visiting.add(currentId)) {
                return pointerSize + refSize;
            }
            hierarchy.add(c);
            currentId = c.superClassId;
        }

        int result = 0;
        for (int i = hierarchy.size() - 1; i >= 0; i--) {
            ClassLayout c = hierarchy.get(i);
            if (c.superClassId == 0) {
                result = pointerSize + refSize;
                continue;
            }
            int own = 0;
            for (FieldLayout f : c.fields) {
                own += matFieldSize(f.type);
            }
            result = alignUp(own + result, refSize);
        }

        for (ClassLayout c : hierarchy) {
            visiting.remove(c.classId);
        }
        return result;
    }

    /**
     * Linear scan of classLayouts by name; returns the first match in map iteration order, or 0.
     */
    private long findClassObjectId(String className) {
        for (Map.Entry<Long, ClassLayout> e : classLayouts.entrySet()) {
            if (className.equals(e.getValue().className)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /**
     * Long.MIN_VALUE plus the type code, e.g. byte (8) gives -9223372036854775800; one ID per
     * element type.
     */
    private long syntheticPrimitiveArrayClassId(int type) {
        return Long.MIN_VALUE + type;
    }

    /**
     * Maps a JVM array descriptor such as "[J" to the type code valueSize uses (11 for long);
     * anything unrecognised gives 10, the int code.
     */
    private int primitiveArrayTypeFromName(String n) {
        if (n == null || n.length() < 2 || n.charAt(0) != '[') {
            return 10;
        }
        switch (n.charAt(1)) {
            case 'Z': return 4;
            case 'C': return 5;
            case 'F': return 6;
            case 'D': return 7;
            case 'B': return 8;
            case 'S': return 9;
            case 'I': return 10;
            case 'J': return 11;
            default: return 10;
        }
    }

    /**
     * Marks each GC root object that is in the graph, except thread-bound roots whose thread
     * object exists, which are reached through the thread's "<thread-local>" edge instead. Roots
     * whose object is not in the graph are ignored.
     */
    private void markGcRootsInGraph() {
        for (GcRootInfo root : gcRoots) {
            boolean threadContextRoot = root.getThreadSerial() >= 0
                    && !"ROOT_THREAD_OBJECT".equals(root.getRootType());
            if (threadContextRoot) {
                long threadObjectId = threadSerialToObjectId.getOrDefault(root.getThreadSerial(), 0L);
                if (threadObjectId == 0L) {
                    StartedThread started = startedThreads.get(root.getThreadSerial());
                    if (started != null) threadObjectId = started.threadObjectId;
                }
                if (threadObjectId != 0L && objectGraph.getObjectIndex(threadObjectId) >= 0) {
                    continue;
                }
            }
            int index = objectGraph.getObjectIndex(root.getObjectId());
            if (index >= 0) {
                objectGraph.markGcRoot(index);
            }
        }
    }

    /**
     * Keeps, per class name, the instance with the largest shallow size, and collects objects
     * above 10 KiB (10,240 bytes). When the list passes 60 entries it is sorted descending and cut
     * to 50, so between cuts it is not in size order.
     */
    private void trackLargestObject(long objectId, String className, long shallowSize) {
        ObjectInstanceInfo current = representativeObjects.get(className);
        // Strictly greater, so ties keep the first object seen.
        if (current == null || shallowSize > current.getShallowHeapBytes()) {
            representativeObjects.put(className, new ObjectInstanceInfo(objectId, className, shallowSize));
        }

        if (shallowSize > 10L * 1024) {
            largestObjects.add(new ObjectInstanceInfo(objectId, className, shallowSize));

            if (largestObjects.size() > LARGEST_OBJECT_TRACK_LIMIT + 10) {
                largestObjects.sort((a, b) -> Long.compare(b.getShallowHeapBytes(), a.getShallowHeapBytes()));
                largestObjects.subList(LARGEST_OBJECT_TRACK_LIMIT, largestObjects.size()).clear();
            }
        }
    }

    /**
     * Builds the top level of the dominator drill-down tree for the summary and returns the full
     * child index for the external writer. Children of every object are laid out in one array
     * grouped by parent, the roots are the largest top-level reachable objects, and the subtrees
     * of the first five roots are sorted by retained size with a reference label per link.
     */
    private DominatorTreeIndexData fillDominatorTreeSummary(HeapSummary summary,
                                                            DominatorResult dominatorResult,
                                                            int topConsumers) {
        int n = objectGraph.size();
        // No objects or no requested consumers give an empty tree and an empty index.
        if (n == 0 || topConsumers <= 0) {
            summary.setDominatorTreeRoots(Collections.emptyList());
            return new DominatorTreeIndexData(new int[0], new int[0], new short[0], new int[0]);
        }

        int[] childCount = new int[n];
        int totalLinks = 0;

        // Counting pass: immediate dominators [-1, 0, 0, 1] give childCount [2, 1, 0, 0] and
        // totalLinks 3.
        for (int child = 0; child < n; child++) {
            int parent = dominatorResult.getImmediateDominatorIndexAt(child);
            if (parent >= 0 && parent < n) {
                childCount[parent]++;
                totalLinks++;
            }
        }

        // Prefix sums give each parent its slice; the example gives childStart [0, 2, 3, 3, 3], so
        // object 0's children sit at children[0..2) and object 1's at [2..3).
        int[] childStart = new int[n + 1];
        for (int i = 0; i < n; i++) {
            childStart[i + 1] = childStart[i] + childCount[i];
        }

        int[] cursor = Arrays.copyOf(childStart, n);
        int[] children = new int[totalLinks];

        // Filling in ascending child order gives children [1, 2, 3] for the example; cursor tracks
        // each slice's next free slot.
        for (int child = 0; child < n; child++) {
            int parent = dominatorResult.getImmediateDominatorIndexAt(child);
            if (parent >= 0 && parent < n) {
                children[cursor[parent]++] = child;
            }
        }

        // At least 1 and at most 50 roots, even when topConsumers is larger.
        int rootLimit = Math.max(1, Math.min(topConsumers, 50));
        int[] roots = new int[rootLimit];
        int rootSize = 0;

        for (int i = 0; i < n; i++) {
            if (!objectGraph.isReachableAt(i)) {
                continue;
            }

            int rootParent = dominatorResult.getImmediateDominatorIndexAt(i);
            // An object is top level when it has no valid immediate dominator or that dominator is
            // unreachable.
            boolean topLevel = rootParent < 0 || rootParent >= n || !objectGraph.isReachableAt(rootParent);
            if (!topLevel) {
                continue;
            }

            long retained = dominatorResult.getRetainedSizeAt(i);
            if (retained <= 0) {
                continue;
            }

            // Bounded selection: once full, a new root replaces the current smallest if it retains
            // more, found by a linear scan of the kept roots.
            if (rootSize < rootLimit) {
                roots[rootSize++] = i;
            } else {
                int smallest = 0;
                for (int j = 1; j < rootSize; j++) {
                    if (dominatorResult.getRetainedSizeAt(roots[j]) <
                            dominatorResult.getRetainedSizeAt(roots[smallest])) {
                        smallest = j;
                    }
                }
                if (retained > dominatorResult.getRetainedSizeAt(roots[smallest])) {
                    roots[smallest] = i;
                }
            }
        }

        // Insertion sort, largest retained first; equal sizes keep their relative order.
        for (int i = 1; i < rootSize; i++) {
            int v = roots[i];
            long rv = dominatorResult.getRetainedSizeAt(v);
            int j = i - 1;
            while (j >= 0 && dominatorResult.getRetainedSizeAt(roots[j]) < rv) {
                roots[j + 1] = roots[j];
                j--;
            }
            roots[j + 1] = v;
        }

        // Percentages use the total shallow heap set by fillSummary, floored at 1 to avoid
        // division by zero.
        long totalHeap = Math.max(1, summary.getTotalShallowHeapBytes());
        // Only the first five roots get fully sorted and labelled subtrees.
        int deepRootCount = Math.min(5, rootSize);
        short[] relationLabelIds = new short[totalLinks];
        prepareTopFiveDominatorChildren(childStart, children, roots, rootSize, deepRootCount,
                relationLabelIds, dominatorResult);

        // The deep roots' children are numbered consecutively after the root slots: with
        // deepRootCount 2 and child counts 3 and 2, the first root's children start at 2 and the
        // second's at 5. Roots with no children get 0.
        int nextExternalChildIndex = deepRootCount;
        List<DominatorTreeNode> rootNodes = new ArrayList<>(rootSize);
        for (int i = 0; i < rootSize; i++) {
            int rootIndex = roots[i];
            int count = childStart[rootIndex + 1] - childStart[rootIndex];
            long retained = dominatorResult.getRetainedSizeAt(rootIndex);

            DominatorTreeNode node = new DominatorTreeNode(
                    objectGraph.getObjectIdAt(rootIndex),
                    objectGraph.getClassNameAt(rootIndex),
                    objectGraph.getDisplayNameAt(rootIndex),
                    objectGraph.getThreadNameAt(rootIndex),
                    objectGraph.getShallowHeapBytesAt(rootIndex),
                    retained,
                    retained * 100.0 / totalHeap
            );
            node.setTotalImmediateChildren(count);
            if (i < deepRootCount) {
                node.setExternalFirstChildIndex(count == 0 ? 0 : nextExternalChildIndex);
                nextExternalChildIndex += count;
            }
            // Roots after the first five report all their children as omitted.
            node.setOmittedImmediateChildren(i < deepRootCount ? 0 : count);
            rootNodes.add(node);
        }
        summary.setDominatorTreeRoots(rootNodes);
        return new DominatorTreeIndexData(childStart, children, relationLabelIds,
                Arrays.copyOf(roots, rootSize));
    }

    /**
     * Depth-first walk over every node below the first deepRootCount roots. Each node's child
     * slice is sorted by retained size, descending, and each link's reference label is stored in
     * relationLabelIds at the same position as the child in children. The stack doubles when full,
     * and roots are pushed in reverse so roots[0] is expanded first.
     */
    private void prepareTopFiveDominatorChildren(int[] childStart,
                                                 int[] children,
                                                 int[] roots,
                                                 int rootSize,
                                                 int deepRootCount,
                                                 short[] relationLabelIds,
                                                 DominatorResult dominatorResult) {
        if (deepRootCount <= 0) {
            return;
        }
        int[] stack = new int[Math.max(16, deepRootCount * 2)];
        int stackSize = 0;
        for (int i = deepRootCount - 1; i >= 0; i--) {
            if (stackSize == stack.length) {
                stack = Arrays.copyOf(stack, stack.length * 2);
            }
            stack[stackSize++] = roots[i];
        }

        while (stackSize > 0) {
            int parent = stack[--stackSize];
            int start = childStart[parent];
            int end = childStart[parent + 1];
            int count = end - start;
            if (count <= 0) {
                continue;
            }

            sortChildrenByRetained(children, start, end, dominatorResult);
            for (int p = start; p < end; p++) {
                int child = children[p];
                // Reads incoming references, which parseIntoSummary clears only after this tree is
                // built.
                relationLabelIds[p] = objectGraph.getIncomingReferenceLabelId(child, parent);
                if (stackSize == stack.length) {
                    stack = Arrays.copyOf(stack, stack.length * 2);
                }
                stack[stackSize++] = child;
            }
        }
    }

    /**
     * In-place heap sort of children[start..end) by retained size: the max-heap sort leaves the
     * slice ascending, and the final reversal makes it descending. Equal sizes may end up in any
     * order.
     */
    private static void sortChildrenByRetained(int[] children, int start, int end,
                                               DominatorResult result) {
        int n = end - start;
        if (n < 2) {
            return;
        }
        for (int i = (n / 2) - 1; i >= 0; i--) {
            siftChildrenDown(children, start, n, i, result);
        }
        for (int i = n - 1; i > 0; i--) {
            int tmp = children[start];
            children[start] = children[start + i];
            children[start + i] = tmp;
            siftChildrenDown(children, start, i, 0, result);
        }
        for (int i = 0, j = n - 1; i < j; i++, j--) {
            int tmp = children[start + i];
            children[start + i] = children[start + j];
            children[start + j] = tmp;
        }
    }

    /**
     * Sifts the element at heap slot root down a max-heap of the given size laid over children
     * from start; heap slot k has children 2k+1 and 2k+2.
     */
    private static void siftChildrenDown(int[] children, int start, int size, int root,
                                         DominatorResult result) {
        int current = root;
        while (true) {
            int left = (current * 2) + 1;
            if (left >= size) {
                return;
            }
            int best = left;
            int right = left + 1;
            if (right < size
                    && result.getRetainedSizeAt(children[start + right])
                    > result.getRetainedSizeAt(children[start + left])) {
                best = right;
            }
            if (result.getRetainedSizeAt(children[start + best])
                    <= result.getRetainedSizeAt(children[start + current])) {
                return;
            }
            int tmp = children[start + current];
            children[start + current] = children[start + best];
            children[start + best] = tmp;
            current = best;
        }
    }

    /**
     * Fills totals, top consumers, risk level, leak suspects and GC-root counts from the dominator
     * result. Only reachable objects are counted, and only top-level objects with positive
     * retained size become consumers or single suspects.
     */
    private void fillSummary(HeapSummary summary, int topConsumers, DominatorResult dominatorResult, boolean traceReferences) {
        int graphSize = objectGraph.size();
        long totalObjects = 0;
        long totalShallowHeap = 0;
        for (int i = 0; i < graphSize; i++) {
            if (!objectGraph.isReachableAt(i)) continue;
            totalObjects++;
            totalShallowHeap += objectGraph.getShallowHeapBytesAt(i);
        }
        summary.setTotalObjects(totalObjects);
        summary.setTotalShallowHeapBytes(totalShallowHeap);

        // retainedByIndex holds each reachable object's retained size for the lookups below.
        long[] retainedByIndex = dominatorResult.getRetainedSizes();
        boolean[] isTopLevel = new boolean[graphSize];
        List<MemoryConsumer> consumers = new ArrayList<>();
        for (int i = 0; i < graphSize; i++) {
            if (!objectGraph.isReachableAt(i)) {
                continue;
            }
            long retained = dominatorResult.getRetainedSizeAt(i);
            retainedByIndex[i] = retained;
            int domIndex = dominatorResult.getImmediateDominatorIndexAt(i);
            boolean topLevel = domIndex < 0 || !objectGraph.isReachableAt(domIndex);
            isTopLevel[i] = topLevel;
            if (!topLevel || retained <= 0) {
                continue;
            }
            double percentage = totalShallowHeap == 0 ? 0 : (retained * 100.0 / totalShallowHeap);
            consumers.add(new MemoryConsumer(
                    objectGraph.getObjectIdAt(i),
                    objectGraph.getSemanticClassNameAt(i),
                    1L,
                    retained,
                    percentage
            ));
        }
        // Largest retained first, then cut to topConsumers.
        consumers.sort((a, b) -> Long.compare(b.getRetainedHeapBytes(), a.getRetainedHeapBytes()));
        if (consumers.size() > topConsumers) {
            consumers = new ArrayList<>(consumers.subList(0, topConsumers));
        }
        summary.setTopMemoryConsumers(consumers);

        if (!consumers.isEmpty()) {
            MemoryConsumer top = consumers.get(0);
            summary.setPrimaryHotspot(top.getClassName());
            summary.setEstimatedRetainedHeapBytes(top.getRetainedHeapBytes());
            summary.setEstimatedRetainedHeapPercentage(top.getPercentage());
            // Risk follows the top consumer's share of the heap: above 50% HIGH, above 20% MEDIUM,
            // otherwise LOW; nothing is set when there are no consumers.
            if (top.getPercentage() > 50) {
                summary.setRiskLevel("HIGH");
            } else if (top.getPercentage() > 20) {
                summary.setRiskLevel("MEDIUM");
            } else {
                summary.setRiskLevel("LOW");
            }
        }

        final int SUSPECT_LIMIT = 25;
        final long SIGNIFICANT_PERCENT = 10;
        // A suspect must retain more than 10% of the reachable shallow heap and the threshold is
        // at least 256 KiB: a 100 MiB heap gives 10,485,760 bytes, a 1 MiB heap gives 262,144.
        final long SIGNIFICANT_HEAP = Math.max(256L * 1024, totalShallowHeap * SIGNIFICANT_PERCENT / 100);
        long[] largestChildRetained = new long[graphSize];
        int[] largestChildIndex = new int[graphSize];
        Arrays.fill(largestChildIndex, -1);
        // For each object, its reachable dominator child with the largest retained size, ties
        // keeping the lower index; used to walk toward accumulation points and to measure drops.
        for (int child = 0; child < graphSize; child++) {
            if (!objectGraph.isReachableAt(child)) continue;
            int parent = dominatorResult.getImmediateDominatorIndexAt(child);
            if (parent < 0 || parent >= graphSize) continue;
            long childRetained = retainedByIndex[child];
            if (childRetained > largestChildRetained[parent]) {
                largestChildRetained[parent] = childRetained;
                largestChildIndex[parent] = child;
            }
        }

        int[] topRoots = new int[graphSize];
        int topRootCount = 0;
        for (int i = 0; i < graphSize; i++) {
            if (objectGraph.isReachableAt(i) && isTopLevel[i]) {
                topRoots[topRootCount++] = i;
            }
        }
        Integer[] rootOrder = new Integer[topRootCount];
        for (int i = 0; i < topRootCount; i++) {
            rootOrder[i] = topRoots[i];
        }
        // Largest retained first, ties broken by ascending object ID so the order is repeatable.
        Arrays.sort(rootOrder, (a, b) -> {
            int cmp = Long.compare(retainedByIndex[b], retainedByIndex[a]);
            if (cmp != 0) return cmp;
            return Long.compare(objectGraph.getObjectIdAt(a), objectGraph.getObjectIdAt(b));
        });

        int[] suspectIdx = new int[Math.min(SUSPECT_LIMIT, topRootCount)];
        long[] suspectRetained = new long[suspectIdx.length];
        int suspectCount = 0;
        int firstNonSingle = 0;
        // Roots above the threshold become single-object suspects, up to 25; the roots from
        // firstNonSingle onward are considered only for class groups.
        while (firstNonSingle < topRootCount
                && retainedByIndex[rootOrder[firstNonSingle]] > SIGNIFICANT_HEAP) {
            if (suspectCount < suspectIdx.length) {
                suspectIdx[suspectCount] = rootOrder[firstNonSingle];
                suspectRetained[suspectCount] = retainedByIndex[rootOrder[firstNonSingle]];
                suspectCount++;
            }
            firstNonSingle++;
        }
        boolean fallbackRetentionIslands = false;
        // Insertion sort by retained size, then by lower graph index on ties.
        for (int i = 1; i < suspectCount; i++) {
            int idx = suspectIdx[i];
            long retained = suspectRetained[i];
            int j = i - 1;
            while (j >= 0 && (suspectRetained[j] < retained
                    || (suspectRetained[j] == retained && suspectIdx[j] > idx))) {
                suspectIdx[j + 1] = suspectIdx[j];
                suspectRetained[j + 1] = suspectRetained[j];
                j--;
            }
            suspectIdx[j + 1] = idx;
            suspectRetained[j + 1] = retained;
        }
        ReferencePathFinder pathFinder = new ReferencePathFinder(objectGraph);
        List<LeakSuspectInfo> suspects = new ArrayList<>(suspectCount);
        for (int rank = 0; rank < suspectCount && suspects.size() < SUSPECT_LIMIT; rank++) {
            int index = suspectIdx[rank];
            long objectId = objectGraph.getObjectIdAt(index);
            String className = objectGraph.getSemanticClassNameAt(index);
            String displayClassName = objectGraph.getPathDisplayClassNameAt(index);
            long retained = retainedByIndex[index];
            long shallow = objectGraph.getShallowHeapBytesAt(index);
            double percentage = totalShallowHeap == 0 ? 0 : (retained * 100.0 / totalShallowHeap);
            // The accumulation point is the end of the chain of largest children that each keep at
            // least 70% of their parent's retained size.
            int accumulationIndex = findMatAccumulationPoint(index, objectGraph, retainedByIndex, largestChildIndex);
            long accumulationObjectId = accumulationIndex >= 0 ? objectGraph.getObjectIdAt(accumulationIndex) : objectId;
            String accumulationClass = accumulationIndex >= 0
                    ? objectGraph.getPathDisplayClassNameAt(accumulationIndex)
                    : displayClassName;
            long accumulationRetained = accumulationIndex >= 0 ? retainedByIndex[accumulationIndex] : retained;
            // Paths are searched to the accumulation point rather than to the suspect root itself.
            ReferencePathFinder.PathResult pathResult = pathFinder.findPathsToObject(
                    accumulationObjectId, 32, retainedByIndex, 12);
            // A path root of 0 means no owning-thread text is built.
            String owningThreadText = pathResult.rootObjectId == 0
                    ? "Not available"
                    : describeOwningThread(pathResult.rootObjectId);
            List<ObjectInstanceInfo> instances = new ArrayList<>(1);
            instances.add(new ObjectInstanceInfo(objectId, className, shallow));
            // Drop from the largest child: an accumulation point retaining 80 MB whose largest
            // child retains 50 MB shows a 30 MB drop.
            long dropFromLargestChild = accumulationRetained - largestChildRetained[accumulationIndex >= 0 ? accumulationIndex : index];
            double accumulationPercentage = totalShallowHeap == 0 ? 0 : (accumulationRetained * 100.0 / totalShallowHeap);
            boolean classLoaderCandidate = className != null && className.indexOf("ClassLoader") >= 0 && !isTopLevel[index];
            String description = "One instance of " + displayClassName + " @ 0x"
                    + Long.toHexString(objectId)
                    + " retains " + formatHeapNumber(retained) + " bytes ("
                    + String.format("%.2f%% of total heap). ", percentage)
                    + (classLoaderCandidate
                    ? "This is a significant class-loader retention boundary; it is surfaced even though the immediate dominator is an internal graph node. "
                    : (fallbackRetentionIslands
                    ? "No dominator region crossed the " + SIGNIFICANT_PERCENT + "% leak-significance threshold, so this is shown as an independent retention island for diagnostic visibility. "
                    : "It is a significant dominator retention boundary; nested accumulation branches are evaluated independently when they retain a materially separate region. "));
            if (accumulationIndex >= 0 && accumulationIndex != index) {
                description += "The memory is accumulated at one instance of " + accumulationClass
                        + " @ 0x" + Long.toHexString(accumulationObjectId)
                        + ", which retains " + formatHeapNumber(accumulationRetained)
                        + " bytes (" + String.format("%.2f%%", accumulationPercentage)
                        + "). The accumulation point has a retained-size drop of "
                        + formatHeapNumber(dropFromLargestChild)
                        + " bytes from its largest dominator child.";
            } else {
                description += "It is itself the significant retention boundary. No separate significant accumulation point was found below this dominator.";
            }
            suspects.add(new LeakSuspectInfo(
                    "Problem Suspect " + (suspects.size() + 1),
                    description,
                    className,
                    className,
                    retained,
                    percentage,
                    owningThreadText,
                    pathResult.text,
                    instances,
                    1,
                    100.0,
                    pathResult.paths
            ));
        }

        // The remaining top-level roots, in retained order, grouped by class; LinkedHashMap keeps
        // groups in the order their first member was met.
        Map<String, List<Integer>> groupedMembersByClass = new java.util.LinkedHashMap<>();
        for (int p = firstNonSingle; p < topRootCount; p++) {
            int index = rootOrder[p];
            groupedMembersByClass.computeIfAbsent(objectGraph.getSemanticClassNameAt(index),
                    k -> new ArrayList<>()).add(index);
        }
        List<GroupedSuspectCandidate> groupedCandidates = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> entry : groupedMembersByClass.entrySet()) {
            List<Integer> members = entry.getValue();
            if (members.isEmpty()) continue;
            long groupedRetained = 0;
            for (int index : members) groupedRetained += retainedByIndex[index];
            // A group qualifies when its members together exceed the same threshold, e.g. 300
            // instances of 50,000 bytes (15,000,000) against a 10,485,760-byte threshold.
            if (groupedRetained > SIGNIFICANT_HEAP) {
                groupedCandidates.add(new GroupedSuspectCandidate(entry.getKey(), members, groupedRetained));
            }
        }
        groupedCandidates.sort((a, b) -> Long.compare(b.retainedBytes, a.retainedBytes));
        for (GroupedSuspectCandidate group : groupedCandidates) {
            if (suspects.size() >= SUSPECT_LIMIT) {
                break;
            }
            // The biggest member anchors the reference path and the owning-thread text.
            int biggestIndex = group.members.get(0);
            for (int index : group.members) {
                if (retainedByIndex[index] > retainedByIndex[biggestIndex]) {
                    biggestIndex = index;
                }
            }
            long biggestObjectId = objectGraph.getObjectIdAt(biggestIndex);
            long biggestRetained = retainedByIndex[biggestIndex];
            double percentage = totalShallowHeap == 0 ? 0 : (group.retainedBytes * 100.0 / totalShallowHeap);
            ReferencePathFinder.PathResult pathResult = pathFinder.findPathsToObject(
                    biggestObjectId, 32, retainedByIndex, 12);
            String owningThreadText = pathResult.rootObjectId == 0
                    ? "Not available"
                    : describeOwningThread(pathResult.rootObjectId);
            List<ObjectInstanceInfo> instances = new ArrayList<>();
            for (int index : group.members) {
                instances.add(new ObjectInstanceInfo(
                        objectGraph.getObjectIdAt(index),
                        group.className,
                        objectGraph.getShallowHeapBytesAt(index)
                ));
            }
            String description = group.members.size() + " instances of " + group.className
                    + " collectively retain "
                    + formatHeapNumber(group.retainedBytes) + " bytes ("
                    + String.format("%.2f%% of total heap). ", percentage)
                    + "This is the minimum retained union of the remaining instances after the major individual accumulation points of the same class were reported separately. "
                    + "The biggest remaining instance is @ 0x" + Long.toHexString(biggestObjectId)
                    + " with " + formatHeapNumber(biggestRetained) + " retained bytes.";
            // The dominant-instance share is the biggest member over the group total, 0 for a zero
            // total.
            suspects.add(new LeakSuspectInfo(
                    "Problem Suspect " + (suspects.size() + 1),
                    description,
                    group.className,
                    group.className,
                    group.retainedBytes,
                    percentage,
                    owningThreadText,
                    pathResult.text,
                    instances,
                    group.members.size(),
                    group.retainedBytes == 0 ? 0 : (biggestRetained * 100.0 / group.retainedBytes),
                    pathResult.paths
            ));
        }
        // Singles and groups are merged into one order by retained bytes, and List.sort is stable,
        // so equal sizes keep insertion order; titles are then renumbered from 1.
        suspects.sort((a, b) -> Long.compare(b.getEstimatedHeapBytes(), a.getEstimatedHeapBytes()));
        for (int i = 0; i < suspects.size(); i++) {
            LeakSuspectInfo old = suspects.get(i);
            suspects.set(i, new LeakSuspectInfo(
                    "Problem Suspect " + (i + 1),
                    old.getDescription(),
                    old.getClassName(),
                    old.getLogicalOwnerClass(),
                    old.getEstimatedHeapBytes(),
                    old.getPercentage(),
                    old.getStackTrace(),
                    old.getReferenceTrace(),
                    old.getBiggestInstances(),
                    old.getInstanceCount(),
                    old.getDominantInstancePercentage(),
                    old.getAccumulationPaths()
            ));
        }
        summary.setLeakSuspects(suspects);

        // Root counts per type in first-seen order, including SYSTEM_CLASS roots added by
        // finalizeMatHeapLayout.
        Map<String, Integer> gcRootCounts = new LinkedHashMap<>();
        for (GcRootInfo root : gcRoots) {
            gcRootCounts.merge(root.getRootType(), 1, Integer::sum);
        }
        List<GcRootSummary> summaries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : gcRootCounts.entrySet()) {
            summaries.add(new GcRootSummary(entry.getKey(), entry.getValue()));
        }
        summary.setGcRootSummaries(summaries);
        // The representative map is released here; trackLargestObject would fail if called
        // afterwards.
        representativeObjects.clear();
        representativeObjects = null;
    }

    /**
     * Follows largest dominator children from rootIndex while each child retains at least 70% of
     * its parent, and returns the last node reached. A 100 MB parent with an 80 MB child
     * continues; if that node's largest child holds 60 MB of its 80, the 80 MB node is returned.
     * The walk ends after 200 steps, and an index out of range returns rootIndex.
     */
    private int findMatAccumulationPoint(int rootIndex,
                                         ObjectGraph graph,
                                         long[] retainedByIndex,
                                         int[] largestChildIndex) {
        int current = rootIndex;
        for (int depth = 0; depth < 200; depth++) {
            if (current < 0 || current >= graph.size()) {
                return rootIndex;
            }

            int child = largestChildIndex[current];
            if (child < 0) {
                return current;
            }

            long parentRetained = retainedByIndex[current];
            if (parentRetained <= 0) {
                return current;
            }

            long childRetained = retainedByIndex[child];
            if ((double) childRetained / parentRetained < 0.70d) {
                return current;
            }

            current = child;
        }
        return current;
    }

    /**
     * Thousands separators independent of the default locale, e.g. 1234567 gives "1,234,567".
     */
    private static String formatHeapNumber(long bytes) {
        return String.format(Locale.ROOT, "%,d", bytes);
    }

    /**
     * Among the STACK_TRACE records for this thread serial, returns the frames of the one with the
     * most frames found in stackFrames, the first on ties, leaving out unknown frame IDs; empty
     * when none match.
     */
    private List<StackFrameInfo> resolveThreadStack(int threadSerial) {
        List<StackFrameInfo> best = null;
        for (StackTraceRecord record : stackTraceRecords) {
            if (record.threadSerial != threadSerial) {
                continue;
            }

            List<StackFrameInfo> frames = new ArrayList<>(record.frameIds.size());
            for (Long frameId : record.frameIds) {
                StackFrameInfo frame = stackFrames.get(frameId);
                if (frame != null) {
                    frames.add(frame);
                }
            }

            if (best == null || frames.size() > best.size()) {
                best = frames;
            }
        }
        return best == null ? Collections.emptyList() : best;
    }

    /**
     * Builds one text block for each distinct thread that holds rootObjectId through a
     * thread-bound GC root, giving its name, serial, root type and best stack. Returns an empty
     * string when no such root exists.
     */
    private String describeOwningThread(long rootObjectId) {
        Set<Integer> seenThreads = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder();

        for (GcRootInfo root : gcRoots) {
            if (root.getObjectId() != rootObjectId || root.getThreadSerial() < 0) {
                continue;
            }
            if (!seenThreads.add(root.getThreadSerial())) {
                continue;
            }

            String threadName = threadNameOf(root.getThreadSerial());
            sb.append("Thread \"")
                    .append(threadName)
                    .append("\" (serial ")
                    .append(root.getThreadSerial())
                    .append(", held via ")
                    .append(root.getRootType())
                    .append(")")
                    .append("\n");

            List<StackFrameInfo> frames = resolveThreadStack(root.getThreadSerial());
            if (frames.isEmpty()) {
                sb.append("    <no stack trace captured for this thread>\n");
            } else {
                for (StackFrameInfo frame : frames) {
                    sb.append("    at ").append(frame.toDisplayString()).append("\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * One qualifying class group: its class name, the graph indices of its members in retained
     * order, and their summed retained bytes.
     */
    private static class GroupedSuspectCandidate {
        final String className;
        final List<Integer> members;
        final long retainedBytes;

        GroupedSuspectCandidate(String className, List<Integer> members, long retainedBytes) {
            this.className = className;
            this.members = members;
            this.retainedBytes = retainedBytes;
        }
    }

    /**
     * The START_THREAD name of a thread, else its Thread.name read from the heap (dumps the JVM
     * writes itself, through jcmd or on OutOfMemoryError, have no START_THREAD records), else
     * "Thread-N".
     */
    private String threadNameOf(int threadSerial) {
        StartedThread startedThread = startedThreads.get(threadSerial);
        if (startedThread != null) {
            return startedThread.threadName;
        }
        long threadObjectId = threadSerialToObjectId.getOrDefault(threadSerial, 0L);
        int index = threadObjectId == 0L ? -1 : objectGraph.getObjectIndex(threadObjectId);
        String heapName = index < 0 ? null : objectGraph.getThreadNameAt(index);
        return heapName != null ? heapName : "Thread-" + threadSerial;
    }

    /**
     * Builds one ThreadInfo per STACK_TRACE record that has at least one resolvable frame, ordered
     * by stack line count, largest first. All of them are stored, the first topThreads as the top
     * list, and state counts are kept in first-seen order of state.
     */
    private void fillThreadSummary(HeapSummary summary, int topThreads) {
        List<ThreadInfo> threads = new ArrayList<>();
        int skippedEmpty = 0;

        for (StackTraceRecord record : stackTraceRecords) {
            List<StackFrameInfo> frames = new ArrayList<>();
            for (Long frameId : record.frameIds) {
                StackFrameInfo frame = stackFrames.get(frameId);
                if (frame != null) frames.add(frame);
            }
            if (frames.isEmpty()) {
                skippedEmpty++;
                continue;
            }
            ThreadInfo threadInfo = new ThreadInfo();
            threadInfo.setThreadSerialNumber(record.threadSerial);
            threadInfo.setThreadName(threadNameOf(record.threadSerial));
            threadInfo.setStackFrames(frames);
            // Frame 0 of the record is taken as the top method.
            threadInfo.setTopMethod(frames.get(0).toDisplayString());
            threadInfo.setState(detectThreadState(frames));

            threads.add(threadInfo);
        }

        StartUtil.printStr("Thread processing: " + threads.size() + " threads with stacks, " + skippedEmpty + " skipped (empty)");

        threads.sort((a, b) -> Integer.compare(b.getStackLineCount(), a.getStackLineCount()));

        summary.setThreadCount(threads.size());
        summary.setAllThreads(new ArrayList<>(threads));

        if (threads.size() > topThreads) {
            StartUtil.printStr("Thread limiting: Showing top " + topThreads + " of " + threads.size() + " threads");
            summary.setTopThreads(new ArrayList<>(threads.subList(0, topThreads)));
        } else {
            StartUtil.printStr("Thread limiting: Showing all " + threads.size() + " threads (limit: " + topThreads + ")");
            summary.setTopThreads(new ArrayList<>(threads));
        }

        Map<String, Integer> stateCounts = new LinkedHashMap<>();
        for (ThreadInfo thread : threads) {
            stateCounts.merge(thread.getState(), 1, Integer::sum);
        }
        List<ThreadStateSummary> summaries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : stateCounts.entrySet()) {
            double percentage = threads.isEmpty() ? 0 : (entry.getValue() * 100.0 / threads.size());
            summaries.add(new ThreadStateSummary(entry.getKey(), entry.getValue(), percentage));
        }
        summary.setThreadStateSummaries(summaries);
    }

    /**
     * Derives a state from frame text; the first matching rule wins, so a stack containing both
     * Object.wait and Thread.sleep is WAITING.
     */
    private String detectThreadState(List<StackFrameInfo> frames) {
        StringBuilder sb = new StringBuilder();
        for (StackFrameInfo frame : frames) {
            sb.append(frame.toDisplayString()).append("\n");
        }
        String stack = sb.toString();
        if (stack.contains("OutOfMemoryError")) {
            return "ERROR / OOM";
        }
        if (stack.contains("Object.wait")) {
            return "WAITING";
        }
        if (stack.contains("Thread.sleep")) {
            return "TIMED_WAITING";
        }
        if (stack.contains("Unsafe.park")) {
            return "WAITING / PARKED";
        }
        if (stack.contains("socketAccept") || stack.contains("readBytes")) {
            return "BLOCKED / IO WAIT";
        }
        return "RUNNABLE / UNKNOWN";
    }

    /**
     * Reads bytes up to a zero byte and maps each to the char of the same value, so non-ASCII
     * bytes read as Latin-1; end of stream throws.
     */
    private String readNullTerminatedString(InputStream input) throws IOException {
        StringBuilder sb = new StringBuilder();

        while (true) {
            int b = readByte(input);

            if (b == 0) {
                break;
            }

            sb.append((char) b);
        }

        return sb.toString();
    }

    /**
     * Single byte 0..255; end of stream throws EOFException, so every read helper fails rather
     * than returning partial data.
     */
    private int readByte(InputStream input) throws IOException {
        int value = input.read();

        if (value < 0) {
            throw new EOFException("Unexpected EOF while reading HPROF record");
        }

        return value;
    }

    /**
     * Big-endian u4; values with the top bit set come back negative, which readUnsignedInt
     * corrects.
     */
    private int readInt(InputStream input) throws IOException {
        return (readByte(input) << 24)
                | (readByte(input) << 16)
                | (readByte(input) << 8)
                | readByte(input);
    }

    /**
     * Big-endian u8.
     */
    private long readLong(InputStream input) throws IOException {
        return ((long) readByte(input) << 56)
                | ((long) readByte(input) << 48)
                | ((long) readByte(input) << 40)
                | ((long) readByte(input) << 32)
                | ((long) readByte(input) << 24)
                | ((long) readByte(input) << 16)
                | ((long) readByte(input) << 8)
                | readByte(input);
    }

    /**
     * Bytes FF FF FF FF give 4,294,967,295 rather than -1.
     */
    private long readUnsignedInt(InputStream input) throws IOException {
        return Integer.toUnsignedLong(readInt(input));
    }

    /**
     * Big-endian u2, 0..65535.
     */
    private int readUnsignedShort(InputStream input) throws IOException {
        return (readByte(input) << 8) | readByte(input);
    }

    /**
     * Big-endian ID of identifierSize bytes; 4-byte IDs are zero-extended and so never negative,
     * while 8-byte IDs may be.
     */
    private long readId(InputStream input) throws IOException {
        long id = 0;

        for (int i = 0; i < identifierSize; i++) {
            id = (id << 8) | readByte(input);
        }

        return id;
    }

    /**
     * InputStream.skip may skip fewer bytes or none; when it skips nothing, one byte is read
     * instead, which either makes progress or throws at end of stream. Zero or negative counts do
     * nothing.
     */
    private void skipFully(InputStream input, long bytes) throws IOException {
        long remaining = bytes;

        while (remaining > 0) {
            long skipped = input.skip(remaining);

            if (skipped <= 0) {
                readByte(input);
                skipped = 1;
            }

            remaining -= skipped;
        }
    }

    /**
     * Width in the file for a type code: references take identifierSize, the primitives 1, 2, 4 or
     * 8. Unknown codes give 0, so they consume no bytes.
     */
    private int valueSize(int type) {
        switch (type) {
            case 2:
                return identifierSize;

            case 4:
            case 8:
                return 1;

            case 5:
            case 9:
                return 2;

            case 6:
            case 10:
                return 4;

            case 7:
            case 11:
                return 8;

            default:
                return 0;
        }
    }

    /**
     * Display name for an element type code; the codes match those primitiveArrayTypeFromName
     * returns.
     */
    private String primitiveArrayName(int type) {
        switch (type) {
            case 4:
                return "boolean[]";

            case 5:
                return "char[]";

            case 6:
                return "float[]";

            case 7:
                return "double[]";

            case 8:
                return "byte[]";

            case 9:
                return "short[]";

            case 10:
                return "int[]";

            case 11:
                return "long[]";

            default:
                return "primitive[]";
        }
    }

    /**
     * Per-class tally: count and shallow bytes accumulate as objects are added; instanceSize is
     * the size given when the entry was created or last updated by a CLASS_DUMP.
     */
    private static class ClassStats {
        String className;
        int instanceSize;
        long objectCount;
        long shallowHeapBytes;

        ClassStats(String className, int instanceSize) {
            this.className = className;
            this.instanceSize = instanceSize;
        }
    }

    /**
     * One CLASS_DUMP's layout. staticFieldSize is summed in size-model widths,
     * calculatedInstanceSize is filled by finalizeMatHeapLayout, and fields lists only this
     * class's declared instance fields in file order.
     */
    private static class ClassLayout {
        final long classId;
        final long superClassId;
        final long classLoaderId;
        final String className;
        final int instanceSize;
        long staticFieldSize;
        int calculatedInstanceSize;
        boolean hasInstanceDump;
        final List<FieldLayout> fields = new ArrayList<>();

        ClassLayout(long classId, long superClassId, long classLoaderId, String className, int instanceSize) {
            this.classId = classId;
            this.superClassId = superClassId;
            this.classLoaderId = classLoaderId;
            this.className = className;
            this.instanceSize = instanceSize;
        }
    }

    /**
     * One instance field; offset is a position in a flattened layout and is rewritten whenever
     * buildFlattenedLayout runs for a class containing it.
     */
    static class FieldLayout {
        final long fieldNameId;
        final int type;
        int offset;

        FieldLayout(long fieldNameId, int type) {
            this.fieldNameId = fieldNameId;
            this.type = type;
        }

        /**
         * Same widths as valueSize, with the ID width passed in because this nested class is
         * static.
         */
        int size(int identifierSize) {
            switch (type) {
                case 2:
                    return identifierSize;

                case 4:
                case 8:
                    return 1;

                case 5:
                case 9:
                    return 2;

                case 6:
                case 10:
                    return 4;

                case 7:
                case 11:
                    return 8;

                default:
                    return 0;
            }
        }
    }


    /**
     * A START_THREAD record's serial, thread object ID and resolved name.
     */
    private static class StartedThread {
        final int threadSerial;
        final long threadObjectId;
        final String threadName;

        StartedThread(int threadSerial, long threadObjectId, String threadName) {
            this.threadSerial = threadSerial;
            this.threadObjectId = threadObjectId;
            this.threadName = threadName;
        }
    }

    /**
     * A STACK_TRACE record with frame IDs in record order; frame 0 is the one reported as the top
     * method.
     */
    private static class StackTraceRecord {
        final int stackTraceSerial;
        final int threadSerial;
        final List<Long> frameIds;

        StackTraceRecord(int stackTraceSerial, int threadSerial, List<Long> frameIds) {
            this.stackTraceSerial = stackTraceSerial;
            this.threadSerial = threadSerial;
            this.frameIds = frameIds;
        }
    }

}
