/*
 * Counts membership checks made by two versions of a breadth-first walk over the directed cycle
 * 0→1→…→L-1→0, and asserts that the version scanning the path list costs more and grows faster
 * than the version consulting a hash set. Both walkers keep a queue of Object[] entries holding
 * the current node and its path (plus a set in the fixed form). Each walker extends a copy of the
 * path until the walk returns to node 0. The three tests call both walkers at fixed lengths and
 * compare the returned counts, and main runs the tests in order, printing PASS after each.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * puppet_graph — 3-case asymptotic proof.
 * CWE-407 (Algorithmic Complexity).
 *
 * Models a BFS cycle detector that checks path membership with a linear
 * scan of the path (defect) versus a set lookup (fix), and counts the
 * membership operations of each.
 */
public class PuppetGraphTest {

    // ===========================================================
    // [PUP-001] BFS path membership — linear scan vs set lookup
    // ===========================================================
    //
    // Cycle graph: nodes 0..L-1, edges node_i -> node_{(i+1) mod L}.
    // BFS from 0 extends the path one node at a time until it reaches a
    // node already on the path. The defect counts one op per path entry
    // scanned; the fix counts one op per set lookup. The number of
    // visits is capped at 4·L².

    static long pup001Defective(int cycleLen) {
        // BFS: queue of (node, path). path-as-list.
        List<Object[]> queue = new ArrayList<>();
        List<Integer> seed = new ArrayList<>();
        // On a cycle the queue never holds more than one entry, because each visit enqueues at
        // most its single successor. The walk therefore visits 0, 1, …, L-1 and then 0 again, L+1
        // visits in all.
        queue.add(new Object[]{0, seed});
        long freezeCost = 0;
        // The visit cap of 4·L² is never reached for L ≥ 1, since the walk stops after L+1 visits.
        // For L = 0 the cap is 0, so the loop body and its modulo by cycleLen never run and the
        // result is 0.
        int safety = cycleLen * cycleLen * 4;
        int visits = 0;
        while (!queue.isEmpty() && visits < safety) {
            visits++;
            // remove(0) takes the oldest entry, which gives breadth-first order.
            Object[] front = queue.remove(0);
            int node = (Integer) front[0];
            @SuppressWarnings("unchecked")
            List<Integer> path = (List<Integer>) front[1];
            // linear membership scan — the defect
            boolean onPath = false;
            // Node k arrives with path [0..k-1], so a miss costs k ops, and the final revisit of 0
            // matches the first entry for 1 op. The total is L(L-1)/2 + 1, e.g. L = 20 gives 190 +
            // 1 = 191.
            for (int p : path) {
                freezeCost++;
                if (p == node) { onPath = true; break; }
            }
            if (!onPath) {
                // The path is copied so each queued entry holds its own independent path list.
                List<Integer> newPath = new ArrayList<>(path);
                newPath.add(node);
                // Each node has exactly one out-edge, to (node+1) mod L, so L-1 wraps to 0 and
                // closes the cycle.
                int succ = (node + 1) % cycleLen;
                queue.add(new Object[]{succ, newPath});
            }
        }
        return freezeCost;
    }

    // [PUP-001] fixed — Set-based path membership
    static long pup001Fixed(int cycleLen) {
        List<Object[]> queue = new ArrayList<>();
        List<Integer> seed = new ArrayList<>();
        Set<Integer> seedSet = new HashSet<>();
        queue.add(new Object[]{0, seed, seedSet});
        long freezeCost = 0;
        int safety = cycleLen * cycleLen * 4;
        int visits = 0;
        while (!queue.isEmpty() && visits < safety) {
            visits++;
            Object[] front = queue.remove(0);
            int node = (Integer) front[0];
            @SuppressWarnings("unchecked")
            List<Integer> path = (List<Integer>) front[1];
            @SuppressWarnings("unchecked")
            Set<Integer> pathSet = (Set<Integer>) front[2];
            // O(1) check
            freezeCost += 1;
            boolean onPath = pathSet.contains(node);
            if (!onPath) {
                // The list and set are copied and extended together so they hold the same nodes;
                // only the set is ever read for the membership check.
                List<Integer> newPath = new ArrayList<>(path);
                newPath.add(node);
                Set<Integer> newSet = new HashSet<>(pathSet);
                newSet.add(node);
                int succ = (node + 1) % cycleLen;
                queue.add(new Object[]{succ, newPath, newSet});
            }
        }
        return freezeCost;
    }

    // ===========================================================
    // Tests
    // ===========================================================

    // T1: at L=20 cycle, defect freeze-cost exceeds the fixed
    // freeze-cost and is at least 8× it.
    static void test1_pup001_pathMembershipSet() {
        // L = 20 yields defect 191 and fixed 21, a ratio of about 9.1, above the 8× bound.
        int L = 20;
        long defFreeze = pup001Defective(L);
        long fixFreeze = pup001Fixed(L);
        // Math.max(1, …) keeps the divisor non-zero; fixed is at least 1 for any L ≥ 1.
        double ratio = (double) defFreeze / Math.max(1, fixFreeze);
        System.out.printf("test1 PUP-001: cycle_len=%d  defect=%d  fixed=%d  ratio=%.1fx%n",
            L, defFreeze, fixFreeze, ratio);
        // assert only takes effect when the JVM runs with assertions enabled (-ea); otherwise
        // these checks are skipped and main still prints PASS.
        assert defFreeze > fixFreeze :
            "defect must be more expensive than fix at cycle_len=" + L +
            " (defect=" + defFreeze + ", fixed=" + fixFreeze + ")";
        assert ratio >= 8.0 :
            "expected ratio >= 8x at cycle_len=" + L + ", got " + ratio;
    }

    // T2: at L=30 vs L=15 — defect cost grows more than 2×, fixed cost
    // grows at most 3×, and defect growth exceeds fixed growth.
    static void test2_pup001_scalingGrowth() {
        // L = 15 gives defect 106 and fixed 16, and L = 30 gives 436 and 31. Defect therefore
        // grows about 4.1× and fixed about 1.94×, meeting all three bounds.
        int smallL = 15;
        int bigL = 30;
        long defSmall = pup001Defective(smallL);
        long defBig = pup001Defective(bigL);
        long fixSmall = pup001Fixed(smallL);
        long fixBig = pup001Fixed(bigL);
        double defGrowth = (double) defBig / Math.max(1, defSmall);
        double fixGrowth = (double) fixBig / Math.max(1, fixSmall);
        System.out.printf("test2 PUP-001: N=%d→%d  defect=%d→%d (%.2fx)  fixed=%d→%d (%.2fx)%n",
            smallL, bigL, defSmall, defBig, defGrowth, fixSmall, fixBig, fixGrowth);
        // Defect should grow much faster than fixed when cycle_len doubles.
        assert defGrowth > 2.0 :
            "defect should grow super-linearly on 2x cycle_len, got " + defGrowth;
        // Fixed should grow at most linearly (×2 ± slack).
        assert fixGrowth <= 3.0 :
            "fixed should grow at most linearly (×2 ± slack) on 2x cycle_len, got " + fixGrowth;
        // Defect growth must exceed fixed growth.
        assert defGrowth > fixGrowth :
            "defect growth " + defGrowth + " should exceed fixed growth " + fixGrowth;
    }

    // T3: at L=25 the freeze-cost ratio exceeds 5×.
    static void test3_pup001_ratioAt25() {
        // L = 25 gives defect 25·24/2 + 1 = 301 and fixed 26, a ratio of about 11.6.
        int L = 25;
        long def = pup001Defective(L);
        long fix = pup001Fixed(L);
        double ratio = (double) def / Math.max(1, fix);
        System.out.printf("test3 PUP-001: cycle_len=%d  defect=%d  fixed=%d  ratio=%.1fx%n",
            L, def, fix, ratio);
        assert ratio > 5.0 :
            "expected ratio > 5x at cycle_len=25, got " + ratio;
    }

    // ===========================================================
    public static void main(String[] args) {
        System.out.println("=== PuppetGraphTest ===");
        System.out.println("Modelling CWE-407: PUP-001 (paths_in_cycle BFS Array#member? O(N^3))");
        System.out.println();

        // The tests run in sequence. With assertions enabled, a failed check throws AssertionError
        // and ends main before the later tests and the final summary.
        test1_pup001_pathMembershipSet();
        System.out.println("  PASS test1_pup001_pathMembershipSet");

        test2_pup001_scalingGrowth();
        System.out.println("  PASS test2_pup001_scalingGrowth");

        test3_pup001_ratioAt25();
        System.out.println("  PASS test3_pup001_ratioAt25");

        System.out.println();
        System.out.println("3/3 PASS");
    }
}
