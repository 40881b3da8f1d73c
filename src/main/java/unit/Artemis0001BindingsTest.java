/*
 * Runs one routing pass two ways and measures how many lookups each needs. The names are 0..99 and
 * the queues are 50..99. routeSlow scans the queue list for each name and adds every comparison to
 * the shared static cmpOps. routeFast does one set lookup per name and counts into a one-element
 * array that the caller passes in. Both methods write their tallies into one-element arrays so
 * main can read them back. main first checks that the routed and acked totals agree, then reruns
 * each method REPS times with fresh tally arrays and requires a comparison ratio of at least 5.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Models artemis-0001 BindingsImpl routing: linear list scan O(N²) vs hash-set lookup O(N).
public class Artemis0001BindingsTest {

    /**
     * Comparisons made by routeSlow; routeSlow never resets it, so main zeroes it before the timed
     * loop.
     */
    static long cmpOps = 0;

    // DEFECTIVE: linear scan of the queue list for every name
    static void routeSlow(long[] names, List<Long> queues,
            long[] routed, long[] acked) {
        // A name is acked on the first equal queue and routed otherwise; names 0..49 scan the
        // whole 50-entry list, while name 50+k stops after k+1 comparisons.
        for (long name : names) {
            boolean match = false;
            for (Long queue : queues) {
                cmpOps++;
                // queue is unboxed here, so this compares values, not Long references.
                if (queue == name) {
                    match = true;
                    break;
                }
            }
            if (match) {
                acked[0]++;
            } else {
                routed[0]++;
            }
        }
    }

    // FIXED: one hash-set lookup per name
    static void routeFast(long[] names, Set<Long> queue_set,
            long[] routed, long[] acked, long[] fast_ops) {
        for (long name : names) {
            // Adds one op per name whatever the set size, so each call adds exactly names.length,
            // which is 100 in main.
            fast_ops[0]++;
            if (queue_set.contains(name)) {
                acked[0]++;
            } else {
                routed[0]++;
            }
        }
    }

    public static void main(String[] args) {
        final int N = 100;
        final int Q = 50;
        final int REPS = 1000;

        long[] names = new long[N];
        for (int i = 0; i < N; i++) names[i] = i;

        List<Long> queues = new ArrayList<>();
        Set<Long> queue_set = new HashSet<>();
        // Fills both structures with the same 50 values, 50..99, so half of the names match and
        // half do not.
        for (int i = N / 2; i < N / 2 + Q; i++) {
            queues.add((long) i);
            queue_set.add((long) i);
        }

        long[] slowRouted = new long[]{0};
        long[] slowAcked = new long[]{0};
        long[] fastRouted = new long[]{0};
        long[] fastAcked = new long[]{0};
        long[] fast_ops = new long[]{0};

        routeSlow(names, queues, slowRouted, slowAcked);
        routeFast(names, queue_set, fastRouted, fastAcked, fast_ops);

        // Each method should report 50 routed and 50 acked.
        if (slowRouted[0] != fastRouted[0] || slowAcked[0] != fastAcked[0]) {
            System.err.printf("FAIL: route slow=%d fast=%d; ack slow=%d fast=%d%n",
                    slowRouted[0], fastRouted[0], slowAcked[0], fastAcked[0]);
            System.exit(1);
        }

        cmpOps = 0;
        // Each pass makes 50*50 + (1+...+50) = 3775 comparisons, so slow_ops reaches 3,775,000
        // over 1000 reps.
        for (int r = 0; r < REPS; r++) {
            routeSlow(names, queues, new long[]{0}, new long[]{0});
        }
        long slow_ops = cmpOps;

        // Clears the 100 ops left by the correctness run, so only the 1000 timed calls count,
        // 100,000 ops in all.
        fast_ops[0] = 0;
        for (int r = 0; r < REPS; r++) {
            routeFast(names, queue_set, new long[]{0}, new long[]{0}, fast_ops);
        }

        // Math.max keeps the division defined if no ops were counted; with the values above the
        // ratio is about 37.7.
        double ratio = (double) slow_ops / Math.max(fast_ops[0], 1);
        System.out.printf("artemis-0001 BindingsImpl: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
                slow_ops, fast_ops[0], ratio);

        if (ratio < 5.0) {
            System.err.printf("FAIL: ratio %.1f < 5x%n", ratio);
            System.exit(1);
        }
        System.out.println("PASS");
    }
}
