/*
 * Models adding stream IDs to a sorted collection that holds each ID once: a linked list checked
 * by a linear find before a sorted insert, against a HashSet guard with binary-search insert into
 * an ArrayList. main feeds both IDs 0..N−1 plus a repeat of i−5 at every tenth step, checks both
 * end with equal sizes, and requires the slow count to be at least five times the fast one. Only
 * find increments the static cmpOps; the fast side counts one op per call.
 */
package unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Standalone perf test for wireshark bug 0001 (QUIC streams).
 *
 * <p>Adding a stream ID to a sorted list first checks membership with wmem_list_find() —
 *   a linear O(N) scan. A monotone increasing sequence of N stream IDs costs O(N²) cmpOps.
 *
 * Pass criterion: slow/fast ratio >= 5x.
 */
public class WiresharkQuicStreamsTest {
    static long cmpOps = 0;

    // ── Stub: wmem_list (linear list) ──────────────────────────────────────

    static class WmemList {
        List<Integer> data = new LinkedList<>();

        // wmem_list_find(list, data) — O(N) linear scan
        boolean find(int val) {
            for (int elem : data) { cmpOps++; if (elem == val) return true; }
            return false;
        }

        /**
         * Counts leading elements no greater than val and inserts after them, keeping ascending
         * order; these steps are not added to cmpOps.
         */
        void insertSorted(int val) {
            int idx = 0;
            Iterator<Integer> it = data.iterator();
            while (it.hasNext() && it.next() <= val) idx++;
            data.add(idx, val);
        }
    }

    // ── SLOW: wmem_list_find per insert (O(N) scan + O(N) insert) ──────────

    static void quicStreamsAddSlow(WmemList list, int streamId) {
        if (!list.find(streamId)) {  // O(N) scan — quadratic over N insertions
            list.insertSorted(streamId);
        }
    }

    // ── FAST: HashSet for membership + sorted ArrayList for order ──────────

    static void quicStreamsAddFast(List<Integer> sorted, Set<Integer> set, long[] ops, int streamId) {
        ops[0]++;
        // set.add returns false for an ID already present, so repeats never touch the sorted list.
        if (set.add(streamId)) {
            int idx = Collections.binarySearch(sorted, streamId);
            // binarySearch returns −(insertion point) − 1 for a missing key, so −(idx + 1)
            // recovers the slot that keeps the list ascending.
            if (idx < 0) sorted.add(-(idx + 1), streamId);
        }
    }

    public static void main(String[] args) {
        int N = 1000;

        // SLOW: wmem_list_find is O(N) scan; inserting N monotone ids costs O(N²) cmpOps total.
        WmemList slowList = new WmemList();
        cmpOps = 0;
        for (int i = 0; i < N; i++) {
            // Include periodic duplicates to trigger rescan overhead
            quicStreamsAddSlow(slowList, i);
            // At a multiple of 10 the list holds 0..i, so finding i−5 costs i−4 comparisons.
            if (i > 0 && i % 10 == 0) quicStreamsAddSlow(slowList, i - 5); // duplicate attempt
        }
        // N=1000 gives 499500 comparisons for new IDs plus 49104 for the 99 repeats, 548604 in
        // all.
        long slowOps = cmpOps;

        // FAST: HashSet pre-check for dedup + binary search insert (O(log N) vs O(N)).
        List<Integer>  fastSorted = new ArrayList<>();
        Set<Integer>   fastSet    = new HashSet<>();
        long[]         fastOps    = {0};
        for (int i = 0; i < N; i++) {
            quicStreamsAddFast(fastSorted, fastSet, fastOps, i);
            if (i > 0 && i % 10 == 0) quicStreamsAddFast(fastSorted, fastSet, fastOps, i - 5);
        }
        // 1000 adds plus 99 repeats give 1099 ops, a ratio near 499.
        long fOps = fastOps[0];

        if (slowList.data.size() != fastSorted.size()) {
            System.err.printf("FAIL: slow=%d fast=%d distinct streams%n",
                slowList.data.size(), fastSorted.size());
            System.exit(1);
        }

        double ratio = (double) slowOps / Math.max(fOps, 1);
        System.out.printf("wireshark-0001 QUIC streams: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
            slowOps, fOps, ratio);
        if (ratio < 5.0) {
            System.err.printf("FAIL: ratio %.1f < 5x%n", ratio);
            System.exit(1);
        }
        System.out.println("PASS");
    }
}
