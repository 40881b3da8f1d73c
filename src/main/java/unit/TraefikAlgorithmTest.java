/*
 * Counts string-lookup operations for three scenarios, each run once with linear list scans and
 * once with hash-set lookups, and passes when the scan count exceeds the set count by a fixed
 * factor. Slow routines increment the shared static slowOps and fast routines increment fastOps.
 * Each test zeroes both counters, runs all slow passes and reads slowOps, then runs the fast
 * passes and reads fastOps. main calls all three tests and exits with status 1 if any failed.
 */
package unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * traefik — 3-case asymptotic proof.
 * CWE-407 (Algorithmic Complexity).
 *
 * Each case compares a linear list scan inside a loop with an O(1) hash set
 * lookup, counting the lookup operations of both forms.
 *
 * [1] traefik-0001 — header name lookup in two lists vs two sets.
 *     test1 runs 50_000 iterations; threshold ratio > 5×.
 *
 * [2] traefik-0002 — query param lookup in a sensitive-param list vs set.
 *     test2 runs 50_000 iterations; threshold ratio > 19×.
 *
 * [3] traefik-0003 — known-name lookup, K=500 × R=3 lookups over N=20 names.
 *     test3 threshold ratio > 19×.
 */
public class TraefikAlgorithmTest {

    // ===========================================================
    // [1] traefik-0001 — header name scan
    // ===========================================================

    static long slowOps;
    /**
     * Both counters are shared by every test, which is why each test resets them before measuring.
     */
    static long fastOps;

    /**
     * One op is counted per element compared, including the matching one, so a hit at position p
     * costs p and a miss costs list.size().
     */
    static boolean slowContains(List<String> list, String item) {
        for (String s : list) {
            slowOps++;
            if (s.equals(item)) return true;
        }
        return false;
    }

    static void slowRemoveConnectionHeaders(List<String> connectionHeaders,
                                            List<String> removeList,
                                            List<String> connList) {
        // With || the connection list is scanned only when the header is absent from the removal
        // list, so a header in neither list costs 11 + 50 = 61 in test1. The branch has no body,
        // so only the counter changes.
        for (String h : connectionHeaders) {
            // two linear lookups per header
            if (slowContains(removeList, h) || slowContains(connList, h)) {
            }
        }
    }

    static void fastRemoveConnectionHeaders(List<String> connectionHeaders,
                                            Set<String>  removeSet,
                                            Set<String>  connSet) {
        for (String h : connectionHeaders) {
            fastOps++;
            // continue skips the second lookup when the first hits, matching the short-circuit in
            // the slow form, so each header costs 1 or 2 ops.
            if (removeSet.contains(h)) continue;
            fastOps++;
            if (connSet.contains(h)) {
            }
        }
    }

    static boolean test1() {
        // header removal list
        List<String> removeByDefault = new ArrayList<>(Arrays.asList(
            "X-Forwarded-Proto", "X-Forwarded-For", "X-Forwarded-Host",
            "X-Forwarded-Port", "X-Forwarded-Server", "X-Forwarded-Uri",
            "X-Forwarded-Method", "X-Forwarded-Prefix",
            "X-Forwarded-Tls-Client-Cert", "X-Forwarded-Tls-Client-Cert-Info",
            "X-Real-Ip"
        ));
        // connection header list
        List<String> connHeaders = new ArrayList<>();
        for (int i = 0; i < 50; i++) connHeaders.add("X-Custom-Header-" + i);
        Set<String> removeSet = new HashSet<>(removeByDefault);
        Set<String> connSet   = new HashSet<>(connHeaders);
        // Mix: none in removeList, one in connHeaders
        List<String> testHeaders = new ArrayList<>();
        testHeaders.add("keep-alive");
        testHeaders.add("upgrade");
        // All three headers miss the removal list, and this one matches the 50th connection entry.
        // Each header therefore costs 61 slow ops and 2 fast ops.
        testHeaders.add("X-Custom-Header-49");  // last entry of connHeaders

        int N = 50_000;
        slowOps = 0; fastOps = 0;
        // Each pass costs 183 slow ops against 6 fast ops; over 50,000 passes that is 9,150,000
        // against 300,000.
        for (int i = 0; i < N; i++) {
            slowRemoveConnectionHeaders(testHeaders, removeByDefault, connHeaders);
        }
        long sSlow = slowOps;
        for (int i = 0; i < N; i++) {
            fastRemoveConnectionHeaders(testHeaders, removeSet, connSet);
        }
        long sFast = fastOps;
        // Integer division truncates the printed ratio from 30.5 to 30. The pass check multiplies
        // instead of dividing, so it loses no precision.
        long ratio = sSlow / Math.max(sFast, 1);
        boolean pass = sSlow > sFast * 5;
        System.out.printf("traefik-0001  slow=%d  fast=%d  ratio=%dx  %s%n",
            sSlow, sFast, ratio, pass ? "PASS" : "FAIL");
        return pass;
    }

    // ===========================================================
    // [2] traefik-0002 — sensitive query param lookup
    // ===========================================================
    //
    // 30 params × 20 sensitive = 600 slow ops vs 30 fast ops per iteration.

    static void slowSafeURL(List<String> queryParams, List<String> sensitiveParams) {
        // When no key matches, each key scans all sensitive entries before moving on.
        for (String key : queryParams) {
            for (String sp : sensitiveParams) {
                slowOps++;
                if (sp.equals(key)) break;
            }
        }
    }

    static void fastSafeURL(List<String> queryParams, Set<String> sensitiveSet) {
        for (String key : queryParams) {
            fastOps++;
            // The lookup result is discarded; the routine only counts.
            sensitiveSet.contains(key);
        }
    }

    static boolean test2() {
        List<String> sensitiveParams = new ArrayList<>();
        for (int i = 0; i < 20; i++) sensitiveParams.add("safe_param_" + i);
        // Request with 30 query params, none are sensitive
        List<String> queryParams = new ArrayList<>();
        // Names "param_i" never equal "safe_param_i", so every lookup misses, the longest case for
        // the scan.
        for (int i = 0; i < 30; i++) queryParams.add("param_" + i);

        Set<String> sensitiveSet = new HashSet<>(sensitiveParams);
        int N = 50_000;
        slowOps = 0; fastOps = 0;
        for (int i = 0; i < N; i++) slowSafeURL(queryParams, sensitiveParams);
        long sSlow = slowOps;
        for (int i = 0; i < N; i++) fastSafeURL(queryParams, sensitiveSet);
        long sFast = fastOps;
        // Totals are 30,000,000 slow and 1,500,000 fast, so sSlow must exceed 28,500,000 to pass.
        long ratio = sSlow / Math.max(sFast, 1);
        boolean pass = sSlow > sFast * 19;  // predicted 20×, headroom → 19×
        System.out.printf("traefik-0002  slow=%d  fast=%d  ratio=%dx  %s%n",
            sSlow, sFast, ratio, pass ? "PASS" : "FAIL");
        return pass;
    }

    // ===========================================================
    // [3] traefik-0003 — known-name lookup
    // ===========================================================
    //
    // K × R × N = 500 × 3 × 20 = 30_000 slow ops vs K × R = 1_500 fast ops.

    static void slowPopulateUsedBy(int K, int R, List<String> known) {
        for (int k = 0; k < K; k++) {
            for (int r = 0; r < R; r++) {
                // Looking up the last name means each scan compares all known.size() entries
                // before it matches.
                String item = known.get(known.size() - 1); // worst case: last
                // scan known list
                for (String runtime : known) {
                    slowOps++;
                    if (runtime.equals(item)) break;
                }
            }
        }
    }

    static void fastPopulateUsedBy(int K, int R, List<String> known, Set<String> knownSet) {
        for (int k = 0; k < K; k++) {
            for (int r = 0; r < R; r++) {
                String item = known.get(known.size() - 1);
                fastOps++;
                knownSet.contains(item); // O(1)
            }
        }
    }

    static boolean test3() {
        int K = 500, R = 3, N = 20;
        List<String> known = new ArrayList<>();
        for (int i = 0; i < N; i++) known.add("web-" + i);
        Set<String> knownSet = new HashSet<>(known);

        slowOps = 0; fastOps = 0;
        // slowOps is read before the fast routine runs, and neither routine touches the other's
        // counter.
        slowPopulateUsedBy(K, R, known);
        long sSlow = slowOps;
        fastPopulateUsedBy(K, R, known, knownSet);
        long sFast = fastOps;

        long ratio = sSlow / Math.max(sFast, 1);
        // Here the check is 30,000 > 28,500.
        boolean pass = sSlow > sFast * 19;  // predicted 20×, headroom → 19×
        System.out.printf("traefik-0003  slow=%d  fast=%d  ratio=%dx  %s%n",
            sSlow, sFast, ratio, pass ? "PASS" : "FAIL");
        return pass;
    }

    // ===========================================================
    // main
    // ===========================================================

    public static void main(String[] args) {
        boolean p1 = test1();
        boolean p2 = test2();
        boolean p3 = test3();
        // Each test is called before the results are combined, so all three run and print even if
        // an earlier one fails.
        boolean allPass = p1 && p2 && p3;
        if (!allPass) {
            System.err.println("FAIL: one or more traefik CWE-407 tests failed");
            System.exit(1);
        }
        System.out.println("ALL PASS");
    }
}
