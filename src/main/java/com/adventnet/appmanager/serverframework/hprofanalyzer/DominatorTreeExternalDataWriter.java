/*
 * Exports a dominator tree as JavaScript files: a manifest, a string table, and chunk files of
 * 48-byte binary records encoded in Base64. write walks the tree breadth-first from at most five
 * roots and gives each node a report index in visit order, so siblings get consecutive indexes. A
 * new chunk file starts every 100,000 records. Texts are interned into one table, and records
 * store only their ids. The strings file and the manifest are written after all chunks and their
 * names are recorded in the summary; with no roots, both names are cleared.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;

class DominatorTreeExternalDataWriter {

	private static final int CHUNK_SIZE = 100000;
	/**
	 * Three longs and six ints, the layout that writeRecord fills.
	 */
	private static final int RECORD_SIZE = 48;

	public void write(final HeapSummary summary, final ObjectGraph graph, final DominatorResult dominatorResult, final DominatorTreeIndexData index, final Path manifestPath) throws IOException {
		if (index == null || index.roots == null || index.roots.length == 0) {
			summary.setDominatorManifestFileName(null);
			summary.setDominatorStringsFileName(null);
			return;
		}
		final Path parent = manifestPath.toAbsolutePath().getParent();
		Files.createDirectories(parent);
		final String manifestName = manifestPath.getFileName().toString();
		final String stem;
		// Names derive from the manifest stem; for example, heap.dominator.js gives
		// heap.strings.js and heap.chunk-00000.js.
		if (manifestName.endsWith(".dominator.js")) {
			stem = manifestName.substring(0, manifestName.length() - ".dominator.js".length());
		} else if (manifestName.endsWith(".js")) {
			stem = manifestName.substring(0, manifestName.length() - ".js".length());
		} else {
			stem = manifestName;
		}
		final String stringsName = stem + ".strings.js";
		final String chunkPrefix = stem + ".chunk-";
		final StringTable strings = new StringTable();
		// Caches a string id for each relation label id, where 0 means not yet looked up; ids of
		// 32767 or more are rejected below.
		final int[] relationStringIds = new int[32767];
		// Starts between 16 and a million entries, capped at the graph size. Since processed
		// always equals head, a node's queue slot is its report index.
		int[] queueGraph = new int[Math.max(16, Math.min(graph.size(), CHUNK_SIZE * 10))];
		int[] queueRelation = new int[queueGraph.length];
		int head = 0;
		int tail = 0;
		int processed = 0;
		// Only the first five roots are queued as seeds, each with relation 0.
		final int seedCount = Math.min(5, index.roots.length);
		for (int i = 0; i < seedCount; i++) {
			if (tail == queueGraph.length) {
				queueGraph = Arrays.copyOf(queueGraph, Math.min(graph.size(), queueGraph.length * 2));
				queueRelation = Arrays.copyOf(queueRelation, queueGraph.length);
			}
			queueGraph[tail] = index.roots[i];
			queueRelation[tail] = 0;
			tail++;
		}
		ChunkWriter chunk = null;
		try {
			while (head < tail) {
				final int graphIndex = queueGraph[head];
				final int inboundRelationId = queueRelation[head];
				final int reportIndex = processed++;
				head++;
				// A chunk opens at each multiple of CHUNK_SIZE; for example, report index 200,000
				// closes chunk-00001 and opens chunk-00002 with start index 200,000.
				if (reportIndex % CHUNK_SIZE == 0) {
					if (chunk != null) {
						chunk.close();
					}
					final int chunkIndex = reportIndex / CHUNK_SIZE;
					final Path chunkPath = parent.resolve(chunkPrefix + String.format(Locale.ROOT, "%05d", chunkIndex) + ".js");
					chunk = new ChunkWriter(chunkPath, reportIndex);
				}
				final int start = index.childStart[graphIndex];
				final int end = index.childStart[graphIndex + 1];
				final int childCount = end - start;
				// Children are appended from tail just below, so their report indexes run from
				// tail to tail+childCount-1.
				final int firstChildReportIndex = tail;
				final int classId = strings.intern(displayClassName(graph.getClassNameAt(graphIndex)));
				final int displayId = strings.intern(graph.getDisplayNameAt(graphIndex));
				final int threadId = strings.intern(graph.getThreadNameAt(graphIndex));
				final long retained = dominatorResult.getRetainedSizeAt(graphIndex);
				final long shallow = graph.getShallowHeapBytesAt(graphIndex);
				int relationStringId = 0;
				// Relation ids are unsigned 16-bit values; each label text is interned once and
				// then cached.
				if (inboundRelationId != 0) {
					int rid = inboundRelationId & 0xFFFF;
					if (rid >= relationStringIds.length) {
						throw new IOException("Invalid relationship label ID: " + rid);
					}
					relationStringId = relationStringIds[rid];
					if (relationStringId == 0) {
						// The cast restores the id's 16-bit pattern for the graph lookup.
						relationStringId = strings.intern(graph.getReferenceLabelText((short) inboundRelationId));
						relationStringIds[rid] = relationStringId;
					}
				}
				chunk.writeRecord(graph.getObjectIdAt(graphIndex), classId, displayId, threadId, relationStringId, shallow, retained, childCount == 0 ? 0 : firstChildReportIndex, childCount);
				for (int p = start; p < end; p++) {
					final int childGraphIndex = index.children[p];
					if (tail == queueGraph.length) {
						final int newLength = Math.min(graph.size(), Math.max(queueGraph.length + 1, queueGraph.length * 2));
						queueGraph = Arrays.copyOf(queueGraph, newLength);
						queueRelation = Arrays.copyOf(queueRelation, newLength);
					}
					queueGraph[tail] = childGraphIndex;
					final short relationId = index.relationLabelIds[p];
					queueRelation[tail] = relationId & 0xFFFF;
					tail++;
				}
			}
		} finally {
			// Closing encodes the buffered records and writes the trailer, so the open chunk file
			// is finished even when the walk throws.
			if (chunk != null) {
				chunk.close();
			}
		}
		// Written only now, because records keep adding strings up to the last one.
		writeStrings(parent.resolve(stringsName), strings);
		// Ceiling division; for example, 250,001 nodes need 3 chunks.
		final int chunkCount = (processed + CHUNK_SIZE - 1) / CHUNK_SIZE;
		try (BufferedWriter out = Files.newBufferedWriter(manifestPath, StandardCharsets.UTF_8)) {
			out.write("window.__HPROF_DOMINATOR_MANIFEST__ = {");
			out.write("version:1,");
			out.write("recordSize:" + RECORD_SIZE + ",");
			out.write("chunkSize:" + CHUNK_SIZE + ",");
			out.write("chunkCount:" + chunkCount + ",");
			out.write("totalNodes:" + processed + ",");
			out.write("totalHeap:" + Math.max(1L, summary.getTotalShallowHeapBytes()) + ",");
			out.write("chunkPrefix:");
			writeJsString(out, chunkPrefix);
			out.write(",stringsFile:");
			writeJsString(out, stringsName);
			out.write("};\n");
		}
		summary.setDominatorManifestFileName(manifestName);
		summary.setDominatorStringsFileName(stringsName);
	}

	private static void writeStrings(final Path path, final StringTable strings) throws IOException {
		try (BufferedWriter out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			out.write("window.__HPROF_DOMINATOR_STRINGS__=[");
			for (int i = 0; i < strings.size(); i++) {
				if (i > 0) {
					out.write(',');
				}
				writeJsString(out, strings.get(i));
			}
			out.write("];\n");
		}
	}

	private static void writeJsString(final Writer out, final String value) throws IOException {
		out.write('"');
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
				case '\\':
					out.write("\\\\");
					break;
				case '"':
					out.write("\\\"");
					break;
				case '\b':
					out.write("\\b");
					break;
				case '\f':
					out.write("\\f");
					break;
				case '\n':
					out.write("\\n");
					break;
				case '\r':
					out.write("\\r");
					break;
				case '\t':
					out.write("\\t");
					break;
				case '<':
					out.write("\\u003c");
					break;
				case '\u2028':
					out.write("\\u2028");
					break;
				case '\u2029':
					out.write("\\u2029");
					break;
				default:
					if (c < 0x20) {
						out.write(String.format(Locale.ROOT, "\\u%04x", (int) c));
					} else {
						out.write(c);
					}
				}
			}
		}
		out.write('"');
	}

	private static String displayClassName(final String raw) {
		if (raw == null || raw.isEmpty()) {
			return raw == null ? "" : raw;
		}
		if (!raw.startsWith("[")) {
			return raw.replace('/', '.');
		}
		int dims = 0;
		while (dims < raw.length() && raw.charAt(dims) == '[') {
			dims++;
		}
		if (dims >= raw.length()) {
			return raw;
		}
		final String base;
		switch (raw.charAt(dims)) {
		case 'B':
			base = "byte";
			break;
		case 'C':
			base = "char";
			break;
		case 'D':
			base = "double";
			break;
		case 'F':
			base = "float";
			break;
		case 'I':
			base = "int";
			break;
		case 'J':
			base = "long";
			break;
		case 'S':
			base = "short";
			break;
		case 'Z':
			base = "boolean";
			break;
		case 'L':
			final int semi = raw.indexOf(';', dims);
			// The name runs to the semicolon, or to the end when there is none.
			base = (semi > dims ? raw.substring(dims + 1, semi) : raw.substring(dims + 1)).replace('/', '.');
			break;
		default:
			return raw.replace('/', '.');
		}
		final StringBuilder out = new StringBuilder(base);
		for (int i = 0; i < dims; i++) {
			out.append("[]");
		}
		return out.toString();
	}

	/**
	 * Assigns dense ids in insertion order. Id 0 is the empty string, and null and empty input
	 * also map to it, so the written array starts with an empty string.
	 */
	private static final class StringTable {
		private final HashMap<String, Integer> ids = new HashMap<String, Integer>();
		private final ArrayList<String> values = new ArrayList<String>();

		StringTable() {
			ids.put("", 0);
			values.add("");
		}

		int intern(final String value) {
			if (value == null || value.isEmpty()) {
				return 0;
			}
			final Integer existing = ids.get(value);
			if (existing != null) {
				return existing.intValue();
			}
			final int id = values.size();
			ids.put(value, id);
			values.add(value);
			return id;
		}

		int size() {
			return values.size();
		}

		String get(final int i) {
			return values.get(i);
		}
	}

	/**
	 * Writes one chunk file. The constructor writes the call prefix with the start report index,
	 * and records collect in a little-endian buffer of 4,800,000 bytes. close then appends their
	 * Base64 followed by the closing quote and parenthesis.
	 */
	private static final class ChunkWriter {
		private final Path path;
		private final BufferedOutputStream out;
		private final ByteBuffer buffer;
		private int recordCount;

		ChunkWriter(final Path path, final int startIndex) throws IOException {
			this.path = path;
			this.out = new BufferedOutputStream(Files.newOutputStream(path));
			this.buffer = ByteBuffer.allocate(CHUNK_SIZE * RECORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			out.write("window.__hprofRegisterDominatorChunk(".getBytes(StandardCharsets.UTF_8));
			out.write(Integer.toString(startIndex).getBytes(StandardCharsets.UTF_8));
			out.write(",\"".getBytes(StandardCharsets.UTF_8));
		}

		void writeRecord(final long objectId, final int classId, final int displayId, final int threadId, final int relationId, final long shallow, final long retained, final int firstChild, final int childCount) throws IOException {
			// Keeps writes within the buffer, which holds exactly CHUNK_SIZE records.
			if (recordCount >= CHUNK_SIZE) {
				throw new IOException("Dominator chunk overflow");
			}
			buffer.putLong(objectId);
			buffer.putInt(classId);
			buffer.putInt(displayId);
			buffer.putInt(threadId);
			buffer.putInt(relationId);
			// Negative shallow sizes are written as 0; retained sizes go out as they are.
			buffer.putLong(Math.max(0, shallow));
			buffer.putLong(retained);
			buffer.putInt(firstChild);
			buffer.putInt(childCount);
			recordCount++;
		}

		void close() throws IOException {
			// flip limits encoding to the bytes written, so a partly filled last chunk encodes
			// only its own records.
			buffer.flip();
			
			// Closing the Base64 wrapper only flushes, so 'out' stays open for the trailer
			OutputStream encodedOut = Base64.getEncoder().wrap(new FilterOutputStream(out) {
				@Override
				public void close() throws IOException {
					flush();
				}
			});
			
			try {
				int offset = buffer.arrayOffset() + buffer.position();
				int length = buffer.remaining();
				encodedOut.write(buffer.array(), offset, length);
			} finally {
				// Closing the encoder emits the final group with its padding, which must come
				// before the trailer.
				encodedOut.close();
			}
			out.write("\");\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();
		}
	}
}
