/*
 * Compares a linear scan of parallel zero-terminated id and tag arrays against a HashMap built
 * once from them, counting work in the static counters slowOps and fastOps. main runs 50
 * worst-case lookups with each approach and exits with status 1 unless the scan costs more than
 * twenty times the map.
 */
package unit;

import java.util.HashMap;
import java.util.Map;

/**
 * UNIT REPRODUCTION: CWE-834 (Excessive Iteration) in a codec tag lookup.
 *
 * The slow implementation scans a zero-terminated id table linearly looking
 * for a matching codec id and returns the tag at the same index.
 *
 * Slow (O(N) scan per lookup):
 *
 *   for (int i = 0; ids[i]; i++)
 *       if (ids[i] == id) return tags[i];
 *
 * Fast (O(1) map lookup):
 *
 *   pre-build a Map once; return map.get(id)
 */
public class FFmpegCodecTagTest {
    static final int CODEC_ID_NONE = 0;

    // An ids[] array with N entries.
    static int[] buildIdArray(int n) {
        int[] a = new int[n + 1];
        // Ids run from n down to 1, so id 1 sits at index n-1 and a scan for it inspects all n
        // entries; 0 is the terminator, so id 0 can never be found.
        for (int i = 0; i < n; i++) a[i] = (n - i); // IDs 1..n in reverse
        a[n] = CODEC_ID_NONE; // zero terminator
        return a;
    }

    static int[] buildTagArray(int n) {
        int[] a = new int[n + 1];
        // The tag for id k is 0x0100 + k, which is never 0, so a returned 0 can only mean not
        // found.
        for (int i = 0; i < n; i++) a[i] = 0x0100 + (n - i); // distinct tags
        a[n] = 0; // zero terminator
        return a;
    }

    static long slowOps;
    static int  slow_codec_get_tag(int[] ids, int[] tags, int id) {
        // The loop stops at the first zero id, so an array without a terminator would run past its
        // end; each entry inspected adds one to slowOps.
        for (int i = 0; ids[i] != CODEC_ID_NONE; i++) {
            slowOps++;
            if (ids[i] == id) return tags[i];
        }
        return 0;
    }

    // Fast path: build Map<id,tag> once; then map.get(id)
    static long fastOps;
    static Map<Integer,Integer> buildHashMap(int[] ids, int[] tags) {
        Map<Integer,Integer> m = new HashMap<>();
        // One fastOp per inserted pair, so the map's build cost is charged to the fast path too.
        for (int i = 0; ids[i] != CODEC_ID_NONE; i++) {
            fastOps++;
            m.put(ids[i], tags[i]);
        }
        return m;
    }
    static int fast_codec_get_tag(Map<Integer,Integer> m, int id) {
        fastOps++;
        Integer v = m.get(id);
        return v == null ? 0 : v;
    }

    public static void main(String[] args) {
        final int N = 500;
        int[] ids = buildIdArray(N);
        int[] tags = buildTagArray(N);
        // With N=500 and 50 reps the slow path costs 50×500=25,000 ops and the fast path
        // 500+50=550, a ratio near 45.
        slowOps = 0; fastOps = 0;
        // Query worst case: id = 1 (last entry). Call repeatedly so slow ops dominate.
        final int reps = 50;
        for (int i = 0; i < reps; i++) {
            int r = slow_codec_get_tag(ids, tags, 1);
            if (r == 0) { System.out.println("FAIL slow returned 0 for id=1"); System.exit(1); }
        }
        Map<Integer,Integer> m = buildHashMap(ids, tags);
        for (int i = 0; i < reps; i++) {
            int r = fast_codec_get_tag(m, 1);
            if (r == 0) { System.out.println("FAIL fast returned 0 for id=1"); System.exit(1); }
        }
        System.out.printf("ffmpeg-0001: slowOps=%d fastOps=%d ratio=%.1f%n",
            slowOps, fastOps, (double) slowOps / fastOps);

        // 550×20=11,000, below 25,000, so this check passes with these sizes.
        if (slowOps <= fastOps * 20L) {
            System.out.printf("FAIL: expected slowOps > fastOps * %d%n", 20);
            System.exit(1);
        }
        System.out.printf("1/1 PASS (slowOps=%d > fastOps*%d=%d)%n",
            slowOps, 20, fastOps * 20L);
    }
}
