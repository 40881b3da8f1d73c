/*
 * Compares two ways of keeping a node's incoming edges free of duplicates by counting the work
 * each does: a list scanned before each add, and a LinkedHashSet. Helper methods build a fresh
 * state, feed it n edges and return either its size or its op counter. The test methods check
 * these results against exact expected values. Results go through assertEqual and assertTrue,
 * which update the shared passed and failed counters; main prints those counters at the end and
 * uses them for the exit status.
 */
package unit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unit test for the incoming-edge duplicate check of a node state.
 *
 * SLOW: linear scan of an ArrayList before add → O(N) per insertion → O(N²) total for N edges.
 * FAST: Set.add() → O(1) per insertion → O(N) total.
 *
 * Tests:
 *   1. Correctness: N unique edges inserted → size == N (both slow and fast)
 *   2. Correctness: duplicate edge inserted → size == 1 (both)
 *   3. Complexity: op counts at increasing N
 *   4. Complexity: op-count ratio >= 5x at N=500
 */
public class Gradle0002IncomingEdgesTest {

    /**
     * Shared tallies updated by every assertion helper; main reads them after all four test groups
     * have run, so the final summary covers every check.
     */
    private static int passed = 0, failed = 0;

    /**
     * Equality and hash both rest on id alone, so two separately built Edge objects with the same
     * id count as one edge in both the list scan and the LinkedHashSet.
     */
    static class Edge {
        final int id;
        Edge(int id) { this.id = id; }
        @Override public boolean equals(Object o) {
            if (!(o instanceof Edge)) return false;
            return ((Edge) o).id == id;
        }
        @Override public int hashCode() { return Integer.hashCode(id); }
    }

    // ----- SLOW: ArrayList + scan before add (O(N²)) -----

    static class DefectiveNodeState {
        private final List<Edge> incomingEdges = new ArrayList<>();
        /**
         * Counts one op per existing element compared, and a scan that finds a match stops early,
         * so re-adding an edge equal to the first element costs one op.
         */
        long ops = 0;

        void addIncomingEdge(Edge edge) {
            boolean found = false;
            for (Edge e : incomingEdges) {
                ops++;
                if (e.equals(edge)) { found = true; break; }  // O(N) scan per insertion
            }
            // Appends only when the scan saw no equal edge, which keeps the list duplicate-free
            // and in insertion order.
            if (!found) {
                incomingEdges.add(edge);
            }
        }

        int size() { return incomingEdges.size(); }
    }

    // ----- FAST: LinkedHashSet (O(1) add via hash) -----

    static class FixedNodeState {
        private final Set<Edge> incomingEdges = new LinkedHashSet<>();
        /**
         * Counts one op per call whether or not the edge is a duplicate, so N insertions always
         * give N ops.
         */
        long ops = 0;

        void addIncomingEdge(Edge edge) {
            ops++;
            // Set.add ignores an edge already present by equals and hashCode, which is why the
            // dedup test ends with size 1.
            incomingEdges.add(edge);  // O(1) hash insertion
        }

        int size() { return incomingEdges.size(); }
    }

    // ----- Helpers -----

    static long slowCorrect(int n) {
        DefectiveNodeState s = new DefectiveNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(new Edge(i));
        return s.size();
    }

    static long fastCorrect(int n) {
        FixedNodeState s = new FixedNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(new Edge(i));
        return s.size();
    }

    /**
     * Feeds the same Edge instance n times; the slow state costs 0 ops on the first add and 1 on
     * each later one, since the match is the only element.
     */
    static long slowDedup(Edge e, int n) {
        DefectiveNodeState s = new DefectiveNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(e);
        return s.size();
    }

    static long fastDedup(Edge e, int n) {
        FixedNodeState s = new FixedNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(e);
        return s.size();
    }

    /**
     * Inserts ids 0..n-1, all unique, so the i-th add scans all i earlier edges without a match;
     * for n = 4 that is 0+1+2+3 = 6 ops.
     */
    static long slowOps(int n) {
        DefectiveNodeState s = new DefectiveNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(new Edge(i));
        return s.ops;
    }

    static long fastOps(int n) {
        FixedNodeState s = new FixedNodeState();
        for (int i = 0; i < n; i++) s.addIncomingEdge(new Edge(i));
        return s.ops;
    }

    public static void main(String[] args) {
        System.out.println("=== Gradle0002IncomingEdgesTest ===\n");

        System.out.println("-- Correctness: N unique edges → size == N --");
        testCorrectnessUnique();

        System.out.println("\n-- Correctness: duplicate edge → dedup to 1 --");
        testCorrectnessDedup();

        System.out.println("\n-- Complexity: op counts at increasing N --");
        testOpCounts();

        System.out.println("\n-- Complexity: ratio >= 5x at N=500 --");
        testRatio();

        System.out.printf("\n%d/%d PASS%n", passed, passed + failed);
        // A non-zero exit status signals any failed check to whatever runs the program.
        if (failed > 0) System.exit(1);
    }

    static void testCorrectnessUnique() {
        for (int n : new int[]{1, 10, 100}) {
            long sc = slowCorrect(n);
            long fc = fastCorrect(n);
            assertEqual("slow-unique-" + n, sc, n);
            assertEqual("fast-unique-" + n, fc, n);
        }
    }

    static void testCorrectnessDedup() {
        Edge e = new Edge(42);
        long sc = slowDedup(e, 20);
        long fc = fastDedup(e, 20);
        assertEqual("slow-dedup", sc, 1);
        assertEqual("fast-dedup", fc, 1);
    }

    static void testOpCounts() {
        int[] sizes = {50, 100, 200, 500};
        System.out.printf("  %-8s  %-14s  %-10s  %s%n", "N", "slow-ops", "fast-ops", "ratio");
        for (int n : sizes) {
            long so = slowOps(n);
            long fo = fastOps(n);
            System.out.printf("  %-8d  %-14d  %-10d  %.1fx%n", n, so, fo, (double) so / fo);
            // slow ops = N*(N-1)/2 (quadratic), fast ops = N
            long expectedSlow = (long) n * (n - 1) / 2;
            assertEqual("slow-ops-" + n, so, expectedSlow);
            assertEqual("fast-ops-" + n, fo, n);
        }
    }

    static void testRatio() {
        int n = 500;
        long so = slowOps(n);
        long fo = fastOps(n);
        // Worked values at N = 500: 124750 / 500 = 249.5, well above the 5x threshold.
        double ratio = (double) so / fo;
        System.out.printf("  N=%d: slow=%d, fast=%d, ratio=%.1fx%n", n, so, fo, ratio);
        assertTrue("ratio >= 5x at N=500", ratio >= 5.0);
    }

    /**
     * Prints PASS or FAIL with the label and updates the shared counters instead of throwing, so
     * later checks still run after a failure.
     */
    static void assertTrue(String label, boolean cond) {
        if (cond) { System.out.printf("  PASS  %s%n", label); passed++; }
        else       { System.out.printf("  FAIL  %s%n", label); failed++; }
    }

    /**
     * Same non-throwing pattern as assertTrue, but it also prints the expected and actual values
     * on failure.
     */
    static void assertEqual(String label, long actual, long expected) {
        if (actual == expected) {
            System.out.printf("  PASS  %s (got %d)%n", label, actual); passed++;
        } else {
            System.out.printf("  FAIL  %s (expected %d, got %d)%n", label, expected, actual); failed++;
        }
    }
}
