/*
 * Marks every object reachable from a GC root with a breadth-first walk over outgoing references,
 * using a growable int array as the queue instead of recursion. All roots are marked and queued
 * first, and the queue is then drained. Reachability flags live in the graph itself.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.Arrays;

/**
 * Marks reachable objects from GC roots using iterative BFS to avoid deep recursion.
 */
class ReachabilityAnalyzer {
    public void markReachableObjects(ObjectGraph graph) {
        int n = graph.size();
        // The queue starts at n, clamped to between 16 and 4096 entries, and grows by half plus
        // one when full. Example: 4096 becomes 6145.
        int[] queue = new int[Math.min(Math.max(16, n), 4096)];
        int head = 0;
        int tail = 0;

        for (int i = 0; i < n; i++) {
            if (graph.isGcRootAt(i)) {
                graph.markReachableAt(i);
                if (tail == queue.length) {
                    queue = Arrays.copyOf(queue, queue.length + (queue.length >> 1) + 1);
                }
                queue[tail++] = i;
            }
        }

        while (head < tail) {
            int idx = queue[head++];
            int oc = graph.getOutgoingCountAt(idx);
            for (int i = 0; i < oc; i++) {
                int next = graph.getOutgoingTargetAt(idx, i);
                // Each object is marked before it is queued and skipped once marked, so it enters
                // the queue at most once and tail never exceeds n.
                if (graph.isReachableAt(next)) {
                    continue;
                }
                graph.markReachableAt(next);
                if (tail == queue.length) {
                    queue = Arrays.copyOf(queue, queue.length + (queue.length >> 1) + 1);
                }
                queue[tail++] = next;
            }
        }
    }
}
