/*
 * Builds a deduplicated, insertion-ordered list of run-list item strings two ways and compares
 * their outputs and operation counts across five scenarios. defectiveBuildRunList checks each item
 * against every item already kept. fixedBuildRunList keeps a HashSet beside the list and consults
 * only the set. Each returns a Result that bundles the list with its op count. main feeds both
 * builders the same generated arrays and records each assertion through check, which bumps the
 * static pass and fail tallies; the process exits with status 1 if any check failed.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Models RunList#<< O(N²) Array#include? dedup (lib/chef/run_list.rb)
public class ChefRunListAlgorithm {

    /**
     * Shared tallies, changed only by check and read at the end of main.
     */
    static int passCount = 0;
    static int failCount = 0;

    static void check(String name, boolean cond) {
        if (cond) { System.out.println("PASS: " + name); passCount++; }
        else       { System.out.println("FAIL: " + name); failCount++; }
    }

    // Built run list plus the number of operations counted while building it
    static class Result {
        /**
         * Kept items in first-seen order.
         */
        final List<String> items;
        /**
         * For the slow builder this counts comparisons plus appends; for the fast one it is one
         * per input item.
         */
        final long ops;
        Result(List<String> items, long ops) { this.items = items; this.ops = ops; }
    }

    // DEFECTIVE: linear scan per item → O(N) per call → O(N²) total
    static Result defectiveBuildRunList(String[] items) {
        List<String> run_list = new ArrayList<>();
        long ops = 0;
        for (String item : items) {
            boolean found = false;
            // With unique input, item i is compared against all i kept items, so the scan never
            // breaks early.
            for (String existing : run_list) {  // O(N) scan
                ops++;
                if (existing.equals(item)) { found = true; break; }
            }
            if (!found) {
                // An append counts as one op, so unique input of size N costs N(N-1)/2 + N =
                // N(N+1)/2, e.g. 5050 for N=100.
                ops++;
                run_list.add(item);
            }
        }
        return new Result(run_list, ops);
    }

    // FIXED: mirror set → O(1) per call
    static Result fixedBuildRunList(String[] items) {
        List<String> run_list = new ArrayList<>();
        Set<String> mirror = new HashSet<>();
        long ops = 0;
        for (String item : items) {
            // One op per input item whether it is new or not, so the count equals items.length
            // exactly.
            ops++;
            // The set and the list are updated together, so the list keeps first-occurrence order
            // while the set answers membership.
            if (!mirror.contains(item)) {
                mirror.add(item);
                run_list.add(item);
            }
        }
        return new Result(run_list, ops);
    }

    // unique run list items: "recipe[cookbook_{i}::default]"
    static String[] uniqueItems(int n) {
        String[] items = new String[n];
        for (int i = 0; i < n; i++) {
            items[i] = "recipe[cookbook_" + i + "::default]";
        }
        return items;
    }

    // duplicated list: each item appears twice
    static String[] duplicatedItems(int n) {
        // The second half repeats the first in the same order, so copy i is found in the kept list
        // after i+1 comparisons.
        String[] items = new String[n * 2];
        for (int i = 0; i < n; i++) {
            items[i]     = "recipe[cookbook_" + i + "::default]";
            items[i + n] = "recipe[cookbook_" + i + "::default]";
        }
        return items;
    }

    public static void main(String[] args) {
        System.out.println("=== ChefRunListAlgorithm — chef-0001 ===");
        System.out.println("Models: lib/chef/run_list.rb RunList#<< O(N²) Array#include?");
        System.out.println();

        // test1: both produce output of the same size and order; slow ops > N²/4; fast ops <= N + 1;
        //        ratio ≥ 5x for N=100
        {
            int N = 100;
            String[] items = uniqueItems(N);
            Result slow = defectiveBuildRunList(items);
            Result fast = fixedBuildRunList(items);

            check("test1/correct-size N=" + N,
                  slow.items.size() == N && fast.items.size() == N);
            check("test1/same-order N=" + N,
                  slow.items.equals(fast.items));

            // For N=100 the slow count is 5050 against a floor of 2500, and the fast count is 100
            // against a ceiling of 101.
            check("test1/slow-ops-quadratic N=" + N, slow.ops > (long) N * N / 4);
            check("test1/fast-ops-linear N=" + N,    fast.ops <= N + 1);

            // 5050/100 gives a ratio of 50.5.
            double ratio = (double) slow.ops / fast.ops;
            System.out.printf("  test1: N=%d slow=%d fast=%d ratio=%.1fx%n",
                              N, slow.ops, fast.ops, ratio);
            check("test1/ratio>=5x N=" + N, ratio >= 5.0);
        }
        System.out.println();

        // test2: N=500 — verify ratio ≥ 50x
        {
            int N = 500;
            String[] items = uniqueItems(N);
            Result slow = defectiveBuildRunList(items);
            Result fast = fixedBuildRunList(items);

            check("test2/correct-size N=" + N, slow.items.size() == N && fast.items.size() == N);
            check("test2/same-order N=" + N,   slow.items.equals(fast.items));

            // For N=500 the counts are 125250 and 500, a ratio of 250.5.
            double ratio = (double) slow.ops / fast.ops;
            System.out.printf("  test2: N=%d slow=%d fast=%d ratio=%.1fx%n",
                              N, slow.ops, fast.ops, ratio);
            check("test2/ratio>=50x N=" + N, ratio >= 50.0);
        }
        System.out.println();

        // test3: N=1000 — verify ratio ≥ 100x
        {
            int N = 1000;
            String[] items = uniqueItems(N);
            Result slow = defectiveBuildRunList(items);
            Result fast = fixedBuildRunList(items);

            check("test3/correct-size N=" + N, slow.items.size() == N && fast.items.size() == N);

            // For N=1000 the counts are 500500 and 1000, a ratio of 500.5.
            double ratio = (double) slow.ops / fast.ops;
            System.out.printf("  test3: N=%d slow=%d fast=%d ratio=%.1fx%n",
                              N, slow.ops, fast.ops, ratio);
            check("test3/ratio>=100x N=" + N, ratio >= 100.0);
        }
        System.out.println();

        // test4: with duplicated input — both deduplicate identically; ratio ≥ 50x for N=500
        {
            int N = 500;
            String[] items = duplicatedItems(N);  // 1000 items
            Result slow = defectiveBuildRunList(items);
            Result fast = fixedBuildRunList(items);

            check("test4/correct-dedup N=" + N, slow.items.size() == N && fast.items.size() == N);
            check("test4/same-order N=" + N,    slow.items.equals(fast.items));

            // The first half costs 125250 as in test2, and the duplicate half adds 1+...+500 =
            // 125250 more, so 250500 slow ops against 1000 fast ops gives a ratio of 250.5.
            double ratio = (double) slow.ops / fast.ops;
            System.out.printf("  test4 (with dups): N=%d items=%d slow=%d fast=%d ratio=%.1fx%n",
                              N, items.length, slow.ops, fast.ops, ratio);
            check("test4/ratio>=50x", ratio >= 50.0);
        }
        System.out.println();

        // test5: slow_ops grows ~4x for 2x N; fast_ops grows ~2x for 2x N
        {
            int N1 = 200, N2 = 400;
            Result sl1 = defectiveBuildRunList(uniqueItems(N1));
            Result sl2 = defectiveBuildRunList(uniqueItems(N2));
            Result fa1 = fixedBuildRunList(uniqueItems(N1));
            Result fa2 = fixedBuildRunList(uniqueItems(N2));

            // N(N+1)/2 gives 80200/20100, about 3.99, for the slow builder and 400/200 = 2.0 for
            // the fast one, inside the 3.5–4.5 and 1.8–2.2 windows.
            double slowGrowth = (double) sl2.ops / sl1.ops;
            double fastGrowth = (double) fa2.ops / fa1.ops;

            System.out.printf("  test5 scaling: N %d→%d slow %.2fx fast %.2fx%n",
                              N1, N2, slowGrowth, fastGrowth);
            check("test5/slow-is-quadratic (growth ~4x for 2x N)", slowGrowth >= 3.5 && slowGrowth <= 4.5);
            check("test5/fast-is-linear (growth ~2x for 2x N)",    fastGrowth >= 1.8 && fastGrowth <= 2.2);
        }
        System.out.println();

        System.out.printf("%d/%d PASS%n", passCount, passCount + failCount);
        if (failCount > 0) System.exit(1);
    }
}
