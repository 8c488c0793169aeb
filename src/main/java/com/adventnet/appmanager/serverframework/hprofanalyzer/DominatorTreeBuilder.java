/*
 * Computes immediate dominators and retained sizes using Lengauer–Tarjan with simple path
 * compression. An artificial root, numbered objectCount, leads to every GC root, and an iterative
 * DFS from it numbers the reachable nodes. After the DFS the graph's outgoing references are
 * cleared. Semidominators are then derived from incoming references in reverse DFS order and
 * refined into dominators, and shallow sizes are summed up the dominator tree, with results
 * indexed by graph node index.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import com.adventnet.appmanager.util.StartUtil;

import java.util.Arrays;

class DominatorTreeBuilder {

	public DominatorResult build(final ObjectGraph graph) {
		final int objectCount = graph.size();
		if (objectCount == 0) {
			return new DominatorResult();
		}
		Runtime runtime = Runtime.getRuntime();
		HprofAnalyzer.logHeapMemoryUsage("Before dominator tree");
		long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
		// About 36 bytes per object, matching nine int arrays of length near n; for example,
		// 10,000,000 objects estimate 343 MB.
		long estimated = objectCount * 36L;
		StartUtil.printStr("Dominator tree: " + objectCount + " objects, estimated " + (estimated / 1024 / 1024) + " MB working arrays, " + (available / 1024 / 1024) + " MB currently available");
		// When the estimate passes 80% of the free headroom, a collection is requested first; the
		// build goes on either way.
		if (estimated > available * 0.80) {
			System.gc();
		}
		int rootCount = 0;
		for (int i = 0; i < objectCount; i++) {
			if (graph.isGcRootAt(i)) {
				rootCount++;
			}
		}
		// With no GC roots nothing is reachable, so every object keeps retained size 0 and
		// dominator -1.
		if (rootCount == 0) {
			return new DominatorResult(objectCount);
		}
		int[] rootSuccessors = new int[rootCount];
		int rootFill = 0;
		for (int i = 0; i < objectCount; i++) {
			if (graph.isGcRootAt(i)) {
				rootSuccessors[rootFill++] = i;
			}
		}
		final int artificialRootIndex = objectCount;
		DfsResult dfs = buildDfsOrder(graph, rootSuccessors, artificialRootIndex);
		rootSuccessors = null;
		
		// Only the DFS needs outgoing references, so they are released before the six working
		// arrays below are allocated.
		graph.clearOutgoingReferences();
		
		// DFS numbers run from 1 to n, with 1 being the artificial root; 0 means "none" in the
		// ancestor, bucket and parent arrays.
		final int n = dfs.count;
		int[] semi = new int[n + 1];
		int[] idom = new int[n + 1];
		int[] ancestor = new int[n + 1];
		int[] label = new int[n + 1];
		int[] bucketHead = new int[n + 1];
		int[] bucketNext = new int[n + 1];
		for (int i = 1; i <= n; i++) {
			semi[i] = i;
			label[i] = i;
		}
		// Decreasing DFS order: when w is processed, the forest holds exactly the vertices
		// numbered above it.
		for (int w = n; w >= 2; w--) {
			final int node = dfs.vertex[w];
			// A GC root's predecessor is taken to be the artificial root. eval(1) returns 1, so
			// semi becomes 1, and the root's other incoming references are ignored.
			if (graph.isGcRootAt(node)) {
				int u = eval(1, ancestor, label, semi);
				if (semi[u] < semi[w]) {
					semi[w] = semi[u];
				}
			} else {
				final int incoming = graph.getIncomingCountAt(node);
				for (int i = 0; i < incoming; i++) {
					final int src = graph.getIncomingSourceAt(node, i);
					final int v = dfs.dfsNumberByNodeIndex[src];
					if (v > 0) {
						final int u = eval(v, ancestor, label, semi);
						if (semi[u] < semi[w]) {
							semi[w] = semi[u];
						}
					}
				}
			}
			bucketNext[w] = bucketHead[semi[w]];
			bucketHead[semi[w]] = w;
			link(dfs.parent[w], w, ancestor);
			final int parent = dfs.parent[w];
			// Each bucketed vertex gets its dominator now, or a provisional u that the next loop
			// resolves.
			for (int v = bucketHead[parent]; v != 0; v = bucketNext[v]) {
				final int u = eval(v, ancestor, label, semi);
				idom[v] = (semi[u] < semi[v]) ? u : parent;
			}
			bucketHead[parent] = 0;
		}
		for (int w = 2; w <= n; w++) {
			if (idom[w] != semi[w]) {
				idom[w] = idom[idom[w]];
			}
		}
		idom[1] = 0;
		final DominatorResult result = new DominatorResult(objectCount);
		for (int i = 2; i <= n; i++) {
			final int node = dfs.vertex[i];
			result.setRetainedSizeAt(node, graph.getShallowHeapBytesAt(node));
		}
		// A dominator always has a smaller DFS number, so walking down from n adds each finished
		// subtree into its dominator. For example, root→A→B→C with shallow sizes 10, 20 and 30
		// gives C 30, B 50 and A 60.
		for (int i = n; i >= 2; i--) {
			final int parent = idom[i];
			if (parent > 1) {
				final int childNode = dfs.vertex[i];
				final int parentNode = dfs.vertex[parent];
				result.setRetainedSizeAt(parentNode, result.getRetainedSizeAt(parentNode) + result.getRetainedSizeAt(childNode));
			}
		}
		for (int i = 2; i <= n; i++) {
			final int node = dfs.vertex[i];
			final int parent = idom[i];
			result.setImmediateDominatorIndexAt(node, parent > 1 ? dfs.vertex[parent] : -1);
		}
		return result;
	}

	/**
	 * Iterative preorder DFS that keeps, for each depth, the next outgoing position to try;
	 * parent[] gives the way back up.
	 */
	private DfsResult buildDfsOrder(final ObjectGraph graph, final int[] rootSuccessors, final int artificialRootIndex) {
		final int maxNodes = graph.size() + 1;
		final int[] dfsNumberByNodeIndex = new int[maxNodes];
		final int[] vertex = new int[maxNodes + 1];
		final int[] parent = new int[maxNodes + 1];
		int count = 1;
		dfsNumberByNodeIndex[artificialRootIndex] = 1;
		vertex[1] = artificialRootIndex;
		parent[1] = 0;
		
		// The position stack lives in lazily allocated chunks of 65,536 entries; for example,
		// depth 70,000 falls in chunk 1 at offset 4,464.
		final int STACK_CHUNK_SHIFT = 16;
		final int STACK_CHUNK_SIZE  = 1 << STACK_CHUNK_SHIFT; 
		final int STACK_CHUNK_MASK  = STACK_CHUNK_SIZE - 1;
		final int maxChunks = (maxNodes + STACK_CHUNK_SIZE - 1) / STACK_CHUNK_SIZE;
		
		int[][] stackNextPos = new int[maxChunks][];
		stackNextPos[0] = new int[STACK_CHUNK_SIZE];
		stackNextPos[0][0] = 0; 
		int cur = 1;
		int depth = 0;
		for (;;) {
			final int frameNode = vertex[cur];
			final int depthChunk = depth >>> STACK_CHUNK_SHIFT;
			final int depthOffset = depth & STACK_CHUNK_MASK;
			int nextNodeIndex = -1;
			final int frameDfsNumber = cur;
			
			if (frameNode == artificialRootIndex) {
				final int nextPos = stackNextPos[depthChunk][depthOffset];
				if (nextPos < rootSuccessors.length) {
					nextNodeIndex = rootSuccessors[nextPos];
					stackNextPos[depthChunk][depthOffset] = nextPos + 1;
				}
			} else {
				final int refCount = graph.getOutgoingCountAt(frameNode);
				final int nextPos = stackNextPos[depthChunk][depthOffset];
				if (nextPos < refCount) {
					nextNodeIndex = graph.getOutgoingTargetAt(frameNode, nextPos);
					stackNextPos[depthChunk][depthOffset] = nextPos + 1;
				}
			}
			if (nextNodeIndex < 0) {
				if (cur == 1) {
					break;
				}
				cur = parent[cur];
				depth--;
				continue;
			}
			if (dfsNumberByNodeIndex[nextNodeIndex] != 0) {
				continue;
			}
			count++;
			dfsNumberByNodeIndex[nextNodeIndex] = count;
			vertex[count] = nextNodeIndex;
			parent[count] = frameDfsNumber;
			cur = count;
			depth++;
			
			final int newChunk = depth >>> STACK_CHUNK_SHIFT;
			final int newOffset = depth & STACK_CHUNK_MASK;
			if (stackNextPos[newChunk] == null) {
				stackNextPos[newChunk] = new int[STACK_CHUNK_SIZE];
			}
			stackNextPos[newChunk][newOffset] = 0;
		}
		return new DfsResult(count, dfsNumberByNodeIndex, vertex, parent);
	}

	private void link(final int parent, final int child, final int[] ancestor) {
		ancestor[child] = parent;
	}

	/**
	 * Returns the vertex with minimal semi on v's forest path below its root; an unlinked v still
	 * has label v.
	 */
	private int eval(final int v, final int[] ancestor, final int[] label, final int[] semi) {
		if (ancestor[v] == 0) {
			return label[v];
		}
		compress(v, ancestor, label, semi);
		if (semi[label[ancestor[v]]] < semi[label[v]]) {
			label[v] = label[ancestor[v]];
		}
		return label[v];
	}
	
	private int[] compressPath = new int[64];

	/**
	 * Afterwards every vertex on v's path points straight at the forest root and carries the
	 * minimal-semi label among itself and the vertices above it.
	 */
	private void compress(final int v, final int[] ancestor, final int[] label, final int[] semi) {
		int depth = 0;
		int x = v;
		while (ancestor[x] != 0 && ancestor[ancestor[x]] != 0) {
			if (depth == compressPath.length) {
				compressPath = Arrays.copyOf(compressPath, compressPath.length + (compressPath.length >> 1) + 1);
			}
			compressPath[depth++] = x;
			x = ancestor[x];
		}
		while (depth > 0) {
			x = compressPath[--depth];
			final int next = ancestor[x];
			if (semi[label[next]] < semi[label[x]]) {
				label[x] = label[next];
			}
			ancestor[x] = ancestor[next];
		}
	}

	/**
	 * vertex maps a DFS number to a graph index, and dfsNumberByNodeIndex inverts it, with 0 for
	 * unreached nodes. parent holds each vertex's tree parent by DFS number.
	 */
	private static class DfsResult {
		final int count;
		final int[] dfsNumberByNodeIndex;
		final int[] vertex;
		final int[] parent;

		DfsResult(final int count, final int[] dfsNumberByNodeIndex, final int[] vertex, final int[] parent) {
			this.count = count;
			this.dfsNumberByNodeIndex = dfsNumberByNodeIndex;
			this.vertex = vertex;
			this.parent = parent;
		}
	}
}
