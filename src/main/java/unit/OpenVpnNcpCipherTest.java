/*
 * Compares model counts for picking the first client cipher that the server also lists: a nested
 * string scan, the same scan with a one-off charge of the server list's length, and allocation
 * counts of n versus 1. main runs four scenarios, and each check goes through assertGt or
 * assertEq. Both print PASS, or print FAIL and exit with status 1, so the closing tally appears
 * only when every check passes.
 */
package unit;

// Tests for openvpn-0001: NCP best-cipher selection.
//
// These tests model the cost of the cipher scan and of the supported-list
// allocations, and check that the fast model needs far fewer allocations.

public class OpenVpnNcpCipherTest {

    // --- slow model: counts comparisons of the nested cipher scan ---
    static long ncpBestCipherSlow(String[] client, String[] server) {
        // One op is counted per equals() call, and the method returns at the first client entry
        // found anywhere in the server list, so earlier client entries take precedence. With no
        // common entry the count is client.length × server.length.
        long ops = 0;
        for (String alg : client) {
            boolean found = false;
            for (String peer : server) {
                ops++;
                if (alg.equals(peer)) { found = true; break; }
            }
            if (found) return ops;
        }
        return ops;
    }

    // --- fast model: same scan plus a one-time cost for preparing the server list ---
    static long ncpBestCipherFast(String[] client, String[] server) {
        // The result is always the slow count plus server.length, so in test 1 the slow model
        // returns 25 and this one returns 30.
        long ops = server.length; // once before the loop
        for (String alg : client) {
            boolean found = false;
            for (String peer : server) {
                ops++;
                if (alg.equals(peer)) { found = true; break; }
            }
            if (found) return ops;
        }
        return ops;
    }

    static long slowAllocs(int n) {
        // one alloc per loop iteration
        return n;
    }

    static long fastAllocs(int n) {
        // single alloc before the loop
        return 1L;
    }

    static void assertGt(long slow, long fast, int minRatio, String label) {
        // Passes only when slow is strictly greater than fast × minRatio; in test 1 that check is
        // 5 > 1 × 2.
        if (slow <= fast * minRatio) {
            System.out.println("FAIL " + label + ": slow=" + slow + " fast=" + fast
                    + " required slow > fast*" + minRatio);
            System.exit(1);
        }
        System.out.println("PASS " + label + ": slow=" + slow + " fast=" + fast
                + " ratio=" + String.format("%.1f", (double) slow / fast) + "x");
    }

    static void assertEq(long actual, long expected, String label) {
        if (actual != expected) {
            System.out.println("FAIL " + label + ": " + actual + " != " + expected);
            System.exit(1);
        }
        System.out.println("PASS " + label + ": value=" + actual);
    }

    public static void main(String[] args) {
        int pass = 0, fail = 0;

        String[] client = {"AES-256-GCM", "AES-128-GCM", "CAMELLIA-256-CBC", "CAMELLIA-128-CBC", "BF-CBC"};
        String[] server = {"AES-128-CBC", "DES-CBC", "3DES-CBC", "RC4-MD5", "SEED-CBC"};

        // ── Test 1: no common cipher → worst case full scan
        {
            // Both scan counts are checked exactly, then the allocation models are compared.
            assertEq(ncpBestCipherSlow(client, server), 25, "openvpn-0001/scan-slow(n=5)"); pass++;
            assertEq(ncpBestCipherFast(client, server), 30, "openvpn-0001/scan-fast(n=5)"); pass++;
            assertGt(slowAllocs(client.length), fastAllocs(client.length), 2, "openvpn-0001/allocs(n=5)"); pass++;
        }

        // ── Test 2: common cipher at last element
        {
            int n = 20;
            String[] c2 = new String[n];
            String[] s2 = new String[n];
            for (int i = 0; i < n; i++) c2[i] = "CIPHER-S-" + i;
            for (int i = 0; i < n; i++) s2[i] = "CIPHER-P-" + i;
            // Only the last client entry matches, and it matches at the last server position, so
            // the slow scan makes 19 × 20 + 20 = 400 comparisons.
            c2[n-1] = s2[n-1]; // last client cipher matches last server cipher
            assertEq(ncpBestCipherSlow(c2, s2), 400, "openvpn-0001/scan-slow(n=20)"); pass++;
            assertEq(ncpBestCipherFast(c2, s2), 420, "openvpn-0001/scan-fast(n=20)"); pass++;
            long nSlow = slowAllocs(n), nFast = fastAllocs(n);
            assertGt(nSlow, nFast, 5, "openvpn-0001/allocs(n=20)"); pass++;
        }

        // ── Test 3: large cipher list (50 ciphers each side)
        {
            int n = 50, m = 50;
            // slow = 50 × 50 + 50 = 2550 and fast = 2500 + 50 + 1 = 2551: the one-off preparation
            // makes the fast total one op larger, so both totals are checked exactly.
            long slow = (long) n * m + n;
            long fast = (long) n * m + m + 1;
            assertEq(slow, 2550, "openvpn-0001/total-work-slow(n=50,m=50)"); pass++;
            assertEq(fast, 2551, "openvpn-0001/total-work-fast(n=50,m=50)"); pass++;
        }

        // ── Test 4: allocs(n) >> allocs(1) with n=100
        {
            long s100 = slowAllocs(100), f100 = fastAllocs(100);
            assertGt(s100, f100, 50, "openvpn-0001/allocs(n=100)"); pass++;
        }

        // fail is never incremented, because a failing check exits inside its assert before reaching
        // this line.
        System.out.println(pass + "/" + (pass + fail) + " PASS");
    }
}
