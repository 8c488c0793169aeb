/*
 * Finds shortest reference chains from GC roots to one target object by searching breadth-first
 * backwards over incoming references from the target. Each object records the neighbour it was
 * discovered from. The search stops at the first depth that reaches any root, so all collected
 * roots are at the same minimum distance. Roots are ranked by a score that rewards thread and
 * context-class-loader links and penalizes class and class-loader links. Each chain is then
 * rebuilt into structured steps and indented text. The predecessor and queue arrays are kept
 * between calls and reused.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Finds one or more shortest reference paths from GC roots to a target object.
 */
class ReferencePathFinder {
    private final ObjectGraph objectGraph;
    /**
     * Reused across calls and only reallocated when the graph has grown, so repeated searches on
     * one graph avoid a fresh n-sized allocation.
     */
    private int[] predecessorWorkspace;
    private int[] queueWorkspace;

    /**
     * Bundles the printable text, the object id of the first chosen root (0 when none) and the
     * structured paths. A null path list becomes an empty list.
     */
    static final class PathResult {
        final String text;
        final long rootObjectId;
        final List<AccumulationPath> paths;

        PathResult(String text, long rootObjectId, List<AccumulationPath> paths) {
            this.text = text;
            this.rootObjectId = rootObjectId;
            this.paths = paths == null ? Collections.<AccumulationPath>emptyList() : paths;
        }
    }

    public ReferencePathFinder(ObjectGraph objectGraph) {
        this.objectGraph = objectGraph;
    }

    public PathResult findPathsToObject(long targetObjectId, int maxDepth, long[] retainedSizesByIndex, int maxShortestPaths) {
        // A negative index means the id is not in the graph.
        int target = objectGraph.getObjectIndex(targetObjectId);
        if (target < 0) {
            return new PathResult("Target object not found in graph.", 0L, Collections.<AccumulationPath>emptyList());
        }
        int n = objectGraph.size();
        if (n == 0) {
            return new PathResult("No objects in graph.", 0L, Collections.<AccumulationPath>emptyList());
        }

        if (predecessorWorkspace == null || predecessorWorkspace.length < n) {
            predecessorWorkspace = new int[n];
        }
        int[] predecessor = predecessorWorkspace;
        // -2 means unvisited. -1 marks the target, which ends every chain walk. Any other value is
        // the neighbour, one step closer to the target, that the object was discovered from.
        Arrays.fill(predecessor, 0, n, -2);
        predecessor[target] = -1;

        if (queueWorkspace == null) {
            // Created once, at n clamped to between 64 and 4096. When it grows below, the larger
            // array is saved back so later calls start with it.
            queueWorkspace = new int[Math.min(Math.max(64, n), 4096)];
        }
        int[] queue = queueWorkspace;
        int head = 0;
        int tail = 0;
        queue[tail++] = target;

        List<Integer> roots = new ArrayList<Integer>(Math.max(1, maxShortestPaths));
        int depthLevel = 0;
        // levelEnd freezes the end of the current depth, so parents queued in this pass are
        // handled at the next depth. This is what makes depthLevel an exact hop count.
        while (head < tail && depthLevel <= maxDepth) {
            int levelEnd = tail;
            while (head < levelEnd) {
                int curr = queue[head++];
                // A root ends its chain: its referrers are not explored. Roots beyond
                // maxShortestPaths are still not expanded but are not collected.
                if (objectGraph.isGcRootAt(curr)) {
                    if (roots.size() < maxShortestPaths) {
                        roots.add(curr);
                    }
                    continue;
                }
                // At the last allowed depth, objects are only tested for being roots. Their
                // referrers are not queued.
                if (depthLevel == maxDepth) {
                    continue;
                }
                int ic = objectGraph.getIncomingCountAt(curr);
                for (int i = 0; i < ic; i++) {
                    int parent = objectGraph.getIncomingSourceAt(curr, i);
                    // Only the first discovery sets a predecessor, so each object belongs to
                    // exactly one chain and every root yields one shortest path.
                    if (predecessor[parent] != -2) {
                        continue;
                    }
                    predecessor[parent] = curr;
                    if (tail == queue.length) {
                        queue = Arrays.copyOf(queue, queue.length + (queue.length >> 1) + 1);
                        queueWorkspace = queue;
                    }
                    queue[tail++] = parent;
                }
            }
            // Stopping at the first depth that contains a root keeps every returned path at the
            // same minimal length.
            if (!roots.isEmpty()) {
                break;
            }
            depthLevel++;
        }

        if (roots.isEmpty()) {
            return new PathResult("No GC root path found within depth " + maxDepth + ".", 0L, Collections.<AccumulationPath>emptyList());
        }

        // Prefer paths through threads and context class loaders over class/class-loader links.
        roots.sort((a, b) -> Integer.compare(rootPathPreferenceScore(b, predecessor, target), rootPathPreferenceScore(a, predecessor, target)));
        if (roots.size() > maxShortestPaths) {
            roots = new ArrayList<Integer>(roots.subList(0, maxShortestPaths));
        }

        List<AccumulationPath> structuredPaths = new ArrayList<AccumulationPath>(roots.size());
        StringBuilder out = new StringBuilder();
        for (int pIdx = 0; pIdx < roots.size(); pIdx++) {
            List<Integer> path = new ArrayList<Integer>();
            int curr = roots.get(pIdx);
            // Walks from the root through predecessors until it reaches the -1 at the target.
            // After the reverse, the path runs from the target out to the root.
            while (curr >= 0) {
                path.add(curr);
                curr = predecessor[curr];
            }
            Collections.reverse(path);
            List<AccumulationPathStep> structuredSteps = new ArrayList<AccumulationPathStep>(path.size());
            for (int i = 0; i < path.size(); i++) {
                int objIdx = path.get(i);
                String label = null;
                if (i > 0) {
                    int prevObjIdx = path.get(i - 1);
                    // The link label is looked up with the root-side object first and the
                    // target-side object second, the same order rootPathPreferenceScore uses.
                    label = objectGraph.getReferenceLabel(objIdx, prevObjIdx);
                }
                // Retained size falls back to 0 when no array is given or the index lies beyond
                // it.
                long retained = (retainedSizesByIndex != null && objIdx < retainedSizesByIndex.length)
                        ? retainedSizesByIndex[objIdx]
                        : 0L;
                structuredSteps.add(new AccumulationPathStep(
                        label,
                        objectGraph.getPathDisplayClassNameAt(objIdx),
                        objectGraph.getObjectIdAt(objIdx),
                        objectGraph.getShallowHeapBytesAt(objIdx),
                        retained,
                        objectGraph.isGcRootAt(objIdx),
                        objectGraph.getThreadNameAt(objIdx),
                        objectGraph.getDisplayNameAt(objIdx)
                ));
            }
            structuredPaths.add(new AccumulationPath(structuredSteps));
            appendPathText(out, structuredSteps, pIdx + 1);
        }
        // After sorting, index 0 is the best-scoring root, and its id is what PathResult reports.
        long firstRootObjectId = objectGraph.getObjectIdAt(roots.get(0).intValue());
        return new PathResult(out.toString(), firstRootObjectId, structuredPaths);
    }

    /**
     * Adds up a score along the chain from rootNode toward the target. A contextClassLoader link
     * adds 1000, a Thread object adds 500, any object with a thread name adds 250, and
     * <classLoader>, <class> and <super> links subtract 250, 150 and 100. Example: one
     * contextClassLoader link plus a named Thread gives 1000 + 500 + 250 = 1750, against -250 for
     * a single <classLoader> link. The sort places higher scores first.
     */
    private int rootPathPreferenceScore(int rootNode, int[] predecessor, int target) {
        int score = 0;
        int curr = rootNode;
        int guard = 0;
        // The guard caps the walk at size + 1 steps, and the loop also stops when the walk reaches
        // the target.
        while (curr >= 0 && curr != target && guard++ <= objectGraph.size()) {
            int next = predecessor[curr];
            if (next < 0) {
                break;
            }
            String label = objectGraph.getReferenceLabel(curr, next);
            if (label != null) {
                if ("contextClassLoader".equals(label)) {
                    score += 1000;
                } else if ("<classLoader>".equals(label)) {
                    // Penalize class-loader routes.
                    score -= 250;
                } else if ("<class>".equals(label)) {
                    score -= 150;
                } else if ("<super>".equals(label)) {
                    score -= 100;
                }
            }
            // The class name is compared in internal slash form, so only that exact string earns
            // the Thread bonus.
            String className = objectGraph.getClassNameAt(curr);
            if (className != null && "java/lang/Thread".equals(className)) {
                score += 500;
            }
            if (objectGraph.getThreadNameAt(curr) != null) {
                score += 250;
            }
            curr = next;
        }
        return score;
    }

    /**
     * Writes one numbered block per path, separated by a blank line. The target comes first with a
     * leading marker, and each later step is indented two more spaces and shows its reference
     * label in brackets. Ids are printed in hex, and thread names and a GC ROOT tag are appended
     * when present. Example step: "  [next] Foo @ 0x1a2b".
     */
    private static void appendPathText(StringBuilder sb, List<AccumulationPathStep> structuredSteps, int pathNo) {
        if (pathNo > 1) {
            sb.append('\n');
        }
        sb.append("Shortest path ").append(pathNo).append(":\n");
        for (int i = 0; i < structuredSteps.size(); i++) {
            AccumulationPathStep step = structuredSteps.get(i);
            for (int indent = 0; indent < i; indent++) {
                sb.append("  ");
            }
            sb.append(i == 0 ? "\u25cf " : "\u2514\u2500 ");
            if (i > 0 && step.getReferenceLabel() != null && !step.getReferenceLabel().isEmpty()) {
                sb.append('[').append(step.getReferenceLabel()).append("] ");
            }
            sb.append(step.getClassName())
                    .append(" @ 0x")
                    .append(Long.toHexString(step.getObjectId()));
            if (step.getThreadName() != null && !step.getThreadName().isEmpty()) {
                sb.append(" [Thread: ").append(step.getThreadName()).append(']');
            }
            if (step.isGcRoot()) {
                sb.append(" [GC ROOT]");
            }
            sb.append('\n');
        }
    }
}
