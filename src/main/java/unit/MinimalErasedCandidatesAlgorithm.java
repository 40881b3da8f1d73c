/*
 * Compares two breadth-first walks over integers, in which each node k leads to k+1 through k+4,
 * by the cost of their visited checks. Each walk stops once n nodes are recorded. slowBfs charges
 * the full size of the order list for each check, while fastBfs charges one op per HashSet check.
 * main runs both at four sizes, wraps the counts in Result objects and exits with status 1 unless
 * every size shows a ratio of at least 5.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinimalErasedCandidatesAlgorithm {

    private static final int BRANCH = 4;

    // SLOW: BFS with list.contains() visited check — cost counted as list size per check
    static long slowBfs(int n) {
        List<Integer> order = new ArrayList<>();
        order.add(0);
        int count = 1;
        long ops = 0;
        // Stops as soon as n nodes are recorded, even partway through a node's successors, because
        // count < n is tested in both loops.
        for (int head = 0; head < count && count < n; head++) {
            int node = order.get(head);
            for (int b = 1; b <= BRANCH && count < n; b++) {
                int next = node + b;
                // Charged as the whole list size whether or not contains stops early. Worked
                // start: node 0 checks 1..4 at sizes 1, 2, 3 and 4, costing 10 ops, and all four
                // are new.
                ops += order.size();
                if (!order.contains(next)) {
                    order.add(next);
                    count++;
                }
            }
        }
        return ops;
    }

    // FAST: BFS with HashSet visited check — one op per check
    static long fastBfs(int n) {
        List<Integer> order = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        order.add(0);
        seen.add(0);
        int count = 1;
        long ops = 0;
        for (int head = 0; head < count && count < n; head++) {
            int node = order.get(head);
            for (int b = 1; b <= BRANCH && count < n; b++) {
                int next = node + b;
                ops++;
                // Set.add both checks and inserts; order is kept alongside it only to supply the
                // nodes to visit, in order.
                if (seen.add(next)) {
                    order.add(next);
                    count++;
                }
            }
        }
        return ops;
    }

    static class Result {
        final String label;
        final int n;
        final long slowOps;
        final long fastOps;
        final boolean pass;

        Result(String label, int n, long slowOps, long fastOps) {
            this.label = label;
            this.n = n;
            this.slowOps = slowOps;
            this.fastOps = fastOps;
            // When fastOps is 0 the slow count itself stands in for the ratio, which avoids
            // dividing by zero; this happens for n = 1, where neither loop runs.
            pass = (fastOps > 0 ? (double) slowOps / fastOps : slowOps) >= 5.0;
        }
    }

    public static void main(String[] args) {
        int[] sizes = {50, 100, 200, 500};
        List<Result> results = new ArrayList<>();
        for (int n : sizes) {
            long slow = slowBfs(n);
            long fast = fastBfs(n);
            results.add(new Result("N=" + n, n, slow, fast));
        }

        System.out.println("eclipse-jdt-0001 MinimalErasedCandidatesAlgorithm");
        System.out.println("==================================================");
        System.out.printf("%-8s  %10s  %10s  %8s  %s%n", "N", "SLOW ops", "FAST ops", "Ratio", "PASS");
        System.out.println("-".repeat(55));
        int passCount = 0;
        int total = results.size();
        for (Result r : results) {
            // Recomputes the ratio the same way Result does, only for display.
            double ratio = r.fastOps > 0 ? (double) r.slowOps / r.fastOps : r.slowOps;
            String status = r.pass ? "PASS" : "FAIL";
            System.out.printf("%-8s  %10d  %10d  %8.1fx  %s%n", r.label, r.slowOps, r.fastOps, ratio, status);
            if (r.pass) passCount++;
        }
        System.out.println("-".repeat(55));
        System.out.printf("%d/%d PASS%n", passCount, total);
        if (passCount < total) System.exit(1);
    }
}
