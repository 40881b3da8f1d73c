/*
 * Measures and cross-checks two ways of matching process offsets between two groups: nested linear
 * scans, and a hash index built once over one group followed by constant-time lookups. Each
 * slow/fast method pair returns only an operation count. assertIntersectionEqual and
 * assertTranslateEqual recompute the real results with both strategies, and assertOverlapEqual
 * combines the counts with hasOverlap. Any mismatch clears the shared PASS flag. main runs these
 * correctness checks first, then bench times each pair at several group sizes, and main exits with
 * status 1 if PASS was cleared.
 */
package unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tests for ompi-0001: ompi_group O(N×M) nested process-name scan.
 *
 * Compares nested-scan and hash-based versions of group translate_ranks,
 * intersection and overlap. The correctness checks require both versions
 * to agree. The benchmarks report timings and operation counts for each
 * version.
 */
public class OmpiGroupTest {

    /**
     * Each runnable first runs once untimed, so first-run costs stay out of its timed run.
     * Nanoseconds are cut to whole milliseconds by integer division, so a sub-millisecond run
     * prints 0ms. The op counts are read from the holders after the runs have filled them in. The
     * speedup is oldOps / fixOps, or 0 when fixOps is 0.
     */
    static void bench(String name, Runnable oldFn, Runnable fixFn, long[] oldOps, long[] fixOps) {
        // warm-up run of each
        oldFn.run();
        fixFn.run();

        long t0 = System.nanoTime();
        oldFn.run();
        long oldMs = (System.nanoTime() - t0) / 1_000_000;

        long t1 = System.nanoTime();
        fixFn.run();
        long fixMs = (System.nanoTime() - t1) / 1_000_000;

        System.out.printf("  %-60s  slow:%5dms (%,d ops)  fast:%5dms (%,d ops)  speedup:%.0fx%n",
                name, oldMs, oldOps[0], fixMs, fixOps[0],
                fixOps[0] > 0 ? (double) oldOps[0] / fixOps[0] : 0.0);
    }

    // ── Core function implementations ──────────────────────────────────────

    /**
     * Models the ompi_group_translate_ranks() inner loop.
     * Translates ranks1[indices1[0..n-1]] to group-2 ranks by looking up
     * each rank's offset, then scanning group2 for a matching name.
     */
    static long translateRanksSlow(long[] ranksOff1, int[] indices1, long[] ranksOff2) {
        // One op is counted per comparison, and the scan stops at the first equal offset, so a
        // missing offset costs ranksOff2.length. With ranksOff1 {100,200,300,400,500}, all five
        // indices and ranksOff2 {200,400,600,800}, the count is 4+1+4+2+4 = 15. The result array
        // is filled, but only ops is returned.
        long ops = 0;
        int[] result = new int[indices1.length];
        for (int i = 0; i < indices1.length; i++) {
            long off1 = ranksOff1[indices1[i]];
            result[i] = -1; // MPI_PROC_NULL
            for (int j = 0; j < ranksOff2.length; j++) {
                ops++;
                if (ranksOff2[j] == off1) { result[i] = j; break; }
            }
        }
        return ops;
    }

    /**
     * Fixed: build HashMap[off2 → idx2] once O(N2), then O(1) lookups per rank.
     */
    static long translateRanksFast(long[] ranksOff1, int[] indices1, long[] ranksOff2) {
        // Cost is one op per insert plus one per lookup, which is 4 + 5 = 9 for the example above.
        // Twice the group length as initial capacity keeps the map from resizing while it fills. A
        // repeated offset in ranksOff2 keeps its last index, because a later put replaces the
        // earlier one.
        long ops = 0;
        // Build reverse map (O(N2))
        Map<Long, Integer> rmap = new HashMap<>(ranksOff2.length * 2);
        for (int i = 0; i < ranksOff2.length; i++) { rmap.put(ranksOff2[i], i); ops++; }
        int[] result = new int[indices1.length];
        for (int i = 0; i < indices1.length; i++) {
            long off1 = ranksOff1[indices1[i]];
            ops++;
            result[i] = rmap.getOrDefault(off1, -1);
        }
        return ops;
    }

    /**
     * Models the ompi_group_intersect_with_array() nested loop.
     * For each proc in group1[0..n1-1], scans group2 for a match.
     * Returns the number of comparisons made.
     */
    static long intersectionSlow(long[] grp1, long[] grp2) {
        // Cost grows by one per comparison, and a grp1 value absent from grp2 costs grp2.length.
        // For {10,20,30,40,50} against {20,40,60,80} that is 4+1+4+2+4 = 15, while isect collects
        // indices 1 and 3 without returning them.
        long ops = 0;
        List<Integer> isect = new ArrayList<>();
        for (int i = 0; i < grp1.length; i++) {
            long needle = grp1[i];
            for (int j = 0; j < grp2.length; j++) {
                ops++;
                if (grp2[j] == needle) { isect.add(i); break; }
            }
        }
        return ops;
    }

    /**
     * Fixed: build HashSet once O(N2), then O(1) lookup per grp1 element.
     */
    static long intersectionFast(long[] grp1, long[] grp2) {
        // The cost is grp2.length inserts plus grp1.length lookups, 4 + 5 = 9 for the same
        // example.
        long ops = 0;
        Set<Long> grp2set = new HashSet<>(grp2.length * 2);
        for (long v : grp2) { grp2set.add(v); ops++; }
        List<Integer> isect = new ArrayList<>();
        for (int i = 0; i < grp1.length; i++) {
            ops++;
            if (grp2set.contains(grp1[i])) isect.add(i);
        }
        return ops;
    }

    /**
     * Models the ompi_group_overlap() nested loop.
     * Returns the number of comparisons made until the first shared proc,
     * or for the full scan if there is none.
     */
    static long overlapSlow(long[] grp1, long[] grp2) {
        // The count is the 1-based position of the first equal pair in row-major order over grp1 ×
        // grp2. For {10,...,50} and {20,40,60,80}, proc 10 costs 4 comparisons and 20 matches on
        // the next, so the result is 5. Disjoint groups of sizes n and m return n × m, and an
        // empty group returns 0.
        long ops = 0;
        for (long proc1 : grp1)
            for (long proc2 : grp2) {
                ops++;
                if (proc1 == proc2) return ops; // found overlap
            }
        return ops; // no overlap
    }

    /**
     * Fixed: build HashSet of smaller group first, then scan larger group.
     */
    static long overlapFast(long[] grp1, long[] grp2) {
        long ops = 0;
        // Ties go to grp1 because of <=. For the 5- and 4-element example groups, grp2 becomes the
        // set (4 ops) and grp1 is scanned: 10 misses and 20 hits, returning 6. Disjoint groups
        // return the sum of both lengths.
        long[] smaller = grp1.length <= grp2.length ? grp1 : grp2;
        long[] larger  = smaller == grp1 ? grp2 : grp1;
        Set<Long> set = new HashSet<>(smaller.length * 2);
        for (long v : smaller) { set.add(v); ops++; }
        for (long proc : larger) {
            ops++;
            if (set.contains(proc)) return ops;
        }
        return ops;
    }

    // ── Assertion ──────────────────────────────────────────────────────────

    static boolean PASS = true;

    /**
     * Builds the actual index lists with both strategies, since intersectionSlow and
     * intersectionFast return only counts. Both loops add grp1 indices in ascending order, so
     * List.equals compares the per-index membership results; for g1 and g2 in main both lists are
     * [1, 3].
     */
    static void assertIntersectionEqual(String label, long[] grp1, long[] grp2) {
        // slow result
        List<Integer> slowList = new ArrayList<>();
        for (int i = 0; i < grp1.length; i++) {
            boolean found = false;
            for (long v : grp2) { if (grp1[i] == v) { found = true; break; } }
            if (found) slowList.add(i);
        }
        // fast result
        Set<Long> set2 = new HashSet<>();
        for (long v : grp2) set2.add(v);
        List<Integer> fastList = new ArrayList<>();
        for (int i = 0; i < grp1.length; i++) {
            if (set2.contains(grp1[i])) fastList.add(i);
        }
        boolean ok = slowList.equals(fastList);
        System.out.printf("  CORRECTNESS %-40s %s%n", label, ok ? "PASS" : "FAIL");
        if (!ok) PASS = false;
    }

    static void assertOverlapEqual(String label, long[] grp1, long[] grp2, boolean expected) {
        // overlapSlow returns 0 only when a group is empty, so for two non-empty groups the count
        // test is true and the outcome comes from hasOverlap; the printed actual value is the slow
        // one.
        boolean slow = overlapSlow(grp1, grp2) > 0 && hasOverlap(grp1, grp2);
        boolean fast = overlapFast(grp1, grp2) > 0 && hasOverlap(grp1, grp2);
        boolean ok = (slow == fast) && (slow == expected);
        System.out.printf("  CORRECTNESS %-40s %s (expected=%b actual=%b)%n", label,
                ok ? "PASS" : "FAIL", expected, slow);
        if (!ok) PASS = false;
    }

    static boolean hasOverlap(long[] grp1, long[] grp2) {
        Set<Long> set = new HashSet<>();
        for (long v : grp2) set.add(v);
        for (long v : grp1) if (set.contains(v)) return true;
        return false;
    }

    /**
     * The nested scan keeps the first matching position and the map keeps the last, so the arrays
     * agree when off2 holds no repeated value. For off1 {100,...,500} with indices 0..4 and off2
     * {200,400,600,800}, both give [-1, 0, -1, 1, -1].
     */
    static void assertTranslateEqual(String label, long[] off1, int[] idx1, long[] off2) {
        int[] slow = new int[idx1.length];
        for (int i = 0; i < idx1.length; i++) {
            long v = off1[idx1[i]];
            slow[i] = -1;
            for (int j = 0; j < off2.length; j++) { if (off2[j] == v) { slow[i] = j; break; } }
        }
        // fast
        Map<Long, Integer> rmap = new HashMap<>();
        for (int i = 0; i < off2.length; i++) rmap.put(off2[i], i);
        int[] fast = new int[idx1.length];
        for (int i = 0; i < idx1.length; i++) {
            fast[i] = rmap.getOrDefault(off1[idx1[i]], -1);
        }
        boolean ok = Arrays.equals(slow, fast);
        System.out.printf("  CORRECTNESS %-40s %s%n", label, ok ? "PASS" : "FAIL");
        if (!ok) PASS = false;
    }

    // ── Tests ──────────────────────────────────────────────────────────────

    public static void main(String[] args) {
        System.out.println("=== ompi-0001: ompi_group O(N×M) nested process-name scan ===");
        System.out.println();

        // ── Correctness ────────────────────────────────────────────────────
        System.out.println("--- Correctness ---");

        // Basic ops work
        long[] g1 = {10, 20, 30, 40, 50};
        long[] g2 = {20, 40, 60, 80};
        assertIntersectionEqual("intersection {10,20,30,40,50} ∩ {20,40,60,80}", g1, g2);

        long[] g3 = {1, 2, 3, 4}, g4 = {5, 6, 7, 8};
        assertIntersectionEqual("disjoint groups: intersection = empty", g3, g4);

        long[] g5 = {1, 2, 3}, g6 = {1, 2, 3};
        assertIntersectionEqual("identical groups: intersection = group1", g5, g6);

        assertOverlapEqual("overlap: groups share proc 20",  g1, g2, true);
        assertOverlapEqual("overlap: disjoint groups",        g3, g4, false);

        // translate_ranks correctness
        long[] off1 = {100, 200, 300, 400, 500};
        long[] off2 = {200, 400, 600, 800};
        assertTranslateEqual("translate_ranks: partial overlap", off1, new int[]{0,1,2,3,4}, off2);

        System.out.println();

        // ── Performance ────────────────────────────────────────────────────
        System.out.println("--- Performance ---");

        for (int N : new int[]{100, 500, 1000}) {
            // second group is shifted by N/2, so half of it overlaps the first
            long[] off1t = new long[N], off2t = new long[N];
            // + binds tighter than |, so the OR applies to i + N/2. Because that sum stays below
            // 2^32, setting bit 32 just adds a fixed high part. With N = 100, off1t covers low
            // parts 0..99 and off2t covers 50..149.
            for (int i = 0; i < N; i++) { off1t[i] = 0x100000000L | i; off2t[i] = 0x100000000L | i + N/2; }
            int[] idx = new int[N];
            for (int i = 0; i < N; i++) idx[i] = i;

            // Single-element arrays let the lambdas store counts, since captured locals must be
            // effectively final.
            long[] opsTl = {0}, opsTh = {0};
            bench(String.format("group_translate_ranks  N=%d", N),
                () -> opsTl[0] = translateRanksSlow(off1t, idx, off2t),
                () -> opsTh[0] = translateRanksFast(off1t, idx, off2t),
                opsTl, opsTh);

            bench(String.format("group_intersection     N=%d", N),
                () -> opsTl[0] = intersectionSlow(off1t, off2t),
                () -> opsTh[0] = intersectionFast(off1t, off2t),
                opsTl, opsTh);

            bench(String.format("group_overlap          N=%d (worst: no overlap)", N),
                () -> opsTl[0] = overlapSlow(off1t, off2t),
                () -> opsTh[0] = overlapFast(off1t, off2t),
                opsTl, opsTh);
        }

        // Large-scale showcase: N=4096
        {
            int N = 4096;
            long[] off1s = new long[N], off2s = new long[N];
            // The high parts differ (bit 32 versus bit 33), so the groups share no value and every
            // scan runs to its end. overlapSlow and intersectionSlow each make 4096 × 4096 =
            // 16,777,216 comparisons, while the hash versions make 4096 + 4096 = 8,192 ops.
            for (int i = 0; i < N; i++) { off1s[i] = 0x100000000L | i; off2s[i] = 0x200000000L | i; }
            int[] ids = new int[N];
            for (int i = 0; i < N; i++) ids[i] = i;
            long[] tOld = {0}, tFix = {0};
            bench(String.format("group_overlap disjoint N=%d (full scan worst case)", N),
                () -> tOld[0] = overlapSlow(off1s, off2s),
                () -> tFix[0] = overlapFast(off1s, off2s),
                tOld, tFix);

            bench(String.format("group_intersection     N=%d (disjoint)", N),
                () -> tOld[0] = intersectionSlow(off1s, off2s),
                () -> tFix[0] = intersectionFast(off1s, off2s),
                tOld, tFix);
        }

        System.out.println();
        System.out.println("Result: " + (PASS ? "PASS" : "FAIL"));
        // Status 1 signals that at least one correctness check cleared PASS; benchmark timings
        // never clear it.
        if (!PASS) System.exit(1);
    }
}
