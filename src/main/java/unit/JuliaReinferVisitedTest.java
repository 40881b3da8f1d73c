/*
 * Runs a breadth-first search over a random graph twice and compares the counted work. One run
 * tracks visited nodes in a list scanned on every edge, the other in a HashSet. Both return how
 * many nodes they dequeue, which must match. The list version must also cost at least five times
 * as many counted ops, or the program exits with status 1.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

/**
 * julia-0002: BFS reachability where the visited check is a linear scan of a
 * list (O(V) per edge). Fix: keep visited nodes in a hash set (O(1) per edge).
 */
public class JuliaReinferVisitedTest {

    /**
     * Counts one op per visited-list element compared in bfsSlow; main zeroes it just before that
     * call.
     */
    static long cmpOps = 0;

    // SLOW: check `in visited` (Vector linear scan) before push
    static int bfsSlow(int[][] adj, int start, int V) {
        List<Integer> visited = new ArrayList<>();
        // Marking start as visited before the loop stops a self-loop or a cycle back to it from
        // enqueuing it again.
        visited.add(start);
        Queue<Integer> queue = new LinkedList<>();
        queue.add(start);
        int reached = 0;
        while (!queue.isEmpty()) {
            int node = queue.poll();
            reached++;
            for (int nd : adj[node]) {
                boolean inVisited = false;
                // The cost grows with the visited list, and a neighbour not yet seen costs a scan
                // of the whole list.
                for (int v : visited) { cmpOps++; if (v == nd) { inVisited = true; break; } }
                // Marking on enqueue rather than dequeue means each node enters the queue at most
                // once.
                if (!inVisited) { visited.add(nd); queue.add(nd); }
            }
        }
        return reached;
    }

    // FAST: membership check and insert via Set.add (O(1))
    static int bfsFast(int[][] adj, int start, long[] fastOps) {
        Set<Integer> visited = new HashSet<>();
        visited.add(start);
        Queue<Integer> queue = new LinkedList<>();
        queue.add(start);
        int reached = 0;
        while (!queue.isEmpty()) {
            int node = queue.poll();
            reached++;
            for (int nd : adj[node]) {
                // One op per edge examined, so the total equals the degree times the number of
                // nodes reached.
                fastOps[0]++;
                // Set.add returns false for a node already present, so one call does both the
                // check and the insert.
                if (visited.add(nd)) queue.add(nd);
            }
        }
        return reached;
    }

    public static void main(String[] args) {
        int V = 500;
        int degree = 5;
        Random rng = new Random(42);
        int[][] adj = new int[V][];
        for (int i = 0; i < V; i++) {
            Set<Integer> nbrs = new LinkedHashSet<>();
            // Draws until five distinct neighbours are held; a draw can equal i itself, giving a
            // self-loop.
            while (nbrs.size() < degree) {
                nbrs.add(rng.nextInt(V));
            }
            adj[i] = nbrs.stream().mapToInt(x -> x).toArray();
        }

        cmpOps = 0;
        int slowResult = bfsSlow(adj, 0, V);
        long slowOps = cmpOps;

        // A one-element array lets bfsFast report its count through the parameter.
        long[] fastOpsArr = {0};
        int fastResult = bfsFast(adj, 0, fastOpsArr);
        long fastOps = fastOpsArr[0];

        if (slowResult != fastResult) {
            System.err.printf("FAIL: BFS reached slow=%d fast=%d nodes%n", slowResult, fastResult);
            System.exit(1);
        }
        double ratio = (double) slowOps / Math.max(fastOps, 1L);
        System.out.printf("julia-0002 reinfer BFS: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
            slowOps, fastOps, ratio);
        if (ratio < 5.0) {
            System.err.printf("FAIL: ratio %.1f < 5x%n", ratio);
            System.exit(1);
        }
        System.out.println("PASS");
    }
}
