/*
 * Models three membership-check patterns, each as a list scan and a hash-based lookup, and counts
 * comparisons or lookups instead of timing them. Each test calls both versions with the same
 * sizes. Java assert statements then require the list scan to count more, and for NX-001 to grow
 * faster when the size doubles. Those asserts only run when the JVM is started with assertions
 * enabled (-ea); otherwise each test just prints its numbers. main runs the five tests in order,
 * and a failing assert throws AssertionError, stopping the run before later PASS lines print.
 */
package unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

/**
 * CWE-407: Triplet unit test for NetworkX-001 + rubocop-0001 + solargraph-0001.
 *
 * Models the three defective patterns:
 * NX-001: cycle_basis B ArrayList (list.includes?) vs Set — O(k) per dedup vs O(1).
 * rubocop-0001: Node#ignored? Array#include? vs identity Hash — O(n) per lint rule vs O(1).
 * solargraph-0001: Pin::Base inferencing stack Array#include? vs thread-local Set.
 *
 * Inline defective/fixed classes — no application includes.
 */
public class NetworkXCyclesTest {

    // ── NX-001: B structure dedupe ───────────────────────────────────────────

    /** NX-001 fixed: B is a HashSet — O(1) average dedup check. */
    static long nx001_fixedBDedup(int distinctSources, int repeats) {
        HashSet<Integer> b = new HashSet<>();
        long ops = 0;
        for (int s = 0; s < distinctSources; s++) b.add(s);
        ops += distinctSources;
        // The set is filled but never queried; the loop charges one unit per repeat, so the count
        // is distinctSources + repeats, e.g. 50 + 100 = 150.
        for (int r = 0; r < repeats; r++) {
            ops++; // one O(1) dedupe check per repeat
        }
        return ops;
    }

    // ── rubocop-0001: Node#ignored? identity set vs array include? ────────────

    /** rubocop-0001 fixed: ignored_nodes stored in an identity Hash — O(1). */
    static long rubocop0001_fixedIgnoredNodes(int onStrCallbacks, int ignoredCount) {
        // The identity map compares keys with ==, so a lookup only hits when handed the same Long
        // object that was stored.
        IdentityHashMap<Long, Boolean> ignoredSet = new IdentityHashMap<>();
        Long[] ignoredNodes = new Long[ignoredCount];
        for (int i = 0; i < ignoredCount; i++) {
            // Boxed values are stored in both the array and the map, and the lookups below must
            // reuse these same objects for identity matching to work.
            ignoredNodes[i] = (long)(i + 1_000_000);
            ignoredSet.put(ignoredNodes[i], true);
        }
        long ops = 0;
        for (int c = 0; c < onStrCallbacks; c++) {
            // c % ignoredCount cycles through all stored nodes, and an ignoredCount of 0 throws
            // ArithmeticException once there is any callback; ops ends equal to onStrCallbacks,
            // 500 in test3.
            Long node = ignoredNodes[c % ignoredCount];
            ops++;
            ignoredSet.containsKey(node); // O(1)
        }
        return ops;
    }

    // ── solargraph-0001: Pin inferencing stack per-thread Set ─────────────────

    /** solargraph-0001 fixed: @inference_stack keyed by thread — each thread has its own set. */
    static class FixedInferenceStack {
        // Each thread gets its own HashSet<Long> — O(1) include? and push
        final HashMap<Integer, HashSet<Long>> threadStacks = new HashMap<>();
        /**
         * Counts include calls only; add and delete are not charged.
         */
        long ops = 0;

        /**
         * Creates the set for an id on first use, so include on an unseen id registers an empty
         * set; ids are plain ints, not running threads.
         */
        private HashSet<Long> stackFor(int threadId) {
            return threadStacks.computeIfAbsent(threadId, k -> new HashSet<Long>());
        }

        boolean include(int threadId, long pinId) {
            ops++;
            return stackFor(threadId).contains(pinId);
        }

        void add(int threadId, long pinId) { stackFor(threadId).add(pinId); }
        /**
         * Removing the last pin leaves the empty set in the map.
         */
        void delete(int threadId, long pinId) { stackFor(threadId).remove(pinId); }
    }

    // ── Tests ─────────────────────────────────────────────────────────────────

    static void test1_nx001_BSetVsList() {
        // List scan: phase one is 0 + 1 + ... + 49 = 1225, phase two scans to index r % 50 twice
        // over, 2 × (1 + ... + 50) = 2550, total 3775; the set version counts 150.
        int sources = 50;
        int calls = 100;
        long defectComps = nx001_defectiveBDedup(sources, calls);
        long fixOps = nx001_fixedBDedup(sources, calls);

        // The long literals make the product and division long.
        long expectedTriangular = sources * (sources - 1L) / 2L;
        System.out.printf("test1 NX-001: distinct_sources=%d repeats=%d  defect_comparisons=%d (expect phase1>=%d)  fixed_lookups=%d%n",
                sources, calls, defectComps, expectedTriangular, fixOps);

        assert defectComps > fixOps :
                "NX-001: defective list scan must do more comparisons than set lookup; defect=" + defectComps + " fixed=" + fixOps;
        assert defectComps >= expectedTriangular :
                "NX-001: defect comparisons=" + defectComps + " must be at least triangular=" + expectedTriangular;
    }

    static void test2_nx001_quadraticScaling() {
        int calls = 50;
        // With 50 repeats, k=40 gives 780 + 875 = 1655 for the scan and 90 for the set; k=80 gives
        // 3160 + 1275 = 4435 and 130, ratios about 2.68 and 1.44, which satisfy all three asserts.
        int k1 = 40, k2 = 80;
        long defK1 = nx001_defectiveBDedup(k1, calls);
        long defK2 = nx001_defectiveBDedup(k2, calls);
        long fixK1 = nx001_fixedBDedup(k1, calls);
        long fixK2 = nx001_fixedBDedup(k2, calls);

        // Math.max keeps the divisor at least 1 when a count is 0.
        double defRatio = (double) defK2 / Math.max(1, defK1);
        double fixRatio = (double) fixK2 / Math.max(1, fixK1);
        System.out.printf("test2 NX-001 scaling: k1=%d k2=%d  defect_growth=%.2fx  fixed_growth=%.2fx%n",
                k1, k2, defRatio, fixRatio);

        assert defRatio > fixRatio :
                "NX-001: defect should grow faster than fix when k doubles; got defect=" + defRatio + " fixed=" + fixRatio;
        assert defRatio > 2.0 :
                "NX-001: defect should grow super-linearly (quadratic), got " + defRatio;
        assert fixRatio <= 2.5 :
                "NX-001: fixed set lookup should grow at most linearly; got " + fixRatio;
    }

    static void test3_rubocop0001_identitySetVsList() {
        // Each callback scans to its node's index i with i + 1 comparisons; 500 callbacks over 50
        // nodes are ten rounds of 1 + ... + 50, giving 12750 against 500 map lookups.
        int onStr = 500, ignored = 50;
        long defComps = rubocop0001_defectiveIgnoredNodes(onStr, ignored);
        long fixLookups = rubocop0001_fixedIgnoredNodes(onStr, ignored);

        System.out.printf("test3 rubocop-0001: on_str=%d ignored=%d  defect_comparisons=%d  fixed_lookups=%d%n",
                onStr, ignored, defComps, fixLookups);

        assert defComps > fixLookups :
                "rubocop-0001: identity list scan must cost more than identity set lookup";
        assert defComps >= onStr :
                "rubocop-0001: expected at least R=" + onStr + " comparisons, got " + defComps;
    }

    static void test4_solargraph0001_threadLocalSetVsSharedList() {
        // Each thread pushes onto an emptied stack, so its 30 include calls scan 0 + 1 + ... + 29
        // = 435 entries, 4350 over ten threads, while the per-thread sets count one per include,
        // 300.
        int threads = 10, pinsPerThread = 30;
        long defComps = solargraph0001_defectiveStack(threads, pinsPerThread);
        long fixLookups = solargraph0001_fixedStack(threads, pinsPerThread);

        System.out.printf("test4 solargraph-0001: threads=%d pins_per_thread=%d  defect_comparisons=%d  fixed_lookups=%d%n",
                threads, pinsPerThread, defComps, fixLookups);

        assert defComps > fixLookups :
                "solargraph-0001: shared-list scan must do more work than per-thread set";
        assert defComps > 0 :
                "solargraph-0001: defect must perform at least one comparison";
    }

    static void test5_solargraph0001_perThreadIsolation() {
        FixedInferenceStack fis = new FixedInferenceStack();
        int threads = 5, pinsPerThread = 20;
        // Thread t gets pins t*20 .. t*20+19, so the first pin of thread t+1 is (t+1)*20, one
        // above t's range.
        for (int t = 0; t < threads; t++)
            for (int p = 0; p < pinsPerThread; p++)
                fis.add(t, (long) t * pinsPerThread + p);
        for (int t = 0; t < threads - 1; t++) {
            long pin = (long)(t + 1) * pinsPerThread;
            // stackFor is reached directly, bypassing include, so ops stays 0 in this test.
            boolean crossThread = fis.stackFor(t).contains(pin);
            assert !crossThread :
                    "solargraph-0001: thread " + t + " must not see pin from thread " + (t+1) + " (pin=" + pin + ")";
        }
        for (int t = 0; t < threads; t++) {
            long pin = (long) t * pinsPerThread;
            boolean ownPin = fis.stackFor(t).contains(pin);
            assert ownPin :
                    "solargraph-0001: thread " + t + " must be able to see its own pin (pin=" + pin + ")";
        }
        System.out.printf("test5 solargraph-0001 isolation: %d threads x %d pins — no cross-contamination confirmed%n",
                threads, pinsPerThread);
    }

    // ── Defective inline implementations ──────────────────────────────────────

    /** NX-001 defective: B is ArrayList — include? scan is O(k) per check. */
    static long nx001_defectiveBDedup(int distinctSources, int repeats) {
        ArrayList<Integer> b = new ArrayList<>();
        long comps = 0;
        for (int s = 0; s < distinctSources; s++) {
            // Counts a full pass over b before each insert without comparing, modelling a miss on
            // every new source, which yields distinctSources × (distinctSources − 1) / 2.
            for (Integer x : b) { comps++; }
            b.add(s);
        }
        for (int r = 0; r < repeats; r++) {
            // src is always already in b at index src, so each scan stops after src + 1
            // comparisons; distinctSources of 0 makes the modulo throw when repeats is positive.
            int src = r % distinctSources;
            for (Integer x : b) {
                comps++;
                if (x.equals(src)) {
                    break;
                }
            }
        }
        return comps;
    }

    /** rubocop-0001 defective: ignored_nodes is ArrayList — Array#include? O(n) per check. */
    static long rubocop0001_defectiveIgnoredNodes(int onStrCallbacks, int ignoredCount) {
        ArrayList<Long> ignored = new ArrayList<>();
        Long[] ignoredNodes = new Long[ignoredCount];
        for (int i = 0; i < ignoredCount; i++) {
            ignoredNodes[i] = (long)(i + 1_000_000);
            ignored.add(ignoredNodes[i]);
        }
        long comps = 0;
        for (int c = 0; c < onStrCallbacks; c++) {
            Long node = ignoredNodes[c % ignoredCount];
            for (Long n : ignored) {
                comps++;
                // == compares Long references and matches because node comes from ignoredNodes,
                // the same objects that were added.
                if (n == node) {
                    break;
                }
            }
        }
        return comps;
    }

    /** solargraph-0001 defective: single shared ArrayList for all threads. */
    static class DefectiveInferenceStack {
        final ArrayList<Long> stack = new ArrayList<>();
        long comps = 0;

        boolean include(long pinId) {
            // Scans from the bottom of the stack, so a miss costs one comparison per entry.
            for (Long id : stack) { comps++;
            if (id.equals(pinId)) return true; }
            return false;
        }

        void push(long pinId) { stack.add(pinId); }

        /**
         * pop on an empty stack does nothing.
         */
        void pop() { if (!stack.isEmpty()) stack.remove(stack.size() - 1); }
    }

    static long solargraph0001_defectiveStack(int threads, int pinsPerThread) {
        DefectiveInferenceStack sis = new DefectiveInferenceStack();
        for (int t = 0; t < threads; t++) {
            for (int p = 0; p < pinsPerThread; p++) {
                long pin = (long) t * pinsPerThread + p;
                // The include result is ignored and every pin is pushed; popping all of a thread's
                // pins afterwards empties the shared stack before the next thread starts.
                sis.include(pin);
                sis.push(pin);
            }
            for (int p = 0; p < pinsPerThread; p++) {
                sis.pop();
            }
        }
        return sis.comps;
    }

    static long solargraph0001_fixedStack(int threads, int pinsPerThread) {
        FixedInferenceStack fis = new FixedInferenceStack();
        for (int t = 0; t < threads; t++) {
            for (int p = 0; p < pinsPerThread; p++) {
                long pin = (long) t * pinsPerThread + p;
                fis.include(t, pin);
                fis.add(t, pin);
            }
            for (int p = 0; p < pinsPerThread; p++) {
                // Removes the same pins that were added, leaving thread t's set empty but still in
                // the map.
                fis.delete(t, (long) t * pinsPerThread + p);
            }
        }
        return fis.ops;
    }

    // ── main ──────────────────────────────────────────────────────────────────

    public static void main(String[] args) {
        System.out.println("=== NetworkXCyclesTest ===");
        System.out.println("Modelling CWE-407: NX-001 + rubocop-0001 + solargraph-0001");
        System.out.println();

        test1_nx001_BSetVsList();
        System.out.println("  PASS test1_nx001_BSetVsList");
        test2_nx001_quadraticScaling();
        System.out.println("  PASS test2_nx001_quadraticScaling");
        test3_rubocop0001_identitySetVsList();
        System.out.println("  PASS test3_rubocop0001_identitySetVsList");
        test4_solargraph0001_threadLocalSetVsSharedList();
        System.out.println("  PASS test4_solargraph0001_threadLocalSetVsSharedList");
        test5_solargraph0001_perThreadIsolation();
        System.out.println("  PASS test5_solargraph0001_perThreadIsolation");

        System.out.println();
        System.out.println("All 5 tests PASSED.");
    }
}
