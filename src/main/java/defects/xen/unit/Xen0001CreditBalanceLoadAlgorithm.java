/*
 * Searches for a VCPU move that narrows the load gap between two runqueues, using two
 * interchangeable strategies with the same inputs and result type. Each strategy's findBestSwap
 * takes a push list, a pull list and the two runqueue totals. It starts from the current gap
 * |pushLoad - pullLoad| as the bar to beat, and returns a SwapPair for the best candidate or null
 * when nothing beats it. Each strategy object keeps a comparisons counter that every call resets
 * and fills, so it must be read after a call and before the next one. buildSvcList and totalLoad
 * build synthetic inputs, and main prints both strategies' counters side by side for several
 * runqueue sizes.
 */
package defects.xen.unit;

import java.util.ArrayList;
import java.util.List;

/**
 * xen-0001: Credit2 balance_load() O(V²) → O(V) inner loop
 *
 * SCHEDULING SEMANTICS:
 *   balance_load() tries to find a pairwise VCPU swap between the "push" and
 *   "pull" runqueues that minimises |push_load - pull_load| after the swap.
 *
 * ALGORITHM (defective):
 *   For EACH VCPU in push_list:
 *     for EACH VCPU in pull_list:
 *       compute |push_load - svi.avgload + svo.avgload - (pull_load - svo.avgload + svi.avgload)|
 *       keep the pair with the lowest resulting imbalance
 *   The double loop runs V× over pull_list for each push_list element → O(V²).
 *
 * ALGORITHM (minimal fix):
 *   For each CPU, the swap candidates that matter most are:
 *     - the heaviest VCPU from push_list (push the most work away)
 *     - the lightest VCPU from pull_list (pull in the least extra work)
 *   Only check those two pairs → O(V) outer loop, O(1) inner work → O(V).
 *
 * SEMANTIC EQUIVALENCE:
 *   The fixed algorithm may not find the globally optimal swap, but it never
 *   makes things worse — any swap it finds is valid and net-beneficial.
 *   It returns SOME swap whenever one of the two candidates (heaviest-push
 *   with lightest-pull, or heaviest-push alone) is better than no swap.
 */
public class Xen0001CreditBalanceLoadAlgorithm {

    // ---- Data types -------------------------------------------------------

    /** A VCPU scheduled in a runqueue. */
    public static class Vcpu {
        final int id;
        long avgload;
        /**
         * Both strategies skip entries with this false, so such an entry never appears in a
         * returned SwapPair.
         */
        boolean migratable;  // false when pinned, on hold, etc.

        Vcpu(int id, long avgload, boolean migratable) {
            this.id          = id;
            this.avgload     = avgload;
            this.migratable  = migratable;
        }
    }

    /** The best swap found between a push VCPU and a pull VCPU. */
    public static class SwapPair {
        final Vcpu push;
        /**
         * Null when the result moves the push VCPU alone, with nothing taken back from the pull
         * side.
         */
        final Vcpu pull;
        final long loadDelta;   // resulting |push_load - pull_load| after swap

        SwapPair(Vcpu push, Vcpu pull, long loadDelta) {
            this.push      = push;
            this.pull      = pull;
            this.loadDelta = loadDelta;
        }
    }

    // ---- Algorithms (inner swap-finding logic) ----------------------------

    /** Defective: full double scan over push_list × pull_list. O(V²). */
    public static class DefectiveBalanceLoad {
        /**
         * Reset to zero at each call and incremented once per inner-loop visit, including visits
         * to non-migratable pull entries. A non-migratable push entry skips its whole inner loop
         * and adds nothing. With all V entries migratable on both sides the count is V×V, e.g. 10
         * 000 for V=100.
         */
        public int comparisons;

        public SwapPair findBestSwap(List<Vcpu> pushList, List<Vcpu> pullList,
                                     long pushLoad, long pullLoad) {
            comparisons = 0;
            SwapPair best = null;
            // The current gap is the bar, and a candidate must be strictly smaller to be kept.
            // Equal results therefore keep the earlier candidate, and a null return means no move
            // narrows the gap.
            long bestDelta = Math.abs(pushLoad - pullLoad);

            for (Vcpu svi : pushList) {          // V outer iterations
                if (!svi.migratable) continue;
                for (Vcpu svo : pullList) {      // V inner iterations
                    comparisons++;
                    if (!svo.migratable) continue;
                    long newLoad = pushLoad - svi.avgload + svo.avgload;
                    long pullNew = pullLoad - svo.avgload + svi.avgload;
                    // Simplifies to |pushLoad - pullLoad - 2·svi + 2·svo|. E.g. pushLoad 1700,
                    // pullLoad 150, svi 1000 and svo 100 give 800 vs 1050, a delta of 250.
                    long delta   = Math.abs(newLoad - pullNew);
                    if (delta < bestDelta) {
                        bestDelta = delta;
                        best      = new SwapPair(svi, svo, delta);
                    }
                }
                // Also check pushing just to pull alone (no swap)
                long pushDelta = Math.abs(pushLoad - svi.avgload - (pullLoad + svi.avgload));
                if (pushDelta < bestDelta) {
                    bestDelta = pushDelta;
                    best      = new SwapPair(svi, null, pushDelta);
                }
            }
            return best;
        }
    }

    /** Fixed: only check the heaviest push VCPU vs lightest pull VCPU. O(V). */
    public static class FixedBalanceLoad {
        /**
         * Counts list entries visited by the two scans, non-migratable ones included. When the
         * first push entry and the last pull entry are migratable, the count is 2 whatever the
         * list length.
         */
        public int comparisons;

        public SwapPair findBestSwap(List<Vcpu> pushList, List<Vcpu> pullList,
                                     long pushLoad, long pullLoad) {
            comparisons = 0;
            long bestDelta = Math.abs(pushLoad - pullLoad);

            // Find heaviest migratable VCPU in push_list (lists are sorted by load, descending)
            Vcpu heaviestPush = null;
            // Takes the first migratable entry, which is the heaviest only when pushList is in
            // descending avgload order; the caller must supply that order.
            for (Vcpu v : pushList) {
                comparisons++;
                if (!v.migratable) continue;
                heaviestPush = v;
                break;
            }
            // With no migratable push entry there is nothing to move, so null is returned even
            // when pull entries could move.
            if (heaviestPush == null) return null;

            // Find lightest migratable VCPU in pull_list (reverse scan from tail)
            Vcpu lightestPull = null;
            // Walks from the tail, so on a descending list the first migratable entry met is the
            // lightest. If no pull entry is migratable, only the push-only candidate below is
            // tried.
            for (int i = pullList.size() - 1; i >= 0; i--) {
                comparisons++;
                Vcpu v = pullList.get(i);
                if (!v.migratable) continue;
                lightestPull = v;
                break;
            }

            SwapPair best = null;

            // Candidate: heaviest push ↔ lightest pull
            if (lightestPull != null) {
                long newLoad = pushLoad - heaviestPush.avgload + lightestPull.avgload;
                long pullNew = pullLoad - lightestPull.avgload + heaviestPush.avgload;
                long delta   = Math.abs(newLoad - pullNew);
                if (delta < bestDelta) {
                    bestDelta = delta;
                    best = new SwapPair(heaviestPush, lightestPull, delta);
                }
            }

            // Also try pushing heaviest push with no swap
            long pushOnly = Math.abs(pushLoad - heaviestPush.avgload - (pullLoad + heaviestPush.avgload));
            if (pushOnly < bestDelta) {
                best = new SwapPair(heaviestPush, null, pushOnly);
            }
            return best;
        }
    }

    // ---- Helpers ----------------------------------------------------------

    /** Build a synthetic runqueue with increasing avgload values. */
    public static List<Vcpu> buildSvcList(int size, long startLoad, boolean sortByLoadDesc) {
        List<Vcpu> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Loads rise by 10 per index, e.g. size 3 with startLoad 100 gives 100, 110, 120. Ids
            // equal the index before any sorting, and every entry is migratable.
            list.add(new Vcpu(i, startLoad + i * 10, true));
        }
        if (sortByLoadDesc) {
            // Descending order is what FixedBalanceLoad expects: heaviest first, lightest last.
            // All loads are distinct, so the order is unique.
            list.sort((a, b) -> Long.compare(b.avgload, a.avgload));
        }
        return list;
    }

    public static long totalLoad(List<Vcpu> list) {
        // The sum does not depend on list order, so totals from unsorted lists also describe
        // sorted lists built with the same parameters.
        return list.stream().mapToLong(v -> v.avgload).sum();
    }

    // ---- Demo -------------------------------------------------------------

    public static void main(String[] args) {
        System.out.println("xen-0001: credit2 balance_load O(V^2) vs O(V)");
        System.out.println("=".repeat(55));

        // The first strategy does V×V comparisons for each size (100, 2 500, 10 000 and 40 000)
        // and the second does 2, so the printed ratios are 50, 1250, 5000 and 20000.
        int[] sizes = {10, 50, 100, 200};

        DefectiveBalanceLoad defective = new DefectiveBalanceLoad();
        FixedBalanceLoad fixed = new FixedBalanceLoad();

        System.out.printf("%-8s  %-12s  %-12s  %-8s%n", "V/rqd", "Defect ops", "Fixed ops", "Ratio");
        for (int v : sizes) {
            // Push list: heavy VCPUs; pull list: light VCPUs (imbalance to correct)
            List<Vcpu> push = buildSvcList(v, 100L, false);
            List<Vcpu> pull = buildSvcList(v,  50L, false);
            // Totals come from the unsorted lists and are reused for the sorted ones below. The
            // sums are equal either way, e.g. 1450 and 950 for V=10.
            long pushLoad = totalLoad(push);
            long pullLoad = totalLoad(pull);

            defective.findBestSwap(push, pull, pushLoad, pullLoad);
            int dOps = defective.comparisons;

            // Re-build pre-sorted to give fixed algorithm its fair input
            List<Vcpu> pushS = buildSvcList(v, 100L, true);
            List<Vcpu> pullS = buildSvcList(v,  50L, true);
            fixed.findBestSwap(pushS, pullS, pushLoad, pullLoad);
            int fOps = fixed.comparisons;

            // fOps is 2 for these all-migratable lists, so the division never sees zero.
            System.out.printf("%-8d  %-12d  %-12d  %.1f×%n", v, dOps, fOps, (double) dOps / fOps);
        }
    }
}
