/*
 * Checks that every positional name is present in the parameter collection, once with an ArrayList
 * and once with a HashSet, and counts the equals calls each needs. The two name classes differ
 * only in hashing and in which static counter their equals bumps: SlowName feeds slowOps and
 * FastName feeds fastOps. main warms up, resets both counters and runs each path PASSES times at
 * N=500. It then checks a quadratic lower bound for the list path, a linear upper bound for the
 * set path and a ratio of at least 5x.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Models parameter lookup: List.contains scan on every parameter → quadratic,
// vs HashSet.contains → linear.
public class DartTest {

    // Name with a constant hashCode; equals counts value comparisons in slowOps.
    static class SlowName {
        final String value;
        SlowName(String v) { value = v; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SlowName)) return false;
            // Counted only after the identity and type checks, so each comparison of two distinct
            // SlowName objects adds one op.
            slowOps++;
            return value.equals(((SlowName) o).value);
        }
        /**
         * A constant hash would put every name in one bucket of a hashed set; slowPath only stores
         * these in an ArrayList, which never consults hashCode.
         */
        @Override public int hashCode() { return 0; }
    }

    static class FastName {
        final String value;
        FastName(String v) { value = v; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FastName)) return false;
            fastOps++;
            return value.equals(((FastName) o).value);
        }
        /**
         * Hashes by the string value, so equal names land in the same bucket.
         */
        @Override public int hashCode() { return value.hashCode(); }
    }

    // DEFECTIVE: each param rescans parameters via contains → O(N^2)
    static void slowPath(int n) {
        List<SlowName> parameters = new ArrayList<>(n);
        for (int i = 0; i < n; i++) parameters.add(new SlowName("param_" + i));
        List<String> positional = new ArrayList<>(n);
        for (int i = 0; i < n; i++) positional.add("param_" + i);

        for (String name : positional) {
            // Each probe is a new object, so the identity shortcut never fires and the list lookup
            // compares until it reaches the match: param_i costs i+1 equals calls, N(N+1)/2 =
            // 125250 per pass at N=500.
            if (!parameters.contains(new SlowName(name))) {
                throw new RuntimeException("unexpected: param not found");
            }
        }
    }

    // FIXED: parameter names in a Set → O(1) per contains check
    static void fastPath(int n) {
        // A capacity of 1000 with the default 0.75 load factor holds all 500 names without
        // resizing.
        Set<FastName> parameters = new HashSet<>(n * 2);
        for (int i = 0; i < n; i++) parameters.add(new FastName("param_" + i));
        List<String> positional = new ArrayList<>(n);
        for (int i = 0; i < n; i++) positional.add("param_" + i);

        for (String name : positional) {
            // A hit needs at least one equals call on the matching entry, so the fast count stays
            // near one per name.
            if (!parameters.contains(new FastName(name))) {
                throw new RuntimeException("unexpected: param not found");
            }
        }
    }

    /**
     * These counters belong to the outer class and are bumped from the nested classes' equals
     * methods, so each run adds to them until main resets them.
     */
    static long slowOps = 0;
    static long fastOps = 0;

    public static void main(String[] args) {
        final int N = 500;
        final int PASSES = 3;

        // warm-up
        slowPath(10);
        fastPath(10);

        // reset counters before measured run
        slowOps = 0;
        fastOps = 0;

        for (int p = 0; p < PASSES; p++) {
            slowPath(N);
            fastPath(N);
        }

        // 3 * 500 * 125 = 187500, well below the 375750 calls the list path makes.
        long expectedSlowMin = (long) PASSES * N * (N / 4);
        // 3 * 500 * 2 = 3000, which allows two equals calls per lookup.
        long expectedFastMax = (long) PASSES * N * 2;

        System.out.println("N=" + N + "  PASSES=" + PASSES);
        System.out.println("slow ops (List.contains) : " + slowOps + "  expected >= " + expectedSlowMin);
        System.out.println("fast ops (Set.contains)  : " + fastOps + "  expected <= " + expectedFastMax);

        int passed = 0;
        int total = 3;

        // Test 1: slow ops >= N*(N/4) per pass (O(N^2) confirmed)
        if (slowOps >= expectedSlowMin) {
            System.out.println("PASS 1/3: slow O(N²) confirmed — ops=" + slowOps + " >= " + expectedSlowMin);
            passed++;
        } else {
            System.out.println("FAIL 1/3: slow ops=" + slowOps + " < expected " + expectedSlowMin);
        }

        // Test 2: fast ops <= N*2 per pass (O(1) confirmed)
        if (fastOps <= expectedFastMax) {
            System.out.println("PASS 2/3: fast O(1) confirmed — ops=" + fastOps + " <= " + expectedFastMax);
            passed++;
        } else {
            System.out.println("FAIL 2/3: fast ops=" + fastOps + " > expected " + expectedFastMax);
        }

        // Test 3: ratio slow/fast >= 5x
        long ratio = (fastOps == 0) ? Long.MAX_VALUE : slowOps / fastOps;
        // Tests the ratio by multiplication rather than by the truncated integer quotient, and
        // treats a zero fast count as passing.
        boolean ratioOk = fastOps == 0 || slowOps >= fastOps * 5;
        if (ratioOk) {
            System.out.println("PASS 3/3: ratio=" + (fastOps == 0 ? "inf" : ratio) + "x >= 5x");
            passed++;
        } else {
            System.out.println("FAIL 3/3: ratio=" + ratio + "x < 5x  (slow=" + slowOps + " fast=" + fastOps + ")");
        }

        System.out.println(passed + "/" + total + " PASS");
        if (passed != total) System.exit(1);
    }
}
