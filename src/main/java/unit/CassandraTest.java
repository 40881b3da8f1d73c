/*
 * Counts how many comparisons a state-membership check costs when the state lists are scanned and
 * when they are hashed, for several input sizes. Both methods draw states from a Random seeded
 * with 42, so they see the same sequence. Each drawn state is checked against two collections that
 * hold the same four dead states. main requires the scan count to exceed twice the hashed count
 * for every N and exits with status 1 otherwise.
 */
package unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

// Models cassandra-0001 dead-state check: list scan vs hash-set lookup.
public class CassandraTest {

    /**
     * Draw pool of eight states; the first four are also in DEAD_STATES_ARR, so about half of the
     * draws are found.
     */
    static final String[] STATUS_STRINGS = {
        "REMOVING_TOKEN", "REMOVED_TOKEN", "STATUS_LEFT", "HIBERNATE",
        "NORMAL", "BOOTSTRAPPING", "JOINING", "LEAVING"
    };

    static final String[] DEAD_STATES_ARR = {
        "REMOVING_TOKEN", "REMOVED_TOKEN", "STATUS_LEFT", "HIBERNATE"
    };

    // DEFECTIVE: linear scan with equals over two lists per call
    static long deadStateSlowOps(int N) {
        List<String> deadStates = new ArrayList<>(Arrays.asList(DEAD_STATES_ARR));
        List<String> nonDeadStates = new ArrayList<>(deadStates);
        long ops = 0;
        Random rnd = new Random(42);
        for (int i = 0; i < N; i++) {
            String state = STATUS_STRINGS[rnd.nextInt(STATUS_STRINGS.length)];
            // A state at index j costs j+1 comparisons per list and a non-dead state costs all 4;
            // with the second, identical list that averages (2+4+6+8)/8 + 8/2 = 6.5 ops per draw.
            for (int j = 0; j < deadStates.size(); j++) {
                ops++;
                if (deadStates.get(j).equals(state)) break;
            }
            for (int j = 0; j < nonDeadStates.size(); j++) { ops++; if (nonDeadStates.get(j).equals(state)) break; }
        }
        return ops;
    }

    // FIXED: Set.contains — O(1) per call
    static long deadStateFastOps(int N) {
        Set<String> deadStates = new HashSet<>(Arrays.asList(DEAD_STATES_ARR));
        Set<String> nonDeadStates = new HashSet<>(deadStates);
        long ops = 0;
        Random rnd = new Random(42);
        for (int i = 0; i < N; i++) {
            String state = STATUS_STRINGS[rnd.nextInt(STATUS_STRINGS.length)];
            // Exactly two ops per draw, so the result is always 2N; the contains results are
            // discarded because only the count is used.
            ops++; deadStates.contains(state);
            ops++; nonDeadStates.contains(state);
        }
        return ops;
    }

    public static void main(String[] args) {
        int pass = 0, fail = 0;
        for (int N : new int[]{100, 500, 1000, 2000}) {
            long slow = deadStateSlowOps(N);
            long fast = deadStateFastOps(N);
            // Since fast is 2N this passes when slow > 4N; the expected slow count is near 6.5N, a
            // ratio near 3.25.
            boolean ok = slow > fast * 2;
            System.out.printf("cassandra-0001 N=%-5d  slow=%6d  fast=%6d  ratio=%.1fx  %s%n",
                N, slow, fast, (double) slow / fast, ok ? "PASS" : "FAIL");
            if (ok) pass++; else fail++;
        }
        System.out.printf("%nTotal: %d/%d PASS%n", pass, pass+fail);
        if (fail > 0) System.exit(1);
    }
}
