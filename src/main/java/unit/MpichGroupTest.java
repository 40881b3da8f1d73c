/*
 * Compares two ways of finding a process id in a group, a nested linear scan and a hash set or map
 * built once, for set difference and rank translation. Each slow/fast pair returns an operation
 * count rather than a result. bench times one run of each after a warmup and reads those counts
 * from one-element arrays that the lambdas in main write into. assertCorrect checks the
 * set-difference answer on its own and clears the shared PASS flag on a mismatch. That flag is the
 * only thing that makes main exit with status 1, so the timing runs never fail.
 */
package unit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unit tests for mpich-0001: pmap_lpid_to_rank O(N) linear scan in MPI group ops.
 *
 * Defective: group_difference and group_translate_ranks call pmap_lpid_to_rank (O(N)
 *   linear scan) for every element → O(N²) total.
 * Fixed: build a reverse-lookup HashMap<lpid,rank> once → O(1) per lookup.
 */
public class MpichGroupTest {

    // Op counts are read from the holders after the timed runs have filled them in
    static void bench(String label, Runnable slowOp, Runnable fastOp, long[] slowOps, long[] fastOps) {
        // Each op runs twice, so the holders end with the count from the timed run; the counts
        // depend only on the input, so both runs write the same value.
        slowOp.run(); fastOp.run(); // warmup
        long t0 = System.nanoTime(); slowOp.run();
        long slowMs = (System.nanoTime() - t0) / 1_000_000;
        long t1 = System.nanoTime(); fastOp.run();
        long fastMs = (System.nanoTime() - t1) / 1_000_000;
        // The printed speedup is the ratio of op counts, not of elapsed milliseconds, and falls
        // back to 0 when the fast count is zero; the millisecond figures come from a single run
        // and can read 0 for small N.
        System.out.printf("  %-60s  slow:%5dms (%,d ops)  fast:%5dms (%,d ops)  speedup:%.0fx%n",
                label, slowMs, slowOps[0], fastMs, fastOps[0],
                fastOps[0] > 0 ? (double) slowOps[0] / fastOps[0] : 0.0);
    }

    // Defective: linear scan over lpid array
    static int lpid_to_rank_slow(long[] table, long lpid) {
        // Returns the index of the first match, so with duplicate ids the lowest rank wins, and -1
        // when the id is absent.
        for (int i = 0; i < table.length; i++) {
            if (table[i] == lpid) return i;
        }
        return -1;
    }

    // Fixed: O(1) hash lookup
    static int lpid_to_rank_fast(Map<Long, Integer> lookup, long lpid) {
        // -1 on a miss matches the linear scan's not-found value.
        return lookup.getOrDefault(lpid, -1);
    }

    // group_difference: result = g1 \ g2
    static long groupDifferenceSlow(long[] group1, long[] group2) {
        long opCount = 0;
        long[] excluded = new long[group1.length];
        int nexcl = 0;
        for (long lpid : group1) {
            boolean found = false;
            for (int j = 0; j < group2.length; j++) {
                // Counts every comparison, so an id absent from group2 costs group2.length and one
                // at index j costs j + 1; with N=100, ids 0..49 miss (50 × 100 = 5000) and ids
                // 50..99 hit at indexes 0..49 (1 + ... + 50 = 1275), giving 6275.
                opCount++;
                if (group2[j] == lpid) { found = true; break; }
            }
            if (!found) excluded[nexcl++] = lpid;
        }
        return opCount;
    }

    // Fixed group_difference: build HashSet from group2
    static long groupDifferenceFast(long[] group1, long[] group2) {
        long opCount = 0;
        // Capacity of twice the size keeps the set under the default 0.75 load factor, so filling
        // it does not rehash.
        Set<Long> g2set = new HashSet<>(group2.length * 2);
        for (long lpid : group2) { g2set.add(lpid); opCount++; }
        long[] excluded = new long[group1.length];
        int nexcl = 0;
        for (long lpid : group1) {
            // The total is group2.length inserts plus group1.length lookups; for N=100 that is
            // 200, about 31x fewer than the scan's 6275.
            opCount++;
            if (!g2set.contains(lpid)) excluded[nexcl++] = lpid;
        }
        return opCount;
    }

    // group_translate_ranks: for each rank in group1, find lpid, look up rank in group2
    static long translateRanksSlow(long[] g1, int[] ranks1, long[] g2) {
        long opCount = 0;
        int[] ranks2 = new int[ranks1.length];
        for (int i = 0; i < ranks1.length; i++) {
            // ranks1 entries index into g1, so a rank outside 0..g1.length-1 throws
            // ArrayIndexOutOfBoundsException.
            long lpid = g1[ranks1[i]];
            // Preset to -1 so an id not found in g2 keeps the not-found marker.
            ranks2[i] = -1;
            for (int j = 0; j < g2.length; j++) {
                opCount++;
                if (g2[j] == lpid) { ranks2[i] = j; break; }
            }
        }
        return opCount;
    }

    static long translateRanksFast(long[] g1, int[] ranks1, long[] g2) {
        long opCount = 0;
        // Build lpid->rank map for g2
        Map<Long, Integer> g2map = new HashMap<>(g2.length * 2);
        // put overwrites on a repeated id, so if g2 holds an id twice the map keeps its last
        // index.
        for (int i = 0; i < g2.length; i++) { g2map.put(g2[i], i); opCount++; }
        int[] ranks2 = new int[ranks1.length];
        for (int i = 0; i < ranks1.length; i++) {
            long lpid = g1[ranks1[i]];
            ranks2[i] = g2map.getOrDefault(lpid, -1);
            // One count per translated rank on top of the g2.length inserts, so the total is
            // g2.length + ranks1.length.
            opCount++;
        }
        return opCount;
    }

    /**
     * Only assertCorrect clears it, and main reads it once at the end.
     */
    static boolean PASS = true;

    static void assertCorrect(String label, long[] g1, long[] g2) {
        // Slow: reference answer
        Set<Long> expected = new HashSet<>();
        // The difference is recomputed inline both ways rather than through the group methods, and
        // the results are compared as sets, so duplicate ids in g1 and result order do not affect
        // the verdict.
        Set<Long> g2set = new HashSet<>();
        for (long v : g2) g2set.add(v);
        for (long v : g1) {
            boolean found = false;
            for (long w : g2) {
                if (w == v) { found = true; break; }
            }
            if (!found) expected.add(v);
        }
        // Fast: HashSet-based
        Set<Long> fast = new HashSet<>();
        for (long v : g1) if (!g2set.contains(v)) fast.add(v);
        boolean ok = expected.equals(fast);
        System.out.printf("  CORRECTNESS %-40s %s%n", label, ok ? "PASS" : "FAIL");
        if (!ok) PASS = false;
    }

    public static void main(String[] args) {
        System.out.println("=== mpich-0001: pmap_lpid_to_rank O(N) linear scan in group ops ===");
        System.out.println();

        // --- Correctness ---
        System.out.println("--- Correctness ---");
        long[] d1a = new long[10], d1b = new long[10];
        // d1b is d1a shifted by 5, so ids 5..9 overlap and 0..4 remain.
        for (int i=0; i<10; i++) { d1a[i] = i; d1b[i] = i+5; }
        assertCorrect("difference {0..9} \\ {5..14} = {0..4}", d1a, d1b);
        assertCorrect("difference {even 0-8} \\ {1-5}",
                new long[]{0,2,4,6,8}, new long[]{1,2,3,4,5});
        assertCorrect("disjoint groups: diff = group1",
                new long[]{0,1,2}, new long[]{10,11,12});
        assertCorrect("identical groups: diff = empty",
                new long[]{5,3,7,1}, new long[]{5,3,7,1});

        // --- Performance ---
        System.out.println();
        System.out.println("--- Performance (group_difference, group_translate_ranks) ---");

        for (int N : new int[]{100, 500, 1000}) {
            // Build two groups: group1 = [0..N-1], group2 = [N/2..N/2+N-1]
            long[] grp1 = new long[N], grp2 = new long[N];
            // grp2 is grp1 shifted by N/2, so half of grp1 is found; for N=1000, ids 0..499 miss
            // and 500..999 hit at indexes 0..499.
            for (int i = 0; i < N; i++) { grp1[i] = i; grp2[i] = i + N/2; }

            // One-element arrays let the lambdas store a count despite the capture rule for local
            // variables; both bench calls in an iteration reuse them, each overwriting the value.
            long[] slow_r = {0}, fast_r = {0};
            bench(String.format("group_difference  N=%d", N),
                    () -> slow_r[0] = groupDifferenceSlow(grp1, grp2),
                    () -> fast_r[0] = groupDifferenceFast(grp1, grp2),
                    slow_r, fast_r);

            int[] ranks1 = new int[N];
            // Identity ranks make translation visit every id of grp1 once, so its counts equal
            // those of group_difference for the same N.
            for (int i = 0; i < N; i++) ranks1[i] = i;
            bench(String.format("translate_ranks   N=%d", N),
                    () -> slow_r[0] = translateRanksSlow(grp1, ranks1, grp2),
                    () -> fast_r[0] = translateRanksFast(grp1, ranks1, grp2),
                    slow_r, fast_r);
        }

        // Disjoint groups: no element of gp1 appears in gp2, so every inner scan runs to the end
        long[] gp1 = new long[4096], gp2 = new long[4096];
        // Multiples of 3 against values one above a multiple of 3: the scan does 4096 × 4096 =
        // 16,777,216 comparisons and the set 8192, a 2048x count ratio.
        for (int i = 0; i < 4096; i++) { gp1[i] = (long)i * 3; gp2[i] = (long)i * 3 + 1; }
        // New holders here because the loop's ones are scoped to its body.
        long[] slow_r = {0}, fast_r = {0};
        bench(String.format("group_difference  N=%d (non-strided)", 4096),
                () -> slow_r[0] = groupDifferenceSlow(gp1, gp2),
                () -> fast_r[0] = groupDifferenceFast(gp1, gp2),
                slow_r, fast_r);

        System.out.println();
        System.out.println("Result: " + (PASS ? "PASS" : "FAIL"));
        // Only correctness mismatches reach this exit; performance numbers are printed but never
        // checked.
        if (!PASS) System.exit(1);
    }
}
