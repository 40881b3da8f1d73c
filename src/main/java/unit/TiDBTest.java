/*
 * Counts lookup operations for two pairs of routines, each checking a range of integer keys
 * against a collection once by linear list scan and once by hash set. main runs each pair over
 * four size settings and prints one line per setting with PASS or FAIL. It exits with status 1 if
 * any setting fails. The counts depend only on the sizes, not on which values are drawn, so the
 * output is deterministic.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * TiDB — 2-case asymptotic proof.
 * CWE-407 (Algorithmic Complexity).
 *
 * [1] tidb-0001 — per-row linear scan of a task-id list versus a hash set.
 * [2] tidb-0002 — per-key linear scan of a predicate list versus a hash set.
 *
 * Each case counts the lookup operations of the slow and the fast form.
 */
public class TiDBTest {

    // ===========================================================
    // [tidb-0001] task-id list scan O(N×K) vs set lookup O(N)
    // ===========================================================

    static long mergeJoinSlowOps(int rowCount, int taskCount) {
        // tasks: distinct values sampled from [0, rowCount)
        List<Integer> tasks = new ArrayList<>();
        // The fixed seed 7 makes both merge routines draw the same task list. Sampling needs
        // taskCount ≤ rowCount, because with more tasks than distinct values the loop could never
        // finish.
        Random r = new Random(7);
        Set<Integer> chosen = new HashSet<>();
        while (tasks.size() < taskCount) {
            int v = r.nextInt(rowCount);
            if (chosen.add(v)) tasks.add(v);
        }
        // scan the task list for every row until a match
        long ops = 0;
        // Every task value lies in [0, rowCount), so each task is found once at its own position
        // and every other row scans the whole list. That gives ops = (R−K)·K + K(K+1)/2; for R =
        // 20, K = 10 that is 100 + 55 = 155.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < tasks.size(); j++) {
                ops++;
                // get returns Integer; comparing it with an int unboxes it, so this tests value
                // equality.
                if (tasks.get(j) == i) break;
            }
        }
        return ops;
    }

    static long mergeJoinFastOps(int rowCount, int taskCount) {
        // Fix: convert list to set, then per row O(1)
        List<Integer> tasks = new ArrayList<>();
        Random r = new Random(7);
        Set<Integer> chosen = new HashSet<>();
        while (tasks.size() < taskCount) {
            int v = r.nextInt(rowCount);
            if (chosen.add(v)) tasks.add(v);
        }
        long ops = 0;
        Set<Integer> taskSet = new HashSet<>(tasks);
        // Building the set is charged one op per task, so for R = 20, K = 10 the fast total is 10
        // + 20 = 30.
        ops += tasks.size();  // pay one-time set-build cost
        for (int i = 0; i < rowCount; i++) {
            ops++;  // single hash lookup
            // The lookup result is discarded; only the op count matters.
            taskSet.contains(i);
        }
        return ops;  // = rowCount + taskCount
    }

    // ===========================================================
    // [tidb-0002] predicate list scan vs set lookup
    // ===========================================================

    static long predicateSimplifySlowOps(int uniquePredCount, int rows) {
        // result holds the last `rows` keys below uniquePredCount
        List<Integer> result = new ArrayList<>();
        // Keys start at uniquePredCount − rows, so result has exactly rows entries, all below
        // uniquePredCount; for 50 and 25 that is 25..49.
        for (int i = uniquePredCount - rows; i < uniquePredCount; i++) {
            result.add(i);
        }
        // scan `result` for every key until a match
        long ops = 0;
        // Keys below the start of result miss and scan all rows entries, while a key k at or above
        // the start hits after k − start + 1 ops. The total is (U−R)·R + R(R+1)/2, e.g. U = 50, R
        // = 25 gives 625 + 325 = 950.
        for (int newPredKey = 0; newPredKey < uniquePredCount; newPredKey++) {
            for (int j = 0; j < result.size(); j++) {
                ops++;
                if (result.get(j) == newPredKey) break;
            }
        }
        return ops;
    }

    static long predicateSimplifyFastOps(int uniquePredCount, int rows) {
        Set<Integer> result = new HashSet<>();
        for (int i = uniquePredCount - rows; i < uniquePredCount; i++) result.add(i);
        long ops = 0;
        // Each key costs one op; the set's contents do not affect the count.
        for (int k = 0; k < uniquePredCount; k++) {
            ops++;
            result.contains(k);
        }
        return ops;  // = uniquePredCount
    }

    // ===========================================================
    // Tests
    // ===========================================================

    public static void main(String[] args) {
        int passed = 0, failed = 0;

        // ─── tidb-0001: task-id list scan ───
        int[][] mergeParams = {{20, 10}, {50, 25}, {100, 50}, {200, 100}};
        // The largest setting gives slow = 100·100 + 5050 = 15050 against fast 300, and the
        // smaller settings give similar margins over the 2× bound.
        for (int[] p : mergeParams) {
            int R = p[0], T = p[1];
            long slow = mergeJoinSlowOps(R, T);
            long fast = mergeJoinFastOps(R, T);
            double r = (double) slow / fast;
            // slow must exceed 2× fast
            boolean ok = slow > fast * 2;
            System.out.printf("tidb-0001 N=%-4d K=%-4d  slow=%6d  fast=%4d  ratio=%5.1fx  %s%n",
                R, T, slow, fast, r, ok ? "PASS" : "FAIL");
            if (ok) passed++; else failed++;
        }

        // ─── tidb-0002: predicate list scan ───
        int[][] ppParams = {{50, 25}, {100, 50}, {200, 100}, {500, 250}};
        // K is passed as uniquePredCount and R as the result size. For 500 and 250, slow = 62500 +
        // 31375 = 93875 against fast 500, far over the 5× bound.
        for (int[] p : ppParams) {
            int K = p[0], R = p[1];
            long slow = predicateSimplifySlowOps(K, R);
            long fast = predicateSimplifyFastOps(K, R);
            double r = (double) slow / fast;
            // slow must exceed 5× fast
            boolean ok = slow > fast * 5;
            System.out.printf("tidb-0002 N=%-4d R=%-4d  slow=%6d  fast=%4d  ratio=%5.1fx  %s%n",
                K, R, slow, fast, r, ok ? "PASS" : "FAIL");
            if (ok) passed++; else failed++;
        }

        System.out.printf("%nTotal: %d/%d PASS%n", passed, passed + failed);
        // A non-zero exit status lets a calling script detect the failure.
        if (failed > 0) System.exit(1);
    }
}
