/*
 * Builds a compact in-memory object graph while a heap dump is parsed. Objects are appended one at
 * a time with their class and shallow size, and each object's outgoing references are written as
 * raw ids to a temporary spool file while that object is the newest one. finalizeReferences() then
 * resolves the spooled ids and the deferred id-to-id edges into dense indices, stored as
 * compressed-sparse-row arrays, and drops any target that was never added. Callers then mark roots
 * and reachability in the flag byte, may compact away unreachable objects, and may build an
 * incoming-edge index over reachable objects for path and label queries.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class ObjectGraph {
    /**
     * Bit flags packed into flags[index]: bit 0 marks a GC root and bit 1 marks a reachable
     * object, so both can be set on the same object.
     */
    private static final byte FLAG_ROOT = 1;
    private static final byte FLAG_REACHABLE = 1 << 1;

    private int identifierSize = 8;
    private int pointerSize = 8;
    private int refSize = 8;
    private int objectAlign = 8;
    /**
     * True when the identifier size is 4. It switches ids, the id-to-index map and the spool
     * records to 32-bit ints, and ids are read back as unsigned so they match getObjectIdAt.
     */
    private boolean compactIds;

    private long[] objectIds64 = new long[1 << 10];
    private int[] objectIds32;

    // Class is integer-indexed
    private int[] classIndexAt = new int[1 << 10];
    /**
     * Every per-object array below is indexed by insertion order. ensureObjectCapacity grows them
     * together, using classIndexAt.length as the shared capacity.
     */
    private long[] shallowSizes = new long[1 << 10];

    /**
     * A value of -1 means no length was recorded, and getPathDisplayClassNameAt then estimates the
     * length from the shallow size.
     */
    private int[] arrayLengths = new int[1 << 10];
    private byte[] arrayKinds = new byte[1 << 10];
    private byte[] arrayTypes = new byte[1 << 10];
    private byte[] flags = new byte[1 << 10];

    // Temporary raw edge spool: edges are written to a temp file while parsing
    // and resolved into CSR arrays in finalizeReferences().
    private int[] edgeStart = new int[(1 << 10) + 1];
    /**
     * Before finalization this holds the raw spooled edge count per object. During finalization it
     * is reused, first as the resolved count and then as a write cursor, and afterwards it is set
     * to null.
     */
    private int[] edgeCount = new int[1 << 10];
    private Path rawEdgeFile;
    private DataOutputStream rawEdgeOut;
    /**
     * Total number of records written to the spool. edgeStart[i] holds this value at the time
     * object i was added, so object i's records span edgeStart[i] up to the next object's start,
     * or up to this total for the last object.
     */
    private int rawEdgeSize;
    /**
     * Resolved outgoing targets as object indices, in CSR order. edgeLabels is parallel to it, and
     * edgeStart[i] up to edgeStart[i + 1] gives object i's slice.
     */
    private int[] edges;
    private short[] edgeLabels;
    private int[] incomingStart;
    private int[] incomingEdges;
    private short[] incomingLabels;
    /**
     * Edges recorded by object id instead of by current index. They can name a source that is not
     * the newest object, or one not added yet, and they are resolved only in finalizeReferences().
     */
    private long[] deferredSourceIds = new long[1 << 10];
    private long[] deferredTargetIds = new long[1 << 10];
    private short[] deferredLabels = new short[1 << 10];
    private int deferredEdgeCount;
    /**
     * Interns label strings into short ids. Id 0 means no label, and id k maps to
     * referenceLabels.get(k - 1).
     */
    private final Map<String, Short> referenceLabelIds = new HashMap<>(256);
    private final ArrayList<String> referenceLabels = new ArrayList<>(256);
    
    // Integer-indexed class mapping
    private final PrimitiveLongIntMap classIndexById = new PrimitiveLongIntMap(1 << 14);
    private final ArrayList<String> classNamesByIndex = new ArrayList<>(10000);
    /**
     * Maps a dense class index back to its class id. It grows by about 1.5x in classIndex().
     */
    private long[] classIdsByIndex = new long[1 << 10];

    private PrimitiveLongIntMap objectIdToIndex64 = new PrimitiveLongIntMap(1 << 10);
    private PrimitiveIntIntMap objectIdToIndex32;

    private final Map<Long, String> threadNamesByObjectId = new HashMap<>(512);
    private final Map<Long, String> representedClassNamesByObjectId = new HashMap<>(1 << 14);
    private int size;
    /**
     * Once this is true, addReference and addDeferredReference throw, and outgoing counts come
     * from edgeStart instead of edgeCount.
     */
    private boolean referencesFinalized;

    public void setIdentifierSize(int identifierSize) {
        // The id width decides the array types and the spool record format, so it cannot change
        // after any object has been stored.
        if (size != 0) {
            throw new IllegalStateException("Identifier size must be configured before objects");
        }
        this.identifierSize = identifierSize;
        this.compactIds = identifierSize == 4;
        if (compactIds) {
            objectIds32 = new int[objectIds64.length];
            objectIds64 = null;
            objectIdToIndex32 = new PrimitiveIntIntMap(1 << 10);
            objectIdToIndex64 = null;
        }
        try {
            // The spool is opened only here, so this must run before the first reference is added.
            // Records are an int or a long target id followed by a short label.
            rawEdgeFile = Files.createTempFile("hprof-analyzer-edges-", compactIds ? ".i32" : ".i64");
            rawEdgeFile.toFile().deleteOnExit();
            rawEdgeOut = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(rawEdgeFile), 8 << 20));
        } catch (IOException ioe) {
            throw new IllegalStateException("Unable to create temporary edge spool", ioe);
        }
    }

    public void reserveObjects(int expected) {
        // Preallocation happens only on an empty graph and only when it would enlarge capacity.
        // The arrays are replaced rather than copied, which is why objects must not exist yet.
        if (size != 0 || expected <= classIndexAt.length) {
            return;
        }
        int cap = Math.max(1 << 10, expected);
        if (compactIds) objectIds32 = new int[cap];
        else objectIds64 = new long[cap];
        classIndexAt = new int[cap];
        shallowSizes = new long[cap];
        arrayLengths = new int[cap];
        arrayKinds = new byte[cap];
        java.util.Arrays.fill(arrayKinds, (byte) -1);
        arrayTypes = new byte[cap];
        flags = new byte[cap];
        edgeCount = new int[cap];
        edgeStart = new int[cap + 1];
        if (compactIds) objectIdToIndex32 = new PrimitiveIntIntMap(cap);
        else objectIdToIndex64 = new PrimitiveLongIntMap(cap);
    }

    /**
     * Returns the dense index for a class id and assigns the next index on first sight. The first
     * name given for an id sticks, and a null name becomes a placeholder built from the id.
     */
    private int classIndex(long classId, String className) {
        int existing = classIndexById.getOrDefault(classId, -1);
        if (existing >= 0) return existing;
        
        int idx = classNamesByIndex.size();
        classIndexById.put(classId, idx);
        classNamesByIndex.add(className != null ? className : "unknown.class." + classId);
        if (idx >= classIdsByIndex.length) classIdsByIndex = java.util.Arrays.copyOf(classIdsByIndex, classIdsByIndex.length + (classIdsByIndex.length >> 1) + 1);
        classIdsByIndex[idx] = classId;
        return idx;
    }

    /**
     * Appends one object and returns its index. References for it must be added before the next
     * addObject call, because the spool groups records by the object that was current when they
     * were written.
     */
    public int addObject(long objectId, long classId, String className, long shallowSize) {
        ensureObjectCapacity(size + 1);
        int index = size++;
        if (compactIds) objectIds32[index] = (int) objectId;
        else objectIds64[index] = objectId;
        
        classIndexAt[index] = classIndex(classId, className);
        shallowSizes[index] = Math.max(0, shallowSize);
        arrayLengths[index] = -1;
        arrayKinds[index] = (byte) -1;
        arrayTypes[index] = (byte) -1;
        // Records where this object's spool records begin. finalizeReferences uses the gap to the
        // next object's start to know how many records to read for it.
        edgeStart[index] = rawEdgeSize;
        edgeCount[index] = 0;
        
        if (compactIds) objectIdToIndex32.put((int)objectId, index);
        else objectIdToIndex64.put(objectId, index);

        // A class id of 0 adds no edge. Any other class id gets a "<class>" edge, so the class
        // object becomes reachable from its instances once it is resolved.
        if (classId != 0) addReference(index, classId, "<class>");
        return index;
    }

    public void addReference(int sourceIndex, long targetObjectId) {
        addReference(sourceIndex, targetObjectId, null);
    }

    /**
     * A target id of 0 is ignored silently. Otherwise one spool record is written and the current
     * object's raw count grows by one, even if the target never turns up. Such edges are dropped
     * later.
     */
    public void addReference(int sourceIndex, long targetObjectId, String referenceLabel) {
        if (targetObjectId == 0) return;
        if (referencesFinalized) throw new IllegalStateException("References already finalized");
        if (sourceIndex < 0 || sourceIndex >= size) throw new IndexOutOfBoundsException();
        // The source must be the object added last, so spool records stay contiguous per object
        // and in index order.
        if (sourceIndex != size - 1) throw new IllegalStateException("References must be appended while parsing the current object");
        short label = labelId(referenceLabel);
        try {
            if (compactIds) rawEdgeOut.writeInt((int) targetObjectId);
            else rawEdgeOut.writeLong(targetObjectId);
            rawEdgeOut.writeShort(label);
        } catch (IOException ioe) {
            throw new IllegalStateException("Failed writing temporary edge spool", ioe);
        }
        rawEdgeSize++;
        edgeCount[sourceIndex]++;
    }

    /**
     * Only a source id of 0 is rejected here. A zero or unknown target is kept, and it is
     * discarded at finalization when either end fails to resolve.
     */
    public void addDeferredReference(long sourceObjectId, long targetObjectId, String referenceLabel) {
        if (sourceObjectId == 0) return;
        if (referencesFinalized) throw new IllegalStateException("References already finalized");
        ensureDeferredCapacity(deferredEdgeCount + 1);
        deferredSourceIds[deferredEdgeCount] = sourceObjectId;
        deferredTargetIds[deferredEdgeCount] = targetObjectId;
        deferredLabels[deferredEdgeCount] = labelId(referenceLabel);
        deferredEdgeCount++;
    }

    private void ensureDeferredCapacity(int required) {
        if (required <= deferredSourceIds.length) return;
        // Grows the three deferred arrays together by about 1.5x. For example, 1024 becomes 1537,
        // and growth repeats until the required size fits.
        int n = deferredSourceIds.length + (deferredSourceIds.length >> 1) + 1;
        while (n < required) n = n + (n >> 1) + 1;
        deferredSourceIds = java.util.Arrays.copyOf(deferredSourceIds, n);
        deferredTargetIds = java.util.Arrays.copyOf(deferredTargetIds, n);
        deferredLabels = java.util.Arrays.copyOf(deferredLabels, n);
    }

    private short labelId(String label) {
        if (label == null || label.isEmpty()) return 0;
        Short existing = referenceLabelIds.get(label);
        if (existing != null) return existing;
        // When the label table is full, new labels fall back to id 0, so they read back as null.
        // Labels already interned keep their ids.
        if (referenceLabels.size() >= Short.MAX_VALUE - 1) return 0;
        short id = (short) (referenceLabels.size() + 1);
        referenceLabels.add(label);
        referenceLabelIds.put(label, id);
        return id;
    }

    private String labelText(short id) {
        // Masks the short to an unsigned value, so a negative short never indexes the list. Ids
        // outside 1 to the list size give null.
        int value = id & 0xffff;
        return value > 0 && value <= referenceLabels.size() ? referenceLabels.get(value - 1) : null;
    }

    /**
     * Turns the spool into CSR arrays in two passes over the file. It works in two passes because
     * the final offsets depend on how many targets resolve. The file is deleted whether or not
     * this succeeds, and calling it again does nothing.
     */
    public void finalizeReferences() {
        if (referencesFinalized) return;
        try {
            if (rawEdgeOut != null) {
                rawEdgeOut.flush();
                rawEdgeOut.close();
                rawEdgeOut = null;
            }
            try (DataInputStream rawIn = new DataInputStream(new BufferedInputStream(Files.newInputStream(rawEdgeFile), 8 << 20))) {
                // First pass: for each object in index order, read exactly its raw record count
                // and count only the targets that map to a known object index.
                for (int source = 0; source < size; source++) {
                    int rawEnd = source + 1 < size ? edgeStart[source + 1] : rawEdgeSize;
                    int rawCount = rawEnd - edgeStart[source];
                    int validCount = 0;
                    for (int j = 0; j < rawCount; j++) {
                        long id;
                        if (compactIds) id = rawIn.readInt() & 0xFFFFFFFFL;
                        else {
                            id = rawIn.readLong();
                        }
                        rawIn.readShort();
                        if (getObjectIndex(id) >= 0) validCount++;
                    }
                    edgeCount[source] = validCount;
                }
            }
            // Deferred edges add to their source's count only when both ids resolve. The same
            // check is repeated in the fill loop below, so the counts and the writes agree.
            for (int i = 0; i < deferredEdgeCount; i++) {
                int source = getObjectIndex(deferredSourceIds[i]);
                int target = getObjectIndex(deferredTargetIds[i]);
                if (source >= 0 && target >= 0) edgeCount[source]++;
            }
            // Prefix sums give each object's final start offset. For example, counts 2, 0 and 3
            // give starts 0, 2, 2 and 5. The total is checked against the int range because the
            // CSR arrays are int-indexed.
            int[] finalEdgeStart = new int[size + 1];
            long totalEdges = 0;
            for (int i = 0; i < size; i++) {
                totalEdges += edgeCount[i];
                if (totalEdges > Integer.MAX_VALUE) {
                    throw new IOException("Too many resolved edges for int-based CSR: " + totalEdges);
                }
                finalEdgeStart[i + 1] = (int) totalEdges;
            }
            int finalEdgeCount = (int) totalEdges;
            edges = new int[finalEdgeCount];
            edgeLabels = new short[finalEdgeCount];
            try (DataInputStream rawIn = new DataInputStream(new BufferedInputStream(Files.newInputStream(rawEdgeFile), 8 << 20))) {
                for (int source = 0; source < size; source++) {
                    int rawEnd = source + 1 < size ? edgeStart[source + 1] : rawEdgeSize;
                    int rawCount = rawEnd - edgeStart[source];
                    // Second pass: the same order and the same resolution test as the counting
                    // pass, so the resolved records land exactly in this object's slice.
                    int dst = finalEdgeStart[source];
                    for (int j = 0; j < rawCount; j++) {
                        long id;
                        if (compactIds) id = rawIn.readInt() & 0xFFFFFFFFL; else id = rawIn.readLong();
                        short label = rawIn.readShort();
                        int target = getObjectIndex(id);
                        if (target >= 0) {
                            edges[dst] = target;
                            edgeLabels[dst] = label;
                            dst++;
                        }
                    }
                    // Keeps the position just past the spooled edges, which is an absolute offset
                    // and not a count. The deferred loop below uses it as the cursor for appending
                    // that source's deferred edges.
                    edgeCount[source] = dst;
                }
            }
            for (int i = 0; i < deferredEdgeCount; i++) {
                int source = getObjectIndex(deferredSourceIds[i]);
                int target = getObjectIndex(deferredTargetIds[i]);
                if (source < 0 || target < 0) continue;
                // Deferred edges fill the space left after each source's spooled edges. The
                // pass-one counts reserved exactly this many slots per source.
                int dst = edgeCount[source]++;
                edges[dst] = target;
                edgeLabels[dst] = deferredLabels[i];
            }
            // From here on edgeStart holds final CSR offsets with size + 1 entries, replacing the
            // raw spool offsets.
            edgeStart = finalEdgeStart;
        } catch (IOException ioe) {
            throw new IllegalStateException("Failed resolving temporary edge spool", ioe);
        } finally {
            if (rawEdgeFile != null) {
                try { Files.deleteIfExists(rawEdgeFile); } catch (IOException ignored) {}
                rawEdgeFile = null;
            }
        }
        deferredSourceIds = null;
        deferredTargetIds = null;
        deferredLabels = null;
        deferredEdgeCount = 0;
        // The raw counts and deferred buffers are no longer needed once edgeStart describes the
        // CSR layout.
        edgeCount = null;
        referencesFinalized = true;
    }

    public void setThreadName(long objectId, String threadName) { if(objectId!=0 && threadName!=null && !threadName.isEmpty()) threadNamesByObjectId.put(objectId, threadName); }
    public String getThreadNameAt(int index) { return threadNamesByObjectId.get(getObjectIdAt(index)); }
    public void setRepresentedClassName(long objectId, String className) {
        if (objectId != 0 && className != null && !className.isEmpty()) {
            representedClassNamesByObjectId.put(objectId, className);
        }
    }

    /**
     * A thread name takes priority. Otherwise a java/lang/Class object shows the class it
     * represents, in dotted form. Any other object gives null.
     */
    public String getDisplayNameAt(int index) {
        String thread = getThreadNameAt(index);
        if (thread != null && !thread.isEmpty()) return thread;
        String represented = representedClassNamesByObjectId.get(getObjectIdAt(index));
        return represented == null ? null : humanizeClassName(represented);
    }

    /**
     * For java/lang/Class instances this returns the represented class name, which is kept in its
     * raw form. Any other object returns its own raw class name.
     */
    public String getSemanticClassNameAt(int index) {
        String raw = getClassNameAt(index);
        if ("java/lang/Class".equals(raw)) {
            String represented = representedClassNamesByObjectId.get(getObjectIdAt(index));
            if (represented != null && !represented.isEmpty()) return represented;
        }
        return raw;
    }

    public boolean isSemanticClassObjectAt(int index) {
        return "java/lang/Class".equals(getClassNameAt(index))
                && representedClassNamesByObjectId.containsKey(getObjectIdAt(index));
    }

    /**
     * Builds a readable type for path output. For example, "[I" with a recorded length of 10 gives
     * "int[][10]", and a Class object for "java/util/List" gives "class java.util.List".
     */
    public String getPathDisplayClassNameAt(int index) {
        String raw = getClassNameAt(index);
        if (raw == null) return "unknown.class";
        String type = humanizeClassName(raw);
        if (raw.startsWith("[")) {
            // A stored length of -1, or metadata that has been released, falls back to estimating
            // the length from the shallow size.
            long length = getArrayLengthAt(index) >= 0 ? getArrayLengthAt(index) : deriveArrayLength(raw, getShallowHeapBytesAt(index));
            if (length >= 0) type = type + "[" + length + "]";
        }
        if ("java/lang/Class".equals(raw)) {
            String represented = representedClassNamesByObjectId.get(getObjectIdAt(index));
            if (represented != null && !represented.isEmpty()) {
                type = "class " + humanizeClassName(represented);
            }
        }
        return type;
    }

    private long alignUp(long value, int alignment) {
        long remainder = value % alignment;
        return remainder == 0 ? value : value + alignment - remainder;
    }

    private long deriveArrayLength(String rawClassName, long shallow) {
        // Subtracts an aligned array header of pointer size plus a 4-byte length. For example,
        // with pointerSize 8 and objectAlign 8 the header is alignUp(12, 8) = 16, so a "[I" of 56
        // bytes gives (56 - 16) / 4 = 10 elements.
        long payload = shallow - alignUp(pointerSize + 4L, objectAlign);
        if (payload < 0) return -1;
        // Object arrays and nested arrays hold references, so the payload is divided by
        // identifierSize. For example, 40 payload bytes with 8-byte ids gives 5.
        if (rawClassName.startsWith("[L") || rawClassName.startsWith("[[")) {
            return identifierSize <= 0 ? -1 : payload / identifierSize;
        }
        if (rawClassName.length() < 2 || rawClassName.charAt(0) != '[') {
            return -1;
        }
        int elementSize;
        switch (rawClassName.charAt(1)) {
            case 'Z':
            case 'B':
                elementSize = 1;
                break;
            case 'C':
            case 'S':
                elementSize = 2;
                break;
            case 'F':
            case 'I':
                elementSize = 4;
                break;
            case 'D':
            case 'J':
                elementSize = 8;
                break;
            default:
                // An unknown element code is treated as a reference-sized element.
                return identifierSize <= 0 ? -1 : payload / identifierSize;
        }
        return payload / elementSize;
    }

    /**
     * Converts a JVM descriptor or a slash-separated name to source form. For example,
     * "[[Ljava/lang/String;" becomes "java.lang.String[][]", "[J" becomes "long[]", and
     * "java/util/Map" becomes "java.util.Map".
     */
    private static String humanizeClassName(String raw) {
        if (raw == null || raw.isEmpty()) return raw;
        if (!raw.startsWith("[")) return raw.replace('/', '.');

        int dimensions = 0;
        while (dimensions < raw.length() && raw.charAt(dimensions) == '[') dimensions++;
        // A string made only of '[' characters has no element type, so it is returned unchanged.
        if (dimensions >= raw.length()) return raw;

        String base;
        switch (raw.charAt(dimensions)) {
            case 'Z': base = "boolean"; break;
            case 'B': base = "byte"; break;
            case 'C': base = "char"; break;
            case 'S': base = "short"; break;
            case 'I': base = "int"; break;
            case 'J': base = "long"; break;
            case 'F': base = "float"; break;
            case 'D': base = "double"; break;
            case 'L': {
                int semicolon = raw.indexOf(';', dimensions);
                // Takes the text between 'L' and ';'. If there is no semicolon, everything after
                // 'L' is used.
                base = (semicolon > dimensions ? raw.substring(dimensions + 1, semicolon) : raw.substring(dimensions + 1))
                        .replace('/', '.');
                break;
            }
            default:
                return raw.replace('/', '.');
        }

        StringBuilder result = new StringBuilder(base);
        for (int i = 0; i < dimensions; i++) result.append("[]");
        return result.toString();
    }

    /**
     * Returns -1 for an id that was never added. In 32-bit mode the id is truncated to an int
     * before lookup, matching how it was stored.
     */
    public int getObjectIndex(long objectId) { return compactIds ? objectIdToIndex32.getOrDefault((int)objectId, -1) : objectIdToIndex64.getOrDefault(objectId, -1); }
    /**
     * In 32-bit mode the stored int is widened as unsigned, so ids at or above 2^31 come back
     * positive.
     */
    public long getObjectIdAt(int index) { return compactIds ? objectIds32[index] & 0xFFFFFFFFL : objectIds64[index]; }
    public long getClassIdAt(int index) { return classIdsByIndex[classIndexAt[index]]; }
    public String getClassNameAt(int index) { 
        int classIndex = classIndexAt[index];
        return classIndex >= 0 && classIndex < classNamesByIndex.size() ? classNamesByIndex.get(classIndex) : "unknown.class"; 
    }
    public long getShallowHeapBytesAt(int index) { return shallowSizes[index]; }
    public void setShallowHeapBytesAt(int index, long value) { shallowSizes[index] = Math.max(0, value); }
    public void setArrayMetadataAt(int index, int length, byte kind) { setArrayMetadataAt(index, length, kind, (byte) -1); }
    public void setArrayMetadataAt(int index, int length, byte kind, byte type) {
        arrayLengths[index] = length;
        arrayKinds[index] = kind;
        arrayTypes[index] = type;
    }
    public int getArrayLengthAt(int index) { return arrayLengths == null ? -1 : arrayLengths[index]; }
    public byte getArrayKindAt(int index) { return arrayKinds == null ? (byte) -1 : arrayKinds[index]; }
    public byte getArrayTypeAt(int index) { return arrayTypes == null ? (byte) -1 : arrayTypes[index]; }
    public void releaseArrayMetadata() {
        arrayLengths = null;
        arrayKinds = null;
        arrayTypes = null;
    }
    public void setHeapLayout(int pointerSize, int refSize, int objectAlign) {
        if (pointerSize <= 0 || refSize <= 0 || objectAlign <= 0) throw new IllegalArgumentException("Invalid heap layout");
        this.pointerSize = pointerSize;
        this.refSize = refSize;
        this.objectAlign = objectAlign;
    }
    public int size() { return size; }

    public boolean isReachableAt(int index) { return (flags[index] & FLAG_REACHABLE) != 0; }
    public void markReachableAt(int index) { flags[index] |= FLAG_REACHABLE; }
    public boolean isGcRootAt(int index) { return (flags[index] & FLAG_ROOT) != 0; }
    public void markGcRoot(int index) { flags[index] |= FLAG_ROOT; }

    /**
     * Before finalization this reports the raw spooled count for the object, including targets
     * that may later fail to resolve.
     */
    public int getOutgoingCountAt(int index) { return referencesFinalized ? edgeStart[index + 1] - edgeStart[index] : edgeCount[index]; }
    public int getOutgoingTargetAt(int index, int offset) { return edges[edgeStart[index] + offset]; }
    public int[] getOutgoingEdges() { return edges; }
    public int[] getEdgeStart() { return edgeStart; }

    /**
     * Builds a reverse CSR using only edges whose source and target are both reachable, with a
     * counting pass followed by a fill pass. Reachability flags must already be set, or the result
     * is empty.
     */
    public void buildIncomingReferencesForReachableOnly() {
        if (!referencesFinalized) finalizeReferences();
        int[] counts = new int[size];
        for (int s = 0; s < size; s++) {
            if (!isReachableAt(s)) continue;
            for (int p = edgeStart[s]; p < edgeStart[s + 1]; p++) {
                int t = edges[p];
                if (isReachableAt(t)) counts[t]++;
            }
        }
        incomingStart = new int[size + 1];
        for (int i = 0; i < size; i++) {
            incomingStart[i + 1] = incomingStart[i] + counts[i];
        }
        int incomingCount = incomingStart[size];
        incomingEdges = new int[incomingCount];
        incomingLabels = new short[incomingCount];
        // counts is reused as a per-target write cursor, starting at each target's incomingStart
        // offset.
        for (int i = 0; i < size; i++) counts[i] = incomingStart[i];
        for (int s = 0; s < size; s++) {
            if (!isReachableAt(s)) continue;
            for (int p = edgeStart[s]; p < edgeStart[s + 1]; p++) {
                int t = edges[p];
                if (isReachableAt(t)) {
                    int dst = counts[t]++;
                    incomingEdges[dst] = s;
                    incomingLabels[dst] = edgeLabels[p];
                }
            }
        }
    }

    public void clearIncomingReferences() {
        incomingStart = null;
        incomingEdges = null;
        incomingLabels = null;
    }

    public int getIncomingCountAt(int index) { return incomingEdges == null ? 0 : incomingStart[index + 1] - incomingStart[index]; }
    public int getIncomingSourceAt(int index, int offset) { return incomingEdges[incomingStart[index] + offset]; }
    /**
     * Scans the target's incoming slice for the first edge from this source. It returns 0, meaning
     * no label, when the index was not built, the target is out of range, or no such edge exists.
     */
    public short getIncomingReferenceLabelId(int targetIndex, int sourceIndex) {
        if (incomingStart == null || incomingEdges == null || incomingLabels == null || targetIndex < 0 || targetIndex >= size) return 0;
        int start = incomingStart[targetIndex];
        int end = incomingStart[targetIndex + 1];
        for (int p = start; p < end; p++) {
            if (incomingEdges[p] == sourceIndex) return incomingLabels[p];
        }
        return 0;
    }

    public String getIncomingReferenceLabel(int targetIndex, int sourceIndex) {
        return labelText(getIncomingReferenceLabelId(targetIndex, sourceIndex));
    }

    /**
     * Looks in the outgoing edges first and returns the label of the first edge to the target. It
     * falls back to the incoming index when the outgoing arrays were cleared or hold no matching
     * edge.
     */
    public String getReferenceLabel(int sourceIndex, int targetIndex) {
        if (edges == null || edgeLabels == null) return getIncomingReferenceLabel(targetIndex, sourceIndex);
        for (int p = edgeStart[sourceIndex]; p < edgeStart[sourceIndex + 1]; p++) {
            if (edges[p] == targetIndex) return labelText(edgeLabels[p]);
        }
        return getIncomingReferenceLabel(targetIndex, sourceIndex);
    }

    public short getReferenceLabelIdAtEdge(int edgePosition) {
        return edgeLabels != null && edgePosition >= 0 && edgePosition < edgeLabels.length ? edgeLabels[edgePosition] : 0;
    }

    public String getReferenceLabelText(short labelId) {
        return labelText(labelId);
    }

    /**
     * Drops the outgoing CSR arrays. After this, label lookups fall back to the incoming index.
     */
    public void clearOutgoingReferences() {
        closeAndDeleteRawEdgeSpool();
        edges = null;
        edgeLabels = null;
    }

    /**
     * Shrinks the per-object arrays to the current size, with a floor of 16. After this, any new
     * addObject has to grow them again.
     */
    public void trimAllArrays() {
        int target = Math.max(16, size);
        if (compactIds) objectIds32 = java.util.Arrays.copyOf(objectIds32, target);
        else objectIds64 = java.util.Arrays.copyOf(objectIds64, target);
        classIndexAt = java.util.Arrays.copyOf(classIndexAt, target);
        shallowSizes = java.util.Arrays.copyOf(shallowSizes, target);
        if (arrayLengths != null) arrayLengths = java.util.Arrays.copyOf(arrayLengths, target);
        if (arrayKinds != null) arrayKinds = java.util.Arrays.copyOf(arrayKinds, target);
        if (arrayTypes != null) arrayTypes = java.util.Arrays.copyOf(arrayTypes, target);
        flags = java.util.Arrays.copyOf(flags, target);
        if (edgeCount != null) edgeCount = java.util.Arrays.copyOf(edgeCount, target);
        edgeStart = java.util.Arrays.copyOf(edgeStart, target + 1);
    }

    /**
     * Keeps only objects flagged reachable, renumbering them in their original order, and returns
     * how many were removed. Edges to removed objects are dropped, and the incoming index is
     * discarded.
     */
    public int removeUnreachableObjects() {
        if (!referencesFinalized) finalizeReferences();
        int oldSize = size;
        int[] oldToNew = new int[oldSize];
        java.util.Arrays.fill(oldToNew, -1);
        int newSize = 0;
        for (int i = 0; i < oldSize; i++) {
            if (isReachableAt(i)) oldToNew[i] = newSize++;
        }
        int removed = oldSize - newSize;
        for (int old = 0; old < oldSize; old++) {
            int n = oldToNew[old];
            // The new index never exceeds the old one, because it counts reachable objects seen so
            // far. The copy can therefore run in place from left to right without overwriting data
            // it still needs.
            if (n < 0 || n == old) continue;
            if (compactIds) objectIds32[n] = objectIds32[old];
            else objectIds64[n] = objectIds64[old];
            classIndexAt[n] = classIndexAt[old];
            shallowSizes[n] = shallowSizes[old];
            arrayLengths[n] = arrayLengths[old];
            arrayKinds[n] = arrayKinds[old];
            arrayTypes[n] = arrayTypes[old];
            flags[n] = flags[old];
        }
        int[] counts = new int[newSize];
        int edgeTotal = 0;
        for (int old = 0; old < oldSize; old++) {
            int n = oldToNew[old];
            if (n < 0) continue;
            // This still reads the old edgeStart and edges, mapping each target through oldToNew.
            // Those arrays are replaced only after both passes.
            for (int p = edgeStart[old]; p < edgeStart[old + 1]; p++) {
                int t = oldToNew[edges[p]];
                if (t >= 0) {
                    counts[n]++;
                    edgeTotal++;
                }
            }
        }
        int[] nStart = new int[newSize + 1];
        for (int i = 0; i < newSize; i++) {
            nStart[i + 1] = nStart[i] + counts[i];
        }
        int[] nEdges = new int[edgeTotal];
        short[] nLabels = edgeLabels == null ? null : new short[edgeTotal];
        // The new start offsets are copied into counts, which then serves as the per-source write
        // cursor for the fill pass.
        System.arraycopy(nStart, 0, counts, 0, newSize);
        for (int old = 0; old < oldSize; old++) {
            int n = oldToNew[old];
            if (n < 0) continue;
            for (int p = edgeStart[old]; p < edgeStart[old + 1]; p++) {
                int t = oldToNew[edges[p]];
                if (t < 0) continue;
                int d = counts[n]++;
                nEdges[d] = t;
                if (nLabels != null) nLabels[d] = edgeLabels[p];
            }
        }
        size = newSize;
        edgeStart = nStart;
        edges = nEdges;
        edgeLabels = nLabels;
        edgeCount = null;
        incomingStart = null;
        incomingEdges = null;
        incomingLabels = null;
        // The id-to-index map is rebuilt from scratch, since every surviving object may have a new
        // index.
        if (compactIds) {
            objectIdToIndex32.clear();
            for (int i = 0; i < newSize; i++) objectIdToIndex32.put(objectIds32[i], i);
            objectIds32 = java.util.Arrays.copyOf(objectIds32, Math.max(16, newSize));
        } else {
            objectIdToIndex64.clear();
            for (int i = 0; i < newSize; i++) objectIdToIndex64.put(objectIds64[i], i);
            objectIds64 = java.util.Arrays.copyOf(objectIds64, Math.max(16, newSize));
        }
        classIndexAt = java.util.Arrays.copyOf(classIndexAt, Math.max(16, newSize));
        shallowSizes = java.util.Arrays.copyOf(shallowSizes, Math.max(16, newSize));
        flags = java.util.Arrays.copyOf(flags, Math.max(16, newSize));
        return removed;
    }

    /**
     * Only logs the object count and id width. No index structure is built here.
     */
    public void buildDenseIndex() {
        StartUtil.printStr("Dense indexing completed for " + size + " objects (" + (compactIds ? "32-bit IDs" : "64-bit IDs") + ")");
    }

    private void ensureObjectCapacity(int required) {
        // Grows all per-object arrays together by about 1.5x until the required size fits. For
        // example, a capacity of 1024 becomes 1537.
        if (required <= classIndexAt.length) return;
        int n = classIndexAt.length + (classIndexAt.length >> 1) + 1;
        while (n < required) n = n + (n >> 1) + 1;
        
        if (compactIds) objectIds32 = java.util.Arrays.copyOf(objectIds32, n);
        else objectIds64 = java.util.Arrays.copyOf(objectIds64, n);
        
        int oldN = classIndexAt.length;
        classIndexAt = java.util.Arrays.copyOf(classIndexAt, n);
        shallowSizes = java.util.Arrays.copyOf(shallowSizes, n);
        arrayLengths = java.util.Arrays.copyOf(arrayLengths, n);
        arrayKinds = java.util.Arrays.copyOf(arrayKinds, n);
        arrayTypes = java.util.Arrays.copyOf(arrayTypes, n);
        // New slots beyond the old capacity get -1 for kind and type. Only arrayKinds and
        // arrayTypes are filled here, while arrayLengths is set by addObject.
        java.util.Arrays.fill(arrayKinds, oldN, n, (byte) -1);
        java.util.Arrays.fill(arrayTypes, oldN, n, (byte) -1);
        flags = java.util.Arrays.copyOf(flags, n);
        edgeCount = java.util.Arrays.copyOf(edgeCount, n);
        
        edgeStart = java.util.Arrays.copyOf(edgeStart, n + 1);
    }

    /**
     * Closes and deletes the spool if it is still present, and ignores IO errors.
     */
    private void closeAndDeleteRawEdgeSpool() {
        if (rawEdgeOut != null) {
            try { rawEdgeOut.close(); } catch (IOException ignored) {}
            rawEdgeOut = null;
        }
        if (rawEdgeFile != null) {
            try { Files.deleteIfExists(rawEdgeFile); } catch (IOException ignored) {}
            rawEdgeFile = null;
        }
    }
}
