/*
 * Checks whether every host in one segment of a singly linked host chain also appears in a second
 * segment. One matcher walks the second segment for each host; the other builds a TreeSet from it.
 * Both matchers count work in the shared static cmpOps, which runSlow and runFast zero before
 * rebuilding the chains N times and calling their matcher once per round. main requires the slow
 * count to be at least 3x the fast one, then checks that both matchers report a match for two
 * hosts given in opposite order.
 */
package unit;

import java.util.TreeSet;

// Models exim-0001 same_hosts MX-segment ordering O(H²) vs O(H log H).
public class EximSameHosts0001Test {

    static long cmpOps = 0;

    /**
     * Chain node; next is null on the last node.
     */
    static class HostItem {
        String name;
        HostItem next;
        HostItem(String n) { name = n; }
    }

    /**
     * Links the names in array order and returns the head, or null for an empty array.
     */
    static HostItem buildList(String[] names) {
        HostItem first = null, last = null;
        for (String n : names) {
            HostItem item = new HostItem(n);
            if (first == null) { first = last = item; }
            else { last.next = item; last = item; }
        }
        return first;
    }

    // DEFECTIVE: nested loop — O(H²) chain walks
    static boolean segmentMatchSlow(HostItem ffrom, HostItem ffromend,
                                    HostItem tfrom, HostItem tfromend) {
        // The first segment's end is inclusive, since ffromend is checked before the loop stops,
        // while the second segment stops before tfromend, which may be null to mean the end of the
        // chain. ffromend must be reachable from ffrom, or the walk reaches null and throws.
        for (;;) {
            boolean inner_ok = false;
            for (HostItem t = tfrom; t != tfromend; t = t.next) {
                cmpOps++;
                if (ffrom.name.equals(t.name)) {
                    inner_ok = true;
                    break;
                }
            }
            // Returns false on the first host that has no match, so later hosts are never
            // examined.
            if (!inner_ok) return false;
            if (ffrom == ffromend) break;
            ffrom = ffrom.next;
        }
        return true;
    }

    // FIXED: TreeSet of the target segment, then one lookup per host
    static boolean segmentMatchFast(HostItem ffrom, HostItem ffromend,
                                    HostItem tfrom, HostItem tfromend) {
        TreeSet<String> seen = new TreeSet<>();
        // Insertions are not counted in cmpOps; only the membership lookups below are.
        for (HostItem t = tfrom; t != tfromend; t = t.next) seen.add(t.name);
        for (;;) {
            // One op per host in the first segment, so each call adds H, which is 20 in main.
            cmpOps++;
            if (!seen.contains(ffrom.name)) return false;
            if (ffrom == ffromend) break;
            ffrom = ffrom.next;
        }
        return true;
    }

    static long runSlow(int N, int H) {
        cmpOps = 0;
        String[] names = new String[H];
        for (int i = 0; i < H; i++) names[i] = "host" + i + ".example.com";
        String[] rev = new String[H];
        for (int i = 0; i < H; i++) rev[i] = names[H - 1 - i];
        for (int r = 0; r < N; r++) {
            HostItem hosta   = buildList(names);
            HostItem hostb   = buildList(rev);
            // Walks H-1 steps to the last node, the inclusive end the matcher expects;
            // hostb_e.next is then null, the exclusive end of the reversed chain.
            HostItem hosta_e = hosta; for (int i = 1; i < H; i++) hosta_e = hosta_e.next;
            HostItem hostb_e = hostb; for (int i = 1; i < H; i++) hostb_e = hostb_e.next;
            // Host i of names sits at position H-1-i in the reversed chain, so it costs H-i
            // comparisons; for H=20 that is 20+19+...+1 = 210 per round and 21000 over 100 rounds.
            segmentMatchSlow(hosta, hosta_e, hostb, hostb_e.next);
        }
        return cmpOps;
    }

    static long runFast(int N, int H) {
        cmpOps = 0;
        String[] names = new String[H];
        for (int i = 0; i < H; i++) names[i] = "host" + i + ".example.com";
        String[] rev = new String[H];
        for (int i = 0; i < H; i++) rev[i] = names[H - 1 - i];
        for (int r = 0; r < N; r++) {
            HostItem hosta   = buildList(names);
            HostItem hostb   = buildList(rev);
            HostItem hosta_e = hosta; for (int i = 1; i < H; i++) hosta_e = hosta_e.next;
            HostItem hostb_e = hostb; for (int i = 1; i < H; i++) hostb_e = hostb_e.next;
            // Adds 20 per round, 2000 in all, so the ratio comes to 10.5.
            segmentMatchFast(hosta, hosta_e, hostb, hostb_e.next);
        }
        return cmpOps;
    }

    public static void main(String[] args) {
        final int N = 100;
        final int H = 20;

        long slow_ops = runSlow(N, H);
        long fast_ops = runFast(N, H);

        // Math.max keeps the division defined if no ops were counted.
        double ratio = (double) slow_ops / Math.max(fast_ops, 1);
        System.out.printf(
            "exim-0001 same_hosts MX-segment: N=%d H=%d SLOW=%d ops FAST=%d ops ratio=%.1fx%n",
            N, H, slow_ops, fast_ops, ratio);

        if (ratio < 3.0) {
            System.err.printf("FAIL: ratio %.1f < 3x expected%n", ratio);
            System.exit(1);
        }

        // Correctness: the same hosts in a different order must match for both
        cmpOps = 0;
        {
            String[] hosta_names = new String[]{"alpha.mx.com", "beta.mx.com"};
            HostItem a1 = buildList(hosta_names);
            // The second node is the inclusive end of the two-host segment.
            HostItem a1_e = a1.next;
            String[] hostb_names = new String[]{"beta.mx.com", "alpha.mx.com"};
            HostItem b1 = buildList(hostb_names);
            HostItem b1_e = b1.next;

            // null as the end marker makes the matcher scan the whole second chain.
            boolean slow_result = segmentMatchSlow(a1, a1_e, b1, null);

            cmpOps = 0;
            HostItem a2 = buildList(hosta_names);
            HostItem a2_e = a2.next;
            HostItem b2 = buildList(hostb_names);
            boolean fast_result = segmentMatchFast(a2, a2_e, b2, null);

            if (!slow_result || !fast_result) {
                System.err.println("FAIL: correctness check — both should return true");
                System.exit(1);
            }
        }

        System.out.println("PASS");
    }
}
