/*
 * Compares the cost of deduplicating a stream of generated ids with a list scan and with a
 * HashSet, for N from 50 to 500. Both methods draw ids from a Random seeded with 42 in the same
 * order, so they process the same stream. The slow method counts each list comparison and the fast
 * one counts one op per id. main passes each N when the scan count exceeds five times the hashed
 * count, which is N.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

// Models cockroachdb-0001 indexesUsed dedup: O(N) list scan vs O(1) set lookup per id.
public class CockroachDBTest {

    // DEFECTIVE: array + linear scan for dedup
    static long indexesUsedSlowOps(int N, int clusterDepth) {
        List<Long> indexesUsed = new ArrayList<>();
        long ops = 0;
        Random rnd = new Random(42);
        for (int i = 0; i < N; i++) {
            // Puts a value in [0, clusterDepth/10] into the upper 32 bits and a value in [0,
            // clusterDepth] into the lower bits; both draws are non-negative, so sign extension of
            // the int cannot overwrite the upper half. For N=50 this allows 6*51 = 306 distinct
            // ids, so most draws are new and scan the whole list.
            long arbiterID = (long)(rnd.nextInt(clusterDepth / 10 + 1)) << 32 | rnd.nextInt(clusterDepth + 1);
            boolean found = false;
            for (int j = 0; j < indexesUsed.size(); j++) {
                ops++;
                if (indexesUsed.get(j).equals(arbiterID)) { found = true; break; }
            }
            if (!found) indexesUsed.add(arbiterID);
        }
        return ops;
    }

    // FIXED: Set for O(1) dedup
    static long indexesUsedFastOps(int N, int clusterDepth) {
        List<Long> ids = new ArrayList<>();
        Set<Long> set = new HashSet<>();
        long ops = 0;
        Random rnd = new Random(42);
        for (int i = 0; i < N; i++) {
            long arbiterID = (long)(rnd.nextInt(clusterDepth / 10 + 1)) << 32 | rnd.nextInt(clusterDepth + 1);
            // set.add returns false for a repeat, so ids keeps each id once, in first-seen order.
            ops++; if (set.add(arbiterID)) ids.add(arbiterID);
        }
        return ops;
    }

    public static void main(String[] args) {
        int pass = 0, fail = 0;
        for (int N : new int[]{50, 100, 200, 500}) {
            long slow = indexesUsedSlowOps(N, N);
            long fast = indexesUsedFastOps(N, N);
            boolean ok = slow > fast * 5;
            System.out.printf("cockroachdb-0001 N=%-4d  slow=%6d  fast=%4d  ratio=%5.1fx  %s%n",
                N, slow, fast, (double) slow / fast, ok ? "PASS" : "FAIL");
            if (ok) pass++; else fail++;
        }
        System.out.printf("%nTotal: %d/%d PASS%n", pass, pass + fail);
        if (fail > 0) System.exit(1);
    }
}
